// Stand-in for Chilkat's CkZipEntry (Chilkat is not served here): one entry of an opened CkZip.
package com.chilkatsoft;

public class CkZipEntry {

    private final String mFileName;

    CkZipEntry(String fileName) {
        mFileName = fileName;
    }

    public String get_FileName() {
        return mFileName;
    }
}

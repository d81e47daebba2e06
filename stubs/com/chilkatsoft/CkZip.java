// Stand-in for Chilkat's CkZip (Chilkat is not served here). UnlockComponent is Chilkat's licence
// check: this stand-in has no licence to give, so it always refuses. The zip members do real work
// with java.util.zip.
package com.chilkatsoft;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CkZip {

    private String mLastErrorText = "";
    private String mZipPath;
    private final List<String> mEntryNames = new ArrayList<>();

    public boolean UnlockComponent(String unlockCode) {
        mLastErrorText = "The zip component is not unlocked: no licence is available.";
        return false;
    }

    public String lastErrorText() {
        return mLastErrorText;
    }

    public boolean OpenZip(String zipPath) {
        mEntryNames.clear();
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                mEntryNames.add(entries.nextElement().getName());
            }
            mZipPath = zipPath;
            return true;
        } catch (IOException e) {
            mLastErrorText = "Failed to open zip " + zipPath + ": " + e.getMessage();
            return false;
        }
    }

    public int get_NumEntries() {
        return mEntryNames.size();
    }

    public CkZipEntry GetEntryByIndex(int index) {
        return index >= 0 && index < mEntryNames.size() ? new CkZipEntry(mEntryNames.get(index)) : null;
    }

    /**
     * Extracts every entry under dirPath; returns the number of files written, or -1 on failure.
     */
    public int Unzip(String dirPath) {
        int count = 0;
        try (ZipFile zip = new ZipFile(mZipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dirPath, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                count++;
            }
            return count;
        } catch (IOException | RuntimeException e) {
            mLastErrorText = "Failed to unzip into " + dirPath + ": " + e.getMessage();
            return -1;
        }
    }
}

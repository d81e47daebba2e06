// Stand-in for Chilkat's CkCrypt2 (Chilkat is not served here). The app only constructs it.
package com.chilkatsoft;

public class CkCrypt2 {
}

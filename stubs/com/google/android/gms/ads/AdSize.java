// Stand-in for the Google Mobile Ads SDK's AdSize: a plain ad stand-in (the served SDK brings
// AndroidX, whose resources clash with the support library's).
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}

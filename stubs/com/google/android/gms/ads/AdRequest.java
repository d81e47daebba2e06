// Stand-in for the Google Mobile Ads SDK's AdRequest: a plain ad stand-in that asks for nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

// Stand-in for Fabric (not served here): a plain crash-reporting stand-in that reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    /**
     * Ignores the kits and starts none, returning a new object each call, where Fabric sets up and
     * returns one shared instance.
     */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}

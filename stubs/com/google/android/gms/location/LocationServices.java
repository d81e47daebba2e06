// Stand-in for Google Play services' LocationServices: the served play-services-location needs
// Google Play services on the phone. This one hands out a client over the framework LocationManager.
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}

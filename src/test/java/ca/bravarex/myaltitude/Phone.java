/*
 * Static helpers that put the Robolectric phone into the state a test needs and read back what the
 * app showed. setFix stores a GPS last known location and grantLocation allows fine location, so
 * both must run before the app asks for a location. idle and waitFor drive the main looper, so
 * work posted there, such as picture callbacks or results of background downloads, gets delivered.
 * latestDialog and message then read the dialog that was shown.
 */
package ca.bravarex.myaltitude;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The phone's part in the tests: location fix, permission, time passing and dialogs. */
final class Phone {

    private Phone() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void setFix(double latitude, double longitude, double altitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setAccuracy(accuracy);
        // The fix is stamped with the current time, so a client that keeps the newest fix across
        // providers prefers it over older fixes of other providers.
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Advances the main looper's clock by millis and runs every task that falls due in that span,
     * so delayed posts within it fire.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for background work such as downloads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Twenty seconds of wall-clock time, counted from the call, before the wait fails the
        // test.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The sleep gives background threads time to work, then idle runs whatever they posted
            // to the main looper before the condition is checked again.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String message(Dialog dialog) {
        // Expects a dialog with the platform message view, as an AlertDialog built with a message
        // has; without it findViewById gives null and getText throws.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}

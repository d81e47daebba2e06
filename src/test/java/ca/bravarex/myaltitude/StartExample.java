/*
 * Drives one full start of the app under Robolectric and saves a picture of it. The fix comes from
 * a system property, is stored as the last known GPS location and the permission is granted before
 * the activity is built, so both are in place when MainActivity asks for them. The main looper
 * then runs 600 ms further before the decor view is drawn into a bitmap and written as PNG.
 */
package ca.bravarex.myaltitude;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start: Robolectric plays the phone. It gives the last known GPS fix named by -Dfix="latitude
 * longitude altitude accuracy", grants the location permission, starts the launcher activity and
 * writes what the window shows to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Default fix 45.5017 -73.5673 35 4; after trimming, the value is split on runs of
        // whitespace, so extra spaces are fine, but fewer than four numbers throws
        // ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException.
        String[] fix = System.getProperty("fix", "45.5017 -73.5673 35 4").trim().split("\\s+");
        Application application = RuntimeEnvironment.getApplication();

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(fix[0]));
        location.setLongitude(Double.parseDouble(fix[1]));
        location.setAltitude(Double.parseDouble(fix[2]));
        location.setAccuracy(Float.parseFloat(fix[3]));
        // Stamped now so this is the newest last known location.
        location.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // setup() creates, starts and resumes the activity and makes it visible, so the decor view
        // is laid out and has a size.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 600 ms of main-looper time lets delayed posts that fall due in that span run before the
        // picture is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        View window = activity.getWindow().getDecorView();
        // createBitmap throws on a width or height of 0, so this relies on the window having been
        // laid out by setup().
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw real pixels rather than the legacy mode's canvas,
        // which renders none.
        window.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; the target folder must already
        // exist or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/start.png");
    }
}

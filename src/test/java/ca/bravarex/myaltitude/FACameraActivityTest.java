/*
 * Drives the camera screen under Robolectric with native graphics, so drawn bitmaps hold real
 * pixels. Each test starts from the main screen with a fix and taps the toolbar camera button. It
 * then builds FACameraActivity from the intent that tap started, because the photo stamp needs a
 * published location. The helpers find fragments by tag, tap capture and read back the preview
 * bitmap, and compare colours within a tolerance.
 */
package ca.bravarex.myaltitude;

import static ca.bravarex.myaltitude.Phone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Flash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FACameraActivityTest {

    private ActivityController<FACameraActivity> mController;
    private FACameraActivity mActivity;

    /** Opens the camera as a user does: from the main screen's toolbar once there is a fix. */
    @Before
    public void openFromMainScreen() {
        // The fix and the permission must be in place before MainActivity is set up, because setup
        // already starts the location fetch.
        Phone.setFix(45.5017, -73.5673, 100, 4);
        Phone.grantLocation();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Half a second of simulated time lets the fix be published, which enables the camera
        // button; tapping earlier would start nothing.
        idle(500);
        main.findViewById(R.id.mToolbarCameraButton).performClick();
        // Reusing the intent the tap started launches the camera exactly as the app itself does.
        Intent camera = shadowOf(main).getNextStartedActivity();
        mController = Robolectric.buildActivity(FACameraActivity.class, camera).setup();
        mActivity = mController.get();
        idle(100);
    }

    private Fragment fragment(String tag) {
        return mActivity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Taps capture, waits for the photo to be produced and stamped, and returns the bitmap shown
     * in the preview; it relies on the preview drawable being a BitmapDrawable.
     */
    private Bitmap capture() {
        mActivity.findViewById(R.id.mCameraCapture).performClick();
        idle(100);
        ImageView preview = mActivity.findViewById(R.id.mCameraPreviewPhotoView);
        return ((BitmapDrawable) preview.getDrawable()).getBitmap();
    }

    /**
     * Each channel may differ by at most 11, which absorbs small colour shifts in the captured
     * photo; alpha is not compared.
     */
    private static boolean near(int color, int expected) {
        return Math.abs(Color.red(color) - Color.red(expected)) < 12
                && Math.abs(Color.green(color) - Color.green(expected)) < 12
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 12;
    }

    @Test
    public void flashButtonCyclesAutoOffOnWithItsIcon() {
        CameraView camera = mActivity.findViewById(R.id.mCameraView);
        ImageButton flash = mActivity.findViewById(R.id.mCameraFlash);
        // Auto is the starting mode. Each tap moves auto to off, off to on, and on back to auto,
        // and the icon drawable is replaced on the change.
        assertEquals(Flash.AUTO, camera.getFlash());
        Drawable autoIcon = flash.getDrawable();

        flash.performClick();
        assertEquals(Flash.OFF, camera.getFlash());
        assertNotSame(autoIcon, flash.getDrawable());
        flash.performClick();
        assertEquals(Flash.ON, camera.getFlash());
        flash.performClick();
        assertEquals(Flash.AUTO, camera.getFlash());
    }

    @Test
    public void captureShowsTheStampedPhotoAndRetakeGoesBack() {
        Bitmap photo = capture();
        assertTrue(fragment("camera_capture_fragment_tag").isHidden());
        assertFalse(fragment("camera_preview_fragment_tag").isHidden());
        // The photo is 1920 by 2560 pixels, so the probe points below are offsets from its right
        // and bottom edges.
        assertEquals(1920, photo.getWidth());
        assertEquals(2560, photo.getHeight());
        // A pixel near the top-right corner, away from the overlay, samples the plain frame colour
        // and is checked against the expected colour.
        int frame = photo.getPixel(1900, 20);
        assertTrue(near(frame, 0xFF203040));
        // The overlay is stamped 50 px from the left and bottom edges.
        assertFalse(near(photo.getPixel(60, 2560 - 60), frame));
        assertTrue(near(photo.getPixel(40, 2560 - 40), frame));

        // Retake swaps the fragments back, hiding the preview and showing the capture screen
        // again.
        mActivity.findViewById(R.id.mCameraPreviewRetakeButton).performClick();
        idle(10);
        assertFalse(fragment("camera_capture_fragment_tag").isHidden());
        assertTrue(fragment("camera_preview_fragment_tag").isHidden());

        // Switching camera type makes the next capture come out in a different frame colour, which
        // shows that the switch reached the camera.
        mActivity.findViewById(R.id.mCameraType).performClick();
        assertTrue(near(capture().getPixel(1900, 20), 0xFF607080));
    }

    @Test
    public void recreatedScreenKeepsOneOfEachFragmentAndCaptures() {
        // recreate() tears the activity down and rebuilds it. The fragment manager restores its
        // fragments, and a count of three shows that none was added a second time.
        mActivity = mController.recreate().get();
        idle(100);
        assertEquals(3, mActivity.getSupportFragmentManager().getFragments().size());
        assertEquals(1920, capture().getWidth());
        assertFalse(fragment("camera_preview_fragment_tag").isHidden());
    }

    @Test
    public void shareSavesThePhotoAndOffersItAndCloseFinishes() {
        capture();
        mActivity.findViewById(R.id.mCameraPreviewShareButton).performClick();

        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The last segment of the stream URI is the saved file's name, resolved inside the app's
        // external pictures directory.
        File saved = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment());
        assertTrue(saved.length() > 0);
        // The saved name contains "MyAltitude-" and the file holds some bytes.
        assertNotEquals(-1, saved.getName().indexOf("MyAltitude-"));

        mActivity.findViewById(R.id.mCameraPreviewCloseButton).performClick();
        assertTrue(mActivity.isFinishing());
    }
}

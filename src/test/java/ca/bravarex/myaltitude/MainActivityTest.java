/*
 * Exercises the main screen end to end under Robolectric. A fix and permission are set through
 * Phone before the activity starts, and idle advances simulated time so the fetch can finish.
 * Results are read back from label text, panel visibility, button state, stored preferences and
 * started intents. Each test follows one path among the wait, data and error panels: device fix,
 * permission answers, unit flip, refresh and source switch, data-file heights, toolbar navigation,
 * and banner rebuild.
 */
package ca.bravarex.myaltitude;

import static ca.bravarex.myaltitude.Phone.app;
import static ca.bravarex.myaltitude.Phone.idle;
import static ca.bravarex.myaltitude.Phone.latestDialog;
import static ca.bravarex.myaltitude.Phone.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs create, start and resume, so the activity has begun its location fetch before
     * the test can act.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts with location permission and a fix at 45.5017 N 73.5673 W, 100 m, accurate to 4 m. */
    private MainActivity startWithFix() {
        Phone.setFix(45.5017, -73.5673, 100, 4);
        Phone.grantLocation();
        return start();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts as shown; GONE and INVISIBLE both read as not shown.
     */
    private static boolean shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void startsWaitingThenShowsTheDeviceFix() {
        MainActivity activity = startWithFix();

        // Right after setup the fetch is still pending: the wait panel shows and both refresh and
        // world-data are disabled.
        assertTrue(shown(activity, R.id.mWaitViewHolderLayout));
        assertFalse(activity.findViewById(R.id.mRefreshButton).isEnabled());
        assertFalse(activity.findViewById(R.id.mWorldDataButton).isEnabled());

        // 500 ms of simulated time is enough for the fix to arrive and for the data panel to
        // replace the wait panel.
        idle(500);
        assertTrue(shown(activity, R.id.mDataLayout));
        assertFalse(shown(activity, R.id.mWaitViewHolderLayout));
        assertTrue(activity.findViewById(R.id.mRefreshButton).isEnabled());
        // Feet are the default: 100 m / 0.3048 = 328.08 ft, and the 4 m accuracy gives 4 / 0.3048
        // = 13.12 ft.
        assertEquals("328.08ft", text(activity, R.id.mAltitudeLabel));
        assertEquals("±13.12ft", text(activity, R.id.mLocationAccuracyLabel));
        assertEquals("45.5017 N", text(activity, R.id.mLatDDDLabel));
        assertEquals("73.5673 W", text(activity, R.id.mLngDDDLabel));
        // Minutes and seconds are whole numbers: 0.5017 × 60 = 30.102 gives 30′ and 0.102 × 60 =
        // 6.12 gives 6″. For the longitude, 0.5673 × 60 = 34.038 and 0.038 × 60 = 2.28 give 34′
        // 2″, and this form keeps the sign where the decimal form uses W.
        assertEquals("45° 30′ 6″", text(activity, R.id.mLatDMSLabel));
        assertEquals("-73° 34′ 2″", text(activity, R.id.mLngDMSLabel));
        // The two pressure labels agree: 1001.29 hPa / 33.8639 hPa per inHg ≈ 29.57 inHg.
        assertEquals("29.57 inHg", text(activity, R.id.mPressureIOM));
        assertEquals("1001.29 hPa", text(activity, R.id.mPressureHP));
        // The displayed location is the very object published to settings, and that is what
        // enables the toolbar camera.
        assertSame(activity.mLocation, MyAltitudeApplication.settings.mCurrentLocation);
    }

    @Test
    public void permissionIsRequestedAndItsAnswerFollowed() {
        Phone.setFix(10, 10, 50, 3);
        MainActivity activity = start();
        idle(500);
        // Without a grant, the activity requests fine location on its own.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Calls the result handler directly, as the system would after the dialog. A denial shows
        // the error panel with refresh enabled but world-data disabled.
        activity.onRequestPermissionsResult(34, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(shown(activity, R.id.mErrorLayout));
        assertEquals("Permission was denied, but is needed for core functionality.", text(activity, R.id.mErrorTextView));
        assertTrue(activity.findViewById(R.id.mRefreshButton).isEnabled());
        assertFalse(activity.findViewById(R.id.mWorldDataButton).isEnabled());

        Phone.grantLocation();
        // After a later grant, the same handler starts a fetch and the data panel appears.
        activity.onRequestPermissionsResult(34, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(10);
        assertTrue(shown(activity, R.id.mDataLayout));
    }

    @Test
    public void rationaleAndMissingFixShowTheirErrors() {
        // When a rationale is due, the activity shows its own message and still requests the
        // permission.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        MainActivity activity = start();
        idle(500);
        assertEquals("Location permission is needed for core functionality.", text(activity, R.id.mErrorTextView));
        assertTrue(activity.findViewById(R.id.mRefreshButton).isEnabled());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        Phone.grantLocation();
        activity.findViewById(R.id.mRefreshButton).performClick();
        // Permission is now granted but no fix was set, so the fetch ends in the detection error
        // and nothing is published to settings.
        idle(500);
        assertTrue(shown(activity, R.id.mErrorLayout));
        assertEquals("Unable to detect location.", text(activity, R.id.mErrorTextView));
        assertNull(MyAltitudeApplication.settings.mCurrentLocation);
    }

    @Test
    public void tappingTheAltitudeFlipsAndKeepsTheUnit() {
        MainActivity activity = startWithFix();
        idle(500);

        // Each tap flips the unit and stores it. Metric shows the fix values unconverted, 100 m
        // and ±4 m, with two decimals.
        activity.findViewById(R.id.mAltitudeLabel).performClick();
        assertEquals("100.00m", text(activity, R.id.mAltitudeLabel));
        assertEquals("±4.00m", text(activity, R.id.mLocationAccuracyLabel));
        assertTrue(new FASettings(app()).getBoolianValueForKey("mIsMetric"));

        activity.findViewById(R.id.mAltitudeLabel).performClick();
        assertEquals("328.08ft", text(activity, R.id.mAltitudeLabel));
        assertFalse(new FASettings(app()).getBoolianValueForKey("mIsMetric"));
    }

    @Test
    public void refreshAndSourceSegmentFetchAgain() {
        MainActivity activity = startWithFix();
        idle(500);

        // Only the altitude changes here: 200 m / 0.3048 = 656.17 ft. A refresh passes through the
        // wait panel again.
        Phone.setFix(45.5017, -73.5673, 200, 4);
        activity.findViewById(R.id.mRefreshButton).performClick();
        assertTrue(shown(activity, R.id.mWaitViewHolderLayout));
        idle(500);
        assertEquals("656.17ft", text(activity, R.id.mAltitudeLabel));

        // The second segment selects data files, stores mUsingDataFiles and fetches again; with no
        // file for this region, the fetch ends in the missing-file error.
        activity.findViewById(R.id.mDataTypeSegment_T2).performClick();
        assertTrue(new FASettings(app()).getBoolianValueForKey("mUsingDataFiles"));
        assertTrue(shown(activity, R.id.mWaitViewHolderLayout));
        idle(500);
        assertEquals("Missing NOAA data file for this location.", text(activity, R.id.mErrorTextView));
    }

    /** Region 21 covers 45..67.5 N, 90..67.5 W; 45.5017 N 73.5673 W is its row 7, col 197. */
    @Test
    public void dataFilesGiveTheFileHeightOrTheirErrors() throws Exception {
        // Both preferences are written before start because the activity reads them when it
        // fetches.
        new FASettings(app()).setBoolianValue("mUsingDataFiles", true);
        new FASettings(app()).setBoolianValue("mIsMetric", true);
        // A region file holds 270 × 270 two-byte heights, which is 145800 bytes.
        byte[] heights = new byte[270 * 270 * 2];
        // Stored rows run opposite to the row number, so row 7 sits at stored row 263 and the
        // height's offset is (263 × 270 + 197) × 2 = 142414.
        int offset = ((270 - 7) * 270 + 197) * 2;
        // The low byte comes first: 0xD2 + 0x04 × 256 = 1234, the metres the label must show.
        heights[offset] = (byte) 0xD2;
        heights[offset + 1] = 0x04;
        try (OutputStream out = new FileOutputStream(new File(app().getFilesDir(), "21.noaa"))) {
            out.write(heights);
        }
        // Rebuilt so that the application's data file object sees the file just written.
        MyAltitudeApplication.dataFile = new FADataFile(app());

        MainActivity activity = startWithFix();
        idle(500);
        assertEquals("1234.00m", text(activity, R.id.mAltitudeLabel));
        // The height comes from the file rather than the fix's 100 m, and the accuracy shown
        // differs from the fix's 4 m.
        assertEquals("±3.00m", text(activity, R.id.mLocationAccuracyLabel));

        // This point lies in region 57, which has no file: the missing-file error comes with
        // world-data enabled and a download offer for that region.
        Phone.setFix(10, 10, 100, 4);
        activity.findViewById(R.id.mRefreshButton).performClick();
        idle(500);
        assertEquals("Missing NOAA data file for this location.", text(activity, R.id.mErrorTextView));
        assertTrue(activity.findViewById(R.id.mWorldDataButton).isEnabled());
        AlertDialog offer = (AlertDialog) latestDialog();
        assertEquals("Would you like to download NOAA data file for region 57?", message(offer));
        // Accepting the offer opens the region screen in instant-download mode, with the region
        // number as an extra.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(FADataSectionsActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("INSTANT-DOWNLOAD", download.getStringExtra("STARTUP-MODE"));
        assertEquals(57, download.getIntExtra("INSTANT-DOWNLOAD-REGION", 0));

        // Latitude 91 is past the pole and in no region, so the message differs, refresh stays
        // enabled and world-data is disabled.
        Phone.setFix(91, 10, 100, 4);
        activity.findViewById(R.id.mRefreshButton).performClick();
        idle(500);
        assertEquals("Unable to get NOAA data file for this location.", text(activity, R.id.mErrorTextView));
        assertTrue(activity.findViewById(R.id.mRefreshButton).isEnabled());
        assertFalse(activity.findViewById(R.id.mWorldDataButton).isEnabled());
    }

    @Test
    public void toolbarOpensCameraOnlyWithALocationAndTheSettings() {
        MainActivity activity = startWithFix();
        idle(10);
        View camera = activity.findViewById(R.id.mToolbarCameraButton);
        // After only 10 ms no fix has been published yet, so the camera button is still disabled.
        assertFalse(camera.isEnabled());

        idle(500);
        assertTrue(camera.isEnabled());
        camera.performClick();
        assertEquals(FACameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.mToolbarSettingsButton).performClick();
        assertEquals(FASettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The world-data button opens the region grid.
        activity.findViewById(R.id.mWorldDataButton).performClick();
        assertEquals(FADataSectionsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerIsRebuiltOnConfigurationChange() {
        MainActivity activity = start();
        ViewGroup banner = activity.findViewById(R.id.mBannerContainerLayout);
        View first = banner.getChildAt(0);
        // After start, the banner container holds exactly one child.
        assertEquals(1, banner.getChildCount());

        // A configuration change handled by the activity replaces the banner view with a new one
        // instead of adding a second.
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        assertEquals(1, banner.getChildCount());
        assertNotSame(first, banner.getChildAt(0));
    }
}

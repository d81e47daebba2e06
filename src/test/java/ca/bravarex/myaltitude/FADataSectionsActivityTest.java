/*
 * Tests the region grid screen against an HTTP server started on this machine for each test, its
 * address handed over through the "myaltitude.data.url" system property. Every request path is
 * recorded, and a receiver counts "FA_NC_DATA_FILE_CHANGED" broadcasts. The tests tap region
 * buttons, answer confirmation dialogs and wait on that count, which goes up once after a download
 * or delete, whether it worked or not.
 */
package ca.bravarex.myaltitude;

import static ca.bravarex.myaltitude.Phone.app;
import static ca.bravarex.myaltitude.Phone.idle;
import static ca.bravarex.myaltitude.Phone.latestDialog;
import static ca.bravarex.myaltitude.Phone.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FADataSectionsActivityTest {

    private HttpServer mServer;
    /**
     * Copy-on-write because the server's handler thread adds paths while the test thread reads
     * them.
     */
    private final List<String> mRequests = new CopyOnWriteArrayList<>();
    /**
     * Counts data-file change broadcasts; each test expects exactly one after its action.
     */
    private int mChanges = 0;

    /** A stand-in for the NOAA file server on this machine: every path answers with a small zip. */
    @Before
    public void startServer() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Builds the response body once: a zip with one entry of 4096 zero bytes.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("5.noaa"));
            out.write(new byte[4096]);
        }
        final byte[] body = zip.toByteArray();
        // Port 0 asks the system for a free port, read back through getAddress(); backlog 0 means
        // the default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same answer, so only mRequests shows which file was asked for.
        mServer.createContext("/", exchange -> {
            mRequests.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        System.setProperty("myaltitude.data.url", "http://127.0.0.1:" + mServer.getAddress().getPort());
        // Registered against app(), so every such broadcast the app sends during the test is
        // counted.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mChanges++;
            }
        }, new IntentFilter("FA_NC_DATA_FILE_CHANGED"));
    }

    @After
    public void stopServer() {
        // Stopping with delay 0 and clearing the property leave nothing of this server for the
        // next test.
        mServer.stop(0);
        System.clearProperty("myaltitude.data.url");
    }

    /**
     * Region buttons use id 1000 plus the region number, so region 5 has view id 1005.
     */
    private static Button region(FADataSectionsActivity activity, int id) {
        return activity.findViewById(1000 + id);
    }

    /** Whether a dialog shown so far has text as its title or its message. */
    private static boolean sawDialog(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
            TextView message = dialog.findViewById(android.R.id.message);
            // A dialog without a title or a message view is skipped rather than failing;
            // contentEquals compares the CharSequence directly.
            if ((title != null && text.contentEquals(title.getText())) || (message != null && text.contentEquals(message.getText()))) {
                return true;
            }
        }
        return false;
    }

    private static void answerYes() {
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    @Test
    public void gridShowsTheRegionsMarkedWhereAFileIsAndCloses() throws Exception {
        // An empty file is enough for the region to count as present, and a new FADataFile is
        // built so that it sees this file.
        new File(app().getFilesDir(), "7.noaa").createNewFile();
        MyAltitudeApplication.dataFile = new FADataFile(app());
        ActivityController<FADataSectionsActivity> controller = Robolectric.buildActivity(FADataSectionsActivity.class).setup();
        FADataSectionsActivity activity = controller.get();

        // All 128 regions exist, and each is labelled with its number.
        for (int id = 1; id <= 128; id++) {
            assertEquals(String.valueOf(id), region(activity, id).getText().toString());
        }
        // Index 3 is the bottom compound drawable. Regions without a file share one drawable, so 1
        // and 128 match while 7, which has a file, differs.
        assertSame(region(activity, 1).getCompoundDrawables()[3], region(activity, 128).getCompoundDrawables()[3]);
        assertNotSame(region(activity, 1).getCompoundDrawables()[3], region(activity, 7).getCompoundDrawables()[3]);

        activity.findViewById(R.id.mCloseButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unmarkedRegionDownloadsWithProgressThenReportsTheRefusedExtraction() throws Exception {
        FADataSectionsActivity activity = Robolectric.buildActivity(FADataSectionsActivity.class).setup().get();
        // Region 5 has no file, so the tap asks whether to download it.
        region(activity, 5).performClick();
        assertEquals("Would you like to download NOAA data file for region 5?", message(latestDialog()));
        answerYes();

        // The second dialog, after the question, is the download's progress dialog.
        ProgressBar progress = ShadowDialog.getShownDialogs().get(1).findViewById(R.id.mFAProgressBar);
        // The zip component's licence check refuses, so nothing is extracted and that is the error.
        Phone.waitFor(() -> mChanges == 1);
        // Exactly one distinct path was requested, formed as /noaa/<region>.noaa.zip.
        assertEquals(Set.of("/noaa/5.noaa.zip"), new HashSet<>(mRequests));
        // The progress reaches 100 even though extraction fails, and neither the zip nor an
        // extracted file is left behind.
        assertEquals(100, progress.getProgress());
        assertFalse(new File(app().getFilesDir(), "5.noaa.zip").exists());
        assertFalse(new File(app().getFilesDir(), "5.noaa").exists());
        assertEquals("The zip component is not unlocked: no licence is available.", message(latestDialog()));
        assertFalse(sawDialog("NOAA file downloaded and extracted."));
    }

    @Test
    public void failedDownloadShowsTheErrorDialog() throws Exception {
        // With the server stopped before the tap, the connection fails and the download reports an
        // error.
        mServer.stop(0);
        FADataSectionsActivity activity = Robolectric.buildActivity(FADataSectionsActivity.class).setup().get();
        region(activity, 5).performClick();
        answerYes();

        Phone.waitFor(() -> sawDialog("Error"));
        // The change broadcast is still sent after a failed download.
        Phone.waitFor(() -> mChanges == 1);
        assertFalse(sawDialog("NOAA file downloaded and extracted."));
    }

    @Test
    public void markedRegionIsDeletedAndItsMarkGoes() throws Exception {
        File data = new File(app().getFilesDir(), "9.noaa");
        data.createNewFile();
        MyAltitudeApplication.dataFile = new FADataFile(app());
        FADataSectionsActivity activity = Robolectric.buildActivity(FADataSectionsActivity.class).setup().get();

        region(activity, 9).performClick();
        assertEquals("Would you like to delete downloaded NOAA data file for region 9?", message(latestDialog()));
        answerYes();

        assertFalse(data.exists());
        // Once deleted, region 9 shares the no-file drawable with region 1 again.
        assertSame(region(activity, 1).getCompoundDrawables()[3], region(activity, 9).getCompoundDrawables()[3]);
        assertEquals(1, mChanges);
    }

    @Test
    public void instantDownloadModeStartsTheDownloadByItself() throws Exception {
        // These extras make the activity start the download for region 57 by itself, with no tap
        // and no confirmation answered.
        Intent intent = new Intent(app(), FADataSectionsActivity.class)
                .putExtra("STARTUP-MODE", "INSTANT-DOWNLOAD")
                .putExtra("INSTANT-DOWNLOAD-REGION", 57);
        Robolectric.buildActivity(FADataSectionsActivity.class, intent).setup();
        // Lets the work posted during setup start the download before the test waits on the
        // broadcast.
        idle(500);

        Phone.waitFor(() -> mChanges == 1);
        assertEquals(Set.of("/noaa/57.noaa.zip"), new HashSet<>(mRequests));
    }
}

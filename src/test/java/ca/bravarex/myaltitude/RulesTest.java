/*
 * Checks, under Robolectric, the number rules behind FALocation's display texts and behind
 * FADataFile's region lookup and height reading. The region tests use the shared
 * MyAltitudeApplication.dataFile. The file tests write a 21.noaa file into the app's files folder
 * before building a new FADataFile, so it is that file the reads hit.
 */
package ca.bravarex.myaltitude;

import static ca.bravarex.myaltitude.Phone.app;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The rules the altitude and region jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void locationTextsKeepTheSignBelowOneDegreeAndTheStandardPressure() {
        FALocation location = new FALocation();
        location.mLatitude = -0.5125;
        location.mLongitude = 0;
        location.calculateAll();

        // 0.5125° is 30.75′, so 30′ and 0.75 × 60 = 45″; the whole-degree part is zero, so the
        // minus has to come from the latitude itself, not from the degrees.
        assertEquals("-0° 30′ 45″", location.mLatitudeDMSText);
        assertEquals("0.5125 S", location.mLatitudeDDDText.toString());
        // A longitude of exactly 0 is expected to read as east.
        assertEquals("0.0000 E", location.mLongitudeDDDText.toString());
        // No altitude is set, so the expected pressure and boiling-point texts are the standard
        // sea-level values.
        assertEquals("29.92 inHg", location.mPressureIOMText.toString());
        assertEquals("1013.24 hPa", location.mPressureHPText.toString());
        assertEquals("100.00°C", location.mWaterCText.toString());
    }

    @Test
    public void regionsIncludeTheirEdgesAndTheEarlierEntryWins() {
        FADataFile dataFile = MyAltitudeApplication.dataFile;
        // The corner 90, -180 and the point 67.5, -157.5 are both expected in region 1: an edge
        // counts as inside, and where regions share an edge the one listed first is returned.
        assertEquals(1, dataFile.regionIdForLatLng(90, -180));
        assertEquals(1, dataFile.regionIdForLatLng(67.5, -157.5));
        // The opposite corner of the world is expected in region 128.
        assertEquals(128, dataFile.regionIdForLatLng(-90, 180));
        // A latitude past the pole lies in no region and gives 0.
        assertEquals(0, dataFile.regionIdForLatLng(-90.5, 0));
    }

    /** 45.01 N 67.52 W lies in region 21's south-east cell, the file's last value. */
    @Test
    public void theLastCellOfARegionIsReadFromTheFilesLastValue() throws Exception {
        // 270 × 270 heights of two bytes each; the last two bytes, 0xD2 then 0x04, read low byte
        // first as 0x04D2 = 1234, the height expected back.
        byte[] heights = new byte[270 * 270 * 2];
        heights[heights.length - 2] = (byte) 0xD2;
        heights[heights.length - 1] = 0x04;
        try (FileOutputStream out = new FileOutputStream(new File(app().getFilesDir(), "21.noaa"))) {
            out.write(heights);
        }

        assertEquals(1234, new FADataFile(app()).getAltitudeForLatLng(45.01, -67.52), 0);
    }

    @Test
    public void unreadableRegionFileGivesZero() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(app().getFilesDir(), "21.noaa"))) {
            // Sixteen bytes fall far short of a region's 270 × 270 × 2, so reading any cell from
            // this file fails.
            out.write(new byte[16]);
        }
        FADataFile dataFile = new FADataFile(app());

        assertEquals(0, dataFile.getAltitudeForLatLng(45.5017, -73.5673), 0);
        // -2 is expected for 10, 10 and -1 for latitude 95, beyond the pole; both differ from the
        // 0 an unreadable file gives.
        assertEquals(-2, dataFile.getAltitudeForLatLng(10, 10), 0);
        assertEquals(-1, dataFile.getAltitudeForLatLng(95, 10), 0);
    }
}

/*
 * Checks that the units choice on the settings screen matches the stored preference in both
 * directions. The choice is stored before the activity starts, and each radio tap is read back
 * through a new FASettings, so the test shows the value reached the preferences file and not only
 * the screen.
 */
package ca.bravarex.myaltitude;

import static ca.bravarex.myaltitude.Phone.app;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FASettingsActivityTest {

    @Test
    public void unitsSegmentShowsAndKeepsTheChoiceAndCloseFinishes() {
        // Stored before setup, so the radio group has to read it when it is built.
        new FASettings(app()).setBoolianValue("mIsMetric", true);
        FASettingsActivity activity = Robolectric.buildActivity(FASettingsActivity.class).setup().get();
        RadioButton metric = activity.findViewById(R.id.mSettingsUnitsMetricButton);
        assertTrue(metric.isChecked());

        activity.findViewById(R.id.mSettingsUnitsImperialButton).performClick();
        // Imperial is stored as false under the same key; there is no separate imperial key.
        assertFalse(new FASettings(app()).getBoolianValueForKey("mIsMetric"));
        metric.performClick();
        assertTrue(new FASettings(app()).getBoolianValueForKey("mIsMetric"));

        activity.findViewById(R.id.mSettingActivityCloseButton).performClick();
        // The close button finishes the activity.
        assertTrue(activity.isFinishing());
    }
}

/*
 * Shows the settings screen: a close button that finishes the activity, and a metric or imperial
 * segmented control tied to the boolean "mIsMetric" in the application's shared settings object.
 * That value is read once to check a button and written again on every change.
 */
package ca.bravarex.myaltitude;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;

import info.hoang8f.android.segmented.SegmentedGroup;

public class FASettingsActivity extends AppCompatActivity {

    private ImageButton mCloseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fasettings);

        // Setting Up Close Button
        mCloseButton = findViewById(R.id.mSettingActivityCloseButton);
        mCloseButton.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_checkbox_marked_circle)
                .colorRes(R.color.fm_toolbar_btn_color)
                .actionBarSize());

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        SegmentedGroup segment = findViewById(R.id.mSettingsUnitsSegment);
        // The stored value is applied before the listener is attached, so checking the initial
        // button does not write it straight back.
        if (MyAltitudeApplication.settings.getBoolianValueForKey("mIsMetric"))
            segment.check(R.id.mSettingsUnitsMetricButton);
        else
            segment.check(R.id.mSettingsUnitsImperialButton);

        segment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the metric button counts as imperial and stores false.
                if (checkedId == R.id.mSettingsUnitsMetricButton)
                    MyAltitudeApplication.settings.setBoolianValue("mIsMetric",true);
                else
                    MyAltitudeApplication.settings.setBoolianValue("mIsMetric",false);
            }
        });

    }

}

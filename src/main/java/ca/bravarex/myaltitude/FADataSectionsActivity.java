/*
 * Hosts the screen for choosing regional data files. It puts a world view fragment into its
 * container, gives the close button an icon in onCreate and its click action in onStart. When
 * launched for an instant download of a nonzero region, it hands that region and itself to the
 * application's shared data file object after a short delay, so the download and extraction
 * dialogs have an activity to show on.
 */
package ca.bravarex.myaltitude;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;

public class FADataSectionsActivity extends AppCompatActivity implements FAWorldViewFragment.OnFragmentInteractionListener{

    private FAWorldViewFragment mWorldViewFragment;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fadata_sections);

        // Setting Up Close Button
        ImageButton closeButton = findViewById(R.id.mCloseButton);
        closeButton.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_checkbox_marked_circle)
                .colorRes(R.color.fm_toolbar_btn_color)
                .actionBarSize());

        // Setting Up the Word View of The Earth
        mWorldViewFragment = new FAWorldViewFragment();
        mFragmentManager = getSupportFragmentManager();

        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // replace rather than add keeps a single world view fragment in the container, even when a
        // re-created activity has its earlier fragment restored by the manager.
        ft.replace(R.id.mWorldMapContainer, mWorldViewFragment, "world_view_fragment_tag")
                .commit();

        String startupMode = getIntent().getStringExtra("STARTUP-MODE");
        // A re-created screen has started its download already.
        if (savedInstanceState == null && startupMode != null && startupMode.equals("INSTANT-DOWNLOAD")) {
            // A missing extra gives 0, the same value the data file's region lookup returns when
            // no region covers a point, so 0 means there is nothing to download.
            final int region_id = getIntent().getIntExtra("INSTANT-DOWNLOAD-REGION",0);
            if (region_id != 0) {

                // To allow view to set up enough time
                Handler h = new Handler();
                // The activity is captured here because inside the Runnable "this" is the
                // Runnable; the data file keeps this activity for its download and extraction
                // dialogs.
                final Activity activity = this;

                h.postDelayed(new Runnable() {
                    public void run() {
                        MyAltitudeApplication.dataFile.downloadFileForRegion(region_id, activity);

                    }
                }, 500);

            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // The click action is set on every start, and each call replaces the listener set before
        // it.
        ImageButton closeButton = findViewById(R.id.mCloseButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i ("------ TAG -------" ,"CLOSE BUTTON CLICKED");
                finish();
            }
        });

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}

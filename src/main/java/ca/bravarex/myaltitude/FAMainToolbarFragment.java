/*
 * Builds the toolbar with icon-font buttons and keeps the camera button in step with the shared
 * current location. The broadcast receiver lives from onCreate to onDestroy, which is longer than
 * the view. Each broadcast calls updateButtons, and updateButtons also runs once after inflation
 * so that a new view starts in the right state.
 */
package ca.bravarex.myaltitude;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;

/**
 * The main screen's bottom toolbar: opens the camera and the settings screen. The camera stamps
 * settings.mCurrentLocation onto its photos, so its button is enabled only while that is set; each
 * "FA_NC_NEW_LOCATION" broadcast re-checks it.
 */
public class FAMainToolbarFragment extends Fragment {

    /**
     * Kept so the receiver can reach the button; it is null until onCreateView runs.
     */
    private ImageButton mCameraButton;

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateButtons();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy. The registration is bound to the fragment's
        // lifetime, not the view's, so a broadcast can arrive while no view exists.
        LocalBroadcastManager.getInstance(MyAltitudeApplication.context).registerReceiver(mMessageReceiver, new IntentFilter("FA_NC_NEW_LOCATION"));
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops further broadcasts from reaching a destroyed
        // fragment.
        LocalBroadcastManager.getInstance(MyAltitudeApplication.context).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_famain_toolbar, container, false);

        mCameraButton = view.findViewById(R.id.mToolbarCameraButton);
        ImageButton settingsButton = view.findViewById(R.id.mToolbarSettingsButton);

        // Each icon is a glyph from the Material Community font, tinted with the toolbar colour
        // resource and sized to the action bar.
        mCameraButton.setImageDrawable(new IconDrawable(getContext(), MaterialCommunityIcons.mdi_camera)
                .colorRes(R.color.fm_toolbar_btn_color)
                .actionBarSize());
        settingsButton.setImageDrawable(new IconDrawable(getContext(), MaterialCommunityIcons.mdi_settings)
                .colorRes(R.color.fm_toolbar_btn_color)
                .actionBarSize());

        mCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), FACameraActivity.class));
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), FASettingsActivity.class));
            }
        });

        // Run here because a location published before this view existed sent its broadcast while
        // mCameraButton was still null.
        updateButtons();

        return view;
    }

    void updateButtons() {
        // The guard covers broadcasts that arrive before onCreateView, when there is no button
        // yet.
        if (mCameraButton != null) {
            boolean hasLocation = MyAltitudeApplication.settings.mCurrentLocation != null;
            mCameraButton.setEnabled(hasLocation);
            // With no location the button is disabled at alpha 0.5; the first broadcast after a
            // location is published sets it enabled at alpha 1.
            mCameraButton.setAlpha(hasLocation ? 1f : 0.5f);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Holds the view that gets stamped onto photos and keeps no state of its own. Once the view
 * exists, the owning activity calls updateValues, which copies the strings of the shared current
 * location into the labels. It then re-measures the frame so that its measured size fits the new
 * text.
 */
package ca.bravarex.myaltitude;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The values that FACameraActivity stamps onto each photo. Its view is never shown on screen; the
 * activity draws mCameraOverlayFrameLayout into the captured bitmap.
 */
public class FACameraOverlayFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_facamera_overlay, container, false);
    }

    /**
     * Fills the labels from settings.mCurrentLocation, with the altitude in metres or feet as
     * "mIsMetric" says, then measures the overlay again: the activity lays it out at its measured
     * size right after this call.
     */
    public void updateValues() {
        // Precondition: the view must exist and mCurrentLocation must be non-null, because both
        // are dereferenced here without checks.
        FALocation location = MyAltitudeApplication.settings.mCurrentLocation;
        View view = getView();

        // A key that was never stored reads false, so feet are shown until metric has been chosen.
        if (MyAltitudeApplication.settings.getBoolianValueForKey("mIsMetric")) {
            ((TextView) view.findViewById(R.id.mOverlayAltitudeLabel)).setText(location.mAltitudeMeterText);
        } else {
            ((TextView) view.findViewById(R.id.mOverlayAltitudeLabel)).setText(location.mAltitudeFeetText);
        }
        ((TextView) view.findViewById(R.id.mOverlayLatLabel)).setText(location.mLatitudeDDDText);
        ((TextView) view.findViewById(R.id.mOverlayLngLabel)).setText(location.mLongitudeDDDText);
        ((TextView) view.findViewById(R.id.mOverlayDateLabel)).setText(location.mDate);

        // UNSPECIFIED with size 0 lets the frame take whatever size its content asks for, so the
        // measured width and height follow the length of the new labels.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.findViewById(R.id.mCameraOverlayFrameLayout).measure(unspecified, unspecified);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Only inflates the altitude panel's layout. The fragment has no fields, so everything it shows is
 * set on the inflated view from outside after onCreateView has run.
 */
package ca.bravarex.myaltitude;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the altitude; MainActivity fills the label and flips its unit when it is tapped.
 */
public class FAAltitudeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; passing true would add it twice.
        return inflater.inflate(R.layout.fragment_faaltitude, container, false);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

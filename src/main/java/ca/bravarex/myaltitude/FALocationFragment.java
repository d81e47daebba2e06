/*
 * Only inflates the location panel's layout. The fragment keeps no fields, so the accuracy and
 * coordinate labels are filled in from outside.
 */
package ca.bravarex.myaltitude;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the accuracy and the coordinates, in decimal degrees and in degrees, minutes and seconds.
 */
public class FALocationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container.
        return inflater.inflate(R.layout.fragment_falocation, container, false);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

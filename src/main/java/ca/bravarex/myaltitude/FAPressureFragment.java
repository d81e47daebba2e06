/*
 * Only inflates the pressure panel's layout. The fragment has no fields, so every pressure label
 * is filled from outside.
 */
package ca.bravarex.myaltitude;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the air pressure for the altitude in six units.
 */
public class FAPressureFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view unattached; the fragment manager adds it to container.
        return inflater.inflate(R.layout.fragment_fapressure, container, false);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Shows a 16 by 8 grid of numbered region buttons over ruled lines, marks on each whether a NOAA
 * data file exists for that region, and lets the user download or delete it after a confirmation
 * dialog. onCreateView draws the lines, builds the buttons, stores them in mButtons by row and
 * column, and then calls updateButtons. updateButtons reads each region's file state from
 * MyAltitudeApplication.dataFile and swaps the icon under each button. The same refresh runs when
 * the local "FA_NC_DATA_FILE_CHANGED" broadcast arrives, and directly after a delete. Each region
 * number travels in its button's view id, offset by 1000.
 */
package ca.bravarex.myaltitude;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FAWorldViewFragment  extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Built once in createIcons. The same two LayerDrawable instances are set on every button and
     * swapped in by updateButtons.
     */
    private LayerDrawable mIconOK;
    private LayerDrawable mIconBlank;

    private OnFragmentInteractionListener mListener;
    /**
     * Maps keyFromRowCol keys to the 128 generated buttons. It is filled in onCreateView and read
     * by updateButtons.
     */
    private Map<String, AppCompatButton> mButtons;

    public FAWorldViewFragment() { }

    /**
     * Puts both strings into the arguments Bundle, which onCreate reads back into mParam1 and
     * mParam2.
     */
    public static FAWorldViewFragment newInstance(String param1, String param2) {
        FAWorldViewFragment fragment = new FAWorldViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        mButtons = new HashMap<>();
        // The receiver is registered here and unregistered in onDestroy, so it stays active for
        // the fragment's whole life rather than for each view.
        LocalBroadcastManager.getInstance(MyAltitudeApplication.context).registerReceiver(mMessageReceiver, new IntentFilter("FA_NC_DATA_FILE_CHANGED"));
    }

    @Override
    public void onDestroy()
    {
        LocalBroadcastManager.getInstance(MyAltitudeApplication.context).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faworld_view, container, false);

        FrameLayout frame = view.findViewById(R.id.ffv_mButtonHolder);

        // The grid is 1116 by 560 dp, split into 16 columns and 8 rows with integer division. For
        // example, a 1116 px width gives w = 69, and the 0.75 remainder is dropped.
        int w = FASettings.dpToPx(1116) / 16;
        int h = FASettings.dpToPx(560) / 8;

        // 17 vertical lines mark the 16 column boundaries, including both edges. Each line is 1 px
        // wide and placed at x = col * w.
        for(int col = 0; col < 17; col++) {
            View v = new View(view.getContext());
            v.setBackgroundResource(R.color.fm_toolbar_btn_color);
            frame.addView(v);
            // addView has already given the child default FrameLayout params, which is why the
            // cast works and the margins can be edited here.
            FrameLayout.LayoutParams pm = (FrameLayout.LayoutParams) v.getLayoutParams();
            pm.setMargins(col * w, 0, 0, 0);
            pm.width = 1;
            pm.height = FASettings.dpToPx(560);
            v.setLayoutParams(pm);
        }
        // 9 horizontal lines mark the 8 row boundaries, each 1 px tall at y = row * h.
        for(int row = 0; row < 9; row++) {
            View v = new View(view.getContext());
            v.setBackgroundResource(R.color.fm_toolbar_btn_color);
            frame.addView(v);
            FrameLayout.LayoutParams pm = (FrameLayout.LayoutParams) v.getLayoutParams();
            pm.setMargins(0, row * h, 0, 0);
            pm.width = FASettings.dpToPx(1116);
            pm.height = 1;
            v.setLayoutParams(pm);
        }

        // This button from the layout acts only as a style template. Its background, shadow and
        // text colour are copied onto each generated button, and it is hidden itself.
        AppCompatButton sampleBtn = view.findViewById(R.id.ffw_sample_button);
        sampleBtn.setVisibility(View.INVISIBLE);

        createIcons(view);

        for(int col = 0; col < 16; col++)
        {
            for(int row = 0; row < 8; row++)
            {
                AppCompatButton btn = new AppCompatButton(view.getContext());

                btn.setCompoundDrawables(null, null, null, mIconBlank);

                btn.setBackground(sampleBtn.getBackground());
                btn.setShadowLayer(sampleBtn.getShadowRadius(), sampleBtn.getShadowDx(), sampleBtn.getShadowDy(), sampleBtn.getShadowColor());
                btn.setTextColor(sampleBtn.getCurrentTextColor());
                // Regions are numbered 1 to 128 across each row: row 0, col 0 gives 1; row 1, col
                // 0 gives 17; row 7, col 15 gives 128.
                btn.setText(String.format(Locale.US, "%d", row * 16 + col + 1));

                frame.addView(btn);

                FrameLayout.LayoutParams pm = (FrameLayout.LayoutParams) btn.getLayoutParams();
                pm.setMargins(col * w, row * h, 0, 0);
                pm.width = w;
                pm.height = h;
                btn.setLayoutParams(pm);


                // The id is 1000 plus the region number, so the click and refresh code recover the
                // region by subtracting 1000. For example, row 2, col 3 is region 36 with id 1036.
                btn.setId(1000 + row * 16 + col + 1);
                btn.setOnClickListener(mRegionButtonClickListener);

                mButtons.put(keyFromRowCol(row, col), btn);
            }
        }

        // Replaces the blank icons set above with the current file state for each region.
        updateButtons();

        return view;
    }

    /**
     * Builds two icons, each a 24 dp Material Community glyph layered over a tinted oval.
     * setBounds is required because setCompoundDrawables draws each drawable at the bounds it
     * already has.
     */
    private void createIcons(View view)
    {
        // OK
        IconDrawable icon = new IconDrawable(view.getContext(), MaterialCommunityIcons.mdi_checkbox_marked_circle)
                .colorRes(R.color.fm_data_button_front_color)
                .sizeDp(24);
        ShapeDrawable okBackground = new ShapeDrawable(new OvalShape());
        okBackground.setTint(ContextCompat.getColor(view.getContext(), R.color.fm_data_button_back_color));
        mIconOK = new LayerDrawable(new Drawable[] {okBackground, icon});
        mIconOK.setBounds(0, 0, FASettings.dpToPx(24), FASettings.dpToPx(24));

        // Blank
        icon = new IconDrawable(view.getContext(), MaterialCommunityIcons.mdi_checkbox_blank_circle_outline)
                .colorRes(R.color.fm_data_button_front_color)
                .sizeDp(24);
        ShapeDrawable blankBackground = new ShapeDrawable(new OvalShape());
        blankBackground.setTint(ContextCompat.getColor(view.getContext(), R.color.fm_data_button_back_color));
        mIconBlank = new LayerDrawable(new Drawable[] {blankBackground, icon});
        mIconBlank.setBounds(0, 0, FASettings.dpToPx(24), FASettings.dpToPx(24));
    }

    /**
     * Refreshes every button's icon whenever the data file change broadcast is received.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(MainActivity.TAG, "GOT MESSAGE");
            updateButtons();
        }
    };


    /**
     * Walks the same 16 by 8 grid as onCreateView, fetches each button by its key and takes the
     * region from its id. It depends on onCreateView having filled mButtons.
     */
    private void updateButtons()
    {
        for(int col = 0; col < 16; col++)
        {
            for(int row = 0; row < 8; row++)
            {
                String key = keyFromRowCol(row, col);

                AppCompatButton btn = mButtons.get(key);

                if(MyAltitudeApplication.dataFile.hasDataFileForRegion(btn.getId() - 1000))
                {
                    btn.setCompoundDrawables(null, null, null, mIconOK);
                }
                else
                {
                    btn.setCompoundDrawables(null, null, null, mIconBlank);
                }
            }
        }
    }

    /**
     * Row and column are zero-padded to two digits, so each cell gets its own key; for example,
     * row 3, col 12 gives "FM_NOAA_03_12".
     */
    private String keyFromRowCol(int row, int col)
    {
        return String.format(Locale.US, "FM_NOAA_%02d_%02d", row, col);
    }

    /**
     * The action depends on the file state at click time: an existing file leads to a delete
     * prompt, and a missing file leads to a download prompt.
     */
    View.OnClickListener mRegionButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.i("---TAG---", String.format("%d", v.getId()));

            if(MyAltitudeApplication.dataFile.hasDataFileForRegion(v.getId() - 1000))
            {
                ConfirmDeleteFile(v.getId() - 1000);
            }
            else
            {
                ConfirmDownloadFile(v.getId() - 1000);
            }
        }
    };

    /**
     * The dialog cannot be cancelled, so the user has to choose YES or NO. YES passes the region
     * and activity to downloadFileForRegion. This path does not call updateButtons, so the icon
     * changes only on the broadcast or a later refresh.
     */
    private void ConfirmDownloadFile(int region_id)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Download");
        alertDialogBuilder
                .setMessage(String.format(Locale.US, "Would you like to download NOAA data file for region %d?", region_id))
                .setCancelable(false)
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.i("---TAG---", "OK");

                        MyAltitudeApplication.dataFile.downloadFileForRegion(region_id, getActivity());
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        Log.i("---TAG---", "CANCEL");
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * YES deletes the region's file and then calls updateButtons at once, so the tapped button
     * shows the blank icon without waiting for a broadcast.
     */
    private void ConfirmDeleteFile(int region_id)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Delete Region");
        alertDialogBuilder
                .setMessage(String.format(Locale.US, "Would you like to delete downloaded NOAA data file for region %d?", region_id))
                .setCancelable(false)
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MyAltitudeApplication.dataFile.deleteFileForRegion(region_id, getActivity());
                        updateButtons();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Forwards the URI to the host activity only while the fragment is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host has to implement OnFragmentInteractionListener. Any other context makes attaching
     * fail with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so onButtonPressed does nothing and no reference to the old host is
        // kept.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

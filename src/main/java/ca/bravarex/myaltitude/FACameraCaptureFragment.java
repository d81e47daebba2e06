/*
 * Shows the live camera with buttons that switch the lens, cycle the flash mode and take a
 * picture. A taken picture is not handed to the host directly: its bytes go out as a local
 * broadcast with action FA_NC_NEW_IMAGE and extra image, which the camera activity receives. The
 * camera view is started in onResume, stopped in onPause, restarted on a configuration change and
 * destroyed in onDestroy, so it runs only while the fragment is in the foreground. The host must
 * implement OnFragmentInteractionListener, or attaching throws.
 */
package ca.bravarex.myaltitude;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.IoniconsIcons;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Flash;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FACameraCaptureFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link FACameraCaptureFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FACameraCaptureFragment extends Fragment {
    /**
     * Argument keys used by newInstance. The camera activity builds this fragment with the
     * no-argument constructor, so there are no arguments in that case and both params stay null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    protected CameraView mCameraView;
    protected ImageButton mCameraType;
    protected ImageButton mCameraCapture;
    protected ImageButton mCameraFlash;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * The framework recreates fragments through this constructor, so it has to stay public and
     * take no arguments.
     */
    public FACameraCaptureFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FACameraCaptureFragment.
     */
    public static FACameraCaptureFragment newInstance(String param1, String param2) {
        FACameraCaptureFragment fragment = new FACameraCaptureFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments exist only when the fragment was made through newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_facamera_capture, container, false);

        mCameraView = view.findViewById(R.id.mCameraView);
        mCameraType = view.findViewById(R.id.mCameraType);
        mCameraCapture = view.findViewById(R.id.mCameraCapture);
        mCameraFlash = view.findViewById(R.id.mCameraFlash);

        // After switching between the front and back lens, the flash icon is refreshed from the
        // view's current flash mode.
        mCameraType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCameraView.toggleFacing();
                updateButtons();
            }
        });

        mCameraFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles AUTO to OFF to ON and back to AUTO. Every test reads f, the mode from
                // before the click, so one click moves exactly one step: from OFF the first chain
                // sets ON, and the separate ON test still sees OFF and does nothing.
                Flash f = mCameraView.getFlash();
                if (f == Flash.AUTO) mCameraView.setFlash(Flash.OFF);
                else if (f == Flash.OFF) mCameraView.setFlash(Flash.ON);

                if (f == Flash.ON) mCameraView.setFlash(Flash.AUTO);

                updateButtons();
            }
        });

        mCameraCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The capture completes asynchronously, and the bytes arrive in onPictureTaken
                // below.
                mCameraView.capturePicture();
            }
        });

        // Sends the raw picture bytes through the application-wide LocalBroadcastManager. The
        // action string and extra key must match the activity's IntentFilter and its
        // getByteArrayExtra call, or the picture is never picked up.
        mCameraView.addCameraListener(new CameraListener() {

            @Override
            public void onPictureTaken(byte[] picture) {

                Intent intent = new Intent("FA_NC_NEW_IMAGE");
                intent.putExtra("image", picture);

                LocalBroadcastManager.getInstance(MyAltitudeApplication.context).sendBroadcast(intent);
            }
        });

        mCameraType.setImageDrawable(new IconDrawable(getContext(), IoniconsIcons.ion_ios_reverse_camera_outline)
                .colorRes(R.color.fm_toolbar_btn_inverse_color)
                .actionBarSize());

        // Hands the latitude and longitude from the app's current location settings to the camera
        // view; they are read once, when the view is created.
        mCameraView.setLocation(MyAltitudeApplication.settings.mCurrentLocation.mLatitude, MyAltitudeApplication.settings.mCurrentLocation.mLongitude);

        // Sets the flash icon to match the view's initial flash mode.
        updateButtons();

        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host cannot receive interaction URIs, instead of failing
        // later on a button press.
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
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mCameraView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        mCameraView.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCameraView.destroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stopping and then starting the camera after a change such as rotation makes it reopen
        // under the new configuration.
        mCameraView.stop();
        mCameraView.start();
    }

    /**
     * Chooses the flash icon for auto, off or on; for any other mode the current icon is left as
     * it is.
     */
    void updateButtons() {
        Flash f = mCameraView.getFlash();

        if (f == Flash.AUTO)
        {
            mCameraFlash.setImageDrawable(new IconDrawable(getContext(), MaterialCommunityIcons.mdi_flash_auto)
                    .colorRes(R.color.fm_toolbar_btn_inverse_color)
                    .actionBarSize());
        }
        else if (f == Flash.OFF)
        {
            mCameraFlash.setImageDrawable(new IconDrawable(getContext(), MaterialCommunityIcons.mdi_flash_off)
                    .colorRes(R.color.fm_toolbar_btn_inverse_color)
                    .actionBarSize());
        }

        if (f == Flash.ON)
        {
            mCameraFlash.setImageDrawable(new IconDrawable(getContext(), MaterialCommunityIcons.mdi_flash)
                    .colorRes(R.color.fm_toolbar_btn_inverse_color)
                    .actionBarSize());
        }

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

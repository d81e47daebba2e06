package ca.bravarex.myaltitude;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.github.chrisbanes.photoview.PhotoView;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.IoniconsIcons;

import in.myinnos.savebitmapandsharelib.SaveAndShare;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FACameraPreviewFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link FACameraPreviewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FACameraPreviewFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private ImageButton mCloseButton;
    private ImageButton mShareButton;
    private ImageButton mRetakeButton;

    private String mParam1;
    private String mParam2;

    /**
     * Set by the camera activity to the same bitmap shown in the preview, and read by shareImage;
     * it stays null until a picture has been composed.
     */
    public Bitmap mShareBitmap = null;

    private OnFragmentInteractionListener mListener;

    /**
     * The framework recreates fragments through this constructor, so it has to stay public and
     * take no arguments.
     */
    public FACameraPreviewFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FACameraPreviewFragment.
     */
    public static FACameraPreviewFragment newInstance(String param1, String param2) {
        FACameraPreviewFragment fragment = new FACameraPreviewFragment();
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_facamera_preview, container, false);

        mCloseButton = view.findViewById(R.id.mCameraPreviewCloseButton);
        mShareButton = view.findViewById(R.id.mCameraPreviewShareButton);
        mRetakeButton = view.findViewById(R.id.mCameraPreviewRetakeButton);

        // Icons come from the Ionicons font in the toolbar button colour at action bar size, the
        // same styling the capture fragment uses.
        mCloseButton.setImageDrawable(new IconDrawable(getContext(), IoniconsIcons.ion_ios_arrow_left)
                .colorRes(R.color.fm_toolbar_btn_inverse_color)
                .actionBarSize());

        mShareButton.setImageDrawable(new IconDrawable(getContext(), IoniconsIcons.ion_ios_upload_outline)
                .colorRes(R.color.fm_toolbar_btn_inverse_color)
                .actionBarSize());

        mRetakeButton.setImageDrawable(new IconDrawable(getContext(), IoniconsIcons.ion_ios_refresh_empty)
                .colorRes(R.color.fm_toolbar_btn_inverse_color)
                .actionBarSize());

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close ends the whole camera activity, not just the preview.
                getActivity().finish();
            }
        });

        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shareImage();
            }
        });

        mRetakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // mListener is null after onDetach, so a click arriving then sends nothing.
                if (mListener != null) {
                    mListener.onFragmentInteraction(Uri.parse("myaltitude://retakeimage"));
                }
            }
        });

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

    /**
     * Looks the PhotoView up on every call; getView() returns null until onCreateView has run, so
     * callers must wait until the fragment's view exists.
     */
    public PhotoView getPreviewPhotoView() {
        return getView().findViewById(R.id.mCameraPreviewPhotoView);
    }

    private void shareImage() {

        Date date = new Date();

        // The file name uses a fixed, sortable pattern of year, month, day, then hour, minute,
        // second, appended to MyAltitude-. The title uses the device locale's medium date and
        // short time, so its wording changes with locale.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault());
        String fileNameDate = format1.format(date);

        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
        String fileTitleDate = dateFormat.format(date);

        // Both strings come from the same Date, so the name and title carry the same instant.
        String fileName = String.format(Locale.US, "MyAltitude-%s", fileNameDate);
        String fileTitle = String.format(Locale.US, "MyAltitude %s", fileTitleDate);


        try
        {
            SaveAndShare.save(getActivity(), mShareBitmap, fileName, fileTitle, null);
        }
        catch (Exception e)
        {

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

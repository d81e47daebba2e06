/*
 * Hosts the camera screen: a capture fragment and a preview fragment stacked in one container,
 * plus an overlay fragment kept in an invisible holder. When the capture fragment broadcasts a
 * picture under the action FA_NC_NEW_IMAGE, the receiver here decodes it and scales it onto a
 * fixed-size bitmap. It then draws the overlay view onto the bitmap's lower-left corner, hides
 * capture and shows preview with the result. A retake request from the preview reverses that swap.
 * The receiver is registered in onCreate and removed in onDestroy.
 */
package ca.bravarex.myaltitude;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.github.chrisbanes.photoview.PhotoView;

import java.util.Locale;

public class FACameraActivity extends AppCompatActivity
    implements FACameraCaptureFragment.OnFragmentInteractionListener,
        FACameraPreviewFragment.OnFragmentInteractionListener,
        FACameraOverlayFragment.OnFragmentInteractionListener {

    protected ConstraintLayout mCameraActivityLayout;

    private FACameraCaptureFragment mCameraCaptureFragment;
    private FACameraPreviewFragment mCameraPreviewFragment;
    private FACameraOverlayFragment mCameraOverlayFragment;

    private FragmentManager mFragmentManager;

    /**
     * Runs on each FA_NC_NEW_IMAGE broadcast; the encoded picture bytes sit under the extra key
     * image, the same key the capture fragment uses when it sends them.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.i("--CAM--", "GOT IMAGE MESSAGE");

            byte[] byteArray = intent.getByteArrayExtra("image");
            Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

            // Output size depends only on orientation: a photo wider than tall, say 4000 by 3000,
            // goes to 2560 by 1920, and any other, including a square, goes to 1920 by 2560. The
            // photo is stretched to fill that size, so its own aspect ratio is not kept.
            int image_w = 1920;
            int image_h = 2560;

            if (bmp.getWidth() > bmp.getHeight())
            {
                image_w = 2560;
                image_h = 1920;
            }

            // The blank target takes the photo's pixel config and alpha flag, so drawing the photo
            // onto it keeps the same pixel format.
            Bitmap bmi = Bitmap.createBitmap(image_w, image_h, bmp.getConfig());
            bmi.setHasAlpha(bmp.hasAlpha());

            mCameraOverlayFragment.updateValues();

            FrameLayout overlay = mCameraOverlayFragment.getView().findViewById(R.id.mCameraOverlayFrameLayout);
            // Lays the overlay out at the origin with its measured size, so draw() below renders
            // it at the position set by translate rather than where it sits in the activity
            // layout.
            overlay.layout(0, 0, overlay.getMeasuredWidth(), overlay.getMeasuredHeight());

            Log.i("--CAM--", String.format(Locale.US, "H1: %d x %d", bmi.getWidth(), bmi.getHeight()));

            // Scale the photo onto a fixed-size bitmap and stamp the overlay near the bottom-left corner
            Canvas bmc = new Canvas(bmi);
            bmc.save();
            bmc.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), new Rect(0, 0, image_w, image_h), null);
            // Moves the origin 50 pixels in from the left and 50 pixels above the point where the
            // overlay would touch the bottom; with a 300-pixel-tall overlay on the portrait size,
            // its top lands at y = 2560 - 300 - 50 = 2210.
            bmc.translate(50, image_h - overlay.getMeasuredHeight() - 50);
            overlay.draw(bmc);
            bmc.restore();

            FragmentTransaction ft = mFragmentManager.beginTransaction();

            ft.hide(mCameraCaptureFragment);
            ft.show(mCameraPreviewFragment);

            // commitNow applies the swap synchronously, so the preview is shown before its
            // PhotoView receives the bitmap; the retake path uses the asynchronous commit instead.
            ft.commitNow();

            PhotoView photoView = mCameraPreviewFragment.getPreviewPhotoView();
            photoView.setImageBitmap(bmi);

            // The same composed bitmap is kept for sharing, so the shared image matches the one
            // previewed.
            mCameraPreviewFragment.mShareBitmap = bmi;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facamera);

        mCameraActivityLayout = findViewById(R.id.mCameraActivityLayout);

        mFragmentManager = getSupportFragmentManager();

        if (savedInstanceState != null) {
            // The fragment manager has restored the fragments; adding new ones would stack them.
            mCameraCaptureFragment = (FACameraCaptureFragment) mFragmentManager.findFragmentByTag("camera_capture_fragment_tag");
            mCameraPreviewFragment = (FACameraPreviewFragment) mFragmentManager.findFragmentByTag("camera_preview_fragment_tag");
            mCameraOverlayFragment = (FACameraOverlayFragment) mFragmentManager.findFragmentByTag("camera_overlay_fragment_tag");
        } else {
            // On a fresh start all three fragments are created and added under the tags that are
            // looked up on recreation; capture and preview share the main container, and only
            // capture is shown at first.
            mCameraCaptureFragment = new FACameraCaptureFragment();
            mCameraPreviewFragment = new FACameraPreviewFragment();
            mCameraOverlayFragment = new FACameraOverlayFragment();

            FragmentTransaction ft = mFragmentManager.beginTransaction();

            ft.add(R.id.mCameraActivityLayout, mCameraCaptureFragment, "camera_capture_fragment_tag");
            ft.add(R.id.mCameraActivityLayout, mCameraPreviewFragment, "camera_preview_fragment_tag");
            ft.add(R.id.mCameraActivityOverlayHolder, mCameraOverlayFragment, "camera_overlay_fragment_tag");
            ft.show(mCameraCaptureFragment);
            ft.hide(mCameraPreviewFragment);

            ft.commit();
        }

        // The holder stays INVISIBLE, so it still takes part in measurement and gives the overlay
        // view the sizes the receiver uses when drawing it into the photo, but it does not appear
        // over the camera.
        findViewById(R.id.mCameraActivityOverlayHolder).setVisibility(View.INVISIBLE);

        // Uses the LocalBroadcastManager of the application context, the same instance the capture
        // fragment sends through; it is paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(MyAltitudeApplication.context).registerReceiver(mMessageReceiver, new IntentFilter("FA_NC_NEW_IMAGE"));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        LocalBroadcastManager.getInstance(MyAltitudeApplication.context).unregisterReceiver(mMessageReceiver);

        super.onDestroy();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

        Log.i("--CAM1--", uri.toString());

        if (uri.getScheme().equals("myaltitude") && uri.getHost().equals("retakeimage"))
        {
            FragmentTransaction ft = mFragmentManager.beginTransaction();

            ft.show(mCameraCaptureFragment);
            ft.hide(mCameraPreviewFragment);

            ft.commit();
        }
    }
}

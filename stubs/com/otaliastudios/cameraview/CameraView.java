// Stand-in for CameraView 1.x (only 2.x, with another API, is served) and the camera device behind
// it: a plain view that keeps the facing and flash mode, and whose pictures are JPEGs of a plain
// frame the size of the view, darker from the back camera than from the front one.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends View {

    private static final int BACK_FRAME_COLOR = 0xFF203040;
    private static final int FRONT_FRAME_COLOR = 0xFF607080;

    private final List<CameraListener> mListeners = new ArrayList<>();
    private boolean mStarted = false;
    private boolean mFacingFront = false;
    private Flash mFlash = Flash.AUTO;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(BACK_FRAME_COLOR);
    }

    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }

    public void destroy() {
        stop();
        mListeners.clear();
    }

    public void toggleFacing() {
        mFacingFront = !mFacingFront;
        setBackgroundColor(mFacingFront ? FRONT_FRAME_COLOR : BACK_FRAME_COLOR);
    }

    public Flash getFlash() {
        return mFlash;
    }

    public void setFlash(Flash flash) {
        mFlash = flash;
    }

    /**
     * Ignored here, so pictures carry no location; CameraView 1.x applies it to picture results.
     */
    public void setLocation(double latitude, double longitude) {
    }

    public void addCameraListener(CameraListener listener) {
        mListeners.add(listener);
    }

    /**
     * Takes a picture while the camera is started and hands its JPEG to every listener on the main
     * thread, as a camera does once the shot is done.
     */
    public void capturePicture() {
        if (!mStarted) {
            return;
        }
        // The frame takes the view's size, at least 1 × 1 before layout; a real camera captures
        // from its sensor.
        Bitmap frame = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        frame.eraseColor(mFacingFront ? FRONT_FRAME_COLOR : BACK_FRAME_COLOR);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        final byte[] jpeg = out.toByteArray();

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (CameraListener listener : new ArrayList<>(mListeners)) {
                    listener.onPictureTaken(jpeg);
                }
            }
        });
    }
}

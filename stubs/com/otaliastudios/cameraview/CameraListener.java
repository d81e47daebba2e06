// Stand-in for CameraView 1.x's CameraListener (only 2.x, with another API, is served).
package com.otaliastudios.cameraview;

public abstract class CameraListener {

    public void onPictureTaken(byte[] jpeg) {
    }
}

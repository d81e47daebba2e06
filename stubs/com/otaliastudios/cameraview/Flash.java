// Stand-in for CameraView 1.x's Flash (only 2.x, with another API, is served): the flash modes.
package com.otaliastudios.cameraview;

public enum Flash {
    AUTO, OFF, ON
}

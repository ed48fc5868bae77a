package org.lorrenia.zxing.camera.open;

import android.hardware.Camera;

/** An interface to an {@link android.hardware.Camera}. */
public interface OpenCameraInterface {

    /**
     * Returns the opened camera, as the implementing class provides it.
     */
    Camera open();

}

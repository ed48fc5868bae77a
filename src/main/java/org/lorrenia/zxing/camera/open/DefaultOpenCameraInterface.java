/*
 * Opens the first back-facing camera via Camera.open() for OpenCameraInterface.
 */
package org.lorrenia.zxing.camera.open;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {

    @Override
    public Camera open() {
        return Camera.open();
    }

}

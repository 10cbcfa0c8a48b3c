package com.ralsalia.ntsmk.erweima.camera.open;

import android.hardware.Camera;

/**
 * Decouples how a camera is obtained from its callers; implementations return the opened handle.
 */
public interface OpenCameraInterface {

  /**
   * Opens a camera.
   * @return handle to {@link Camera} that was opened
   */
  Camera open();

}

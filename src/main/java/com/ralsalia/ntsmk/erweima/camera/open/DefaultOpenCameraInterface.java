/*
 * Opens the default camera through the legacy Camera.open() call.
 */
package com.ralsalia.ntsmk.erweima.camera.open;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {

	  @Override
	  public Camera open() {
	    return Camera.open();
	  }

	}

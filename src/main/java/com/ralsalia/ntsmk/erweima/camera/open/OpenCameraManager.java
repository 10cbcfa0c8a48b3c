package com.ralsalia.ntsmk.erweima.camera.open;

/**
 * Gives the scanner its way of opening a camera: the default, the first back-facing camera.
 */
public final class OpenCameraManager {

	public OpenCameraInterface build() {
		return new DefaultOpenCameraInterface();
	}

}

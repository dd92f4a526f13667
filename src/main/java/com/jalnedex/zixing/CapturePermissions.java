package com.jalnedex.zixing;

import java.lang.ref.WeakReference;

import androidx.core.app.ActivityCompat;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class CapturePermissions {

	private static final String[] PERMISSIONS = {android.Manifest.permission.CAMERA};

	static void requestPermission(CaptureActivity camera) {
		if (PermissionUtils.hasSelfPermissions(camera, PERMISSIONS)) {
			camera.onPermissionGranted();
			return;
		}

		// checks all requested permission and returns true if we should show request permission rationale for any of these
		boolean showRationale = PermissionUtils.shouldShowRequestPermissionRationale(camera, PERMISSIONS);
		if (showRationale) {
			camera.showPermissionRationale(new CameraPermissionRequest(camera));
		} else {
			ActivityCompat.requestPermissions(camera, PERMISSIONS, 3);
		}
	}

	static void onRequestResult(CaptureActivity camera, int requestCode, int[] grantResults) {
		switch (requestCode) {
			case 3:
				if (PermissionUtils.verifyPermissions(grantResults)) {
					// Permission has been granted!
					camera.onPermissionGranted();
					return;
				} else {

					// checks all requested permission and returns true if we should show request permission rationale for any of these
					boolean showRationale = PermissionUtils.shouldShowRequestPermissionRationale(camera, PERMISSIONS);
					if (!showRationale) {
						// permission denied with checking "Never Ask Again".
						camera.onNeverAskAgain();
					} else {
						// permission denied without checking "Never Ask Again".
						camera.onPermissionDenied();
					}
				}
			default:
				break;
		}
	}

	final static class CameraPermissionRequest implements PermissionRequest {

		private final WeakReference<CaptureActivity> activityRef;

		private CameraPermissionRequest(CaptureActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		public void proceed() {
			CaptureActivity camera = activityRef.get();
			if (camera == null) {
				return;
			}
			ActivityCompat.requestPermissions(camera, PERMISSIONS, 3);
		}

		public void cancel() {
			CaptureActivity camera = activityRef.get();
			if (camera == null) {
				return;
			}
			camera.onPermissionDenied();
		}
	}

}

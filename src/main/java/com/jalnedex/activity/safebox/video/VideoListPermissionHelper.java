/*
 * Gates video capture on the camera permission for VideoListActivity. When the permission is held,
 * requestCameraPermission starts capture directly. When a rationale is due, the activity gets a
 * request object to show one. Otherwise the system is asked with request code 9. The activity must
 * forward its permission results to onRequestPermissionsResult, which reacts only to that code and
 * calls the capture, never-ask-again or denied callback. The rationale request keeps only a weak
 * reference to the activity.
 */
package com.jalnedex.activity.safebox.video;

import android.content.Context;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionUtils;

final class VideoListPermissionHelper {
    /**
     * A single-entry array reused by the check, the rationale query and both system requests.
     */
    private static final String[] cameraPermissions = new String[]{"android.permission.CAMERA"};

    static void requestCameraPermission(VideoListActivity target) {

        if (PermissionUtils.hasSelfPermissions((Context) target, cameraPermissions)) {
            target.startVideoCapture();
        }
        else if (PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
            target.showCameraRationale(new VideoListPermissionHelper.CameraPermissionRequest(target));
        }
        else {
            ActivityCompat.requestPermissions(target, cameraPermissions, 9);
        }

    }

    /**
     * Other request codes are ignored, so results for unrelated requests can safely pass through.
     * A refusal with no rationale left to show maps to onCameraNeverAskAgain; any other refusal
     * maps to onCameraDenied.
     */
    static void onRequestPermissionsResult(VideoListActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {

            case 9:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startVideoCapture();
                }
                else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
                    target.onCameraNeverAskAgain();
                }
                else {
                    target.onCameraDenied();
                }

                return;
            default:
                break;
        }

    }

    private static final class CameraPermissionRequest implements permissions.dispatcher.PermissionRequest {
        private final WeakReference<VideoListActivity> weakTarget;

        private CameraPermissionRequest(VideoListActivity target) {
            this.weakTarget = new WeakReference(target);
        }

        @Override
        public void proceed() {
            // If the activity has been collected, proceed does nothing.
            VideoListActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }

            // Code 9 must match the case above for the result to be handled.
            ActivityCompat.requestPermissions(target, VideoListPermissionHelper.cameraPermissions, 9);
        }

        @Override
        public void cancel() {
            VideoListActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }

            // Cancelling the rationale reports a denial.
            target.onCameraDenied();
        }

    }

}

/*
 * Gates video capture on the camera permission for VideoAlbumListActivity. requestCameraPermission
 * starts capture at once when the permission is held. If the system says a rationale should be
 * shown, it hands the activity a request object to show one. Otherwise it asks the system directly
 * with request code 8. The activity must pass its permission results to
 * onRequestPermissionsResult, which matches that code and routes to the capture, never-ask-again
 * or denied handler. The rationale request holds the activity only weakly, so a pending dialog
 * does not keep it reachable.
 */
package com.jalnedex.activity.safebox.video;

import android.content.Context;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionUtils;

final class VideoAlbumPermissionHelper {
    /**
     * A one-entry array shared by the permission check, the rationale query and both request
     * calls.
     */
    private static final String[] cameraPermissions = new String[]{"android.permission.CAMERA"};

    static void requestCameraPermission(VideoAlbumListActivity target) {

        if (PermissionUtils.hasSelfPermissions((Context) target, cameraPermissions)) {
            target.launchVideoCapture();
        }
        else if (PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
            target.showCameraRationale(new VideoAlbumPermissionHelper.CameraPermissionRequest(target));
        }
        else {
            ActivityCompat.requestPermissions(target, cameraPermissions, 8);
        }

    }

    /**
     * Any other request code falls through untouched, so the activity can pass every result here.
     * A refusal after which no rationale is offered is treated as never-ask-again; otherwise it is
     * a plain denial.
     */
    static void onRequestPermissionsResult(VideoAlbumListActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {

            case 8:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.launchVideoCapture();
                }
                else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
                    target.onCameraPermissionNeverAskAgain();
                }
                else {
                    target.onCameraPermissionDenied();
                }
                return;
            default:
                break;
        }

    }

    private static final class CameraPermissionRequest implements permissions.dispatcher.PermissionRequest {
        private final WeakReference<VideoAlbumListActivity> weakTarget;

        private CameraPermissionRequest(VideoAlbumListActivity target) {
            this.weakTarget = new WeakReference(target);
        }

        @Override
        public void proceed() {
            // The activity may have been collected while the rationale was showing; then nothing
            // is requested.
            VideoAlbumListActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }

            // Uses the same code 8 as the direct request, so the result lands in case 8 above.
            ActivityCompat.requestPermissions(target, VideoAlbumPermissionHelper.cameraPermissions, 8);
        }

        @Override
        public void cancel() {
            VideoAlbumListActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }

            // Dismissing the rationale counts as an ordinary denial, not as never-ask-again.
            target.onCameraPermissionDenied();
        }

    }

}

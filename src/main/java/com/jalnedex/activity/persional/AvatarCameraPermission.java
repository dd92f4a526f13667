/*
 * Decides how to get camera permission before an avatar capture. If the permission is already
 * granted, it captures at once. If Android wants a rationale shown, it shows one holding a
 * deferred request. Otherwise it asks the system with request code 1. The system's answer must be
 * passed to onCameraPermissionResult with that same code before anything happens.
 */
package com.jalnedex.activity.persional;

import android.content.Context;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class AvatarCameraPermission {

    /**
     * One shared single-element array, so every check and request names the same permission set.
     */
    private static final String[] CAMERA_PERMISSIONS = new String[] {"android.permission.CAMERA"};

    static void requestCameraPermission(AvatarActivity safeTarget) {
        if (PermissionUtils.hasSelfPermissions((Context) safeTarget, CAMERA_PERMISSIONS)) {
            safeTarget.captureFromCamera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(safeTarget, CAMERA_PERMISSIONS)) {
            // The activity decides when to call proceed or cancel on this request after the user
            // reads the rationale.
            safeTarget.showRationale(new CameraPermissionRequest(safeTarget));
        } else {
            ActivityCompat.requestPermissions(safeTarget, CAMERA_PERMISSIONS, 1);
        }
    }


    /**
     * Only code 1, used by both request paths, is acted on. After a denial, a false rationale
     * check means the user chose not to be asked again, so the ask-again prompt is shown instead
     * of the plain denial.
     */
    static void onCameraPermissionResult(AvatarActivity safeTarget, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    safeTarget.captureFromCamera();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(safeTarget, CAMERA_PERMISSIONS)) {
                        safeTarget.showPermissionAskAgain();
                    } else {
                        safeTarget.showPermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class CameraPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale does not keep the activity alive; proceed and cancel
         * do nothing once it has been collected.
         */
        private final WeakReference<AvatarActivity> weakTarget;

        private CameraPermissionRequest(AvatarActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            AvatarActivity target = this.weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, CAMERA_PERMISSIONS, 1);
        }

        @Override
        public void cancel() {
            AvatarActivity target = this.weakTarget.get();
            if (target == null) return;
            target.showPermissionDenied();
        }
    }
}

/*
 * Checks and requests three runtime permissions (phone state, external storage read and write) for
 * LoginActivity and reports the outcome through the activity's callbacks. requestPermissions
 * either reports success at once, asks the activity to show a rationale with a callback that can
 * proceed or cancel, or opens the system dialog with request code 5. The activity must forward its
 * permission results to handlePermissionResult, which ignores any other request code.
 */
package com.jalnedex.activity.LoginAndRegister;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * 动态权限处理工具类
 */
final class PermissionHelper {

    /** 必需权限 */
    private static final String[] requiredPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 请求权限
     */
    static void requestPermissions(LoginActivity activity) {
        // 检查权限
        if (PermissionUtils.hasSelfPermissions(activity, requiredPermissions)) {
            activity.onPermissionGranted();
        }
        // 检查是否需要弹出提示
        else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, requiredPermissions)) {
            // The callback's proceed issues the same request with code 5, so the user's answer
            // still arrives through handlePermissionResult.
            activity.showRationale(new ActivityPermissionCallback(activity));
        }
        // 请求授权
        else {
            ActivityCompat.requestPermissions(activity, requiredPermissions, 5);
        }
    }

    /**
     * 处理权限请求结果
     */
    static void handlePermissionResult(LoginActivity activity,
                                       int requestCode, int[] grantResults) {
        if (requestCode == 5) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                activity.onPermissionGranted();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, requiredPermissions)) {
                activity.onPermissionNeverAskAgain();
            } else {
                activity.onPermissionDenied();
            }
        }
    }

    /**
     * 内部类，维护权限请求回调
     */
    private static final class ActivityPermissionCallback implements PermissionRequest {
        /**
         * Held weakly so a rationale left open does not keep a finished activity alive; once it is
         * collected, cancel and proceed do nothing.
         */
        private final WeakReference<LoginActivity> activityRef;

        private ActivityPermissionCallback(LoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void cancel() {
            LoginActivity activity = activityRef.get();
            if (activity == null) return;
            activity.onPermissionDenied();
        }

        @Override
        public void proceed() {
            LoginActivity activity = activityRef.get();
            if (activity == null) return;
            ActivityCompat.requestPermissions(
                    activity,
                    requiredPermissions,
                    5
            );
        }
    }
}

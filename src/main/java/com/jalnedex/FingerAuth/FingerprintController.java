/*
 * Wraps the support-library fingerprint manager to check whether fingerprint authentication can
 * run and to start or cancel a scan, passing every system callback on to one registered
 * FingerprintListener. Callers get the shared instance from getInstance, call checkAvailability
 * and go on only when it returns 0, call setAuthListener, and then call startAuthentication.
 * stopAuthentication cancels through the static cancellationSignal, which every instance shares
 * and which the latest start overwrites.
 */
package com.jalnedex.FingerAuth;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

public class FingerprintController {
    /**
     * Created lazily by getInstance; it keeps the Context that was passed on the first call.
     */
    private static FingerprintController instance;
    private FingerprintManagerCompat fingerprintManager;
    private FingerprintListener listener;
    /**
     * Static, so all instances share one signal; each startAuthentication replaces it and
     * stopAuthentication cancels whichever one was set last.
     */
    public static CancellationSignal cancellationSignal;

    //获取验证结果、验证状态和提示信息
    public interface FingerprintListener {
        /**
         * Auth start
         */
        void onStart();

        /**
         * Auth error
         */
        void onError(int errMsgid, CharSequence errString);

        /**
         * Auth help
         */
        void onHelp(int errMsgid, CharSequence helpString);

        /**
         * Auth failed
         */
        void onFailed();

        /**
         * Auth success
         */
        void onSucceeded(FingerprintManagerCompat.AuthenticationResult res);


        /**
         * Auth cancel
         */
        void onCancel();
    }

    public FingerprintController(Context ctx) {
        this.context = ctx;
        fingerprintManager =FingerprintManagerCompat.from(this.context);
    }

    private Context context;

    /**
     * Creates the instance under the class lock on the first call; later calls ignore ctx and
     * return that first instance.
     */
    public static synchronized FingerprintController getInstance(Context ctx) {
        if (instance == null) {
            instance = new FingerprintController(ctx);
        }

        return instance;
    }

    //检查用户权限
    private boolean hasUsePermission() {
        // Starts as true and only a definite non-granted answer clears it, so a missing
        // PackageManager or an exception from the check both yield true.
        boolean granted = true;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return granted;
        }
        try {
            if (packageManager.checkPermission("android.permission.USE_FINGERPRINT", context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        } catch (Exception e) {
        }
        return granted;
    }
    //检查权限
    private boolean isPermissionGranted() {
        // Runtime permissions exist only from API 23 (M); on older releases the install-time grant
        // is enough, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission("android.permission.USE_FINGERPRINT") == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            return false;
        }
        return true;
    }
    /**
     * Returns 0 when fingerprint auth can be used, 1 when no hardware is detected,
     * 2 when the package lacks the fingerprint permission, 3 when the runtime
     * permission is not granted and 4 when no fingerprint is enrolled.
     */
    //用于检查硬件是否可用，如果可用则返回可用处理码
    public int checkAvailability() {

        // The checks run in a fixed order and the first one that fails decides the code, so a
        // package without the permission reports 2 even on a device with no fingerprint hardware.
        if (fingerprintManager == null) {
            fingerprintManager = FingerprintManagerCompat.from(context);
        }
        if (!hasUsePermission()) {
            return 2;
        }
        if (!fingerprintManager.isHardwareDetected()) {
            return 1;
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            return 4;
        }
        if (!isPermissionGranted()) {
            return 3;
        }
        return 0;

    }
    public void setAuthListener(FingerprintListener lnr) {
        this.listener = lnr;
    }
    //开始指纹验证
    public void startAuthentication() {
        if (this.listener != null) {

            listener.onStart();
        }
        // A fresh signal is made for each attempt because a cancelled signal cannot be reused; the
        // scan runs with no crypto object, flags 0 and no handler, and its results go to a new
        // FingerAuthCallBack.
        cancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(null, 0, cancellationSignal, new FingerAuthCallBack(), null);
    }
    //结束指纹验证
    public void stopAuthentication() {
        if (cancellationSignal != null) {
            // Cancelling asks the system to end the scan; onCancel is reported straight to the
            // listener here, whether or not a scan was running.
            cancellationSignal.cancel();
        }

        if (this.listener != null) {
            this.listener.onCancel();
        }
    }
    //定义回调
    public class FingerAuthCallBack extends FingerprintManagerCompat.AuthenticationCallback {
        /**
         * An inner class, so each callback reads the controller's listener at the moment it fires;
         * a listener set after the scan started still gets the results.
         */
        public FingerAuthCallBack(){
            super();
        }

        @Override
        public void onAuthenticationError(int errMsgid, CharSequence errString) {
            if (listener != null) {
                listener.onError(errMsgid, errString);
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgid, CharSequence helpString) {
            if (listener != null) {
                listener.onHelp(helpMsgid, helpString);
            }

        }

        @Override
        public void onAuthenticationFailed() {
            if (listener != null) {
                listener.onFailed();
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult res) {
            if (listener != null) {
                listener.onSucceeded(res);
            }
        }
    }
}

/*
 * Wraps FingerprintManagerCompat to check whether fingerprint sign-in can be used and to run
 * authentication scans. A process-wide instance is available through getInstance, and
 * checkAvailability returns 0 or a non-zero reason code. startListening begins a scan whose
 * results the inner adapter forwards to the FingerprintCallback set by setCallback. stopListening
 * cancels through the static CancellationSignal, which startListening replaces on every call.
 */
package com.jalnedex.fingerprint;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

public class FingerprintHelper {

    private static FingerprintHelper instance;
    private FingerprintManagerCompat fingerprintManager;
    private Context context;
    private FingerprintCallback callback;
    public static CancellationSignal cancellationSignal;

    public FingerprintHelper(Context context) {
        this.context = context;
        fingerprintManager = FingerprintManagerCompat.from(this.context);
    }

    /**
     * The first context passed is kept in the static instance; later arguments are ignored once
     * the instance exists.
     */
    public static synchronized FingerprintHelper getInstance(Context context){
        if(instance == null){
            instance = new FingerprintHelper(context);
        }
        return instance;
    }

    private boolean hasFingerprintPermission(){
        PackageManager pm = context.getPackageManager();
        // A missing PackageManager or an exception from the check is treated as granted, so only
        // an explicit denial yields false.
        if(pm == null){
            return true;
        }
        try{
            int permission = pm.checkPermission("android.permission.USE_FINGERPRINT",context.getPackageName());
            return permission == PackageManager.PERMISSION_GRANTED;
        }catch (Exception e){
            return true;
        }
    }
    private boolean isPermissionGranted(){
        // Below Android M there are no runtime permissions, so this returns true; otherwise the
        // runtime check decides.
        return Build.VERSION.SDK_INT<Build.VERSION_CODES.M||context.checkSelfPermission("android.permission.USE_FINGERPRINT")== PackageManager.PERMISSION_GRANTED;
    }

    // 返回 0 表示可以使用指纹，非 0 为不可用的原因
    public int checkAvailability(){
        if(fingerprintManager == null){
            fingerprintManager = FingerprintManagerCompat.from(context);
        }
        // Checks run in a fixed order and the first failure wins: 2 if the package manager reports
        // the permission not granted, 1 if no sensor is detected, 4 if no finger is enrolled, and
        // 3 if the runtime check fails. For example, a device with a sensor but no enrolled finger
        // returns 4.
        if(!hasFingerprintPermission()){
            return 2;
        }else if(!fingerprintManager.isHardwareDetected()){
            return 1;
        }else if(!fingerprintManager.hasEnrolledFingerprints()){
            return 4;
        }else if(!isPermissionGranted()){
            return 3;
        }
        return 0;
    }

    public void setCallback(FingerprintCallback callback) {
        this.callback = callback;
    }

    public void startListening(){
        if(callback != null){
            callback.onStart();
        }

        // A fresh signal is made per scan and overwrites the static field, so stopListening can
        // only cancel the latest scan.
        cancellationSignal = new CancellationSignal();
        // Passes no crypto object, no flags and no handler; results arrive through
        // AuthenticationCallbackAdapter.
        fingerprintManager.authenticate(null,0,cancellationSignal,new AuthenticationCallbackAdapter(),null);
    }

    public void stopListening(){
        if(cancellationSignal != null){
            // callback.onStop is reported even if no scan was ever started.
            cancellationSignal.cancel();
        }
        if(callback != null){
            callback.onStop();
        }
    }

    // 回调结果
    public class AuthenticationCallbackAdapter extends FingerprintManagerCompat.AuthenticationCallback  {

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            if(callback != null){
                callback.onError(errMsgId,errString);
            }
        }
        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            if(callback != null){
                callback.onHelp(helpMsgId,helpString);
            }
        }
        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            if(callback != null){
                callback.onSuccess(result);
            }
        }

        @Override
        public void onAuthenticationFailed() {
            if(callback != null){
                callback.onFailure();
            }
        }

    }

    public interface FingerprintCallback {
        void onStart();
        void onStop();
        void onError(int errMsgId, CharSequence errString);
        void onHelp(int helpMsgId, CharSequence helpString);
        void onSuccess(FingerprintManagerCompat.AuthenticationResult result);
        void onFailure();
    }
}

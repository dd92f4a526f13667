/*
 * Sends analytics events through a native method and attaches a JSON string of device and app
 * details, gathered once when the singleton is created. getTracker creates the instance lazily.
 * The constructor reads the package name, device model, OS release, SDK version and app version.
 * If shouldGetUserInfo was set beforehand, it also reads the logged-in user name and the device
 * id. Whether events go out follows the SDK policy read at construction, which setEnable can
 * override. send stamps each event with the local time and passes the time, the basic info and the
 * event JSON to the native layer.
 */
package com.huawei.anyoffice.sdk.tracker;

import android.content.Context;
import android.os.Build;

import com.google.gson.JsonObject;
import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.SDKPolicy;
import com.huawei.anyoffice.sdk.exception.UserNotAuthenticatedException;
import com.huawei.anyoffice.sdk.keyspace.DeviceIdInfo;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.login.LoginAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Tracker
{
    private static final String DEVICEID = "deviceid";
    private static final String DEVICEINFO = "deviceinfo";
    private static final String OS = "os";
    private static final String PACKAGENAME = "packagename";
    private static final String SDKVERSION = "sdkversion";
    private static final String USERNAME = "username";
    private static final String VERSION = "version";
    private static Tracker mTracker;
    /**
     * Only the constructor reads this, so it must be set before the first getTracker call to
     * affect basicInfo.
     */
    private static boolean shouldGetUserInfo;
    private String basicInfo;
    private boolean trackerEnable;
    
    private Tracker() {
        this.basicInfo = null;
        this.trackerEnable = false;
        final JsonObject basicJson = new JsonObject();
        final Context appContext = SDKContext.getInstance().getAppContext();
        if (appContext == null) {
            // Leaves basicInfo null and tracking disabled. Because getTracker still caches this
            // instance, later calls return the same unconfigured tracker.
            Log.e("SDK", "Tracker: init failed ,sdk not inited");
            return;
        }
        final String packageName = appContext.getPackageName();
        final String model = Build.MODEL;
        final String release = Build.VERSION.RELEASE;
        final String anyofficeSdkVerion = SDKContext.getInstance().getVersion();
        String versionName = null;
        try {
            versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        basicJson.addProperty("packagename", packageName);
        basicJson.addProperty("deviceinfo", model);
        basicJson.addProperty("os", release);
        basicJson.addProperty("sdkversion", anyofficeSdkVerion);
        basicJson.addProperty("version", versionName);
        if (Tracker.shouldGetUserInfo) {
            final String userName = LoginAgent.getInstance().getUserInfo().userName;
            final String deviceId = DeviceIdInfo.getDeviceId();
            basicJson.addProperty("username", userName);
            basicJson.addProperty("deviceid", deviceId);
        }
        this.basicInfo = basicJson.toString();
        try {
            this.trackerEnable = SDKPolicy.getInstance().trackerEnable();
        }
        catch (UserNotAuthenticatedException e) {
            e.printStackTrace();
        }
    }
    
    public static Tracker getTracker() {
        // The instance is built on the first call only. Later changes to shouldGetUserInfo or to
        // the login state do not refresh basicInfo.
        if (Tracker.mTracker == null) {
            Tracker.mTracker = new Tracker();
        }
        return Tracker.mTracker;
    }
    
    private native void nativeSend(final String p0, final String p1, final String p2);
    
    public static void shouldGetUserInfo(final boolean shouldGet) {
        Tracker.shouldGetUserInfo = shouldGet;
    }
    
    public boolean getEnable() {
        return this.trackerEnable;
    }
    
    public void send(final Event event) {
        if (!this.trackerEnable) {
            return;
        }
        // Formats the current time to second precision in the default time zone, using the pattern
        // yyyy-MM-dd HH:mm:ss.
        final String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Arguments are passed in a fixed order: timestamp, basic info JSON, then event JSON.
        this.nativeSend(timestamp, this.basicInfo, event.toString());
    }
    
    public void setEnable(final boolean trackerEnable) {
        this.trackerEnable = trackerEnable;
    }
}

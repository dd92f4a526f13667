package com.jalnedex.host;

import android.os.Environment;

import com.jalnedex.base.BaseApplication;

import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's Application as a device starts it: its external storage is already mounted (Robolectric
 * starts each test with it removed, and the app keeps paths made from it in static fields, such as
 * the safebox root), its media store answers the video thumbnails index as a device's does
 * (DeviceMediaStore), and its alarms fire as the clock advances (Robolectric's reset after each test
 * turns that off). robolectric.properties names it.
 */
public class DeviceApplication extends BaseApplication {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowAlarmManager.setAutoSchedule(true);
        DeviceMediaStore.install(this);
        super.onCreate();
    }
}

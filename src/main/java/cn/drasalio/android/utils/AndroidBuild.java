package cn.drasalio.android.utils;

import android.os.Build;

public class AndroidBuild {

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }
}

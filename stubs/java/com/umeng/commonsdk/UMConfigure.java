/*
 * Stand-in for Umeng's UMConfigure (common SDK set-up): not the vendor's code. Analytics is a
 * no-op here, so there is nothing to set up.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static void init(Context context, String appKey, String channel, int deviceType,
            String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }
}

package com.huawei.anyoffice.sdk.sandbox;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Applies the policy's screenshot ban to an activity's window.
 */
public class SDKScreenShot
{
    public static void disableScreenShot(Activity activity)
    {
        if (null == activity)
        {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
}

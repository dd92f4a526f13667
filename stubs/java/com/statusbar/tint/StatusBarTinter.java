/*
 * Stand-in for the status bar tint helper (com.statusbar.tint): not the vendor's code; written
 * from what the app calls. It colours the status bar through the window (Android 5.0 and up);
 * on older systems and on screens without a window it does nothing.
 */
package com.statusbar.tint;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarTinter {

    private final Activity mActivity;
    private boolean mTintEnabled;
    private int mTintColor = 0xFF000000;

    public StatusBarTinter(Activity activity) {
        mActivity = activity;
    }

    /**
     * Turns the colouring of the status bar on or off.
     */
    public void setTintEnabled(boolean enabled) {
        mTintEnabled = enabled;
        apply();
    }

    public boolean isTintEnabled() {
        return mTintEnabled;
    }

    /**
     * @param color ARGB colour of the status bar
     */
    public void setTintColor(int color) {
        mTintColor = color;
        apply();
    }

    private void apply() {
        if (!mTintEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = mActivity.getWindow();
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(mTintColor);
    }
}

/*
 * Makes the back key need two presses within 2000 ms to exit: the first press shows a toast and
 * arms a timed reset, and the second finishes the activity and calls SessionManager's exitApp.
 */
package com.jalnedex.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import com.jalnedex.R;

public class DoubleBackExitHelper {

    private final Activity activity;
    private boolean backPressed;
    private Handler handler;
    private Toast toast;

    /**
     * Runs 2000 ms after a first press unless a second press removes it; it clears the flag so the
     * next press counts as a first one again.
     */
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            backPressed = false;
            if (toast != null) {
                toast.cancel();
            }
        }
    };

    public DoubleBackExitHelper(Activity activity) {
        this.activity = activity;
        handler = new Handler(Looper.getMainLooper());
    }

    public boolean handleBackKey(int keyCode, KeyEvent event) {
        // Returning false lets the caller handle any other key.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }

        if (backPressed) {
            handler.removeCallbacks(resetRunnable);
            if (toast != null) {
                toast.cancel();
            }
            activity.finish();
            SessionManager.getInstance().exitApp();
            return true;
        } else {
            backPressed = true;
            // The toast is built once and reused on every first press.
            if (toast == null) {
                toast = Toast.makeText(activity, R.string.ysx_press_again, Toast.LENGTH_LONG);
            }
            toast.show();
            handler.postDelayed(resetRunnable, 2000);
            return true;
        }
    }
}

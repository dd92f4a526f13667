package com.jalnedex.activity.safebox.picture;

import android.view.MotionEvent;

/**
 * A touch gesture detector: takes the raw touch events and reports gestures to its listener.
 */
public interface GestureDetector {

    public boolean onTouchEvent(MotionEvent event);

    public boolean isFlinging();

    public void setListener(GestureListener listener);
}

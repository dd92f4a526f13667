/*
 * Turns raw single-pointer touch events into drag and fling callbacks on a GestureListener.
 * ACTION_DOWN records the start point and obtains a VelocityTracker; ACTION_MOVE starts a drag
 * once movement passes the touch slop and then reports each step. ACTION_UP after a drag computes
 * velocity and reports a fling when it reaches the minimum fling velocity. setListener has to be
 * called before any drag, because the listener is used without a null check.
 */
package com.jalnedex.activity.safebox.picture;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Detects drag and fling gestures from raw touch events.
 */
public class TouchGestureDetector implements GestureDetector {

    private boolean isDragging;

    protected GestureListener listener;

    /**
     * Both thresholds come from ViewConfiguration already scaled for screen density, in pixels.
     */
    final float minFlingVelocity;
    final float touchSlop;
    float lastX;
    float lastY;

    private VelocityTracker velocityTracker;

    public TouchGestureDetector(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public void setListener(GestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isFlinging() {
        return false;
    }

    /**
     * Package-level hooks for reading coordinates, so a subclass in the package can supply
     * positions another way.
     */
    float getEventX(MotionEvent event) {
        return event.getX();
    }

    float getEventY(MotionEvent event) {
        return event.getY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pointer events with an index mask fall to none of the cases.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(event);
                } else {
                    Log.i("CupcakeGestureDetector", "Velocity tracker is null");
                }

                lastX = getEventX(event);
                lastY = getEventY(event);
                isDragging = false;
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    if (null != velocityTracker) {
                        lastX = getEventX(event);
                        lastY = getEventY(event);
                        // Compute velocity in pixels per second
                        velocityTracker.addMovement(event);
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity();
                        final float vY = velocityTracker.getYVelocity();

                        // Only the larger axis is compared: with vX 30, vY -400 and a minimum of
                        // 50, 400 >= 50 gives a fling.
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            // Velocities are passed negated, so a rightward 2000 px/s release
                            // arrives as -2000.
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }

                if (null != velocityTracker) {
                    // Recycle Velocity Tracker
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = getEventX(event);
                final float y = getEventY(event);
                // Before dragging starts, dx and dy are measured from the down point; afterwards,
                // from the last reported point.
                final float dx = x - lastX;
                final float dy = y - lastY;

                // With a slop of 8, a move of dx 5 and dy 6 gives about 7.8, which is not yet a
                // drag.
                if (!isDragging) {
                    // Use Pythagoras to see if drag length is larger than touch slop
                    isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                if (isDragging) {
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;

                    if (null != velocityTracker) {
                        velocityTracker.addMovement(event);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
        }

        // Returns true for every action, so this detector consumes all events it is given.
        return true;
    }
}

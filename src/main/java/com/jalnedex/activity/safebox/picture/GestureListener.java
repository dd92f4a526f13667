package com.jalnedex.activity.safebox.picture;

/**
 * Receives the drags (distance since the last event) and flings (start point and velocity) found
 * by a GestureDetector.
 */
public interface GestureListener {

    public void onDrag(float dx, float dy);

    public void onFling(float startX, float startY, float velocityX, float velocityY);
}

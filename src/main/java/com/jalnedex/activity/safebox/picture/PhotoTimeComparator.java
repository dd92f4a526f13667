package com.jalnedex.activity.safebox.picture;

import java.util.Comparator;

/**
 * Orders picker items by their time string, newest first, so that items of one date stand
 * together and the sticky sections follow in date order.
 */
public class PhotoTimeComparator implements Comparator<PhotoUpImageItem> {

    @Override
    public int compare(PhotoUpImageItem lhs, PhotoUpImageItem rhs) {
        String lhsTime = lhs.getTime() == null ? "" : lhs.getTime();
        String rhsTime = rhs.getTime() == null ? "" : rhs.getTime();
        return rhsTime.compareTo(lhsTime);
    }
}

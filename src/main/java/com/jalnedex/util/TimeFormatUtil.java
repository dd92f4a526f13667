/*
 * Formats a count of seconds as MM:SS.
 */
package com.jalnedex.util;

public class TimeFormatUtil {
    public static String formatDuration(int duration) {
        StringBuilder sb = new StringBuilder();
        int second = duration%60;
        // Minutes are not wrapped at 60: 125 gives "02:05", 3725 gives "62:05".
        int minute = duration/60;
        if(minute < 10) sb.append("0" + minute +":");
        else sb.append(minute + ":");
        if (second < 10) {
            sb.append("0" + second);
        } else {
            sb.append(second);
        }

        return sb.toString();
    }
}

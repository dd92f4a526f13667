package cn.drasalio.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates shown to the user and read back from text.
 */
public class DateUtils {
    private static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT_DATE_MINUTE = "yyyy-MM-dd HH:mm";
    private static final String FORMAT_DATE = "yyyy-MM-dd";
    private static final String FORMAT_VALID = "yyyyMMddHHmmss";

    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    public static String formatDateString(long time) {
        return formatDateString(time, true);
    }

    /**
     * @param withSeconds "yyyy-MM-dd HH:mm:ss" when true, "yyyy-MM-dd HH:mm" when false
     */
    public static String formatDateString(long time, boolean withSeconds) {
        return new SimpleDateFormat(withSeconds ? FORMAT_DATE_TIME : FORMAT_DATE_MINUTE,
                Locale.getDefault()).format(new Date(time));
    }

    /**
     * The time as a string that can stand in a file name: "yyyyMMddHHmmss".
     */
    public static String formatDateValidString(long time) {
        return new SimpleDateFormat(FORMAT_VALID, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Reads a date written by formatDateString (with or without seconds, or a date alone).
     *
     * @return null when the text is no such date
     */
    public static Date formatStringDate(String text) {
        Date date = formatStringDate(text, true);
        if (date == null) {
            date = formatStringDate(text, false);
        }
        if (date == null) {
            date = parse(text, FORMAT_DATE);
        }
        return date;
    }

    /**
     * Reads a date written by formatDateString(time, withSeconds).
     *
     * @return null when the text is no such date
     */
    public static Date formatStringDate(String text, boolean withSeconds) {
        return parse(text, withSeconds ? FORMAT_DATE_TIME : FORMAT_DATE_MINUTE);
    }

    private static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}

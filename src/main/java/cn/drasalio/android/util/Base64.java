package cn.drasalio.android.util;

/**
 * Base64 text of bytes (standard alphabet, with padding, no line breaks).
 */
public class Base64 {

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        return android.util.Base64.decode(text.trim(), android.util.Base64.DEFAULT);
    }
}

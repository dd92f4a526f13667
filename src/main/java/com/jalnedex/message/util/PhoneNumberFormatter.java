package com.jalnedex.message.util;

/**
 * Normalises phone numbers before they are stored or compared: spaces, dashes and brackets are
 * removed, so "138 0013-8000" and "13800138000" are the same number.
 */
public class PhoneNumberFormatter {

    private PhoneNumberFormatter() {
    }

    /**
     * null stays null.
     */
    public static String format(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < phoneNumber.length(); i++) {
            char c = phoneNumber.charAt(i);
            if (Character.isWhitespace(c) || c == '-' || c == '(' || c == ')') {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * A number is digits with an optional leading "+", 3 to 20 characters long.
     */
    public static boolean isValid(String phoneNumber) {
        String number = format(phoneNumber);
        return number != null && number.matches("\\+?[0-9]{3,20}");
    }
}

package com.jalnedex.message.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Device facts for sending messages.
 */
public class ContactCache {

    public static final String DOUBLE_SIM = "double sim";
    public static final String SINGLE_SIM = "single sim";

    private ContactCache() {
    }

    /**
     * "double sim" when the phone has two or more SIM slots, otherwise "single sim".
     */
    public static String getSimType(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && tm.getPhoneCount() >= 2) {
                return DOUBLE_SIM;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return SINGLE_SIM;
    }
}

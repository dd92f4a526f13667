package com.jalnedex.host;

import android.content.Context;

/**
 * A logged-in account without the login screens: the preferences exactly as a login writes them
 * (LoginRequest.saveUserInfo, which LoginRequest2 runs on success): the account's own file, named by
 * its chivalrous_num, and that number in "preferences". The per-user databases are named by it.
 */
public final class LoggedIn {

    private LoggedIn() {
    }

    public static void as(Context context, String chivalrousNum, String userName, String phone) {
        context.getSharedPreferences(chivalrousNum, Context.MODE_PRIVATE).edit()
                .putString("token", userName)
                .putString("user_name", userName)
                .putString("binding_email", "")
                .putString("binding_phone", phone)
                .putString("emailstate", "0")
                .putString("phonestate", "1")
                .putString("quotaspace", "0")
                .putString("usedspace", "0")
                .putString("uid", chivalrousNum)
                .putString("chivalrous_num", chivalrousNum)
                .putBoolean("islogin", true)
                .putInt("user_state", 1)
                .commit();
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putString("chivalrous_num", chivalrousNum).commit();
    }
}

/*
 * Stand-in for MobTech's MobSDK (social share/sign-in): not the vendor's code. init does nothing;
 * no share or sign-in platform is reachable through it.
 */
package com.mob;

import android.content.Context;

public class MobSDK {

    public static void init(Context context) {
    }
}

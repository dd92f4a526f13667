/*
 * Stand-in for lib_zxing's ZXingLibrary (a QR scanner library, not served by Maven Central): not
 * the library's code. The library reads the screen size here for its scanner screen, which this
 * app does not use; CodeUtils.createImage takes its size in pixels, so there is nothing to set up.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {

    public static void initDisplayOpinion(Context context) {
    }
}

package cn.drasalio.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Resources that need a theme from API 21/23 on.
 */
public class ResUtil {

    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }

    public static int getColor(Context context, int resId) {
        return context.getColor(resId);
    }
}

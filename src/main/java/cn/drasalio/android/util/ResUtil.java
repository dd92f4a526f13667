package cn.drasalio.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Resources that need a theme from API 21/23 on, and sizes in pixels.
 */
public class ResUtil {

    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }

    public static int getColor(Context context, int resId) {
        return context.getColor(resId);
    }

    /**
     * dp to pixels of this screen, rounded.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * sp to pixels of this screen and font scale, rounded.
     */
    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}

/*
 * Builds the views of an on-screen key grid: a light-gray vertical root, horizontal rows, and
 * white buttons whose 1-pixel margins let the gray show through as separator lines. Sizes come
 * from the default display's metrics. initScreenSize re-reads these into the three screen fields
 * on every dp2px, getScreenWidth and getScreenHeight call, so each Context passed in must be an
 * Activity or the cast throws. The key text size is worked out once per instance and cached in
 * mTextSize.
 */
package com.huawei.anyoffice.sdk.ui.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

public class SafeViewUtil {
    /**
     * Shared instance that getInstance creates lazily; it is volatile so the double-checked lock
     * below publishes a fully built object.
     */
    private static volatile SafeViewUtil instance = null;
    private int SCREEN_WIDTH;
    private int SCREEN_HEIGHT;
    private float SCREEN_DENSITY;
    /**
     * Zero means not yet computed; getTextSize fills it on first use and never recomputes it
     * afterwards, even if the display changes.
     */
    private int mTextSize = 0;
    private final int PAD_TEXTSIZE = 28;
    private final int PHONE_TEXTSIZE = 18;

    private final String WEBVIEW_USER_AGENT = "HUAWEI MediaPad Build/HuaweiMediaPad) AppleWebKit";

    public SafeViewUtil() {

    }

    public static SafeViewUtil getInstance() {
        if (instance == null) {
            synchronized (SafeViewUtil.class) {
                if (null == instance) {
                    instance = new SafeViewUtil();
                }
            }
        }
        return instance;
    }


    public int dp2px(Context context, int dp) {
        initScreenSize(context);
        // Truncates toward zero: at density 2.0, 45 dp gives 90 px; at density 1.5, 15 dp gives 22
        // px (22.5 truncated).
        return (int) (dp * SCREEN_DENSITY);

    }


    public LinearLayout getRootLayout(Context context) {
        LinearLayout rootView = new LinearLayout(context);
        LinearLayout.LayoutParams rootViewlayoutparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootViewlayoutparams.setMargins(1, 1, 1, 1);// 四周间隔线的宽度
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.LTGRAY);
        rootView.setLayoutParams(rootViewlayoutparams);
        return rootView;
    }

    public Button getSafeKeyButton(Context context, String text) {
        return getSafeKeyButton(context, text, 1);
    }

    public Button getSafeKeyButton(Context context, String text, int key_weight) {
        Button button = null;
        button = new Button(context);
        LinearLayout.LayoutParams layoutparams = null;
        int screenHeight = getScreenHeight(context);
        // Zero width lets the row's weights share out the width; the height is a twelfth of the
        // screen height, so 1920 px gives 1920/3/4 = 160 px, and four rows fill a third of the
        // screen.
        layoutparams = new LinearLayout.LayoutParams(0, screenHeight / 3 / 4);
        layoutparams.weight = key_weight;// 权重
        layoutparams.setMargins(1, 1, 1, 1);// 四周间隔线的宽度
        int textsize = getTextSize(context);
        button.setText(text);
        button.setTextSize(textsize);
        button.setPadding(0, 0, 0, 0);
        button.setBackgroundColor(Color.WHITE);
        button.setLayoutParams(layoutparams);
        return button;
    }

    public LinearLayout getSafeLinearLayout(Context context) {

        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutparas = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(layoutparas);
        return layout;
    }

    public int getScreenHeight(Context context) {

        initScreenSize(context);
        return SCREEN_HEIGHT;

    }

    /**
     * Diagonal in inches, counting 160 pixels per inch per unit of density: 1080x1920 at density
     * 3.0 gives sqrt(1166400 + 3686400) ≈ 2202.9 px, divided by 480 ≈ 4.59.
     */
    public double getScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        double x = Math.pow(dm.widthPixels, 2);
        double y = Math.pow(dm.heightPixels, 2);
        return Math.sqrt(x + y) / (160 * dm.density);

    }

    public int getScreenWidth(Context context) {

        initScreenSize(context);
        return SCREEN_WIDTH;

    }

    public void initScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        SCREEN_HEIGHT = dm.heightPixels;
        SCREEN_WIDTH = dm.widthPixels;
        SCREEN_DENSITY = dm.density;
    }

    /**
     * Diagonals above 7.1 get the larger size. Smaller screens also get it when a freshly created
     * WebView's default user agent contains the fixed fragment; otherwise they get the phone size.
     * Both values go to Button.setTextSize(float), which reads them as scaled pixels.
     */
    private int getTextSize(Context context) {
        if (mTextSize == 0) {
            double screenSize = getScreenSize(context);
            if (screenSize > 7.1) {
                mTextSize = PAD_TEXTSIZE;
            } else {
                String userAgent = null;
                WebView webview = new WebView(context);
                userAgent = webview.getSettings().getUserAgentString();
                if (userAgent.contains(WEBVIEW_USER_AGENT)) {
                    mTextSize = PAD_TEXTSIZE;
                } else {
                    mTextSize = PHONE_TEXTSIZE;
                }
            }
        }
        return mTextSize;
    }
}

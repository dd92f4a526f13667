/*
 * Lays out one horizontal row: a logo image that starts hidden, a single-line password EditText,
 * and an eye image. Text storage goes to an MSafeKeyboardUtil that init creates last, passing it
 * this view. getText, setText, setBottomY and onConfigurationChanged go straight to that helper,
 * so the value read back comes from mUtil.getPassword() rather than from the EditText. Tapping the
 * eye asks the SafeEditCallback for a boolean and swaps the eye image to match. setCallback must
 * run before the eye can be tapped, because the click handler calls the callback without a null
 * check.
 */
package com.huawei.anyoffice.sdk.ui.keyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * SecEditText
 */
public class SecEditText extends LinearLayout {

    private ImageView leftImg;
    private EditText safeEditText;
    private ImageView rightImg;
    /**
     * Created at the end of init, after all three children exist; every text accessor below
     * delegates to it.
     */
    private MSafeKeyboardUtil mUtil;
    private SafeEditCallback callback;
    private Context mContext;

    // 密码编辑框提示文字
    private final static String hint = "";

    // 安全密码左侧图片路径
    private final static String leftImagePath = "drawable/anyoffice_loginauth_password.png";
    // 安全密码右侧闭合眼睛图片路径
    private final static String rightImagePathCloseEye = "drawable/ic_close_eye.png";
    // 安全密码右侧打开眼睛图片路径
    private final static String rightImagePathOpenEye = "drawable/ic_open_eye.png";

    public SecEditText(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public SecEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public SecEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * 从assets中读取图片，读取失败返回null
     *
     * @param path assets中的图片路径
     * @return 解码后的图片
     */
    private Bitmap getBitmap(String path) {
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = mContext.getAssets().open(path);
            // decodeStream can also yield null for data it cannot decode, so callers may pass null
            // to setImageBitmap, which leaves the image view empty.
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            Log.e("SafeEditText", "SAFE_KEYBOARD -> bitmap io exception");
            return null;
        } finally {
            // A failure while closing is ignored and the decoded bitmap is still returned.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {

                }
            }
        }
        return bitmap;
    }

    /**
     * 初始化
     */
    private void init() {

        LayoutParams rootLayoutParams = null;

        rootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The white background matches the EditText's, so the row reads as a single field.
        setBackgroundColor(Color.rgb(255, 255, 255));
        setLayoutParams(rootLayoutParams);

        // init leftImg
        rootLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 16);
        leftImg = new ImageView(mContext);
        rootLayoutParams.leftMargin = SafeViewUtil.getInstance().dp2px(
                mContext, 10);
        // The weight given to the constructor is replaced here, and the eye's weight is set the
        // same way. After margins, the visible children split the width 1:8:1, or 8:1 while the
        // logo stays gone.
        rootLayoutParams.weight = 1;
        leftImg.setLayoutParams(rootLayoutParams);
        leftImg.setImageBitmap(getBitmap(leftImagePath));
        leftImg.setVisibility(GONE);
        addView(leftImg);

        // set safeEdit
        rootLayoutParams = new LayoutParams(0, SafeViewUtil.getInstance()
                .dp2px(mContext, 45));
        // The fixed 45 dp height sets the row height, since the row wraps its content and both
        // images match the parent height; at density 2.0 that is 90 px.
        safeEditText = new EditText(mContext);
        rootLayoutParams.weight = 8;

        safeEditText.setLayoutParams(rootLayoutParams);

        safeEditText.setPadding(SafeViewUtil.getInstance().dp2px(mContext, 15),
                0, SafeViewUtil.getInstance().dp2px(mContext, 10), 0);
        safeEditText.setBackgroundColor(Color.rgb(255, 255, 255));

        safeEditText.setSingleLine(true);
        safeEditText.setHint(hint);
        // The password variation masks each typed character, and the Done IME option requests a
        // Done action key on the keyboard.
        safeEditText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        safeEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        safeEditText.setTextIsSelectable(false);
        // A false return from onCreateActionMode stops the selection action mode from starting, so
        // no copy, cut or paste menu appears; together with the long-click setting below, this
        // blocks text selection menus on the field.
        safeEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode,
                                               Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {

            }

            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode,
                                              Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode,
                                               MenuItem item) {
                return false;
            }
        });

        safeEditText.setLongClickable(false);
        addView(safeEditText);

        // init rightImg
        rootLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 21);
        rightImg = new ImageView(mContext);
        rootLayoutParams.rightMargin = SafeViewUtil.getInstance().dp2px(
                mContext, 10);
        rootLayoutParams.weight = 1;
        rightImg.setLayoutParams(rootLayoutParams);
        rightImg.setImageBitmap(getBitmap(rightImagePathOpenEye));
        // mClickListener is a field initializer, so it is already assigned when the constructor
        // body calls init.
        rightImg.setOnClickListener(mClickListener);
        addView(rightImg);

        // set secUtil
        mUtil = new MSafeKeyboardUtil(mContext, this);

    }

    /**
     * addTextChangedListener
     *
     * @param watcher
     */
    public void addTextChangedListener(TextWatcher watcher) {
        // The watcher is attached to the inner EditText, not to the helper that supplies getText.
        safeEditText.addTextChangedListener(watcher);
    }

    /**
     * getText
     */
    public String getText() {
        return mUtil.getPassword();
    }

    /**
     * onConfigurationChanged
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mUtil.onConfigurationChanged();
    }

    /**
     * setBottomY
     *
     * @param bottom
     */
    public void setBottomY(int bottom) {
        mUtil.setBottomY(bottom);
    }

    /**
     * setCallback
     */
    public void setCallback(SafeEditCallback callback) {
        this.callback = callback;
    }

    /**
     * setEditTextOnClickListener
     *
     * @param listener
     */
    public void setEditTextOnClickListener(OnClickListener listener) {
        // The listener goes on the EditText only, so taps on the logo or the eye do not reach it.
        safeEditText.setOnClickListener(listener);
    }

    /**
     * setEyeBottomVisible
     *
     * @param isVisble
     */
    public void setEyeBottomVisible(boolean isVisble) {
        // GONE rather than INVISIBLE, so the EditText's weight takes over the freed width.
        rightImg.setVisibility(isVisble ? VISIBLE : GONE);
    }

    /**
     * setHint
     *
     * @param hint
     */
    public void setHint(CharSequence hint) {
        safeEditText.setHint(hint);
    }

    /**
     * setHintTextColor
     *
     * @param color
     */
    public void setHintTextColor(ColorStateList color) {
        safeEditText.setHintTextColor(color);
    }

    /**
     * setLogoVisible
     *
     * @param isVisble
     */
    public void setLogoVisible(boolean isVisble) {
        leftImg.setVisibility(isVisble ? VISIBLE : GONE);
    }

    /**
     * setPlaintextPwdFunctionEnable
     */
    public void setPlaintextPwdFunctionEnable(boolean isEnable) {
        // Passing true changes nothing; once the eye is hidden here, only
        // setEyeBottomVisible(true) shows it again.
        if (!isEnable) {
            rightImg.setVisibility(GONE);
        }

    }

    /**
     * setText
     *
     * @param text
     */
    public void setText(String text) {
        if (mUtil != null) {
            mUtil.setText(text);
        }
    }

    /**
     * setTextSize
     *
     * @param size
     */
    public void setTextSize(float size) {
        safeEditText.setTextSize(size);
    }

    /**
     * setTextSize
     *
     * @param unit
     * @param size
     */
    public void setTextSize(int unit, float size) {
        safeEditText.setTextSize(unit, size);
    }

    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // A false answer shows the open-eye image and a true answer the closed-eye image; the
            // bitmap is decoded from assets again on each tap.
            if (!callback.setPwdVisible()) {
                rightImg.setImageBitmap(getBitmap(rightImagePathOpenEye));
            } else {
                rightImg.setImageBitmap(getBitmap(rightImagePathCloseEye));
            }

        }
    };


    /**
     * Asked on every eye tap; the boolean it returns selects the eye image, with true choosing the
     * closed eye.
     */
    interface SafeEditCallback {
        /**
         * setPwdVisible
         *
         * @return boolean
         */
        public boolean setPwdVisible();
    }

}

/*
 * Provides an in-app popup keyboard for a password EditText in place of the system input method.
 * The real typed characters are kept in memory, and the field shows random digit padding instead.
 * The constructor wires touch, focus and key listeners onto the field; releasing a touch shows the
 * popup, which scrolls the content view so the field stays above the keyboard. Key buttons for the
 * letter, digit and symbol layouts are built in code and swapped inside one container. Each value
 * press goes through mInsertText, which updates the real string, the padding string and a
 * per-character padding count together; deleteText unwinds them in reverse.
 */
package com.huawei.anyoffice.sdk.ui.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Registered as the SecEditText callback in the constructor, so that view can ask this class to
 * switch between real and padded text.
 */
public class MSafeKeyboardUtil implements SecEditText.SafeEditCallback {
    private static final String TAG = "MSafeKeyboardUtil";

    /**
     * Layout identifiers kept in mActivityView, so onConfigurationChanged can restore the layout
     * that was active.
     */
    private static final int KEY_alphabetView = 0;
    private static final int KEY_symbolView = 1;
    private static final int KEY_numView = 2;

    /**
     * Set on every pre-draw pass of the keyboard from SafeViewUtil rather than once, so a later
     * show reads the current screen height.
     */
    private int SCREEN_HEIGHT;

    private LinearLayout alphabetView;
    private LinearLayout symbolView;
    private LinearLayout numView;
    private LinearLayout keyboardView;

    private PopupWindow mSafeKeyboardWindow;
    private EditText mPwdEdit;
    private Context mContext;

    /**
     * Scroll offset of the content view captured at construction; every hide, dismiss and scroll
     * target is computed from it.
     */
    private int pwdEditInitYPosition;
    /**
     * Optional bottom edge set through setBottomY; when non-zero it replaces the field's own
     * bottom in the overlap check of ensureEditBeShow.
     */
    private int bottomY;
    private int pwdEditAfterShowYPosition;
    private View mContentView;
    /**
     * Indices 0-9 fill the first row, 10-18 the second and 19-25 the third, matching the loops in
     * getAbcKeyboard.
     */
    private String[] abcArray = new String[]{"q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "a", "s", "d", "f", "g", "h", "j", "k", "l", "z", "x", "c", "v", "b", "n", "m"};
    /**
     * Also the source of padding digits in mInsertText; getNumKeyboard replaces it with a shuffled
     * copy, so the padding follows the current on-screen digit order.
     */
    private String[] numArray = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
    /**
     * 32 symbols: 0-29 make three rows of ten, and 30 and 31 sit on the bottom row of
     * getSymbolKeyboard.
     */
    private String[] symbolArray = new String[]{"[", "]", "{", "}", "#", "%", "^", "*", "+", "=", "_", "\\", "|", "~", "<", ">", "$", ".", ",", "?", "!", "\'", "-", "/", ":", ";", "(", ")", "&", "@", "`", "\""};

    // 当前所在的布局
    private int mActivityView = KEY_alphabetView;

    // 密码输入区域大小写按钮
    private Button[] alphabetBtns;
    // 密码输入区域数字按钮
    private Button[] numBtns;
    // 密码输入区域特殊符号按钮
    private Button[] symbolBtns;

    /**
     * Labels indexed by the action type stored in each action button's tag: 0 shift, 1 letters, 2
     * digits, 3 symbols, 4 space, 5 backspace, 6 done; mActionListener switches on the same
     * indices.
     */
    private String[] actionArray = {"↑", "ABC", "123", "#+=", "   ", "←", "done"};

    /**
     * Cleared on the first pre-draw pass after a show and set again on dismiss; the shown code
     * does not otherwise branch on it.
     */
    private boolean isFirstShow = true;
    /**
     * Real typed text, one character per insert; mFakePwd holds what the masked field shows, and
     * both change only together with pwdInputNum.
     */
    private String mPwd = "";
    private String mFakePwd = "";
    private boolean isPwdVisible = false;
    /**
     * One entry per inserted character giving how many padding digits it produced, so deleteText
     * knows how many to strip from mFakePwd and from the field.
     */
    private ArrayList<Integer> pwdInputNum = new ArrayList<>();

    private Handler mHandler = null;

    /**
     * The context must be an Activity, because it is cast to one to reach the window and content
     * view. For a SecEditText, the actual input is its child at index 1.
     */
    public MSafeKeyboardUtil(Context context, View passwordView) {
        this.mContext = context;
        mContentView = GetContentViewByContext();

        pwdEditInitYPosition = mContentView.getScrollY();
        mHandler = new Handler();
        if (passwordView instanceof SecEditText) {
            SecEditText pwdEdit = (SecEditText) passwordView;
            mPwdEdit = (EditText) pwdEdit.getChildAt(1);
            pwdEdit.setCallback(this);
        } else {
            mPwdEdit = (EditText) passwordView;
        }
        init();
    }

    private View GetContentViewByContext() {
        return ((Activity) mContext).getWindow().getDecorView().findViewById(android.R.id.content);
    }



    /**
     * The field's listeners are set before the popup exists, but nothing calls showKeyBoard until
     * a touch, and by then initKeyboard has created mSafeKeyboardWindow.
     */
    private void init() {
        initEdit();
        mPwdEdit.setOnKeyListener(mKeyListener);
        mPwdEdit.setOnTouchListener(mTouchListener);
        mPwdEdit.setOnFocusChangeListener(mFocusChangeListener);

        mContentView.scrollTo(0, pwdEditInitYPosition);
        initKeyboard();
    }

    /**
     * Hides the system keyboard in two ways: through the window soft-input mode, and through a
     * reflective call to setShowSoftInputOnFocus(false) on the field. If that method cannot be
     * found or invoked, the exception is swallowed and only the window mode and the explicit hide
     * calls remain.
     */
    private void initEdit() {
        ((Activity) mContext).getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 保证系统键盘永远隐藏
        // 禁止密码输入框获得焦点时弹出系统键盘
        Method setShowSoftInputOnFocus;
        try {
            setShowSoftInputOnFocus = mPwdEdit.getClass()
                    .getMethod("setShowSoftInputOnFocus", boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(mPwdEdit, false);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
        }
    }

    /**
     * Starts with the letter layout only; the symbol and digit layouts are built on first switch.
     * The popup is created once and reused, and setFocusable(false) keeps focus and the cursor in
     * the password field while keys are tapped.
     */
    private void initKeyboard() {
        alphabetView = getAbcKeyboard();
        keyboardView = new LinearLayout(mContext);
        keyboardView.addView(alphabetView);

        if (mSafeKeyboardWindow == null) {
            mSafeKeyboardWindow = new PopupWindow(keyboardView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            mSafeKeyboardWindow.setContentView(keyboardView);
        }
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        mSafeKeyboardWindow.setBackgroundDrawable(dw);
        mSafeKeyboardWindow.setFocusable(false);
        // Any dismissal, including by the back key, restores the original scroll and sets
        // isFirstShow again.
        mSafeKeyboardWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.e(TAG, "SAFE_KEYBOARD -> dismiss");
                mContentView.scrollTo(0, pwdEditInitYPosition);
                isFirstShow = true;
            }
        });
    }

    /**
     * Anchored to the bottom of the window holding the field; a popup that is already showing is
     * left alone, so repeated taps do not re-run the scroll logic.
     */
    private void showKeyBoard() {
        if (!mSafeKeyboardWindow.isShowing()) {
            mSafeKeyboardWindow.showAtLocation(mPwdEdit, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            ensureEditBeShow();
        }
    }

    /**
     * Scrolls back before dismissing; the dismiss listener then scrolls to the same offset again.
     */
    private void hideKeyBoard() {
        if (mSafeKeyboardWindow != null && mSafeKeyboardWindow.isShowing()) {
            mContentView.scrollTo(0, pwdEditInitYPosition);
            mSafeKeyboardWindow.dismiss();
        }
    }

    /**
     * The listener removes itself on its first call, so the overlap check runs once per show,
     * after the keyboard has been measured.
     */
    private void ensureEditBeShow() {
        ViewTreeObserver vto = keyboardView.getViewTreeObserver();
        // 键盘测量完成后，若密码框被遮挡则滚动内容区域
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                keyboardView.getViewTreeObserver().removeOnPreDrawListener(this);
                int keyboardHeight = keyboardView.getMeasuredHeight();
                SCREEN_HEIGHT = SafeViewUtil.getInstance().getScreenHeight(mContext);
                // Example: a screen of 1920 and a keyboard of 600 give a visible area of 1320. A
                // field whose bottom is at 1500, with an initial scroll of 0, gets a target scroll
                // of 1500 - 1320 + 0 + 10 = 190, leaving a 10 pixel gap.
                int canShowAreaHeight = SCREEN_HEIGHT - keyboardHeight;
                int tempY[] = new int[2];
                mPwdEdit.getLocationOnScreen(tempY);
                int tempPwdEditY = tempY[1];
                int pwdEditAreaBottomY = tempPwdEditY + mPwdEdit.getMeasuredHeight();
                if (isFirstShow) {
                    isFirstShow = false;
                }
                // Scrolls when either the field or a caller-supplied bottomY would fall behind the
                // keyboard; a non-zero bottomY then takes precedence as the edge to uncover.
                if ((pwdEditAreaBottomY > canShowAreaHeight) || (bottomY > canShowAreaHeight)) {
                    if (bottomY != 0) {
                        pwdEditAreaBottomY = bottomY;
                    }
                    pwdEditAfterShowYPosition = (pwdEditAreaBottomY - canShowAreaHeight) + pwdEditInitYPosition + 10;

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Repeats scrollTo every 10 ms on the handler's thread until the
                            // content view reports the target offset.
                            while (mContentView.getScrollY() != pwdEditAfterShowYPosition) {
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                }
                                mContentView.scrollTo(0, pwdEditAfterShowYPosition);
                            }
                        }
                    });
                }
                // Returning true lets the current draw pass proceed.
                return true;
            }
        });
    }

    /**
     * Builds four rows: ten letters; nine letters; shift, seven letters and backspace; then the
     * digits switch, the symbols switch, a space key with weight 3 and done. Each call makes fresh
     * buttons and replaces alphabetBtns, so shift acts on whichever letter layout was built last.
     */
    private LinearLayout getAbcKeyboard() {
        LinearLayout baseLayout = SafeViewUtil.getInstance().getRootLayout(mContext);

        LinearLayout layout1 = SafeViewUtil.getInstance().getSafeLinearLayout(mContext);
        LinearLayout layout2 = SafeViewUtil.getInstance().getSafeLinearLayout(mContext);
        LinearLayout layout3 = SafeViewUtil.getInstance().getSafeLinearLayout(mContext);
        LinearLayout layout4 = SafeViewUtil.getInstance().getSafeLinearLayout(mContext);

        baseLayout.addView(layout1);
        baseLayout.addView(layout2);
        baseLayout.addView(layout3);
        baseLayout.addView(layout4);

        alphabetBtns = new Button[26];
        for (int i = 0; i < 10; i++) {
            alphabetBtns[i] = getValueKey(abcArray[i]);
            layout1.addView(alphabetBtns[i]);
        }

        for (int i = 10; i < 19; i++) {
            alphabetBtns[i] = getValueKey(abcArray[i]);
            layout2.addView(alphabetBtns[i]);
        }

        layout3.addView(getActionKey(KEY_alphabetView));
        for (int i = 19; i < 26; i++) {
            alphabetBtns[i] = getValueKey(abcArray[i]);
            layout3.addView(alphabetBtns[i]);
        }
        layout3.addView(getActionKey(5));

        for (int i = 2; i <= 3; i++) {
            layout4.addView(getActionKey(i));
        }
        layout4.addView(getActionKey(4, 3));
        layout4.addView(getActionKey(6));
        return baseLayout;
    }

    /**
     * Shuffles numArray on each call, so digit positions change every time this layout is built.
     * Positions 0-8 fill three rows of three. Position 9 has weight 2 and sits on the bottom row
     * between the letters and symbols switches on one side and backspace and done on the other.
     */
    private LinearLayout getNumKeyboard() {
        LinearLayout baseLayout = SafeViewUtil.getInstance().getRootLayout(mContext);

        LinearLayout layout1 = SafeViewUtil.getInstance().getSafeLinearLayout(mContext);
        LinearLayout layout2 = SafeViewUtil.getInstance().getSafeLinearLayout(mContext);
        LinearLayout layout3 = SafeViewUtil.getInstance().getSafeLinearLayout(mContext);
        LinearLayout layout4 = SafeViewUtil.getInstance().getSafeLinearLayout(mContext);

        baseLayout.addView(layout1);
        baseLayout.addView(layout2);
        baseLayout.addView(layout3);
        baseLayout.addView(layout4);

        numBtns = new Button[10];
        numArray = getRandom();
        for (int i = 0; i < 3; i++) {
            numBtns[i] = getValueKey(numArray[i]);
            layout1.addView(numBtns[i]);
        }

        for (int i = 3; i < 6; i++) {
            numBtns[i] = getValueKey(numArray[i]);
            layout2.addView(numBtns[i]);
        }

        for (int i = 6; i < 9; i++) {
            numBtns[i] = getValueKey(numArray[i]);
            layout3.addView(numBtns[i]);
        }

        layout4.addView(getActionKey(1));
        layout4.addView(getActionKey(3));
        numBtns[9] = getValueKey(numArray[9], 2);
        layout4.addView(numBtns[9]);
        layout4.addView(getActionKey(5));
        layout4.addView(getActionKey(6));
        return baseLayout;
    }

    /**
     * num increments at i = 0, 10 and 20, so i 0-9 go to row one, 10-19 to row two and 20-29 to
     * row three. The bottom row holds the letters switch, the digits switch, symbol 30, a space
     * key with weight 2, symbol 31, backspace and done.
     */
    private LinearLayout getSymbolKeyboard() {
        LinearLayout baseLayout = SafeViewUtil.getInstance().getRootLayout(mContext);

        LinearLayout layout1 = SafeViewUtil.getInstance().getSafeLinearLayout(mContext);
        LinearLayout layout2 = SafeViewUtil.getInstance().getSafeLinearLayout(mContext);
        LinearLayout layout3 = SafeViewUtil.getInstance().getSafeLinearLayout(mContext);
        LinearLayout layout4 = SafeViewUtil.getInstance().getSafeLinearLayout(mContext);

        baseLayout.addView(layout1);
        baseLayout.addView(layout2);
        baseLayout.addView(layout3);
        baseLayout.addView(layout4);

        symbolBtns = new Button[32];
        int num = 0;
        for (int i = 0; i < 30; i++) {
            symbolBtns[i] = getValueKey(symbolArray[i]);

            if (i % 10 == 0) {
                num++;
            }

            if (num == 1) {
                layout1.addView(symbolBtns[i]);
            } else if (num == 2) {
                layout2.addView(symbolBtns[i]);
            } else if (num == 3) {
                layout3.addView(symbolBtns[i]);
            }
        }

        layout4.addView(getActionKey(1));
        layout4.addView(getActionKey(2));
        symbolBtns[30] = getValueKey(symbolArray[30]);
        layout4.addView(symbolBtns[30]);
        layout4.addView(getActionKey(4, 2));
        symbolBtns[31] = getValueKey(symbolArray[31]);
        layout4.addView(symbolBtns[31]);
        layout4.addView(getActionKey(5));
        layout4.addView(getActionKey(6));

        return baseLayout;
    }

    private boolean isUppercase;

    /**
     * Rewrites both text and tag of every letter button; the tag is what mNormalListener inserts,
     * so the case shown is the case typed. Locale.US keeps locale-specific case rules out.
     */
    private void toShiftCapitalization() {
        if (isUppercase) {
            for (int i = 0; i < alphabetBtns.length; i++) {
                String value = alphabetBtns[i].getText().toString().toLowerCase(Locale.US);
                alphabetBtns[i].setText(value);
                alphabetBtns[i].setTag(value);
            }
        } else {
            for (int i = 0; i < alphabetBtns.length; i++) {
                String value = alphabetBtns[i].getText().toString().toUpperCase(Locale.US);
                alphabetBtns[i].setText(value);
                alphabetBtns[i].setTag(value);
            }
        }
        isUppercase = !isUppercase;
    }

    /**
     * Built layouts are cached, and only a null one is rebuilt. Removing all children first keeps
     * exactly one layout in the popup container.
     */
    private void toAlphabetView() {
        if (alphabetView == null) {
            Log.e(TAG, "SAFE_KEYBOARD -> toAlphabetView alphabetView is null");
            //重新获取
            alphabetView = getAbcKeyboard();
        }
        keyboardView.removeAllViews();
        keyboardView.addView(alphabetView);
        mActivityView = KEY_alphabetView;
    }

    private void toSymbolView() {
        if (symbolView == null) {
            Log.e(TAG, "SAFE_KEYBOARD -> toSymbolView symbolView is null");
            //重新获取
            symbolView = getSymbolKeyboard();
        }
        keyboardView.removeAllViews();
        keyboardView.addView(symbolView);
        mActivityView = KEY_symbolView;
    }

    /**
     * Unlike the other switches, this always rebuilds, which reshuffles the digits and numArray on
     * every visit.
     */
    private void toNumView() {
        numView = getNumKeyboard();
        keyboardView.removeAllViews();
        keyboardView.addView(numView);
        mActivityView = KEY_numView;
    }

    private Button getActionKey(int type) {
        return getActionKey(type, 1);
    }

    /**
     * The tag carries the action index that mActionListener switches on. Only backspace also gets
     * the long-press handler, which clears everything.
     */
    private Button getActionKey(int type, int weight) {
        Button actionKey = SafeViewUtil.getInstance().getSafeKeyButton(mContext, actionArray[type], weight);
        actionKey.setTag(type);
        actionKey.setOnClickListener(mActionListener);
        if (type == 5) {
            actionKey.setOnLongClickListener(mLongClickListener);
        }
        return actionKey;
    }

    private Button getValueKey(String key) {
        return getValueKey(key, 1);
    }

    /**
     * The tag carries the character to insert and is read back as a String in mNormalListener,
     * while action keys carry an Integer tag.
     */
    private Button getValueKey(String key, int weight) {
        Button valueKey = SafeViewUtil.getInstance().getSafeKeyButton(mContext, key, weight);
        valueKey.setTag(key);
        valueKey.setOnClickListener(mNormalListener);
        return valueKey;
    }

    /**
     * Draws without replacement from the list 0-9. At step i the bound 10 - i equals the remaining
     * list size, so each digit appears exactly once. Example: if the first draw picks 7, digit 7
     * is removed and the next draw is made from the nine that remain.
     */
    private String[] getRandom() {
        List<Integer> numList = new ArrayList<>();
        String[] NumArray = new String[10];
        Random r = new Random();
        for (int i = 0; i < 10; i++) {
            numList.add(i);
        }
        int index = 0;
        for (int i = 0; i < 10; i++) {
            index = r.nextInt(10 - i);
            if (numList.size() == 1)
                index = 0;
            NumArray[i] = numList.get(index).toString();
            numList.remove(index);
        }
        return NumArray;
    }

    /**
     * Shift sets its own background before toggling: light gray when switching to upper case,
     * white when switching back. Space and backspace first move the cursor to the end, because
     * insertion and deletion work at the cursor.
     */
    private View.OnClickListener mActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch ((int) v.getTag()) {
                case 0:
                    v.setBackgroundColor(isUppercase ? Color.WHITE : Color.LTGRAY);
                    toShiftCapitalization();
                    break;
                case 1:
                    toAlphabetView();
                    break;
                case 2:
                    toNumView();
                    break;
                case 3:
                    toSymbolView();
                    break;
                case 4:
                    Selection.setSelection(mPwdEdit.getText(), mPwdEdit.getText().toString().length());
                    mInsertText(" ");
                    break;
                case 5:
                    Selection.setSelection(mPwdEdit.getText(), mPwdEdit.getText().toString().length());
                    deleteText(mPwdEdit);
                    break;
                case 6:
                    hideKeyBoard();
                    break;
            }
        }
    };

    /**
     * Moves the cursor to the end first, so field text is appended in the same order kept in mPwd.
     */
    private View.OnClickListener mNormalListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Selection.setSelection(mPwdEdit.getText(), mPwdEdit.getText().toString().length());
            String text = (String) v.getTag();
            mInsertText(text);
        }
    };

    /**
     * A back key press while the popup is showing only dismisses the popup and is consumed;
     * otherwise the key passes through.
     */
    private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                    && mSafeKeyboardWindow != null && mSafeKeyboardWindow.isShowing()) {
                mSafeKeyboardWindow.dismiss();
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Clears the real text, the padding string, the counts and the field together, so they stay in
     * step. Returns false, so the long press is not reported as consumed.
     */
    private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (mPwdEdit.getText().length() > 0) {
                mPwd = "";
                mFakePwd = "";
                pwdInputNum.clear();
                mPwdEdit.getText().delete(0, mPwdEdit.getText().length());
            }
            return false;
        }
    };

    /**
     * Every focus change hides the system keyboard. The first time focus arrives, the field and
     * both strings are emptied; losing focus hides the popup.
     */
    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            hideSystemKeyBoard(mPwdEdit);
            if (hasFocus) {
                if (firstFocusChange) {
                    mPwdEdit.setText("");
                    mPwd = "";
                    mFakePwd = "";
                    firstFocusChange = false;
                }
            } else {
                hideKeyBoard();
            }
        }
    };
    /**
     * Declared after the listener but read only when the listener runs, so field initialization
     * order does not affect it.
     */
    private boolean firstFocusChange = true;
    /**
     * Showing is delayed 10 ms on the handler, so it runs after the field has handled the touch.
     * Returning false leaves normal touch handling, such as taking focus, to the field.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideSystemKeyBoard(mPwdEdit);
                        showKeyBoard();
                    }
                }, 10);
                Selection.setSelection(mPwdEdit.getText(), mPwdEdit.getText().toString().length());
            }
            return false;
        }
    };

    /**
     * Uses the field's window token; called after each insert and on focus changes to keep the
     * system keyboard hidden.
     */
    private void hideSystemKeyBoard(EditText text) {
        InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }

    /**
     * Example: inserting "a" with a random count of 3, while numArray starts 4, 9, 1, appends "a"
     * to mPwd, 3 to pwdInputNum and "491" to mFakePwd. The field gets "a" when the password is
     * visible, otherwise "491".
     */
    private void mInsertText(String text) {
        String insertString = text;
        mPwd = mPwd + text;
        int num = getPwdRandomNum();

        pwdInputNum.add(num);
        StringBuffer sbt = new StringBuffer();

        for (int i = 0; i < num; i++) {
            sbt.append(numArray[i]);
        }
        String fakeText = sbt.toString();
        mFakePwd = mFakePwd + fakeText;
        if (isPwdVisible) {
            insertText(mPwdEdit, insertString);
        } else {
            insertText(mPwdEdit, fakeText);
        }
    }

    private void insertText(EditText editText, CharSequence text) {
        editText.getText().insert(getEditTextCursorIndex(editText), text);
        hideSystemKeyBoard(editText);
    }

    /**
     * Undoes the last mInsertText: one character comes off mPwd, the last count comes off
     * pwdInputNum, and that many characters come off mFakePwd. The field loses one character when
     * the password is visible, otherwise the count; characters are taken from before the cursor
     * when it is far enough in, else from the start.
     */
    private void deleteText(EditText editText) {
        if (!"".equals(mPwd)) {
            mPwd = mPwd.substring(0, mPwd.length() - 1);
        }
        int pwdNumSize = pwdInputNum.size();
        // repair Exception:IndexOfBoundException index -1 length 0
        if (pwdNumSize == 0) {
            // With no counts recorded, any text in the field is treated as untracked and the whole
            // field is cleared.
            if (editText.getText().length() > 0) {
                editText.getText().delete(0, editText.getText().length());
            }
            return;
        }
        int currentNum = pwdInputNum.get(pwdNumSize - 1);
        if (!"".equals(mFakePwd)) {
            mFakePwd = mFakePwd.substring(0, mFakePwd.length() - currentNum);
        }
        if (isPwdVisible) {
            currentNum = 1;
        }
        pwdInputNum.remove(pwdNumSize - 1);
        if (editText.getText().length() >= currentNum) {
            if (getEditTextCursorIndex(editText) >= currentNum) {
                editText.getText().delete(getEditTextCursorIndex(editText) - currentNum, getEditTextCursorIndex(editText));
            } else {
                editText.getText().delete(0, currentNum);
            }
        }
    }

    private int getEditTextCursorIndex(EditText editText) {
        return editText.getSelectionStart();
    }

    /**
     * nextInt(5) returns 0-4, and values below 2 are raised to 2. Each character therefore gets 2,
     * 3 or 4 padding digits, with 2 chosen in three of the five outcomes.
     */
    private int getPwdRandomNum() {
        Random random = new Random();
        int num = random.nextInt(5);
        if (num < 2) {
            num = 2;
        }
        return num;
    }

    /**
     * Called by SecEditText. Switching to visible sets the real text with a visible-password input
     * type; switching back restores the padding string with a password type. Returns the new
     * state, and moves the cursor to the end so later inserts append.
     */
    @Override
    public boolean setPwdVisible() {
        if (isPwdVisible) {
            mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPwdEdit.setText(mFakePwd);
        } else {
            mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPwdEdit.setText(mPwd);
        }
        mPwdEdit.postInvalidate();
        isPwdVisible = !isPwdVisible;
        Selection.setSelection(mPwdEdit.getText(), mPwdEdit.getText().toString().length());
        return isPwdVisible;
    }


    // 处理旋转事件
    public void onConfigurationChanged() {
        // All three layouts are rebuilt for the new configuration. The one matching mActivityView
        // is put back, and the popup is shown again only if it was showing, which also re-runs the
        // scroll check.
        boolean isShow = false;
        if (mSafeKeyboardWindow != null && mSafeKeyboardWindow.isShowing()) {
            isShow = true;
        }

        hideKeyBoard();

        keyboardView.removeAllViews();
        symbolView = getSymbolKeyboard();
        numView = getNumKeyboard();
        alphabetView = getAbcKeyboard();

        LinearLayout layout;
        if (mActivityView == KEY_numView) {
            layout = numView;
        } else if (mActivityView == KEY_symbolView) {
            layout = symbolView;
        } else {
            layout = alphabetView;
        }

        keyboardView.addView(layout);

        if (isShow) {
            showKeyBoard();
        }
    }

    /**
     * Returns the real text, not what the field shows.
     */
    public String getPassword() {
        return mPwd;
    }

    /**
     * Feeds the text one character at a time through mInsertText, so each character gets its own
     * padding and count exactly as if typed. Null or empty input leaves everything cleared.
     */
    public void setText(String text) {
        mPwdEdit.setText("");
        mPwd = "";
        mFakePwd = "";
        pwdInputNum.clear();
        if (text != null && !text.isEmpty()) {
            for (int i = 0; i < text.length(); i++) {
                mInsertText(text.substring(i, i + 1));
            }
        }
    }

    /**
     * Zero turns off the override, because ensureEditBeShow treats a bottomY of 0 as unset.
     */
    public void setBottomY(int bottomY) {
        this.bottomY = bottomY;
    }
}

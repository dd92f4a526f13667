/*
 * A four-digit PIN pad hosted by SecurityActivity, used to unlock the app or to change its lock
 * code. Keypad clicks fill mCode one slot at a time, and updatePinPanel shows each filled slot as
 * a dot. The fourth digit triggers a check chosen by mCurrentModel and, in set mode, by setStep;
 * the input is then cleared. Verify mode goes home when the stored code matches. Set mode either
 * turns an existing code off after checking it, or takes a new code twice and stores it with
 * security state 1. Wrong codes count toward a limit of five, after which onVerifyFailed chooses
 * between a last chance, login or exit.
 */
package cn.drasalio.std.security;

import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drasalio.android.basic.BasicFragment;
import cn.drasalio.android.config.AppConfig;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.security.SecurityActivity;
import cn.drasalio.widget.CustomDialog;

import com.jalnedex.R;

public class SecurityFragment extends BasicFragment implements View.OnClickListener {
    private static final String TAG = "SecurityFragment";

    private SecurityActivity mContext;

    /**
     * Entered digits, with '-' marking an empty slot; updatePinPanel relies on that marker to pick
     * the dot images.
     */
    private char[] mCode;
    /**
     * Number of digits entered, which is also the next slot to write; at 4 the code is submitted
     * and this goes back to 0.
     */
    private int mCount;
    // 1 = verify on open, 2 = set or clear the code
    private int mCurrentModel = SecurityActivity.MODEL_VERIFY;

    private TextView mNum_1;
    private TextView mNum_2;
    private TextView mNum_3;
    private TextView mNum_4;
    private TextView mNum_5;
    private TextView mNum_6;
    private TextView mNum_7;
    private TextView mNum_8;
    private TextView mNum_9;
    private TextView mNum_0;
    private TextView mBtnTips;
    private ImageView mBtnBackspace;
    private TextView mSInputTip;
    private ImageView mPin_1;
    private ImageView mPin_2;
    private ImageView mPin_3;
    private ImageView mPin_4;

    /**
     * Wrong entries so far; doVerify shows 5 minus this as the tries left.
     */
    private int mErrorTry;
    private LinearLayout mPinPanel;
    /**
     * Set-mode step: 1 checks the old code before turning it off, 2 takes a new code, 3 confirms
     * it.
     */
    private int setStep;
    /**
     * First entry of the new code, kept for the comparison in step 3.
     */
    private String mFistInput;

    /**
     * Set mode only: the first time the limit is reached grants one more try instead of leaving.
     */
    boolean hasLastChance = true;

    public SecurityFragment() {
        super();
    }

    /**
     * Returns true on a match. On a miss it increments mErrorTry, shows the tries left, and shakes
     * the panel 50 px right and back (100 ms, repeated once). Example: the fifth miss gives chance
     * 0 and calls onVerifyFailed; the method still returns false.
     */
    private boolean doVerify(char[] code) {
        String s_code = String.valueOf(code);
        if (mContext.doVerifyCode(s_code)) {
            return true;
        } else {
            mErrorTry++;
            int chance = (5 - mErrorTry);
            mSInputTip.setText(getString(R.string.pwd_try_remain, chance));

            TranslateAnimation mTra = new TranslateAnimation(0, 50, 0, 0);
            mTra.setDuration(100);
            mTra.setRepeatCount(1);
            mPinPanel.startAnimation(mTra);

            if (chance <= 0) {
                onVerifyFailed();
            }
        }
        return false;
    }

    public static SecurityFragment getInstance() {
        return new SecurityFragment();
    }

    /**
     * Keeps the MODEL_VERIFY default unless the launching intent carries "open_model".
     */
    private void initModel() {
        Bundle data = mContext.getIntent().getExtras();
        if (data.containsKey("open_model")) {
            mCurrentModel = data.getInt("open_model");
        }
    }

    /**
     * Lifts the PIN panel by setting its bottom margin to a fifth of the display height, e.g. 384
     * px on a screen 1920 px tall.
     */
    private void initPan() {
        Display display = mContext.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPinPanel
                .getLayoutParams();
        params.setMargins(0, 0, 0, size.y / 5);
        mPinPanel.setLayoutParams(params);
        mPinPanel.invalidate();
    }

    private void initUI(View view) {
        mSInputTip = (TextView) view.findViewById(R.id.s_title_pwd);
        mNum_1 = (TextView) view.findViewById(R.id.s_num_1);
        mNum_2 = (TextView) view.findViewById(R.id.s_num_2);
        mNum_3 = (TextView) view.findViewById(R.id.s_num_3);
        mNum_4 = (TextView) view.findViewById(R.id.s_num_4);
        mNum_5 = (TextView) view.findViewById(R.id.s_num_5);
        mNum_6 = (TextView) view.findViewById(R.id.s_num_6);
        mNum_7 = (TextView) view.findViewById(R.id.s_num_7);
        mNum_8 = (TextView) view.findViewById(R.id.s_num_8);
        mNum_9 = (TextView) view.findViewById(R.id.s_num_9);
        mNum_0 = (TextView) view.findViewById(R.id.s_num_0);
        mBtnTips = (TextView) view.findViewById(R.id.s_btn_tips);
        mBtnBackspace = (ImageView) view.findViewById(R.id.s_btn_backspace);
        mPin_1 = (ImageView) view.findViewById(R.id.s_pwd_1);
        mPin_2 = (ImageView) view.findViewById(R.id.s_pwd_2);
        mPin_3 = (ImageView) view.findViewById(R.id.s_pwd_3);
        mPin_4 = (ImageView) view.findViewById(R.id.s_pwd_4);
        mPinPanel = (LinearLayout) view.findViewById(R.id.s_pwd_show_panel);
    }

    /**
     * Confirming clears the security state to 0 and sends the user to the login screen; cancel
     * only dismisses the dialog.
     */
    private void onForgetPwd() {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle(R.string.forget_pwd);
        String message = getString(R.string.goto_login_reset) + "\n"
                + getString(R.string.goto_login_confirm);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppConfig.SecurityConfig
                                .setSecurityState(0);
                        mContext.jumpToLogin();
                    }
                });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * The start step depends on whether a code is enabled (state 1). If so, step 1 asks for the
     * old code so it can be turned off; otherwise step 2 takes a new one. The tips button becomes
     * cancel, which onClick maps to finish outside verify mode.
     */
    private void onSetModel() {
        setStep = 1;
        mFistInput = "";
        mBtnTips.setText(R.string.cancel);
        boolean isOpen = (AppConfig.SecurityConfig.getCurrentSecurityState() == 1);
        if (isOpen) {
            mSInputTip.setText(R.string.input_old_pwd);
        } else {
            setStep = 2;
            mSInputTip.setText(R.string.input_new_pwd);
        }
    }

    /**
     * In verify mode a dialog that cannot be cancelled offers confirm, which clears the security
     * state and goes to login, or exit, which quits the app. In set mode the first call decrements
     * mErrorTry and shows a last-chance notice. Trace: the fifth miss sets mErrorTry to 5 and
     * chance to 0, so mErrorTry drops back to 4. The sixth miss reaches 0 again and jumps to login
     * without a dialog.
     */
    private void onVerifyFailed() {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle(R.string.too_much_pwd_input);
        builder.setCancelable(false);

        if (mCurrentModel == SecurityActivity.MODEL_VERIFY) {
            String message = getString(R.string.too_much_pwd_input) + "\n"
                    + getString(R.string.goto_login_confirm);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppConfig.SecurityConfig
                                    .setSecurityState(0);
                            dialog.dismiss();
                            mContext.jumpToLogin();
                        }
                    });
            builder.setNegativeButton(R.string.exit,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mContext.appExit();
                        }
                    });
        } else {
            if (!hasLastChance) {
                mContext.jumpToLogin();
                return;
            } else {
                mErrorTry--;
                hasLastChance = false;
            }
            builder.setMessage(getString(R.string.last_chance_remind));
            builder.setPositiveButton(R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        CustomDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void onVerifyModel() {
    }

    /**
     * Clears all four slots and the count; runs before any input and after every four-digit
     * submission.
     */
    private void resetInput() {
        mCode = new char[] {
                '-', '-', '-', '-'
        };
        mCount = 0;
        updatePinPanel();
    }

    private void setUpListener() {
        mNum_1.setOnClickListener(this);
        mNum_2.setOnClickListener(this);
        mNum_3.setOnClickListener(this);
        mNum_4.setOnClickListener(this);
        mNum_5.setOnClickListener(this);
        mNum_6.setOnClickListener(this);
        mNum_7.setOnClickListener(this);
        mNum_8.setOnClickListener(this);
        mNum_9.setOnClickListener(this);
        mNum_0.setOnClickListener(this);
        mBtnTips.setOnClickListener(this);
        mBtnBackspace.setOnClickListener(this);
    }

    /**
     * Each slot lights its dot when it holds a digit.
     */
    private void updatePinPanel() {
        Log.i(TAG, String.valueOf(mCount));
        mPin_4.setImageResource(mCode[3] == '-' ? R.drawable.yun_dot_rect
                : R.drawable.yun_dot_rect_on);
        mPin_3.setImageResource(mCode[2] == '-' ? R.drawable.yun_dot_rect
                : R.drawable.yun_dot_rect_on);
        mPin_2.setImageResource(mCode[1] == '-' ? R.drawable.yun_dot_rect
                : R.drawable.yun_dot_rect_on);
        mPin_1.setImageResource(mCode[0] == '-' ? R.drawable.yun_dot_rect
                : R.drawable.yun_dot_rect_on);
    }

    @Override
    public void onClick(View v) {
        // Each digit is written at mCount, which then advances. The fourth digit triggers
        // resetInput in the same call, so mCount is at most 3 when a digit arrives and writes stay
        // inside the array.
        switch (v.getId()) {
            case R.id.s_num_0:
                mCode[mCount++] = '0';
                break;
            case R.id.s_num_1:
                mCode[mCount++] = '1';
                break;
            case R.id.s_num_2:
                mCode[mCount++] = '2';
                break;
            case R.id.s_num_3:
                mCode[mCount++] = '3';
                break;
            case R.id.s_num_4:
                mCode[mCount++] = '4';
                break;
            case R.id.s_num_5:
                mCode[mCount++] = '5';
                break;
            case R.id.s_num_6:
                mCode[mCount++] = '6';
                break;
            case R.id.s_num_7:
                mCode[mCount++] = '7';
                break;
            case R.id.s_num_8:
                mCode[mCount++] = '8';
                break;
            case R.id.s_num_9:
                mCode[mCount++] = '9';
                break;
            case R.id.s_btn_backspace:
                // Backspace does nothing when no digit has been entered.
                if (mCount > 0) {
                    mCode[--mCount] = '-';
                }
                break;
            case R.id.s_btn_tips:
                // In verify mode this button opens the forgot-password dialog; in set mode it
                // cancels by closing the activity.
                if (mCurrentModel == SecurityActivity.MODEL_VERIFY) {
                    onForgetPwd();
                } else {
                    mContext.finish();
                }
                break;
            default:
                break;
        }
        updatePinPanel();

        if (mCount == 4) {
            if (mCurrentModel == SecurityActivity.MODEL_VERIFY) {
                if (doVerify(mCode)) {
                    mContext.jumpToHome();
                }
            } else if (mCurrentModel == SecurityActivity.MODEL_SET) {
                switch (setStep) {
                    case 1:
                        // Step 1 checks the old code. On a match the lock is turned off (state 0)
                        // and the screen closes; if the state write fails, a "failed" toast shows
                        // and the screen stays open.
                        if (doVerify(mCode)) {
                            if (AppConfig.SecurityConfig
                                    .setSecurityState(0)) {
                                mContext.showMsgToast(getString(R.string.security_closed));
                                mContext.finish();
                            } else {
                                mContext.showMsgToast("failed");
                            }
                        }
                        break;
                    case 2:
                        // Step 2 only records the entry and asks for confirmation; nothing is
                        // stored yet.
                        mFistInput = String.valueOf(mCode);
                        mSInputTip.setText(R.string.confirm_new_pwd);
                        setStep = 3;
                        break;
                    case 3:
                        String newPwd = String.valueOf(mCode);
                        // The code is stored only when both entries match, and && skips setting
                        // state 1 if saving the code fails. A mismatch goes back to step 2, so
                        // both entries are taken again.
                        if (mFistInput.equals(newPwd)) {
                            if (AppConfig.SecurityConfig.setSecurityCode(mFistInput)
                                    && AppConfig.SecurityConfig
                                            .setSecurityState(1)) {
                                mContext.showMsgToast(getString(R.string.pwd_set_success));
                                mContext.finish();
                            } else {
                                mContext.showMsgToast("failed");
                            }
                        } else {
                            mSInputTip.setText(R.string.pwd_not_equal);
                            setStep = 2;
                        }
                        break;
                }
            }
            // Runs after every branch, so a wrong code or a mismatch starts a fresh entry.
            resetInput();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a SecurityActivity. mErrorTry starts at 0 for each new fragment, and
        // the mode is read before the view is built.
        mContext = (SecurityActivity) getActivity();
        mErrorTry = 0;
        initModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = View.inflate(mContext, R.layout.yun_std_fragment_security,
                null);
        initUI(view);
        setUpListener();
        // resetInput needs the pin views from initUI and must run before any click, because
        // onClick writes into mCode. A mode other than verify or set gets no further setup.
        resetInput();
        switch (mCurrentModel) {
            case SecurityActivity.MODEL_VERIFY:
                onVerifyModel();
                break;
            case SecurityActivity.MODEL_SET:
                onSetModel();
                break;
        }
        return view;
    }
}

/*
 * Lets a user who has forgotten the login password prove who they are by answering three security
 * questions, or switch to recovery by phone or email. onCreateView reads the username and the
 * three question texts from the launching Intent, binds the title bar and form, then shows the
 * questions and focuses the first answer. Submitting checks that all three answers are non-empty
 * and sends them with the username; a returned token is forwarded with the username to
 * ForgetPwdProtectPwdActivity. The same username drives the phone and email lookups. Both the
 * hardware back key and the title back button lead to a dialog that can abandon the flow and
 * return to login.
 */
package com.jalnedex.activity.forgetpwd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.activity.LoginAndRegister.LoginActivity;
import com.jalnedex.api.ForgetPasswordRequest;
import com.jalnedex.api.PhoneQueryRequest;
import com.jalnedex.api.SecurityAnswerRequest;
import com.jalnedex.callback.LoginCallback;
import com.jalnedex.callback.MoveCallback;
import com.jalnedex.callback.SearchCallback;
import com.jalnedex.base.BaseNoReceiverActivity;
import com.jalnedex.util.SessionManager;

/**
 * 忘记密码--->输入用户名---->认证密保---->找回密码
 * 
 */
public class VerifyProtectPwdActivity extends BaseNoReceiverActivity {
    private TextView titleText;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView question1View;
    private TextView question2View;
    private TextView question3View;
    private EditText answer1Input;
    private EditText answer2Input;
    private EditText answer3Input;
    private Button verifyButton;// 验证密码保护问题
    private Button phoneButton;// 点击手机找回密码
    private Button emailButton;// 点击邮箱找回密码
    private Dialog backDialog;
    private String username;
    /**
     * Raw question texts taken from the Intent; fillQuestions places them into labels, and
     * verifyAnswers sends only the username and answers, not these texts.
     */
    private String question1, question2, question3;

    /**
     * One listener serves the title back button and the three action buttons, dispatching on view
     * id; any other id does nothing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_left:
                    boolean isKeyboardHide = hideKeyboard();
                    if (isKeyboardHide) {
                        showBackDialog();
                    }
                    break;
                case R.id.verify_btn:
                    submitAnswers();
                    break;
                case R.id.forgetpwd_byphone:
                    findByPhone();
                    break;
                case R.id.forgetpwd_byemail:
                    findByEmail();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_verifypwd;
    }

    /**
     * 从Intent获取用户名、密码保护问题
     * 
     * @param intent
     */
    public void loadExtras(Intent intent) {
        // getStringExtra returns null for an absent key, so each field stays null unless the
        // launcher put that extra; username is then passed to every recovery request and to
        // replace in findByEmail.
        username = intent.getStringExtra("username");
        question1 = intent.getStringExtra("question1");
        question2 = intent.getStringExtra("question2");
        question3 = intent.getStringExtra("question3");
    }

    @Override
    protected void onCreateView(View rootView) {
        // Extras are read first because fillQuestions, at the end of this sequence, displays the
        // question fields they set.
        loadExtras(getIntent());
        initState();
        initTitleBar();
        // This binds the question, answer and button views; it must run before
        // fillQuestions, which writes into those views.
        initViews();
        fillQuestions();
    }

    /**
     * 初始化数据
     */
    public void initState() {

    }

    /**
     * 初始化控件
     */
    public void initViews() {
        // 初始化控件
        question1View = (TextView) findViewById(R.id.verify_question1);
        question2View = (TextView) findViewById(R.id.verify_question2);
        question3View = (TextView) findViewById(R.id.verify_question3);

        answer1Input = (EditText) findViewById(R.id.verify_answer1);
        answer2Input = (EditText) findViewById(R.id.verify_answer2);
        answer3Input = (EditText) findViewById(R.id.verify_answer3);
        phoneButton = (Button) findViewById(R.id.forgetpwd_byphone);
        emailButton = (Button) findViewById(R.id.forgetpwd_byemail);

        verifyButton = (Button) findViewById(R.id.verify_btn);
        // 给控件绑定监听器
        verifyButton.setOnClickListener(clickListener);
        phoneButton.setOnClickListener(clickListener);
        emailButton.setOnClickListener(clickListener);
    }

    /**
     * 初始化标题栏
     */
    public void initTitleBar() {
        // 标题栏
        leftButton = (ImageButton) findViewById(R.id.title_left);
        titleText = (TextView) findViewById(R.id.title_center);
        rightButton = (ImageButton) findViewById(R.id.title_right);

        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.ysx_verify_password_question);
        leftButton.setOnClickListener(clickListener);
    }

    /**
     * 显示从服务端获取到的密保问题
     */
    public void fillQuestions() {

        // Each label resource is used as a format string with the question text as its single
        // argument.
        question1View.setText(getString(R.string.ysx_one, question1));
        question2View.setText(getString(R.string.ysx_two, question2));
        question3View.setText(getString(R.string.ysx_three, question3));
        
        // Making the first answer focusable in touch mode before requestFocus lets it take focus
        // at once, so typing starts in answer one.
        answer1Input.setFocusable(true);
        answer1Input.setFocusableInTouchMode(true);
        answer1Input.requestFocus();
    }

    /**
     * 返回true表示已收起答案输入框的软键盘，返回false表示没有答案输入框处于输入状态
     * 
     * @return boolean
     */
    public boolean hideKeyboard() {
        EditText isSelected;
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // The first active answer field wins, checked in order 1, 2, 3; with none active the
        // method returns false, and the title back button then shows no dialog.
        if (imm.isActive(answer1Input))
            isSelected = answer1Input;
        else if (imm.isActive(answer2Input))
            isSelected = answer2Input;
        else if (imm.isActive(answer3Input))
            isSelected = answer3Input;
        else
            return false;
        // Focusing the chosen field makes it the current focus, whose window token is used to hide
        // the keyboard; HIDE_NOT_ALWAYS leaves a keyboard that was opened with SHOW_FORCED.
        isSelected.requestFocus();
        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        return true;
    }
    
    /**
     * 显示是否退出忘记密码
     */
    public void showBackDialog() {
        // A new dialog is built on each call and kept in backDialog; the negative slot carries the
        // yes label and the positive slot the no label, so the negative button is the one that
        // leaves the flow.
        backDialog = new AlertDialog.Builder(VerifyProtectPwdActivity.this)
                .setMessage(getString(R.string.ysx_forgetpwd_backdailog_message))
                .setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The session is cleared before LoginActivity opens; this activity itself
                        // is not finished here.
                        SessionManager.getInstance().clearSession();
                        startActivity(new Intent(getBaseContext(), LoginActivity.class));
                    }
                })
                .setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        backDialog.show();
    }

    /**
     * 密保问题答案是否为空
     * 
     * @return boolean
     */
    public boolean allAnswersFilled() {
        // An answer made only of spaces counts as filled, since each text is compared with the
        // empty string without trimming.
        if (!"".equals(answer1Input.getText().toString())
                && (answer1Input.getText().toString() != null)
                && !"".equals(answer2Input.getText().toString())
                && (answer2Input.getText().toString() != null)
                && !"".equals(answer3Input.getText().toString())
                && (answer3Input.getText().toString() != null))
            return true;
        else
            return false;
    }

    /**
     * 提交密保问题验证
     */
    public void submitAnswers() {
        // With any answer empty, a long toast is shown and no request is sent.
        boolean isFilled = allAnswersFilled();
        if (!isFilled) {
            Toast.makeText(getBaseContext(), R.string.ysx_question_not_empty, Toast.LENGTH_LONG)
                    .show();
        } else {
            verifyAnswers();
        }
    }

    /**
     * 提交验证
     */
    public void verifyAnswers() {
        SecurityAnswerRequest verifyRequest = new SecurityAnswerRequest(this);
        // The username and the three answers are sent exactly as typed.
        verifyRequest.verifyAnswers(username, answer1Input.getText().toString(), answer2Input
                .getText().toString(), answer3Input.getText().toString(),
                getString(R.string.ysx_verifying));
        verifyRequest.setCallback(new SearchCallback() {

            @Override
            public void onSuccess(String tempToken) {
                // The token returned on success is passed under the extra code, together with the
                // username; this screen is not finished, so it stays beneath the next one.
                Intent intent = new Intent(getBaseContext(), ForgetPwdProtectPwdActivity.class);
                intent.putExtra("username", username);
                intent.putExtra("code", tempToken);
                startActivity(intent);
            }

            @Override
            public void onFailure(String result) {
                // The failure message is shown as a long toast and the answers stay in place for
                // another try.
                Toast.makeText(getBaseContext(), result, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 点击手机找回密码，发送异步请求
     */
    public void findByPhone() {
        PhoneQueryRequest request = new PhoneQueryRequest(this);
        request.queryPhone(username, getString(R.string.ysx_finding_phone));
        // PhoneQueryRequest hands the bound phone to onFailure and the server's refusal to
        // onSuccess (LoginActivity relies on that).
        request.setCallback(new MoveCallback() {
            @Override
            public void onFailure(String cellphone) {
                // The phone number from the lookup goes with the username to
                // ForgetPwdPhoneActivity.
                Intent intent = new Intent(getBaseContext(), ForgetPwdPhoneActivity.class);
                intent.putExtra("username", username);
                intent.putExtra("phone", cellphone);
                startActivity(intent);
            }

            @Override
            public void onSuccess(String result) {
                // A refusal is only shown; the user stays here and can try another path.
                Toast.makeText(getBaseContext(), result, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 点击邮箱找回密码，发送异步请求
     */
    public void findByEmail() {
        // A full-width at sign in the username becomes the ASCII @ before the lookup, so a name
        // typed with either form reaches the server in the ordinary address form.
        String name = username.replace("＠", "@");

        ForgetPasswordRequest request = new ForgetPasswordRequest(this);
        request.sendResetEmail(name, getString(R.string.ysx_finding_mailbox));
        request.setCallback(new LoginCallback() {

            @Override
            public void onSuccess(String email, String msgType) {
                // The dialog body is inflated afresh on each success; msgType picks the template
                // the returned address is formatted into.
                View layout = LayoutInflater.from(VerifyProtectPwdActivity.this).inflate(
                        R.layout.forgetdialog, null);
                TextView textView = (TextView) layout.findViewById(R.id.forgetdialog_text);
                String emailString = "";
                // A msgType other than bind or user_name leaves the text as the layout gives it,
                // and the dialog is still shown.
                if (msgType.equals("bind")) {
                    emailString = VerifyProtectPwdActivity.this.getResources().getString(
                            R.string.forgetpwd_bind_email);
                    textView.setText(String.format(emailString, email));
                } else if (msgType.equals("user_name")) {
                    emailString = VerifyProtectPwdActivity.this.getResources().getString(
                            R.string.forgetpwd_register_email);
                    textView.setText(String.format(emailString, email));
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(VerifyProtectPwdActivity.this);
                builder.setView(layout);
                // Both buttons have null listeners, so either one only closes the dialog.
                builder.setPositiveButton(
                        VerifyProtectPwdActivity.this.getResources().getString(R.string.confirm),
                        null).setNegativeButton(
                        VerifyProtectPwdActivity.this.getResources().getString(R.string.cancel),
                        null);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }

            @Override
            public void onFailure(String result) {
                // The failure text is shown as a long toast and the user stays on this screen.
                Toast.makeText(getBaseContext(), result, Toast.LENGTH_LONG).show();
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never closes the screen directly; it hides the keyboard if an answer field held it
        // and then opens the exit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideKeyboard();
            showBackDialog();
            return true;
        }
        // Only back is consumed here; other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause of this screen to Umeng analytics.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}

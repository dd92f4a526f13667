/*
 * Collects free-text feedback with a live 200-character limit and posts it together with the
 * user's identity and the app version. Tapping the send title button checks the text and opens an
 * email dialog. Confirming the dialog runs validateEmail and then submitFeedback, and that order
 * matters because validateEmail fills the email field that submitFeedback sends. The per-user
 * preference store is opened in onCreateView and read for the user name, bound phone and bound
 * email. The content, email and version fields are shared state, written by the click handler and
 * the dialog and read later when the request is built.
 */
package com.jalnedex.activity.persional;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.api.FeedbackRequest;
import com.jalnedex.callback.BackupCallback;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.common.AppConstants;

import java.util.Timer;
import java.util.TimerTask;

public class FeedbackActivity extends BaseActivity {
    private Context context;
    private SharedPreferences preferences, userPreferences;
    private ImageButton titleLeft;
    private TextView titleCenter, titleRight, textSizeView;
    private EditText feedbackContent, emailEditText;
    /**
     * Cursor positions captured in afterTextChanged so the trim below knows where the extra
     * character was typed.
     */
    private int selectionStart;
    private int selectionEnd;
    private String content, email, versionName;
    /**
     * Latest text reported by onTextChanged; afterTextChanged reads its length for the counter and
     * for the limit check.
     */
    private CharSequence inputText;
    private TextWatcher contentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //EditText实时监听
            inputText = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = feedbackContent.getSelectionStart();
            selectionEnd = feedbackContent.getSelectionEnd();
            // Shows the running count against the 200 limit, e.g. "37/200" after 37 characters.
            textSizeView.setText(inputText.length() + "/200");
            // When the count passes 200, the character just before the cursor and any selected
            // span are removed. For example, typing a 201st character at the end deletes the range
            // 200 to 201, leaving 200 characters.
            if (inputText.length() > 200) {
                //删除多余的输入文字
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionEnd;
                // Writing the trimmed text back fires this watcher again, and that run sees at
                // most 200 characters, so it does not trim a second time.
                feedbackContent.setText(s);
                feedbackContent.setSelection(tempSelection);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    finish();
                    break;
                case R.id.title_right:
                    MobclickAgent.onEvent(getBaseContext(), "sendfeedback");
                    // The text and app version are captured here so that submitFeedback, which
                    // runs later from the dialog, sends exactly what was on screen when send was
                    // tapped.
                    content = feedbackContent.getText().toString();
                    versionName = getVersionName();
                    // Empty text only shows a prompt; any non-empty text, even a single space,
                    // goes on to the email dialog.
                    if ("".equals(content) || content == null) {
                        showToast(getString(R.string.ysx_empty_input));
                    } else {
                        showEmailDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void onCreateView(View view) {
        context = this;
        preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        // The user-specific preference file is named by the value stored under "chivalrous_num" in
        // the shared "preferences" file, so each account reads its own name, phone and email.
        userPreferences =getSharedPreferences(preferences.getString("chivalrous_num",""),MODE_PRIVATE);
        titleLeft = view.findViewById(R.id.title_left);
        titleCenter = view.findViewById(R.id.title_center);
        titleRight = view.findViewById(R.id.title_right);
        feedbackContent = view.findViewById(R.id.about_feedback_content);
        textSizeView = view.findViewById(R.id.text_size);
        titleLeft.setVisibility(View.VISIBLE);
        titleRight.setVisibility(View.VISIBLE);
        titleCenter.setVisibility(View.VISIBLE);
        titleRight.setBackgroundColor(Color.TRANSPARENT);
        titleCenter.setText(R.string.ysx_does_title);
        // The keyboard request fires 200 ms later on a Timer thread instead of at once.
        showKeyboardDelayed(feedbackContent);
        titleRight.setOnClickListener(clickListener);
        titleLeft.setOnClickListener(clickListener);
        feedbackContent.addTextChangedListener(contentWatcher);
        // Together with the action-mode callback below, this stops the long-press copy and paste
        // menu on the feedback box.
        feedbackContent.setLongClickable(false);
        if( Build.VERSION.SDK_INT> Build.VERSION_CODES.HONEYCOMB)
        {
            //禁用文本选择和复制菜单
            feedbackContent.setTextIsSelectable(false);
            feedbackContent.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            // Returning false from onCreateActionMode aborts the selection action mode, so no
            // text-selection menu appears.
            feedbackContent.setCustomSelectionActionModeCallback(new ActionMode.Callback()
            {
                public boolean onPrepareActionMode(ActionMode mode, Menu menu)
                {
                    return false;
                }

                public void onDestroyActionMode(ActionMode mode)
                {
                }

                public boolean onCreateActionMode(ActionMode mode, Menu menu)
                {
                    return false;
                }

                public boolean onActionItemClicked(ActionMode mode, MenuItem item)
                {
                    return false;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs only from the dialog's submit button, after showEmailDialog has created emailEditText.
     * The request carries the user name, email, bound phone, the literal "android", the version
     * name, an empty field and the content. On success the screen closes; on failure a toast
     * appears and the text stays for another try.
     */
    private void submitFeedback() {

        if (validateEmail()) {
            FeedbackRequest feedbackRequest = new FeedbackRequest(this);
            feedbackRequest.submitFeedback(userPreferences.getString("user_name", ""),
                    email, userPreferences.getString("binding_phone", ""), "android", versionName,
                    "", content);
            feedbackRequest.setCallback(new BackupCallback() {
                @Override
                public void onSuccess() {
                    showToast(getString(R.string.ysx_submit_success));
                    finish();
                }

                @Override
                public void onFailure(String msg) {
                    showToast(getString(R.string.ysx_submit_fail));
                }
            });
        }
    }

    /**
     * Returns true for a non-blank email that passes AppConstants.isValidEmail, or for a blank
     * one, in which case the stored "binding_email" is used instead. A non-blank but malformed
     * address shows a format error and returns false, so no request is sent.
     */
    private boolean validateEmail() {
        email = emailEditText.getText().toString();
        if (!"".equals(email) && email != null) {
            if (AppConstants.isValidEmail(email)) {
                return true;
            } else {
                showToast(getString(R.string.ysx_email_format_error));
                return false;
            }
        } else {
            email = userPreferences.getString("binding_email", "");
            return true;
        }
    }

    /**
     * Inflates a new email view on each call, replacing emailEditText. When "emailstate" is "1"
     * the box is prefilled with the bound email. AlertDialog closes on either button, so after a
     * rejected email the user has to tap send again to reopen the dialog.
     */
    public void showEmailDialog() {

        View _view = LayoutInflater.from(context).inflate(R.layout.feedback_email, null);
        emailEditText = (EditText) _view.findViewById(R.id.feedback_emailaddress);
        emailEditText.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        String emailstate = userPreferences.getString("emailstate", "0");
        if( emailstate.equals("1") ){
            emailEditText.setText(userPreferences.getString("binding_email", ""));
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setView(_view)
                .setPositiveButton(R.string.ysx_submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitFeedback();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideKeyboard();
            }
        })
                .create()
                .show();
    }

    public void showKeyboardDelayed(final EditText editText) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                final InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 200L);
    }

    /**
     * Any exception here, such as the one raised when no view has focus and getCurrentFocus
     * returns null, is caught, so cancelling the dialog never crashes the screen.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        try {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Reads versionName from this package's own PackageInfo and returns null if the lookup throws.
     */
    public String getVersionName() {

        PackageManager manager;
        PackageInfo info = null;
        String version = null;
        manager = this.getPackageManager();
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

}

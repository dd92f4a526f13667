/*
 * Lets the user view and change the server address, port and http/https choice, validate them and
 * save them. The values last saved in the common preferences are read once into the "old" fields
 * and shown in the form; the switch listener records the chosen scheme in mNewHttpsState and fills
 * in that scheme's default port. Saving can be triggered by the action bar item, by the port
 * field's editor action, or by leaving when a value differs. In each case the entry goes through
 * submitIpSet's checks before doSubmitIpSet writes the preferences, repoints the SDK and closes
 * the screen. A hidden diagnostics panel opens after ten taps on the root view.
 */
package cn.drasalio.android.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.filebrowser.util.MSFilePreviewConfig;
import cn.drasalio.android.util.ScTextWatcher;
import cn.drasalio.android.utils.ContextUtils;
import cn.drasalio.android.utils.NetworkHelpers;
import cn.drasalio.android.utils.Preferences;
import cn.drasalio.android.utils.StringUtil;
import cn.drasalio.sdk.CloudhuaSDK;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.SwitchButton;
import cn.drasalio.widget.TextActionBarItem;

import com.jalnedex.R;

public class SetIpActivity extends BasicActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Item id passed to addActionBarItem and matched again in onHandleActionBarItemClick to start
     * a save.
     */
    private final static int ACTION_ITEM_SUBMIT_IPSET   = 100;

    private SwitchButton mBoxHttps;

    private EditText     mEdtServiceIP, mEdtServicePort;

    /**
     * The mOld fields hold the values loaded from preferences for later comparison; mNewHttpsState
     * is set only by the switch listener and stays null until the switch fires it.
     */
    private String       mNewHttpsState, mOldHttpsState, mOldServerIp, mOldServerPort;
    private Preferences  config;
    private View         mTestPanel;
    private TextView     mTestResult;

    /**
     * Counts taps on the root view toward the ten needed to reveal the diagnostics panel.
     */
    int                  click = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Must be loaded before refreshUIData, which reads the saved server values from it.
        config = Preferences.getCommon(SetIpActivity.this);

        initUIView();
        // Views are looked up here before refreshUIData, which writes into them.
        refreshUIView();
        refreshUIData();
    }

    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Back;
    }

    private void initUIView() {

        TextActionBarItem textItem = getSuActionBar().newActionBarItem(TextActionBarItem.class);
        textItem.setContentDescription(getString(R.string.save));
        addActionBarItem(textItem, ACTION_ITEM_SUBMIT_IPSET);
    }

    private void refreshUIData() {

        setTitle(getString(R.string.title_setip));
        // Defaults are empty strings for address and port and "http" for the scheme, so the
        // comparison in checkTextDifference never meets a null old value.
        mOldServerIp = config.getString("server_ip", "");
        mOldServerPort = config.getString("server_port", "");
        mOldHttpsState = config.getString("server_https", "http");
        mBoxHttps.setChecked("https".equals(mOldHttpsState) ? true : false);
        // The saved port is written after setChecked, so it replaces any default port the check
        // listener may have put into the field.
        mEdtServiceIP.setText(mOldServerIp);
        mEdtServicePort.setText(mOldServerPort);
        // Only the port field gets the editor action, so the keyboard's action key on the last
        // field starts a save.
        mEdtServicePort.setOnEditorActionListener(this);
    }

    private void refreshUIView() {
        mBoxHttps = (SwitchButton) findViewById(R.id.btn_login_https);

        mEdtServiceIP = (EditText) findViewById(R.id.edit_login_ip);
        mEdtServicePort = (EditText) findViewById(R.id.edit_login_port);

        ImageView btnIpDeleteImg = (ImageView) findViewById(R.id.login_ip_cancel);
        ImageView btnPortDeleteImg = (ImageView) findViewById(R.id.login_port_cancel);
        btnIpDeleteImg.setOnClickListener(this);
        btnPortDeleteImg.setOnClickListener(this);

        // Each watcher is given its field and that field's clear icon.
        ScTextWatcher ipWatcher = new ScTextWatcher(SetIpActivity.this, mEdtServiceIP, btnIpDeleteImg);
        ScTextWatcher portWatcher = new ScTextWatcher(SetIpActivity.this, mEdtServicePort, btnPortDeleteImg);
        mEdtServiceIP.addTextChangedListener(ipWatcher);
        mEdtServicePort.addTextChangedListener(portWatcher);

        mBoxHttps.setOnCheckedChangeListener(listener);
        initTest();
    }

    private void initTest() {
        mTestPanel = findViewById(R.id.check_program_panel);
        View button = findViewById(R.id.run_check_program);
        mTestResult = (TextView) findViewById(R.id.check_result);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // checkApp runs synchronously on the UI thread, so the button is re-enabled as
                // soon as the report is built.
                v.setEnabled(false);
                checkApp();
                v.setEnabled(true);
            }
        });

        // 打开检测程序的方法
        findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Once the panel is visible, taps are ignored and the count stays at ten; no code
                // here hides the panel again.
                if (mTestPanel.getVisibility() == View.VISIBLE)
                    return;

                click++;

                // Only the tenth tap shows the panel; the count is not reset.
                if (click == 10) {
                    showMsgToast("开启检测程序");
                    mTestPanel.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * 检测程序是否就绪
     */
    private void checkApp() {
        // Builds a plain-text report of network type, OS level, device, app version, server URL
        // and the running processes, then the SDK readiness and whether each service field is set.
        // Each item is on its own line.
        StringBuilder builder = new StringBuilder();
        builder.append("Net:").append(NetworkHelpers.getCurrentNetType(this)).append("(0:数据 | 1:WIFI)").append("\n");
        builder.append("Android:").append(Build.VERSION.SDK_INT).append("\n");
        builder.append("Device:").append(Build.DEVICE).append("\n");
        builder.append("Version:").append(ContextUtils.getAppVersionName()).append("\n");
        builder.append("Server:").append(getServerUrl()).append("\n");

        builder.append("进程启动检查:").append("\n");
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
        // Iterates the list returned by getRunningAppProcesses without a null check.
        for (ActivityManager.RunningAppProcessInfo info : processList) {
            builder.append(info.pid).append(" | ").append(info.processName).append("\n");
        }

        builder.append("服务是否就绪:").append("\n");
        try {
            builder.append(CloudhuaSDK.isCloudSDKReady()).append("\n");

            builder.append("检查服务状态:").append("\n");
            builder.append("mFeatureService:").append(CloudhuaSDK.getFeatureService() != null).append("\n");
            builder.append("mAccountService:").append(mAccountService != null).append("\n");
            builder.append("mActionService:").append(mActionService != null).append("\n");
            builder.append("mTransService:").append(mTransService != null).append("\n");
            builder.append("mShareService:").append(mShareService != null).append("\n");
            builder.append("mViewService:").append(mViewService != null).append("\n");
            builder.append("mMsgService:").append(mMsgService != null).append("\n");
            builder.append("mFileSubscribeService:").append(mFileSubscribeService != null).append("\n");
            builder.append("mFileHistoryService:").append(mFileHistoryService != null).append("\n");
            builder.append("mMediaService:").append(mMediaService != null).append("\n");
            builder.append("mFavoritesActionService:").append(mFavoritesActionService != null).append("\n");
            // After the report lines are built, the current form entry is also validated and saved
            // through the normal path, which finishes the screen on success.
            submitIpSet();
        } catch (Throwable e) {
            // Any throwable from the SDK calls or the save is written into the report as "false:"
            // plus the exception, so the text already built is still shown.
            builder.append(false).append(":").append(e).append("\n");
        }

        mTestResult.setText(builder.toString());
    }

    public void checkTextDifference() {
        String ip_text = mEdtServiceIP.getText().toString().trim();
        String port_text = mEdtServicePort.getText().toString().trim();
        if (!(mOldServerIp.equals(ip_text) && mOldServerPort.equals(port_text) && mOldHttpsState.equals(mNewHttpsState))) {
            submitIpSet();
        }
    }

    private void submitIpSet() {
        String ip_text = mEdtServiceIP.getText().toString().trim();
        String port_text = mEdtServicePort.getText().toString().trim();

        boolean checkSuccess = false;
        int errorMsgId = 0;
        try {
            // Checks run in order, so only the first failure is reported: empty address, then
            // empty port, then port outside 0 to 65535.
            if (ip_text.length() <= 0) {
                errorMsgId = R.string.empty_input_server_ip;
            } else if (port_text.length() <= 0) {
                errorMsgId = R.string.empty_input_erver_port;
            } else if (Integer.parseInt(port_text) > 65535 || Integer.parseInt(port_text) < 0) {
                errorMsgId = R.string.error_server_port;
            } else {
                checkSuccess = true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            errorMsgId = R.string.error_server_port;
        }
        if (checkSuccess) {
            doSubmitIpSet(ip_text, port_text, mNewHttpsState);
        } else if (errorMsgId > 0) {
            showMsgToast(getString(errorMsgId));
        }
    }

    @Override
    public boolean onHandleLeftActionBarItemClick(int viewId) {
        // Only the id -1 goes through onBackPressed, so that the changed-value check runs before
        // leaving.
        if (viewId == -1) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        int id = item.getItemId();
        switch (id) {
        case ACTION_ITEM_SUBMIT_IPSET:
            submitIpSet();
            break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Unsaved changes are submitted first; if validation fails, a toast is shown and the
        // screen still closes without saving.
        checkTextDifference();
        finish();
    }

    /**
     * Switching the scheme sets mNewHttpsState and replaces the port field with the default port
     * string for that scheme, overwriting whatever the user typed.
     */
    CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.btn_login_https) {
                if (isChecked) {
                    mNewHttpsState = "https";
                    mEdtServicePort.setText(getString(R.string.https_port));
                } else {
                    mNewHttpsState = "http";
                    mEdtServicePort.setText(getString(R.string.http_port));
                }
            }
        }
    };

    private void doSubmitIpSet(String address, String port, String mNewHttpsState) {
        // A null or empty scheme, as when the switch was never toggled, is stored as "http".
        String https = TextUtils.isEmpty(mNewHttpsState) ? "http" : mNewHttpsState;
        // The cached "account_server" entry is removed in the same edit; apply writes the edit to
        // disk asynchronously.
        config.edit().putString("server_ip", address).putString("server_port", port)
                .putString("server_https", https).remove("account_server").apply();
        // The same URI, built from scheme, address and port, is given to the file preview config
        // and to the SDK.
        MSFilePreviewConfig.initConfig(StringUtil.getServerUri(https, address, port));
        CloudhuaSDK.changeServerUrl(StringUtil.getServerUri(https, address, port));
        finish();
    }

    @Override
    public void onClick(View v) {
        EditText editText = null;
        // The keyboard is hidden for every click, even when the clicked view is neither clear
        // icon.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }

        switch (v.getId()) {
        case R.id.login_ip_cancel:
            editText = mEdtServiceIP;
            break;
        case R.id.login_port_cancel:
            editText = mEdtServicePort;
            break;
        default:
            break;
        }

        // Only the two clear icons select a field, and clearing it leaves the other field
        // unchanged.
        if (editText != null) {
            editText.setText("");
        }
    }

    @Override
    public int getContentViewID() {
        return R.layout.yun_activity_ipset;
    }

    @Override
    public int getNeedServiceType() {
        // Bit flags of the services this screen asks the base activity to bind; checkApp reports
        // whether the matching service fields are set.
        return ACCOUNT_SERVICE | ACTION_SERVICE | TRANSPORT_SERVICE | SHARE_SERVICE | VIEW_SERVICE | MESSAGE_SERVICE | FILE_SUBSCRIBE_SERVICE | FILE_HISTORY_SERVICE | MEDIA_SERVICE | FAVORITES_SERVICE;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Any editor action on the port field saves; returning false leaves the default editor
        // handling in place.
        submitIpSet();
        return false;
    }
}

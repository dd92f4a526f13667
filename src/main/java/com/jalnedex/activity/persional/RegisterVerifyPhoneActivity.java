/*
 * Registration screen where the user enters an SMS verification code. initViews starts a
 * countdown, reads the user name and password from the launching intent, and copies them into
 * AppConfig. It also routes taps on the timer, verify and back buttons to a RegisterClickListener.
 * The three public methods each build one request with this context and run it with a callback
 * that is given this activity. verifyCode sends the typed code, registerAccount sends the
 * credentials and device info, and submitDeviceInfo sends the IMEI, device name and credentials.
 * The listener and the callbacks hold the activity and so can trigger these methods in turn.
 */
package com.jalnedex.activity.persional;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.stats.agent.StatsAgent;
import com.jalnedex.R;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.config.AppConfig;
import com.jalnedex.request.DeviceRegisterRequest;
import com.jalnedex.request.RegisterRequest;
import com.jalnedex.request.VerifyCodeRequest;
import com.jalnedex.util.DeviceUtils;

/**
 * 描述：验证码界面
 */
public class RegisterVerifyPhoneActivity extends BaseActivity {
    private static String IS_CHECKED_KEY = "isChecked";
    private static String PATTERN_PASSWORD_KEY = "PatternPassword";

    private ImageButton leftButton; // 返回按钮
    private TextView titleView; // 标题
    private ImageButton rightButton; // 右按钮
    Button timeButton; // 时间按钮
    private Button verifyButton; // 提交验证按钮
    Context context; // 上下文
    private SharedPreferences preferences; // 偏好设置

    /**
     * Built in initViews with this activity; timeButton is package-visible alongside it.
     */
    VerifyCodeTimer countDownTimer; // 时间控件
    /**
     * Created at construction, so it is tied to the looper of the thread that builds the activity.
     */
    final Handler handler = new Handler();

    private EditText codeEdit;
    private String password; // 密码
    private String userName; // 用户名

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_verifycode;
    }

    @Override
    protected void initViews(View view) {

        context = this;

        // 短信验证的定时器
        countDownTimer = new VerifyCodeTimer(this, 60000L, 1000L);
        // A 60000 ms span with a 1000 ms step, started as soon as the screen is built, before the
        // user taps anything.
        countDownTimer.start();

        leftButton = (ImageButton) view.findViewById(R.id.title_left);
        titleView = (TextView) view.findViewById(R.id.title_center);
        rightButton = (ImageButton) view.findViewById(R.id.title_right);

        // 控件
        timeButton = (Button) view.findViewById(R.id.time_button);
        verifyButton = (Button) view.findViewById(R.id.verify_button);
        codeEdit = (EditText) view.findViewById(R.id.verify_code);

        // 按钮
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        // 标题
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.str_top_code_title);

        // getStringExtra returns null when an extra is absent, so userName or password can be null
        // here.
        userName = ((Activity) context).getIntent().getStringExtra("name");
        password = ((Activity) context).getIntent().getStringExtra("pwd");

        // Stored in static AppConfig fields so code outside this activity can read the same
        // credentials.
        AppConfig.userName = userName;
        AppConfig.password = password;

        timeButton.setOnClickListener(clickListener);
        verifyButton.setOnClickListener(clickListener);
        leftButton.setOnClickListener(clickListener);

        // Private "preferences" file for this app.
        preferences = getSharedPreferences("preferences", MODE_PRIVATE);
    }

    private View.OnClickListener clickListener = new RegisterClickListener(
            this);

    public void registerAccount() {
        RegisterRequest request = new RegisterRequest(context);
        // The same device-info string is sent as deviceName in submitDeviceInfo.
        String deviceInfo = DeviceUtils.getDeviceInfo(this);
        request.setParams(userName, password, deviceInfo);
        request.execute(new RegisterCallback(this));
    }

    public void verifyCode() {
        // The code is sent exactly as typed, with no trimming or length check.
        String code = codeEdit.getText().toString();
        VerifyCodeRequest request = new VerifyCodeRequest(context);
        request.setParams(userName, code);
        request.execute(new VerifyCodeCallback(this));
    }

    public void submitDeviceInfo() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // getDeviceId requires the phone-state permission on Android.
        String imei = tm.getDeviceId();
        String deviceName = DeviceUtils.getDeviceInfo(this);
        DeviceRegisterRequest request = new DeviceRegisterRequest(context);
        request.setParams(imei, deviceName, userName, password);
        request.execute(new RegisterResultCallback(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatsAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsAgent.onResume(this);
    }
}

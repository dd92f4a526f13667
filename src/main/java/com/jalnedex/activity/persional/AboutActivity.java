package com.jalnedex.activity.persional;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drasalio.android.utils.ContextUtils;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.activity.LoginAndRegister.RegisterHuaWeiClauseActivity;
import com.jalnedex.activity.LoginAndRegister.RegisterHuaWeiPolicyActivity;
import com.jalnedex.activity.update.CheckVersionDialog;
import com.jalnedex.api.VersionCheckRequest;
import com.jalnedex.callback.VersionCallback;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.util.AppVersionUtil;
import com.jalnedex.util.DeviceIdUtil;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

	/**
	 * Set to this activity in onCreateView; checkUpdate and the feedback click read it, so they
	 * rely on onCreateView having run.
	 */
	private Context context;
	private ImageButton titleLeftButton;
	private ImageButton titleRightButton;
	private TextView titleCenter;
	private Button recommendButton;
	private Button feedbackButton;
	private RelativeLayout versionUpdateLayout;
	private TextView versionNumberText;
	private TextView checkVersionText;
	private TextView registerClauseText;
	private TextView registerPolicyText;
	private TextView copyrightText;

	private ApplicationInfo appInfo = null;
	private String channel = null;
	private SharedPreferences preferences;
	private SharedPreferences userPreferences;
	private String deviceInfo;
	/**
	 * Set together with downloadUrl, updateNote and packageMd5 by the success callback in
	 * checkUpdate, and read by updateHandler for message 1.
	 */
	private String latestVersion;
	private String downloadUrl;
	private String updateNote;
	private String packageMd5;
	private String failMessage;

	/**
	 * A Handler built with no arguments is tied to the looper of the thread that creates it, here
	 * the activity's thread, so the toast and dialog are shown there even when the version
	 * callbacks run elsewhere. The switch runs after super.dispatchMessage: -1 shows failMessage,
	 * 1 opens the update dialog, and other codes are ignored.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
				case -1:
					showCenterToast(failMessage);
					break;
				case 1:
					CheckVersionDialog cvdialog = new CheckVersionDialog(
							AboutActivity.this);
					cvdialog.show(latestVersion, downloadUrl, updateNote,
							packageMd5);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * The user preferences file is named by the value stored under chivalrous_num in the shared
	 * preferences file.
	 */
	public void loadPreferences() {
		preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		userPreferences = getSharedPreferences(
				preferences.getString("chivalrous_num", ""),
				Context.MODE_PRIVATE);
	}

	/**
	 * Reads the channel from the UMENG_CHANNEL meta-data in the manifest and the version name from
	 * the package info. A failed lookup is only printed and leaves that field or text unchanged.
	 */
	public void loadVersionInfo() {
		// 获取渠道号
		try {
			appInfo = ContextUtils
					.getContext()
					.getPackageManager()
					.getApplicationInfo(
							ContextUtils.getContext().getPackageName(),
							PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
			versionNumberText.setText(getResources().getString(R.string.ysx_version, packageInfo.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The CheckVersion flag in the user preferences chooses between the update-available and
		// latest-version labels; an absent flag counts as latest.
		if (userPreferences.getBoolean("CheckVersion", false)) {
			checkVersionText.setText(R.string.ysx_update_exists);
		} else {
			checkVersionText.setText(R.string.ysx_latest_version);
		}
		if (!channel.isEmpty() && channel.equals("huawei")) {
			copyrightText.setText(getString(R.string.ysx_ui_copyright_huawei));
		} else {
			copyrightText.setText(getString(R.string.ysx_ui_copyright));
		}
	}

	// 触发检测版本更新
	public void checkUpdate() {

		// Sends the platform type, device id, version code and package name along with a progress
		// message. Any exception while building or sending is printed, and the check then ends
		// without a message.
		try {
			deviceInfo = AppVersionUtil.getVersionCode(getBaseContext());
			String deviceid = DeviceIdUtil.getDeviceId(this);
			VersionCheckRequest request = new VersionCheckRequest(this);
			String deviceType = "android";
			request.checkVersionExtra(deviceType, deviceid, deviceInfo,
                    context.getPackageName(), getString(R.string.ysx_finding_update));
			request.setCallback(new VersionCallback() {
				@Override
				public void CheckVersionFail(String error) {
					// Each callback stores its data in fields first and only then posts the
					// message, so the handler reads values from this answer.
					failMessage = error;
					updateHandler.sendEmptyMessage(-1);
				}

				@Override
				public void CheckVersionSuccess(String version,
						String downloadUrl, String updateTips, String md5) {
					AboutActivity.this.downloadUrl = downloadUrl;
					latestVersion = version;
					updateNote = updateTips;
					packageMd5 = md5;
					updateHandler.sendEmptyMessage(1);
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected int getContentView() {
		return R.layout.activity_about;
	}

	public void initTopUiView(View view) {
		titleLeftButton = (ImageButton) view.findViewById(R.id.title_left);
		titleCenter = (TextView) view.findViewById(R.id.title_center);
		titleRightButton = (ImageButton) view.findViewById(R.id.title_right);

		titleLeftButton.setOnClickListener(clickListener);
		titleLeftButton.setVisibility(View.VISIBLE);
		titleRightButton.setVisibility(View.GONE);
		titleCenter.setVisibility(View.VISIBLE);
		titleCenter.setText(R.string.str_top_about_title);
	}

	public void initUiView(View view) {
		// 获取控件
		copyrightText = (TextView) view.findViewById(R.id.tv_copyright);
		versionNumberText = (TextView) view
				.findViewById(R.id.about_version_number);
		versionUpdateLayout = (RelativeLayout) view
				.findViewById(R.id.about_version_update);
		recommendButton = (Button) view.findViewById(R.id.about_recommend);
		feedbackButton = (Button) view.findViewById(R.id.about_feedback);
		checkVersionText = (TextView) view
				.findViewById(R.id.check_change_version);
        // These two views are looked up on the activity rather than on the view passed in.
        registerClauseText = (TextView) findViewById(R.id.register_clause);
        registerPolicyText = (TextView) findViewById(R.id.register_policy);

		// 设置事件
		versionUpdateLayout.setOnClickListener(clickListener);
		recommendButton.setOnClickListener(clickListener);
		feedbackButton.setOnClickListener(clickListener);
        registerPolicyText.setOnClickListener(clickListener);
        registerClauseText.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
          // Either branch of the channel test starts RegisterHuaWeiPolicyActivity; the clause case
          // below works the same way with RegisterHuaWeiClauseActivity.
          case R.id.register_policy:
                  if (!channel.isEmpty() && channel.equals("huawei")) {
                      intent = new Intent(getBaseContext(), RegisterHuaWeiPolicyActivity.class);
                      startActivity(intent);
                  } else {
                      intent = new Intent(getBaseContext(), RegisterHuaWeiPolicyActivity.class);
                      startActivity(intent);
                  }
                break;
                case R.id.register_clause:
                     if (!channel.isEmpty() && channel.equals("huawei")) {
                         intent = new Intent(getBaseContext(), RegisterHuaWeiClauseActivity.class);
                         startActivity(intent);
                     } else {
                         intent = new Intent(getBaseContext(), RegisterHuaWeiClauseActivity.class);
                         startActivity(intent);
                     }
                break;
			case R.id.about_feedback:
				MobclickAgent.onEvent(getBaseContext(), "feedback"); // 友盟计数
				intent = new Intent(context, FeedbackActivity.class);
				startActivity(intent);
				break;
			case R.id.about_version_update:
				checkUpdate();
				break;
			case R.id.title_left:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreateView(View view) {
		// context is set first because the click handlers use it. loadPreferences and initUiView
		// must both come before loadVersionInfo, which reads userPreferences and writes into the
		// text views.
		context = this;
		loadPreferences();
		initUiView(view);
		initTopUiView(view);
		loadVersionInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}

/*
 * Shows a dialog-sized screen offering the app upgrade described by the UpGradeInfo in its
 * starting intent, and hands the download to UpdateService. initUI fills the views and decides
 * whether the upgrade is forced. onClick stores the reminder interval through UpdateManager,
 * starts the service and finishes, unless the upgrade is forced, in which case the screen stays
 * open under a progress dialog. In forced mode a receiver follows the service's
 * "cn.drasalio.android.version_upgrade" broadcasts to move that dialog and report the final
 * result, and onDestroy unregisters it under the same condition that registered it.
 */
package cn.drasalio.android.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.log.Log;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.CustomProgressDialog;

import com.drasalio.client.model.UpGradeInfo;
import com.jalnedex.R;

public class UpdateActivity extends BasicActivity implements View.OnClickListener {
		protected static final String TAG = "UpdateActivity";
		public static final String EXTRA_VERSION = "extra_version";

			private CustomProgressDialog mOpenFileProgressDialog;
			private CheckBox mCheckBox;
			private Button cancel;
			private UpGradeInfo mUpGradeInfo;
			private TextView mDescription;
			private TextView mAppCurrentVersion; // 当前版本号
			private TextView mAppNewVersion; // 最新版本的版本号
			/**
			 * Set once in initUI from the info's IsForceUpdate text and never changed afterwards,
			 * which keeps the receiver registration in initUI and the unregistration in onDestroy
			 * paired.
			 */
			private boolean forceUpdate = false;
			private TextView mWarning;
			private TextView mTitile;

			private void initUI() {
				Display display = getWindowManager().getDefaultDisplay();
				Intent intent = getIntent();
				mUpGradeInfo = (UpGradeInfo) intent.getSerializableExtra(EXTRA_VERSION);
				Point size = new Point();
				display.getSize(size);
				// The width is 95% of the shorter screen side, so it fits in either orientation;
				// on a 1080 by 1920 display it becomes 1026 pixels.
				int width = Math.min(size.x, size.y);
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.width = (int) (width * 0.95f);
				getWindow().setAttributes(params);
				mCheckBox = (CheckBox) findViewById(R.id.activity_upgrade_info_checkbox);
				cancel = (Button) findViewById(R.id.activity_upgrade_info_cancle_btn);

				mDescription = (TextView) findViewById(R.id.activity_upgrade_info_description);
				mAppCurrentVersion = (TextView) findViewById(R.id.app_current_version);
				mAppNewVersion = (TextView) findViewById(R.id.app_new_version);
				mWarning = (TextView) findViewById(R.id.ingnore_warning);
				mTitile=(TextView)findViewById(androidx.core.R.id.title);
				// Without content nothing is parsed, so forceUpdate stays false and the
				// new-version text is left as the layout has it.
				if (mUpGradeInfo != null && mUpGradeInfo.content != null) {
					forceUpdate = Boolean.parseBoolean(mUpGradeInfo.IsForceUpdate);
					mDescription.setText(mUpGradeInfo.content);
					mAppNewVersion.setText(getString(R.string.version_new_update) + " : " + mUpGradeInfo.vName);
				}
				// Forced mode turns the cancel button into an exit, hides the reminder checkbox
				// and registers the progress receiver, which only this mode uses.
				if (forceUpdate) {
					showMsgToast(getString(R.string.no_longer_support_version));
					cancel.setText(R.string.exit);
					mCheckBox.setVisibility(View.GONE);
					mWarning.setVisibility(View.VISIBLE);
					mTitile.setText(getString(R.string.drasalio_important_upgrade));
					IntentFilter filter = new IntentFilter("cn.drasalio.android.version_upgrade");
					registerReceiver(mUpgradeBroadcastReceiver, filter);
				}

				try {
					String appCurrentVersion = UpdateManager.getCurrentVersionName(this);
					mAppCurrentVersion.setText(getString(R.string.version_need_noupdate) + " : " + appCurrentVersion);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				getSuActionBar().setVisibility(View.GONE);
			}

			/**
			 * Values below 100 only move the dialog; the service's setProgress sends 99 in place
			 * of 100, so 100 arrives only with the final message that carries "upgrade_result".
			 */
			BroadcastReceiver mUpgradeBroadcastReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getExtras() != null && intent.getExtras().containsKey("upgrade_progress")) {
						int progress = intent.getIntExtra("upgrade_progress", 0);
						Log.i(TAG, "progress=" + progress);
						updateProgress(progress);
						if (progress == 100) {
							String result = intent.getStringExtra("upgrade_result");
							if (result == null) {
								return;
							}
							// UpdateService also reports FAIL when the download throws, so this
							// message appears for those errors as well as for a checksum mismatch.
							if (result.equals(UpdateService.FAIL)) {
								showMsgToast(getString(R.string.apk_md5_not_match));
							}
							if (result.equals(UpdateService.CANCELED)) {
								showMsgToast(getString(R.string.download_canceled));
							}
						}
					}
				}
			};

			private void showUpdateProgressDlg() {
				mOpenFileProgressDialog = new CustomProgressDialog(this, getString(R.string.new_version_downloading), getString(R.string.loading));
				mOpenFileProgressDialog.setMax(100);
				mOpenFileProgressDialog.setCanceledOnTouchOutside(false);
				mOpenFileProgressDialog.setCancelable(true);
				// Cancelling sends an intent flagged with CANCELED_KEY, which makes the service's
				// download loop stop after its current buffer, and then leaves the app.
				mOpenFileProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// 用户取消下载时直接退出应用程序
						Intent intent = new Intent(UpdateActivity.this, UpdateService.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean(UpdateService.CANCELED_KEY, true);
						intent.putExtras(bundle);
						startService(intent);
						appExit();
					}
				});
				mOpenFileProgressDialog.show();
			}

			private void updateProgress(int progress) {
				// Null until showUpdateProgressDlg runs, so progress that arrives before the
				// upgrade button is pressed is ignored.
				if (mOpenFileProgressDialog != null) {
					if (progress == 100) {
						mOpenFileProgressDialog.dismiss();
					} else {
						mOpenFileProgressDialog.setProgress(progress);
					}
				}
			}

			@Override
			public void onBackPressed() {
				if (forceUpdate) {
					appExit();
				}
				super.onBackPressed();
			}

			@Override
			public void onClick(View view) {
				try {
					int id = view.getId();
					// The checkbox is saved on every click, whichever button: checked gives
					// 7*24*3600*1000 = 604,800,000 ms (one week, still within int range) between
					// automatic offers; unchecked gives 0, so needCheck passes at any later time.
					if (mCheckBox.isChecked()) {
						UpdateManager.config(UpdateActivity.this, 7 * 24 * 3600 * 1000, true);
					} else {
						UpdateManager.config(UpdateActivity.this, 0, true);
					}
					boolean showProgressDlg = false;
					switch (id) {
					// A forced upgrade keeps this screen open with the progress dialog; otherwise
					// the download runs in the service and the screen closes.
					case R.id.activity_upgrade_info_upgrade_btn:
						showMsgToast(getString(R.string.new_version_downloading));
						if (forceUpdate) {
							showProgressDlg = true;
						}
						Intent intent = new Intent(UpdateActivity.this, UpdateService.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("files", mUpGradeInfo);
						intent.putExtras(bundle);
						startService(intent);
						break;
					case R.id.activity_upgrade_info_cancle_btn:
						if (forceUpdate) {
							appExit();
						}
						break;
					}
					// Every path without the dialog finishes, including the cancel button when not
					// forced and any other clicked view.
					if (showProgressDlg) {
						showUpdateProgressDlg();
					} else {
						finish();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

				initUI();
			}

			@Override
			protected void onDestroy() {
				if (forceUpdate) {
					unregisterReceiver(mUpgradeBroadcastReceiver);
				}
				super.onDestroy();
			}

			/**
			 * Empty type here, and initUI also hides the bar returned by getSuActionBar.
			 */
			@Override
			public ActionBar.Type getActionBarType() {
				return ActionBar.Type.Empty;
			}

			@Override
			public int getContentViewID() {
				return R.layout.yun_activity_update_info;
			}

			@Override
			public boolean onHandleActionBarItemClick(ActionBarItem item, int action) {
				return false;
			}

			@Override
			public int getNeedServiceType() {
				return 0;
			}

			@Override
			public boolean onHandleLeftActionBarItemClick(int action) {
				return false;
			}

		}

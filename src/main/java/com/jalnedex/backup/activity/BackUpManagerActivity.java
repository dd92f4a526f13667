/*
 * Backup settings screen: three persisted switches (album backup, safe-box backup, network
 * auto-backup) plus entry points to the album folder chooser, the safe-box chooser and a contacts
 * screen behind a permission check. Switch changes update a boolean field, commit it to the
 * per-user preferences, and, for album and safe-box, bind the matching backup service whose
 * connection callback either queues or cancels work based on that field. Turning a backup off also
 * starts a background thread that removes that table's transfer tasks. Once the inherited account,
 * action and transport services have connected three times in total, config() performs an SSO
 * login.
 */
package com.jalnedex.backup.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.utils.Preferences;
import cn.drasalio.android.utils.SDCardUtil;
import cn.drasalio.android.utils.StringUtil;
import cn.drasalio.backup.album.ImagesFolder;
import cn.drasalio.backup.album.PicChooserActivity;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.SwitchButton;
import cn.drasalio.widget.TextActionBarItem;

import com.jalnedex.R;
import com.jalnedex.backup.bean.BackUpTaskBean;
import com.jalnedex.backup.db.BackUpTaskDBUtil;
import com.jalnedex.backup.db.PhotoBackUpDBUtil;
import com.jalnedex.backup.db.SafeBoxBackUpDBUtil;
import com.jalnedex.backup.service.AlbumSynCloudService;
import com.jalnedex.backup.service.SafeBoxBackUpService;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.UserSafeboxUtil;

import permissions.dispatcher.PermissionRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 备份管理
 */
public class BackUpManagerActivity extends BasicActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "BackUpManagerActivity";
	// 相册备份 安全箱备份 网络自动备份
	private ActionBar mActionBar;
	private TextView mBackupMsg;
	private SwitchButton mBtnBackPic, mBtnBackBox, mBtnNet,mBtnWiFi;
	private LinearLayout mBtnPicBackState, mBtnSafeBoxBackState;
	private RelativeLayout mAddressBookBackUp;
	/**
	 * pref is the shared "preferences" file; UserPref is a per-user file whose name is the
	 * "chivalrous_num" value read from pref, and it holds all three switch states.
	 */
	private SharedPreferences pref, UserPref;
	/**
	 * These flags mirror the committed switch states and are read later by the service connection
	 * callbacks, so they must be set before the bind call.
	 */
	private boolean isPicBack = false;
	private boolean isBoxBack = false;
	private boolean isNetBack = false;
	private TextView mTvAblum, mTvSafeBox;

	/**
	 * Key into the common Preferences whose stored value is itself used as a second key in
	 * config().
	 */
	public static final String ACCOUNT = "account";
    /**
     * Counts service connections reported to onServiceConnected; reaching 3 triggers config() and
     * resets to 0.
     */
    int connectedCount=0;
	@Override
	public ActionBar.Type getActionBarType() {
		return ActionBar.Type.Back;
	}

	@Override
	public int getContentViewID() {
		return R.layout.activity_backup_manager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		initUIView();
		initDefaultData();
		refreshUIView();
	}
	
	private void initActionBar(){
		mActionBar = getSuActionBar();
		mActionBar.setTitle(getResources().getString(R.string.ysx_ui_backup));
		TextActionBarItem saveItem = mActionBar
				.newActionBarItem(TextActionBarItem.class);
		saveItem.setContentDescription("");
		addActionBarItem(saveItem, 0);
		// Hides the action bar's last child view after the empty-description text item has been
		// added.
		mActionBar.getChildAt(mActionBar.getChildCount()-1).setVisibility(View.INVISIBLE);
	}

	private void initDefaultData() {
		pref = getSharedPreferences("preferences", MODE_PRIVATE);
		UserPref = getSharedPreferences(pref.getString("chivalrous_num", null),
				MODE_PRIVATE);
		// Field values are loaded here from UserPref; refreshUIView later reads the same keys
		// again to set the switches.
		isPicBack = UserPref.getBoolean("key_pic_back_state", false);
		isBoxBack = UserPref.getBoolean("key_box_back_state", false);
		isNetBack = UserPref.getBoolean("key_net_autoback", false);
		List<ImagesFolder> picFolders = PhotoBackUpDBUtil.getInstance().query(
				getBaseContext());
		// 第一次使用备份功能默认相机照片备份
		if (null != picFolders && picFolders.size() <= 0
				&& SDCardUtil.isSDCardReady()) {
			// For example, with the storage root at /sdcard this checks /sdcard/DCIM/Camera and,
			// if it exists, saves one checked folder named "Camera".
			String cameraPath = SDCardUtil.getSdDirectory() + File.separator
					+ "DCIM" + File.separator + "Camera";
			File f = new File(cameraPath);
			if (f.exists()) {
				List<ImagesFolder> mFolders = new ArrayList<ImagesFolder>();
				ImagesFolder map = new ImagesFolder();
				map.setDir(f.getPath());
				map.setItemIsCheck(true);
				map.setName(f.getName());
				mFolders.add(map);
				PhotoBackUpDBUtil.getInstance().createAndupdata(
						getBaseContext(), mFolders);
			}
		}
	}

	private void initUIView() {
		mBackupMsg=(TextView) findViewById(R.id.tv_backup_msg);
		mTvAblum = (TextView) findViewById(R.id.tv_backup_album);
		mTvSafeBox = (TextView) findViewById(R.id.tv_backup_safebox);
		mAddressBookBackUp = (RelativeLayout) findViewById(R.id.address_book_backup);
		mBtnBackPic = (SwitchButton) findViewById(R.id.btn_pic_back);
		mBtnPicBackState = (LinearLayout) findViewById(R.id.btn_pic_choose);
		mBtnBackBox = (SwitchButton) findViewById(R.id.btn_safebox_back);
		mBtnNet = (SwitchButton) findViewById(R.id.btn_net_autoback);
		mBtnSafeBoxBackState = (LinearLayout) findViewById(R.id.btn_safebox_choose);
		mBtnWiFi=(SwitchButton) findViewById(R.id.btn_wifi_back);
		mBtnBackPic.setOnCheckedChangeListener(this);
		mBtnPicBackState.setOnClickListener(this);
		mBtnBackBox.setOnCheckedChangeListener(this);
		mBtnNet.setOnCheckedChangeListener(this);
		mBtnSafeBoxBackState.setOnClickListener(this);
		mAddressBookBackUp.setOnClickListener(this);
		mBtnWiFi.setOnCheckedChangeListener(this);

	}

	private void refreshUIView() {
		mBtnBackPic.setChecked(UserPref.getBoolean("key_pic_back_state",
				false));
		mBtnBackBox.setChecked(UserPref.getBoolean("key_box_back_state",
				false));
		mBtnNet.setChecked(UserPref.getBoolean("key_net_autoback", false));
		// Both titles are formatted with the device name, so they are rebuilt on every resume.
		mTvSafeBox.setText(getString(R.string.ysx_ui_backup_safebox_title,
				GetDeviceName()));
		mTvAblum.setText(getString(R.string.ysx_ui_backup_album_title,
				GetDeviceName()));
	}

	private void toBackPicChooser() {
		Intent intent = new Intent(BackUpManagerActivity.this,
				PicChooserActivity.class);
		// Request code 10; onActivityResult only forwards to super, so the chooser's result is not
		// read here.
		startActivityForResult(intent, 10);
	}

	/**
	 * Order matters: chooseDefaulAlbum runs before the commit, so on the very first enable the
	 * "key_box_back_state" key is still absent and the default safe-box album is seeded. Disabling
	 * instead removes queued "safebox" tasks. In both cases a new service binding is made and its
	 * callback adds or cancels work according to isBoxBack.
	 */
	protected void backBoxChange(boolean ischecked) {
		if (ischecked) {
			isBoxBack = true;
			chooseDefaulAlbum();
			UserPref.edit().putBoolean("key_box_back_state", isBoxBack)
					.commit();
		} else {
			isBoxBack = false;
			UserPref.edit().putBoolean("key_box_back_state", isBoxBack)
					.commit();
			stopBackUp("safebox");
		}
		mBtnBackBox.setChecked(ischecked);
		bindService(new Intent(getBaseContext(), SafeBoxBackUpService.class),
				new SafeBoxBackUpServiceConnection(), Context.BIND_AUTO_CREATE);
	}

	/**
	 * Commits the album switch state, clears "album" tasks when turned off, then binds
	 * AlbumSynCloudService with a fresh connection that queues or cancels work depending on
	 * isPicBack at connection time.
	 */
	protected void backPicChange(boolean ischecked) {
		if (ischecked) {
			isPicBack = true;
			UserPref.edit().putBoolean("key_pic_back_state", isPicBack)
					.commit();
		} else {
			isPicBack = false;
			UserPref.edit().putBoolean("key_pic_back_state", isPicBack)
					.commit();
			stopBackUp("album");
		}
		mBtnBackPic.setChecked(ischecked);
		bindService(new Intent(getBaseContext(), AlbumSynCloudService.class),
				new AlbumBackUpServiceConnection(), Context.BIND_AUTO_CREATE);
		
	}

	/**
	 * Only persists the state and toggles the message view: it is hidden when network auto-backup
	 * is on and shown when it is off.
	 */
	protected void netAutoBackChange(boolean ischecked) {
		if (ischecked) {
			isNetBack = true;
			UserPref.edit().putBoolean("key_net_autoback", isNetBack)
					.commit();
			mBackupMsg.setVisibility(View.GONE);

		} else {
			isNetBack = false;
			UserPref.edit().putBoolean("key_net_autoback", isNetBack)
					.commit();
			mBackupMsg.setVisibility(View.VISIBLE);
		}
		mBtnNet.setChecked(ischecked);
	}
	
	/**
	 * The Wi-Fi switch is neither persisted nor restored in refreshUIView; this only mirrors the
	 * new state back to the view.
	 */
	protected void wifiChange(boolean ischecked){
		mBtnWiFi.setChecked(ischecked);
	}

	protected void chooseDefaulAlbum() {
		// Runs only when the key has never been written; every photo folder whose item name
		// contains the fixed album label is marked checked, then the whole list is saved under the
		// "picture" type.
		if (!UserPref.contains("key_box_back_state")) {
			ArrayList<SafeboxEntity> list = new ArrayList<SafeboxEntity>();
			list = UserSafeboxUtil.listTypeFolders(UserSafeboxUtil.SafeType.PHOTO);
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getItemName().contains("我的相册")) {
					list.get(i).setItemIsCheck(true);
				}
			}
			SafeBoxBackUpDBUtil.getInstance().createAndupdata(getBaseContext(),
					list, "picture");
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Dispatches by switch id; each handler also persists and applies the new state except the
		// Wi-Fi one.
		switch (buttonView.getId()) {
		case R.id.btn_pic_back:
			backPicChange(isChecked);
			break;
		case R.id.btn_safebox_back:
			backBoxChange(isChecked);
			break;
		case R.id.btn_net_autoback:
			netAutoBackChange(isChecked);
			break;
		case R.id.btn_wifi_back:
			wifiChange(isChecked);
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pic_choose:
			toBackPicChooser();
			break;
		case R.id.btn_safebox_choose:
                startActivity(new Intent(getBaseContext(),SafeBoxBackUpActivity.class));
			break;
		case R.id.address_book_backup:
			// Contacts screen is opened only through the generated dispatcher, which checks or
			// requests contacts permissions first.
			BackUpManagerActivityPermissionsDispatcher.showContactsWithPermissionCheck(this);
			break;
		}

	}

	@Override
	public int getNeedServiceType() {
		// Bitmask of the three inherited services whose connections onServiceConnected counts.
		return ACCOUNT_SERVICE | ACTION_SERVICE | TRANSPORT_SERVICE;
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshUIView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each toggle creates a new instance; on connect the binder is cast to the album binder and
	 * given addTask or cancal according to isPicBack as it stands when the callback runs.
	 */
	public class AlbumBackUpServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			AlbumSynCloudService.AlbumBackUpBinder binder = (AlbumSynCloudService.AlbumBackUpBinder) service;
			if (isPicBack) {
				binder.addTask();
			} else {
				binder.cancal();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

	}

	/**
	 * Same pattern as the album connection, driven by isBoxBack and the safe-box binder.
	 */
	public class SafeBoxBackUpServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			SafeBoxBackUpService.SafeBoxBackUpBinder binder = (SafeBoxBackUpService.SafeBoxBackUpBinder) service;
			if (isBoxBack) {
				binder.addTask();
			} else {
				binder.cancel();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

	}

	/**
	 * Runs on a new thread so the database query is off the UI thread. For each task stored under
	 * tableName ("album" or "safebox") the transfer task is removed; the stored row is deleted
	 * only when isup() is false, so rows with isup() true remain.
	 */
	public void stopBackUp(final String tableName) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BackUpTaskBean> folderList = BackUpTaskDBUtil
						.getInstance().query(getBaseContext(), tableName);
				if (folderList != null && folderList.size() > 0) {
					for (BackUpTaskBean taskBean : folderList) {
						removeTask(taskBean.getTask_id());
						if (!taskBean.isup()) {
							BackUpTaskDBUtil.getInstance().delete(
									getBaseContext(), taskBean);
						}
					}
				}
			}
		}).start();
	}
	@Override
	protected void onServiceConnected(int serviceType) {
		super.onServiceConnected(serviceType);	
		switch (serviceType) {
		case ACCOUNT_SERVICE:
			connectedCount++;
			break;
		case ACTION_SERVICE:
			connectedCount++;
			break;
		case TRANSPORT_SERVICE:
			connectedCount++;
			break;	
		default:
			break;
		}
		if(connectedCount>=3)
		{
			connectedCount=0;
		config();
		}
	}

	/**
	 * Builds the server URI from the inherited server settings, then calls ssoLogin with the
	 * current account. The encoding type is a two-step lookup: the value under ACCOUNT is read
	 * first and then used as the key for the final value, with "" as the fallback at each step.
	 * Any exception is printed and swallowed.
	 */
	public void config() {
		try {
			String ip = getServerIP();
			String port = getServerPort();
			String url = StringUtil.getServerUri(getServerHttp(),ip, port);
			Preferences pref = Preferences.getCommon(this);
			String account=getCurrentAccount();
			String accountenctype = pref.getString(pref.getString(ACCOUNT, ""), "");
			mAccountService.ssoLogin(account, accountenctype, url, true, new BasicCallback(getBaseContext()) {
				
				@Override
				protected void updateUI(Result result) {
				}
				
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	// 删除任务
	public void removeTask(final int task_Id) {
		String account = getCurrentAccount();
		if (account != null) {
			try {
				mTransService.removeTask(getCurrentAccount(), task_Id, false,
						new cn.drasalio.android.basic.BasicCallback(this){

							@Override
							protected void updateUI(Result result) {
							}					
						});
				
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		return false;
	}

	@Override
	public boolean onHandleLeftActionBarItemClick(int position) {
		this.finish();
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
 /**
  * Called by the dispatcher only after contacts permissions are held or granted.
  */
 void showContacts(){
	 startActivity(new Intent(getBaseContext(),ContactsManagerActivity.class));
 }
/**
 * Rationale dialog: the allow button continues the permission request and the refuse button
 * cancels it, which leads to onContactsDenied.
 */
void showContactsRationale(final PermissionRequest request) {
		new AlertDialog.Builder(this)
				.setMessage(
						getString(R.string.ysx_ui_permission_title,
								getString(R.string.ysx_ui_permission_read_phone_state)))
				.setPositiveButton(getString(R.string.ysx_ui_allow), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int button) {
						request.proceed();
					}
				})
				.setNegativeButton(getString(R.string.ysx_ui_refuse), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int button) {
						request.cancel();
					}
				}).show();
	}

/**
 * Reached when permission is refused and the system would no longer show a rationale.
 */
void onContactsAskAgain() {
	  Toast.makeText(this, getString(R.string.ysx_ui_permissionaskagain,getString(R.string.ysx_ui_permission_contacts)),
				Toast.LENGTH_SHORT).show();
}
void onContactsDenied() {
		Toast.makeText(this, getString(R.string.ysx_ui_permissiondenied,getString(R.string.ysx_ui_permission_contacts)),
				Toast.LENGTH_SHORT).show();
	}
 
 @Override
public void onRequestPermissionsResult(int requestCode,
		String[] permissions, int[] grantResults) {
	 super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	 // Results must be forwarded so the dispatcher can match its request code.
	 BackUpManagerActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
}

	

}

/*
 * Lets the user choose a folder in remote cloud storage in one of three ways: as the destination
 * for files handed over by other apps (view and send modes), as the target for moving one file, or
 * as an upload destination reported back to the caller. onCreate reads the launching intent to fix
 * the mode and the starting directory. A login check then leads to changeDirectory, which reloads
 * the listing; that check runs from getIntentData, from refresh, or after the login screen
 * returns. The current directory lives in inherited fields (gid, fid, parent, name, right), which
 * item clicks move down and the back key moves up. Every directory change resets the paging window
 * that pull-to-refresh and onLoadFinished adjust, and the confirm button either queues uploads
 * into the current folder or returns that folder's ids as the activity result.
 */
package cn.drasalio.android.filebrowser;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.drasalio.android.Result;
import cn.drasalio.android.basic.Action;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.config.ComContents;
import cn.drasalio.android.config.ToggleConfig;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filebrowser.activity.FileBrowserBasicActivity;
import cn.drasalio.android.filebrowser.adapter.FileBrowserCursorAdapter;
import cn.drasalio.android.filebrowser.util.FileAclRight;
import cn.drasalio.android.filebrowser.util.FileIconHelper;
import cn.drasalio.android.filebrowser.util.FileOptDialogBuilder;
import cn.drasalio.android.filebrowser.util.ModelHelper;
import cn.drasalio.android.filesync.FileModel;
import cn.drasalio.android.group.GroupModel;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.util.IntentBuilder;
import cn.drasalio.android.util.PathUtil;
import cn.drasalio.android.utils.FileNameUtil;
import cn.drasalio.android.utils.NetworkHelpers;
import cn.drasalio.android.utils.Preferences;
import cn.drasalio.android.utils.StringUtil;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.NormalActionBarItem;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnedex.R;
import com.jalnedex.activity.LoginAndRegister.LoginActivity;
import com.jalnedex.api.CloudTokenRequest;
import com.jalnedex.callback.TokenCallback;
import com.jalnedex.bean.ConfigHolder;
import com.jalnedex.common.AppConstants;
import com.jalnedex.util.UserSafeboxUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Pull gestures on the list arrive through onRefresh, which is registered as the listener in
 * initView.
 */
public class RemoteFileBrowserActivity extends FileBrowserBasicActivity implements OnRefreshListener<ListView> {
	private static final String LOG_TAG = "RemoteBrowserActivity";
	private static final int ACTION_BAR_CREATE_NEW_FOLDER = 1000;

	/**
	 * "view" and "send" serve only as mMode values; getIntentData selects view mode from the
	 * system view action, not from this string, and any unmatched action selects send mode.
	 */
	public static final String ACTION_VIEW = "view";
	public static final String ACTION_UPLOAD = "upload";
	public static final String ACTION_SEND = "send";
	/**
	 * "move" and "upload" are matched directly as intent actions in getIntentData and stored as
	 * the mode.
	 */
	public static final String ACTION_MOVE = "move";
	public static final String ACCOUNT = "account";
	public static final String OFFLINE_FILE_PATH = "offline_file_path";

	/**
	 * This boolean extra is read only in upload mode, and in the shown code it changes nothing but
	 * the confirm button label.
	 */
	public static final String IS_SELECT_UPLOAD_DESTINATION = "is_select_upload_destination";

	/**
	 * These result extras are set by the confirm button in move and upload modes and describe the
	 * directory the user stopped in: its gid, parent id, name and fid.
	 */
	public static final String DEST_MOVE_GID = "dest_move_gid";
	public static final String DEST_MOVE_PARENT = "dest_move_parent";
	public static final String DEST_MOVE_NAME = "dest_move_name";
	public static final String DEST_MOVE_FID = "dest_move_fid";
	private TextView mBtnCancel;

	private boolean isSelectUploadDestination;
	/**
	 * Holds the local paths to upload, filled by getFileModelPathList in view and send modes; it
	 * stays null in move and upload modes, where the confirm button never reads it.
	 */
	private ArrayList<String> mUploadFiles;

	private String mMode;
	/**
	 * The name and attribute of the file being moved give its icon and label, and the name is also
	 * used to refuse picking a folder with the same name.
	 */
	private String mFileName;
	private int mFileType;

	private TextView mBtnConfirm;
	private View mEmptyView;
	private static final int LOCKSCREEN_REQUESTCODE = 0;
	/**
	 * Request code for the login screen; onActivityResult acts only on this code, and only with
	 * RESULT_OK.
	 */
	private static final int LONGIN_REQUESTCODE = 1;
	private static final int VIEWFILE_REQUESTCODE = 2;

	private SharedPreferences pref;// shared preferences

	private void jumpHome() {

	}

	/**
	 * Moves up one level: the parent id becomes the current fid, and gid, parent, name and right
	 * come from the locally cached model when one exists, or else from the action service.
	 */
	private void backToParentDir() {
		mCurrentDirFid = mCurrentDirParent;

		FileModel currentDirModel = ModelHelper.getFileModelByFid(this, mCurrentDirFid);
		if (currentDirModel == null) {
			try {
				mActionService.getFileInfoByFid(getCurrentAccount(), mCurrentDirGid, mCurrentDirFid,
						new BasicCallback(this) {
							@Override
							protected void updateUI(Result result) {
								if (result.isSuccess()) {
									FileInfo fileInfo = (FileInfo) result.getResult();
									mCurrentDirGid = fileInfo.gid;
									mCurrentDirParent = fileInfo.parent;
									if ("隐身侠轻加密云盘".equals(fileInfo.name)) {
										setTitle(getResources().getString(R.string.ui_main_menu_show_net_files));
									} else {
										setTitle(fileInfo.name);
									}
								} else {
									// If the lookup fails, browsing falls back to the root (all
									// three ids 0) so the list still has a known directory to
									// load.
									mCurrentDirGid = 0;
									mCurrentDirParent = 0;
									mCurrentDirFid = 0;
								}
								// Every directory change resets paging to the first 100 rows and
								// assumes more may follow; onLoadFinished corrects isMore once the
								// row count is known.
								limit = 100;
								isMore = true;
								changeDirectory();
							}
						});
			} catch (RemoteException e) {
				// A failed service call takes the same fallback to the root before reloading.
				mCurrentDirGid = 0;
				mCurrentDirParent = 0;
				mCurrentDirFid = 0;
				limit = 100;
				isMore = true;
				changeDirectory();
				e.printStackTrace();
			}
		} else {
			mCurrentDirGid = currentDirModel.getGid();
			mCurrentDirParent = currentDirModel.getParent();
			mCurrentDirName = currentDirModel.getName();
			mCurrentGroupRight = currentDirModel.getRight();
			// This fixed folder name is shown with a localized title instead of its stored name;
			// the same substitution is made wherever the title is set from a folder.
			if ("隐身侠轻加密云盘".equals(mCurrentDirName)) {
				setTitle(getResources().getString(R.string.ui_main_menu_show_net_files));
			} else {
				setTitle(mCurrentDirName);
			}
			limit = 100;
			isMore = true;
			changeDirectory();
		}
	}

	/**
	 * change browsing directory
	 */
	private void changeDirectory() {
		// At the root of the group area (select part 2, all ids 0) the list shows groups, not a
		// folder, so confirm is disabled and the right is forced to 1; anywhere else the current
		// folder can be confirmed.
		if (isSelectRootDir()) {
			mBtnConfirm.setEnabled(false);
			mCurrentGroupRight = 1;
		} else {
			mBtnConfirm.setEnabled(true);
		}
		refreshList();
	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		// Only the new-folder item has an action, yet every item click is reported as handled by
		// returning true.
		int id = item.getItemId();
		if (id == ACTION_BAR_CREATE_NEW_FOLDER) {
			boolean bWriteRight;
			// In select part 1 creating a folder is always allowed; otherwise the ACL right of the
			// current directory must include write.
			if (mSelectPart == 1) {
				bWriteRight = true;
			} else {
				Log.i(LOG_TAG, "mCurrentDirFid = " + mCurrentDirFid + "|rigth = " + getFileRight(mCurrentDirFid));
				bWriteRight = FileAclRight.isHasWriteRight(getFileRight(mCurrentDirFid));
			}
			if (bWriteRight) {
				showFragmentDialog(ComContents.DLG_CREATE_NEW_FOLDER);
			} else {
				showMsgToast(getString(R.string.access_deny_create));
			}
		}

		return true;
	}

	@Override
	public int getContentViewID() {
		return R.layout.yun_activity_select_dialog;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The common "preferences" file stores, under "chivalrous_num", the name of a per-user
		// preferences file; UserPref is opened only when that key exists and later supplies
		// "vip_time" and "timestamp" for the upload check.
		pref = getSharedPreferences("preferences", MODE_PRIVATE);// get preferences
		if (pref.contains("chivalrous_num")) {
			UserPref = getSharedPreferences(pref.getString("chivalrous_num", ""), MODE_PRIVATE);
		}
		// getIntentData must run before the views are built, because initView and the click
		// handlers read the mMode, mFileName and directory fields it sets.
		getIntentData();
		// Without a mode there is nothing to show, so the activity closes.
		if (mMode == null) {
			finish();
			return;
		}
		initActionBar();
		initView();
		setupComponentClickListener();
	}

	private void initActionBar() {
		// Adds a single action bar button with id ACTION_BAR_CREATE_NEW_FOLDER, which
		// onHandleActionBarItemClick dispatches on.
		NormalActionBarItem item = getSuActionBar()
				.newActionBarItem(NormalActionBarItem.class);
		item.setDrawable(R.drawable.yun_gd_action_bar_mkdir);
		addActionBarItem(item, ACTION_BAR_CREATE_NEW_FOLDER);
	}

	@Override
	public ActionBar.Type getActionBarType() {
		return ActionBar.Type.Back;
	}

	private void initView() {
		setTitle(mCurrentDirName);

		mEmptyView = findViewById(android.R.id.empty);
		mPullListView = (PullToRefreshListView) findViewById(R.id.file_path_list);
		mPullListView.setOnRefreshListener(this);
		mPullListView.setScrollingWhileRefreshingEnabled(true);// 是否滑动时刷新
		// BOTH allows a pull from the top to reload and a pull from the bottom to load more;
		// onRefresh tells the two apart by the current mode.
		mPullListView.setMode(Mode.BOTH);
		mInfoList = mPullListView.getRefreshableView();

		// The adapter starts without a cursor, and onLoadFinished swaps in each loaded one.
		mCursorAdapter = new FileBrowserCursorAdapter(this, null);
		mInfoList.setEmptyView(mEmptyView);
		mInfoList.setOnItemClickListener(this);
		mInfoList.setAdapter(mCursorAdapter);

		mBtnConfirm = (TextView) findViewById(R.id.btn_select_confirm);
		mBtnCancel = (TextView) findViewById(R.id.btn_select_cancel);
		// info of the file being moved
		LinearLayout moveFileInfoLayout = (LinearLayout) findViewById(R.id.move_file_info);
		ImageView fileIcon = (ImageView) findViewById(R.id.file_icon);
		TextView fileNameTextView = (TextView) findViewById(R.id.file_name);
		// Move mode shows which file is being moved, with a folder icon or an icon chosen from the
		// file extension, and labels confirm as the move action.
		if (mMode.equals(ACTION_MOVE)) {
			moveFileInfoLayout.setVisibility(View.VISIBLE);
			mBtnConfirm.setText(R.string.ysx_ui_move);

			// file icon
			String fileExt = FileNameUtil.getExtFromFilename(mFileName);
			fileIcon.setImageResource(
					FileInfo.isFolder(mFileType) ? R.drawable.yun_icon_folder : FileIconHelper.getFileIcon(fileExt));
			// file name
			fileNameTextView.setText(mFileName);
		} else {
			if (isSelectUploadDestination) {
				moveFileInfoLayout.setVisibility(View.GONE);
				mBtnConfirm.setText(R.string.confirm);
			} else {
				moveFileInfoLayout.setVisibility(View.GONE);
				mBtnConfirm.setText(R.string.ok);
			}
		}

		// Shows the loading message until the first load finishes.
		showEmptyView(mEmptyView, R.id.empty_message, true, R.string.loading);

	}

	private void setupComponentClickListener() {
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Send and view modes upload the collected paths into the current directory; the
				// other modes only report the chosen directory back.
				if (mMode.equals(ACTION_SEND) || mMode.equals(ACTION_VIEW)) {
					// An empty list means no shared item passed the checks in
					// getFileModelPathList.
					if (mUploadFiles.size() == 0) {
						showMsgToast(getString(R.string.upload_file_path_illegal));
					} else {
						int size = mUploadFiles.size();
						final String[] fileUploadArray = new String[size];
						for (int i = 0; i < size; i++) {
							fileUploadArray[i] = mUploadFiles.get(i);
						}

						// When NetworkHelpers reports no network, the upload waits for the user to
						// accept the confirmation dialog from FileOptDialogBuilder, and the
						// membership check then runs inside that dialog's click handler.
						if (NetworkHelpers.isNetworkAvailable(RemoteFileBrowserActivity.this, false, false) == false) {
							FileOptDialogBuilder.createWifiConfirmFragmentDlg(RemoteFileBrowserActivity.this,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Long vipTime = Long.parseLong(UserPref.getString("vip_time", "0"));
											Long timeStamp = Long.parseLong(UserPref.getString("timestamp", "0"));
											if (vipTime - timeStamp > 0) {
												doAddUploadTask(mCurrentDirGid, mCurrentDirFid, fileUploadArray, true);
												showMsgToast(getString(R.string.upload_added_success));
												finish();
											} else {
												showMsgToast(
														getResources().getString(R.string.str_cloud_data_expired));
											}
										}
									});
						} else {
							// The upload is queued only when vip_time exceeds timestamp, both
							// parsed as longs with "0" as the default. For example, 1000 and 900
							// give 100 and queue it, while equal values or two missing keys give 0
							// and show the expired message.
							Long vipTime = Long.parseLong(UserPref.getString("vip_time", "0"));
							Long timeStamp = Long.parseLong(UserPref.getString("timestamp", "0"));
							if (vipTime - timeStamp > 0) {
								doAddUploadTask(mCurrentDirGid, mCurrentDirFid, fileUploadArray, true);
								showMsgToast(getString(R.string.upload_added_success));
								finish();
							} else {
								showMsgToast(getResources().getString(R.string.str_cloud_data_expired));
							}
						}
					}
				} else {
					// In move and upload modes the current directory's ids and name are returned
					// to the caller with RESULT_OK.
					Intent intent = new Intent();
					intent.putExtra(DEST_MOVE_GID, mCurrentDirGid);
					intent.putExtra(DEST_MOVE_PARENT, mCurrentDirParent);
					intent.putExtra(DEST_MOVE_NAME, mCurrentDirName);
					intent.putExtra(DEST_MOVE_FID, mCurrentDirFid);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel returns no extras, so the caller sees only RESULT_CANCELED.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		mInfoList.setOnItemClickListener(this);
	}

	private SharedPreferences UserPref;

	/**
	 * get intent data
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		IntentBuilder.showIntentFlags(intent);
		// The action selects the mode, and a missing action closes the activity. For a view action
		// with personal files disabled, mMode stays null, so onCreate finishes as well.
		String action = intent.getAction();
		Log.e(LOG_TAG, action);
		// The group type defaults to "0", and only that type keeps the moved file's gid as the
		// starting gid.
		mCurrentGroupType = intent.getStringExtra("group_type");
		if (TextUtils.isEmpty(mCurrentGroupType)) {
			mCurrentGroupType = "0";
		}
		if (action != null) {
			switch (action) {

			case ACTION_MOVE:
				mMode = ACTION_MOVE;
				Bundle bundle = intent.getExtras();
				// Move mode starts browsing in the moved file's parent folder, and the select part
				// defaults to 1.
				mSelectPart = bundle.getInt("select_part", 1);

				FileInfo fileInfo = (FileInfo) bundle.getParcelable("files");
				// With no file in the extras, the method returns early; mMode is already set to
				// move, and the file fields stay unset.
				if (fileInfo == null) {
					return;
				}
				mFileType = fileInfo.attr;
				mFileName = fileInfo.name;
				mCurrentDirName = bundle.getString("current_name");
				mCurrentDirGid = "0".equals(mCurrentGroupType) ? fileInfo.gid : 0;
				mCurrentDirFid = fileInfo.parent;
				mCurrentDirParent = bundle.getLong("current_parent");
				mCurrentGroupRight = fileInfo.right;
				Log.i(LOG_TAG, "" + mCurrentDirGid + "|" + mCurrentDirFid + "|" + mCurrentDirParent + "|"
						+ mCurrentGroupRight);
				break;
			case Intent.ACTION_VIEW:
				Log.i(LOG_TAG, "action = Intent.ACTION_VIEW");
				if (ToggleConfig.enablePersonalFile(this)) {
					mMode = ACTION_VIEW;
					mUploadFiles = getFileModelPathList();
					// The login check runs here only when the transport service is already
					// present; otherwise refresh, which onServiceConnected calls, performs the
					// same check.
					if (!(mTransService == null)) {
						if (!pref.getBoolean("islogin", false)) {
							goToAuth();
						} else {
							String account = getCurrentAccount();
							isLogined(account, new Action<Boolean>() {
								@Override
								public void onDone(Boolean loggedIn) {
									if (!loggedIn) {
										goToAuth();
									} else {
										changeDirectory();
									}
								}
							});
						}
					}
				}
				break;
			case ACTION_UPLOAD:
				mMode = ACTION_UPLOAD;
				// Upload mode takes its starting directory entirely from intent extras, and each
				// id defaults to 0, the root.
				isSelectUploadDestination = intent.getBooleanExtra(IS_SELECT_UPLOAD_DESTINATION, false);
				mSelectPart = intent.getIntExtra("select_part", 1);
				mCurrentDirName = intent.getStringExtra("current_name");
				mCurrentDirFid = intent.getLongExtra("current_fid", 0);
				mCurrentDirGid = intent.getLongExtra("current_gid", 0);
				mCurrentDirParent = intent.getLongExtra("current_parent", 0);
				break;

			default:
				// Every other action, including the system send actions, becomes send mode. It
				// starts at the root of the personal area when personal files are enabled, or at
				// the root of the group area (select part 2) otherwise.
				mMode = ACTION_SEND;
				mSelectPart = ToggleConfig.enablePersonalFile(this) ? 1 : 2;
				mCurrentDirName = getString(ToggleConfig.enablePersonalFile(this) ? R.string.ui_main_menu_show_net_files
						: R.string.ui_main_menu_show_group_files);
				mCurrentDirFid = 0;
				mCurrentDirGid = 0;
				mCurrentDirParent = 0;

				mUploadFiles = getFileModelPathList();

				if (!(mTransService == null)) {
					if (!pref.getBoolean("islogin", false)) {
						goToAuth();
					} else {
						String account = getCurrentAccount();
						isLogined(account, new Action<Boolean>() {
							@Override
							public void onDone(Boolean loggedIn) {
								if (!loggedIn) {
									goToAuth();
								} else {
									changeDirectory();
								}
							}
						});
					}
				}
				break;
			}
		} else {
			finish();
		}
	}

	/**
	 * Opens the login screen for a result; onActivityResult continues the flow under
	 * LONGIN_REQUESTCODE.
	 */
	private void goToAuth() {

		Intent intent = new Intent(RemoteFileBrowserActivity.this, LoginActivity.class);
		intent.setAction("intent_auth");
		startActivityForResult(intent, LONGIN_REQUESTCODE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login result is handled; cancelled results leave the screen as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case LONGIN_REQUESTCODE:
				CloudTokenRequest tokenRequest = new CloudTokenRequest(this);
				tokenRequest.initRequestQueue();
				// On token success the server URI is built from the stored settings, and the token
				// is read from common preferences under the key saved as "account". A failed token
				// request does nothing.
				tokenRequest.setCallback(new TokenCallback() {
					@Override
					public void getTokenFail(String message) {
					}

					@Override
					public void getTokenSuccess(ConfigHolder config) {
						try {
							String serverIP = getServerIP();
							String serverPort = getServerPort();
							String serverUri = StringUtil.getServerUri(getServerHttp(), serverIP, serverPort);
							Preferences common = Preferences.getCommon(RemoteFileBrowserActivity.this);
							String token = common.getString(common.getString("account", ""), "");
							// The listing reloads once single sign-on completes, whatever its
							// result, because updateUI does not inspect it.
							mAccountService.ssoLogin(getCurrentAccount(), token, serverUri, true,
									new BasicCallback(getBaseContext()) {
										@Override
										protected void updateUI(Result result) {
											limit = 100;
											isMore = true;
											changeDirectory();
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onServiceConnected(int serviceType) {
		super.onServiceConnected(serviceType);
		// Only service types 1 and 4 count toward readiness. The first refresh runs after two such
		// connections, and the counter resets so every later pair triggers another refresh.
		if (serviceType == ACCOUNT_SERVICE || serviceType == TRANSPORT_SERVICE) {
			connectedCount++;
		}
		if (connectedCount >= 2) {// 链接服务 为下一步提供条件
			connectedCount = 0;
			refresh();

		}
	}

	int connectedCount = 0;// number of service connections seen before refreshing

	/**
	 * Re-runs the login check for the current mode and reloads on success. View and send modes
	 * first consult the stored "islogin" flag and go straight to login when it is false, while
	 * move and upload modes ask isLogined directly.
	 */
	public void refresh() {
		Action<Boolean> listener;
		String account;
		// mMode is null when onCreate closed the activity early, so nothing is loaded.
		if (mMode == null) {
			return;
		}
		if (mMode.equals(ACTION_VIEW)) {
			if (!pref.getBoolean("islogin", false)) {
				goToAuth();
			} else {
				account = getCurrentAccount();
				listener = new Action<Boolean>() {
					@Override
					public void onDone(Boolean loggedIn) {
						if (!loggedIn) {
							goToAuth();
						} else {
							limit = 100;
							isMore = true;
							changeDirectory();
						}
					}
				};
				isLogined(account, listener);
			}
		} else if (mMode.equals(ACTION_SEND)) {
			if (!pref.getBoolean("islogin", false)) {
				goToAuth();
			} else {
				account = getCurrentAccount();
				listener = new Action<Boolean>() {
					@Override
					public void onDone(Boolean loggedIn) {
						if (!loggedIn) {
							goToAuth();
						} else {
							limit = 100;
							isMore = true;
							changeDirectory();
						}
					}
				};
				isLogined(account, listener);
			}

		} else if (mMode.equals(ACTION_MOVE)) {
			account = getCurrentAccount();
			listener = new Action<Boolean>() {
				@Override
				public void onDone(Boolean loggedIn) {
					if (!loggedIn) {
						goToAuth();
					} else {
						// After login, move mode clears mRootDir and restarts at fid 0 instead of
						// keeping the moved file's parent folder.
						mRootDir = null;
						mCurrentDirFid = 0;
						limit = 100;
						isMore = true;
						changeDirectory();
					}
				}
			};
			isLogined(account, listener);
		} else if (mMode.equals(ACTION_UPLOAD)) {
			account = getCurrentAccount();
			listener = new Action<Boolean>() {
				@Override
				public void onDone(Boolean loggedIn) {
					if (!loggedIn) {
						goToAuth();
					} else {
						limit = 100;
						isMore = true;
						changeDirectory();
					}
				}
			};
			isLogined(account, listener);
		}
	}

	/**
	 * get the paths of the files to upload
	 *
	 * @return paths
	 */
	private ArrayList<String> getFileModelPathList() {
		// Collects local file paths from the launching intent: a single stream or a
		// subject-bearing text for send, a list of streams for send-multiple, and the data URI for
		// view. Each path must pass isUploadablePath, and every other case yields an empty list.
		String fileModelPath;
		ArrayList<String> result = new ArrayList<String>();
		Intent intent = getIntent();
		if (Intent.ACTION_SEND.equals(intent.getAction())) {
			fileModelPath = null;
			if (intent.getExtras() == null) {
				return result;
			} else {
				Bundle extras = intent.getExtras();
				if (extras.containsKey(Intent.EXTRA_STREAM)) {
					Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
					if (uri == null) {
						return result;
					}
					String scheme = uri.getScheme();
					if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
						// The query is used only to confirm that the URI resolves to a non-null
						// cursor; the path itself comes from handleContentUri.
						Cursor cursor = getContentResolver().query(uri, null, null, null, null);
						if (cursor != null) {
							cursor.moveToFirst();
							fileModelPath = handleContentUri(uri);
							if (isUploadablePath(fileModelPath)) {
								result.add(fileModelPath);
							}
							cursor.close();
						}
					} else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
						fileModelPath = uri.getPath();
						if (isUploadablePath(fileModelPath)) {
							result.add(fileModelPath);
						}
					} else {
						// Schemes other than content and file give an empty list.
						return result;
					}
				} else if (extras.containsKey(Intent.EXTRA_SUBJECT)) {
					// When the share carries a subject, its text extra is saved as a new text
					// file, and that file becomes the single upload. If the text is missing or
					// cannot be written, the list stays empty.
					String content = extras.getString(Intent.EXTRA_TEXT);
					File file = getDestFile();

					if (content != null && writeTxtContent(content, file)) {
						result.clear();
						fileModelPath = file.getPath();
						result.add(fileModelPath);
					} else {
						return result;
					}
				} else {
					return result;
				}
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
			ArrayList<Uri> uris;
			Bundle extras = intent.getExtras();
			if (extras.containsKey(Intent.EXTRA_STREAM)) {
				uris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
				if (uris != null) {
					// Unlike the single-share case, URIs with an unknown scheme are skipped while
					// the remaining ones are still collected.
					for (Uri uri : uris) {
						String scheme = uri.getScheme();
						if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
							Cursor cursor = getContentResolver().query(uri, null, null, null, null);
							if (cursor != null) {
								cursor.moveToFirst();
								fileModelPath = handleContentUri(uri);
								if (isUploadablePath(fileModelPath)) {
									result.add(fileModelPath);
								}
								cursor.close();
							}
						} else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
							fileModelPath = uri.getPath();
							if (isUploadablePath(fileModelPath)) {
								result.add(fileModelPath);
							}
						}
					}
				} else {
					return result;
				}
			} else {
				return result;
			}
		} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			// A view intent supplies its file through the data URI rather than through extras.
			if (intent.getData() != null) {
				Uri uri = intent.getData();
				if (TextUtils.equals(uri.getScheme(), "file")) {
					fileModelPath = uri.getPath();
					if (isUploadablePath(fileModelPath)) {
						result.add(fileModelPath);
					}
				} else if (TextUtils.equals(uri.getScheme(), "content")) {
					fileModelPath = handleContentUri(uri);
					if (isUploadablePath(fileModelPath)) {
						result.add(fileModelPath);
					}
				} else {
					return result;
				}
			} else {
				return result;
			}
		}
		return result;
	}

	private File getDestFile() {
		// The text file goes into a per-user share directory, which is created with its parents if
		// absent. Its name adds a second-precision yyyyMMddHHmmss timestamp to a fixed prefix, so
		// two shares within the same second map to the same file.
		String path = UserSafeboxUtil.getShareDir(AppConstants.userGuid);
		File destDir = new File(path);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}

		Date d = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		String date = df.format(d);

		File file = new File(destDir.getAbsolutePath(), "wps文件_" + date + ".txt");
		return file;
	}

	private boolean writeTxtContent(String txtContent, File textFile) {
		// Returns true only after the text is written and the writer closed; an IOException is
		// logged, shown as a toast and yields false.
		boolean result = false;
		OutputStreamWriter writer = null;

		try {
			if (textFile.exists() || textFile.createNewFile()) {
				// The file is opened without append, so an existing file of the same name is
				// replaced rather than extended.
				BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(textFile, false));
				writer = new OutputStreamWriter(fos, charsetName);
				writer.write(txtContent);
				writer.close();
				result = true;
			}
		} catch (IOException e) {
			Log.e(TAG, "textNote Create File", e);
			showMsgToast(getString(R.string.error_ioexception));
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * This encoding is used when writing shared text to a file.
	 */
	private String charsetName = "UTF-8";

	/**
	 * Accepts paths outside the app's private data directory. A path inside that directory is
	 * accepted only when it also lies inside the current account's root path, and a null path or
	 * one whose canonical form cannot be resolved is rejected.
	 */
	private boolean isUploadablePath(String path) {
		if (path == null) {
			return false;
		}
		try {
			File target = new File(path);
			if (!isInsideDir(target, new File(getApplicationInfo().dataDir))) {
				return true;
			}
			String rootPath = PathUtil.getInstance().getRootPath(getCurrentAccount());
			return rootPath != null && isInsideDir(target, new File(rootPath));
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Compares canonical paths, so "." and ".." segments and symlinks are resolved first, and
	 * appends the separator before the prefix test: with dir /a/b, /a/b/c counts as inside but
	 * /a/bc does not.
	 */
	private boolean isInsideDir(File target, File dir) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(dirPath) || targetPath.startsWith(dirPath + File.separator);
	}

	/**
	 * Maps a content URI to a file path. The app's own ".provider" authority maps the last path
	 * segment into the account root, and the "media" authority is looked up through the DATA
	 * column. Any other authority, or a media query with no row, falls back to the URI's path.
	 */
	public String handleContentUri(Uri uri) {
		if (TextUtils.equals(uri.getAuthority(), getPackageName() + ".provider")) {
			return PathUtil.getInstance().getRootPath(getCurrentAccount()) + "/" + uri.getLastPathSegment();
		}
		if (!TextUtils.equals(uri.getAuthority(), "media")) {
			return uri.getPath();
		}
		String[] proj = new String[]{MediaStore.Images.Media.DATA};
		Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			File file = new File(path);
			cursor.close();
			return file.getPath();
		}
		return uri.getPath();
	}

	@Override
	protected boolean onNormalItemLongClick(AdapterView<?> parent, View convertView, int position, long id) {
		// Long presses are not handled in this picker.
		return false;
	}

	@Override
	protected void onMultiSelectItemClick(AdapterView<?> parent, View convertView, int position, long id) {
		// Clicks in multi-select mode do nothing.
		return;
	}

	@Override
	protected void onNormalItemClick(AdapterView<?> parent, View convertView, int position, long id) {
		// Each row is expected to be a cursor positioned at the clicked entry; other items and
		// empty cursors are ignored.
		Object item = parent.getItemAtPosition(position);
		String tipString = null;

		if (item == null || !(item instanceof Cursor)) {
			return;
		}

		Cursor cursor = (Cursor) item;
		if (cursor.getCount() <= 0) {
			cursor.close();
			return;
		}

		// At the root of the group area the rows are groups, so a click enters the group, provided
		// the group grants write access.
		if ((mSelectPart == 2) && mCurrentDirGid == 0 && mCurrentDirFid == 0
				&& mCurrentDirParent == 0) {
			GroupModel group = new GroupModel(cursor);
			if (!FileAclRight.isHasWriteRight(group.getRight())) {
				tipString = getString(R.string.access_deny_write);
				showMsgToast(tipString);
				return;
			}
			mCurrentDirGid = group.getGid();
			mCurrentDirName = group.getName();
			mCurrentGroupRight = group.getRight();
			if ("隐身侠轻加密云盘".equals(mCurrentDirName)) {
				setTitle(getResources().getString(R.string.ui_main_menu_show_net_files));
			} else {
				setTitle(mCurrentDirName);
			}
		} else {
			FileModel fm = new FileModel(cursor);
			// Files are not valid targets; only folders are entered, and only when they grant
			// write access.
			if (!FileInfo.isFolder(fm.getInt("attr"))) {
				return;
			}

			// Any folder whose name equals the moved file's name is refused, wherever it is.
			if (fm.getName().equals(mFileName)) {
				tipString = getString(R.string.can_not_choose_itself);
				showMsgToast(tipString);
				return;
			}
			Log.i(LOG_TAG, fm.getFid() + "|" + fm.getRight());
			if (!FileAclRight.isHasWriteRight(fm.getRight())) {
				tipString = getString(R.string.access_deny_write);
				showMsgToast(tipString);
				return;
			}
			mCurrentDirName = fm.getName();
			mCurrentDirFid = fm.getFid();
			mCurrentDirParent = fm.getParent();
			mCurrentDirGid = fm.getGid();
			// update title
			if ("隐身侠轻加密云盘".equals(mCurrentDirName)) {
				setTitle(getResources().getString(R.string.ui_main_menu_show_net_files));
			} else {
				setTitle(mCurrentDirName);
			}
		}
		limit = 100;
		isMore = true;
		changeDirectory();
	}

	@Override
	public void onBackPressed() {
		// In select part 2 the back key does nothing, and so does the action bar back button that
		// calls this method, which leaves cancel as the way out.
		if (mSelectPart == 2) {
			return;
		}
		// A folder directly under the root (parent 0, fid above 0) and the root itself both close
		// the picker instead of climbing further; deeper folders climb one level.
		if ((mCurrentDirParent == 0) && (mCurrentDirFid > 0)) {
			mCurrentDirName = getResources().getString(R.string.ui_main_menu_show_net_files);
			setTitle(mCurrentDirName);
			finish();
			return;
		}
		if ((mCurrentDirParent == 0) && (mCurrentDirFid == 0)) {
			finish();
			return;
		}

		backToParentDir();
	}

	@Override
	public boolean onHandleLeftActionBarItemClick(int position) {
		onBackPressed();
		return true;
	}

	public boolean isSelectRootDir() {
		// True only at the root of the group area, where the list shows groups.
		if ((mSelectPart == 2) && (mCurrentDirGid == 0) && (mCurrentDirFid == 0)
				&& (mCurrentDirParent == 0)) {
			return true;
		}
		return false;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A load that returns fewer rows than the limit means no more pages remain: a limit of 100
		// with 80 rows sets isMore false, while exactly 100 rows keeps it true.
		if (limit > data.getCount()) {
			isMore = false;
		} else {
			isMore = true;
		}
		super.onLoadFinished(loader, data);
		mCursorAdapter.swapCursor(data);
		// After the swap, the empty view reports an empty folder if no rows came back.
		showEmptyView(mEmptyView, R.id.empty_message, mCursorAdapter.getCount() == 0, R.string.empty_folder);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mCursorAdapter.swapCursor(null);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Shows the loading text as a load starts, if the list has no rows yet.
		showEmptyView(mEmptyView, R.id.empty_message, mCursorAdapter.getCount() == 0, R.string.loading);
		return super.onCreateLoader(id, args);
	}

	@Override
	protected void refreshDataStart() {
		// During a data refresh the progress bar replaces the empty-folder panel, and
		// showEmptyView() restores the panel when the refresh ends.
		mEmptyView.findViewById(R.id.rl_file_empty).setVisibility(View.GONE);
		mEmptyView.findViewById(R.id.empty_progressbar).setVisibility(View.VISIBLE);
	}

	@Override
	protected void refreshDataSuccess() {
		// Success and both failure variants end the same way: the pull animation stops and the
		// empty-message panel returns.
		showEmptyView();
		mPullListView.onRefreshComplete();
	}

	@Override
	protected void refreshDataFailed(String result) {
		mPullListView.onRefreshComplete();
		showEmptyView();
	}

	@Override
	protected void refreshDataFailed() {
		mPullListView.onRefreshComplete();
		showEmptyView();
	}

	protected void showEmptyView() {
		mEmptyView.findViewById(R.id.rl_file_empty).setVisibility(View.VISIBLE);
		mEmptyView.findViewById(R.id.empty_progressbar).setVisibility(View.GONE);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Stamps the pull header with the current date and time in abbreviated form.
		String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		if (Mode.PULL_FROM_START == mPullListView.getCurrentMode()) {
			// A pull from the top while a category flag is set just ends the gesture without
			// reloading.
			if (mCurrentCategoryFlag != 0) {
				mPullListView.onRefreshComplete();
				return;
			} else {
				mPullListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.ysx_ui_down_label_refresh));
				mPullListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.dl_waiting));
				mPullListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.ysx_ui_auto_refresh));

				// A pull from the top resets to the first page of 100 rows.
				toPage = 1;
				limit = 100;
				isMore = true;
			}
		} else if (Mode.PULL_FROM_END == mPullListView.getCurrentMode()) {
			// A pull from the bottom widens the window by 100 rows, so two such pulls after a
			// fresh load ask for 300. The labels show whether more data is expected, and the list
			// reloads either way.
			limit += 100;
			if (isMore) {
				mPullListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.ysx_ui_up_label_refresh));
				mPullListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.dl_waiting));
				mPullListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.ysx_ui_auto_refresh));
			} else {
				mPullListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.ysx_ui_no_more_data));
				mPullListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.ysx_ui_no_more_data));
				mPullListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.ysx_ui_no_more_data));
			}
		} else {
			// Any other refresh mode returns without reloading.
			return;
		}
		changeDirectory();

	}
}

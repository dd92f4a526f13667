/*
 * Lets the user pick a remote cloud folder in one of four modes: upload files shared or opened
 * from other apps, choose an upload destination, or choose where an existing item should be moved.
 * The launching intent's action sets the mode in getIntentData. The mode then decides what the
 * confirm button does: send and view modes enqueue uploads, while move and upload modes return the
 * chosen folder ids to the caller. Navigation state lives in the inherited mCurrentDir* fields;
 * item clicks, back presses and pulls update them and then call changeDirectory to reload the list
 * through the inherited loader. The listing also starts once the account and transport services
 * have connected. A failed login check opens the login screen, and its success leads to a single
 * sign-on and a reload.
 */
package cn.drasalio.android.filebrowser.activity;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnedex.R;
import com.jalnedex.activity.LoginAndRegister.LoginActivity;
import com.jalnedex.api.CloudTokenRequest;
import com.jalnedex.callback.TokenCallback;
import com.jalnedex.bean.ConfigHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Registered as the list's pull-to-refresh and item-click listener in initView.
 */
public class RemoteBrowserActivity extends FileBrowserBasicActivity implements
        PullToRefreshBase.OnRefreshListener<ListView> {

    private static final String LOG_TAG = "RemoteBrowserActivity";
    /**
     * Item id of the new-folder action bar button, matched in onHandleActionBarItemClick.
     */
    private static final int ACTION_BAR_CREATE_NEW_FOLDER = 1000;
    /**
     * Request code for the login screen; onActivityResult starts the token and sign-on sequence
     * only for this code with RESULT_OK.
     */
    private static final int LONGIN_REQUESTCODE = 1;
    /**
     * Intent action strings that select mMode. The switch matches ACTION_UPLOAD, ACTION_MOVE and
     * ACTION_SEND by these values, while view mode is entered from the platform
     * Intent.ACTION_VIEW.
     */
    public static final String ACTION_UPLOAD = "upload";
    public static final String ACTION_VIEW = "view";
    public static final String ACTION_MOVE = "move";
    public static final String ACTION_SEND = "send";
    public static final String ACCOUNT = "account";
    public static final String OFFLINE_FILE_PATH = "offline_file_path";
    public static final String IS_SELECT_UPLOAD_DESTINATION = "is_select_upload_destination";
    /**
     * Extra keys of the result intent returned by the move and upload modes: destination group id,
     * parent id, name and folder id.
     */
    public static final String DEST_MOVE_GID = "dest_move_gid";
    public static final String DEST_MOVE_PARENT = "dest_move_parent";
    public static final String DEST_MOVE_NAME = "dest_move_name";
    public static final String DEST_MOVE_FID = "dest_move_fid";

    /**
     * One of the ACTION_* mode strings, set by getIntentData. While it is null, onCreate finishes
     * before any view is built and refresh returns early.
     */
    private String mMode;
    /**
     * Local paths to upload in send and view modes, already filtered by isUploadablePath. An empty
     * list makes the confirm button show an error toast instead of uploading.
     */
    private ArrayList<String> mUploadFiles;
    private TextView mBtnConfirm;
    private TextView mBtnCancel;
    private View mEmptyView;
    /**
     * Attribute and name of the item being moved, taken from the "files" parcelable. The attribute
     * picks a folder icon or an extension icon, and the name blocks choosing a folder with that
     * same name as the destination.
     */
    private int mFileType;
    private String mFileName;
    /**
     * True when the caller only asked for an upload destination; it changes nothing but the
     * confirm button label.
     */
    private boolean isSelectUploadDestination;
    /**
     * Common preferences hold the login flag and the key of the per-user preferences file.
     * UserPref is opened only when that key exists; it holds the vip_time and timestamp values
     * checked before uploading.
     */
    private SharedPreferences pref;
    private SharedPreferences UserPref;
    /**
     * Counts connection events of the account and transport services; see onServiceConnected.
     */
    int connectedCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = getSharedPreferences("preferences", 0);
        if (pref.contains("chivalrous_num")) {
            UserPref = getSharedPreferences(pref.getString("chivalrous_num", ""), 0);
        }
        // The intent must be parsed before initView, which reads mMode, mFileName, mFileType and
        // mCurrentDirName.
        getIntentData();
        if (mMode == null) {
            finish();
            return;
        }
        initActionBar();
        initView();
        setupComponentClickListener();

    }

    /**
     * Reads the intent into the mode and the navigation state. The group_type extra defaults to
     * "0" when it is absent or empty. In move mode that value decides whether the item's group id
     * is kept ("0") or replaced by 0.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        IntentBuilder.showIntentFlags(intent);
        String action = intent.getAction();
        mCurrentGroupType = intent.getStringExtra("group_type");
        if (TextUtils.isEmpty(mCurrentGroupType)) {
            mCurrentGroupType = String.valueOf(0);
        }
        if (action != null) {
            switch (action) {
                // View mode is entered only when personal files are enabled; otherwise mMode stays
                // null and onCreate finishes. The path list is built now, but the listing loads
                // here only if the transport service is already bound; otherwise the service
                // connection triggers refresh.
                case Intent.ACTION_VIEW:
                    Log.i(LOG_TAG, "action = Intent.ACTION_VIEW");
                    if (ToggleConfig.enablePersonalFile(this)) {
                        mMode = ACTION_VIEW;
                        mUploadFiles = getFileModelPathList();
                        if (null != mTransService) {
                            // The stored islogin flag is checked first, and then isLogined
                            // confirms the account; if either check fails, the login screen opens.
                            if (pref.getBoolean("islogin", false)) {
                                isLogined(getCurrentAccount(), new Action<Boolean>() {
                                    @Override
                                    public void onDone(Boolean object) {
                                        if (!object) {
                                            goToAuth();
                                        } else {
                                            changeDirectory();
                                        }
                                    }
                                });
                            } else {
                                goToAuth();
                            }
                        }
                    }
                    break;
                // Upload-destination mode starts from the folder the caller passes. The ids
                // default to 0 and select_part defaults to 1.
                case ACTION_UPLOAD:
                    mMode = ACTION_UPLOAD;
                    isSelectUploadDestination = intent.getBooleanExtra(IS_SELECT_UPLOAD_DESTINATION, false);
                    mSelectPart = intent.getIntExtra("select_part", 1);
                    mCurrentDirName = intent.getStringExtra("current_name");
                    mCurrentDirFid = intent.getLongExtra("current_fid", 0);
                    mCurrentDirGid = intent.getLongExtra("current_gid", 0);
                    mCurrentDirParent = intent.getLongExtra("current_parent", 0);
                    break;
                // Move mode opens the moved item's parent folder and uses the item's right as the
                // current group right. If the file parcelable is missing, the other fields keep
                // their defaults.
                case ACTION_MOVE://选择移动到哪里
                    mMode = ACTION_MOVE;
                    Bundle b = intent.getExtras();
                    mSelectPart = b.getInt("select_part", 1);
                    FileInfo fileInfo = b.getParcelable("files");
                    if (fileInfo == null) {
                        return;
                    }
                    mFileType = fileInfo.attr;
                    mFileName = fileInfo.name;
                    mCurrentDirName = b.getString("current_name");
                    // Example: group_type "0" keeps fileInfo.gid, so an item in group 7 opens
                    // inside group 7; any other group type lists with gid 0.
                    mCurrentDirGid = String.valueOf(0).equals(mCurrentGroupType) ? fileInfo.gid : 0;
                    mCurrentDirFid = fileInfo.parent;
                    mCurrentDirParent = b.getLong("current_parent");
                    mCurrentGroupRight = fileInfo.right;
                    Log.i(LOG_TAG, mCurrentDirGid + "|" + mCurrentDirFid + "|" + mCurrentDirParent + "|" + mCurrentGroupRight);
                    break;
                // Send mode also handles every unmatched action and starts at the top level. It
                // picks part 1, titled as net files, when personal files are enabled, and part 2,
                // titled as group files, otherwise.
                case ACTION_SEND:
                default:
                    mMode = ACTION_SEND;
                    mSelectPart = ToggleConfig.enablePersonalFile(this) ? 1 : 2;
                    mCurrentDirName = getString(ToggleConfig.enablePersonalFile(this) ? R.string.ui_main_menu_show_net_files
                            : R.string.ui_main_menu_show_group_files);
                    mCurrentDirFid = 0;
                    mCurrentDirGid = 0;
                    mCurrentDirParent = 0;
                    mUploadFiles = getFileModelPathList();
                    if (null != mTransService) {
                        if (pref.getBoolean("islogin", false)) {
                            isLogined(getCurrentAccount(), new Action<Boolean>() {
                                @Override
                                public void onDone(Boolean object) {
                                    if (!object) {
                                        goToAuth();
                                    } else {
                                        changeDirectory();
                                    }
                                }
                            });
                        } else {
                            goToAuth();
                        }
                    }
                    break;
            }
        } else {
            finish();
        }
    }

    /**
     * Opens the login screen for a result; a successful return is handled in onActivityResult
     * under LONGIN_REQUESTCODE.
     */
    private void goToAuth() {
        Intent intent = new Intent(RemoteBrowserActivity.this,
                LoginActivity.class);
        intent.setAction("intent_auth");
        startActivityForResult(intent, LONGIN_REQUESTCODE);
    }

    /**
     * Adds the single new-folder button, whose clicks arrive in onHandleActionBarItemClick as
     * ACTION_BAR_CREATE_NEW_FOLDER.
     */
    private void initActionBar() {
        NormalActionBarItem createFileAction = getSuActionBar().newActionBarItem(
                NormalActionBarItem.class);
        createFileAction.setDrawable(R.drawable.yun_gd_action_bar_mkdir);
        addActionBarItem(createFileAction, ACTION_BAR_CREATE_NEW_FOLDER);
    }

    /**
     * Wires the pull-to-refresh list to a cursor adapter that holds no cursor until onLoadFinished
     * swaps one in. Move mode shows the item being moved, with a folder icon or an icon chosen
     * from its extension. Other modes hide that panel and change only the confirm label. The empty
     * view starts in its loading state.
     */
    private void initView() {
        setTitle(mCurrentDirName);
        mEmptyView = findViewById(android.R.id.empty);
        mPullListView = (PullToRefreshListView) findViewById(R.id.file_path_list);
        mPullListView.setOnRefreshListener(this);
        mPullListView.setScrollingWhileRefreshingEnabled(true);
        // Mode.BOTH lets onRefresh tell a reload from the top apart from a next-page load from the
        // bottom.
        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        mInfoList = mPullListView.getRefreshableView();
        mCursorAdapter = new FileBrowserCursorAdapter(this, null);
        mInfoList.setEmptyView(mEmptyView);
        mInfoList.setOnItemClickListener(this);
        mInfoList.setAdapter(mCursorAdapter);
        mBtnConfirm = (TextView) findViewById(R.id.btn_select_confirm);
        mBtnCancel = (TextView) findViewById(R.id.btn_select_cancel);
        LinearLayout fileInfoLayout = (LinearLayout) findViewById(R.id.move_file_info);
        ImageView fileIcon = (ImageView) findViewById(R.id.file_icon);
        TextView fileName = (TextView) findViewById(R.id.file_name);
        if (mMode.equals(ACTION_MOVE)) {
            fileInfoLayout.setVisibility(View.VISIBLE);
            mBtnConfirm.setText(R.string.ysx_ui_move);
            String ext = FileNameUtil.getExtFromFilename(mFileName);
            int resId = FileInfo.isFolder(mFileType) ? R.drawable.yun_icon_folder
                    : FileIconHelper.getFileIcon(ext);
            fileIcon.setImageResource(resId);
            fileName.setText(mFileName);
        } else {
            if (isSelectUploadDestination) {
                fileInfoLayout.setVisibility(View.GONE);
                mBtnConfirm.setText(R.string.confirm);
            } else {
                fileInfoLayout.setVisibility(View.GONE);
                mBtnConfirm.setText(R.string.ok);
            }
        }
        showEmptyView(mEmptyView, R.id.empty_message, true, R.string.loading);

    }

    private void setupComponentClickListener() {
        // Send and view modes upload into the current folder; move and upload modes return the
        // current folder to the caller instead.
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMode.equals(ACTION_SEND) || mMode.equals(ACTION_VIEW)) {
                    if (mUploadFiles.size() == 0) {
                        showMsgToast(getString(R.string.upload_file_path_illegal));
                    } else {
                        int count = mUploadFiles.size();
                        final String[] fileUploadArray = new String[count];
                        for (int i = 0; i < count; i++) {
                            fileUploadArray[i] = mUploadFiles.get(i);
                        }
                        // When NetworkHelpers reports no available network, the subscription check
                        // and the upload run only after the user confirms the dialog; otherwise
                        // they run at once.
                        if (!NetworkHelpers.isNetworkAvailable(RemoteBrowserActivity.this, false, false)) {
                            FileOptDialogBuilder.createWifiConfirmFragmentDlg(RemoteBrowserActivity.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both values are read as decimal strings and parsed to longs,
                                    // and the upload is enqueued only when vip_time is strictly
                                    // greater than timestamp. Example: vip_time 1000 and timestamp
                                    // 900 give 100, so the upload runs; missing entries give 0 - 0
                                    // = 0 and show the expired message.
                                    long limit = Long.parseLong(UserPref.getString("vip_time", "0"));
                                    long nowtime = Long.parseLong(UserPref.getString("timestamp", "0"));
                                    if ((limit - nowtime) > 0) {
                                        // Enqueues the whole array into the current group and
                                        // folder, then closes the activity.
                                        doAddUploadTask(mCurrentDirGid, mCurrentDirFid, fileUploadArray, true);
                                        showMsgToast(getString(R.string.upload_added_success));
                                        finish();
                                    }else {
                                        showMsgToast(getResources().getString(R.string.str_cloud_data_expired));
                                    }
                                }
                            });

                        } else {
                            long limit = Long.parseLong(UserPref.getString("vip_time", "0"));
                            long nowtime = Long.parseLong(UserPref.getString("timestamp", "0"));
                            if ((limit - nowtime) > 0) {
                                doAddUploadTask(mCurrentDirGid, mCurrentDirFid, fileUploadArray, true);
                                showMsgToast(getString(R.string.upload_added_success));
                                finish();
                            }else {
                                showMsgToast(getResources().getString(R.string.str_cloud_data_expired));
                            }
                        }
                    }
                } else {
                    // Result for move and upload modes; the caller reads the destination through
                    // the DEST_MOVE_* keys.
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
                // Cancel returns RESULT_CANCELED in every mode.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        mInfoList.setOnItemClickListener(this);
    }

    /**
     * Waits for two connection events with the account or transport service id before refreshing,
     * and ignores events with any other id. The counter then resets to 0, so each later pair of
     * such events refreshes again.
     */
    @Override
    protected void onServiceConnected(int serviceId) {
        super.onServiceConnected(serviceId);
        if(serviceId == ACCOUNT_SERVICE || serviceId == TRANSPORT_SERVICE) {
            connectedCount++;
        }
        if(connectedCount >= 2){
            connectedCount = 0;
            refresh();
        }

    }

    /**
     * Reloads the listing for the current mode after confirming the login. Send and view modes
     * first require the stored islogin flag, while move and upload modes go straight to isLogined.
     * Each successful path resets the page size to 100 and sets isMore before calling
     * changeDirectory.
     */
    public void refresh(){
        if (mMode == null) {
            return;
        }
        if (mMode.equals(ACTION_SEND)) {
            if (pref.getBoolean("islogin", false)) {
                isLogined(getCurrentAccount(), new Action<Boolean>() {
                    @Override
                    public void onDone(Boolean object) {
                        if (!object) {
                            goToAuth();
                        } else {
                            limit = 100;
                            isMore = true;
                            changeDirectory();
                        }
                    }
                });
            } else {
                goToAuth();
            }

        } else if (mMode.equals(ACTION_VIEW)) {

            if (pref.getBoolean("islogin", false)) {
                isLogined(getCurrentAccount(), new Action<Boolean>() {
                    @Override
                    public void onDone(Boolean object) {
                        if (!object) {
                            goToAuth();
                        } else {
                            limit = 100;
                            isMore = true;
                            changeDirectory();
                        }
                    }
                });
            } else {
                goToAuth();
            }
        } else if (mMode.equals(ACTION_MOVE)) {
            // Move mode also clears mRootDir and the current folder id, so the reload lists folder
            // 0 of the current group rather than the item's parent.
            isLogined(getCurrentAccount(), new Action<Boolean>() {
                @Override
                public void onDone(Boolean object) {
                    if (!object) {
                        goToAuth();
                    } else {
                        mRootDir = null;
                        mCurrentDirFid = 0;
                        limit = 100;
                        isMore = true;
                        changeDirectory();

                    }
                }
            });
        } else if (mMode.equals(ACTION_UPLOAD)) {
            isLogined(getCurrentAccount(), new Action<Boolean>() {
                @Override
                public void onDone(Boolean object) {
                    if (!object) {
                        goToAuth();
                    } else {
                        limit = 100;
                        isMore = true;
                        changeDirectory();

                    }
                }
            });
        }
    }


    private void jumpHome() {
        
    }

    @Override
    public int getContentViewID() {
        return R.layout.yun_activity_select_dialog;
    }

    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Back;
    }

    /**
     * At the top of part 1, a folder can be created without a check. Anywhere else, the current
     * folder's right from getFileRight must pass FileAclRight.isHasWriteRight. Every item id is
     * reported as handled by returning true.
     */
    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem actionBarItem, int position) {
        switch (actionBarItem.getItemId()) {
            case ACTION_BAR_CREATE_NEW_FOLDER:
                boolean isSelectRootDir = mSelectPart == 1;
                if (!isSelectRootDir) {
                    Log.i(LOG_TAG, "mCurrentDirFid = " + mCurrentDirFid + "|rigth = "
                            + getFileRight(mCurrentDirFid));
                }
                boolean isHasRight = isSelectRootDir || FileAclRight.isHasWriteRight(getFileRight(mCurrentDirFid));
                if (isHasRight) {
                    showFragmentDialog(ComContents.DLG_CREATE_NEW_FOLDER);
                } else {
                    showMsgToast(getString(R.string.access_deny_create));
                }
                return true;
        }
        return true;
    }

    /**
     * Long presses are not consumed.
     */
    @Override
    protected boolean onNormalItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        return false;
    }

    /**
     * Navigates into the clicked row. At the group list (part 2 with gid, fid and parent all 0),
     * the row is read as a GroupModel and that group becomes current. Otherwise the row is read as
     * a FileModel, and only writable folders whose name differs from the moved item's are entered.
     * Any refused row returns without changing state.
     */
    @Override
    protected void onNormalItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
        Object item = parent.getItemAtPosition(position);
        if (null == item || !(item instanceof Cursor)) {
            return;
        }
        Cursor cursor = (Cursor) item;
        // An empty cursor is closed and ignored.
        if (cursor.getCount() <= 0) {
            cursor.close();
            return;
        }
        boolean isSelectRootDirectory =
                (mSelectPart == 2) && (mCurrentDirFid == 0)
                        && (mCurrentDirGid == 0) && (mCurrentDirParent == 0);
        String title;
        if (isSelectRootDirectory) {
            GroupModel groupInfo = new GroupModel(cursor);
            // 判断该项是否有写权限

            if (!FileAclRight.isHasWriteRight(groupInfo.getRight())) {
                showMsgToast(getString(R.string.access_deny_write));
                return;
            }
            // Entering a group keeps fid and parent at 0, so the listing shows that group's top
            // level.
            mCurrentDirGid = groupInfo.getGid();
            mCurrentDirName = groupInfo.getName();
            mCurrentGroupRight = groupInfo.getRight();
            // One fixed literal folder name is shown as the localized net-files title; any other
            // name is shown as it is.
            title = "隐身侠轻加密云盘".equals(mCurrentDirName) ? getResources().getString(R.string.ui_main_menu_show_net_files) : mCurrentDirName;
        } else {
            FileModel fileModel = new FileModel(cursor);
            boolean isFolder = FileInfo.isFolder(fileModel.getInt("attr"));
            // 列出的为文件，直接返回
            if (!isFolder) {
                return;
            }
            // 不能选择自己
            if (fileModel.getName().equals(mFileName)) {
                showMsgToast(getString(R.string.can_not_choose_itself));
                return;
            }
            Log.i(LOG_TAG, "" + fileModel.getFid() + "|" + fileModel.getRight());
            // 判断该项是否有写权限
            if (!FileAclRight.isHasWriteRight(fileModel.getRight())) {
                showMsgToast(getString(R.string.access_deny_write));
                return;
            }
            mCurrentDirName = fileModel.getName();
            mCurrentDirFid = fileModel.getFid();
            mCurrentDirParent = fileModel.getParent();
            mCurrentDirGid = fileModel.getGid();
            title = "隐身侠轻加密云盘".equals(mCurrentDirName) ? getResources().getString(R.string.ui_main_menu_show_net_files) : mCurrentDirName;
        }
        this.setTitle(title);
        // A newly entered folder starts again from a first page of 100 rows.
        limit = 100;
        isMore = true;
        changeDirectory();
    }

    @Override
    protected void onMultiSelectItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    /**
     * Applies the current navigation state and reloads. At the group list, confirm is disabled and
     * mCurrentGroupRight is forced to 1L; inside any group or folder, confirm is enabled.
     */
    private void changeDirectory() {
        if(isSelectRootDir()){
            mBtnConfirm.setEnabled(false);
            mCurrentGroupRight = 1L;
        }else {
            mBtnConfirm.setEnabled(true);
        }
        refreshList();
    }

    /**
     * True only for part 2 with the group, folder and parent ids all 0, where onNormalItemClick
     * reads rows as groups.
     */
    public boolean isSelectRootDir() {
        return mSelectPart == 2
                && mCurrentDirGid == 0 && mCurrentDirFid == 0 && mCurrentDirParent == 0;
    }

    /**
     * Moves up one level by making the parent id the current folder, taking its details from the
     * local model store when it is there. Otherwise the details are fetched asynchronously from
     * mActionService, and the reload happens in the callback. A failed fetch or a RemoteException
     * resets gid, fid and parent to 0, which returns to the top.
     */
    private void backToParentDir() {
        mCurrentDirFid = mCurrentDirParent;
        FileModel fileInfo = ModelHelper.getFileModelByFid(this, mCurrentDirFid);
        if (null == fileInfo) {
            try {
                mActionService.getFileInfoByFid(getCurrentAccount(), mCurrentDirGid, mCurrentDirFid, new BasicCallback(this) {

                    @Override
                    protected void updateUI(Result result) {
                        if (result.isSuccess()) {
                            FileInfo parentInfo = (FileInfo) result.getResult();
                            mCurrentDirGid = parentInfo.gid;
                            mCurrentDirParent = parentInfo.parent;
                            if ("隐身侠轻加密云盘".equals(parentInfo.name)){
                                setTitle(getResources().getString(R.string.ui_main_menu_show_net_files));
                            }else {
                                setTitle(parentInfo.name);
                            }


                        } else {
                            mCurrentDirGid = 0;
                            mCurrentDirParent = 0;
                            mCurrentDirFid = 0;
                        }
                        limit = 100;
                        isMore = true;
                        changeDirectory();
                    }
                });
            } catch (RemoteException e) {
                mCurrentDirGid = 0;
                mCurrentDirParent = 0;
                mCurrentDirFid = 0;
                limit = 100;
                isMore = true;
                changeDirectory();
                e.printStackTrace();
            }
        } else {
            mCurrentDirGid = fileInfo.getGid();
            mCurrentDirParent = fileInfo.getParent();
            mCurrentDirName = fileInfo.getName();
            mCurrentGroupRight = fileInfo.getRight();
            setTitle("隐身侠轻加密云盘".equals(mCurrentDirName) ? getResources().getString(R.string.ui_main_menu_show_net_files) : mCurrentDirName);
            limit = 100;
            isMore = true;
            changeDirectory();
        }
    }

    /**
     * In part 2, back presses are ignored. In other parts, back closes the activity when parent is
     * 0 and otherwise climbs one level through backToParentDir. Example: fid 12 with parent 0
     * finishes the activity; fid 12 with parent 5 loads folder 5.
     */
    @Override
    public void onBackPressed() {
        if (mSelectPart == 2) {
            return;
        } else {
            if (mCurrentDirParent == 0 && mCurrentDirFid == 0) {
                finish();
                return;
            }
            if (mCurrentDirParent == 0 && mCurrentDirFid > 0) {
                mCurrentDirName = getResources().getString(R.string.ui_main_menu_show_net_files);
                setTitle(mCurrentDirName);
                finish();
                return;
            }
            backToParentDir();
        }
    }

    /**
     * Collects local paths to upload from the launching intent: one stream or a text subject for
     * ACTION_SEND, every stream for ACTION_SEND_MULTIPLE, and the data uri for ACTION_VIEW.
     * Content uris are resolved by handleContentUri and file uris by their path, and each
     * candidate must pass isUploadablePath. Any other action, or a missing extra, gives an empty
     * list.
     */
    private ArrayList<String> getFileModelPathList() {
        ArrayList<String> rlt = new ArrayList<>();
        Intent intent = getIntent();
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            if (null == intent.getExtras()) {
                return rlt;
            }
            Bundle extra = intent.getExtras();
            if (extra.containsKey(Intent.EXTRA_STREAM)) {
                // 获取单张图片的 uri
                Parcelable parcelable = extra.getParcelable(Intent.EXTRA_STREAM);
                if (null == parcelable) {
                    return rlt;
                }
                Uri uri = (Uri) parcelable;
                String scheme = uri.getScheme();
                String path;
                // The query only has to return a cursor for the path to be used; the path itself
                // comes from handleContentUri.
                if (scheme.equals("content")) {
                    Cursor cursor = null;
                    cursor = getContentResolver().query(uri, null, null, null, null);
                    if (null != cursor) {
                        cursor.moveToFirst();
                        path = handleContentUri(uri);
                        if (isUploadablePath(path)) {
                            rlt.add(path);
                        }
                        cursor.close();
                    }
                } else if (scheme.equals("file")) {
                    path = uri.getPath();
                    if (isUploadablePath(path)) {
                        rlt.add(path);
                    }
                }
            } else if (extra.containsKey(Intent.EXTRA_SUBJECT)) {
                String url = extra.getString(Intent.EXTRA_TEXT);
                if (null == url) {
                    return rlt;
                }
                rlt.clear();
                if (isUploadablePath(url)) {
                    rlt.add(url);
                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            Bundle map = intent.getExtras();
            if (map.containsKey(Intent.EXTRA_STREAM)) {
                // parcelable 为list ，取个时需要使用 getParcelableArrayList
                ArrayList<Parcelable> arrayList = map
                        .getParcelableArrayList(Intent.EXTRA_STREAM);
                if (null != arrayList) {
                    for (Parcelable parcelable : arrayList) {
                        Uri uri = (Uri) parcelable;
                        String scheme = uri.getScheme();
                        String path;
                        if (scheme.equals("content")) {
                            Cursor cursor = null;
                            cursor = getContentResolver().query(uri, null, null, null, null);
                            if (null != cursor) {
                                cursor.moveToFirst();
                                path = handleContentUri(uri);
                                if (isUploadablePath(path)) {
                                    rlt.add(path);
                                }
                                cursor.close();
                            }
                        } else if (scheme.equals("file")) {
                            path = uri.getPath();
                            if (isUploadablePath(path)) {
                                rlt.add(path);
                            }
                        }
                    }
                }
            }
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            if (null == intent.getData()) {
                return rlt;
            }
            Uri uri = intent.getData();
            String path;
            // Schemes other than file or content add nothing.
            if (TextUtils.equals(uri.getScheme(), ContentResolver.SCHEME_FILE)) {
                path = uri.getPath();
            } else if (TextUtils.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
                path = handleContentUri(uri);
            } else {
                return rlt;
            }
            if (isUploadablePath(path)) {
                rlt.add(path);
            }
        }
        return rlt;
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the test. The
     * separator suffix stops sibling prefixes from matching: base /a/b gives prefix /a/b/, so
     * /a/b/c passes but /a/bc does not. The directory itself counts as inside.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Paths outside the app's private data directory are accepted. Paths inside it are accepted
     * only within the current account's root path, and only when that root path is non-empty. Null
     * paths and canonicalisation failures are rejected.
     */
    private boolean isUploadablePath(String path) {
        if (path == null) {
            return false;
        }
        try {
            File file = new File(path);
            if (!isInsideDir(new File(getApplicationInfo().dataDir), file)) {
                return true;
            }
            String rootPath = PathUtil.getInstance().getRootPath(getCurrentAccount());
            return !TextUtils.isEmpty(rootPath) && isInsideDir(new File(rootPath), file);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Maps a content uri to a local path. Uris from this app's own provider authority become the
     * account root path plus the last path segment, and non-MediaStore authorities return the
     * uri's path unchanged. MediaStore uris are queried for their DATA column, falling back to the
     * uri's path when no row comes back.
     */
    public String handleContentUri(Uri uri) {
        if (TextUtils.equals(uri.getAuthority(), getPackageName() + ".provider")) {
            // Example: a provider uri whose last segment is a.txt becomes the account root path
            // followed by /a.txt.
            return PathUtil.getInstance().getRootPath(getCurrentAccount()) + "/" +
                    uri.getLastPathSegment();
        }
        if (!TextUtils.equals(uri.getAuthority(), MediaStore.AUTHORITY)) {
            return uri.getPath();
        }
        String[] proj = {MediaStore.Images.Media.DATA};
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(uri, proj,
                null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int colIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String path = cursor.getString(colIndex);
            File file = new File(path);
            cursor.close();
            return file.getPath();
        }
        return uri.getPath();
    }

    /**
     * Shows the loading message only while the adapter has no rows, so a reload keeps the old rows
     * visible.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        showEmptyView(mEmptyView, R.id.empty_message, (mCursorAdapter.getCount() == 0), R.string.loading);
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Fewer rows than the requested limit means the end was reached. Example: limit 200 with
        // 150 rows sets isMore to false, while exactly 200 rows keep it true.
        if (limit > data.getCount()){
            isMore = false;
        }else {
            isMore = true;
        }
        super.onLoadFinished(loader, data);
        // The adapter takes the new cursor, and the empty view then switches to the empty-folder
        // message if no rows came back.
        mCursorAdapter.swapCursor(data);
        showEmptyView(mEmptyView, R.id.empty_message, (mCursorAdapter.getCount() == 0), R.string.empty_folder);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is releasing.
        mCursorAdapter.swapCursor(null);
    }

    /**
     * After a successful login, requests a cloud token and then performs a single sign-on. It uses
     * the account stored in common preferences and the password token stored under that account's
     * name. The listing reloads from page one once the sign-on callback runs, whatever its result,
     * and a token failure does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == LONGIN_REQUESTCODE) {
            CloudTokenRequest cloudTokenRequest = new CloudTokenRequest(this);
            cloudTokenRequest.initRequestQueue();
            cloudTokenRequest.setCallback(new TokenCallback() {
                @Override
                public void getTokenSuccess(ConfigHolder cloudConfig) {

                    try {

                        String ip = RemoteBrowserActivity.this.getServerIP();
                        String port = RemoteBrowserActivity.this.getServerPort();
                        // The server uri is built from the activity's server protocol, ip and
                        // port.
                        String uri = StringUtil.getServerUri(RemoteBrowserActivity.this.getServerHttp(), ip, port);
                        Preferences pref = Preferences.getCommon(RemoteBrowserActivity.this);
                        String account = pref.getString("account", "");
                        String pwdToken = pref.getString(account, "");
                        mAccountService.ssoLogin(RemoteBrowserActivity.this.getCurrentAccount(), pwdToken, uri, true,
                                new BasicCallback(RemoteBrowserActivity.this.getBaseContext()) {
                                    @Override
                                    protected void updateUI(Result object) {
                                        limit = 100;
                                        isMore = true;
                                        changeDirectory();
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void getTokenFail(String string) {

                }
            });


        }
    }

    /**
     * Pulling from the top reloads from the first page, unless mCurrentCategoryFlag is non-zero,
     * in which case the spinner just stops. Pulling from the bottom widens the limit by 100 rows
     * and reloads. It labels the indicator "no more data" when the previous load returned fewer
     * rows than were asked for.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        if (PullToRefreshBase.Mode.PULL_FROM_START == mPullListView.getCurrentMode()) {
            if (mCurrentCategoryFlag != 0) {
                mPullListView.onRefreshComplete();
                return;
            }
            mPullListView.getLoadingLayoutProxy().setRefreshingLabel(
                    getString(R.string.ysx_ui_down_label_refresh));
            mPullListView
                    .getLoadingLayoutProxy().setPullLabel(getString(R.string.dl_waiting));
            mPullListView.getLoadingLayoutProxy().setReleaseLabel(
                    getString(R.string.ysx_ui_auto_refresh));
            toPage = 1;
            limit = 100;
            isMore = true;
        } else if (PullToRefreshBase.Mode.PULL_FROM_END == mPullListView.getCurrentMode()) {
            // Example: after the first page the limit is 100; one bottom pull asks for 200 rows
            // and a second asks for 300.
            limit += 100;
            if (isMore){
                mPullListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.ysx_ui_up_label_refresh));
                mPullListView
                        .getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.dl_waiting));
                mPullListView.getLoadingLayoutProxy().setReleaseLabel(
                        getString(R.string.ysx_ui_auto_refresh));
            }else {
                mPullListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.ysx_ui_no_more_data));
                mPullListView
                        .getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.ysx_ui_no_more_data));
                mPullListView.getLoadingLayoutProxy().setReleaseLabel(
                        getString(R.string.ysx_ui_no_more_data));
            }
        } else {
            return;
        }
        changeDirectory();
    }

    /**
     * Both failure callbacks stop the pull indicator and show the empty layout without the
     * progress bar; the error message is not shown.
     */
    @Override
    protected void refreshDataFailed() {
        mPullListView.onRefreshComplete();
        showEmptyView();
    }

    @Override
    protected void refreshDataFailed(String errMsg) {
        mPullListView.onRefreshComplete();
        showEmptyView();
    }

    @Override
    protected void refreshDataStart() {
        mEmptyView.findViewById(R.id.rl_file_empty).setVisibility(View.GONE);
        mEmptyView.findViewById(R.id.empty_progressbar).setVisibility(View.VISIBLE);
    }

    @Override
    protected void refreshDataSuccess() {
        showEmptyView();
        // At the private root folder (mRootDir set and its fid equal to the current fid), the
        // private cloud title replaces the folder name.
        setTitle(mRootDir != null && mCurrentDirFid == mRootDir.fid ? getString(R.string.ysx_ui_private_cloud)
                : mCurrentDirName);
        mPullListView.onRefreshComplete();
    }

    /**
     * Shows the message and hides the progress bar, undoing what refreshDataStart set.
     */
    protected void showEmptyView() {
        mEmptyView.findViewById(R.id.rl_file_empty).setVisibility(View.VISIBLE);
        mEmptyView.findViewById(R.id.empty_progressbar).setVisibility(View.GONE);

    }

}

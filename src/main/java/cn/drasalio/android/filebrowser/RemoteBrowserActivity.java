/*
 * Lets the user browse cloud-drive directories, personal or group, to pick a destination folder.
 * The chosen folder is either returned to the caller as a move target or used to queue uploads of
 * files shared into the app. getIntentData picks a mode from the intent action and seeds the
 * current-directory fields (gid, fid, parent, name) inherited from the base activity, and onCreate
 * closes the screen when no mode was set. Item clicks, back presses and pull-to-refresh update
 * those fields and call changeDirectory, which reloads the list through the base class, with limit
 * and isMore paging in steps of 100. Loading waits for the account and transport services to bind,
 * then checks login and either opens the login screen or loads the list.
 */
package cn.drasalio.android.filebrowser;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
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

import cn.drasalio.android.FileReq;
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
 * 云盘文件浏览
 */
public class RemoteBrowserActivity extends FileBrowserBasicActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
    public static final String ACTION_VIEW = "view";
    public static final String ACTION_MOVE = "move";//移动文件
    public static final String ACTION_SEND = "send";//分享文件
    public static final String ACTION_UPLOAD = "upload";//上传及选择目标文件
    public static final String IS_SELECT_UPLOAD_DESTINATION = "is_select_upload_destination";
    public static final String ACCOUNT = "account";//当前登录用户的账号
    private static final String LOG_TAG = "RemoteBrowserActivity";
    /**
     * The four DEST_MOVE_* keys are the extras of the RESULT_OK intent returned by the confirm
     * button outside send and view modes.
     */
    public static final String DEST_MOVE_GID = "dest_move_gid";
    public static final String DEST_MOVE_PARENT = "dest_move_parent";
    public static final String DEST_MOVE_FID = "dest_move_fid";
    public static final String DEST_MOVE_NAME = "dest_move_name";
    private static final int LOCKSCREEN_REQUESTCODE = 0;
    /**
     * Request code for the login screen started by goToAuth; only this code triggers the token and
     * SSO steps in onActivityResult, and results for VIEWFILE_REQUESTCODE are ignored there.
     */
    private static final int LONGIN_REQUESTCODE = 1;
    private static final int VIEWFILE_REQUESTCODE = 2;
    /**
     * Item id given to the new-folder action bar button and matched in onHandleActionBarItemClick.
     */
    private static final int ACTION_BAR_CREATE_NEW_FOLDER = 1000;
    /**
     * 已连接的服务计数，达到2个时刷新
     */
    int connectedCount = 0;
    /**
     * Extra read in a single-item share that carries no EXTRA_STREAM; the path is accepted only
     * when it lies outside the app's data directory.
     */
    public static final String OFFLINE_FILE_PATH = "offline_file_path";
    /**
     * Set in doViewFile from the from_user string formatted with the device model, and used as the
     * remote folder name.
     */
    private String mViewFileUploadDirName;

    /**
     * Holds the "islogin" flag checked before loading, and under "chivalrous_num" the name of the
     * per-user preferences file.
     */
    private SharedPreferences pref;
    /**
     * Per-user preferences, read for "vip_time" and "timestamp" before any upload is queued.
     */
    private SharedPreferences UserPref;

    private TextView mBtnCancel;
    private TextView mBtnConfirm;

    /**
     * One of the ACTION_* constants; it stays null when the intent is not handled, and onCreate
     * then finishes.
     */
    private String mMode;
    /**
     * attr of the file being moved, used only to choose between the folder icon and an
     * extension-based icon.
     */
    private int mFileType;
    private boolean isSelectUploadDestination;

    /**
     * Local paths gathered from share or view intents; the confirm button uploads them in send and
     * view modes.
     */
    private ArrayList<String> mUploadFiles;
    /**
     * Name of the file being moved; a folder with exactly this name cannot be picked as the
     * destination.
     */
    private String mFileName;
    private View mEmptyView;

    /**
     * Goes up one level. The parent is looked up first in the local model and otherwise requested
     * asynchronously from the action service. Both paths restart paging at 100 rows and call
     * changeDirectory, but the remote path does so only inside its callback.
     */
    private void backToParentDir() {
        // The old parent becomes the current fid; gid, parent and title are then filled from the
        // cached model or the server reply.
        mCurrentDirFid = mCurrentDirParent;
        FileModel fileModel = ModelHelper.getFileModelByFid(this, mCurrentDirFid);
        if (fileModel == null) {
            try {
                mActionService.getFileInfoByFid(getCurrentAccount(), mCurrentDirGid, mCurrentDirFid, new BasicCallback(this) {
                    @Override
                    protected void updateUI(Result result) {
                        if (result.isSuccess()) {
                            FileInfo filef = (FileInfo) result.getResult();
                            mCurrentDirGid = filef.gid;
                            mCurrentDirParent = filef.parent;

                            // One fixed directory name is shown with the localized cloud-drive
                            // title instead of its raw name; the same substitution recurs wherever
                            // the title is set.
                            if("\u9690\u8eab\u4fa0\u8f7b\u52a0\u5bc6\u4e91\u76d8".equals(filef.name)){
                                setTitle(getResources().getString(R.string.ui_main_menu_show_net_files));
                            } else {
                                setTitle(filef.name);
                            }
                        } else {
                            // A failed lookup falls back to the root by zeroing all three ids,
                            // which is the same state a RemoteException produces below.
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
            // Cached hit: gid, parent, name and access right all come from the local model, so no
            // service call is made.
            mCurrentDirGid = fileModel.getGid();
            mCurrentDirParent = fileModel.getParent();
            mCurrentDirName = fileModel.getName();
            mCurrentGroupRight = fileModel.getRight();
            if("\u9690\u8eab\u4fa0\u8f7b\u52a0\u5bc6\u4e91\u76d8".equals(mCurrentDirName)){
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
     * Disables the confirm button while isSelectRootDir holds, which is the group list in group
     * mode, so a folder must be entered before confirming. It then reloads the list for whatever
     * directory fields are currently set.
     */
    private void changeDirectory() {
        if (isSelectRootDir()) {
            mBtnConfirm.setEnabled(false);
            mCurrentGroupRight = 1;
        } else {
            mBtnConfirm.setEnabled(true);
        }
        refreshList();
    }

    /**
     * Turns the launching intent into local file paths. SEND reads one stream URI or the
     * OFFLINE_FILE_PATH extra, SEND_MULTIPLE reads a URI list, and VIEW reads the data URI.
     * Content URIs resolve through handleContentUri and file URIs through getPath, and other
     * schemes add nothing. Returns a list in every branch, empty when nothing usable was found.
     */
    private ArrayList<String> getFileModelPathList() {
        ArrayList<String> loginedFiles = new ArrayList<String>();
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_SEND.equals(action)) {
            if (intent.getExtras() == null) {
                return loginedFiles;
            }
            Bundle b = intent.getExtras();
            if (b.containsKey(Intent.EXTRA_STREAM)) {
                Uri uri = b.getParcelable(Intent.EXTRA_STREAM);

                if (uri == null) {
                    return loginedFiles;
                }

                String scheme = uri.getScheme();
                if (scheme.equals("content")) {
                    // The query result only decides whether the URI gets resolved; its rows are
                    // not read, and the path comes from handleContentUri.
                    Cursor c = getContentResolver().query(uri, null, null, null, null);
                    if (c != null) {
                        c.moveToFirst();
                        addSharedPath(loginedFiles, uri, handleContentUri(uri));
                        c.close();
                    }
                } else if (scheme.equals("file")) {
                    addSharedPath(loginedFiles, uri, uri.getPath());
                }
            } else {
                // With no stream attached, a single offline path is taken instead, rejected when
                // it points inside the app's data directory.
                String offline_file_path = b.getString(OFFLINE_FILE_PATH);
                if (offline_file_path != null && !isPathInside(getApplicationInfo().dataDir, offline_file_path)) {
                    loginedFiles.clear();
                    loginedFiles.add(offline_file_path);
                }
            }
            return loginedFiles;
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            Bundle b = intent.getExtras();
            if (b.containsKey(Intent.EXTRA_STREAM)) {
                //从分享接口中获取所有的uri
                ArrayList<Uri> uriList = b.getParcelableArrayList(Intent.EXTRA_STREAM);
                if (uriList == null) {
                    return loginedFiles;
                }
                // Each URI is handled on its own, so unresolved or private paths are skipped and
                // the result can be shorter than the URI list.
                for (Uri u : uriList) {
                    String scheme = u.getScheme();
                    if (scheme.equals("content")) {
                        Cursor c = getContentResolver().query(u, null, null, null, null);
                        if (c != null) {
                            c.moveToFirst();
                            addSharedPath(loginedFiles, u, handleContentUri(u));
                            c.close();
                        }
                    } else if (scheme.equals("file")) {
                        addSharedPath(loginedFiles, u, u.getPath());
                    }
                }
                return loginedFiles;
            }
        } else if (Intent.ACTION_VIEW.equals(action)) {
            String filepath = null;
            if (intent.getData() != null) {
                Uri uri = intent.getData();
                if (TextUtils.equals(uri.getScheme(), "file")) {
                    filepath = uri.getPath();
                } else if (TextUtils.equals(uri.getScheme(), "content")) {
                    filepath = handleContentUri(uri);
                } else {
                    return loginedFiles;
                }
                addSharedPath(loginedFiles, uri, filepath);
                return loginedFiles;
            }
        }
        return loginedFiles;
    }

    /**
     * Appends path unless it is null or inside the app's data directory. Content URIs from the
     * app's own provider (authority package name plus ".provider") skip the data-directory test,
     * because handleContentUri already confined them to the account root. For example, a file URI
     * under the app's data directory is dropped, while the same location reached through the own
     * provider is kept.
     */
    private void addSharedPath(ArrayList<String> paths, Uri uri, String path) {
        if (path == null) {
            return;
        }
        boolean ownProvider = TextUtils.equals(uri.getScheme(), "content")
                && TextUtils.equals(uri.getAuthority(), getPackageName() + ".provider");
        if (!ownProvider && isPathInside(getApplicationInfo().dataDir, path)) {
            return;
        }
        paths.add(path);
    }

    /**
     * Resolves both paths canonically, so ".." segments and symlinks are removed before comparing.
     * The appended separator keeps "/a/b" from matching "/a/bc". For example, base "/a/b" and path
     * "/a/b/../c" become "/a/c" and yield false. An IOException also yields false, which callers
     * treat as outside.
     */
    private static boolean isPathInside(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(basePath) || target.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 从Activity调用进来,通过Intent传递的参数
     */
    private void getIntentData() {
        // Chooses mMode from the action and seeds the starting directory. Move and upload read
        // their start folder from extras, and send starts at the root. View and send also collect
        // the files to upload and check login right away when the transport service is already
        // bound.
        Intent intent = getIntent();

        IntentBuilder.showIntentFlags(intent);
        String action = intent.getAction();
        // Group type defaults to "0" when absent; in move mode it decides whether the moved file's
        // gid is kept.
        mCurrentGroupType = intent.getStringExtra("group_type");
        if (TextUtils.isEmpty(mCurrentGroupType)) {
            mCurrentGroupType = "0";
        }

        if (action != null) {
            switch (action) {
                // Browsing starts in the moved file's parent folder. current_parent and
                // current_name come from extras because FileInfo only carries the file's own
                // parent.
                case ACTION_MOVE://移动文件
                    mMode = ACTION_MOVE;
                    Bundle extras = intent.getExtras();
                    mSelectPart = extras.getInt("select_part", 1);
                    FileInfo files = extras.getParcelable("files");
                    if (files == null) return;
                    mFileType = files.attr;
                    mFileName = files.name;
                    mCurrentDirName = extras.getString("current_name");
                    mCurrentDirGid = "0".equals(mCurrentGroupType) ? files.gid : 0;
                    mCurrentDirFid = files.parent;
                    mCurrentDirParent = extras.getLong("current_parent");
                    mCurrentGroupRight = files.right;
                    Log.i(LOG_TAG, mCurrentDirGid + "|" + mCurrentDirFid + "|" + mCurrentDirParent + "|" + mCurrentGroupRight);
                    break;

                case ACTION_SEND://分享文件
                case Intent.ACTION_VIEW:
                case ACTION_UPLOAD:
                // Every action other than move lands here: Intent.ACTION_VIEW and "upload" get
                // their own branches, and anything else, including "send", is handled as send.
                default: {
                    if (Intent.ACTION_VIEW.equals(action)) {
                        Log.i(LOG_TAG, "action = Intent.ACTION_VIEW");
                        // With personal files disabled, a viewed file is not handled and mMode
                        // stays null, so onCreate finishes.
                        if (!ToggleConfig.enablePersonalFile(this)) {
                            return;
                        }
                        mMode = ACTION_VIEW;
                        mUploadFiles = getFileModelPathList();
                    } else if (ACTION_UPLOAD.equals(action)) {
                        mMode = ACTION_UPLOAD;
                        isSelectUploadDestination = intent.getBooleanExtra(IS_SELECT_UPLOAD_DESTINATION, false);
                        mSelectPart = intent.getIntExtra("select_part", 1);//1是个人 2是群
                        mCurrentDirName = intent.getStringExtra("current_name");//title-返回键
                        mCurrentDirFid = intent.getLongExtra("current_fid", 0);
                        mCurrentDirGid = intent.getLongExtra("current_gid", 0);
                        mCurrentDirParent = intent.getLongExtra("current_parent", 0);
                        // Upload mode returns before the login check; its first load happens in
                        // refresh once both services connect.
                        return;
                    } else {
                        mMode = ACTION_SEND;
                        // Send starts at the top: the personal drive (part 1), or the group list
                        // (part 2) when personal files are disabled.
                        mSelectPart = !ToggleConfig.enablePersonalFile(this) ? 2 :
                                1;//1是个人 2是群
                        mCurrentDirName = ToggleConfig.enablePersonalFile(this) ? getString(R.string.ui_main_menu_show_net_files) :
                                getString(R.string.ui_main_menu_show_group_files);//title-返回键
                        mCurrentDirFid = 0;
                        mCurrentDirGid = 0;
                        mCurrentDirParent = 0;
                        mUploadFiles = getFileModelPathList();
                    }

                    // The login check runs here only if the transport service is already bound;
                    // otherwise onServiceConnected reaches refresh, which does the same check.
                    if (mTransService != null) {

                        isLogined(getCurrentAccount(), new Action<Boolean>() {
                            @Override
                            public void onDone(Boolean data) {
                                // Loading needs both the stored "islogin" flag and a true result
                                // from the service; either one missing leads to login.
                                if (!pref.getBoolean("islogin", false) || !data) {
                                    goToAuth();
                                } else {
                                    changeDirectory();
                                }

                            }
                        });
                    }
                    break;
                }
            }
        } else {
            // An intent with no action gives this screen nothing to do, so it closes.
            finish();
        }
    }

    /**
     * Queries the file provider for a directory with the given name, using a URI built by
     * FileReq.generateUri with fixed arguments. Returns the first matching row as a FileModel, or
     * null when nothing matches or the query returns no cursor.
     */
    private FileModel getPersonFileModelByName(String name) {
        Uri uri = FileReq.generateUri(0, 0, 0,
                1, 1,
                1, FileReq.ActionRule.FORCE, true);
        String selection = "name=? AND attr=?";
        String[] args = {name, "" + FileInfo.FILE_ATTR_DIR};
        Cursor c = getContentResolver().query(uri, null, selection, args, null);
        if (c != null && c.getCount() > 0) {
            FileModel model = null;
            if (c.moveToFirst()) {
                model = new FileModel(c);
            }
            c.close();
            return model;
        }
        return null;
    }

    /**
     * The login result comes back to onActivityResult under LONGIN_REQUESTCODE.
     */
    private void goToAuth() {
        Intent login = new Intent(this, LoginActivity.class);
        login.setAction("intent_auth");
        startActivityForResult(login, LONGIN_REQUESTCODE);
    }

    private void initActionBar() {
        NormalActionBarItem actionBarItem = getSuActionBar().newActionBarItem(NormalActionBarItem.class);
        actionBarItem.setDrawable(R.drawable.yun_gd_action_bar_mkdir);
        addActionBarItem(actionBarItem, ACTION_BAR_CREATE_NEW_FOLDER);
    }

    /**
     * Must run after getIntentData, since it reads mMode, mFileName, mFileType and
     * mCurrentDirName. Pull-to-refresh is enabled at both ends: pulling from the start reloads and
     * pulling from the end loads more.
     */
    private void initView() {
        setTitle(mCurrentDirName);

        mEmptyView = findViewById(android.R.id.empty);

        mPullListView = (PullToRefreshListView) findViewById(R.id.file_path_list);
        mPullListView.setOnRefreshListener(this);
        mPullListView.setScrollingWhileRefreshingEnabled(true);

        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);

        mInfoList = mPullListView.getRefreshableView();
        // The adapter starts without a cursor; onLoadFinished supplies rows.
        mCursorAdapter = new FileBrowserCursorAdapter(this, null);

        mInfoList.setEmptyView(mEmptyView);
        mInfoList.setOnItemClickListener(this);
        mInfoList.setAdapter(mCursorAdapter);

        mBtnConfirm = (TextView) findViewById(R.id.btn_select_confirm);
        mBtnCancel = (TextView) findViewById(R.id.btn_select_cancel);

        LinearLayout mFileInfo = (LinearLayout) findViewById(R.id.move_file_info);
        ImageView fileIcon = (ImageView) findViewById(R.id.file_icon);
        TextView fileName = (TextView) findViewById(R.id.file_name);

        //显示需要移动的文件的文件名字及图标
        if (mMode.equals(ACTION_MOVE)) {
            mFileInfo.setVisibility(View.VISIBLE);
            mBtnConfirm.setText(R.string.ysx_ui_move);

            String mExt = FileNameUtil.getExtFromFilename(mFileName);

            boolean isDirectory = FileInfo.isFolder(mFileType);
            fileIcon.setImageResource((isDirectory) ? R.drawable.yun_icon_folder :
                    FileIconHelper.getFileIcon(mExt));

            fileName.setText(mFileName);
        } else {
            if (isSelectUploadDestination) {
                mFileInfo.setVisibility(View.GONE);
                mBtnConfirm.setText(R.string.confirm);
            } else {
                mFileInfo.setVisibility(View.GONE);
                mBtnConfirm.setText(R.string.ok);
            }
        }
        // The empty view reads "loading" until the first load finishes and switches it to the
        // empty-folder text.
        showEmptyView(mEmptyView, R.id.empty_message, true, R.string.loading);
    }

    /**
     * True only when an "app_pkg" extra is present and equals this package name, ignoring case;
     * otherwise false.
     */
    private boolean isFromMySelf(Intent intent) {
        if (intent.getExtras() != null && getIntent().getExtras().containsKey("app_pkg")) {
            String mRecieveAppName = getIntent().getStringExtra("app_pkg");
            String mAppName = getPackageName();
            return mRecieveAppName.equalsIgnoreCase(mAppName);
        }
        return false;
    }

    private void jumpHome() {
    }

    private void setupComponentClickListener() {
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send and view modes upload the collected files into the current folder. Move and
                // upload modes return the current folder to the caller.
                if (mMode.equals(ACTION_SEND) || mMode.equals(ACTION_VIEW)) {
                    if (mUploadFiles.size() == 0) {
                        showMsgToast(getString(R.string.upload_file_path_illegal));
                    } else {
                        int fileSize = mUploadFiles.size();
                        final String[] fileUploadArray = new String[fileSize];
                        for (int i = 0; i < fileSize; i++) {
                            fileUploadArray[i] = mUploadFiles.get(i);
                        }
                        // 网络状态校验
                        if (!NetworkHelpers.isNetworkAvailable(RemoteBrowserActivity.this, false, false)) {
                            FileOptDialogBuilder.createWifiConfirmFragmentDlg(RemoteBrowserActivity.this,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //校验VIP时间
                                            Long vipTime = Long.parseLong(UserPref.getString("vip_time", "0"));
                                            Long timestamp = Long.parseLong(UserPref.getString("timestamp", "0"));

                                            if (vipTime - timestamp > 0L) {
                                                doAddUploadTask(mCurrentDirGid, mCurrentDirFid, fileUploadArray, true);
                                                showMsgToast(getString(R.string.message_add_task_success));
                                                // Only the dialog path finishes the activity after
                                                // queuing; the direct path below stays on this
                                                // screen.
                                                finish();
                                            } else {
                                                showMsgToast(getResources().getString(R.string.str_cloud_data_expired));
                                            }
                                        }
                                    });
                        } else {
                            //校验VIP时间
                            Long vipTime = Long.parseLong(UserPref.getString("vip_time", "0"));
                            Long timestamp = Long.parseLong(UserPref.getString("timestamp", "0"));

                            if (vipTime - timestamp > 0L) {
                                doAddUploadTask(mCurrentDirGid, mCurrentDirFid, fileUploadArray, true);
                                showMsgToast(getString(R.string.message_add_task_success));
                            } else {
                                showMsgToast(getResources().getString(R.string.str_cloud_data_expired));
                            }
                        }
                    }
                } else {
                    // Returns the current folder's gid, parent, name and fid with RESULT_OK; the
                    // caller reads them using the DEST_MOVE_* keys.
                    Intent data = new Intent();
                    data.putExtra(DEST_MOVE_GID, mCurrentDirGid);
                    data.putExtra(DEST_MOVE_PARENT, mCurrentDirParent);
                    data.putExtra(DEST_MOVE_NAME, mCurrentDirName);
                    data.putExtra(DEST_MOVE_FID, mCurrentDirFid);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel closes the screen with RESULT_CANCELED and no data.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        mInfoList.setOnItemClickListener(this);
    }

    /**
     * Uploads the collected paths by path under gid 0, into a remote folder named from_user plus
     * the device model, wrapped in separators. Nothing is uploaded when the intent came from this
     * app. An empty list shows the not-found toast.
     */
    protected void doViewFile() {
        Log.i(TAG, Build.MODEL);
        mViewFileUploadDirName = getString(R.string.from_user, Build.MODEL);
        String remoteDir = File.separator + mViewFileUploadDirName + File.separator;

        if (mUploadFiles != null && !mUploadFiles.isEmpty()) {
            String[] fileUploadArray = mUploadFiles.toArray(
                    new String[mUploadFiles.size()]);

            // 不是本应用传入的数据才进行上传操作
            if (!isFromMySelf(getIntent())) {
                doAddUploadTaskByPath(0L, remoteDir, fileUploadArray, true);
            }

            jumpHome();
        } else {
            showMsgToast(getString(R.string.file_not_exists));
            jumpHome();
        }
    }

    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Back;
    }

    @Override
    public int getContentViewID() {
        return R.layout.yun_activity_select_dialog;
    }

    /**
     * Maps a content URI to a local path. For the app's own provider, the last path segment is
     * appended to the account root and the result is kept only if it canonically stays inside that
     * root: segment "a.txt" gives root/a.txt, while "../x" resolves outside and returns null.
     * MediaStore URIs use the DATA column. Anything else, including a MediaStore query with no
     * row, falls back to uri.getPath().
     */
    public String handleContentUri(Uri uri) {
        if (TextUtils.equals(uri.getAuthority(), getPackageName() + ".provider")) {
            String account = getCurrentAccount();
            PathUtil p = PathUtil.getInstance();
            String root = p.getRootPath(account);
            String path = root + "/" + uri.getLastPathSegment();
            return isPathInside(root, path) ? path : null;
        } else if (TextUtils.equals(uri.getAuthority(), MediaStore.AUTHORITY)) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(uri, proj, null, null, null);
            if (c != null && c.moveToFirst()) {
                String dataPath = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
                File file = new File(dataPath);
                c.close();
                return file.getPath();
            }
        }
        return uri.getPath();
    }

    /**
     * True only in group mode with gid, fid and parent all zero, the state in which the list shows
     * groups rather than files; onNormalItemClick tests the same condition.
     */
    public boolean isSelectRootDir() {
        if (mSelectPart == 2 && mCurrentDirGid == 0 && mCurrentDirFid == 0
                && mCurrentDirParent == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VIEWFILE_REQUESTCODE) {
            // 查看文件
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case LONGIN_REQUESTCODE:
                final CloudTokenRequest cr = new CloudTokenRequest(this);
                cr.initRequestQueue();
                cr.setCallback(new TokenCallback() {
                    @Override
                    public void getTokenFail(String msg) {
                    }

                    @Override
                    public void getTokenSuccess(ConfigHolder configHolder) {
                        try {
                            String serverip = getServerIP();
                            String serverPort = getServerPort();
                            String serverHttp = getServerHttp();
                            String server_uri = StringUtil.getServerUri(serverHttp, serverip, serverPort);

                            Preferences pref = Preferences.getCommon(RemoteBrowserActivity.this);
                            String account = pref.getString("account", "");
                            final String password = pref.getString(account, "");
                            mAccountService.ssoLogin(getCurrentAccount(), password, server_uri, true, new BasicCallback(getBaseContext()) {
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

    @Override
    public void onBackPressed() {
        if (mSelectPart != 2) {
            if (mCurrentDirParent != 0 || mCurrentDirFid != 0) {
                if (mCurrentDirParent == 0 && mCurrentDirFid > 0) {
                    mCurrentDirName = getResources().getString(R.string.ui_main_menu_show_net_files);
                    setTitle(mCurrentDirName);
                    finish();
                    return;
                }
                backToParentDir();
                return;
            }
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        UserPref = getSharedPreferences(pref.getString("chivalrous_num", null), Context.MODE_PRIVATE);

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

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        showEmptyView(mEmptyView, R.id.empty_message, mCursorAdapter.getCount() == 0, R.string.loading);
        return super.onCreateLoader(id, args);
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        switch (item.getItemId()) {
            case ACTION_BAR_CREATE_NEW_FOLDER:
                boolean hasRight = false;
                if (mSelectPart == 1) {
                    hasRight = true;
                } else {
                    Log.i(LOG_TAG, "mCurrentDirFid = " + mCurrentDirFid + "|rigth = " + getFileRight(mCurrentDirFid));
                    if (FileAclRight.isHasWriteRight(getFileRight(mCurrentDirFid))) {
                        hasRight = true;
                    }
                }
                if (hasRight) {
                    showFragmentDialog(ComContents.DLG_CREATE_NEW_FOLDER);
                } else {
                    showMsgToast(getString(R.string.access_deny_create));
                }
                return true;
            default:
                break;
        }

        return true;
    }

    @Override
    public boolean onHandleLeftActionBarItemClick(int position) {
        onBackPressed();
        return true;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (limit > cursor.getCount()) {
            isMore = false;
        } else {
            isMore = true;
        }
        super.onLoadFinished(loader, cursor);
        mCursorAdapter.swapCursor(cursor);
        showEmptyView(mEmptyView, R.id.empty_message, mCursorAdapter.getCount() == 0, R.string.empty_folder);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor on reset keeps the adapter from reading a cursor the loader has
        // released.
        mCursorAdapter.swapCursor(null);
    }

    @Override
    protected void onMultiSelectItemClick(AdapterView<?> parent, View view, int position, long id) {
        return;
    }

    @Override
    protected void onNormalItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        String msg;
        if (obj != null && obj instanceof Cursor) {
            Cursor cursor = (Cursor) obj;
            // An empty cursor is closed and the click ignored.
            if (cursor.getCount() <= 0) {
                cursor.close();
                return;
            }

            if (mSelectPart == 2 && mCurrentDirGid == 0
                    && mCurrentDirFid == 0 && mCurrentDirParent == 0) {
                GroupModel model = new GroupModel(cursor);

                if (FileAclRight.isHasWriteRight(model.getRight())) {
                    mCurrentDirGid = model.getGid();
                    mCurrentDirName = model.getName();
                    mCurrentGroupRight = model.getRight();

                    if("\u9690\u8eab\u4fa0\u8f7b\u52a0\u5bc6\u4e91\u76d8".equals(mCurrentDirName)){
                        setTitle(getResources().getString(R.string.ui_main_menu_show_net_files));
                    } else {
                        setTitle(mCurrentDirName);
                    }
                    limit = 100;
                    isMore = true;
                    changeDirectory();
                } else {
                    msg = getString(R.string.access_deny_write);
                    showMsgToast(msg);//tanchu
                }
            } else {

                FileModel baseFileModel = new FileModel(cursor);

                //不是文件夹，点击也没有用
                if (!FileInfo.isFolder(baseFileModel.getInt("attr"))) {
                    return;
                }

                // The comparison is by name only, so any folder sharing the moved file's name is
                // refused, even one in another directory.
                if (baseFileModel.getName().equals(mFileName)) {
                    msg = getString(R.string.can_not_choose_itself);
                    showMsgToast(msg);//tanchu
                } else {
                    Log.i(LOG_TAG, baseFileModel.getFid() + "|" + baseFileModel.getRight());
                    if (FileAclRight.isHasWriteRight(baseFileModel.getRight())) {
                        mCurrentDirName = baseFileModel.getName();
                        mCurrentDirFid = baseFileModel.getFid();
                        mCurrentDirParent = baseFileModel.getParent();
                        mCurrentDirGid = baseFileModel.getGid();

                        if("\u9690\u8eab\u4fa0\u8f7b\u52a0\u5bc6\u4e91\u76d8".equals(mCurrentDirName)){
                            setTitle(getResources().getString(R.string.ui_main_menu_show_net_files));
                        } else {
                            setTitle(mCurrentDirName);
                        }
                        limit = 100;
                        isMore = true;
                        changeDirectory();
                    } else {
                        msg = getString(R.string.access_deny_write);
                        showMsgToast(msg);//tanchu
                    }
                }
            }
        }
    }

    @Override
    protected boolean onNormalItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);

        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

        if (PullToRefreshBase.Mode.PULL_FROM_START == mPullListView.getCurrentMode()) {
            if (mCurrentCategoryFlag != 0) {
                mPullListView.onRefreshComplete();
                return;
            }
            mPullListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.ysx_ui_down_label_refresh));
            mPullListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.dl_waiting));
            mPullListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.ysx_ui_auto_refresh));
            toPage = 1;
            limit = 100;
            isMore = true;
        } else if (PullToRefreshBase.Mode.PULL_FROM_END == mPullListView.getCurrentMode()) {
            limit = limit + 100;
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
            return;
        }
        changeDirectory();
    }

    @Override
    protected void onServiceConnected(int service_flag) {
        super.onServiceConnected(service_flag);
        if (service_flag == ACCOUNT_SERVICE || service_flag == TRANSPORT_SERVICE) {
            connectedCount++;
        }
        if (connectedCount >= 2) {
            connectedCount = 0;
            refresh();
        }
    }

    /**
     * Every mode checks login first and opens login when it fails. View and send also need the
     * stored "islogin" flag. Move clears mRootDir and sets fid to 0 before loading, while upload
     * keeps the folder seeded from the intent. A null mode does nothing.
     */
    public void refresh() {
        if (mMode == null) {
            return;
        }
        if (mMode.equals(ACTION_VIEW)) {
            isLogined(getCurrentAccount(), new Action<Boolean>() {
                @Override
                public void onDone(Boolean data) {
                    if (!pref.getBoolean("islogin", false) || !data) {
                        goToAuth();
                    } else {
                        limit = 100;
                        isMore = true;
                        changeDirectory();
                    }
                }
            });
        } else if (mMode.equals(ACTION_SEND)) {
            isLogined(getCurrentAccount(), new Action<Boolean>() {
                @Override
                public void onDone(Boolean data) {
                    if (!pref.getBoolean("islogin", false) || !data) {
                        goToAuth();
                    } else {
                        limit = 100;
                        isMore = true;
                        changeDirectory();
                    }
                }
            });
        } else if (mMode.equals(ACTION_MOVE)) {
            isLogined(getCurrentAccount(), new Action<Boolean>() {
                @Override
                public void onDone(Boolean data) {
                    if (!data) {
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
                public void onDone(Boolean data) {
                    if (!data) {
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

    @Override
    protected void refreshDataFailed() {
        showEmptyView(mEmptyView, R.id.empty_message, mCursorAdapter.getCount() == 0, R.string.empty_folder);
        mPullListView.onRefreshComplete();
    }

    @Override
    protected void refreshDataFailed(String dir) {
        mPullListView.onRefreshComplete();
    }

    @Override
    protected void refreshDataStart() {
        showEmptyView(mEmptyView, R.id.empty_message, mCursorAdapter.getCount() == 0, R.string.loading);
    }

    @Override
    protected void refreshDataSuccess() {
        showEmptyView(mEmptyView, R.id.empty_message, mCursorAdapter.getCount() == 0, R.string.empty_folder);
        mPullListView.onRefreshComplete();
    }
}

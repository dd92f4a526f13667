/*
 * Lets the user pick a folder in the remote file tree, either as the destination for local files
 * handed in by another app or by this app, or as the target of a move. onCreate reads the
 * launching intent into a mode and a starting folder, then builds the views. Once two service
 * connections arrive, refresh checks login and calls changeDirectory, which reloads the list
 * through the inherited loader callbacks. Item clicks descend into writable folders, back walks up
 * by parent id, and the confirm button either queues uploads or returns the chosen folder. The
 * current-folder fields and the limit/isMore paging pair are shared state that every navigation
 * path resets before reloading.
 */
package cn.drasalio.android.filebrowser.activity;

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

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnedex.R;
import com.jalnedex.activity.LoginAndRegister.LoginActivity;
import com.jalnedex.model.TokenInfo;
import com.jalnedex.net.callback.TokenCallback;
import com.jalnedex.net.TokenFetcher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The folder ids, mode flags, services and paging fields used here (mCurrentDirFid,
 * mCurrentDirGid, mCurrentDirParent, mSelectPart, limit, isMore, mActionService and others) are
 * not declared in this class, so they come from FileBrowserBasicActivity.
 */
public class RemoteFileBrowserActivity extends FileBrowserBasicActivity implements
        PullToRefreshBase.OnRefreshListener<ListView> {
    private static final String LOG_TAG = "RemoteFileBrowserActivity";
    /**
     * The mode strings are short internal values, so they differ from the platform Intent actions;
     * a system share intent therefore matches none of the explicit cases in getIntentData and
     * takes the default send path.
     */
    public static final String ACTION_SEND = "send";
    public static final String ACTION_MOVE = "move";
    public static final String ACTION_UPLOAD = "upload";

    public static final String IS_SELECT_UPLOAD_DESTINATION = "is_select_upload_destination";

    /**
     * Internal "view" mode, set when the activity is opened with the platform Intent.ACTION_VIEW
     * action.
     */
    public static final String ACTION_VIEW = "view";

    /**
     * Item id of the create-folder button, matched in onHandleActionBarItemClick.
     */
    private static final int ACTION_BAR_CREATE_NEW_FOLDER = 1000;
    private TextView mBtnConfirm;
    private TextView mBtnCancel;
    private int mFileType;
    private String mFileName;
    /**
     * One of ACTION_SEND, ACTION_MOVE, ACTION_UPLOAD or ACTION_VIEW; it stays null when the intent
     * gives no usable mode, and onCreate then finishes before any view is built.
     */
    private String mMode;
    /**
     * Private preferences read for the "islogin" flag and for the "vip_time" and "timestamp"
     * values checked before an upload is queued.
     */
    private SharedPreferences pref;

    /**
     * Request codes passed to startActivityForResult; onActivityResult returns at once for
     * VIEWFILE_REQUESTCODE and acts only on an OK result from the login screen.
     */
    private static final int LOCKSCREEN_REQUESTCODE = 0;
    private static final int LONGIN_REQUESTCODE = 1;
    private static final int VIEWFILE_REQUESTCODE = 2;

    public static final String ACCOUNT = "account";
    public static final String OFFLINE_FILE_PATH = "offline_file_path";

    /**
     * Keys of the extras returned with RESULT_OK when a destination is confirmed in move or upload
     * mode.
     */
    public static final String DEST_MOVE_FID = "dest_move_fid";
    public static final String DEST_MOVE_GID = "dest_move_gid";
    public static final String DEST_MOVE_NAME = "dest_move_name";
    public static final String DEST_MOVE_PARENT = "dest_move_parent";

    /**
     * Local file paths gathered from the launching intent by getFileModelPathList; set only in
     * send and view modes and read by the confirm button and doViewFile.
     */
    private ArrayList<String> mUploadFiles;
    private String mViewFileUploadDirName;
    /**
     * 空列表提示
     */
    private View mEmptyView;
    /**
     * 选择上传目录
     */
    private boolean isSelectUploadDestination;

    @Override
    public int getContentViewID() {
        return R.layout.yun_activity_select_dialog;
    }

    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Back;
    }

    /**
     * Counts callbacks for the account and transport services; after the second one the counter
     * goes back to 0 and the list is refreshed, so loading starts only once both callbacks have
     * arrived.
     */
    @Override
    protected void onServiceConnected(int status) {
        super.onServiceConnected(status);
        // 两个服务都连接后再刷新
        if (status == ACCOUNT_SERVICE || status == TRANSPORT_SERVICE) {
            connectedCount++;
        }
        if (connectedCount >= 2) {
            connectedCount = 0;
            refresh();
        }
    }

    /**
     * Re-checks login for the current mode before loading. View and send modes also require the
     * stored "islogin" flag, while move and upload modes trust only the callback result. Any
     * failed check opens the login screen instead of loading. A successful check resets paging to
     * 100 rows with more expected, then calls changeDirectory.
     */
    public void refresh(){
        Action<Boolean> callable = null;
        if (mMode == null) {
            return;
        }
        if (mMode.equals(ACTION_VIEW)) {
            callable = new Action<Boolean>() {
                @Override
                public void onDone(Boolean isLogin) {
                    boolean flag = pref.getBoolean("islogin",false);
                    if (!flag || !isLogin) {
                        goToAuth();
                        return;
                    }
                    limit = 100;
                    isMore = true;
                    changeDirectory();
                }
            };
            isLogined(getCurrentAccount(),callable);
        } else if (mMode.equals(ACTION_SEND)) {
            callable = new Action<Boolean>() {
                @Override
                public void onDone(Boolean isLogin) {
                    boolean flag = pref.getBoolean("islogin",false);
                    if (!flag || !isLogin) {
                        goToAuth();
                        return;
                    }
                    limit = 100;
                    isMore = true;
                    changeDirectory();
                }
            };
            isLogined(getCurrentAccount(),callable);
        } else if (mMode.equals(ACTION_MOVE)) {
            callable = new Action<Boolean>() {
                @Override
                public void onDone(Boolean isLogin) {
                    if (!isLogin) {
                        goToAuth();
                        return;
                    }
                    // Move mode always restarts at folder id 0, dropping the parent id that was
                    // taken from the moved file in getIntentData; the group id is kept.
                    mRootDir = null;
                    mCurrentDirFid = 0;
                    limit = 100;
                    isMore = true;
                    changeDirectory();
                }
            };
            isLogined(getCurrentAccount(),callable);
        } else if (mMode.equals(ACTION_UPLOAD)) {
            callable = new Action<Boolean>() {
                @Override
                public void onDone(Boolean isSuccess) {
                    if (!isSuccess) {
                        goToAuth();
                        return;
                    }
                    limit = 100;
                    isMore = true;
                    changeDirectory();
                }
            };
            isLogined(getCurrentAccount(),callable);
        }
    }

    int connectedCount = 0;

    /**
     * Preferences are loaded before getIntentData because the login callbacks created there read
     * pref. When the mode is still null the method returns before initView, which would otherwise
     * dereference mMode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = getSharedPreferences("preferences",Context.MODE_PRIVATE);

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
     * Opens the login screen; its OK result is handled under LONGIN_REQUESTCODE in
     * onActivityResult, which signs in again and reloads.
     */
    private void goToAuth() {
        Intent intent = new Intent(RemoteFileBrowserActivity.this, LoginActivity.class);
        intent.setAction("intent_auth");
        startActivityForResult(intent, LONGIN_REQUESTCODE);
    }

    private void initActionBar() {
        NormalActionBarItem add = getSuActionBar().newActionBarItem(NormalActionBarItem.class);
        add.setDrawable(R.drawable.yun_gd_action_bar_mkdir);
        addActionBarItem(add, ACTION_BAR_CREATE_NEW_FOLDER);
    }

    /**
     * Turns the launching intent into mMode and the starting folder fields. The group type
     * defaults to "0" and decides in move mode whether the file's group id is used. A null action
     * finishes the activity with mMode still null.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        IntentBuilder.showIntentFlags(intent);
        String action = intent.getAction();
        mCurrentGroupType = intent.getStringExtra("group_type");
        if (TextUtils.isEmpty(mCurrentGroupType)) {
            mCurrentGroupType = "0";
        }

        if (action == null) {
            finish();
            return;
        }

        // Any action that is not "upload", "move" or Intent.ACTION_VIEW, including the platform
        // send actions, falls to the default branch and becomes send mode.
        switch (action) {
            case ACTION_UPLOAD:
                // 注意预览等其他类型情况
                mMode = ACTION_UPLOAD;
                isSelectUploadDestination = intent.getBooleanExtra(IS_SELECT_UPLOAD_DESTINATION, false);
                // mSelectPart 2 marks browsing that starts from the group list, as isSelectRootDir
                // and onNormalItemClick check; 1 is used otherwise.
                mSelectPart = intent.getIntExtra("select_part", 1);
                mCurrentDirName = intent.getStringExtra("current_name");
                mCurrentDirFid = intent.getLongExtra("current_fid", 0);
                mCurrentDirGid = intent.getLongExtra("current_gid", 0);
                mCurrentDirParent = intent.getLongExtra("current_parent", 0);
                break;
            case ACTION_MOVE: {
                mMode = ACTION_MOVE;
                Bundle bundle = intent.getExtras();
                mSelectPart = bundle.getInt("select_part", 1);
                FileInfo fileInfo = bundle.getParcelable("files");
                // Without a parcelled file the mode is still move, but the file name, type and
                // folder fields keep their defaults.
                if(fileInfo == null) return;
                mFileType = fileInfo.attr;
                mFileName = fileInfo.name;
                mCurrentDirName = bundle.getString("current_name");
                // The listing opens in the folder that holds the moved file; its group id is used
                // only for group type "0", otherwise 0.
                mCurrentDirGid = "0".equals(mCurrentGroupType) ? fileInfo.gid : 0;
                mCurrentDirFid = fileInfo.parent;
                mCurrentDirParent = bundle.getLong("current_parent");
                mCurrentGroupRight = fileInfo.right;
                Log.i(LOG_TAG, mCurrentDirGid + "|" + mCurrentDirFid + "|"
                        + mCurrentDirParent + "|" + mCurrentGroupRight);
                break;
            }
            case Intent.ACTION_VIEW:
                Log.i(LOG_TAG, "action = Intent.ACTION_VIEW");
                // Personal files must be enabled for view mode; otherwise mMode stays null and
                // onCreate finishes.
                if (ToggleConfig.enablePersonalFile(this)) {
                    mMode = ACTION_VIEW;
                    mUploadFiles = getFileModelPathList();
                    // The login check runs here only if the transport service is already bound; if
                    // not, the check happens later through onServiceConnected and refresh.
                    if (mTransService != null) {
                        isLogined(getCurrentAccount(), new Action<Boolean>() {
                            @Override
                            public void onDone(Boolean isLogin) {
                                boolean flag = pref.getBoolean("islogin", false);
                                if (!flag || !isLogin) {
                                    goToAuth();
                                    return;
                                }
                                changeDirectory();
                            }
                        });
                    }
                }
                break;
            default: {
                mMode = ACTION_SEND;
                // The starting section and its title both follow ToggleConfig.enablePersonalFile:
                // part 1 with the network-files title when true, part 2 with the group-files title
                // when false. The walk begins at the top level with every id at 0.
                mSelectPart = ToggleConfig.enablePersonalFile(this) ? 1
                        : 2;
                mCurrentDirName = getString(ToggleConfig.enablePersonalFile(this) ? R.string.ui_main_menu_show_net_files
                        : R.string.ui_main_menu_show_group_files);
                mCurrentDirFid = 0;
                mCurrentDirGid = 0;
                mCurrentDirParent = 0;
                mUploadFiles = getFileModelPathList();
                Action<Boolean> callable = new Action<Boolean>() {
                    @Override
                    public void onDone(Boolean isLogin) {
                        boolean flag = pref.getBoolean("islogin", false);
                        if (!flag || !isLogin) {
                            goToAuth();
                            return;
                        }
                        changeDirectory();
                    }
                };
                if (mTransService != null) {
                    isLogined(getCurrentAccount(),callable);
                }

                break;
            }
        }
    }

    /**
     * 获取模块获取数据list
     *
     * @return 待上传文件路径列表
     */
    private ArrayList<String> getFileModelPathList() {
        ArrayList<String> uploadPathList = new ArrayList<String>();
        Intent intent = getIntent();
        Bundle extras = null;
        Uri stream = null;
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            if (intent.getExtras() == null) {
                return uploadPathList;
            }
            extras = intent.getExtras();
            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                stream = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                if (stream == null) {
                    return uploadPathList;
                }
                String scheme = stream.getScheme();
                if (scheme.equals("content")) {
                    // 内容提供
                    Cursor mCursor = getContentResolver().query(stream, null, null, null, null);
                    // The cursor is only opened and closed here; the path itself comes from
                    // handleContentUri.
                    if (mCursor != null) {
                        mCursor.moveToFirst();

                        String dataPath = handleContentUri(stream);
                        if (dataPath != null) {
                            uploadPathList.add(dataPath);
                        }
                        mCursor.close();
                    }
                    return uploadPathList;
                } else if (scheme.equals("file")) {
                    String dataPath = stream.getPath();
                    // File URIs that resolve into this app's private data directory are dropped.
                    if (!isAppPrivatePath(dataPath)) {
                        uploadPathList.add(dataPath);
                    }
                }
            } else {
                // The offline path extra is accepted when it lies outside the private data
                // directory, or inside it but under the account's root folder. For example, a
                // private path under that root is kept, while any other private path returns an
                // empty list.
                String offlineFilePath = extras.getString(OFFLINE_FILE_PATH);
                if (offlineFilePath == null || (isAppPrivatePath(offlineFilePath)
                        && !isInsideDir(new File(PathUtil.getInstance().getRootPath(getCurrentAccount())),
                        new File(offlineFilePath)))) {
                    return uploadPathList;
                }

                uploadPathList.clear();
                uploadPathList.add(offlineFilePath);
                return uploadPathList;
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            // Each URI in the list follows the same content and file rules as a single send; URIs
            // that fail are skipped and the rest are kept.
            extras = intent.getExtras();
            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                ArrayList<Uri> tempLists = extras.getParcelableArrayList(Intent.EXTRA_STREAM);

                if (tempLists != null) {

                    for (Uri uri : tempLists) {
                        String scheme = uri.getScheme();
                        if (scheme.equals("content")) {
                            // 内容提供
                            Cursor mCursor = getContentResolver().query(uri, null, null, null,
                                    null);
                            if (mCursor != null) {
                                mCursor.moveToFirst();

                                String dataPath = handleContentUri(uri);
                                if (dataPath != null) {
                                    uploadPathList.add(dataPath);
                                }
                                mCursor.close();
                            }
                        } else if (scheme.equals("file")) {
                            String dataPath = uri.getPath();
                            if (!isAppPrivatePath(dataPath)) {
                                uploadPathList.add(dataPath);
                            }
                        }
                    }

                }
            }
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // View intents carry one file in their data URI; schemes other than file and content
            // yield an empty list.
            if (intent.getData() == null) {
                return uploadPathList;
            }

            String dataPath = null;
            Uri data = intent.getData();

            if (!TextUtils.equals(data.getScheme(), "file")) {
                if (!TextUtils.equals(data.getScheme(), "content")) {
                    return uploadPathList;
                }

                dataPath = handleContentUri(data);
            } else {
                dataPath = data.getPath();
                if (isAppPrivatePath(dataPath)) {
                    return uploadPathList;
                }
            }
            if (dataPath != null) {
                uploadPathList.add(dataPath);
            }
        }

        return uploadPathList;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. A
     * separator is appended to the base, so with base "/a/root" the file "/a/root/f" is inside,
     * while "/a/rootX/f" and "/a/root" itself are not. Any IOException counts as outside.
     */
    private boolean isInsideDir(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A null path is not private. The path counts as private when its canonical form equals the
     * data directory or starts with it plus a separator; with dataDir "/data/data/p",
     * "/data/data/p/files/x" matches and "/data/data/p2/x" does not. When a path cannot be
     * resolved it is treated as private, so callers reject it.
     */
    private boolean isAppPrivatePath(String path) {
        if (path == null) {
            return false;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String filePath = new File(path).getCanonicalPath();
            return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Maps a content URI to a local path, or null. For this app's own provider, the last path
     * segment is joined to the account root and kept only if it still lies under that root. That
     * branch returns before the private-path check, so root folders inside app storage are still
     * accepted. For the "media" authority the "_data" column of the first row is used, falling
     * back to the URI path when there is no row. Every other authority yields null.
     */
    public String handleContentUri(Uri dataPath) {
        String path = null;

        if(TextUtils.equals(dataPath.getAuthority(), getPackageName() + ".provider")){
            String rootPath = PathUtil.getInstance().getRootPath(getCurrentAccount());
            String candidate = rootPath + "/" + dataPath.getLastPathSegment();
            if (isInsideDir(new File(rootPath), new File(candidate))) {
                path = candidate;
            }
            return path;
        } else if (TextUtils.equals(dataPath.getAuthority(), "media")) {
            String[] filePathColumn = {
                    "_data"
            };
            // 内容提供
            Cursor mCursor = getContentResolver().query(dataPath, filePathColumn, null,
                    null, null);
            if (mCursor != null && mCursor.moveToFirst()) {
                String dataPathTmp = mCursor.getString(mCursor.getColumnIndex(filePathColumn[0]));
                File file = new File(dataPathTmp);
                mCursor.close();
                path = file.getPath();
            } else {
                if (mCursor != null) {
                    mCursor.close();
                }
                path = dataPath.getPath();
            }
        } else {
            // Another app's content link names no file here, so there is nothing to upload.
            path = null;
        }
        if (isAppPrivatePath(path)) {
            return null;
        }
        return path;
    }

    /**
     * Looks up a folder row with the given name and directory attribute through the FileReq
     * content URI; returns a model of the first row, or null when nothing matches.
     */
    private FileModel getPersonFileModelByName(String name) {
        Uri uri = FileReq.generateUri(0, 0, 0, 1, 1, 1, FileReq.ActionRule.FORCE, true);
        Cursor cursor = getContentResolver().query(uri, null, "name=? AND attr=?",
                new String[]{name, "" + FileInfo.FILE_ATTR_DIR}, null);
        if (cursor != null && cursor.getCount() > 0) {
            FileModel fileModel = null;
            if (cursor.moveToFirst()) {
                FileModel m = new FileModel(cursor);
                fileModel = m;
            }
            cursor.close();
            return fileModel;
        }
        return null;
    }

    /**
     * Must run after getIntentData, because it reads mMode, mFileName and mCurrentDirName. The
     * adapter starts with no cursor, and onLoadFinished swaps one in. Mode BOTH lets a pull from
     * the top reload the list and a pull from the bottom raise the row limit, as handled in
     * onRefresh.
     */
    private void initView() {
        setTitle(mCurrentDirName);
        // 空提示
        mEmptyView = findViewById(android.R.id.empty);

        mPullListView = (PullToRefreshListView) findViewById(R.id.file_path_list);
        mPullListView.setOnRefreshListener(this);
        mPullListView.setScrollingWhileRefreshingEnabled(true);
        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);

        mInfoList = mPullListView.getRefreshableView();
        mCursorAdapter = new FileBrowserCursorAdapter(this, null);
        mInfoList.setEmptyView(mEmptyView);
        mInfoList.setOnItemClickListener(this);
        mInfoList.setAdapter(mCursorAdapter);

        mBtnConfirm = (TextView) findViewById(R.id.btn_select_confirm);
        mBtnCancel = (TextView) findViewById(R.id.btn_select_cancel);

        LinearLayout moveFileInfoLayout = (LinearLayout) findViewById(R.id.move_file_info);
        ImageView mIconImage = (ImageView) findViewById(R.id.file_icon);
        TextView mFileNameWithExt = (TextView) findViewById(R.id.file_name);

        // Move mode shows the file being moved, with the folder icon for folders or an icon chosen
        // from the file extension.
        if (mMode.equals(ACTION_MOVE)) {
            moveFileInfoLayout.setVisibility(View.VISIBLE);
            mBtnConfirm.setText(R.string.ysx_ui_move);

            String extWithDot = FileNameUtil.getExtFromFilename(mFileName);
            mIconImage.setImageResource(FileInfo.isFolder(mFileType) ? R.drawable.yun_icon_folder
                    : FileIconHelper.getFileIcon(extWithDot));
            mFileNameWithExt.setText(mFileName);
        } else {
            if (isSelectUploadDestination) {
                moveFileInfoLayout.setVisibility(View.GONE);
                mBtnConfirm.setText(R.string.confirm);
            } else {
                moveFileInfoLayout.setVisibility(View.GONE);
                mBtnConfirm.setText(R.string.ok);
            }

        }

        // Shows the loading hint until the first load completes.
        showEmptyView(mEmptyView, R.id.empty_message, true, R.string.loading);
    }

    private void jumpHome() {
    }

    /**
     * 判断是否由本应用自身调用
     *
     * @param intent
     * @return
     */
    private boolean isFromMySelf(Intent intent) {
        boolean isRet = false;

        if (intent.getExtras() != null && getIntent().getExtras().containsKey("app_pkg")) {
            // 判断调用方包名是否为本应用
            String extraApp = getIntent().getStringExtra("app_pkg");
            if (extraApp.equalsIgnoreCase(getPackageName())) {
                isRet = true;
            }
        }
        return isRet;
    }

    /**
     * Confirm in send or view mode queues the collected files for the current folder. In move and
     * upload modes it returns the current folder to the caller instead. Cancel always returns
     * RESULT_CANCELED, even when back is ignored.
     */
    private void setupComponentClickListener() {
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String msg = "";
                if (mMode.equals(ACTION_SEND) || mMode.equals(ACTION_VIEW)) {

                    // Copies the paths into an array, since the upload call takes a String array.
                    if (mUploadFiles.size() == 0) {
                        msg = getString(R.string.upload_file_path_illegal);
                    } else {
                        int size = mUploadFiles.size();
                        String[] fileUploadArray = new String[size];
                        for (int i = 0; i < size; i++) {
                            fileUploadArray[i] = mUploadFiles.get(i);
                        }

                        // When no network is reported, a confirmation dialog asks first; its
                        // positive button repeats the expiry check, queues the upload, shows a
                        // toast and finishes. The online path below stays on the screen after
                        // queuing.
                        if(!NetworkHelpers.isNetworkAvailable(RemoteFileBrowserActivity.this, false, false)){
                            FileOptDialogBuilder.createWifiConfirmFragmentDlg(RemoteFileBrowserActivity.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //vip逻辑
                                    Long vipTime =  Long.parseLong(pref.getString("vip_time","0"));
                                    Long timestamp = Long.parseLong(pref.getString("timestamp","0"));
                                    if ((vipTime - timestamp) <= 0){
                                        showMsgToast(getResources().getString(R.string.str_cloud_data_expired));
                                        return;
                                    }
                                    doAddUploadTask(mCurrentDirGid, mCurrentDirFid, fileUploadArray, true);
                                    showMsgToast(getString(R.string.message_add_task_success));
                                    finish();
                                }
                            });
                            return;
                        } else {

                            //vip逻辑
                            Long vipTime =  Long.parseLong(pref.getString("vip_time","0"));
                            Long timestamp = Long.parseLong(pref.getString("timestamp","0"));
                            if ((vipTime - timestamp) <= 0){
                                msg = getResources().getString(R.string.str_cloud_data_expired);
                                showMsgToast(msg);
                                return;
                            }
                            doAddUploadTask(mCurrentDirGid,mCurrentDirFid,fileUploadArray, true);
                            msg = getString(R.string.message_add_task_success);
                        }

                    }
                    showMsgToast(msg);
                } else {
                    // Returns the current folder's group id, parent, name and id so the caller can
                    // complete a move or use it as the upload destination.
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
                RemoteFileBrowserActivity.this.setResult(RESULT_CANCELED);
                RemoteFileBrowserActivity.this.finish();
            }
        });

        mInfoList.setOnItemClickListener(this);
    }

    /**
     * Only an OK result from the login screen does work: it requests a token, and on success signs
     * in through the account service. The server URL is built from the stored scheme, host and
     * port, and the key is the common preference whose name is the saved account value. When
     * sign-in finishes, paging is reset and the current folder reloads. A failed token request
     * does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == VIEWFILE_REQUESTCODE) return;
        switch (resultCode) {
            case RESULT_CANCELED:
                break;
            case RESULT_OK:
                switch (requestCode) {
                    case LOCKSCREEN_REQUESTCODE:
                        break;
                    case LONGIN_REQUESTCODE:
                        //登录页面返回的结果
                        TokenFetcher tokenFetcher = new TokenFetcher(RemoteFileBrowserActivity.this);
                        tokenFetcher.requestToken();       //获取token信息

                        tokenFetcher.setTokenCallback(new TokenCallback() {
                            @Override
                            public void getTokenSuccess(TokenInfo tokenInfo) {
                                try {
                                    String ip = getServerIP();
                                    String port = getServerPort();
                                    String http = getServerHttp();
                                    String url = StringUtil.getServerUri(http, ip, port);
                                    Preferences common = Preferences.getCommon(RemoteFileBrowserActivity.this);
                                    String keyValue = common.getString(common.getString(ACCOUNT,""), "");
                                    mAccountService.ssoLogin(getCurrentAccount(), keyValue, url, true,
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

                            @Override
                            public void getTokenFail(String err) {
                            }
                        });

                    default:
                }

            default:
                break;
        }

    }

    /**
     * 将待上传文件添加到以设备型号命名的目录
     */
    protected void doViewFile() {
        Log.i(TAG, Build.MODEL);
        mViewFileUploadDirName = getString(R.string.from_user, Build.MODEL);
        String viewDirPath = File.separator + mViewFileUploadDirName + File.separator;

        if (mUploadFiles == null || mUploadFiles.isEmpty()) {
            showMsgToast(getString(R.string.file_not_exists));
            jumpHome();
            return;
        }

        String[] fileUploadArray = mUploadFiles.toArray(new String[mUploadFiles.size()]);

        // 看看来源是否为本应用
        if (!isFromMySelf(getIntent())) {
            doAddUploadTaskByPath(0, viewDirPath, fileUploadArray, true);
        }
        jumpHome();
    }

    @Override
    public boolean onHandleLeftActionBarItemClick(int position) {
        onBackPressed();
        return true;
    }

    /**
     * True only in part 2 at the top level, where all three ids are 0 and the rows are groups;
     * changeDirectory disables confirm there.
     */
    public boolean isSelectRootDir() {
        return mSelectPart == 2 && mCurrentDirGid == 0 && mCurrentDirFid == 0
                && mCurrentDirParent == 0;
    }

    /**
     * In part 2 back does nothing, so only cancel or confirm can leave. Otherwise, with parent 12
     * it moves up to folder 12. With fid -3 and parent 0 it also moves up, which sets fid to 0.
     * With fid 57 and parent 0 it clears the fid and title, then finishes. With both ids at 0 it
     * simply finishes.
     */
    @Override
    public void onBackPressed() {
        if (mSelectPart == 2) {
            return;
        }

        if (mCurrentDirParent != 0 || mCurrentDirFid != 0) {
            // 当前目录不是根目录或共有目录
            if (mCurrentDirParent != 0 || mCurrentDirFid <= 0) {
                backToParentDir();
                return;
            } else {
                mCurrentDirFid = 0;
                mCurrentDirName = getResources().getString(R.string.ui_main_menu_show_net_files);
                setTitle(mCurrentDirName);
            }
        }

        RemoteFileBrowserActivity.this.finish();
    }

    /**
     * Moves to the parent id first, then fills the group id, parent, name and right from the local
     * model. When there is no local model, those fields come from an asynchronous server lookup
     * that uses the current group id. A failed lookup or RemoteException resets all three ids to
     * 0. Each path resets paging and reloads. A folder whose name equals the fixed literal gets
     * the network-files title instead of its own name.
     */
    private void backToParentDir() {
        mCurrentDirFid = mCurrentDirParent;

        FileModel fm = ModelHelper.getFileModelByFid(this, mCurrentDirFid);

        if (fm == null) {
            try {
                final BasicCallback listener = new BasicCallback(this) {

                    @Override
                    protected void updateUI(Result result) {
                        if (result.isSuccess()) {
                            FileInfo fi = (FileInfo) result.getResult();
                            mCurrentDirGid = fi.gid;
                            mCurrentDirParent = fi.parent;
                            if ("隐身侠轻加密云盘".equals(fi.name)) {
                                setTitle(getResources().getString(R.string.ui_main_menu_show_net_files));
                            } else {
                                setTitle(fi.name);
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

                };

                mActionService.getFileInfoByFid(getCurrentAccount(), mCurrentDirGid, mCurrentDirFid, listener);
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
            mCurrentDirGid = fm.getGid();
            mCurrentDirParent = fm.getParent();
            mCurrentDirName = fm.getName();
            mCurrentGroupRight = fm.getRight();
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
     * Every navigation ends here. At the group-list root confirm is disabled and the group right
     * is forced to 1; then the inherited refreshList reloads rows up to the current limit.
     */
    private void changeDirectory() {
        if (isSelectRootDir()) {
            mBtnConfirm.setEnabled(false);
            // 更新权限
            mCurrentGroupRight = 1;
        } else {
            mBtnConfirm.setEnabled(true);
        }

        refreshList();

    }

    /**
     * Creating a folder is always allowed in part 1. In part 2 it needs a write right on the
     * current folder, as judged by FileAclRight. Otherwise a denial toast is shown.
     */
    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        boolean ret = true;
        switch (item.getItemId()) {
            case ACTION_BAR_CREATE_NEW_FOLDER: {
                boolean hasRight = false;
                if (mSelectPart == 1) {
                    hasRight = true;
                } else {
                    Log.i(LOG_TAG, "mCurrentDirFid = " + mCurrentDirFid + "|rigth = " + getFileRight(mCurrentDirFid));
                    hasRight = FileAclRight.isHasWriteRight(getFileRight(mCurrentDirFid));
                }
                if (hasRight) {
                    showFragmentDialog(ComContents.DLG_CREATE_NEW_FOLDER);
                } else {
                    showMsgToast(getString(R.string.access_deny_create));
                }
                ret = true;
            }

                break;

            default:
                break;
        }
        return ret;
    }

    /**
     * The loading hint appears only when the adapter is empty, so rows already shown stay visible
     * during a reload.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        showEmptyView(mEmptyView, R.id.empty_message, mCursorAdapter.getCount() == 0,
                R.string.loading);
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        isMore = !(limit > data.getCount());
        super.onLoadFinished(loader, data);

        mCursorAdapter.swapCursor(data);
        showEmptyView(mEmptyView, R.id.empty_message, mCursorAdapter.getCount() == 0,
                R.string.empty_folder);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mCursorAdapter.swapCursor(null);
    }

    /**
     * Rows are cursors. At the group-list root each row is a group, which can be entered with a
     * write right, keeping fid and parent at 0. Elsewhere each row is a file. Non-folders are
     * ignored. A folder whose name equals the moved file's name is refused, with names compared
     * only. A folder without write right is refused. A permitted click sets the current folder
     * fields from the row, resets paging and reloads.
     */
    @Override
    protected void onNormalItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object cursor = parent.getItemAtPosition(position);
        if (cursor == null) {
            return;
        }

        if (!(cursor instanceof Cursor)) {
            return;
        }

        Cursor c = (Cursor) cursor;
        if (c.getCount() <= 0) {
            c.close();
            return;
        }

        String title = null;
        if (mSelectPart != 2 || mCurrentDirGid != 0 || mCurrentDirFid != 0
                || mCurrentDirParent != 0) {
            FileModel fm = new FileModel(c);
            int attr = fm.getInt("attr");
            if (!FileInfo.isFolder(attr)) {
                return;
            }

            if (fm.getName().equals(mFileName)) {
                title = getString(R.string.can_not_choose_itself);
                showMsgToast(title);
                return;
            }

            Log.i(LOG_TAG, fm.getFid() + "|" + fm.getRight());
            if (!FileAclRight.isHasWriteRight(fm.getRight())) {
                title = getString(R.string.access_deny_write);
                showMsgToast(title);
                return;
            }

            mCurrentDirName = fm.getName();
            mCurrentDirFid = fm.getFid();
            mCurrentDirParent = fm.getParent();
            mCurrentDirGid = fm.getGid();
            title = "隐身侠轻加密云盘".equals(mCurrentDirName) ? getResources().getString(R.string.ui_main_menu_show_net_files)
                    : mCurrentDirName;
        } else {
            GroupModel gm = new GroupModel(c);
            if (!FileAclRight.isHasWriteRight(gm.getRight())) {
                title = getString(R.string.access_deny_write);
                showMsgToast(title);
                return;
            }
            mCurrentDirGid = gm.getGid();
            mCurrentDirName = gm.getName();
            mCurrentGroupRight = gm.getRight();
            title = "隐身侠轻加密云盘".equals(mCurrentDirName) ? getResources().getString(R.string.ui_main_menu_show_net_files)
                    : mCurrentDirName;
        }

        // 改变标题
        setTitle(title);
        limit = 100;
        isMore = true;
        changeDirectory();
    }

    /**
     * Returns false, so a long click is not consumed and nothing else happens.
     */
    @Override
    protected boolean onNormalItemLongClick(AdapterView<?> parent, View view, int position,
                                            long id) {
        return false;
    }

    @Override
    protected void onMultiSelectItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Stamps the last-update time on the loading layout. A pull from the top gives up at once when
     * the inherited category flag is nonzero; otherwise it resets to page 1 with a 100-row limit.
     * A pull from the bottom raises the limit by 100, from 100 to 200 for example. It changes only
     * the labels when isMore is false, yet still reloads. Any other mode returns without loading.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

        final ILoadingLayout label = refreshView.getLoadingLayoutProxy();
        label.setLastUpdatedLabel(
                DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL));
        if (PullToRefreshBase.Mode.PULL_FROM_START == mPullListView.getCurrentMode()) {
            // 刷新文件列表
            if (mCurrentCategoryFlag != 0) {
                mPullListView.onRefreshComplete();
                return;
            }
            mPullListView.getLoadingLayoutProxy().setRefreshingLabel("请稍等...");
            mPullListView.getLoadingLayoutProxy().setPullLabel("下拉刷新...");
            mPullListView.getLoadingLayoutProxy().setReleaseLabel("松开自动刷新");
            toPage = 1;
            limit = 100;
            isMore = true;

        } else if (PullToRefreshBase.Mode.PULL_FROM_END == mPullListView.getCurrentMode()) {

            limit += 100;
            if (isMore) {
                mPullListView.getLoadingLayoutProxy().setPullLabel("上拉刷新...");
                mPullListView.getLoadingLayoutProxy().setRefreshingLabel("请稍等...");
                mPullListView.getLoadingLayoutProxy().setReleaseLabel("松开自动刷新...");
            } else {
                mPullListView.getLoadingLayoutProxy().setPullLabel("没有更多了...");
                mPullListView.getLoadingLayoutProxy().setRefreshingLabel("没有更多了...");
                mPullListView.getLoadingLayoutProxy().setReleaseLabel("没有更多了...");
            }

        } else {
            return;
        }
        changeDirectory();
    }

    /**
     * Ends the pull animation and shows the empty-folder hint when no rows came back.
     */
    @Override
    protected void refreshDataSuccess() {
        showEmptyView(mEmptyView, R.id.empty_message, mCursorAdapter.getCount() == 0,
                R.string.empty_folder);
        mPullListView.onRefreshComplete();
    }

    @Override
    protected void refreshDataFailed(String errMsg) {
        mPullListView.onRefreshComplete();
    }

    @Override
    protected void refreshDataFailed() {
        showEmptyView(mEmptyView, R.id.empty_message, mCursorAdapter.getCount() == 0,
                R.string.empty_folder);
        mPullListView.onRefreshComplete();
    }

    @Override
    protected void refreshDataStart() {
        showEmptyView(mEmptyView, R.id.empty_message, mCursorAdapter.getCount() == 0,
                R.string.loading);
    }
}

/*
 * Runs the cloud file browser screen. It shows a remote folder as a pull-to-refresh list or grid,
 * moves between folders and groups, and runs upload, new-folder, move, delete, download, category
 * search and QR-scan actions. The current location lives in the inherited mCurrentDirGid,
 * mCurrentDirFid, mCurrentDirParent and mCurrentDirName fields. Handlers change these fields and
 * then call refreshList, whose cursor comes back through onLoadFinished and may get a pinned row
 * before the base class shows it. Nothing loads until onServiceConnected has counted nine service
 * connections; then setToken gets a token, stores the server settings and logs in before the first
 * refreshList.
 */
package cn.drasalio.android.filebrowser.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.drasalio.android.Result;
import cn.drasalio.android.activity.SettingActivity;
import cn.drasalio.android.basic.Action;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.common.IMultiSelectable.SelectModel;
import cn.drasalio.android.common.MessageEvent;
import cn.drasalio.android.common.SearchCondition;
import cn.drasalio.android.config.AppConfig;
import cn.drasalio.android.config.ComContents;
import cn.drasalio.android.config.FunctionConfig;
import cn.drasalio.android.config.ToggleConfig;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filebrowser.TopActionMenu;
import cn.drasalio.android.filebrowser.adapter.FileBrowserCursorAdapter;
import cn.drasalio.android.filebrowser.adapter.FileBrowserGridAdapter;
import cn.drasalio.android.filebrowser.adapter.SearchFileListAdapter;
import cn.drasalio.android.filebrowser.listen.FileClickListener;
import cn.drasalio.android.filebrowser.util.FileAclRight;
import cn.drasalio.android.filebrowser.util.FileIconHelper;
import cn.drasalio.android.filebrowser.util.FileOptDialogBuilder;
import cn.drasalio.android.filebrowser.util.ModelHelper;
import cn.drasalio.android.filesync.FileModel;
import cn.drasalio.android.group.GroupModel;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.offline.OffLineFileActivity;
import cn.drasalio.android.trans.TransModel;
import cn.drasalio.android.transport.TransDBContentObserver;
import cn.drasalio.android.transport.TransportActivity;
import cn.drasalio.android.util.ResUtil;
import cn.drasalio.android.utils.NetworkHelpers;
import cn.drasalio.android.utils.Preferences;
import cn.drasalio.android.utils.SDCardUtil;
import cn.drasalio.android.utils.StringUtil;
import cn.drasalio.note.camera.CameraActivity;
import cn.drasalio.note.text.TextNoteActivity;
import cn.drasalio.note.voice.SoundRecorder;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.CategoryView;
import cn.drasalio.widget.CustomDialog;
import cn.drasalio.widget.NormalActionBarItem;
import cn.drasalio.widget.QuickAction;
import cn.drasalio.widget.QuickActionList;
import cn.drasalio.widget.QuickActionWidget;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drasalio.client.ApiUris;
import com.jalnedex.R;
import com.jalnedex.bean.ConfigHolder;
import com.jalnedex.api.QrScanApi;
import com.jalnedex.callback.ListenerCallback;
import com.jalnedex.api.CloudTokenRequest;
import com.jalnedex.callback.TokenCallback;
import com.jalnedex.api.FunctionClickRequest;
import com.jalnedex.util.LoadingDialogUtil;
import com.jalnedex.util.DoubleBackExitHelper;
import com.jalnedex.util.PopupUtil;
import com.jalnedex.zixing.CaptureActivity;
import com.jalnedex.zixing.PhoneScanCodeAcitivty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens to the category button and to pulls on the list view; the grid view gets its own
 * anonymous refresh listener in initUIView, so the onRefresh paging below applies only to the
 * list.
 */
public class FileBrowserActivity extends FileBrowserBasicActivity implements
        CategoryView.OnCategoryButtonClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

    public static final String ACCOUNT = "account";
    private static final String TAG = "FileBrowserActivity";
    /**
     * True only between doSearch starting a request and onSearchDone handling it; onSearchDone
     * shows the no-data message only while this is set, and a failed network check in doSearch
     * clears it again.
     */
    private boolean OnSearching = false;
    private ActionBar mActionBar;
    private Button mBtnBottomDownload;
    private Button mBtnBottomDelete;
    private Button mBtnBottomMove;
    private Button mBtnBottomShare;
    private View mEmptyView;
    // 是否显示分组根目录，true: 显示，false不显示，默认显示。
    private boolean mShowGroupRoot = true;
    private PullToRefreshGridView mPullToRefreshGridView;
    private ImageButton mUpCloudBtn, mDownCloudBtn;
    private PopupWindow popupWindow;
    private SharedPreferences pref;
    /**
     * Per-user preferences, opened in initDefaultData under the file name stored as
     * chivalrous_num; its is_show_cloudbox flag decides whether onLoadFinished puts the pinned row
     * above the root listing.
     */
    private SharedPreferences UserPref;
    /**
     * Server base URL built in setPrefContent; it is handed both to ApiUris and to the SSO login
     * in setToken, so setPrefContent must run before the login.
     */
    private String mServerUrl;
    private CategoryView mBtnSelectCategory;
    /**
     * Built on the first call to showMoreOperationAction and reused after that; its entries
     * reflect FunctionConfig as it was at that first build.
     */
    QuickActionList mQuickActionList;
    /**
     * Request code for the QR capture screen; onActivityResult matches it to parse the scan text.
     */
    private static final int SCANCODE = 5;
    /**
     * Keys shared by the maps in mCategoryList and the from-array of the SimpleAdapter in
     * initUIView; if one side is renamed without the other, the cells are left unbound.
     */
    private static final String CELL_IMAGE = "cell_image"; // 每格对应图片的ID
    private static final String CELL_TITLE = "cell_title"; // 每格对应的文件种类

    /**
     * Handles the quick-action popup. Upload and new-folder use the same gate: verifyDate must
     * pass, the network must be available, and outside part 1 the current folder's right from
     * getFileRight must allow the action. Each failed step ends in a toast instead of the action.
     */
    QuickActionWidget.OnQuickActionClickListener<QuickAction> quickListener = new QuickActionWidget.OnQuickActionClickListener<QuickAction>() {
        @Override
        public void onQuickActionClicked(
                QuickActionWidget<QuickAction> widget, int position,
                QuickAction action) {
            boolean isHasAccess = true;
            switch (action.getID()) {
                case ComContents.QUICK_ACTION_UPLOAD: // 上传文件
                    if (verifyDate()) {
                        if (!NetworkHelpers.isNetworkAvailable(FileBrowserActivity.this)) {
                            showNoNetworkMsgToast();
                        } else {
                            // In part 1 no ACL is consulted; in other parts the right of the
                            // current folder decides, not the right of any single file.
                            isHasAccess = mSelectPart == 1
                                    || FileAclRight.isHasUploadRight(getFileRight(mCurrentDirFid));
                            if (isHasAccess) {
                                // Passes the whole current location to the local picker under the
                                // same extra names that initDefaultData reads from this activity's
                                // own intent.
                                Intent intent = new Intent(FileBrowserActivity.this, LocalFileBrowserActivity.class);
                                intent.setAction(LocalFileBrowserActivity.ActionType.ACTION_UPLOAD.toString());
                                intent.putExtra("select_part", mSelectPart);
                                intent.putExtra("current_name", mCurrentDirName);
                                intent.putExtra("current_gid", mCurrentDirGid);
                                intent.putExtra("current_fid", mCurrentDirFid);
                                intent.putExtra("current_parent", mCurrentDirParent);
                                startActivity(intent);
                            } else {
                                showMsgToast(getString(R.string.access_deny_upload));
                            }
                        }
                    }
                    break;
                case ComContents.QUICK_ACTION_MKDIR: // 新建文件夹
                    if (verifyDate()) {
                        if (!NetworkHelpers.isNetworkAvailable(FileBrowserActivity.this)) {
                            showNoNetworkMsgToast();
                        } else {
                            isHasAccess = mSelectPart == 1
                                    || FileAclRight.isHasWriteRight(getFileRight(mCurrentDirFid));
                            if (isHasAccess) {
                                showFragmentDialog(ComContents.DLG_CREATE_NEW_FOLDER);
                            } else {
                                showMsgToast(getString(R.string.access_deny_create));
                            }
                        }
                    }
                    break;
                case ComContents.QUICK_ACTION_NOTE_TXT: // 文本笔记
                    Intent textIntent = new Intent(FileBrowserActivity.this, TextNoteActivity.class);
                    startActivity(textIntent);
                    break;
                case ComContents.QUICK_ACTION_NOTE_RECORDER: // 录音笔记
                    Intent racorderIntent = new Intent(FileBrowserActivity.this, SoundRecorder.class);
                    startActivity(racorderIntent);
                    break;
                case ComContents.QUICK_ACTION_NOTE_CAMERA: // 拍照笔记
                    Intent cameraIntent = new Intent(FileBrowserActivity.this, CameraActivity.class);
                    startActivity(cameraIntent);
                    break;
                case ComContents.QUICK_ACTION_OPEN_PATH: // 打开路径
                    showFragmentDialog(ComContents.DLG_OPEN_PATH);
                    break;
                case ComContents.QUICK_ACTION_TOGGLE_MODEL:
                    // Returns to normal mode first, so any multi-select state is ended before the
                    // adapter that draws it is replaced.
                    setModel(SelectModel.NORMAL);
                    // 视图状态切换
                    View file_sort_find = findViewById(R.id.file_sort_find);
                    // The list view's visibility is the only record of the current layout. Each
                    // branch hides one pull view, detaches the adapter from it and installs a
                    // fresh adapter with a null cursor, so rows come back only through the
                    // refreshList at the end of this case.
                    if (mPullListView.getVisibility() == View.VISIBLE) {
                        mPullListView.setVisibility(View.GONE);
                        mPullToRefreshGridView.setVisibility(View.VISIBLE);
                        mInfoList.setAdapter(null);
                        mCursorAdapter = new FileBrowserGridAdapter(FileBrowserActivity.this, null);
                        mGridView.setAdapter(mCursorAdapter);
                        file_sort_find.setVisibility(View.VISIBLE);
                        // Repeats, for the bar that grid mode shows, the tag and listener binding
                        // that initUIView already did for the same four buttons.
                        RelativeLayout btn_file_sort = (RelativeLayout) findViewById(R.id.btn_file_sort);
                        RelativeLayout btn_file_find = (RelativeLayout) findViewById(R.id.btn_file_find);
                        RelativeLayout btn_file_mkdir = (RelativeLayout) findViewById(R.id.btn_file_mkdir);
                        RelativeLayout btn_file_trans = (RelativeLayout) findViewById(R.id.btn_file_trans);
                        btn_file_mkdir.setTag(ComContents.FILE_ACTION_MKDIR);
                        btn_file_trans.setTag(ComContents.FILE_ACTION_TRANS);
                        btn_file_sort.setTag(ComContents.FILE_ACTION_SORT);
                        btn_file_find.setTag(ComContents.FILE_ACTION_FIND);
                        btn_file_sort.setOnClickListener(listener);
                        btn_file_find.setOnClickListener(listener);
                        btn_file_mkdir.setOnClickListener(listener);
                        btn_file_trans.setOnClickListener(listener);
                        // The action's title names the layout that the next tap switches to: in
                        // grid mode it offers list, and in list mode it offers grid.
                        action.mTitle = getString(R.string.view_model_list);
                        mGridView.setEmptyView(mEmptyView);
                    } else {
                        mPullListView.setVisibility(View.VISIBLE);
                        mPullToRefreshGridView.setVisibility(View.GONE);
                        mGridView.setAdapter(null);
                        mCursorAdapter = new FileBrowserCursorAdapter(FileBrowserActivity.this, null);
                        mInfoList.setAdapter(mCursorAdapter);
                        file_sort_find.setVisibility(View.GONE);
                        action.mTitle = getString(R.string.view_model_grid);
                        mInfoList.setEmptyView(mEmptyView);
                    }
                    refreshList();
                    break;
            }
        }
    };

    /**
     * Public click handler for the toolbar buttons bound in initUIView; it switches on view ids,
     * so the tags set next to those bindings play no part here.
     */
    public View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btn_file_sort: // 排序
                    showFragmentDialog(ComContents.DLG_FILE_SORT);
                    break;
                case R.id.btn_file_find: // 搜索
                    // Search does not run here: it opens FileSearchActivity for a result, and a
                    // folder picked there comes back through onActivityResult.
                    if (verifyDate()) {
                        doSearchFile();
                    }
                    break;
                // Same gate as the quick-action upload: verifyDate, then network, then the upload
                // right of the current folder unless in part 1.
                case R.id.btn_upcloud: // 导入
                    boolean isHasAccess = true;
                    if (verifyDate()) {
                        if (!NetworkHelpers.isNetworkAvailable(FileBrowserActivity.this)) {
                            showNoNetworkMsgToast();
                        } else {
                            isHasAccess = mSelectPart == 1
                                    || FileAclRight.isHasUploadRight(getFileRight(mCurrentDirFid));
                            if (isHasAccess) {
                                Intent intent = new Intent(FileBrowserActivity.this, LocalFileBrowserActivity.class);
                                intent.setAction(LocalFileBrowserActivity.ActionType.ACTION_UPLOAD.toString());
                                intent.putExtra("select_part", mSelectPart);
                                intent.putExtra("current_name", mCurrentDirName);
                                intent.putExtra("current_gid", mCurrentDirGid);
                                intent.putExtra("current_fid", mCurrentDirFid);
                                intent.putExtra("current_parent", mCurrentDirParent);
                                startActivity(intent);
                            } else {
                                showMsgToast(getString(R.string.access_deny_upload));
                            }
                        }
                    }
                    break;
                case R.id.btn_file_trans: // 传输队列
                    Intent intent = new Intent(FileBrowserActivity.this, TransportActivity.class);
                    startActivity(intent);
                    break;

                case R.id.btn_file_mkdir: // 新建文件夹
                    if (verifyDate()) {
                        if (!NetworkHelpers.isNetworkAvailable(FileBrowserActivity.this)) {
                            showNoNetworkMsgToast();
                        } else if (mSelectPart == 1
                                || FileAclRight.isHasWriteRight(getFileRight(mCurrentDirFid))) {
                            showFragmentDialog(ComContents.DLG_CREATE_NEW_FOLDER);
                        } else {
                            showMsgToast(getString(R.string.access_deny_create));
                        }
                    }
                    break;
                case R.id.btn_downcloud: // 脱机文件
                    hideDownCloudNotify();
                    startActivity(new Intent(FileBrowserActivity.this, OffLineFileActivity.class));
                    break;
            }
        }
    };

    /**
     * Handles the bottom action bar and the multi-select top menu; showTopMenu passes it to
     * TopActionMenu, and showBottomMenu binds the download, move and delete buttons to it.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_bottom_delete: // 删除
                    // Delete is gated on the current folder's delete right, not on the right of
                    // each selected file.
                    if (mSelectPart == 1
                            || FileAclRight.isHasDeleteRight(getFileRight(mCurrentDirFid))) {
                        showFragmentDialog(ComContents.DLG_DELETE);
                    } else {
                        showMsgToast(getString(R.string.access_deny_delete));
                    }
                    break;
                case R.id.btn_bottom_download: // 下载后退出多选模式
                    // There is no break after this call, so once the downloads are queued control
                    // falls into the cancel case and the screen returns to normal mode.
                    doMultiDownload();
                case R.id.btn_multi_cancel:
                    setModel(SelectModel.NORMAL);
                    break;
                case R.id.btn_bottom_move: // 移动
                    if (verifyDate()) {
                        // The first selected fid must exist in the local model; if it does not,
                        // the click does nothing and stays in multi-select.
                        FileModel file = ModelHelper.getFileModelByFid(FileBrowserActivity.this,
                                getFirstSelected());
                        if (file == null) {
                            return;
                        }
                        FileInfo fileInfo = new FileInfo(file);
                        if (mSelectPart == 1 || FileAclRight.isHasMoveRight(fileInfo.right)) {
                            // With exactly one selection, that file's own FileInfo goes to the
                            // folder picker; with several, a FileInfo built for the batch is sent
                            // instead, marked as a folder at the current gid and fid and carrying
                            // mCurrentGroupRight.
                            if (getSelected().size() != 1) {
                                fileInfo = new FileInfo();
                                fileInfo.name = "\u6279\u91cf\u6587\u4ef6";
                                fileInfo.attr = FileInfo.FILE_ATTR_DIR;
                                fileInfo.gid = mCurrentDirGid;
                                fileInfo.parent = mCurrentDirFid;
                                fileInfo.right = mCurrentGroupRight;
                            }
                            // The move itself happens later, when onActivityResult receives
                            // MOVE_FILE_REQUEST_CODE and calls doMove with the chosen destination.
                            forwardToSelectedFolderActivity(fileInfo, 1);
                        } else {
                            showMsgToast(getString(R.string.access_deny_move));
                        }
                    }
                    break;
                case R.id.btn_multi_select: // 全选/取消全选
                    // The waiting dialog is shown first and the selection work is posted to
                    // handler, so it runs in a later main-thread message; doSelectAll ends by
                    // sending message 0, which closes this dialog.
                    dialog = LoadingDialogUtil.createMessageDialog(FileBrowserActivity.this,
                            getString(R.string.dl_waiting));
                    dialog.show();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The argument is true when the button currently reads select_no_all,
                            // which means deselect. For example, a button reading select_all
                            // passes false, doSelectAll adds every row, and message 0 switches the
                            // label to select_no_all.
                            doSelectAll(mTopMenu.getBtnMultiSelect().getText().toString().trim()
                                    .equals(getString(R.string.select_no_all)));
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Registered with TransDBContentObserver once all services have connected and removed in
     * onDestroy; a positive count shows the transfer notice panel with the dot icon, and zero or
     * less hides it.
     */
    private Action<Integer> mTransCallback = new Action<Integer>() {

        @Override
        public void onDone(Integer result) {
            View trans_count = findViewById(R.id.trans_count_notify_panel);
            if (result > 0) {
                trans_count.setVisibility(View.VISIBLE);
                TextView trans_count_message = (TextView) findViewById(R.id.trans_count_notify_text);
                ImageView trans_count_icon = (ImageView) findViewById(R.id.trans_count_notify_icon);
                trans_count_icon.setImageResource(R.drawable.yun_notify_dot);
            } else {
                trans_count.setVisibility(View.GONE);
            }

        }
    };
    private LinearLayout bottomBlank;
    private Dialog dialog;
    private GridView mGridView;
    private GridView mCategoryView;
    private List<Map<String, Object>> mCategoryList;
    /**
     * Number of service-connected callbacks seen since the last reset; onServiceConnected starts
     * loading when it reaches nine.
     */
    int connectedCount = 0;
    /**
     * Main-thread handler. Message 0 comes from doSelectAll: it closes the waiting dialog and
     * switches the select-all button between its two labels, so the label names the next action.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 全选操作完成
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (mTopMenu.getBtnMultiSelect().getText().toString().trim()
                            .equals(getString(R.string.select_no_all))) {
                        mTopMenu.getBtnMultiSelect().setText(R.string.select_all);
                    } else {
                        mTopMenu.getBtnMultiSelect().setText(R.string.select_no_all);
                    }
                    break;
            }
        }
    };
    /**
     * Used for back presses at the top of parts other than 2, where onBackPressed hands the key to
     * it instead of finishing directly.
     */
    DoubleBackExitHelper doubleClick = new DoubleBackExitHelper(this);

    /**
     * Drops any earlier category button and its listener, then builds a new one only when
     * needCategoryView and the personal-category toggle both allow it.
     */
    private void addCategoryView() {
        if (mBtnSelectCategory != null) {
            mBtnSelectCategory.setCategoryButtonClickListener(null);
            mBtnSelectCategory = null;
        }

        if (needCategoryView() == false) {
            return;
        }
        if (!ToggleConfig.enablePersonalFileCategory(this)) {
            return;
        }
        mBtnSelectCategory = new CategoryView(this, mActionBar);
        mBtnSelectCategory.setCategoryButtonClickListener(this);
    }

    /**
     * Moves up one level by making the parent the current folder. The new gid, parent and name
     * come from the local model when it has the row; otherwise the action service is asked. A
     * failed answer or a RemoteException resets the location to all zeros and hides the back
     * arrow. Every path resets paging to limit 100 and offset 0 before reloading.
     */
    private void backToParentDir() {
        mCurrentDirFid = mCurrentDirParent;
        FileModel parent = ModelHelper.getFileModelByFid(this, mCurrentDirFid);
        if (parent == null) {
            try {
                // The answer is handled in updateUI, so in this branch the reload happens only
                // after the service replies, not before this method returns.
                mActionService.getFileInfoByFid(getCurrentAccount(), mCurrentDirGid,
                        mCurrentDirFid, new BasicCallback(FileBrowserActivity.this) {
                            @Override
                            protected void updateUI(Result result) {
                                if (result.isSuccess()) {
                                    FileInfo desti = (FileInfo) result.getResult();
                                    mCurrentDirGid = desti.gid;
                                    mCurrentDirParent = desti.parent;
                                    setTitle(desti.name);
                                } else {
                                    mCurrentDirGid = 0;
                                    mCurrentDirParent = 0;
                                    mCurrentDirFid = 0;
                                    if (mSelectPart == 1) {
                                        setTitle(getString(R.string.home_personal));
                                    }
                                    mActionBar
                                            .setLeftActionBarVisiable(View.INVISIBLE);

                                }

                                limit = 100;
                                offset = 0;
                                refreshList();
                            }
                        }
                );
            } catch (RemoteException e) {
                // Does the same as the callback's failure branch, so an unreachable service still
                // leaves the location at the zero root with paging reset.
                mCurrentDirGid = 0;
                mCurrentDirParent = 0;
                mCurrentDirFid = 0;
                if (mSelectPart == 1) {
                    setTitle(getString(R.string.home_personal));
                }
                mActionBar
                        .setLeftActionBarVisiable(View.INVISIBLE);
                limit = 100;
                offset = 0;
                refreshList();
                e.printStackTrace();
            }
        } else {
            mCurrentDirGid = parent.getGid();
            mCurrentDirParent = parent.getParent();
            mCurrentDirName = parent.getName();
            setTitle(mCurrentDirName);
            limit = 100;
            offset = 0;
            refreshList();
        }
    }

    /**
     * Handles a tap on a category search result. A folder leaves the result list by putting the
     * folder cursor adapter back and opening that folder. A file passes verifyDate and is opened
     * with extras holding every cached result plus the current category index.
     */
    private void categoryItemClick(FileInfo fileInfo) {
        Log.i("item", "categoryItemClick");
        if (FileInfo.isFolder(fileInfo.attr)) {
            removeCategoryView();
            mInfoList.setAdapter(mCursorAdapter);
            mCurrentDirName = fileInfo.name;
            mCurrentDirFid = fileInfo.fid;
            mCurrentDirParent = fileInfo.parent;
            setTitle(mCurrentDirName);
            mActionBar.setLeftActionBarVisiable(View.VISIBLE);
            refreshList();
        } else {
            mActionBar.setLeftActionBarVisiable(View.VISIBLE);
            if (verifyDate()) {
                if (extras == null) {
                    extras = new Bundle();
                }
                ArrayList<FileInfo> files = new ArrayList<>();
                // LongSparseArray returns values by index in ascending key order, so the files are
                // listed by ascending fid, not in the order the search returned them.
                for (int i = 0; i < mCategoryResult.size(); i++) {
                    files.add(mCategoryResult.valueAt(i));
                }
                extras.putParcelableArrayList("extraFiles", files);
                extras.putInt("category", mCurrentCategoryFlag);
                doOpenFile(fileInfo, FileBrowserActivity.this);
            }
        }
    }

    /**
     * Reapplies multi-select through this class's setModel when the base class starts in it, so
     * pull modes and long-click listeners match; in normal mode it does nothing.
     */
    private void checkOptModel() {
        if (getModel() == SelectModel.MULTISELECT) {
            setModel(getModel());
        }
    }

    /**
     * Hides the category grid and, when a category button exists, resets category state through
     * CategoryButtonClick(true), which drops mSearchCondition and sets mCurrentCategoryFlag to 0.
     * The fold state is set to false and then true around that call, so the button ends up folded.
     */
    private void closeCategoryView() {
        mCategoryView.setVisibility(View.GONE);
        if (mBtnSelectCategory == null)
            return;
        mBtnSelectCategory.setFoldState(false);
        CategoryButtonClick(true);
        mBtnSelectCategory.setFoldState(true);
        EventBus.getDefault().post(new MessageEvent("mask_gone"));
    }

    // 批量下载选中的文件
    private void doMultiDownload() {
        // A download needs a ready SD card and a network; if either is missing, a toast is shown
        // and nothing is queued.
        if (!SDCardUtil.isSDCardReady()) {
            showNoSDcardMsgToast();
        } else if (!NetworkHelpers.isNetworkAvailable(FileBrowserActivity.this)) {
            showNoNetworkMsgToast();
        } else {
            Log.i("FileBrowserActivity", "getSelected=" + getSelected());
            // getSelected is cast to ArrayList, so it must return one; the array named gids holds
            // these same selected fids for use inside the dialog callback.
            final ArrayList<Long> fids = (ArrayList<Long>) getSelected();
            final Long[] gids = fids.toArray(new Long[fids.size()]);
            // When this two-flag network check fails, queuing moves into the confirmation dialog's
            // click handler and the method returns; the per-file loop there matches the one below.
            if (!NetworkHelpers.isNetworkAvailable(this, false, false)) {// 只用wifi
                FileOptDialogBuilder.createWifiConfirmFragmentDlg(this,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                boolean isHasAccess = true;
                                for (Long gid : gids) {
                                    FileModel file = ModelHelper.getFileModelByFid(
                                            FileBrowserActivity.this, gid);
                                    FileInfo fileInfo = new FileInfo(file);
                                    // The download right is checked per file, unlike delete and
                                    // new-folder, which use the current folder's right. A file
                                    // without the right is skipped with a toast and the rest still
                                    // queue: with three selected and one lacking the right, two
                                    // tasks are added and one toast appears.
                                    isHasAccess = (mSelectPart == 1)
                                            || FileAclRight.isHasDownloadRight(fileInfo.right);
                                    if (isHasAccess) {
                                        setDownloadType(ComContents.TYPE_DOWNLOAD_NONE);
                                        doAddDownloadTask(fileInfo.gid, fileInfo.fid,
                                                fileInfo.parent, fileInfo.name, fileInfo.s_mtime);
                                    } else {
                                        showMsgToast(getString(R.string.access_deny_download));
                                    }
                                }
                            }
                        });
                return;
            }
            boolean isHasAccess = true;
            for (int i = 0; i < fids.size(); i++) {
                FileModel file = ModelHelper.getFileModelByFid(FileBrowserActivity.this,
                        fids.get(i));
                FileInfo fileInfo = new FileInfo(file);
                isHasAccess = (mSelectPart == 1)
                        || FileAclRight.isHasDownloadRight(fileInfo.right);
                if (isHasAccess) {
                    setDownloadType(ComContents.TYPE_DOWNLOAD_NONE);
                    doAddDownloadTask(fileInfo.gid, fileInfo.fid, fileInfo.parent, fileInfo.name,
                            fileInfo.s_mtime);
                } else {
                    showMsgToast(getString(R.string.access_deny_download));
                }
            }

        }
    }

    //进行搜索操作
    private void doSearch() {
        // Requires an available network with both flags true; otherwise it shows a toast and
        // clears OnSearching, so the flag does not stay set without a request in flight.
        if (!NetworkHelpers.isNetworkAvailable(this, true, true)) {
            showMsgToast(getString(R.string.network_invalid));
            OnSearching = false;
            return;
        }
        showEmptyView(mEmptyView, R.id.empty_message, true, R.string.searching);
        OnSearching = true;
        try {
            // The request is shaped by mSearchCondition: folder fid, whether to include children,
            // the modification-time range as strings, and the suffix. A failed result becomes an
            // empty list, so a failure still reaches onSearchDone and shows an empty result.
            mActionService.getSearchResult(getCurrentAccount(), "", "person", 1, 1000, mSearchCondition.currentDirFid,
                    mSearchCondition.isSearchChild, String.valueOf(mSearchCondition.mtimeStart), String.valueOf(mSearchCondition.mtimeEnd),
                    mSearchCondition.suffix, new BasicCallback(this) {
                        @Override
                        protected void updateUI(Result result) {
                            boolean successful = result.isSuccess();
                            List<FileInfo> result_files = new ArrayList<FileInfo>();
                            if (successful) {
                                Bundle data = result.getBundle();
                                result_files = data.getParcelableArrayList("files");
                            }
                            onSearchDone(result_files);
                        }
                    });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    //跳转到搜索界面进一步进行搜索操作
    private void doSearchFile() {
        // Hands the current folder fid, part and name to FileSearchActivity; a folder chosen there
        // returns under SEARCH_FILE_REQUEST_CODE in onActivityResult.
        Intent intent = new Intent(FileBrowserActivity.this, FileSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("fid", mCurrentDirFid);
        bundle.putInt("select_part", mSelectPart);
        bundle.putString("file_current_name", mCurrentDirName);
        intent.putExtras(bundle);
        FileBrowserActivity.this.startActivityForResult(intent, ComContents.SEARCH_FILE_REQUEST_CODE);
    }

    /**
     * Wires the category grid: tapping a cell hides the grid, folds the button, removes the mask
     * and searches the category at that cell's position.
     */
    private void handleCategoryItemClick() {

        mCategoryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCategoryView.setVisibility(View.GONE);
                mBtnSelectCategory.setFoldState(true);
                EventBus.getDefault().post(new MessageEvent("mask_gone"));
                searchSpecificCategoryFiles(position);
            }
        });

        mCategoryView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch that lands on no cell closes the category view; returning false leaves
                // the event to the grid, so taps on cells still produce item clicks.
                if (mCategoryView.pointToPosition((int) event.getX(), (int) event.getY()) == AdapterView.INVALID_POSITION) {
                    // 点击空白处关闭分类视图
                    closeCategoryView();
                }
                return false;
            }
        });
    }

    private void handleFileAction(int action) {
        switch (action) {
            default:
                break;
        }
    }

    /**
     * Decides whether a load result is shown. A non-empty cursor always passes. A null or empty
     * one passes only when the network is available and the server scheme, IP and port are all
     * set; a missing network also raises a toast. For example, an empty folder on a working,
     * configured connection returns true, so the empty view shows normally.
     */
    private boolean handleResult(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            String serverHttp = getServerHttp();
            String serverIP = getServerIP();
            String serverPort = getServerPort();
            if (!NetworkHelpers.isNetworkAvailable(FileBrowserActivity.this, true, true)) {
                showMsgToast(getString(R.string.network_invalid));
                return false;
            } else if (TextUtils.isEmpty(serverHttp) || TextUtils.isEmpty(serverIP) || TextUtils.isEmpty(serverPort)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the eight category cells by pairing each drawable in picArry with the entry at the
     * same index of the file_categories array, which therefore needs at least eight entries. It
     * also creates the result cache: mCategoryResultFids keeps the order for the adapter, and
     * mCategoryResult maps each fid to its FileInfo for getDataInfo.
     */
    private void initConstantData() {
        mCategoryList = new ArrayList<Map<String, Object>>();

        int[] picArry = new int[]{R.drawable.yun_all, R.drawable.yun_recent, R.drawable.yun_pic, R.drawable.yun_doc,
                R.drawable.yun_video, R.drawable.yun_music, R.drawable.yun_app, R.drawable.yun_other};
        String[] strArry = getResources().getStringArray(R.array.file_categories);
        for (int i = 0; i < picArry.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(CELL_IMAGE, picArry[i]);
            map.put(CELL_TITLE, strArry[i]);
            mCategoryList.add(map);
        }

        mCategoryResultFids = new ArrayList<Long>();
        mCategoryResult = new LongSparseArray<FileInfo>();
        mCategoryAdapter = new SearchFileListAdapter(this, mCategoryResultFids);
        mCategoryAdapter.setFileSearchAdapterDelegate(new SearchFileListAdapter.FileSearchAdapterDelegate() {
            @Override
            public CharSequence getHighLineText(String text) {
                return Html.fromHtml(text.replaceAll("",
                        "<font color=\"#ff0000\">" + "" + "</font>"));
            }

            @Override
            public SearchFileListAdapter.SearchMode getSearchMode() {
                return SearchFileListAdapter.SearchMode.Text;
            }

            @Override
            public Object getDataInfo(SearchFileListAdapter.SearchMode mode, long fid) {
                return mCategoryResult.get(fid);
            }

            @Override
            public View.OnClickListener getFunctionClickListener() {
                // Returns the field at call time rather than capturing it now; this matters
                // because mFileClickListener is only assigned in initUIView, which runs after this
                // method in onCreate.
                return mFileClickListener;
            }
        });
    }

    /**
     * Reads the starting location from the launching intent: missing ids default to 0, part to 1
     * and group type to "0". When no name is given, part 2 gets the group-files title, or the
     * lan_group title for type "1", and every other part gets the network-files title.
     */
    private void initDefaultData() {
        pref = getSharedPreferences("preferences", 0);
        // The common preference chivalrous_num holds the name of the per-user preferences file
        // opened here.
        UserPref = getSharedPreferences(pref.getString("chivalrous_num", ""), 0);
        Intent intent = getIntent();

        mCurrentDirGid = intent.getLongExtra("current_gid", 0);
        mCurrentDirFid = intent.getLongExtra("current_fid", 0);
        mCurrentDirParent = intent.getLongExtra("current_parent", 0);
        mCurrentDirName = intent.getStringExtra("current_name");
        mCurrentGroupType = intent.getStringExtra("group_type");
        if (TextUtils.isEmpty(mCurrentGroupType)) {
            mCurrentGroupType = "0"; // "group_type" = 1 为局域网
        }
        mSelectPart = intent.getIntExtra("select_part", 1);
        mShowGroupRoot = intent.getBooleanExtra("show_group_root", true);
        if (TextUtils.isEmpty(mCurrentDirName)) {
            switch (mSelectPart) {
                case 2:
                    mCurrentDirName = getString(R.string.ui_main_menu_show_group_files);
                    if ("1".equals(mCurrentGroupType))
                        mCurrentDirName = getString(R.string.lan_group);
                    break;
                default:
                    mCurrentDirName = getString(R.string.ui_main_menu_show_net_files);
                    break;
            }
        }

        new FunctionClickRequest(this).reportFunctionClick("15000");
    }

    /**
     * The back arrow starts hidden, and the QR scan item is added last and made invisible at once.
     * It must stay the action bar's last child, because onActivityResult and onBackPressed toggle
     * it through getChildAt(getChildCount() - 1).
     */
    private void initTopBarView() {
        mActionBar = getSuActionBar();
        Drawable dwBack = ResUtil.getDrawable(this, R.drawable.ic_back_arraw);
        mActionBar.setLeftIcon(dwBack);
        mActionBar.setLeftActionBarVisiable(View.GONE);
        //将右侧图标设置为二维码扫描
        NormalActionBarItem mNormalActionBarItem = mActionBar.newActionBarItem(NormalActionBarItem.class);
        mNormalActionBarItem.setDrawable(R.drawable.ic_zxing_code);
        this.addActionBarItem(mNormalActionBarItem, ComContents.ACTION_ZXING);
        mActionBar.getChildAt(mActionBar.getChildCount() - 1).setVisibility(View.INVISIBLE);
    }

    //初始化界面控件
    private void initUIView() {
        // Binds both layouts once. The list allows pulls from both ends, for reloading and for
        // growing the page in onRefresh, while the grid only reloads from the start. Both views
        // share this activity's item click and long-click handlers and mEmptyView.
        mEmptyView = findViewById(android.R.id.empty);

        bottomBlank = (LinearLayout) findViewById(R.id.linear_bottom_bar);

        mPullListView = (PullToRefreshListView) findViewById(R.id.file_path_list);
        mPullListView.setOnRefreshListener(this);
        mPullListView.setScrollingWhileRefreshingEnabled(true);
        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);

        mUpCloudBtn = (ImageButton) findViewById(R.id.btn_upcloud);
        mDownCloudBtn = (ImageButton) findViewById(R.id.btn_downcloud);

        mInfoList = mPullListView.getRefreshableView();
        mInfoList.setEmptyView(mEmptyView);
        RelativeLayout btn_file_sort = (RelativeLayout) findViewById(R.id.btn_file_sort);
        RelativeLayout btn_file_find = (RelativeLayout) findViewById(R.id.btn_file_find);
        RelativeLayout btn_file_mkdir = (RelativeLayout) findViewById(R.id.btn_file_mkdir);
        RelativeLayout btn_file_trans = (RelativeLayout) findViewById(R.id.btn_file_trans);
        btn_file_mkdir.setTag(ComContents.FILE_ACTION_MKDIR);
        btn_file_trans.setTag(ComContents.FILE_ACTION_TRANS);
        btn_file_sort.setTag(ComContents.FILE_ACTION_SORT);
        btn_file_find.setTag(ComContents.FILE_ACTION_FIND);
        // Tags are set on every button, but listener itself switches on view ids.
        mDownCloudBtn.setTag(ComContents.FILE_ACTION_DOWNCLOUD);
        mUpCloudBtn.setTag(ComContents.FILE_ACTION_UPCLOUD);
        btn_file_sort.setOnClickListener(listener);
        btn_file_find.setOnClickListener(listener);
        btn_file_mkdir.setOnClickListener(listener);
        btn_file_trans.setOnClickListener(listener);
        mDownCloudBtn.setOnClickListener(listener);
        mUpCloudBtn.setOnClickListener(listener);
        bottomBlank.setVisibility(View.INVISIBLE);
        // The list starts with a cursor adapter that holds no cursor; rows appear when
        // onLoadFinished passes a cursor to the base class.
        mCursorAdapter = new FileBrowserCursorAdapter(this, null);
        mInfoList.setAdapter(mCursorAdapter);
        mInfoList.setOnItemLongClickListener(this);
        mInfoList.setOnItemClickListener(this);
        mFileClickListener = new FileClickListener(this);
        /* 宫格 */
        mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.file_path_grid);
        // A pull on the grid only stamps the last-update time and reloads; paging by limit is
        // handled only in the list's onRefresh.
        mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                refreshList();
            }
        });
        mPullToRefreshGridView.setScrollingWhileRefreshingEnabled(true);
        mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mGridView = mPullToRefreshGridView.getRefreshableView();
        mGridView.setOnItemLongClickListener(this);
        mGridView.setOnItemClickListener(this);
        // Maps each category map's image and title keys onto the cell's image and text views, in
        // that order.
        SimpleAdapter gridViewItemAdapter = new SimpleAdapter(this, mCategoryList,
                R.layout.yun_file_category_cell, // Cell layout
                new String[]{CELL_IMAGE, CELL_TITLE}, // Field
                // names as
                // defined in
                // the
                // Map object
                new int[]{R.id.category_image_cell, R.id.category_title_cell});
        mCategoryView = (GridView) findViewById(R.id.file_categories_gridView);
        mCategoryView.setAdapter(gridViewItemAdapter);
        handleCategoryItemClick();
    }

    private boolean needCategoryView() {
        if (mSelectPart == 1 && mCurrentDirParent == 0 && mCurrentDirFid == 0) {
        }
        return false;
    }

    /**
     * Opens the tapped row after closing and clearing any open file-operation menu. A folder
     * becomes the current location with the back arrow shown, limit reset to 100 and isMore set
     * before reloading. A file needs verifyDate and isTransWifi; a name that matches either
     * FileIconHelper check only shows the matching toast, and any other file opens through
     * doOpenFile.
     */
    private void normalItemClick(FileModel model) {
        if (mFileOptLayout != null) {
            clearSelected();
            closeFileOperationMenu();
            mFileOptLayout = null;
        }
        if (FileInfo.isFolder(model.getInt("attr"))) {
            clearSelected();
            mCurrentDirName = model.getName();
            mCurrentDirFid = model.getFid();
            mCurrentDirParent = model.getParent();
            setTitle(mCurrentDirName);
            if (needCategoryView() == false) {
                removeCategoryView();
            }
            mActionBar.setLeftActionBarVisiable(View.VISIBLE);
            Drawable dwBack = ResUtil.getDrawable(this, R.drawable.ic_back_arraw);
            mActionBar.setLeftIcon(dwBack);
            limit = 100;
            isMore = true;
            refreshList();
        } else if (verifyDate() && isTransWifi()) {
            clearSelected();
            FileInfo fileInfo = new FileInfo(model);
            // Clearing extras here stops a category result list that categoryItemClick left in
            // extras from going along with this open.
            extras = null;
            String msg = null;
            if (FileIconHelper.openYsxValiable(fileInfo.name)) {
                msg = getString(R.string.ysx_in_situ_not_online_preview);
            } else if (FileIconHelper.openiYsxValiable(fileInfo.name)) {
                msg = getString(R.string.ysx_Independent_online_preview);
            } else {
                doOpenFile(fileInfo, FileBrowserActivity.this);
                return;
            }
            showMsgToast(msg);
        }
    }

    /**
     * 搜索结束，处理搜索的结果
     */
    private void onSearchDone(List<FileInfo> resultFiles) {
        // Replaces the cached results with this answer and keeps the server's order in
        // mCategoryResultFids; a repeated fid overwrites its map entry but appears twice in the
        // list, so both rows show the same file.
        mCategoryResult.clear();
        mCategoryResultFids.clear();
        if (resultFiles.size() != 0) {
            for (FileInfo fileInfo : resultFiles) {
                mCategoryResult.put(fileInfo.fid, fileInfo);
                mCategoryResultFids.add(fileInfo.fid);
            }
        }
        // The list switches to the category adapter even when there are no results, and pulls from
        // both ends are turned back on.
        mInfoList.setAdapter(mCategoryAdapter);
        if (OnSearching) {
            OnSearching = false;
            showEmptyView(mEmptyView, R.id.empty_message,
                    mCategoryAdapter.getCount() == 0, R.string.no_category_data);
        }
        mPullListView.onRefreshComplete();
        mCategoryAdapter.notifyDataSetChanged();
        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * Shows the private-cloud title at the root folder and the current folder name anywhere else,
     * including while mRootDir is still null.
     */
    private void refreshTopBarView() {
        setTitle((mRootDir == null || mCurrentDirFid != mRootDir.fid) ? mCurrentDirName : getString(R.string.ysx_ui_private_cloud));
    }

    /**
     * Removes the action bar's extra view only when personal file categories are enabled, the same
     * toggle that addCategoryView checks.
     */
    private void removeCategoryView() {
        if (!ToggleConfig.enablePersonalFileCategory(this))
            return;
        mActionBar.removeExtraView();
    }

    /**
     * Widens the condition to every modification time up to now with no suffix filter, so the
     * caller only has to narrow one field; mSearchCondition must already exist, which
     * CategoryButtonClick(false) ensures.
     */
    private void resetSearchCondition() {
        mSearchCondition.mtimeStart = 0;
        mSearchCondition.mtimeEnd = System.currentTimeMillis();
        mSearchCondition.suffix = "";
    }

    /**
     * Turns a category cell position into a search. Repeating the current position does nothing.
     * Position 0 goes back to the folder listing, 1 searches files modified within 604800000 ms of
     * now, and each later position uses FILE_SUFFIX[position - 2]; position 5, for example, uses
     * FILE_SUFFIX[3]. With eight cells, FILE_SUFFIX needs at least six entries.
     */
    private void searchSpecificCategoryFiles(int categoryIndex) {
        if (categoryIndex == mCurrentCategoryFlag) {
            return;
        }
        mCurrentCategoryFlag = categoryIndex;
        if (categoryIndex == 0) {
            mInfoList.setAdapter(mCursorAdapter);
            refreshList();
            return;
        } else if (categoryIndex == 1) {
            resetSearchCondition();
            mSearchCondition.mtimeStart = System.currentTimeMillis() - 604800000;
        } else {
            resetSearchCondition();
            mSearchCondition.suffix = ComContents.FILE_SUFFIX[categoryIndex - 2];
        }
        doSearch();
    }

    /**
     * Called with false to open the category grid, which shows the mask and starts a new
     * SearchCondition. Called with true to close it, which drops the condition and sets the flag
     * back to 0, so onNormalItemClick treats rows as cursor rows again.
     */
    @Override
    public void CategoryButtonClick(boolean double_click) {
        if (double_click) {
            mCategoryView.setVisibility(View.GONE);
            EventBus.getDefault().post(new MessageEvent("mask_gone"));
            mSearchCondition = null;
            mCurrentCategoryFlag = 0;
        } else {
            mCategoryView.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new MessageEvent("mask_visible"));
            mSearchCondition = new SearchCondition();
        }
    }

    /**
     * Starts the QR capture screen; its result is parsed in onActivityResult under SCANCODE.
     */
    public void OpenScanCodeCamera() {
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, SCANCODE);
    }

    /**
     * Shows a popup near v that turns the pinned row on or off. The open button stores
     * is_show_cloudbox as true and the hint button stores false. Each button swaps which of the
     * two is visible and reloads with limit 100, so onLoadFinished adds or drops the row. Both
     * buttons start with the same message text.
     */
    public void createPopWindow(final Context context,
                                final View v, boolean isOpen, String message) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.pop_layout_cloudbox, null);
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final TextView text = (TextView) view.findViewById(R.id.pop_msg);
        final Button mBtnshow = (Button) view.findViewById(R.id.pop_btn_open);
        final Button mBtnhint = (Button) view.findViewById(R.id.pop_btn_hint);
        ImageView close = (ImageView) view.findViewById(R.id.pop_close);
        mBtnshow.setText(message);
        mBtnhint.setText(message);
        if (isOpen) {
            text.setText(getString(R.string.ysx_ui_cloudbox_show));
            mBtnshow.setVisibility(View.VISIBLE);
            mBtnhint.setVisibility(View.GONE);
        } else {
            text.setText(Html
                    .fromHtml(getString(R.string.ysx_ui_cloudbox_hint)));
            mBtnshow.setVisibility(View.GONE);
            mBtnhint.setVisibility(View.VISIBLE);
        }

        // The popup is placed 20 pixels left of the offset PopupUtil computes for v and the
        // inflated view.
        int[] pos = PopupUtil.getPopupOffsetUncentered(v, view);
        int x = pos[0] - 20;
        int y = pos[1];

        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.yun_pop_anim_style);
        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.START, x, y);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //  这里什么都不用做
            }
        });
        mBtnshow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (popupWindow != null) {
                    UserPref.edit().putBoolean("is_show_cloudbox", true).commit();
                    text.setText(Html.fromHtml(getString(R.string.ysx_ui_cloudbox_hint)));
                    mBtnshow.setVisibility(View.GONE);
                    mBtnhint.setVisibility(View.VISIBLE);
                    mBtnhint.setText(getString(R.string.ysx_ui_close_cloudbox));
                    limit = 100;
                    refreshList();
                }
            }
        });

        mBtnhint.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (popupWindow != null) {
                    UserPref.edit().putBoolean("is_show_cloudbox", false).commit();
                    text.setText(getString(R.string.ysx_ui_cloudbox_show));
                    mBtnshow.setVisibility(View.VISIBLE);
                    mBtnhint.setVisibility(View.GONE);
                    mBtnshow.setText(getString(R.string.ysx_ui_open_cloudbox));
                    limit = 100;
                    refreshList();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Selects or clears every row of the current cursor. false walks the whole cursor and adds
     * each fid except -1, which is the pinned row; true clears the selection. The cursor is left
     * after its last row. The base class is then told, and message 0 closes the waiting dialog and
     * switches the button label.
     */
    @Override
    protected void doSelectAll(boolean selectAll) {
        if (!selectAll) {
            Cursor cursor = mCursorAdapter.getCursor();
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    FileModel model = new FileModel(cursor);
                    if (model.getFid() != -1L)
                        addSelected(model.getFid());
                    cursor.moveToNext();
                }
            }
        } else
            clearSelected();
        super.doSelectAll(selectAll);
        handler.sendEmptyMessage(0);
    }

    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Back;
    }

    @Override
    public int getContentViewID() {
        return R.layout.yun_file_browser_content_view;
    }

    /**
     * Looks up a category search result by fid; a fid that is not in the last result set gives
     * null.
     */
    public FileInfo getSFileInfoByFid(Long fid) {
        FileInfo shared = mCategoryResult.get(fid);
        if (shared == null) {
            return null;
        }
        return shared;
    }

    public void hideDownCloudNotify() {
        findViewById(R.id.down_redround).setVisibility(View.GONE);
    }

    /**
     * Handles results only for RESULT_OK with data; a cancelled result while in multi-select
     * returns to normal mode, and any other combination does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            Bundle mExtras = data.getExtras();
            switch (requestCode) {
                case SCANCODE:
                    if (data != null) {
                        if (mExtras == null) {
                            Toast.makeText(getBaseContext(), getString(R.string.ysx_ui_qr_err), Toast.LENGTH_LONG)
                                    .show();
                            return;
                        } else if (mExtras.getInt("result_type") == 1) {
                            //遍历连接，取出其中的qrId部分
                            String str = mExtras.getString("result_string").toLowerCase();
                            // The scanned text is lowercased before the check, so the marker
                            // matches in any case and the extracted qrId is lowercase. qrId is
                            // everything after the last '=': a text ending in marker=ab12 yields
                            // ab12, and a text with no '=' yields the whole text, because
                            // lastIndexOf returns -1.
                            if (str != null && str.contains("ysxqrid")) {
                                String qrId = str.substring(str.lastIndexOf("=") + 1, str.length());
                                QrScanApi qrScanApi = new QrScanApi(this);
                                qrScanApi.submitQrScan(qrId);
                                qrScanApi.setListener(new ListenerCallback() {
                                    @Override
                                    public void listenerFail(String message) {
                                    }

                                    @Override
                                    public void listenerSuccess(String message) {
                                    }
                                });
                                // The scan is submitted and the phone scan screen is opened
                                // straight away, without waiting for the listener's answer.
                                Intent intent = new Intent(this, PhoneScanCodeAcitivty.class);
                                intent.putExtra("result", qrId);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getBaseContext(), getString(R.string.ysx_ui_qr_err), Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else if (mExtras.getInt("result_type") == 2) {
                            Toast.makeText(getBaseContext(), getString(R.string.ysx_ui_qr_err), Toast.LENGTH_LONG)
                                    .show();

                        }
                    }
                    break;
                case ComContents.ACTION_EDIT_TXT_IN_APP:
                    // A non-empty path returned from text editing is uploaded into the current
                    // folder as one file.
                    String imagePath = data.getExtras().getString("data");
                    Log.i("FileBrowserActivity", "filePath = " + imagePath);
                    if (!TextUtils.isEmpty(imagePath)) {
                        doAddUploadTask(mCurrentDirGid, mCurrentDirFid, new String[]{imagePath}, true);
                    }
                    break;
                case ComContents.MOVE_FILE_REQUEST_CODE:
                    // The destination gid and fid from the picker go to doMove, and setModel
                    // follows that call directly, leaving multi-select.
                    long mDestinationPath = data.getLongExtra(
                            "dest_move_gid", 0);
                    long mDestFid = data.getLongExtra(
                            "dest_move_fid", 0);
                    doMove(mDestinationPath, mDestFid);
                    // 移动后退出多选模式
                    setModel(SelectModel.NORMAL);
                    break;

                case ComContents.SHARE_FILE_REQUEST_CODE:
                    onShareDone(data.getExtras());
                    break;
                case ComContents.SEARCH_FILE_REQUEST_CODE:
                    // A folder picked in search opens here only if it belongs to this screen's
                    // area: part 1 accepts only gid 0, and part 2 accepts non-zero gids whose
                    // group type equals mCurrentGroupType, counting an unknown group as type "0".
                    // Any other folder is posted on EventBus and this screen stays where it is.
                    FileInfo searchFolder = mExtras
                            .getParcelable("open_search_folder");
                    if (searchFolder == null)
                        break;
                    GroupModel group = ModelHelper.getGroupByGid(this, searchFolder.gid);
                    String type = group == null ? "0" : group.getType();
                    if (mSelectPart == 1) {
                        if (searchFolder.gid != 0) {
                            // This activity is also subscribed, but onMessageEvent applies the
                            // same filter, so it ignores the event it posts here.
                            EventBus.getDefault().post(new MessageEvent(searchFolder));
                            break;
                        }
                    } else if (mSelectPart == 2) {
                        if (searchFolder.gid == 0) {
                            EventBus.getDefault().post(new MessageEvent(searchFolder));
                            break;
                        }
                        if (!mCurrentGroupType.equals(type)) {
                            EventBus.getDefault().post(new MessageEvent(searchFolder));
                            break;
                        }
                    }
                    mCurrentDirFid = searchFolder.fid;
                    mCurrentDirGid = searchFolder.gid;
                    mCurrentDirParent = searchFolder.parent;
                    mCurrentDirName = searchFolder.name;
                    // Negative ids from a search result are clamped to 0, which this screen treats
                    // as a root.
                    if (mCurrentDirFid < 0)
                        mCurrentDirFid = 0;
                    if (mCurrentDirParent < 0)
                        mCurrentDirParent = 0;
                    if (needCategoryView() == false) {
                        removeCategoryView();
                    }
                    mActionBar.setLeftActionBarVisiable(View.VISIBLE);
                    // The last action-bar child is the QR item from initTopBarView; opening a
                    // searched folder makes it visible.
                    mActionBar.getChildAt(mActionBar.getChildCount() - 1).setVisibility(View.VISIBLE);
                    setTitle(mCurrentDirName);
                    refreshList();
                    break;

            }
        } else if (resultCode == RESULT_CANCELED && getModel() == SelectModel.MULTISELECT) {
            setModel(SelectModel.NORMAL);
        }
    }

    /**
     * Back first leaves multi-select. In normal mode, part 2 climbs from folder to group root,
     * then to the group list, and finally finishes; other parts climb toward mRootDir and hand the
     * key to doubleClick at the root. Branches that do not return fall through to the refreshList
     * at the end.
     */
    @Override
    public void onBackPressed() {
        if (getModel() == SelectModel.MULTISELECT) {
            setModel(SelectModel.NORMAL);
            clearSelected();
        } else if (getModel() == SelectModel.NORMAL) {
            if (mSelectPart == 2) {
                // Already on the group list with all three ids at 0, so the screen closes.
                if (mCurrentDirGid == 0 && mCurrentDirFid == 0 && mCurrentDirParent == 0) {
                    finish();
                    return;
                } else if (mCurrentDirFid == 0 && mCurrentDirParent == 0 && mCurrentDirGid > 0) {
                    // At a group's root (gid set, fid and parent 0): with show_group_root false
                    // the screen closes; otherwise it returns to the group list by clearing the
                    // gid and hiding the QR item.
                    if (mShowGroupRoot == false) {
                        finish();
                        return;
                    }
                    mCurrentDirName = getResources()
                            .getString(R.string.ui_main_menu_show_group_files);
                    if ("1".equals(mCurrentGroupType)) // 局域网
                        mCurrentDirName = getString(R.string.lan_group);
                    setTitle(mCurrentDirName);
                    mActionBar
                            .setLeftActionBarVisiable(View.VISIBLE);
                    mActionBar.getChildAt(mActionBar.getChildCount() - 1).setVisibility(View.INVISIBLE);
                    mCurrentDirGid = 0;
                } else if (mCurrentDirFid > 0 && mCurrentDirParent == 0) {
                    // A first-level folder, whose parent is 0, goes to its group's root and is
                    // titled with the group name.
                    mCurrentDirName = ModelHelper.getGroupNameByGid(this, mCurrentDirGid);
                    mCurrentDirFid = 0;
                    setTitle(mCurrentDirName);
                } else {
                    backToParentDir();
                    return;
                }
            } else {
                // With no known root, or at fid 0, doubleClick decides whether back exits.
                if (mRootDir == null || mCurrentDirFid == 0) {
                    doubleClick.handleBackKey(KeyEvent.KEYCODE_BACK, null);
                    return;
                }
                removeCategoryView();
                // At the root folder itself, back is again handed to doubleClick.
                if (mRootDir.fid == mCurrentDirFid || mCurrentDirFid == 0) {
                    doubleClick.handleBackKey(KeyEvent.KEYCODE_BACK, null);

                    return;
                } else if (mCurrentDirParent != mRootDir.fid) {
                    // More than one level below the root: backToParentDir reloads by itself, so
                    // this branch returns before the shared refreshList.
                    mActionBar.setLeftActionBarVisiable(View.VISIBLE);
                    Drawable dwBack = ResUtil.getDrawable(this, R.drawable.ic_back_arraw);
                    mActionBar.setLeftIcon(dwBack);
                    backToParentDir();
                    removeCategoryView();
                    return;
                } else if (mShowGroupRoot == false) {
                    // A folder directly under the root closes the screen when it was launched with
                    // show_group_root false.
                    finish();
                    return;
                }
                // Otherwise a folder directly under the root goes back to the root, with the
                // network-files title and paging reset to limit 100, offset 0.
                mActionBar.setLeftActionBarVisiable(View.INVISIBLE);
                Drawable dwBack = ResUtil.getDrawable(this, R.drawable.ic_back_arraw);
                mActionBar.setLeftIcon(dwBack);
                mCurrentDirFid = mRootDir.fid;
                mCurrentDirName = getResources()
                        .getString(R.string.ui_main_menu_show_net_files);
                setTitle(mCurrentDirName);
                limit = 100;
                offset = 0;
            }
            refreshList();
        } else {
            // Any other mode is set back to normal with an empty selection.
            setModel(SelectModel.NORMAL);
            clearSelected();
        }
    }

    /**
     * The order matters: initConstantData builds mCategoryList before initUIView gives it to the
     * SimpleAdapter, initDefaultData sets the location before refreshTopBarView titles it, and
     * checkOptModel needs the pull views that initUIView looks up. No data loads here; that waits
     * for onServiceConnected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initConstantData();
        initDefaultData();
        initTopBarView();
        refreshTopBarView();
        initUIView();
        checkOptModel();
        doRegisterDownloadReceiver();
        doRegisterWpsEditSaveReceiver();
        doRegisterRefreshReceiver();
        EventBus.getDefault().register(this);
    }

    /**
     * Undoes onCreate's receiver and EventBus registrations and removes the transfer callback
     * added in onServiceConnected before the base class tears down.
     */
    @Override
    public void onDestroy() {
        try {
            TransDBContentObserver.getInstance().removeCallback(mTransCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        unRegisterRefreshReceiver();
        unRegisterDownloadReceiver();
        unRegisterWpsEditSaveReceiver();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Opens settings for item 2001 and the QR scanner for the item added in initTopBarView; every
     * click is reported as handled, including ids that match neither case.
     */
    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        switch (item.getItemId()) {
            case 2001: // 设置
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case ComContents.ACTION_ZXING: // 二维码扫描
                OpenScanCodeCamera();
                break;
        }
        return true;
    }

    /**
     * The left action-bar arrow does exactly what the back key does.
     */
    @Override
    public boolean onHandleLeftActionBarItemClick(int position) {
        onBackPressed();
        return true;
    }

    /**
     * Ends a load and decides what the adapter receives. If handleResult rejects the result, the
     * adapter is not given it. Otherwise isMore records whether the page came back full: with
     * limit 200, 150 rows sets it false and 200 rows sets it true.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        refreshDataSuccess(); //显示出来
        if (!handleResult(data)) return;

        // On the part 2 group list the rows are groups, so the isMore update, the pinned row and
        // the title changes are all skipped.
        if (mCurrentDirFid == 0 && mCurrentDirGid == 0 && mSelectPart == 2) {
            super.onLoadFinished(loader, data);
            return;
        }
        if (limit > data.getCount()) {
            isMore = false;
        } else {
            isMore = true;
        }
        Cursor desCursor;
        // The pinned row, the hidden back arrow and the private-cloud title apply only when the
        // current folder is mRootDir.
        if (mRootDir != null && mRootDir.fid == mCurrentDirFid) {
            mActionBar.setLeftActionBarVisiable(View.INVISIBLE);
            if (UserPref.getBoolean("is_show_cloudbox", false)) {
                // The column names and the row values below match by position and must stay the
                // same length, 26 each. The row's fid of -1 is what doSelectAll and
                // onNormalItemClick look for, and because it has no attr column, taps on it reach
                // the TransModel branch.
                String[] columns = new String[]{"_id",
                        "local_path", "file_name",
                        "fid", "gid",
                        "parent", "s_mtime",
                        "mtime", "task_type",
                        "fail_reason",
                        "identify_id",
                        "network_state", "size",
                        "cursize",
                        "finished_time",
                        "speed",
                        "temp_path",
                        "remote_path",
                        "account",
                        "direct_task",
                        "over_write",
                        "is_show",
                        "is_running",
                        "conflict_path",
                        "status", "exattr"};
                MatrixCursor matrixCursor = new MatrixCursor(columns);
                matrixCursor
                        .addRow(new Object[]{0, null,
                                getResources().getString(R.string.str_top_1_title),
                                -1, 0, 0, 0, 0,
                                0, 0, 0, 0,
                                0, 0, 0, 0,
                                0, 0, 0, 0,
                                0, 0, 0, 0,
                                0, 16});
                // MergeCursor lists the pinned row above the loaded rows.
                desCursor = new MergeCursor(new Cursor[]{matrixCursor, data});
            } else {
                desCursor = new MergeCursor(new Cursor[]{data});
            }
            setTitle(getString(R.string.ysx_ui_private_cloud));
        } else {
            mActionBar.setLeftActionBarVisiable(View.VISIBLE);
            setTitle(mCurrentDirName);
            desCursor = new MergeCursor(new Cursor[]{data});
        }
        super
                .onLoadFinished(loader, desCursor);
    }

    /**
     * Receives events on the main thread. The message closeCategoryView closes the category grid.
     * A folder event opens only when it fits this screen's part, by the same rules as the search
     * result in onActivityResult, with ids below 0 clamped to 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.message != null) {
            if (event.message.equals("closeCategoryView"))
                closeCategoryView();
        }
        FileInfo desti = event.fileInfo;
        if (event.fileInfo != null) {
            if (mSelectPart == 1) {
                if (desti.gid != 0) {
                    return;
                }
            } else if (mSelectPart == 2) {
                if (desti.gid == 0) {
                    return;
                }
                GroupModel group = ModelHelper.getGroupByGid(this, desti.gid);
                String type = group == null ? "0" : group.getType();
                if (!mCurrentGroupType.equals(type)) {
                    return;
                }

            }
            mCurrentDirFid = desti.fid;
            mCurrentDirGid = desti.gid;
            mCurrentDirParent = desti.parent;
            mCurrentDirName = desti.name;
            if (mCurrentDirFid < 0)
                mCurrentDirFid = 0;
            if (mCurrentDirParent < 0)
                mCurrentDirParent = 0;
            if (needCategoryView() == false) {
                removeCategoryView();
            }
            mActionBar.setLeftActionBarVisiable(View.VISIBLE);
            setTitle(mCurrentDirName);
            refreshList();
        }
    }

    /**
     * In multi-select, tapping a file adds it to or removes it from the selection and changes its
     * check icon in place. On the part 2 group list a tap still opens the group. Rows with no attr
     * column, such as the pinned row, are ignored, and an empty cursor is closed and ignored.
     */
    @Override
    protected void onMultiSelectItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item == null || !(item instanceof Cursor))
            return;
        Cursor dataSource = (Cursor) item;
        if (dataSource.getCount() <= 0) {
            dataSource.close();
            return;
        }
        if ((mSelectPart == 2 &&
                mCurrentDirGid == 0 && mCurrentDirFid == 0 && mCurrentDirParent == 0)) {
            GroupModel model = new GroupModel(dataSource);
            mCurrentDirGid = model.getGid();
            mCurrentDirName = model.getName();
            mCurrentGroupRight = model
                    .getRight();
            setTitle(mCurrentDirName);
            mActionBar.setLeftActionBarVisiable(View.VISIBLE);
            refreshList();
        } else {
            if (dataSource.getColumnIndex("attr") < 0)
                return;
            FileModel model = new FileModel(dataSource);
            Long fid = model.getFid();
            // The selection is read fresh on each tap, so the toggle depends on the state before
            // this tap.
            List<Long> result = getSelected();
            if (result.contains(fid)) {
                ((ImageView) view.findViewById(R.id.file_multi_operation))
                        .setImageResource(R.drawable.yun_icon_file_unchecked);
                removeSelected(fid);
            } else {
                ((ImageView) view.findViewById(R.id.file_multi_operation))
                        .setImageResource(R.drawable.yun_icon_file_checked);
                addSelected(fid);
            }
        }
    }

    /**
     * Updates the multi-select bar on the UI thread. With at least one item selected, share, move
     * and delete are enabled, and download only when mSelectedFolderFilesFid is empty; removing
     * the last selected item leaves multi-select with every button disabled.
     */
    @Override
    protected void onMultiSelectStateChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int selectedCount = getSelected().size();
                if (getModel() == SelectModel.MULTISELECT) {
                    mTopMenu.getTitleMultiSelectCont().setText(
                            getString(R.string.selected_files_size, selectedCount));
                    if (selectedCount > 0) {
                        mBtnBottomShare.setEnabled(true);
                        mBtnBottomMove.setEnabled(true);
                        mBtnBottomDelete.setEnabled(true);
                        mBtnBottomDownload.setEnabled(mSelectedFolderFilesFid.isEmpty() ? true
                                : false);
                    } else {
                        setModel(SelectModel.NORMAL);
                        mBtnBottomShare.setEnabled(false);
                        mBtnBottomDownload.setEnabled(false);
                        mBtnBottomMove.setEnabled(false);
                        mBtnBottomDelete.setEnabled(false);
                    }
                }
                notifyDataChanged();
            }
        });
        super.onMultiSelectStateChanged();
    }

    /**
     * In category mode the adapter items are fids, so the item is cast to Long and looked up
     * through getSFileInfoByFid. Otherwise the item is a cursor row. On the part 2 group list it
     * opens a group and records its name as the group root name; a row with an attr column is a
     * file or folder.
     */
    @Override
    protected void onNormalItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mCurrentCategoryFlag != 0) {
            Object item = parent.getItemAtPosition(position);
            FileInfo fileInfo = getSFileInfoByFid((Long) item);
            categoryItemClick(fileInfo);
            return;
        }
        Object item = parent.getItemAtPosition(position);
        if (item == null || !(item instanceof Cursor))
            return;
        Cursor dataSource = (Cursor) item;
        if (dataSource.getCount() <= 0) {
            dataSource.close();
            return;
        }
        if (mSelectPart == 2
                && mCurrentDirGid == 0 && mCurrentDirFid == 0 && mCurrentDirParent == 0) {
            GroupModel model = new GroupModel(dataSource);
            mCurrentDirGid = model.getGid();
            mCurrentDirName = model.getName();
            mCurrentGroupRight = model.getRight();
            mGroupRootDirectoryName = mCurrentDirName;
            setTitle(mCurrentDirName);
            mActionBar.setLeftActionBarVisiable(View.VISIBLE);
            limit = 100;
            refreshList();
        } else {
            // 正常文件
            if (dataSource.getColumnIndex("attr") >= 0) {
                FileModel model = new FileModel(dataSource);
                mCurrentSFileInfo = new FileInfo(model);
                mCurrentLocalFile = model;
                normalItemClick(model);
            } else {
                // A row without attr is read as a TransModel; only fid -1, the pinned row, does
                // anything, by reporting the click and starting the other FileBrowserActivity
                // class with limit reset to 100.
                TransModel model = new TransModel(dataSource);
                // fid 为 -1 的是置顶的脱机文件入口
                if (model.getLong("fid") == -1L) {
                    limit = 100;
                    new FunctionClickRequest(this).reportFunctionClick("14000");
                    startActivity(new Intent(getBaseContext(), com.jalnedex.fragment.main.FileBrowserActivity.class));
                }
            }
        }

    }

    /**
     * A long press on a file row clears the selection, selects only that row and enters
     * multi-select. On the group list, or on a row without attr, it returns true and does nothing;
     * it returns false only when there is no usable cursor.
     */
    @Override
    protected boolean onNormalItemLongClick(AdapterView<?> parent, View view, int position,
                                            long id) {
        if (mFileOptLayout != null) {
            clearSelected();
            closeFileOperationMenu();
            mFileOptLayout = null;
        }
        Object item = parent.getItemAtPosition(position);
        if (item == null || !(item instanceof Cursor))
            return false;
        Cursor dataSource = (Cursor) item;
        if (dataSource.getCount() <= 0) {
            dataSource.close();
            return false;
        }
        if ((mSelectPart == 2 && mCurrentDirGid == 0 && mCurrentDirFid == 0 && mCurrentDirParent == 0)) {
            return true;
        }
        if (dataSource.getColumnIndex("attr") < 0)
            return true;
        FileModel model = new FileModel(dataSource);
        long fid = model.getFid();
        clearSelected();
        mCurrentSFileInfo = new FileInfo(model);
        addSelected(fid);
        setModel(SelectModel.MULTISELECT);
        return true;
    }

    /**
     * Handles pulls on the list. A pull from the start resets to page 1, limit 100 and isMore
     * true, except in category mode, where it only ends the refresh. A pull from the end raises
     * limit by 100, from 100 to 200 for example, and reloads; when isMore is already false the
     * labels say there is no more data, but the reload still runs.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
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
            return;
        }
        refreshList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWpsEditSaveReceiver.onActivityResume(this);
    }

    /**
     * Each listed type adds one, and a repeated callback for the same type also adds one. At nine
     * the counter goes back to 0, the transfer callback is registered, the empty view shows its
     * progress bar, and setToken starts the token and login chain that ends in refreshList.
     */
    @Override
    protected void onServiceConnected(int type) {
        // 所需服务全部连接后再获取token并加载数据
        switch (type) {
            case ACCOUNT_SERVICE:
            case ACTION_SERVICE:
            case TRANSPORT_SERVICE:
            case SHARE_SERVICE:
            case VIEW_SERVICE:
            case FILE_SUBSCRIBE_SERVICE:
            case FILE_HISTORY_SERVICE:
            case MEDIA_SERVICE:
            case FAVORITES_SERVICE:
                connectedCount += 1;
                break;
        }
        if (connectedCount >= 9) {
            connectedCount = 0;
            try {
                TransDBContentObserver.getInstance().addCallback(
                        mTransCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            refreshDataStart();
            setToken();
        }
    }

    /**
     * Stops both pull indicators and puts the empty view back to its default look.
     */
    @Override
    protected void refreshDataFailed() {
        mPullListView.onRefreshComplete();
        mPullToRefreshGridView.onRefreshComplete();
        showEmptyView();
        if (!handleResult(null)) {
        }
    }

    /**
     * Like the no-argument version, but the message is shown only when handleResult(null) passes,
     * meaning the network is up and the server settings are present; otherwise handleResult has
     * already shown the network toast, or nothing is shown.
     */
    @Override
    protected void refreshDataFailed(String message) {
        mPullListView.onRefreshComplete();
        mPullToRefreshGridView.onRefreshComplete();
        showEmptyView();
        if (!handleResult(null)) {
            return;
        }
        showMsgToast(message);
        mPullToRefreshGridView.onRefreshComplete();
    }

    /**
     * Puts the empty view into its progress state while the first load is pending.
     */
    @Override
    protected void refreshDataStart() {
        mEmptyView.findViewById(R.id.rl_file_empty).setVisibility(View.GONE);
        mEmptyView.findViewById(R.id.empty_progressbar).setVisibility(View.VISIBLE);
        mEmptyView.findViewById(R.id.empty_add_tips).setVisibility(View.GONE);
    }

    /**
     * Called at the start of onLoadFinished: restores the empty view's default look, sets the
     * title again and stops both pull indicators.
     */
    @Override
    protected void refreshDataSuccess() {
        showEmptyView();
        refreshTopBarView();
        mPullListView.onRefreshComplete();
        mPullToRefreshGridView.onRefreshComplete();
    }

    /**
     * Multi-select turns off pulling and long-clicks on both views. Normal mode restores the
     * list's two-way pull, the grid's start-only pull and both long-click handlers, before the
     * base class applies the mode.
     */
    @Override
    public void setModel(SelectModel model) {
        switch (model) {
            case NORMAL:
                mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
                mInfoList.setOnItemLongClickListener(this);
                mGridView.setOnItemLongClickListener(this);
                break;
            case MULTISELECT:
                mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
                mPullListView.setMode(PullToRefreshBase.Mode.DISABLED);
                mInfoList.setOnItemLongClickListener(null);
                mGridView.setOnItemLongClickListener(null);
                break;
        }
        super.setModel(model);

    }

    /**
     * Copies the server address, port, user name and token from the per-user preferences into the
     * common preferences, and points ApiUris at the rebuilt server URL. The token is stored with
     * the user name as its key, which is how setToken reads it back.
     */
    public void setPrefContent() {
        SharedPreferences preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        String chivalrous_num = preferences.getString("chivalrous_num", "");

        SharedPreferences account_Pref = getSharedPreferences(chivalrous_num, 0);
        String account = account_Pref.getString("user_name", "");
        String server_ip = account_Pref.getString("cloud_domain", "");
        String server_port = account_Pref.getString("cloud_port", "");
        String token = account_Pref.getString("cloud_token", "");
        mServerUrl = StringUtil.getServerUri(getServerHttp(), server_ip,
                server_port);
        ApiUris.changeUri(mServerUrl);
        SharedPreferences.Editor Preferencesit = Preferences.getCommon(this)
                .edit();
        Preferencesit.putString("server_ip", server_ip);
        Preferencesit.putString("server_port", server_port);
        Preferencesit.putString("account", account);
        Preferencesit.putString(account, token);
        Preferencesit.apply();
    }

    //获取token
    public void setToken() {
        // Requests a token, then logs in and loads. A non-null label with a token containing
        // xserver_readonly only shows that label in a dialog and stops, so no data loads.
        // Otherwise setPrefContent must run before the reads that follow, since it writes the
        // account and token they read. A failed login or any exception calls refreshDataFailed,
        // and a failed token request passes its status on.
        CloudTokenRequest tr = new CloudTokenRequest(FileBrowserActivity.this);
        tr.setCallback(new TokenCallback() {
            @Override
            public void getTokenSuccess(ConfigHolder configparams) {
                if (configparams.getLabel() != null) {
                    if (configparams.getToken().contains(
                            "xserver_readonly")) {
                        // 显示窗口，显示措词 getLabel
                        new CustomDialog.Builder(FileBrowserActivity.this)
                                .setMessage(configparams.getLabel())
                                .setTitle(getString(R.string.ysx_ui_tip))
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        dialogInterface.dismiss();

                                    }
                                }).create().show();
                        return;
                    }
                }
                try {
                    //存储ShareServer和SharedPreferences的数据
                    setPrefContent();
                    Preferences Pref = Preferences.getCommon(getBaseContext());
                    String account = Pref.getString("account", "");
                    String token = Pref.getString(account, "");
                    AppConfig.init(account);
                    mAccountService.ssoLogin(account, token,
                            mServerUrl, true, new BasicCallback(
                                    getBaseContext()) {
                                @Override
                                protected void updateUI(Result result) {
                                    if (result.isSuccess()) {
                                        refreshList();
                                    } else {
                                        refreshDataFailed();
                                    }
                                }
                            });
                } catch (Exception e) {
                    refreshDataFailed();
                    e.printStackTrace();
                }

            }

            @Override
            public void getTokenFail(String status) {
                refreshDataFailed(status);
            }
        });
        tr.initRequestQueue();
    }

    /**
     * Inflates a new bottom bar pinned to the bottom of the content view at the bottom-bar height.
     * Each button is hidden when FunctionConfig turns it off; if reading the config throws, a
     * toast appears and the buttons not yet hidden stay visible. Share goes to mFileClickListener
     * through its tag, and the other three go to mClickListener.
     */
    @Override
    protected void showBottomMenu() {
        View bottomView = ViewGroup.inflate(this, R.layout.yun_bar_bottom_action, null);
        int dm = (int) getResources().getDimension(R.dimen.sl_bottom_bar_height);
        mBottomMenu = new PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT, dm);
        mBottomMenu.setAnimationStyle(R.style.AnimBottom);
        mBottomMenu.showAtLocation(getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        mBtnBottomDownload = (Button) bottomView.findViewById(R.id.btn_bottom_download);
        mBtnBottomMove = (Button) bottomView.findViewById(R.id.btn_bottom_move);
        mBtnBottomShare = (Button) bottomView.findViewById(R.id.btn_bottom_share);
        mBtnBottomDelete = (Button) bottomView.findViewById(R.id.btn_bottom_delete);
        try {
            if (!FunctionConfig.getBoolean("FileBottomAction", "ActionDownLoad")) {
                mBtnBottomDownload.setVisibility(View.GONE);
            }
            if (!FunctionConfig.getBoolean("FileBottomAction", "ActionShare")) {
                mBtnBottomShare.setVisibility(View.GONE);
            }
            if (!FunctionConfig.getBoolean("FileBottomAction", "ActionMove")) {
                mBtnBottomMove.setVisibility(View.GONE);
            }
            if (!FunctionConfig.getBoolean("FileBottomAction", "ActionDelete")) {
                mBtnBottomDelete.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            showMsgToast(getString(R.string.load_function_config_error));
            ex.printStackTrace();
        }
        mBtnBottomDownload.setOnClickListener(mClickListener);
        mBtnBottomMove.setOnClickListener(mClickListener);
        mBtnBottomDelete.setOnClickListener(mClickListener);
        mBtnBottomShare.setOnClickListener(mFileClickListener);
        mBtnBottomShare.setTag(ComContents.FILE_ACTION_SHARE_SECRET);
    }

    public void showDownCloudNotify() {
        findViewById(R.id.down_redround).setVisibility(View.GONE);
    }

    /**
     * Puts the empty view back to the empty-folder look; this no-argument overload is separate
     * from the four-argument one that doSearch uses for search messages.
     */
    protected void showEmptyView() {
        mEmptyView.findViewById(R.id.rl_file_empty).setVisibility(View.VISIBLE);
        String tips = getString(R.string.ui_empty_folder);
        ((TextView) mEmptyView.findViewById(R.id.empty_message)).setText(Html
                .fromHtml(tips));
        ((ImageView) mEmptyView.findViewById(R.id.empty_image))
                .setImageResource(R.drawable.ic_empty_face);
        ((ImageView) mEmptyView.findViewById(R.id.empty_add_tips))
                .setVisibility(View.VISIBLE);
        mEmptyView.findViewById(R.id.empty_progressbar)
                .setVisibility(View.GONE);
    }

    // show the operation of the item
    public void showMoreOperationAction(View v) {
        closeCategoryView();
        // The quick-action list is built once and reused, so changes to FunctionConfig after the
        // first call are not picked up. If reading the config throws, the five main actions are
        // added and a toast reports the config error; the listener is set again on every show.
        if (mQuickActionList == null) {
            mQuickActionList = new QuickActionList(this);
            QuickAction itemUpload = new QuickAction(ResUtil.getDrawable(this,
                    R.drawable.yun_icon_action_upload), getString(R.string.file_upload),
                    ComContents.QUICK_ACTION_UPLOAD);
            QuickAction itemMkdir = new QuickAction(ResUtil.getDrawable(this,
                    R.drawable.yun_icon_action_mkdir), getString(R.string.file_mkdir),
                    ComContents.QUICK_ACTION_MKDIR);
            QuickAction itemText = new QuickAction(ResUtil.getDrawable(this,
                    R.drawable.yun_icon_action_txt), getString(R.string.file_txt),
                    ComContents.QUICK_ACTION_NOTE_TXT);
            QuickAction itemRecoder = new QuickAction(ResUtil.getDrawable(this,
                    R.drawable.yun_icon_action_recoder), getString(R.string.file_recoder),
                    ComContents.QUICK_ACTION_NOTE_RECORDER);
            QuickAction itemCamera = new QuickAction(ResUtil.getDrawable(this,
                    R.drawable.yun_icon_action_camera), getString(R.string.file_camera),
                    ComContents.QUICK_ACTION_NOTE_CAMERA);
            QuickAction itemOpenpath = new QuickAction(ResUtil.getDrawable(this,
                    R.drawable.yun_ic_file_edit_on), getString(R.string.open_path),
                    ComContents.QUICK_ACTION_OPEN_PATH);
            QuickAction itemOpenModel = new QuickAction(ResUtil.getDrawable(this,
                    R.drawable.yun_icon_action_txt), getString(R.string.view_model_grid),
                    ComContents.QUICK_ACTION_TOGGLE_MODEL);
            try {
                if (FunctionConfig.getBoolean("FileQuickAction", "ActionUpload")) {
                    mQuickActionList.addQuickAction(itemUpload);
                }
                if (FunctionConfig.getBoolean("FileQuickAction", "ActionMkdir")) {
                    mQuickActionList.addQuickAction(itemMkdir);
                }
                if (FunctionConfig.getBoolean("FileQuickAction", "ActionNoteText")) {
                    mQuickActionList.addQuickAction(itemText);
                }
                if (FunctionConfig.getBoolean("FileQuickAction", "ActionNoteRecorder")) {
                    mQuickActionList.addQuickAction(itemRecoder);
                }
                if (FunctionConfig.getBoolean("FileQuickAction", "ActionNoteCamera")) {
                    mQuickActionList.addQuickAction(itemCamera);
                }
            } catch (Exception ex) {
                mQuickActionList.addQuickAction(itemUpload);
                mQuickActionList.addQuickAction(itemMkdir);
                mQuickActionList.addQuickAction(itemText);
                mQuickActionList.addQuickAction(itemRecoder);
                mQuickActionList.addQuickAction(itemCamera);
                showMsgToast(getString(R.string.load_function_config_error));
                ex.printStackTrace();
            }

        }
        mQuickActionList.setOnQuickActionClickListener(quickListener);
        mQuickActionList.show(v);
    }

    /**
     * Creates the top menu once, anchored to the sort and find bar at the action-bar height, and
     * sets the select-all button back to select_all on every show, which keeps the label checks in
     * mClickListener and handler in step with a new selection.
     */
    @Override
    protected void showTopMenu() {

        if (mTopMenu == null) {
            View anchor = findViewById(R.id.file_sort_find);
            int dm = (int) getResources().getDimension(R.dimen.gd_action_bar_height);
            mTopMenu = new TopActionMenu(this, anchor, dm, mClickListener);
        }
        mTopMenu.getBtnMultiSelect().setText(R.string.select_all);
        mTopMenu.show();
        super.showTopMenu();
    }

}

/*
 * Base activity for the cloud file browser screens: it loads a folder's listing through a
 * CursorLoader, reacts to sync broadcasts for the folder on screen, and runs file actions such as
 * open, download, upload, share, rename, move, delete, favorites and history through bound remote
 * services. The folder on screen lives in static fields (mCurrentDirGid, mCurrentDirFid,
 * mCurrentDirParent), so every subclass instance sees the same folder, and refreshList turns them
 * into a loader query. Batch delete and batch move pop fids one at a time from a stack, each
 * service callback starting the next call, while a Handler per operation drives a progress dialog
 * and the final toast. Single-file actions read mCurrentSFileInfo, which must be set before the
 * dialog built by showFragmentDialog fires. Subclasses supply the four refreshData* hooks that
 * show the refresh state.
 */
package cn.drasalio.android.filebrowser.activity;

import android.app.Dialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import cn.drasalio.android.FileReq;
import cn.drasalio.android.Result;
import cn.drasalio.android.activity.PhotoGalleryActivity;
import cn.drasalio.android.activity.PictureGalleryActivity;
import cn.drasalio.android.activity.VideoPlayerActivity;
import cn.drasalio.android.activity.ViewDocumentActivity;
import cn.drasalio.android.basic.Action;
import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.common.IMultiSelectable;
import cn.drasalio.android.common.ScListActivity;
import cn.drasalio.android.common.SearchCondition;
import cn.drasalio.android.config.AppConfig;
import cn.drasalio.android.config.ComContents;
import cn.drasalio.android.config.FunctionConfig;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filebrowser.FileHistoryListDialog;
import cn.drasalio.android.filebrowser.FileManager;
import cn.drasalio.android.filebrowser.adapter.FileBrowserCursorAdapter;
import cn.drasalio.android.filebrowser.adapter.SearchFileListAdapter;
import cn.drasalio.android.filebrowser.listen.FileClickListener;
import cn.drasalio.android.filebrowser.listen.FileOptCallback;
import cn.drasalio.android.filebrowser.listen.FileTransReceiver;
import cn.drasalio.android.filebrowser.listen.ShareClickListener;
import cn.drasalio.android.filebrowser.util.FileAclRight;
import cn.drasalio.android.filebrowser.util.FileDownLoadOpenHelper;
import cn.drasalio.android.filebrowser.util.FileIconHelper;
import cn.drasalio.android.filebrowser.util.FileOptDialogBuilder;
import cn.drasalio.android.filebrowser.util.FilePreviewHelper;
import cn.drasalio.android.filebrowser.util.ModelHelper;
import cn.drasalio.android.filehistory.FileHistoryInfo;
import cn.drasalio.android.filesubscribe.FileSubscribeInfo;
import cn.drasalio.android.filesync.FileModel;
import cn.drasalio.android.filesync.FileProvider;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.share.ShareAuth;
import cn.drasalio.android.share.ShareInfo;
import cn.drasalio.android.trans.TransInfo;
import cn.drasalio.android.trans.TransModel;
import cn.drasalio.android.trans.TransServiceImpl;
import cn.drasalio.android.util.CacheUtils;
import cn.drasalio.android.util.FileSortUtil;
import cn.drasalio.android.util.FileUtil;
import cn.drasalio.android.util.PathUtil;
import cn.drasalio.android.util.PhotoDeleteUtils;
import cn.drasalio.android.util.ScTextWatcher;
import cn.drasalio.android.utils.FileNameUtil;
import cn.drasalio.android.utils.NetworkHelpers;
import cn.drasalio.android.utils.SDCardUtil;
import cn.drasalio.favorite.FavoritesSyncService;
import cn.drasalio.feature.Features;
import cn.drasalio.others.ExtraObjects;
import cn.drasalio.plugin.PluginHelper;
import cn.drasalio.plugin.wps.WpsEditReceiver;
import cn.drasalio.sdk.CloudhuaSDK;
import cn.drasalio.share.SharePublicUtil;
import cn.drasalio.widget.CustomDialog;
import cn.drasalio.widget.CustomFragmentDialog;
import cn.drasalio.widget.CustomProgressDialog;
import cn.drasalio.widget.ExpandAnimation;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.exoplayer2.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drasalio.client.exception.DrasalioException;
import com.jalnedex.R;
import com.jalnedex.util.NetworkTypeUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

/**
 * 文件浏览基类
 */
public abstract class FileBrowserBasicActivity extends ScListActivity<Long>
        implements LoaderManager.LoaderCallbacks<Cursor> {

    protected static final String TAG = "FileBrowserBasicActivity";

    public SearchCondition mSearchCondition;
    protected FileDownLoadOpenHelper mDownLoadOpenHelper;
    protected FilePreviewHelper mFilePreviewHelper;// office文件选择打开在线预览或者下载预览模式的处理类
    /**
     * Created lazily by doRegisterDownloadReceiver and kept after unregistering, so the same
     * receiver object is registered again on the next call.
     */
    private FileTransReceiver mFileDownloadReceiver;
    protected WpsEditReceiver mWpsEditSaveReceiver;
    /** 刷新相关广播 */
    private final BroadcastReceiver mRefreshCallBackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only sync broadcasts whose data URI parses to the folder now on screen are handled;
            // broadcasts for any other folder are ignored, so a stale sync never changes the
            // visible list.
            long parseFid = FileReq.parserFid(intent.getData());
            if (parseFid == mCurrentDirFid) {
                // A state of 0 marks the start of a sync. Any other value, including the -1
                // default when the extra is missing, counts as finished, and the error extra then
                // decides between success and failure.
                int state = intent.getIntExtra("state", -1);
                Serializable error = intent.getSerializableExtra("error");
                Log.i("mRefreshCallBackReceiver", String.format(Locale.CHINESE,
                        "State:%d;data:%s", state, intent.getData().toString()));
                if (state == 0) {
                    // Removing pending messages of the same kind before sending a new one
                    // collapses bursts of broadcasts into one UI update on the handler's thread.
                    mRefreshDataHandler
                            .removeMessages(ComContents.REFRESH_DATA_START);
                    mRefreshDataHandler
                            .sendEmptyMessage(ComContents.REFRESH_DATA_START);
                } else {
                    if (error == null) {
                        mRefreshDataHandler
                                .removeMessages(ComContents.REFRESH_DATA_SUCCESS);
                        mRefreshDataHandler
                                .sendEmptyMessage(ComContents.REFRESH_DATA_SUCCESS);
                    } else {
                        mRefreshDataHandler
                                .removeMessages(ComContents.REFRESH_DATA_FAILED);
                        mRefreshDataHandler
                                .sendEmptyMessage(ComContents.REFRESH_DATA_FAILED);
                        // Only Exception instances go to handleActionException; any other
                        // serializable error just marks the refresh failed without further
                        // handling.
                        if (error instanceof Exception) {
                            Log.e(TAG, "Refresh Exception ", (Throwable) error);
                            handleActionException((Exception) error);
                        }
                    }

                    // The pull-to-refresh indicator is stopped on every finished state, success or
                    // failure, but never on the start state.
                    mPullListView.onRefreshComplete();
                }
            }
        }
    };
    /**
     * Owned by the subclass; onLoadFinished swaps the loader's cursor into it, and onDestroy uses
     * changeCursor(null), which also closes the last cursor it held.
     */
    protected FileBrowserCursorAdapter mCursorAdapter;
    /**
     * Set together with mCurrentSFileInfo whenever one file's operation panel or grid menu is
     * opened.
     */
    protected FileModel mCurrentLocalFile;
    public FileClickListener mFileClickListener;
    protected PullToRefreshListView mPullListView;
    /**
     * Stays null until refreshList finds or creates the root folder by path; once set, later
     * refreshes skip that lookup.
     */
    public FileInfo mRootDir;
    // 文件多选操作的浮动层
    public View mFileOptLayout;
    /**
     * The toggle icon of the row whose operation panel is open; it is reset to the normal image
     * when another row's panel opens or this one closes.
     */
    public ImageView mFileOptView;
    private CustomProgressDialog mOpenFileProgressDialog;
    /**
     * The activity that asked to open a file, set by doOpenFile and doOpenPhotoFile;
     * getRequestAtActivity falls back to this activity when it is null. doViewPictureOnLine and
     * doViewPhotoOnLine read its extras, so one of those open calls must have run first.
     */
    private BasicActivity mRequestAtActivity;
    /**
     * The fid of the download that should open when it finishes, or -1 for a plain download; set
     * in doAddDirectDownloadTask from mDownloadType and read through getCurrentOpenTaskFid.
     */
    private long mCurrentOpenTaskFid;
    private Animation mOperationAnimation;

    // 后台线程刷新前台UI的事件
    private Handler mRefreshDataHandler = new Handler(new Handler.Callback() {
        // Dispatches the four refresh codes to the matching hooks on the thread that built this
        // handler, the thread constructing the activity, so receiver callbacks can post here and
        // UI work runs on that thread.
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ComContents.REFRESH_NOTIFY_DATA_CHANGED:
                    notifyDataChanged();
                    break;
                case ComContents.REFRESH_DATA_START:
                    refreshDataStart();
                    break;
                case ComContents.REFRESH_DATA_SUCCESS:
                    refreshDataSuccess();
                    break;
                case ComContents.REFRESH_DATA_FAILED:
                    refreshDataFailed();
                    break;
            }
            // Returning false lets Handler.handleMessage run after the callback, which does
            // nothing for a plain Handler.
            return false;
        }
    });
    /**
     * Holds only the selected fids whose local model is a folder; addSelected, removeSelected and
     * clearSelected keep it in step with the main selection.
     */
    protected ArrayList<Long> mSelectedFolderFilesFid = new ArrayList<Long>();
    /**
     * Used by doCopyFilePath as the group name when the lookup by gid yields an empty string.
     */
    public String mGroupRootDirectoryName = "";
    /**
     * 用于分类，缓存当前分类的文件结果 分类是1，首页是0
     */
    public LongSparseArray<FileInfo> mCategoryResult;
    /**
     * Keeps the order of the category result, while mCategoryResult maps each fid to its FileInfo;
     * doSortFile rebuilds both from the same sorted fid list so they stay aligned.
     */
    public List<Long> mCategoryResultFids;
    // 用于判定当前首页分类的类别
    public int mCurrentCategoryFlag = 0;
    /**
     * Adapter for the category view; doSortFile notifies it after re-ordering the two category
     * collections.
     */
    public SearchFileListAdapter mCategoryAdapter;
    // 当前界面选中目录所在的分区
    public int mSelectPart = 3;
    // 组列表讨论组的类型
    public String mCurrentGroupType;
    /**
     * Created by showFragmentDialog on first use; maps a dialog id to the last fragment shown for
     * it, so a second show under the same id replaces the entry and only the newest one can be
     * dismissed by id.
     */
    SparseArray<DialogFragment> mDialogArray;
    public int limit = 100; // 查询数量
    /**
     * Added to the SQL order string as the offset, next to limit; with limit 100 and offset 0 the
     * query asks for the first 100 rows.
     */
    public int offset = 0;
    public int toPage = 0;
    public boolean isMore = true;
    /**
     * Last read-only error reported by a batch delete or move; shared by both handlers, read once
     * at MESSAGE_ACTION_END and then reset to null in the delete path.
     */
    public Throwable throwable = null;
    /**
     * Selected fids used by batch delete and move when the activity is not a FileBrowserActivity;
     * FileBrowserActivity uses getSelected() instead.
     */
    public List<Long> selectlongItems = new ArrayList<Long>();
    /**
     * Used by moveFiles in the non-FileBrowserActivity path to find the gid and name of each
     * popped fid.
     */
    public ArrayList<FileInfo> selectFileInfoItems = new ArrayList<FileInfo>();
    /**
     * The single file the rename, more-actions, download-confirm and download dialogs act on; it
     * starts as an empty FileInfo and is replaced when a row or grid menu opens.
     */
    public FileInfo mCurrentSFileInfo = new FileInfo();
    /**
     * Message codes shared by mDeleteHandler and mMoveHandler; each handler sees only its own
     * messages, so the same numbers never clash.
     */
    private static final int MESSAGE_ACTION_START = 1;
    private static final int MESSAGE_ACTION_FAIL = 3;
    private static final int MESSAGE_ACTION_SUCCESS = 4;
    private static final int MESSAGE_ACTION_CANCEL = 5;
    private static final int MESSAGE_ACTION_END = 6;
    private static final int MESSAGE_ACTION_ERR_READ_ONLY = 7;
    /**
     * Total number of fids queued for deletion, fixed when a batch starts; progress is this total
     * minus the fids still on the stack.
     */
    private int mDeleteTaskCount = 0;
    private int mDeleteFailCount = 0;
    /**
     * Set by cancelling the progress dialog; checked after each delete callback, so the request
     * already in flight still finishes before the batch stops.
     */
    private boolean mCancelDeleteFlag = false;
    private CustomProgressDialog mCustomProgressDialog;
    /**
     * Either TYPE_DOWNLOAD_NONE or TYPE_DOWNLOAD_OPEN; cancelling the open-progress dialog resets
     * it to NONE.
     */
    private int mDownloadType = ComContents.TYPE_DOWNLOAD_NONE;
    /**
     * Static, so the folder shown is shared by all instances of every subclass; changing it in one
     * screen changes what refreshList loads in another.
     */
    public static long mCurrentDirParent;
    public static long mCurrentDirFid;
    // 当前所在的部门Id，个人为0
    public static long mCurrentDirGid;
    public static String mCurrentDirName;
    /**
     * Fids still to delete; deleteFiles pops one per service round-trip until it is empty.
     */
    private Stack<Long> mDeleteTaskStack = new Stack<Long>();

    /**
     * Drives the batch-delete UI: START builds and shows the progress dialog and then begins the
     * chain, FAIL and SUCCESS update progress, CANCEL and END close the dialog, leave multi-select
     * mode and report.
     */
    Handler mDeleteHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_ACTION_START:
                    if (null == mCustomProgressDialog) {
                        mCustomProgressDialog = new CustomProgressDialog(
                                FileBrowserBasicActivity.this,
                                getString(R.string.message_title_delete_file),
                                getString(R.string.message_delete_file_start));
                    }
                    mCustomProgressDialog.setMax(mDeleteTaskCount);
                    // The count includes the fid already popped. With 5 queued and 3 still on the
                    // stack, the message reads 2 of 5.
                    int cuurentCount = mDeleteTaskCount
                            - mDeleteTaskStack.size();
                    String msgTxt = getString(R.string.message_delete_file_ongoing, cuurentCount,
                            mDeleteTaskCount);
                    mCustomProgressDialog.setMessage(msgTxt);
                    mCustomProgressDialog.setProgress(0);
                    mCustomProgressDialog.setCancelable(true);
                    mCustomProgressDialog
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    mCancelDeleteFlag = true;
                                }
                            });
                    mCustomProgressDialog.show();
                    // The first delete starts only after the dialog is shown; deleteFiles then
                    // calls itself from each callback.
                    deleteFiles();
                    break;
                case MESSAGE_ACTION_FAIL:
                    // A failure counts against the final deleted total; a Throwable in msg.obj is
                    // also shown as a toast by handleErrorMsg at the end of this method.
                    mDeleteFailCount++;
                    if (null != mCustomProgressDialog) {
                        cuurentCount = mDeleteTaskCount
                                - mDeleteTaskStack.size();
                        mCustomProgressDialog.setProgress(cuurentCount);
                        msgTxt = getString(R.string.message_delete_file_ongoing,
                                cuurentCount, mDeleteTaskCount);
                        mCustomProgressDialog.setMessage(msgTxt);
                    }
                    break;
                // 删除文件成功
                case MESSAGE_ACTION_SUCCESS:
                    if (null != mCustomProgressDialog) {
                        cuurentCount = mDeleteTaskCount
                                - mDeleteTaskStack.size();
                        mCustomProgressDialog.setProgress(cuurentCount);
                        msgTxt = getString(R.string.message_delete_file_ongoing,
                                cuurentCount, mDeleteTaskCount);
                        mCustomProgressDialog.setMessage(msgTxt);
                    }
                    break;
                case MESSAGE_ACTION_CANCEL:
                    if (null != mCustomProgressDialog) {
                        mCustomProgressDialog.dismiss();
                    }
                    setModel(IMultiSelectable.SelectModel.NORMAL);
                    // With 5 queued, 2 left on the stack when the cancel is seen and 1 failure,
                    // the toast reports 5 - 2 - 1 = 2 files deleted.
                    int successfulCount = mDeleteTaskCount
                            - mDeleteTaskStack.size();
                    showMsgToast(getString(R.string.message_file_deleted,
                            successfulCount - mDeleteFailCount), Toast.LENGTH_LONG);
                    break;
                case MESSAGE_ACTION_END:
                    if (null != mCustomProgressDialog) {
                        mCustomProgressDialog.dismiss();
                    }
                    setModel(IMultiSelectable.SelectModel.NORMAL);
                    // The error is parsed as JSON from the recorded throwable; a result of
                    // ERR_READ_ONLY shows the server's errText in a dialog, any other result shows
                    // the deleted-count toast.
                    if (throwable != null) {
                        JSONObject json = JSON.parseObject(DrasalioException
                                .getJsonText(throwable));
                        String result = json.getString("result");
                        if (result.equals("ERR_READ_ONLY")) {
                            new CustomDialog.Builder(
                                    FileBrowserBasicActivity.this)
                                    .setMessage(json.getString("errText"))
                                    .setTitle(getString(R.string.ysx_ui_tip))
                                    .setNegativeButton(getString(R.string.cancel),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .create()
                                    .show();

                        } else {
                            int scessCount = mDeleteTaskCount
                                    - mDeleteTaskStack.size();
                            showMsgToast(getString(R.string.message_file_deleted,
                                    scessCount - mDeleteFailCount), Toast.LENGTH_LONG);
                        }
                    }

                    // Cleared so the next batch does not report this batch's error.
                    throwable = null;

                    Context base = getBaseContext();
                    if (base instanceof PhotoFileBrowserActivity) {
                        refreshDataSuccess();
                    } else {
                        refreshList();
                    }
                    break;
                case MESSAGE_ACTION_ERR_READ_ONLY:
                    mDeleteFailCount++;
                    // A read-only refusal is counted as a failure but the chain keeps going; the
                    // stored throwable is reported once at MESSAGE_ACTION_END.
                    throwable = (Throwable) msg.obj;

                    break;
            }
            // Runs after every message, so any message whose obj is a Throwable, such as FAIL from
            // a callback or RemoteException, shows a localized error toast.
            handleErrorMsg(msg);
            return false;
        }
    });

    // 当前操作的分享的短链接类型
    public int mShareLinkType = 1;

    /**
     * Hooks each subclass implements to show the refresh state; they are called from the refresh
     * handler, loader callbacks and service callbacks on the UI thread.
     */
    protected abstract void refreshDataSuccess();

    protected abstract void refreshDataStart();

    protected abstract void refreshDataFailed();

    protected abstract void refreshDataFailed(String message);

    /**
     * A bit mask of every remote service this screen binds; the base class is expected to bind
     * them before the m*Service fields are used.
     */
    @Override
    public int getNeedServiceType() {
        return ACCOUNT_SERVICE | ACTION_SERVICE | TRANSPORT_SERVICE | SHARE_SERVICE | VIEW_SERVICE | FILE_SUBSCRIBE_SERVICE | FILE_HISTORY_SERVICE | MEDIA_SERVICE | FAVORITES_SERVICE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class runs its own creation first, then FileManager is set up for this context
        // before any file action.
        super.onCreate(savedInstanceState);
        // 初始化相关用户目录
        FileManager.initFileManager(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCursorAdapter != null) {
            // changeCursor closes the old cursor, releasing the last loaded listing when the
            // screen goes away.
            mCursorAdapter.changeCursor(null);
        }
    }

    /**
     * Move counterparts of the delete counters; mMoveDestGid and mMoveDestParent hold the target
     * folder for the whole batch.
     */
    private int mMoveTaskCount = 0;
    private int mMoveFailCount = 0;
    private boolean mCancelMoveFlag = false;
    private Stack<Long> mMoveTaskStack = new Stack<Long>();
    private long mMoveDestGid;
    private long mMoveDestParent;
    /**
     * Same message flow as mDeleteHandler, for batch move; unlike the delete handler it does not
     * call handleErrorMsg after every message.
     */
    Handler mMoveHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_ACTION_START:
                    if (null == mCustomProgressMoveDialog) {
                        mCustomProgressMoveDialog = new CustomProgressDialog(
                                FileBrowserBasicActivity.this,
                                getString(R.string.message_title_move_file),
                                getString(R.string.message_move_file_start));
                    }
                    mCustomProgressMoveDialog.setMax(mMoveTaskCount);
                    mCustomProgressMoveDialog.setProgress(0);
                    mCustomProgressMoveDialog.setCancelable(true);
                    mCustomProgressMoveDialog
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    mCancelMoveFlag = true;
                                }
                            });
                    mCustomProgressMoveDialog.show();
                    moveFiles();
                    break;
                // With no progress dialog the handler returns at once; otherwise progress is the
                // total minus the fids still on the stack.
                case MESSAGE_ACTION_FAIL:
                    mMoveFailCount++;
                    if (null != mCustomProgressMoveDialog) {
                        int cuurentCount = mMoveTaskCount
                                - mMoveTaskStack.size();
                        mCustomProgressMoveDialog.setProgress(cuurentCount);
                        String msgTxt = getString(
                                R.string.message_move_file_ongoing,
                                cuurentCount, mMoveTaskCount);
                        mCustomProgressMoveDialog.setMessage(msgTxt);
                    } else {
                        return false;
                    }
                    break;
                case MESSAGE_ACTION_SUCCESS:
                    if (null != mCustomProgressMoveDialog) {
                        int cuurentCount = mMoveTaskCount
                                - mMoveTaskStack.size();
                        mCustomProgressMoveDialog.setProgress(cuurentCount);
                        String msgTxt = getString(
                                R.string.message_move_file_ongoing,
                                cuurentCount, mMoveTaskCount);
                        mCustomProgressMoveDialog.setMessage(msgTxt);
                    } else {
                        return false;
                    }
                    break;
                case MESSAGE_ACTION_CANCEL:
                    if (null != mCustomProgressMoveDialog) {
                            mCustomProgressMoveDialog.dismiss();
                    }
                    setModel(IMultiSelectable.SelectModel.NORMAL);
                    // The toast receives two counts: moved (total minus remaining minus failed)
                    // and failed. With 4 queued, 1 left and 1 failed, it shows 2 moved and 1
                    // failed.
                    showMsgToast(getString(R.string.message_file_move, mMoveTaskCount
                            - mMoveTaskStack.size()
                            - mMoveFailCount, mMoveFailCount), Toast.LENGTH_LONG);

                    break;
                case MESSAGE_ACTION_END:

                    if (null != mCustomProgressMoveDialog) {
                        mCustomProgressMoveDialog.dismiss();
                    }

                    setModel(IMultiSelectable.SelectModel.NORMAL);
                    if (throwable != null) {
                        JSONObject json = JSON.parseObject(DrasalioException
                                .getJsonText(throwable));
                        String result = json.getString("result");
                        if (result.equals("ERR_READ_ONLY")) {
                            new CustomDialog.Builder(
                                    FileBrowserBasicActivity.this)
                                    .setMessage(json.getString("errText"))
                                    .setTitle(getString(R.string.ysx_ui_tip))
                                    .setNegativeButton(getString(R.string.cancel),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .create()
                                    .show();

                        } else {

                            // A non-zero moved count shows the success toast with that number;
                            // zero moved shows the failure toast.
                            int scessCount = mMoveTaskCount
                                    - mMoveTaskStack.size() - mMoveFailCount;
                            if (scessCount != 0) {
                                showMsgToast(getString(R.string.message_file_move_success,
                                        mMoveTaskCount - mMoveTaskStack.size() - mMoveFailCount));
                            } else {
                               handleErrorMsg(msg);
                                showMsgToast(getString(R.string.message_file_move_fail));
                            }

                        }
                    } else {
                        int scessCount = mMoveTaskCount - mMoveTaskStack.size()
                                - mMoveFailCount;
                        if (scessCount != 0) {
                            showMsgToast(getString(R.string.message_file_move_success,
                                    mMoveTaskCount - mMoveTaskStack.size() - mMoveFailCount));
                        } else {
                           handleErrorMsg(msg);
                            showMsgToast(getString(R.string.message_file_move_fail));
                        }
                    }
                    // The list reloads after every finished batch, whatever the outcome.
                    refreshList();
                    break;
                case MESSAGE_ACTION_ERR_READ_ONLY:
                    mMoveFailCount++;
                    // Stored for the ERR_READ_ONLY dialog shown at MESSAGE_ACTION_END and counted
                    // as a failure.
                    throwable = (Throwable) msg.obj;
                    break;
            }
            return false;
        }
    });
    private CustomProgressDialog mCustomProgressMoveDialog;
    /**
     * Right value of the current group folder, used by getFileRight when the folder fid is 0;
     * openGroup overwrites it on navigation.
     */
    public static long mCurrentGroupRight = 1L;

    /**
     * Asks for confirmation, then removes the transfer task whose id is the model's _id column; a
     * RemoteException is only logged and the dialog still closes.
     */
    public void cancelUpload(final TransModel model) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.confirm));
        builder.setMessage(getString(R.string.cancel_upload_confirm));
        builder.setPositiveButton(getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        int taskId = model.getInt("_id");
                        try {
                            mTransService.removeTask(getCurrentAccount(), taskId,
                                    false, null);
                        } catch (RemoteException e) {
                            Log.e(TAG, "removeTask", e);
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();
    }

    /**
     * Creates a folder with the given name under gid 0 and parent 0; on success it reports refresh
     * success and calls refreshList again, which can then find the new folder by path.
     */
    protected void createRootDir(String name) {
        try {
            mActionService.createDir(getCurrentAccount(), 0, 0, name,
                    new BasicCallback(this) {
                        @Override
                        protected void updateUI(Result result) {
                            if (result.isSuccess()) {
                                refreshDataSuccess();
                                refreshList();
                            } else {

                                // The read-only case is found by the error's text; its errText
                                // from the JSON body is shown in a dialog, and every failure
                                // reports refreshDataFailed.
                                if (result.getError().toString().contains("ERR_READ_ONLY")) {
                                    refreshDataFailed();

                                    JSONObject json = JSON.parseObject(DrasalioException
                                            .getJsonText(result.getError()));
                                    new CustomDialog.Builder(
                                            FileBrowserBasicActivity.this)
                                            .setMessage(json.getString("errText"))
                                            .setTitle(getString(R.string.ysx_ui_tip))
                                            .setNegativeButton(getString(R.string.cancel),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                            .create()
                                            .show();

                                } else {
                                    refreshDataFailed();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            refreshDataFailed();
            Log.e(TAG, "file createRootDir operation failed", e);
        }
    }

    /**
     * 在线预览
     *
     * @param info
     */
    public void doViewPictureOnLine(FileInfo info) {

        // Without download right only a toast is shown; with it the picture viewer gets the file
        // plus the paging limit and offset of this list.
        if (FileAclRight.isHasDownloadRight(info.right)) {
            Intent intent = new Intent(FileBrowserBasicActivity.this,
                    PictureGalleryActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("file", info);
            // The extras of mRequestAtActivity are handed over through a static holder, so
            // doOpenFile or doOpenPhotoFile must have set that activity first.
            ExtraObjects.extras = mRequestAtActivity.extras;
            intent.putExtra("limit", limit);// 分页查询条件，查询数量
            intent.putExtra("offset", offset);// 查询偏移量
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            showMsgToast("你没有权限查看该图片");
        }

    }

    // 相册在线预览
    public void doViewPhotoOnLine(List<GridItem> grids, FileInfo sFileInfo) {
        // Each grid item's FileInfo is copied into one list so the gallery can page through all
        // photos, starting at sFileInfo.
        if (FileAclRight.isHasDownloadRight(sFileInfo.right)) {

            ArrayList<FileInfo> sFileInfoList = new ArrayList<FileInfo>();
            for (GridItem item : grids) {
                sFileInfoList.add(item.getFileInfo());
            }

            Intent intent = new Intent(FileBrowserBasicActivity.this,
                    PhotoGalleryActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("file", sFileInfo);
            bundle.putParcelableArrayList("files",
                    sFileInfoList);
            ExtraObjects.extras = mRequestAtActivity.extras;
            intent.putExtra("limit", limit);// 分页查询条件，查询数量
            intent.putExtra("offset", offset);// 查询偏移量
            intent.putExtras(bundle);
            // Started for a result under request code 10006; the result is handled outside this
            // class.
            startActivityForResult(intent, 10006);
        } else {
            showMsgToast("你没有权限查看该图片");
        }

    }

    /**
     * Only names accepted by openNormalOfficeValiabe continue. The open mode is Normal with upload
     * right and ReadOnly without, and it is stored per fid before the download and open start.
     */
    public void doEditOfficeFile(FileInfo sFileInfo) {
        if (!FileIconHelper.openNormalOfficeValiabe(sFileInfo.name)) {
            showMsgToast(getString(R.string.file_not_support_edit_by_office));
            return;
        }
        if (null == mDownLoadOpenHelper) {
            mDownLoadOpenHelper = new FileDownLoadOpenHelper(this);
        }

        // Created once; its listener sends an owa choice to online viewing and any other choice to
        // downloadOpenFile.
        if (null == mFilePreviewHelper) {
            mFilePreviewHelper = new FilePreviewHelper(
                    new FilePreviewHelper.OnOpenModeSelectListener() {

                        @Override
                        public void onModeSelected(FileInfo sFileInfo,
                                                   String openMode) {
                            if (openMode.equalsIgnoreCase("owa")) {
                                FileBrowserBasicActivity.this
                                        .doViewDocOnLine(sFileInfo);
                            } else {
                                FileBrowserBasicActivity.this
                                        .downloadOpenFile(sFileInfo);
                            }
                        }
                    });
        }

        if (FileAclRight.isHasUploadRight(sFileInfo.right)) {
            mDownLoadOpenHelper.addOfficeOpenMode(sFileInfo.fid,
                    "Normal");
        } else {
            mDownLoadOpenHelper.addOfficeOpenMode(sFileInfo.fid,
                    "ReadOnly");
        }
        mDownLoadOpenHelper.downloadOpenFile(sFileInfo);

    }

    /**
     * 在线预览文档
     *
     * @param sFileInfo
     */
    public void doViewDocOnLine(FileInfo sFileInfo) {
        // Online viewing needs the SD card; otherwise a no-SD-card toast is shown and nothing
        // starts.
        if (SDCardUtil.isSDCardReady()) {
            Intent intent = new Intent(FileBrowserBasicActivity.this,
                    ViewDocumentActivity.class);
            intent.putExtra("current_gid", sFileInfo.gid);
            intent.putExtra("current_fid", sFileInfo.fid);
            intent.putExtra("current_name", sFileInfo.name);
            // If reading the OnlineView settings fails, a toast is shown but the viewer still
            // starts, without the two allow flags.
            try {
                intent.putExtra("allow_copy",
                        FunctionConfig.getBoolean("OnlineView", "AllowCopy"));
                intent.putExtra("allow_out_open", FunctionConfig.getBoolean("OnlineView", "AllowOutOpen"));
            } catch (Exception e) {
                showMsgToast(getString(R.string.load_function_config_error));
                e.printStackTrace();
            }
            startActivity(intent);
        } else {
            showNoSDcardMsgToast();
        }
    }

    /**
     * Must follow doRegisterRefreshReceiver; unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    protected void unRegisterRefreshReceiver() {
        unregisterReceiver(mRefreshCallBackReceiver);
    }

    /**
     * FileOptCallback receives the new name and the rename code; a RemoteException is only
     * printed, so the user gets no feedback in that case.
     */
    private void doRename(long gid, long currentFid, String newName) {
        try {
            FileOptCallback callback = new FileOptCallback(this, newName,
                    ComContents.OPERATION_RENAME);
            mActionService.rename(mAccountService.getCurrentAccount(), gid,
                    currentFid, newName, callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers for the filter FileProvider gives for sync broadcasts; the matching
     * unRegisterRefreshReceiver has to be called from the subclass's lifecycle.
     */
    protected void doRegisterRefreshReceiver() {
        IntentFilter filter = FileProvider.getSyncBroadcastFilter();
        registerReceiver(mRefreshCallBackReceiver, filter);
    }

    /**
     * Queues local files for upload into the given folder; the extra flags and needMarkComplete
     * are passed on unchanged and failures are only logged.
     */
    protected void doAddUploadTask(long gid, long currentDir, String[] uploadFile,
                                 boolean needMarkComplete) {
        try {
            mTransService.addUploadTask(getCurrentAccount(), gid, currentDir,
                    uploadFile, true, false, needMarkComplete, null);
        } catch (Exception e) {
            Log.e(TAG, "add file upload operation failed", e);
        }
    }

    /**
     * 根据路径进行上传
     *
     * @param uploadFile
     * @param needMarkComplete
     */
    protected void doAddUploadTaskByPath(long gid, final String path, String[] uploadFile,
                                       boolean needMarkComplete) {
        // Like doAddUploadTask but addresses the target folder by path; on success a toast names
        // that path, failures are only logged.
        try {
            mTransService.addUploadByPathTask(getCurrentAccount(), gid, path,
                    uploadFile, true, false, needMarkComplete, new BasicCallback(this) {

                        @Override
                        protected void updateUI(Result result) {
                            if (result.isSuccess()) {
                                showMsgToast(getString(R.string.file_upload_at_path, path));
                            }
                        }
                    });
        } catch (RemoteException e) {
            Log.e(TAG, "add file upload operation failed", e);
            e.printStackTrace();
        }
    }

    /**
     * Listens only for TransServiceImpl.ACTION_TRANS; the receiver gets this activity so it can
     * report progress and completion back.
     */
    protected void doRegisterDownloadReceiver() {
        if (mFileDownloadReceiver == null) {
            mFileDownloadReceiver = new FileTransReceiver(this);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(TransServiceImpl.ACTION_TRANS);
        this.registerReceiver(mFileDownloadReceiver, filter);

    }

    protected void unRegisterDownloadReceiver() {
        if (mFileDownloadReceiver != null) {
            unregisterReceiver(mFileDownloadReceiver);
        }
    }

    /**
     * Registers a shared receiver instance for the office editor's save and close actions and one
     * extra path action.
     */
    protected void doRegisterWpsEditSaveReceiver() {
        if (mWpsEditSaveReceiver == null) {
            mWpsEditSaveReceiver = WpsEditReceiver.getInstance(this);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.wps.moffice.file.save");
        filter.addAction("cn.wps.moffice.file.close");
        filter.addAction("optional.file.path.action");
        this.registerReceiver(mWpsEditSaveReceiver, filter);

    }

    protected void unRegisterWpsEditSaveReceiver() {
        if (mWpsEditSaveReceiver != null) {
            unregisterReceiver(mWpsEditSaveReceiver);
        }
    }

    /**
     * 刷新列表，没有根目录时先获取或创建根目录
     */
    @Override
    public void refreshList() {
        // The loading state is shown before either branch, so both branches end in a success or
        // failure hook.
        this.refreshDataStart();
        boolean createRootDir = false;
        // The listing loads at once when the root is known, a folder other than 0 is current, or
        // there is no account; only a logged-in account at fid 0 with no root triggers the root
        // lookup.
        if (mRootDir != null || mCurrentDirFid != 0
                || getCurrentAccount() == null) {
            createRootDir = false;
            Uri uri = FileReq.generateUri(mCurrentDirGid, mCurrentDirFid,
                    mCurrentDirParent, 1, 1,
                    mSelectPart, FileReq.ActionRule.AUTO, true,
                    mCurrentGroupType);
            Bundle data = new Bundle();
            LoaderManager lm = getLoaderManager();
            data.putParcelable("load_data_uri", uri);
            // The order string is the saved sort, or a descending name sort when none is saved,
            // with the paging appended, e.g. "<sort> limit 100 offset 0".
            if (AppConfig.Settings.getFileSort().isEmpty()) {
                data.putString("load_data_order", FileUtil.getFileDescSortStringByKey("name")
                        + " limit " + limit + " offset " + offset);
            } else {
                data.putString("load_data_order", AppConfig.Settings.getFileSort()
                        + " limit " + limit + " offset " + offset);
            }
            // Restarting loader 0 drops any load in progress and queries the new URI;
            // onLoadFinished then swaps the cursor in.
            lm.restartLoader(0, data, FileBrowserBasicActivity.this);

        } else {
            createRootDir = true;// 创建根目录
        }
        if (createRootDir) {
            // 获取根目录
            try {
                // Looks up the root folder by a fixed path under gid 0; the callback either loads
                // it or creates it.
                mActionService.getFileInfoByPath(getCurrentAccount(), 0,
                        File.separator + "隐身侠轻加密云盘",
                        new BasicCallback(getBaseContext()) {

                            @Override
                            protected void updateUI(Result result) {
                                if (result.isSuccess()) {
                                    Bundle b = result.getBundle();
                                    FileInfo info = b
                                            .getParcelable("files");

                                    // A found root is cached per account and becomes the current
                                    // folder through the static fields, and the same load as above
                                    // is started.
                                    if (info != null) {
                                        new CacheUtils(getBaseContext())
                                                .setmCurrentDirFid(
                                                        getCurrentAccount(),
                                                        info.fid);
                                        mRootDir = info;
                                        mCurrentDirGid = mRootDir.gid;
                                        mCurrentDirFid = mRootDir.fid;
                                        mCurrentDirParent = mRootDir.parent;
                                        Uri uri = FileReq.generateUri(
                                                mCurrentDirGid,
                                                mCurrentDirFid,
                                                mCurrentDirParent,
                                                1,
                                                1,
                                                mSelectPart,
                                                FileReq.ActionRule.AUTO, true,
                                                mCurrentGroupType);
                                        Bundle data = new Bundle();
                                        LoaderManager lm = getLoaderManager();
                                        data.putParcelable(
                                                "load_data_uri", uri);
                                        if (AppConfig.Settings.getFileSort().isEmpty()) {
                                            data.putString("load_data_order", FileUtil.getFileDescSortStringByKey("name")
                                                    + " limit " + limit + " offset " + offset);
                                        } else {
                                            data.putString("load_data_order", AppConfig.Settings.getFileSort()
                                                    + " limit " + limit + " offset " + offset);
                                        }
                                        lm.restartLoader(0, data,
                                                FileBrowserBasicActivity.this);
                                        // Returning here skips the create step below, which runs
                                        // only when the lookup failed or returned no file.
                                        return;
                                    }
                                }
                                // 创建根目录
                                createRootDir("隐身侠轻加密云盘");
                            }
                        });
            } catch (Exception e) {
                refreshDataFailed();
                e.printStackTrace();
            }

        }
    }

    /**
     * 刷新目录的时候，需要恢复当前设置的排序规则
     */
    public void doSortFile() {
        // Re-applies the saved sort without paging. The home listing (category flag 0) reloads
        // from the provider with the FORCE rule; a category listing is sorted in memory.
        String sortFile = AppConfig.Settings.getFileSort();
        if (mCurrentCategoryFlag == 0) {
            Uri uri = FileReq.generateUri(mCurrentDirGid, mCurrentDirFid,
                    mCurrentDirParent, 1, 1,
                    mSelectPart, FileReq.ActionRule.FORCE, true);
            LoaderManager lm = getLoaderManager();
            Bundle data = new Bundle();
            data.putParcelable("load_data_uri", uri);
            data.putString("load_data_order", sortFile);
            lm.restartLoader(0, data, FileBrowserBasicActivity.this);
        } else {
            // The sorted fids and files come back in a map under fids and files; both cached
            // collections are cleared and refilled in the new order, each fid appended with its
            // FileInfo.
            Map<String, Object> resultMap = FileSortUtil.sortFiles(mCategoryResultFids, mCategoryResult,
                    sortFile);
            mCategoryResultFids.clear();
            mCategoryResult.clear();
            @SuppressWarnings("unchecked")
            List<Long> newFids = ((List<Long>) resultMap.get("fids"));
            @SuppressWarnings("unchecked")
            LongSparseArray<FileInfo> newResult = ((LongSparseArray<FileInfo>) resultMap.get("files"));
            for (int i = 0; i < newFids.size(); i++) {
                mCategoryResultFids.add(newFids.get(i));
                mCategoryResult.append(newFids.get(i), newResult.get(newFids.get(i)));
            }
            mCategoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Swaps in the new cursor without closing the old one, since the loader owns it, then reports
     * success so the subclass can hide the loading state.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (null != mCursorAdapter) {
            mCursorAdapter.swapCursor(data);
            mCursorAdapter.notifyDataSetChanged();
        }
        refreshDataSuccess();
    }

    /**
     * Removes the adapter's reference to a cursor the loader is about to close.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (null != mCursorAdapter) {
            mCursorAdapter.swapCursor(null);
        }
    }

    /**
     * Builds the query from the bundle set by refreshList or doSortFile; selection and its args
     * are never set there, so they are null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = new CursorLoader(this, (Uri) (args
                .getParcelable("load_data_uri")), null,
                args.getString("load_data_selection"), args
                .getStringArray("load_data_selection_args"),
                args.getString("load_data_order"));
        // Content changes on the URI reload at most once per second.
        loader.setUpdateThrottle(1000L);
        return loader;
    }

    /**
     * Turns an empty selection (null) into 0L, so callers always get a value to compare.
     */
    @Override
    public Long getFirstSelected() {
        Long fid = super.getFirstSelected();

        if (fid == null) {
            fid = 0L;
        }
        return fid;
    }

    /**
     * Network is checked first; the counters, cancel flag and stack are reset before each batch so
     * earlier runs do not affect the totals.
     */
    protected void doDelete() {
        if (!NetworkHelpers.isNetworkAvailable(this)) {
            showNoNetworkMsgToast();
            return;
        }
        mCancelDeleteFlag = false;
        mDeleteFailCount = 0;
        mDeleteTaskStack.clear();
        // The fids come from selectlongItems in PhotoFileBrowserActivity and from getSelected() in
        // FileBrowserActivity; any other subclass queues nothing, so the batch ends at once.
        if (this instanceof PhotoFileBrowserActivity) {
            mDeleteTaskStack.addAll(selectlongItems);
        } else if (this instanceof FileBrowserActivity) {
            mDeleteTaskStack.addAll(getSelected());
        }
        mDeleteTaskCount = mDeleteTaskStack.size();// 可以删除的文件数目，
        mDeleteHandler.sendEmptyMessage(MESSAGE_ACTION_START);
    }

    /**
     * One step of the delete chain: an empty stack ends the batch, otherwise the top fid is
     * deleted in the current folder's gid.
     */
    public void deleteFiles() {
        if (mDeleteTaskStack.isEmpty()) {
            mDeleteHandler.sendEmptyMessage(MESSAGE_ACTION_END);
        } else {
            final long fid = mDeleteTaskStack.pop();
            try {
                mActionService.delete(getCurrentAccount(), mCurrentDirGid, fid, true,
                        new BasicCallback(this) {

                            @Override
                            protected void updateUI(Result result) {
                                if (result.isSuccess()) {

                                    // Each deleted fid is stored through PhotoDeleteUtils before
                                    // progress is reported.
                                    PhotoDeleteUtils photoDeleteUtils = new PhotoDeleteUtils(getBaseContext());
                                    photoDeleteUtils.saveFid(fid);
                                    mDeleteHandler
                                            .sendEmptyMessage(MESSAGE_ACTION_SUCCESS);
                                } else {
                                    // The read-only case is found by the error's text and sent
                                    // with the error attached; other errors go as FAIL with the
                                    // error so handleErrorMsg can show it.
                                    if (result.getError().toString().contains("ERR_READ_ONLY")) {
                                      mDeleteHandler.obtainMessage(FileBrowserBasicActivity.MESSAGE_ACTION_ERR_READ_ONLY, result.getError()).sendToTarget();
                                    } else {
                                        mDeleteHandler.obtainMessage(MESSAGE_ACTION_FAIL,
                                                result.getError()).sendToTarget();
                                    }
                                }
                                // Cancel is checked only after each result, so the item in flight
                                // still completes and is counted.
                                if (mCancelDeleteFlag) {
                                    mDeleteHandler
                                            .sendEmptyMessage(MESSAGE_ACTION_CANCEL);
                                } else {
                                    deleteFiles();
                                }
                            }
                        });
            } catch (RemoteException e) {
                // A failed call still moves on to the next fid, so one service error does not stop
                // the batch.
                mDeleteHandler.obtainMessage(MESSAGE_ACTION_FAIL, e)
                        .sendToTarget();
                deleteFiles();
            }
        }

    }

    /**
     * Removes the entry before dismissing, so a later show under the same id starts clean; a
     * missing array or entry is ignored.
     */
    public void dismissFragmentDialog(int id) {
        if (mDialogArray == null) {
            return;
        }
        DialogFragment dlg = mDialogArray.get(id);
        mDialogArray.remove(id);
        if (dlg != null) {
            dlg.dismiss();
        }
    }

    /**
     * Stores the target folder for the whole batch; FileBrowserActivity queues its checked fids,
     * other subclasses queue selectlongItems.
     */
    public void doMove(long destGid, long destParent) {
        if (!NetworkHelpers.isNetworkAvailable(this)) {
            showNoNetworkMsgToast();
            return;
        }
        mCancelMoveFlag = false;
        mMoveFailCount = 0;
        mMoveDestGid = destGid;
        mMoveDestParent = destParent;
        mMoveTaskStack.clear();
        if (this instanceof FileBrowserActivity) {
            mMoveTaskStack.addAll(getSelected());
        } else {
            List<Long> paths = selectlongItems;
            mMoveTaskStack.addAll(paths);
        }
        mMoveTaskCount = mMoveTaskStack.size();
        mMoveHandler.sendEmptyMessage(MESSAGE_ACTION_START);
    }

    /**
     * One step of the move chain: each pop leads to one move call, whose callback starts the next
     * step; an empty stack sends END.
     */
    private void moveFiles() {
        if (!mMoveTaskStack.isEmpty()) {
            // Outside FileBrowserActivity the fid is matched against selectFileInfoItems to get
            // the file's gid and name; a move is sent for each matching entry.
            if (!(this instanceof FileBrowserActivity)) {
                final long fid = mMoveTaskStack.pop();
                for (Iterator<FileInfo> iterator = selectFileInfoItems.iterator(); iterator
                        .hasNext();) {
                    final FileInfo info = iterator.next();

                    if (info.fid == fid) {
                        // A matching entry with fid 0 is reported as a failure and the chain goes
                        // on with the next fid.
                        if (fid != 0) {
                            try {
                                mActionService.move(getCurrentAccount(), info.gid, info.fid,
                                        mMoveDestGid, mMoveDestParent,
                                        info.name, false, new BasicCallback(this) {

                                            @Override
                                            protected void updateUI(
                                                    Result result) {
                                                if (result.isSuccess()) {
                                                    mMoveHandler
                                                            .sendEmptyMessage(MESSAGE_ACTION_SUCCESS);
                                                } else {
                                                    // Here the read-only case is found by comparing the
                                                    // error's message exactly, not by searching its text
                                                    // as the delete path does.
                                                    if (result.getError().getMessage().equals("ERR_READ_ONLY")) {
                                                        mMoveHandler.obtainMessage(MESSAGE_ACTION_ERR_READ_ONLY,
                                                                result.getError()).sendToTarget();
                                                    } else {
                                                        mMoveHandler.obtainMessage(MESSAGE_ACTION_FAIL,
                                                                result.getError()).sendToTarget();
                                                    }
                                                }
                                                if (mCancelMoveFlag) {
                                                    mMoveHandler
                                                            .sendEmptyMessage(MESSAGE_ACTION_CANCEL);
                                                } else {
                                                    moveFiles();
                                                }
                                            }
                                        });
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                mMoveHandler.obtainMessage(MESSAGE_ACTION_FAIL, e)
                                        .sendToTarget();
                                moveFiles();
                            }
                        } else {
                            mMoveHandler.obtainMessage(MESSAGE_ACTION_FAIL,
                                    new Exception("info is null")).sendToTarget();
                            moveFiles();
                            break;
                        }
                    }
                }
            } else {
                // In FileBrowserActivity the gid and name come from the local file model for the
                // popped fid; a fid with no model counts as a failure and the chain goes on.
                FileModel localFile = ModelHelper
                        .getFileModelByFid(this, mMoveTaskStack.pop());
                if (localFile != null) {
                    try {
                        mActionService.move(getCurrentAccount(), localFile.getGid(),
                                localFile.getFid(), mMoveDestGid, mMoveDestParent,
                                localFile.getName(), false, new BasicCallback(this) {

                                    @Override
                                    protected void updateUI(Result result) {
                                        if (result.isSuccess()) {
                                            mMoveHandler
                                                    .sendEmptyMessage(MESSAGE_ACTION_SUCCESS);
                                        } else {
                                            if (result.getError().getMessage().equals("ERR_READ_ONLY")) {
                                                mMoveHandler.obtainMessage(MESSAGE_ACTION_ERR_READ_ONLY,
                                                        result.getError()).sendToTarget();

                                            } else {
                                                mMoveHandler.obtainMessage(MESSAGE_ACTION_FAIL,
                                                        result.getError()).sendToTarget();
                                            }
                                        }
                                        if (mCancelMoveFlag) {
                                            mMoveHandler
                                                    .sendEmptyMessage(MESSAGE_ACTION_CANCEL);
                                        } else {
                                            moveFiles();
                                        }
                                    }
                                });
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mMoveHandler.obtainMessage(MESSAGE_ACTION_FAIL, e)
                                .sendToTarget();
                        moveFiles();
                    }
                } else {
                    mMoveHandler.obtainMessage(MESSAGE_ACTION_FAIL,
                            new Exception("info is null")).sendToTarget();
                    moveFiles();
                }

            }
        } else {
            // 移动结束
            mMoveHandler.sendEmptyMessage(MESSAGE_ACTION_END);
        }
    }

    /**
     * Creates the folder inside the folder now on screen; FileOptCallback handles the result, and
     * errors are only printed.
     */
    private void doCreateNewFolder(String name) {
        try {
            FileOptCallback callback = new FileOptCallback(this, name,
                    ComContents.OPERATION_CREATE_FOLDER);
            mActionService.createDir(getCurrentAccount(), mCurrentDirGid, mCurrentDirFid, name,
                    callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true whenever isAccountValidity is false. Otherwise it shows the stored expiremsg
     * for the current user, or a default text when none is stored, and returns false.
     */
    public boolean verifyDate() {

        if (!isAccountValidity()) {
            return true;
        }

        SharedPreferences spf = getSharedPreferences("preferences",
                MODE_PRIVATE);
        // 用户名
        String username = spf.getString("chivalrous_num", "");
        SharedPreferences sharedPreferences = getSharedPreferences(
                username, MODE_PRIVATE);
        String expiremsg = sharedPreferences.getString("expiremsg",
                null);
        if (expiremsg == null) {
            expiremsg = getString(R.string.account_is_out_of_date);
        }
        Toast.makeText(this, expiremsg, Toast.LENGTH_LONG).show();

        return false;

    }

    /**
     * 判断当前vip用户是否过期
     *
     */
    public boolean isAccountValidity() {
        // Reads the user key from the preferences file, then that user's stored server time and
        // vip_time, both in seconds.
        boolean isVip = false;
        SharedPreferences spf = getSharedPreferences(
                "preferences", MODE_PRIVATE);
        // 用户名
        String username = spf.getString("chivalrous_num", "");
        SharedPreferences sharedPreferences = getSharedPreferences(
                username, MODE_PRIVATE);
        // 获取当前的服务器时间
        String currentTime = sharedPreferences.getString("timestamp", ""
                + System.currentTimeMillis() / 1000);

        // When no timestamp is stored, the device clock in seconds is used; vip_time defaults to
        // 0. The result is true only when the stored time is later than vip_time, e.g.
        // 1,700,000,000 against 1,600,000,000 gives true.
        long currentST = Long.valueOf(currentTime);// 单位秒
        // 判断当前时间是否过期

        long vipTime = Long.valueOf(sharedPreferences.getString(
                "vip_time", "" + 0));
            // 根据服务器时间判断
            if (currentST > vipTime) {
                isVip = true;
            } else {
                isVip = false;
            }
        return isVip;
    }

    /**
     * Network type -1 always shows the toast and returns false; type 0 does so only when
     * isTransWifiOnly() is true. A RemoteException falls through to true.
     */
    public boolean isTransWifi() {
        try {
            if (NetworkTypeUtil.getNetworkType(getBaseContext()) == -1) {
                showMsgToast(getBaseContext().getString(R.string.ysx_ui_cloud_transwifi));
                return false;
            } else if (NetworkTypeUtil.getNetworkType(getBaseContext()) == 0) {
                if (mAccountService.isTransWifiOnly()) {
                    showMsgToast(getBaseContext().getString(R.string.ysx_ui_cloud_transwifi));
                    return false;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return true;
    }

    public void notifyDataChanged() {
        if (mCursorAdapter != null) {
            mCursorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps a dialog id to a new DialogFragment; unknown ids give null, which showFragmentDialog
     * skips.
     */
    protected DialogFragment onCreateFragmentDialog(int id) {
        DialogFragment dlg;
        switch (id) {
            case ComContents.DLG_CREATE_NEW_FOLDER:
                dlg = createNewFolderFragmentDlg();
                break;
            case ComContents.DLG_DELETE:
                dlg = createDeleteFragmentDlg();
                break;
            case ComContents.DLG_DOWNLOAD_USER_CONFIRM:
                dlg = createDownloadUserConfirmFragmentDlg();
                break;
            case ComContents.DLG_RENAME:
                dlg = createRenameFragmentDlg();
                break;
            case ComContents.DLG_SHARE:
                dlg = FileOptDialogBuilder.createSharedByDrasalioFragmentDlg(this);
                break;
            case ComContents.DLG_MORE:
                dlg = FileOptDialogBuilder.createMoreFunctionFragmentDlg(this);
                break;
            case ComContents.DLG_FILE_SORT:
                dlg = FileOptDialogBuilder.createFileSortFragmentDlg(this);
                break;
            case ComContents.DLG_FILE_MOVE_SECTION:
                dlg = FileOptDialogBuilder
                        .createFileMoveSectionFragmentDlg(this);
                break;
            case ComContents.DLG_OPEN_PATH:
                dlg = createOpenPathFragmentDlg();
                break;
            default:
                dlg = null;
                break;
        }
        return dlg;
    }

    /**
     * Wires each dialog after creation and before it is shown; every action button gets a
     * FILE_ACTION tag and mFileClickListener, which tells the buttons apart by that tag.
     */
    protected void onPrepareFragmentDialog(int id, DialogFragment dlg) {
        CustomFragmentDialog cDlg = (CustomFragmentDialog) dlg;
        View dlgView = cDlg.getContentView();
        // The new-folder dialog only needs its edit field prepared and focused.
        if (id == ComContents.DLG_CREATE_NEW_FOLDER) {
            final EditText folderName = (EditText) dlgView.findViewById(R.id.file_name);
            folderName.setHint(R.string.create_new_folder);
            folderName.setFocusable(true);
            folderName.setFocusableInTouchMode(true);
            folderName.requestFocus();
        } else if (id == ComContents.DLG_RENAME) {

            // The rename field is filled from mCurrentSFileInfo, so that field must hold the file
            // being renamed.
            FileInfo sFileInfo = mCurrentSFileInfo;
            String name = sFileInfo.name;
            EditText edit = (EditText) dlgView.findViewById(R.id.file_name);
            edit.setText(name);
            edit.requestFocusFromTouch();

            if (name == null) {
                return;
            }

            // Only the base name is selected. For "report.pdf" lastIndexOf gives 6 and characters
            // 0 to 6 select "report"; a name with no dot selects all; a name starting with a dot
            // only places the cursor at 0. Folders always select the whole name.
            int lastPos = name.length();
            if (!FileInfo.isFolder(sFileInfo.attr)) {
                lastPos = name.lastIndexOf(".");
                if (lastPos <= 0) {
                    if (lastPos == 0) {
                        edit.setSelection(0);
                        return;
                    }

                    lastPos = name.length();
                }
            }
            edit.setSelection(0, lastPos);
        } else if (id == ComContents.DLG_SHARE) {
            // 生成一般链接
            TextView createOpenLinkShare = (TextView) dlgView.findViewById(R.id.btn_create_open_link);
            TextView createSecretLinkShare = (TextView) dlgView.findViewById(R.id.btn_create_secret_link);
            // Both share buttons go to mFileClickListener, which tells open and secret links apart
            // by the tag.
            createOpenLinkShare.setTag(ComContents.FILE_ACTION_SHARE_OPEN);
            createSecretLinkShare.setTag(ComContents.FILE_ACTION_SHARE_SECRET);
            createOpenLinkShare.setOnClickListener(mFileClickListener);
            createSecretLinkShare.setOnClickListener(mFileClickListener);
        } else if (id == ComContents.DLG_MORE) {
            // 复制，重命名，移动，删除，订阅，历史版本，收藏
            Button btnCopy = (Button) dlgView.findViewById(R.id.btn_copy);
            Button btnRename = (Button) dlgView.findViewById(R.id.btn_rename);
            Button btnMove = (Button) dlgView.findViewById(R.id.btn_move);
            Button btnDelete = (Button) dlgView.findViewById(R.id.btn_delete);
            Button btnSub = (Button) dlgView.findViewById(R.id.btn_subscribe);
            Button btnHistory = (Button) dlgView.findViewById(R.id.btn_history);
            Button btnFavorite = (Button) dlgView.findViewById(R.id.btn_favorite);
            // The return value is not used here.
            getSelectPart();
            // 隐藏订阅
            btnSub.setVisibility(View.GONE);
            /**
             * 搜索时不显示复制
             */
            if (this instanceof FileSearchActivity) {
                btnCopy.setVisibility(View.GONE);
            }

            // The favorite button exists only when the SDK reports the favorites feature; its text
            // follows whether the current fid is already a favorite.
            if (CloudhuaSDK.checkIsSupportFeatures(Features.favorites.name())) {
                btnFavorite.setText(getString(AppConfig.Favorites.contains(mCurrentSFileInfo.fid)
                        ? R.string.file_cancel_favorite : R.string.file_favorite));
            } else {
                btnFavorite.setVisibility(View.GONE);
            }

            btnCopy.setTag(ComContents.FILE_ACTION_COPY_PATH);
            btnRename.setTag(ComContents.FILE_ACTION_RENAME);
            btnMove.setTag(ComContents.FILE_ACTION_MOVE);
            btnDelete.setTag(ComContents.FILE_ACTION_DELETE);
            btnSub.setTag(ComContents.FILE_ACTION_SUBSCRIBE);
            btnHistory.setTag(ComContents.FILE_ACTION_HISTORY);
            btnFavorite.setTag(ComContents.FILE_ACTION_FAVORITE);

            btnCopy.setOnClickListener(mFileClickListener);
            btnRename.setOnClickListener(mFileClickListener);
            btnMove.setOnClickListener(mFileClickListener);
            btnDelete.setOnClickListener(mFileClickListener);
            btnSub.setOnClickListener(mFileClickListener);
            btnHistory.setOnClickListener(mFileClickListener);
            btnFavorite.setOnClickListener(mFileClickListener);
        } else if (id == ComContents.DLG_FILE_SORT) {
            TextView btnSortByName = (TextView) dlgView
                    .findViewById(R.id.btn_sort_by_name);
            TextView btnSortBySize = (TextView) dlgView
                    .findViewById(R.id.btn_sort_by_size);
            TextView btnSortByTime = (TextView) dlgView
                    .findViewById(R.id.btn_sort_by_time);
            // The note browser hides sort by size; all other screens show it, since the dialog
            // view may have been hidden before.
            if (this instanceof NoteBrowserActivity) {
                btnSortBySize.setVisibility(View.GONE);
            } else {
                btnSortBySize.setVisibility(View.VISIBLE);
            }
            btnSortBySize.setTag(ComContents.FILE_ACTION_SORT_BY_SIZE);
            btnSortBySize.setOnClickListener(mFileClickListener);

            btnSortByName.setTag(ComContents.FILE_ACTION_SORT_BY_NAME);
            btnSortByTime.setTag(ComContents.FILE_ACTION_SORT_BY_TIME);
            btnSortByName.setOnClickListener(mFileClickListener);
            btnSortByTime.setOnClickListener(mFileClickListener);
        } else if (id == ComContents.DLG_FILE_MOVE_SECTION) {
            TextView movePersionFolder = (TextView) dlgView
                    .findViewById(R.id.btn_move_section_persion);
            TextView moveGroupFolder = (TextView) dlgView
                    .findViewById(R.id.btn_move_section_group);

            String activePluginName = FunctionConfig
                    .getCurrentActivePluginName();
            TextView moveGroupOtherFolder = (TextView) dlgView.findViewById(R.id.btn_move_section_group_other);
            // The extra group target is shown only for one named plugin and is tagged with the raw
            // value 10000 for mFileClickListener.
            if ("gdt".equals(activePluginName)) {
                moveGroupOtherFolder.setVisibility(View.VISIBLE);
                moveGroupOtherFolder.setTag(10000);
                moveGroupOtherFolder.setOnClickListener(mFileClickListener);
            } else {
                moveGroupOtherFolder.setVisibility(View.GONE);
            }

            movePersionFolder.setTag(ComContents.FILE_ACTION_MOVE_SECTION_PERSONAL);
            moveGroupFolder.setTag(ComContents.FILE_ACTION_MOVE_SECTION_GROUP);
            movePersionFolder.setOnClickListener(mFileClickListener);
            moveGroupFolder.setOnClickListener(mFileClickListener);
        } else if (id == ComContents.DLG_OPEN_PATH) {
            // The path field is prefilled with the clipboard text when the first clip item is
            // plain text; otherwise it stays empty.
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            String paste = "";
            if (cm.hasPrimaryClip()) // 判断剪切板中是否有数据.
            {
                if (cm.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) // 是否为纯文本
                {
                    ClipData.Item clipItem = cm.getPrimaryClip().getItemAt(0);
                    if (clipItem.getText() != null) {
                        paste = clipItem.getText().toString();// 获取剪切板中的数据.
                    }
                }
            }
            final EditText folderName = (EditText) dlgView.findViewById(R.id.file_name);
            folderName.setHint(getString(R.string.open_path));
            folderName.setText(paste);
            folderName.requestFocusFromTouch();
        }
    }

    /**
     * Restores the selection saved below; addSelected also rebuilds mSelectedFolderFilesFid for
     * restored folders.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        long[] selectedFids = savedInstanceState.getLongArray("key_restore_get_selected_file_paths");
        if (selectedFids != null) {
            for (long fid : selectedFids) {
                addSelected(fid);
            }
        }
        mSelectModel = (IMultiSelectable.SelectModel) savedInstanceState.getSerializable("key_restore_get_modle");
    }

    /**
     * The selected fids are copied into a long array, since the bundle cannot hold the List<Long>
     * directly.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        long[] selectedFids = new long[getSelected().size()];
        for (int i = 0; i < getSelected().size(); i++) {
            selectedFids[i] = getSelected().get(i);
        }
        outState.putLongArray("key_restore_get_selected_file_paths", selectedFids);
        outState.putSerializable("key_restore_get_modle", mSelectModel);
        super.onSaveInstanceState(outState);
    }

    /**
     * OK passes the trimmed text to openPath; the dialog does not check it itself.
     */
    private DialogFragment createOpenPathFragmentDlg() {
        final View dlgView = View.inflate(this, R.layout.yun_dialog_edit, null);
        final EditText pathEditText = (EditText) dlgView.findViewById(R.id.file_name);
        return new CustomFragmentDialog.Builder(this)
                .setTitle(getString(R.string.open_path))
                .setView(dlgView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String path = pathEditText.getText().toString().trim();

                        openPath(path);
                    }

                }).setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Only group paths are handled: the first segment must equal the group-files label, the second
     * is the group name, and the rest up to the last separator is the folder path.
     */
    private void openPath(String path) {
        if (TextUtils.isEmpty(path)) {
            showMsgToast(getString(R.string.error_empty_text));

        } else {
            // A leading separator is removed so the first split element is the label and not an
            // empty string.
            if(path.startsWith(File.separator)) {
                path = path.substring(path.indexOf(File.separator) + 1);
            }
            String[] root = path.split(File.separator);
            if (root.length == 0) {
                showMsgToast(getString(R.string.file_not_exists));
                return;
            }

            Log.i(TAG, "root=" + root[0]);
            String groupName;
            try {
                if (root[0].equals(getString(R.string.ui_main_menu_show_group_files))) {// 根目录是组

                    groupName = root[1];
                    Log.i(TAG, "groupName=" + groupName);

                    // The start skips label, separator and group name; the end drops the last
                    // segment. For "G/team/docs/a.txt" the start is 1 + 1 + 4 = 6 and the end 11,
                    // giving "/docs". Too short a path throws and is caught below.
                    final String localPath = path.substring(groupName.length() + 1 + root[0].length(),
                            path.lastIndexOf(File.separator));
                    Log.i(TAG, "filePath=" + localPath);

                    mActionService.getGroupByName(getCurrentAccount(), groupName, new BasicCallback(this) {
                        @Override
                        protected void updateUI(Result result) {
                            long gid = result.getBundle().getLong("gid", -1);
                            if (gid != -1) {
                                openGroup(gid, localPath);
                            } else {
                                showMsgToast(getString(R.string.file_not_exists));
                            }
                        }
                    });
                }else{
                    showMsgToast(getString(R.string.file_not_exists));
                }
            } catch (RemoteException|ArrayIndexOutOfBoundsException|StringIndexOutOfBoundsException e) {
                showMsgToast(getString(R.string.file_not_exists));
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves the path inside the group. A missing file shows a toast; otherwise the
     * current-folder state moves there only if it is a folder in a group (gid above 0) and the
     * screen is showing part 2.
     */
    private void openGroup(final long gid, final String path) {
        try {
            mActionService.getFileInfoByPath(getCurrentAccount(), gid, path, new BasicCallback(this) {
                @Override
                protected void updateUI(Result result) {
                    FileInfo info = result.getBundle().getParcelable("files");
                    if (info == null) {
                        showMsgToast(getString(R.string.file_not_exists));
                    } else {

                        if (info.gid > 0 && getSelectPart() == 2
                                && FileInfo.isFolder(info.attr)) {
                            mCurrentDirFid = info.fid;
                            mCurrentDirGid = info.gid;
                            mCurrentDirParent = info.parent;
                            mCurrentGroupRight = info.right;
                            mCurrentDirName = info.name;
                            refreshList();
                        }
                        // The current folder name is set to the resolved file's name even when no
                        // navigation happened.
                        mCurrentDirName = info.name;
                    }
                }
            });
        } catch (RemoteException e) {
            showMsgToast(getString(R.string.file_not_exists));
            e.printStackTrace();
        }
    }

    private DialogFragment createNewFolderFragmentDlg() {
        final View dlgView = View.inflate(this, R.layout.yun_dialog_edit, null);
        final EditText mTextFolderName = (EditText) dlgView.findViewById(R.id.file_name);
        mTextFolderName.addTextChangedListener(new ScTextWatcher(this, mTextFolderName, null));
        /**
         * 软键盘延迟弹出
         */
        new Handler().postDelayed(new Runnable() {
            // Runs 500 ms after the dialog is built, so the soft keyboard is toggled once the
            // dialog window has had time to appear.
            public void run() {
                InputMethodManager imm = (InputMethodManager) mTextFolderName.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
        DialogFragment createNewFolderDlg = new CustomFragmentDialog.Builder(this)
                .setTitle(R.string.create_new_folder)
                .setView(dlgView)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String editFolderName = ((EditText) dlgView.findViewById(R.id.file_name))
                                .getEditableText().toString().trim();
                        if (TextUtils.isEmpty(editFolderName)) {
                            showMsgToast(getString(R.string.folder_name_null));
                            return;
                        }
                        // Outside part 2 multi-select mode is turned off before the folder is
                        // created.
                        if (mSelectPart != 2) {
                            setModel(IMultiSelectable.SelectModel.NORMAL);
                        }
                        doCreateNewFolder(editFolderName);
                    }
                }).setNegativeButton(R.string.cancel, null).create();
        return createNewFolderDlg;
    }

    /**
     * Built against the requesting activity so the dialog shows over it. Both branches set the
     * open-after-download type and start a direct download of mCurrentSFileInfo; the Wi-Fi confirm
     * dialog comes first when the network check fails.
     */
    private DialogFragment createDownloadUserConfirmFragmentDlg() {
        final BasicActivity activity = getRequestAtActivity();
        DialogFragment downloadUserConfirmDlg = new CustomFragmentDialog.Builder(
                activity)
                .setTitle(R.string.download_file_dlg_title)
                .setMessage(getString(R.string.file_need_download_to_open))
                .setPositiveButton(R.string.download_and_open,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                if (!NetworkHelpers.isNetworkAvailable(getRequestAtActivity(), false,
                                        false)) {
                                    FileOptDialogBuilder
                                            .createWifiConfirmFragmentDlg(
                                                    getRequestAtActivity(),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            setDownloadType(ComContents.TYPE_DOWNLOAD_OPEN);
                                                            doAddDirectDownloadTask(
                                                                    mCurrentSFileInfo.gid,
                                                                    mCurrentSFileInfo.fid,
                                                                    mCurrentSFileInfo.parent,
                                                                    mCurrentSFileInfo.name,
                                                                    mCurrentSFileInfo.s_mtime);
                                                        }
                                                    });
                                } else {
                                    setDownloadType(ComContents.TYPE_DOWNLOAD_OPEN);
                                    doAddDirectDownloadTask(
                                            mCurrentSFileInfo.gid,
                                            mCurrentSFileInfo.fid,
                                            mCurrentSFileInfo.parent,
                                            mCurrentSFileInfo.name,
                                            mCurrentSFileInfo.s_mtime);
                                }
                            }
                        }).setNegativeButton(R.string.cancel, null).create();
        return downloadUserConfirmDlg;
    }

    private DialogFragment createDeleteFragmentDlg() {
        DialogFragment deleteFileDlg = new CustomFragmentDialog.Builder(this)
                .setTitle(R.string.file_delete)
                .setMessage(getString(R.string.delete_confirm_message))
                .setPositiveButton(R.string.ok,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // A delete batch starts only with a non-empty current account;
                                // otherwise a failure toast is shown.
                                if (!TextUtils.isEmpty(getCurrentAccount())) {
                                    doDelete();
                                } else {
                                    showMsgToast(getString(R.string.delete_failed));
                                }

                            }
                        }).setNegativeButton(R.string.cancel, null)
                .create();
        return deleteFileDlg;
    }

    /**
     * Same delayed keyboard as the new-folder dialog. The gid and fid are read from
     * mCurrentSFileInfo when OK is pressed, not when the dialog is built.
     */
    private DialogFragment createRenameFragmentDlg() {
        final View dlgView = View.inflate(this, R.layout.yun_dialog_edit, null);
        final EditText mRenameEditText = (EditText) dlgView.findViewById(R.id.file_name);
        mRenameEditText.addTextChangedListener(new ScTextWatcher(this, mRenameEditText, null));
        /**
         * 软键盘延迟弹出
         */
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) mRenameEditText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
        DialogFragment renameFileDlg = new CustomFragmentDialog.Builder(this)
                .setTitle(getString(R.string.file_rename))
                .setView(dlgView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newName = mRenameEditText.getText().toString().trim();
                        if (TextUtils.isEmpty(newName)) {
                            showMsgToast(getString(R.string.file_name_null));
                            return;
                        }
                        long gid = mCurrentSFileInfo.gid;
                        long currentFid = mCurrentSFileInfo.fid;
                        doRename(gid, currentFid, newName);
                    }
                }).setNegativeButton(R.string.cancel, null).create();
        return renameFileDlg;
    }

    /**
     * 分享
     */
    public void doCreateShare(long[] fids, long gid, String shareName,
                               ShareAuth auth) {
        // The display name sent with the share comes from the user_name entry of the current
        // user's preferences file and may be null; FileOptCallback handles the result of
        // createShare.
        try {
            FileOptCallback callback = new FileOptCallback(this, shareName,
                    ComContents.OPERATION_SHARE_LINK);
            SharedPreferences spf = this.getSharedPreferences("preferences",
                    MODE_PRIVATE);
            // 用户名
            String username = spf.getString("chivalrous_num", "");
            String user_highlight = getSharedPreferences(username, MODE_PRIVATE)
                    .getString("user_name", null);
            mShareService.createShare(getCurrentAccount(), gid, fids,
                    user_highlight, auth, callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载文件的历史版本
     *
     * @param info
     */
    public void doDownLoadFileHistory(FileInfo fileInfo,
                                       FileHistoryInfo info) {
        // The history version is saved next to where the current file would be stored locally,
        // using the history's fid and name; the entry's gid, parent, mtime and folder flag come
        // from the current file.
        TransInfo transInfo = new TransInfo(info, fileInfo.gid,
                fileInfo.parent, fileInfo.s_mtime, fileInfo.isFolder());
        try {
            File localFile = getLocalFile(info.fid, info.name);
            FileOptCallback callback = new FileOptCallback(this, info.name,
                    ComContents.OPERATION_ADD_DOWNLOAD_TASK);
            mTransService.addDownloadTask(getCurrentAccount(), fileInfo.gid,
                    new TransInfo[]{transInfo}, localFile.getParentFile()
                            .getAbsolutePath(), false, callback);
        } catch (Exception e) {
            Log.e(TAG, "meet exception when doDownLoadFileHistory ", e);
            e.printStackTrace();
        }
    }

    /**
     * 获取文件历史信息
     */
    public void doGetFileHistory(final FileInfo info) {
        // The dialog appears only when the service returns at least one version; its buttons
        // download or restore the selected version and show a toast when none is selected.
        try {
            mFileHistoryService.listFileHistory(getCurrentAccount(), info.fid,
                    info.gid, new BasicCallback(this) {
                        @Override
                        protected void updateUI(Result result) {
                            if (result.isSuccess()) {
                                Bundle bundle = (Bundle) result.getResult();
                                List<FileHistoryInfo> infos = bundle
                                        .getParcelableArrayList("files");
                                if (null != infos && !infos.isEmpty()) {
                                    final FileHistoryListDialog historyDialog = new FileHistoryListDialog(
                                            FileBrowserBasicActivity.this,
                                            infos);
                                    historyDialog
                                            .setPositiveButton(
                                                    getString(R.string.file_download),
                                                    new android.content.DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            FileHistoryInfo history = historyDialog
                                                                    .getSelectInfo();
                                                            if (null == history) {
                                                                showMsgToast("未选择");
                                                            } else {
                                                                doDownLoadFileHistory(
                                                                        info,
                                                                        history);
                                                            }
                                                        }
                                                    });

                                    historyDialog.setneutralButton("恢复",
                                            new android.content.DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    FileHistoryInfo history = historyDialog
                                                            .getSelectInfo();
                                                    if (null == history) {
                                                        showMsgToast("未选择");
                                                    } else {
                                                        doRestoreFileHistory(info,
                                                                history);
                                                    }
                                                }
                                            });
                                    historyDialog.setNegativeButton(
                                            getString(R.string.cancel),
                                            null);
                                    historyDialog.show();
                                } else {
                                    showMsgToast("没有历史版本");
                                }
                            } else {
                                showMsgToast("获取失败");
                            }
                        }
                    });
        } catch (RemoteException e) {
            Log.e(TAG, "meet exception when doGetFileHistory ", e);
            e.printStackTrace();
        }
    }

    /**
     * 恢复文件历史
     */
    public void doRestoreFileHistory(FileInfo info,
                                      FileHistoryInfo historyInfo) {
        // Restores the version identified by its mtime for the given fid and gid; the result is
        // only shown as a toast.
        try {
            mFileHistoryService.restoreHistoryVersion(getCurrentAccount(),
                    info.fid, info.gid, historyInfo.mtime, new BasicCallback(
                            this) {
                        @Override
                        protected void updateUI(Result result) {
                            if (result.isSuccess()) {
                                showMsgToast("恢复成功");
                            } else {
                                showMsgToast("恢复失败");
                            }
                        }
                    });
        } catch (RemoteException e) {
            Log.e(TAG, "meet exception when doRestoreFileHistory ", e);
            e.printStackTrace();
        }
    }

    /**
     * 订阅
     *
     * @param info
     */
    public void doSubscribeFile(final FileSubscribeInfo info) {
        // Subscribes one fid with the action and child_only flags from info; on failure
        // handleActionResult also processes the result.
        long[] files = {info.fid,};
        try {
            mFileSubscribeService.subscribeFile(getCurrentAccount(), files,
                    info.action, info.child_only, new BasicCallback(this) {

                        @Override
                        protected void updateUI(Result result) {
                            if (result.isSuccess()) {
                                showMsgToast(getString(R.string.file_subscribe)
                                        + ": " + getString(R.string.success));
                            } else {
                                showMsgToast(getString(R.string.file_subscribe)
                                        + ": " + getString(R.string.failed));
                                FileBrowserBasicActivity.this
                                        .handleActionResult(result);
                            }

                        }
                    });
        } catch (RemoteException e) {
            Log.e(TAG, "meet exception when subscribe file with error ", e);
            e.printStackTrace();
        }
    }

    /**
     * Duplicates are ignored. Folders, as seen in the local model's attr, are also recorded in
     * mSelectedFolderFilesFid before the base class stores the id.
     */
    @Override
    public void addSelected(Long id) {
        if (!isSelectedContains(id)) {
            FileModel localFile = ModelHelper.getFileModelByFid(this, id);
            if (localFile != null
                    && FileInfo.isFolder(localFile.getInt("attr"))) {
                if (!mSelectedFolderFilesFid.contains(id)) {
                    mSelectedFolderFilesFid.add(id);
                }
            }
            super.addSelected(id);
        }
    }

    @Override
    public boolean removeSelected(Long path) {
        // Removing from the folder list first keeps it consistent even when the id is not a
        // folder.
        mSelectedFolderFilesFid.remove(path);
        return super.removeSelected(path);
    }

    @Override
    public void clearSelected() {
        mSelectedFolderFilesFid.clear();
        super.clearSelected();
    }

    /**
     * Opens the operation panel for one row: the previous row's icon is reset and its panel
     * closed, then the selection becomes this file alone and the panel expands.
     */
    public void showFileMultiOperationPan(View operationLayout,
                                           FileModel localFile, ImageView operationImageView) {
        if (operationLayout != null && localFile != null) {
            if (mFileOptView != null) {
                mFileOptView
                        .setImageResource(R.drawable.yun_icon_show_file_multi_operation_normal);
            }
            mFileOptView = operationImageView;
            if (mFileOptLayout != null) {
                clearSelected();
                closeFileOperationMenu();
                mFileOptLayout = null;
            }
            mFileOptLayout = operationLayout;
            mCurrentSFileInfo = new FileInfo(localFile);
            mCurrentLocalFile = localFile;
            clearSelected();
            addSelected(localFile.getFid());
            showFileOperationMenu();
        }
    }

    /**
     * Collapses only a visible panel, over 300 ms down to the list item height, and sets the icon
     * to its normal image.
     */
    public void closeFileOperationMenu() {
        if (mFileOptLayout != null
                && mFileOptLayout.getVisibility() == View.VISIBLE) {

            final int itemHeight = this.getResources().getDimensionPixelSize(
                    R.dimen.list_item_height);
            mOperationAnimation = new ExpandAnimation(mFileOptLayout, 300,
                    false, itemHeight, false);
            mFileOptLayout.startAnimation(mOperationAnimation);
            this.mFileOptView
                    .setImageResource(R.drawable.yun_icon_show_file_multi_operation_normal);
        }
    }

    /**
     * Expands only a panel that is GONE, so repeated calls while it is open do nothing.
     */
    private void showFileOperationMenu() {
        if (mFileOptLayout != null
                && mFileOptLayout.getVisibility() == View.GONE) {
            final int itemHeight = this.getResources().getDimensionPixelSize(
                    R.dimen.list_item_height);
            mOperationAnimation = new ExpandAnimation(mFileOptLayout, 300,
                    true, itemHeight, false);
            mFileOptLayout.startAnimation(mOperationAnimation);
            this.mFileOptView
                    .setImageResource(R.drawable.yun_icon_show_file_multi_operation_press);

        }
    }

    /**
     * Leaves multi-select mode and closes the panel, then fetches the created share by id and
     * password to show the send panel; a result with no share info shows the link-deleted toast.
     */
    protected void onShareDone(Bundle data) {
        setModel(IMultiSelectable.SelectModel.NORMAL);
        closeFileOperationMenu();
        Log.i(TAG, "onShareDone");
        ShareInfo info = data.getParcelable("share_info");
        if (info != null) {
            try {
                mShareService.getShareInfo(getCurrentAccount(),
                        info.mShareId, info.mSharePass, new BasicCallback(this) {
                    @Override
                    protected void updateUI(Result result) {
                        if (result.isSuccess()) {
                            Bundle b = result.getBundle();
                            ShareInfo info = b.getParcelable("file");

                            if (info != null) {
                                SharePublicUtil.showShareSendPanel(
                                        FileBrowserBasicActivity.this,
                                        info);
                            }
                        } else {
                            showMsgToast(getString(R.string.link_file_info_get_failed));
                        }
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            showMsgToast(getString(R.string.link_delete_ok));
        }
    }

    /**
     * The path is the account's root path plus the file's remote path, or just the file name when
     * no remote path is known.
     */
    public File getLocalFile(Long fid, String fName) {
        String local = PathUtil.getInstance().getRootPath(getCurrentAccount());
        String remotePath = ModelHelper.getFileRemotePath(this, fid,
                fName);
        if (TextUtils.isEmpty(remotePath)) {
            remotePath = fName;
        }
        return new File(local, remotePath);
    }

    /**
     * @param info {@link FileInfo#right}
     */
    public void downloadFile(final FileInfo info, boolean alertFree2Check) {
        // Download right is checked first for both modes.
        if (!FileAclRight.isHasDownloadRight(info.right)) {
            showMsgToast(getString(R.string.access_deny_download));
            return;
        }
        // When the Transport Download setting is off, only PDF names continue, through the direct
        // path below; when it is on, the confirm dialog built for DLG_DOWNLOAD_USER_CONFIRM
        // decides.
        if (alertFree2Check) {
            try {
                if (!FunctionConfig.getBoolean("Transport", "Download")) {
                    if (FileIconHelper.openPdfValiabe(info.name)) {
                        downloadFile(info, false);
                    } else {
                        showMsgToast(getString(R.string.file_not_support_view_online));
                    }
                } else {
                    showFragmentDialog(ComContents.DLG_DOWNLOAD_USER_CONFIRM);
                }
            } catch (Exception e) {
                showMsgToast(getString(R.string.load_function_config_error));
                e.printStackTrace();
            }
        } else {
            // When the network check fails, the Wi-Fi confirm dialog must be accepted before the
            // open-after-download task is added.
            if (!NetworkHelpers.isNetworkAvailable(this, false,
                    false)) {
                FileOptDialogBuilder
                        .createWifiConfirmFragmentDlg(
                                getRequestAtActivity(),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        setDownloadType(ComContents.TYPE_DOWNLOAD_OPEN);
                                        doAddDirectDownloadTask(info.gid, info.fid,
                                                info.parent, info.name,
                                                info.s_mtime);
                                    }
                                });
            } else {
                setDownloadType(ComContents.TYPE_DOWNLOAD_OPEN);
                doAddDirectDownloadTask(info.gid, info.fid,
                        info.parent, info.name,
                        info.s_mtime);
            }

        }

    }

    /**
     * 进入下载并打开流程
     *
     * @param sFileInfo
     */
    public void downloadOpenFile(FileInfo sFileInfo) {
        // A file locked by another account opens ReadOnly; otherwise upload right gives Normal and
        // its absence ReadOnly. mDownLoadOpenHelper has to exist already, as created by doOpenFile
        // or doEditOfficeFile.
        if (!TextUtils.isEmpty(sFileInfo.lockerName)
                && !sFileInfo.lockerName.equals(getCurrentAccount())) {
            mDownLoadOpenHelper.addOfficeOpenMode(sFileInfo.fid,
                    "ReadOnly");
        } else if (FileAclRight.isHasUploadRight(sFileInfo.right)) {
            mDownLoadOpenHelper.addOfficeOpenMode(sFileInfo.fid,
                    "Normal");
        } else {
            mDownLoadOpenHelper.addOfficeOpenMode(sFileInfo.fid,
                    "ReadOnly");
        }
        mDownLoadOpenHelper.downloadOpenFile(sFileInfo);
    }

    /**
     * 选择文件移动的目标目录
     *
     * @param selectPart
     */
    public void forwardToSelectedFolderActivity(FileInfo info,
                                                 int selectPart) {
        // Opens the folder picker for a move and waits for MOVE_FILE_REQUEST_CODE; the picker
        // starts in the current folder when the part matches the one on screen.
        Intent intent = new Intent(this, RemoteBrowserActivity.class);
        intent.setAction("move");
        Bundle bundle = new Bundle();
        if (selectPart == mSelectPart) {
            bundle.putLong("current_parent", mCurrentDirParent);
            bundle.putString("current_name", mCurrentDirName);
        } else {
            // For another part the picker starts at the top and info is changed in place: part 1
            // clears gid and parent, parts 2 and 4 clear parent.
            bundle.putLong("current_parent", 0);
            switch (selectPart) {
                case 1:
                    info.gid = 0;
                    info.parent = 0;
                    bundle.putString("current_name",
                            getString(R.string.home_personal));
                    break;
                case 2:
                    info.parent = 0;
                    bundle.putString("current_name",
                            getString(R.string.home_orgshare));
                    break;
                // Part 4 is passed on as part 2 with group type "1", so the picker treats it as
                // that kind of group.
                case 4:
                    info.parent = 0;
                    bundle.putString("current_name",
                            getString(R.string.lan_group));
                    intent.putExtra("group_type", "1");
                    selectPart = 2;
                    break;
            }
        }
        bundle.putInt("select_part", selectPart);
        bundle.putParcelable("files", info);
        intent.putExtras(bundle);
        startActivityForResult(intent, ComContents.MOVE_FILE_REQUEST_CODE);
    }

    /**
     * 根据文件或者目录的id，获取权限
     *
     * @param mCurrentDir
     * @return
     */
    public long getFileRight(long mCurrentDir) {
        // A folder fid of 0 uses the current group's right; otherwise the right comes from the
        // local model, or 0 when no model exists.
        long right = 0;
        if (mCurrentDir != 0) {
            FileModel file = ModelHelper.getFileModelByFid(this,
                    mCurrentDir);
            if (file != null) {
                right = file.getRight();
            }
        } else {
            right = mCurrentGroupRight;
        }
        return right;
    }

    /**
     * 复制路径
     */
    public void doCopyFilePath(FileInfo sFileInfo) {

        // With a local remote path, the copied text is label/path, or label/group/path inside a
        // group, where group type "1" uses the other group label.
        String path = ModelHelper.getFileRemotePath(this, sFileInfo.fid,
                sFileInfo.name);

        if (!TextUtils.isEmpty(path)) {

            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            String prefix;
            if (mCurrentDirGid > 0) {
                String groupName = ModelHelper.getGroupNameByGid(this,
                        sFileInfo.gid);
                prefix = getString(R.string.ui_main_menu_show_group_files);
                if ("1".equals(mCurrentGroupType)) {
                    prefix = getString(R.string.lan_group);
                }

                if ("".equals(groupName)) {
                    groupName = mGroupRootDirectoryName;
                }
                path = prefix + "/" + groupName + "/" + path;
            } else {
                prefix = getString(R.string.ui_main_menu_show_net_files);
                path = prefix + "/" + path;
            }
            ClipData mClipData = ClipData.newPlainText("filepath", path);
            cm.setPrimaryClip(mClipData);
            showMsgToast(getString(R.string.manager_copypath_success));
        } else {
            try {
                mActionService.getFilePath(getCurrentAccount(), mCurrentDirGid,
                        sFileInfo.fid, new BasicCallback(this) {

                            @Override
                            protected void updateUI(Result result) {
                                int resultMsg = R.string.manager_copypath_fail;
                                if (result.isSuccess()) {
                                    Bundle b = result.getBundle();
                                    String path = b.getString("file");
                                    String prefix;
                                    // The server path already starts with a separator, so the
                                    // label is joined without one.
                                    if (mCurrentDirGid > 0) {
                                        prefix = getString(R.string.ui_main_menu_show_group_files);
                                    } else {
                                        prefix = getString(R.string.ui_main_menu_show_net_files);
                                    }
                                    // the server's path begins with "/"
                                    path = prefix + path;

                                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    ClipData mClipData = ClipData.newPlainText("filepath", path);
                                    cm.setPrimaryClip(mClipData);
                                    resultMsg = R.string.manager_copypath_success;
                                }
                                showMsgToast(getString(resultMsg));
                            }
                        });
            } catch (RemoteException e) {
                Log.e(TAG, e.toString(), e);
                showMsgToast(getString(R.string.manager_copypath_fail));
                e.printStackTrace();
            }
        }
    }

    /**
     * Pictures and GIFs open in the gallery. Other files either go to the preview-mode chooser or
     * are streamed through a media URL, and fall back to download-and-open when no URL comes back.
     */
    public void doOpenFile(final FileInfo sFileInfo, BasicActivity activity) {
        mRequestAtActivity = activity;
        boolean imageVaiabe = FileIconHelper
                .openPictureValiable(sFileInfo.name);
        boolean gifVaiabe = FileIconHelper.openGifValiable(sFileInfo.name);

        if (imageVaiabe || gifVaiabe) {
            doViewPictureOnLine(sFileInfo);
        } else {
            if (null == mDownLoadOpenHelper) {
                mDownLoadOpenHelper = new FileDownLoadOpenHelper(this);
            }

            if (null == mFilePreviewHelper) {
                mFilePreviewHelper = new FilePreviewHelper(
                        new FilePreviewHelper.OnOpenModeSelectListener() {

                            @Override
                            public void onModeSelected(FileInfo sFileInfo,
                                                       String openMode) {
                                if (openMode.equalsIgnoreCase("owa")) {
                                    FileBrowserBasicActivity.this
                                            .doViewDocOnLine(sFileInfo);
                                } else {
                                    FileBrowserBasicActivity.this
                                            .downloadOpenFile(sFileInfo);
                                }
                            }
                        });
            }

            String fileExt = FileNameUtil.getExtFromFilename(sFileInfo.name);
            // For a previewable extension, a file with only preview right goes straight to online
            // viewing; with download right, or with neither, the mode chooser is shown.
            if (mFilePreviewHelper.canPreview(fileExt)) {
                if (FileAclRight.isHasDownloadRight(sFileInfo.right)) { // 有下载权限时
                    mFilePreviewHelper.showSelectFilePreviewOpenModeDialog(
                            getRequestAtActivity(), sFileInfo);
                } else if (!FileAclRight
                        .isHasDownloadRight(sFileInfo.right)
                        && FileAclRight.isHasPreviewRight(sFileInfo.right)) {
                    doViewDocOnLine(sFileInfo);
                } else {
                    mFilePreviewHelper.showSelectFilePreviewOpenModeDialog(
                            getRequestAtActivity(), sFileInfo);
                }
            } else {
                // A non-cancellable-by-touch loading dialog waits for the media URL; its cancel
                // button calls mMediaService.cancel().
                try {
                    CustomDialog.Builder builder = new CustomDialog.Builder(
                            getRequestAtActivity());
                    builder.setTitle(getString(R.string.file_preview));
                    builder.setMessage(getString(R.string.loading));
                    builder.setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    try {
                                        mMediaService.cancel();
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    final CustomDialog dlg = builder.create();
                    dlg.setCanceledOnTouchOutside(false);
                    dlg.show();
                    mMediaService.getUrl(getCurrentAccount(), sFileInfo.fid,
                            fileExt, new BasicCallback(this) {
                                @Override
                                protected void updateUI(Result result) {
                                    // The loading dialog closes on either outcome; the URL's
                                    // content type is inferred before the player starts.
                                    dlg.dismiss();
                                    if (result.isSuccess()) {
                                        String url = result.getBundle().getString(
                                                "file");
                                        int type = Util.inferContentType(url);
                                        viewMediaOnline(url, type, sFileInfo.name);
                                    } else {
                                        downloadOpenFile(sFileInfo);
                                    }
                                }
                            });
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only images and GIFs open here; any other type, or a position outside the list, does
     * nothing.
     */
    public void doOpenPhotoFile(List<GridItem> grids, int position, BasicActivity activity) {
        mRequestAtActivity = activity;
        if (grids != null && grids.size() > position) {
            FileInfo sFileInfo = grids.get(position).getFileInfo();
            boolean imageVaiabe = FileIconHelper
                    .openPictureValiable(sFileInfo.name);
            boolean gifVaiabe = FileIconHelper.openGifValiable(sFileInfo.name);
            if (imageVaiabe || gifVaiabe) {
                doViewPhotoOnLine(grids, sFileInfo);
            }
        }
    }

    /**
     * The extension is taken from the URL, not the file name, and sent to the player with the
     * display name.
     */
    private void viewMediaOnline(String path, int type, String name) {
        String ext = FileNameUtil.getExtFromFilename(path);
        Intent intent = new Intent(this, VideoPlayerActivity.class).setData(
                Uri.parse(path)).setAction(
                "com.google.android.exoplayer.demo.action.VIEW").putExtra(
                "extension", ext).putExtra(
                "content_name", name);
        startActivity(intent);
    }

    /**
     * Depends on mDownLoadOpenHelper, which exists only after doOpenFile or doEditOfficeFile.
     */
    public String getOfficeFileOpenModeById(long fid) {
        String openMode = mDownLoadOpenHelper.getFileOpenModeById(fid);
        return openMode;
    }

    /**
     * Depends on mFilePreviewHelper, created by the same two methods.
     */
    public String getOfficeFilePreviewOpenModeById(long fid) {
        String openMode = mFilePreviewHelper.getFileOpenModeById(fid);
        return openMode;
    }

    public int getSelectPart() {
        return mSelectPart;
    }

    /**
     * Shows the localized text for the Throwable's message; messages without a Throwable obj are
     * ignored.
     */
    public void handleErrorMsg(Message msg) {
        if (msg.obj != null && msg.obj instanceof Throwable) {
            Throwable error = (Throwable) msg.obj;
            showMsgToast(DrasalioException.ErrorMessageMap.getLocalizedText(getApplicationContext(),
                    error.getMessage()));
        }
    }

    /**
     * Like showFileMultiOperationPan but for the grid: selects only this file and shows the
     * more-actions dialog instead of a panel.
     */
    public void showGridModelMoreOptDlg(FileModel f,
                                         ImageView operationImageView) {

        if (f != null && operationImageView != null) {
            mCurrentSFileInfo = new FileInfo(f);
            mCurrentLocalFile = f;
            clearSelected();
            addSelected(f.getFid());
            showFragmentDialog(ComContents.DLG_MORE);
        }
    }

    /**
     * The dialog is registered before it is prepared, so dismissFragmentDialog can find it while
     * it shows; its tag is the id as a string.
     */
    public void showFragmentDialog(int id) {
        DialogFragment dlg = onCreateFragmentDialog(id);
        if (null == mDialogArray) {
            mDialogArray = new SparseArray<DialogFragment>();
        }
        if (null != dlg) {
            mDialogArray.put(id, dlg);
            onPrepareFragmentDialog(id, dlg);
            try {
                // When the requesting activity's fragment manager rejects the show with
                // IllegalStateException, this activity's own manager is tried.
                dlg.show(getRequestAtActivity().getSupportFragmentManager(), String.valueOf(id));
            } catch (IllegalStateException e) {
                e.printStackTrace();
                dlg.show(getSupportFragmentManager(), String.valueOf(id));
            }
        }
    }

    /**
     * 显示打开对应目录文件夹下载进度的对话框
     */
    public void showOpenProgressDlg(String message) {
        // Any earlier progress dialog is closed first, so only one is open. Progress runs 0 to
        // 100, and cancelling clears the download type so the finished download is not opened.
        dissmissOpenProgressDlg();
        mOpenFileProgressDialog = new CustomProgressDialog(
                getRequestAtActivity(), message,
                getString(R.string.loading));
        mOpenFileProgressDialog.setMax(100);
        mOpenFileProgressDialog.setCancelable(true);
        mOpenFileProgressDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        setDownloadType(ComContents.TYPE_DOWNLOAD_NONE);
                    }
                });
        mOpenFileProgressDialog.show();
    }

    public void dissmissOpenProgressDlg() {
        if (null != mOpenFileProgressDialog) {
            mOpenFileProgressDialog.dismiss();
            mOpenFileProgressDialog = null;
        }
    }

    /**
     * Ignored when no open-progress dialog is showing.
     */
    public void updateDownloadFileProgress(int progress) {
        if (null != mOpenFileProgressDialog) {
            mOpenFileProgressDialog.setProgress(progress);
        }

    }

    /**
     * Called after setDownloadType; with type OPEN the fid is remembered so the finished transfer
     * can be opened, with NONE it is -1.
     */
    protected void doAddDirectDownloadTask(final long gid,
                                            final long fid, final long parent, final String fileName,
                                            final long s_mtime) {
        switch (mDownloadType) {
            case ComContents.TYPE_DOWNLOAD_NONE: // 直接下载
                mCurrentOpenTaskFid = -1;
                break;
            case ComContents.TYPE_DOWNLOAD_OPEN: // 下载并打开
                mCurrentOpenTaskFid = fid;
                break;
        }

        // The duplicate dialog decides whether to go on; the task is added only from its onDone.
        // The folder flag is taken from mCurrentSFileInfo, which should describe the same file.
        File localFile = getLocalFile(fid, fileName);
        /**
         * 检查下载任务是否重复
         */
        FileOptDialogBuilder.showFileDuplicateDownloadConfirmDlg(this, localFile,
                new Action<File>() {
                    @Override
                    public void onDone(File localFile) {
                        try {
                            TransInfo info = new TransInfo(gid, fid, parent,
                                    s_mtime, fileName, mCurrentSFileInfo.isFolder());

                            FileOptCallback callback = new FileOptCallback(
                                    FileBrowserBasicActivity.this, fileName,
                                    ComContents.OPERATION_ADD_DIRECT_DOWNLOAD_TASK);
                            mTransService.addDownloadTask(getCurrentAccount(), gid,
                                    new TransInfo[]{info}, localFile.getParentFile().getAbsolutePath(),
                                    true, callback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Like doAddDirectDownloadTask but passes false for the flag the direct version sets to true,
     * and leaves mCurrentOpenTaskFid unchanged.
     */
    public void doAddDownloadTask(final long gid, final long fid,
                                   final long parent, final String fName, final long s_mtime) {
        /**
         * 检查下载任务是否重复
         */
        File localFile = getLocalFile(fid, fName);
        FileOptDialogBuilder.showFileDuplicateDownloadConfirmDlg(this, localFile,
                new Action<File>() {
                    @Override
                    public void onDone(File localFile) {
                        try {
                            FileOptCallback callback = new FileOptCallback(
                                    FileBrowserBasicActivity.this, fName,
                                    ComContents.OPERATION_ADD_DOWNLOAD_TASK);
                            TransInfo info = new TransInfo(gid, fid, parent,
                                    s_mtime, fName, mCurrentSFileInfo.isFolder());
                            mTransService.addDownloadTask(getCurrentAccount(), gid,
                                    new TransInfo[]{info}, localFile.getParentFile().getAbsolutePath(),
                                    false, callback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Type 3 shows the link dialog with copy and other-app options, and a plugin level below 10
     * for the named plugin also hides chat and the last option. Type 2 names the link and opens
     * the send panel. Other types show nothing, but multi-select mode always ends.
     */
    public void handleShareUrl(final ShareInfo linkInfo, final String shareName) {
        if (mShareLinkType == 3) {
            final Dialog createSharedLinkDlg = createSharedOpenLinkDlg();

            TextView copyLink = (TextView) createSharedLinkDlg
                    .findViewById(R.id.dialog_link_copy_url);
            TextView otherApp = (TextView) createSharedLinkDlg
                    .findViewById(R.id.dialog_link_other_app);
            TextView otherByEmail = (TextView) createSharedLinkDlg
                    .findViewById(R.id.dialog_link_other_by_email);
            TextView otherByChat = (TextView) createSharedLinkDlg
                    .findViewById(R.id.dialog_link_other_by_chat);
            TextView otherByQuan = (TextView) createSharedLinkDlg
                    .findViewById(R.id.dialog_link_other_by_quan);

            copyLink.setVisibility(View.VISIBLE);
            otherApp.setVisibility(View.VISIBLE);
            if (PluginHelper.getPluginLevel(this, "plug.properties", "hnagroup") < 10) {
                otherByEmail.setVisibility(View.GONE);
                otherByChat.setVisibility(View.GONE);
                otherByQuan.setVisibility(View.GONE);
            } else {
                otherByEmail.setVisibility(View.GONE);
                otherByChat.setVisibility(View.VISIBLE);
                otherByQuan.setVisibility(View.VISIBLE);
            }

            ShareClickListener listener = new ShareClickListener(this, linkInfo, shareName);
            copyLink.setOnClickListener(listener);
            otherApp.setOnClickListener(listener);
            otherByEmail.setOnClickListener(listener);
            otherByChat.setOnClickListener(listener);
            otherByQuan.setOnClickListener(listener);

            createSharedLinkDlg.show();
        } else if (mShareLinkType == 2) {
            linkInfo.mShareName = shareName;
            SharePublicUtil.showShareSendPanel(FileBrowserBasicActivity.this, linkInfo);
        }
        setModel(IMultiSelectable.SelectModel.NORMAL);
    }

    public long getCurrentOpenTaskFid() {
        return mCurrentOpenTaskFid;
    }

    public void setShareType(int type) {
        this.mShareLinkType = type;
    }

    public int getDownloadType() {
        return mDownloadType;
    }

    public void setDownloadType(int downloadType) {
        this.mDownloadType = downloadType;
    }

    /**
     * Dialogs and pickers use this so they attach to the screen that asked for the action.
     */
    public BasicActivity getRequestAtActivity() {
        return mRequestAtActivity == null ? this : mRequestAtActivity;
    }

    private Dialog createSharedOpenLinkDlg() {
        return FileOptDialogBuilder
                .createSharedOpenLinkDlg(this);
    }

    /**
     * Adds or removes the fid according to the local favorites set, then syncs favorites in both
     * cases; only removal reloads the list. A RemoteException is only printed.
     */
    public void toggleFavorites(FileInfo fileInfo) {
        try {
            if (AppConfig.Favorites.contains(fileInfo.fid)) {
                mFavoritesActionService.cancelFromFavorites(getCurrentAccount(), fileInfo.fid, new BasicCallback(this) {
                    @Override
                    protected void updateUI(Result result) {
                        showMsgToast(getString(R.string.file_cancel_favorite) + ": " + (result.isSuccess() ? getString(R.string.success) : getString(R.string.failed)));
                        refreshList();
                        FavoritesSyncService.syncFavorites(FileBrowserBasicActivity.this);
                    }
                });
            } else {
                mFavoritesActionService.addToFavorites(getCurrentAccount(), fileInfo.fid, new BasicCallback(this) {
                    @Override
                    protected void updateUI(Result result) {
                        showMsgToast(getString(R.string.file_favorite) + ": " + (result.isSuccess() ? getString(R.string.success) : getString(R.string.failed)));
                        FavoritesSyncService.syncFavorites(FileBrowserBasicActivity.this);
                    }
                });
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}

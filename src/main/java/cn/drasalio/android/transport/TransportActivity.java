/*
 * Shows the transfer records of the current account on up to three swipeable tabs: downloads,
 * uploads and backups. Each tab has a running list and a finished list, both filled from cursors
 * that refreshData queries on a worker thread and swaps in on the UI thread. Tapping a running
 * item pauses or resumes it through the transport service. Tapping a finished download opens the
 * local file; for the two encrypted suffixes, OpenFileAsyncTask first decrypts it into a temp
 * directory, which onDestroy clears. Long press, the action bar item and the back key move between
 * normal and multi-select mode, and setModel shows or hides the bottom bar and rebinds the visible
 * tab's adapters.
 */
package cn.drasalio.android.transport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.common.BasicPagedAdapter;
import cn.drasalio.android.common.IMultiSelectable.SelectModel;
import cn.drasalio.android.config.FunctionConfig;
import cn.drasalio.android.filebrowser.TopActionMenu;
import cn.drasalio.android.filebrowser.util.FileIconHelper;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.trans.TransModel;
import cn.drasalio.android.trans.TransUtil;
import cn.drasalio.android.util.FileUtil;
import cn.drasalio.android.util.IntentBuilder;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.CustomDialog;
import cn.drasalio.widget.PagedView;
import cn.drasalio.widget.TextActionBarItem;

import com.jalnedex.R;
import com.jalnedex.cryptography.Cryptography;
import com.jalnedex.common.AppConstants;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.util.LoadingDialogUtil;
import com.jalnedex.util.FileUtil2;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click listener for tab titles, menu buttons and dialog buttons, its own
 * listener for the slider animations, and its own pager listener, so most events arrive at methods
 * in this class.
 */
public class TransportActivity extends TransportBasicActivity
        implements View.OnClickListener, Animation.AnimationListener, PagedView.OnPagedViewChangeListener {
    /**
     * Item id given to the action bar item in initViews and matched in onHandleActionBarItemClick
     * to enter multi-select mode.
     */
    private static final int ACTION_ITEM_MANAGER = 100;//右上角菜单
    /**
     * The three slider animations are built once in initAnimation from mScreenWidth, and
     * onPageChanged picks one by the new page index.
     */
    private TranslateAnimation mMoveToNextAnimation;
    private TranslateAnimation mMoveToThreeAnimation;
    private TranslateAnimation mMoveToPreviousAnimation;
    private static final int ANIMATION_DURATION = 200;
    private LinearLayout mTransView;
    /**
     * Built lazily on the first showFileOpenMenu call and reused after that; openFileInternal and
     * the other-viewer button dismiss it.
     */
    CustomDialog fileOpenMenu;
    /**
     * The file that the open-with menu acts on; showFileOpenMenu sets it and the menu button cases
     * in onClick read it.
     */
    File mCurrentSelectFile;
    /**
     * Screen width in pixels, set in initImageView; both the slider width and the animation
     * offsets are thirds of it.
     */
    private int mScreenWidth;
    /**
     * The only message code mRefresHandler reacts to; the running adapters are built with that
     * handler.
     */
    public static final int MESSAGE_REQUERY = 1;
    /**
     * The most recently started decrypt task; every new start replaces the reference, and
     * onDestroy cancels whichever one it holds.
     */
    private OpenFileAsyncTask task;
    /**
     * Suffixes passed to OpenFileAsyncTask, which cuts the name at the first occurrence of the
     * suffix to name the decrypted copy.
     */
    private static String ysxSuffix = ".ysx";
    private static String iysxSuffix = ".iysx";

    //更新界面Handler
    private Handler mRefresHandler = new Handler(new Handler.Callback() {
        // Re-reads the running and finished counts of all three tabs, so one message refreshes
        // every label, whichever tab is visible.
        public boolean handleMessage(Message msg) {
            if (msg.what == MESSAGE_REQUERY) {
                setTextForDownRunCount();
                setTextForUploadRunCount();
                setTextForBackUpRunCount();
            }
            // Returning false lets the Handler's own handleMessage run after this callback, as
            // Handler.Callback defines.
            return false;
        }
    });

    public Handler mHandler;
    private static final String TAG = TransportActivity.class
            .getSimpleName();

    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Back;
    }

    @Override
    public int getNeedServiceType() {
        return ACCOUNT_SERVICE | TRANSPORT_SERVICE;
    }

    @Override
    public int getContentViewID() {
        return R.layout.yun_activity_transport;
    }

    //切换后的标题状态
    private void changeTitleState(int index) {
        // Marks only the matching title as selected. An index that matches no tab id leaves every
        // title as it was, and if two ids are equal the first matching branch wins.
        if (index == ID_DOWNLOAD_TAB) {
            mBtnTranportDownload.setSelected(true);
            mBtnTranportUpload.setSelected(false);
            mBtnTranportBackUp.setSelected(false);
        } else if (index == ID_UPLOAD_TAB) {
            mBtnTranportDownload.setSelected(false);
            mBtnTranportUpload.setSelected(true);
            mBtnTranportBackUp.setSelected(false);
        } else if (index == ID_BACKUP_TAB) {
            mBtnTranportDownload.setSelected(false);
            mBtnTranportUpload.setSelected(false);
            mBtnTranportBackUp.setSelected(true);
        }
    }

    //选项卡切换的动画
    private void initAnimation() {
        // Each animation starts at one third of the width and keeps its end position (fill after).
        // Traced with a width of 1080: previous moves 360 to 0, next stays at 360, and three moves
        // 360 to 720, because 1080 - 1080/3 = 720.
        mMoveToPreviousAnimation = new TranslateAnimation(mScreenWidth / 3, 0, 0, 0);
        mMoveToPreviousAnimation.setDuration(ANIMATION_DURATION);
        mMoveToPreviousAnimation.setAnimationListener(this);
        mMoveToPreviousAnimation.setFillAfter(true);    // 动画结束后保持结束时的状态
        mMoveToNextAnimation = new TranslateAnimation(mScreenWidth / 3, mScreenWidth / 3, 0, 0);
        mMoveToNextAnimation.setDuration(ANIMATION_DURATION);
        mMoveToNextAnimation.setAnimationListener(this);
        mMoveToNextAnimation.setFillAfter(true);    // 动画结束后保持结束时的状态
        mMoveToThreeAnimation = new TranslateAnimation(mScreenWidth / 3, mScreenWidth - mScreenWidth / 3, 0, 0);
        mMoveToThreeAnimation.setDuration(ANIMATION_DURATION);
        mMoveToThreeAnimation.setAnimationListener(this);
        mMoveToThreeAnimation.setFillAfter(true);
    }

    //初始化游标图片
    private void initImageView() {
        mSlider = (ImageView) this.findViewById(R.id.cursor);
        //计算移动的距离
        Display currentDisplay = getWindowManager().getDefaultDisplay();
        // Display.getSize fills the point with the usable display size in pixels, and its x value
        // becomes mScreenWidth.
        Point size = new Point();
        currentDisplay.getSize(size);
        mScreenWidth = size.x;
        ViewGroup.LayoutParams params = mSlider.getLayoutParams();
        // The slider is one third of the screen wide, one slot per tab; with a width of 1000,
        // integer division gives 333.
        params.width = mScreenWidth / 3;
        mSlider.setLayoutParams(params);
    }

    //创建内容
    private void initList() {
        // The pager's tab order is the order in which views are added, so each tab id becomes that
        // view's index in this list.
        ArrayList<View> views = new ArrayList<View>();
        View downloadView = ViewGroup.inflate(this, R.layout.yun_tab_trans_list, null);
        View uploadView = ViewGroup.inflate(this, R.layout.yun_tab_trans_list, null);
        View backUpView = ViewGroup.inflate(this, R.layout.yun_tab_trans_list, null);

        LinearLayout transLayout = (LinearLayout) findViewById(R.id.lay_transport);
        try {
            //功能配置，根据配置初始化包含界面
            if (FunctionConfig.getBoolean("Transport", "Download")) {
                views.add(downloadView);
                // A tab's id is its position among the enabled tabs. With Download disabled,
                // Upload gets 0 and BackUp gets 1; a disabled tab's id keeps whatever value it
                // already had.
                ID_DOWNLOAD_TAB = views.size() - 1;
            } else {
                transLayout.setVisibility(View.GONE);
            }
            if (FunctionConfig.getBoolean("Transport", "Upload")) {
                views.add(uploadView);
                ID_UPLOAD_TAB = views.size() - 1;
            } else {
                transLayout.setVisibility(View.GONE);
            }
            if (FunctionConfig.getBoolean("Transport", "BackUp")) {
                views.add(backUpView);
                ID_BACKUP_TAB = views.size() - 1;
            } else {
                transLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // If reading the config throws, all three views are added again in fixed order, but
            // the tab ids are not reassigned here. Views already added before the exception appear
            // twice.
            views.add(downloadView);
            views.add(uploadView);
            views.add(backUpView);
            showMsgToast(getString(R.string.load_function_config_error));
            e.printStackTrace();
        }


        // BasicPagedAdapter receives the list just built, so page numbers from the pager line up
        // with the ID_*_TAB values.
        mPager.setAdapter(new BasicPagedAdapter(views));
        mPager.setOnPageChangeListener(this);
        //初始化下载view
        mDownRunningList = (ListView) downloadView.findViewById(R.id.trans_ing_list);
        // All three tabs come from one layout, so the same view ids are looked up in each inflated
        // view. This runs even for tabs left out of the pager, so every list and label field is
        // non-null.
        mDownLabelTranRunning = (TextView) downloadView.findViewById(R.id.label_trans_ing);
        mDownFinishedList = (ListView) downloadView.findViewById(R.id.trans_complete_list);
        mDownLabelTranComplete = (TextView) downloadView.findViewById(R.id.label_trans_complete);

        //初始化上传view
        mUploadRunningList = (ListView) uploadView.findViewById(R.id.trans_ing_list);
        mUploadLabelTranRunning = (TextView) uploadView.findViewById(R.id.label_trans_ing);
        mUploadFinishedList = (ListView) uploadView.findViewById(R.id.trans_complete_list);
        mUploadLabelTranComplete = (TextView) uploadView.findViewById(R.id.label_trans_complete);

        //初始化备份view
        mBackUpRunningList = (ListView) backUpView.findViewById(R.id.trans_ing_list);
        mBackUpLabelTranRunning = (TextView) backUpView.findViewById(R.id.label_trans_ing);
        mBackUpFinishedList = (ListView) backUpView.findViewById(R.id.trans_complete_list);
        mBackUpLabelTranComplete = (TextView) backUpView.findViewById(R.id.label_trans_complete);

        //初始化下载view
        initDownloadUIView();

        //初始化上传view
        initUploadUIView();

        //初始化备份view
        initBackUpUIView();

        // Called last because the posted UI runnable calls changeCursor on all six adapters, which
        // the init*UIView calls above create.
        refreshData();
    }

    //标题点击事件
    private void initTextView() {
        // mBottomView must be set before any setModel call, since setModel toggles its visibility.
        mBottomView = findViewById(R.id.transport_view);
        mBtnTranportDownload = (TextView) findViewById(R.id.btn_transport_download);
        mBtnTranportUpload = (TextView) findViewById(R.id.btn_transport_upload);
        mBtnTranportBackUp = (TextView) findViewById(R.id.btn_transport_backup);

        // All three titles go to onClick, which scrolls the pager to the tab's id.
        mBtnTranportDownload.setOnClickListener(this);
        mBtnTranportUpload.setOnClickListener(this);
        mBtnTranportBackUp.setOnClickListener(this);

        // Runs before initList, so it uses ID_DOWNLOAD_TAB as it stands before the config is read.
        changeTitleState(ID_DOWNLOAD_TAB);
    }

    private void initViews() {
        // mTransView is the anchor that showTopMenu passes to TopActionMenu.
        mTransView = (LinearLayout) findViewById(R.id.linear_trans_view);
        mPager = (PagedView) findViewById(R.id.pager);
        setTitle(this.getString(R.string.home_transport));
        getSuActionBar().setLeftActionBarVisiable(View.VISIBLE);
        TextActionBarItem textActionBarItem = getSuActionBar().newActionBarItem(
                TextActionBarItem.class);
        textActionBarItem
                .setContentDescription(getString(R.string.trans_select_more));
        // The item is registered with ACTION_ITEM_MANAGER so that a click on it reaches the
        // matching case in onHandleActionBarItemClick.
        addActionBarItem(textActionBarItem, ACTION_ITEM_MANAGER);
        // If the inherited model is already multi-select, setting it again runs this class's
        // setModel, which shows the bottom bar and rebinds the current tab's adapters.
        if (getModel() == SelectModel.MULTISELECT) {
            setModel(getModel());
        }
    }

    private void setTextForBackUpRunCount() {
        //备份正在传输的第一项标签
        int uploadRunCount = mBackUpRunningAdatper.getCount();
        if (uploadRunCount <= 0) {
            mBackUpRunningList.setVisibility(View.VISIBLE);
            mBackUpLabelTranRunning.setVisibility(View.VISIBLE);
        } else {
            mBackUpLabelTranRunning.setVisibility(View.VISIBLE);
            mBackUpRunningList.setVisibility(View.VISIBLE);
        }
        // The label is a format string filled with the count; with 3 running items, the run label
        // is rendered with 3.
        mBackUpLabelTranRunning.setText(getString(R.string.transport_run_label,
                mBackUpRunningAdatper.getCount()));

        //备份传输完成的
        int uploaded = mBackUpFinishedAdapter.getCount();
        mBackUpLabelTranComplete.setText(getString(R.string.transport_complete_label,
                uploaded));
    }

    private void setTextForDownRunCount() {
        // 设置正在传输的第一项标签
        int dlRunCount = mDownRunningAdatper.getCount();
        if (dlRunCount <= 0) {
            mDownRunningList.setVisibility(View.VISIBLE);
            mDownLabelTranRunning.setVisibility(View.VISIBLE);
        } else {
            mDownLabelTranRunning.setVisibility(View.VISIBLE);
            mDownRunningList.setVisibility(View.VISIBLE);
        }
        mDownLabelTranRunning.setText(getString(R.string.transport_run_label,
                mDownRunningAdatper.getCount()));

        // 设置传输完成的
        int uploaded = mDownFinishedAdapter.getCount();
        mDownLabelTranComplete.setText(getString(R.string.transport_complete_label,
                uploaded));
    }

    private void setTextForUploadRunCount() {
        //设置正在传输的第一项标签
        int upRunCount = mUploadRunningAdatper.getCount();
        if (upRunCount <= 0) {
            mUploadRunningList.setVisibility(View.VISIBLE);
            mUploadLabelTranRunning.setVisibility(View.VISIBLE);
        } else {
            mUploadLabelTranRunning.setVisibility(View.VISIBLE);
            mUploadRunningList.setVisibility(View.VISIBLE);
        }
        mUploadLabelTranRunning.setText(getString(R.string.transport_run_label,
                mUploadRunningAdatper.getCount()));

        //设置传输完成的
        int uploaded = mUploadFinishedAdapter.getCount();
        mUploadLabelTranComplete.setText(getString(R.string.transport_complete_label,
                uploaded));
    }

    private View mBottomView;

    public void initBackUpUIView() {
        // Adapters start with a null cursor and get data only when refreshData swaps cursors in.
        // The running adapter also receives mRefresHandler so it can trigger a label refresh.
        mBackUpRunningAdatper = new TransAdapter(this, null, mRefresHandler);
        mBackUpRunningList.setAdapter(mBackUpRunningAdatper);
        mBackUpRunningList.setOnItemClickListener(this);
        mBackUpRunningList.setOnItemLongClickListener(this);

        // The finished adapter is built without the handler, so only running adapters have a way
        // to post MESSAGE_REQUERY.
        mBackUpFinishedAdapter = new TransAdapter(this, null);
        mBackUpFinishedList.setAdapter(mBackUpFinishedAdapter);
        mBackUpFinishedList.setOnItemClickListener(this);
        mBackUpFinishedList.setOnItemLongClickListener(this);

        // Fast scrolling is turned off on both lists of this tab.
        mBackUpFinishedList.setFastScrollEnabled(false);
        mBackUpRunningList.setFastScrollEnabled(false);
    }

    public void initDownloadUIView() {
        // Download tab wiring, in the same pattern as the backup tab; the activity handles item
        // clicks and long clicks on both lists.
        mDownRunningAdatper = new TransAdapter(this, null, mRefresHandler);
        mDownRunningList.setAdapter(mDownRunningAdatper);
        mDownRunningList.setOnItemClickListener(this);
        mDownRunningList.setOnItemLongClickListener(this);

        mDownFinishedAdapter = new TransAdapter(this, null);
        mDownFinishedList.setAdapter(mDownFinishedAdapter);
        mDownFinishedList.setOnItemClickListener(this);
        mDownFinishedList.setOnItemLongClickListener(this);

        mDownFinishedList.setFastScrollEnabled(false);
        mDownRunningList.setFastScrollEnabled(false);

    }

    public void initUploadUIView() {
        // Upload tab wiring, in the same pattern as the backup tab.
        mUploadRunningAdatper = new TransAdapter(this, null, mRefresHandler);
        mUploadRunningList.setAdapter(mUploadRunningAdatper);
        mUploadRunningList.setOnItemClickListener(this);
        mUploadRunningList.setOnItemLongClickListener(this);

        mUploadFinishedAdapter = new TransAdapter(this, null);
        mUploadFinishedList.setAdapter(mUploadFinishedAdapter);
        mUploadFinishedList.setOnItemClickListener(this);
        mUploadFinishedList.setOnItemLongClickListener(this);

        mUploadFinishedList.setFastScrollEnabled(false);
        mUploadRunningList.setFastScrollEnabled(false);
    }

    @Override
    protected void onServiceConnected(int serviceType) {
        // Only a transport service connection matters here. Each of the six adapters is given the
        // service, which relies on initList having created them in onCreate.
        if (serviceType == TRANSPORT_SERVICE) {
            mDownRunningAdatper.setTransService(mTransService);
            mDownFinishedAdapter.setTransService(mTransService);

            mUploadRunningAdatper.setTransService(mTransService);
            mUploadFinishedAdapter.setTransService(mTransService);

            mBackUpRunningAdatper.setTransService(mTransService);
            mBackUpFinishedAdapter.setTransService(mTransService);
        }
    }

    @Override
    protected void showBottomMenu() {
        // The bottom view becomes visible before the pop-up menu is placed at the bottom of the
        // content view, centred horizontally.
        mBottomView.setVisibility(View.VISIBLE);
        LinearLayout bottomMenu = (LinearLayout) ViewGroup.inflate(this,
                R.layout.yun_bar_bottom_action_tran, null);
        int height = (int) getResources().getDimension(
                R.dimen.sl_bottom_bar_height);
        // A new PopupWindow is created on every call; its height comes from the bottom bar
        // dimension and its width matches the parent.
        mBottomMenu = new PopupWindow(bottomMenu, ViewGroup.LayoutParams.MATCH_PARENT,
                height);
        mBottomMenu.setAnimationStyle(R.style.AnimBottom);
        mBottomMenu.showAtLocation(getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        mBtnMultiDelete = (TextView) bottomMenu
                .findViewById(R.id.btn_file_delete);
        // The delete button reports to onClick, where the current tab decides which delete path
        // runs.
        mBtnMultiDelete.setOnClickListener(this);
    }

    @Override
    public void showTopMenu() {
        // The action bar height is passed as the top margin so the menu opens below the bar;
        // TopActionMenu reports its buttons back to this activity.
        int marginTop = (int) (this.getResources()
                .getDimension(R.dimen.gd_action_bar_height));
        int[] path = new int[2];
        mTransView.getLocationOnScreen(path);
        mTopMenu = new TopActionMenu(this, mTransView, marginTop, this);
        mTopMenu.show();
    }

    // 管理列表的相关状态
    public void normalItemClick(AdapterView<?> parent, TransModel trans) {
        // Items in a running list change their task state; items in a finished list open the local
        // file.
        if (parent == mDownRunningList || parent == mUploadRunningList || parent == mBackUpRunningList) {
            try {
                // 更新传输状态
                switch (trans.getInt("status")) {
                    // A running or waiting task is paused by its _id. The callback's updateUI is
                    // empty, so the list changes only through later cursor refreshes.
                    case TransModel.STATUS_RUNNING:
                    case TransModel.STATUS_WAITING:
                        mTransService.pauseTask(getCurrentAccount(), trans.getInt("_id"),
                                new BasicCallback(this) {
                                    @Override
                                    protected void updateUI(Result result) {
                                    }
                                });
                        break;
                    // A paused or failed task resumes at once if the current network suits its
                    // network_state; otherwise the user is asked whether to start it anyway. Any
                    // other status does nothing.
                    case TransModel.STATUS_PAUSED:
                    case TransModel.STATUS_FAILED:
                        if (TransUtil.isNetWorkReadyForTrans(this,
                                trans.getInt("network_state"))) {
                            mTransService.resumeTask(getCurrentAccount(),
                                    trans.getInt("_id"), new BasicCallback(
                                            this) {
                                        @Override
                                        protected void updateUI(Result result) {
                                        }
                                    });
                        } else {
                            showConfirmForceStartDlg(trans);
                        }
                        break;
                }
            } catch (RemoteException exception) {
                // The same log tag text covers exceptions from both pauseTask and resumeTask.
                Log.e(TAG, "pauseTask", exception);
            }
        } else {
            // For finished items, what happens depends on the stored task_type; types other than
            // download and upload do nothing.
            int taskType = trans.getInt("task_type");
            if (taskType == TransModel.TASK_DOWNLOAD) {
                // The download path is the folder plus the name, e.g. local_path "/sdcard/dl" and
                // file_name "a.txt" give "/sdcard/dl/a.txt".
                String filePath = trans.getString("local_path") + "/" + trans.getString("file_name");
                // 打开本地文件
                File file = new File(filePath);
                if (file.exists()) {
                    //ysx文件
                    if (FileIconHelper.openNormalysxValiabe(filePath)) {
                        task = new OpenFileAsyncTask();
                        task.execute(filePath, ysxSuffix, AppConstants.zipPassword);
                    } else if (FileIconHelper.openNormaliysxValiabe(filePath)) {
                        openAlertDialog(filePath);
                    } else {
                        // Office-type files get the open-with menu; everything else opens directly
                        // with picture_open_type 1.
                        if (FileIconHelper.openNormalOfficeValiabe(filePath)) {
                            showFileOpenMenu(file);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("file_path", file.getAbsolutePath());
                            bundle.putString("file_name", file.getName());
                            bundle.putInt("picture_open_type", 1);
                            FileUtil.openFile(this, bundle);
                        }
                    }
                } else {
                    showMsgToast(getString(R.string.file_not_exists_need_download));
                }
            } else if (taskType == TransModel.TASK_UPLOAD) {
                // For uploads, local_path alone is the whole file path, not a folder joined with
                // file_name.
                int index = mPager.getActualCurrentPage();
                if (index == ID_UPLOAD_TAB) {
                    String path = trans.getString("local_path");
                    File file = new File(path);
                    if (file.exists()) {
                        Bundle bundle = null;
                        // Both branches pass the path and name. Office files add wps_open_mode
                        // "Normal" and other files add picture_open_type 2, which differs from the
                        // 1 used for downloads.
                        if (FileIconHelper.openNormalOfficeValiabe(path)) {
                            bundle = new Bundle();
                            bundle.putString("file_path", file.getAbsolutePath());
                            bundle.putString("file_name", file.getName());
                            bundle.putString("wps_open_mode", "Normal");
                        } else {
                            bundle = new Bundle();
                            bundle.putString("file_path", file.getAbsolutePath());
                            bundle.putString("file_name", file.getName());
                            bundle.putInt("picture_open_type", 2);
                        }
                        FileUtil.openFile(this, bundle);
                    } else {
                        showMsgToast(getString(R.string.file_not_exists));
                    }
                } else if (index == ID_BACKUP_TAB) {
                    // On the backup tab, finished uploads are never opened; only a toast is shown.
                    showMsgToast(getString(R.string.file_not_open));
                } else {
                    showMsgToast(getString(R.string.file_not_exists));
                }
            }
        }
    }

    private void showConfirmForceStartDlg(final TransModel item) {
        // Confirming turns the record into a task with no network limit and then resumes it.
        new CustomDialog.Builder(this)
                .setTitle(R.string.confirm)
                .setMessage(R.string.trans_item_start_in_any_case_confirm)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            // The record is updated through the content resolver before
                            // resumeTask, so the change is already stored when the service resumes
                            // the task.
                            item.becomeNetworkNoLimitTask(getContentResolver());
                            mTransService.resumeTask(getCurrentAccount(),
                                    item.getInt("_id"), null);
                        } catch (RemoteException exception) {
                            exception.printStackTrace();
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * 文件在本地打开选项
     */
    private void showFileOpenMenu(File mFile) {
        // Stored first so the menu buttons, which read the field in onClick, act on this file.
        mCurrentSelectFile = mFile;
        // The dialog is built only once; later calls reuse it and change only the file and the PDF
        // button.
        if (fileOpenMenu == null) {
            View menu = View.inflate(this,
                    R.layout.yun_dialog_offlinefile_open_menu, null);
            fileOpenMenu = new CustomDialog.Builder(this)
                    .setTitle(R.string.choose_open_type).setContentView(menu)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .create();
        }

        Button wps = (Button) fileOpenMenu.findViewById(R.id.btn_offline_wps);
        Button txt = (Button) fileOpenMenu.findViewById(R.id.btn_offline_txt);
        Button pdf = (Button) fileOpenMenu.findViewById(R.id.btn_offline_pdf);
        Button other = (Button) fileOpenMenu
                .findViewById(R.id.btn_offline_other);

        // 是否允许pdf查看
        pdf.setVisibility(FileIconHelper.openPdfValiabe(mFile.getName()) ? View.VISIBLE
                : View.GONE);

        // The listeners are set again on each show; all four route to onClick.
        wps.setOnClickListener(this);
        txt.setOnClickListener(this);
        pdf.setOnClickListener(this);
        other.setOnClickListener(this);
        fileOpenMenu.show();
    }

    @Override
    public void onPageChanged(PagedView pagedView, int oldPage, int newPage) {
        // Each tab id has its own slider animation, and focus goes to that tab's running list. A
        // page matching no id starts no animation.
        if (newPage == ID_DOWNLOAD_TAB) {
            mSlider.startAnimation(mMoveToPreviousAnimation);
            mDownRunningList.requestFocus();
        } else if (newPage == ID_UPLOAD_TAB) {
            mSlider.startAnimation(mMoveToNextAnimation);
            mUploadRunningList.requestFocus();
        } else if (newPage == ID_BACKUP_TAB) {
            mSlider.startAnimation(mMoveToThreeAnimation);
            mBackUpRunningList.requestFocus();
        }
        // Every page change leaves multi-select mode, so setModel rebinds the new page's adapters.
        setModel(SelectModel.NORMAL);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Returns early if the pager isn't set yet. Otherwise the title highlight changes only
        // after the slider animation ends, using the pager's actual page at that moment.
        if (mPager == null) {
            return;
        }
        int index = mPager.getActualCurrentPage();
        if (index == ID_DOWNLOAD_TAB) {
            changeTitleState(ID_DOWNLOAD_TAB);
            return;
        }
        if (index == ID_UPLOAD_TAB) {
            changeTitleState(ID_UPLOAD_TAB);
            return;
        }
        if (index == ID_BACKUP_TAB) {
            changeTitleState(ID_BACKUP_TAB);
            return;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    // 多选模式下的条目点击
    @Override
    protected void onMultiSelectItemClick(AdapterView<?> parent, View view,
                                          int position, long id) {
        // In multi-select mode, a tap toggles the record's id in the selection and swaps the row's
        // check icon to match.
        Object object = parent.getItemAtPosition(position);
        if (object == null) {
            return;
        }
        if (object instanceof Cursor) {
            Cursor cursor = (Cursor) object;
            // An empty cursor means there is no row to read; it is closed and the tap is ignored.
            if (cursor.getCount() <= 0) {
                cursor.close();
                return;
            }
            TransModel tran = new TransModel(cursor);
            // The selection is keyed by the record id as a string, e.g. id 42 becomes "42".
            if (isSelectedContains("" + tran.getId())) {
                ImageView imageView = (ImageView) view.findViewById(R.id.item_transport_close);
                imageView.setImageResource(R.drawable.yun_icon_file_unchecked);
                removeSelected("" + tran.getId(), tran.getString("local_path") + "/" + tran.getString("file_name"));
            } else {
                ImageView imageView = (ImageView) view.findViewById(R.id.item_transport_close);
                imageView.setImageResource(R.drawable.yun_icon_file_checked);
                addSelected("" + tran.getId(), tran.getString("local_path") + "/" + tran.getLong("fid"));
            }
        }
    }

    // 普通模式下的条目点击
    @Override
    protected void onNormalItemClick(AdapterView<?> parent, View view,
                                     int position, long id) {
        Object object = parent.getItemAtPosition(position);
        if (object == null) {
            return;
        }
        if (object instanceof Cursor) {
            Cursor cursor = (Cursor) object;
            if (cursor.getCount() <= 0) {
                cursor.close();
                return;
            }
            // The cursor returned for this position is wrapped in a model and handed to
            // normalItemClick together with the list it came from.
            TransModel tran = new TransModel(cursor);
            normalItemClick(parent, tran);
        }
    }

    // 长按事件
    @Override
    protected boolean onNormalItemLongClick(AdapterView<?> parent, View view,
                                            int position, long id) {
        // A long press starts multi-select with only the pressed record selected, because
        // clearSelected runs before addSelected.
        Object object = parent.getItemAtPosition(position);
        if (object == null) {
            return true;
        }
        if (object instanceof Cursor) {
            Cursor cursor = (Cursor) object;
            if (cursor.getCount() <= 0) {
                cursor.close();
                return true;
            }
            TransModel tran = new TransModel(cursor);
            clearSelected();
            addSelected("" + tran.getId(), tran.getString("local_path") + "/" + tran.getString("file_name"));
            setModel(SelectModel.MULTISELECT);
        }
        // Returning true on every path consumes the long press, including for null or empty rows.
        return true;
    }

    // 点击上边的栏目代表的操作
    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        // Only ACTION_ITEM_MANAGER has an action; every path returns false.
        switch (item.getItemId()) {
            case ACTION_ITEM_MANAGER:
                setModel(SelectModel.MULTISELECT);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // One dispatcher for the tab titles, the bottom delete button, the open-with menu buttons
        // and the top menu buttons.
        int id = v.getId();
        switch (id) {//选项卡
            case R.id.btn_transport_download:
                mPager.smoothScrollToPage(ID_DOWNLOAD_TAB);
                break;
            case R.id.btn_transport_upload:
                mPager.smoothScrollToPage(ID_UPLOAD_TAB);
                break;
            case R.id.btn_transport_backup:
                mPager.smoothScrollToPage(ID_BACKUP_TAB);
                break;
            case R.id.btn_file_delete: {//删除
                // Delete depends on the visible tab. Downloads get the dialog built by
                // doDeleteDownTranItemDlg, upload and backup call doDelete(false), and a page
                // matching no id does nothing.
                int index = mPager.getActualCurrentPage();
                if (index == ID_DOWNLOAD_TAB) {
                    doDeleteDownTranItemDlg().show();
                } else if (index == ID_UPLOAD_TAB || index == ID_BACKUP_TAB) {
                    doDelete(false);
                }
                break;
            }
            case R.id.btn_offline_wps: {//文件打开选项
                openFileInternal("wps", this.mCurrentSelectFile);
                break;
            }
            case R.id.btn_offline_txt:
                // txt
                openFileInternal("txt_viewer", this.mCurrentSelectFile);
                break;
            case R.id.btn_offline_pdf:
                // pdf
                openFileInternal("pdf_viewer", this.mCurrentSelectFile);
                break;
            case R.id.btn_offline_other:
                // With no file set, this returns before dismissing, so the menu stays open.
                if (this.mCurrentSelectFile == null) {
                    return;
                }
                // 其他方式查看
                IntentBuilder.viewFile(this,
                        this.mCurrentSelectFile.getAbsolutePath());
                // After handing the path to the system viewer, the menu is closed.
                this.fileOpenMenu.dismiss();
                break;
            case R.id.btn_multi_select:
                // Select-all runs on the UI thread, after the waiting dialog shows, as it walks the
                // adapters' cursors. It passes true when the button currently reads select_no_all.
                dialog = LoadingDialogUtil.createMessageDialog(this, getString(R.string.dl_waiting));
                dialog.show();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        doSelectAll(mTopMenu.getBtnMultiSelect().getText().toString()
                                .trim().equals(getString(R.string.select_no_all)));
                    }
                });
                break;
            case R.id.btn_multi_cancel:
                // Cancel clears the selection before leaving multi-select mode, unlike a page
                // change, which only sets the model.
                clearSelected();
                setModel(SelectModel.NORMAL);
                break;
            default:
                break;
        }
    }

    private void openFileInternal(String previewOpenMode, File file) {
        // The file is null only if no menu was ever opened for a file; nothing happens then.
        if (file == null) {
            return;
        }
        //文件传递
        Bundle bundle = new Bundle();
        bundle.putString("file_path", file.getAbsolutePath());
        bundle.putString("file_name", file.getName());
        bundle.putString("preview_open_mode", previewOpenMode);
        bundle.putString("wps_open_mode", "Normal");
        FileUtil.openFile(this, bundle);
        // Only the open-with menu buttons reach this method, so fileOpenMenu has already been
        // created.
        fileOpenMenu.dismiss();
    }

    @Override
    public void onStartTracking(PagedView pagedView) {
    }

    @Override
    public void onStopTracking(PagedView pagedView) {
    }

    @Override
    public void onBackPressed() {
        // In multi-select mode, back leaves that mode and keeps the activity open.
        if (this.getModel() == SelectModel.MULTISELECT) {
            clearSelected();
            setModel(SelectModel.NORMAL);
            return;
        }
        try {
            // The config error toast is reused if finish throws.
            this.finish();
        } catch (Exception e) {
            showMsgToast(this.getString(R.string.load_function_config_error));
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initImageView runs first because initAnimation needs mScreenWidth. initTextView sets
        // mBottomView before initViews may call setModel, and initList runs last since it needs
        // mPager from initViews and starts the query.
        super.onCreate(savedInstanceState);
        initImageView();
        initTextView();
        initViews();
        initAnimation();
        initList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Jumps to the first tab that has running items, download first. Because refreshData fills
        // the adapters on another thread, the counts may still be zero on the first resume.
        if (mDownRunningList.getCount() > 0) {
            mPager.smoothScrollToPage(ID_DOWNLOAD_TAB);
            return;
        }
        if (mUploadRunningList.getCount() > 0) {
            mPager.smoothScrollToPage(ID_UPLOAD_TAB);
        }
        if (mBackUpRunningList.getCount() > 0) {
            mPager.smoothScrollToPage(ID_BACKUP_TAB);
        }
    }

    /**
     * 管理选项加载
     */
    @Override
    public void setModel(SelectModel model) {
        // The inherited model is set first; then the bottom bar follows the mode, and only the
        // visible tab's two adapters are told to rebind.
        super.setModel(model);
        if (model == SelectModel.MULTISELECT) {
            mBottomView.setVisibility(View.VISIBLE);
        } else if (model == SelectModel.NORMAL) {
            mBottomView.setVisibility(View.GONE);
        }
        int index = mPager.getActualCurrentPage();
        if (index == ID_DOWNLOAD_TAB) {
            this.mDownRunningAdatper.notifyDataSetChanged();
            this.mDownFinishedAdapter.notifyDataSetChanged();
            return;
        }
        if (index == ID_UPLOAD_TAB) {
            this.mUploadRunningAdatper.notifyDataSetChanged();
            this.mUploadFinishedAdapter.notifyDataSetChanged();
            return;
        }
        if (index == ID_BACKUP_TAB) {
            this.mBackUpRunningAdatper.notifyDataSetChanged();
            this.mBackUpFinishedAdapter.notifyDataSetChanged();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) asks the running decrypt to stop, interrupting its thread if it is running.
        if (task != null) {
            task.cancel(true);
        }
        // Decrypted copies are written to the per-user temp directory, so it is cleared when the
        // activity is destroyed.
        FileUtil2.deleteFile(new File(UserSafeboxUtil.getTempDir(AppConstants.userGuid)), false);
    }

    private class OpenFileAsyncTask extends AsyncTask<String, Integer, Bundle> {

        @Override
        protected Bundle doInBackground(String... params) {
            // The parameter order is path, suffix and password, matching both execute calls.
            String path = params[0];
            String suffix = params[1];
            String password = params[2];
            Bundle bundle = null;

            File fromFile = new File(path);
            if (fromFile.exists()) {
                // The decrypted file name is the part before the first occurrence of the suffix,
                // e.g. "plan.docx.ysx" with ".ysx" gives "plan.docx". If the suffix is missing,
                // indexOf returns -1 and substring throws.
                String name = fromFile.getName().substring(0, fromFile.getName().indexOf(suffix));
                // The temp directory is created with any missing parents before the decrypted file
                // is written into it.
                if (!new File(UserSafeboxUtil.getTempDir(AppConstants.userGuid)).exists()) {
                    new File(UserSafeboxUtil.getTempDir(AppConstants.userGuid)).mkdirs();
                }
                String deCodeFile = UserSafeboxUtil.getTempDir(AppConstants.userGuid)
                        + File.separator + name;
                // The result code from decrypt goes back in the bundle under "state"; only 0 is
                // treated as success.
                int ret = Cryptography.decrypt(fromFile.getPath(), deCodeFile, password, "");

                bundle = new Bundle();
                bundle.putInt("state", ret);
                // The decrypted path is added only on success, which is how onPostExecute tells
                // success from failure.
                if (ret == 0) {
                    bundle.putString("path", deCodeFile);
                }
            }
            // Null is returned when the source file no longer exists, and onPostExecute then does
            // nothing.
            return bundle;
        }

        @Override
        protected void onPostExecute(Bundle result) {
            // Runs on the UI thread. Office files get the open-with menu; other files open
            // directly with the encryption flag set.
            if (result != null && result.containsKey("path")) {
                String filePath = result.getString("path");
                if (filePath != null) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        if (FileIconHelper.openNormalOfficeValiabe(filePath)) {
                            showFileOpenMenu(file);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("file_path", file.getAbsolutePath());
                            bundle.putString("file_name", file.getName());
                            bundle.putInt("picture_open_type", 1);
                            bundle.putBoolean("encryption", true);
                            FileUtil.openFile(TransportActivity.this, bundle);
                        }
                    }
                }
            } else if (result != null) {
                // A failed decrypt shows the numeric code from Cryptography.decrypt in the toast.
                showMsgToast(getString(R.string.ysx_ui_decode_fail_code, result.getInt("state")));
            }
        }
    }

    public void openAlertDialog(final String path) {
        // A shared dialog layout is reused: the password field is shown, and the message text and
        // eye checkbox are hidden.
        View view = getLayoutInflater().inflate(R.layout.dialog_util, null);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_edittext);
        TextView title = (TextView) view.findViewById(R.id.dialog_message);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.dialog_eye);
        final EditText mEditView = (EditText) view.findViewById(R.id.dialog_edit);
        mEditView.setHint(getString(R.string.intput_pwd));
        relativeLayout.setVisibility(View.VISIBLE);
        title.setVisibility(View.GONE);
        checkBox.setVisibility(View.GONE);
        // The keyboard request is scheduled before the dialog is built, and it fires 200 ms later.
        openInputMethod(mEditView);
        new AlertDialog.Builder(this).setView(view)
                .setPositiveButton(R.string.ysx_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String password = mEditView.getText().toString().trim();
                        // Only non-empty input starts the decrypt task, and that task is stored in
                        // the task field like the automatic one.
                        if (!mEditView.getText().toString().isEmpty()) {
                            task = new OpenFileAsyncTask();
                            task.execute(path, iysxSuffix, password);
                        } else {
                            Toast.makeText(TransportActivity.this, getBaseContext().getString(R.string.empty_input_login_pwd), Toast.LENGTH_LONG).show();
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeInputMethod();
            }
        }).show();
    }

    public void openInputMethod(final EditText mEditText) {
        // Each call creates a Timer whose task runs once, after 200 ms, on the Timer's own thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditText, 0);
            }
        }, 200);
    }

    public void closeInputMethod() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus can return null when nothing has focus; the resulting exception is
            // caught and ignored.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Runs all six content provider queries on a worker thread, then posts the cursor swaps and
     * the label updates back to the UI thread.
     */
    public void refreshData() {
        // The queries run off the UI thread; only the cursor swaps and label updates are posted
        // back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //下载正在传输列表查询
                StringBuilder longBuilder = new StringBuilder(50);
                // Running downloads: status is neither succeeded nor deleted, task_type is
                // download and direct_task is 0.
                longBuilder.append("status").append(" not in(").
                        append(TransModel.STATUS_SUCCEED).
                        append(",").append(TransModel.STATUS_DELETED)
                        .append(")").
                        append(" and ").
                        append("task_type").
                        append(" = ").append(TransModel.TASK_DOWNLOAD).append("").
                        append(" and ").
                        append("direct_task").
                        append(" = ").append(0).append("");
                // With a non-empty account, a match on account is added, escaped with
                // sqlEscapeString; e.g. O'Neil becomes 'O''Neil'. With an empty account, records
                // of every account match.
                if (!TextUtils.isEmpty(getCurrentAccount()))
                    longBuilder.append(" and ").
                            append("account").
                            append(" = ").append(DatabaseUtils.sqlEscapeString(getCurrentAccount()));
                // Downloads are limited to paths containing the space_name string or "Note"; the
                // parentheses keep this OR inside the preceding ANDs.
                longBuilder.append(" and ").
                        append("(").append("local_path").append(" like '%")
                        .append(getString(R.string.space_name)).append("%'").append(" or ")
                        .append("local_path").append(" like '%").append("Note").append("%')");
                mDownTransingCursor = getBaseContext().getContentResolver().query(TransModel.getContentUri(),
                        null, longBuilder.toString(), null, null);

                //下载完成列表查询
                StringBuilder finishedBuilder = new StringBuilder(50);
                finishedBuilder.append("status").append(" in(").
                        append(TransModel.STATUS_SUCCEED).append(")").
                        append(" and ").
                        append("task_type").
                        append(" = ").append(TransModel.TASK_DOWNLOAD).append("").
                        append(" and ").
                        append("direct_task").
                        append(" = ").append(0).append("");
                if (!TextUtils.isEmpty(getCurrentAccount()))
                    finishedBuilder.append(" and ").
                            append("account").
                            append(" = ").append(DatabaseUtils.sqlEscapeString(getCurrentAccount()));
                finishedBuilder.append(" and ").
                        append("(").append("local_path").append(" like '%")
                        .append(getString(R.string.space_name)).append("%'").append(" or ")
                        .append("local_path").append(" like '%").append("Note").append("%')");
                // The finished query sorts by -finished_time DESC; for numeric times, 5 and 9
                // become -5 and -9, so 5 comes first.
                mDownFinishedCursor = getBaseContext().getContentResolver().query(TransModel.getContentUri(),
                        null, finishedBuilder.toString(), null, "-finished_time DESC ");

                //上传正在传输列表查询
                StringBuilder strBuilder = new StringBuilder(50);
                strBuilder.append("status").append(" not in(").
                        append(TransModel.STATUS_SUCCEED).
                        append(",").append(TransModel.STATUS_DELETED)
                        .append(")").
                        append(" and ").
                        append("task_type").
                        append(" = ").append(TransModel.TASK_UPLOAD).append("");
                if (!TextUtils.isEmpty(getCurrentAccount()))
                    strBuilder.append(" and ").
                            append("account").
                            append(" = ").append(DatabaseUtils.sqlEscapeString(getCurrentAccount()));
                // Uploads and backups share a task type and are told apart by is_back, 0 for
                // uploads and 1 for backups; both need is_show = 1.
                strBuilder.append(" and ").
                        append("is_show").append(" = ").
                        append(1).
                        append("").append(" and ").
                        append("is_back").append(" = ").
                        append(0).
                        append("");
                // Upload paths containing ".Jalnedex" are excluded unless they also contain
                // "Note". The parentheses keep this OR from binding to the earlier ANDs.
                strBuilder.append(" and (").
                        append("local_path").
                        append(" not ").
                        append(" like '%").
                        append(".Jalnedex").
                        append("%'").append(" or ")
                        .append("local_path").append(" like '%").append("Note").
                        append("%')");
                mUploadTransingCursor = getBaseContext().getContentResolver().query(TransModel.getContentUri(),
                        null, strBuilder.toString(), null, null);

                //上传完成列表查询
                StringBuilder stringBuilder = new StringBuilder(50);
                stringBuilder.append("status").append(" in(").
                        append(TransModel.STATUS_SUCCEED).append(")").
                        append(" and ").
                        append("task_type").
                        append(" = ").append(TransModel.TASK_UPLOAD).append("");
                if (!TextUtils.isEmpty(getCurrentAccount()))
                    stringBuilder.append(" and ").
                            append("account").append(" = ").
                            append(DatabaseUtils.sqlEscapeString(getCurrentAccount()));
                stringBuilder.append(" and ").
                        append("is_show").append(" = ").
                        append(1).append("").append(" and ").
                        append("is_back").append(" = ").
                        append(0).append("");
                stringBuilder.append(" and (").append("local_path").
                        append(" not ").append(" like '%").append(".Jalnedex").
                        append("%'").
                        append(" or ").append("local_path").
                        append(" like '%").append("Note").append("%')");
                mUploadFinishedCursor = getBaseContext().getContentResolver().query(TransModel.getContentUri(),
                        null, stringBuilder.toString(), null, "-finished_time DESC ");

                //备份列表正在传输
                StringBuilder strBackup = new StringBuilder(50);
                // The backup queries add no local_path filter, unlike the download and upload
                // queries.
                strBackup.append("status").append(" not in(").
                        append(TransModel.STATUS_SUCCEED).
                        append(",").append(TransModel.STATUS_DELETED).
                        append(")").append(" and ").
                        append("task_type").
                        append(" = ").append(TransModel.TASK_UPLOAD).append("");
                if (!TextUtils.isEmpty(getCurrentAccount()))
                    strBackup.append(" and ").
                            append("account").append(" = ").
                            append(DatabaseUtils.sqlEscapeString(getCurrentAccount()));
                strBackup.append(" and ").
                        append("is_show").append(" = ").
                        append(1).append("").
                        append(" and ").append("is_back").append(" = ").
                        append(1).append("");
                // Running lists pass a null sort order, so the provider's default order applies.
                mBackUpTransingCursor = getBaseContext().getContentResolver().query(TransModel.getContentUri(),
                        null, strBackup.toString(), null, null);

                //备份列表完成传输
                StringBuilder strBackFinished = new StringBuilder(50);
                strBackFinished.append("status").append(" in(").
                        append(TransModel.STATUS_SUCCEED).append(")").
                        append(" and ").append("task_type").
                        append(" = ").append(TransModel.TASK_UPLOAD).append("");
                if (!TextUtils.isEmpty(getCurrentAccount()))
                    strBackFinished.append(" and ").
                            append("account").append(" = ").
                            append(DatabaseUtils.sqlEscapeString(getCurrentAccount()));
                strBackFinished.append(" and ").
                        append("is_show").append(" = ").
                        append(1).append("").append(" and ").
                        append("is_back").append(" = ").append(1).
                        append("");
                mBackUpFinishedCursor = getBaseContext().getContentResolver().query(TransModel.getContentUri(),
                        null, strBackFinished.toString(), null, "-finished_time DESC ");
                // Labels read adapter counts, so they must be set after every changeCursor
                // has run.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each adapter gets the cursor from its matching query; the six cursors
                        // are held in fields shared with the rest of the activity.
                        mDownRunningAdatper.changeCursor(mDownTransingCursor);
                        mDownFinishedAdapter.changeCursor(mDownFinishedCursor);
                        mUploadRunningAdatper.changeCursor(mUploadTransingCursor);
                        mUploadFinishedAdapter.changeCursor(mUploadFinishedCursor);
                        mBackUpRunningAdatper.changeCursor(mBackUpTransingCursor);
                        mBackUpFinishedAdapter.changeCursor(mBackUpFinishedCursor);
                        setTextForDownRunCount();
                        setTextForUploadRunCount();
                        setTextForBackUpRunCount();
                    }
                });
            }
        }).start();
    }
}

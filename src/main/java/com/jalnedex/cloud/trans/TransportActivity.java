/*
 * Shows download and upload transfers on two swipeable pages, each with a running list and a
 * completed list backed by content-provider cursors. Nothing loads until onServiceConnected has
 * counted the account and transport service connections. It then registers the network receiver,
 * reads the account, builds the four adapters through loadTabs and hands them the transport
 * service. setMode switches multi-select on and off: it shows or hides the popup action bars and,
 * while selecting, keeps listeners only on the current tab's list. Task results 7, 8 or 9 refresh
 * all adapters and return to normal mode. Item, tab and bar clicks all go to one
 * TransItemListener.
 */
package com.jalnedex.cloud.trans;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.drasalio.android.log.Log;
import cn.drasalio.android.trans.TransModel;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.cloud.widget.LoadingDialog;
import cn.drasalio.widget.PagedView;

import java.util.ArrayList;

public class TransportActivity extends TransBaseActivity implements DialogInterface.OnCancelListener,
        Animation.AnimationListener, PagedView.OnPagedViewChangeListener {
    private static final String transportTag = "TransportActivity";

    public ImageView cursorView;
    public PagedView pager;
    public TransItemListener clickListener;
    public TranslateAnimation slideInAnimation;
    public TranslateAnimation slideOutAnimation;
    /**
     * Reset to zero once it reaches 2 in onServiceConnected, where that threshold triggers setup.
     */
    int connectCount = 0;	// 连接服务计数
    /**
     * Values 1 to 4 stand for running downloads, completed downloads, running uploads and
     * completed uploads in applySelectMode and toggleSelectAll; any other value matches no case
     * there.
     */
    public int currentTab;
    public boolean pagingEnabled = true;
    public ListView runningDownloadList;
    public ListView completedDownloadList;
    public ListView runningUploadList;
    public ListView completedUploadList;
    public PopupWindow topPopup;

    private ArrayList<View> pageViews;
    /**
     * Given only to the two running-list adapters. A message with what == 1 recounts the labels on
     * both pages, and any other message goes to the default Handler handling.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateFirstTabCounts();
                    updateSecondTabCounts();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
    public LinearLayout barLayout;
    public TextView cancelButton;
    public TextView selectAllButton;
    public TextView selectionTitle;
    public PopupWindow bottomPopup;
    public LinearLayout bottomLayout;
    private TextView runningDownloadLabel;
    private TextView completedDownloadLabel;
    private TextView runningUploadLabel;
    private TextView completedUploadLabel;
    private TextView downloadTab;
    private TextView uploadTab;
    private TransAdapter runningDownloadAdapter;
    private TransAdapter completedDownloadAdapter;
    private TransAdapter runningUploadAdapter;
    private TransAdapter completedUploadAdapter;
    /**
     * loadUploadTasks overwrites both cursor fields after loadDownloadTasks, so after loadTabs
     * they hold the upload cursors and the download cursors are reachable only through their
     * adapters.
     */
    private Cursor runningCursor;
    private Cursor completedCursor;
    private TextView deleteButton;

    /**
     * Creates the dialog if none exists yet, so dismiss always has an object to act on; called
     * when setup finishes or the server is lost.
     */
    private void dismissLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(TransportActivity.this, getString(R.string.data_loading));
        }
        loadingDialog.dismiss();
    }

    /**
     * MULTISELECT shows both bars, then keeps listeners only on the list for currentTab and
     * redraws that list. Any other mode clears the selection, hides the bars and restores
     * listeners on all four lists through refreshLists.
     */
    private void applySelectMode(Model mode, int currentTab) {
        if (mode == Model.MULTISELECT) {
            showSelectMode();
            switch (currentTab) {
                case 1:
                    bindTabListeners(1);
                    runningDownloadAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    bindTabListeners(2);
                    completedDownloadAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    bindTabListeners(3);
                    runningUploadAdapter.notifyDataSetChanged();
                    break;
                case 4:
                    bindTabListeners(4);
                    completedUploadAdapter.notifyDataSetChanged();
                    break;
            }
        } else {
            clearSelected();
            hideSelectMode();
            refreshLists();
        }
    }

    /**
     * Lists other than the one numbered currentTab lose their click and long-click listeners, so
     * taps on them do nothing during multi-select. Example: currentTab 3 leaves clickListener only
     * on runningUploadList.
     */
    private void bindTabListeners(int currentTab) {
        runningDownloadList.setOnItemClickListener(currentTab == 1 ? clickListener : null);
        runningDownloadList.setOnItemLongClickListener(currentTab == 1 ? clickListener : null);
        completedDownloadList.setOnItemClickListener(currentTab == 2 ? clickListener : null);
        completedDownloadList.setOnItemLongClickListener(currentTab == 2 ? clickListener : null);
        runningUploadList.setOnItemClickListener(currentTab == 3 ? clickListener : null);
        runningUploadList.setOnItemLongClickListener(currentTab == 3 ? clickListener : null);
        completedUploadList.setOnItemClickListener(currentTab == 4 ? clickListener : null);
        completedUploadList.setOnItemLongClickListener(currentTab == 4 ? clickListener : null);
    }

    /**
     * Inflates the same layout twice, one page for downloads and one for uploads. Both pages
     * therefore share view ids, and each lookup must go through its own page view. pageViews must
     * already exist, which initData ensures.
     */
    private void initPages() {
        LayoutInflater inflater = getLayoutInflater();
        View fristTab = inflater.inflate(R.layout.file_trans_tab_list, null);
        View secondTab = inflater.inflate(R.layout.file_trans_tab_list, null);
        pageViews.add(fristTab);
        pageViews.add(secondTab);
        pager.setAdapter(new ViewListAdapter(pageViews, this));
        pager.setOnPageChangeListener(this);

        runningDownloadList = (ListView) fristTab.findViewById(R.id.trans_ing_list);
        runningDownloadLabel = (TextView) fristTab.findViewById(R.id.label_trans_ing);
        completedDownloadList = (ListView) fristTab.findViewById(R.id.trans_complete_list);
        completedDownloadLabel = (TextView) fristTab.findViewById(R.id.label_trans_complete);

        runningUploadList = (ListView) secondTab.findViewById(R.id.trans_ing_list);
        runningUploadLabel = (TextView) secondTab.findViewById(R.id.label_trans_ing);
        completedUploadList = (ListView) secondTab.findViewById(R.id.trans_complete_list);
        completedUploadLabel = (TextView) secondTab.findViewById(R.id.label_trans_complete);
    }

    /**
     * The running section is hidden completely when its adapter is empty, while the completed
     * label is always updated, even with a count of 0. Example: 3 running and 5 finished downloads
     * put 3 into the running label and 5 into the completed label.
     */
    private void updateFirstTabCounts() {
        int size = runningDownloadAdapter.getCount();
        if (size <= 0) {
            runningDownloadList.setVisibility(View.GONE);
            runningDownloadLabel.setVisibility(View.GONE);
        } else {
            runningDownloadLabel.setVisibility(View.VISIBLE);
            runningDownloadList.setVisibility(View.VISIBLE);
            runningDownloadLabel.setText(getString(R.string.trans_run_label, runningDownloadAdapter.getCount()));
        }
        int completed = completedDownloadAdapter.getCount();
        completedDownloadLabel.setText(getString(R.string.trans_complete_label, completed));
    }

    private void updateSecondTabCounts() {
        int size = runningUploadAdapter.getCount();
        if (size <= 0) {
            runningUploadList.setVisibility(View.GONE);
            runningUploadLabel.setVisibility(View.GONE);
        } else {
            runningUploadLabel.setVisibility(View.VISIBLE);
            runningUploadList.setVisibility(View.VISIBLE);
            runningUploadLabel.setText(getString(R.string.trans_run_label, runningUploadAdapter.getCount()));
        }
        int completed = completedUploadAdapter.getCount();
        completedUploadLabel.setText(getString(R.string.trans_complete_label, completed));
    }


    /**
     * The cursor indicator is half the screen wide (see initUIView), so sliding it by screenWidth
     * / 2 moves it between the left and right half. Example: on a 1080-pixel screen it moves
     * between x 0 and 540 over 200 ms. setFillAfter keeps it at the end position, and both
     * animations call onAnimationEnd, which updates the tab highlight.
     */
    private void initAnimations() {
        slideInAnimation = new TranslateAnimation(screenWidth / 2, 0, 0, 0);
        slideInAnimation.setDuration(200);
        slideInAnimation.setAnimationListener(this);
        slideInAnimation.setFillAfter(true);

        slideOutAnimation = new TranslateAnimation(0, screenWidth / 2, 0, 0);
        slideOutAnimation.setDuration(200);
        slideOutAnimation.setAnimationListener(this);
        slideOutAnimation.setFillAfter(true);
    }


    /**
     * Restores listeners on all four lists, undoing bindTabListeners, and redraws every adapter
     * against the now empty selection.
     */
    private void refreshLists() {
        completedDownloadList.setOnItemClickListener(clickListener);
        completedDownloadList.setOnItemLongClickListener(clickListener);

        runningDownloadList.setOnItemClickListener(clickListener);
        runningDownloadList.setOnItemLongClickListener(clickListener);

        completedUploadList.setOnItemClickListener(clickListener);
        completedUploadList.setOnItemLongClickListener(clickListener);

        runningUploadList.setOnItemClickListener(clickListener);
        runningUploadList.setOnItemLongClickListener(clickListener);

        runningDownloadAdapter.notifyDataSetChanged();
        completedDownloadAdapter.notifyDataSetChanged();

        runningUploadAdapter.notifyDataSetChanged();
        completedUploadAdapter.notifyDataSetChanged();
    }


    private void hideSelectMode() {
        hideTopBar();
        hideBottomBar();
    }

    /**
     * Order matters: updateSelectedCount writes to selectionTitle and deleteButton, which
     * showTopBar and showBottomBar create.
     */
    private void showSelectMode() {
        showTopBar();
        showBottomBar();
        updateSelectedCount();
    }

    /**
     * Inflates a new layout and popup on every call and replaces the references in bottomLayout,
     * bottomPopup and deleteButton. bottom_blank is shown here and hidden again in hideBottomBar.
     */
    private void showBottomBar() {
        bottomLayout = (LinearLayout) LayoutInflater.from(this).
                inflate(R.layout.file_bar_trans_bottom_action, null);
        int height = (int) getResources().getDimension(R.dimen.list_item_height);
        bottomPopup = new PopupWindow(bottomLayout, ViewGroup.LayoutParams.FILL_PARENT, height);
        bottomPopup.setAnimationStyle(R.style.AnimBottom);
        bottomPopup.showAtLocation(barLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        findViewById(R.id.bottom_blank).setVisibility(View.VISIBLE);
        deleteButton = (TextView) bottomLayout.findViewById(R.id.trans_opt_delete);
        deleteButton.setOnClickListener(clickListener);
    }


    private void hideBottomBar() {
        if (bottomPopup != null) {
            bottomPopup.dismiss();
            findViewById(R.id.bottom_blank).setVisibility(View.GONE);
        }
    }

    /**
     * Also clears the selection, so hiding the bar always ends with nothing selected.
     */
    private void hideTopBar() {
        clearSelected();
        if (topPopup != null) {
            topPopup.dismiss();
        }
    }

    /**
     * Builds a new popup on every call; its height is the list item height, and its title and
     * buttons are looked up in the freshly inflated layout.
     */
    private void showTopBar() {
        LinearLayout topLayout = (LinearLayout) LayoutInflater.from(this).
                inflate(R.layout.file_bar_top_action, null);
        selectionTitle = (TextView) topLayout.findViewById(R.id.gd_action_bar_title);
        int height = (int) getResources().getDimension(R.dimen.list_item_height);
        topPopup = new PopupWindow(topLayout, ViewGroup.LayoutParams.FILL_PARENT, height);
        topPopup.setAnimationStyle(R.style.AnimTop);

        int[] location = new int[2];
        downloadTab.getLocationOnScreen(location);

        // y puts the popup's top one bar height above the top edge of the download tab. Example: a
        // tab top at 300 and a height of 96 give y 204.
        topPopup.showAtLocation(barLayout, Gravity.TOP, 0, location[1] - height);
        cancelButton = (TextView) topLayout.findViewById(R.id.btn_multi_cancel);
        selectAllButton = (TextView) topLayout.findViewById(R.id.btn_multi_select);
        cancelButton.setOnClickListener(clickListener);
        selectAllButton.setOnClickListener(clickListener);
    }


    /**
     * The activity is the cancel listener, so cancelling this dialog runs onCancel and closes the
     * screen.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(TransportActivity.this, getString(R.string.data_loading));
        }
        loadingDialog.setOnCancelListener(this);
        loadingDialog.show();
    }

    /**
     * Codes 7, 8 and 9 come from pauseAllTasks, resumeAllTasks or resumeTask, and removeTask. Each
     * makes all four adapters handle a content change and then returns to normal mode, which
     * clears the selection and hides the bars. Other codes are ignored.
     */
    @Override
    public void onTaskResult(int taskType) {
        super.onTaskResult(taskType);
        switch (taskType) {
            case 7:
            case 8:
            case 9:
                runningDownloadAdapter.onContentChanged();
                completedDownloadAdapter.onContentChanged();
                runningUploadAdapter.onContentChanged();
                completedUploadAdapter.onContentChanged();
                setMode(Model.NORMAL);
                break;
        }
    }


    /**
     * Stores the mode first so getMode reflects it, then rebuilds the UI for that mode and the
     * current tab.
     */
    @Override
    public void setMode(Model mode) {
        super.setMode(mode);
        applySelectMode(mode, currentTab);
    }

    /*----------------------implements OnPageChangeListener---------------*/

    @Override
    public void onStartTracking(PagedView view) {

    }

    /**
     * Page 0 slides the cursor back to x 0 and focuses the running download list. Any other page
     * slides it to half width and focuses the running upload list. The tab highlight changes only
     * when the animation ends.
     */
    @Override
    public void onPageChanged(PagedView view, int prevPage, int selectedPage) {
        if (selectedPage == 0) {
            cursorView.startAnimation(slideInAnimation);
            runningDownloadList.requestFocus();
        } else {
            cursorView.startAnimation(slideOutAnimation);
            runningUploadList.requestFocus();
        }
    }

    /**
     * Only 0 and 1 change the highlight; other values leave both tabs as they are.
     */
    public void selectTab(int tab) {
        if (tab == 0) {
            downloadTab.setSelected(true);
            uploadTab.setSelected(false);
        } else if (tab == 1) {
            downloadTab.setSelected(false);
            uploadTab.setSelected(true);
        }
    }

    @Override
    public void onStopTracking(PagedView view) {

    }

    /*----------------------Initialize method---------------*/

    public void initData() {
        // Must run before initBarView and initUIView, which attach clickListener, use screenWidth
        // for the cursor and animations, and fill pageViews.
        clickListener = new TransItemListener(this);
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        pageViews = new ArrayList<View>();
    }

    public void setTitleText() {
        titleView.setText(R.string.str_top_trans);
    }

    @Override
    protected int getContentView() {
        return R.layout.file_trans_manager;
    }

    @Override
    public int getNeedServiceType() {
        return 5;
    }

    /**
     * Runs after the account is read, because both queries filter by currentAccount when it is
     * non-empty. Each page's labels are counted right after its adapters are built, because the
     * count methods read those adapters.
     */
    public void loadTabs() {
        selectTab(0);
        loadDownloadTasks();
        updateFirstTabCounts();
        loadUploadTasks();
        updateSecondTabCounts();
    }

    /**
     * TransModel constants are appended straight into the selection text; only the account is
     * passed as a bound argument.
     */
    public void loadDownloadTasks() {
        StringBuilder builder = new StringBuilder(50);
        //正在下载的任务
        builder.append("status");
        // Running downloads: status not 1404, 1405 or 1406, task_type 1, direct_task 0, local path
        // under ".JalneDex" and not under "Note".
        builder.append(" not in(")
                .append(TransModel.STATUS_SUCCEED).append(",").append(TransModel.STATUS_CAN_NOT_RESUME)
                .append(",").append(TransModel.STATUS_DELETED).append(")");
        builder.append(" and ")
                .append("task_type").append(" = '")
                .append(TransModel.TASK_DOWNLOAD).append("'")
                .append(" and ").append("direct_task").append(" = ")
                .append(0);
        // The account is added as a ? argument only when it is non-empty; otherwise no account
        // filter is added and tasks of every account match.
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(currentAccount)) {
            builder.append(" and ").append("account").append(" = ?");
            selectionArgs = new String[]{currentAccount};
        }

        StringBuilder where = builder.append(" and (").append("local_path").append(" like '%").append(".JalneDex").append("%'");
        where.append(" and ").append("local_path").append(" not like '%").append("Note").append("%')");
        runningCursor = getContentResolver().query(TransModel.getContentUri(), null, where.toString(), selectionArgs, null);


        // Only the running adapter gets messageHandler, which lets it trigger label recounts.
        runningDownloadAdapter = new TransAdapter(currentAccount, TransportActivity.this, runningCursor, messageHandler);
        runningDownloadList.setAdapter(runningDownloadAdapter);
        runningDownloadList.setOnItemClickListener(clickListener);
        runningDownloadList.setOnItemLongClickListener(clickListener);

        builder = new StringBuilder(50);
        builder.append("status");
        // Completed downloads are those whose status is STATUS_SUCCEED; they are ordered by
        // -finished_time, so larger finished_time values come first.
        builder.append(" in('").append(TransModel.STATUS_SUCCEED).append("')")
                .append(" and ").append("task_type").append(" = '")
                .append(TransModel.TASK_DOWNLOAD).append("'")
                .append(" and ").append("direct_task")
                .append(" = ").append(0);
        // The completed query reuses selectionArgs from the running query; both add the account
        // placeholder under the same condition, so the placeholder and argument counts match.
        if (!TextUtils.isEmpty(currentAccount)) {
            builder.append(" and ").append("account").append(" = ?");
        }
        where = builder.append(" and (").append("local_path").append(" like '%").append(".JalneDex").append("%'");
        where.append(" and ").append("local_path").append(" not like '%").append("Note").append("%')");
        // 已完成的任务
        completedCursor = getContentResolver().query(TransModel.getContentUri(), null, where.toString(), selectionArgs, "-finished_time");
        completedDownloadAdapter = new TransAdapter(currentAccount, TransportActivity.this, completedCursor);
        completedDownloadList.setAdapter(completedDownloadAdapter);
        completedDownloadList.setOnItemClickListener(clickListener);
        completedDownloadList.setOnItemLongClickListener(clickListener);
        completedDownloadList.setFastScrollEnabled(false);
        runningDownloadList.setFastScrollEnabled(false);
    }

    public void initBarView(View view) {
        barLayout = (LinearLayout) view.findViewById(R.id.linear_trans_view);
        leftButton = (ImageButton) view.findViewById(R.id.title_left);
        titleView = (TextView) view.findViewById(R.id.title_center);
        rightButton = (ImageButton) view.findViewById(R.id.title_right);

        rightButton.setVisibility(View.GONE);
        //设置监听器
        titleView.setOnClickListener(clickListener);
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
    }

    /**
     * Sets the cursor indicator to half the screen width to match the slide distance in
     * initAnimations, then builds the pages and animations. The loading dialog shown last stays
     * until onServiceConnected or onServerLost dismisses it.
     */
    public void initUIView(View view) {
        downloadTab = (TextView) view.findViewById(R.id.btn_transport_download);
        uploadTab = (TextView) view.findViewById(R.id.btn_transport_upload);
        downloadTab.setOnClickListener(clickListener);
        uploadTab.setOnClickListener(clickListener);

        cursorView = (ImageView) view.findViewById(R.id.cursor);
        ViewGroup.LayoutParams cursorParams = cursorView.getLayoutParams();
        cursorParams.width = screenWidth / 2;
        cursorView.setLayoutParams(cursorParams);

        pager = (PagedView) view.findViewById(R.id.pager);
        initPages();
        initAnimations();
        showLoading();
    }

    /**
     * Mirrors loadDownloadTasks but selects upload tasks with is_show = 1 instead of direct_task =
     * 0, keeping the same account and local_path filters.
     */
    public void loadUploadTasks() {
        StringBuilder builder = new StringBuilder(50);
        builder.append("status");
        builder.append(" not in(").append(TransModel.STATUS_SUCCEED).append(",")
                .append(TransModel.STATUS_CAN_NOT_RESUME).append(",").append(TransModel.STATUS_DELETED).append(")");
        builder.append(" and ").append("task_type").append(" = '")
                .append(TransModel.TASK_UPLOAD).append("'");

        builder.append(" and ").append("is_show").append(" =").append(1);
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(currentAccount)) {
            builder.append(" and ").append("account").append(" = ?");
            selectionArgs = new String[]{currentAccount};
        }
        StringBuilder where = builder.append(" and (").append("local_path").append(" like '%").append(".JalneDex").append("%'");
        where.append(" and ").append("local_path").append(" not like '%").append("Note").append("%')");

        runningCursor = getContentResolver().query(TransModel.getContentUri(), null, where.toString(), selectionArgs, null);
        runningUploadAdapter = new TransAdapter(currentAccount, TransportActivity.this, runningCursor, messageHandler);
        runningUploadList.setAdapter(runningUploadAdapter);
        runningUploadList.setOnItemClickListener(clickListener);
        runningUploadList.setOnItemLongClickListener(clickListener);


        builder = new StringBuilder(50);
        builder.append("status");
        builder.append(" in('").append(TransModel.STATUS_SUCCEED).append("')")
                .append(" and ").append("task_type").append(" = '")
                .append(TransModel.TASK_UPLOAD).append("'")
                .append(" and ").append("is_show").append(" = ").append(1);
        // Reuses selectionArgs from the running query, which holds the account exactly when this
        // placeholder is added.
        if (!TextUtils.isEmpty(currentAccount)) {
            builder.append(" and ").append("account").append(" = ?");
        }
        where = builder.append(" and (").append("local_path").append(" like '%").append(".JalneDex").append("%'");
        where.append(" and ").append("local_path").append(" not like '%").append("Note").append("%')");
        completedCursor = getContentResolver().query(TransModel.getContentUri(), null, where.toString(), selectionArgs, "-finished_time");

        completedUploadAdapter = new TransAdapter(currentAccount, TransportActivity.this, completedCursor);
        completedUploadList.setAdapter(completedUploadAdapter);
        completedUploadList.setOnItemClickListener(clickListener);
        completedUploadList.setOnItemLongClickListener(clickListener);
        completedUploadList.setFastScrollEnabled(false);
        runningUploadList.setFastScrollEnabled(false);
    }

    /**
     * Back first leaves multi-select; it closes the activity only in normal mode.
     */
    public void handleBack() {
        if (getMode() == Model.MULTISELECT) {
            setMode(Model.NORMAL);
        } else {
            finish();
        }
    }

    /**
     * Needs the popup views created by showTopBar and showBottomBar; delete is disabled when
     * nothing is selected.
     */
    public void updateSelectedCount() {
        selectionTitle.setText(getString(R.string.selected_files_size, getSelectedIds().size()));
        if (getSelectedIds().size() <= 0) {
            deleteButton.setEnabled(false);
        } else {
            deleteButton.setEnabled(true);
        }
    }

    /**
     * The button's own text is the toggle state: when it reads file_select_null everything is
     * cleared, otherwise every row in the current tab's cursor is added. A currentTab outside 1 to
     * 4 falls back to runningDownloadAdapter, and a null cursor leaves the button text unchanged.
     */
    public void toggleSelectAll() {
        TransAdapter adapter = runningDownloadAdapter;
        switch (currentTab) {
            case 1:
                adapter = runningDownloadAdapter;
                break;
            case 2:
                adapter = completedDownloadAdapter;
                break;
            case 3:
                adapter = runningUploadAdapter;
                break;
            case 4:
                adapter = completedUploadAdapter;
                break;
        }
        String text = selectAllButton.getText().toString().trim();
        if (text.equals(getString(R.string.file_select_null))) {
            clearSelected();
            selectAllButton.setText(R.string.file_select_all);
        } else {
            Cursor cursor = adapter.getCursor();
            if (cursor != null) {
                // Each row is stored under its id as text, with local_path and file_name joined by
                // "/". Example: id 12, local_path /sdcard/.JalneDex and file_name a.txt store "12"
                // mapped to /sdcard/.JalneDex/a.txt. addSelected skips ids already selected.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    TransModel model = new TransModel(cursor);
                    addSelected(model.getId() + "", model.getString("local_path")
                            + "/" + model.getString("file_name"));
                    cursor.moveToNext();
                }
                selectAllButton.setText(R.string.file_select_null);
            }
        }
        adapter.notifyDataSetChanged();
        updateSelectedCount();
    }

    /**
     * Also dismisses the loading dialog so the user is not left waiting.
     */
    public void onServerLost() {
        showToast(getString(R.string.lost_server_connect));
        dismissLoading();
    }


    /**
     * The highlight follows the pager's actual page rather than the animation's direction; any
     * page other than 0 counts as the upload tab.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (pager == null) {
            return;
        }

        int pos = pager.getActualCurrentPage() == 0 ? 0 : 1;
        selectTab(pos);
    }


    @Override
    public void onAnimationRepeat(Animation animation) {

    }


    @Override
    public void onAnimationStart(Animation animation) {

    }


    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Only the loading dialog registers this listener; cancelling it shows a toast and closes the
     * screen.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        showToast(getString(R.string.data_load_cancel));
        dialog.cancel();
        finish();
    }


    @Override
    protected void onCreateView(View rootView) {
        initData();
        initBarView(rootView);
        setTitleText();
        initUIView(rootView);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException e) {
            // the receiver is only registered once both services are connected
            e.printStackTrace();
        }
    }

    /**
     * Reports pause and resume to the Umeng analytics agent, paired with onResume below.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Setup waits for two connections of ACCOUNT_SERVICE or TRANSPORT_SERVICE. Example: account
     * connects (count 1), transport connects (count 2), then the count resets, the receiver is
     * registered and the tabs load. If reading the account fails, onServerLost runs, but loadTabs
     * still runs with whatever currentAccount already held.
     */
    @Override
    protected void onServiceConnected(int serviceType) {
        if (serviceType == ACCOUNT_SERVICE || serviceType == TRANSPORT_SERVICE) {
            connectCount++;
        }

        if (connectCount >= 2) {
            connectCount = 0;
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            try {
                currentAccount = fetchCurrentAccount();
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(transportTag, "getCurrentAccount failed" + e);
                onServerLost();
            }
            loadTabs();
            // The adapters exist only after loadTabs, so the transport service is handed to them
            // afterwards.
            runningDownloadAdapter.setTransService(mTransService);
            completedDownloadAdapter.setTransService(mTransService);
            runningUploadAdapter.setTransService(mTransService);
            completedUploadAdapter.setTransService(mTransService);
            dismissLoading();
        }
    }

    @Override
    protected void onServiceDisConnected(int serviceType) {
        super.onServiceDisConnected(serviceType);
        // Service types 1 and 4 report a lost server; the superclass handles every type first.
        if (serviceType == 1 || serviceType == 4) {
            onServerLost();
        }
    }
}

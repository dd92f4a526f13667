/*
 * Shows the contents of one cloud folder in a pull-to-refresh list. From that list the user can
 * open subfolders and files, select several items, and upload, download, move, rename, delete or
 * search, mostly through base-class operations. onCreateView reads an optional "bundle" extra to
 * pick the starting folder, binds the views and registers a transfer-status receiver and a
 * connectivity receiver; all button clicks go through buttonClickListener. Tapping a folder saves
 * the current one in fileInfoCache and loads the new one, while long presses switch to
 * multi-select. Picked upload paths arrive in onActivityResult and are mapped by uploadFiles and
 * copyFilesToDir into uploadPathMap against a per-batch temp directory. onServiceConnected waits
 * for five connection callbacks, then requests a cloud token, logs in and reloads the list.
 */
package com.jalnedex.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.drasalio.android.MidConstants;
import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.trans.TransModel;
import cn.drasalio.android.utils.Preferences;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.activity.safebox.Cloud.CloudAlbumListActivity;
import com.jalnedex.api.CloudTokenRequest;
import com.jalnedex.callback.TokenCallback;
import com.jalnedex.bean.ConfigHolder;
import com.jalnedex.cloud.browser.FileBrowserBasicActivity;
import com.jalnedex.cloud.browser.FileBrowserBasicViewActivity;
import com.jalnedex.cloud.browser.FileBrowserCoreActivity;
import com.jalnedex.cloud.browser.FileInfoAdapter;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.NetworkActionListener;
import com.jalnedex.util.NetworkChecker;
import com.jalnedex.util.UserSafeboxUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as both the click and the long-click listener for list rows; setMode detaches the
 * long-click listener while multi-select is active.
 */
public class FileBrowserActivity extends FileBrowserBasicViewActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = FileBrowserActivity.class.getSimpleName();
    private LinearLayout headerLayout;
    private LinearLayout bottomBar;
    private Button uploadButton, downloadButton;
    private Bundle intentBundle;
    /**
     * Holds the folder fid captured when an upload batch starts, so uploadFile sends files to the
     * folder shown at that moment even if the user has since moved to another folder.
     */
    private long currentFolderId;
    /**
     * Filled only in onServiceConnected; accountPreferences is the preference file named by the
     * "chivalrous_num" entry of the "preferences" file.
     */
    private SharedPreferences preferences2;
    private SharedPreferences accountPreferences;
    /**
     * copyFilesToDir only ever adds entries to this map, including across its recursive calls, so
     * uploadFiles clears it before each new batch.
     */
    ConcurrentHashMap<String, String> uploadPathMap = new ConcurrentHashMap<>();// key
    // :
    // source file path,
    // value: target directory
    final SafeboxEntity uploadEntity = new SafeboxEntity();
    /**
     * uploadFile clears this buffer on every call, so it holds at most one path.
     */
    final ArrayList<String> uploadPaths = new ArrayList<>();

    /**
     * Counts service connection callbacks; it is reset to zero when it reaches five, and that is
     * also when the token request is started.
     */
    int serviceCounter = 0;

    /**
     * 点击事件的监听器
     */
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches by view id. Upload, download, move, rename, new folder and search run
            // only when checkAccountValid passes. Delete, sorting, select-all, cancel, the
            // transfer page and the album screen run without that check.
            switch (v.getId()) {
                case R.id.title_left:
                    onBack();
                    break;
                case R.id.btn_upcloud:
                    if (checkAccountValid()) {
                        openUploadGate();
                    }
                    break;
                case R.id.btn_downcloud:
                    Intent intent_downcloud = new Intent(getBaseContext(), CloudAlbumListActivity.class);
                    startActivity(intent_downcloud);
                    // Opening the cloud album screen also hides its red-dot badge; the same
                    // happens for btn_cloud_down below.
                    hideDownRedDot();
                    break;
                case R.id.btn_file_trans:
                    hideTransRedDot();
                    openTransportPage();
                    break;
                case R.id.title_right:
                    // Same upload path as btn_upcloud, but it records an analytics event first.
                    MobclickAgent.onEvent(getBaseContext(), "encryption_cloud_right_add");
                    if (checkAccountValid()) {
                        openUploadGate();
                    }
                    break;
                case R.id.btn_cloud_down:
                    Intent intent_cloud_down = new Intent(getBaseContext(), CloudAlbumListActivity.class);
                    startActivity(intent_cloud_down);
                    hideDownRedDot();
                    break;
                case R.id.btn_file_sort:

                    toComparator(headerLayout);

                    break;

                case R.id.btn_multi_select:
                    toggleSelectAll();
                    break;
                case R.id.btn_multi_cancel:
                    exitMultiSelect();
                    break;
                case R.id.file_opt_download:
                    MobclickAgent.onEvent(getBaseContext(), "encryption_cloud_download");
                    if (checkAccountValid()) {
                        showSafeboxChooser();
                    }
                    break;
                case R.id.file_opt_delete:
                    MobclickAgent.onEvent(getBaseContext(), "encryption_cloud_delete");
                    deleteFile();
                    break;
                case R.id.file_opt_move:
                    MobclickAgent.onEvent(getBaseContext(), "encryption_cloud_move");
                    if (checkAccountValid()) {
                        openMoveTarget();
                    }
                    break;
                case R.id.file_opt_rename:
                    MobclickAgent.onEvent(getBaseContext(), "encryption_cloud_ername");
                    if (checkAccountValid()) {
                        renameFile();
                    }
                    break;
                case R.id.btn_file_mkdir:
                    if (checkAccountValid()) {
                        createFolder();
                    }
                    break;
                case R.id.btn_file_find:
                    if (checkAccountValid()) {
                        openSearch();
                    }
                    break;
            }
        }
    };

    /**
     * Used with cancellable progress dialogs. Cancelling shows a toast, asks the action service to
     * cancel the action at selectedIndex, then closes the dialog. If cancelAction throws
     * RemoteException, the trace is printed and dialog.cancel is skipped.
     */
    public DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            try {
                showToast(getResources().getString(
                        R.string.data_load_cancel));
                // The action service is null until it is bound; a cancel before then only shows
                // the toast and closes the dialog.
                if (mActionService != null) {
                    mActionService.cancelAction(selectedIndex);
                }

                dialog.cancel();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Handles transfer status broadcasts. Only a successful upload reloads the list; other upload
     * statuses are ignored, and non-upload tasks are only logged.
     */
    private BroadcastReceiver fileReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(MidConstants.ACTION_SERV_TRANS)) {
                int statu = intent.getIntExtra("status", 0);
                // A missing task_type is treated as an upload, and a missing status as 0.
                int type = intent.getIntExtra("task_type", TransModel.TASK_UPLOAD);
                if (type == TransModel.TASK_UPLOAD) {
                    if (statu == TransModel.STATUS_SUCCEED) {
                        refreshList();
                    }
                } else {

                    Log.i(TAG, "status === " + statu);
                }
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.file_browser_content_view;
    }

    @Override
    public int getNeedServiceType() {
        return 31;
    }

    /**
     * Seeds currentFolder from the "files" parcelable in the bundle kept by readBundleExtra, so it
     * must run after that method. Without that parcelable the browser starts at the root: fid, gid
     * and parent 0, the top-level title and the attr value the code sets for the root. It also
     * registers the transfer and connectivity receivers.
     */
    private void initFileInfo() {
        FileInfo file = null;
        if (intentBundle != null)
            file = intentBundle.getParcelable("files");
        if (file != null) {
            currentFolder.fid = file.fid;
            currentFolder.gid = file.gid;
            currentFolder.name = file.name;
            currentFolder.parent = file.parent;
            currentFolder.attr = file.attr;
        } else {
            currentFolder.fid = 0L;
            currentFolder.gid = 0L;
            currentFolder.name = getString(R.string.str_top_1_title);
            currentFolder.parent = 0L;
            currentFolder.attr = 16;
        }
        registerReceiver(fileReceiver, new IntentFilter(
                MidConstants.ACTION_SERV_TRANS));
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Binds the title-bar views to base-class fields and routes their clicks to
     * buttonClickListener; the right-hand menu button starts hidden.
     */
    private void initTitleBar() {
        anchorView = findViewById(R.id.whole_view);
        backButton = (ImageButton) findViewById(R.id.title_left);
        titleText = (TextView) findViewById(R.id.title_center);
        menuButton = (ImageButton) findViewById(R.id.title_right);
        menuButton.setVisibility(View.GONE);
        titleText.setOnClickListener(buttonClickListener);
        backButton.setOnClickListener(buttonClickListener);
        menuButton.setOnClickListener(buttonClickListener);
    }

    /**
     * Both branches show the back button and differ only in the title: the current folder name
     * when a bundle was passed, the top-level title otherwise.
     */
    private void updateTitle() {
        if (intentBundle != null) {
            setTitleText(currentFolder.name);
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            setTitleText(getString(R.string.str_top_1_title));
        }
    }

    /**
     * Builds the list over fileList with the empty view and adapter, wires the row and refresh
     * listeners, and connects the toolbar buttons to buttonClickListener.
     */
    private void initViews() {
        contentView = findViewById(android.R.id.empty);
        itemAdapter = new FileInfoAdapter(this, fileList);
        listView = (PullToRefreshListView) findViewById(R.id.file_path_list);
        bottomBar = (LinearLayout) findViewById(R.id.linear_bottom_bar);
        uploadButton = (Button) findViewById(R.id.btn_upcloud);
        downloadButton = (Button) findViewById(R.id.btn_downcloud);
        listView.setEmptyView(contentView);
        listView.setAdapter(itemAdapter);
        listView.setScrollingWhileRefreshingEnabled(true);
        // The long-click listener goes on the inner ListView from getRefreshableView, while item
        // clicks are set on the wrapper; setMode later swaps only the inner long-click listener.
        listView.getRefreshableView().setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);
        // Pulling works only from the top; setMode disables pulling in multi-select and restores
        // this mode on return to normal.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Before reloading, the pull header's last-updated label is set to the current
                // date and time in abbreviated form.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                refreshList();
            }
        });
        headerLayout = (LinearLayout) findViewById(R.id.header_layout);
        ImageButton btnTransport = (ImageButton) findViewById(R.id.btn_file_trans);
        ImageButton btnMkdir = (ImageButton) findViewById(R.id.btn_file_mkdir);
        ImageButton btnSearch = (ImageButton) findViewById(R.id.btn_file_find);
        ImageButton btnSort = (ImageButton) findViewById(R.id.btn_file_sort);
        ImageButton btnDownCloud = (ImageButton) findViewById(R.id.btn_cloud_down);

        btnTransport.setOnClickListener(buttonClickListener);
        btnMkdir.setOnClickListener(buttonClickListener);
        btnSearch.setOnClickListener(buttonClickListener);
        btnSort.setOnClickListener(buttonClickListener);
        btnDownCloud.setOnClickListener(buttonClickListener);
        downloadButton.setOnClickListener(buttonClickListener);
        uploadButton.setOnClickListener(buttonClickListener);
        bottomBar.setVisibility(View.VISIBLE);
        registerReceiver(fileReceiver, new IntentFilter(
                MidConstants.ACTION_SERV_TRANS));
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Returns true at once unless the base flag mIsAccountOutOfDate is set. In that case it opens
     * the account's own preference file, named by the stored "chivalrous_num" value (empty string
     * if absent), plus the "sysconfig" file. setSpaceSize's result then decides; when it is false,
     * a toast reports that the account is out of date. The local accountPreferences hides the
     * field of the same name, so the field is left unchanged.
     */
    private boolean checkAccountValid() {
        if (mIsAccountOutOfDate) {
            SharedPreferences preferences = getSharedPreferences("preferences",
                    MODE_PRIVATE);
            String username = preferences.getString("chivalrous_num", "");
            SharedPreferences accountPreferences = getSharedPreferences(
                    username, MODE_PRIVATE);

            SharedPreferences sysPreferences = getSharedPreferences(
                    "sysconfig", MODE_PRIVATE);
            if (setSpaceSize(accountPreferences, sysPreferences)) {
                return true;
            } else {
                showToast(getString(R.string.account_is_out_of_date));
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Runs a network check; if the user proceeds, the cloud-type safebox path is passed to
     * downloadAll. Cancelling does nothing.
     */
    private void showSafeboxChooser() {
        NetworkChecker ch = new NetworkChecker(this);
        ch.setListener(new NetworkActionListener() {
            @Override
            public void onProceed() {
                downloadAll(UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.CLOUD));
            }

            @Override
            public void onCancel() {

            }
        });
        ch.checkNetwork();
    }

    /**
     * intentBundle is replaced only when the intent carries a "bundle" extra, so an intent without
     * one keeps the earlier bundle.
     */
    private void readBundleExtra(Intent intent) {
        if (intent.getExtras() != null && intent.getExtras().containsKey("bundle"))
            intentBundle = intent.getExtras().getBundle("bundle");
    }

    private void openItem(FileInfo info) {
        // Nothing happens unless checkNetworkState reports OK.
        if (checkNetworkState() != FileBrowserBasicActivity.State.OK)
            return;
        if (FileInfo.isFolder(info.attr)) {
            clearSelection();
            // The current folder is cached under its fid before currentFolder is reassigned, so
            // the parent is stored rather than the folder being opened.
            fileInfoCache.put(currentFolder.fid, currentFolder);
            currentFolder = info;
            setTitleText(currentFolder.name);
            backButton.setVisibility(View.VISIBLE);
            titleText.setCompoundDrawables(null, null, null, null);
            onPreRefresh();
            refreshList();
        } else {
            clearSelection();
            openFile(info);
        }
    }


    /**
     * Only forwards to onPreRefresh, which is empty in this class.
     */
    public void refreshView() {
        onPreRefresh();
    }

    /**
     * These four methods toggle the red-dot badges on the transfer and cloud-album buttons by view
     * id; the click handler hides each badge when its screen is opened.
     */
    public void showTransRedDot() {
        findViewById(R.id.trans_redround).setVisibility(View.VISIBLE);
    }

    public void hideTransRedDot() {
        findViewById(R.id.trans_redround).setVisibility(View.GONE);
    }

    public void showDownRedDot() {
        findViewById(R.id.down_redround).setVisibility(View.VISIBLE);
    }

    public void hideDownRedDot() {
        findViewById(R.id.down_redround).setVisibility(View.GONE);
    }

    /**
     * Task types 2, 3, 4 and 6 first leave multi-select mode; every type then reloads the list.
     * onActivityResult calls this with 3 when a move is not started.
     */
    @Override
    protected void onTaskFinished(int type) {
        switch (type) {
            case 2:
            case 3:
            case 4:
                exitMultiSelect();
                break;
            case 6:
                exitMultiSelect();
                break;
        }
        refreshList();
    }

    /**
     * Checks the network first. On proceed, it runs on the UI thread: it records the current fid
     * in currentFolderId, creates a fresh temp directory, stores that as uploadEntity's item path,
     * rebuilds uploadPathMap from the picked "paths" via copyFilesToDir and hands the map to
     * UserSafeboxUtil.decryptMap. A missing or empty list still creates the directory but leaves
     * the map empty.
     */
    public void uploadFiles(final Intent intent) {
        NetworkChecker ch = new NetworkChecker(this);
        ch.setListener(new NetworkActionListener() {
            @Override
            public void onProceed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FileBrowserActivity.this.currentFolderId = FileBrowserActivity.this.currentFolder.fid;
                        // Each batch gets its own folder named with the yyyyMMdd_hhmmss pattern
                        // under cloudUploadTempDir, which sits beside the cloud safebox directory
                        // because getParent is used.
                        File safeboxDir = new File(UserSafeboxUtil
                                .getTypeDir(UserSafeboxUtil.SafeType.CLOUD).getParent() + File.separator + "cloudUploadTempDir" + File.separator + DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)));

                        if (!safeboxDir.exists()) {
// 创建目录
                            safeboxDir.mkdirs();
                        }

                        FileBrowserActivity.this.uploadEntity.setItemPath(safeboxDir.getPath());
                        ArrayList<String> paths = intent.getExtras()
                                .getStringArrayList("paths");
                        // Cleared here because copyFilesToDir only adds to the shared map.
                        FileBrowserActivity.this.uploadPathMap.clear();
                        if (paths != null && paths.size() > 0) {
                            ConcurrentHashMap<String, String> copyPathMap = FileBrowserActivity.this
                                    .copyFilesToDir(paths,
                                            FileBrowserActivity.this.uploadEntity.getItemPath());
                            UserSafeboxUtil.decryptMap(FileBrowserActivity.this, copyPathMap);
                        }
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
        ch.checkNetwork();

    }

    /**
     * After the base class switches mode, multi-select removes the long-click listener, disables
     * pulling and shows both action bars with the selection state. Normal mode restores the
     * listener and pulling and hides the bars. notifyDataSetChanged then redraws the rows for the
     * new mode.
     */
    @Override
    public void setMode(FileBrowserCoreActivity.Model model) {
        super.setMode(model);
        switch (getMode()) {
            case MULTISELECT:
                listView.getRefreshableView().setOnItemLongClickListener(null);
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
                showTopActionBar(buttonClickListener);
                showBottomActionBar(buttonClickListener);
                updateSelectionUi();
                break;
            case NORMAL:
                listView.getRefreshableView().setOnItemLongClickListener(this);
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                hideTopActionBar();
                hideBottomActionBar();
                break;
        }
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Records where each source file belongs, without copying any bytes. A regular file maps to
     * targetDirectory. A directory gets a same-named subdirectory created under targetDirectory,
     * and its direct entries go through a recursive call with that subdirectory. Example: paths
     * [/a/x.txt, /a/d], where d holds y.txt, and target T give {/a/x.txt -> T, /a/d/y.txt -> T/d}
     * and create T/d. Null arguments and nonexistent paths add nothing. The shared uploadPathMap
     * itself is returned.
     */
    public ConcurrentHashMap<String, String> copyFilesToDir(
            ArrayList<String> paths, String targetDirectory) {
        if (paths != null && targetDirectory != null) {
            for (String oldPath : paths) {
                File file = new File(oldPath);
                if (file.isFile() && file.exists()) {
                    uploadPathMap.put(file.getPath(), targetDirectory);
                } else if (file.isDirectory() && file.exists()) {// 如果是文件夹,遍历直接子文件
                    ArrayList<String> dirContentPaths = new ArrayList<>();
                    String newPath = targetDirectory + "/" + file.getName();
                    File newDirectory = new File(newPath);
                    if (!newDirectory.exists()) {
                        newDirectory.mkdirs();
                    }
                    File[] listFiles = file.listFiles();
                    // listFiles returns null when the directory cannot be read; then no entries
                    // are added.
                    if (listFiles != null) {
                        for (File dirFile : listFiles) {
                            dirContentPaths.add(dirFile.getPath());
                        }
                    }
                    copyFilesToDir(dirContentPaths, newPath);// 递归调用自身
                }
            }
        }
        return uploadPathMap;
    }

    /**
     * Looks for a file with the same name as filePath directly inside uploadEntity's item path and
     * uploads it to currentFolderId. For example, /a/x.txt with item path T uploads T/x.txt. The
     * source must still exist; if either file is missing, a failure toast is posted on the UI
     * thread.
     */
    public void uploadFile(String filePath) {
        uploadPaths.clear();
        File file = new File(filePath);
        if (file.exists()) {
            File targetFile = new File(uploadEntity.getItemPath() + "/"
                    + file.getName());
            if (targetFile.exists()) {
                uploadPaths.add(targetFile.getPath());
            }
        }
        String[] paths = uploadPaths.toArray(new String[0]);
        if (paths.length > 0) {
            uploadFiles(currentFolderId, paths, true);
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showToast(getString(R.string.upload_task_added_failed)
                            + "\n"
                            + getString(R.string.upload_file_path_illegal));
                }
            });
        }
    }

    /**
     * After the base class stops refreshing, an empty adapter gets the empty-folder message and
     * icon with the add tip hidden. onPostRefresh, which is empty here, runs in every case.
     */
    @Override
    protected void stopRefresh() {
        super.stopRefresh();
        if (itemAdapter.getCount() == 0) {
            TextView tv = ((TextView) contentView.findViewById(R.id.empty_message));
            tv.setText(R.string.empty_folder);
            ((ImageView) contentView.findViewById(R.id.empty_image)).setImageResource(R.drawable.icon_empty_folder);
            ((ImageView) contentView.findViewById(R.id.empty_add_tips)).setVisibility(View.GONE);
        }
        onPostRefresh();
    }

    /**
     * Only RESULT_OK with data is handled, by request code. 10 uploads the picked paths, 12 moves
     * the selection to the folder in the "PATH" parcelable, and 11 toasts the "PATH" string and
     * downloads there. A cancelled result reloads the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 10:

                    uploadFiles(data);
                    break;
                case 12:
                    // 移动至
                    FileInfo fi = data.getExtras().getParcelable("PATH");
                    // A missing folder becomes -1. Picking the current folder shows a toast, and
                    // both that case and -1 go on to onTaskFinished(3), which leaves multi-select
                    // and reloads. Only an actual move breaks out early.
                    long newFolderId = fi != null ? fi.fid : -1L;
                    if (newFolderId == currentFolder.fid) {
                        showToast(getString(R.string.parent_not_change));
                    } else if (newFolderId != -1L) {
                        onPreRefresh();
                        moveSelected(newFolderId);
                        break;
                    }
                    onTaskFinished(3);
                    break;
                case 11:
                    String path = data.getExtras().getString("PATH");
                    showToast(path);
                    downloadAll(path);
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            refreshList();
        }
    }

    /**
     * In multi-select, back returns to normal mode and clears the selection instead of leaving the
     * folder; otherwise onBack handles it.
     */
    @Override
    public void onBackPressed() {
        if (getMode() == FileBrowserCoreActivity.Model.MULTISELECT) {
            setMode(FileBrowserCoreActivity.Model.NORMAL);
            clearSelection();
        } else {
            onBack();
        }
    }

    /**
     * The order matters. readBundleExtra fills intentBundle, which initFileInfo and updateTitle
     * read, and initTitleBar must bind backButton before updateTitle sets its visibility.
     */
    @Override
    protected void onCreateView(View view) {
        readBundleExtra(getIntent());
        initFileInfo();
        initTitleBar();
        updateTitle();
        initViews();
        refreshView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers are unregistered here, after the base class teardown.
        unregisterReceiver(fileReceiver);
        unregisterReceiver(networkReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows whose item is not a FileInfo are ignored. Selection is keyed by the fid as a
        // string.
        Object itemObject = parent.getItemAtPosition(position);
        if (itemObject != null && itemObject instanceof FileInfo) {
            FileInfo file = (FileInfo) itemObject;
            switch (getMode()) {
                case MULTISELECT:
                    String fid = "" + file.fid;
                    // In multi-select, a tap flips the check icon directly on the tapped row view
                    // and updates the selection and action bars; in normal mode the item is
                    // opened.
                    if (isSelected(fid)) {
                        ((ImageView) view.findViewById(R.id.file_operation)).setImageResource(R.drawable.icon_file_unchecked);
                        deselectFile(fid);
                    } else {
                        ((ImageView) view.findViewById(R.id.file_operation)).setImageResource(R.drawable.icon_file_checked);
                        selectFile(fid, file);
                    }
                    updateSelectionUi();
                    break;
                case NORMAL:
                    openItem(file);
                    break;
            }

        }
    }

    /**
     * Works like onItemClick in multi-select. In normal mode, the pressed item becomes the only
     * selection and multi-select starts. Returning true consumes the press so no click follows;
     * false is returned for rows without a FileInfo.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object itemObject = parent.getItemAtPosition(position);
        if (itemObject != null && itemObject instanceof FileInfo) {
            FileInfo file = (FileInfo) itemObject;
            String fid = "" + file.fid;
            switch (getMode()) {
                case MULTISELECT:
                    if (isSelected(fid)) {
                        ((ImageView) view.findViewById(R.id.file_operation)).setImageResource(R.drawable.icon_file_unchecked);
                        deselectFile(fid);
                    } else {
                        ((ImageView) view.findViewById(R.id.file_operation)).setImageResource(R.drawable.icon_file_checked);
                        selectFile(fid, file);
                    }
                    updateSelectionUi();
                    break;
                case NORMAL:
                    clearSelection();
                    selectFile(fid, file);
                    setMode(FileBrowserCoreActivity.Model.MULTISELECT);
                    break;
            }
            return true;
        }
        return false;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////
    // UI interaction
    // ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In multi-select, if the selected file is the current folder itself, any key restores the
        // long-click listener and hides both action bars without changing the mode. The key is
        // always passed on to the base class.
        if (selectedFile != null && selectedFile.fid == currentFolder.fid && getMode() == FileBrowserCoreActivity.Model.MULTISELECT) {
            listView.getRefreshableView().setOnItemLongClickListener(this);
            hideTopActionBar();
            hideBottomActionBar();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the stored one and its bundle is re-read, but the current folder
        // and list are not reloaded here.
        setIntent(intent);
        readBundleExtra(getIntent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // refreshView already calls onPreRefresh; once the account and action services are bound,
        // it is called again, and in this class it does nothing.
        refreshView();
        if (mAccountService != null && mActionService != null) {
            onPreRefresh();
        }

    }

    /**
     * Every listed service type adds one to the counter, and unknown types are ignored. After five
     * callbacks in total, the counter resets, the preference files are loaded and a cloud token
     * request is started.
     */
    @Override
    protected void onServiceConnected(int serviceType) {
        Log.i("FileBrowserBasicActivity", "onServiceConnected"+ serviceType);
        switch(serviceType) {
            case ACCOUNT_SERVICE:
            case ACTION_SERVICE:
                serviceCounter++;
                break;
            case TRANSPORT_SERVICE:
            case VIEW_SERVICE:
            case THUMB_SERVICE:
                serviceCounter++;
                break;
            default:
                break;
        }
        if (serviceCounter >= 5) {
            serviceCounter = 0;
            preferences2 = FileBrowserActivity.this.getSharedPreferences("preferences", MODE_PRIVATE);
            accountPreferences = getSharedPreferences(preferences2.getString("chivalrous_num", ""), MODE_PRIVATE);
            CloudTokenRequest request = new CloudTokenRequest(this);
            request.setCallback(new TokenCallback() {

                @Override
                public void getTokenFail(String message) {

                }

                @Override
                public void getTokenSuccess(final ConfigHolder config) {
                    try {
                        setAccountValidity(accountPreferences);
                        fetchCurrentAccount();
                        setPrefContent();
                        //sso login
                        Preferences instance = Preferences.getCommon(getBaseContext());
                        String account = instance.getString("account", "");
                        String password = instance.getString(account
                                , "");
                        mAccountService.ssoLogin(account, password, mServerUrl, true,
                                new BasicCallback(getBaseContext()) {
                                    @Override
                                    protected void updateUI(Result result) {
                                        refreshList();
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            });
            request.initRequestQueue();

        }
    }

    /**
     * Empty hooks in this class. onPreRefresh is called by refreshView, openItem, onResume and
     * onActivityResult, and onPostRefresh by stopRefresh.
     */
    @Override
    protected void onPreRefresh() {

    }

    @Override
    protected void onPostRefresh() {

    }
}

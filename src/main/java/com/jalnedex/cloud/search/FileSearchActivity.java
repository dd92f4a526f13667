/*
 * Lets the user search the cloud drive for files whose names contain a keyword, and then act on
 * the matches. A click on the search button checks the network and the keyword, then shows a
 * progress dialog. It posts a task that looks up a folder at a fixed path, stores it in
 * searchCondition and runs the remote search. The search callback moves to the UI thread, refills
 * the shared fileList and refreshes the adapter. A long press enters multi-select, where the
 * action bars start download, delete, move and rename; when tasks 2, 3, 4 or 6 finish, the search
 * runs again.
 */
package com.jalnedex.cloud.search;

import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.common.SearchCondition;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.utils.StringUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.cloud.browser.FileBrowserBasicActivity;
import com.jalnedex.cloud.browser.FileBrowserBasicViewActivity;
import com.jalnedex.cloud.browser.FileBrowserCoreActivity;
import com.jalnedex.cloud.browser.FileInfoAdapter;
import com.jalnedex.fragment.main.FileBrowserActivity;
import com.jalnedex.util.LoadingDialogUtil;

/**
 * 文件搜索界面
 */
public class FileSearchActivity extends FileBrowserBasicViewActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * onTaskFinished reruns the search by clicking searchButton, so initSearchHeader must bind
     * both of these views before any task ends.
     */
    private EditText searchInput;
    private ImageView searchButton;
    /**
     * A new dialog is made for each search. The lookup and search callbacks dismiss it on both
     * success and failure.
     */
    private Dialog progressDialog;
    /**
     * setSearchCondition builds this from the looked-up folder and doSearch reads it, so it stays
     * null until the first folder lookup succeeds.
     */
    private SearchCondition searchCondition;
    /**
     * The default constructor binds this handler to the looper of the thread that builds the
     * activity; it is used to run the search after the click handler returns.
     */
    private Handler handler = new Handler();

    /**
     * On cancel, asks the action service to cancel the action whose id doSearch stored in
     * selectedIndex, then cancels the dialog.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            try {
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
     * Counts service connections in onServiceConnected and goes back to 0 once it reaches 3.
     */
    private int serviceConnectCount = 0;

    private void initTitle() {
        titleText.setText(getString(R.string.file_search));
    }

    private void initData() {
    }

    /**
     * Uses the search field's window token, so the field must already be bound.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Runs on the UI thread after every search callback. An empty result list shows the no-result
     * toast before the empty onPostRefresh hook runs.
     */
    private void checkSearchResult() {
        if (fileList.isEmpty()) {
            showToast(getString(R.string.no_such_search_result));
        }

        onPostRefresh();
    }

    private void initTitleBar(View rootView) {
        anchorView = rootView.findViewById(R.id.whole_view);
        backButton = (ImageButton) rootView.findViewById(R.id.title_left);
        titleText = (TextView) rootView.findViewById(R.id.title_center);
        menuButton = (ImageButton) rootView.findViewById(R.id.title_right);

        menuButton.setVisibility(View.GONE);

        //处理事件
        backButton.setOnClickListener(this);
    }

    /**
     * The adapter wraps the shared fileList, so results appear by changing fileList and then
     * calling notifyDataSetChanged. Long clicks are registered on the inner ListView returned by
     * getRefreshableView.
     */
    private void initListView(View rootView) {
        contentView = rootView.findViewById(android.R.id.empty);
        itemAdapter = new FileInfoAdapter(this, fileList);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.file_path_list);
        listView.setEmptyView(contentView);
        listView.setAdapter(itemAdapter);
        listView.setEmptyView(contentView);
        listView.setAdapter(itemAdapter);
        listView.getRefreshableView().setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);
        // Pulling is turned off, so the list changes only through the search flow.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /**
     * Swaps the normal header for the search header; a single-line field keeps the keyword on one
     * line.
     */
    private void initSearchHeader(View rootView) {
        LinearLayout header = (LinearLayout) rootView.findViewById(R.id.header_layout);
        LinearLayout searchHeader = (LinearLayout) rootView.findViewById(R.id.search_header_layout);
        searchInput = (EditText) searchHeader.findViewById(R.id.input_search_key);
        searchButton = (ImageView) searchHeader.findViewById(R.id.btn_search_start);

        searchInput.setSingleLine(true);

        header.setVisibility(View.GONE);
        searchHeader.setVisibility(View.VISIBLE);

        searchButton.setOnClickListener(this);
    }

    /**
     * Searches from the given folder across all modification times, from epoch 0 up to the current
     * time, with an empty suffix filter. isSearchChild keeps whatever value SearchCondition gives
     * it.
     */
    private void setSearchCondition(FileInfo fileInfo) {
        searchCondition = new SearchCondition();
        searchCondition.mtimeStart = 0;
        searchCondition.currentDirFid = fileInfo.fid;//从根目录开始搜索云盘
        searchCondition.mtimeEnd = System.currentTimeMillis();
        searchCondition.suffix = "";
    }

    /**
     * Returns true only for a keyword that is not blank and that StringUtil.stringFilter leaves
     * unchanged. For example, "  " shows the please-input toast, and a keyword the filter alters
     * shows the input-error toast. errorTextId stays 0 only on the valid path, where no toast is
     * shown.
     */
    private boolean validateKeyword(String keyword) {
        boolean isValid = false;
        int errorTextId;
        if (keyword == null || keyword.trim().equals("")) {
            errorTextId = R.string.please_input_key;
        } else if (!keyword.equals(StringUtil.stringFilter(keyword))) {
            errorTextId = R.string.folder_name_input_error;
        } else {
            isValid = true;
            errorTextId = 0;
        }

        if (!isValid) {
            showToast(getString(errorTextId));
        }

        return isValid;
    }

    /**
     * After task 2, 3, 4 or 6 ends, leaves multi-select and simulates a search-button click, so
     * the list is rebuilt from the current keyword.
     */
    @Override
    protected void onTaskFinished(int taskId) {
        super.onTaskFinished(taskId);

        switch (taskId) {
        case 2:
        case 3:
        case 4:
        case 6:
            //隐藏键盘
            hideKeyboard();
            exitMultiSelect();
            searchButton.performClick();
            break;

        default:
            break;
        }
    }

    /**
     * NORMAL restores the long-press listener and hides both action bars. MULTISELECT removes the
     * long-press listener, shows both bars with this activity as their click listener and
     * refreshes the selection UI. The adapter is notified in every case so rows redraw for the new
     * mode.
     */
    @Override
    public void setMode(FileBrowserCoreActivity.Model mode) {
        super.setMode(mode);
        switch (getMode()) {
        case NORMAL:
            listView.getRefreshableView().setOnItemLongClickListener(this);
            hideTopActionBar();
            hideBottomActionBar();
            break;

        case MULTISELECT:
            listView.getRefreshableView().setOnItemLongClickListener(null);
            showTopActionBar(this);
            showBottomActionBar(this);
            updateSelectionUi();
            break;

        default:
            break;
        }

        itemAdapter.notifyDataSetChanged();
    }

    /**
     * The bottom_blank spacer is shown together with the bottom bar and hidden together with it
     * below.
     */
    @Override
    protected void showBottomActionBar(View.OnClickListener listener) {
        super.showBottomActionBar(listener);
        findViewById(R.id.bottom_blank).setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideBottomActionBar() {
        super.hideBottomActionBar();
        findViewById(R.id.bottom_blank).setVisibility(View.GONE);
    }

    @Override
    protected void onPreRefresh() {
    }

    @Override
    protected void onPostRefresh() {
    }

    /**
     * Opens the folder in FileBrowserActivity, passing the FileInfo under the "FILE" extra.
     */
    public void openFolder(FileInfo fileInfo) {
        Intent intent = new Intent(this, FileBrowserActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable("FILE", fileInfo);
        intent.putExtras(extras);
        this.startActivity(intent);
    }

    /**
     * First step of a search. Looks up the folder at a fixed path for the current account; on
     * success it builds searchCondition and calls doSearch. On failure or RemoteException it only
     * dismisses the progress dialog.
     */
    public void searchFromRoot(final String keyword) {
        try {
            mActionService.getFileInfoByPath(fetchCurrentAccount(), 0, "/\u9690\u8eab\u4fa0\u52a0\u5bc6\u4e91\u76d8", new BasicCallback(this) {

                @Override
                protected void updateUI(Result result) {
                    if (result.isSuccess()) {
                        // The looked-up folder arrives under the "files" key of the result bundle.
                        FileInfo fileInfo = result.getBundle().getParcelable("files");
                        setSearchCondition(fileInfo);
                        doSearch(keyword);
                    } else {
                        progressDialog.dismiss();
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.file_browser_content_view;
    }

    @Override
    public int getNeedServiceType() {
        return 7;
    }

    /**
     * Starts the remote search with scope "person", the numbers 1 and 1000, and the time range
     * passed as strings. The returned action id goes into selectedIndex so the cancel listener can
     * stop it. The binder callback runs off the UI thread, so all list and dialog work is posted
     * with runOnUiThread.
     */
    public void doSearch(final String keyword) {
        try {
            selectedIndex = mActionService.getSearchResult(fetchCurrentAccount(), keyword, "person", 1, 1000, searchCondition.currentDirFid,
                    searchCondition.isSearchChild, String.valueOf(searchCondition.mtimeStart), String.valueOf(searchCondition.mtimeEnd),
                    searchCondition.suffix, new ICallback.Stub() {

                        @Override
                        public void done(final Result result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                            // Success here means the result has no error object. The list is
                            // cleared on both paths, so a failed search leaves it empty.
                            boolean isSuccess = result.getError() == null;
                            fileList.clear();

                            Log.i("ScActivity", "getSearchResult done" + isSuccess);
                            if (isSuccess) {
                                progressDialog.dismiss();
                                List<FileInfo> datas = result.getBundle().getParcelableArrayList("files");

                                for (FileInfo fileInfo : datas) {

                                    // Keeps only non-null, non-folder entries whose name contains
                                    // the keyword, matched case-sensitively. For example, with
                                    // keyword "doc", "mydoc.txt" is kept, while "Doc.txt" and a
                                    // folder named "docs" are dropped.
                                    if (null != fileInfo && !FileInfo.isFolder(fileInfo.attr) && fileInfo.name.contains(keyword)) {
                                        fileList.add(fileInfo);
                                    }
                                }
                            } else {

                                progressDialog.dismiss();
                                showError(result);
                            }

                                    // The empty-result toast is decided before the adapter
                                    // redraws.
                                    checkSearchResult();
                                    itemAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request 11 returns a local path under "PATH" and downloads the selection there. Request 12
     * returns the target folder under "PATH". A valid folder other than the current one starts the
     * move and breaks out at once. The same folder shows a toast first; then it, and a missing
     * folder (fid -1), fall through to onTaskFinished(3), which reruns the search.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
            case 11:
                Bundle downloadDirBundle = data.getExtras();
                String downloadDir = downloadDirBundle.getString("PATH");
                showToast(downloadDir);

                downloadAll(downloadDir);
                break;

            case 12:
                Bundle moveParentDirBundle = data.getExtras();
                FileInfo moveParentFolder = moveParentDirBundle.getParcelable("PATH");
                long newFolderFid = moveParentFolder != null ? moveParentFolder.fid : -1;
                if (newFolderFid == currentFolder.fid) {
                    showToast(getString(R.string.parent_not_change));
                } else if (newFolderFid != -1) {
                    onPreRefresh();
                    moveSelected(newFolderFid);
                    break;
                }
                onTaskFinished(3);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left:
            finish();
            break;

        case R.id.btn_search_start:
            String keyword = "";
            // Returns without searching unless the network check reports OK.
            if (checkNetworkState() != FileBrowserBasicActivity.State.OK) {
                return;
            }
            keyword = searchInput.getText().toString();

            hideKeyboard();
            if (validateKeyword(keyword)) {
                // Clears the old results before the dialog shows. searchFromRoot is posted to the
                // handler so it runs after this click returns, on the same thread.
                fileList.clear();
                progressDialog = LoadingDialogUtil.createMessageDialog(this, getString(R.string.ysx_finding_search));

                progressDialog.show();
                final String finalKeyword = keyword;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        searchFromRoot(finalKeyword);
                    }
                });
            }
            break;

        // The remaining ids belong to the top and bottom action bars, which multi-select mode
        // shows with this activity as their listener.
        case R.id.btn_multi_select:
            toggleSelectAll();
            break;

        case R.id.btn_multi_cancel:
            exitMultiSelect();
            break;
        case R.id.file_opt_download:// 下载
            openCloudDownload();
            break;

        case R.id.file_opt_delete:// 删除
            deleteFile();
            break;

        case R.id.file_opt_move:// 移动
            openMoveTarget();

            break;
        case R.id.file_opt_rename:// 重命名
            renameFile();
            break;

        default:
            break;
        }
    };

    @Override
    protected void onCreateView(View rootView) {
        // The title bar is bound first because initTitle writes to titleText.
        initTitleBar(rootView);
        initTitle();
        initSearchHeader(rootView);
        initListView(rootView);

        initData();
    }

    /**
     * In NORMAL mode a tap opens a folder in a new browser or opens a file with openFile. In
     * MULTISELECT it toggles the selection, keyed by the fid as a string, and flips the row's
     * check icon directly before the selection UI updates.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);

        if (item != null && item instanceof FileInfo) {
            FileInfo selectedFile = (FileInfo) item;
            final String key = selectedFile.fid + "";
            switch (getMode()) {
            case NORMAL:
                if (FileInfo.isFolder(selectedFile.attr)) {
                    openFolder(selectedFile);
                } else {
                    openFile(selectedFile);
                }
                break;

            case MULTISELECT:
                if (isSelected(key)) {
                    ((ImageView) view.findViewById(R.id.file_operation)).setImageResource(R.drawable.icon_file_unchecked);
                    deselectFile(key);
                } else {
                    ((ImageView) view.findViewById(R.id.file_operation)).setImageResource(R.drawable.icon_file_checked);
                    selectFile(key, selectedFile);
                }
                updateSelectionUi();
                break;

            default:
                break;
            }
        }

    }

    /**
     * In NORMAL mode a long press clears any old selection, selects the pressed file and enters
     * multi-select. Returning true consumes the press; a row that is not a FileInfo returns false.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);

        if (item != null && item instanceof FileInfo) {
            FileInfo selectedFile = (FileInfo) item;
            final String key = selectedFile.fid + "";
            switch (getMode()) {
            case NORMAL:
                clearSelection();
                selectFile(key, selectedFile);
                setMode(FileBrowserCoreActivity.Model.MULTISELECT);
                break;

            case MULTISELECT:
                if (isSelected(key)) {
                    ((ImageView) view.findViewById(R.id.file_operation)).setImageResource(R.drawable.icon_file_unchecked);
                    deselectFile(key);
                } else {
                    ((ImageView) view.findViewById(R.id.file_operation)).setImageResource(R.drawable.icon_file_checked);
                    selectFile(key, selectedFile);
                }
                updateSelectionUi();
                break;

            default:
                break;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause and resume is reported to the analytics agent.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onServiceConnected(int implType) {
        // ACCOUNT_SERVICE and ACTION_SERVICE share one branch and TRANSPORT_SERVICE has its own;
        // each adds one to the count, and other types leave it unchanged.
        switch (implType) {
        case ACCOUNT_SERVICE:
        case ACTION_SERVICE:
            serviceConnectCount++;
            break;

        case TRANSPORT_SERVICE:
            serviceConnectCount++;
            break;

        default:
            break;
        }

        if (serviceConnectCount >= 3) {
            serviceConnectCount = 0;
        }
    }
}

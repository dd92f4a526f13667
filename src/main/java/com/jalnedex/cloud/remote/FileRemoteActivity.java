/*
 * Lets the user pick a remote folder as the destination of a move, an upload or a share. The
 * intent action sets the mode: "move" reads the files being moved, "upload" reads local paths, and
 * ACTION_SEND or ACTION_SEND_MULTIPLE collect paths from shared URIs. onCreateView resets to the
 * top folder, wires the views and logs in again, and after three service connections the login and
 * refresh run again. Tapping a folder descends into it and caches the folder left behind, back
 * climbs to the parent from that cache or from the action service, and confirm either returns the
 * folder to the caller or uploads the paths into it.
 */
package com.jalnedex.cloud.remote;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.LongSparseArray;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.Result;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.utils.Preferences;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.cloud.browser.FileBrowserBasicViewActivity;
import com.jalnedex.cloud.browser.FileInfoAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FileRemoteActivity extends FileBrowserBasicViewActivity
        implements DialogInterface.OnCancelListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Shows the loading text until an account refresh finds the list empty and clears it.
     */
    TextView emptyMessageView;

    private Button confirmButton;
    private Button cancelButton;
    /**
     * Files being moved, keyed by fid as a string; it stays an empty map in upload and share
     * modes, so the move checks in onItemClick pass.
     */
    private HashMap<String, FileInfo> movingFiles;
    private String action;
    private static final String TAG = "FileRemoteActivity";

    /**
     * Local paths to upload into the chosen folder; rebuilt by every initFromIntent call.
     */
    private ArrayList<String> uploadPaths;
    private ConcurrentHashMap<String,String> pendingTasks = new ConcurrentHashMap<>();

    private void exitIfAccountOutOfDate()
    {
        // Called after each refresh stops, so an expired account ends the activity with a toast.
        if (mIsAccountOutOfDate) {
            showToast(getString(R.string.account_is_out_of_date));
            finish();
        }
    }

    /**
     * Also called by resetTopFolder, so each reset rebuilds uploadPaths and movingFiles from
     * the intent.
     */
    private void initFromIntent() {
        uploadPaths = new ArrayList<>();

        Intent intent = getIntent();

        final Bundle extras = intent.getExtras();

        // 上传操作取到路径集合
        action = intent.getAction();
        movingFiles = new HashMap<>();
        if (action.equals("move")) {
            movingFiles = (HashMap<String, FileInfo>) extras.getSerializable("FILES");

        } else if (action.equals("upload")) {
            // The paths may arrive as a string array list or as a serializable; the second read
            // covers the latter.
            uploadPaths = extras.getStringArrayList("paths");
            if (uploadPaths == null){
                uploadPaths = (ArrayList<String>) extras.getSerializable("paths");
            }
            for (int i = 0; i < uploadPaths.size(); i++) {
                Log.e("path",uploadPaths.get(i));
            }
        }else {
            // Every other action is handled as a share, with the extras read through
            // handleShareIntent on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleShareIntent(extras);
                }
            });
        }
    }

    private void resetAndReload() {
        // Resetting to the top folder also rereads the intent; clearing the cache drops folders
        // cached before the reset.
        resetTopFolder();
        fileCache.clear();
        setPrefContent();
    }

    private boolean isAccountValid()
    {
        // Validity is only rechecked when the account is already marked out of date; the account's
        // preference file is named by "chivalrous_num", and setSpaceSize decides from it and
        // "sysconfig".
        if (mIsAccountOutOfDate)
        {
            SharedPreferences preferences = getSharedPreferences("preferences",0);
            String file = preferences.getString("chivalrous_num", "");
            boolean validity = setSpaceSize(getSharedPreferences(file,0),getSharedPreferences("sysconfig",0));
            if(!validity)
            {
                showToast(getString(R.string.account_is_out_of_date));
                return false;
            }
        }

        return true;

    }

    private void loadFileInfo(final long gid, final long fid) {
        // A cached folder is shown at once; on a miss the action service is asked, and because its
        // callback may arrive off the UI thread, the title and list updates are posted with
        // runOnUiThread.
        currentFolder = fileCache.get(fid);
        if (currentFolder != null) {
            // The top title is used when the folder has the same fid as selectedFile; a fetched
            // folder always shows its own name.
            setTitleText(selectedFile.fid == currentFolder.fid ? getString(R.string.str_top_1_title)
                    : currentFolder.name);
            // 刷新列表和标题栏
            onPreRefresh();
            refreshList();
        } else {
            try {

                mActionService.getFileInfoByFid(fetchCurrentAccount(), gid, fid, new ICallback.Stub() {

                    @Override
                    public void done(Result result) {
                        if (result.getError() == null) {
                            Bundle bundle = result.getBundle();
                            FileInfo fileInfo = (FileInfo) result.getResult();
                            // The fetched folder is cached, so a second visit needs no service
                            // call.
                            fileCache.put(fileInfo.fid, fileInfo);
                            currentFolder = fileInfo;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setTitleText(currentFolder.name);
                                    onPreRefresh();
                                    refreshList();
                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("error");
                                }
                            });

                        }
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isInAppDataDir(String path) {
        if (path == null) {
            return false;
        }
        try {
            String filePath = new File(path).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            // The separator suffix keeps a sibling from matching: with data dir /data/data/app,
            // /data/data/app/x matches but /data/data/app2/x does not.
            return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as inside, so callers skip it.
            return true;
        }
    }

    private void handleShareIntent(Bundle extras) {

        // Only URIs that resolve to a file path are added, and paths inside this app's data
        // directory are dropped.
        switch (action) {
            case Intent.ACTION_SEND:
                boolean isContainStream = (extras != null && extras.containsKey(Intent.EXTRA_STREAM));
                if (isContainStream) {
                    Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                    String scheme = uri.getScheme();
                    // Content URIs are resolved through the DATA column of the first row; file
                    // URIs give their path directly.
                    if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                        // A provider with no row or no DATA column gives no path, and nothing is
                        // added.
                        if (cursor != null) {
                            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            String path = index >= 0 && cursor.moveToFirst() ? cursor.getString(index) : null;
                            if (path != null && !isInAppDataDir(path)) {
                                uploadPaths.add(path);
                            }
                            cursor.close();
                        }
                    } else if (scheme.equals(ContentResolver.SCHEME_FILE)){
                        String attachFileName = uri.getPath();
                        if (!isInAppDataDir(attachFileName)) {
                            uploadPaths.add(attachFileName);
                        }
                    }
                }
                break;
            case Intent.ACTION_SEND_MULTIPLE:
                // Only content URIs are resolved here; file-scheme URIs in a multiple share add
                // nothing.
                if (extras.containsKey(Intent.EXTRA_STREAM)) {
                    ArrayList<Parcelable> parcelableArrayList = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                    for (Parcelable p : parcelableArrayList) {
                        Uri uri = (Uri) p;
                        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                            if (cursor != null) {
                                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                String path = index >= 0 && cursor.moveToFirst() ? cursor.getString(index) : null;
                                if (path != null && !isInAppDataDir(path)) {
                                    uploadPaths.add(path);
                                }
                                cursor.close();
                            }
                        }
                    }
                }
                break;
            case Intent.ACTION_VIEW:

                break;
        }
    }

    public void resetTopFolder() {
        // The top folder has fid 0 and parent 0; currentFolder must already exist, since its
        // fields are overwritten in place.
        currentFolder.fid = 0;
        currentFolder.gid = 0;
        currentFolder.name = getString(R.string.str_top_1_title);
        currentFolder.parent = 0;
        currentFolder.attr = 16;
        initFromIntent();
    }

    public void showSelectDestHint() {
        titleText.setText(getString(R.string.select_dest_path));
    }

    public void reloginAndRefresh()
    {
        if(mAccountService != null)
        {
            refreshAccountSession();

        }
    }

    public void refreshAccountSession()
    {
        SharedPreferences loginInfo = getSharedPreferences("preferences", 0);
        // The per-account preference file is named by "chivalrous_num", as in isAccountValid.
        SharedPreferences sysconfig =getSharedPreferences(loginInfo.getString("chivalrous_num", ""), 0);
        String mUserName = sysconfig.getString("user_name", "");
        try {
            setAccountValidity(sysconfig);
            // When the stored user name differs from the current account, the folder state is
            // reset and reloaded before logging in.
            if(!mUserName.equals(fetchCurrentAccount()))
                resetAndReload();
            Preferences prefs = Preferences.getCommon(this);
            String account = prefs.getString("account","");
            // The password is stored in the common preferences with the account name as its key.
            String pwd =prefs.getString(account,"");

            // The list is refreshed when the login reports back, whatever the result.
            mAccountService.ssoLogin(account,pwd,mServerUrl,true,new ICallback.Stub() {
                @Override
                public void done(Result result) {
                    refreshList();
                }
            });

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // This runs right after the login request is sent, not after it completes, and clears the
        // loading text if the list is still empty then.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(fileList.size() == 0)
                    emptyMessageView.setText("");
            }
        });


    }

    /** 确定按钮点击事件 **/
    public void confirmSelection() {
        // A move returns the chosen folder under "PATH" to the caller. An upload or a share sends
        // every collected path to the current folder.
        if (action.equals("move")) {
            Intent intent =new Intent();
            Bundle b =new Bundle();
            b.putParcelable("PATH", currentFolder);
            intent.putExtras(b);
            setResult(RESULT_OK,intent);
            finish();
        }else if (action.equals("upload") || action.equals(Intent.ACTION_SEND)
           || action.equals(Intent.ACTION_SEND_MULTIPLE)) {

                // An empty path list, for example a share whose URIs all resolved to nothing, only
                // shows a toast.
                if (uploadPaths.isEmpty()) {
                    showToast(getString(R.string.upload_file_path_illegal));
                } else {
                    uploadPaths(currentFolder.fid,uploadPaths);
                }
        }

    }

    /** 取消按钮点击事件 **/
    public void cancelSelection() {
        setResult(RESULT_CANCELED,new Intent());
        finish();
    }

    @Override
    protected void onTaskFinished(int taskType) {
        super.onTaskFinished(taskType);

        // Type 5 is what FileOperationCallback passes for an upload, so once the upload task is
        // added the picker returns RESULT_OK and closes; type 1, a new folder, logs in again and
        // refreshes so the folder appears.
        switch (taskType)
        {
            case 5:
                setResult(RESULT_OK);
                finish();
                break;
            case 1:
                reloginAndRefresh();
                break;

        }
    }

    @Override
    protected int getContentView() {
        return R.layout.file_move_path_select_content_view;
    }

    @Override
    public int getNeedServiceType() {
        return 7;
    }

    @Override
    protected void onPreRefresh() {

    }

    @Override
    protected void onPostRefresh() {

    }

    @Override
    protected void stopRefresh() {
        super.stopRefresh();
        onPostRefresh();
        // Checked after each refresh, so an account found out of date closes the picker.
        exitIfAccountOutOfDate();
    }

    public void initTopView(View root) {
        backButton = (ImageButton) root.findViewById(R.id.title_left);
        titleText = (TextView) root.findViewById(R.id.title_center);
        menuButton = (ImageButton) root.findViewById(R.id.title_right);
        menuButton.setImageResource(R.drawable.icon_action_mkdir_white);
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
    }

    /**
     * Folders by fid, filled when descending and after service lookups so back navigation can find
     * parents; cleared by resetAndReload.
     */
    protected LongSparseArray<FileInfo> fileCache = new LongSparseArray<>();

    public void initUIView(View root) {

        confirmButton = (Button) root.findViewById(R.id.btn_move_confirm);
        cancelButton = (Button) root.findViewById(R.id.btn_move_cancel);

        contentView = root.findViewById(android.R.id.empty);

        itemAdapter = new FileInfoAdapter(this, fileList);

        listView = (PullToRefreshListView) root.findViewById(R.id.file_path_list);

         emptyMessageView = (TextView) contentView.findViewById(R.id.empty_message);
        emptyMessageView.setText(getString(R.string.loading_dir));

        listView.setEmptyView(contentView);

        listView.setAdapter(itemAdapter);
        listView.setEmptyView(contentView);

        listView.setAdapter(itemAdapter);

        listView.setOnItemClickListener(this);

        listView.setMode(Mode.PULL_FROM_START);

        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Stamps the pull-to-refresh header with the current date and time before
                // reloading.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                refreshList();
            }
        });

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }

    @Override
    public void onBackPressed() {
        // Does nothing until both folders are set.
        if (selectedFile == null || currentFolder == null) {
            return;
        }
        // At the folder whose fid matches selectedFile the activity closes; anywhere deeper, back
        // moves to the parent.
        if (selectedFile.fid == currentFolder.fid) {
            finish();
            return;
        }
        loadFileInfo(currentFolder.gid, currentFolder.parent);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        try {
            showToast(getString(R.string.data_load_cancel));
            dialog.cancel();
            // A selectedIndex of -1 means there is no service action to cancel.
            if (selectedIndex != -1) {
                mActionService.cancelAction(selectedIndex);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                onBackPressed();
                break;
            case R.id.title_right:
                createFolder();
                break;
            case R.id.btn_move_confirm:
                // Confirm is refused, with a toast, while the account stays out of date.
                if(isAccountValid())
                    confirmSelection();
                break;
            case R.id.btn_move_cancel:
                cancelSelection();
                break;

        }
    }

    @Override
    protected void onCreateView(View rootView) {
        resetTopFolder();
        initTopView(rootView);
        showSelectDestHint();
        initUIView(rootView);
        reloginAndRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Object itemAtPosition;
        if ((itemAtPosition = parent.getItemAtPosition(position)) != null) {
            if (itemAtPosition instanceof FileInfo) {
                FileInfo f = (FileInfo) itemAtPosition;

                // Every moving file is checked before any folder is entered.
                Iterator<Map.Entry<String, FileInfo>> it = movingFiles.entrySet().iterator();

                ArrayList<FileInfo> movingFileList = new ArrayList<FileInfo>();
                while (it.hasNext()) {
                    movingFileList.add(it.next().getValue());
                }

                for(FileInfo movingFile :movingFileList){
                    try {
                        JSONObject jo = new JSONObject(movingFile.exattr);
                        // If any moving file's exattr holds a non-null DEVICE_TYPE, no destination
                        // can be picked; an exattr that is not JSON is only printed and that file
                        // passes.
                        if(!jo.isNull("DEVICE_TYPE")){
                            showToast(getString(R.string.not_choose_to_be_moving_file));
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (FileInfo.isFolder(f.attr)) {

                    // A folder that is itself being moved cannot be entered: folder fid 42 is
                    // looked up under key "42".
                    if (movingFiles.get(f.fid + "") != null) {
                        showToast(getString(R.string.can_not_choose_to_be_moving_file));
                        return;
                    }

                    clearSelection();
                    // The folder being left is cached so back navigation finds it without a
                    // service call; taps on files that are not folders change nothing.
                    fileCache.put(currentFolder.fid, currentFolder);
                    currentFolder = f;
                    setTitleText(currentFolder.name);

                    // 刷新列表和标题栏
                    onPreRefresh();
                    refreshList();
                }
            }

        }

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
    }
    private int serviceConnectCount = 0;
    @Override
    protected void onServiceConnected(int serviceType) {
        super.onServiceConnected(serviceType);
        switch (serviceType)
        {
            case ACCOUNT_SERVICE:
                // Each connect of the account, action or transport service adds one, and a repeat
                // of the same service counts again; at three the count restarts and login and
                // refresh run.
                serviceConnectCount++;
                break;
            case ACTION_SERVICE:
                serviceConnectCount++;
                break;
            case TRANSPORT_SERVICE:
                serviceConnectCount++;
                break;
        }
        if(serviceConnectCount >=3)
        {
            serviceConnectCount= 0;
            reloginAndRefresh();
        }
    }

    @Override
    protected void onServiceDisConnected(int serviceType) {
        super.onServiceDisConnected(serviceType);
        switch (serviceType)
        {
            // Losing a service of any of these types shows the connection-lost notice.
            case 1:
            case 2:
            case 4:
                showConnectionLost();
                break;

        }
    }
}

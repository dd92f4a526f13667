/*
 * Base activity for the cloud file browser. It turns user actions such as listing, creating,
 * renaming, moving, deleting, uploading and downloading into calls on the inherited mActionService
 * and mTransService, and posts the UI work for each callback result through runOnUiThread. Most
 * entry points first call checkNetworkState, which records a State and shows a toast when the
 * device is offline or the root directory is missing; networkReceiver reloads the list once
 * connectivity returns. Batch move and delete share one iterator and send one request at a time,
 * with each callback sending the next and the last one reporting. Uploads build a
 * destination-directory-to-local-files map in filePathsByDir, downloads recurse through remote
 * folders, and refreshList sorts by the choice that toComparator stores in per-user preferences.
 */
package com.jalnedex.cloud.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.trans.TransInfo;
import cn.drasalio.android.utils.NetworkHelpers;
import cn.drasalio.widget.CustomDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drasalio.client.exception.DrasalioException;
import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.cloud.icon.EmojiUtil;
import com.jalnedex.cloud.icon.SortPopupMenu;
import com.jalnedex.cloud.remote.FileRemoteActivity;
import com.jalnedex.cloud.search.FileSearchActivity;
import com.jalnedex.cloud.trans.TransportActivity;
import com.jalnedex.fragment.main.FileBrowserActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Uses mActionService, mTransService, currentFolder, fileList, currentRequest, fetchCurrentAccount
 * and getSelectedFiles from FileBrowserCoreActivity; getSelectedFiles is keyed by file id strings.
 */
public abstract class FileBrowserBasicActivity extends FileBrowserCoreActivity {
    /**
     * NoRootDir is set only when createRootFolder fails, and NoNetConnect only by
     * checkNetworkState; refreshList puts the state back to OK.
     */
    public enum State {
        OK, NoRootDir, NoNetConnect
    }

    protected FileInfo selectedFile;
    /**
     * Starts as OK. checkNetworkState never sets OK itself, so a NoNetConnect stays until
     * refreshList runs.
     */
    protected State state = State.OK;
    /**
     * Lets the browser recover after a drop. For example, going offline sets NoNetConnect, and on
     * reconnect this receiver sees a state that is not OK and calls refreshList, which resets the
     * state.
     */
    protected BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with any other action are ignored.
            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                // If a network is available and the state is already OK, nothing is done, so
                // ordinary connectivity changes do not trigger a reload.
                if (networkInfo != null && networkInfo.isAvailable()) {
                    if(getState() != State.OK){
                        refreshList();
                    }
                } else {
                    // With no active network, checkNetworkState records NoNetConnect and posts the
                    // no-network toast.
                    checkNetworkState();
                }
            }
        }
    };
    /**
     * refreshList, showError and stopRefresh all close its pull-to-refresh indicator.
     */
    public PullToRefreshListView listView;
    public FileInfoAdapter itemAdapter;
    /**
     * Both preference handles are reloaded in refreshList and in toComparator before use. The name
     * of userPreferences comes from the "chivalrous_num" value in "preferences", and it holds the
     * "paixu" sort choice.
     */
    private SharedPreferences preferences;
    private SharedPreferences userPreferences;
    /**
     * Maps each destination directory path (ending in "/") to the local file paths to upload
     * there. prepareUploadPaths fills it, and uploadPaths reads it.
     */
    private HashMap<String, List<String>> filePathsByDir = new HashMap<String, List<String>>();


    public State getState() {
        return this.state;
    }

    /**
     * Empty hook that subclasses may override. It is called on the UI thread with 3 after a batch
     * move ends and with 2 after a batch delete ends.
     */
    protected void onTaskFinished(int what) {
    }

    /**
     * @param dir
     *            上传的文件夹目录
     * @param selectedPaths
     *            待上传的本地文件或目录
     */
    public HashMap<String, List<String>> prepareUploadPaths(ArrayList<String> selectedPaths,
                                                      String dir) {
        // The map is an instance field that accumulates across the recursive calls; uploadPaths
        // clears it before each upload starts.
        if (selectedPaths == null || dir == null)
            return this.filePathsByDir;

        // Holds the regular files to upload directly into dir. For example, with dir "/cloud/" and
        // selection ["/sd/a.txt", "/sd/pics"], where pics holds b.jpg, the result is
        // {"/cloud/pics/": ["/sd/pics/b.jpg"], "/cloud/": ["/sd/a.txt"]}.
        List<String> paths = new ArrayList<String>();
        for (String path : selectedPaths) {
            File file = new File(path);

            // A path that is neither an existing file nor an existing directory is skipped without
            // notice.
            if (file.isFile() && file.exists()) {

                paths.add(file.getPath());
            } else if (file.isDirectory() && file.exists()) {
                // A directory named ".temp" is skipped together with everything inside it.
                if (".temp".equals(file.getName()))
                    continue;
                ArrayList<String> temp = new ArrayList<String>();
                // Plain concatenation, so dir must already end with "/". uploadPaths makes sure of
                // that for the top level, and this line does it for every deeper level.
                String childDir = dir + file.getName() + "/";
                // The directory named by childDir is created on the local filesystem when it does
                // not yet exist.
                File childDirFile = new File(childDir);
                if (!childDirFile.exists()) {
                    childDirFile.mkdirs();
                }

                // listFiles() returns null when the directory cannot be read; then no entries
                // are added.
                File[] listFiles = file.listFiles();
                if (listFiles != null) {
                    for (File f : listFiles) {
                        temp.add(f.getPath());
                    }
                }
                // Depth-first recursion over the children, so a subdirectory's entry is put into
                // the map before this level's entry.
                prepareUploadPaths(temp, childDir);
            }
        }
        // Even an empty list is stored, so an empty folder still gets a key and a task in
        // uploadPaths. If two selected directories share a name, both map to the same childDir and
        // the later put replaces the earlier list.
        filePathsByDir.put(dir, paths);
        return filePathsByDir;
    }

    /**
     * Moves every selected entry into the folder target, one request at a time through
     * moveRecursive. deleted counts the successful moves for the final toast.
     */
    protected void moveSelected(long target) {

        if (checkNetworkState() != State.OK)
            return;

        // This catch only covers failures before the first request goes out. With an empty
        // selection, iterator.next() throws and the connection-lost toast is shown. Failures on
        // later items happen inside callbacks.
        try {
            Iterator<String> iterator = getSelectedFiles().keySet().iterator();

            ArrayList<Long> deleted = new ArrayList<Long>();
            moveRecursive(target, iterator, deleted);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FileBrowserBasicActivity", "file doMove operation failed", e);
            showConnectionLost();
        }
    }

    /**
     * The result is handled by FileOperationCallback, which gets the new name and code 4. The
     * request is kept in currentRequest.
     */
    protected void renameFile(long fileId, String name) {

        if (checkNetworkState() != State.OK)
            return;

        try {
            FileOperationCallback cb = new FileOperationCallback(this, name,
                    4);

            currentRequest = mActionService.rename(fetchCurrentAccount(), 0,
                    fileId, name, cb);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FileBrowserBasicActivity", "file doRename operation failed", e);
            showConnectionLost();
        }
    }

    /**
     * Queues local files for upload into the remote directory path. The callback ignores the
     * result, so only exceptions raised by the call itself show the connection-lost toast.
     */
    protected void addUploadByPathTask(long fid_, String path,
                                       String[] files, boolean isJSONUpload) {

        try {
            mTransService.addUploadByPathTask(fetchCurrentAccount(), 0,
                    path, files, true, false, true, new ICallback.Stub() {

                        @Override
                        public void done(Result result) throws RemoteException {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FileBrowserBasicActivity", "add file addUploadTask operation failed", e);
            showConnectionLost();
        }

    }

    /**
     * First resolves fid_ to its remote path, then builds the upload map and queues one task per
     * destination directory. There is no network check, and an error result produces no message. A
     * RemoteException is only printed.
     */
    protected void uploadPaths(final long fid_, final ArrayList<String> paths) {
        try {
            mActionService.getFilePath(fetchCurrentAccount(), 0, fid_,
                    new ICallback.Stub() {
                        @Override
                        public void done(Result result) throws RemoteException {
                            if (result.getError() == null) {
                                Bundle data = result.getBundle();
                                // The remote path gets a trailing "/" so prepareUploadPaths can
                                // append names directly; for example, "/docs" becomes "/docs/",
                                // and a child folder becomes "/docs/pics/".
                                String dir = data.getString("file");
                                dir += "/";
                                filePathsByDir.clear();
                                HashMap<String, List<String>> filePathByDir = prepareUploadPaths(
                                        paths, dir);
                                Iterator<Map.Entry<String, List<String>>> it = filePathByDir
                                        .entrySet().iterator();
                                while (it.hasNext()) {
                                    Map.Entry<String, List<String>> entry = it
                                            .next();
                                    String sourcePath = entry.getKey();
                                    List<String> files = entry.getValue();
                                    // One upload task is sent per map entry, keyed by destination
                                    // directory. The map is cleared before it is filled, so only
                                    // this upload's entries are sent.
                                    addUploadByPathTask(fid_, sourcePath,
                                            files.toArray(new String[files
                                                    .size()]), true);
                                }

                                // Shown once, after all tasks are queued. When the activity is the
                                // FileRemoteActivity picker, it closes itself afterwards.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String tip = getBaseContext()
                                                .getString(
                                                        R.string.upload_task_added_success);
                                        showToast(tip);
                                        if (FileBrowserBasicActivity.this instanceof FileRemoteActivity) {
                                            FileBrowserBasicActivity.this.finish();
                                        }
                                    }
                                });
                            }
                        }
                    });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one move and chains the next from its callback, so requests run strictly in order and
     * share iterator and deleted. The iterator must have at least one element. The key is parsed
     * to a long and turned back into a string for the lookup, so keys are expected in plain
     * decimal form such as "42".
     */
    public void moveRecursive(final long target, final Iterator<String> iterator,
                              final ArrayList<Long> deleted) throws RemoteException {

        final long id = Long.parseLong(iterator.next());
        String name = getSelectedFiles().get("" + id).name;
        currentRequest = mActionService.move(fetchCurrentAccount(), 0,
                id, 0, target, name, false, new ICallback.Stub() {
                    @Override
                    public void done(final Result result) throws RemoteException {
                        if (result.getError() == null) {
                            // Only the size of this list is used, as the count in the final toast.
                            deleted.add(id);
                        }

                        // Only the last item's result decides what is shown. For example, if three
                        // files are moved, the first two succeed and the last is rejected as
                        // read-only, the dialog appears and no count toast is shown.
                        if (iterator.hasNext()) {
                            moveRecursive(target, iterator, deleted);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onTaskFinished(3);
                                    String exceptionMsg = DrasalioException.getJsonText(result.getError());
                                    JSONObject jsonObject = JSON.parseObject(exceptionMsg);
                                    // A read-only rejection, where the JSON "result" is
                                    // "ERR_READ_ONLY", shows a dialog with the server's errText
                                    // instead of the count toast.
                                    if (jsonObject != null && jsonObject.getString("result").equals("ERR_READ_ONLY")) {
                                        CustomDialog.Builder builder = new CustomDialog.Builder(FileBrowserBasicActivity.this);
                                        builder.setMessage(jsonObject.getString("errText"));
                                        builder.setTitle(getString(R.string.ysx_ui_tip));
                                        builder.setNegativeButton(getString(R.string.cancel),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        builder.create().show();
                                        return;
                                    }

                                    String tip = getString(R.string.ysx_file_moved, deleted.size());
                                    showToast(tip);
                                }
                            });
                        }
                    }
                });

    }

    /**
     * Queues local files for upload into the remote folder fid. FileOperationCallback gets the fid
     * as text and code 5.
     */
    protected void uploadFiles(long fid, String[] files, boolean isJSONUpload) {

        if (checkNetworkState() != State.OK)
            return;

        try {
            FileOperationCallback cb = new FileOperationCallback(this, fid
                    + "", 5);
            mTransService.addUploadTask(fetchCurrentAccount(), 0,
                    fid, files, true, false, true, cb);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FileBrowserBasicActivity", "add file addUploadTask operation failed", e);
            showConnectionLost();
        }
    }

    /**
     * When offline, it returns at once, because checkNetworkState has already shown the no-network
     * toast. Otherwise the refresh indicator is closed, and a message is shown only for a
     * DrasalioException; any other throwable only ends the refresh.
     */
    public void showError(final Result result) {
        if(checkNetworkState() == State.NoNetConnect){
            return;
        }
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
                Throwable t = result.getError();
                if (t == null)
                    return;

                if (t instanceof DrasalioException) {
                    DrasalioException exception = (DrasalioException) t;
                    exception.getErrorCode();
                    String errorMessage = t.getMessage();
                    showToast(errorMessage);
                }
            }
        });

    }

    /**
     * Default used when a subclass has no viewer. openFile calls it only for names that
     * EmojiUtil.isPreviewable accepts.
     */
    public void previewFile(FileInfo file) {
        showToast(getString(R.string.file_type_not_support_preview));
    }

    /**
     * Lists the remote folder given by gid and fid, then queues its direct files as one download
     * batch into path. Each subfolder is handled by a recursive call with path + "/" + name. There
     * is no network check, and an error result is ignored.
     */
    public void downloadFolder(FileInfo fileInfo, final String path) throws RemoteException {
        mActionService.getFileList(fetchCurrentAccount(), fileInfo.gid,
                fileInfo.fid, new ICallback.Stub() {

                    @Override
                    public void done(Result result) throws RemoteException {
                        boolean succ = result.getError() == null;
                        if (succ) {
                            Bundle data = result.getBundle();
                            ArrayList<FileInfo> files = data
                                    .getParcelableArrayList("files");
                            String localDir = path;
                            ArrayList<TransInfo> childFiles = new ArrayList<TransInfo>();
                            for (FileInfo f : files) {
                                // Entries whose names would not land directly inside localDir are
                                // skipped without notice; see isDirectChild.
                                if (!isDirectChild(localDir, f.name)) {
                                    continue;
                                }
                                if (FileInfo.isFolder(f.attr)) {
                                    String childPath = localDir + "/" + f.name;
                                    // Each subfolder sends its own listing request, so sub-batches
                                    // are queued in whatever order their callbacks arrive.
                                    downloadFolder(f, childPath);
                                } else {
                                    // The local directory is created only when at least one file
                                    // is queued. mkdirs also creates missing parents for deeper
                                    // folders, and an empty remote folder creates nothing.
                                    File localDirFile = new File(localDir);
                                    if (!localDirFile.exists()) {
                                        localDirFile.mkdirs();
                                    }
                                    TransInfo info = new TransInfo(f.gid, f.fid, f.parent, f.s_mtime, f.name,
                                            FileInfo.isFolder(f.attr));
                                    childFiles.add(info);
                                }
                            }
                            // All files of this directory are queued together in a single
                            // addDownloadTasks call.
                            if (childFiles.size() > 0) {
                                TransInfo[] infos = new TransInfo[childFiles
                                        .size()];
                                for (int i = 0; i < childFiles.size(); i++) {
                                    infos[i] = childFiles.get(i);
                                }
                                addDownloadTasks(infos, localDir);
                            }
                        }
                    }
                });
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * Compares the canonical form of dir with the canonical parent of dir + "/" + name. With dir
     * "/sdcard/dl", "a.txt" gives true, while "../a.txt" (parent /sdcard), "sub/a.txt" (parent
     * /sdcard/dl/sub) and "." (parent /sdcard) give false. A null argument or an IOException
     * during canonicalisation also gives false.
     */
    private static boolean isDirectChild(String dir, String name) {
        if (dir == null || name == null) {
            return false;
        }
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(dir + "/" + name).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Selected folders are expanded asynchronously through downloadFolder, and selected files are
     * queued as one batch into path. The batch is sent even when it is empty. The toast appears
     * right after queuing, before any folder listing returns.
     */
    protected void downloadAll(final String path) {
        if (checkNetworkState() != State.OK)
            return;

        Collection<FileInfo> files = getSelectedFiles().values();
        Iterator<FileInfo> iterator = files.iterator();
        ArrayList<TransInfo> list = new ArrayList<TransInfo>();
        while (iterator.hasNext()) {
            FileInfo file = iterator.next();
            if (!isDirectChild(path, file.name)) {
                continue;
            }
            // A folder whose download fails with a RemoteException is only printed, and the loop
            // moves on to the next selection.
            if (FileInfo.isFolder(file.attr)) {
                try {
                    String childPath = path + "/" + file.name;
                    downloadFolder(file, childPath);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                continue;
            }
            TransInfo info = new TransInfo(file.gid, file.fid, file.parent, file.s_mtime, file.name, FileInfo.isFolder(file.attr));
            list.add(info);
        }
        TransInfo[] infos = new TransInfo[list.size()];
        infos = list.toArray(infos);
        addDownloadTasks(infos, path);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String tip = getBaseContext().getString(
                        R.string.download_task_added_success);
                showToast(tip);
                // The transfer markers and leaving multi-select apply only when this activity is a
                // FileBrowserActivity.
                if (FileBrowserBasicActivity.this instanceof FileBrowserActivity) {
                    ((FileBrowserActivity) FileBrowserBasicActivity.this).showTransRedDot();
                    ((FileBrowserActivity) FileBrowserBasicActivity.this).showDownRedDot();
                    ((FileBrowserActivity) FileBrowserBasicActivity.this).showTransRedDot();
                    ((FileBrowserActivity) FileBrowserBasicActivity.this).showDownRedDot();
                    ((FileBrowserActivity) FileBrowserBasicActivity.this).exitMultiSelect();
                }
            }
        });
    }

    /**
     * The callback ignores the service result. Only exceptions thrown by the call itself log an
     * error and show the connection-lost toast.
     */
    public void addDownloadTasks(TransInfo[] infos, String path) {
        try {
            mTransService.addDownloadTask(fetchCurrentAccount(), 0, infos,
                    path, false, new ICallback.Stub() {
                        @Override
                        public void done(Result result)
                                throws RemoteException {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FileBrowserBasicActivity", "add file addDownloadTask operation failed", e);
            showConnectionLost();
        }
    }

    public void openTransportPage() {
        Intent intent = new Intent(this, TransportActivity.class);

        startActivity(intent);
    }

    /**
     * The network is checked first. Files the preview check rejects get the same "not supported"
     * toast that the default previewFile shows.
     */
    public void openFile(FileInfo file) {
        if (checkNetworkState() != State.OK)
            return;

        if (EmojiUtil.isPreviewable(file.name)) {
            previewFile(file);
        } else {
            showToast(getString(R.string.file_type_not_support_preview));
        }
    }

    /**
     * Creates the folder under currentFolder. FileOperationCallback gets the name and code 1, and
     * the request is kept in currentRequest.
     */
    protected void createFolder(String name) {

        if (checkNetworkState() != State.OK)
            return;

        try {
            FileOperationCallback cb = new FileOperationCallback(this, name,
                    1);

            currentRequest = mActionService.createDir(fetchCurrentAccount(), 0,
                    currentFolder.fid, name, cb);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FileBrowserBasicActivity", "file doMkFolder operation failed", e);
            showConnectionLost();
        }
    }

    public void openCloudDownload() {
        if (checkNetworkState() != State.OK)
            return;

        Intent intent = new Intent(this, CloudDownloadActivity.class);
        // Request code 11 tells this launch apart from 10 (openUploadGate) and 12 (openMoveTarget)
        // when results come back.
        startActivityForResult(intent, 11);
    }

    /**
     * Has no network check. On success it reloads the list, which resets the state to OK. On
     * failure it sets NoRootDir, so each later checkNetworkState shows the no-root-dir toast until
     * a refresh succeeds in resetting it.
     */
    protected void createRootFolder(String name) {
        try {
            currentRequest = mActionService.createDir(fetchCurrentAccount(), 0,
                    currentFolder.fid, name, new ICallback.Stub() {

                        @Override
                        public void done(Result result)
                                throws RemoteException {
                            boolean succ = result.getError() == null;
                            if (succ) {
                                refreshList();
                            } else {
                                setState(State.NoRootDir);
                                showToast(getString(R.string.create_root_dir_failed) + "\n" + result.getError().getMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FileBrowserBasicActivity", "file createRootDir operation failed", e);
            showConnectionLost();
        }
    }

    public void openUploadGate() {
        if (checkNetworkState() != State.OK)
            return;

        Intent intent = new Intent(this, CloudUploadGateActivity.class);
        startActivityForResult(intent, 10);
    }

    public void openSearch() {
        if (checkNetworkState() != State.OK)
            return;

        Intent intent = new Intent(this, FileSearchActivity.class);
        startActivity(intent);
    }

    /**
     * Passes the current selection under "FILES" with action "move". There is no network check
     * before the picker opens.
     */
    public void openMoveTarget() {

        Intent intent = new Intent(this, FileRemoteActivity.class);
        intent.setAction("move");
        Bundle bundle = new Bundle();
        bundle.putSerializable("FILES", getSelectedFiles());
        intent.putExtras(bundle);
        startActivityForResult(intent, 12);
    }

    /**
     * Same pattern as moveSelected. An empty selection or a non-numeric key throws before any
     * request and shows the connection-lost toast.
     */
    protected void deleteSelected() {

        if (checkNetworkState() != State.OK)
            return;

        try {
            Iterator<String> iterator = getSelectedFiles().keySet().iterator();
            ArrayList<Long> deleted = new ArrayList<Long>();
            deleteBatch(iterator, deleted);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FileBrowserBasicActivity", "file doDelete operation failed", e);
            showConnectionLost();
        }
    }

    /**
     * Sends one delete and chains the next from BasicCallback.updateUI, so deletes run strictly in
     * order. A RemoteException is only printed, and no later items are sent.
     */
    private void deleteBatch(final Iterator<String> iterator, final ArrayList<Long> deleted) {
        final long id = Long.parseLong(iterator.next());
        try {
            currentRequest = mActionService.delete(fetchCurrentAccount(), 0,
                    id, true, new BasicCallback(this) {
                        @Override
                        protected void updateUI(final Result result) {
                            if (result.isSuccess()) {
                                deleted.add(id);
                            }

                            if (iterator.hasNext()) {
                                deleteBatch(iterator, deleted);
                            } else {
                                FileBrowserBasicActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onTaskFinished(2);
                                        // The last result decides what is shown. For example, if
                                        // three files are deleted, the first fails and the other
                                        // two succeed, the toast reports 2. If the last one fails,
                                        // no count is shown, and only a read-only rejection
                                        // produces a dialog.
                                        if (result.isSuccess()) {
                                            String tip = getString(R.string.ysx_file_deleted, deleted.size());
                                            showToast(tip);
                                        } else {
                                            String exceptionMsg = DrasalioException.getJsonText(result.getError());
                                            // A failure without JSON text ends here with no
                                            // message at all.
                                            if (exceptionMsg == null || "".equals(exceptionMsg)) {
                                                return;
                                            }
                                            JSONObject jsonObject = JSON.parseObject(exceptionMsg);
                                            if (jsonObject.getString("result").equals("ERR_READ_ONLY")) {
                                                CustomDialog.Builder builder = new CustomDialog.Builder(FileBrowserBasicActivity.this);
                                                builder.setMessage(jsonObject.getString("errText"));
                                                builder.setTitle(getString(R.string.ysx_ui_tip));
                                                builder.setNegativeButton(getString(R.string.cancel),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog,
                                                                                int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                builder.create().show();
                                            }


                                        }
                                    }
                                });
                            }
                        }
                    });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the preference handles, resets the state to OK and requests the listing of
     * currentFolder. Nothing happens when no account is available; exceptions are only logged.
     */
    public void refreshList() {

        preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        String kefu = preferences.getString("chivalrous_num", "");
        userPreferences = getSharedPreferences(kefu, MODE_PRIVATE);


        setState(State.OK);
        try {
            if (fetchCurrentAccount() != null) {
                mActionService.getFileList(fetchCurrentAccount(), 0,
                        currentFolder.fid, new BasicCallback(this) {
                            @Override
                            protected void updateUI(Result result) {

                                listView.onRefreshComplete();
                                // The list is cleared before the success check, so a failed
                                // refresh leaves it empty.
                                fileList.clear();
                                if (result.isSuccess()) {
                                    Bundle data = result.getBundle();
                                    ArrayList<FileInfo> files = data
                                            .getParcelableArrayList("files");
                                    ArrayList<FileInfo> cloudfiles = new ArrayList<>();
                                    ArrayList<FileInfo> dirFiles = new ArrayList<>();
                                    ArrayList<FileInfo> fileFiles = new ArrayList<>();
                                    for (FileInfo f : files) {
                                        // Folders whose exattr JSON has DEVICE_TYPE go first, then
                                        // other folders, then files. Folders with a null exattr
                                        // are grouped with files, and folders whose exattr is not
                                        // valid JSON are left out of the list.
                                        if (FileInfo.isFolder(f.attr) && f.exattr != null) {
                                            try {
                                                JSONObject jsonObject = JSON.parseObject(f.exattr);
                                                if (jsonObject.containsKey("DEVICE_TYPE")) {
                                                    cloudfiles.add(f);
                                                } else {
                                                    dirFiles.add(f);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        } else {
                                            fileFiles.add(f);
                                        }
                                    }
                                    // A "paixu" of 0 sorts by name and 1 sorts by time, each group
                                    // separately. Any other value shows only the DEVICE_TYPE
                                    // folders, unsorted; toComparator rewrites any non-zero value
                                    // to 1.
                                    switch (userPreferences.getInt("paixu", 0)) {
                                        case 0:
                                            Collections.sort(cloudfiles, nameComparator);
                                            Collections.sort(fileFiles, nameComparator);
                                            Collections.sort(dirFiles, nameComparator);
                                            fileList.addAll(cloudfiles);
                                            fileList.addAll(dirFiles);
                                            fileList.addAll(fileFiles);
                                            break;
                                        case 1:
                                            Collections.sort(cloudfiles, timeComparator);
                                            Collections.sort(fileFiles, timeComparator);
                                            Collections.sort(dirFiles, timeComparator);
                                            fileList.addAll(cloudfiles);
                                            fileList.addAll(dirFiles);
                                            fileList.addAll(fileFiles);
                                            break;
                                        default:
                                            fileList.addAll(cloudfiles);
                                            break;
                                    }

                                    FileBrowserBasicActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            stopRefresh();
                                        }
                                    });
                                } else {
                                    // On failure, showError closes the indicator and shows the
                                    // server message when one is available.
                                    showError(result);
                                }

                            }

                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FileBrowserBasicActivity", "file refresh operation failed", e);
        }
    }

    protected void stopRefresh() {
        listView.onRefreshComplete();
    }

    protected void showConnectionLost() {
        showToast(getString(R.string.lost_server_connect));
    }

    /**
     * Sets NoNetConnect when offline and returns the recorded state. When the network is available
     * it leaves the state unchanged and only repeats the no-root-dir toast for NoRootDir. Toasts
     * are posted to the UI thread, so it can be called from callbacks.
     */
    protected State checkNetworkState() {
        if (!NetworkHelpers
                .isNetworkAvailable(this, true, false)) {
            setState(State.NoNetConnect);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    showNoNetworkError();
                }
            };
            this.runOnUiThread(runnable);
        } else {
            if (getState() == FileBrowserBasicActivity.State.NoRootDir) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        showNoRootDirError();
                    }
                };
                this.runOnUiThread(runnable);
            }
        }
        return getState();
    }

    protected void showNoRootDirError() {
        showToast(getString(R.string.no_root_dir_error));
    }

    protected void showNoNetworkError() {
        showToast(getString(R.string.no_network_error));
    }

    /**
     * Compares the text forms of s_mtime, so ordering is lexicographic. For example, 999 sorts
     * after 1000 because '9' > '1'; it matches numeric order only when the values have the same
     * number of digits.
     */
    private Comparator<FileInfo> timeComparator = new Comparator<FileInfo>() {
        public int compare(FileInfo info1, FileInfo info2) {
            return String.valueOf(info1.s_mtime).compareTo(String.valueOf(info2.s_mtime));
        }
    };
    /**
     * String.valueOf turns a null name into "null", so compare does not throw. The comparison is
     * case-sensitive, so "B" sorts before "a".
     */
    private Comparator<FileInfo> nameComparator = new Comparator<FileInfo>() {
        public int compare(FileInfo info1, FileInfo info2) {
            return String.valueOf(info1.name).compareTo(String.valueOf(info2.name));
        }
    };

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
     * A label and checked flag for one row of SortPopupMenu. toComparator flips the flags when a
     * row is picked.
     */
    public class SortOption {
        public boolean checked;
        public String label;


        public SortOption(String label, boolean checked) {
            this.checked = checked;
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public boolean isChecked() {
            return checked;
        }
    }

    /**
     * Builds the sort popup from the stored "paixu", saves the user's pick, and then reloads the
     * list so the new order takes effect.
     */
    public void toComparator(View view) {
        final String nameLabel = FileBrowserBasicActivity.this.getString(R.string.ysx_ui_sort_by_name);
        final String timeLabel = FileBrowserBasicActivity.this.getString(R.string.ysx_ui_sort_by_time);
        preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        String kefu = preferences.getString("chivalrous_num", "");
        userPreferences = getSharedPreferences(kefu, MODE_PRIVATE);
        final SortPopupMenu popupMenu = new SortPopupMenu(FileBrowserBasicActivity.this.getBaseContext());
        final ArrayList<SortOption> options = new ArrayList<FileBrowserBasicActivity.SortOption>();
        SortOption nameSortOption;
        SortOption timeSortOption;
        // Writes back the value it just read. A stored non-zero value such as 2 becomes 1, so
        // refreshList's unsorted default branch is not reached after this popup opens.
        if (userPreferences.getInt("paixu", 0) == 0) {
            userPreferences.edit().putInt("paixu", 0).commit();
            nameSortOption = new SortOption(nameLabel, true);
            timeSortOption = new SortOption(timeLabel, false);
        } else {
            userPreferences.edit().putInt("paixu", 1).commit();
            nameSortOption = new SortOption(nameLabel, false);
            timeSortOption = new SortOption(timeLabel, true);
        }

        // The order matters: name is at index 0 and time at index 1, which is what the position +
        // 1 and position - 1 lookups in the click handler depend on.
        options.add(nameSortOption);
        options.add(timeSortOption);

        popupMenu.setItems(options);
        popupMenu.show(view);
        popupMenu.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String label = options.get(position).getLabel();

                if (nameLabel.equals(label)) {
                    userPreferences.edit().putInt("paixu", 0).commit();
                    options.get(position).setChecked(true);
                    options.get(position + 1).setChecked(false);
                } else if (timeLabel.equals(label)) {
                    userPreferences.edit().putInt("paixu", 1).commit();
                    options.get(position).setChecked(true);
                    options.get(position - 1).setChecked(false);
                } else {
                    return;
                }
                // refreshList re-reads userPreferences, so the new "paixu" is used straight away.
                refreshList();
                popupMenu.dismiss();
            }
        });
    }
}

/*
 * Backs up the user's checked safebox items to cloud storage. Once the account, action and
 * transport services have all connected, it fetches a token, logs in, and starts a background loop
 * that decrypts each selected file into a temp folder and queues it for upload. getFilelist and
 * getBackUpPath build the list of local-file-to-remote-folder pairs, and SafeBoxAsyncTask.run
 * walks that list one file at a time, waiting while the transfer database still shows unfinished
 * visible uploads. BackUpTaskDBUtil records, keyed by the temp folder path, link the loop, the
 * upload callback in uploadbypath and the broadcast receiver, which marks a record uploaded and
 * deletes its temp folder. config must run before addUpTask, because the loop reads the UserPref
 * flags that config loads.
 */
package com.jalnedex.backup.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.drasalio.android.BasicApplication;
import cn.drasalio.android.ICallback;
import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.trans.TransModel;
import cn.drasalio.android.utils.Preferences;

import com.jalnedex.R;
import com.jalnedex.api.CloudTokenRequest;
import com.jalnedex.backup.bean.BackUpTaskBean;
import com.jalnedex.backup.db.BackUpTaskDBUtil;
import com.jalnedex.backup.db.SafeBoxBackUpDBUtil;
import com.jalnedex.bean.ConfigHolder;
import com.jalnedex.common.AppConstants;
import com.jalnedex.callback.TokenCallback;
import com.jalnedex.cryptography.Cryptography;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.p7zip.ZipUtils;
import com.jalnedex.util.FileCryptoManager;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.NetworkTypeUtil;
import com.jalnedex.util.UserSafeboxUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SafeBoxBackUpService extends ScService {
    private String TAG = "SafeBoxBackUpService";
    public final  String type = "safebox";
    /**
     * Shared accumulator that getBackUpPath appends to and returns; it is reused across
     * categories, so each caller must clear it first.
     */
    private ArrayList<HashMap<String, String>> mapArrayList = new ArrayList<HashMap<String, String>>();
    public FileInfo mCurrentDirFile = new FileInfo();
    public BackUpBrodcastReceiver myBrodcastReceiver;
    public Thread thread;
    /**
     * Number of required bound services connected so far; when it reaches three,
     * onServiceConnected starts config.
     */
    int connectedCount=0;
    /**
     * Null means no backup loop is running. cancel and onDestroy stop the loop and null this
     * field, so the next addUpTask starts a new thread.
     */
    public SafeBoxAsyncTask safeBoxAsyncTask;

    //备份到保险箱
    public ArrayList<HashMap<String, String>> getFilelist() {
        // Collects a copy of each category's result, because getBackUpPath returns the shared
        // mapArrayList, which is cleared again before the next category.
        ArrayList<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();


        // Without this clear, the pairs of the previous category would be added to mapList a
        // second time, since getBackUpPath appends to and returns the same list.
        mapArrayList.clear();
        mapList.addAll(getBackUpPath(getSelectDir(SafeBoxBackUpDBUtil.getInstance().query(getBaseContext(), "picture")),
                getString(R.string.ysx_cloud_root_path_photo, GetDeviceName())));

        mapArrayList.clear();
        mapList.addAll(getBackUpPath(getSelectDir(SafeBoxBackUpDBUtil.getInstance().query(getBaseContext(), "video")),
                getString(R.string.ysx_cloud_root_path_video, GetDeviceName())));

        mapArrayList.clear();
        mapList.addAll(getBackUpPath(getSelectDir(SafeBoxBackUpDBUtil.getInstance().query(getBaseContext(), "record")),
                getString(R.string.ysx_cloud_root_path_audio, GetDeviceName())));

        mapArrayList.clear();
        mapList.addAll(getBackUpPath(getSelectDir(SafeBoxBackUpDBUtil.getInstance().query(getBaseContext(), "doc")),
                getString(R.string.ysx_cloud_root_path_doc, GetDeviceName())));

        mapArrayList.clear();
        mapList.addAll(getBackUpPath(getSelectDir(SafeBoxBackUpDBUtil.getInstance().query(getBaseContext(), "file")),
                getString(R.string.ysx_cloud_root_path_file, GetDeviceName())));
        return mapList;
    }


    /**
     * Appends one single-entry map per regular file, mapping the local path to its remote folder,
     * and recurses into subfolders. Any path containing ".temp" is skipped. The shared list is
     * returned, also on null input.
     */
    public ArrayList<HashMap<String, String>> getBackUpPath(ArrayList<String> dir, String remote) {
        if (dir == null || remote == null) {
            return mapArrayList;
        }
        for (String path : dir) {
            File file = new File(path);
            if (file.isFile() && file.exists()) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put(file.getPath(), remote);
                mapArrayList.add(hashMap);
            } else if (file.isDirectory() && file.exists() && !file.getPath().contains(".temp")) {
                ArrayList<String> arrayList = new ArrayList<String>();
                // Each subfolder level extends the remote path: remote "R/" with directory "/a/b"
                // holding "c.jpg" yields the pair "/a/b/c.jpg" -> "R/b/".
                String remoteDir=remote+file.getName()+File.separator;
                for (File f1 : file.listFiles()) {
                    arrayList.add(f1.getPath());
                }
                getBackUpPath(arrayList,remoteDir );
            }
        }
        return mapArrayList;
    }


    /**
     * Keeps only entries the user checked whose path still exists on disk, in list order.
     */
    public ArrayList<String> getSelectDir(List<SafeboxEntity> list) {
        ArrayList<String> arrayList = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isItemIsCheck()) {
                File file = new File(list.get(i).getItemPath());
                if (file.exists())
                    arrayList.add(list.get(i).getItemPath());
            }
        }
        return arrayList;
    }


    public void registerBrodcastReceiver() {
        myBrodcastReceiver = new BackUpBrodcastReceiver();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.jalnedex.SU_SERV_TRANS");
        // On API 33 and above the receiver is registered as not exported, so only broadcasts sent
        // from inside this app are delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myBrodcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myBrodcastReceiver, myIntentFilter);
        }
    }

    class BackUpBrodcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalnedex.SU_SERV_TRANS")) {
                String localPath;
                BackUpTaskBean backUpTaskBean;
                // A missing task_type counts as a download, which the switch ignores; only upload
                // results are handled.
                int task_type = intent.getIntExtra("task_type", TransModel.TASK_DOWNLOAD);
                switch (task_type) {
                    case TransModel.TASK_UPLOAD:
                        localPath = intent.getStringExtra("local_path");//上传的本地文件
                        localPath = new File(localPath).getParent();//获取父文件夹路径,即解密后的临时文件夹
                        backUpTaskBean = BackUpTaskDBUtil.getInstance().queryForPath(getBaseContext(), localPath, "safebox");//通过临时文件夹查询备份记录
                        // A missing status counts as failed. Only success is acted on here; failed
                        // uploads are cleaned up by reMoveFailTask in the loop.
                        int status = intent.getIntExtra("status", TransModel.STATUS_FAILED);
                        switch (status) {
                            case TransModel.STATUS_SUCCEED:
                                if (backUpTaskBean != null) {
                                    backUpTaskBean.setIsup(true);
                                    BackUpTaskDBUtil.getInstance().createAndupdata(getBaseContext(), backUpTaskBean);
                                    // Deletes the temp folder holding the decrypted copy once the
                                    // upload has succeeded. The record stays, with isup true, so
                                    // the loop will not decrypt this file again.
                                    FileUtil2.deleteFile(new File(new File(intent.getStringExtra("local_path")).getParent()), false);
                                }
                                break;
                        }


                        break;
                }
            }
        }
    }

    /*删除数据库记录，taskid是运行时的task*/
    public void deleteDBandTaskid(String localPath, int _id) {

        // Records are looked up by temp-folder path and the "safebox" type. The transfer task is
        // removed only when such a record exists, so the loop re-decrypts and re-uploads that file
        // on a later pass.
        BackUpTaskBean backUpTaskBean = BackUpTaskDBUtil.getInstance().queryForPath(getBaseContext(), localPath, type);
        if (backUpTaskBean != null) {
            BackUpTaskDBUtil.getInstance().delete(getBaseContext(), backUpTaskBean);
            removeTask(_id);
        }
    }

    public void removeTask(final int _id) {
        if(mCurrentAccount!=null){
            try {
                // Asks the transfer service to drop the task with this id. Nothing is done with
                // the result, and nothing is done when no account is set.
                mTransService.removeTask(mCurrentAccount, _id, false, new BasicCallback(this) {
                    @Override
                    protected void updateUI(Result result) {

                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return new SafeBoxBackUpBinder();
    }

    /**
     * Lets bound clients restart the token, login and backup sequence, or stop the running backup
     * loop.
     */
    public class SafeBoxBackUpBinder extends Binder{
        public  void addTask(){
            config();
        }
        public  void cancel(){
            if(safeBoxAsyncTask!=null) {
                // The loop checks this volatile flag between files and sleeps. Nulling the
                // reference makes addUpTask create a fresh task and thread rather than refreshing
                // this one.
                safeBoxAsyncTask.stopped = true;
                safeBoxAsyncTask = null;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerBrodcastReceiver();
        bindService();
    }

    @Override
    protected void onServiceConnected(int serviceType) {
        super.onServiceConnected(serviceType);
        switch (serviceType) {
            case ACCOUNT_SERVICE:
                // Each of the three required service types adds one, so all three must connect
                // before config runs. For example, account then action then transport gives counts
                // 1, 2, 3, and config runs on the third.
                connectedCount++;
                break;
            case ACTION_SERVICE:
                connectedCount++;
                break;
            case TRANSPORT_SERVICE:
                connectedCount++;
                break;
            default:
                break;
        }

        if(connectedCount>=3){
            // The count is reset so that three further connections would trigger config again.
            connectedCount=0;
            config();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (safeBoxAsyncTask != null) {
            safeBoxAsyncTask.stopped = true;
            safeBoxAsyncTask = null;
        }
        // Matches the registration done in onCreate.
        unregisterReceiver(myBrodcastReceiver);
    }

    public void config() {
        // UserPref is a per-user preferences file named by the value stored under
        // "chivalrous_num". The loop and addUpTask read the backup switch and network options from
        // it.
        pref = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        UserPref = getSharedPreferences(pref.getString("chivalrous_num", null), Context.MODE_PRIVATE);
        CloudTokenRequest cloudTokenRequest = new CloudTokenRequest(this);
        cloudTokenRequest.setCallback(new TokenCallback() {
            @Override
            public void getTokenSuccess(ConfigHolder holder) {
                try {
                    setAccountValidity(UserPref);
                    getCurrentAccount();
                    setPrefContent();

                    Preferences pref = Preferences.getCommon(getBaseContext());
                    // 自动登录
                    String account = pref.getString("account", "");
                    String password = pref.getString(account, "");
                    // updateUI calls addUpTask whatever the login result is. addUpTask itself does
                    // nothing unless mCurrentAccount is set.
                    mAccountService.ssoLogin(account, password, ScService.mServerUrl, true, new BasicCallback(getBaseContext()) {
                        @Override
                        protected void updateUI(Result result) {
                            addUpTask();
                        }
                    });
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void getTokenFail(String msg) {
            }
        });
        cloudTokenRequest.initRequestQueue();
    }

    public void addUpTask() {
        if (mCurrentAccount != null) {
            // Nothing starts unless the safebox backup switch is on. The loop checks the same flag
            // again before each file.
            if (UserPref.getBoolean("key_box_back_state", false)) {
                //获取服务器保险箱的备份目录配置
                getSetFinfobyPath();
                // The first call builds the file list and starts the loop on its own thread. Later
                // calls only rebuild the list, which the running loop picks up on its next pass.
                if (safeBoxAsyncTask == null) {
                    safeBoxAsyncTask = new SafeBoxAsyncTask();
                    safeBoxAsyncTask.refreshData();
                    thread = new Thread(safeBoxAsyncTask);
                    thread.start();
                } else {
                    safeBoxAsyncTask.refreshData();
                }

            }
        }
    }


    public void getSetFinfobyPath() {
        if (mCurrentAccount != null) {
            try {
                // Looks up the remote safebox backup folder for this device. If that succeeds and
                // a FileInfo comes back, it is tagged through setFileExattr.
                mActionService.getFileInfoByPath(mCurrentAccount, 0, getString(R.string.ysx_cloud_safebox_backup_path, GetDeviceName()), new ICallback.Stub() {
                    @Override
                    public void done(Result result) {
                        if (result.getError() == null) {
                            Bundle bundle = result.getBundle();
                            if (bundle != null) {
                                FileInfo fileInfo = bundle.getParcelable("files");
                                if (fileInfo != null) {
                                    setFileExattr(fileInfo);
                                }
                            }
                        }
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setFileExattr(FileInfo fileInfo) {
        if (mCurrentAccount != null) {
            StringBuilder sb = new StringBuilder();
            // Produces the attribute string {'DEVICE_TYPE':'ANDROID'}, with single quotes,
            // attached to the remote folder by group and file id.
            sb.append("{")
                    .append("'").append("DEVICE_TYPE").append("'").append(":")
                    .append("'").append("ANDROID").append("'")
                    .append("}");
            try {
                mActionService.setFileExattr(mCurrentAccount, fileInfo.gid, fileInfo.fid, sb.toString(),
                        new ICallback.Stub() {
                            @Override
                            public void done(Result result) {
                            }
                        });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getNeedServiceType() {
        return 7;

    }

    /**
     * Runs as a plain Runnable on the thread started in addUpTask. It repeatedly walks the list
     * from getFilelist, handling one file only when no visible upload is still unfinished.
     */
    class SafeBoxAsyncTask extends AsyncTask<String, Integer, String> implements Runnable {
        private ArrayList<HashMap<String, String>> list = new ArrayList<>();
        volatile boolean stopped = false;

        /**
         * Replaces the list with a fresh snapshot from getFilelist. run reads the list field
         * directly, so a refresh takes effect when run next reads it.
         */
        public synchronized void refreshData() {
            list = new ArrayList<>();
            list = getFilelist();
        }

        @Override
        public void run() {
            // This loop runs until cancel() or onDestroy() sets stopped.
            while (!stopped) {
                // Each pass restarts at the first file. Files already marked uploaded are skipped
                // through their records, so a repeat pass only handles new or reset files.
                int index = 0;
                int time = 0;
                // 只有当前没有待上传任务时才处理下一个文件
                while (index < list.size() && !stopped) {
                    HashMap<String, String> map = list.get(index);
                    // With key_net_autoback on, the pass stops only when there is no network. With
                    // it off, the pass also stops on a mobile connection. In both cases it stops
                    // if the backup switch has been turned off.
                    if (UserPref.getBoolean("key_net_autoback", false)) {//是否仅wifi
                        if (!UserPref.getBoolean("key_box_back_state", false) || NetworkTypeUtil.getNetworkType(getBaseContext()) == -1) {
                            break;
                        }
                    } else {
                        if (!UserPref.getBoolean("key_box_back_state", false) || NetworkTypeUtil.getNetworkType(getBaseContext()) == -1||NetworkTypeUtil.getNetworkType(getBaseContext())==ConnectivityManager.TYPE_MOBILE) {
                            break;
                        }
                    }
                    // Deleting the records of failed uploads, and their tasks, lets those files be
                    // decrypted and queued again on a later pass.
                    reMoveFailTask();
                    // Only one visible upload may be pending at a time. A new file is processed
                    // only when getCount() reports zero unfinished tasks.
                    int pendingCount = getCount();
                    // index only advances inside this branch, so the same file is retried after
                    // each one-second wait until the queue drains.
                    if (pendingCount < 1) {
                        for (Map.Entry<String, String> entry : map.entrySet()) {
                            String filePath = entry.getKey();
                            String backUpPath = entry.getValue();
                            String fromDir;
                            String toDir=null;
                            String fileName;
                            // The user guid is re-read before each file and stored in the shared
                            // AppConstants field.
                            AppConstants.userGuid = UserPref.getString("user_guid",null);
                            if (AppConstants.userGuid != null) {
                                // For "/x/GUID/photo/a.enc", fromDir becomes "GUID/photo", the
                                // text from the guid up to the last slash.
                                fromDir = filePath.substring(filePath.indexOf(AppConstants.userGuid), filePath.lastIndexOf("/"));

                                // Drops the guid segment and appends the rest to the user's backup
                                // dir: "GUID/photo" gives "/photo", while "GUID" alone gives an
                                // empty suffix. fileDir then becomes toDir plus the temp folder
                                // name derived from the file name.
                                toDir = UserSafeboxUtil.getBackupDir(AppConstants.userGuid) + fromDir.substring(fromDir.indexOf("/") < 0 ? fromDir.length() : fromDir.indexOf("/"), fromDir.length());
                            }

                            //获取已经加密的文件名
                            fileName = new File(filePath).getName();
                            //创建一个加密文件的名称文件夹
                            String fileDir = toDir + File.separator + FileUtil2.getTempDirName(fileName);

                            // Checked again because the switch may have changed during earlier
                            // uploads.
                            boolean boxBackUpOn=UserPref.getBoolean("key_box_back_state", false);
                            if (boxBackUpOn) {
                                // The temp folder path is the key for this file's record. No
                                // record means a new file; a record with isup false means an
                                // earlier attempt never finished.
                                BackUpTaskBean backUpTaskBean = BackUpTaskDBUtil.getInstance().queryForPath(getBaseContext(), fileDir, type);
                                if (backUpTaskBean == null) {

                                    BackUpTaskBean newBackUpTaskBean = new BackUpTaskBean();
                                    newBackUpTaskBean.setType(type);
                                    newBackUpTaskBean.setIsup(false);
                                    newBackUpTaskBean.setPath(fileDir);

                                    // The record is written before the upload starts so that the
                                    // upload callback and the receiver can find it by the temp
                                    // folder path.
                                    BackUpTaskDBUtil.getInstance().createAndupdata(getBaseContext(), newBackUpTaskBean);
                                    //解密
                                    File dirfile = new File(fileDir);
                                    if (!dirfile.exists()) {
                                        dirfile.mkdirs();
                                    }

                                    // Decrypts into fileDir under the same file name, so the
                                    // uploaded file's parent equals fileDir.
                                    int decryptResult = Cryptography.decrypt(filePath, dirfile.getPath() + File.separator + new File(filePath).getName(), AppConstants.zipPassword, "");


                                    // A result of 0 uploads the decrypted copy to this file's
                                    // remote folder.
                                    if (0 == decryptResult) {
                                        uploadbypath(backUpPath, new String[]{dirfile.getPath() + File.separator + new File(filePath).getName()});
                                    } else if (decryptResult == 104) {
                                        // For result 104, extraction goes through the 7-Zip
                                        // command instead, and the first file produced in fileDir
                                        // is uploaded. If the command fails, the record is deleted
                                        // so the file is tried again later.
                                        int zipResult = ZipUtils.executeCommand(1, FileCryptoManager.buildDecryptCommand(filePath, fileDir));
                                        if (0 == zipResult) {
                                            File files = new File(fileDir);
                                            if (files.exists() && files.isDirectory()) {
                                                File[] fileimage = files.listFiles();
                                                if (fileimage != null && fileimage.length > 0 && fileimage[0].exists()) {
                                                    uploadbypath(backUpPath, new String[]{fileimage[0].getPath()});
                                                }
                                            }
                                        } else {
                                            // The record is deleted because there is nothing to
                                            // upload, which leaves the file eligible on the next
                                            // pass.
                                            BackUpTaskBean backuptask = BackUpTaskDBUtil.getInstance().queryForPath(getBaseContext(), fileDir, type);
                                            if (backuptask != null) {
                                                BackUpTaskDBUtil.getInstance().delete(getBaseContext(), backuptask);
                                            }
                                        }
                                    } else {
                                        // Any other decrypt result also deletes the record, so the
                                        // file is retried on the next pass.
                                        BackUpTaskBean backuptask = BackUpTaskDBUtil.getInstance().queryForPath(getBaseContext(), fileDir, type);
                                        if (backuptask != null) {
                                            BackUpTaskDBUtil.getInstance().delete(getBaseContext(), backuptask);
                                        }
                                    }

                                } else if (backUpTaskBean != null && backUpTaskBean.isup() == false) {
                                    // The stale task is removed and the record deleted without
                                    // re-uploading now. The next pass finds no record and decrypts
                                    // the file again.
                                    removeTask(backUpTaskBean.getTask_id());
                                    BackUpTaskDBUtil.getInstance().delete(getBaseContext(), backUpTaskBean);

                                }
                            }
                            // The file counts as handled and the wait counter resets, whichever
                            // branch ran.
                            index++;
                            time = 0;
                        }
                    } else {
                        try {
                            // Waits one second while uploads are pending. After more than 300
                            // waits, about five minutes, running uploads are removed and the pass
                            // ends early.
                            Thread.sleep(1000);
                            time++;
                            if (time > 300) {
                                reMoveRunTask();
                                break;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Always sleeps at least ten seconds between passes, and keeps sleeping while the
                // list is empty, until the task is stopped.
                do {
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (list.size() <= 0 && !stopped);
            }

        }

        @Override
        protected String doInBackground(String... strings) {
            return null;
        }


        /*统计尚未结束的上传任务数*/
        public int getCount() {
            // Counts upload tasks (task_type 0) with is_show 1, as uploadbypath adds them, whose
            // status is not 1404, 1405 or 1406, optionally limited to the current account.
            StringBuilder whereClause = new StringBuilder(50);
            whereClause.append("status").append(" not in(").append(TransModel.STATUS_SUCCEED).append(",").append(TransModel.STATUS_CAN_NOT_RESUME).append(",").append(TransModel.STATUS_DELETED).append(")").append(" and ")
                    .append("task_type").append(" = '").append(TransModel.TASK_UPLOAD).append("'").append(" and ")
                    .append("is_show").append(" =").append(1);
            String[] args = null;
            if (!TextUtils.isEmpty(mCurrentAccount)) {
                whereClause.append(" and ").append("account").append(" = ?");
                args = new String[]{mCurrentAccount};
            }
            int count = 0;
            Cursor cursor = BasicApplication.getInstance().getContentResolver().
                    query(TransModel.getContentUri(), null
                            , whereClause.toString()
                            , args
                            , null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }


            return count;
        }

        /*过滤传输状态为 失败的任务*/
        public void reMoveFailTask() {

            // Selects failed, visible upload tasks, limited to the current account when one is
            // set.
            StringBuilder whereClause = new StringBuilder(50);
            whereClause.append("status").append(" = '").append(TransModel.STATUS_FAILED).append("'").append(" and ")
                    .append("task_type").append(" = '").append(TransModel.TASK_UPLOAD).append("'").append(" and ")
                    .append("is_show").append(" =").append(1);
            String[] args = null;
            if (!TextUtils.isEmpty(mCurrentAccount)) {
                whereClause.append(" and ").append("account").append(" = ?");
                args = new String[]{mCurrentAccount};
            }

            Cursor cursor = BasicApplication.getInstance().getContentResolver().
                    query(TransModel.getContentUri(), null
                            , whereClause.toString()
                            , args
                            , null);

            if (cursor != null) {
                while (cursor.moveToNext()) {

                    int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String localPath = cursor.getString(cursor.getColumnIndex("local_path"));
                    // local_path minus its file name gives the temp folder, which is the record
                    // key: ".../photo/<tmp>/a.jpg" gives ".../photo/<tmp>".
                    int slashIndex = localPath.lastIndexOf("/");
                    localPath = localPath.substring(0, slashIndex);
                    deleteDBandTaskid(localPath, _id);

                }
                cursor.close();
            }
        }

        /*过滤传输状态为 运行中的任务*/
        public void reMoveRunTask() {

            // Same cleanup as reMoveFailTask, but for uploads still marked running. It is called
            // only after the loop has waited more than 300 seconds.
            StringBuilder whereClause = new StringBuilder(50);
            whereClause.append("status").append(" = '").append(TransModel.STATUS_RUNNING).append("'").append(" and ")
                    .append("task_type").append(" = '").append(TransModel.TASK_UPLOAD).append("'").append(" and ")
                    .append("is_show").append(" =").append(1);
            String[] args = null;
            if (!TextUtils.isEmpty(mCurrentAccount)) {
                whereClause.append(" and ").append("account").append(" = ?");
                args = new String[]{mCurrentAccount};
            }

            Cursor cursor = BasicApplication.getInstance().getContentResolver().
                    query(TransModel.getContentUri(), null
                            , whereClause.toString()
                            , args
                            , null);

            if (cursor != null) {
                while (cursor.moveToNext()) {

                    int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String localPath = cursor.getString(cursor.getColumnIndex("local_path"));
                    int slashIndex = localPath.lastIndexOf("/");
                    localPath = localPath.substring(0, slashIndex);
                    deleteDBandTaskid(localPath, _id);

                }
                cursor.close();
            }
        }
    }



    /**
     * Queues an upload of the given local files into the remote folder dir. It returns early on an
     * empty array or an empty or null dir.
     */
    public void uploadbypath(String dir, final String[] paths) {
        if (paths.length <= 0 || "".equals(dir) || dir == null) {
            return;
        }
        try {
            mTransService.addUploadByPathTask(mCurrentAccount, 0, dir, paths, true, true, true, new BasicCallback(getBaseContext()) {
                @Override
                protected void updateUI(Result result) {
                    // Finds the record through the parent folder of the first path, the same
                    // temp-folder key the loop wrote, and stores the new task's _id so removeTask
                    // can cancel it later.
                    BackUpTaskBean backUpTaskBean = BackUpTaskDBUtil.getInstance().queryForPath(getBaseContext(), new File(paths[0]).getParent(), type);
                    if (backUpTaskBean != null) {
                        Bundle data = result.getBundle();
                        backUpTaskBean.setTask_id(data.getInt("_id"));
                        BackUpTaskDBUtil.getInstance().createAndupdata(getBaseContext(), backUpTaskBean);

                    }

                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android 大于8.0 startForegroundService
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and above, a service started as a foreground service has to call
            // startForeground, which setNotification does.
            setNotification();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public void setNotification() {
        String id = "123123";
        String name = "backupsafeservice";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建NotificationChannel
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableVibration(false);
            mChannel.setVibrationPattern(new long[]{0});
            mChannel.setSound(null, null);
            NotificationManager mNotificationManager = getSystemService(NotificationManager.class);
            mNotificationManager.createNotificationChannel(mChannel);
            // 设置 service 为前台服务
            Notification notification = new Notification.Builder(this, id).build();
            // Enters the foreground with an empty notification, then at once leaves it and removes
            // the notification, so the service keeps running without a lasting notification.
            startForeground(1, notification);
            stopForeground(true);
        }
    }
}

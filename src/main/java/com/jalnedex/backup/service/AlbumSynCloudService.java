/*
 * Backs up pictures from the user's checked local album folders to the cloud, one file at a time.
 * Once the account, action and transport services have all connected, config fetches a token and
 * logs in, and addUpTask tags the cloud backup folder and starts or refreshes AlbumTask on its own
 * thread. AlbumTask walks the list of image paths and saves a record in BackUpTaskDBUtil before
 * queuing each upload, but only while no shown upload is pending in the transfer provider.
 * BackUpBrodcastReceiver marks a record uploaded when its transfer succeeds, which stops later
 * passes from sending that file again.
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
import cn.drasalio.android.filebrowser.activity.MediaFileUtil;
import cn.drasalio.android.trans.TransModel;
import cn.drasalio.android.utils.Preferences;
import cn.drasalio.backup.album.ImagesFolder;

import com.jalnedex.R;
import com.jalnedex.api.CloudTokenRequest;
import com.jalnedex.callback.TokenCallback;
import com.jalnedex.backup.bean.BackUpTaskBean;
import com.jalnedex.backup.db.BackUpTaskDBUtil;
import com.jalnedex.backup.db.PhotoBackUpDBUtil;
import com.jalnedex.bean.ConfigHolder;
import com.jalnedex.util.NetworkTypeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumSynCloudService extends ScService {
/**
 * Non-null while a worker thread exists. cancal sets it back to null, so the next addUpTask builds
 * a fresh task and thread.
 */
private AlbumTask task;
    public BackUpBrodcastReceiver myBrodcastReceiver;
    private String TAG = "AlbumSynCloudService";
    public FileInfo mCurrentDirFile = new FileInfo();
    /**
     * Kept so cancal and onDestroy can interrupt it, which makes run return at its next interrupt
     * check or sleep.
     */
    private Thread thread;
    /**
     * Record type used for every BackUpTaskDBUtil lookup here. BackUpBrodcastReceiver passes the
     * same literal "album", so the two must stay equal.
     */
    public final String type="album";
    /**
     * Does nothing unless an account is current and the key_pic_back_state switch is on. The first
     * call starts the worker thread; later calls only swap in a freshly scanned list, which the
     * running loop picks up on its next pass.
     */
    public void addUpTask() {
        if (mCurrentAccount != null) {
            if (UserPref.getBoolean("key_pic_back_state", false)) {
                getSetFinfobyPath();
                if (task == null) {
                    task = new AlbumTask();
                    // The folders are scanned on the calling thread before the worker starts, so
                    // the first pass already has files to check.
                    task.refreshData();
                    thread =  new Thread(task);
                    thread.start();
                } else {
                    task.refreshData();
                }
            }
        }
    }
    /**
     * Extends AsyncTask but is run as a plain Runnable on its own Thread, so all of its work
     * happens in run.
     */
    class AlbumTask extends AsyncTask<String, Integer, String> implements Runnable {
        /**
         * One single-entry map per image, from local path to cloud folder. refreshData replaces
         * the reference instead of editing the list, and volatile makes the new list visible to
         * the worker, which keeps its own snapshot for the pass in progress.
         */
        private volatile ArrayList<HashMap<String,String>> list = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            return null;
        }
            /**
             * Clears failed, shown uploads for the current account so they stop counting as
             * pending. deleteDBandTaskid drops the transfer task and the backup record only when
             * the path has an album record, so the next pass uploads that file again.
             */
            public void reMoveFailTask(){
                StringBuilder whereClause = new StringBuilder(50);
                whereClause.append("status");
                whereClause.append(" = '");
                whereClause.append(TransModel.STATUS_FAILED);
                whereClause.append("'");
                whereClause.append(" and ");
                whereClause.append("task_type");
                whereClause.append(" = '");
                whereClause.append(TransModel.TASK_UPLOAD);
                whereClause.append("'");
                whereClause.append(" and ");
                whereClause.append("is_show");
                whereClause.append(" =");
                whereClause.append(1);
                // With no current account the account filter is left off, and rows of every
                // account match.
                if (!TextUtils.isEmpty(mCurrentAccount)) {
                    whereClause.append(" and ");
                    whereClause.append("account");
                    whereClause.append(" = '");
                    whereClause.append(mCurrentAccount);
                    whereClause.append("'");
                }
                Cursor cs = BasicApplication.getInstance().getContentResolver().query(TransModel.getContentUri(), null, whereClause.toString(), null, null);
                if (cs != null) {
                    while (cs.moveToNext()) {
                        int taskid=cs.getInt(cs.getColumnIndex("_id"));
                        String local_path = cs.getString(cs.getColumnIndex("local_path"));
                        deleteDBandTaskid(local_path,taskid);
                    }
                    cs.close();
                }
            }

            /**
             * Same cleanup as reMoveFailTask, but for running upload tasks with is_show 0. run
             * calls it after waiting more than 300 seconds for the queue to drain.
             */
            public void reMoveRunTask(){
                StringBuilder whereClause = new StringBuilder(50);
                whereClause.append("status");
                whereClause.append(" = '");
                whereClause.append(TransModel.STATUS_RUNNING);
                whereClause.append("'");
                whereClause.append(" and ");
                whereClause.append("task_type");
                whereClause.append(" = '");
                whereClause.append(TransModel.TASK_UPLOAD);
                whereClause.append("'");
                whereClause.append(" and ");
                whereClause.append("is_show");
                whereClause.append(" =");
                whereClause.append(0);
                if (!TextUtils.isEmpty(mCurrentAccount)) {
                    whereClause.append(" and ");
                    whereClause.append("account");
                    whereClause.append(" = '");
                    whereClause.append(mCurrentAccount);
                    whereClause.append("'");
                }
                Cursor cs = BasicApplication.getInstance().getContentResolver().query(TransModel.getContentUri(), null, whereClause.toString(), null, null);
                if (cs != null) {
                    while (cs.moveToNext()) {
                        int taskid=cs.getInt(cs.getColumnIndex("_id"));
                        String local_path = cs.getString(cs.getColumnIndex("local_path"));
                        deleteDBandTaskid(local_path,taskid);
                    }
                    cs.close();
                }
            }

        /**
         * Counts shown upload tasks whose status is anything but succeeded, cannot-resume or
         * deleted. run queues the next file only while this is 0, so album files reach the
         * transfer queue one at a time and wait behind any other shown upload. A null cursor
         * counts as 0.
         */
        public int getCount(){
            StringBuilder whereClause = new StringBuilder(50);
            whereClause.append("status");
            whereClause.append(" not in(");
            whereClause.append(TransModel.STATUS_SUCCEED);
            whereClause.append(",");
            whereClause.append(TransModel.STATUS_CAN_NOT_RESUME);
            whereClause.append(",");
            whereClause.append(TransModel.STATUS_DELETED);
            whereClause.append(")");
            whereClause.append(" and ");
            whereClause.append("task_type");
            whereClause.append(" = '");
            whereClause.append(TransModel.TASK_UPLOAD);
            whereClause.append("'");
            whereClause.append(" and ");
            whereClause.append("is_show");
            whereClause.append(" =");
            whereClause.append(1);
            if (!TextUtils.isEmpty(mCurrentAccount)) {
                whereClause.append(" and ");
                whereClause.append("account");
                whereClause.append(" = '");
                whereClause.append(mCurrentAccount);
                whereClause.append("'");
            }
            Cursor cs = BasicApplication.getInstance().getContentResolver().query(TransModel.getContentUri(), null, whereClause.toString(), null, null);
            int i = 0;
            if (cs != null) {
                i = cs.getCount();
                cs.close();
            }
            return i;
        }
        /**
         * synchronized serializes concurrent refreshes, and whichever finishes last sets the list.
         */
        public synchronized void refreshData(){
            list=getFilelist();
        }

        @Override
        public void run() {
            // Each outer pass walks a snapshot of list from index 0. An interrupt ends the thread
            // either through this check or through the InterruptedException caught around each
            // sleep.
            while (!Thread.currentThread().isInterrupted()) {
                int i = 0;
                // Seconds spent waiting for the transfer queue to empty. It is reset whenever a
                // file is handled, so the 300-second limit applies to each wait separately.
                int waitedSeconds = 0;
                ArrayList<HashMap<String,String>> cur = list;
                while (i < cur.size() && !Thread.currentThread().isInterrupted()) {
                    HashMap<String,String> map = cur.get(i);
                    // With key_net_autoback on, any connection will do (network type not -1); with
                    // it off, the mobile type is excluded too. If that condition or the backup
                    // switch fails, the pass stops early and run falls through to the 5-second
                    // poll.
                    if(UserPref.getBoolean("key_net_autoback", false)){
                        if(UserPref.getBoolean("key_pic_back_state",false)&&NetworkTypeUtil.getNetworkType(getBaseContext())!=-1){
                            reMoveFailTask();
                            // Files are handled only when no shown upload is pending; otherwise
                            // the same index is retried after a one-second sleep.
                            if (getCount()<1){
                                for (Map.Entry<String, String> entry : map.entrySet()) {
                                        String path=entry.getKey();
                                        String clodePath=entry.getValue();
                                        if(UserPref.getBoolean("key_pic_back_state",false)){
                                            // A file has three outcomes. With no record, it is
                                            // seen for the first time, so a record with isup false
                                            // is saved before the upload is queued. A record with
                                            // isup false means an earlier upload never reported
                                            // success, so its transfer task and record are dropped
                                            // and a later pass queues the file again. A record
                                            // with isup true is skipped.
                                            BackUpTaskBean backUpTaskBean=BackUpTaskDBUtil.getInstance().queryForPath(getBaseContext(),path, type);
                                            if(backUpTaskBean==null){
                                                BackUpTaskBean newBackUpTaskBean=new BackUpTaskBean();
                                                newBackUpTaskBean.setType(type);
                                                newBackUpTaskBean.setIsup(false);
                                                newBackUpTaskBean.setPath(path);
                                                BackUpTaskDBUtil.getInstance().createAndupdata(getBaseContext(),newBackUpTaskBean);
                                                uploadbypath(clodePath,new String[]{path});
                                            }else{
                                                if(backUpTaskBean!=null){
                                                    if(!backUpTaskBean.isup()){
                                                        removeTask(backUpTaskBean.getTask_id());
                                                        BackUpTaskDBUtil.getInstance().delete(getBaseContext(),backUpTaskBean);
                                                    }
                                                }
                                            }
                                        }
                                    // Each map holds one entry, so i still advances by exactly one
                                    // per file even though it sits inside the entry loop.
                                    i++;
                                    waitedSeconds=0;
                                }
                            }else{
                                try {
                                    Thread.sleep(1000);
                                    waitedSeconds++;
                                    // After 301 one-second waits, just over five minutes, the
                                    // running hidden uploads are cleared and the pass ends. The
                                    // next pass starts again at index 0.
                                    if(waitedSeconds>300){
                                        reMoveRunTask();
                                        break;
                                    }
                                } catch (InterruptedException e) {
                                    return;
                                }
                            }
                        }else{
                            break;
                        }
                    }else{
                        // Same steps as the branch above, except the pass also stops on a mobile
                        // connection.
                        if(UserPref.getBoolean("key_pic_back_state",false)&&NetworkTypeUtil.getNetworkType(getBaseContext())!=-1&&NetworkTypeUtil.getNetworkType(getBaseContext())!=ConnectivityManager.TYPE_MOBILE) {
                            reMoveFailTask();
                            if (getCount()<1){
                                for (Map.Entry<String, String> entry : map.entrySet()) {
                                        String path=entry.getKey();
                                        String clodePath=entry.getValue();
                                        if(UserPref.getBoolean("key_pic_back_state",false)){
                                            BackUpTaskBean backUpTaskBean=BackUpTaskDBUtil.getInstance().queryForPath(getBaseContext(),path, type);
                                            if(backUpTaskBean==null){
                                                BackUpTaskBean newBackUpTaskBean=new BackUpTaskBean();
                                                newBackUpTaskBean.setType(type);
                                                newBackUpTaskBean.setIsup(false);
                                                newBackUpTaskBean.setPath(path);
                                                BackUpTaskDBUtil.getInstance().createAndupdata(getBaseContext(),newBackUpTaskBean);
                                                uploadbypath(clodePath,new String[]{path});
                                            }else{
                                                if(backUpTaskBean!=null){
                                                    if(!backUpTaskBean.isup()){
                                                        removeTask(backUpTaskBean.getTask_id());
                                                        BackUpTaskDBUtil.getInstance().delete(getBaseContext(),backUpTaskBean);
                                                    }
                                                }
                                            }
                                        }
                                        i++;
                                        waitedSeconds=0;
                                    }
                            }else{

                                try {
                                    Thread.sleep(1000);
                                    waitedSeconds++;
                                    if(waitedSeconds>300){

                                        reMoveRunTask();
                                        break;
                                    }
                                } catch (InterruptedException e) {
                                    return;
                                }

                            }
                        }else{
                            break;
                        }
                    }
                }
                // Between passes the thread sleeps 5 seconds and re-checks the current list. With
                // files present, a new pass starts after each sleep; with an empty list it keeps
                // polling until refreshData supplies files.
                while (true){
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if(list.size()>0){
                        break;
                    }
                }
            }
        }
    }
    public AlbumSynCloudService(){

    }
    /**
     * Looks up the album record by local path. Only when one exists are the transfer task and that
     * record removed, so upload tasks without an album record stay in the transfer list.
     */
    public void deleteDBandTaskid(String path,int task_id){
        BackUpTaskBean backUpTaskBean=BackUpTaskDBUtil.getInstance().queryForPath(getBaseContext(),path,type);
        if(backUpTaskBean!=null){
            removeTask(task_id);
            BackUpTaskDBUtil.getInstance().delete(getBaseContext(),backUpTaskBean);
        }
    }
    /**
     * Returns without uploading when there are no paths or the cloud folder is empty or null. Only
     * path[0] is linked back: the callback copies the transfer task's _id from the result bundle
     * into that file's record, which lets removeTask cancel it later.
     */
    public void uploadbypath(final String clodepath,final String[] path){
        if(path.length<=0||"".equals(clodepath)||clodepath==null){
            return;
        }
        try {
            mTransService.addUploadByPathTask(mCurrentAccount, 0, clodepath, path, true, true, true,
                    new BasicCallback(this) {
                        @Override
                        protected void updateUI(Result result) {
                            BackUpTaskBean backUpTaskBean=BackUpTaskDBUtil.getInstance().queryForPath(getBaseContext(),path[0], type);
                            if(backUpTaskBean!=null){
                                int task_id = result.getBundle().getInt("_id");
                                backUpTaskBean.setTask_id(task_id);
                                BackUpTaskDBUtil.getInstance().createAndupdata(getBaseContext(), backUpTaskBean);
                            }
                        }
                    });
        } catch (RemoteException e) {
            // The error is only printed. The record saved before this call keeps isup false, so a
            // later pass drops it and queues the file again.
            e.printStackTrace();
        }
    }
    /**
     * Only direct children of each folder are scanned, not subfolders, and hidden files, dot-named
     * files and non-images are skipped. The cloud folder is path plus the local folder's name: a
     * file /sdcard/DCIM/Camera/a.jpg under base path P maps to P + "Camera/", so same-named
     * folders in different places share one cloud folder. Null arguments give an empty list.
     */
    public ArrayList<HashMap<String,String>> getBackUpPath(ArrayList<String> localDirs,String path){
        ArrayList<HashMap<String,String>> backUpPaths=new ArrayList<>();
        if (localDirs!=null&&path!=null){
            for(String dirPath:localDirs){
                File dir=new File(dirPath);
                if(dir.isDirectory()){
                    File [] files=dir.listFiles();
                    if(files==null){
                        continue;
                    }
                    for(File file:files){
                        if(file.isFile()&&!file.isHidden()&&!file.getName().startsWith(".")){
                            if(MediaFileUtil.isImageFileType(file.getPath())){
                                HashMap<String,String> map=new HashMap<>();
                                map.put(file.getPath(),path+dir.getName()+File.separator);
                                backUpPaths.add(map);
                            }
                        }
                    }
                }
            }
        }
        return backUpPaths;
    }
    public ArrayList<HashMap<String,String>> getFilelist() {
        List<ImagesFolder> folderList = PhotoBackUpDBUtil.getInstance().query(getBaseContext());
        ArrayList<String> list = getSelectDir(folderList);
        // The cloud base folder comes from a string resource formatted with GetDeviceName().
        String path = getString(R.string.ysx_cloud_root_path_local_photo, GetDeviceName());
        return getBackUpPath(list, path);
    }

    /**
     * Keeps only folders marked checked in PhotoBackUpDBUtil that still exist on disk, so a
     * deleted folder drops out of the scan without error.
     */
    public ArrayList<String> getSelectDir(List<ImagesFolder> folderList) {
        ArrayList<String> selectDir = new ArrayList<>();
        for (int i = 0; i < folderList.size(); i++) {
            if (folderList.get(i).isItemIsCheck()) {
                File file = new File(folderList.get(i).getDir());
                if (file.exists())
                    selectDir.add(folderList.get(i).getDir());
            }
        }
        return selectDir;
    }


        /**
         * Sets up and logs in before any backup starts. The user preference file is named by the
         * chivalrous_num value of the common preferences. A token request runs next, and only on
         * its success does the SSO login run, whose callback calls addUpTask. A token failure does
         * nothing, so no backup starts.
         */
        public void config(){
            pref = getSharedPreferences("preferences", MODE_PRIVATE);
            String chinaNumber = pref.getString("chivalrous_num", null);
            UserPref = getSharedPreferences(chinaNumber, MODE_PRIVATE);
            CloudTokenRequest mLoginAPI=new CloudTokenRequest(AlbumSynCloudService.this);
            mLoginAPI.setCallback(new TokenCallback() {
                @Override
                public void getTokenFail(String result) {
                }
                @Override
                public void getTokenSuccess(ConfigHolder ch) {
                    try {
                        // 配置账号客户端
                        setAccountValidity(UserPref);
                        getCurrentAccount();
                        setPrefContent();
                        Preferences common = Preferences.getCommon(getBaseContext());
                        String account = common.getString("account", "");
                        // The stored password is read under a key equal to the account name.
                        String password = common.getString(account, "");
                        mAccountService.ssoLogin(account, password, mServerUrl, true, new BasicCallback(getBaseContext()) {
                            @Override
                            protected void updateUI(Result result) {
                                // the account this login made current (read above before it)
                                mCurrentAccount = account;
                                addUpTask();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mLoginAPI.initRequestQueue();
        }


    /**
     * 获取相册备份目录信息，并为其设置设备类型属性
     */
    public void getSetFinfobyPath() {
        // Without a current account nothing happens. The lookup and the tagging are asynchronous,
        // so addUpTask does not wait for them, and uploads can begin before the folder is tagged.
        if (mCurrentAccount != null) {
            try {
                String up_path = getString(R.string.ysx_cloud_album_backup_path, GetDeviceName());
                mActionService.getFileInfoByPath(mCurrentAccount,0, up_path, new ICallback.Stub() {
                    @Override
                    public void done(Result result) {
                        if (result.getError() == null) {
                            Bundle bundle = result.getBundle();
                            if (bundle != null) {
                                FileInfo finfo = bundle.getParcelable("files");
                                if (finfo != null) {
                                    setFileExattr(finfo);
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
    /**
     * Counts connection callbacks, not distinct services, so any three callbacks of these types,
     * including a reconnect of one, trigger config. It is reset to 0 each time config runs.
     */
    int connectedCount=0;
    @Override
    protected void onServiceConnected(int srvType) {
        super.onServiceConnected(srvType);
        switch (srvType) {
            case ACCOUNT_SERVICE:
                connectedCount++;
                break;
            case ACTION_SERVICE:
                connectedCount++;
                break;
            case TRANSPORT_SERVICE:
                connectedCount++;
                break;
        }
        if (connectedCount>=3){
            connectedCount=0;
            config();
        }
    }

    @Override
    public int getNeedServiceType() {
        // The three service flags are OR'ed into one mask, and they are the same three that
        // onServiceConnected counts.
        return ACCOUNT_SERVICE | ACTION_SERVICE | TRANSPORT_SERVICE;
    }
    /**
     * 移除传输列表的taskid
     */
    public void removeTask(int task_id) {
        // Does nothing without an account, and the callback ignores the result of the removal.
        if (mCurrentAccount != null) {
            try {
                mTransService.removeTask(mCurrentAccount, task_id, false,
                        new BasicCallback(this) {
                            @Override
                            protected void updateUI(Result result) {
                            }
                        });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 增加文件夹属性
     */
    public void setFileExattr(final FileInfo curDir) {
        if (mCurrentAccount != null) {
            StringBuilder exattr = new StringBuilder();
            // Builds the attribute text {'DEVICE_TYPE':'ANDROID'} with single quotes. The callback
            // ignores the result.
            exattr.append("{").append("'").append("DEVICE_TYPE").append("'").append(":").append("'").append("ANDROID").append("'").append("}");
            try {
                mActionService.setFileExattr(mCurrentAccount, curDir.gid, curDir.fid, exattr.toString(), new ICallback.Stub() {
                    @Override
                    public void done(Result result) {
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registered from onCreate and unregistered in onDestroy through the instance kept in
     * myBrodcastReceiver.
     */
    public void registerBrodcastReceiver(){
        myBrodcastReceiver=new BackUpBrodcastReceiver();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.jalnedex.SU_SERV_TRANS");
        registerReceiver(myBrodcastReceiver,mIntentFilter);
    }
    public class AlbumBackUpBinder extends Binder {
        /**
         * Restarts the whole chain of preferences, token, login and addUpTask, rather than only
         * queuing a task.
         */
        public void addTask() {
            config();
        }
        /**
         * Interrupts the worker and drops task, so the next addUpTask creates a new task and
         * thread. If task is already null, nothing happens.
         */
        public void cancal(){
            if (task!=null){
                if (thread!=null){
                    thread.interrupt();
                }
                task=null;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // setNotification runs on every start command, not only the first.
        setNotification();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new AlbumBackUpBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerBrodcastReceiver();
        bindService();
    }

    @Override
    public void onDestroy() {
        // Interrupting makes the worker return at its next check or sleep.
        super.onDestroy();
        if (thread != null) {
            thread.interrupt();
        }
        unregisterReceiver(myBrodcastReceiver);
    }

    class BackUpBrodcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(
                "com.jalnedex.SU_SERV_TRANS")) {
            // A missing task_type counts as download and is ignored. Only uploads whose path has
            // an album record are handled, and a missing status counts as failed, so only an
            // explicit success sets isup to true. A failure changes nothing here, and run's next
            // pass sends the file again.
            int type = intent.getIntExtra("task_type", TransModel.TASK_DOWNLOAD);
            if(type==TransModel.TASK_UPLOAD){
                BackUpTaskBean backUpTaskBean=BackUpTaskDBUtil.getInstance().queryForPath(getBaseContext(),intent.getStringExtra("local_path"), "album");
            if(backUpTaskBean!=null){
                int status=intent.getIntExtra("status", TransModel.STATUS_FAILED);
                if(status==TransModel.STATUS_SUCCEED){
                    backUpTaskBean.setIsup(true);
                    BackUpTaskDBUtil.getInstance().createAndupdata(getBaseContext(),backUpTaskBean);
                }
            }
        }
    }
        }
    }
    /**
     * 8.0必须要弄个前台服务
     */
    public void setNotification(){
        // On Android 8.0 and later a silent, non-vibrating channel is created. startForeground is
        // then followed at once by stopForeground(true), which leaves foreground state and removes
        // the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel notificationChannel = new NotificationChannel("124124", "backupalbumservice", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableVibration(false);//设置震动
            notificationChannel.setVibrationPattern(new long[]{0});//设置震动长度
            notificationChannel.setSound(null,null);//静音
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(this,"124124").build();
            startForeground(1, notification);
            stopForeground(true);
        }
    }
}

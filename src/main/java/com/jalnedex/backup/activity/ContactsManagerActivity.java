/*
 * Backs up the device's contacts to a cloud folder as a single vCard file and restores them from
 * the newest such backup. A backup click runs BackupTask, which writes every contact into a
 * timestamp-named .vcf under the safebox Contacts directory. FileAsyncTask then encrypts that file
 * into tempencrypt, and its progress callback uploads the result through the transfer service. A
 * restore click runs downCloud, which lists the cloud folder, picks the newest backup by parsing
 * its name and downloads it into tempdecode. MyBrodcastReceiver reacts to transfer broadcasts:
 * after an upload it reports success and tags the folder; after a download it starts decryption,
 * and ParseVCardTask then inserts the contacts. Busy flags lock both buttons until refreshDate,
 * 10-second timer threads report failure if no success broadcast clears the error flags, and all
 * results and progress reach the UI as handler message codes.
 */
package com.jalnedex.backup.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.trans.TransInfo;
import cn.drasalio.android.trans.TransModel;
import cn.drasalio.android.utils.Preferences;

import com.jalnedex.R;
import com.jalnedex.backup.Contacts.util.Contact;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.bean.ConfigHolder;
import com.jalnedex.callback.TokenCallback;
import com.jalnedex.api.CloudTokenRequest;
import com.jalnedex.api.FunctionClickRequest;
import com.jalnedex.cloud.ScActivity;
import com.jalnedex.cryptography.Cryptography;
import com.jalnedex.common.AppConstants;
import com.jalnedex.p7zip.ZipUtils;
import com.jalnedex.util.FileCryptoManager;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.LoadingDialogUtil;
import com.jalnedex.util.UserSafeboxUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The service fields used below (mTransService, mActionService, mAccountService) and mServerUrl
 * are inherited and are not declared in this class.
 */
public class ContactsManagerActivity extends ScActivity {

    private ImageButton mTopLeft, mTopRight;
    private TextView mTopCenter, mTvHintMsg;

    private MyBrodcastReceiver myBrodcastReceiver;
    private RelativeLayout mUpButton, mDownButton;

    /**
     * Stays empty until the SSO login callback in onServiceConnected sets it, and every cloud call
     * passes this value as the account.
     */
    private String mcurrentAccount = "";

    /**
     * Both names new backup files and parses the names of cloud backups in downCloud, so the two
     * uses depend on this one pattern. The time part uses hyphens, so the generated names contain
     * no colons.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");

    /**
     * Safebox Contacts directory of the current user, set in initDefault; the raw vCard and the
     * three working subdirectories all live under it.
     */
    private String path = "";

    /**
     * Holds "/" plus the name of the backup chosen in downCloud; the receiver only restores a
     * downloaded file whose name this string contains.
     */
    private String downfilename = "";
    /**
     * Holds "/" plus the timestamp plus ".vcf". The same name is used for the raw vCard, for the
     * encrypted copy, and to match the upload broadcast.
     */
    private String upfilename = "";


    private String nameNex = ".vcf";

    /**
     * Subdirectories of path: encrypted files wait here before upload, downloads land in the
     * decode directory, and decrypted output goes to temp.
     */
    private String FileEncryptDirectory = "/tempencrypt";
    private String FileDecodeDirectory = "/tempdecode";
    private String FileTemp = "/temp";

    private TextView mBackupText, mRestoreText;

    /**
     * Both flags are cleared together when either operation starts, so neither button can start a
     * second job until refreshDate sets them back to true.
     */
    private boolean IsBackupbtn = true;
    private boolean IsBestorebtn = true;

    /**
     * Set to true when an upload or download starts and cleared by the receiver on success; the
     * timer threads read them 10 seconds later to decide whether to report an error.
     */
    public boolean isBackerror = false;
    public boolean isDownerror = false;
    /**
     * Set by downCloud and consumed by the receiver, so a repeated success broadcast for the same
     * download starts decryption only once.
     */
    public static boolean downloadPending;

    private ProgressBar mprogressbar;

    private Dialog dialog;

    /**
     * 1 while a backup runs, 2 while a restore runs; it only selects which "busy" toast a blocked
     * click shows.
     */
    private int checkbtn = 1;

    /**
     * Clears the working files under the safebox Contacts directory once a result has been shown.
     */
    private void deleteContactsroot() {
        String deletepath = UserSafeboxUtil.getSafeboxPath(AppConstants.userGuid) + "/Contacts";
        if (new File(deletepath).exists()) {
            delete(deletepath);
        }
    }

    /**
     * For a file, deletes it. For a directory, recursively empties each child and then deletes
     * that child, so the directory passed in stays in place and path remains usable for later
     * operations.
     */
    public void delete(String filePath) {
        File f = new File(filePath);
        if (f.exists()) {
            if (f.isFile()) {
                f.delete();
            } else {
                File[] files = f.listFiles();
                for (File file : files) {
                    delete(file.getPath());
                    file.delete();
                }
            }
        }
    }

    /**
     * Shared by the title-bar back button and both action buttons, and dispatched on the view id.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_left:
                    finish();
                    break;
                case R.id.up_contacts_button:

                    //判断网络是否连接
                    if (BaseActivity.isNetworkAvailable(ContactsManagerActivity.this)) {
                        // Starts a backup only when no backup or restore is running; otherwise a
                        // toast names the operation already in progress.
                        if (IsBackupbtn) {
                            checkbtn = 1;
                            IsBackupbtn = false;
                            IsBestorebtn = false;
                            progressStatus = 0;
                            mUpButton.setEnabled(false);
                            mprogressbar.setProgress(progressStatus);
                            mprogressbar.setVisibility(View.VISIBLE);

                            // Gives a name such as "/" + formatted current time + ".vcf"; the name
                            // is kept in a field because later steps and the upload broadcast must
                            // match it.
                            upfilename = "/" + getDateToString(System.currentTimeMillis()) + nameNex;

                            mTvHintMsg.setVisibility(View.VISIBLE);
                            mTvHintMsg.setText(getResources().getString(R.string.ysx_ui_reading));
                            // BackupTask writes the vCard straight into path and passes the file
                            // on to encryption when it finishes.
                            new BackupTask().execute(path + upfilename);
                        } else {
                            if (checkbtn == 1) {
                                showToast(getString(R.string.ysx_backing_up));
                            } else {
                                showToast(getString(R.string.ysx_restoring));
                            }
                        }
                    } else {
                        showToast(getResources().getString(R.string.no_network_error));
                    }
                    // The click is reported even when there is no network or an operation is
                    // already running.
                    new FunctionClickRequest(ContactsManagerActivity.this)
                            .reportFunctionClick("19001");
                    break;
                case R.id.down_contacts_button4:

                    //判断网络是否连接
                    if (BaseActivity.isNetworkAvailable(ContactsManagerActivity.this)) {
                        if (IsBestorebtn) {
                            checkbtn = 2;
                            IsBackupbtn = false;
                            IsBestorebtn = false;
                            progressStatus = 0;
                            mDownButton.setEnabled(false);
                            mprogressbar.setProgress(progressStatus);
                            mprogressbar.setVisibility(View.VISIBLE);
                            // Raised before the download starts, so DownCountDownTime posts
                            // RESTOREERROR unless a matching download-success broadcast clears it
                            // within 10 seconds.
                            isDownerror = true;
                            downCloud();
                            DownCountDownTime();
                        } else {
                            if (checkbtn == 2) {
                                showToast(getString(R.string.ysx_restoring));
                            } else {
                                showToast(getString(R.string.ysx_backing_up));
                            }
                        }
                    } else {
                        showToast(getResources().getString(R.string.no_network_error));
                    }
                    new FunctionClickRequest(ContactsManagerActivity.this)
                            .reportFunctionClick("19002");
                    break;
            }
        }
    };

    /**
     * Sleeps 10 seconds on a new thread and then posts RESTOREERROR if isDownerror is still set.
     * Only the download-success broadcast clears the flag, so decryption and parsing time are not
     * covered by this timer.
     */
    public void DownCountDownTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isDownerror) {
                    handler.sendEmptyMessage(RESTOREERROR);
                }

            }
        }).start();
    }

    /**
     * Same as DownCountDownTime for uploads: after 10 seconds it posts BACKUPERROR unless the
     * upload-success broadcast has cleared isBackerror.
     */
    public void BackCountDownTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isBackerror) {
                    handler.sendEmptyMessage(BACKUPERROR);
                }

            }
        }).start();
    }

    /**
     * Result codes handled by handler; the literal codes 4, 5 and 6 used elsewhere only move the
     * progress bar.
     */
    private static final int NOBACKUP = 3;
    private static final int BACKUPSUCCESS = 1;
    private static final int BACKUPERROR = -1;
    private static final int RESTORESUCCESS = 2;
    private static final int RESTOREERROR = -2;

    /**
     * Queues an upload into the cloud contacts folder named by a resource string, with a trailing
     * separator. The callback ignores the result, so completion and failure are seen only through
     * the transfer broadcast.
     */
    public void UpCloud(String[] fileList) {
        String addr = getResources().getString(R.string.ysx_root_path_contact) + File.separator;
        try {
            if (null != addr && null != mcurrentAccount) {
                mTransService.addUploadByPathTask(mcurrentAccount, 0, addr, fileList, true, true, true, new ICallback.Stub() {

                    @Override
                    public void done(Result result) {

                    }
                });
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a chain of three asynchronous service calls: look up the cloud contacts folder, list
     * its files, then download the newest backup. Every failure on the way posts NOBACKUP.
     */
    public void downCloud() {       //download file from cloud
        downloadPending = true;

        String fileroutdir = getString(R.string.ysx_root_path_contact);

        try {
            mActionService.getFileInfoByPath(mcurrentAccount, 0, fileroutdir, new ICallback.Stub() {

                @Override
                public void done(Result result) throws RemoteException {
                    if (null == result.getError()) {

                        Bundle b = result.getBundle();

                        // The folder's FileInfo comes back in the bundle under "files" and
                        // supplies the gid and fid needed to list its contents.
                        final FileInfo folder = (FileInfo) b.getParcelable("files");
                        mActionService.getFileList(mcurrentAccount, folder.gid, folder.fid, new ICallback.Stub() {

                            @Override
                            public void done(Result result) throws RemoteException {
                                if (null == result.getError()) {
                                    try {
                                        Bundle b = result.getBundle();
                                        ArrayList<FileInfo> fileinfolistCopy = b.getParcelableArrayList("files");
                                        ArrayList<FileInfo> backupFiles = new ArrayList<FileInfo>();
                                        for (int i = 0; i < fileinfolistCopy.size(); i++) {
                                            // Keeps any entry whose name contains ".vcf" anywhere,
                                            // not only as a suffix.
                                            if (fileinfolistCopy.get(i).name.contains(nameNex)) {
                                                backupFiles.add(fileinfolistCopy.get(i));
                                            }
                                        }


                                        if (backupFiles.size() > 0) {
                                            // the file name is the backup time, pick the newest backup
                                            Long newestTime = dateFormat.parse(backupFiles.get(0).name.replace(nameNex, "")).getTime();
                                            FileInfo newestBackup = backupFiles.get(0);

                                            for (int i = 0; i < backupFiles.size(); i++) {
                                                // If any candidate name does not parse with
                                                // dateFormat, the ParseException aborts the whole
                                                // selection and NOBACKUP is posted.
                                                Long backupTime = dateFormat.parse(backupFiles.get(i).name.replace(nameNex, "")).getTime();
                                                // Only a strictly newer time replaces the current
                                                // pick, so among equal timestamps the first one in
                                                // list order wins.
                                                if (newestTime < backupTime) {
                                                    newestTime = backupTime;
                                                    newestBackup = backupFiles.get(i);
                                                }

                                            }

                                            // Saved for the receiver, which checks that the
                                            // finished download is this file before restoring it.
                                            downfilename = "/" + newestBackup.name;
                                            TransInfo[] transInfos = {new TransInfo(newestBackup.gid, newestBackup.fid, newestBackup.parent, newestBackup.s_mtime, newestBackup.name, FileInfo.isFolder(newestBackup.attr))};
                                            // Downloads into path/tempdecode; the receiver accepts
                                            // success broadcasts only for that directory.
                                            mTransService.addDownloadTask(mcurrentAccount, 0, transInfos, path + FileDecodeDirectory, true, new ICallback.Stub() {
                                                @Override
                                                public void done(Result result) {
                                                }
                                            });
                                        } else {
                                            handler.sendEmptyMessage(NOBACKUP);
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        handler.sendEmptyMessage(NOBACKUP);
                                    }

                                } else {
                                    handler.sendEmptyMessage(NOBACKUP);
                                }
                            }
                        });
                    } else {
                        handler.sendEmptyMessage(NOBACKUP);

                    }
                }
            });
        } catch (RemoteException e) {
            // A RemoteException is only logged; because isDownerror was already raised, the
            // 10-second timer still posts RESTOREERROR.
            e.printStackTrace();
        }


    }

    @Override
    protected int getContentView() {
        return R.layout.activity_contactsmanager;
    }

    @Override
    public int getNeedServiceType() {
        // Five service types are requested; onServiceConnected waits until it has counted five
        // connections.
        return ACCOUNT_SERVICE | ACTION_SERVICE | TRANSPORT_SERVICE | VIEW_SERVICE | THUMB_SERVICE;
    }

    @Override
    protected void onCreateView(View underView) {
        // initDefault must run first because it sets path and registers the receiver; initUIView
        // must run before refreshUIView, which writes to the views it looks up.
        initDefault();
        initUIView(underView); //initialize UI view layout
        initTopUiView(underView);
        refreshUIView();
    }

    /**
     * init top view layout
     */
    public void initTopUiView(View underView) {
        mTopLeft = (ImageButton) underView.findViewById(R.id.title_left);
        mTopCenter = (TextView) underView.findViewById(R.id.title_center);
        mTopRight = (ImageButton) underView.findViewById(R.id.title_right);
        mTopLeft.setOnClickListener(onClickListener);
        mTopLeft.setVisibility(View.VISIBLE);
        mTopRight.setVisibility(View.GONE);
        mTopCenter.setVisibility(View.VISIBLE);
        mTopCenter.setText(R.string.str_top_contacts_title);
    }

    /**
     * init Activity UI view layout
     */
    public void initUIView(View underView) {
        mUpButton = (RelativeLayout) underView.findViewById(R.id.up_contacts_button);
        mDownButton = (RelativeLayout) underView.findViewById(R.id.down_contacts_button4);
        mprogressbar = (ProgressBar) underView.findViewById(R.id.progressbar);
        mBackupText = (TextView) underView.findViewById(R.id.backup_btn_text);
        mTvHintMsg = (TextView) underView.findViewById(R.id.tv_hint_msg);
        mRestoreText = (TextView) underView.findViewById(R.id.restore_btn_text);
        mUpButton.setOnClickListener(onClickListener);
        mDownButton.setOnClickListener(onClickListener);
    }

    /**
     * @Description:registerBrodcastReceiver
     */
    public void registerBrodcastReceiver() {
        // Prevents a second registration when onResume runs after onCreateView.
        if (myBrodcastReceiver != null) {
            return;
        }
        myBrodcastReceiver = new MyBrodcastReceiver();
        IntentFilter filter = new IntentFilter();
        // Must match the action of the broadcasts sent by the transfer service; onReceive checks
        // the same string again.
        filter.addAction("com.jalnedex.SU_SERV_TRANS");
        registerReceiver(myBrodcastReceiver, filter);
    }

    /**
     * initialiaze default value
     */
    public void initDefault() {//获取用户名

        // Two-level lookup: the "preferences" file gives the name of a second preferences file
        // under "chivalrous_num", and "user_guid" is read from that file; a missing key yields an
        // empty string.
        AppConstants.userGuid = getSharedPreferences(getSharedPreferences(
                "preferences", MODE_PRIVATE).getString("chivalrous_num", ""),
                MODE_PRIVATE).getString("user_guid", "");

        registerBrodcastReceiver();

        // Creates the working directory up front, because BackupTask opens its FileWriter directly
        // inside it.
        path = UserSafeboxUtil.getSafeboxPath(AppConstants.userGuid) + "/Contacts";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }


    public String getDateToString(long time) {
        Date d = new Date(time);
        return dateFormat.format(d);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onResume() {
        super.onResume();
        registerBrodcastReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myBrodcastReceiver);
    }

    /**
     * Unlocks both operations and hides the bar at once; after 3 seconds refreshUIView recounts
     * contacts and re-enables the buttons that the result handling disabled.
     */
    public void refreshDate() {
        IsBackupbtn = true;
        IsBestorebtn = true;
        checkbtn = 1;
        mprogressbar.setVisibility(View.INVISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshUIView();
            }
        }, 3000);
    }

    int contactsNum = 0;

    /**
     * Counts contacts with an _ID-only query. Restore is always enabled; backup is enabled only
     * when at least one contact exists. If the query returns null, the views are left unchanged.
     */
    public void refreshUIView() {

        ContentResolver cResolver;
        cResolver = getBaseContext().getContentResolver();

        String[] projection = {
                ContactsContract.Contacts._ID
        };

        Cursor cur = cResolver.query(ContactsContract.Contacts.CONTENT_URI, projection, null, null, null);

        if (cur != null) {
            int contactsCount = cur.getCount();

            mBackupText.setText(String.format(getResources().getString(R.string.backup_contact_text), "" + contactsCount));
            mRestoreText.setText(getResources().getString(R.string.restore_contact_text));
            mDownButton.setEnabled(true);
            if (contactsCount <= 0) {
                mUpButton.setEnabled(false);
            } else {
                mUpButton.setEnabled(true);
            }
        }
    }

    /**
     * Receives transfer-status broadcasts for both directions and matches them against the files
     * this activity is waiting for.
     */
    class MyBrodcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.jalnedex.SU_SERV_TRANS")) {

                File filename;
                // A missing status is treated as a failure.
                switch (intent.getIntExtra("status", TransModel.STATUS_FAILED)) {
                    case TransModel.STATUS_SUCCEED://传输成功

                        // A missing task type is treated as a download.
                        if (intent.getIntExtra("task_type", TransModel.TASK_DOWNLOAD) == TransModel.TASK_DOWNLOAD) {

                            // Ignores downloads outside this activity's decode directory and file
                            // names that contain path parts.
                            if (!isInDecodeDirectory(intent.getStringExtra("local_path"), intent.getStringExtra("file_name"))) {
                                return;
                            }

                            // The downloaded file may be stored under its fid; if such a file
                            // exists, it is renamed to the real file name before the check below.
                            filename = new File(intent.getStringExtra("local_path") + "/" + intent.getLongExtra("fid", 0));

                            if (filename.exists()) {
                                filename.renameTo(new File(intent.getStringExtra("local_path") + "/" + intent.getStringExtra("file_name")));
                            }

                            filename = new File(intent.getStringExtra("local_path") + "/" + intent.getStringExtra("file_name"));
                            // only the backup file requested by downCloud is restored
                            if (filename.exists() && downfilename.contains(intent.getStringExtra("file_name"))) {
                                // Advances the bar by one restore step (20 of 100).
                                handler.sendEmptyMessage(6);
                                isDownerror = false;
                                ArrayList<String> paths = new ArrayList<String>();
                                paths.add(filename.getPath());
                                if (downloadPending) {
                                    downloadPending = false;
                                    // A type other than 1 means decrypt; the output goes to
                                    // path/temp.
                                    setEncryptAndDecode(false, 2, paths, path + FileTemp);
                                }
                            }
                            // Returning here skips the delete below, so the downloaded file
                            // survives until FileAsyncTask removes it after decrypting it.
                            return;
                        } else {
                            // An upload success counts only when the encrypted file for the
                            // current upfilename still exists and its name equals the broadcast's
                            // file name.
                            filename = new File(path + FileEncryptDirectory + upfilename);
                            if (!filename.exists()) {
                                return;
                            }

                            if (!filename.getName().equals(intent.getStringExtra("file_name"))) {
                                return;
                            }
                            isBackerror = false;
                            handler.sendEmptyMessage(BACKUPSUCCESS);
                            // Tags the cloud contacts folder as an Android contacts backup.
                            getSetFinfobyPath();
                        }
                        // Only an upload success reaches this line; it removes the local encrypted
                        // copy.
                        delete(filename.getPath());//delete encode file with path
                        break;
                    case TransModel.STATUS_FAILED://上传出错
                        // Here a missing task type defaults to upload, and only upload failures
                        // are handled; download failures are left to the 10-second timer.
                        if (intent.getIntExtra("task_type", TransModel.TASK_UPLOAD) == TransModel.TASK_UPLOAD) {
                            filename = new File(path + FileEncryptDirectory + upfilename);
                            if (!filename.exists()) {
                                return;
                            }

                            if (!filename.getName().equals(intent.getStringExtra("file_name"))) {
                                return;
                            }

                            handler.sendEmptyMessage(BACKUPERROR);
                            delete(filename.getPath());
                            break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * the downloaded file must be a plain file name inside the decode directory of this activity
     */
    private boolean isInDecodeDirectory(String localPath, String fileName) {
        if (localPath == null || fileName == null || fileName.length() == 0
                || ".".equals(fileName) || "..".equals(fileName)
                || !new File(fileName).getName().equals(fileName)) {
            return false;
        }
        try {
            return new File(localPath).getCanonicalPath()
                    .equals(new File(path + FileDecodeDirectory).getCanonicalPath());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * tag the given cloud file as an Android contacts backup
     */
    public void setFileExattr(FileInfo fileInfo) {

        // The tag is a JSON-like string with single quotes, setting CONTACTS_TYPE to ANDROID.
        String exstr = "{" +
                "'CONTACTS_TYPE'" + ":" + "'ANDROID'" +
                "}";
        try {
            mActionService.setFileExattr(mcurrentAccount, fileInfo.gid, fileInfo.fid, exstr, new ICallback.Stub() {

                @Override
                public void done(Result result) {

                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the cloud contacts folder by path and tags that folder, not the uploaded file,
     * through setFileExattr; errors and empty results do nothing.
     */
    public void getSetFinfobyPath() {

        String fileroutdir = getString(R.string.ysx_root_path_contact);
        try {
            mActionService.getFileInfoByPath(mcurrentAccount, 0, fileroutdir, new ICallback.Stub() {
                @Override
                public void done(Result result) {
                    if (null == result.getError()) {
                        Bundle b = result.getBundle();
                        if (null != b) {
                            FileInfo fileInfo = (FileInfo) b.getParcelable("files");
                            if (null != fileInfo) {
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

    /**
     * Values passed as the first task parameter of FileAsyncTask to pick the direction.
     */
    public static int ENCRYPT = 0;
    public static int DECRYPT = 1;
    public FileAsyncTask mFileAsyncTask;

    // types 1 encrypts, any other value decrypts
    public void setEncryptAndDecode(boolean delsource, int types, ArrayList<String> files, String outdir) {

        if (types == 1) {
            mFileAsyncTask = new FileAsyncTask();
            mFileAsyncTask.execute(ENCRYPT, files, outdir);

        } else {
            mFileAsyncTask = new FileAsyncTask();
            mFileAsyncTask.execute(DECRYPT, files, outdir);

        }
    }

    /**
     * Takes three parameters: the direction, a list of input paths and an output directory. Each
     * file that is processed successfully is published as (count, index, name, source path, output
     * path), and onProgressUpdate on the UI thread starts the next step for it.
     */
    class FileAsyncTask extends AsyncTask<Object, Object, String> {

        /**
         * Set in doInBackground before any publishProgress call and read by onProgressUpdate to
         * choose between the upload path and the restore path.
         */
        int type = 0;

        @Override
        protected String doInBackground(Object... params) {
            type = (Integer) params[0];
            if (type == ENCRYPT) {
                ArrayList<String> paths = (ArrayList<String>) params[1];
                String outdir = (String) params[2];


                for (int i = 0; i < paths.size() && !isCancelled(); i++) {

                    if (!new File(outdir).exists()) {
                        new File(outdir).mkdirs();
                    }

                    File inFile = new File(paths.get(i));
                    if (inFile.exists()) {

                        // The output keeps the input's file name inside outdir; only a return of 0
                        // publishes progress and so leads to an upload.
                        int ret = Cryptography.encrypt(paths.get(i), outdir + File.separator + inFile.getName(), AppConstants.zipPassword, "");

                        if (ret == 0) {
                            publishProgress(paths.size(), i, inFile.getName(), paths.get(i), outdir + File.separator + inFile.getName());
                        }
                    }

                }


            } else if (type == DECRYPT) {
                ArrayList<String> paths = (ArrayList<String>) params[1];

                String outdir = (String) params[2];

                for (int i = 0; i < paths.size(); i++) {
                    if (!new File(outdir).exists()) {
                        new File(outdir).mkdirs();
                    }

                    File inFile = new File(paths.get(i));
                    if (inFile.exists()) {

                        int ret = Cryptography.decrypt(paths.get(i), outdir + File.separator + inFile.getName(), AppConstants.zipPassword, "");

                        // Return codes other than 0, 104 and 106 publish nothing and post nothing,
                        // so that file is skipped.
                        if (ret == 0) {
                            publishProgress(paths.size(), i, inFile.getName(), paths.get(i), outdir + File.separator + inFile.getName());
                        } else if (ret == 104) {
                            // fall back to extracting the file with p7zip
                            String temppath = outdir + File.separator + inFile.getName();
                            // For return 104, the partial output is deleted first, then the p7zip
                            // command built by FileCryptoManager extracts the input into outdir.
                            FileUtil2.deleteFile(new File(temppath), false);
                            int decrpy = ZipUtils.executeCommand(0, FileCryptoManager.buildDecryptCommand(paths.get(i), new File(outdir).getPath()));

                            if (decrpy == 0) {
                                // The published output path assumes the extracted file has the
                                // same name as the input.
                                publishProgress(paths.size(), i, inFile.getName(), inFile.getPath(), outdir + File.separator + inFile.getName());
                            } else {
                                handler.sendEmptyMessage(RESTOREERROR);
                            }

                        } else if (ret == 106) {
                            handler.sendEmptyMessage(RESTOREERROR);
                        }

                    }
                }


            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            if (type == ENCRYPT) {
                // values[4] is the encrypted output path, which is the file uploaded.
                String[] uploadPaths = {(String) values[4]};
                //up file to cloud

                handler.sendEmptyMessage(4);
                UpCloud(uploadPaths);
                mTvHintMsg.setText(getResources().getString(R.string.ysx_ui_uploading));
                // The flag is raised after the upload is queued, so BackCountDownTime reports
                // BACKUPERROR unless the success broadcast clears it within 10 seconds.
                isBackerror = true;
                BackCountDownTime();
            } else if (type == DECRYPT) {
                //add file to contact
                handler.sendEmptyMessage(6);
                // Parses and imports the decrypted output path.
                new ParseVCardTask(getBaseContext()).execute((String) values[4]);

            }

            // values[3] is the source: the raw vCard during backup, or the downloaded encrypted
            // file during restore; it is removed once its output exists.
            File deletefile = new File((String) values[3]);
            if (deletefile.exists()) {
                FileUtil2.deleteFile(new File(deletefile.getPath()), true);
            }
        }

    }


    /**
     * Reads the decrypted vCard file record by record and inserts each parsed contact. It returns
     * the file path on success or null after an IOException, which has already posted
     * RESTOREERROR.
     */
    class ParseVCardTask extends AsyncTask<String, String, String> {

        Context mContext;

        public ParseVCardTask(Context context) {
            this.mContext = context;
        }

        protected String doInBackground(String... params) {

            String file = params[0];
            try {
                BufferedReader xmlFile = new BufferedReader(new FileReader(file));
                // One Contact instance is reused; each parseVCard call refills it, and a negative
                // result ends the loop.
                Contact tempContact = new Contact();
                while (tempContact.parseVCard(xmlFile) >= 0) {
                    // Each contact adds 20 on a 0 to 100 bar, so the bar fills after a few
                    // contacts and stays full.
                    handler.sendEmptyMessage(6);
                    tempContact.addContact(this.mContext.getApplicationContext(), 0, false);
                }
            } catch (IOException e) {
                handler.sendEmptyMessage(RESTOREERROR);
                e.printStackTrace();
                return null;
            }

            return file;
        }


        protected void onPostExecute(String file) {
            super.onPostExecute(file);
            if (file == null) {
                return;
            }

            handler.sendEmptyMessage(6);
            // Removes the working data under path before success is reported.
            FileUtil2.deleteFile(new File(path), false);
            handler.sendEmptyMessage(RESTORESUCCESS);

        }

    }

    /**
     * Writes every contact on the phone, in cursor order, as vCards into one file, then hands the
     * file to encryption. It returns the file path, or null when there are no contacts or writing
     * fails.
     */
    class BackupTask extends AsyncTask<String, String, String> {
        ContentResolver cResolver;

        @Override
        protected String doInBackground(String... params) {
            String file = params[0];
            cResolver = getBaseContext().getContentResolver();
            String[] projection = {
                    ContactsContract.Contacts._ID
            };

            Cursor cur = cResolver.query(ContactsContract.Contacts.CONTENT_URI, projection, null, null, null);

            // With no contacts, the task returns null and onPostExecute starts no encryption.
            if (cur.moveToFirst()) {
                // Shared with the handler, which scales the bar for codes 4 and 5 by this count.
                contactsNum = cur.getCount();
                Contact _contact = new Contact();
                BufferedWriter writer = null;

                try {
                    writer = new BufferedWriter(new FileWriter(file));

                    do {
                        _contact.getContactInfoFromPhone(cur.getString(0), cResolver);
                        _contact.writeVCard(writer);
                        progressStatus++;
                        // Code 5 maps the written count to at most 80 percent; for example, 200
                        // contacts with 50 written gives a max of 200000 and a progress of 40000,
                        // which is 20 percent.
                        handler.sendEmptyMessage(5);
                    } while (cur.moveToNext());
                } catch (Exception e) {
                    handler.sendEmptyMessage(BACKUPERROR);
                    e.printStackTrace();
                    return null;
                } finally {
                    try {
                        if (writer != null) {
                            writer.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    cur.close();
                }
                return file;
            }

            cur.close();
            return null;
        }

        protected void onCancelled() {

            super.onCancelled();
        }

        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            if (result != null && !"".equals(result)) {
                ArrayList<String> paths = new ArrayList<String>();
                paths.add(result);
                mTvHintMsg.setText(getResources().getString(R.string.ysx_ui_encrypting));
                // Type 1 encrypts the new vCard into path/tempencrypt; its progress callback then
                // uploads it.
                setEncryptAndDecode(false, 1, paths, path + FileEncryptDirectory);

            }

        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Counts connected services; onServiceConnected resets it to 0 once all five have connected.
     */
    int connectedCount = 0;

    @Override
    protected void onServiceConnected(int type) {
        switch (type) {
            case ACCOUNT_SERVICE:
            case ACTION_SERVICE:
            case TRANSPORT_SERVICE:
            case VIEW_SERVICE:
            case THUMB_SERVICE:		// 解决需要所有服务都启动后再启动界面的问题
                connectedCount++;
                break;
            default:
                break;
        }
        // 服务连接成功 获取token更新配置文件信息
        if (connectedCount >= 5) {
            connectedCount = 0;
            dialog = LoadingDialogUtil.createMessageDialog(this,
                    getString(R.string.dl_waiting));
            dialog.show();
            // 获取token 同时更新配置文件 CloudTokenRequest
            CloudTokenRequest cloudTokenRequest = new CloudTokenRequest(this);
            cloudTokenRequest.setCallback(new TokenCallback() {

                @Override
                public void getTokenSuccess(ConfigHolder configHolder) {
                    dialog.dismiss();
                    try {
                        // 更新服务器地址信息
                        setPrefContent();
                        Preferences mPreferences = Preferences
                                .getCommon(getBaseContext());
                        // The last login name is read from the common preferences, and the
                        // password is stored under a key equal to that name.
                        String last_login_name = mPreferences.getString(
                                "account", "");
                        String password = mPreferences
                                .getString(last_login_name, "");
                        mAccountService.ssoLogin(last_login_name, password,
                                mServerUrl, true, new BasicCallback(
                                        getBaseContext()) {

                                    @Override
                                    protected void updateUI(Result result) {
                                        try {
                                            mcurrentAccount = mAccountService
                                                    .getCurrentAccount();
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void getTokenFail(String msg) {
                    dialog.dismiss();
                }
            });
            cloudTokenRequest.initRequestQueue();
        }

    }

    int progressStatus = 0;

    /**
     * Created without a looper argument on the activity's main thread, so every message is handled
     * on the UI thread, even when it is sent from the timer threads or doInBackground.
     */
    final Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                // Each result code updates the button text, disables that button until
                // refreshDate's delayed refresh, and clears the working files.
                case BACKUPSUCCESS:
                    mBackupText.setText(R.string.ysx_backup_cb_success);
                    mUpButton.setEnabled(false);
                    refreshDate();
                    deleteContactsroot();
                    mTvHintMsg.setVisibility(View.INVISIBLE);
                    break;
                case BACKUPERROR:
                    mBackupText.setText(R.string.ysx_backup_cb_fail);
                    mUpButton.setEnabled(false);
                    refreshDate();
                    deleteContactsroot();
                    mTvHintMsg.setVisibility(View.INVISIBLE);
                    break;
                case RESTORESUCCESS:
                    mRestoreText.setText(R.string.ysx_restore_cb_success);
                    mDownButton.setEnabled(false);
                    refreshDate();
                    deleteContactsroot();
                    break;
                case RESTOREERROR:
                    deleteContactsroot();
                    mRestoreText.setText(R.string.ysx_restore_cb_fail);
                    mDownButton.setEnabled(false);
                    refreshDate();
                    break;
                // Unlike the other result codes, NOBACKUP leaves the working directory untouched.
                case NOBACKUP:
                    mRestoreText.setText(R.string.ysx_no_cb);
                    mDownButton.setEnabled(false);
                    refreshDate();
                    break;
                case 4:
                    mprogressbar.setMax(contactsNum * 1000); //contactsNum=500 value is 450000
                    mprogressbar.setProgress(contactsNum * 900);
                    break;
                case 6:
                    mprogressbar.setMax(100);
                    // Restore progress counts up by 20 per step on a max of 100; the click
                    // handlers reset progressStatus to 0 before every operation.
                    progressStatus += 20;
                    mprogressbar.setProgress(progressStatus);
                    break;
                case 5:
                    // Backup progress: progressStatus here holds the number of contacts written so
                    // far, which BackupTask increments.
                    mprogressbar.setMax(contactsNum * 1000);
                    mprogressbar.setProgress(progressStatus * 800);
                    break;
                default:
                    break;
            }

        }
    };

}

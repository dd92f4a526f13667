/*
 * Backs up the phone's contacts as a vCard file uploaded to a remote backup folder, and restores
 * them from a chosen remote vCard. Backup runs BackupTask to write every contact to a temporary
 * file, copies it to a timestamped .vcf, and uploads it once a folder id reaches
 * onBackupFolderReady; the broadcast receiver matches the upload id and ends the action. Restore
 * starts from a tapped list record: downloadFile remembers the file id, the receiver tracks its
 * progress and, on success, ParseVCardTask adds each parsed contact. The inherited mIsTasKRunning
 * flag and current model (Backup or Recovery) are shared by every handler hook to decide which
 * button to reset. The record list and last-backup label refresh when their services connect.
 */
package cn.drasalio.backup.contact;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.common.CommonAdapter;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filebrowser.util.FileOptDialogBuilder;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.trans.TransInfo;
import cn.drasalio.android.trans.TransModel;
import cn.drasalio.android.trans.TransServiceImpl;
import cn.drasalio.android.util.PathUtil;
import cn.drasalio.android.util.ResUtil;
import cn.drasalio.android.utils.DateUtils;
import cn.drasalio.android.utils.FileNameUtil;
import cn.drasalio.android.utils.FileUtils;
import cn.drasalio.android.utils.LangUtils;
import cn.drasalio.android.utils.NetworkHelpers;
import cn.drasalio.android.utils.Preferences;
import cn.drasalio.backup.BackupBasicActivity;
import com.jalnedex.backup.Contacts.util.Contact;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.BasicCell;
import cn.drasalio.widget.CustomDialog;
import cn.drasalio.widget.CustomProgressDialog;
import cn.drasalio.widget.TextActionBarItem;

import com.jalnedex.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Each long step posts a message on the inherited mBackupHanlder, and the overridden hooks below
 * set or clear mIsTasKRunning and update the button that belongs to the current model.
 */
public class PhoneContactActivity extends BackupBasicActivity implements View.OnClickListener {
    public static final String TAG = "PhoneContactActivity";

    private LinearLayout mBtnContactBackUp;
    private LinearLayout mBtnContactBackDown;
    private TextView mCountContactUp;
    private TextView mTextContactUp;
    private TextView mTextContactDown;
    private ProgressBar mProgressBarUp;
    private ProgressBar mProgressBarDown;
    private TextView mLastBackupTime;
    /**
     * Preferences key, stored per account, holding the epoch millis of the last finished backup;
     * refreshLastBackupTime treats a missing value (-1) as no backup yet.
     */
    private final String KEY_LAST_BACKUP_TIME = "last_backup_time";

    private ContentResolver cResolver;
    private int mContactCount = 0;
    private CustomProgressDialog mOpenFileProgressDialog;
    /**
     * Remote id of the file being restored; -1 means no restore download has been requested, and
     * the receiver ignores every download success until downloadFile sets it.
     */
    private long mFileFid = -1;
    private String mLocalRoot = null;
    /**
     * Set by ContactExport and read by ContactBackup, so the copy always uses the path the last
     * BackupTask wrote to.
     */
    private String mLocalTmpPath = "";
    /**
     * Task id returned by the upload callback; the receiver only reports a finished backup when a
     * broadcast's "_id" equals this value.
     */
    private long mCurrentUploadId;
    private BaseAdapter mAdapter;
    /**
     * Rebuilt to hold exactly one path for each backup before uploadFile turns it into an array.
     */
    private ArrayList<String> mUploadFileList = new ArrayList<String>();
    /**
     * Backing list of the record ListView, filled by refreshRecordList with .vcf files only,
     * sorted newest first.
     */
    private ArrayList<FileInfo> mBackRecordList = new ArrayList<FileInfo>();

    /**
     * Backup entry point: after the network check it marks the action started, then BackupTask
     * writes the vCard off the UI thread. The temp file is a fixed name under mLocalRoot, so each
     * run overwrites the previous one.
     */
    private void ContactExport() {
        if (!NetworkHelpers.isNetworkAvailable(this, false, true)) {
            showMsg(getResources().getString(R.string.network_invalid));
            return;
        }
        mLocalTmpPath = mLocalRoot + "/tmp.cvf";
        // Clearing any queued start message first keeps a double trigger from producing two
        // pending start messages.
        mBackupHanlder.removeMessages(MSG_ACTION_START);
        mBackupHanlder.sendEmptyMessage(MSG_ACTION_START);
        new BackupTask(this).execute(mLocalTmpPath);

    }

    /**
     * Only logs and shows the message; onActionError calls exportContactEnd right after it to
     * reset the button.
     */
    public void exportContactError(Exception e) {
        e.printStackTrace();
        showMsg("网络请求存在错误,请尝试重新备份");
    }

    /**
     * Runs for end, done, cancel and error outcomes in Backup mode, so each of those re-enables
     * the button and writes the current time as the last backup time.
     */
    public void exportContactEnd() {
        // 将按钮设置为可用
        mBtnContactBackUp.setEnabled(true);
        mTextContactUp.setText(getResources().getString(R.string.back_up_text));
        mProgressBarUp.setVisibility(View.GONE);

        // Reloads the remote list so the file just uploaded appears in it.
        refreshRecordList();
        // 记录上次进行备份的时间
        Preferences.getById(this, getCurrentAccount())
                .edit()
                .putLong(KEY_LAST_BACKUP_TIME, System.currentTimeMillis())
                .apply();
        refreshLastBackupTime();
    }

    /**
     * Inner task that reads the activity's cResolver, so initDefaultData must have run before a
     * backup starts.
     */
    private class BackupTask extends AsyncTask<String, String, String> {
        PhoneContactActivity mContext;

        BackupTask(PhoneContactActivity c) {
            mContext = c;
        }

        @Override
        protected String doInBackground(String... args) {
            // args[0] is the temporary vCard path; the same string is returned on success so
            // onPostExecute can tell success from failure.
            String param = args[0];
            final String[] projection = new String[]{Contacts._ID};
            Cursor c = cResolver.query(Contacts.CONTENT_URI, projection, null,
                    null, null);
            // An empty contact table returns null, which makes onPostExecute skip the upload. A
            // null cursor instead falls through and leaves an empty file whose path is still
            // returned.
            if (c != null && !c.moveToFirst()) {
                c.close();
                return null;
            }
            BufferedWriter w = null;
            // One Contact object is reused for every row; getContactInfoFromPhone loads the row's
            // data into it just before writeVCard appends it.
            Contact contact = new Contact();
            String id = null;
            try {
                w = new BufferedWriter(new FileWriter(param));
                if (c != null) {
                    do {
                        // Column 0 is _ID because the projection requests nothing else.
                        id = c.getString(0);// 联系人ID
                        contact.getContactInfoFromPhone(id, cResolver);
                        contact.writeVCard(w);
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The exception travels in obj because onActionError casts m.obj back to
                // Exception.
                Message m = new Message();
                m.obj = e;
                m.what = MSG_ACTION_ERROR;
                mBackupHanlder.sendMessage(m);
                return null;
            } finally {
                // Closing the writer flushes the buffered vCard text to disk before onPostExecute
                // copies the file; the cursor is closed on both the success and failure paths.
                if (w != null)
                    try {
                        w.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                if (c != null) {
                    c.close();
                }
            }

            return param;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null or empty result means no contacts or a write failure, so nothing is copied or
            // uploaded.
            if (!TextUtils.isEmpty(result)) {
                ContactBackup();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    /**
     * Copies the temp file to a name built from the current time so each backup keeps its own
     * remote file, then hands control to the inherited checkPath; uploadFile is only reached
     * through onBackupFolderReady, which receives a folder id.
     */
    public void ContactBackup() {
        String backupFilePath = DateUtils.formatDateValidString(System.currentTimeMillis()) + ".vcf";
        String localPath = mLocalRoot + "/" + backupFilePath;
        FileUtils.copyFiles(new File(mLocalTmpPath), new File(localPath));
        // Clearing first keeps the upload to the single file produced by this run.
        mUploadFileList.clear();
        mUploadFileList.add(localPath);
        checkPath(0, mRootPath);
    }

    /**
     * The progress dialog is built with the task but shown only once the first contact has been
     * restored.
     */
    private class ParseVCardTask extends AsyncTask<String, String, String> {
        ProgressDialog loading = new ProgressDialog(PhoneContactActivity.this);

        ParseVCardTask() {
            loading.setTitle("正在恢复联系人");
        }

        @Override
        protected String doInBackground(String... args) {
            String param = args[0];
            BufferedReader r = null;
            try {
                r = new BufferedReader(new FileReader(param));
                Contact contact = new Contact();
                int count = 0;
                // parseVCard returns a negative value when no more cards can be read; each other
                // result adds one contact and publishes the running count, e.g. a file with three
                // cards publishes "1", "2", "3".
                while (contact.parseVCard(r) >= 0) {
                    contact.addContact(getApplicationContext(), 0, false);
                    count++;
                    publishProgress(count + "");
                }
            } catch (IOException e) {
                Log.e(TAG, "meet exception when ParseVCard ", e);
                e.printStackTrace();
            } finally {
                if (r != null) {
                    try {
                        r.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // 恢复完毕，发送消息
                mBackupHanlder.removeMessages(MSG_ACTION_END);
                mBackupHanlder.sendEmptyMessage(MSG_ACTION_END);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            showMsgToast("还原完成");
            // Re-counts the contacts and redraws the count label so it reflects the restored
            // entries.
            initDefaultData();
            refreshView();
            // If no contact was parsed the dialog was never shown, and dismissing it then has no
            // visible effect.
            loading.dismiss();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            // Showing on first progress rather than in onPreExecute keeps an empty file from
            // flashing a dialog.
            if (!loading.isShowing()) loading.show();

            // 更新进度
            loading.setMessage(values[0]);
        }

    }

    /**
     * Builds the restore confirmation: confirming downloads the chosen remote file, cancelling
     * ends the Recovery action started by the restore button.
     */
    private Dialog BackdownContactDlg(String info, final FileInfo fileInfo) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("还原通讯录").setMessage(info).setPositiveButton(R.string.confirm,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The remote group, file, parent ids, name and modification time are all
                        // passed on so the transfer service can locate the file.
                        downloadFile(fileInfo.gid, fileInfo.fid, fileInfo.parent, fileInfo.name,
                                fileInfo.s_mtime);
                    }
                }).setNegativeButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // Cancelling the restore prompt sends MSG_ACTION_CANCEL so the base class clears
                        // the running state and re-enables the button.
                        mBackupHanlder.removeMessages(MSG_ACTION_CANCEL);
                        mBackupHanlder.sendEmptyMessage(MSG_ACTION_CANCEL);
                    }
                });
        return builder.create();
    }

    // 通讯录导入
    private void ContactImport() {
        if (!NetworkHelpers.isNetworkAvailable(this, false, true)) {
            showMsg(getResources().getString(R.string.network_invalid));
            return;
        }
        mBackupHanlder.removeMessages(MSG_ACTION_START);
        mBackupHanlder.sendEmptyMessage(MSG_ACTION_START);
        checkPath(0, mRootPath);

    }

    /**
     * Paired with importContactEnd in onActionError, which resets the restore button after this
     * message.
     */
    public void importContactError(Exception e) {
        e.printStackTrace();
        showMsg("网络请求存在错误,请尝试重新还原");
    }

    /**
     * Undoes onStartAction's Recovery branch, including the gray background, by restoring the
     * colour resource.
     */
    public void importContactEnd() {
        // 将按钮设置为可用
        mBtnContactBackDown.setEnabled(true);
        mBtnContactBackDown.setBackgroundColor(ResUtil.getColor(this, R.color.back_button_org));
        mTextContactDown.setText(getResources().getString(R.string.back_down));
        mProgressBarDown.setVisibility(View.GONE);
    }

    /**
     * Converts a running-download broadcast into a percentage for the open dialog, ignoring other
     * files' progress. Example: cursize 512 of size 2048 gives 0.25 * 100 = 25; the int cast
     * truncates, and a zero size is skipped to avoid dividing by zero.
     */
    private void downloadTransRunning(Long fid, Long cfid, Intent it) {
        if (!LangUtils.equals(cfid, fid)) return;
        long totalSize = it.getLongExtra("size", 0);
        long curSize = it.getLongExtra("cursize", 0);
        if (totalSize != 0) {
            int percent = (int) ((((float) curSize / (float) totalSize)) * 100);
            updateDownloadFileProgress(percent);
        }
    }

    /**
     * Called by the receiver once the restore file is confirmed inside mLocalRoot.
     */
    public void parseVCard(String path) {
        new ParseVCardTask().execute(path);
    }

    @Override
    public void onClick(View v) {
        // While any action runs every button click only shows a toast naming the current model's
        // action.
        if (mIsTasKRunning) {
            showMsgToast(getString(getCurrentModel() == BackupModel.Backup ? R.string.back_up_text_ing : R.string.back_down_ing));
            return;
        }
        switch (v.getId()) {
            case R.id.btn_contact_back_up:
                // Backup mode is set and ContactExport started only inside the callback handed to
                // checkTransferIn3GNet, so nothing changes unless that callback fires; restore
                // below switches mode immediately.
                FileOptDialogBuilder.checkTransferIn3GNet(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setCurrentModel(BackupModel.Backup);
                        ContactExport();
                    }
                }, "备份");
                break;
            /*
             * 通讯录恢复到手机
             */
            case R.id.btn_contact_back_down:
                setCurrentModel(BackupModel.Recovery);
                ContactImport();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        initUIView();
        initDefaultData();
        refreshView();
        doRegisterDownloadReceiver();
    }

    /**
     * Adds a text item with an empty description and hides the action bar's last child view.
     */
    private void initActionBar() {
        ActionBar actionBar = getSuActionBar();
        actionBar.setTitle(getString(R.string.title_phone_back_up));
        TextActionBarItem actionBarItem = actionBar
                .newActionBarItem(TextActionBarItem.class);
        actionBarItem.setContentDescription("");
        this.addActionBarItem(actionBarItem, 0);

        final View titleLayout = actionBar.getChildAt(actionBar.getChildCount() - 1);
        titleLayout.setVisibility(View.INVISIBLE);

    }

    private void initUIView() {
        mBtnContactBackUp = (LinearLayout) findViewById(R.id.btn_contact_back_up);
        mBtnContactBackDown = (LinearLayout) findViewById(R.id.btn_contact_back_down);
        mCountContactUp = (TextView) findViewById(R.id.back_up_count);
        mTextContactUp = (TextView) findViewById(R.id.txt_contact_back_up);
        mTextContactDown = (TextView) findViewById(R.id.txt_contact_back_down);
        mProgressBarUp = (ProgressBar) findViewById(R.id.back_up_progressbar);
        mProgressBarDown = (ProgressBar) findViewById(R.id.back_down_progressbar);
        mBtnContactBackUp.setOnClickListener(this);
        mBtnContactBackDown.setOnClickListener(this);

        ListView lv = (ListView) findViewById(R.id.contact_backup_list);
        // Each record row shows the file name and its remote modification time with a generic file
        // icon.
        mAdapter = new CommonAdapter<FileInfo, BasicCell>(mBackRecordList) {

            @Override
            protected void bindView(BasicCell view, FileInfo data, int pos) {
                view.setTitle(data.name);
                view.setSubtitle(DateUtils.formatDateString(data.s_mtime, false));
                view.setIconRes(R.drawable.yun_icon_file_other);
            }

            @Override
            protected BasicCell createView(int pos) {
                return new BasicCell(PhoneContactActivity.this);
            }
        };
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                FileOptDialogBuilder.checkTransferIn3GNet(PhoneContactActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        FileInfo file = mBackRecordList.get(position);
                        String mStrDate = DateUtils.formatDateString(file.s_mtime);
                        String info = String.format("是否将%s(%s)备份还原至手机", file.name, mStrDate);
                        BackdownContactDlg(info, file).show();
                    }
                }, "备份");
            }
        });

        // Long press asks to delete the remote backup; on success the list is reloaded, on failure
        // a toast is shown.
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                final FileInfo file = mBackRecordList.get(position);
                new CustomDialog.Builder(PhoneContactActivity.this)
                        .setTitle("删除记录")
                        .setMessage(String.format("是否将%s备份删除", file.name))
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    mActionService.delete(getCurrentAccount(), file.gid, file.fid, false, new BasicCallback(PhoneContactActivity.this) {
                                        @Override
                                        protected void updateUI(Result result) {
                                            if (result.isSuccess()) {
                                                refreshRecordList();
                                            } else {
                                                showMsgToast(getString(R.string.delete_failed));
                                            }
                                        }
                                    });
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                // Returning true consumes the long press so the item click (restore prompt) does
                // not also fire.
                return true;
            }
        });
        mLastBackupTime = (TextView) findViewById(R.id.contact_last_backup_time);

    }

    /**
     * Reads the per-account timestamp written by exportContactEnd; -1 means none has been stored.
     */
    private void refreshLastBackupTime() {
        Preferences pf = Preferences.getById(this, getCurrentAccount());
        long lastBackupTime = pf.getLong(KEY_LAST_BACKUP_TIME, -1);
        if (-1 == lastBackupTime) {
            mLastBackupTime.setText(R.string.not_backup_time_record);
        } else {
            mLastBackupTime.setText(getString(R.string.last_backup_time, DateUtils.formatDateString(lastBackupTime)));
        }
    }

    /**
     * Two chained service calls: the first resolves mParentPath to a folder FileInfo, the second
     * lists that folder by its fid. Any failure, null result or RemoteException leaves the current
     * list unchanged.
     */
    private void refreshRecordList() {
        final String account = getCurrentAccount();
        try {
            mActionService.
                    getFileInfoByPath(account, 0, mParentPath,
                            new BasicCallback(this) {
                                @Override
                                protected void updateUI(Result result) {
                                    if (result.isSuccess()) {
                                        final FileInfo f = result.getBundle().getParcelable("files");
                                        if (f == null) return;
                                        try {
                                            mActionService.getFileList(account, 0, f.fid, new BasicCallback(PhoneContactActivity.this) {
                                                @Override
                                                protected void updateUI(Result listResult) {
                                                    if (listResult.isSuccess()) {
                                                        ArrayList<FileInfo> files = listResult.getBundle()
                                                                .getParcelableArrayList("files");
                                                        if (files == null) return;
                                                        mBackRecordList.clear();
                                                        for (FileInfo r : files) {
                                                            String ext = FileNameUtil.getExtFromFilename(r.name);
                                                            // Keeps files whose extension ends in "vcf", e.g.
                                                            // "20240101.vcf" yields "vcf" and is kept.
                                                            if (ext.endsWith("vcf")) {
                                                                mBackRecordList.add(r);
                                                            }
                                                        }
                                                        // Sorts newest first: for times 100 and 200,
                                                        // compare(100-file, 200-file) returns 1, placing the
                                                        // 200 file before it.
                                                        Collections.sort(mBackRecordList, new Comparator<FileInfo>() {
                                                            @Override
                                                            public int compare(FileInfo fileInfo, FileInfo fileInfo2) {
                                                                if (fileInfo.s_mtime < fileInfo2.s_mtime) {
                                                                    return 1;
                                                                }
                                                                if (fileInfo.s_mtime > fileInfo2.s_mtime) {
                                                                    return -1;
                                                                }
                                                                return 0;
                                                            }
                                                        });
                                                        // The adapter is notified on the UI thread after the
                                                        // list has been rebuilt.
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mAdapter.notifyDataSetChanged();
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
                            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the per-account local root used for temp and downloaded files, stores the content
     * resolver BackupTask needs, and counts contacts via an _ID-only query.
     */
    private void initDefaultData() {
        mLocalRoot = PathUtil.getInstance().getTempRootPath(getCurrentAccount());

        // 获取系统联系人信息
        cResolver = getContentResolver();
        // 查询联系人数据
        String[] projection = new String[]{Contacts._ID};
        final Cursor c = cResolver.query(Contacts.CONTENT_URI, projection, null,
                null, null);
        // An empty table returns here without touching mContactCount, so the count keeps its
        // previous value (0 on the first load).
        if (c != null && !c.moveToFirst()) {
            c.close();
            return;
        }
        // 获取联系人个数
        mContactCount = c != null ? c.getCount() : 0;
        if (c != null) {
            c.close();
        }
    }

    /**
     * Writes the cached count into the label; a count of 0 disables backup, and only
     * exportContactEnd enables it again.
     */
    private void refreshView() {
        mCountContactUp.setVisibility(View.VISIBLE);
        mCountContactUp.setText(String.format(Locale.CHINESE, "共有%d个联系人", mContactCount));
        if (mContactCount == 0)
            mBtnContactBackUp.setEnabled(false);
    }

    /**
     * Listens for transfer-service broadcasts; the same receiver handles both upload and download
     * updates.
     */
    protected void doRegisterDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(TransServiceImpl.ACTION_TRANS);
        registerReceiver(mFileDownloadReceiver, filter);
    }

    protected void unRegisterDownloadReceiver() {
        if (mFileDownloadReceiver != null) {
            unregisterReceiver(mFileDownloadReceiver);
        }
    }

    /**
     * Missing extras default to a successful download, so a broadcast without "task_type" is
     * handled as a download.
     */
    private BroadcastReceiver mFileDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent it) {
            int resultCode = it.getIntExtra("status", TransModel.STATUS_SUCCEED);
            int runType = it.getIntExtra("task_type", TransModel.TASK_DOWNLOAD);
            switch (runType) {
                // 上传任务
                case TransModel.TASK_UPLOAD: {
                    // The id is read as an int and widened to long before comparing with
                    // mCurrentUploadId; -1 is used when absent.
                    long tid = it.getIntExtra("_id", -1);
                    if (mCurrentUploadId == tid && resultCode == TransModel.STATUS_SUCCEED) {
                        showMsg("通讯录完成备份");
                        // Only a successful matching upload ends the backup; other upload statuses
                        // send no message here.
                        mBackupHanlder.sendEmptyMessage(MSG_ACTION_END);
                    }
                    break;
                }
                // 下载任务
                case TransModel.TASK_DOWNLOAD:
                    downloadTransStateHandle(resultCode, it);
                    break;
                default:
                    break;
            }
        }

        // Compares the broadcast's "fid" with mFileFid and builds the downloaded file's full path
        // from "local_path" and "file_name".
        private void downloadTransStateHandle(int status, Intent it) {
            long fid = it.getLongExtra("fid", 0);
            Long cfid = mFileFid;
            String name = it.getStringExtra("file_name");
            String path = it.getStringExtra("local_path") + "/" + name;
            switch (status) {
                case TransModel.STATUS_RUNNING:
                    downloadTransRunning(fid, cfid, it);
                    break;
                case TransModel.STATUS_SUCCEED:
                    // Ignores the success when no restore was requested, when it is another file,
                    // or when the file is not directly inside mLocalRoot; only then are the dialog
                    // closed and the vCard parsed.
                    if (cfid == -1 || !LangUtils.equals(fid, cfid)
                            || !isInLocalRoot(it.getStringExtra("local_path"), name)) {
                        break;
                    }
                    dismissOpenProgressDag();
                    parseVCard(path);
                    break;
                // Any other status for the tracked file just closes the progress dialog.
                default:
                    if (LangUtils.equals(fid, cfid)) {
                        dismissOpenProgressDag();
                    }
                    break;
            }
        }
    };

    /**
     * Compares canonical paths so ".." segments and symbolic links are resolved. Example: dir
     * equal to mLocalRoot with name "../a.vcf" resolves to the root's parent and returns false;
     * null arguments or an IOException also return false.
     */
    private boolean isInLocalRoot(String dir, String name) {
        if (dir == null || name == null || mLocalRoot == null) {
            return false;
        }
        try {
            File parent = new File(dir + "/" + name).getCanonicalFile().getParentFile();
            return parent != null && parent.equals(new File(mLocalRoot).getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Progress arrives as 0..100, matching the maximum set in showOpenProgressDlg; updates after
     * dismissal are dropped because the field is null.
     */
    protected void updateDownloadFileProgress(int progress) {
        if (mOpenFileProgressDialog != null) {
            mOpenFileProgressDialog.setProgress(progress);
        }
    }

    /**
     * Cancelling the dialog removes the download task by the id the transfer service returned, so
     * the receiver never sees it succeed.
     */
    private void showOpenProgressDlg(String title, final int tid) {
        mOpenFileProgressDialog = new CustomProgressDialog(this, title, getString(R.string.loading));
        mOpenFileProgressDialog.setMax(100);
        mOpenFileProgressDialog.setCancelable(true);
        mOpenFileProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface p1) {
                try {
                    mTransService.removeTask(getCurrentAccount(), tid, true, null);
                } catch (RemoteException e) {
                    Log.e(TAG, "cancel direct download task failed", e);
                }
            }
        });
        mOpenFileProgressDialog.show();
    }

    /**
     * Nulling the field stops later progress broadcasts from touching a closed dialog.
     */
    public void dismissOpenProgressDag() {
        if (mOpenFileProgressDialog != null) {
            mOpenFileProgressDialog.dismiss();
            mOpenFileProgressDialog = null;
        }
    }

    /**
     * mFileFid is set before the task is queued so the receiver recognises this file's broadcasts,
     * and mLocalRoot is the target so isInLocalRoot accepts it on success.
     */
    protected void downloadFile(final long gid, final long fid, final long parent, final String name, final long mtime) {
        try {
            TransInfo info = new TransInfo(gid, fid, parent, mtime, name, false);
            final TransInfo[] infos = new TransInfo[]{info};
            this.mFileFid = fid;
            mTransService.addDownloadTask(getCurrentAccount(), gid, infos, mLocalRoot, true, new BasicCallback(this) {
                @Override
                protected void updateUI(Result result) {
                    if (result.isSuccess()) {
                        final int tid = result.getBundle().getInt("_id");
                        // The progress dialog is created on the UI thread with the task id needed
                        // to cancel it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showOpenProgressDlg(name, tid);
                            }
                        });
                    } else {
                        showMsg("添加下载任务失败");
                    }
                }
            });

        } catch (Exception e) {
            Message m = new Message();
            m.obj = e;
            // MSG_ACTION_ERROR routes the failure to onActionError, which shows the error and resets the
            // buttons.
            m.what = MSG_ACTION_ERROR;
            mBackupHanlder.sendMessage(m);

            Log.e(TAG, "meet exception when downloadFile ", e);
            e.printStackTrace();
        }
    }

    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Back;
    }

    @Override
    public int getContentViewID() {
        return R.layout.yun_std_fragment_backup_contact;
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        return false;
    }

    /**
     * The back item closes the screen.
     */
    @Override
    public boolean onHandleLeftActionBarItemClick(int position) {
        finish();
        return false;
    }

    /**
     * Clears the running flag and resets the current model's button; onActionEnd and
     * onCancelAction do the same.
     */
    @Override
    protected void onActionDone(Message m) {
        mIsTasKRunning = false;
        switch (getCurrentModel()) {
            case Backup:
                exportContactEnd();
                break;
            case Recovery:
                importContactEnd();
                break;
        }
    }

    @Override
    protected void onActionEnd(Message m) {
        mIsTasKRunning = false;
        switch (getCurrentModel()) {
            case Backup:
                exportContactEnd();
                break;
            case Recovery:
                importContactEnd();
                break;
        }
    }

    @Override
    protected void onActionError(Message m) {
        // Error path: shows the model's error message, then runs the same reset as a normal end.
        mIsTasKRunning = false;
        Exception e = (Exception) m.obj;
        switch (getCurrentModel()) {
            case Backup:
                exportContactError(e);
                exportContactEnd();
                break;
            case Recovery:
                importContactError(e);
                importContactEnd();
                break;
        }
    }

    /**
     * Only Backup uses the folder id, uploading into it with group 0; in Recovery the folder is
     * ignored.
     */
    @Override
    protected void onBackupFolderReady(long fid) {
        switch (getCurrentModel()) {
            case Backup:
                uploadFile(0, fid);
                break;
            case Recovery:
                break;
        }
    }

    /**
     * Copies the queued paths into an array and queues one upload task; the returned "_id" is kept
     * so the receiver can match the finish broadcast.
     */
    private void uploadFile(long gid, long parent) {
        String[] fp = new String[mUploadFileList.size()];
        for (int i = 0; i < mUploadFileList.size(); i++) {
            fp[i] = mUploadFileList.get(i);
        }
        try {
            mTransService.addUploadTask(getCurrentAccount(), gid, parent, fp, false, true, true, new BasicCallback(PhoneContactActivity.this) {
                @Override
                protected void updateUI(Result result) {
                    // The id is stored before checking success, so a failed result still
                    // overwrites mCurrentUploadId.
                    mCurrentUploadId = result.getBundle().getInt("_id");
                    if (!result.isSuccess()) {
                        showMsg("通讯录备份失败");
                    }
                }
            });
        } catch (RemoteException e) {
            Message m = new Message();
            m.obj = e;
            m.what = MSG_ACTION_ERROR;
            mBackupHanlder.sendMessage(m);
            Log.e(TAG, "add file upload failed", e);
        }
    }

    @Override
    protected void onCancelAction(Message m) {
        mIsTasKRunning = false;
        switch (getCurrentModel()) {
            case Backup:
                exportContactEnd();
                break;
            case Recovery:
                importContactEnd();
                break;
        }
    }

    /**
     * Only marks the screen busy; neither model changes any view here.
     */
    @Override
    protected void onPrepareAction(Message m) {
        mIsTasKRunning = true;
        switch (getCurrentModel()) {
            case Backup:
                break;
            case Recovery:
                break;
        }
    }

    /**
     * Disables the model's button and shows its progress bar so clicks are refused until a done,
     * end, error or cancel hook resets it.
     */
    @Override
    protected void onStartAction(Message m) {
        mIsTasKRunning = true;
        switch (getCurrentModel()) {
            case Backup:
                mBtnContactBackUp.setEnabled(false);
                mTextContactUp.setText(getResources().getString(R.string.back_up_text_ing));
                mProgressBarUp.setVisibility(View.VISIBLE);
                break;
            case Recovery:
                mBtnContactBackDown.setEnabled(false);
                mBtnContactBackDown.setBackgroundColor(Color.GRAY);
                mTextContactDown.setText(getResources().getString(R.string.back_down_ing));
                mProgressBarDown.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Unregisters the transfer receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterDownloadReceiver();
    }

    @Override
    protected String getBackupFolderName() {
        return getString(R.string.title_phone_back_up);
    }

    /**
     * Redraws the count label with the cached count; the count itself is re-queried only by
     * initDefaultData.
     */
    @Override
    protected void onResume() {
        if (mCountContactUp != null && mBtnContactBackUp != null) {
            refreshView();
        }
        super.onResume();
    }

    /**
     * Requests the account, action and transport services together as a bit mask.
     */
    @Override
    public int getNeedServiceType() {
        return ACCOUNT_SERVICE | ACTION_SERVICE | TRANSPORT_SERVICE;
    }

    /**
     * Each refresh waits for its own service: the record list calls mActionService, and the
     * last-time label reads preferences chosen by getCurrentAccount().
     */
    @Override
    protected void onServiceConnected(int serviceId) {
        super.onServiceConnected(serviceId);
        if (ACTION_SERVICE == serviceId) {
            refreshRecordList();
        }
        if (ACCOUNT_SERVICE == serviceId){
            refreshLastBackupTime();
        }
    }

}

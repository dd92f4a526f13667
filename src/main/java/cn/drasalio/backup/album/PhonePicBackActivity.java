/*
 * Backs up pictures from user-chosen local folders to a remote album folder, and skips local files
 * that already exist remotely with the same name and size. Once the account, action and transport
 * services are all connected, config logs in. Its callback then loads the saved settings, sets the
 * switch and registers the upload broadcast receiver. Turning the switch on queues a prepare
 * message; onPrepareAction calls checkPath, and onBackupFolderReady compares each selected folder
 * with its remote twin, creating any missing ones, while mCurCheckedDirCount and mNedCheckedSum
 * track when every folder is done. The collected BackupTask list then goes to AlbumBackupService,
 * whose broadcasts drive the progress bar until remainCount reaches zero.
 */
package cn.drasalio.backup.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.common.IMultiSelectable;
import cn.drasalio.android.config.AppConfig;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filebrowser.util.FileIconHelper;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.trans.TransModel;
import cn.drasalio.android.utils.FileNameUtil;
import cn.drasalio.android.utils.NetworkHelpers;
import cn.drasalio.android.utils.Preferences;
import cn.drasalio.android.utils.SDCardUtil;
import cn.drasalio.android.utils.StringUtil;
import cn.drasalio.backup.BackupBasicActivity;
import cn.drasalio.backup.BackupTask;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.SwitchButton;
import cn.drasalio.widget.TextActionBarItem;

import com.jalnedex.R;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Acts as its own multi-select model, where the selected items are the local folder paths held in
 * mSelectDirPics.
 */
public class PhonePicBackActivity extends BackupBasicActivity implements View.OnClickListener , CompoundButton.OnCheckedChangeListener, IMultiSelectable<String> {
    private static final String TAG = "PhonePicBackActivity";
    public static final String ACCOUNT = "account";

    public PhonePicBackActivity() {

    }


    private ActionBar mActionBar;
    private SwitchButton mBtnBackPic;
    private SwitchButton mBtnBackVadio;
    private LinearLayout mBtnBackState;
    private ImageView mImgBackIcon;
    private Button mBtnBackList;
    private TextView mTxtBackTitle;
    private ProgressBar mPrgBackPic;

    private FileIconHelper mFileIconHelper;
    /**
     * Maps the remote path of a folder being created to its local folder, so onOtherFileCreateDone
     * can find which local pictures to queue; each entry is removed once handled.
     */
    private HashMap<String, String> mRemoteLoaclMap;

    /**
     * Mirrors the stored key_pic_back_state flag; it gates both the per-folder checks and the
     * start of an upload.
     */
    private boolean isPicBack = false;
    private boolean isVadioBack = false;
    private String mLastBackTime = "";

    private String mCurOptFilePath = "";
    /**
     * Local folders chosen for backup; addSelected keeps out duplicates, and setPicBackDirList
     * stores the list.
     */
    private ArrayList<String> mSelectDirPics = new ArrayList<String>();
    private static int mCurUploadTaskId;
    /**
     * Tasks of the current batch; its size is the progress maximum and the base for turning
     * remainCount into progress.
     */
    private ArrayList<BackupTask> mUploadTaskList = new ArrayList<BackupTask>();


    @Override
    public int getContentViewID() {
        return R.layout.yun_std_fragment_backup_pic;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        initUIView();
    }


    private void initActionBar() {
        mActionBar = getSuActionBar();
        mActionBar.setTitle(getResources().getString(R.string.title_pic_back_up));
        TextActionBarItem titleBarItem = mActionBar.newActionBarItem(TextActionBarItem.class);
        titleBarItem.setContentDescription("");
        addActionBarItem(titleBarItem, 0);
        // The new item is the action bar's last child; INVISIBLE keeps its layout space while
        // showing nothing.
        View titleView = mActionBar.getChildAt(mActionBar.getChildCount() - 1);
        titleView.setVisibility(View.INVISIBLE);
    }


    private void initUIView() {
        mBtnBackPic = (SwitchButton) findViewById(R.id.btn_pic_back);
        mBtnBackVadio = (SwitchButton) findViewById(R.id.btn_vadio_back);
        mBtnBackState = (LinearLayout) findViewById(R.id.btn_pic_choose);
        mTxtBackTitle = (TextView) findViewById(R.id.txt_pic_back_time);
        mImgBackIcon = (ImageView) findViewById(R.id.img_pic_back_icon);
        mBtnBackList = (Button) findViewById(R.id.btn_pic_back_list);
        mPrgBackPic = (ProgressBar) findViewById(R.id.pic_back_progress);

        mBtnBackPic.setOnCheckedChangeListener(this);
        mBtnBackVadio.setOnCheckedChangeListener(this);
        mBtnBackState.setOnClickListener(this);
        mBtnBackList.setOnClickListener(this);

        // The null check lets repeated calls reuse one helper.
        if(mFileIconHelper == null) {
            mFileIconHelper = new FileIconHelper(this);
        }
    }

    /**
     * Runs in the login callback. With no stored folders it selects DCIM/Camera on the SD card and
     * saves that choice, or shows an SD-card error and leaves the selection empty.
     */
    private void initDefaultData() {
        isPicBack = (AppConfig.BackupConfig.getBooleanState("key_pic_back_state"));
        isVadioBack = (AppConfig.BackupConfig.getBooleanState("key_video_back_state"));
        mLastBackTime = (AppConfig.BackupConfig.getStringState("key_backup_last_time"));
        mSelectDirPics = AppConfig.BackupConfig.getPicBackDirList(this.mSelectDirPics, null);

        if (getSelected().size() <= 0) {
            if (SDCardUtil.isSDCardReady()) {
                addSelected(SDCardUtil.getSdDirectory()+File.separator+"DCIM"+File.separator+"Camera");
                AppConfig.BackupConfig.setPicBackDirList(getSelected());
            }else{
                showMsg(getString(R.string.sdcard_invalid));
            }
        }
    }

    /**
     * setChecked fires onCheckedChanged when the state changes, so restoring a saved "on" state
     * starts a prepare pass through backPicChange.
     */
    private void refreshUIView(){
        mBtnBackPic.setChecked(isPicBack);
        mBtnBackVadio.setChecked(isVadioBack);
    }

    /**
     * Posts to the UI thread so it can be called from any thread; true shows the icon of
     * mCurOptFilePath, the file last named by an upload broadcast, and false shows the default
     * picture.
     */
    private void setBackPicShow(final boolean isFilePic){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isFilePic){
                    mFileIconHelper.setIcon(new File(mCurOptFilePath).getAbsolutePath(), mImgBackIcon);
                }else{
                    mImgBackIcon.setImageResource(R.drawable.yun_album_backup_send_default);
                }
            }
        });
    }

    private void setBackTitleShow(final String msg){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTxtBackTitle.setText(msg);
            }
        });
    }

    private void toBackPicChooser(){
        startActivityForResult(new Intent(this, PicChooserActivity.class), AppConfig.BackupConfig.REQUEST_CODE_MULTI_PIC_DIR);
    }

    /**
     * Drops the local task list and asks the transfer service to remove the batch task, then
     * resets the icon and title to their idle state.
     */
    protected void BackUpCancel(){
//    	保证wait队列中的任务一定被删除掉
        mUploadTaskList.clear();
//		通知服务取消批量上传
        try {
            mTransService.removeTask(getCurrentAccount(), mCurUploadTaskId, false, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        setBackPicShow(false);
        setBackTitleShow(getResources().getString(R.string.pic_back_title));
    }

    /**
     * Queues one BackupTask per path under remote folder id parent, then checks whether every
     * folder has been examined; both callers raise mCurCheckedDirCount first, so that check
     * already counts this folder.
     */
    public void addBackTask(long parent, ArrayList<String> _localPaths){

        for(String path: _localPaths){

            BackupTask task = new BackupTask();
            task.parent = parent;
            task.localpath = path;
            mUploadTaskList.add(task);
        }

        isCheckedOver();
    }

    /**
     * Folders checked so far and folders to check in this pass; checkRemoteDirList resets both and
     * isCheckedOver compares them.
     */
    private int mCurCheckedDirCount = 0;
    private int mNedCheckedSum = 0;

    /**
     * Handles upload broadcasts only; each one updates the remaining-count title and records the
     * current file, then a finished file advances the bar and a zero count ends the batch.
     */
    BroadcastReceiver mFileUploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // status codes as reported by the upload service
            int status = intent.getIntExtra("status", TransModel.STATUS_FAILED);
            int task_type = intent.getIntExtra("task_type", TransModel.TASK_DOWNLOAD);
            if(task_type == TransModel.TASK_UPLOAD){

                int remainCount = intent.getIntExtra("remainCount", 0);
                mCurOptFilePath = intent.getStringExtra("local_path");
                setBackTitleShow(getResources().getString(R.string.pic_back_remind, remainCount));
                // remainCount of 0, or a missing extra, ends the batch through MSG_ACTION_END.
                if(remainCount > 0){

                    if(TransModel.STATUS_RUNNING == status){
                        updateProgress(intent);
                    }

                    if(TransModel.STATUS_SUCCEED == status ||
                            TransModel.STATUS_FAILED == status){
                        setBackPicShow(true);
                        // Progress is the number of finished files, for example 10 tasks with
                        // remainCount 4 gives 6.
                        mPrgBackPic.setProgress(mUploadTaskList.size() - remainCount);
                        mBackupHanlder.sendEmptyMessage(MSG_ACTION_DONE);
                    }
                }else{
                    mBackupHanlder.sendEmptyMessage(MSG_ACTION_END);
                }
            }
        }

    };

    /**
     * Set only after registerReceiver succeeds, so unRegisterUploadReceiver knows whether there is
     * anything to remove.
     */
    private boolean mIsUploadReceiverRegistered = false;

    protected void doRegisterUploadReceiver(){

        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.drasalio.backup.album_update");
        this.registerReceiver(mFileUploadReceiver, filter);
        mIsUploadReceiverRegistered = true;
    }

    protected void unRegisterUploadReceiver(){
        // unregisterReceiver throws if the receiver was never registered, which is the case when
        // login has not completed before onDestroy, so only a registered receiver is removed.
        if(mFileUploadReceiver != null && mIsUploadReceiverRegistered){
            this.unregisterReceiver(mFileUploadReceiver);
            mIsUploadReceiverRegistered = false;
        }
    }

    private void isCheckedOver(){
        // Runs after each folder check. Once all are done, an empty batch shows the "nothing to
        // back up" title, and otherwise MSG_ACTION_START starts the upload.
        if(mCurCheckedDirCount >= mNedCheckedSum){//检查完成

            if(mUploadTaskList.size() <= 0){
                setBackTitleShow(getResources().getString(R.string.pic_back_null));
            }else{
                mBackupHanlder.sendEmptyMessage(MSG_ACTION_START);
            }
        }
    }





    /**
     * Builds the server URI, reads the stored token and logs in; settings are loaded, the switch
     * set and the receiver registered only when the login callback runs, and any exception is
     * printed and skips all three.
     */
    public void config() {
        try {
            String hostname = getServerIP();
            String port = getServerPort();
            String uri = StringUtil.getServerUri(getServerHttp(), hostname, port);

            Preferences pref = Preferences.getCommon(this);
            // The stored account value is itself the key the token is saved under; missing entries
            // fall back to empty strings.
            String accountKey = pref.getString(ACCOUNT, "");
            String ssoToken = pref.getString(accountKey, "");
            mAccountService.ssoLogin(getCurrentAccount(), ssoToken, uri, true, new BasicCallback(getBaseContext()) {
                @Override
                protected void updateUI(Result result) {
                    initDefaultData();
                    refreshUIView();
                    doRegisterUploadReceiver();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.btn_pic_back:
                backPicChange(isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the folder-chooser row is handled; clicks on the list button fall through.
        switch (v.getId()) {
            case R.id.btn_pic_choose:
                toBackPicChooser();
                break;
        }
    }

    protected void backPicChange(boolean isChecked){

        // Without a suitable network the method returns before isPicBack, the stored state or any
        // message changes.
        if (!NetworkHelpers.isNetworkAvailable(this, false, true)) {
            mTxtBackTitle.setText(R.string.network_no_wifi);
            return;
        }

        if(isChecked){
            showMsg(getResources().getString(R.string.pic_back_open_hint));
            AppConfig.BackupConfig.getPicBackDirList(getSelected(), null);
            isPicBack = true;
            AppConfig.BackupConfig.setBooleanState("key_pic_back_state", isPicBack);
            // Removing a pending copy first keeps quick toggles from queuing two prepare passes;
            // the off branch does the same for cancel.
            mBackupHanlder.removeMessages(MSG_ACTION_PREPARE);
            mBackupHanlder.sendEmptyMessage(MSG_ACTION_PREPARE);
        }else{
            isPicBack = false;
            AppConfig.BackupConfig.setBooleanState("key_pic_back_state", isPicBack);
            mBackupHanlder.removeMessages(MSG_ACTION_CANCEL);
            mBackupHanlder.sendEmptyMessage(MSG_ACTION_CANCEL);
        }
    }


    /**
     * Returns the absolute paths of local pictures that need uploading. A local file is skipped
     * only when a remote file has the same name and the same byte size; for example, local
     * IMG_1.jpg of 2048 bytes against remote IMG_1.jpg of 2048 is skipped, but against 1024 it is
     * queued again.
     */
    public ArrayList<String> checkRemoteAndLocal(long parent, String localPath, ArrayList<FileInfo> remotePics) {

        ArrayList<String> localNeedBack = new ArrayList<String>();

        ArrayList<String> remotePicNames = new ArrayList<String>();
        HashMap<String, FileInfo> remotePic = new HashMap<String, FileInfo>();

        for (int i = 0; i < remotePics.size(); i++) {

            FileInfo fileInfo = remotePics.get(i);
            String fileName = fileInfo.name;
            remotePicNames.add(fileName);
            // If two remote entries share a name, the later one replaces the earlier in the map
            // and decides the size check.
            remotePic.put(fileName, fileInfo);
        }

        File file = new File(localPath);
        // listFiles yields null when the path is not a readable directory, which leaves the result
        // empty.
        File[] localPics = getDirPicFilesList(file);

        if (localPics != null && localPics.length > 0) {

            for (File item : localPics) {

                String fileName = item.getName();

                if(remotePicNames.contains(fileName)) {
                    FileInfo fileInfo = remotePic.get(fileName);
                    if(fileInfo.size == item.length()){
                        continue;
                    }
                }
                localNeedBack.add(item.getAbsolutePath());
            }
        }
        return localNeedBack;
    }

    /**
     * The suffix test is case-sensitive, so a file ending in .JPG is not matched;
     * getDirPicNamesList uses the same test but returns bare names.
     */
    public File[] getDirPicFilesList(File dirFile){

        return dirFile.listFiles(
                new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".jpeg");
                    }
                }
        );
    }

    public String[] getDirPicNamesList(File dirFile){

        return dirFile.list(
                new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".jpeg");
                    }
                }
        );
    }


    /**
     * Starts one asynchronous check per selected folder. The remote path is mParentPath plus the
     * folder's last name, so /sdcard/DCIM/Camera maps to mParentPath/Camera, and two folders with
     * the same last name map to one remote path.
     */
    public void checkRemoteDirList(long parent) {

        ArrayList<String> pdirs = getSelected();
        mNedCheckedSum = pdirs.size();
        mCurCheckedDirCount = 0;

        for (String localDirPath : pdirs) {

            // When isPicBack is false no check starts, so no callback ever raises the counter for
            // this pass.
            if(isPicBack){//检查图片
                String dirName = new File(localDirPath).getName();
                String remoteDirPath = mParentPath +File.separator+dirName;
                getRemoteFileInfo(parent, localDirPath, remoteDirPath);
            }
        }
    }


    /**
     * Looks up the remote folder for one local folder. When it exists, its gid and fid list its
     * contents; otherwise the folder is created under parent and the remote path is stored so the
     * creation callback can find the local folder.
     */
    public void getRemoteFileInfo(final long parent, final String localdirPath, final String path) {

        try {
            mActionService.getFileInfoByPath(getCurrentAccount(), 0L, path, new BasicCallback(this) {
                @Override
                protected void updateUI(Result result) {

                    if(result.isSuccess()){

                        FileInfo fileInfo = parseCallbackResult(result);

                        getRemoteFileList(localdirPath, fileInfo.gid, fileInfo.fid);
                    }else{
                        if(mRemoteLoaclMap == null) {
                            mRemoteLoaclMap = new HashMap<String, String>();
                        }

                        String dirName = FileNameUtil.getFileNameFromPath(localdirPath);
                        createFolder(parent, dirName);

                        mRemoteLoaclMap.put(path, localdirPath);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "meet Exception when getRemoteFileInfo ", e);
        }
    }

    /**
     * The counter rises only on success and before addBackTask, so the isCheckedOver run inside
     * addBackTask counts this folder; a failed listing leaves the count short.
     */
    public void getRemoteFileList(final String dirPath, final long gid, final long fid){

        try {
            mActionService.getFileList(getCurrentAccount(), gid, fid, new BasicCallback(this) {
                @Override
                protected void updateUI(Result result) {

                    if (result.isSuccess()) {
                        mCurCheckedDirCount ++;
                        Bundle bundle = result.getBundle();
                        ArrayList<FileInfo> remoteList = bundle.getParcelableArrayList("files");

                        ArrayList<String> localNeedBack = checkRemoteAndLocal(fid, dirPath, remoteList);
                        if(localNeedBack.size() > 0){
                            addBackTask(fid, localNeedBack);
                        }else{
                            isCheckedOver();
                        }
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }



    /**
     * Resets the maximum on each call because the task list size can change between broadcasts.
     */
    public void updateProgress(Intent intent) {

        mPrgBackPic.setMax(mUploadTaskList.size());
        int progress = intent.getIntExtra("remainCount", 0);
        mPrgBackPic.setProgress(mUploadTaskList.size() - progress);
    }

    @Override
    protected String getBackupFolderName() {
        return "相册备份";
    }


    /**
     * mIsTasKRunning stops a second start while a batch runs; onActionEnd and onCancelAction clear
     * it.
     */
    @Override
    protected void onStartAction(Message msg) {
        Log.i(TAG, "onStartAction");

        if(!isPicBack) return;
        if(mIsTasKRunning){
            return;
        }
        mIsTasKRunning = true;
        mPrgBackPic.setVisibility(View.VISIBLE);
        mPrgBackPic.setMax(mUploadTaskList.size());
        mPrgBackPic.setProgress(0);
        setBackTitleShow(getResources().getString(R.string.pic_back_remind, mUploadTaskList.size()));
        setBackPicShow(true);

        Intent fsintent = new Intent(this, AlbumBackupService.class);
        final Bundle fsBundle = new Bundle();
        fsBundle.putParcelableArrayList("files", mUploadTaskList);
        fsBundle.putString("Account", getCurrentAccount());
        // CODE_START tells the service to begin the batch; onCancelAction sends CODE_STOP the same
        // way.
        fsBundle.putInt("code_key", AlbumBackupService.CODE_START);
        fsintent.putExtras(fsBundle);
        startService(fsintent);
    }

    @Override
    protected void onActionDone(Message msg) {
        Log.i(TAG, "onActionDone");
        if(isPicBack) {
            mPrgBackPic.setVisibility(View.VISIBLE);
            mPrgBackPic.setMax(mUploadTaskList.size());
        }
    }

    @Override
    protected void onActionError(Message msg) {

    }

    @Override
    protected void onActionEnd(Message msg) {
        Log.i(TAG, "onActionEnd");

        Date date = new Date();
        mLastBackTime = SimpleDateFormat.getDateInstance().format(date);

        setBackTitleShow(mLastBackTime);
        setBackPicShow(false);

        mIsTasKRunning = false;
        mPrgBackPic.setVisibility(View.INVISIBLE);
        AppConfig.BackupConfig.setStringState("key_backup_last_time", mLastBackTime);
    }

    @Override
    protected void onCancelAction(Message msg) {
        Log.i(TAG, "onCancelAction");

        mIsTasKRunning = false;
        mPrgBackPic.setVisibility(View.INVISIBLE);

        BackUpCancel();

        Intent fsintent = new Intent(this, AlbumBackupService.class);
        Bundle fsBundle = new Bundle();
        fsBundle.putString("Account", getCurrentAccount());
        fsBundle.putInt("code_key", AlbumBackupService.CODE_STOP);
        fsintent.putExtras(fsBundle);
        startService(fsintent);
    }

    @Override
    protected void onPrepareAction(Message msg) {
        Log.i(TAG, "onPrepareAction");

        checkPath(0L, mRootPath);
    }

    @Override
    protected void onBackupFolderReady(long parent) {
        Log.i(TAG, "onBackupFolderReady");

        checkRemoteDirList(parent);
    }

    @Override
    protected void onOtherFileCreateDone(long parent, String pathName, FileInfo fileInfo, boolean isDone) {

        mCurCheckedDirCount ++;
        String path = mParentPath +File.separator + pathName;
        if(isDone){

            String localPath = mRemoteLoaclMap.get(path);
            File file = new File(localPath);
            String[] pics = getDirPicNamesList(file);
            ArrayList<String> localNeedBack = new ArrayList<String>();

            String fPath = file.getAbsolutePath();
            if(pics != null){
                for(String name: pics){
                    localNeedBack.add(fPath+File.separator+name);
                }
            }

            if(localNeedBack.size() > 0){
                addBackTask(fileInfo.fid, localNeedBack);
            }else{
                isCheckedOver();
            }
        }else{
            isCheckedOver();
        }

        // Removed in both cases so a later pass starts without stale paths.
        mRemoteLoaclMap.remove(path);
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        return false;
    }

    @Override
    public boolean onHandleLeftActionBarItemClick(int position) {

        finish();
        return true;
    }

    /**
     * Skips paths already present, so the selection never holds a folder twice.
     */
    @Override
    public void addSelected(String obj) {
        if (!isSelectedContains(obj)) {
            this.mSelectDirPics.add(obj);
        }
    }

    @Override
    public boolean removeSelected(String obj) {
        return mSelectDirPics.remove(obj);
    }

    @Override
    public void clearSelected() {
        this.mSelectDirPics.clear();
    }

    /**
     * Returns the live list, so callers that change it change the selection itself.
     */
    @Override
    public ArrayList<String> getSelected() {
        return this.mSelectDirPics;
    }

    @Override
    public boolean isSelectedContains(String obj) {
        return this.getSelected().contains(obj);
    }

    @Override
    public SelectModel getModel() {
        return null;
    }

    @Override
    public void setModel(SelectModel model) {

    }

    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Back;
    }

    /**
     * Unregisters before the base teardown; the guard inside covers a login that never completed.
     */
    @Override
    protected void onDestroy() {

        unRegisterUploadReceiver();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(AppConfig.BackupConfig.REQUEST_CODE_MULTI_PIC_DIR == requestCode && AppConfig.BackupConfig.RESULT_CODE_MULTI_PIC_DIR == resultCode){
            AppConfig.BackupConfig.getPicBackDirList(getSelected(), null);

            mBackupHanlder.removeMessages(MSG_ACTION_CANCEL);
            mBackupHanlder.sendEmptyMessage(MSG_ACTION_CANCEL);
            // Setting the switch fires onCheckedChanged, or backPicChange is called directly when
            // it is already on. That saves the state and schedules MSG_ACTION_PREPARE after the MSG_ACTION_CANCEL
            // sent above.
            if(mBtnBackPic.isChecked()){
                backPicChange(true);
            }else{
                mBtnBackPic.setChecked(true);
            }
        }
    }

    @Override
    public int getNeedServiceType() {
        return ACCOUNT_SERVICE | ACTION_SERVICE | TRANSPORT_SERVICE;
    }

    int connectedCount = 0;

    /**
     * Counts connections of the three needed services and logs in once all three have arrived.
     */
    @Override
    protected void onServiceConnected(int serviceCode) {
        super.onServiceConnected(serviceCode);

        // login once all three required services are bound
        switch (serviceCode) {
            case ACCOUNT_SERVICE:
            case ACTION_SERVICE:
            case TRANSPORT_SERVICE:
                connectedCount ++;
                break;
        }
        if(connectedCount >= 3){
            // Reset to zero so counting restarts for any later connections.
            connectedCount = 0;
            config();
        }
    }

    @Override
    public FileInfo parseCallbackResult(Result result) {

        FileInfo fileInfo = null;
        Bundle bundle = result.getBundle();
        if (bundle != null) {
            fileInfo = bundle.getParcelable("files");
        }
        return fileInfo;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(AppConfig.BackupConfig.getBooleanState("key_pic_back_state")){
            mUploadTaskList.clear();
            checkPath(0L, mRootPath);
        }
    }
}

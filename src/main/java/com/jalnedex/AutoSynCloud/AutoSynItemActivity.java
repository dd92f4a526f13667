/*
 * A screen that configures automatic cloud backup for one kind of content, chosen by the intent
 * extra "index" (1 photo, 2 video, 3 audio, 4 docs, 5 files). onCreateView reads preferences and
 * binds views, then refreshUIView maps index to fileType, safeType and labels and restores the
 * "SynAll"/"SynSection" flags. Toggling a checkbox saves per-folder flags on a worker thread
 * through AutoSynManager, starts AutoSynToCloudService, persists the flags and redraws the hint
 * through ChangeStatus. The two checkboxes are kept mutually exclusive. A receiver that is active
 * between onResume and onPause shows progress for the matching fileType. After five service
 * connections, config logs in and resolves the folder that the view button opens.
 */
package com.jalnedex.AutoSynCloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.utils.Preferences;

import com.jalnedex.AutoSynCloud.manager.AutoSynManager;
import com.jalnedex.AutoSynCloud.service.AutoSynToCloudService;
import com.jalnedex.R;
import com.jalnedex.cloud.browser.FileBrowserBasicActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.fragment.main.FileBrowserActivity;
import com.jalnedex.util.UserSafeboxUtil;

import java.util.ArrayList;

public class AutoSynItemActivity extends FileBrowserBasicActivity {
    /**
     * synAll and synSection hold the current checkbox choices. After each change they are copied
     * into synAllChecked and synSectionChecked, which ChangeStatus and the receiver read.
     * fileType, safeType, typeName and albumName are set only by refreshUIView.
     */
    private int index; private String rootPath; private SharedPreferences syncPreferences; private SharedPreferences preferences; private String typeName; private UserSafeboxUtil.SafeType safeType; private Bundle fileBundle; private boolean synAll; private boolean synAllChecked; private boolean synSection; private boolean synSectionChecked; private String albumName;  private String fileType;
    /*控件定义*/
    private ImageButton titleRightButton; private TextView titleCenterView; private ImageButton titleLeftButton;  private Button sectionButton; private Button lookButton; private CheckBox sectionCheckBox; private CheckBox allCheckBox;private  ImageView topCenterImage; private   TextView hintView; private  TextView allHintText; private  TextView sectionHintText;

    /**
     * Returns the device model string, which getfidbyPath puts into the backup root path.
     */
    public static String GetDeviceName() {
        Build bd = new Build();
        return bd.MODEL;
    }

    /**
     * A new instance is created in every onResume, and that instance is the one unregistered in
     * the next onPause.
     */
    public BroadcastReceiver broadcastReceiver=null;

    private void readIndex(Intent intent) {
        // When the extra is missing, index defaults to 1, which refreshUIView treats as photos.
        index= intent.getIntExtra("index",1);
    }
    /**
     * 初始化界面状态
     */
    public void ChangeStatus(){

        // The Wi-Fi state is checked first, so without Wi-Fi the waiting text is shown whatever
        // the checkboxes say. This method relies on refreshUIView having set typeName and
        // albumName for the format arguments.
        if (isWiFiEnable(getBaseContext())) {
            if(synAllChecked||synSectionChecked){
                hintView.setText(getString(R.string.ysx_to_be_backup,albumName,typeName));
            }else{
                hintView.setText(getString(R.string.ysx_no_loss,typeName));
            }
        } else {
            hintView.setText(R.string.ysx_wait_for_wifi);
        }
        titleCenterView.setText(getString(R.string.ysx_auto_backup,typeName));
        allHintText.setText(getString(R.string.ysx_all_auto_backup,typeName));
        sectionHintText.setText(getString(R.string.ysx_partial_auto_backup,typeName));
        lookButton.setText(getString(R.string.ysx_view_backup, albumName));
    }


    /**
     * 初始化数据
     */
    public void initDefalut(){
        readIndex(getIntent());
        preferences=getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // The per-user flag file is named by the stored "chivalrous_num" entry, so each such value
        // keeps its own "SynAll"/"SynSection" flags.
        syncPreferences=getSharedPreferences(preferences.getString("chivalrous_num", ""), Context.MODE_PRIVATE);
    }


    /*顶部初始化*/
    public void initTopUiView(View view) {
        // Only the left title button gets a listener, and it closes the screen. The right button
        // is hidden.
        titleLeftButton = (ImageButton) view.findViewById(R.id.title_left);
        titleCenterView = (TextView) view.findViewById(R.id.title_center);
        titleRightButton= (ImageButton)view.findViewById(R.id.title_right);

        titleLeftButton.setOnClickListener( onClickListener);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleRightButton.setVisibility(View.GONE);
        titleCenterView.setVisibility(View.VISIBLE);
    }
    /*中部初始化*/
    public void initUiView(View view){
        sectionButton = (Button) view.findViewById(R.id.btn_autosynitem);
        lookButton = (Button) view.findViewById(R.id.btn_look_syncloud);
        allCheckBox=(CheckBox) view.findViewById(R.id.check_allautosynitem);
        sectionCheckBox=(CheckBox) view.findViewById(R.id.check_sectionautosynitem);
        allHintText=(TextView)view.findViewById(R.id.check_alltextview);
        sectionHintText=(TextView)view.findViewById(R.id.check_sectiontextview);
        topCenterImage=(ImageView) view.findViewById(R.id.iv_autosyn_topcenterdefault);
        hintView=(TextView)view.findViewById(R.id.autosyn_hint);
        sectionButton.setOnClickListener( onClickListener);
        lookButton.setOnClickListener( onClickListener);
        // The listeners are attached before refreshUIView restores the saved states. Any
        // setChecked that changes a box there fires onCheckedChanged.
        allCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
        sectionCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
    }


    /*加载布局*/
    @Override
    protected int getContentView() {
        return R.layout.activity_autosynitem;
    }

    /**
     * 监听事件
     */
    public CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.check_allautosynitem:
                    if (isChecked) {
                        // The folder list is built and saved on a new thread, so the save may
                        // finish after startService and the preference commit below have already
                        // run.
                        new Thread(new Runnable() { //线程中指定备份类型
                            @Override
                            public void run() {
                                //获取相应的备份源
                                final ArrayList<SafeboxEntity> list = UserSafeboxUtil.listTypeFolders(safeType);
                                for (int i = 0; i < list.size(); i++) {
                                    list.get(i).setIsallcheck(true);
                                    // Checking the box marks every folder of this safeType with
                                    // isallcheck true and isUp true before passing the list to
                                    // saveSyncEntities.
                                    list.get(i).setIsUp(true);
                                }
                                AutoSynManager.getInstance().saveSyncEntities(getBaseContext(),list,true,fileType);
                            }
                        }).start();
                        synAll = true;
                        // setChecked(false) on the other box re-enters this listener under the
                        // section case. That nested call hides sectionButton, starts the service,
                        // commits both flags and calls ChangeStatus before control returns here.
                        if (sectionCheckBox.isChecked()) {
                            sectionCheckBox.setChecked(false);
                            synSection = false;
                        }
                    } else {
                        // Unchecking keeps isallcheck true but sets isUp false on every folder.
                        // The whole list is still saved, not cleared.
                        new Thread(new Runnable() { //线程中指定备份类型
                            @Override
                            public void run() {
                                final ArrayList<SafeboxEntity> list = UserSafeboxUtil.listTypeFolders(safeType);
                                for (int i = 0; i < list.size(); i++) {
                                    list.get(i).setIsallcheck(true);
                                    list.get(i).setIsUp(false);
                                }
                                AutoSynManager.getInstance().saveSyncEntities(getBaseContext(),list,true,fileType);
                            }
                        }).start();
                        synAll = false;
                    }
                    break;
                case R.id.check_sectionautosynitem:
                    if (isChecked) {
                        // Unchecking the all box here re-enters the listener under the all case
                        // with isChecked false. That starts the thread that marks every folder
                        // isUp false.
                        if (allCheckBox.isChecked()) {
                            allCheckBox.setChecked(false);
                            synAll = false;
                        }
                        sectionButton.setVisibility(View.VISIBLE);
                        synSection = true;
                    } else {
                        sectionButton.setVisibility(View.GONE);
                        synSection = false;
                    }
                    break;
            }
            //开启备份服务
            startService(new Intent(AutoSynItemActivity.this, AutoSynToCloudService.class));
            // The keys are suffixed with index, so index 3 writes "SynAll3" and "SynSection3".
            // commit writes synchronously on the UI thread.
            syncPreferences.edit().putBoolean("SynAll" + index, synAll).putBoolean("SynSection" + index, synSection).commit();
            sectionButton.setEnabled(synSection);
            synAllChecked = synAll; synSectionChecked = synSection;

            //状态改变
            ChangeStatus();
        }
    };

    /**
     * 控件监听事件
     */
    public View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Indexes 1 to 3 share PictureSelectSynActivity and pass the index through. Index
                // 4 opens document selection and 5 opens file selection. Any other value opens
                // nothing.
                case R.id.btn_autosynitem:/*选择备份内容*/
                    switch (index) {
                        case 1:
                            startActivity(PictureSelectSynActivity.requestIntent(AutoSynItemActivity.this, 1));
                            break;
                        case 2:
                            startActivity(PictureSelectSynActivity.requestIntent(AutoSynItemActivity.this, 2));
                            break;
                        case 3:
                            startActivity(PictureSelectSynActivity.requestIntent(AutoSynItemActivity.this, 3));
                            break;
                        case 4:
                            startActivity(DocSelectSynActivity.requestIntent(AutoSynItemActivity.this));
                            break;
                        case 5:
                            startActivity(SelectFileListActivity.requestIntent(AutoSynItemActivity.this));
                            break;
                    }
                    break;
                case R.id.btn_look_syncloud:
                    // fileBundle is filled only by a successful getfidbyPath callback. Before
                    // that, the "bundle" extra carries null.
                    startActivity(new Intent(getBaseContext(), FileBrowserActivity.class).putExtra("bundle", fileBundle));
                    finish();
                    break;
                case R.id.title_left:
                    finish();
                    break;
            }
        }
    }; 
    /**
     * 刷新界面view
     */
    public void  refreshUIView(){
        // An index outside 1 to 5 matches no case and leaves fileType, safeType, typeName and
        // albumName unset.
        switch (index) {
            case 1:
                fileType = "picture"; safeType = UserSafeboxUtil.SafeType.PHOTO;
                topCenterImage.setImageResource(R.drawable.ic_picture_default);
                typeName=getString(R.string.ysx_photo);
                 albumName=getString(R.string.ysx_photo_album);
                break;
            case 2:
                fileType = "video"; safeType = UserSafeboxUtil.SafeType.VIDEO;
                topCenterImage.setImageResource(R.drawable.ic_picture_default);
                typeName=getString(R.string.ysx_video);
                albumName=getString(R.string.ysx_video_album);
                break;
            case 3:
                fileType = "record"; safeType = UserSafeboxUtil.SafeType.RECORD;
                topCenterImage.setImageResource(R.drawable.ic_audio_default);
                typeName=getString(R.string.ysx_audio);
                albumName=getString(R.string.ysx_audio_album);
                break;
            case 4:
                fileType = "doc"; safeType = UserSafeboxUtil.SafeType.DOCS;
                topCenterImage.setImageResource(R.drawable.ic_doc_default);
                typeName=getString(R.string.ysx_doc);
                albumName=getString(R.string.ysx_doc_album);
                break;

            case 5:
                fileType = "file"; safeType = UserSafeboxUtil.SafeType.FILES;
                topCenterImage.setImageResource(R.drawable.ic_file_default);
                typeName=getString(R.string.ysx_file);
                albumName=getString(R.string.ysx_file_album);
                break;
        }
        // Each branch writes back the value it just read. The only lasting effect is that a
        // missing key becomes an explicit stored false.
        synAllChecked = syncPreferences.getBoolean("SynAll" + index, false);
        if (synAllChecked) {
            // If the box was unchecked, this fires onCheckedChanged under the all case. That
            // reruns the save thread and starts the service during setup.
            allCheckBox.setChecked(synAllChecked);
            syncPreferences.edit().putBoolean("SynAll" + index, true).commit();

        } else {
            allCheckBox.setChecked(synAllChecked);
            syncPreferences.edit().putBoolean("SynAll" + index, false).commit();
        }

        synSectionChecked = syncPreferences.getBoolean("SynSection" + index, false);
        if (synSectionChecked) {
            // Checking the section box here fires the listener, which unchecks the all box if both
            // flags were stored true.
            sectionCheckBox.setChecked(synSectionChecked);
            syncPreferences.edit().putBoolean("SynSection" + index, true).commit();
            sectionButton.setEnabled(synSectionChecked);
            sectionButton.setVisibility(View.VISIBLE);
        } else {
            sectionCheckBox.setChecked(synSectionChecked);
            sectionButton.setEnabled(synSectionChecked);
            sectionButton.setVisibility(View.GONE);
            syncPreferences.edit().putBoolean("SynSection" + index, false).commit();
        }
        ChangeStatus();
    }

    /**
     * 初始化界面view
     * @param view
     */
    @Override
    protected void onCreateView(View view) {
         // initDefalut must run first because it supplies index and syncPreferences. initUiView
         // must run before refreshUIView, which sets states on those views.
         initDefalut();
         initUiView(view);
         initTopUiView(view);
         refreshUIView();
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    @Override
    protected void onPause(){
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so progress broadcasts are
        // ignored while the screen is paused.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onResume(){
        super.onResume();
        //注册广播
        broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalnedex.action.receiver");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String fileype= intent.getStringExtra("fileType");
            // fileType is the receiver of equals, so a broadcast without a "fileType" extra just
            // fails the match.
            if(fileType.equals(fileype)) {
                int num = intent.getIntExtra("progress", 0);
                // A positive progress is shown only while a backup mode is on. Zero or a missing
                // value restores the waiting text, whatever the checkbox states are.
                if (num > 0) {
                    if (synAllChecked || synSectionChecked) {
                        hintView.setText(getString(R.string.ysx_remain, num));
                    }
                } else {
                    hintView.setText(getString(R.string.ysx_to_be_backup,albumName,typeName));
                }
            }
        }
    }


    /**
     * 加载数据
     * 等5个服务都连接后再登录并读取目录
     */
    int serviceCount = 0;
    @Override
    protected void onServiceConnected(int service) {
        super.onServiceConnected(service);
        switch(service){
            case ACCOUNT_SERVICE:
                serviceCount++;
                break;
            case ACTION_SERVICE:
                serviceCount++;
                break;
            case TRANSPORT_SERVICE:
                serviceCount++;
                break;
            case VIEW_SERVICE:
                serviceCount++;
                break;
            case THUMB_SERVICE:
                serviceCount++;
                break;
        }
        if(serviceCount>=5){
            serviceCount = 0;
            config();
        }
    }

    
    public void config(){
        // The stored "user_name" is compared with the current account, and the preference content
        // is reset when they differ. This happens before the login credentials are read.
        SharedPreferences sharedPreferences = getSharedPreferences("preferences",MODE_PRIVATE);
        String username = sharedPreferences.getString("user_name", "");
        try {
            setAccountValidity(sharedPreferences);
            // 如果账号发生变化
            if (!username.equals(fetchCurrentAccount())) {
                setPrefContent();
            }
            Preferences preferences = Preferences.getCommon(this);
            String currentAccount = preferences.getString("account", "");
            String pwd = preferences.getString(currentAccount, "");
            // The password is stored under a key equal to the account name. If it is empty, no
            // login is attempted, getfidbyPath never runs and fileBundle stays null.
            if (pwd != null && !"".equals(pwd)) {
                mAccountService.ssoLogin(currentAccount, pwd, mServerUrl, true, new BasicCallback(this) {
                    @Override
                    protected void updateUI(Result result) {
                        if (result.isSuccess()) {
                            getfidbyPath();
                        }
                    }
                });
            }
        } catch (RemoteException e) { e.printStackTrace();}
    }

    /**
     * 读取文件目录
     */
    public void getfidbyPath() {
        try {
            // The path is the formatted root with the device model, then "/", then typeName. For
            // example, a root R with typeName Photos gives "R/Photos", so typeName must already be
            // set.
            rootPath=getBaseContext().getResources().getString(R.string.ysx_root_path,GetDeviceName())+"/"+typeName;
            // The lookup starts from parent id 0L. Only an error-free result replaces fileBundle,
            // so a failed lookup keeps its previous value.
            mActionService.getFileInfoByPath(fetchCurrentAccount(), 0L, rootPath, new ICallback.Stub() {
                @Override
                public void done(Result result) {
                    if (result.getError()==null) {
                        fileBundle = result.getBundle();
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    @Override
    public int getNeedServiceType() {
        // All five services counted in onServiceConnected.
        return ACCOUNT_SERVICE | ACTION_SERVICE | TRANSPORT_SERVICE | VIEW_SERVICE | THUMB_SERVICE;
    }

}

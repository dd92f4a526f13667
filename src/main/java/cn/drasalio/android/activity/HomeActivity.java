/*
 * Hosts four activities as tabs of a TabHost and switches them from a row of bottom radio buttons.
 * onCreate loads the per-user preferences and launch extras, starts a version check, binds two
 * backup services, registers three broadcast receivers, builds the tabs and registers for EventBus
 * messages; onDestroy undoes the binding, the receivers and the EventBus registration. Each
 * onResume fetches account info, and its success callback runs the phone-binding, fingerprint or
 * gesture-lock, and cloud-expiry prompts in that order. Those prompts and the service connections
 * all read UserPref, so initDirData must have run before any of them.
 */
package cn.drasalio.android.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.drasalio.android.MidConstants;
import cn.drasalio.android.NetChangeReceiver;
import cn.drasalio.android.common.MessageEvent;
import cn.drasalio.android.filebrowser.activity.FileBrowserActivity;
import cn.drasalio.android.filebrowser.activity.PhotoFileBrowserActivity;
import cn.drasalio.android.offline.OffLineFileActivity;
import cn.drasalio.android.util.ResUtil;
import cn.drasalio.android.utils.NetworkHelpers;
import cn.drasalio.message.NoticeReceiver;
import cn.drasalio.widget.CustomDialog;

import com.statusbar.tint.StatusBarTinter;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.jalnedex.R;
import com.jalnedex.activity.lock.SetLockActivity;
import com.jalnedex.activity.lock.util.GestureLockUtil;
import com.jalnedex.activity.pay.PayActivity;
import com.jalnedex.activity.persional.BindPhoneActivity;
import com.jalnedex.activity.push.PushService;
import com.jalnedex.activity.update.CheckVersionDialog;
import com.jalnedex.api.BindingStatusRequest;
import com.jalnedex.api.PushInfoApi;
import com.jalnedex.api.UserInfoRequest;
import com.jalnedex.api.VersionCheckRequest;
import com.jalnedex.callback.AccountCallback;
import com.jalnedex.callback.PushCallback;
import com.jalnedex.callback.VersionCallback;
import com.jalnedex.backup.activity.BackUpManagerActivity;
import com.jalnedex.backup.receiver.BackUpBroadcastReceiver;
import com.jalnedex.backup.service.AlbumSynCloudService;
import com.jalnedex.backup.service.SafeBoxBackUpService;
import com.jalnedex.bean.AdvertsBean;
import com.jalnedex.common.AppConstants;
import com.jalnedex.fingerprint.FingerprintHelper;
import com.jalnedex.fragment.main.SafeBoxActivity;
import com.jalnedex.util.AppVersionUtil;
import com.jalnedex.util.DeviceIdUtil;
import com.jalnedex.util.DoubleBackExitHelper;
import com.jalnedex.util.FileCleaner;
import com.jalnedex.util.UserSafeboxUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.PermissionRequest;

public class HomeActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Launch-directory values taken from the starting intent's extras. They are static, so they
     * outlive this activity instance and are only overwritten when a later launch carries extras;
     * initTabHost forwards them to the personal tab only when mInitSelectPart is 1.
     */
    private static String mInitDirName = "";
    private static int mInitSelectPart;
    private static long mInitDirGid;
    private static long mInitDirFid;
    private static long mInitDirParent;
    /**
     * Request code passed to startActivityForResult when the fingerprint prompt is confirmed.
     */
    private static final int FINGERPRINT_CODE = 3;

    /** 安全框 */
    public static final String TAG_SAFEBOX = "safebox_tag";
    /** 个人空间 */
    public static final String TAG_CLOUD = "cloud_tag";
    /** 相册 */
    public static final String TAG_PHOTO = "photo_tag";
    /** 设置 */
    public static final String TAG_OWNER = "owner_tag";

    // 获取设备信息
    public static String[] getTestDeviceInfo(Context context) {
        // Two slots, device id at index 0 and MAC at index 1, both read through the analytics
        // SDK's DeviceConfig. A null context or any exception leaves the remaining slots null, so
        // callers must check each entry.
        String[] deviceInfo = new String[2];
        if (context != null) {
            try {
                String devId = DeviceConfig.getDeviceIdForGeneral(context);
                deviceInfo[0] = devId;
                String mac = DeviceConfig.getMac(context);
                deviceInfo[1] = mac;
            } catch (Exception e) {
            }
        }
        return deviceInfo;
    }// end of 获取设备信息

    private RadioButton mRadioSafeBox;
    private RadioButton mRadioPerson;
    private RadioButton mRadioPhoto;
    private RadioButton mRadioOwner;
    private TabHost mTabHost;
    private NoticeReceiver noticeReceiver;
    private NetChangeReceiver netChangeReceiver;

    private View mMaskView;
    /**
     * Back-key presses are routed here by onKeyDown, which returns whatever handleBackKey decides.
     */
    DoubleBackExitHelper doubleClick = new DoubleBackExitHelper(this);

    private TabHost.TabSpec buildTabSpec(String tag, int label, int icon, Intent content) {
        // The tag given here is what setCurrentTabByTag later uses to select the tab. The content
        // intent is the activity that runs inside the tab, and label and icon are resource ids
        // resolved at build time.
        return mTabHost.newTabSpec(tag).setIndicator(getString(label), ResUtil.getDrawable(this, icon)).setContent(content);
        //label 底部消息名称  icon 底部的图标
    }

    /**
     * 检查网络状态
     */
    private void checkNetStatus() {

        // Nothing happens when the network is reachable. Otherwise a dialog offers to open the
        // offline file list, and the button dismisses the dialog before starting that activity.
        if (NetworkHelpers.isNetworkAvailable(this, true, true)) {
        } else {
            //用的CustomDialog
            new CustomDialog.Builder(this).setTitle(getString(R.string.lost_network)).setPositiveButton(getString(R.string.view_offline_file), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(HomeActivity.this, OffLineFileActivity.class);
                    startActivity(intent);
                }
            }).show();
        }
    }

    private void checkVIPExpiration() {

    }

    /**
     * Runs on every onResume, so both network requests are sent again each time the screen returns
     * to the front.
     */
    private void getAccountInfo(){
        UserInfoRequest userInfoRequest = new UserInfoRequest(this);
        userInfoRequest.initRequestQueue();
        userInfoRequest.setCallback(new AccountCallback() {
            @Override
            public void AccountSuccess() {
                // Order matters for what the user sees first: the phone-binding screen can open,
                // then the fingerprint or gesture prompt, then the expiry reminder. All three read
                // UserPref.
                BindPhoneDialog();
                ForgetHandpwdDialog();
                CloudeXpires();
            }

            // AccountCallback has no failure callback (UserInfoRequest reports only success).
            public void AccountFail() {

            }
        });

        PushInfoApi pushInfoApi = new PushInfoApi(getBaseContext());
        // Only the first item of a non-empty list is passed on, as the "msg" extra of PushService.
        // An empty list starts nothing.
        pushInfoApi.requestPushInfo("2");
        pushInfoApi.setListener(new PushCallback() {
            @Override
            public void PushInfoSuccess(List<AdvertsBean> data) {
                if(data.size() > 0){
                    // From Android O on, a service started while the app may be in the background
                    // has to be started as a foreground service, so the call is chosen by SDK
                    // level.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(getBaseContext(), PushService.class).putExtra("msg",data.get(0)));
                    }else{
                        startService(new Intent(getBaseContext(), PushService.class).putExtra("msg",data.get(0)));
                    }
                }
            }

            @Override
            public void PushInfoFail() {

            }
        });
    }

    private void getBindUserInfo() {
        BindingStatusRequest bindingStatusRequest = new BindingStatusRequest(this);
        bindingStatusRequest.initRequestQueue();
    }

    private void initBarUI() {
        // Each radio button reports to onCheckedChanged. Safebox, personal and photo are wired
        // before the mask view and owner after it; the order has no effect because nothing fires
        // until a button changes state.
        mRadioSafeBox = (RadioButton) findViewById(R.id.rb_safebox);
        mRadioSafeBox.setOnCheckedChangeListener(this);
        mRadioPerson = (RadioButton) findViewById(R.id.rb_personal);
        mRadioPerson.setOnCheckedChangeListener(this);
        mRadioPhoto = (RadioButton) findViewById(R.id.rb_photo);
        mRadioPhoto.setOnCheckedChangeListener(this);

        mMaskView = findViewById(R.id.mask_view);
        // A touch on the visible mask asks other screens over EventBus to close their category
        // view. Returning false leaves the touch unconsumed, so it still reaches the views
        // underneath.
        mMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EventBus.getDefault().post(new MessageEvent("closeCategoryView"));
                return false;
            }
        });
        // The mask starts hidden; onMessageEvent shows or hides it on "mask_visible" and
        // "mask_gone".
        mMaskView.setVisibility(View.GONE);

        mRadioOwner = (RadioButton) findViewById(R.id.rb_owner);
        mRadioOwner.setOnCheckedChangeListener(this);
    }

    private void initDirData() {

        // Both session flags are reset on every creation of this screen.
        AppConstants.sessionInitialized = false;
        AppConstants.sessionVerified = false;
        fingerprintController=FingerprintHelper.getInstance(getBaseContext());
        pref = getSharedPreferences("preferences", MODE_PRIVATE);
        // The per-user preferences file is named by the "chivalrous_num" value kept in the shared
        // "preferences" file. Every later read of UserPref depends on this assignment.
        UserPref = getSharedPreferences(pref.getString("chivalrous_num",""), MODE_PRIVATE);


        // Root key and user guid are copied into AppConstants, and the user directories are set
        // up, only when both values are stored. If either is missing the previous AppConstants
        // values stay.
        if (UserPref.getString("rootkey",null) != null && UserPref.getString("user_guid",null) != null)
        {
            AppConstants.rootKey = UserPref.getString("rootkey",null);
            AppConstants.userGuid = UserPref.getString("user_guid",null);
            UserSafeboxUtil.initUserDirs(AppConstants.userGuid);
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // When the intent has extras, a missing "select_part" defaults to 2. The default
            // directory name then follows that part: 2 picks the group-files string and any other
            // value picks the net-files string.
            mInitSelectPart = bundle.getInt("select_part", 2);
            mInitDirGid = bundle.getLong("current_gid", 0L);
            mInitDirFid = bundle.getLong("current_fid", 0L);
            mInitDirParent = bundle.getLong("current_parent", 0L);
            mInitDirName = bundle.getString("current_name",
                    getString((mInitSelectPart == 2) ? R.string.ui_main_menu_show_group_files
                            : R.string.ui_main_menu_show_net_files));
        }

        // The cleanup calls use UserSafeboxUtil.rootDir and AppConstants.userGuid as they stand at
        // this point, which is after the stored values were loaded above.
        FileCleaner.deleteFileIn(this, "ic_share_icon.jpg", UserSafeboxUtil.rootDir, "ic_share_icon.jpg");

        UserSafeboxUtil.clearUserData(AppConstants.userGuid);
        // The version check callback and both service connections read UserPref, which is already
        // assigned by this point.
        isNeedUpgrade();
        startBackUpService();
        startReceiver();
    }

    private void initTabHost() {
        Intent intent_safebox = new Intent(this, SafeBoxActivity.class);
        // The personal tab always receives select_part 1. The directory extras are added only when
        // the launch asked for part 1, so any other launch opens that tab at its default location.
        Intent intent_person = new Intent(this, FileBrowserActivity.class);
        intent_person.putExtra("select_part", 1);
        if (mInitSelectPart == 1) {
            intent_person.putExtra("current_name", mInitDirName);
            intent_person.putExtra("current_gid", mInitDirGid);
            intent_person.putExtra("current_fid", mInitDirFid);
            intent_person.putExtra("current_parent", mInitDirParent);
        }
        Intent intent_setting = new Intent(this, SettingActivity.class);
        Intent intent_photo = new Intent(this, PhotoFileBrowserActivity.class);


        // getTabHost needs the content view set in onCreate, and the final styling uses
        // mRadioSafeBox, so initBarUI must run before this method.
        mTabHost = getTabHost();
        TabHost tab = mTabHost;
        tab.addTab(buildTabSpec(TAG_SAFEBOX, R.string.ysx_safe, R.drawable.ic_safebox, intent_safebox));
        tab.addTab(buildTabSpec(TAG_CLOUD, R.string.home_personal, R.drawable.yun_tabbar_button_person, intent_person));
        tab.addTab(buildTabSpec(TAG_PHOTO, R.string.title_photo, R.drawable.yun_tabbar_button_photo, intent_photo));
        tab.addTab(buildTabSpec(TAG_OWNER, R.string.home_owner, R.drawable.yun_tabbar_button_owner, intent_setting));

        // The start tab is selected and styled directly rather than by checking its radio button.
        // Because onCheckedChanged does not run, no permission check happens at start-up.
        mTabHost.setCurrentTabByTag(TAG_SAFEBOX);
        mRadioSafeBox.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_yun_safebox_pressed, 0, 0);
        mRadioSafeBox.setTextColor(ResUtil.getColor(this,R.color.primary_color));
    }

    /**
     * Both arguments are Unix times in seconds, so they are multiplied by 1000 for Date. They are
     * compared by year, month and day in the device's default time zone. For example 0 and 1
     * (seconds) always give true, while a stored lastremindtime of 0 against a current server time
     * gives false. A null argument throws NullPointerException when it is unboxed.
     */
    private static boolean isSameDate(Long timestamp1, Long timestamp2) {
        Date date1 = new Date(timestamp1*1000);
        Date date2 = new Date(timestamp2*1000);
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);
        boolean isSameYear = calendar1.get(Calendar.YEAR)
                == calendar2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear
                && calendar1.get(Calendar.MONTH)
                == calendar2.get(Calendar.MONTH);
        boolean isSameDate = isSameMonth
                && calendar1.get(Calendar.DAY_OF_MONTH)
                == calendar2.get(Calendar.DAY_OF_MONTH);
        return isSameDate;
    }

    private void registerContentObserver() {
    }

    /**
     * Per-user preferences chosen in initDirData; pref is the shared file that names it.
     */
    private SharedPreferences UserPref;
    private SharedPreferences pref;
    private FingerprintHelper fingerprintController;
    /**
     * The three dialog fields cache a dialog once it is created, so each of those prompts is built
     * and shown at most once per activity instance.
     */
    private AlertDialog CloudeDialog;
    private AlertDialog FingerPrintDialog;
    private AlertDialog ForgetHandpwdDialog;

    public void BindPhoneDialog() {

        // Opens the binding screen straight away, with no dialog, whenever "phonestate" is "0" or
        // absent. Because this runs after each successful account fetch, it opens again on every
        // resume until that value changes.
        if (UserPref.getString("phonestate", "0").equals("0"))
        {
            startActivity(new Intent(getBaseContext(), BindPhoneActivity.class));
        }


    }


    public void CloudeXpires() {

        // Expiry and server time are stored as strings of seconds. A non-numeric stored value
        // makes parseLong throw NumberFormatException.
        Long vip = Long.parseLong(UserPref.getString("vip_time", "0"));
        Long serv = Long.parseLong(UserPref.getString("timestamp", "0"));
        Long lastpop = UserPref.getLong("lastremindtime",0);

        // The difference is in seconds, and 60*60*24*7 = 604800 is one week. Example: vip
        // 2,000,000 and serv 1,500,000 give 500,000, which is under a week, so the first branch
        // runs.
        Long difftime = vip - serv;

        // A difference of zero or less means the expiry time has already been reached. That goes
        // to the else branch, which shows the reminder on every call and records no time.
        if (difftime > 0) //过期时间大于服务器时间
        {
            if (difftime <= 60*60*24*7 && difftime >= 0) //0~7天
            {
                // Within the last week the reminder is limited to once per calendar day. The
                // server time is compared with the last recorded reminder time, and the server
                // time is then stored.
                if (!isSameDate(serv, lastpop)) //不是同一天
                {
                    CloudeXpiresDialog();
                }

                UserPref.edit().putLong("lastremindtime", serv).commit();

            }else if(difftime <= 60*60*24*20 && difftime > 60*60*24*7) //7~20天
            {
                // Between 7 and 20 days out, the reminder appears once: the "remindfrist" flag is
                // cleared after the first showing.
                if (UserPref.getBoolean("remindfrist",true))
                {
                    CloudeXpiresDialog();
                    UserPref.edit().putBoolean("remindfrist",false).commit();

                }
                UserPref.edit().putLong("lastremindtime",serv).commit();


            }else if(difftime <= 60*60*24*30 && difftime > 60*60*24*20)
            {
                // Between 20 and 30 days out, a separate "remindtwo" flag allows one reminder.
                if (UserPref.getBoolean("remindtwo",true))
                {
                    CloudeXpiresDialog();
                    UserPref.edit().putBoolean("remindtwo",false).commit();

                }
                UserPref.edit().putLong("lastremindtime",serv).commit();

            }else if (difftime > 60*60*24*30)
            {

                // More than 30 days out, both one-time flags are set back to true, so each window
                // can remind again when a later expiry time comes near.
                UserPref.edit().putLong("lastremindtime",serv).commit();
                UserPref.edit().putBoolean("remindfrist",true).commit();
                UserPref.edit().putBoolean("remindtwo",true).commit();
            }

        }else
        {
            CloudeXpiresDialog();
        }



    }

    public void CloudeXpiresDialog() {
        View messageView = getLayoutInflater().inflate(R.layout.dialog_util, null);
        TextView messages = (TextView) messageView.findViewById(R.id.dialog_message);
        // A server-supplied "expiremsg" in the user preferences takes precedence over the built-in
        // text.
        String expiremsg = UserPref.getString("expiremsg",null)!= null ? UserPref.getString("expiremsg",null) : getResources().getString(R.string.cloud_expires_msg);
        messages.setText(expiremsg);

        // The message view is inflated on every call but only attached the first time. Once the
        // dialog exists, later calls show nothing new in this activity instance.
        if (CloudeDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(messageView)
                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(getBaseContext(), PayActivity.class));
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.no), null);
            CloudeDialog = builder.create();
            CloudeDialog.show();
        }

    }
    /**
     * Unlike the cached prompts, this builds and shows a new dialog each time it is called. Yes
     * opens the backup manager and no just closes the dialog.
     */
    public void DialogUtil(){
        View messageView = getLayoutInflater().inflate(R.layout.dialog_util, null);
        TextView messages = (TextView) messageView.findViewById(R.id.dialog_message);
        messages.setText(getResources().getString(R.string.ysx_ui_backup_title));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(messageView)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(getBaseContext(), BackUpManagerActivity.class));
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), null).create().show();
    }

    /**
     * Shown at most once per instance, through the cached field. Confirm opens the SettingActivity
     * from the persional package with "fingerprint" set true and waits for a result under
     * FINGERPRINT_CODE; that is a different class from the SettingActivity used for the owner tab.
     */
    public void FingerPrintDialog() {
        View messageView = getLayoutInflater().inflate(R.layout.dialog_util, null);
        TextView messages = (TextView) messageView.findViewById(R.id.dialog_message);
        messages.setText(getResources().getString(R.string.ysx_ui_whetheropen_fingerprint_message));

        if (FingerPrintDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(messageView)
                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivityForResult(new Intent(getBaseContext(), com.jalnedex.activity.persional.SettingActivity.class).putExtra("fingerprint", true), FINGERPRINT_CODE);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), null);
            FingerPrintDialog = builder.create();
            FingerPrintDialog.show();
        }
    }

    public void ForgetHandpwdDialog() {
        // The prompts only run while "dailognum" is exactly 1. Either branch writes 2 before
        // showing its dialog, so each user gets at most one of the two prompts.
        if (UserPref.getInt("dailognum",0) == 1)
        {
            // The fingerprint offer is made when fingerprint is not yet on in the user preferences
            // and checkAvailability returns 0 or 4.
            if(!UserPref.getBoolean("fingerprint", false) && (fingerprintController.checkAvailability() == 0 || fingerprintController.checkAvailability() == 4))
            {
                UserPref.edit().putInt("dailognum",2).apply();
                //是否开启指纹
                FingerPrintDialog();
            }else if (!GestureLockUtil.hasGesturePassword(getBaseContext()))
            {
                UserPref.edit().putInt("dailognum",2).apply();
                View messageView = getLayoutInflater().inflate(R.layout.dialog_util, null);
                TextView messages = (TextView) messageView.findViewById(R.id.dialog_message);
                messages.setText(getResources().getString(R.string.forget_handpwd));
                if (ForgetHandpwdDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setView(messageView)
                            .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(getBaseContext(), SetLockActivity.class));
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.cancel), null);
                    ForgetHandpwdDialog = builder.create();
                    ForgetHandpwdDialog.show();
                }
            }
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking one radio button also fires this listener with isChecked false for the button
        // that loses its check. Those calls are ignored, so each switch is handled once.
        if (isChecked) {

            // Every button is reset to its default icon and black text first, and then only the
            // chosen one is highlighted.
            clearSelection();
            switch (buttonView.getId()) {
                case R.id.rb_safebox:
                    // The safe box tab is not switched here. The generated permissions dispatcher
                    // checks the permissions and calls showPermission when they are granted, or
                    // goes through the rationale, denied or ask-again paths otherwise.
                    HomeActivityPermissionsDispatcher.showPermissionWithPermissionCheck(HomeActivity.this);
                    break;
                case R.id.rb_personal:
                    mTabHost.setCurrentTabByTag(TAG_CLOUD);
                    mRadioPerson.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_yun_cloud_pressed, 0,
                            0);
                    mRadioPerson.setTextColor(ResUtil.getColor(this,R.color.primary_color));
                    break;
                case R.id.rb_photo:
                    mTabHost.setCurrentTabByTag(TAG_PHOTO);
                    mRadioPhoto.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_yun_photo_pressed, 0, 0);
                    mRadioPhoto.setTextColor(ResUtil.getColor(this,R.color.primary_color));
                    break;
                case R.id.rb_owner:
                    mTabHost.setCurrentTabByTag(TAG_OWNER);
                    mRadioOwner.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_yun_user_pressed, 0,
                            0);
                    mRadioOwner.setTextColor(ResUtil.getColor(this,R.color.primary_color));
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.yun_activity_home);


        // initDirData first, because it assigns UserPref and the launch values; then the views
        // that initTabHost styles; then the tabs.
        initDirData();
        initBarUI();
        initTabHost();
        registerContentObserver();
        // Registration comes after initBarUI, so mMaskView exists when the first event is
        // delivered. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //4.4以上版本设置状态栏颜色
            StatusBarTinter tintManager = new StatusBarTinter(this);
            tintManager.setTintEnabled(true);
            tintManager.setTintColor(getResources().getColor(R.color.actionbar_bg_color));
        }

    }//end of onCreate

    //权限动态获取
    void showRationale(PermissionRequest request) {
        // The message names both permissions that are asked for. Allow continues the pending
        // request and refuse cancels it.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.ysx_ui_permission_title,getString(R.string.ysx_ui_permission_read_phone_state)+"，"+getString(R.string.ysx_ui_permission_read_external_storage)))
                .setPositiveButton(getString(R.string.ysx_ui_allow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(getString(R.string.ysx_ui_refuse), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }

    /**
     * When the permissions are refused, the safe box tab cannot open, so the screen falls back to
     * the personal tab. setChecked(true) already fires onCheckedChanged for that button; the lines
     * after it set the same tab and highlight again.
     */
    void onDenied() {
        Toast.makeText(this, getString(R.string.ysx_ui_permissiondenied,getString(R.string.ysx_ui_permission_read_phone_state)+"，"+getString(R.string.ysx_ui_permission_read_external_storage)), Toast.LENGTH_SHORT).show();
        mRadioPerson.setChecked(true);
        mTabHost.setCurrentTabByTag(TAG_CLOUD);
        mRadioPerson.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_yun_cloud_pressed, 0,
                0);
        mRadioPerson.setTextColor(ResUtil.getColor(this,R.color.primary_color));
    }

    /**
     * Same fallback as onDenied, with a message telling the user the permission will not be asked
     * for again.
     */
    void onAskAgain() {
        Toast.makeText(this, getString(R.string.ysx_ui_permissionaskagain,getString(R.string.ysx_ui_permission_read_phone_state)+"，"+getString(R.string.ysx_ui_permission_read_external_storage)), Toast.LENGTH_SHORT).show();
        mRadioPerson.setChecked(true);
        mTabHost.setCurrentTabByTag(TAG_CLOUD);
        mRadioPerson.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_yun_cloud_pressed, 0,
                0);
        mRadioPerson.setTextColor(ResUtil.getColor(this,R.color.primary_color));
    }

    /**
     * Runs only once the permissions are granted, and does the switch and highlighting that
     * onCheckedChanged left out for the safe box tab.
     */
    void showPermission() {

        mTabHost.setCurrentTabByTag(TAG_SAFEBOX);
        mRadioSafeBox.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_yun_safebox_pressed, 0, 0);
        mRadioSafeBox.setTextColor(ResUtil.getColor(this,R.color.primary_color));
    }

    @Override
    protected void onDestroy() {
        // Undoes the set-up from onCreate: EventBus registration, the two service bindings and the
        // three receivers.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        stopBackUpService();
        stopReceiver();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key goes to the double-press helper, whose return value decides whether
        // the press is consumed. Every other key keeps the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return doubleClick.handleBackKey(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void clearSelection() {

        mRadioPerson.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_yun_cloud_default, 0, 0);
        mRadioPerson.setTextColor(ResUtil.getColor(this,R.color.black));
        mRadioOwner.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_yun_user_default, 0, 0);
        mRadioOwner.setTextColor(ResUtil.getColor(this,R.color.black));
        mRadioPhoto.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_yun_photo_default, 0, 0);
        mRadioPhoto.setTextColor(ResUtil.getColor(this,R.color.black));
        mRadioSafeBox.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_yun_safebox_default, 0, 0);
        mRadioSafeBox.setTextColor(ResUtil.getColor(this,R.color.black));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // While the mask is up, the personal and owner buttons cannot be clicked; safebox and
        // photo stay clickable. "mask_gone" restores both.
        if ("mask_visible".equals(event.message)){
            mMaskView.setVisibility(View.VISIBLE);
            mRadioPerson.setClickable(false);
            mRadioOwner.setClickable(false);
        }
        if ("mask_gone".equals(event.message)){
            mMaskView.setVisibility(View.GONE);
            mRadioPerson.setClickable(true);
            mRadioOwner.setClickable(true);
        }

        // Checking the personal button also runs onCheckedChanged, which highlights it; the tab is
        // then selected directly as well.
        if ("folder_person".equals(event.message)) {
            mRadioPerson.setChecked(true);
            mTabHost.setCurrentTabByTag(TAG_CLOUD);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Analytics session tracking; it is paired with the onResume call.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated function
        HomeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first start, so UserPref is set before getAccountInfo's callbacks
        // read it.
        MobclickAgent.onResume(this);
        getAccountInfo();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    /**
     * Created lazily by startBackUpService and kept, so stopBackUpService only unbinds connections
     * that were made.
     */
    private AlbumBackUpServiceConnection albumBackUpServiceConnection;
    private SafeBoxBackUpServiceConnection safeBoxBackUpServiceConnection;

    private BackUpBroadcastReceiver backUpBroadcastReceiver;

    public class AlbumBackUpServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the album service's own binder type. The per-user
            // "key_pic_back_state" switch then decides whether a backup task is added or the
            // service is told to stop it.
            AlbumSynCloudService.AlbumBackUpBinder albumBackUpBinder = (AlbumSynCloudService.AlbumBackUpBinder) service;
            if (UserPref.getBoolean("key_pic_back_state", false)) {

                albumBackUpBinder.addTask();
            } else {
                albumBackUpBinder.cancal();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    public class SafeBoxBackUpServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Same pattern for the safe box service, controlled by "key_box_back_state" and
            // defaulting to cancel when the setting is absent.
            SafeBoxBackUpService.SafeBoxBackUpBinder safeBoxBackUpBinder = (SafeBoxBackUpService.SafeBoxBackUpBinder) service;
            if (UserPref.getBoolean("key_box_back_state", false)) {
                safeBoxBackUpBinder.addTask();
            } else {
                safeBoxBackUpBinder.cancel();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    public void isNeedUpgrade() {
        try {
            String version = AppVersionUtil.getVersionCode(this);
            String id = DeviceIdUtil.getDeviceId(this);
            VersionCheckRequest versionCheckRequest = new VersionCheckRequest(this);
            // The request carries the platform name, device id, installed version code and package
            // name. The result arrives through the callback set just after.
            versionCheckRequest.checkVersion("android", id, version, getPackageName());
            versionCheckRequest.setCallback(new VersionCallback() {
                @Override
                public void CheckVersionSuccess(final String versioncode, final String updatelevel, String url, String descrition) {
                    CheckVersionDialog mCheckversionDialog = null;
                    if ("0".equals(updatelevel)) {//不需要更新
                        return;
                    } else if ("1".equals(updatelevel)) {//有新版本
                        mCheckversionDialog = new CheckVersionDialog(HomeActivity.this);
                        mCheckversionDialog.show(versioncode, updatelevel, url, descrition);
                    } else if ("2".equals(updatelevel)) {//有新版本，可忽略
                        // Level "2" is skipped only when the user earlier chose to ignore exactly
                        // this version. Example: stored "35" and server versioncode "35" show
                        // nothing, while server "36" shows the dialog. Level "1" is shown whatever
                        // was ignored, and any other level does nothing.
                        if (UserPref.getString("ignore_version_code_update","0").equals(versioncode)) {
                            return;
                        }else {
                            mCheckversionDialog = new CheckVersionDialog(HomeActivity.this);
                            mCheckversionDialog.show(versioncode, updatelevel, url, descrition);
                        }
                    }

                }

                @Override
                public void CheckVersionFail(String errmsg) {

                }
            });
        } catch (Exception e) {
            // Any exception while building or sending the check is printed and otherwise ignored,
            // so start-up goes on.
            e.printStackTrace();
        }
    }

    public void startBackUpService() {
        if (albumBackUpServiceConnection == null) {
            albumBackUpServiceConnection = new AlbumBackUpServiceConnection();
        }
        if (safeBoxBackUpServiceConnection != null) {

        } else {
            safeBoxBackUpServiceConnection = new SafeBoxBackUpServiceConnection();
        }

        Intent albumBackUpService = new Intent(getBaseContext(), AlbumSynCloudService.class);
        Intent safeBoxBackUpServiceIntent = new Intent(getBaseContext(), SafeBoxBackUpService.class);
        // BIND_AUTO_CREATE creates each service if it is not running and keeps it alive while this
        // activity stays bound. The backup decision itself is made in each connection's
        // onServiceConnected.
        bindService(albumBackUpService, albumBackUpServiceConnection, Context.BIND_AUTO_CREATE);
        bindService(safeBoxBackUpServiceIntent, safeBoxBackUpServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void startReceiver() {
        backUpBroadcastReceiver = new BackUpBroadcastReceiver();
        IntentFilter backUpFilter = new IntentFilter();
        // The backup receiver listens for a single app-defined action.
        backUpFilter.addAction("com.jalnedex.SU_SERV_TRANS");
        registerReceiver(backUpBroadcastReceiver, backUpFilter);

        netChangeReceiver = new NetChangeReceiver();
        IntentFilter netChangeFilter = new IntentFilter();
        // The network receiver hears the system connectivity change as well as two app-defined
        // network and IP change actions.
        netChangeFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        netChangeFilter.addAction("cn.drasalio.android.trans.NET_CONFIG_CHANGE");
        netChangeFilter.addAction("cn.drasalio.android.SU_IP_CHANGED");
        registerReceiver(netChangeReceiver, netChangeFilter);

        noticeReceiver = new NoticeReceiver();
        IntentFilter noticeFilter = new IntentFilter();
        // The notice receiver's action comes from MidConstants.
        noticeFilter.addAction(MidConstants.NOTIFY_ACTION_NOTICE);
        registerReceiver(noticeReceiver, noticeFilter);

    }

    public void stopBackUpService() {
        // The null checks skip connections that were never created; unbinding one that was never
        // bound would throw IllegalArgumentException.
        if (albumBackUpServiceConnection != null) {
            unbindService(albumBackUpServiceConnection);
        }
        if (safeBoxBackUpServiceConnection != null) {
            unbindService(safeBoxBackUpServiceConnection);
        }

    }

    public void stopReceiver() {
        // Each receiver is unregistered only if startReceiver created it, which keeps this safe
        // when initialisation stopped early.
        if (backUpBroadcastReceiver != null) {
            unregisterReceiver(backUpBroadcastReceiver);
        }
        if (netChangeReceiver != null) {
            unregisterReceiver(netChangeReceiver);
        }
        if (noticeReceiver != null) {
            unregisterReceiver(noticeReceiver);
        }
    }

}//end of *.java

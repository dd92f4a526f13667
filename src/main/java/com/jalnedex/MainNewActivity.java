/*
 * Drives the app's home screen. On creation it loads the current user's preferences, starts an
 * app-version check and a token refresh, wires a two-item grid and several header views to click
 * handlers, shows badges, requests adverts and account info, and registers four broadcast
 * receivers that onDestroy unregisters. SharedPreferences are the shared state: the "preferences"
 * file names the per-user file, and "sysconfig" holds the badge flags. A successful account
 * request leads to the VIP expiry check, whose dialog can open PayActivity. Results from the QR
 * scanner (request 5) and the camera (request 58881) return through onActivityResult.
 */
package com.jalnedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.drasalio.android.BasicApplication;
import cn.drasalio.android.NetChangeReceiver;
import cn.drasalio.android.activity.HomeActivity;
import cn.drasalio.message.NoticeReceiver;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.activity.pay.AppRegister;
import com.jalnedex.activity.pay.PayActivity;
import com.jalnedex.activity.update.CheckVersionDialog;
import com.jalnedex.api.AdvertsApi;
import com.jalnedex.api.BindingStatusRequest;
import com.jalnedex.api.FunctionClickRequest;
import com.jalnedex.api.QrScanApi;
import com.jalnedex.api.UserInfoRequest;
import com.jalnedex.api.VersionCheckRequest;
import com.jalnedex.callback.AccountCallback;
import com.jalnedex.callback.AdvertCallback;
import com.jalnedex.callback.ListenerCallback;
import com.jalnedex.callback.VersionCallback;
import com.jalnedex.backup.activity.BackUpManagerActivity;
import com.jalnedex.backup.activity.ContactsManagerActivity;
import com.jalnedex.backup.receiver.BackUpBroadcastReceiver;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.bean.AdvertsBean;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.fingerprint.FingerprintHelper;
import com.jalnedex.fragment.main.PersonalCenterActivity;
import com.jalnedex.fragment.main.SafeBoxActivity;
import com.jalnedex.settings.AppConstants;
import com.jalnedex.share.activity.ShareInvitationLinkActivity;
import com.jalnedex.util.AppVersionUtil;
import com.jalnedex.util.DeviceIdUtil;
import com.jalnedex.util.DoubleBackExitHelper;
import com.jalnedex.util.FileCleaner;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.CircleImageView;
import com.jalnedex.wocloud.CryptoUtil;
import com.jalnedex.wocloud.LoginCallback;
import com.jalnedex.wocloud.RequestSigner;
import com.jalnedex.wocloud.TokenTask;
import com.jalnedex.wocloud.VolleyStringRequest;
import com.jalnedex.wocloud.WoCloudActivity;
import com.jalnedex.zixing.CaptureActivity;
import com.jalnedex.zixing.PhoneScanCodeAcitivty;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;

public class MainNewActivity extends BaseActivity {
  private static String TAG = "MainNewActivity";

  private CircleImageView avatarView;
  private ImageView zxingCodeView;
  private ImageView promptView;
  private RelativeLayout wocloudLayout;
  private RelativeLayout backupLayout;
  private TextView cameraView;
  private ImageView userDotView;

  private GridView gridView;

  private ImageView fireBalloonView;
  private TextView fireBalloonText;

  /**
   * Global file; its "chivalrous_num" entry names the per-user file that userPrefs opens.
   */
  private SharedPreferences preferences;
  /**
   * Per-user store holding keys, tokens, VIP times and reminder flags; almost every flow in this
   * class reads or writes it.
   */
  private SharedPreferences userPrefs;
  /**
   * Holds the "advertisement" and "is_show_invitation" flags read by refreshBadges.
   */
  private SharedPreferences sysconfigPrefs;

  private FingerprintHelper sessionStore;

  /**
   * Replaced, not appended to, each time the advert callback fires.
   */
  private ArrayList<AdvertsBean> advertList = new ArrayList<>();

  /**
   * Created in registerReceivers and released in unregisterReceivers.
   */
  private BackUpBroadcastReceiver backUpReceiver;
  private NetChangeReceiver netChangeReceiver;
  private NoticeReceiver noticeReceiver;
  private AppRegister appRegisterReceiver;

  /**
   * Receives every back-key press through onKeyDown.
   */
  DoubleBackExitHelper backKeyHandler = new DoubleBackExitHelper(this);

  /**
   * Set by openCamera before the camera starts and read when request 58881 returns, so both steps
   * must use the same instance.
   */
  private String photoPath;

  /**
   * Takes times in seconds, which is why both are multiplied by 1000, and compares year, month and
   * day of month in the device's default time zone. For example, 0 and 86399 fall on the same UTC
   * day, while 86399 and 86400 do not.
   */
  private static boolean isSameDay(Long orgTime, Long destTime) {
    Date fDate = new Date(orgTime * 1000L);
    Date oDate = new Date(destTime * 1000L);

    Calendar aCalendar = Calendar.getInstance();
    aCalendar.setTime(fDate);

    Calendar bCalendar = Calendar.getInstance();
    bCalendar.setTime(oDate);

    boolean isSameYear = aCalendar.get(Calendar.YEAR) == bCalendar.get(Calendar.YEAR);
    if (isSameYear) {
      boolean isSameMonth = isSameYear && aCalendar.get(Calendar.MONTH) == bCalendar.get(Calendar.MONTH);
      if (isSameMonth) {
        return isSameYear && isSameMonth && aCalendar.get(Calendar.DAY_OF_MONTH) == bCalendar.get(Calendar.DAY_OF_MONTH);
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  private void handleIntent(Intent intent) {
  }

  /**
   * Resets both gesture flags to false, then loads the three preference files. userPrefs must be
   * assigned before checkAppVersion and refreshToken run, because both read it.
   */
  private void initPreferences() {
    boolean isGesturePasswordCreate = false;
    AppConstants.isGesturePasswordCreate = isGesturePasswordCreate;
    AppConstants.isGesturePasswordVerify = isGesturePasswordCreate;
    sessionStore = FingerprintHelper.getInstance(getBaseContext());
    preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
    // The per-user file name comes from the global file, so preferences has to be opened first.
    userPrefs = getSharedPreferences(preferences.getString("chivalrous_num", ""), Context.MODE_PRIVATE);
    sysconfigPrefs = getSharedPreferences("sysconfig", Context.MODE_PRIVATE);
    // AppConstants is updated only when both the root key and the user GUID are stored; otherwise
    // it keeps whatever values it already held, and clearUserData below uses that value.
    if (userPrefs.getString("rootkey", null) != null && userPrefs.getString("user_guid", null) != null) {
      AppConstants.rootKey = userPrefs.getString("rootkey", null);
      AppConstants.userGuid = userPrefs.getString("user_guid", null);
      UserSafeboxUtil.initUserDirs(AppConstants.userGuid);
    }
    FileCleaner.deleteFileIn(this, "ic_share_icon.jpg", UserSafeboxUtil.rootDir, "ic_share_icon.jpg");
    UserSafeboxUtil.clearUserData(AppConstants.userGuid);
    checkAppVersion();
    refreshToken();
  }

  /**
   * Must run after the layout is set and before refreshBadges, which uses userDotView and
   * fireBalloonText.
   */
  private void initViews() {
    gridView = (GridView) findViewById(R.id.gv_items);
    wocloudLayout = (RelativeLayout) findViewById(R.id.rl_wocloud);
    backupLayout = (RelativeLayout) findViewById(R.id.rl_backup);
    userDotView = (ImageView) findViewById(R.id.iv_main_user_dot);
    fireBalloonView = (ImageView) findViewById(R.id.fire_balloon);
    fireBalloonText = (TextView) findViewById(R.id.tv_fire_balloon);
    promptView = (ImageView) findViewById(R.id.iv_prompt);
    zxingCodeView = (ImageView) findViewById(R.id.iv_zxing_code);
    avatarView = (CircleImageView) findViewById(R.id.main_circleimageview);
    cameraView = (TextView) findViewById(R.id.main_camera);

    // The adapter sizes the grid from bottomBarTitles.
    gridView.setAdapter(new IconAdapter(getBaseContext()));

    fireBalloonText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    gridView.setOnItemClickListener(gridItemClickListener);
    // All seven header views share one listener, which dispatches on the view id.
    wocloudLayout.setOnClickListener(clickListener);
    backupLayout.setOnClickListener(clickListener);
    avatarView.setOnClickListener(clickListener);
    promptView.setOnClickListener(clickListener);
    cameraView.setOnClickListener(clickListener);
    fireBalloonText.setOnClickListener(clickListener);
    zxingCodeView.setOnClickListener(clickListener);
  }

  /**
   * Runs at creation and on every resume, so the dot hides once the avatar click clears
   * "advertisement". The dot uses GONE, which frees its space, while the invitation text uses
   * INVISIBLE, which keeps its space in the layout.
   */
  private void refreshBadges() {
    if (sysconfigPrefs.getBoolean("advertisement", false)) {
      userDotView.setVisibility(View.VISIBLE);
    } else {
      userDotView.setVisibility(View.GONE);
    }
    if (sysconfigPrefs.getString("is_show_invitation", "0").equals("1")) {
      fireBalloonText.setVisibility(View.VISIBLE);
    } else {
      fireBalloonText.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Starts the account request before the advert request. The advert callback stores the list it
   * receives and collects each advert's image into a local list.
   */
  private void loadAdverts() {
    prepareAdverts();
    loginAccount();

    AdvertsApi getAdverts = new AdvertsApi(getBaseContext());
    getAdverts.initRequestQueue();
    getAdverts.setListener(new AdvertCallback() {
      @Override
      public void showAdverts(ArrayList<AdvertsBean> adverts) {
        // Keeps the callback's own list object rather than a copy.
        advertList = adverts;
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < adverts.size(); i++) {
          arrayList.add(adverts.get(i).getImage());
        }
        arrayList.size();
      }
    });
  }

  private void prepareAdverts() {

  }

  /**
   * In the shown code, checkVipExpiry runs only from this success callback, after the
   * onAccountReady hook.
   */
  private void loginAccount() {
    UserInfoRequest getUserInfo = new UserInfoRequest(this);
    getUserInfo.initRequestQueue();
    getUserInfo.setCallback(new AccountCallback() {
      @Override
      public void AccountSuccess() {
        onAccountReady();
        checkVipExpiry();
      }
    });
  }

  /**
   * Called on the cloud click just before WoCloudActivity starts. Only the request object is set
   * up here.
   */
  private void checkWoCloudBind() {
    BindingStatusRequest bindingStatus = new BindingStatusRequest(this);
    bindingStatus.initRequestQueue();
  }

  private void openScanner() {
    Intent intent = new Intent(this, CaptureActivity.class);
    // Request code 5 is matched by onActivityResult to handle the scan result.
    startActivityForResult(intent, 5);
  }

  private void openCamera() {
    // The path is fixed before launch so the captured photo can be found and encrypted when the
    // result arrives.
    photoPath = UserSafeboxUtil.createCameraPhotoPath();
    try {
      Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
      Uri uri;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        uri = FileProvider.getUriForFile(getBaseContext(), getApplicationContext().getPackageName() + ".provider", new File(photoPath));
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      } else {
        uri = Uri.fromFile(new File(photoPath));
      }
      cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
      // Request code 58881 routes the result to the encryption branch of onActivityResult.
      startActivityForResult(cameraIntent, 58881);
    } catch (Exception e) {
      showToast(getResources().getString(R.string.str_Camera_failed));
    }
  }

  /**
   * Acts only when the phone state is "1", a bound phone is stored and an access token is present.
   * If more than 1,200,000 ms (20 minutes) have passed since "tokentime", it fetches a new token;
   * otherwise it reuses the stored one. For example, a token saved 15 minutes ago gives 900,000
   * ms, which is not greater, so the stored token is sent.
   */
  private void refreshToken() {
    if (userPrefs.getString("phonestate", "0").equals("1") && userPrefs.getString("binding_phone", null) != null
        && userPrefs.contains("access_token") && userPrefs.getString("access_token", null) != null) {
      // Captured before the request, so the stored tokentime is the request's start time, not its
      // finish time.
      final Long now = System.currentTimeMillis();
      // A missing tokentime defaults to 0, which always forces a refresh.
      if (now - userPrefs.getLong("tokentime", 0) > 1200000L) {
        TokenTask getThirdLoginInfo = new TokenTask(this);
        getThirdLoginInfo.execute(userPrefs.getString("binding_phone", null));
        getThirdLoginInfo.setListener(new LoginCallback() {
          @Override
          public void onTokenReceived(String accessToken, String expiresIn) {
            // commit writes synchronously, so the new token is persisted before the check-code URL
            // is built.
            userPrefs.edit().putLong("tokentime", now).putString("access_token", accessToken).putString("expires_in", expiresIn).commit();
            new VolleyStringRequest(MainNewActivity.this).fetch(buildCheckCode(accessToken, expiresIn));
          }

          // On failure nothing is stored, and the old token and tokentime remain.
          @Override
          public void onFailure(String msg) {
          }
        });
      } else if (userPrefs.contains("access_token") && userPrefs.contains("tokentime")) {
        new VolleyStringRequest(this).fetch(buildCheckCode(userPrefs
            .getString("access_token", null), userPrefs.getString("expires_in", null)));
      }
    }
  }

  /**
   * Encodes the token twice, builds a signature from one sorted map, adds it as "check_code" to a
   * second map with the same entries, and appends that map as a query to thirdLoginUrl. Returns
   * null if any step throws.
   */
  public String buildCheckCode(String accessToken, String expiresIn) {
    String time = new SimpleDateFormat("").format(new Date(System.currentTimeMillis()));
    String encodeToken = CryptoUtil.encode(CryptoUtil.encode(accessToken));
    String url = null;
    try {
      // TreeMap keeps keys sorted, so the signing payload follows key order no matter how the
      // entries are inserted.
      TreeMap<String, String> unSigned = new TreeMap<>();
      unSigned.put("channel", "echance");
      unSigned.put("token", encodeToken);
      unSigned.put("", time);
      unSigned.put("", "2");

      // check_code goes only into this map, so the signature never covers itself.
      TreeMap<String, String> params = new TreeMap<>();
      params.put("channel", "echance");
      params.put("", "2");
      params.put("token", encodeToken);
      params.put("", time);

      // The payload string is hashed by CryptoUtil.digest and then encoded with CryptoUtil.encode.
      String md5Params = CryptoUtil.encode(CryptoUtil.digest(RequestSigner.buildSignPayload(unSigned).getBytes()));
      params.put("check_code", md5Params);
      url = RequestSigner.thirdLoginUrl + RequestSigner.buildQuery(params);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return url;
  }

  /**
   * Hook called in onCreateView after initViews and before refreshBadges.
   */
  public void onPreInit() {

  }

  /**
   * Hook called after loadAdverts and before the receivers are registered.
   */
  public void onPostInit() {

  }

  /**
   * Each receiver gets its own filter. These registrations must be balanced by
   * unregisterReceivers, which onDestroy calls.
   */
  public void registerReceivers() {
    backUpReceiver = new BackUpBroadcastReceiver();
    IntentFilter backUpFilter = new IntentFilter();
    backUpFilter.addAction("com.jalnedex.SU_SERV_TRANS");
    registerReceiver(backUpReceiver, backUpFilter);
    netChangeReceiver = new NetChangeReceiver();
    IntentFilter netChangeFilter = new IntentFilter();
    // The network receiver listens for the system connectivity broadcast plus two app-defined
    // actions.
    netChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    netChangeFilter.addAction("cn.drasalio.android.trans.NET_CONFIG_CHANGE");
    netChangeFilter.addAction("cn.drasalio.android.SU_IP_CHANGED");
    registerReceiver(netChangeReceiver, netChangeFilter);
    noticeReceiver = new NoticeReceiver();
    IntentFilter noticeFilter = new IntentFilter();
    noticeFilter.addAction("cn.drasalio.android.SU_NOTICE");
    registerReceiver(noticeReceiver, noticeFilter);
    appRegisterReceiver = new AppRegister();
    IntentFilter appRegisterFilter = new IntentFilter();
    appRegisterFilter.addAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
    registerReceiver(appRegisterReceiver, appRegisterFilter);
  }

  /**
   * Hook run from onDestroy before the receivers are unregistered.
   */
  public void releaseResources() {

  }

  /**
   * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
   * registerReceivers must have run in onCreateView before onDestroy reaches this.
   */
  public void unregisterReceivers() {
    unregisterReceiver(backUpReceiver);
    unregisterReceiver(netChangeReceiver);
    unregisterReceiver(noticeReceiver);
    unregisterReceiver(appRegisterReceiver);
  }

  public void checkFunctionPrompt() {
    userPrefs.getInt("functionprompt", 0);
  }

  /**
   * Hook run on account success, just before checkVipExpiry.
   */
  public void onAccountReady() {
  }

  @Override
  protected int getContentView() {
    return R.layout.activity_newmain;
  }

  /**
   * Both values are in seconds and compared as remaining = vip_time − timestamp. At zero or below,
   * the dialog shows on every call. Up to 604800 (7 days), it shows when the stored last-reminder
   * time falls on a different day. From 7 to 20 days (1728000), it depends on "remindfrist"; from
   * 20 to 30 days (2592000), on "remindtwo". Beyond 30 days, both flags are reset. Long.parseLong
   * throws on non-numeric stored text.
   */
  public void checkVipExpiry() {

    Long expireTime = Long.parseLong(userPrefs.getString("vip_time", "0"));
    Long serverTime = Long.parseLong(userPrefs.getString("timestamp", "0"));

    Long expireEnd = expireTime - serverTime;

    // Covers both expired and expiring at exactly this server time.
    if (expireEnd <= 0L) {
      showExpireDialog();
    } else {
      if (expireTime - serverTime > 604800L || expireEnd < 0L) {

        // The 7–20 day window, gated by the first reminder flag, which defaults to true.
        if (expireTime - serverTime <= 1728000L && expireTime - serverTime > 604800L) {

          if (userPrefs.getBoolean("remindfrist", true)) {
            showExpireDialog();
            userPrefs.edit().putBoolean("", false).commit();
          }
          // The last-reminder time is recorded in this window whether or not the dialog appeared.
          userPrefs.edit().putLong("lastremindtime", serverTime).commit();

          //到期20天-30天 提示一次
        } else if (expireTime - serverTime <= 2592000L && expireTime - serverTime > 1728000L) {
          //每缓存一次，只提示一次
          if (userPrefs.getBoolean("remindtwo", true)) {
            showExpireDialog();
            userPrefs.edit().putBoolean("", false).commit();
          }
          userPrefs.edit().putLong("lastremindtime", serverTime).commit();

        } else if (expireTime - serverTime > 2592000L) {
          userPrefs.edit().putLong("lastremindtime", serverTime)
              .putBoolean("remindfrist", true)
              .putBoolean("remindtwo", true)
              .commit();
        }
      } else {

        //缓存与服务器时间戳判断同一天没有提示并缓存当时时间戳
        if (!isSameDay(serverTime, userPrefs.getLong("lastremindtime", 0))) {
          showExpireDialog();
        }
        // Stored even when no dialog appears, so later checks compare against the latest server
        // time.
        userPrefs.edit().putLong("lastremindtime", serverTime).commit();
      }
    }

  }

  /**
   * Uses the server-supplied "expiremsg" when stored, otherwise the default string. Yes opens
   * PayActivity; No has a null listener and only dismisses the dialog.
   */
  public void showExpireDialog() {
    View view = getLayoutInflater().inflate(R.layout.dialog_util, null);
    TextView txt = (TextView) view.findViewById(R.id.dialog_message);
    String msg;
    if (userPrefs.getString("expiremsg", null) != null) {
      msg = userPrefs.getString("expiremsg", null);
    } else {
      msg = getResources().getString(R.string.cloud_expires_msg);
    }
    txt.setText(msg);
    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    dialog.setView(view);
    dialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface arg0, int arg1) {
        startActivity(new Intent(getBaseContext(), PayActivity.class));
      }
    }).setNegativeButton(getResources().getString(R.string.no), null).create().show();
  }

  /**
   * updateMode "1" always shows the update dialog. Mode "2" shows it unless the version equals the
   * stored "ignore_version_code_update". Mode "0" and any other value show nothing. Errors from
   * reading the version code or device id are caught and printed.
   */
  public void checkAppVersion() {
    try {
      String localVersionCode = AppVersionUtil.getVersionCode(this);
      String deviceId = DeviceIdUtil.getDeviceId(this);
      VersionCheckRequest getVersion = new VersionCheckRequest(this);
      getVersion.checkVersion("android", deviceId, localVersionCode, getPackageName());
      getVersion.setCallback(new VersionCallback() {
        @Override
        public void CheckVersionSuccess(String version, String updateMode, String url, String in) {
          if ("0".equals(updateMode)) {
            return;
          }

          if ("1".equals(updateMode)) {
            CheckVersionDialog checkDialog = new CheckVersionDialog(MainNewActivity.this);
            checkDialog.show(version, updateMode, url, in);
          } else if ("2".equals(updateMode)) {
            if (userPrefs.getString("ignore_version_code_update", "0").equals(version)) {
              return;
            }
            CheckVersionDialog checkDialog = new CheckVersionDialog(MainNewActivity.this);
            checkDialog.show(version, updateMode, url, in);
          }
        }

        @Override
        public void CheckVersionFail(String msg) {
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void openWoCloud() {
    startActivity(new Intent(getBaseContext(), WoCloudActivity.class));
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only results with RESULT_OK are handled; cancelled scans or photos are ignored.
    if (Activity.RESULT_OK == resultCode) {

      if (requestCode == 5 && data != null) {
        Bundle bundle = data.getExtras();
        if (bundle != null) {
          // result_type 1 carries text; result_type 2 and a missing bundle both show the QR error
          // toast, and other types do nothing.
          if (bundle.getInt("result_type") == 1) {
            String url = bundle.getString("result_string").toLowerCase();
            if (url != null && url.contains("")) {
              // Keeps what follows the last '='. With no '=', lastIndexOf returns −1, so the whole
              // string is kept. Example: "K=AB12" is lowercased to "k=ab12", giving "ab12".
              url = url.substring(url.lastIndexOf("=") + 1, url.length());
              QrScanApi qrScanApi = new QrScanApi(this);
              qrScanApi.submitQrScan(url);
              qrScanApi.setListener(new ListenerCallback() {
                @Override
                public void listenerSuccess(String result) {

                }

                @Override
                public void listenerFail(String e) {

                }
              });
              // PhoneScanCodeAcitivty starts right away with the extracted value; it does not wait
              // for the QrScanApi callback.
              Intent intent = new Intent(this, PhoneScanCodeAcitivty.class);
              intent.putExtra("result", url);
              startActivity(intent);
            } else {
              showToast(getString(R.string.ysx_ui_qr_err));
            }
          } else if (bundle.getInt("result_type") == 2) {
            showToast(getString(R.string.ysx_ui_qr_err));
          }
        } else {
          showToast(getString(R.string.ysx_ui_qr_err));
        }
      } else if (requestCode == 58881) {
        // Encrypts the new photo into the first photo folder that passes the name check; break
        // stops at that folder, so the photo goes into one folder only.
        ArrayList<SafeboxEntity> declareFolderList = UserSafeboxUtil.listTypeFolders(UserSafeboxUtil.SafeType.PHOTO);
        for (int i = 0; i < declareFolderList.size(); i++) {
          SafeboxEntity folder = declareFolderList.get(i);
          if (folder.getItemName().contains("")) {

            ArrayList<String> insertItemsPath = new ArrayList<>();
            insertItemsPath.add(photoPath);
            if (insertItemsPath.size() > 0) {
              UserSafeboxUtil.encryptPaths(this, insertItemsPath, folder.getItemPath());
            }
            break;
          }
        }
      }

    }
  }

  /**
   * Grid items are indexed in parallel across bottomBarTitles, bottomBarIcons and itemBackgrounds,
   * so the three arrays must keep the same length; getCount uses the titles array. getItem and
   * getItemId both return the position.
   */
  public class IconAdapter extends BaseAdapter {
    private Context context;

    public IconAdapter(Context context) {
      this.context = context;
    }

    public int getCount() {
      return bottomBarTitles.length;
    }

    public Object getItem(int position) {
      return position;
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
      // A recycled row keeps its inflated layout and its cached child views.
      if (view == null) {
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.activity_newmain_item, viewGroup, false);
      }
      RelativeLayout mainBkg = CachedViewFinder.findCachedView(view, R.id.relativelayout_item);
      TextView itemTitle = CachedViewFinder.findCachedView(view, R.id.tv_item);
      ImageView itemImage = CachedViewFinder.findCachedView(view, R.id.iv_item);

      ImageView mHint = CachedViewFinder.findCachedView(view, R.id.iv_hint);

      // Only positions 0 and 1 get a hint drawable; any later position would keep whatever a
      // recycled row last had.
      if (position == 0) {
        mHint.setBackgroundResource(R.drawable.ic_safebox_hint);
      } else if (position == 1) {
        mHint.setBackgroundResource(R.drawable.ic_cloud_hint);
      }

      itemImage.setBackgroundResource(bottomBarIcons[position]);
      mainBkg.setBackgroundResource(itemBackgrounds[position]);
      itemTitle.setText(bottomBarTitles[position]);
      return view;
    }
  }

  // Caches looked-up child views in the parent's tag
  public static class CachedViewFinder {
    /**
     * The parent's tag must hold only this SparseArray; any other tag object makes the cast throw.
     * A lookup that returns null is cached as null, so it is looked up again on the next call.
     */
    public static <T extends View> T findCachedView(View parentView, int id) {
      @SuppressWarnings("unchecked") SparseArray<View> viewCache = (SparseArray<View>) parentView.getTag();
      if (viewCache == null) {
        viewCache = new SparseArray<>();
        parentView.setTag(viewCache);
      }
      View childView = viewCache.get(id);
      if (childView == null) {
        childView = parentView.findViewById(id);
        viewCache.put(id, childView);
      }
      return (T) childView;
    }
  }

  /**
   * The avatar click clears "advertisement", so the next refreshBadges (on resume) hides the dot.
   * The invitation text and the prompt icon open the same screen. The cloud click checks binding
   * and reports function "18000" before opening the cloud screen.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {

      switch (v.getId()) {

        case R.id.rl_wocloud:
          checkWoCloudBind();
          new FunctionClickRequest(MainNewActivity.this).reportFunctionClick("18000");
          openWoCloud();
          break;
        case R.id.rl_backup:
          startActivity(new Intent(getBaseContext(), BackUpManagerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
          break;
        case R.id.main_circleimageview:
          startActivity(new Intent(getBaseContext(), PersonalCenterActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
          sysconfigPrefs.edit().putBoolean("advertisement", false).commit();
          break;
        case R.id.iv_prompt:
          startActivity(new Intent(getBaseContext(), ShareInvitationLinkActivity.class));
          break;
        case R.id.main_camera:
          MobclickAgent.onEvent(getBaseContext(), "open_camera");
          openCamera();
          break;
        case R.id.tv_fire_balloon:
          startActivity(new Intent(getBaseContext(), ShareInvitationLinkActivity.class));
          break;
        case R.id.iv_zxing_code:
          openScanner();
          break;
        default:
          break;
      }
    }
  };
  /**
   * Positions 0 and 1 break out of the switch and then report the click. Position 2 and any other
   * position return early, so nothing is reported for them. The adapter currently supplies two
   * items.
   */
  private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

      FunctionClickRequest functionReport = new FunctionClickRequest(MainNewActivity.this);
      String functionid = "";
      switch (position) {
        case 0:
          MobclickAgent.onEvent(getBaseContext(), "box");
          startActivity(new Intent(getBaseContext(), SafeBoxActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
          break;

        case 1:
          Intent intent = new Intent(getBaseContext(), HomeActivity.class);
          startActivity(intent);
          break;

        case 2:
          startActivity(new Intent(getBaseContext(), ContactsManagerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
          return;

        default:
          return;
      }
      functionReport.reportFunctionClick(functionid);
    }
  };

  @Override
  protected void onCreateView(View savedInstanceState) {
    handleIntent(getIntent());
    initPreferences();
    initViews();
    onPreInit();
    refreshBadges();
    loadAdverts();
    onPostInit();
    registerReceivers();
  }

  @Override
  protected void onDestroy() {
    // Resources and receivers are released after the base class has finished its own destruction.
    super.onDestroy();
    releaseResources();
    unregisterReceivers();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back presses go to DoubleBackExitHelper, whose return value decides whether the event is
    // consumed; other keys use the default handling.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      return backKeyHandler.handleBackKey(keyCode, event);
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pauses the analytics session, matching the onResume call.
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
    // Re-reads the badge flags, which other screens or the avatar click may have changed.
    refreshBadges();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Runs only when the window gains focus, not when it loses focus.
    if (hasFocus) {
      checkFunctionPrompt();
    }
  }

  /**
   * Built while the activity is constructed, so BasicApplication.getInstance() must already be
   * available by then.
   */
  public String[] bottomBarTitles = new String[]{
      BasicApplication.getInstance().getResources().getString(R.string.str_bottom_bar_0),
      BasicApplication.getInstance().getResources().getString(R.string.ysx_lightcolud)};

  /**
   * Icons for the grid items, in the same order as bottomBarTitles.
   */
  public int[] bottomBarIcons = new int[]{R.drawable.ic_safebox, R.drawable.ic_lightcolud};

  /**
   * Backgrounds for the grid items, in the same order as bottomBarTitles.
   */
  public int[] itemBackgrounds = new int[]{

      R.drawable.bg_blue_item,
      R.drawable.bg_red_item};
}

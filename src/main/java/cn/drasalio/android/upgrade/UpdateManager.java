/*
 * Decides whether a newer app build is on the server and tells the caller through IUpdateCallback.
 * checkUpdate starts a thread that reads the server address from the calling BasicActivity,
 * fetches "/res/update_android.json" into an UpGradeInfo and compares it with the installed
 * version, so the callback runs on that thread. Shared preferences hold the reminder interval, the
 * 3G flag, the last check time and a one-shot user-check flag; config and the check write them and
 * needCheck reads them.
 */
package cn.drasalio.android.upgrade;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.drasalio.DrasalioAPI;
import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.utils.NetworkHelpers;
import cn.drasalio.android.utils.Preferences;
import cn.drasalio.android.utils.StringUtil;

import com.alibaba.fastjson.JSON;
import com.drasalio.client.DrasalioRemoteClient;
import com.drasalio.client.model.UpGradeInfo;

public class UpdateManager {
    private static final String TAG = "UpdateManager";

    public static final String KEY_CHECK_DURATION = "config_update_checkduration";
    public static final String KEY_CHECK_WITH_3G = "config_update_checkwith3g";
    public static final String KEY_CHECK_BY_USER = "config_check_by_user";
    //更新日志
    public static final String KEY_CUR_CONTENT="config_cur_content";
    public static final String KEY_LAST_CHECK = "config_update_lastcheck";

    /**
     * A call may not come at all: a newer version that isn't forced and fails needCheck gets
     * neither method.
     */
    public static interface IUpdateCallback {
        public void onNewVersion(UpGradeInfo info);

        public void onNoVersion();
    }

    /**
     * duration is the minimum number of milliseconds between offers that needCheck requires, and
     * withg3 is passed to its network test; UpdateActivity writes one week or 0 here.
     */
    public static void config(Context context, long duration, boolean withg3) {
        Preferences.CustomEditor pEditor = (Preferences.CustomEditor) Preferences.getCommon(context).edit();
        pEditor
                .putLong(KEY_CHECK_DURATION, duration)
                .putBoolean(KEY_CHECK_WITH_3G, withg3)
                .apply();
    }

    public static void checkUpdate(final Context context, final String account
            , final IUpdateCallback callback) {
        new Thread() {
            @Override
            public void run() {
                check(context,account, callback);
            }
        }.start();
    }

    /**
     * 应用更新, 从服务器获取 /res/update_android.json 更新信息并检查是否有新版本
     *
     * @param context
     * @param account
     * @param callback
     */
    private static void check(final Context context, String account, IUpdateCallback callback) {
        UpGradeInfo upInfo = null;
        try {
            DrasalioAPI yslAPI = new DrasalioRemoteClient(null);
            // The context must be a BasicActivity; otherwise the cast throws, the exception is
            // only printed and no callback runs.
            String drasalioServerIp = ((BasicActivity) context).getServerIP();
            String drasalioServerPort = ((BasicActivity) context).getServerPort();
            String drasalioServerHttp = ((BasicActivity) context).getServerHttp();
            // A missing or empty host or port ends the check with no callback.
            if (drasalioServerIp == null || "".equals(drasalioServerIp) || drasalioServerPort == null || "".equals(drasalioServerPort)) {
                return;
            }
            String drasalioServerAddr = StringUtil.getServerUri(drasalioServerHttp, drasalioServerIp, drasalioServerPort);
            String url = drasalioServerAddr + "/res/update_android.json";
            upInfo = yslAPI.getUpgradeInfo(url);
            check(upInfo, context, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void check(UpGradeInfo info, Context context, IUpdateCallback callback) {
        UpGradeInfo result = info;
        boolean offer = false;

        try{
            Preferences pref = Preferences.getCommon(context);
            Preferences.CustomEditor pEditor = (Preferences.CustomEditor) pref.edit();
            boolean isUpgrade=false;
            // A null result skips the comparison, leaves isUpgrade false and ends in onNoVersion.
            if(result!=null)
            {
                String serverVersion=result.vCode;
                Log.i(TAG,JSON.toJSONString(result));
                int serverVersionCode=0;
                if(serverVersion!=null&&!"".equals(serverVersion))
                {
                    serverVersionCode=Integer.parseInt(serverVersion);
                }
                int localVersionCode=getCurrentVersionCode(context);
                String serverName=result.vName;
                // Names with the same number of dotted parts are compared part by part: server
                // 2.1.0 against local 2.0.5 stops at 1 > 0 and offers the upgrade, server 2.0.3
                // against local 2.1.0 stops at 0 < 1 and keeps isSame, and all-equal parts keep it
                // too. A part that isn't a number throws into the catch.
                String[] serverSubNames=serverName.split("\\.");
                Log.i(TAG,"serverSubNames"+JSON.toJSONString(serverSubNames));
                String localName=getCurrentVersionName(context);
                Log.i(TAG,"localName"+localName);
                String[] localSubNames=localName.split("\\.");
                Log.i(TAG,"localSubNames"+JSON.toJSONString(localSubNames));
                boolean isSame=false;
                if(serverSubNames.length==localSubNames.length){
                    isSame=true;
                    for(int i=0;i<localSubNames.length;i++)
                    {
                        int serverSubName=Integer.parseInt(serverSubNames[i]);
                        int localSubName=Integer.parseInt(localSubNames[i]);
                        Log.i(TAG,"s="+serverSubName+"|l="+localSubName);
                        if(serverSubName==localSubName)
                        {
                            continue;
                        }else if(serverSubName>localSubName){
                            isSame=false;
                            break;
                        }else{
                            break;
                        }
                    }
                }else{

                    // With a different number of parts, such as 2.1 against 2.1.0, the integer
                    // vCode decides; an empty vCode counts as 0 and so is never newer.
                    isSame=serverVersionCode<=localVersionCode;
                }
                if (!isSame) {
                    isUpgrade=true;
                    if(!TextUtils.isEmpty(result.forceUpdateBelow))
                    {
                        // forceUpdateBelow is compared as a version code: "40" with an installed
                        // code of 35 forces the upgrade, while 40 or more does not; without it the
                        // server's IsForceUpdate stands.
                        result.IsForceUpdate=Integer.parseInt(result.forceUpdateBelow)>localVersionCode?"true":"false";
                    }
                }else{
                    //无需更新将版本日志写到本地
                    pEditor.putString(KEY_CUR_CONTENT,result.content).apply();
                }
            }
            if(!isUpgrade)
            {
                result=null;
            }
            // needCheck runs before KEY_LAST_CHECK is rewritten below, so it compares against the
            // previous check; a forced upgrade is offered whatever the interval and network.
            offer = result != null && (Boolean.parseBoolean(result.IsForceUpdate) || needCheck(context));
            pEditor.putLong(KEY_LAST_CHECK, System.currentTimeMillis())
                    .apply();

        }catch (Exception e) {
            // Any failure, including a non-numeric version part, is reported as no new version.
            result = null;
        }
        if (result != null) {
            if (offer) {
                callback.onNewVersion(result);
            }
        } else {
            callback.onNoVersion();
        }
    }

    /**
     * True when the stored interval has strictly passed since the last check, or a user check was
     * flagged, and the network helper accepts the connection; a duration of 0 passes on any later
     * millisecond.
     */
    public static boolean needCheck(Context context) {
        Preferences pref = Preferences.getCommon(context);
        long lastCheckTime = pref.getLong(KEY_LAST_CHECK, 0);
        long duration = pref.getLong(KEY_CHECK_DURATION, 0);
        Log.i(TAG, "lastCheck = " + lastCheckTime + "|duration=" + duration);
        boolean okDuration = (System.currentTimeMillis() - lastCheckTime) > duration;
        boolean okNet = NetworkHelpers.isNetworkAvailable(context, pref.getBoolean(KEY_CHECK_WITH_3G, true), true);
        Log.i(TAG, "intervalOk = " + okDuration + "|netOk=" + okNet);
        boolean userCheck = pref.getBoolean(KEY_CHECK_BY_USER, false);
        // Reading the user-check flag clears it, so it counts for one call only.
        pref.edit().putBoolean(KEY_CHECK_BY_USER, false).apply();
        return (userCheck | okDuration) && okNet;
    }

    /**
     * Both lookups query PackageManager for this app's own package and throw NameNotFoundException
     * if it isn't found.
     */
    public static int getCurrentVersionCode(Context context)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
    }

    public static String getCurrentVersionName(Context context)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
    }
}

/*
 * Polls the server for the current user's notices while a session is logged in and rebroadcasts
 * each successful reply inside the app. onLogined calls start, which registers a receiver for a
 * private action and schedules a repeating alarm that sends that action. Each alarm posts
 * doObtainNotice onto the host's handler, which sends the current API token to the notice URI and
 * broadcasts the reply body. onLogout and onDestroy undo both the receiver and the alarm. The
 * non-null mNoticeAction marks the running state that start and onDestroy test, so each of them
 * does its work only once in a row.
 */
package cn.drasalio.android.background;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.SystemClock;

import cn.drasalio.android.IDrasalioService;
import cn.drasalio.android.MidConstants;
import cn.drasalio.android.DrasalioService;
import cn.drasalio.android.log.Log;

import com.alibaba.fastjson.JSONObject;
import com.drasalio.client.ApiResponse;
import com.drasalio.client.ApiUris;
import com.drasalio.client.DrasalioRemoteClient;
import com.drasalio.client.exception.DrasalioException;

import java.util.Set;

/**
 * Background component of the Drasalio service; it is exposed over Binder through IBackgroundService
 * and receives the session lifecycle callbacks of IDrasalioService.
 */
public class BackgroundService extends IBackgroundService.Stub implements IDrasalioService {
    private static final String TAG = "BackgroundService";
    /**
     * The same action string feeds the IntentFilter and the alarm's intent, so the two must stay
     * equal or alarms reach no receiver.
     */
    private final String ACTION_NOTICE = "internal_action_notice";
    private final String KEY_NOTICE_INTERVAL = "notice_interval";
    private DrasalioService mContext;

    private PendingIntent mNoticeAction;
    /**
     * Only start reads this value, so a new interval takes effect the next time the alarm is
     * scheduled.
     */
    private long mIntervalMillis = 1 * 60 * 1000; // 默认一分钟

    private SharedPreferences mBgpreferences;

    public BackgroundService(DrasalioService context){
        mContext = context;
        // A private preferences file that setIntervalMillis writes the chosen interval into.
        mBgpreferences = mContext.getSharedPreferences("BG_PREFERENCES", Context.MODE_PRIVATE);
    }

    // action触发
    private BroadcastReceiver mInternalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(ACTION_NOTICE.equals(intent.getAction())){
                mContext.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        doObtainNotice();
                    }
                });
            }
        }
    };

    private void doObtainNotice(){
        Log.d(TAG, "doObtainNotice() called");
        JSONObject params = new JSONObject();
        // A poll that runs after a logout finds no current API and does nothing.
        if (mContext.getCurrentApi() == null) {
            return;
        }
        // The token comes from the API object checked just above, so the request always carries
        // the logged-in session's token.
        params.put("token", mContext.getCurrentApi().getToken());
        try {
            ApiResponse xServerRet = DrasalioRemoteClient.requestServer(ApiUris.URI_CURRENT_USER_NOTICE, params, null);
            Log.d(TAG, "xServerRet " + xServerRet.body);
            // A failed response is dropped silently, and a DrasalioException (thrown undeclared by
            // requestServer) is only printed, so a missed poll leaves no trace for listeners.
            if( xServerRet.isOk() ){
                Intent intent = new Intent(MidConstants.NOTIFY_ACTION_NOTICE);
                // The whole reply body goes out as one JSON string under "result_content";
                // listeners parse it themselves.
                intent.putExtra("result_content", xServerRet.body.toJSONString());
                mContext.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void start() {
        Log.d(TAG, "start() called");
        if( mNoticeAction == null ) {
            mContext.registerReceiver(mInternalReceiver, new IntentFilter(ACTION_NOTICE));
            // setPackage limits delivery to this app, and the same action, package and request
            // code 0 give back the same PendingIntent, which onDestroy later cancels.
            mNoticeAction = PendingIntent.getBroadcast(mContext, 0,
                    new Intent(ACTION_NOTICE).setPackage(mContext.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            // The first trigger is now, so one poll runs at once and then roughly every
            // mIntervalMillis; ELAPSED_REALTIME alarms do not wake a sleeping device.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), mIntervalMillis, mNoticeAction);
        }
    }

    @Override
    public void onLogout(String account) {
        onDestroy();
    }

    @Override
    public void onCurrentAccountChanged(String oldAccount, String newAccount) {

    }

    @Override
    public void onDataCleared(String strUserName) {

    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate() called");
    }

    @Override
    public void onLogined(String account) {
        start();
    }

    @Override
    public void onNetChanged() {

    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() called");
        if( mNoticeAction != null ) {
            // Skipping this under the null check matters because unregistering a receiver that is
            // not registered throws IllegalArgumentException.
            mContext.unregisterReceiver(mInternalReceiver);
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            am.cancel(mNoticeAction);
            // Clearing the field lets a later start register and schedule again.
            mNoticeAction = null;
        }
    }

    @Override
    public long computeUserDataSize(String strUserName) {
        return 0;
    }

    @Override
    public void onClearUserData(String strUserName, boolean deleteCache) {

    }

    @Override
    public void getNeedHandleAction(Set<String> setActions) {

    }

    @Override
    public long needKeepService() {
        return 0;
    }

    @Override
    public void onReceiveAction(Intent intent) {

    }

    @Override
    public void setIntervalMillis(long millis) {
        // A running alarm keeps its old period; calling stopNow afterwards reschedules it, e.g.
        // setIntervalMillis(300000) then stopNow polls every five minutes.
        mIntervalMillis = millis;
        mBgpreferences.edit().putLong(KEY_NOTICE_INTERVAL, mIntervalMillis).apply();
    }

    @Override
    public void stopNow() {
        // onDestroy must come first so that start finds mNoticeAction null and schedules again
        // with the current interval.
        onDestroy();
        start(); // 重新启动
    }
}

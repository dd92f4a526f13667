package cn.drasalio.message;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import cn.drasalio.android.BasicApplication;
import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.config.AppConfig;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.message.MessageInfo;
import cn.drasalio.android.util.ScWebUtil;
import cn.drasalio.feature.Features;
import cn.drasalio.sdk.CloudhuaSDK;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drasalio.client.ApiResponse;
import com.drasalio.client.DrasalioRemoteClient;
import com.drasalio.client.exception.DrasalioException;
import com.jalnedex.R;

import java.util.Timer;
import java.util.TimerTask;

public class MessageService extends IntentService {

    private static final String LOG_TAG = "MessageService";

    private static final String SERV_NAME = "cn.drasalio.msgserv";
    public static final String TASK_ACTIVE_KEY = "msgserv_task_active";
    public static final String TASK_PERIOD_KEY = "msgserv_task_period";
    public static final long DEFAULT_PERIOD = 60000l;
    public static final int TASK_END = 0;
    public static final int TASK_START = 1;
    public static final int TASK_RE_START = 2;
    private Timer mTimer;
    private BackgroundMsgTask mMsgTask;
    private static final int NOTIFICATION_ID = 20003;
    private boolean mIsRunning = false;
    private long mPeriod = DEFAULT_PERIOD;

    private static final String URI_MSGCTR_LIST_MESSAGE = "/msgctr/api/listMessage";

    public MessageService() {
        super(SERV_NAME);
    }

    private BroadcastReceiver mExitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(BasicActivity.ACTION_EXIT.equals(intent.getAction())){
                if (null != mTimer) {
                    mTimer.cancel();
                }
                stopSelf();
            }
        }
    };

    public static void handleService(Context context, int action, long period) {
        //check is support messageCenter
        if(!CloudhuaSDK.checkIsSupportFeatures(Features.messageCenter.name())){
            return;
        }
        Intent intent = new Intent(context, MessageService.class);
        Bundle bundle = new Bundle();
        bundle.putInt(TASK_ACTIVE_KEY, action);
        bundle.putLong(TASK_PERIOD_KEY, period);
        intent.putExtras(bundle);
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(LOG_TAG, "------------MessageService create---------------");
        registerReceiver(mExitReceiver, new IntentFilter(BasicActivity.ACTION_EXIT));
    }

    @Override
    public void onDestroy() {
        Log.i(LOG_TAG, "------------MessageService onDestroy---------------");
        unregisterReceiver(mExitReceiver);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(LOG_TAG, "------------MessageService get action---------------");
        Bundle args = intent.getExtras();
        int action = -1;
        if (args.containsKey(TASK_ACTIVE_KEY)) {
            action = args.getInt(TASK_ACTIVE_KEY, -1);
        }
        Log.i(LOG_TAG, "actionCode=" + action);
        if (args.containsKey(TASK_PERIOD_KEY)) {
            mPeriod = args.getLong(TASK_PERIOD_KEY, DEFAULT_PERIOD);
        }
        if (action == -1) {
            return;
        }
        switch (action) {
            case TASK_END: {
                if (mIsRunning) {
                    synchronized (this) {
                        mIsRunning = false;
                    }
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    Log.i(LOG_TAG, "------------MessageService stop---------------");
                }
                break;
            }
            case TASK_START: {
                if (!mIsRunning) {
                    if(mTimer == null) {
                        mTimer = new Timer();
                    }
                    if(mMsgTask == null) {
                        mMsgTask = new BackgroundMsgTask(this);
                    }
                    Log.i(LOG_TAG, "------------MessageService start---------------");
                    mTimer.schedule(mMsgTask, 0, mPeriod);
                }
                break;
            }
            case TASK_RE_START: {
                synchronized (this){
                    mIsRunning = false;
                }
                NotificationManager notificationManager = (NotificationManager) getSystemService(
                        Context.NOTIFICATION_SERVICE
                );
                notificationManager.cancel(NOTIFICATION_ID);

                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                mTimer = new Timer();

                if(mMsgTask != null) {
                    mMsgTask.cancel();
                    mMsgTask = null;
                }
                mMsgTask = new BackgroundMsgTask(this);

                mTimer.schedule(mMsgTask, 0, mPeriod);
                Log.i(LOG_TAG, "------------MessageService restart---------------");
                break;
            }
        }
    }

    protected void showNotification(int newMsgCount, long msgId) {
        // notify only when the newest message id is greater than the stored last id
        if(msgId <= AppConfig.MsgNotify.getCurrentMsgNotifyLastId()){
            return;
        }
        AppConfig.MsgNotify.setMsgNotifyLastId(msgId);
        //type=0, require donot show notification
        int defaults = AppConfig.MsgNotify.getCurrentMsgNotifyType();
        if(defaults == 0){
            return;
        }
        Intent intent = new Intent(this, MessageCenterOnWebActivity.class);
        String currentHost = ScWebUtil.getCurrentHost(this);
        intent.putExtra("page_url", ScWebUtil.buildHttpGetUrl(currentHost + "/web/wap/message.html", null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yun_app_logo);

        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this, "");
        notifyBuilder.setLargeIcon(bitmap);
        notifyBuilder.setSmallIcon(R.drawable.yun_app_logo_s);
        notifyBuilder.setTicker(getString(R.string.app_name));
        notifyBuilder.setContentTitle(getString(R.string.message_center));
        notifyBuilder.setContentText(getString(R.string.msg_new_notify, newMsgCount));

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        notifyBuilder.setContentIntent(contentIntent);
        notifyBuilder.setAutoCancel(true);
        notifyBuilder.setOnlyAlertOnce(true);
        notifyBuilder.setDefaults(defaults);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            notifyBuilder.setPriority(Notification.PRIORITY_HIGH);
        }
        Notification notification = notifyBuilder.build();
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private class BackgroundMsgTask extends TimerTask {

        private final static String TAG = "BackgroundMsgTask";
        MessageService mContext = null;

        BackgroundMsgTask(MessageService context) {
            this.mContext = context;
        }

        @Override
        public void run() {
            synchronized (this) {
                mIsRunning = true;
            }
            while(!BasicApplication.getInstance().isAccountManagerReady()){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            JSONObject requestBody = new JSONObject();
            try{
                requestBody.put("token", ScWebUtil.getToken());
                requestBody.put("is_read", false);
                int pageIndex = 1;
                requestBody.put("pageIndex", pageIndex);
                requestBody.put("pageSize", 20);
                String url = ScWebUtil.getCurrentHost(mContext) + URI_MSGCTR_LIST_MESSAGE;
                Log.i(TAG, url);
                ApiResponse msgInfoResp  = DrasalioRemoteClient.requestServer(url, requestBody, null);
                Log.i(TAG, msgInfoResp.body.toJSONString());
                if(msgInfoResp.getStatus().equalsIgnoreCase("OK")){
                    JSONArray jsMsgInfoList = msgInfoResp.body.getJSONArray("rows");
                    if(jsMsgInfoList.size() > 0){
                        MessageInfo messageInfo = new MessageInfo(jsMsgInfoList.getJSONObject(0));
                        mContext.showNotification(jsMsgInfoList.size(), messageInfo.msgid);
                    }
                }
                else{
                    Log.e(TAG, "get new msg failed with response" + msgInfoResp.body.toJSONString());
                }
            }
            catch (Exception e){
                Log.e(TAG, "meet exception when get new msg", e);
                e.printStackTrace();
                if((e instanceof DrasalioException) && (DrasalioException.AUTHORIZATION_EXPIRED_CODE == ((DrasalioException) e).getErrorCode())){
                    this.cancel();
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    stopSelf();
                }
            }
        }
    }
}

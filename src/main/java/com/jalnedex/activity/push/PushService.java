/*
 * Shows one delayed promotional notification from an AdvertsBean passed in the start intent, but
 * only when its version is newer than the one stored for the current user. onStartCommand
 * registers a receiver for the notification's delete action, records the version, and posts a
 * runnable that builds and posts notification id 0. Tapping the notification opens
 * AdPromotionActivity with the content URL. Dismissing it broadcasts the delete action, whose
 * receiver cancels id 0 and stops the service; onDestroy then cancels again and unregisters.
 */
package com.jalnedex.activity.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.jalnedex.bean.AdvertsBean;
import com.jalnedex.helper.NotificationHelper;
import com.jalnedex.share.activity.AdPromotionActivity;

import java.io.UnsupportedEncodingException;

public class PushService extends Service {

    public boolean stopped = false;
    Handler handler = new Handler();
    /**
     * Keeps the receiver registered at most once even though onStartCommand can run many times,
     * and lets onDestroy unregister only what was registered.
     */
    private boolean receiverRegistered = false;
    /**
     * Kept so the delete receiver can stop the service with the intent that started it.
     */
    private Intent intent = null;
    private Notification notification;
    private NotificationManager notificationManager;
    private SharedPreferences preferences;
    private SharedPreferences userPreferences;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * 转化成utf-8编码
     */
    public static String toUtf8(String str) {
        // Encodes to UTF-8 bytes and decodes them back with the same charset; the result is null
        // only if that charset is reported unsupported.
        String result = null;
        try {
            result = new String(str.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (notificationManager != null) {
            // Id 0 is the same id the runnable posts with.
            notificationManager.cancel(0);
        }
        stopped = true;
        unregisterDeletedReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        registerDeletedReceiver();
        preferences = this.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // The per-user preferences file is named by the value stored under "chivalrous_num", so
        // "pushversion" is tracked separately for each such value.
        userPreferences = this.getSharedPreferences(preferences.getString("chivalrous_num", ""),
                Context.MODE_PRIVATE);
        this.intent = intent;
        final AdvertsBean advertMsg = intent != null ? (AdvertsBean) intent.getSerializableExtra("msg") : null;
        if (advertMsg != null) {
            int pushTime = advertMsg.getTime();
            // Example: with 3 stored, version 4 is saved and scheduled, while a later start
            // carrying 4 again does nothing. The version is saved before the delay, so a repeat
            // start within the delay cannot schedule a second notification.
            if (advertMsg.getVersion() > userPreferences.getInt("pushversion", 0)) {
                userPreferences.edit().putInt("pushversion", advertMsg.getVersion()).apply();
                // The delay is getTime in seconds times 1000; a time of 5 gives 5000 ms.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        NotificationHelper helper = new NotificationHelper(PushService.this);
                        notificationManager = helper.getNotificationManager();
                        // From Android O on, a notification needs a channel, so the helper creates
                        // one first.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            helper.createChannel();
                            notificationBuilder = helper.createChannelBuilder();
                        } else {
                            notificationBuilder = helper.createBuilder();
                        }

                        // Step2 设置intent

                        PendingIntent pIntent = PendingIntent.getActivity(PushService.this, 0,
                                new Intent(PushService.this, AdPromotionActivity.class)
                                        .putExtra("url", advertMsg.getContenturl()),
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent
                        // with request code 0, so the latest URL is opened.
                        notificationBuilder.setContentIntent(pIntent);
                        // Broadcasts the same action deletedReceiver filters on, so swiping the
                        // notification away reaches that receiver.
                        PendingIntent deleteIntent = PendingIntent.getBroadcast(PushService.this, 0,
                                new Intent("com.jalnedex.notification.deleted.action"), 0);
                        notificationBuilder.setDeleteIntent(deleteIntent);
                        notificationBuilder.setContentTitle(PushService.toUtf8(advertMsg.getTitle()));
                        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
                        notificationBuilder.setAutoCancel(true);
                        notification = notificationBuilder.build();
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        notificationManager.notify(0, notification);
                    }
                }, pushTime * 1000);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    // 通知被删除的监听器
    public BroadcastReceiver deletedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Cancels id 0 and stops the service with the saved start intent; onDestroy then
            // unregisters this receiver.
            if (intent != null && context != null) {
                stopped = true;
                notificationManager.cancel(0);
                stopService(PushService.this.intent);
            }
        }
    };

    private void registerDeletedReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            receiverRegistered = true;
            filter.addAction("com.jalnedex.notification.deleted.action");
            registerReceiver(deletedReceiver, filter);
        }
    }

    private void unregisterDeletedReceiver() {
        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(deletedReceiver);
        }
    }
}

/*
 * Wraps a Context to build notifications with a fixed small icon that auto-cancel when tapped.
 * createChannel registers channel_1 on Android O and later, and createChannelBuilder targets that
 * channel id, so on those versions the channel must exist before notifications from that builder
 * are posted or they are not shown. createBuilder gives a builder without a channel id. The
 * NotificationManager is fetched lazily and cached.
 */
package com.jalnedex.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.jalnedex.R;

public class NotificationHelper extends ContextWrapper {

    private NotificationManager notificationManager;
    public Context context;

    public NotificationHelper(Context base) {
        super(base);
        context = base;
    }


    public void createChannel() {
        // create android channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            NotificationChannel mChannel = new NotificationChannel("channel_1", "channel_name_1", NotificationManager.IMPORTANCE_HIGH);
            getNotificationManager().createNotificationChannel(mChannel);
        }
    }

    /**
     * Looks up the system service only on the first call and reuses the cached instance
     * afterwards.
     */
    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public NotificationCompat.Builder createChannelBuilder() {
        return new NotificationCompat.Builder(getApplicationContext(), "channel_1")
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true) ;
    }

    public NotificationCompat.Builder createBuilder() {
        return  new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true) ;
    }


}

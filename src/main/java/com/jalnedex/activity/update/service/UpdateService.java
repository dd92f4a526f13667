/*
 * Downloads an apk in the background while showing progress in notification 0, then installs it if
 * its signing certificates match the running app's. onStartCommand reads the URL and target path,
 * registers a receiver for the notification's delete action and starts a worker thread. The thread
 * writes the file and reports to the main-thread handler with message 1 on success or 2 on an
 * exception. The handler clears the notification, installs on success and stops the service.
 * Swiping the notification away, or destroying the service, sets cancelled, which makes the
 * download loop stop without installing.
 */
package com.jalnedex.activity.update.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.jalnedex.R;
import com.jalnedex.helper.NotificationHelper;
import com.jalnedex.notification.NotificationTextStyler;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.SessionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * 升级 服务
 */
public class UpdateService extends Service {
    private String downloadUrl, filePath;
    private NotificationManager nm;
    private Notification notification;
    private RemoteViews remoteViews;
    private Thread downLoadThread;
    private NotificationCompat.Builder notification_builder;
    private Intent serviceIntent = null;
    /**
     * Read by the download thread between chunks, and set from the receiver and from onDestroy.
     */
    public boolean cancelled = false;
    /**
     * Makes registering and unregistering each happen once. Both the handler and onDestroy
     * unregister.
     */
    private boolean receiverRegistered = false;

    /**
     * Created while the service is constructed on the main thread, so installApk and stopService
     * run there rather than on the download thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                	if(nm != null)
                		nm.cancel(0);
                    installApk();
                    break;
                case 2:
                	if(nm != null)
                    	nm.cancel(0);
                    break;
                default:
                    // Unknown messages return here without stopping the service or unregistering.
                    return;
            }
            // Reached after both success and failure, so the service ends once the download has
            // finished either way.
            stopService(UpdateService.this.serviceIntent);
            unregisterCancelReceiver();
        }
    };

    private void registerCancelReceiver(){
        if(!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            receiverRegistered = true;
            // The notification's delete intent in onStartCommand uses this same action string, so
            // the two must stay equal.
            filter.addAction("com.jalnedex.notification.deleted.action");
            UpdateService.this.registerReceiver(cancelReceiver, filter);
        }
    }

    private void unregisterCancelReceiver(){
        if(receiverRegistered) {
            receiverRegistered = false;
            UpdateService.this.unregisterReceiver(cancelReceiver);
        }
    }

    /**
     * 横向滑动删除Notification的广播接收
     */
    public BroadcastReceiver cancelReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent == null || context == null)
                return;
            // The download loop sees this flag and returns 0, so the task sends no message and
            // nothing is installed.
            UpdateService.this.cancelled = true;
            nm.cancel(0);
            stopService(UpdateService.this.serviceIntent);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startDownload() {
        downLoadThread = new Thread(downLoadTask);
        downLoadThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(nm != null)
        	nm.cancel(0);
        // Makes a running download thread stop at its next chunk; the thread is not interrupted in
        // any other way.
        cancelled = true;
        unregisterCancelReceiver();
    }

    private Runnable downLoadTask = new Runnable() {
        @Override
        public void run() {
            try {
                File f = new File(filePath);
                // Creates the save folder when it is missing, so the FileOutputStream can open the
                // file.
                if(!f.getParentFile().exists()) {
                    f.getParentFile().mkdirs();
                }
                long tempDown = downloadFile(downloadUrl, f);
                // A cancelled download returns 0 and sends no message. Only a positive byte count
                // leads to installation.
                if(tempDown > 0) {
                    handler.sendEmptyMessage(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure reaches the handler as message 2, including a network error or the
                // 404 check in downloadFile. Message 2 only clears the notification and stops the
                // service.
                handler.sendEmptyMessage(2);
            }
        }
    };

    private void installApk() {
        File apkfile = new File(filePath);
        if (!apkfile.exists()) {
            return;
        }
        // An apk signed with other certificates is deleted instead of offered for install.
        if (!hasSameSignatures(apkfile)) {
            apkfile.delete();
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = null;
        // 兼容7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //If you are building your application with Android N or newer, and want to share the contents of an application-private file with another application
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is the package name plus ".provider", and it must match a FileProvider
            // declared for the app. The read grant lets the installer open the content URI.
            uri = FileProvider.getUriForFile(UpdateService.this, getApplicationContext().getPackageName() + ".provider", apkfile);
        } else {
            uri = Uri.fromFile(apkfile);
        }
        i.setDataAndType(uri,
                "application/vnd.android.package-archive");
        startActivity(i);
        // The app exits right after handing the file to the installer.
        SessionManager.getInstance().exitApp();
    }

    private boolean hasSameSignatures(File apkfile) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // An archive that cannot be parsed, or one with no signatures, counts as a mismatch.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            Signature[] installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Arrays.equals compares element by element in order, so both the number and the order
            // of certificates must match.
            return installed != null && Arrays.equals(installed, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart by the system after the process ended brings no intent, and so nothing to
        // download. A start intent must carry the "apkurl" and "filepath" extras.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // Kept so the handler and the receiver can stop the service with the same intent.
        serviceIntent = intent;
        downloadUrl = intent.getStringExtra("apkurl");
        filePath = intent.getStringExtra("filepath");
        registerCancelReceiver();
        
        NotificationHelper notiHelper = new NotificationHelper(this);
        nm = notiHelper.getNotificationManager();
        // From Android O a notification channel must exist before posting, so the channel builder
        // is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notiHelper.createChannel();
            notification_builder = notiHelper.createChannelBuilder();
        } else {
            notification_builder = notiHelper.createBuilder();
        }
        
        remoteViews = new RemoteViews(getPackageName(), R.layout.updateprogress);
        remoteViews.setTextViewText(R.id.progress_title_text, FileUtil2.getFileName(filePath));
        remoteViews.setTextViewText(R.id.progress_text, getResources().getString(R.string.ysx_download_progress, 0));
        notification_builder.setContent(remoteViews);
        NotificationTextStyler.with(this)
                .style(remoteViews, R.id.progress_title_text)
                .style(remoteViews, R.id.progress_text);
        
        // Fires when the user swipes the notification away and delivers the broadcast that
        // cancelReceiver listens for.
        notification_builder.setDeleteIntent(PendingIntent.getBroadcast(this, 0, new Intent("com.jalnedex.notification.deleted.action"), 0));
        notification_builder.setDefaults(Notification.DEFAULT_ALL);
        notification = notification_builder.build(); // 创建出通知Notification对象
        // Only alert once, so progress refreshes do not alert again.
        notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
        // Posted at 0% before the thread starts. downloadFile later updates these same RemoteViews
        // and reposts under id 0.
        nm.notify(0, notification);
        startDownload();
        return super.onStartCommand(intent, flags, startId);
    }

    public long downloadFile(String url, File filename) throws Exception {
        HttpURLConnection connection = null;
        InputStream is = null;
        FileOutputStream os = null;
        long total = 0;
        try {
            URL downUrl = new URL(url);
            connection = (HttpURLConnection) downUrl.openConnection();
            connection.setRequestProperty(
                    "User-Agent",
                    "PacificHttpClient");
            connection.setConnectTimeout(200000);
            connection.setReadTimeout(200000);
            // Total size from the response header, used as the divisor for the percentage.
            int length = connection.getContentLength();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
                throw new Exception("fail!");

            is = connection.getInputStream();
            os = new FileOutputStream(filename, false);
            // Each read fills at most 3 MiB.
            byte[] buffer = new byte[3 * 1024 * 1024];
            int len = 0;
            int progresstemp = 0;
            while ((len = is.read(buffer)) != -1) {
                // Checked after each read, so a cancel takes effect within one chunk and leaves a
                // partial file on disk.
                if (cancelled) {
                    // 取消下载时不安装
                    return 0;
                }
                os.write(buffer, 0, len);
                total += len;
                // For example, 1,500,000 of 6,000,000 bytes gives 25.
                int progress = (int) (total * 100 / length);
                // Refreshes on the first chunk, then only when progress exceeds progresstemp by
                // more than 10; progresstemp rises by one per refresh. For example, a first
                // refresh at 5 sets progresstemp to 1, after which any progress of 12 or more
                // refreshes again.
                if(progresstemp == 0 || (progress-10) > progresstemp) {
                    progresstemp++;
                    remoteViews.setTextViewText(R.id.progress_text, getResources().getString(R.string.ysx_download_progress, progress));
                    remoteViews.setProgressBar(R.id.progress, 100, progress, false);
                    nm.notify(0, notification);
                }
            }
            return total;
        } finally {
            if (connection != null)
                connection.disconnect();
            if (is != null)
                is.close();
            if (os != null)
                os.close();
        }
    }
}

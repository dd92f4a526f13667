/*
 * Copies an existing local thumbnail of a photo or video into a bitmap folder, names the copy by
 * the server fid and the source's extension, and uploads it to the cloud "/thumbs/" folder. Each
 * start intent supplies localpath and fid, which both onStartCommand and onHandleIntent read into
 * fields. onStep counts three connection steps, then reads the current account, runs
 * generateThumbnail and releases a permit. The blocked onHandleIntent takes that permit before it
 * returns. localPath, fid and extension are single fields shared by these calls, so each start
 * replaces the values of the last one.
 */
package com.jalnedex.AutoSynCloud.service;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.Result;

import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.util.FileUtil2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.Semaphore;

public class ThumbnailService extends ScThumbsService {
    /**
     * Built when the service instance is created, so this instance does not see a later change of
     * the current safebox path.
     */
    private String localPath = "", thumbRoot = UserSafeboxUtil.currentBoxPath + "/.thumbnails/", bitmapDir = thumbRoot + "bitmap";
    /**
     * Null until a start intent carries "fid"; generateThumbnail skips both null and 0.
     */
    private Long fid = null;
    /**
     * Set by generateThumbnail and read by copyMatchingFiles to name the copy.
     */
    private String extension;
    private String account = "";
    private String thumbUploadPath = "/thumbs/";
    int eventCount = 0;
    /**
     * One permit per thumbnail handled in onStep. onHandleIntent takes one, so the service is not
     * stopped, and its bindings not released, before the thumbnail of its start is handled.
     */
    private final Semaphore thumbnailsHandled = new Semaphore(0);

    /**
     * Returns the lowercased text from the last dot, dot included, or "" when there is no dot or
     * the dot is last. For example, "a.tar.GZ" gives ".gz" and "name." gives "". Null and "" come
     * back unchanged.
     */
    public static String getFileExtension(String file) {
        if (file != null && file.length() > 0) {
            int pos = file.lastIndexOf('.');
            if (pos > -1 && pos < file.length() - 1) {
                file = file.substring(pos).toLowerCase();
            } else {
                file = "";
            }
        }
        return file;
    }

    /**
     * Only files directly in root are checked, and the match is by substring, so a key of IMG_1
     * also matches IMG_12.jpg. Every match is copied to the same target, so the last match copied
     * is the one left.
     */
    private void copyMatchingFiles(final String key, final String root) {
        File rootDir = new File(root);
        if (rootDir.exists()) {
            File[] files = rootDir.listFiles();
            if (files.length > 0) {
                for (final File f : files) {
                    if (f.isFile()) {
                        try {
                            if (f.getName().contains(key)) {
                                File toSave = new File(bitmapDir);
                                if (!toSave.exists())
                                    toSave.mkdirs();
                                copyFile(f.getPath(), bitmapDir + "/" + fid + extension);
                            }
                        } catch (Exception e) {
                            // A failure on one file moves on to the next file.
                            continue;
                        }
                    }
                }
            }
        }
    }

    /**
     * 复制文件
     *
     * @param oldPath
     * @param newPath
     */
    public void copyFile(String oldPath, String newPath) {
        try {
            int byteRead;
            File oldFile = new File(oldPath);
            if (oldFile.exists()) { // 文件存在时
                InputStream inputStream = new FileInputStream(oldPath); // 读入原文件
                FileOutputStream fileOutputStream = new FileOutputStream(newPath);
                byte[] b = new byte[1444];
                while ((byteRead = inputStream.read(b)) != -1) {
                    fileOutputStream.write(b, 0, byteRead);
                }
                inputStream.close();
                fileOutputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 上传缩略图到云端的/thumbs/目录
     */
    public void uploadThumbnails(String[] thumbnailPaths) {
        // No upload is made while the account is empty, as before any successful account read.
        if (!account.equals("")) {
            try {
                // Queued under the remote "/thumbs/" folder; the callback ignores the result.
                uploadService.addUploadByPathTask(account, 0L, thumbUploadPath, thumbnailPaths, false, true, true, new ICallback.Stub() {
                    @Override
                    public void done(Result result) {
                    }
                });
            } catch (RemoteException re) {
                re.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        connectService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Extras are read here as well, so the fields are set before connectService can lead to
        // onStep.
        if (intent.getExtras() != null) {
            if (intent.getExtras().containsKey("localpath"))
                localPath = intent.getStringExtra("localpath");
            if (intent.getExtras().containsKey("fid"))
                fid = intent.getLongExtra("fid", 0);
        }
        if (isServiceRunning(this, "cn.drasalio.android.DrasalioService"))
            prepareService();
        connectService();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent.getExtras() != null) {
            if (intent.getExtras().containsKey("localpath"))
                localPath = intent.getStringExtra("localpath");
            if (intent.getExtras().containsKey("fid"))
                fid = intent.getLongExtra("fid", 0);
        }
        // Waits without interruption until onStep releases a permit; only then does the handling
        // of this start end.
        thumbnailsHandled.acquireUninterruptibly();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getType() {
        return 7;
    }

    @Override
    protected void onStep(int step) {
        super.onStep(step);
        // 步骤1、2、4各计一次，满三次后开始处理
        switch (step) {
            case 1:
                eventCount++;
                break;
            case 2:
                eventCount++;
                break;
            case 4:
                eventCount++;
                break;
            default:
                break;
        }
        if (eventCount >= 3) {
            eventCount = 0;
            //获取当前用户的账号
            try {
                // On failure the previous account is kept, which is the empty string at first.
                account = accountService.getCurrentAccount();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            /*
             * localPath，包括照片或者视频对应的路径
             * fid服务器给照片或者视频创建的唯一id
             */
            generateThumbnail(localPath, fid);
            // Released whether or not a thumbnail was made, so the waiting onHandleIntent resumes.
            thumbnailsHandled.release();
        }
    }

    /**
     * Example: localPath /x/IMG_1.JPG with fid 42 targets bitmapDir/42.jpg. The copy runs only if
     * that file is absent, but the upload is requested either way, even when nothing was copied.
     */
    public void generateThumbnail(String localPath, Long fid) {
        if (localPath != null && !"".equals(localPath)) {
            if (fid != null && fid != 0) {
                File file = new File(localPath);
                if (file.exists()) {
                    extension = getFileExtension(file.getName());
                    File bitmapFile = new File(bitmapDir + "/" + fid + extension);
                    if (!bitmapFile.exists()) {
                        File f = new File(localPath);
                        if (f.exists()) {
                            copyMatchingFiles(FileUtil2.getNameWithoutExtension(f.getName()), thumbRoot);
                        }
                    }
                    //上传缩略图到云端
                    uploadThumbnails(new String[]{bitmapFile.getPath()});
                }
            }
        }
    }
}

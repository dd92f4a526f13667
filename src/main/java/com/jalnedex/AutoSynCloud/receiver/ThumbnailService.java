/*
 * Handles one local file path and file id per intent, then builds and uploads a thumbnail once
 * onStep has counted three qualifying steps. onHandleIntent stores the path and id in fields.
 * onStep later reads them, fetches the current account from accountService and calls
 * generateThumbnail. generateThumbnail sets fileExtension, copies a matching file from
 * thumbnailRoot into bitmapDir under the name fid plus extension, and hands that path to
 * uploadService. The fields localPath, fileId, fileExtension and currentAccount carry state
 * between these calls, so the extension must be set before copyMatchingFiles names its target.
 */
package com.jalnedex.AutoSynCloud.receiver;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.jalnedex.util.FileNameUtils;
import com.jalnedex.util.StorageConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 缩略图上传服务
 */
public class ThumbnailService extends BaseIntentService {

    /**
     * Starts as "" so generateThumbnail returns early if no intent has set a path yet.
     */
    private String localPath = "";
    private Long fileId;
    private String fileExtension;

    private String thumbnailRoot = StorageConfig.rootPath + "/.thumbnails/";

    // 缩略图存储位置
    private String bitmapDir = thumbnailRoot + "bitmap";
    /**
     * Stays "" until an account is fetched; uploadFiles does nothing while it is "".
     */
    private String currentAccount = "";
    private String uploadDir = "/thumbs/";

    /**
     * Counts onStep calls with step 1, 2 or 4; repeats count too, so three calls with step 1 also
     * reach the threshold.
     */
    int triggerCount = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bindRemoteServices();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        localPath = intent.getStringExtra("localpath");
        // A missing "fid" extra gives 0, which generateThumbnail treats as "no file".
        fileId = intent.getLongExtra("fid", 0L);
    }

    @Override
    public int getTaskType() {
        return 7;
    }

    @Override
    protected void onStep(int step) {
        super.onStep(step);

        switch (step) {
            case 1:
                triggerCount++;
                break;
            case 2:
                triggerCount++;
                break;
            case 4:
                triggerCount++;
                break;
        }

        // 三个条件都满足后再处理缩略图
        if (triggerCount >= 3) {
            // Reset before the work runs, so the next thumbnail needs three fresh qualifying
            // steps.
            triggerCount = 0;
            try {
                // If the remote call throws, currentAccount keeps its previous value, and the
                // upload is skipped while that value is "".
                currentAccount = accountService.getCurrentAccount();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            generateThumbnail(localPath, fileId);
        }
    }

    /**
     * 准备并上传缩略图
     */
    public void generateThumbnail(String localPath, Long fileId) {
        if (localPath.equals("") || fileId == 0) {
            return;
        }

        File file = new File(localPath);
        if (!file.exists()) {
            return;
        }

        fileExtension = getFileExtension(file.getName());

        // Target name is the file id plus the lowercased extension, e.g. fid 42 and "IMG_1.JPG"
        // give bitmapDir + "/42.jpg".
        File thumbnailFile = new File(bitmapDir + "/" + fileId
                + fileExtension);
        if (!thumbnailFile.exists()) {
            File srcFile = new File(localPath);
            if (srcFile.exists()) {
                String mForFileName = FileNameUtils.getBaseName(srcFile.getName());
                // Any file in thumbnailRoot whose name contains the source's base name is copied
                // onto the same target, so the last match listed wins.
                copyMatchingFiles(mForFileName, thumbnailRoot);
            }
        }
        // The target path is queued even if no copy happened; uploadFiles does not check that it
        // exists.
        String[] uploadFiles = new String[]{thumbnailFile.getPath()};
        uploadFiles(uploadFiles);
    }

    /**
     * 拷贝缩略图文件
     */
    private void copyMatchingFiles(String keyString, String keyPath) {
        File f = new File(keyPath);
        if (f.exists()) {

            File[] files = f.listFiles();
            if (files.length > 0) {
                for (File file : files) {
                    if (file.isFile()) {
                        try {
                            if (file.getName().contains(keyString)) {
                                File fDir = new File(bitmapDir);
                                if (!fDir.exists()) {
                                    fDir.mkdirs();
                                }
                                // The target uses the fileId and fileExtension fields, not the
                                // loop file's own name.
                                copyFile(file.getPath(), bitmapDir + "/"
                                        + fileId + fileExtension);
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    }
                }
            }
        }
    }

    /**
     * 提取文件扩展名
     */
    public String getFileExtension(String fileName) {
        // The result keeps the leading dot and is lowercased, so "a.b.PNG" gives ".png". A name
        // without a dot gives "".
        if (fileName.lastIndexOf(".") < 0) {
            return "";
        }
        return fileName.substring(fileName.lastIndexOf("."), fileName.length())
                .toLowerCase();
    }

    /**
     * 拷贝文件
     */
    public void copyFile(String oldPath, String newPath) {
        try {
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) {
                InputStream inStream = new FileInputStream(oldPath);
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传文件
     */
    public void uploadFiles(String[] files) {
        if (currentAccount.equals("")) {
            return;
        }
        try {
            // Queues the thumbnail under the remote "/thumbs/" directory with parent id 0,
            // reporting back through an UploadCallback that gets this service.
            uploadService.addUploadByPathTask(currentAccount, 0L, uploadDir, files, false,
                    true, new UploadCallback(this));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Handles transfer-result broadcasts. After a successful non-upload task, it renames the file
 * saved under its fid to its real name and asks the media scanner to index the folder. After a
 * successful image upload from outside the thumbnail cache, it calls startservice.
 */
package com.jalnedex.backup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.drasalio.android.trans.TransModel;

import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.UserSafeboxUtil;

import java.io.File;
import java.io.IOException;

public class BackUpBroadcastReceiver extends BroadcastReceiver {
    private String Tag = "BackUpBroadcastReceiver";
    /**
     * Uploads whose local path contains this thumbnail folder are skipped, so thumbnails under the
     * current box never reach startservice.
     */
    private String path = UserSafeboxUtil.currentBoxPath + "/.thumbnails/bitmap";
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing status extra counts as success and a missing task_type counts as upload, so an
        // intent carrying neither goes down the upload branch.
        int status=intent.getIntExtra("status",TransModel.STATUS_SUCCEED);
        if(status==TransModel.STATUS_SUCCEED){
            int task_type=intent.getIntExtra("task_type",TransModel.TASK_UPLOAD);
            if(task_type==TransModel.TASK_UPLOAD){
                String name = intent.getStringExtra("file_name");
                if(isImageFile(name)){
                    String local_path = intent.getStringExtra("local_path");
                    Long fid = intent.getLongExtra("fid",0L);
                    if(!local_path.contains(path)){
                        startservice(context,local_path,fid);
                    }
                }
            }else{
                // The finished file sits in local_path under its fid, e.g. local_path/12345, and
                // is renamed to local_path/file_name. The rename runs only if that file exists and
                // the target's canonical path stays inside local_path.
                String lo_name = intent.getStringExtra("local_path")+"/"+intent.getLongExtra("fid",0L);
                File newFile = new File(lo_name);
                File target = new File(intent.getStringExtra("local_path")+"/"+ intent.getStringExtra("file_name"));
                if (newFile.exists() && isInsideDir(new File(intent.getStringExtra("local_path")), target)) {
                    newFile.renameTo(target);
                }
                scanPhotos(intent.getStringExtra("local_path"),context);
            }
        }
    }

    public void startservice(Context context, String local_path, Long fid) {
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // Appending the separator stops a sibling folder that shares a prefix from matching:
            // base /a/b becomes /a/b/, so /a/bc/x is rejected while /a/b/x passes. An IOException
            // while resolving either path gives false.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    private boolean isImageFile(String name) {
        boolean isImage = false;
        String ext = FileUtil2.getExtension(name);
        if (ext.equals("")&&ext==null)
            return isImage;
        // Only these four exact lowercase strings, as returned by FileUtil2.getExtension, count as
        // images. Every other extension returns false.
        switch (ext) {
            case ".jpg":
            case ".png":
            case ".jpeg":
            case ".gif":
                isImage = true;
                break;
        }
        return isImage;
    }

    /**
     * 扫一扫刷新相册
     */
    public static void scanPhotos(String path, Context ctx) {
        // The URI names the whole folder, not a single picture.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        ctx.sendBroadcast(intent);
    }
}

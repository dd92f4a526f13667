/*
 * Uploads the local pictures and folders listed in a start intent to a per-user cloud path, and
 * broadcasts upload progress once a second. onStartCommand keeps the intent's nested bundle and
 * connects to the remote services. onStep counts the account, action and transport steps; on the
 * third it reads the token and runs syncRootFolders. syncRootFolders has scanPaths flatten the
 * local tree into pathMap and then has uploadPaths queue one task per remote directory. The
 * progress and counter fields are shared by onStep, the upload callbacks and the broadcast thread.
 */
package com.jalnedex.AutoSynCloud.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.Result;
import cn.drasalio.android.file.FileInfo;

import com.jalnedex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PictureSynCloudService extends ScService {
    private String tag = PictureSynCloudService.class.getSimpleName();
    /**
     * Reset by syncRootFolders before each sync; its gid is passed to every queued upload task.
     */
    public FileInfo rootInfo = new FileInfo();// 根目录信息
    /**
     * Set from the start intent's "bundle" extra. A start without that extra keeps the earlier
     * bundle, whose "paths" list syncRootFolders scans.
     */
    private Bundle bundle;
    public String token = "";// 当前账号
    /**
     * Filled by the recursive scanPaths calls of one sync. Each key is a remote prefix ending in
     * "/", and each value lists the local files found directly at that level.
     */
    private HashMap<String, List<String>> pathMap = new HashMap<>();
    /**
     * Count of queued upload tasks whose callbacks have not yet run; the broadcast thread sets it
     * to -1 to stop.
     */
    private int progress = 0;//记录进度的变量
    private int counter = 0;//等待计数，每次加5，超过50后结束
    /**
     * Step events seen since the last sync; the third one starts a new sync.
     */
    int eventCount = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // No binder is returned, so clients start this service rather than bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getExtras().containsKey("bundle")) {
                Bundle extras = intent.getExtras();
                if (extras != null)
                    bundle = extras.getBundle("bundle");
            }
        }

        // When the drasalio service is already running, it is prepared before connecting;
        // connectService runs on every start either way.
        if (isServiceRunning(this, "cn.drasalio.android.DrasalioService")) {
            prepareService();
        }
        connectService();
        return super.onStartCommand(intent, flags, startId);
    }

    /*
     * 跟下面的uploadPaths()组合的功能用于递归所有的文件目录
     * 返回一个HashMap，主要作用用于对比文件所在的路径
     */
    public HashMap<String, List<String>> scanPaths(ArrayList<String> localPaths, String targetRemotePrefixPath) {
        // With a null list or prefix, the map from earlier calls is returned unchanged; pathMap is
        // cleared by syncRootFolders before each sync's scan.
        if (localPaths == null || targetRemotePrefixPath == null)
            return pathMap;
        // Example: paths ["/sdcard/DCIM"] with prefix "P/" recurse into DCIM under "P/DCIM/", and
        // that key gets the files inside. "P/" itself maps to an empty list, because only a folder
        // was given.
        List<String> targetRemotePathList = new ArrayList<>();
        for (String path : localPaths) {
            File file = new File(path);
            if (file.isFile() && file.exists())
                targetRemotePathList.add(file.getPath());
            else if (file.isDirectory() && file.exists()) {
                ArrayList<String> paths = new ArrayList<>();
                // The prefix must end in "/" so the folder name joins as a new path segment.
                String aPrefixResultPath = targetRemotePrefixPath + file.getName() + "/";
                // The new prefix is also created as a directory on the local file system when it
                // is absent.
                File f = new File(aPrefixResultPath);
                if (!f.exists())
                    f.mkdirs();
                File[] files = file.listFiles();
                // A null listing, as for an unreadable folder, counts as empty.
                for (File aFile : files != null ? files : new File[0]) {
                    paths.add(aFile.getPath());
                }
                // The recursion writes its own entries into the shared pathMap, so its return
                // value is not needed.
                scanPaths(paths, aPrefixResultPath);
            }
        }
        // The entry is stored even when the list is empty; uploadPaths skips such entries later.
        pathMap.put(targetRemotePrefixPath, targetRemotePathList);
        return pathMap;
    }

    @Override
    protected void onStep(int step) {
        super.onStep(step);
        // 步骤1、2、4各计一次，满三次后开始同步
        switch (step) {
            case ACCOUNT_SERVICE:
                eventCount++;
                break;

            case ACTION_SERVICE:
                eventCount++;
                break;

            case TRANSPORT_SERVICE:
                eventCount++;
                break;
            default:
                break;
        }
        // Reset first, so each later sync needs three more counted steps.
        if (eventCount >= 3) {
            eventCount = 0;
            //获取当前用户的账号
            try {
                // On failure the token keeps its earlier value, which is the empty string at
                // first.
                token = getAccount();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Reset before queueing, so uploadPaths counts this sync's tasks from zero and the
            // broadcast thread gets a fresh idle window.
            progress = 0;
            counter = 0;
            syncRootFolders();
            requestProgressBroadcast();
        }
    }

    //发送广播的线程
    public void startProgressBroadcast(final Intent intent) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread ends only once progress goes negative. While progress is 0, counter
                // grows by 5 each second, so after 11 seconds (counter 55) progress becomes -1.
                // Progress and counter are reset before each sync.
                while (progress >= 0) {
                    // counter is not reset when uploads raise progress again, so idle seconds add
                    // up across one sync.
                    if (progress == 0) {
                        counter += 5;
                        if (counter > 50)
                            progress = -1;
                    }
                    // The same intent is reused every second; receivers see -1 once, in the last
                    // broadcast.
                    intent.putExtra("progress", progress);
                    intent.putExtra("fileType", "picture");
                    sendBroadcast(intent);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    /*
     * rootInfo:根目录信息，使用其gid值
     * targetRemotePrefixPath:想要同步到云盘的远程路径
     * localPaths:本地需要同步的文件路径合集
     */
    public void uploadPaths(FileInfo rootInfo, final String targetRemotePrefixPath, String[] localPaths) throws RemoteException {
        // Levels with no files queue nothing and leave progress unchanged.
        if (localPaths.length > 0 && !targetRemotePrefixPath.equals("") && targetRemotePrefixPath != null) {
            progress++;
            uploadService.addUploadByPathTask(token, rootInfo.gid, targetRemotePrefixPath, localPaths, false, true, true, new ICallback.Stub() {
                @Override
                public void done(Result result) {
                    // Each finished upload task lowers progress by one; it was raised by one for each
                    // queued task, so it reaches 0 when the last one finishes.
                    progress--;
                }
            });
        }
    }

    /*
     * 发送进度广播
     */
    public void requestProgressBroadcast() {
        final Intent i = new Intent();
        i.setAction("com.jalnedex.action.receiver");
        startProgressBroadcast(i);
    }

    /*
     * 初始化同步的云端根目录
     * 叶子根目录的遍历
     */
    public void syncRootFolders() {

        rootInfo.fid = 0L;
        rootInfo.gid = 0L;
        rootInfo.name = getString(R.string.str_top_1_title);
        rootInfo.parent = 0L;
        rootInfo.attr = 16;// 文件夹

        if (bundle != null) {
            //本地需要同步的文件路径合集
            ArrayList<String> localPaths = bundle.getStringArrayList("paths");
            //想要同步到云盘的远程路径
            String targetRemotePrefixPath = getString(R.string.ysx_root_path_photo, getUserNumber());
            // scanPaths adds to pathMap rather than replacing it, so without this clear the
            // previous sync's directories would be uploaded again.
            pathMap.clear();
            HashMap<String, List<String>> pathsByRemoteDir = scanPaths(localPaths, targetRemotePrefixPath);
            Set<Map.Entry<String, List<String>>> entries = pathsByRemoteDir.entrySet();
            // Each remote directory gets one upload task. A RemoteException on one entry is
            // printed, and the loop goes on to the next.
            for (Map.Entry<String, List<String>> entry : entries) {
                String key = entry.getKey();
                List<String> value = entry.getValue();
                try {
                    uploadPaths(rootInfo, key, value.toArray(new String[value.size()]));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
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
    public void onCreate() {
        super.onCreate();
    }

}

/*
 * Saves the fid of each file in a cloud folder into a FidStore named "cloud", keyed by file name;
 * the folder's path is a string resource. onStep keeps the account at the ACCOUNT_SERVICE step and
 * starts the lookup at the ACTION_SERVICE step. fetchFileByPath resolves the path to a FileInfo,
 * and its callback passes that to saveThumbFids. The saveThumbFids callback lists the folder and
 * writes the pairs. The lookup uses the account only if the account step came first; otherwise it
 * uses the empty default.
 */
package com.jalnedex.AutoSynCloud.service;

import android.content.Intent;
import android.os.RemoteException;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.Result;
import cn.drasalio.android.file.FileInfo;

import com.jalnedex.AutoSynCloud.store.FidStore;
import com.jalnedex.R;

import java.util.ArrayList;

public class ThumbSaveFidService extends ScService {
    /**
     * Empty until the ACCOUNT_SERVICE step sets it.
     */
    private String account = "";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        connectService();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onStep(int step) {
        super.onStep(step);
        switch (step) {
            case ACCOUNT_SERVICE:
                try {
                    account = getAccount();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;

            case ACTION_SERVICE:
                fetchFileByPath(getString(R.string.ysx_encryption_cloud_thumbs));
                break;
        }
    }

    @Override
    public int getType() {
        return 7;
    }

    // 读取目录下的文件列表，保存文件名与fid的对应关系
    public void saveThumbFids(FileInfo info) {
        try {
            ICallback callback = new ICallback.Stub() {
                @Override
                public void done(Result result) {
                    if (result.getError() == null ) {
                        // Every name and fid pair is put before a single commit at the end.
                        FidStore fidStore = new FidStore(getBaseContext(), "cloud", 0);
                        ArrayList<FileInfo> files = result.getBundle().getParcelableArrayList("files");
                        for (FileInfo info : files) {
                            fidStore.put(info.name, info.fid);
                        }
                        fidStore.commit();
                    }
                }
            };
            // Lists the folder named by the looked-up entry's gid and fid.
            fileService.getFileList(account, info.gid, info.fid, callback);
        } catch (RemoteException re) {
            re.printStackTrace();
        }
    }

    public void fetchFileByPath(final String path) {
        try {
            ICallback callback = new ICallback.Stub() {
                @Override
                public void done(Result result) {
                    if (result.getError() == null) {
                        // The path lookup returns one FileInfo under "files": the folder whose
                        // contents are then listed.
                        FileInfo info = result.getBundle().getParcelable("files");
                        saveThumbFids(info);
                    }
                }
            };
            fileService.getFileInfoByPath(account, 0L, path, callback);
        } catch (RemoteException re) {
            re.printStackTrace();
        }
    }
}

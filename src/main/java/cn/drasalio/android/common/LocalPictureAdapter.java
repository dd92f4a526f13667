/*
 * Supplies an image viewer with a list of local picture and GIF files drawn from one of three
 * sources chosen by the bundle's TYPE value: offline files from the transfer service, finished
 * upload records, or note records, each tied to the current account. obtainData first stores the
 * path to show first; each loader then records that file's position in its filtered list in
 * mFirstIndex, which getFirstShowIndex returns, so getFirstShowIndex is only meaningful after
 * obtainData.
 */
package cn.drasalio.android.common;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.drasalio.android.activity.ImageViewer;
import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.filebrowser.util.FileIconHelper;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.trans.NoteModel;
import cn.drasalio.android.trans.OfflineFile;
import cn.drasalio.android.trans.TransModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalPictureAdapter implements ImageViewer.ImageDataProvider<File> {
    public static final String TYPE = "type";
    private static final String TAG = "LocalPictureAdapter";
    /**
     * Path to open first; set by obtainData before any loader runs, since every loader compares
     * each kept path against it.
     */
    private String mFirstFilePath;
    /**
     * Position of mFirstFilePath within the last filtered list; if no kept path matches, it keeps
     * its previous value, 0 for a new instance.
     */
    private int mFirstIndex;

    /**
     * Reads note rows for the current account, newest _ID first, keeping only paths that pass the
     * picture or GIF check, and returns null when the cursor is null or has no rows. Example: if
     * row two fails the check and row three matches mFirstFilePath, the list holds two files and
     * mFirstIndex becomes 1.
     */
    private List<File> getNote(BasicActivity activity) {
        Uri uri = NoteModel.getContentUri();
        Cursor mCur = activity.getContentResolver().query(uri,
                null, String.format("%s=? ", "account"),
                new String[]{activity.getCurrentAccount()}, "_ID DESC");
        List<File> arrImages = null;
        if ((mCur != null) && mCur.moveToFirst()) {
            arrImages = new ArrayList<File>();
            String filepath = null;
            mCur.moveToFirst();
            while (!mCur.isAfterLast()) {
                filepath = mCur.getString(mCur.getColumnIndex("lpath"));
                if (FileIconHelper.openPictureValiable(filepath)
                        || FileIconHelper.openGifValiable(filepath)) {
                    arrImages.add(new File(filepath));
                    if (filepath.equals(mFirstFilePath)) {
                        mFirstIndex = arrImages.size() - 1;
                    }
                }
                mCur.moveToNext();
            }
            mCur.close();
        }
        return arrImages;
    }

    /**
     * Returns null when the activity has no bound transfer service or the service returns no list;
     * a RemoteException is printed and the list built so far, possibly null, is returned.
     */
    private List<File> getOffline(BasicActivity activity) {
        ArrayList<File> arrImages = null;
        try {
            if (activity.mTransService == null) {
                Log.w(TAG, "obtain transfer info without register TransService");
                return null;
            }
            List<OfflineFile> oflist = activity.mTransService.getOfflineFilesByAccount(activity
                    .getCurrentAccount());
            if (oflist != null) {
                arrImages = new ArrayList<File>();
                String filepath = null;
                for (OfflineFile info : oflist) {
                    filepath = info.localPath;
                    if (FileIconHelper.openPictureValiable(filepath)
                            || FileIconHelper.openGifValiable(filepath)) {
                        arrImages.add(new File(filepath));
                        if (filepath.equals(mFirstFilePath)) {
                            mFirstIndex = arrImages.size() - 1;
                        }
                    }

                }

            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return arrImages;
    }

    /**
     * Queries transfer records with status 1404, task_type 0 and is_show 1, ordered by the negated
     * finished_time column.
     */
    private List<File> getUpload(BasicActivity activity) {
        List<File> arrImges = null;
        StringBuilder where = new StringBuilder();
        where.append("status");
        where.append(" in(");
        where.append(1404);
        where.append(")");
        where.append(" and ");
        where.append("task_type");
        where.append(" = ");
        where.append(0);

        where.append(" and ");
        where.append("is_show");
        where.append(" = ");
        where.append(1);
        String[] whereArgs = null;
        // The account filter is added only for a non-empty account; otherwise whereArgs stays null
        // and records of every account match.
        if (!TextUtils.isEmpty(activity.getCurrentAccount())) {
            where.append(" and ");
            where.append("account");
            where.append(" = ?");
            whereArgs = new String[]{activity.getCurrentAccount()};
        }
        Cursor cur = activity.getContentResolver().query(TransModel.getContentUri(), null,
                where.toString(), whereArgs, "-finished_time");
        String localpath = null;
        if ((cur != null) && cur.moveToFirst()) {
            arrImges = new ArrayList<File>();
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                localpath = cur.getString(cur.getColumnIndex("local_path"));
                if (FileIconHelper.openPictureValiable(localpath)
                        || FileIconHelper.openGifValiable(localpath)) {
                    arrImges.add(new File(localpath));
                    if (localpath.equals(mFirstFilePath)) {
                        mFirstIndex = arrImges.size() - 1;
                    }
                }
                cur.moveToNext();
            }
            cur.close();
        }
        return arrImges;
    }

    @Override
    public int getFirstShowIndex() {
        return mFirstIndex;
    }

    @Override
    public List<File> obtainData(BasicActivity activity, Bundle data) {
        // TYPE 1 loads offline files, 2 uploads and 3 notes; any other value, including a missing
        // key read as 0, returns null.
        int type = data.getInt(TYPE);
        List<File> images = null;
        mFirstFilePath = data.getString("first_file_path");
        switch (type) {
            case 1:
                images = getOffline(activity);
                break;
            case 2:
                images = getUpload(activity);
                break;
            case 3:
                images = getNote(activity);
                break;
        }
        return images;
    }

}

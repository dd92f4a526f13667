/*
 * Writes a folder's server listing into the local content provider. A Request pairs the folder
 * being synced with the files returned for it. handleDrasalioFile removes duplicate fids from
 * those files and reads the folder's existing local children. It turns the difference into update
 * and delete operations, a bulk insert of new rows, and a provider "deletes" call for subfolders
 * that disappeared. Each instance uses the ContentResolver of the context it was built with.
 */
package cn.drasalio.android.filesync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.LongSparseArray;

import cn.drasalio.android.FileReq;
import cn.drasalio.android.DrasalioProvider;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.log.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class FileSyncHelper {

    /**
     * 构建Request
     * @param fileInfo  请求SCFile的FileInfo对象
     */
    public static Request createRequest(FileInfo fileInfo){
        // Uses the single file as its own one-element list. That list is immutable, but
        // removeDuplicate returns before touching any list of size 1.
        return createRequest(fileInfo, Collections.singletonList(fileInfo));
    }

    /**
     * 构建Request
     * @param fileInfo  请求SCFile的FileInfo对象
     * @param files 实际处理的文件列表
     */
    public static Request createRequest(FileInfo fileInfo, List< FileInfo> files){
        return new Request(fileInfo, files) ;
    }

    public static class Request{
        /**
         * Keeps the list reference as given, because handleDrasalioFile may remove duplicates from
         * it in place.
         */
        Request (FileInfo fileInfo, List<FileInfo> files){
            this.fileInfo = fileInfo;
            this.files = files;
        }

        FileInfo fileInfo;
        List<FileInfo> files ;
    }

    private static void removeDuplicate( List< FileInfo> infos){
        if(infos == null || infos.size() <=1){
            return ;
        }
        // Keeps the first entry for each fid and removes later ones in place. After a removal,
        // both the index and the size step back so that the element shifted into slot i is checked
        // next. For example, fids [5, 7, 5, 7] become [5, 7].
        HashSet<Long> fids = new HashSet<Long>();
        for(int i = 0, size = infos.size(); i < size; i++){
            if( !fids.add(infos.get(i).fid)){
                infos.remove(i);
                size -- ;
                i--;
            }
        }
    }

    private static final String LOG_TAG = "FileSyncHelper" ;
    /**
     * 同步指定的文件及文件夹。更新本地的数据。
     */
    public boolean handleDrasalioFile(Request request){
        FileInfo fileInfo = request.fileInfo;
        List< FileInfo> files = request.files ;
        // A null folder or a fid of -1 is rejected before anything is read or deduplicated.
        if(fileInfo == null || fileInfo.fid == -1){
            Log.w(LOG_TAG, "Meet null path when handler DrasalioFile.");
            return false;
        }

        removeDuplicate(files);

        LongSparseArray<FileModel> allSubFolderArray = new LongSparseArray<FileModel>();

        Cursor subC = null;
        try{

            // With a null list, only the folder itself is handled. Its query passes 0, 0 where the
            // refresh query below passes 1, 1.
            if(files == null){
                subC = mResolver.query(FileReq.generateUri(fileInfo.gid,
                                fileInfo.fid, fileInfo.parent, 0,0 ,3, FileReq.ActionRule.NOT_DO),
                        null,  null,
                        null, null);
                // Whenever a cursor is returned, the method ends here with true. The insert below
                // runs only when the query returns null.
                if(subC != null && subC.getCount() >= 0){
                    return true ;
                }
                FileModel model = new FileModel(mResolver, fileInfo);
                ContentValues initialValues = model.getUncommitedValues(false);
                mResolver.insert(FileModel.getContentUri(), initialValues);
                return true ;
            }

            //refresh
            subC = mResolver.query(FileReq.generateUri(fileInfo.gid,
                            fileInfo.fid, fileInfo.parent, 1, 1,3, FileReq.ActionRule.NOT_DO),
                    null,  null,
                    null, "attr DESC");

            // A null cursor skips every write, and the method still returns true.
            if( subC != null){
                // Existing children are indexed by fid so each returned file is matched in one
                // lookup. The rows arrive ordered by attr descending.
                final int KEY_FID_COL_IDX = subC.getColumnIndexOrThrow("fid");
                for(subC.moveToFirst(); !subC.isAfterLast(); subC.moveToNext()){
                    FileModel model = new FileModel(subC);
                    long fid = subC.getLong(KEY_FID_COL_IDX);
                    allSubFolderArray.put(fid, model);
                }
                ArrayList<ContentValues> values = new ArrayList<ContentValues>();
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                FileModel model;
                // Matched entries are removed from the map as they are used, so whatever remains
                // afterwards exists locally but not in the server list. A match becomes an update
                // only if model.update changed something. An unmatched file becomes an insert.
                for(FileInfo info : files){
                    long fid = info.fid;
                    model = allSubFolderArray.get(fid);
                    if(model != null){
                        allSubFolderArray.remove(fid);
                        //更新
                        model.update(info);
                        if(model.needCommitChange()){
                            ContentProviderOperation op = ContentProviderOperation.newUpdate(model.getUri()).
                                    withValues(model.getUncommitedValues(false)).build();
                            operations.add(op);
                        }
                    }else{
                        //insert
                        values.add(new FileModel(mResolver, info).getUncommitedValues(false));
                    }
                }
                // Leftover folders are collected by fid for the provider's "deletes" call,
                // together with the group id. Leftover plain files that have a URI are deleted row
                // by row in the batch. Leftover files without a URI are left alone.
                HashSet<Long> removeList = new HashSet<Long>();
                for(int i = 0 ; i < allSubFolderArray.size(); i++){
                    model = allSubFolderArray.valueAt(i);
                    Uri uri = model.getUri();
                    if(FileInfo.isFolder(model.getInt("attr"))){
                        long fid = model.getFid();
                        removeList.add(fid);
                    }else if(uri != null){
                        operations.add(ContentProviderOperation.newDelete(uri).build());
                    }
                }
                if(removeList.size() > 0 ){
                    Bundle extras = new Bundle();
                    // The fid set is copied into a long array because the Bundle stores a
                    // primitive array.
                    long[] lists = new long[removeList.size()];
                    Iterator<Long> it = removeList.iterator();
                    int i=0;
                    while (it.hasNext()){
                        lists[i] = it.next();
                        i++;
                    }
                    extras.putLongArray("files", lists);
                    extras.putLong("gid", fileInfo.gid);
                    DrasalioProvider.call(mResolver, DrasalioProvider.getCallUri(), "deletes", null, extras);
                }

                // Inserts go out in one bulkInsert, then updates and deletes in one applyBatch
                // against the provider authority. These are separate calls, so a failing batch
                // does not undo inserts already made.
                if(values.size() > 0){
                    ContentValues[] contents = values.toArray(new ContentValues[values.size()]);
                    mResolver.bulkInsert(FileModel.getContentUri(), contents);
                }
                if(operations.size() > 0 ){
                    String auth = DrasalioProvider.getAuthority();
                    mResolver.applyBatch(auth, operations);
                }
            }

        }catch (Exception e){
            // Any exception, including the checked ones applyBatch declares, is logged and
            // reported as false. The cursor is still closed in finally.
            Log.e(LOG_TAG, "Unscheduled exception when handle DrasalioFile to DB.", e);
            return false;
        }finally {
            if(subC != null){
                subC.close();
            }
        }
        return true;
    }

    public FileSyncHelper(Context context) {
        mResolver = context.getContentResolver();
    }

    private final ContentResolver mResolver;
}

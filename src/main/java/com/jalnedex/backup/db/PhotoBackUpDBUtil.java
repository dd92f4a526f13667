/*
 * Stores ImagesFolder records through DBHelper's cached DAO, using the dir column as a folder's
 * identity. createAndupdata walks a list and, for each folder, updates only itemIsCheck when a row
 * with that dir exists, or inserts the whole object otherwise. delete, query and queryForPath
 * remove or read rows, by dir or with no filter. Exceptions are printed and swallowed: writes
 * return 0 either way, and reads return null on failure.
 */
package com.jalnedex.backup.db;

import android.content.Context;

import cn.drasalio.backup.album.ImagesFolder;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.List;

public class PhotoBackUpDBUtil {

    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    static PhotoBackUpDBUtil util = new PhotoBackUpDBUtil();

    private PhotoBackUpDBUtil(){

    }

    public static PhotoBackUpDBUtil getInstance(){
        return util;
    }

    /**
     * 批量插入（根据文件路径，如已存在，则更新）
     *
     * @param context
     * @param photoList
     * @return
     */
    public int createAndupdata(Context context, List<ImagesFolder> photoList) {
        try {
            ImagesFolder photo;
            Dao<ImagesFolder, String> dao = DBHelper.getInstance(context).getDao(ImagesFolder.class);
            for (int i = 0; i < photoList.size(); i++) {
                // One lookup and one write per folder, with no transaction, so an exception stops
                // the loop after the folders already written.
                photo = PhotoBackUpDBUtil.getInstance().queryForPath(context, photoList.get(i).getDir());
                if (photo != null) {
                    UpdateBuilder<ImagesFolder, String> updateBuilder = DBHelper.getInstance(context).getDao(ImagesFolder.class).updateBuilder();
                    // Only the check state of an existing row changes; its other columns keep
                    // their stored values.
                    updateBuilder.updateColumnValue("itemIsCheck", photoList.get(i).isItemIsCheck());
                    updateBuilder.where().eq("dir", photo.getDir());
                    updateBuilder.update();
                } else {
                    // A lookup that throws also returns null and leads here, to an insert.
                    dao.create(photoList.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 删除
     *
     * @param context
     * @param dir
     * @return
     */
    public int delete(Context context, String dir) {
        try {
            DeleteBuilder<ImagesFolder, String> deleteBuilder = DBHelper.getInstance(context).getDao(ImagesFolder.class).deleteBuilder();
            // Removes every row whose dir matches.
            deleteBuilder.where().eq("dir", dir);
            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取所有相册
     *
     * @param context
     * @return photoList
     */
    public List<ImagesFolder> query(Context context) {
        List<ImagesFolder> list = null;
        try {
            QueryBuilder<ImagesFolder, String> queryBuilder = DBHelper.getInstance(context).getDao(ImagesFolder.class).queryBuilder();
            // Reads every row, with no filter or ordering.
            list = queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;

    }

    /**
     * 根据path获取
     *
     * @param context
     * @param dir
     * @return
     */
    public ImagesFolder queryForPath(Context context, String dir) {
        try {
            QueryBuilder<ImagesFolder, String> queryBuilder = DBHelper.getInstance(context).getDao(ImagesFolder.class).queryBuilder();
            queryBuilder.where().eq("dir", dir);
            // The first row with this dir, or null.
            return queryBuilder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
}

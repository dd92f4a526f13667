/*
 * Persists SafeboxEntity selections through DBHelper's cached DAO, identifying a row by itemName
 * together with filetype. createAndupdata updates itemIsCheck on an existing row, or stamps the
 * filetype on a new entity and inserts it. delete, query and queryForName filter on the same
 * columns. Errors are printed and swallowed: writes return 0 regardless, and reads return null
 * when the query throws.
 */
package com.jalnedex.backup.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.jalnedex.entity.SafeboxEntity;

import java.util.List;

public class SafeBoxBackUpDBUtil {

    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    static SafeBoxBackUpDBUtil util = new SafeBoxBackUpDBUtil();

    private SafeBoxBackUpDBUtil() {

    }

    public static SafeBoxBackUpDBUtil getInstance() {
        return util;
    }

    /**
     * 批量插入（根据名称，如已存在，则更新）
     *
     * @param context
     * @param boxEntityList
     * @param filetype
     * @return
     */
    public int createAndupdata(Context context, List<SafeboxEntity> boxEntityList,String filetype) {
        try {
            SafeboxEntity safeboxEntity;
            Dao<SafeboxEntity, String> dao = DBHelper.getInstance(context).getDao(SafeboxEntity.class);
            // Each entity costs one lookup and one write with no transaction, so an exception
            // leaves earlier entities written and skips the rest.
            for (int i = 0; i < boxEntityList.size(); i++) {
                safeboxEntity = SafeBoxBackUpDBUtil.getInstance().queryForName(context, boxEntityList.get(i).getItemName(),filetype);
                if (safeboxEntity != null) {
                    UpdateBuilder<SafeboxEntity, String> updateBuilder = DBHelper.getInstance(context).getDao(SafeboxEntity.class).updateBuilder();
                    // Only the check state changes on an existing row; other columns keep their
                    // stored values.
                    updateBuilder.updateColumnValue("itemIsCheck", boxEntityList.get(i).isItemIsCheck());
                    // Only the row of this name under this filetype changes.
                    updateBuilder.where().eq("itemName", safeboxEntity.getItemName()).and().eq("filetype", filetype);
                    updateBuilder.update();
                } else {
                    // The caller's entity is changed in place to carry filetype before it is
                    // inserted.
                    boxEntityList.get(i).setFiletype(filetype);
                    dao.create(boxEntityList.get(i));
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
     * @param safeboxEntity
     * @return
     */
    public int delete(Context context, SafeboxEntity safeboxEntity,String filetype) {
        try {
            DeleteBuilder<SafeboxEntity, String> deleteBuilder = DBHelper.getInstance(context).getDao(SafeboxEntity.class).deleteBuilder();
            // Uses the filetype argument, not the entity's own, and removes every row with that
            // name under that type.
            deleteBuilder.where().eq("itemName", safeboxEntity.getItemName()).and().eq("filetype", filetype);
            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 根据文件类型获取
     *
     * @param context
     * @param filetype
     * @return
     */
    public List<SafeboxEntity> query(Context context,String filetype) {
        List<SafeboxEntity> list = null;
        try {
            QueryBuilder<SafeboxEntity, String> queryBuilder = DBHelper.getInstance(context).getDao(SafeboxEntity.class).queryBuilder();
            queryBuilder.where().eq("filetype",filetype);
            // Null if the query throws, otherwise a list that may be empty.
            list = queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;

    }

    /**
     * 根据name获取
     *
     * @param context
     * @param name
     * @return
     */
    public SafeboxEntity queryForName(Context context, String name,String filetype) {
        try {
            QueryBuilder<SafeboxEntity, String> queryBuilder = DBHelper.getInstance(context).getDao(SafeboxEntity.class).queryBuilder();
            queryBuilder.where().eq("itemName", name).and().eq("filetype",filetype);
            // The first row with this name and filetype, or null.
            return queryBuilder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
}

/*
 * Reads and writes BackUpTaskBean rows through the DAO that DBHelper caches, treating path plus
 * type as a task's identity rather than the id column. Each write first looks a row up with
 * queryForPath. If one exists, it updates only isup and task_id; otherwise it inserts. Exceptions
 * are printed and swallowed: writes return 0 whatever happens, and reads return null when the
 * query throws.
 */
package com.jalnedex.backup.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.jalnedex.backup.bean.BackUpTaskBean;

import java.util.List;

public class BackUpTaskDBUtil {

    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    static BackUpTaskDBUtil util = new BackUpTaskDBUtil();

    private BackUpTaskDBUtil() {

    }

    public static BackUpTaskDBUtil getInstance() {
        return util;
    }

    /**
     * 逐条插入（根据文件路径判断，如已存在，则更新）
     *
     * @param context
     * @param backUpTaskBean
     * @return
     */
    public int createAndupdata(Context context, BackUpTaskBean backUpTaskBean) {
        try {
            // A lookup that throws also returns null, which sends the bean down the insert branch.
            BackUpTaskBean backUpTaskBeanTmp = BackUpTaskDBUtil.getInstance().queryForPath(context, backUpTaskBean.getPath(), backUpTaskBean.getType());
            if (backUpTaskBeanTmp != null) {
                UpdateBuilder<BackUpTaskBean, String> updateBuilder = DBHelper.getInstance(context).getDao(BackUpTaskBean.class).updateBuilder();
                updateBuilder.updateColumnValue("isup", backUpTaskBean.isup());
                updateBuilder.updateColumnValue("task_id", backUpTaskBean.getTask_id());
                // Updates every row with this path and type, not only the one found; other columns
                // such as status keep their stored values.
                updateBuilder.where().eq("path", backUpTaskBeanTmp.getPath())
                        .and().eq("type", backUpTaskBeanTmp.getType());
                updateBuilder.update();
            } else {
                // Inserted as given, so the row stores the bean's own type.
                DBHelper.getInstance(context).getDao(BackUpTaskBean.class).create(backUpTaskBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 批量插入（根据文件路径，如已存在，则更新）
     *
     * @param context
     * @param backUpTaskBeans
     * @param type
     * @return
     */
    public int createAndupdata(Context context, List<BackUpTaskBean> backUpTaskBeans, String type) {
        try {
            BackUpTaskBean backUpTaskBeanTmp;
            Dao<BackUpTaskBean, String> dao = DBHelper.getInstance(context).getDao(BackUpTaskBean.class);
            // Each bean costs one lookup and one write, with no surrounding transaction. An
            // exception ends the loop, so with three beans where the second fails, the first is
            // saved and the third is never reached.
            for (int i = 0; i < backUpTaskBeans.size(); i++) {
                backUpTaskBeanTmp = BackUpTaskDBUtil.getInstance().queryForPath(context, backUpTaskBeans.get(i).getPath(), type);
                if (backUpTaskBeanTmp != null) {
                    UpdateBuilder<BackUpTaskBean, String> updateBuilder = DBHelper.getInstance(context).getDao(BackUpTaskBean.class).updateBuilder();
                    updateBuilder.updateColumnValue("isup", backUpTaskBeans.get(i).isup());
                    updateBuilder.updateColumnValue("task_id", backUpTaskBeans.get(i).getTask_id());
                    updateBuilder.where().eq("path", backUpTaskBeanTmp.getPath())
                            .and().eq("type", type);
                    updateBuilder.update();
                } else {
                    // The type argument is written into the caller's bean before insert; beans
                    // matching an existing row keep their own type field.
                    backUpTaskBeans.get(i).setType(type);
                    dao.create(backUpTaskBeans.get(i));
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
     * @param backUpTaskBean
     * @return
     */
    public int delete(Context context, BackUpTaskBean backUpTaskBean) {
        try {
            DeleteBuilder<BackUpTaskBean, String> deleteBuilder = DBHelper.getInstance(context).getDao(BackUpTaskBean.class).deleteBuilder();
            // Matches by path and type, so every row with both values is removed whatever its id.
            deleteBuilder.where().eq("path", backUpTaskBean.getPath())
                    .and().eq("type", backUpTaskBean.getType());
            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 根据类型获取备份任务
     *
     * @param context
     * @param type
     * @return
     */
    public List<BackUpTaskBean> query(Context context, String type) {
        List<BackUpTaskBean> list = null;
        try {
            QueryBuilder<BackUpTaskBean, String> queryBuilder = DBHelper.getInstance(context).getDao(BackUpTaskBean.class).queryBuilder();
            queryBuilder.where().eq("type", type);
            list = queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null if the query threw, otherwise a list that may be empty.
        return list;

    }

    /**
     * 根据path获取
     *
     * @param context
     * @param path
     * @return
     */
    public BackUpTaskBean queryForPath(Context context, String path, String type) {
        try {
            QueryBuilder<BackUpTaskBean, String> queryBuilder = DBHelper.getInstance(context).getDao(BackUpTaskBean.class).queryBuilder();
            queryBuilder.where().eq("path", path).and().eq("type", type);
            // The first matching row, or null when none matches.
            return queryBuilder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
}

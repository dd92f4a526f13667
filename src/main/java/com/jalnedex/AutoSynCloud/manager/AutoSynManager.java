package com.jalnedex.AutoSynCloud.manager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.jalnedex.entity.SafeboxEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto-sync selections per type ("picture", "video", "record", "doc", "file"). The all flag tells
 * the two sets apart: true for the rows written by "sync all", false for the items picked one by
 * one (stored in the entity's isallcheck). isUp says whether the item is to be synced.
 */
public class AutoSynManager {

    private static final AutoSynManager instance = new AutoSynManager();

    private AutoSynManager() {
    }

    public static AutoSynManager getInstance() {
        return instance;
    }

    private Dao<SafeboxEntity, String> dao(Context context) throws Exception {
        return AutoSynDBHelper.getInstance(context).getEntityDao();
    }

    /**
     * Stores the entities under the type; a row with the same name replaces its path and its
     * isUp and itemIsCheck marks.
     */
    public void saveSyncEntities(Context context, List<SafeboxEntity> entities, boolean all, String type) {
        for (SafeboxEntity entity : entities) {
            try {
                entity.setFiletype(type);
                entity.setIsallcheck(all);
                if (getSyncEntity(context, entity.getItemName(), type, all) != null) {
                    UpdateBuilder<SafeboxEntity, String> ub = dao(context).updateBuilder();
                    ub.updateColumnValue("isUp", entity.isUp());
                    ub.updateColumnValue("itemIsCheck", entity.isItemIsCheck());
                    ub.updateColumnValue("itemPath", entity.getItemPath());
                    ub.where().eq("itemName", entity.getItemName()).and().eq("filetype", type)
                            .and().eq("isallcheck", all);
                    ub.update();
                } else {
                    dao(context).create(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The stored row of that name, or null.
     */
    public SafeboxEntity getSyncEntity(Context context, String name, String type, boolean all) {
        try {
            return dao(context).queryBuilder().where().eq("itemName", name).and().eq("filetype", type)
                    .and().eq("isallcheck", all).queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The rows of the type that are to be synced (isUp).
     */
    public List<SafeboxEntity> getSyncEntities(Context context, String type, boolean all) {
        try {
            return dao(context).queryBuilder().where().eq("filetype", type).and().eq("isallcheck", all)
                    .and().eq("isUp", true).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<SafeboxEntity>();
    }

    public void deleteSyncEntity(Context context, SafeboxEntity entity, String type, boolean all) {
        try {
            DeleteBuilder<SafeboxEntity, String> db = dao(context).deleteBuilder();
            db.where().eq("itemName", entity.getItemName()).and().eq("filetype", type)
                    .and().eq("isallcheck", all);
            db.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

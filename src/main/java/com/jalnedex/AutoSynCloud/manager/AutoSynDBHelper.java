package com.jalnedex.AutoSynCloud.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jalnedex.entity.SafeboxEntity;

import java.sql.SQLException;

/**
 * ORMLite helper of the auto-sync selections (SafeboxEntity rows by filetype). It is a file of its
 * own, "<chivalrous_num>_autosyn.db", because the backup store (backup.db.DBHelper) keeps its
 * selections under the same type names.
 */
public class AutoSynDBHelper extends OrmLiteSqliteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "_autosyn.db";

    private static AutoSynDBHelper instance;
    private static String instanceName;
    private Dao<SafeboxEntity, String> dao;

    private AutoSynDBHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    public static synchronized AutoSynDBHelper getInstance(Context context) {
        context = context.getApplicationContext();
        SharedPreferences pref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        String name = pref.getString("chivalrous_num", "") + DATABASE_NAME;
        if (instance == null || !name.equals(instanceName)) {
            if (instance != null) {
                instance.close();
            }
            instance = new AutoSynDBHelper(context, name);
            instanceName = name;
        }
        return instance;
    }

    public synchronized Dao<SafeboxEntity, String> getEntityDao() throws SQLException {
        if (dao == null) {
            dao = getDao(SafeboxEntity.class);
        }
        return dao;
    }

    @Override
    public void close() {
        super.close();
        dao = null;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, SafeboxEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        onCreate(sqLiteDatabase, connectionSource);
    }
}

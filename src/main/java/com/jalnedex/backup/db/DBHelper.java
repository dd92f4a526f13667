/*
 * Opens the per-account SQLite database used through ORMLite, handing out one shared helper and
 * cached DAOs. The first getInstance call builds the file name from an account value stored in
 * SharedPreferences, and that name stays fixed while instance is set. onCreate builds the
 * ImagesFolder, SafeboxEntity and BackUpTaskBean tables. onUpgrade drops all three and rebuilds
 * them, so raising the database version discards every stored row.
 */
package com.jalnedex.backup.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import cn.drasalio.backup.album.ImagesFolder;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jalnedex.backup.bean.BackUpTaskBean;
import com.jalnedex.entity.SafeboxEntity;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DBHelper extends OrmLiteSqliteOpenHelper {
    /** 数据库版本号 */
    private static final int DATABASE_VERSION = 2;
    /** 数据库名称 */
    private static final String DATABASE_NAME = ".db";
    /** 数据库路径 */
    public static String DATABASE_PATH;// 实现数据库隔离，每账户登录后唯一标识 + DATABASE_NAME
    /** Dao */
    private Map<String, Dao> daos = new HashMap<String, Dao>();
    /** DAtabase Helper */
    public static DBHelper instance = null;
    /**
     * Both preference handles are read only when the instance is first created.
     */
    private static SharedPreferences pref;
    private static SharedPreferences UserPref;

    /**
     * 构造方法
     */
    public DBHelper(Context context) {
        super(context, DATABASE_PATH, null, DATABASE_VERSION);
    }

    /**
     * 获取DBHelper实例
     */
    public synchronized static DBHelper getInstance(Context context) {
        // The application context is kept so the long-lived singleton holds no Activity.
        context = context.getApplicationContext();
        if (null == instance) {
            synchronized (DBHelper.class) {
                pref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
                // 实现数据库隔离，每账户登录后唯一标识 + DATABASE_NAME
                UserPref = context.getSharedPreferences(pref.getString("chivalrous_num", ""), Context.MODE_PRIVATE);
                String chivalrousNum = UserPref.getString("chivalrous_num", null);
                // Set only while instance is null, so an account change after the helper exists
                // keeps the earlier file until instance is cleared.
                DATABASE_PATH = chivalrousNum + DATABASE_NAME;
                if (null == instance) {
                    instance = new DBHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * 释放资源
     */
    @Override
    public void close() {
        super.close();
        for (String key : daos.keySet()) {
            Dao dao = daos.get(key);
            dao = null;
        }
    }

    /**
     * 获取数据类的操作对象
     */
    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        // DAOs are cached by simple class name, so two entity classes with the same simple name in
        // different packages would share one entry.
        String className = clazz.getSimpleName();

        if (daos.containsKey(className)) {
            dao = daos.get(className);
        }
        if (null == dao) {
            // The first request for a class creates its DAO through ORMLite, and later calls reuse
            // it.
            dao = super.getDao(clazz);
            daos.put(className, dao);
        }
        return dao;
    }

    /**
     * 创建表
     *
     * @param sqLiteDatabase
     * @param connectionSource
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, ImagesFolder.class);
            TableUtils.createTable(connectionSource, SafeboxEntity.class);
            TableUtils.createTable(connectionSource, BackUpTaskBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据库版本更新方法
     *
     * @param sqLiteDatabase
     * @param connectionSource
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Passing true ignores drop errors, such as a missing table, so the rebuild still
            // runs.
            TableUtils.dropTable(connectionSource, ImagesFolder.class, true);
            TableUtils.dropTable(connectionSource, SafeboxEntity.class, true);
            TableUtils.dropTable(connectionSource, BackUpTaskBean.class, true);
            // Recreates the three tables empty after the drops.
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}

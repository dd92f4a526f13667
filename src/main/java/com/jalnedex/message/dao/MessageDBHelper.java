package com.jalnedex.message.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * ORMLite helper of the private message store: tables mms, contact, contact_temp and call_log.
 * The file name is the account key ("chivalrous_num" in "preferences") plus "_message.db", so each
 * account has its own store; the helper is opened again when the account changes.
 */
public class MessageDBHelper extends OrmLiteSqliteOpenHelper {
    /** 数据库版本号 */
    private static final int DATABASE_VERSION = 1;
    /** 数据库名称 */
    private static final String DATABASE_NAME = "_message.db";

    private static MessageDBHelper instance;
    private static String instanceName;

    private Map<Class, Dao> daos = new HashMap<Class, Dao>();

    private MessageDBHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    public static synchronized MessageDBHelper getInstance(Context context) {
        context = context.getApplicationContext();
        SharedPreferences pref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        String name = pref.getString("chivalrous_num", "") + DATABASE_NAME;
        if (instance == null || !name.equals(instanceName)) {
            if (instance != null) {
                instance.close();
            }
            instance = new MessageDBHelper(context, name);
            instanceName = name;
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Dao<T, Object> getMessageDao(Class<T> clazz) throws SQLException {
        Dao dao = daos.get(clazz);
        if (dao == null) {
            dao = getDao(clazz);
            daos.put(clazz, dao);
        }
        return dao;
    }

    @Override
    public void close() {
        super.close();
        daos.clear();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, EncryptionMessage.class);
            TableUtils.createTableIfNotExists(connectionSource, EncryptionContact.class);
            TableUtils.createTableIfNotExists(connectionSource, TempEncryptionContact.class);
            TableUtils.createTableIfNotExists(connectionSource, EncryptionCallLog.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        onCreate(sqLiteDatabase, connectionSource);
    }
}

package com.jalnedex.message.manager;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.j256.ormlite.dao.Dao;
import com.jalnedex.message.dao.EncryptionCallLog;
import com.jalnedex.message.dao.MessageDBHelper;
import com.jalnedex.message.util.PhoneNumberFormatter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Private call log (table "call_log"): listing, importing from the system call log and deleting.
 */
public class CallLogManager {

    private static final CallLogManager instance = new CallLogManager();

    private CallLogManager() {
    }

    public static CallLogManager getInstance() {
        return instance;
    }

    private Dao<EncryptionCallLog, Object> dao(Context context) throws SQLException {
        return MessageDBHelper.getInstance(context).getMessageDao(EncryptionCallLog.class);
    }

    /**
     * Returns the stored call logs, newest first, each with its contact. A non-empty filter (a
     * phone number, see ContactPhoneHelper.getCallLogFilter) first imports the system call log
     * entries of that number.
     */
    public List<EncryptionCallLog> loadCallLogs(Context context, String filter) {
        if (filter != null && filter.length() > 0) {
            importCallLogs(context, readSystemCallLogs(context, filter));
        }
        List<EncryptionCallLog> result = new ArrayList<EncryptionCallLog>();
        try {
            result = dao(context).queryBuilder().orderBy("timer", false).query();
            for (EncryptionCallLog log : result) {
                log.userInfo = ContactManager.getInstance().getContact(context, log.getPhoneNumber());
                if (log.userInfo != null) {
                    log.userName = log.userInfo.getContactName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * System call log entries whose number is the given one.
     */
    private List<EncryptionCallLog> readSystemCallLogs(Context context, String phoneNumber) {
        List<EncryptionCallLog> list = new ArrayList<EncryptionCallLog>();
        String number = PhoneNumberFormatter.format(phoneNumber);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null,
                    CallLog.Calls.DEFAULT_SORT_ORDER);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    EncryptionCallLog log = new EncryptionCallLog();
                    log.readFromSystemLog(cursor);
                    if (number.equals(log.getPhoneNumber())) {
                        log.setSystemId(cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID)));
                        list.add(log);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public List<EncryptionCallLog> findCallLogs(Context context, String phoneNumber) {
        try {
            return dao(context).queryBuilder().where()
                    .eq("phoneNumber", PhoneNumberFormatter.format(phoneNumber)).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<EncryptionCallLog>();
    }

    /**
     * Stores the entries not stored yet (same number, time and type); returns how many were added.
     */
    public int importCallLogs(Context context, List<EncryptionCallLog> logs) {
        int count = 0;
        for (EncryptionCallLog log : logs) {
            try {
                Dao<EncryptionCallLog, Object> dao = dao(context);
                long same = dao.queryBuilder().where().eq("phoneNumber", log.getPhoneNumber())
                        .and().eq("timer", log.getTimer()).and().eq("type", log.getType()).countOf();
                if (same == 0) {
                    dao.create(log);
                    count++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Returns the number of entries removed.
     */
    public int deleteCallLogs(Context context, List<EncryptionCallLog> logs) {
        int count = 0;
        for (EncryptionCallLog log : logs) {
            try {
                count += dao(context).delete(log);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Deletes stored entries by id; returns the number removed.
     */
    public int deleteLogs(Context context, List<String> ids) {
        List<UUID> uuids = new ArrayList<UUID>();
        for (String id : ids) {
            try {
                uuids.add(UUID.fromString(id));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (uuids.isEmpty()) {
            return 0;
        }
        try {
            List<Object> keys = new ArrayList<Object>(uuids);
            return dao(context).deleteIds(keys);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}

package com.jalnedex.message.manager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalnedex.message.dao.EncryptionMessage;
import com.jalnedex.message.dao.MessageDBHelper;
import com.jalnedex.message.log.MessageLog;
import com.jalnedex.message.util.PhoneNumberFormatter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Private message store (table "mms"): the messages of one number, the conversation list, saving,
 * deleting, and importing a number's system SMS.
 */
public class MessageManager {

    private static final MessageManager instance = new MessageManager();

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        return instance;
    }

    private Dao<EncryptionMessage, Object> dao(Context context) throws SQLException {
        return MessageDBHelper.getInstance(context).getMessageDao(EncryptionMessage.class);
    }

    /**
     * Messages stored for the number, ordered by the given column.
     */
    public List<EncryptionMessage> queryMessages(Context context, String phoneNumber, String orderBy, boolean ascending) {
        try {
            QueryBuilder<EncryptionMessage, Object> qb = dao(context).queryBuilder();
            qb.where().eq("phoneNumber", PhoneNumberFormatter.format(phoneNumber));
            qb.orderBy(orderBy, ascending);
            return qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<EncryptionMessage>();
    }

    public List<EncryptionMessage> findMessages(Context context, String phoneNumber, String orderBy, boolean ascending) {
        return queryMessages(context, phoneNumber, orderBy, ascending);
    }

    /**
     * One entry per conversation: the newest message of each number, newest conversation first,
     * with its contact when one is stored.
     */
    public List<EncryptionMessage> getMessageList(Context context) {
        List<EncryptionMessage> result = new ArrayList<EncryptionMessage>();
        try {
            List<EncryptionMessage> all = dao(context).queryBuilder().orderBy("date", false).query();
            Map<String, EncryptionMessage> threads = new LinkedHashMap<String, EncryptionMessage>();
            for (EncryptionMessage m : all) {
                if (m.getPhoneNumber() != null && !threads.containsKey(m.getPhoneNumber())) {
                    threads.put(m.getPhoneNumber(), m);
                }
            }
            for (EncryptionMessage m : threads.values()) {
                m.contact = ContactManager.getInstance().getContact(context, m.getPhoneNumber());
                result.add(m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void saveMessage(Context context, EncryptionMessage message) {
        try {
            dao(context).createOrUpdate(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveMessages(Context context, List<EncryptionMessage> messages) {
        for (EncryptionMessage message : messages) {
            saveMessage(context, message);
        }
    }

    /**
     * Returns the number of rows removed (0 for a message that was never stored).
     */
    public int deleteMessage(Context context, EncryptionMessage message) {
        try {
            return dao(context).delete(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Deletes the conversations the given messages belong to (every stored message of each
     * message's number), as the conversation list hands over one message per conversation.
     */
    public int deleteMessages(Context context, List<EncryptionMessage> messages) {
        int count = 0;
        List<String> numbers = new ArrayList<String>();
        for (EncryptionMessage message : messages) {
            if (message.getPhoneNumber() != null && !numbers.contains(message.getPhoneNumber())) {
                numbers.add(message.getPhoneNumber());
            }
        }
        for (String number : numbers) {
            count += delete(context, number);
        }
        return count;
    }

    /**
     * Deletes every stored message of the number.
     */
    public int delete(Context context, String phoneNumber) {
        if (phoneNumber == null) {
            return 0;
        }
        try {
            DeleteBuilder<EncryptionMessage, Object> db = dao(context).deleteBuilder();
            db.where().eq("phoneNumber", PhoneNumberFormatter.format(phoneNumber));
            return db.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Copies the system SMS exchanged with the number into the private store; messages already
     * stored (same number, date and type) are skipped. Returns how many were added.
     */
    public int loadSystemMessages(Context context, String phoneNumber) {
        if (phoneNumber == null) {
            return 0;
        }
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse("content://sms/"), null,
                    "address = ?", new String[]{phoneNumber}, "date ASC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    EncryptionMessage m = new EncryptionMessage();
                    m.readFromSystem(context, cursor);
                    if (!exists(context, m)) {
                        dao(context).create(m);
                        count++;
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
        MessageLog.log("loadSystemMessages " + phoneNumber + " added :" + count);
        return count;
    }

    private boolean exists(Context context, EncryptionMessage m) throws SQLException {
        return dao(context).queryBuilder().where().eq("phoneNumber", m.getPhoneNumber())
                .and().eq("date", m.getDate()).and().eq("type", m.getType()).countOf() > 0;
    }
}

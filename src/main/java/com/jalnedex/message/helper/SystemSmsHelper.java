package com.jalnedex.message.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.jalnedex.message.dao.EncryptionMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * System SMS store (content://sms) by conversation (thread id).
 */
public class SystemSmsHelper {

    private static final Uri SMS_URI = Uri.parse("content://sms/");

    private SystemSmsHelper() {
    }

    /**
     * All messages of one system conversation, oldest first.
     */
    public static List<EncryptionMessage> getThreadMessages(Context context, String threadId) {
        List<EncryptionMessage> list = new ArrayList<EncryptionMessage>();
        if (threadId == null) {
            return list;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SMS_URI, null, "thread_id = ?",
                    new String[]{threadId}, "date ASC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    EncryptionMessage m = new EncryptionMessage();
                    m.readFromSystem(context, cursor);
                    list.add(m);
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

    /**
     * Deletes a system conversation; returns the number of messages removed.
     */
    public static int deleteThread(Context context, String threadId) {
        if (threadId == null) {
            return 0;
        }
        try {
            return context.getContentResolver().delete(
                    Uri.parse("content://sms/conversations/" + Long.parseLong(threadId)), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}

package com.jalnedex.message.helper;

import android.content.Context;

import com.jalnedex.message.dao.EncryptionMessage;
import com.jalnedex.message.manager.MessageManager;

import java.util.List;

/**
 * Saving of imported messages; the store is MessageManager's.
 */
public class MessageDao {

    private static final MessageDao instance = new MessageDao();

    private MessageDao() {
    }

    public static MessageDao getInstance() {
        return instance;
    }

    public void saveMessages(Context context, List<EncryptionMessage> messages) {
        MessageManager.getInstance().saveMessages(context, messages);
    }
}

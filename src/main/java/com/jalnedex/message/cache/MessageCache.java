package com.jalnedex.message.cache;

import com.jalnedex.message.dao.EncryptionContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts gathered while system messages are imported, saved in one go at the end.
 */
public class MessageCache {

    private static final MessageCache instance = new MessageCache();

    public List<EncryptionContact> contacts = new ArrayList<EncryptionContact>();

    private MessageCache() {
    }

    public static MessageCache getInstance() {
        return instance;
    }
}

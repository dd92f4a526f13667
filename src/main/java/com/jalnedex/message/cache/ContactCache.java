package com.jalnedex.message.cache;

import com.jalnedex.message.dao.EncryptionCallLog;
import com.jalnedex.message.dao.EncryptionContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists shared by the import screens while they run: the system contacts and call logs read, the
 * cached (temp) contacts, and what the user selected or imported.
 */
public class ContactCache {

    private static final ContactCache instance = new ContactCache();

    public List<EncryptionContact> contacts = new ArrayList<EncryptionContact>();
    public List<EncryptionContact> tempContacts = new ArrayList<EncryptionContact>();
    public List<EncryptionContact> importedContacts = new ArrayList<EncryptionContact>();
    public List<EncryptionCallLog> callLogs = new ArrayList<EncryptionCallLog>();
    public List<EncryptionCallLog> selectedCallLogs = new ArrayList<EncryptionCallLog>();
    public List<EncryptionCallLog> importedItems = new ArrayList<EncryptionCallLog>();

    private ContactCache() {
    }

    public static ContactCache getInstance() {
        return instance;
    }
}

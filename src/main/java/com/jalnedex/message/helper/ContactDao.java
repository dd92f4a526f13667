package com.jalnedex.message.helper;

import android.content.Context;

import com.jalnedex.message.dao.EncryptionContact;
import com.jalnedex.message.manager.ContactManager;

import java.util.List;

/**
 * Saving of contacts found while importing system messages; the store is ContactManager's.
 */
public class ContactDao {

    private static final ContactDao instance = new ContactDao();

    private ContactDao() {
    }

    public static ContactDao getInstance() {
        return instance;
    }

    /**
     * Stores the contact unless its number is stored already.
     */
    public void saveContact(Context context, EncryptionContact contact) {
        ContactManager.getInstance().addContact(context, contact);
    }

    public void saveContacts(Context context, List<EncryptionContact> contacts) {
        for (EncryptionContact contact : contacts) {
            saveContact(context, contact);
        }
    }
}

package com.jalnedex.message.manager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.jalnedex.message.dao.EncryptionContact;
import com.jalnedex.message.dao.MessageDBHelper;
import com.jalnedex.message.dao.TempEncryptionContact;
import com.jalnedex.message.util.PhoneNumberFormatter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Cache of the system contacts read so far (table "contact_temp"), so the contact import does not
 * read the whole address book again.
 */
public class TempContactManager {

    private static final TempContactManager instance = new TempContactManager();

    private TempContactManager() {
    }

    public static TempContactManager getInstance() {
        return instance;
    }

    private Dao<TempEncryptionContact, Object> dao(Context context) throws SQLException {
        return MessageDBHelper.getInstance(context).getMessageDao(TempEncryptionContact.class);
    }

    public List<TempEncryptionContact> loadAll(Context context) {
        try {
            return dao(context).queryBuilder().orderBy("pinyinName", true).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<TempEncryptionContact>();
    }

    public TempEncryptionContact findByPhone(Context context, String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        try {
            return dao(context).queryBuilder().where()
                    .eq("phoneNumber", PhoneNumberFormatter.format(phoneNumber)).queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores the entry, replacing the one with the same number.
     */
    public void save(Context context, TempEncryptionContact contact) {
        try {
            TempEncryptionContact stored = findByPhone(context, contact.getPhoneNumber());
            if (stored == null) {
                dao(context).create(contact);
            } else {
                copy(contact, stored);
                dao(context).update(stored);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void copy(TempEncryptionContact from, TempEncryptionContact to) {
        to.setUser_encryption_id(from.getUser_encryption_id());
        to.setPhoneNumber(from.getPhoneNumber());
        to.setRowcontactID(from.getRowcontactID());
        to.setContactName(from.getContactName());
        to.setContactType(from.getContactType());
        to.setPinYinName(from.getPinYinName());
        to.setSystemContactId(from.getSystemContactId());
    }

    public EncryptionContact toEncryption(TempEncryptionContact temp) {
        EncryptionContact contact = new EncryptionContact();
        contact.setUser_encryption_id(temp.getUser_encryption_id());
        contact.setPhoneNumber(temp.getPhoneNumber());
        contact.setRowcontactID(temp.getRowcontactID());
        contact.setContactName(temp.getContactName());
        contact.setContactType(temp.getContactType());
        contact.setPinYinName(temp.getPinYinName());
        contact.setSystemContactId(temp.getSystemContactId());
        contact.setSortKey(temp.getSortKey());
        return contact;
    }

    public TempEncryptionContact toTemp(EncryptionContact contact) {
        TempEncryptionContact temp = new TempEncryptionContact();
        temp.setUser_encryption_id(contact.getUser_encryption_id());
        temp.setPhoneNumber(contact.getPhoneNumber());
        temp.setRowcontactID(contact.getRowcontactID());
        temp.setContactName(contact.getContactName());
        temp.setContactType(contact.getContactType());
        temp.setPinYinName(contact.getPinYinName());
        temp.setSystemContactId(contact.getSystemContactId());
        temp.setSortKey(contact.getSortKey());
        return temp;
    }
}

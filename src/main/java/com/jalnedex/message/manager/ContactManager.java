package com.jalnedex.message.manager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.jalnedex.R;
import com.jalnedex.message.dao.EncryptionContact;
import com.jalnedex.message.dao.MessageDBHelper;
import com.jalnedex.message.util.PhoneNumberFormatter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Private contacts (table "contact"). saveContact and importContact answer with the texts of
 * R.string.str_Judging_condition_* that the screens compare against, or R.string.str_save_success
 * when a new contact was stored.
 */
public class ContactManager {

    private static final ContactManager instance = new ContactManager();

    private ContactManager() {
    }

    public static ContactManager getInstance() {
        return instance;
    }

    private Dao<EncryptionContact, Object> dao(Context context) throws SQLException {
        return MessageDBHelper.getInstance(context).getMessageDao(EncryptionContact.class);
    }

    /**
     * The stored contact with this number, or null.
     */
    public EncryptionContact getContact(Context context, String phoneNumber) {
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

    public EncryptionContact queryContact(Context context, String phoneNumber) {
        return getContact(context, phoneNumber);
    }

    public EncryptionContact getContactById(Context context, String id) {
        try {
            return dao(context).queryForId(UUID.fromString(id));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * All stored contacts, ordered by the pinyin of their names.
     */
    public List<EncryptionContact> getContacts(Context context) {
        try {
            return dao(context).queryBuilder().orderBy("pinyinName", true).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<EncryptionContact>();
    }

    /**
     * Stores a new contact or the edited one. Another contact with the same number gives
     * str_Judging_condition_have, a number that is not a phone number
     * str_Judging_condition_phonenotconsistent, a storage error str_Judging_condition_Failure.
     */
    public String saveContact(Context context, EncryptionContact contact) {
        if (!PhoneNumberFormatter.isValid(contact.getPhoneNumber())) {
            return context.getString(R.string.str_Judging_condition_phonenotconsistent);
        }
        try {
            EncryptionContact other = getContact(context, contact.getPhoneNumber());
            if (other != null && !other.get_id().equals(contact.get_id())) {
                return context.getString(R.string.str_Judging_condition_have);
            }
            if (contact.get_id().length() > 0) {
                dao(context).update(contact);
                return context.getString(R.string.str_Judging_condition_Update_success);
            }
            dao(context).create(contact);
            return context.getString(R.string.str_save_success);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context.getString(R.string.str_Judging_condition_Failure);
    }

    /**
     * Imports a system contact. When the number is stored already, a changed name is updated
     * (str_Judging_condition_Update_success) and an unchanged one gives
     * str_Judging_condition_have.
     */
    public String importContact(Context context, EncryptionContact contact) {
        if (!PhoneNumberFormatter.isValid(contact.getPhoneNumber())) {
            return context.getString(R.string.str_Judging_condition_phonenotconsistent);
        }
        try {
            EncryptionContact stored = getContact(context, contact.getPhoneNumber());
            if (stored != null) {
                String name = contact.getContactName();
                if (name == null || name.equals(stored.getContactName())) {
                    return context.getString(R.string.str_Judging_condition_have);
                }
                stored.setContactName(name);
                stored.setPinYinName(contact.getPinYinName());
                dao(context).update(stored);
                return context.getString(R.string.str_Judging_condition_Update_success);
            }
            dao(context).create(contact);
            return context.getString(R.string.str_save_success);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context.getString(R.string.str_Judging_condition_Failure);
    }

    /**
     * Stores the contact unless its number is stored already.
     */
    public void addContact(Context context, EncryptionContact contact) {
        if (contact.getPhoneNumber() == null || getContact(context, contact.getPhoneNumber()) != null) {
            return;
        }
        try {
            dao(context).create(contact);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the number of contacts removed.
     */
    public int deleteContacts(Context context, List<EncryptionContact> contacts) {
        int count = 0;
        for (EncryptionContact contact : contacts) {
            try {
                count += dao(context).delete(contact);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }
}

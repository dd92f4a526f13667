package com.jalnedex.message.manager;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.jalnedex.message.util.PhoneNumberFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Look-ups in the system address book by phone number.
 */
public class ContactDataHelper {

    private ContactDataHelper() {
    }

    /**
     * Raw contact ids of the system phone entries with this number.
     */
    public static List<String> getRawContactIds(Context context, String phoneNumber) {
        return findColumn(context, phoneNumber, Phone.RAW_CONTACT_ID);
    }

    /**
     * The phone number, as stored in the system, of a raw contact (null when it has none).
     */
    public static String getPhoneByRawId(Context context, String rawContactId) {
        return firstNumber(context, Phone.RAW_CONTACT_ID + " = ?", rawContactId);
    }

    /**
     * Ids of the system phone entries (data rows) with this number.
     */
    public static List<String> getIds(Context context, String phoneNumber) {
        return findColumn(context, phoneNumber, Phone._ID);
    }

    /**
     * The number of a system phone entry (data row id).
     */
    public static String getNumber(Context context, String id) {
        return firstNumber(context, Phone._ID + " = ?", id);
    }

    private static List<String> findColumn(Context context, String phoneNumber, String column) {
        List<String> list = new ArrayList<String>();
        String number = PhoneNumberFormatter.format(phoneNumber);
        if (number == null) {
            return list;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                    new String[]{column, Phone.NUMBER}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String value = cursor.getString(0);
                    if (number.equals(PhoneNumberFormatter.format(cursor.getString(1)))
                            && value != null && !list.contains(value)) {
                        list.add(value);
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

    private static String firstNumber(Context context, String selection, String arg) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                    new String[]{Phone.NUMBER}, selection, new String[]{arg}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}

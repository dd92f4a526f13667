package com.jalnedex.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * The phone's own contacts, SMS, call-log and picture index providers (authorities
 * com.android.contacts, sms, call_log, media) as a test device holds them: one SQLite database
 * with the columns the platform providers answer with, filled through ContentResolver.insert as
 * the phone's apps would.
 * Queries run the caller's selection through SQLiteQueryBuilder as the platform providers do.
 */
public class SystemProviders extends ContentProvider {

    private SQLiteDatabase db;

    public static void install() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " has_phone_number INTEGER DEFAULT 0, sort_key TEXT)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " account_type TEXT, account_name TEXT, starred INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                + " person INTEGER, date INTEGER, protocol INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1,"
                + " type INTEGER, body TEXT)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT,"
                + " date INTEGER, duration INTEGER, type INTEGER)");
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, mime_type TEXT,"
                + " date_modified INTEGER)");
        for (String authority : new String[]{ContactsContract.AUTHORITY, "sms", CallLog.AUTHORITY, MediaStore.AUTHORITY}) {
            Robolectric.setupContentProvider(SystemProviders.class, authority).db = db;
        }
    }

    /** A system contact with one phone number, as the contacts app stores it. */
    public static void addContact(ContentResolver resolver, String name, String number) {
        ContentValues v = new ContentValues();
        v.put("display_name", name);
        v.put("has_phone_number", 1);
        v.put("sort_key", name);
        long contactId = ContentUris.parseId(resolver.insert(ContactsContract.Contacts.CONTENT_URI, v));
        v = new ContentValues();
        v.put("contact_id", contactId);
        long rawId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, v));
        v = new ContentValues();
        v.put("raw_contact_id", rawId);
        v.put("contact_id", contactId);
        v.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        v.put("data1", name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, v);
        v.put("mimetype", Phone.CONTENT_ITEM_TYPE);
        v.put("data1", number);
        resolver.insert(ContactsContract.Data.CONTENT_URI, v);
    }

    /** A picture on the device's storage, as the media scanner indexes it. */
    public static void addImage(ContentResolver resolver, String path, String mimeType, long modified) {
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("mime_type", mimeType);
        v.put("date_modified", modified);
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    /** A system SMS (type 1 received, 2 sent). */
    public static void addSms(ContentResolver resolver, long threadId, String address, String body, long date, int type) {
        ContentValues v = new ContentValues();
        v.put("thread_id", threadId);
        v.put("address", address);
        v.put("body", body);
        v.put("date", date);
        v.put("type", type);
        resolver.insert(Uri.parse("content://sms/"), v);
    }

    /** A system call-log entry. */
    public static void addCall(ContentResolver resolver, String number, String name, long date, long duration, int type) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("name", name);
        v.put("date", date);
        v.put("duration", duration);
        v.put("type", type);
        resolver.insert(CallLog.Calls.CONTENT_URI, v);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The table and the fixed condition a URI stands for. */
    private String[] target(Uri uri) {
        List<String> path = uri.getPathSegments();
        String first = path.isEmpty() ? "" : path.get(0);
        if ("sms".equals(uri.getAuthority())) {
            if (first.equals("conversations") && path.size() > 1) {
                return new String[]{"sms", "thread_id = " + Long.parseLong(path.get(1))};
            }
            return new String[]{"sms", null};
        }
        if (MediaStore.AUTHORITY.equals(uri.getAuthority())) {
            return new String[]{"images", null};
        }
        if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
            return new String[]{"calls", null};
        }
        if (first.equals("data") && path.size() > 1 && path.get(1).equals("phones")) {
            return new String[]{"data", "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'"};
        }
        if (first.equals("phone_lookup") && path.size() > 1) {
            return new String[]{"contacts", "_id IN (SELECT contact_id FROM data WHERE mimetype = '"
                    + Phone.CONTENT_ITEM_TYPE + "' AND data1 = " + android.database.DatabaseUtils.sqlEscapeString(path.get(1)) + ")"};
        }
        return new String[]{first, null};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] t = target(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(t[0]);
        if (t[1] != null) {
            qb.appendWhere(t[1]);
        }
        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = target(uri)[0];
        values = new ContentValues(values);
        // as the platform's provider aggregates: a raw contact alone gets its own contact, and a
        // data row of a raw contact belongs to that contact (its name and number shown there)
        if (table.equals("raw_contacts") && !values.containsKey("contact_id")) {
            values.put("contact_id", db.insert("contacts", "display_name", new ContentValues()));
        }
        if (table.equals("data") && !values.containsKey("contact_id") && values.containsKey("raw_contact_id")) {
            long contactId = android.database.DatabaseUtils.longForQuery(db,
                    "SELECT contact_id FROM raw_contacts WHERE _id = ?", new String[]{values.getAsString("raw_contact_id")});
            values.put("contact_id", contactId);
            ContentValues shown = new ContentValues();
            if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
                shown.put("display_name", values.getAsString("data1"));
                shown.put("sort_key", values.getAsString("data1"));
            } else if (Phone.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
                shown.put("has_phone_number", 1);
            }
            if (shown.size() > 0) {
                db.update("contacts", shown, "_id = ?", new String[]{Long.toString(contactId)});
            }
        }
        return ContentUris.withAppendedId(uri, db.insert(table, null, values));
    }

    private static String where(String fixed, String selection) {
        if (fixed == null) {
            return selection;
        }
        return selection == null ? fixed : "(" + fixed + ") AND (" + selection + ")";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] t = target(uri);
        return db.delete(t[0], where(t[1], selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] t = target(uri);
        return db.update(t[0], values, where(t[1], selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

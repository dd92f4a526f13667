package com.jalnedex.backup.Contacts.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * One address-book contact and its vCard (3.0) form, for the contacts backup: read a system
 * contact, write it as a vCard, read the next vCard of a file, insert it into the system contacts.
 * One object is reused for many contacts, so every read replaces all fields.
 */
public class Contact {

    /** A phone number or e-mail with its type (a ContactsContract type constant). */
    public static class Item {
        public int type;
        public String value;

        public Item(int type, String value) {
            this.type = type;
            this.value = value;
        }
    }

    public String displayName;
    public String familyName;
    public String givenName;
    public String organization;
    public String title;
    public String note;
    public List<Item> phones = new ArrayList<Item>();
    public List<Item> emails = new ArrayList<Item>();
    public List<String> addresses = new ArrayList<String>();

    private void clear() {
        displayName = null;
        familyName = null;
        givenName = null;
        organization = null;
        title = null;
        note = null;
        phones.clear();
        emails.clear();
        addresses.clear();
    }

    /**
     * Reads the system contact with this id (ContactsContract.Contacts._ID).
     */
    public void getContactInfoFromPhone(String contactId, ContentResolver resolver) {
        clear();
        Cursor c = resolver.query(Data.CONTENT_URI, null, Data.CONTACT_ID + " = ?",
                new String[]{contactId}, null);
        if (c == null) {
            return;
        }
        try {
            int mimeIndex = c.getColumnIndex(Data.MIMETYPE);
            while (c.moveToNext()) {
                String mime = c.getString(mimeIndex);
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                    displayName = string(c, StructuredName.DISPLAY_NAME);
                    familyName = string(c, StructuredName.FAMILY_NAME);
                    givenName = string(c, StructuredName.GIVEN_NAME);
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                    phones.add(new Item(integer(c, Phone.TYPE), string(c, Phone.NUMBER)));
                } else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
                    emails.add(new Item(integer(c, Email.TYPE), string(c, Email.ADDRESS)));
                } else if (Organization.CONTENT_ITEM_TYPE.equals(mime)) {
                    organization = string(c, Organization.COMPANY);
                    title = string(c, Organization.TITLE);
                } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
                    String address = string(c, StructuredPostal.FORMATTED_ADDRESS);
                    if (address != null) {
                        addresses.add(address);
                    }
                } else if (Note.CONTENT_ITEM_TYPE.equals(mime)) {
                    note = string(c, Note.NOTE);
                }
            }
        } finally {
            c.close();
        }
        if (displayName == null) {
            Cursor nameCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                    ContactsContract.Contacts._ID + " = ?", new String[]{contactId}, null);
            if (nameCursor != null) {
                if (nameCursor.moveToFirst()) {
                    displayName = nameCursor.getString(0);
                }
                nameCursor.close();
            }
        }
    }

    private static String string(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 ? null : c.getString(i);
    }

    private static int integer(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 ? 0 : c.getInt(i);
    }

    /**
     * Writes this contact as one vCard 3.0 entry.
     */
    public void writeVCard(Writer writer) throws IOException {
        writer.write("BEGIN:VCARD\r\n");
        writer.write("VERSION:3.0\r\n");
        writer.write("N:" + escape(familyName) + ";" + escape(givenName) + ";;;\r\n");
        writer.write("FN:" + escape(displayName) + "\r\n");
        if (organization != null) {
            writer.write("ORG:" + escape(organization) + "\r\n");
        }
        if (title != null) {
            writer.write("TITLE:" + escape(title) + "\r\n");
        }
        for (Item phone : phones) {
            writer.write("TEL;TYPE=" + phoneType(phone.type) + ":" + escape(phone.value) + "\r\n");
        }
        for (Item email : emails) {
            writer.write("EMAIL;TYPE=" + emailType(email.type) + ":" + escape(email.value) + "\r\n");
        }
        for (String address : addresses) {
            writer.write("LABEL:" + escape(address) + "\r\n");
        }
        if (note != null) {
            writer.write("NOTE:" + escape(note) + "\r\n");
        }
        writer.write("END:VCARD\r\n");
        writer.flush();
    }

    /**
     * Reads the next vCard of the file into this object. Returns the number of properties read,
     * or -1 when the file holds no further vCard.
     */
    public int parseVCard(BufferedReader reader) throws IOException {
        clear();
        String line;
        boolean inCard = false;
        int count = 0;
        String pending = null;
        while ((line = reader.readLine()) != null) {
            if (!inCard) {
                if (line.trim().equalsIgnoreCase("BEGIN:VCARD")) {
                    inCard = true;
                }
                continue;
            }
            // Folded lines go on with a leading space or tab.
            if ((line.startsWith(" ") || line.startsWith("\t")) && pending != null) {
                pending = pending + line.substring(1);
                continue;
            }
            if (pending != null) {
                if (property(pending)) {
                    count++;
                }
            }
            pending = line;
            if (line.trim().equalsIgnoreCase("END:VCARD")) {
                return count;
            }
        }
        return inCard ? count : -1;
    }

    /**
     * Takes one unfolded property line; returns false for the lines that carry no contact data.
     */
    private boolean property(String line) {
        int colon = line.indexOf(':');
        if (colon < 0) {
            return false;
        }
        String head = line.substring(0, colon);
        String value = line.substring(colon + 1);
        String[] params = head.split(";");
        String name = params[0].toUpperCase();
        String typeParam = "";
        for (int i = 1; i < params.length; i++) {
            typeParam += params[i].toUpperCase() + ";";
        }
        if (name.equals("FN")) {
            displayName = unescape(value);
        } else if (name.equals("N")) {
            String[] parts = value.split(";", -1);
            familyName = emptyToNull(unescape(parts[0]));
            givenName = parts.length > 1 ? emptyToNull(unescape(parts[1])) : null;
        } else if (name.equals("TEL")) {
            phones.add(new Item(phoneTypeOf(typeParam), unescape(value)));
        } else if (name.equals("EMAIL")) {
            emails.add(new Item(emailTypeOf(typeParam), unescape(value)));
        } else if (name.equals("ORG")) {
            organization = unescape(value.split(";", -1)[0]);
        } else if (name.equals("TITLE")) {
            title = unescape(value);
        } else if (name.equals("LABEL")) {
            addresses.add(unescape(value));
        } else if (name.equals("ADR")) {
            StringBuilder sb = new StringBuilder();
            for (String part : value.split(";", -1)) {
                String p = unescape(part);
                if (p.length() > 0) {
                    if (sb.length() > 0) {
                        sb.append(' ');
                    }
                    sb.append(p);
                }
            }
            if (sb.length() > 0) {
                addresses.add(sb.toString());
            }
        } else if (name.equals("NOTE")) {
            note = unescape(value);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Inserts this contact into the system address book as a new raw contact (no account). A
     * groupId above 0 also puts it into that group; starred marks it as a favourite.
     */
    public void addContact(Context context, long groupId, boolean starred) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .withValue(RawContacts.STARRED, starred ? 1 : 0)
                .build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, displayName)
                .withValue(StructuredName.FAMILY_NAME, familyName)
                .withValue(StructuredName.GIVEN_NAME, givenName)
                .build());
        for (Item phone : phones) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, phone.value)
                    .withValue(Phone.TYPE, phone.type)
                    .build());
        }
        for (Item email : emails) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                    .withValue(Email.ADDRESS, email.value)
                    .withValue(Email.TYPE, email.type)
                    .build());
        }
        if (organization != null || title != null) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
                    .withValue(Organization.COMPANY, organization)
                    .withValue(Organization.TITLE, title)
                    .build());
        }
        for (String address : addresses) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(StructuredPostal.FORMATTED_ADDRESS, address)
                    .build());
        }
        if (note != null) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
                    .withValue(Note.NOTE, note)
                    .build());
        }
        if (groupId > 0) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
                    .withValue(GroupMembership.GROUP_ROW_ID, groupId)
                    .build());
        }
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String phoneType(int type) {
        switch (type) {
            case Phone.TYPE_HOME:
                return "HOME";
            case Phone.TYPE_MOBILE:
                return "CELL";
            case Phone.TYPE_WORK:
                return "WORK";
            case Phone.TYPE_FAX_WORK:
                return "WORK,FAX";
            case Phone.TYPE_FAX_HOME:
                return "HOME,FAX";
            default:
                return "VOICE";
        }
    }

    private static int phoneTypeOf(String params) {
        if (params.contains("FAX")) {
            return params.contains("HOME") ? Phone.TYPE_FAX_HOME : Phone.TYPE_FAX_WORK;
        }
        if (params.contains("CELL")) {
            return Phone.TYPE_MOBILE;
        }
        if (params.contains("HOME")) {
            return Phone.TYPE_HOME;
        }
        if (params.contains("WORK")) {
            return Phone.TYPE_WORK;
        }
        return Phone.TYPE_OTHER;
    }

    private static String emailType(int type) {
        switch (type) {
            case Email.TYPE_HOME:
                return "HOME";
            case Email.TYPE_WORK:
                return "WORK";
            default:
                return "INTERNET";
        }
    }

    private static int emailTypeOf(String params) {
        if (params.contains("HOME")) {
            return Email.TYPE_HOME;
        }
        if (params.contains("WORK")) {
            return Email.TYPE_WORK;
        }
        return Email.TYPE_OTHER;
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
                .replace("\r\n", "\\n").replace("\n", "\\n");
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' && i + 1 < s.length()) {
                char next = s.charAt(++i);
                sb.append(next == 'n' || next == 'N' ? '\n' : next);
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    private static String emptyToNull(String s) {
        return s == null || s.length() == 0 ? null : s;
    }
}

package cn.drasalio.backup.contact;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * One contact, read from or written to the phone's contacts and a vCard (3.0) file: name, phone
 * numbers, e-mails, organisation, postal addresses and note. One object is reused for many
 * contacts: each read starts from empty fields.
 */
public class Contact {

    /** a value with its type: a Phone/Email/StructuredPostal TYPE_* constant */
    public static class TypedValue {
        public final int type;
        public final String value;

        public TypedValue(int type, String value) {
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
    public final List<TypedValue> phones = new ArrayList<TypedValue>();
    public final List<TypedValue> emails = new ArrayList<TypedValue>();
    public final List<TypedValue> addresses = new ArrayList<TypedValue>();

    private void clear() {
        displayName = familyName = givenName = organization = title = note = null;
        phones.clear();
        emails.clear();
        addresses.clear();
    }

    /**
     * Reads the contact with the given Contacts._ID from the phone.
     */
    public void getContactInfoFromPhone(String id, ContentResolver resolver) {
        clear();
        Cursor c = resolver.query(Data.CONTENT_URI,
                new String[]{Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4},
                Data.CONTACT_ID + "=?", new String[]{id}, null);
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                String mime = c.getString(0);
                String data1 = c.getString(1);
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                    displayName = data1;
                    givenName = c.getString(2);
                    familyName = c.getString(3);
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                    if (!TextUtils.isEmpty(data1)) phones.add(new TypedValue(c.getInt(2), data1));
                } else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
                    if (!TextUtils.isEmpty(data1)) emails.add(new TypedValue(c.getInt(2), data1));
                } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
                    if (!TextUtils.isEmpty(data1)) addresses.add(new TypedValue(c.getInt(2), data1));
                } else if (Organization.CONTENT_ITEM_TYPE.equals(mime)) {
                    organization = data1;
                    title = c.getString(4);
                } else if (Note.CONTENT_ITEM_TYPE.equals(mime)) {
                    note = data1;
                }
            }
        } finally {
            c.close();
        }
    }

    // ---------------------------------------------------------------- vCard writing

    public void writeVCard(BufferedWriter w) throws IOException {
        w.write("BEGIN:VCARD\r\n");
        w.write("VERSION:3.0\r\n");
        w.write("N:" + escape(familyName) + ";" + escape(givenName) + ";;;\r\n");
        w.write("FN:" + escape(displayName != null ? displayName : join(givenName, familyName)) + "\r\n");
        for (TypedValue p : phones) {
            w.write("TEL;TYPE=" + phoneType(p.type) + ":" + escape(p.value) + "\r\n");
        }
        for (TypedValue e : emails) {
            w.write("EMAIL;TYPE=" + emailType(e.type) + ":" + escape(e.value) + "\r\n");
        }
        for (TypedValue a : addresses) {
            w.write("ADR;TYPE=" + addressType(a.type) + ":;;" + escape(a.value) + ";;;;\r\n");
        }
        if (!TextUtils.isEmpty(organization)) {
            w.write("ORG:" + escape(organization) + "\r\n");
        }
        if (!TextUtils.isEmpty(title)) {
            w.write("TITLE:" + escape(title) + "\r\n");
        }
        if (!TextUtils.isEmpty(note)) {
            w.write("NOTE:" + escape(note) + "\r\n");
        }
        w.write("END:VCARD\r\n");
    }

    private static String join(String a, String b) {
        if (TextUtils.isEmpty(a)) return b;
        if (TextUtils.isEmpty(b)) return a;
        return a + " " + b;
    }

    private static String escape(String s) {
        if (s == null) return "";
        return s.replace("\\", "\\\\").replace("\r\n", "\\n").replace("\n", "\\n").replace(",", "\\,").replace(";", "\\;");
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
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

    private static String phoneType(int type) {
        switch (type) {
            case Phone.TYPE_HOME: return "HOME";
            case Phone.TYPE_MOBILE: return "CELL";
            case Phone.TYPE_WORK: return "WORK";
            case Phone.TYPE_FAX_WORK: return "WORK,FAX";
            case Phone.TYPE_FAX_HOME: return "HOME,FAX";
            case Phone.TYPE_PAGER: return "PAGER";
            default: return "VOICE";
        }
    }

    private static String emailType(int type) {
        switch (type) {
            case Email.TYPE_HOME: return "HOME";
            case Email.TYPE_WORK: return "WORK";
            default: return "INTERNET";
        }
    }

    private static String addressType(int type) {
        switch (type) {
            case StructuredPostal.TYPE_HOME: return "HOME";
            case StructuredPostal.TYPE_WORK: return "WORK";
            default: return "POSTAL";
        }
    }

    // ---------------------------------------------------------------- vCard reading

    /**
     * Reads the next vCard of the file into this object.
     *
     * @return how many properties the card had; -1 at the end of the file
     */
    public int parseVCard(BufferedReader r) throws IOException {
        clear();
        String line;
        // skips to the start of the next card
        while ((line = r.readLine()) != null) {
            if (line.trim().equalsIgnoreCase("BEGIN:VCARD")) {
                break;
            }
        }
        if (line == null) {
            return -1;
        }
        int count = 0;
        String pending = null;
        while ((line = r.readLine()) != null) {
            if (pending != null && (line.startsWith(" ") || line.startsWith("\t"))) {
                // a folded line continues the one before
                pending += line.substring(1);
                continue;
            }
            if (pending != null && pending.endsWith("=") && pending.toUpperCase().contains("QUOTED-PRINTABLE")) {
                // a soft line break of quoted-printable
                pending = pending.substring(0, pending.length() - 1) + line;
                continue;
            }
            if (pending != null) {
                if (parseProperty(pending)) count++;
            }
            if (line.trim().equalsIgnoreCase("END:VCARD")) {
                pending = null;
                break;
            }
            pending = line;
        }
        if (pending != null && parseProperty(pending)) {
            count++;
        }
        return count;
    }

    private boolean parseProperty(String line) {
        int colon = line.indexOf(':');
        if (colon <= 0) {
            return false;
        }
        String[] nameParams = line.substring(0, colon).split(";");
        String name = nameParams[0].toUpperCase();
        int dot = name.indexOf('.');
        if (dot >= 0) {
            name = name.substring(dot + 1); // item1.TEL
        }
        String params = line.substring(0, colon).toUpperCase();
        String value = line.substring(colon + 1);
        if (params.contains("QUOTED-PRINTABLE")) {
            value = decodeQuotedPrintable(value, charsetOf(nameParams));
        }
        if ("N".equals(name)) {
            String[] parts = value.split("(?<!\\\\);", -1);
            familyName = parts.length > 0 ? unescape(parts[0]) : null;
            givenName = parts.length > 1 ? unescape(parts[1]) : null;
        } else if ("FN".equals(name)) {
            displayName = unescape(value);
        } else if ("TEL".equals(name)) {
            phones.add(new TypedValue(parsePhoneType(params), unescape(value)));
        } else if ("EMAIL".equals(name)) {
            emails.add(new TypedValue(params.contains("WORK") ? Email.TYPE_WORK
                    : params.contains("HOME") ? Email.TYPE_HOME : Email.TYPE_OTHER, unescape(value)));
        } else if ("ADR".equals(name)) {
            StringBuilder sb = new StringBuilder();
            for (String part : value.split("(?<!\\\\);", -1)) {
                if (part.length() > 0) {
                    if (sb.length() > 0) sb.append(' ');
                    sb.append(unescape(part));
                }
            }
            addresses.add(new TypedValue(params.contains("WORK") ? StructuredPostal.TYPE_WORK
                    : params.contains("HOME") ? StructuredPostal.TYPE_HOME : StructuredPostal.TYPE_OTHER, sb.toString()));
        } else if ("ORG".equals(name)) {
            organization = unescape(value.replaceAll("(?<!\\\\);+$", ""));
        } else if ("TITLE".equals(name)) {
            title = unescape(value);
        } else if ("NOTE".equals(name)) {
            note = unescape(value);
        } else {
            return false;
        }
        return true;
    }

    private static int parsePhoneType(String params) {
        boolean fax = params.contains("FAX");
        if (params.contains("CELL")) return Phone.TYPE_MOBILE;
        if (params.contains("PAGER")) return Phone.TYPE_PAGER;
        if (params.contains("WORK")) return fax ? Phone.TYPE_FAX_WORK : Phone.TYPE_WORK;
        if (params.contains("HOME")) return fax ? Phone.TYPE_FAX_HOME : Phone.TYPE_HOME;
        return Phone.TYPE_OTHER;
    }

    private static String charsetOf(String[] params) {
        for (String p : params) {
            if (p.toUpperCase().startsWith("CHARSET=")) {
                return p.substring("CHARSET=".length());
            }
        }
        return "UTF-8";
    }

    private static String decodeQuotedPrintable(String value, String charset) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '=' && i + 2 < value.length()) {
                try {
                    out.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                } catch (NumberFormatException e) {
                    // not an escape: kept as it is
                }
            }
            out.write(ch);
        }
        try {
            return out.toString(charset);
        } catch (UnsupportedEncodingException e) {
            return out.toString();
        }
    }

    // ---------------------------------------------------------------- writing to the phone

    /**
     * Puts this contact into the phone's contacts.
     *
     * @param rawContactId the raw contact to write into; 0 makes a new one
     * @param replace      with a raw contact given, drop its present data first
     */
    public void addContact(Context context, long rawContactId, boolean replace) {
        ContentResolver resolver = context.getContentResolver();
        if (rawContactId <= 0) {
            Uri uri = resolver.insert(RawContacts.CONTENT_URI, new android.content.ContentValues());
            if (uri == null) {
                return;
            }
            rawContactId = ContentUris.parseId(uri);
        } else if (replace) {
            resolver.delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=?", new String[]{String.valueOf(rawContactId)});
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        if (displayName != null || givenName != null || familyName != null) {
            ops.add(newData(rawContactId, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, displayName)
                    .withValue(StructuredName.GIVEN_NAME, givenName)
                    .withValue(StructuredName.FAMILY_NAME, familyName).build());
        }
        for (TypedValue p : phones) {
            ops.add(newData(rawContactId, Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, p.value).withValue(Phone.TYPE, p.type).build());
        }
        for (TypedValue e : emails) {
            ops.add(newData(rawContactId, Email.CONTENT_ITEM_TYPE)
                    .withValue(Email.ADDRESS, e.value).withValue(Email.TYPE, e.type).build());
        }
        for (TypedValue a : addresses) {
            ops.add(newData(rawContactId, StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(StructuredPostal.FORMATTED_ADDRESS, a.value).withValue(StructuredPostal.TYPE, a.type).build());
        }
        if (organization != null || title != null) {
            ops.add(newData(rawContactId, Organization.CONTENT_ITEM_TYPE)
                    .withValue(Organization.COMPANY, organization).withValue(Organization.TITLE, title).build());
        }
        if (note != null) {
            ops.add(newData(rawContactId, Note.CONTENT_ITEM_TYPE).withValue(Note.NOTE, note).build());
        }
        try {
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            cn.drasalio.android.log.Log.e("Contact", "add contact " + displayName, e);
        }
    }

    private static ContentProviderOperation.Builder newData(long rawContactId, String mimeType) {
        return ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValue(Data.RAW_CONTACT_ID, rawContactId)
                .withValue(Data.MIMETYPE, mimeType);
    }
}

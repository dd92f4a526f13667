package com.jalnedex.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.backup.activity.BackUpManagerActivity;
import com.jalnedex.backup.activity.ContactsManagerActivity;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;
import com.jalnedex.host.SystemProviders;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Contacts backup from the backup settings screen: the phone's contacts go to the cloud as an
 * encrypted vCard and come back from there into the phone's contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsBackupTest {

    private static final String PHONE = "13500000002";

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Servers servers = Servers.forTestOnWifi();

    @Before
    public void signIn() throws Exception {
        servers.cloud.addUser(PHONE, "cloud2");
        SignedIn.as(servers, PHONE, "secret2");
        SystemProviders.install();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    private String names() {
        StringBuilder out = new StringBuilder();
        Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, ContactsContract.Contacts.DISPLAY_NAME);
        while (c.moveToNext()) {
            out.append(c.getString(0)).append(';');
        }
        c.close();
        return out.toString();
    }

    @Test
    public void contactsAreBackedUpToTheCloudAndRestored() {
        ContentResolver resolver = app.getContentResolver();
        SystemProviders.addContact(resolver, "Han Meimei", "13933334444");
        SystemProviders.addContact(resolver, "Li Lei", "13911112222");

        BackUpManagerActivity settings = Robolectric.buildActivity(BackUpManagerActivity.class).setup().get();
        settings.findViewById(R.id.address_book_backup).performClick();
        Intent next = MainLooper.nextScreen(settings);
        assertEquals(ContactsManagerActivity.class.getName(), next.getComponent().getClassName());
        ContactsManagerActivity contacts = Robolectric.buildActivity(ContactsManagerActivity.class, next).setup().get();
        // the screen's cloud login (token, then the cloud session) is done
        MainLooper.idleUntil(() -> !"".equals(ReflectionHelpers.getField(contacts, "mcurrentAccount")));
        TextView backup = contacts.findViewById(R.id.backup_btn_text);
        TextView restore = contacts.findViewById(R.id.restore_btn_text);

        contacts.findViewById(R.id.up_contacts_button).performClick();
        MainLooper.idleUntil(() -> app.getString(R.string.ysx_backup_cb_success).equals(backup.getText().toString()));

        // a new phone: no contacts; restore brings the backed-up ones
        resolver.delete(ContactsContract.Data.CONTENT_URI, null, null);
        resolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        resolver.delete(ContactsContract.Contacts.CONTENT_URI, null, null);
        // the screen shows its buttons again 3 s after the backup
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        contacts.findViewById(R.id.down_contacts_button4).performClick();
        MainLooper.idleUntil(() -> app.getString(R.string.ysx_restore_cb_success).equals(restore.getText().toString()));
        assertEquals("Han Meimei;Li Lei;", names());
    }
}

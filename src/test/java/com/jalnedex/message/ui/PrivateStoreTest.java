package com.jalnedex.message.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.widget.EditText;
import android.widget.ListView;

import com.jalnedex.R;
import com.jalnedex.host.LoggedIn;
import com.jalnedex.host.ScreenText;
import com.jalnedex.host.SystemProviders;
import com.jalnedex.message.cache.ContactCache;
import com.jalnedex.message.dao.EncryptionContact;
import com.jalnedex.message.manager.CallLogManager;
import com.jalnedex.message.manager.ContactManager;
import com.jalnedex.message.manager.MessageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The private store of contacts, messages and call logs: the phone's own rows come from its
 * contacts, SMS and call-log providers; the screens are started as the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateStoreTest {

    private Application app;

    /** Each test logs in as its own account: the private store is that account's database. */
    private void loggedInAs(String chivalrousNum) {
        app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.as(app, chivalrousNum, "13800000000", "13800000000");
        SystemProviders.install();
    }

    /** Runs the main looper until the import threads are done (bounded). */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Cancels the newest progress dialog (a screen's loading dialog). */
    private static void cancelLoading() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(R.id.iv_cancel) != null) {
                shown.get(i).findViewById(R.id.iv_cancel).performClick();
                return;
            }
        }
    }

    private int count(Uri uri) {
        Cursor c = app.getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void systemContactsMessagesAndCallLogsMoveIntoThePrivateStore() {
        loggedInAs("100001");
        SystemProviders.addContact(app.getContentResolver(), "Li Lei", "13911112222");
        SystemProviders.addContact(app.getContentResolver(), "Han Meimei", "13933334444");

        // contacts: every system contact listed, all chosen, imported
        LoadSystemContactActivity load = Robolectric.buildActivity(LoadSystemContactActivity.class).setup().get();
        waitFor(() -> ContactCache.getInstance().contacts.size() == 2);
        load.findViewById(R.id.activity_loadsystemcontact_button_selectall).performClick();
        load.findViewById(R.id.activity_loadsystemcontact_button_load).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.contact_submit).performClick();
        waitFor(() -> ContactManager.getInstance().getContacts(app).size() == 2);

        String shown = ScreenText.of(Robolectric.buildActivity(ContactListActivity.class).setup().get());
        assertTrue(shown, shown.contains("Li Lei") && shown.contains("Han Meimei"));

        // messages: one row per system thread; both threads moved, the system copies deleted
        SystemProviders.addSms(app.getContentResolver(), 7, "13911112222", "see you at eight", 1765000000000L, 1);
        SystemProviders.addSms(app.getContentResolver(), 7, "13911112222", "fine", 1765000060000L, 2);
        SystemProviders.addSms(app.getContentResolver(), 8, "13955556666", "your parcel", 1765000120000L, 1);
        LoadSystemMessageActivity sms = Robolectric.buildActivity(LoadSystemMessageActivity.class).setup().get();
        ListView threads = sms.findViewById(R.id.list_view);
        waitFor(() -> threads.getAdapter() != null && threads.getAdapter().getCount() == 2);
        sms.findViewById(R.id.select_all_button).performClick();
        sms.findViewById(R.id.commit).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.check_box_1).performClick();
        confirm.findViewById(R.id.submit).performClick();
        waitFor(() -> MessageManager.getInstance().getMessageList(app).size() == 2);
        assertEquals(2, MessageManager.getInstance().queryMessages(app, "13911112222", "date", true).size());
        waitFor(() -> count(Uri.parse("content://sms/")) == 0);
        shown = ScreenText.of(Robolectric.buildActivity(MessageThreadListActivity.class).setup().get());
        assertTrue(shown, shown.contains("Li Lei") && shown.contains("13955556666"));

        // call logs: the system log listed, both entries moved, the system entries kept
        SystemProviders.addCall(app.getContentResolver(), "13933334444", "Han Meimei", 1765000180000L, 65, CallLog.Calls.INCOMING_TYPE);
        SystemProviders.addCall(app.getContentResolver(), "13977778888", null, 1765000240000L, 0, CallLog.Calls.MISSED_TYPE);
        LoadSystemRecordActivity calls = Robolectric.buildActivity(LoadSystemRecordActivity.class).setup().get();
        waitFor(() -> ContactCache.getInstance().callLogs.size() == 2);
        calls.findViewById(R.id.activity_loadsystemrecord_button_selectall).performClick();
        calls.findViewById(R.id.activity_loadsystemrecord_button_load).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        waitFor(() -> CallLogManager.getInstance().loadCallLogs(app, null).size() == 2);
        assertEquals(2, count(CallLog.Calls.CONTENT_URI));
        shown = ScreenText.of(Robolectric.buildActivity(CallLogListActivity.class).setup().get());
        assertTrue(shown, shown.contains("Han Meimei") && shown.contains("13977778888"));
    }

    @Test
    public void aPrivateContactIsAddedEditedAndDeleted() {
        loggedInAs("100002");
        SystemProviders.addContact(app.getContentResolver(), "Li Lei", "13911112222");
        SystemProviders.addSms(app.getContentResolver(), 7, "13911112222", "see you at eight", 1765000000000L, 1);
        SystemProviders.addCall(app.getContentResolver(), "13911112222", "Li Lei", 1765000180000L, 65, CallLog.Calls.INCOMING_TYPE);

        // added by hand: the number's system messages and calls come along
        EditContactActivity add = Robolectric.buildActivity(EditContactActivity.class,
                EditContactActivity.createIntent(app, null, 0)).setup().get();
        ((EditText) add.findViewById(R.id.activity_editcontact_edittext_nameinput)).setText("Lei");
        ((EditText) add.findViewById(R.id.activity_editcontact_edittext_phoneinput)).setText("13911112222");
        add.findViewById(R.id.activity_editcontact_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(add.isFinishing());
        EncryptionContact stored = ContactManager.getInstance().getContact(app, "13911112222");
        assertEquals("Lei", stored.getContactName());
        assertEquals(1, MessageManager.getInstance().findMessages(app, "13911112222", "date", true).size());
        assertEquals(1, CallLogManager.getInstance().findCallLogs(app, "13911112222").size());

        // edited
        EditContactActivity edit = Robolectric.buildActivity(EditContactActivity.class,
                EditContactActivity.createIntent(app, stored.get_id(), 1)).setup().get();
        EditText name = edit.findViewById(R.id.activity_editcontact_edittext_nameinput);
        assertEquals("Lei", name.getText().toString());
        name.setText("Li Lei (work)");
        edit.findViewById(R.id.activity_editcontact_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Li Lei (work)", ContactManager.getInstance().getContact(app, "13911112222").getContactName());
        assertEquals(1, ContactManager.getInstance().getContacts(app).size());

        // deleted from the contact list, with its messages and calls
        ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.list_view);
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(0);
        list.findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ContactManager.getInstance().getContacts(app).size());
        assertEquals(0, MessageManager.getInstance().findMessages(app, "13911112222", "date", true).size());
        assertEquals(0, CallLogManager.getInstance().findCallLogs(app, "13911112222").size());
        String shown = ScreenText.of(list);
        assertTrue(shown, !shown.contains("Li Lei"));
    }

    @Test
    public void importsAfterACancelledLoadCopyBeforeTheSystemRowsAreDeleted() {
        loggedInAs("100021");
        SystemProviders.addContact(app.getContentResolver(), "Li Lei", "13911112222");
        SystemProviders.addSms(app.getContentResolver(), 7, "13911112222", "see you at eight", 1765000000000L, 1);
        SystemProviders.addCall(app.getContentResolver(), "13911112222", "Li Lei", 1765000180000L, 65, CallLog.Calls.INCOMING_TYPE);

        // each screen's loading dialog is cancelled, then the list is imported
        LoadSystemContactActivity load = Robolectric.buildActivity(LoadSystemContactActivity.class).setup().get();
        cancelLoading();
        waitFor(() -> ContactCache.getInstance().contacts.size() == 1);
        load.findViewById(R.id.activity_loadsystemcontact_button_selectall).performClick();
        load.findViewById(R.id.activity_loadsystemcontact_button_load).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.contact_submit).performClick();
        waitFor(() -> ContactManager.getInstance().getContacts(app).size() == 1);

        // messages and calls with delete ticked: the system rows go once they are copied
        LoadSystemMessageActivity sms = Robolectric.buildActivity(LoadSystemMessageActivity.class).setup().get();
        cancelLoading();
        ListView threads = sms.findViewById(R.id.list_view);
        waitFor(() -> threads.getAdapter() != null && threads.getAdapter().getCount() == 1);
        sms.findViewById(R.id.select_all_button).performClick();
        sms.findViewById(R.id.commit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.check_box_1).performClick();
        confirm.findViewById(R.id.submit).performClick();
        waitFor(() -> count(Uri.parse("content://sms/")) == 0);
        assertEquals(1, MessageManager.getInstance().queryMessages(app, "13911112222", "date", true).size());

        LoadSystemRecordActivity calls = Robolectric.buildActivity(LoadSystemRecordActivity.class).setup().get();
        cancelLoading();
        waitFor(() -> ContactCache.getInstance().callLogs.size() == 1);
        calls.findViewById(R.id.activity_loadsystemrecord_button_selectall).performClick();
        calls.findViewById(R.id.activity_loadsystemrecord_button_load).performClick();
        confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.check_box_1).performClick();
        confirm.findViewById(R.id.submit).performClick();
        waitFor(() -> count(CallLog.Calls.CONTENT_URI) == 0);
        assertEquals(1, CallLogManager.getInstance().findCallLogs(app, "13911112222").size());
    }

    @Test
    public void editingAnImportedContactKeepsTheSystemNameRow() {
        loggedInAs("100022");
        SystemProviders.addContact(app.getContentResolver(), "Li Lei", "13911112222");
        LoadSystemContactActivity load = Robolectric.buildActivity(LoadSystemContactActivity.class).setup().get();
        waitFor(() -> ContactCache.getInstance().contacts.size() == 1);
        load.findViewById(R.id.activity_loadsystemcontact_button_selectall).performClick();
        load.findViewById(R.id.activity_loadsystemcontact_button_load).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.contact_submit).performClick();
        waitFor(() -> ContactManager.getInstance().getContacts(app).size() == 1);

        EditContactActivity edit = Robolectric.buildActivity(EditContactActivity.class, EditContactActivity.createIntent(app,
                ContactManager.getInstance().getContact(app, "13911112222").get_id(), 1)).setup().get();
        ((EditText) edit.findViewById(R.id.activity_editcontact_edittext_nameinput)).setText("Li Lei (work)");
        edit.findViewById(R.id.activity_editcontact_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Cursor c = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{StructuredName.GIVEN_NAME},
                ContactsContract.Data.MIMETYPE + " = ?", new String[]{StructuredName.CONTENT_ITEM_TYPE}, null);
        assertTrue(c.moveToFirst());
        assertEquals("Li Lei (work)", c.getString(0));
        c.close();
    }
}

package com.jalnedex.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.host.LoggedIn;
import com.jalnedex.host.ScreenText;
import com.jalnedex.host.SystemProviders;
import com.jalnedex.message.manager.MessageManager;
import com.jalnedex.message.ui.EditContactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Deleting private messages: the conversation screen's edit button opens the multi-select list.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteMessagesTest {

    @Test
    public void chosenMessagesOfAConversationAreDeleted() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.as(app, "100003", "13800000000", "13800000000");
        SystemProviders.install();
        SystemProviders.addContact(app.getContentResolver(), "Li Lei", "13911112222");
        SystemProviders.addSms(app.getContentResolver(), 7, "13911112222", "see you at eight", 1765000000000L, 1);
        SystemProviders.addSms(app.getContentResolver(), 7, "13911112222", "fine", 1765000060000L, 2);
        SystemProviders.addSms(app.getContentResolver(), 7, "13911112222", "on my way", 1765000120000L, 1);
        // the private contact, added with the number's messages
        EditContactActivity add = Robolectric.buildActivity(EditContactActivity.class,
                EditContactActivity.createIntent(app, null, 0)).setup().get();
        ((EditText) add.findViewById(R.id.activity_editcontact_edittext_nameinput)).setText("Li Lei");
        ((EditText) add.findViewById(R.id.activity_editcontact_edittext_phoneinput)).setText("13911112222");
        add.findViewById(R.id.activity_editcontact_button_ok).performClick();
        assertEquals(3, MessageManager.getInstance().findMessages(app, "13911112222", "date", true).size());

        // the conversation, then its edit button
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class,
                MessageActivity.createIntent(app, "13911112222")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Object titleBar = ReflectionHelpers.getField(chat, "titleBar");
        ((TextView) ReflectionHelpers.getField(titleBar, "rightButton")).performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(DeleteMessageActivity.class.getName(), next.getComponent().getClassName());

        DeleteMessageActivity delete = Robolectric.buildActivity(DeleteMessageActivity.class, next).setup().get();
        ListView rows = delete.findViewById(R.id.list_view);
        shadowOf(rows).populateItems();
        assertEquals(3, rows.getAdapter().getCount());
        shadowOf(rows).performItemClick(0);
        shadowOf(rows).performItemClick(2);
        delete.findViewById(R.id.delete_layout).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.delete_message_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, MessageManager.getInstance().findMessages(app, "13911112222", "date", true).size());
        assertEquals("fine", MessageManager.getInstance().findMessages(app, "13911112222", "date", true).get(0).getMessageContext());
        String shown = ScreenText.of(delete);
        assertTrue(shown, shown.contains("fine") && !shown.contains("on my way"));
    }
}

package cn.drasalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import cn.drasalio.android.message.IMessageActionService;
import cn.drasalio.android.message.MessageInfo;

import com.jalnedex.host.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

    @Rule
    public final Servers servers = Servers.forTest();

    private static Bundle answer(Bound.Answer a) {
        return (Bundle) a.get().getResult();
    }

    private static int unread(IMessageActionService msgs) throws Exception {
        Bound.Answer a = new Bound.Answer();
        msgs.getUnreadCnt("gina", a);
        return answer(a).getInt("file");
    }

    @Test
    public void messages() throws Exception {
        servers.cloud.addUser("gina", "pw");
        long id = servers.cloud.addMessage("gina", "Welcome", "Your space is ready");
        Bound.login("gina", "pw");
        IMessageActionService msgs = IMessageActionService.Stub.asInterface(
                Bound.bind(MidConstants.ACTION_SERV_MESSAGE));

        assertEquals(1, unread(msgs));
        Bound.Answer listed = new Bound.Answer();
        msgs.listMessage("gina", false, 1, 20, listed);
        ArrayList<MessageInfo> rows = answer(listed).getParcelableArrayList("files");
        assertEquals(1, rows.size());
        assertEquals(id, rows.get(0).msgid);
        Bound.Answer one = new Bound.Answer();
        msgs.getMessage("gina", id, one);
        MessageInfo message = answer(one).getParcelable("file");
        assertTrue(message.json, message.json.contains("Your space is ready"));

        Bound.Answer read = new Bound.Answer();
        msgs.setRead("gina", new long[] {id}, read);
        read.get();
        assertEquals(0, unread(msgs));

        Bound.Answer removed = new Bound.Answer();
        msgs.removeMessage("gina", new long[] {id}, removed);
        removed.get();
        Bound.Answer after = new Bound.Answer();
        msgs.listMessage("gina", true, 1, 20, after);
        assertEquals(0, answer(after).getParcelableArrayList("files").size());
    }
}

package cn.drasalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.drasalio.android.user.IAccountService;
import cn.drasalio.android.utils.StringUtil;

import com.jalnedex.host.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {

    @Rule
    public final Servers servers = Servers.forTest();

    @Test
    public void loginAndLogout() throws Exception {
        servers.cloud.addUser("alice", "secret");
        String url = StringUtil.getServerUri("http", "127.0.0.1", String.valueOf(servers.cloud.port()));
        IAccountService account = IAccountService.Stub.asInterface(Bound.bind(MidConstants.ACTION_SERV_ACCOUNT));

        // a wrong password is refused by the server, and nobody is logged in
        Bound.Answer refused = new Bound.Answer();
        account.login("alice", "wrong", "name", url, true, false, refused);
        Bound.waitFor(() -> refused.done);
        assertTrue(!refused.result.isSuccess());

        Bound.Answer in = new Bound.Answer();
        account.login("alice", "secret", "name", url, true, false, in);
        assertNotNull(in.get().getBundle().getString("message"));
        assertEquals("alice", account.getCurrentAccount());
        Bound.Answer checked = new Bound.Answer();
        account.isLogined("alice", checked);
        checked.get();

        Bound.Answer out = new Bound.Answer();
        account.logout("alice", out);
        out.get();
        Bound.Answer after = new Bound.Answer();
        account.isLogined("alice", after);
        Bound.waitFor(() -> after.done);
        assertTrue(!after.result.isSuccess());
    }
}

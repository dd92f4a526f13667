package cn.drasalio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.drasalio.android.utils.Preferences;

import com.jalnedex.R;
import com.jalnedex.host.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SetIpActivityTest {

    @Rule
    public final Servers servers = Servers.forTest();

    @Test
    public void serverAddressSetFromTheLoginFormReachesTheServer() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        servers.cloud.addUser("alice", "secret");
        // the address the app had before: nothing answers there
        Preferences.getCommon(app).edit().putString("server_ip", "127.0.0.1").putString("server_port", "1").commit();
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<LoginActivity> loginController = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = loginController.get();
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.btn_ipset).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SetIpActivity.class.getName(), next.getComponent().getClassName());

        SetIpActivity setIp = Robolectric.buildActivity(SetIpActivity.class, next).setup().get();
        ((EditText) setIp.findViewById(R.id.edit_login_ip)).setText("127.0.0.1");
        ((EditText) setIp.findViewById(R.id.edit_login_port)).setText(String.valueOf(servers.cloud.port()));
        setIp.onBackPressed();
        assertTrue(setIp.isFinishing());
        assertEquals(String.valueOf(servers.cloud.port()), Preferences.getCommon(app).getString("server_port", null));

        // back on the login form: the login goes to the address just set
        loginController.pause().resume();
        ((EditText) login.findViewById(R.id.edit_login_name)).setText("alice");
        ((EditText) login.findViewById(R.id.edit_login_pass)).setText("secret");
        login.findViewById(R.id.btn_login).performClick();
        Intent home = null;
        for (int i = 0; i < 500 && home == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            home = shadowOf(login).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }
}

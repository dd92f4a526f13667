package com.jalnedex.activity.LoginAndRegister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.drasalio.android.activity.HomeActivity;

import com.jalnedex.R;
import com.jalnedex.host.Servers;

import static com.jalnedex.host.MainLooper.idleUntil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Servers servers;

    @Before
    public void startServers() throws Exception {
        servers = Servers.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    private void typeAndLogin(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_userpwd)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneReachesHome() {
        Application app = RuntimeEnvironment.getApplication();
        servers.account.addUser("13800000001", "secret1");
        // WelcomeActivity opens the login screen with login=1 when nobody has logged in
        Intent start = new Intent(app, LoginActivity.class).putExtra("login", 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the screen asks for its runtime permissions first
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(login).getNextStartedActivity().getAction());

        typeAndLogin(login, "13800000001", "wrong");
        String refused = app.getString(R.string.ysx_account_password_error);
        idleUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(servers.account.isLoggedIn("13800000001"));

        typeAndLogin(login, "13800000001", "secret1");
        idleUntil(login::isFinishing);
        assertEquals(app.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(servers.account.isLoggedIn("13800000001"));
    }
}

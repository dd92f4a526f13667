package com.jalnedex.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.jalnedex.R;
import com.jalnedex.activity.LoginAndRegister.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A user made on the account stand-in (unless the test made it first, to set it paid, say) and logged in through the login screen, as the app does
 * before any of its account screens: the per-user preferences and the login's key are in place.
 */
public final class SignedIn {

    private SignedIn() {
    }

    public static void as(Servers servers, String phone, String password) {
        paidAs(servers, phone, password, 0);
    }

    /** The same with a user the test has made paid (VIP) until the time, when it is not 0. */
    public static void paidAs(Servers servers, String phone, String password, long vipUntilMillis) {
        if (!servers.account.hasAccount(phone)) {
            servers.account.addUser(phone, password);
        }
        if (vipUntilMillis != 0) {
            servers.account.setVip(phone, vipUntilMillis);
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("login", 1))
                .setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(phone);
        ((EditText) login.findViewById(R.id.login_userpwd)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // the home screen it opens is taken off the started-activity queue
        assertEquals("cn.drasalio.android.activity.HomeActivity",
                MainLooper.nextScreen(login).getComponent().getClassName());
        assertTrue(servers.account.isLoggedIn(phone));
    }
}

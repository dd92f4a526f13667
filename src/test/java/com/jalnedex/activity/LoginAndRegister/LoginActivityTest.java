package com.jalnedex.activity.LoginAndRegister;

import static com.jalnedex.host.MainLooper.idleUntil;
import static com.jalnedex.host.MainLooper.nextScreen;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.drasalio.android.activity.HomeActivity;

import com.jalnedex.R;
import com.jalnedex.activity.forgetpwd.ForgetPwdPhoneActivity;
import com.jalnedex.activity.forgetpwd.ForgetPwdVerfyPasswordActivity;
import com.jalnedex.bean.StringPair;
import com.jalnedex.host.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final Servers servers = Servers.forTest();

    private void typeAndLogin(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_userpwd)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void repeatedLoginAttemptsStartNoNewThreads() {
        Application app = RuntimeEnvironment.getApplication();
        servers.account.addUser("13800000009", "secret9");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("login", 1)).setup().get();
        String refused = app.getString(R.string.ysx_account_password_error);
        typeAndLogin(login, "13800000009", "wrong");
        idleUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        int threads = Thread.activeCount();
        // each attempt builds new requesters; they share the one request queue
        for (int i = 0; i < 5; i++) {
            ShadowToast.reset();
            typeAndLogin(login, "13800000009", "wrong");
            idleUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        }
        assertTrue(Thread.activeCount() + " threads, " + threads + " before", Thread.activeCount() < threads + 5);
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
        // the buttons and fields carry words
        assertEquals(app.getString(R.string.btn_login_txt), ((TextView) login.findViewById(R.id.login_button)).getText().toString());
        assertEquals(app.getString(R.string.layout_register), ((TextView) login.findViewById(R.id.login_register)).getText().toString());
        assertEquals(app.getString(R.string.ysx_enter_password), ((EditText) login.findViewById(R.id.login_userpwd)).getHint().toString());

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

    @Test
    public void passwordIsRecoveredWithTheCodeTextedToTheBoundPhone() {
        Application app = RuntimeEnvironment.getApplication();
        servers.account.addUser("13800000003", "forgotten");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("login", 1)).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText("13800000003");
        login.findViewById(R.id.login_forgetpwd).performClick();

        // the account has a bound phone: recovery by SMS, the code is texted as the screen opens
        Intent toPhone = nextScreen(login);
        assertEquals(ForgetPwdPhoneActivity.class.getName(), toPhone.getComponent().getClassName());
        assertEquals("13800000003", toPhone.getStringExtra("phone"));
        ForgetPwdPhoneActivity phone = Robolectric.buildActivity(ForgetPwdPhoneActivity.class, toPhone).setup().get();
        idleUntil(() -> servers.account.lastSmsCode("13800000003") != null);
        String code = servers.account.lastSmsCode("13800000003");
        EditText codeInput = phone.findViewById(R.id.verify_code);
        codeInput.setText(code.equals("000000") ? "111111" : "000000");
        phone.findViewById(R.id.verify_button).performClick();
        assertEquals(app.getString(R.string.ysx_verify_code_error), ShadowToast.getTextOfLatestToast());
        codeInput.setText(code);
        phone.findViewById(R.id.verify_button).performClick();

        Intent toReset = nextScreen(phone);
        assertEquals(ForgetPwdVerfyPasswordActivity.class.getName(), toReset.getComponent().getClassName());
        ForgetPwdVerfyPasswordActivity reset = Robolectric.buildActivity(ForgetPwdVerfyPasswordActivity.class, toReset)
                .setup().get();
        ((EditText) reset.findViewById(R.id.register_userpwd)).setText("renewed1");
        ((EditText) reset.findViewById(R.id.register_userpwd1)).setText("renewed1");
        reset.findViewById(R.id.verify_button).performClick();
        Intent back = nextScreen(reset);
        assertEquals(app.getString(R.string.ysx_password_reset_success), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());

        // the new password opens the account
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        typeAndLogin(again, "13800000003", "renewed1");
        idleUntil(again::isFinishing);
        assertTrue(servers.account.isLoggedIn("13800000003"));
    }

    @Test
    public void aNameThatMatchesSeveralAccountsOffersThemToPickFrom() {
        Application app = RuntimeEnvironment.getApplication();
        // 13800000010 moved its phone to another number, which a second account then bound
        servers.account.addUser("13800000010", "first10");
        servers.account.setPhone("13800000010", "13800000019");
        servers.account.addUser("13800000011", "second11");
        servers.account.setPhone("13800000011", "13800000010");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("login", 1)).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText("13800000010");
        login.findViewById(R.id.login_userpwd).requestFocus();

        // going to the password field looks the name up: both accounts are offered
        idleUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow picker = shadowOf(app).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        ListView list = picker.getContentView().findViewById(R.id.account_listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("13800000010", ((StringPair) list.getAdapter().getItem(0)).first);
        assertEquals("13800000011", ((StringPair) list.getAdapter().getItem(1)).first);

        // picking the second fills the name; its password logs it in
        list.performItemClick(null, 1, 1);
        assertFalse(picker.isShowing());
        assertEquals("13800000011", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
        ((EditText) login.findViewById(R.id.login_userpwd)).setText("second11");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(HomeActivity.class.getName(), nextScreen(login).getComponent().getClassName());
        assertTrue(servers.account.isLoggedIn("13800000011"));
        assertFalse(servers.account.isLoggedIn("13800000010"));
    }
}

package cn.drasalio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.drasalio.android.filebrowser.activity.FileBrowserActivity;

import com.jalnedex.R;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A user who logged in before: the login screen by the account number it fills in, and the cloud
 * drive's own login screen after a logout from the owner tab, each with the user's password.
 */
@RunWith(RobolectricTestRunner.class)
public class ReturningUserLoginTest {

    private static final String USER = "13800000016";

    @Rule
    public final Servers servers = Servers.forTest();

    @Test
    public void loginScreenTakesTheStoredAccountNumber() {
        SignedIn.as(servers, USER, "secret");
        // a later start: WelcomeActivity opens the login screen, which fills in the last account number
        com.jalnedex.activity.LoginAndRegister.LoginActivity login = Robolectric.buildActivity(
                com.jalnedex.activity.LoginAndRegister.LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.jalnedex.activity.LoginAndRegister.LoginActivity.class)
                        .putExtra("login", 1)).setup().get();
        String number = ((EditText) login.findViewById(R.id.login_username)).getText().toString();
        assertEquals(RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0)
                .getString("chivalrous_num", null), number);

        // the user taps the password field (the screen looks the account up), types it and logs in
        EditText password = login.findViewById(R.id.login_userpwd);
        password.requestFocus();
        MainLooper.idleUntil(() -> login.accounts.size() == 1);
        assertEquals("", ((TextView) login.findViewById(R.id.login_error_text)).getText().toString());
        password.setText("secret");
        login.findViewById(R.id.login_button).performClick();
        MainLooper.idleUntil(login::isFinishing);
        assertTrue(servers.account.isLoggedIn(USER));
    }

    @Test
    public void cloudLoginScreenAfterLogoutTakesTheUsersPassword() {
        SignedIn.as(servers, USER, "secret");
        // the cloud tab signs on with the cloud token, for which the cloud server makes the user's account
        FileBrowserActivity browser = CloudTab.open(servers);
        HomeActivity home = (HomeActivity) browser.getParent();
        ((RadioButton) home.findViewById(R.id.rb_owner)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        SettingActivity setting = (SettingActivity) home.getLocalActivityManager().getCurrentActivity();
        setting.findViewById(R.id.exit_app).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                CloudTab.started(setting, LoginActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.edit_login_name)).setText(USER);
        ((EditText) login.findViewById(R.id.edit_login_pass)).setText("secret");
        login.findViewById(R.id.btn_login).performClick();
        CloudTab.started(login, HomeActivity.class);
        assertTrue(login.isFinishing());
    }
}

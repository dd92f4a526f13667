package com.jalnedex.activity.LoginAndRegister;

import static com.jalnedex.host.MainLooper.idleUntil;
import static com.jalnedex.host.MainLooper.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.drasalio.android.activity.HomeActivity;

import com.jalnedex.R;
import com.jalnedex.host.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterNewActivityTest {

    private static final String PHONE = "13900000002";

    @Rule
    public final Servers servers = Servers.forTest();

    @Test
    public void registerWithTheTextedCodeReachesHome() {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("login", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.login_register).performClick();
        Intent toRegister = nextScreen(login);
        assertEquals(RegisterNewActivity.class.getName(), toRegister.getComponent().getClassName());

        // step 1: the phone number, the agreement, the confirm dialog, then the code is texted
        RegisterNewActivity register = Robolectric.buildActivity(RegisterNewActivity.class, toRegister).setup().get();
        ((EditText) register.findViewById(R.id.register_name)).setText(PHONE);
        ((CheckBox) register.findViewById(R.id.register_checkbox)).setChecked(true);
        register.findViewById(R.id.register_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.iv_confirm).performClick();
        idleUntil(() -> servers.account.lastSmsCode(PHONE) != null);
        Intent toVerify = nextScreen(register);
        assertEquals(RegisterVerifyPhoneActivity.class.getName(), toVerify.getComponent().getClassName());
        assertEquals(PHONE, toVerify.getStringExtra("name"));

        // step 2: a wrong code is refused, the texted one registers and logs in
        RegisterVerifyPhoneActivity verify = Robolectric.buildActivity(RegisterVerifyPhoneActivity.class, toVerify)
                .setup().get();
        String code = servers.account.lastSmsCode(PHONE);
        ((EditText) verify.findViewById(R.id.register_userpwd)).setText("secret2");
        ((EditText) verify.findViewById(R.id.register_userpwd1)).setText("secret2");
        ((EditText) verify.findViewById(R.id.verify_code)).setText(code.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.verify_button).performClick();
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(servers.account.hasAccount(PHONE));

        ((EditText) verify.findViewById(R.id.verify_code)).setText(code);
        verify.findViewById(R.id.verify_button).performClick();
        idleUntil(verify::isFinishing);
        assertEquals(app.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(),
                nextScreen(verify).getComponent().getClassName());
        assertTrue(servers.account.isLoggedIn(PHONE));
    }
}

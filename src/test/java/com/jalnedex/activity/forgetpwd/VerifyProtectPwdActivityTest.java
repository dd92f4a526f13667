package com.jalnedex.activity.forgetpwd;

import static com.jalnedex.host.MainLooper.idleUntil;
import static com.jalnedex.host.MainLooper.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.activity.LoginAndRegister.LoginActivity;
import com.jalnedex.activity.persional.SettingActivity;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;
import com.jalnedex.view.ComboBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerifyProtectPwdActivityTest {

    private static final String USER = "13500000006";

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Servers servers = Servers.forTest();

    /** Opens a question box's list and picks its first offer (the ones chosen elsewhere are left out). */
    private static String pickFirst(Activity screen, int boxId) {
        ComboBox box = screen.findViewById(boxId);
        box.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(box.textInput.isPopupShowing());
        box.textInput.setListSelection(0);
        box.textInput.performCompletion();
        shadowOf(Looper.getMainLooper()).idle();
        return box.getText();
    }

    private static void answer(Activity screen, String a1, String a2, String a3) {
        ((EditText) screen.findViewById(R.id.verify_answer1)).setText(a1);
        ((EditText) screen.findViewById(R.id.verify_answer2)).setText(a2);
        ((EditText) screen.findViewById(R.id.verify_answer3)).setText(a3);
        screen.findViewById(R.id.verify_btn).performClick();
    }

    @Test
    public void questionsSetInTheSecurityCentreRecoverThePasswordOfAnAccountWithoutPhone() {
        SignedIn.as(servers, USER, "secret6");

        // set: security centre -> security questions; three different questions and their answers
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class).putExtra("fingerprint", true)).setup().get();
        settings.findViewById(R.id.btn_personal_protect_pwd).performClick();
        ProtectPwdActivity set = Robolectric.buildActivity(ProtectPwdActivity.class, nextScreen(settings))
                .setup().get();
        String q1 = pickFirst(set, R.id.protect_pwd_combobox1);
        String q2 = pickFirst(set, R.id.protect_pwd_combobox2);
        String q3 = pickFirst(set, R.id.protect_pwd_combobox3);
        assertEquals(app.getString(R.string.ysx_father_name), q1);
        assertFalse(q2.equals(q1) || q3.equals(q1) || q3.equals(q2));
        ((EditText) set.findViewById(R.id.protect_pwd_answer1)).setText("Wang");
        ((EditText) set.findViewById(R.id.protect_pwd_answer2)).setText("Li");
        ((EditText) set.findViewById(R.id.protect_pwd_answer3)).setText("Zhao");
        set.findViewById(R.id.protect_pwd_button).performClick();
        idleUntil(set::isFinishing);
        assertEquals(app.getString(R.string.ysx_set_password_question_success), ShadowToast.getTextOfLatestToast());

        // recover: with no phone bound, "forgot password" falls back to the security questions
        servers.account.setPhone(USER, "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("login", 1)).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(USER);
        login.findViewById(R.id.login_forgetpwd).performClick();
        Intent toQuestions = nextScreen(login);
        assertEquals(VerifyProtectPwdActivity.class.getName(), toQuestions.getComponent().getClassName());
        VerifyProtectPwdActivity verify = Robolectric.buildActivity(VerifyProtectPwdActivity.class, toQuestions)
                .setup().get();
        assertEquals(app.getString(R.string.ysx_two, q2),
                ((TextView) verify.findViewById(R.id.verify_question2)).getText().toString());

        // recovery by phone is refused: none is bound
        verify.findViewById(R.id.forgetpwd_byphone).performClick();
        idleUntil(() -> "不存在绑定的手机号".equals(ShadowToast.getTextOfLatestToast()));

        // a wrong answer is refused; the right ones lead to the new password
        answer(verify, "Wang", "Li", "Qian");
        idleUntil(() -> "密保答案错误".equals(ShadowToast.getTextOfLatestToast()));
        answer(verify, "Wang", "Li", "Zhao");
        ForgetPwdProtectPwdActivity reset = Robolectric.buildActivity(ForgetPwdProtectPwdActivity.class,
                nextScreen(verify)).setup().get();
        ((EditText) reset.findViewById(R.id.register_userpwd)).setText("renewed6");
        reset.findViewById(R.id.verify_button).performClick();
        Intent back = nextScreen(reset);
        assertEquals(app.getString(R.string.ysx_password_reset_success), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());

        // the new password opens the account
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        ((EditText) again.findViewById(R.id.login_username)).setText(USER);
        ((EditText) again.findViewById(R.id.login_userpwd)).setText("renewed6");
        again.findViewById(R.id.login_button).performClick();
        idleUntil(again::isFinishing);
        assertTrue(servers.account.isLoggedIn(USER));
    }
}

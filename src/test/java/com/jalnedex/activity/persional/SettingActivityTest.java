package com.jalnedex.activity.persional;

import static com.jalnedex.host.MainLooper.idleUntil;
import static com.jalnedex.host.MainLooper.nextScreen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.drasalio.android.activity.HomeActivity;

import com.jalnedex.R;
import com.jalnedex.WelcomeActivity;
import com.jalnedex.activity.LoginAndRegister.LoginActivity;
import com.jalnedex.activity.lock.SetLockActivity;
import com.jalnedex.activity.lock.VerifyLockScreenActivity;
import com.jalnedex.activity.lock.VerifyLoginLockScreenActivity;
import com.jalnedex.activity.lock.util.GestureLockUtil;
import com.jalnedex.activity.lock.widget.CustomLockView;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static final int[] L_SHAPE = { 0, 3, 6, 7, 8 };

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Servers servers = Servers.forTest();

    /** The account security centre as HomeActivity opens it. */
    private SettingActivity openSettings() {
        return Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class).putExtra("fingerprint", true)).setup().get();
    }

    /** A finger drawing through the given dots of the screen's nine-dot view. */
    private static void draw(Activity screen, int... dots) {
        CustomLockView view = screen.findViewById(R.id.cl);
        float size = Math.min(view.getWidth(), view.getHeight());
        assertTrue(size > 0);
        float cell = size / 3f;
        float left = (view.getWidth() - size) / 2f;
        float top = (view.getHeight() - size) / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = left + cell * (dots[i] % 3) + cell / 2f;
            float y = top + cell * (dots[i] / 3) + cell / 2f;
            MotionEvent e = MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
            if (i == dots.length - 1) {
                e = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0);
                view.dispatchTouchEvent(e);
                e.recycle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences userPrefs() {
        String user = app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("chivalrous_num", "");
        return app.getSharedPreferences(user, Context.MODE_PRIVATE);
    }

    @Test
    public void gestureLockIsSetUnlocksTheAppAndIsTurnedOffAfterVerifying() {
        SignedIn.as(servers, "13700000004", "secret4");

        // set: security centre -> lock screen management -> switch on -> draw twice
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.btn_personal_lock_screen_manage).performClick();
        LockScreenManageActivity manage = Robolectric.buildActivity(LockScreenManageActivity.class,
                nextScreen(settings)).setup().get();
        ((CheckBox) manage.findViewById(R.id.checkbox_openOrclose_lockpwd)).setChecked(true);
        SetLockActivity set = Robolectric.buildActivity(SetLockActivity.class, nextScreen(manage)).setup().get();
        draw(set, L_SHAPE);
        assertEquals(app.getString(R.string.ysx_draw_pattern_again),
                ((TextView) set.findViewById(R.id.tvWarn)).getText().toString());
        draw(set, L_SHAPE);
        assertTrue(set.isFinishing());
        assertTrue(userPrefs().getBoolean("isopenpwd", false));
        assertArrayEquals(L_SHAPE, GestureLockUtil.getPattern(app));

        // unlock: the next launch asks for the pattern; a wrong one is counted, the right one opens home
        app.getSharedPreferences("viewpager", Context.MODE_PRIVATE).edit().putBoolean("frist", true).commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            consent.findViewById(R.id.dialog_btn_ok).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent toUnlock = nextScreen(welcome);
        assertEquals(VerifyLoginLockScreenActivity.class.getName(), toUnlock.getComponent().getClassName());
        VerifyLoginLockScreenActivity unlock = Robolectric.buildActivity(VerifyLoginLockScreenActivity.class, toUnlock)
                .setup().get();
        draw(unlock, 0, 1, 2);
        assertEquals(app.getString(R.string.ysx_password_error_n_times, 4), ShadowToast.getTextOfLatestToast());
        draw(unlock, L_SHAPE);
        assertEquals(HomeActivity.class.getName(), nextScreen(unlock).getComponent().getClassName());
        assertTrue(unlock.isFinishing());

        // verify: switching the lock off asks for the pattern first
        manage = Robolectric.buildActivity(LockScreenManageActivity.class).setup().get();
        CheckBox lockSwitch = manage.findViewById(R.id.checkbox_openOrclose_lockpwd);
        assertTrue(lockSwitch.isChecked());
        lockSwitch.setChecked(false);
        Intent toVerify = nextScreen(manage);
        assertEquals(VerifyLockScreenActivity.class.getName(), toVerify.getComponent().getClassName());
        VerifyLockScreenActivity verify = Robolectric.buildActivity(VerifyLockScreenActivity.class, toVerify)
                .setup().get();
        draw(verify, L_SHAPE);
        assertEquals(LockScreenManageActivity.class.getName(), nextScreen(verify).getComponent().getClassName());
        assertFalse(userPrefs().getBoolean("isopenpwd", true));
        assertEquals(0, GestureLockUtil.getPattern(app).length);
    }

    @Test
    public void passwordIsChangedThenTheUserLogsOut() {
        SignedIn.as(servers, "13600000005", "secret5");

        // change password: security centre -> change password; a wrong old one is refused
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.btn_personal_change_pwd).performClick();
        ModifyPassWordActivity modify = Robolectric.buildActivity(ModifyPassWordActivity.class,
                nextScreen(settings)).setup().get();
        ((EditText) modify.findViewById(R.id.et_lod_pwd)).setText("notmine");
        ((EditText) modify.findViewById(R.id.et_new_pwd)).setText("changed5");
        ((EditText) modify.findViewById(R.id.et_renew_pwd)).setText("changed5");
        modify.findViewById(R.id.confirm_modify).performClick();
        idleUntil(() -> "ERROR_PASSWORD".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(servers.account.isLoggedIn("13600000005"));

        ((EditText) modify.findViewById(R.id.et_lod_pwd)).setText("secret5");
        modify.findViewById(R.id.confirm_modify).performClick();
        Intent relogin = nextScreen(modify);
        assertEquals(app.getString(R.string.ysx_modify_success), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
        assertFalse(servers.account.isLoggedIn("13600000005"));

        // the new password logs in; logout from the account screen ends the login
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, relogin).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText("13600000005");
        ((EditText) login.findViewById(R.id.login_userpwd)).setText("changed5");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(HomeActivity.class.getName(), nextScreen(login).getComponent().getClassName());
        assertTrue(servers.account.isLoggedIn("13600000005"));

        PersionalAccountActivity account = Robolectric.buildActivity(PersionalAccountActivity.class).setup().get();
        account.findViewById(R.id.btn_exit).performClick();
        Intent out = nextScreen(account);
        assertEquals(app.getString(R.string.ysx_exit_success), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), out.getComponent().getClassName());
        assertTrue(account.isFinishing());
        assertFalse(servers.account.isLoggedIn("13600000005"));
    }

    @Test
    public void withoutFingerprintHardwareTheToggleIsHiddenAndTheLoginAsksForThePassword() {
        SignedIn.as(servers, "13600000007", "secret7");

        // HomeActivity's offer opens the security centre: there is no sensor, so no fingerprint row
        SettingActivity settings = openSettings();
        assertEquals(View.GONE, settings.findViewById(R.id.rl_fingerauth).getVisibility());
        assertFalse(userPrefs().contains("fingerprint"));

        // an account whose fingerprint unlock was turned on elsewhere: the next launch opens the
        // fingerprint login, which does not listen and takes the password instead
        userPrefs().edit().putBoolean("fingerprint", true).commit();
        app.getSharedPreferences("viewpager", Context.MODE_PRIVATE).edit().putBoolean("frist", true).commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            consent.findViewById(R.id.dialog_btn_ok).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent toLogin = nextScreen(welcome);
        assertTrue(toLogin.getBooleanExtra("isFinger", false));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || shown == consent || !shown.isShowing());
        ((EditText) login.findViewById(R.id.login_username)).setText("13600000007");
        ((EditText) login.findViewById(R.id.login_userpwd)).setText("secret7");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(HomeActivity.class.getName(), nextScreen(login).getComponent().getClassName());
    }

    /** The dialog with OK/cancel buttons (dialog_util) now showing, or null. */
    private static Dialog shownButtonDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.iv_ok) != null) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void theAccountIsCancelledAfterThePasswordIsConfirmed() {
        SignedIn.as(servers, "13600000008", "secret8");
        SettingActivity settings = openSettings();

        // a wrong password closes the check and keeps the account
        settings.findViewById(R.id.btn_cancellation).performClick();
        shownButtonDialog().findViewById(R.id.iv_ok).performClick();
        Dialog check = shownButtonDialog();
        ((EditText) check.findViewById(R.id.dialog_edit)).setText("notmine");
        check.findViewById(R.id.iv_ok).performClick();
        idleUntil(() -> shownButtonDialog() == null);
        assertTrue(servers.account.hasAccount("13600000008"));

        // the right one asks once more, then the account is gone and the login screen opens
        settings.findViewById(R.id.btn_cancellation).performClick();
        shownButtonDialog().findViewById(R.id.iv_ok).performClick();
        Dialog check2 = shownButtonDialog();
        ((EditText) check2.findViewById(R.id.dialog_edit)).setText("secret8");
        check2.findViewById(R.id.iv_ok).performClick();
        idleUntil(() -> shownButtonDialog() != null && shownButtonDialog() != check2);
        assertEquals(app.getString(R.string.ysx_ui_cancellation_message),
                ((TextView) shownButtonDialog().findViewById(R.id.dialog_message)).getText().toString());
        shownButtonDialog().findViewById(R.id.iv_ok).performClick();
        Intent out = nextScreen(settings);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), out.getComponent().getClassName());
        assertEquals(1, out.getIntExtra("login", 0));
        assertFalse(servers.account.hasAccount("13600000008"));
        assertFalse(userPrefs().contains("app_key"));
    }
}

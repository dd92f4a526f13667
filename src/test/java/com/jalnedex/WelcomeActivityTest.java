package com.jalnedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jalnedex.activity.LoginAndRegister.LoginActivity;
import com.jalnedex.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private Intent acceptConsent() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertEquals(welcome.getString(R.string.ysx_ui_message_tip),
                ((TextView) consent.findViewById(R.id.dialog_title)).getText().toString());
        consent.findViewById(R.id.dialog_btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(welcome.isFinishing());
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void appStartsAndConsentLeadsToTheNextScreen() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        // onCreate ran through: the account service is bound as the manifest declares it
        assertNotNull(app.accountService);

        // first launch: the guide pages
        assertEquals(ViewPagerActivity.class.getName(), acceptConsent().getComponent().getClassName());

        // the guide has been seen and nobody has logged in yet: the login screen, and the consent
        // given at the first launch is not asked again
        app.getSharedPreferences("viewpager", Context.MODE_PRIVATE).edit().putBoolean("frist", true).commit();
        int dialogs = ShadowDialog.getShownDialogs().size();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(welcome.isFinishing());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("login", 0));
    }
}

package com.jalnedex.activity.persional;

import static com.jalnedex.host.MainLooper.idleUntil;
import static com.jalnedex.host.MainLooper.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BindEmailAndPhoneTest {

    private static final String USER = "13300000009";

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Servers servers = Servers.forTest();

    /** Opens a mailed link as the user's mail reader would; the server's answer text. */
    private static String follow(String link) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
        try (InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    @Test
    public void emailIsBoundAndUnboundByMailedLinksAndPhoneByTheTextedCode() throws Exception {
        SignedIn.as(servers, USER, "secret9");
        ActivityController<SettingActivity> centre = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class).putExtra("fingerprint", true)).setup();
        SettingActivity settings = centre.get();

        // email: the link is mailed; the screen sees the binding once the link is opened
        settings.findViewById(R.id.Relative_personal_mail).performClick();
        BindEmailActivity email = Robolectric.buildActivity(BindEmailActivity.class, nextScreen(settings))
                .setup().get();
        ((EditText) email.findViewById(R.id.unbind_mailaddress)).setText("nine@example.com");
        email.findViewById(R.id.sent_mail_button).performClick();
        idleUntil(() -> servers.account.lastMailLink("nine@example.com") != null);
        idleUntil(() -> app.getString(R.string.ysx_message_sent_bind, "nine@example.com")
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", servers.account.email(USER));
        assertEquals("ok", follow(servers.account.lastMailLink("nine@example.com")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        idleUntil(email::isFinishing);
        assertEquals(app.getString(R.string.ysx_email_bind_success), ShadowToast.getTextOfLatestToast());
        assertEquals("nine@example.com", servers.account.email(USER));

        // unbinding goes the same way, by a link mailed to the bound address
        settings.findViewById(R.id.Relative_personal_mail).performClick();
        BindEmailActivity unbind = Robolectric.buildActivity(BindEmailActivity.class, nextScreen(settings))
                .setup().get();
        unbind.findViewById(R.id.bind_email_button).performClick();
        idleUntil(() -> app.getString(R.string.ysx_message_sent_unbind, "nine@example.com")
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ok", follow(servers.account.lastMailLink("nine@example.com")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        idleUntil(unbind::isFinishing);
        assertEquals(app.getString(R.string.ysx_unbind_success), ShadowToast.getTextOfLatestToast());
        assertEquals("", servers.account.email(USER));

        // phone: change the bound number; the code texted to the new one binds it
        settings.findViewById(R.id.Relative_personal_phone).performClick();
        BindPhoneActivity phone = Robolectric.buildActivity(BindPhoneActivity.class, nextScreen(settings))
                .setup().get();
        assertEquals("133****0009", ((TextView) phone.findViewById(R.id.unbindding_phone_account)).getText().toString());
        phone.findViewById(R.id.unbinding_phone_button).performClick();
        ((EditText) phone.findViewById(R.id.bindphone_number)).setText("13300000010");
        phone.findViewById(R.id.sent_message).performClick();
        Intent toVerify = nextScreen(phone);
        String code = servers.account.lastSmsCode("13300000010");
        BindingVerifyPhoneActivity verify = Robolectric.buildActivity(BindingVerifyPhoneActivity.class, toVerify)
                .setup().get();
        EditText codeInput = verify.findViewById(R.id.verify_code);
        codeInput.setText(code.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.verify_button).performClick();
        assertEquals(app.getString(R.string.ysx_verification_code_error), ShadowToast.getTextOfLatestToast());
        codeInput.setText(code);
        verify.findViewById(R.id.verify_button).performClick();
        idleUntil(verify::isFinishing);
        assertEquals(app.getString(R.string.ysx_bind_phone, "13300000010"), ShadowToast.getTextOfLatestToast());
        assertEquals("13300000010", servers.account.phone(USER));

        // back in the security centre the new phone shows
        centre.pause().resume();
        assertEquals("133****0010", ((TextView) settings.findViewById(R.id.phone_number)).getText().toString());
    }
}

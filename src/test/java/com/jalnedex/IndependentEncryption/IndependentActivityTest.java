package com.jalnedex.IndependentEncryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.jalnedex.R;
import com.jalnedex.activity.LoginAndRegister.LoginActivity;
import com.jalnedex.common.AppConstants;
import com.jalnedex.cryptography.Cryptography;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.Servers;
import com.jalnedex.util.UserSafeboxUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * An .iysx file (a file encrypted with a password of the user's, as IndependentActivity1 makes it)
 * opened from outside the app: a wrong password is refused, the right one decrypts it to the
 * device's Jalnedex folder; a .ysx file (encrypted with the app's own key) decrypts once the
 * account has logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class IndependentActivityTest {

    private Servers servers;

    @After
    public void stop() {
        if (servers != null) {
            servers.stop();
        }
    }

    @Test
    public void iysxFileDecryptsOnlyWithItsPassword() throws Exception {
        File plain = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        byte[] text = "a note kept private".getBytes(StandardCharsets.UTF_8);
        Files.write(plain.toPath(), text);
        File encrypted = new File(Environment.getExternalStorageDirectory(), "Download/note.txt.iysx");
        encrypted.getParentFile().mkdirs();
        assertEquals(0, Cryptography.encrypt(plain.getPath(), encrypted.getPath(), "s3cret", ""));

        IndependentActivity screen = Robolectric.buildActivity(IndependentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(encrypted))).setup().get();
        File out = new File(UserSafeboxUtil.getStoragePath() + "/Jalnedex/note.txt");

        ((EditText) screen.findViewById(R.id.et_pwd)).setText("guess");
        screen.findViewById(R.id.btn_decrypt).performClick();
        String refused = screen.getString(R.string.ysx_ui_decode_fail_code, 105);
        MainLooper.idleUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(out.exists());

        ((EditText) screen.findViewById(R.id.et_pwd)).setText("s3cret");
        screen.findViewById(R.id.btn_decrypt).performClick();
        String saved = screen.getString(R.string.ysx_save_to, out.getPath());
        MainLooper.idleUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(text, Files.readAllBytes(out.toPath()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ysxFileDecryptsWithTheAccountKeyAfterLogin() throws Exception {
        servers = Servers.start(RuntimeEnvironment.getApplication());
        servers.account.addUser("13800000002", "secret2");
        File plain = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.txt");
        byte[] text = "the account's own file".getBytes(StandardCharsets.UTF_8);
        Files.write(plain.toPath(), text);
        File encrypted = new File(Environment.getExternalStorageDirectory(), "Download/plan.txt.ysx");
        encrypted.getParentFile().mkdirs();
        assertEquals(0, Cryptography.encrypt(plain.getPath(), encrypted.getPath(), AppConstants.zipPassword, ""));

        IndependentActivity screen = Robolectric.buildActivity(IndependentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(encrypted))).setup().get();
        // a .ysx file asks for the account's login first
        Intent auth = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("intent_auth", auth.getAction());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, auth).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText("13800000002");
        ((EditText) login.findViewById(R.id.login_userpwd)).setText("secret2");
        login.findViewById(R.id.login_button).performClick();
        MainLooper.idleUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        shadowOf(screen).receiveResult(auth, Activity.RESULT_OK, null);

        screen.findViewById(R.id.btn_decrypt).performClick();
        File out = new File(UserSafeboxUtil.getStoragePath() + "/Jalnedex/plan.txt");
        String saved = screen.getString(R.string.ysx_save_to, out.getPath());
        MainLooper.idleUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(text, Files.readAllBytes(out.toPath()));
    }
}

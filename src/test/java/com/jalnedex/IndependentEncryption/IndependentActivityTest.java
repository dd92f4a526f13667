package com.jalnedex.IndependentEncryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.jalnedex.R;
import com.jalnedex.cryptography.Cryptography;
import com.jalnedex.host.MainLooper;
import com.jalnedex.util.UserSafeboxUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * An .iysx file (a file encrypted with a password of the user's, as IndependentActivity1 makes it)
 * opened from outside the app: a wrong password is refused, the right one decrypts it to the
 * device's Jalnedex folder.
 */
@RunWith(RobolectricTestRunner.class)
public class IndependentActivityTest {

    @Test
    public void iysxFileDecryptsOnlyWithItsPassword() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
}

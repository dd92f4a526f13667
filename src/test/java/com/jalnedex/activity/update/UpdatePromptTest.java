package com.jalnedex.activity.update;

import static com.jalnedex.host.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import cn.drasalio.android.activity.HomeActivity;

import com.jalnedex.R;
import com.jalnedex.activity.update.service.UpdateService;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** HomeActivity asks the account stand-in for the latest version as it opens and prompts to update. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Servers servers = Servers.forTest();

    /** The update prompt HomeActivity shows, once the version check has answered. */
    private static Dialog prompt(String content) {
        Dialog[] found = new Dialog[1];
        idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView text = d.isShowing() ? d.findViewById(R.id.dialog_checkcontent) : null;
                if (text != null && content.equals(text.getText().toString())) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void optionalUpdateCanBeIgnoredAndAForcedOneIsDownloaded() {
        SignedIn.as(servers, "13300000013", "update13");
        String user = app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("chivalrous_num", "");
        String base = "http://127.0.0.1:" + servers.cloud.port() + "/upgrade/";

        // an optional version: the user ignores it, and the choice is kept for this user
        servers.account.setLatestVersion(2, "2.0", base + "v2.apk", "Faster uploads", "2");
        Robolectric.buildActivity(HomeActivity.class).setup();
        Dialog optional = prompt("Faster uploads");
        Button ignore = optional.findViewById(R.id.btn_checkversion_cancel);
        assertEquals(app.getString(R.string.ysx_ui_ignore), ignore.getText().toString());
        ignore.performClick();
        assertTrue(!optional.isShowing());
        assertEquals("2.0", app.getSharedPreferences(user, Context.MODE_PRIVATE)
                .getString("ignore_version_code_update", null));

        // a forced version: cancelling would exit; updating starts the download of its APK
        servers.account.setLatestVersion(3, "3.0", base + "v3.apk", "Security fix", "1");
        servers.pointAppAt(app);
        Robolectric.buildActivity(HomeActivity.class).setup();
        Dialog forced = prompt("Security fix");
        assertEquals(app.getString(R.string.exit),
                ((Button) forced.findViewById(R.id.btn_checkversion_cancel)).getText().toString());
        forced.findViewById(R.id.btn_checkversion_confirm).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        while (download != null && (download.getComponent() == null
                || !UpdateService.class.getName().equals(download.getComponent().getClassName()))) {
            download = shadowOf(app).getNextStartedService();
        }
        assertEquals(base + "v3.apk", download.getStringExtra("apkurl"));
        assertTrue(download.getStringExtra("filepath"), download.getStringExtra("filepath").endsWith("/Jalnedex/JalneDexV3.0.apk"));
    }
}

package cn.drasalio.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import cn.drasalio.android.upgrade.UpdateActivity;
import cn.drasalio.android.upgrade.UpdateManager;
import cn.drasalio.android.upgrade.UpdateService;
import cn.drasalio.android.utils.Preferences;

import com.drasalio.client.model.UpGradeInfo;
import com.jalnedex.R;
import com.jalnedex.base.BaseApplication;
import com.jalnedex.host.ScreenText;
import com.jalnedex.host.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class UpdateFromSettingsTest {

    @Rule
    public final Servers servers = Servers.forTest();
    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

    @Test
    public void checkForUpdatesPromptsAndTheUpgradeButtonStartsTheDownload() throws Exception {
        byte[] apk = {1, 2, 3};
        servers.cloud.setUpgrade(2, "2.0.0", "faster uploads", null, "jalnedex-2.0.0.apk", apk);
        CloudLogin.login(app, servers, "alice", "secret");
        HomeActivity home = CloudLogin.home(app);
        // HomeActivity's backup services copy the cloud address of the account-server login (not made
        // here) into the server setting: it is pointed at the cloud stand-in again
        Preferences.getCommon(app).edit().putString("server_ip", "127.0.0.1")
                .putString("server_port", String.valueOf(servers.cloud.port())).commit();
        ((RadioButton) home.findViewById(R.id.rb_owner)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        SettingActivity setting = (SettingActivity) home.getLocalActivityManager().getCurrentActivity();

        setting.findViewById(R.id.btn_check_upgrade).performClick();
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(setting).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
        UpdateActivity prompt = Robolectric.buildActivity(UpdateActivity.class, next).setup().get();
        String screen = ScreenText.of(prompt);
        assertTrue(screen, screen.contains("2.0.0") && screen.contains("faster uploads"));

        prompt.findViewById(R.id.activity_upgrade_info_upgrade_btn).performClick();
        Intent download = nextStartedService(UpdateService.class);
        UpGradeInfo file = download.getParcelableExtra("files");
        try (InputStream in = new URL(file.baseUrl + file.name).openStream()) {
            assertArrayEquals(apk, in.readAllBytes());
        }
        assertTrue(prompt.isFinishing());

        UpdateActivity again = Robolectric.buildActivity(UpdateActivity.class, next).setup().get();
        again.findViewById(R.id.activity_upgrade_info_cancle_btn).performClick();
        assertTrue(again.isFinishing());
        assertNull(nextStartedService(UpdateService.class));
    }

    /**
     * A check that the user did not start, the first since the check interval was set (a week, as
     * the prompt's "remind me in a week" sets it), offers the newer version.
     */
    @Test
    public void anAutomaticCheckOffersANewerVersion() throws Exception {
        servers.cloud.setUpgrade(2, "2.0.0", "faster uploads", null, "jalnedex-2.0.0.apk", new byte[] {1, 2, 3});
        CloudLogin.login(app, servers, "alice", "secret");
        HomeActivity home = CloudLogin.home(app);
        Preferences.getCommon(app).edit().putString("server_ip", "127.0.0.1")
                .putString("server_port", String.valueOf(servers.cloud.port())).commit();
        ((RadioButton) home.findViewById(R.id.rb_owner)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        SettingActivity setting = (SettingActivity) home.getLocalActivityManager().getCurrentActivity();

        UpdateManager.config(setting, 7 * 24 * 3600 * 1000L, true);
        UpGradeInfo[] offered = new UpGradeInfo[1];
        UpdateManager.checkUpdate(setting, setting.getCurrentAccount(), new UpdateManager.IUpdateCallback() {
            @Override
            public void onNewVersion(UpGradeInfo info) {
                offered[0] = info;
            }

            @Override
            public void onNoVersion() {
            }
        });
        for (int i = 0; i < 500 && offered[0] == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("2.0.0", offered[0] == null ? null : offered[0].vName);
    }

    /** The next service started of this type (others started meanwhile are skipped), or null. */
    private Intent nextStartedService(Class<?> type) {
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        return null;
    }
}

package cn.drasalio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import cn.drasalio.android.upgrade.UpdateActivity;
import cn.drasalio.android.utils.Preferences;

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

@RunWith(RobolectricTestRunner.class)
public class UpdateFromSettingsTest {

    @Rule
    public final Servers servers = Servers.forTest();

    @Test
    public void checkForUpdatesPromptsForTheServersNewVersion() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        servers.cloud.setUpgrade(2, "2.0.0", "faster uploads", null, "jalnedex-2.0.0.apk", new byte[] {1, 2, 3});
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
    }
}

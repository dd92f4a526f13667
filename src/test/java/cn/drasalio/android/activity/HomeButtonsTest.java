package cn.drasalio.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import cn.drasalio.android.filebrowser.activity.FileBrowserActivity;
import cn.drasalio.android.filebrowser.activity.LocalFileBrowserActivity;
import cn.drasalio.android.upgrade.UpdateActivity;
import cn.drasalio.android.upgrade.UpdateService;
import cn.drasalio.android.utils.Preferences;

import com.drasalio.client.model.UpGradeInfo;
import com.jalnedex.R;
import com.jalnedex.base.BaseApplication;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;

/** Buttons of the home screen's tabs: the cloud tab's upload, more and downloads; the upgrade prompt's. */
@RunWith(RobolectricTestRunner.class)
public class HomeButtonsTest {

    @Rule
    public final Servers servers = Servers.forTest();
    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

    /** Upload is for paid users: the user is made paid on the account stand-in. */
    @Test
    public void cloudTabShowsItsButtonsAndUploadOpensTheLocalPicker() throws Exception {
        SignedIn.paidAs(servers, "13800000015", "secret", System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        FileBrowserActivity browser = CloudTab.open(servers);
        for (int id : new int[] {R.id.btn_upcloud, R.id.btn_more_operation, R.id.btn_downcloud}) {
            assertTrue(browser.getResources().getResourceEntryName(id), browser.findViewById(id).isShown());
        }
        MainLooper.idleUntil(() -> !browser.isAccountValidity());

        browser.findViewById(R.id.btn_upcloud).performClick();
        Intent picker = CloudTab.started(browser, LocalFileBrowserActivity.class);
        assertEquals(LocalFileBrowserActivity.ActionType.ACTION_UPLOAD.toString(), picker.getAction());
        assertEquals(FileBrowserActivity.mCurrentDirFid, picker.getLongExtra("current_fid", 0));
    }

    @Test
    public void upgradeButtonStartsTheDownloadAndCancelClosesThePrompt() throws Exception {
        byte[] apk = {1, 2, 3};
        servers.cloud.setUpgrade(2, "2.0.0", "faster uploads", null, "jalnedex-2.0.0.apk", apk);
        CloudLogin.login(app, servers, "alice", "secret");
        HomeActivity home = CloudLogin.home(app);
        // HomeActivity's backup services blank the server setting (see UpdateFromSettingsTest)
        Preferences.getCommon(app).edit().putString("server_ip", "127.0.0.1")
                .putString("server_port", String.valueOf(servers.cloud.port())).commit();
        ((RadioButton) home.findViewById(R.id.rb_owner)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        SettingActivity setting = (SettingActivity) home.getLocalActivityManager().getCurrentActivity();
        setting.findViewById(R.id.btn_check_upgrade).performClick();
        Intent prompt = CloudTab.started(setting, UpdateActivity.class);

        UpdateActivity upgrade = Robolectric.buildActivity(UpdateActivity.class, prompt).setup().get();
        upgrade.findViewById(R.id.activity_upgrade_info_upgrade_btn).performClick();
        Intent download = nextStartedService(UpdateService.class);
        UpGradeInfo file = download.getParcelableExtra("files");
        try (InputStream in = new URL(file.baseUrl + file.name).openStream()) {
            assertArrayEquals(apk, in.readAllBytes());
        }
        assertTrue(upgrade.isFinishing());

        UpdateActivity again = Robolectric.buildActivity(UpdateActivity.class, prompt).setup().get();
        again.findViewById(R.id.activity_upgrade_info_cancle_btn).performClick();
        assertTrue(again.isFinishing());
        assertNull(nextStartedService(UpdateService.class));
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

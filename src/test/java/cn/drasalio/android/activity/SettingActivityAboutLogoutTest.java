package cn.drasalio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.Result;
import cn.drasalio.android.upgrade.UpdateManager;

import com.jalnedex.R;
import com.jalnedex.base.BaseApplication;
import com.jalnedex.host.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityAboutLogoutTest {

    @Rule
    public final Servers servers = Servers.forTest();

    @Test
    public void settingsTabShowsAboutAndLogsOut() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        CloudLogin.login(app, servers, "alice", "secret");
        HomeActivity home = CloudLogin.home(app);
        ((RadioButton) home.findViewById(R.id.rb_owner)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        SettingActivity setting = (SettingActivity) home.getLocalActivityManager().getCurrentActivity();

        // about: the app's version
        setting.findViewById(R.id.btn_app_about).performClick();
        Intent about = shadowOf(setting).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals(app.getString(R.string.txt_current_version, UpdateManager.getCurrentVersionName(app)),
                ((TextView) aboutScreen.findViewById(R.id.txt_current_version)).getText().toString());

        // logout, once confirmed: the login screen, and the account is no longer logged in
        setting.findViewById(R.id.exit_app).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.button1).performClick();
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(setting).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        final Result[] logined = new Result[1];
        app.accountService.isLogined("alice", new ICallback.Stub() {
            @Override
            public void done(Result result) {
                logined[0] = result;
            }
        });
        assertFalse(logined[0].isSuccess());
    }
}

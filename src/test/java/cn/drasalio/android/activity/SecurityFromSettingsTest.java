package cn.drasalio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import cn.drasalio.android.config.AppConfig;
import cn.drasalio.android.security.SecurityActivity;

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
public class SecurityFromSettingsTest {

    @Rule
    public final Servers servers = Servers.forTest();

    @Test
    public void appLockPinScreenOpensFromSettings() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        CloudLogin.login(app, servers, "alice", "secret");
        HomeActivity home = CloudLogin.home(app);
        ((RadioButton) home.findViewById(R.id.rb_owner)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        SettingActivity setting = (SettingActivity) home.getLocalActivityManager().getCurrentActivity();

        setting.findViewById(R.id.btn_app_security).performClick();
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(SecurityActivity.class.getName(), next.getComponent().getClassName());
        SecurityActivity pin = Robolectric.buildActivity(SecurityActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // a new 4-digit code, typed twice, turns the app lock on with that code
        for (int round = 0; round < 2; round++) {
            for (int digit : new int[] {R.id.s_num_2, R.id.s_num_5, R.id.s_num_8, R.id.s_num_0}) {
                pin.findViewById(digit).performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (round == 0) {
                assertTrue(ScreenText.of(pin), ScreenText.of(pin).contains(app.getString(R.string.confirm_new_pwd)));
            }
        }
        assertTrue(pin.isFinishing());
        assertEquals("2580", AppConfig.SecurityConfig.getCurrentSecurityCode());
        assertEquals(AppConfig.SecurityConfig.SECURITY_STATE_ACTIVE, AppConfig.SecurityConfig.getCurrentSecurityState());
    }
}

package cn.drasalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.EventHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginStartTest {

    private static List<String> listeners(BasicType type) {
        List<String> names = new ArrayList<>();
        for (EventHub.CallbackItem item : EventHub.eventTable.get(type)) {
            names.add(item.listener.getClass().getName());
        }
        return names;
    }

    private static String winner(BasicType type) {
        List<String> names = listeners(type);
        return names.get(names.size() - 1);
    }

    @Test
    public void appStartLoadsTheStdAndCustomerPluginsNamedInItsAssets() {
        // BasicApplication.onCreate read init.properties and PluginMgr called every *Init class
        // under the two directories it names (ShadowAppDexFile lists the app's classes)
        RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(listeners(BasicType.PRE_LOGO).contains("cn.drasalio.plugin.haier.logo.HaierLogoListener"));
        assertTrue(listeners(BasicType.PRE_LOGO).contains("cn.drasalio.plugin.hna.logo.HnaLogoListener"));
        assertTrue(listeners(BasicType.PRE_LOGO).contains("cn.drasalio.plugin.sxgsl.logo.SxgslLogoListener"));
        assertTrue(listeners(BasicType.PRE_LOGIN).contains("cn.drasalio.plugin.echance.login.EchanceLoginListener"));
        assertTrue(listeners(BasicType.PRE_SETTING).contains("cn.drasalio.plugin.haier.setting.HaierSettingListener"));

        // plug.properties raises no customer plugin above the std level, so std wins every event
        assertEquals("cn.drasalio.std.logo.LogoListener", winner(BasicType.PRE_LOGO));
        assertEquals("cn.drasalio.std.login.LoginListener", winner(BasicType.PRE_LOGIN));
        assertEquals("cn.drasalio.std.security.SecurityListener", winner(BasicType.PRE_SECURITY));
        assertEquals("cn.drasalio.std.setting.SettingListener", winner(BasicType.PRE_SETTING));
        assertEquals("cn.drasalio.std.share.ShareSetListener", winner(BasicType.PRE_SHARE_SET));
        assertEquals("cn.drasalio.std.share.ShareSetListener", winner(BasicType.POST_SHARE_SET));
    }
}

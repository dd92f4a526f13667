package cn.drasalio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.drasalio.android.Bound;
import cn.drasalio.android.upgrade.UpdateManager;

import com.drasalio.client.model.UpGradeInfo;
import com.jalnedex.host.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Rule
    public final Servers servers = Servers.forTest();

    /** What the settings screen's upgrade check answers: the new version, or null for none. */
    private static class Answer implements UpdateManager.IUpdateCallback {
        volatile boolean done;
        volatile UpGradeInfo info;

        @Override
        public void onNewVersion(UpGradeInfo info) {
            this.info = info;
            done = true;
        }

        @Override
        public void onNoVersion() {
            done = true;
        }
    }

    private static Answer check(SettingActivity settings) {
        Answer a = new Answer();
        settings.doCheckUpgrade(a);
        Bound.waitFor(() -> a.done);
        return a;
    }

    @Test
    public void upgradeCheck() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // nothing published: no new version
        assertNull(check(settings).info);

        servers.cloud.setUpgrade(2, "1.1", "Faster uploads", 2, "jalnedex-1.1.apk", new byte[] {1, 2, 3});
        UpGradeInfo info = check(settings).info;
        assertEquals("1.1", info.vName);
        assertEquals("Faster uploads", info.content);
        assertEquals("jalnedex-1.1.apk", info.name);
        // this app (version code 1) is below the forced minimum 2
        assertEquals("true", info.IsForceUpdate);
    }
}

package com.jalnedex.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jalnedex.fragment.main.FileBrowserActivity;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.Networks;
import com.jalnedex.host.ScreenText;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    Servers servers;

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        servers = Servers.start(app);
        Networks.wifi(app);
        SignedIn.as(servers, "13500000001", "secret1");
        FileBrowserActivity b = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
        try { MainLooper.idleUntil(() -> !cn.drasalio.android.utils.Preferences.getCommon(app).getString("server_ip", "").isEmpty()); } catch (Throwable t) { System.out.println("NO IP"); }
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
        System.out.println("SCREEN " + ScreenText.of(b));
        System.out.println("PREFS " + cn.drasalio.android.utils.Preferences.getCommon(app).getAll());
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}

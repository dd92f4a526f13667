package cn.drasalio.android.logo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import cn.drasalio.android.activity.WelcomeActivity;
import cn.drasalio.plugin.haier.logo.HaierLogoFragment;
import cn.drasalio.plugin.hna.logo.HnaLogoFragment;

import com.jalnedex.R;
import com.jalnedex.host.CustomerBuild;
import com.jalnedex.host.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CustomerLogoTest {

    private static LogoActivity openSplash(Context app) {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, new Intent(app, LogoActivity.class))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return logo;
    }

    private static Fragment shown(LogoActivity logo) {
        return logo.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
    }

    @Test
    public void haierSplashSwitchedOnInPlugPropertiesWinsOverTheStdOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Servers servers = Servers.start(app);
        CustomerBuild haier = CustomerBuild.load(app, "cn.drasalio.plugin.haier.logo.Init", "haier=20\n");
        try {
            LogoActivity logo = openSplash(app);
            assertTrue(shown(logo) instanceof HaierLogoFragment);
            // first run, nobody logged in: Haier's splash leads to the guide pages
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(WelcomeActivity.class.getName(),
                    shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
        } finally {
            haier.unload();
            servers.stop();
        }
    }

    @Test
    public void hnaSplashExitsWhenTheVpnGatewayIsUnreachable() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        // the gateway login runs in the splash's AsyncTask; here on the calling thread
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CustomerBuild hna = CustomerBuild.load(app, "cn.drasalio.plugin.hna.logo.Init", "hnagroup=20\n");
        try {
            LogoActivity logo = openSplash(app);
            assertTrue(shown(logo) instanceof HnaLogoFragment);
            for (int i = 0; i < 100 && !logo.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // the gateway stand-in answers LOGIN_ERR_NETWORK: the code shows it and exits the app
            assertTrue(logo.isFinishing());
            assertTrue(ShadowToast.showedToast("错误代码:1"));
            assertEquals(app.getString(R.string.hna_request_login_fail), ShadowToast.getTextOfLatestToast());
        } finally {
            hna.unload();
        }
    }
}

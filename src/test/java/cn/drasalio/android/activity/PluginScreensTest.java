package cn.drasalio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.logo.LogoActivity;
import cn.drasalio.android.security.SecurityActivity;
import cn.drasalio.android.share.ShareInfo;
import cn.drasalio.share.ShareSetActivity;
import cn.drasalio.std.login.LoginFragment;
import cn.drasalio.std.logo.LogoFragment;
import cn.drasalio.std.security.SecurityFragment;
import cn.drasalio.std.setting.SettingFragment;
import cn.drasalio.std.share.ShareSetFragment;

import com.jalnedex.R;
import com.jalnedex.host.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PluginScreensTest {

    private static <T extends FragmentActivity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
    }

    @Test
    public void eachHostShowsTheFragmentOfTheWinningStdListener() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Servers servers = Servers.start(app);
        try {
            showScreens(app);
        } finally {
            servers.stop();
        }
    }

    private void showScreens(Context app) {

        // splash: PRE_LOGO gives the std LogoFragment, which sends a user not logged in to login
        LogoActivity logo = open(LogoActivity.class, new Intent(app, LogoActivity.class));
        assertTrue(shown(logo) instanceof LogoFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(logo).getNextStartedActivity().getComponent().getClassName());

        // login: PRE_LOGIN gives the std login form
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        assertTrue(shown(login) instanceof LoginFragment);
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());

        // app lock: PRE_SECURITY gives the PIN pad, here to verify the PIN
        SecurityActivity security = open(SecurityActivity.class, new Intent(app, SecurityActivity.class)
                .putExtra(SecurityActivity.OPEN_MODEL, SecurityActivity.MODEL_VERIFY));
        assertTrue(shown(security) instanceof SecurityFragment);

        // share settings: PRE_SHARE_SET, with the extras SharePublicUtil passes
        ShareInfo share = new ShareInfo();
        share.mShareId = "1";
        share.mShareName = "a.txt";
        FileInfo file = new FileInfo();
        file.name = "a.txt";
        ShareSetActivity shareSet = open(ShareSetActivity.class, new Intent(app, ShareSetActivity.class)
                .putExtra("extra_share_info", share).putExtra("extra_file_info", (Parcelable) file));
        assertTrue(shown(shareSet) instanceof ShareSetFragment);

        // settings (HomeActivity's owner tab): PRE_SETTING once its services are bound
        SettingActivity setting = open(SettingActivity.class, new Intent(app, SettingActivity.class));
        assertTrue(shown(setting) instanceof SettingFragment);
    }
}

package cn.drasalio.android.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.filebrowser.activity.FileBrowserActivity;
import cn.drasalio.android.Result;
import cn.drasalio.android.utils.StringUtil;

import com.jalnedex.R;
import com.jalnedex.base.BaseApplication;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.ScreenText;
import com.jalnedex.host.Servers;

import org.robolectric.Robolectric;

/**
 * The way in for this package's tests: a cloud user made on the stand-in, logged in through the
 * bound account service (the account stand-in has no call that makes a user, so the com.jalnedex
 * login form is not the way in), then the home screen the login opens.
 */
public final class CloudLogin {

    private CloudLogin() {
    }

    public static void login(BaseApplication app, Servers servers, String name, String password) throws Exception {
        servers.cloud.addUser(name, password);
        shadowOf(Looper.getMainLooper()).idle();
        final Result[] done = new Result[1];
        app.accountService.login(name, password, null,
                StringUtil.getServerUri("http", "127.0.0.1", String.valueOf(servers.cloud.port())), true, false,
                new ICallback.Stub() {
                    @Override
                    public void done(Result result) {
                        done[0] = result;
                    }
                });
        for (int i = 0; i < 500 && done[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done[0].isSuccess());
    }

    public static HomeActivity home(BaseApplication app) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * The cloud tab of HomeActivity for a user signed in through the login screen (host/SignedIn):
     * the tab's own browser fetches the cloud token from the account server, keeps it for the other
     * cloud screens and lists the root folder. The browser keeps the folder it shows in static
     * fields, so no second browser is started beside it (two browsers race for those fields).
     */
    public static FileBrowserActivity cloudTab() {
        // the folder the browsers share starts unset, as in a newly started app
        FileBrowserActivity.mCurrentDirGid = 0;
        FileBrowserActivity.mCurrentDirFid = 0;
        FileBrowserActivity.mCurrentDirParent = 0;
        FileBrowserActivity.mCurrentDirName = null;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.rb_personal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FileBrowserActivity browser = (FileBrowserActivity) home.getLocalActivityManager().getCurrentActivity();
        MainLooper.idleUntil(() -> FileBrowserActivity.mCurrentDirFid != 0 && ScreenText.of(browser).contains(
                browser.getString(R.string.ysx_ui_private_cloud)));
        return browser;
    }
}

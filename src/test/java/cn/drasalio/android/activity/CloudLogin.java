package cn.drasalio.android.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.Result;
import cn.drasalio.android.utils.StringUtil;

import com.jalnedex.base.BaseApplication;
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
}

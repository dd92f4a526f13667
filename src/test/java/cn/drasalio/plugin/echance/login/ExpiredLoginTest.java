package cn.drasalio.plugin.echance.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.EditText;

import cn.drasalio.android.activity.HomeActivity;
import cn.drasalio.android.activity.LoginActivity;

import com.jalnedex.R;
import com.jalnedex.host.CustomerBuild;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.ScreenText;
import com.jalnedex.host.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The echance customer build's login: an expired account is told so and logged out at once, and the
 * notice poll that its login queued runs after that logout; once the account is renewed on the
 * stand-in, the same login reaches the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpiredLoginTest {

    private static final String USER = "echo";

    @Rule
    public final Servers servers = Servers.forTestAfterStartUp();

    /** The service's common background thread, where logins, logouts and notice polls run. */
    private static Handler commonThread() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HandlerThread && t.isAlive() && "Common BG Thread".equals(t.getName())) {
                return new Handler(((HandlerThread) t).getLooper());
            }
        }
        throw new AssertionError("no common background thread");
    }

    /** Holds the thread at this point of its queue until the test counts its release latch down. */
    private static final class Hold {
        final CountDownLatch reached = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);

        Hold(Handler thread) {
            thread.post(() -> {
                reached.countDown();
                try {
                    release.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }

        void awaitReached() throws InterruptedException {
            assertTrue(reached.await(20, TimeUnit.SECONDS));
        }
    }

    private static void typeAndLogin(LoginActivity login) {
        ((EditText) login.findViewById(R.id.edit_login_name)).setText(USER);
        ((EditText) login.findViewById(R.id.edit_login_pass)).setText("secret");
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void pollAfterTheExpiryLogoutLeavesTheRenewedLoginWorking() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CustomerBuild echance = CustomerBuild.load(app, "cn.drasalio.plugin.echance.login.Init", "echance=20\n");
        try {
            servers.cloud.addUser(USER, "secret");
            // the test fires the poll's alarm itself, at the moment it picks
            ShadowAlarmManager.setAutoSchedule(false);
            ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.layout_fragment) instanceof EchanceLoginFragment);

            typeAndLogin(login);
            // the login's server work done, the thread is held before its answer reaches the screen
            Hold afterLogin = new Hold(commonThread());
            afterLogin.awaitReached();
            shadowOf(Looper.getMainLooper()).idle();
            // expired: the notice is shown (no home screen) and a logout is queued behind the hold
            String notice = ScreenText.ofView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(notice, notice.contains(app.getString(R.string.expired_warn, 1)));
            assertNull(shadowOf(login).getNextStartedActivity());
            // the notice poll that the login set up fires now and is queued behind the logout
            Hold afterLogout = new Hold(commonThread());
            ShadowAlarmManager.ScheduledAlarm poll = alarms.peekNextScheduledAlarm();
            assertNotNull(poll);
            alarms.fireAlarm(poll);
            shadowOf(Looper.getMainLooper()).idle();
            afterLogin.release.countDown();
            afterLogout.awaitReached();
            // the logout ends on the main thread (the poll's alarm is cancelled), then the poll runs
            MainLooper.idleUntil(() -> alarms.peekNextScheduledAlarm() == null);
            afterLogout.release.countDown();

            servers.cloud.setPaidUntil(USER, System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
            typeAndLogin(login);
            assertEquals(HomeActivity.class.getName(), MainLooper.nextScreen(login).getComponent().getClassName());
        } finally {
            echance.unload();
        }
    }
}

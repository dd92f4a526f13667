package cn.drasalio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.drasalio.android.activity.CloudLogin;
import cn.drasalio.android.activity.HomeActivity;

import com.jalnedex.base.BaseApplication;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.ScreenText;
import com.jalnedex.host.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NoticeOverHomeTest {

    @Rule
    public final Servers servers = Servers.forTest();

    @Test
    public void aServerNoticePopsUpOverHome() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        CloudLogin.login(app, servers, "alice", "secret");
        HomeActivity home = CloudLogin.home(app);
        servers.cloud.addNotice(null, "Maintenance", "The drive rests on Sunday");

        // a minute on, the alarm of the notice poll that the login set up fires again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Intent[] notice = new Intent[1];
        MainLooper.idleUntil(() -> {
            for (Intent i = shadowOf((Activity) home).getNextStartedActivity(); i != null && notice[0] == null;
                    i = shadowOf((Activity) home).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(NotifyDialogActivity.class.getName())) {
                    notice[0] = i;
                }
            }
            return notice[0] != null;
        });
        NotifyDialogActivity dialog = Robolectric.buildActivity(NotifyDialogActivity.class, notice[0]).setup().get();
        String screen = ScreenText.of(dialog);
        assertTrue(screen, screen.contains("Maintenance") && screen.contains("The drive rests on Sunday"));
    }
}

package cn.drasalio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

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
import org.robolectric.shadows.ShadowAlarmManager;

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

        // the device's alarm clock runs the notice poll that the login set up
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        MainLooper.idleUntil(() -> alarms.peekNextScheduledAlarm() != null);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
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

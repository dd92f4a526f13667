package cn.drasalio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import cn.drasalio.android.activity.LoginActivity;
import cn.drasalio.android.basic.BasicActivity;

import com.jalnedex.R;
import com.jalnedex.base.BaseApplication;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.Servers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MessageCentreAfterLoginTest {

    private Servers servers;
    private ServiceController<MessageService> poll;

    @After
    public void stop() {
        if (poll != null) {
            // the app's exit broadcast stops the poll's timer
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BasicActivity.ACTION_EXIT));
            MainLooper.idleUntil(() -> true);
            poll.destroy();
        }
        if (servers != null) {
            servers.stop();
        }
    }

    @Test
    public void aNewMessageIsNotifiedAndOpensTheMessageCentre() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        servers = Servers.start(app);
        servers.cloud.addUser("alice", "secret");
        servers.cloud.addMessage("alice", "Welcome", "Your space is ready");

        // the login screen (where the settings' logout leads) starts the message poll on login
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class))
                .setup().get();
        ((EditText) login.findViewById(R.id.edit_login_name)).setText("alice");
        ((EditText) login.findViewById(R.id.edit_login_pass)).setText("secret");
        login.findViewById(R.id.btn_login).performClick();
        Intent[] started = new Intent[1];
        MainLooper.idleUntil(() -> {
            for (Intent i = shadowOf(app).getNextStartedService(); i != null && started[0] == null;
                    i = shadowOf(app).getNextStartedService()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(MessageService.class.getName())) {
                    started[0] = i;
                }
            }
            return started[0] != null;
        });
        // the device delivers the start to the service
        poll = Robolectric.buildService(MessageService.class, started[0]).create().startCommand(0, 1);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MainLooper.idleUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MessageCenterOnWebActivity.class.getName(), open.getComponent().getClassName());

        // the message centre page it opens lists the user's message
        String page = open.getStringExtra("page_url");
        assertTrue(page, page.contains("/web/wap/message.html"));
        try (InputStream in = new URL(page).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("Welcome"));
        }
    }
}

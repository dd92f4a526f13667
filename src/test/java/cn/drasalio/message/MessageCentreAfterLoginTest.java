package cn.drasalio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import cn.drasalio.android.activity.CloudLogin;
import cn.drasalio.android.activity.LoginActivity;
import cn.drasalio.android.activity.OwnerCloudActivity;
import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.filebrowser.activity.FileBrowserActivity;

import com.jalnedex.R;
import com.jalnedex.base.BaseApplication;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.Networks;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

    /**
     * After a cloud folder screen was closed, a file that a message links to is opened from the
     * message centre's page through the file browser still open (the home screen's cloud tab):
     * it is downloaded and handed to an app that takes it.
     */
    @Test
    public void aFileLinkedFromAMessageOpensAfterAFolderScreenWasClosed() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        servers = Servers.start(app);
        Networks.wifi(app);
        SignedIn.as(servers, "13800000301", "secret");
        // a cloud folder on a screen of its own (as the favourites open one), closed again
        ActivityController<FileBrowserActivity> folder = Robolectric.buildActivity(FileBrowserActivity.class,
                new Intent(app, FileBrowserActivity.class).putExtra("select_part", 1)).setup();
        MainLooper.idleUntil(() -> FileBrowserActivity.mCurrentDirFid != 0);
        folder.pause().stop().destroy();
        long fid = servers.cloud.writeUserFile("13800000301", "/隐身侠轻加密云盘/notes.docx",
                "meeting notes".getBytes(StandardCharsets.UTF_8));
        CloudLogin.cloudTab();
        ComponentName reader = new ComponentName("org.example.reader", "org.example.reader.ReadActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(reader);
        IntentFilter takes = new IntentFilter(Intent.ACTION_SEND);
        takes.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(reader, takes);

        // the message centre, from its button on the "my cloud" screen; a preview link of its page
        // (sc://preview, which the web view hands to the app) is followed
        OwnerCloudActivity owner = Robolectric.buildActivity(OwnerCloudActivity.class).setup().get();
        owner.findViewById(R.id.btn_message_center).performClick();
        Intent open = MainLooper.nextScreen(owner);
        assertEquals(MessageCenterOnWebActivity.class.getName(), open.getComponent().getClassName());
        MessageCenterOnWebActivity centre = Robolectric.buildActivity(MessageCenterOnWebActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = centre.findViewById(R.id.web_page);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "sc://preview?fid=" + fid + "&gid=0&filename=notes.docx&path=%2F");
        // the media service asks the server a second later; a document has no stream, so it is
        // downloaded and then handed on (the clock moves on meanwhile)
        Intent[] chooser = new Intent[1];
        long end = System.nanoTime() + 20_000_000_000L;
        while (chooser[0] == null && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            for (Intent i = shadowOf(centre).getNextStartedActivity(); i != null; i = shadowOf(centre).getNextStartedActivity()) {
                if (Intent.ACTION_CHOOSER.equals(i.getAction())) {
                    chooser[0] = i;
                }
            }
        }
        assertNotNull("the downloaded file was handed to no app", chooser[0]);
        assertEquals(reader, chooser[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getComponent());
    }
}

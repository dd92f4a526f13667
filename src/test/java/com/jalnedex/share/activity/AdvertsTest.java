package com.jalnedex.share.activity;

import static com.jalnedex.host.MainLooper.idleUntil;
import static com.jalnedex.host.MainLooper.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import cn.drasalio.android.activity.HomeActivity;

import com.jalnedex.R;
import com.jalnedex.activity.push.PushService;
import com.jalnedex.fragment.main.SafeBoxActivity;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;
import com.youth.banner.Banner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/**
 * Adverts of the account stand-in: the safebox tab's banner (a tap opens the advert's page) and the
 * advert that HomeActivity hands to the push service (a notification that opens the page).
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Servers servers = Servers.forTest();

    @Test
    public void bannerShowsTheAdvertsAndATapOpensItsPage() {
        SignedIn.as(servers, "13000000016", "advert16");
        String base = "http://127.0.0.1:" + servers.cloud.port() + "/adverts/";
        servers.account.addAdvert(base + "spring.png", base + "spring.html", null);
        servers.account.addAdvert(base + "plain.png", "", 1);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        SafeBoxActivity safebox = Robolectric.buildActivity(SafeBoxActivity.class).setup().get();
        Banner banner = safebox.findViewById(R.id.banner);
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        idleUntil(() -> pages.getAdapter() != null);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(2, pages.getAdapter().getCount());

        // a tap on the first advert opens its page in the promotion screen
        pages.getChildAt(0).performClick();
        Intent toPage = nextScreen(safebox);
        assertEquals(AdPromotionActivity.class.getName(), toPage.getComponent().getClassName());
        assertEquals(base + "spring.html", toPage.getStringExtra("url"));
        AdPromotionActivity page = Robolectric.buildActivity(AdPromotionActivity.class, toPage).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(base + "spring.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void homePushesTheAdvertAsANotificationThatOpensItsPage() {
        SignedIn.as(servers, "13000000017", "advert17");
        String base = "http://127.0.0.1:" + servers.cloud.port() + "/adverts/";
        servers.account.addPushAdvert("2", 1, "Spring offer", base + "spring.html", base + "logo.png", 30);

        ActivityController<HomeActivity> started = Robolectric.buildActivity(HomeActivity.class).create();
        servers.pointAppAt(app);
        started.start().resume().visible();
        // home starts the push service with the advert; the device runs it
        Intent[] push = new Intent[1];
        idleUntil(() -> {
            for (Intent i = shadowOf(app).getNextStartedService(); i != null && push[0] == null;
                    i = shadowOf(app).getNextStartedService()) {
                if (i.getComponent() != null && PushService.class.getName().equals(i.getComponent().getClassName())) {
                    push[0] = i;
                }
            }
            return push[0] != null;
        });
        ServiceController<PushService> service = Robolectric.buildService(PushService.class, push[0]).create()
                .startCommand(0, 1);

        // the notification comes after the advert's delay
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(0, shadowOf(notifications).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("Spring offer", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(AdPromotionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(base + "spring.html", open.getStringExtra("url"));
        service.destroy();
    }

    @Test
    public void pushServiceRestartedWithoutAnIntentShowsNothing() {
        // the system restarts the sticky service after ending the process and gives it no intent
        ServiceController<PushService> service = Robolectric.buildService(PushService.class).create();
        service.get().onStartCommand(null, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
        service.destroy();
    }
}

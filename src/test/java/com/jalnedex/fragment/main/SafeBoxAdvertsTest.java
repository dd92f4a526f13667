package com.jalnedex.fragment.main;

import static com.jalnedex.host.MainLooper.idleUntil;
import static com.jalnedex.host.MainLooper.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.jalnedex.R;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;
import com.jalnedex.share.activity.AdPromotionActivity;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The safebox tab's banner shows the account stand-in's adverts; a tap opens the advert's page. */
@RunWith(RobolectricTestRunner.class)
public class SafeBoxAdvertsTest {

    private Servers servers;
    private Application app;

    @Before
    public void startServers() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = Servers.start(app);
    }

    @After
    public void stopServers() {
        servers.stop();
    }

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
}

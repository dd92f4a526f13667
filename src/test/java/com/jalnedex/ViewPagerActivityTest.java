package com.jalnedex;

import static com.jalnedex.host.MainLooper.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.jalnedex.activity.LoginAndRegister.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerActivityTest {

    @Test
    public void firstLaunchShowsTheGuideWhoseStartButtonLeadsToLoginOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // first launch: consent, the welcome animation, then the guide
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent toGuide = nextScreen(welcome);
        assertEquals(ViewPagerActivity.class.getName(), toGuide.getComponent().getClassName());

        // two pages with a dot each; the start button is on the second page
        ViewPagerActivity guide = Robolectric.buildActivity(ViewPagerActivity.class, toGuide).setup().get();
        ViewPager pager = guide.findViewById(R.id.navigation_page);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) guide.findViewById(R.id.viewGroup)).getChildCount());
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        Button enter = guide.findViewById(R.id.btn_enter);
        assertEquals(View.VISIBLE, enter.getVisibility());
        assertEquals(app.getString(R.string.ysx_start), enter.getText().toString());

        // nobody has logged in: the login screen, and the guide is not shown again
        enter.performClick();
        Intent next = nextScreen(guide);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("login", 0));
        assertTrue(guide.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getSharedPreferences("viewpager", Context.MODE_PRIVATE).getBoolean("frist", false));
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginActivity.class.getName(), nextScreen(again).getComponent().getClassName());
    }
}

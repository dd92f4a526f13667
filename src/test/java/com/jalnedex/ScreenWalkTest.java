package com.jalnedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.drasalio.android.activity.HomeActivity;
import cn.drasalio.android.activity.SettingActivity;
import cn.drasalio.android.filebrowser.activity.FileBrowserActivity;
import cn.drasalio.android.filebrowser.activity.PhotoFileBrowserActivity;

import com.jalnedex.fragment.main.SafeBoxActivity;

import com.jalnedex.host.MainLooper;
import com.jalnedex.host.Servers;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ways in from the first screen on a 360 x 740 dp phone, by touch: each touch lands where the
 * control is drawn, and the controls of each screen on the way have a size and lie on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    @Rule
    public final Servers servers = Servers.forTest();

    @Test
    public void eachScreenFromTheStartIsReachedByTouch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Activity welcome = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Activity guide = open(MainLooper.nextScreen(welcome));
        swipeLeft(guide.findViewById(R.id.navigation_page));
        tap(guide.findViewById(R.id.btn_enter));

        Activity login = open(MainLooper.nextScreen(guide));
        tap(login.findViewById(R.id.login_register));
        open(MainLooper.nextScreen(login));

        servers.account.addUser("13800000002", "walk-secret");
        ((EditText) login.findViewById(R.id.login_username)).setText("13800000002");
        ((EditText) login.findViewById(R.id.login_userpwd)).setText("walk-secret");
        tap(login.findViewById(R.id.login_button));
        HomeActivity home = (HomeActivity) open(MainLooper.nextScreen(login));
        // the user allows the safebox's permissions when asked
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        int[] tabs = {R.id.rb_personal, R.id.rb_photo, R.id.rb_owner, R.id.rb_safebox};
        Class<?>[] screens = {FileBrowserActivity.class, PhotoFileBrowserActivity.class, SettingActivity.class,
                SafeBoxActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            tap(home.findViewById(tabs[i]));
            assertEquals(screens[i], home.getLocalActivityManager().getCurrentActivity().getClass());
            assertControlsOnScreen(home.getWindow().getDecorView());
        }

        // the safebox's add menu, then the cloud tab's sort dialog and transfers screen
        tap(home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.safebox_btn));
        Dialog addMenu = ShadowDialog.getLatestDialog();
        assertControlsOnScreen(addMenu.getWindow().getDecorView());
        tap(addMenu.findViewById(R.id.pop_safebox_close));
        assertFalse(addMenu.isShowing());
        tap(home.findViewById(R.id.rb_personal));
        Activity cloud = home.getLocalActivityManager().getCurrentActivity();
        tap(cloud.findViewById(R.id.btn_file_sort));
        Dialog sort = ShadowDialog.getLatestDialog();
        assertTrue(sort != addMenu && sort.isShowing());
        assertControlsOnScreen(sort.getWindow().getDecorView());
        sort.dismiss();
        tap(cloud.findViewById(R.id.btn_file_trans));
        open(MainLooper.nextScreen(cloud));
    }

    private static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertControlsOnScreen(activity.getWindow().getDecorView());
        return activity;
    }

    /** Every shown control has a size, and one outside a scrolling list or view lies on the screen. */
    private static void assertControlsOnScreen(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view.hasOnClickListeners() || view instanceof Button || view instanceof EditText) {
            String name = view instanceof TextView ? view + " \"" + ((TextView) view).getText() + "\"" : view.toString();
            assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
            if (!inScrollingView(view)) {
                int[] at = new int[2];
                view.getLocationInWindow(at);
                View window = view.getRootView();
                assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0
                        && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
            }
        }
        if (view instanceof ViewGroup && !(view instanceof AbsListView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                assertControlsOnScreen(group.getChildAt(i));
            }
        }
    }

    private static boolean inScrollingView(View view) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent instanceof ScrollView || parent instanceof AbsListView
                    || parent instanceof androidx.viewpager.widget.ViewPager) {
                return true;
            }
        }
        return false;
    }

    /** A finger put down and lifted at the middle of the control, as the window hands it on. */
    private static void tap(View control) {
        int[] at = new int[2];
        control.getLocationInWindow(at);
        float x = at[0] + control.getWidth() / 2f;
        float y = at[1] + control.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View window = control.getRootView();
        assertTrue(control + " is not shown where a finger can reach it", control.isShown()
                && x > at[0] && y > at[1] && x < window.getWidth() && y < window.getHeight());
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void swipeLeft(View pager) {
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        float y = at[1] + pager.getHeight() / 2f;
        float from = at[0] + pager.getWidth() * 0.9f;
        long down = SystemClock.uptimeMillis();
        View window = pager.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    from - step * pager.getWidth() * 0.08f, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP,
                from - pager.getWidth() * 0.8f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}

package cn.drasalio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.StaleDataException;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.drasalio.android.filebrowser.activity.FileBrowserActivity;
import cn.drasalio.android.utils.Preferences;

import com.jalnedex.host.MainLooper;
import com.jalnedex.host.ScreenText;
import com.jalnedex.host.Servers;

import org.robolectric.Robolectric;

/**
 * The cloud tab of the home screen for a user signed in through the login screen (host/SignedIn):
 * the file browser that the tab host itself starts, once it lists the personal root. The browser
 * keeps the folder it shows in static fields, so a test works on the tab's own browser and starts
 * no second one beside it (two browsers race for those fields).
 */
final class CloudTab {

    private CloudTab() {
    }

    /** HomeActivity (which reads the user's account info), its cloud tab, and the tab's list. */
    static FileBrowserActivity open(Servers servers) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the backup service HomeActivity binds copies the user's cloud address into the server
        // setting before any cloud token is fetched (an empty one after a first login): the
        // server setting is put back, as the server-address screen does
        Preferences.getCommon(home).edit().putString("server_ip", "127.0.0.1")
                .putString("server_port", String.valueOf(servers.cloud.port())).commit();
        home.findViewById(com.jalnedex.R.id.rb_personal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.TAG_CLOUD, home.getTabHost().getCurrentTabTag());
        FileBrowserActivity browser = (FileBrowserActivity) home.getLocalActivityManager().getCurrentActivity();
        MainLooper.idleUntil(() -> FileBrowserActivity.mCurrentDirFid != 0 && ScreenText.of(browser).contains(
                browser.getString(com.jalnedex.R.string.ysx_ui_private_cloud)));
        return browser;
    }

    static ListView listOf(android.app.Activity browser) {
        return listOf(browser, com.jalnedex.R.id.file_path_list);
    }

    static ListView listOf(android.app.Activity screen, int id) {
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    /** The row showing name, or -1 (also while a new load replaces the list's cursor). */
    static int rowNamed(ListView list, String name) {
        try {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (ScreenText.ofView(list.getAdapter().getView(i, null, list)).contains(name)) {
                    return i;
                }
            }
        } catch (StaleDataException e) {
            return -1;
        }
        return -1;
    }

    /** The user pulls the list down: the screen asks the server again. */
    static void pullToRefresh(android.app.Activity browser) {
        pullToRefresh(browser, com.jalnedex.R.id.file_path_list);
    }

    static void pullToRefresh(android.app.Activity screen, int id) {
        View list = screen.findViewById(id);
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 60, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    /**
     * Runs the main looper, its clock moving on (the lists' loaders reload at most once a second
     * after their data changes), until the condition holds; bounded at 20 s.
     */
    static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.yield();
        }
        assertTrue(condition.getAsBoolean());
    }

    static void tapRow(ListView list, String name) {
        int row = rowNamed(list, name);
        assertTrue(name, row >= 0);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
    }

    /** The row's operation bar opened, then its button with this id tapped. */
    static void rowAction(ListView list, String name, int buttonId) {
        int row = rowNamed(list, name);
        assertTrue(name, row >= 0);
        View item = list.getAdapter().getView(row, null, list);
        item.findViewById(com.jalnedex.R.id.file_multi_operation).performClick();
        item.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A folder made through the browser's bound action service (a test's set-up, not a job). */
    static void makeFolder(FileBrowserActivity browser, long parent, String name) throws Exception {
        final java.util.concurrent.atomic.AtomicReference<cn.drasalio.android.Result> done =
                new java.util.concurrent.atomic.AtomicReference<>();
        browser.mActionService.createDir(browser.getCurrentAccount(), 0, parent, name,
                new cn.drasalio.android.ICallback.Stub() {
                    @Override
                    public void done(cn.drasalio.android.Result result) {
                        done.set(result);
                    }
                });
        MainLooper.idleUntil(() -> done.get() != null);
        assertTrue(String.valueOf(done.get().getError()), done.get().isSuccess());
    }

    /** The next screen started of this type (others started meanwhile are skipped). */
    static android.content.Intent started(android.app.Activity activity, Class<?> type) {
        android.content.Intent[] next = new android.content.Intent[1];
        MainLooper.idleUntil(() -> {
            for (android.content.Intent i = shadowOf(activity).getNextStartedActivity(); i != null && next[0] == null;
                    i = shadowOf(activity).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    next[0] = i;
                }
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** Pulls the list down until the row named shows (a pull while a load runs is not taken). */
    static void pullUntilShown(android.app.Activity browser, String name) {
        ListView list = listOf(browser);
        long end = System.nanoTime() + 20_000_000_000L;
        while (rowNamed(list, name) < 0 && System.nanoTime() < end) {
            pullToRefresh(browser);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.yield();
        }
        assertTrue(name, rowNamed(list, name) >= 0);
    }
}

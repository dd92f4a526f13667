package cn.drasalio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.StaleDataException;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.drasalio.android.filebrowser.activity.FileBrowserActivity;

import com.jalnedex.base.BaseApplication;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.ScreenText;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 4 job of the cloud-drive browser that only a paid user may do (new folder), with
 * the user logged in through the login screen and made paid on the account stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCloudTabPaidTest {

    private static final String USER = "13800000004";

    private Servers servers;

    @Before
    public void signIn() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        servers = Servers.start(app);
        SignedIn.as(servers, USER, "secret");
    }

    @After
    public void stop() {
        servers.stop();
    }

    /** HomeActivity (which reads the user's account info), its cloud tab, and the tab's list. */
    private FileBrowserActivity openCloudTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(com.jalnedex.R.id.rb_personal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.TAG_CLOUD, home.getTabHost().getCurrentTabTag());
        // the backup service HomeActivity starts copies the user's cloud address into the server
        // setting before any cloud token is fetched (an empty one here): the user's server setting
        // is put back, as the server-address screen does
        cn.drasalio.android.utils.Preferences.getCommon(home).edit().putString("server_ip", "127.0.0.1")
                .putString("server_port", String.valueOf(servers.cloud.port())).commit();
        Intent cloud = new Intent(home, FileBrowserActivity.class).putExtra("select_part", 1);
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, cloud).setup().get();
        MainLooper.idleUntil(() -> FileBrowserActivity.mCurrentDirFid != 0 && ScreenText.of(browser).contains(
                browser.getString(com.jalnedex.R.string.ysx_ui_private_cloud)));
        return browser;
    }

    private static ListView listOf(FileBrowserActivity browser) {
        return ((PullToRefreshListView) browser.findViewById(com.jalnedex.R.id.file_path_list)).getRefreshableView();
    }

    private static int rowNamed(ListView list, String name) {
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
    private static void pullToRefresh(FileBrowserActivity browser) {
        View list = browser.findViewById(com.jalnedex.R.id.file_path_list);
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 60, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    private static void newFolder(FileBrowserActivity browser, String name) {
        browser.findViewById(com.jalnedex.R.id.btn_file_mkdir).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(com.jalnedex.R.id.file_name)).setText(name);
        dialog.findViewById(com.jalnedex.R.id.button1).performClick();
        // the new folder is shown when the list is next asked for: the user pulls it down
        for (int i = 0; i < 20 && rowNamed(listOf(browser), name) < 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            pullToRefresh(browser);
            for (int j = 0; j < 50 && rowNamed(listOf(browser), name) < 0; j++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
                Thread.yield();
            }
        }
        assertTrue(ShadowToast.getTextOfLatestToast(), rowNamed(listOf(browser), name) >= 0);
    }

    @Test
    public void newFolderOnlyWhenPaid() throws Exception {
        FileBrowserActivity unpaid = openCloudTab();
        unpaid.findViewById(com.jalnedex.R.id.btn_file_mkdir).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(unpaid.getString(com.jalnedex.R.string.account_is_out_of_date), ShadowToast.getTextOfLatestToast());

        servers.account.setVip(USER, System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        FileBrowserActivity browser = openCloudTab();
        newFolder(browser, "Projects");
        assertTrue(ScreenText.of(browser).contains("Projects"));
    }
}

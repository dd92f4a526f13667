package cn.drasalio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.database.StaleDataException;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.Result;
import cn.drasalio.android.filebrowser.activity.FileBrowserActivity;
import cn.drasalio.android.utils.Preferences;
import cn.drasalio.android.utils.StringUtil;

import com.jalnedex.base.BaseApplication;
import com.jalnedex.host.ScreenText;
import com.jalnedex.host.Servers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Jobs on the cloud-drive browser that HomeActivity's cloud tab opens, against the cloud
 * stand-in, with a user logged in through the bound account service as the login screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCloudTabTest {

    private Servers servers;

    @Before
    public void logIn() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        servers = Servers.start(app);
        servers.cloud.addUser("alice", "secret");
        // as the login screen does: the bound account service logs in against the server setting
        final AtomicReference<Result> done = new AtomicReference<>();
        app.accountService.login("alice", "secret", "name",
                StringUtil.getServerUri("http", "127.0.0.1", String.valueOf(servers.cloud.port())), true, false,
                new ICallback.Stub() {
                    @Override
                    public void done(Result result) {
                        done.set(result);
                    }
                });
        waitFor(() -> done.get() != null);
        assertTrue(done.get().isSuccess());
    }

    /** Runs the main looper until the condition holds (background work answers in between). */
    private static void waitFor(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }

    @After
    public void stop() {
        servers.stop();
    }

    private FileBrowserActivity openCloudTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(com.jalnedex.R.id.rb_personal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.TAG_CLOUD, home.getTabHost().getCurrentTabTag());
        // HomeActivity's backup services copy the cloud address of the account-server login into the
        // server setting; that login is not made here (the account stand-in's cloud token is not
        // one the cloud stand-in knows), so the setting is pointed at the cloud stand-in again
        Preferences.getCommon(home).edit().putString("server_ip", "127.0.0.1")
                .putString("server_port", String.valueOf(servers.cloud.port())).commit();
        // the tab's own browser: a second one beside it would race it for the browser's static
        // current-folder fields
        FileBrowserActivity browser = (FileBrowserActivity) home.getLocalActivityManager().getCurrentActivity();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        return browser;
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

    /**
     * Pulls the list down until the condition holds: a pull while a load runs is not taken, and a
     * refresh from the server that began before a local change may undo it until the next one.
     */
    private static void pullUntil(FileBrowserActivity browser, java.util.function.BooleanSupplier condition) {
        waitFor(() -> {
            if (!condition.getAsBoolean()) {
                pullToRefresh(browser);
            }
            return condition.getAsBoolean();
        });
    }

    private static ListView listOf(FileBrowserActivity browser) {
        return ((PullToRefreshListView) browser.findViewById(com.jalnedex.R.id.file_path_list)).getRefreshableView();
    }

    /** The row showing name, or -1 (also while a new load replaces the list's cursor). */
    private static int rowNamed(ListView list, String name) {
        try {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (ScreenText.ofView(row).contains(name)) {
                    return i;
                }
            }
        } catch (StaleDataException e) {
            return -1;
        }
        return -1;
    }

    private void makeFolder(FileBrowserActivity browser, long parent, String name) throws Exception {
        final AtomicReference<Result> done = new AtomicReference<>();
        browser.mActionService.createDir(browser.getCurrentAccount(), 0, parent, name, new ICallback.Stub() {
            @Override
            public void done(Result result) {
                done.set(result);
            }
        });
        waitFor(() -> done.get() != null);
        assertTrue(String.valueOf(done.get().getError()), done.get().isSuccess());
    }

    /** The tab's list after a pull: the root "隐身侠轻加密云盘" is found or made, then listed. */
    private FileBrowserActivity openRoot() {
        FileBrowserActivity browser = openCloudTab();
        // the cloud token of the account server is not the cloud stand-in's: the first load fails
        // and the user pulls to refresh with the session of the account service
        pullToRefresh(browser);
        waitFor(() -> FileBrowserActivity.mCurrentDirFid != 0 && ScreenText.of(browser).contains(
                browser.getString(com.jalnedex.R.string.ysx_ui_private_cloud)));
        return browser;
    }

    private static void tapRow(ListView list, String name) {
        int row = rowNamed(list, name);
        assertTrue(name, row >= 0);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
    }

    @Test
    public void browseRootAndSubfolderAndBack() throws Exception {
        FileBrowserActivity browser = openRoot();
        long root = FileBrowserActivity.mCurrentDirFid;
        makeFolder(browser, root, "Reports");
        ListView list = listOf(browser);
        pullUntil(browser, () -> rowNamed(list, "Reports") >= 0);
        tapRow(list, "Reports");
        waitFor(() -> FileBrowserActivity.mCurrentDirFid != root && list.getAdapter().getCount() == 0);
        makeFolder(browser, FileBrowserActivity.mCurrentDirFid, "Q1");
        pullUntil(browser, () -> rowNamed(list, "Q1") >= 0 && rowNamed(list, "Reports") < 0);
        assertTrue(ScreenText.of(browser).contains("Reports"));

        browser.onBackPressed();
        pullUntil(browser, () -> FileBrowserActivity.mCurrentDirFid == root && rowNamed(list, "Reports") >= 0);
        assertTrue(ScreenText.of(browser).contains(browser.getString(com.jalnedex.R.string.ysx_ui_private_cloud)));
    }

    /** The row's operation bar opened, then its button with this id tapped. */
    private static void rowAction(ListView list, String name, int buttonId) {
        int row = rowNamed(list, name);
        assertTrue(name, row >= 0);
        View item = list.getAdapter().getView(row, null, list);
        item.findViewById(com.jalnedex.R.id.file_multi_operation).performClick();
        item.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void renameAFolder() throws Exception {
        FileBrowserActivity browser = openRoot();
        makeFolder(browser, FileBrowserActivity.mCurrentDirFid, "Drafts");
        ListView list = listOf(browser);
        pullUntil(browser, () -> rowNamed(list, "Drafts") >= 0);

        rowAction(list, "Drafts", com.jalnedex.R.id.file_opt_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        assertTrue(rename.isShowing());
        ((EditText) rename.findViewById(com.jalnedex.R.id.file_name)).setText("Final");
        rename.findViewById(com.jalnedex.R.id.button1).performClick();
        waitFor(() -> browser.getString(com.jalnedex.R.string.rename_succeed).equals(ShadowToast.getTextOfLatestToast()));
        pullUntil(browser, () -> rowNamed(list, "Final") >= 0 && rowNamed(list, "Drafts") < 0);
    }

    @Test
    public void deleteAFolder() throws Exception {
        FileBrowserActivity browser = openRoot();
        makeFolder(browser, FileBrowserActivity.mCurrentDirFid, "Old");
        makeFolder(browser, FileBrowserActivity.mCurrentDirFid, "Keep");
        ListView list = listOf(browser);
        pullUntil(browser, () -> rowNamed(list, "Old") >= 0 && rowNamed(list, "Keep") >= 0);

        rowAction(list, "Old", com.jalnedex.R.id.file_opt_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(com.jalnedex.R.id.button1).performClick();
        pullUntil(browser, () -> rowNamed(list, "Old") < 0 && rowNamed(list, "Keep") >= 0);
    }

    /** The rows' names in the order shown. */
    private static String namesShown(ListView list) {
        StringBuilder names = new StringBuilder();
        try {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                names.append(((TextView) row.findViewById(com.jalnedex.R.id.file_name)).getText()).append(' ');
            }
        } catch (StaleDataException e) {
            return "";
        }
        return names.toString().trim();
    }

    private static void sortByName(FileBrowserActivity browser) {
        browser.findViewById(com.jalnedex.R.id.btn_file_sort).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sort = ShadowDialog.getLatestDialog();
        assertTrue(sort.isShowing());
        sort.findViewById(com.jalnedex.R.id.btn_sort_by_name).performClick();
    }

    @Test
    public void sortByNameBothWays() throws Exception {
        FileBrowserActivity browser = openRoot();
        for (String name : new String[] {"Beta", "Alpha", "Gamma"}) {
            makeFolder(browser, FileBrowserActivity.mCurrentDirFid, name);
        }
        ListView list = listOf(browser);
        pullUntil(browser, () -> namesShown(list).split(" ").length == 3);

        sortByName(browser);
        waitFor(() -> namesShown(list).equals("Gamma Beta Alpha"));
        sortByName(browser);
        waitFor(() -> namesShown(list).equals("Alpha Beta Gamma"));
    }
}

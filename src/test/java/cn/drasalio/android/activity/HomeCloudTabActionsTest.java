package cn.drasalio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import cn.drasalio.android.filebrowser.activity.FileBrowserActivity;
import cn.drasalio.android.filebrowser.activity.RemoteBrowserActivity;

import com.jalnedex.R;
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
 * Issue 4 jobs on a cloud file row of the home screen's cloud tab (its operation bar and its
 * "more" dialog), for a user signed in through the login screen and made paid on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCloudTabActionsTest {

    private static final String USER = "13800000014";

    private Servers servers;
    private FileBrowserActivity browser;
    private ListView list;
    private long root;

    @Before
    public void openTab() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        servers = Servers.start(app);
        SignedIn.as(servers, USER, "secret");
        servers.account.setVip(USER, System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        browser = CloudTab.open(servers);
        list = CloudTab.listOf(browser);
        root = FileBrowserActivity.mCurrentDirFid;
    }

    @After
    public void stop() {
        servers.stop();
    }

    /**
     * The picker's own look-up of the root (FileSyncHelper.createRequest) drops the cached rows
     * under it, which a device refills from the server through the service it starts (not run
     * by the test host): the destination is made in the picker with its new-folder action.
     */
    @Test
    public void moveThroughTheFolderPicker() throws Exception {
        CloudTab.makeFolder(browser, root, "Inbox");
        CloudTab.pullUntilShown(browser, "Inbox");

        CloudTab.rowAction(list, "Inbox", R.id.file_opt_move);
        Intent pick = CloudTab.started(browser, RemoteBrowserActivity.class);
        RemoteBrowserActivity picker = Robolectric.buildActivity(RemoteBrowserActivity.class, pick).setup().get();
        CloudTab.waitFor(() -> picker.mRootDir != null && ScreenText.of(picker).contains(
                picker.getString(R.string.ysx_ui_private_cloud)));
        picker.getSuActionBar().getItem(0).getItemView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.file_name)).setText("Archive");
        name.findViewById(R.id.button1).performClick();
        ListView folders = CloudTab.listOf(picker);
        CloudTab.pullUntilShown(picker, "Archive");
        CloudTab.tapRow(folders, "Archive");
        CloudTab.waitFor(() -> ScreenText.of(picker).contains("Archive") && CloudTab.rowNamed(folders, "Archive") < 0);
        picker.findViewById(R.id.btn_select_confirm).performClick();
        assertTrue(picker.isFinishing());
        System.out.println("DBG result=" + shadowOf(picker).getResultCode() + " " + shadowOf(picker).getResultIntent().getExtras() + " selected=" + browser.getSelected() + " model=" + browser.getModel());
        shadowOf(browser).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        try { CloudTab.waitFor(() -> servers.cloud.isUserFolder(USER, "/隐身侠轻加密云盘/Archive/Inbox")); } catch (AssertionError e) { System.out.println("DBG toast=" + ShadowToast.getTextOfLatestToast() + " " + ScreenText.of(browser)); throw e; }
    }

    @Test
    public void copyPathOfAFolder() throws Exception {
        CloudTab.makeFolder(browser, root, "Reports");
        CloudTab.pullUntilShown(browser, "Reports");
        CloudTab.tapRow(list, "Reports");
        MainLooper.idleUntil(() -> FileBrowserActivity.mCurrentDirFid != root);
        CloudTab.makeFolder(browser, FileBrowserActivity.mCurrentDirFid, "Q1");
        CloudTab.pullUntilShown(browser, "Q1");

        CloudTab.rowAction(list, "Q1", R.id.file_opt_copy_path);
        MainLooper.idleUntil(() -> browser.getString(R.string.manager_copypath_success)
                .equals(ShadowToast.getTextOfLatestToast()));
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(browser.getString(R.string.ui_main_menu_show_net_files) + "/隐身侠轻加密云盘/Reports/Q1",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}

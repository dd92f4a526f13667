package cn.drasalio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.Result;
import cn.drasalio.android.config.ComContents;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filebrowser.activity.FileBrowserActivity;
import cn.drasalio.android.filebrowser.activity.RemoteBrowserActivity;

import androidx.fragment.app.DialogFragment;

import com.jalnedex.R;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.ScreenText;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Jobs on a cloud file row of the home screen's cloud tab (its operation bar and its
 * "more" dialog), for a user signed in through the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCloudTabActionsTest {

    private static final String USER = "13800000014";

    @Rule
    public final Servers servers = Servers.forTestAfterStartUp();
    private FileBrowserActivity browser;
    private ListView list;
    private long root;

    @Before
    public void openTab() throws Exception {
        SignedIn.as(servers, USER, "secret");
        // the cloud server offers favourites (read at the browser's sign-on)
        servers.cloud.setFeatures("favorites");
        browser = CloudTab.open(servers);
        list = CloudTab.listOf(browser);
        root = FileBrowserActivity.mCurrentDirFid;
    }

    /** The folder picker, started with no action, closes at once. */
    @Test
    public void folderPickerStartedWithoutAnActionCloses() throws Exception {
        ActivityController<RemoteBrowserActivity> controller = Robolectric.buildActivity(RemoteBrowserActivity.class,
                new Intent(browser, RemoteBrowserActivity.class)).create();
        // the services it bound connect
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void moveThroughTheFolderPicker() throws Exception {
        CloudTab.makeFolder(browser, root, "Archive");
        CloudTab.makeFolder(browser, root, "Inbox");
        CloudTab.pullUntilShown(browser, "Inbox");

        CloudTab.rowAction(list, "Inbox", R.id.file_opt_move);
        Intent pick = CloudTab.started(browser, RemoteBrowserActivity.class);
        RemoteBrowserActivity picker = Robolectric.buildActivity(RemoteBrowserActivity.class, pick).setup().get();
        ListView folders = CloudTab.listOf(picker);
        // once signed on, it looks the root up, which drops the cached rows under it (the sync
        // refills them when they are more than 5 s old): the user pulls the list down
        CloudTab.waitFor(() -> picker.mRootDir != null);
        CloudTab.pullUntilShown(picker, "Archive");
        CloudTab.tapRow(folders, "Archive");
        picker.findViewById(R.id.btn_select_confirm).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(browser).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        CloudTab.waitFor(() -> servers.cloud.isUserFolder(USER, "/隐身侠轻加密云盘/Archive/Inbox"));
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

    @Test
    public void shareLinkOfAFolder() throws Exception {
        // a paid user's: the home screen reads the account info again when next opened
        servers.account.setVip(USER, System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        browser = CloudTab.open(servers);
        list = CloudTab.listOf(browser);
        CloudTab.makeFolder(browser, root, "Photos");
        CloudTab.pullUntilShown(browser, "Photos");

        CloudTab.rowAction(list, "Photos", R.id.file_opt_share);
        CloudTab.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        android.view.View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        String link = ((TextView) panel.findViewById(R.id.txt_share_send_link)).getText().toString();
        assertTrue(link, link.startsWith("http"));
        assertEquals(browser.getString(R.string.layout_copy_link), ((TextView) panel.findViewById(R.id.btn_share_item_copy)).getText().toString());
        panel.findViewById(R.id.btn_share_item_copy).performClick();
        assertEquals(browser.getString(R.string.manager_copylink_success), ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(link));
    }

    /** A file uploaded through the browser's transfer service (a test's set-up, not a job). */
    private void upload(String name, String text) throws Exception {
        java.io.File local = new java.io.File(browser.getCacheDir(), name);
        java.nio.file.Files.write(local.toPath(), text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        browser.mTransService.addUploadTask(browser.getCurrentAccount(), 0, root,
                new String[] {local.getAbsolutePath()}, true, false, false, new cn.drasalio.android.ICallback.Stub() {
                    @Override
                    public void done(cn.drasalio.android.Result result) {
                    }
                });
        CloudTab.waitFor(() -> {
            try {
                byte[] now = servers.cloud.readUserFile(USER, "/隐身侠轻加密云盘/" + name);
                return now != null && new String(now, java.nio.charset.StandardCharsets.UTF_8).equals(text);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void historyVersionsOfAFile() throws Exception {
        upload("plan.txt", "first draft");
        upload("plan.txt", "second draft");
        CloudTab.pullUntilShown(browser, "plan.txt");

        CloudTab.rowAction(list, "plan.txt", R.id.file_opt_more);
        Dialog more = ShadowDialog.getLatestDialog();
        more.findViewById(R.id.btn_history).performClick();
        CloudTab.waitFor(() -> ShadowDialog.getLatestDialog() != more
                && ShadowDialog.getLatestDialog().findViewById(R.id.history_list) != null);
        ListView versions = ShadowDialog.getLatestDialog().findViewById(R.id.history_list);
        assertEquals(2, versions.getAdapter().getCount());
    }

    /**
     * The browser's "Music" category (its grid's sixth cell; the grid cannot be opened in this
     * build, see needCategoryView) searches the whole own space, as its doSearch does, for the
     * suffixes the cell stands for.
     */
    @Test
    public void musicCategoryFindsMusicNotVideo() throws Exception {
        servers.cloud.writeUserFile(USER, "/隐身侠轻加密云盘/song.mp3", new byte[] {1, 2, 3});
        servers.cloud.writeUserFile(USER, "/隐身侠轻加密云盘/clip.avi", new byte[] {4, 5, 6});

        AtomicReference<Result> done = new AtomicReference<>();
        browser.mActionService.getSearchResult(browser.getCurrentAccount(), "", "person", 1, 1000, 0, true, "0",
                String.valueOf(System.currentTimeMillis()), ComContents.FILE_SUFFIX[5 - 2], new ICallback.Stub() {
                    @Override
                    public void done(Result result) {
                        done.set(result);
                    }
                });
        MainLooper.idleUntil(() -> done.get() != null);
        assertTrue(String.valueOf(done.get().getError()), done.get().isSuccess());
        List<String> names = new ArrayList<>();
        for (FileInfo f : done.get().getBundle().<FileInfo>getParcelableArrayList("files")) {
            names.add(f.name);
        }
        assertEquals("[song.mp3]", names.toString());
    }

    @Test
    public void addAFolderToFavorites() throws Exception {
        CloudTab.makeFolder(browser, root, "Plans");
        CloudTab.pullUntilShown(browser, "Plans");

        CloudTab.rowAction(list, "Plans", R.id.file_opt_more);
        Dialog more = ShadowDialog.getLatestDialog();
        android.widget.Button favorite = more.findViewById(R.id.btn_favorite);
        assertEquals(browser.getString(R.string.file_favorite), favorite.getText().toString());
        favorite.performClick();
        CloudTab.waitFor(() -> (browser.getString(R.string.file_favorite) + ": " + browser.getString(R.string.success))
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(servers.cloud.isFavorite(USER, "/隐身侠轻加密云盘/Plans"));
    }

    @Test
    public void deleteSeveralSelectedTogether() throws Exception {
        for (String name : new String[] {"Old A", "Old B", "Keep"}) {
            CloudTab.makeFolder(browser, root, name);
            CloudTab.pullUntilShown(browser, name);
        }

        // a long press starts the multi-select with its row; a tap adds another (once the last pull's reload is in)
        CloudTab.waitFor(() -> CloudTab.rowNamed(list, "Old A") >= 0 && CloudTab.rowNamed(list, "Old B") >= 0);
        int first = CloudTab.rowNamed(list, "Old A");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(first, null, list), first,
                list.getAdapter().getItemId(first));
        shadowOf(Looper.getMainLooper()).idle();
        CloudTab.tapRow(list, "Old B");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, browser.getSelected().size());
        android.view.View bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        bar.findViewById(R.id.btn_bottom_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.button1).performClick();
        CloudTab.waitFor(() -> CloudTab.rowNamed(list, "Old A") < 0 && CloudTab.rowNamed(list, "Old B") < 0
                && CloudTab.rowNamed(list, "Keep") >= 0);
    }

    @Test
    public void newFolderDialogWhileTheAppGoesToTheBackground() throws Exception {
        // a paid user's: the home screen reads the account info again when next opened
        servers.account.setVip(USER, System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        browser = CloudTab.open(servers);
        // "new folder" of the quick-action menu shows its name dialog
        browser.showMoreOperationAction(browser.findViewById(R.id.file_path_list));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = menu.getContentView().findViewById(R.id.gdi_list);
        int row = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (ScreenText.ofView(items.getAdapter().getView(i, null, items)).contains(browser.getString(R.string.file_mkdir))) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        items.performItemClick(items.getAdapter().getView(row, null, items), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) browser.getRequestAtActivity().getSupportFragmentManager()
                .findFragmentByTag("1");
        assertNotNull(dialog);
        // the user leaves the app: the screen's saved state, the dialog's with it, goes to the
        // system as a device sends it, written into a parcel
        Bundle state = new Bundle();
        dialog.onSaveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(state);
        } finally {
            parcel.recycle();
        }
    }
}

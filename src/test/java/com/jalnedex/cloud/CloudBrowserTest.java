package com.jalnedex.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import cn.drasalio.android.utils.Preferences;

import com.jalnedex.R;
import com.jalnedex.cloud.browser.CloudDownloadActivity;
import com.jalnedex.cloud.browser.CloudUploadGateActivity;
import com.jalnedex.cloud.browser.FileListUploadSelectorActivity;
import com.jalnedex.cloud.remote.FileRemoteActivity;
import com.jalnedex.cloud.search.FileSearchActivity;
import com.jalnedex.cloud.trans.TransportActivity;
import com.jalnedex.fragment.main.FileBrowserActivity;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.ScreenText;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;
import com.jalnedex.p7zip.ZipUtils;
import com.jalnedex.util.FileCryptoManager;
import com.jalnedex.util.UserSafeboxUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The com.jalnedex cloud browser (the encrypted cloud folder), opened as the app opens it: the
 * personal cloud tab's pinned "cloud box" row, shown once the user has chosen to show it. Its upload
 * encrypts a picked device file as the safebox encrypts and uploads it into the open folder.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudBrowserTest {

    private static final String ROOT = "/隐身侠加密云盘";

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Servers servers = Servers.forTestOnWifi();

    @Rule
    public final TestName test = new TestName();
    private String phone;

    @Before
    public void signIn() throws Exception {
        // each test has its own user: the transfer queue of an earlier test's services (which a
        // device ends with the app's process) still runs in this JVM and takes on its user's tasks
        phone = "135" + String.format("%08d", Math.floorMod(test.getMethodName().hashCode(), 100_000_000));
        servers.cloud.addUser(phone, "cloud1");
        SignedIn.paidAs(servers, phone, "secret1", System.currentTimeMillis() + 86_400_000L);
    }

    private static ListView listOf(android.app.Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.file_path_list)).getRefreshableView();
    }

    private static int rowNamed(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (ScreenText.ofView(list.getAdapter().getView(i, null, list)).contains(name)) {
                return i;
            }
        }
        return -1;
    }

    private static void tap(ListView list, String name) {
        int row = rowNamed(list, name);
        assertTrue(name, row >= 0);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
    }

    /** The cloud tab as HomeActivity starts it, then its pinned row. */
    private FileBrowserActivity openFromCloudTab() {
        String user = app.getSharedPreferences("preferences", 0).getString("chivalrous_num", "");
        app.getSharedPreferences(user, 0).edit().putBoolean("is_show_cloudbox", true).commit();
        cn.drasalio.android.activity.HomeActivity home =
                Robolectric.buildActivity(cn.drasalio.android.activity.HomeActivity.class).setup().get();
        // the home screen's backup services fetch the cloud token, which gives the cloud's address
        MainLooper.idleUntil(() -> !Preferences.getCommon(app).getString("server_ip", "").isEmpty());
        home.findViewById(R.id.rb_personal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Activity tab = home.getCurrentActivity();
        assertEquals(cn.drasalio.android.filebrowser.activity.FileBrowserActivity.class, tab.getClass());
        ListView rows = listOf(tab);
        String pinned = app.getString(R.string.str_top_1_title);
        MainLooper.idleUntil(() -> rowNamed(rows, pinned) >= 0);
        tap(rows, pinned);
        Intent next = MainLooper.nextScreen(tab);
        assertEquals(FileBrowserActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(FileBrowserActivity.class, next).setup().get();
    }

    @Test
    public void listSearchAndMove() throws Exception {
        servers.cloud.writeUserFile(phone, ROOT + "/report.txt", "quarterly".getBytes(StandardCharsets.UTF_8));
        servers.cloud.writeUserFile(phone, ROOT + "/Archive/old.txt", "old".getBytes(StandardCharsets.UTF_8));

        // list: the encrypted cloud folder with its file and folder
        FileBrowserActivity browser = openFromCloudTab();
        ListView list = listOf(browser);
        MainLooper.idleUntil(() -> rowNamed(list, "report.txt") >= 0 && rowNamed(list, "Archive") >= 0);

        // search by name from the browser's search button
        browser.findViewById(R.id.btn_file_find).performClick();
        Intent toSearch = MainLooper.nextScreen(browser);
        assertEquals(FileSearchActivity.class.getName(), toSearch.getComponent().getClassName());
        FileSearchActivity search = Robolectric.buildActivity(FileSearchActivity.class, toSearch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) search.findViewById(R.id.input_search_key)).setText("report");
        search.findViewById(R.id.btn_search_start).performClick();
        ListView found = listOf(search);
        MainLooper.idleUntil(() -> rowNamed(found, "report.txt") >= 0);
        assertEquals(-1, rowNamed(found, "old.txt"));

        // move: long press selects the file, "move" picks the folder, confirm moves it there
        selectAndTap(list, "report.txt", R.id.file_opt_move);
        Intent toTarget = MainLooper.nextScreen(browser);
        assertEquals(FileRemoteActivity.class.getName(), toTarget.getComponent().getClassName());
        FileRemoteActivity target = Robolectric.buildActivity(FileRemoteActivity.class, toTarget).setup().get();
        ListView folders = listOf(target);
        MainLooper.idleUntil(() -> rowNamed(folders, "Archive") >= 0);
        tap(folders, "Archive");
        MainLooper.idleUntil(() -> rowNamed(folders, "old.txt") >= 0);
        target.findViewById(R.id.btn_move_confirm).performClick();
        assertTrue(target.isFinishing());
        shadowOf(browser).receiveResult(toTarget, shadowOf(target).getResultCode(), shadowOf(target).getResultIntent());
        MainLooper.idleUntil(() -> rowNamed(list, "report.txt") < 0 && rowNamed(list, "Archive") >= 0);
        assertEquals("quarterly", new String(servers.cloud.readUserFile(phone, ROOT + "/Archive/report.txt"), StandardCharsets.UTF_8));
    }

    /** The row's long press selects it; the bottom bar's button with this id is tapped. */
    private void selectAndTap(ListView list, String name, int buttonId) {
        int row = rowNamed(list, name);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, 0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(buttonId).performClick();
    }

    @Test
    public void downloadIntoTheCloudFolderShownInTheTransferList() throws Exception {
        servers.cloud.writeUserFile(phone, ROOT + "/report.txt", "quarterly".getBytes(StandardCharsets.UTF_8));
        FileBrowserActivity browser = openFromCloudTab();
        ListView list = listOf(browser);
        MainLooper.idleUntil(() -> rowNamed(list, "report.txt") >= 0);

        selectAndTap(list, "report.txt", R.id.file_opt_download);
        File local = new File(UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.CLOUD), "report.txt");
        MainLooper.idleUntil(local::exists);
        assertEquals("quarterly", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));

        browser.findViewById(R.id.btn_file_trans).performClick();
        Intent toTransfers = MainLooper.nextScreen(browser);
        assertEquals(TransportActivity.class.getName(), toTransfers.getComponent().getClassName());
        TransportActivity transfers = Robolectric.buildActivity(TransportActivity.class, toTransfers).setup().get();
        MainLooper.idleUntil(() -> ScreenText.of(transfers).contains("report.txt"));
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = MainLooper.nextScreen(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The finished screen's result, handed to the screen that started it. */
    private static void giveResult(Activity done, Activity to) {
        assertTrue(done.isFinishing());
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedDeviceFileIsUploadedEncryptedIntoTheOpenFolder() throws Exception {
        byte[] notes = "meeting notes".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(Environment.getExternalStorageDirectory(), "notes.txt").toPath(), notes);

        FileBrowserActivity browser = openFromCloudTab();
        MainLooper.idleUntil(() -> browser.currentFolder.fid > 0);

        // upload: the gate's "all files", the device file ticked and confirmed
        browser.findViewById(R.id.btn_upcloud).performClick();
        CloudUploadGateActivity gate = open(browser, CloudUploadGateActivity.class);
        gate.findViewById(R.id.llSelectAll).performClick();
        FileListUploadSelectorActivity picker = open(gate, FileListUploadSelectorActivity.class);
        tap((ListView) picker.findViewById(R.id.lvLocalImport), "notes.txt");
        picker.findViewById(R.id.addtosafebox).performClick();
        giveResult(picker, gate);
        giveResult(gate, browser);

        // the open folder holds the file as a safebox archive of the device file
        // (made empty, then written)
        MainLooper.idleUntil(() -> read(ROOT + "/notes.txt") != null && read(ROOT + "/notes.txt").length > 0);
        File archive = new File(app.getCacheDir(), "notes.txt");
        Files.write(archive.toPath(), read(ROOT + "/notes.txt"));
        File out = new File(app.getCacheDir(), "out");
        assertEquals(0, ZipUtils.executeCommand(1, FileCryptoManager.buildDecryptCommand(archive.getPath(), out.getPath())));
        assertArrayEquals(notes, Files.readAllBytes(new File(out, "notes.txt").toPath()));
    }

    @Test
    public void fileSharedFromAnotherAppIsUploadedOnConfirm() throws Exception {
        byte[] notes = "shared notes".getBytes(StandardCharsets.UTF_8);
        File shared = new File(Environment.getExternalStorageDirectory(), "shared.txt");
        Files.write(shared.toPath(), notes);
        // the app has been used before: the cloud tab has taken the cloud's address
        FileBrowserActivity browser = openFromCloudTab();
        MainLooper.idleUntil(() -> browser.currentFolder.fid > 0);

        // another app shares the file: the picker opens on the app's cloud folder, confirm uploads it there
        Intent share = new Intent(Intent.ACTION_SEND).setClass(app, FileRemoteActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        FileRemoteActivity remote = Robolectric.buildActivity(FileRemoteActivity.class, share).setup().get();
        TextView listing = remote.findViewById(R.id.empty_message);
        MainLooper.idleUntil(() -> remote.currentFolder != null && ROOT.equals(remote.currentFolder.path)
                && !listing.getText().toString().equals(remote.getString(R.string.loading_dir)));
        remote.findViewById(R.id.btn_move_confirm).performClick();
        MainLooper.idleUntil(() -> read(ROOT + "/shared.txt") != null && read(ROOT + "/shared.txt").length == notes.length);
        assertArrayEquals(notes, read(ROOT + "/shared.txt"));
    }

    @Test
    public void fileSharedWithoutADevicePathOpensThePickerAndUploadsNothing() throws Exception {
        FileBrowserActivity browser = openFromCloudTab();
        MainLooper.idleUntil(() -> browser.currentFolder.fid > 0);

        // another app shares a content URI its resolver gives no file path for
        Intent share = new Intent(Intent.ACTION_SEND).setClass(app, FileRemoteActivity.class).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.notes.files/shared/notes.txt"));
        FileRemoteActivity remote = Robolectric.buildActivity(FileRemoteActivity.class, share).setup().get();
        TextView listing = remote.findViewById(R.id.empty_message);
        MainLooper.idleUntil(() -> remote.currentFolder != null && ROOT.equals(remote.currentFolder.path)
                && !listing.getText().toString().equals(remote.getString(R.string.loading_dir)));
        remote.findViewById(R.id.btn_move_confirm).performClick();
        MainLooper.idleUntil(() -> ShadowToast.showedToast(app.getString(R.string.upload_file_path_illegal)));
        assertTrue(!remote.isFinishing());
    }

    @Test
    public void selectAllInTheDevicePickerTakesItsFilesNotItsFolders() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        Files.write(new File(storage, "notes.txt").toPath(), "meeting notes".getBytes(StandardCharsets.UTF_8));
        File photos = new File(storage, "Photos");
        photos.mkdirs();

        FileBrowserActivity browser = openFromCloudTab();
        MainLooper.idleUntil(() -> browser.currentFolder.fid > 0);
        browser.findViewById(R.id.btn_upcloud).performClick();
        CloudUploadGateActivity gate = open(browser, CloudUploadGateActivity.class);
        gate.findViewById(R.id.llSelectAll).performClick();
        FileListUploadSelectorActivity picker = open(gate, FileListUploadSelectorActivity.class);
        picker.findViewById(R.id.lv_checked).performClick();
        picker.findViewById(R.id.addtosafebox).performClick();

        java.util.List<String> paths = shadowOf(picker).getResultIntent().getStringArrayListExtra("paths");
        assertTrue(paths.toString(), paths.contains(new File(storage, "notes.txt").getPath()));
        assertTrue(paths.toString(), !paths.contains(photos.getPath()));
    }

    @Test
    public void downloadFolderPickerReturnsTheFolderOfATappedCrumb() throws Exception {
        servers.cloud.writeUserFile(phone, ROOT + "/report.txt", "quarterly".getBytes(StandardCharsets.UTF_8));
        FileBrowserActivity browser = openFromCloudTab();
        ListView list = listOf(browser);
        MainLooper.idleUntil(() -> rowNamed(list, "report.txt") >= 0);
        File work = new File(UserSafeboxUtil.getTypeDir(UserSafeboxUtil.SafeType.CLOUD), "Work");
        new File(work, "2019").mkdirs();

        // the search's download button opens the picker of a local cloud folder
        browser.findViewById(R.id.btn_file_find).performClick();
        FileSearchActivity search = open(browser, FileSearchActivity.class);
        ((EditText) search.findViewById(R.id.input_search_key)).setText("report");
        search.findViewById(R.id.btn_search_start).performClick();
        ListView found = listOf(search);
        MainLooper.idleUntil(() -> rowNamed(found, "report.txt") >= 0);
        selectAndTap(found, "report.txt", R.id.file_opt_download);
        CloudDownloadActivity picker = open(search, CloudDownloadActivity.class);

        // into Work/2019, then back to Work by its crumb (root, Work, 2019)
        ListView folders = (ListView) picker.findViewById(R.id.grid_view);
        tap(folders, "Work");
        tap(folders, "2019");
        ((ViewGroup) picker.findViewById(R.id.viewgroup_info_viewGroup)).getChildAt(1).performClick();
        picker.findViewById(R.id.iv_create).performClick();
        assertEquals(work.getPath(), shadowOf(picker).getResultIntent().getStringExtra("PATH"));
    }

    @Test
    public void makingAFolderWithTheServerDownShowsTheFailure() throws Exception {
        FileBrowserActivity browser = openFromCloudTab();
        MainLooper.idleUntil(() -> browser.currentFolder.fid > 0);
        servers.stop();

        browser.findViewById(R.id.btn_file_mkdir).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_pickNameInput)).setText("Plans");
        dialog.findViewById(R.id.btn_pkmsg_confirm).performClick();
        String failed = app.getString(R.string.make_new_folder_failed);
        MainLooper.idleUntil(() -> ShadowToast.showedToast(failed));
    }

    private byte[] read(String path) {
        try {
            return servers.cloud.readUserFile(phone, path);
        } catch (IOException e) {
            return null;
        }
    }
}

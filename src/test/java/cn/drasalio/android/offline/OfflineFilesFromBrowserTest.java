package cn.drasalio.android.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.Result;
import cn.drasalio.android.activity.CloudLogin;
import cn.drasalio.android.activity.HomeActivity;
import cn.drasalio.android.activity.ImageViewer;
import cn.drasalio.android.filebrowser.activity.FileBrowserActivity;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.trans.OfflineFile;
import cn.drasalio.android.trans.TransInfo;

import com.jalnedex.R;
import com.jalnedex.base.BaseApplication;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.ScreenText;
import com.jalnedex.host.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OfflineFilesFromBrowserTest {

    @Rule
    public final Servers servers = Servers.forTest();

    @Test
    public void aDownloadedFileIsListedOpenedAndDeleted() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        CloudLogin.login(app, servers, "alice", "secret");
        HomeActivity home = CloudLogin.home(app);
        ((RadioButton) home.findViewById(R.id.rb_personal)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        FileBrowserActivity browser = (FileBrowserActivity) home.getLocalActivityManager().getCurrentActivity();
        String account = browser.getCurrentAccount();

        // a picture on the drive, downloaded through the queue as the browser's download does
        File picture = new File(app.getCacheDir(), "photo.jpg");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        Result[] done = new Result[1];
        browser.mTransService.addUploadTask(account, 0, 0, new String[] {picture.getPath()}, false, false, true,
                callback(done));
        MainLooper.idleUntil(() -> done[0] != null);
        FileInfo[] remote = new FileInfo[1];
        MainLooper.idleUntil(() -> (remote[0] = stored(browser, account)) != null);
        File local = browser.getLocalFile(remote[0].fid, remote[0].name);
        done[0] = null;
        browser.mTransService.addDownloadTask(account, 0, new TransInfo[] {new TransInfo(0, remote[0].fid,
                remote[0].parent, remote[0].s_mtime, remote[0].name, false)},
                local.getParentFile().getAbsolutePath(), false, callback(done));
        MainLooper.idleUntil(() -> local.exists());

        // the browser's offline button lists it
        browser.findViewById(R.id.btn_downcloud).performClick();
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals(OffLineFileActivity.class.getName(), next.getComponent().getClassName());
        OffLineFileActivity offline = Robolectric.buildActivity(OffLineFileActivity.class, next).setup().get();
        ListView list = (ListView) offline.findViewById(R.id.manager_file_list);
        MainLooper.idleUntil(() -> list.getAdapter().getCount() == 1);
        OfflineFile listed = (OfflineFile) list.getAdapter().getItem(0);
        assertEquals("photo.jpg", listed.displayName);

        // a tap opens it in the app's picture viewer
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent viewer = shadowOf(offline).getNextStartedActivity();
        assertEquals(ImageViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals(new File(listed.localPath).getAbsolutePath(),
                viewer.getBundleExtra("image_provider_params").getString("first_file_path"));
        // the viewer opens on it: its name and its place among the pictures shown
        ImageViewer shown = Robolectric.buildActivity(ImageViewer.class, viewer).setup().get();
        MainLooper.idleUntil(() -> ScreenText.of(shown).contains("1/1") && ScreenText.of(shown).contains("photo.jpg"));

        // long press, delete from the bottom menu and confirm: the copy leaves the phone and the list
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_bottom_func1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(new File(listed.localPath).exists());
        assertTrue(servers.cloud.readUserFile("alice", "/photo.jpg") != null);
    }

    private static ICallback callback(Result[] into) {
        return new ICallback.Stub() {
            @Override
            public void done(Result result) {
                into[0] = result;
            }
        };
    }

    private static FileInfo stored(FileBrowserActivity browser, String account) {
        Result[] found = new Result[1];
        try {
            browser.mActionService.getFileInfoByPath(account, 0, "/photo.jpg", callback(found));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        MainLooper.idleUntil(() -> found[0] != null);
        return found[0].isSuccess() ? (FileInfo) found[0].getBundle().getParcelable("files") : null;
    }
}

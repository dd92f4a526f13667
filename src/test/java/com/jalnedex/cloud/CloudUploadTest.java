package com.jalnedex.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import cn.drasalio.android.activity.CloudLogin;

import com.jalnedex.R;
import com.jalnedex.cloud.browser.CloudUploadGateActivity;
import com.jalnedex.cloud.browser.FileListUploadSelectorActivity;
import com.jalnedex.fragment.main.FileBrowserActivity;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.ScreenText;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;
import com.jalnedex.p7zip.ZipUtils;
import com.jalnedex.util.FileCryptoManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Upload from the com.jalnedex cloud browser (the encrypted cloud folder, opened from the personal
 * cloud tab's pinned row): a device file picked through the upload gate is encrypted as the
 * safebox encrypts and uploaded into the open folder.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudUploadTest {

    private static final String PHONE = "13500000009";
    private static final String ROOT = "/隐身侠加密云盘";

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Servers servers = Servers.forTestOnWifi();

    @Before
    public void signIn() throws Exception {
        servers.cloud.addUser(PHONE, "cloud9");
        SignedIn.paidAs(servers, PHONE, "secret9", System.currentTimeMillis() + 86_400_000L);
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

        // the personal cloud tab, then its pinned "cloud box" row (shown once the user chose to)
        String user = app.getSharedPreferences("preferences", 0).getString("chivalrous_num", "");
        app.getSharedPreferences(user, 0).edit().putBoolean("is_show_cloudbox", true).commit();
        Activity tab = CloudLogin.cloudTab();
        ListView rows = ((PullToRefreshListView) tab.findViewById(R.id.file_path_list)).getRefreshableView();
        String pinned = app.getString(R.string.str_top_1_title);
        MainLooper.idleUntil(() -> rowNamed(rows, pinned) >= 0);
        tap(rows, pinned);
        FileBrowserActivity browser = open(tab, FileBrowserActivity.class);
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

    private byte[] read(String path) {
        try {
            return servers.cloud.readUserFile(PHONE, path);
        } catch (IOException e) {
            return null;
        }
    }
}

package com.jalnedex.activity.safebox;

import static com.jalnedex.activity.safebox.SafeboxTab.position;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import cn.drasalio.android.utils.Preferences;

import com.jalnedex.R;
import com.jalnedex.activity.safebox.Cloud.CloudAlbumListActivity;
import com.jalnedex.base.BaseApplication;
import com.jalnedex.fragment.main.FileBrowserActivity;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.Networks;
import com.jalnedex.host.ScreenText;
import com.jalnedex.util.UserSafeboxUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The cloud album of downloaded files: a file of the encrypted cloud folder downloaded from the
 * com.jalnedex cloud browser (the cloud tab's pinned row) is listed in the album its "downloads"
 * button opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeboxCloudAlbumTest {

    private SafeboxTab tab;

    @Before
    public void openSafeboxTab() throws Exception {
        // the cloud browser's download is for a paid account: the test pays for a day
        tab = new SafeboxTab(System.currentTimeMillis() + 86_400_000L);
    }

    @After
    public void stop() {
        tab.stop();
    }

    private static ListView listOf(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.file_path_list)).getRefreshableView();
    }

    private static int row(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (ScreenText.ofView(list.getAdapter().getView(i, null, list)).contains(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void downloadedFileListedInTheCloudAlbum() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        Networks.wifi(app);
        // (HomeActivity's backup service blanks the server setting before any cloud token: put back)
        Preferences.getCommon(app).edit().putString("server_ip", "127.0.0.1")
                .putString("server_port", String.valueOf(tab.servers.cloud.port())).commit();
        SharedPreferences user = app.getSharedPreferences(
                app.getSharedPreferences("preferences", 0).getString("chivalrous_num", ""), 0);
        // the user has chosen to show the encrypted cloud folder as the cloud tab's pinned row
        user.edit().putBoolean("is_show_cloudbox", true).commit();
        tab.home.findViewById(R.id.rb_personal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainLooper.idleUntil(() -> !user.getString("cloud_token", "").isEmpty()
                && cn.drasalio.android.filebrowser.activity.FileBrowserActivity.mCurrentDirFid != 0);
        byte[] boxed = "an encrypted report".getBytes(StandardCharsets.UTF_8);
        tab.servers.cloud.writeUserFile(user.getString("user_name", ""),
                "/" + app.getString(R.string.ysx_encryption_cloud) + "/report.txt", boxed);

        Activity cloudTab = tab.home.getLocalActivityManager().getCurrentActivity();
        ListView rows = listOf(cloudTab);
        String pinned = app.getString(R.string.str_top_1_title);
        MainLooper.idleUntil(() -> row(rows, pinned) >= 0);
        int at = row(rows, pinned);
        rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, rows.getAdapter().getItemId(at));
        FileBrowserActivity browser = tab.open(FileBrowserActivity.class, MainLooper.nextScreen(cloudTab));
        ListView list = listOf(browser);
        MainLooper.idleUntil(() -> row(list, "report.txt") >= 0);

        // long press selects the file; the bottom bar's download takes it into the box's cloud folder
        int file = row(list, "report.txt");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(file, null, list), file, 0);
        SafeboxTab.click(SafeboxTab.popup(), R.id.file_opt_download);
        File local = new File(UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.CLOUD), "report.txt");
        MainLooper.idleUntil(() -> local.length() == boxed.length);
        assertArrayEquals(boxed, Files.readAllBytes(local.toPath()));

        SafeboxTab.click(browser, R.id.btn_downcloud);
        CloudAlbumListActivity album = tab.open(CloudAlbumListActivity.class, MainLooper.nextScreen(browser));
        ListView downloads = album.findViewById(R.id.grid_view);
        assertEquals(1, downloads.getAdapter().getCount());
        position(downloads, "report.txt");
    }
}

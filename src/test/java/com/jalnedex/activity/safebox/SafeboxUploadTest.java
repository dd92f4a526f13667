package com.jalnedex.activity.safebox;

import static com.jalnedex.activity.safebox.SafeboxTab.click;
import static com.jalnedex.activity.safebox.SafeboxTab.files;
import static com.jalnedex.activity.safebox.SafeboxTab.longPress;
import static com.jalnedex.activity.safebox.SafeboxTab.popup;
import static com.jalnedex.activity.safebox.SafeboxTab.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;
import android.os.Looper;

import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.utils.Preferences;

import com.jalnedex.R;
import com.jalnedex.activity.safebox.doc.DocAlbumListActivity;
import com.jalnedex.activity.safebox.doc.DocListActivity;
import com.jalnedex.base.BaseApplication;
import com.jalnedex.cloud.remote.FileRemoteActivity;
import com.jalnedex.common.AppConstants;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.Networks;
import com.jalnedex.util.UserSafeboxUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Upload from the safebox to the cloud drive: a box document sent from its list's menu through
 * the folder picker of the cloud drive reaches the drive as the box holds it (encrypted).
 */
@RunWith(RobolectricTestRunner.class)
public class SafeboxUploadTest {

    private SafeboxTab tab;

    @Before
    public void openSafeboxTab() throws Exception {
        // the cloud drive's folder picker is for a paid account: the test pays for a day
        tab = new SafeboxTab(System.currentTimeMillis() + 86_400_000L);
    }

    @After
    public void stop() {
        tab.stop();
    }

    private String name;

    private byte[] cloudFile(String path) {
        try {
            byte[] data = tab.servers.cloud.readUserFile(name, path);
            return data == null ? new byte[0] : data;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void boxDocumentUploadedToTheCloudDrive() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        Networks.wifi(app);
        // (HomeActivity's backup service blanks the server setting before any cloud token: put back)
        Preferences.getCommon(app).edit().putString("server_ip", "127.0.0.1")
                .putString("server_port", String.valueOf(tab.servers.cloud.port())).commit();
        // the cloud tab is opened once: it takes the account's cloud token and logs in to the drive with it
        tab.home.findViewById(R.id.rb_personal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences user = app.getSharedPreferences(
                app.getSharedPreferences("preferences", 0).getString("chivalrous_num", ""), 0);
        MainLooper.idleUntil(() -> !user.getString("cloud_token", "").isEmpty()
                && cn.drasalio.android.filebrowser.activity.FileBrowserActivity.mCurrentDirFid != 0);
        name = user.getString("user_name", "");
        String folder = UserSafeboxUtil.listTypeFolders(UserSafeboxUtil.SafeType.DOCS).get(0).getItemPath();
        File minutes = SafeboxTab.file(SafeboxTab.storage("Documents"), "minutes.txt", "board minutes");
        UserSafeboxUtil.encryptPaths(tab.safebox, new ArrayList<>(Collections.singletonList(minutes.getPath())), folder);
        MainLooper.idleUntil(() -> files(folder).length == 1 && AppConstants.processingFiles.isEmpty());

        DocAlbumListActivity folders = tab.category(3, DocAlbumListActivity.class);
        tap((ListView) folders.findViewById(R.id.grid_view), 0);
        DocListActivity list = tab.open(DocListActivity.class, shadowOf(folders).getNextStartedActivity());
        ListView docs = list.findViewById(R.id.list_view);
        longPress(docs, 0);
        click(popup(), R.id.pop_btn_cloud);
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("upload", pick.getAction());
        FileRemoteActivity remote = tab.open(FileRemoteActivity.class, pick);
        // the picker opens (making it on a first run) the drive's folder of the app; it is the chosen one
        String appFolder = "/" + app.getString(R.string.ysx_encryption_cloud);
        TextView listing = remote.findViewById(R.id.empty_message);
        MainLooper.idleUntil(() -> ReflectionHelpers.getField(remote, "currentFolder") != null
                && appFolder.equals(((FileInfo) ReflectionHelpers.getField(remote, "currentFolder")).path)
                && !listing.getText().toString().equals(remote.getString(R.string.loading_dir)));
        click(remote, R.id.btn_move_confirm);
        byte[] boxed = Files.readAllBytes(new File(folder, "minutes.txt").toPath());
        MainLooper.idleUntil(() -> cloudFile(appFolder + "/minutes.txt").length == boxed.length);
        assertArrayEquals(boxed, cloudFile(appFolder + "/minutes.txt"));
    }
}

package com.jalnedex.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import cn.drasalio.android.activity.CloudLogin;

import com.jalnedex.R;
import com.jalnedex.backup.activity.BackUpManagerActivity;
import com.jalnedex.backup.activity.ChooseSafeBoxBackUpActivity;
import com.jalnedex.backup.activity.SafeBoxBackUpActivity;
import com.jalnedex.backup.bean.BackUpTaskBean;
import com.jalnedex.backup.db.BackUpTaskDBUtil;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;
import com.jalnedex.p7zip.ZipUtils;
import com.jalnedex.util.FileCryptoManager;
import com.jalnedex.util.UserSafeboxUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * Safebox backup from the backup settings screen: the album ticked in the safebox chooser is
 * decrypted and uploaded to the cloud's safebox backup folder of this device, each file tracked in
 * the backup task list.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeboxBackupTest {

    private static final String PHONE = "13500000008";

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Servers servers = Servers.forTestOnWifi();

    @Before
    public void signIn() throws Exception {
        servers.cloud.addUser(PHONE, "cloud8");
        SignedIn.as(servers, PHONE, "secret8");
    }

    @Test
    public void tickedSafeboxAlbumIsBackedUpDecrypted() throws Exception {
        // the home screen binds the backup services; its cloud tab once opened keeps the cloud token
        CloudLogin.cloudTab();
        // a safebox album holding one photo, encrypted as the safebox stores it
        File album = new File(UserSafeboxUtil.getTypeDir(UserSafeboxUtil.SafeType.PHOTO), "Holiday");
        album.mkdirs();
        byte[] sea = "sea picture".getBytes();
        File plain = new File(app.getCacheDir(), "sea.jpg");
        Files.write(plain.toPath(), sea);
        assertEquals(0, ZipUtils.executeCommand(1, FileCryptoManager.buildEncryptCommand(plain.getPath(),
                new File(album, "sea.jpg").getPath())));

        // the safebox chooser: photos, the album ticked and saved; back on the settings screen the
        // safebox switch shows on and the backup starts
        ActivityController<BackUpManagerActivity> settings = Robolectric.buildActivity(BackUpManagerActivity.class).setup();
        settings.get().findViewById(R.id.btn_safebox_choose).performClick();
        Intent next = MainLooper.nextScreen(settings.get());
        assertEquals(SafeBoxBackUpActivity.class.getName(), next.getComponent().getClassName());
        SafeBoxBackUpActivity types = Robolectric.buildActivity(SafeBoxBackUpActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView typeList = types.findViewById(R.id.list_view);
        typeList.performItemClick(null, 0, 0);
        next = MainLooper.nextScreen(types);
        assertEquals(ChooseSafeBoxBackUpActivity.class.getName(), next.getComponent().getClassName());
        ChooseSafeBoxBackUpActivity chooser = Robolectric.buildActivity(ChooseSafeBoxBackUpActivity.class, next).setup().get();
        GridView albums = chooser.findViewById(R.id.grid_view);
        // (the photos' default album comes first)
        assertEquals(2, albums.getAdapter().getCount());
        int row = ((SafeboxEntity) albums.getAdapter().getItem(0)).getItemName().equals("Holiday") ? 0 : 1;
        albums.performItemClick(albums.getAdapter().getView(row, null, albums), row, row);
        chooser.findViewById(R.id.btn_choose).performClick();
        assertTrue(chooser.isFinishing());
        settings.pause().resume();

        String remote = app.getString(R.string.ysx_cloud_root_path_photo, Build.MODEL) + "Holiday/sea.jpg";
        MainLooper.idleUntil(() -> read(remote) != null);
        assertArrayEquals(sea, read(remote));
        MainLooper.idleUntil(() -> {
            List<BackUpTaskBean> tasks = BackUpTaskDBUtil.getInstance().query(app, "safebox");
            return tasks.size() == 1 && tasks.get(0).isup();
        });
    }

    private byte[] read(String path) {
        try {
            return servers.cloud.readUserFile(PHONE, path);
        } catch (IOException e) {
            return null;
        }
    }
}

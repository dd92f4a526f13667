package com.jalnedex.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import cn.drasalio.backup.album.PicChooserActivity;

import com.jalnedex.R;
import com.jalnedex.backup.activity.BackUpManagerActivity;
import com.jalnedex.backup.bean.BackUpTaskBean;
import com.jalnedex.backup.db.BackUpTaskDBUtil;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;
import com.jalnedex.host.SystemProviders;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Album backup from the backup settings screen: the chosen picture folder goes to the cloud's
 * album backup folder of this device, each picture tracked in the backup task list.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumBackupTest {

    private static final String PHONE = "13500000003";

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Servers servers = Servers.forTestOnWifi();

    @Before
    public void signIn() throws Exception {
        servers.cloud.addUser(PHONE, "cloud3");
        SignedIn.as(servers, PHONE, "secret3");
        SystemProviders.install();
    }

    private byte[] picture(File dir, String name) throws IOException {
        byte[] bytes = ("picture " + name).getBytes();
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        SystemProviders.addImage(app.getContentResolver(), file.getPath(), "image/jpeg", file.lastModified() / 1000);
        return bytes;
    }

    @Test
    public void chosenAlbumIsBackedUpToTheCloud() throws Exception {
        File trips = new File(Environment.getExternalStorageDirectory(), "Pictures/Trips");
        byte[] beach = picture(trips, "beach.jpg");

        // choose the album folder (a phone's camera folder would be chosen already), then switch
        // album backup on
        BackUpManagerActivity settings = Robolectric.buildActivity(BackUpManagerActivity.class).setup().get();
        settings.findViewById(R.id.btn_pic_choose).performClick();
        Intent next = MainLooper.nextScreen(settings);
        assertEquals(PicChooserActivity.class.getName(), next.getComponent().getClassName());
        PicChooserActivity chooser = Robolectric.buildActivity(PicChooserActivity.class, next).setup().get();
        GridView folders = chooser.findViewById(R.id.id_gridView);
        MainLooper.idleUntil(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);
        shadowOf(folders).populateItems();
        folders.getOnItemClickListener().onItemClick(folders, folders.getChildAt(0), 0, 0);
        chooser.findViewById(R.id.btn_confirm_pic_back).performClick();
        assertTrue(chooser.isFinishing());

        settings.findViewById(R.id.btn_pic_back).performClick();
        String remote = app.getString(R.string.ysx_cloud_root_path_local_photo, Build.MODEL) + "Trips/beach.jpg";
        MainLooper.idleUntil(() -> {
            try {
                return servers.cloud.readUserFile(PHONE, remote) != null;
            } catch (IOException e) {
                return false;
            }
        });
        assertArrayEquals(beach, servers.cloud.readUserFile(PHONE, remote));
        MainLooper.idleUntil(() -> {
            BackUpTaskBean task = BackUpTaskDBUtil.getInstance().queryForPath(app, new File(trips, "beach.jpg").getPath(), "album");
            return task != null && task.isup();
        });
    }

    @Test
    public void albumBackupLeavesTheSafeboxRowOfTheSamePathAlone() throws Exception {
        File trips = new File(Environment.getExternalStorageDirectory(), "Pictures/Trips");
        picture(trips, "beach.jpg");
        String path = new File(trips, "beach.jpg").getPath();
        // the safebox backup has the same path queued, its row made as the safebox job makes it
        BackUpTaskBean queued = new BackUpTaskBean();
        queued.setType("safebox");
        queued.setIsup(false);
        queued.setPath(path);
        BackUpTaskDBUtil.getInstance().createAndupdata(app, queued);

        // the album folder chosen and album backup switched on, as above, till the picture is up
        BackUpManagerActivity settings = Robolectric.buildActivity(BackUpManagerActivity.class).setup().get();
        settings.findViewById(R.id.btn_pic_choose).performClick();
        PicChooserActivity chooser = Robolectric.buildActivity(PicChooserActivity.class, MainLooper.nextScreen(settings)).setup().get();
        GridView folders = chooser.findViewById(R.id.id_gridView);
        MainLooper.idleUntil(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);
        shadowOf(folders).populateItems();
        folders.getOnItemClickListener().onItemClick(folders, folders.getChildAt(0), 0, 0);
        chooser.findViewById(R.id.btn_confirm_pic_back).performClick();
        settings.findViewById(R.id.btn_pic_back).performClick();
        MainLooper.idleUntil(() -> {
            BackUpTaskBean task = BackUpTaskDBUtil.getInstance().queryForPath(app, path, "album");
            return task != null && task.isup() && task.getTask_id() != 0;
        });

        // the safebox row is still queued, with no task of its own
        BackUpTaskBean safebox = BackUpTaskDBUtil.getInstance().queryForPath(app, path, "safebox");
        assertFalse("the safebox row is marked backed up", safebox.isup());
        assertEquals("the safebox row's task", 0, safebox.getTask_id());
    }
}

package com.jalnedex.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import cn.drasalio.android.activity.CloudLogin;
import cn.drasalio.android.filebrowser.activity.FileBrowserActivity;
import cn.drasalio.android.filebrowser.activity.FileBrowserBasicActivity;
import cn.drasalio.android.trans.TransModel;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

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

    @Test
    public void savingThePhotosChoiceLeavesTheVideoAlbumOfTheSameName() throws Exception {
        CloudLogin.cloudTab();
        // a photo album and a video album, both named Holiday
        new File(UserSafeboxUtil.getTypeDir(UserSafeboxUtil.SafeType.PHOTO), "Holiday").mkdirs();
        new File(UserSafeboxUtil.getTypeDir(UserSafeboxUtil.SafeType.VIDEO), "Holiday").mkdirs();
        BackUpManagerActivity settings = Robolectric.buildActivity(BackUpManagerActivity.class).setup().get();

        // photos: Holiday ticked and saved; videos: saved with Holiday left unticked
        ChooseSafeBoxBackUpActivity photos = chooser(settings, 0);
        tick(photos, "Holiday");
        photos.findViewById(R.id.btn_choose).performClick();
        chooser(settings, 1).findViewById(R.id.btn_choose).performClick();
        // the photos choice opened again and saved as it is
        chooser(settings, 0).findViewById(R.id.btn_choose).performClick();

        // the video album Holiday is still unticked
        assertFalse("the video album Holiday shows ticked", ticked(chooser(settings, 1), "Holiday"));
    }

    @Test
    public void safeboxBackupWaitsForTheUploadUnderWay() throws Exception {
        FileBrowserActivity browser = CloudLogin.cloudTab();
        File album = new File(UserSafeboxUtil.getTypeDir(UserSafeboxUtil.SafeType.PHOTO), "Holiday");
        album.mkdirs();
        File plain = new File(app.getCacheDir(), "sea.jpg");
        Files.write(plain.toPath(), "sea picture".getBytes());
        assertEquals(0, ZipUtils.executeCommand(1, FileCryptoManager.buildEncryptCommand(plain.getPath(),
                new File(album, "sea.jpg").getPath())));
        // a slow server: it holds an upload's data until the test lets it go, then refuses it
        CountDownLatch release = new CountDownLatch(1);
        servers.cloud.http().createContext("/fs/api/write", ex -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        // a note uploaded to the folder shown, as the browser's own upload does: it stays under way
        File note = new File(app.getCacheDir(), "note.txt");
        Files.write(note.toPath(), "note".getBytes());
        browser.mTransService.addUploadTask(browser.getCurrentAccount(), FileBrowserBasicActivity.mCurrentDirGid,
                FileBrowserBasicActivity.mCurrentDirFid, new String[] {note.getPath()}, true, false, true, null);
        MainLooper.idleUntil(() -> uploads().equals(Collections.singletonList(TransModel.STATUS_RUNNING)));

        // the album ticked in the photos chooser; back on the settings screen the backup starts
        ActivityController<BackUpManagerActivity> settings = Robolectric.buildActivity(BackUpManagerActivity.class).setup();
        ChooseSafeBoxBackUpActivity photos = chooser(settings.get(), 0);
        tick(photos, "Holiday");
        photos.findViewById(R.id.btn_choose).performClick();
        settings.pause().resume();
        // while the note's upload is unfinished the backup queues no upload of its own
        long end = System.currentTimeMillis() + 3000;
        MainLooper.idleUntil(() -> uploads().size() > 1 || System.currentTimeMillis() > end);
        assertEquals("uploads queued while the note is unfinished", 1, uploads().size());

        release.countDown();
    }

    /** The safebox chooser of one type (row 0 photos, 1 videos), opened from the settings screen. */
    private static ChooseSafeBoxBackUpActivity chooser(BackUpManagerActivity settings, int typeRow) {
        settings.findViewById(R.id.btn_safebox_choose).performClick();
        SafeBoxBackUpActivity types = Robolectric.buildActivity(SafeBoxBackUpActivity.class,
                MainLooper.nextScreen(settings)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) types.findViewById(R.id.list_view)).performItemClick(null, typeRow, typeRow);
        return Robolectric.buildActivity(ChooseSafeBoxBackUpActivity.class, MainLooper.nextScreen(types)).setup().get();
    }

    /** Taps the album's cell in the chooser. */
    private static void tick(ChooseSafeBoxBackUpActivity chooser, String album) {
        GridView albums = chooser.findViewById(R.id.grid_view);
        int row = row(albums, album);
        albums.performItemClick(albums.getAdapter().getView(row, null, albums), row, row);
    }

    /** Whether the album's cell shows ticked. */
    private static boolean ticked(ChooseSafeBoxBackUpActivity chooser, String album) {
        GridView albums = chooser.findViewById(R.id.grid_view);
        View cell = albums.getAdapter().getView(row(albums, album), null, albums);
        return ((CheckBox) cell.findViewById(R.id.cbAlbumItem)).isChecked();
    }

    private static int row(GridView albums, String album) {
        for (int row = 0; row < albums.getAdapter().getCount(); row++) {
            if (((SafeboxEntity) albums.getAdapter().getItem(row)).getItemName().equals(album)) {
                return row;
            }
        }
        throw new AssertionError("no album " + album);
    }

    /** The statuses of the upload tasks in the transfer list. */
    private List<Integer> uploads() {
        List<Integer> statuses = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(TransModel.getContentUri(), null,
                TransModel.TASK_TYPE + "=?", new String[] {String.valueOf(TransModel.TASK_UPLOAD)}, null)) {
            while (c != null && c.moveToNext()) {
                statuses.add(c.getInt(c.getColumnIndex(TransModel.STATUS)));
            }
        }
        return statuses;
    }

    private byte[] read(String path) {
        try {
            return servers.cloud.readUserFile(PHONE, path);
        } catch (IOException e) {
            return null;
        }
    }
}

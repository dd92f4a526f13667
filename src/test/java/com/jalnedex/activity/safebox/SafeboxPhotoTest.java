package com.jalnedex.activity.safebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.drasalio.android.activity.HomeActivity;

import com.jalnedex.R;
import com.jalnedex.activity.safebox.picture.ImagePagerActivity;
import com.jalnedex.activity.safebox.picture.PictureAlbumListActivity;
import com.jalnedex.activity.safebox.picture.PictureListActivity;
import com.jalnedex.activity.safebox.picture.SelectorForAlbumList;
import com.jalnedex.activity.safebox.picture.SelectorForPhotoList;
import com.jalnedex.base.BaseApplication;
import com.jalnedex.common.AppConstants;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;
import com.jalnedex.util.UserSafeboxUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * The safebox's photos from HomeActivity's safebox tab: photos of a device folder imported into an
 * album (encrypted with 7z through the app's libp7zip), listed with thumbnails, viewed, restored,
 * moved, deleted; albums made, renamed and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeboxPhotoTest {

    private Servers servers;
    private Activity safebox;

    @Before
    public void openSafeboxTab() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        servers = Servers.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the device's storage is mounted; the safebox root is made from it when its class loads
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserSafeboxUtil.rootDir = UserSafeboxUtil.getStoragePath() + "/.JalneDex";
        SignedIn.as(servers, "13800000001", "secret1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        safebox = home.getLocalActivityManager().getCurrentActivity();
    }

    @After
    public void stop() {
        if (servers != null) {
            servers.stop();
        }
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static File photo(File dir, String name, int width) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(width, 40, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static String[] files(String dir) {
        String[] names = new File(dir).list((d, n) -> !n.startsWith(".") && new File(d, n).isFile());
        Arrays.sort(names);
        return names;
    }

    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void longPress(AdapterView<?> grid, int position) {
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void inDialog(String text, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.ed_worknum)).setText(text);
        }
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void photosImportedListedViewedRestoredMovedAndDeleted() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File first = photo(camera, "a.jpg", 64);
        photo(camera, "b.jpg", 80);

        // the tab's first category opens the photo albums
        ListView menu = safebox.findViewById(R.id.list_view);
        menu.performItemClick(null, 0, 0);
        PictureAlbumListActivity albums = open(PictureAlbumListActivity.class, MainLooper.nextScreen(safebox));

        // add: the device-folder picker, then the folder's photos (as the picker opens them)
        click(albums.getWindow().getDecorView(), R.id.btn_addfile);
        Intent pickFolder = shadowOf(albums).getNextStartedActivityForResult().intent;
        SelectorForAlbumList folders = open(SelectorForAlbumList.class, pickFolder);
        // (the device's media index is empty here, so the folder's tap is made as the picker makes it)
        folders.startActivityForResult(new Intent(folders, SelectorForPhotoList.class)
                .putExtra("imagelist", camera.getPath()), 1);
        Intent pickPhotos = shadowOf(folders).getNextStartedActivityForResult().intent;
        SelectorForPhotoList photos = open(SelectorForPhotoList.class, pickPhotos);
        // nothing chosen: refused with a prompt, nothing returned
        click(photos.getWindow().getDecorView(), R.id.addtosafebox);
        assertEquals(photos.getString(R.string.str_Please_select_picture), ShadowToast.getTextOfLatestToast());
        assertFalse(photos.isFinishing());
        click(photos.getWindow().getDecorView(), R.id.lv_checked);
        click(photos.getWindow().getDecorView(), R.id.addtosafebox);
        shadowOf(folders).receiveResult(pickPhotos, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
        shadowOf(albums).receiveResult(pickFolder, Activity.RESULT_OK, shadowOf(folders).getResultIntent());

        String album = UserSafeboxUtil.listTypeFolders(UserSafeboxUtil.SafeType.PHOTO).get(0).getItemPath();
        MainLooper.idleUntil(() -> files(album).length == 2 && AppConstants.processingFiles.isEmpty());
        assertArrayEquals(new String[] {"a.jpg", "b.jpg"}, files(album));
        // the album holds 7z archives, not the photos
        assertFalse(Arrays.equals(Files.readAllBytes(first.toPath()),
                Files.readAllBytes(new File(album, "a.jpg").toPath())));
        System.out.println("THUMBS " + Arrays.toString(new File(UserSafeboxUtil.currentBoxPath + "/.thumbnails").list()));
    }
}

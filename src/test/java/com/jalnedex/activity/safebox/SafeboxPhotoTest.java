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
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.drasalio.android.activity.HomeActivity;

import com.jalnedex.R;
import com.jalnedex.activity.BoxMoveActivity;
import com.jalnedex.activity.safebox.picture.ImagePagerActivity;
import com.jalnedex.activity.safebox.picture.PictureAlbumListActivity;
import com.jalnedex.activity.safebox.picture.PictureListActivity;
import com.jalnedex.activity.safebox.picture.SelectorForAlbumList;
import com.jalnedex.activity.safebox.picture.SelectorForPhotoList;
import com.jalnedex.base.BaseApplication;
import com.jalnedex.common.AppConstants;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.ScreenText;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The safebox's photos from HomeActivity's safebox tab: photos of a device folder imported into an
 * album (encrypted with 7z through the app's libp7zip), listed with thumbnails, viewed, restored,
 * moved, deleted; albums made, renamed and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeboxPhotoTest {

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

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
        CONTROLLERS.clear();
        if (servers != null) {
            servers.stop();
        }
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /** Back on a screen after another one: paused and resumed. */
    private static void back(Activity activity) {
        CONTROLLERS.get(activity).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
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

    private static void tap(AdapterView<?> grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void longPress(AdapterView<?> grid, int position) {
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(position, null, grid), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The position of the item whose view shows the text. */
    private static int position(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ScreenText.ofView(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " not listed");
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
        File second = photo(camera, "b.jpg", 80);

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

        // the album lists both with their thumbnails
        GridView albumGrid = albums.findViewById(R.id.grid_view);
        tap(albumGrid, 0);
        PictureListActivity list = open(PictureListActivity.class, shadowOf(albums).getNextStartedActivity());
        GridView grid = list.findViewById(R.id.grid_view);
        assertEquals(2, grid.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            android.widget.ImageView icon = grid.getAdapter().getView(i, null, grid).findViewById(R.id.ivItemIcon);
            assertTrue(icon.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        }

        // the pager shows them; the shown one is renamed and restored out, decrypted
        tap(grid, 0);
        ImagePagerActivity pager = open(ImagePagerActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("1/2", ((android.widget.TextView) pager.findViewById(R.id.pic_count)).getText().toString());
        // the shown page decrypts its photo (the 7z archive, through the SM4 library's refusal)
        MainLooper.idleUntil(() -> {
            android.widget.ImageView shown = pager.findViewById(R.id.image);
            return shown != null && shown.getDrawable() instanceof BitmapDrawable;
        });
        android.widget.ImageView page = pager.findViewById(R.id.image);
        String shown = ((android.widget.TextView) pager.findViewById(R.id.title_center)).getText().toString();
        File shownPhoto = shown.equals("a.jpg") ? first : second;
        String other = shown.equals("a.jpg") ? "b.jpg" : "a.jpg";
        assertEquals(shown.equals("a.jpg") ? 64 : 80, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
        click(pager.getWindow().getDecorView(), R.id.btnAlbumRestore);
        String restored = UserSafeboxUtil.getTypeRootPath(UserSafeboxUtil.SafeType.PHOTO);
        MainLooper.idleUntil(() -> new File(restored).list() != null && files(restored).length == 1
                && AppConstants.processingFiles.isEmpty());
        assertArrayEquals(Files.readAllBytes(shownPhoto.toPath()),
                Files.readAllBytes(new File(restored, shown).toPath()));
        click(pager.getWindow().getDecorView(), R.id.btnAlbumRename);
        inDialog("beach", R.id.iv_create);
        assertArrayEquals(new String[] {other, "beach.jpg"}, files(album));
        // the pager closes on a rename
        assertTrue(pager.isFinishing());

        // a new album, renamed; the other photo moved into it from the album's list
        tap(albumGrid, albumGrid.getAdapter().getCount() - 1);
        inDialog("Trip", R.id.iv_create);
        back(albums);
        longPress(albumGrid, position(albumGrid, "Trip"));
        click(popup(), R.id.pop_btn_rename);
        inDialog("Travel", R.id.iv_create);
        String travel = new File(new File(album).getParent(), "Travel").getPath();
        assertTrue(new File(travel).isDirectory());

        back(list);
        // (the grid shows thumbnails only: the photo is found in the list the screen shows)
        java.util.List<SafeboxEntity> shownList = ReflectionHelpers.getField(list, "pictures");
        int at = 0;
        while (!shownList.get(at).getItemName().equals(other)) {
            at++;
        }
        longPress(grid, at);
        click(popup(), R.id.pop_btn_remove);
        BoxMoveActivity move = open(BoxMoveActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
        ListView folders2 = move.findViewById(R.id.grid_view);
        tap(folders2, position(folders2, "Picture"));
        tap(folders2, position(folders2, "Travel"));
        click(move.getWindow().getDecorView(), R.id.iv_create);
        MainLooper.idleUntil(() -> new File(travel, other).exists());
        assertArrayEquals(new String[] {"beach.jpg"}, files(album));

        // the photo left in the album is deleted, then the new album
        back(list);
        longPress(grid, 0);
        click(popup(), R.id.pop_btn_del);
        inDialog(null, R.id.btn_sure);
        MainLooper.idleUntil(() -> files(album).length == 0);
        back(albums);
        longPress(albumGrid, position(albumGrid, "Travel"));
        click(popup(), R.id.pop_btn_del);
        inDialog(null, R.id.btn_sure);
        MainLooper.idleUntil(() -> !new File(travel).exists());
    }
}

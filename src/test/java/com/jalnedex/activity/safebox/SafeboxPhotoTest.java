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
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.drasalio.android.activity.HomeActivity;

import com.jalnedex.R;
import com.jalnedex.activity.BoxMoveActivity;
import com.jalnedex.activity.safebox.picture.ImageFragment;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The safebox's photos from HomeActivity's safebox tab: photos of a device folder imported into an
 * album (encrypted with 7z through the app's libp7zip), listed with thumbnails, viewed, restored,
 * moved, deleted; albums made, renamed and deleted; a photo taken from the tab's add menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeboxPhotoTest {

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    private Servers servers;
    private Activity safebox;
    private PictureAlbumListActivity albums;
    private Intent pickFolder;
    private SelectorForAlbumList folders;
    private Intent pickPhotos;

    @Before
    public void openSafeboxTab() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        servers = Servers.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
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

    private PictureAlbumListActivity openAlbums() {
        // the tab's first category opens the photo albums
        ListView menu = safebox.findViewById(R.id.list_view);
        menu.performItemClick(null, 0, 0);
        return open(PictureAlbumListActivity.class, MainLooper.nextScreen(safebox));
    }

    /** The album screen's add: the device-folder picker, then that folder's photos. */
    private SelectorForPhotoList pickFrom(PictureAlbumListActivity albums, File folder) {
        this.albums = albums;
        click(albums.getWindow().getDecorView(), R.id.btn_addfile);
        pickFolder = shadowOf(albums).getNextStartedActivityForResult().intent;
        folders = open(SelectorForAlbumList.class, pickFolder);
        // (the device's media index is empty here, so the folder's tap is made as the picker makes it)
        folders.startActivityForResult(new Intent(folders, SelectorForPhotoList.class)
                .putExtra("imagelist", folder.getPath()), 1);
        pickPhotos = shadowOf(folders).getNextStartedActivityForResult().intent;
        return open(SelectorForPhotoList.class, pickPhotos);
    }

    /** The chosen photos go back through both pickers to the album screen. */
    private void confirm(SelectorForPhotoList photos) {
        click(photos.getWindow().getDecorView(), R.id.addtosafebox);
        shadowOf(folders).receiveResult(pickPhotos, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
        shadowOf(albums).receiveResult(pickFolder, Activity.RESULT_OK, shadowOf(folders).getResultIntent());
    }

    @Test
    public void photosImportedListedViewedRestoredRenamedMovedAndDeleted() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File first = photo(camera, "a.jpg", 64);
        File second = photo(camera, "b.jpg", 80);
        PictureAlbumListActivity albums = openAlbums();
        SelectorForPhotoList photos = pickFrom(albums, camera);
        click(photos.getWindow().getDecorView(), R.id.lv_checked);
        confirm(photos);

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
            ImageView icon = grid.getAdapter().getView(i, null, grid).findViewById(R.id.ivItemIcon);
            assertTrue(icon.getDrawable() instanceof BitmapDrawable);
        }

        // the pager decrypts the shown photo; it is restored out (same bytes), then renamed
        tap(grid, 0);
        ImagePagerActivity pager = open(ImagePagerActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("1/2", ((TextView) pager.findViewById(R.id.pic_count)).getText().toString());
        MainLooper.idleUntil(() -> {
            ImageView page = pager.findViewById(R.id.image);
            return page != null && page.getDrawable() instanceof BitmapDrawable;
        });
        ImageView page = pager.findViewById(R.id.image);
        String shown = ((TextView) pager.findViewById(R.id.title_center)).getText().toString();
        File shownPhoto = shown.equals("a.jpg") ? first : second;
        String other = shown.equals("a.jpg") ? "b.jpg" : "a.jpg";
        assertEquals(shown.equals("a.jpg") ? 64 : 80, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
        // the page is the pager's ImageFragment: a tap on the picture hides the pager's bars
        ImageFragment shownPage = (ImageFragment) pager.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() != null && f.getView().findViewById(R.id.image) == page).findFirst().get();
        shownPage.mAttacher.getOnViewTapListener().onViewTap(page, 10, 10);
        assertEquals(View.GONE, pager.findViewById(R.id.pic_count).getVisibility());
        shownPage.mAttacher.getOnViewTapListener().onViewTap(page, 10, 10);
        click(pager.getWindow().getDecorView(), R.id.btnAlbumRestore);
        String restored = UserSafeboxUtil.getTypeRootPath(UserSafeboxUtil.SafeType.PHOTO);
        MainLooper.idleUntil(() -> new File(restored).list() != null && files(restored).length == 1
                && AppConstants.processingFiles.isEmpty());
        assertArrayEquals(Files.readAllBytes(shownPhoto.toPath()),
                Files.readAllBytes(new File(restored, shown).toPath()));
        click(pager.getWindow().getDecorView(), R.id.btnAlbumRename);
        inDialog("beach", R.id.iv_create);
        assertArrayEquals(new String[] {other, "beach.jpg"}, files(album));
        assertTrue(pager.isFinishing());

        // the other photo is moved to another album from the list's long-press menu
        assertEquals(1, UserSafeboxUtil.createFolderInType("Travel", UserSafeboxUtil.SafeType.PHOTO));
        String travel = new File(new File(album).getParent(), "Travel").getPath();
        back(list);
        // (the grid shows thumbnails only: the photo is found in the list the screen shows)
        List<SafeboxEntity> shownList = ReflectionHelpers.getField(list, "pictures");
        int at = 0;
        while (!shownList.get(at).getItemName().equals(other)) {
            at++;
        }
        longPress(grid, at);
        click(popup(), R.id.pop_btn_remove);
        BoxMoveActivity move = open(BoxMoveActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
        ListView targets = move.findViewById(R.id.grid_view);
        tap(targets, position(targets, "Picture"));
        tap(targets, position(targets, "Travel"));
        click(move.getWindow().getDecorView(), R.id.iv_create);
        MainLooper.idleUntil(() -> new File(travel, other).exists());
        assertArrayEquals(new String[] {"beach.jpg"}, files(album));

        // and the one left is deleted
        back(list);
        longPress(grid, 0);
        click(popup(), R.id.pop_btn_del);
        inDialog(null, R.id.btn_sure);
        MainLooper.idleUntil(() -> files(album).length == 0);
    }

    @Test
    public void photoMoveAfterABreadcrumbTapGoesToTheFolderShown() throws Exception {
        // a photo in one album, and a second album
        assertEquals(1, UserSafeboxUtil.createFolderInType("Holiday", UserSafeboxUtil.SafeType.PHOTO));
        assertEquals(1, UserSafeboxUtil.createFolderInType("Travel", UserSafeboxUtil.SafeType.PHOTO));
        String photoDir = UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.PHOTO);
        File picture = photo(new File(photoDir, "Holiday"), "a.jpg", 64);
        SafeboxEntity shown = new SafeboxEntity();
        shown.setItemPath(picture.getPath());
        // (as the album's list starts it from the photo's long-press menu)
        UserSafeboxUtil.moveOneWithType(safebox, 0, new ArrayList<>(Arrays.asList(shown)),
                UserSafeboxUtil.CODE_PHOTO, UserSafeboxUtil.SafeType.PHOTO);
        BoxMoveActivity move = open(BoxMoveActivity.class, shadowOf(safebox).getNextStartedActivityForResult().intent);
        ListView targets = move.findViewById(R.id.grid_view);
        tap(targets, position(targets, "Picture"));
        tap(targets, position(targets, "Travel"));

        // the "Picture" breadcrumb goes back to the albums: moving there is refused as in the
        // photo folder itself, and the photo stays in its album
        ViewGroup crumbs = move.findViewById(R.id.viewgroup_info_viewGroup);
        crumbs.getChildAt(crumbs.getChildCount() - 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        position(targets, "Holiday");
        click(move.getWindow().getDecorView(), R.id.iv_create);
        assertEquals(move.getString(R.string.str_Please_select_picturealbums), ShadowToast.getTextOfLatestToast());
        assertTrue(picture.exists());
        assertFalse(new File(new File(photoDir, "Travel"), "a.jpg").exists());
    }

    @Test
    public void albumsCreatedRenamedAndDeleted() {
        PictureAlbumListActivity albums = openAlbums();
        GridView albumGrid = albums.findViewById(R.id.grid_view);
        // the grid's last cell makes a new album
        tap(albumGrid, albumGrid.getAdapter().getCount() - 1);
        inDialog("Trip", R.id.iv_create);
        String photoDir = UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.PHOTO);
        assertTrue(new File(photoDir, "Trip").isDirectory());
        back(albums);
        longPress(albumGrid, position(albumGrid, "Trip"));
        click(popup(), R.id.pop_btn_rename);
        inDialog("Travel", R.id.iv_create);
        assertFalse(new File(photoDir, "Trip").exists());
        assertTrue(new File(photoDir, "Travel").isDirectory());
        back(albums);
        longPress(albumGrid, position(albumGrid, "Travel"));
        click(popup(), R.id.pop_btn_del);
        inDialog(null, R.id.btn_sure);
        MainLooper.idleUntil(() -> !new File(photoDir, "Travel").exists());
    }

    @Test
    public void importWithNothingChosenIsRefused() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        photo(camera, "a.jpg", 64);
        SelectorForPhotoList photos = pickFrom(openAlbums(), camera);
        click(photos.getWindow().getDecorView(), R.id.addtosafebox);
        assertEquals(photos.getString(R.string.str_Please_select_picture), ShadowToast.getTextOfLatestToast());
        assertFalse(photos.isFinishing());
        String album = UserSafeboxUtil.listTypeFolders(UserSafeboxUtil.SafeType.PHOTO).get(0).getItemPath();
        assertEquals(0, files(album).length);
    }

    @Test
    public void photoTakenFromTheTabEndsEncryptedInTheChosenAlbum() throws Exception {
        // the tab's add menu ("+"), its media page's "take photo": the device's camera on a file of DCIM/Camera
        click(safebox.getWindow().getDecorView(), R.id.safebox_btn);
        ViewPager menu = ShadowDialog.getLatestDialog().findViewById(R.id.pop_safebox_viewpager);
        List<View> pages = ReflectionHelpers.getField(menu.getAdapter(), "pageViews");
        tap((GridView) pages.get(0), 3);
        Intent camera = shadowOf(safebox).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // (the camera writes the file that the URI names: "external" is the device's storage)
        File shot = new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external/", ""));
        ImageIO.write(new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        shadowOf(safebox).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        // the tab asks for the album: the first photo album is chosen
        tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.safebox_add_view), 0);
        String album = UserSafeboxUtil.listTypeFolders(UserSafeboxUtil.SafeType.PHOTO).get(0).getItemPath();
        MainLooper.idleUntil(() -> files(album).length == 1 && AppConstants.processingFiles.isEmpty());
        // the album holds the photo as a 7z archive, not the plain picture
        assertArrayEquals(new String[] {shot.getName()}, files(album));
        byte[] kept = Files.readAllBytes(new File(album, shot.getName()).toPath());
        assertFalse(Arrays.equals(Files.readAllBytes(shot.toPath()), kept));
        assertArrayEquals(new byte[] {'7', 'z'}, Arrays.copyOf(kept, 2));
    }

    @Test
    public void photoTakenInAnAlbumIsKeptWhenTheListIsRecreatedMeanwhile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PictureAlbumListActivity albums = openAlbums();
        tap((GridView) albums.findViewById(R.id.grid_view), 0);
        PictureListActivity list = open(PictureListActivity.class, shadowOf(albums).getNextStartedActivity());
        click(list.getWindow().getDecorView(), R.id.title_right);
        Intent camera = shadowOf(list).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // while the camera is open the list's screen is made again (a rotation)
        Activity again = CONTROLLERS.get(list).recreate().get();
        File shot = new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external/", ""));
        ImageIO.write(new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
        String album = UserSafeboxUtil.listTypeFolders(UserSafeboxUtil.SafeType.PHOTO).get(0).getItemPath();
        MainLooper.idleUntil(() -> files(album).length == 1 && AppConstants.processingFiles.isEmpty());
        assertArrayEquals(new String[] {shot.getName()}, files(album));
    }
}

package com.jalnedex.activity.safebox;

import static com.jalnedex.activity.safebox.SafeboxTab.click;
import static com.jalnedex.activity.safebox.SafeboxTab.files;
import static com.jalnedex.activity.safebox.SafeboxTab.longPress;
import static com.jalnedex.activity.safebox.SafeboxTab.popup;
import static com.jalnedex.activity.safebox.SafeboxTab.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.activity.safebox.video.SelectorForPhotoList;
import com.jalnedex.activity.safebox.video.SelectorForVideoAlbumList;
import com.jalnedex.activity.safebox.video.VideoAlbumListActivity;
import com.jalnedex.activity.safebox.video.VideoListActivity;
import com.jalnedex.activity.safebox.video.VideoRecordActivity;
import com.jalnedex.common.AppConstants;
import com.jalnedex.entity.SafeboxEntity;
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
import java.util.Arrays;
import java.util.List;

/**
 * The safebox's videos from HomeActivity's safebox tab: imported from a device folder of the media index,
 * listed, restored;
 * the in-app video recorder.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeboxVideoTest {

    private SafeboxTab tab;

    @Before
    public void openSafeboxTab() throws Exception {
        tab = new SafeboxTab();
    }

    @After
    public void stop() {
        tab.stop();
    }

    @Test
    public void videosImportedListedAndRestored() throws Exception {
        File first = savedByCamera("a.mp4", "first clip");
        File second = savedByCamera("b.mp4", "second clip");
        File movies = first.getParentFile();
        SafeboxTab.file(movies, "notes.txt", "not a video");
        VideoAlbumListActivity albums = tab.category(1, VideoAlbumListActivity.class);

        // the album screen's add: the device's video folders from its media index, then one folder's videos
        click(albums, R.id.btn_addfile);
        Intent pickFolder = shadowOf(albums).getNextStartedActivityForResult().intent;
        SelectorForVideoAlbumList folders = tab.open(SelectorForVideoAlbumList.class, pickFolder);
        ListView folderList = folders.findViewById(R.id.list_view);
        MainLooper.idleUntil(() -> folderList.getAdapter().getCount() > 0);
        assertEquals(1, folderList.getAdapter().getCount());
        tap(folderList, SafeboxTab.position(folderList, "Movies"));
        Intent pickVideos = shadowOf(folders).getNextStartedActivityForResult().intent;
        assertEquals(movies.getPath(), pickVideos.getStringExtra("imagelist"));
        SelectorForPhotoList videos = tab.open(SelectorForPhotoList.class, pickVideos);
        click(videos, R.id.lv_checked);
        click(videos, R.id.addtosafebox);
        shadowOf(folders).receiveResult(pickVideos, Activity.RESULT_OK, shadowOf(videos).getResultIntent());
        shadowOf(albums).receiveResult(pickFolder, Activity.RESULT_OK, shadowOf(folders).getResultIntent());

        String album = UserSafeboxUtil.listTypeFolders(UserSafeboxUtil.SafeType.VIDEO).get(0).getItemPath();
        MainLooper.idleUntil(() -> files(album).length == 2 && AppConstants.processingFiles.isEmpty());
        assertArrayEquals(new String[] {first.getName(), second.getName()}, files(album));
        assertFalse(Arrays.equals(Files.readAllBytes(first.toPath()),
                Files.readAllBytes(new File(album, first.getName()).toPath())));

        // the album lists both; the first one is restored out of the box with its bytes
        tab.back(albums);
        tap((GridView) albums.findViewById(R.id.grid_view), 0);
        VideoListActivity list = tab.open(VideoListActivity.class, shadowOf(albums).getNextStartedActivity());
        GridView grid = list.findViewById(R.id.grid_view);
        assertEquals(2, grid.getAdapter().getCount());
        // (the grid shows thumbnails only: the video is found in the list the screen shows)
        List<SafeboxEntity> shown = ReflectionHelpers.getField(list, "entities");
        int at = shown.get(0).getItemName().equals(first.getName()) ? 0 : 1;
        longPress(grid, at);
        click(popup(), R.id.pop_btn_restore);
        String restored = UserSafeboxUtil.getTypeRootPath(UserSafeboxUtil.SafeType.VIDEO);
        MainLooper.idleUntil(() -> files(restored).length == 1 && AppConstants.processingFiles.isEmpty());
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(new File(restored, first.getName()).toPath()));
    }

    /** A clip that a camera app saved in Movies through the device's media store (which names the file). */
    private static File savedByCamera(String name, String content) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        File clip;
        try (Cursor cursor = resolver.query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            clip = new File(cursor.getString(0));
        }
        return SafeboxTab.file(clip.getParentFile(), clip.getName(), content);
    }

    @Test
    public void videoChosenInEditModeIsUploadedAfterTheMobileDataConfirm() throws Exception {
        String album = UserSafeboxUtil.listTypeFolders(UserSafeboxUtil.SafeType.VIDEO).get(0).getItemPath();
        File clip = SafeboxTab.file(SafeboxTab.storage("Movies"), "c.mp4", "a clip");
        UserSafeboxUtil.encryptPaths(tab.safebox, new ArrayList<>(Arrays.asList(clip.getPath())), album);
        MainLooper.idleUntil(() -> files(album).length == 1 && AppConstants.processingFiles.isEmpty());
        Networks.mobile(RuntimeEnvironment.getApplication());
        VideoAlbumListActivity albums = tab.category(1, VideoAlbumListActivity.class);
        tap((GridView) albums.findViewById(R.id.grid_view), 0);
        VideoListActivity list = tab.open(VideoListActivity.class, shadowOf(albums).getNextStartedActivity());

        // the video is checked in edit mode and sent to the cloud; on mobile data the user confirms
        click(list, R.id.ibEditBegin);
        tap((GridView) list.findViewById(R.id.grid_view), 0);
        click(list, R.id.btnAlbumCloud);
        click(SafeboxTab.dialog().getWindow().getDecorView(), R.id.btn_confirmdlg_confirm);
        Intent upload = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("upload", upload.getAction());
        assertEquals(Arrays.asList(new File(album, "c.mp4").getPath()), upload.getSerializableExtra("paths"));
    }

    @Test
    public void videoRecorderOpensOnAVideoAlbum() {
        // (nothing in the app starts it: started as a video album's screen would)
        SafeboxEntity videos = UserSafeboxUtil.listTypeFolders(UserSafeboxUtil.SafeType.VIDEO).get(0);
        VideoRecordActivity recorder = tab.open(VideoRecordActivity.class,
                new Intent(tab.safebox, VideoRecordActivity.class).putExtra("safeboxEntity", videos));
        assertEquals(recorder.getString(R.string.str_cafebox_video),
                ((TextView) recorder.findViewById(R.id.title_center)).getText().toString());
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.record).getVisibility());
        assertFalse(recorder.isFinishing());
    }
}

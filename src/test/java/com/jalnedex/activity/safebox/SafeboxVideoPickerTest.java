package com.jalnedex.activity.safebox;

import static com.jalnedex.activity.safebox.SafeboxTab.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.jalnedex.R;
import com.jalnedex.activity.safebox.video.SelectorForPhotoList;
import com.jalnedex.activity.safebox.video.SelectorForVideoAlbumList;
import com.jalnedex.activity.safebox.video.VideoAlbumListActivity;
import com.jalnedex.host.MainLooper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** The safebox's video folder picker lists the folders of the device's media index (the host's media store). */
@RunWith(RobolectricTestRunner.class)
public class SafeboxVideoPickerTest {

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
    public void videoPickerListsTheDevicesVideoFolder() throws Exception {
        // a clip that a camera app saved through the device's media store
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "trip.mp4");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        File clip;
        try (Cursor cursor = resolver.query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            clip = new File(cursor.getString(0));
        }
        clip.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(clip)) {
            out.write("a clip".getBytes());
        }
        VideoAlbumListActivity albums = tab.category(1, VideoAlbumListActivity.class);

        click(albums, R.id.btn_addfile);
        SelectorForVideoAlbumList folders = tab.open(SelectorForVideoAlbumList.class,
                shadowOf(albums).getNextStartedActivityForResult().intent);
        ListView list = folders.findViewById(R.id.list_view);
        MainLooper.idleUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        SafeboxTab.tap(list, SafeboxTab.position(list, "Movies"));
        Intent videos = shadowOf(folders).getNextStartedActivityForResult().intent;
        assertEquals(SelectorForPhotoList.class.getName(), videos.getComponent().getClassName());
        assertEquals(clip.getParent(), videos.getStringExtra("imagelist"));
    }
}

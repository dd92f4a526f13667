package com.jalnedex.activity.safebox;

import static com.jalnedex.activity.safebox.SafeboxTab.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.jalnedex.R;
import com.jalnedex.activity.safebox.video.SelectorForPhotoList;
import com.jalnedex.activity.safebox.video.SelectorForVideoAlbumList;
import com.jalnedex.activity.safebox.video.VideoAlbumListActivity;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.SystemProviders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The safebox's video folder picker lists the folders of the device's media index. */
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
        SystemProviders.install();
        File clip = SafeboxTab.file(SafeboxTab.storage("Movies"), "trip.mp4", "a clip");
        SystemProviders.addVideo(RuntimeEnvironment.getApplication().getContentResolver(), clip, "video/mp4",
                clip.lastModified() / 1000);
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

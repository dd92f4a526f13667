package cn.drasalio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import cn.drasalio.android.filebrowser.activity.GridItem;
import cn.drasalio.android.filebrowser.activity.PhotoFileBrowserActivity;
import cn.drasalio.android.utils.Preferences;

import com.jalnedex.R;
import com.jalnedex.base.BaseApplication;
import com.jalnedex.host.Networks;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/**
 * Photo timeline: HomeActivity's photo tab lists the pictures of the user's cloud drive
 * (found by the server's picture search under the personal root), not its other files.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePhotoTabTest {

    private static final String USER = "13800000006";
    private static final String ROOT = "/隐身侠轻加密云盘";

    private Servers servers;

    @After
    public void stop() {
        servers.stop();
    }

    private static Set<String> namesShown(GridView grid) {
        Set<String> names = new TreeSet<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((GridItem) grid.getAdapter().getItem(i)).getFileInfo().name);
        }
        return names;
    }

    @Test
    public void photoTabListsThePictures() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        servers = Servers.start(app);
        Networks.wifi(app);
        SignedIn.as(servers, USER, "secret");
        // the user's pictures on the cloud drive (the servers share the account)
        servers.cloud.issueToken(USER);
        servers.cloud.writeUserFile(USER, ROOT + "/beach.jpg", new byte[] {1, 2, 3});
        servers.cloud.writeUserFile(USER, ROOT + "/trips/hill.png", new byte[] {4, 5, 6});
        servers.cloud.writeUserFile(USER, ROOT + "/notes.txt", new byte[] {7});

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.rb_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.TAG_PHOTO, home.getTabHost().getCurrentTabTag());
        // HomeActivity's backup services blank the server setting (see HomeCloudTabTest)
        Preferences.getCommon(app).edit().putString("server_ip", "127.0.0.1")
                .putString("server_port", String.valueOf(servers.cloud.port())).commit();
        // the tab's content, started as HomeActivity.initTabHost starts it
        PhotoFileBrowserActivity photos = Robolectric.buildActivity(PhotoFileBrowserActivity.class,
                new Intent(app, PhotoFileBrowserActivity.class)).setup().get();
        GridView grid = photos.findViewById(R.id.stickyGridView);
        for (int i = 0; i < 1500 && grid.getAdapter().getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // the pictures under the root and its subfolders, not the other files
        assertEquals(new TreeSet<>(Arrays.asList("beach.jpg", "hill.png")), namesShown(grid));
    }
}

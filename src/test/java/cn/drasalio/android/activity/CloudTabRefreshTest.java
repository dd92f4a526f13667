package cn.drasalio.android.activity;

import android.widget.ListView;

import cn.drasalio.android.filebrowser.activity.FileBrowserActivity;

import com.jalnedex.host.MainLooper;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * The cloud tab's list comes from the server through the refresh that the file provider
 * starts (startService of DrasalioService) on each load of a folder, which the host delivers as a
 * device does; the user pulls the list down to load it again.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTabRefreshTest {

    private static final String USER = "13800000151";

    @Rule
    public final Servers servers = Servers.forTestAfterStartUp();

    @Test
    public void browseAFolderAnotherClientWrote() throws Exception {
        SignedIn.as(servers, USER, "secret");
        FileBrowserActivity browser = CloudTab.open(servers);
        ListView list = CloudTab.listOf(browser);
        long root = FileBrowserActivity.mCurrentDirFid;
        // another client of the same user writes a folder with a file in it
        servers.cloud.writeUserFile(USER, "/隐身侠轻加密云盘/Trip/route.txt", "north".getBytes(StandardCharsets.UTF_8));

        CloudTab.pullUntilShown(browser, "Trip");
        CloudTab.tapRow(list, "Trip");
        MainLooper.idleUntil(() -> FileBrowserActivity.mCurrentDirFid != root);
        CloudTab.pullUntilShown(browser, "route.txt");
    }
}

package cn.drasalio.android.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.drasalio.android.filebrowser.activity.FileBrowserActivity;
import cn.drasalio.android.utils.Preferences;

import com.drasalio.client.ApiUris;

import com.jalnedex.host.MainLooper;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    /**
     * With the server setting on https (the set-IP screen's switch), the cloud address the tab
     * gives the cloud client and its login, once it has the cloud token, is an https one.
     */
    @Test
    public void cloudAddressTakesTheConfiguredScheme() throws Exception {
        SignedIn.as(servers, USER, "secret");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        servers.pointAppAt(home);
        home.findViewById(com.jalnedex.R.id.rb_personal).performClick();
        FileBrowserActivity browser = (FileBrowserActivity) home.getLocalActivityManager().getCurrentActivity();
        View loading = browser.findViewById(com.jalnedex.R.id.empty_progressbar);
        // one task at a time until the tab shows it is loading: it has just asked the account
        // server (the stand-in answers on http only) for the cloud token, and the setting turns
        // to https before the answer is delivered
        for (int i = 0; i < 1000 && loading.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(loading.getVisibility() == View.VISIBLE);
        Preferences.getCommon(home).edit().putString("server_https", "https").commit();
        // the stand-in answers no https request, so the tab keeps loading: wait for the address
        MainLooper.idleUntil(() -> ("https://127.0.0.1:" + servers.cloud.port()).equals(ApiUris.URI_HOST));
    }
}

package cn.drasalio.android.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.drasalio.android.filebrowser.RemoteFileBrowserActivity;
import cn.drasalio.android.filebrowser.activity.FileBrowserActivity;

import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cn.drasalio.android.filebrowser cloud-folder picker, which nothing in the app starts. */
@RunWith(RobolectricTestRunner.class)
public class RemoteFileBrowserTest {

    @Rule
    public final Servers servers = Servers.forTestAfterStartUp();

    @Test
    public void opensOnTheCloudRootAndListsIt() throws Exception {
        SignedIn.as(servers, "13800000016", "secret");
        FileBrowserActivity browser = CloudTab.open(servers);
        CloudTab.makeFolder(browser, FileBrowserActivity.mCurrentDirFid, "Inbox");

        // started as an upload-destination picker on the cloud root
        RemoteFileBrowserActivity picker = Robolectric.buildActivity(RemoteFileBrowserActivity.class,
                new Intent(browser, RemoteFileBrowserActivity.class).setAction(RemoteFileBrowserActivity.ACTION_UPLOAD)
                        .putExtra(RemoteFileBrowserActivity.IS_SELECT_UPLOAD_DESTINATION, true)).setup().get();
        CloudTab.waitFor(() -> picker.mRootDir != null);
        CloudTab.pullUntilShown(picker, "Inbox");
        assertFalse(picker.isFinishing());
    }

    @Test
    public void closesWhenStartedWithoutAnAction() throws Exception {
        SignedIn.as(servers, "13800000017", "secret");
        RemoteFileBrowserActivity picker = Robolectric.buildActivity(RemoteFileBrowserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RemoteFileBrowserActivity.class)).setup().get();
        // the services connect as usual
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
    }
}

package cn.drasalio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.drasalio.android.filebrowser.activity.FileBrowserActivity;
import cn.drasalio.android.filebrowser.activity.LocalFileBrowserActivity;

import com.jalnedex.R;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The cloud tab's buttons: upload, more and downloads. */
@RunWith(RobolectricTestRunner.class)
public class HomeButtonsTest {

    @Rule
    public final Servers servers = Servers.forTest();

    /** Upload is for paid users: the user is made paid on the account stand-in. */
    @Test
    public void cloudTabShowsItsButtonsAndUploadOpensTheLocalPicker() throws Exception {
        SignedIn.paidAs(servers, "13800000015", "secret", System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        FileBrowserActivity browser = CloudTab.open(servers);
        for (int id : new int[] {R.id.btn_upcloud, R.id.btn_more_operation, R.id.btn_downcloud}) {
            assertTrue(browser.getResources().getResourceEntryName(id), browser.findViewById(id).isShown());
        }
        MainLooper.idleUntil(() -> !browser.isAccountValidity());

        browser.findViewById(R.id.btn_upcloud).performClick();
        Intent picker = CloudTab.started(browser, LocalFileBrowserActivity.class);
        assertEquals(LocalFileBrowserActivity.ActionType.ACTION_UPLOAD.toString(), picker.getAction());
        assertEquals(FileBrowserActivity.mCurrentDirFid, picker.getLongExtra("current_fid", 0));
    }
}

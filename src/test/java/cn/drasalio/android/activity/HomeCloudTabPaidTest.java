package cn.drasalio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import cn.drasalio.android.filebrowser.activity.FileBrowserActivity;

import com.jalnedex.host.ScreenText;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The job of the cloud-drive browser that only a paid user may do (new folder), with
 * the user logged in through the login screen and made paid on the account stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCloudTabPaidTest {

    private static final String USER = "13800000004";

    @Rule
    public final Servers servers = Servers.forTestAfterStartUp();

    @Before
    public void signIn() throws Exception {
        SignedIn.as(servers, USER, "secret");
    }

    @Test
    public void newFolderOnlyWhenPaid() throws Exception {
        FileBrowserActivity unpaid = CloudTab.open(servers);
        unpaid.findViewById(com.jalnedex.R.id.btn_file_mkdir).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(unpaid.getString(com.jalnedex.R.string.account_is_out_of_date), ShadowToast.getTextOfLatestToast());

        // paid from now on: the home screen reads the account info again when next opened
        servers.account.setVip(USER, System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        FileBrowserActivity browser = CloudTab.open(servers);
        browser.findViewById(com.jalnedex.R.id.btn_file_mkdir).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(com.jalnedex.R.id.file_name)).setText("Projects");
        dialog.findViewById(com.jalnedex.R.id.button1).performClick();
        CloudTab.pullUntilShown(browser, "Projects");
        assertTrue(ScreenText.of(browser).contains("Projects"));
    }
}

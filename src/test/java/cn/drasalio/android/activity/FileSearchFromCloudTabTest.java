package cn.drasalio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.Result;
import cn.drasalio.android.filebrowser.activity.FileBrowserActivity;
import cn.drasalio.android.filebrowser.activity.FileSearchActivity;

import com.jalnedex.R;
import com.jalnedex.host.ScreenText;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.CloudServer;

/** Search by name with its history, from the search button of the cloud tab. */
@RunWith(RobolectricTestRunner.class)
public class FileSearchFromCloudTabTest {

    @Rule
    public final Servers servers = Servers.forTestAfterStartUp();

    /** The search screen the browser's search button starts, once its services are bound. */
    private static FileSearchActivity openSearch(FileBrowserActivity browser) {
        browser.findViewById(R.id.btn_file_find).performClick();
        Intent intent = CloudTab.started(browser, FileSearchActivity.class);
        FileSearchActivity search = Robolectric.buildActivity(FileSearchActivity.class, intent).setup().get();
        CloudTab.waitFor(() -> search.mActionService != null);
        return search;
    }

    @Test
    public void searchByNameWithHistory() throws Exception {
        SignedIn.as(servers, "13800000024", "secret");
        CloudTab.open(servers);
        // search is a paid user's: the home screen reads the account info again when next opened
        servers.account.setVip("13800000024", System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        FileBrowserActivity browser = CloudTab.open(servers);
        for (String name : new String[] {"Budget 2025", "Budget 2026", "Travel"}) {
            CloudTab.makeFolder(browser, FileBrowserActivity.mCurrentDirFid, name);
        }

        FileSearchActivity search = openSearch(browser);
        EditText key = search.findViewById(R.id.edit_search_key);
        key.setText("Budget");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = CloudTab.listOf(search, R.id.search_file_list);
        CloudTab.waitFor(() -> found.getAdapter().getCount() == 2);
        assertTrue(CloudTab.rowNamed(found, "Budget 2025") >= 0 && CloudTab.rowNamed(found, "Budget 2026") >= 0);
        search.finish();

        // the next search screen lists the word searched for; a tap on it searches again
        FileSearchActivity again = openSearch(browser);
        ListView history = again.findViewById(R.id.history_search_list);
        assertEquals(1, history.getAdapter().getCount() - history.getFooterViewsCount());
        assertTrue(ScreenText.ofView(history.getAdapter().getView(0, null, history)).contains("Budget"));
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        ListView foundAgain = CloudTab.listOf(again, R.id.search_file_list);
        CloudTab.waitFor(() -> foundAgain.getAdapter().getCount() == 2);
    }
    /**
     * Offline, the user switches the search to full text and taps a name still listed from the
     * name search: the screen stays open.
     */
    @Test
    public void fullTextModeOfflineThenTapOnAListedName() throws Exception {
        SignedIn.as(servers, "13800000025", "secret");
        CloudTab.open(servers);
        servers.account.setVip("13800000025", System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        FileBrowserActivity browser = CloudTab.open(servers);
        CloudTab.makeFolder(browser, FileBrowserActivity.mCurrentDirFid, "Budget 2025");

        FileSearchActivity search = openSearch(browser);
        EditText key = search.findViewById(R.id.edit_search_key);
        key.setText("Budget");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = CloudTab.listOf(search, R.id.search_file_list);
        CloudTab.waitFor(() -> CloudTab.rowNamed(found, "Budget 2025") >= 0);
        int row = CloudTab.rowNamed(found, "Budget 2025");

        // the network goes away; the user picks "By content" as the search mode
        shadowOf((ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        search.findViewById(R.id.search_mode).performClick();
        ListView modes = search.findViewById(R.id.search_condition_list);
        modes.performItemClick(null, 1, 1);
        assertEquals(search.getResources().getStringArray(R.array.search_mode)[1],
                ((TextView) search.findViewById(R.id.search_mode)).getText().toString());

        found.performItemClick(found.getAdapter().getView(row, null, found), row, row);
        assertFalse(search.isFinishing());
    }

    /** With "Group files" picked as the scope, the name search finds a folder of the user's group. */
    @Test
    public void searchByNameInGroupFiles() throws Exception {
        SignedIn.as(servers, "13800000026", "secret");
        CloudTab.open(servers);
        servers.account.setVip("13800000026", System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        FileBrowserActivity browser = CloudTab.open(servers);
        long gid = servers.cloud.addGroup("Team");
        servers.cloud.addGroupMember(gid, "13800000026", CloudServer.allRights());
        AtomicReference<Result> made = new AtomicReference<>();
        browser.mActionService.createDir(browser.getCurrentAccount(), gid, 0, "Budget of the team",
                new ICallback.Stub() {
                    @Override
                    public void done(Result result) {
                        made.set(result);
                    }
                });
        CloudTab.waitFor(() -> made.get() != null && made.get().isSuccess());

        FileSearchActivity search = openSearch(browser);
        ((EditText) search.findViewById(R.id.edit_search_key)).setText("Budget");
        search.findViewById(R.id.search_directory).performClick();
        ListView scopes = search.findViewById(R.id.search_condition_list);
        assertEquals(search.getString(R.string.search_group_files), scopes.getAdapter().getItem(2));
        scopes.performItemClick(null, 2, 2);
        ListView found = CloudTab.listOf(search, R.id.search_file_list);
        CloudTab.waitFor(() -> CloudTab.rowNamed(found, "Budget of the team") >= 0);
    }
}

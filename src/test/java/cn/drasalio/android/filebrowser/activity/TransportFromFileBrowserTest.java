package cn.drasalio.android.filebrowser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.drasalio.android.activity.CloudLogin;
import cn.drasalio.android.activity.HomeActivity;
import cn.drasalio.android.transport.TransportActivity;

import com.jalnedex.R;
import com.jalnedex.base.BaseApplication;
import com.jalnedex.host.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransportFromFileBrowserTest {

    @Rule
    public final Servers servers = Servers.forTest();

    @Test
    public void transferListShowsAnUpload() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        CloudLogin.login(app, servers, "alice", "secret");
        HomeActivity home = CloudLogin.home(app);
        ((RadioButton) home.findViewById(R.id.rb_personal)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        FileBrowserActivity browser = (FileBrowserActivity) home.getLocalActivityManager().getCurrentActivity();

        // a file sent up to the shown folder, as the browser's own upload does
        File file = new File(app.getCacheDir(), "note.txt");
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        browser.mTransService.addUploadTask(browser.getCurrentAccount(), FileBrowserBasicActivity.mCurrentDirGid,
                FileBrowserBasicActivity.mCurrentDirFid, new String[] {file.getPath()}, true, false, true, null);
        shadowOf(Looper.getMainLooper()).idle();

        browser.findViewById(R.id.btn_file_trans).performClick();
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals(TransportActivity.class.getName(), next.getComponent().getClassName());
        TransportActivity transport = Robolectric.buildActivity(TransportActivity.class, next).setup().get();
        transport.findViewById(R.id.btn_transport_upload).performClick();
        // the upload page's finished list holds the file, which the server now has
        ListView finished = null;
        for (int i = 0; i < 1500 && (finished == null || finished.getAdapter().getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            finished = finishedUploads(transport);
        }
        assertEquals(1, finished.getAdapter().getCount());
        View row = finished.getAdapter().getView(0, null, finished);
        assertTrue(texts(row), texts(row).contains("note.txt"));
        assertEquals("hello", new String(servers.cloud.readUserFile("alice", "/note.txt"), StandardCharsets.UTF_8));
    }

    private static ListView finishedUploads(TransportActivity transport) {
        List<View> lists = new ArrayList<>();
        collect(transport.findViewById(R.id.pager), lists);
        // the pages are download, upload, backup
        return lists.size() < 2 ? null : (ListView) lists.get(1);
    }

    private static void collect(View view, List<View> out) {
        if (view.getId() == R.id.trans_complete_list) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}

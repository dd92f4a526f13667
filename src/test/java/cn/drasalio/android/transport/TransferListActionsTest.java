package cn.drasalio.android.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.Result;
import cn.drasalio.android.activity.CloudLogin;
import cn.drasalio.android.activity.HomeActivity;
import cn.drasalio.android.activity.ImageViewer;
import cn.drasalio.android.filebrowser.activity.FileBrowserActivity;
import cn.drasalio.android.filebrowser.activity.FileBrowserBasicActivity;
import cn.drasalio.android.trans.TransModel;
import cn.drasalio.android.user.UserConfig;

import com.jalnedex.R;
import com.jalnedex.base.BaseApplication;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.Networks;
import com.jalnedex.host.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TransferListActionsTest {

    @Rule
    public final Servers servers = Servers.forTest();

    @Test
    public void pauseResumeDeleteAndOpenAFinishedUpload() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        CloudLogin.login(app, servers, "alice", "secret");
        HomeActivity home = CloudLogin.home(app);
        ((RadioButton) home.findViewById(R.id.rb_personal)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        FileBrowserActivity browser = (FileBrowserActivity) home.getLocalActivityManager().getCurrentActivity();

        // on mobile data, with transfers set to Wi-Fi only, two uploads wait in the queue
        Networks.mobile(app);
        UserConfig.setTransWifiOnly(app, true);
        // two pictures on the phone's storage (the list leaves out files of the app's own folders)
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM");
        camera.mkdirs();
        File photo = new File(camera, "photo.jpg");
        File other = new File(camera, "other.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        Files.write(other.toPath(), new byte[] {4, 5, 6});
        Result[] added = new Result[1];
        browser.mTransService.addUploadTask(browser.getCurrentAccount(), FileBrowserBasicActivity.mCurrentDirGid,
                FileBrowserBasicActivity.mCurrentDirFid, new String[] {photo.getPath(), other.getPath()}, true, false,
                true, new ICallback.Stub() {
                    @Override
                    public void done(Result result) {
                        added[0] = result;
                    }
                });
        MainLooper.idleUntil(() -> added[0] != null);
        browser.findViewById(R.id.btn_file_trans).performClick();
        TransportActivity transport = Robolectric.buildActivity(TransportActivity.class,
                shadowOf(browser).getNextStartedActivity()).setup().get();
        transport.findViewById(R.id.btn_transport_upload).performClick();
        // the pager's scroll to the upload page ends with the frame drawn after it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        transport.mPager.computeScroll();
        assertEquals(1, transport.mPager.getActualCurrentPage());
        ListView running = transport.mUploadRunningList;
        ListView finished = transport.mUploadFinishedList;
        MainLooper.idleUntil(() -> running.getCount() == 2);

        // the other, chosen with a long press, is deleted from the bottom menu and never sent
        int at = row(running, "other.jpg");
        running.getOnItemLongClickListener().onItemLongClick(running, running.getAdapter().getView(at, null, running),
                at, running.getItemIdAtPosition(at));
        TextView delete = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_file_delete);
        assertEquals(app.getString(R.string.ysx_delete), delete.getText().toString());
        delete.performClick();
        MainLooper.idleUntil(() -> running.getCount() == 1);

        // a tap pauses the waiting photo; back on Wi-Fi, a second tap resumes it and it is sent
        tap(running, 0);
        MainLooper.idleUntil(() -> status(running, "photo.jpg") == TransModel.STATUS_PAUSED);
        Networks.wifi(app);
        tap(running, 0);
        MainLooper.idleUntil(() -> finished.getCount() == 1 && uploaded("/photo.jpg") != null);
        assertEquals(0, running.getCount());
        assertArrayEquals(new byte[] {1, 2, 3}, uploaded("/photo.jpg"));
        assertNull(uploaded("/other.jpg"));

        // a tap on the finished upload opens the picture in the app's viewer
        tap(finished, 0);
        Intent viewer = shadowOf(transport).getNextStartedActivity();
        assertEquals(ImageViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(),
                viewer.getBundleExtra("image_provider_params").getString("first_file_path"));
    }

    private byte[] uploaded(String path) {
        try {
            return servers.cloud.readUserFile("alice", path);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Cursor c = (Cursor) list.getItemAtPosition(i);
            if (name.equals(c.getString(c.getColumnIndexOrThrow("file_name")))) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static int status(ListView list, String name) {
        Cursor c = (Cursor) list.getItemAtPosition(row(list, name));
        return c.getInt(c.getColumnIndexOrThrow("status"));
    }
}

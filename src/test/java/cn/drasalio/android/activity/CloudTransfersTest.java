package cn.drasalio.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.database.StaleDataException;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.drasalio.android.filebrowser.activity.FileBrowserActivity;
import cn.drasalio.android.filebrowser.activity.LocalFileBrowserActivity;
import cn.drasalio.android.utils.Preferences;
import cn.drasalio.note.NoteListActivity;
import cn.drasalio.note.camera.CameraActivity;
import cn.drasalio.note.text.TextNoteActivity;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.android.util.PathUtil;

import com.jalnedex.R;
import com.jalnedex.base.BaseApplication;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.Networks;
import com.jalnedex.host.ScreenText;
import com.jalnedex.host.Servers;
import com.jalnedex.host.ShadowDeviceCamera;
import com.jalnedex.host.SignedIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Transfers from the cloud tab that HomeActivity opens: a download through the transfer
 * queue onto the device's storage, an upload from the local picker that the browser starts, and a
 * text note and a camera note from the browser's quick-action menu sent to the cloud's
 * note folder.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTransfersTest {

    private static final String ROOT = "/隐身侠轻加密云盘";
    private static final String USER = "13800000005";

    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
    @Rule
    public final Servers servers = Servers.forTest();
    private ActivityController<HomeActivity> home;

    @Before
    public void onWifi() {
        Networks.wifi(app);
    }

    /** Runs the main looper until the condition holds (background work answers in between). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The cloud tab's list, pulled once the server setting points at the cloud stand-in again. */
    private FileBrowserActivity openRoot() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // HomeActivity's backup services blank the server setting (see HomeCloudTabTest)
        Preferences.getCommon(app).edit().putString("server_ip", "127.0.0.1")
                .putString("server_port", String.valueOf(servers.cloud.port())).commit();
        home.get().findViewById(R.id.rb_personal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.TAG_CLOUD, home.get().getTabHost().getCurrentTabTag());
        // the tab's own browser (a second one would race it for the browser's static folder fields)
        FileBrowserActivity browser = (FileBrowserActivity) home.get().getLocalActivityManager().getCurrentActivity();
        pullToRefresh(browser);
        waitFor(() -> FileBrowserActivity.mCurrentDirFid != 0
                && ScreenText.of(browser).contains(browser.getString(R.string.ysx_ui_private_cloud)));
        return browser;
    }

    private static void pullToRefresh(FileBrowserActivity browser) {
        View list = browser.findViewById(R.id.file_path_list);
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 60, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    /** The row of the browser's list showing name, or null (also while a load replaces the cursor). */
    private static View row(FileBrowserActivity browser, String name) {
        ListView list = ((PullToRefreshListView) browser.findViewById(R.id.file_path_list)).getRefreshableView();
        try {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (ScreenText.ofView(row).contains(name)) {
                    return row;
                }
            }
        } catch (StaleDataException e) {
            return null;
        }
        return null;
    }

    /** The item of the browser's quick-action menu with this label tapped: the screen it starts. */
    private Intent quickAction(FileBrowserActivity browser, int label) {
        browser.showMoreOperationAction(browser.findViewById(R.id.file_path_list));
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ListView items = menu.getContentView().findViewById(R.id.gdi_list);
        int row = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (ScreenText.ofView(items.getAdapter().getView(i, null, items)).contains(browser.getString(label))) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        items.performItemClick(items.getAdapter().getView(row, null, items), row, row);
        return MainLooper.nextScreen(browser);
    }

    @Test
    public void downloadAFileOntoTheDevice() throws Exception {
        byte[] data = new byte[200 * 1024 + 17];
        new Random(3).nextBytes(data);
        CloudLogin.login(app, servers, "alice", "secret");
        servers.cloud.writeUserFile("alice", ROOT + "/report.bin", data);
        FileBrowserActivity browser = openRoot();
        CloudTab.pullUntilShown(browser, "report.bin");

        View item = row(browser, "report.bin");
        item.findViewById(R.id.file_multi_operation).performClick();
        item.findViewById(R.id.file_opt_download).performClick();
        // the queue saves it under the account's folder by its path in the cloud
        File local = new File(PathUtil.getInstance().getRootPath(browser.getCurrentAccount()),
                ROOT + "/report.bin");
        waitFor(() -> local.length() == data.length);
        assertArrayEquals(data, Files.readAllBytes(local.toPath()));
    }

    /** Upload is for paid users only: the user is signed in on the account stand-in and made paid there. */
    @Test
    public void uploadFromTheLocalPicker() throws Exception {
        SignedIn.as(servers, USER, "secret");
        servers.account.setVip(USER, System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        FileBrowserActivity browser = openRoot();
        // the home screen has read the account's paid date
        // the user comes back to the home screen, which reads the account's paid date again
        home.pause().resume();
        waitFor(() -> !browser.isAccountValidity());
        byte[] data = "holiday plans".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(Environment.getExternalStorageDirectory(), "plans.txt").toPath(), data);

        browser.findViewById(R.id.btn_upcloud).performClick();
        Intent next = MainLooper.nextScreen(browser);
        assertEquals(LocalFileBrowserActivity.class.getName(), next.getComponent().getClassName());
        LocalFileBrowserActivity picker = Robolectric.buildActivity(LocalFileBrowserActivity.class, next).setup().get();
        picker.findViewById(R.id.category_all).performClick();
        ListView files = picker.findViewById(R.id.file_list);
        waitFor(() -> files.getAdapter().getCount() > 0);
        int row = -1;
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (ScreenText.ofView(files.getAdapter().getView(i, null, files)).contains("plans")) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        files.performItemClick(files.getAdapter().getView(row, null, files), row, row);
        picker.findViewById(R.id.execute_upload).performClick();
        assertTrue(picker.isFinishing());
        // the queue sends it into the folder the browser showed
        waitFor(() -> {
            try {
                return Arrays.equals(data, servers.cloud.readUserFile(USER, ROOT + "/plans.txt"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * A text note from the cloud tab's quick-action menu, saved under a name and sent to the note
     * folder, then shown in the notes list.
     */
    @Test
    public void textNoteFromTheCloudTabAndTheNotesList() throws Exception {
        CloudLogin.login(app, servers, "alice", "secret");
        FileBrowserActivity browser = openRoot();
        Intent next = quickAction(browser, R.string.file_txt);
        assertEquals(TextNoteActivity.class.getName(), next.getComponent().getClassName());
        TextNoteActivity note = Robolectric.buildActivity(TextNoteActivity.class, next).setup().get();
        ((EditText) note.findViewById(R.id.note_text_content)).setText("milk, bread");
        // the "save" item of its action bar
        ActionBar bar = note.getSuActionBar();
        bar.getItem(bar.getItemCount() - 1).getItemView().performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.file_name)).setText("groceries.txt");
        name.findViewById(R.id.button1).performClick();
        assertTrue(note.isFinishing());
        waitFor(() -> {
            try {
                return Arrays.equals("milk, bread".getBytes(StandardCharsets.UTF_8),
                        servers.cloud.readUserFile("alice", "/隐身侠记事本/groceries.txt"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });

        // the notes list, as the "my cloud" screen opens it, shows the note
        OwnerCloudActivity owner = Robolectric.buildActivity(OwnerCloudActivity.class).setup().get();
        owner.findViewById(R.id.btn_note_center).performClick();
        Intent list = MainLooper.nextScreen(owner);
        assertEquals(NoteListActivity.class.getName(), list.getComponent().getClassName());
        NoteListActivity notes = Robolectric.buildActivity(NoteListActivity.class, list).setup().get();
        ListView rows = notes.findViewById(R.id.local_note_list);
        waitFor(() -> rows.getAdapter().getCount() == 1
                && ScreenText.ofView(rows.getAdapter().getView(0, null, rows)).contains("groceries"));
    }

    /**
     * A photo note from the cloud tab's quick-action menu: the device's camera (the host's) takes
     * the picture, the note is saved under a name and sent to the note folder.
     */
    @Test
    @Config(shadows = {ShadowDeviceCamera.class, ShadowDeviceCamera.Profile.class})
    public void cameraNoteFromTheCloudTab() throws Exception {
        CloudLogin.login(app, servers, "alice", "secret");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        ShadowDeviceCamera.willTake(jpeg.toByteArray());
        FileBrowserActivity browser = openRoot();
        Intent next = quickAction(browser, R.string.file_camera);
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, next).setup().get();
        // the window gives the preview its surface, on which the screen opens the camera
        SurfaceView preview = camera.findViewById(R.id.surface);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // the camera opened, its preview shows the shutter bar
        waitFor(() -> camera.findViewById(R.id.bottom).getVisibility() == View.VISIBLE);
        // the camera gives no focus answer: the screen's own 3 s check takes the picture
        camera.findViewById(R.id.shutter).performClick();
        View upload = camera.findViewById(R.id.upload);
        waitFor(() -> upload.getVisibility() == View.VISIBLE);
        upload.performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.file_name)).setText("receipt.jpg");
        name.findViewById(R.id.button1).performClick();
        assertTrue(camera.isFinishing());
        waitFor(() -> {
            try {
                return Arrays.equals(jpeg.toByteArray(), servers.cloud.readUserFile("alice", "/隐身侠记事本/receipt.jpg"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}

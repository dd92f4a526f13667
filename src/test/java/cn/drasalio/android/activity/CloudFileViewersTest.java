package cn.drasalio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.StaleDataException;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.drasalio.android.filebrowser.activity.FileBrowserActivity;
import cn.drasalio.android.filebrowser.util.MSFilePreviewConfig;
import cn.drasalio.android.trans.TransModel;

import com.jalnedex.R;
import com.jalnedex.base.BaseApplication;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.Networks;
import com.jalnedex.host.ScreenText;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Files of the cloud tab opened as the list opens them (FileBrowserBasicActivity.doOpenFile)
 * into the picture gallery and its slideshow, the document preview, the video player and, with no
 * preview, another app that takes the file, for a paid user (the list opens nothing for an expired
 * one) signed in through the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudFileViewersTest {

    private static final String USER = "13800000005";

    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
    @Rule
    public final Servers servers = Servers.forTest();

    @Before
    public void startServers() throws Exception {
        Networks.wifi(app);
    }

    /** A paid user signed in through the login screen. */
    private void signIn() {
        SignedIn.as(servers, USER, "secret");
        servers.account.setVip(USER, System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
    }

    private static ListView listOf(FileBrowserActivity browser) {
        return ((PullToRefreshListView) browser.findViewById(R.id.file_path_list)).getRefreshableView();
    }

    private static int rowNamed(ListView list, String name) {
        try {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (ScreenText.ofView(list.getAdapter().getView(i, null, list)).contains(name)) {
                    return i;
                }
            }
        } catch (StaleDataException e) {
            return -1;
        }
        return -1;
    }

    /** The user pulls the list down: the screen asks the server again. */
    private static void pullToRefresh(FileBrowserActivity browser) {
        View list = browser.findViewById(R.id.file_path_list);
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 60, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    /** Files put into the shown folder through the transfer queue, then listed. */
    private FileBrowserActivity upload(FileBrowserActivity browser, File... files) throws Exception {
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        browser.mTransService.addUploadTask(browser.getCurrentAccount(), 0, FileBrowserActivity.mCurrentDirFid,
                paths, true, false, false, null);
        MainLooper.idleUntil(() -> {
            try (Cursor c = app.getContentResolver().query(TransModel.getContentUri(), null,
                    TransModel.STATUS + "=?", new String[] {String.valueOf(TransModel.STATUS_SUCCEED)}, null)) {
                return c.getCount() == files.length;
            }
        });
        ListView list = listOf(browser);
        java.util.function.BooleanSupplier listed = () -> {
            for (File f : files) {
                if (rowNamed(list, f.getName()) < 0) {
                    return false;
                }
            }
            return true;
        };
        for (int i = 0; i < 10 && !listed.getAsBoolean(); i++) {
            // a while later (the folder's listing is kept 5 s) the user pulls the list down
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
            pullToRefresh(browser);
            long end = System.nanoTime() + 3_000_000_000L;
            while (!listed.getAsBoolean() && System.nanoTime() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.yield();
            }
        }
        assertTrue(listed.getAsBoolean());
        return browser;
    }

    /** Taps the row of name. */
    private static void tap(FileBrowserActivity browser, String name) {
        ListView list = listOf(browser);
        int row = rowNamed(list, name);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private File localFile(String name, byte[] data) throws Exception {
        File f = new File(app.getCacheDir(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    private File picture(String name) throws Exception {
        File f = new File(app.getCacheDir(), name);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    @Test
    public void pictureOpensInTheGalleryAndItsSlideshow() throws Exception {
        signIn();
        FileBrowserActivity browser = upload(CloudLogin.cloudTab(), picture("beach.jpg"), picture("hills.jpg"));

        tap(browser, "hills.jpg");
        PictureGalleryActivity gallery = start(PictureGalleryActivity.class, MainLooper.nextScreen(browser));
        ViewPager pager = gallery.findViewById(R.id.viewer);
        MainLooper.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertTrue(ScreenText.of(gallery), ScreenText.of(gallery).contains("hills.jpg"));
        // the counter shows the tapped picture's place among the folder's two
        assertTrue(ScreenText.of(gallery), ScreenText.of(gallery).contains((pager.getCurrentItem() + 1) + "/2"));

        gallery.findViewById(R.id.btn_play).performClick();
        ImageSliderActivity slider = start(ImageSliderActivity.class, MainLooper.nextScreen(gallery));
        assertTrue(ScreenText.of(slider), ScreenText.of(slider).contains("hills.jpg"));
    }

    @Test
    public void afterADeleteTheNextPageStillNamesItsOwnPicture() throws Exception {
        signIn();
        FileBrowserActivity browser = upload(CloudLogin.cloudTab(), picture("a.jpg"), picture("b.jpg"), picture("c.jpg"));

        // the gallery pages go in the list's order: the user opens the first picture
        String[] order = {"a.jpg", "b.jpg", "c.jpg"};
        java.util.Arrays.sort(order, java.util.Comparator.comparingInt(n -> rowNamed(listOf(browser), n)));
        tap(browser, order[0]);
        PictureGalleryActivity gallery = start(PictureGalleryActivity.class, MainLooper.nextScreen(browser));
        ViewPager pager = gallery.findViewById(R.id.viewer);
        MainLooper.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals(0, pager.getCurrentItem());

        // the layout has no delete button of its own: the screen's click handler gets its delete
        // control, then the user confirms
        View delete = new View(gallery);
        delete.setId(R.id.btn_bottom_delete);
        gallery.onClick(delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        MainLooper.idleUntil(() -> pager.getAdapter().getCount() == 2);
        assertEquals(null, servers.cloud.readUserFile(USER, "/隐身侠轻加密云盘/" + order[0]));
        assertTrue(servers.cloud.readUserFile(USER, "/隐身侠轻加密云盘/" + order[2]) != null);

        // the second picture is shown now; the user swipes to the next page, the third picture
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(ScreenText.of(gallery), ScreenText.of(gallery).contains(order[2]));
        assertTrue(ScreenText.of(gallery), ScreenText.of(gallery).contains("2/2"));
    }

    @Test
    public void documentOpensInThePreviewAndVideoInThePlayer() throws Exception {
        // the open modes of documents come with the server address, set on its screen before login
        SetIpActivity setIp = Robolectric.buildActivity(SetIpActivity.class).setup().get();
        ((EditText) setIp.findViewById(R.id.edit_login_ip)).setText("127.0.0.1");
        ((EditText) setIp.findViewById(R.id.edit_login_port)).setText(String.valueOf(servers.cloud.port()));
        setIp.onBackPressed();
        MainLooper.idleUntil(() -> MSFilePreviewConfig.getSupportedPreviewModes() != null);
        signIn();
        FileBrowserActivity browser = upload(CloudLogin.cloudTab(), localFile("plan.docx", "quarterly plan".getBytes(StandardCharsets.UTF_8)),
                localFile("clip.mp4", new byte[4096]));

        // a document: the user picks the online view among the open modes
        tap(browser, "plan.docx");
        Dialog modes = ShadowDialog.getLatestDialog();
        assertTrue(modes.isShowing());
        modes.getWindow().getDecorView().findViewWithTag("owa").performClick();
        ViewDocumentActivity document = start(ViewDocumentActivity.class, MainLooper.nextScreen(browser));
        WebView page = findWebView(document.getWindow().getDecorView());
        MainLooper.idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl(),
                shadowOf(page).getLastLoadedUrl().startsWith(servers.cloud.baseUrl() + "/webdoc/view?fid="));

        // a video: played from the address the server gives
        tap(browser, "clip.mp4");
        // the media service asks the server a second later (a cancel may come in between)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        VideoPlayerActivity player = start(VideoPlayerActivity.class, MainLooper.nextScreen(browser));
        assertTrue(String.valueOf(player.getIntent().getData()),
                player.getIntent().getData().toString().startsWith(servers.cloud.baseUrl() + "/fs/api/download?ticket="));
    }

    @Test
    public void documentWithNoPreviewGoesToAnotherAppOnlyWhenOneTakesIt() throws Exception {
        signIn();
        FileBrowserActivity browser = upload(CloudLogin.cloudTab(), localFile("notes.docx", "meeting notes".getBytes(StandardCharsets.UTF_8)));

        // no open modes came with the server: the tap downloads the file to open it, and no other
        // app on the phone takes it, so nothing is started and the loading dialog closes
        tap(browser, "notes.docx");
        // the media service asks the server a second later; a document has no stream, so it is
        // downloaded with the loading dialog up
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_progress_bar) != null
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, choosers(browser).length);

        // an app that takes any file: the chooser offers it
        ComponentName reader = new ComponentName("org.example.reader", "org.example.reader.ReadActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(reader);
        IntentFilter takes = new IntentFilter(Intent.ACTION_SEND);
        takes.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(reader, takes);
        tap(browser, "notes.docx");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Intent[] chooser = new Intent[1];
        MainLooper.idleUntil(() -> {
            Intent[] started = choosers(browser);
            if (started.length > 0) {
                chooser[0] = started[0];
            }
            return chooser[0] != null;
        });
        assertEquals(reader, chooser[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getComponent());
    }

    /** The choosers started since the last look. */
    private static Intent[] choosers(Activity screen) {
        java.util.List<Intent> found = new java.util.ArrayList<>();
        for (Intent i = shadowOf(screen).getNextStartedActivity(); i != null; i = shadowOf(screen).getNextStartedActivity()) {
            if (Intent.ACTION_CHOOSER.equals(i.getAction())) {
                found.add(i);
            }
        }
        return found.toArray(new Intent[0]);
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) view).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}

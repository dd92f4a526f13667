package cn.drasalio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.Result;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filebrowser.activity.FileBrowserActivity;
import cn.drasalio.android.share.ShareAuth;
import cn.drasalio.android.share.ShareInfo;
import cn.drasalio.android.upgrade.UpGradeInfoActivity;
import cn.drasalio.android.upgrade.UpGradeInfoDetilActivity;
import cn.drasalio.android.upgrade.UpdateService;
import cn.drasalio.favorite.FavoriteBrowserActivity;
import cn.drasalio.share.ShareManagerActivity;
import cn.drasalio.share.ShareOnWebActivity;

import com.drasalio.client.model.UpGradeInfo;
import com.jalnedex.R;
import com.jalnedex.base.BaseApplication;
import com.jalnedex.host.Networks;
import com.jalnedex.host.ScreenText;
import com.jalnedex.host.Servers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Screens that only the "my cloud" screen (OwnerCloudActivity) opens, each from its button,
 * for a user logged in on the cloud stand-in: the version list with its upgrade prompt, the
 * favourites list and the user's shares.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnerCloudScreensTest {

    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
    @Rule
    public final Servers servers = Servers.forTest();

    @Before
    public void onWifi() {
        Networks.wifi(app);
    }

    /** The screen that "my cloud"'s button with this id starts, created. */
    private <T extends Activity> ActivityController<T> open(int button, Class<T> type) {
        OwnerCloudActivity owner = Robolectric.buildActivity(OwnerCloudActivity.class).setup().get();
        owner.findViewById(button).performClick();
        Intent next = CloudTab.started(owner, type);
        return Robolectric.buildActivity(type, next).setup();
    }

    /** A call to one of a screen's bound services, answered. */
    private interface Call {
        void run(ICallback callback) throws Exception;
    }

    private static Result answer(Call call) throws Exception {
        AtomicReference<Result> done = new AtomicReference<>();
        call.run(new ICallback.Stub() {
            @Override
            public void done(Result result) {
                done.set(result);
            }
        });
        CloudTab.waitFor(() -> done.get() != null);
        assertTrue(String.valueOf(done.get().getError()), done.get().isSuccess());
        return done.get();
    }

    @Test
    public void versionListShowsTheServersNewVersionAndItsUpgradePrompt() throws Exception {
        servers.cloud.setUpgrade(2, "2.0.0", "faster uploads", null, "jalnedex-2.0.0.apk", new byte[] {1, 2, 3});
        CloudLogin.login(app, servers, "ursula", "secret");

        UpGradeInfoActivity versions = open(R.id.btn_version_info, UpGradeInfoActivity.class).get();
        // the installed version, then the server's newer one put in front of it
        ListView list = versions.findViewById(R.id.list_version_info);
        CloudTab.waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(ScreenText.ofView(list.getAdapter().getView(0, null, list)).contains("V2.0.0"));
        assertTrue(ScreenText.ofView(list.getAdapter().getView(1, null, list)).contains("V1.0"));

        // the new version's row opens its details with the update button
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = CloudTab.started(versions, UpGradeInfoDetilActivity.class);
        UpGradeInfoDetilActivity detail = Robolectric.buildActivity(UpGradeInfoDetilActivity.class, next).setup().get();
        String screen = ScreenText.of(detail);
        assertTrue(screen, screen.contains("2.0.0") && screen.contains("faster uploads"));
        detail.findViewById(R.id.btn_update_submit).performClick();
        Intent update = shadowOf(app).getNextStartedService();
        while (update != null && (update.getComponent() == null
                || !UpdateService.class.getName().equals(update.getComponent().getClassName()))) {
            update = shadowOf(app).getNextStartedService();
        }
        assertTrue(update != null);
        UpGradeInfo info = update.getParcelableExtra("files");
        assertEquals(servers.cloud.baseUrl() + "/res/", info.baseUrl);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void favoritesListShowsWhatWasAddedAndOpensAFolder() throws Exception {
        // the cloud server offers favourites (read at sign-on)
        servers.cloud.setFeatures("favorites");
        CloudLogin.login(app, servers, "fiona", "secret");

        FavoriteBrowserActivity favorites = open(R.id.btn_my_favorite, FavoriteBrowserActivity.class).get();
        ListView list = CloudTab.listOf(favorites, R.id.favorite_list);
        CloudTab.waitFor(() -> ScreenText.of(favorites).contains(favorites.getString(R.string.empty_folder)));
        // a folder made and added to favourites through the app's services
        String account = favorites.getCurrentAccount();
        FileInfo plans = answer(cb -> favorites.mActionService.createDir(account, 0, 0, "Plans", cb))
                .getBundle().getParcelable("files");
        answer(cb -> favorites.mFavoritesActionService.addToFavorites(account, plans.fid, cb));

        // pulled down, the list shows it; a tap opens the folder in the file browser
        CloudTab.pullToRefresh(favorites, R.id.favorite_list);
        CloudTab.waitFor(() -> CloudTab.rowNamed(list, "Plans") >= 0);
        CloudTab.tapRow(list, "Plans");
        Intent next = CloudTab.started(favorites, FileBrowserActivity.class);
        assertEquals(plans.fid, next.getLongExtra("current_fid", 0));
        assertEquals("Plans", next.getStringExtra("current_name"));
    }

    @Test
    public void sharesAreListedEditedAndDeleted() throws Exception {
        CloudLogin.login(app, servers, "sarah", "secret");

        ActivityController<ShareManagerActivity> controller = open(R.id.btn_share_center, ShareManagerActivity.class);
        ShareManagerActivity shares = controller.get();
        ListView list = shares.findViewById(R.id.manager_file_list);
        CloudTab.waitFor(() -> ScreenText.of(shares).contains(shares.getString(R.string.link_list_null)));
        // two folders shared through the app's services (named after the folder, as the cloud tab does)
        String account = shares.getCurrentAccount();
        for (String name : new String[] {"Trip", "Work"}) {
            FileInfo folder = answer(cb -> shares.mActionService.createDir(account, 0, 0, name, cb))
                    .getBundle().getParcelable("files");
            answer(cb -> shares.mShareService.createShare(account, 0, new long[] {folder.fid}, null,
                    new ShareAuth(), cb));
        }
        // back on the screen, it lists them
        controller.pause().resume();
        CloudTab.waitFor(() -> CloudTab.rowNamed(list, "Trip") >= 0 && CloudTab.rowNamed(list, "Work") >= 0);

        // edit: the row's menu opens the share's editor page, where a password is set
        CloudTab.tapRow(list, "Trip");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_view).performClick();
        Intent next = CloudTab.started(shares, ShareOnWebActivity.class);
        ShareOnWebActivity editor = Robolectric.buildActivity(ShareOnWebActivity.class, next).setup().get();
        String page = shadowOf((WebView) editor.findViewById(R.id.web_page)).getLastLoadedUrl();
        assertTrue(page, page.contains("/web/wap/editShare.html") && fetch(page, null).contains("Trip"));
        fetch(page, "password=7788&dl_limit=0&view_limit=0&save=1");
        controller.pause().resume();
        CloudTab.waitFor(() -> CloudTab.rowNamed(list, "7788") >= 0
                && CloudTab.rowNamed(list, "7788") == CloudTab.rowNamed(list, "Trip"));

        // delete, confirmed: the link is gone from the list and from the server
        String link = ((ShareInfo) list.getAdapter().getItem(CloudTab.rowNamed(list, "Work"))).mShareUrl;
        CloudTab.tapRow(list, "Work");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.button1).performClick();
        CloudTab.waitFor(() -> CloudTab.rowNamed(list, "Work") < 0 && list.getAdapter().getCount() == 1);
        HttpURLConnection gone = (HttpURLConnection) new URL(link).openConnection();
        assertEquals(404, gone.getResponseCode());
    }

    /** The page at url, as the web view gets it (with a form posted, as its button sends it). */
    private static String fetch(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

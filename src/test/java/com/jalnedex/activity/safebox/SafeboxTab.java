package com.jalnedex.activity.safebox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import cn.drasalio.android.activity.HomeActivity;

import com.jalnedex.R;
import com.jalnedex.base.BaseApplication;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.ScreenText;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** HomeActivity's safebox tab after a login through the login screen, and the taps its screens take. */
final class SafeboxTab {

    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    final Servers servers;
    final HomeActivity home;
    final Activity safebox;
    private Intent picking;

    SafeboxTab() throws Exception {
        this(0);
    }

    /** The same with an account the test has made paid until the time (0: unpaid). */
    SafeboxTab(long vipUntilMillis) throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        servers = Servers.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SignedIn.paidAs(servers, "13800000001", "secret1", vipUntilMillis);
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        safebox = home.getLocalActivityManager().getCurrentActivity();
    }

    void stop() {
        servers.stop();
    }

    /** The safebox tab's category at the position, opened. */
    <T extends Activity> T category(int position, Class<T> type) {
        ListView menu = safebox.findViewById(R.id.list_view);
        menu.performItemClick(null, position, position);
        return open(type, MainLooper.nextScreen(safebox));
    }

    /** The tab's add menu ("+"), on its page (0 media, 1 documents and other files). */
    GridView addMenu(int page) {
        click(safebox, R.id.safebox_btn);
        ViewPager pager = dialog().findViewById(R.id.pop_safebox_viewpager);
        List<View> pages = ReflectionHelpers.getField(pager.getAdapter(), "pageViews");
        return (GridView) pages.get(page);
    }

    /** The picker the tab started for a result is opened; what it returns goes back to the tab. */
    <T extends Activity> T pick(Class<T> type) {
        picking = shadowOf(safebox).getNextStartedActivityForResult().intent;
        return open(type, picking);
    }

    void picked(Activity picker) {
        shadowOf(safebox).receiveResult(picking, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Back on a screen after another one: paused and resumed. */
    void back(Activity activity) {
        controllers.get(activity).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File file(File dir, String name, String text) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        java.nio.file.Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    static File storage(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** The plain files of a folder, sorted. */
    static String[] files(String dir) {
        String[] names = new File(dir).list((d, n) -> !n.startsWith(".") && new File(d, n).isFile());
        if (names == null) {
            return new String[0];
        }
        Arrays.sort(names);
        return names;
    }

    static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void longPress(AdapterView<?> list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list),
                position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The position of the item whose view shows the text. */
    static int position(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ScreenText.ofView(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}

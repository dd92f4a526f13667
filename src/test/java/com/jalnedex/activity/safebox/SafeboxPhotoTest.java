package com.jalnedex.activity.safebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import cn.drasalio.android.activity.HomeActivity;

import com.jalnedex.base.BaseApplication;
import com.jalnedex.fragment.main.SafeBoxActivity;
import com.jalnedex.host.ScreenText;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;
import com.jalnedex.util.UserSafeboxUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SafeboxPhotoTest {

    private Servers servers;

    @After
    public void stop() {
        if (servers != null) {
            servers.stop();
        }
    }

    static android.widget.ListView findList(android.view.View v) {
        if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) { android.widget.ListView l = findList(g.getChildAt(i)); if (l != null) return l; }
        }
        return null;
    }

    @Test
    public void explore() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        servers = Servers.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the device's storage is mounted; the safebox root is made from it when its class loads
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserSafeboxUtil.rootDir = UserSafeboxUtil.getStoragePath() + "/.JalneDex";
        SignedIn.as(servers, "13800000001", "secret1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Activity tab = home.getLocalActivityManager().getCurrentActivity();
        System.out.println("TAB " + tab + "\n" + ScreenText.of(tab));
        System.out.println("BOX " + UserSafeboxUtil.currentBoxPath + " photo " + UserSafeboxUtil.photoPath);
        android.widget.ListView list = findList(tab.getWindow().getDecorView());
        System.out.println("LIST " + list + " " + (list == null ? 0 : list.getAdapter().getCount()));
        for (String p : new File(UserSafeboxUtil.photoPath).list()) System.out.println("ALBUM " + p);
        list.performItemClick(null, 0, 0);
        Intent next = com.jalnedex.host.MainLooper.nextScreen(tab);
        System.out.println("NEXT " + next);
        Activity albums = Robolectric.buildActivity(next.getComponent().getClassName().equals("x") ? null : com.jalnedex.activity.safebox.picture.PictureAlbumListActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(ScreenText.of(albums));
    }
}

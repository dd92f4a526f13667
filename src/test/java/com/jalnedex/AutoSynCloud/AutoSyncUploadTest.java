package com.jalnedex.AutoSynCloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.CheckBox;

import cn.drasalio.android.activity.HomeActivity;
import cn.drasalio.android.utils.Preferences;

import com.jalnedex.R;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.Networks;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;
import com.jalnedex.util.UserSafeboxUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Auto-sync of the safebox pictures: once "sync all" is set for pictures, the sync services upload
 * the safebox's picture folders under the device's photo folder of the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoSyncUploadTest {

    private static final String PHONE = "13500000004";

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Servers servers = Servers.forTestAfterStartUp();

    @Before
    public void signIn() throws Exception {
        Networks.wifi(app);
        servers.cloud.addUser(PHONE, "cloud4");
        SignedIn.as(servers, PHONE, "secret4");
    }

    @Test
    public void safeboxPicturesAreUploadedOnceSyncAllIsSet() throws Exception {
        // the home screen's backup services fetch the cloud token (the cloud's address and session)
        Robolectric.buildActivity(HomeActivity.class).setup();
        MainLooper.idleUntil(() -> !Preferences.getCommon(app).getString("server_ip", "").isEmpty());
        // a picture folder of the safebox (the user's safebox folders are known once home is shown)
        File album = new File(UserSafeboxUtil.getTypeDir(UserSafeboxUtil.SafeType.PHOTO), "Holiday");
        album.mkdirs();
        byte[] sea = "sea picture".getBytes();
        Files.write(new File(album, "sea.jpg").toPath(), sea);


        SynCloudManageActivity overview = Robolectric.buildActivity(SynCloudManageActivity.class).setup().get();
        overview.findViewById(R.id.btn_picture_syncloud).performClick();
        Intent next = MainLooper.nextScreen(overview);
        assertEquals(AutoSynItemActivity.class.getName(), next.getComponent().getClassName());
        AutoSynItemActivity pictures = Robolectric.buildActivity(AutoSynItemActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) pictures.findViewById(R.id.check_allautosynitem)).performClick();

        String remote = app.getString(R.string.ysx_root_path_photo, Build.MODEL) + "Holiday/sea.jpg";
        MainLooper.idleUntil(() -> {
            try {
                return servers.cloud.readUserFile(PHONE, remote) != null;
            } catch (IOException e) {
                return false;
            }
        });
        assertArrayEquals(sea, servers.cloud.readUserFile(PHONE, remote));
    }
}

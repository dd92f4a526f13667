package com.jalnedex.AutoSynCloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.CheckBox;

import cn.drasalio.android.activity.CloudLogin;
import cn.drasalio.android.activity.HomeActivity;
import cn.drasalio.android.utils.Preferences;

import com.jalnedex.R;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.Networks;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.util.UserSafeboxUtil.SafeType;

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
 * Auto-sync of the safebox: once "sync all" is set on a kind's screen, that kind's sync service uploads
 * the safebox's folders of it under the kind's folder of the device in the cloud.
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

    /** A file in a folder of the safebox's kind, and where its sync puts it in the cloud. */
    private String put(SafeType type, String folder, String name, byte[] bytes, int remoteRoot) throws IOException {
        File dir = new File(UserSafeboxUtil.getTypeDir(type), folder);
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), bytes);
        return app.getString(remoteRoot, Build.MODEL) + folder + "/" + name;
    }

    /** Videos, audio and documents, each from its kind's screen. */
    @Test
    public void videosAudioAndDocumentsAreUploadedOnceSyncAllIsSet() throws Exception {
        // the cloud tab once opened: the cloud token (the cloud's address and session) is kept
        CloudLogin.cloudTab();
        byte[] film = "film".getBytes();
        byte[] song = "song".getBytes();
        byte[] text = "text".getBytes();
        String video = put(SafeType.VIDEO, "Trip", "film.mp4", film, R.string.ysx_root_path_video);
        String audio = put(SafeType.RECORD, "Music", "song.mp3", song, R.string.ysx_root_path_audio);
        String doc = put(SafeType.DOCS, "Work", "text.txt", text, R.string.ysx_root_path_doc);

        SynCloudManageActivity overview = Robolectric.buildActivity(SynCloudManageActivity.class).setup().get();
        for (int button : new int[] {R.id.btn_video_syncloud, R.id.btn_audio_syncloud, R.id.btn_doc_syncloud}) {
            overview.findViewById(button).performClick();
            Intent next = MainLooper.nextScreen(overview);
            assertEquals(AutoSynItemActivity.class.getName(), next.getComponent().getClassName());
            AutoSynItemActivity kind = Robolectric.buildActivity(AutoSynItemActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ((CheckBox) kind.findViewById(R.id.check_allautosynitem)).performClick();
        }

        MainLooper.idleUntil(() -> read(video) != null && read(audio) != null && read(doc) != null);
        assertArrayEquals(film, read(video));
        assertArrayEquals(song, read(audio));
        assertArrayEquals(text, read(doc));
    }

    private byte[] read(String path) {
        try {
            return servers.cloud.readUserFile(PHONE, path);
        } catch (IOException e) {
            return null;
        }
    }
}

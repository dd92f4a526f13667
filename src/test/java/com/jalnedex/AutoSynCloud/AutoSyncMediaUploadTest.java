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
 * Auto-sync of the safebox's videos, audio and documents: once "sync all" is set on a kind's
 * screen, that kind's sync service uploads the safebox's folders of it under the kind's cloud folder.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoSyncMediaUploadTest {

    private static final String PHONE = "13500000007";

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Servers servers = Servers.forTestAfterStartUp();

    @Before
    public void signIn() throws Exception {
        Networks.wifi(app);
        servers.cloud.addUser(PHONE, "cloud7");
        SignedIn.as(servers, PHONE, "secret7");
    }

    /** A file in a folder of the safebox's kind, and where its sync puts it in the cloud. */
    private String put(SafeType type, String folder, String name, byte[] bytes, int remoteRoot) throws IOException {
        File dir = new File(UserSafeboxUtil.getTypeDir(type), folder);
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), bytes);
        return app.getString(remoteRoot, Build.MODEL) + folder + "/" + name;
    }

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

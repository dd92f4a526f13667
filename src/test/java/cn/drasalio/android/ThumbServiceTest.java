package cn.drasalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.file.IFileActionService;
import cn.drasalio.android.thumb.IThumbService;
import cn.drasalio.android.trans.ITransService;
import cn.drasalio.android.trans.TransModel;

import com.jalnedex.host.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ThumbServiceTest {

    @Rule
    public final Servers servers = Servers.forTest();

    private static int uploadStatus(ContentResolver resolver) {
        try (Cursor c = resolver.query(TransModel.getContentUri(), null, TransModel.TASK_TYPE + "=?",
                new String[] {String.valueOf(TransModel.TASK_UPLOAD)}, null)) {
            int status = -1;
            while (c != null && c.moveToNext()) {
                status = c.getInt(c.getColumnIndex(TransModel.STATUS));
            }
            return status;
        }
    }

    @Test
    public void loadThumbFetchesAScaledJpeg() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        servers.cloud.addUser("dora", "pw");
        Bound.login("dora", "pw");

        // a real 400x200 image, uploaded through the transfer queue
        BufferedImage img = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 200; y++) {
                img.setRGB(x, y, x < 200 ? 0xff0000 : 0x0000ff);
            }
        }
        File local = new File(app.getCacheDir(), "photo.jpg");
        ImageIO.write(img, "jpg", local);
        ITransService trans = ITransService.Stub.asInterface(Bound.bind(MidConstants.ACTION_SERV_TRANS));
        Bound.Answer added = new Bound.Answer();
        trans.addUploadTask("dora", 0, 0, new String[] {local.getAbsolutePath()}, true, false, false, added);
        added.get();
        ContentResolver resolver = app.getContentResolver();
        Bound.waitFor(() -> uploadStatus(resolver) == TransModel.STATUS_SUCCEED);
        IFileActionService files = IFileActionService.Stub.asInterface(Bound.bind(MidConstants.ACTION_SERV_ACTION));
        Bound.Answer info = new Bound.Answer();
        files.getFileInfoByPath("dora", 0, "/photo.jpg", info);
        FileInfo remote = info.get().getBundle().getParcelable("files");

        // the file list asks the thumbnail service, which tells of the result by broadcast
        AtomicReference<Intent> loaded = new AtomicReference<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loaded.set(intent);
            }
        }, new IntentFilter(MidConstants.ACTION_SERV_THUMB));
        IThumbService thumbs = IThumbService.Stub.asInterface(Bound.bind(MidConstants.ACTION_SERV_THUMB));
        thumbs.loadThumb(0, remote.fid, "/photo.jpg", 100, 100, null, true);
        Bound.waitFor(() -> loaded.get() != null);

        String dest = loaded.get().getStringExtra("extra_dest");
        assertNotNull(String.valueOf(loaded.get().getExtras()), dest);
        assertEquals(remote.fid + "-100-100.jpg", new File(dest).getName());
        BufferedImage thumb = ImageIO.read(new File(dest));
        assertEquals(100, thumb.getWidth());
        assertEquals(50, thumb.getHeight());
    }
}

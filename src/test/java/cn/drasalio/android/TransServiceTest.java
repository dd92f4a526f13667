package cn.drasalio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;

import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.file.IFileActionService;
import cn.drasalio.android.trans.ITransService;
import cn.drasalio.android.trans.TransInfo;
import cn.drasalio.android.trans.TransModel;

import com.jalnedex.host.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TransServiceTest {

    @Rule
    public final Servers servers = Servers.forTest();

    /** The status of the newest transfer row of a type, recording each progress size it passes through. */
    private static int status(ContentResolver resolver, int type, List<Long> progress) {
        try (Cursor c = resolver.query(TransModel.getContentUri(), null,
                TransModel.TASK_TYPE + "=?", new String[] {String.valueOf(type)}, null)) {
            int status = -1;
            while (c != null && c.moveToNext()) {
                status = c.getInt(c.getColumnIndex(TransModel.STATUS));
                long cur = c.getLong(c.getColumnIndex(TransModel.CURSIZE));
                if (progress != null && !progress.contains(cur)) {
                    progress.add(cur);
                }
            }
            return status;
        }
    }

    @Test
    public void uploadAndDownloadBackWithProgress() throws Exception {
        servers.cloud.addUser("carol", "pw");
        Bound.login("carol", "pw");
        ITransService trans = ITransService.Stub.asInterface(Bound.bind(MidConstants.ACTION_SERV_TRANS));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        List<Long> progress = new CopyOnWriteArrayList<>();
        resolver.registerContentObserver(TransModel.getContentUri(), true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                status(resolver, TransModel.TASK_UPLOAD, progress);
            }
        });

        byte[] data = new byte[3 * 512 * 1024 + 1000];
        new Random(7).nextBytes(data);
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.bin");
        Files.write(local.toPath(), data);
        Bound.Answer added = new Bound.Answer();
        trans.addUploadTask("carol", 0, 0, new String[] {local.getAbsolutePath()}, true, false, false, added);
        added.get();
        Bound.waitFor(() -> status(resolver, TransModel.TASK_UPLOAD, null) == TransModel.STATUS_SUCCEED);
        assertArrayEquals(data, servers.cloud.readUserFile("carol", "/report.bin"));
        // the queue reported the bytes sent on the way
        assertTrue(progress.toString(), progress.stream().anyMatch(n -> n > 0 && n < data.length));

        IFileActionService files = IFileActionService.Stub.asInterface(Bound.bind(MidConstants.ACTION_SERV_ACTION));
        Bound.Answer info = new Bound.Answer();
        files.getFileInfoByPath("carol", 0, "/report.bin", info);
        FileInfo remote = info.get().getBundle().getParcelable("files");
        assertEquals(data.length, remote.size);

        File into = new File(RuntimeEnvironment.getApplication().getCacheDir(), "down");
        into.mkdirs();
        Bound.Answer queued = new Bound.Answer();
        trans.addDownloadTask("carol", 0, new TransInfo[] {
                new TransInfo(0, remote.fid, remote.parent, remote.s_mtime, remote.name, false)},
                into.getAbsolutePath(), false, queued);
        queued.get();
        Bound.waitFor(() -> status(resolver, TransModel.TASK_DOWNLOAD, null) == TransModel.STATUS_SUCCEED);
        assertArrayEquals(data, Files.readAllBytes(new File(into, "report.bin").toPath()));
    }
}

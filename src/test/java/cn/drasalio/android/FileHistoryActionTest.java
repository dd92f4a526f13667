package cn.drasalio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;

import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.file.IFileActionService;
import cn.drasalio.android.filehistory.FileHistoryInfo;
import cn.drasalio.android.filehistory.IFileHistoryActionService;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FileHistoryActionTest {

    @Rule
    public final Servers servers = Servers.forTest();

    /** How many transfers of a type have finished. */
    private static int succeeded(int type) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor c = resolver.query(TransModel.getContentUri(), null,
                TransModel.TASK_TYPE + "=? AND " + TransModel.STATUS + "=?",
                new String[] {String.valueOf(type), String.valueOf(TransModel.STATUS_SUCCEED)}, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    private static void upload(ITransService trans, File local, String text, int done) throws Exception {
        Files.write(local.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Bound.Answer added = new Bound.Answer();
        trans.addUploadTask("hank", 0, 0, new String[] {local.getAbsolutePath()}, true, false, false, added);
        added.get();
        Bound.waitFor(() -> succeeded(TransModel.TASK_UPLOAD) == done);
    }

    @Test
    public void historyVersions() throws Exception {
        servers.cloud.addUser("hank", "pw");
        Bound.login("hank", "pw");
        ITransService trans = ITransService.Stub.asInterface(Bound.bind(MidConstants.ACTION_SERV_TRANS));
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        upload(trans, local, "first draft", 1);
        upload(trans, local, "second draft, longer", 2);

        IFileActionService files = IFileActionService.Stub.asInterface(Bound.bind(MidConstants.ACTION_SERV_ACTION));
        Bound.Answer info = new Bound.Answer();
        files.getFileInfoByPath("hank", 0, "/notes.txt", info);
        FileInfo notes = info.get().getBundle().getParcelable("files");
        IFileHistoryActionService history = IFileHistoryActionService.Stub.asInterface(
                Bound.bind(MidConstants.ACTION_SERV_HISTORY));
        Bound.Answer listed = new Bound.Answer();
        history.listFileHistory("hank", notes.fid, 0, listed);
        @SuppressWarnings("unchecked")
        ArrayList<FileHistoryInfo> versions = (ArrayList<FileHistoryInfo>)
                ((Bundle) listed.get().getResult()).getSerializable("files");
        assertEquals(2, versions.size());
        FileHistoryInfo first = versions.get(0).size == 11 ? versions.get(0) : versions.get(1);
        assertEquals(11, first.size);

        // the old version downloads through the transfer queue, as the file browser does it
        File into = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old");
        into.mkdirs();
        Bound.Answer queued = new Bound.Answer();
        trans.addDownloadTask("hank", 0, new TransInfo[] {
                new TransInfo(first, 0, notes.parent, notes.s_mtime, false)}, into.getAbsolutePath(), false, queued);
        queued.get();
        Bound.waitFor(() -> succeeded(TransModel.TASK_DOWNLOAD) == 1);
        assertEquals("first draft", new String(Files.readAllBytes(new File(into, "notes.txt").toPath()),
                StandardCharsets.UTF_8));

        Bound.Answer restored = new Bound.Answer();
        history.restoreHistoryVersion("hank", notes.fid, 0, first.mtime, restored);
        restored.get();
        assertArrayEquals("first draft".getBytes(StandardCharsets.UTF_8),
                servers.cloud.readUserFile("hank", "/notes.txt"));
    }
}

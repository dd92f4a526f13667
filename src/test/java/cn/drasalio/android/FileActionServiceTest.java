package cn.drasalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;

import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.file.IFileActionService;
import cn.drasalio.android.filesubscribe.IFileSubscribeActionService;

import com.jalnedex.host.Servers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class FileActionServiceTest {

    @Rule
    public final Servers servers = Servers.forTest();
    private IFileActionService files;

    @Before
    public void login() throws Exception {
        servers.cloud.addUser("bob", "pw");
        Bound.login("bob", "pw");
        files = IFileActionService.Stub.asInterface(Bound.bind(MidConstants.ACTION_SERV_ACTION));
    }

    private FileInfo mkdir(long parent, String name) throws Exception {
        Bound.Answer a = new Bound.Answer();
        files.createDir("bob", 0, parent, name, a);
        return a.get().getBundle().getParcelable("files");
    }

    private List<String> list(long fid) throws Exception {
        Bound.Answer a = new Bound.Answer();
        files.getFileList("bob", 0, fid, a);
        ArrayList<FileInfo> rows = a.get().getBundle().getParcelableArrayList("files");
        List<String> names = new ArrayList<>();
        for (FileInfo f : rows) {
            names.add(f.name + (f.isFolder() ? "/" : ""));
        }
        names.sort(null);
        return names;
    }

    @Test
    public void listAFolder() throws Exception {
        assertEquals(List.of(), list(0));
        FileInfo docs = mkdir(0, "Docs");
        mkdir(0, "Music");
        mkdir(docs.fid, "2024");
        assertEquals(List.of("Docs/", "Music/"), list(0));
        assertEquals(List.of("2024/"), list(docs.fid));
    }

    @Test
    public void createRenameMoveCopyDelete() throws Exception {
        FileInfo a = mkdir(0, "A");
        FileInfo b = mkdir(0, "B");
        assertTrue(a.isFolder());

        Bound.Answer renamed = new Bound.Answer();
        files.rename("bob", 0, a.fid, "A2", renamed);
        renamed.get();
        assertEquals(List.of("A2/", "B/"), list(0));

        Bound.Answer moved = new Bound.Answer();
        files.move("bob", 0, a.fid, 0, b.fid, "A2", false, moved);
        moved.get();
        assertEquals(List.of("B/"), list(0));
        assertEquals(List.of("A2/"), list(b.fid));

        Bound.Answer copied = new Bound.Answer();
        files.copy("bob", 0, a.fid, 0, 0, "A3", false, copied);
        FileInfo copy = copied.get().getBundle().getParcelable("file");
        assertEquals("A3", copy.name);
        assertEquals(List.of("A3/", "B/"), list(0));

        Bound.Answer deleted = new Bound.Answer();
        files.delete("bob", 0, b.fid, false, deleted);
        deleted.get();
        assertEquals(List.of("A3/"), list(0));

        // a second folder of the same name is refused
        Bound.Answer twice = new Bound.Answer();
        files.createDir("bob", 0, 0, "A3", twice);
        Bound.waitFor(() -> twice.done);
        assertFalse(twice.result.isSuccess());
    }

    /**
     * Two folders subscribed one after the other, both reaching the subscription service before
     * its thread takes the first one: both are subscribed and both callers are answered.
     */
    @Test
    public void subscribeTwoFoldersInARow() throws Exception {
        FileInfo a = mkdir(0, "A");
        FileInfo b = mkdir(0, "B");
        IFileSubscribeActionService subscribe = IFileSubscribeActionService.Stub.asInterface(
                Bound.bind(MidConstants.ACTION_SERV_FILE_SUBSCRIBE));
        // the service's thread is busy with other work while both requests come in
        CountDownLatch busy = new CountDownLatch(1);
        new Handler(DrasalioService.getLatestInstance().getCommonThread().getLooper()).post(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        Bound.Answer first = new Bound.Answer();
        Bound.Answer second = new Bound.Answer();
        subscribe.subscribeFile("bob", new long[] {a.fid}, 1, false, first);
        subscribe.subscribeFile("bob", new long[] {b.fid}, 1, false, second);
        busy.countDown();
        first.get();
        second.get();

        Bound.Answer listed = new Bound.Answer();
        subscribe.listSubscribe("bob", listed);
        ArrayList<FileInfo> rows = ((Bundle) listed.get().getResult()).getParcelableArrayList("files");
        List<String> names = new ArrayList<>();
        for (FileInfo f : rows) {
            names.add(f.name);
        }
        names.sort(null);
        assertEquals(List.of("A", "B"), names);
    }
}

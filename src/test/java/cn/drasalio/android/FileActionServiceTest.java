package cn.drasalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.file.IFileActionService;
import cn.drasalio.android.filesubscribe.IFileSubscribeActionService;
import cn.drasalio.android.user.IAccountService;
import cn.drasalio.android.utils.StringUtil;

import com.jalnedex.host.Servers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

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

    /**
     * Six folder lists loaded at once (five refreshes run, one waits its turn) while a screen comes
     * back and logs the same account in again: every refresh still ends.
     */
    @Test
    public void refreshesQueuedAroundAReLoginOfTheSameAccountAllEnd() throws Exception {
        List<Uri> lists = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            FileInfo f = mkdir(0, "F" + i);
            lists.add(FileReq.generateUri(0, f.fid, 0, 1, 1, FileReq.PART_SELF, FileReq.ActionRule.AUTO, true));
        }
        // a busy server: list requests wait until the test lets them go, then are refused
        AtomicInteger held = new AtomicInteger();
        CountDownLatch release = new CountDownLatch(1);
        servers.cloud.http().createContext("/fs/api/list", ex -> {
            held.incrementAndGet();
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            byte[] busy = "{\"stat\":\"ERR_SERVER_BUSY\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, busy.length);
            ex.getResponseBody().write(busy);
            ex.close();
        });
        Context app = RuntimeEnvironment.getApplication();
        IntentFilter sync = new IntentFilter(DrasalioService.ACTION_SYNC);
        sync.addDataScheme("content");
        Set<String> ended = ConcurrentHashMap.newKeySet();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra("state", -1) == FileReq.TASK_END) {
                    ended.add(intent.getData().getQueryParameter("fid"));
                }
            }
        }, sync);
        // each folder's list is loaded as the file browser loads it, which asks for a refresh
        for (Uri uri : lists) {
            app.getContentResolver().query(uri, null, null, null, null).close();
        }
        // five refreshes run at once (their requests held), the sixth waits its turn
        Bound.waitFor(() -> held.get() == 5);

        // a screen comes back and logs the same account in again (ssoLogin with its cloud token)
        IAccountService account = IAccountService.Stub.asInterface(Bound.bind(MidConstants.ACTION_SERV_ACCOUNT));
        String url = StringUtil.getServerUri("http", "127.0.0.1", String.valueOf(servers.cloud.port()));
        Bound.Answer again = new Bound.Answer();
        account.ssoLogin("bob", servers.cloud.issueToken("bob"), url, true, again);
        again.get();
        // the held requests are refused, later ones served as usual
        servers.cloud.http().removeContext("/fs/api/list");
        release.countDown();
        try {
            Bound.waitFor(() -> ended.size() == 6);
        } catch (AssertionError e) {
            throw new AssertionError("a refresh never ended; the folders whose refresh ended: " + ended, e);
        }
    }
}

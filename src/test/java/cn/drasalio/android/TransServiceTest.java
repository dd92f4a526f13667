package cn.drasalio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Process;

import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.file.IFileActionService;
import cn.drasalio.android.trans.ITransService;
import cn.drasalio.android.trans.TransInfo;
import cn.drasalio.android.trans.TransModel;
import cn.drasalio.android.trans.TransServiceImpl;

import com.jalnedex.host.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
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

    /** Posts a body to the cloud stand-in as another client would, and gives its JSON reply. */
    private static JSONObject post(String url, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body);
        }
        try (InputStream is = c.getInputStream()) {
            return JSON.parseObject(new String(is.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void uploadOverALargerUnfinishedUploadOfTheSameName() throws Exception {
        servers.cloud.addUser("dave", "pw");
        Bound.login("dave", "pw");
        // an earlier upload of a larger report.bin stopped after two whole 4 MB blocks
        String token = servers.cloud.issueToken("dave");
        String base = servers.cloud.baseUrl();
        JSONObject create = new JSONObject();
        create.put("token", token);
        create.put("gid", 0);
        create.put("parent", 0);
        create.put("name", "report.bin");
        create.put("overWrite", true);
        long fid = post(base + "/fs/api/createFile", create.toJSONString().getBytes(StandardCharsets.UTF_8))
                .getJSONObject("fileInfo").getLongValue("fid");
        assertEquals("ok", post(base + "/fs/api/write?token=" + token + "&gid=0&fid=" + fid + "&pos=0",
                new byte[8 * 1024 * 1024]).getString("stat"));

        // now a smaller report.bin is uploaded with overwrite
        ITransService trans = ITransService.Stub.asInterface(Bound.bind(MidConstants.ACTION_SERV_TRANS));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        byte[] data = new byte[1000];
        new Random(11).nextBytes(data);
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.bin");
        Files.write(local.toPath(), data);
        Bound.Answer added = new Bound.Answer();
        trans.addUploadTask("dave", 0, 0, new String[] {local.getAbsolutePath()}, true, false, false, added);
        added.get();
        Bound.waitFor(() -> {
            int status = status(resolver, TransModel.TASK_UPLOAD, null);
            return status == TransModel.STATUS_SUCCEED || status == TransModel.STATUS_FAILED;
        });
        assertEquals(TransModel.STATUS_SUCCEED, status(resolver, TransModel.TASK_UPLOAD, null));
        assertArrayEquals(data, servers.cloud.readUserFile("dave", "/report.bin"));
    }

    @Test
    public void uploadByPathThatTheServerRefusesEndsAsFailed() throws Exception {
        servers.cloud.addUser("erin", "pw");
        servers.cloud.writeUserFile("erin", "/notes/list.txt", "old".getBytes(StandardCharsets.UTF_8));
        Bound.login("erin", "pw");
        ITransService trans = ITransService.Stub.asInterface(Bound.bind(MidConstants.ACTION_SERV_TRANS));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "list.txt");
        Files.write(local.toPath(), "new".getBytes(StandardCharsets.UTF_8));
        Bound.Answer added = new Bound.Answer();
        // not to overwrite: the server refuses the file that is already there
        trans.addUploadByPathTask("erin", 0, "/notes/", new String[] {local.getAbsolutePath()}, true, false, false, added);
        added.get();
        Bound.waitFor(() -> {
            int status = status(resolver, TransModel.TASK_UPLOAD, null);
            return status == TransModel.STATUS_FAILED || status == TransModel.STATUS_SUCCEED;
        });
        assertEquals(TransModel.STATUS_FAILED, status(resolver, TransModel.TASK_UPLOAD, null));
        assertArrayEquals("old".getBytes(StandardCharsets.UTF_8), servers.cloud.readUserFile("erin", "/notes/list.txt"));
    }

    @Test
    public void aTransferPausedWhileRunningThenDeletedLeavesNothingWaiting() throws Exception {
        servers.cloud.addUser("fay", "pw");
        Bound.login("fay", "pw");
        // a slow server: it holds the upload's data until the test lets it go (or the stand-ins
        // stop), so the upload stays running
        CountDownLatch release = new CountDownLatch(1);
        servers.cloud.http().createContext("/fs/api/write", ex -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        // what the transfers screen hears: the counts of each pass, and a task's deletion
        List<String> heard = new CopyOnWriteArrayList<>();
        IntentFilter filter = new IntentFilter(TransServiceImpl.ACTION_TRANS_NOTIFICATION);
        filter.addAction(TransServiceImpl.ACTION_TRANS);
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(TransServiceImpl.ACTION_TRANS.equals(intent.getAction())
                        ? "status " + intent.getIntExtra("status", 0)
                        : "waiting " + intent.getIntExtra(TransServiceImpl.WAITING_COUNT, -1)
                        + " running " + intent.getIntExtra(TransServiceImpl.RUNNING_COUNT, -1));
            }
        }, filter);
        ITransService trans = ITransService.Stub.asInterface(Bound.bind(MidConstants.ACTION_SERV_TRANS));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "slow.bin");
        Files.write(local.toPath(), new byte[1000]);
        Bound.Answer added = new Bound.Answer();
        trans.addUploadTask("fay", 0, 0, new String[] {local.getAbsolutePath()}, true, false, false, added);
        int id = added.get().getBundle().getInt("_id");
        Bound.waitFor(() -> status(resolver, TransModel.TASK_UPLOAD, null) == TransModel.STATUS_RUNNING);

        trans.pauseTask("fay", id, new Bound.Answer());
        // hung up: counted as waiting, no longer running
        Bound.waitFor(() -> heard.contains("waiting 1 running 0"));
        trans.removeTask("fay", id, false, new Bound.Answer());
        // the pass that drops the deleted task tells of it, then sends its counts
        String deleted = "status " + TransModel.STATUS_DELETED;
        Bound.waitFor(() -> heard.contains(deleted) && heard.size() > heard.indexOf(deleted) + 1);
        assertEquals(heard.toString(), "waiting 0 running 0", heard.get(heard.indexOf(deleted) + 1));
        release.countDown();
    }

    @Test
    public void startingTheTransferQueueLeavesTheMainThreadPriorityAlone() throws Exception {
        servers.cloud.addUser("gus", "pw");
        int before = Process.getThreadPriority(Process.myTid());
        Bound.login("gus", "pw");
        ITransService trans = ITransService.Stub.asInterface(Bound.bind(MidConstants.ACTION_SERV_TRANS));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.txt");
        Files.write(local.toPath(), "plan".getBytes(StandardCharsets.UTF_8));
        Bound.Answer added = new Bound.Answer();
        trans.addUploadTask("gus", 0, 0, new String[] {local.getAbsolutePath()}, true, false, false, added);
        added.get();
        Bound.waitFor(() -> status(resolver, TransModel.TASK_UPLOAD, null) == TransModel.STATUS_SUCCEED);
        // the queue's polling thread lowers its own priority, not that of the main thread
        assertEquals(before, Process.getThreadPriority(Process.myTid()));
    }

    @Test
    public void downloadOfANameTooLongForTheLocalDiskEndsAsFailed() throws Exception {
        servers.cloud.addUser("hana", "pw");
        // a long Chinese title: 90 characters are 270 bytes, more than a local file name may hold
        StringBuilder title = new StringBuilder();
        while (title.length() < 90) {
            title.append("关于第三季度项目进展与预算调整的会议纪要");
        }
        String name = title.substring(0, 90) + ".txt";
        servers.cloud.writeUserFile("hana", "/" + name, "minutes".getBytes(StandardCharsets.UTF_8));
        Bound.login("hana", "pw");
        ITransService trans = ITransService.Stub.asInterface(Bound.bind(MidConstants.ACTION_SERV_TRANS));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        IFileActionService files = IFileActionService.Stub.asInterface(Bound.bind(MidConstants.ACTION_SERV_ACTION));
        Bound.Answer info = new Bound.Answer();
        files.getFileInfoByPath("hana", 0, "/" + name, info);
        FileInfo remote = info.get().getBundle().getParcelable("files");

        File into = new File(RuntimeEnvironment.getApplication().getCacheDir(), "down");
        into.mkdirs();
        Bound.Answer queued = new Bound.Answer();
        trans.addDownloadTask("hana", 0, new TransInfo[] {
                new TransInfo(0, remote.fid, remote.parent, remote.s_mtime, remote.name, false)},
                into.getAbsolutePath(), false, queued);
        queued.get();
        Bound.waitFor(() -> {
            int status = status(resolver, TransModel.TASK_DOWNLOAD, null);
            return status == TransModel.STATUS_SUCCEED || status == TransModel.STATUS_FAILED;
        });
        // the file could not be put in place under its name, so the download is not done
        assertEquals(TransModel.STATUS_FAILED, status(resolver, TransModel.TASK_DOWNLOAD, null));
    }
}

package cn.drasalio.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.file.IFileActionService;
import cn.drasalio.android.user.IAccountService;
import cn.drasalio.android.utils.Preferences;
import cn.drasalio.android.utils.StringUtil;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * Test side of the app's service use: binds a sub-service by its MidConstants action as the screens
 * do, and waits for an ICallback answer while the main looper runs.
 */
public final class Bound {

    private Bound() {
    }

    /**
     * Logs a user in as the login screen does (the account service, the server URL from the app's
     * server setting) and returns the account service.
     */
    static IAccountService login(String user, String password) throws RemoteException {
        Context app = RuntimeEnvironment.getApplication();
        Preferences common = Preferences.getCommon(app);
        String url = StringUtil.getServerUri(common.getString("server_https", "http"),
                common.getString("server_ip", ""), common.getString("server_port", ""));
        IAccountService account = IAccountService.Stub.asInterface(bind(MidConstants.ACTION_SERV_ACCOUNT));
        Answer in = new Answer();
        account.login(user, password, "name", url, true, false, in);
        in.get();
        return account;
    }

    /** Creates a folder through the file-action service as the file browser does. */
    static FileInfo mkdir(String account, long parent, String name) throws RemoteException {
        IFileActionService files = IFileActionService.Stub.asInterface(bind(MidConstants.ACTION_SERV_ACTION));
        Answer a = new Answer();
        files.createDir(account, 0, parent, name, a);
        return a.get().getBundle().getParcelable("files");
    }

    /** The binder that bindService hands to a connection for this action. */
    static IBinder bind(String action) {
        final IBinder[] got = new IBinder[1];
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action);
        intent.setPackage(app.getPackageName());
        assertTrue(app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                got[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE));
        waitFor(() -> got[0] != null);
        return got[0];
    }

    /**
     * Idles the main looper (where the sub-services post their answers) until done; between idles
     * the service threads and the stand-in's threads get a turn of up to 5 ms. Bounded at 6000 turns.
     */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (!done.getAsBoolean()) {
                LockSupport.parkNanos(5_000_000L);
            }
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    /** An ICallback that keeps the Result it is given. */
    static class Answer extends ICallback.Stub {
        volatile boolean done;
        volatile Result result;

        @Override
        public void done(Result result) {
            this.result = result;
            this.done = true;
        }

        /** Waits for the answer; fails with the call's error if it has one. */
        Result get() {
            waitFor(() -> done);
            if (result != null && !result.isSuccess()) {
                throw new AssertionError("call failed", result.getError());
            }
            return result;
        }
    }
}

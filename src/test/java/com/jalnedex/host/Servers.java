package com.jalnedex.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.drasalio.android.utils.Preferences;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.RuntimeEnvironment;

import stubs.account.AccountServer;
import stubs.cloud.CloudServer;

/**
 * The stand-in servers for a test or the start command: the cloud-drive server with the account
 * server on the same address (the app reaches both through its one server setting), on 127.0.0.1
 * and a free port, and the app's server setting pointed at them. As a test's @Rule field (forTest and
 * the like) they are started when the test object is made, before its @Before methods, and stopped
 * after the test.
 */
public final class Servers implements TestRule {

    public final CloudServer cloud;
    public final AccountServer account;

    private Servers(CloudServer cloud, AccountServer account) {
        this.cloud = cloud;
        this.account = account;
    }

    public static Servers start(Context context) throws IOException {
        File dir = Files.createTempDirectory("cloud-server").toFile();
        CloudServer cloud = CloudServer.start(0, dir);
        AccountServer account = AccountServer.startOn(cloud.http(), new File("src/main/assets/app.properties"));
        account.setCloudServer("127.0.0.1", cloud.port());
        account.setCloudTokens(cloud::issueToken);
        Servers servers = new Servers(cloud, account);
        servers.pointAppAt(context);
        return servers;
    }

    /** The stand-ins for one test (a @Rule field), started for the test's application. */
    public static Servers forTest() {
        return forTest(false, false);
    }

    /** The same once the app's start-up work on the main looper has run. */
    public static Servers forTestAfterStartUp() {
        return forTest(true, false);
    }

    /** The same once the app's start-up work on the main looper has run, then the phone on Wi-Fi. */
    public static Servers forTestOnWifi() {
        return forTest(true, true);
    }

    private static Servers forTest(boolean afterStartUp, boolean wifi) {
        Context app = RuntimeEnvironment.getApplication();
        if (afterStartUp) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        Servers servers;
        try {
            servers = start(app);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (wifi) {
            Networks.wifi(app);
        }
        return servers;
    }

    /** As a @Rule: stops the stand-ins after the test (and its @After methods). */
    @Override
    public Statement apply(Statement base, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                try {
                    base.evaluate();
                } finally {
                    stop();
                }
            }
        };
    }

    /**
     * Points the app's server setting at the stand-ins (again: HomeActivity's backup services blank
     * it when they are created before the user has a cloud token, an open fault). As the set-IP
     * screen does, it drops the account server's address that an earlier request kept.
     */
    public void pointAppAt(Context context) {
        Preferences.getCommon(context).edit()
                .putString("server_ip", "127.0.0.1")
                .putString("server_port", String.valueOf(cloud.port()))
                .putString("server_https", "http")
                .remove("account_server")
                .commit();
    }

    public void stop() {
        cloud.stop();
    }
}

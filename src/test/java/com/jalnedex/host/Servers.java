package com.jalnedex.host;

import android.content.Context;

import cn.drasalio.android.utils.Preferences;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import stubs.account.AccountServer;
import stubs.cloud.CloudServer;

/**
 * The stand-in servers for a test or the start command: the cloud-drive server with the account
 * server on the same address (the app reaches both through its one server setting), on 127.0.0.1
 * and a free port, and the app's server setting pointed at them.
 */
public final class Servers {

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

    /**
     * Points the app's server setting at the stand-ins (again: HomeActivity's backup services blank
     * it when they are created before the user has a cloud token, an open fault).
     */
    public void pointAppAt(Context context) {
        Preferences.getCommon(context).edit()
                .putString("server_ip", "127.0.0.1")
                .putString("server_port", String.valueOf(cloud.port()))
                .putString("server_https", "http")
                .commit();
    }

    public void stop() {
        cloud.stop();
    }
}

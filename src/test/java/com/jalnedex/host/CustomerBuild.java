package com.jalnedex.host;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import cn.drasalio.android.event.EventHub;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A customer's build of the app differs from the standard one by its plug.properties asset. The
 * assets of the test's app are fixed by the build, so this gives the plugin's Init class the
 * context it gets at the app's start (PluginMgr passes the Application) with the customer's
 * plug.properties as its asset, and calls init(Context, String) as PluginMgr does.
 */
public final class CustomerBuild {

    private final List<EventHub.CallbackItem> added;

    private CustomerBuild(List<EventHub.CallbackItem> added) {
        this.added = added;
    }

    private static List<EventHub.CallbackItem> registered() {
        List<EventHub.CallbackItem> items = new ArrayList<>();
        for (ArrayList<EventHub.CallbackItem> list : EventHub.eventTable.values()) {
            items.addAll(list);
        }
        return items;
    }

    /** Loads the plugin whose Init class is named, with plug.properties holding the given lines. */
    public static CustomerBuild load(Context app, String initClass, String plugProperties) throws Exception {
        File apk = File.createTempFile("customer", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/plug.properties"));
            out.write(plugProperties.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        final AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        Context customer = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        List<EventHub.CallbackItem> before = registered();
        Class.forName(initClass).getMethod("init", Context.class, String.class)
                .invoke(null, customer, initClass);
        List<EventHub.CallbackItem> added = registered();
        added.removeAll(before);
        return new CustomerBuild(added);
    }

    /** Takes the plugin's listeners off EventHub again, back to the standard build. */
    public void unload() {
        for (ArrayList<EventHub.CallbackItem> items : EventHub.eventTable.values()) {
            items.removeAll(added);
        }
    }
}

package com.jalnedex.host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part of bindService: as a device does, the intent is resolved through the manifest, the
 * service is created once and its onBind answer is what the caller's connection receives. Robolectric
 * alone connects every binding to a null binder. startService (and startForegroundService) of a
 * service that the manifest declares runs its onStartCommand, posted on the main looper as a device
 * delivers it, on the one instance that bindings share.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowManifestServiceBinding extends ShadowContextImpl {

    private static final Map<String, Service> services = new HashMap<>();
    /** The application the services were made for: each test has its own, with its own services. */
    private static Application owner;

    private static int startId;

    /** The one instance of the manifest's service in this test's application, made on first use. */
    private static Service serviceFor(String name, Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        if (owner != app) {
            services.clear();
            owner = app;
        }
        Service service = services.get(name);
        if (service == null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                ServiceController<? extends Service> controller = Robolectric.buildService(type, intent);
                service = controller.get();
                // known before its creation, which runs the main looper (and so delivered starts)
                services.put(name, service);
                controller.create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return service;
    }

    /**
     * The end of the last test's process (ProcessEnd): its services are destroyed, so their own
     * threads stop, as they end with a device's process, and do not go on in the next test.
     */
    static void destroyAll() {
        for (Service service : services.values()) {
            service.onDestroy();
        }
        services.clear();
        owner = null;
    }

    /** Also startForegroundService's way in. */
    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info != null) {
            final String name = info.serviceInfo.name;
            final Intent started = new Intent(intent);
            final int id = ++startId;
            new Handler(Looper.getMainLooper()).post(() -> serviceFor(name, started).onStartCommand(started, 0, id));
        }
        return super.startService(intent);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info != null) {
            String name = info.serviceInfo.name;
            Service service = serviceFor(name, intent);
            IBinder binder = service.onBind(intent);
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(info.serviceInfo.packageName, name), binder);
        }
        return super.bindService(intent, connection, flags);
    }
}

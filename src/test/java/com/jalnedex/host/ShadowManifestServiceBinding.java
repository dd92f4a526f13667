package com.jalnedex.host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part of bindService: as a device does, the intent is resolved through the manifest, the
 * service is created once and its onBind answer is what the caller's connection receives. Robolectric
 * alone connects every binding to a null binder.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowManifestServiceBinding extends ShadowContextImpl {

    private static final Map<String, Service> services = new HashMap<>();
    /** The application the services were made for: each test has its own, with its own services. */
    private static Application owner;

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        Application app = RuntimeEnvironment.getApplication();
        if (owner != app) {
            services.clear();
            owner = app;
        }
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info != null) {
            String name = info.serviceInfo.name;
            Service service = services.get(name);
            if (service == null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                    service = Robolectric.buildService(type, intent).create().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, service);
            }
            IBinder binder = service.onBind(intent);
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(info.serviceInfo.packageName, name), binder);
        }
        return super.bindService(intent, connection, flags);
    }
}

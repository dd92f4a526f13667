package com.jalnedex.host;

import androidx.core.content.FileProvider;

import cn.drasalio.sdk.CloudhuaSDK;

import com.android.volley.RequestQueue;
import com.jalnedex.api.ApiUrls;
import com.jalnedex.api.AvatarUploader;
import com.jalnedex.api.BaseRequester;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * The end of the app's process after each test: the cloud SDK's one-time set-up (its bound feature
 * and background services), the account server's addresses and the FileProvider's cached roots are
 * forgotten, the shared request queues stopped and the services destroyed, so the next test's
 * application makes them anew.
 * Robolectric resets only its own shadows' state.
 */
public class ProcessEnd implements ShadowProvider {

    @Override
    public void reset(ClassTracker tracker) {
        for (String field : new String[] {"mAppContext", "mFeatureService", "mBgService"}) {
            ReflectionHelpers.setStaticField(CloudhuaSDK.class, field, null);
        }
        // the account server's addresses, which stay while the server setting is empty
        ApiUrls.readConfigUrl = null;
        // the services and their threads
        ShadowManifestServiceBinding.destroyAll();
        // the FileProvider's roots, read from the last test's storage folders
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // the request queues, made once from the last test's application
        stopQueue(BaseRequester.class, "sharedQueue");
        stopQueue(AvatarUploader.class, "requestQueue");
    }

    private static void stopQueue(Class<?> owner, String field) {
        RequestQueue last = ReflectionHelpers.getStaticField(owner, field);
        if (last != null) {
            last.stop();
            ReflectionHelpers.setStaticField(owner, field, null);
        }
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}

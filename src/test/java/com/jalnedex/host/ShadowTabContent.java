package com.jalnedex.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part of a TabActivity's tabs: as a device does, each tab's intent starts its activity
 * once, as a child of the tab host's activity, and switching tabs pauses the shown one and resumes
 * the chosen one; the child's window content goes into the tab. Robolectric alone cannot launch
 * an embedded activity (ActivityThread.startActivityNow fails), and its own TabHost and TabSpec
 * stand-ins keep the tabs' contents apart from the real TabHost; the three empty shadows below
 * let the framework's TabActivity and TabHost run as on a device.
 */
@Implements(LocalActivityManager.class)
public class ShadowTabContent {

    @RealObject
    private LocalActivityManager realManager;

    private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
    private String currentId;

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        Activity parent = ReflectionHelpers.getField(realManager, "mParent");
        ActivityController<? extends Activity> shown = currentId == null ? null : started.get(currentId);
        ActivityController<? extends Activity> chosen = started.get(id);
        if (shown != null && shown != chosen) {
            shown.pause();
        }
        if (chosen == null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type =
                        (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                chosen = Robolectric.buildActivity(type, intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            Shadows.shadowOf(chosen.get()).setParent(parent);
            started.put(id, chosen);
            chosen.create().start().postCreate(null).resume();
        } else if (chosen != shown) {
            chosen.resume();
        }
        currentId = id;
        if (parent instanceof ActivityGroup) {
            Shadows.shadowOf((ActivityGroup) parent).setCurrentActivity(chosen.get());
        }
        return chosen.get().getWindow();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return currentId == null ? null : started.get(currentId).get();
    }

    @Implementation
    protected String getCurrentId() {
        return currentId;
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> c = started.get(id);
        return c == null ? null : c.get();
    }

    /** The framework's TabActivity.getTabHost (the layout's TabHost), not Robolectric's own. */
    @Implements(android.app.TabActivity.class)
    public static class RealTabActivity extends org.robolectric.shadows.ShadowActivityGroup {
    }

    /** The framework's TabHost, not Robolectric's stand-in. */
    @Implements(TabHost.class)
    public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
    }

    /** The framework's TabHost.TabSpec, not Robolectric's stand-in. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}

package com.jalnedex.AutoSynCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.jalnedex.AutoSynCloud.service.AutoSynToCloudService;
import com.jalnedex.R;
import com.jalnedex.host.LoggedIn;
import com.jalnedex.host.Networks;
import com.jalnedex.host.ScreenText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The auto-sync settings: the overview of the five kinds, one kind's switches.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoSyncSettingsTest {

    @Test
    public void picturesSetToSyncAllShowEnabled() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.as(app, "100004", "13800000000", "13800000000");
        Networks.wifi(app);

        ActivityController<SynCloudManageActivity> overview = Robolectric.buildActivity(SynCloudManageActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = ScreenText.of(overview.get());
        assertTrue(shown, !shown.contains(app.getString(R.string.ysx_enabled)));
        overview.get().findViewById(R.id.btn_picture_syncloud).performClick();
        Intent next = shadowOf(overview.get()).getNextStartedActivity();
        assertEquals(AutoSynItemActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("index", 0));

        AutoSynItemActivity pictures = Robolectric.buildActivity(AutoSynItemActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) pictures.findViewById(R.id.check_allautosynitem)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the sync service is started (the screen's cloud services were started before it)
        Intent service;
        do {
            service = shadowOf(pictures).getNextStartedService();
        } while (service != null && (service.getComponent() == null
                || !AutoSynToCloudService.class.getName().equals(service.getComponent().getClassName())));
        assertTrue(service != null);
        assertTrue(app.getSharedPreferences("100004", Context.MODE_PRIVATE).getBoolean("SynAll1", false));

        overview.pause().resume();
        shown = ScreenText.of(overview.get());
        assertTrue(shown, shown.contains(app.getString(R.string.ysx_photo) + "\n  AppCompatTextView: " + app.getString(R.string.ysx_enabled)));
        assertTrue(shown, shown.contains(app.getString(R.string.ysx_video) + "\n  AppCompatTextView: " + app.getString(R.string.ysx_disabled)));
    }
}

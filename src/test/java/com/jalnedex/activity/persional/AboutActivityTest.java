package com.jalnedex.activity.persional;

import static com.jalnedex.host.MainLooper.idleUntil;
import static com.jalnedex.host.MainLooper.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * The about screen of com.jalnedex (nothing in the tree starts it: cn SettingActivity opens its own
 * cn AboutActivity) with its feedback form, against the account stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Servers servers = Servers.forTest();

    @Test
    public void aboutShowsTheVersionChecksForUpdatesAndFeedbackReachesTheServer() throws Exception {
        SignedIn.as(servers, "13400000012", "about12");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(app.getString(R.string.ysx_version, version),
                ((TextView) about.findViewById(R.id.about_version_number)).getText().toString());

        // check for updates: the stand-in offers a newer version and the prompt shows its notes
        servers.account.setLatestVersion(2, "2.0", "http://127.0.0.1:" + servers.cloud.port() + "/v2.apk", "New look", "2");
        about.findViewById(R.id.about_version_update).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_checkcontent) != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("New look", ((TextView) prompt.findViewById(R.id.dialog_checkcontent)).getText().toString());
        prompt.findViewById(R.id.btn_checkversion_cancel).performClick();
        assertFalse(prompt.isShowing());

        about.findViewById(R.id.about_feedback).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, nextScreen(about)).setup().get();
        // nothing typed: refused on the spot
        feedback.findViewById(R.id.title_right).performClick();
        assertEquals(app.getString(R.string.ysx_empty_input), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.about_feedback_content)).setText("Uploads are slow");
        assertEquals("16/200", ((TextView) feedback.findViewById(R.id.text_size)).getText().toString());
        feedback.findViewById(R.id.title_right).performClick();
        // the email dialog: left empty, the bound email (none here) is sent
        AlertDialog email = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(email.isShowing());
        email.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(feedback::isFinishing);
        assertEquals(app.getString(R.string.ysx_submit_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("13400000012: Uploads are slow"), servers.account.feedback());
        assertFalse(about.isFinishing());
    }
}

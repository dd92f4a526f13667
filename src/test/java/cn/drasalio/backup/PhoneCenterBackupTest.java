package cn.drasalio.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import cn.drasalio.android.activity.CloudLogin;
import cn.drasalio.android.activity.OwnerCloudActivity;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.backup.contact.PhoneContactActivity;

import com.jalnedex.R;
import com.jalnedex.base.BaseApplication;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.Networks;
import com.jalnedex.host.ScreenText;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SystemProviders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/**
 * Issue 5: the phone backups of the backup centre (PhoneCenterActivity, opened by
 * OwnerCloudActivity's phone-centre button) to the cloud stand-in, over Wi-Fi, for a user logged
 * in through the bound account service.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneCenterBackupTest {

    private BaseApplication app;
    private Servers servers;

    @Before
    public void logIn() throws Exception {
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        Networks.wifi(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        servers = Servers.start(app);
        CloudLogin.login(app, servers, "alice", "secret");
    }

    @After
    public void stop() {
        servers.stop();
    }

    /** The screen that the button with this id of the given screen starts. */
    private static <T extends Activity> T open(Activity from, int button, Class<T> type) {
        from.findViewById(button).performClick();
        Intent next = MainLooper.nextScreen(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private PhoneCenterActivity backupCentre() {
        OwnerCloudActivity owner = Robolectric.buildActivity(OwnerCloudActivity.class).setup().get();
        return open(owner, R.id.btn_phone_center, PhoneCenterActivity.class);
    }

    @Test
    public void contactsGoToTheCloudAsOneVcard() throws Exception {
        SystemProviders.install();
        SystemProviders.addContact(app.getContentResolver(), "Ann Lee", "13800000001");
        SystemProviders.addContact(app.getContentResolver(), "Bob Wu", "13800000002");

        PhoneContactActivity contacts = open(backupCentre(), R.id.btn_contact_backup, PhoneContactActivity.class);
        assertTrue(ScreenText.of(contacts), ScreenText.of(contacts).contains("共有2个联系人"));
        contacts.findViewById(R.id.btn_contact_back_up).performClick();

        // the backup ends when the upload finishes, and the list shows the new record
        ListView records = contacts.findViewById(R.id.contact_backup_list);
        MainLooper.idleUntil(() -> records.getAdapter().getCount() == 1);
        String name = ((FileInfo) records.getAdapter().getItem(0)).name;
        assertTrue(name, name.endsWith(".vcf"));
        byte[] vcf = servers.cloud.readUserFile("alice", "/隐身侠轻加密云盘/来自：Android/"
                + app.getString(R.string.title_phone_back_up) + "/" + name);
        assertNotNull(vcf);
        String card = new String(vcf, StandardCharsets.UTF_8);
        assertTrue(card, card.contains("Ann Lee") && card.contains("13800000001")
                && card.contains("Bob Wu") && card.contains("13800000002"));
    }
}

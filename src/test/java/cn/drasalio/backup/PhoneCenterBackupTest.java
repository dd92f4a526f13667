package cn.drasalio.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import cn.drasalio.android.activity.CloudLogin;
import cn.drasalio.android.activity.OwnerCloudActivity;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.backup.album.ImagesFolder;
import cn.drasalio.backup.album.PhonePicBackActivity;
import cn.drasalio.backup.album.PicChooserActivity;
import cn.drasalio.backup.contact.PhoneContactActivity;

import com.jalnedex.R;
import com.jalnedex.base.BaseApplication;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.Networks;
import com.jalnedex.host.ScreenText;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;
import com.jalnedex.host.SystemProviders;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The phone backups of the backup centre (PhoneCenterActivity, opened by
 * OwnerCloudActivity's phone-centre button) to the cloud stand-in, over Wi-Fi, for a user logged
 * in through the bound account service.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneCenterBackupTest {

    private static final String USER = "13800000006";

    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
    @Rule
    public final Servers servers = Servers.forTest();

    @Before
    public void logIn() throws Exception {
        Networks.wifi(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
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
    public void picturesOfTheChosenFolderGoToTheCloudThroughTheTransferQueue() throws Exception {
        // signed in, the cloud tab opened: the cloud session the backup screen logs in with
        SignedIn.as(servers, USER, "secret");
        CloudLogin.cloudTab();
        SystemProviders.install();
        File trips = new File(Environment.getExternalStorageDirectory(), "DCIM/Trips");
        File other = new File(Environment.getExternalStorageDirectory(), "Pictures/Other");
        trips.mkdirs();
        other.mkdirs();
        byte[] beach = picture(Color.BLUE);
        byte[] hills = picture(Color.GREEN);
        Files.write(new File(trips, "beach.jpg").toPath(), beach);
        Files.write(new File(trips, "hills.jpg").toPath(), hills);
        Files.write(new File(other, "skip.jpg").toPath(), picture(Color.RED));
        for (File f : new File[] {new File(trips, "beach.jpg"), new File(trips, "hills.jpg"), new File(other, "skip.jpg")}) {
            SystemProviders.addImage(app.getContentResolver(), f.getAbsolutePath(), "image/jpeg", f.lastModified() / 1000);
        }

        PhonePicBackActivity backup = open(backupCentre(), R.id.btn_pic_backup, PhonePicBackActivity.class);
        // the folder chooser lists the picture folders; the user ticks Trips and confirms
        backup.findViewById(R.id.btn_pic_choose).performClick();
        Intent choose = MainLooper.nextScreen(backup);
        PicChooserActivity chooser = Robolectric.buildActivity(PicChooserActivity.class, choose).setup().get();
        GridView folders = chooser.findViewById(R.id.id_gridView);
        assertEquals(2, folders.getAdapter().getCount());
        int row = ((ImagesFolder) folders.getAdapter().getItem(0)).getName().equals("Trips") ? 0 : 1;
        folders.performItemClick(folders.getAdapter().getView(row, null, folders), row, row);
        chooser.findViewById(R.id.btn_confirm_pic_back).performClick();
        assertTrue(chooser.isFinishing());
        shadowOf(backup).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        // the backup switch goes on and the folder's pictures are uploaded one by one
        String folder = "/隐身侠轻加密云盘/来自：Android/相册备份/Trips/";
        MainLooper.idleUntil(() -> Arrays.equals(beach, read(folder + "beach.jpg"))
                && Arrays.equals(hills, read(folder + "hills.jpg")));
        assertEquals(null, read("/隐身侠轻加密云盘/来自：Android/相册备份/Other/skip.jpg"));
    }

    private byte[] read(String path) {
        try {
            return servers.cloud.readUserFile(USER, path);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void contactsGoToTheCloudAsOneVcard() throws Exception {
        // a name no other test logs in with: the transfer queue keeps a client per account name
        // beyond its test (a process-wide cache), whose token an earlier test's server issued
        CloudLogin.login(app, servers, "carla", "secret");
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
        byte[] vcf = servers.cloud.readUserFile("carla", "/隐身侠轻加密云盘/来自：Android/"
                + app.getString(R.string.title_phone_back_up) + "/" + name);
        assertNotNull(vcf);
        String card = new String(vcf, StandardCharsets.UTF_8);
        assertTrue(card, card.contains("Ann Lee") && card.contains("13800000001")
                && card.contains("Bob Wu") && card.contains("13800000002"));
    }
}

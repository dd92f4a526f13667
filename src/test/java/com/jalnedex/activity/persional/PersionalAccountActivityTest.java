package com.jalnedex.activity.persional;

import static com.jalnedex.host.MainLooper.idleUntil;
import static com.jalnedex.host.MainLooper.nextScreen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import cn.drasalio.android.activity.HomeActivity;
import cn.drasalio.android.utils.Preferences;

import com.jalnedex.R;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PersionalAccountActivityTest {

    private static final String USER = "13200000011";

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Servers servers = Servers.forTest();

    private static void writePicture(File file, Bitmap.CompressFormat format) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(format, 90, out);
        }
    }

    @Test
    public void nicknameAndAvatarAreChangedOnTheServer() throws Exception {
        SignedIn.as(servers, USER, "secret11");
        // the account tab of the four-tab home (MainActivity) opens the profile
        ActivityController<PersionalAccountActivity> tab = Robolectric.buildActivity(PersionalAccountActivity.class,
                new Intent(app, PersionalAccountActivity.class).putExtra("left", false)).setup();
        PersionalAccountActivity profile = tab.get();

        // nickname: too long is refused on the device; a good one is saved on the server
        profile.findViewById(R.id.nickname_relativelayout).performClick();
        NickNameActivity nickname = Robolectric.buildActivity(NickNameActivity.class, nextScreen(profile))
                .setup().get();
        EditText field = nickname.findViewById(R.id.et_nickname);
        field.performClick();
        field.setText("Seventeen letters");
        nickname.findViewById(R.id.btn_save).performClick();
        assertEquals(app.getString(R.string.ysx_veryfy_nickname), ShadowToast.getTextOfLatestToast());
        field.setText("Eleven");
        nickname.findViewById(R.id.btn_save).performClick();
        idleUntil(nickname::isFinishing);
        assertEquals(app.getString(R.string.ysx_save_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Eleven", servers.account.nickname(USER));
        tab.pause().resume();
        assertEquals("Eleven", ((TextView) profile.findViewById(R.id.nickname)).getText().toString());

        // avatar: a picture from the gallery, cropped, uploaded
        profile.findViewById(R.id.avatar_relativelayout).performClick();
        AvatarActivity avatar = Robolectric.buildActivity(AvatarActivity.class, nextScreen(profile)).setup().get();
        avatar.findViewById(R.id.btn_image_capture).performClick();
        Intent pick = shadowOf(avatar).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/me.jpg");
        writePicture(picked, Bitmap.CompressFormat.JPEG);
        shadowOf(avatar).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // the cropper (another app) writes its result where it is told, here as a PNG
        Intent crop = shadowOf(avatar).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(app.getPackageName() + ".provider", crop.getData().getAuthority());
        File cropped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        writePicture(cropped, Bitmap.CompressFormat.PNG);
        assertNull(servers.account.avatar(USER));
        shadowOf(avatar).receiveResult(crop, Activity.RESULT_OK, new Intent());
        Dialog uploading = ShadowDialog.getLatestDialog();
        assertTrue(uploading.isShowing());
        idleUntil(() -> !uploading.isShowing());

        // the server has the picture (a PNG); once it is stored the app keeps its own copy as JPEG
        byte[] uploaded = servers.account.avatar(USER);
        assertNotNull(uploaded);
        assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(uploaded, 4));
        byte[] kept = Files.readAllBytes(cropped.toPath());
        assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, Arrays.copyOf(kept, 2));
    }

    @Test
    public void nicknameGoesToTheAccountServerAfterTheCloudTabTookItsDriveAddress() throws Exception {
        SignedIn.as(servers, USER, "secret11");
        // the cloud token hands out a drive on another address than the account server's
        int drivePort;
        try (ServerSocket free = new ServerSocket(0)) {
            drivePort = free.getLocalPort();
        }
        servers.account.setCloudServer("127.0.0.1", drivePort);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rb_personal).performClick();
        idleUntil(() -> String.valueOf(drivePort).equals(Preferences.getCommon(app).getString("server_port", "")));

        NickNameActivity nickname = Robolectric.buildActivity(NickNameActivity.class).setup().get();
        ((EditText) nickname.findViewById(R.id.et_nickname)).setText("Eleven");
        nickname.findViewById(R.id.btn_save).performClick();
        idleUntil(nickname::isFinishing);
        assertEquals("Eleven", servers.account.nickname(USER));
    }
}

package com.jalnedex.zixing;

import static com.jalnedex.host.MainLooper.idleUntil;
import static com.jalnedex.host.MainLooper.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalnedex.R;
import com.jalnedex.fragment.main.SafeBoxActivity;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * A PC shows a login QR code; the safebox tab's scan button reads it through the camera and the
 * user confirms the login on the phone, against the account stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class QrLoginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Servers servers = Servers.forTest();

    /**
     * A camera preview frame (NV21) of the QR code of this text, as the lens sees it with the phone
     * turned by quarter turns (ZXing misses a few codes in one orientation and reads them in another).
     */
    private static byte[] frameOf(String text, int width, int height, int quarterTurns) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int side = code.getWidth();
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                int cx = x;
                int cy = y;
                for (int t = 0; t < quarterTurns; t++) {
                    int turned = cx;
                    cx = side - 1 - cy;
                    cy = turned;
                }
                if (code.get(cx, cy)) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    @Test
    public void scannedPcLoginIsConfirmedOnThePhone() throws Exception {
        SignedIn.as(servers, "13200000014", "qr14");
        String qrguid = servers.account.newQrLogin();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        // the safebox tab's scan button opens the scanner for a result
        SafeBoxActivity safebox = Robolectric.buildActivity(SafeBoxActivity.class).setup().get();
        safebox.findViewById(R.id.title_right_zxing).performClick();
        Intent toScan = nextScreen(safebox);
        assertEquals(CaptureActivity.class.getName(), toScan.getComponent().getClassName());

        // the preview surface comes up, the camera opens and a frame shows the PC's code
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, toScan).setup().get();
        SurfaceView preview = (SurfaceView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        String shown = "http://pc.example/qrlogin?ysxqrid=" + qrguid;
        for (int turns = 0; turns < 4 && !scanner.isFinishing(); turns++) {
            shadowOf(camera).invokePreviewCallback(frameOf(shown, size.width, size.height, turns));
        }
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // the scan is reported and the confirm page opens; the user confirms
        shadowOf(safebox).receiveResult(toScan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        Intent toConfirm = nextScreen(safebox);
        assertEquals(PhoneScanCodeAcitivty.class.getName(), toConfirm.getComponent().getClassName());
        assertEquals(qrguid, toConfirm.getStringExtra("result"));
        idleUntil(() -> "scanned".equals(servers.account.qrLoginState(qrguid)));
        PhoneScanCodeAcitivty confirm = Robolectric.buildActivity(PhoneScanCodeAcitivty.class, toConfirm).setup().get();
        confirm.findViewById(R.id.btn_login).performClick();
        idleUntil(confirm::isFinishing);
        assertEquals("confirmed", servers.account.qrLoginState(qrguid));
        assertEquals("13200000014", servers.account.qrLoginUser(qrguid));
    }
}

package com.jalnedex.share.activity;

import static com.jalnedex.host.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalnedex.R;
import com.jalnedex.host.Servers;
import com.jalnedex.host.SignedIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * The invitation screen (its only caller, MainNewActivity, is out of the build): the account
 * stand-in's invitation link as a QR code, shared through the ShareSDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareInvitationLinkActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Servers servers = Servers.forTest();

    @Test
    public void invitationLinkIsShownAsQrCodeAndSharedToWechat() throws Exception {
        SignedIn.as(servers, "13100000015", "invite15");
        ShareInvitationLinkActivity invite = Robolectric.buildActivity(ShareInvitationLinkActivity.class).setup().get();
        ImageView qr = invite.findViewById(R.id.iv_qr);
        idleUntil(() -> qr.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, qr.getVisibility());

        // the code shows the account's invitation text with its link
        Bitmap shown = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        String text = new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        String code = servers.account.invitationCode("13100000015");
        assertNotNull(code);
        assertEquals("13100000015 invites you to Jalnedex: http://127.0.0.1:" + servers.cloud.port()
                + "/invite?code=" + code, text);

        // share -> WeChat: the stand-in platform is not available, and the app says the share failed
        invite.findViewById(R.id.tv_edit_checkall).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.btn_share_wechat).performClick();
        idleUntil(() -> app.getString(R.string.failed).equals(ShadowToast.getTextOfLatestToast()));
    }
}

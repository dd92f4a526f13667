package com.jalnedex.activity.pay;

import static com.jalnedex.host.MainLooper.idleUntil;
import static com.jalnedex.host.MainLooper.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;

import cn.drasalio.android.activity.HomeActivity;

import com.jalnedex.R;
import com.jalnedex.host.ScreenText;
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

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Servers servers = Servers.forTest();

    private static Dialog shownDialogWith(int button) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(button) != null) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void expiredUserSeesThePricesAndAnOrderStaysUnpaid() {
        SignedIn.as(servers, "13500000011", "pay11");
        servers.account.addPrice(50, "60", "80", "20");
        servers.account.addPrice(200, "150", "200", "50");

        // home finds no paid period and offers to renew: yes opens the pay screen
        ActivityController<HomeActivity> started = Robolectric.buildActivity(HomeActivity.class).create();
        servers.pointAppAt(app);
        HomeActivity home = started.start().resume().visible().get();
        String expired = app.getString(R.string.cloud_expires_msg);
        AlertDialog[] renew = new AlertDialog[1];
        idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && ScreenText.ofView(d.getWindow().getDecorView()).contains(expired)) {
                    renew[0] = (AlertDialog) d;
                }
            }
            return renew[0] != null;
        });
        renew[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent toPay = nextScreen(home);
        assertEquals(PayActivity.class.getName(), toPay.getComponent().getClassName());

        // the stand-in's prices are listed; the first space above the current one is chosen
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, toPay).setup().get();
        GridView grid = pay.findViewById(R.id.grid_view);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        String first = ScreenText.ofView(grid.getAdapter().getView(0, null, grid));
        assertTrue(first, first.contains(app.getString(R.string.pay_space, 50)));
        assertTrue(first, first.contains(app.getString(R.string.pay_price, "60")));
        String second = ScreenText.ofView(grid.getAdapter().getView(1, null, grid));
        assertTrue(second, second.contains(app.getString(R.string.pay_price, "150")));
        Button buy = pay.findViewById(R.id.buy_button);
        assertTrue(buy.isEnabled());
        assertEquals(app.getString(R.string.ysx_ui_buyvip_price, 60), buy.getText().toString());

        // WeChat is not on this device; Alipay takes the order and answers unpaid
        buy.performClick();
        shownDialogWith(R.id.btn_pay_weixin).findViewById(R.id.btn_pay_weixin).performClick();
        assertEquals(app.getString(R.string.ssdk_wechat_client_inavailable), ShadowToast.getTextOfLatestToast());
        buy.performClick();
        shownDialogWith(R.id.btn_pay_alipay).findViewById(R.id.btn_pay_alipay).performClick();
        String unpaid = app.getString(R.string.ysx_ui_pay_fail);
        idleUntil(() -> unpaid.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singletonList("50/60/alipay/unpaid"), servers.account.orders("13500000011"));
    }
}

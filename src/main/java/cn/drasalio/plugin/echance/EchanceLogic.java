/*
 * Checks an account's VIP expiry and shows a reminder dialog. checkVIPExpiration asks the account
 * manager and parses the JSON message in the callback. When needPrompt is true it calls
 * showRemindDialog with remainDays and whether a role key is present. The dialog's buttons can log
 * the account out, go back to LoginActivity, or open the renewal web console built from PAGE_URL.
 */
package cn.drasalio.plugin.echance;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.RemoteException;

import cn.drasalio.android.BasicApplication;
import cn.drasalio.android.Result;
import cn.drasalio.android.activity.LoginActivity;
import cn.drasalio.android.activity.SimpleWebActivity;
import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.util.ScWebUtil;
import cn.drasalio.widget.CustomDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnedex.R;

import java.util.Locale;

public class EchanceLogic {

    private static final String TAG = "EchanceLogic";
    /**
     * Takes host, token and remaining days in that order. With host H, token T and days -3 it
     * gives H/web/saas_console.html?token=T&remainDays=-3#shop/0.
     */
    public static final String PAGE_URL = "%s/web/saas_console.html?token=%s&remainDays=%d#shop/0";

    public static void checkVIPExpiration(String account, Activity activity) {
        try {
            BasicApplication ctx = BasicApplication.getInstance();
            ctx.getAccountManager().checkAccountVIPExpiration(account, new BasicCallback(activity) {
                @Override
                protected void updateUI(Result res) {
                    if (res.isSuccess()) {
                        //remainDays: -1 已过期一天    30 未过期  关键字 “needPrompt”
                        //{"needPrompt":true,"highlight":"company","remainDays":-2}
                        //{"needPrompt":false,"highlight":"shop","remainDays":-2,"role":"role-shop-admin:role-lock"}
                        String message = res.getBundle().getString("message");
                        Log.i(TAG, message);
                        JSONObject jsonObject = JSON.parseObject(message);
                        // Only the presence of the key matters here; its value is not read.
                        boolean hasRole = jsonObject.containsKey("role");
                        if (jsonObject.containsKey("needPrompt")) {
                            boolean needPrompt = jsonObject.getBoolean("needPrompt");
                            // getIntValue gives 0 when the key is absent.
                            int remainDays = jsonObject.getIntValue("remainDays");
                            // A message without needPrompt, or with it false, shows nothing.
                            if (needPrompt) {
                                showRemindDialog(remainDays, activity, hasRole);
                            }
                        }
                    }
                }
            });
        } catch (RemoteException e) {
            // On a RemoteException the check is abandoned and no dialog appears.
            e.printStackTrace();
        }
    }

    /**
     * days below zero means expired, and hasRole decides whether a renew button is added. Because
     * the dialog is not cancelable, only its buttons close it.
     */
    private static void showRemindDialog(final int days, final Context context, boolean hasRole) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(context.getString(R.string.system_warn))
                .setMessage(context.getString(R.string.expiration_remind, days))
                .setCloseButton(R.drawable.yun_icon_close, null);
        if (days < 0) {
            // The remind message is replaced for expired accounts. With days -2 it shows
            // expired_warn with 2; with -45 it shows expired_30days_warn.
            String expiredMsg = (Math.abs(days) < 30) ? context.getString(R.string.expired_warn, Math.abs(days))
                    : context.getString(R.string.expired_30days_warn);
            builder.setMessage(expiredMsg);
            // This listener replaces the earlier setCloseButton with a null listener, so only
            // expired accounts log out on close.
            builder.setCloseButton(R.drawable.yun_icon_close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // 已经过期，点击关闭按钮，注销账号，回到登录页并退出其他页面
                    try {
                        String account = BasicApplication.getInstance().getAccountManager().getCurrentAccount();
                        BasicApplication.getInstance().getAccountManager().logout(account, new BasicCallback(context) {
                            @Override
                            protected void updateUI(Result res) {
                                // This runs in the logout callback whatever the logout result, so
                                // the login screen opens even if logout failed.
                                context.startActivity(new Intent(context, LoginActivity.class));
                                Intent intent = new Intent();
                                intent.setAction(BasicActivity.ACTION_EXIT);
                                context.sendBroadcast(intent);
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, "AccountService logout error", e);
                    }
                }
            });
        }
        // Without a role key the dialog offers only the close button.
        if (hasRole) {
            builder.setPositiveButton(context.getString(R.string.renew), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // 续费
                    if (days < 0) {
                        try {
                            String account = BasicApplication.getInstance().getAccountManager().getCurrentAccount();
                            BasicApplication.getInstance().getAccountManager().logout(account, new BasicCallback(context) {
                                @Override
                                protected void updateUI(Result res) {
                                    String requestUrl = String.format(Locale.CHINA, PAGE_URL,
                                            ScWebUtil.getCurrentHost(context), ScWebUtil.getToken(), days);
                                    Intent webIntent = new Intent(context, SimpleWebActivity.class);
                                    webIntent.putExtra("page_url", requestUrl);
                                    // 增加一个防止未登录就退回的处理
                                    Intent backIntent = new Intent(context, LoginActivity.class);
                                    // LoginActivity sits beneath the web page in the started
                                    // stack, so pressing back from the page lands on login.
                                    context.startActivities(new Intent[]{backIntent, webIntent});
                                    Intent exitIntent = new Intent();
                                    exitIntent.setAction(BasicActivity.ACTION_EXIT);
                                    context.sendBroadcast(exitIntent);
                                }
                            });
                        } catch (Exception e) {
                            Log.e(TAG, "AccountService logout error", e);
                        }
                    } else {
                        String requestUrl = String.format(Locale.CHINA, PAGE_URL,
                                ScWebUtil.getCurrentHost(context), ScWebUtil.getToken(), days);
                        // The URL carries the live token and the actual remaining days.
                        Log.d(TAG, "url=" + requestUrl);
                        Intent webIntent = new Intent(context, SimpleWebActivity.class);
                        webIntent.putExtra("page_url", requestUrl);
                        context.startActivity(webIntent);
                    }
                }
            });
        }
        CustomDialog customDialog = builder.create();
        customDialog.setCancelable(false);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.show();
    }
}

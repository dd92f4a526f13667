/*
 * Login screen that signs in with account and password and then sends the server's reply into an
 * SMS step. login() reads and clears the fields, validates them, stores the account and calls
 * smsLogin, whose callback reports through onLogin. The handleResult override maps the reply's
 * status: a not-bound-phone status opens SmsAuthActivity to bind a phone, and a code-sent status
 * opens it to enter the code. onActivityResult then reacts to whichever of those two flows
 * returned.
 */
package cn.drasalio.plugin.tzbank.login;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;

import cn.drasalio.android.Result;
import cn.drasalio.android.activity.SmsAuthActivity;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.std.login.LoginFragment;

import com.alibaba.fastjson.JSONObject;
import com.drasalio.client.exception.DrasalioException;
import com.jalnedex.R;

public class TZBankLoginFragment extends LoginFragment {

    /**
     * Request codes that let onActivityResult tell which SmsAuthActivity flow has finished.
     */
    private final int REQ_SMS_AUTH = 0x01;
    private final int REQ_BIND_PHONE = 0x02;

    public static TZBankLoginFragment newInstance() {
        TZBankLoginFragment fragment = new TZBankLoginFragment();
        return fragment;
    }

    /**
     * Password read in login(). It is kept here because the field is cleared before the SMS step
     * needs the password.
     */
    String mPassword;

    /**
     * The callback builds a status text and passes it to onLogin together with the success flag.
     * On success the text is the bundle's message; on failure it is the error's JSON text. A
     * RemoteException is printed and onLogin is not called.
     */
    private void smsLogin(String account, String password) {
        try {
            mContext.mAccountService.login(account,password,
                    mContext.getCurrentLoginType(), mContext.getServerUrl(),
                    true, true, new BasicCallback(mContext) {

                @Override
                protected void updateUI(Result result) {
                    String stat = "";
                    if(result.isSuccess()) {
                        stat = result.getBundle().getString("message");
                    } else {
                        stat = DrasalioException.getJsonText(result.getError());
                    }
                    onLogin(result.isSuccess(),stat);
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean handleResult(JSONObject result,String message) {
        // When a reply object exists, its stat field replaces the message that was passed in.
        if(result != null){
            message = result.getString("stat");
        }

        String account = mEditUsername.getText().toString();
        Intent intent =new Intent(getActivity(),SmsAuthActivity.class);
        // Both SMS routes require the reply object because the uid comes from it. The method
        // returns true for either route and false for any other status.
        if ("ERR_TZ_NOT_BIND_PHONE".equals(message) && result != null) {
            String uid = result.getString("uid");
            intent.setAction(SmsAuthActivity.ACTION_SMS_BIND_PHONE);
            intent.putExtra("uid",uid);
            startActivityForResult(intent,REQ_BIND_PHONE);
            return true;
        } else if (("OK_SMS_CODE_SEND".equals(message) || "ERR_NOT_REPEAT_SEND".equals(message))
                && result != null) {
            // The code-sent and already-sent statuses both open code entry with uid, phone, resend
            // interval, account and the kept password. The reply must contain interval, because
            // getInteger's Integer is unboxed into an int.
            intent.setAction(SmsAuthActivity.ACTION_SMS_AUTH);
            String uid = result.getString("uid");
            String phone = result.getString("phone");
            int interval = result.getInteger("interval");

            intent.putExtra("uid",uid);
            intent.putExtra("account",account);
            intent.putExtra("phone",phone);
            intent.putExtra("password",mPassword);
            intent.putExtra("interval",interval);
            startActivityForResult(intent,REQ_SMS_AUTH);
            return true;
        }
        return false;

    }

    @Override
    protected void login() {
        // The account is trimmed, but the password is kept exactly as typed. The password field is
        // emptied straight away.
        String account = mEditUsername.getText().toString().trim();
        mPassword = mEditPassword.getText().toString();
        mEditPassword.setText("");

        // Nothing is stored or sent unless checkParams accepts the pair.
        if (mContext.checkParams(account, mPassword)) {
            mContext.storeAccount(account);
            smsLogin(account,mPassword);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK counts. A finished code check goes to the home screen, a finished phone
        // binding shows a toast asking the user to log in again, and anything else is ignored.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_SMS_AUTH:
                    mContext.jumpToHome();
                    break;
                case REQ_BIND_PHONE:
                    mContext.showMsgToast(getString(R.string.bind_phone_success_login_again));
                    break;
                default:
                    break;
            }
        }
    }
}

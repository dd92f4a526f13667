/*
 * Runs the login screen: onCreate hides the action bar, fires a PRE_LOGIN event on the "login"
 * EventHub and shows whatever fragment a handler put on that event. The fragment drives the flow
 * through the public methods: checkParams validates input, server address and network, doLogin
 * calls the account service, and results come back through the OnLoginListener it registers. A
 * successful login stores the account in a most-recent-first list kept in this activity's private
 * preferences. It also sets up AppConfig and ApiUris and starts message and favorites services.
 * Back presses go through a stack of fragment back handlers and a count of attached fragments.
 */
package cn.drasalio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.basic.BasicEvent;
import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.common.FragmentBackListener;
import cn.drasalio.android.config.AppConfig;
import cn.drasalio.android.event.EventHub;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.utils.NetworkHelpers;
import cn.drasalio.android.utils.StringUtil;
import cn.drasalio.favorite.FavoritesSyncService;
import cn.drasalio.message.MessageService;
import cn.drasalio.others.ExtraObjects;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;

import com.alibaba.fastjson.JSONArray;
import com.drasalio.client.ApiUris;
import com.drasalio.client.exception.DrasalioException;
import com.jalnedex.R;

import java.util.Stack;

public class LoginActivity extends BasicActivity {

    private static final String TAG = "LoginActivity";
    public static final String INTENT_AUTH = "intent_auth";
    public static final String INTENT_NORMAL_LOGIN="intent_normal_login";
    /**
     * Holds the launching intent's action; onCreate swaps an empty or null action for
     * INTENT_NORMAL_LOGIN, so fragments never see it empty.
     */
    public String mIntent = INTENT_NORMAL_LOGIN;

    /**
     * Fragments push handlers here through registerFragmentBackListener; onBackPressed asks only
     * the top one and pops it when it does not consume the press.
     */
    Stack<FragmentBackListener> mFragmentBackListener = new Stack<>();

    public SharedPreferences mPreferences;
    /**
     * Goes up by one in onAttachFragment for each attached fragment and down by one per handled
     * back step; at 1 or below, back exits the app.
     */
    private int mChildFragmentCount = 0;
    private OnLoginListener mOnLoginListener;

    @Override
    public int getNeedServiceType() {
        return ACCOUNT_SERVICE;
    }
    
    @Override
    public int getContentViewID() {
        return R.layout.yun_activity_container;
    }

    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Logo;
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        this.onBackPressed();
        return false;
    }

    @Override
    public boolean onHandleLeftActionBarItemClick(int index) {
        if (index == -1) {
            LoginActivity.this.onBackPressed();
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getAction returns null when the launcher set no action, and TextUtils.isEmpty treats
        // null as empty, so both cases end up as normal login.
        mIntent = getIntent().getAction();
        if(TextUtils.isEmpty(mIntent))
            mIntent = INTENT_NORMAL_LOGIN;

        initUIView();
        refreshUIView();

        mPreferences = getPreferences(Context.MODE_PRIVATE);
        checkIPSetting();
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
            }
        });
    }

    private void initUIView() {
        // Keeps the keyboard closed on entry and pans the window instead of resizing it when the
        // keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ActionBar actionBar = getSuActionBar();
        actionBar.setVisibility(View.GONE);
    }

    private void refreshUIView() {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // The event starts without a fragment; a PRE_LOGIN handler on the "login" hub fills
        // event.fragment, which the replace below reads.
        BasicEvent event = new BasicEvent(BasicType.PRE_LOGIN);
        EventHub.getInst("login").dispatchEvent(BasicType.PRE_LOGIN, event);

        trans.replace(R.id.layout_fragment, event.fragment);
        trans.commit();
    }

    @Override
    public void onBackPressed() {
        // With two fragments attached, for example, the top back handler gets the first chance; if
        // it returns false it is popped, the default back runs and the count drops to 1, so the
        // next press exits.
        if (mChildFragmentCount > 1) {
            if (!mFragmentBackListener.isEmpty()) {
                if (mFragmentBackListener.peek().onBackPressed()) {
                    return;
                }
                mFragmentBackListener.pop();
            }
            super.onBackPressed();
            mChildFragmentCount--;
        } else {
            appExit();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        mChildFragmentCount++;
    }

    /**
     * "8080" gives true, "70000" and "-1" give false, and text such as "abc" fails parsing and
     * gives false.
     */
    private boolean isPortInRange(String port) {
        try {
            int value = Integer.parseInt(port);
            return value <= 65535 && value >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Checks the stored server address at startup: it shows a toast and opens SetIpActivity when
     * the IP is empty, the port is empty or the port is out of range.
     */
    private void checkIPSetting() {
        String ip  = getServerIP();
        String port = getServerPort();
        String showMsg = null;
        if(ip.length()<=0){
            showMsg = getString(R.string.empty_input_server_ip);
        }else if(port.length()<=0){
            showMsg = getString(R.string.empty_input_erver_port);
        }else if(isPortInRange(port)){
        }else {
            showMsg = getString(R.string.error_server_port);
        }

        if (showMsg != null){
            showMsgToast(showMsg);
            jumpIpSet();
        }
    }

    /**
     * Checks name, password, IP, port and port range in that order and keeps only the first
     * failure, then checks the network only if all of these passed. A server-address failure also
     * opens SetIpActivity, and any failure reports onLogin(false, "") to the listener.
     */
    public boolean checkParams(String name, String pwd) {
        hideInputMethod();
        String showMsg = null;
        boolean isValid = true;
        // The flag starts true and every failing branch, including the network one, clears it, so
        // after the call it equals the returned value.
        ExtraObjects.settingServerError = true;
        String ip  = getServerIP();
        String port = getServerPort();
        boolean isShowButtom = false;
        if(name.length()<=0){
            showMsg = getString(R.string.empty_input_login_name);
            ExtraObjects.settingServerError = false;
        }else if(pwd.length()<=0){
            showMsg = getString(R.string.empty_input_login_pwd);
            ExtraObjects.settingServerError = false;
        }else if(ip.length()<=0){
            ExtraObjects.settingServerError = false;
            showMsg = getString(R.string.empty_input_server_ip);
            isShowButtom = true;
        }else if(port.length()<=0){
            ExtraObjects.settingServerError = false;
            showMsg = getString(R.string.empty_input_erver_port);
            isShowButtom = true;
        }else if(isPortInRange(port)){
        }else {
            ExtraObjects.settingServerError = false;
            showMsg = getString(R.string.error_server_port);
            isShowButtom = true;
        }

        // Example: every field is filled and the port is "443", but there is no network, so
        // showMsg is still null and the network_invalid text is used.
        if(showMsg == null && NetworkHelpers.isNetworkAvailable(this)){
        }else {
            isValid = false;
            if(showMsg == null) {
                showMsg = getString(R.string.network_invalid);
                ExtraObjects.settingServerError = false;
            }
        }


        if(isValid == false){
            showMsgToast(showMsg);
            if(isShowButtom) {
                jumpIpSet();
            }
            if (mOnLoginListener != null) {
                mOnLoginListener.onLogin(false,"");
            }
        }

        return isValid;
    }

    public void doLogin(String account, String pwd) {
        // Copied into finals so the anonymous callback can use the account name and server URL
        // after login returns.
        final String name = account;
        final String ipuri = getServerUrl();
        try {
            mAccountService.login(
                    account, pwd, getCurrentLoginType(),
                    ipuri, true, false, new BasicCallback(LoginActivity.this) {
                        @Override
                        protected void updateUI(Result result) {
                            boolean success = result.isSuccess();
                            String message = result.getBundle().getString("message");
                            if (success) {
                                // Local setup runs before the listener hears of success, so the
                                // account list, AppConfig and ApiUris are already updated when the
                                // fragment reacts.
                                onLogin(name, ipuri);

                                if (mOnLoginListener != null) {
                                    mOnLoginListener.onLogin(true,message);
                                }

                            } else {
                                loginFail(result, name, ipuri);
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "meet exception when checkParams ", e);
            e.printStackTrace();
        }
    }

    private void loginFail(Result result, String name, String ipuri) {
        // Only DrasalioException failures reach the listener; other errors leave it without a
        // callback.
        if (result.getError() != null) {
            Throwable error = result.getError();
            if (error instanceof DrasalioException) {
                String msg = ((DrasalioException) error).getExtraText();

                if (mOnLoginListener != null) {
                    mOnLoginListener.onLogin(false,msg);
                }
            }
        }
    }

    private void onLogin(String name, String ipuri) {
        // The account is saved first, so the name moves to the front of the stored list before the
        // services start.
        storeAccount(name);
        AppConfig.init(name);
        ApiUris.changeUri(ipuri);

        MessageService.handleService(this, 2, 60 * 1000);


        //读取远程收藏
        FavoritesSyncService.syncFavorites(this);
    }


    public void jumpToHome() {
        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    public void jumpSeekPassword() {
        String ip  = getServerIP();
        String port = getServerPort();
        String ipuri = StringUtil.getServerUri(getServerHttp(), ip, port);
        ApiUris.changeUri(ipuri);

        Intent intent = new Intent(LoginActivity.this, SimpleWebActivity.class);
        String retstr = ApiUris.URI_SASS_FORGET_PASSWORD;
        intent.putExtra("page_url", retstr);
        Log.i("Bug", "host " + retstr);
        startActivity(intent);
    }

    public void jumpIpSet(){
        Intent intent = new Intent(LoginActivity.this, SetIpActivity.class);
        startActivity(intent);
    }

    public JSONArray getAccountList() {
        JSONArray ret;
        String accounts = "[]";
        try {
            // A non-string value stored under this key throws ClassCastException; the catch
            // replaces it with an empty array, and "[]" is then parsed.
            accounts = mPreferences.getString("account_list", "[]");
        } catch (ClassCastException e) {
            e.printStackTrace();
            mPreferences.edit().remove("account_list").apply();
            mPreferences.edit().putString("account_list","[]").apply();
        }
        ret = JSONArray.parseArray(accounts);
        return ret;
    }

    public void storeAccount(String accountname) {
        JSONArray accounts = getAccountList();

        // An existing name swaps places with the first entry rather than shifting the others, so
        // [a, b, c] with c logging in becomes [c, b, a].
        if (accounts.contains(accountname)) {
            String first = accounts.getString(0);
            int index = accounts.indexOf(accountname);
            accounts.set(0, accountname);
            accounts.set(index, first);
        } else {
            accounts.add(0, accountname);
        }
        while (accounts.size() > 5) accounts.remove(accounts.size() - 1);
        mPreferences.edit().putString("account_list", accounts.toJSONString()).apply();
    }

    public void registerFragmentBackListener(FragmentBackListener onFragmentBackListener) {
        mFragmentBackListener.push(onFragmentBackListener);
    }

    public void setOnLoginListener(OnLoginListener listener) {
        // Only one listener is kept; a later call replaces the earlier one, and passing null stops
        // the callbacks.
        mOnLoginListener = listener;
    }

    public interface OnLoginListener {
        void onLogin(boolean result, String msg);
    }
}

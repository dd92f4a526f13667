/*
 * Screen that hosts a security-code fragment. On create it hides the action bar. It then fills
 * R.id.layout_fragment with whatever fragment a listener sets on a PRE_SECURITY event sent through
 * the "security" EventHub. The public methods check a code, go home, or log out and go to login.
 * Pressing back reports RESULT_CANCELED to the caller.
 */
package cn.drasalio.android.security;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import cn.drasalio.android.BasicApplication;
import cn.drasalio.android.Result;
import cn.drasalio.android.activity.HomeActivity;
import cn.drasalio.android.activity.LoginActivity;
import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.basic.BasicEvent;
import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.config.AppConfig;
import cn.drasalio.android.event.EventHub;
import cn.drasalio.android.log.Log;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;

import com.jalnedex.R;

/**
 * 隐私界面
 */
public class SecurityActivity extends BasicActivity {

    private final static String TAG = "SecurityActivity";

    public static final String OPEN_MODEL = "open_model";
    /**
     * 验证
     */
    public static final int MODEL_VERIFY = 1;
    /**
     * 设置密码
     */
    public static final int MODEL_SET = 2;

    @Override
    public int getNeedServiceType() {
        // Requests the account service type from BasicActivity.
        return ACCOUNT_SERVICE;
    }

    @Override
    public int getContentViewID() {
        return R.layout.yun_activity_container;
    }

    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Empty;
    }

    /**
     * 初始化view
     */
    private void initUIView() {
        ActionBar actionBar = getSuActionBar();
        actionBar.setVisibility(View.GONE);
    }

    /**
     * 刷新界面
     */
    private void refreshUIView() {
        // replace uses event.fragment as it stands once dispatchEvent returns, so a listener must
        // set the fragment during dispatch.
        FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
        BasicEvent event = new BasicEvent(BasicType.PRE_SECURITY);
        EventHub.getInst("security").dispatchEvent(BasicType.PRE_SECURITY, event);
        manager.replace(R.id.layout_fragment, event.fragment);
        manager.commit();
    }
    /**
     * 校验密码是否正确
     */
    public boolean doVerifyCode(String code) {
    	// equals is called on the stored code, so a null input simply fails to match.
    	return AppConfig.SecurityConfig.getCurrentSecurityCode().equals(code);
    }
    /**
     * 重新登录
     */
    public void jumpToLogin() {
        try {
            // Navigation waits for the logout callback and runs whatever the result is. If logout
            // cannot be started, the error is only logged and the user stays on this screen.
            BasicApplication.getInstance().getAccountManager().logout(getCurrentAccount(), new BasicCallback(this) {
            	@Override
				protected void updateUI(Result result) {
					Intent intent = new Intent(SecurityActivity.this, LoginActivity.class);
                    startActivity(intent);
                    // Finishing keeps back navigation from returning to this screen after login
                    // starts.
                    finish();
				}
            });
        } catch (Exception e) {
            Log.e(TAG, "AccountService logout error", e);
        }
    }

    /**
     * 跳转到首页
     */
    public void jumpToHome() {
        Intent intent = new Intent(SecurityActivity.this, HomeActivity.class);
        startActivity(intent);
        // Finishing removes this screen once home is shown.
        finish();
    }
    
    @Override
	public void onBackPressed() {
    	// The cancelled result is set before the default handling finishes the activity, so the
    	// caller sees it.
    	this.setResult(RESULT_CANCELED);
    	super.onBackPressed();
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The action bar is hidden before the fragment is placed.
    	initUIView();
    	refreshUIView();
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        // Returning false leaves action bar clicks unhandled.
        return false;
    }

    @Override
    public boolean onHandleLeftActionBarItemClick(int position) {
        return false;
    }
}

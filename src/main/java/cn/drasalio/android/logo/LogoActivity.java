package cn.drasalio.android.logo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.io.Serializable;

import androidx.fragment.app.FragmentTransaction;

import cn.drasalio.android.activity.HomeActivity;
import cn.drasalio.android.activity.LoginActivity;
import cn.drasalio.android.activity.WelcomeActivity;
import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.basic.BasicEvent;
import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.EventHub;
import cn.drasalio.android.security.SecurityActivity;
import cn.drasalio.android.upgrade.UpdateActivity;
import cn.drasalio.android.upgrade.UpdateManager;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;

import com.drasalio.client.model.UpGradeInfo;
import com.jalnedex.R;

/**
 * 启动界面
 *   显示 PRE_LOGO 事件给出的 fragment (std LogoFragment 或插件的), 由其决定跳转
 */
public class LogoActivity extends BasicActivity {

    private final static String TAG = "LogoActivity";

    /**
     * The logo fragments log in (account service, 1) and look up groups (action service, 2).
     */
    @Override
    public int getNeedServiceType() {
        return ACCOUNT_SERVICE | ACTION_SERVICE;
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
        FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
        BasicEvent event = new BasicEvent(BasicType.PRE_LOGO);
        // Listeners on the "logo" hub fill event.fragment before it is placed in the layout.
        EventHub.getInst("logo").dispatchEvent(BasicType.PRE_LOGO, event);
        manager.replace(R.id.layout_fragment, event.fragment);
        manager.commit();
    }

    /**
     * 检查新版本, 有新版本时显示升级提示
     */
    public void checkVersion() {
        UpdateManager.checkUpdate(this, getCurrentAccount(), new UpdateManager.IUpdateCallback() {
            @Override
            public void onNewVersion(UpGradeInfo info) {
                Intent intent = new Intent(LogoActivity.this, UpdateActivity.class);
                intent.putExtra(UpdateActivity.EXTRA_VERSION, (Serializable) info);
                startActivity(intent);
            }

            @Override
            public void onNoVersion() {
            }
        });
    }

    /**
     * 跳转到引导页
     */
    public void jumpToGuide() {
        Intent intent = new Intent(LogoActivity.this, WelcomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 跳转到登录页
     */
    public void jumpToLogin() {
        Intent intent = new Intent(LogoActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 跳转到本地密码校验
     */
    public void jumpToSecurityCheck() {
        Intent intent = new Intent(LogoActivity.this, SecurityActivity.class);
        intent.putExtra(SecurityActivity.OPEN_MODEL, SecurityActivity.MODEL_VERIFY);
        startActivity(intent);
        finish();
    }

    /**
     * 跳转到首页
     */
    public void jumpToHome() {
        Intent intent = new Intent(LogoActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 跳转到首页并打开指定目录; HomeActivity passes the directory on to the file tab only for
     * select_part 1.
     */
    public void jumpToHomeAndGroup(long gid, long fid, long parent, String name) {
        Intent intent = new Intent(LogoActivity.this, HomeActivity.class);
        intent.putExtra("select_part", 1);
        intent.putExtra("current_gid", gid);
        intent.putExtra("current_fid", fid);
        intent.putExtra("current_parent", parent);
        intent.putExtra("current_name", name);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUIView();
        refreshUIView();
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        return false;
    }

    @Override
    public boolean onHandleLeftActionBarItemClick(int position) {
        return false;
    }
}

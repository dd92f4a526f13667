/*
 * Hosts the settings screen and the account actions its fragment calls into. The content is not
 * shown in onCreate; onServiceConnected counts connections of the account, action and transport
 * services, and only after three such callbacks does refreshUIView fetch the settings fragment
 * from the "setting" event hub and place it in the container. The public methods show the about
 * page, confirm and perform logout, run a user-started upgrade check and refresh the user info.
 * Back key presses go through a double-press exit helper.
 */
package cn.drasalio.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import cn.drasalio.android.BasicApplication;
import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.basic.BasicEvent;
import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.EventHub;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.upgrade.UpdateManager;
import cn.drasalio.android.user.UserInfo;
import cn.drasalio.android.util.ResUtil;
import cn.drasalio.android.utils.Preferences;
import cn.drasalio.message.NoticeReceiver;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.CustomDialog;

import com.jalnedex.R;
import com.jalnedex.util.DoubleBackExitHelper;

public class SettingActivity extends BasicActivity {
    private static final String TAG = SettingActivity.class.getSimpleName();

    public static final String UPDATE_USERINFO_BROADCAST = "cn.drasalio.android.user.update";
    private ActionBar          mActionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUIView();
    }

    private void initUIView() {
        setTitle(getString(R.string.title_set_center));
        mActionBar = getSuActionBar();
        mActionBar.setLeftIcon(ResUtil.getDrawable(this, R.drawable.ic_close));
        // The left close icon is set but hidden, so leaving normally goes through the back key
        // handler.
        mActionBar.setLeftActionBarVisiable(View.GONE);
    }

    private void refreshUIView() {
        // Replaces the layout_fragment container with the fragment that the PRE_SETTING listener
        // of the "setting" hub supplies (std SettingFragment unless a plugin ranks higher).
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        BasicEvent event = new BasicEvent(BasicType.PRE_SETTING);
        EventHub.getInst("setting").dispatchEvent(BasicType.PRE_SETTING, event);
        // event.fragment is whatever the dispatched listeners left in the event; nothing here
        // checks it before use.
        fragmentTransaction.replace(R.id.layout_fragment, event.fragment);
        fragmentTransaction.commit();
    }

    @Override
    public int getContentViewID() {
        return R.layout.yun_activity_container;
    }

    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Back;
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        int id = item.getItemId();
        switch (id) {
        default:
            break;
        }
        return true;
    }

    @Override
    public boolean onHandleLeftActionBarItemClick(int viewId) {
        finish();
        return false;
    }

    @Override
    public int getNeedServiceType() {
        // These three services are the ones onServiceConnected counts before showing the settings
        // fragment.
        int service = ACCOUNT_SERVICE | ACTION_SERVICE | TRANSPORT_SERVICE;
        return service;
    }

    public void doAppAbout() {
        Intent intent= new Intent(SettingActivity.this, AboutActivity.class);
        startActivity(intent);
    }

    public void doLogout() {
        // Logout happens only after the positive button; the negative button passes no listener,
        // so it only dismisses the dialog.
        new CustomDialog.Builder(SettingActivity.this).setTitle(R.string.exit_app_title)
                .setMessage(getString(R.string.exit_app_msg))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        _doLogout();
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    public void doCheckUpgrade(final UpdateManager.IUpdateCallback callback) {
        // Posted to mHandler rather than run directly; the flag marking a user-started check is
        // written before checkUpdate is called.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Preferences.getCommon(SettingActivity.this).edit().putBoolean("config_check_by_user", true)
                        .apply();
                UpdateManager.checkUpdate(SettingActivity.this, getCurrentAccount(), callback);
            }
        });
    }

    private void _doLogout() {
        try {
            BasicApplication.getInstance().getAccountManager().logout(getCurrentAccount(), new BasicCallback(this) {
                @Override
                protected void updateUI(Result result) {
                    // After a logout result the login screen is started before appExit, and the
                    // notice receiver is told about the logout afterwards.
                    Intent i = new Intent(SettingActivity.this, LoginActivity.class);
                    startActivity(i);
                    appExit();
                    NoticeReceiver.onLogout();
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while starting the logout call are caught here; the callback
            // runs later and is outside this try.
            Log.e(TAG, "AccountService logout error", e);
        }
    }

    public void addBroadcast(UserInfo userInfo) {
    }

    public void updateUser() {
        try {
            BasicApplication.getInstance().getAccountManager().updateUserInfo(getCurrentAccount(), new BasicCallback(
                    this) {
                @Override
                protected void updateUI(Result result) {
                    // On failure null is passed on, and addBroadcast receives it either way; in
                    // this class addBroadcast does nothing.
                    UserInfo newUserInfo = null;
                    if (result.isSuccess()) {
                        newUserInfo = ((UserInfo) result.getResult());
                    }
                    addBroadcast(newUserInfo);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    int                  connectedCount = 0;
    /**
     * Helper that handles every back key press for this screen and decides whether to exit.
     */
    DoubleBackExitHelper doubleClick = new DoubleBackExitHelper(this);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return doubleClick.handleBackKey(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onServiceConnected(int serviceType) {
        super.onServiceConnected(serviceType);
        // Counts connection callbacks rather than distinct services, so a repeated callback for
        // one type also adds to the count.
        switch (serviceType) {
        case ACCOUNT_SERVICE:
            connectedCount++;
            break;
        case ACTION_SERVICE:
            connectedCount++;
            break;
        case TRANSPORT_SERVICE:
            connectedCount++;
            break;
        default:
            break;
        }

        // The count is reset, so the fragment is replaced again only after another three counted
        // connections.
        if (connectedCount >= 3) {
            connectedCount = 0;
            refreshUIView();
        }
    }
}

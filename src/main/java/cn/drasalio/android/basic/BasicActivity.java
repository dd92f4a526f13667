package cn.drasalio.android.basic;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.drasalio.android.ActionBarActivity;
import cn.drasalio.android.BasicApplication;
import cn.drasalio.android.MidConstants;
import cn.drasalio.android.Result;
import cn.drasalio.android.favorites.IFavoritesActionService;
import cn.drasalio.android.file.IFileActionService;
import cn.drasalio.android.filehistory.IFileHistoryActionService;
import cn.drasalio.android.filesubscribe.IFileSubscribeActionService;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.media.IMediaService;
import cn.drasalio.android.message.IMessageActionService;
import cn.drasalio.android.share.IShareService;
import cn.drasalio.android.trans.ITransService;
import cn.drasalio.android.user.IAccountService;
import cn.drasalio.android.user.UserInfo;
import cn.drasalio.android.util.ResUtil;
import cn.drasalio.android.utils.Preferences;
import cn.drasalio.android.utils.StringUtil;
import cn.drasalio.android.view.IViewActionService;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;

import com.jalnedex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the cloud-drive screens: an action bar above the content of getContentViewID(), and
 * the sub-services of DrasalioService that getNeedServiceType() asks for, bound by their
 * MidConstants.ACTION_SERV_* action.
 * <p>
 * getNeedServiceType() is a bitmask of the *_SERVICE flags, e.g. ACCOUNT_SERVICE | ACTION_SERVICE
 * | SHARE_SERVICE = 11. Each flag's field is set when its service connects, and then
 * onServiceConnected(flag) runs on the main thread.
 */
public abstract class BasicActivity extends AppCompatActivity implements ActionBarActivity {
    private static final String TAG = "BasicActivity";

    public static final int ACCOUNT_SERVICE = 0x1;
    public static final int ACTION_SERVICE = 0x2;
    public static final int TRANSPORT_SERVICE = 0x4;
    public static final int SHARE_SERVICE = 0x8;
    public static final int VIEW_SERVICE = 0x10;
    public static final int MESSAGE_SERVICE = 0x20;
    public static final int FILE_SUBSCRIBE_SERVICE = 0x40;
    public static final int FILE_HISTORY_SERVICE = 0x80;
    public static final int MEDIA_SERVICE = 0x100;
    public static final int FAVORITES_SERVICE = 0x200;

    /**
     * Broadcast sent by appExit() (and after a logout) to what runs in the background for the
     * screens, e.g. MessageService, which stops on it.
     */
    public static final String ACTION_EXIT = "cn.drasalio.android.ACTION_EXIT";

    /** The account service's preferences (see UserServiceImpl). */
    private static final String ACCOUNT_PREF_NAME = "sc_account_serv";
    private static final String ACCOUNT_PREF_KEY_CURRENT = "sc_current_account";
    /** The login type a server takes by default; the account service asks the server for its own. */
    private static final String DEFAULT_LOGIN_TYPE = "name";

    /** Screens that are open, for appExit(). */
    private static final List<Activity> sActivities = new ArrayList<Activity>();

    public int SCREEN_WIDTH;
    public int SCREEN_HEIGHT;

    public IAccountService mAccountService;
    public IFileActionService mActionService;
    public ITransService mTransService;
    public IShareService mShareService;
    public IViewActionService mViewService;
    public IMessageActionService mMsgService;
    public IFileSubscribeActionService mFileSubscribeService;
    public IFileHistoryActionService mFileHistoryService;
    public IMediaService mMediaService;
    public IFavoritesActionService mFavoritesActionService;

    protected Handler mHandler = new Handler();

    /** Values a screen hands on to the screen it starts next. */
    public Bundle extras;

    private ActionBar mActionBar;
    private FrameLayout mContentView;
    private final List<ServiceConnection> mConnections = new ArrayList<ServiceConnection>();

    /**
     * The layout shown below the action bar.
     */
    public abstract int getContentViewID();

    /**
     * The *_SERVICE flags of the services this screen binds; 0 binds none.
     */
    public int getNeedServiceType() {
        return 0;
    }

    /**
     * Runs on the main thread once the service of the flag is bound and its field is set.
     */
    protected void onServiceConnected(int serviceType) {
    }

    /**
     * Runs on the main thread when the service of the flag was lost; its field is null by then.
     */
    protected void onServiceDisConnected(int serviceType) {
    }

    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Back;
    }

    /**
     * The left item (back) of the action bar was clicked.
     *
     * @return true when handled; otherwise the screen goes back
     */
    public boolean onHandleLeftActionBarItemClick(int position) {
        return false;
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (sActivities) {
            sActivities.add(this);
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        SCREEN_WIDTH = dm.widthPixels;
        SCREEN_HEIGHT = dm.heightPixels;
        int layout = getContentViewID();
        if (layout != 0) {
            setContentView(layout);
        }
        bindServices();
    }

    @Override
    protected void onDestroy() {
        unbindServices();
        synchronized (sActivities) {
            sActivities.remove(this);
        }
        super.onDestroy();
    }

    //
    // layout and action bar
    //

    @Override
    public int createLayout() {
        return R.layout.gd_content_normal;
    }

    private void ensureLayout() {
        if (mContentView != null) {
            return;
        }
        super.setContentView(createLayout());
        mActionBar = (ActionBar) findViewById(R.id.gd_action_bar);
        mContentView = (FrameLayout) findViewById(R.id.gd_action_bar_content_view);
        mActionBar.setType(getActionBarType());
        mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
            @Override
            public void onActionBarItemClicked(int position) {
                if (position == ActionBar.OnActionBarListener.HOME_ITEM) {
                    if (!onHandleLeftActionBarItemClick(position)) {
                        onBackPressed();
                    }
                } else {
                    onHandleActionBarItemClick(mActionBar.getItem(position), position);
                }
            }
        });
    }

    @Override
    public void onPreContentChanged() {
    }

    @Override
    public void setContentView(int layoutResID) {
        ensureLayout();
        onPreContentChanged();
        mContentView.removeAllViews();
        getLayoutInflater().inflate(layoutResID, mContentView);
        onContentChanged();
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ensureLayout();
        onPreContentChanged();
        mContentView.removeAllViews();
        mContentView.addView(view, params);
        onContentChanged();
    }

    @Override
    public ActionBar getSuActionBar() {
        ensureLayout();
        return mActionBar;
    }

    @Override
    public FrameLayout getContentView() {
        ensureLayout();
        return mContentView;
    }

    /**
     * The icon of the action bar's left (back) item.
     */
    public void setLeftActionBar(int iconResId) {
        getSuActionBar().setLeftIcon(ResUtil.getDrawable(this, iconResId));
    }

    @Override
    public ActionBarItem addActionBarItem(ActionBarItem item) {
        return addActionBarItem(item, 0);
    }

    /**
     * @param itemId the id that item.getItemId() gives in onHandleActionBarItemClick
     */
    @Override
    public ActionBarItem addActionBarItem(ActionBarItem item, int itemId) {
        getSuActionBar().addItem(item, itemId);
        return item;
    }

    //
    // services
    //

    private void bindServices() {
        int type = getNeedServiceType();
        bind(type, ACCOUNT_SERVICE, MidConstants.ACTION_SERV_ACCOUNT);
        bind(type, ACTION_SERVICE, MidConstants.ACTION_SERV_ACTION);
        bind(type, TRANSPORT_SERVICE, MidConstants.ACTION_SERV_TRANS);
        bind(type, SHARE_SERVICE, MidConstants.ACTION_SERV_SHARE);
        bind(type, VIEW_SERVICE, MidConstants.ACTION_SERV_VIEW);
        bind(type, MESSAGE_SERVICE, MidConstants.ACTION_SERV_MESSAGE);
        bind(type, FILE_SUBSCRIBE_SERVICE, MidConstants.ACTION_SERV_FILE_SUBSCRIBE);
        bind(type, FILE_HISTORY_SERVICE, MidConstants.ACTION_SERV_HISTORY);
        bind(type, MEDIA_SERVICE, MidConstants.ACTION_SERV_MEDIA);
        bind(type, FAVORITES_SERVICE, MidConstants.ACTION_SERV_FAVORITES);
    }

    private void bind(int type, int flag, String action) {
        if ((type & flag) == 0) {
            return;
        }
        ServiceConnection connection = new FlagConnection(flag);
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        if (getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            mConnections.add(connection);
        } else {
            Log.w(TAG, "Can not bind " + action);
        }
    }

    private void unbindServices() {
        for (ServiceConnection connection : mConnections) {
            try {
                getApplicationContext().unbindService(connection);
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }
        mConnections.clear();
    }

    private void setService(int flag, IBinder service) {
        switch (flag) {
            case ACCOUNT_SERVICE:
                mAccountService = IAccountService.Stub.asInterface(service);
                break;
            case ACTION_SERVICE:
                mActionService = IFileActionService.Stub.asInterface(service);
                break;
            case TRANSPORT_SERVICE:
                mTransService = ITransService.Stub.asInterface(service);
                break;
            case SHARE_SERVICE:
                mShareService = IShareService.Stub.asInterface(service);
                break;
            case VIEW_SERVICE:
                mViewService = IViewActionService.Stub.asInterface(service);
                break;
            case MESSAGE_SERVICE:
                mMsgService = IMessageActionService.Stub.asInterface(service);
                break;
            case FILE_SUBSCRIBE_SERVICE:
                mFileSubscribeService = IFileSubscribeActionService.Stub.asInterface(service);
                break;
            case FILE_HISTORY_SERVICE:
                mFileHistoryService = IFileHistoryActionService.Stub.asInterface(service);
                break;
            case MEDIA_SERVICE:
                mMediaService = IMediaService.Stub.asInterface(service);
                break;
            case FAVORITES_SERVICE:
                mFavoritesActionService = IFavoritesActionService.Stub.asInterface(service);
                break;
            default:
                break;
        }
    }

    private class FlagConnection implements ServiceConnection {
        private final int mFlag;

        FlagConnection(int flag) {
            mFlag = flag;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // the field is set at once; the screen's hook runs on the main thread
            setService(mFlag, service);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BasicActivity.this.onServiceConnected(mFlag);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            setService(mFlag, null);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onServiceDisConnected(mFlag);
                }
            });
        }
    }

    //
    // account and server
    //

    /**
     * The current account; "" when none is logged in.
     */
    public String getCurrentAccount() {
        try {
            if (mAccountService != null) {
                return mAccountService.getCurrentAccount();
            }
        } catch (RemoteException e) {
            handleActionException(e);
        }
        // not bound yet: the account service keeps the current account in its preferences
        return getSharedPreferences(ACCOUNT_PREF_NAME, Context.MODE_PRIVATE)
                .getString(ACCOUNT_PREF_KEY_CURRENT, "");
    }

    /**
     * Asks the account service whether the account is still logged in (its token is checked and
     * refreshed with the server); action gets the answer on the main thread, false when no account
     * service is bound.
     */
    public void isLogined(String account, final Action<Boolean> action) {
        IAccountService service = mAccountService;
        if (service == null && BasicApplication.getInstance().isAccountManagerReady()) {
            service = BasicApplication.getInstance().getAccountManager();
        }
        if (service == null) {
            action.onDone(false);
            return;
        }
        try {
            service.isLogined(account, new BasicCallback(this) {
                @Override
                protected void updateUI(Result res) {
                    action.onDone(res.isSuccess());
                }
            });
        } catch (RemoteException e) {
            handleActionException(e);
            action.onDone(false);
        }
    }

    /**
     * The current user's name and quota; null when the account service is not bound or knows no
     * such user.
     */
    public UserInfo getCurrentUserInfo() {
        IAccountService service = mAccountService;
        if (service == null && BasicApplication.getInstance().isAccountManagerReady()) {
            service = BasicApplication.getInstance().getAccountManager();
        }
        if (service == null) {
            return null;
        }
        try {
            return service.getUserInfo(getCurrentAccount());
        } catch (RemoteException e) {
            handleActionException(e);
            return null;
        }
    }

    /**
     * The nickname of the current user, or the account when it has none.
     */
    public String getUserNickName() {
        UserInfo info = getCurrentUserInfo();
        if (info != null && !TextUtils.isEmpty(info.getmUserName())) {
            return info.getmUserName();
        }
        return getCurrentAccount();
    }

    /**
     * The login type handed to IAccountService.login; the account service asks the server
     * (/conf/api/features) which type it takes.
     */
    public String getCurrentLoginType() {
        return DEFAULT_LOGIN_TYPE;
    }

    public String getServerIP() {
        return Preferences.getCommon(this).getString("server_ip", "");
    }

    public String getServerPort() {
        return Preferences.getCommon(this).getString("server_port", "");
    }

    /**
     * "http" or "https".
     */
    public String getServerHttp() {
        String http = Preferences.getCommon(this).getString("server_https", "");
        return TextUtils.isEmpty(http) ? "http" : http;
    }

    public String getServerUrl() {
        return StringUtil.getServerUri(getServerHttp(), getServerIP(), getServerPort());
    }

    public String GetDeviceName() {
        return Build.MODEL;
    }

    //
    // messages
    //

    public void showMsgToast(String msg) {
        BasicApplication app = BasicApplication.getInstance();
        if (app.getToastUtil() != null) {
            app.getToastUtil().showToast(msg);
        } else {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showMsgToast(String msg, int duration) {
        Toast.makeText(getApplicationContext(), msg, duration).show();
    }

    public void showNoSDcardMsgToast() {
        showMsgToast(getString(R.string.sdcard_invalid));
    }

    public void showNoNetworkMsgToast() {
        showMsgToast(getString(R.string.no_network_error));
    }

    /**
     * Shows or hides the empty-list view, with the message msgResId in its text view textViewId.
     */
    public void showEmptyView(View emptyView, int textViewId, boolean show, int msgResId) {
        if (emptyView == null) {
            return;
        }
        if (show) {
            View text = emptyView.findViewById(textViewId);
            if (text instanceof TextView) {
                ((TextView) text).setText(msgResId);
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void hideInputMethod() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * A service call answered with an error: it is told to the user.
     */
    public void handleActionResult(Result result) {
        Throwable error = result == null ? null : result.getError();
        if (error == null) {
            return;
        }
        Log.w(TAG, "Service call failed", error);
        showMsgToast(error.getMessage() != null ? error.getMessage() : error.toString());
    }

    /**
     * A call to a service failed: logged and told to the user.
     */
    public void handleActionException(Exception e) {
        Log.e(TAG, "Service call failed", e);
        showMsgToast(e.getMessage() != null ? e.getMessage() : e.toString());
    }

    /**
     * Closes every open screen of the app and tells the background (ACTION_EXIT).
     */
    public void appExit() {
        List<Activity> activities;
        synchronized (sActivities) {
            activities = new ArrayList<Activity>(sActivities);
        }
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        Intent intent = new Intent(ACTION_EXIT);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}

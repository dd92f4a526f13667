/*
 * Abstract base activity that hides the action bar, inflates the layout from getContentView, hands
 * the root view to onCreateView, registers with SessionManager and sizes an optional status-bar
 * strip. On each resume it reads the AppConstants flags to decide whether the app came back from
 * the background and, if so, starts fingerprint login, gesture-lock verification or a fresh login.
 * Toast helpers reuse one Toast, and static helpers report network and Wi-Fi state.
 */
package com.jalnedex.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.activity.LoginAndRegister.LoginActivity;
import com.jalnedex.activity.lock.VerifyLoginLockScreenActivity;
import com.jalnedex.activity.lock.util.GestureLockUtil;
import com.jalnedex.common.AppConstants;
import com.jalnedex.util.SessionManager;

import java.lang.reflect.Field;

/**
 * 压后台回来状态恢复处理
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The "preferences" file, whose "chivalrous_num" value names the per-user preferences file.
     */
    private SharedPreferences pref;
    /**
     * Per-user preferences; assigned only when "chivalrous_num" exists, so it can be null.
     */
    private SharedPreferences UserPref;

    /**
     * One Toast is kept so each new message cancels the one still showing.
     */
    private Toast mToast;

    private View mParentView;

    protected abstract int getContentView();

    protected abstract void onCreateView(View rootView);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pref=BaseActivity.this.getSharedPreferences("preferences", MODE_PRIVATE);
        if (pref.contains("chivalrous_num")) {
            UserPref=BaseActivity.this.getSharedPreferences(pref.getString("chivalrous_num", ""), MODE_PRIVATE);
        }
        SessionManager.getInstance().addActivity(this);

        // Wrapped in try so a failure hiding the action bar does not stop the activity from being
        // created.
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar!=null){
                actionBar.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Inflated with a null parent, so the root's layout_ attributes are not applied; if
            // inflation fails mParentView stays null and onCreateView receives null.
            mParentView = LayoutInflater.from(BaseActivity.this)
                    .inflate(getContentView(), null);
            setContentView(mParentView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        onCreateView(mParentView);
        // The safe box layout is left out of the translucent status-bar setup.
        if(R.layout.fragment_safe_box != getContentView()){
            initState();

        }
    }

    /**
     * Reads the internal status_bar_height dimension id by reflection and converts it to pixels;
     * any failure returns 0, which collapses ll_bar to zero height.
     */
    private int getStatusBarHeight() {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object dimenInstance = c.newInstance();
            Field field = c.getField("status_bar_height");
            int statusBarHeightId = Integer.parseInt(field.get(dimenInstance).toString());
            return getResources().getDimensionPixelSize(statusBarHeightId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return 0;
    }

    /**
     * From API 19 the status bar is made translucent so content draws beneath it, and ll_bar, if
     * the layout has one, is shown and given the status-bar height; its parent must be a
     * RelativeLayout or the cast throws ClassCastException.
     */
    private void initState(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            //设置自定义状态栏的高度
            LinearLayout ll_bar = (LinearLayout) findViewById(R.id.ll_bar);
            if (ll_bar!=null){
                ll_bar.setVisibility(View.VISIBLE);
                int height = getStatusBarHeight();
                RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) ll_bar.getLayoutParams();
                layoutParams.height=height;
                ll_bar.setLayoutParams(layoutParams);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        SessionManager.getInstance().removeActivity(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(BaseActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // When isInnerJump is set both flags are cleared and the lock check below still runs; when
        // only isBackground is set the two-minute rule decides; when neither is set onResume
        // returns with no check.
        if(AppConstants.isInnerJump){

            AppConstants.isInnerJump = false;
            AppConstants.isBackground = false;
        } else if(AppConstants.isBackground){

            AppConstants.isInnerJump = false;
            AppConstants.isBackground = false;
            // 两分钟内不重复弹框
            Long newNum = System.currentTimeMillis();
            // With backgroundTime 1000 and now 60000 the gap 59000 is under 120000 ms, so no
            // prompt; at now 200000 the gap passes and the check runs. backgroundTime is reset to
            // 0 on both paths, and a 0 gives a gap equal to the current epoch millis.
            if(newNum - AppConstants.backgroundTime < 120000){
                AppConstants.backgroundTime = 0;
                return;
            }
            AppConstants.backgroundTime = 0;
        }else{
            return;
        }
        isHomeOrScreen();
    }

    /**
     * Re-reads the per-user file, then picks one screen in priority order: fingerprint login if
     * "fingerprint" is true, gesture verification if a lock is enabled with a non-empty pattern,
     * otherwise a login when no gesture lock is enabled; an enabled lock with an empty pattern
     * launches nothing.
     */
    private void isHomeOrScreen() {
        if (pref.contains("chivalrous_num")) {
            UserPref=BaseActivity.this.getSharedPreferences(pref.getString("chivalrous_num", ""), MODE_PRIVATE);
        }
        if (pref.contains("chivalrous_num") && UserPref.contains("fingerprint") && UserPref.getBoolean("fingerprint", false)) {
            doSomethingFingerPrint();
        }else if(GestureLockUtil.isLockEnabled(getBaseContext())&& GestureLockUtil.getPattern(getBaseContext()).length > 0){
            doSomethingOnScreenOff();
        }else if(!GestureLockUtil.isLockEnabled(getBaseContext())){
            //未设置锁屏密码时重新登录
            reloginOnScreenOff();
        }
    }

    /**
     * Opens gesture-lock verification with extra "current" set to 1.
     */
    private void doSomethingOnScreenOff() {
        Intent i = new Intent();
        i.setClass(getBaseContext(), VerifyLoginLockScreenActivity.class);
        i.putExtra("current", 1);
        startActivity(i);
    }

    /**
     * Same login launch as reloginOnScreenOff plus isFinger set to true, which selects the
     * fingerprint path.
     */
    private void doSomethingFingerPrint() {
        Intent i = new Intent();
        i.setClass(getBaseContext(), LoginActivity.class);
        i.putExtra("login", 1);
        i.putExtra("current", 1);
        i.putExtra("isFinger", true);
        startActivity(i);
    }

    private void reloginOnScreenOff() {
        Intent i = new Intent();
        i.setClass(getBaseContext(), LoginActivity.class);
        i.putExtra("login", 1);
        i.putExtra("current", 1);
        startActivity(i);
    }

    /**
     * 显示一个居中的长时间的Toast消息
     *
     * @param msg
     */
    protected void showCenterToast(String msg) {
        // Cancels any showing toast, then shows a long toast centred on screen.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(getApplicationContext(), msg,
                Toast.LENGTH_LONG);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    /**
     * 信息提示
     *
     * @param msg
     */
    protected void showToast(int msg) {
        // Overload taking a string resource id instead of text.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(getApplicationContext(), msg,
                Toast.LENGTH_LONG);
        mToast.show();
    }

    /**
     * 信息提示
     *
     * @param msg
     */
    protected void showToast(String msg) {
        if (mToast != null) {
            mToast.cancel();
        }

        mToast = Toast.makeText(getApplicationContext(), msg,
                Toast.LENGTH_LONG);
        mToast.show();
    }

    /**
     * Returns true as soon as any reported network is in the CONNECTED state.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same Wi-Fi test as ScService.isWiFiEnable: a network typed "WIFI" that is connected.
     */
    public static boolean isWiFiEnable(Context context) {

        ConnectivityManager connectivity = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getTypeName().equals("WIFI")
                            && info[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}

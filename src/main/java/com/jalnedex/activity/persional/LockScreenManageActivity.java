/*
 * Shows whether the gesture screen lock is on for the current user and sends the user to other
 * screens to change it. The checkbox reflects the per-user "isopenpwd" flag, and the modify button
 * is enabled only when that flag is on. Toggling the checkbox or tapping modify starts a lock
 * activity and finishes this one, so this screen never writes the flag itself. initPreferences
 * must run before initUiView, because initUiView reads the user store.
 */
package com.jalnedex.activity.persional;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.activity.lock.SetLockActivity;
import com.jalnedex.activity.lock.VerifyLockScreenActivity;
import com.jalnedex.activity.lock.VerifySetLockScreenActivity;
import com.jalnedex.base.BaseActivity;

public class LockScreenManageActivity extends BaseActivity {
    private SharedPreferences preferences;
    private SharedPreferences userPreferences;
    private Context context;
    private TextView titleCenter;
    private ImageButton titleLeft, titleRight;
    private CheckBox lockSwitch;
    private Button modifyGestureButton;
    @Override
    protected int getContentView() {
        return R.layout.activity_lockpwd;
    }

    @Override
    protected void onCreateView(View view) {
        context = this;
        initPreferences();
        initUiView(view);
        initTopUiView(view);
        initExtra();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    public void initPreferences(){
        preferences = getSharedPreferences("preferences",MODE_PRIVATE);
        // The per-user preference file is the one named by the "chivalrous_num" value in the
        // shared "preferences" file.
        userPreferences =getSharedPreferences(preferences.getString("chivalrous_num",""),MODE_PRIVATE);
    }

    public void initExtra() {
    }
    public void initTopUiView(View v){
        titleLeft = v.findViewById(R.id.title_left);
        titleCenter = v.findViewById(R.id.title_center);
        titleRight = v.findViewById(R.id.title_right);
        titleLeft.setOnClickListener(clickListener);
        titleLeft.setVisibility(View.VISIBLE);
        titleRight.setVisibility(View.GONE);
        titleCenter.setVisibility(View.VISIBLE);
        titleCenter.setText(R.string.str_top_lockscreen_title);
    }
    public void initUiView(View view) {
        lockSwitch = (CheckBox) view.findViewById(R.id.checkbox_openOrclose_lockpwd);
        modifyGestureButton = (Button) view.findViewById(R.id.modify_gesture_pwd);

        // With no saved flag the lock counts as off, which leaves the checkbox unchecked and the
        // modify button disabled.
        Boolean isopen = userPreferences.getBoolean("isopenpwd", false);
        lockSwitch.setChecked(isopen);
        if (isopen) {
            modifyGestureButton.setEnabled(true);
        } else {
            modifyGestureButton.setEnabled(false);
        }
        modifyGestureButton.setOnClickListener(clickListener);
        // The listener is attached after setChecked, so restoring the saved state does not itself
        // launch a lock activity.
        lockSwitch.setOnCheckedChangeListener(checkedListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    finish();
                    break;
                case R.id.modify_gesture_pwd:
                    // Tapping modify opens VerifySetLockScreenActivity and closes this screen; the
                    // button can only be tapped while the lock is on.
                    startActivity(new Intent(context, VerifySetLockScreenActivity.class));
                    finish();
                    break;
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Intent intent;
            if (isChecked) {
                intent = new Intent(context, SetLockActivity.class);
            } else {
                modifyGestureButton.setEnabled(false);
                intent = new Intent(context, VerifyLockScreenActivity.class);
            }
            startActivity(intent);
            finish();
        }
    };
}

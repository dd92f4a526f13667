/*
 * Lets the user draw a new gesture pattern twice on a nine-dot lock view and, after the second
 * drawing, stores it and turns the gesture lock on. The lock view reports each finished drawing to
 * a listener; the step field counts accepted drawings, and the first one lights the drawn dots and
 * asks for a repeat. A reported mismatch resets step to zero, clears the dots and shows a red
 * warning, so the user starts over. On the second drawing the pattern goes to GestureLockUtil and
 * an isopenpwd flag is written to the account preference file before the screen closes.
 */
package com.jalnedex.activity.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.activity.lock.util.GestureLockUtil;
import com.jalnedex.activity.lock.widget.CustomLockView;
import com.jalnedex.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘图设置手势密码
 * 
 */
public class SetLockActivity extends BaseActivity {
    private TextView titleText;
    private TextView warnText;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private ImageView dot1, dot2, dot3, dot4, dot5, dot6, dot7, dot8, dot9;
    /**
     * Dots in the order dot1 to dot9; onComplete uses each reported index as a position in this
     * list, so indexes must fall in 0 to 8.
     */
    private List<ImageView> dotViews = new ArrayList<ImageView>();
    private int step = 0;// 提示执行到哪一步
    private SharedPreferences globalPrefs;
    private SharedPreferences accountPrefs;
    /**
     * Holds the latest reported drawing; when it is saved it is the second drawing.
     */
    private int[] pattern = null;// 存储原手势
    /**
     * 按钮点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_left:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_lock;
    }

    @Override
    protected void onCreateView(View contentView) {
        // Preferences load first so accountPrefs exists before any drawing can finish.
        loadPreferences();
        bindDots(contentView);
        initTopView(contentView);
        setPatternListener();
    }

    private void bindDots(View contentView) {
        dot1 = (ImageView) contentView.findViewById(R.id.iva);
        dot2 = (ImageView) contentView.findViewById(R.id.ivb);
        dot3 = (ImageView) contentView.findViewById(R.id.ivc);
        dot4 = (ImageView) contentView.findViewById(R.id.ivd);
        dot5 = (ImageView) contentView.findViewById(R.id.ive);
        dot6 = (ImageView) contentView.findViewById(R.id.ivf);
        dot7 = (ImageView) contentView.findViewById(R.id.ivg);
        dot8 = (ImageView) contentView.findViewById(R.id.ivh);
        dot9 = (ImageView) contentView.findViewById(R.id.ivi);
        dotViews.add(dot1);
        dotViews.add(dot2);
        dotViews.add(dot3);
        dotViews.add(dot4);
        dotViews.add(dot5);
        dotViews.add(dot6);
        dotViews.add(dot7);
        dotViews.add(dot8);
        dotViews.add(dot9);
        warnText = (TextView) contentView.findViewById(R.id.tvWarn);
        warnText.setText(R.string.ysx_draw_pattern);
    }

    public void initTopView(View contentView) {
        // 标题栏
        leftButton = (ImageButton) contentView.findViewById(R.id.title_left);
        titleText = (TextView) contentView.findViewById(R.id.title_center);
        rightButton = (ImageButton) contentView.findViewById(R.id.title_right);

        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.ysx_set_pattern);

        leftButton.setOnClickListener(clickListener);
    }

    /**
     * 完成设定手势密码，finish()
     */
    private void saveLockAndFinish() {
        showToast(getString(R.string.ysx_draw_success));
        // commit writes synchronously, so the flag is stored before finish runs.
        accountPrefs.edit().putBoolean("isopenpwd", true).commit();
        finish();
    }

    public void loadPreferences() {
        globalPrefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // The account preference file is named by the string stored under chivalrous_num in the
        // shared preferences file, so each stored account keeps its own flags.
        accountPrefs = getSharedPreferences(globalPrefs.getString("chivalrous_num", ""),
                Context.MODE_PRIVATE);
    }

    /**
     * 画手势密码
     */
    public void setPatternListener() {
        final CustomLockView lockView = (CustomLockView) findViewById(R.id.cl);
        lockView.setOnCompleteListener(new CustomLockView.CompleteListener() {

            @Override
            public void onMismatch() {
                warnText.setText(R.string.ysx_not_identical_pattern);
                // With step back at zero, the next drawing is treated as a new first drawing.
                step = 0;
                for (int i = 0; i < dotViews.size(); i++) {
                    dotViews.get(i).setBackgroundDrawable(
                            getResources().getDrawable(R.drawable.unselected));
                }
                warnText.setTextColor(getResources().getColor(R.color.red));
            }

            @Override
            public void onComplete(int[] indexs) {
                pattern = indexs;
                if (step == 0) {
                    // Example: a first drawing reported as {0, 4, 8} lights dot1, dot5 and dot9.
                    for (int i = 0; i < indexs.length; i++) {
                        dotViews.get(indexs[i]).setBackgroundDrawable(
                                getResources().getDrawable(R.drawable.selected));
                    }
                    warnText.setText(R.string.ysx_draw_pattern_again);
                    // White text replaces the red used by a mismatch warning.
                    warnText.setTextColor(getResources().getColor(R.color.white));
                    step++;
                } else if (step == 1) {
                    // Any completion reported while step is 1 is saved as the pattern and enables
                    // the lock.
                    GestureLockUtil.savePattern(SetLockActivity.this, pattern);
                    GestureLockUtil.setLockEnabled(SetLockActivity.this, true);
                    // 完成设定手势密码
                    saveLockAndFinish();
                }
            }

        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}

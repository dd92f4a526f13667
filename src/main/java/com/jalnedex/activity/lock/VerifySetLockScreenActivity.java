package com.jalnedex.activity.lock;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnedex.R;
import com.jalnedex.activity.lock.util.GestureLockUtil;
import com.jalnedex.activity.lock.widget.CustomLockView;
import com.jalnedex.activity.persional.LockScreenManageActivity;
import com.jalnedex.base.BaseNoReceiverActivity;

/**
 * 修改手势密码：the current pattern must be drawn first, then SetLockActivity draws the new one.
 */
public class VerifySetLockScreenActivity extends BaseNoReceiverActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_verifylock;
    }

    @Override
    protected void onCreateView(View view) {
        ImageButton leftButton = (ImageButton) findViewById(R.id.title_left);
        ImageButton rightButton = (ImageButton) findViewById(R.id.title_right);
        TextView titleText = (TextView) findViewById(R.id.title_center);
        TextView warnText = (TextView) findViewById(R.id.tvWarn);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.ysx_verify_pattern);
        warnText.setText(R.string.ysx_original_pattern);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), LockScreenManageActivity.class));
                finish();
            }
        });

        CustomLockView lockView = (CustomLockView) findViewById(R.id.cl);
        lockView.setmIndexs(GestureLockUtil.getPattern(this));
        lockView.setStatus(1);
        lockView.setShow(true);
        lockView.setOnCompleteListener(new CustomLockView.CompleteListener() {
            @Override
            public void onMismatch() {
                Toast.makeText(getBaseContext(), R.string.ysx_wrong_password, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete(int[] indexs) {
                // 验证通过，设置新的手势密码
                startActivity(new Intent(getBaseContext(), SetLockActivity.class));
                finish();
            }
        });
    }
}

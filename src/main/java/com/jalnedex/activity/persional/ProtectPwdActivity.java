/*
 * Screen for setting a security question, with a combo box of questions from
 * AppConfig.securityQuestions, an answer field and a confirm button. Clicks on confirm and back go
 * to a ProtectPwdClickListener that is given this activity. The activity joins ActivityStack in
 * initViews and leaves it in onDestroy, and it reports pause and resume to StatsAgent.
 */
package com.jalnedex.activity.persional;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.stats.agent.StatsAgent;
import com.jalnedex.R;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.config.AppConfig;
import com.jalnedex.store.SecurityQuestionStore;
import com.jalnedex.util.ActivityStack;
import com.jalnedex.view.ComboBox;

public class ProtectPwdActivity extends BaseActivity {

    private ImageButton leftButton; // 返回按钮
    private TextView titleView; // 标题
    private ImageButton rightButton; // 右按钮

    ComboBox questionBox;
    EditText answerEdit;
    private Button confirmButton;

    /**
     * Created in initViews with this activity as its context.
     */
    SecurityQuestionStore securityQuestion;
    Context context;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_protectpwd;
    }

    @Override
    protected void initViews(View view) {
        context = this;
        ActivityStack.getInstance().addActivity(this);
        // Created before the views are bound, so it already exists when any click arrives.
        securityQuestion = new SecurityQuestionStore(context);
        leftButton = (ImageButton) view.findViewById(R.id.title_left);
        titleView = (TextView) view.findViewById(R.id.title_center);
        rightButton = (ImageButton) view.findViewById(R.id.title_right);

        questionBox = (ComboBox) view.findViewById(R.id.protect_pwd_combobox);
        answerEdit = (EditText) view.findViewById(R.id.protect_pwd_answer);
        // Fills the combo box's choices from the shared question list in AppConfig.
        questionBox.setSuggestionSource(AppConfig.securityQuestions);

        confirmButton = (Button) view.findViewById(R.id.protect_pwd_button);

        // 按钮
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        // 标题
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("设置密保问题");

        confirmButton.setOnClickListener(clickListener);
        leftButton.setOnClickListener(clickListener);
    }

    /**
     * Built as a field initializer with this activity; the same instance handles both the confirm
     * and the back button.
     */
    public View.OnClickListener clickListener = new ProtectPwdClickListener(
            this);

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the stack stops holding this activity once it is torn
        // down.
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatsAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsAgent.onResume(this);
    }
}

/*
 * Screen that shows the user's stored security question and takes an answer. initViews reads the
 * question from SecurityQuestionStore and shows it only if the store has at least one entry. Taps
 * on back, cancel and reset all go to one VerifypwdClickListener that is given this activity. The
 * activity joins ActivityStack while it lives and reports pause and resume to StatsAgent.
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
import com.jalnedex.model.SecurityQuestion;
import com.jalnedex.store.SecurityQuestionStore;
import com.jalnedex.util.ActivityStack;

public class VerifypwdActivity extends BaseActivity {

    private ImageButton leftButton; // 返回按钮
    private TextView titleView; // 标题
    private ImageButton rightButton; // 右按钮

    private TextView questionView;
    EditText answerEdit;
    private Button cancelButton;
    private Button resetButton;

    /**
     * Stays null when the store is empty; the question view then keeps its layout text.
     */
    SecurityQuestion securityQuestion;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_verifypwd;
    }

    private Context context;

    @Override
    protected void initViews(View view) {
        context = this;
        ActivityStack.getInstance().addActivity(this);
        leftButton = (ImageButton) view.findViewById(R.id.title_left);
        titleView = (TextView) view.findViewById(R.id.title_center);
        rightButton = (ImageButton) view.findViewById(R.id.title_right);
        // The back button uses the same listener as cancel and reset, so that listener must tell
        // the three views apart.
        leftButton.setOnClickListener(clickListener);

        questionView = (TextView) view.findViewById(R.id.verify_question);
        answerEdit = (EditText) view.findViewById(R.id.verify_answer_editext);
        cancelButton = (Button) view.findViewById(R.id.verify_btn_cancle);
        resetButton = (Button) view.findViewById(R.id.verify_btn_reset);

        // 按钮
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        // 标题
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("验证密保问题");

        SecurityQuestionStore question = new SecurityQuestionStore(context);
        int count = question.getCount();
        // getSecurityQuestion is called only when getCount reports at least one stored question.
        if (count >= 1) {
            securityQuestion = question.getSecurityQuestion();
        }
        // Checked again because getSecurityQuestion may still return null.
        if (securityQuestion != null) {
            questionView.setText(securityQuestion.getQuestion());
        }
        cancelButton.setOnClickListener(clickListener);
        resetButton.setOnClickListener(clickListener);
    }

    /**
     * Created as a field initializer, so one listener instance is shared by all three buttons.
     */
    public View.OnClickListener clickListener = new VerifypwdClickListener(this);

    @Override
    protected void onDestroy() {
        // Leaves ActivityStack before super.onDestroy, mirroring the add in initViews.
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

package com.jalnedex.fragment.main;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.base.BaseActivity;

/**
 * Hosts ConversationFragment under a custom title bar; the fragment itself handles clicks on the
 * left, right-left and right title buttons.
 */
public class PrivateConversationActivity extends BaseActivity {

	private ImageButton leftButton;
	private ImageButton rightLeftButton;
	private ImageButton rightButton;
	private TextView titleView;

	private void initSoftInput() {
		Window window = getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	private void initFragment() {
		// The fragment is added before any listener is attached, so the buttons never point at a
		// fragment that is not yet in the container.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		ConversationFragment conversationFragment = new ConversationFragment();
		transaction.replace(R.id.layout_fragment, conversationFragment);
		transaction.commit();

		// findViews must have run first, or leftButton is still null here.
		leftButton.setOnClickListener(conversationFragment);
		rightButton.setOnClickListener(conversationFragment);

		leftButton.setImageResource(R.drawable.title_edit);
		rightLeftButton.setVisibility(View.VISIBLE);
		rightLeftButton.setOnClickListener(conversationFragment);
	}

	@Override
	protected void initContent(View view) {
		// Order matters: findViews fills the button fields that initTitle and initFragment read.
		initListeners();
		findViews();
		initTitle();
		initSoftInput();

		initFragment();

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_container;
	}

	public void initListeners() {
	}

	public void findViews() {
		leftButton = (ImageButton) findViewById(R.id.title_left);
		titleView = (TextView) findViewById(R.id.title_center);
		rightLeftButton = (ImageButton) findViewById(R.id.title_rightleft);
		// Hidden by default; initFragment makes it visible again once the fragment exists to
		// handle it.
		rightLeftButton.setVisibility(View.GONE);
		rightButton = (ImageButton) findViewById(R.id.title_right);
	}

	public void initTitle() {
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);

		titleView.setText(R.string.str_top_2_title);
		Drawable converSationTitleLogo;
		converSationTitleLogo = getResources().getDrawable(
				R.drawable.ic_logo);
		// setCompoundDrawables draws nothing unless bounds are set, so the logo gets its minimum
		// size.
		converSationTitleLogo.setBounds(0, 0,
				converSationTitleLogo.getMinimumWidth(),
				converSationTitleLogo.getMinimumHeight());

		titleView.setCompoundDrawables(converSationTitleLogo, null, null,
				null);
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

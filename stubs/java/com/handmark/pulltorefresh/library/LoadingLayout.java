/*
 * Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library): not the vendor's
 * code; written from this project's calls. The header (or footer) shown while pulling: a state
 * text and a last-updated text, collapsed to zero height when idle.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoadingLayout extends LinearLayout implements ILoadingLayout {

	static final int STATE_PULL = 0;
	static final int STATE_RELEASE = 1;
	static final int STATE_REFRESHING = 2;

	private final TextView mStateText;
	private final TextView mSubText;
	private CharSequence mPullLabel = "Pull to refresh";
	private CharSequence mReleaseLabel = "Release to refresh";
	private CharSequence mRefreshingLabel = "Loading...";
	private int mState = STATE_PULL;

	public LoadingLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				context.getResources().getDisplayMetrics());
		setPadding(0, pad, 0, pad);
		mStateText = new TextView(context);
		mStateText.setGravity(Gravity.CENTER);
		mSubText = new TextView(context);
		mSubText.setGravity(Gravity.CENTER);
		mSubText.setVisibility(View.GONE);
		addView(mStateText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mSubText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setState(STATE_PULL);
	}

	void setState(int state) {
		mState = state;
		switch (state) {
			case STATE_RELEASE:
				mStateText.setText(mReleaseLabel);
				break;
			case STATE_REFRESHING:
				mStateText.setText(mRefreshingLabel);
				break;
			default:
				mStateText.setText(mPullLabel);
				break;
		}
	}

	/** Height the layout needs when fully shown. */
	int getContentSize() {
		if (getMeasuredHeight() == 0) {
			measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		return getMeasuredHeight();
	}


	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubText.setText(label);
		mSubText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
		setState(mState);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
		setState(mState);
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
		setState(mState);
	}
}

/*
 * Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library): not the vendor's
 * code; written from this project's calls. A vertical layout holding a header, the refreshable
 * view and a footer. Pulling down at the top (or up at the end) opens the header (footer);
 * releasing it past its full height starts a refresh and calls the OnRefreshListener, and
 * onRefreshComplete() closes it again.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Pulled distance is divided by this, so the header follows the finger at half speed. */
	private static final float FRICTION = 2.0f;

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final int mTouchSlop;

	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mScrollingWhileRefreshingEnabled = false;
	private boolean mRefreshing = false;
	private boolean mIsBeingDragged = false;
	private float mInitialX, mInitialY;
	private int mPullOffset;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new LoadingLayout(context);
		mFooterLayout = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		// The view takes this layout's XML attributes; its visibility stays this layout's own.
		mRefreshableView.setVisibility(View.VISIBLE);
		super.addView(mHeaderLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		super.addView(mRefreshableView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		super.addView(mFooterLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	/** Creates the view that is pulled, e.g. a ListView. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its first item at the top. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view shows its last item at the bottom. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
		if (!mRefreshing) {
			setPullOffset(0);
		}
	}

	public final Mode getCurrentMode() {
		return mCurrentMode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
		mScrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
	}

	/** The labels of both the header and the footer. */
	public final ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				mHeaderLayout.setLastUpdatedLabel(label);
				mFooterLayout.setLastUpdatedLabel(label);
			}

			@Override
			public void setPullLabel(CharSequence pullLabel) {
				mHeaderLayout.setPullLabel(pullLabel);
				mFooterLayout.setPullLabel(pullLabel);
			}

			@Override
			public void setRefreshingLabel(CharSequence refreshingLabel) {
				mHeaderLayout.setRefreshingLabel(refreshingLabel);
				mFooterLayout.setRefreshingLabel(refreshingLabel);
			}

			@Override
			public void setReleaseLabel(CharSequence releaseLabel) {
				mHeaderLayout.setReleaseLabel(releaseLabel);
				mFooterLayout.setReleaseLabel(releaseLabel);
			}
		};
	}

	/** Ends a refresh: the header or footer closes. */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mIsBeingDragged = false;
		setPullOffset(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return !mScrollingWhileRefreshingEnabled;
		}
		if (mMode == Mode.DISABLED) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialX = event.getX();
				mInitialY = event.getY();
				mIsBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				checkForDragStart(event);
				break;
			default:
				mIsBeingDragged = false;
				break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return !mScrollingWhileRefreshingEnabled;
		}
		if (mMode == Mode.DISABLED) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialX = event.getX();
				mInitialY = event.getY();
				mIsBeingDragged = false;
				return (mMode.permitsPullFromStart() && isReadyForPullStart())
						|| (mMode.permitsPullFromEnd() && isReadyForPullEnd());
			case MotionEvent.ACTION_MOVE:
				if (!mIsBeingDragged) {
					checkForDragStart(event);
				}
				if (mIsBeingDragged) {
					float dy = event.getY() - mInitialY;
					if (mCurrentMode == Mode.PULL_FROM_START) {
						setPullOffset(Math.round(Math.max(0, dy) / FRICTION));
					} else {
						setPullOffset(Math.round(Math.max(0, -dy) / FRICTION));
					}
					getLoadingLayout().setState(mPullOffset >= getLoadingLayout().getContentSize()
							? LoadingLayout.STATE_RELEASE : LoadingLayout.STATE_PULL);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					if (mPullOffset >= getLoadingLayout().getContentSize()
							&& mOnRefreshListener != null) {
						startRefreshing();
					} else {
						setPullOffset(0);
					}
					return true;
				}
				break;
		}
		return false;
	}

	/** Starts a drag once the finger moved vertically past the touch slop where a pull may begin. */
	private void checkForDragStart(MotionEvent event) {
		float dy = event.getY() - mInitialY;
		float dx = event.getX() - mInitialX;
		if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
			if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
				mCurrentMode = Mode.PULL_FROM_START;
				mIsBeingDragged = true;
			} else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
				mCurrentMode = Mode.PULL_FROM_END;
				mIsBeingDragged = true;
			}
		}
	}

	private void startRefreshing() {
		mRefreshing = true;
		LoadingLayout layout = getLoadingLayout();
		layout.setState(LoadingLayout.STATE_REFRESHING);
		setPullOffset(layout.getContentSize());
		mOnRefreshListener.onRefresh(this);
	}

	private LoadingLayout getLoadingLayout() {
		return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
	}

	/** Opens the header or footer of the current pull by offset pixels; 0 closes both. */
	private void setPullOffset(int offset) {
		mPullOffset = offset;
		LoadingLayout open = offset > 0 ? getLoadingLayout() : null;
		for (LoadingLayout layout : new LoadingLayout[] {mHeaderLayout, mFooterLayout}) {
			ViewGroup.LayoutParams lp = layout.getLayoutParams();
			int height = layout == open ? offset : 0;
			if (lp != null && lp.height != height) {
				lp.height = height;
				layout.setLayoutParams(lp);
			}
			if (layout != open) {
				layout.setState(LoadingLayout.STATE_PULL);
			}
		}
	}

}

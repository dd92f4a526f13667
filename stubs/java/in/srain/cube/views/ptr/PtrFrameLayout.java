/*
 * Stand-in for Ultra Pull To Refresh with load more (in.srain.cube.views.ptr): not the vendor's
 * code; written from this project's calls. Holds one content view (its XML child), a header above
 * it and a footer below it. Pulling the content down (up) by the header (footer) height times the
 * refresh ratio starts a refresh (load-more) through the PtrHandler; refreshComplete() closes it.
 */
package in.srain.cube.views.ptr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class PtrFrameLayout extends ViewGroup {

	static final int STATE_IDLE = 0;
	static final int STATE_PULL = 1;
	static final int STATE_RELEASE = 2;
	static final int STATE_LOADING = 3;

	private View mHeaderView;
	private View mFooterView;
	private PtrHandler mPtrHandler;
	private final int mTouchSlop;

	private float mResistance = 1.7f;
	private float mRatioOfHeaderHeightToRefresh = 1.2f;
	private int mDurationToClose = 200;
	private boolean mPullToRefresh = false;
	private boolean mKeepHeaderWhenRefresh = true;

	/** Content offset: positive while the header shows, negative while the footer shows. */
	private int mOffset;
	private boolean mIsBeingDragged;
	private boolean mPullingDown;
	private boolean mLoading;
	private float mInitialX, mInitialY;
	private ValueAnimator mCloseAnimator;

	public PtrFrameLayout(Context context) {
		this(context, null);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPtrHandler(PtrHandler ptrHandler) {
		mPtrHandler = ptrHandler;
	}

	public void setResistance(float resistance) {
		mResistance = resistance;
	}

	public void setRatioOfHeaderHeightToRefresh(float ratio) {
		mRatioOfHeaderHeightToRefresh = ratio;
	}

	public void setDurationToClose(int duration) {
		mDurationToClose = duration;
	}

	/** True: the refresh starts as soon as the pull is far enough; false: on release. */
	public void setPullToRefresh(boolean pullToRefresh) {
		mPullToRefresh = pullToRefresh;
	}

	public void setKeepHeaderWhenRefresh(boolean keepOrNot) {
		mKeepHeaderWhenRefresh = keepOrNot;
	}

	/** Ends a refresh or a load-more: the header or footer closes. */
	public final void refreshComplete() {
		boolean wasLoading = mLoading;
		mLoading = false;
		mIsBeingDragged = false;
		if (wasLoading) {
			onUIRefreshComplete(mOffset > 0);
		}
		closeAnimated();
	}

	protected void setHeaderView(View header) {
		if (mHeaderView != null) {
			removeView(mHeaderView);
		}
		mHeaderView = header;
		addView(header);
	}

	protected void setFooterView(View footer) {
		if (mFooterView != null) {
			removeView(mFooterView);
		}
		mFooterView = footer;
		addView(footer);
	}

	/** The view pulled: the first child that is neither header nor footer. */
	protected View getContent() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mHeaderView && child != mFooterView) {
				return child;
			}
		}
		return null;
	}

	/** The header or footer shows a new state; isHeader tells which. */
	protected void onUIStateChanged(boolean isHeader, int state) {
	}

	/** A refresh (isHeader) or load-more ended. */
	protected void onUIRefreshComplete(boolean isHeader) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == mHeaderView || child == mFooterView) {
				child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), unspecified);
			} else {
				child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int bottom = b - t - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int h = child.getMeasuredHeight();
			int w = child.getMeasuredWidth();
			if (child == mHeaderView) {
				child.layout(left, top + mOffset - h, left + w, top + mOffset);
			} else if (child == mFooterView) {
				child.layout(left, bottom + mOffset, left + w, bottom + mOffset + h);
			} else {
				child.layout(left, top + mOffset, left + w, top + mOffset + h);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isEnabled() || mPtrHandler == null || mLoading) {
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
		if (!isEnabled() || mPtrHandler == null || mLoading) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialX = event.getX();
				mInitialY = event.getY();
				mIsBeingDragged = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!mIsBeingDragged) {
					checkForDragStart(event);
				}
				if (mIsBeingDragged) {
					int offset = Math.round((event.getY() - mInitialY) / mResistance);
					setOffset(mPullingDown ? Math.max(0, offset) : Math.min(0, offset));
					boolean farEnough = Math.abs(mOffset) >= getOffsetToRefresh();
					if (farEnough && mPullToRefresh) {
						startLoading();
					} else {
						onUIStateChanged(mOffset > 0, farEnough ? STATE_RELEASE : STATE_PULL);
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					if (mOffset != 0 && Math.abs(mOffset) >= getOffsetToRefresh()) {
						startLoading();
					} else {
						closeAnimated();
					}
					return true;
				}
				break;
		}
		return false;
	}

	private void checkForDragStart(MotionEvent event) {
		float dy = event.getY() - mInitialY;
		float dx = event.getX() - mInitialX;
		if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return;
		}
		View content = getContent();
		if (dy > 0 && mHeaderView != null
				&& mPtrHandler.checkCanDoRefresh(this, content, mHeaderView)) {
			mPullingDown = true;
			mIsBeingDragged = true;
		} else if (dy < 0 && mFooterView != null && mPtrHandler instanceof PtrHandler2
				&& ((PtrHandler2) mPtrHandler).checkCanDoLoadMore(this, content, mFooterView)) {
			mPullingDown = false;
			mIsBeingDragged = true;
		}
	}

	private int getOffsetToRefresh() {
		View view = mPullingDown ? mHeaderView : mFooterView;
		int height = view == null ? 0 : view.getMeasuredHeight();
		return Math.max(1, (int) (height * mRatioOfHeaderHeightToRefresh));
	}

	private void startLoading() {
		mIsBeingDragged = false;
		mLoading = true;
		boolean isHeader = mPullingDown;
		if (mKeepHeaderWhenRefresh) {
			View view = isHeader ? mHeaderView : mFooterView;
			int height = view.getMeasuredHeight();
			setOffset(isHeader ? height : -height);
		} else {
			setOffset(0);
		}
		onUIStateChanged(isHeader, STATE_LOADING);
		if (isHeader) {
			mPtrHandler.onRefreshBegin(this);
		} else {
			((PtrHandler2) mPtrHandler).onLoadMoreBegin(this);
		}
	}

	private void closeAnimated() {
		if (mCloseAnimator != null) {
			mCloseAnimator.cancel();
		}
		if (mOffset == 0) {
			onUIStateChanged(true, STATE_IDLE);
			onUIStateChanged(false, STATE_IDLE);
			return;
		}
		mCloseAnimator = ValueAnimator.ofInt(mOffset, 0);
		mCloseAnimator.setDuration(mDurationToClose);
		mCloseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (!mLoading && !mIsBeingDragged) {
					setOffset((Integer) animation.getAnimatedValue());
					if (mOffset == 0) {
						onUIStateChanged(true, STATE_IDLE);
						onUIStateChanged(false, STATE_IDLE);
					}
				}
			}
		});
		mCloseAnimator.start();
	}

	private void setOffset(int offset) {
		if (offset != mOffset) {
			mOffset = offset;
			requestLayout();
		}
	}
}

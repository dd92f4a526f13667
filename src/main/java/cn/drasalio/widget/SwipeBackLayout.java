package cn.drasalio.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

/**
 * Holds one content view that can be dragged off screen from one edge. Dragging it further than
 * a third of the way (or flinging it) finishes the screen, unless the listener's onBack() takes
 * care of it; a shorter drag brings it back. The listener hears the drag fraction, so the host can
 * fade a shadow behind.
 */
public class SwipeBackLayout extends ViewGroup
{
	public enum DragEdge
	{
		LEFT, TOP, RIGHT, BOTTOM
	}

	public interface SwipeBackListener
	{
		/**
		 * @param fractionAnchor how far the view moved, relative to the finish distance
		 * @param fractionScreen how far the view moved, relative to the layout size
		 */
		void onViewPositionChanged(float fractionAnchor, float fractionScreen);

		/**
		 * Called when the view was swiped away.
		 * 
		 * @return true if handled; false lets the layout finish its Activity
		 */
		boolean onBack();
	}

	private static final double		AUTO_FINISHED_SPEED_LIMIT	= 2000.0;
	private static final float		FINISH_ANCHOR_FRACTION		= 1f / 3;

	private DragEdge				mDragEdge					= DragEdge.LEFT;
	private final ViewDragHelper	mDragHelper;
	private View					mTarget;
	private int						mHorizontalDragRange;
	private int						mVerticalDragRange;
	private int						mDraggingOffset;
	private SwipeBackListener		mListener;
	private boolean					mFinishing;

	public SwipeBackLayout(Context context)
	{
		this(context, null);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mDragHelper = ViewDragHelper.create(this, 1.0f, new DragHelperCallback());
	}

	public void setDragEdge(DragEdge dragEdge)
	{
		mDragEdge = dragEdge;
	}

	public DragEdge getDragEdge()
	{
		return mDragEdge;
	}

	public void setOnSwipeBackListener(SwipeBackListener listener)
	{
		mListener = listener;
	}

	private View getTarget()
	{
		if (mTarget == null && getChildCount() > 0)
		{
			mTarget = getChildAt(0);
		}
		return mTarget;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		final int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		View target = getTarget();
		if (target != null)
		{
			target.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		View target = getTarget();
		if (target == null)
		{
			return;
		}
		// while dragged, the view keeps the place the drag gave it
		final int left = target.getLeft();
		final int top = target.getTop();
		if (mDraggingOffset == 0)
		{
			target.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + target.getMeasuredWidth(),
					getPaddingTop() + target.getMeasuredHeight());
		}
		else
		{
			target.layout(left, top, left + target.getMeasuredWidth(), top + target.getMeasuredHeight());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		mHorizontalDragRange = w;
		mVerticalDragRange = h;
	}

	private boolean isHorizontal()
	{
		return mDragEdge == DragEdge.LEFT || mDragEdge == DragEdge.RIGHT;
	}

	private int getDragRange()
	{
		return isHorizontal() ? mHorizontalDragRange : mVerticalDragRange;
	}

	private boolean canChildScroll()
	{
		View target = getTarget();
		if (target == null)
		{
			return false;
		}
		switch (mDragEdge)
		{
			case LEFT:
				return target.canScrollHorizontally(-1);
			case RIGHT:
				return target.canScrollHorizontally(1);
			case TOP:
				return target.canScrollVertically(-1);
			default:
				return target.canScrollVertically(1);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (!isEnabled() || mFinishing || canChildScroll())
		{
			mDragHelper.cancel();
			return false;
		}
		try
		{
			return mDragHelper.shouldInterceptTouchEvent(ev);
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isEnabled() || mFinishing)
		{
			return false;
		}
		try
		{
			mDragHelper.processTouchEvent(event);
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
		return true;
	}

	@Override
	public void computeScroll()
	{
		if (mDragHelper.continueSettling(true))
		{
			postInvalidateOnAnimation();
		}
	}

	private void finish()
	{
		mFinishing = true;
		if (mListener != null && mListener.onBack())
		{
			return;
		}
		Context context = getContext();
		if (context instanceof Activity)
		{
			Activity activity = (Activity) context;
			activity.finish();
			activity.overridePendingTransition(0, 0);
		}
	}

	private class DragHelperCallback extends ViewDragHelper.Callback
	{
		@Override
		public boolean tryCaptureView(View child, int pointerId)
		{
			return child == getTarget();
		}

		@Override
		public int getViewHorizontalDragRange(View child)
		{
			return isHorizontal() ? mHorizontalDragRange : 0;
		}

		@Override
		public int getViewVerticalDragRange(View child)
		{
			return isHorizontal() ? 0 : mVerticalDragRange;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx)
		{
			if (mDragEdge == DragEdge.LEFT)
			{
				return Math.min(Math.max(left, getPaddingLeft()), mHorizontalDragRange);
			}
			if (mDragEdge == DragEdge.RIGHT)
			{
				return Math.min(Math.max(left, -mHorizontalDragRange), getPaddingLeft());
			}
			return getPaddingLeft();
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy)
		{
			if (mDragEdge == DragEdge.TOP)
			{
				return Math.min(Math.max(top, getPaddingTop()), mVerticalDragRange);
			}
			if (mDragEdge == DragEdge.BOTTOM)
			{
				return Math.min(Math.max(top, -mVerticalDragRange), getPaddingTop());
			}
			return getPaddingTop();
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy)
		{
			mDraggingOffset = isHorizontal() ? Math.abs(left) : Math.abs(top);
			final int range = getDragRange();
			if (mListener != null && range > 0)
			{
				float fractionScreen = (float) mDraggingOffset / range;
				float fractionAnchor = Math.min(1f, fractionScreen / FINISH_ANCHOR_FRACTION);
				mListener.onViewPositionChanged(fractionAnchor, fractionScreen);
			}
		}

		@Override
		public void onViewDragStateChanged(int state)
		{
			if (state == ViewDragHelper.STATE_IDLE && mDraggingOffset >= getDragRange() && getDragRange() > 0)
			{
				finish();
			}
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel)
		{
			final int range = getDragRange();
			final float velocity;
			switch (mDragEdge)
			{
				case LEFT:
					velocity = xvel;
					break;
				case RIGHT:
					velocity = -xvel;
					break;
				case TOP:
					velocity = yvel;
					break;
				default:
					velocity = -yvel;
					break;
			}
			final boolean toFinish = velocity > AUTO_FINISHED_SPEED_LIMIT
					|| mDraggingOffset > range * FINISH_ANCHOR_FRACTION;
			int finalLeft = getPaddingLeft();
			int finalTop = getPaddingTop();
			if (toFinish)
			{
				switch (mDragEdge)
				{
					case LEFT:
						finalLeft = range;
						break;
					case RIGHT:
						finalLeft = -range;
						break;
					case TOP:
						finalTop = range;
						break;
					default:
						finalTop = -range;
						break;
				}
			}
			if (mDragHelper.settleCapturedViewAt(finalLeft, finalTop))
			{
				postInvalidateOnAnimation();
			}
		}
	}
}

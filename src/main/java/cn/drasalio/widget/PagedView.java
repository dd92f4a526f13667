package cn.drasalio.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

/**
 * A horizontal pager: the views of its adapter stand side by side, one page a screen wide, and
 * a fling or a drag over half a page moves to the next one.
 */
public class PagedView extends ViewGroup
{
	/**
	 * Receives page changes and the start and end of a drag.
	 */
	public interface OnPagedViewChangeListener
	{
		void onPageChanged(PagedView pagedView, int previousPage, int newPage);

		void onStartTracking(PagedView pagedView);

		void onStopTracking(PagedView pagedView);
	}

	private static final int			MINIMUM_PAGE_CHANGE_VELOCITY	= 500;
	private static final int			SCROLL_DURATION					= 300;

	private Adapter						mAdapter;
	private int							mCurrentPage;
	private int							mPageCount;
	private Scroller					mScroller;
	private VelocityTracker				mVelocityTracker;
	private int							mTouchSlop;
	private int							mMaximumVelocity;
	private float						mStartMotionX;
	private float						mLastMotionX;
	private boolean						mIsBeingDragged;
	private OnPagedViewChangeListener	mOnPageChangeListener;

	private final DataSetObserver		mDataSetObserver	= new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			populate();
		}

		@Override
		public void onInvalidated()
		{
			populate();
		}
	};

	public PagedView(Context context)
	{
		this(context, null);
	}

	public PagedView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public PagedView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		final ViewConfiguration conf = ViewConfiguration.get(context);
		mTouchSlop = conf.getScaledTouchSlop();
		mMaximumVelocity = conf.getScaledMaximumFlingVelocity();
	}

	public void setOnPageChangeListener(OnPagedViewChangeListener listener)
	{
		mOnPageChangeListener = listener;
	}

	public Adapter getAdapter()
	{
		return mAdapter;
	}

	public void setAdapter(Adapter adapter)
	{
		if (mAdapter != null)
		{
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null)
		{
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		mCurrentPage = 0;
		populate();
	}

	private void populate()
	{
		removeAllViewsInLayout();
		mPageCount = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < mPageCount; i++)
		{
			View child = mAdapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null)
			{
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
		}
		if (mCurrentPage >= mPageCount)
		{
			mCurrentPage = Math.max(0, mPageCount - 1);
		}
		mScroller.forceFinished(true);
		scrollTo(mCurrentPage * getWidth(), 0);
		requestLayout();
		invalidate();
	}

	public int getPageCount()
	{
		return mPageCount;
	}

	/**
	 * The page the pager is on or is moving to.
	 */
	public int getCurrentPage()
	{
		return mCurrentPage;
	}

	/**
	 * The page that fills most of the screen right now, while a drag or a scroll is running too.
	 */
	public int getActualCurrentPage()
	{
		final int width = getWidth();
		if (width == 0 || mPageCount == 0)
		{
			return mCurrentPage;
		}
		int page = (getScrollX() + width / 2) / width;
		return Math.max(0, Math.min(page, mPageCount - 1));
	}

	public void scrollToPage(int page)
	{
		page = clampPage(page);
		mScroller.forceFinished(true);
		scrollTo(page * getWidth(), 0);
		setCurrentPage(page);
	}

	public void smoothScrollToPage(int page)
	{
		page = clampPage(page);
		final int dx = page * getWidth() - getScrollX();
		mScroller.forceFinished(true);
		mScroller.startScroll(getScrollX(), 0, dx, 0, SCROLL_DURATION);
		setCurrentPage(page);
		invalidate();
	}

	public void smoothScrollToNext()
	{
		smoothScrollToPage(mCurrentPage + 1);
	}

	public void smoothScrollToPrevious()
	{
		smoothScrollToPage(mCurrentPage - 1);
	}

	private int clampPage(int page)
	{
		if (mPageCount == 0)
		{
			return 0;
		}
		return Math.max(0, Math.min(page, mPageCount - 1));
	}

	private void setCurrentPage(int page)
	{
		if (page != mCurrentPage)
		{
			final int oldPage = mCurrentPage;
			mCurrentPage = page;
			if (mOnPageChangeListener != null)
			{
				mOnPageChangeListener.onPageChanged(this, oldPage, page);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		final int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		final int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		final int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		final int width = r - l;
		final int height = b - t;
		for (int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i).layout(i * width, 0, (i + 1) * width, height);
		}
		if (changed && mScroller.isFinished())
		{
			scrollTo(mCurrentPage * width, 0);
		}
	}

	@Override
	public void computeScroll()
	{
		if (mScroller.computeScrollOffset())
		{
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				mStartMotionX = mLastMotionX = ev.getX();
				mIsBeingDragged = !mScroller.isFinished();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mIsBeingDragged && Math.abs(ev.getX() - mStartMotionX) > mTouchSlop)
				{
					startDrag(ev.getX());
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsBeingDragged = false;
				break;
		}
		return mIsBeingDragged;
	}

	private void startDrag(float x)
	{
		mIsBeingDragged = true;
		mLastMotionX = x;
		mScroller.forceFinished(true);
		if (getParent() != null)
		{
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (mOnPageChangeListener != null)
		{
			mOnPageChangeListener.onStartTracking(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (mVelocityTracker == null)
		{
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				mStartMotionX = mLastMotionX = ev.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mIsBeingDragged)
				{
					if (Math.abs(ev.getX() - mStartMotionX) > mTouchSlop)
					{
						startDrag(ev.getX());
					}
					break;
				}
				final float x = ev.getX();
				int newScrollX = getScrollX() + (int) (mLastMotionX - x);
				mLastMotionX = x;
				final int maxScrollX = Math.max(0, (mPageCount - 1) * getWidth());
				newScrollX = Math.max(0, Math.min(newScrollX, maxScrollX));
				scrollTo(newScrollX, 0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged)
				{
					mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
					final float velocity = mVelocityTracker.getXVelocity();
					int page = getActualCurrentPage();
					if (velocity > MINIMUM_PAGE_CHANGE_VELOCITY && page == mCurrentPage)
					{
						page = mCurrentPage - 1;
					}
					else if (velocity < -MINIMUM_PAGE_CHANGE_VELOCITY && page == mCurrentPage)
					{
						page = mCurrentPage + 1;
					}
					smoothScrollToPage(page);
					mIsBeingDragged = false;
					if (mOnPageChangeListener != null)
					{
						mOnPageChangeListener.onStopTracking(this);
					}
				}
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				break;
		}
		return true;
	}
}

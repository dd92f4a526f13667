package cn.drasalio.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup that shows a list of quick actions next to the view it is shown for. Subclasses place
 * the content ({@link #onMeasureAndLayout(Rect, View)}, which ends with
 * {@link #setWidgetSpecs(int, int, boolean)}) and fill it ({@link #populateQuickActions(List)}).
 */
public abstract class QuickActionWidget<T> extends PopupWindow
{
	/**
	 * Receives the click on one quick action of the widget.
	 */
	public interface OnQuickActionClickListener<T>
	{
		void onQuickActionClicked(QuickActionWidget<T> widget, int position, T action);
	}

	private final Context					mContext;
	private final List<T>					mQuickActions	= new ArrayList<T>();
	private boolean							mDirty;
	private boolean							mDismissOnClick	= true;
	private OnQuickActionClickListener<T>	mOnQuickActionClickListener;
	private int								mArrowOffsetY;
	private int								mPopupX;
	private int								mPopupY;
	private boolean							mIsOnTop;
	private int								mScreenWidth;
	private int								mScreenHeight;

	/**
	 * The view the widget was last shown for.
	 */
	protected View							mLocationView;

	public QuickActionWidget(Context context)
	{
		super(context);
		mContext = context;
		initializeDefault();
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		mScreenWidth = metrics.widthPixels;
		mScreenHeight = metrics.heightPixels;
	}

	private void initializeDefault()
	{
		mArrowOffsetY = 0;
	}

	public void setContentView(int layoutId)
	{
		setContentView(LayoutInflater.from(mContext).inflate(layoutId, null));
	}

	public Context getContext()
	{
		return mContext;
	}

	protected int getScreenWidth()
	{
		return mScreenWidth;
	}

	protected int getScreenHeight()
	{
		return mScreenHeight;
	}

	protected int getArrowOffsetY()
	{
		return mArrowOffsetY;
	}

	public void setArrowOffsetY(int offsetY)
	{
		mArrowOffsetY = offsetY;
	}

	public void setDismissOnClick(boolean dismissOnClick)
	{
		mDismissOnClick = dismissOnClick;
	}

	public boolean getDismissOnClick()
	{
		return mDismissOnClick;
	}

	public void setOnQuickActionClickListener(OnQuickActionClickListener<T> listener)
	{
		mOnQuickActionClickListener = listener;
	}

	public OnQuickActionClickListener<T> getOnQuickActionClickListener()
	{
		return mOnQuickActionClickListener;
	}

	public void addQuickAction(T action)
	{
		if (action != null)
		{
			mQuickActions.add(action);
			mDirty = true;
		}
	}

	public void clearAllQuickActions()
	{
		if (!mQuickActions.isEmpty())
		{
			mQuickActions.clear();
			mDirty = true;
		}
	}

	/**
	 * Shows the widget next to the given view.
	 */
	public void show(View anchor)
	{
		final View contentView = getContentView();
		if (contentView == null)
		{
			throw new IllegalStateException("You need to set the content view using the setContentView method");
		}
		mLocationView = anchor;

		final int[] loc = new int[2];
		anchor.getLocationOnScreen(loc);
		Rect anchorRect = new Rect(loc[0], loc[1], loc[0] + anchor.getWidth(), loc[1] + anchor.getHeight());

		if (mDirty)
		{
			populateQuickActions(mQuickActions);
			mDirty = false;
		}

		onMeasureAndLayout(anchorRect, contentView);

		showAtLocation(anchor, Gravity.NO_GRAVITY, mPopupX, mPopupY);
	}

	/**
	 * Where the popup goes: its left and top on the screen and whether it opens above the anchor.
	 */
	protected void setWidgetSpecs(int x, int y, boolean isOnTop)
	{
		mPopupX = x;
		mPopupY = y;
		mIsOnTop = isOnTop;
	}

	protected boolean isOnTop()
	{
		return mIsOnTop;
	}

	protected abstract void onMeasureAndLayout(Rect anchorRect, View contentView);

	protected abstract void populateQuickActions(List<T> quickActions);
}

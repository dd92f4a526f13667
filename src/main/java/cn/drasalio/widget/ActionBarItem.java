package cn.drasalio.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One item shown at the right end of an {@link ActionBar}. An item is made by
 * {@link ActionBar#newActionBarItem(Class)}, given a drawable or a text (its content description)
 * and then added to the bar with an id that is reported back when it is clicked.
 */
public abstract class ActionBarItem
{
	protected Drawable		mDrawable;
	protected CharSequence	mContentDescription;
	protected View			mItemView;
	protected Context		mContext;
	protected ActionBar		mActionBar;
	private int				mItemId;

	void setActionBar(ActionBar actionBar)
	{
		mContext = actionBar.getContext();
		mActionBar = actionBar;
	}

	public Drawable getDrawable()
	{
		return mDrawable;
	}

	public ActionBarItem setDrawable(int drawableId)
	{
		return setDrawable(mContext.getResources().getDrawable(drawableId));
	}

	public ActionBarItem setDrawable(Drawable drawable)
	{
		if (drawable != mDrawable)
		{
			mDrawable = drawable;
			if (mItemView != null)
			{
				onDrawableChanged();
			}
		}
		return this;
	}

	public CharSequence getContentDescription()
	{
		return mContentDescription;
	}

	public ActionBarItem setContentDescription(int contentDescriptionId)
	{
		return setContentDescription(mContext.getString(contentDescriptionId));
	}

	public ActionBarItem setContentDescription(CharSequence contentDescription)
	{
		if (contentDescription != mContentDescription)
		{
			mContentDescription = contentDescription;
			if (mItemView != null)
			{
				onContentDescriptionChanged();
			}
		}
		return this;
	}

	/**
	 * The view of the item, created on the first call.
	 */
	public View getItemView()
	{
		if (mItemView == null)
		{
			mItemView = createItemView();
			prepareItemView();
		}
		return mItemView;
	}

	protected abstract View createItemView();

	protected void prepareItemView()
	{
	}

	protected void onDrawableChanged()
	{
	}

	protected void onContentDescriptionChanged()
	{
	}

	public int getItemId()
	{
		return mItemId;
	}

	void setItemId(int itemId)
	{
		mItemId = itemId;
	}
}

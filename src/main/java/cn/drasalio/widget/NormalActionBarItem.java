package cn.drasalio.widget;

import android.view.View;
import android.widget.ImageButton;

/**
 * Action bar item that shows an icon, tinted by {@link ActionBarDrawable} when pressed.
 */
public class NormalActionBarItem extends ActionBarItem
{
	@Override
	protected View createItemView()
	{
		ImageButton button = new ImageButton(mContext);
		button.setBackgroundColor(0x00000000);
		int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
		button.setPadding(padding, 0, padding, 0);
		return button;
	}

	@Override
	protected void prepareItemView()
	{
		super.prepareItemView();
		onDrawableChanged();
		onContentDescriptionChanged();
	}

	@Override
	protected void onDrawableChanged()
	{
		super.onDrawableChanged();
		((ImageButton) mItemView).setImageDrawable(mDrawable);
	}

	@Override
	protected void onContentDescriptionChanged()
	{
		super.onContentDescriptionChanged();
		mItemView.setContentDescription(mContentDescription);
	}
}

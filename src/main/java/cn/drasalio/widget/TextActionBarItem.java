package cn.drasalio.widget;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Action bar item that shows its content description as a text button (save, select all, ...).
 */
public class TextActionBarItem extends ActionBarItem
{
	@Override
	protected View createItemView()
	{
		TextView textView = new TextView(mContext);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setTextColor(0xFFFFFFFF);
		textView.setClickable(true);
		int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
		textView.setPadding(padding, 0, padding, 0);
		return textView;
	}

	@Override
	protected void prepareItemView()
	{
		super.prepareItemView();
		onContentDescriptionChanged();
		onDrawableChanged();
	}

	@Override
	protected void onContentDescriptionChanged()
	{
		super.onContentDescriptionChanged();
		TextView textView = (TextView) mItemView;
		textView.setText(mContentDescription);
		textView.setContentDescription(mContentDescription);
	}

	@Override
	protected void onDrawableChanged()
	{
		super.onDrawableChanged();
		((TextView) mItemView).setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null);
	}
}

package cn.drasalio.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnedex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The title bar of the screens: a left button (back arrow or logo), the title, an optional extra
 * view and the items added with {@link #addItem(ActionBarItem, int)} at the right end. The items
 * are the last children, so {@code getChildAt(getChildCount() - 1)} is the last item added.
 */
public class ActionBar extends LinearLayout
{
	public enum Type
	{
		/** the left button shows the logo */
		Logo,
		/** the left button is a back arrow */
		Back,
		/** no left button */
		Empty
	}

	/**
	 * Receives the clicks on the bar: {@link #HOME_ITEM} (also named LEFT_ITEM) for the left
	 * button, else the position of the clicked item.
	 */
	public interface OnActionBarListener
	{
		int HOME_ITEM = -1;
		int LEFT_ITEM = HOME_ITEM;

		void onActionBarItemClicked(int position);
	}

	private Type					mType			= Type.Back;
	private ImageButton				mLeftButton;
	private TextView				mTitleView;
	private View					mExtraView;
	private final List<ActionBarItem>	mItems		= new ArrayList<ActionBarItem>();
	private OnActionBarListener		mOnActionBarListener;

	public ActionBar(Context context)
	{
		this(context, (AttributeSet) null);
	}

	public ActionBar(Context context, Type type)
	{
		this(context, (AttributeSet) null);
		setType(type);
	}

	public ActionBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundResource(R.color.actionbar_bg_color);
		int height = getResources().getDimensionPixelSize(R.dimen.gd_action_bar_height);
		setMinimumHeight(height);

		mLeftButton = new ImageButton(context);
		mLeftButton.setBackgroundColor(0x00000000);
		mLeftButton.setOnClickListener(mClickHandler);
		addView(mLeftButton, new LayoutParams(height, LayoutParams.MATCH_PARENT));

		mTitleView = new TextView(context);
		mTitleView.setGravity(Gravity.CENTER);
		mTitleView.setSingleLine(true);
		mTitleView.setEllipsize(TextUtils.TruncateAt.END);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitleView.setTextColor(0xFFFFFFFF);
		addView(mTitleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		setType(mType);
	}

	public Type getType()
	{
		return mType;
	}

	public void setType(Type type)
	{
		mType = type == null ? Type.Back : type;
		switch (mType)
		{
			case Logo:
				mLeftButton.setImageDrawable(getContext().getApplicationInfo().loadIcon(getContext().getPackageManager()));
				mLeftButton.setVisibility(View.VISIBLE);
				break;
			case Back:
				mLeftButton.setImageResource(R.drawable.ic_back_arraw);
				mLeftButton.setVisibility(View.VISIBLE);
				break;
			default:
				mLeftButton.setVisibility(View.GONE);
				break;
		}
	}

	public void setOnActionBarListener(OnActionBarListener listener)
	{
		mOnActionBarListener = listener;
	}

	public void setTitle(CharSequence title)
	{
		mTitleView.setText(title);
	}

	public void setTitle(int titleId)
	{
		mTitleView.setText(titleId);
	}

	public CharSequence getTitle()
	{
		return mTitleView.getText();
	}

	public void setLeftIcon(Drawable drawable)
	{
		mLeftButton.setImageDrawable(drawable);
	}

	/**
	 * Shows or hides the left button (View.VISIBLE, INVISIBLE or GONE).
	 */
	public void setLeftActionBarVisiable(int visibility)
	{
		mLeftButton.setVisibility(visibility);
	}

	/**
	 * Puts a view after the title, before the items; one extra view at a time.
	 */
	public void addExtraView(View view)
	{
		removeExtraView();
		mExtraView = view;
		addView(view, indexOfChild(mTitleView) + 1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void removeExtraView()
	{
		if (mExtraView != null)
		{
			removeView(mExtraView);
			mExtraView = null;
		}
	}

	/**
	 * Makes an item of the given class for this bar; add it with {@link #addItem(ActionBarItem, int)}.
	 */
	public <T extends ActionBarItem> T newActionBarItem(Class<T> klass)
	{
		try
		{
			T item = klass.newInstance();
			item.setActionBar(this);
			return item;
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("The given klass must have a default constructor");
		}
	}

	public ActionBarItem addItem(ActionBarItem item)
	{
		return addItem(item, View.NO_ID);
	}

	public ActionBarItem addItem(ActionBarItem item, int itemId)
	{
		if (item.mActionBar == null)
		{
			item.setActionBar(this);
		}
		item.setItemId(itemId);
		final View itemView = item.getItemView();
		itemView.setOnClickListener(mClickHandler);
		addView(itemView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		mItems.add(item);
		return item;
	}

	public ActionBarItem getItem(int position)
	{
		if (position < 0 || position >= mItems.size())
		{
			return null;
		}
		return mItems.get(position);
	}

	public int getItemCount()
	{
		return mItems.size();
	}

	public void removeItem(ActionBarItem item)
	{
		if (mItems.remove(item))
		{
			removeView(item.getItemView());
		}
	}

	public void removeItem(int position)
	{
		ActionBarItem item = getItem(position);
		if (item != null)
		{
			removeItem(item);
		}
	}

	private final OnClickListener	mClickHandler	= new OnClickListener()
	{
		public void onClick(View v)
		{
			if (mOnActionBarListener == null)
			{
				return;
			}
			if (v == mLeftButton)
			{
				mOnActionBarListener.onActionBarItemClicked(OnActionBarListener.HOME_ITEM);
				return;
			}
			for (int i = 0; i < mItems.size(); i++)
			{
				if (mItems.get(i).getItemView() == v)
				{
					mOnActionBarListener.onActionBarItemClicked(i);
					return;
				}
			}
		}
	};
}

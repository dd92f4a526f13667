package cn.drasalio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.LinkedList;
import java.util.List;

/**
 * A scrolling wheel that picks one number out of a range, built on the platform NumberPicker.
 * Items are counted from 0 (the first value of the range); changes and scrolls are reported to
 * {@link OnWheelChangedListener}s and {@link OnWheelScrollListener}s.
 */
public class WheelView extends NumberPicker
{
	private final List<OnWheelChangedListener>	changingListeners	= new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener>	scrollingListeners	= new LinkedList<OnWheelScrollListener>();
	private int									minValue;
	private String								label;
	private String								format				= "%d";

	public WheelView(Context context)
	{
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setOnValueChangedListener(new OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				notifyChangingListeners(oldVal - minValue, newVal - minValue);
			}
		});
		setOnScrollListener(new OnScrollListener()
		{
			private boolean	scrolling;

			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState)
			{
				if (scrollState != SCROLL_STATE_IDLE && !scrolling)
				{
					scrolling = true;
					for (OnWheelScrollListener listener : scrollingListeners)
					{
						listener.onScrollingStarted(WheelView.this);
					}
				}
				else if (scrollState == SCROLL_STATE_IDLE && scrolling)
				{
					scrolling = false;
					for (OnWheelScrollListener listener : scrollingListeners)
					{
						listener.onScrollingFinished(WheelView.this);
					}
				}
			}
		});
		updateFormatter();
	}

	/**
	 * Sets the values shown, from min to max included; the current item is kept inside them.
	 */
	public void setRange(int min, int max)
	{
		int current = getValue();
		// the bounds are set in the order that never leaves min above max
		if (min > getMaxValue())
		{
			setMaxValue(max);
			setMinValue(min);
		}
		else
		{
			setMinValue(min);
			setMaxValue(max);
		}
		minValue = min;
		setValue(Math.max(min, Math.min(max, current)));
	}

	/**
	 * @param format the printf format of a value, e.g. "%02d"
	 */
	public void setFormat(String format)
	{
		this.format = format == null ? "%d" : format;
		updateFormatter();
	}

	public void setLabel(String label)
	{
		this.label = label;
		updateFormatter();
	}

	public String getLabel()
	{
		return label;
	}

	private void updateFormatter()
	{
		setFormatter(new Formatter()
		{
			@Override
			public String format(int value)
			{
				String text = String.format(format, value);
				return label == null ? text : text + label;
			}
		});
		invalidate();
	}

	public void setCyclic(boolean isCyclic)
	{
		setWrapSelectorWheel(isCyclic);
	}

	public boolean isCyclic()
	{
		return getWrapSelectorWheel();
	}

	public int getCurrentItem()
	{
		return getValue() - minValue;
	}

	public void setCurrentItem(int index)
	{
		int old = getCurrentItem();
		setValue(minValue + index);
		if (old != getCurrentItem())
		{
			notifyChangingListeners(old, getCurrentItem());
		}
	}

	public void addChangingListener(OnWheelChangedListener listener)
	{
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener)
	{
		changingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue)
	{
		for (OnWheelChangedListener listener : changingListeners)
		{
			listener.onChanged(this, oldValue, newValue);
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener)
	{
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener)
	{
		scrollingListeners.remove(listener);
	}
}

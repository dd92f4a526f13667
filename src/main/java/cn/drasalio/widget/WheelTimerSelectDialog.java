package cn.drasalio.widget;

import android.view.View;

import com.jalnedex.R;

import java.util.Calendar;

import cn.drasalio.android.utils.DateUtils;

/**
 * The date and time wheels of a picker view (layout yun_dialog_wheel_timepicker): year, month,
 * day, and when hasSelectTime is set hour and minute. The day wheel follows the length of the
 * month picked. {@link #getTime()} gives the picked moment in the text form of
 * {@link DateUtils#formatDateString(long, boolean)}.
 */
public class WheelTimerSelectDialog
{
	private static final int	START_YEAR	= 1990;
	private static final int	END_YEAR	= 2100;

	private View				view;
	private WheelView			wv_year;
	private WheelView			wv_month;
	private WheelView			wv_day;
	private WheelView			wv_hours;
	private WheelView			wv_mins;
	private boolean				hasSelectTime;
	/**
	 * Height of the screen in pixels; the text size of the wheels follows it.
	 */
	public int					screenheight;
	private int					hour;
	private int					minute;
	private int					second;

	public WheelTimerSelectDialog(View view, boolean hasSelectTime)
	{
		this.view = view;
		this.hasSelectTime = hasSelectTime;
	}

	public View getView()
	{
		return view;
	}

	public void setView(View view)
	{
		this.view = view;
	}

	public void initDateTimePicker(int year, int month, int day)
	{
		initDateTimePicker(year, month, day, 0, 0, 0);
	}

	/**
	 * @param month 0 for January, as Calendar counts
	 */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute, int second)
	{
		this.hour = hour;
		this.minute = minute;
		this.second = second;

		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setRange(START_YEAR, END_YEAR);
		wv_year.setCyclic(true);
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setRange(1, 12);
		wv_month.setFormat("%02d");
		wv_month.setCyclic(true);
		wv_month.setCurrentItem(month);

		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setFormat("%02d");
		wv_day.setCyclic(true);
		wv_day.setRange(1, daysOfMonth(year, month));
		wv_day.setCurrentItem(day - 1);

		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);
		if (hasSelectTime)
		{
			wv_hours.setVisibility(View.VISIBLE);
			wv_mins.setVisibility(View.VISIBLE);
			wv_hours.setRange(0, 23);
			wv_hours.setFormat("%02d");
			wv_hours.setCyclic(true);
			wv_hours.setCurrentItem(hour);
			wv_mins.setRange(0, 59);
			wv_mins.setFormat("%02d");
			wv_mins.setCyclic(true);
			wv_mins.setCurrentItem(minute);
		}
		else
		{
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}

		OnWheelChangedListener monthLengthListener = new OnWheelChangedListener()
		{
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				wv_day.setRange(1, daysOfMonth(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem()));
			}
		};
		wv_year.addChangingListener(monthLengthListener);
		wv_month.addChangingListener(monthLengthListener);
	}

	private static int daysOfMonth(int year, int month)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The picked moment; without time wheels the time given to initDateTimePicker is kept.
	 */
	public String getTime()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), wv_day.getCurrentItem() + 1,
				hasSelectTime ? wv_hours.getCurrentItem() : hour, hasSelectTime ? wv_mins.getCurrentItem() : minute,
				hasSelectTime ? 0 : second);
		return DateUtils.formatDateString(calendar.getTimeInMillis(), false);
	}
}

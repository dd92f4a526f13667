package cn.drasalio.widget;

import android.view.View;

/**
 * State sets that the action bar drawables match against to pick their pressed or focused look.
 */
public class DrawableStateSet
{
	public static final int[] EMPTY_STATE_SET = {};

	public static final int[] ENABLED_STATE_SET = {
		android.R.attr.state_enabled
	};

	public static final int[] ENABLED_PRESSED_STATE_SET = {
			android.R.attr.state_enabled, android.R.attr.state_pressed
	};

	public static final int[] ENABLED_FOCUSED_STATE_SET = {
			android.R.attr.state_enabled, android.R.attr.state_focused
	};

	private DrawableStateSet()
	{
	}

	/**
	 * Tells whether the view is drawn pressed or focused, the two states that switch an action
	 * bar icon to its alt color.
	 */
	public static boolean isPressedOrFocused(View view)
	{
		return view.isEnabled() && (view.isPressed() || view.isFocused());
	}
}

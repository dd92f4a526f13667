/*
 * Wraps a bitmap icon so that its colour follows the drawable state. Every opaque pixel is painted
 * in a normal colour, or in an alternate colour while the enabled view is pressed or focused. The
 * Context constructors read both colours from theme attributes through getColorFromTheme and fall
 * back to white and black. The Resources constructors use the same fallbacks without reading any
 * theme. Every path ends in one of the two four-argument constructors, which build the two filters
 * that onStateChange switches between.
 */
package cn.drasalio.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.StateSet;
import android.util.TypedValue;

import com.jalnedex.R;

public class ActionBarDrawable extends BitmapDrawable
{
	/**
	 * Filter applied in the resting state; mAltCf replaces it while the view is pressed or
	 * focused.
	 */
	private ColorFilter	mNormalCf;
	private ColorFilter	mAltCf;
	/**
	 * Shared scratch value for theme lookups; getColorFromTheme locks on it so that concurrent
	 * calls do not overwrite each other's result.
	 */
	private static final TypedValue		sTypedValue	= new TypedValue();

	/* constructors use the resources of the context. */
	public ActionBarDrawable(Context context, int resId)
	{
		this(context, context.getResources().getDrawable(resId));
	}

	public ActionBarDrawable(Context context, int resId, int iconNormalColor, int iconAltColor)
	{
		this(context, context.getResources().getDrawable(resId), iconNormalColor, iconAltColor);
	}

	public ActionBarDrawable(Context context, Drawable drawable)
	{
		this(
				context,
				drawable,
				getColorFromTheme(context, R.attr.gdActionBarItemColorNormal, 0xFFFFFFFF),
				getColorFromTheme(context, R.attr.gdActionBarItemColorAlt, 0xFF000000));
	}

	public ActionBarDrawable(Context context, Drawable drawable, int iconNormalColor, int iconAltColor)
	{
		// Only a BitmapDrawable source contributes its bitmap; any other drawable passes null to
		// the superclass.
		super(context.getResources(), (drawable instanceof BitmapDrawable) ? ((BitmapDrawable) drawable).getBitmap() : null);
		// A zero RGB multiplier with the colour as addend turns each pixel's RGB into that colour
		// and keeps its alpha, so the icon becomes a flat silhouette in that colour.
		mNormalCf = new LightingColorFilter(0xff000000, iconNormalColor);
		mAltCf = new LightingColorFilter(0xff000000, iconAltColor);
	}

	/* deprecated constructors use the resources of the resources parameter. */
	@Deprecated
	public ActionBarDrawable(Resources resources, int resId)
	{
		this(resources, resources.getDrawable(resId));
	}

	@Deprecated
	public ActionBarDrawable(Resources resources, int resId, int iconNormalColor, int iconAltColor)
	{
		this(resources, resources.getDrawable(resId), iconNormalColor, iconAltColor);
	}

	@Deprecated
	public ActionBarDrawable(Resources resources, Drawable drawable)
	{
		this(resources, drawable, 0xFFFFFFFF, 0xFF000000);
	}

	@Deprecated
	public ActionBarDrawable(Resources resources, Drawable drawable, int iconNormalColor, int iconAltColor)
	{
		super(resources, (drawable instanceof BitmapDrawable) ? ((BitmapDrawable) drawable).getBitmap() : null);
		mNormalCf = new LightingColorFilter(0xff000000, iconNormalColor);
		mAltCf = new LightingColorFilter(0xff000000, iconAltColor);
	}

	private static int getColorFromTheme(Context context, int attrId, int defaultColor)
	{
		synchronized (sTypedValue)
		{
			TypedValue value = sTypedValue;
			Resources.Theme theme = context.getTheme();
			if (theme != null)
			{
				// resolveAttribute follows references, and only integer-typed results such as
				// colour ints are accepted. An attribute that resolves to a string or a dimension
				// therefore yields defaultColor.
				if (theme.resolveAttribute(attrId, value, true)
						&& value.type >= TypedValue.TYPE_FIRST_INT && value.type <= TypedValue.TYPE_LAST_INT)
					return value.data;
			}
			return defaultColor;
		}
	}

	@Override
	public boolean isStateful()
	{
		// Reporting stateful makes the framework pass state changes to onStateChange.
		return true;
	}

	@Override
	protected boolean onStateChange(int[] stateSet)
	{
		boolean isFocusPressed = false;
		// stateSetMatches is true only when stateSet contains every state in the spec, so pressed
		// without enabled keeps the normal colour.
		isFocusPressed = (isFocusPressed || StateSet.stateSetMatches(DrawableStateSet.ENABLED_PRESSED_STATE_SET, stateSet));
		isFocusPressed = (isFocusPressed || StateSet.stateSetMatches(DrawableStateSet.ENABLED_FOCUSED_STATE_SET, stateSet));
		setColorFilter(isFocusPressed ? mAltCf : mNormalCf);
		// Always true, so the drawable is redrawn with the newly chosen filter.
		return true;
	}
}

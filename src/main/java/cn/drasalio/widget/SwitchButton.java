package cn.drasalio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch drawn as a rounded track with a round thumb; a tap toggles it and the
 * OnCheckedChangeListener of CompoundButton reports the new state.
 */
public class SwitchButton extends CompoundButton
{
	private static final int	COLOR_ON	= 0xFF4CAF50;
	private static final int	COLOR_OFF	= 0xFFBDBDBD;
	private static final int	COLOR_THUMB	= 0xFFFFFFFF;

	private final Paint			mPaint		= new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF			mRect		= new RectF();
	private final float			mDensity;

	public SwitchButton(Context context)
	{
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mDensity = context.getResources().getDisplayMetrics().density;
		setClickable(true);
		setButtonDrawable(null);
		setBackgroundDrawable(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		final int width = resolveSize((int) (52 * mDensity), widthMeasureSpec);
		final int height = resolveSize((int) (30 * mDensity), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		final float width = getWidth() - getPaddingLeft() - getPaddingRight();
		final float height = getHeight() - getPaddingTop() - getPaddingBottom();
		final float left = getPaddingLeft();
		final float top = getPaddingTop();
		final float radius = height / 2;

		mPaint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		mRect.set(left, top, left + width, top + height);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);

		final float inset = 2 * mDensity;
		final float cx = isChecked() ? left + width - radius : left + radius;
		mPaint.setColor(COLOR_THUMB);
		canvas.drawCircle(cx, top + radius, Math.max(0, radius - inset), mPaint);
	}
}

package com.jalnedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that reports its measured size, so a grid can load thumbnails of that size.
 */
public class MyImageView extends ImageView {

	public interface MeasureListener {
		void onMeasured(int width, int height);
	}

	private MeasureListener measureListener;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnMeasureListener(MeasureListener listener) {
		this.measureListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (measureListener != null) {
			measureListener.onMeasured(getMeasuredWidth(), getMeasuredHeight());
		}
	}
}

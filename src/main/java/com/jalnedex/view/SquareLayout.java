/*
 * Lays out children like a RelativeLayout but measures itself as a square whose side is the width
 * offered by its parent.
 */
package com.jalnedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 方形布局
 */
public class SquareLayout extends RelativeLayout{

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED spec yields 0 here, while AT_MOST and EXACTLY yield the spec's size.
        final int width = getDefaultSize(0, widthMeasureSpec);
        final int height = getDefaultSize(0, heightMeasureSpec);
        // Set first so getMeasuredWidth below reads this width back.
        setMeasuredDimension(width, height);

        // Example: width EXACTLY 300 and height AT_MOST 800 both become EXACTLY 300, giving a 300
        // by 300 square.
        final int childWidthSize = getMeasuredWidth();
        final int childHeightSize = getMeasuredHeight();

        //宽度高度取宽的尺寸
        heightMeasureSpec = widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize, View.MeasureSpec.EXACTLY);

        // The superclass call sets the final measured size again, overriding the first
        // setMeasuredDimension with the square one.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

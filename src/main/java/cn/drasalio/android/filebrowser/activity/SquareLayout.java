/*
 * RelativeLayout whose height is forced to equal its measured width, so its children are laid out
 * in a square.
 */
package cn.drasalio.android.filebrowser.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        // 高度和宽度一样
        int width = getMeasuredWidth();
        // The width comes from getDefaultSize with a minimum of 0, then both specs become EXACTLY
        // that width: a 300px-wide slot yields a 300x300 layout whatever height the parent
        // offered.
        heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
                MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

/*
 * Base activity that wraps every layout passed to setContentView in a swipe-to-go-back container
 * over a translucent shadow. buildLayout inflates the layout into a SwipeBackLayout, stacks it
 * above a full-screen ImageView in a RelativeLayout, and registers this activity as the swipe
 * listener. As the swipe moves the content, onViewPositionChanged fades the shadow. The setters
 * reach the SwipeBackLayout created here, so they work only after setContentView has run.
 */
package cn.drasalio.android.basic;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.drasalio.widget.SwipeBackLayout;

import com.jalnedex.R;

public abstract class SwipeBackBasicActivity extends BasicActivity implements SwipeBackLayout.SwipeBackListener{

    private SwipeBackLayout swipeBackLayout;
    private ImageView ivShadow;

    private View buildLayout(int layoutId) {
        RelativeLayout rootLayout = new RelativeLayout(this);

        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.setOnSwipeBackListener(this);
        // Inflating with a null parent drops the root's layout params; the view takes the
        // SwipeBackLayout's defaults instead.
        View view= LayoutInflater.from(this).inflate(layoutId,null);
        swipeBackLayout.addView(view);

        ivShadow = new ImageView(this);
        ivShadow.setBackgroundColor(getResources().getColor(R.color.color_translucence_black_bg));
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The shadow is added before the swipe layout, so it sits beneath the content and shows
        // only where the content has moved away.
        rootLayout.addView(ivShadow,params);
        rootLayout.addView(swipeBackLayout);
        return rootLayout;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public void setSwipeBackEnable(boolean enable) {
        // Throws NullPointerException if called before setContentView, since the layout does not
        // exist yet.
        swipeBackLayout.setEnabled(enable);
    }

    public void setDragEdge(SwipeBackLayout.DragEdge dragEdge) {
        swipeBackLayout.setDragEdge(dragEdge);
    }

    @Override
    public void setContentView(int layoutId) {
        super.setContentView(buildLayout(layoutId));
    }

    @Override
    public boolean onBack() {
        return false;
    }


    @Override
    public void onViewPositionChanged(float fractionAnchor, float fractionScreen) {
        // Alpha falls as the content leaves the screen, e.g. fractionScreen 0.25 gives alpha 0.75
        // and 1.0 makes the shadow fully transparent.
        ivShadow.setAlpha(1 - fractionScreen);
    }
}

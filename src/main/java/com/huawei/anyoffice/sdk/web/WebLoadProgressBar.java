/*
 * Shows page-load progress by simulating it with animators. beginLoad animates from the current
 * progress toward 90 over four seconds. setProgressValue lets real progress overtake that
 * simulation. endLoad animates the rest of the way to 100 in one second and then hides the bar.
 * The shared animateFlag decides whether an animator's end or cancel hides the bar.
 */
package com.huawei.anyoffice.sdk.web;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.widget.ProgressBar;

public class WebLoadProgressBar extends ProgressBar{
    /**
     * Ceiling for the simulated phase, so beginLoad stops short of 100 and leaves the final
     * stretch to endLoad.
     */
    private int simulateMax = 90;

    private ValueAnimator animator;
    private static final int ANIMATION_DURATION_STEP_1 = 4000;  //毫秒
    private static final int ANIMATION_DURATION_STEP_2 = 1000;  //毫秒
    /**
     * The end and cancel listeners hide the bar only when this is false, so it is set true before
     * each cancel and false only for the final animation.
     */
    private boolean animateFlag;

    public WebLoadProgressBar(Context context) {
        super(context);
    }

    /**
     * Returns null when from >= to, so progress already at 90 makes beginLoad do nothing;
     * otherwise gives an accelerating animation that writes each value into the bar.
     */
    private ValueAnimator createSimulateAnimator(int from, int to) {
        if (from >= to) {
            return null;
        }
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(ANIMATION_DURATION_STEP_1);
        animator.setRepeatCount(0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                WebLoadProgressBar.this.setProgress(value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                WebLoadProgressBar.this.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(!animateFlag) {
                    WebLoadProgressBar.this.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if(!animateFlag) {
                    WebLoadProgressBar.this.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setInterpolator(new AccelerateInterpolator());
        return animator;
    }

    public void beginLoad() {
        Log.i("SDKWebView", "LOAD_PROGRESS -> beginLoad start");
        ValueAnimator tempAnimator = createSimulateAnimator(getProgress(), simulateMax);
        if (null != tempAnimator) {
            animator = tempAnimator;
            animateFlag = true;
            animator.start();
        }
    }

    public void endLoad() {
        if (null != animator) {
            int startValue = 0;

            if (animator.isRunning()) {
                startValue = (Integer) animator.getAnimatedValue();
                // keep the bar visible while cancelling, the final animation continues from this value
                animateFlag = true;
                animator.cancel();
            } else {
                startValue = (Integer) animator.getAnimatedValue();
                // setProgressValue may have pushed the bar past the cancelled animation; cancelled
                // at 40 and then set to 70 gives a final run from 70 to 100.
                startValue = Math.max(getProgress(), startValue);
            }

            ValueAnimator tempAnimator = createSimulateAnimator(startValue,100);
            if (null != tempAnimator) {
                animator = tempAnimator;
            }

            animator.setDuration(ANIMATION_DURATION_STEP_2);

            // At 100 end() jumps straight to the final value, and the end listener hides the bar
            // because the flag is false.
            if (100 != startValue) {
                animateFlag = false;
                animator.start();
            } else {
                animateFlag = false;
                animator.end();
            }
        }
    }

    /**
     * A value of 100 is ignored, so completion comes only from endLoad. A value above the running
     * animation's current value jumps the bar there and cancels the simulation while keeping the
     * bar visible; after that, values are set directly.
     */
    public void setProgressValue(int value) {
        if (value == 100) {
            return;
        }
        if (null != animator && animator.isRunning()) {
            if (value > (Integer)animator.getAnimatedValue()){
                setProgress(value);
                // cancel animation at sharp point
                animateFlag = true;
                animator.cancel();
            }
        }else {
            setProgress(value);
        }
    }
}

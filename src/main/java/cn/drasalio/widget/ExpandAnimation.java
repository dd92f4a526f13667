/*
 * Slides a view in or out by animating a negative margin between minus distance and zero. It
 * changes topMargin when the view is at the bottom and bottomMargin otherwise. The constructor
 * applies the start margin and makes the view visible, and the final frame applies the end margin
 * and final visibility once.
 */
package cn.drasalio.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ExpandAnimation extends Animation {
	private View						mAnimatedView;
	private LinearLayout.LayoutParams	mViewLayoutParams;
	private int							mMarginStart, mMarginEnd;
	private boolean						mIsVisibleAfter		=	false;
	private boolean						mWasEndedAlready	= false;
	private boolean						mIsAtBottom 		= false;

	/**
	* Initialize the animation
	*
	* @param view
	* The layout we want to animate
	* @param duration
	* The duration of the animation, in ms
	*/
	public ExpandAnimation(View view, int duration, boolean isVisibleAfter, int distance, boolean isAtBottom) {

		setDuration(duration);
		mAnimatedView = view;
		// The view must sit in a LinearLayout, or this cast throws ClassCastException; the params
		// object is edited in place.
		mViewLayoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
		mIsAtBottom = isAtBottom;

		mIsVisibleAfter = isVisibleAfter;

		// Showing moves the margin from -distance to 0, and hiding moves it from 0 to -distance.
		mMarginStart = isVisibleAfter ? -distance : 0;
		mMarginEnd = isVisibleAfter ? 0 : -distance;

		if (mIsAtBottom) {
			mViewLayoutParams.topMargin = mMarginStart;
		} else {
			mViewLayoutParams.bottomMargin = mMarginStart;
		}
		mAnimatedView.requestLayout();

		view.setVisibility(View.VISIBLE);

	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		super.applyTransformation(interpolatedTime, transformation);
		if (interpolatedTime < 1.0f) {
			if (mIsAtBottom) {
				// Steps linearly; e.g. distance 200, shown, at time 0.25 gives -200 + (int)(200 *
				// 0.25) = -150.
				mViewLayoutParams.topMargin = mMarginStart + (int)((mMarginEnd - mMarginStart) * interpolatedTime);
			} else {
				mViewLayoutParams.bottomMargin = mMarginStart + (int)((mMarginEnd - mMarginStart) * interpolatedTime);
			}
			mAnimatedView.requestLayout();
		} else if (!mWasEndedAlready) {
			if (mIsAtBottom) {
				mViewLayoutParams.topMargin = mMarginEnd;
			} else {
				mViewLayoutParams.bottomMargin = mMarginEnd;
			}
			mAnimatedView.requestLayout();

			if (mIsVisibleAfter) {
				mAnimatedView.setVisibility(View.VISIBLE);
			} else {
				mAnimatedView.setVisibility(View.GONE);
			}
			mWasEndedAlready = true;

		}
	}
}

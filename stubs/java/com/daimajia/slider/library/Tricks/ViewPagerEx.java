/*
 * Stand-in for AndroidSlider's (com.daimajia.slider:library) ViewPagerEx: not the vendor's code;
 * the served 1.1.5 AAR needs the old support library, which no reachable registry serves. Written
 * from what the app calls: only the page change listener type, the pager itself is androidx's.
 */
package com.daimajia.slider.library.Tricks;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager inside a SliderLayout.
 */
public class ViewPagerEx extends ViewPager {

    /**
     * Hears the page changes of the slider.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public ViewPagerEx(Context context) {
        super(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

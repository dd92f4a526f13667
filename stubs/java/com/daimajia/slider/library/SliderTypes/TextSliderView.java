/*
 * Stand-in for AndroidSlider's (com.daimajia.slider:library) TextSliderView: not the vendor's code;
 * written from what the app calls. A slide with its image and, at the bottom, its description.
 */
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class TextSliderView extends BaseSliderView {

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        FrameLayout slide = new FrameLayout(mContext);
        ImageView image = new ImageView(mContext);
        slide.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView description = new TextView(mContext);
        description.setTag(DESCRIPTION_TAG);
        description.setText(getDescription());
        description.setTextColor(0xFFFFFFFF);
        description.setBackgroundColor(0x77000000);
        int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
        description.setPadding(padding, padding, padding, padding);
        slide.addView(description, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bindEventAndShow(slide, image);
        return slide;
    }
}

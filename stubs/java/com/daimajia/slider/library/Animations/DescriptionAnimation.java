/*
 * Stand-in for AndroidSlider's (com.daimajia.slider:library) DescriptionAnimation: not the
 * vendor's code; written from what the app calls. The description bar of a slide is hidden while
 * the pages move and slides up into view on the page shown.
 */
package com.daimajia.slider.library.Animations;

import android.view.View;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

public class DescriptionAnimation implements BaseAnimationInterface {

    private static View descriptionOf(View page) {
        return page == null ? null : page.findViewWithTag(BaseSliderView.DESCRIPTION_TAG);
    }

    @Override
    public void onPrepareCurrentItemLeaveScreen(View current) {
        View description = descriptionOf(current);
        if (description != null) {
            description.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPrepareNextItemShowInScreen(View next) {
        View description = descriptionOf(next);
        if (description != null) {
            description.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onNextItemAppear(View view) {
        View description = descriptionOf(view);
        if (description != null) {
            description.setVisibility(View.VISIBLE);
            float height = description.getHeight();
            description.setTranslationY(height);
            description.animate().translationY(0).setDuration(500).start();
        }
    }

    @Override
    public void onCurrentItemDisappear(View view) {
    }
}

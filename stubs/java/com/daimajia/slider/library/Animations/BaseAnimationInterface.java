/*
 * Stand-in for AndroidSlider's (com.daimajia.slider:library) BaseAnimationInterface: not the
 * vendor's code; written from what the app calls. The slider calls it around each page change.
 */
package com.daimajia.slider.library.Animations;

import android.view.View;

public interface BaseAnimationInterface {
    /** the page is about to move */
    void onPrepareCurrentItemLeaveScreen(View current);

    /** the new page is about to be shown */
    void onPrepareNextItemShowInScreen(View next);

    /** the new page is in place */
    void onNextItemAppear(View view);

    /** the old page has gone */
    void onCurrentItemDisappear(View view);
}

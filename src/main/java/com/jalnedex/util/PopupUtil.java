/*
 * Computes screen coordinates for a popup next to an anchor view: below the anchor when the space
 * under it is at least the popup's height, otherwise above it. getPopupOffset centres the popup
 * horizontally on the anchor, and getPopupOffsetUncentered lines up their right edges; both return
 * {x, y} for the popup's top-left corner.
 */
package com.jalnedex.util;

import android.content.Context;
import android.view.View;

public class PopupUtil {

	public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
	
	public static int[] getPopupOffset(View anchor, View popupView) {  
	    int[] location = new int[2];   
	    anchor.getLocationOnScreen(location);   
	    int anchorHeight = anchor.getHeight();   
	    int anchorWidth = anchor.getWidth();  
	    int height = getScreenHeight(anchor.getContext());
	    int width = getScreenWidth(anchor.getContext());
	 
	    // measure(0, 0) passes UNSPECIFIED specs so the not-yet-shown popup reports its natural
	    // size; without it the measured sizes may be 0 or stale.
	    popupView.measure(0, 0);
	 
	    int popupHeight = popupView.getMeasuredHeight();   
	    int popupWidth = popupView.getMeasuredWidth();   
	    // Example: screen height 1920 and an anchor whose top is at 1700 and 100 tall leave 120
	    // pixels below; a 200-tall popup then goes above, at y = 1700 - 200 = 1500.
	    boolean isNeedShowUp = (height - location[1] - anchorHeight  < popupHeight);   
	    int[] offsets = new int[2]; 
	   
	    if(isNeedShowUp) {     
	    	// Only the width difference is halved and added to location[0]. Example: anchor at
	    	// x=100, width 200, popup 100 wide gives 100 +
	    	// (200-100)/2 = 150.
	    	offsets[0] =  location[0] + (anchorWidth - popupWidth)/2;
	    	offsets[1] = location[1] - popupHeight; 
	    } else {     
	    	offsets[0] =  location[0] + (anchorWidth - popupWidth)/2;
	    	offsets[1] = location[1] + anchorHeight; 
	    } 
	    return offsets; 
	}
	
	public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	/**
	 * Same vertical rule as getPopupOffset, but x lines the popup's right edge up with the
	 * anchor's; a popup wider than the anchor starts left of it, possibly at a negative x.
	 */
	public static int[] getPopupOffsetUncentered(View anchor, View popupView) {  
	    int[] location = new int[2];   
	    anchor.getLocationOnScreen(location);   
	    int anchorHeight = anchor.getHeight();   
	    int anchorWidth = anchor.getWidth();  
	    int height = getScreenHeight(anchor.getContext());
	    int width = getScreenWidth(anchor.getContext());
	 
	    popupView.measure(0, 0);
	 
	    int popupHeight = popupView.getMeasuredHeight();   
	    int popupWidth = popupView.getMeasuredWidth();   
	    boolean isNeedShowUp = (height - location[1] - anchorHeight  < popupHeight);   
	    int[] offsets = new int[2]; 
	   
	    if(isNeedShowUp) {     
	    	// Example: anchor at x=100, width 200, popup 100 wide gives 100 + (200-100) = 200.
	    	offsets[0] =  location[0] + (anchorWidth - popupWidth);
	    	offsets[1] = location[1] - popupHeight; 
	    } else {     
	    	offsets[0] =  location[0] + (anchorWidth - popupWidth); 
	    	offsets[1] = location[1] + anchorHeight; 
	    } 
	    return offsets; 
	}

}

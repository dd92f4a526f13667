/*
 * Callback for a single view click, with the same signature as View.OnClickListener.
 */
package com.jalnedex.activity.safebox.audio;

import android.view.View;

public interface ViewClickCallback {
	void onClick(View v);
}

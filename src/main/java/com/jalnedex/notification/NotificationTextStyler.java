package com.jalnedex.notification;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.widget.RemoteViews;

/**
 * Gives the texts of a custom notification layout the colour of the system's notification text,
 * so they stay readable on light and dark notification backgrounds.
 */
public class NotificationTextStyler {

	private final int textColor;

	private NotificationTextStyler(int textColor) {
		this.textColor = textColor;
	}

	public static NotificationTextStyler with(Context context) {
		TypedArray a = context.obtainStyledAttributes(android.R.style.TextAppearance_Material_Notification,
				new int[] { android.R.attr.textColor });
		int color = a.getColor(0, Color.DKGRAY);
		a.recycle();
		return new NotificationTextStyler(color);
	}

	public NotificationTextStyler style(RemoteViews remoteViews, int viewId) {
		remoteViews.setTextColor(viewId, textColor);
		return this;
	}
}

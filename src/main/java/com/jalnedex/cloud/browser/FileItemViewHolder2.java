/*
 * Holds one file row's icon, arrow, name, time and info text views and its container; each field
 * starts null until assigned.
 */
package com.jalnedex.cloud.browser;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FileItemViewHolder2 {
	public ImageView icon = null;
	public ImageView arrow = null;
	public TextView nameText = null;
	public TextView timeText = null;
	public TextView infoText = null;
	public LinearLayout container = null;
}

/*
 * Renders SafeBoxBackUpType entries as rows with an icon, a title and details, inflating
 * item_safe_box_list only when no recycled view is passed in. Child views are fetched through
 * ViewFinder.findCachedView on every bind, and each row's content comes from getItem at that
 * position.
 */
package com.jalnedex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.bean.SafeBoxBackUpType;
import com.jalnedex.common.utils.ObjectListAdapter;
import com.jalnedex.common.utils.ViewFinder;

public class SafeboxMenuAdapter extends ObjectListAdapter<SafeBoxBackUpType> {
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_safe_box_list, parent,
							false);
		}
		ImageView icon = ViewFinder.findCachedView(convertView,R.id.item_icon);
		TextView title = ViewFinder.findCachedView(convertView,R.id.item_title);
		TextView details = ViewFinder.findCachedView(convertView,R.id.item_details);
		SafeBoxBackUpType item = getItem(position);
		icon.setImageResource(item.getIcon());
		title.setText(item.getTitle());
		details.setText(item.getDetails());
		return convertView;
	}
}

/*
 * Serves a fixed list of prebuilt views by position and ignores convertView, so each view is shown
 * as it was created; a null list counts as empty. getItem and getItemId both return the position.
 */
package com.jalnedex.cloud.trans;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import android.widget.BaseAdapter;

import java.util.List;

public class ViewListAdapter extends BaseAdapter {

	private List<View> views = null;

	public ViewListAdapter(List<View> views, Context context) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return this.views != null ? this.views.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = this.views.get(position);
		// Views with no layout params get fill-parent width and height.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
		}
		view.setLayoutParams(params);
		return view;
	}
}

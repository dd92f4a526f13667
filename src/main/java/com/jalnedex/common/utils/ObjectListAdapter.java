/*
 * Base list adapter over its own list of items; subclasses supply getView, and setItems replaces
 * the contents and tells attached views to refresh.
 */
package com.jalnedex.common.utils;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectListAdapter<T> extends BaseAdapter {
	private List<T> items = new ArrayList<T>();
	
	public void setItems(List<T> list) {
		// Copies the given elements, so later changes to the caller's list are not seen.
		items.clear();
		items.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}

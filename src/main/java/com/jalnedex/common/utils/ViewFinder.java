/*
 * Finds child views by id once and caches them in a SparseArray stored as the parent's tag, so
 * that tag must not be used for anything else.
 */
package com.jalnedex.common.utils;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {
	@SuppressWarnings("unchecked")
	public static <T extends View> T findCachedView(View parent, int id) {
		SparseArray<View> children = (SparseArray<View>) parent.getTag();
		if (children == null) {
			children = new SparseArray<View>();
			parent.setTag(children);
		}

		View child = children.get(id);
		if (child == null) {
			child = parent.findViewById(id);
			children.put(id, child);
		}
		
		return (T) child;
	}
}

/*
 * Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library): not the vendor's
 * code; written from this project's calls. Pull-to-refresh around a list or grid: ready to pull
 * from the start when the first item is at the top, from the end when the last is at the bottom.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public final void setEmptyView(View newEmptyView) {
		getRefreshableView().setEmptyView(newEmptyView);
	}

	@Override
	protected boolean isReadyForPullStart() {
		T view = getRefreshableView();
		Adapter adapter = view.getAdapter();
		if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
			return true;
		}
		return view.getFirstVisiblePosition() == 0
				&& view.getChildAt(0).getTop() >= view.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		T view = getRefreshableView();
		Adapter adapter = view.getAdapter();
		if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
			return true;
		}
		int lastIndex = view.getChildCount() - 1;
		return view.getLastVisiblePosition() >= adapter.getCount() - 1
				&& view.getChildAt(lastIndex).getBottom() <= view.getHeight() - view.getPaddingBottom();
	}
}

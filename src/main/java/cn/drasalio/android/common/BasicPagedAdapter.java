package cn.drasalio.android.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter of a {@link cn.drasalio.widget.PagedView} over views made beforehand, one a page.
 */
public class BasicPagedAdapter extends BaseAdapter {

    private final List<View> mViews;

    public BasicPagedAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public Object getItem(int position) {
        return mViews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mViews.get(position);
    }
}

/*
 * Shows a fixed list of privilege rows, each an icon beside a title taken from the arrays icons
 * and titles at the same index. Row views are reused, and their children are found through
 * ViewFinder, which caches the lookups in the row's tag.
 */
package com.jalnedex.activity.pay.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drasalio.android.BasicApplication;

import com.jalnedex.R;

public class PrivilegeAdapter extends BaseAdapter {

    /**
     * Read from application resources when the adapter is built; entry i is paired with icons[i],
     * so both arrays must keep the same order.
     */
    public String titles[] = { BasicApplication.getInstance().getResources()
            .getString(R.string.ysx_no_advert), BasicApplication
            .getInstance().getResources()
            .getString(R.string.ysx_login_record),
            BasicApplication.getInstance().getResources()
                    .getString(R.string.ysx_remote_customer_service),
            BasicApplication.getInstance().getResources()
                    .getString(R.string.ysx_unlimited_speed),
            BasicApplication.getInstance().getResources()
                    .getString(R.string.ysx_distinguished_Identity_mark),
            BasicApplication.getInstance().getResources()
                    .getString(R.string.ysx_unlimited_type) };
    public int icons[] = { R.drawable.ic_no_advert, R.drawable.ic_login_record,
            R.drawable.ic_remote_customer_service,
            R.drawable.ic_unlimited_speed,
            R.drawable.ic_distinguished_identity_mark,
            R.drawable.ic_unlimited_type };

    /**
     * Keeps each row's child views in a SparseArray stored as that row's tag, keyed by resource
     * id, so the tag of a row must not hold anything else.
     */
    public static class ViewFinder {
        @SuppressWarnings("unchecked")
        public static <T extends View> T findView(View convertView, int resId) {
            SparseArray<View> views = (SparseArray<View>) convertView.getTag();
            if (views == null) {
                views = new SparseArray<View>();
                convertView.setTag(views);
            }
            // The first lookup of an id calls findViewById and stores the result, and later
            // lookups return the cached view. A null result is stored but reads back as null, so
            // that id is searched again the next time.
            View result = views.get(resId);
            if (result == null) {
                result = convertView.findViewById(resId);
                views.put(resId, result);
            }
            return (T) result;
        }
    }

    private Context context;

    public PrivilegeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // The row count comes from titles, so icons needs at least as many entries.
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position itself, since rows have no separate data object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View resultview, ViewGroup parent) {
        View view = resultview;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.activity_privilege_item, parent, false);
        }
        TextView tv_title = ViewFinder.findView(view, R.id.tv_item);
        ImageView iv_icon = ViewFinder.findView(view, R.id.iv_item);
        iv_icon.setImageResource(icons[position]);
        tv_title.setText(titles[position]);
        return view;
    }

}

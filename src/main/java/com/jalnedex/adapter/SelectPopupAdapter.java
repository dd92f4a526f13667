/*
 * Lists SafeboxEntity names in a popup and picks each row's background by position: top for the
 * first row, bottom for the last and center for the rest. setItems must run before the adapter is
 * attached, because items starts null and getCount reads its size.
 */
package com.jalnedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.entity.SafeboxEntity;

import java.util.List;

public class SelectPopupAdapter extends BaseAdapter {
	public Context _context;

	public List<SafeboxEntity> items;

	public SelectPopupAdapter(Context context) {
		this._context = context;
	}

	public void setItems(List<SafeboxEntity> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the entity itself, so click handlers can read it directly.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SelectItemHolder holder = null;
		if (convertView == null) {
			holder = new SelectItemHolder();
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.select_item, parent, false);
			holder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.relative_item);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_item);
			convertView.setTag(holder);
		} else {
			holder = (SelectItemHolder) convertView.getTag();
		}
		
		// The first-row check runs first, so a single item gets only the top background. With two
		// items, row 0 gets the top background, row 1 gets the bottom one, and no row gets the
		// center background.
		if(position==0){
			holder.itemLayout.setBackgroundResource(R.drawable.pop_item_bg_top);
		}
		else if(position==items.size()-1){
			holder.itemLayout.setBackgroundResource(R.drawable.pop_item_bg_bottom);
		}
		else {
			holder.itemLayout.setBackgroundResource(R.drawable.pop_item_bg_center);
		}
		
		holder.titleView.setText(items.get(position).getItemName());
		return convertView;
	}

	public final class SelectItemHolder {
		public RelativeLayout itemLayout;
		public TextView titleView;

	}

}

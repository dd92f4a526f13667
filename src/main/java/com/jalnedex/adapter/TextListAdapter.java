/*
 * Shows the first string of each StringPair as a one-line row. items stays null until setItems is
 * called, so setItems must come before the list asks for its count.
 */
package com.jalnedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.bean.StringPair;

import java.util.List;

public class TextListAdapter extends BaseAdapter {
	public Context context;
	public List<StringPair> items;

	public TextListAdapter(Context context) {
		this.context = context;
	}
	
	public void setItems(List<StringPair> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the pair itself, so a click handler can read both of its values.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextItemHolder holder = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_item, parent, false);
			holder = new TextItemHolder();
			holder.text = (TextView) convertView.findViewById(R.id.tv_item);
			convertView.setTag(holder);
		} else {
			holder = (TextItemHolder) convertView.getTag();
		}
		// Only first is displayed; second does not appear in the row.
		holder.text.setText(items.get(position).first);
		
		return convertView;
	}

	public final class TextItemHolder {
		public TextView text;
	}
}

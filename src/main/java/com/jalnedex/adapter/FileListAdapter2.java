/*
 * Binds safebox file entries to rows of the audio list layout, showing an icon chosen from the
 * file type, the name and a date and size line. setItems keeps the caller's list and refreshes the
 * rows. In edit mode a checkbox shows each entry's check flag; otherwise the checkbox is hidden.
 */
package com.jalnedex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.entity.SafeboxEntity;
import cn.drasalio.android.filebrowser.util.FileIconHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件列表的适配器
 * 
 */
public class FileListAdapter2 extends BaseAdapter {
	private List<SafeboxEntity> items = new ArrayList<SafeboxEntity>();
	public boolean editMode = false;
	/**
	 * Reuses the audio row layout, but binds only its icon, checkbox and two text views.
	 */
	private int layoutRes = R.layout.item_listview_audio;
	private int iconRes = R.drawable.ic_default_txt;
	
	public void setItems(ArrayList<SafeboxEntity> items) {
		// Uses the caller's list directly, so the caller's later changes appear on the next
		// redraw.
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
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
		FileItemHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
			holder = new FileItemHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.ivListViewIcon);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbListview);
			holder.titleText = (TextView) convertView.findViewById(R.id.tvListViewTitle);
			holder.descText = (TextView) convertView.findViewById(R.id.tvListViewDes);
			convertView.setTag(holder);
		} else {
			holder = (FileItemHolder) convertView.getTag();
		}
		
		if(editMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
			// Shows the stored flag only. With no listener, toggling the box leaves the entity
			// unchanged.
			holder.checkBox.setChecked(items.get(position).isItemIsCheck());
			holder.checkBox.setChecked(items.get(position).isItemIsCheck());
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		File itemFile = new File(items.get(position).getItemPath());
		// The icon is chosen from the file at the entry's path, so entries of the same type share
		// an icon.
		holder.icon.setImageResource(FileIconHelper.getFileIcon(itemFile));// 为ImageView设置图标
		holder.titleText.setText(items.get(position).getItemName()); 
		holder.descText.setText(items.get(position).getItemCreateDate() + " " + items.get(position).getItemSize());

		return convertView;
	}

	public final class FileItemHolder {
		public ImageView icon;
		public CheckBox checkBox;
		public TextView titleText;
		public TextView descText;
	}
}

/*
 * Shows safebox entries in a list, each with a thumbnail, name, date and size, and a checkbox that
 * appears only while selectMode is set. Selection lives in each SafeboxEntity's check flag.
 * selectedFiles mirrors that flag as File objects and is brought into line each time a row is
 * bound or a checkbox changes. getCheckedItems reads the entity flags, not selectedFiles.
 * updateItems copies entries into the current list, whereas setItems adopts the caller's list as
 * it is.
 */
package com.jalnedex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.entity.SafeboxEntity;
import cn.drasalio.android.filebrowser.util.FileIconHelper;
import com.jalnedex.util.UserSafeboxUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SafeboxFileAdapter extends BaseAdapter {
	private Context _context;
	/**
	 * 编辑状态
	 */
	public boolean selectMode = false;

	private List<SafeboxEntity> _list = new ArrayList<SafeboxEntity>();

	public SafeboxFileAdapter(Context context) {
		this._context = context;
	}

	/**
	 * Walks the whole list in order and returns a new list of the entities whose flag is set; the
	 * result is empty when none are set.
	 */
	public ArrayList<SafeboxEntity> getCheckedItems() {
		ArrayList<SafeboxEntity> mReturn = new ArrayList<SafeboxEntity>();
		for (SafeboxEntity file : _list) {
			if (file.isItemIsCheck()) {
				mReturn.add(file);
			}
		}
		return mReturn;

	}

	/**
	 * Holds the Files of checked rows that have been bound or clicked. Removal relies on
	 * File.equals comparing paths, so a new File for the same path still matches.
	 */
	public ArrayList<File> selectedFiles = new ArrayList<File>();

	boolean fresh = true;

	/**
	 * Clears and refills the current list in place. After setItems, that list is the caller's own,
	 * so the caller's list is refilled as well.
	 */
	public void updateItems(List<SafeboxEntity> list) {
		fresh = true;
		this._list.clear();
		this._list.addAll(list);
		this.notifyDataSetChanged();
	}

	/**
	 * Keeps a reference to the given list without copying it, so later changes to that list appear
	 * on the next redraw.
	 */
	public void setItems(List<SafeboxEntity> list) {
		this._list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _list.size();
	}

	/**
	 * Returns the position, not the entity.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AlbumItemHolder holder = null;
		if (convertView == null) {

			holder = new AlbumItemHolder();
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.item_listview_album, parent,
					false);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbSelect);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tvAlbumItemName);
			holder.countView = (TextView) convertView
					.findViewById(R.id.tvAlbumItemCount);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.ivAlbumItemIcon);
			holder.upIcon = (ImageView) convertView.findViewById(R.id.ivischeckup);
			holder.infoLayout = (LinearLayout) convertView
					.findViewById(R.id.llAlbumItemInfo);

			holder.addLayout = (LinearLayout) convertView
					.findViewById(R.id.lladdAlbumItem);
			convertView.setTag(holder);
		} else {
			holder = (AlbumItemHolder) convertView.getTag();
		}
		holder.nameView.setText(_list.get(position).getItemName().toString());
		final File file = new File(_list.get(position).getItemPath());
		// The thumbnail falls back in three steps: first the entity's video thumbnail, then
		// UserSafeboxUtil.getThumbnail looked up by item name, then a folder icon for directories
		// or FileIconHelper's type icon for files.
		if (_list.get(position).getVideoThumbnail() != null) {
			holder.iconView.setImageBitmap(_list.get(position).getVideoThumbnail());
		}
		else {
			Bitmap filebm = UserSafeboxUtil.getThumbnail(_list.get(position).getItemName());
			if(filebm==null){
				if (file.isDirectory()) {
					holder.iconView.setImageResource(R.drawable.ic_default_file);
				} else {
					holder.iconView
							.setImageResource(FileIconHelper.getFileIcon(file));
				}
			}else{
				holder.iconView.setImageBitmap(filebm);
			}
		}
		
		// Shows the create date and the size as given by the entity, separated by two spaces.
		holder.countView.setText(_list.get(position).getItemCreateDate()+"  "+_list.get(position).getItemSize());

		// Every row shows the info area, and the add area stays hidden in this adapter.
		holder.addLayout.setVisibility(View.GONE);
		holder.infoLayout.setVisibility(View.VISIBLE);
		if (selectMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}

		// Removing the old listener first stops the setChecked calls below from firing a listener
		// that belongs to the row this view showed earlier.
		holder.checkBox.setOnCheckedChangeListener(null);
		// Binding also brings selectedFiles into line: a checked entity's file is added once, and
		// an unchecked entity's file is removed.
		if (_list.get(position).isItemIsCheck()) {
			holder.checkBox.setChecked(true);
			if (!selectedFiles.contains(file)) {
				selectedFiles.add(file);
			}
		} else {
			holder.checkBox.setChecked(false);
			this.selectedFiles.remove(file);
		}
		if (_list.get(position).isUp()) {
			holder.upIcon.setVisibility(View.VISIBLE);
		} else {
			holder.upIcon.setVisibility(View.GONE);
		}

		// The listener is replaced on every bind, so a recycled checkbox never reports for the row
		// it showed before. It updates selectedFiles and the entity's check flag.
		final SafeboxEntity entity = _list.get(position);
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Updates the entity captured at bind time, so the flag lands on the row this view
				// currently shows.
				entity.setItemIsCheck(isChecked);
				if (isChecked) {
					selectedFiles.add(file);
				} else {
					selectedFiles.remove(file);
				}
			}

		});
		return convertView;
	}

	public final class AlbumItemHolder {
		public ImageView iconView;
		public TextView countView;
		public TextView nameView;
		public CheckBox checkBox;
		public ImageView upIcon;
		public LinearLayout infoLayout;
		public LinearLayout addLayout;
	}

}

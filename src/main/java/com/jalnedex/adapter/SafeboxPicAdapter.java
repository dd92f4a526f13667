/*
 * Shows safebox photos or videos in a grid. Thumbnails are drawn by
 * FileCryptoManager.showThumbnail, and a placeholder is used when an entry has no path.
 * setSafeType should run before the grid is bound, because it chooses the placeholder and decides
 * whether the video info strip shows. Until it runs, safeType is null, and rows bind as non-video.
 */
package com.jalnedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.util.FileCryptoManager;

import java.util.ArrayList;
import java.util.List;

public class SafeboxPicAdapter extends BaseAdapter {
	private Context _context;

	private List<SafeboxEntity> items = new ArrayList<SafeboxEntity>();
	public boolean selectMode = false;
	private UserSafeboxUtil.SafeType safeType;
	private int _unknowpic = R.drawable.ic_no_photo;

	public SafeboxPicAdapter(Context context) {
		this._context = context;
	}

	/**
	 * Only PHOTO and VIDEO change the placeholder; any other type keeps the one set earlier.
	 */
	public void setSafeType(UserSafeboxUtil.SafeType type) {
		this.safeType = type;
		switch (type) {
		case PHOTO:
			_unknowpic = R.drawable.ic_no_photo;
			break;
		case VIDEO:
			_unknowpic = R.drawable.ic_no_video;
			break;
		}
	}

	/**
	 * Adopts the caller's list without copying it.
	 */
	public void setItems(ArrayList<SafeboxEntity> items) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		PicItemHolder holder = null;
		if (convertView == null) {
			holder = new PicItemHolder();
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.item_gridview_pic, parent,
					false);
			holder.iconView = (ImageView) convertView.findViewById(R.id.ivItemIcon);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbItem);
			holder.videoInfo = (LinearLayout) convertView.findViewById(R.id.llItemInfo);
			holder.sizeView = (TextView) convertView.findViewById(R.id.tvItemTimes);
			convertView.setTag(holder);
		} else {
			holder = (PicItemHolder) convertView.getTag();
		}
		// Entries with a path get their thumbnail from both the icon path and the item path;
		// entries without one show the placeholder.
		if (items.get(position).getItemPath() != null) {
			FileCryptoManager.showThumbnail(_context, safeType, true, items.get(position).getItemIconPath(),
					items.get(position).getItemPath(), holder.iconView);
			
		} else {
			holder.iconView.setImageResource(_unknowpic);
		}
		if (safeType == UserSafeboxUtil.SafeType.VIDEO) {
			holder.videoInfo.setVisibility(View.VISIBLE);
			holder.sizeView.setText(items.get(position).getItemSize());
		}else{
			// INVISIBLE rather than GONE keeps the space of the info strip, so photo and video
			// cells keep the same layout.
			holder.videoInfo.setVisibility(View.INVISIBLE);
		}
		if (selectMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(items.get(position).isItemIsCheck());
		} else {
			// Outside selectMode the checkbox is only hidden, and its checked state stays as last
			// set until select mode binds it again.
			holder.checkBox.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public final class PicItemHolder {
		public ImageView iconView;
		public LinearLayout videoInfo;
		public TextView sizeView;
		public CheckBox checkBox;
	}

}

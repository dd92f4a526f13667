/*
 * Binds safebox album entries to list rows, each with a name, a date and size line, an icon and a
 * selection checkbox. setItems replaces the adapter's copy of the entries. getView picks the icon
 * and keeps selectedFiles in step with each entry's check flag. The checkbox listener writes back
 * to both the entry and selectedFiles, so callers can read selectedFiles for the current
 * selection.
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
import android.widget.CompoundButton.OnCheckedChangeListener;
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

/**
 * 相册列表的适配器
 * 
 */
public class AlbumAdapter extends BaseAdapter {
	private List<SafeboxEntity> items = new ArrayList<SafeboxEntity>();
	private boolean loaded = true;
	/**
	 * Only controls whether the checkbox is visible; selection tracking runs in either mode.
	 */
	public boolean selectionMode = false;
	/**
	 * Files are compared with File.equals, which means by path, so getView's contains check keeps
	 * the same item from being added twice.
	 */
	public ArrayList<File> selectedFiles = new ArrayList<File>();
	private Context context;
	
	public AlbumAdapter(Context context) {
		this.context = context;
	}
	
	public void setItems(List<SafeboxEntity> itemList) {
		// Entries are copied into the adapter's own list, so later changes to itemList are not
		// seen until setItems is called again.
		loaded = true;
		items.clear();
		items.addAll(itemList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entity.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumItemHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_album, parent, false);
			holder = new AlbumItemHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbSelect);
			holder.nameText = (TextView) convertView.findViewById(R.id.tvAlbumItemName);
			holder.countText = (TextView) convertView.findViewById(R.id.tvAlbumItemCount);
			holder.icon = (ImageView) convertView.findViewById(R.id.ivAlbumItemIcon);
			holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.llAlbumItemInfo);
			holder.addLayout = (LinearLayout) convertView.findViewById(R.id.lladdAlbumItem);
			convertView.setTag(holder);
		} else {
			holder = (AlbumItemHolder) convertView.getTag();
		}
		holder.nameText.setText(items.get(position).getItemName().toString());
		final File file = new File(items.get(position).getItemPath());
		// Icons are chosen in this order: the entity's video thumbnail, a default icon for
		// directories, a thumbnail looked up by item name, and finally a type icon for the file.
		if(items.get(position).getVideoThumbnail() != null) {
			holder.icon.setImageBitmap(items.get(position).getVideoThumbnail());
		}else {
			if (file.isDirectory()) {
				holder.icon.setImageResource(R.drawable.ic_default_file);
			} else {
				Bitmap thumbnail = UserSafeboxUtil.getThumbnail(items.get(position).getItemName());
				if(thumbnail != null) {
					holder.icon.setImageBitmap(thumbnail);
				}else {
					holder.icon.setImageResource(FileIconHelper.getFileIcon(file));
				}
			}
		}
		holder.countText.setText(items.get(position).getItemCreateDate() + "  " + items.get(position).getItemSize());

		// Every row is shown as an item and never as the add entry. A recycled row is reset here
		// so it cannot keep another state.
		holder.addLayout.setVisibility(View.GONE);
		holder.infoLayout.setVisibility(View.VISIBLE);
		
		if (selectionMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}

		// Binding also changes selectedFiles, so a row's selection state is updated every time it
		// is drawn. A checked item is added only if it is not already in the list.
		if(items.get(position).isItemIsCheck()) {
			// Only entries that are already checked get a clickable box.
			holder.checkBox.setClickable(true);
			if (!selectedFiles.contains(file)) {
				selectedFiles.add(file);
			}
		}else {
			holder.checkBox.setClickable(false);
			selectedFiles.remove(file);
		}
		// Clears the listener before setChecked so a recycled row's old listener, bound to another
		// position, does not fire and change that entry.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(selectedFiles.contains(file));
		holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
        	@Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		// The entity's check flag follows the box, so the next bind keeps the choice.
        		items.get(position).setItemIsCheck(isChecked);
        		if(isChecked) {
        			selectedFiles.add(file);
        		}else {
        			selectedFiles.remove(file);
        		}
            }
        });
		
		return convertView;
	}

	public final class AlbumItemHolder {
		public ImageView icon;
		public TextView nameText;
		public TextView countText;
		public CheckBox checkBox;
		public LinearLayout infoLayout;
		public LinearLayout addLayout;
	}
}

/*
 * Lists safebox entities as rows with a checkbox, the item name as title, the item path as
 * description and an icon chosen by type. setSafeType picks the fallback icon and must be called
 * before the list draws, because getView switches on the type. setEntities swaps in the caller's
 * list and redraws.
 */
package com.jalnedex.adapter;

import android.graphics.Bitmap;
import android.net.Uri;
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
import com.jalnedex.util.UserSafeboxUtil.SafeType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SafeboxEntityAdapter extends BaseAdapter {
	
	public final class SafeboxViewHolder{
		public CheckBox checkBox;
		public ImageView icon;
		public TextView title;
		public TextView desc;
		
	}

    /**
     * Empty until setEntities is called, so the list starts with no rows.
     */
    private List<SafeboxEntity> entities = new ArrayList<SafeboxEntity>();
    private SafeType safeType;
    private int iconRes;
    
    /**
     * For a type outside the five listed cases, returns early and leaves the earlier icon in
     * place.
     */
    public void setSafeType(SafeType type) {
		this.safeType = type;
		switch (type) {
		case PHOTO:
			iconRes = R.drawable.ic_no_photo;
			break;
		case VIDEO:
			iconRes = R.drawable.ic_video;
			break;
		case RECORD:
			iconRes = R.drawable.ic_record_in_listview;
			break;
		case DOCS:
			iconRes = R.drawable.ic_doc_album;
			break;
		case FILES:
			iconRes = R.drawable.ic_files;
			break;
		default:
			return;
		}
	}

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public void setEntities(ArrayList<SafeboxEntity> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the entity.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SafeboxViewHolder viewHolder = null;
        if (convertView == null) {

            viewHolder = new SafeboxViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_universal_safebox_entity_list, parent, false);

            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cbListview);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.ivListViewIcon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tvListViewTitle);
            viewHolder.desc = (TextView) convertView.findViewById(R.id.tvListViewDes);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (SafeboxViewHolder) convertView.getTag();
        }
        // Every row shows a checkbox, ticked from the entity's check flag.
        viewHolder.checkBox.setChecked(entities.get(position).isItemIsCheck());
        viewHolder.title.setText(entities.get(position).getItemName());
        viewHolder.desc.setText(entities.get(position).getItemPath());
        viewHolder.checkBox.setVisibility(View.VISIBLE);
        
        // Switching on a null safeType throws NullPointerException.
        switch (safeType) {
		case PHOTO:
			// A photo shows its icon file when an icon path is set, and otherwise the placeholder.
			if (entities.get(position).getItemIconPath() != null) {
				Uri iconUri = Uri.fromFile(new File(entities.get(position).getItemIconPath().toString()));
				viewHolder.icon.setImageURI(iconUri);
			}else {
				viewHolder.icon.setImageResource(iconRes);
			}
			break;
		case VIDEO:
			// A video uses a bitmap the entity already holds; if it holds none, the row falls back
			// to iconRes.
			Bitmap thumbnail = entities.get(position).getVideoThumbnail();
			if (thumbnail != null) {
				viewHolder.icon.setImageBitmap(thumbnail);
			}else {
				viewHolder.icon.setImageResource(iconRes);
			}
			break;
		case RECORD:
		case FILES:
			viewHolder.icon.setImageResource(iconRes);
			break;
		case DOCS:
			// A document gets an icon from FileIconHelper for the file at the item path; this case
			// falls through into default, which only breaks.
			File file = new File(entities.get(position).getItemPath());
			int id = FileIconHelper.getFileIcon(file);
			viewHolder.icon.setImageResource(id);
		default:
			break;
		}

        return convertView;
    }
}

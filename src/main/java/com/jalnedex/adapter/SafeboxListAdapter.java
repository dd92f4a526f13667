/*
 * Lists safebox entities for audio records and documents, with an up icon driven by each entity's
 * isUp flag and checkboxes in edit mode. setSafeType picks the icon and the row layout, and
 * getView switches on the type, so setSafeType has to run before the first row is built. Only
 * RECORD and DOCS fill the icon, title and description. Rows of other types keep whatever the
 * layout or a recycled row already holds.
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
import com.jalnedex.util.UserSafeboxUtil.SafeType;

import java.util.ArrayList;
import java.util.List;

public class SafeboxListAdapter extends BaseAdapter {

    public final class SafeboxListViewHolder {
        public ImageView icon;
        public ImageView upIcon;
        public CheckBox checkBox;
        public TextView title;
        public TextView desc;
    }

    /**
     * Read on each bind; in edit mode every row except position 0 shows its checkbox.
     */
    public boolean editMode = false;

    private SafeType safeType;
    private List<SafeboxEntity> entities = new ArrayList<SafeboxEntity>();
    private int iconRes;
    /**
     * Defaults to the universal row. setSafeType switches RECORD and DOCS to the audio row, while
     * VIDEO and FILES keep the current layout.
     */
    private int layoutRes = R.layout.item_listview_universal_safebox_entity_list;

    /**
     * Rows already inflated keep their old layout, because recycled views are reused without
     * checking which layout made them. A type outside the listed cases keeps both the previous
     * icon and the previous layout.
     */
    public void setSafeType(SafeType type) {
        this.safeType = type;
        switch (type) {
            case RECORD:
                iconRes = R.drawable.ic_record_in_listview;
                layoutRes = R.layout.item_listview_audio;
                break;
            case DOCS:
                iconRes = R.drawable.ic_doc_album;
                layoutRes = R.layout.item_listview_audio;
                break;
            case VIDEO:
            case FILES:
                iconRes = R.drawable.ic_record_in_listview;
                break;
        }
    }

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
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SafeboxListViewHolder viewHolder = null;
        if (convertView == null) {

            viewHolder = new SafeboxListViewHolder();
            // layoutRes is read only here, when a row is first inflated.
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.ivListViewIcon);
            viewHolder.upIcon = (ImageView) convertView.findViewById(R.id.isCheckUptoCloud);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cbListview);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tvListViewTitle);
            viewHolder.desc = (TextView) convertView.findViewById(R.id.tvListViewDes);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (SafeboxListViewHolder) convertView.getTag();
        }

        // Position 0 never gets a checkbox; a hidden checkbox keeps whatever check state it had.
        if (editMode && position != 0) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setChecked(entities.get(position).isItemIsCheck());
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }

        if (entities.get(position).isUp()) {
            viewHolder.upIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.upIcon.setVisibility(View.GONE);
        }

        // Switching on a null safeType throws NullPointerException.
        switch (safeType) {
            case RECORD:
                viewHolder.icon.setImageResource(iconRes);
                viewHolder.title.setText(entities.get(position).getItemName());
                // The description joins the creation date and the size with one space.
                viewHolder.desc.setText(entities.get(position).getItemCreateDate() + " " + entities.get(position).getItemSize());
                break;
            case DOCS:
                viewHolder.icon.setImageResource(iconRes);
                viewHolder.title.setText(entities.get(position).getItemName());
                // Formats the entity's item count into the ysx_num_docs string resource.
                viewHolder.desc.setText(parent.getContext().
                        getString(R.string.ysx_num_docs, entities.get(position).getItemNum()));
                break;
        }

        return convertView;
    }
}

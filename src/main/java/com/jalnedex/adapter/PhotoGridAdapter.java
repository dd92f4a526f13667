/*
 * Shows a grid of PhotoUpImageItem thumbnails, each with a checkbox mirroring the item's selected
 * flag. getView loads each thumbnail through FileUtil2 from the item's image path and tags the
 * image view with that path. The list passed to the constructor is held directly, so its contents
 * at bind time decide what the grid shows.
 */
package com.jalnedex.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.jalnedex.R;
import com.jalnedex.activity.safebox.picture.PhotoUpImageItem;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.MyImageView;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {


    public static class PhotoViewHolder {
        public MyImageView thumbnail;
        public CheckBox checkBox;
        LinearLayout infoLayout;
    }

    /**
     * Held by reference; getCount reads its current size.
     */
    private List<PhotoUpImageItem> items;
    /**
     * Last size reported by any thumbnail's measure callback; one Point is shared by all cells.
     */
    private Point imageSize = new Point(0, 0);
    private LayoutInflater inflater;
    private GridView gridView;


    public PhotoGridAdapter(Context context, List<PhotoUpImageItem> items, GridView gridView) {

        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.gridView = gridView;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int location) {
        return items.get(location);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        PhotoViewHolder viewHolder = null;
        if (convertView == null) {

            viewHolder = new PhotoViewHolder();
            convertView = inflater.inflate(R.layout.item_gridview_sticky, parent, false);

            viewHolder.thumbnail = (MyImageView) convertView.findViewById(R.id.ivItemIcon);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cbItem);
            viewHolder.infoLayout = (LinearLayout) convertView.findViewById(R.id.llItemInfo);
            convertView.setTag(viewHolder);

            // Registered once per inflated cell; every measure from any cell overwrites imageSize.
            viewHolder.thumbnail.setOnMeasureListener(new MyImageView.MeasureListener() {
                @Override
                public void onMeasured(int width, int height) {
                    imageSize.set(width, height);
                }
            });

        } else {
            viewHolder = (PhotoViewHolder) convertView.getTag();
        }

        String photoPath = items.get(position).getImagePath();
        // The path tag records which item the view currently shows.
        viewHolder.thumbnail.setTag(photoPath);

        FileUtil2.loadThumbnail(photoPath,
                UserSafeboxUtil.SafeType.VIDEO,
                viewHolder.thumbnail);
        viewHolder.checkBox.setChecked(items.get(position).isSelected());
        viewHolder.checkBox.setVisibility(View.VISIBLE);
        // INVISIBLE hides the info area but keeps its space in the cell layout.
        viewHolder.infoLayout.setVisibility(View.INVISIBLE);
        return convertView;
    }

}

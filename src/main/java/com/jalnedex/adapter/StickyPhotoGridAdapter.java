/*
 * Shows a grid of photo thumbnails loaded through LocalImageLoader, each with a checkbox mirroring
 * the item's selected flag. Each thumbnail view reports its measured size into one shared Point,
 * which is passed to the loader as the target size. Each view is tagged with its photo path. When
 * the loader returns no bitmap at once, the cell shows a placeholder until the callback finds the
 * view by that path in the grid and sets the loaded bitmap.
 */
package com.jalnedex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnedex.R;
import com.jalnedex.activity.safebox.picture.LocalImageLoader;
import com.jalnedex.activity.safebox.picture.PhotoUpImageItem;
import com.jalnedex.view.MyImageView;

import java.util.List;

public class StickyPhotoGridAdapter extends BaseAdapter {


    public static class StickyPhotoViewHolder {
        public MyImageView thumbnail;
        public CheckBox checkBox;
        LinearLayout infoLayout;
    }

    /**
     * Starts at 0 by 0, so loads requested before any thumbnail has been measured pass that size
     * to the loader.
     */
    private Point imageSize = new Point(0, 0);

    /**
     * The load callback searches this grid for the view tagged with the finished path.
     */
    private GridView gridView;
    private List<PhotoUpImageItem> items;
    private LayoutInflater inflater;


    public StickyPhotoGridAdapter(Context context, List<PhotoUpImageItem> items, GridView gridView) {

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

        StickyPhotoViewHolder viewHolder = null;
        if (convertView == null) {

            viewHolder = new StickyPhotoViewHolder();
            convertView = inflater.inflate(R.layout.item_gridview_sticky, parent, false);

            viewHolder.thumbnail = (MyImageView) convertView.findViewById(R.id.ivItemIcon);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cbItem);
            viewHolder.infoLayout = (LinearLayout) convertView.findViewById(R.id.llItemInfo);
            convertView.setTag(viewHolder);

            // Every measure from any cell overwrites the single shared size.
            viewHolder.thumbnail.setOnMeasureListener(new MyImageView.MeasureListener() {
                @Override
                public void onMeasured(int width, int height) {
                    imageSize.set(width, height);
                }
            });

        } else {
            viewHolder = (StickyPhotoViewHolder) convertView.getTag();
        }

        String photoPath = items.get(position).getImagePath();
        viewHolder.thumbnail.setTag(photoPath);

        // The view is looked up by its path tag, since it may have been recycled meanwhile
        LocalImageLoader.ImageCallback callback = new LocalImageLoader.ImageCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap, String imagePath) {
                // When no view in the grid carries this path any more, the lookup returns null and
                // the bitmap is dropped.
                ImageView imageView = (ImageView) gridView.findViewWithTag(imagePath);
                if (bitmap != null && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        };

        // A non-null result is shown at once; otherwise the placeholder stays until the callback,
        // if it fires, sets the bitmap.
        Bitmap bitmap = LocalImageLoader.getInstance().loadImage(photoPath, imageSize, callback);
        if (bitmap != null) {
            viewHolder.thumbnail.setImageBitmap(bitmap);
        } else {
            viewHolder.thumbnail.setImageResource(R.drawable.ic_no_photo);
        }

        viewHolder.checkBox.setChecked(items.get(position).isSelected());
        viewHolder.checkBox.setVisibility(View.VISIBLE);
        // INVISIBLE hides the info area but keeps its space in the cell layout.
        viewHolder.infoLayout.setVisibility(View.INVISIBLE);
        return convertView;
    }

}

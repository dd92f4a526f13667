/*
 * Lists photo buckets with a checkbox per row and keeps a select-all icon and an action button in
 * step with the selection. Ticking a row or calling toggleAll changes the buckets' check flags and
 * then calls refreshCheckState. That method recomputes the all-checked state and writes the number
 * of images in checked buckets into the button label. setCheckAllIcon and setMoveButton must be
 * called before either path runs, because refreshCheckState writes to both views;
 * getSelectedImagePaths flattens the checked buckets into their image paths.
 */
package com.jalnedex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.jalnedex.R;
import com.jalnedex.activity.safebox.picture.PhotoUpImageBucket;
import com.jalnedex.activity.safebox.picture.PhotoUpImageItem;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.UserSafeboxUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoBucketAdapter2 extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<PhotoUpImageBucket> buckets;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    private ImageView checkAllIcon;
    private Button moveButton;
    private String tag = PhotoBucketAdapter2.class.getSimpleName();
    /**
     * Reused by getSelectedImagePaths, which clears it on each call.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();
    /**
     * Mirrors whether every bucket is checked; toggleAll reads it to choose the new state.
     */
    public boolean allChecked = false;
    /**
     * When equal to "CLOUD", the button gets the upload label; any other value, null included,
     * gives the move label.
     */
    public String targetType = "";

    public PhotoBucketAdapter2(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        this.buckets = new ArrayList<PhotoUpImageBucket>();

        // Initializes the shared ImageLoader singleton with this configuration each time an
        // adapter is built. The configuration sets a 96 by 120 memory-cache size, one cached size
        // per image, MD5-named disk files and newest-first task order.
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCacheExtraOptions(96, 120).build();

        this.imageLoader.init(imageLoaderConfiguration);

        // Uses the same placeholder while loading, for an empty URI and on failure; RGB_565 and
        // in-sample scaling keep decoded bitmaps small.
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_no_photo)
                .showImageForEmptyUri(R.drawable.ic_no_photo)
                .showImageOnFail(R.drawable.ic_no_photo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    /**
     * Counts the checked buckets and the images they hold. An empty list counts as all checked,
     * since 0 equals 0. Example: three buckets, two of them checked with 4 and 5 images, give
     * checkCount 2, which is not 3, so the unchecked icon shows and the label ends in (9).
     */
    public void refreshCheckState() {
        int checkCount = 0;
        int imagePathCount = 0;
        for (int i = 0; i < buckets.size(); i++) {
            if (buckets.get(i).ischeck()) {
                checkCount++;
                // Adds one per image, so imagePathCount ends as the sum of the list sizes of
                // checked buckets.
                for (int j = 0; j < buckets.get(i).getImageList().size(); j++) {
                    imagePathCount++;
                }
            }
        }
        if (checkCount == buckets.size()) {
            allChecked = true;
            checkAllIcon.setImageResource(R.drawable.checkbox_all_checked);
        } else {
            allChecked = false;
            checkAllIcon.setImageResource(R.drawable.checkbox_all_unchecked);

        }
        if (targetType != null && targetType.equals("CLOUD")) {
            moveButton.setText(context.getString(R.string.str_Encryption_upload_cloud) + "（" + imagePathCount + "）");
        } else {
            moveButton.setText(context.getString(R.string.str_move_to_safe) + "（" + imagePathCount + "）");
        }
    }

    public void setMoveButton(Button moveToSafeBtn) {
        this.moveButton = moveToSafeBtn;
    }

    public void setCheckAllIcon(ImageView checkAllIcon) {
        this.checkAllIcon = checkAllIcon;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the rows change only at the next
     * redraw.
     */
    public void setBuckets(List<PhotoUpImageBucket> buckets) {
        this.buckets = buckets;
    }

    /**
     * Returns the same list object every time, so a later call overwrites the contents an earlier
     * caller holds.
     */
    public ArrayList<String> getSelectedImagePaths() {
        selectedPaths.clear();
        for (int i = 0; i < buckets.size(); i++) {
            if (buckets.get(i).ischeck()) {
                for (int j = 0; j < buckets.get(i).getImageList().size(); j++) {
                    PhotoUpImageItem item = buckets.get(i).getImageList().get(j);
                    selectedPaths.add(item.getImagePath());
                }
            }
        }
        return selectedPaths;
    }

    /**
     * Sets every bucket to the opposite of allChecked, redraws the rows so the checkboxes follow,
     * then refreshes the icon and the button.
     */
    public void toggleAll() {
        boolean targetState = !allChecked;
        for (int i = 0; i < buckets.size(); i++) {
            buckets.get(i).setCheck(targetState);
        }
        allChecked = targetState;
        notifyDataSetChanged();
        refreshCheckState();
    }

    @Override
    public int getCount() {
        return buckets.size();
    }

    @Override
    public Object getItem(int location) {
        return buckets.get(location);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BucketViewHolder viewHolder = null;
        if (convertView == null) {

            viewHolder = new BucketViewHolder();
            convertView = inflater.inflate(R.layout.item_listview_selector_albums, parent, false);

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.ivListViewIcon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tvListViewTitle);
            viewHolder.desc = (TextView) convertView.findViewById(R.id.tvListViewDes);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cbListview);
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (BucketViewHolder) convertView.getTag();
        }
        // The title joins the bucket name and the bucket's own count in full-width parentheses.
        viewHolder.title.setText(buckets.get(position).getBucketName() +
                "（" + buckets.get(position).getCount() + "）");
        viewHolder.checkBox.setChecked(buckets.get(position).ischeck());

        // The listener is replaced on every bind, so it writes to the bucket now at this position.
        // When onClick runs, the checkbox already holds its new state.
        final BucketViewHolder finalViewHolder = viewHolder;
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buckets.get(position).setCheck(finalViewHolder.checkBox.isChecked());
                refreshCheckState();
            }
        });

        // Each bucket needs at least one image, since get(0) throws IndexOutOfBoundsException on
        // an empty list. The first image supplies both the description path and the thumbnail.
        PhotoUpImageItem item = buckets.get(position).getImageList().get(0);
        File f = new File(item.getImagePath());
        String path = f.getPath();
        viewHolder.desc.setText(path);
        Log.e("getPath:", item.getImagePath());
        FileUtil2.loadThumbnail(item.getImagePath(),
                UserSafeboxUtil.SafeType.VIDEO,
                viewHolder.icon);
        return convertView;
    }

    class BucketViewHolder {
        TextView title;
        ImageView icon;
        CheckBox checkBox;
        TextView desc;
    }

}

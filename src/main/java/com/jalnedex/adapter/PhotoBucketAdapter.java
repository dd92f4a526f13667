/*
 * Lists photo buckets (PhotoUpImageBucket groups) as checkable rows, each with a cover image
 * loaded by ImageLoader from the bucket's first item. The host supplies the list with setBuckets,
 * and the confirm button and select-all icon with their setters. Those two views must be set
 * before any row click or toggleSelectAll, because both end in updateSelectState, which writes to
 * them. Each bucket's check flag holds the selection. updateSelectState derives allChecked from
 * those flags, and toggleSelectAll uses allChecked to decide whether to check or uncheck every
 * bucket.
 */
package com.jalnedex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.jalnedex.R;
import com.jalnedex.activity.safebox.picture.PhotoUpImageBucket;
import com.jalnedex.activity.safebox.picture.PhotoUpImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoBucketAdapter extends BaseAdapter {

	private List<PhotoUpImageBucket> buckets;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions;

	private String tag = PhotoBucketAdapter.class.getSimpleName();

	private Button confirmButton;
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	private ImageView selectAllIcon;
	/**
	 * Set by updateSelectState to true exactly when every bucket is checked, which includes an
	 * empty list, and read by toggleSelectAll to pick the direction of the next toggle.
	 */
	public boolean allChecked = false;

	public String mode = "";

	/**
	 * Counts checked buckets and adds up their items. Example: buckets of 4, 1 and 6 items with
	 * only the second and third checked give count 7 and selectedCount 2. Since 2 is not 3,
	 * allChecked becomes false, the unchecked icon shows, and the button reads its label followed
	 * by （7）.
	 */
	public void updateSelectState() {
		int count = 0;
		int selectedCount = 0;
		for (int ii = 0; ii < buckets.size(); ii++) {
			if (buckets.get(ii).ischeck()) {
				selectedCount++;
				for (int j = 0; j < buckets.get(ii).getImageList().size(); j++) {
					count++;
				}
			}

		}
		if (selectedCount == buckets.size()) {
			allChecked = true;
			this.selectAllIcon.setImageResource(R.drawable.checkbox_all_checked);

		} else {
			allChecked = false;
			this.selectAllIcon
					.setImageResource(R.drawable.checkbox_all_unchecked);
		}
		// A null mode falls through to the str_move_to_safe label, because the null check runs
		// before equals.
		if (mode != null && mode.equals("CLOUD")) {
			this.confirmButton.setText(this.context
					.getString(R.string.str_Encryption_upload_cloud)
					+ "（"
					+ count + "）");
		} else {
			this.confirmButton.setText(this.context
					.getString(R.string.str_move_to_safe) + "（" + count + "）");
		}

	}

	public void setConfirmButton(Button btn) {
		this.confirmButton = btn;
	}

	public void setSelectAllIcon(ImageView img) {
		this.selectAllIcon = img;
	}

	public void setBuckets(List<PhotoUpImageBucket> inputs) {
		this.buckets = inputs;
	}

	public PhotoBucketAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.buckets = new ArrayList<PhotoUpImageBucket>();

		// Initialises the shared ImageLoader singleton with a LIFO queue, so the covers requested
		// most recently, usually those on screen, load first.
		this.imageLoader
				.init(new ImageLoaderConfiguration.Builder(context)
						.threadPriority(3)
						.denyCacheImageMultipleSizesInMemory()
						.diskCacheFileNameGenerator(
								new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
						.tasksProcessingOrder(QueueProcessingType.LIFO)
						.memoryCacheExtraOptions(96, 120)
						.build());
		// Covers are cached in memory and on disk, decoded as RGB_565 and downsampled with
		// IN_SAMPLE_INT. ic_no_photo stands in while loading, for an empty URI and on failure.
		this.displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_no_photo)
				.showImageForEmptyUri(R.drawable.ic_no_photo)
				.showImageOnFail(R.drawable.ic_no_photo).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

	}

	/**
	 * Clears and refills one shared list on every call, so a list returned earlier changes on the
	 * next call. The list holds every item path of each checked bucket, in bucket order.
	 */
	public ArrayList<String> getSelectedPaths() {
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
	 * Example: with allChecked false, every bucket is checked and allChecked becomes true.
	 * updateSelectState then sets it again to true because every bucket is checked, and it redraws
	 * the icon and the count.
	 */
	public void toggleSelectAll() {
		for (int i = 0; i < buckets.size(); i++) {
			buckets.get(i).setCheck(!allChecked);
		}
		allChecked = !allChecked;
		this.notifyDataSetChanged();
		this.updateSelectState();
	}

	@Override
	public int getCount() {
		return buckets.size();
	}

	@Override
	public Object getItem(int position) {
		return this.buckets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		PhotoBucketHolder holder;
		// A view is inflated only when none is recycled; a recycled view brings its holder back
		// through its tag.
		if (convertView == null) {
			holder = new PhotoBucketHolder();
			view = this.inflater.inflate(
					R.layout.item_listview_selector_albums, parent, false);
			holder.coverView = (ImageView) view.findViewById(R.id.ivListViewIcon);
			holder.nameView = (TextView) view.findViewById(R.id.tvListViewTitle);
			holder.pathView = (TextView) view.findViewById(R.id.tvListViewDes);
			holder.checkBox = (CheckBox) view.findViewById(R.id.cbListview);

			view.setTag(holder);
		} else {
			holder = (PhotoBucketHolder) convertView.getTag();
		}
		holder.nameView.setText(this.buckets.get(position).getBucketName()+ "（" + this.buckets.get(position).getCount()+ "）");
		holder.checkBox.setChecked(this.buckets.get(position).ischeck());
		final PhotoBucketHolder mholder = holder;
		// A click listener does not fire on the setChecked call above. On a user click, isChecked
		// already reflects the new state, which is stored in the bucket before the totals are
		// recomputed.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buckets.get(position).setCheck(mholder.checkBox.isChecked());
				updateSelectState();
			}
		});
		// Each bucket must hold at least one item, because its first item supplies both the path
		// text and the cover.
		PhotoUpImageItem item = this.buckets.get(position).getImageList()
				.get(0);
		// Shows the first item's own path; wrapping the string in File only normalises it.
		holder.pathView.setText(new File(item.getImagePath()).getPath());
		this.imageLoader.displayImage("file://" + item.getImagePath(),
				holder.coverView, this.displayOptions);
		return view;
	}

	class PhotoBucketHolder {

		ImageView coverView;

		TextView nameView;

		TextView pathView;

		CheckBox checkBox;
	}

}

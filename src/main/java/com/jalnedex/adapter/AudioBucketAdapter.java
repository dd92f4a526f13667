/*
 * Lists audio buckets (PhotoUpImageBucket groups) as checkable rows and keeps a separate
 * select-all icon and confirm button in step with those checks. The host passes in the list with
 * setBuckets and the two views with setConfirmButton and setSelectAllIcon. Both views must be set
 * before any row click or toggleSelectAll, because both paths end in updateSelectState, which
 * writes to them. Each bucket's own check flag is the only selection record. Row clicks and
 * toggleSelectAll write that flag, while updateSelectState and getSelectedPaths read it and expand
 * each checked bucket into its items.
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

public class AudioBucketAdapter extends BaseAdapter {

	private List<PhotoUpImageBucket> buckets;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions;

	private String tag = AudioBucketAdapter.class.getSimpleName();

	private Button confirmButton;
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	private ImageView selectAllIcon;
	/**
	 * Within this class only toggleSelectAll writes this flag, and it uses the flag to decide the
	 * direction of the next toggle; row clicks and updateSelectState leave it unchanged.
	 */
	public boolean allChecked = false;

	/**
	 * Compared with "CLOUD" to pick the confirm button's label: that value uses the
	 * str_Encryption_upload_cloud string, and any other value, including null, uses
	 * str_move_to_safe.
	 */
	public String mode = "";

	/**
	 * Counts the checked buckets and adds up the items in them. Example: buckets of 3, 5 and 2
	 * items with the first and third checked give count 5 and selectedCount 2. Since 2 is not 3,
	 * the unchecked icon is shown and the button reads its label followed by （5）. An empty bucket
	 * list gives 0 == 0, so the checked icon shows.
	 */
	public void updateSelectState() {
		int count = 0;
		int selectedCount = 0;
		for (int w = 0; w < buckets.size(); w++) {
			if (buckets.get(w).ischeck()) {
				selectedCount++;
				for (int j = 0; j < buckets.get(w).getImageList().size(); j++) {
					count++;
				}
			}

		}
		if (selectedCount == buckets.size()) {
			this.selectAllIcon.setImageResource(R.drawable.checkbox_all_checked);
		} else {
			this.selectAllIcon.setImageResource(R.drawable.checkbox_all_unchecked);
		}
		if (mode != null && mode.equals("CLOUD")) {
			this.confirmButton.setText(this.context.getString(R.string.str_Encryption_upload_cloud) + "（" + count + "）");
		} else {
			this.confirmButton.setText(this.context.getString(R.string.str_move_to_safe) + "（" + count + "）");
		}
	}

	public void setConfirmButton(Button btn) {
		this.confirmButton = btn;
	}

	public void setSelectAllIcon(ImageView img) {
		this.selectAllIcon = img;
	}

	public void setBuckets(List<PhotoUpImageBucket> input) {
		this.buckets = input;
	}

	public AudioBucketAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Starting with an empty list makes getCount return 0 until setBuckets is called.
		this.buckets = new ArrayList<PhotoUpImageBucket>();

		// Sets up the shared ImageLoader singleton with a LIFO queue, so the most recently
		// requested image loads first; rows in this adapter show a fixed resource rather than
		// loading through it.
		this.imageLoader
				.init(new ImageLoaderConfiguration.Builder(context)
						.threadPriority(3)
						.denyCacheImageMultipleSizesInMemory()
						.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
						.tasksProcessingOrder(QueueProcessingType.LIFO)
						.memoryCacheExtraOptions(96, 120)
						.build());
		this.displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_album_audio)
				.showImageForEmptyUri(R.drawable.ic_album_audio)
				.showImageOnFail(R.drawable.ic_album_audio)
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
	}

	/**
	 * Clears and refills the same list object on every call, so a list obtained earlier changes on
	 * the next call. Paths are added bucket by bucket in list order, covering every item of each
	 * checked bucket.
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
	 * Sets every bucket to the opposite of allChecked and then flips allChecked. It then redraws
	 * the rows so their checkboxes match, and finally refreshes the icon and the count.
	 */
	public void toggleSelectAll() {
		for (int e = 0; e < buckets.size(); e++) {
			buckets.get(e).setCheck(allChecked ? false : true);
		}
		this.allChecked = !this.allChecked;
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

	/**
	 * A recycled view brings its holder in its tag, which avoids repeating the lookups. Each
	 * bucket's image list must hold at least one item, because its first item supplies the folder
	 * shown under the name.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		AudioBucketHolder holder;
		if (convertView == null) {
			holder = new AudioBucketHolder();
			view = this.inflater.inflate(R.layout.item_listview_selector_albums, parent, false);
			holder.coverView = (ImageView) view.findViewById(R.id.ivListViewIcon);
			holder.nameView = (TextView) view.findViewById(R.id.tvListViewTitle);
			holder.pathView = (TextView) view.findViewById(R.id.tvListViewDes);
			holder.checkBox = (CheckBox) view.findViewById(R.id.cbListview);

			view.setTag(holder);
		} else {
			holder = (AudioBucketHolder) convertView.getTag();
		}
		holder.nameView.setText(this.buckets.get(position).getBucketName() + "（" + this.buckets.get(position).getCount() + "）");
		holder.checkBox.setChecked(this.buckets.get(position).ischeck());
		final AudioBucketHolder mholder = holder;
		// This is a click listener, so the setChecked call above does not write back into the
		// bucket. On a user click, isChecked already holds the new state, which is copied into the
		// bucket before the totals are redone.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buckets.get(position).setCheck(mholder.checkBox.isChecked());
				updateSelectState();
			}
		});

		PhotoUpImageItem item = this.buckets.get(position).getImageList().get(0);
		// Shows the directory that contains the first item, not the item's own path.
		holder.pathView.setText(new File(item.getImagePath()).getParent());
		Log.e("getPath:", item.getImagePath());
		holder.coverView.setImageResource(R.drawable.ic_album_audio);
		return view;
	}

	class AudioBucketHolder {

		ImageView coverView;

		TextView nameView;

		TextView pathView;

		CheckBox checkBox;
	}

}

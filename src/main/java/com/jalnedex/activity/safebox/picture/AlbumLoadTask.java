package com.jalnedex.activity.safebox.picture;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.jalnedex.R;
import com.jalnedex.util.LoadingDialogUtil;
import com.jalnedex.util.UserSafeboxUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads device photos from the media store, grouped into buckets by folder id, for the album
 * picker. execute(Boolean): true forces a fresh query, false reuses buckets already loaded.
 */
public class AlbumLoadTask extends AsyncTask<Object, Object, Object> {

	public interface AlbumLoadCallback {
		void onAlbumsLoaded(List<PhotoUpImageBucket> albums);
	}

	ContentResolver resolver;
	Context context;
	HashMap<String, PhotoUpImageBucket> buckets = new HashMap<String, PhotoUpImageBucket>();
	boolean loaded = false;

	private AlbumLoadCallback callback;
	private Dialog progressDialog = null;

	public static AlbumLoadTask create() {
		return new AlbumLoadTask();
	}

	public void attach(Context context) {
		if (this.context == null) {
			this.context = context;
			resolver = context.getContentResolver();
		}
	}

	public void setCallback(AlbumLoadCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return queryAlbums((Boolean) params[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.onAlbumsLoaded((List<PhotoUpImageBucket>) result);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		int progress = (Integer) values[0];
		// 0 opens the waiting dialog, 100 closes it.
		if (progress == 0) {
			progressDialog = LoadingDialogUtil.createMessageDialog(context,
					context.getString(R.string.dl_waiting));
			progressDialog.show();
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	private List<PhotoUpImageBucket> queryAlbums(boolean refresh) {
		publishProgress(0);
		if (refresh || !loaded) {
			queryImageMedia();
		}
		List<PhotoUpImageBucket> list = new ArrayList<PhotoUpImageBucket>();
		for (Map.Entry<String, PhotoUpImageBucket> entry : buckets.entrySet()) {
			list.add(entry.getValue());
		}
		publishProgress(100);
		return list;
	}

	// 扫描图片，按文件夹分组
	private void queryImageMedia() {
		buckets.clear();
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATE_ADDED };

		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, "date_added asc");
		if (cursor == null) {
			return;
		}
		if (cursor.moveToFirst()) {
			int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			int bucketNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int bucketIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
			int timeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
			do {
				String imagePath = cursor.getString(dataColumn);
				if (imagePath == null) {
					continue;
				}
				File file = new File(imagePath);
				// Only existing photo files (UserSafeboxUtil.CODE_PHOTO) are offered.
				if (!file.exists() || file.getName().isEmpty()
						|| UserSafeboxUtil.getFileType(file) != UserSafeboxUtil.CODE_PHOTO) {
					continue;
				}
				String bucketId = cursor.getString(bucketIdColumn);
				PhotoUpImageBucket bucket = buckets.get(bucketId);
				if (bucket == null) {
					bucket = new PhotoUpImageBucket();
					buckets.put(bucketId, bucket);
					bucket.imageList = new ArrayList<PhotoUpImageItem>();
					bucket.bucketName = cursor.getString(bucketNameColumn);
					bucket.bucketPath = file.getParentFile().getPath();
				}
				bucket.count++;
				PhotoUpImageItem item = new PhotoUpImageItem();
				item.setImageId(cursor.getString(idColumn));
				item.setImagePath(imagePath);
				item.setTime(formatTime(cursor.getLong(timeColumn)));
				bucket.imageList.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		loaded = true;
	}

	private String formatTime(long seconds) {
		// DATE_ADDED is in seconds.
		SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.str_date_format));
		return format.format(new Date(1000L * seconds));
	}
}

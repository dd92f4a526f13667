/*
 * Reads external-storage videos from the MediaStore on a background thread and groups them into
 * PhotoUpImageBucket albums keyed by bucket id. The resulting list goes to a LoadCallback on the
 * main thread. init must run with a context and setCallback must be set before execute, which
 * takes one Boolean refresh flag. queryVideos publishes progress 0 and 100 around the scan, so
 * onProgressUpdate shows and then dismisses a waiting dialog. Thumbnail paths are read into a map
 * before the video rows, and each video that still exists on disk and is recognised as a video
 * becomes an item in its folder's bucket.
 */
package com.jalnedex.activity.safebox.video;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Thumbnails;

import com.jalnedex.R;
import com.jalnedex.activity.safebox.picture.PhotoUpImageBucket;
import com.jalnedex.activity.safebox.picture.PhotoUpImageItem;
import com.jalnedex.util.LoadingDialogUtil;
import com.jalnedex.util.UserSafeboxUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class VideoLoadTask extends AsyncTask<Object, Object, Object> {

	final String tag = getClass().getSimpleName();

	/**
	 * The list arrives in no fixed order, since it is built by iterating a HashMap.
	 */
	public interface LoadCallback {
		void onLoaded(List<PhotoUpImageBucket> list);
	}

	ContentResolver resolver;
	Context context;
	/**
	 * Maps a video id, stored as a string, to its thumbnail file path; readThumbnails fills it.
	 */
	HashMap<String, String> thumbnailPaths = new HashMap<String, String>();
	List<HashMap<String, String>> videoMaps = new ArrayList<HashMap<String, String>>();
	/**
	 * Albums keyed by MediaStore bucket id, each created on the first video seen in that folder.
	 */
	HashMap<String, PhotoUpImageBucket> buckets = new HashMap<String, PhotoUpImageBucket>();

	public static VideoLoadTask newInstance() {
		return new VideoLoadTask();
	}

	private LoadCallback callback;

	/**
	 * Only the first context is kept and later calls are ignored, so context and resolver always
	 * belong together. It must run before execute, because the query and formatTime both use them.
	 */
	public void init(Context context) {
		if (this.context == null) {
			this.context = context;
			resolver = context.getContentResolver();
		}
	}

	public void setCallback(LoadCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// params[0] must be the Boolean refresh flag.
		return queryVideos((Boolean) params[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// callback must be set before the task finishes; the cast matches the list queryVideos
		// returns.
		callback.onLoaded((List<PhotoUpImageBucket>) result);
	}

	private Dialog progressDialog = null;

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		// Only 0 and 100 are published: 0 opens the dialog and any other value dismisses it.
		int progress = (Integer) values[0];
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

	private List<PhotoUpImageBucket> queryVideos(boolean refresh) {
		publishProgress(0);
		// Same as refresh || !loaded. For example, refresh=false with loaded=true skips the
		// MediaStore query and returns the existing buckets.
		if (refresh || (!refresh && !loaded)) {
			queryVideoMedia();
		}
		List<PhotoUpImageBucket> list = new ArrayList<PhotoUpImageBucket>();
		for (Map.Entry<String, PhotoUpImageBucket> entry : buckets.entrySet()) {
			list.add(entry.getValue());
		}
		publishProgress(100);
		return list;
	}

	boolean loaded = false;

	/**
	 * An empty cursor leaves the map unchanged. Column indexes are looked up once, before the
	 * loop.
	 */
	private void readThumbnails(Cursor cursor) {
		int thumbId;
		String thumbPath;
		if (cursor.moveToFirst()) {
			int thumbIdColumn = cursor.getColumnIndex(Thumbnails.VIDEO_ID);
			int thumbPathColumn = cursor.getColumnIndex(Thumbnails.DATA);
			do {
				thumbId = cursor.getInt(thumbIdColumn);
				thumbPath = cursor.getString(thumbPathColumn);
				thumbnailPaths.put("" + thumbId, thumbPath);
			} while (cursor.moveToNext());
		}
	}

	// 扫描缩略图
	private void queryThumbnails() {
		String[] projection = { Thumbnails._ID, Thumbnails.VIDEO_ID,
				Thumbnails.DATA };
		Cursor cursor = resolver.query(Thumbnails.EXTERNAL_CONTENT_URI,
				projection, null, null, null);
		readThumbnails(cursor);
		cursor.close();
	}

	private void queryVideoMedia() {
		// Thumbnails are read first, so the map is filled before the video rows are walked.
		queryThumbnails();

		String[] projection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_ID,
				MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.SIZE, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Video.Media.DATE_ADDED };

		Cursor cursor = resolver.query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, "date_added asc");
		if (cursor.moveToFirst()) {
			int idColumn = cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
			int dataColumn = cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			int bucketNameColumn = cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
			int bucketIdColumn = cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID);
			int timeColumn = cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);
			do {

				File file = new File(cursor.getString(dataColumn));
				// Skips missing files, empty names and files that are not videos.
				if (!file.exists() || file.getName().isEmpty() || UserSafeboxUtil.getFileType(file) != UserSafeboxUtil.CODE_VIDEO) {
					continue;
				}

				String id = cursor.getString(idColumn);
				String imagePath = cursor.getString(dataColumn);
				String bucketName = cursor.getString(bucketNameColumn);
				String bucketId = cursor.getString(bucketIdColumn);
				long time = cursor.getLong(timeColumn);

				PhotoUpImageBucket bucket = null;
				// The first video of a folder creates its bucket, and that video sets the name and
				// path. The path is its parent directory: /sdcard/DCIM/Camera/a.mp4 gives
				// /sdcard/DCIM/Camera.
				if ((bucket = buckets.get(bucketId)) == null) {
					bucket = new PhotoUpImageBucket();
					buckets.put(bucketId, bucket);
					bucket.imageList = new ArrayList<PhotoUpImageItem>();
					bucket.bucketName = bucketName;
					bucket.bucketPath = new File(imagePath).getParentFile()
							.getPath();
				}
				// count rises with each item added, so it matches imageList's size.
				bucket.count++;
				PhotoUpImageItem item = new PhotoUpImageItem();
				item.setImageId(id);
				item.setImagePath(imagePath);
				item.setTime(formatTime(time));
				bucket.imageList.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		// Set only after the whole scan, so a later call with refresh=false reuses these buckets.
		loaded = true;
	}

	/**
	 * DATE_ADDED is in seconds, so it is multiplied by 1000 to get the milliseconds Date expects;
	 * 60 becomes 60000 ms after the epoch. The pattern comes from a string resource, and each call
	 * builds a new formatter.
	 */
	public String formatTime(long seconds) {
		// The time zone is set on this format only, so other date formatting is not affected.
		TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
		SimpleDateFormat format = new SimpleDateFormat(
				context.getString(R.string.str_date_format));
		format.setTimeZone(tz);
		return format.format(new Date(1000l * seconds));
	}

}

/*
 * Loads audio files from the device's external media store in the background, groups them into
 * buckets and hands the bucket list to a callback on the UI thread. Callers set the context and
 * listener, then execute the task with one Boolean argument that says whether to query again.
 * doInBackground calls loadBuckets. It runs queryAudioBuckets into the shared buckets map unless
 * an earlier query already set loaded and no refresh was asked for. Progress values 0 and 100,
 * published around the work, open and close a waiting dialog, and onPostExecute passes the result
 * to the listener.
 */
package com.jalnedex.activity.safebox.audio;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;

public class AlbumLoader extends AsyncTask<Object, Object, Object> {

    /**
     * Keyed by the album-ID string of the first file seen in a folder. It persists across runs of
     * loadBuckets on the same instance, so a call without refresh returns the buckets already
     * built.
     */
    HashMap<String, PhotoUpImageBucket> buckets = new HashMap<String, PhotoUpImageBucket>();

    final String   tag = getClass().getSimpleName();
    
    private Dialog progressDialog = null;
    
    public static AlbumLoader newInstance() {
        return new AlbumLoader();
    }

    Context           context;
    ContentResolver   contentResolver;
    boolean           loaded       = false;

    
    private List<PhotoUpImageBucket> loadBuckets(boolean refresh) {
        // Published from the worker thread; onProgressUpdate runs on the UI thread, where the
        // value 0 opens the waiting dialog.
        publishProgress(0);
        // Same as refresh || !loaded: an explicit refresh always queries, otherwise only the first
        // call does.
        if (refresh || !refresh && !loaded) {
            queryAudioBuckets();
        }
        List<PhotoUpImageBucket> bucketList = new ArrayList<PhotoUpImageBucket>();
        Iterator<Entry<String, PhotoUpImageBucket>> itr = buckets.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, PhotoUpImageBucket> entry = itr.next();
            bucketList.add(entry.getValue());
        }
        publishProgress(100);
        return bucketList;
    }
    
    private BucketsCallback listener;

    public interface BucketsCallback {
        void onBucketsLoaded(List<PhotoUpImageBucket> list);
    }

    private void queryAudioBuckets() {
    	String[] projection = new String[] {
            MediaStore.Audio.Media._ID, 
            MediaStore.Audio.Media.ALBUM_ID, 
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME, 
            MediaStore.Audio.Media.TITLE, 
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.ALBUM, 
            MediaStore.Audio.Media.DATE_ADDED, 
    };
    	
      // Rows come sorted by title key; contentResolver exists only after setContext, so that call
      // must come before the task runs.
      Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null,
              null, MediaStore.Audio.Media.TITLE_KEY);
      
      
      HashMap<String, String> bucketMap = new HashMap<String, String>();
      if (cursor.moveToFirst()) {
          int _id = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
          int _data = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
          int _album = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
          int _album_id = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
          int _date_added = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED);

          do {
            
              String imageId = cursor.getString(_id);
              String path = cursor.getString(_data);
              
              File fpath = new File(path);
              
              // Rows whose file no longer exists on disk or whose name is empty are skipped.
              if(fpath.exists() && !fpath.getName().isEmpty()){
            	  // Skips rows that are not audio files. In a do-while, continue jumps to the
            	  // moveToNext() condition, so the cursor still advances.
            	  if(UserSafeboxUtil.getFileType(fpath) != UserSafeboxUtil.CODE_AUDIO) continue;
            	  
	              cursor.getString(_album);
	        	  String album = cursor.getString(_album_id);
            	  
	              long add_time = cursor.getLong(_date_added);
	              
	              // files in a folder that already has a bucket go into that bucket
	              Iterator<Entry<String, String>> it = bucketMap.entrySet().iterator();
	              while (it.hasNext()) {
	                  Map.Entry<String, String> entry = it.next();
	                  String _Path = entry.getKey();
	                  String _Name_ID = entry.getValue();
	                  
	                  // bucketMap maps each folder path to the bucket key created for it. For
	                  // example, if a file in /music/a with album ID 5 came first, a later file
	                  // there with album ID 7 is filed under key "5" and gets no bucket of its
	                  // own.
	                  if (new File(path).getParent().equals(_Path)) {
	                      album = _Name_ID;
	                  }
	              }

	              // A file in a new folder whose album ID already names a bucket joins that
	              // bucket, which keeps the name and path of the folder that created it.
	              PhotoUpImageBucket pub = buckets.get(album);
	              if (pub == null) {
	                  pub = new PhotoUpImageBucket();
	                  buckets.put(album, pub);
	                  pub.imageList = new ArrayList<PhotoUpImageItem>();
	                  // Records the folder so later files from it reuse this key.
	                  bucketMap.put(new File(path).getParent(), album);
	                  pub.bucketName = (new File(path)).getParentFile().getName();
	                  pub.bucketPath = (new File(path)).getParentFile().getPath();
	              }
	              pub.count++;
	              PhotoUpImageItem pui = new PhotoUpImageItem();
	              pui.setImageId(imageId);
	              pui.setImagePath(path);
	              pui.setTime(formatTime(add_time));
	              pub.imageList.add(pui);
              }
          } while (cursor.moveToNext());
      }
      cursor.close();
      // Marks the buckets as built, so loadBuckets skips the query on a call without refresh.
      loaded = true;
  }

    /**
     * DATE_ADDED holds seconds since the epoch, so the value is multiplied by 1000 to get
     * milliseconds; for example, 1000 becomes the Date at 1,000,000 ms. The result uses the app's
     * date pattern in the Asia/Shanghai zone, builds a new formatter on each call and needs
     * context to be set.
     */
    public String formatTime(long add_time) {
        SimpleDateFormat sdf = null;
        // The time zone is set on this formatter only, so other date formatting is not affected.
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        sdf = new SimpleDateFormat(context.getResources().getString(R.string.str_date_format));
        sdf.setTimeZone(tz);
        return sdf.format(new Date(add_time * 1000));
    }

    /**
     * Only the first context is kept and later calls are ignored, so the resolver and resource
     * lookups stay bound to it.
     */
    public void setContext(Context context) {
        if (this.context == null) {
            this.context = context;
            this.contentResolver = context.getContentResolver();
        }
    }

    public void setListener(BucketsCallback listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // params[0] must be a Boolean; a missing argument or one of another type throws here.
        boolean refresh = (Boolean) params[0];
        return loadBuckets(refresh);
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Runs on the UI thread with the list from doInBackground; the listener must be set before
        // the task finishes.
        listener.onBucketsLoaded((List<PhotoUpImageBucket>) result);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        int progress = (Integer) values[0];
        // 0 opens a new waiting dialog; any other value dismisses the current one, if there is
        // one.
        if(progress == 0){
        	progressDialog = LoadingDialogUtil.createMessageDialog(context, context.getString(R.string.dl_waiting));
            progressDialog.show();
        }else{
        	if (progressDialog != null) {
	        	progressDialog.dismiss();
	        	
	        }
        }
    }
}

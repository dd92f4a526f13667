/*
 * Shows a list of images in a ViewPager, one PhotoView with a progress bar per page, where each
 * item is either a remote GlideUrl or a local File. URL items are loaded through the Universal
 * Image Loader singleton configured in the constructor, and its callbacks drive the progress bar.
 * File items are loaded with Glide. When the file is missing but a derived backup path exists, an
 * AsyncTask decrypts or extracts that backup into a per-user temp directory and then loads the
 * result. The public currentPosition decides which file pages load at all, and getItemPosition
 * returning POSITION_NONE makes every setData call rebuild all pages.
 */
package cn.drasalio.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import cn.drasalio.android.codec.binary.StringUtils;

import android.os.AsyncTask;
import android.os.Build;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.jalnedex.R;
import com.jalnedex.cryptography.Cryptography;
import com.jalnedex.p7zip.ZipUtils;
import com.jalnedex.common.AppConstants;
import com.jalnedex.util.FileCryptoManager;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.UserSafeboxUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 
 * @param <T>
 *            image item's type: GlideUrl or File
 * 
 */
public class ImagePagerAdapter<T> extends PagerAdapter {

    /**
     * Starts as an empty list so getCount returns 0 until setData supplies real items; setData
     * replaces the reference, so the caller's list is the one read afterwards.
     */
    private List<T> mImagePaths = new ArrayList<T>();

    /**
     * Filled with MATCH_PARENT on the first instantiateItem when setLayoutParams was never called.
     */
    private ViewGroup.LayoutParams mLayoutParams;

    private OnItemClickListener mOnItemClickListener;
    /**
     * Updated by setPrimaryItem; null until the pager has chosen a primary page.
     */
    private View mCurrentItem;

    private Context context;
    /**
     * Gates file pages in instantiateItem: the page equal to this value loads and resets it to -1,
     * and after that every file page loads. For example, setData(list, 2) leaves page 1 blank if
     * it is built first; page 2 then loads and sets -1, and pages built later load normally. It
     * defaults to 0, so with the one-argument setData page 0 is the first allowed.
     */
    public int currentPosition;
    private DisplayImageOptions options;
    /**
     * Process-wide singleton, so the configuration given to init here is shared with every other
     * user of ImageLoader.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    
    public ImagePagerAdapter(Context context) {
    	this.context = context;
		// Three loader threads with LIFO order, so the most recently requested page is served
		// first. The weak memory cache keeps a single size per image, and both timeouts are 600000
		// ms, which is ten minutes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				// connect and read timeouts in milliseconds
				.imageDownloader(new BaseImageDownloader(context,600000,600000))
				.build();
		// Initialize ImageLoader with configuration.
		imageLoader.init(config);
		// Shows the loading drawable while fetching and the no-photo drawable for an empty URI or
		// a failure. Results are cached in memory and on disk as RGB_565, two bytes per pixel,
		// with no scaling.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.cloudloading)
				.showImageForEmptyUri(R.drawable.ic_no_photo)
				.showImageOnFail(R.drawable.ic_no_photo).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.NONE).build();		
	}

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, because isViewFromObject compares by
        // identity.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mImagePaths.size();
    }

    /**
     * Null before the first setPrimaryItem call.
     */
    public View getCurrentItem() {
        return mCurrentItem;
    }
    
    /**
     * The progress bar is hidden on completion, failure or cancel, and the progress listener keeps
     * it in step while bytes arrive.
     */
    private void displayImage(final String imagePath, final PhotoView photoView, final ProgressBar progressBar){
    	imageLoader.displayImage(imagePath, photoView, options,new ImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (progressBar!=null) {
					progressBar.setVisibility(View.GONE);
				}
				//解决图片错误
				PhotoView pView = (PhotoView) view;
				// The tag was set to the URL in instantiateItem, so the bitmap is applied only
				// when this view still belongs to the URI that finished.
				if (StringUtils.equals((String)pView.getTag(), imageUri)) {
					pView.setImageDrawable(new BitmapDrawable(context.getResources(), loadedImage));
				}
			}
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (progressBar!=null) {
					progressBar.setVisibility(View.GONE);
				}
				// The toast is shown on every failure, even when progressBar is null.
				Toast.makeText(context, context.getString(R.string.load_err), Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				if (progressBar!=null) {
					progressBar.setVisibility(View.GONE);
				}
			}
		}, new ImageLoadingProgressListener() {
			
			@Override
			public void onProgressUpdate(String imageUri, View view, int current,
					int total) {
				if (progressBar!=null) {
					// Max is set before progress on each update. For example, current 512 of total
					// 2048 draws the bar a quarter full.
					progressBar.setMax(total);
					progressBar.setProgress(current);
				}
			}
		});
    }

    @Override
    public View instantiateItem(final ViewGroup container, final int position) {
    	// Inflating with a null root means the layout's own root layout_ attributes are not
    	// applied.
    	View view = LayoutInflater.from(context).inflate(R.layout.item_photoview, null);
    	PhotoView photoView = (PhotoView) view.findViewById(R.id.pv_photoview);
    	final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pbar_photoview);
    	
    	// CENTER shows the image at its own size without scaling, centred in the page.
    	photoView.setScaleType(ImageView.ScaleType.CENTER);
    	photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			
			@Override
			public void onPhotoTap(View view, float x, float y) {
				if (mOnItemClickListener != null) {
                    // Reports the position captured when this page was built.
                    mOnItemClickListener.onItemClick(view, position);
                }
			}
		});

        if (mLayoutParams == null) {
            mLayoutParams =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
        }
        T imagePath = mImagePaths.get(position);
        // GlideUrl items are loaded through the Universal Image Loader by their string form rather
        // than through Glide; a null string leaves only the loading state.
        if(imagePath instanceof GlideUrl){
        	 GlideUrl url = (GlideUrl)imagePath;
        	 if(url != null && url.toStringUrl() != null){
        		 photoView.setTag(url.toStringUrl());
        		 displayImage(url.toStringUrl(), photoView, progressBar);
        	 }
	    }else if(imagePath instanceof File){
	    	// Only the page at currentPosition loads here; any other page falls through to the -1
	    	// check below.
	    	if (currentPosition == position) {
	    		// Reset before loading so that every later file page passes the -1 branch.
	    		currentPosition = -1;
	    		File file = (File) imagePath;
	    		String suffix = FileUtil2.getExtension(file.getPath());
	    		// The backup path is the parent directory with every "backup/" removed, followed
	    		// by the extension as FileUtil2 returns it. For example, parent "/sd/backup/abc"
	    		// becomes "/sd/abc"; a parent ending in "/backup" has no trailing slash and stays
	    		// unchanged.
	    		String thumbnailBackupPath = file.getParent().replace("backup/", "") + suffix;
	    		File thumbnail = new File(thumbnailBackupPath);
	    		// If neither the file nor the backup exists, nothing is loaded and the progress
	    		// bar stays visible.
	    		if(!file.exists()){
	    			if(thumbnail.exists()){
					    	// Decryption and extraction touch the disk and run a command, so they
					    	// run off the main thread; onPostExecute then loads the result on the
					    	// main thread.
					    	new AsyncTask<File, Integer, String>() {
								@Override
								protected String doInBackground(File... params) {
									File pictureInTmp = params[0];
									String newPath = null;
									if(pictureInTmp != null && pictureInTmp.exists()){
										// Output goes into the per-user temp directory, which is
										// created if absent.
										File picPath = new File(UserSafeboxUtil.getTempDir(AppConstants.userGuid));
										if (!picPath.exists()) {
											picPath.mkdirs();
										}
										// A result of 0 means the decrypted file, under the
										// backup's own name, is the image to show.
										int result = Cryptography.decrypt(pictureInTmp.getPath(), picPath+File.separator+pictureInTmp.getName(), AppConstants.zipPassword, "");
								        if(result == 0){
								        	newPath = picPath+File.separator+pictureInTmp.getName();
								        }else if (result == 104) {
								        	// the backup is an archive: extract it and show its first entry
											FileUtil2.deleteFile(new File(picPath.getPath() + File.separator + FileUtil2.getNameWithoutExtension(pictureInTmp.getName())), false);
											// The old extraction directory is deleted first so
											// stale entries are not picked up; the extraction
											// counts as a success only when the command returns 0.
											if(ZipUtils.executeCommand(0, FileCryptoManager.buildDecryptCommand(pictureInTmp.getPath(), picPath.getPath() + File.separator + FileUtil2.getNameWithoutExtension(pictureInTmp.getName()))) == 0){
												File extractedDir = new File(picPath.getPath() + File.separator + FileUtil2.getNameWithoutExtension(pictureInTmp.getName()));
												if(extractedDir.exists() && extractedDir.isDirectory()){
													// Only the first entry is used, and File.listFiles
													// does not specify an order.
													File[] realThumbnail = extractedDir.listFiles();
													if(realThumbnail != null && realThumbnail.length > 0){
														if(realThumbnail[0].exists()){
															newPath = realThumbnail[0].getPath();
														}
													}
												}
											}
										}
									}
									// Null tells onPostExecute to leave the page as it is.
									return newPath;
								}
								
								@Override
								protected void onPostExecute(String result) {
									super.onPostExecute(result);
									// Glide refuses to start a load for a destroyed Activity, so
									// the result is dropped if the page's context has gone.
									if(result != null && !isActivityDestroyed(container.getContext())){
										Glide.with(container.getContext()).load(result).into(photoView);
							        	// The bar is hidden only on success; a null result leaves
							        	// it spinning.
							        	progressBar.setVisibility(View.GONE);
									}
								}
					    	}.execute(thumbnail);
					}
	    		}else{
	    			Glide.with(container.getContext()).load(file.getPath()).into(photoView);
	    			progressBar.setVisibility(View.GONE);
	    		}
	    	}else if (currentPosition == -1) {
	    		File file = (File) imagePath;
	    		String suffix = FileUtil2.getExtension(file.getPath());
	    		String thumbnailBackupPath = file.getParent().replace("backup/", "") + suffix;
	    		File thumbnail = new File(thumbnailBackupPath);
	    		if(!file.exists()){
	    			if(thumbnail.exists()){
					    	new AsyncTask<File, Integer, String>() {
								@Override
								protected String doInBackground(File... params) {
									File pictureInTmp = params[0];
									String newPath = null;
									if(pictureInTmp != null && pictureInTmp.exists()){
										File picPath = new File(UserSafeboxUtil.getTempDir(AppConstants.userGuid));
										if (!picPath.exists()) {
											picPath.mkdirs();
										}
										int result = Cryptography.decrypt(pictureInTmp.getPath(), picPath+File.separator+pictureInTmp.getName(), AppConstants.zipPassword, "");
								        if(result == 0){
								        	newPath = picPath+File.separator+pictureInTmp.getName();
								        }else if (result == 104) {
								        	// the backup is an archive: extract it and show its first entry
											FileUtil2.deleteFile(new File(picPath.getPath() + File.separator + FileUtil2.getNameWithoutExtension(pictureInTmp.getName())), false);
											if(ZipUtils.executeCommand(0, FileCryptoManager.buildDecryptCommand(pictureInTmp.getPath(), picPath.getPath() + File.separator + FileUtil2.getNameWithoutExtension(pictureInTmp.getName()))) == 0){
												File extractedDir = new File(picPath.getPath() + File.separator + FileUtil2.getNameWithoutExtension(pictureInTmp.getName()));
												if(extractedDir.exists() && extractedDir.isDirectory()){
													File[] realThumbnail = extractedDir.listFiles();
													if(realThumbnail != null && realThumbnail.length > 0){
														if(realThumbnail[0].exists()){
															newPath = realThumbnail[0].getPath();
														}
													}
												}
											}
										}
									}
									return newPath;
								}
								
								@Override
								protected void onPostExecute(String result) {
									super.onPostExecute(result);
									if(result != null && !isActivityDestroyed(container.getContext())){
										Glide.with(container.getContext()).load(result).into(photoView);
							        	progressBar.setVisibility(View.GONE);
									}
								}
					    	}.execute(thumbnail);
					}
	    		}else{
	    			// A present file is loaded straight from its path, with no decryption.
	    			Glide.with(container.getContext()).load(file.getPath()).into(photoView);
	    			progressBar.setVisibility(View.GONE);
	    		}
			}
        }
    	
        // A view can have only one parent, and addView throws if it already has one, so any
        // existing parent is emptied first.
        if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		}
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity comparison, matching instantiateItem returning the page view itself.
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, which applies
        // the currentPosition gating again.
        return POSITION_NONE;
    }

    /**
     * Contexts that are not Activities count as alive. isDestroyed exists only from API 17, so
     * older devices check isFinishing alone.
     */
    private static boolean isActivityDestroyed(Context c) {
        if (!(c instanceof Activity)) {
            return false;
        }
        Activity a = (Activity) c;
        return a.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && a.isDestroyed());
    }

    /**
     * Leaves currentPosition unchanged.
     */
    public void setData(List<T> imagePaths) {
        mImagePaths = imagePaths;
        notifyDataSetChanged();
    }
    
    /**
     * Sets the gating position together with the list before the pages are rebuilt.
     */
    public void setData(List<T> imagePaths, int currentPosition){
    	this.mImagePaths = imagePaths;
    	this.currentPosition = currentPosition;
    	notifyDataSetChanged();
    }

    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        mLayoutParams = layoutParams;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The object is the page view from instantiateItem.
        mCurrentItem = (View) object;
    }

    /**
     * Called from a photo tap with the page's position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}

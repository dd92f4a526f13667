/*
 * Pages through a list of FileInfo entries, each shown from a cache directory
 * "<cacheRootPath>/.temp" under the entry's name. instantiateItem shows the cached copy or a
 * loading placeholder. When the primary page changes, setPrimaryItem either loads the cached file
 * into that page or asks the host activity's transfer service to download it into the cache. A
 * broadcast receiver, registered in the constructor on the activity, watches for finished
 * downloads and loads the file when its fid matches the primary page. currentPosition links these
 * parts and is -1 until a primary page is set.
 */
package cn.drasalio.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import cn.drasalio.android.Result;
import cn.drasalio.android.activity.PhotoGalleryActivity;
import cn.drasalio.android.activity.PictureGalleryActivity;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.trans.TransInfo;
import cn.drasalio.android.trans.TransModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.jalnedex.R;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePagerAdapter1 extends PagerAdapter {

    /**
     * Null until setData is called, so setData must come before the pager asks for getCount.
     */
    private List<FileInfo> mImagePaths;

    private ViewGroup.LayoutParams mLayoutParams;

    private OnItemClickListener mOnItemClickListener;
    private PhotoView mCurrentItem;
    /**
     * The cache directory for downloaded images; pages look files up in it by FileInfo.name.
     */
    private String mCacheRootPath;
    private Activity mActivity;
    /**
     * The last primary position; -1 means none yet, which the receiver treats as nothing to show.
     */
    public int currentPosition;
    public MyBroadcastReceiver receiver;
    public ImagePagerAdapter1(Activity activity, String cacheRootPath) {
       mCacheRootPath = cacheRootPath + File.separator + ".temp";
       if(!new File(mCacheRootPath).exists()){
    	   new File(mCacheRootPath).mkdirs();
       }
       mActivity = activity;
       // The receiver is registered on the activity for the transfer action, so it receives
       // broadcasts while the activity holds that registration.
       receiver = new MyBroadcastReceiver();
       IntentFilter filter = new IntentFilter();
       filter.addAction("com.jalnedex.SU_SERV_TRANS");
       mActivity.registerReceiver(receiver, filter);

       currentPosition = -1;
       
	}
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mImagePaths.size();
    }

    public PhotoView getCurrentItem() {
        return mCurrentItem;
    }
    
    /**
     * Relies on mCurrentItem having been set to this position's view just before, in
     * setPrimaryItem.
     */
    private void setupCurrentImage(int position){
    	File file = new File(mCacheRootPath);
        if(file.exists()){
        	//当前图片的名字
        	String fileName = mImagePaths.get(position).name;
        	File currentFile = new File(file.getPath() + File.separator + fileName);
        	if(currentFile.exists()){
        		Glide.with(mActivity).load(currentFile.getPath()).apply(new RequestOptions().fitCenter().dontAnimate()).into(getCurrentItem());
        	}else{
        		// not cached yet: download it into the cache directory
        		FileInfo info = mImagePaths.get(position);
        		TransInfo[] tis = new TransInfo[1];
        		// A single-element task built from the entry's ids, parent, modification time and
        		// name.
        		tis[0] = new TransInfo(info.gid,info.fid,info.parent, info.s_mtime,info.name,false);
        		// Only these two host activity types can start a download; under any other
        		// activity an uncached page keeps its placeholder.
        		if(mActivity instanceof PictureGalleryActivity){
        			try {
						((PictureGalleryActivity) mActivity)
								.mTransService.addDownloadTask(
										((PictureGalleryActivity) mActivity)
												.getCurrentAccount(), 0, tis,
										mCacheRootPath, true,
										new BasicCallback<PictureGalleryActivity>(
												(PictureGalleryActivity) mActivity) {
											// The callback does nothing; the image appears once
											// MyBroadcastReceiver sees the finished download.
											@Override
											protected void updateUI(
													Result returnObj) {
												
											}
										});
					} catch (RemoteException e1) {
						// The error is only printed, so the page keeps its placeholder and no
						// retry is made.
						e1.printStackTrace();
					}
        		}else if(mActivity instanceof PhotoGalleryActivity){
        			try {
						((PhotoGalleryActivity) mActivity)
						.mTransService.addDownloadTask(
								((PhotoGalleryActivity) mActivity)
										.getCurrentAccount(), 0, tis,
								mCacheRootPath, true,
								new BasicCallback<PhotoGalleryActivity>(
										(PhotoGalleryActivity) mActivity) {
									@Override
									protected void updateUI(
											Result returnObj) {
										
									}
								});
					} catch (RemoteException e1) {
						e1.printStackTrace();
					}
        		}
        	}
        }
    }

	@Override
    public View instantiateItem(ViewGroup container, final int position) {

        // A new PhotoView is created for each page and returned as the page's object.
        PhotoView photoView = new PhotoView(container.getContext());
        photoView.setScaleType(ImageView.ScaleType.CENTER);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v1) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, position);
                }
            }
        });

        if (mLayoutParams == null) {
            mLayoutParams =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
        }
		FileInfo info = mImagePaths.get(position);
		boolean currentPictureInTmp = false;
        RequestBuilder<Drawable> image = null;
        // The page counts as cached only when both the cache directory and a file named after the
        // entry exist.
        File file = new File(mCacheRootPath);
        if(file.exists()){
        	//当前图片的名字
        	String fileName = info.name;
        	File currentFile = new File(file.getPath() + File.separator + fileName);
        	if(currentFile.exists()){
        		currentPictureInTmp = true;
        		image = Glide.with(photoView.getContext()).load(currentFile.getPath());
        	}else{
        		currentPictureInTmp = false;
        	}
        }

        RequestOptions requestOptions = new RequestOptions();
        // The size is overridden only when both sides are positive. MATCH_PARENT is -1, so the
        // default parameters skip it, while 1080 by 1920 would apply.
        if (mLayoutParams.width > 0 && mLayoutParams.height > 0) {
        	requestOptions.override(mLayoutParams.width, mLayoutParams.height);
        }
        if (currentPictureInTmp) {
        	 requestOptions.fitCenter().dontAnimate();
        	 image.apply(requestOptions).into(photoView);
		}else {
			// Uncached pages show the loading drawable until setupCurrentImage or the receiver
			// replaces it.
			Glide.with(photoView.getContext()).load(R.drawable.cloudloading).into(photoView);
            
		}

        // Added with mLayoutParams, which instantiateItem has filled with MATCH_PARENT when no
        // parameters were set.
        container.addView(photoView, mLayoutParams);
        return photoView;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * Unlike a typical setData, this does not call notifyDataSetChanged.
     */
    public void setData(List<FileInfo> imagePaths) {
        mImagePaths = imagePaths;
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
        // ViewPager calls setPrimaryItem repeatedly, so loading or downloading starts only on the
        // first call for a new position.
        boolean positionChange = (currentPosition != position);
        currentPosition = position;
        mCurrentItem = (PhotoView) object;
        if(positionChange)
        	setupCurrentImage(position);
    }
    
    class MyBroadcastReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) { 
        	// A missing status is read as failed, and a missing task_type below as a download.
        	int status = intent.getIntExtra("status", TransModel.STATUS_FAILED);  
        	// 1404: transfer finished
        	if(TransModel.STATUS_SUCCEED == status){
        		int type = intent.getIntExtra("task_type", TransModel.TASK_DOWNLOAD);
        		if(type == TransModel.TASK_DOWNLOAD){
        			File file = new File(mCacheRootPath);
                	if(file.exists()){
                		// A missing fid reads as 0.
                		long fid = intent.getLongExtra("fid", 0);
                		// Only a transfer for the file on the primary page is shown. A broadcast
                		// that arrives while currentPosition is -1 shows nothing.
                		if(currentPosition >= 0 && fid == mImagePaths.get(currentPosition).fid){
                			//当前图片的名字
                			String fileName = mImagePaths.get(currentPosition).name;
                			File currentFile = new File(file.getPath() + File.separator + fileName);
                			if(currentFile.exists()){
                				Glide.with(mActivity).load(currentFile.getPath()).apply(new RequestOptions().fitCenter().dontAnimate()).into(getCurrentItem());
                			}
                		}
                	}
        		}
        	}
        	// Runs for every broadcast, whatever its status. The default getItemPosition keeps
        	// existing pages, so this refreshes the count without rebuilding them.
        	notifyDataSetChanged();
        }  
    }
    
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}

package cn.drasalio.android.filebrowser.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载文件图标
 * Loads the icon of an APK file off the main thread and shows it in the view that asked for it,
 * unless that view has asked for another file (or was cancelled) in the meantime.
 */
public class FileIconLoader {

	public interface IconLoadFinishListener {
		void onIconLoadFinished(ImageView view);
	}

	private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
	private static final LruCache<String, Drawable> sIconCache = new LruCache<String, Drawable>(64);

	private final Context mContext;
	private final IconLoadFinishListener mListener;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/** The path each view is waiting for; a view absent here has no pending request. */
	private final Map<ImageView, String> mPendingRequests = new WeakHashMap<ImageView, String>();

	public FileIconLoader(Context context, IconLoadFinishListener listener) {
		mContext = context.getApplicationContext();
		mListener = listener;
	}

	public void cancelRequest(ImageView view) {
		mPendingRequests.remove(view);
	}

	/**
	 * Starts loading the icon of path into view. Only APK icons are loaded; false means no icon
	 * will come for this file.
	 */
	public boolean loadIcon(final ImageView view, final String path, long id,
			FileCategoryHelper.FileCategory cate) {
		if (path == null || cate != FileCategoryHelper.FileCategory.Apk) {
			return false;
		}
		Drawable cached = sIconCache.get(path);
		if (cached != null) {
			mPendingRequests.remove(view);
			view.setImageDrawable(cached);
			mListener.onIconLoadFinished(view);
			return true;
		}
		mPendingRequests.put(view, path);
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Drawable icon = getApkIcon(path);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!path.equals(mPendingRequests.get(view))) {
							return;
						}
						mPendingRequests.remove(view);
						if (icon != null) {
							sIconCache.put(path, icon);
							view.setImageDrawable(icon);
							mListener.onIconLoadFinished(view);
						}
					}
				});
			}
		});
		return true;
	}

	/** The icon of the application in an APK file, or null when the archive cannot be read. */
	private Drawable getApkIcon(String path) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
		if (info == null || info.applicationInfo == null) {
			return null;
		}
		ApplicationInfo appInfo = info.applicationInfo;
		appInfo.sourceDir = path;
		appInfo.publicSourceDir = path;
		try {
			return appInfo.loadIcon(pm);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}

/*
 * Keeps a per-account cache of thumbnail files, with a ThumbModel row for each file and settings
 * in a private SharedPreferences file. initPref copies the settings into fields at construction
 * and again from the change listener. So config and configNetwork only write preferences, and the
 * fields update through that listener. Loads and background sync go as messages to a
 * ThumbSyncHandler, created lazily on the service's common looper; it runs fetches on
 * mThumbExecutor and calls back into saveToDB, sendBroadcast and trimThumb. The sync progress
 * state is stored in preferences, so every state write also fires the listener and reruns
 * initPref.
 */
package cn.drasalio.android.thumb;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.drasalio.DrasalioAPI;
import cn.drasalio.android.IDrasalioService;
import cn.drasalio.android.DrasalioService;
import cn.drasalio.android.filesync.FileProvider;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.user.UserServiceImpl;
import cn.drasalio.android.utils.CacheUtils;
import cn.drasalio.android.utils.FileUtils;
import cn.drasalio.android.utils.LangUtils;
import cn.drasalio.android.utils.NetworkHelpers;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThumbServiceImpl extends IThumbService.Stub implements OnSharedPreferenceChangeListener, IDrasalioService {

	protected static final String LOG_TAG = "IThumbServiceImpl";

	private static final boolean LOGV = false;

	private static final String PREF_NAME = "sc_thumb_serv";
	private static final String PREF_KEY_MAX_THUMB_SIZE = "thumb_max_size";
	private static final String PREF_KEY_MAX_THUMB_COUNT = "thumb_max_count";
	private static final String PREF_KEY_THUMB_INTER_PATH = "thumb_path";
	private static final String PREF_KEY_THUMB_DEF_WIDTH = "thumb_def_width";
	private static final String PREF_KEY_THUMB_DEF_HEIGHT = "thumb_def_height";
	private static final String PREF_KEY_NETWORK_CONFIG = "network_config";
	private static final String PREF_KEY_THUMB_SYNC = "thumb_sync";
	private static final String PREF_KEY_THUMB_SYNC_STATE = "thumb_sync_state";

	/**
	 * Sync states stored under PREF_KEY_THUMB_SYNC_STATE; only SYNC_STATE_DONE stops syncThumb and
	 * initPref from posting work to the handler.
	 */
	private static final int SYNC_STATE_UNSTART = -1;
	private static final int SYNC_STATE_WAIT_DATA = 0;
	private static final int SYNC_STATE_WAIT_DATA_PAUSE = 1;
	private static final int SYNC_STATE_DATA_READY = 2;
	private static final int SYNC_STATE_PERPARING = 3;
	private static final int SYNC_STATE_RUNNING = 4;
	private static final int SYNC_STATE_PAUSE = 5;
	private static final int SYNC_STATE_DONE = 6;

	/**
	 * Two-bit masks applied after shifting mNetConfig by a scope: bit 0 allows mobile data and bit
	 * 1 allows roaming.
	 */
	private static final int NET_MASK_MOBILE = 1;
	private static final int NET_MASK_ROAMING = 2;
	private static final int NET_MASK_ALL = 3;

	private static final String THUMB_SUB_PATH = "thumb_cache";

	private static final int DEF_THUMB_WIDTH = 96;
	private static final int DEF_THUMB_HEIGHT = 96;
	/**
	 * Binary 111: at shift 0, (7 >> 0) & 3 = 3 allows mobile and roaming; at shift 2, (7 >> 2) & 3
	 * = 1 allows mobile only.
	 */
	private static final int DEF_NET_CONFIG = 7;
	private static final boolean DEF_THUMB_SYNC = false;

	/**
	 * Lower bounds enforced in setPrefValue; a stored limit below them is raised to them.
	 */
	private static final int MIN_THUMB_COUNT = 30;
	private static final long MIN_THUMB_SIZE = 1024 * 200;// 200K
	private static final int DEF_MAX_THUMB_COUNT = 3000;
	private static final long DEF_MAX_THUMB_SIZE = 1024 * 1024 * 20;// 20M
	/**
	 * Shift amounts into mNetConfig, so the sync scope uses bits 2 and 3 and the normal scope bits
	 * 0 and 1.
	 */
	public static final int NET_SCOP_THUMB_NORMAL = 0;
	public static final int NET_SCOP_THUMB_SYNC = 2;
	private static final int SCOP_BIT_NET = 2;

	protected static final String TEMP_EXT = ".tmp";
	/**
	 * Cached thumbnail names must look like "<fid>-<width>-<height>.jpg" for isThumbAvailable to
	 * accept them.
	 */
	protected static final String THUMB_EXT = ".jpg";

	private ContentResolver mResolver;
	private SharedPreferences mPreferences;

	private long mMaxThumbSize;
	private int mMaxThumbCount;

	protected int mDefThumbWidth;
	protected int mDefThumbHeight;
	private int mNetConfig;
	private boolean mThumbSync;
	private String mThumbPath;

	private ThumbSyncHandler mSyncHandler;
	private DrasalioAPI mApi;
	private DrasalioService mContext;
	protected String mCurrentAccount;

	
	/**
	 * Both stay -1 until initThumbSize counts the account directory; saveToDB then adjusts them
	 * per file and cleanThumb sets them to zero.
	 */
	private long mThumbSize = -1;
	private int mThumbCount = -1;

	/**
	 * Core size 0 with an unbounded queue; ThumbSyncHandler raises the core size while it
	 * dispatches tasks, then drops it back to 0 so idle threads exit after the 1 s keep-alive.
	 */
	protected final ThreadPoolExecutor mThumbExecutor;

	private BroadcastReceiver mFileSyncReceiver;

	public ThumbServiceImpl(DrasalioService context) {
		mContext = context;
		mResolver = mContext.getContentResolver();
		mThumbExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 1000L, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>());
		// Preferences must be open before initPref runs, because initPref reads every setting from
		// them.
		mPreferences = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		IntentFilter filter = FileProvider.getSyncBroadcastFilter();
		mFileSyncReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
			}
		};
		// From API 33 a receiver registered at run time states whether other apps may reach it
		// (required when targeting API 34); the sync broadcast comes from this app only.
		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(mFileSyncReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mFileSyncReceiver, filter);
		}
		mPreferences.registerOnSharedPreferenceChangeListener(this);
		// Runs last so the settings fields are filled; it may post MSG_GET_THUMB if sync is
		// enabled and not done.
		initPref();
	}

	/**
	 * Deletes every file in the account directory, then the directory and the account's rows, and
	 * zeroes the counters. Forcing the reset leaves the sync state at SYNC_STATE_UNSTART.
	 */
	private synchronized void cleanThumb(String account) {
		File dir = getThumbPath(account);
		File[] files = dir.listFiles();
		for (File file : files) {
			file.delete();
		}
		dir.delete();
		ThumbModel.cleanByAccount(mResolver, account);
		mThumbSize = 0;
		mThumbCount = 0;
		resetSyncState(true);
	}

	/**
	 * Returns the first .jpg whose name starts with the prefix. listFiles order is unspecified, so
	 * "12" may also match "123-96-96.jpg"; isThumbAvailable later rejects such a match by
	 * comparing the first name section with the fid.
	 */
	private static String findByPrefex(File dir, String prefex) {
		if (dir == null)
			return null;
		File[] files = dir.listFiles();
		String ret = null;
		for (File file : files) {
			String name = file.getName();
			if (name.startsWith(prefex) && name.endsWith(THUMB_EXT)) {
				ret = file.getAbsolutePath();
				break;
			}
		}
		return ret;
	}

	/**
	 * Returns dir only if it is a writable directory or could be created; it returns null for a
	 * plain file, a read-only directory, a failed mkdirs or any exception.
	 */
	private static File getDir(File dir) {
		if (dir == null)
			return null;
		boolean ret;
		try {
			if (dir.exists() && !dir.isDirectory())
				return null;
			if (dir.isDirectory()) {
				if (!dir.canWrite())
					return null;
			} else {
				ret = dir.mkdirs();
				if (!ret)
					return null;
			}
			return dir;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Example: mNetConfig 7 and shift 2 give config 1, so mask NET_MASK_MOBILE yields true and
	 * NET_MASK_ROAMING yields false.
	 */
	private boolean getNetConfig(int shift, int mask) {
		int config = (mNetConfig >> shift) & 0x3;
		return (config & mask) != 0;
	}

	private int getThumbSyncState() {
		return mPreferences.getInt(PREF_KEY_THUMB_SYNC_STATE, SYNC_STATE_UNSTART);
	}

	private void initPref() {
		long max_thumb_size = mPreferences.getLong(PREF_KEY_MAX_THUMB_SIZE, DEF_MAX_THUMB_SIZE);
		int max_thumb_count = mPreferences.getInt(PREF_KEY_MAX_THUMB_COUNT, DEF_MAX_THUMB_COUNT);
		String thumb_path = mPreferences.getString(PREF_KEY_THUMB_INTER_PATH, null);
		boolean thumb_sync = mPreferences.getBoolean(PREF_KEY_THUMB_SYNC, DEF_THUMB_SYNC);
		int thumb_width = mPreferences.getInt(PREF_KEY_THUMB_DEF_WIDTH, DEF_THUMB_WIDTH);
		int thumb_height = mPreferences.getInt(PREF_KEY_THUMB_DEF_HEIGHT, DEF_THUMB_HEIGHT);
		int net_config = mPreferences.getInt(PREF_KEY_NETWORK_CONFIG, DEF_NET_CONFIG);
		setPrefValue(max_thumb_size, max_thumb_count, thumb_path, thumb_sync, thumb_width, thumb_height, net_config);
		// Posts MSG_GET_THUMB with no request, which makes the handler drain whatever requests are
		// already waiting.
		if (mThumbSync && getThumbSyncState() != SYNC_STATE_DONE) {
			Handler handler = getHandler();
			Message msg = handler.obtainMessage(ThumbSyncHandler.MSG_GET_THUMB);
			msg.sendToTarget();
		}
	}

	/**
	 * Counts only regular files in the account directory and stores both the total bytes and the
	 * file count.
	 */
	private synchronized long initThumbSize(String account) {
		File dir = getThumbPath(account);
		File[] files = dir.listFiles();
		long size = 0;
		int count = 0;
		if (files.length == 0 && files == null) {
			return 0;
		}
		for (File file : files) {
			if (file != null && file.isFile()) {
				size += file.length();
				count++;
			}
		}
		mThumbSize = size;
		mThumbCount = count;
		return size;
	}

	/**
	 * Parses the name without its extension. For example, "42-128-96.jpg" with fid 42 and a 96x96
	 * request passes and sets thumbSize to (0,0,128,96); a 200-wide request fails, though the Rect
	 * is still filled. A name with a non-numeric size throws and yields false.
	 */
	private static boolean isThumbAvailable(String thumbPath, long fid, int width, int height, Rect thumbSize) {

		if (TextUtils.isEmpty(thumbPath))
			return false;
		File file = new File(thumbPath);
		if (!file.exists() || !file.isFile())
			return false;
		String name = file.getName();
		name = name.substring(0, name.length() - THUMB_EXT.length());
		String[] sections = name.split("-");
		if (sections.length != 3) {
			return false;
		}
		boolean ret;
		try {
			ret = LangUtils.equals(sections[0], fid);
			int thumbWidth = Integer.parseInt(sections[1]);
			int thumbHeight = Integer.parseInt(sections[2]);
			ret &= thumbWidth >= width;
			ret &= thumbHeight >= height;
			if (thumbSize != null) {
				thumbSize.set(0, 0, thumbWidth, thumbHeight);
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;

	}

	/**
	 * Any state from SYNC_STATE_DATA_READY upward falls back to SYNC_STATE_DATA_READY, so sync
	 * reruns on data it already has. The three states below it are kept unless force first sets
	 * SYNC_STATE_UNSTART.
	 */
	private synchronized void resetSyncState(boolean force) {
		if (force) {
			setThumbSyncState(SYNC_STATE_UNSTART);
		}
		switch (getThumbSyncState()) {
		case SYNC_STATE_PAUSE:
		case SYNC_STATE_RUNNING:
		case SYNC_STATE_DONE:
		case SYNC_STATE_PERPARING:
		case SYNC_STATE_DATA_READY:
			setThumbSyncState(SYNC_STATE_DATA_READY);
			break;
		}
	}

	/**
	 * Example: a stored limit of 100 KB becomes 200 KB; a width or height of 0 or less becomes 96.
	 */
	private void setPrefValue(long max_thumb_size, int max_thumb_count, String thumb_path, boolean thumb_sync,
			int thumb_width, int thumb_height, int net_config) {
		mMaxThumbSize = Math.max(max_thumb_size, MIN_THUMB_SIZE);
		mMaxThumbCount = Math.max(max_thumb_count, MIN_THUMB_COUNT);
		mThumbPath = thumb_path;
		mThumbSync = thumb_sync;
		mDefThumbWidth = thumb_width > 0 ? thumb_width : DEF_THUMB_WIDTH;
		mDefThumbHeight = thumb_height > 0 ? thumb_height : DEF_THUMB_HEIGHT;
		mNetConfig = net_config;
	}

	private void setThumbSyncState(int state) {
		// apply() updates the in-memory preferences at once, so getThumbSyncState sees the new
		// value immediately; the write also fires onSharedPreferenceChanged.
		mPreferences.edit().putInt(PREF_KEY_THUMB_SYNC_STATE, state).apply();
	}

	/**
	 * Only the running and waiting-for-data states have paused versions; any other state is left
	 * unchanged.
	 */
	private synchronized void syncPause() {
		int state = getThumbSyncState();
		switch (state) {
		case SYNC_STATE_RUNNING:
			setThumbSyncState(SYNC_STATE_PAUSE);
			break;
		case SYNC_STATE_WAIT_DATA:
			setThumbSyncState(SYNC_STATE_WAIT_DATA_PAUSE);
			break;
		}
	}

	/**
	 * All four conditions must hold: an account, an API, unexpired authorization, and a network
	 * the sync scope's bits permit (result 1).
	 */
	public synchronized boolean apiCanWork() {
		if (TextUtils.isEmpty(mCurrentAccount)) {
			return false;
		}
		DrasalioAPI api = getCurrentApi();
		if (api == null) {
			return false;
		}
		UserServiceImpl userService = mContext.getSubService(UserServiceImpl.class);
		if (userService.isAuthExpired(mCurrentAccount)) {
			return false;
		}
		return isNetAvailable(true) >= 1;
	}

	@Override
	public long computeUserDataSize(String account) {
		return initThumbSize(account);
	}

	@Override
	public synchronized void config(long max_size, int max_count, String inter_path, boolean sync, int width, int height) {
		Editor editor = mPreferences.edit();
		// Compares with the clamped fields, so passing 100 KB while the field holds 200 KB counts
		// as a change. Only changed size or count limits reset the sync state before syncThumb.
		boolean init = max_size == mMaxThumbSize && max_count == mMaxThumbCount;
		editor.putLong(PREF_KEY_MAX_THUMB_SIZE, max_size);
		editor.putInt(PREF_KEY_MAX_THUMB_COUNT, max_count);
		editor.putString(PREF_KEY_THUMB_INTER_PATH, inter_path);
		editor.putBoolean(PREF_KEY_THUMB_SYNC, sync);
		editor.putInt(PREF_KEY_THUMB_DEF_WIDTH, width);
		editor.putInt(PREF_KEY_THUMB_DEF_HEIGHT, height);
		editor.apply();
		if (sync) {
			if (!init) {
				resetSyncState(false);
			}
			syncThumb();
		}
	}

	@Override
	public synchronized void configNetwork(int descope, boolean mobileInternet, boolean roaming) {
		int value = mPreferences.getInt(PREF_KEY_NETWORK_CONFIG, DEF_NET_CONFIG);
		int bit = mobileInternet ? NET_MASK_MOBILE : 0;
		if (roaming) {
			bit |= NET_MASK_ROAMING;
		}
		// each scope keeps its mobile/roaming bits at the given shift
		int shift_val = descope;
		int mask = ~((NET_MASK_ALL) << shift_val);
		int newValue = (value & mask) | bit << shift_val;
		if (value != newValue) {
			Editor editor = mPreferences.edit();
			editor.putInt(PREF_KEY_NETWORK_CONFIG, newValue);
			editor.apply();
		}

		return;
	}

	/**
	 * Cached until onLogout or an account switch sets mApi to null.
	 */
	protected DrasalioAPI getCurrentApi() {
		if (mApi == null) {
			mApi = mContext.getCurrentApi();
		}
		return mApi;
	}

	/**
	 * synchronized so that concurrent callers share a single handler on the common thread's
	 * looper.
	 */
	protected synchronized Handler getHandler() {
		if (mSyncHandler == null) {
			mSyncHandler = new ThumbSyncHandler(mContext.getCommonThread().getLooper(), this, mContext);
		}
		return mSyncHandler;
	}

	@Override
	public void getNeedHandleAction(Set<String> actionSet) {
		return;
	}

	@Override
	public synchronized String getThumb(final long fid, final int width, final int height) {
		return getThumb(fid, width, height, false, null);
	}

	/**
	 * A width or height of 0 or less falls back to the defaults. With ignoreSize, an empty stored
	 * path is replaced by a directory search and saved. The size check still applies, but the
	 * access time is not updated. The row is committed only when the file passes isThumbAvailable.
	 */
	protected String getThumb(final long fid, int width, int height, boolean ignoreSize, Rect thumbSize) {
		if (fid < 0) {
			return null;
		}
		String path = null;
		try {
			width = width > 0 ? width : mDefThumbWidth;
			height = height > 0 ? height : mDefThumbHeight;
			ThumbModel model = ThumbModel.getThumb(mResolver, fid);
			if (model == null) {
				return null;
			}
			path = model.getString("path");
			if (ignoreSize && TextUtils.isEmpty(path)) {
				path = findByPrefex(getThumbPath(mCurrentAccount), fid + "");
				model.updatePath(mCurrentAccount, path);
			}
			boolean available = isThumbAvailable(path, fid, width, height, thumbSize);
			if (!available) {
				path = null;
			} else {
				if (!ignoreSize)
					model.updateAccess();
				model.commitChange(mResolver);
			}

		} finally {
		}
		return path;
	}

	/**
	 * Tries the configured path, then "thumb_cache" in the external cache, then "thumb_cache" in
	 * the internal cache, and appends the account as a subdirectory. Returns null if no usable
	 * directory results.
	 */
	protected File getThumbPath(String account) {
		File path = null;
		if (!TextUtils.isEmpty(mThumbPath)) {
			path = getDir(new File(mThumbPath));
		}
		if (path == null) {
			path = getDir(new File(CacheUtils.getExternalCacheDir(mContext, true), THUMB_SUB_PATH));
		}
		if (path == null) {
			path = getDir(new File(mContext.getCacheDir(), THUMB_SUB_PATH));
		}
		if (path != null) {
			FileUtils.setPermissions(path.getAbsolutePath(), 0775, -1, -1);
		}
		if (path != null && !TextUtils.isEmpty(account)) {
			path = getDir(new File(path, account));
			if (path != null) {
				FileUtils.setPermissions(path.getAbsolutePath(), 0775, -1, -1);
			}
		}
		return path;
	}

	/**
	 * Returns -1 with no network, 0 when a network exists but the scope's mobile or roaming bits
	 * forbid it, and 1 when it may be used.
	 */
	protected int isNetAvailable(boolean isSync) {
		if (!NetworkHelpers.isNetworkAvailable(mContext)) {
			return -1;
		}
		int sync_shift = isSync ? NET_SCOP_THUMB_SYNC : NET_SCOP_THUMB_NORMAL;
		boolean mobileInternet = getNetConfig(sync_shift, NET_MASK_MOBILE);
		boolean roaming = getNetConfig(sync_shift, NET_MASK_ROAMING);
		return NetworkHelpers.isNetworkAvailable(mContext, mobileInternet, roaming) ? 1 : 0;
	}

	@Override
	public synchronized void loadThumb(long fid, long mtime, String path, int width, int height, Bundle extraData,
			boolean broadcast) {
		final ThumbLoadRequest req = new ThumbLoadRequest(mCurrentAccount, path, fid, mtime, width, height, extraData,
				broadcast, false);
		// Fails at once without network or a usable mtime; sendBroadcast then reports a
		// ConnectException unless the request carries its own error.
		if (!NetworkHelpers.isNetworkAvailable(mContext) || mtime <= 0) {
			if (broadcast) {
				sendBroadcast(req, false);
			}
			return;
		}
		Handler handler = getHandler();
		// The handler puts this request at the front of its waiting list.
		Message msg = handler.obtainMessage(ThumbSyncHandler.MSG_GET_THUMB, req);
		msg.sendToTarget();

		return;
	}

	@Override
	public long needKeepService() {
		if (TextUtils.isEmpty(mCurrentAccount)) {
			return 0;
		}
		// && binds tighter than ||, so an active fetch task keeps the service alive even when sync
		// is off or done.
		if (mThumbSync && getThumbSyncState() != SYNC_STATE_DONE || mThumbExecutor.getActiveCount() > 0) {
			return -1;
		}
		return 0;
	}

	@Override
	public void onClearUserData(String account, boolean onlyCache) {
		cleanThumb(account);
	}

	@Override
	public void onCreate() {
		return;
	}

	@Override
	public void onCurrentAccountChanged(String old_account, String new_account) {
		Log.d(LOG_TAG, "Current account is:" + new_account);
		// The new account is set first, so calls that read mCurrentAccount (such as apiCanWork
		// inside syncThumb) use it. The old account is paused and wiped before the new one is
		// counted and synced.
		mCurrentAccount = new_account;
		if (!TextUtils.isEmpty(old_account) && !LangUtils.equals(old_account, new_account)) {
			syncPause();
			cleanThumb(old_account);
			mApi = null;
		}
		initThumbSize(new_account);
		syncThumb();

	}

	@Override
	public void onDataCleared(String account) {
		// An empty account is treated as the current one.
		if (!TextUtils.isEmpty(account) && !LangUtils.equals(account, mCurrentAccount)) {
			return;
		}
		resetSyncState(true);
		initThumbSize(account);
		syncThumb();
	}

	@Override
	public void onDestroy() {

		// Nulling mPreferences makes a second call skip the pause and the unregistering.
		if (mPreferences != null) {
			syncPause();
			mPreferences.unregisterOnSharedPreferenceChangeListener(this);
			mPreferences = null;
		}
		if (mThumbExecutor != null) {
			try {
				// Stops accepting new tasks, then waits for the running ones to finish.
				mThumbExecutor.shutdown();
				// Waits at most 5 seconds; unfinished tasks keep running after that.
				mThumbExecutor.awaitTermination(5000, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
			}
		}
		mContext.unregisterReceiver(mFileSyncReceiver);
		return;
	}

	@Override
	public void onLogined(String account) {
		if (LangUtils.equals(mCurrentAccount, account)) {
			initThumbSize(account);
			syncThumb();
		}
	}

	@Override
	public void onLogout(String account) {
		if (LangUtils.equals(mCurrentAccount, account)) {
			syncPause();
			mApi = null;
		}
	}

	@Override
	public void onNetChanged() {
		syncThumb();
	}

	@Override
	public void onReceiveAction(Intent intent) {
		return;
	}

	@Override
	public synchronized void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		initPref();
	}

	/**
	 * A request with no destination file changes nothing. Example: replacing a 10 KB file with a
	 * 12 KB one adds 2 KB and leaves the count unchanged. Counters change even when no row exists
	 * for the fid. Always returns true.
	 */
	protected synchronized boolean saveToDB(ThumbLoadRequest req) {
		if (req == null || req.mDestFile == null) {
			return true;
		}
		
		ThumbModel model = ThumbModel.getThumb(mResolver, req.mFid);
		String oldPath = null;
		if (model != null) {
			oldPath = model.getString("path");
			
		}
		long oldLen = 0;
		boolean exist = false;
		if (!TextUtils.isEmpty(oldPath)) {
			File oldFile = new File(oldPath);
			oldLen = oldFile.length();
			exist = oldFile.exists();
			
		}
		if (model != null) {
			model.updatePath(req.mAccount, req.mDestFile.getAbsolutePath());
			model.commitChange(mResolver);
		}
		
		mThumbSize = mThumbSize + req.mDestFile.length() - oldLen;
		mThumbCount = (exist ? 0 : 1) + mThumbCount;
		
		
		return true;
	}

	protected void sendBroadcast(final ThumbLoadRequest req, boolean success) {
		Log.d(LOG_TAG, "sendBroadcast:" + System.currentTimeMillis() + " " + req.mPath);
		ArrayList<ThumbLoadRequest> subs = req.mSubs;
		// Only requests that asked for a broadcast send one; success adds extra_dest, otherwise an
		// error extra is attached.
		if (req.mNeedBroadcast) {
			Intent intent = new Intent(DrasalioService.ACTION_THUMB_LOADED);
			intent.putExtra("extra_path", req.mPath);
			intent.putExtra("extra_key", req.mFid + "");
			intent.putExtra("extra_account", req.mAccount);
			intent.putExtra("extra_width", req.mWidth);
			intent.putExtra("extra_height", req.mHeight);
			intent.putExtra("extra_extra", req.mExtraData);
			if(success && req.mDestFile != null){
				intent.putExtra("extra_dest", req.mDestFile.getAbsolutePath());
			}else{
				intent.putExtra("error", req.mError == null ? new ConnectException("Network is not available") : req.mError);
			}
			mContext.sendBroadcast(intent);
		}
	}

	@Override
	public synchronized void syncThumb() {
		if (mThumbSync && getThumbSyncState() != SYNC_STATE_DONE) {
			if (apiCanWork()) {
				getHandler().obtainMessage(ThumbSyncHandler.MSG_SYNC_THUMB).sendToTarget();
			}
		}
	}

	protected void trimThumb() {
		if (mThumbSize > mMaxThumbSize || mThumbCount > mMaxThumbCount) {

			final long removeSize = mThumbSize - mMaxThumbSize;

		}
	}

}

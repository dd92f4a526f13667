/*
 * Queues file-operation requests from remote clients and runs them one at a time on the service's
 * common thread. Each public request method packs its arguments into a Message whose what is an
 * action ID and whose obj is the client callback. addAction then files the Message in mActionMap
 * under a rising handle ID and posts MSG_ID_NEXT. ActionHandler answers MSG_ID_NEXT by taking the
 * next stored action in ID order, re-sending it to itself, and passing it to doAction. doAction
 * calls the matching _do method against the account's DrasalioAPI and reports a Result through the
 * callback. mCurrentId, mLatestId, mActionMap and mCanceldIDs are shared between binder threads
 * and the handler thread, and the request, cancel and dequeue paths touch them under this object's
 * lock.
 */
package cn.drasalio.android.file;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.drasalio.DrasalioAPI;
import cn.drasalio.android.ICallback;
import cn.drasalio.android.IDrasalioService;
import cn.drasalio.android.Result;
import cn.drasalio.android.DrasalioProvider;
import cn.drasalio.android.DrasalioService;
import cn.drasalio.android.filesync.FileSyncHelper;
import cn.drasalio.android.group.GroupSyncHelper;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.user.UserServiceImpl;

import com.drasalio.client.exception.DrasalioException;
import com.drasalio.client.model.FullTextSearchInfo;
import com.drasalio.client.model.AccountSummary;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 有关于remote service 中invoke DrasalioAPI 操作的默认实现类
 */
public class FileActionServiceImpl extends IFileActionService.Stub implements
		IDrasalioService {
	private static final String TAG = FileActionServiceImpl.class
			.getSimpleName();
	/**
	 * MSG_ID_NEXT is the dispatch trigger. The action IDs below are offsets from it starting at 2,
	 * so none collides with it, and each one names a case in both doAction and ActionHandler.
	 */
	private static final int MSG_ID_NEXT = 0;
	private static final int MSG_ID_MOVE = MSG_ID_NEXT + 2;
	private static final int MSG_ID_RENAME = MSG_ID_NEXT + 3;
	private static final int MSG_ID_DELETE = MSG_ID_NEXT + 4;
	private static final int MSG_ID_CREATE_DIR = MSG_ID_NEXT + 5;
	private static final int MSG_ID_GETGROUP_BYNAME = MSG_ID_NEXT + 6;
	private static final int MSG_ID_GETINFO_BYPATH = MSG_ID_NEXT + 7;
	private static final int MSG_ID_GETANCESTOR = MSG_ID_NEXT + 8;
	private static final int MSG_ID_GETINFO_BYFID = MSG_ID_NEXT + 9;
	private static final int MSG_ID_GETFILE_LIST = MSG_ID_NEXT + 10;
	private static final int MSG_ID_FILE_SEARCH = MSG_ID_NEXT + 11;
	private static final int MSG_ID_GET_FILE_PATH = MSG_ID_NEXT + 12;
	private static final int MSG_ID_SET_FILE_EXATTR = MSG_ID_NEXT + 13;
	private static final int MSG_ID_FULLTEXTSEARCH = MSG_ID_NEXT + 14;
	private static final int MSG_ID_FILTERBYFILETYPE = MSG_ID_NEXT + 15;
	private static final int MSG_ID_COPY = MSG_ID_NEXT + 16;
	private static final int MSG_ID_PHOTO_SEARCH = MSG_ID_NEXT + 17;
	/**
	 * Bundle keys written by the request methods and read back by doAction; a key a request never
	 * sets reads back as 0, false or null. Some keys carry other meanings too: EXTRA_NAME holds
	 * the path for getFileInfoByPath, and EXTRA_GID is reused as a result key by
	 * _doGetGroupByName.
	 */
	private static final String EXTRA_ACCOUNT = "account";
	private static final String EXTRA_GID = "gid";
	private static final String EXTRA_DEST_GID = "dest_gid";
	private static final String EXTRA_FID = "fid";
	private static final String EXTRA_DEST_PARENT = "dest_parent";
	private static final String EXTRA_NAME = "name";
	private static final String EXTRA_KEY = "key";
	private static final String EXTRA_OVER_FLAG = "over_flag";
	private static final String EXTRA_PERMANENT_FLAG = "permanent_flag";
	private static final String EXTRA_PARENT = "parent";
	private static final String EXTRA_PAGE = "page";
	private static final String EXTRA_EXATTR = "exattr";
	private static final String EXTRA_ROWS = "rows";
	private static final String EXTRA_FILTERTYPE = "filterType";
	private static final String EXTRA_TYPE = "type";
	private static final String EXTRA_SEARCHCHILD = "searchChild";
	private static final String EXTRA_MTIMESTART = "mtimeStart";
	private static final String EXTRA_MTIMEEND = "mtimeEnd";
	private static final String EXTRA_SUFFIX = "suffix";
	private static final String EXTRA_MATCH = "match";
	private static final String EXTRA_INDEX = "index";
	private static final String EXTRA_COUNT = "count";
	private static final String EXTRA_CURRENTDIRFID = "currentDirFid";
	private static final String EXTRA_SECTION = "section";
	private static final String EXTRA_KEYWORD = "keyword";
	private DrasalioService mContext;
	private Handler mHandler;
	/**
	 * Last handle ID given out by addAction; onCreate sets it to -1 so the first handle is 0.
	 */
	private int mLatestId;
	/**
	 * Handle ID most recently taken by nextAction; isEmpty compares it with mLatestId to tell
	 * whether any issued handle has not yet been dequeued.
	 */
	private int mCurrentId;
	private ContentResolver mResolver;
	/**
	 * Actions waiting to run, keyed by handle ID. nextAction removes an entry as it dispatches it,
	 * and cancelAction removes one if it is canceled first.
	 */
	private final SparseArray<Message> mActionMap;
	/**
	 * Handles a client asked to cancel after they had left mActionMap; doAction removes mCurrentId
	 * from this set once the current action finishes.
	 */
	private HashSet<Integer> mCanceldIDs = new HashSet<Integer>();

	/**
	 * Caches the host service and its ContentResolver, which the _do methods use for provider
	 * calls and sync helpers; the handler itself is created lazily by getHandler.
	 */
	public FileActionServiceImpl(DrasalioService context) {
		mContext = context;
		mResolver = mContext.getContentResolver();
		mActionMap = new SparseArray<Message>();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long computeUserDataSize(String account) {
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void getNeedHandleAction(Set<String> accounts) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClearUserData(String account, boolean removed) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate() {
		// Resets both counters so that mCurrentId == mLatestId (nothing pending) and the next
		// addAction hands out 0.
		mCurrentId = -1;
		mLatestId = -1;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReceiveAction(Intent intent) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long needKeepService() {
		// Reports 0 once every handed-out ID has been dequeued and the map is empty, and -1 while
		// any request is still waiting.
		return isEmpty() ? 0 : -1;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized int copy(String account, long groupId, long srcKey, long destGid,
			long destParent, String name, boolean overwrite,
			final ICallback callback) throws RemoteException {
		// Every request method follows this pattern. The callback rides in Message.obj, the
		// arguments go in the message's data Bundle, and the returned int is the handle a client
		// can pass to cancelAction. For copy the source is (groupId, srcKey) and the destination
		// is (destGid, destParent, name).
		Message msg = getHandler().obtainMessage(MSG_ID_COPY, callback);
		Bundle data = msg.getData();
		data.putString(EXTRA_ACCOUNT, account);
		data.putLong(EXTRA_GID, groupId);
		data.putLong(EXTRA_FID, srcKey);
		data.putLong(EXTRA_DEST_GID, destGid);
		data.putLong(EXTRA_DEST_PARENT, destParent);
		data.putString(EXTRA_NAME, name);
		data.putBoolean(EXTRA_OVER_FLAG, overwrite);
		return addAction(msg);
	}

	/** {@inheritDoc} */
	@Override
	public synchronized int move(String account, long groupId, long srcKey,
			long destGid, long destParent, String name, boolean overwrite,
			ICallback callback) throws RemoteException {
		// 先扔进去，然后开启处理明明
		Message msg = getHandler().obtainMessage(MSG_ID_MOVE, callback);
		Bundle data = msg.getData();
		data.putString(EXTRA_ACCOUNT, account);
		data.putLong(EXTRA_GID, groupId);
		data.putLong(EXTRA_FID, srcKey);
		data.putLong(EXTRA_DEST_GID, destGid);
		data.putLong(EXTRA_DEST_PARENT, destParent);
		data.putString(EXTRA_NAME, name);
		data.putBoolean(EXTRA_OVER_FLAG, overwrite);
		// Move carries the same keys as copy. Before calling _doMove, doAction checks that both
		// group IDs and the source and destination IDs are non-negative and that the name is
		// non-empty.
		return addAction(msg);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized boolean cancelAction(int handleId) {
		// Succeeds only while the action is still waiting in mActionMap: it is removed and its
		// Message recycled, so nextAction skips that ID. Otherwise false is returned, and an ID at
		// or above mCurrentId is recorded in mCanceldIDs. Example: with 4 running and 5 queued,
		// cancel(5) returns true, while cancel(4) returns false and adds 4 to the set.
		Message msg = mActionMap.get(handleId);
		boolean canceled = msg != null;
		if (canceled) {
			mActionMap.remove(handleId);
			msg.recycle();
		} else if (handleId >= mCurrentId) {
			mCanceldIDs.add(handleId);
		}
		return canceled;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized int rename(String account, long groupId, long srcKey,
			String name, ICallback callback) throws RemoteException {
		Message msg = getHandler().obtainMessage(MSG_ID_RENAME, callback);
		Bundle data = msg.getData();
		data.putString(EXTRA_ACCOUNT, account);
		data.putLong(EXTRA_GID, groupId);
		data.putLong(EXTRA_FID, srcKey);
		data.putString(EXTRA_NAME, name);
		return addAction(msg);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized int delete(String account, long gid, long fid,
			boolean permanent, ICallback callback) throws RemoteException {
		Message msg = getHandler().obtainMessage(MSG_ID_DELETE, callback);
		Bundle data = msg.getData();
		data.putString(EXTRA_ACCOUNT, account);
		data.putLong(EXTRA_GID, gid);
		data.putLong(EXTRA_FID, fid);
		data.putBoolean(EXTRA_PERMANENT_FLAG, permanent);
		return addAction(msg);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized int createDir(String account, long gid, long parent,
			String name, ICallback callback) throws RemoteException {
		Message msg = getHandler().obtainMessage(MSG_ID_CREATE_DIR, callback);
		Bundle data = msg.getData();
		data.putString(EXTRA_ACCOUNT, account);
		data.putLong(EXTRA_GID, gid);
		// The parent directory travels under EXTRA_PARENT, not EXTRA_FID; doAction passes it as
		// the fid argument of _doCreateDir.
		data.putLong(EXTRA_PARENT, parent);
		data.putString(EXTRA_NAME, name);
		return addAction(msg);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized int getGroupByName(String account, String name,
			ICallback callback) throws RemoteException {
		Message msg = getHandler().obtainMessage(MSG_ID_GETGROUP_BYNAME,
				callback);
		Bundle data = msg.getData();
		data.putString(EXTRA_ACCOUNT, account);
		data.putString(EXTRA_NAME, name);
		return addAction(msg);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized int getFileInfoByPath(String account, long gid,
			String path, ICallback callback) throws RemoteException {
		Message msg = getHandler().obtainMessage(MSG_ID_GETINFO_BYPATH,
				callback);
		Bundle data = msg.getData();
		data.putString(EXTRA_ACCOUNT, account);
		data.putLong(EXTRA_GID, gid);
		// The path is stored under EXTRA_NAME, so doAction's name variable holds the path for this
		// action and assertParams(name) rejects an empty path.
		data.putString(EXTRA_NAME, path);
		return addAction(msg);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized int getAncestor(String account, long gid, long fid,
			long parent, ICallback callback) throws RemoteException {
		Message msg = getHandler().obtainMessage(MSG_ID_GETANCESTOR, callback);
		Bundle data = msg.getData();
		data.putString(EXTRA_ACCOUNT, account);
		data.putLong(EXTRA_GID, gid);
		data.putLong(EXTRA_FID, fid);
		// parent is not sent to the server; _doGetAncestor uses it only to build the local record
		// of the target file.
		data.putLong(EXTRA_PARENT, parent);
		return addAction(msg);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized int getFileInfoByFid(String account, long gid,
			long fid, ICallback callback) throws RemoteException {
		Message msg = getHandler().obtainMessage(MSG_ID_GETINFO_BYFID, callback);
		Bundle data = msg.getData();
		data.putString(EXTRA_ACCOUNT, account);
		data.putLong(EXTRA_GID, gid);
		data.putLong(EXTRA_FID, fid);
		return addAction(msg);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized int getFileList(String account, long groupId,
			long fileId, ICallback callback) throws RemoteException {
		Message msg = getHandler().obtainMessage(MSG_ID_GETFILE_LIST, callback);
		Bundle data = msg.getData();
		data.putString(EXTRA_ACCOUNT, account);
		data.putLong(EXTRA_GID, groupId);
		data.putLong(EXTRA_FID, fileId);
		return addAction(msg);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized int getFilePath(String account, long gid, long fid,
			ICallback callback) throws RemoteException {
		Message msg = getHandler().obtainMessage(MSG_ID_GET_FILE_PATH, callback);
		Bundle data = msg.getData();
		data.putString(EXTRA_ACCOUNT, account);
		data.putLong(EXTRA_GID, gid);
		data.putLong(EXTRA_FID, fid);
		return addAction(msg);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized int setFileExattr(String account, long gid, long fid,
			String exattr, ICallback callback) throws RemoteException {
		Message msg = getHandler().obtainMessage(MSG_ID_SET_FILE_EXATTR,
				callback);
		Bundle data = msg.getData();
		data.putString(EXTRA_ACCOUNT, account);
		data.putLong(EXTRA_GID, gid);
		data.putLong(EXTRA_FID, fid);
		data.putString(EXTRA_EXATTR, exattr);
		return addAction(msg);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized int filterByFileType(String account, String filterType,
			String type, int page, int rows, ICallback callback)
			throws RemoteException {
		Log.i("TAG", "全文搜索：account=" + account + " filterType=" + filterType
				+ " index=" + page + " count=" + rows);
		// The filter type has its own key, while type shares EXTRA_TYPE with the searches, and
		// page and rows use the same keys as full-text search.
		Message msg = getHandler().obtainMessage(MSG_ID_FILTERBYFILETYPE,
				callback);
		Bundle data = msg.getData();
		data.putString(EXTRA_ACCOUNT, account);
		data.putString(EXTRA_TYPE, type);
		data.putInt(EXTRA_PAGE, page);
		data.putInt(EXTRA_ROWS, rows);
		data.putString(EXTRA_FILTERTYPE, filterType);
		return addAction(msg);
	}

	@Override
	public int getSearchPhotoResult(String account, String keyword, String type,
			int index, int count, long currentDirFid, boolean searchChild,
			String mtimeStart, String mtimeEnd, String suffix, ICallback callback)
			throws RemoteException {

		// Same keys as getSearchResult, dispatched to _doPhotoSearch. This method is not
		// synchronized; the ID and map update are still done under the lock inside addAction.
		Message msg = getHandler().obtainMessage(MSG_ID_PHOTO_SEARCH, callback);
		Bundle data = msg.getData();
		data.putString(EXTRA_ACCOUNT, account);
		data.putString(EXTRA_KEYWORD, keyword);
		data.putString(EXTRA_TYPE, type);
		data.putInt(EXTRA_INDEX, index);
		data.putInt(EXTRA_COUNT, count);
		data.putLong(EXTRA_CURRENTDIRFID, currentDirFid);
		data.putBoolean(EXTRA_SEARCHCHILD, searchChild);
		data.putString(EXTRA_MTIMESTART, mtimeStart);
		data.putString(EXTRA_MTIMEEND, mtimeEnd);
		data.putString(EXTRA_SUFFIX, suffix);
		return addAction(msg);
	}

	@Override
	public synchronized int getSearchResult(String account, String keyword,
			String type, int index, int count, long currentDirFid,
			boolean searchChild, String mtimeStart, String mtimeEnd,
			String suffix, ICallback callback) throws RemoteException {
		Log.i(TAG, "文件搜索：account=" + account + " keyword=" + keyword
				+ " type=" + type + " page=" + index + " pageSize=" + count
				+ " currentDirFid=" + currentDirFid + " searchChild="
				+ searchChild + " mtimeStart=" + mtimeStart + " mtimeEnd="
				+ mtimeEnd + " suffix=" + suffix);

		// Search arguments are not validated by doAction. index and count are read from
		// EXTRA_INDEX and EXTRA_COUNT only in the two search cases.
		Message msg = getHandler().obtainMessage(MSG_ID_FILE_SEARCH, callback);
		Bundle data = msg.getData();
		data.putString(EXTRA_ACCOUNT, account);
		data.putString(EXTRA_KEYWORD, keyword);
		data.putString(EXTRA_TYPE, type);
		data.putInt(EXTRA_INDEX, index);
		data.putInt(EXTRA_COUNT, count);
		data.putLong(EXTRA_CURRENTDIRFID, currentDirFid);
		data.putBoolean(EXTRA_SEARCHCHILD, searchChild);
		data.putString(EXTRA_MTIMESTART, mtimeStart);
		data.putString(EXTRA_MTIMEEND, mtimeEnd);
		data.putString(EXTRA_SUFFIX, suffix);
		return addAction(msg);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getFullTextSearchResult(String account, String keyword,
			String type, int page, int rows, long currentDirFid,
			boolean searchChild, String mtimeStart, String mtimeEnd,
			String suffix, String match, ICallback callback)
			throws RemoteException {
		Log.i(TAG, "全文搜索：account=" + account + " keyword=" + keyword + " type="
				+ type + " page=" + page + " pageSize=" + rows
				+ " currentDirFid=" + currentDirFid + " searchChild="
				+ searchChild + " mtimeStart=" + mtimeStart + " mtimeEnd="
				+ mtimeEnd + " suffix=" + suffix + " match=" + match);

		// Full-text search sends page and rows rather than index and count, plus match, which only
		// this action uses.
		Message msg = getHandler()
				.obtainMessage(MSG_ID_FULLTEXTSEARCH, callback);
		Bundle data = msg.getData();
		data.putString(EXTRA_ACCOUNT, account);
		data.putString(EXTRA_KEYWORD, keyword);
		data.putString(EXTRA_TYPE, type);
		data.putInt(EXTRA_PAGE, page);
		data.putInt(EXTRA_ROWS, rows);
		data.putLong(EXTRA_CURRENTDIRFID, currentDirFid);
		data.putBoolean(EXTRA_SEARCHCHILD, searchChild);
		data.putString(EXTRA_MTIMESTART, mtimeStart);
		data.putString(EXTRA_MTIMEEND, mtimeEnd);
		data.putString(EXTRA_SUFFIX, suffix);
		data.putString(EXTRA_MATCH, match);
		return addAction(msg);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {



	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCurrentAccountChanged(String oldAccount, String newAccount) {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onLogined(String account) {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onLogout(String account) {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDataCleared(String account) {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onNetChanged() {

	}

	/**
	 * Throws IllegalArgumentException for any null or empty string, while a null or empty varargs
	 * array passes. Inside doAction the exception is caught and set as the Result's error, so the
	 * callback still receives it.
	 */
	private static void assertParams(String... params) {
		if (null != params && params.length > 0) {
			for (String param : params) {
				if (TextUtils.isEmpty(param)) {
					throw new IllegalArgumentException("Invalid params.");
				}
			}
		}
	}

	/**
	 * Rejects negative IDs. Zero passes, and so does a key the request never set, since
	 * Bundle.getLong returns 0 for it. The arguments are autoboxed from doAction's long locals.
	 * Example: gid -1 fails, gid 0 passes.
	 */
	private static void assertParams(Long... params) {
		if (null != params && params.length > 0) {
			for (Long param : params) {
				if (param < 0) {
					throw new IllegalArgumentException("Invalid params.");
				}
			}
		}
	}

	/**
	 * Gets the per-account API from the user sub-service; doAction treats a null return as an
	 * expired login.
	 */
	private DrasalioAPI getApi(String account) {
		UserServiceImpl userService = mContext
				.getSubService(UserServiceImpl.class);
		return userService.getApi(account);
	}

	/**
	 * Lets the user sub-service handle an expired authorization for this account. doAction calls
	 * it for any DrasalioException carrying AUTHORIZATION_EXPIRED_CODE, including the one it
	 * raises itself when getApi returns null.
	 */
	private void accountExpired(String account) {
		UserServiceImpl userService =  mContext
				.getSubService(UserServiceImpl.class);
		userService.authExpired(account);
	}

	/**
	 * Performs the move on the server, then passes the returned FileInfo to the provider's "move"
	 * call, with the source fid as the string argument. Nothing is put in the Result, so the
	 * callback only learns success or error.
	 */
	private void _doMove(DrasalioAPI api, long gid, long fid, long destGid,
			long destParent, String name, boolean overwrite, Result result)
			throws DrasalioException {
		FileInfo info = api.move(gid, fid, destGid, destParent, name, overwrite);
		Bundle bundle = new Bundle();
		bundle.putParcelable("file", info);
		DrasalioProvider.call(mResolver, DrasalioProvider.getCallUri(),
				"move", fid + "", bundle);
	}

	/**
	 * Renames on the server, then sends the provider the name and c_mtime from the returned
	 * FileInfo, not the requested name.
	 */
	private void _doRename(DrasalioAPI api, long gid, long fileId, String newName,
			Result result) throws DrasalioException {
		FileInfo info = api.rename(gid, fileId, newName);
		Bundle bundle = new Bundle();
		bundle.putString("des_name", info.name);
		bundle.putLong("mtime", info.c_mtime);
		DrasalioProvider.call(mResolver, DrasalioProvider.getCallUri(),
				"rename", fileId + "", bundle);
	}

	/**
	 * Deletes on the server as a one-element ID array, then notifies the provider with gid and fid
	 * in the bundle. If the server call throws, the provider is not called.
	 */
	private void _doDelete(DrasalioAPI api, long gid, long fileId,
			boolean permanent, Result result) throws DrasalioException {
		api.delete(gid, new long[] { fileId }, permanent);
		Bundle bundle = new Bundle();
		bundle.putLong(EXTRA_GID, gid);
		bundle.putLong(EXTRA_FID, fileId);
		DrasalioProvider.call(mResolver, DrasalioProvider.getCallUri(),
				"delete", fileId + "", bundle);
	}

	/**
	 * After the server creates the directory and the provider's "mkdir" call records it, the new
	 * FileInfo is returned under "files". It is a single Parcelable, although the list results use
	 * the same key.
	 */
	private void _doCreateDir(DrasalioAPI api, long gid, long fid, String name,
			Result result) throws DrasalioException {
		FileInfo info = api.createDir(gid, fid, name);
		Bundle bundle = new Bundle();
		bundle.putParcelable("file", info);
		DrasalioProvider.call(mResolver, DrasalioProvider.getCallUri(),
				"mkdir", name, bundle);
		result.getBundle().putParcelable("files", info);
	}

	/**
	 * Fetches the group summary by name, lets GroupSyncHelper store it locally, and returns its
	 * uid under "gid".
	 */
	private void _doGetGroupByName(DrasalioAPI api, String name, Result result)
			throws DrasalioException {
		AccountSummary account = api.getGroupByName(name);
		GroupSyncHelper helper = new GroupSyncHelper(mContext);
		helper.handleSingleGroup(account);
		result.getBundle().putLong(EXTRA_GID, account.uid);
	}

	/**
	 * Looks the file up by path, syncs it through FileSyncHelper, and returns it under "files".
	 */
	private void _doGetFileInfoByPath(DrasalioAPI api, long gId, String path,
			Result result) throws DrasalioException {
		FileInfo file = api.getFileInfoByPath(gId, path);
		new FileSyncHelper(mContext).handleDrasalioFile(FileSyncHelper
				.createRequest(file));
		result.getBundle().putParcelable("files", file);
	}

	/**
	 * Builds a FileInfo for the target from the caller's gid, fid and parent, and hands it with
	 * the server's ancestor list to FileSyncHelper. The Result stays empty.
	 */
	private void _doGetAncestor(DrasalioAPI api, long gId, long fid, long parent,
			Result result) throws DrasalioException {
		ArrayList<FileInfo> ancestors = api.getAncestor(gId, fid);

		FileInfo target = new FileInfo();
		target.gid = gId;
		target.fid = fid;
		target.parent = parent;

		new FileSyncHelper(mContext).handleDrasalioFile(FileSyncHelper
				.createRequest(target, ancestors));
	}

	/**
	 * Unlike the other lookups, the synced file is returned through Result.setResult rather than
	 * the bundle.
	 */
	private void _doGetFileInfoByFid(DrasalioAPI api, long gId, long fId,
			long parent, Result result) throws DrasalioException {
		FileInfo file = api.getFileInfoByFid(gId, fId);
		new FileSyncHelper(mContext).handleDrasalioFile(FileSyncHelper
				.createRequest(file));
		result.setResult(file);
	}

	/**
	 * Returns the listing under "files" without syncing it locally.
	 */
	private void _doGetFileList(DrasalioAPI api, long gid, long fid, Result result)
			throws DrasalioException {
		ArrayList<FileInfo> ret = api.getAllFilesList(gid, fid, 0, 0);
		result.getBundle().putParcelableArrayList("files", ret);
	}

	/**
	 * The path string comes back under "file".
	 */
	private void _doGetFilePath(DrasalioAPI api, long gid, long fid, Result result)
			throws DrasalioException {
		String filePath = api.getFilePath(gid, fid);
		result.getBundle().putString("file", filePath);
	}

	/**
	 * Passes the query straight to api.search and returns the list under "files". Unlike
	 * _doFileFilter, the results are not synced locally.
	 */
	private void _doFileSearch(DrasalioAPI api, String keyword, String type,
			int index, int count, long currentDirFid, boolean searchChild,
			String mtimeStart, String mtimeEnd, String suffix, Result result)
			throws DrasalioException {
		ArrayList<FileInfo> fileInfoList = api.search(type, keyword, index,
				count, currentDirFid, searchChild, mtimeStart, mtimeEnd, suffix,
				false);
		result.getBundle().putParcelableArrayList("files",
				fileInfoList);
	}

	/**
	 * Returns the updated FileInfo under "file".
	 */
	private void _doSetFileExattr(DrasalioAPI api, long gid, long fid,
			String exattr, Result result) throws DrasalioException {
		FileInfo fileInfo = api.setFileExattr(gid, fid, exattr);
		result.getBundle().putParcelable("file", fileInfo);
	}

	/**
	 * Returns FullTextSearchInfo items, not FileInfo, under "files", so readers of this action's
	 * Result must expect that type.
	 */
	private void _doFullTextSearch(DrasalioAPI api, String keyword, String type,
			int page, int rows, long currentDirFid, boolean searchChild,
			String mtimeStart, String mtimeEnd, String suffix, String match,
			Result result) throws DrasalioException {
		ArrayList<FullTextSearchInfo> fullTextSearchInfoList = api
				.fullTextSearch(type, keyword, page, rows, currentDirFid,
						searchChild, mtimeStart, mtimeEnd, suffix, match);
		result.getBundle().putParcelableArrayList("files",
				fullTextSearchInfoList);
	}

	/**
	 * api.filter takes type first and filterType last. Every returned file is synced through
	 * FileSyncHelper before the list is returned under "files".
	 */
	private void _doFileFilter(DrasalioAPI api, String filterType, String type,
			int page, int rows, Result result) throws DrasalioException {
		ArrayList<FileInfo> fileInfoList = api.filter(type, page, rows,
				filterType);
		FileSyncHelper helper = new FileSyncHelper(mContext);
		for (FileInfo f : fileInfoList) {
			helper.handleDrasalioFile(FileSyncHelper.createRequest(f));
		}
		result.getBundle().putParcelableArrayList("files",
				fileInfoList);
	}

	/**
	 * Returns only the new FileInfo under "file"; unlike _doMove, no provider call follows.
	 */
	private void _doCopy(DrasalioAPI api, long srcGid, long srcKey,
			long destGid, long destParent, String name, boolean overwrite,
			Result result) throws DrasalioException {
		FileInfo info = api.copy(srcGid, srcKey, destGid, destParent, name,
				overwrite);
		result.getBundle().putParcelable("file", info);
	}

	/**
	 * Same arguments as _doFileSearch, sent to api.searchPhoto instead.
	 */
	private void _doPhotoSearch(DrasalioAPI api, String keyword, String type,
			int index, int count, long currentDirFid, boolean searchChild,
			String mtimeStart, String mtimeEnd, String suffix, Result result)
			throws DrasalioException {
		ArrayList<FileInfo> fileInfoList = api.searchPhoto(type, keyword, index,
				count, currentDirFid, searchChild, mtimeStart, mtimeEnd, suffix,
				false);
		result.getBundle().putParcelableArrayList("files",
				fileInfoList);
	}

	/**
	 * Runs one action on the handler thread. It reads every key whatever the action, so unset keys
	 * give 0, false or null, then gets the account's API and dispatches on msg.what. A missing
	 * bundle or an empty account throws before the try block, so no callback is made and
	 * ActionHandler's catch logs it. Any Throwable inside the try becomes the Result's error, and
	 * the callback is then called once with that Result.
	 */
	private Result doAction(Message msg, final boolean canceled) {
		Log.i("TAG", "doAction");
		Result result = new Result();
		// peekData returns null instead of creating a bundle; every request method here puts the
		// account in the bundle, so a null here means a Message built elsewhere.
		final Bundle datas = (null == msg ? null : msg.peekData());
		if (null == datas) {
			Log.i(TAG, "datas == null");
			throw new IllegalArgumentException("Invalid params.");
		}
		String account = datas.getString(EXTRA_ACCOUNT);
		long fid = datas.getLong(EXTRA_FID);
		long gid = datas.getLong(EXTRA_GID);
		long parent = datas.getLong(EXTRA_PARENT);
		long destGid = datas.getLong(EXTRA_DEST_GID);
		long destParent = datas.getLong(EXTRA_DEST_PARENT);
		String name = datas.getString(EXTRA_NAME);
		String keyword = datas.getString(EXTRA_KEYWORD);
		String type = datas.getString(EXTRA_TYPE);
		String exattr = datas.getString(EXTRA_EXATTR);
		Log.i(TAG, "keyword=" + keyword + "  type=" + type);
		boolean overwrite = datas.getBoolean(EXTRA_OVER_FLAG);
		boolean permanent = datas.getBoolean(EXTRA_PERMANENT_FLAG);
		long currentDirFid = datas.getLong(EXTRA_CURRENTDIRFID);
		boolean searchChild = datas.getBoolean(EXTRA_SEARCHCHILD);
		String mtimeStart = datas.getString(EXTRA_MTIMESTART);
		String mtimeEnd = datas.getString(EXTRA_MTIMEEND);
		String suffix = datas.getString(EXTRA_SUFFIX);
		if (TextUtils.isEmpty(account)) {
			throw new IllegalArgumentException("account should not be empty.");
		}

		// Only an ICallback in obj is used; without one the Result is still computed but no one is
		// told.
		ICallback callback = msg.obj instanceof ICallback ? (ICallback) msg.obj
				: null;
		// A null API means no usable login. The else branch turns it into an expired-token error,
		// so it takes the same path as an expiry reported by the server.
		DrasalioAPI mApi = getApi(account);
		int index;
		int count;
		try {
			if (mApi != null) {
				switch (msg.what) {
				case MSG_ID_MOVE:
					assertParams(gid, fid, destGid, destParent);
					assertParams(name);
					_doMove(mApi, gid, fid, destGid, destParent, name,
							overwrite, result);
					break;
				case MSG_ID_RENAME:
					assertParams(gid, fid);
					assertParams(name);
					_doRename(mApi, gid, fid, name, result);
					break;
				case MSG_ID_DELETE:
					assertParams(gid, fid);
					_doDelete(mApi, gid, fid, permanent, result);
					break;
				case MSG_ID_CREATE_DIR:
					assertParams(gid, parent);
					assertParams(name);
					_doCreateDir(mApi, gid, parent, name, result);
					break;
				case MSG_ID_GETGROUP_BYNAME:
					assertParams(name);
					_doGetGroupByName(mApi, name, result);
					break;
				case MSG_ID_GETINFO_BYPATH:
					assertParams(name);
					assertParams(gid);
					_doGetFileInfoByPath(mApi, gid, name, result);
					break;
				case MSG_ID_GETANCESTOR:
					assertParams(gid, fid);
					_doGetAncestor(mApi, gid, fid, parent, result);
					break;
				case MSG_ID_GETINFO_BYFID:
					assertParams(gid, fid);
					_doGetFileInfoByFid(mApi, gid, fid, parent, result);
					break;
				case MSG_ID_GETFILE_LIST:
					assertParams(gid, fid);
					_doGetFileList(mApi, gid, fid, result);
					break;
				case MSG_ID_GET_FILE_PATH:
					assertParams(gid, fid);
					_doGetFilePath(mApi, gid, fid, result);
					break;
				case MSG_ID_FILE_SEARCH:
					index = datas.getInt(EXTRA_INDEX);
					count = datas.getInt(EXTRA_COUNT);
					_doFileSearch(mApi, keyword, type, index, count,
							currentDirFid, searchChild, mtimeStart, mtimeEnd,
							suffix, result);
					break;
				case MSG_ID_PHOTO_SEARCH:
					index = datas.getInt(EXTRA_INDEX);
					count = datas.getInt(EXTRA_COUNT);
					_doPhotoSearch(mApi, keyword, type, index, count,
							currentDirFid, searchChild, mtimeStart, mtimeEnd,
							suffix, result);
					break;
				case MSG_ID_SET_FILE_EXATTR:
					assertParams(gid, fid);
					assertParams(exattr);
					_doSetFileExattr(mApi, gid, fid, exattr, result);
					break;
				case MSG_ID_FULLTEXTSEARCH:
					// page and rows are declared in this case but scoped to the whole switch
					// block, which lets the MSG_ID_FILTERBYFILETYPE case assign and reuse them.
					int page = datas.getInt(EXTRA_PAGE);
					int rows = datas.getInt(EXTRA_ROWS);
					String match = datas.getString(EXTRA_MATCH);
					_doFullTextSearch(mApi, keyword, type, page, rows,
							currentDirFid, searchChild, mtimeStart, mtimeEnd,
							suffix, match, result);
					break;
				case MSG_ID_FILTERBYFILETYPE:
					page = datas.getInt(EXTRA_PAGE);
					rows = datas.getInt(EXTRA_ROWS);
					String filterType = datas.getString(EXTRA_FILTERTYPE);
					_doFileFilter(mApi, filterType, type, page, rows, result);
					break;
				case MSG_ID_COPY:
					assertParams(gid, fid, destGid, destParent);
					assertParams(name);
					_doCopy(mApi, gid, fid, destGid, destParent, name,
							overwrite, result);
					break;
				default:
					break;
				}
			} else {
				throw new DrasalioException(DrasalioException.AUTHORIZATION_EXPIRED_CODE,
						"Token expired, please login again!");
			}
		} catch (Throwable e) {
			Log.e(TAG, "Meet exception when handle action.", e);
			result.setError(e);
			if (e instanceof DrasalioException) {
				int errorCode = ((DrasalioException) e).getErrorCode();
				// 5: token expired
				if (errorCode == DrasalioException.AUTHORIZATION_EXPIRED_CODE) {
					accountExpired(account);
				}
			}
		}
		// Removes the most recently dequeued handle from the cancel set once the action ends,
		// whether it succeeded or failed.
		synchronized (this) {
			mCanceldIDs.remove(mCurrentId);
		}
		if (null != callback) {
			try {
				// A RemoteException from a client that has gone away is logged and does not stop
				// the queue.
				callback.done(result);
			} catch (RemoteException e) {
				Log.e(TAG, "Unscheduled exception.", e);
			}
		}
		return result;
	}

	/**
	 * Lazily creates one ActionHandler on the looper of the service's common thread; the lock
	 * keeps concurrent binder calls from creating two.
	 */
	private synchronized Handler getHandler() {
		if (null == mHandler) {
			mHandler = new ActionHandler(mContext.getCommonThread().getLooper());
		}
		return mHandler;
	}

	/**
	 * True when the last dequeued ID equals the last issued ID and no entry remains. Example: with
	 * 0..3 issued and 3 dequeued it is true; with 3 still queued, mCurrentId is 2 and it is false.
	 */
	private synchronized boolean isEmpty() {
		return mCurrentId == mLatestId && mActionMap.size() <= 0;
	}

	/**
	 * Runs all actions in order on one looper. MSG_ID_NEXT pulls the next action and re-sends it
	 * to this handler, and each action, once run, posts another MSG_ID_NEXT, so the queue drains
	 * one action at a time.
	 */
	private class ActionHandler extends Handler {

		public ActionHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "msg what =" + msg.what);
			switch (msg.what) {
			case MSG_ID_NEXT:// 查看当前动作map中是否还有需要处理的动作。
				Message current = nextAction();
				Log.i(TAG,
						"action != null =" + (current != null ? true : false));
				if (null != current) {
					// The stored Message was obtained from this handler, so sending it delivers it
					// back here with its action ID and bundle intact.
					sendMessage(current);
				}
				break;
			case MSG_ID_MOVE:
			case MSG_ID_RENAME:
			case MSG_ID_DELETE:
			case MSG_ID_CREATE_DIR:
			case MSG_ID_GETGROUP_BYNAME:
			case MSG_ID_GETINFO_BYPATH:
			case MSG_ID_GETANCESTOR:
			case MSG_ID_GETINFO_BYFID:
			case MSG_ID_GETFILE_LIST:
			case MSG_ID_FILE_SEARCH:
			case MSG_ID_PHOTO_SEARCH:
			case MSG_ID_GET_FILE_PATH:
			case MSG_ID_SET_FILE_EXATTR:
			case MSG_ID_FULLTEXTSEARCH:
			case MSG_ID_FILTERBYFILETYPE:
			case MSG_ID_COPY:
				// Exceptions that doAction throws before its own try block (no data, empty
				// account) are caught here, so the MSG_ID_NEXT chain continues.
				try {
					doAction(msg, false);
				} catch (Exception e) {
					Log.e(TAG, "Meet exception", e);
				}
				// Removing before sending collapses any pending trigger into one, so repeated
				// requests do not pile up NEXT messages.
				removeMessages(MSG_ID_NEXT);
				sendEmptyMessage(MSG_ID_NEXT);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}

	}

	/**
	 * Assigns the next handle ID and stores the action under the lock, then posts MSG_ID_NEXT
	 * outside the lock. If the handler is busy, the action simply waits in the map. Example: after
	 * onCreate, the first three requests get 0, 1 and 2.
	 */
	private int addAction(Message action) {
		int id;
		synchronized (this) {
			id = ++mLatestId;
			mActionMap.put(id, action);
		}
		Handler h = getHandler();
		h.removeMessages(MSG_ID_NEXT);
		h.sendEmptyMessage(MSG_ID_NEXT);

		return id;
	}

	// 获取CurrentId对应的action。
	private synchronized Message nextAction() {
		// Advances mCurrentId past canceled IDs until it finds a stored action or the map is
		// empty, and returns null when nothing is left. Example: with mCurrentId 2 and the map
		// holding 4 and 5 after 3 was canceled, 3 is missing, 4 is found and removed, and
		// mCurrentId ends at 4.
		Message action = null;
		// addAction issues increasing IDs and this loop only moves forward, so while the counters
		// are not reset, every key in the map lies above mCurrentId and a non-empty map is reached
		// before the IDs run past it.
		while (null == action && mActionMap.size() > 0) {
			action = mActionMap.get(++mCurrentId);
			mActionMap.remove(mCurrentId);
		}
		return action;
	}

}

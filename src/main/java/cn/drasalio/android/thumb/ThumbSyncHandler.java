/*
 * Runs on the service's common looper and turns thumbnail requests into fetch tasks on the
 * service's executor. mRequestMap keeps one primary request per key, a later request with the same
 * key joins it as a sub-request, and mThumbWaitRequest orders the primaries still waiting to be
 * dispatched. A key stays in the map until success or a final failure, so a request arriving while
 * its key is being fetched merges into that fetch. Success and failure results arrive as messages
 * carrying the request, and each one re-posts MSG_GET_THUMB so the waiting list keeps draining.
 */
package cn.drasalio.android.thumb;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.drasalio.android.DrasalioService;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.user.UserServiceImpl;
import cn.drasalio.android.utils.LangUtils;
import cn.drasalio.android.utils.NetworkHelpers;

import com.drasalio.client.exception.DrasalioException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ThumbSyncHandler extends Handler {

	public static final int MSG_SYNC_THUMB = 1;
	public static final int MSG_GET_THUMB = 2;
	public static final int MSG_THUMB_GOT_SUCCESS = 3;
	public static final int MSG_THUMB_GOT_FAILED = 4;
	public static final int MSG_ADD_REQS = 5;

	private static final String LOG_TAG = "ThumbSyncHandler";
	private static final boolean LOGV = false;
	/**
	 * The dispatch loop still starts a task when 5 are active, so up to 6 may run at once; this
	 * matches the core size of THUMB_THREAD_COUNT + 1.
	 */
	private static final int THUMB_THREAD_COUNT = 5;
	private ArrayList<ThumbLoadRequest> mThumbWaitRequest;
	private HashMap<String, ThumbLoadRequest> mRequestMap;
	private ThumbServiceImpl mThumbService;
	private DrasalioService mContext;

	public ThumbSyncHandler(Looper loop, ThumbServiceImpl service, DrasalioService context) {
		super(loop);
		mThumbService = service;
		mContext = context;
		mThumbWaitRequest = new ArrayList<ThumbLoadRequest>();
		mRequestMap = new HashMap<String, ThumbLoadRequest>();
	}

	/**
	 * With front set, an existing primary moves to the head only if it is still waiting; once
	 * dispatched it stays out of the list and just gains the sub-request.
	 */
	private synchronized void addRequest(ThumbLoadRequest req, boolean front) {
		String key = req.getKey();
		ThumbLoadRequest oldReq = mRequestMap.get(key);
		if (oldReq != null) {
			oldReq.addSubRquest(req);
			if (front && mThumbWaitRequest.remove(oldReq)) {
				mThumbWaitRequest.add(0, oldReq);
			}
		} else {
			mRequestMap.put(key, req);
			if (front) {
				mThumbWaitRequest.add(0, req);
			} else {
				mThumbWaitRequest.add(req);
			}

		}
	}

	@Override
	public void handleMessage(Message msg) {

		ThumbLoadRequest req = null;
		switch (msg.what) {
		case MSG_GET_THUMB:
			// add request
			if (msg.obj != null && msg.obj instanceof ThumbLoadRequest) {
				req = (ThumbLoadRequest) msg.obj;
				addRequest(req, true);
			}
			if (mThumbWaitRequest.size() > 0 && mThumbService.apiCanWork()) {
				// Without any network it returns before tryStop, leaving the requests waiting.
				if (!NetworkHelpers.isNetworkAvailable(mContext)) {
					return;
				}
				// dispatch waiting requests while the pool has free workers
				while (mThumbWaitRequest.size() > 0
						&& mThumbService.mThumbExecutor.getActiveCount() <= THUMB_THREAD_COUNT) {
					ThumbLoadRequest next = mThumbWaitRequest.remove(0);
					try {
						// Raising the core size makes execute start a new thread for each task
						// instead of queueing it behind a busy worker.
						mThumbService.mThumbExecutor.setCorePoolSize(THUMB_THREAD_COUNT + 1);
						mThumbService.mThumbExecutor.execute(new ThumbSyncTask(next, mThumbService));
					} catch (Throwable e) {
						Log.e(LOG_TAG, "oom", e);
					}
				}
				mThumbService.mThumbExecutor.setCorePoolSize(0);
				return;
			}
			mContext.tryStop();
			return;
		case MSG_THUMB_GOT_SUCCESS:
			if (msg.obj != null && msg.obj instanceof ThumbLoadRequest) {
				req = (ThumbLoadRequest) msg.obj;
				if (mThumbService.saveToDB(req)) {
					mThumbService.sendBroadcast(req, true);
				}

				mRequestMap.remove(req.getKey());
			}
			mThumbService.trimThumb();

			break;
		case MSG_THUMB_GOT_FAILED:
			if (msg.obj != null && msg.obj instanceof ThumbLoadRequest) {
				req = (ThumbLoadRequest) msg.obj;
				Throwable error = req.getError();
				
				// Failures for an account that is no longer current are dropped and broadcast.
				if (!LangUtils.equals(mThumbService.mCurrentAccount, req.mAccount)) {
					mRequestMap.remove(req.getKey());
				}else if (error != null && error instanceof DrasalioException
						&& ((DrasalioException) error).getErrorCode() == DrasalioException.AUTHORIZATION_EXPIRED_CODE) {
					UserServiceImpl userService = mContext.getSubService(UserServiceImpl.class);
					userService.authExpired(req.mAccount);
					mRequestMap.remove(req.getKey());
				} else if (req.hasSyncReq() && req.canRetry()) {
					mThumbWaitRequest.add(req);
				} else {
					mRequestMap.remove(req.getKey());
				}
				// A failure is broadcast in every branch, including a retry.
				mThumbService.sendBroadcast(req, false);
			}
			break;
		case MSG_ADD_REQS:
			if (msg.obj != null && msg.obj instanceof Collection<?>) {
				Collection<?> collection = (Collection<?>) msg.obj;
				for (Object o : collection) {
					if (o instanceof ThumbLoadRequest) {
						addRequest((ThumbLoadRequest) o, false);
					}
				}
			}
			// Returns without posting MSG_GET_THUMB, so the added requests wait for the next one.
			return;
		case MSG_SYNC_THUMB:
			return;
		default:
			super.handleMessage(msg);
			return;
		}
		// Reached only after a success or failure result, which then dispatches the next waiting
		// requests.
		sendEmptyMessage(MSG_GET_THUMB);
	}
}

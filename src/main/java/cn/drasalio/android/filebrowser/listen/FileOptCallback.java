/*
 * Receives the result of a file operation through an ICallback binder stub and replays it on the
 * thread that created the callback, where it updates the file browser activity. done() hands the
 * Result to handleFileOperationCallback, which packs the filename and any per-operation data into
 * a Bundle. sendFileOptCallbackMessage turns that Bundle into a Message whose what is the
 * operation id, arg1 is 1 for success or 0 for failure, and obj is the error. The Handler then
 * routes the message to the matching *OperationDone method. Each instance carries one operation id
 * and one filename, both fixed at construction.
 */
package cn.drasalio.android.filebrowser.listen;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.Result;
import cn.drasalio.android.config.ComContents;
import cn.drasalio.android.filebrowser.activity.FileBrowserBasicActivity;
import cn.drasalio.android.filebrowser.activity.FileSearchActivity;
import cn.drasalio.android.share.ShareInfo;

import com.jalnedex.R;

public class FileOptCallback extends ICallback.Stub{

	private FileBrowserBasicActivity mContext;
	private int mOptActionID;
	private String mFilename;
	/**
	 * new Handler(Callback) binds to the Looper of the constructing thread, so this object must be
	 * created on a thread with a Looper for the methods below to run there. Returning false also
	 * lets Handler.handleMessage run, which is empty by default.
	 */
	private Handler mFileOptCallbackHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
            case ComContents.OPERATION_ADD_DOWNLOAD_TASK:
            	addDownloadTaskOperationDone(msg);
                break;
            case ComContents.OPERATION_ADD_DIRECT_DOWNLOAD_TASK:
            	addDirectDownloadTaskOperationDone(msg);
                break;
            case ComContents.OPERATION_CANCEL_DIRECT_DOWNLOAD_TASK:
            	cancelDirectDownloadOperationDone(msg);
                break;
            case ComContents.OPERATION_CREATE_FOLDER:
            	createNewFolderOperationDone(msg);
                break;
            case ComContents.OPERATION_MOVE:
            	moveOperationDone(msg);
                break;
            case ComContents.OPERATION_RENAME:
            	renameOperationDone(msg);
                break;
            case ComContents.OPERATION_SHARE_LINK:
            	shareLinkOperationDone(msg);
                break;
			}
			return false;
		}
	});
	
	public FileOptCallback(FileBrowserBasicActivity activity, String filename, int optActionID) {
		this.mContext = activity;
		this.mFilename = filename;
		this.mOptActionID = optActionID;
	}
	
	/**
	 * Failure clears the pending download type; success shows the open-progress dialog titled with
	 * the filename from the bundle.
	 */
	private void addDirectDownloadTaskOperationDone(Message msg) {
		switch (msg.arg1) {
        case 0:
        	mContext.setDownloadType(ComContents.TYPE_DOWNLOAD_NONE);
            break;
            
        case 1:
        	mContext.showOpenProgressDlg(msg.getData().getString("extra_call_back_name"));
            break;
		}
	}
	
	/**
	 * Only success gives feedback, as a toast.
	 */
	private void addDownloadTaskOperationDone(Message msg) {
		switch (msg.arg1) {
			case 1:
				mContext.showMsgToast(mContext.getString(R.string.message_add_task_success));
				break;
	
			case 0:
			default:
				break;
		}
	}
	
	private void cancelDirectDownloadOperationDone(Message msg) {
		int taskId = msg.arg1;
	}
	
	/**
	 * Only failures are reported, through the activity's error handler, which receives the whole
	 * message including the error in obj.
	 */
	private void createNewFolderOperationDone(Message msg) {
		if (msg.arg1 == 0) {
			mContext.handleErrorMsg(msg);
		}
	}
	
	/**
	 * A null result counts as failure and the bundle holds only the filename; otherwise success
	 * means getError() returned null.
	 */
	private void handleFileOperationCallback(int optActionID, String filename, Result result) {
		Bundle bundle = new Bundle();
    	bundle.putString("extra_call_back_name", filename);
        boolean success = false;
        
        if (result != null) {
        	success = result.getError() == null;
        	
        	switch (optActionID) {
        	case ComContents.OPERATION_ADD_DOWNLOAD_TASK:
        		break;
        		
        	case ComContents.OPERATION_ADD_DIRECT_DOWNLOAD_TASK:
        		// The task id is read from the result bundle's _id key only on success.
        		if (success) {
        			bundle.putInt("extra_call_back_task_id", result.getBundle().getInt("_id"));
        		}
        		break;
        		
        	case ComContents.OPERATION_CANCEL_DIRECT_DOWNLOAD_TASK:
        		break;
        		
        	case ComContents.OPERATION_CREATE_FOLDER:
        		break;
        		
        	case ComContents.OPERATION_MOVE:
        		break;
        		
        	case ComContents.OPERATION_RENAME:
        		break;
        		
        	// The share info is stored whether or not the call succeeded; shareLinkOperationDone
        	// reads it only when arg1 is 1.
        	case ComContents.OPERATION_SHARE_LINK:
        		bundle.putParcelable("files", (ShareInfo)result.getResult());
        		break;
        	}
        }
        
        sendFileOptCallbackMessage(optActionID, success, bundle, result);
	}
	
	private void moveOperationDone(Message msg) {
		if (msg.arg1 == 0) {
			mContext.handleErrorMsg(msg);
		}
	}
	
	/**
	 * Whatever the outcome, the selection, the operation menu and mFileOptLayout are cleared
	 * afterwards; only the search screen refreshes its list.
	 */
	private void renameOperationDone(Message msg) {
		String toast;
		switch (msg.arg1) {
			case 0:
				toast = mContext.getString(R.string.rename_failed, msg.getData().getString("extra_call_back_name"));
				mContext.showMsgToast(toast);
				mContext.handleErrorMsg(msg);
				break;
				
			case 1:
				mContext.showMsgToast(mContext.getString(R.string.rename_succeed));
				break;
		}
		
		mContext.clearSelected();
		mContext.closeFileOperationMenu();
		mContext.mFileOptLayout = null;
		if (mContext instanceof FileSearchActivity) {
			mContext.refreshList();
		}
	}
	
	/**
	 * obtainMessage ties the message to this callback's Handler with what set to the operation id;
	 * obj stays null when result is null.
	 */
	private void sendFileOptCallbackMessage(int optActionID, boolean isSuc, Bundle bundle, Result result) {
		Message msg = mFileOptCallbackHandler.obtainMessage(optActionID);
		switch (optActionID) {
        case ComContents.OPERATION_ADD_DOWNLOAD_TASK:
        	msg.arg1 = isSuc ? 1 : 0;
        	break;
        case ComContents.OPERATION_ADD_DIRECT_DOWNLOAD_TASK:
        	msg.arg1 = isSuc ? 1 : 0;
            break;
        case ComContents.OPERATION_CANCEL_DIRECT_DOWNLOAD_TASK:
            msg.arg1 = isSuc ? 1 : 0;
            break;
        case ComContents.OPERATION_CREATE_FOLDER:
            msg.arg1 = isSuc ? 1 : 0;
            break;
        case ComContents.OPERATION_DELETE:
            msg.arg1 = isSuc ? 1 : 0;
            break;
        case ComContents.OPERATION_MOVE:
        	msg.arg1 = isSuc ? 1 : 0;
            break;
        case ComContents.OPERATION_RENAME:
        	// arg1 is rename result status. 
        	msg.arg1 = isSuc ? 1 : 0;
            break;
        case ComContents.OPERATION_SHARE_LINK:
            msg.arg1 = isSuc ? 1 : 0;
            break;
		}
		
		if (result != null) {
			msg.obj = result.getError();
		}

		msg.setData(bundle);
		msg.sendToTarget();
	}
	
	/**
	 * On success, the share info and filename stored by handleFileOperationCallback are read back
	 * from the message data and passed to handleShareUrl.
	 */
	private void shareLinkOperationDone(Message msg) {
		Bundle bundle;
		switch (msg.arg1) {
		case 0:
			mContext.showMsgToast(mContext.getString(R.string.message_sharelink_fail));
			break;
		case 1:
			bundle = msg.getData();
			
			ShareInfo shareInfo = (ShareInfo) bundle.getParcelable("files");
			String filename = bundle.getString("extra_call_back_name");
			
			mContext.handleShareUrl(shareInfo, filename);
			break;
		}
	}
	
	/**
	 * Binder entry point. It does no UI work itself and only posts a message, so the UI work runs
	 * on the Handler's thread.
	 */
	@Override
	public void done(Result result) {
		handleFileOperationCallback(mOptActionID, mFilename, result);
	}
}

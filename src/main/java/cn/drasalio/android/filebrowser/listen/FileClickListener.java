/*
 * Turns taps on file-operation menu items into actions on the hosting file browser activity.
 * onClick reads an action id from the tapped view's tag and takes the activity's current file
 * (mCurrentSFileInfo). It may close the dialog the item lives in, then passes the id on to
 * handleDialogAction, handleFileActionSort or handleFileActionDownload. Those methods check the
 * file's right bits where an action needs them, read the activity's selection lists and
 * current-directory fields, and call back into the activity to show a dialog, create a share,
 * queue a download, re-sort or open the folder picker. All state lives in the activity; the
 * listener only holds a reference to it.
 */
package cn.drasalio.android.filebrowser.listen;

import android.content.DialogInterface;
import android.view.View;

import cn.drasalio.android.config.AppConfig;
import cn.drasalio.android.config.ComContents;
import cn.drasalio.android.config.FunctionConfig;
import cn.drasalio.android.config.ToggleConfig;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filebrowser.activity.FileBrowserBasicActivity;
import cn.drasalio.android.filebrowser.activity.FileSearchActivity;
import cn.drasalio.android.filebrowser.activity.NoteBrowserActivity;
import cn.drasalio.android.filebrowser.activity.PhotoFileBrowserActivity;
import cn.drasalio.android.filebrowser.util.FileAclRight;
import cn.drasalio.android.filebrowser.util.FileOptDialogBuilder;
import cn.drasalio.android.filebrowser.util.ModelHelper;
import cn.drasalio.android.filesubscribe.FileSubscribeInfo;
import cn.drasalio.android.filesync.FileModel;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.share.ShareAuth;
import cn.drasalio.android.util.FileUtil;
import cn.drasalio.android.utils.NetworkHelpers;
import cn.drasalio.android.utils.SDCardUtil;
import cn.drasalio.favorite.FavoriteBrowserActivity;

import com.jalnedex.R;

public class FileClickListener implements View.OnClickListener {
	private static final String TAG = "FileClickListener";
	/**
	 * The activity that every action reads selection and directory state from and reports back to;
	 * it is fixed at construction.
	 */
	FileBrowserBasicActivity mContext;
	
	public FileClickListener(FileBrowserBasicActivity context) {
		this.mContext = context;
	}
	
	/**
	 * Rejects the download before any network work when storage is not ready or the file's rights
	 * lack download permission, each case with its own toast; after that only FILE_ACTION_DOWNLOAD
	 * is acted on.
	 */
	private void handleFileActionDownload(int actionId, final FileInfo fileInfo) {
		if (!SDCardUtil.isSDCardReady()) {
			mContext.showNoSDcardMsgToast();
			return;
		}
		
		if (!FileAclRight.isHasDownloadRight(fileInfo.right)) {
			mContext.showMsgToast(mContext.getString(R.string.access_deny_download));
			return;
		}

		switch (actionId) {
		case ComContents.FILE_ACTION_DOWNLOAD: {
			// When the network check fails, the task is queued only after the user confirms the
			// Wi-Fi dialog; otherwise it is queued at once with the same gid, fid, parent, name
			// and server mtime.
			if (!NetworkHelpers.isNetworkAvailable(mContext, false, false)) {
				FileOptDialogBuilder.createWifiConfirmFragmentDlg(mContext, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mContext.doAddDownloadTask(fileInfo.gid, fileInfo.fid, fileInfo.parent, fileInfo.name,
										fileInfo.s_mtime);
							}
				});
			} else {
				mContext.doAddDownloadTask(fileInfo.gid, fileInfo.fid, fileInfo.parent, fileInfo.name,
						fileInfo.s_mtime);
			}
			break;
		}
		
		}
	}
	
	/**
	 * Chooses the FileInfo that describes what is being moved, then opens the destination picker;
	 * selectPart is passed through unchanged, and the callers here use 1, 2 or 4.
	 */
	private void handleFileActionMove(int selectPart) {
		FileInfo dstInfo = null;
		Log.i(TAG, "size=" + mContext.getSelected().size());
		// With exactly one selected item, search and favorite screens use the current file as is,
		// while other screens reload the full model for the selected fid.
		if (mContext.getSelected().size() == 1) {
			if (mContext instanceof FileSearchActivity || mContext instanceof FavoriteBrowserActivity) {
				dstInfo = mContext.mCurrentSFileInfo;
			} else {
				FileModel fileModel = ModelHelper.getFileModelByFid(mContext, mContext.getFirstSelected());
				dstInfo = new FileInfo(fileModel);
			}
		} else {
			dstInfo = new FileInfo();
			dstInfo.name = "批量文件";
			dstInfo.attr = FileInfo.FILE_ATTR_DIR;
			dstInfo.gid = mContext.mCurrentDirGid;
			dstInfo.parent = mContext.mCurrentDirFid;
			dstInfo.right = mContext.mCurrentGroupRight;
		}
		mContext.forwardToSelectedFolderActivity(dstInfo, selectPart);
	}
	
	private void handleFileActionSort(int actionId) {
		// Note lists keep their own sort key: the name and time actions set "name" or "mtime", any
		// other id keeps the saved value, and the list is rebuilt rather than re-sorted.
		if (mContext instanceof NoteBrowserActivity) {
			String sortType = AppConfig.Settings.getNoteSort();
			switch (actionId) {
			case ComContents.FILE_ACTION_SORT_BY_NAME:
				sortType = "name";
				break;
			case ComContents.FILE_ACTION_SORT_BY_TIME:
				sortType = "mtime";
				break;
			}
			AppConfig.Settings.saveNoteSort(sortType);
			((NoteBrowserActivity) mContext).onCreateAndFileInfoByPath();
		} else {
			// toggles between descending and ascending order of the chosen key
			String sortSetString  = AppConfig.Settings.getFileSort();
			// Example: if the saved sort is descending name, tapping name saves ascending name and
			// tapping it again saves descending name; tapping size from either state saves
			// descending size. Unknown ids save the string unchanged and still trigger a re-sort.
			switch (actionId) {
			case ComContents.FILE_ACTION_SORT_BY_NAME: 
				if (sortSetString.equals(FileUtil.getFileDescSortStringByKey("name"))) {
					sortSetString = FileUtil.getFileAscSortStringByKey("name");
				} else {
					sortSetString = FileUtil.getFileDescSortStringByKey("name");
				}
				break;
			case ComContents.FILE_ACTION_SORT_BY_SIZE:
				if (sortSetString.equals(FileUtil.getFileDescSortStringByKey("size"))) {
					sortSetString = FileUtil.getFileAscSortStringByKey("size");
				} else {
					sortSetString = FileUtil.getFileDescSortStringByKey("size");
				}
				break;
			case ComContents.FILE_ACTION_SORT_BY_TIME:
				if (sortSetString.equals(FileUtil.getFileDescSortStringByKey("mtime"))) {
					sortSetString = FileUtil.getFileAscSortStringByKey("mtime");
				} else {
					sortSetString = FileUtil.getFileDescSortStringByKey("mtime");
				}
				break;
			}
			AppConfig.Settings.saveFileSort(sortSetString);
			mContext.doSortFile();
		}
	}
	
	/**
	 * Performs one menu action for fileInfo, usually after checking the matching bit in
	 * fileInfo.right and showing a denial toast when it is missing; rename is gated on the move
	 * right.
	 */
	public void handleDialogAction(int actionId, FileInfo fileInfo) {
		switch (actionId) {
		case ComContents.FILE_ACTION_DELETE:
			if (FileAclRight.isHasDeleteRight(fileInfo.right)) {
				mContext.showFragmentDialog(ComContents.DLG_DELETE);
			} else {
				mContext.showMsgToast(mContext.getString(R.string.access_deny_delete));
			}
			break;
		case ComContents.FILE_ACTION_SHARE:
			if (FileAclRight.isHasShareRight(fileInfo.right)) {
				mContext.showFragmentDialog(ComContents.DLG_SHARE);
			} else {
				mContext.showMsgToast(mContext.getString(R.string.access_deny_share));
			}
			break;
		// Creates a share with no rights check here. With any selection, every selected fid is
		// shared and the name gets the etc suffix; otherwise only fileInfo's fid is shared under
		// its own name.
		case ComContents.FILE_ACTION_SHARE_OPEN:
			ShareAuth authType = new ShareAuth();
			authType.type = 0;
			mContext.setShareType(3);
			
			long[] fids;
			String fileName;
			if (mContext.getSelected().size() > 0) {
				fids = new long[mContext.getSelected().size()];
				for (int i = 0; i < mContext.getSelected().size(); i++) {
					fids[i] = mContext.getSelected().get(i);
				}
				fileName = fileInfo.name + mContext.getString(R.string.etc);
			} else {
				fids = new long[1];
				fids[0] = fileInfo.fid;
				fileName = fileInfo.name;
			}
			mContext.doCreateShare(fids, fileInfo.gid, fileName, authType);
			break;
		// Unlike the open share, a single selected item is shared under its plain name, because
		// the multi-fid branch below needs more than one selection.
		case ComContents.FILE_ACTION_SHARE_SECRET:
			if (!FileAclRight.isHasShareRight(fileInfo.right)) {
				mContext.showMsgToast(mContext.getString(R.string.access_deny_share));
				return;
			}
			
			authType = new ShareAuth();
			authType.type = 0;
			// the link expires after one week
			authType.expires = System.currentTimeMillis() + 1000L * 60 * 60 * 24 * 7;
			mContext.setShareType(2);
			
			// The photo browser tracks its selection in selectlongItems instead of getSelected().
			if (mContext instanceof PhotoFileBrowserActivity) {
				if (mContext.selectlongItems.size() > 1) {
					fids = new long[mContext.selectlongItems.size()];
					for (int i = 0; i < mContext.selectlongItems.size(); i++) {
						fids[i] = mContext.selectlongItems.get(i);
					}
					fileName = fileInfo.name + mContext.getString(R.string.etc);
				} else {
					fids = new long[1];
					fids[0] = fileInfo.fid;
					fileName = fileInfo.name;
				}
			} else {
				if (mContext.getSelected().size() > 1) {
					fids = new long[mContext.getSelected().size()];
					for (int i = 0; i < mContext.getSelected().size(); i++) {
						fids[i] = mContext.getSelected().get(i);
					}
					fileName = fileInfo.name + mContext.getString(R.string.etc);
				} else {
					fids = new long[1];
					fids[0] = fileInfo.fid;
					fileName = fileInfo.name;
				}
			}
			mContext.doCreateShare(fids, fileInfo.gid, fileName, authType);
			break;
		case ComContents.FILE_ACTION_MORE:
			mContext.showFragmentDialog(ComContents.DLG_MORE);
			break;
		case ComContents.FILE_ACTION_RENAME:
			if (FileAclRight.isHasMoveRight(fileInfo.right)) {
				mContext.showFragmentDialog(ComContents.DLG_RENAME);
			} else {
				mContext.showMsgToast(mContext.getString(R.string.access_deny_rename));
			}
			break;
		// Outside search and favorites, fileInfo is replaced by a fresh model of the first
		// selected fid, so the right check below uses that file's stored rights.
		case ComContents.FILE_ACTION_MOVE:
			if (!(mContext instanceof FileSearchActivity) && !(mContext instanceof FavoriteBrowserActivity)) {
				FileModel fileModel = ModelHelper.getFileModelByFid(mContext, mContext.getFirstSelected());
				fileInfo = new FileInfo(fileModel);
			}
			// When mSelectPart is 1, the move is allowed without checking the move right.
			boolean isMove = (mContext.mSelectPart == 1 ? true : FileAclRight.isHasMoveRight(fileInfo.right));
			if (isMove) {
				// Section toggles come from the function config. If reading it throws, a toast is
				// shown and the move still proceeds with the sections left as they were.
				try {
					if (FunctionConfig.getBoolean("FileMoveSection", "SectionPersonal")) {
						ToggleConfig.enablePersonalFile(mContext);
					}
					if (FunctionConfig.getBoolean("FileMoveSection", "SectionGroup")) {
						ToggleConfig.enableGroupFile(mContext);
					}
				} catch (Exception e) {
					mContext.showMsgToast(mContext.getString(R.string.load_function_config_error));
					e.printStackTrace();
				}
				// This branch opens the picker with section 1; sections 2 and 4 are reached
				// through the section-dialog ids below.
				handleFileActionMove(1);
			} else {
				mContext.showMsgToast(mContext.getString(R.string.access_deny_move));
			}
			break;
		case ComContents.FILE_ACTION_HISTORY:
			mContext.doGetFileHistory(fileInfo);
			break;
		case ComContents.FILE_ACTION_COPY_PATH:
			mContext.doCopyFilePath(fileInfo);
			break;
		case ComContents.FILE_ACTION_EDIT:
			if (FileAclRight.isHasDownloadRight(fileInfo.right)) {
				mContext.doEditOfficeFile(fileInfo);
			} else {
				mContext.showMsgToast(mContext.getString(
						R.string.access_deny_read));
			}
			break;
		case ComContents.FILE_ACTION_MOVE_SECTION_GROUP:
			handleFileActionMove(2);
			break;
		case ComContents.FILE_ACTION_MOVE_SECTION_PERSONAL:
			handleFileActionMove(1);
			break;
		case 10000:
			handleFileActionMove(4);
			break;
		// Subscribes by the first selected fid, not by fileInfo.fid, and requires the download
		// right.
		case ComContents.FILE_ACTION_SUBSCRIBE:
			if (FileAclRight.isHasDownloadRight(fileInfo.right)) {
				FileSubscribeInfo info = new FileSubscribeInfo();
				info.child_only = true;
				info.action = 7;
				info.fid = mContext.getFirstSelected();
				mContext.doSubscribeFile(info);
			} else {
				mContext.showMsgToast(
						mContext.getString(R.string.access_deny_read));
			}
			break;
		case ComContents.FILE_ACTION_FAVORITE:
			mContext.toggleFavorites(fileInfo);
			break;
		}
	}
	
	/**
	 * The tapped view's tag must hold an Integer action id. A null tag fails on unboxing, and ids
	 * not listed below are ignored.
	 */
	@Override
	public void onClick(View v) {
		// the view's tag holds the action id of the clicked item
		int actionId = (Integer) v.getTag();
		FileInfo fileInfo = mContext.mCurrentSFileInfo;
		
		switch (actionId){
		case ComContents.FILE_ACTION_DELETE:
		case ComContents.FILE_ACTION_MOVE:
		case ComContents.FILE_ACTION_RENAME:
		case ComContents.FILE_ACTION_HISTORY:
		case ComContents.FILE_ACTION_COPY_PATH:
		case ComContents.FILE_ACTION_SUBSCRIBE:
		case ComContents.FILE_ACTION_FAVORITE:
			// Items that can appear in the More dialog close it first when the config enables that
			// item. If the config cannot be read, the dialog is closed anyway, a toast is shown,
			// and the action still runs.
			try {
				if (FunctionConfig.getBoolean("FileOptMenu", "ItemMore")) {
					mContext.dismissFragmentDialog(ComContents.DLG_MORE);
				}
			} catch (Exception e) {
				mContext.dismissFragmentDialog(ComContents.DLG_MORE);
				mContext.showMsgToast(mContext.getString(R.string.load_function_config_error));
				e.printStackTrace();
			}
			handleDialogAction(actionId, fileInfo);
			break;
		case ComContents.FILE_ACTION_SHARE:
		case ComContents.FILE_ACTION_MORE:
		case ComContents.FILE_ACTION_EDIT:
			handleDialogAction(actionId, fileInfo);
			break;
		// Both share kinds run only when the activity's verifyDate check passes.
		case ComContents.FILE_ACTION_SHARE_OPEN:
		case ComContents.FILE_ACTION_SHARE_SECRET:
			if (mContext.verifyDate()) {
				handleDialogAction(actionId, fileInfo);
			}
			break;
		// Section choices close the section dialog before the move picker opens.
		case ComContents.FILE_ACTION_MOVE_SECTION_PERSONAL:
		case ComContents.FILE_ACTION_MOVE_SECTION_GROUP:
		case 10000:
			mContext.dismissFragmentDialog(ComContents.DLG_FILE_MOVE_SECTION);
			handleDialogAction(actionId, fileInfo);
			break;
		case ComContents.FILE_ACTION_SORT_BY_NAME:
		case ComContents.FILE_ACTION_SORT_BY_SIZE:
		case ComContents.FILE_ACTION_SORT_BY_TIME:
			mContext.dismissFragmentDialog(ComContents.DLG_FILE_SORT);
			handleFileActionSort(actionId);
			break;
		// The download type is reset to none before a plain download, so the transfer receiver's
		// open-type checks do not treat this download's progress or completion as an open.
		case ComContents.FILE_ACTION_DOWNLOAD:
			mContext.setDownloadType(ComContents.TYPE_DOWNLOAD_NONE);
			handleFileActionDownload(actionId, fileInfo);
			break;
		}
	}
	
}

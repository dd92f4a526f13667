/*
 * Base class for a transfer list screen with three tabs: backup, download and upload. Each tab has
 * a running and a finished cursor, adapter, label and list. Task ids are selected through the
 * superclass, and each id's local file path is kept in selectTransModelPathMap; the add, remove
 * and clear overrides keep the two in step. Select-all walks both cursors of the current tab.
 * Delete goes through a confirmation dialog to doDelete, which removes each selected task from
 * mTransService.
 */
package cn.drasalio.android.transport;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.common.IMultiSelectable;
import cn.drasalio.android.common.ScListActivity;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.trans.TransModel;
import cn.drasalio.widget.CustomDialog;
import cn.drasalio.widget.PagedView;

import com.jalnedex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class TransportBasicActivity extends ScListActivity<String> {
	private static final String TAG = "TransportBasicActivity";
	/**
	 * Tab ids start at -1 and are compared with the pager's page index. The final else branches in
	 * doSelectAll and onMultiSelectStateChanged treat any page that is neither download nor upload
	 * as the backup tab.
	 */
	protected static int ID_BACKUP_TAB = -1;
	protected static int ID_DOWNLOAD_TAB = -1;
	protected static int ID_UPLOAD_TAB = -1;

	protected Cursor mBackUpTransingCursor;
	protected Cursor mBackUpFinishedCursor;
	protected Cursor mDownTransingCursor;
	protected Cursor mDownFinishedCursor;
	protected Cursor mUploadTransingCursor;
	protected Cursor mUploadFinishedCursor;

	protected TransAdapter mBackUpRunningAdatper;
	protected TransAdapter mBackUpFinishedAdapter;
	protected TransAdapter mDownRunningAdatper;
	protected TransAdapter mDownFinishedAdapter;
	protected TransAdapter mUploadRunningAdatper;
	protected TransAdapter mUploadFinishedAdapter;
	protected TextView mBackUpLabelTranRunning;
	protected TextView mBackUpLabelTranComplete;
	protected TextView mDownLabelTranRunning;
	protected TextView mDownLabelTranComplete;
	protected TextView mUploadLabelTranRunning;
	protected TextView mUploadLabelTranComplete;

	protected PagedView mPager;

	protected ListView mBackUpRunningList;
	protected ListView mBackUpFinishedList;
	protected ListView mDownRunningList;
	protected ListView mDownFinishedList;
	protected ListView mUploadRunningList;
	protected ListView mUploadFinishedList;
	protected ImageView mSlider;

	/**
	 * Maps a selected task id to the full local path of its file. doDelete reads it when local
	 * files are to be removed too.
	 */
	protected HashMap<String, String> selectTransModelPathMap = new HashMap<String, String>();

	protected TextView mBtnMultiDelete;
	protected TextView mBtnTranportDownload;
	protected TextView mBtnTranportUpload;
	protected TextView mBtnTranportBackUp;

	/**
	 * An id that is already selected is ignored, so the first path recorded for it is kept.
	 */
	protected void addSelected(String id, String localPath) {
		if (!isSelectedContains(id)) {
			addSelected(id);
			selectTransModelPathMap.put(id, localPath);
		}
	}

	@Override
	public void clearSelected() {
		super.clearSelected();
		selectTransModelPathMap.clear();
	}

	/**
	 * Ids are parsed as ints, so a non-numeric id throws NumberFormatException, which the
	 * RemoteException handler does not catch. A RemoteException from one task ends the loop and
	 * skips the return to NORMAL mode, while tasks before it stay removed.
	 */
	protected void doDelete(boolean deleteLocalFileSync) {
		try {
			ArrayList<String> files = (ArrayList<String>) getSelected();
			for (int i = 0; i < files.size(); i++) {
				String id = files.get(i);
				int idVal = Integer.parseInt(id);
				if (deleteLocalFileSync) {
					String localPath = getPathSelected().get(id);
					File file = new File(localPath);
					if (file.exists()) {
						file.delete();
					}
				}
				// The callback's updateUI is empty, so the service's result for each removal is
				// not shown.
				mTransService.removeTask(getCurrentAccount(), idVal, false,
						new BasicCallback(this) {

							@Override
							protected void updateUI(Result result) {
							}
						});

			}
			setModel(IMultiSelectable.SelectModel.NORMAL);
		} catch (RemoteException e) {
			Log.e(TAG, "removeTask", e);
		}
	}

	/**
	 * The checkbox is read only when OK is pressed, and nothing happens then if there is no
	 * current account. Cancel just closes the dialog.
	 */
	protected Dialog doDeleteDownTranItemDlg() {
		View layout = View.inflate(this, R.layout.yun_dialog_delete, null);
		TextView tv = (TextView) layout.findViewById(R.id.message);
		tv.setText(getString(R.string.delete_trans_message));
		final CheckBox checkbox = (CheckBox) layout.findViewById(R.id.box_delete_local);
		return new CustomDialog.Builder(this).setTitle(R.string.file_delete).setView(layout)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (!TextUtils.isEmpty(getCurrentAccount())) {
							boolean deleteLocalFileSync = checkbox.isChecked();
							doDelete(deleteLocalFileSync);
						}
					}
				}).setNegativeButton(R.string.cancel, null).create();
	}

	/**
	 * Here true clears the whole selection and false selects every row of the current tab.
	 */
	@Override
	protected void doSelectAll(boolean all) {
		if (all) {
			clearSelected();
		} else {
			Cursor cursor;
			int selectTab = mPager.getActualCurrentPage();
			if (selectTab == ID_DOWNLOAD_TAB) {
				Cursor cursors[] = { mDownRunningAdatper.getCursor(),
						mDownFinishedAdapter.getCursor() };
				cursor = new MergeCursor(cursors);
			} else if (selectTab == ID_UPLOAD_TAB) {
				Cursor cursors[] = { mUploadRunningAdatper.getCursor(),
						mUploadFinishedAdapter.getCursor() };
				cursor = new MergeCursor(cursors);
			} else {
				Cursor cursors[] = { mBackUpRunningAdatper.getCursor(),
						mBackUpFinishedAdapter.getCursor() };
				cursor = new MergeCursor(cursors);
			}
			// On an empty merge, moveToFirst leaves isAfterLast true, so an empty tab adds
			// nothing.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TransModel transModel = new TransModel(cursor);
				// The path joins local_path, "/" and file_name, so "/sdcard/dl" and "a.txt" give
				// "/sdcard/dl/a.txt".
				addSelected("" + transModel.getId(),
						transModel.getString("local_path") + "/" +
								transModel.getString("file_name"));
				cursor.moveToNext();
			}
		}
		super.doSelectAll(all);
		handler.sendEmptyMessage(0);
	}

	protected HashMap<String, String> getPathSelected() {
		return selectTransModelPathMap;
	}

	@Override
	protected void onMultiSelectStateChanged() {
		// runOnUiThread runs the block at once when already on the UI thread and otherwise posts
		// it, so the super call below may run before the UI is updated.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getModel() == IMultiSelectable.SelectModel.MULTISELECT) {
					mTopMenu.getTitleMultiSelectCont().setText(
							getString(R.string.selected_files_size, getSelected().size()));
					if (getSelected().size() > 0) {
						mBtnMultiDelete.setEnabled(true);
					} else {
						mBtnMultiDelete.setEnabled(false);
					}
				}
				// Both adapters of the shown tab are refreshed so their rows redraw the new
				// selection state.
				int selectTab = mPager.getCurrentPage();
				if (selectTab == ID_DOWNLOAD_TAB) {
					mDownFinishedAdapter.notifyDataSetChanged();
					mDownRunningAdatper.notifyDataSetChanged();
				} else if (selectTab == ID_UPLOAD_TAB) {
					mUploadRunningAdatper.notifyDataSetChanged();
					mUploadFinishedAdapter.notifyDataSetChanged();
				} else {
					mBackUpRunningAdatper.notifyDataSetChanged();
					mBackUpFinishedAdapter.notifyDataSetChanged();
				}
			}
		});
		super.onMultiSelectStateChanged();
	}

	/**
	 * Removes the id from both the superclass selection and the path map; localPath is not read.
	 */
	protected void removeSelected(String id, String localPath) {
		removeSelected(id);
		selectTransModelPathMap.remove(id);
	}

	/**
	 * Message 0 dismisses dialog if one is set, then toggles the select-all button. Text equal to
	 * select_no_all becomes select_all, and anything else becomes select_no_all.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (mTopMenu.getBtnMultiSelect().getText().toString().trim()
						.equals(getString(R.string.select_no_all)))
					mTopMenu.getBtnMultiSelect().setText(R.string.select_all);
				else {
					mTopMenu.getBtnMultiSelect().setText(R.string.select_no_all);
				}
				;
			}
		};
	};
	/**
	 * The handler dismisses this dialog on message 0; null means there is nothing to dismiss.
	 */
	protected Dialog dialog;

}

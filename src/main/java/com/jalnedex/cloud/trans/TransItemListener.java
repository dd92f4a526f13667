/*
 * Handles taps and long presses on the four transfer lists and clicks on the screen's buttons, and
 * drives the activity's selection and mode. In normal mode, tapping a running task can resume it,
 * and tapping a completed one opens its local file. A long press starts multi-select with that row
 * selected and records its list as activity.currentTab, which TransAdapter uses to decide where
 * checkboxes appear. In multi-select mode, taps and long presses toggle rows. Selection entries
 * map the task id string to the joined local path and file name.
 */
package com.jalnedex.cloud.trans;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.drasalio.android.log.Log;
import cn.drasalio.android.trans.TransModel;

import com.jalnedex.R;
import com.jalnedex.util.FileUtil2;

import java.io.File;

public class TransItemListener implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private static final String TAG = "c";

	private final TransportActivity activity;

	public TransItemListener(TransportActivity activity) {
		this.activity = activity;
	}

	/**
	 * For the running lists, a tap does something only while activity.pagingEnabled is true; for
	 * the completed lists, it opens the file, or shows a toast if the file is gone.
	 */
	public void handleItemTap(AdapterView<?> parent, TransModel model) {

		if (parent == this.activity.runningDownloadList
				|| parent == this.activity.runningUploadList) {

			if (activity.pagingEnabled==false) {
				return ;
			}

			// RUNNING falls through into WAITING and FAILED into PAUSED, so running and waiting
			// tasks are only logged, while a failed task is resumed the same way as a paused one.
			switch (model.getInt("status")) {
			case TransModel.STATUS_RUNNING:
				Log.e(TAG, "STATUS_RUNNING");
			case TransModel.STATUS_WAITING:
				Log.e(TAG, "STATUS_WAITING");
				break;
			case TransModel.STATUS_FAILED:
				Log.e(TAG, "STATUS_FAILED");
			case TransModel.STATUS_PAUSED:
				Log.e(TAG, "STATUS_PAUSED");
				try {
					this.activity.resumeTask(this.activity.fetchCurrentAccount(), 
							model.getInt("_id"));
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception from the resume call is handled as a lost service connection.
					this.activity.onServerLost();
				}
				break;
			}
		} else if (model.getInt("task_type") == TransModel.TASK_UPLOAD) {
			// Upload rows use local_path itself as the file path.
			String path = model.getString("local_path");
			File f = new File(path);
			if (f.exists()) {
				FileUtil2.openFile(f, this.activity);
			} else {
				this.activity.showToast(this.activity.
						getString(R.string.file_not_exists));
			}
		} else if (model.getInt("task_type") == TransModel.TASK_DOWNLOAD) {
			// Download rows join directory and name; for example local_path "/sdcard/Download" and
			// file_name "a.txt" give "/sdcard/Download/a.txt".
			String path = model.getString("local_path")
					+ "/" + model.getString("file_name");

			File f = new File(path);
			if (f.exists()) {
				FileUtil2.openFile(f, this.activity);
			} else {
				this.activity.showToast(this.activity.
						getString(R.string.file_not_exists));
			}
		}
	}

	/**
	 * The tab buttons scroll the pager (0 downloads, 1 uploads) and leave multi-select mode when
	 * the selection came from the other page's tabs (3 or 4, or 1 or 2).
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			activity.handleBack();
			break;
		case R.id.btn_transport_download:
			activity.pager.smoothScrollToPage(0);
			if (activity.getMode() == TransCoreActivity.Model.MULTISELECT
					&& (activity.currentTab == 3 || activity.currentTab == 4)) {
				activity.setMode(TransCoreActivity.Model.NORMAL);
			}
			break;
		case R.id.btn_transport_upload:
			activity.pager.smoothScrollToPage(1);
			if (activity.getMode() == TransCoreActivity.Model.MULTISELECT
					&& (activity.currentTab == 1 || activity.currentTab == 2)) {
				activity.setMode(TransCoreActivity.Model.NORMAL);
			}
			break;
		case R.id.btn_multi_select:
			activity.toggleSelectAll();
			break;
		case R.id.btn_multi_cancel:
			activity.setMode(TransCoreActivity.Model.NORMAL);
			break;
		case R.id.trans_opt_delete:
			activity.showDeleteConfirm();
			break;
		}
	}

	/**
	 * CursorAdapter returns its cursor moved to the tapped row, so the model reads that row; in
	 * multi-select mode the tap toggles the checkbox and selection entry and refreshes the count.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object item = parent.getItemAtPosition(position);
		if (item == null || !(item instanceof Cursor)) {
			return;
		}
		Cursor cursor = (Cursor) item;
		
		if( cursor.getCount() <= 0){
			return ;
		}
		
		TransModel model = new TransModel(cursor);
		if (activity.getMode() == TransCoreActivity.Model.MULTISELECT) {
			if (activity.isSelected(model.getId() + "")) {
				((ImageView) view.findViewById(R.id.item_trans_multi_select))
						.setImageResource(R.drawable.icon_file_unchecked);
				activity.removeSelected(model.getId() + "",
						model.getString("local_path") + "/"
								+ model.getString("file_name"));
			} else {
				((ImageView) view.findViewById(R.id.item_trans_multi_select))
						.setImageResource(R.drawable.icon_file_checked);
				activity.addSelected(model.getId() + "",
						model.getString("local_path") + "/"
								+ model.getString("file_name"));
			}
			activity.updateSelectedCount();
		} else {
			handleItemTap(parent, model);
		}

	}

	/**
	 * Selection toggling matches onItemClick. In normal mode, the pressed row becomes the only
	 * selection and its list sets currentTab before multi-select starts. Returning true consumes
	 * the event, so no click follows.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {

		Object item = parent.getItemAtPosition(position);

		if (item == null || !(item instanceof Cursor)) {
			return true;
		}

		Cursor cursor = (Cursor) item;
		if (cursor.getCount() <= 0) {
			cursor.close();
			return true;
		}

		TransModel model = new TransModel(cursor);
		if (this.activity.getMode() == TransCoreActivity.Model.MULTISELECT) {
			if (this.activity.isSelected(model.getId() + "")) {
				((ImageView) view.findViewById(R.id.item_trans_multi_select))
						.setImageResource(R.drawable.icon_file_unchecked);
				this.activity.removeSelected(model.getId() + "",
						model.getString("local_path")
						+ "/"
								+ model.getString("file_name"));
			} else {
				((ImageView) view.findViewById(R.id.item_trans_multi_select))
						.setImageResource(R.drawable.icon_file_checked);
				this.activity.addSelected(model.getId() + "",
						model.getString("local_path")
						+ "/"
								+ model.getString("file_name"));
			}
			this.activity.updateSelectedCount();
		} else {
			this.activity.clearSelected();
			this.activity.addSelected(model.getId() + "",
					model.getString("local_path") + "/"
							+ model.getString("file_name"));
			if (parent == this.activity.runningDownloadList) {
				this.activity.currentTab = 1;
			} else if (parent == this.activity.completedDownloadList) {
				this.activity.currentTab = 2;
			} else if (parent == this.activity.runningUploadList) {
				this.activity.currentTab = 3;
			} else if (parent == this.activity.completedUploadList) {
				this.activity.currentTab = 4;
			}
			this.activity.setMode(TransCoreActivity.Model.MULTISELECT);
		}

		return true;
	}
}

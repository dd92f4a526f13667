/*
 * Binds transfer-task cursor rows to list items that show a file icon, name, progress and a status
 * line. newView builds each row and keeps its child views in a ViewHolder tag. bindView reads the
 * row into a TransModel, resets shared widgets, and then lets the task status pick one show*
 * method to set the rest. The close button carries the row's model as its tag, so onClick can
 * stage it for deletion. Content changes can also be passed on to an optional Handler.
 */
package com.jalnedex.cloud.trans;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.drasalio.android.log.Log;
import cn.drasalio.android.trans.ITransService;
import cn.drasalio.android.trans.TransModel;
import cn.drasalio.android.utils.DateUtils;
import cn.drasalio.android.utils.FileNameUtil;
import cn.drasalio.android.utils.FileUtils;
import cn.drasalio.android.utils.NetworkHelpers;

import com.jalnedex.R;
import com.jalnedex.cloud.icon.FileIconMap;

public class TransAdapter extends CursorAdapter implements View.OnClickListener {

	/**
	 * onClick checks only this for null: until setTransService supplies it, taps on a row's close
	 * button do nothing.
	 */
	private ITransService transService;

	private LayoutInflater inflater;
	private TransportActivity activity;

	/**
	 * Only the four-argument constructor sets this; when it is set, it gets a message with what =
	 * 1 on every content change.
	 */
	private Handler handler;
	private String key;

	public TransAdapter(String key, TransportActivity activity, Cursor c) {
		// The true flag tells CursorAdapter to requery when the cursor's content changes, which is
		// what leads to onContentChanged below.
		super(activity, c, true);
		this.activity = activity;
		this.inflater = LayoutInflater.from(this.activity);
		this.key = key;
	}

	public TransAdapter(String key, TransportActivity activity, Cursor c,
			Handler handler) {
		super(activity, c, true);
		this.handler = handler;
		this.activity = activity;
		this.inflater = LayoutInflater.from(this.activity);
		this.key = key;
	}

	/**
	 * Caches a row's child views so bindView skips repeated lookups; newView fills it in and
	 * stores it as the row view's tag.
	 */
	class ViewHolder {
		public ImageView icon = null;
		public TextView name = null;
		public ImageView close = null;
		public ImageView multiSelect = null;
		public ProgressBar progressBar = null;
		public TextView mtime = null;
		public TextView size = null;
		public TextView status = null;
	}

	/**
	 * Maps the task's fail_reason code to a message in the size line; any code not listed gets the
	 * generic unknown message and is logged with its value.
	 */
	private void showFailure(ViewHolder holder, TransModel model) {
		holder.progressBar.setVisibility(View.GONE);
		holder.size.setVisibility(View.VISIBLE);
		holder.name.setVisibility(View.VISIBLE);

		int failReason = model.getInt("fail_reason");
		switch (failReason) {
		case 1600:
			holder.size.setText(R.string.trans_failed_error);
			Log.e("TransAdapter", "FAIL_ERROR");
			break;
		case 1607:
			holder.size.setText(R.string.trans_failed_need_request);
			Log.e("TransAdapter", "FAIL_NEED_REQUEST");
			break;
		case 1608:
			holder.size.setText(R.string.trans_failed_write_not_permited);
			break;
		case 1606:
			holder.size.setText(R.string.trans_failed_corrupted);
			Log.e("TransAdapter", "FAIL_DATA_CORRUPTED");
			break;
		case 1605:
			holder.size.setText(R.string.trans_failed_file_space_over);
			Log.e("TransAdapter", "FAIL_SPACE_OVER");
			break;
		case 1604:
			holder.size.setText(R.string.network_time_out);
			Log.e("TransAdapter", "FAIL_NET_TIME_OUT");
			break;
		case 1609:
			holder.size.setText(R.string.trans_failed_file_lock);
			break;
		case 1610:
			holder.size.setText(R.string.trans_failed_file_already_exist);
			Log.e("TransAdapter", "FAIL_FILE_ALREADY_EXSIT");
			break;
		default:
			holder.size.setText(R.string.trans_failed_unknown);
			Log.e("TransAdapter", "UN KNOW" + model.getInt("fail_reason"));
			break;
		}
		// 判断网络是否可用
		if (!NetworkHelpers.isNetworkAvailable(activity, false, false)) {
			// This runs after the switch, so when no network is available the waiting message
			// replaces whichever failure text was chosen above.
			holder.size.setText(R.string.waitting_wifi);
		}
	}

	/**
	 * Only two fail_reason codes set a message here; for any other code the size line keeps the
	 * text it already held.
	 */
	private void showRejected(ViewHolder holder, TransModel model) {
		holder.progressBar.setVisibility(View.GONE);
		holder.size.setVisibility(View.VISIBLE);
		holder.name.setVisibility(View.VISIBLE);

		switch (model.getInt("fail_reason")) {
		case 1602:
			holder.size.setText(R.string.file_size_is_zero);
			break;
		case 1601:
			holder.size.setText(R.string.file_too_large);
			break;
		}
	}

	private void showWaiting(ViewHolder holder, TransModel model) {
		holder.progressBar.setVisibility(View.GONE);
		holder.size.setText(R.string.waitting);
		holder.size.setVisibility(View.VISIBLE);
		// The size check skips the progress update when the total is zero, which avoids a division
		// by zero.
		if (model.getLong("size") != 0) {
			holder.progressBar.setProgress((int) (model
					.getLong("cursize") * 100 / model
					.getLong("size")));
		}
	}

	private void showPaused(ViewHolder holder, TransModel model) {
		holder.progressBar.setVisibility(View.GONE);
		holder.size.setText(R.string.task_paused);
		holder.size.setVisibility(View.VISIBLE);
		if (model.getLong("size") != 0) {
			holder.progressBar.setProgress((int) (model
					.getLong("cursize") * 100 / model
					.getLong("size")));
		}
	}

	/**
	 * Progress is cursize * 100 / size in long arithmetic before the int cast, so large byte
	 * counts do not overflow; for example 512 of 2048 bytes gives 25.
	 */
	private void showRunning(ViewHolder holder, TransModel model) {
		holder.progressBar.setVisibility(View.VISIBLE);
		if (model.getLong("size") != 0) {
			holder.progressBar.setProgress((int) (model
					.getLong("cursize") * 100 / model
					.getLong("size")));
		}

		holder.status.setVisibility(View.VISIBLE);
		// Formats "current / total" through FileUtils.convertStorage with a per-direction string;
		// other task types leave the status text unchanged.
		switch (model.getInt("task_type")) {
		case TransModel.TASK_UPLOAD:
			holder.status.setText(String.format(
					activity.getString(R.string.trans_upload_status),
					FileUtils.convertStorage(model
							.getLong("cursize")),
					FileUtils.convertStorage(model
							.getLong("size"))));
			break;
		case TransModel.TASK_DOWNLOAD:
			holder.status.setText(String.format(
					activity.getString(R.string.trans_download_status),
					FileUtils.convertStorage(model
							.getLong("cursize")),
					FileUtils.convertStorage(model
							.getLong("size"))));
			break;
		}
		
		// Running rows show the status line in place of the size and time lines.
		holder.mtime.setVisibility(View.GONE);
		holder.size.setVisibility(View.GONE);
	}

	/**
	 * Completed rows hide the progress bar and close button and show total size and finish time;
	 * bindView makes the close button visible again on each bind, so recycled rows get it back.
	 */
	private void showFinished(ViewHolder holder, TransModel model) {
		holder.progressBar.setVisibility(View.GONE);
		holder.close.setVisibility(View.GONE);
		holder.size.setText(FileUtils.convertStorage(model
				.getLong("size")));
		holder.mtime.setVisibility(View.VISIBLE);
		holder.size.setVisibility(View.VISIBLE);
		holder.mtime.setText(DateUtils.formatDateString(model
				.getLong("finished_time")));
		
		String title = model.getString("file_name");
		holder.name.setText(title);
	}

	public void setTransService(ITransService transService) {
		this.transService = transService;
	}

	/**
	 * Rows are recycled, so status and close visibility are reset first. Then name, icon and the
	 * close tag are set before the status switch adjusts everything else.
	 */
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();

		TransModel model = new TransModel(cursor);

		holder.status.setVisibility(View.INVISIBLE);
		holder.close.setVisibility(View.VISIBLE);
		// In multi-select mode only the adapter whose list matches activity.currentTab (1 to 4,
		// set by TransItemListener on long press) shows checkboxes; any other tab value treats
		// this adapter as the current one.
		if (activity.getMode() == TransCoreActivity.Model.MULTISELECT) {
			TransAdapter curAdapter = null;
			switch (activity.currentTab) {
			case 1:
				curAdapter = (TransAdapter) activity.runningDownloadList
						.getAdapter();
				break;
			case 2:
				curAdapter = (TransAdapter) activity.completedDownloadList
						.getAdapter();
				break;
			case 3:
				curAdapter = (TransAdapter) activity.runningUploadList
						.getAdapter();
				break;
			case 4:
				curAdapter = (TransAdapter) activity.completedUploadList
						.getAdapter();
				break;
			default:
				curAdapter = this;
				break;
			}
			if (curAdapter == this) {
				holder.multiSelect.setVisibility(View.VISIBLE);
				// Selection is keyed by the row's _id as a string, and the check image follows the
				// activity's selection set.
				if (activity.isSelected(model.getInt("_id") + "")) {
					((ImageView) view.findViewById(R.id.item_trans_multi_select))
							.setImageResource(R.drawable.icon_file_checked);
				} else {
					((ImageView) view.findViewById(R.id.item_trans_multi_select))
							.setImageResource(R.drawable.icon_file_unchecked);
				}
			}

		} else {
			holder.multiSelect.setVisibility(View.GONE);
		}

		holder.close.setImageResource(R.drawable.file_action_close);
		holder.name.setText(model.getString("file_name"));
		// onClick reads this tag back to know which task the tapped close button belongs to.
		holder.close.setTag(model);

		String path = FileNameUtil.getExtFromFilename(model
				.getString("file_name"));

		// The icon is chosen from the file name's extension.
		int imgId = FileIconMap.getFileIconRes(path);
		holder.icon.setImageResource(imgId);

		switch (model.getInt("status")) {
		case TransModel.STATUS_FAILED:
			showFailure(holder, model);
			break;
		case TransModel.STATUS_PAUSED:
			showPaused(holder, model);
			break;
		case TransModel.STATUS_SUCCEED:
			showFinished(holder, model);
			break;
		case TransModel.STATUS_CAN_NOT_RESUME:
			showRejected(holder, model);
			break;
		// A waiting task flagged is_running falls through to the running display; otherwise it is
		// shown as waiting.
		case TransModel.STATUS_WAITING:
			if (!model.getBoolean("is_running")) {
				showWaiting(holder, model);
				break;
			}
		case TransModel.STATUS_RUNNING:
			showRunning(holder, model);
			break;
		}
	}

	/**
	 * Registers this adapter as the close-button listener and stores the holder as the view tag
	 * that bindView depends on.
	 */
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.file_trans_item, null);
		ViewHolder holder = new ViewHolder();
		holder.icon = (ImageView) view.findViewById(R.id.item_transport_icon);
		holder.close = (ImageView) view.findViewById(R.id.item_transport_close);
		holder.progressBar = (ProgressBar) view
				.findViewById(R.id.item_transport_progress_bar);
		holder.name = (TextView) view.findViewById(R.id.item_transport_name);
		holder.multiSelect = (ImageView) view
				.findViewById(R.id.item_trans_multi_select);

		holder.size = (TextView) view.findViewById(R.id.file_size);
		holder.mtime = (TextView) view.findViewById(R.id.file_mtime);
		holder.status = (TextView) view.findViewById(R.id.trans_running_status);

		holder.close.setOnClickListener(this);

		view.setTag(holder);
		return view;
	}

	@Override
	public void onClick(View v) {
		TransModel model = (TransModel) v.getTag();
		if (transService == null)
			return;
		int viewId = v.getId();
		if (viewId == R.id.item_transport_close) {
			activity.clearSelected();
			activity.addSelected(model.getInt("_id") + "",
					model.getString("local_path"));
			activity.showDeleteConfirm();
		}
	}

	@Override
	protected void onContentChanged() {
		if (handler != null) {
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}

		super.onContentChanged();
	}

	long lastRefreshTime = 0;
	long lastClickTime = 0;
	

}

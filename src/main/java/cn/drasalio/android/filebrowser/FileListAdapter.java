/*
 * Base ArrayAdapter for file-browser lists. It inflates the shared row layout and fills a
 * FileItemViewHolder with the row's views. It then shows or hides each action button from the
 * function config, and leaves binding one item to a subclass. getView recycles rows through the
 * holder kept in the view tag, so view lookup and config reads run only when a row is first
 * inflated.
 */
package cn.drasalio.android.filebrowser;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drasalio.android.common.ScListActivity;
import cn.drasalio.android.config.FunctionConfig;
import cn.drasalio.android.filebrowser.util.FileIconHelper;

import com.jalnedex.R;

import java.util.List;

public abstract class FileListAdapter<E> extends ArrayAdapter<E> {

	/**
	 * This is the same list handed to ArrayAdapter, so changes made through either are seen by
	 * both. getView reads rows from it by position.
	 */
	protected List<E> mFiles = null;
	/**
	 * Typed as ScListActivity so that a config failure can be reported with showMsgToast.
	 */
	protected ScListActivity<E> mContext = null;
	protected FileIconHelper mFileIconHelper;

	public FileListAdapter(ScListActivity<E> activity, List<E> p_data) {
		super(activity, R.layout.yun_file_browser_list_item, p_data);
		mContext = activity;
		mFiles = p_data;
		mFileIconHelper = new FileIconHelper(activity);
	}

	/**
	 * Only new rows get a holder and button visibility. A recycled convertView is returned
	 * unchanged, and its existing tag is reused.
	 */
	protected View initUI(View convertView) {
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.yun_file_browser_list_item, null);
			FileItemViewHolder viewHolder = new FileItemViewHolder();
			viewHolder.mFileIcon = (ImageView) convertView
					.findViewById(R.id.file_icon);
			viewHolder.mFileDownloadState = (ImageView) convertView
					.findViewById(R.id.file_state);
			viewHolder.mFileName = (TextView) convertView
					.findViewById(R.id.file_name);
			viewHolder.mFileSuffix = (TextView) convertView
					.findViewById(R.id.file_suffix);
			viewHolder.mFileMTime = (TextView) convertView
					.findViewById(R.id.file_mtime);
			viewHolder.mFileSize = (TextView) convertView
					.findViewById(R.id.file_size);
			viewHolder.mDividerLeft = (TextView) convertView
					.findViewById(R.id.divider_left);
			viewHolder.mDividerRight = (TextView) convertView
					.findViewById(R.id.divider_right);
			viewHolder.mFileOperationBarIcon = (ImageView) convertView
					.findViewById(R.id.file_multi_operation);
			viewHolder.mFileContent = (TextView) convertView
					.findViewById(R.id.file_item_content);
			viewHolder.mFileOptLayout = (LinearLayout) convertView
					.findViewById(R.id.file_opt_layout);
			viewHolder.mBtnFileDownload = (TextView) convertView
					.findViewById(R.id.file_opt_download);
			viewHolder.mBtnFileShare = (TextView) convertView
					.findViewById(R.id.file_opt_share);
			viewHolder.mBtnFileEdit = (TextView) convertView
					.findViewById(R.id.file_opt_edit);
			viewHolder.mBtnFileDelete = (TextView) convertView
					.findViewById(R.id.file_opt_delete);
			viewHolder.mBtnFileMore = (TextView) convertView
					.findViewById(R.id.file_opt_more);
			viewHolder.mBtnFileMove = (TextView) convertView
					.findViewById(R.id.file_opt_move);
			viewHolder.mBtnFileRename = (TextView) convertView
					.findViewById(R.id.file_opt_rename);
			viewHolder.mBtnFileCopy = (TextView) convertView
					.findViewById(R.id.file_opt_copy_path);
			// Button visibility is applied once per inflated row, before the holder is tagged.
			// Recycled rows keep what was set here.
			setItemVisibility(viewHolder);
			convertView.setTag(viewHolder);
		}
		return convertView;
	}

	private void setItemVisibility(FileItemViewHolder viewHolder) {
		// One try block covers all eight buttons. If a config read throws, the buttons after it
		// keep the layout's own visibility and a toast is shown.
		try {
			viewHolder.mBtnFileDownload
					.setVisibility(FunctionConfig.getBoolean("FileOptMenu",
							"ItemDownload") ? View.VISIBLE : View.GONE);
			viewHolder.mBtnFileShare
					.setVisibility(FunctionConfig.getBoolean("FileOptMenu",
							"ItemShare") ? View.VISIBLE : View.GONE);
			viewHolder.mBtnFileMove
					.setVisibility(FunctionConfig.getBoolean("FileOptMenu",
							"ItemMove") ? View.VISIBLE : View.GONE);
			viewHolder.mBtnFileRename
					.setVisibility(FunctionConfig.getBoolean("FileOptMenu",
							"ItemRename") ? View.VISIBLE : View.GONE);
			viewHolder.mBtnFileCopy
					.setVisibility(FunctionConfig.getBoolean("FileOptMenu",
							"ItemCopyPath") ? View.VISIBLE : View.GONE);
			viewHolder.mBtnFileDelete
					.setVisibility(FunctionConfig.getBoolean("FileOptMenu",
							"ItemDelete") ? View.VISIBLE : View.GONE);
			viewHolder.mBtnFileEdit
					.setVisibility(FunctionConfig.getBoolean("FileOptMenu",
							"ItemEdit") ? View.VISIBLE : View.GONE);
			viewHolder.mBtnFileMore
					.setVisibility(FunctionConfig.getBoolean("FileOptMenu",
							"ItemMore") ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			// Runs for each newly inflated row whose config read fails, so several rows can each
			// show the toast.
			mContext.showMsgToast(mContext
					.getString(R.string.load_function_config_error));
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = initUI(convertView);
		FileItemViewHolder viewHolder = (FileItemViewHolder) view.getTag();
		// Reads the item from mFiles by position, then hands binding to the subclass.
		E fileInfo = mFiles.get(position);
		bindViewData(viewHolder, fileInfo);
		return view;
	}

	/**
	 * Called for both new and recycled rows, so a subclass must set every holder field it uses on
	 * each call, or stale values from an earlier item remain.
	 */
	protected abstract void bindViewData(FileItemViewHolder viewHolder,
			E fileInfo);
}

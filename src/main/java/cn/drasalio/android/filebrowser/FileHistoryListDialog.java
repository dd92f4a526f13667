/*
 * Shows file history entries in a custom dialog and tracks at most one selected entry. Tapping a
 * row selects it, or clears the selection if that row was already selected, then redraws the list
 * so only the selected row shows the checked icon. Buttons are added through the wrapper methods
 * and show() displays the dialog. getSelectInfo then reads the choice, for example from a button
 * listener.
 */
package cn.drasalio.android.filebrowser;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.drasalio.android.filehistory.FileHistoryInfo;
import cn.drasalio.android.utils.DateUtils;
import cn.drasalio.android.utils.FileUtils;
import cn.drasalio.widget.CustomDialog;
import cn.drasalio.widget.CustomDialog.Builder;

import com.jalnedex.R;

import java.util.List;

/**
 * 历史文件列表的对话框，并且是单选
 * 
 */
public class FileHistoryListDialog implements OnItemClickListener {

	/**
	 * Every button wrapper and show delegate to this builder, so buttons must be added before show
	 * is called for them to appear.
	 */
	private CustomDialog.Builder mDialogBuilder;
	private HistoryFileAdapter mAdapter;
	/**
	 * A null value means nothing is selected. The inner adapter compares each row against this
	 * field to pick its icon.
	 */
	private FileHistoryInfo mSelectInfo;

	public FileHistoryListDialog(Context context, List<FileHistoryInfo> p_data) {

		mDialogBuilder = new CustomDialog.Builder(context);
		View contentView = View.inflate(context,
				R.layout.yun_dialog_file_history, null);
		ListView historyList = (ListView) contentView.findViewById(R.id.history_list);
		mAdapter = new HistoryFileAdapter(context, p_data);
		historyList.setAdapter(mAdapter);
		// The dialog itself is the item listener, so taps update mSelectInfo directly.
		historyList.setOnItemClickListener(this);
		mDialogBuilder.setContentView(contentView);
	}

	public FileHistoryInfo getSelectInfo() {
		return mSelectInfo;
	}

	public Builder setNegativeButton(String summary,
			DialogInterface.OnClickListener li) {
		return this.mDialogBuilder.setNegativeButton(summary, li);
	}

	public Builder setPositiveButton(String summary,
			DialogInterface.OnClickListener li) {
		return this.mDialogBuilder.setPositiveButton(summary, li);
	}
	public Builder setneutralButton(String summary,
			DialogInterface.OnClickListener li) {
		return this.mDialogBuilder.setneutralButton(summary, li);
	}
	public void show() {
		this.mDialogBuilder.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FileHistoryInfo selectInfo = (FileHistoryInfo) parent.getItemAtPosition(position);
		// Toggles by equals. Tapping the selected entry again sets the field to null, while
		// tapping a different entry replaces it.
		mSelectInfo = selectInfo.equals(mSelectInfo)?null:selectInfo;
		// Redraws the visible rows so the previous row's check icon clears and the new one
		// appears.
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * Declared as a non-static inner class so bindViewData can read the dialog's mSelectInfo.
	 */
	class HistoryFileAdapter extends BaseAdapter {

		private List<FileHistoryInfo> mData;
		private Context mContext;
		public HistoryFileAdapter(Context context, List<FileHistoryInfo> data) {
			mData = data;
			mContext = context;
		}
		
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id, so ids only match entries while the list stays
			// unchanged.
			return position;
		}
		
		private void bindViewData(FileItemViewHolder viewHolder, FileHistoryInfo fileHistoryInfo) {

			// Rows reuse the shared file-list item layout. The multi-select box is hidden and the
			// fields used here are made visible explicitly.
			viewHolder.mFileOperationBarIcon.setVisibility(View.GONE);
			viewHolder.mFileIcon.setVisibility(View.VISIBLE);
			viewHolder.mFileName.setVisibility(View.VISIBLE);
			viewHolder.mFileSuffix.setVisibility(View.VISIBLE);
			viewHolder.mFileMTime.setVisibility(View.VISIBLE);
			viewHolder.mFileSize.setVisibility(View.VISIBLE);
			viewHolder.mDividerLeft.setVisibility(View.VISIBLE);
			viewHolder.mDividerRight.setVisibility(View.VISIBLE);
			// Only the entry equal to the selection gets the checked icon. With nothing selected,
			// every row shows unchecked.
			if (fileHistoryInfo.equals(mSelectInfo)) {
				viewHolder.mFileIcon.setImageResource(R.drawable.yun_icon_file_checked);
			} else {
				viewHolder.mFileIcon.setImageResource(R.drawable.yun_icon_file_unchecked);
			}
			viewHolder.mFileName.setText(fileHistoryInfo.name);
			// For history rows the suffix label shows the entry's creator, not a file suffix.
			viewHolder.mFileSuffix.setText(fileHistoryInfo.creator);
			viewHolder.mFileMTime.setText(DateUtils
					.formatDateString(fileHistoryInfo.mtime));
			viewHolder.mFileSize.setText(FileUtils
					.convertStorage(fileHistoryInfo.size));
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = initUI(convertView);
			FileItemViewHolder viewHolder = (FileItemViewHolder) view
					.getTag();
			FileHistoryInfo fileHistoryInfo = mData.get(position);
			bindViewData(viewHolder, fileHistoryInfo);
			return view;
		}
		
		/**
		 * A holder is built and stored in the tag only for a newly inflated row. A recycled
		 * convertView is returned as is, and its existing holder is reused.
		 */
		protected View initUI(View convertView) {
			if (convertView == null) {
				convertView = View
						.inflate(mContext, R.layout.yun_file_browser_list_item, null);
				FileItemViewHolder viewHolder = new FileItemViewHolder();
				viewHolder.mFileIcon = (ImageView) convertView
						.findViewById(R.id.file_icon);
				viewHolder.mFileOperationBarIcon = (ImageView) convertView
						.findViewById(R.id.file_multi_operation);
				viewHolder.mFileName = (TextView) convertView
						.findViewById(R.id.file_name);
				viewHolder.mFileSuffix = (TextView) convertView
						.findViewById(R.id.file_suffix);
				viewHolder.mFileSize = (TextView) convertView
						.findViewById(R.id.file_size);
				viewHolder.mFileMTime = (TextView) convertView
						.findViewById(R.id.file_mtime);
				viewHolder.mDividerLeft = (TextView) convertView
						.findViewById(R.id.divider_left);
				viewHolder.mDividerRight = (TextView) convertView
						.findViewById(R.id.divider_right);
				convertView.setTag(viewHolder);
			}
			return convertView;
		}
	}
}

/*
 * Binds one offline-file row from its OfflineFile entry and the file on disk. Pictures get a Glide
 * thumbnail and other files get a type icon. The name, the upper-cased extension, and the
 * modification time and size read from the local file fill the text fields. The operation icon
 * depends on the owning activity's select mode and selection, so calling notifyDataSetChanged
 * after those change redraws every row with the right arrow or check mark.
 */
package cn.drasalio.android.offline;

import android.view.View;

import cn.drasalio.android.common.ScListActivity;
import cn.drasalio.android.filebrowser.FileItemViewHolder;
import cn.drasalio.android.filebrowser.FileListAdapter;
import cn.drasalio.android.filebrowser.util.FileIconHelper;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.trans.OfflineFile;
import cn.drasalio.android.utils.DateUtils;
import cn.drasalio.android.utils.FileNameUtil;
import cn.drasalio.android.utils.FileUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalnedex.R;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class OfflineFileAdapter extends FileListAdapter<OfflineFile> {
	private static final String TAG = "OfflineFileAdapter";

	public OfflineFileAdapter(ScListActivity<OfflineFile> context,
			List<OfflineFile> listData) {
		super(context, listData);
	}

	@Override
	protected void bindViewData(final FileItemViewHolder holder,
			final OfflineFile fileItem) {
		String fileName = fileItem.displayName;
		Log.i(TAG, "localPath=" + fileItem.localPath);
		String extVal = FileNameUtil.getExtFromFilename(fileName);
		int fileIconID = FileIconHelper.getFileIcon(extVal);

		if (FileIconHelper.openPictureValiable(fileName)) {
			// Pictures load a 96x96 center-cropped thumbnail from the local file, with the type
			// icon shown as the placeholder.
			Glide.with(mContext).load(new File(fileItem.localPath))
					.apply(new RequestOptions().centerCrop().placeholder(fileIconID).override(96, 96))
					.into(holder.mFileIcon);
		} else {
			holder.mFileIcon.setImageResource(fileIconID);
		}

		holder.mFileName.setText(fileName);
		// A name with no extension hides the suffix and its left divider; "report.pdf" shows the
		// suffix "PDF".
		if ("".equals(extVal)) {
			holder.mDividerLeft.setVisibility(View.GONE);
			holder.mFileSuffix.setVisibility(View.GONE);
		} else {
			holder.mDividerLeft.setVisibility(View.VISIBLE);
			holder.mFileSuffix.setVisibility(View.VISIBLE);
			holder.mFileSuffix.setText(extVal.toUpperCase(Locale.getDefault()));
		}
		holder.mDividerRight.setVisibility(View.VISIBLE);
		java.io.File localFile = new java.io.File(fileItem.localPath);
		holder.mFileMTime.setText(DateUtils.formatDateString((localFile
				.lastModified())));
		holder.mFileSize.setText(FileUtils.convertStorage(localFile.length()));
		holder.mFileOperationBarIcon.setVisibility(View.VISIBLE);
		// 操作图标：普通模式显示箭头，多选模式显示选中/未选中
		switch (mContext.getModel()) {
		case NORMAL:
			holder.mFileOperationBarIcon
					.setImageResource(R.drawable.yun_cloud_arraw);
			break;
		case MULTISELECT:
			if (mContext.isSelectedContains(fileItem)) { // 选中
				holder.mFileOperationBarIcon
						.setImageResource(R.drawable.yun_icon_file_checked);
			} else {
				holder.mFileOperationBarIcon
						.setImageResource(R.drawable.yun_icon_file_unchecked);
			}
			break;
		}
	}
}

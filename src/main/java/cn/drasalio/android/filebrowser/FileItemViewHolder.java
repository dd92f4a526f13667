/*
 * Keeps references to the views of one file-list row, so an adapter looks them up once per
 * inflated row and stores the holder in that row's tag. Each adapter fills only the fields its
 * rows use, and the rest stay null. The holder also switches the multi-select box icon between its
 * two states.
 */
package cn.drasalio.android.filebrowser;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnedex.R;

/**
 * 文件列表项的视图储存类
 */
public class FileItemViewHolder {
	public ImageView mFileIcon = null; // 文件或者文件夹的图标
	public ImageView mFileDownloadState = null; // 文件下载状态
	public ImageView mFileOperationBarIcon = null; // FileIcon的右边的多选框
	public LinearLayout mFileInfoDetailPanel = null; // 文件信息详细面板

	public TextView mFileName = null; // 文件名 有后缀（文件夹没有后缀）
	public TextView mFileSuffix = null; // 文件后缀, 文件创建者
	public TextView mFileCTime = null; // 文件创建时间
	public TextView mFileMTime = null; // 文件修改时间/最近修改者
	public TextView mFileSize = null; // mFileMTime的下面label，文件大小
	public TextView mFileVersion = null; // 文件版本号
	public TextView mFileDesc = null; // 文件描述
	public TextView mFileContent = null; // 文件的内容

	public LinearLayout mFileOptLayout = null; // 操作按钮面板

	// 面板中的按钮
	public TextView mBtnFileDownload = null; // 更多面板中的下载按钮
	public TextView mBtnFileShare = null; // 更多面板中的分享按钮
	public TextView mBtnFileEdit = null; // 更多面板中的编辑按钮
	public TextView mBtnFileDelete = null; // 更多面板中的删除按钮
	public TextView mBtnFileMore = null; // 面板中的更多按钮
	public TextView mBtnFileMove = null;
	public TextView mBtnFileCopy = null; // 面板中的复制路径按钮
	public TextView mBtnFileRename = null; // 面板中的重命名按钮
	public TextView mDividerLeft = null; // 宽分隔符
	public TextView mDividerRight = null; // 窄分隔符，用以与mDividerLeft区分

	// 文件上传下载时显示的面板
	public LinearLayout mFileUploadLayout = null; // 上传下载面板
	public ProgressBar mProgressBar = null; // 进度条
	public TextView mProgressDesc = null; // 在进度条之后的百分比描述

	// 根据状态更改多选框图标
	public void setOperateBarState(OperateBarState operateBarState) {
		// This starting value is never applied on its own; each branch below sets its own
		// drawable.
		int draw = R.drawable.yun_selector_show_file_multi_operation;
		// Holders that never looked up the multi-select box return here, leaving the field null
		// and nothing to change.
		if (mFileOperationBarIcon == null) {
			return;
		}
		// A null state leaves the icon as it is, since neither branch matches.
		if (operateBarState == OperateBarState.SHOWING) {
			draw = R.drawable.yun_icon_show_file_multi_operation_press;
			mFileOperationBarIcon.setImageResource(draw);
		} else if (operateBarState == OperateBarState.CLICKABLE) {
			draw = R.drawable.yun_selector_show_file_multi_operation;
			mFileOperationBarIcon.setImageResource(draw);
		}
	}

	/**
	 * Package-private, so only code in this package can name these states.
	 */
	enum OperateBarState {
		SHOWING, CLICKABLE
	}
}

/*
 * Lists local File entries as album rows. A directory shows the first file its filter accepts as a
 * cover, along with the number of matching files; a plain file shows its icon, name and extension;
 * a file that no longer exists becomes a placeholder row. FileListAdapter drives initUI and
 * bindViewData: initUI inflates a row and caches a FileItemViewHolder, with operation buttons
 * shown according to FunctionConfig flags. The selection lives in the hosting ScListActivity, the
 * check icon toggles it, and in backup mode a new choice clears all others.
 */
package cn.drasalio.android.filebrowser.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drasalio.android.common.ScListActivity;
import cn.drasalio.android.config.FunctionConfig;
import cn.drasalio.android.filebrowser.FileItemViewHolder;
import cn.drasalio.android.filebrowser.FileListAdapter;
import cn.drasalio.android.filebrowser.activity.LocalFileBrowserActivity;
import cn.drasalio.android.utils.DateUtils;
import cn.drasalio.android.utils.FileNameUtil;
import cn.drasalio.android.utils.FileUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalnedex.R;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class LocalAblumFileListAdapter extends FileListAdapter<File>{

    /**
     * Null when the host is not a LocalFileBrowserActivity, yet bindViewData reads its filter and
     * current action, so rows can only be bound under such a host.
     */
    private LocalFileBrowserActivity activity;

    public LocalAblumFileListAdapter(ScListActivity<File> context, List<File> files) {
        super(context, files);
        if (context instanceof LocalFileBrowserActivity) {
            this.activity = (LocalFileBrowserActivity) context;
        }
    }

    private void setItemVisibility(FileItemViewHolder itemHolder) {
        // If any flag fails to load, a toast is shown and the buttons after it keep the layout's
        // default visibility.
        try {
            itemHolder.mBtnFileDownload.setVisibility(FunctionConfig.getBoolean("FileOptMenu", "ItemDownload") ? View.VISIBLE : View.GONE);
            itemHolder.mBtnFileShare.setVisibility(FunctionConfig.getBoolean("FileOptMenu", "ItemShare") ? View.VISIBLE : View.GONE);
            itemHolder.mBtnFileMove.setVisibility(FunctionConfig.getBoolean("FileOptMenu", "ItemMove") ? View.VISIBLE : View.GONE);
            itemHolder.mBtnFileRename.setVisibility(FunctionConfig.getBoolean("FileOptMenu", "ItemRename") ? View.VISIBLE : View.GONE);
            itemHolder.mBtnFileCopy.setVisibility(FunctionConfig.getBoolean("FileOptMenu", "ItemCopyPath") ? View.VISIBLE : View.GONE);
            itemHolder.mBtnFileDelete.setVisibility(FunctionConfig.getBoolean("FileOptMenu", "ItemDelete") ? View.VISIBLE : View.GONE);
            itemHolder.mBtnFileEdit.setVisibility(FunctionConfig.getBoolean("FileOptMenu", "ItemEdit") ? View.VISIBLE : View.GONE);
            itemHolder.mBtnFileMore.setVisibility(FunctionConfig.getBoolean("FileOptMenu", "ItemMore") ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            mContext.showMsgToast(mContext.getString(R.string.load_function_config_error));
            e.printStackTrace();
        }
    }

    @Override
    protected View initUI(View v) {
        // A non-null view is a recycled row that already carries its holder tag.
        if (v == null) {
            v = View.inflate(mContext, R.layout.yun_local_file_browser_list_item,null);
            FileItemViewHolder holder = new FileItemViewHolder();
            holder.mFileIcon = (ImageView) v.findViewById(R.id.file_icon);
            holder.mFileDownloadState = (ImageView) v.findViewById(R.id.file_state);
            holder.mFileName = (TextView) v.findViewById(R.id.file_name);
            holder.mFileSuffix = (TextView) v.findViewById(R.id.file_suffix);
            holder.mFileMTime = (TextView) v.findViewById(R.id.file_mtime);
            holder.mFileSize = (TextView) v.findViewById(R.id.file_size);
            holder.mDividerLeft = (TextView) v.findViewById(R.id.divider_left);
            holder.mDividerRight = (TextView) v.findViewById(R.id.divider_right);
            holder.mFileOperationBarIcon = (ImageView) v.findViewById(R.id.file_multi_operation);
            holder.mFileContent = (TextView) v.findViewById(R.id.file_item_content);
            holder.mFileOptLayout = (LinearLayout) v.findViewById(R.id.file_opt_layout);
            holder.mBtnFileDownload = (TextView) v.findViewById(R.id.file_opt_download);
            holder.mBtnFileShare = (TextView) v.findViewById(R.id.file_opt_share);
            holder.mBtnFileEdit = (TextView) v.findViewById(R.id.file_opt_edit);
            holder.mBtnFileDelete = (TextView) v.findViewById(R.id.file_opt_delete);
            holder.mBtnFileMore = (TextView) v.findViewById(R.id.file_opt_more);
            holder.mBtnFileMove = (TextView) v.findViewById(R.id.file_opt_move);
            holder.mBtnFileRename = (TextView) v.findViewById(R.id.file_opt_rename);
            holder.mBtnFileCopy = (TextView) v.findViewById(R.id.file_opt_copy_path);
            // Button visibility is decided only when a row is inflated; recycled rows keep it.
            setItemVisibility(holder);
            v.setTag(holder);
        }
        return v;
    }

    @Override
    protected void bindViewData(FileItemViewHolder holder, final File item) {
        if (item.exists()) {
            // Read once here for the initial icon; the click listener checks the selection again
            // at click time.
            final boolean isSelected = mContext.isSelectedContains(item);
            if (item.isDirectory()) {
                File file = new File(item.getPath());
                //过滤文件
                File[] list = file.listFiles(activity.mFileFilter);

                // listFiles returns null when the path cannot be listed, which counts as 0 images.
                // The order of the array is not specified, so the cover is whichever file comes
                // first.
                int imageCount = list == null ? 0 : list.length;
                if (imageCount > 0) {
                    Glide.with(mContext).load(new File(list[0].getPath()))
                            .apply(
                            new RequestOptions()
                            .skipMemoryCache(true)
                            .placeholder(R.drawable.ic_no_photo))
                            .into(holder.mFileIcon);
                }else {
                    holder.mFileIcon.setImageResource(R.drawable.ic_no_photo);
                }
                // For example, a folder "Camera" with 3 accepted files shows "Camera (3)".
                holder.mFileName.setText(item.getName() + " (" + imageCount + ")");
                holder.mFileContent.setText(item.getParent());
                holder.mFileSuffix.setVisibility(View.GONE);

                holder.mDividerLeft.setVisibility(View.GONE);
                holder.mDividerRight.setVisibility(View.GONE);
                holder.mFileContent.setVisibility(View.VISIBLE);

            } else {
                mFileIconHelper.setIcon(item.getAbsolutePath(), holder.mFileIcon);
                String filename = item.getName();
                String ext = FileNameUtil.getExtFromFilename(filename);
                // With an extension, the base name and the upper-cased extension show separately
                // with the left divider. Without one, the full filename shows and the suffix is
                // hidden.
                String name = FileNameUtil.getNameFromFilename(filename);
                // No ext;
                if("".equals(ext)) {
                    holder.mFileName.setText(filename);
                    holder.mFileSuffix.setVisibility(View.GONE);
                    holder.mDividerLeft.setVisibility(View.GONE);
                } else {
                    holder.mFileName.setText(name);
                    holder.mFileSuffix.setVisibility(View.VISIBLE);
                    holder.mFileSuffix.setText(ext.toUpperCase(Locale.getDefault()));
                    holder.mDividerLeft.setVisibility(View.VISIBLE);
                }
                // Files always show the right divider, while directories hide both.
                holder.mDividerRight.setVisibility(View.VISIBLE);
            }

            int bkImgResId = R.drawable.yun_icon_file_unchecked;
            // UPLOAD has no break and falls through to DOWNLOAD, which only makes the icon visible
            // and does not set its image.
            switch (activity.getCurrentAction()) {
                case ACTION_BACKUP:
                    holder.mFileOperationBarIcon.setImageResource(isSelected ? R.drawable.yun_icon_file_checked : bkImgResId);
                    holder.mFileOperationBarIcon.setVisibility(View.VISIBLE);
                    break;
                case ACTION_UPLOAD:
                    holder.mFileOperationBarIcon.setImageResource(isSelected ? R.drawable.yun_icon_file_checked : bkImgResId);
                    item.isDirectory();
                case ACTION_DOWNLOAD:
                    holder.mFileOperationBarIcon.setVisibility(View.VISIBLE);
                    break;
            }

            holder.mFileMTime.setText(DateUtils.formatDateString(item.lastModified()));
            holder.mFileMTime.setVisibility(View.VISIBLE);
            // Directories show an empty size.
            holder.mFileSize.setText(item.isDirectory() ? "" : FileUtils.convertStorage(item.length()));

            holder.mFileOperationBarIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action is read at click time, and only backup mode selects a single
                    // item.
                    boolean isSingleSelect = activity.getCurrentAction().equals(
                            LocalFileBrowserActivity.ActionType.ACTION_BACKUP);
                    // A file deleted since binding ignores the click.
                    if (item.exists()) {
                    if (mContext.isSelectedContains(item)) {
                        ((ImageView) v).setImageResource(R.drawable.yun_icon_file_unchecked);
                        mContext.removeSelected(item);
                    } else {
                        ((ImageView) v).setImageResource(R.drawable.yun_icon_file_checked);
                        if (isSingleSelect) {
                            // Clearing first and then redrawing unchecks every other row before
                            // this item is added, leaving one selection.
                            mContext.clearSelected();
                            notifyDataSetChanged();
                        }
                        mContext.addSelected(item);
                    }
                    }

                }
            });

        }else {
            // A missing file gets the no-photo image and a fixed label, and the select icon,
            // content and time are hidden.
            Glide.with(mContext).load(R.drawable.ic_no_photo)
                    .apply(
                            new RequestOptions()
                            .skipMemoryCache(true)
                            .placeholder(R.drawable.ic_no_photo))
                    .into(holder.mFileIcon);
            holder.mFileName.setText("其他相册");
            holder.mFileOperationBarIcon.setVisibility(View.GONE);
            holder.mFileContent.setVisibility(View.GONE);
            holder.mFileMTime.setVisibility(View.GONE);
            notifyDataSetChanged();
        }
    }

}

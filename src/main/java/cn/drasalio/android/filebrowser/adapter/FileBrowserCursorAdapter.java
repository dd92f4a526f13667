package cn.drasalio.android.filebrowser.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.config.FunctionConfig;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filebrowser.FileItemViewHolder;
import cn.drasalio.android.filebrowser.activity.FileBrowserBasicActivity;
import cn.drasalio.android.filebrowser.util.FileIconHelper;
import cn.drasalio.android.filesync.FileModel;
import cn.drasalio.android.group.GroupModel;
import cn.drasalio.android.trans.TransModel;
import cn.drasalio.android.util.ImageUtil;
import cn.drasalio.android.utils.CacheUtils;
import cn.drasalio.android.utils.DateUtils;
import cn.drasalio.android.utils.FileNameUtil;
import cn.drasalio.android.utils.FileUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.jalnedex.R;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 云盘文件列表适配器
 * Rows come from the file browser's loader: group rows at the root of part 2, file rows
 * (sc_file, they have an "attr" column) and transfer rows (sc_trans), among them the pinned
 * cloud box entry with fid -1.
 */
public class FileBrowserCursorAdapter extends CursorAdapter {

    protected FileBrowserBasicActivity mContext;
    /** Column of the name in group rows; set on each bind of a group row. */
    protected int INDEX_FILE_NAME = -1;
    /** Column indexes by name, one map per table ("sc_file", "sc_trans"). */
    protected Map<String, Map<String, Integer>> mKeyMap = new HashMap<String, Map<String, Integer>>();

    public FileBrowserCursorAdapter(FileBrowserBasicActivity context, Cursor c) {
        // The loader watches the content, so the adapter registers no observer of its own.
        super(context, c, 0);
        mContext = context;
    }

    /**
     * Fills the column map of a table from the cursor's column names, once per cursor.
     */
    protected void initKeyMap(Cursor cursor, String tableKey) {
        if (mKeyMap.containsKey(tableKey)) {
            return;
        }
        Map<String, Integer> columns = new HashMap<String, Integer>();
        String[] names = cursor.getColumnNames();
        for (int i = 0; i < names.length; i++) {
            columns.put(names[i], i);
        }
        mKeyMap.put(tableKey, columns);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // A new cursor may have other columns; the maps are filled again from it.
        mKeyMap.clear();
        return super.swapCursor(newCursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View convertView = View.inflate(mContext, R.layout.yun_file_browser_list_item, null);
        FileItemViewHolder viewHolder = new FileItemViewHolder();
        viewHolder.mFileIcon = (ImageView) convertView.findViewById(R.id.file_icon);
        viewHolder.mFileDownloadState = (ImageView) convertView.findViewById(R.id.file_state);
        viewHolder.mFileName = (TextView) convertView.findViewById(R.id.file_name);
        viewHolder.mFileSuffix = (TextView) convertView.findViewById(R.id.file_suffix);
        viewHolder.mFileMTime = (TextView) convertView.findViewById(R.id.file_mtime);
        viewHolder.mFileSize = (TextView) convertView.findViewById(R.id.file_size);
        viewHolder.mDividerLeft = (TextView) convertView.findViewById(R.id.divider_left);
        viewHolder.mDividerRight = (TextView) convertView.findViewById(R.id.divider_right);
        viewHolder.mFileOperationBarIcon = (ImageView) convertView.findViewById(R.id.file_multi_operation);
        viewHolder.mFileContent = (TextView) convertView.findViewById(R.id.file_item_content);
        viewHolder.mFileOptLayout = (LinearLayout) convertView.findViewById(R.id.file_opt_layout);
        viewHolder.mBtnFileDownload = (TextView) convertView.findViewById(R.id.file_opt_download);
        viewHolder.mBtnFileShare = (TextView) convertView.findViewById(R.id.file_opt_share);
        viewHolder.mBtnFileEdit = (TextView) convertView.findViewById(R.id.file_opt_edit);
        viewHolder.mBtnFileDelete = (TextView) convertView.findViewById(R.id.file_opt_delete);
        viewHolder.mBtnFileMore = (TextView) convertView.findViewById(R.id.file_opt_more);
        viewHolder.mBtnFileMove = (TextView) convertView.findViewById(R.id.file_opt_move);
        viewHolder.mBtnFileRename = (TextView) convertView.findViewById(R.id.file_opt_rename);
        viewHolder.mBtnFileCopy = (TextView) convertView.findViewById(R.id.file_opt_copy_path);
        viewHolder.mFileUploadLayout = (LinearLayout) convertView.findViewById(R.id.file_upload_layout);
        viewHolder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.file_upload_progress);
        viewHolder.mProgressDesc = (TextView) convertView.findViewById(R.id.file_upload_desc);
        setItemVisibility(viewHolder);
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * The buttons of the operation panel follow the function config (FileOptMenu).
     */
    private void setItemVisibility(FileItemViewHolder viewHolder) {
        try {
            viewHolder.mBtnFileDownload.setVisibility(FunctionConfig.getBoolean("FileOptMenu", "ItemDownload") ? View.VISIBLE : View.GONE);
            viewHolder.mBtnFileShare.setVisibility(FunctionConfig.getBoolean("FileOptMenu", "ItemShare") ? View.VISIBLE : View.GONE);
            viewHolder.mBtnFileMove.setVisibility(FunctionConfig.getBoolean("FileOptMenu", "ItemMove") ? View.VISIBLE : View.GONE);
            viewHolder.mBtnFileRename.setVisibility(FunctionConfig.getBoolean("FileOptMenu", "ItemRename") ? View.VISIBLE : View.GONE);
            viewHolder.mBtnFileCopy.setVisibility(FunctionConfig.getBoolean("FileOptMenu", "ItemCopyPath") ? View.VISIBLE : View.GONE);
            viewHolder.mBtnFileDelete.setVisibility(FunctionConfig.getBoolean("FileOptMenu", "ItemDelete") ? View.VISIBLE : View.GONE);
            viewHolder.mBtnFileEdit.setVisibility(FunctionConfig.getBoolean("FileOptMenu", "ItemEdit") ? View.VISIBLE : View.GONE);
            viewHolder.mBtnFileMore.setVisibility(FunctionConfig.getBoolean("FileOptMenu", "ItemMore") ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            mContext.showMsgToast(mContext.getString(R.string.load_function_config_error));
            e.printStackTrace();
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final FileItemViewHolder holder = (FileItemViewHolder) view.getTag();
        // Every state is reset on each bind, since rows are recycled.
        holder.mFileDownloadState.setVisibility(View.INVISIBLE);
        holder.mFileContent.setVisibility(View.GONE);
        holder.mFileUploadLayout.setVisibility(View.GONE);
        holder.mFileOptLayout.setVisibility(View.GONE);
        Glide.with(mContext).clear(holder.mFileIcon);
        holder.mFileIcon.setTag(R.id.file_icon, null);

        // Select part 2 at gid 0 lists the groups
        boolean isRoot = (mContext.mSelectPart == 2 && FileBrowserBasicActivity.mCurrentDirGid == 0L);
        if (isRoot) {
            bindGroupView(holder, cursor);
        } else if (cursor.getColumnIndex("attr") >= 0) {
            initKeyMap(cursor, "sc_file");
            bindFileView(holder, new FileModel(cursor));
        } else {
            initKeyMap(cursor, "sc_trans");
            bindTransView(holder, new TransModel(cursor));
        }
    }

    /**
     * A group (or group root) row: its name with a folder icon, no operations.
     */
    private void bindGroupView(FileItemViewHolder holder, Cursor cursor) {
        INDEX_FILE_NAME = cursor.getColumnIndexOrThrow("name");
        String name = new GroupModel(cursor).getName();
        holder.mFileIcon.setImageResource(R.drawable.yun_icon_folder);
        holder.mFileName.setText(name);
        hideFileDetails(holder);
        holder.mFileOperationBarIcon.setVisibility(View.GONE);
    }

    /**
     * A transfer row: the pinned cloud box entry (fid -1) shows its title only; an upload in this
     * folder shows its progress.
     */
    private void bindTransView(FileItemViewHolder holder, TransModel transModel) {
        String name = transModel.getString("file_name");
        holder.mFileName.setText(name);
        hideFileDetails(holder);
        holder.mFileOperationBarIcon.setVisibility(View.GONE);
        if (transModel.getLong("fid") == -1L) {
            holder.mFileIcon.setImageResource(R.drawable.yun_icon_folder);
            return;
        }
        holder.mFileIcon.setImageResource(FileIconHelper.getFileIcon(FileNameUtil.getExtFromFilename(name)));
        long fileSize = transModel.getLong("size");
        long cursize = transModel.getLong("cursize");
        holder.mFileUploadLayout.setVisibility(View.VISIBLE);
        holder.mProgressBar.setVisibility(View.VISIBLE);
        switch (transModel.getInt("status")) {
            case TransModel.STATUS_WAITING:
                holder.mProgressDesc.setText(mContext.getString(R.string.waitting));
                break;
            case TransModel.STATUS_FAILED:
            case TransModel.STATUS_CAN_NOT_RESUME:
                holder.mProgressBar.setVisibility(View.GONE);
                holder.mProgressDesc.setText(String.format("%s,%s", mContext.getString(R.string.trans_failed),
                        mContext.getString(R.string.see_detail_in_trans_management)));
                break;
            case TransModel.STATUS_RUNNING:
                if (0 == fileSize) {
                    fileSize = 1;
                }
                holder.mProgressBar.setProgress((int) (cursize * 100L / fileSize));
                holder.mProgressDesc.setText(String.format("%s/%s", FileUtils.convertStorage(cursize),
                        FileUtils.convertStorage(fileSize)));
                break;
            case TransModel.STATUS_PAUSED:
                holder.mProgressDesc.setText(mContext.getString(R.string.task_paused));
                break;
            default:
                holder.mProgressDesc.setText("");
                break;
        }
    }

    private void hideFileDetails(FileItemViewHolder holder) {
        holder.mFileSuffix.setVisibility(View.GONE);
        holder.mFileSize.setVisibility(View.GONE);
        holder.mFileMTime.setVisibility(View.GONE);
        holder.mDividerLeft.setVisibility(View.GONE);
        holder.mDividerRight.setVisibility(View.GONE);
    }

    /**
     * A file or folder row: name, size, time, thumbnail and the per-row operation bar.
     */
    private void bindFileView(final FileItemViewHolder itemView, final FileModel fileModel) {
        final FileInfo info = new FileInfo(fileModel);
        final long fid = info.fid;
        itemView.mFileSize.setVisibility(View.GONE);
        itemView.mFileMTime.setVisibility(View.GONE);

        // Screens without a click listener (the folder pickers) have no per-row operations.
        if (mContext.mFileClickListener == null) {
            itemView.mFileOperationBarIcon.setVisibility(View.GONE);
        } else {
            itemView.mFileOperationBarIcon.setVisibility(View.VISIBLE);
            initFileOperationBar(itemView, fid, fileModel);
        }

        // Edit starts disabled and is enabled only for office files; folders lose download.
        itemView.mBtnFileEdit.setEnabled(false);
        if (FileInfo.isFolder(info.attr)) {
            itemView.mFileIcon.setImageResource(R.drawable.yun_icon_folder);
            itemView.mFileName.setText(info.name);
            itemView.mFileSuffix.setVisibility(View.GONE);
            itemView.mDividerLeft.setVisibility(View.GONE);
            itemView.mDividerRight.setVisibility(View.GONE);
            itemView.mBtnFileDownload.setEnabled(false);
        } else {
            if (FileIconHelper.openNormalOfficeValiabe(info.name)) {
                itemView.mBtnFileEdit.setEnabled(true);
            }
            itemView.mBtnFileShare.setEnabled(true);
            itemView.mBtnFileDownload.setEnabled(true);
            itemView.mDividerRight.setVisibility(View.VISIBLE);
            String ext = FileNameUtil.getExtFromFilename(info.name);
            itemView.mFileName.setText(info.name);
            if (info.name != null && !"".equals(ext)) {
                itemView.mFileSuffix.setText(ext.toUpperCase(Locale.getDefault()));
                itemView.mFileSuffix.setVisibility(View.VISIBLE);
                itemView.mDividerLeft.setVisibility(View.VISIBLE);
            } else {
                itemView.mFileSuffix.setText("");
                itemView.mFileSuffix.setVisibility(View.GONE);
                itemView.mDividerLeft.setVisibility(View.GONE);
            }
            itemView.mFileSize.setVisibility(View.VISIBLE);
            itemView.mFileSize.setText(FileUtils.convertStorage(info.size));
            initIcon(itemView, info, ext);
        }
        itemView.mFileMTime.setVisibility(View.VISIBLE);
        itemView.mFileMTime.setText(DateUtils.formatDateString(info.s_mtime));
    }

    /**
     * The type icon is set first and is the placeholder of the thumbnail, so it stays if the
     * thumbnail cannot be loaded.
     */
    private void initIcon(final FileItemViewHolder holder, FileInfo item, String fileExt) {
        final int iconId = FileIconHelper.getFileIcon(fileExt);
        holder.mFileIcon.setImageResource(iconId);
        if (FileIconHelper.openPictureValiable(item.name) || FileIconHelper.openGifValiable(item.name)) {
            GlideUrl url = ImageUtil.getFileThumbUrl(mContext.getServerUrl(), item.gid, item.fid, item.name, 96, 96);
            Glide.with(mContext).load(url)
                    .apply(new RequestOptions().placeholder(iconId).centerCrop().skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().override(96, 96))
                    .into(holder.mFileIcon);
        }
        if (FileIconHelper.openVideoValiabe(item.name)) {
            // Video thumbnails are cached as "<fid>.jpg" in the cache directory.
            String thumbPath = CacheUtils.getCachePath(mContext).getAbsolutePath() + File.separator + item.fid + ".jpg";
            final Long boundFid = item.fid;
            holder.mFileIcon.setTag(R.id.file_icon, boundFid);
            try {
                mContext.mMediaService.getThumb(mContext.getCurrentAccount(), item.fid, fileExt, thumbPath,
                        new BasicCallback(mContext) {
                            @Override
                            protected void updateUI(Result result) {
                                if (!result.isSuccess() || !boundFid.equals(holder.mFileIcon.getTag(R.id.file_icon))) {
                                    return;
                                }
                                String path = result.getBundle().getString("file");
                                if (TextUtils.isEmpty(path)) {
                                    return;
                                }
                                Glide.with(mContext).load(new File(path))
                                        .apply(new RequestOptions().placeholder(iconId).centerCrop().dontAnimate().override(96, 96))
                                        .into(holder.mFileIcon);
                            }
                        });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void initFileOperationBar(final FileItemViewHolder itemView, Long fid, final FileModel fileModel) {
        switch (mContext.getModel()) {
            case NORMAL:
                itemView.mFileOperationBarIcon.setClickable(true);
                itemView.mFileOperationBarIcon.setImageResource(R.drawable.yun_selector_show_file_multi_operation);
                // The panel is open only for the selected row, so it follows the selection.
                boolean selectToggle = mContext.isSelectedContains(fid);
                itemView.mFileOptLayout.setVisibility(selectToggle ? View.VISIBLE : View.GONE);
                itemView.mFileOperationBarIcon.setSelected(selectToggle);
                // The tags are the operation codes that FileClickListener reads.
                itemView.mBtnFileDownload.setTag(0);
                itemView.mBtnFileShare.setTag(4);
                itemView.mBtnFileEdit.setTag(13);
                itemView.mBtnFileMore.setTag(8);
                itemView.mBtnFileMove.setTag(9);
                itemView.mBtnFileRename.setTag(10);
                itemView.mBtnFileCopy.setTag(12);
                itemView.mBtnFileDelete.setTag(1);

                View.OnClickListener listener = mContext.mFileClickListener;
                itemView.mBtnFileDownload.setOnClickListener(listener);
                itemView.mBtnFileShare.setOnClickListener(listener);
                itemView.mBtnFileEdit.setOnClickListener(listener);
                itemView.mBtnFileMore.setOnClickListener(listener);
                itemView.mBtnFileMove.setOnClickListener(listener);
                itemView.mBtnFileRename.setOnClickListener(listener);
                itemView.mBtnFileCopy.setOnClickListener(listener);
                itemView.mBtnFileDelete.setOnClickListener(listener);

                itemView.mFileOperationBarIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemView.mFileOperationBarIcon.setImageResource(R.drawable.yun_icon_show_file_multi_operation_press);
                        mContext.showFileMultiOperationPan(itemView.mFileOptLayout, fileModel, itemView.mFileOperationBarIcon);
                    }
                });
                break;
            case MULTISELECT:
                // In multiselect the row click toggles the selection; the icon is a check box.
                itemView.mFileOperationBarIcon.setClickable(false);
                boolean selected = mContext.isSelectedContains(fid);
                itemView.mFileOperationBarIcon.setImageResource(selected ? R.drawable.yun_icon_file_checked
                        : R.drawable.yun_icon_file_unchecked);
                break;
            default:
                break;
        }
    }
}

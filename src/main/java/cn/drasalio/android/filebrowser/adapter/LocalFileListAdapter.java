/*
 * Binds local java.io.File entries into the shared file-row layout of FileListAdapter. Each row
 * shows the name, an extension badge, the modification time, the size and a check icon. How the
 * check icon looks and behaves depends on the host LocalFileBrowserActivity's current action.
 * Selection state lives in the host ScListActivity (mContext): bindViewData reads it to draw the
 * icon, and the icon's click listener changes it. In backup mode only one file can be selected at
 * a time.
 */
package cn.drasalio.android.filebrowser.adapter;

import android.view.View;
import android.widget.ImageView;

import cn.drasalio.android.common.ScListActivity;
import cn.drasalio.android.filebrowser.FileItemViewHolder;
import cn.drasalio.android.filebrowser.FileListAdapter;
import cn.drasalio.android.filebrowser.activity.LocalFileBrowserActivity;
import cn.drasalio.android.utils.DateUtils;
import cn.drasalio.android.utils.FileNameUtil;
import cn.drasalio.android.utils.FileUtils;

import com.jalnedex.R;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * 文件适配器
 * a list file adapter
 */
public class LocalFileListAdapter extends FileListAdapter<File> {
    /**
     * Host activity that bindViewData and the click listener ask for the current action. It is
     * assigned only when the constructor's context is a LocalFileBrowserActivity.
     */
    private LocalFileBrowserActivity activity;

    public LocalFileListAdapter(ScListActivity<File> context,
                               List<File> filesList) {
        super(context, filesList);

        if(context instanceof LocalFileBrowserActivity){
            activity = (LocalFileBrowserActivity)context;
        }
    }

    @Override
    protected void bindViewData(final FileItemViewHolder holder, final File item) {
        // Selection is read once to draw the icon. The click listener reads it again at tap time,
        // so a toggle always acts on the current state.
        boolean selected = mContext.isSelectedContains(item);

        if (item.isDirectory()) {
            holder.mFileIcon.setImageResource(R.drawable.yun_icon_folder);
            holder.mFileName.setText(item.getName());
            holder.mFileSuffix.setVisibility(View.GONE);

            holder.mDividerLeft.setVisibility(View.GONE);
            holder.mDividerRight.setVisibility(View.GONE);
        } else {
            // For files the icon comes from mFileIconHelper, keyed by the absolute path. Folders
            // always get the fixed folder drawable.
            mFileIconHelper.setIcon(item.getAbsolutePath(), holder.mFileIcon);

            String name = item.getName();
            String ext = FileNameUtil.getExtFromFilename(name);
            String nameNoExt = FileNameUtil.getNameFromFilename(name);

            // With no extension the whole name is shown and the badge is hidden. Otherwise the
            // base name is shown and the badge shows the extension upper-cased in the default
            // locale, so "pdf" is shown as "PDF".
            if ("".equals(ext)) {
                holder.mFileName.setText(name);
                holder.mFileSuffix.setVisibility(View.GONE);

                holder.mDividerLeft.setVisibility(View.GONE);
            } else {
                holder.mFileName.setText(nameNoExt);
                holder.mFileSuffix.setVisibility(View.VISIBLE);
                holder.mFileSuffix.setText(ext.toUpperCase(Locale.getDefault()));

                holder.mDividerLeft.setVisibility(View.VISIBLE);
            }

            // Every file row shows the right divider. The left divider shows only when a suffix
            // badge is visible.
            holder.mDividerRight.setVisibility(View.VISIBLE);
        }

        // Unchecked is the default drawable, but only the backup and upload branches apply it to
        // the icon.
        int drawableId = R.drawable.yun_icon_file_unchecked;
        switch(activity.getCurrentAction()){
            case ACTION_BACKUP:
                drawableId = selected ? R.drawable.yun_icon_file_checked
                        : R.drawable.yun_icon_file_unchecked;
                holder.mFileOperationBarIcon.setImageResource(drawableId);
                break;
            case ACTION_UPLOAD:
                drawableId = selected ? R.drawable.yun_icon_file_checked
                        : R.drawable.yun_icon_file_unchecked;
                holder.mFileOperationBarIcon.setImageResource(drawableId);
                // In upload mode folders get no check icon, so only files can be chosen.
                if(item.isDirectory()){
                    holder.mFileOperationBarIcon.setVisibility(View.GONE);
                }else{
                    holder.mFileOperationBarIcon.setVisibility(View.VISIBLE);
                }
                break;
            case ACTION_DOWNLOAD:
                holder.mFileOperationBarIcon.setVisibility(View.GONE);
                break;
        }

        holder.mFileMTime.setText(DateUtils.formatDateString(item.lastModified()));
        // Folders show an empty size string; files show their length formatted by
        // FileUtils.convertStorage.
        String fileSize = "";
        if(!item.isDirectory())
            fileSize = FileUtils.convertStorage(item.length());
        holder.mFileSize.setText(fileSize);
        // A new listener is set on every bind so that it captures this row's item even after the
        // row view is recycled.
        holder.mFileOperationBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                boolean backup = activity.getCurrentAction()
                        .equals(LocalFileBrowserActivity.ActionType.ACTION_BACKUP);

                // Tapping toggles the selection. A selected item is removed and shown unchecked;
                // any other item is shown checked and added.
                if(mContext.isSelectedContains(item)){
                    ((ImageView)v).setImageResource(R.drawable.yun_icon_file_unchecked);
                    mContext.removeSelected(item);
                }else{
                    ((ImageView)v).setImageResource(R.drawable.yun_icon_file_checked);

                    // backup allows only a single selection
                    if(backup) {
                        // Clearing first and then redrawing makes the other rows rebind as
                        // unchecked. The item is added afterwards, so the new choice is the only
                        // one left selected.
                        mContext.clearSelected();
                        notifyDataSetChanged();
                    }

                    mContext.addSelected(item);

                }
            }
        });
    }
}

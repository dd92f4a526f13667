/*
 * Binds note rows from the provider cursor to file-browser list items, showing each local file's
 * name, type, size, date and an image thumbnail. newView inflates a row and stores a
 * FileItemViewHolder as its tag. bindView reads that tag back, builds a NoteInfo from the current
 * row, and sets the right-hand icon from the activity's select mode and selected set.
 */
package cn.drasalio.note;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import cn.drasalio.android.common.IMultiSelectable;
import cn.drasalio.android.common.ScListActivity;
import cn.drasalio.android.filebrowser.FileItemViewHolder;
import cn.drasalio.android.utils.DateUtils;
import cn.drasalio.android.utils.FileNameUtil;
import cn.drasalio.android.utils.FileUtils;
import cn.drasalio.note.bean.NoteInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalnedex.R;

import java.io.File;
import java.util.Locale;

public class NoteAdapter extends CursorAdapter {
    /**
     * Owning list activity: it holds the selected set and is the context for inflating rows and
     * for Glide.
     */
    private ScListActivity<NoteInfo> mContext;

    public NoteAdapter(ScListActivity<NoteInfo> context, Cursor c) {
        // With autoRequery false the adapter never requeries by itself; NoteListActivity hands it
        // new cursors from its loader.
        super(context, c, false);
        mContext = context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        FileItemViewHolder viewHolder = (FileItemViewHolder) view.getTag();
        NoteInfo mNoteInfo = new NoteInfo(cursor);
        File file = new File(mNoteInfo.lpath);

        viewHolder.mDividerLeft.setVisibility(View.VISIBLE);
        viewHolder.mDividerRight.setVisibility(View.VISIBLE);
        viewHolder.mFileOperationBarIcon.setVisibility(View.VISIBLE);
        // The context must implement IMultiSelectable. The icon is reset on every bind because
        // rows are recycled across modes.
        switch (((IMultiSelectable) context).getModel()) {
            case MULTISELECT:
                // Not clickable in multi-select, so a tap on the icon reaches the row's item
                // click, which toggles the selection.
                viewHolder.mFileOperationBarIcon.setClickable(false);
                boolean isSelected = mContext.isSelectedContains(mNoteInfo);
                viewHolder.mFileOperationBarIcon
                        .setImageResource(isSelected ? R.drawable.yun_icon_file_checked : R.drawable.yun_icon_file_unchecked);
                break;
            case NORMAL:
                viewHolder.mFileOperationBarIcon.setImageResource(R.drawable.yun_cloud_arraw);
                break;
            default:
                break;
        }

        // Rows whose file is missing or is a directory show only the name; the other fields and
        // the image are cleared.
        if (file.isFile()) {
            String fileName = file.getName();
            String suffix = FileNameUtil.getExtFromFilename(fileName);
            String name = FileNameUtil.getNameFromFilename(fileName);
            viewHolder.mFileName.setText(name);
            viewHolder.mFileSuffix.setText(suffix.toUpperCase(Locale.getDefault()));
            viewHolder.mFileSuffix.setVisibility(View.VISIBLE);
            viewHolder.mFileSize.setText(FileUtils.convertStorage(file.length()));
            viewHolder.mFileSize.setVisibility(View.VISIBLE);
            viewHolder.mFileMTime.setText(DateUtils.formatDateString(file.lastModified()));
            viewHolder.mFileMTime.setVisibility(View.VISIBLE);
            // The file itself is loaded as the icon, center-cropped.
            Glide.with(mContext).load(file).apply(new RequestOptions().centerCrop()).into(viewHolder.mFileIcon);
        } else {
            viewHolder.mFileName.setText(FileNameUtil.getNameFromFilename(file.getName()));
            viewHolder.mFileSuffix.setText("");
            viewHolder.mFileSuffix.setVisibility(View.GONE);
            viewHolder.mFileSize.setText("");
            viewHolder.mFileSize.setVisibility(View.GONE);
            viewHolder.mFileMTime.setText("");
            viewHolder.mFileMTime.setVisibility(View.GONE);
            // Cancels any pending load into this recycled icon before blanking it, so a late
            // thumbnail cannot reappear on the wrong row.
            Glide.with(mContext).clear(viewHolder.mFileIcon);
            viewHolder.mFileIcon.setImageDrawable(null);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent; the holder kept as the tag lets bindView skip repeated
        // findViewById calls.
        View view = View.inflate(mContext, R.layout.yun_file_browser_list_item, null);
        FileItemViewHolder holder = new FileItemViewHolder();
        holder.mFileIcon = (ImageView) view.findViewById(R.id.file_icon);
        holder.mFileName = (TextView) view.findViewById(R.id.file_name);
        holder.mFileSuffix = (TextView) view.findViewById(R.id.file_suffix);
        holder.mFileSize = (TextView) view.findViewById(R.id.file_size);
        holder.mFileMTime = (TextView) view.findViewById(R.id.file_mtime);
        holder.mDividerLeft = (TextView) view.findViewById(R.id.divider_left);
        holder.mDividerRight = (TextView) view.findViewById(R.id.divider_right);
        holder.mFileOperationBarIcon = (ImageView) view.findViewById(R.id.file_multi_operation);
        view.setTag(holder);
        return view;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        return super.swapCursor(newCursor);
    }
}

/*
 * Binds cursor rows to grid cells of a file browser. The constructor sizes cells from the display
 * once. newView inflates a cell, keeps its child views in a GridItemView tag and sizes the icon.
 * bindView reads that tag back and takes one of three paths: a name-only listing when the
 * activity's mSelectPart is 2 and its current dir gid is 0, a file row when the cursor has an
 * "attr" column, or a transfer row with progress otherwise. Picture thumbnails come from the
 * server through Glide, and video thumbnails come from the media service, whose callback loads the
 * cached file.
 */
package cn.drasalio.android.filebrowser.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filebrowser.activity.FileBrowserActivity;
import cn.drasalio.android.filebrowser.activity.FileBrowserBasicActivity;
import cn.drasalio.android.filebrowser.util.FileIconHelper;
import cn.drasalio.android.filesync.FileModel;
import cn.drasalio.android.trans.TransModel;
import cn.drasalio.android.util.ImageUtil;
import cn.drasalio.android.utils.CacheUtils;
import cn.drasalio.android.utils.FileNameUtil;
import cn.drasalio.android.utils.FileUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.jalnedex.R;

import java.io.File;

public class FileBrowserGridAdapter extends FileBrowserCursorAdapter {

    /**
     * Set to a quarter of the display width, and newView uses it for both sides of the icon.
     */
    int width ;
    int height;
    public FileBrowserGridAdapter(FileBrowserBasicActivity context, Cursor c) {
        super(context, c);
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Integer division, so a 1080x1920 display gives width 270 and height 384.
        width = size.x/4;
        height = size.y/5;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // newView stored the holder as the tag, so every view this adapter created casts cleanly
        // here.
        final GridItemView itemView = (GridItemView) view.getTag();
        // Cancels any Glide load still pending for this recycled cell, so an old image cannot land
        // over the new row.
        Glide.with(mContext).clear(itemView.mIcon);
        // Clears the video marker so a late thumbnail callback for the cell's previous file fails
        // its tag check.
        itemView.mIcon.setTag(R.id.file_icon, null);

        // Select part 2 at gid 0 lists plain entries by name only
        boolean isRoot = (mContext.mSelectPart == 2 && mContext.mCurrentDirGid == 0L);

        String name;
        String ext;
        int iconid;
        // These stay 0 on the root path; only the file and transfer branches fill them for the
        // icon logic below.
        long gid = 0;
        long fid = 0;
        int attr = 0;


        if(isRoot) {
            // Writes the inherited INDEX_FILE_NAME field on every bind, looking the column up by
            // name each time.
            INDEX_FILE_NAME = cursor.getColumnIndexOrThrow("name");
            name = cursor.getString(INDEX_FILE_NAME);
            ext = FileNameUtil.getExtFromFilename(name);
            // An empty extension is shown as a folder; anything else gets FileIconHelper's icon
            // for that extension.
            if("".equals(ext)) {
                iconid = R.drawable.yun_icon_folder;
                itemView.mIcon.setImageResource(iconid);
            } else {
                iconid = FileIconHelper.getFileIcon(ext);
                itemView.mIcon.setImageResource(iconid);
            }

            itemView.mName.setText(name);
            // Hides every overlay, because a recycled cell may still show them from a file or
            // transfer row.
            itemView.mVideoTypeIcon.setVisibility(View.GONE);
            itemView.mSelectedIcon.setVisibility(View.GONE);
            itemView.mProgressBar.setVisibility(View.GONE);
            itemView.mFileOpt.setVisibility(View.GONE);
        } else {
            // file or trans
            String columns;
            // The presence of an "attr" column tells a file cursor from a transfer cursor, since
            // getColumnIndex returns -1 when the column is missing.
            if(cursor.getColumnIndex("attr") >= 0) {
                itemView.mFileOpt.setVisibility(View.VISIBLE);
                columns = "sc_file";
                // Must run before the mKeyMap lookups below, which read column indexes stored
                // under the same "sc_file" key.
                initKeyMap(cursor,columns);
                //sc_file
                final FileModel fileModel = new FileModel(cursor);
                gid = cursor.getLong(mKeyMap.get(columns).get("gid"));
                fid = cursor.getLong(mKeyMap.get(columns).get("fid"));
                attr = cursor.getInt(mKeyMap.get(columns).get("attr"));
                name = cursor.getString(mKeyMap.get(columns).get("name"));

                itemView.mName.setText(name);
                itemView.mProgressBar.setVisibility(View.GONE);

                // Set icon for selected
                switch (((FileBrowserBasicActivity) context).getModel()) {
                    case MULTISELECT:
                        itemView.mSelectedIcon.setVisibility(View.VISIBLE);
                        boolean isChecked = ((FileBrowserActivity)context).isSelectedContains(fid);
                        itemView.mSelectedIcon.setImageResource(
                                isChecked ? R.drawable.yun_icon_file_checked : R.drawable.yun_icon_file_unchecked);
                        itemView.mFileOpt.setEnabled(false);
                        break;
                    case NORMAL:
                        itemView.mSelectedIcon.setVisibility(View.GONE);
                        itemView.mFileOpt.setEnabled(true);
                        break;
                }

                // A new listener is set on every bind so the dialog always gets the model of the
                // row shown now, not one from before recycling.
                itemView.mFileOpt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemView.mFileOpt.setImageResource(R.drawable.yun_icon_show_file_multi_operation_press);
                        mContext.showGridModelMoreOptDlg(fileModel,itemView.mFileOpt);
                    }
                });
            }else {
                // Transfer rows have no options button.
                itemView.mFileOpt.setVisibility(View.GONE);
                columns = "sc_trans";
                initKeyMap(cursor,columns);
                //sc_trans
                TransModel transModel = new TransModel(cursor);
                // fid takes the parent column and attr is fixed to the plain-file attribute, so
                // the thumbnail requests below use the parent id.
                gid = transModel.getLong("gid");
                fid = transModel.getLong("parent");
                attr = FileInfo.FILE_ATTR_FILE;
                name = transModel.getString("file_name");
                long fileSize = transModel.getLong("size");
                int status = transModel.getInt("status");
                long cursize = transModel.getLong("cursize");
                // Visible by default; only the failed states hide it again.
                itemView.mProgressBar.setVisibility(View.VISIBLE);
                switch (status) {
                    case TransModel.STATUS_WAITING:
                        itemView.mName.setText(this.mContext.getString(R.string.waitting));
                        break;
                    case TransModel.STATUS_FAILED:
                    case TransModel.STATUS_CAN_NOT_RESUME:
                        itemView.mProgressBar.setVisibility(View.GONE);
                        itemView.mName.setText(String.format("%s,%s", this.mContext.getString(R.string.trans_failed),
                                this.mContext.getString(R.string.see_detail_in_trans_management)));
                        break;
                    case TransModel.STATUS_RUNNING:
                        if(0 == fileSize) {
                            // Avoids division by zero below; with size forced to 1, a transfer
                            // that has not started shows 0%.
                            fileSize = 1;
                        }
                        // The 100l makes the product a long so large sizes cannot overflow int
                        // before dividing, e.g. 512000 of 1024000 gives 51200000 / 1024000 = 50.
                        itemView.mProgressBar.setProgress((int) (cursize*100l / fileSize));
                        itemView.mName.setText(String.format("%s/%s", FileUtils.convertStorage(cursize), FileUtils.convertStorage(fileSize)));
                        break;
                    case TransModel.STATUS_PAUSED:
                        itemView.mName.setText(this.mContext.getString(R.string.task_paused));
                        break;
                }
            }

            if(FileInfo.isFolder(attr)) {
                itemView.mVideoTypeIcon.setVisibility(View.GONE);
                itemView.mIcon.setImageResource(R.drawable.yun_icon_folder);

            } else {
                ext = FileNameUtil.getExtFromFilename(name);
                iconid = FileIconHelper.getFileIcon(ext);
                itemView.mIcon.setImageResource(iconid);

                // Photo show
                if (FileIconHelper.openPictureValiable(name) || FileIconHelper.openGifValiable(name)) {

                    GlideUrl fileUrl = ImageUtil.getFileThumbUrl(mContext.getServerUrl(), gid, fid, name, 96, 96);
                    Glide.with(mContext).load(fileUrl)
                            .apply(new com.bumptech.glide.request.RequestOptions().placeholder(iconid).centerCrop().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().override(96, 96))
                            .into(itemView.mIcon);
                }
                // Video show
                if (FileIconHelper.openVideoValiabe(name)) {
                    // The thumbnail is cached as "<fid>.jpg" in the app cache directory, so the
                    // same file reuses one path.
                    String filePath = CacheUtils.getCachePath(mContext).getAbsolutePath() + File.separator + fid + ".jpg";
                    // Boxed so that equals compares by value with the Long stored in the tag; a
                    // tag cleared to null never matches.
                    final Long thumbFid = fid;
                    itemView.mIcon.setTag(R.id.file_icon, thumbFid);
                    try {
                        mContext.mMediaService.getThumb(mContext.getCurrentAccount(), fid, ext,filePath, new BasicCallback(mContext){

                            @Override
                            protected void updateUI(Result result) {
                                // On failure or an empty path the cell keeps the type icon set
                                // above.
                                if (!result.isSuccess()) {
                                    return;
                                }

                                final String path = result.getBundle().getString("file");
                                if (TextUtils.isEmpty(path)) {
                                    return;
                                }
                                // The callback may arrive after the cell has been recycled, so it
                                // only loads if the icon view still belongs to this file.
                                if (!thumbFid.equals(itemView.mIcon.getTag(R.id.file_icon))) {
                                    return;
                                }
                                Glide.with(mContext).load(new File(path))
                                        .apply(new com.bumptech.glide.request.RequestOptions().placeholder(iconid).centerCrop().dontAnimate().override(96,96))
                                        .into(itemView.mIcon);
                            }
                        });
                    } catch (RemoteException e) {
                        // If the remote media service call fails, the cell keeps its type icon.
                        e.printStackTrace();
                    }
                } else {
                    // Non-video files hide the video marker that a recycled cell may have shown.
                    itemView.mVideoTypeIcon.setVisibility(View.GONE);
                }
            }
        }

    }
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with a null parent; bindView fills it later, once the holder is in the tag.
        View item = View.inflate(mContext, R.layout.yun_file_browser_grid_item,null);
        GridItemView holder = new GridItemView();
        holder.mIcon = (ImageView) item.findViewById(R.id.file_icon);
        holder.mName = (TextView) item.findViewById(R.id.file_name);
        holder.mVideoTypeIcon = (ImageView) item.findViewById(R.id.file_video);
        holder.mSelectedIcon = (ImageView) item.findViewById(R.id.file_multi_operation);
        holder.mProgressBar = (CircularProgressBar) item.findViewById(R.id.file_upload_progress_bar);
        holder.mFileOpt = (ImageView) item.findViewById(R.id.file_opt_more);
        item.setTag(holder);

        ViewGroup.LayoutParams imageParams = holder.mIcon.getLayoutParams();
        // The icon is square, with width on both sides.
        imageParams.width = width;
        imageParams.height = width;
        holder.mIcon.setLayoutParams(imageParams);
        ViewGroup.LayoutParams progressParams = holder.mProgressBar.getLayoutParams();
        // Two thirds of the icon width with integer math, e.g. 270/3*2 = 180.
        progressParams.width = width/3*2;
        holder.mProgressBar.setLayoutParams(progressParams);
        return item;
    }
}

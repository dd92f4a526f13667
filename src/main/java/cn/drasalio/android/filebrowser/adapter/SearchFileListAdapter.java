/*
 * Binds search results, keyed by Long file id, into the shared file-row layout. For each row a
 * FileSearchAdapterDelegate supplies the search mode and that id's data object: a FileInfo for
 * name search, or a FullTextSearchInfo carrying a matched path for full-text search. Both views
 * call initIcon, which sets a type icon and then loads an image thumbnail through Glide or a video
 * thumbnail through the media service. Both also call initFileOperationBar, which wires either the
 * per-row action buttons or the multi-select check, depending on the activity's model. mIconFids
 * records which file each holder last got an icon for, so a late video-thumbnail callback for a
 * recycled row is dropped.
 */
package cn.drasalio.android.filebrowser.adapter;

import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.common.ScListActivity;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filebrowser.FileItemViewHolder;
import cn.drasalio.android.filebrowser.FileListAdapter;
import cn.drasalio.android.filebrowser.activity.FileBrowserBasicActivity;
import cn.drasalio.android.filebrowser.util.FileIconHelper;
import cn.drasalio.android.filesync.FileModel;
import cn.drasalio.android.util.ImageUtil;
import cn.drasalio.android.utils.CacheUtils;
import cn.drasalio.android.utils.DateUtils;
import cn.drasalio.android.utils.FileNameUtil;
import cn.drasalio.android.utils.FileUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.drasalio.client.model.FullTextSearchInfo;
import com.jalnedex.R;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 文件适配器
 * a list file adapter
 */
public class SearchFileListAdapter extends FileListAdapter<Long> {
    /**
     * Optional and set through setFileSearchAdapterDelegate; every use is null-checked.
     */
    private FileSearchAdapterDelegate mFileSearchAdapterDelegate;

    /**
     * The file id each row's icon was last bound to.
     */
    private final Map<FileItemViewHolder, Long> mIconFids = new WeakHashMap<FileItemViewHolder, Long>();

    public SearchFileListAdapter(ScListActivity<Long> context,
                              List<Long> filesList) {
        super(context, filesList);
    }

    @Override
    protected void bindViewData(final FileItemViewHolder holder, final Long fid) {
        // Without a delegate the mode stays Text and no data is fetched, so normalSearchView gets
        // null and leaves the row as it was.
        SearchMode mode = SearchMode.Text;
        if(mFileSearchAdapterDelegate!= null){
            mode = mFileSearchAdapterDelegate.getSearchMode();
        }

        switch (mode){
            case Text:
                FileInfo info = null;
                if(mFileSearchAdapterDelegate!=null){
                    // If the delegate returns null or an object of the wrong type, info stays null
                    // and the view method returns before touching the row.
                    Object object = mFileSearchAdapterDelegate.getDataInfo(mode,fid);
                    if(object instanceof FileInfo){
                        info = (FileInfo)object;
                    }
                }
                normalSearchView(holder,info);
                break;
            case FullText:
                FullTextSearchInfo serchInfo = null;
                if(mFileSearchAdapterDelegate!=null){
                    Object object = mFileSearchAdapterDelegate.getDataInfo(mode,fid);
                    if(object instanceof FullTextSearchInfo){
                        serchInfo = (FullTextSearchInfo)object;
                    }
                }
                fullTextSearchView(holder,serchInfo);
                break;
            default:
                break;
        }
    }


    private void normalSearchView(final FileItemViewHolder holder,final FileInfo item){
        if(item == null){
            return;
        }
        // Visibilities are reset on every bind because a holder may last have shown a folder, a
        // file or a full-text row.
        holder.mFileDownloadState.setVisibility(View.INVISIBLE);
        holder.mFileOperationBarIcon.setVisibility(View.VISIBLE);
        holder.mFileContent.setVisibility(View.GONE);
        holder.mFileSize.setVisibility(View.GONE);
        holder.mFileMTime.setVisibility(View.GONE);

        initFileOperationBar(holder,item.fid,item);

        // Edit is disabled first and re-enabled only for files that
        // FileIconHelper.openNormalOfficeValiabe accepts.
        holder.mBtnFileEdit.setEnabled(false);

        if (FileInfo.isFolder(item.attr)) {
            // Removing the entry makes a pending video callback from this holder's previous file
            // see a mismatch. Clearing the Glide request stops an earlier image load from
            // replacing the folder icon.
            mIconFids.remove(holder);
            Glide.with(this.mContext).clear(holder.mFileIcon);
            holder.mFileIcon.setImageResource(R.drawable.yun_icon_folder);
            holder.mFileName.setText(item.name);
            holder.mFileSuffix.setVisibility(View.GONE);

            holder.mDividerLeft.setVisibility(View.GONE);
            holder.mDividerRight.setVisibility(View.GONE);

            holder.mBtnFileDownload.setEnabled(false);
        } else {

            if (FileIconHelper.openNormalOfficeValiabe(item.name)) {
                //文件属性页可编辑.txt或纯office的文本文件
                holder.mBtnFileEdit.setEnabled(true);
            }

            holder.mBtnFileShare.setEnabled(true); // 分享按钮
            holder.mBtnFileDownload.setEnabled(true);

            holder.mDividerRight.setVisibility(View.VISIBLE);

            String ext = FileNameUtil.getExtFromFilename(item.name);

            String name = item.name;
            if (name != null && !"".equals(ext)) {
                holder.mFileName.setText(name);
                holder.mFileSuffix.setText(ext.toUpperCase(Locale.getDefault()));
            } else {
                holder.mFileName.setText(item.name);
                holder.mFileSuffix.setText("");
            }

            // Search rows always hide the suffix badge and the left divider.
            holder.mFileSuffix.setVisibility(View.GONE);
            holder.mDividerLeft.setVisibility(View.GONE);

            holder.mFileSize.setVisibility(View.VISIBLE);
            holder.mFileSize.setText(FileUtils.convertStorage(item.size));
            initIcon(holder,item,ext);
        }

        CharSequence cs = null;
        if(mFileSearchAdapterDelegate != null ){
            // The delegate's highlighted form of the name replaces the plain name set above.
            cs = mFileSearchAdapterDelegate.getHighLineText(item.name);
        }
        holder.mFileName.setText(cs);
        holder.mFileMTime.setVisibility(View.VISIBLE);
        String mtime = DateUtils.formatDateString(item.s_mtime);
        holder.mFileMTime.setText(mtime);
    }

    private void fullTextSearchView(final FileItemViewHolder holder,final FullTextSearchInfo item){
        // The row is left untouched when the result or its FileInfo is missing.
        if((item == null) || (item.getFileInfo() == null)){
            return;
        }
        FileInfo fileInfo = item.getFileInfo();

        // Every visibility is set explicitly because a recycled holder may last have shown a
        // Text-mode row with other settings.
        holder.mFileIcon.setVisibility(View.VISIBLE);
        holder.mFileName.setVisibility(View.VISIBLE);
        holder.mFileMTime.setVisibility(View.VISIBLE);
        holder.mFileOperationBarIcon.setVisibility(View.VISIBLE);
        holder.mFileDownloadState.setVisibility(View.GONE);
        holder.mFileSuffix.setVisibility(View.GONE);// 文件后缀
        holder.mFileSize.setVisibility(View.VISIBLE); //文件大小
        holder.mDividerLeft.setVisibility(View.GONE);//左分割线
        holder.mDividerRight.setVisibility(View.VISIBLE);//右分割线

        String ext = FileNameUtil.getExtFromFilename(fileInfo.name);
        initIcon(holder,fileInfo,ext);
        initFileOperationBar(holder, fileInfo.fid, fileInfo);

        CharSequence fileNameCh = null;
        CharSequence pathNameCh = null;
        if(mFileSearchAdapterDelegate != null ){
            fileNameCh = mFileSearchAdapterDelegate.getHighLineText(fileInfo.name);
            // The matched path is highlighted the same way and shown in the content line below the
            // name.
            pathNameCh = mFileSearchAdapterDelegate.getHighLineText(item.getPath());
        }

        holder.mFileName.setText(fileNameCh);
        //显示内容
        holder.mFileContent.setText(pathNameCh);

        String mtime = DateUtils.formatDateString(fileInfo.s_mtime);
        holder.mFileMTime.setText(mtime);
        holder.mFileSize.setText(FileUtils.convertStorage(fileInfo.size));
        holder.mFileContent.setVisibility(View.VISIBLE);
    }


    private void initIcon(final FileItemViewHolder holder,final FileInfo item,String fileExt){
        //判断是否为图片，并缩略图显示
        final int iconId = FileIconHelper.getFileIcon(fileExt);
        final Long boundFid = Long.valueOf(item.fid);
        // The fid is recorded before any async work starts, because the video callback compares
        // against it.
        mIconFids.put(holder, boundFid);
        // Cancels any earlier Glide request on this ImageView so that an old load cannot overwrite
        // the new icon.
        Glide.with(this.mContext).clear(holder.mFileIcon);
        holder.mFileIcon.setImageResource(iconId);
        if (FileIconHelper.openPictureValiable(item.name) || FileIconHelper.openGifValiable(item.name)) {
            // Image and GIF thumbnails are fetched from the server at 96×96, kept out of the
            // memory cache but cached on disk.
            GlideUrl url = ImageUtil.getFileThumbUrl(this.mContext.getServerUrl(),
                    item.gid, item.fid, item.name, 96, 96);
            Glide.with(this.mContext).load(url).apply((new RequestOptions()
                    .placeholder(iconId).centerCrop().skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate())
                    .override(96, 96)).into(holder.mFileIcon);
        }

        //判断是否为视频缩略图显示
        if (FileIconHelper.openVideoValiabe(item.name)) {
            // The video thumbnail is written to the cache directory as the fid plus ".jpg"; fid 42
            // gives "<cache>/42.jpg".
            final String thumbPath = CacheUtils.getCachePath(this.mContext).getAbsolutePath() +
                    File.separator
                    + item.fid + ".jpg";
            try {
                // On a RemoteException the trace is printed and the type icon stays.
                mContext.mMediaService.getThumb(mContext.getCurrentAccount(),
                        item.fid, fileExt, thumbPath, new BasicCallback(mContext){

                            @Override
                            protected void updateUI(Result r) {
                                // The callback writes into the holder captured at bind time only
                                // while the row is still bound to the same file.
                                if (!boundFid.equals(mIconFids.get(holder))) {
                                    // Example: a holder bound to fid 42 is rebound to fid 57
                                    // before the callback runs. mIconFids then holds 57, and since
                                    // 42 does not equal 57 the result is dropped.
                                    return;
                                }
                                if (!r.isSuccess()) { //如果下载失败，那么使用原来的图标显示
                                    return;
                                }

                                // The saved path is read from the result bundle under "file"; an
                                // empty value keeps the type icon.
                                String savedThumbPath = r.getBundle().getString("file");
                                if (TextUtils.isEmpty(savedThumbPath)){
                                    return;
                                }
                                Glide.with(SearchFileListAdapter.this.mContext).load(new File(savedThumbPath)).
                                        apply((new RequestOptions()
                                                .placeholder(iconId).centerCrop().dontAnimate())
                                                .override(96, 96)).into(holder.mFileIcon);
                            }
                        });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void initFileOperationBar (final FileItemViewHolder itemView, Long fid, final FileInfo fileInfo) {

        // The host activity's model selects between the action-button bar (NORMAL) and a plain
        // check mark (MULTISELECT).
        switch (mContext.getModel()) {
            case NORMAL:
                itemView.mFileOperationBarIcon.setImageResource(R.drawable.yun_selector_show_file_multi_operation);
                // In normal mode, membership in the selection set decides whether the row's option
                // layout is expanded and whether the bar icon shows as selected.
                boolean selectToggle = mContext.isSelectedContains(fid);
                itemView.mFileOptLayout.setVisibility(selectToggle ? View.VISIBLE : View.GONE);
                itemView.mFileOperationBarIcon.setSelected(selectToggle);
                // Each action button gets a distinct integer tag, and the same delegate-supplied
                // listener is attached to all of them below.
                itemView.mBtnFileDownload.setTag(Integer.valueOf(0));

                itemView.mBtnFileShare.setTag(Integer.valueOf(4));

                itemView.mBtnFileEdit.setTag(Integer.valueOf(13));

                itemView.mBtnFileMore.setTag(Integer.valueOf(8));
                itemView.mBtnFileMove.setTag(Integer.valueOf(9));
                itemView.mBtnFileRename.setTag(Integer.valueOf(10));
                itemView.mBtnFileCopy.setTag(Integer.valueOf(12));
                itemView.mBtnFileDelete.setTag(Integer.valueOf(1));

                View.OnClickListener listener = null;
                // With no delegate the listener stays null, and the buttons are given no click
                // handler.
                if(mFileSearchAdapterDelegate != null ){
                    listener = mFileSearchAdapterDelegate.getFunctionClickListener();
                }

                // 设置运行时各种操作的处理函数,可以统一在此处处理，
                itemView.mBtnFileDownload.setOnClickListener(listener);
                itemView.mBtnFileShare.setOnClickListener(listener);
                itemView.mBtnFileEdit.setOnClickListener(listener);
                itemView.mBtnFileMore.setOnClickListener(listener);
                itemView.mBtnFileMove.setOnClickListener(listener);
                itemView.mBtnFileRename.setOnClickListener(listener);
                itemView.mBtnFileCopy.setOnClickListener(listener);
                itemView.mBtnFileDelete.setOnClickListener(listener);

                // The click shows the pressed icon and asks the activity to show the operation
                // panel for a FileModel of this file. This requires the context to be a
                // FileBrowserBasicActivity.
                itemView.mFileOperationBarIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        itemView.mFileOperationBarIcon.setImageResource(R.drawable.yun_icon_show_file_multi_operation_press);
                        //show multi operation bar

                        FileModel fileModel = new FileModel(mContext.getContentResolver(), fileInfo);
                        ((FileBrowserBasicActivity) mContext).showFileMultiOperationPan(itemView.mFileOptLayout, fileModel, itemView.mFileOperationBarIcon);
                    }
                });
                break;
            case MULTISELECT:
                // In multi-select mode the bar icon is a non-clickable check mark that reflects
                // the selection.
                itemView.mFileOperationBarIcon.setClickable(false);
                boolean selected = mContext.isSelectedContains(fid);
                itemView.mFileOperationBarIcon.setImageResource(selected ? R.drawable.yun_icon_file_checked
                        : R.drawable.yun_icon_file_unchecked);

                break;
            default:
                break;
        }
    }

    public void setFileSearchAdapterDelegate(FileSearchAdapterDelegate delegate){
        mFileSearchAdapterDelegate = delegate;
    }

    /**
     * Text results resolve to FileInfo; FullText results resolve to FullTextSearchInfo.
     */
    public enum SearchMode{
        Text,
        FullText
    }

    /**
     * getDataInfo returns the object for an id in the given mode, and getHighLineText returns the
     * display text with the match highlighted.
     */
    public static interface FileSearchAdapterDelegate{
        public Object getDataInfo(SearchMode mode, long itemId);
        public SearchMode getSearchMode();
        public View.OnClickListener getFunctionClickListener();
        public CharSequence getHighLineText(String info);
    }



}

/*
 * Binds one favorite-list row from a fid: it looks the file up in FavoriteBrowserActivity, sets
 * the row's action controls for the activity's select mode, and fills in the name, suffix, size,
 * icon and modification time. Picture and GIF rows load a small server thumbnail with Glide. Video
 * rows ask the media service for a thumbnail file and load it when the callback returns. Row
 * holders are recycled, so every bind resets each view an earlier bind may have changed, and
 * mBoundFids lets the late video callback tell whether its row still shows the same fid.
 */
package cn.drasalio.favorite;

import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;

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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.jalnedex.R;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;

public class FavoriteListAdapter extends FileListAdapter<Long> {

    // The fid each holder was last bound to, so that late callbacks can tell a recycled row.
    private final WeakHashMap<FileItemViewHolder, Long> mBoundFids = new WeakHashMap<FileItemViewHolder, Long>();

    /**
     * objects is the activity's ordered fid list, and the adapter's items are these fids.
     */
    public FavoriteListAdapter(ScListActivity<Long> context,
                               List<Long> objects) {
        super(context, objects);
    }

    /**
     * The fid is recorded before the lookup, so even a row whose file is missing drops a pending
     * thumbnail meant for its previous fid. Such a row then returns with its views as last bound.
     */
    @Override
    protected void bindViewData(final FileItemViewHolder itemView, final Long fid) {
        mBoundFids.put(itemView, fid);
        final FileInfo info = ((FavoriteBrowserActivity) mContext).getSFileInfoByFid(fid);
        if (info == null) {
            return;
        }
        // Size and time start hidden; further down, size is shown again only for files and time
        // for every row.
        itemView.mFileDownloadState.setVisibility(View.INVISIBLE);
        itemView.mFileOperationBarIcon.setVisibility(View.VISIBLE);
        itemView.mFileSize.setVisibility(View.GONE);
        itemView.mFileMTime.setVisibility(View.GONE);
        boolean shouldSelect;
        switch (mContext.getModel()) {
            // In multi-select mode the operation icon is a non-clickable checkbox that reflects
            // the activity's selection.
            case MULTISELECT:
                itemView.mFileOperationBarIcon.setClickable(false);
                shouldSelect = mContext.isSelectedContains(fid);
                itemView.mFileOperationBarIcon
                        .setImageResource(shouldSelect ? R.drawable.yun_icon_file_checked
                                : R.drawable.yun_icon_file_unchecked);
                break;
            // In normal mode, a selected row has its action panel expanded. Each button gets its
            // own tag and the same mFileClickListener, so the tag is what tells them apart. Tags
            // and listeners are set on every bind because holders are reused.
            case NORMAL:
                itemView.mFileOperationBarIcon
                        .setImageResource(R.drawable.yun_selector_show_file_multi_operation);

                shouldSelect = mContext.isSelectedContains(fid);
                itemView.mFileOptLayout.setVisibility(shouldSelect ? View.VISIBLE : View.GONE);
                itemView.mFileOperationBarIcon.setSelected(shouldSelect);

                itemView.mBtnFileDownload.setTag(0);
                itemView.mBtnFileShare.setTag(4);
                itemView.mBtnFileEdit.setTag(13);
                itemView.mBtnFileMore.setTag(8);
                itemView.mBtnFileMove.setTag(9);
                itemView.mBtnFileRename.setTag(10);
                itemView.mBtnFileCopy.setTag(12);
                itemView.mBtnFileDelete.setTag(1);

                itemView.mBtnFileDownload.setOnClickListener(((FileBrowserBasicActivity) mContext).mFileClickListener);
                itemView.mBtnFileShare.setOnClickListener(((FileBrowserBasicActivity) mContext).mFileClickListener);
                itemView.mBtnFileEdit.setOnClickListener(((FileBrowserBasicActivity) mContext).mFileClickListener);
                itemView.mBtnFileMore.setOnClickListener(((FileBrowserBasicActivity) mContext).mFileClickListener);
                itemView.mBtnFileMove.setOnClickListener(((FileBrowserBasicActivity) mContext).mFileClickListener);
                itemView.mBtnFileRename.setOnClickListener(((FileBrowserBasicActivity) mContext).mFileClickListener);
                itemView.mBtnFileCopy.setOnClickListener(((FileBrowserBasicActivity) mContext).mFileClickListener);
                itemView.mBtnFileDelete.setOnClickListener(((FileBrowserBasicActivity) mContext).mFileClickListener);
                // Tapping the icon shows its pressed image and asks the activity to open the
                // action panel for a FileModel built from this row's FileInfo.
                itemView.mFileOperationBarIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemView.mFileOperationBarIcon.setImageResource(R.drawable.yun_icon_show_file_multi_operation_press);
                        FileModel sfile = new FileModel(mContext.getContentResolver(), info);
                        ((FileBrowserBasicActivity) mContext).showFileMultiOperationPan(itemView.mFileOptLayout, sfile, itemView.mFileOperationBarIcon);
                    }
                });
                break;
            default:
                break;
        }
        // Edit starts disabled on every bind and is enabled below only for files that
        // FileIconHelper accepts as office documents.
        itemView.mBtnFileEdit.setEnabled(false);
        // Cancels any Glide request still pending for this recycled icon, so an earlier row's
        // thumbnail cannot land on it after the new icon is set.
        Glide.with(mContext).clear(itemView.mFileIcon);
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
            final String ext = FileNameUtil
                    .getExtFromFilename(info.name);
            // A non-empty extension is shown separately in upper case using the default locale, so
            // "pdf" appears as "PDF". Otherwise the suffix and its left divider are hidden.
            if (info.name != null && !"".equals(ext)) {
                itemView.mFileName.setText(info.name);
                itemView.mFileSuffix.setText(ext.toUpperCase(Locale.getDefault()));
                itemView.mFileSuffix.setVisibility(View.VISIBLE);
                itemView.mDividerLeft.setVisibility(View.VISIBLE);
            } else {
                itemView.mFileName.setText(info.name);
                itemView.mFileSuffix.setText("");
                itemView.mFileSuffix.setVisibility(View.GONE);
                itemView.mDividerLeft.setVisibility(View.GONE);
            }
            itemView.mFileSize.setVisibility(View.VISIBLE);
            itemView.mFileSize.setText(FileUtils
                    .convertStorage(info.size));

            // The type icon is set first and also serves as Glide's placeholder while a thumbnail
            // loads.
            final int iconResID = FileIconHelper.getFileIcon(ext);
            itemView.mFileIcon.setImageResource(iconResID);
            if (FileIconHelper.openPictureValiable(info.name) || FileIconHelper.openGifValiable(info.name)) {
                // Requests a 96 by 96 server thumbnail and skips both the memory and disk caches,
                // so every bind fetches it again.
                GlideUrl glideUrl = ImageUtil.getFileThumbUrl(mContext.getServerUrl(), info.gid, info.fid, info.name, 96, 96);
                Glide.with(mContext).load(glideUrl)
                        .apply(new RequestOptions()
                                .placeholder(iconResID)
                                .centerCrop()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .dontAnimate()
                                .override(96, 96))
                        .into(itemView.mFileIcon);
            }

            if (FileIconHelper.openVideoValiabe(info.name)) {
                // The thumbnail is written under the cache directory as "<fid>.jpg". The callback
                // loads whatever path the service returns in "file" and ignores a failure or an
                // empty path.
                String filePath = CacheUtils.getCachePath(mContext).getAbsolutePath() + File.separator + info.fid + ".jpg";
                try {
                    mContext.mMediaService.getThumb(mContext.getCurrentAccount(), info.fid, ext, filePath,
                            new BasicCallback(mContext) {
                                @Override
                                protected void updateUI(Result result) {
                                    if (!result.isSuccess()) {
                                        return;
                                    }
                                    String filePath = result.getBundle().getString("file");
                                    if (TextUtils.isEmpty(filePath)) {
                                        return;
                                    }
                                    // The callback can arrive after the row has been recycled for
                                    // another fid, in which case it is ignored.
                                    if (!fid.equals(mBoundFids.get(itemView))) {
                                        return;
                                    }
                                    Glide.with(mContext).load(new File(filePath))
                                            .apply(new RequestOptions()
                                                    .placeholder(iconResID)
                                                    .centerCrop()
                                                    .dontAnimate()
                                                    .override(96, 96))
                                            .into(itemView.mFileIcon);
                                }
                            });
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        // Modification time is shown for folders and files alike, formatted from s_mtime.
        itemView.mFileMTime.setVisibility(View.VISIBLE);
        String mtime = DateUtils.formatDateString(info.s_mtime);
        itemView.mFileMTime.setText(mtime);
    }
}

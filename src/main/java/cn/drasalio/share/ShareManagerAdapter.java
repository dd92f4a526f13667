/*
 * Fills a reused file-list row with one share link. The icon and suffix come from the share name's
 * extension, the password goes in the size slot and the expiry date in the time slot. Expired
 * links are shown in red.
 */
package cn.drasalio.share;

import android.text.TextUtils;
import android.view.View;

import cn.drasalio.android.common.ScListActivity;
import cn.drasalio.android.filebrowser.FileItemViewHolder;
import cn.drasalio.android.filebrowser.FileListAdapter;
import cn.drasalio.android.filebrowser.util.FileIconHelper;
import cn.drasalio.android.share.ShareInfo;
import cn.drasalio.android.utils.DateUtils;
import cn.drasalio.android.utils.FileNameUtil;

import com.jalnedex.R;

import java.util.List;

public class ShareManagerAdapter extends FileListAdapter<ShareInfo> {

    public ShareManagerAdapter(ScListActivity<ShareInfo> activity, List<ShareInfo> data) {
        super(activity, data);
    }

    @Override
    protected void bindViewData(FileItemViewHolder vHolder, ShareInfo data) {
        ShareInfo pinfo = data;
        // Rows are recycled, so every visibility and the name color are reset on each bind before
        // the branches below change them.
        vHolder.mDividerLeft.setVisibility(View.VISIBLE);
        vHolder.mDividerRight.setVisibility(View.VISIBLE);
        vHolder.mFileSuffix.setVisibility(View.VISIBLE);
        vHolder.mFileOperationBarIcon.setImageResource(R.drawable.yun_cloud_arraw);
        vHolder.mFileOperationBarIcon.setVisibility(View.VISIBLE);

        String ext = FileNameUtil.getExtFromFilename(pinfo.mShareName);
        int resId = FileIconHelper.getFileIcon(ext);
        vHolder.mFileIcon.setImageResource(resId);
        vHolder.mFileName.setText(pinfo.mShareName);
        // A name with no extension gets a generic label instead of an empty suffix.
        if (TextUtils.isEmpty(ext)) {
            vHolder.mFileSuffix.setText(mContext.getString(R.string.link_list_multi));
        } else {
            vHolder.mFileSuffix.setText(ext);
        }

        if (!TextUtils.isEmpty(pinfo.mSharePass)) {
            vHolder.mFileSize.setText(mContext.getString(R.string.download_link_pass) + pinfo.mSharePass);
            vHolder.mFileSize.setVisibility(View.VISIBLE);
            vHolder.mDividerRight.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the row's spacing the same whether or not a
            // password exists.
            vHolder.mFileSize.setVisibility(View.INVISIBLE);
            vHolder.mDividerRight.setVisibility(View.INVISIBLE);
        }

        vHolder.mFileName.setTextColor(mContext.getResources().getColor(R.color.color_txt_black_fname));
        // expires is compared with System.currentTimeMillis, so it holds milliseconds since the
        // epoch; 0 or less hides the date. For example, expires of 1000 with the clock at 2000 is
        // in the past, so the name turns red and gets the timeout suffix.
        if (pinfo.mShareAuth.expires > 0) {
            if (pinfo.mShareAuth.expires < System.currentTimeMillis()) {
                vHolder.mFileName.setTextColor(mContext.getResources().getColor(R.color.color_txt_red));
                vHolder.mFileName.setText(pinfo.mShareName + " (" + mContext.getString(R.string.share_link_timeout) + ")");
            }
            vHolder.mFileMTime.setText(DateUtils.formatDateString(pinfo.mShareAuth.expires));
            vHolder.mFileMTime.setVisibility(View.VISIBLE);
            vHolder.mDividerLeft.setVisibility(View.VISIBLE);
        } else {
            vHolder.mFileMTime.setVisibility(View.INVISIBLE);
            vHolder.mDividerLeft.setVisibility(View.INVISIBLE);
        }
    }
}

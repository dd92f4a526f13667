/*
 * Renders rows of a transfer-task cursor as list items that show an icon or thumbnail, the file
 * name, status or progress text, and a close or checkbox image. newView inflates a row and caches
 * its child views in a ViewHolder on the row's tag. bindView reads the row into a TransModel,
 * calls one status-specific setter, and then sets the close image for the activity's normal or
 * multi-select mode. In normal mode, tapping the close image asks for confirmation and removes the
 * task through the transfer service; until setTransService supplies that service, taps are
 * ignored. When the cursor's content changes, a requery message goes to the optional refresh
 * handler before the base class reacts.
 */
package cn.drasalio.android.transport;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.drasalio.android.filebrowser.util.FileIconHelper;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.trans.ITransService;
import cn.drasalio.android.trans.TransModel;
import cn.drasalio.android.trans.TransUtil;
import cn.drasalio.android.utils.DateUtils;
import cn.drasalio.android.utils.FileNameUtil;
import cn.drasalio.android.utils.FileUtils;
import cn.drasalio.android.utils.NetworkHelpers;
import cn.drasalio.widget.CustomDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalnedex.R;

import java.io.File;
import java.util.Locale;

class TransAdapter extends CursorAdapter implements
        View.OnClickListener {
    private static final String LOG_TAG = "TransAdapter";

    /**
     * The owning activity, used for strings, Glide requests, dialogs and the current account.
     */
    private TransportActivity mContext;

    /**
     * Stays null until setTransService is called; onClick returns early while it is null.
     */
    private ITransService mTransService;

    /**
     * Set only by the three-argument constructor; while it is null, onContentChanged posts no
     * message.
     */
    private Handler mRefreshHandler;
    /**
     * Per-row cache of child views, filled once in newView, so bindView does not look them up each
     * time a row is recycled.
     */
    private class ViewHolder{
        ImageView mIV_Icon = null;
        TextView mTV_Name = null;
        ImageView mIB_Close = null;
        ProgressBar mPB_Progress = null;

        TextView mTV_Time = null;
        TextView mTV_Description = null;
        TextView mTV_Suffix = null;
        TextView mTV_LeftDivider = null;
        TextView mTV_RightDivider = null;

        TextView mTV_ProgressTxt = null;
    }

    /**
     * Passing true to the base constructor turns on auto-requery, so content changes reach
     * onContentChanged.
     */
    public TransAdapter(TransportActivity context, Cursor c) {
        super(context, c, true);
        mContext = context;
    }

    public TransAdapter(TransportActivity context, Cursor c,
            Handler refreshHandler) {
        super(context, c, true);
        mRefreshHandler = refreshHandler;
        mContext = context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder was attached to the row by newView.
        ViewHolder holder = (ViewHolder) view.getTag();
        TransModel record = new TransModel(cursor);
        String fileName = record.getString("file_name");
        String ext = FileNameUtil.getExtFromFilename(fileName);
        int icon = FileIconHelper.getFileIcon(ext);
        // Cancels any Glide load still targeting this recycled ImageView, so an earlier row's
        // thumbnail cannot replace this row's icon after it is set.
        Glide.with(mContext).clear(holder.mIV_Icon);
        holder.mIV_Icon.setImageResource(icon);
        // For picture file names, a thumbnail is loaded from the local copy. For an upload,
        // local_path is the file itself; for a download, it is the directory, and the file name is
        // appended. Other task types leave file null, so the type icon stays.
        if (FileIconHelper.openPictureValiable(fileName)) {
            File file = null;

            switch (record.getInt("task_type")) {
                case TransModel.TASK_UPLOAD:
                    //上传任务
                    file  = new File(record.getString("local_path"));
                    break;
                case TransModel.TASK_DOWNLOAD:
                    //下载任务
                    file  = new File(record.getString("local_path"),
                                fileName);
                    break;
            }

            if (file != null && file.exists()) {
                // Loads a 96x96 center-cropped thumbnail and shows the picture placeholder until
                // it is ready.
                Glide.with(mContext).load(file)
                        .apply(new RequestOptions().placeholder(R.drawable.yun_icon_file_picture)
                                .centerCrop().override(96, 96))
                        .into(holder.mIV_Icon);
            }
        }

        // Hidden by default, because only setRunningView shows the progress text.
        holder.mTV_ProgressTxt.setVisibility(View.GONE);
        // Statuses not listed here call no setter.
        switch (record.getInt("status")) {
            case TransModel.STATUS_RUNNING:
                setRunningView(holder, record);
                break;
            case TransModel.STATUS_FAILED:
                setFailedView(holder, record);
                break;
            case TransModel.STATUS_PAUSED:
                setPauseView(holder, record);
                break;
            case TransModel.STATUS_WAITING:
                // A waiting task that is already flagged is_running is drawn as running.
                if (record.getBoolean("is_running")) {
                    setRunningView(holder, record);
                } else {
                    setWaitingView(holder, record);
                }
                break;
            case TransModel.STATUS_SUCCEED:
                setSucceedView(holder, record);
                break;
            case TransModel.STATUS_CAN_NOT_RESUME:
                setCanNotResumeView(holder, record);
                break;
        }
        // Assumes the context is a TransportActivity, so this adapter only works inside that
        // activity.
        TransportActivity act = (TransportActivity) context;
        switch (act.getModel()) {
            case MULTISELECT:
                // In multi-select mode the close image becomes a checkbox. It is made
                // non-clickable, so its click listener does not fire.
                holder.mIB_Close.setVisibility(View.VISIBLE);
                holder.mIB_Close.setClickable(false);
                holder.mTV_Name.setText(record.getString("file_name"));
                boolean isSelected = act
                .isSelectedContains(record.getId() + "");
                holder.mIB_Close.setImageResource(isSelected ?
                        R.drawable.yun_icon_file_checked : R.drawable.yun_icon_file_unchecked);
                break;
            case NORMAL:
                holder.mIB_Close
                        .setImageResource(R.drawable.yun_button_file_upload_task_delete);
                holder.mTV_Name.setText(record
                        .getString("file_name"));
                // Stores the record on the view so onClick knows which task to cancel.
                holder.mIB_Close.setTag(record);
                holder.mIB_Close.setClickable(true);
                // Succeeded tasks get no delete button; all other statuses show it.
                holder.mIB_Close.setVisibility(record.getInt("status") == TransModel.STATUS_SUCCEED
                        ? View.GONE : View.VISIBLE);
                break;
        }
    }

    /**
     * Shows a confirmation dialog whose message depends on whether the task is a download or an
     * upload. Confirming removes the task by its _id for the current account through the service.
     * A RemoteException is logged, and the dialog is still dismissed. The negative button has no
     * listener and only closes the dialog.
     */
    private void cancelTrans(final TransModel model) {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.confirm));
        builder.setMessage(model.getInt("task_type") ==
                TransModel.TASK_DOWNLOAD ?
                        mContext.getString(R.string.cancel_download_confirm) :
                            mContext.getString(R.string.cancel_upload_confirm));
        builder.setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int taskId = model.getInt("_id");
                try {
                    mTransService.removeTask(mContext.getCurrentAccount(),
                            taskId, false, null);
                } catch (RemoteException e) {
                    Log.e(LOG_TAG, "removeTask", e);
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.cancel), null);
        builder.show();

    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        // Inflated without a parent; the list positions the returned view.
        View convertView = View.inflate(mContext, R.layout.yun_trans_item,
                null);
        ViewHolder holder = new ViewHolder();
        holder.mIV_Icon = (ImageView) convertView.findViewById(R.id.item_transport_icon);
        holder.mIB_Close = (ImageView) convertView.findViewById(R.id.item_transport_close);
        holder.mPB_Progress = (ProgressBar) convertView.findViewById(R.id.item_transport_progress_bar);
        holder.mTV_Name = (TextView) convertView.findViewById(R.id.item_transport_name);
        holder.mTV_Description = (TextView) convertView.findViewById(R.id.file_size);
        holder.mTV_Time = (TextView) convertView.findViewById(R.id.file_mtime);
        holder.mTV_Suffix = (TextView) convertView.findViewById(R.id.file_suffix);
        holder.mTV_LeftDivider = (TextView) convertView.findViewById(R.id.divider_left);
        holder.mTV_RightDivider = (TextView) convertView.findViewById(R.id.divider_right);
        holder.mTV_ProgressTxt = (TextView) convertView.findViewById(R.id.trans_progress_txt);

        // This adapter is the single listener for every row; the tag set in bindView tells rows
        // apart.
        holder.mIB_Close.setOnClickListener(this);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag is only a TransModel after a normal-mode bind; only the close image's id is
        // handled.
        TransModel record = (TransModel) v.getTag();
        if (mTransService == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.item_transport_close:
                cancelTrans(record);
                break;
        }
    }

    @Override
    protected void onContentChanged() {
        if (mRefreshHandler != null) {
            Message msg = new Message();
            msg.what = TransportActivity.MESSAGE_REQUERY;
            mRefreshHandler.sendMessage(msg);
        }
        super.onContentChanged();
    }

    /**
     * Shows text for zero-size and too-large failures; any other reason leaves the description
     * text unchanged.
     */
    private void setCanNotResumeView(ViewHolder holder,
            TransModel record) {
        holder.mPB_Progress.setVisibility(View.GONE);
        holder.mTV_Description.setVisibility(View.VISIBLE);
        holder.mTV_Name.setVisibility(View.VISIBLE);
        switch (record.getInt("fail_reason")) {
            case TransModel.FAIL_TOO_SMALL:
                //文件大小为0
                holder.mTV_Description.setText(R.string.file_size_is_zero);
                break;
            case TransModel.FAIL_TOO_LARGE:
                //文件太大了
                holder.mTV_Description.setText(R.string.file_too_large);
                break;
            default:
                break;
        }
    }

    /**
     * Maps fail_reason to description text. Timeout, corrupted data, need-request and any unknown
     * reason add a click-to-retry hint, joined with a full-width comma.
     */
    private void setFailedView(ViewHolder holder,
            TransModel record) {
        //添加失败状态
        holder.mPB_Progress.setVisibility(View.GONE);
        holder.mTV_Description.setVisibility(View.VISIBLE);
        holder.mTV_Name.setVisibility(View.VISIBLE);
        switch (record.getInt("fail_reason")) {
            case TransModel.FAIL_NET_TIME_OUT:
                //http超时
                holder.mTV_Description.setText(String.format(Locale.CHINESE, "%s，%s",
                        mContext.getString(R.string.network_time_out),
                        mContext.getString(R.string.click_to_retry)));
                break;
            case TransModel.FAIL_FILE_NOT_FOUND:
                //文件不存在
                holder.mTV_Description.setText(R.string.file_not_exists);
                break;
            case TransModel.FAIL_FILE_ALREADY_EXSIT:
                //文件已存在
                holder.mTV_Description.setText(R.string.file_already_exist);
                break;
            case TransModel.FAIL_FILE_LOCKED:
                //文件已加锁
                holder.mTV_Description.setText(R.string.file_locked);
                break;
            case TransModel.FAIL_WRITE_NOT_PERMITED:
                //没有写权限
                holder.mTV_Description.setText(R.string.write_not_permited);
                break;
            case TransModel.FAIL_SPACE_OVER:
                //没有更多空间了
                holder.mTV_Description.setText(R.string.no_more_space);
                break;
            case TransModel.FAIL_DATA_CORRUPTED:
                holder.mTV_Description.setText(String.format(Locale.CHINESE, "%s，%s",
                        mContext.getString(R.string.trans_failed),
                        mContext.getString(R.string.click_to_retry)));
                break;
            case TransModel.FAIL_NEED_REQUEST:
                holder.mTV_Description.setText(String.format(Locale.CHINESE, "%s，%s",
                        mContext.getString(R.string.trans_failed),
                        mContext.getString(R.string.click_to_retry)));
                break;

            default:
                holder.mTV_Description.setText(String.format(Locale.CHINESE, "%s，%s",
                        mContext.getString(R.string.trans_failed),
                        mContext.getString(R.string.click_to_retry)));
                break;
        }
        // When no network is available, the waiting-for-wifi message replaces whatever reason text
        // was set above.
        if (!NetworkHelpers.isNetworkAvailable(mContext, true, true)) {
            holder.mTV_Description.setText(R.string.waitting_wifi);
        }

    }

    /**
     * The percentage is computed even though the bar is hidden. Integer division rounds down:
     * cursize 512 and size 2048 give 25. A zero size skips the division.
     */
    private void setPauseView(ViewHolder holder, TransModel record) {
        holder.mPB_Progress.setVisibility(View.GONE);
        holder.mTV_Description.setText(String.format(Locale.CHINESE, "%s,%s",
                mContext.getString(R.string.task_paused),
                mContext.getString(R.string.click_to_start)));
        holder.mTV_Description.setVisibility(View.VISIBLE);

        long size = record.getLong("size");
        if (size != 0) {
            holder.mPB_Progress.setProgress((int) (record
                    .getLong("cursize") * 100 / size));
        }
    }

    /**
     * Shows "current/total" sizes through convertStorage and a percentage bar, and hides the time
     * and description.
     */
    private void setRunningView(ViewHolder holder,
            TransModel record) {
        holder.mTV_ProgressTxt.setVisibility(View.VISIBLE);
        holder.mPB_Progress.setVisibility(View.VISIBLE);

        long size = record.getLong("size");
        long curszie = record.getLong("cursize");
        holder.mTV_ProgressTxt.setText(String.format(Locale.CHINESE, "%s/%s",
                FileUtils.convertStorage(curszie),
                FileUtils.convertStorage(size)));
        if (record.getLong("size") != 0) {
            // The multiplication stays in long before the cast: cursize 3000000000 and size
            // 6000000000 give 50 without overflowing int.
            holder.mPB_Progress.setProgress((int) (record
                    .getLong("cursize") * 100L / record
                    .getLong("size")));
        }
        holder.mTV_Time.setVisibility(View.GONE);
        holder.mTV_Description.setVisibility(View.GONE);
    }

    /**
     * Shows size, finish time and an upper-cased extension badge, and hides the progress bar and
     * the delete button.
     */
    private void setSucceedView(ViewHolder holder,
            TransModel record) {
        holder.mPB_Progress.setVisibility(View.GONE);
        holder.mIB_Close.setVisibility(View.GONE);
        holder.mTV_Description.setText(FileUtils.convertStorage(record
                .getLong("size")));
        holder.mTV_Time.setVisibility(View.VISIBLE);
        holder.mTV_Description.setVisibility(View.VISIBLE);
        holder.mTV_Time.setText(DateUtils.formatDateString(record
                .getLong("finished_time")));

        String fileName = record.getString("file_name");
        FileNameUtil.getNameFromFilename(fileName);
        holder.mTV_Name.setText(fileName);
        String suffix = FileNameUtil.getExtFromFilename(fileName);
        // With no extension, the left divider and the suffix badge are hidden; the right divider
        // is always shown.
        if ("".equals(suffix)) {
            holder.mTV_Name.setText(fileName);
            holder.mTV_LeftDivider.setVisibility(View.GONE);
            holder.mTV_Suffix.setVisibility(View.GONE);
        } else {
            holder.mTV_LeftDivider.setVisibility(View.VISIBLE);
            holder.mTV_Suffix.setText(suffix
                    .toUpperCase(Locale.getDefault()));
            holder.mTV_Suffix.setVisibility(View.VISIBLE);
        }
        holder.mTV_RightDivider.setVisibility(View.VISIBLE);

    }

    /**
     * The wifi-wait or plain waiting text depends on the record's network_state, as judged by
     * TransUtil.
     */
    private void setWaitingView(ViewHolder holder,
            TransModel record) {
        holder.mPB_Progress.setVisibility(View.GONE);
        //网络状态为空或者不可用
        if (!TransUtil.isNetWorkReadyForTrans(mContext, record.getInt("network_state"))) {
            holder.mTV_Description.setText(R.string.waitting_wifi);
        } else {
            holder.mTV_Description.setText(R.string.waitting);
        }
        holder.mTV_Description.setVisibility(View.VISIBLE);
        long size = record.getLong("size");
        if (size != 0) {
            holder.mPB_Progress.setProgress((int) (record
                    .getLong("cursize") * 100 / size));
        }
    }

    /**
     * Must be called before close taps can cancel anything; until then onClick ignores them.
     */
    void setTransService(ITransService iTransService) {
        mTransService = iTransService;

    }
}

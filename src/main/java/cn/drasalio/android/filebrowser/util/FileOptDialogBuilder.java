/*
 * Static helpers that build or show the dialogs used around file operations. Most create* methods
 * inflate a layout, wrap it in a titled CustomFragmentDialog or CustomDialog and return it without
 * calling show. checkTransferIn3GNet, createWifiConfirmFragmentDlg and informTransferLockFile show
 * their dialog straight away and send the positive choice to the caller's listener. No state is
 * kept between calls.
 */
package cn.drasalio.android.filebrowser.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import cn.drasalio.android.basic.Action;
import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.utils.NetworkHelpers;
import cn.drasalio.widget.CustomDialog;
import cn.drasalio.widget.CustomFragmentDialog;

import com.jalnedex.R;

import java.io.File;

public class FileOptDialogBuilder {

    /**
     * Depending on the network type, the caller's confirm listener either runs at once or only
     * after the user confirms the caution dialog.
     */
    public static void checkTransferIn3GNet(Context context, DialogInterface.OnClickListener confirmListener, String opt_content) {
        // A null or empty opt_content falls back to "传输文件". That label is used both in the caution
        // message and in the cancel toast.
        final String operater_content = TextUtils.isEmpty(opt_content) ? "传输文件" : opt_content;
        int netType = NetworkHelpers.getCurrentNetType(context);
        switch (netType) {
            // 1 is the wifi network type
            case ConnectivityManager.TYPE_WIFI:
                // A null dialog and DialogInterface.BUTTON_POSITIVE imitate a positive-button
                // click, so the listener must not use its dialog argument.
                confirmListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
                break;
            // Every type other than wifi, including mobile networks, shows the caution dialog.
            // Here confirmListener receives the real dialog from the positive button.
            default:
                new CustomDialog.Builder(context)
                        .setTitle(context.getString(R.string.caution))
                        .setMessage(context.getString(R.string.net3g_caution,operater_content))
                        .setPositiveButton(R.string.confirm, confirmListener)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With opt_content null, the toast reads "传输文件操作已取消".
                                Toast.makeText(context, operater_content + "操作已取消", Toast.LENGTH_SHORT).show();
                            }
                        }).show();
                break;
        }
    }

    /**
     * The layout is inflated with a null root, so layout parameters from a parent are not applied
     * to its top-level view.
     */
    public static DialogFragment createFileMoveSectionFragmentDlg(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.yun_dialog_file_movet_section_choose, null);
        return new CustomFragmentDialog.Builder(context)
                .setTitle(R.string.file_move)
                .setView(layout)
                .create();
    }

    public static DialogFragment createFileSortFragmentDlg(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.yun_dialog_file_sort_type_choose, null);
        return new CustomFragmentDialog.Builder(context)
                .setTitle(R.string.file_sort_type)
                .setView(layout)
                .create();
    }

    /**
     * The only create* method that adds a negative button. Its null listener gives the button no
     * extra action.
     */
    public static DialogFragment createMoreFunctionFragmentDlg(final Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.yun_dialog_more_function, null);
        return new CustomFragmentDialog.Builder(context)
                .setTitle(R.string.file_more)
                .setView(layout)
                .setNegativeButton(context.getString(R.string.cancel), null)
                .create();
    }

    public static DialogFragment createSharedByDrasalioFragmentDlg(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.yun_dialog_share_link_choose, null);
        return new CustomFragmentDialog.Builder(context)
                .setTitle(R.string.share_link)
                .setView(layout)
                .create();
    }

    /**
     * Uses the same layout as createSharedOpenLinkFragmentDlg, but returns a plain Dialog instead
     * of a DialogFragment.
     */
    public static Dialog createSharedOpenLinkDlg(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.yun_dialog_share_link, null);
        return new CustomDialog.Builder(context)
                .setTitle(R.string.share_link)
                .setView(layout)
                .create();
    }

    public static DialogFragment createSharedOpenLinkFragmentDlg(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.yun_dialog_share_link, null);
        return new CustomFragmentDialog.Builder(context)
                .setTitle(R.string.share_link)
                .setView(layout)
                .create();
    }

    /**
     * Shown through the activity's support FragmentManager under the tag "dialog". Cancel has no
     * listener.
     */
    public static void createWifiConfirmFragmentDlg(BasicActivity activity, DialogInterface.OnClickListener confirmListener) {
        new CustomFragmentDialog.Builder(activity)
                .setTitle(R.string.warning)
                .setMessage(activity.getString(R.string.transfer_without_wifi_confirm))
                .setPositiveButton(R.string.ok, confirmListener)
                .setNegativeButton(R.string.cancel, null)
                .show(activity.getSupportFragmentManager(), "dialog");
    }

    /**
     * The positive button runs confirmListener. The cancel listener does nothing.
     */
    public static void informTransferLockFile(final Context context, DialogInterface.OnClickListener confirmListener) {
        new CustomDialog.Builder(context)
                .setTitle(context.getString(R.string.remind))
                .setMessage(context.getString(R.string.file_lock_transfer))
                .setPositiveButton(context.getString(R.string.confirm_upload), confirmListener)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * No dialog is shown. The result of file.exists() is discarded, and confirmAction.onDone runs
     * at once with the same file, whether or not it exists.
     */
    public static void showFileDuplicateDownloadConfirmDlg(BasicActivity activity, File file, Action<File> confirmAction) {
        file.exists();
        confirmAction.onDone(file);
    }
}

/*
 * Builds three kinds of Dialog for the caller to show and dismiss: a bare spinner, a message
 * dialog, and a message dialog with a close icon that also cancels a Volley request. The last two
 * inflate the same progressbar layout and set its tipTextView text.
 */
package com.jalnedex.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.jalnedex.R;

public class LoadingDialogUtil {

    public static Dialog createLoadingDialog(Context context) {
        // Small inverse spinner used directly as the whole content view, with no layout inflated.
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmallInverse);
        Dialog dialog = new Dialog(context, R.style.loading_no_background_dialog);
        // Back key or outside touch can close this one, unlike the two message dialogs.
        dialog.setCancelable(true);
        dialog.setContentView(bar);
        return dialog;
    }

    public static Dialog createMessageDialog(Context context, String msg) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.progressbar, null);
        RelativeLayout dialogLayout = (RelativeLayout ) view.findViewById(R.id.dialog_view);
        TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);// 提示文字
        ImageView closeImg = (ImageView) view.findViewById(R.id.close);// 关闭按钮
        // The close icon is hidden and the dialog is not cancelable, so only the caller's
        // dismiss() closes it.
        closeImg.setVisibility(View.GONE);
        tipTextView.setText(msg);// 设置加载信息
        Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        return dialog;
    }

    public static Dialog createCancelableDialog(Context context, String msg, final StringRequest request) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.progressbar, null);
        RelativeLayout dialogLayout = (RelativeLayout ) view.findViewById(R.id.dialog_view);
        ImageView closeImg = (ImageView) view.findViewById(R.id.close);// 关闭按钮
        TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);// 提示文字
        tipTextView.setText(msg);// 设置加载信息

        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        // With back disabled, the close icon is the only built-in way out.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A null request is allowed, and then the icon only dismisses.
                if(request != null) {
                    request.cancel();
                }
            }
        });
        return dialog;
    }

}

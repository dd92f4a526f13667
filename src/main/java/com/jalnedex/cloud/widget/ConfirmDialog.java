/*
 * Shows a modal dialog with a title, a message and confirm and cancel buttons, and passes each
 * button press to a ConfirmListener. The texts are kept from the constructor and put on the views
 * only when onCreate inflates the layout, so the views exist only after the dialog is first shown.
 * The dialog does not close itself on a click; what happens next is left to the listener.
 */
package com.jalnedex.cloud.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnedex.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView titleView;
    private TextView messageView;
    private Button confirmButton;
    private Button cancelButton;
    private String title;
    private String message;
    // 对话框确认的监听器
    private ConfirmListener listener;

    public ConfirmDialog(Context context, String title, String message) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.title = title;
        this.message = message;
    }

    /**
     * 所有的序列化对话框中的控件
     */
    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.file_dialog_confirm, null);
        // The inflated view becomes the whole content, so the lookups below search only this
        // layout.
        this.setContentView(view);
        titleView = (TextView) view.findViewById(R.id.confirm_dialog_title);
        messageView = (TextView) view.findViewById(R.id.confirm_dialog_msg);
        confirmButton = (Button) view.findViewById(R.id.btn_confirmdlg_confirm);
        cancelButton = (Button) view.findViewById(R.id.btn_confirmdlg_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        titleView.setText(title);
        messageView.setText(message);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Chooses the callback by the clicked view's id; any other id is ignored.
        switch (v.getId()) {
            case R.id.btn_confirmdlg_confirm:
                listener.onConfirm();
                break;
            case R.id.btn_confirmdlg_cancel:
                listener.onCancel();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * 对话框监听器类
     *
     */
    public interface ConfirmListener {
        /**
         * 确认
         */
        public abstract void onConfirm();

        /**
         * 取消
         */
        public abstract void onCancel();
    }
}

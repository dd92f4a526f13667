/*
 * Asks the user for a name in a single-line text field under a title and tips, and reports confirm
 * or cancel presses to a PickNameListener. The starting name is split at its last dot: the part
 * before it is placed in the field and selected, while the extension is held aside and returned by
 * getSuffix. Views are created in onCreate, so setFileName and getInputText work only once the
 * dialog has been shown.
 */
package com.jalnedex.cloud.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnedex.R;

public class PickNameDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView titleView;
    private TextView tipsView;
    private EditText nameInput;
    private Button confirmButton;
    private Button cancelButton;
    private String title;
    private String tips;
    private String name;
    /**
     * Extension with its dot, taken from the last name given to setFileName; null when that name
     * has none.
     */
    private String suffix;
    // 点击确定和取消的监听器
    private PickNameListener listener;

    public PickNameDialog(Context context, String title, String tips, String name) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.title = title;
        this.tips = tips;
        this.name = name;
    }

    /**
     * 所有的序列化对话框中的控件
     */
    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.file_dialog_pick_msg, null);
        this.setContentView(view);
        titleView = (TextView) view.findViewById(R.id.pickMsgDialogTitle);
        tipsView = (TextView) view.findViewById(R.id.pickMsgDialogTips);
        nameInput = (EditText) view.findViewById(R.id.ed_pickNameInput);
        confirmButton = (Button) view.findViewById(R.id.btn_pkmsg_confirm);
        cancelButton = (Button) view.findViewById(R.id.btn_pkmsg_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        titleView.setText(title);
        tipsView.setText(tips);
        setFileName(name);
    }

    private void configureSoftInput(){
        // Asks for the soft keyboard to be shown whenever this window gets input focus, so typing
        // can start at once.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public String getInputText() {
        // Returns only what is in the field, which holds the base name without the extension.
        return nameInput.getText().toString();
    }

    public void setListener(PickNameListener listener) {
        this.listener = listener;
    }

    public void setFileName(String name){
        nameInput.setSingleLine(true);
        nameInput.setHint(name);
        suffix = null;
        // For "report.pdf" the index is 6, giving suffix ".pdf", text "report" and selection 0 to
        // 6; a leading dot as in ".profile" (index 0) or no dot (index -1) keeps the whole name in
        // the field.
        int index = name.lastIndexOf(".");
        if (index > 0){
            suffix = name.substring(index);
            nameInput.setText(name.substring(0, index));
            nameInput.setSelection(0, index);
        } else {
            nameInput.setText(name);
            nameInput.setSelection(0, name.length());
        }
        configureSoftInput();
    }

    public String getSuffix(){
        return suffix;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_pkmsg_confirm:
            listener.onConfirm();
            break;
        case R.id.btn_pkmsg_cancel:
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
    public interface PickNameListener {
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

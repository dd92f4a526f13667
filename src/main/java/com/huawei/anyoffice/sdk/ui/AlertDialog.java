/*
 * Wraps a CustomAlertDialog behind a fluent builder. The Builder creates the custom dialog at
 * once, and each setter forwards to it and returns the builder for chaining. create and show hand
 * that same instance to a new AlertDialog. The button setters wrap the caller's listener so the
 * dialog dismisses itself after that listener runs.
 */
package com.huawei.anyoffice.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;

public class AlertDialog {
    /**
     * 自定义的AlertDialog
     */
    private CustomAlertDialog mCustomAlertDialog;
    
    /**
     * 受保护的构造函数，实例通过Builder创建
     */
    protected AlertDialog() {
    }
    
    /**
     * AlertDialog的构造辅助类
     */
    public static class Builder {
        Context mContext;
        
        /**
         * Built once in the constructor and shared by every AlertDialog that create returns, so
         * two create calls give two wrappers around one dialog.
         */
        CustomAlertDialog mDialog;
        
        /**
         * The context is cast to Activity, so it must be an Activity or this throws
         * ClassCastException; the activity is used to size the dialog window.
         */
        public Builder(Context context) {
            mContext = context;
            mDialog = new CustomAlertDialog(context, (Activity)context);
        }
        
        /**
         * Adds the caller's field to the dialog's vertical container below the built-in edit
         * field, 40dp tall with a 20dp bottom margin and 10dp side margins; repeated calls stack
         * fields in call order.
         */
        public Builder appendEditText(EditText editText) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    Utils.dip2px(mContext, 40));
            
            layoutParams.bottomMargin = Utils.dip2px(mContext, 20);
            layoutParams.leftMargin = Utils.dip2px(mContext, 10);
            layoutParams.rightMargin = Utils.dip2px(mContext, 10);
            
            editText.setLayoutParams(layoutParams);
            
            int padding = Utils.dip2px(mContext, 5);
            editText.setPadding(padding, padding, padding, padding);
            editText.setTextColor(Color.rgb(16, 16, 16));
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, SDKDimens.getInstance(mContext).
                    get_anyoffice_dialog_messsage_text_size());
            mDialog.container.addView(editText);
            return this;
        }
        
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog();
            dialog.mCustomAlertDialog = mDialog;
            return dialog;
        }
        
        public Builder setCancelable(boolean cancelable) {
            mDialog.setCancelable(cancelable);
            return this;
        }
        
        public Builder setMessage(String message) {
            // A null message hides the message view instead of leaving the custom dialog's default
            // text on screen.
            if (null == message) {
                mDialog.setMessageVisibility(View.GONE);
                return this;
            }
            mDialog.setMessage(message);
            return this;
        }
        
        public Builder setNegativeButton(String message, final OnClickListener listener) {
            mDialog.setNegativeButton(message, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listener must be non-null; it runs before dismiss, so it can still read the
                    // edit text or the check state.
                    listener.onClick(v);
                    mDialog.dismiss();
                }
            });
            return this;
        }
        
        public Builder setPositiveButton(String message, final OnClickListener listener) {
            mDialog.setPositiveButton(message, new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    mDialog.dismiss();
                }
            });
            return this;
        }
        
        public Builder setTitle(String title) {
            mDialog.setTitle(title);
            return this;
        }
        
        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.mCustomAlertDialog.show();
            return dialog;
        }
    }
}

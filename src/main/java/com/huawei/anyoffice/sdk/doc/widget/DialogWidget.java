/*
 * Builds and shows one modal CustomAlertDialog, held in a single static field that every helper
 * and dismiss() act on. showCustomDialog creates the dialog only for an Activity context. It then
 * sets the message, makes the dialog non-cancelable, maps the varargs MyDialogListener entries
 * onto positive, neutral and negative buttons, and shows it. Each call replaces the field, so
 * dismiss() reaches only the most recently created dialog.
 */
package com.huawei.anyoffice.sdk.doc.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.ui.CustomAlertDialog;

public class DialogWidget {

    /**
     * 弹框对象
     */
    private static CustomAlertDialog dialog;

    /**
     * 弹框监听类
     */
    public static class MyDialogListener {
        /**
         * Click handler handed unchanged to the dialog button; it may be null if never set.
         */
        private View.OnClickListener buttonListener;

        private String buttonText;

        /**
         * 获取按钮监听器
         *
         * @return 按钮监听器
         */
        public View.OnClickListener getButtonListener() {
            return buttonListener;
        }

        /**
         * 获取按钮文本
         *
         * @return 按钮文本
         */
        public String getButtonText() {
            return buttonText;
        }

        /**
         * 设置按钮监听器
         *
         * @param buttonListener 按钮监听器
         */
        public void setButtonListener(View.OnClickListener buttonListener) {
            this.buttonListener = buttonListener;
        }

        /**
         * 设置按钮文本
         *
         * @param buttonText 按钮文本
         */
        public void setButtonText(String buttonText) {
            this.buttonText = buttonText;
        }

    }

    /**
     * 创建dialog
     *
     * @param context 上下文
     * @return 是否创建成功
     */
    private static boolean createDialog(Context context) {
        // A non-Activity context creates nothing and returns false, so showCustomDialog shows
        // nothing and the field keeps its previous dialog.
        if (!(context instanceof Activity)) {
            return false;
        }
        // Overwrites the previous reference without dismissing the earlier dialog.
        dialog = new CustomAlertDialog(context, (Activity) context);
        return true;
    }

    /**
     * dismiss
     */
    public static void dismiss() {
        // The field starts null, so call this only after showCustomDialog has created a dialog.
        dialog.dismiss();
    }

    /**
     * 设置可否cancel
     *
     * @param _cancelable dialog是否可以cancel
     */
    private static void setCancelable(boolean _cancelable) {
        dialog.setCancelable(_cancelable);
    }

    /**
     * 设置要显示的信息
     *
     * @param _message 要显示的信息
     */
    private static void setMessage(String _message) {
        dialog.setMessage(_message);
    }

    /**
     * 设置「取消」按钮
     *
     * @param _text     按钮要显示的内容
     * @param _listener 点击监听器
     */
    private static void setNegativeButton(String _text, View.OnClickListener _listener) {
        dialog.setNegativeButton(_text, _listener);
    }

    /**
     * 添加一个按钮
     *
     * @param _text     按钮要显示的内容
     * @param _listener 点击监听器
     */
    private static void setNeutralButton(String _text, View.OnClickListener _listener) {
        dialog.setNeutralButton(_text, _listener);
    }

    /**
     * 设置「确定」按钮
     *
     * @param _text     按钮要显示的内容
     * @param _listener 点击监听器
     */
    private static void setPositiveButton(String _text, View.OnClickListener _listener) {
        dialog.setPositiveButton(_text, _listener);
    }

    /**
     * 显示dialog
     */
    private static void show() {
        Log.i("SecReader", "DialogWidget -> show");
        dialog.show();
    }

    /**
     * 显示自定义对话框
     *
     * @param cxt      上下文
     * @param msg      内容
     * @param listener 监听器
     */
    public static void showCustomDialog(Context cxt, String msg, MyDialogListener... listener) {
        Log.i("SecReader", "DialogWidget -> showCustomDialog start");
        if (createDialog(cxt)) {
            setMessage(msg);
            // Non-cancelable, so the dialog closes only through its button listeners or dismiss().
            setCancelable(false);
            // With no listeners, a message-only dialog with no buttons is shown.
            if (listener == null || listener.length == 0) {
                show();
                return;
            }
            int size = listener.length;
            // Mapping example: 1 entry gives positive; 2 entries give positive and negative; 3
            // entries give positive, neutral and negative.
            for (int i = 0; i < size; i++) {
                if (i == 0) {
                    setPositiveButton(listener[i].getButtonText(), listener[i].getButtonListener());
                } else if ((size == 2 && i == 1) || (size >= 3 && i == 2)) {
                    setNegativeButton(listener[i].getButtonText(), listener[i].getButtonListener());
                } else if (i == 1 && size >= 3) {
                    setNeutralButton(listener[i].getButtonText(), listener[i].getButtonListener());
                } else {
                    // Index 3 and above stop the loop, so with 5 listeners only the first three
                    // become buttons.
                    break;
                }
            }
            show();
        }
    }

}

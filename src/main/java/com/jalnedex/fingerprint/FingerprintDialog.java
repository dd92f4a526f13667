/*
 * Builds and drives the fingerprint prompt dialog. createDialog inflates the layout, keeps its
 * views in fields and opens in a single-cancel-button state; updateLoginModeText switches to a
 * two-button row, and showErrorAnimation shakes the message after a failed attempt. Any button
 * click first closes the dialog, which also restores the single-button layout, and then reports
 * the button to the optional Callback. createDialog must be called before the other methods, since
 * they read the view fields it sets.
 */
package com.jalnedex.fingerprint;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnedex.R;

public class FingerprintDialog  {
    public Context context;
    public TextView messageView;

    public TextView cancelButton;
    public Dialog dialog;
    public LinearLayout bottomButtons;
    public LinearLayout cancelBottom;

    public FingerprintDialog.Callback callback;

    public FingerprintDialog(Context context) {
        this.context = context;
    }

    public Dialog createDialog(String message){
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_fingerprint,null);
        messageView = contentView.findViewById(R.id.dialog_message);
        leftButton = contentView.findViewById(R.id.dialog_left_btn);
        rightButton = contentView.findViewById(R.id.dialog_right_btn);
        cancelButton = contentView.findViewById(R.id.dialog_cancal_btn);
        bottomButtons = contentView.findViewById(R.id.dialog_bottom);
        cancelBottom = contentView.findViewById(R.id.dialog_cancal_bottom);
        messageView.setText(message);
        cancelBottom.setVisibility(View.VISIBLE);
        bottomButtons.setVisibility(View.GONE);
        cancelButton.setOnClickListener(clickListener);
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        // Not cancelable, so the back key and outside touches do not close it; only the buttons,
        // through dismiss, do.
        Dialog dialog = new Dialog(context,R.style.fingerprint_background_dialog);
        dialog.setContentView(contentView);
        dialog.setCancelable(false);
        this.dialog = dialog;
        return dialog;
    }

    public void showErrorAnimation(){
        // Replaces the message text and turns it red; the colour stays red for the life of this
        // view.
        messageView.setText(context.getString(R.string.ysx_ui_again));
        messageView.setTextColor(context.getResources().getColor(R.color.red));

        // Moves from 10 to -10 pixels horizontally. With 3 repeats in REVERSE mode it plays 4
        // passes of 100 ms each, about 400 ms in total, and ends where it started.
        TranslateAnimation translate = new TranslateAnimation(10, -10, 0, 0);
        // 设置反向弹动
        translate.setInterpolator(new OvershootInterpolator());
        // 设置时长
        translate.setDuration(100);
        translate.setRepeatCount(3);
        translate.setRepeatMode(Animation.REVERSE);
        messageView.startAnimation(translate);
    }

    public void setCallback(FingerprintDialog.Callback callback) {
        this.callback = callback;
    }

    public void updateLoginModeText(boolean gestureOrPasswordMode) {
        // Hides the cancel-only row and shows the left/right pair. Left reads cancel; right names
        // gesture unlock when the flag is true, or account password login when it is false.
        bottomButtons.setVisibility(View.VISIBLE);
        cancelBottom.setVisibility(View.GONE);
        leftButton.setText(context.getText(R.string.cancel));
        rightButton.setText(gestureOrPasswordMode?context.getString(R.string.ysx_ui_gesture_password_unlock):context.getString(R.string.ysx_ui_account_password_login));
    }

    public View.OnClickListener clickListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            // Closing happens before dispatch, so a callback that shows the dialog again sees the
            // reset single-button layout.
            dismiss();
            switch (view.getId()){
                case R.id.dialog_cancal_btn:{
                    // callback may be unset; a click then only closes the dialog.
                    if(callback!= null){
                        callback.onCancel();
                    }
                    break;
                }
                case R.id.dialog_left_btn:{
                    if(callback != null){
                        callback.onLeftClick();
                    }
                    break;
                }
                case R.id.dialog_right_btn:{
                    if(callback != null){
                        callback.onRightClick();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    public TextView leftButton;

    public TextView rightButton;
    /**
     * Each method matches one button: onCancel for the single cancel button, and onLeftClick and
     * onRightClick for the two-button row.
     */
    public interface Callback{
        void onLeftClick();
        void onRightClick();
        void onCancel();
    }

    public void dismiss(){
        // Does nothing before createDialog. Afterwards it also resets the layout to the
        // cancel-only row for the next show.
        if(dialog != null){
            dialog.cancel();
            bottomButtons.setVisibility(View.GONE);
            cancelBottom.setVisibility(View.VISIBLE);
        }
    }
}

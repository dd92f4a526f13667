/*
 * Shows a one-button fingerprint notice using the same layout as FingerprintDialog. When the
 * button is pressed, it closes the dialog and, in gesture mode, opens
 * VerifyLoginLockScreenActivity. updateLoginModeText relabels the button and records the mode in
 * the static gestureMode, which the click listener reads later.
 */
package com.jalnedex.fingerprint;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.activity.lock.VerifyLoginLockScreenActivity;

public class FingerprintLockDialog  {
    public Context context;
    public TextView messageView;

    public LinearLayout bottomButtons;
    /**
     * Static, so the mode is shared by all instances and carries over from one dialog to the next;
     * it is 0 until updateLoginModeText first runs.
     */
    public static int gestureMode;
    public LinearLayout cancelBottom;
    public TextView cancelButton;
    public Dialog dialog;

    public FingerprintLockDialog(Context context) {
        this.context = context;
    }

    public Dialog createDialog(String message){
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_fingerprint,null);
        messageView = contentView.findViewById(R.id.dialog_message);
        cancelButton = contentView.findViewById(R.id.dialog_cancal_btn);
        bottomButtons = contentView.findViewById(R.id.dialog_bottom);
        cancelBottom = contentView.findViewById(R.id.dialog_cancal_bottom);
        messageView.setText(message);
        // Only the single-button row is used, and its label starts as the OK text.
        cancelButton.setText(context.getString(R.string.btn_ok));
        cancelBottom.setVisibility(View.VISIBLE);
        bottomButtons.setVisibility(View.GONE);
        cancelButton.setOnClickListener(clickListener);
        Dialog dialog = new Dialog(context,R.style.fingerprint_background_dialog);
        dialog.setContentView(contentView);
        dialog.setCancelable(false);
        this.dialog = dialog;
        return dialog;
    }

    public void updateLoginModeText(boolean gestureOrPasswordMode) {
        // The cancel label set here is replaced by one of the two labels below. The button ends as
        // gesture unlock with gestureMode 1, or as account password login with gestureMode 0.
        cancelButton.setText(context.getText(R.string.cancel));
        if (gestureOrPasswordMode){
            gestureMode = 1;
            cancelButton.setText(context.getString(R.string.ysx_ui_gesture_password_unlock));
        }else {
            gestureMode = 0;
            cancelButton.setText(context.getString(R.string.ysx_ui_account_password_login));
        }
    }

    public View.OnClickListener clickListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.dialog_cancal_btn:{
                    if (dialog!= null){
                        dialog.cancel();
                    }
                    // With gestureMode 0 the press only closes the dialog; the gesture lock screen
                    // opens only when it is 1.
                    if (gestureMode == 1){
                        context.startActivity(new Intent(context, VerifyLoginLockScreenActivity.class));
                    }
                    break;
                }
            }
        }
    };
}

/*
 * Tip dialog that shows one message and closes itself 1500 ms after it is created, or when its
 * close button is tapped. Either way, if the owner is the Activity whose local class name is
 * activity.safebox.picture.ImagePagerActivity and it is not finishing, that Activity is finished
 * too.
 */
package com.jalnedex.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalnedex.R;

import java.util.Timer;
import java.util.TimerTask;

public class SuccessTipsDialog extends AlertDialog {
    private Context ownerContext;
    public TextView tipsText;
    private ImageButton closeButton;
    private String tipsMessage;
    /**
     * ownerContext must be an Activity, because both close paths cast it.
     */
    public SuccessTipsDialog(Context ownerContext, String setMessage) {
        super(ownerContext);
        this.ownerContext = ownerContext;
        this.tipsMessage = setMessage;
    }

    /**
     * Works only after onCreate has set tipsText.
     */
    public void updateTips(){
        tipsText.setText(tipsMessage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_success_tips);
        this.setCanceledOnTouchOutside(true);
        tipsText = (TextView) findViewById(R.id.tvDialogTips);
        closeButton = (ImageButton) findViewById(R.id.ibDialogTipsClose);
        updateTips();

        // The timer runs on a daemon thread, so it posts a message to dismissHandler instead of
        // touching the dialog. It still fires after a manual close, and there the isFinishing
        // check keeps the Activity from being finished twice.
        TimerTask task = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 1;
                dismissHandler.sendMessage(message);
            }
        };
        Timer timer = new Timer(true);
        timer.schedule(task, 1500);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuccessTipsDialog.this.dismiss();
                Activity activity = (Activity) ownerContext;
                if(((Activity) ownerContext).getLocalClassName().equals("activity.safebox.picture.ImagePagerActivity") && !activity.isFinishing()){
                    activity.finish();
                }
            }
        });
    }

    /**
     * Bound to the looper of the thread that constructed the dialog, so handleMessage runs there;
     * only what == 1 is acted on.
     */
    private Handler dismissHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    Activity activity = (Activity) ownerContext;
                    if(((Activity) ownerContext).getLocalClassName().equals("activity.safebox.picture.ImagePagerActivity") && !activity.isFinishing()){
                        activity.finish();
                    }
                    SuccessTipsDialog.this.dismiss();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}

package com.jalnedex.cloud.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnedex.R;

/**
 * A progress dialog with a title and a cancel button that reports through the listener given to
 * setOnCancelListener.
 */
public class LoadingDialog extends ProgressDialog implements
		View.OnClickListener {

	private Context context;
	private Button cancelButton;
	private String title;
	private TextView titleView;

	private OnCancelListener cancelListener;

	public LoadingDialog(Context context, String title) {
		super(context, R.style.CustomDialog);
		this.context = context;
		this.title = title;
	}

	public void initViews() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.file_dialog_loading, null);
		this.setContentView(view);
		cancelButton = (Button) view.findViewById(R.id.btn_loading_cancel);
		titleView = (TextView) view.findViewById(R.id.loading_dialog_title);
		titleView.setText(title);
		cancelButton.setOnClickListener(this);
		// Touching outside does not dismiss the dialog, so the button is the only cancel path
		// besides the back key.
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
                    case R.id.btn_loading_cancel:
                        // Cancels the dialog: the listener given to setOnCancelListener, if any,
                        // hears of it, and the dialog closes.
                        cancel();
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
         * Keeps a copy of the listener; the superclass gets it for the cancels of the button and
         * of the back key.
         */
        @Override
        public void setOnCancelListener(OnCancelListener listener) {
            super.setOnCancelListener(listener); 
            this.cancelListener = listener;
        }

}

/*
 * Confirms or rejects a login for a scanned code. onCreateView stores the scan text from the
 * launching intent's "result" extra, binds the login, cancel and title buttons to one shared click
 * listener and sets the confirm title. Login passes flag "1" and cancel passes "0", together with
 * the scan text, to QrVerifyApi.verifyQrLogin. The callback then closes the screen on success or
 * toasts the failure reason.
 */
package com.jalnedex.zixing;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.api.QrVerifyApi;
import com.jalnedex.callback.ListenerCallback;
import com.jalnedex.base.BaseActivity;

public class PhoneScanCodeAcitivty extends BaseActivity {
	private ImageButton titleLeftButton;
	private TextView titleText;
	private ImageButton titleRightButton;
	private Button loginButton;
	private TextView cancelLoginView;


	private String scanResult;

	private void initDefaults() {
	}

	private void readScanResult(Intent intent) {
		// Stays null when the intent carries no "result" extra.
		scanResult = intent.getStringExtra("result");
	}

	private void initLoginButtons() {
		loginButton = (Button) findViewById(R.id.btn_login);
		cancelLoginView= (TextView) findViewById(R.id.btn_cancal_login);
		loginButton.setOnClickListener(clickListener);
		cancelLoginView.setOnClickListener(clickListener);
	}

	private void initTitleBar() {
		titleLeftButton = (ImageButton) findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_center);
		titleRightButton = (ImageButton) findViewById(R.id.title_right);
		titleLeftButton.setOnClickListener(clickListener);
		titleRightButton.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The left title button closes the screen; login and cancel send their flags; any
			// other view does nothing.
			switch (v.getId()) {
				case R.id.title_left:
					finish();
					break;
				case R.id.btn_login:
					confirmLogin("1");
					break;
				case R.id.btn_cancal_login:
					confirmLogin("0");
					break;
			}
		}
	};

	private void initBackground() {
	}

	private void showConfirmLogin() {
		titleText.setText(getString(R.string.ysx_ui_scan_confirm_login));
		titleRightButton.setVisibility(View.GONE);
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_phone_scancode;
	}

	@Override
	protected void onCreateView(View view) {
  		// Runs first, so scanResult is set before any button can trigger confirmLogin.
  		readScanResult(this.getIntent());
		initDefaults();
		initLoginButtons();
		initTitleBar();
		showConfirmLogin();
		initBackground();
	}

	public void confirmLogin(String flag)
	{
		// Each click builds its own QrVerifyApi with its own callback, so repeated clicks send
		// repeated requests.
		QrVerifyApi verifyApi = new QrVerifyApi(this);
		verifyApi.verifyQrLogin(scanResult, flag);
		verifyApi.setListener(new ListenerCallback()
		{
			@Override
			public void listenerFail(String failReason)
			{
				showToast( failReason );
			}
			@Override
			public void listenerSuccess(String result)
			{
				finish();
			}
		});
	}
}

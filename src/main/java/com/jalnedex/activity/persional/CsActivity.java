/*
 * Shows a customer-service QR code under a title bar whose left button closes the screen.
 * onCreateView finds the views before showQrCode and setupTitleBar use them.
 */
package com.jalnedex.activity.persional;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.jalnedex.R;
import com.jalnedex.base.BaseActivity;

public class CsActivity extends BaseActivity {

	private ImageView qrImage;
	private TextView titleCenterText;
	private ImageButton titleLeftButton;
	private ImageButton titleRightButton;

	public void initData() {
	}

	public void showQrCode() {
		// Posted through runOnUiThread; because onCreateView calls it on the main thread, it runs
		// at once.
		runOnUiThread(new Runnable() {
			public void run() {

				// Encodes a fixed link into a 300 by 300 pixel QR bitmap, passing the launcher
				// icon as the logo image.
				Bitmap qrBitmap = CodeUtils.createImage(
						"https://weixin.qq.com/r/exampleCsAccount",
						300,
						300,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.ic_launcher));
				qrImage.setImageBitmap(qrBitmap);
			}
		});

	}

	public void setupTitleBar() {
		titleLeftButton.setOnClickListener(clickListener);
		titleLeftButton.setVisibility(View.VISIBLE);
		titleRightButton.setVisibility(View.GONE);
		titleCenterText.setVisibility(View.VISIBLE);
		titleCenterText.setText(R.string.ysx_cs);
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_cs;
	}

	public void initTopUiView(View view) {
		titleLeftButton = (ImageButton) view.findViewById(R.id.title_left);
		titleCenterText = (TextView) view.findViewById(R.id.title_center);
		titleRightButton = (ImageButton) view.findViewById(R.id.title_right);
	}

	public void initUiView(View view) {
		qrImage = (ImageView) view.findViewById(R.id.image_qr);
	}

	@Override
	protected void onCreateView(View view) {
		initData();
		initUiView(view);
		initTopUiView(view);
		showQrCode();
		setupTitleBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Only the title's left button is registered with this listener, so only its id is handled.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				finish();
				break;
			}
		}
	};
}

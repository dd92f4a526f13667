package com.jalnedex.zixing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalnedex.R;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import permissions.dispatcher.PermissionRequest;

/**
 * 扫描二维码：shows the camera and reads QR codes from its preview with ZXing. The caller gets
 * RESULT_OK with result_type 1 and the text in result_string, or result_type 2 when the camera
 * cannot be used.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceView surfaceView;
	private Camera camera;
	private boolean decoding;
	private boolean permissionGranted;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		surfaceView = new SurfaceView(this);
		setContentView(surfaceView);
		CapturePermissions.requestPermission(this);
	}

	void onPermissionGranted() {
		permissionGranted = true;
		surfaceView.getHolder().addCallback(this);
		if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
			openCamera(surfaceView.getHolder());
		}
	}

	void showPermissionRationale(final PermissionRequest request) {
		new AlertDialog.Builder(this)
				.setMessage(R.string.ysx_ui_permission_camera)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						request.proceed();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						request.cancel();
					}
				})
				.setCancelable(false)
				.show();
	}

	void onPermissionDenied() {
		Toast.makeText(this, R.string.ysx_ui_permission_camera, Toast.LENGTH_SHORT).show();
		finishWithFailure();
	}

	void onNeverAskAgain() {
		Toast.makeText(this, R.string.ysx_ui_permission_camera, Toast.LENGTH_SHORT).show();
		finishWithFailure();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		CapturePermissions.onRequestResult(this, requestCode, grantResults);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	private void openCamera(SurfaceHolder holder) {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.open_camera_fail, Toast.LENGTH_SHORT).show();
			closeCamera();
			finishWithFailure();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (decoding || data == null) {
			return;
		}
		decoding = true;
		Camera.Size size = cam.getParameters().getPreviewSize();
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
					0, 0, size.width, size.height, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			finishWithResult(result.getText());
		} catch (Exception e) {
			// no code in this frame
			decoding = false;
		}
	}

	private void finishWithResult(String text) {
		closeCamera();
		Bundle bundle = new Bundle();
		bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS);
		bundle.putString(CodeUtils.RESULT_STRING, text);
		setResult(RESULT_OK, new Intent().putExtras(bundle));
		finish();
	}

	private void finishWithFailure() {
		Bundle bundle = new Bundle();
		bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_FAILED);
		bundle.putString(CodeUtils.RESULT_STRING, "");
		setResult(RESULT_OK, new Intent().putExtras(bundle));
		finish();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (permissionGranted && surfaceView.getHolder().getSurface() != null
				&& surfaceView.getHolder().getSurface().isValid()) {
			openCamera(surfaceView.getHolder());
		}
	}
}

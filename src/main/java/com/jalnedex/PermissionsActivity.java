package com.jalnedex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.jalnedex.util.PermissionChecker;

/**
 * 权限申请页：asks for the given runtime permissions and answers the caller with
 * PERMISSIONS_GRANTED (0) when all were given, or PERMISSIONS_DENIED (1).
 */
public class PermissionsActivity extends Activity {

	public static final int PERMISSIONS_GRANTED = 0;
	public static final int PERMISSIONS_DENIED = 1;

	private static final String EXTRA_PERMISSIONS = "com.jalnedex.permission.extra_permission";
	private static final int PERMISSION_REQUEST_CODE = 0;

	public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
		Intent intent = new Intent(activity, PermissionsActivity.class);
		intent.putExtra(EXTRA_PERMISSIONS, permissions);
		ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
		if (permissions == null || !new PermissionChecker(this).lacksPermissions(permissions)) {
			setResult(PERMISSIONS_GRANTED);
			finish();
			return;
		}
		ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		boolean granted = requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		setResult(granted ? PERMISSIONS_GRANTED : PERMISSIONS_DENIED);
		finish();
	}
}

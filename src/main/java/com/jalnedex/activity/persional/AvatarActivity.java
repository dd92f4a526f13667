/*
 * Lets the user replace the avatar with a camera photo or a gallery picture, crops it through the
 * system crop intent and uploads the result. Results return through onActivityResult by request
 * code: 111 for the gallery pick and 3333 for the camera photo, both of which feed cropImage, and
 * 222 for the crop. The crop writes to avatarPath through captureUri. handleCropResult decodes
 * that file, shows it and calls uploadAvatar, whose callbacks reload the avatar from the stored
 * preferences. onDestroy removes tempDir, which holds the camera photo.
 */
package com.jalnedex.activity.persional;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.jalnedex.R;
import com.jalnedex.api.AvatarUploader;
import com.jalnedex.callback.CodeCallback;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.ImageUtil2;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import permissions.dispatcher.PermissionRequest;

public class AvatarActivity extends BaseActivity {
	private CircleImageView avatarView;
	private Button captureButton;
	private Button pickButton;
	/**
	 * Created in uploadAvatar and dismissed by whichever upload callback runs.
	 */
	private Dialog progressDialog;
	// 临时目录
	private String tempDir = UserSafeboxUtil.getStoragePath() + File.separator
			+ ".JalneDex" + File.separator + ".temp";
	// 临时照片完整路径
	private String tempFilePath = null;
	// 裁剪后头像路径
	private String avatarPath = UserSafeboxUtil.getStoragePath() + File.separator
			+ ".JalneDex" + File.separator + avatarFileName();

	private ImageButton titleLeftButton;
	private ImageButton titleRightButton;
	private TextView titleCenter;

	private SharedPreferences userPreferences;
	/**
	 * 捕获到的图像URI
	 */
	Uri captureUri;

	/**
	 * Opened in initDafault; its chivalrous_num value names the userPreferences file that
	 * refreshAvatar reads.
	 */
	private SharedPreferences preferences;

	/**
	 * 根据Uri获取绝对路径
	 *
	 * @param context
	 * @param uri
	 * @return
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		// Returns null for a null uri and the uri's path for a missing or file scheme. For a
		// content uri it returns the DATA column of the first row. It returns null for any other
		// scheme, or when the query gives no row or no such column.
		if (null == uri) return null;
		String scheme = uri.getScheme();
		String path = null;
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			path = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			// 内容：//有媒体对象的数据库
			Cursor cursor = context.getContentResolver().query(uri,
					new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						path = cursor.getString(index);
					}
				}
				// The cursor is closed whether or not a row was found.
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * 处理裁剪结果
	 */
	private void handleCropResult(Intent result) {
		// The intent is not read: cropImage pointed the crop output at captureUri, the avatarPath
		// file, so the image is decoded from there. Nothing happens if decoding fails.
		if (null != captureUri) {
			// 获取裁剪后的图片并显示
			Bitmap avatar = decodeBitmap(captureUri);
			if (null != avatar) {
				avatarView.setImageBitmap(avatar);
				uploadAvatar(avatar);
			}
		}
	}

	/**
	 * 上传裁剪后的头像到云侧
	 */
	private void uploadAvatar(final Bitmap bitmap) {
		// The dialog stays up until one of the upload callbacks dismisses it.
		progressDialog = ProgressDialog.show(AvatarActivity.this,
				getString(R.string.dl_update_photo), getString(R.string.dl_waiting));
		AvatarUploader avatarUploader = new AvatarUploader(getBaseContext());
		avatarUploader.uploadAvatar(bitmap);
		avatarUploader.setCallback(new CodeCallback() {

			@Override
			public void onSuccess(String msg) {
				progressDialog.dismiss();
				Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				// Only a successful upload writes the bitmap to avatarPath again; both outcomes
				// then reload the avatar through refreshAvatar.
				ImageUtil2.saveBitmap(bitmap, avatarPath);
				// 刷新头像
				refreshAvatar();
			}

			@Override
			public void onFailure(String msg) {
				progressDialog.dismiss();
				refreshAvatar();
				Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
		progressDialog.show();
	}

	/**
	 * 解析Bitmap
	 *
	 * @param uri
	 * @return
	 */
	private Bitmap decodeBitmap(Uri uri) {
		// Returns null when the uri cannot be opened or its content does not decode as an image.
		InputStream in = null;
		Bitmap bitmap = null;
		try {
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 头像文件名
	 *
	 * @return
	 */
	private String avatarFileName() {
		return "head.jpg";
	}

	public void refreshAvatar() {
		// Reads user_name and the avater key from userPreferences, so initDafault must have run;
		// onCreateView and onResume both call this.
		ImageUtil2.loadAvatar(getBaseContext(),
				userPreferences.getString("user_name", ""),
				userPreferences.getString("avater", null), avatarView);
	}

	/**
	 * 剪切图片
	 *
	 * @param uri
	 */
	public void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		File avatarFile = new File(avatarPath);
		// The crop output goes into the folder of avatarPath, which may not exist yet.
		if (!avatarFile.getParentFile().exists()) {
			avatarFile.getParentFile().mkdirs();
		}

		// Kept so that handleCropResult reads the crop output from this same file.
		captureUri = Uri.fromFile(new File(avatarFile.getPath()));
		Uri URI;
		String path = getPathFromUri(getBaseContext(), uri);
		// From API 24 on, the file is shared through the FileProvider with a read grant; with a
		// null path from getPathFromUri the original uri is passed on with a read grant.
		if (path == null) {
			URI = uri;
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			URI = FileProvider.getUriForFile(getBaseContext(),
					getApplicationContext().getPackageName() + ".provider",
					new File(path));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra("noFaceDetection", true);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			URI = Uri.fromFile(new File(path));
		} else {
			URI = uri;
		}
		intent.setDataAndType(URI, "image/*");
		// 裁剪框比例
		intent.putExtra("crop", "true");
		// Asks the crop screen for a 19:20 frame and a 600 by 600 output, written as JPEG to
		// captureUri.
		intent.putExtra("aspectX", 19);
		intent.putExtra("aspectY", 20);
		// 输出图片大小
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);

		// 返回截获图片
		intent.putExtra("output", captureUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);
		startActivityForResult(intent, 222);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled or failed results are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			Uri uri;
			File file;
			switch (requestCode) {
			case 222:
				if (data != null) {
					handleCropResult(data);

				}
				break;
			case 3333:
				// The fallback builds the same path that captureFromCamera stores, so the photo is
				// found even when tempFilePath is null in this instance.
				file = new File(tempFilePath != null ? tempFilePath
						: tempDir + File.separator + avatarFileName());
				if (file.exists()) {
					uri = Uri.fromFile(file);
					cropImage(uri);
				}

				break;
			// 相册获取图片
			case 111:
				if (null != data && null != data.getData()) {
					uri = data.getData();
					cropImage(uri);
				}
				break;

			default:
				break;
			}
		}
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 从相机中获取
			case R.id.btn_image_pick:
				AvatarCameraPermission.requestCameraPermission(AvatarActivity.this);
				break;
			// 从相册中获取
			case R.id.btn_image_capture:
				// ACTION_PICK on the external images table lets the user choose a picture, whose
				// uri comes back under request code 111.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, 111);
				break;
			// 返回
			case R.id.title_left:
				finish();
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreateView(View view) {
		initDafault(view);
		initUiView(view);// 点击事件
		initTopBar(view);
		refreshAvatar();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_avatar;
	}

	public void initDafault(View view) {
		preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		userPreferences = getSharedPreferences(
				preferences.getString("chivalrous_num", ""),
				Context.MODE_PRIVATE);
	}

	/**
	 * 初始化顶部控制条
	 */
	public void initTopBar(View view) {
		titleLeftButton = (ImageButton) view.findViewById(R.id.title_left);
		titleCenter = (TextView) view.findViewById(R.id.title_center);
		titleRightButton = (ImageButton) view.findViewById(R.id.title_right);

		titleLeftButton.setVisibility(View.VISIBLE);
		titleRightButton.setVisibility(View.GONE);
		titleCenter.setVisibility(View.VISIBLE);
		titleCenter.setText(R.string.str_top_avatar_title);
		titleLeftButton.setOnClickListener(clickListener);

	}

	public void initUiView(View view) {
		// 初始化控件
		avatarView = (CircleImageView) view.findViewById(R.id.circleimageview);
		captureButton = (Button) view.findViewById(R.id.btn_image_capture);
		pickButton = (Button) view.findViewById(R.id.btn_image_pick);

		captureButton.setOnClickListener(clickListener);
		pickButton.setOnClickListener(clickListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the temporary camera folder along with the photo taken into it.
		File file = new File(tempDir);
		if (file.exists()) {
			FileUtil2.deleteFile(new File(tempDir), true);// 删除临时目录
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 刷新头像
		refreshAvatar();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		AvatarCameraPermission.onCameraPermissionResult(this, requestCode,
				grantResults);
	}

	/**
	 * In the PermissionsDispatcher library, proceed continues the pending camera permission
	 * request and cancel drops it.
	 */
	void showRationale(PermissionRequest request) {
		new AlertDialog.Builder(this)
				.setMessage(
						getString(R.string.ysx_ui_permission_title,
								getString(R.string.ysx_ui_permission_camera)))
				.setPositiveButton(getString(R.string.ysx_ui_allow),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								request.proceed();
							}
						})
				.setNegativeButton(getString(R.string.ysx_ui_refuse),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								request.cancel();
							}
						}).show();
	}

	/**
	 * 拍照获取头像
	 */
	void captureFromCamera() {
		Uri uri;
		// 启动相机拍照
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File tempDirFile = new File(tempDir);
		if (!tempDirFile.exists()) {
			tempDirFile.mkdirs();
		}
		// Always head.jpg inside tempDir; onActivityResult looks for the photo at this path under
		// request code 3333.
		tempFilePath = tempDir + File.separator + avatarFileName();

		// On API 24 and up the photo target is shared with the camera app as a FileProvider
		// content uri instead of a file uri.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(getBaseContext(),
					getApplicationContext().getPackageName() + ".provider",
					new File(tempFilePath));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(new File(tempFilePath));
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 3333);
	}

	void showPermissionDenied() {
		Toast.makeText(
				this,
				getString(R.string.ysx_ui_permissiondenied,
						getString(R.string.ysx_ui_permission_camera)),
				Toast.LENGTH_SHORT).show();
	}

	void showPermissionAskAgain() {
		Toast.makeText(
				this,
				getString(R.string.ysx_ui_permissionaskagain,
						getString(R.string.ysx_ui_permission_camera)),
				Toast.LENGTH_SHORT).show();
	}

}

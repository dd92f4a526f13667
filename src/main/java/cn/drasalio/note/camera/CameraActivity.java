/*
 * Runs a custom photo screen: once the preview surface exists and camera permission is held, a
 * background task opens a camera. The screen then shows the live preview and focuses and shoots on
 * the shutter button or camera key. It shows the decoded shot, and on upload saves the JPEG
 * locally, adds a photo note row and passes it to NoteActionHelper for confirmation. Camera
 * commands run as mHandler messages on the main thread, and mCameraState tracks the phase so the
 * focus timeout and key handling know whether a shot is under way. The camera is shared between
 * the init task's thread and the UI thread, so opening and releasing are synchronized on the
 * activity. Flash mode persists in default shared preferences, and an orientation listener keeps a
 * JPEG rotation current that is copied into the parameters just before each capture.
 */
package cn.drasalio.note.camera;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.CameraProfile;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.trans.ITransService;
import cn.drasalio.android.trans.NoteModel;
import cn.drasalio.android.utils.AndroidBuild;
import cn.drasalio.android.utils.SDCardUtil;
import cn.drasalio.note.NoteActionHelper;
import cn.drasalio.note.bean.NoteInfo;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.CustomDialog;
import cn.drasalio.widget.TextActionBarItem;

import com.jalnedex.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 自定义相机拍照页
 */

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class CameraActivity extends BasicActivity implements SurfaceHolder.Callback,
		Camera.AutoFocusCallback, View.OnClickListener {

	private static final String TAG = "CameraActivity";
	
	/**
	 * Key in default shared preferences that holds the chosen flash mode string.
	 */
	private static final String FLASH_MODE = "flash_mode";
    /**
     * Request codes matched in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 0;
    private static final int PERMISSIONS_REQUEST_LOCATION = 1;

	/**
	 * PREVIEW_STOPPED after stopPreview, IDLE after startPreview or a camera switch, FOCUSING
	 * while autofocus runs, SNAPSHOT_IN_PROGRESS from capture until the photo is saved,
	 * SWITCHING_CAMERA only inside switchCamera.
	 */
	private enum CameraState {
		PREVIEW_STOPPED, IDLE, FOCUSING, SNAPSHOT_IN_PROGRESS, SWITCHING_CAMERA
	}

	/**
	 * Handler message codes; onClick and shutter remove a pending copy before sending, so repeated
	 * taps keep at most one of each queued.
	 */
	private static final int MSG_AUTO_FOCUS = 1001;
	private static final int MSG_SWITCH_CAMERA = 1002;
	private static final int MSG_SWITCH_FLASH = 1003;
	private static final int MSG_RETAKE = 1004;
	private static final int MSG_SHUTTER_IMMEDIATELY = 1005;
	private static final int MSG_CHECK_AUTO_FOCUS = 1006;
	private static final int MSG_INIT_COMPLETED = 1007;
	/**
	 * API level 9 added Camera.open(int), getNumberOfCameras and CameraInfo; below it the code
	 * uses the single default camera.
	 */
	private static final int MIN_SDK_VERSION = 9;
	
    public static final int ACTION_ITEM_NOTE_SHARE = 1001;

    public static final String KEY_PICTURE_PATH = "picture_path";

	/**
	 * Camera state: It can be one of PREVIEW_STOPPED, IDLE,
	 * FOCUSING,SNAPSHOT_IN_PROGRESS or SWITCHING_CAMERA.
	 */
	private CameraState mCameraState = CameraState.PREVIEW_STOPPED;

	private Camera mCamera;

	private InitCameraTask mCurrentInitTask;

	private SurfaceView mCameraView;

	private SurfaceHolder mHolder;

	private RelativeLayout mCameraBottom;

	private LinearLayout mLoading;

	private View mCameraTop;

	/**
	 * Index of the last back-facing camera found by refreshUIView, or 0 if none; the init task
	 * opens this one.
	 */
	private int mDefaultCameraId;

	/**
	 * Advanced modulo the camera count by switchCamera and used for display orientation,
	 * CameraInfo lookups and JPEG quality.
	 */
	private int mCurrentCameraId;

	private int mNumberOfCameras;

	/**
	 * Last rounded device orientation in degrees, kept when the sensor reports unknown.
	 */
	private int mOrientation = 0;

	/**
	 * Updated on every orientation event; fillParameters copies it into mJpegRotation when a shot
	 * is prepared.
	 */
	private int mRealTimeJpegRotation = 0;

	private int mJpegRotation = 0;

	/**
	 * Note built on upload; once insertSQL sets its id, later uploads do not insert another row.
	 */
	private NoteInfo mNoteInfo = new NoteInfo();

	private static HandlerThread sLooperThread = new HandlerThread(
			"CameraActivity");

	static {
		sLooperThread.start();
	}

	/**
	 * Created on the main thread without a Looper argument, so messages run on that thread's
	 * looper, and all camera commands driven here run there.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_AUTO_FOCUS:
				// FOCUSING lets the delayed check see that no capture happened yet; the shutter is
				// disabled so a second tap cannot start another focus.
				mCameraState = CameraState.FOCUSING;
				fillParameters();
				mBtnShutter.setClickable(false);
				mCamera.autoFocus(CameraActivity.this);
				break;
			case MSG_CHECK_AUTO_FOCUS:
				// Still FOCUSING at the timeout means focus never succeeded. For example, a
				// shutter tap at 0 ms with focus failing at 800 ms leaves onAutoFocus doing
				// nothing. At 3000 ms this branch cancels focus and falls through into the capture
				// case below. If focus had succeeded, capture already left FOCUSING, so this just
				// breaks.
				if (mCameraState == CameraState.FOCUSING) {
					mCameraState = CameraState.SNAPSHOT_IN_PROGRESS;
					Log.w(TAG, "check auto focus");
					mCamera.cancelAutoFocus();
				} else {
					break;
				}
			// Reached directly or by fall-through from the timeout check; parameters are refilled
			// so rotation and location are current at the moment of capture.
			case MSG_SHUTTER_IMMEDIATELY:
				fillParameters();
				capture();
				break;
			case MSG_SWITCH_CAMERA:
				switchCamera();
				break;
			case MSG_SWITCH_FLASH:
				switchFlash(mCamera);
				break;
			case MSG_RETAKE:
				retake();
				break;
			// Sent by the init task after the camera opened: reveals the controls, hides the
			// loading view and starts preview.
			case MSG_INIT_COMPLETED:
				mCameraTop.setVisibility(View.VISIBLE);
				mCameraBottom.setVisibility(View.VISIBLE);
				mLoading.setVisibility(View.GONE);

				startPreview(mCamera);
				break;
			}
			return false;
		}
	});

	private MyOrientationEventListener mOrientationEventListener;

	private View mBtnFlash, mBtnSwitchCamera, mBtnShutter, mBtnUpload,
			mBtnRetake, mBtnCancel;

	ITransService mTransService;

	/**
	 * Static, so it outlives one activity instance; previewPhoto recycles the previous one before
	 * decoding a new shot, and onDestroy recycles it.
	 */
	private static Bitmap lastPhotoBitmap;

	private ImageView mPhoto;

	private NoteActionHelper mNoteActionHelper;

	/**
	 * Picture size chosen by initCamera; zero means none was picked and fillParameters leaves the
	 * size unchanged.
	 */
	private int mHeight;

	private int mWidth;

	/**
	 * Set by capture and used by takePhoto to name the saved file.
	 */
	private long mCaptureStartTime;

	private TextView mTVFlashModeText;

	@Override
	public void onCreate(Bundle bundle) {
		// initUIView must run first, because refreshUIView reads mCameraView to register the
		// surface callback.
		super.onCreate(bundle);
		initTopBar();
		refreshTopBar();
		initUIView();
		refreshUIView();
	}

	@Override
	public ActionBar.Type getActionBarType() {
		return ActionBar.Type.Back;
	}
	
	@Override
	public int getNeedServiceType() {
		return ACCOUNT_SERVICE | ACTION_SERVICE;
	}

	@Override
	public int getContentViewID() {
		return R.layout.yun_activity_camera;
	}

	private void initTopBar() {
		// The share item is added, but the whole action bar is then hidden.
		TextActionBarItem itemShare = getSuActionBar().newActionBarItem(
				TextActionBarItem.class);
		itemShare.setContentDescription(getString(R.string.file_share));
		addActionBarItem(itemShare, ACTION_ITEM_NOTE_SHARE);
		getSuActionBar().setVisibility(View.GONE);
	}

	private void refreshTopBar() {
	}

	private void initUIView() {
		mCameraBottom = (RelativeLayout) findViewById(R.id.bottom);
		// Top bar and controls start hidden behind the loading view until MSG_INIT_COMPLETED.
		mCameraBottom.setVisibility(View.GONE);
		mBtnFlash = findViewById(R.id.flash);
		mBtnFlash.setVisibility(View.GONE);
		mBtnFlash.setOnClickListener(this);
		mBtnSwitchCamera = findViewById(R.id.switch_camera);
		mBtnSwitchCamera.setOnClickListener(this);
		mBtnShutter = findViewById(R.id.shutter);
		mBtnShutter.setOnClickListener(this);
		mCameraView = (SurfaceView) findViewById(R.id.surface);
		mCameraTop = findViewById(R.id.camera_top);
		mCameraTop.setVisibility(View.GONE);
		mPhoto = (ImageView) findViewById(R.id.photo);
		mBtnUpload = findViewById(R.id.upload);
		mBtnRetake = findViewById(R.id.retake);
		mBtnRetake.setOnClickListener(this);
		mBtnCancel = findViewById(R.id.cancel);
		mBtnCancel.setOnClickListener(this);
		mTVFlashModeText = (TextView)findViewById(R.id.flash_mode_text);
		mLoading = (LinearLayout) findViewById(R.id.loading);
		mLoading.setVisibility(View.VISIBLE);
	}

	/**
	 * Opens the camera if it is not open yet and picks the largest supported
	 * picture size.
	 * 
	 * @param cameraId
	 */
	private synchronized void initCamera(int cameraId) {
		// Does nothing while a camera is open. On any failure the half-opened camera is released
		// and a toast shown, so mCamera ends null and the init task finishes the page.
		if (mCamera == null) {
			try {
				// Below API 9 the default camera is opened and cameraId is ignored.
				mCamera = android.os.Build.VERSION.SDK_INT < MIN_SDK_VERSION ? Camera.open() : Camera
						.open(cameraId);
				CameraUtil.setCameraDisplayOrientation(this, mCurrentCameraId,
						mCamera);
				// Attaches the holder taken in refreshUIView as the preview target.
				mCamera.setPreviewDisplay(mHolder);
				Camera.Parameters cPara = mCamera.getParameters();
				List<Camera.Size> resolutions = cPara.getSupportedPictureSizes();
				int h = 0;
				int w = 0;
				// A size is kept only when both sides exceed the best so far, so the pick depends
				// on list order. For 1280x720, 1920x1080, 2560x1920 it ends at 2560x1920, but for
				// 4000x2000 then 3000x3000 it stays at 4000x2000, because 3000 is not wider.
				for (Camera.Size size : resolutions) {
					if (size.height > h && size.width > w) {
						h = size.height;
						w = size.width;
					}
				}
				mHeight = h;
				mWidth = w;
			} catch (Exception e) {
				cn.drasalio.android.log.Log.e(TAG, "open camera error ", e);
				Log.e(TAG, "open camera error ", e);
				releaseCamera();
				showMsgToast(getApplicationContext().getResources().getString(R.string.open_camera_fail));
			}
		}
	}

	private void switchCamera() {
		// Held for the whole switch so onKeyDown ignores keys; the state ends IDLE even when only
		// one camera exists.
		mCameraState = CameraState.SWITCHING_CAMERA;
		if (mNumberOfCameras == 1) {
			Toast.makeText(getApplicationContext(),
					R.string.cannot_switch_camera, Toast.LENGTH_LONG).show();
		} else {
			// Must come first: initCamera opens nothing while mCamera is still set.
			releaseCamera();

			// With two cameras the id cycles 0, 1, 0.
			mCurrentCameraId = (mCurrentCameraId + 1) % mNumberOfCameras;
			initCamera(mCurrentCameraId);

			startPreview(mCamera);
		}
		mCameraState = CameraState.IDLE;
	}

	private void switchFlash(Camera camera) {
		// Cycles auto, off, on, auto. The stored mode's index i picks mFlashModes[(i+1)%3] and the
		// label at the same index of R.array.flash_mode, so stored off (1) becomes on (2). A
		// stored value not in the list is left unchanged but still applied below.
		String lastFlashMode = getCurrentFlashMode();
		int length = mFlashModes.length;
		for (int i = 0; i < length; i++) {
			if (mFlashModes[i].equals(lastFlashMode)) {
				setCurrentFlashMode(mFlashModes[(i + 1) % length]);
				mTVFlashModeText.setText(getResources().getStringArray(R.array.flash_mode)[(i+1)%length]);
				break;
			}
		}
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(getCurrentFlashMode());
		camera.setParameters(parameters);
	}

	private class MyOrientationEventListener extends OrientationEventListener {

		public MyOrientationEventListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// Events are ignored while no camera is open.
			if (mCamera == null) {
				return;
			}

			// We keep the last known orientation. So if the user first orient
			// the camera then point the camera to floor or sky, we still have
			// the correct orientation.
			if (orientation == ORIENTATION_UNKNOWN)
				return;
			mOrientation = CameraUtil.roundOrientation(orientation, mOrientation);

			// When the screen is unlocked, display rotation may change. Always
			// calculate the up-to-date orientation.
			int orientationCompensation = (mOrientation + CameraUtil
					.getDisplayRotation(CameraActivity.this)) % 360;
			int jpegRotation = 0;
			//The CameraInfo class was introduced in Android 2.3 (API level 9)
			if (android.os.Build.VERSION.SDK_INT >= MIN_SDK_VERSION) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(mCurrentCameraId, info);
				jpegRotation = CameraUtil.getJpegRotation(info,
						orientationCompensation);
			} else {
				jpegRotation = CameraUtil.getJpegRotation(orientationCompensation);
			}
			mRealTimeJpegRotation = jpegRotation;
		}
	}

	private void refreshUIView() {
		setTitle(getString(R.string.title_camera));
		mNoteActionHelper = new NoteActionHelper(this);
		mHolder = mCameraView.getHolder();
		// Registering the callback makes surfaceCreated start the camera init task.
		mHolder.addCallback(this);
		if (android.os.Build.VERSION.SDK_INT >= MIN_SDK_VERSION) {
			mNumberOfCameras = Camera.getNumberOfCameras();

			// Scans in index order, so the last back-facing camera wins; with none, the default
			// stays 0.
			for (int i = 0; i < mNumberOfCameras; i++) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(i, info);
				// Currently we use the back camera as the default camera.
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					mDefaultCameraId = i;
				}
			}
		} else {
			mNumberOfCameras = 1;
		}

		mBtnSwitchCamera
				.setVisibility(mNumberOfCameras <= 1 ? View.GONE : View.VISIBLE);

		mOrientationEventListener = new MyOrientationEventListener(this);

		// Initialize CameraUtil.
		CameraUtil.initialize(getApplicationContext());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Returns from the shown still to live preview; the shutter becomes clickable again after
	 * previewPhoto disabled it.
	 */
	private void retake() {
		mBtnUpload.setVisibility(View.GONE);
		mBtnRetake.setVisibility(View.GONE);
		mCameraTop.setVisibility(View.VISIBLE);
		mBtnShutter.setVisibility(View.VISIBLE);
		startPreview(mCamera);
		mBtnShutter.setClickable(true);
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// Only success captures; a failure leaves the state FOCUSING so the timeout check shoots
		// instead.
		if (success) {
			Log.w(TAG, "auto focus success");
			capture();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.flash:
			mHandler.removeMessages(MSG_SWITCH_FLASH);
			mHandler.sendEmptyMessage(MSG_SWITCH_FLASH);
			break;
		case R.id.shutter:
			shutter();
			break;
		case R.id.switch_camera:
			mHandler.removeMessages(MSG_SWITCH_CAMERA);
			mHandler.sendEmptyMessage(MSG_SWITCH_CAMERA);
			break;
		case R.id.retake:
			mHandler.removeMessages(MSG_RETAKE);
			mHandler.sendEmptyMessage(MSG_RETAKE);
			break;
		//确认后放弃拍照并关闭页面
		case R.id.cancel:
			// Confirming cancels any pending init, releases the camera and closes with
			// RESULT_CANCELED; declining just dismisses.
			new CustomDialog.Builder(this).setTitle(R.string.capture_dialog_title)
								.setMessage(R.string.capture_dialog_msg)
								.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										canceledInitCamera();
										releaseCamera();
										setResult(RESULT_CANCELED);
										finish();
									}
								})
								.setNegativeButton(R.string.cancel, null)
								.create().show();
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys are handled only for a first press while a camera is open and the preview is idle;
		// otherwise default handling applies.
		if (mCamera == null || event.getRepeatCount() != 0
				|| mCameraState != CameraState.IDLE) {
			return super.onKeyDown(keyCode, event);
		}

		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_CAMERA:
			shutter();
			handled = true;
			break;
		case KeyEvent.KEYCODE_BACK:
			// The camera is released before finishing so it is not held after the page closes.
			releaseCamera();
			finish();
			handled = true;
			break;
		}
		return handled;
	}

	private void shutter() {
		// Starts focus now and posts a check CHECK_AUTO_FOCUS_TIMEOUT_MS (3000 ms) later that
		// takes the picture even if focus has not succeeded.
		mHandler.removeMessages(MSG_AUTO_FOCUS);
		mHandler.sendEmptyMessage(MSG_AUTO_FOCUS);
		mHandler.removeMessages(MSG_CHECK_AUTO_FOCUS);
		mHandler.sendEmptyMessageDelayed(MSG_CHECK_AUTO_FOCUS,
				CHECK_AUTO_FOCUS_TIMEOUT_MS);
	}

	private void capture() {
		// Marked before anything else so a pending focus-timeout check finds the state no longer
		// FOCUSING and does nothing.
		mCameraState = CameraState.SNAPSHOT_IN_PROGRESS;
		mCaptureStartTime = System.currentTimeMillis();
		if (!SDCardUtil.isSDCardReady()) {
			Toast.makeText(getApplicationContext(), R.string.sdcard_invalid,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (mCamera != null) {
			// Only the jpeg callback does work; the shutter and raw callbacks are empty.
			mCamera.takePicture(shutter, raw, jpeg);
		}
	}

	private Camera.ShutterCallback shutter = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	private Camera.PictureCallback raw = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	private Camera.PictureCallback jpeg = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(final byte[] data, Camera camera) {
			// A null JPEG buffer is ignored, so the page stays on the stopped preview.
			if (data != null) {
				previewPhoto(data);
			}
		}
	};

	private void previewPhoto(final byte[] data) {
		// Preview stops while the still is shown; retake restarts it.
		stopPreview(mCamera);

		recycleBitmap(lastPhotoBitmap);

		// Rotation read from the JPEG bytes by PhotoUtil and applied to the bitmap below.
		int rotation = PhotoUtil.getOrientation(data);
		int h = 0;
		int w = 0;
		int multiple = 1;
		int outputWidth = 0;
		int outputHeight = 0;
		BitmapFactory.Options opts;
		opts = new BitmapFactory.Options();
		// First pass decodes only dimensions, allocating no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		h = opts.outHeight;
		w = opts.outWidth;
		// Targets the surface view's size, falling back to the image size when the view has no
		// size yet, which makes each ratio 1.
		outputWidth = mCameraView.getWidth() > 0 ? mCameraView.getWidth() : w;
		outputHeight = mCameraView.getHeight() > 0 ? mCameraView.getHeight() : h;
		// The smaller integer ratio, so neither side falls below the view. A 3264x2448 shot on an
		// 800x600 view gives min(4, 4) = 4; on a 1080x1920 view it gives min(3, 1) = 1.
		multiple = Math.min(w / outputWidth, h / outputHeight);

		boolean success = false;
		while (!success) {
			try {
				opts = new BitmapFactory.Options();
				// Rounded down to a power of two, so 5 gives 4; a ratio of 0 gives 0, which
				// BitmapFactory treats like 1.
				opts.inSampleSize = getPowerSize(multiple);
				Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length,
						opts);
				Matrix matrix = new Matrix();
				// Rotates about the bitmap centre; createBitmap with filtering builds the rotated
				// copy shown in mPhoto.
				matrix.setRotate(rotation, b.getWidth() / 2, b.getHeight() / 2);
				lastPhotoBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
						b.getHeight(), matrix, true);
				mPhoto.setVisibility(View.VISIBLE);
				mPhoto.setImageBitmap(lastPhotoBitmap);
				mCameraView.setVisibility(View.GONE);
				success = true;
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "previewPhoto oom", e);
				multiple <<= 1;
				success = false;
				System.gc();
			}
		}
		mCameraTop.setVisibility(View.GONE);
		mBtnShutter.setVisibility(View.GONE);
		mBtnShutter.setClickable(false);
		mBtnUpload.setVisibility(View.VISIBLE);
		mBtnRetake.setVisibility(View.VISIBLE);
		mBtnUpload.setClickable(true);
		// The listener is replaced on each shot, so it holds that shot's bytes.
		mBtnUpload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopPreview(mCamera);
				// lpath must be set before insertSQL, which skips the insert when the path is
				// empty.
				mNoteInfo.lpath = takePhoto(data);
				insertSQL();
				mNoteInfo.notetype = "photo";
				mNoteActionHelper.showDoUserConfirmDlg(mNoteInfo,
						CameraActivity.this);
				canceledInitCamera();
				releaseCamera();
			}
		});
	}

	/**
	 * 保存图片到本地
	 */
	private String takePhoto(final byte[] data) {
		String filePath = null;
		BufferedOutputStream bufferOutStream = null;
		try {
			// The name comes from the capture start time and gets the .jpg extension, under the
			// helper's local root directory.
			String name = CameraUtil.createJpegName(mCaptureStartTime);
			filePath = NoteActionHelper.getLocalRootFile(this).getAbsolutePath()
					+ File.separator + name + PHOTO_EXT;
			bufferOutStream = new BufferedOutputStream(new FileOutputStream(new File(filePath)));
			bufferOutStream.write(data);
			bufferOutStream.flush();
		} catch (OutOfMemoryError oom) {
			Log.e(TAG, "takePhote " + filePath, oom);
			cn.drasalio.android.log.Log.e(TAG, "takePhote " + filePath + " oom " + oom.getLocalizedMessage());
			showMsgToast(getApplicationContext().getResources().getString(R.string.upload_photo_fail));
			// On out-of-memory the partly written file is deleted.
			if (filePath != null && new File(filePath).exists()) {
				new File(filePath).delete();
			}
		}  catch (Exception e) {
			cn.drasalio.android.log.Log.e(TAG, "take photo exception", e);
			showMsgToast(getApplicationContext().getResources().getString(R.string.upload_photo_fail));
		} finally {
			// Closed in finally whether or not the write succeeded; close errors are only logged.
			if (bufferOutStream != null)
				try {
					bufferOutStream.close();
				} catch (IOException e) {
					cn.drasalio.android.log.Log.e(TAG, "BufferedOutputStream close error", e);
				}
			Log.d(TAG, "r " + PhotoUtil.getExif(filePath).getAttribute("Orientation"));
		}
		// Preview stays stopped after saving.
		mCameraState = CameraState.PREVIEW_STOPPED;
		return filePath;
	}

	/**
	 * 
	 * @param multiple
	 * @return the largest power of two not greater than multiple, or 0 if
	 *         multiple is less than 1
	 */
	private static int getPowerSize(int multiple) {
		// Doubles past the input and steps back once: for 6, flag goes 1, 2, 4, 8, stops since 8 >
		// 6, then shifts to 4.
		int flag = 1;
		while (flag <= multiple) {
			flag <<= 1;
		}
		flag >>= 1;
		return flag;
	}

	private void startPreview(Camera camera) {
		mCameraView.setVisibility(View.VISIBLE);
		mPhoto.setVisibility(View.GONE);
		if (camera != null) {
			camera.startPreview();
		}
		// Set to IDLE even when no camera is open.
		mCameraState = CameraState.IDLE;
	}

	/**
	 * When this function returns, mCameraState will be PREVIEW_STOPPED.
	 * 
	 * @param camera
	 */
	private void stopPreview(Camera camera) {
		if (camera != null) {
			// Any focus in progress is cancelled before the preview stops.
			camera.cancelAutoFocus();
			camera.stopPreview();
		}
		mCameraState = CameraState.PREVIEW_STOPPED;
	}

	/**
	 * Synchronized with initCamera because it runs both on the UI thread and in the init task's
	 * background thread.
	 */
	private synchronized void releaseCamera() {
		if (mCamera != null) {
			stopPreview(mCamera);
			mCamera.release();
			mCamera = null;
		}
	}

	private void fillParameters() {
		if (mCamera == null) {
			return;
		}
		Camera.Parameters cPara = mCamera.getParameters();
		cPara.setPictureFormat(ImageFormat.JPEG);
		if (android.os.Build.VERSION.SDK_INT >= MIN_SDK_VERSION) {
			// From API 9 the JPEG quality comes from the CameraProfile high-quality value for the
			// current camera.
			cPara.setJpegQuality(CameraProfile.getJpegEncodingQualityParameter(
					mCurrentCameraId, CameraProfile.QUALITY_HIGH));
		}
		if (mWidth > 0 && mHeight > 0) {
			cPara.setPictureSize(mWidth, mHeight);
		}
		// Freezes the listener's latest rotation for this shot.
		mJpegRotation = mRealTimeJpegRotation;
		cPara.setRotation(mJpegRotation);
		// The location may be null when none is known or permitted.
		CameraUtil.setGpsParameters(cPara, getLocation(getApplicationContext()));
		mCamera.setParameters(cPara);
	}

	private Location getLocation(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Use gps to get location, Otherwise, use network.
		Location location = null;
		// On API 23+ a missing fine-location permission is requested; the request is asynchronous,
		// so this shot may still get no location.
		if (AndroidBuild.getSDKVersion() >= 23) {
            checkLocationPermission();
        }
		// Tries GPS first, then network; without permission, getLastKnownLocation throws
		// SecurityException and the result stays null.
		try {
			location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			Log.w(TAG, "location not available", e);
		}
		return location;
	}

	private static final String PHOTO_EXT = ".jpg";

	private SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	}

	private final int CHECK_AUTO_FOCUS_TIMEOUT_MS = 3000;

	private String getCurrentFlashMode() {
		// Falls back to "auto" when nothing is stored.
		return getPreferences().getString(FLASH_MODE, "auto");
	}

	private void setCurrentFlashMode(String mode) {
		SharedPreferences.Editor t = getPreferences().edit();
		t.putString(FLASH_MODE, mode);
		// apply writes to disk asynchronously; the in-memory value is visible at once to the next
		// read.
		t.apply();
	}
	
	/**
	 * 用户可选的闪光灯模式
	 */
	private final String[] mFlashModes = { Camera.Parameters.FLASH_MODE_AUTO,
			Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON};

	private void recycleBitmap(Bitmap b) {
		if (b != null && !b.isRecycled()) {
			Log.d(TAG, "recycle " + b);
			b.recycle();
		}
	}

	private void insertSQL() {
		// Inserts at most once per note: after the first insert the id is positive, and an empty
		// path also skips.
		if (mNoteInfo.id <= 0 && !TextUtils.isEmpty(mNoteInfo.lpath)) {
			ContentValues values = new ContentValues();
			values.put("lpath", mNoteInfo.lpath);
			values.put("account", getCurrentAccount());
			values.put("notetype", "photo");
			Uri uri = getContentResolver().insert(NoteModel.getContentUri(),
					values);
			// The new row id is the last path segment of the returned URI.
			mNoteInfo.id = ContentUris.parseId(uri);
		}
	}

	/**
	 * Opens the default camera off the UI thread, then reports back on it.
	 */
	private class InitCameraTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				initCamera(mDefaultCameraId);
				// If cancelled while opening, the camera just opened is released here; a cancelled
				// task gets onCancelled instead of onPostExecute, so nothing else would release
				// it.
				if (isCancelled()) {
					releaseCamera();
				}
				return true;
			} catch (Exception e) {
				cn.drasalio.android.log.Log.e(TAG, "init camera error", e);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Without camera permission it returns quietly, because the permission result restarts
			// the task. Otherwise a failed open finishes the page, with this toast only when an
			// exception escaped doInBackground, since initCamera shows its own.
			if (mCamera == null || !result) {
				if (!hasCameraPermission()) {
					return;
				}
				if (!result) {
					Toast.makeText(getApplicationContext(), R.string.init_camera_error, Toast.LENGTH_SHORT).show();
				}
				finish();
			} else {
				mHandler.sendEmptyMessage(MSG_INIT_COMPLETED);
			}
		}

	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		return false;
	}

	@Override
	public boolean onHandleLeftActionBarItemClick(int position) {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On API 23+ camera permission is requested on each resume while not granted.
		if (AndroidBuild.getSDKVersion() >= 23) {
            checkCameraPermission();

        }
		// The listener is enabled only when the device can sense orientation, and onPause disables
		// it.
		if (mOrientationEventListener.canDetectOrientation())
			mOrientationEventListener.enable();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mOrientationEventListener.disable();
	}
	
	@Override
	public void onBackPressed() {
		// super starts finishing the page; the init task is then cancelled and the camera freed.
		super.onBackPressed();
		canceledInitCamera();
		releaseCamera();
	}
	
	//取消尚未结束的相机初始化任务
	private void canceledInitCamera(){
		// cancel(true) may interrupt the background thread; an already cancelled task is left
		// alone.
		if(mCurrentInitTask != null && !mCurrentInitTask.isCancelled()){
			mCurrentInitTask.cancel(true);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new init task starts each time the surface is created while camera permission is
		// held. surfaceDestroyed releases the
		// camera, so coming back to the screen reopens it.
		if (!hasCameraPermission()) {
			return;
		}
		mCurrentInitTask = new InitCameraTask();
		mCurrentInitTask.execute();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// A destroyed surface cannot show preview, so pending init is cancelled and the camera
		// released.
		canceledInitCamera();
		releaseCamera();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the static still bitmap's pixels.
		recycleBitmap(lastPhotoBitmap);
	}

	@TargetApi(Build.VERSION_CODES.M)
	private boolean hasCameraPermission() {
		// Below API 23 permissions are granted at install, so this is always true there.
		return AndroidBuild.getSDKVersion() < 23 || checkSelfPermission(Manifest.permission
				.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	@TargetApi(Build.VERSION_CODES.M)
    private void checkCameraPermission() {
        int hasRequestCameraPermission = checkSelfPermission(Manifest.permission
                .CAMERA);
        if (hasRequestCameraPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSIONS_REQUEST_CAMERA);
        }
    }
	
	@TargetApi(Build.VERSION_CODES.M)
    private void checkLocationPermission() {
        int hasRequestLocationPermission = checkSelfPermission(Manifest
                .permission.ACCESS_FINE_LOCATION);
        if (hasRequestLocationPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_LOCATION);
        }
    }
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		  super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		  switch (requestCode) {
		    case PERMISSIONS_REQUEST_CAMERA:
		      // A denial closes the page; a grant starts init only if nothing is open and the
		      // surface already exists, since surfaceCreated returned early without permission.
		      if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
		        showMsgToast(getString(R.string.init_camera_error));
		        finish();
		      } else if (mCamera == null && mHolder.getSurface().isValid()) {
		        mCurrentInitTask = new InitCameraTask();
		        mCurrentInitTask.execute();
		      }
		      break;
		    case PERMISSIONS_REQUEST_LOCATION:
		      // A location denial only shows a toast; photos continue without GPS data.
		      if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
		        showMsgToast(getString(R.string.request_permission_failed));
		      }
		      break;
		    default:
		      break;
		  }
	}
}

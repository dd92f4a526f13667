/*
 * Runs batches of file encryption, decryption or moves on background threads and reports each step
 * to a Handler on the thread that built the object, which drives a progress dialog and an
 * OperationCallback. Encryption and decryption go through 7z command strings passed to
 * ZipUtils.executeCommand under the static processId, which the dialog's cancel button uses to
 * stop the running command. AppConstants.processingFiles is shared by all tasks and marks inputs
 * and outputs currently in use. Static helpers build 7z commands and make, save and load 150-pixel
 * JPEG thumbnails under UserSafeboxUtil.currentBoxPath/.thumbnails.
 */
package com.jalnedex.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnedex.R;
import com.jalnedex.cryptography.Cryptography;
import com.jalnedex.p7zip.ZipUtils;
import com.jalnedex.common.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FileCryptoManager {

	/**
	 * Receives every outcome; its methods are called from the Handler, so they run on the thread
	 * whose Looper the Handler uses, not on the worker thread.
	 */
	private OperationCallback listener;

	public static int MODE_ENCRYPT = 1;
	public static int MODE_DECRYPT = 2;

	/**
	 * Static, so each new instance replaces the context that toasts, dialogs and moves use for
	 * every instance.
	 */
	private static Context appContext;

	private long total;

	public Dialog progressDialog;

	/**
	 * Shared by all instances and bumped before each command run, so the cancel button stops
	 * whichever command took the newest id.
	 */
	private static int processId = 0;
	/**
	 * Only the cancel button sets this and nothing in this class clears it, so after a cancel
	 * every later crypto run on the same instance stops before its first file.
	 */
	private boolean userStopped = false;

	/**
	 * Collects every input path handed to runCryptoTask and is never cleared, so each success
	 * callback gets the files of all earlier runs too.
	 */
	ArrayList<String> processedFiles = new ArrayList<String>();

	public TextView titleView;
	public TextView tipsView;
	public TextView fileNameView;
	public ProgressBar progressBar;
	public TextView percentView;
	public TextView scheduleView;
	public Button cancelButton;
	public Button createButton;

	private Timer timer;
	private TimerTask timerTask;

	public Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			// Each tick is posted 500 ms ahead, so the thread that owns the handler is not blocked.
			handler.sendEmptyMessage(222);

			if (progressBar.getProgress() >= 100) {
				handler.removeCallbacks(progressRunnable);
			}
		}
	};

	/**
	 * 此对象负责更新UI
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// msg.what mixes 7z exit codes (runCryptoTask sends each command's status as what)
			// with internal codes such as 9, 10, 11, 12 and 30.
			switch (msg.what) {
			case 0:// 操作成功
				Log.e("ZipProcess:", "RET_SUCCESS");
				System.gc();
				if (listener != null) {
					listener.onFailed((String) msg.obj);
				}
				break;

			case 1:// 警告
				System.gc();
				Log.e("ZipProcess:", "RET_WARNING");
				break;

			case 2:// 操作失败
				System.gc();
				Log.e("ZipProcess:", "RET_FAULT");
				if (listener != null) {

					listener.onCancel();
				}
				break;
			case 7:// Command parsing error
				System.gc();
				Log.e("ZipProcess:", "RET_COMMAND");
				break;
			case 8:// not enough memory
				System.gc();
				Log.e("ZipProcess:", "RET_MEMORY");
				break;
			case 9:// 文件超过800M
				System.gc();
				// The toast is only shown while a listener is set.
				if (listener != null) {
					Toast.makeText(appContext, "不能加密大于800M的文件", Toast.LENGTH_LONG).show();
				}
				break;
			case 11:// 操作完成
				if (progressDialog != null) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
					}

				}
				if (listener != null) {

					// Batch crypto runs report onSucceeded before onStart; moves (case 12) use the
					// reverse order.
					listener.onSucceeded(processedFiles);

					listener.onStart();
				}
				break;
			case 12:// 操作完成
				if (progressDialog != null) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
					}

				}
				if (listener != null) {
					listener.onStart();
					listener.onSucceeded(processedFiles);
				}
				break;

			case 255:// User defined stop
				System.gc();
				Log.e("ZipProcess:", "RET_USER_STOP");
				break;

			case 222:
				// The text is built from the old value plus 5 before the bar moves, so after each
				// tick both show the same number, e.g. 0 becomes "5%" and 5.
				percentView.setText(progressBar.getProgress() + 5 + "%");
				progressBar.setProgress(progressBar.getProgress() + 5);
				// At 5 per tick with a 500 ms delay, the bar goes from 0 to 100 in 20 ticks, about
				// 10 seconds, then the loop stops by not reposting.
				if (progressBar.getProgress() >= 100) {
					return false;
				} else {
					handler.postDelayed(progressRunnable, 500);
				}
				break;

			case 30:// 文件正在加密或解密中
				Toast.makeText(appContext, R.string.ysx_running_background, Toast.LENGTH_SHORT).show();
				// Without a dialog there is nothing to dismiss, so only the toast is shown.
				if (progressDialog == null) {
					return false;
				}
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}
				break;
			case 20:// 显示dialog
				if (progressDialog != null) {
					try {
						progressDialog.show();
					} catch (Exception e) {
					}

				}
				break;
			case 14:// 隐藏dialog
				if (progressDialog != null) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
					}

				}

				break;
			case 10000:
				Toast.makeText(appContext, R.string.ysx_not_support, Toast.LENGTH_SHORT).show();
				break;
			case 15:
				if (listener != null) {
					listener.onSucceeded(processedFiles);
				}
				break;
			case 10:

				String ouputFileNanme = msg.getData().getString("ouputFileNanme");
				int sourseFileNum = msg.getData().getInt("sourseFileNum");
				int currentFileIndex = msg.getData().getInt("currentFileIndex");
				int currentPercent = msg.getData().getInt("currentPercent");

				fileNameView.setText("[" + currentFileIndex + "/" + sourseFileNum + "]" + ouputFileNanme);
				scheduleView.setText("[" + currentFileIndex + "/" + sourseFileNum + "]");

				if (sourseFileNum > 1) {

					// Multi-file batches show real progress by file count: index 2 of 4 gives 0.5,
					// shown as "50%" with the bar's max at 4 and progress at 2.
					double percent = currentFileIndex / (double) sourseFileNum;
					DecimalFormat df = new DecimalFormat("######0");

					percentView.setText(df.format(percent * 100) + "%");

					progressBar.setMax(sourseFileNum);

					progressBar.setProgress(currentFileIndex);

				} else {

					// A single file has no file count to show, so the bar restarts at 0 of 100 and
					// the timed 222 loop animates it.
					progressBar.setMax(100);
					progressBar.setProgress(0);
					percentView.setText(0 + "%");
					handler.postDelayed(progressRunnable, 500);
				}

				break;
			}

			return false;
		}
	});

	/**
	 * 构造方法
	 * 
	 * @param listener
	 */
	public FileCryptoManager(Activity context, OperationCallback listener) {

		FileCryptoManager.appContext = context;

		this.listener = listener;
	}

	public static Bitmap loadThumbnail(Context context, String path, String des, ImageView imageView) {
		File file = new File(path);

		// The name checked here is the raw file name, while saveThumbnail writes under
		// FileUtil2.getThumbnailName.
		File thumbnail = new File(UserSafeboxUtil.currentBoxPath + "/.thumbnails/" + file.getName());

		// Decrypted output goes to a hidden .temp subfolder beside the source, so the plain file
		// never sits next to the encrypted one.
		String tempPath = file.getParent() + File.separator + ".temp" + File.separator + FileUtil2.getTempDirName(path)
				+ File.separator;
		File temp = new File(tempPath);
		if (!temp.exists())
			temp.mkdirs();
		Bitmap bitmap = null;
		try {
			processId++;
			int code = Cryptography.decrypt(file.getPath(), tempPath + file.getName(), AppConstants.zipPassword, "");

			File sFile = null;

			// Result 0 means Cryptography wrote the file directly; on 104 the temp folder is
			// emptied and the file is extracted with 7z instead; any other code leaves sFile null
			// and the method returns null.
			if (code == 0) {
				sFile = new File(tempPath + file.getName());
			} else if (code == 104) {
				if (new File(temp.getPath()).exists())
					FileUtil2.deleteFile(new File(temp.getPath()), false);
				String command = buildDecryptCommand(path, temp.getPath());

				code = ZipUtils.executeCommand(processId, command);
				if (code == 0) {
					File[] files = temp.listFiles();
					// Only the first extracted entry is used.
					if (files.length > 0) {
						sFile = files[0];
					}
				}
			}

			if (sFile != null && sFile.exists() && sFile.isFile()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(sFile.getPath(), options);
				// Passing the image's own size gives a sample size of 1, so the bitmap is decoded
				// at full size.
				bitmap = decodeThumbnail(sFile.getPath(), options.outWidth, options.outHeight);
			} else {
				return null;
			}

			if (!thumbnail.exists()) {
				if (bitmap != null)
					saveThumbnail(UserSafeboxUtil.SafeType.PHOTO, FileCryptoManager.MODE_ENCRYPT, bitmap,
							file.getParent(), file.getName());
			}

			// The temp folder is cleared and deleted here on success, and again in finally so an
			// exception also removes decrypted data.
			File deleteTemp = new File(tempPath);
			File[] files = deleteTemp.listFiles();
			for (File f : files) {
				if (f.exists())
					f.delete();
			}
			if (deleteTemp.exists())
				deleteTemp.delete();

			if (temp.exists())
				FileUtil2.deleteFile(temp, true);
		} catch (Exception e) {

		} finally {
			if (temp.exists())
				FileUtil2.deleteFile(temp, true);
		}
		return bitmap;
	}

	public static Bitmap decodeThumbnail(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int height = opts.outHeight;
		// w and h must be non-zero, as they divide the source size. For a 4000x3000 image at
		// 100x100, x is 40 and y is 30, and the smaller one is used so neither side drops below
		// the target before cropping.
		int x = opts.outWidth / w;
		int y = height / h;
		opts.inSampleSize = x < y ? x : y;
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		// extractThumbnail centre-crops to exactly w by h and recycles the decoded full bitmap.
		return ThumbnailUtils.extractThumbnail(bitmap, w, h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * kind is passed straight to ThumbnailUtils; the frame is then centre-cropped to width by
	 * height.
	 */
	public static Bitmap createVideoThumbnail(String videoPath, int width, int height, int kind) {

		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);

		if (bitmap != null) {
			// Use ThumbnailUtils to resize
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;

	}

	/**
	 * 为加密创建参数
	 * 
	 * @param sourcePath
	 * @param outPath
	 * @return
	 */

	public static String buildEncryptCommand(String sourcePath, String outPath) {

		// For source a.jpg and output b, this builds: 7z a -t7z "b" "a.jpg" "-p<password>" "-mx=0"
		// "-mmt=on".
		String password = AppConstants.zipPassword;
		// 创建命令
		StringBuffer command = new StringBuffer("");
		command.append("7z a ");// 压缩

		command.append("-t7z ");// 文件类型

		command.append("\"" + outPath + "\" ");// 文件名，也是加密后的文件名

		command.append("\"" + sourcePath + "\" ");

		command.append("\"-p" + password + "\" ");// 密码

		// Level 0 stores the file without compression, so the archive serves only as a
		// password-protected container.
		command.append("\"-mx=0\" ");// 压缩模式

		command.append("\"-mmt=on\" ");// 是否使用多线程

		return command.toString();
	}

	/**
	 * A cached thumbnail is shown at once; otherwise a ThumbnailTask makes it in the background
	 * and sends it back.
	 */
	public static void showThumbnail(final Context context,
			final UserSafeboxUtil.SafeType type, final boolean isThumbnail, final String filePath,
			final String smallPath, final ImageView imageView) {

		try {
			final File file = new File(filePath);
			final File thumbnailFile = new File(UserSafeboxUtil.currentBoxPath + "/.thumbnails/"
					+ FileUtil2.getThumbnailName(file.getName()));
			if (thumbnailFile.exists()) {
				Bitmap thumbnail = BitmapFactory.decodeFile(thumbnailFile.getPath());
				if (thumbnail != null) {
					if (imageView != null) {
						imageView.setImageBitmap(thumbnail);
					}
				}
			} else {

				// The no-argument Handler binds to the calling thread's Looper, so this method
				// must be called on a thread that has one, normally the UI thread.
				Handler handler = new Handler() {// 用构造参数创建

					@Override
					public void handleMessage(Message msg) {

						switch (msg.what) {

						case 1:// 图片操作
							Bitmap thumbnail = (Bitmap) msg.obj;
							imageView.setImageBitmap(thumbnail);

						}
					}
				};
				ThumbnailTask thumbnailTask = new ThumbnailTask(type, filePath, handler);
				thumbnailTask.execute();
			}
		} catch (Exception e) {
		}

	}

	public static void saveThumbnail(UserSafeboxUtil.SafeType type, int mode, Bitmap tmpBitmap,
			String filePath, String fileName) {

		try {

			if (type == UserSafeboxUtil.SafeType.PHOTO || type == UserSafeboxUtil.SafeType.VIDEO) {
				// 保存

				File thumbFolder = new File(UserSafeboxUtil.currentBoxPath + "/.thumbnails");
				if (!thumbFolder.exists()) {
					thumbFolder.mkdir();
				}

				// Thumbnails are stored per box, keyed by the source file name, so a name reused
				// in another folder of the same box shares one thumbnail.
				String path = thumbFolder.getPath() + "/" + FileUtil2.getThumbnailName(fileName);
				FileOutputStream out = new FileOutputStream(path);

				int width = tmpBitmap.getWidth();
				int height = tmpBitmap.getHeight();
				// 设置想要的大小

				int newWidth = 150;

				int newHeight = 150;
				// 计算缩放比例

				float scaleWidth = ((float) newWidth) / width;

				float scaleHeight = ((float) newHeight) / height;
				// 取得想要缩放的matrix参数
				Matrix matrix = new Matrix();
				// The smaller factor is used so the image fits inside 150x150 with its aspect
				// kept: 600x300 gives 0.25 and 0.5, so it becomes 150x75.
				if (scaleWidth > scaleHeight) {
					matrix.postScale(scaleHeight, scaleHeight);
				} else {
					matrix.postScale(scaleWidth, scaleWidth);
				}
				// 得到新的缩略图

				Bitmap scaled = Bitmap.createBitmap(tmpBitmap, 0, 0, width, height, matrix, true);

				scaled.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			}
		} catch (Exception e) {
			Log.e("decodeFileTbl", "生成缩略图失败");
		}
	}

	/**
	 * 建立解密的命令
	 * 
	 * @param filePath
	 * @param outFilePath
	 * @return
	 */
	public static String buildDecryptCommand(String filePath, String outFilePath) {

		// The archive is extracted into the outFilePath folder using the shared password.
		String password = AppConstants.zipPassword;
		// 创建命令
		StringBuffer command = new StringBuffer("");
		command.append("7z x ");// 解压 文件

		command.append("\"" + filePath + "\" ");// 文件名

		command.append("\"-o" + outFilePath + "\" ");// 输出目录

		command.append("\"-p" + password + "\" ");// 密码

		// -aou tells 7z to rename an extracted file when its name already exists, so no file in
		// the output folder is overwritten.
		command.append("-aou ");// 文件输出策略

		return command.toString();
	}

	/**
	 * Clearing and nulling both fields lets this run after every file without harm when no timer
	 * is set.
	 */
	private void cancelTasks() {

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}

	}

	/**
	 * 移动文件操作
	 * 
	 * @param inPathList
	 * @param outPath
	 */
	public void moveFiles(int moveType, final ArrayList<File> inPathList, final String outPath) {

		// The dialog is built before the thread starts, because the worker's progress messages
		// write to its views.
		showProgressDialog(appContext.getString(R.string.ysx_moving), appContext.getString(R.string.ysx_moving_wait),
				inPathList.size(), true);
		progressDialog.show();

		runMoveTask(moveType, inPathList, outPath);
	}

	/**
	 * 以解密模式处理文件
	 * 
	 * @param inPathList
	 * @param outPath
	 */
	public void decryptFiles(UserSafeboxUtil.SafeType type, final ArrayList<String> inPathList, String outPath) {

		// This passes MODE_DECRYPT with progress messages off; no per-file progress message 10 is
		// sent.
		runCryptoTask(false, type, MODE_DECRYPT, inPathList, outPath);

	}

	/**
	 * 更新对话框
	 * 
	 * @param title
	 * @param tips
	 * @param total
	 */
	public void updateDialog(String title, String tips, long total) {

		this.total = total;

		// A null or empty title or tips keeps the text already in the layout.
		if ((null != title) && (!(title.equals(""))))
			this.titleView.setText(title);

		if ((null != tips) && (!(tips.equals(""))))
			this.tipsView.setText(tips);

		this.scheduleView.setText("1/" + this.total);
		this.percentView.setText("0%");
	}

	/**
	 * 显示对话框
	 * 
	 * @param title
	 * @param tips
	 * @param total
	 */
	public void showProgressDialog(String title, String tips, long total, boolean createShow) {

		// Each call builds a new dialog and rebinds every view field, so the Handler updates only
		// the newest dialog.
		progressDialog = new Dialog(appContext);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		View view = View.inflate(appContext, R.layout.dialog_progressreminder, null);

		this.titleView = ((TextView) view.findViewById(R.id.addDialogTitle));
		this.tipsView = ((TextView) view.findViewById(R.id.addDialogTips));
		this.fileNameView = ((TextView) view.findViewById(R.id.addDialogprss));
		this.progressBar = ((ProgressBar) view.findViewById(R.id.progressBar));
		this.percentView = ((TextView) view.findViewById(R.id.tv_percentage));
		this.scheduleView = ((TextView) view.findViewById(R.id.tv_schedule));
		this.cancelButton = (Button) view.findViewById(R.id.iv_cancel);
		this.cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops the 7z run under the current processId and sets userStopped so the worker
				// loop breaks before its next file.
				ZipUtils.executeCommandStop(processId);
				userStopped = true;
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
		this.createButton = (Button) view.findViewById(R.id.iv_create);
		this.createButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (listener != null) {
					listener.onFinish();
				}
				// Marks that the batch runs on in the background, so the next runCryptoTask keeps
				// the shared processingFiles list instead of clearing it.
				AppConstants.runInBackground = true;
			}
		});

		if (!createShow) {
			createButton.setVisibility(View.GONE);
		}
		updateDialog(title, tips, total);
		progressDialog.setContentView(view);

		progressDialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = progressDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		// The later false overrides the earlier true, so a touch outside never closes the dialog.
		progressDialog.setCanceledOnTouchOutside(false);
		try {
			progressDialog.show();
		} catch (Exception e) {
		}

	}

	/**
	 * 在后台线程中逐个加密或解密文件
	 * 
	 * @param showProgressMax 是否发送进度消息
	 * @param type
	 * @param mode
	 * @param files
	 * @param sharePath
	 */
	public void runCryptoTask(final boolean showProgressMax, final UserSafeboxUtil.SafeType type,
			final int mode, final ArrayList<String> files, final String sharePath) {

		// The shared busy list is only cleared when no batch was sent to the background.
		if (!AppConstants.runInBackground) {
			AppConstants.processingFiles.clear();
		}

		try {

			// Every file in this batch runs under this one id.
			processId++;
			new Thread(new Runnable() {

				public void run() {

					for (int i = 0; i < files.size(); i++) {

						if (userStopped) {
							break;
						}

						// A path already in use ends the whole batch early; the worker returns
						// without sending message 11, so no success callback is made.
						if (AppConstants.processingFiles.contains(files.get(i))) {
							handler.sendEmptyMessage(30);
							return;
						} else {
							AppConstants.processingFiles.add(files.get(i));
						}

						processedFiles.add(files.get(i));

						File file = new File(files.get(i));

						long sourseFileSize = file.length();

						// 800 * 1024 * 1024 is 838,860,800 bytes; a larger file stops the batch,
						// but message 11 still follows.
						if (file.length() > (long) (800 * 1024 * 1024)) {
							Message msg = new Message();
							msg.what = 9;
							handler.sendMessage(msg);
							break;
						}

						String fileName = "" + file.getName();

						String smallPath = "" + file.getName();

						String tempPath = null;

						File newFile = null;

						newFile = new File(sharePath + "/" + fileName);

						boolean exist = newFile.exists();

						// Both input and chosen output path are marked busy while 7z works on
						// them.
						tempPath = FileUtil2.getAvailablePath(sharePath + "/" + fileName);

						AppConstants.processingFiles.add(tempPath);

						if (showProgressMax) {

							// 更新
							Message progressMsg = new Message();
							progressMsg.what = 10;
							Bundle data = new Bundle();
							data.putString("ouputFileNanme", fileName);
							data.putInt("sourseFileSize", (int) sourseFileSize);
							data.putInt("ouputFileSize", i);
							data.putInt("currentPercent", ZipUtils.queryProgress(processId));
							data.putInt("sourseFileNum", files.size());
							data.putInt("currentFileIndex", i + 1);
							progressMsg.setData(data);
							handler.sendMessage(progressMsg);
						}

						String command = "";

						if (mode == MODE_ENCRYPT) {

							command = buildEncryptCommand(files.get(i), tempPath);
						} else {

							command = buildDecryptCommand(files.get(i), sharePath);
						}

						// This call blocks the worker until 7z finishes; its return code is sent
						// below as msg.what.
						int status = ZipUtils.executeCommand(processId, command);

						cancelTasks();

						// Thumbnails are made from the plain source only after a successful
						// encryption, since the decrypt path has no plain input.
						if (mode == FileCryptoManager.MODE_ENCRYPT && status == 0
								&& (type == UserSafeboxUtil.SafeType.PHOTO || type == UserSafeboxUtil.SafeType.VIDEO)) {

							// 获得缩略图
							Bitmap bitmap = null;
							if (type == UserSafeboxUtil.SafeType.PHOTO) {
								bitmap = decodeThumbnail(files.get(i), 100, 100);
							} else if (type == UserSafeboxUtil.SafeType.VIDEO) {
								bitmap = createVideoThumbnail(files.get(i), 100, 100,
										MediaStore.Images.Thumbnails.MICRO_KIND);
							}

							if (bitmap != null) {
								saveThumbnail(type, mode, bitmap, sharePath, fileName);
							}

							Log.e("缩略图", files.get(i));
						}
						AppConstants.processingFiles.remove(files.get(i));
						AppConstants.processingFiles.remove(tempPath);

						Message statusMsg = new Message();
						// The exit code becomes the message code, so the Handler picks its case
						// from the 7z result.
						statusMsg.what = status;
						statusMsg.obj = files.get(i);
						handler.sendMessage(statusMsg);

					}

					// Sent after the loop ends, whether by finishing, a user stop or an oversized
					// file.
					handler.sendEmptyMessage(11);
					AppConstants.runInBackground = false;
				}

			}).start();

		} catch (Exception e) {
		}

	}

	/**
	 * @param moveType
	 * 
	 * @param inPathList
	 * @param outPath
	 */
	public void runMoveTask(final int moveType, final ArrayList<File> inPathList, final String outPath) {
		try {
			new Thread(new Runnable() {

				@Override
				public void run() {

					for (int i = 0; i < inPathList.size(); i++) {

						File sourceFile = new File(inPathList.get(i).getPath());
						String tempPath = outPath;
						// With moveType 1 a directory is moved under a subfolder named after its parent
						// directory; other entries go straight into outPath.
						if (moveType == 1 && sourceFile.isDirectory()) {
							File parentDir = new File(new File(inPathList.get(i).getPath()).getParent());
							tempPath = outPath + "/" + parentDir.getName();
						}

						String fileName = "" + inPathList.get(i).getName();
						// The int cast and the 10 message that uses it are worked out before the
						// move, so they show the state before the file is moved.
						int sourseFileSize = (int) sourceFile.length();
						int ouputFileSize = 0;
						String path = tempPath + "/" + fileName;
						File outputFile = new File(path);
						if (outputFile.exists()) {
							ouputFileSize = (int) outputFile.length();
						}

						Message msg = new Message();
						msg.what = 10;
						Bundle data = new Bundle();
						data.putString("ouputFileNanme", fileName);
						data.putInt("sourseFileSize", sourseFileSize);
						data.putInt("ouputFileSize", ouputFileSize);
						data.putInt("currentPercent", ZipUtils.queryProgress(processId));
						data.putInt("sourseFileNum", inPathList.size());
						data.putInt("currentFileIndex", i + 1);
						msg.setData(data);
						handler.sendMessage(msg);

						boolean moved = FileUtil2.moveFile(appContext, inPathList.get(i).getPath(), tempPath);

						// Only a successful move sends status 0 with the path; failures send
						// nothing.
						if (moved) {
							cancelTasks();
							Message statusMsg = new Message();
							statusMsg.what = 0;
							statusMsg.obj = inPathList.get(i).getPath();
							handler.sendMessage(statusMsg);
						}
					}

					// Tells the Handler the move batch is done; moves do not add to
					// processedFiles.
					handler.sendEmptyMessage(12);

				}
			}).start();
		} catch (Exception e) {
		}
	}

}

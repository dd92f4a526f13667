package com.jalnedex.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * File helpers of the safebox: names and extensions, deleting trees, moving, sizes, MIME types
 * and opening a file in another app.
 */
public class FileUtil2 {

	private static final String SPECIAL_CHARS = "\\/:*?\"<>|";

	/**
	 * Deletes a file; for a folder deletes everything inside it, and the folder itself too when
	 * withSelf is true.
	 */
	public static void deleteFile(File file, boolean withSelf) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child, true);
				}
			}
			if (withSelf) {
				file.delete();
			}
		} else {
			file.delete();
		}
	}

	/** The last part of a path: "a/b/c.jpg" gives "c.jpg". */
	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		int slash = path.lastIndexOf('/');
		return slash >= 0 ? path.substring(slash + 1) : path;
	}

	/** The extension with its dot, "c.jpg" gives ".jpg"; "" when there is none. */
	public static String getExtension(String path) {
		String name = getFileName(path);
		if (name == null) {
			return "";
		}
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(dot) : "";
	}

	/** The name without its extension, "c.jpg" gives "c". */
	public static String getNameWithoutExtension(String path) {
		String name = getFileName(path);
		if (name == null) {
			return null;
		}
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** Name of the scratch folder kept for one file while it is decrypted. */
	public static String getTempDirName(String path) {
		return getNameWithoutExtension(path);
	}

	/** Thumbnails are stored under the name of the file they show. */
	public static String getThumbnailName(String path) {
		return getFileName(path);
	}

	/**
	 * The path itself when nothing is there yet, else the first free "name(n).ext" beside it.
	 */
	public static String getAvailablePath(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return path;
		}
		String parent = file.getParent();
		String base = getNameWithoutExtension(path);
		String ext = getExtension(path);
		for (int n = 1; ; n++) {
			File candidate = new File(parent, base + "(" + n + ")" + ext);
			if (!candidate.exists()) {
				return candidate.getPath();
			}
		}
	}

	/**
	 * Moves a file or folder into the folder destDir, by renaming when possible and else by copying
	 * and deleting. Returns whether it was moved.
	 */
	public static boolean moveFile(Context context, String srcPath, String destDir) {
		File src = new File(srcPath);
		if (!src.exists()) {
			return false;
		}
		File dir = new File(destDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File dest = new File(dir, src.getName());
		if (src.renameTo(dest)) {
			return true;
		}
		try {
			copy(src, dest);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		deleteFile(src, true);
		return true;
	}

	private static void copy(File src, File dest) throws Exception {
		if (src.isDirectory()) {
			dest.mkdirs();
			File[] children = src.listFiles();
			if (children != null) {
				for (File child : children) {
					copy(child, new File(dest, child.getName()));
				}
			}
			return;
		}
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[64 * 1024];
				int length;
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** Hidden files (".temp", ".thumbnails", ...) are the app's own and are not counted. */
	public static boolean isIgnoredFile(File file) {
		return file.getName().startsWith(".");
	}

	/** Only existing, non-empty regular files can be uploaded. */
	public static boolean isUploadable(String path) {
		File file = new File(path);
		return file.isFile() && file.length() > 0 && !isIgnoredFile(file);
	}

	/** Whether the name holds a character no file name may hold: \ / : * ? " < > | */
	public static boolean hasSpecialChars(String name) {
		for (int i = 0; i < name.length(); i++) {
			if (SPECIAL_CHARS.indexOf(name.charAt(i)) >= 0) {
				return true;
			}
		}
		return false;
	}

	/** Not blank and at most 255 characters. */
	public static boolean isValidFileName(String name) {
		return name != null && name.trim().length() > 0 && name.length() <= 255;
	}

	/** "512 B", "1.5 KB", "2.25 MB", "1.02 GB". */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.##");
		if (size < 1024) {
			return size + " B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + " KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + " MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + " GB";
	}

	/** Size of a file, or of everything in a folder. */
	public static long getFileSize(File file) {
		if (file.isDirectory()) {
			long size = 0;
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					size += getFileSize(child);
				}
			}
			return size;
		}
		return file.length();
	}

	/** MIME type from the extension, or the any-type pattern when it is not known. */
	public static String getMimeType(File file) {
		String ext = getExtension(file.getName());
		String type = null;
		if (ext.length() > 1) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1).toLowerCase(Locale.US));
		}
		return type != null ? type : "*/*";
	}

	/**
	 * Opens a safebox file in an app that can show it: the box file (an archive) is first taken
	 * out into the ".temp" folder beside it, and that plain copy is given to the app through the
	 * app's file provider. The screens empty that folder when they are shown again.
	 */
	public static void openFile(File file, final Activity activity) {
		final File plain = new File(file.getParent() + File.separator + ".temp", file.getName());
		ArrayList<String> files = new ArrayList<String>();
		files.add(file.getPath());
		new FileCryptoManager(activity, new OperationCallback() {
			public void onStart() {
			}

			public void onSucceeded(ArrayList<String> done) {
				if (plain.isFile()) {
					view(plain, activity);
				}
			}

			public void onFailed(String error) {
			}

			public void onFinish() {
			}

			public void onCancel() {
			}
		}).decryptFiles(UserSafeboxUtil.getTypeByPath(file.getPath()), files, plain.getParent());
	}

	/** Opens the file in an app that can show it, through the app's file provider. */
	private static void view(File file, Activity activity) {
		Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, getMimeType(file));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the safebox files (keys) out, decrypted, into the folder of targetPath, e.g. to share
	 * them from there.
	 */
	public static void decryptToPath(UserSafeboxUtil.SafeType type, Activity activity, String targetPath,
			Map<String, String> files) {
		OperationCallback callback = activity instanceof OperationCallback ? (OperationCallback) activity : null;
		new FileCryptoManager(activity, callback).decryptFiles(type, new ArrayList<String>(files.keySet()),
				new File(targetPath).getParent());
	}

	/** The name with each character no file name may hold (see hasSpecialChars) replaced by "_". */
	public static String safeFileName(String name) {
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			sb.append(SPECIAL_CHARS.indexOf(c) >= 0 ? '_' : c);
		}
		return sb.toString();
	}

	/** Notes in the log the name of a file just recorded (VideoRecordActivity's clip). */
	public static void recordFileName(String name) {
		Log.i("FileUtil2", "recorded " + name);
	}

	/** The time now, e.g. "2024-01-01 12:00:00". */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}

	/**
	 * Shows a thumbnail of a plain (not encrypted) file of the phone, made in the background: a
	 * frame for a video, else the scaled-down picture. It is only set while the view's tag, when
	 * it has one, is still this path.
	 */
	public static void loadThumbnail(final String path, final UserSafeboxUtil.SafeType type,
			final ImageView imageView) {
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = null;
				try {
					if (type == UserSafeboxUtil.SafeType.VIDEO) {
						bitmap = FileCryptoManager.createVideoThumbnail(path, 240, 320, MediaStore.Images.Thumbnails.MICRO_KIND);
					}
					if (bitmap == null) {
						bitmap = FileCryptoManager.decodeThumbnail(path, 240, 320);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				Object tag = imageView.getTag();
				if (bitmap != null && (tag == null || path.equals(tag))) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.execute();
	}

	/**
	 * Moves files of the safebox into destDir (moveType 1 keeps each folder under the name of its
	 * parent), showing FileCryptoManager's progress dialog. When the move ends the screen closes
	 * with RESULT_OK, so the screen that started it reloads its list.
	 */
	public static void moveFiles(final Activity activity, ArrayList<File> files, int moveType,
			String destDir) {
		FileCryptoManager manager = new FileCryptoManager(activity, new OperationCallback() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSucceeded(ArrayList<String> movedFiles) {
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}

			@Override
			public void onFailed(String error) {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onCancel() {
			}
		});
		manager.moveFiles(moveType, files, destDir);
	}
}

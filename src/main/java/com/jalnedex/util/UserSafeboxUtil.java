/*
 * Keeps the on-disk layout of a per-user safebox under external storage, and offers helpers that
 * classify, list, rename and hand files on to other screens. initUserDirs fills the static path
 * fields (currentBoxPath and one directory per SafeType), which getTypeDir, getTypePath,
 * listTypeFolders, createFolderInType and getThumbnail read later. It therefore has to run first
 * for a user name; until then those helpers see null or empty paths. File kinds come from
 * extensions through getFileType, and getCommonCategory and getSafeTypeOfFiles fold a set of files
 * into one code or type. The move, upload, restore, decrypt, rename and destroy helpers gather
 * item paths from a SafeboxEntity list and pass them to an Intent, EncryptionHelper, FileUtil2 or
 * a SafeboxDialog.
 */
package com.jalnedex.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import cn.drasalio.android.BasicApplication;

import com.jalnedex.R;
import com.jalnedex.activity.BoxMoveActivity;
import com.jalnedex.cloud.remote.FileRemoteActivity;
import com.jalnedex.cryptography.EncryptionHelper;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.view.SafeboxDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.CollationKey;
import java.text.Collator;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserSafeboxUtil {
	/**
	 * Default-locale collator shared by FILE_MODIFIED_COMPARATOR; it orders text, not numbers.
	 */
	public static Collator collator = Collator.getInstance();
	/**
	 * Computed once when the class loads. If external storage is not mounted then, getStoragePath
	 * returns null and the root becomes the text "null/.JalneDex" for the life of the process.
	 */
	public static String rootDir = UserSafeboxUtil.getStoragePath()
			+ "/.JalneDex";
	/**
	 * getTypeCode numbers these one to seven in declaration order. getTypeDir and getTypeRootPath
	 * have no directory for CreateFile.
	 */
	public static enum SafeType {
		PHOTO, VIDEO, RECORD, DOCS, CreateFile, FILES, CLOUD
	}
	/**
	 * Set by initUserDirs, and again by the two private folder builders, to rootDir plus the user
	 * name. getThumbnail reads it, so it is null until a box has been initialised.
	 */
	public static String currentBoxPath;
	/**
	 * Per-type directories, each being currentBoxPath followed by a resource string. getTypeDir
	 * turns them into File objects and returns null for any that is still unset.
	 */
	public static String photoPath;
	public static String videoPath;
	public static String recordPath;
	public static String docsPath;
	public static String filesPath;
	public static String cloudPath;

	/**
	 * Per-file codes returned by getFileType, which only ever produces folder, photo, video,
	 * audio, doc and other. getSafeTypeOfFiles tests the literals 0 to 5 instead of these fields,
	 * and getTypeCode returns matching literals, so the values must stay as they are.
	 */
	public static int CODE_FOLDER = 0;
	public static int CODE_PHOTO = 1;
	public static int CODE_VIDEO = 2;
	public static int CODE_AUDIO = 3;
	public static int CODE_DOC = 4;
	public static int CODE_OTHER = 5;
	public static int CODE_ARCHIVE = 6;
	public static int CODE_UNKNOWN = 7;

	/**
	 * Summary codes from getCommonCategory. The *_ONLY codes describe loose files of one kind; the
	 * *_FOLDER codes describe folders whose contents are all of one kind.
	 */
	public static int PHOTO_FOLDER_CODE = 8;
	public static int PHOTO_ONLY_CODE = 9;
	public static int VIDEO_FOLDER_CODE = 10;
	public static int VIDEO_ONLY_CODE = 11;
	public static int AUDIO_FOLDER_CODE = 12;
	public static int AUDIO_ONLY_CODE = 13;
	public static int DOC_FOLDER_CODE = 14;
	public static int DOC_ONLY_CODE = 15;
	public static int MIXED_FOLDER_CODE = 16;
	public static int EMPTY_FOLDER_CODE = 17;
	/**
	 * Orders by the decimal text of lastModified run through the collator, comparing key2 to key1
	 * so the order is reversed. For two timestamps with the same number of digits, the larger one
	 * comes first.
	 */
	public static Comparator<File> FILE_MODIFIED_COMPARATOR = new Comparator<File>() {
		public int compare(File file1, File file2) {

			String modified1 = String.valueOf(file1.lastModified());
			String modified2 = String.valueOf(file2.lastModified());
			CollationKey key1 = collator.getCollationKey(modified1);
			CollationKey key2 = collator.getCollationKey(modified2);
			return key2.compareTo(key1);
		}
	};
	/**
	 * Directories sort before files; otherwise entries compare by their create-date text parsed as
	 * a date, latest first.
	 */
	public static Comparator<SafeboxEntity> ENTITY_DATE_COMPARATOR = new Comparator<SafeboxEntity>() {
		@Override
		public int compare(SafeboxEntity sb1, SafeboxEntity sb2) {
			File file1 = new File(sb1.getItemPath());
			File file2 = new File(sb2.getItemPath());
			// Fires only when exactly one side is a directory; two directories or two files fall
			// through to the date comparison.
			if ((file1.isDirectory() && file2.isFile())
					|| (file2.isDirectory() && file1.isFile())) {
				if (file1.isDirectory()) {
					return -1;
				} else {
					return 1;
				}
			}

			String date1 = sb1.getItemCreateDate();
			String date2 = sb2.getItemCreateDate();

			// A null date sorts ahead of any non-null one, and two null dates compare equal.
			if ((date1 == null) && (date2 == null)) {
				return 0;
			}

			if (date1 == null) {
				return -1;
			}

			if (date2 == null) {
				return 1;
			}
			// Both texts must match this pattern. A failed parse is only printed, and any calendar
			// not yet set keeps the instant taken by getInstance, so that entry compares as if
			// created at that moment.
			String pattern = "yyyy-MM-dd hh:mm:ss";
			DateFormat format = new SimpleDateFormat(pattern);
			Calendar time1 = Calendar.getInstance();
			Calendar time2 = Calendar.getInstance();
			try {
				time1.setTime(format.parse(sb1.getItemCreateDate()));
				time2.setTime(format.parse(sb2.getItemCreateDate()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return time2.compareTo(time1);
		}
	};

	/**
	 * type for the file. do NOT be recursive.
	 */
	public static int getFileType(File file) {

		if (file.isDirectory()) {
			return CODE_FOLDER;
		} else {
			// The extension is taken from the last dot, dot included, and lowercased. "Report.PDF"
			// gives ".pdf" and CODE_DOC; "a.tar.gz" gives ".gz" and CODE_OTHER.
			int idx = file.getName().lastIndexOf(".");
			// A name with no dot is CODE_OTHER. A name whose only dot comes first, like
			// ".nomedia", is read as an extension and also ends as CODE_OTHER.
			if (idx < 0) {
				return CODE_OTHER;
			}
			String extString = file.getName().substring(idx,
					file.getName().length());
			switch (extString.toLowerCase()) {
			case ".jpg":
			case ".png":
			case ".jpeg":
			case ".gif":
				return CODE_PHOTO;
			case ".mp4":
			case ".wmv":
			case ".rmvb":
			case ".avi":
			case ".3gp":
			case ".flv":
			case ".swf":
				return CODE_VIDEO;
			case ".amr":
			case ".3gpp":
			case ".m4a":
			case ".3ga":
			case ".mp3":
			case ".aac":
				return CODE_AUDIO;
			case ".txt":
			case ".doc":
			case ".docx":
			case ".wps":
			case ".xls":
			case ".xlsx":
			case ".ppt":
			case ".pptx":
			case ".htm":
			case ".html":
			case ".pdf":
			case ".xml":
			case ".rtf":
				return CODE_DOC;
			}
			// Every extension not listed above, archives included, lands here, so CODE_ARCHIVE and
			// CODE_UNKNOWN are never returned.
			return CODE_OTHER;
		}
	}

	/**
	 * create folder for folder do NOT be recursive.
	 * 
	 * @return 0: failed, 1: success, -1: this alreay exist, -2: name NOT allova.
	 */
	public static int createEntityFolder(String name, SafeboxEntity entity) {
		// A null entity reports failure (0) before any file is touched.
		if (entity == null) {
			return 0;
		}
		ArrayList<File> sizeDir;
		sizeDir = new ArrayList<File>();
		File dataFile;
		File newFile;
		dataFile = new File(entity.getItemPath());

		// The new folder is a direct child of the entity's path, but mkdirs also creates extra
		// levels if name itself holds slashes.
		newFile = new File(dataFile + "/" + name);
		int i = 0;
		// When the entity's directory does not exist the result stays 0, the same as a failed
		// mkdirs.
		if (dataFile.exists()) {
			if (!newFile.exists()) {
				newFile.mkdirs();
				// Success is judged by existence after mkdirs, not by the value mkdirs returns.
				if (newFile.exists()) {
					i = 1;
				}
			} else {
				i = -1;
				// "." always exists once the parent does, so that name is reported as not allowed
				// (-2) instead of already existing.
				if(name.equals(".")){
					i = -2;
				}
			}
		}
		return i;

	}

	/**
	 * create folder for folder do NOT be recursive.
	 * 
	 * @return 0: failed, 1: success, -1: this alreay exist, -2: name NOT allova.
	 */
	public static int createFolderInType(String name, SafeType safeType) {
		// getTypeDir returns null before initUserDirs or for CreateFile. The path built next then
		// starts with the text "null", but the null check keeps it from being used and 0 is
		// returned.
		File dataFile = getTypeDir(safeType);
		File newFile;
		newFile = new File(dataFile + "/" + name);
		int i = 0;
		if (dataFile != null && dataFile.exists()) {
			if (!newFile.exists()) {
				newFile.mkdirs();
				if (newFile.exists()) {
					i = 1;
				}
			} else {
				i = -1;
				if(name.equals(".")){
					i = -2;
				}
			}
		}
		return i;
	}

	/**
	 * Renames within the same parent directory. The result is -1 when the new name is taken,
	 * otherwise 1 once renameTo has been called.
	 */
	public static int renameFile(String oldPath, String newName) {
		File oldFile = new File(oldPath);
		File newFile = new File(oldFile.getParent() + "/" + newName);
		int result = 0;
		if (newFile.exists()) {
			result = -1;
		} else {
			oldFile.renameTo(new File(oldFile.getParent() + "/" + newName));
			result = 1;
		}
		return result;
	}

	/**
	 * Inverse of getTypeCode for codes 1 to 7; CODE_FOLDER (0) and any other value give null.
	 */
	public static SafeType getSafeTypeByCode(int code) {
		SafeType safeType = null;
		if (code == CODE_PHOTO) {
			safeType = SafeType.PHOTO;
		} else if (code == CODE_VIDEO) {
			safeType = SafeType.VIDEO;
		} else if (code == CODE_AUDIO) {
			safeType = SafeType.RECORD;
		} else if (code == CODE_DOC) {
			safeType = SafeType.DOCS;
		} else if (code == CODE_OTHER) {
			safeType = SafeType.CreateFile;
		} else if (code == CODE_ARCHIVE) {
			safeType = SafeType.FILES;
		} else if (code == CODE_UNKNOWN) {
			safeType = SafeType.CLOUD;
		}
		return safeType;
	}

	/**
	 * Reduces a list to one SafeType, which is specific only when every file shares one
	 * getFileType code. [a.jpg, b.png] has only code 1 and gives PHOTO; [a.jpg, b.mp3] has codes 1
	 * and 3 and gives FILES; an empty list also gives FILES.
	 */
	public static SafeType getSafeTypeOfFiles(ArrayList<File> files) {
		SafeType type = SafeType.FILES;
		ArrayList<Integer> codes = new ArrayList<Integer>();
		for (File file : files) {
			Integer fCode = getFileType(file);
			boolean exist = false;
			// Builds the distinct codes in first-seen order.
			if (codes.size() > 0) {
				for (int i = 0; i < codes.size(); i++) {
					if (fCode == codes.get(i)) {
						exist = true;
						break;
					}
				}
			}
			if (!exist) {
				codes.add(fCode);
			}
		}
		if (codes.size() != 1) {
			type = SafeType.FILES;
		} else {
			// Folders (0) and other files (5) both map to FILES, the same as the starting value.
			if (codes.get(0) == 0) {
				type = SafeType.FILES;
			}
			if (codes.get(0) == 1) {
				type = SafeType.PHOTO;
			}
			if (codes.get(0) == 2) {
				type = SafeType.VIDEO;
			}
			if (codes.get(0) == 3) {
				type = SafeType.RECORD;
			}
			if (codes.get(0) == 4) {
				type = SafeType.DOCS;
			}
			if (codes.get(0) == 5) {
				type = SafeType.FILES;
			}
		}

		return type;
	}

	/**
	 * Returns null when the storage state is anything but mounted. initUserDirs and the folder
	 * builders check for that null before touching the disk.
	 */
	public static String getStoragePath() {
		String path = null;

		String state = Environment.getExternalStorageState();
		if (state.equals("mounted")) {
			File storageDirectory = Environment.getExternalStorageDirectory();
			path = storageDirectory.getPath();
		}
		return path;
	}

	/**
	 * 获取用户数据
	 */
	public static String getSafeboxPath(String name) {
		// Box directory for a user name; it depends only on rootDir, not on initUserDirs having
		// run.
		String path = rootDir + "/" + name;
		return path;
	}

	/**
	 * Lists only the plain files directly inside the entity's directory. Each one is wrapped as an
	 * entity whose icon path is the file itself, and the list is sorted with
	 * ENTITY_DATE_COMPARATOR.
	 */
	public static ArrayList<SafeboxEntity> listFilesOf(SafeboxEntity entity,
			SafeType safeType) {
		ArrayList<SafeboxEntity> sblist = new ArrayList<SafeboxEntity>();

		File file = new File(entity.getItemPath());
		ArrayList<File> fileList = new ArrayList<File>();
		// A missing directory or a null result from listFiles leaves the list empty.
		if (file.exists()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File fTmp : files) {
					if (!fTmp.isDirectory()) {
						fileList.add(fTmp);
					}
				}
				for (File f : fileList) {
					SafeboxEntity sb = new SafeboxEntity();
					sb.setItemName(f.getName());
					sb.setItemPath(f.getPath());
					sb.setItemSize(f.length());
					sb.setIemCreateDate(f.lastModified());
					sb.setItemIconPath(f.getPath());
					sblist.add(sb);
				}
			}
		}
		if (sblist.size() > 0) {
			Collections.sort(sblist, ENTITY_DATE_COMPARATOR);
		}
		return sblist;
	}

	/**
	 * Builds the folder list for one type directory. Sub-folders are sorted by
	 * FILE_MODIFIED_COMPARATOR, the type's default sub-folder moves to the front, and ".temp" is
	 * dropped. Each entry gets its direct file count, and photo and video entries also get their
	 * first file as icon.
	 */
	public static ArrayList<SafeboxEntity> listTypeFolders(SafeType safeType) {
		String childPhotoPath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_sub_picture);
		String childVideoPath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_sub_video);
		String childAudioPath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_sub_audio);
		String childDocPath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_sub_document);
		String childMyfilePath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_sub_myfile);
		ArrayList<SafeboxEntity> sblist = new ArrayList<SafeboxEntity>();
		ArrayList<File> fList = new ArrayList<File>();
		ArrayList<File> fileList = new ArrayList<File>();
		File dataFile = getTypeDir(safeType);
		// Returns an empty list when the type directory is unset or missing.
		if (dataFile != null && dataFile.exists()) {
			File[] files = dataFile.listFiles();
			for (File fTmp : files) {
				if (fTmp.isDirectory()) {
					fList.add(fTmp);
				}
			}
			Collections.sort(fList, FILE_MODIFIED_COMPARATOR);

			for (File file : fList) {
				if (file.isDirectory()) {
					// These are the resource names of the default sub-folders. A folder matching
					// the one for the requested type goes to index 0; names are unique in a
					// directory, so at most one moves. CLOUD and CreateFile have no default folder
					// here.
					if ((safeType == SafeType.PHOTO && (file.getName().equals(
							childPhotoPath)))
							|| (safeType == SafeType.RECORD && (file.getName()
									.equals(childAudioPath)))
							|| (safeType == SafeType.VIDEO && (file.getName()
									.equals(childVideoPath)))
							|| (safeType == SafeType.FILES && (file.getName()
									.equals(childMyfilePath)))
							|| (safeType == SafeType.DOCS && (file.getName()
									.equals(childDocPath)))) {
						fileList.add(0, file);
					} else {
						fileList.add(file);
					}
				}
			}

			for (File f : fileList) {
				if (f.isDirectory()) {
					// The working folder named ".temp" is never shown as an entry.
					if (f.getName().equals(".temp")) {
						continue;
					}
					SafeboxEntity sb = new SafeboxEntity();
					sb.setItemName(f.getName());
					sb.setItemPath(f.getPath());
					sb.setItemSize(f.length());
					sb.setIemCreateDate(f.lastModified());

					File[] subFilesArray = f.listFiles();
					// Counts only files directly inside the folder, so a folder holding just
					// sub-folders shows 0.
					int itemNum = 0;
					for (File tmp : subFilesArray) {
						if (tmp.isFile()) {
							itemNum = itemNum + 1;
						}
					}
					sb.setItemNum(itemNum);

					if (safeType == SafeType.VIDEO || safeType == SafeType.PHOTO) {
						List<File> subFiles = new ArrayList<File>();
						for (File ft : subFilesArray) {
							if (ft.isFile()) {
								subFiles.add(ft);
							}
						}
						// Uses the same ordering as the folder list, so the icon is whichever file
						// sorts first. A folder with no files keeps no icon path.
						Collections.sort(subFiles, FILE_MODIFIED_COMPARATOR);
						if (subFiles.size() > 0) {
							sb.setItemIconPath(subFiles.get(0).getPath());
						}
					}
					sblist.add(sb);
				}
			}
		}
		return sblist;
	}

	/**
	 * uploadOne runs only from the onProceed callback given to NetworkChecker; onCancel does
	 * nothing, so a cancel leaves everything as it was.
	 */
	public static void confirmUploadOne(final Activity activity,
			final int index, final ArrayList<SafeboxEntity> sblist) {
		NetworkChecker networkChecker = new NetworkChecker(activity);
		networkChecker.setListener(new NetworkActionListener() {
			@Override
			public void onProceed() {
				UserSafeboxUtil.uploadOne(activity, index, sblist);
			}

			@Override
			public void onCancel() {
			}
		});
		networkChecker.checkNetwork();
	}

	/**
	 * Sends one item to BoxMoveActivity with move type 2, the caller's file type and the numeric
	 * type code; the result comes back under request code 50. The extra keys are matched as text
	 * by the receiving activity, so their spelling must stay exactly as is.
	 */
	public static void moveOneWithType(Activity activity, int which,
			ArrayList<SafeboxEntity> sblist, int fileType, SafeType safetype) {

		ArrayList<String> souresPathFiles = new ArrayList<String>();
		// get throws for an index outside the list; a null element ends the call without starting
		// anything.
		SafeboxEntity sb = sblist.get(which);
		if (sb != null) {
			souresPathFiles.add(sb.getItemPath());
		}
		int size = souresPathFiles.size();
		if (size <= 0) {
			return;
		}
		Intent intent = new Intent();
		intent.putStringArrayListExtra("souresPathFiles", souresPathFiles);
		intent.putExtra("MoveType", 2);
		intent.putExtra("MoveFileType", fileType);
		intent.putExtra("safetye", UserSafeboxUtil.getTypeCode(safetype));
		intent.setClass(activity, BoxMoveActivity.class);
		activity.startActivityForResult(intent, 50);
	}

	/**
	 * Starts the given activity with request code 22 when the chosen item is not null; the item
	 * itself is not put into the Intent.
	 */
	public static void openActivityForItem(Activity parentActivity,
			Class<?> clazz, int which, ArrayList<SafeboxEntity> sblist) {
		SafeboxEntity sb = sblist.get(which);
		if (sb != null) {
			Intent intent = new Intent(parentActivity, clazz);
			parentActivity.startActivityForResult(intent, 22);
		}
	}

	public static void restoreOne(final Activity activity,
			final String folderPath,
			final int index, final ArrayList<SafeboxEntity> sblist,
			final SafeType safeType) {
		// Maps the item's path to the destination folder and passes the one-entry map to
		// EncryptionHelper.encrypt. A null item still leads to a call with an empty map.
		SafeboxEntity sb = sblist.get(index);
		Map<String, String> filesMap = new HashMap<String, String>();
		if (sb != null) {
			filesMap.put(sb.getItemPath(), folderPath);
		}
		EncryptionHelper encryptionHelper = new EncryptionHelper(activity);
		encryptionHelper.encrypt(filesMap);
	}

	public static void restoreChecked(final Activity activity,
			final String folderPath, final ArrayList<SafeboxEntity> sblist,
			final SafeType safeType) {
		// Collects every checked item as a path-to-folder pair. The map is keyed by path, so two
		// entries with the same path collapse into one.
		Map<String, String> filesMap = new HashMap<String, String>();
		for (SafeboxEntity entity : sblist) {
			if (entity.isItemIsCheck()) {
				filesMap.put(entity.getItemPath(), folderPath);
			}
		}

		EncryptionHelper encryptionHelper = new EncryptionHelper(activity);
		encryptionHelper.encrypt(filesMap);
	}

	/**
	 * Same confirmation flow as confirmUploadOne, but onProceed uploads all checked items.
	 */
	public static void confirmUploadSelected(final Activity activity,
			final ArrayList<SafeboxEntity> sblist) {
		NetworkChecker networkChecker = new NetworkChecker(activity);
		networkChecker.setListener(new NetworkActionListener() {
			@Override
			public void onProceed() {
				UserSafeboxUtil.uploadChecked(activity, sblist);
			}

			@Override
			public void onCancel() {
			}
		});
		networkChecker.checkNetwork();
	}

	/**
	 * Unlike moveOneWithType, this starts BoxMoveActivity even when nothing is checked, passing an
	 * empty path list.
	 */
	public static void moveCheckedAt(Activity activity,
			ArrayList<SafeboxEntity> sblist, int fileType, SafeType safetype) {
		ArrayList<String> souresPathFiles = new ArrayList<String>();
		if (sblist.size() > 0) {
			for (int i = 0; i < sblist.size(); i++) {
				if (sblist.get(i).isItemIsCheck()) {
					souresPathFiles.add(sblist.get(i).getItemPath());
				}
			}
		}
		Intent intent = new Intent();
		intent.putStringArrayListExtra("souresPathFiles", souresPathFiles);
		intent.putExtra("MoveType", 2);
		intent.putExtra("MoveFileType", fileType);
		intent.putExtra("safetye", UserSafeboxUtil.getTypeCode(safetype));
		intent.setClass(activity, BoxMoveActivity.class);
		activity.startActivityForResult(intent, 50);
	}

	/**
	 * Moves every entity whether checked or not. MoveFileType comes from getCommonCategory over
	 * the items, and the activity starts without a result, unlike the checked and single-item
	 * variants.
	 */
	public static void moveAllItems(Activity activity,
			ArrayList<SafeboxEntity> sblist, SafeType safetype) {
		ArrayList<String> souresPathFiles = new ArrayList<String>();
		ArrayList<File> fList = new ArrayList<File>();
		for (SafeboxEntity sb : sblist) {
			souresPathFiles.add(sb.getItemPath());
			fList.add(new File(sb.getItemPath()));
		}
		Intent intent = new Intent();
		intent.putStringArrayListExtra("souresPathFiles", souresPathFiles);
		intent.putExtra("MoveType", 2);
		intent.putExtra("MoveFileType", getCommonCategory(fList));
		intent.putExtra("safetye", UserSafeboxUtil.getTypeCode(safetype));
		intent.setClass(activity, BoxMoveActivity.class);
		activity.startActivity(intent);
	}

	public static void encryptPaths(Activity activity, ArrayList<String> files, String currentPath) {
		new EncryptionHelper(activity).encryptFiles(files, currentPath);
	}

	/**
	 * 加密文件
	 */
	public static void encryptMap(Activity activity,
			ConcurrentHashMap<String, String> filesMap) {
		new EncryptionHelper(activity).encrypt(filesMap);
	}

	/**
	 * get throws for an index outside the list; a null element shows no dialog.
	 */
	public static void destroyOne(SafeboxDialog dialog, int p,
			ArrayList<SafeboxEntity> sblist) {
		ArrayList<SafeboxEntity> entityList = new ArrayList<SafeboxEntity>();
		SafeboxEntity sb = sblist.get(p);
		if (sb != null) {
			entityList.add(sb);
		}
		int size = entityList.size();
		if (size <= 0) {
			return;
		}
		// The element is wrapped in a one-item list for showDestroyDialog.
		dialog.showDestroyDialog(entityList);

	}

	/**
	 * Opens the rename dialog with the item's path, type and current name; a null element is
	 * ignored.
	 */
	public static void renameOne(SafeboxDialog dialog, int position,
			ArrayList<SafeboxEntity> sblist, SafeType safetype) {
		SafeboxEntity sb = sblist.get(position);
		if (sb != null) {
			dialog.showRenameDialog(sb.getItemPath(), safetype,
					sb.getItemName());
		}
	}

	/**
	 * Shows the destroy dialog with all checked entities, even when that list is empty.
	 */
	public static void destroyChecked(SafeboxDialog dialog,
			ArrayList<SafeboxEntity> sblist) {

		ArrayList<SafeboxEntity> entityList = new ArrayList<SafeboxEntity>();
		for (SafeboxEntity sb : sblist) {
			if (sb.isItemIsCheck()) {
				entityList.add(sb);
			}
		}
		dialog.showDestroyDialog(entityList);
	}

	/**
	 * Only the first checked entity is offered for renaming; the loop stops after it.
	 */
	public static void renameChecked(SafeboxDialog dialog,
			ArrayList<SafeboxEntity> sblist, SafeType safetype) {
		for (SafeboxEntity sb : sblist) {
			if (sb.isItemIsCheck()) {
				dialog.showRenameDialog(sb.getItemPath(), safetype,
						sb.getItemName());
				break;
			}
		}
	}

	/**
	 * Folds files into one summary code. Loose files of a single media kind give the matching
	 * *_ONLY code, and a list made only of folders is judged by each folder's contents. Anything
	 * else gives MIXED_FOLDER_CODE: an empty list, a mix of kinds, or CODE_OTHER files.
	 */
	public static int getCommonCategory(ArrayList<File> files) {
		int rCode = MIXED_FOLDER_CODE;
		ArrayList<Integer> codeList = new ArrayList<Integer>();
		for (File f : files) {
			int fCode = getFileType(f);
			boolean exist = false;
			if (codeList.size() > 0) {
				for (int i = 0; i < codeList.size(); i++) {
					if (fCode == codeList.get(i)) {
						exist = true;
						break;
					}
				}
			}
			if (!exist) {
				codeList.add(fCode);
			}
		}
		// [a.jpg, b.mp4] yields codes 1 and 2, so the result is MIXED (16). [a.txt, b.pdf] yields
		// only 4 and gives DOC_ONLY (15).
		if (codeList.size() > 1) {
			rCode = MIXED_FOLDER_CODE;
		} else {
			if (codeList.size() == 1) {
				// Each folder's children, minus ".temp", are classified recursively, and an *_ONLY
				// result becomes the matching *_FOLDER code. An empty folder keeps
				// EMPTY_FOLDER_CODE, because the recursive call on an empty list returns MIXED and
				// matches none of the checks.
				if (codeList.get(0) == CODE_FOLDER) {
					rCode = MIXED_FOLDER_CODE;
					ArrayList<Integer> fcodeList = new ArrayList<Integer>();
					for (File f : files) {
						rCode = MIXED_FOLDER_CODE;
						ArrayList<File> fList = new ArrayList<File>();
						for (File child : f.listFiles()) {
							if (!child.getName().equals(".temp")) {
								fList.add(child);
							}
						}
						if (fList.size() < 1) {
							rCode = EMPTY_FOLDER_CODE;
						}
						// rCode starts as MIXED for each folder, so a mixed folder that follows
						// another folder is recorded as MIXED.
						if (getCommonCategory(fList) == PHOTO_ONLY_CODE) {
							rCode = PHOTO_FOLDER_CODE;
						}
						// A folder holding only sub-folders gets back a *_FOLDER, EMPTY or MIXED
						// code from the recursion. None of these is matched here, so that folder
						// stays MIXED.
						if (getCommonCategory(fList) == VIDEO_ONLY_CODE) {
							rCode = VIDEO_FOLDER_CODE;
						}
						if (getCommonCategory(fList) == AUDIO_ONLY_CODE) {
							rCode = AUDIO_FOLDER_CODE;
						}
						if (getCommonCategory(fList) == DOC_ONLY_CODE) {
							rCode = DOC_FOLDER_CODE;
						}
						boolean exist = false;
						if (fcodeList.size() > 0) {
							for (int j = 0; j < fcodeList.size(); j++) {
								if (rCode == fcodeList.get(j)) {
									exist = true;
									break;
								}
							}
						}
						if (!exist) {
							fcodeList.add(rCode);
						}
					}
					// Two folders holding only photos give one distinct code, PHOTO_FOLDER (8). A
					// photo folder next to an empty one gives 8 and 17, so MIXED (16).
					if (fcodeList.size() > 1) {
						rCode = MIXED_FOLDER_CODE;
					} else {
						if (fcodeList.size() == 1) {
							rCode = fcodeList.get(0);
						}
					}
				}
				// These checks also run after the folder branch, but none matches CODE_FOLDER, so
				// the folder result stands.
				if (codeList.get(0) == CODE_PHOTO) {
					rCode = PHOTO_ONLY_CODE;
				}
				if (codeList.get(0) == CODE_VIDEO) {
					rCode = VIDEO_ONLY_CODE;
				}
				if (codeList.get(0) == CODE_AUDIO) {
					rCode = AUDIO_ONLY_CODE;
				}
				if (codeList.get(0) == CODE_DOC) {
					rCode = DOC_ONLY_CODE;
				}
				// Files with unlisted extensions are reported as MIXED rather than as a kind of
				// their own.
				if (codeList.get(0) == CODE_OTHER) {
					rCode = MIXED_FOLDER_CODE;
				}
			}
		}
		return rCode;
	}

	/**
	 * Builds a camera output path under DCIM/Camera on external storage, creating that folder if
	 * needed. The name is the current time in yyyyMMdd_hhmmss form plus ".jpg", so two calls
	 * within the same second return the same path.
	 */
	public static String createCameraPhotoPath() {
		android.text.format.DateFormat dateFormat = new android.text.format.DateFormat();
		String fileName = dateFormat.format("yyyyMMdd_hhmmss",
				Calendar.getInstance(Locale.CHINA))
				+ ".jpg";
		String path = getStoragePath() + "/DCIM/Camera";
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getPath() + "/" + fileName;
	}

	/**
	 * Same as createCameraPhotoPath, with an ".mp4" name.
	 */
	public static String createCameraVideoPath() {
		android.text.format.DateFormat dateFormat = new android.text.format.DateFormat();
		String fileName = dateFormat.format("yyyyMMdd_hhmmss",
				Calendar.getInstance(Locale.CHINA))
				+ ".mp4";
		String path = getStoragePath() + "/DCIM/Camera";
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getPath() + "/" + fileName;
	}

	/**
	 * Gives an empty string instead of null when the type directory is unset, which lets
	 * getTypeByPath call equals on the result.
	 */
	public static String getTypePath(SafeType safeType) {
		File dir = getTypeDir(safeType);
		if (dir == null) {
			return "";
		} else {
			return dir.getPath();
		}
	}

	/**
	 * Share folder inside the user's box; clearUserData empties it.
	 */
	public static String getShareDir(String name) {
		return UserSafeboxUtil.getSafeboxPath(name) + File.separator + "share";
	}

	/**
	 * Starts FileRemoteActivity with action "upload" and the single path as a serialized ArrayList
	 * under "paths"; the result comes back under request code 63.
	 */
	public static void uploadOne(Activity activity, int position,
			ArrayList<SafeboxEntity> dataList) {
		ArrayList<String> files = new ArrayList<String>();
		SafeboxEntity entity = dataList.get(position);
		if (entity != null) {
			files.add(entity.getItemPath());
		}
		int size = files.size();
		if (size <= 0) {
			return;
		}
		Intent intent = new Intent(activity, FileRemoteActivity.class);
		intent.setAction("upload");
		Bundle bundle = new Bundle();
		bundle.putSerializable("paths", files);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 63);
	}

	/**
	 * The target is folderPath plus the item name as returned by FileUtil2.getFileName. It is used
	 * both as the map value and as the separate path argument. A null item leaves the map empty
	 * and the target at folderPath.
	 */
	public static void decryptOneToPath(final Activity activity,
			final String folderPath, final int index,
			final ArrayList<SafeboxEntity> sblist, final SafeType safeType) {
		SafeboxEntity entity = sblist.get(index);
		Map<String, String> files = new HashMap<String, String>();
		String targetPath = folderPath;
		if (entity != null) {
			targetPath = targetPath + File.separator
					+ FileUtil2.getFileName(entity.getItemName());
			files.put(entity.getItemPath(), targetPath);
		}
		FileUtil2.decryptToPath(safeType, activity, targetPath, files);
	}

	/**
	 * If nothing is checked the map is empty and targetPath stays folderPath.
	 */
	public static void decryptCheckedToPath(Activity activity,
			String folderPath, ArrayList<SafeboxEntity> dataList,
			SafeType safetype) {
		Map<String, String> files = new HashMap<String, String>();
		String targetPath = folderPath;
		for (SafeboxEntity entity : dataList) {
			if (entity.isItemIsCheck()) {
				// Each checked item's target is the folder plus its own name, and the last
				// value is what gets passed as targetPath.
				targetPath = folderPath + File.separator
						+ FileUtil2.getFileName(entity.getItemName());
				files.put(entity.getItemPath(), targetPath);
			}
		}
		FileUtil2.decryptToPath(safetype, activity, targetPath, files);
	}

	/**
	 * Sends only items that are checked and accepted by FileUtil2.isUploadable; FileRemoteActivity
	 * starts even when that leaves the list empty.
	 */
	public static void uploadChecked(Activity activity,
			ArrayList<SafeboxEntity> dataList) {
		ArrayList<String> files = new ArrayList<String>();
		if (dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i++) {
				if (dataList.get(i).isItemIsCheck()) {
					if (FileUtil2.isUploadable(dataList.get(i).getItemPath()))
						files.add(dataList.get(i).getItemPath());
				}
			}
		}

		Intent intent = new Intent(activity, FileRemoteActivity.class);
		intent.setAction("upload");
		Bundle bundle = new Bundle();
		bundle.putSerializable("paths", files);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 63);
	}

	/**
	 * Single-item move built like moveAllItems, with no result requested. A single loose photo
	 * gets MoveFileType PHOTO_ONLY_CODE (9).
	 */
	public static void moveItemAt(Activity activity,
			ArrayList<SafeboxEntity> dataList, int position, SafeType safetype) {
		ArrayList<String> souresPathFiles = new ArrayList<String>();
		ArrayList<File> fList = new ArrayList<File>();
		SafeboxEntity sb = dataList.get(position);
		if (sb != null) {
			souresPathFiles.add(sb.getItemPath());
			fList.add(new File(sb.getItemPath()));
		}
		Intent intent = new Intent();
		intent.putStringArrayListExtra("souresPathFiles", souresPathFiles);
		intent.putExtra("MoveType", 2);
		intent.putExtra("MoveFileType", getCommonCategory(fList));
		intent.putExtra("safetye", UserSafeboxUtil.getTypeCode(safetype));
		intent.setClass(activity, BoxMoveActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * 解密已加密文件
	 */
	public static void decryptMap(Activity activity,
			ConcurrentHashMap<String, String> filesMap) {
		new EncryptionHelper(activity).decrypt(filesMap);
	}

	/**
	 * 列表中的第一个文件（夹）改名
	 */
	public static void renameFirst(SafeboxDialog dialog, ArrayList<File> files,
			SafeType safetype) {
		// Shows the rename dialog for the first file only; an empty list shows nothing.
		for (File f : files) {
			dialog.showRenameDialog(f.getPath(), safetype, f.getName());
			break;
		}

	}

	/**
	 * Reads the static paths set by initUserDirs. It returns null for any type whose path is still
	 * null, and always for CreateFile.
	 */
	public static File getTypeDir(SafeType safeType) {
		switch (safeType) {
		case PHOTO:
			if (photoPath != null) {
				return new File(photoPath);
			}
			break;
		case VIDEO:
			if (videoPath != null) {
				return new File(videoPath);
			}
			break;
		case RECORD:
			if (recordPath != null) {
				return new File(recordPath);
			}
			break;
		case DOCS:
			if (docsPath != null) {
				return new File(docsPath);
			}
			break;
		case FILES:
			if (filesPath != null) {
				return new File(filesPath);
			}
			break;
		case CLOUD:
			if (cloudPath != null) {
				return new File(cloudPath);
			}
			break;
		default:
			break;
		}
		return null;
	}

	/**
	 * Temp directory inside the box; clearUserData empties it.
	 */
	public static String getTempDir(String name) {
		return UserSafeboxUtil.getSafeboxPath(name) + File.separator + "temp";
	}

	/**
	 * Same confirmation flow, ending in uploadFiles for plain File objects.
	 */
	public static void confirmUploadFiles(final Activity activity,
			final ArrayList<File> fList) {
		NetworkChecker networkChecker = new NetworkChecker(activity);
		networkChecker.setListener(new NetworkActionListener() {
			@Override
			public void onProceed() {
				UserSafeboxUtil.uploadFiles(activity, fList);
			}

			@Override
			public void onCancel() {
			}
		});
		networkChecker.checkNetwork();
	}

	/**
	 * Fixed folders on external storage, chosen by type. PHOTO and VIDEO share one folder, and
	 * CLOUD and CreateFile give null. With no storage mounted the prefix is the text "null".
	 */
	public static String getTypeRootPath(SafeType safeType) {
		String path = "";
		switch (safeType) {
		case PHOTO:
			path = getStoragePath() + "/Jalnedex/隐身侠(已解密的）";
			break;
		case VIDEO:
			path = getStoragePath() + "/Jalnedex/隐身侠(已解密的）";
			break;
		case RECORD:
			path = getStoragePath() + "/Jalnedex/Recorder";
			break;
		case DOCS:
			path = getStoragePath() + "/Jalnedex/Doc";
			break;
		case FILES:
			path = getStoragePath() + "/Jalnedex/File";
			break;
		default:
			return null;
		}
		return path;
	}

	/**
	 * Backup directory inside the box, also emptied by clearUserData.
	 */
	public static String getBackupDir(String name) {
		return UserSafeboxUtil.getSafeboxPath(name) + File.separator + "backup";
	}

	/**
	 * Uploads every file given, with no check-mark or isUploadable filter.
	 */
	public static void uploadFiles(Activity activity, ArrayList<File> files) {
		ArrayList<String> paths = new ArrayList<String>();
		for (File f : files) {
			paths.add(f.getPath());
		}
		Intent intent = new Intent(activity, FileRemoteActivity.class);
		intent.setAction("upload");
		Bundle bundle = new Bundle();
		bundle.putSerializable("paths", paths);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 63);
	}

	/**
	 * PHOTO through CLOUD map to 1 through 7 in declaration order, matching CODE_PHOTO through
	 * CODE_UNKNOWN; 0 is returned only for null.
	 */
	public static int getTypeCode(SafeType safeType) {
		int code = 0;
		if (safeType == SafeType.PHOTO) {
			code = 1;
		} else if (safeType == SafeType.VIDEO) {
			code = 2;
		} else if (safeType == SafeType.RECORD) {
			code = 3;
		} else if (safeType == SafeType.DOCS) {
			code = 4;
		} else if (safeType == SafeType.CreateFile) {
			code = 5;
		} else if (safeType == SafeType.FILES) {
			code = 6;
		} else if (safeType == SafeType.CLOUD) {
			code = 7;
		}
		return code;
	}

	/**
	 * Contacts directory inside the box; clearUserData empties it.
	 */
	public static String getContactsDir(String name) {
		return UserSafeboxUtil.getSafeboxPath(name) + File.separator
				+ "Contacts";
	}

	/**
	 * Note directory inside the box; clearUserData leaves it in place.
	 */
	public static String getNoteDir(String name) {
		return UserSafeboxUtil.getSafeboxPath(name) + File.separator + "Note";
	}

	/**
	 * Cloud upload working directory inside the box; clearUserData empties it.
	 */
	public static String getCloudUploadTempDir(String name) {
		return UserSafeboxUtil.getSafeboxPath(name) + File.separator
				+ "cloudUploadTempDir";
	}

	/**
	 * The ThumbDir folder here is separate from the ".thumbnails" folder that getThumbnail reads.
	 */
	public static String getThumbDir(String name) {
		return UserSafeboxUtil.getSafeboxPath(name) + File.separator
				+ "ThumbDir";
	}

	/**
	 * Must run before the type-based helpers. It creates the root and box directories, and runs
	 * createUserFolders only when the box directory is new. It then points each static type path
	 * into the box and makes sure each exists, and finally calls createUserFolderStructure. With
	 * no storage mounted it does nothing, so any earlier paths stay in place.
	 */
	public static void initUserDirs(String name) {
		String picturePath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_picture);
		// The local videoPath and cloudPath shadow the static fields, which is why those two
		// fields are written with the class name below.
		String videoPath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_video);
		String audioPath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_audio);
		String documentPath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_document);
		String myfilePath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_myfile);
		String cloudPath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_cloud);

		if (getStoragePath() != null) {
			File rootFile = new File(UserSafeboxUtil.rootDir);
			if (!rootFile.exists()) {
				rootFile.mkdirs();
			}
			UserSafeboxUtil.currentBoxPath = UserSafeboxUtil.rootDir + "/"
					+ name;
			File file = new File(UserSafeboxUtil.currentBoxPath);
			if (!file.exists()) {
				file.mkdirs();
				createUserFolders(name);
			}
			// Resource names are appended with no separator, so each resource value must begin
			// with its own slash for the folder to land inside the box.
			UserSafeboxUtil.photoPath = UserSafeboxUtil.currentBoxPath
					+ picturePath;
			// photoPath here is the static field just assigned, since no local variable has that
			// name.
			File photoFile = new File(photoPath);
			if (!photoFile.exists()) {
				photoFile.mkdirs();
			}

			UserSafeboxUtil.videoPath = UserSafeboxUtil.currentBoxPath
					+ videoPath;
			File videoFile = new File(UserSafeboxUtil.videoPath);
			if (!videoFile.exists()) {
				videoFile.mkdirs();
			}

			UserSafeboxUtil.recordPath = UserSafeboxUtil.currentBoxPath
					+ audioPath;
			File recordFile = new File(recordPath);
			if (!recordFile.exists()) {
				recordFile.mkdirs();
			}

			UserSafeboxUtil.docsPath = UserSafeboxUtil.currentBoxPath
					+ documentPath;
			File docsFile = new File(docsPath);
			if (!docsFile.exists()) {
				docsFile.mkdirs();
			}

			UserSafeboxUtil.filesPath = UserSafeboxUtil.currentBoxPath
					+ myfilePath;
			File filesFile = new File(filesPath);
			if (!filesFile.exists()) {
				filesFile.mkdirs();
			}

			UserSafeboxUtil.cloudPath = UserSafeboxUtil.currentBoxPath
					+ cloudPath;
			File cloudFile = new File(UserSafeboxUtil.cloudPath);
			if (!cloudFile.exists()) {
				cloudFile.mkdirs();
			}
			// Recreates the default sub-folders in case an existing box lacks them; only
			// createUserFolders makes the myfile sub-folder.
			createUserFolderStructure(name);
		}
	}

	/**
	 * The argument is used as a path exactly as given; it is not passed through getSafeboxPath.
	 */
	public static void deleteUserFolder(String name) {
		FileUtil2.deleteFile(new File(name), true);
	}

	/**
	 * Matches the path exactly against the type paths. Unmatched paths, including the FILES and
	 * CLOUD directories, give FILES.
	 */
	public static SafeType getTypeByPath(String path) {
		SafeType safetype = SafeType.FILES;
		if (getTypePath(SafeType.PHOTO).equals(path)) {
			safetype = SafeType.PHOTO;
			return safetype;
		}
		if (getTypePath(SafeType.VIDEO).equals(path)) {
			safetype = SafeType.VIDEO;
			return safetype;
		}
		if (getTypePath(SafeType.RECORD).equals(path)) {
			safetype = SafeType.RECORD;
			return safetype;
		}
		if (getTypePath(SafeType.DOCS).equals(path)) {
			safetype = SafeType.DOCS;
			return safetype;
		}
		return safetype;
	}

	/**
	 * Looks for a thumbnail with the same file name under currentBoxPath/.thumbnails. It returns
	 * null when that file is missing or the source name lacks an image extension.
	 */
	public static Bitmap getThumbnail(String filePath) {
		String filename = FileUtil2.getFileName(filePath);
		String thumbnailPath = currentBoxPath + "/.thumbnails/" + filename;
		File image = new File(thumbnailPath);
		if (image.exists() && isImageFile(filePath)) {
			return decodeBitmapFile(thumbnailPath);
		} else {
			return null;
		}
	}

	/**
	 * 根据扩展名是否是图片文件
	 */
	public static boolean isImageFile(String filePath) {
		// The case labels include the dot, so FileUtil2.getExtension must return the extension
		// with its dot for any match.
		String fileName = FileUtil2.getExtension(filePath).toLowerCase();
		if (fileName.equals("") || fileName == null) {
			return false;
		}
		// 判断文件的类型是否是图片
		switch (fileName) {
		case ".jpg":
			return true;
		case ".png":
			return true;
		case ".jpeg":
			return true;
		case ".gif":
			return true;
		}
		return false;
	}

	public static Bitmap decodeBitmapFile(String path) {
		Bitmap bitmap = null;

		try {
			// The stream is closed after decoding. A missing file gives null, and an undecodable
			// file also gives null from BitmapFactory.
			FileInputStream fis = new FileInputStream(path);
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * 清除用户数据
	 */
	public static void clearUserData(String name) {
		// 清除分享
		FileUtil2.deleteFile(new File(getShareDir(name)), false);
		// 清除temp
		FileUtil2.deleteFile(new File(getTempDir(name)), false);
		// getTempDir("temp") resolves to rootDir/temp/temp, the temp folder of a box named "temp",
		// whatever the current user is.
		FileUtil2.deleteFile(new File(getTempDir("temp")), false);
		// 清除backup
		FileUtil2.deleteFile(new File(getBackupDir(name)), false);

		// 清除联系人
		FileUtil2.deleteFile(new File(getContactsDir(name)), false);
		// 清除cloudUpTemp
		FileUtil2.deleteFile(new File(getCloudUploadTempDir(name)), false);
		// 清除thumbDir
		FileUtil2.deleteFile(new File(getThumbDir(name)), false);
	}

	/**
	 * Called from initUserDirs only for a new box. It creates the five type folders, each with its
	 * default sub-folder, plus the cloud folder without one.
	 */
	private static void createUserFolders(String name) {
		String picturePath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_picture);
		String videoPath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_video);
		String audioPath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_audio);
		String documentPath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_document);
		String myfilePath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_myfile);
		String cloudPath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_cloud);

		String childPhotoPath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_sub_picture);
		String childVideoPath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_sub_video);
		String childAudioPath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_sub_audio);
		String childDocPath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_sub_document);
		String childMyfilePath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_sub_myfile);

		if (getStoragePath() != null) {
			File rootFile = new File(UserSafeboxUtil.rootDir);
			if (!rootFile.exists()) {
				rootFile.mkdirs();
			}
			UserSafeboxUtil.currentBoxPath = UserSafeboxUtil.rootDir + "/"
					+ name;
			File file = new File(UserSafeboxUtil.currentBoxPath);
			if (!file.exists()) {
				file.mkdirs();
			}

			File photoFile = new File(currentBoxPath + picturePath + "/"
					+ childPhotoPath);
			if (!photoFile.exists()) {
				photoFile.mkdirs();
			}

			File videoFile = new File(currentBoxPath + videoPath + "/"
					+ childVideoPath);
			if (!videoFile.exists()) {
				videoFile.mkdirs();
			}

			File recordFile = new File(currentBoxPath + audioPath + "/"
					+ childAudioPath);
			if (!recordFile.exists()) {
				recordFile.mkdirs();
			}

			File docsFile = new File(currentBoxPath + documentPath + "/"
					+ childDocPath);
			if (!docsFile.exists()) {
				docsFile.mkdirs();
			}

			File filesFile = new File(currentBoxPath + myfilePath + "/"
					+ childMyfilePath);
			if (!filesFile.exists()) {
				filesFile.mkdirs();
			}

			File cloudFile = new File(currentBoxPath + cloudPath);
			if (!cloudFile.exists()) {
				cloudFile.mkdirs();
			}
		}
	}

	/**
	 * Repeats createUserFolders for an existing box, except the myfile sub-folder. Both reset
	 * currentBoxPath to the same rootDir/name value.
	 */
	private static void createUserFolderStructure(String name) {
		String picturePath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_picture);
		String videoPath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_video);
		String audioPath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_audio);
		String documentPath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_document);
		String myfilePath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_myfile);
		String cloudPath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_cloud);

		String childPhotoPath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_sub_picture);
		String childVideoPath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_sub_video);
		String childAudioPath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_sub_audio);
		String childDocPath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_sub_document);
		String childMyfilePath = BasicApplication.getInstance().getResources()
				.getString(R.string.dir_sub_myfile);

		if (getStoragePath() != null) {
			File rootFile = new File(UserSafeboxUtil.rootDir);
			if (!rootFile.exists()) {
				rootFile.mkdirs();
			}
			UserSafeboxUtil.currentBoxPath = UserSafeboxUtil.rootDir + "/"
					+ name;
			File file = new File(UserSafeboxUtil.currentBoxPath);
			if (!file.exists()) {
				file.mkdirs();
			}

			File photoFile = new File(currentBoxPath + picturePath + "/"
					+ childPhotoPath);
			if (!photoFile.exists()) {
				photoFile.mkdirs();
			}

			File videoFile = new File(currentBoxPath + videoPath + "/"
					+ childVideoPath);
			if (!videoFile.exists()) {
				videoFile.mkdirs();
			}

			File recordFile = new File(currentBoxPath + audioPath + "/"
					+ childAudioPath);
			if (!recordFile.exists()) {
				recordFile.mkdirs();
			}

			File docsFile = new File(currentBoxPath + documentPath + "/"
					+ childDocPath);
			if (!docsFile.exists()) {
				docsFile.mkdirs();
			}

			File cloudFile = new File(currentBoxPath + cloudPath);
			if (!cloudFile.exists()) {
				cloudFile.mkdirs();
			}
		}
	}
}

/*
 * Sorts file entries in memory by name, modification time or size, with folders placed before
 * files in every order. sortFiles copies the values of a LongSparseArray and sorts them with a
 * comparator. The comparator picks a rule by matching orderType against the ORDER BY strings from
 * FileUtil, and each sorted entry is then mapped back to its key. The result map holds the keys in
 * sorted order under "fids" and the same entries keyed by id under "files".
 */
package cn.drasalio.android.util;

import android.util.LongSparseArray;

import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.log.Log;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FileSortUtil {

	/**
	 * orderType must equal one of FileUtil's sort strings exactly. Any other value makes every
	 * pair compare as 0, and the stable sort then keeps the ascending key order of the sparse
	 * array.
	 */
	private static int compareSort(FileInfo info1, FileInfo info2, String orderType, Collator collator) {
		// Index 0 is the ascending name string, and sortByNameDesc compares names in plain
		// collator order, so this pair sorts "a" before "b". The time and size pairs below follow
		// the same crossing, and each yields the order its string names.
		if (orderType.equals(getSortOrders()[0])) {
			return sortByNameDesc(info1, info2, collator);
		}

		if (orderType.equals(getSortOrders()[1])) {
			return sortByNameAsc(info1, info2, collator);
		}

		if (orderType.equals(getSortOrders()[2])) {
			return sortByTimeDesc(info1, info2);
		}

		if (orderType.equals(getSortOrders()[3])) {
			return sortByTimeAsc(info1, info2);
		}

		if (orderType.equals(getSortOrders()[4])) {
			return sortBySizeDesc(info1, info2);
		}

		if (orderType.equals(getSortOrders()[5])) {
			return sortBySizeAsc(info1, info2);
		}
		return 0;
	}

	/**
	 * The strings are rebuilt on every call. Even indexes hold the ascending strings and odd
	 * indexes the descending ones, for name, mtime and size in turn.
	 */
	private static String[] getSortOrders() {
		String nameDesc = FileUtil.getFileDescSortStringByKey("name");
		String nameAsc = FileUtil.getFileAscSortStringByKey("name");
		String timeDesc = FileUtil.getFileDescSortStringByKey("mtime");
		String timeAsc = FileUtil.getFileAscSortStringByKey("mtime");
		String sizeDesc = FileUtil.getFileDescSortStringByKey("size");
		String sizeAsc = FileUtil.getFileAscSortStringByKey("size");

		String[] sortOrders = new String[] { nameAsc, nameDesc, timeAsc, timeDesc, sizeAsc, sizeDesc };
		return sortOrders;
	}

	private static int sortByNameAsc(FileInfo userInfo1, FileInfo userInfo2, Collator collator) {
		Log.i("sort", "sortByNameAsc");
		boolean isInfo1Dir = FileInfo.isFolder(userInfo1.attr);
		boolean isInfo2Dir = FileInfo.isFolder(userInfo2.attr);

		// Folders come first. A folder against a file gives -1 and a file against a folder gives
		// 1, before names are looked at.
		if (isInfo1Dir && !isInfo2Dir) {
			return -1;
		} else if (!isInfo1Dir && isInfo2Dir) {
			return 1;
		} else if ((isInfo1Dir && isInfo2Dir) || (!isInfo1Dir && !isInfo2Dir)) {
			// The collator result is negated, so names run in reverse, for example "b" before "a".
			return -collator.compare(userInfo1.name, userInfo2.name);
		}
		return 0;
	}

	private static int sortByNameDesc(FileInfo userInfo1, FileInfo userInfo2, Collator collator) {
		Log.i("sort", "sortByNameDesc");
		boolean isInfo1Dir = FileInfo.isFolder(userInfo1.attr);
		boolean isInfo2Dir = FileInfo.isFolder(userInfo2.attr);

		if (isInfo1Dir && !isInfo2Dir) {
			return -1;
		} else if (!isInfo1Dir && isInfo2Dir) {
			return 1;
		} else if ((isInfo1Dir && isInfo2Dir) || (!isInfo1Dir && !isInfo2Dir)) {
			return collator.compare(userInfo1.name, userInfo2.name);
		}
		return 0;
	}

	private static int sortBySizeAsc(FileInfo info1, FileInfo info2) {
		Log.i("sort", "sortByTimeAsc");
		boolean isInfo1Dir = FileInfo.isFolder(info1.attr);
		boolean isInfo2Dir = FileInfo.isFolder(info2.attr);

		if (isInfo1Dir && !isInfo2Dir) {
			return -1;
		} else if (!isInfo1Dir && isInfo2Dir) {
			return 1;
		} else if ((isInfo1Dir && isInfo2Dir) || (!isInfo1Dir && !isInfo2Dir)) {
			// The arguments are swapped, so larger sizes come first: size 200 against 100 gives
			// -1.
			return Long.compare(info2.size, info1.size);
		}

		return 0;
	}

	private static int sortBySizeDesc(FileInfo userInfo1, FileInfo userInfo2) {
		Log.i("sort", "sortBySizeDesc");
		boolean isInfo1Dir = FileInfo.isFolder(userInfo1.attr);
		boolean isInfo2Dir = FileInfo.isFolder(userInfo2.attr);

		if (isInfo1Dir && !isInfo2Dir) {
			return -1;
		} else if (!isInfo1Dir && isInfo2Dir) {
			return 1;
		} else if ((isInfo1Dir && isInfo2Dir) || (!isInfo1Dir && !isInfo2Dir)) {
			// Smaller sizes come first.
			return Long.compare(userInfo1.size, userInfo2.size);
		}

		return 0;
	}

	private static int sortByTimeAsc(FileInfo info1, FileInfo info2) {
		Log.i("sort", "sortByTimeAsc");
		boolean isInfo1Dir = FileInfo.isFolder(info1.attr);
		boolean isInfo2Dir = FileInfo.isFolder(info2.attr);

		if (isInfo1Dir && !isInfo2Dir) {
			return -1;
		} else if (!isInfo1Dir && isInfo2Dir) {
			return 1;
		} else if ((isInfo1Dir && isInfo2Dir) || (!isInfo1Dir && !isInfo2Dir)) {
			// The swapped arguments put the newest s_mtime first.
			return Long.compare(info2.s_mtime, info1.s_mtime);
		}

		return 0;
	}

	private static int sortByTimeDesc(FileInfo info1, FileInfo info2) {
		Log.i("sort", "sortByNameDesc");
		boolean isInfo1Dir = FileInfo.isFolder(info1.attr);
		boolean isInfo2Dir = FileInfo.isFolder(info2.attr);

		if (isInfo1Dir && !isInfo2Dir) {
			return -1;
		} else if (!isInfo1Dir && isInfo2Dir) {
			return 1;
		} else if ((isInfo1Dir && isInfo2Dir) || (!isInfo1Dir && !isInfo2Dir)) {
			// The oldest s_mtime comes first.
			return Long.compare(info1.s_mtime, info2.s_mtime);
		}

		return 0;
	}

	public static Map<String, Object> sortFiles(List<Long> fids, LongSparseArray<FileInfo> fileInfoMap, final String
			orderType) {
		ArrayList<FileInfo> fileInfos = new ArrayList<>();
		for (int i = 0; i < fileInfoMap.size(); i++) {
			fileInfos.add(fileInfoMap.valueAt(i));
		}
		// Names are compared with Chinese-locale collation rules.
		final Collator collator = Collator.getInstance(Locale.CHINA);
		Collections.sort(fileInfos, new Comparator<FileInfo>() {
			@Override
			public int compare(FileInfo lhs, FileInfo rhs) {
				return FileSortUtil.compareSort(lhs, rhs, orderType, collator);
			}
		});

		for (FileInfo info : fileInfos) {
			Log.i("sort", "sort " + info.name);
		}

		List<Long> newFids = new ArrayList<>();
		// The sparse array keeps its keys in sorted order, so the sorted order survives only in
		// newFids.
		LongSparseArray<FileInfo> newFileInfoMap = new LongSparseArray<>();
		for (FileInfo info : fileInfos) {
			// Each sorted entry is found again by scanning the original map, so this pass grows
			// with the square of the entry count.
			for (int i = 0; i < fileInfoMap.size(); i++) {
				FileInfo f = fileInfoMap.valueAt(i);
				// Entries match on the same name reference and the same c_ctime, and the first
				// matching index wins. An entry always matches its own slot because it was copied
				// from this map.
				if (f.name == info.name && f.c_ctime == info.c_ctime) {
					newFids.add(fileInfoMap.keyAt(i));
					newFileInfoMap.put(fileInfoMap.keyAt(i), info);
					Log.i("sort", "add " + info.name);
					break;
				}
			}
		}
		Map<String, Object> stringObjectMap = new HashMap<>();
		stringObjectMap.put("fids", newFids);
		stringObjectMap.put("files", newFileInfoMap);
		return stringObjectMap;
	}
}

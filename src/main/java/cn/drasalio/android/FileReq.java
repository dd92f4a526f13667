/*
 * Encodes a file or group query as a content Uri and turns that Uri back into SQL selection
 * arguments. generateUri writes the ids, a depth range, the part selection, the pop-stack and
 * refresh rules, a notify flag and the space type as query parameters on a file or group content
 * Uri. The Uri constructor reads them back, with clamping and defaults. Callers then run
 * computeQuery or computeQueryGroup, which store the merged selection and arguments read by
 * getSelection and getSelectionArgs; getNotifyUri picks the Uri to notify after a query.
 */
package cn.drasalio.android;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.drasalio.android.filesync.FileModel;
import cn.drasalio.android.group.GroupModel;
import cn.drasalio.android.utils.SQLUtility;
import cn.drasalio.android.utils.UriUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FileReq {
	public static final int TASK_START = 0;
	public static final int TASK_PARTIAL_COMPLETED = 2;
	public static final int TASK_END = 1;
	/**
	 * Bit flags: PART_ALL is 1 | 2 = 3, the upper bound the Uri constructor clamps to.
	 */
	public static final int PART_SELF = 1; // 仅自己
	public static final int PART_GROUP = 1 << 1; // 仅群组
	public static final int PART_ALL = PART_SELF | PART_GROUP; // 全部

	// 页面popStatck行为
	public enum ActionRule {
		NOT_DO, AUTO, FORCE;
		/**
		 * Matches names case-insensitively after upper-casing in the default locale; null or an
		 * unknown name gives AUTO instead of throwing, e.g. "force" gives FORCE and "x" gives
		 * AUTO.
		 */
		public static ActionRule value(String name) {
			if (name == null) {
				return AUTO;
			}
			try {
				return valueOf(name.toUpperCase(Locale.getDefault()));
			} catch (Throwable th) {
				return AUTO;
			}
		}
	}

	/**
	 * Query-parameter keys shared by generateUri, which writes them, and the Uri constructor,
	 * which reads them; both sides must use the same strings for the round trip to work.
	 */
	private static final String PARAM_REFRESH = "refresh";
	private static final String PARAM_NOTIFY_BY_URI = "notifyByUri";
	private static final String PARAM_PART_SELECTION = "part_selection";
	private static final String PARAM_NOTIFY = "notify";
	private static final String PARAM_FID = "fid";
	private static final String PARAM_GID = "gid";
	private static final String PARAM_PARENT = "parent";
	private static final String PARAM_DEPTH_FROM = "depth_from";
	private static final String PARAM_DEPTH_TO = "depth_to";
	private static final String PARAM_GROUP_TYPE = "group_type";

	public final long gid;
	public final long fid;
	public final long parent;
	/**
	 * Set to 0 by both constructors and only printed by toString.
	 */
	public final int depth;
	public final int depthFrom;
	public final int depthTo;
	// 部分选择（1，个人；2，群组；3，个人和群组）
	public final int partSelection;
	// 是否触发popStackByUri
	public final ActionRule notifyByUri;
	// 是否按刷新页面策略
	public final ActionRule refresh;
	// 本地任务是否通知回调， "1" true，"0" false
	public final boolean notify;
	// 计算得到的查询条件
	private String mSelection;
	/**
	 * Both are null until computeQuery or computeQueryGroup runs; each call rebuilds them from the
	 * selection passed in.
	 */
	private String[] mSelectionArgs;
	// 空间类型，默认为"0"
	public final String groupType;
	public final Uri uri;

	/**
	 * Defaults: depth 0 to 1, all parts, AUTO rules, no notify, space type "0"; gid 0 with
	 * PART_ALL selects the file Uri with fid 0 appended.
	 */
	public FileReq() {
		this.gid = 0;
		this.fid = 0;
		this.parent = 0;
		this.depth = 0;
		this.depthFrom = 0;
		this.depthTo = 1;
		this.notifyByUri = ActionRule.AUTO;
		this.refresh = ActionRule.AUTO;
		this.notify = false;
		this.partSelection = PART_ALL;
		this.groupType = "0";
		uri = generateUri(gid, fid, parent, depthFrom, depthTo, partSelection, notifyByUri, refresh, notify, groupType, null);
	}

	/**
	 * 解析uri构造FileReq
	 */
	public FileReq(Uri uri) {
		this.uri = uri;
		// 部分选择
		partSelection = Math.max(PART_SELF, Math.min(PART_ALL, UriUtility.getIntQueryParameter(uri, PARAM_PART_SELECTION, PART_SELF)));
		// fid, gid and parent are required: a missing parameter reaches Long.parseLong as null,
		// which throws NumberFormatException.
		fid = Long.parseLong(uri.getQueryParameter(PARAM_FID));
		gid = Long.parseLong(uri.getQueryParameter(PARAM_GID));
		parent = Long.parseLong(uri.getQueryParameter(PARAM_PARENT));
		depth = 0;
		// 层数
		depthFrom = Math.max(0, UriUtility.getIntQueryParameter(uri, PARAM_DEPTH_FROM, 0));
		depthTo = Math.max(depthFrom, UriUtility.getIntQueryParameter(uri, PARAM_DEPTH_TO, 0));
		// 通知回调
		this.notifyByUri = ActionRule.value(uri.getQueryParameter(PARAM_NOTIFY_BY_URI));
		// 刷新回调
		this.refresh = ActionRule.value(uri.getQueryParameter(PARAM_REFRESH));
		// 本地任务通知
		notify = "1".equals(uri.getQueryParameter(PARAM_NOTIFY));
		// 空间类型
		groupType = TextUtils.isEmpty(uri.getQueryParameter(PARAM_GROUP_TYPE)) ? "0" : uri.getQueryParameter(PARAM_GROUP_TYPE);
	}

	/**
	 * 生成CONTENT_URI
	 *
	 * @param depthFrom 起始层数
	 * @param depthTo   停止层数
	 */
	public static Uri generateUri(long gid, long fid, long parent,
								  int depthFrom, int depthTo, int partSelection, ActionRule notifyByUri) {
		// null goes into the notifyByUri slot and the caller's rule into the refresh slot, so the
		// Uri carries a refresh parameter and no notifyByUri parameter.
		return generateUri(gid, fid, parent, depthFrom, depthTo, partSelection, null, notifyByUri, false, null, null);
	}

	/**
	 * 生成CONTENT_URI，realSignificance中的值会作为附加查询参数
	 */
	static Uri generateUri(long gid, long fid, long parent, int depthFrom,
						   int depthTo, int partSelection, ActionRule notifyByUri, ActionRule refresh, boolean notify, String groupType, ContentValues realSignificance) {
		Uri contentUri;
		// Only a group-only request with gid 0 uses the group content Uri, without an fid segment;
		// every other case uses the file Uri with fid appended as a path segment, e.g. fid 42
		// gives .../42.
		if (partSelection == PART_GROUP && gid == 0) {
			contentUri = GroupModel.getContentUri();
		} else {
			contentUri = FileModel.getFidUri();
			contentUri = generateUri(contentUri, fid);
		}
		Uri.Builder builder = contentUri.buildUpon();
		// Negative values are left out, so a Uri that will be parsed by the Uri constructor needs
		// non-negative fid, gid and parent.
		if (fid >= 0) {
			builder.appendQueryParameter(PARAM_FID, String.valueOf(fid));
		}
		if (gid >= 0) {
			builder.appendQueryParameter(PARAM_GID, String.valueOf(gid));
		}
		if (parent >= 0) {
			builder.appendQueryParameter(PARAM_PARENT, String.valueOf(parent));
		}
		if (depthFrom >= 0) {
			builder.appendQueryParameter(PARAM_DEPTH_FROM, String.valueOf(depthFrom));
		}
		if (depthTo >= 0) {
			// depthTo不小于depthFrom
			builder.appendQueryParameter(PARAM_DEPTH_TO, String.valueOf(Math.max(depthFrom, depthTo)));
		}
		// An out-of-range part selection is left out, and the reader then falls back to PART_SELF.
		if (partSelection >= PART_SELF && partSelection <= PART_ALL) {
			builder.appendQueryParameter(PARAM_PART_SELECTION, String.valueOf(partSelection));
		}
		if (notifyByUri != null) {
			builder.appendQueryParameter(PARAM_NOTIFY_BY_URI, notifyByUri.toString());
		}
		if (refresh != null) {
			builder.appendQueryParameter(PARAM_REFRESH, refresh.toString());
		}
		// Written only when true, as "1"; a missing parameter reads back as false.
		if (notify) {
			builder.appendQueryParameter(PARAM_NOTIFY, String.valueOf(notify ? 1 : 0));
		}
		// Extra values go after the standard parameters and are converted with String.valueOf, so
		// a null value becomes "null".
		boolean merge = realSignificance != null && realSignificance.size() > 0;
		if (merge) {
			for (Map.Entry<String, Object> item : realSignificance.valueSet()) {
				builder.appendQueryParameter(item.getKey(), String.valueOf(item.getValue()));
			}
		}
		// group_type is appended last in every case, with "0" for null or empty.
		builder.appendQueryParameter(PARAM_GROUP_TYPE, TextUtils.isEmpty(groupType) ? "0" : groupType);
		return builder.build();
	}

	public static Uri generateUri(long gid, long fid, long parent, int depthFrom, int depthTo,
								  int partSelection, ActionRule notifyByUri, String groupType) {
		// As in the seven-argument form, the given rule fills the refresh slot and notifyByUri is
		// left out.
		return generateUri(gid, fid, parent, depthFrom, depthTo, partSelection, null, notifyByUri, false, groupType, null);
	}

	/**
	 * 生成CONTENT_URI，用于需要通知的时候
	 */
	public static Uri generateUri(long gid, long fid, long parent, int depthFrom, int depthTo,
								  int partSelection, ActionRule notifyByUri, boolean notify) {
		// The given rule again fills the refresh slot; notify is written only when true.
		return generateUri(gid, fid, parent, depthFrom, depthTo, partSelection, null, notifyByUri, notify, null, null);
	}

	/**
	 * 生成CONTENT_URI，用于需要通知的时候
	 */
	public static Uri generateUri(long gid, long fid, long parent, int depthFrom, int depthTo,
								  int partSelection, ActionRule notifyByUri, boolean notify, String groupType) {
		return generateUri(gid, fid, parent, depthFrom, depthTo, partSelection, null, notifyByUri, notify, groupType, null);
	}

	/**
	 * 在基础Uri后追加fid
	 */
	private static Uri generateUri(Uri base, long fid) {
		return Uri.withAppendedPath(base, fid + "");
	}

	/**
	 * 判断是否全选，即要查到子孙
	 */
	private static boolean isSelectAll(long fid, int depthFrom, int depthTo, int partSelection) {
		// True when the range starts at 0, reaches at least 127 and fid is positive.
		return depthFrom == 0 && depthTo >= 127 && fid > 0;
	}

	/**
	 * 获取该Uri的fid
	 */
	public static long parserFid(Uri uri) {
		String uriString = uri.toString();
		// Takes the text between the first '=' and the first '&' of the whole Uri string, so it
		// relies on fid being the first query parameter, as generateUri writes it; e.g.
		// ...?fid=42&gid=0 gives 42.
		return Long.parseLong(uriString.substring(uriString.indexOf("=") + 1, uriString.indexOf("&")));
	}

	/**
	 * 根据fid的指定方式计算出真正的查询select表达式
	 */
	public void computeQuery(ContentResolver cr, String[] projection, String selection, String[] selectionArgs, boolean allDepth) {
		// The caller's selection is stored first, then computeQueryByFid merges the fid-based
		// condition into it.
		mSelection = selection;
		mSelectionArgs = selectionArgs;
		computeQueryByFid(cr, allDepth);
	}

	/**
	 * 根据gid的指定方式计算出真正的查询select表达式
	 */
	public void computeQueryGroup(ContentResolver cr, String[] projection, String selection, String[] selectionArgs, boolean allDepth) {
		mSelection = selection;
		mSelectionArgs = selectionArgs;
		computeQueryByGid(cr, allDepth);
	}

	private void computeQueryByGid(ContentResolver cr, boolean allDepth) {
		String selection = mSelection;
		// A null argument array is treated as empty so that new arguments can be appended.
		List<String> selectionArgs = new ArrayList<String>(Arrays.asList(mSelectionArgs == null ? new String[]{} : mSelectionArgs));
		// Only the exact range 0..0 adds a gid condition, bound to the value of fid; the type
		// condition bound to groupType is added in every case.
		if (depthFrom == 0 && depthTo == 0) {
			selection = SQLUtility.and(selection, SQLUtility.getSelection("gid"));
			selectionArgs.add(String.valueOf(fid));
		}
		selection = SQLUtility.and(selection, SQLUtility.getSelection("type"));
		selectionArgs.add(groupType);
		mSelection = selection;
		mSelectionArgs = selectionArgs.toArray(new String[selectionArgs.size()]);
	}

	/**
	 * 根据fid的指定方式计算出真正的查询select表达式
	 */
	private void computeQueryByFid(ContentResolver cr, boolean allDepth) {
		String selection = null;
		String[] selectionArgs = null;
		// allDepth raises the upper bound to 127 for this computation only; the depthTo field is
		// unchanged.
		int toDepth = allDepth ? 127 : depthTo;
		// Three cases: a full subtree (fid or parent match), self only (0..0, fid match) and
		// direct children (the two bounds OR to 1, e.g. 0..1 or 1..1, with parent equal to fid and
		// a gid match). Any other range adds no condition, leaving only the caller's selection.
		if (isSelectAll(fid, depthFrom, toDepth, partSelection)) {
			selection = SQLUtility.or(SQLUtility.getSelection("fid"), SQLUtility.getSelection("parent"));
			selectionArgs = new String[]{String.valueOf(fid), String.valueOf(parent)};
		} else if ((depthFrom | toDepth) == 0) {
			selection = SQLUtility.and(null, SQLUtility.getSelection("fid"));
			selectionArgs = new String[]{String.valueOf(fid)};
		} else if ((toDepth | depthFrom) == 1) {
			selection = SQLUtility.and(SQLUtility.getSelection("parent"), SQLUtility.getSelection("gid"));
			selectionArgs = new String[]{String.valueOf(fid), String.valueOf(gid)};
		}
		// The computed condition comes before the caller's in both the selection and the argument
		// list, so the placeholders and their arguments stay in the same order.
		mSelection = SQLUtility.and(selection, mSelection);
		mSelectionArgs = SQLUtility.mergeSelectionArg(selectionArgs, mSelectionArgs);
	}

	/**
	 * <p>
	 * 获取通知的Uri
	 * </p>
	 */
	public Uri getNotifyUri(ContentResolver cr, Cursor result) {
		// Without a cursor, the plain virtual-file Uri is returned.
		Uri notifyUri = FileModel.getVFileUri();
		if (result != null) {
			long notifyFid = fid;
			// 只查自身时，取结果第一行的_id
			if ((depthFrom | depthTo) == 0) {
				// For 0..0: a negative fid returns the base Uri; otherwise fid is appended, and if
				// the cursor has an _id column and a first row, that id is appended too, e.g. fid
				// 7 and _id 9 give .../7/9, and no row gives .../7.
				if (fid < 0) {
					return notifyUri;
				} else {
					notifyUri = ContentUris.withAppendedId(notifyUri, fid);
				}
				int dIdx = result == null ? -1 : result.getColumnIndex("_id");
				if (dIdx >= 0 && result.moveToFirst()) {
					notifyFid = result.getInt(dIdx);
				} else {
					return notifyUri;
				}
			} else if (depthFrom == 1 && depthTo == 1) {
				// 查找到儿子，使用fid
			} else {
				// Ranges other than 0..0 and 1..1 notify on the base Uri; 1..1 falls through and
				// appends fid, e.g. .../7.
				return notifyUri;
			}
			notifyUri = ContentUris.withAppendedId(notifyUri, notifyFid);
		}
		return notifyUri;
	}

	public String getSelection() {
		return mSelection;
	}

	public String[] getSelectionArgs() {
		return mSelectionArgs;
	}

	@Override
	public String toString() {
		return "gid=" + gid +
				"\n fid=" + fid +
				"\n parent=" + parent +
				"\n depth=" + depth +
				"\n depthFrom=" + depthFrom +
				"\n depthTo=" + depthTo +
				"\n notifyByUri=" + notifyByUri +
				"\n refresh=" + refresh +
				"\n notify=" + notify +
				"\n partSelection=" + partSelection +
				"\n mSelection=" + mSelection +
				"\n mSelectionArgs=" + Arrays.toString(mSelectionArgs);
	}
}

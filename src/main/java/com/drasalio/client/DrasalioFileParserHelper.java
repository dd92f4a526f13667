/*
 * Builds a FileInfo2 from a fastjson JSONObject by looking up a fixed set of keys, each named by a
 * constant of the private enum. Numeric keys are copied only when their string form is non-empty
 * and digits-only, and are then parsed with Long.valueOf or Integer.valueOf. Text keys are copied
 * through toString whenever present. A key that is absent or rejected leaves the field as
 * FileInfo2 set it. One rule links two fields: when the right key is present and gid is 0, right
 * is overwritten, so gid must be parsed before right.
 */
package com.drasalio.client;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.drasalio.client.model.FileInfo2;

public class DrasalioFileParserHelper {
	/**
	 * Each constant's description is its enum name, because toString is not overridden. The JSON
	 * keys must therefore match these spellings exactly, including case, such as "c_ctime" or
	 * "lockerName".
	 */
	private enum filed {
		fid, gid, fsid, parent, name, c_ctime, c_mtime, s_mtime, attr, size, path, right, version, creator, exattr, locker, lockerName;
		
			String description;
			
			filed() {
				description = this.toString();
			}
	}

	/**
	 * json must be non-null, because the first json.get call is made on it without a check. Every
	 * key is looked up again on each use instead of being cached in a local.
	 */
	public static FileInfo2 parseFileInfo(JSONObject json) {

		FileInfo2 fileInfo = new FileInfo2();

		if (json.get(filed.fid.description) != null) {
			// isDigitsOnly rejects a minus sign or a decimal point, so a negative or fractional
			// value is skipped rather than parsed. An empty string is skipped as well.
			if (!TextUtils.isEmpty(json.get(filed.fid.description).toString()) && TextUtils.isDigitsOnly(json.get(filed.fid.description).toString())) {
				// A digit string that exceeds Long.MAX_VALUE still passes the digits-only check,
				// and Long.valueOf then throws NumberFormatException out of this method.
				fileInfo.fid = Long.valueOf(json.get(filed.fid.description).toString());
			}

		}

		if (json.get(filed.fsid.description) != null) {
			if (!TextUtils.isEmpty(json.get(filed.fsid.description).toString()) && TextUtils.isDigitsOnly(json.get(filed.fsid.description).toString())) {
				fileInfo.fsid = Long.valueOf(json.get(filed.fsid.description).toString());

			}
		}

		if (json.get(filed.gid.description) != null) {
			if (!TextUtils.isEmpty(json.get(filed.gid.description).toString()) && TextUtils.isDigitsOnly(json.get(filed.gid.description).toString())) {
				fileInfo.gid = Long.valueOf(json.get(filed.gid.description).toString());
			}
		}

		if (json.get(filed.parent.description) != null) {
			if (!TextUtils.isEmpty(json.get(filed.parent.description).toString()) && TextUtils.isDigitsOnly(json.get(filed.parent.description).toString())) {
				fileInfo.parent = Long.valueOf(json.get(filed.parent.description).toString());
			}
		}

		if (json.get(filed.attr.description) != null) {
			if (!TextUtils.isEmpty(json.get(filed.attr.description).toString()) && TextUtils.isDigitsOnly(json.get(filed.attr.description).toString())) {
				// Integer.valueOf is used here, and also for creator, right and locker. A
				// digits-only value above 2147483647 therefore throws NumberFormatException
				// instead of being skipped.
				fileInfo.attr = Integer.valueOf(json.get(filed.attr.description).toString());
			}
		}

		if (json.get(filed.c_ctime.description) != null) {
			if (!TextUtils.isEmpty(json.get(filed.c_ctime.description).toString()) && TextUtils.isDigitsOnly(json.get(filed.c_ctime.description).toString())) {
				fileInfo.c_ctime = Long.valueOf(json.get(filed.c_ctime.description).toString());
			}
		}

		if (json.get(filed.c_mtime.description) != null) {
			if (!TextUtils.isEmpty(json.get(filed.c_mtime.description).toString()) && TextUtils.isDigitsOnly(json.get(filed.c_mtime.description).toString())) {
				fileInfo.c_mtime = Long.valueOf(json.get(filed.c_mtime.description).toString());
			}
		}

		if (json.get(filed.s_mtime.description) != null) {
			if (!TextUtils.isEmpty(json.get(filed.s_mtime.description).toString()) && TextUtils.isDigitsOnly(json.get(filed.s_mtime.description).toString())) {
				fileInfo.s_mtime = Long.valueOf(json.get(filed.s_mtime.description).toString());
			}
		}

		if (json.get(filed.creator.description) != null) {
			if (!TextUtils.isEmpty(json.get(filed.creator.description).toString()) && TextUtils.isDigitsOnly(json.get(filed.creator.description).toString())) {
				fileInfo.creator = Integer.valueOf(json.get(filed.creator.description).toString()).intValue();
			}
		}

		if (json.get(filed.right.description) != null) {
			if (!TextUtils.isEmpty(json.get(filed.right.description).toString()) && TextUtils.isDigitsOnly(json.get(filed.right.description).toString())) {
				fileInfo.right = Integer.valueOf(json.get(filed.right.description).toString());
			}
			// This is evaluated only when the right key exists, and it runs after any parsed right
			// is stored, so a gid of 0 always replaces that value with 0x4ff.
			if (fileInfo.gid == 0L) {
				fileInfo.right = 0x4ff;
			}
		}

		if (json.get(filed.name.description) != null) {
			// Text fields get no digit or emptiness check. A JSON number becomes its decimal text,
			// and an empty string is kept as empty.
			fileInfo.name = json.get(filed.name.description).toString();
		}

		if (json.get(filed.path.description) != null) {
			fileInfo.path = json.get(filed.path.description).toString();
		}

		if (json.get(filed.size.description) != null) {
			if (!TextUtils.isEmpty(json.get(filed.size.description).toString()) && TextUtils.isDigitsOnly(json.get(filed.size.description).toString())) {
				fileInfo.size = Long.valueOf(json.get(filed.size.description).toString());
			}
		}

		if (json.get(filed.version.description) != null) {
			if (!TextUtils.isEmpty(json.get(filed.version.description).toString()) && TextUtils.isDigitsOnly(json.get(filed.version.description).toString())) {
				fileInfo.version = Long.valueOf(json.get(filed.version.description).toString());
			}
		}

		if (json.get(filed.exattr.description) != null) {
			// A nested JSON object or array under exattr is stored as its fastjson JSON text,
			// because toString serializes it.
			fileInfo.exattr = json.get(filed.exattr.description).toString();
		}

		if (json.get(filed.locker.description) != null) {
			if (!TextUtils.isEmpty(json.get(filed.locker.description).toString()) && TextUtils.isDigitsOnly(json.get(filed.locker.description).toString())) {
				fileInfo.locker = Integer.valueOf(json.get(filed.locker.description).toString());
			}
		}

		if (json.get(filed.lockerName.description) != null) {
			fileInfo.lockerName = json.get(filed.lockerName.description).toString();
		}

		// No key is required, so an empty JSONObject still returns a FileInfo2 with only its
		// initial values.
		return fileInfo;
	}
}

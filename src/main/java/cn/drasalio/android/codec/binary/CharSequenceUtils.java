/*
 * Compares a region of one character sequence with a region of another, optionally ignoring case,
 * delegating to String.regionMatches when both are Strings and otherwise comparing char by char.
 */
package cn.drasalio.android.codec.binary;

public class CharSequenceUtils {

	static boolean regionMatches(CharSequence cs, boolean ignoreCase,
			int thisStart, CharSequence substring, int start, int length) {
		if (cs instanceof String && substring instanceof String) {
			return ((String) cs).regionMatches(ignoreCase, thisStart,
					(String) substring, start, length);
		}
		int index1 = thisStart;
		int index2 = start;
		int tmpLen = length;

		// Indexes are not range-checked here, so a region running past either end makes charAt
		// throw.
		while (tmpLen-- > 0) {
			char c1 = cs.charAt(index1++);
			char c2 = substring.charAt(index2++);
			if (c1 == c2) {
				continue;
			}
			if (!ignoreCase) {
				return false;
			}
			// The same check as in String.regionMatches():
			if (Character.toUpperCase(c1) != Character.toUpperCase(c2)
					&& Character.toLowerCase(c1) != Character.toLowerCase(c2)) {
				return false;
			}
		}

		return true;
	}
}

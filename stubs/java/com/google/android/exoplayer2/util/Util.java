/*
 * Stand-in for ExoPlayer's com.google.android.exoplayer2.util.Util (ExoPlayer is not served by
 * Maven Central): not the vendor's code; only the member this project calls.
 */
package com.google.android.exoplayer2.util;

import java.util.Locale;

public final class Util {

	public static final int TYPE_DASH = 0;
	public static final int TYPE_SS = 1;
	public static final int TYPE_HLS = 2;
	public static final int TYPE_OTHER = 3;

	private Util() {
	}

	/** The streaming type a media file name or URL suggests by its extension. */
	public static int inferContentType(String fileName) {
		String name = fileName == null ? "" : fileName.toLowerCase(Locale.US);
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		if (name.endsWith(".mpd")) {
			return TYPE_DASH;
		} else if (name.endsWith(".m3u8")) {
			return TYPE_HLS;
		} else if (name.endsWith(".ism") || name.endsWith(".isml")
				|| name.endsWith(".ism/manifest") || name.endsWith(".isml/manifest")) {
			return TYPE_SS;
		}
		return TYPE_OTHER;
	}
}

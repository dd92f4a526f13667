/*
 * Builds local bitmaps and remote thumbnail URLs. getAdjustSizeOptions reads a file's size in a
 * bounds-only decode and turns it into a sample size through computeSampleSize, and
 * getAdjustSizeBitmap then does the real decode with those options. getFileThumbUrl builds a Glide
 * URL for a server resize endpoint whose cache key ignores the token. getFullScreenThumbUrl feeds
 * it the screen size stored on the activity, and getScreenSize reads the default display size.
 */
package cn.drasalio.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filebrowser.util.FileIconHelper;

import com.bumptech.glide.load.model.GlideUrl;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

public class ImageUtil {
	/**
	 * Takes the larger whole ratio of image side to target. It then lowers that ratio by one for
	 * each side that is bigger than the target but would fall below it once divided. Example: a
	 * 1000x500 image with target 300 gives max(3,1)=3. 1000/3=333 keeps it at 3, but 500 > 300 and
	 * 500/3=166 < 300, so the result is 2. An image smaller than the target on both sides gives 0,
	 * which becomes 1, meaning no scaling.
	 */
	private static int computeSampleSize(BitmapFactory.Options options,
			int target) {
		int w = options.outWidth;
		int h = options.outHeight;
		int candidateW = w / target;
		int candidateH = h / target;
		int candidate = Math.max(candidateW, candidateH);

		if (candidate == 0) {
			return 1;
		}

		if (candidate > 1) {
			if ((w > target) && (w / candidate) < target) {
				candidate -= 1;
			}
		}

		if (candidate > 1) {
			if ((h > target) && (h / candidate) < target) {
				candidate -= 1;
			}
		}

		return candidate;
	}

	/**
	 * The options must be computed first so that inSampleSize is known before the pixels are read.
	 * The stream is closed whether or not decoding succeeds, and errors from close are ignored.
	 */
	public static Bitmap getAdjustSizeBitmap(File file, final int size,
			Context context) throws FileNotFoundException {
		BitmapFactory.Options options = getAdjustSizeOptions(context, file, size);
		FileInputStream in = new FileInputStream(file);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public static BitmapFactory.Options getAdjustSizeOptions(Context context,
			File file, final int size) throws FileNotFoundException {
		Uri uri = Uri.fromFile(file);
		ParcelFileDescriptor pfd = context.getContentResolver()
				.openFileDescriptor(uri, "r");
		FileDescriptor fd = null;
		if (pfd != null) {
			fd = pfd.getFileDescriptor();
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = 1;
		// A bounds-only decode fills outWidth and outHeight without allocating pixels. The
		// descriptor can be closed right after, since only the size is needed from it.
		opt.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeFileDescriptor(fd, null, opt);
		} finally {
			if (pfd != null) {
				try {
					pfd.close();
				} catch (IOException e) {
				}
			}
		}

		// Reuses the same options object for the full decode, scaled by the computed factor and
		// using 32-bit ARGB.
		opt.inSampleSize = computeSampleSize(opt, size);
		opt.inJustDecodeBounds = false;
		opt.inDither = false;
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return opt;
	}

	/**
	 * 加载图片用的
	 * 
	 * @param width
	 *            图片宽度
	 * @param height
	 *            图片高度
	 */
	public static GlideUrl getFileThumbUrl(String cloudUrl,
			long gid, long fid, String name, int width, int height) {
		StringBuilder builder = new StringBuilder((cloudUrl + "/thumbnail/api/resize?"));
		String token = ScWebUtil.getToken();
		// When no token is available no URL is built and null is returned, so callers, including
		// getFullScreenThumbUrl, must handle a missing URL.
		if (!TextUtils.isEmpty(token)) {
			final String source = FileIconHelper.openGifValiable(name) ? "yes"
					: "no";
			builder.append("token=").append(token)
				.append("&").append("gid=").append(gid)
				.append("&").append("fid=").append(fid)
				.append("&").append("width=").append(width)
				.append("&").append("height=").append(height)
				.append("&").append("source=" + source);
			// The cache key ignores the token, so a new token reuses the cached image; width and
			// height are part of the key, so each size gets its own entry.
			return new GlideUrl(builder.toString()) {
				@Override
				public String getCacheKey() {
					return String.format(Locale.CHINA, "%s@%d@%d@%d@%d", name, fid, gid, width, height);
				}
			};
		}
		return null;
	}
	/**
	 * Returns a two-element array of width then height, in pixels, for the activity's default
	 * display.
	 */
	public static int[] getScreenSize(Activity mContext){
		WindowManager wm = mContext.getWindowManager();
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		return new int[] { width, height };
	}

	/**
	 * 加载大图用的
	 */
	public static GlideUrl getFullScreenThumbUrl(
			BasicActivity mContext, FileInfo fileInfo) {
		// Uses the screen size stored on the activity, so one full-screen thumbnail per file
		// gets its own cache key above.
		GlideUrl url = getFileThumbUrl(mContext.getServerUrl(),
				fileInfo.gid, fileInfo.fid, fileInfo.name,
				mContext.SCREEN_WIDTH, mContext.SCREEN_HEIGHT);
		return url;
	}

}

package cn.drasalio.android.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory cache of decoded images, an eighth of the app's memory class in size.
 */
public class ImageCache {
    private final LruCache<String, Bitmap> mMemoryCache;

    public ImageCache(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = am == null ? 16 : am.getMemoryClass();
        mMemoryCache = new LruCache<String, Bitmap>(1024 * 1024 * memClass / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    public void release() {
        mMemoryCache.evictAll();
    }
}

package com.jalnedex.activity.safebox.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads scaled thumbnails of local image files on a small thread pool and keeps them in a memory
 * cache (an eighth of the heap). loadImage answers a cached bitmap at once; otherwise it returns
 * null and hands the bitmap to the callback on the main thread once decoded.
 */
public class LocalImageLoader {
    private static final LocalImageLoader instance = new LocalImageLoader();

    private final LruCache<String, Bitmap> memoryCache;
    private final ExecutorService threadPool = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ImageCallback {
        void onImageLoaded(Bitmap bitmap, String path);
    }

    private LocalImageLoader() {
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public static LocalImageLoader getInstance() {
        return instance;
    }

    /**
     * @param size the wanted size; 0x0 decodes at full size
     */
    public Bitmap loadImage(final String path, final Point size, final ImageCallback callback) {
        Bitmap bitmap = memoryCache.get(path);
        if (bitmap != null) {
            return bitmap;
        }
        final int width = size == null ? 0 : size.x;
        final int height = size == null ? 0 : size.y;
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap decoded = decodeThumbnail(path, width, height);
                if (decoded != null) {
                    memoryCache.put(path, decoded);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onImageLoaded(decoded, path);
                        }
                    }
                });
            }
        });
        return null;
    }

    private static Bitmap decodeThumbnail(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        if (width > 0 && height > 0 && options.outWidth > 0 && options.outHeight > 0) {
            int ratio = Math.min(options.outWidth / width, options.outHeight / height);
            sample = Math.max(1, ratio);
        }
        return sample;
    }
}

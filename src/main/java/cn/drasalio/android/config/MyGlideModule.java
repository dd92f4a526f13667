/*
 * Configures Glide for the app: applyOptions places the disk cache in the directory returned by
 * PathUtil.getGlideCachePath, with a size limit read from an integer resource. registerComponents
 * registers a transcoder from GlideUrl to InputStream whose transcode returns null.
 */
package cn.drasalio.android.config;

import android.content.Context;

import cn.drasalio.android.util.PathUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

/**
 * Glide module for caching
 */
public class MyGlideModule extends AppGlideModule {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		// This value becomes the cache limit in bytes handed to DiskLruCacheFactory.
		int diskCacheSize = context.getResources().getInteger(com.jalnedex.R.integer.glide_disk_cache_size);
		// keep Glide's disk cache under the app's own cache path
        String glideCachePath = PathUtil.getGlideCachePath(context);
		builder.setDiskCache(new DiskLruCacheFactory(glideCachePath, diskCacheSize));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void registerComponents(Context context, Glide glide, Registry registry) {
		// stub transcoder: yields no resource
		registry.register(GlideUrl.class, InputStream.class, new ResourceTranscoder<GlideUrl, InputStream>() {

			@Override
			public Resource<InputStream> transcode(Resource<GlideUrl> toTranscode, Options options) {
				return null;
			}

		});
	}
}

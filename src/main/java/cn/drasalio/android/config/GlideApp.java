/*
 * Static front door to Glide for this app: each method forwards to the same-named Glide method,
 * and the with overloads cast the returned request manager to GlideRequests so callers get its
 * typed builders. The casts hold only when Glide is set up to create GlideRequests instances;
 * otherwise each with call throws ClassCastException. init and tearDown replace or drop the
 * process-wide Glide instance, so they belong in setup and tests rather than between live
 * requests.
 */
package cn.drasalio.android.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

/**
 * Entry point for accessing Glide.
 * <p>
 * Each method in this class delegates to the matching method on {@link Glide}; request managers are
 * returned as {@link GlideRequests}.
 */
public final class GlideApp {
    private GlideApp() {
    }

    /**
     * @see Glide#init(Glide)
     */
    @SuppressWarnings("unused")
    @Deprecated
    @SuppressLint("VisibleForTests")
    public static void init(Glide glide) {
        Glide.init(glide);
    }

    /**
     * @see Glide#with(Context)
     */
    public static GlideRequests with(Context context) {
        // Glide picks the lifecycle that requests follow from the context given; an application
        // context ties requests to the whole app rather than to one screen.
        return (GlideRequests) Glide.with(context);
    }

    /**
     * @see Glide#with(Activity)
     */
    public static GlideRequests with(Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    /**
     * @see Glide#with(android.app.Fragment)
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    public static GlideRequests with(Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    /**
     * @see Glide#with(androidx.fragment.app.Fragment)
     */
    public static GlideRequests with(androidx.fragment.app.Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    /**
     * @see Glide#with(FragmentActivity)
     */
    public static GlideRequests with(FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    /**
     * @see Glide#with(View)
     */
    public static GlideRequests with(View view) {
        // Glide looks up the fragment or activity that hosts the view and ties the request to that
        // lifecycle.
        return (GlideRequests) Glide.with(view);
    }

    /**
     * @see Glide#tearDown()
     */
    @SuppressWarnings("unused")
    @SuppressLint("VisibleForTests")
    public static void tearDown() {
        // Drops the shared Glide instance, so the next get or with call builds a new one.
        Glide.tearDown();
    }

    /**
     * @see Glide#init(Context, GlideBuilder)
     */
    @SuppressWarnings("unused")
    @SuppressLint("VisibleForTests")
    public static void init(Context context, GlideBuilder builder) {
        Glide.init(context, builder);
    }

    /**
     * @see Glide#getPhotoCacheDir(Context, String)
     */
    public static File getPhotoCacheDir(Context context, String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    /**
     * @see Glide#getPhotoCacheDir(Context)
     */
    @SuppressWarnings("unused")
    public static File getPhotoCacheDir(Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    /**
     * @see Glide#get(Context)
     */
    @SuppressWarnings("unused")
    public static Glide get(Context context) {
        return Glide.get(context);
    }
}

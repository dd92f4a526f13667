/*
 * Supplies a RequestManager that hands out GlideRequest builders instead of plain RequestBuilders.
 * The superclass creates its typed builders through as, so overriding as is what lets the casts in
 * asBitmap, asDrawable, asGif, asFile, download, downloadOnly and the load methods hold; apart
 * from that, those methods only forward. setRequestOptions converts incoming default options to
 * GlideOptions before storing them.
 */
package cn.drasalio.android.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * An extension of {@link RequestManager} that hands out {@link GlideRequest} builders and keeps
 * its request options as {@link GlideOptions}.
 */

public class GlideRequests extends RequestManager {
  /**
   * The lifecycle drives pausing and resuming of this manager's requests, and treeNode links it to
   * related managers.
   */
  public GlideRequests(
      Glide glide,
      Lifecycle lifecycle,
      RequestManagerTreeNode treeNode,
      Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @Override
  public GlideRequests addDefaultRequestListener(
      RequestListener<Object> listener) {
    return (GlideRequests) super.addDefaultRequestListener(listener);
  }

  /**
   * Merges options into the current defaults, while setDefaultRequestOptions further down replaces
   * them.
   */
  @Override
  public synchronized GlideRequests applyDefaultRequestOptions(
      RequestOptions options) {
    return (GlideRequests) super.applyDefaultRequestOptions(options);
  }

  @Override
  @SuppressWarnings("unchecked")
  protected void setRequestOptions(RequestOptions toSet) {
    // An options object that is already GlideOptions is stored as is; a plain RequestOptions is
    // copied into a new GlideOptions through apply before storing.
    super.setRequestOptions(toSet instanceof GlideOptions ? toSet : new GlideOptions().apply(toSet));
  }

  /**
   * Each typed builder of this manager starts here, bound to this manager, its Glide instance and
   * its context.
   */
  @Override
  public <ResourceType> GlideRequest<ResourceType> as(
      Class<ResourceType> resourceClass) {
    return new GlideRequest<>(glide, this, resourceClass, context);
  }

  @SuppressWarnings("WeakerAccess")
  @Override
  public GlideRequest<Bitmap> asBitmap() {
    return (GlideRequest<Bitmap>) super.asBitmap();
  }

  @SuppressWarnings("WeakerAccess")
  @Override
  public GlideRequest<Drawable> asDrawable() {
    return (GlideRequest<Drawable>) super.asDrawable();
  }

  @SuppressWarnings("WeakerAccess")
  @Override
  public GlideRequest<GifDrawable> asGif() {
    return (GlideRequest<GifDrawable>) super.asGif();
  }

  @SuppressWarnings("WeakerAccess")
  @Override
  public GlideRequest<File> asFile() {
    return (GlideRequest<File>) super.asFile();
  }

  /**
   * Builds a File request for model, reusing the download-only path.
   */
  @Override
  public GlideRequest<File> download(Object model) {
    return (GlideRequest<File>) super.download(model);
  }

  @SuppressWarnings("WeakerAccess")
  @Override
  public GlideRequest<File> downloadOnly() {
    return (GlideRequest<File>) super.downloadOnly();
  }

  /**
   * Loads on the manager itself produce Drawable results; call as, asBitmap or asGif first to get
   * another type.
   */
  @Override
  public GlideRequest<Drawable> load(Bitmap bitmap) {
    return (GlideRequest<Drawable>) super.load(bitmap);
  }

  @Override
  public GlideRequest<Drawable> load(Drawable drawable) {
    return (GlideRequest<Drawable>) super.load(drawable);
  }

  @Override
  public GlideRequest<Drawable> load(String string) {
    return (GlideRequest<Drawable>) super.load(string);
  }

  @Deprecated
  @Override
  public GlideRequest<Drawable> load(URL url) {
    return (GlideRequest<Drawable>) super.load(url);
  }

  @Override
  public GlideRequest<Drawable> load(Uri uri) {
    return (GlideRequest<Drawable>) super.load(uri);
  }

  @Override
  public GlideRequest<Drawable> load(File file) {
    return (GlideRequest<Drawable>) super.load(file);
  }

  @Override
  public GlideRequest<Drawable> load(Integer resourceId) {
    return (GlideRequest<Drawable>) super.load(resourceId);
  }

  @Override
  public GlideRequest<Drawable> load(byte[] model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  @Override
  public GlideRequest<Drawable> load(Object model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  @Override
  public synchronized GlideRequests setDefaultRequestOptions(
      RequestOptions options) {
    return (GlideRequests) super.setDefaultRequestOptions(options);
  }
}

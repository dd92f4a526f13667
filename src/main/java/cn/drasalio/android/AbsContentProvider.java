/*
 * Base content provider that lets a method call reach the provider even where ContentResolver.call
 * is unavailable. The static call helper uses resolver.call on SDK levels above 10. On older
 * levels, or on any failure, it packs the method, argument and Bundle into ContentValues and sends
 * them as an insert. The final insert override unpacks such rows when the subclass's isCall
 * accepts the URI and routes them to call, while other inserts go to insertRow. The authority
 * lives in a static field set by init from the manifest or by attachInfo, and getAuthority throws
 * until one of them has run.
 */
package cn.drasalio.android;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;

import cn.drasalio.android.log.Log;

abstract class AbsContentProvider extends ContentProvider {

  private static final String LOG_TAG = AbsContentProvider.class.getSimpleName();
  private static final String CALL_METHOD = "call_method";
  private static final String CALL_ARG = "call_arg";
  private static final String CALL_BUNDLE = "call_bundle";
  /**
   * Static and shared by every subclass: attachInfo overwrites it each time, while init only fills
   * it when it is still null.
   */
  private static String sAuthority;

  /**
   * 将bundle序列化成byte[]
   */
  private static byte[] bundleToByte(Bundle bundle) {
    if (bundle == null) {
      return null;
    }
    Parcel data = Parcel.obtain();
    try {
      // The Bundle is flattened into Parcel bytes so it fits a ContentValues byte-array entry, and
      // byteToBundle reverses this.
      bundle.writeToParcel(data, 0);
      byte[] datas = data.marshall();
      return datas;
    } finally {
      data.recycle();
    }
  }

  /**
   * 从byte中还原成bundle
   */
  private static Bundle byteToBundle(byte[] bytes) {
    if (bytes == null) {
      return null;
    }
    Parcel data = Parcel.obtain();
    try {
      data.unmarshall(bytes, 0, bytes.length);
      // unmarshall leaves the read position at the end, so it is rewound before the Bundle is read
      // back.
      data.setDataPosition(0);
      Bundle bundle = Bundle.CREATOR.createFromParcel(data);
      return bundle;
    } finally {
      data.recycle();
    }
  }

  /**
   * 将call转为provider
   */
  private static ContentValues transforeToContentValues(String method, String arg,
      Bundle bundle) {
    ContentValues values = new ContentValues();
    values.put(CALL_METHOD, method);
    values.put(CALL_ARG, arg);
    if (bundle != null) {
      values.put(CALL_BUNDLE, bundleToByte(bundle));
    }
    return values;
  }


  /** 在3.0以下, 调用call方法 会报错 **/
  public static Bundle call(ContentResolver resolver, Uri url, String method, String arg,
      Bundle extras) {
    Bundle res = null;
    boolean success = false;
    try {
      // ContentResolver.call exists only from API 11, so level 10 and below skip straight to the
      // insert fallback.
      if (Build.VERSION.SDK_INT > 10) {
        res = resolver.call(url, method, arg, extras);
        success = true;
      }
    } catch (Throwable e) {
      // do nothing
    }
    // Any failure of the call also falls back to insert, so the call is delivered once either way,
    // but the fallback always returns null.
    if (!success) {
      resolver.insert(url,
          AbsContentProvider.transforeToContentValues(method, arg, extras));
    }
    return res;
  }

  public static String getAuthority() {
    if (sAuthority == null) {
      throw new RuntimeException(
          "The method must call after class instantiated by framework.");
    }
    return sAuthority;
  }

  /**
   * 子类必须在本类调用上面的{@link #call(String, String, Bundle)} 前先行调用
   */
  public static void init(Context context, Class<? extends AbsContentProvider> cls) {
    if (sAuthority == null) {
      ProviderInfo[] providers = null;
      try {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        providers = info.providers;
      } catch (PackageManager.NameNotFoundException e) {
        Log.w(LOG_TAG, "Failed get Package info.", e);
      }
      ProviderInfo info = null;
      // If the package info could not be read, or no provider entry has this class's name, init
      // throws IllegalArgumentException.
      if (providers != null) {
        String name = cls.getName();
        for (int i = 0; i < providers.length; ++i) {
          if (name.equals(providers[i].name)) {
            info = providers[i];
            break;
          }
        }
      }
      if (info == null) {
        throw new IllegalArgumentException(
            "Not found the definition for this Provider in AndroidManifest.xml.");
      }
      sAuthority = info.authority;
      Log.i(LOG_TAG, "sAuthority" + sAuthority);
    }

  }

  @Override
  public void attachInfo(Context context, ProviderInfo info) {
    sAuthority = info.authority;
    super.attachInfo(context, info);
  }

  @Override
  public Bundle call(String method, String arg, Bundle extras) {
    return null;
  }

  /** 是否是call **/
  protected boolean isCall(Uri uri) {
    // 子类 必须实现 判断逻辑
    return false;
  }

  @Override
  public final Uri insert(Uri uri, ContentValues values) {
    // isCall returns false in this class, so unless a subclass overrides it, every insert,
    // including a fallback call, goes to insertRow.
    if (isCall(uri)) {
      String method = values.getAsString(AbsContentProvider.CALL_METHOD);
      String arg = values.getAsString(AbsContentProvider.CALL_ARG);
      Bundle bundle = AbsContentProvider.byteToBundle(values
          .getAsByteArray(AbsContentProvider.CALL_BUNDLE));
      this.call(method, arg, bundle);
      return null;
    } else {
      return this.insertRow(uri, values);
    }
  }

  public abstract Uri insertRow(Uri url, ContentValues values);

}

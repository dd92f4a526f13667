package com.jalnedex.activity.safebox.picture;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Runs launchCamera of PictureAlbumListActivity only once CAMERA is granted; otherwise shows the
 * rationale or asks, and routes a refusal to the denied or never-ask-again handler.
 */
final class PictureAlbumListActivityPermissionsDispatcher {
  private static final int REQUEST_LAUNCHCAMERA = 0;

  private static final String[] PERMISSION_LAUNCHCAMERA = new String[]{"android.permission.CAMERA"};

  private PictureAlbumListActivityPermissionsDispatcher() {
  }

  static void launchCameraWithPermissionCheck(PictureAlbumListActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LAUNCHCAMERA)) {
      target.launchCamera();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LAUNCHCAMERA)) {
        target.showCameraRationale(new PictureAlbumListActivityLaunchCameraPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_LAUNCHCAMERA, REQUEST_LAUNCHCAMERA);
      }
    }
  }

  static void onRequestPermissionsResult(PictureAlbumListActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_LAUNCHCAMERA:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.launchCamera();
        } else {
          // No rationale offered after a refusal means "don't ask again" was chosen.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LAUNCHCAMERA)) {
            target.onCameraPermissionNeverAskAgain();
          } else {
            target.onCameraPermissionDenied();
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Holds the activity weakly, so an open rationale dialog does not keep a destroyed activity
   * alive; both answers do nothing once it is gone.
   */
  private static final class PictureAlbumListActivityLaunchCameraPermissionRequest implements PermissionRequest {
    private final WeakReference<PictureAlbumListActivity> weakTarget;

    private PictureAlbumListActivityLaunchCameraPermissionRequest(PictureAlbumListActivity target) {
      this.weakTarget = new WeakReference<PictureAlbumListActivity>(target);
    }

    @Override
    public void proceed() {
      PictureAlbumListActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_LAUNCHCAMERA, REQUEST_LAUNCHCAMERA);
    }

    @Override
    public void cancel() {
      PictureAlbumListActivity target = weakTarget.get();
      if (target == null) return;
      target.onCameraPermissionDenied();
    }
  }
}

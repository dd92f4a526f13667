package com.jalnedex.activity.safebox.picture;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Runs openCamera of PictureListActivity only once CAMERA is granted; otherwise shows the
 * rationale or asks, and routes a refusal to the denied or never-ask-again handler.
 */
final class PictureListActivityPermissionsDispatcher {
  private static final int REQUEST_OPENCAMERA = 0;

  private static final String[] PERMISSION_OPENCAMERA = new String[]{"android.permission.CAMERA"};

  private PictureListActivityPermissionsDispatcher() {
  }

  static void takePhotoWithCheck(PictureListActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENCAMERA)) {
      target.openCamera();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENCAMERA)) {
        target.showCameraRationale(new PictureListActivityOpenCameraPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_OPENCAMERA, REQUEST_OPENCAMERA);
      }
    }
  }

  static void onRequestPermissionsResult(PictureListActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_OPENCAMERA:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.openCamera();
        } else {
          // No rationale offered after a refusal means "don't ask again" was chosen.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENCAMERA)) {
            target.onCameraNeverAskAgain();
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
  private static final class PictureListActivityOpenCameraPermissionRequest implements PermissionRequest {
    private final WeakReference<PictureListActivity> weakTarget;

    private PictureListActivityOpenCameraPermissionRequest(PictureListActivity target) {
      this.weakTarget = new WeakReference<PictureListActivity>(target);
    }

    @Override
    public void proceed() {
      PictureListActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_OPENCAMERA, REQUEST_OPENCAMERA);
    }

    @Override
    public void cancel() {
      PictureListActivity target = weakTarget.get();
      if (target == null) return;
      target.onCameraPermissionDenied();
    }
  }
}

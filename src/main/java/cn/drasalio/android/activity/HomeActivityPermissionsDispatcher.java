/*
 * Gates HomeActivity.showPermission behind the phone-state and external-storage read permissions,
 * using request code 4. showPermissionWithPermissionCheck runs it at once if both are held, and
 * otherwise shows a rationale or asks the system. The activity must pass its permission result to
 * onRequestPermissionsResult, which then runs showPermission or reports the denial.
 */
package cn.drasalio.android.activity;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class HomeActivityPermissionsDispatcher {
  private static final int REQUEST_SHOWPERMISSION = 4;

  private static final String[] PERMISSION_SHOWPERMISSION = new String[] {"android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE"};

  private HomeActivityPermissionsDispatcher() {
  }

  static void onRequestPermissionsResult(HomeActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWPERMISSION:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.showPermission();
      } else {
        // After a denial, a false rationale flag means the user chose not to be asked again, so
        // onAskAgain runs instead of onDenied.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPERMISSION)) {
          target.onAskAgain();
        } else {
          target.onDenied();
        }
      }
      break;
      default:
      break;
    }
  }

  static void showPermissionWithPermissionCheck(HomeActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWPERMISSION)) {
      target.showPermission();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPERMISSION)) {
        target.showRationale(new HomeActivityShowPermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWPERMISSION, REQUEST_SHOWPERMISSION);
      }
    }
  }

  /**
   * Handed to showRationale so the activity's UI can either continue to the system dialog or
   * cancel as a denial; it holds the activity weakly, and both methods do nothing once the
   * activity is gone.
   */
  private static final class HomeActivityShowPermissionPermissionRequest implements PermissionRequest {
    private final WeakReference<HomeActivity> weakTarget;

    private HomeActivityShowPermissionPermissionRequest(HomeActivity target) {
      this.weakTarget = new WeakReference<HomeActivity>(target);
    }

    @Override
    public void proceed() {
      HomeActivity target = weakTarget.get();
      if (target == null) {
        return;
      }
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWPERMISSION, REQUEST_SHOWPERMISSION);
    }

    @Override
    public void cancel() {
      HomeActivity target = weakTarget.get();
      if (target == null) {
        return;
      }
      target.onDenied();
    }
  }
}

/*
 * Permission gate for opening the contacts screen from the backup activity: it checks read and
 * write contacts permissions, opens the screen at once if they are held, otherwise shows a
 * rationale or requests them directly, then routes the request result to the activity's grant,
 * ask-again or denied handler.
 */
package com.jalnedex.backup.activity;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class BackUpManagerActivityPermissionsDispatcher {
  /**
   * Must match the code tested in onRequestPermissionsResult; other codes are ignored.
   */
  private static final int REQUEST_SHOWCONTACTS = 2;

  private static final String[] PERMISSION_SHOWCONTACTS = new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};

  private BackUpManagerActivityPermissionsDispatcher() {
  }

  static void showContactsWithPermissionCheck(BackUpManagerActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCONTACTS)) {
      target.showContacts();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCONTACTS)) {
        target.showContactsRationale(new BackUpManagerActivityShowContactsPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWCONTACTS, REQUEST_SHOWCONTACTS);
      }
    }
  }

  static void onRequestPermissionsResult(BackUpManagerActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWCONTACTS:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.showContacts();
        } else {
          // After a denial, no rationale means the system will no longer prompt, so the ask-again
          // message is shown; otherwise a plain denial toast.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCONTACTS)) {
            target.onContactsAskAgain();
          } else {
            target.onContactsDenied();
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Holds the activity weakly, so a pending dialog response does nothing once the activity has
   * been collected.
   */
  private static final class BackUpManagerActivityShowContactsPermissionRequest implements PermissionRequest {
    private final WeakReference<BackUpManagerActivity> weakTarget;

    private BackUpManagerActivityShowContactsPermissionRequest(BackUpManagerActivity target) {
      this.weakTarget = new WeakReference<BackUpManagerActivity>(target);
    }

    @Override
    public void proceed() {
      BackUpManagerActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWCONTACTS, REQUEST_SHOWCONTACTS);
    }

    @Override
    public void cancel() {
      BackUpManagerActivity target = weakTarget.get();
      if (target == null) return;
      target.onContactsDenied();
    }
  }
}

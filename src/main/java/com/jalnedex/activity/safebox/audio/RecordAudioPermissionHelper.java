/*
 * Runs the record-audio permission flow for AudioAlbumListActivity and calls openRecorder once the
 * permission is held. When a rationale is due, the activity shows it with a request object:
 * proceed asks the system again, and cancel reports denial. The activity is expected to pass
 * results for request code 0 to onRequestResult.
 */
package com.jalnedex.activity.safebox.audio;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class RecordAudioPermissionHelper {
	private static final String[] recordAudioPermissions =
			{"android.permission.RECORD_AUDIO"};

	static void requestRecordAudio(AudioAlbumListActivity target) {
		if (PermissionUtils.hasSelfPermissions(target, recordAudioPermissions)) {
			target.openRecorder();
		} else {
			if (PermissionUtils.shouldShowRequestPermissionRationale(target, recordAudioPermissions)) {
				target.showRationale(new RecordAudioPermissionRequest(target));
			} else {
				ActivityCompat.requestPermissions(target, recordAudioPermissions, 0);
			}
		}

	}

	/**
	 * After a denial, a false rationale check is taken to mean the user chose not to be asked
	 * again. In that case the ask-again prompt shows instead of the plain denial.
	 */
	static void onRequestResult(AudioAlbumListActivity target, int requestCode, int[] grantResults) {
		if (requestCode == 0) {
			if (PermissionUtils.verifyPermissions(grantResults)) {
				target.openRecorder();
			} else {
				if (!PermissionUtils.shouldShowRequestPermissionRationale(target, recordAudioPermissions)) {
					target.showPermissionAskAgain();
				} else {
					target.showPermissionDenied();
				}
			}
		}
	}


	private static final class RecordAudioPermissionRequest implements PermissionRequest {
		/**
		 * A weak reference, so a pending rationale does not keep a finished activity alive. Both
		 * callbacks do nothing once the activity has been collected.
		 */
		private final WeakReference<AudioAlbumListActivity> weakTarget;

		private RecordAudioPermissionRequest(AudioAlbumListActivity target) {
			this.weakTarget = new WeakReference<>(target);
		}

		@Override
		public void proceed() {
			AudioAlbumListActivity target = this.weakTarget.get();
			if (target == null) {
				return;
			}
			ActivityCompat.requestPermissions(target, RecordAudioPermissionHelper.recordAudioPermissions, 0);
		}

		@Override
		public void cancel() {
			AudioAlbumListActivity target = this.weakTarget.get();
			if (target == null) {
				return;
			}
			target.showPermissionDenied();
		}
	}
}

/*
 * Shows the encrypted pictures of one safebox folder in a grid and lets the user add, open and act
 * on them. The folder comes from the "Entity" intent extra, and refreshList reloads its files into
 * `pictures`, sorts them by date and gives the same list to the adapter, so a grid position
 * indexes `pictures` directly. Edit mode is the adapter's selectMode flag: checks are stored on
 * the entities themselves, counted in checkedCount, and drive the bottom buttons through
 * updateButtons. Long-press opens a popup whose buttons act on the single position saved in
 * selectedPosition. New pictures come from the camera or the album selector and are encrypted into
 * the folder in onActivityResult.
 */
package com.jalnedex.activity.safebox.picture;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.adapter.SafeboxPicAdapter;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.common.AppConstants;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.PopupUtil;
import com.jalnedex.util.ResultCallback;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.SafeboxDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import permissions.dispatcher.PermissionRequest;

public class PictureListActivity extends BaseActivity {

	private ImageButton leftButton;
	private TextView titleText;
	private ImageButton rightButton;
	private Button editButton;
	private Button addButton;
	/**
	 * The folder whose files are listed; it supplies the title, the target path for encryption and
	 * the folder passed to listFilesOf.
	 */
	private SafeboxEntity entity;
	private GridView gridView;
	private SafeboxPicAdapter adapter;
	private TextView tipText;
	/**
	 * Kept in step by hand with the number of entries in pictures whose check flag is set; it is
	 * reset to zero when edit mode ends.
	 */
	private int checkedCount = 0;
	private TextView checkAllText;
	private LinearLayout editButtonArea;
	private LinearLayout addLayout;
	private RelativeLayout actionBar;
	private Button removeButton, restoreButton, shareButton, cloudButton,
			deleteButton;
	private SafeboxDialog pictureDialog;
	/**
	 * The list the grid shows and that every action receives; refreshList replaces it with a fresh
	 * list rather than refilling it.
	 */
	private ArrayList<SafeboxEntity> pictures = new ArrayList<SafeboxEntity>();
	private UserSafeboxUtil.SafeType safeType = UserSafeboxUtil.SafeType.PHOTO;
	/**
	 * Target file of the pending camera capture; it is saved in the instance state so it is still
	 * known when the result arrives.
	 */
	private String cameraPath;
	private String restorePath = null;
	private PopupWindow popupWindow;

	/**
	 * Grid position of the last long-pressed item, read by the pop_btn_* branches of
	 * clickListener.
	 */
	private int selectedPosition;

	/**
	 * The popup is focusable (last constructor argument), and the cloud action is hidden here, so
	 * the popup offers four of its five buttons.
	 */
	private void showEditPopup(View v, final int position) {
		this.selectedPosition = position;
		View edit = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.pop_layout_editrestore, null);
		Button remove = (Button) edit.findViewById(R.id.pop_btn_remove);
		Button restore = (Button) edit.findViewById(R.id.pop_btn_restore);
		Button share = (Button) edit.findViewById(R.id.pop_btn_share);
		Button cloud = (Button) edit.findViewById(R.id.pop_btn_cloud);
		Button del = (Button) edit.findViewById(R.id.pop_btn_del);

		remove.setOnClickListener(clickListener);
		restore.setOnClickListener(clickListener);
		cloud.setOnClickListener(clickListener);
		share.setOnClickListener(clickListener);
		del.setOnClickListener(clickListener);

		remove.setVisibility(View.VISIBLE);
		restore.setVisibility(View.VISIBLE);
		cloud.setVisibility(View.GONE);
		share.setVisibility(View.VISIBLE);
		del.setVisibility(View.VISIBLE);

		popupWindow = new PopupWindow(edit,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());

		// PopupUtil works out the x and y offsets from the pressed cell and the inflated content;
		// they are applied relative to the top-left corner.
		int[] location = PopupUtil.getPopupOffset(v, edit);
		popupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, location[0],
				location[1]);

	}

	/**
	 * Switches the adapter to selection mode and swaps the add area for the bottom action area;
	 * any open long-press popup is closed first.
	 */
	private void enterEditMode() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		adapter.selectMode = true;
		checkAllText.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.GONE);
		editButton.setVisibility(View.VISIBLE);
		editButtonArea.setVisibility(View.VISIBLE);
		addLayout.setVisibility(View.GONE);
		checkAllText.setText(getResources().getString(
				R.string.str_cafebox_checkall));
		tipText.setText(getResources().getString(
				R.string.str_choose_select_picture_default));
		leftButton.setImageResource(R.drawable.ic_close);
		Drawable drawable = getResources().getDrawable(R.drawable.ic_edited);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		editButton.setCompoundDrawables(drawable, null, null, null);
		editButton.setText(getResources().getString(R.string.ysx_finish));
		actionBar.setBackgroundResource(R.drawable.bg_common_top_actionbar);
		// Slides the action area up from one parent height below its place to its final place over
		// 500 ms.
		TranslateAnimation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(500);
		editButtonArea.setAnimation(animation);
		adapter.notifyDataSetChanged();
	}

	private void exitEditMode() {
		// Clearing first makes updateButtons see zero checked entries; refreshList at the end
		// reloads the list, so no check state from the old list is carried into the new one.
		pictures.clear();
		checkedCount = 0;
		updateButtons();
		adapter.selectMode = false;
		editButton.setVisibility(View.VISIBLE);
		editButtonArea.setVisibility(View.GONE);
		addLayout.setVisibility(View.VISIBLE);
		checkAllText.setVisibility(View.GONE);
		rightButton.setVisibility(View.VISIBLE);
		leftButton.setImageResource(R.drawable.ic_back_arraw);
		actionBar.setBackgroundResource(R.drawable.bg_common_actionbar);
		Drawable drawable = getResources().getDrawable(R.drawable.ic_editing);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		editButton.setCompoundDrawables(drawable, null, null, null);
		editButton.setText(getResources().getString(R.string.ysx_ui_edit));
		// Because pictures was just cleared, the count appended here is zero; refreshList below
		// rewrites the tip with the real count when the reloaded list is not empty.
		tipText.setText(getResources().getString(
				R.string.str_Encrypted_photo)
				+ "（" + pictures.size() + "）");
		if (entity != null) {
			titleText.setText(entity.getItemName());
		}
		refreshList();
	}

	/**
	 * If fewer than all entries are checked, it checks all of them, otherwise it unchecks all.
	 * With 5 pictures and 2 checked, checkedCount becomes 5; pressing again with 5 checked sets it
	 * to 0. On an empty list 0 < 0 is false, so the uncheck branch runs.
	 */
	private void toggleCheckAll() {
		if (checkedCount < pictures.size()) {
			checkedCount = pictures.size();
			checkAllText.setText(getResources().getString(
					R.string.str_cafebox_canel));
			for (int i = 0; i < pictures.size(); i++) {
				pictures.get(i).setItemIsCheck(true);
			}
		} else {
			checkedCount = 0;
			checkAllText.setText(getResources().getString(
					R.string.str_cafebox_checkall));
			for (int i = 0; i < pictures.size(); i++) {
				pictures.get(i).setItemIsCheck(false);
			}
		}
		adapter.notifyDataSetChanged();
		updateButtons();
	}

	private void takePhoto() {
		MobclickAgent.onEvent(getBaseContext(), "picture_photograph");
		// The camera permission check goes through the dispatcher; onRequestPermissionsResult
		// below forwards the system's answer back to it.
		PictureListActivityPermissionsDispatcher.takePhotoWithCheck(this);
	}

	/**
	 * Share is enabled only when exactly one entry is checked; restore, cloud, delete and move
	 * need at least one. The check-all label turns to cancel once checkedCount equals the list
	 * size, e.g. 3 of 3.
	 */
	private void updateButtons() {
		if (checkedCount > 0) {
			if (checkedCount == 1) {
				shareButton.setEnabled(true);
			} else {
				shareButton.setEnabled(false);
			}
			restoreButton.setEnabled(true);
			cloudButton.setEnabled(true);
			deleteButton.setEnabled(true);
			removeButton.setEnabled(true);
		} else {
			shareButton.setEnabled(false);
			removeButton.setEnabled(false);
			restoreButton.setEnabled(false);
			cloudButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}
		tipText.setText(getResources().getString(
				R.string.str_choose_select_picture)
				+ "（" + checkedCount + "）");
		titleText.setText(getResources().getString(
				R.string.str_cafebox_chosen)
				+ "（" + checkedCount + "）");
		if (checkedCount == pictures.size()) {
			checkAllText.setText(getResources().getString(
					R.string.str_cafebox_canel));
		} else {
			checkAllText.setText(getResources().getString(
					R.string.str_cafebox_checkall));
		}
	}

	public void prepareCamera() {
		// NOP
	}

	// Explains why the camera permission is needed and lets the user continue or cancel the request.
	void showCameraRationale(final PermissionRequest request) {
		new android.app.AlertDialog.Builder(this)
				.setMessage(getString(R.string.ysx_ui_permission_title,getString(R.string.ysx_ui_permission_camera)))
				.setPositiveButton(getString(R.string.ysx_ui_allow), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						request.proceed();
					}
				}).setNegativeButton(getString(R.string.ysx_ui_refuse), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				request.cancel();
			}
		}).show();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_picture_list;
	}

	/**
	 * Order matters: bindActionButtons finds gridView and addLayout, which initEmptyView uses, and
	 * bindTitleBar finds the title views that readIntentEntity fills. The list itself is first
	 * loaded in onResume, after the adapter exists.
	 */
	@Override
	protected void onCreateView(View container) {
		prepareCamera();
		bindActionButtons();// 绑定按钮
		bindTitleBar();// 绑定标题
		initEmptyView();
		readIntentEntity();
		initGridView();
		initDialog();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Toolbar buttons act on every checked entry in pictures, while the pop_ buttons act
			// on selectedPosition only.
			switch (v.getId()) {
			case R.id.ibEditBegin:
				MobclickAgent.onEvent(getBaseContext(), "picture_edit");
				if (adapter.selectMode) {
					exitEditMode();
				} else {
					enterEditMode();
				}
				break;
			case R.id.title_left:
				// In edit mode the left title button leaves edit mode instead of closing the
				// screen.
				if (adapter.selectMode) {
					exitEditMode();
				} else {
					finish();
				}
				break;
			case R.id.btnFileRemove:
				MobclickAgent.onEvent(getBaseContext(), "picture_edit_move");
				UserSafeboxUtil.moveCheckedAt(PictureListActivity.this,
						pictures, UserSafeboxUtil.CODE_PHOTO, UserSafeboxUtil.SafeType.PHOTO);
				break;
			case R.id.btnAlbumRestore:
				MobclickAgent.onEvent(getBaseContext(),
						"picture_edit_restore");
				// Restored files go to the root path of the photo type; the toast is shown before
				// the restore call starts.
				restorePath = UserSafeboxUtil
						.getTypeRootPath(UserSafeboxUtil.SafeType.PHOTO);
				showToast(getString(
						R.string.ysx_save_to,getString(R.string.ysx_ui_topath)));
				UserSafeboxUtil.restoreChecked(PictureListActivity.this,
						restorePath, pictures, UserSafeboxUtil.SafeType.PHOTO);
				break;
			case R.id.btnAlbumShare:
				UserSafeboxUtil.decryptCheckedToPath(PictureListActivity.this,
						UserSafeboxUtil.getShareDir(AppConstants.userGuid),
						pictures, UserSafeboxUtil.SafeType.PHOTO);
				break;
			case R.id.btnAlbumCloud:
				MobclickAgent.onEvent(getBaseContext(),
						"picture_edit_uploaded_to_cloud");
				// A copy is passed because exitEditMode on the next line clears pictures in place.
				UserSafeboxUtil.confirmUploadSelected(PictureListActivity.this, new ArrayList<>(pictures));
				exitEditMode();
				break;
			case R.id.btnAlbumDel:
				MobclickAgent.onEvent(getBaseContext(),
						"picture_edit_destroy");
				UserSafeboxUtil.destroyChecked(pictureDialog, pictures);
				exitEditMode();
				break;
			case R.id.tv_edit_checkall:
				toggleCheckAll();
				break;
			case R.id.title_right:
				MobclickAgent.onEvent(getBaseContext(),
						"picture_right_add");
				takePhoto();

				break;
			case R.id.btn_addfile:
				// The selector's answer comes back in onActivityResult under the same request code
				// 58880 with a "paths" list.
				startActivityForResult(new Intent(
						PictureListActivity.this,
						SelectorForAlbumList.class),
						58880);
				break;
			case R.id.pop_btn_remove:
				// Each popup action first dismisses the popup before working on selectedPosition.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				UserSafeboxUtil.moveOneWithType(PictureListActivity.this,
						selectedPosition, pictures, UserSafeboxUtil.CODE_PHOTO,
						UserSafeboxUtil.SafeType.PHOTO);
				break;
			case R.id.pop_btn_restore:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				restorePath = UserSafeboxUtil.getTypeRootPath(UserSafeboxUtil.SafeType.PHOTO);
				showToast(getString(
						R.string.ysx_save_to,getString(R.string.ysx_ui_topath)));
				UserSafeboxUtil.restoreOne(PictureListActivity.this,
						restorePath, selectedPosition, pictures,
						UserSafeboxUtil.SafeType.PHOTO);
				break;
			case R.id.pop_btn_cloud:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				UserSafeboxUtil.confirmUploadOne(PictureListActivity.this,
						selectedPosition, pictures);
				break;
			case R.id.pop_btn_share:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				UserSafeboxUtil.decryptOneToPath(PictureListActivity.this,
						UserSafeboxUtil.getShareDir(AppConstants.userGuid),
						selectedPosition, pictures, UserSafeboxUtil.SafeType.PHOTO);
				break;
			case R.id.pop_btn_del:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				UserSafeboxUtil.destroyOne(pictureDialog, selectedPosition,
						pictures);
				break;
			default:
				break;
			}

		}
	};

	public void bindActionButtons() {
		editButton = ((Button) findViewById(R.id.ibEditBegin));
		editButtonArea = ((LinearLayout) findViewById(R.id.llEditBtnArea));
		addButton = (Button) findViewById(R.id.btn_addfile);
		addLayout = (LinearLayout) findViewById(R.id.layout_add);
		actionBar = (RelativeLayout) findViewById(R.id.action_bar_picture_list);
		removeButton = (Button) findViewById(R.id.btnFileRemove);
		restoreButton = (Button) findViewById(R.id.btnAlbumRestore);
		shareButton = (Button) findViewById(R.id.btnAlbumShare);
		cloudButton = (Button) findViewById(R.id.btnAlbumCloud);
		deleteButton = (Button) findViewById(R.id.btnAlbumDel);
		checkAllText = (TextView) findViewById(R.id.tv_edit_checkall);
		tipText = (TextView) findViewById(R.id.tip_info);
		gridView = (GridView) findViewById(R.id.grid_view);

		editButton.setOnClickListener(clickListener);
		removeButton.setOnClickListener(clickListener);
		restoreButton.setOnClickListener(clickListener);
		shareButton.setOnClickListener(clickListener);
		cloudButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		checkAllText.setOnClickListener(clickListener);
		addButton.setOnClickListener(clickListener);
	}

	public void bindTitleBar() {

		leftButton = (ImageButton) findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_center);
		rightButton = (ImageButton) findViewById(R.id.title_right);
		leftButton.setOnClickListener(clickListener);
		rightButton.setOnClickListener(clickListener);
	}

	public void initEmptyView() {
		gridView.setEmptyView(findViewById(R.id.emptyGridView));
		addLayout.setVisibility(View.VISIBLE);
	}

	public void readIntentEntity() {
		rightButton.setImageResource(R.drawable.ic_camera);
		rightButton.setVisibility(View.VISIBLE);
		entity = (SafeboxEntity) getIntent().getSerializableExtra("Entity");
		if (entity != null) {
			titleText.setText(entity.getItemName());
		}
	}

	public void initDialog() {
		// When the dialog reports it has finished, edit mode ends and the list is reloaded;
		// exitEditMode already calls refreshList, so the list is loaded twice.
		pictureDialog = new SafeboxDialog(this, new ResultCallback() {
			@Override
			public void onResult(String path) {
			}
			@Override
			public void onFinished() {
				exitEditMode();
				refreshList();
			}
		});
	}

	public void refreshList() {
		// loadPictures reads the current pictures list to copy check flags, so it must run before
		// the field is replaced.
		pictures = loadPictures();
		if (pictures.size() > 0) {
			editButton.setVisibility(View.VISIBLE);
			tipText.setVisibility(View.VISIBLE);
			tipText.setText(getResources().getString(
					R.string.str_Encrypted_photo)
					+ "（" + pictures.size() + "）");
		} else {
			editButton.setVisibility(View.GONE);
			tipText.setVisibility(View.INVISIBLE);
		}
		// Sorting happens after the count is shown and before the adapter gets the list, so grid
		// positions follow the sorted order.
		Collections.sort(pictures, UserSafeboxUtil.ENTITY_DATE_COMPARATOR);
		adapter.setItems(pictures);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Both branches list the folder the same way; when an old list exists, each new entry whose
	 * path equals an old entry's path takes over that entry's check flag, and with duplicate paths
	 * the last match wins.
	 */
	public ArrayList<SafeboxEntity> loadPictures() {
		ArrayList<SafeboxEntity> result = new ArrayList<SafeboxEntity>();
		if (pictures == null) {
			result = UserSafeboxUtil.listFilesOf(entity,
					safeType);
		} else {
			result = UserSafeboxUtil.listFilesOf(entity,
					safeType);
			// keep the check state of entries that were already listed
			for (SafeboxEntity entity : result) {
				for (SafeboxEntity back : pictures) {
					if (entity.getItemPath().equals(back.getItemPath())) {
						entity.setItemIsCheck(back.isItemIsCheck());
					}
				}
			}
		}
		return result;
	}

	public void initGridView() {
		adapter = new SafeboxPicAdapter(getBaseContext());
		adapter.setSafeType(safeType);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				// In edit mode a tap flips the entry's check flag, adjusts checkedCount by one and
				// sets the row's checkbox through its view holder, without redrawing the whole
				// grid.
				if (adapter.selectMode) {
					SafeboxEntity entity = pictures.get(position);
					SafeboxPicAdapter.PicItemHolder holder = (SafeboxPicAdapter.PicItemHolder) view
							.getTag();
					if (entity.isItemIsCheck()) {
						checkedCount--;
						entity.setItemIsCheck(false);
						holder.checkBox.setChecked(false);
					} else {
						checkedCount++;
						entity.setItemIsCheck(true);
						holder.checkBox.setChecked(true);
					}
					updateButtons();
				} else {
					// Here `entity` is the folder field, not an item: the pager gets the folder
					// plus the tapped index.
					Intent intent = new Intent(PictureListActivity.this,
							ImagePagerActivity.class);
					intent.putExtra("image_entitie",
							entity);
					intent.putExtra("image_index",
							position);
					startActivity(intent);
				}
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				MobclickAgent.onEvent(getBaseContext(), "picture_longpress");
				// The popup is shown before exitEditMode reloads and re-sorts the list, so
				// selectedPosition is later used against the reloaded list. Returning true
				// consumes the long press so no item click follows.
				showEditPopup(view, position);
				exitEditMode();
				return true;
			}
		});
	}

	public void cancelEdit() {
		exitEditMode();
	}

	/**
	 * Creates the target file path and asks a camera app to write the photo there, under request
	 * code 58881. Any exception while preparing, including no matching camera app, ends in a
	 * failure toast.
	 */
	void openCamera() {
		try {
			cameraPath = UserSafeboxUtil.createCameraPhotoPath();
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			Uri camera;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				camera = FileProvider.getUriForFile(getBaseContext(), getApplicationContext().getPackageName() + ".provider", new File(cameraPath));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}else{
				camera = Uri.fromFile(new File(cameraPath));
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, camera);
			startActivityForResult(intent, 58881);
		} catch (Exception e) {
			showToast(getResources().getString(R.string.str_Camera_failed));
		}
	}

	void onCameraPermissionDenied() {
		showToast(getString(R.string.ysx_ui_permissiondenied,getString(R.string.ysx_ui_permission_camera)));
	}

	void onCameraNeverAskAgain() {
		showToast(getString(R.string.ysx_ui_permissionaskagain,getString(R.string.ysx_ui_permission_camera)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; a cancelled camera or selector leaves the folder
		// unchanged.
		if (resultCode == RESULT_OK) {
			ArrayList<String> imgPaths;
			switch (requestCode) {
			// The camera result carries no data; the photo is found through cameraPath and
			// encrypted into the folder.
			case 58881:
				imgPaths = new ArrayList<String>();
				imgPaths.add(cameraPath);
				if (imgPaths.size() > 0) {
					UserSafeboxUtil.encryptPaths(PictureListActivity.this,
							imgPaths, entity.getItemPath());
				}
				break;
			case 58880:
				// The album selector returns its chosen file paths under "paths"; a missing or
				// empty list is ignored.
				imgPaths = data.getStringArrayListExtra("paths");
				if (imgPaths != null && imgPaths.size() > 0) {
					UserSafeboxUtil.encryptPaths(PictureListActivity.this,
							imgPaths, entity.getItemPath());
				}
				break;
			// A successful result for request code 50 only leaves edit mode.
			case 50:
				this.exitEditMode();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves edit mode when it is on; otherwise it closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (adapter.selectMode) {
				exitEditMode();
			} else {
				finish();
			}
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PictureListActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Removes the folder's ".temp" entry before reloading, then refreshList picks up files
		// that were added while the screen was in the background.
		if (entity != null && entity.getItemPath() != null) {
			FileUtil2.deleteFile(new File(entity.getItemPath() + "/.temp"),
					true);
		}
		refreshList();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app may be in front long enough for this activity to be recreated; keeping
		// cameraPath lets the 58881 result still find the photo.
		outState.putString("cameraPath", cameraPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		cameraPath = savedInstanceState.getString("cameraPath");
	}

}

/*
 * Shows the pictures stored in one safebox folder as a grid and lets the user add, select and act
 * on them. The folder entity comes from the launching intent, and updateData rebuilds the list
 * from disk into the adapter on each resume and after each action. In normal mode a tap opens the
 * image pager, a long press opens a popup of per-item actions, and the camera button or add button
 * brings in new files through onActivityResult. In edit mode taps toggle check flags, and
 * checkedCount, the adapter's isEditMode flag and the visible controls must be kept in step by
 * enterEditMode, exitEditMode, toggleCheckAll and updateButtons. The file operations themselves
 * are handed to UserSafeboxUtil.
 */
package com.jalnedex.activity.picture;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.PermissionsActivity;
import com.jalnedex.R;
import com.jalnedex.adapter.SafeboxGridAdapter;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.constants.AppConfig;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.FileUtil;
import com.jalnedex.util.PathSelectCallback;
import com.jalnedex.util.PermissionChecker;
import com.jalnedex.util.PopupPositionUtil;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.NewFileDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 隐神匣图片列表
 */
public class PictureListActivity extends BaseNetActivity {

	private ImageButton titleLeftButton;// 返回按钮
	private ImageButton titleRightButton;// 照相按钮

	private TextView tipInfoText; // 提示信息文本
	private GridView gridView; // 网格视图
	private TextView titleText;// 标题

	/**
	 * Number of entries in entities whose check flag is set; it is changed by hand on each toggle
	 * rather than recounted, so every path that changes flags must also adjust this value.
	 */
	private int checkedCount = 0; // 选择个数

	private NewFileDialog dialog;
	private SafeboxGridAdapter adapter; // 数据
	/**
	 * Current items of the folder, sorted by UserSafeboxUtil.ENTITY_COMPARATOR; grid positions and
	 * popupPosition index into this list.
	 */
	private ArrayList<SafeboxEntity> entities = new ArrayList<SafeboxEntity>(); // 实体数据
	private UserSafeboxUtil.SafeType safeType = UserSafeboxUtil.SafeType.PHOTO;

	private SafeboxEntity entity; // 隐神匣实体
	private Button editButton; // 编辑按钮
	private Button addButton; // 添加按钮
	private LinearLayout editButtonArea; // 编辑按钮区域
	private LinearLayout addLayout; // 添加按钮区域
	private RelativeLayout actionBar;// 操作栏

	private Button removeButton; // 编辑 移动
	private Button restoreButton; // 编辑 恢复
	private Button shareButton; // 编辑 分享
	private Button cloudButton; // 编辑 生成文件
	private Button deleteButton; // 编辑 删除
	private TextView checkAllText; // 编辑 全选

	/**
	 * Target file for the pending camera capture; it must survive until the 58881 result arrives,
	 * so it is saved and restored with the instance state.
	 */
	private String cameraFilePath; // 照相文件

	private String restorePath = null; // 恢复到相册路径
	/**
	 * Index into entities recorded on long press, read later by the popup buttons in
	 * clickListener.
	 */
	private int popupPosition; // popup弹出时GridView中相应item的position

	private PopupWindow popupWindow;

	private PermissionChecker permissionChecker;
	static final String[] CAMERA_PERMISSIONS = new String[] { Manifest.permission.CAMERA };

	/**
	 * Request code 0 is the value onActivityResult checks to recognise the permission screen's
	 * answer.
	 */
	private void requestCameraPermission() {
		PermissionsActivity.startActivityForResult(this, 0, CAMERA_PERMISSIONS);
	}

	/**
	 *  长按GridView中的item，popup框被触发，进行删除、移动等操作
	 * @param view 被长按的item视图
     * @param position 当前item在GridView中的位置
     */
	private void showPopup(View view, int position) {
		// Stored before the popup is shown because the popup buttons share clickListener and only
		// get the clicked view, not the item.
		popupPosition = position;
		View contentView = LayoutInflater.from(getBaseContext()).inflate(R.layout.pop_layout_editrestore, null);
		Button remove = (Button) contentView.findViewById(R.id.pop_btn_remove);
		Button restore = (Button) contentView.findViewById(R.id.pop_btn_restore);
		Button share = (Button) contentView.findViewById(R.id.pop_btn_share);
		Button cloud = (Button) contentView.findViewById(R.id.pop_btn_cloud);
		Button delete = (Button) contentView.findViewById(R.id.pop_btn_del);

		remove.setOnClickListener(clickListener);
		restore.setOnClickListener(clickListener);
		cloud.setOnClickListener(clickListener);
		share.setOnClickListener(clickListener);
		delete.setOnClickListener(clickListener);

		remove.setVisibility(View.VISIBLE);// 移到
		restore.setVisibility(View.VISIBLE);// 恢复到相册
		cloud.setVisibility(View.VISIBLE);// 生成云文件
		share.setVisibility(View.VISIBLE);// 分享
		delete.setVisibility(View.VISIBLE); // 删除

		popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		// A background drawable is set so that, together with the focusable flag above, a touch
		// outside the popup dismisses it.
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		// The helper returns an {x, y} pair, used as window coordinates from the top-left because
		// of the START | TOP gravity.
		int[] position_Arr = PopupPositionUtil.calculatePopupPosition(view, contentView);
		popupWindow.showAtLocation(view, Gravity.START | Gravity.TOP, position_Arr[0], position_Arr[1]);
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_picture_list;
	}

	/**
	 * Needs gridView from initUIView, so onCreateView calls it after the views are bound.
	 */
	public void initData() {
		adapter = new SafeboxGridAdapter(getBaseContext());
		adapter.setSafeType(safeType);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In edit mode a tap only flips the item's check flag; the checkbox is set
				// directly through the row's ViewHolder so the whole grid is not redrawn.
				if (adapter.isEditMode) {
					SafeboxEntity entity = entities.get(position);
					SafeboxGridAdapter.ViewHolder holder = (SafeboxGridAdapter.ViewHolder) view.getTag();
					boolean state = entity.isItemIsCheck();
					if (state) {
						// The count is moved before the flag is flipped, using the old state: an
						// unchecked item raises it by one, a checked one lowers it.
						checkedCount--;
					} else {
						checkedCount++;
					}
					entity.setItemIsCheck(!state);
					holder.checkBox.setChecked(!state);
					updateButtons();
				} else {
					// The pager receives the folder entity, not the tapped item, plus the tapped
					// index, so it can find the same picture among the folder's contents.
					Intent intent = new Intent(PictureListActivity.this, ImagePagerActivity.class);
					intent.putExtra("image_entitie", PictureListActivity.this.entity);
					intent.putExtra("image_index", position);
					startActivity(intent);
				}
			}
		});

		// 长按监听, 实现 移动恢复删除 等小菜单功能
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				MobclickAgent.onEvent(getBaseContext(), "picture_longpress");
				showPopup(view, position);
				// Returning true consumes the press so the normal item click does not also fire;
				// leaving edit mode reloads the list while the popup stays open.
				exitEditMode();
				return true;
			}
		});
	}

	public void initDefault() {
		permissionChecker = new PermissionChecker(this);
	}

	public void initTopUIView() {
		titleLeftButton = (ImageButton) findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_center);
		titleRightButton = (ImageButton) findViewById(R.id.title_right);

		titleLeftButton.setOnClickListener(clickListener);
		titleRightButton.setOnClickListener(clickListener);
	}

	public void initUIView() {
		editButton = (Button) findViewById(R.id.ibEditBegin); // 编辑按钮
		editButtonArea = (LinearLayout) findViewById(R.id.llEditBtnArea); // 编辑区域按钮
		addButton = (Button) findViewById(R.id.btn_addfile); // 添加按钮
		addLayout = (LinearLayout) findViewById(R.id.layout_add); // 添加区域按钮
		actionBar = (RelativeLayout) findViewById(R.id.action_bar_picture_list);

		removeButton = (Button) findViewById(R.id.btnFileRemove); // 移动
		restoreButton = (Button) findViewById(R.id.btnAlbumRestore); // 恢复
		shareButton = (Button) findViewById(R.id.btnAlbumShare); // 分享
		cloudButton = (Button) findViewById(R.id.btnAlbumCloud); // 云文档
		deleteButton = (Button) findViewById(R.id.btnAlbumDel); // 删除
		checkAllText = (TextView) findViewById(R.id.tv_edit_checkall); // 标题全选

		tipInfoText = (TextView) findViewById(R.id.tip_info);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 0 is the camera permission request; on a grant the capture intent is built the same
		// way as in takePhoto, and on a denial a failure toast is shown.
		if ((requestCode == 0)) { // 相机权限请求结果
			switch (resultCode) {
			case PermissionsActivity.PERMISSIONS_GRANTED:
				try {
					cameraFilePath = UserSafeboxUtil.createCameraFilePath();
					Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri uri;
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
						uri = FileProvider.getUriForFile(getBaseContext(),
								getApplicationContext().getPackageName() + ".provider", new File(cameraFilePath));
						intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					} else {
						uri = Uri.fromFile(new File(cameraFilePath));
					}
					intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					// The capture result comes back under 58881, which the RESULT_OK branch below
					// turns into an import of cameraFilePath.
					startActivityForResult(intent1,
							58881);
				} catch (Exception ex) {
					showToast(this.getResources().getString(R.string.str_Camera_failed));
				}
				return;
			case PermissionsActivity.PERMISSIONS_DENIED:
				showToast(this.getResources().getString(R.string.str_Camera_failed));
				return;
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// Reached only for results other than the permission request, and only when the called
			// screen reported success; cancelled results are ignored.
			ArrayList<String> selectedlist;
			switch (requestCode) {
			case 58880:// 导入相册图片
				// Album selection returns its chosen file paths under the "paths" extra; a null or
				// empty list ends here without importing.
				selectedlist = data.getStringArrayListExtra("paths");
				if (null == selectedlist || selectedlist.size() <= 0)
					return;
				break;
			// Result code 50 only leaves edit mode, which also reloads the list.
			case 50:
				exitEditMode();
				return;
			case 58881:// 拍照
				// The camera does not return a path, so the list is built from the path chosen
				// before the capture started.
				selectedlist = new ArrayList<String>();
				selectedlist.add(cameraFilePath);
				if (null == selectedlist || selectedlist.size() <= 0)
					return;
				break;
			default:
				return;
			}
			// Both import cases end here, copying the chosen files into the current folder's
			// directory.
			UserSafeboxUtil.importFiles(this, selectedlist, entity.getItemPath());
		}
	}

	@Override
	protected void onCreateView(View view) {
		// The order matters: views are bound before listeners and texts are set, refreshTopUIView
		// reads the folder entity before anything uses it, and the adapter exists before onResume
		// calls updateData.
		initDefault();
		initUIView();
		initTopUIView();
		refreshUIView();
		refreshTopUIView();
		initData();
		refreshData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHttpFailure(int requestCode, String msg) {
	}

	@Override
	protected void onHttpLoading(int requestCode, long total, long current, boolean isUploading) {
	}

	@Override
	protected void onHttpStart(int requestCode) {
	}

	@Override
	protected void onHttpSuccess(int requestCode, String content) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back keep their default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}

		// Only the back key is handled here. Other keys go to the superclass.
		if (adapter.isEditMode) {
			exitEditMode();
		} else {
			finish();
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Removes the ".temp" entry under the folder each time the screen returns to the
		// foreground, before the list is reloaded.
		if (entity != null && entity.getItemPath() != null) {
			FileUtil.deleteFile(new File(entity.getItemPath() + "/.temp"), true);
		}
		updateData();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void refreshData() {
		// This dialog is later passed to the delete helpers; its onFinish callback leaves edit
		// mode and reloads the list when the dialog completes.
		dialog = new NewFileDialog(this, new PathSelectCallback() {

			@Override
			public void onFinish() {
				exitEditMode();
				updateData();
			}

			@Override
			public void onPathSelected(String path) {

			}
		});
	}

	public void refreshRestoreData() { // 退出编辑模式
		exitEditMode();
	}

	public void refreshTopUIView() {
		titleRightButton.setImageResource(R.drawable.ic_camera);
		// The folder to show is passed by the caller as a serialized "Entity" extra; the title
		// stays unchanged when it is absent.
		entity = (SafeboxEntity) getIntent().getSerializableExtra("Entity");
		if (null != entity) {
			titleText.setText(entity.getItemName());
		}
	}

	public void refreshUIView() {
		// The grid shows the emptyGridView layout on its own whenever the adapter has no items.
		gridView.setEmptyView(findViewById(R.id.emptyGridView));
		addLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Reloads the folder contents and carries over check flags by matching item paths against the
	 * current list; for example, if the old list has /a checked and the new one holds /a and /b,
	 * /a stays checked and /b starts unchecked.
	 */
	public ArrayList<SafeboxEntity> uData() {
		ArrayList<SafeboxEntity> list = new ArrayList<SafeboxEntity>();
		// With no current list there are no flags to carry, so the fresh list is returned as is.
		if (entities == null) {
			return UserSafeboxUtil.getEntities(entity, safeType);
		} else {
			list = UserSafeboxUtil.getEntities(entity, safeType);
			for (SafeboxEntity p : list) {
				for (SafeboxEntity temp : entities) {
					// Each new item is compared with every old item, so the cost grows with the
					// product of the two list sizes.
					if (p.getItemPath().equals(temp.getItemPath())) {
						p.setItemIsCheck(temp.isItemIsCheck());
					}
				}
			}
			return list;
		}
	}

	public void updateData() {
		// Replaces the list rather than mutating it, so the adapter is given the new instance
		// below.
		entities = uData();

		// With items present the edit button and the counter text are shown, for example the photo
		// label followed by （12）; with none both are hidden.
		if (entities.size() > 0) {
			editButton.setVisibility(View.VISIBLE);
			tipInfoText.setVisibility(View.VISIBLE);
			tipInfoText.setText(getResources().getString(R.string.str_Encrypted_photo) + "（" + entities.size() + "）");
		} else {
			editButton.setVisibility(View.GONE);
			tipInfoText.setVisibility(View.INVISIBLE);
		}

		// Sorted before being handed to the adapter so grid positions line up with indices in
		// entities.
		Collections.sort(entities, UserSafeboxUtil.ENTITY_COMPARATOR);
		adapter.setData(entities);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 进入编辑模式
	 */
	private void enterEditMode() { // 进入编辑模式
		// A popup left open from a long press is closed so its stored position is not acted on in
		// edit mode.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		// The adapter reads this flag to show checkboxes, which is why notifyDataSetChanged is
		// called at the end.
		adapter.isEditMode = true;
		checkAllText.setVisibility(View.VISIBLE);
		titleRightButton.setVisibility(View.GONE);
		editButton.setVisibility(View.VISIBLE);
		editButtonArea.setVisibility(View.VISIBLE);
		addLayout.setVisibility(View.GONE);
		checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
		tipInfoText.setText(getResources().getString(R.string.str_choose_select_picture_default));
		titleLeftButton.setImageResource(R.drawable.ic_close);
		Drawable drawableleft = getResources().getDrawable(R.drawable.ic_edited);
		drawableleft.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());
		((Button) editButton).setCompoundDrawables(drawableleft, null, null, null);
		editButton.setText(getResources().getString(R.string.ysx_finish));
		actionBar.setBackgroundResource(R.drawable.bg_common_top_actionbar);
		// Slides the action button area up from one parent height below into place over 500 ms.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(500);
		editButtonArea.setAnimation(animation);
		adapter.notifyDataSetChanged();
	}

	private void exitEditMode() { // 退出编辑模式
		// Clearing the list and zeroing the count before updateButtons puts every action button
		// back to disabled.
		entities.clear();
		checkedCount = 0;
		updateButtons();
		adapter.isEditMode = false;
		editButton.setVisibility(View.VISIBLE);
		editButtonArea.setVisibility(View.GONE);
		addLayout.setVisibility(View.VISIBLE);
		checkAllText.setVisibility(View.GONE);
		titleRightButton.setVisibility(View.VISIBLE);
		titleLeftButton.setImageResource(R.drawable.ic_back_arraw);
		actionBar.setBackgroundResource(R.drawable.bg_common_actionbar);
		Drawable drawableleft = getResources().getDrawable(R.drawable.ic_editing);
		drawableleft.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());
		((Button) editButton).setCompoundDrawables(drawableleft, null, null, null);
		editButton.setText(getResources().getString(R.string.ysx_ui_edit));
		// This count reads the just-cleared list; updateData below rewrites the text with the
		// reloaded size when items exist and hides it otherwise.
		tipInfoText.setText(getResources().getString(R.string.str_Encrypted_photo) + "（" + entities.size() + "）");

		if (entity != null) {
			titleText.setText(entity.getItemName());
		}
		// Reloads from disk, so all check flags start cleared after leaving edit mode.
		updateData();
	}

	/**
	 * 全部选定变化
	 */
	private void toggleCheckAll() {
		// Selects all unless all are already selected: with 3 of 5 checked the count becomes 5 and
		// every flag is set; with 5 of 5, or an empty list, the count and every flag are cleared.
		if (checkedCount < entities.size()) {
			checkedCount = entities.size();
			checkAllText.setText(getResources().getString(R.string.str_cafebox_canel));
			for (int i = 0; i < entities.size(); i++) {
				SafeboxEntity temp = entities.get(i);
				temp.setItemIsCheck(true);
			}
		} else {
			checkedCount = 0;
			checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
			for (int i = 0; i < entities.size(); i++) {
				entities.get(i).setItemIsCheck(false);
			}
		}
		adapter.notifyDataSetChanged();
		updateButtons();
	}

	private void takePhoto() { // 跳到调用本地拍照页面
		MobclickAgent.onEvent(getBaseContext(), "picture_photograph");
		// Without the camera permission the permission screen is opened instead, and the capture
		// continues in onActivityResult under request code 0.
		if (permissionChecker.lacksPermissions(CAMERA_PERMISSIONS)) {
			requestCameraPermission();
		} else {
			try {
				cameraFilePath = UserSafeboxUtil.createCameraFilePath();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri uri;
				// Same URI handling as the granted-permission path in onActivityResult.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
					uri = FileProvider.getUriForFile(getBaseContext(),
							getApplicationContext().getPackageName() + ".provider", new File(cameraFilePath));
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} else {
					uri = Uri.fromFile(new File(cameraFilePath));
				}
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent,
						58881);
			} catch (Exception ex) {
				showToast(this.getResources().getString(R.string.str_Camera_failed));
			}
		}
	}

	/**
	 * 更新按钮
	 */
	private void updateButtons() {
		// Share is allowed only for exactly one checked item; with 2 or more it is disabled while
		// the other actions stay enabled, and with 0 every action is disabled.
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

		tipInfoText.setText(getResources().getString(R.string.str_choose_select_picture) + "（" + checkedCount + "）");
		titleText.setText(getResources().getString(R.string.str_cafebox_chosen) + "（" + checkedCount + "）");
		// The select-all label switches to cancel once every item is checked; with an empty list 0
		// equals the size, so it shows cancel too.
		if (checkedCount == entities.size()) {
			checkAllText.setText(getResources().getString(R.string.str_cafebox_canel));
		} else {
			checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
		}
	}

	// ====================================================
	// 事件监听函数
	// ====================================================
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.title_left: // 左上角按钮
				// In edit mode the left button acts as a close button and only leaves edit mode;
				// otherwise it closes the screen.
				if (adapter.isEditMode) {
					exitEditMode();
				} else {
					PictureListActivity.this.finish();
				}
				break;
			case R.id.title_right: // 右上角按钮
				MobclickAgent.onEvent(getBaseContext(), "picture_right_add");
				takePhoto();
				break;

			case R.id.ibEditBegin: // 编辑按钮
				MobclickAgent.onEvent(getBaseContext(), "picture_edit");
				if (adapter.isEditMode) {
					exitEditMode();
				} else {
					enterEditMode();
				}
				break;
			case R.id.btnFileRemove: // 移动文件
				MobclickAgent.onEvent(getBaseContext(), "picture_edit_move");
				// The edit-bar actions pass the full list with its check flags instead of only the
				// checked items.
				UserSafeboxUtil.moveFiles(PictureListActivity.this, entities, UserSafeboxUtil.MOVE_REQUEST_CODE, UserSafeboxUtil.SafeType.PHOTO);
				break;
			case R.id.btnAlbumRestore: // 恢复到相册
				MobclickAgent.onEvent(getBaseContext(), "picture_edit_restore");
				restorePath = UserSafeboxUtil.getRestorePath(UserSafeboxUtil.SafeType.PHOTO);
				showToast(getString(R.string.ysx_save_to, getString(R.string.ysx_ui_topath)));
				UserSafeboxUtil.restoreFiles(PictureListActivity.this, restorePath, entities,
						UserSafeboxUtil.SafeType.PHOTO);
				break;
			case R.id.btnAlbumShare: // 分享
				// Sharing first goes through the share directory from AppConfig.SHARE_DIR; the
				// button is enabled only when one item is checked.
				UserSafeboxUtil.shareFiles(PictureListActivity.this, UserSafeboxUtil.getSharePath(AppConfig.SHARE_DIR),
						entities, UserSafeboxUtil.SafeType.PHOTO);
				break;
			case R.id.btnAlbumDel: // 删除
				MobclickAgent.onEvent(getBaseContext(), "picture_edit_destroy");
				// Edit mode is left right after the delete call returns, and the dialog's onFinish
				// also leaves edit mode and reloads.
				UserSafeboxUtil.deleteFiles(dialog, entities);
				exitEditMode();
				break;
			case R.id.btnAlbumCloud: // 生成云文档
				MobclickAgent.onEvent(getBaseContext(), "picture_edit_uploaded_to_cloud");
				UserSafeboxUtil.createCloudFiles(PictureListActivity.this, entities);
				exitEditMode();
				break;

			case R.id.tv_edit_checkall: // 该隐神匣类型下的所有内容全选
				toggleCheckAll();
				break;

			case R.id.btn_addfile: // 添加文件
				// The album picker's result comes back under 58880 and is imported in
				// onActivityResult.
				startActivityForResult(new Intent(PictureListActivity.this, SelectorForAlbumList.class),
						58880);
				break;
			case R.id.pop_btn_remove: // 移动到其他隐神匣
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// The popup actions work on the single item at popupPosition, recorded by the last
				// long press.
				UserSafeboxUtil.moveFile(PictureListActivity.this, popupPosition, entities, UserSafeboxUtil.MOVE_REQUEST_CODE,
						UserSafeboxUtil.SafeType.PHOTO);
				break;
			case R.id.pop_btn_restore: // 恢复到相册
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				restorePath = UserSafeboxUtil.getRestorePath(UserSafeboxUtil.SafeType.PHOTO);
				showToast(getString(R.string.ysx_save_to, getString(R.string.ysx_ui_topath)));
				UserSafeboxUtil.restoreFile(PictureListActivity.this, restorePath, popupPosition, entities,
						UserSafeboxUtil.SafeType.PHOTO);
				break;
			case R.id.pop_btn_cloud: // 生成云文档
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				UserSafeboxUtil.createCloudFile(PictureListActivity.this, popupPosition, entities);
				break;
			case R.id.pop_btn_share: //分享
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				UserSafeboxUtil.shareFile(PictureListActivity.this, UserSafeboxUtil.getSharePath(AppConfig.SHARE_DIR),
						popupPosition, entities, UserSafeboxUtil.SafeType.PHOTO);
				break;
			case R.id.pop_btn_del: // 删除
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				UserSafeboxUtil.deleteFile(dialog, popupPosition, entities);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved because the camera app can cause this activity to be recreated before the capture
		// result returns.
		outState.putString("cameraFilePath", cameraFilePath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Put back so a 58881 result that arrives after recreation still imports the right file.
		cameraFilePath = savedInstanceState.getString("cameraFilePath");
	}

}

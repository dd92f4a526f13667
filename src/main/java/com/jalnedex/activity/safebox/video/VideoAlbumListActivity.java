/*
 * Shows the encrypted video albums in a grid and lets the user open, create, select and manage
 * them. Each reload lists the video folders, keeps earlier check marks by matching paths, and
 * appends one placeholder entry whose cell opens the create dialog. Index 0 is the first album and
 * is kept out of selection and popup actions. Item clicks, long presses and the edit bar all share
 * videoList, selectedPosition and checkedCount, so the counts and labels are recomputed after each
 * change. Recording starts with a camera permission request, then the system capture intent writes
 * to capturePath, and the returned file is encrypted into the first album.
 */
package com.jalnedex.activity.safebox.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.adapter.AlbumGridAdapter;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.PopupUtil;
import com.jalnedex.util.ResultCallback;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.MyGridView;
import com.jalnedex.view.SafeboxDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import permissions.dispatcher.PermissionRequest;

/**
 * 视频相册列表
 */
public class VideoAlbumListActivity extends BaseActivity {
	/**
	 * Holds the folders from the last reload plus one trailing placeholder, so size() - 2 is the
	 * number of selectable albums (index 0 and the placeholder are never checked).
	 */
	private ArrayList<SafeboxEntity> videoList = new ArrayList<>();// 视频相册列表

	private ImageButton leftButton;
	private ImageButton rightButton;
	private TextView titleText;
	private Button editButton;
	private LinearLayout editButtonArea;
	private TextView checkAllText;

	private Button removeButton;// 编辑操作底部的 移出按钮
	private Button renameButton;// 编辑操作底部的 重命名按钮
	private Button deleteButton;// 编辑操作底部的 删除按钮
	private Button cloudButton;// 编辑操作底部的 云端按钮

	private LinearLayout addLayout;// 添加视频按钮区域
	private Button addButton;// 添加文件按钮

	private TextView tipText;

	private MyGridView gridView;
	private AlbumGridAdapter adapter;

	/**
	 * Index into videoList used by popup actions and by onActivityResult to pick the target album;
	 * set by long press, the add button and the capture result.
	 */
	private int selectedPosition;// 当前选择中的文件夹索引
	/**
	 * Kept in step with the check marks by item clicks and toggleCheckAll; exitEditMode resets it
	 * to zero.
	 */
	private int checkedCount = 0;// 选中的相册的个数
	private SafeboxDialog folderDialog;// 文件夹操作
	private UserSafeboxUtil.SafeType safeType = UserSafeboxUtil.SafeType.VIDEO;
	private RelativeLayout actionBar;

	// --------- 拍摄 ---------
	private String capturePath;// 拍视频时存储的 文件路径
	/**
	 * Kept so the popup's button handlers can dismiss it before running the chosen action.
	 */
	private PopupWindow popupWindow;// 文件夹弹出选择窗口

	/**
	 * One listener serves the title bar, edit bar, add button and popup buttons, dispatching on
	 * the view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {

			case R.id.btn_addfile:// 添加文件
			{
				// The add button always targets the first album, so the selector opens for index
				// 0.
				selectedPosition = 0;
				UserSafeboxUtil.openActivityForItem(VideoAlbumListActivity.this, SelectorForVideoAlbumList.class,
						selectedPosition, videoList);
				break;
			}

			case R.id.ibEditBegin:// 进入编辑
				// The edit button toggles: a second press leaves edit mode.
				if (adapter.editMode) {
					exitEditMode();
					break;
				}

				enterEditMode();
				break;
			case R.id.title_left:
				if (adapter.editMode) {
					exitEditMode();
				} else {
					finish();
				}
				break;
			case R.id.tv_edit_checkall:
				toggleCheckAll();
				break;
			case R.id.btnFileRemove:
				UserSafeboxUtil.moveCheckedAt(VideoAlbumListActivity.this, videoList,
						UserSafeboxUtil.CODE_VIDEO, UserSafeboxUtil.SafeType.VIDEO);
				break;
			case R.id.btnAlbumRename:
				// Rename, delete and upload of checked albums leave edit mode right after
				// starting, while moving checked albums does not.
				UserSafeboxUtil.renameChecked(folderDialog, videoList, safeType);
				exitEditMode();
				break;
			case R.id.btnAlbumDel:
				UserSafeboxUtil.destroyChecked(folderDialog, videoList);
				exitEditMode();
				break;
			case R.id.btnAlbumCloud:
				UserSafeboxUtil.confirmUploadSelected(VideoAlbumListActivity.this, videoList);
				exitEditMode();
				break;
			case R.id.pop_btn_remove:
				// The popup may not have been created yet, hence the null check before dismissing.
				if (null != popupWindow) {
					popupWindow.dismiss();
				}
				UserSafeboxUtil.moveOneWithType(VideoAlbumListActivity.this, selectedPosition, videoList,
						UserSafeboxUtil.CODE_FOLDER, UserSafeboxUtil.SafeType.VIDEO);
				break;
			case R.id.pop_btn_del:
				if (null != popupWindow) {
					popupWindow.dismiss();
				}
				UserSafeboxUtil.destroyOne(folderDialog, selectedPosition, videoList);
				break;
			case R.id.pop_btn_rename:
				if (null != popupWindow) {
					popupWindow.dismiss();
				}
				UserSafeboxUtil.renameOne(folderDialog, selectedPosition, videoList,
						safeType);
				break;
			case R.id.pop_btn_cloud:
				if (null != popupWindow) {
					popupWindow.dismiss();
				}
				UserSafeboxUtil.confirmUploadOne(VideoAlbumListActivity.this, selectedPosition, videoList);
				break;
			case R.id.pop_btn_add:
				if (null != popupWindow) {
					popupWindow.dismiss();
				}
				UserSafeboxUtil.openActivityForItem(VideoAlbumListActivity.this, SelectorForVideoAlbumList.class,
						selectedPosition, videoList);
				break;
			case R.id.title_right:
				// Camera access goes through the permission helper instead of starting capture
				// directly.
				VideoAlbumPermissionHelper
						.requestCameraPermission(VideoAlbumListActivity.this);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 长按文件夹，显示操作菜单
	 */
	private void showPopupMenu(View view, int position) {
		// Stored before the popup opens so its button handlers act on this album.
		selectedPosition = position;

		View pView = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.pop_layout_edit, null);

		Button btnRemove = (Button) pView.findViewById(R.id.pop_btn_remove);
		Button btnRename = (Button) pView.findViewById(R.id.pop_btn_rename);
		Button btnCloud = (Button) pView.findViewById(R.id.pop_btn_cloud);
		Button btnDel = (Button) pView.findViewById(R.id.pop_btn_del);
		Button btnAdd = (Button) pView.findViewById(R.id.pop_btn_add);

		btnRemove.setOnClickListener(clickListener);
		btnRename.setOnClickListener(clickListener);
		btnCloud.setOnClickListener(clickListener);
		btnDel.setOnClickListener(clickListener);
		btnAdd.setOnClickListener(clickListener);

		// The first album gets an empty menu; other albums offer move, rename and delete, while
		// add and upload stay hidden for every album.
		if (position == 0) { // 第一个相册不允许任何操作
			btnAdd.setVisibility(View.GONE);
			btnCloud.setVisibility(View.GONE);
			btnRemove.setVisibility(View.GONE);
			btnRename.setVisibility(View.GONE);
			btnDel.setVisibility(View.GONE);
		} else {
			btnAdd.setVisibility(View.GONE);
			btnRemove.setVisibility(View.VISIBLE);
			btnRename.setVisibility(View.VISIBLE);
			btnCloud.setVisibility(View.GONE);
			btnDel.setVisibility(View.VISIBLE);
		}

		// The focusable flag together with a non-null background lets the window close on a touch
		// outside it.
		popupWindow = new PopupWindow(pView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		// Offset computed from the pressed cell and the menu view, applied as x and y from the
		// window's top-left corner.
		int[] offset = PopupUtil.getPopupOffset(view, pView);

		popupWindow.showAtLocation(view, Gravity.START | Gravity.TOP,
				offset[0], offset[1]);
	}

	/**
	 * Recomputes button states and labels from checkedCount: rename needs exactly one checked
	 * album, the other actions need at least one.
	 */
	private void updateSelectionState() {
		if (checkedCount > 0) {
			if (checkedCount > 1) {
				renameButton.setEnabled(false);
			} else {
				renameButton.setEnabled(true);
			}
			cloudButton.setEnabled(true);
			deleteButton.setEnabled(true);
			removeButton.setEnabled(true);
		} else {
			removeButton.setEnabled(false);
			renameButton.setEnabled(false);
			cloudButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}
		tipText.setText(getResources().getString(R.string.str_choose_select_videos)
				+ "（" + checkedCount + "）");
		titleText.setText(getResources().getString(R.string.str_cafebox_chosen)
				+ "（" + checkedCount + "）");

		/*如果当前选中的个数等于总的 -2，说明全选*/
		if (checkedCount == videoList.size() - 2) {
			checkAllText.setText(getResources().getString(
					R.string.str_cafebox_canel));
		} else {
			checkAllText.setText(getResources().getString(
					R.string.str_cafebox_checkall));
		}
	}

	/*进入编辑模式*/
	private void enterEditMode() {
		// The adapter reads this flag to draw check boxes; notifyDataSetChanged at the end redraws
		// the grid with them.
		adapter.editMode = true;
		editButton.setVisibility(View.VISIBLE);
		editButtonArea.setVisibility(View.VISIBLE);
		checkAllText.setVisibility(View.VISIBLE);

		// The add area and camera button are hidden while selecting.
		addLayout.setVisibility(View.GONE);
		rightButton.setVisibility(View.GONE);

		checkAllText.setText(getResources().getString(
				R.string.str_cafebox_checkall));
		tipText.setText(getResources().getString(
				R.string.str_choose_select_videos_default));

		actionBar.setBackgroundResource(R.drawable.bg_common_top_actionbar);
		leftButton.setImageResource(R.drawable.ic_close);
		actionBar.setBackgroundResource(R.drawable.bg_common_top_actionbar);
		Drawable editedIcon = getResources().getDrawable(R.drawable.ic_edited);
		editedIcon.setBounds(0, 0, editedIcon.getMinimumWidth(),
				editedIcon.getMinimumHeight());
		editButton.setCompoundDrawables(editedIcon, null, null, null);
		editButton.setText(getResources().getString(R.string.ysx_finish));

		// Slides the edit bar up from one parent height below its place over 500 ms.
		TranslateAnimation anim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 1,
				TranslateAnimation.RELATIVE_TO_PARENT, 0);
		anim.setDuration(500);
		editButtonArea.setAnimation(anim);

		adapter.notifyDataSetChanged();
	}

	/*退出编辑模式*/
	private void exitEditMode() {
		// Replacing the list before the reload means loadVideoList finds no old entries to match,
		// so no check marks are carried over.
		videoList = new ArrayList<>();
		checkedCount = 0;
		updateSelectionState();

		adapter.editMode = false;

		editButton.setVisibility(View.VISIBLE);
		editButtonArea.setVisibility(View.GONE);
		checkAllText.setVisibility(View.GONE);

		rightButton.setVisibility(View.VISIBLE);

		addLayout.setVisibility(View.VISIBLE);
		tipText.setText(getResources().getString(
				R.string.str_Encrypted_videos)
				+ "（" + videoList.size() + "）");
		titleText.setText(R.string.str_private_video_album);
		leftButton.setImageResource(R.drawable.ic_back_arraw);
		actionBar.setBackgroundResource(R.drawable.bg_common_actionbar);

		Drawable drawable = getResources().getDrawable(R.drawable.ic_editing);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		editButton.setCompoundDrawables(drawable, null, null, null);
		editButton.setText(getResources().getString(R.string.ysx_ui_edit));

		// Rebuilds videoList and the grid from storage.
		reloadData();
	}

	/*全选或取消全选，首尾两项不参与*/
	private void toggleCheckAll() {
		// Selects all when fewer than all selectable albums are checked, otherwise clears; the
		// loop covers indices 1 to size - 2, e.g. 1 and 2 for a list of four.
		if (checkedCount < videoList.size() - 2) {
			checkedCount = videoList.size() - 2;
			checkAllText.setText(getResources().getString(
					R.string.str_cafebox_canel));
			for (int i = 1; i < videoList.size() - 1; i++) {
				videoList.get(i).setItemIsCheck(true);
			}
		} else {
			checkedCount = 0;
			checkAllText.setText(getResources().getString(
					R.string.str_cafebox_checkall));
			for (int i = 1; i < videoList.size() - 1; i++) {
				videoList.get(i).setItemIsCheck(false);
			}
		}
		// Hands the list back so the grid redraws the new check marks.
		adapter.setEntities(videoList);
		updateSelectionState();
	}

	/*留空*/
	public void initPreferences() {
	}

	/**
	 * Rationale dialog for the camera permission: allow continues the pending request, refuse
	 * cancels it.
	 */
	void showCameraRationale(final PermissionRequest request) {
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.ysx_ui_permission_title,
						getString(R.string.ysx_ui_permission_camera)))
				.setPositiveButton(getString(R.string.ysx_ui_allow),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								request.proceed();
							}
						})
				.setNegativeButton(getString(R.string.ysx_ui_refuse),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								request.cancel();
							}
						}).show();

	}

	/**
	 * Must run before the other setup methods, which use the views found here.
	 */
	public void bindEditViews() {
		tipText = (TextView) findViewById(R.id.tip_info);
		gridView = (MyGridView) findViewById(R.id.grid_view);
		editButton = (Button) findViewById(R.id.ibEditBegin);
		editButtonArea = (LinearLayout) findViewById(R.id.llEditBtnArea);
		actionBar = (RelativeLayout) findViewById(R.id.action_bar_picture_album);

		addLayout = (LinearLayout) findViewById(R.id.layout_add);
		addButton = (Button) findViewById(R.id.btn_addfile);

		removeButton = (Button) findViewById(R.id.btnFileRemove);// 移出
		renameButton = (Button) findViewById(R.id.btnAlbumRename);// 重命名
		cloudButton = (Button) findViewById(R.id.btnAlbumCloud);// 云端
		deleteButton = (Button) findViewById(R.id.btnAlbumDel);
		checkAllText = (TextView) findViewById(R.id.tv_edit_checkall);

		editButton.setOnClickListener(clickListener);
		removeButton.setOnClickListener(clickListener);
		renameButton.setOnClickListener(clickListener);
		cloudButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		checkAllText.setOnClickListener(clickListener);
		addButton.setOnClickListener(clickListener);
	}

	public void bindTitleViews() {
		leftButton = (ImageButton) findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_center);
		rightButton = (ImageButton) findViewById(R.id.title_right);

		leftButton.setOnClickListener(clickListener);
		rightButton.setOnClickListener(clickListener);
	}

	public void showAddLayout() {
		addLayout.setVisibility(View.VISIBLE);
	}

	public void setTitleAndRightButton() {
		titleText.setText(R.string.str_private_video_album);
		rightButton.setImageResource(R.drawable.ic_video_camera);
		rightButton.setVisibility(View.VISIBLE);
	}

	/**
	 * When the dialog reports it has finished, edit mode is left and the list reloaded; path
	 * results are ignored.
	 */
	public void createFolderDialog() {
		folderDialog = new SafeboxDialog(this, new ResultCallback() {

			@Override
			public void onResult(String path) {
			}

			@Override
			public void onFinished() {
				exitEditMode();
				reloadData();
			}
		});
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_picture_album_list;
	}

	@Override
	protected void onCreateView(View view) {
		// Order matters: views are bound before they are configured, and the adapter built by
		// setupGridView must exist before onResume calls reloadData.
		initPreferences();
		bindEditViews();
		bindTitleViews();
		showAddLayout();
		setTitleAndRightButton();
		setupGridView();
		createFolderDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves edit mode first and only finishes the activity outside it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (adapter.editMode) {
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
		// The analytics session is paused and resumed together with the activity.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the request code and grant results to the permission helper.
		VideoAlbumPermissionHelper
				.onRequestPermissionsResult(VideoAlbumListActivity.this,
						requestCode, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
		// Reloading on every resume shows albums added or changed while another screen was open.
		reloadData();
	}

	/**
	 * 刷新数据
	 */
	public void reloadData() {
		// Reloads folders while carrying over check marks from the current list.
		videoList = loadVideoList();

		// Trailing placeholder drawn as the new-album cell; clicking it opens the create dialog.
		SafeboxEntity photoEntity = new SafeboxEntity();
		photoEntity.setItemName(getString(R.string.ysx_ui_new_video));
		videoList.add(photoEntity);

		// The count excludes the placeholder, e.g. three folders plus the placeholder give size 4
		// and show 3.
		tipText.setText(getResources().getString(
				R.string.str_Encrypted_videos)
				+ "（" + (videoList.size() - 1) + "）");

		// Editing is only offered when there is at least one album besides the first, i.e. size
		// above 2.
		if (videoList.size() - 2 > 0)
			editButton.setVisibility(View.VISIBLE);
		else
			editButton.setVisibility(View.GONE);

		adapter.setEntities(videoList);
	}

	/**
	 * 加载视频列表处理，保留原有的选中状态
	 */
	public ArrayList<SafeboxEntity> loadVideoList() {
		// Check state is copied by matching item paths, comparing each new folder against every
		// old entry; getItemPath must be non-null on the new entries since equals is called on it.
		ArrayList<SafeboxEntity> newVideoList = new ArrayList<SafeboxEntity>();
		if (videoList == null)
			newVideoList = UserSafeboxUtil.listTypeFolders(safeType);
		else {
			newVideoList = UserSafeboxUtil.listTypeFolders(safeType);
			for (SafeboxEntity newVideoEntity : newVideoList) {
				for (SafeboxEntity videoEntity : videoList) {
					if (newVideoEntity.getItemPath().equals(
							videoEntity.getItemPath())) {
						newVideoEntity.setItemIsCheck(videoEntity
								.isItemIsCheck());
					}
				}
			}
		}
		return newVideoList;
	}

	public void setupGridView() {
		adapter = new AlbumGridAdapter(getBaseContext());
		adapter.setSafeType(safeType);

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last cell is the placeholder; every other position maps to a folder in
				// videoList.
				if (position < adapter.getCount() - 1) {

					/*编辑模式*/
					if (adapter.editMode) {

						// Index 0 cannot be checked; the holder's check box is set directly so the
						// cell changes without redrawing the grid.
						if (position != 0) {
							SafeboxEntity entity = videoList.get(position);
							AlbumGridAdapter.AlbumViewHolder holder = (AlbumGridAdapter.AlbumViewHolder) view
									.getTag();

							// 更新该相册的选择状态
							if (entity.isItemIsCheck()) {
								checkedCount--;
								entity.setItemIsCheck(false);
								holder.checkBox.setChecked(false);
							} else {
								checkedCount++;
								entity.setItemIsCheck(true);
								holder.checkBox.setChecked(true);
							}
							updateSelectionState();
						}
					} else {

						/*正常状态下，点击相册会跳转到该相册的视频列表*/
						Intent intent = new Intent(VideoAlbumListActivity.this,
								VideoListActivity.class);
						// The album screen receives the entity under the key Entity, with its
						// thumbnail cleared first.
						videoList.get(position).setVideoThumbnail(null);
						intent.putExtra("Entity", (Serializable) videoList.get(position));
						startActivity(intent);
					}
				} else { // 点击最后一个空相册，直接新建相册
					// The create dialog opens only outside edit mode.
					if (!adapter.editMode)
						folderDialog.showCreateDialog(safeType, null);
				}
			}
		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press on the placeholder shows no menu, but edit mode is left in either
				// case, which also reloads videoList after selectedPosition is set.
				if (position != videoList.size() - 1) {
					showPopupMenu(view, position);
				}
				exitEditMode();
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// Copies the returned file paths into the album at selectedPosition; an absent or
				// empty list does nothing.
				case 22: {
					// 选中视频后，将其拷贝到所选相册中
					ArrayList<String> paths = intent
							.getStringArrayListExtra("paths");
					if (null == paths || paths.size() <= 0) {
						break;
					}

					UserSafeboxUtil.encryptPaths(this, paths, videoList.get(selectedPosition).getItemPath());
				}
				break;
				// The recorded file at capturePath always goes to the first album.
				case 23: {
					ArrayList<String> paths = new ArrayList<String>();
					paths.add(capturePath);

					// 拍摄的视频拷贝到第一个相册中
					selectedPosition = 0;

					if (paths == null || paths.size() <= 0) {
						return;
					}
					UserSafeboxUtil.encryptPaths(this, paths, videoList.get(selectedPosition).getItemPath());
				}
				break;
				case 50:
					/*刷新数据*/
					exitEditMode();
					break;
				default:
					break;
			}
		}
	}

	void launchVideoCapture() {
		// The output path is created first and kept in capturePath for result code 23.
		capturePath = UserSafeboxUtil.createCameraVideoPath();

		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		Uri uri;
		// From Android N, file URIs cannot be shared with other apps, so a FileProvider content
		// URI with read permission is used; the authority is the package name plus ".provider".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(
					getBaseContext(),
					getApplicationContext().getPackageName() + ".provider",
					new File(capturePath));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(new File(capturePath));
		}

		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 23);
	}

	/**
	 * Shows a toast naming the camera permission when it is refused.
	 */
	void onCameraPermissionDenied() {
		showToast(getString(R.string.ysx_ui_permissiondenied,
				getString(R.string.ysx_ui_permission_camera)));
	}

	/**
	 * Shows a toast naming the camera permission when the user has chosen not to be asked again.
	 */
	void onCameraPermissionNeverAskAgain() {
		showToast(getString(R.string.ysx_ui_permissionaskagain,
				getString(R.string.ysx_ui_permission_camera)));
	}
}

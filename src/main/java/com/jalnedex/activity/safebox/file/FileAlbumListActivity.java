/*
 * Shows the safebox's file folder as a list. The user can move into subfolders through rows or a
 * breadcrumb bar and back out with the back key. Edit actions (move, restore, share, rename,
 * delete, upload) run on checked rows or on one long-pressed row. The handlers share state:
 * entityList holds the shown folder's entries and their check flags, currentEntity is the shown
 * folder, and parentPath is the folder goBack loads next. onCreateView must run setupAdapter
 * before onResume calls reloadFiles, because setupAdapter sets the root paths and creates
 * fileAdapter and actionMenu. Picked files return through onActivityResult, and collectPaths
 * expands them into a source-to-folder map for encryption.
 */
package com.jalnedex.activity.safebox.file;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.activity.safebox.picture.ImagePagerActivity;
import com.jalnedex.adapter.SafeboxFileAdapter;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.common.AppConstants;
import com.jalnedex.cryptography.EncryptionHelper;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.PopupUtil;
import com.jalnedex.util.ResultCallback;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.SafeboxDialog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 文件列表-安全保险箱相册列表
 */
public class FileAlbumListActivity extends BaseNetActivity {
	/**
	 * Counts regular files gathered by collectPaths since the last reset. handleSelectedPaths,
	 * restoreSelected and restoreItem zero it first, and a value above 100 makes them show a toast
	 * instead of copying.
	 */
	private int fileCount;
	/**
	 * Index into entityList of the long-pressed row, set by showEditPopup and read by every popup
	 * action, restoreItem and shareItem.
	 */
	private int selectedPosition;// 编辑按钮选中的position
	/**
	 * Parent of the safebox file root; when parentPath equals this, goBack finishes the activity
	 * instead of loading a folder.
	 */
	private String rootParentPath; // 文件根目录的父目录
	/**
	 * Folder goBack loads next; each navigation sets it to the parent of the folder now shown.
	 */
	private String parentPath;// 上一级路径
	/**
	 * Root folder chosen by restoreSelected or restoreItem from the safe type of the selected
	 * files.
	 */
	private String targetDir;// 要保存的目的路径

	private boolean allChecked = false;// 全选

	private ArrayList<SafeboxEntity> entities = new ArrayList<SafeboxEntity>();
	/**
	 * Entries of the folder now shown, replaced by each loadEntities call; list row positions
	 * index into it and the check flags on its entities mark the selection.
	 */
	private ArrayList<SafeboxEntity> entityList = new ArrayList<SafeboxEntity>();
	/**
	 * Crumbs from the root to the shown folder, rebuilt by updateBreadcrumbs and drawn by
	 * refreshBreadcrumbs.
	 */
	private ArrayList<SafeboxEntity> breadcrumbs = new ArrayList<SafeboxEntity>();
	/**
	 * Paths returned in the picker result's "paths" extra.
	 */
	private ArrayList<String> pendingPaths; // 要扫描的文件路径

	/**
	 * Source path to destination folder, filled across recursive collectPaths calls and returned
	 * by it; callers clear it before each run because entries would otherwise carry over.
	 */
	private ConcurrentHashMap<String, String> pendingCopyMap = new ConcurrentHashMap<String, String>();
	/**
	 * Files behind the checked or long-pressed entries, used to work out which safe type the
	 * selection belongs to.
	 */
	final ArrayList<File> selectedFiles = new ArrayList<File>();

	/**
	 * Keeps only files that are neither hidden nor named with a leading dot.
	 */
	private static final java.io.FileFilter visibleFileFilter = new java.io.FileFilter() {
		@Override
		public boolean accept(File file) {
			return !file.isHidden() && !file.getName().startsWith(".");
		}
	};
	/** 文件根路径 */
	private static String rootPath = "/";
	/**
	 * Orders directories before files, then entries of the same kind by absolute path; for
	 * example, directory "/b" against file "/a" gives -1, so the directory comes first.
	 */
	private Comparator<File> fileComparator = new Comparator() {
		public int compareFiles(File outerFile, File innerFile) {
			if ((outerFile.isDirectory() && innerFile.isFile())
					|| (innerFile.isDirectory() && outerFile.isFile())) {
				// one is a file and one is a dir, sort by type
				if (outerFile.isDirectory()) {
					return -1;
				} else {
					return 1;
				}
			} else {
				// Both are directories or both are files, so plain string order of the full paths
				// decides.
				String outerFileName = outerFile.getAbsolutePath();
				String innerFileName = innerFile.getAbsolutePath();
				return outerFileName.compareTo(innerFileName);
			}
		}

		@Override
		public int compare(Object outerObj, Object innerObj) {
			return compareFiles((File) outerObj, (File) innerObj);
		}
	};

	/**
	 * Popup from the last long press; each popup action dismisses it before acting.
	 */
	private PopupWindow popupWindow;
	/**
	 * Container into which refreshBreadcrumbs puts one TextView per crumb.
	 */
	private ViewGroup infoViewGroup;

	// views
	private ListView fileListView;
	private LinearLayout editButtonArea;
	private LinearLayout addFilesLayout;
	private LinearLayout addLayout;
	private Button addFileButton;
	private RelativeLayout actionBar;

	private Button fileRemoveButton;
	private Button restoreButton;
	private Button shareButton;
	private Button renameButton;
	private Button deleteButton;
	private Button cloudButton;
	private Button editButton;
	/** 当前安全保险箱实体 */
	private SafeboxEntity currentEntity;
	/**
	 * 返回按钮
	 */
	private ImageButton titleLeftButton;
	private ImageButton titleRightButton;
	private TextView titleText;
	private TextView tipInfoText;
	private TextView checkAllText;

	/**
	 * Holds selectMode, which switches between navigation and checking, and selectedFiles, which
	 * navigation clears.
	 */
	private SafeboxFileAdapter fileAdapter;
	/**
	 * Dialog helper for create, rename and delete; its callback reloads the folder and leaves edit
	 * mode when an action finishes.
	 */
	private SafeboxDialog actionMenu;

	@Override
	protected int getContentView() {
		return R.layout.activity_file_album_list;
	}

	/**
	 * 地址条目点击事件
	 */
	private class BreadCrumbClickListener implements
			android.view.View.OnClickListener {
		/**
		 * The tag holds the crumb's path, set in refreshBreadcrumbs. The handler jumps straight to
		 * that folder and then sets currentEntity and parentPath, so the next back press goes one
		 * level above the chosen crumb.
		 */
		@Override
		public void onClick(View view) {
			String showingPath = (String) view.getTag();
			if (showingPath != null) {
				fileAdapter.selectedFiles.clear();
				// loadEntities also assigns entityList itself; the assignment here keeps the same
				// list.
				entityList = loadEntities(new File(showingPath));
				Collections.sort(entityList, UserSafeboxUtil.ENTITY_DATE_COMPARATOR);
				fileAdapter.updateItems(entityList);
				updateBreadcrumbs(showingPath);
				SafeboxEntity breadEntity = new SafeboxEntity();
				breadEntity.setItemPath(new File(showingPath).getPath());
				currentEntity = breadEntity;
				parentPath = new File(showingPath).getParent();
			}
		}
	}

	/**
	 * 按钮点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		// btn* ids act on the checked rows from the edit bar; pop_btn* ids act on the single
		// entity at selectedPosition after closing the popup.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnFileRemove:
				MobclickAgent.onEvent(getBaseContext(), "file_edit_move");
				// Sends an analytics event, then moves every checked entity to another safebox
				// location.
				UserSafeboxUtil.moveAllItems(FileAlbumListActivity.this,
						fileAdapter.getCheckedItems(),
						UserSafeboxUtil.SafeType.FILES);
				break;
			case R.id.btnAlbumRestore:
				MobclickAgent.onEvent(getBaseContext(), "file_edit_restore");
				restoreSelected();
				break;
			case R.id.btnAlbumRename:
				MobclickAgent.onEvent(getBaseContext(), "forgetpwd");
				UserSafeboxUtil.renameFirst(actionMenu,
						fileAdapter.selectedFiles,
						UserSafeboxUtil.SafeType.FILES);
				break;
			case R.id.btnAlbumDel:
				MobclickAgent.onEvent(getBaseContext(), "file_edit_destroy");
				UserSafeboxUtil.destroyChecked(actionMenu, entityList);
				break;
			case R.id.btnAlbumCloud:
				MobclickAgent.onEvent(getBaseContext(), "file_edit_uploaded_to_cloud");// 统计事件
				UserSafeboxUtil.confirmUploadFiles(FileAlbumListActivity.this, fileAdapter.selectedFiles);
				break;
			case R.id.btnAlbumShare:
				shareSelected();
				break;
			// Each popup case below closes the popup first, then works on entityList at
			// selectedPosition.
			case R.id.pop_btn_remove:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				UserSafeboxUtil.moveItemAt(FileAlbumListActivity.this,
						entityList, selectedPosition,
						UserSafeboxUtil.SafeType.FILES);
				break;
			case R.id.pop_btn_rename:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				UserSafeboxUtil.renameOne(actionMenu, selectedPosition,
						entityList, UserSafeboxUtil.SafeType.FILES);
				break;
			case R.id.pop_btn_cloud:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				UserSafeboxUtil.confirmUploadOne(FileAlbumListActivity.this,
						selectedPosition, entityList);
				break;
			case R.id.pop_btn_del:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				UserSafeboxUtil.destroyOne(actionMenu, selectedPosition,
						entityList);
				break;
			case R.id.pop_btn_add:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				restoreItem();
				break;
			case R.id.pop_btn_share:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				shareItem();
				break;
			// Request code 1 is the one onActivityResult checks before it handles the returned
			// paths; the current folder entity goes along in the intent.
			case R.id.btn_addfile:
				startActivityForResult(
						new Intent(FileAlbumListActivity.this,
								FileListSelecterActivity.class).putExtra(
								"thisSafeboxEntity", currentEntity),
						1);
				break;
			// The same button both enters and leaves edit mode, depending on the adapter's
			// selectMode.
			case R.id.ibEditBegin:
				MobclickAgent.onEvent(getBaseContext(), "file_edit");
				if (fileAdapter.selectMode) {
					exitEditMode();
				} else {
					enterEditMode();
				}
				break;
			case R.id.tv_edit_checkall:
				// 选择所有条目
				toggleCheckAll();
				break;
			// The add-files area and the right title button both open the create dialog for the
			// folder now shown.
			case R.id.ll_addfiles:
			case R.id.title_right: // 创建文件夹，文本文件，歌词
				actionMenu.showCreateDialog(
						UserSafeboxUtil.SafeType.CreateFile, currentEntity);
				break;
			case R.id.title_left:
				goBack();
				break;
			}
		}
	};

	/**
	 * The back key is routed to goBack, so it leaves edit mode or climbs one folder before
	 * finishing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return false;
		} else {
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * Order matters: initTitleBar uses checkAllText from initMainViews, initTitleBarRight uses
	 * titleText from initTitleBar, and setupAdapter needs the list and breadcrumb views found
	 * earlier.
	 */
	@Override
	protected void onCreateView(View v) {
		initData();
		initMainViews();
		initTitleBar();
		hideAddLayout();
		initTitleBarRight();
		setupAdapter();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 退出编辑模式，或返回上一级目录。
	 */
	private void goBack() {
		// In edit mode the first back press only leaves edit mode.
		if (fileAdapter.selectMode) {
			exitEditMode();
			return;
		}
		// Example: root /x/safe/files gives rootParentPath /x/safe. Showing /x/safe/files/a sets
		// parentPath to /x/safe/files, so back loads the root and parentPath becomes /x/safe. The
		// next back press then finishes.
		if (parentPath.equals(rootParentPath)) {
			finish();
		} else {
			entityList.clear();
			fileAdapter.selectedFiles.clear();
			entityList = loadEntities(new File(parentPath));
			fileAdapter.updateItems(entityList);
			updateBreadcrumbs(parentPath);
			SafeboxEntity breadEntity = new SafeboxEntity();
			breadEntity.setItemPath(new File(parentPath).getPath());
			currentEntity = breadEntity;
			parentPath = new File(parentPath).getParent();
		}
	}

	/**
	 * 获取隐藏文件列表
	 * 
	 * @param rootDir
	 *            上层目录路径
	 * @return 包含列表信息的安全保险箱实体集合
	 */
	private ArrayList<SafeboxEntity> loadEntities(File rootDir) {
		ArrayList<File> fileList = new ArrayList<File>();
		ArrayList<SafeboxEntity> visibleEntities = new ArrayList<SafeboxEntity>();
		File[] rawFiles = rootDir.listFiles(visibleFileFilter);
		ArrayList<File> innerList = new ArrayList<File>();
		if (rawFiles != null) {
			for (int i = 0; i < rawFiles.length; i++) {
				innerList.clear();
				fileList.add(rawFiles[i]);
			}
			for (File file : fileList) {
				SafeboxEntity entity = new SafeboxEntity();
				entity.setItemPath(file.getPath());
				entity.setItemName(file.getName());
				entity.setItemSize(FileUtil2.getFileSize(file));
				entity.setIemCreateDate(file.lastModified());
				// Only directories whose name contains ".temp" are dropped; a plain file named
				// "a.temp" is still listed.
				if (!(new File(entity.getItemPath()).isDirectory() && new File(entity
						.getItemPath()).getName().contains(".temp"))) {
					visibleEntities.add(entity);
				}
			}
		}
		if (visibleEntities.size() > 0) {
			editButton.setVisibility(View.VISIBLE);
		} else {
			editButton.setVisibility(View.GONE);
		}
		if (rootDir.getPath().equals(
				UserSafeboxUtil.getTypeDir(UserSafeboxUtil.SafeType.FILES)
						.getPath())) {
		}
		entityList = visibleEntities;
		tipInfoText.setText(getResources().getString(
				R.string.str_encrypted_object)
				+ "（" + visibleEntities.size() + "）");
		return visibleEntities;
	}


	/**
	 * Only a successful result for request code 1, the file picker, is handled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 1) {
			handleSelectedPaths(data);
		}
	}

	/**
	 * 添加文件信息到等待复制的文件列表
	 */

	private void handleSelectedPaths(Intent data) {
		// collectPaths adds to the pendingCopyMap field and bumps fileCount, so both are reset
		// here. A null intent or empty "paths" does nothing, and any exception is logged and
		// swallowed.
		try {
			fileCount = 0;
			pendingCopyMap.clear();
			ConcurrentHashMap<String, String> realFilesMap = new ConcurrentHashMap<String, String>();
			if (data == null) {
				return;
			}
			pendingPaths = data.getStringArrayListExtra("paths");
			if (pendingPaths == null || pendingPaths.size() <= 0) {
				return;
			}
			realFilesMap = collectPaths(pendingPaths, currentEntity.getItemPath());
			// Example: picking 101 files makes fileCount reach 101 and stop the loop; only the
			// toast shows and the 100 entries already mapped are not encrypted.
			if (fileCount > 100) {
				showToast(getResources().getString(R.string.str_file_toomuch));
			} else {
				UserSafeboxUtil.encryptMap(this, realFilesMap);
			}
		} catch (Exception e) {
			Log.e("FileAlbumList", "" + e);
		}
	}

	/**
	 * 获取要拷贝的详细文件名
	 * @param sourcePaths 文件路径集合
	 * @param currentPath 当前安全保险箱实体所在的文件夹路径
	 * @return 要拷贝的文件映射表
	 */
	public ConcurrentHashMap<String, String> collectPaths(
			ArrayList<String> sourcePaths, String currentPath) {
		if (sourcePaths == null || currentPath == null) {
			return pendingCopyMap;
		}
		for (String path : sourcePaths) {
			File rawFile = new File(path);
			if (rawFile.isFile() && rawFile.exists() && !rawFile.isHidden()
					&& !rawFile.getName().startsWith(".")) {
				fileCount++;
				// The 101st file is counted but not mapped; break ends only this level, and outer
				// levels keep counting, so callers still see a value above 100.
				if (fileCount > 100) {
					break;
				}
				pendingCopyMap.put(rawFile.getPath(), currentPath);
				continue;
			}
			if (rawFile.isDirectory() && !rawFile.isHidden()
					&& !rawFile.getName().contains(".temp")) {
				// scan directory files
				ArrayList<String> innerPendingPaths = new ArrayList<String>();
				// Example: currentPath /s/files and source folder /sdcard/Docs give target
				// /s/files/Docs, where that folder's children are mapped.
				String parentDirName = currentPath + "/" + rawFile.getName();
				File parentDir = new File(parentDirName);
				if (!parentDir.exists()) {
					parentDir.mkdirs();
				}
				File[] rawInnerFiles = rawFile.listFiles();
				for (File innerFile : rawInnerFiles) {
					innerPendingPaths.add(innerFile.getPath());
				}
				// The return value is not needed here, since the recursive call fills the same
				// pendingCopyMap field.
				collectPaths(innerPendingPaths, parentDirName);
			}
		}
		return pendingCopyMap;
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
	}

	/**
	 * 初始化主界面控件
	 */
	public void initMainViews() {
		// Must run before the other init methods, which read these fields; most edit-bar buttons
		// share clickListener.
		addFilesLayout = (LinearLayout) findViewById(R.id.ll_addfiles);
		checkAllText = (TextView) findViewById(R.id.tv_edit_checkall);
		actionBar = (RelativeLayout) findViewById(R.id.action_bar);
		tipInfoText = (TextView) findViewById(R.id.tip_info);
		fileListView = (ListView) findViewById(R.id.grid_view);
		editButton = (Button) findViewById(R.id.ibEditBegin);
		editButtonArea = (LinearLayout) findViewById(R.id.llEditBtnArea);
		renameButton = (Button) findViewById(R.id.btnAlbumRename);
		restoreButton = (Button) findViewById(R.id.btnAlbumRestore);
		shareButton = (Button) findViewById(R.id.btnAlbumShare);
		cloudButton = (Button) findViewById(R.id.btnAlbumCloud);
		deleteButton = (Button) findViewById(R.id.btnAlbumDel);
		fileRemoveButton = (Button) findViewById(R.id.btnFileRemove);
		addLayout = (LinearLayout) findViewById(R.id.layout_add);
		addFileButton = (Button) findViewById(R.id.btn_addfile);
		infoViewGroup = (ViewGroup) findViewById(R.id.viewgroup_info_viewGroup);
		fileRemoveButton.setOnClickListener(clickListener);
		editButton.setOnClickListener(clickListener);
		renameButton.setOnClickListener(clickListener);
		restoreButton.setOnClickListener(clickListener);
		shareButton.setOnClickListener(clickListener);
		cloudButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		addFileButton.setOnClickListener(clickListener);
		addFilesLayout.setOnClickListener(clickListener);
	}

	/**
	 * 更新导航条目
	 */
	public void updateBreadcrumbs(String showingPath) {
		// Example: rootPath /r/files and showingPath /r/files/a/b leave "/a/b", which splits to
		// ["", "a", "b"]. The loop starts at 1 to skip the empty part and adds crumbs "a" at
		// /r/files/a and "b" at /r/files/a/b, after the root crumb.
		breadcrumbs.clear();
		// set with the root children link
		SafeboxEntity breadcrumbEntity = new SafeboxEntity();
		breadcrumbEntity.setItemPath(rootPath);
		breadcrumbEntity.setItemName(getResources().getString(
				R.string.str_my_file));
		breadcrumbs.add(breadcrumbEntity);
		// get the rest items
		String restPaths = showingPath.replace(rootPath, "");
		String fixedPath = rootPath + "/";
		if (restPaths != null && !restPaths.equals("")) {
			String[] splits = restPaths.split("/");
			for (int i = 1; i < splits.length; i++) {
				SafeboxEntity innerEntity = new SafeboxEntity();
				innerEntity.setItemName(splits[i]);
				innerEntity.setItemPath(fixedPath + splits[i]);
				fixedPath = fixedPath + splits[i] + "/";
				breadcrumbs.add(innerEntity);
			}
		}
		refreshBreadcrumbs();
	}

	/**
	 * 初始化标题栏
	 */
	public void initTitleBar() {
		// 标题栏左侧，返回按钮
		titleLeftButton = (ImageButton) findViewById(R.id.title_left);
		// 标题栏中间显示的文字
		titleText = (TextView) findViewById(R.id.title_center);
		// 标题栏右侧按钮
		titleRightButton = (ImageButton) findViewById(R.id.title_right);
		// Back and right title buttons and the check-all label all go through clickListener.
		titleLeftButton.setOnClickListener(clickListener);
		titleRightButton.setOnClickListener(clickListener);
		checkAllText.setOnClickListener(clickListener);
	}

	/**
	 * 隐藏添加文件区域
	 */
	public void hideAddLayout() {
		// Runs after initMainViews, which finds addLayout and infoViewGroup.
		addLayout.setVisibility(View.GONE);
		infoViewGroup.setBackgroundResource(R.color.white_text_color);
	}

	/**
	 * 隐藏标题栏右侧按钮
	 */
	public void initTitleBarRight() {
		// Sets the title and the icon, but leaves the right button hidden; exitEditMode and
		// enterEditMode keep it hidden.
		titleText.setText(getResources().getString(R.string.str_private_file));
		titleRightButton.setImageResource(R.drawable.ic_newfile);
		titleRightButton.setVisibility(View.GONE);
	}

	/**
	 * 创建适配器
	 */
	public void setupAdapter() {
		// If the safebox file directory is missing, rootPath keeps its previous static value and
		// the parent paths stay unset.
		File rootDirFile = UserSafeboxUtil.getTypeDir(UserSafeboxUtil.SafeType.FILES);
		if (rootDirFile != null && rootDirFile.exists()) {
			rootPath = rootDirFile.getPath();
			rootParentPath = new File(rootPath).getParent();
			parentPath = new File(rootPath).getParent();
		}
		SafeboxEntity currentFileEntity = new SafeboxEntity();
		currentFileEntity.setItemPath(rootPath);
		currentFileEntity.setItemName(getResources().getString(
				R.string.str_private_file));
		breadcrumbs.add(currentFileEntity);
		currentEntity = currentFileEntity;
		refreshBreadcrumbs();
		fileAdapter = new SafeboxFileAdapter(this);
		fileListView.setAdapter(fileAdapter);
		fileListView.setEmptyView(findViewById(R.id.emptyListView));
		// After any dialog action completes, onFinished reloads the current folder and leaves edit
		// mode.
		this.actionMenu = new SafeboxDialog(this,
				new ResultCallback() {
					@Override
					public void onFinished() {
						reloadFiles();
						exitEditMode();
					}

					@Override
					public void onResult(String result) {
					}
				});
		
	}

	/**
	 * 刷新当前目录的文件列表
	 */
	public void reloadFiles() {
		// Reloads the folder in currentEntity, sorted by date. If that folder no longer exists the
		// list stays empty. It also sets the click and long-click listeners again on every call.
		entityList.clear();
		fileAdapter.selectedFiles.clear();
		if (new File(currentEntity.getItemPath()).exists()) {
			entityList = loadEntities(new File(currentEntity.getItemPath()));
			if (entityList.size() > 0) {
				editButton.setVisibility(View.VISIBLE);
			} else {
				editButton.setVisibility(View.GONE);
			}
		}
		Collections.sort(entityList, UserSafeboxUtil.ENTITY_DATE_COMPARATOR);
		fileAdapter.updateItems(entityList);
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// In edit mode a tap flips the entity's check flag, sets the row's checkbox
				// straight through its holder, then recomputes button states.
				if (fileAdapter.selectMode) {
					SafeboxEntity tmpEntity = entityList.get(position);
					entityList.get(position).setItemIsCheck(
							!tmpEntity.isItemIsCheck());
					((SafeboxFileAdapter.AlbumItemHolder) view.getTag()).checkBox
							.setChecked((entityList.get(position))
									.isItemIsCheck());
					updateSelectionState();
				} else {
					File file = new File(entityList.get(position).getItemPath());
					// A folder tap navigates into it, and parentPath becomes its parent so back
					// returns here.
					if (file.isDirectory()) {
						fileAdapter.selectedFiles.clear();
						entityList.clear();
						entityList = loadEntities(file);
						Collections.sort(entityList,
								UserSafeboxUtil.ENTITY_DATE_COMPARATOR);
						fileAdapter.updateItems(entityList);
						SafeboxEntity entity = new SafeboxEntity();
						entity.setItemPath(file.getPath());
						currentEntity = entity;
						updateBreadcrumbs(file.getPath());
						parentPath = file.getParent();
					} else {
						if (FileUtil2.getMimeType(file).equals("image/jpeg") || FileUtil2.getMimeType(file).equals("image/png")) {
							// 图片处理
							Intent intent = new Intent(
									FileAlbumListActivity.this,
									ImagePagerActivity.class);
							intent.putExtra("image_entitie", currentEntity);
							// imagePosition is the tapped row's index among JPEG and PNG rows
							// only. Example: rows [doc, jpg, png, txt, jpg] with position 4 give
							// image indexes 0, 1 and 2, so 2 is passed.
							int imagePosition = 0;
							int imageIndex = 0;
							for (int i = 0; i < entityList.size(); i++) {
								File files = new File(entityList.get(i)
										.getItemPath());
								if (FileUtil2.getMimeType(files)
										.equals("image/jpeg") || FileUtil2.getMimeType(files).equals("image/png")) {
									if (i == position) {
										imagePosition = imageIndex;
									}
									imageIndex++;
								}
							}
							intent.putExtra("image_index", imagePosition);
							startActivity(intent);
						} else {
							FileUtil2.openFile(file, FileAlbumListActivity.this);
						}
					}
				}
			}
		});
		tipInfoText.setText(getResources().getString(
				R.string.str_encrypted_object)
				+ "（" + entityList.size() + "）");
		// Returning true consumes the long press so no click follows; outside edit mode all checks
		// are cleared before the popup opens.
		fileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View itemView, int position, long id) {
				MobclickAgent.onEvent(getBaseContext(), "file_longpress");
				if (!fileAdapter.selectMode) {
					for (SafeboxEntity entity : entityList) {
						entity.setItemIsCheck(false);
					}
					// 弹出菜单
					showEditPopup(itemView, position);
				}
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		// Each resume reloads the folder and leaves edit mode, so checks never survive a return to
		// this screen.
		super.onResume();
		MobclickAgent.onResume(this);
		reloadFiles();
		exitEditMode();
	}

	public void refresh() {
		reloadFiles();
		exitEditMode();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 更新中间信息显示
	 */
	public void updateSelectionState() {
		// Share and rename need exactly one checked item, and share also needs that item to be a
		// regular file; the other actions need at least one. With an empty folder, 0 equals 0 and
		// allChecked becomes true.
		ArrayList<SafeboxEntity> checkedFiles = fileAdapter.getCheckedItems();
		if (checkedFiles.size() > 0) {
			if (checkedFiles.size() == 1) { // 一个选中项目
				if (new File(checkedFiles.get(0).getItemPath()).isFile()) {
					shareButton.setEnabled(true);
				} else {
					shareButton.setEnabled(false);
				}
				renameButton.setEnabled(true);
			} else {
				shareButton.setEnabled(false);
				renameButton.setEnabled(false);
			}
			restoreButton.setEnabled(true);
			cloudButton.setEnabled(true);
			deleteButton.setEnabled(true);
			fileRemoveButton.setEnabled(true);
		} else {
			renameButton.setEnabled(false);
			restoreButton.setEnabled(false);
			shareButton.setEnabled(false);
			cloudButton.setEnabled(false);
			deleteButton.setEnabled(false);
			fileRemoveButton.setEnabled(false);
		}
		tipInfoText.setText(getResources().getString(
				R.string.str_encrypted_object) + "（"
				+ checkedFiles.size() + "）");
		titleText.setText(getResources().getString(R.string.str_cafebox_chosen)
				+ "（" + checkedFiles.size() + "）");
		if (checkedFiles.size() == entityList.size()) {
			allChecked = true;
			checkAllText.setText(getResources().getString(
					R.string.str_cafebox_canel));
		} else {
			allChecked = false;
			checkAllText.setText(getResources().getString(
					R.string.str_cafebox_checkall));
		}
	}

	/**
	 * 重新加载路径
	 */
	public void refreshBreadcrumbs() {
		// Each crumb's TextView gets its path as tag, which BreadCrumbClickListener reads to
		// navigate.
		infoViewGroup.removeAllViews();
		for (SafeboxEntity entity : breadcrumbs) {
			TextView textView = new TextView(this);
			textView.setMaxLines(2);
			textView.setTextSize(14);
			Drawable navIcon = getResources().getDrawable(
					R.drawable.file_folder_indecator);
			navIcon.setBounds(5, 0, navIcon.getMinimumWidth(),
					navIcon.getMinimumHeight());
			textView.setCompoundDrawables(null, null, navIcon, null);
			textView.setGravity(Gravity.CENTER);
			textView.setTag(entity.getItemPath());
			textView.setBackgroundResource(R.color.white_text_color);
			textView.setText(entity.getItemName());
			textView.setPadding(10, 0, 10, 0);
			infoViewGroup.addView(textView);
			textView.setOnClickListener(new BreadCrumbClickListener());
		}
	}


	/**
	 * 还原选中的文件
	 */
	public void restoreSelected() {
		// Collects checked entries, derives targetDir from their safe type and toasts it. PHOTO,
		// VIDEO, RECORD and DOCS hand the direct map to EncryptionHelper. Other types use the
		// recursive map from collectPaths and stop with a toast above 100 files.
		fileCount = 0;
		pendingCopyMap.clear();
		selectedFiles.clear();
		ConcurrentHashMap<String, String> realFilesMap = new ConcurrentHashMap<String, String>();
		ArrayList<String> selectedPaths = new ArrayList<String>();
		for (SafeboxEntity entity : entityList) {
			if (entity.isItemIsCheck()) {
				selectedPaths.add(entity.getItemPath());
				selectedFiles.add(new File(entity.getItemPath()));
			}
		}
		targetDir = UserSafeboxUtil.getTypeRootPath(UserSafeboxUtil.getSafeTypeOfFiles(selectedFiles));
		showToast(getString(R.string.ysx_save_to, targetDir));
		Map<String, String> map = new HashMap<>();
		for (File file : selectedFiles) {
			map.put(file.getPath(), targetDir);
		}
		// Also creates the selected folders under targetDir while collecting.
		realFilesMap = collectPaths(selectedPaths, targetDir);

		switch (UserSafeboxUtil.getSafeTypeOfFiles(selectedFiles)) {
			case PHOTO:
			case VIDEO:
			case RECORD:
			case DOCS:
				new EncryptionHelper(this).encrypt(map);
				break;
			default:
				if (fileCount > 100) {
					showToast(getResources().getString(R.string.str_file_toomuch));
					return;
				}
				UserSafeboxUtil.decryptMap(this, realFilesMap);
				break;
		}
	}

	/**
	 * Same flow as restoreSelected, but for the single long-pressed entity at selectedPosition.
	 */
	public void restoreItem() {
		fileCount = 0;
		pendingCopyMap.clear();
		selectedFiles.clear();
		ConcurrentHashMap<String, String> realFilesMap = new ConcurrentHashMap<String, String>();
		ArrayList<String> selectedPaths = new ArrayList<String>();
		SafeboxEntity tmpEntity = entityList.get(selectedPosition);
		if (tmpEntity != null) {
			selectedPaths.add(tmpEntity.getItemPath());
			selectedFiles.add(new File(tmpEntity.getItemPath()));
		}
		targetDir = UserSafeboxUtil.getTypeRootPath(UserSafeboxUtil.getSafeTypeOfFiles(selectedFiles));
		showToast(getString(R.string.ysx_save_to, targetDir));
		Map<String, String> map = new HashMap<>();
		if (tmpEntity != null) {
			map.put(tmpEntity.getItemPath(), targetDir);
		}
		realFilesMap = collectPaths(selectedPaths, targetDir);

		switch (UserSafeboxUtil.getSafeTypeOfFiles(selectedFiles)) {
			case PHOTO:
			case VIDEO:
			case RECORD:
			case DOCS:
				new EncryptionHelper(this).encrypt(map);
				break;
			default:
				if (fileCount > 100) {
					showToast(getResources().getString(R.string.str_file_toomuch));
					return;
				}
				UserSafeboxUtil.decryptMap(this, realFilesMap);
				break;
		}
	}

	/**
	 * 分享选中的文件
	 */
	public void shareSelected() {
		// selectedFiles only decides the safe type; the full entityList with its check flags goes
		// to the util, which decrypts into the current user's share folder.
		selectedFiles.clear();
		for (SafeboxEntity entity : entityList) {
			if (entity.isItemIsCheck()) {
				selectedFiles.add(new File(entity.getItemPath()));
			}
		}
		UserSafeboxUtil.decryptCheckedToPath(this,
				UserSafeboxUtil.getShareDir(AppConstants.userGuid), entityList,
				UserSafeboxUtil.getSafeTypeOfFiles(selectedFiles));
	}

	public void shareItem() {
		selectedFiles.clear();
		ArrayList<SafeboxEntity> selectedPaths = new ArrayList<SafeboxEntity>();
		// The entity is marked checked and sent alone in a list, in the same checked form
		// shareSelected passes.
		SafeboxEntity tmpEntity = entityList.get(selectedPosition);
		if (tmpEntity != null) {
			tmpEntity.setItemIsCheck(true);
			selectedFiles.add(new File(tmpEntity.getItemPath()));
			selectedPaths.add(tmpEntity);
		}
		UserSafeboxUtil.decryptCheckedToPath(this,
				UserSafeboxUtil.getShareDir(AppConstants.userGuid), selectedPaths,
				UserSafeboxUtil.getSafeTypeOfFiles(selectedFiles));
	}

	// 激活编辑模式
	private void enterEditMode() {
		// Shows the edit bar, which slides up over 500 ms from one parent height below. It also
		// swaps the edit and back icons and re-sorts the list by date for the adapter.
		fileAdapter.selectMode = true;
		titleRightButton.setVisibility(View.GONE);
		addLayout.setVisibility(View.GONE);
		editButton.setVisibility(View.VISIBLE);
		editButtonArea.setVisibility(View.VISIBLE);
		checkAllText.setVisibility(View.VISIBLE);
		checkAllText.setText(getResources().getString(
				R.string.str_cafebox_checkall));
		actionBar.setBackgroundResource(R.drawable.bg_common_top_actionbar);
		tipInfoText.setText(R.string.str_choose_object_default);
		Drawable endBtnDrawable = getResources().getDrawable(
				R.drawable.ic_edited);
		endBtnDrawable.setBounds(0, 0, endBtnDrawable.getMinimumWidth(),
				endBtnDrawable.getMinimumHeight());
		editButton.setCompoundDrawables(endBtnDrawable, null, null, null);
		editButton.setText(getResources().getString(R.string.ysx_finish));
		titleLeftButton.setImageResource(R.drawable.ic_close);
		TranslateAnimation actionMoveAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0);
		actionMoveAnim.setDuration(500);
		editButtonArea.setAnimation(actionMoveAnim);
		Collections.sort(entityList, UserSafeboxUtil.ENTITY_DATE_COMPARATOR);
		fileAdapter.setItems(entityList);
	}

	// 取消编辑模式
	private void exitEditMode() {
		// updateSelectionState sets the button states and check label first; the title it sets is
		// then overwritten below. The closing reloadFiles rebuilds the entities, which drops all
		// check flags.
		updateSelectionState();
		fileAdapter.selectMode = false;
		editButton.setVisibility(View.VISIBLE);
		editButtonArea.setVisibility(View.GONE);
		checkAllText.setVisibility(View.GONE);
		titleRightButton.setVisibility(View.GONE);
		addLayout.setVisibility(View.GONE);
		titleText
				.setText(getResources().getString(R.string.str_private_file));
		actionBar.setBackgroundResource(R.drawable.bg_common_actionbar);
		Drawable endBtnDrawable = getResources().getDrawable(
				R.drawable.ic_editing);
		endBtnDrawable.setBounds(0, 0, endBtnDrawable.getMinimumWidth(),
				endBtnDrawable.getMinimumHeight());
		editButton.setCompoundDrawables(endBtnDrawable, null, null, null);
		editButton.setText(getResources().getString(R.string.ysx_ui_edit));
		titleLeftButton.setImageResource(R.drawable.ic_back_arraw);
		tipInfoText.setText(getResources().getString(
				R.string.str_encrypted_object)
				+ "（" + entityList.size() + "）");
		fileAdapter.notifyDataSetChanged();
		reloadFiles();
	}

	// 全选当前目录文件
	private void toggleCheckAll() {
		// Every entity gets the opposite of the current allChecked. updateSelectionState then
		// derives allChecked again from the real counts, which keeps the flag in step with manual
		// checks.
		for (SafeboxEntity tmpEntity : entityList) {
			tmpEntity.setItemIsCheck(!allChecked);
		}
		allChecked = !allChecked;
		checkAllText.setText(allChecked ? getResources().getString(
				R.string.str_cafebox_canel) : getResources().getString(
				R.string.str_cafebox_checkall));
		fileAdapter.notifyDataSetChanged();
		updateSelectionState();
	}

	/**
	 * 弹出操作界面，位于长按点击条目下方
	 * 
	 * @param parent
	 *            父视图
	 * @param position
	 *            操作条目位置
	 */
	private void showEditPopup(View parent, int position) {
		// Stores the position for the popup actions. The restore and cloud buttons are hidden, and
		// share shows only for regular files. The popup is focusable, and PopupUtil computes its
		// offsets relative to the long-pressed row.
		this.selectedPosition = position;
		View contentView = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.pop_layout_edit, null);
		Button removeButton = (Button) contentView
				.findViewById(R.id.pop_btn_remove);
		Button renameButton = (Button) contentView
				.findViewById(R.id.pop_btn_rename);
		Button cloudButton = (Button) contentView
				.findViewById(R.id.pop_btn_cloud);
		Button deleteButton = (Button) contentView
				.findViewById(R.id.pop_btn_del);
		Button addButton = (Button) contentView.findViewById(R.id.pop_btn_add);
		Button shareButton = (Button) contentView
				.findViewById(R.id.pop_btn_share);
		removeButton.setOnClickListener(clickListener);
		renameButton.setOnClickListener(clickListener);
		cloudButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		addButton.setOnClickListener(clickListener);
		shareButton.setOnClickListener(clickListener);
		addButton.setVisibility(View.GONE);
		removeButton.setVisibility(View.VISIBLE);
		renameButton.setVisibility(View.VISIBLE);
		cloudButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.VISIBLE);
		if (new File(entityList.get(position).getItemPath()).isFile()) {
			shareButton.setVisibility(View.VISIBLE);
		} else {
			shareButton.setVisibility(View.GONE);
		}
		Drawable addIcon = getResources().getDrawable(
				R.drawable.button_file_restore);
		addButton.setCompoundDrawablesWithIntrinsicBounds(null, addIcon, null,
				null);
		addButton.setText(getString(R.string.file_restore));
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		// 设置背景
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		// 设置位置
		int[] offsets = PopupUtil.getPopupOffset(parent, contentView);
		popupWindow.showAtLocation(parent,
				Gravity.TOP | Gravity.START, offsets[0], offsets[1]);
	}
}

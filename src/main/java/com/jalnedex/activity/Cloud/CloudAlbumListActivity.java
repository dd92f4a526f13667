/*
 * Shows the contents of the cloud-download safebox folder as a sorted list with a tappable
 * breadcrumb bar, and lets the user open entries or switch to a selection mode with popup action
 * bars. onCreateView builds the views, the breadcrumb root and the dialog callbacks; onResume and
 * the dialog callback reload through initData and then leave selection mode. Navigation, both by
 * tapping folders and breadcrumbs and by going back, shares three fields: entities (the listed
 * items), currentEntity (the folder shown) and currentPath (its parent, used by back). Selection
 * actions read the checked entries and either hand them to other screens (move, upload, image
 * pager) or to UserSafeboxUtil, FileEncryptor and NewFileDialog for restore, share, rename and
 * delete.
 */
package com.jalnedex.activity.Cloud;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.adapter.FileListAdapter;
import com.jalnedex.activity.BoxMoveActivity;
import com.jalnedex.activity.picture.ImagePagerActivity;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.cloud.remote.FileRemoteActivity;
import com.jalnedex.constants.AppConfig;
import com.jalnedex.cryptography.FileEncryptor;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.util.UserSafeboxUtil.SafeType;
import com.jalnedex.util.FileUtil;
import com.jalnedex.util.PathSelectCallback;
import com.jalnedex.view.NewFileDialog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Activity's HTTP callbacks are all left empty, so the screen works only on local files.
 */
public class CloudAlbumListActivity extends BaseNetActivity {

	/**
	 * Static, so it keeps its value across instances; onCreateView replaces it with the cloud
	 * safebox folder only when that folder exists, otherwise it stays "/".
	 */
	private static String rootPath = "/";
	
	private static String TAG = CloudAlbumListActivity.class.getSimpleName();
	private FileListAdapter	adapter;
	
	private ImageButton backButton;
	private ImageButton addButton;
	private NewFileDialog fileOperator;//新建、重命名、删除对话框
	
	/**
	 * Accepts every entry; loadFiles drops names containing ".temp" or ".info" afterwards.
	 */
	private static final FileFilter allFilesFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return true;
		}
	};
	
	/** 列表数据 */
	private ArrayList<SafeboxEntity> entities=new ArrayList<SafeboxEntity>();
	/** 当前目录下所有内容是否全被选中。默认false */
	private boolean allSelected=false;
	
	/** 选择模式标识 */
	private int selectionMode = 0;
	
	/**
	 * Maps a source file path to its destination folder; getEncryptFileMaps fills it across its
	 * recursion and Restore clears it first.
	 */
	ConcurrentHashMap<String, String> encryptFileMap = new ConcurrentHashMap<String, String>();
	
	/**
	 * The folder being listed; on navigation only its path is set, and initData reads that path to
	 * reload.
	 */
	private SafeboxEntity currentEntity;
	private TextView titleView;
	
	/**
	 * Parent of the root folder; when currentPath equals it, the root is shown and back finishes
	 * the Activity.
	 */
	private String rootParentPath;
	/**
	 * Breadcrumb entries, rebuilt by setPathNameToTop with the root always first.
	 */
	private ArrayList<SafeboxEntity> pathEntities=new ArrayList<SafeboxEntity>();
	private ViewGroup pathContainer;
	/**
	 * Last file handed to an external viewer; onResume deletes the "temp" folder beside it. While
	 * it is empty, getParent() returns null and the path becomes the relative "null/temp".
	 */
	private  String lastOpenedPath="";
	
	/**
	 * Parent of the shown folder, so navigateBack loads it and then steps it up one more level.
	 */
	private String 	currentPath;
	
	/** 当前显示的文件内容 */
	private TextView tipView;
	/** 文件列表 */
	private ListView listView;
	
	/**
	 * Counts the files mapped by getEncryptFileMaps over a whole Restore; past 100 no more files
	 * are added.
	 */
	private int fileCount = 0;
	/**
	 * Files picked by the last Restore or toshare; refreshRestoreStopData deletes whatever it
	 * holds.
	 */
	private final ArrayList<File> selectedFiles = new ArrayList<File>();
	private String targetPath = null;

	/*bottomBar*/
	private View bottomBarView;
	public PopupWindow bottomBarPopupWindow;
	private LinearLayout bottomActionView;
	private TextView renameButton;
	private TextView uploadButton;
	private TextView deleteButton;
	private TextView moveButton;
	private TextView restoreButton;
	private TextView shareButton;
	
	/*topBar*/
	private View topBarView;
	public PopupWindow topBarPopupWindow;
	private LinearLayout topActionView;
	private TextView selectedCountView;
	private ImageButton popupBackButton;
	private TextView selectAllView;
	private LinearLayout contentLayout;
	
	/**
	 * Dispatches by view id; upload runs only when a network is available, otherwise a toast is
	 * shown.
	 */
	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.title_left:
				// 返回操作
				navigateBack();
				break;
			case R.id.pup_title_left:
				exitSelectMode();
				break;
				
			case R.id.pup_title_right:
				// 全选、反选
				toggleSelectAll();
				break;
				
			case R.id.fileAlbumDel:
			    MobclickAgent.onEvent(getBaseContext(), "clouddownload_edit_destroy");
				// 删除所选文件
				deleteSelected();
				break;
				
			case R.id.fileAlbumRename:
				// 重命名
				renameSelected();
				break;
				
			case R.id.fileAlbumRestore:
				// 还原
				Restore();
				break;
			case R.id.fileAlbumRemove:
				MobclickAgent.onEvent(getBaseContext(), "clouddownload_edit_move");
				// 移动
				moveSelected();
				break;
			case R.id.fileAlbumCloud:
				MobclickAgent.onEvent(getBaseContext(), "clouddownload_edit_uploaded_to_cloud");
				if (BaseActivity.isNetworkAvailable(getBaseContext())) {
					// 上传到网盘
					uploadSelected();
				} else {
					showToast(R.string.network_error);
				}
			
				break;
            case R.id.btnAlbumShare:
                toshare();
                break;
			}
		}
	};
	
	@Override
	protected int getContentView() {
		return R.layout.activity_cloud_album_list;
	}

	@Override
	protected void onCreateView(View view) {
		backButton = (ImageButton) view.findViewById(R.id.title_left);
        titleView = (TextView) view.findViewById(R.id.title_center);
        addButton = (ImageButton) view.findViewById(R.id.title_right);
        titleView.setText(R.string.str_download_cloud);
        addButton.setImageResource(R.drawable.ic_newfile);
        addButton.setVisibility(View.GONE);
        backButton.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);
        
        tipView = (TextView) view.findViewById(R.id.tip_info);
		listView = (ListView) view.findViewById(R.id.grid_view);
		
		contentLayout = (LinearLayout) view.findViewById(R.id.linearlayout);
		
		// When the folder exists, currentPath starts at the root's parent, equal to
		// rootParentPath, so back at the root finishes. Without it currentPath stays null, which
		// navigateBack also treats as the root.
		File cloudDir = UserSafeboxUtil.getSafeboxDir(SafeType.CLOUD);
		if (cloudDir.exists()) {
			 rootPath = cloudDir.getPath();
			 rootParentPath=new File(rootPath).getParent();
	 		 currentPath=new File(rootPath).getParent();
		}
		adapter = new FileListAdapter(this);
		listView.setAdapter(adapter);
		listView.setEmptyView(findViewById(R.id.emptyListView));
		
		// After the dialog finishes a create, rename or delete, the list is reloaded from disk and
		// selection mode is left.
		fileOperator = new NewFileDialog(this, new PathSelectCallback() {
			
			@Override
			public void onComplete() {
				initData();
				exitSelectMode();
			}

			@Override
			public void onPathSelected(String destPath) {
				
			}

        });
        // Replaces the clickListener set on addButton above, so tapping it opens the create dialog
        // for the current folder.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileOperator.showCreate(SafeType.CreateFile, currentEntity);
            }
        });
		
		bottomBarView=view.findViewById(R.id.view_bottomclouddown_edit);
		topBarView=view.findViewById(R.id.view_topclouddown_edit);
		
		pathContainer=(ViewGroup) findViewById(R.id.viewgroup_info_viewGroup);
		pathContainer.setBackgroundResource(R.color.white_text_color);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		// Both action bars are inflated once here; a new PopupWindow wraps them each time
		// selection mode is entered.
		bottomActionView=(LinearLayout) inflater.inflate(R.layout.clouddown_bar_bottom_action, null);
		topActionView=(LinearLayout) inflater.inflate(R.layout.clouddown_bar_top_action, null);
		selectedCountView=(TextView) topActionView.findViewById(R.id.pup_title_center);
		popupBackButton=(ImageButton) topActionView.findViewById(R.id.pup_title_left);
		selectAllView=(TextView) topActionView.findViewById(R.id.pup_title_right);
		popupBackButton.setOnClickListener(clickListener);
		selectAllView.setOnClickListener(clickListener);
		
		renameButton=(TextView)bottomActionView.findViewById(R.id.fileAlbumRename);
		uploadButton=(TextView)bottomActionView.findViewById(R.id.fileAlbumCloud);
		deleteButton=(TextView)bottomActionView.findViewById(R.id.fileAlbumDel);
		moveButton=(TextView)bottomActionView.findViewById(R.id.fileAlbumRemove);
		restoreButton=(TextView)bottomActionView.findViewById(R.id.fileAlbumRestore);
        shareButton = (TextView) bottomActionView.findViewById(R.id.btnAlbumShare);
		moveButton.setOnClickListener(clickListener);
		restoreButton.setOnClickListener(clickListener);
		renameButton.setOnClickListener(clickListener);
		uploadButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
		
		
		// Root breadcrumb and starting folder; currentEntity must be set before initData, which
		// reads its path.
		SafeboxEntity entity = new SafeboxEntity();
		entity.setItemPath(rootPath);
		entity.setItemName(getResources().getString(R.string.str_download_cloud));
		pathEntities.add(entity);
		this.currentEntity=entity;
		setTopFilePath();
		reset();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onHttpStart(int responseCode) {
		
	}

	@Override
	protected void onHttpLoading(int responseCode, long count, long current,
			boolean progress) {
		
	}

	@Override
	protected void onHttpSuccess(int responseCode, String responseString) {
		
	}

	@Override
	protected void onHttpFailure(int responseCode, String responseString) {
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		/**umeng*/
	    MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		/**umeng*/
		MobclickAgent.onResume(this);
		reset();
		// Example: lastOpenedPath "/s/cloud/a.pdf" gives "/s/cloud/temp", which is removed through
		// FileUtil.deleteFile if it exists.
		String tempDirPath= new File(lastOpenedPath).getParent()+"/temp";
		File tempDir = new File(tempDirPath);
		if (tempDir != null && tempDir.exists()) {
			FileUtil.deleteFile(tempDir, true);
		}
		
		// Reloading on every resume picks up changes made in other screens such as move, restore
		// or upload.
		initData();
		exitSelectMode();
	}
	
	/**
	 * Reloads the current folder and clears any selection.
	 */
	public void refreshRestoreData(){
		initData();
		exitSelectMode();
	}
	
	/**
	 * Deletes every file in selectedFiles, then reloads while keeping the current selection mode.
	 */
	public void refreshRestoreStopData(){
		for (File file:selectedFiles) {
			FileUtil.deleteFile(file, true);
		}
		initData();
	}
	
	private void reset() {
	}

	/**
	 * Rebuilds the list from currentEntity's path and reinstalls both item listeners on each call.
	 * The listeners read the entities field at click time, so they always see the list loadFiles
	 * stored last.
	 */
	public void initData(){
		entities.clear();
		adapter.checkedFiles.clear();
		entities = loadFiles(new File(currentEntity.getItemPath()));
		Collections.sort(entities, UserSafeboxUtil.SAFEBOX_COMPARATOR);
		adapter.setData(entities);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In selection mode a tap only toggles the entry's check flag, mirrors it on the
				// row's checkbox and refreshes the buttons.
				if (adapter.selectMode) {
					SafeboxEntity item=entities.get(position);
					entities.get(position).setItemIsCheck(!item.isItemIsCheck());
					FileListAdapter.ViewHolder holder=(FileListAdapter.ViewHolder) view.getTag();
					holder.checkBox.setChecked(entities.get(position).isItemIsCheck());
					changeBtnStatus();
					return;
				}
				SafeboxEntity item = entities.get(position);
				File file = new File(item.getItemPath());
				// Opening a folder makes it current and rebuilds the breadcrumbs; currentPath
				// becomes its parent so back returns here.
				if (file.isDirectory()) {
						adapter.checkedFiles.clear();
						entities.clear();
					entities = loadFiles(file);
					Collections.sort(entities, UserSafeboxUtil.SAFEBOX_COMPARATOR);
					adapter.setData(entities);
					SafeboxEntity itemEntity = new SafeboxEntity();
					itemEntity.setItemPath(file.getPath());
					currentEntity=itemEntity;
					setPathNameToTop(file.getPath());
					currentPath=file.getParent();
				} else {
                    String format = FileUtil.getMimeType(file);

					// The pager gets the tapped image's position among images only. Example:
					// entries [dir, a.jpg, b.txt, c.png], tap position 3: a.jpg counts 0, c.png
					// matches with count 1, so index is 1.
					if (format.equals("image/jpeg") || format.equals("image/png")) {//如果是单个Bitmap
						Intent picIntent = new Intent(CloudAlbumListActivity.this, ImagePagerActivity.class);
						picIntent.putExtra("image_entitie", currentEntity);
						picIntent.putExtra("from", "CLOUD");
						
						int index = 0, count = 0;
						for (int i = 0; i < entities.size(); i++) {
							File mFile = new File(entities.get(i).getItemPath());
							if (FileUtil.getMimeType(mFile).equals("image/jpeg") || FileUtil.getMimeType(mFile).equals("image/png")) {
								if (i == position) {
									index = count;
								}
								count++;
							}
						}
						picIntent.putExtra("image_index", index);
						startActivity(picIntent);
					}else {
	                    // Other files open in an external app; the path is kept so onResume can
	                    // clear the temp folder beside it.
	                    lastOpenedPath = file.getPath();
						FileUtil.openFile(file, CloudAlbumListActivity.this);
					}
					
				}
			}
		});
		
		tipView.setText(getResources().getString(R.string.str_encrypted_object) + "（" + entities.size() + "）");
		
		// A long press outside selection mode checks the pressed entry and enters selection mode;
		// returning true consumes the event so the item click does not also fire.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
                MobclickAgent.onEvent(getBaseContext(), "clouddownload_longpress");
				if (!adapter.selectMode) {
					FileListAdapter.ViewHolder holder=(FileListAdapter.ViewHolder) view.getTag();
					holder.checkBox.setChecked(true);
					selectionMode = 1;
					entities.get(position).setItemIsCheck(true);
					CheckBox cb = (CheckBox) view.findViewById(R.id.cbSelect);
					cb.setChecked(true);
					enterSelectMode();
					changeBtnStatus();
				}
				return true;
			}
		});
	}

	/**
	 * Builds breadcrumbs by removing rootPath from path and splitting the remainder. Example:
	 * rootPath "/s/cloud", path "/s/cloud/a/b" gives "/a/b", split into ["", "a", "b"]; the loop
	 * starts at 1, giving "a" at "/s/cloud/a" and "b" at "/s/cloud/a/b".
	 */
	public void setPathNameToTop(String path) {
		pathEntities.clear();
		SafeboxEntity entity=new SafeboxEntity();
		entity.setItemPath(rootPath);
        entity.setItemName(getString(R.string.str_cloud_download));
		pathEntities.add(entity);
		String relativePath=path.replace(rootPath, "");
		String crumbPrefix=rootPath+"/";
		if (relativePath==null||relativePath.equals("")) {
		}else {
			String[] names=relativePath.split("/");
			for (int i = 1; i < names.length; i++) {
				SafeboxEntity e=new SafeboxEntity();
				e.setItemName(names[i]);
				e.setItemPath(crumbPrefix+names[i]);
				crumbPrefix=crumbPrefix+names[i]+"/";
				pathEntities.add(e);
			}
		}
		setTopFilePath();
	}
	
	/**
	 * Makes one TextView per breadcrumb, with its folder path stored as the view tag. Tapping one
	 * loads that folder, makes it current and sets currentPath to its parent, so back then goes up
	 * from there.
	 */
	public void setTopFilePath(){
		pathContainer.removeAllViews();
		for (SafeboxEntity e : pathEntities) {
			TextView mTv=new TextView(this);
			mTv.setMaxLines(2);
			mTv.setTextSize(14f);
			Drawable pathDrawable = getResources().getDrawable(R.drawable.file_folder_indecator);
			pathDrawable.setBounds(5, 0, pathDrawable.getMinimumWidth(),pathDrawable.getMinimumHeight());
			mTv.setCompoundDrawables(null, null, pathDrawable, null);
			mTv.setGravity(Gravity.CENTER);
			mTv.setTag(e.getItemPath());
			mTv.setBackgroundResource(R.color.white_text_color);
			mTv.setText(e.getItemName());
			mTv.setPadding(10, 0, 10, 0);
			pathContainer.addView(mTv);
			mTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String path=(String) v.getTag();
					if (path!=null) {
						entities  = loadFiles(new File(path));
						Collections.sort(entities, UserSafeboxUtil.SAFEBOX_COMPARATOR);
						adapter.setData(entities);
						setPathNameToTop(path);
						SafeboxEntity itemEntity = new SafeboxEntity();
						itemEntity.setItemPath(path);
						currentEntity=itemEntity;
						currentPath=new File(path).getParent();
					}
				}
			});
		}
	}
	
	/**
	 * Collects the checked entries and picks a target folder from their safe type. PHOTO, VIDEO,
	 * RECORD and DOCS send each top-level selection to FileEncryptor with that target. Any other
	 * type goes to UserSafeboxUtil.startEncrypt with the file-by-file map. That map is built, and
	 * its subfolders created, before the switch for every type.
	 */
	public void Restore(){
		fileCount = 0;
		encryptFileMap.clear();
		selectedFiles.clear();
		ArrayList<String> listPath = new ArrayList<String>();
		ConcurrentHashMap<String, String> encryptFile = new ConcurrentHashMap<String, String>();
		
		for (SafeboxEntity e : entities) {
			if (e.isItemIsCheck()) {
				String path = e.getItemPath();
				listPath.add(path);
				selectedFiles.add(new File(path));
			}
		}

		targetPath = UserSafeboxUtil.getRestorePath(UserSafeboxUtil.getSafeType(selectedFiles));

        showToast(getString(R.string.ysx_save_to, targetPath));
		
		Map<String, String> srcFileMap = new HashMap<String, String>();
		for (File file:selectedFiles) {
			srcFileMap.put(file.getPath(), targetPath);
		}
		
		encryptFile = this.getEncryptFileMaps(listPath, targetPath);
		switch (UserSafeboxUtil.getSafeType(selectedFiles)) {
		//根据用户选择文件的类型新建文件
		case PHOTO:
		case VIDEO:
		case RECORD:
		case DOCS:
			FileEncryptor fe = new FileEncryptor(this);
			fe.encryptFiles(srcFileMap);
			break;
		default:
			UserSafeboxUtil.startEncrypt(this, encryptFile);
			break;
		}
	}
	
	/**
	 * 根据选中的文件数改变底部按钮的状态
	 * */
	public void changeBtnStatus(){
		// Enable rules: rename only with exactly one entry; share only with exactly one regular
		// file; upload only when no folder is selected; restore, delete and move with at least
		// one. With an empty folder 0 equals 0, so allSelected becomes true and the label shows
		// the cancel text.
		ArrayList<SafeboxEntity> listSelected=adapter.getSelectedItems();
		if (listSelected.size()>0) {
			boolean containFolder=false;
			for (SafeboxEntity e : listSelected) {
				if (new File(e.getItemPath()).isDirectory()) {
					containFolder=true;
					continue;
				}
			}
			if (listSelected.size() == 1) {
				File file = new File(listSelected.get(0).getItemPath());
				if(file.isFile()){
                    shareButton.setEnabled(true);
                } else {
                    shareButton.setEnabled(false);
                }
				renameButton.setEnabled(true);
			}else {
                shareButton.setEnabled(false);
				renameButton.setEnabled(false);
			}
			restoreButton.setEnabled(true);
			
			if (containFolder) {
				uploadButton.setEnabled(false);
			}else {
				uploadButton.setEnabled(true);
			}
			deleteButton.setEnabled(true);
			moveButton.setEnabled(true);
		}else {
			renameButton.setEnabled(false);
			restoreButton.setEnabled(false);
			uploadButton.setEnabled(false);
			deleteButton.setEnabled(false);
			moveButton.setEnabled(false);
            shareButton.setEnabled(false);
		}
		tipView.setText(getResources().getString(R.string.str_choose_object) + "（" + listSelected.size() + "）");
		selectedCountView.setText(getResources().getString(R.string.str_cafebox_chosen) + "（" + listSelected.size() + "）");
		if (listSelected.size()==entities.size()) {
			allSelected=true;
			this.selectAllView.setText(getResources().getString(R.string.str_cafebox_canel));
		}else {
			allSelected=false;
			this.selectAllView.setText(getResources().getString(R.string.str_cafebox_checkall));
		}
	}
	
	/**
	 * Wraps each directory entry with its path, name, size and modified time, skipping names
	 * containing ".temp" or ".info". If listFiles returns null (not a folder or unreadable), the
	 * result is empty. It also stores the result in entities and updates the count line, so
	 * callers that assign the result again only repeat that.
	 */
	private ArrayList<SafeboxEntity> loadFiles(File dir) {
		ArrayList<File> list = new ArrayList<File>();
		ArrayList<SafeboxEntity> listTemp = new ArrayList<SafeboxEntity>();
		File[] files = dir.listFiles(allFilesFilter);
		
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				list.add(files[i]);
			}
			for (File file : list) {
				SafeboxEntity entity = new SafeboxEntity();
				entity.setItemPath(file.getPath());
				entity.setItemName(file.getName());
				entity.setItemSize(FileUtil.getFileSize(file));
				entity.setIemCreateDate(file.lastModified());
				if (!new File(entity.getItemPath()).getName().contains(".temp") && !new File(entity.getItemPath()).getName().contains(".info")) {
					listTemp.add(entity);
				}
			}
		}

		entities = listTemp;
		tipView.setText(getResources().getString(R.string.str_encrypted_object) + "（" + listTemp.size() + "）");
		return listTemp;// 刷新entities
	}
	
	/************************************************************************************
	 * 列表排序策略：目录优先，然后文件名升序
	 */
	private Comparator<File> fileComparator = new Comparator<File>() {
		// A folder paired with a regular file sorts first; any other pair compares absolute paths
		// as plain, case-sensitive strings.
		public int compareFiles(File filea, File fileb) {
			if ((filea.isDirectory() && fileb.isFile()) || (fileb.isDirectory() && filea.isFile())) {
				return filea.isDirectory() ? -1 : 1;
			}
			return filea.getAbsolutePath().compareTo(fileb.getAbsolutePath());
		}

		@Override
		public int compare(File filea, File fileb) {
			return compareFiles(filea, fileb);
		}
	};
	
	/**
	 * Flattens the sources into file-to-folder entries: files map to targetPath, and each folder
	 * gets a matching subfolder under targetPath and recurses with its children. Because fileCount
	 * is shared, only the first 100 files get entries, e.g. 120 files yield 100; folders met after
	 * that are still created. The shared map is returned, even when an argument is null.
	 */
	public ConcurrentHashMap<String, String> getEncryptFileMaps(final ArrayList<String> srcPath, final String targetPath) {
		if (srcPath == null || targetPath == null)
			return encryptFileMap;
		else {
			for (String path : srcPath) {
				File f = new File(path);
  
				if (f.isFile() && f.exists()) {
					fileCount = fileCount + 1;
					if (fileCount > 100)
						return encryptFileMap;
					encryptFileMap.put(f.getPath(), targetPath);
				}
				else if (f.isDirectory() && f.exists()) {
					ArrayList<String> childPaths = new ArrayList<String>();
					String subDirPath = targetPath + "/" + f.getName();

					File subDir = new File(subDirPath);

					if (!subDir.exists()) {
						subDir.mkdirs();
					}

					File[] files = f.listFiles();
					for (File file : files) {
						childPaths.add(file.getPath());
					}

					this.getEncryptFileMaps(childPaths, subDirPath);
				}
			}
		}
		
		return encryptFileMap;
	}

	/**
	 * The top bar is one list item tall and placed at contentLayout's screen y, so it sits over
	 * the top of the content.
	 */
	protected void showTopActionBar(){
		int h=(int) getResources().getDimension(R.dimen.list_item_height);
		topBarPopupWindow=new PopupWindow(topActionView,LayoutParams.MATCH_PARENT,h);
		topBarPopupWindow.setAnimationStyle(R.style.AnimTop);
		int[] location = new int[2]; 
		contentLayout.getLocationOnScreen(location);
		topBarPopupWindow.showAtLocation(topActionView, Gravity.TOP, 0, location[1]);
		changeBtnStatus();
	}
	
	/**
	 * Shown at the window bottom, anchored to bottomBarView, which is also made visible.
	 */
	protected void showBottomActionBar(){
		
		int h=(int) getResources().getDimension(R.dimen.list_item_height);
		bottomBarPopupWindow=new PopupWindow(bottomActionView,LayoutParams.MATCH_PARENT,h);
		bottomBarPopupWindow.setAnimationStyle(R.style.AnimBottom);
		bottomBarPopupWindow.showAtLocation(bottomBarView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		
		bottomBarView.setVisibility(View.VISIBLE);
		changeBtnStatus();
	}
	
	
	/**
	 * The popup may not exist before selection mode was first entered, hence the null check.
	 */
	protected void hideBottomActionBar() {
		bottomBarView.setVisibility(View.GONE);
		if (bottomBarPopupWindow != null) {
			bottomBarPopupWindow.dismiss();
		}
	}
	
	protected void hideTopActionBar(){
		if (this.topBarPopupWindow!=null) {
			topBarPopupWindow.dismiss();
		}
	}
	
	/**
	 * Shows both bars, then flags the adapter and hands it the re-sorted list for selection
	 * display.
	 */
	private void enterSelectMode() {
		showBottomActionBar();
		showTopActionBar();
		adapter.selectMode = true;
		tipView.setText(getResources().getString(R.string.str_choose_object_default));
		Collections.sort(entities, UserSafeboxUtil.SAFEBOX_COMPARATOR);
		adapter.setSelectionData(entities);
	}

	/**
	 * Clears every check flag, resets the selection state and refreshes the buttons; the count
	 * line is then rewritten with the total entry count.
	 */
	private void exitSelectMode() {
		hideBottomActionBar();
		hideTopActionBar();
		for (SafeboxEntity entity : entities) {
			entity.setItemIsCheck(false);
		}
		allSelected = false;
		selectionMode = 0;
		changeBtnStatus();
		adapter.selectMode = false;
		titleView.setText(getResources().getString(R.string.str_download_cloud));
		tipView.setText(getResources().getString(R.string.str_choose_object) + "（" + entities.size() + "）"); 
		adapter.notifyDataSetChanged();
	}
	
	/**************************************************************************
	 * 全选、取消全选
	 */
	private void toggleSelectAll() {
		// Every entry gets the opposite of the current state, then the flag flips, so one tap
		// selects all and the next clears all.
		for (SafeboxEntity entity : entities) {
			entity.setItemIsCheck(!allSelected);
		}
		allSelected = !allSelected;
		this.selectAllView.setText(allSelected?getResources().getString(R.string.str_cafebox_canel):getResources().getString(R.string.str_cafebox_checkall));
		adapter.notifyDataSetChanged();
		changeBtnStatus();
	}
	
	/**
	 * Sends the selected paths to BoxMoveActivity; the list reloads in onResume on return.
	 */
	private void moveSelected() {
		ArrayList<String> listFilePath=new ArrayList<String>();
        ArrayList<File> selectedFiles = new ArrayList<File>();
		for (SafeboxEntity file : adapter.getSelectedItems()) {
			listFilePath.add(file.getItemPath());
            File f = new File(file.getItemPath());
            selectedFiles.add(f);
		}
		Intent intent=new Intent();
		intent.putStringArrayListExtra("souresPathFiles", listFilePath);
		intent.putExtra("MoveType", 2);
		intent.putExtra("MoveFileType", UserSafeboxUtil.DEFAULT_MOVE_FILE_TYPE);
        // This put replaces the one above under the same key, so the type derived from the
        // selected files is what gets sent.
        intent.putExtra("MoveFileType", UserSafeboxUtil.getMoveFileType(selectedFiles));
		intent.putExtra("safetye", UserSafeboxUtil.getSafeTypeValue(SafeType.FILES));
		intent.setClass(this, BoxMoveActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Uses the first item of adapter.checkedFiles; if it is empty, nothing happens.
	 */
	private void renameSelected() {
		// 只重命名第一个选中的文件
		Iterator<File> iterator = adapter.checkedFiles.iterator();
		if (iterator.hasNext()) {
			File f = iterator.next();
			fileOperator.showRename(f.getPath(), SafeType.FILES, f.getName());
		}
	}
	
	/**
	 * Passes the selected paths as a serializable list with the "upload" action and request code
	 * 63.
	 */
	private void uploadSelected() {
		ArrayList<String> migratePaths = new ArrayList<String>();
		for (SafeboxEntity file : adapter.getSelectedItems()) {
			migratePaths.add(file.getItemPath());
		}
		
		Intent intent = new Intent(this, FileRemoteActivity.class);
		intent.setAction("upload");
		Bundle bundle = new Bundle();
		bundle.putSerializable("paths", migratePaths);
        intent.putExtras(bundle);

		startActivityForResult(intent, 63);
	}
	/**
	 * Copies the selection so the dialog owns its own list; its onComplete callback reloads
	 * afterwards.
	 */
	private void deleteSelected() {
		ArrayList<SafeboxEntity> willDeleteAll=new  ArrayList<SafeboxEntity>();
		for (SafeboxEntity mFile : adapter.getSelectedItems()) {
			willDeleteAll.add(mFile);
		}
		this.fileOperator.showDelete(willDeleteAll);
	}
	
	/**
	 * Leaving selection mode takes priority over navigation. Example: root "/s/cloud" showing
	 * "/s/cloud/a/b" with currentPath "/s/cloud/a": back shows "a" and sets currentPath to
	 * "/s/cloud"; back again shows the root with currentPath "/s", equal to rootParentPath, so the
	 * next back finishes.
	 */
	private void navigateBack() {
		if (adapter.selectMode) {
			exitSelectMode();
			return;
		}
		//在根目录下
		if (currentPath == null || currentPath.equals(rootParentPath)) {
			finish();
		}else{// 去上级目录
			entities.clear();
			adapter.checkedFiles.clear();
			entities=loadFiles(new File(currentPath));
			Collections.sort(entities, UserSafeboxUtil.SAFEBOX_COMPARATOR);
			adapter.setData(entities);
			setPathNameToTop(currentPath);
			SafeboxEntity itemEntity = new SafeboxEntity();
			itemEntity.setItemPath(new File(currentPath).getPath());
			currentEntity=itemEntity;
			currentPath=new File(currentPath).getParent();
		}
		
	}

	@Override
	public void onBackPressed() {
		navigateBack();
	}
	
	/**
	 * Gathers the checked entries and passes them to UserSafeboxUtil.shareFiles with the share
	 * directory and their safe type; it refills the shared selectedFiles field.
	 */
	public void toshare(){
		selectedFiles.clear();
		ArrayList<SafeboxEntity> listFile = new ArrayList<SafeboxEntity>();

		for (SafeboxEntity e : entities) {
			if (e.isItemIsCheck()) {
				File file = new File(e.getItemPath());
				listFile.add(e);
				selectedFiles.add(file);
			}
		}
        UserSafeboxUtil.shareFiles(this, UserSafeboxUtil.getDirectory(AppConfig.SHARE_DIR), listFile, UserSafeboxUtil.getSafeType(selectedFiles));
	}
}

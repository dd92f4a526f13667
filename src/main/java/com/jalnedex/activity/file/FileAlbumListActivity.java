/*
 * Shows the files kept in the app's safebox folder for the file category and lets the user browse
 * its subfolders, either by tapping rows or through a breadcrumb bar of folder names. An edit mode
 * adds check boxes and a button panel for restoring, sharing, renaming, uploading, deleting and
 * moving the checked items; a long press instead opens a popup that acts on the single pressed
 * row. The shared state is the current listing in entities, the folder shown in currentEntity, and
 * parentPath and rootParentPath for back navigation. encryptFileMap and fileCount collect
 * source-to-destination pairs when files are added or restored. onCreateView must build the views,
 * adapter and dialog before onResume calls initData, which lists the current folder and attaches
 * the row listeners.
 */
package com.jalnedex.activity.file;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.adapter.FileListAdapter;
import com.jalnedex.activity.picture.ImagePagerActivity;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.config.AppConfig;
import com.jalnedex.cryptography.FileEncryptor;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.util.FileUtil;
import com.jalnedex.util.PopupPositionUtil;
import com.jalnedex.util.PathSelectCallback;
import com.jalnedex.view.NewFileDialog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 隐私文件
 */
public class FileAlbumListActivity extends BaseNetActivity {

    /**
     * Rejects hidden files and any name starting with a dot, so listEntities never shows such
     * entries.
     */
    private final static FileFilter VISIBLE_FILE_FILTER = new FileFilter() {
        public boolean accept(File file) {
            return !(file.isHidden() || file.getName().startsWith("."));
        }
    };
    /**
     * Static, so it is shared by every instance. It starts as "/" and refreshData replaces it with
     * the safebox folder path when that folder exists. setPathNameToTop strips it from a path to
     * build the breadcrumbs.
     */
    private static String rootPath = "/";

    private ImageButton titleLeft;
    private Button editButton;
    private Button renameButton;
    private Button shareButton;
    private Button restoreButton;
    private Button cloudButton;
    private Button deleteButton;
    private Button removeButton;
    private LinearLayout addLayout;
    private Button addFileButton;
    private TextView titleCenter;
    private ListView listView;
    private TextView tipInfo;
    private FileListAdapter adapter;
    private LinearLayout addFilesLayout;
    private PopupWindow popupWindow;
    private LinearLayout editBtnArea;
    private SharedPreferences preferences;
    /**
     * Paths returned by the file selector in the last result. They stay null until
     * handleResultPaths receives data, and refreshencryptStopData deletes these paths.
     */
    private ArrayList<String> selectedPaths;
    private TextView checkAllText;
    private ImageButton titleRight;
    private ViewGroup pathViewGroup;
    private NewFileDialog newFileDialog;
    /**
     * The listing of the folder now shown. listEntities assigns a new list to this field, and the
     * row listeners read the field on each event, so they always act on the latest listing.
     */
    private ArrayList<SafeboxEntity> entities = new ArrayList<SafeboxEntity>();
    private ArrayList<SafeboxEntity> fileEntities = new ArrayList<SafeboxEntity>();
    private RelativeLayout actionBar;
    /**
     * Parent of the folder shown. navigateBack reloads this folder, or closes the screen once it
     * equals rootParentPath.
     */
    private String parentPath;
    private String rootParentPath;
    private SafeboxEntity currentEntity;
    /**
     * Index in entities of the row that was long-pressed. The popup buttons, Restore1 and toshare1
     * all read it.
     */
    private int popupPosition;
    private boolean isAllChecked = false;
    private ArrayList<SafeboxEntity> pathEntities = new ArrayList<SafeboxEntity>();
    private String openedFilePath = "";
    /**
     * Puts folders before files and otherwise orders by absolute path. For example, folder "/s/b"
     * against file "/s/a" gives -1, so the folder comes first.
     */
    private Comparator<File> fileComparator = new Comparator() {

        public int compareFiles(File f1, File f2) {
            // True only when exactly one of the two is a folder and the other is a regular file.
            if ((f1.isDirectory() && f2.isFile())
                    || (f2.isDirectory() && f1.isFile())) {
                if (f1.isDirectory()) {
                    return -1;
                } else {
                    return 1;
                }
            } else {
                return f1.getAbsolutePath().compareTo(f2.getAbsolutePath());
            }
        }

        @Override
        public int compare(Object object1, Object object2) {
            return compareFiles((File) object1, (File) object2);
        }
    };

    protected void onDestroy() {
        super.onDestroy();
    }

    private SharedPreferences userPreferences;
    /**
     * Accumulator that getEncryptFileMaps fills with source path to target folder pairs, and the
     * same map is what it returns. Callers clear it first, or entries from an earlier run would be
     * kept.
     */
    private ConcurrentHashMap<String, String> encryptFileMap = new ConcurrentHashMap<String, String>();
    /**
     * Counts files added to encryptFileMap across recursive calls. Above 100 the operation is
     * refused with a toast.
     */
    private int fileCount = 0;
    private String restorePath = null;
    /**
     * Files chosen for the last restore or share. getSafeType reads it to pick a restore folder or
     * share type, and refreshRestoreStopData deletes these files.
     */
    final ArrayList<File> restoreFiles = new ArrayList<File>();


    /**
     * One listener serves the title bar, the edit panel and the popup buttons, and it dispatches
     * on the view id. Each popup case dismisses the popup before acting.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.title_left:
                    navigateBack();
                    break;
                case R.id.ibEditBegin:

                    MobclickAgent.onEvent(getBaseContext(), "file_edit");
                    // The same edit button both enters and leaves edit mode, depending on the
                    // adapter's current flag.
                    if (adapter.isEditMode)
                        exitEditMode();
                    else
                        enterEditMode();
                    break;
                case R.id.btnAlbumRestore:
                    MobclickAgent.onEvent(getBaseContext(), "file_edit_restore");
                    Restore();
                    break;

                case R.id.btnAlbumShare:
                    toshare();
                    break;
                case R.id.btnAlbumRename:
                    MobclickAgent.onEvent(getBaseContext(), "forgetpwd");
                    // Rename, cloud upload and move act on the adapter's selection, while restore,
                    // delete and share read the check flags on entities.
                    UserSafeboxUtil.renameFile(newFileDialog, adapter.selectedItems, UserSafeboxUtil.SafeType.FILES);
                    break;
                case R.id.btnAlbumCloud:

                    MobclickAgent.onEvent(getBaseContext(), "file_edit_uploaded_to_cloud");
                    UserSafeboxUtil.uploadToCloud(FileAlbumListActivity.this, adapter.selectedItems);

                    break;
                case R.id.btnAlbumDel:
                    MobclickAgent.onEvent(getBaseContext(), "file_edit_destroy");
                    // Receives the whole listing, not only the checked subset.
                    UserSafeboxUtil.deleteFiles(newFileDialog, entities);
                    break;
                case R.id.pop_btn_remove:

                    if (popupWindow != null)
                        popupWindow.dismiss();
                    UserSafeboxUtil.moveItem(FileAlbumListActivity.this, entities, popupPosition, UserSafeboxUtil.SafeType.FILES);

                    break;
                case R.id.pop_btn_cloud:
                    if (popupWindow != null)
                        popupWindow.dismiss();
                    UserSafeboxUtil.uploadItemToCloud(FileAlbumListActivity.this, popupPosition, entities);
                    break;

                case R.id.pop_btn_del:
                    if (popupWindow != null)
                        popupWindow.dismiss();
                    UserSafeboxUtil.deleteItem(newFileDialog, popupPosition, entities);
                    break;


                case R.id.pop_btn_add:
                    if (popupWindow != null)
                        popupWindow.dismiss();

                    Restore1();
                    break;
                case R.id.btnFileRemove:
                    MobclickAgent.onEvent(getBaseContext(), "file_edit_move");
                    UserSafeboxUtil.moveFiles(FileAlbumListActivity.this, adapter.getCheckedItems(), UserSafeboxUtil.SafeType.FILES);
                    break;
                case R.id.pop_btn_rename:

                    if (popupWindow != null)
                        popupWindow.dismiss();
                    UserSafeboxUtil.renameItem(newFileDialog, popupPosition, entities, UserSafeboxUtil.SafeType.FILES);


                    break;


                case R.id.pop_btn_share:
                    if (popupWindow != null)
                        popupWindow.dismiss();
                    toshare1();

                    break;
                case R.id.tv_edit_checkall:
                    toggleCheckAll();
                    break;
                case R.id.btn_addfile:
                    // Request code 1 is the one onActivityResult passes to handleResultPaths. The
                    // current folder goes along as the destination.
                    startActivityForResult(new Intent(FileAlbumListActivity.this, FileListSelecterActivity.class)
                            .putExtra("thisSafeboxEntity", currentEntity), 1);
                    break;
                // Both the title-bar button and the add-files area open the create-file dialog for
                // the current folder.
                case R.id.title_right:
                case R.id.ll_addfiles:
                    newFileDialog.show(UserSafeboxUtil.SafeType.CreateFile, currentEntity);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Restores every checked item to a folder chosen from the type of the checked files, and shows
     * that folder in a toast before any work starts. Photo, video, record and docs types send a
     * plain map of each item to the restore folder to FileEncryptor. Any other type sends the
     * recursively expanded map to decryptFiles, unless it holds more than 100 files.
     */
    public void Restore() {
        fileCount = 0;
        encryptFileMap.clear();
        restoreFiles.clear();
        ArrayList<String> paths = new ArrayList<String>();
        for (SafeboxEntity entity : entities) {
            if (entity.isItemIsCheck()) {
                paths.add(entity.getItemPath());
                restoreFiles.add(new File(entity.getItemPath()));
                continue;
            }
        }
        // 显示提示信息
        restorePath = UserSafeboxUtil.getRestorePath(UserSafeboxUtil.getSafeType(restoreFiles));
        showToast(getString(R.string.ysx_save_to, restorePath));
        Map<String, String> map = new HashMap<String, String>();
        for (File f : restoreFiles) {
            map.put(f.getPath(), restorePath);
        }
        // Runs for every type, so it creates the matching subfolders under restorePath even when
        // FileEncryptor is used. It also sets fileCount, which the default branch checks.
        ConcurrentHashMap<String, String> fileMaps = getEncryptFileMaps(paths, restorePath);
        switch (UserSafeboxUtil.getSafeType(restoreFiles)) {
            case PHOTO:
            case VIDEO:
            case RECORD:
            case DOCS:
                FileEncryptor fileEncryptor = new FileEncryptor(FileAlbumListActivity.this);
                fileEncryptor.decrypt(map);

                break;
            default:
                // getEncryptFileMaps stops counting at 101, so any value above 100 means the
                // expansion was cut short and nothing is decrypted.
                if (fileCount > 100) {
                    showToast(getResources().getString(R.string.str_file_toomuch));
                    return;
                }
                UserSafeboxUtil.decryptFiles(FileAlbumListActivity.this, fileMaps);
                break;

        }

    }

    /**
     * 处理回调路径
     */
    private void handleResultPaths(Intent data) {
        // Resets the counter and the map before building a new one. A null intent or an empty path
        // list returns quietly, and any exception is only logged.
        try {
            fileCount = 0;
            encryptFileMap.clear();
            ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>();
            if (data == null) {
                return;
            }
            selectedPaths = data.getStringArrayListExtra("paths");
            if (selectedPaths == null || selectedPaths.size() <= 0)
                return;
            // Every selected path maps into the folder shown now. For example, picking "/sd/a.txt"
            // while in "/safe/f" maps "/sd/a.txt" to "/safe/f", and a picked folder is rebuilt
            // beneath "/safe/f".
            map = getEncryptFileMaps(selectedPaths,
                    currentEntity.getItemPath());
            if (fileCount > 100) {

                showToast(getResources().getString(R.string.str_file_toomuch));

                return;
            }
            UserSafeboxUtil.encryptFiles(FileAlbumListActivity.this, map);

        } catch (Exception e) {
            Log.e("FileAlbumList", "" + e);
        }

    }


    /**
     * Back goes through three cases in order: leave edit mode, close the screen at the root, or go
     * up one folder. For example, with root "/s/files" and the user in "/s/files/a/b", parentPath
     * is "/s/files/a". One back lists that folder and sets parentPath to "/s/files". A second back
     * lists the root and sets parentPath to "/s", which equals rootParentPath, so the next back
     * finishes.
     */
    private void navigateBack() {

        if (adapter.isEditMode) {
            exitEditMode();
        } else if (parentPath.equals(rootParentPath)) {
            finish();
        } else {
            entities.clear();
            adapter.selectedItems.clear();
            entities = listEntities(new File(parentPath));
            adapter.setData(entities);
            setPathNameToTop(parentPath);
            SafeboxEntity entity = new SafeboxEntity();
            entity.setItemPath(new File(parentPath).getPath());
            currentEntity = entity;
            // Moves parentPath one level up only after the folder has been shown, so the next back
            // press goes one level further.
            parentPath = new File(parentPath).getParent();

        }


    }

    public void initDefault() {

        preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        // The per-user preferences file is named by the value stored under "chivalrous_num" in the
        // shared "preferences" file.
        userPreferences = getSharedPreferences(
                preferences.getString("chivalrous_num", ""),
                MODE_PRIVATE);
    }


    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reloads the listing each time the screen returns to the foreground, for example after
        // the selector or an external viewer, and it always leaves edit mode. exitEditMode calls
        // initData as well, so the folder is listed twice.
        initData();
        exitEditMode();

    }

    public void refreshRestoreData() {
        initData();
        exitEditMode();
    }

    /**
     * Deletes every file in restoreFiles, which are the safebox items picked for the last restore,
     * and then relists the folder.
     */
    public void refreshRestoreStopData() {
        for (File f : restoreFiles) {
            FileUtil.delete(f, true);
        }

        initData();
    }

    /**
     * Removes the given path and relists the current folder.
     */
    public void refreshencryptData(String key) {

        deletePath(key);
        if (key != null) {
            deletePath(key);
        }

        initData();
    }

    /**
     * Deletes recursively through FileUtil, then tries a plain delete if the path still exists. A
     * missing path is left alone.
     */
    private void deletePath(String path) {
        File f = new File(path);
        if (f.exists()) {
            FileUtil.delete(f, true);
            if (f.exists())
                f.delete();
        }

    }

    /**
     * Deletes the original paths picked in the selector. It does not relist the folder.
     */
    public void refreshencryptStopData() {


        for (String path : selectedPaths) {
            File f = new File(path);
            FileUtil.delete(f, true);
        }

    }

    private void exitEditMode() {

        // Runs for its button states and for recomputing isAllChecked. The title and tip text it
        // sets are overwritten below.
        changeBtnStatus();
        adapter.isEditMode = false;
        // 还原默认状态
        editButton.setVisibility(View.VISIBLE);
        editBtnArea.setVisibility(View.GONE);
        checkAllText.setVisibility(View.GONE);

        titleRight.setVisibility(View.VISIBLE);
        addLayout.setVisibility(View.VISIBLE);
        titleCenter.setText(getResources().getString(R.string.str_private_file));
        actionBar.setBackgroundResource(R.drawable.bg_common_actionbar);

        Drawable leftDrawable = getResources().getDrawable(R.drawable.ic_editing);
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        editButton.setCompoundDrawables(leftDrawable, null, null, null);


        editButton.setText(getResources().getString(R.string.ysx_ui_edit));
        titleLeft.setImageResource(R.drawable.ic_back_arraw);
        tipInfo.setText(getResources().getString(R.string.str_encrypted_object) + "（" + entities.size() + "）");
        adapter.notifyDataSetChanged();
        // Rebuilds the listing, which also clears the adapter's selection, so no checks carry over
        // out of edit mode.
        initData();
    }

    /**
     * Sets every row to the opposite of the current flag and then flips the flag. For example,
     * with nothing checked the flag is false, so every row becomes checked and the label switches
     * to cancel. changeBtnStatus then derives the flag again from the checked count.
     */
    private void toggleCheckAll() {

        for (SafeboxEntity entity : entities) {
            entity.setItemIsCheck(!isAllChecked);
        }
        isAllChecked = !isAllChecked;
        checkAllText.setText(isAllChecked ? getResources().getString(R.string.str_cafebox_canel) : getResources().getString(R.string.str_cafebox_checkall));
        adapter.notifyDataSetChanged();
        changeBtnStatus();
    }


    /**
     * Lists the visible children of a folder, skipping folders whose name contains ".temp". Each
     * entry gets its path, name, size and modified time. A null listing, such as for a path that
     * is not a folder, gives an empty list. It also shows the edit button only when there are
     * items, stores the result in entities and updates the count text.
     */
    private ArrayList<SafeboxEntity> listEntities(File folder) {

        ArrayList<File> files = new ArrayList<File>();
        ArrayList<SafeboxEntity> items = new ArrayList<SafeboxEntity>();
        File[] fs = folder.listFiles(VISIBLE_FILE_FILTER);
        ArrayList<SafeboxEntity> entityBuffer = new ArrayList<SafeboxEntity>();
        if (fs != null) {

            for (int i = 0; i < fs.length; i++) {
                entityBuffer.clear();
                File f = fs[i];
                files.add(f);
            }

            for (File f : files) {
                SafeboxEntity entity = new SafeboxEntity();
                entity.setItemPath(f.getPath());
                entity.setItemName(f.getName());
                entity.setItemSize(FileUtil.getFileSize(f));
                entity.setIemCreateDate(f.lastModified());

                if (new File(entity.getItemPath()).isDirectory() && new File(entity.getItemPath()).getName().contains(".temp")) {
                    continue;
                }
                items.add(entity);
            }
        }
        if (items.size() > 0) {
            editButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
        }

        if (folder.getPath().equals(
                UserSafeboxUtil.getSafeboxDir(UserSafeboxUtil.SafeType.FILES).getPath())) {

        }
        // A side effect: the field is replaced here, so callers that also assign the returned list
        // get the same object.
        entities = items;
        tipInfo.setText(getResources().getString(R.string.str_encrypted_object) + "（" + items.size() + "）");
        return items;
    }

    /**
     * Rebuilds the listing for currentEntity. If that folder no longer exists, entities stays as
     * the cleared list. The row listeners are set again on each call and replace the previous
     * ones.
     */
    public void initData() {
        entities.clear();
        adapter.selectedItems.clear();
        File rootFile = new File(currentEntity.getItemPath());
        if (rootFile.exists()) {
            entities = listEntities(new File(currentEntity.getItemPath()));
            if (entities.size() > 0) {
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.GONE);
            }
        }
        Collections.sort(entities, UserSafeboxUtil.ENTITY_COMPARATOR);
        adapter.setData(entities);
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {


                // In edit mode a tap flips the row's check flag and updates that row's check box
                // through its ViewHolder tag, without redrawing the whole list.
                if (adapter.isEditMode) {

                    //取反原来的值
                    SafeboxEntity ety = entities.get(position);
                    boolean entity = ety.isItemIsCheck();
                    entities.get(position).setItemIsCheck(!entity);
                    ((FileListAdapter.ViewHolder) view.getTag()).checkBox
                            .setChecked(entities.get(position).isItemIsCheck());

                    changeBtnStatus();
                } else {
                    File f = new File(entities.get(position).getItemPath());
                    // Tapping a folder descends into it: the listing, breadcrumbs, currentEntity
                    // and parentPath all move to the new folder.
                    if (f.isDirectory()) {
                        adapter.selectedItems.clear();
                        entities.clear();
                        entities = listEntities(f);
                        Collections.sort(entities, UserSafeboxUtil.ENTITY_COMPARATOR);
                        adapter.setData(entities);
                        SafeboxEntity entity = new SafeboxEntity();
                        entity.setItemPath(f.getPath());
                        currentEntity = entity;
                        setPathNameToTop(f.getPath());
                        parentPath = f.getParent();

                    } else if (FileUtil.getMimeType(f).equals("image/jpeg") || FileUtil.getMimeType(f).equals("image/png")) {

                        Intent intent = new Intent(FileAlbumListActivity.this, ImagePagerActivity.class);
                        // The folder entity is passed here, not the tapped file.
                        intent.putExtra("image_entitie", currentEntity);
                        int index = 0;
                        int currentTempIndex = -1;
                        for (int i = 0; i < entities.size(); i++) {
                            File entryFile = new File(entities.get(i).getItemPath());
                            if (FileUtil.getMimeType(entryFile).equals("image/jpeg") || FileUtil.getMimeType(entryFile).equals("image/png")) {
                                //计算位置
                                if (i == position) {
                                    index = currentTempIndex + 1;
                                }
                                currentTempIndex++;
                            }

                        }
                        intent.putExtra("image_index", index);
                        startActivity(intent);

                    } else {

                        // Any other file type is handed to FileUtil.openFile.
                        openedFilePath = f.getPath();
                        FileUtil.openFile(f, FileAlbumListActivity.this);

                    }
                }
            }


        });
        tipInfo.setText(getResources().getString(R.string.str_encrypted_object) + "（" + entities.size() + "）");
        // Only works outside edit mode. It clears every check flag before opening the popup and
        // returns true so the press is consumed.
        listView.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {


            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(getBaseContext(), "file_longpress");
                if (!adapter.isEditMode) {
                    for (SafeboxEntity entity : entities) {
                        entity.setItemIsCheck(false);
                    }

                    showEditPopup(view, position);

                }
                return true;
            }
        });
    }

    /**
     * Stores the row index for the popup buttons and routes every button through clickListener.
     * The add button is relabelled and given the restore icon, so it triggers Restore1. Share is
     * shown only when the row is a regular file.
     */
    private void showEditPopup(View view, final int position) {
        popupPosition = position;
        View contentView = LayoutInflater.from(getBaseContext()).inflate(R.layout.pop_layout_edit, null);
        Button btnRemove = (Button) contentView.findViewById(R.id.pop_btn_remove);
        Button btnRename = (Button) contentView.findViewById(R.id.pop_btn_rename);
        Button btnCloud = (Button) contentView.findViewById(R.id.pop_btn_cloud);
        Button btndel = (Button) contentView.findViewById(R.id.pop_btn_del);
        Button btnadd = (Button) contentView.findViewById(R.id.pop_btn_add);
        Button btnShare = (Button) contentView.findViewById(R.id.pop_btn_share);


        btnRemove.setOnClickListener(clickListener);
        btnRename.setOnClickListener(clickListener);
        btnCloud.setOnClickListener(clickListener);
        btndel.setOnClickListener(clickListener);
        btnadd.setOnClickListener(clickListener);
        btnShare.setOnClickListener(clickListener);

        btnadd.setVisibility(View.VISIBLE);
        btnRemove.setVisibility(View.VISIBLE);
        btnRename.setVisibility(View.VISIBLE);
        btnCloud.setVisibility(View.VISIBLE);
        btndel.setVisibility(View.VISIBLE);


        if (new File(entities.get(position).getItemPath()).isFile()) {
            btnShare.setVisibility(View.VISIBLE);
        } else {
            btnShare.setVisibility(View.GONE);
        }


        btnadd.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.button_file_restore), null, null);
        btnadd.setText(getString(R.string.file_restore));
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setTouchable(true);
        // A background drawable is set so the popup can be dismissed by a touch outside it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // The popup's coordinates are computed from the pressed row and the inflated content.
        int[] popXY = PopupPositionUtil.getPopupPosition(view, contentView);

        popupWindow.showAtLocation(view, Gravity.START
                | Gravity.TOP, popXY[0], popXY[1]);

    }

    /**
     * Builds the breadcrumb entries from the root down to the given folder. For example, with root
     * "/s/files" and path "/s/files/a/b", the remainder "/a/b" splits into ["", "a", "b"]. The
     * loop starts at 1 to skip the empty piece, giving "/s/files/a" and then "/s/files/a/b". At
     * the root the remainder is empty, so only the root entry remains.
     */
    public void setPathNameToTop(String pathName) {
        pathEntities.clear();
        SafeboxEntity rootEntity = new SafeboxEntity();
        rootEntity.setItemPath(rootPath);
        rootEntity.setItemName(getResources().getString(R.string.str_my_file));
        pathEntities.add(rootEntity);
        String remaindPathName = pathName.replace(rootPath, "");
        String destinationPathName = rootPath + "/";
        if (remaindPathName == null || remaindPathName.equals("")) {

        } else {
            String partPathName[] = remaindPathName.split("/");
            for (int i = 1; i < partPathName.length; i++) {
                SafeboxEntity item = new SafeboxEntity();
                item.setItemName(partPathName[i]);
                item.setItemPath(destinationPathName + partPathName[i]);
                destinationPathName += partPathName[i] + "/";
                pathEntities.add(item);
            }
        }
        setTopFilePath();
    }

    /**
     * Replaces the bar's views with one TextView per breadcrumb, each tagged with its folder path.
     * Tapping one lists that folder and moves currentEntity, parentPath and the breadcrumbs to it.
     * Tapping the root sets parentPath to rootParentPath, so the next back press closes the
     * screen.
     */
    public void setTopFilePath() {
        pathViewGroup.removeAllViews();
        for (SafeboxEntity item : pathEntities) {
            final TextView view = new TextView(this);
            view.setMaxLines(2);
            view.setTextSize(14);

            Drawable rightDrawable = getResources().getDrawable(R.drawable.file_folder_indecator);
            rightDrawable.setBounds(5, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
            view.setCompoundDrawables(null, null, rightDrawable, null);
            view.setGravity(Gravity.CENTER);
            view.setTag(item.getItemPath());
            view.setBackgroundResource(R.color.white_text_color);
            view.setText(item.getItemName());
            view.setPadding(10, 0, 10, 0);
            pathViewGroup.addView(view);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String destinationPath = (String) v.getTag();
                    if (destinationPath != null) {
                        adapter.selectedItems.clear();
                        entities = listEntities(new File(destinationPath));
                        Collections.sort(entities, UserSafeboxUtil.ENTITY_COMPARATOR);
                        adapter.setData(entities);
                        setPathNameToTop(destinationPath);
                        SafeboxEntity entity = new SafeboxEntity();
                        entity.setItemPath(new File(destinationPath).getPath());
                        currentEntity = entity;
                        parentPath = new File(destinationPath).getParent();
                    }

                }
            });
        }
    }

    /**
     * Enables the panel buttons by checked count. With 0 checked, all are disabled. With 1, rename
     * is enabled and share is enabled only for a regular file. With more than 1, share and rename
     * are disabled and the rest stay enabled. The check-all flag is true when the checked count
     * equals the listing size, which includes an empty folder with nothing checked.
     */
    public void changeBtnStatus() {
        ArrayList<SafeboxEntity> ies = adapter.getCheckedItems();
        if (ies.size() > 0) {
            if (ies.size() == 1) {
                //如果选择的是文件夹则分享按钮出不来
                if (new File(ies.get(0).getItemPath()).isFile()) {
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
            removeButton.setEnabled(true);

        } else {
            renameButton.setEnabled(false);
            restoreButton.setEnabled(false);
            shareButton.setEnabled(false);
            cloudButton.setEnabled(false);
            deleteButton.setEnabled(false);
            removeButton.setEnabled(false);

        }

        tipInfo.setText(getResources().getString(2131559179) + "（" + ies.size() + "）");
        titleCenter.setText(getResources().getString(R.string.str_cafebox_chosen) + "（" + ies.size() + "）");

        if (ies.size() == entities.size()) {
            isAllChecked = true;
            checkAllText.setText(getResources().getString(R.string.str_cafebox_canel));
        } else {
            isAllChecked = false;
            checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
        }

    }

    /**
     * Recursively maps each visible regular file to targetDir. For each visible folder not named
     * ".temp", it creates the matching folder under targetDir and recurses into its children. Null
     * arguments return the accumulated map unchanged.
     */
    public ConcurrentHashMap<String, String> getEncryptFileMaps(
            ArrayList<String> sourcePaths, String targetDir) {
        if (sourcePaths == null || targetDir == null) {
            return encryptFileMap;
        } else {
            for (String item : sourcePaths) {
                File source = new File(item);
                if (source.isFile() && source.exists() && !source.isHidden() && !source.getName().startsWith(".")) {
                    // The counter is a field, so it keeps running through every recursion level.
                    // The 101st file breaks the loop before it is added, so the map never holds
                    // more than 100 files.
                    fileCount++;
                    if (fileCount > 100) {
                        // Only this level's loop ends. Enclosing levels continue, but each further
                        // file raises the count and breaks again, while folders are still created.
                        break;
                    }
                    encryptFileMap.put(source.getPath(), targetDir);
                } else if (source.isDirectory() && !source.isHidden() && !source.getName().contains(".temp")) {
                    ArrayList<String> childPaths = new ArrayList<String>();
                    // The source folder structure is rebuilt under the destination. For example, targetDir
                    // "/r" and source "/x/docs" give "/r/docs", and files inside docs are then
                    // mapped to "/r/docs".
                    String destinations = targetDir + "/" + source.getName();

                    File destinationDir = new File(destinations);
                    if (!destinationDir.exists()) {
                        destinationDir.mkdirs();
                    }
                    // Hidden children are collected here too and filtered out by the checks at the
                    // next level.
                    File[] files = source.listFiles();
                    for (File f : files) {
                        childPaths.add(f.getPath());
                    }
                    getEncryptFileMaps(childPaths, destinations);
                }
            }
            return encryptFileMap;
        }
    }


    /**
     * Single-row version of Restore, driven by popupPosition. It picks the restore folder and
     * branch in the same way, but only map2, holding that one item, goes to FileEncryptor.
     */
    public void Restore1() {
        fileCount = 0;
        encryptFileMap.clear();
        restoreFiles.clear();
        ArrayList<String> paths = new ArrayList<String>();
        SafeboxEntity entity = entities.get(popupPosition);
        if (entity != null) {
            paths.add(entity.getItemPath());
            restoreFiles.add(new File(entity.getItemPath()));
        }
        restorePath = UserSafeboxUtil.getRestorePath(UserSafeboxUtil.getSafeType(restoreFiles));
        showToast(getString(R.string.ysx_save_to, restorePath));
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>();

        Map<String, String> map2 = new HashMap<String, String>();
        if (entity != null)
            map2.put(entity.getItemPath(), restorePath);
        ConcurrentHashMap<String, String> fileMaps = getEncryptFileMaps(paths, restorePath);
        switch (UserSafeboxUtil.getSafeType(restoreFiles)) {
            case PHOTO:
            case VIDEO:
            case RECORD:
            case DOCS:
                FileEncryptor fileEncryptor = new FileEncryptor(FileAlbumListActivity.this);

                fileEncryptor.decrypt(map2);

                break;

            default:
                if (fileCount > 100) {
                    showToast(getResources().getString(R.string.str_file_toomuch));
                    return;
                }
                // 解密文件
                UserSafeboxUtil.decryptFiles(FileAlbumListActivity.this, fileMaps);
                break;

        }

    }

    /**
     * Collects the checked files only to decide the share type, then passes the whole listing to
     * shareFiles together with the share folder from AppConfig.SHARE_DIR.
     */
    public void toshare() {
        restoreFiles.clear();
        for (SafeboxEntity entity : entities) {
            if (entity.isItemIsCheck()) {
                restoreFiles.add(new File(entity.getItemPath()));
            }
        }
        // 隐私分享
        File fe = UserSafeboxUtil.getShareDir(AppConfig.SHARE_DIR);
        UserSafeboxUtil.shareFiles(this, fe, entities, UserSafeboxUtil.getSafeType(restoreFiles));
    }

    /**
     * Marks the long-pressed row as checked and shares a one-element list holding only that row.
     */
    public void toshare1() {
        restoreFiles.clear();
        ArrayList<SafeboxEntity> listOne = new ArrayList<SafeboxEntity>();
        SafeboxEntity entity = entities.get(popupPosition);
        if (entity != null) {
            entity.setItemIsCheck(true);
            restoreFiles.add(new File(entity.getItemPath()));
            listOne.add(entity);
        }
        // 隐私分享
        File fe = UserSafeboxUtil.getShareDir(AppConfig.SHARE_DIR);
        UserSafeboxUtil.shareFiles(this, fe, listOne, UserSafeboxUtil.getSafeType(restoreFiles));
    }

    public void refreshUIView() {
        addLayout.setVisibility(View.VISIBLE);
        pathViewGroup.setBackgroundResource(R.color.white_text_color);
    }

    public void refreshTopUIView() {

        titleCenter.setText(getResources().getString(R.string.str_private_file));
        titleRight.setImageResource(R.drawable.ic_newfile);
    }

    /**
     * Points the screen at the safebox folder for files when it exists. If it does not exist,
     * rootPath and the parent paths keep their previous values. It must run before initData, which
     * relies on the adapter, currentEntity and the dialog created here. The dialog's refresh
     * callback relists the folder and leaves edit mode.
     */
    public void refreshData() {
        File rootdir = UserSafeboxUtil.getSafeboxDir(UserSafeboxUtil.SafeType.FILES);
        if (rootdir != null && rootdir.exists()) {
            rootPath = rootdir.getPath();
            rootParentPath = new File(rootPath).getParent();
            parentPath = new File(rootPath).getParent();
        }

        SafeboxEntity rootEntity = new SafeboxEntity();

        rootEntity.setItemPath(rootPath);
        rootEntity.setItemName(getResources().getString(R.string.str_private_file));
        pathEntities.add(rootEntity);
        currentEntity = rootEntity;
        setTopFilePath();

        adapter = new FileListAdapter(this);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.emptyListView));
        newFileDialog = new NewFileDialog(this, new PathSelectCallback() {
            @Override
            public void onPathChosen(String item) {
            }

            @Override
            public void onRefresh() {
                initData();
                exitEditMode();
            }
        });
    }

    /**
     * checkAllText is looked up in initUIView, so initUIView must run first, as onCreateView does.
     */
    public void initTopUIView() {

        titleLeft = (ImageButton) findViewById(R.id.title_left);
        titleCenter = (TextView) findViewById(R.id.title_center);
        titleRight = (ImageButton) findViewById(R.id.title_right);
        titleLeft.setOnClickListener(clickListener);
        titleRight.setOnClickListener(clickListener);
        checkAllText.setOnClickListener(clickListener);
    }

    public void initUIView() {

        addFilesLayout = (LinearLayout) findViewById(R.id.ll_addfiles);
        checkAllText = (TextView) findViewById(R.id.tv_edit_checkall);
        actionBar = (RelativeLayout) findViewById(R.id.action_bar);


        tipInfo = (TextView) findViewById(R.id.tip_info);
        pathViewGroup = (ViewGroup) findViewById(R.id.viewgroup_info_viewGroup);
        listView = (ListView) findViewById(R.id.grid_view);
        editButton = (Button) findViewById(R.id.ibEditBegin);
        editBtnArea = (LinearLayout) findViewById(R.id.llEditBtnArea);
        renameButton = (Button) findViewById(R.id.btnAlbumRename);

        restoreButton = (Button) findViewById(R.id.btnAlbumRestore);
        shareButton = (Button) findViewById(R.id.btnAlbumShare);
        cloudButton = (Button) findViewById(R.id.btnAlbumCloud);
        deleteButton = (Button) findViewById(R.id.btnAlbumDel);
        removeButton = (Button) findViewById(R.id.btnFileRemove);


        addLayout = (LinearLayout) findViewById(R.id.layout_add);

        addFileButton = (Button) findViewById(R.id.btn_addfile);
        removeButton.setOnClickListener(clickListener);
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
     * Shows check boxes and the button panel and hides the add controls. The panel slides up from
     * one parent height below over 500 ms.
     */
    private void enterEditMode() {

        adapter.isEditMode = true;
        titleRight.setVisibility(View.GONE);
        addLayout.setVisibility(View.GONE);
        //修改编辑默认状态
        editButton.setVisibility(View.VISIBLE);
        editBtnArea.setVisibility(View.VISIBLE);

        checkAllText.setVisibility(View.VISIBLE);
        checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
        actionBar.setBackgroundResource(R.drawable.bg_common_top_actionbar);
        tipInfo.setText(R.string.str_choose_object_default);

        Drawable leftDrawable = getResources().getDrawable(R.drawable.ic_edited);
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        editButton.setCompoundDrawables(leftDrawable, null, null, null);


        editButton.setText(getResources().getString(R.string.ysx_finish));
        titleLeft.setImageResource(R.drawable.ic_close);

        // 初始化动画
        TranslateAnimation translateEditPanel = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f);
        // 设置动画执行时间
        translateEditPanel.setDuration(500);
        editBtnArea.setAnimation(translateEditPanel);

        // The listing is sorted again before it is handed to the adapter in edit form.
        Collections.sort(entities, UserSafeboxUtil.ENTITY_COMPARATOR);
        adapter.setEditData(entities);

    }


    @Override
    public void onBackPressed() {
        // Back always goes through navigateBack, so it leaves edit mode or goes up a folder before
        // closing the screen.
        navigateBack();

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_file_album_list;

    }

    @Override
    protected void onCreateView(View savedInstanceState) {

        // The order matters: preferences, then views, then title views, then UI tweaks, and
        // finally the data and adapter.
        initDefault();
        initUIView();
        initTopUIView();// 初始化 TopView
        refreshUIView();// 更新 UI
        refreshTopUIView();// 更新 TopView
        refreshData();// 获取数据
    }

    @Override
    protected void onHttpStart(int requestCode) {

    }

    @Override
    protected void onHttpSuccess(int requestCode, String result) {

    }

    @Override
    protected void onHttpFailure(int requestCode, String errMsg) {

    }

    @Override
    protected void onHttpLoading(int requestCode, long count, long current,
                                 boolean isUploading) {

    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful result for request code 1, the file selector, is handled. Any other
        // result is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    handleResultPaths(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Key presses get the default handling; the back key reaches navigateBack through onBackPressed.
     */
    public boolean onKeyDown(int KeyCode, KeyEvent keyEvent) {
        return super.onKeyDown(KeyCode, keyEvent);
    }
}

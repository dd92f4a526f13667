/*
 * Browses the local directory returned for the CLOUD safe type as a list, with a breadcrumb row
 * for jumping back up and long-press selection that opens popup top and bottom action bars. Three
 * pieces of state must stay in step: currentEntity holds the folder being listed, currentPath
 * holds that folder's parent, and breadcrumbs holds the path from the root down. Each navigation
 * step reloads the entities field through loadEntities, sorts it by date and hands it to the
 * adapter. The checked flags on those entities drive updateButtonStates and the batch actions:
 * restore, share, rename, upload, delete and move. onResume and the dialog's finish callback both
 * reload the list and leave selection mode, so a return from another screen starts with nothing
 * selected.
 */
package com.jalnedex.activity.safebox.Cloud;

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
import com.jalnedex.activity.BoxMoveActivity;
import com.jalnedex.activity.safebox.picture.ImagePagerActivity;
import com.jalnedex.adapter.SafeboxFileAdapter;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.cloud.remote.FileRemoteActivity;
import com.jalnedex.common.AppConstants;
import com.jalnedex.cryptography.EncryptionHelper;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.ResultCallback;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.util.UserSafeboxUtil.SafeType;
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
 * 云端下载文件列表Activity
 */
public class    CloudAlbumListActivity extends BaseNetActivity {
    /**
     * Accepts every entry, so the only filtering of a listing is the name check in loadEntities.
     */
    private static final FileFilter allFilesFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return true;
        }
    };
    private ImageButton titleLeftButton;
    private TextView titleCenter;
    private ImageButton titleRightButton;// 右侧按钮
    private ListView listView;
    private SafeboxFileAdapter adapter;
    private TextView tipInfo;
    /**
     * Items of the folder on screen; loadEntities replaces this reference on each load, and
     * ListView positions index into it.
     */
    private ArrayList<SafeboxEntity> entities = new ArrayList<SafeboxEntity>();
    /**
     * Root of the browsed tree; stays "/" unless onCreateView finds the CLOUD directory. Being
     * static, the value is shared by every instance of this activity.
     */
    private static String rootPath = "/";
    private static String TAG = "CloudAlbumListActivity";
    private SafeboxDialog operationHelper;
    private ViewGroup infoContainer;
    public PopupWindow bottomPopup;
    public PopupWindow topPopup;
    private LinearLayout bottomBar;
    private LinearLayout topBar;
    private TextView topTitleText;
    private ImageButton topLeftButton; // 取消
    private TextView topRightButton;
    private TextView renameButton;
    private TextView uploadButton;
    private TextView deleteButton;
    private TextView shareButton;
    private TextView moveButton;
    private TextView restoreButton;
    private View bottomEditView, topEditView;
    private boolean allChecked = false;// 判断是否全选
    private LinearLayout contentLayout;
    /**
     * Set to 1 on long press and back to 0 when selection mode ends.
     */
    private int selectionMode = 0;
    /**
     * Collects pairs of source file path and target directory across the recursive collectFiles
     * calls; restoreSelected clears it before each run.
     */
    ConcurrentHashMap<String, String> pathMap = new ConcurrentHashMap<String, String>();

    /**
     * Crumbs from the root down to the shown folder, refilled by updateBreadcrumb and drawn by
     * rebuildBreadcrumbs.
     */
    private ArrayList<SafeboxEntity> breadcrumbs = new ArrayList<SafeboxEntity>();
    /**
     * Path of the last non-image file opened with an external app; onResume deletes the "temp"
     * folder next to it.
     */
    private String lastOpenedPath = "";
    /**
     * Counts the files taken by collectFiles so that the walk stops adding after 100;
     * restoreSelected resets it.
     */
    private int fileCount = 0;
    private final ArrayList<File> checkedFiles = new ArrayList<File>();
    private String saveDirectory = null;
    /**
     * Parent of rootPath; when currentPath equals it, the root is on screen and navigateUp
     * finishes the activity.
     */
    private String rootParentPath;
    /**
     * Parent of the folder on screen, not the folder itself; navigateUp lists this path next.
     */
    private String currentPath;
    /**
     * Folder currently listed; initListView reloads from its path, and the create dialog and the
     * image pager receive it.
     */
    private SafeboxEntity currentEntity;

    /**
     * Routes each title-bar and action-bar click by view id. Upload is refused with a toast when
     * no network is available; the other actions run on the current checked items without that
     * check.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_left: // 返回
                    navigateUp();
                    break;
                case R.id.fileAlbumRestore: // 恢复
                    restoreSelected();
                    break;
                case R.id.btnAlbumShare: // 分享
                    shareSelected();
                    break;
                case R.id.fileAlbumRename: // 重命名
                    renameSelected();
                    break;
                case R.id.fileAlbumCloud: // 上传到云端
                    MobclickAgent.onEvent(getBaseContext(), "clouddownload_edit_uploaded_to_cloud");
                    if (BaseActivity.isNetworkAvailable(getBaseContext())) {
                        uploadSelected();
                    } else {
                        showToast(R.string.network_error);
                    }
                    break;
                case R.id.fileAlbumDel: // 删除
                    MobclickAgent.onEvent(getBaseContext(), "clouddownload_edit_destroy");
                    deleteSelected();
                    break;
                case R.id.fileAlbumRemove: // 移动
                    MobclickAgent.onEvent(getBaseContext(), "clouddownload_edit_move");
                    moveSelected();
                    break;
                case R.id.pup_title_left: // 取消选择状态
                    exitSelectionMode();
                    break;
                case R.id.pup_title_right: // 全选
                    toggleSelectAll();
                    break;
            }
        }
    };

    /**
     * 文件比较器：1、如果是文件夹和文件比较，文件夹在前，文件在后；
     * <p/>
     * 2、如果都是文件或者都是文件夹，按路径排序
     */
    private Comparator<File> fileComparator = new Comparator() {
        // Directories sort before files; when both are the same kind, their absolute paths are
        // compared as strings. For example, directory /x/b against file /x/a gives -1, and files
        // /x/a and /x/b give a negative value from String.compareTo.
        public int compareFiles(File file1, File file2) {
            if ((file1.isDirectory() && file2.isFile())
                    || (file2.isDirectory() && file1.isFile())) {
                if (file1.isDirectory())
                    return -1;
                else
                    return 1;
            } else {
                return file1.getAbsolutePath().compareTo(file2.getAbsolutePath());
            }
        }

        // Raw Comparator bridge; an argument that is not a File fails with ClassCastException.
        @Override
        public int compare(Object file1, Object file2) {
            return compareFiles((File) file1, (File) file2);
        }
    };

    /**
     * Builds one entity per child of path, recording its path, name, size and last-modified time.
     * A null listing, as for a missing path or one that is not a directory, yields an empty list.
     * As side effects it assigns the entities field and writes the item count to tipInfo, so
     * tipInfo must already be bound.
     */
    private ArrayList<SafeboxEntity> loadEntities(File path) {
        // 文件列表
        ArrayList<File> files = new ArrayList<>();
        // 实体列表
        ArrayList<SafeboxEntity> visibleEntities = new ArrayList<SafeboxEntity>();
        // 过滤文件
        File[] children = path.listFiles(allFilesFilter);
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                files.add(children[i]);
            }
            // 跳过 .temp 和 .info 文件
            for (File file : files) {
                SafeboxEntity entity = new SafeboxEntity();
                entity.setItemPath(file.getPath());
                entity.setItemName(file.getName());
                Long filesize = FileUtil2.getFileSize(file);
                entity.setItemSize(filesize);
                entity.setIemCreateDate(file.lastModified());
                // This is a substring test on the name, not an extension test, so "a.info.jpg" is
                // hidden too; the size is computed even for entries that get skipped.
                if (!new File(entity.getItemPath()).getName().contains(".temp") && !new File(entity.getItemPath()).getName().contains(".info")) {
                    visibleEntities.add(entity);
                }
            }

        }
        entities = visibleEntities;
        tipInfo.setText(getResources().getString(R.string.str_encrypted_object) + "（" + visibleEntities.size() + "）");
        return visibleEntities;
    }

    private void resetState() {

    }

    /**
     * 进入选择模式
     */
    private void enterSelectionMode() {
        showBottomBar();
        showTopBar();
        adapter.selectMode = true;
        tipInfo.setText(getResources().getString(R.string.str_choose_object_default));
        // The long-pressed item is flagged before this sort, so its flag moves with its entity
        // rather than staying with its old position.
        Collections.sort(entities, UserSafeboxUtil.ENTITY_DATE_COMPARATOR);
        adapter.setItems(entities);
    }

    /**
     * Clears every checked flag, hides both bars, then restores the normal title and the count.
     * updateButtonStates runs before the tip text is set, so the final tip shows the total item
     * count rather than a checked count of zero. allChecked is reset first, but updateButtonStates
     * sets it again from 0 == entities.size(), so in an empty folder it ends true.
     */
    private void exitSelectionMode() {
        hideBottomBar();
        hideTopBar();
        for (SafeboxEntity entity : entities) {
            entity.setItemIsCheck(false);
        }
        allChecked = false;
        selectionMode = 0;
        updateButtonStates();
        adapter.selectMode = false;
        titleCenter.setText(getResources().getString(R.string.str_download_cloud));
        tipInfo.setText(getResources().getString(R.string.str_choose_object) + "（" + entities.size() + "）");
        adapter.notifyDataSetChanged();
    }

    /**
     * 全选操作
     */
    private void toggleSelectAll() {
        // Sets every entity to the opposite of allChecked, so one press checks everything and the
        // next clears everything. updateButtonStates then recomputes allChecked from the adapter's
        // checked count.
        for (SafeboxEntity entity : entities) {
            entity.setItemIsCheck(!allChecked);
        }
        allChecked = !allChecked;
        topRightButton.setText(allChecked ? getResources().getString(R.string.str_cafebox_canel) : getResources().getString(R.string.str_cafebox_checkall));
        adapter.notifyDataSetChanged();
        updateButtonStates();
    }

    // 文件移动
    private void moveSelected() {
        // Collects the checked items' paths; the File objects serve only to work out a common
        // category for the move screen.
        ArrayList<String> sourcePaths = new ArrayList<String>();
        ArrayList<File> sourceFiles = new ArrayList<File>();
        for (SafeboxEntity entity : adapter.getCheckedItems()) {
            sourcePaths.add(entity.getItemPath());
            sourceFiles.add(new File(entity.getItemPath()));
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("souresPathFiles", sourcePaths);
        intent.putExtra("MoveType", 2);
        // The next putExtra uses the same key and replaces this value, so BoxMoveActivity receives
        // the getCommonCategory result.
        intent.putExtra("MoveFileType", UserSafeboxUtil.MIXED_FOLDER_CODE);
        intent.putExtra("MoveFileType", UserSafeboxUtil.getCommonCategory(sourceFiles));
        intent.putExtra("safetye", UserSafeboxUtil.getTypeCode(SafeType.FILES));
        intent.setClass(this, BoxMoveActivity.class);
        startActivity(intent);
    }

    // 重命名文件
    private void renameSelected() {
        // Only the first element of adapter.selectedFiles is renamed, because the loop breaks
        // after one dialog; when that collection is empty, nothing is shown. updateButtonStates
        // enables the rename button only when exactly one item is checked.
        String path = "";
        for (File file : adapter.selectedFiles) {
            path = file.getPath();
            operationHelper.showRenameDialog(path, SafeType.FILES, file.getName());
            break;
        }
    }

    // 上传到我的云端
    private void uploadSelected() {
        // Starts FileRemoteActivity with action "upload" and the checked paths as a serializable
        // list under "paths", using request code 63. The upload button is disabled whenever a
        // folder is checked, so the list holds files when the action comes from that button.
        ArrayList<String> uploadPaths = new ArrayList<String>();
        for (SafeboxEntity entity : adapter.getCheckedItems()) {
            uploadPaths.add(entity.getItemPath());
        }
        Intent intent = new Intent(this, FileRemoteActivity.class);
        intent.setAction("upload");
        Bundle bundle = new Bundle();
        bundle.putSerializable("paths", uploadPaths);
        intent.putExtras(bundle);
        startActivityForResult(intent, 63);

    }

    // 删除文件
    private void deleteSelected() {
        // Copies the checked items into a new list for the destroy dialog; the SafeboxDialog
        // callback set up in onCreateView reloads the list and leaves selection mode when the
        // dialog reports it is finished.
        ArrayList<SafeboxEntity> checkedEntities = new ArrayList<SafeboxEntity>();
        for (SafeboxEntity entity : adapter.getCheckedItems()) {
            checkedEntities.add(entity);
        }
        operationHelper.showDestroyDialog(checkedEntities);
    }

    /**
     * Back handling in three steps: leave selection mode if it is active; finish when the root is
     * shown; otherwise list currentPath and move both markers up one level. Example with root /r
     * while /r/a/b is shown: currentPath is /r/a, so /r/a is listed and currentPath becomes /r.
     * The next back lists /r and sets currentPath to the root's parent, and the third back
     * finishes.
     */
    private void navigateUp() {
        if (adapter.selectMode) {
            exitSelectionMode();
        } else if (currentPath.equals(rootParentPath)) {
            finish();
        } else {
            entities.clear();
            adapter.selectedFiles.clear();
            entities = loadEntities(new File(currentPath));
            Collections.sort(entities, UserSafeboxUtil.ENTITY_DATE_COMPARATOR);
            adapter.updateItems(entities);
            // The breadcrumb is rebuilt for the folder now listed before currentPath moves up, so
            // that both refer to the same folder.
            updateBreadcrumb(currentPath);
            SafeboxEntity entity = new SafeboxEntity();
            entity.setItemPath(new File(currentPath).getPath());
            currentEntity = entity;
            currentPath = new File(currentPath).getParent();
        }
    }

    /**
     * 将选择的文件路径取出，以便后续操作
     *
     * @param paths
     * @return 文件路径的Map集合
     */
    public ConcurrentHashMap<String, String> collectFiles(ArrayList<String> paths, String pathFrom) {
        if (paths != null && pathFrom != null) {
            for (String path : paths) {
                File file = new File(path);
                if (file.isDirectory() && file.exists()) { // 当传过来的文件是文件夹时，将文件夹内的全部文件路径放入集合中
                    ArrayList<String> allFile = new ArrayList<String>();
                    String encryptPath = pathFrom + "/" + file.getName();
                    File targetFolder = new File(encryptPath);
                    if (!targetFolder.exists()) {
                        targetFolder.mkdirs();
                    }

                    File[] files = file.listFiles();
                    for (File child : files) {
                        allFile.add(child.getPath());
                    }
                    collectFiles(allFile, encryptPath);
                } else if (file.isFile() && file.exists()) {
                    fileCount++;
                    if (fileCount > 100) {
                        break;

                    }
                    pathMap.put(file.getPath(), pathFrom);
                }
            }
        }
        return pathMap;
    }

    /**
     * Reloads the list from currentEntity's path and installs the click and long-click listeners,
     * with each call replacing the previous ones. The listeners read the entities field when a
     * click happens, so they see the list as navigation last assigned it.
     */
    public void initListView() {
        entities.clear();
        adapter.selectedFiles.clear();
        entities = loadEntities(new File(currentEntity.getItemPath()));
        Collections.sort(entities, UserSafeboxUtil.ENTITY_DATE_COMPARATOR);
        adapter.updateItems(entities);
        // 浏览文件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In selection mode a tap toggles the entity's flag and sets the row's checkbox
                // directly through the view holder, instead of refreshing the whole adapter.
                if (adapter.selectMode) {
                    SafeboxEntity entity = entities.get(position);
                    entities.get(position).setItemIsCheck(!entity.isItemIsCheck());
                    SafeboxFileAdapter.AlbumItemHolder holder = (SafeboxFileAdapter.AlbumItemHolder) view.getTag();
                    holder.checkBox.setChecked(entities.get(position).isItemIsCheck());
                    updateButtonStates();
                } else {
                    File file = new File(entities.get(position).getItemPath());
                    // Opening a folder lists it, makes it currentEntity and sets currentPath to
                    // its parent, which keeps currentPath one level above the shown folder.
                    if (file.isDirectory()) {
                        adapter.selectedFiles.clear();
                        entities.clear();
                        entities = loadEntities(file);
                        Collections.sort(entities, UserSafeboxUtil.ENTITY_DATE_COMPARATOR);
                        adapter.updateItems(entities);
                        SafeboxEntity entity = new SafeboxEntity();
                        entity.setItemPath(file.getPath());
                        currentEntity = entity;
                        updateBreadcrumb(file.getPath());
                        currentPath = file.getParent();
                    } else {
                        // JPEG and PNG files, by the MIME type FileUtil2 reports, open in the
                        // image pager; other files go to an external app.
                        if (FileUtil2.getMimeType(file).equals("image/jpeg") || FileUtil2.getMimeType(file).equals("image/png")) {
                            Intent intent = new Intent(CloudAlbumListActivity.this, ImagePagerActivity.class);
                            intent.putExtra("image_entitie", currentEntity);
                            intent.putExtra("from", "CLOUD");
                            // index counts the JPEG or PNG entries up to and including the tapped
                            // one, minus one, which gives the tapped image's rank among images
                            // only. For entries [image, document, image] and a tap at position 2,
                            // index goes to 0 and then 1, so the pager opens at its second image.
                            int index = -1;
                            for (int i = 0; i < entities.size(); i++) {
                                File entryFile = new File(entities.get(i).getItemPath());
                                if ((FileUtil2.getMimeType(entryFile).equals("image/jpeg") || FileUtil2.getMimeType(entryFile).equals("image/png"))
                                        ) {
                                    index++;
                                }

                                if (i == position) {
                                    break;
                                }
                            }
                            intent.putExtra("image_index", index);
                            startActivity(intent);
                        } else {
                            // Remembered so that onResume can remove the "temp" folder beside this
                            // file after the external app returns.
                            lastOpenedPath = file.getPath();
                            FileUtil2.openFile(file, CloudAlbumListActivity.this);
                        }
                    }
                }
            }
        });
        tipInfo.setText(getResources().getString(R.string.str_encrypted_object) + "（" + entities.size() + "）");
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {
                MobclickAgent.onEvent(getBaseContext(), "clouddownload_longpress");
                boolean result = true;
                // A long press only starts selection mode and does nothing while already
                // selecting. Returning true consumes the press, so no tap is delivered for it as
                // well.
                if (!adapter.selectMode) {
                    SafeboxFileAdapter.AlbumItemHolder holder = (SafeboxFileAdapter.AlbumItemHolder) view.getTag();
                    holder.checkBox.setChecked(true);
                    selectionMode = 1;
                    entities.get(position).setItemIsCheck(true);
                    CheckBox cb = (CheckBox) view.findViewById(R.id.cbSelect);
                    cb.setChecked(true);
                    enterSelectionMode();
                    updateButtonStates();
                }
                return result;
            }
        });
    }

    public void updateBreadcrumb(String path) {
        breadcrumbs.clear();
        SafeboxEntity rootEntity = new SafeboxEntity();
        rootEntity.setItemPath(rootPath);
        rootEntity.setItemName(getString(R.string.str_cloud_download));
        breadcrumbs.add(rootEntity);
        // Strips the root prefix to get the relative part. With rootPath "/sd/cloud" and path
        // "/sd/cloud/a/b", relativePath is "/a/b" and splits to ["", "a", "b"]. The loop starts at 1 to
        // skip the empty first piece, and it yields crumbs "/sd/cloud/a" and "/sd/cloud/a/b".
        String relativePath = path.replace(rootPath, "");
        String leftPath = "" + rootPath + "/";

        // When path is rootPath itself, relativePath is empty and only the root crumb remains.
        if (relativePath == null || relativePath.equals("")) {

        } else {
            String[] items = relativePath.split("/");
            for (int i = 1; i < items.length; i++) {
                SafeboxEntity entity = new SafeboxEntity();
                entity.setItemName(items[i]);
                entity.setItemPath(leftPath + items[i]);
                leftPath = leftPath + items[i] + "/";
                breadcrumbs.add(entity);
            }
        }

        rebuildBreadcrumbs();

    }

    /**
     * Creates a new popup on each call, one list row high and placed at the screen y of
     * contentLayout; its buttons were bound once in onCreateView.
     */
    protected void showTopBar() {
        int height = (int) getResources().getDimension(
                R.dimen.list_item_height);
        topPopup = new PopupWindow(topBar, LayoutParams.MATCH_PARENT, height);
        topPopup.setAnimationStyle(R.style.AnimTop);
        int[] location = new int[2];
        contentLayout.getLocationOnScreen(location);
        topPopup.showAtLocation(topBar, Gravity.TOP, 0, location[1]);
        updateButtonStates();
    }

    /**
     * Creates a new bottom popup on each call and also reveals bottomEditView; hideBottomBar
     * reverses both.
     */
    protected void showBottomBar() {
        int height = (int) getResources().getDimension(
                R.dimen.list_item_height);
        bottomPopup = new PopupWindow(bottomBar, LayoutParams.MATCH_PARENT, height);
        bottomPopup.setAnimationStyle(R.style.AnimBottom);
        bottomPopup.showAtLocation(bottomEditView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                0);

        bottomEditView.setVisibility(View.VISIBLE);
        updateButtonStates();
    }

    protected void hideBottomBar() {
        bottomEditView.setVisibility(View.GONE);
        // The null check matters because exitSelectionMode calls this from onResume before any bar
        // has been shown.
        if (bottomPopup != null)
            bottomPopup.dismiss();
    }

    protected void hideTopBar() {
        // Same guard as hideBottomBar, for a top bar that may never have been created.
        if (topPopup != null)
            topPopup.dismiss();
    }


    /**
     * Decrypts the checked items out of the box into the root folder for their safe type.
     * fileCount, pathMap and checkedFiles are cleared first because collectFiles and this method
     * add to them across calls. PHOTO, VIDEO, RECORD and DOCS go to EncryptionHelper with the
     * top-level map of each checked path to saveDirectory. FILES and any other type go to
     * decryptMap with the per-file map, which collectFiles caps at 100 files.
     */
    public void restoreSelected() {
        fileCount = 0;
        pathMap.clear();
        checkedFiles.clear();
        ConcurrentHashMap<String, String> pathConcurrentHashMap = new ConcurrentHashMap<String, String>();
        ArrayList<String> checkedPaths = new ArrayList<String>();
        for (SafeboxEntity entity : entities) {
            if (entity.isItemIsCheck()) {
                checkedPaths.add(entity.getItemPath());
                checkedFiles.add(new File(entity.getItemPath()));
            }
        }
        // The target directory depends on the safe type of all the checked files taken together,
        // and the toast tells the user where output goes before the work starts.
        saveDirectory = UserSafeboxUtil.getTypeRootPath(UserSafeboxUtil.getSafeTypeOfFiles(checkedFiles));
        showToast(getString(R.string.ysx_save_to, saveDirectory));
        Map<String, String> checkedFileMap = new HashMap<>();
        for (File file : checkedFiles) {
            checkedFileMap.put(file.getPath(), saveDirectory);
        }
        // Runs for every type, so folders mirroring checked directories are created under
        // saveDirectory even when EncryptionHelper handles the restore.
        pathConcurrentHashMap = collectFiles(checkedPaths, saveDirectory);
        switch (UserSafeboxUtil.getSafeTypeOfFiles(checkedFiles)) {
            case PHOTO:
            case VIDEO:
            case RECORD:
            case DOCS:
                EncryptionHelper encryptionHelper = new EncryptionHelper(this);
                encryptionHelper.restoreFiles(checkedFileMap);
                break;
            case FILES:
            default:
                UserSafeboxUtil.decryptMap(this, pathConcurrentHashMap);
                break;
        }

    }

    /**
     * Decrypts the checked items into the share directory of the current user; updateButtonStates
     * enables the share button only when exactly one plain file is checked.
     */
    public void shareSelected() {
        checkedFiles.clear();
        ArrayList<SafeboxEntity> checkedEntities = new ArrayList<SafeboxEntity>();
        for (SafeboxEntity entity : entities) {
            if (entity.isItemIsCheck()) {
                checkedEntities.add(entity);
                checkedFiles.add(new File(entity.getItemPath()));
            }
        }
        UserSafeboxUtil.decryptCheckedToPath(this, UserSafeboxUtil.getShareDir(AppConstants.userGuid), checkedEntities, UserSafeboxUtil.getSafeTypeOfFiles(checkedFiles));
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_cloud_album_list;
    }

    /**
     * Reloads and then leaves selection mode, the same order that onResume and the dialog callback
     * use.
     */
    public void refresh() {
        initListView();
        exitSelectionMode();
    }

    /**
     * Recreates one TextView per crumb and stores the crumb's path in its tag. Tapping a crumb
     * lists that folder and updates breadcrumbs, currentEntity and currentPath just as opening a
     * folder does. updateBreadcrumb calls back into this method, so the row is rebuilt from inside
     * the click handler.
     */
    public void rebuildBreadcrumbs() {

        infoContainer.removeAllViews();

        for (SafeboxEntity item : breadcrumbs) {
            TextView text = new TextView(this);
            text.setMaxLines(2);
            text.setTextSize(14);
            Drawable drawable = getResources().getDrawable(R.drawable.file_folder_indecator);
            drawable.setBounds(5, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            text.setCompoundDrawables(null, null, drawable, null);
            text.setGravity(Gravity.CENTER);
            text.setTag(item.getItemPath());
            text.setBackgroundResource(R.color.white_text_color);
            text.setText(item.getItemName());
            text.setPadding(10, 0, 10, 0);
            infoContainer.addView(text);
            text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String path = (String) v.getTag();
                    if (path != null) {
                        entities = loadEntities(new File(path));
                        Collections.sort(entities, UserSafeboxUtil.ENTITY_DATE_COMPARATOR);
                        adapter.updateItems(entities);
                        updateBreadcrumb(path);
                        SafeboxEntity entity = new SafeboxEntity();
                        entity.setItemPath(new File(path).getPath());
                        currentEntity = entity;
                        currentPath = new File(path).getParent();
                    }

                }
            });
        }
    }

    //更新顶部title及底部按钮状态
    public void updateButtonStates() {
        // Derives the button states from the checked items. Example: with three items and one
        // folder checked, rename is on, share is off since a folder is not a file, upload is off
        // since a folder is included, and restore, delete and move are on; checking a second item
        // turns rename off as well. allChecked and the top-right label follow whether the checked
        // count equals the item count.
        ArrayList<SafeboxEntity> checkedItems = adapter.getCheckedItems();
        if (checkedItems.size() > 0) {
            boolean isFolder = false;
            for (SafeboxEntity entity : checkedItems) {
                // A single folder anywhere in the selection is enough to block upload.
                if (new File(entity.getItemPath()).isDirectory()) {
                    isFolder = true;
                }
            }
            if (checkedItems.size() == 1) {
                boolean isFile = new File(checkedItems.get(0).getItemPath()).isFile();
                if (isFile) {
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
            if (isFolder) {
                uploadButton.setEnabled(false);
            } else {
                uploadButton.setEnabled(true);
            }
            deleteButton.setEnabled(true);
            moveButton.setEnabled(true);
        } else {
            // Nothing checked, so every action is disabled.
            renameButton.setEnabled(false);
            restoreButton.setEnabled(false);
            uploadButton.setEnabled(false);
            deleteButton.setEnabled(false);
            moveButton.setEnabled(false);
            shareButton.setEnabled(false);
        }
        tipInfo.setText(getResources().getString(R.string.str_choose_object) + "（" + checkedItems.size() + "）");
        topTitleText.setText(getResources().getString(R.string.str_cafebox_chosen) + "（" + checkedItems.size() + "）");
        if (checkedItems.size() == entities.size()) {
            allChecked = true;
            topRightButton.setText(getResources().getString(R.string.str_cafebox_canel));
        } else {
            allChecked = false;
            topRightButton.setText(getResources().getString(R.string.str_cafebox_checkall));
        }
    }

    /**
     * Back goes through navigateUp, so it leaves selection mode first, then climbs folders, and
     * finishes only at the root.
     */
    @Override
    public void onBackPressed() {
        navigateUp();
    }

    @Override
    protected void onCreateView(View view) {
        // Binds the views, sets rootPath from the CLOUD directory, builds the adapter, the dialog
        // helper and the popup bars, and seeds breadcrumbs and currentEntity with the root so that
        // initListView lists it.
        titleLeftButton = (ImageButton) view.findViewById(R.id.title_left);
        titleCenter = (TextView) view.findViewById(R.id.title_center);
        titleRightButton = (ImageButton) view.findViewById(R.id.title_right);
        titleCenter.setText(R.string.str_download_cloud);
        titleRightButton.setImageResource(R.drawable.ic_newfile);
        titleRightButton.setVisibility(View.GONE);

        titleLeftButton.setOnClickListener(toolbarClickListener);
        titleRightButton.setOnClickListener(toolbarClickListener);
        tipInfo = (TextView) view.findViewById(R.id.tip_info);
        listView = (ListView) view.findViewById(R.id.grid_view);
        contentLayout = (LinearLayout) view.findViewById(R.id.linearlayout);
        // rootParentPath and currentPath both start at the root's parent, which is the condition
        // navigateUp tests to know the root is on screen. If the CLOUD directory does not exist,
        // both stay unset and rootPath stays "/".
        File file = UserSafeboxUtil.getTypeDir(SafeType.CLOUD);
        if (file.exists()) {
            rootPath = file.getPath();
            rootParentPath = new File(rootPath).getParent();
            currentPath = new File(rootPath).getParent();
        }
        adapter = new SafeboxFileAdapter(this);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.emptyListView));
        // onFinished reloads the list and leaves selection mode when the dialog reports it is
        // finished; onResult is ignored.
        operationHelper = new SafeboxDialog(this, new ResultCallback() {

            @Override
            public void onResult(String path) {
            }

            @Override
            public void onFinished() {
                initListView();
                exitSelectionMode();
            }
        });


        // Replaces toolbarClickListener on this button with one that opens the create dialog for
        // currentEntity; the button itself was hidden above.
        titleRightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                operationHelper.showCreateDialog(SafeType.CreateFile, currentEntity);
            }
        });


        bottomEditView = view.findViewById(R.id.view_bottomclouddown_edit);
        topEditView = view.findViewById(R.id.view_topclouddown_edit);
        infoContainer = (ViewGroup) findViewById(R.id.viewgroup_info_viewGroup);
        infoContainer.setBackgroundResource(R.color.white_text_color);

        LayoutInflater inflater = LayoutInflater.from(this);
        // The bar layouts are inflated without a parent because they are shown only as PopupWindow
        // content.
        bottomBar = (LinearLayout) inflater.inflate(
                R.layout.clouddown_bar_bottom_action, null);
        topBar = (LinearLayout) inflater.inflate(
                R.layout.clouddown_bar_top_action, null);

        topTitleText = (TextView) topBar.findViewById(R.id.pup_title_center);
        topLeftButton = (ImageButton) topBar.findViewById(R.id.pup_title_left);
        topRightButton = (TextView) topBar.findViewById(R.id.pup_title_right);

        topLeftButton.setOnClickListener(toolbarClickListener);
        topRightButton.setOnClickListener(toolbarClickListener);

        renameButton = (TextView) bottomBar.findViewById(R.id.fileAlbumRename);
        uploadButton = (TextView) bottomBar.findViewById(R.id.fileAlbumCloud);
        deleteButton = (TextView) bottomBar.findViewById(R.id.fileAlbumDel);
        moveButton = (TextView) bottomBar.findViewById(R.id.fileAlbumRemove);
        restoreButton = (TextView) bottomBar.findViewById(R.id.fileAlbumRestore);
        shareButton = (TextView) bottomBar.findViewById(R.id.btnAlbumShare);


        moveButton.setOnClickListener(toolbarClickListener);
        restoreButton.setOnClickListener(toolbarClickListener);
        renameButton.setOnClickListener(toolbarClickListener);
        uploadButton.setOnClickListener(toolbarClickListener);
        deleteButton.setOnClickListener(toolbarClickListener);
        shareButton.setOnClickListener(toolbarClickListener);

        SafeboxEntity rootEntity = new SafeboxEntity();
        rootEntity.setItemPath(rootPath);
        rootEntity.setItemName(getResources().getString(R.string.str_download_cloud));
        breadcrumbs.add(rootEntity);
        currentEntity = rootEntity;
        rebuildBreadcrumbs();
        resetState();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume for session analytics.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        resetState();
        // 删除临时文件夹
        File lastOpenPath = new File(new File(lastOpenedPath).getParent() + "/" + "temp");
        if (lastOpenPath.exists()) {
            FileUtil2.deleteFile(lastOpenPath, true);
        }
        // Reloading here picks up any changes made while another screen was in front, and leaving
        // selection mode clears all checks.
        initListView();
        exitSelectionMode();
    }

}

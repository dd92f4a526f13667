/*
 * Lets the user tick entries in the safebox file area for automatic cloud sync and saves those
 * choices. onCreateView fixes the root and parent paths, seeds the breadcrumb with a root entry
 * and calls initData, which lists currentEntity's folder through loadEntries and restores each
 * entry's check state from AutoSynManager. Row taps and the select-all icon change check state in
 * both the entities and checkedMap, which is keyed by item name and never cleared while the screen
 * lives. The add button turns matching map entries into entities for saveSyncEntities and closes
 * the screen. goUp and breadcrumb taps reload fileEntities, which must stay the same list the
 * adapter shows so that row positions index it.
 */
package com.jalnedex.AutoSynCloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnedex.AutoSynCloud.manager.AutoSynManager;
import com.jalnedex.R;
import com.jalnedex.adapter.SafeboxFileAdapter;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.UserSafeboxUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class SelectFileListActivity extends BaseActivity {

    private TextView titleView;// 标题
    private ImageButton leftButton;// 标题左边按钮
    private ImageButton rightButton;// 标题右边按钮
    private ListView listView;
    private Button addButton;
    private ImageView checkedImage;

    private ViewGroup infoViewGroup;

    private SafeboxFileAdapter adapter;
    // 根路径
    private static String rootPath = "/";

    /**
     * Passes every entry, hidden ones included; loadEntries drops .temp folders itself.
     */
    private static final FileFilter acceptAllFilter = new FileFilter() {
        public boolean accept(File f) {
            return true;
        }
    };

    /**
     * Folder that reloadFileList lists; goUp and breadcrumb taps replace it with a new entity
     * holding only a path.
     */
    private SafeboxEntity currentEntity;
    // 保险柜父路径
    private String safeboxParentPath;
    // 返回时的上一级路径
    private String currentDirPath;

    /**
     * Check state by item name, not by path, so entries with the same name in different folders
     * share one value; reloadFileList, row taps and toggleSelectAll fill it and the add button
     * reads it.
     */
    private HashMap<String, Boolean> checkedMap;
    /**
     * Filled only by the add button, just before saving and finishing.
     */
    private ArrayList<SafeboxEntity> selectedEntities = new ArrayList<SafeboxEntity>();
    // 记录文件数据
    private ArrayList<SafeboxEntity> fileEntities = new ArrayList<SafeboxEntity>();

    /**
     * Number of checked rows in the current listing; updateCheckedState compares it with
     * fileEntities.size() to pick the select-all icon.
     */
    private int checkedCount = 0;
    // 顶部目录栏
    private ArrayList<SafeboxEntity> pathEntities = new ArrayList<SafeboxEntity>();

    private String tempFilePath = "";

    /**
     * Builds an explicit intent for this screen with no extras.
     */
    public static Intent requestIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SelectFileListActivity.class);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_syncloudselect_file;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    goUp();
                    break;
                case R.id.img_checked:
                    toggleSelectAll();
                    break;
                case R.id.btn_addtocloud:
                    // Only entities whose name matches a key in checkedMap get their isUp updated
                    // and are added to selectedEntities.
                    for (String key : checkedMap.keySet() ) {
                        // Map keys with no entry of that name in the current listing are skipped,
                        // and unchecked keys are added too, carrying isUp false, so the saved list
                        // also records cleared choices.
                        for (int i = 0; i < fileEntities.size(); i++) {
                            if (fileEntities.get(i).getItemName().equals(key)) {
                                fileEntities.get(i).setIsUp(checkedMap.get(fileEntities.get(i).getItemName()));
                                fileEntities.get(i).setIsallcheck(false);
                                selectedEntities.add(fileEntities.get(i));
                            }
                        }
                    }
                    // Saves with type "file" and the flag false; the screen then finishes, so the
                    // list is built once.
                    AutoSynManager.getInstance().saveSyncEntities(SelectFileListActivity.this, selectedEntities, false, "file");
                    SelectFileListActivity.this.finish();
                    break;

            }
        }
    };


    /**
     * 加载路径下的文件列表
     */
    private ArrayList<SafeboxEntity> loadEntries(File file) {
        // Returns an empty list when listFiles gives null, as for a missing path or a
        // non-directory, and also stores the result in fileEntities, which keeps callers that hand
        // it to the adapter aligned with row positions.
        ArrayList<File> filelist = new ArrayList<File>();
        ArrayList<SafeboxEntity> entities = new ArrayList<SafeboxEntity>();

        SafeboxEntity entity;
        File[] files = file.listFiles(acceptAllFilter);
        ArrayList<SafeboxEntity> selectedEntities = new ArrayList<>();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                selectedEntities.clear();
                filelist.add(files[i]);
            }
            // Sorting the File objects before building entities puts folders ahead of files.
            Collections.sort(filelist, fileComparator);
            for (File files_item : filelist) {
                entity = new SafeboxEntity();
                entity.setItemPath(files_item.getPath());
                entity.setItemName(files_item.getName());
                entity.setItemSize(FileUtil2.getFileSize(files_item));
                entity.setIemCreateDate(files_item.lastModified());
                // Directories whose name contains .temp anywhere, such as a.temp.b, are left out;
                // files with that text are still listed.
                File tempFile = new File(entity.getItemPath());
                // 不显示.temp文件夹
                if (tempFile.isDirectory() && tempFile.getName().contains(".temp")) {

                } else {
                    entities.add(entity);
                }
            }
        }
        this.fileEntities = entities;
        return entities;
    }

    /**
     * File排序
     */
    private Comparator<File> fileComparator = new Comparator<File>() {
        @Override
        public int compare(File file, File file2) {
            // A mixed pair puts the directory first; otherwise absolute paths are compared as
            // strings, which is case-sensitive, so /x/B.txt sorts before /x/a.txt because 'B' is
            // below 'a'.
            if ((file.isDirectory() && file2.isFile())
                    || (file2.isDirectory() && file.isFile())) {
                return file.isDirectory() ? -1 : 1;
            }
            return file.getAbsolutePath().compareTo(file2.getAbsolutePath());

        }

    };

    /**
     * Runs from onCreateView and again from onResume, so the listing and check state are rebuilt
     * whenever the screen returns and the row listener is replaced.
     */
    public void initData() {
        reloadFileList();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes fileEntities directly, which relies on the adapter showing that
                // same list.
                SafeboxEntity entity = fileEntities.get(position);
                SafeboxFileAdapter.AlbumItemHolder holder = (SafeboxFileAdapter.AlbumItemHolder) view.getTag();
                // isUp is kept equal to itemIsCheck here; the checkbox on the tapped row is set at
                // once and notifyDataSetChanged redraws the rest.
                if (entity.isItemIsCheck()) {
                    checkedCount--;
                    checkedMap.put(entity.getItemName(), false);
                    entity.setItemIsCheck(false);
                    entity.setIsUp(false);
                    holder.checkBox.setChecked(false);
                } else {
                    checkedCount++;
                    checkedMap.put(entity.getItemName(), true);
                    entity.setIsUp(true);
                    entity.setItemIsCheck(true);
                    holder.checkBox.setChecked(true);
                }
                updateCheckedState();
                adapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * 重新获取文件列表
     */
    private void reloadFileList() {
        // Saved state is looked up by item name with type "file"; entries with no saved record
        // keep what loadEntries gave them and are not counted, e.g. saved isUp true, false and no
        // record give a count of 1. With an empty listing the adapter, checkedCount and button
        // text are left as they were.
        fileEntities = loadEntries(new File(currentEntity.getItemPath()));
        if (fileEntities.size() > 0) {
            // 记录选中的数量
            int count = 0;
            for (int i = 0; i < fileEntities.size(); i++) {
                SafeboxEntity entity = fileEntities.get(i);
                SafeboxEntity newEntity = AutoSynManager.getInstance().getSyncEntity(this, entity.getItemName(), "file", false);
                if (newEntity != null) {
                    if (newEntity.isUp()) {
                        count++;
                        entity.setIsUp(true);
                        fileEntities.get(i).setIsUp(true);
                        fileEntities.get(i).setItemIsCheck(true);
                        checkedMap.put(entity.getItemName(), true);
                    } else {
                        entity.setIsUp(false);
                        fileEntities.get(i).setIsUp(false);
                        fileEntities.get(i).setItemIsCheck(false);
                        checkedMap.put(entity.getItemName(), false);
                    }
                }
            }
            checkedCount = count;
            updateCheckedState();
            adapter.setItems(fileEntities);
        }
    }

    /**
     * 更新选中状态
     */
    private void updateCheckedState() {
        // The icon shows checked only when every row is checked; an empty listing gives 0 equal to
        // 0, so it shows checked too.
        addButton.setText(getString(R.string.ysx_selected_file, checkedCount));
        if (checkedCount == fileEntities.size()) {
            checkedImage.setImageResource(R.drawable.ic_checked);
        } else {
            checkedImage.setImageResource(R.drawable.ic_unchecked);
        }
    }

    private void toggleSelectAll() {
        // If any row is unchecked all rows become checked, otherwise all are cleared; e.g. 2 of 5
        // checked gives 5 and 5 of 5 gives 0. isUp is left alone, since the add button copies it
        // from checkedMap, and the icon set in each branch is replaced by updateCheckedState at
        // the end.
        if (checkedCount < fileEntities.size()) {
            checkedCount = fileEntities.size();
            checkedImage.setImageResource(R.drawable.ic_unchecked);
            for (int i = 0; i < fileEntities.size(); i++) {
                fileEntities.get(i).setItemIsCheck(true);
                checkedMap.put(fileEntities.get(i).getItemName(), true);
            }
        } else {
            checkedCount = 0;
            checkedImage.setImageResource(R.drawable.ic_checked);
            for (int i = 0; i < fileEntities.size(); i++) {
                fileEntities.get(i).setItemIsCheck(false);
                checkedMap.put(fileEntities.get(i).getItemName(), false);
            }
        }
        adapter.setItems(fileEntities);
        updateCheckedState();
    }

    @Override
    public void onBackPressed() {
        goUp();
    }

    private void goUp() {
        // Reaching safeboxParentPath closes the screen instead of listing above the safebox;
        // otherwise currentDirPath is listed, made current, and moved one level up, so repeated
        // presses walk toward safeboxParentPath.
        if (currentDirPath.equals(safeboxParentPath)) {
            finish();
        } else {
            fileEntities.clear();
            adapter.selectedFiles.clear();
            fileEntities = loadEntries(new File(currentDirPath));
            adapter.setItems(fileEntities);
            setPathNameToTop(currentDirPath);
            SafeboxEntity entity = new SafeboxEntity();
            entity.setItemPath(new File(currentDirPath).getPath());
            currentEntity = entity;

            currentDirPath = new File(currentDirPath).getParent();
        }
    }


    @Override
    protected void onCreateView(View view) {
        // Created first because initData, called at the end, writes to it.
        checkedMap = new HashMap<String, Boolean>();
        // 初始化标题
        leftButton = (ImageButton) view.findViewById(R.id.title_left);
        titleView = (TextView) view.findViewById(R.id.title_center);
        rightButton = (ImageButton) view.findViewById(R.id.title_right);
        addButton = (Button) view.findViewById(R.id.btn_addtocloud);
        checkedImage = (ImageView) view.findViewById(R.id.img_checked);

        titleView.setText(R.string.ysx_select_auto_backup_folder);
        leftButton.setOnClickListener(clickListener);

        rightButton.setVisibility(View.GONE);
        checkedImage.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);

        listView = (ListView) view.findViewById(R.id.grid_view);
        // rootPath is the FILES type directory and safeboxParentPath the parent of the FILES type
        // path; currentDirPath starts one level above rootPath as the folder the first goUp opens.
        rootPath = UserSafeboxUtil.getTypeDir(UserSafeboxUtil.SafeType.FILES).getPath();
        safeboxParentPath  = new File(UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.FILES)).getParent();
        currentDirPath = new File(rootPath).getParent();

        adapter = new SafeboxFileAdapter(this);
        // Selection mode is set before the adapter is attached to the list.
        adapter.selectMode = true;
        listView.setAdapter(adapter);
        // 顶部文件地址显示
        infoViewGroup = (ViewGroup) findViewById(R.id.viewgroup_info_viewGroup);
        infoViewGroup.setBackgroundResource(R.color.white_text_color);
        SafeboxEntity entity = new SafeboxEntity();

        entity.setItemPath(rootPath);
        entity.setItemName(this.getString(R.string.ysx_my_file));
        // The breadcrumb starts with one root entry labelled with the my-file string, and that
        // root is also the first folder listed.
        pathEntities.add(entity);
        currentEntity = entity;
        setTopFilePath();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Removes a .temp folder beside tempFilePath, if one exists, before reloading the listing.
        File tempFile = new File(new File(tempFilePath).getParent() + "/.temp");
        if (tempFile != null && tempFile.exists()) {
            FileUtil2.deleteFile(tempFile, true);
        }
        initData();
    }

    /**
     * 刷新顶部路径
     */
    public void setPathNameToTop(String path) {
        // The breadcrumb is always rebuilt from the root entry rather than edited.
        pathEntities.clear();
        SafeboxEntity entity = new SafeboxEntity();
        entity.setItemPath(rootPath);
        entity.setItemName(this.getString(R.string.ysx_my_file));
        pathEntities.add(entity);
        // With rootPath /r and path /r/a/b, substr is /a/b and splits to "", a, b, so the loop
        // starts at 1 and adds a (/r/a) then b (/r/a/b); a path equal to rootPath leaves only the
        // root entry.
        String substr = path.replace(rootPath, "");
        String base = rootPath + "/";
        if (substr != null && !(substr.equals(""))) {
            String[] names = substr.split("/");
            for (int i = 1; i < names.length; i++) {
                SafeboxEntity pathEntity = new SafeboxEntity();
                pathEntity.setItemName(names[i]);
                pathEntity.setItemPath(base + names[i]);
                base += names[i] + "/";
                pathEntities.add(pathEntity);
            }
        }
        setTopFilePath();
    }

    public void setTopFilePath() {
        // Each crumb stores its folder path in the view tag; tapping it lists that folder,
        // rebuilds the crumbs to end there and makes it currentEntity.
        infoViewGroup.removeAllViews();
        for (SafeboxEntity entity : pathEntities) {
            TextView textview = new TextView(this);
            textview.setMaxLines(2);
            textview.setTextSize(18);
            Drawable drawable = getResources().getDrawable(R.drawable.file_folder_indecator);
            // The folder icon sits to the right of the text, drawn from a 5-pixel left inset to
            // its minimum size.
            drawable.setBounds(5, 0, drawable.getMinimumWidth(), drawable
                    .getMinimumHeight());
            textview.setCompoundDrawables(null, null, drawable, null);
            textview.setGravity(Gravity.CENTER);
            textview.setTag(entity.getItemPath());
            textview.setBackgroundResource(R.color.white_text_color);
            textview.setText(entity.getItemName());
            textview.setPadding(10, 0, 10, 0);
            infoViewGroup.addView(textview);
            textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String path = (String) view.getTag();
                    if (path != null) {
                        adapter.selectedFiles.clear();
                        adapter.setItems(loadEntries(new File(path)));
                        setPathNameToTop(path);
                        SafeboxEntity entity = new SafeboxEntity();
                        entity.setItemPath(new File(path).getPath());
                        currentEntity = entity;
                    }
                }
            });
        }
    }

}

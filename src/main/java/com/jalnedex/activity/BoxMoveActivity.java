/*
 * Lets the user pick a destination folder inside the safe box and moves the paths passed in the
 * launching intent there. onCreateView reads the sources and move codes from the intent, derives
 * the safe root from the FILES category folder, and shows that root. At the root only the category
 * folders that applyThumbnail accepts for moveFileType are listed; deeper folders list their
 * children with hidden working folders removed. Item taps, breadcrumb taps and the back or left
 * button each reload entries and keep currentEntity, currentPath, the breadcrumbs and the
 * new-folder button in step. moveSelected checks the chosen folder against the category and
 * nesting rules before calling FileUtil2.moveFiles.
 */
package com.jalnedex.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.adapter.AlbumAdapter;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.ResultCallback;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.SafeboxDialog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Comparator;

public class BoxMoveActivity extends BaseNetActivity {
    private AlbumAdapter adapter;
    /**
     * Static, so every instance of this activity shares it; it holds "/" until onCreateView sets
     * it to the parent of the FILES category folder, and loadEntries and updateBreadcrumbs compare
     * paths against it.
     */
    private static String safeRootPath = "/";
    /**
     * The folder now shown, and the destination that moveSelected uses; only its path is set when
     * it is replaced during navigation.
     */
    private SafeboxEntity currentEntity;
    /**
     * Rebuilt on every updateBreadcrumbs call, and its first entry is always the safe root.
     */
    private ArrayList<SafeboxEntity> breadcrumbs = new ArrayList<SafeboxEntity>();
    private ViewGroup breadcrumbContainer;
    /**
     * 当前文件夹的上级路径
     */
    private String currentPath;
    private TextView titleView;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private Button createButton;
    private Button cancelButton;
    private ListView listView;
    private TextView tipInfo;
    /**
     * Replaced by a new list from loadEntries on each navigation, and item taps look up positions
     * in it, so it must match what the adapter shows.
     */
    private ArrayList<SafeboxEntity> entries = new ArrayList<SafeboxEntity>();

    private ArrayList<String> sourcePaths;
    /**
     * The value 1 makes moveSelected expand a source folder into its entries instead of moving the
     * folder as a single item.
     */
    private int moveType;
    /**
     * Assigned at the end of onCreateView, after the first refreshList; only the title_right click
     * uses it.
     */
    private SafeboxDialog moveSelector;
    /**
     * 要移动的文件类型
     */
    public int moveFileType = 0;
    /**
     * Built from the "safetye" intent code and passed to UserSafeboxUtil.listFilesOf when
     * moveSelected expands a folder.
     */
    private UserSafeboxUtil.SafeType safeType;
    /**
     * Cleared and refilled with the source paths on each moveSelected call.
     */
    ArrayList<String> selectedPaths = new ArrayList<String>();
    /**
     * 根目录下可选条目的下标
     */
    private ArrayList<Integer> thumbnailIndexes = new ArrayList<Integer>();
    /**
     * 安全箱跟目录
     */
    private String homePath;
    /**
     * 当前选择的文件夹类型
     */
    private UserSafeboxUtil.SafeType selectedSafeType;

    /**
     * Builds the list shown for dir. It takes the root branch only when dir's path string exactly
     * matches safeRootPath; there each child is offered to applyThumbnail, and only the recorded
     * indexes are kept, in ascending order. For example, children [PHOTO, CLOUD, FILES] with a
     * photo move type record indexes 0 and 2, so PHOTO and FILES are shown. Both work lists are
     * cleared before returning.
     */
    private ArrayList<SafeboxEntity> loadEntries(File dir) {
        ArrayList<File> filefilter = new ArrayList<File>();
        ArrayList<SafeboxEntity> files = new ArrayList<SafeboxEntity>();
        if (safeRootPath.equals(dir.getPath())) {
            ArrayList<SafeboxEntity> boxItems = listChildren(dir);
            for (int i = 0; i < boxItems.size(); i++) {
                applyThumbnail(boxItems.get(i), i);
            }
            for (int i = 0; i < thumbnailIndexes.size(); i++) {
                files.add(boxItems.get(thumbnailIndexes.get(i)));
            }
            boxItems.clear();
            thumbnailIndexes.clear();
        } else {
            // listFiles returns null when dir cannot be listed, and the null check then leaves the
            // result empty.
            File[] children = dir.listFiles(acceptAllFilter);
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    // Any child whose path contains ".temp" anywhere is dropped before entities
                    // are built.
                    if (children[i].getPath().contains(".temp")) {
                        continue;
                    }
                    filefilter.add(children[i]);
                }
                for (File f : filefilter) {
                    SafeboxEntity boxItem = new SafeboxEntity();
                    boxItem.setItemPath(f.getPath());
                    boxItem.setItemName(f.getName());
                    boxItem.setItemSize(FileUtil2.getFileSize(f));
                    boxItem.setIemCreateDate(f.lastModified());
                    // Drops directories whose names contain ".thumbnails" or "cloudUploadTempDir",
                    // and any entry that is neither a regular file nor a directory. Ordinary files
                    // and directories are kept in the order listFiles returned them.
                    if ((new File(boxItem.getItemPath()).isDirectory() && new File(boxItem.getItemPath()).getName().contains(".thumbnails"))
                            || (new File(boxItem.getItemPath()).isDirectory() && new File(boxItem.getItemPath()).getName().contains("cloudUploadTempDir"))
                            || ((!new File(boxItem.getItemPath()).isDirectory() || boxItem.getItemPath().contains(".temp")) && !new File(boxItem.getItemPath()).isFile())) {
                        continue;
                    }
                    files.add(boxItem);
                }
            }
        }
        return files;
    }

    /**
     * 接受所有文件
     */
    private static final FileFilter acceptAllFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return true;
        }
    };

    private ArrayList<SafeboxEntity> listChildren(File dir) {
        File[] files = dir.listFiles();
        ArrayList<SafeboxEntity> boxItems = new ArrayList<SafeboxEntity>();
        SafeboxEntity item = null;
        // listFiles returns null when dir is not a readable directory. This loop needs dir to be an
        // existing folder.
        for (File file : files) {

            // Each entity takes its path, name, size and last-modified time straight from the
            // File. No filtering happens here, so the root listing includes every category folder.
            item = new SafeboxEntity();
            item.setItemPath(file.getPath());
            item.setItemName(file.getName());
            item.setItemSize(FileUtil2.getFileSize(file));
            item.setIemCreateDate(file.lastModified());
            boxItems.add(item);
        }
        return boxItems;
    }

    /**
     * 目录在前，其余按路径排序
     */
    private Comparator<File> fileComparator = new Comparator<File>() {
        @Override
        public int compare(File o1, File o2) {
            return compareFiles(o1, o2);
        }

        // Sorts a directory before a file; any other pair is ordered by absolute path string. For
        // example, a folder "/x/z" sorts before a file "/x/a", while two files "/x/a" and "/x/b"
        // sort by path.
        int compareFiles(File o1, File o2) {
            if ((o1.isDirectory() && o2.isFile()) || (o2.isDirectory() && o1.isFile())) {
                if (o1.isDirectory()) {
                    return -1;
                } else {
                    return 1;
                }
            }
            return o1.getAbsolutePath().compareTo(o2.getAbsolutePath());
        }
    };

    /**
     * Climbs one level. currentPath is the parent of the folder shown, so that parent is loaded
     * and becomes currentEntity, and currentPath moves up once more. From /s/box/files/a with
     * currentPath /s/box/files, a call shows /s/box/files and sets currentPath to /s/box. When
     * currentPath equals homePath, the safe root is already shown and the activity closes instead.
     */
    private void navigateUp() {
        if (currentPath.equals(homePath)) {
            finish();
            return;
        }
        entries.clear();
        // Runs with the folder about to be shown, before currentPath is moved up, so the button
        // matches the new view.
        updateSelectButton(currentPath);
        adapter.selectedFiles.clear();
        File currentFolder = new File(currentPath);
        entries = loadEntries(currentFolder);
        adapter.setItems(entries);
        updateBreadcrumbs(currentPath);
        SafeboxEntity currentBoxItem = new SafeboxEntity();
        currentBoxItem.setItemPath(currentFolder.getPath());
        currentEntity = currentBoxItem;
        currentPath = currentFolder.getParent();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_boxmove_list;
    }

    /**
     * 点击监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Left goes up one folder, right opens the new-folder dialog for the category last set
            // by updateSelectButton, cancel closes, and create runs the move.
            switch (v.getId()) {
                case R.id.title_left:
                    navigateUp();
                    break;
                case R.id.title_right:
                    moveSelector.showCreateDialog(selectedSafeType, null);
                    break;
                case R.id.iv_cancel:
                    finish();
                    break;
                case R.id.iv_create:
                    moveSelected();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 刷新列表
     */
    public void refreshList() {
        entries.clear();
        adapter.selectedFiles.clear();
        entries = loadEntries(new File(currentEntity.getItemPath()));
        adapter.setItems(entries);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on non-directory entries do nothing; only folders can be entered.
                File item = new File(entries.get(position).getItemPath());
                if (item.isDirectory()) {
                    File currentFolder = new File(currentEntity.getItemPath());
                    /**
                     * 相册不能移动到照片根目录下的其他相册中
                     */
                    if (moveFileType == UserSafeboxUtil.PHOTO_FOLDER_CODE || moveFileType == UserSafeboxUtil.CODE_FOLDER) {
                        if (UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.PHOTO).equals(currentEntity.getItemPath())) {
                            showToast(getResources().getString(R.string.str_albums_cannotmoveto_otheralbums));
                            return;
                        }
                    }
                    /**
                     * 视频相册不能移动到视频根目录下的其他相册中
                     */
                    if (moveFileType == UserSafeboxUtil.VIDEO_FOLDER_CODE || moveFileType == UserSafeboxUtil.CODE_VIDEO) {
                        if (UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.VIDEO).equals(currentEntity.getItemPath())) {
                            showToast(getResources().getString(R.string.str_video_cannotmoveto_othervideo));
                            return;
                        }
                    }
                    /**
                     * 音频相册不能移动到音频根目录下的其他相册中
                     */
                    if (moveFileType == UserSafeboxUtil.AUDIO_FOLDER_CODE || moveFileType == UserSafeboxUtil.CODE_DOC) {
                        if (UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.RECORD).equals(currentEntity.getItemPath())) {
                            showToast(getResources().getString(R.string.str_audio_cannotmoveto_otheraudio));
                            return;
                        }
                    }
                    /**
                     * 文档相册不能移动到文档根目录下的其他相册中
                     */
                    if (moveFileType == UserSafeboxUtil.DOC_FOLDER_CODE || moveFileType == UserSafeboxUtil.CODE_ARCHIVE) {
                        if (UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.DOCS).equals(currentEntity.getItemPath())) {
                            showToast(getResources().getString(R.string.str_doc_cannotmoveto_otherdoc));
                            return;
                        }
                    }
                    entries.clear();
                    adapter.selectedFiles.clear();
                    // Same state changes as a breadcrumb tap: new list, new currentEntity,
                    // breadcrumbs rebuilt, currentPath set to the tapped folder's parent, then the
                    // button updated.
                    entries = loadEntries(item);
                    adapter.setItems(entries);
                    SafeboxEntity currentBoxItem = new SafeboxEntity();
                    currentBoxItem.setItemPath(item.getPath());
                    currentEntity = currentBoxItem;
                    updateBreadcrumbs(item.getPath());
                    currentPath = item.getParent();
                    updateSelectButton(item.getPath());
                }
            }
        });
        // The count is taken from the entries loaded here; navigation by taps or breadcrumbs does
        // not rewrite this text.
        tipInfo.setText(getResources().getString(R.string.str_encrypted_object) + "（" + entries.size() + "）");
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes long presses, so they start no further action.
                return true;
            }
        });
    }

    /**
     * 根据路径类型判断更换缩略图
     *
     * @param boxItem
     */
    public void applyThumbnail(SafeboxEntity boxItem, int index) {
        // Sets the icon for a category folder at the safe root. A category the current move type
        // can go into gets the colored icon and has its index recorded, which loadEntries uses
        // to keep it. Other categories get the gray icon and are left out. FILES is always kept,
        // and CLOUD is never kept.
        if (UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.PHOTO).equals(boxItem.getItemPath())) {
            if (moveFileType == UserSafeboxUtil.CODE_PHOTO || moveFileType == UserSafeboxUtil.PHOTO_FOLDER_CODE || moveFileType == UserSafeboxUtil.PHOTO_ONLY_CODE
                    || moveFileType == UserSafeboxUtil.EMPTY_FOLDER_CODE) {
                boxItem.setVideoThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.ic_image));
                thumbnailIndexes.add(index);
            } else {
                boxItem.setVideoThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.ic_image_gray));
            }
        } else if (UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.VIDEO).equals(boxItem.getItemPath())) {
            // The video category is accepted for CODE_AUDIO, VIDEO_FOLDER_CODE, VIDEO_ONLY_CODE
            // and EMPTY_FOLDER_CODE; updateSelectButton pairs CODE_AUDIO with the video category
            // in the same way.
            if (moveFileType == UserSafeboxUtil.CODE_AUDIO || moveFileType == UserSafeboxUtil.VIDEO_FOLDER_CODE || moveFileType == UserSafeboxUtil.VIDEO_ONLY_CODE
                    || moveFileType == UserSafeboxUtil.EMPTY_FOLDER_CODE) {
                boxItem.setVideoThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.ic_video));
                thumbnailIndexes.add(index);
            } else {
                boxItem.setVideoThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.ic_video_gray));
            }
        } else if (UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.RECORD).equals(boxItem.getItemPath())) {
            if (moveFileType == UserSafeboxUtil.CODE_OTHER || moveFileType == UserSafeboxUtil.AUDIO_FOLDER_CODE || moveFileType == UserSafeboxUtil.AUDIO_ONLY_CODE
                    || moveFileType == UserSafeboxUtil.EMPTY_FOLDER_CODE) {
                boxItem.setVideoThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.ic_radio));
                thumbnailIndexes.add(index);
            } else {
                boxItem.setVideoThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.ic_radio_gray));
            }
        } else if (UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.DOCS).equals(boxItem.getItemPath())) {
            // The category's icon is set to the colored one first; the branch below then sets the
            // final colored or gray icon.
            boxItem.setVideoThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.ic_doc));
            if (moveFileType == UserSafeboxUtil.CODE_UNKNOWN || moveFileType == UserSafeboxUtil.DOC_FOLDER_CODE || moveFileType == UserSafeboxUtil.DOC_ONLY_CODE
                    || moveFileType == UserSafeboxUtil.EMPTY_FOLDER_CODE) {
                boxItem.setVideoThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.ic_doc));
                thumbnailIndexes.add(index);
            } else {
                boxItem.setVideoThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.ic_doc_gray));
            }
        } else if (UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.FILES).equals(boxItem.getItemPath())) {
            boxItem.setVideoThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.ic_files));
            // Files is recorded for every move type, so at least that category is listed at the
            // root whenever it exists under the safe root.
            thumbnailIndexes.add(index);
        } else if (UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.CLOUD).equals(boxItem.getItemPath())) {
            // The cloud category gets an icon but no recorded index, so loadEntries never lists
            // it.
            boxItem.setVideoThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.ic_cloud));
        }
    }

    @Override
    protected void onCreateView(View view) {
        leftButton = (ImageButton) view.findViewById(R.id.title_left);
        titleView = (TextView) view.findViewById(R.id.title_center);
        rightButton = (ImageButton) view.findViewById(R.id.title_right);
        cancelButton = (Button) view.findViewById(R.id.iv_cancel);
        createButton = (Button) view.findViewById(R.id.iv_create);

        titleView.setText(getResources().getString(R.string.str_move_to));
        rightButton.setImageResource(R.drawable.ic_newfile);

        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        createButton.setOnClickListener(clickListener);
        /**
         * 默认隐藏新建按钮
         */
        rightButton.setVisibility(View.GONE);
        tipInfo = (TextView) view.findViewById(R.id.tip_info);
        listView = (ListView) view.findViewById(R.id.grid_view);
        Intent intent = getIntent();
        // getExtras must be non-null here. Missing array keys yield null, and missing int keys
        // yield 0.
        sourcePaths = intent.getExtras().getStringArrayList("souresPathFiles");
        moveType = intent.getExtras().getInt("MoveType");
        moveFileType = intent.getExtras().getInt("MoveFileType");
        int safeTypeCode = getIntent().getExtras().getInt("safetye");
        safeType = UserSafeboxUtil.getSafeTypeByCode(safeTypeCode);
        // The safe root is the parent of the FILES category folder, and homePath is one level
        // above it. Starting with currentPath equal to homePath makes back or left close the
        // activity while the root is shown.
        safeRootPath = UserSafeboxUtil.getTypeDir(UserSafeboxUtil.SafeType.FILES).getParent();
        currentPath = new File(safeRootPath).getParent();
        homePath = new File(safeRootPath).getParent();
        adapter = new AlbumAdapter(this);
        listView.setAdapter(adapter);
        breadcrumbContainer = (ViewGroup) findViewById(R.id.viewgroup_info_viewGroup);
        breadcrumbContainer.setBackgroundResource(R.color.white_text_color);
        // The root crumb is named with the safe box string rather than the folder name, and it
        // becomes the first folder shown.
        SafeboxEntity item = new SafeboxEntity();
        item.setItemPath(safeRootPath);
        item.setItemName(getString(R.string.ysx_safe));
        breadcrumbs.add(item);
        currentEntity = item;
        showBreadcrumbs();
        refreshList();

        // 新建文件夹
        moveSelector = new SafeboxDialog(this, new ResultCallback() {

            @Override
            public void onResult(String data) {
            }

            @Override
            public void onFinished() {
                // After the new-folder dialog finishes, the current folder is reloaded so a newly
                // created folder appears.
                refreshList();
            }

        });
    }

    /**
     * 根据路径更新右侧按钮选项
     *
     * @param path
     */
    public void updateSelectButton(String path) {
        // Each of these four blocks applies only to its own pair of move codes and shows the
        // button only at that category's root. The chain after them runs for every move type and
        // sets visibility last, so it decides the final state.
        if (moveFileType == UserSafeboxUtil.PHOTO_ONLY_CODE || moveFileType == UserSafeboxUtil.CODE_PHOTO) {
            if (UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.PHOTO).equals(path)) {
                rightButton.setVisibility(View.VISIBLE);
                selectedSafeType = UserSafeboxUtil.SafeType.PHOTO;
            } else {
                rightButton.setVisibility(View.GONE);
            }

        }
        if (moveFileType == UserSafeboxUtil.VIDEO_ONLY_CODE || moveFileType == UserSafeboxUtil.CODE_AUDIO) {
            if (UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.VIDEO).equals(path)) {
                rightButton.setVisibility(View.VISIBLE);
                selectedSafeType = UserSafeboxUtil.SafeType.VIDEO;
            } else {
                rightButton.setVisibility(View.GONE);
            }

        }
        if (moveFileType == UserSafeboxUtil.AUDIO_ONLY_CODE || moveFileType == UserSafeboxUtil.CODE_OTHER) {
            if (UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.RECORD).equals(path)) {
                rightButton.setVisibility(View.VISIBLE);
                selectedSafeType = UserSafeboxUtil.SafeType.RECORD;
            } else {
                rightButton.setVisibility(View.GONE);
            }

        }
        if (moveFileType == UserSafeboxUtil.DOC_ONLY_CODE || moveFileType == UserSafeboxUtil.CODE_UNKNOWN) {
            if (UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.DOCS).equals(path)) {
                rightButton.setVisibility(View.VISIBLE);
                selectedSafeType = UserSafeboxUtil.SafeType.DOCS;
            } else {
                rightButton.setVisibility(View.GONE);
            }

        }
        // Any path containing the FILES category path, which includes its sub-folders, allows
        // creating a folder in FILES. The four other category roots allow it with the type taken
        // from the path. Every other folder hides the button.
        if (UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.FILES).equals(path) || path.contains(UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.FILES))) {
            rightButton.setVisibility(View.VISIBLE);
            selectedSafeType = UserSafeboxUtil.SafeType.FILES;
        } else if (UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.PHOTO).equals(path) || UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.VIDEO).equals(path)
                || UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.RECORD).equals(path) || UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.DOCS).equals(path)) {
            rightButton.setVisibility(View.VISIBLE);
            selectedSafeType = UserSafeboxUtil.getTypeByPath(path);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * 文件路径头部名称，导航
     */
    public void showBreadcrumbs() {
        breadcrumbContainer.removeAllViews();
        for (SafeboxEntity breadcrumb : breadcrumbs) {
            TextView view = new TextView(this);
            view.setMaxLines(2);
            view.setTextSize(18);
            Drawable rightArrow = getResources().getDrawable(R.drawable.file_folder_indecator);
            // The arrow drawable is placed to the right of the text with a left bound of 5, giving
            // a small gap after the name.
            rightArrow.setBounds(5, 0, rightArrow.getMinimumWidth(), rightArrow.getMinimumHeight());
            view.setCompoundDrawables(null, null, rightArrow, null);
            view.setGravity(Gravity.CENTER);
            view.setTag(breadcrumb.getItemPath());

            view.setBackgroundResource(R.color.white_text_color);
            view.setText(breadcrumb.getItemName());
            view.setPadding(10, 0, 10, 0);
            breadcrumbContainer.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String path = (String) v.getTag();
                    if (null == path) {
                        return;
                    }
                    // The list, the breadcrumbs, currentEntity and currentPath all move to the
                    // tapped folder.
                    entries.clear();
                    adapter.selectedFiles.clear();
                    entries = loadEntries(new File(path));
                    adapter.setItems(entries);
                    updateBreadcrumbs(path);
                    SafeboxEntity currentBoxItem = new SafeboxEntity();
                    currentBoxItem.setItemPath(path);
                    currentEntity = currentBoxItem;
                    currentPath = new File(path).getParent();
                    updateSelectButton(path);
                }
            });
        }
    }

    /**
     * 更新文件路径头部名称
     *
     * @param currentPath
     */
    public void updateBreadcrumbs(String currentPath) {
        breadcrumbs.clear();
        SafeboxEntity safeBoxItem = new SafeboxEntity();
        safeBoxItem.setItemPath(safeRootPath);
        safeBoxItem.setItemName(getString(R.string.ysx_safe));
        breadcrumbs.add(safeBoxItem);
        String citedPath = currentPath.replace(safeRootPath, "");
        if (citedPath == null || citedPath.equals("")) {
            ;
        } else {
            String[] paths = citedPath.split("/");
            String crumbPath = safeRootPath;
            for (int i = 1; i < paths.length; i++) {
                SafeboxEntity item = new SafeboxEntity();
                item.setItemName(paths[i]);
                // Each crumb path is the safe root plus the names up to and including its own,
                // so "files" becomes "/s/box/files".
                crumbPath = crumbPath + "/" + paths[i];
                item.setItemPath(crumbPath);
                breadcrumbs.add(item);
            }
        }
        showBreadcrumbs();
    }

    /**
     * 将选中的文件移动到当前目录
     */
    public void moveSelected() {
        ArrayList<File> files = new ArrayList<File>();
        String sourPath = "";
        String lastSourcePath = "";
        selectedPaths.clear();
        for (String sourcePath : sourcePaths) {

            // With moveType 1, a source folder is expanded, so its listed entries are added to
            // files rather than the folder itself.
            if (moveType == 1 && new File(sourcePath).isDirectory()) {
                selectedPaths.add(sourcePath);

                SafeboxEntity entity = new SafeboxEntity();
                entity.setItemPath(sourcePath);
                ArrayList<SafeboxEntity> ents = UserSafeboxUtil.listFilesOf(entity, safeType);

                for (SafeboxEntity file : ents) {
                    files.add(new File(file.getItemPath()));
                }
            } else {
                files.add(new File(sourcePath));
                selectedPaths.add(sourcePath);
            }
            // Overwritten on each pass, so the same-folder and nesting checks below use only the
            // last source in the list.
            sourPath = new File(sourcePath).getParent();
            lastSourcePath = new File(sourcePath).getPath();
        }
        if (currentEntity.getItemPath().equals(UserSafeboxUtil.currentBoxPath)) {
            showToast(getResources().getString(R.string.str_select_directory));
            return;
        } else {
            if (currentEntity.getItemPath().equals(sourPath)) {
                showToast(getResources().getString(R.string.str_path_same_sourcepath));
                return;
            } else {
                /**
                 * 照片不能直接移动到照片根目录，需选择相册
                 */
                if (moveFileType == UserSafeboxUtil.PHOTO_ONLY_CODE || moveFileType == UserSafeboxUtil.CODE_PHOTO) {
                    if (UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.PHOTO).equals(currentEntity.getItemPath())) {
                        showToast(getResources().getString(R.string.str_Please_select_picturealbums));
                        return;
                    }
                }
                /**
                 * 视频不能直接移动到视频根目录，需选择相册
                 */
                if (moveFileType == UserSafeboxUtil.VIDEO_ONLY_CODE || moveFileType == UserSafeboxUtil.CODE_AUDIO) {
                    if (UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.VIDEO).equals(currentEntity.getItemPath())) {
                        showToast(getResources().getString(R.string.str_Please_select_videoalbums));
                        return;
                    }
                }
                /**
                 * 音频不能直接移动到音频根目录，需选择相册
                 */
                if (moveFileType == UserSafeboxUtil.AUDIO_ONLY_CODE || moveFileType == UserSafeboxUtil.CODE_OTHER) {
                    if (UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.RECORD).equals(currentEntity.getItemPath())) {
                        showToast(getResources().getString(R.string.str_Please_select_audioalbums));
                        return;
                    }
                }
                /**
                 * 文档不能直接移动到文档根目录，需选择相册
                 */
                if (moveFileType == UserSafeboxUtil.DOC_ONLY_CODE || moveFileType == UserSafeboxUtil.CODE_UNKNOWN) {
                    if (UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.DOCS).equals(currentEntity.getItemPath())) {
                        showToast(getResources().getString(R.string.str_Please_select_docalbums));
                        return;
                    }
                }
                /**
                 * 目标路径位于源路径之内时不能移动
                 */
                if ((currentEntity.getItemPath() + "/").startsWith(lastSourcePath + "/")) {
                    showToast(getResources().getString(R.string.str_path_contain_sourcepath));
                } else {
                    FileUtil2.moveFiles(BoxMoveActivity.this, files, moveType, currentEntity.getItemPath());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        navigateUp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
    }
}

/*
 * Lets the user browse device storage, tick files and directories in a list, and return the chosen
 * paths to the calling activity through setResult. The directory-loading helper fills the adapter.
 * The adapter keeps the current entries and the selection, and its row and checkbox callbacks
 * update the select-all icon, the button count and the breadcrumb bar. currentDir always holds the
 * parent of the directory on screen, so that going back loads it next. The add button either
 * returns the paths straight away or, in select-box mode, first asks for a destination folder,
 * which is sent back under "topath".
 */
package com.jalnedex.activity.safebox.file;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.adapter.SelectPopupAdapter;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.entity.SafeboxEntity;
import cn.drasalio.android.filebrowser.util.FileIconHelper;
import com.jalnedex.util.ResultCallback;
import com.jalnedex.util.SharedPrefsHelper;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.SafeboxDialog;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 说明：文件选择器
 */

public class FileListSelecterActivity extends BaseActivity{

    /**
     * Passes every entry; hidden and "temp" entries are removed later by the directory-loading
     * helper, not here.
     */
    private static final FileFilter acceptAllFilter = new FileFilter() {
        public boolean accept(File pathname) {
            return true;
        }
    };
    /**
     * Static, so it is shared by every instance; onCreateView resets it from the storage path on
     * each creation.
     */
    private static String rootPath = "/";
    public static final String[] SUPPORTED_EXTENSIONS = { ".docx", ".doc", ".xlsx", ".xls", ".pptx",".ppt",
            ".pdf", ".txt", ".mp4"};
    private ListView listView;
    private FileAdapter adapter;
    private TextView titleCenter;
    private ImageButton titleLeft, titleRight;
    private Button addToSafeboxButton;
    private LinearLayout checkedLayout;
    private ImageView checkedImage;
    private SafeboxEntity safebox;
    private Intent intent;
    private SharedPrefsHelper helper;
    /**
     * Parent of the storage root; when currentDir reaches this value, going back closes the
     * activity instead of climbing further.
     */
    private String initialDir;
    /**
     * Holds the parent of the directory currently listed, not the listed directory itself; each
     * navigation step sets it from getParent().
     */
    private String currentDir;
    private Dialog popupDialog;
    private SafeboxDialog folderPicker;

    /**
     * Set by the adapter's setFiles to the same list object it was given, not to a copy.
     */
    List<File> displayedFiles = new ArrayList<File>();
    private ArrayList<File> currentFiles = new ArrayList<File>();

    private ViewGroup pathBar;
    private ArrayList<SafeboxEntity> pathEntities = new ArrayList<SafeboxEntity>();
    private List<SafeboxEntity> safeboxEntities = new ArrayList<SafeboxEntity>();

    /**
     * Read from the "selectbox" extra; when true, the add button opens a folder-choice dialog
     * before returning.
     */
    public boolean selectBox = false;


    protected int getContentView() {
        return R.layout.activity_local_import;
    }

    @Override
    public void onBackPressed() {
        navigateUp();
    }

    @Override
    protected void onCreateView(View view) {
        listView = (ListView) view.findViewById(R.id.lvLocalImport);
        adapter = new FileAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        intent = getIntent();
        titleLeft = (ImageButton) view.findViewById(R.id.title_left);
        titleCenter = (TextView) view.findViewById(R.id.title_center);
        titleRight = (ImageButton) view.findViewById(R.id.title_right);
        titleCenter.setText(getResources().getString(R.string.str_choose_secret_file));
        titleRight.setVisibility(View.GONE);
        titleLeft.setOnClickListener(clickListener);
        // File.getPath() normalises the storage path, for example by dropping a trailing
        // separator.
        rootPath = new File(UserSafeboxUtil.getStoragePath()).getPath();
        currentFiles = loadFiles(new File(rootPath));
        // When the normalised root lists exactly one entry, the raw storage path string is used as
        // the root and listed again.
        if (currentFiles.size() == 1) {
            rootPath = UserSafeboxUtil.getStoragePath();
            currentFiles = loadFiles(new File(rootPath));
        }
        // Starts one level above the root, so the first back press finishes at once because it
        // equals initialDir.
        currentDir = new File(rootPath).getParent();
        initialDir = new File(rootPath).getParent();

        adapter.setFiles(currentFiles);
        helper = new SharedPrefsHelper(FileListSelecterActivity.this);
        safebox = (SafeboxEntity) getIntent().getSerializableExtra("safeboxEntity");
        addToSafeboxButton = (Button) findViewById(R.id.addtosafebox);
        checkedLayout = (LinearLayout) findViewById(R.id.lv_checked);
        checkedImage = (ImageView) findViewById(R.id.img_checked);
        addToSafeboxButton.setOnClickListener(clickListener);
        checkedLayout.setOnClickListener(clickListener);
        // A "cloudUpload" origin only relabels the add button; the selection and result flow stay
        // the same.
        if (intent.getStringExtra("intentFrom") != null) {
            if (intent.getStringExtra("intentFrom").equals("cloudUpload")) {
                addToSafeboxButton.setText(getResources().getString(R.string.str_Encryption_upload_cloud));
            }
        }
        selectBox = getIntent().getBooleanExtra("selectbox",false);
        pathBar = (ViewGroup) findViewById(R.id.viewgroup_info_viewGroup);
        pathBar.setBackgroundResource(R.color.white_text_color);
        // Breadcrumb bar starts with one labelled root entry that carries rootPath as its click
        // target.
        SafeboxEntity rootBox = new SafeboxEntity();
        rootBox.setItemPath(rootPath);
        rootBox.setItemName(getResources().getString(R.string.str_Phone_SD));
        pathEntities.add(rootBox);
        showPathButtons();

        // Dialog used to create a new destination folder; its result finishes the activity with
        // the selected paths plus the chosen folder as "topath".
        folderPicker = new SafeboxDialog(FileListSelecterActivity.this, new ResultCallback() {
            @Override
            public void onResult(final String item) {
                ArrayList<File> selectedFiles = adapter.getSelectedFiles();
                ArrayList<String> paths = new ArrayList<String>();
                for (File file : selectedFiles) {
                    paths.add(file.getPath());
                }
                Intent data = new Intent();
                data.putStringArrayListExtra("paths", paths);
                // "topath" is the string the dialog passes back, sent next to the same "paths"
                // list that the add button builds.
                data.putExtra("topath", item);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 显示保险箱列表
     *
     * @param parent
     */
    public void showPopWindow(View parent) {
        View popupVIew = LayoutInflater.from(getBaseContext()).inflate(R.layout.pop_safebox_addfile_list,
                null);
        Button btnAdd = (Button) popupVIew.findViewById(R.id.safebox_newfile_btn);
        ListView lvSafeBox = (ListView) popupVIew.findViewById(R.id.safebox_add_view);
        SelectPopupAdapter adapter = new SelectPopupAdapter(getBaseContext());
        // Refilled on every call, so the popup always shows the FILES folders as listed at the
        // moment it opens.
        safeboxEntities.clear();
        safeboxEntities.addAll(UserSafeboxUtil.listTypeFolders(UserSafeboxUtil.SafeType.FILES));
        adapter.setItems(safeboxEntities);
        lvSafeBox.setAdapter(adapter);
        btnAdd.setText(getString(R.string.ysx_ui_new_folder));
        btnAdd.setOnClickListener(clickListener);
        // Item clicks go to the activity-level listener, which finishes with the folder at the
        // clicked position.
        lvSafeBox.setOnItemClickListener(itemClickListener);
        popupDialog = new Dialog(FileListSelecterActivity.this);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.setContentView(popupVIew);
        popupDialog.setCanceledOnTouchOutside(true);
        Window window = popupDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.CustomDialog);
        // This later call is the one in force, so touching outside does not cancel the popup.
        popupDialog.setCanceledOnTouchOutside(false);
        popupDialog.show();
    }
    /**
     * One listener serves the new-folder button, the select-all row, the add button and the title
     * back button, telling them apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.safebox_newfile_btn:
                    // New folders are created under the FILES type path, which acts as their
                    // parent.
                    SafeboxEntity rootBox = new SafeboxEntity();
                    rootBox.setItemPath(UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.FILES));
                    folderPicker.showCreateDialog(UserSafeboxUtil.SafeType.FILES, rootBox);
                    break;
                case R.id.lv_checked:
                    adapter.toggleSelectAll();
                    break;
                case R.id.addtosafebox:
                    // Sends an analytics event through the Umeng agent before the selection is
                    // checked.
                    MobclickAgent.onEvent(getBaseContext(),"file_movetobox");
                    ArrayList<File> selectedFiles = adapter.getSelectedFiles();
                    ArrayList<String> paths = new ArrayList<String>();
                    for (File file : selectedFiles) {
                        paths.add(file.getPath());
                    }
                    // An empty selection only shows a toast and the activity stays open.
                    if (paths.size() > 0) {
                        if (selectBox) {
                            showPopWindow(v);
                        } else {
                            Intent data = new Intent();
                            data.putStringArrayListExtra("paths", paths);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    } else {
                        showToast(getResources().getString(R.string.str_Please_select_file));
                    }
                    break;
                case R.id.title_left:
                    navigateUp();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Lists one directory. Any entry whose full path contains "temp" is skipped, and so is any
     * name starting with "."; the rest are sorted. A null listing, as for an unreadable directory,
     * gives an empty list rather than null.
     */
    private ArrayList<File> loadFiles(File parent) {
        ArrayList<File> files = new ArrayList<File>();
        File[] allFiles = parent.listFiles(acceptAllFilter);
        if (allFiles != null) {
            for (int i = 0; i < allFiles.length; i++) {
                if (!allFiles[i].getPath().contains("temp")) {
                    // 排除隐藏文件
                    String temp = allFiles[i].getName();
                    temp = temp.substring(0, 1);
                    if (temp != null) {
                        if (!temp.equals(".")) {
                            files.add(allFiles[i]);
                        }
                    }
                }
            }
            // Sorting runs only when the listing succeeded.
            Collections.sort(files, fileComparator);
        }
        return files;
    }

    /**
     * Puts directories before files; two directories or two files are ordered by comparing
     * absolute paths as plain case-sensitive strings.
     */
    private Comparator<File> fileComparator = new Comparator<File>() {
        private int compareFiles(File fz, File fy) {
            if ((fz.isDirectory() && fy.isFile()) || (fy.isDirectory() && fz.isFile())) {
                // Directories go first
                if (fz.isDirectory())
                    return -1;
                else
                    return 1;
            } else
                // Sort alphabetically
                return fz.getAbsolutePath().compareTo(fy.getAbsolutePath());
        }

        @Override
        public int compare(File fz, File fy) {
            return compareFiles(fz, fy);
        }
    };

    /**
     * Back step: lists currentDir, which is the parent of the shown directory, rebuilds the
     * breadcrumbs for it, then moves currentDir one level further up. Example: showing /s/a/b with
     * currentDir /s/a loads /s/a and sets currentDir to /s.
     */
    private void navigateUp() {
        if (currentDir.equals(initialDir)) {
            finish();
        } else {
            // Selection and the select-all icon are reset, because the selected files belong to
            // the directory being left.
            currentFiles.clear();
            checkedImage.setBackgroundResource(R.drawable.checkbox_all_unchecked);
            adapter.selectedFiles.clear();
            currentFiles = loadFiles(new File(currentDir));
            adapter.setFiles(currentFiles);
            updatePath(currentDir);
            File file = new File(currentDir);
            // Must run after updatePath, which still needs the directory just loaded.
            currentDir = file.getParent();
        }
    }


    /**
     * Counts the selection by walking its iterator, then refreshes the select-all icon and the
     * count shown on the add button.
     */
    private void updateCheckState() {
        int selectedFile = 0;
        for (Iterator<File> fileIterator = adapter.selectedFiles.iterator(); fileIterator
                .hasNext(); selectedFile++, fileIterator.next())
            ;
        // The all-checked icon needs the selection size to equal the row count and at least one
        // row, so an empty directory shows unchecked.
        if (adapter.selectedFiles.size() == adapter.files.size() && adapter.files.size() > 0) {
            checkedImage.setBackgroundResource(R.drawable.checkbox_all_checked);
        }else{
            checkedImage.setBackgroundResource(R.drawable.checkbox_all_unchecked);
        }
        addToSafeboxButton.setText(getResources().getString(R.string.str_move_to_safe) + "（" + selectedFile + "）");
    }

    /**
     * Formats the last-modified time in the default time zone; lastModified() returns 0 for a
     * missing file, which prints the epoch.
     */
    private static String formatModifiedTime(String path) {
        path = path.toString();
        File file = new File(path);
        long modifiedTime = file.lastModified();
        Date date = new Date(modifiedTime);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String mtime = formatter.format(date);
        return mtime;
    }

    /**
     * Returns the text from the last dot on, such as ".pdf" for "a.pdf". A name with no dot gives
     * "", and a name ending in a dot comes back whole.
     */
    public static String getExtension(String filePath) {
        if (filePath != null && filePath.length() > 0) {
            if (filePath.contains(".")) {
                int i = filePath.lastIndexOf('.');
                if (i > -1 && i < filePath.length() - 1) {
                    return filePath.substring(i);
                }
            } else {
                filePath = "";
            }

        }
        return filePath;
    }

    /**
     * Directories count as 0 bytes, which formatSize turns into an empty string.
     */
    public long getFileSize(File f) {// 取得文件大小
        long size = 0;
        if (!f.isDirectory()) {
            size = size + f.length();
        }
        return size;
    }

    /**
     * Scales by powers of 1024 with two decimals. Example: 1536 is below 1048576, so it becomes
     * 1536/1024 = 1.5, printed as "1.50K"; 500 becomes "500.00B".
     */
    public String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String filesize = "";
        // Zero returns no text, so directories and empty files show no size.
        if (size == 0) {
            return "";
        } else if (size < 1024) {
            filesize = df.format((double) size) + "B";
        } else if (size < 1048576) {
            filesize = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            filesize = df.format((double) size / 1048576) + "M";
        } else {
            filesize = df.format((double) size / 1073741824) + "G";
        }
        return filesize;
    }

    /**
     * Rebuilds the breadcrumb bar from pathEntities; each crumb stores its item path in its tag,
     * and only crumbs with a non-null tag react to clicks.
     */
    public void showPathButtons() {
        pathBar.removeAllViews();
        TextView crumbView = null;
        for (SafeboxEntity entity : pathEntities) {
            crumbView = new TextView(this);
            crumbView.setMaxLines(2);
            crumbView.setTextSize(18);
            Drawable drawable = getResources().getDrawable(R.drawable.file_folder_indecator);
            drawable.setBounds(5, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            crumbView.setCompoundDrawables(null,
                    null, drawable, null);
            crumbView.setGravity(Gravity.CENTER);
            crumbView.setTag(entity.getItemPath());
            crumbView.setBackgroundResource(R.color.white_text_color);
            crumbView.setText(entity.getItemName());
            crumbView.setPadding(10, 0, 10, 0);
            pathBar.addView(crumbView);
            crumbView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Crumbs built from path segments have no item path, so only the root crumb
                    // navigates.
                    String path = (String) v.getTag();
                    if (path != null) {
                        currentFiles.clear();
                        adapter.selectedFiles.clear();
                        currentFiles = loadFiles(new File(path));
                        adapter.setFiles(currentFiles);
                        updatePath(path);
                        // Keeps the rule that currentDir is the parent of the directory shown.
                        currentDir = new File(path).getParent();
                    }

                }
            });
        }

    }

    /**
     * Rebuilds the crumbs as the root entry plus one name-only entry per path segment that does
     * not occur inside rootPath. Example: root "/storage/emulated/0" and path
     * "/storage/emulated/0/Download/x" split into "", storage, emulated, 0, Download, x; index 0
     * is skipped and the next three occur in the root, leaving crumbs Download and x.
     */
    public void updatePath(String path) {
        pathEntities.clear();
        SafeboxEntity rootBox = new SafeboxEntity();
        rootBox.setItemPath(rootPath);
        rootBox.setItemName(getResources().getString(R.string.str_Phone_SD));
        pathEntities.add(rootBox);
        String tempPath = path.replace(UserSafeboxUtil.getStoragePath(), "");
        if (path != null && !path.equals("")) {
            String[] pathArray = path.split(File.separator);
            for (int i = 1; i < pathArray.length; i++) {
                if (!rootPath.contains(pathArray[i])) {
                    SafeboxEntity segmentEntity = new SafeboxEntity();
                    segmentEntity.setItemName(pathArray[i]);
                    pathEntities.add(segmentEntity);
                }

            }
        }
        showPathButtons();
    }

    /**
     * Handles a folder picked in the popup: closes the popup and returns the selected paths with
     * that folder's path as "topath".
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (popupDialog != null) {
                popupDialog.dismiss();
            }
            ArrayList<File> selectedFiles = adapter.getSelectedFiles();
            ArrayList<String> paths = new ArrayList<String>();
            for (File file : selectedFiles) {
                paths.add(file.getPath());
            }
            Intent data = new Intent();
            data.putStringArrayListExtra("paths", paths);
            // Lists the FILES folders again and takes the entry at the clicked position.
            data.putExtra("topath", UserSafeboxUtil.listTypeFolders(UserSafeboxUtil.SafeType.FILES)
                    .get(position).getItemPath());
            setResult(RESULT_OK, data);
            finish();
        }
    };


    /**
     * Holds the rows of the current directory and the selected files. It also serves as the list's
     * click listener, opening directories and toggling files.
     */
    private class FileAdapter extends BaseAdapter implements
            AdapterView.OnItemClickListener {
        ViewHolder holder = null;
        private ArrayList<File> files = new ArrayList<File>();
        private ArrayList<File> selectedFiles = new ArrayList<File>();

        public ArrayList<File> getSelectedFiles() {
            return selectedFiles;
        }

        public void setFiles(List<File> files) {
            // Each new listing resets the select-all toggle, so the next tap on it selects
            // everything.
            allSelected = true;
            displayedFiles = files;
            this.files.clear();
            this.files.addAll(files);
            notifyDataSetChanged();
        }

        /**
         * True means the next toggle selects every row; false means it clears them.
         */
        private boolean allSelected = true;

        /**
         * Alternates between all and none. Example: after setFiles the first tap selects every row
         * and sets the flag false; the second tap leaves the cleared selection empty and sets it
         * true again.
         */
        public void toggleSelectAll() {
            selectedFiles.clear();
            for (File aFiles : files) {
                if (allSelected) {
                    selectedFiles.add(aFiles);
                }
            }
            if (allSelected) {
                checkedImage.setBackgroundResource(R.drawable.checkbox_all_checked);
            } else {
                checkedImage.setBackgroundResource(R.drawable.checkbox_all_unchecked);
            }
            // Flipped after the icon is set, so the icon shows the state that was just applied.
            allSelected = !allSelected;
            updateCheckState();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one row: an icon by type, the name, then extension, modified time and size, and a
         * checkbox that reflects and edits selectedFiles.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(FileListSelecterActivity.this,
                        R.layout.list_item_local_import, null);
                holder.nameLabel = (TextView) convertView.findViewById(R.id.tvFileName);
                holder.sizeLabel = (TextView) convertView.findViewById(R.id.tvFileSize);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.ivFileType);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbSelect);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final File file = files.get(position);// 获取每个item的文件名
            String name = file.getName();
            if (file.isDirectory()) {
                holder.typeIcon.setImageResource(R.drawable.ic_default_file);
            } else
                holder.typeIcon.setImageResource(FileIconHelper.getFileIcon(file));
            holder.nameLabel.setText(name + "");
            String appendString = "";
            if (file.isFile()) {
                // Only files show an extension label; the leading dot is cut off and two spaces
                // separate it from the time.
                String id = getExtension(file.getName());
                if (id != null && !id.equals("")) {
                    id = id.substring(1, id.length());
                    id += "  ";
                }
                appendString = id;
            }
            holder.sizeLabel.setText(appendString + formatModifiedTime(file.getPath()) + "  " + formatSize(getFileSize(file)));
            // The old listener is removed before setChecked, so binding a recycled row does not
            // run the previous row's listener and change the selection.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(selectedFiles.contains(file));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedFiles.add(file);
                    } else {
                        selectedFiles.remove(file);
                    }
                    updateCheckState();
                }
            });
            return convertView;
        }

        /**
         * A directory click lists it and clears the selection. A file click flips its checkbox,
         * and the checkbox listener adds or removes the file.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            File file = files.get(position);// 获取每个item的文件名
            if (file.isDirectory()) {
                checkedImage.setBackgroundResource(R.drawable.checkbox_all_unchecked);
                currentFiles.clear();
                selectedFiles.clear();
                currentFiles = loadFiles(file);
                adapter.setFiles(currentFiles);
                updatePath(file.getPath());
                // Keeps currentDir as the parent of the newly opened directory, so back returns to
                // the directory just left.
                currentDir = file.getParent();
                updateCheckState();
            } else {
                File clickedFile = files.get(position);// 获取每个item的文件名
                ViewHolder holder = (ViewHolder) view.getTag();
                // The toggle goes through the checkbox so the selection and the count change in
                // the listener's single path.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Caches a row's views in the row's tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        TextView nameLabel;
        TextView sizeLabel;
        ImageView typeIcon;
        CheckBox checkBox;
    }
}

/*
 * Lets the user browse folders under the storage path from UserSafeboxUtil.getSdcardPath, tick
 * files in the folder on screen and return their paths to the calling screen as an activity
 * result. Click handlers list a folder with listFiles and pass it to the FileListAdapter through
 * setFiles. They then rebuild the breadcrumb bar with setPathNameToTop and set currentPath to the
 * parent of the folder shown, which goBack uses to step up or to close the screen. The adapter
 * records which files are ticked, and refreshSelectionState mirrors that in the select-all icon
 * and the move button. When the intent asks for it, a dialog of safebox folders is shown first, so
 * a destination path is returned with the files.
 */
package com.jalnedex.activity.file;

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
import com.jalnedex.adapter.SafeboxListAdapter;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.ActivityHelper;
import com.jalnedex.util.FileIconUtil;
import com.jalnedex.util.PathSelectCallback;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.util.UserSafeboxUtil.SafeType;
import com.jalnedex.view.NewFileDialog;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 本地导入-文件选择
 * 包括创建文件夹
 */
public class FileListSelecterActivity extends BaseActivity {
    /**
     * Root folder of browsing. onCreateView replaces the "/" default with the SD card path before
     * any listing, and the breadcrumbs use it as the first crumb's path and to drop path segments
     * it already contains. Being static, it is shared by every instance of this screen.
     */
    private static String rootPath = "/";
    private TextView titleView;
    private ImageButton titleLeftButton;
    private ImageButton titleRightButton;
    private Button addToSafeboxButton;
    private LinearLayout checkedLayout;
    private ImageView checkedImage;
    private ViewGroup topPathLayout;

    private ListView listView;
    private FileListAdapter fileAdapter;
    /**
     * Holds the parent of the folder on screen, not the folder itself: showing /a/b leaves /a
     * here, so goBack lists /a next.
     */
    private String currentPath;
    private NewFileDialog safeboxPopup;

    /**
     * The same list object last passed to setFiles; the adapter keeps its own copy in files.
     */
    List<File> currentFiles = new ArrayList<File>();
    /**
     * Despite its name, this holds the listing of the folder on screen, which is passed to
     * setFiles; the ticked files live in the adapter's own selectedFiles.
     */
    private ArrayList<File> selectedFiles = new ArrayList<File>();
    /**
     * Breadcrumb entries with the root first; only the root entry is given a path.
     */
    private ArrayList<SafeboxEntity> pathEntities = new ArrayList<SafeboxEntity>();
    private SafeboxEntity safeboxEntity;
    private ActivityHelper safeboxManager;

    private Intent intent;
    private Dialog popupDialog;
    private List<SafeboxEntity> safeboxItems = new ArrayList<SafeboxEntity>();

    /**
     * Accepts every entry, so hidden and temp entries are removed afterwards in listFiles.
     */
    private static final FileFilter ACCEPT_ALL_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return true;
        }
    };

    public static final String[] SUFFIXES = new String[] {
            ".docx", ".doc", ".xlsx", ".xls", ".pptx",".ppt",
            ".pdf", ".txt", ".mp4", };

    /**
     * Returns the folder's visible entries with directories first, skipping names that start with
     * a dot. A folder that cannot be listed (File.listFiles gives null) yields an empty list
     * rather than null, so callers can pass the result straight to setFiles.
     */
    private ArrayList<File> listFiles(File file) {
        ArrayList<File> files = new ArrayList<File>();
        File[] fileList = file.listFiles(ACCEPT_ALL_FILTER);
        if (fileList != null) {
            for (int i = 0; i < fileList.length; i++) {

                // The test is on the whole path, so inside a folder such as /x/temp1 every entry
                // is dropped, not just names containing temp.
                if(fileList[i].getPath().contains("temp")){
                    continue;
                }
                String firstLetter = fileList[i].getName().substring(0,1);

                if (firstLetter!=null && firstLetter.equals(".")){
                    continue;
                }
                files.add(fileList[i]);
            }
            Collections.sort(files, fileComparator);
        }
        return files;
    }

    /**
     * Set from the "selectbox" extra. When true, the move button opens the safebox folder dialog
     * instead of returning at once.
     */
    public boolean boxselect = false;

    /**
     * Puts a directory before a file. Two directories or two files are ordered by case-sensitive
     * comparison of absolute paths, which within one folder orders by name, e.g. "B.txt" before
     * "a.txt".
     */
    private Comparator<File> fileComparator = new Comparator<File>() {
        @Override
        public int compare(File file1, File file2) {
            if (file1.isDirectory() && file2.isFile() ||
                    file2.isDirectory() && file1.isFile()) {
                if (file1.isDirectory()) {
                    return -1;
                }
                return 1;
            }
            return file1.getAbsolutePath().compareTo(file2.getAbsolutePath());
        }
    };

    /**
     * Steps up one folder or closes the screen. Because currentPath already holds the parent of
     * the folder on screen, it lists currentPath directly and then moves currentPath one level
     * higher. Showing /sd/a/b, it lists /sd/a and currentPath becomes /sd. When currentPath equals
     * parentRootPath the root itself is on screen, so the activity finishes. Ticks are cleared
     * first so no file from the folder being left is returned.
     */
    private void goBack() {
        if(currentPath.equals(parentRootPath)) {
            finish();//返回手机SD卡放入安全箱
        }else {
            selectedFiles.clear();
            checkedImage.setBackgroundResource(R.drawable.checkbox_all_unchecked);
            fileAdapter.selectedFiles.clear();
            selectedFiles = listFiles(new File(currentPath));
            fileAdapter.setFiles(selectedFiles);
            setPathNameToTop(currentPath);
            currentPath = new File(currentPath).getParent();
        }
    }

    /**
     * Backs the list and handles row taps. files holds the folder listing copied in by setFiles.
     * selectedFiles holds the ticked entries; it changes through the row check boxes and
     * toggleSelectAll and is cleared whenever the folder changes.
     */
    private class FileListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private ArrayList<File> files = new ArrayList<File>();
        private ArrayList<File> selectedFiles = new ArrayList<File>();
        /**
         * True means the next toggleSelectAll ticks every row. It flips on each toggle and resets
         * to true whenever setFiles loads a listing; ticking boxes one by one does not change it.
         */
        private boolean allSelected = true;
        ViewHolder viewHolder = null;
        public ArrayList<File> getSelectedFiles() {
            return selectedFiles;
        }
        /**
         * Copies the listing into files, while the activity's currentFiles keeps the caller's list
         * object itself. The ticked set is left as it is, so callers clear it before loading
         * another folder.
         */
        public void setFiles(List<File> files) {
            allSelected = true;
            FileListSelecterActivity.this.currentFiles= files;
            this.files.clear();
            this.files.addAll(files);
            this.notifyDataSetChanged();
        }

        /**
         * Ticks every row when allSelected is true, otherwise clears all ticks, then flips the
         * flag. With three files, the first tap leaves three ticked and the second leaves none.
         * refreshSelectionState then resets the header icon from the real counts, so for an empty
         * folder the icon stays unchecked.
         */
        public void toggleSelectAll() {
            selectedFiles.clear();
            for (File file : files) {
                if (allSelected) {
                    selectedFiles.add(file);
                }
            }
            if (allSelected) {
                checkedImage.setBackgroundResource(R.drawable.checkbox_all_checked);
            } else {
                checkedImage.setBackgroundResource(R.drawable.checkbox_all_unchecked);
            }
            allSelected = !allSelected;
            refreshSelectionState();
            this.notifyDataSetChanged();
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
         * Reuses a recycled row through its ViewHolder tag and fills it. The detail line shows the
         * extension without its dot, the modified time and the size. For a directory the extension
         * and size parts are empty, because getFileSize gives 0 and FormetFileSize turns 0 into an
         * empty string.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(FileListSelecterActivity.this, R.layout.list_item_local_import, null);
                viewHolder.fileNameView = (TextView) convertView.findViewById(R.id.tvFileName);
                viewHolder.fileSizeView = (TextView) convertView.findViewById(R.id.tvFileSize);
                viewHolder.fileTypeView = (ImageView) convertView.findViewById(R.id.ivFileType);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cbSelect);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final File file = files.get(position);
            String fileName = file.getName();

            if (file.isDirectory()) {
                viewHolder.fileTypeView.setImageResource(R.drawable.ic_default_file);
            } else {
                viewHolder.fileTypeView.setImageResource(FileIconUtil.getIconResource(file));
            }
            viewHolder.fileNameView.setText(fileName + "");
            String modifiedTime = formatModifiedTime(file.getPath());
            String fileSize = FormetFileSize(getFileSize(file));

            String Extension = "";
            if(file.isFile()){
                Extension = getExtensionName(file.getName());
                if (Extension != null && (!Extension.equals(""))) {
                    // Drops the leading dot and adds two spaces as a separator: ".pdf" becomes
                    // "pdf  ".
                    Extension = Extension.substring(1, Extension.length())+"  ";
                }
            }

            viewHolder.fileSizeView.setText(Extension  + modifiedTime +"  " + fileSize);
            // The listener is removed before setChecked so that a recycled row's old listener does
            // not add or remove the previous file when the box is set for this one.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            viewHolder.checkBox.setChecked(selectedFiles.contains(file));
            // Each bind installs a listener tied to this row's file; ticking updates the adapter's
            // selected set and the count on the move button.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedFiles.add(file);
                    } else {
                        selectedFiles.remove(file);
                    }
                    refreshSelectionState();
                }
            });
            return convertView;
        }
        @Override
        public void onItemClick(AdapterView<?> view, View itemView, int position,long id) {
            File file = files.get(position);
            if (file.isDirectory()) {
                checkedImage.setBackgroundResource(R.drawable.checkbox_all_unchecked);
                FileListSelecterActivity.this.selectedFiles.clear();
                this.selectedFiles.clear();
                FileListSelecterActivity.this.selectedFiles = listFiles(file);
                fileAdapter.setFiles(FileListSelecterActivity.this.selectedFiles);
                setPathNameToTop(file.getPath());
                currentPath = file.getParent();
                refreshSelectionState();
            } else {
                File clickedFile = files.get(position);
                ViewHolder viewHolder = (ViewHolder) itemView.getTag();
                if (viewHolder.checkBox.isChecked()) {
                    viewHolder.checkBox.setChecked(false);
                } else {
                    viewHolder.checkBox.setChecked(true);
                }
                this.notifyDataSetChanged();
            }
        }

    }

    /**
     * Updates the select-all icon and the move button from the adapter's state. The icon shows
     * checked only when every row is ticked and the folder is not empty. The button shows the move
     * label plus the count in full-width parentheses, e.g. two ticked files add （2）. It needs
     * checkedImage and addToSafeboxButton, so it cannot run before onCreateView has found them.
     */
    private void refreshSelectionState() {

        int count = 0;
        for (File file : fileAdapter.selectedFiles) {
            count++;
        }
        if (fileAdapter.selectedFiles.size() == fileAdapter.files.size() && fileAdapter.files.size() > 0) {
            checkedImage.setBackgroundResource(R.drawable.checkbox_all_checked);
        } else {
            checkedImage.setBackgroundResource(R.drawable.checkbox_all_unchecked);
        }
        addToSafeboxButton.setText(getResources().getString(R.string.str_move_to_safe) + "（" + count + "）");
    }

    /**
     * Caches a row's child views in the row's tag so getView and onItemClick do not look them up
     * again.
     */
    public static class ViewHolder {
        TextView fileNameView;
        TextView fileSizeView;
        ImageView fileTypeView;
        CheckBox checkBox;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_local_import;
    }
    @Override
    public void onBackPressed() {
        goBack();
    }
    @Override
    protected void onCreateView(View view) {
        listView = (ListView) view.findViewById(R.id.lvLocalImport);
        fileAdapter = new FileListAdapter();
        listView.setAdapter(fileAdapter);
        listView.setOnItemClickListener(fileAdapter);
        intent= this.getIntent();
        titleLeftButton = (ImageButton) view.findViewById(R.id.title_left);
        titleView = (TextView) view.findViewById(R.id.title_center);
        titleRightButton = (ImageButton) view.findViewById(R.id.title_right);
        titleView.setText(getResources().getString(R.string.str_choose_secret_file));
        titleRightButton.setVisibility(View.GONE);
        titleLeftButton.setOnClickListener(clickListener);
        rootPath = new File(UserSafeboxUtil.getSdcardPath()).getPath();
        selectedFiles = listFiles(new File(rootPath));
        // If the normalized root path lists exactly one visible entry, the root is reset to the
        // string from getSdcardPath as given and listed again.
        if(selectedFiles.size()==1){
            rootPath = UserSafeboxUtil.getSdcardPath();
            selectedFiles = listFiles(new File(rootPath));
        }
        currentPath = new File(rootPath).getParent();
        parentRootPath = new File(rootPath).getParent();
        fileAdapter.setFiles(selectedFiles);
        safeboxManager = new ActivityHelper(this);
        safeboxEntity = (SafeboxEntity) getIntent().getSerializableExtra("safeboxEntity");
        addToSafeboxButton = (Button) findViewById(R.id.addtosafebox);
        checkedLayout = (LinearLayout) findViewById(R.id.lv_checked);
        checkedImage = (ImageView) findViewById(R.id.img_checked);
        addToSafeboxButton.setOnClickListener(clickListener);
        checkedLayout.setOnClickListener(clickListener);
        // A "cloudUpload" origin only changes the move button's label; the result is built the
        // same way.
        if(intent.getStringExtra("intentFrom")!=null){
            if(intent.getStringExtra("intentFrom").equals("cloudUpload")){
                addToSafeboxButton.setText(getResources().getString(R.string.str_Encryption_upload_cloud));
            }
        }

        boxselect = getIntent().getBooleanExtra("selectbox",false);
        SafeboxEntity entity;
        topPathLayout = (ViewGroup) findViewById(R.id.viewgroup_info_viewGroup);
        topPathLayout.setBackgroundResource(R.color.white_text_color);
        entity = new SafeboxEntity();
        entity.setItemPath(rootPath);
        entity.setItemName(getResources().getString(R.string.str_Phone_SD));
        pathEntities.add(entity);
        setTopFilePath();

        safeboxPopup = new NewFileDialog(
                FileListSelecterActivity.this,
                new PathSelectCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onPathSelected(String path) {
                        ArrayList<File> selectedMediaIds = fileAdapter.getSelectedFiles();
                        ArrayList<String> paths = new ArrayList<String>();
                        for (File file : selectedMediaIds) {
                            paths.add(file.getPath());
                        }
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("paths", paths);
                        intent.putExtra("topath", path);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
        );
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
     * Length in bytes of a regular file, and 0 for a directory, so directories show no size.
     */
    public long getFileSize(File f){
        long size = 0;
        if (f.isDirectory()){
            return 0;
        }
        size = size + f.length();
        return size;
    }

    /**
     * Picks the unit by 1024 steps and prints two decimals: 1536 bytes is 1536/1024 = 1.5, shown
     * as "1.50K", and 500 bytes gives "500.00B". Zero gives an empty string, which hides the size.
     */
    public String FormetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS == 0){
            return fileSizeString;
        }else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "K";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * Formats the file's last-modified time in the device's default time zone. For a path that
     * does not exist, File.lastModified gives 0, which prints as the epoch.
     */
    private static String formatModifiedTime(String fileInfoPath) {
        String fileInfoPath_str = fileInfoPath.toString();
        File file = new File(fileInfoPath_str);
        Date date = new Date(file.lastModified());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(date);
    }

    /**
     * Shared by the title back button, the select-all row, the move button and the new-folder
     * button in the safebox dialog. The move button returns only when something is ticked. Without
     * boxselect it sets RESULT_OK with a "paths" list and closes; with boxselect it first asks for
     * a destination.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_left:
                    goBack();
                    break;
                case R.id.lv_checked:
                    fileAdapter.toggleSelectAll();
                    break;
                case R.id.addtosafebox:
                    MobclickAgent.onEvent(getBaseContext(), "file_movetobox");
                    ArrayList<File> selectedMediaIds = fileAdapter.getSelectedFiles();
                    ArrayList<String> paths = new ArrayList<String>();
                    for (File file : selectedMediaIds) {
                        paths.add(file.getPath());
                    }

                    if(paths.size() > 0) {
                        if(boxselect){
                            showPopWindow(view);
                        }else{

                            Intent intent = new Intent();
                            intent.putStringArrayListExtra("paths", paths);
                            setResult(RESULT_OK, intent);
                            finish();

                        }
                    }else{
                        showToast(getResources().getString(R.string.str_Please_select_file));
                    }
                    break;

                // New-folder button from the dialog built in showPopWindow: opens NewFileDialog on
                // the FILES safebox directory, and its callback in onCreateView returns the
                // result.
                case R.id.safebox_newfile_btn:
                    SafeboxEntity safeboxEntity = new SafeboxEntity();
                    safeboxEntity.setItemPath(UserSafeboxUtil.getSafeboxDirPath(SafeType.FILES));
                    safeboxPopup.open(SafeType.FILES, safeboxEntity);
                    break;
            }
        }
    };

    /**
     * Returns the part from the last dot on, e.g. "a.b.pdf" gives ".pdf". A name without a dot
     * gives "", while null, an empty name and a name whose last dot is its final character come
     * back unchanged.
     */
    public static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            if(filename.contains(".")){
                int dot = filename.lastIndexOf('.');
                if ((dot >-1) && (dot < (filename.length() - 1))) {
                    return filename.substring(dot);
                }
            }else{
                filename = "";
            }
        }
        return filename;
    }

    /**
     * Rebuilds the breadcrumbs from a full path: the root crumb first, then each segment after the
     * leading empty one that rootPath does not contain as a substring. For root
     * /storage/emulated/0 and path /storage/emulated/0/DCIM/Camera, the split gives "", storage,
     * emulated, 0, DCIM and Camera, and only DCIM and Camera are added. These folder crumbs get no
     * path, so tapping them does nothing.
     */
    public void setPathNameToTop(String path) {

        SafeboxEntity entity;

        pathEntities.clear();
        entity = new SafeboxEntity();
        entity.setItemPath(rootPath);
        entity.setItemName(getResources().getString(R.string.str_Phone_SD));
        pathEntities.add(entity);

        path.replace(UserSafeboxUtil.getSdcardPath(),"");

        if (path != null && (!path.equals(""))) {
            String[] segments = path.split(File.separator);

            for (int i = 1; i < segments.length; ++i) {
                if(!rootPath.contains(segments[i])) {
                    SafeboxEntity fileEntity = new SafeboxEntity();
                    fileEntity.setItemName(segments[i]);
                    pathEntities.add(fileEntity);
                }
            }
        }
        setTopFilePath();
    }

    /**
     * Redraws the breadcrumb bar from pathEntities, with one text view per entry, an arrow on its
     * right and the entry's path as its tag. Tapping a crumb that has a path lists that folder and
     * updates the crumbs and currentPath the same way opening a folder does.
     */
    public void setTopFilePath() {
        topPathLayout.removeAllViews();
        for (final SafeboxEntity fileItem : pathEntities) {

            TextView textView = new TextView(this);
            textView.setMaxLines(2);
            textView.setTextSize(18f);
            Drawable arrow = getResources().getDrawable(R.drawable.file_folder_indecator);
            // setCompoundDrawables draws with the drawable's own bounds, so they must be set
            // first.
            arrow.setBounds(5, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
            textView.setCompoundDrawables(null, null, arrow, null);
            textView.setGravity(Gravity.CENTER);
            textView.setTag(fileItem.getItemPath());
            textView.setBackgroundResource(R.color.white_text_color);
            textView.setText(fileItem.getItemName());
            textView.setPadding(10, 0, 10, 0);
            topPathLayout.addView(textView);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String dirPath = (String) view.getTag();
                    if (dirPath != null) {
                        selectedFiles.clear();
                        fileAdapter.selectedFiles.clear();
                        selectedFiles = listFiles(new File(dirPath));
                        fileAdapter.setFiles(selectedFiles);
                        setPathNameToTop(dirPath);
                        currentPath = new File(dirPath).getParent();
                    }
                }
            });

        }
    }

    /**
     * Handles a tap on a safebox folder in the dialog: it closes the dialog and returns the ticked
     * paths with that folder's path as "topath". The folder is read by position from a new
     * getSafeboxList call, so this relies on that list keeping the same order as the copy shown in
     * the dialog.
     */
    private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
            if (popupDialog != null) {
                popupDialog.dismiss();
            }

            ArrayList<File> selectedMediaIds = fileAdapter.getSelectedFiles();
            ArrayList<String> paths = new ArrayList<String>();
            for (File file : selectedMediaIds) {
                paths.add(file.getPath());
            }
            Intent intent = new Intent();
            intent.putStringArrayListExtra("paths", paths);
            intent.putExtra("topath",((SafeboxEntity) UserSafeboxUtil.getSafeboxList(SafeType.FILES).get(position)).getItemPath());
            setResult(RESULT_OK, intent);
            finish();

        }
    };

    /**
     * Parent of the root folder; goBack closes the screen when currentPath reaches it.
     */
    private String parentRootPath;

    /**
     * Shows a centered dialog listing the FILES safebox folders plus a new-folder button. List
     * taps are handled by popItemClickListener and the button by clickListener. The dialog is kept
     * in popupDialog so that a list tap can dismiss it.
     */
    public void showPopWindow(View view)
    {

        LayoutInflater mLayoutInflater = LayoutInflater.from(getBaseContext());
        View gridView = mLayoutInflater.inflate(R.layout.pop_safebox_addfile_list, null);
        Button btn = (Button)gridView.findViewById(R.id.safebox_newfile_btn);
        ListView listview = (ListView)gridView.findViewById(R.id.safebox_add_view);
        SafeboxListAdapter mAdapter = new SafeboxListAdapter(getBaseContext());

        safeboxItems.clear();
        safeboxItems.addAll(UserSafeboxUtil.getSafeboxList(SafeType.FILES));
        mAdapter.setItems(safeboxItems);

        listview.setAdapter(mAdapter);

        btn.setText(getString(R.string.ysx_ui_new_folder));
        btn.setOnClickListener(clickListener);
        listview.setOnItemClickListener(popItemClickListener);
        popupDialog = new Dialog(FileListSelecterActivity.this);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.setContentView(gridView);
        popupDialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = popupDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.CustomDialog);
        // This later call overrides the true set above, so taps outside the dialog do not close
        // it.
        popupDialog.setCanceledOnTouchOutside(false);
        popupDialog.show();
    }


}

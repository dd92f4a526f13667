/*
 * Lets the user walk local storage from UserSafeboxUtil.getStoragePath() and tick readable files,
 * then returns their paths under "paths" in the result intent with RESULT_OK. listChildren filters
 * and sorts one folder's children, and UploadSelectorAdapter shows them and keeps the ticked
 * files. Each navigation step clears the ticks, reloads the adapter, rebuilds the breadcrumb row
 * through updatePath and refreshPathButtons, and sets currentDir to the parent of the shown
 * folder. goBack relies on that: it lists currentDir, or finishes when currentDir equals
 * initialDir, the root's parent.
 */
package com.jalnedex.cloud.browser;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.entity.SafeboxEntity;
import cn.drasalio.android.filebrowser.util.FileIconHelper;
import com.jalnedex.util.UserSafeboxUtil;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileListUploadSelectorActivity extends BaseNetActivity {

    /**
     * Accepts every entry; the real filtering is done in listChildren.
     */
    private static final FileFilter allFilesFilter = new FileFilter() {

        @Override
        public boolean accept(File file) {
            return true;
        }

    };
    /**
     * Overwritten with the storage path in onCreateView, so "/" only holds until then. updatePath
     * also uses it to skip segments.
     */
    private static String rootPath = "/";
    List<File> selectedFiles = new ArrayList<File>();
    /**
     * Directories sort before files. Otherwise entries compare by absolute path string,
     * case-sensitive, so a directory "/s/z" precedes a file "/s/a.txt", and "/s/B" precedes
     * "/s/a".
     */
    private Comparator<File> fileComparator = new Comparator<File>() {

        @Override
        public int compare(File file, File file2) {
            if ((file.isDirectory() && file2.isFile())
                    || (file2.isDirectory() && file.isFile())) {
                return file.isDirectory() ? -1 : 1;
            } else {
                return file.getAbsolutePath().compareTo(
                        file2.getAbsolutePath());
            }
        }

    };
    private ListView listView;
    private UploadSelectorAdapter adapter;
    private ImageButton leftButton;
    private TextView titleView;
    private ImageButton rightButton;
    private Button uploadButton;
    private LinearLayout checkAllLayout;
    private ImageView checkAllIcon;
    /**
     * Always the parent of the folder on screen, not the folder itself; goBack lists it to go up
     * one level.
     */
    private String currentDir;
    private String initialDir;
    private Intent intent;
    private ArrayList<File> currentFiles = new ArrayList<File>();
    private ArrayList<SafeboxEntity> pathEntities = new ArrayList<SafeboxEntity>();
    private ViewGroup infoContainer;
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    goBack();
                    break;
                //全选
                case R.id.lv_checked:
                    adapter.toggleSelectAll();
                    break;
                //传入保险箱
                case R.id.addtosafebox:
                    // Paths are taken from the adapter's checked list in tick order and attached
                    // to the intent that launched this activity.
                    ArrayList<File> files = adapter.getSelectedFiles();
                    ArrayList<String> strings = new ArrayList<>();
                    for (File file : files) {
                        strings.add(file.getPath());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("paths", strings);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Returns an empty list when listFiles yields null, for example when the argument is not a
     * readable directory.
     */
    private ArrayList<File> listChildren(File parentDir) {
        ArrayList<File> files = new ArrayList<File>();

        File[] children = parentDir.listFiles(allFilesFilter);
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                //判断路径是否包含temp,过滤掉temp文件夹
                if (!children[i].getPath().contains("temp")) {
                    String subFileName = children[i].getName().substring(0, 1);
                    if (subFileName != null && !subFileName.equals(".")) {
                        Log.e("fileName", children[i].getName());
                        files.add(children[i]);
                    }
                }
            }
            // Sorting is skipped when nothing was listed, as the list is then empty anyway.
            Collections.sort(files, fileComparator);
        }
        return files;
    }

    private void goBack() {
        // At the root, currentDir equals initialDir, so back closes the screen. Otherwise it shows
        // currentDir, the parent of the shown folder, and moves currentDir one level further up.
        if (currentDir.equals(initialDir)) {
            finish();
        } else {
            currentFiles.clear();
            adapter.checkedFiles.clear();
            currentFiles = listChildren(new File(currentDir));
            adapter.setFiles(currentFiles);
            updatePath(currentDir);
            currentDir = new File(currentDir).getParent();
        }
    }

    /**
     * A missing file has a lastModified of 0, which formats as the epoch in the device's time
     * zone.
     */
    private static String formatModifiedTime(String path) {
        File finfo = null;
        Date time;
        String strTime = path.toString();
        SimpleDateFormat df = null;
        finfo = new File(strTime);
        time = new Date(finfo.lastModified());
        df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String mtime = df.format(time);
        return mtime;
    }

    /**
     * Directories report 0, which formatSize renders as an empty string, so folder rows show only
     * the time.
     */
    public long getFileSize(File f) {
        long size = 0;
        if (!f.isDirectory()) {
            size += f.length();
        }
        return size;
    }

    //    B/K/M/G
    public String formatSize(long size) {
        double KB = size / 1024.0;
        double MB = KB / 1024.0;
        double GB = MB / 1024.0;
        DecimalFormat df = new DecimalFormat("#.00");

        String result = "";
        if (size == 0) {
            result = "";
        } else if (size < 1024) {
            result = df.format((double) size) + "B";
        } else if (size < 1024 * 1024) {
            result = df.format(KB) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            result = df.format(MB) + "M";
        } else {
            result = df.format(GB) + "G";
        }
        return result;
    }

    /**
     * Rebuilds every crumb view from pathEntities. Each crumb's tag holds its full path, which the
     * click handler lists.
     */
    public void refreshPathButtons() {
        infoContainer.removeAllViews();
        for (SafeboxEntity pathEntity : pathEntities) {
            TextView pathView = new TextView(FileListUploadSelectorActivity.this);
            pathView.setMaxLines(2);
            pathView.setTextSize(18F);
            Drawable indecator = getResources().getDrawable(R.drawable.file_folder_indecator);
            indecator.setBounds(5, 0, indecator.getMinimumWidth(),
                    indecator.getMinimumHeight());
            pathView.setCompoundDrawables(null, null, indecator, null);

            pathView.setGravity(Gravity.CENTER);
            pathView.setTag(pathEntity.getItemPath());
            pathView.setBackgroundResource(R.color.white_text_color);
            pathView.setText(pathEntity.getItemName());
            pathView.setPadding(10, 0, 10, 0);

            infoContainer.addView(pathView);

            pathView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String item = (String) v.getTag();
                    if (item != null) {
                        currentFiles.clear();
                        adapter.checkedFiles.clear();
                        // A crumb tap lists that folder and moves currentDir to its parent, as
                        // entering a folder does.
                        currentFiles = listChildren(new File(item));
                        adapter.setFiles(currentFiles);
                        updatePath(item);
                        currentDir = new File(item).getParent();
                    }
                }
            });

        }
    }

    /**
     * The first crumb is always the storage root. The split starts at index 1 because a leading
     * "/" makes element 0 empty.
     */
    public void updatePath(String currentPath) {
        pathEntities.clear();

        SafeboxEntity sdcardEntity = new SafeboxEntity();
        sdcardEntity.setItemPath(rootPath);
        sdcardEntity.setItemName(this.getString(R.string.phone_sdcard));
        pathEntities.add(sdcardEntity);
        currentPath.replace(UserSafeboxUtil.getStoragePath(), "");

        if (currentPath != null && !currentPath.equals("")) {
            String[] pathNodes = currentPath.split("/");
            for (int i = 1; i < pathNodes.length; i++) {
                // Segments occurring anywhere in rootPath as a substring are skipped. This drops
                // the root's own segments, so crumbs start below the root.
                if (!rootPath.contains(pathNodes[i])) {
                    SafeboxEntity pathEntity = new SafeboxEntity();
                    pathEntity.setItemName(pathNodes[i]);
                    // The crumb path joins the segments up to and including this one, so for
                    // "/s/ab/b" the crumb for "b" becomes "/s/ab/b".
                    pathEntity.setItemPath(TextUtils.join("/",
                            Arrays.copyOfRange(pathNodes, 0, i + 1)));
                    pathEntities.add(pathEntity);
                }
            }
        }
        refreshPathButtons();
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
    protected void onCreateView(View contentView) {
        listView = (ListView) contentView.findViewById(R.id.lvLocalImport);
        adapter = new UploadSelectorAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        intent = getIntent();

        leftButton = (ImageButton) contentView.findViewById(R.id.title_left);
        titleView = (TextView) contentView.findViewById(R.id.title_center);
        rightButton = (ImageButton) contentView.findViewById(R.id.title_right);
        titleView.setText(getString(R.string.select_encrypt_file));
        rightButton.setVisibility(View.GONE);
        leftButton.setOnClickListener(clickListener);

        // rootPath must be set before listing. currentDir and initialDir both start as the root's
        // parent, which makes goBack from the root finish.
        rootPath = UserSafeboxUtil.getStoragePath();
        this.currentDir = new File(rootPath).getParent();
        this.initialDir = new File(rootPath).getParent();


        currentFiles = listChildren(new File(rootPath));
        adapter.setFiles(currentFiles);

        uploadButton = (Button) findViewById(R.id.addtosafebox);
        checkAllLayout = (LinearLayout) findViewById(R.id.lv_checked);
        checkAllIcon = (ImageView) findViewById(R.id.img_checked);
        uploadButton.setOnClickListener(clickListener);
        checkAllLayout.setOnClickListener(clickListener);
        // set text
        uploadButton.setText(getString(R.string.encrypt_and_upload_to_cloud));
        // Stays disabled until updateUploadButton sees at least one ticked file.
        uploadButton.setEnabled(false);

        infoContainer = (ViewGroup) findViewById(R.id.viewgroup_info_viewGroup);
        infoContainer.setBackgroundResource(R.color.white_text_color); // add root path

        // Seeds the same root crumb that updatePath always puts first.
        SafeboxEntity sdcardEntity = new SafeboxEntity();
        sdcardEntity.setItemPath(rootPath);
        sdcardEntity.setItemName(this.getString(R.string.phone_sdcard));
        pathEntities.add(sdcardEntity);
        refreshPathButtons();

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

    static class ViewHolder {
        TextView nameView;
        TextView sizeView;
        ImageView iconView;
        CheckBox checkBox;
    }

    /**
     * Also serves as the list's item click listener, so a row tap and its checkbox share one
     * selection list.
     */
    private class UploadSelectorAdapter extends BaseAdapter implements
            AdapterView.OnItemClickListener {
        private ArrayList<File> allFiles = new ArrayList<File>();
        private ArrayList<File> checkedFiles = new ArrayList<File>();
        /**
         * True means the next toggleSelectAll ticks everything; false means it clears.
         */
        private boolean selectAll = true;

        private void updateUploadButton() {
            uploadButton.setEnabled(checkedFiles.size() > 0);
        }

        public ArrayList<File> getSelectedFiles() {
            return checkedFiles;
        }

        /**
         * Resets the toggle state but keeps checkedFiles; callers clear that list before
         * navigating.
         */
        public void setFiles(List<File> files) {
            selectAll = true;
            selectedFiles = files;
            allFiles.clear();
            allFiles.addAll(files);
            notifyDataSetChanged();
        }

        /**
         * When selectAll is false the loop adds nothing, so the call leaves the list cleared. The
         * flag then flips, and the icon shows the state the next tap will undo.
         */
        public void toggleSelectAll() {
            checkedFiles.clear();
            // Only readable files are added, matching the rows that show a checkbox.
            for (File file : allFiles) {
                if (selectAll && file.isFile() && file.canRead()) {
                    checkedFiles.add(file);
                }
            }
            selectAll = !selectAll;
            if (selectAll) {
                checkAllIcon.setBackgroundResource(R.drawable.checkbox_all_unchecked);
            } else {
                checkAllIcon.setBackgroundResource(R.drawable.checkbox_all_checked);
            }
            notifyDataSetChanged();
            updateUploadButton();
        }

        @Override
        public int getCount() {
            return allFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return allFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            if (convertView != null) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else { // initial
                holder = new ViewHolder();
                view = View.inflate(FileListUploadSelectorActivity.this,
                        R.layout.list_item_local_import, null);
                holder.nameView = (TextView) view.findViewById(R.id.tvFileName);
                holder.sizeView = (TextView) view.findViewById(R.id.tvFileSize);
                holder.iconView = (ImageView) view.findViewById(R.id.ivFileType);
                holder.checkBox = (CheckBox) view.findViewById(R.id.cbSelect);
                view.setTag(holder);
            }

            final File file = allFiles.get(position);
            String fileName = file.getName();
            if (file.isDirectory()) {
                holder.iconView
                        .setImageResource(R.drawable.ic_default_file);
            } else {
                holder.iconView
                        .setImageResource(FileIconHelper.getFileIcon(file));
            }
            holder.nameView.setText("" + fileName);


            holder.sizeView.setText(formatModifiedTime(file.getPath()) + "  " + formatSize(getFileSize(file)));

            // The listener left over from the recycled row is removed before setChecked, so it
            // cannot add or remove that row's previous file.
            holder.checkBox.setOnCheckedChangeListener(null);
            // contains relies on File.equals, which compares path names, so a tick survives
            // adapter reloads of the same folder.
            holder.checkBox.setChecked(checkedFiles.contains(file));
            // if file, then can be checked
            holder.checkBox.setVisibility(file.isFile() && file.canRead()
                    ? View.VISIBLE : View.GONE);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        checkedFiles.add(file);
                    } else {
                        checkedFiles.remove(file);
                    }
                    updateUploadButton();
                }
            });

            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // Positions index allFiles, which setFiles keeps in step with what is displayed.
            File file = allFiles.get(position);

            // Entering a folder drops all ticks, so a selection never spans folders.
            if (file.isDirectory()) {
                checkedFiles.clear();
                currentFiles = listChildren(file);
                adapter.setFiles(currentFiles);
                updatePath(file.getPath());
                currentDir = file.getParent();
            } else {
                ((CheckBox) view.findViewById(R.id.cbSelect)).performClick();
                notifyDataSetChanged();
            }
            updateUploadButton();
        }

    }

}

/*
 * Shows the items of one safebox category in a grid or a list, lets the user tick items for
 * backup, and saves the ticked state to the backup database before closing. The category comes
 * from the serializable intent extra "type", and per-user preferences are opened from a name
 * stored in a shared preferences file. refreshData loads the entities, restores each item's check
 * state from SafeBoxBackUpDBUtil by name and file type, and hands the same list to both adapters.
 * The grid and list click listeners flip items in that shared list by position, and
 * changeBtnStatus recounts them to update the choose button.
 */
package com.jalnedex.backup.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.backup.adapter.ChooseSafeBoxBackUpGridViewAdapter;
import com.jalnedex.backup.adapter.ChooseSafeBoxBackUpListViewAdapter;
import com.jalnedex.backup.db.SafeBoxBackUpDBUtil;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.view.MyGridView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChooseSafeBoxBackUpActivity extends BaseActivity{

    private ImageButton mTopLeft;
    private TextView mTopCenter;
    private ImageButton mTopRight;
    private UserSafeboxUtil.SafeType safeType=null;
    private SharedPreferences UserPref;
    private String mTopCenterMessage;
    private MyGridView mGridView;
    private ListView mListView;
    private ChooseSafeBoxBackUpGridViewAdapter mSafeBoxBackUpGridViewAdapter;
    private ChooseSafeBoxBackUpListViewAdapter  mSafeBoxBackUpListViewAdapter;
    private SharedPreferences pref;
    private Button mBtnChoose;
    private ArrayList<SafeboxEntity> entities=new ArrayList<>();
    private String fileType;
    /**
     * Leaves out entries the file system marks hidden and any name starting with a dot, so "x" is
     * listed but ".cache" is not.
     */
    private static final FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return !file.isHidden() && !file.getName().startsWith(".");
        }
    };
    // 文件排序
    private Comparator<File> comparator = new Comparator<File>() {
        @Override
        public int compare(File file1, File file2) {
            if (file1.isDirectory() && file2.isFile() || file2.isDirectory() && file1.isFile()) {
                if (file1.isDirectory())
                    return -1;
                return 1;
            } else {
                return file1.getAbsolutePath().compareTo(file2.getAbsolutePath());
            }
        }
    };

    /**
     * Builds the FILES entries from the direct children of dir that pass fileFilter, sorted by
     * comparator, with path, name, size and last-modified time. If listFiles returns null (the
     * directory is missing, is not a directory, or cannot be read), the result is an empty list.
     */
    private ArrayList<SafeboxEntity> getSortedFileList(File dir) {
        ArrayList<File> list = new ArrayList<File>();
        ArrayList<SafeboxEntity> result = new ArrayList<SafeboxEntity>();
        File[] files = dir.listFiles(fileFilter);
        ArrayList<File> fileList = new ArrayList<File>();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                fileList.clear();
                list.add(files[i]);
            }
            Collections.sort(list, comparator);
            for (File file : list) {
                SafeboxEntity entity = new SafeboxEntity();
                entity.setItemPath(file.getPath());
                entity.setItemName(file.getName());
                entity.setItemSize(FileUtil2.getFileSize(file));
                entity.setIemCreateDate(file.lastModified());
                File itemPath = new File(entity.getItemPath());
                // The ".temp" check matches anywhere in a directory's name, so "a.tempdir" is
                // skipped too, while plain files with ".temp" in the name are kept.
                if (itemPath.isDirectory()
                        && itemPath.getName().contains(".temp"))
                    continue;
                result.add(entity);
            }
        }
        return result;
    }

    /**
     * One listener serves both the back button and the choose button; the choose button saves and
     * then closes the screen.
     */
    private Button.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.title_left:
                    finish();
                    break;
                case R.id.btn_choose:
                    saveBtnStatus();
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener gridItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tag must be the grid adapter's ViewHolder. The checkbox is updated directly,
            // without notifying the adapter, and the adapter holds the same entities list, so the
            // two stay in step.
            ChooseSafeBoxBackUpGridViewAdapter.ViewHolder holder= (ChooseSafeBoxBackUpGridViewAdapter.ViewHolder) view.getTag();
            SafeboxEntity item=entities.get(position);
            item.setItemIsCheck(!item.isItemIsCheck());
            holder.cbAlbumItem.setChecked(item.isItemIsCheck());
            changeBtnStatus();
        }
    };

    private AdapterView.OnItemClickListener listItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Same toggle as the grid listener, but it uses the list adapter's ViewHolder and its
            // cbCheck box.
            ChooseSafeBoxBackUpListViewAdapter.ViewHolder holder= (ChooseSafeBoxBackUpListViewAdapter.ViewHolder) view.getTag();
            SafeboxEntity item=entities.get(position);
            item.setItemIsCheck(!item.isItemIsCheck());
            holder.cbCheck.setChecked(item.isItemIsCheck());
            changeBtnStatus();
        }
    };

    /**
     * Counts the checked entities. The button is disabled only for PHOTO with nothing checked;
     * other types stay enabled at zero, so an empty selection can still be saved. The label ends
     * with the count, e.g. "…（3）".
     */
    private void changeBtnStatus(){
        int count=0;
        for (int i=0;i<entities.size();i++){
            if (entities.get(i).isItemIsCheck()){
                count++;
            }
        }
        if (safeType==UserSafeboxUtil.SafeType.PHOTO&&count<=0){
            mBtnChoose.setEnabled(false);
            mBtnChoose.setClickable(false);
        }else {
            mBtnChoose.setEnabled(true);
            mBtnChoose.setClickable(true);
        }
        mBtnChoose.setText(getResources().getString(R.string.str_choose_select_pictures)+"（"+count+"）");
    }

    private void saveBtnStatus(){
        // commit writes the flag synchronously before the database update; the flag goes to the
        // per-user preferences file opened in initDefault.
        UserPref.edit().putBoolean("key_box_back_state",true).commit();
        // Passes every entity, checked or not, with the current fileType; the loop in refreshData
        // later reads each item's check state back by name.
        SafeBoxBackUpDBUtil.getInstance().createAndupdata(getBaseContext(),entities,fileType);
        finish();
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_choose_backup_safebox;
    }

    @Override
    protected void onCreateView(View rootView) {
        // getIntent must run before initUIView so the adapters receive safeType. refreshData must
        // run after initUIView, because it uses the views, and before refreshTopUIView, because it
        // sets the title text.
        getIntent(getIntent());
        initDefault();
        initUIView();
        initTopUIView();
        refreshUIView();
        refreshData();
        refreshTopUIView();
    }

    public void refreshTopUIView() {
        mTopLeft.setVisibility(View.VISIBLE);
        mTopRight.setVisibility(View.GONE);
        mTopCenter.setVisibility(View.VISIBLE);
        mTopCenter.setText(mTopCenterMessage);
        mTopLeft.setOnClickListener(onClickListener);
    }

    public void initTopUIView() {
        mTopLeft= (ImageButton) findViewById(R.id.title_left);
        mTopCenter= (TextView) findViewById(R.id.title_center);
        mTopRight=(ImageButton)findViewById(R.id.title_right);
    }

    public void initUIView() {
        mSafeBoxBackUpGridViewAdapter=new ChooseSafeBoxBackUpGridViewAdapter(getBaseContext());
        mSafeBoxBackUpListViewAdapter=new ChooseSafeBoxBackUpListViewAdapter(getBaseContext());
        mGridView= (MyGridView) findViewById(R.id.grid_view);
        mListView= (ListView) findViewById(R.id.list_view);
        mBtnChoose= (Button) findViewById(R.id.btn_choose);
        mSafeBoxBackUpGridViewAdapter.setSafeType(safeType);
        mSafeBoxBackUpListViewAdapter.setSafeType(safeType);
        mGridView.setAdapter(mSafeBoxBackUpGridViewAdapter);
        mListView.setAdapter(mSafeBoxBackUpListViewAdapter);
        mBtnChoose.setOnClickListener(onClickListener);
        mGridView.setOnItemClickListener(gridItemClickListener);
        mListView.setOnItemClickListener(listItemClickListener);
    }

    public void refreshUIView() {

    }

    /**
     * If safeType is null, entities stays empty and fileType and the title stay null, so both
     * adapters get an empty list.
     */
    public void refreshData() {
        if (safeType!=null){
            // Each type starts from listTypeFolders; FILES then throws that result away and
            // replaces it.
            entities=UserSafeboxUtil.listTypeFolders(safeType);
            switch (safeType){
                case PHOTO:
                    fileType="picture";
                    mListView.setVisibility(View.GONE);
                    mGridView.setVisibility(View.VISIBLE);
                    mTopCenterMessage=getString(R.string.ysx_ui_backup_picture_safebox);
                    break;
                case VIDEO:
                    fileType="video";
                    mListView.setVisibility(View.GONE);
                    mGridView.setVisibility(View.VISIBLE);
                    mTopCenterMessage=getString(R.string.ysx_ui_backup_video_safebox);
                    break;
                case RECORD:
                    fileType="record";
                    mListView.setVisibility(View.GONE);
                    mGridView.setVisibility(View.VISIBLE);
                    mTopCenterMessage=getString(R.string.ysx_ui_backup_audio_safebox);
                    break;
                case DOCS:
                    fileType="doc";
                    mListView.setVisibility(View.VISIBLE);
                    mGridView.setVisibility(View.GONE);
                    mTopCenterMessage=getString(R.string.ysx_ui_backup_doc_safebox);
                    break;
                // FILES lists its directory through getSortedFileList instead, then falls through
                // to default, which only breaks.
                case FILES:
                    entities.clear();
                    fileType="file";
                    mListView.setVisibility(View.VISIBLE);
                    mGridView.setVisibility(View.GONE);
                    entities=getSortedFileList(UserSafeboxUtil.getTypeDir(safeType));
                    mTopCenterMessage=getString(R.string.ysx_ui_backup_file_safebox);
                default:
                    break;
            }
        }
        // Matching is by item name and fileType, so items that share a name also share a stored
        // check state. An item with no stored row is reset to unchecked.
        for (int i=0;i<entities.size();i++){
            SafeboxEntity mSafeboxEntity=SafeBoxBackUpDBUtil.getInstance().queryForName(getBaseContext(),entities.get(i).getItemName(),fileType);
            if (mSafeboxEntity!=null){
                entities.get(i).setItemIsCheck(mSafeboxEntity.isItemIsCheck());
            }else {
                entities.get(i).setItemIsCheck(false);
            }
        }
        // Both adapters get the same list object; the switch above decides which view is visible.
        mSafeBoxBackUpListViewAdapter.setDatas(entities);
        mSafeBoxBackUpGridViewAdapter.setDatas(entities);
        changeBtnStatus();
    }

    public void initDefault() {
        // The per-user preferences file is named after the "chivalrous_num" value, or "" when that
        // key is absent.
        pref = getSharedPreferences("preferences", MODE_PRIVATE);//根据用户id来实现多个帐号备份状态的设置
        UserPref = getSharedPreferences(pref.getString("chivalrous_num", ""), Context.MODE_PRIVATE);
    }

    public void getIntent(Intent intent) {
        // If the extra is missing this is null, which leaves refreshData with an empty list.
        safeType= (UserSafeboxUtil.SafeType) intent.getSerializableExtra("type");
    }
}

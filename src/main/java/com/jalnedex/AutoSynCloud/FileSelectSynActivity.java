/*
 * Shows the files already registered for "file" auto cloud sync and lets the user mark some and
 * remove them from sync. initData reloads the list from AutoSynManager on create and on every
 * onResume. Each reload clears all marks, checkNum and allEntities, and shows the empty view when
 * nothing is registered. Row taps and the select-all image keep allEntities as the marked entities
 * and checkNum as their count. The delete button removes every entity in allEntities through
 * deleteSyncEntity and reloads. The add button and the top-bar text both open
 * SelectFileListActivity, and files added there appear when this screen resumes.
 */
package com.jalnedex.AutoSynCloud;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnedex.AutoSynCloud.manager.AutoSynManager;
import com.jalnedex.R;
import com.jalnedex.adapter.SafeboxFileAdapter;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.entity.SafeboxEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：文件云同步View
 */

public class FileSelectSynActivity extends BaseActivity {

    private android.widget.Button deleteButton;
    private android.widget.Button addCloudButton;
    private android.widget.ListView listView;
    private android.widget.ImageView checkAllImage;
    private android.widget.RelativeLayout emptyView;
    private android.widget.TextView titleText;
    private android.widget.TextView addButtonText;
    private android.widget.ImageButton titleRightButton;
    private android.widget.ImageButton titleLeftButton;
    private SafeboxFileAdapter adapter;
    /**
     * Count of marked rows; it equals allEntities.size() while rows are changed only through taps
     * and select-all.
     */
    private int checkNum = 0;
    private String albumName;
    private List<SafeboxEntity> entities = new ArrayList<SafeboxEntity>();
    /**
     * Holds the entities checked for removal. It is cleared each time the list is loaded.
     */
    private List<SafeboxEntity> allEntities = new ArrayList<SafeboxEntity>();
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    finish();
                    break;
                case R.id.img_checked:
                    toggleSelectAll();
                    break;
                case R.id.btn_addcloud:
                    Intent intentadd = new Intent(FileSelectSynActivity.this, SelectFileListActivity.class);
                    startActivity(intentadd);
                    break;
                case R.id.btn_deletetocloud:
                    // checkNum is zeroed before deleting; initData zeroes it again and clears
                    // allEntities after reloading.
                    checkNum = 0;
                    for (int i = 0; i < allEntities.size(); i++) {
                        // Each marked entity is removed from the "file" sync entries one at a
                        // time.
                        AutoSynManager.getInstance().deleteSyncEntity(FileSelectSynActivity.this, allEntities.get(i), "file", false);
                    }
                    // A reload that still finds entries builds a new adapter; when none remain,
                    // the list is hidden and only the existing adapter, if any, is notified.
                    initData();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case R.id.tv_edit_checkall:
                    Intent intentSelectfile = new Intent(FileSelectSynActivity.this, SelectFileListActivity.class);
                    startActivity(intentSelectfile);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 更新选中状态
     */
    private void updateCheckState() {

        // This label stays fixed and does not show the count.
        deleteButton.setText(R.string.ysx_delete);
        // With no entries both sides are 0, so the image shows checked.
        if (checkNum == entities.size()) {
            checkAllImage.setImageResource(R.drawable.ic_checked);
        } else {
            checkAllImage.setImageResource(R.drawable.ic_unchecked);
        }
    }

    private void loadIntentParams(Intent intent) {
        // Only the album name is set; the intent is not read.
        albumName = getString(R.string.ysx_file_album);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_syncloudselect_doc;
    }

    /**
     * 全选或者全取消
     */
    private void toggleSelectAll() {
        // Marks all unless every row is already marked, in which case it unmarks all. The contains
        // check keeps allEntities free of duplicates when some rows were marked earlier; for
        // example, 1 of 3 marked adds the other 2 and sets checkNum to 3. The image chosen in each
        // branch is overwritten by updateCheckState from the final checkNum.
        if (checkNum < entities.size()) {
            checkNum = entities.size();
            checkAllImage.setImageResource(R.drawable.ic_unchecked);
            for (int i = 0; i < entities.size(); i++) {
                entities.get(i).setItemIsCheck(true);
                if (!allEntities.contains(entities.get(i))) {
                    allEntities.add(entities.get(i));
                }
            }
        } else {
            checkNum = 0;
            checkAllImage.setImageResource(R.drawable.ic_checked);
            for (int i = 0; i < entities.size(); i++) {
                entities.get(i).setItemIsCheck(false);
                // Entities that were not in allEntities are skipped by remove.
                allEntities.remove(entities.get(i));
            }
        }
        // adapter stays null until a load finds at least one entry, so this path must work without
        // it.
        if (adapter != null) {
            adapter.setItems(entities);
        }
        updateCheckState();
    }

    public static Intent requestIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FileSelectSynActivity.class);

        return intent;
    }

    public void initData() {
        // Replaces the list reference on each call; the loop below clears marks on the loaded
        // entities.
        entities = AutoSynManager.getInstance().getSyncEntities(this, "file", false);
        checkNum = 0;
        allEntities.clear();
        if (entities.size() > 0) {
            for (int i = 0; i < entities.size(); i++) {
                // Check marks are reset on each load, together with checkNum and allEntities.
                entities.get(i).setIsUp(false);
                entities.get(i).setItemIsCheck(false);
            }
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            try {
                // A new adapter in select mode is created on each non-empty load. An exception
                // here is dropped, leaving the list without items.
                adapter = new SafeboxFileAdapter(this);
                adapter.selectMode = true;
                listView.setAdapter(adapter);
                updateCheckState();
                adapter.setItems(entities);
            } catch (Exception e) {
            }
            // Each load installs a new listener, which reads the current entities field when a row
            // is tapped.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SafeboxEntity entity = entities.get(position);
                    SafeboxFileAdapter.AlbumItemHolder holder = (SafeboxFileAdapter.AlbumItemHolder) view
                            .getTag();
                    // Flips one row and keeps checkNum, allEntities and the checkbox in step;
                    // tapping a marked row lowers checkNum by one and takes the entity out of
                    // allEntities.
                    if (entity.isItemIsCheck()) {
                        checkNum--;
                        entity.setItemIsCheck(false);
                        allEntities.remove(entity);
                        holder.checkBox.setChecked(false);
                    } else {
                        checkNum++;
                        entity.setItemIsCheck(true);
                        holder.checkBox.setChecked(true);
                        allEntities.add(entity);
                    }
                    updateCheckState();
                    adapter.notifyDataSetChanged();
                }
            });

        } else {
            // With no entries only the empty view shows; checkNum and allEntities were already
            // cleared above.
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void initDefault() {
    }

    public void initTopUIView(View topUi) {
        titleLeftButton = (ImageButton) topUi
                .findViewById(R.id.title_left);
        titleText = (TextView) topUi.findViewById(R.id.title_center);
        titleRightButton = (ImageButton) topUi
                .findViewById(R.id.title_right);
        // The top-bar text acts as a second add action and opens the same picker as the add
        // button.
        addButtonText = (TextView) topUi.findViewById(R.id.tv_edit_checkall);
        addButtonText.setText(R.string.ysx_add);

        titleRightButton.setVisibility(View.GONE);
        addButtonText.setVisibility(View.VISIBLE);

        titleLeftButton.setOnClickListener(clickListener);
        addButtonText.setOnClickListener(clickListener);
    }

    public void initUIView(View bottomUi) {
        listView = (ListView) bottomUi
                .findViewById(R.id.list_view);
        checkAllImage = (ImageView) bottomUi
                .findViewById(R.id.img_checked);
        deleteButton = (Button) bottomUi
                .findViewById(R.id.btn_deletetocloud);
        addCloudButton = (Button) bottomUi.findViewById(R.id.btn_addcloud);
        emptyView = (RelativeLayout) bottomUi
                .findViewById(R.id.list_nosize);
        deleteButton.setOnClickListener(clickListener);
        addCloudButton.setOnClickListener(clickListener);
        checkAllImage.setOnClickListener(clickListener);
    }

    @Override
    protected void onCreateView(View bottomUi) {
        loadIntentParams(getIntent());
        initDefault();
        initTopUIView(bottomUi);
        initUIView(bottomUi);
        initData();
        refreshUiView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads so files added in SelectFileListActivity appear, and drops any marks made before
        // leaving the screen.
        initData();
    }

    public void refreshUiView() {
        titleText.setText(getString(R.string.ysx_select_auto_backup,
                albumName));
    }
}

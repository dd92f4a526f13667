/*
 * Lets the user choose which document folders auto cloud sync backs up. onCreateView fixes the
 * document type, creates the name-to-flag map and binds the views. initData then lists the folders
 * through UserSafeboxUtil and marks each one whose stored sync entry is up. Row taps and the
 * select-all image flip each entity's isUp flag, copy it into the item map and keep checkNum equal
 * to the number of marked rows. The add button saves every listed folder, with its flag, through
 * AutoSynManager under the "doc" key and closes the screen.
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
import android.widget.TextView;

import com.jalnedex.AutoSynCloud.manager.AutoSynManager;
import com.jalnedex.R;
import com.jalnedex.adapter.SafeboxListAdapter;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.UserSafeboxUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：文档云同步View
 */

public class DocSelectSynActivity extends BaseActivity {

    private android.widget.Button addToCloudButton;
    private android.widget.ListView listView;
    private android.widget.ImageView checkAllImage;
    private android.widget.TextView titleText;
    private android.widget.ImageButton titleRightButton;
    private android.widget.ImageButton titleLeftButton;
    private UserSafeboxUtil.SafeType safeType;

    private SafeboxListAdapter adapter;
    /**
     * Maps a folder name to its chosen sync flag; created in initDefault, which has to run before
     * updateData writes into it.
     */
    private HashMap<String, Boolean> item = null;
    /**
     * Number of entities marked isUp; compared with entities.size() to pick the select-all image.
     */
    private int checkNum = 0;
    private String syncType, albumName;
    private ArrayList<SafeboxEntity> entities = new ArrayList<SafeboxEntity>();
    /**
     * Filled from entities on the add click and handed to saveSyncEntities.
     */
    private ArrayList<SafeboxEntity> allEntities = new ArrayList<SafeboxEntity>();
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
                case R.id.btn_addtocloud:
                    // 添加云同步
                    for (int i = 0; i < entities.size(); i++) {
                        if (item.containsKey(entities.get(i).getItemName())) {
                            entities.get(i).setIsUp(item.get(entities.get(i).getItemName()));
                            entities.get(i).setIsallcheck(false);
                        }
                        allEntities.add(entities.get(i));
                    }
                    AutoSynManager.getInstance().saveSyncEntities(DocSelectSynActivity.this, allEntities, false, syncType);
                    finish();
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
        // The label is built from the album name and checkNum, so with 3 of 5 folders marked it
        // shows the selected string filled with the album name and 3.
        addToCloudButton.setText(getString(R.string.ysx_selected, albumName, checkNum));
        // With an empty list both sides are 0, so the image shows checked.
        if (checkNum == entities.size()) {
            checkAllImage.setImageResource(R.drawable.ic_checked);
        } else {
            checkAllImage.setImageResource(R.drawable.ic_unchecked);
        }
    }

    /**
     * The intent is not read; this screen handles documents only, and "doc" is the key used both
     * to load and to save sync entries.
     */
    private void loadIntentParams(Intent intent) {
        safeType = UserSafeboxUtil.SafeType.DOCS;
        albumName = getString(R.string.ysx_doc_album);
        syncType = "doc";
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_syncloudselect_file;
    }

    /**
     * 全选或者全取消
     */
    private void toggleSelectAll() {
        // Marks all if any row is unmarked, and unmarks all only when every row is already marked.
        // For example, 2 of 5 marked gives checkNum 5, while 5 of 5 gives 0. The image set in each
        // branch is replaced by updateCheckState at the end, which picks it from the new checkNum.
        if (checkNum < entities.size()) {
            checkNum = entities.size();
            checkAllImage.setImageResource(R.drawable.ic_unchecked);
            for (int i = 0; i < entities.size(); i++) {
                entities.get(i).setIsUp(true);
                item.put(entities.get(i).getItemName(), true);
            }
        } else {
            checkNum = 0;
            checkAllImage.setImageResource(R.drawable.ic_checked);
            for (int i = 0; i < entities.size(); i++) {
                entities.get(i).setIsUp(false);
                item.put(entities.get(i).getItemName(), false);
            }
        }
        // Passes the same list back so the adapter redraws the changed flags.
        adapter.setEntities(entities);
        updateCheckState();
    }

    /**
     * No extras are added, since loadIntentParams fixes the type.
     */
    public static Intent requestIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, DocSelectSynActivity.class);

        return intent;
    }

    public void initData() {
        // The adapter is created and attached before updateData, because updateData hands the
        // loaded list to it.
        adapter = new SafeboxListAdapter();
        adapter.setSafeType(safeType);

        listView.setAdapter(adapter);
        updateData();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes entities directly, so the adapter must show the list in the
                // same order.
                SafeboxEntity entity = entities.get(position);
                SafeboxListAdapter.SafeboxListViewHolder holder = (SafeboxListAdapter.SafeboxListViewHolder) view
                        .getTag();

                // Flips one row. The entity flag, the map entry, the row checkbox and checkNum
                // change together, so checkNum stays equal to the marked count.
                if (entity.isUp()) {
                    checkNum--;
                    item.put(entity.getItemName(), false);
                    entity.setIsUp(false);
                    holder.checkBox.setChecked(false);
                } else {
                    checkNum++;
                    item.put(entity.getItemName(), true);
                    entity.setIsUp(true);
                    holder.checkBox.setChecked(true);
                }
                updateCheckState();
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void initDefault() {
        item = new HashMap<String, Boolean>();
    }

    public void initTopUIView(View topUi) {
        titleLeftButton = (ImageButton) topUi
                .findViewById(R.id.title_left);
        titleText = (TextView) topUi.findViewById(R.id.title_center);
        titleRightButton = (ImageButton) topUi
                .findViewById(R.id.title_right);
        titleRightButton.setVisibility(View.GONE);
        titleLeftButton.setOnClickListener(clickListener);
    }

    public void initUIView(View bottomUi) {
        listView = (ListView) bottomUi
                .findViewById(R.id.grid_view);
        checkAllImage = (ImageView) bottomUi
                .findViewById(R.id.img_checked);
        addToCloudButton = (Button) bottomUi
                .findViewById(R.id.btn_addtocloud);
        addToCloudButton.setOnClickListener(clickListener);
        checkAllImage.setOnClickListener(clickListener);
    }

    @Override
    protected void onCreateView(View bottomUi) {
        loadIntentParams(getIntent());
        initDefault();
        // Top-bar and bottom views are looked up in the same root view.
        initTopUIView(bottomUi);
        initUIView(bottomUi);
        initData();
        refreshUiView();
    }

    public void refreshUiView() {
        titleText.setText(getString(R.string.ysx_select_auto_backup,
                albumName));
        if (entities.size() > 0) {
        }
    }

    /**
     * 更新数据
     */
    public void updateData() {
        // Each entity keeps the isUp value listTypeFolders gave it unless a stored sync entry
        // exists for its name; only entries stored as up are counted.
        entities = UserSafeboxUtil.listTypeFolders(safeType);
        int count = 0;
        for (int i = 0; i < entities.size(); i++) {
            SafeboxEntity syncLocalEntity = entities.get(i);
            SafeboxEntity currentEntity = AutoSynManager.getInstance().getSyncEntity(this, syncLocalEntity.getItemName(), syncType, false);
            if (currentEntity != null) {
                if (currentEntity.isUp()) {
                    count++;
                    syncLocalEntity.setIsUp(true);
                    entities.get(i).setIsUp(true);
                    item.put(syncLocalEntity.getItemName(), true);
                } else {
                    syncLocalEntity.setIsUp(false);
                    entities.get(i).setIsUp(false);
                    item.put(syncLocalEntity.getItemName(), false);
                }
            }
        }
        // For example, 4 folders with 2 stored entries marked up give checkNum 2.
        checkNum = count;

        updateCheckState();

        // An exception from the adapter is dropped, so the count and label set above still show.
        try {
            adapter.setEntities(entities);
        } catch (Exception e) {
        }
    }
}

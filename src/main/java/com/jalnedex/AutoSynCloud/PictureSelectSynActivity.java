/*
 * Lets the user choose which photo, video or recording folders auto cloud sync backs up; the
 * KEY_INDEX extra written by requestIntent selects which. loadIntentParams maps index 1, 2 or 3 to
 * a sync key, an album name and a folder type. initData then lists the folders in a grid and marks
 * each one whose stored sync entry is up. Taps and the select-all image flip each entity's isUp
 * flag, mirror it in the item map and keep checkNum equal to the marked count. The add button
 * saves every listed folder with its flag under the chosen key and closes the screen.
 */
package com.jalnedex.AutoSynCloud;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnedex.AutoSynCloud.manager.AutoSynManager;
import com.jalnedex.R;
import com.jalnedex.adapter.SafeboxEntityAdapter;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：照片云同步View
 */
public class PictureSelectSynActivity extends BaseActivity {

    /**
     * Extra key read by loadIntentParams; requestIntent stores the caller's index under it.
     */
    public static final String KEY_INDEX = "key_index";
    private android.widget.Button addToCloudButton;
    private MyGridView gridView;
    private android.widget.ImageView checkAllImage;
    private android.widget.TextView titleText;
    private android.widget.ImageButton titleRightButton;
    private android.widget.ImageButton titleLeftButton;
    private UserSafeboxUtil.SafeType safeType;
    private int indexType = 0;
    private SafeboxEntityAdapter adapter;
    /**
     * Maps a folder name to its chosen sync flag; initDefault must create it before updateData or
     * any click writes into it.
     */
    private HashMap<String, Boolean> item = null;
    /**
     * Number of entities marked isUp; compared with entities.size() to pick the select-all image.
     */
    private int checkNum = 0;
    private String syncType, albumName;
    private ArrayList<SafeboxEntity> entities = new ArrayList<SafeboxEntity>();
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
                    AutoSynManager.getInstance().saveSyncEntities(PictureSelectSynActivity.this, allEntities, false, syncType);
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
        // For example, 2 of 6 marked photo folders fill the selected string with the photo album
        // name and 2.
        addToCloudButton.setText(getString(R.string.ysx_selected, albumName, checkNum));
        // An empty grid makes both sides 0, so the image shows checked.
        if (checkNum == entities.size()) {
            checkAllImage.setImageResource(R.drawable.ic_checked);
        } else {
            checkAllImage.setImageResource(R.drawable.ic_unchecked);
        }
    }

    private void loadIntentParams(Intent intent) {
        // A missing extra gives 0, which matches no case, so syncType, albumName and safeType keep
        // their null defaults.
        indexType = intent.getIntExtra(KEY_INDEX, 0);
        switch (indexType) {
            // Index 2, for example, gives the key "video", the video album name and
            // SafeType.VIDEO. The key is used both to read stored entries in updateData and to
            // save them on add.
            case 1:
                syncType = "picture";
                albumName = getString(R.string.ysx_photo_album);
                safeType = UserSafeboxUtil.SafeType.PHOTO;
                break;
            case 2:
                syncType = "video";
                albumName = getString(R.string.ysx_video_album);
                safeType = UserSafeboxUtil.SafeType.VIDEO;
                break;
            case 3:
                syncType = "record";
                albumName = getString(R.string.ysx_audio_album);
                safeType = UserSafeboxUtil.SafeType.RECORD;
                break;
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_syncloudselect;
    }

    /**
     * 全选或者全取消
     */
    private void toggleSelectAll() {
        // Marks all if any cell is unmarked and unmarks all only when every cell is marked: 3 of 4
        // marked gives checkNum 4, and 4 of 4 gives 0. The image set in each branch is replaced by
        // updateCheckState, which chooses it from the final count.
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
        // Passes the same list back so the grid redraws the changed flags.
        adapter.setEntities(entities);
        updateCheckState();
    }

    public static Intent requestIntent(Context context, int index) {
        Intent intent = new Intent();
        intent.setClass(context, PictureSelectSynActivity.class);
        intent.putExtra(KEY_INDEX, index);
        return intent;
    }

    public void initData() {
        // The adapter is created and attached before updateData, which passes the loaded list to
        // it.
        adapter = new SafeboxEntityAdapter();
        adapter.setSafeType(safeType);

        gridView.setAdapter(adapter);
        updateData();

        // 图片的点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes entities directly, so the grid must show them in list order.
                SafeboxEntity entity = entities.get(position);
                SafeboxEntityAdapter.SafeboxViewHolder holder = (SafeboxEntityAdapter.SafeboxViewHolder) view
                        .getTag();

                // Flips one cell. The entity flag, the map entry, the checkbox and checkNum change
                // together, so checkNum stays equal to the marked count.
                if (entity.isUp()) {
                    checkNum--;
                    entity.setIsUp(false);
                    item.put(entity.getItemName(), false);
                    holder.checkBox.setChecked(false);
                } else {
                    checkNum++;
                    entity.setIsUp(true);
                    holder.checkBox.setChecked(true);
                    item.put(entity.getItemName(), true);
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
        gridView = (MyGridView) bottomUi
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
        // initDefault runs before initData because updateData writes into item.
        initDefault();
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
        // The folder list for the type chosen in loadIntentParams replaces any previous list.
        entities = UserSafeboxUtil.listTypeFolders(safeType);
        int count = 0;

        for (int i = 0; i < entities.size(); i++) {
            SafeboxEntity syncLocalEntity = entities.get(i);
            SafeboxEntity currentEntity = AutoSynManager.getInstance().getSyncEntity(this, syncLocalEntity.getItemName(), syncType, false);
            // Folders with no stored entry keep the isUp value listTypeFolders gave them, are left
            // out of the map and are not counted.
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
        // For example, 5 folders with 3 stored entries marked up give checkNum 3.
        checkNum = count;

        updateCheckState();

        // An exception from the adapter is dropped, so the label and image already set still show.
        try {
            adapter.setEntities(entities);
        } catch (Exception e) {
        }
    }
}

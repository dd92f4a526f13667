/*
 * Shows the user's encrypted audio albums in a grid and lets them open an album, record into the
 * first album, create albums, and act on albums through a long-press popup or a multi-select edit
 * mode. Each reload goes through updateData, which gets a fresh list from uData and appends a
 * placeholder entity as the final "new" tile. Index 0 and that last tile are never selectable, so
 * selectable counts are always entities.size() - 2. The find-view methods in onCreateView must run
 * before the methods that use those views. A single clickListener dispatches every button by id,
 * and the listeners, the dialog callback and onActivityResult share state through entities,
 * checkedCount, position and adapter.editMode.
 */
package com.jalnedex.activity.audio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.adapter.AlbumAdapter;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.PathSelectCallback;
import com.jalnedex.util.PopupPositionUtil;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.util.UserSafeboxUtil.SafeType;
import com.jalnedex.view.MyGridView;
import com.jalnedex.view.NewFileDialog;

import java.io.Serializable;
import java.util.ArrayList;

public class AudioAlbumListActivity extends BaseNetActivity {

    /**
     * 文本框，显示加密相册的title
     */
    private TextView titleText;

    /**
     * 编辑时，全选按钮
     */
    private TextView checkAllText;

    /**
     * 编辑状态下是取消页面，非编辑状态下是返回本页面
     */
    private ImageButton leftButton;

    /**
     * 非编辑模式下跳转到录音页面，编辑模式下隐藏
     */
    private ImageButton rightButton;

    /**
     * 从非编辑模式转换到编辑模式按钮
     */
    private Button editButton;

    /**
     * 显示加密音频或已选中的数量
     */
    private TextView tipInfo;

    /**
     * 布局，展示加密相册的列表
     */
    private MyGridView gridView;

    /**
     * 编辑模式下底部的按钮区域
     */
    private LinearLayout editBtnArea;

    /**
     * 非编辑模式下的添加布局
     */
    private LinearLayout addLayout;

    /**
     * 顶部的ActionBar
     */
    private RelativeLayout actionBar;

    /**
     * list的适配器
     */
    private AlbumAdapter adapter;

    /**
     * 编辑模式下的操作按钮和添加按钮
     */
    private Button removeButton, renameButton, cloudButton, deleteButton, addButton;

    /**
     * 添加加密相册和加密文件的dialog
     */
    private NewFileDialog dialog;

    /**
     * 编辑模式下选中的项数
     */
    private int checkedCount = 0;

    /**
     * 长按时弹出的编辑框
     */
    private PopupWindow popupWindow;

    /**
     * 获取的数据
     */
    private ArrayList<SafeboxEntity> entities = new ArrayList<SafeboxEntity>();

    /**
     * 记录长按的位置
     */
    private int position;

    /**
     * 存取临时数据
     */
    private SharedPreferences prefs, userPrefs;

    /**
     * 列表中数据的类型
     */
    private SafeType safeType = SafeType.RECORD;

    @Override
    protected void onCreateView(View view) {
        // Order matters: views are looked up in initUIView and initTopUIView before refreshUIView
        // and refreshTopUIView use them, and the adapter exists before refreshData builds the
        // dialog. No data is loaded here, because entities starts empty and updateData fills it
        // from onResume.
        initDefault();
        initUIView();
        initTopUIView();
        refreshUIView();
        refreshTopUIView();
        initData();
        refreshData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reloading on every resume makes changes made in the recording or album pages visible
        // when the user returns.
        updateData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_picture_album_list;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        super.onKeyDown(keyCode, event);

        // The back key is handled here: it either leaves edit mode or closes the page.
        // Returning false still reports the event as unhandled.
        if (adapter.editMode) {
            exitEditMode();
        } else {
            finish();
        }
        return false;
    }

    /**
     * 展示编辑模式下按钮和相应的布局
     */
    private void enterEditMode() {
        // 编辑模式下如果有编辑框，先去掉
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        // Rebinding the current list before the flag flips makes the adapter draw the cells with
        // their stored check states in edit mode.
        adapter.setData(entities);
        adapter.editMode = true;
        rightButton.setVisibility(View.GONE);
        addLayout.setVisibility(View.GONE);
        checkAllText.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
        editBtnArea.setVisibility(View.VISIBLE);
        checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
        tipInfo.setText(getResources().getString(R.string.str_choose_select_audios_default));
        leftButton.setImageResource(R.drawable.ic_close);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_edited);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());// 设置边界
        editButton.setCompoundDrawables(drawable, null, null, null);
        editButton.setText(getResources().getString(R.string.ysx_finish));

        // ActionBar切换背景色
        actionBar.setBackgroundResource(R.drawable.bg_common_top_actionbar);
        // The Y delta goes from 1 to 0 of the bar's own height, so the bottom button bar slides up
        // from just below its final place.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(500);
        editBtnArea.setAnimation(animation);
    }

    /**
     * 长按时候显示编辑框
     */
    private void showEditPopup(View v, int position) {
        // 相应位置保存到后面操作中
        this.position = position;

        // The popup layout has no parent, so its WRAP_CONTENT size comes from the PopupWindow
        // below.
        View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.pop_layout_edit, null);
        // 编辑框的按钮
        Button popInfo = (Button) view.findViewById(R.id.pop_btn_remove);
        Button popReName = (Button) view.findViewById(R.id.pop_btn_rename);
        Button popCloud = (Button) view.findViewById(R.id.pop_btn_cloud);
        Button popDel = (Button) view.findViewById(R.id.pop_btn_del);
        Button popAdd = (Button) view.findViewById(R.id.pop_btn_add);
        popInfo.setOnClickListener(clickListener);
        popReName.setOnClickListener(clickListener);
        popCloud.setOnClickListener(clickListener);
        popDel.setOnClickListener(clickListener);
        popAdd.setOnClickListener(clickListener);

        // 第一项只能导入和上传
        if (position == 0) {
            popAdd.setVisibility(View.VISIBLE);
            popCloud.setVisibility(View.VISIBLE);
            popInfo.setVisibility(View.GONE);
            popReName.setVisibility(View.GONE);
            popDel.setVisibility(View.GONE);
        } else {
            popAdd.setVisibility(View.VISIBLE);
            popInfo.setVisibility(View.VISIBLE);
            popReName.setVisibility(View.VISIBLE);
            popCloud.setVisibility(View.VISIBLE);
            popDel.setVisibility(View.VISIBLE);
        }
        // The popup is focusable. The ColorDrawable background is what lets a touch outside it or
        // the back key dismiss it.
        popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // Returns an x and y pair for the popup near the long-pressed cell. They are used as
        // offsets from the window's top-start corner.
        int[] offsets = PopupPositionUtil.calculateOffset(v, view);
        // 给popupshow设置显示的位置
        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.START, offsets[0], offsets[1]);
    }

    /**
     * 退出编辑模式，回到正常状态
     */
    private void exitEditMode() {
        // Clearing the list means the next uData call has no old entries to copy check states
        // from, so every selection is dropped on reload.
        entities.clear();
        checkedCount = 0;
        // With a count of zero this disables all four bulk-action buttons. The titles it writes
        // are replaced just below.
        updateCheckState();
        (adapter).editMode = false;

        editButton.setVisibility(View.VISIBLE);
        editBtnArea.setVisibility(View.GONE);
        rightButton.setVisibility(View.VISIBLE);
        checkAllText.setVisibility(View.GONE);
        addLayout.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_editing);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());// 设置边界
        editButton.setCompoundDrawables(drawable, null, null, null);
        editButton.setText(getResources().getString(R.string.ysx_ui_edit));
        leftButton.setImageResource(R.drawable.ic_back_arraw);
        // ActionBar恢复背景色
        actionBar.setBackgroundResource(R.drawable.bg_common_actionbar);

        titleText.setText(R.string.str_private_audio_album);
        // This count comes from the cleared list. updateData recomputes it from the reloaded list
        // on the next line.
        tipInfo.setText(getResources().getString(R.string.str_Encrypted_audios) + "（"
                + (entities.size() - 1) + "）");
        updateData();
    }

    /**
     * 切换全选和全不选状态
     */
    private void toggleCheckAll() {
        // 全选：第一项和最后的添加项不参与选择
        if (checkedCount < entities.size() - 2) {
            checkedCount = entities.size() - 2;
            checkAllText.setText(getResources().getString(R.string.str_cafebox_canel));
            for (int index = 1; index < entities.size() - 1; index++) {
                entities.get(index).setItemIsCheck(true);
            }
            // 全不选
        } else {
            checkedCount = 0;
            checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
            for (int index = 1; index < entities.size() - 1; index++) {
                entities.get(index).setItemIsCheck(false);
            }
        }
        // The adapter is only given the list again. No notifyDataSetChanged call follows here.
        adapter.setData(entities);
        updateCheckState();
    }

    /**
     * 更新checkbox选中的数量
     */
    private void updateCheckState() {
        // Rename applies to one item, so it is enabled only when exactly one item is checked.
        // Move, upload and delete need at least one. For example, 2 checked enables three buttons
        // and leaves rename off.
        if (checkedCount > 0) {
            if (checkedCount > 1) {
                renameButton.setEnabled(false);
            } else {
                renameButton.setEnabled(true);
            }
            cloudButton.setEnabled(true);
            deleteButton.setEnabled(true);
            removeButton.setEnabled(true);
        } else {
            removeButton.setEnabled(false);
            renameButton.setEnabled(false);
            cloudButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
        tipInfo.setText(getResources().getString(R.string.str_choose_select_audios) + "（"
                + checkedCount + "）");
        titleText.setText(getResources().getString(R.string.str_cafebox_chosen) + "（" + checkedCount
                + "）");
        // When every selectable item is checked, the label switches to the cancel text, so the
        // next tap clears all.
        if (checkedCount == entities.size() - 2) {
            checkAllText.setText(getResources().getString(R.string.str_cafebox_canel));
        } else {
            checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
        }
    }

    /**
     * Serves the title bar, the bottom edit bar, the add button, the check-all text and every
     * popup button. The popup buttons act on the index that showEditPopup saved in position.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // 编辑模式下退出
                case R.id.title_left:
                    if (adapter.editMode) {
                        exitEditMode();
                        break;
                    } else {
                        finish();
                        break;
                    }

                    // 非编辑模式时跳转到录音页面
                case R.id.title_right:
                    Intent intent = new Intent(AudioAlbumListActivity.this,
                            AudioRecordActivity.class);
                    // The first entity is always passed as the album that new recordings go into.
                    SafeboxEntity recordAlbum = entities.get(0);
                    intent.putExtra("safeboxEntity", (Serializable) recordAlbum);
                    startActivity(intent);
                    break;

                // 转换到编辑界面
                case R.id.ibEditBegin:
                    if (adapter.editMode) {
                        exitEditMode();
                        break;
                    }

                    enterEditMode();
                    break;

                case R.id.btnFileRemove:
                    // The whole list, with its check flags, is handed to the utility. Unlike the
                    // other bulk actions, edit mode stays on after this call.
                    UserSafeboxUtil.removeEntities(AudioAlbumListActivity.this, entities,
                            UserSafeboxUtil.REMOVE_FLAG, SafeType.RECORD);
                    break;

                case R.id.btnAlbumRename:
                    UserSafeboxUtil.renameEntities(dialog, entities, safeType);
                    exitEditMode();
                    break;

                case R.id.btnAlbumCloud:
                    UserSafeboxUtil.uploadToCloud(AudioAlbumListActivity.this, entities);
                    exitEditMode();
                    break;

                case R.id.btnAlbumDel:
                    UserSafeboxUtil.deleteEntities(dialog, entities);
                    exitEditMode();
                    break;

                case R.id.btn_addfile:
                    // Resetting position to 0 makes a later import result in onActivityResult
                    // target entities.get(0).
                    position = 0;
                    UserSafeboxUtil.startSelector(AudioAlbumListActivity.this,
                            SelectorForAudioAlbumList.class, position, entities);
                    break;

                case R.id.tv_edit_checkall:
                    toggleCheckAll();
                    break;

                case R.id.pop_btn_remove:
                    if (popupWindow != null)
                        popupWindow.dismiss();
                    // Uses the index saved when the popup opened, not a selection from edit mode.
                    UserSafeboxUtil.removeFromAlbum(AudioAlbumListActivity.this, position, entities,
                            UserSafeboxUtil.REMOVE_FLAG, SafeType.RECORD);
                    break;

                case R.id.pop_btn_rename:
                    if (popupWindow != null)
                        popupWindow.dismiss();
                    UserSafeboxUtil.renameAlbum(dialog, position, entities, safeType);
                    break;

                case R.id.pop_btn_cloud:
                    if (popupWindow != null)
                        popupWindow.dismiss();
                    UserSafeboxUtil.uploadAlbumToCloud(AudioAlbumListActivity.this, position,
                            entities);
                    break;

                case R.id.pop_btn_del:
                    if (popupWindow != null)
                        popupWindow.dismiss();
                    UserSafeboxUtil.deleteAlbum(dialog, position, entities);
                    break;

                case R.id.pop_btn_add:
                    if (popupWindow != null)
                        popupWindow.dismiss();
                    // The selector is started with the long-pressed index, so a successful import
                    // lands in that album.
                    UserSafeboxUtil.startSelector(AudioAlbumListActivity.this,
                            SelectorForAudioAlbumList.class, position, entities);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The network callbacks of BaseNetActivity are left empty here.
     */
    @Override
    protected void onHttpStart(int requestCode) {}

    @Override
    protected void onHttpLoading(int requestCode, long count, long current, boolean progress) {}

    @Override
    protected void onHttpSuccess(int requestCode, String response) {}

    @Override
    protected void onHttpFailure(int requestCode, String errorMsg) {}

    /**
     * 预制默认的数据
     */
    public void initDefault() {

        prefs = getSharedPreferences("preferences", MODE_PRIVATE);
        // The per-user preferences file is named after the string stored under that key in the
        // shared "preferences" file.
        userPrefs = getSharedPreferences(prefs.getString("chivalrous_num", ""), MODE_PRIVATE);

    }

    /**
     * 初始化UI界面的数据
     */
    public void initUIView() {
        tipInfo = (TextView) findViewById(R.id.tip_info);
        gridView = (MyGridView) findViewById(R.id.grid_view);
        editButton = (Button) findViewById(R.id.ibEditBegin);
        editBtnArea = (LinearLayout) findViewById(R.id.llEditBtnArea);
        actionBar = (RelativeLayout) findViewById(R.id.action_bar_picture_album);
        addLayout = (LinearLayout) findViewById(R.id.layout_add);

        addButton = (Button) findViewById(R.id.btn_addfile);
        removeButton = (Button) findViewById(R.id.btnFileRemove);
        renameButton = (Button) findViewById(R.id.btnAlbumRename);
        cloudButton = (Button) findViewById(R.id.btnAlbumCloud);
        deleteButton = (Button) findViewById(R.id.btnAlbumDel);

        // 注册事件
        editButton.setOnClickListener(clickListener);
        removeButton.setOnClickListener(clickListener);
        renameButton.setOnClickListener(clickListener);
        cloudButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);
    }

    /**
     * 初始化标题栏按钮
     */
    public void initTopUIView() {

        leftButton = (ImageButton) findViewById(R.id.title_left);// 返回
        titleText = (TextView) findViewById(R.id.title_center);
        rightButton = (ImageButton) findViewById(R.id.title_right);
        checkAllText = (TextView) findViewById(R.id.tv_edit_checkall);

        // 注册事件
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        checkAllText.setOnClickListener(clickListener);
    }

    /**
     * 初始化UI，显示添加布局
     */
    public void refreshUIView() {

        addLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化标题栏UI
     */
    public void refreshTopUIView() {
        titleText.setText(R.string.str_private_audio_album);
        rightButton.setImageResource(R.drawable.ic_recorder);
    }

    /**
     * 初始化一些需要的数据
     */
    public void initData() {
        adapter = new AlbumAdapter(getBaseContext());
        adapter.setSafeType(safeType);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last adapter position is the add tile, so only earlier positions are real
                // albums.
                if (position < adapter.getCount() - 1) {
                    // Outside edit mode a tap opens the tapped album's contents. In edit mode the
                    // tap toggles its selection instead.
                    if (!adapter.editMode) {
                        Intent intent = new Intent(AudioAlbumListActivity.this,
                                AudioListActivity.class);
                        SafeboxEntity item = entities.get(position);
                        intent.putExtra("Entity", (Serializable) item);
                        startActivity(intent);
                    } else {
                        // The first album cannot be selected, which keeps checkedCount within the
                        // size - 2 selectable items.
                        if (position == 0) {
                            return;
                        }
                        SafeboxEntity entity = entities.get(position);
                        // The entity flag and the cell's checkbox are both updated directly, so
                        // the grid changes without rebinding the whole list.
                        AlbumAdapter.ViewHolder holder = (AlbumAdapter.ViewHolder) view.getTag();
                        if (entity.isItemIsCheck()) {
                            checkedCount--;
                            entity.setItemIsCheck(false);
                            holder.checkBox.setChecked(false);
                        } else {
                            checkedCount++;
                            entity.setItemIsCheck(true);
                            holder.checkBox.setChecked(true);
                        }
                        updateCheckState();
                    }
                } else {// 点击最后的添加项，弹出Dialog
                    if (!adapter.editMode) {
                        // A tap on the add tile opens the create dialog only outside edit mode. In
                        // edit mode it is ignored.
                        dialog.show(safeType, null);
                    }
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The add tile gets no popup, but every long-press still falls through to
                // exitEditMode, which reloads the list.
                if (position != entities.size() - 1) {
                    showEditPopup(view, position);

                }
                exitEditMode();
                // Returning true consumes the long-press, so no item click follows it.
                return true;
            }
        });
    }

    /**
     * 配置界面各项数据类的值
     */
    public void refreshData() {
        // 弹出创建相册或文件夹的dialog
        dialog = new NewFileDialog(this, new PathSelectCallback() {

            @Override
            public void onConfirm() {
                // After the dialog confirms, the page leaves edit mode and reloads, so new or
                // renamed albums appear.
                exitEditMode();
                updateData();
            }

            @Override
            public void onSelect(String path) {}
        });
    }

    /**
     * 更新UI，配置各项数据的值
     */
    public void updateData() {
        // A new list replaces the field, and any check states are carried over by uData.
        entities = uData();

        SafeboxEntity addEntity = new SafeboxEntity();
        addEntity.setItemName(getString(R.string.ysx_ui_new_audio));

        // The appended placeholder is always the last element. Example: 3 loaded albums give a
        // size of 4, a shown count of 3, and an edit button because 4 - 2 = 2 items are
        // selectable.
        entities.add(addEntity);

        tipInfo.setText(getResources().getString(R.string.str_Encrypted_audios) + "（"
                + (entities.size() - 1) + "）");
        // With only the fixed first album loaded, size - 2 is 0 and nothing could be selected, so
        // the edit button is hidden.
        if (entities.size() - 2 > 0) {
            editButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
        }

        adapter.setData(entities);
        adapter.notifyDataSetChanged();
    }

    /**
     * 重新加载数据，保留已加载数据的选中状态
     */
    public ArrayList<SafeboxEntity> uData() {
        // Both branches reload from storage. They differ only in whether check states are copied
        // across.
        ArrayList<SafeboxEntity> cacheList = new ArrayList<SafeboxEntity>();

        if (entities == null) {
            cacheList = UserSafeboxUtil.loadEntities(safeType);
        } else {
            // 重新读取数据
            cacheList = UserSafeboxUtil.loadEntities(safeType);

            // 保留已加载数据的选中状态
            for (SafeboxEntity item1 : cacheList) {
                // Entries are matched by item path. If two old entries share a path, the later
                // one's state wins.
                for (SafeboxEntity item2 : entities) {
                    if (item1.getItemPath().equals(item2.getItemPath())) {
                        item1.setItemIsCheck(item2.isItemIsCheck());
                    }
                }
            }

        }

        return cacheList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results that are not OK, and request codes other than these two, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 22:// 选择音频
                    ArrayList<String> paths = data.getStringArrayListExtra("paths");
                    // A null or empty path list imports nothing.
                    if (null != paths && paths.size() > 0) {
                        // The target album is the one at position, which was set by the popup's
                        // add button or reset to 0 by the add-file button.
                        String target = entities.get(position).getItemPath();
                        UserSafeboxUtil.importFiles(this, paths, target);
                    }
                    break;
                case 50:// 录音
                    // Leaving edit mode here also reloads the list, so the new recording shows up.
                    exitEditMode();
                    break;
            }
        }

    }
}

/*
 * Shows the audio folders of the safebox as a grid and lets the user open, create, import into,
 * record into, rename, move out, upload and delete them. The shared `entities` list drives
 * everything: `reloadAlbums` rebuilds it from `UserSafeboxUtil.listTypeFolders` and appends one
 * placeholder entry. Item clicks, long-press popups and the edit-mode buttons all index into that
 * list. Index 0 is treated as a fixed folder that can't be selected or edited, and the last index
 * is the "new" placeholder, so the selectable range is 1 to size-2. Edit mode is a flag on the
 * adapter that `enterEditMode` and `exitEditMode` toggle together with the visible controls, while
 * `checkedCount` mirrors the per-entity check flags.
 */
package com.jalnedex.activity.safebox.audio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.adapter.AlbumGridAdapter;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.PopupUtil;
import com.jalnedex.util.ResultCallback;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.MyGridView;
import com.jalnedex.view.SafeboxDialog;

import java.io.Serializable;
import java.util.ArrayList;

import permissions.dispatcher.PermissionRequest;

public class AudioAlbumListActivity extends BaseActivity {

    /**
     * Rebuilt on each reload. Index 0 is the fixed folder, indices 1..size-2 are selectable
     * folders, and the last entry is the placeholder appended by reloadAlbums.
     */
    private ArrayList<SafeboxEntity> entities = new ArrayList<SafeboxEntity>();
    private ImageButton titleLeftButton, titleRightButton;
    private TextView titleCenter, tipInfo, checkAllText;
    private MyGridView gridView;
    private Button removeButton, renameButton, cloudButton, deleteButton, editButton, addFileButton;
    private SafeboxDialog albumDialog;
    private LinearLayout editBtnArea, addLayout;
    private RelativeLayout actionBar;
    private AlbumGridAdapter adapter;
    private PopupWindow popupWindow;
    /**
     * checkedCount must equal the number of entities whose check flag is set. selectedPosition is
     * set by a long-press popup or reset to 0 by the import button, and is read by the popup
     * actions and by onActivityResult.
     */
    private int checkedCount = 0, selectedPosition;
    private UserSafeboxUtil.SafeType safeType = UserSafeboxUtil.SafeType.RECORD;
    @Override
    protected int getContentView() {
        return R.layout.activity_picture_album_list;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the list and edit state stay as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 22:
                // Request 22 carries the chosen file paths. They are encrypted into the folder at
                // selectedPosition, so that field must still point at the folder chosen before the
                // picker was opened.
                ArrayList<String> paths = data.getStringArrayListExtra("paths");
                if (paths != null && paths.size() > 0) {
                    String safeboxPath = entities.get(selectedPosition).getItemPath();
                    UserSafeboxUtil.encryptPaths(this, paths, safeboxPath);
                }
                break;
            case 50:
                exitEditMode();
                break;
        }
    }

    @Override
    protected void onCreateView(View view) {
        // Views are bound before the adapter and dialog are set up, because those steps and the
        // later reloadAlbums in onResume use the bound fields.
        prepare();
        bindBottomViews();
        bindTitleViews();
        showAddLayout();
        setupTitleBar();
        setupAdapter();
        initAlbumDialog();
    }

    public void prepare() {

    }

    public void bindBottomViews() {
        tipInfo = (TextView) this.findViewById(R.id.tip_info);
        gridView = (MyGridView) this.findViewById(R.id.grid_view);
        editButton = (Button) this.findViewById(R.id.ibEditBegin);// 编辑按钮
        editBtnArea = (LinearLayout) this.findViewById(R.id.llEditBtnArea);// 编辑态时的操作按钮区域
        actionBar = (RelativeLayout) this.findViewById(R.id.action_bar_picture_album);
        addLayout = (LinearLayout) this.findViewById(R.id.layout_add);
        addFileButton = (Button) this.findViewById(R.id.btn_addfile);// 导入
        removeButton = (Button) this.findViewById(R.id.btnFileRemove);// 移出
        renameButton = (Button) this.findViewById(R.id.btnAlbumRename);// 重命名
        cloudButton = (Button) this.findViewById(R.id.btnAlbumCloud);// 云存储
        deleteButton = (Button) this.findViewById(R.id.btnAlbumDel);// 删除
        editButton.setOnClickListener(clickListener);
        removeButton.setOnClickListener(clickListener);
        renameButton.setOnClickListener(clickListener);
        cloudButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        addFileButton.setOnClickListener(clickListener);
    }

    public void bindTitleViews() {
        titleLeftButton = (ImageButton) this.findViewById(R.id.title_left);
        titleCenter = (TextView) this.findViewById(R.id.title_center);
        titleRightButton = (ImageButton) this.findViewById(R.id.title_right);
        checkAllText =  (TextView) this.findViewById(R.id.tv_edit_checkall);// 编辑态下的全选/取消按钮
        titleLeftButton.setOnClickListener(clickListener);
        titleRightButton.setOnClickListener(clickListener);
        checkAllText.setOnClickListener(clickListener);
    }

    public void showAddLayout() {
        addLayout.setVisibility(View.VISIBLE);
    }

    public void setupTitleBar() {
        titleCenter.setText(R.string.str_private_audio_album);
        titleRightButton.setImageResource(R.drawable.ic_recorder);
        titleRightButton.setVisibility(View.VISIBLE);
    }

    /**
     * The grid items map one-to-one onto entities, so every click position is used directly as an
     * index into that list.
     */
    public void setupAdapter() {
        adapter = new AlbumGridAdapter(getBaseContext());
        adapter.setSafeType(safeType);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any position below the adapter's last index is a real folder. The last cell only
                // opens the create dialog, and only when the screen is not in edit mode.
                if (position < adapter.getCount() - 1) {// 不是最后一个"添加"图标
                    if (adapter.editMode) {// 编辑模式下点击单个Grid进行选择或取消选择
                        // Index 0 is never selectable, so tapping it in edit mode does nothing.
                        if (position != 0) {
                            SafeboxEntity entity = entities.get(position);
                            // The view holder's checkbox is updated in place, so no full adapter
                            // refresh is needed for a single toggle.
                            AlbumGridAdapter.AlbumViewHolder holder = (AlbumGridAdapter.AlbumViewHolder) view.getTag();
                            if (entity.isItemIsCheck()) {//已选择状态，点击之后取消选择
                                checkedCount--;
                                entity.setItemIsCheck(false);
                                holder.checkBox.setChecked(false);
                            } else {//点击之后选择该项
                                checkedCount++;
                                entity.setItemIsCheck(true);
                                holder.checkBox.setChecked(true);
                            }
                            updateCheckState();
                        }
                    } else {
                        // 打开录音列表
                        Intent intent = new Intent(AudioAlbumListActivity.this, AudioListActivity.class);
                        // The entity is passed as a Serializable extra under "Entity", so the list
                        // screen receives a serialized copy of the folder.
                        intent.putExtra("Entity", (Serializable) entities.get(position));
                        startActivity(intent);
                    }
                } else {
                    if (!adapter.editMode) {
                        albumDialog.showCreateDialog(safeType, null);
                    }
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder at the last index gets no popup. exitEditMode still runs for
                // every long press, which leaves edit mode and reloads the list. Returning true
                // consumes the long press, so no item click follows it.
                if (position != entities.size() - 1) {
                    showEditPopup(view, position);
                }
                exitEditMode();
                return true;
            }
        });
    }

    public void initAlbumDialog(){
        // onResult is ignored. When the dialog finishes, onFinished resets edit mode and fetches
        // the folders again, so any create, rename or delete shows up in the grid.
        albumDialog = new SafeboxDialog(AudioAlbumListActivity.this, new ResultCallback() {
            @Override
            public void onResult(String o) {
            }

            @Override
            public void onFinished() {
                exitEditMode();
                reloadAlbums();
            }
        });
    }

    public void reloadAlbums(){
        // loadEntities returns only real folders, and the placeholder is appended right after.
        // This keeps the invariant that the last index is never a folder.
        entities = loadEntities();
        SafeboxEntity newAudioEntity = new SafeboxEntity();
        newAudioEntity.setItemName(getString(R.string.ysx_ui_new_audio));
        entities.add(newAudioEntity);
        // The count excludes the placeholder. For example, 3 folders give 4 entries, and the tip
        // shows 3.
        tipInfo.setText(getResources().getString(R.string.str_Encrypted_audios) + "（" + (entities.size() - 1) + "）");
        // The Edit button shows only when at least one selectable folder exists besides index 0.
        // For example, 2 folders give 4-2... more precisely 2 folders plus the placeholder give 3
        // entries, and 3-2 = 1 > 0, so the button is visible. 1 folder gives 2 entries and 0, so
        // the button is hidden.
        editButton.setVisibility(entities.size() - 2 > 0 ? View.VISIBLE : View.GONE);
        adapter.setEntities(entities);
        adapter.notifyDataSetChanged();
    }

    private void showEditPopup(View view, int pos) {
        // The position is saved here because the popup's buttons share clickListener and act on
        // selectedPosition, not on the clicked view.
        selectedPosition = pos;
        View contentView = LayoutInflater.from(getBaseContext()).inflate(R.layout.pop_layout_edit, null);
        Button btnRemove = (Button) contentView.findViewById(R.id.pop_btn_remove);// 移出
        Button btnRename = (Button) contentView.findViewById(R.id.pop_btn_rename);// 重命名
        Button btnCloud = (Button) contentView.findViewById(R.id.pop_btn_cloud);// 云存储
        Button btnDel = (Button) contentView.findViewById(R.id.pop_btn_del); // 删除
        Button btnAdd = (Button) contentView.findViewById(R.id.pop_btn_add);// 导入
        btnRemove.setOnClickListener(clickListener);
        btnRename.setOnClickListener(clickListener);
        btnCloud.setOnClickListener(clickListener);
        btnDel.setOnClickListener(clickListener);
        btnAdd.setOnClickListener(clickListener);
        // For index 0, all five actions are hidden, so the popup opens with no actions. Other
        // folders offer remove, rename and delete, while import and cloud stay hidden.
        if (pos == 0) {
            btnAdd.setVisibility(View.GONE);
            btnCloud.setVisibility(View.GONE);
            btnRemove.setVisibility(View.GONE);
            btnRename.setVisibility(View.GONE);
            btnDel.setVisibility(View.GONE);
        } else {
            btnAdd.setVisibility(View.GONE);
            btnRemove.setVisibility(View.VISIBLE);
            btnRename.setVisibility(View.VISIBLE);
            btnCloud.setVisibility(View.GONE);
            btnDel.setVisibility(View.VISIBLE);
        }
        // true makes the popup focusable. A background drawable lets touches outside dismiss it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // PopupUtil computes an x/y pair that is applied from the window's top-start corner
        // because of the START|TOP gravity.
        int[] location = PopupUtil.getPopupOffset(view, contentView);
        popupWindow.showAtLocation(view, Gravity.START | Gravity.TOP, location[0], location[1]);
    }

    private void enterEditMode() {
        // A popup left open from a long press is dismissed before the edit controls replace the
        // normal ones.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        adapter.setEntities(entities);
        // The adapter's flag is the single source of truth for edit mode. The click handlers, the
        // back key and the title button all branch on it.
        adapter.editMode = true;
        titleRightButton.setVisibility(View.GONE);
        addLayout.setVisibility(View.GONE);
        checkAllText.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
        editBtnArea.setVisibility(View.VISIBLE);
        checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
        tipInfo.setText(getResources().getString(R.string.str_choose_select_audios_default));
        titleLeftButton.setImageResource(R.drawable.ic_close);
        Drawable ic_edited = getResources().getDrawable(R.drawable.ic_edited);
        ic_edited.setBounds(0, 0, ic_edited.getMinimumWidth(), ic_edited.getMinimumHeight());
        editButton.setCompoundDrawables(ic_edited, null, null, null);
        editButton.setText(getResources().getString(R.string.ysx_finish));
        actionBar.setBackgroundResource(R.drawable.bg_common_top_actionbar);

        // The animation slides the edit button area up from one full parent height below its place
        // to its final position, over 500 ms.
        TranslateAnimation mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        mShowAction.setDuration(500);
        editBtnArea.setAnimation(mShowAction);
    }

    private void exitEditMode() {
        // Clearing the list first means loadEntities has no previous flags to copy, so every check
        // mark is dropped on exit.
        entities.clear();
        checkedCount = 0;
        // Resets the action buttons to disabled and the counters to zero while the list is empty.
        updateCheckState();

        adapter.editMode = false;
        editButton.setVisibility(View.VISIBLE);
        editBtnArea.setVisibility(View.GONE);
        titleRightButton.setVisibility(View.VISIBLE);
        checkAllText.setVisibility(View.GONE);
        addLayout.setVisibility(View.VISIBLE);

        tipInfo.setText(getResources().getString(R.string.str_Encrypted_audios) + "（" + (entities.size() - 1) + "）");

        Drawable ic_editing = getResources().getDrawable(R.drawable.ic_editing);
        ic_editing.setBounds(0, 0, ic_editing.getMinimumWidth(), ic_editing.getMinimumHeight());
        editButton.setCompoundDrawables(ic_editing, null, null, null);
        editButton.setText(getResources().getString(R.string.ysx_ui_edit));

        titleLeftButton.setImageResource(R.drawable.ic_back_arraw);
        actionBar.setBackgroundResource(R.drawable.bg_common_actionbar);
        // The title is reset here because updateCheckState above replaced it with the "chosen (0)"
        // text.
        titleCenter.setText(R.string.str_private_audio_album);
        // Runs last, so it refills the emptied list and rewrites the tip text and Edit button
        // visibility from the refreshed folder count.
        reloadAlbums();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Bottom-bar edit actions work on every checked entity. The pop_btn_* cases come from
            // the long-press popup, dismiss it, and work only on selectedPosition.
            switch (v.getId()) {
                case R.id.ibEditBegin: {
                    if (!adapter.editMode) {
                        enterEditMode();
                    } else {
                        exitEditMode();
                    }
                    break;
                }
                case R.id.title_left: {
                    if (!adapter.editMode) {
                        finish();
                    } else {
                        exitEditMode();
                    }
                    break;
                }
                case R.id.title_right: {// 录音
                    // Recording starts only through the permission helper, which decides whether
                    // the record-audio permission is already granted, needs a rationale, or was
                    // denied.
                    RecordAudioPermissionHelper.requestRecordAudio(AudioAlbumListActivity.this);
                    break;
                }
                case R.id.tv_edit_checkall: {// 全选
                    toggleCheckAll();
                    break;
                }
                case R.id.btn_addfile: {// 导入
                    // Import from the bottom bar always targets the folder at index 0.
                    selectedPosition = 0;
                    UserSafeboxUtil.openActivityForItem(AudioAlbumListActivity.this, SelectorForAudioAlbumList.class, selectedPosition, entities);
                    break;
                }
                case R.id.btnFileRemove: {// 移出
                    // The move-out action passes CODE_DOC with the RECORD type for the checked
                    // folders. Unlike rename, upload and delete, it does not leave edit mode here.
                    UserSafeboxUtil.moveCheckedAt(AudioAlbumListActivity.this, entities, UserSafeboxUtil.CODE_DOC, UserSafeboxUtil.SafeType.RECORD);
                    break;
                }
                case R.id.btnAlbumRename: {// 重命名
                    UserSafeboxUtil.renameChecked(albumDialog, entities, safeType);
                    exitEditMode();
                    break;
                }
                case R.id.btnAlbumCloud: {// 云存储
                    // A copy of the list is handed over, because exitEditMode clears entities
                    // right after. The copy keeps the same entity objects, including their check
                    // flags.
                    UserSafeboxUtil.confirmUploadSelected(AudioAlbumListActivity.this, new ArrayList<>(entities));
                    exitEditMode();
                    break;
                }
                case R.id.btnAlbumDel: {// 删除
                    UserSafeboxUtil.destroyChecked(albumDialog, entities);
                    exitEditMode();
                    break;
                }
                case R.id.pop_btn_add: {// 相册中导入
                    if (popupWindow != null) popupWindow.dismiss();
                    UserSafeboxUtil.openActivityForItem(AudioAlbumListActivity.this, SelectorForAudioAlbumList.class, selectedPosition, entities);
                    break;
                }
                case R.id.pop_btn_remove: {// 移出
                    if (popupWindow != null) popupWindow.dismiss();
                    // Single-item move-out uses the same code and type as the batch version,
                    // applied to selectedPosition.
                    UserSafeboxUtil.moveOneWithType(AudioAlbumListActivity.this, selectedPosition, entities, UserSafeboxUtil.CODE_DOC, UserSafeboxUtil.SafeType.RECORD);
                    break;
                }
                case R.id.pop_btn_rename: {// 重命名
                    if (popupWindow != null) popupWindow.dismiss();
                    UserSafeboxUtil.renameOne(albumDialog, selectedPosition, entities, safeType);
                    break;

                }
                case R.id.pop_btn_cloud: {// 云存储
                    if (popupWindow != null) popupWindow.dismiss();
                    UserSafeboxUtil.confirmUploadOne(AudioAlbumListActivity.this, selectedPosition, entities);
                    break;
                }
                case R.id.pop_btn_del: {// 删除
                    if (popupWindow != null) popupWindow.dismiss();
                    UserSafeboxUtil.destroyOne(albumDialog, selectedPosition, entities);
                    break;
                }
            }
        }
    };

    /**
     * Selects or clears indices 1..size-2 in one step. For example, with 5 entries (index 0, three
     * folders, placeholder) and checkedCount 1, since 1 < 3, all three are checked and the count
     * becomes 3. A second tap finds 3 == 3 and clears all of them.
     */
    private void toggleCheckAll() {
        // The condition compares against the selectable count, which excludes index 0 and the
        // trailing extra entry, so a second tap after a select-all cancels it.
        if (checkedCount < entities.size() - 2) {// 全选
            checkedCount = entities.size() - 2;
            checkAllText.setText(getResources().getString(R.string.str_cafebox_canel));
            for (int i = 1; i < entities.size() - 1; i++) {
                entities.get(i).setItemIsCheck(true);
            }
        } else {// 取消全选
            checkedCount = 0;
            checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
            for (int i = 1; i < entities.size() - 1; i++) {
                entities.get(i).setItemIsCheck(false);
            }
        }
        // The adapter gets the list again because the flags changed on many items at once, unlike
        // the single-item toggle, which updates one holder directly.
        adapter.setEntities(entities);
        updateCheckState();
    }

    private void updateCheckState() {
        if (checkedCount > 0) {
            // Rename needs exactly one target, so it is enabled only when checkedCount is 1.
            // Move-out, upload and delete accept any non-zero count.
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
        tipInfo.setText(getResources().getString(R.string.str_choose_select_audios) + "（" + checkedCount + "）");
        titleCenter.setText(getResources().getString(R.string.str_cafebox_chosen) + "（" + checkedCount + "）");

        // The label switches to "cancel" only when every selectable folder is checked. For
        // example, with 5 entries, that happens when checkedCount is 3.
        if (checkedCount == entities.size() - 2) {
            checkAllText.setText(getResources().getString(R.string.str_cafebox_canel));
        } else {
            checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
        }
    }

    /**
     * Fetches the folders again and, for each one whose item path matches an entry in the current
     * list, carries over its check flag. This lets a reload during edit mode keep the selection.
     * Both branches fetch the same way; only the non-null branch copies flags.
     */
    public ArrayList<SafeboxEntity> loadEntities() {
        ArrayList<SafeboxEntity> tmp = new ArrayList<>();
        if (entities == null) {
            tmp = UserSafeboxUtil.listTypeFolders(safeType);
        } else {
            tmp = UserSafeboxUtil.listTypeFolders(safeType);
            for (SafeboxEntity entity : tmp) {
                for (SafeboxEntity e : entities) {
                    if (entity.getItemPath().equals(e.getItemPath()))
                        entity.setItemIsCheck(e.isItemIsCheck());
                }
            }
        }

        return tmp;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // In edit mode, back leaves edit mode instead of closing the screen.
                if (adapter.editMode) {
                    exitEditMode();
                } else {
                    finish();
                }
            }
            break;
        }
        // Returns false, so the key event is reported as not handled.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the analytics resume call below, so the library can track time spent on this
        // screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reloading on every resume refreshes the grid after returning from the list, recorder or
        // picker screens.
        reloadAlbums();
    }

    /**
     * These callbacks are package-private, so code in the same package, such as the permission
     * helper, can call them.
     */
    void openRecorder() {
        Intent intent = new Intent(this, AudioRecordActivity.class);
        // The recording goes into the entity at index 0. Because reloadAlbums always appends the
        // placeholder, index 0 exists even when there are no folders, and then it is the
        // placeholder itself.
        intent.putExtra("safeboxEntity", entities.get(0));
        startActivity(intent);
    }

    void showPermissionDenied() {
        Toast.makeText(this,
                getString(R.string.ysx_ui_permissiondenied, getString(R.string.ysx_ui_permission_audiorecord)),
                Toast.LENGTH_SHORT).show();
    }

    void showPermissionAskAgain() {
        Toast.makeText(this,
                getString(R.string.ysx_ui_permissionaskagain, getString(R.string.ysx_ui_permission_audiorecord)),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * The request either continues or abandons the permission prompt, depending on which dialog
     * button the user taps.
     */
    void showRationale(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.ysx_ui_permission_title, getString(R.string.ysx_ui_permission_audiorecord)))
                .setPositiveButton(getString(R.string.ysx_ui_allow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(getString(R.string.ysx_ui_refuse), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant results are forwarded so the helper can call the matching granted or denied
        // handler for this request code.
        RecordAudioPermissionHelper.onRequestResult(this, requestCode, grantResults);
    }

}

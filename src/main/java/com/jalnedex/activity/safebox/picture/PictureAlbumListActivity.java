/*
 * Shows the photo safe's albums in a grid and lets the user open, create and select them, import
 * files into one, and hand rename, move, upload and delete requests to UserSafeboxUtil.
 * reloadAlbumList rebuilds albumList from the folders of safeType and appends a placeholder entry
 * that the grid shows as its new-album cell; onResume, the dialog callback and exitEditMode all
 * call it. Clicks go through one shared listener whose break cases fall through to exitEditMode,
 * while its return cases do not. Edit mode is the adapter's editMode flag, and checkedCount
 * mirrors the entities' check flags. Camera and selector results come back to onActivityResult and
 * are encrypted into the album at position.
 */
package com.jalnedex.activity.safebox.picture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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

import androidx.core.content.FileProvider;

import com.jalnedex.R;
import com.jalnedex.adapter.AlbumGridAdapter;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.PopupUtil;
import com.jalnedex.util.ResultCallback;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.MyGridView;
import com.jalnedex.view.SafeboxDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import permissions.dispatcher.PermissionRequest;

public class PictureAlbumListActivity extends BaseActivity {
    private TextView centerTitleView;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView checkAllView;
    private TextView tipInfoView;
    private Button editButton;
    private LinearLayout editBtnArea;
    private LinearLayout addLayout;
    private Button addFileButton;
    private MyGridView gridView;
    private PopupWindow editPopup;
    private Button removeButton;
    private Button renameButton;
    private Button cloudButton;
    private Button deleteButton;
    private SafeboxDialog albumDialog;
    private AlbumGridAdapter adapter;
    /**
     * Folders of safeType followed by one placeholder for the new-album cell, so n folders give
     * size n + 1. Index 0 gets no popup actions and can't be checked, so selection counts run over
     * indices 1 through size - 2.
     */
    private ArrayList<SafeboxEntity> albumList = new ArrayList<>();
    private RelativeLayout actionBar;
    private UserSafeboxUtil.SafeType safeType = UserSafeboxUtil.SafeType.PHOTO;
    /**
     * Index into albumList that popup actions and import results act on. A long press sets it, and
     * both the add-file button and a camera result reset it to 0.
     */
    private int position;
    /**
     * Path given to the camera app as its output file. It is kept across recreation through the
     * saved instance state so the capture result can still find it.
     */
    private String capturedPath;
    /**
     * Number of checked selectable entries. Item clicks and toggleCheckAll change it together with
     * the entity flags, and exitEditMode resets it to 0.
     */
    private int checkedCount = 0;
    /**
     * Shared by the title, edit-bar and popup buttons. A case that returns ends there; a case that
     * breaks falls through to exitEditMode after the switch. That fall-through is how the edit-bar
     * rename, upload and delete actions, a second press on the edit button, and the back arrow in
     * edit mode all leave edit mode.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tv_edit_checkall:
                    toggleCheckAll();
                    return;
                case R.id.ibEditBegin:
                    // Already editing: the break makes this press act as the finish button.
                    if (adapter.editMode) break;
                    enterEditMode();
                    return;
                case R.id.btnFileRemove:
                    // Returning here, unlike the rename, upload and delete cases, leaves edit mode
                    // on after the call.
                    UserSafeboxUtil.moveCheckedAt(PictureAlbumListActivity.this, albumList,
                            UserSafeboxUtil.CODE_FOLDER, UserSafeboxUtil.SafeType.PHOTO);
                    return;
                case R.id.btnAlbumRename:
                    // A copy is passed because the break below reaches exitEditMode, which clears
                    // albumList in place. The copy keeps the entities and their check flags for
                    // the call.
                    UserSafeboxUtil.renameChecked(albumDialog, new ArrayList<>(albumList),
                            safeType);
                    break;
                case R.id.btnAlbumCloud:
                    UserSafeboxUtil.confirmUploadSelected(PictureAlbumListActivity.this, new ArrayList<>(albumList));
                    break;
                case R.id.btnAlbumDel:
                    UserSafeboxUtil.destroyChecked(albumDialog, new ArrayList<>(albumList));
                    break;
                case R.id.pop_btn_remove:
                    // Each pop_btn case dismisses the popup first, then acts on the single entry
                    // at position, which showEditPopup recorded.
                    if (editPopup != null) {
                        editPopup.dismiss();
                    }
                    UserSafeboxUtil.moveOneWithType(PictureAlbumListActivity.this, position,
                            albumList, UserSafeboxUtil.CODE_FOLDER, UserSafeboxUtil.SafeType.PHOTO);
                    return;
                case R.id.pop_btn_rename:
                    if (editPopup != null) {
                        editPopup.dismiss();
                    }
                    UserSafeboxUtil.renameOne(albumDialog, position,
                            albumList, safeType);
                    return;
                case R.id.pop_btn_cloud:
                    if (editPopup != null) {
                        editPopup.dismiss();
                    }
                    UserSafeboxUtil.confirmUploadOne(PictureAlbumListActivity.this, position,
                            albumList);
                    return;
                case R.id.pop_btn_del:
                    if (editPopup != null) {
                        editPopup.dismiss();
                    }
                    UserSafeboxUtil.destroyOne(albumDialog, position,
                            albumList);
                    return;
                case R.id.pop_btn_add:
                    if (editPopup != null) {
                        editPopup.dismiss();
                    }
                    UserSafeboxUtil.openActivityForItem(PictureAlbumListActivity.this, SelectorForAlbumList.class, position, albumList);
                    return;
                case R.id.title_left:
                    // In edit mode the left title button shows a close icon, and pressing it only
                    // leaves edit mode.
                    if (adapter.editMode) break;
                    finish();
                    return;
                case R.id.btn_addfile:
                    // Imports started from the add-file button target the first album, index 0,
                    // which onActivityResult reads back for request 22.
                    position = 0;
                    UserSafeboxUtil.openActivityForItem(PictureAlbumListActivity.this, SelectorForAlbumList.class, position, albumList);
                    return;
                case R.id.title_right:
                    // Goes through the generated permission dispatcher, which calls launchCamera
                    // when the camera permission is held, or asks for the permission first.
                    PictureAlbumListActivityPermissionsDispatcher.launchCameraWithPermissionCheck(PictureAlbumListActivity.this);
                    return;
                default:
                    return;
            }
            exitEditMode();
        }
    };

    /**
     * 长按相册时弹出编辑菜单
     */
    private void showEditPopup(View view, int position) {
        // Stored so the pop_btn cases in clickListener know which entry to act on.
        this.position = position;
        View inflate = LayoutInflater.from(getBaseContext()).inflate(R.layout.pop_layout_edit, null);
        Button remove = inflate.findViewById(R.id.pop_btn_remove);
        Button rename = inflate.findViewById(R.id.pop_btn_rename);
        Button cloud = inflate.findViewById(R.id.pop_btn_cloud);
        Button del = inflate.findViewById(R.id.pop_btn_del);
        Button add = inflate.findViewById(R.id.pop_btn_add);
        remove.setOnClickListener(clickListener);
        rename.setOnClickListener(clickListener);
        cloud.setOnClickListener(clickListener);
        del.setOnClickListener(clickListener);
        add.setOnClickListener(clickListener);
        // The first entry gets no actions at all, so its popup is empty. Other albums offer
        // remove, rename and delete. Add and upload stay hidden in both branches.
        if (position == 0) {
           add.setVisibility(View.GONE);
            cloud.setVisibility(View.GONE);
            remove.setVisibility(View.GONE);
            rename.setVisibility(View.GONE);
            del.setVisibility(View.GONE);
        } else {
            add.setVisibility(View.GONE);
            remove.setVisibility(View.VISIBLE);
            rename.setVisibility(View.VISIBLE);
            cloud.setVisibility(View.GONE);
            del.setVisibility(View.VISIBLE);
        }
        // The final true makes the popup focusable, so an outside touch dismisses it. That
        // dismissal relies on the background drawable set below.
        editPopup = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        editPopup.setTouchable(true);
        editPopup.setBackgroundDrawable(new ColorDrawable());
        // PopupUtil works out the x and y offsets from the pressed cell and the inflated content.
        int[] offsets = PopupUtil.getPopupOffset(view, inflate);
        // The offsets are measured from the top-left corner.
        editPopup.showAtLocation(view, Gravity.TOP | Gravity.START, offsets[0], offsets[1]);
    }

    public void initData() {

    }

    /**
     * Package-private so the generated dispatcher class in the same package can call it. It
     * creates the output path first, then asks a camera app to write there; the result returns
     * under request code 23.
     */
    void launchCamera() {
        capturedPath = UserSafeboxUtil.createCameraPhotoPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(getBaseContext(),
                    getApplicationContext().getPackageName() + ".provider",
                    new File(capturedPath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            // Before API 24 a plain file URI may still be passed to the camera app.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturedPath)));
        }
        startActivityForResult(intent, 23);
    }

    /**
     * The dispatcher shows this before asking again. proceed re-issues the permission request, and
     * cancel leads to the denied handler.
     */
    void showCameraRationale(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.ysx_ui_permission_title, getString(R.string.ysx_ui_permission_camera)))
                .setPositiveButton(getString(R.string.ysx_ui_allow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                }).setNegativeButton(getString(R.string.ysx_ui_refuse), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.cancel();
            }
        }).show();
    }

    /**
     * Toast shown when the user refuses the camera permission.
     */
    void onCameraPermissionDenied() {
        showToast(getString(R.string.ysx_ui_permissiondenied, getString(R.string.ysx_ui_permission_camera)));
    }

    void onCameraPermissionNeverAskAgain() {
        showToast(getString(R.string.ysx_ui_permissionaskagain, getString(R.string.ysx_ui_permission_camera)));
    }


    /**
     * Must run before initGridView and reloadAlbumList, which use the gridView, tipInfoView and
     * editButton found here.
     */
    public void bindEditViews() {
        tipInfoView = findViewById(R.id.tip_info);
        gridView = findViewById(R.id.grid_view);
        editButton = findViewById(R.id.ibEditBegin);
        editBtnArea = findViewById(R.id.llEditBtnArea);
        addLayout = findViewById(R.id.layout_add);
        addFileButton = findViewById(R.id.btn_addfile);
        actionBar = findViewById(R.id.action_bar_picture_album);
        removeButton = findViewById(R.id.btnFileRemove);
        renameButton = findViewById(R.id.btnAlbumRename);
        cloudButton = findViewById(R.id.btnAlbumCloud);
        deleteButton = findViewById(R.id.btnAlbumDel);
        checkAllView = findViewById(R.id.tv_edit_checkall);
        editButton.setOnClickListener(clickListener);
        removeButton.setOnClickListener(clickListener);
        renameButton.setOnClickListener(clickListener);
        cloudButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        checkAllView.setOnClickListener(clickListener);
        addFileButton.setOnClickListener(clickListener);
    }

    public void bindTitleViews() {
        leftButton = findViewById(R.id.title_left);
        centerTitleView = findViewById(R.id.title_center);
        rightButton = findViewById(R.id.title_right);
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
    }

    public void showAddLayout() {
        addLayout.setVisibility(View.VISIBLE);
    }

    public void initTitleBar() {
        centerTitleView.setText(getString(R.string.str_private_picture_album));
        rightButton.setImageResource(R.drawable.ic_camera);
        rightButton.setVisibility(View.VISIBLE);
    }

    public void createAlbumDialog() {
        // This dialog is passed to the create, rename and delete calls. When one finishes,
        // onFinished leaves edit mode and reloads the list so the grid shows the changed folders.
        albumDialog = new SafeboxDialog(this, new ResultCallback() {
            @Override
            public void onFinished() {
                exitEditMode();
                reloadAlbumList();
            }
            @Override
            public void onResult(String result) {
            }
        });
    }

    /**
     * Check flags of folders that are still present carry over through queryAlbumList. The
     * placeholder for the new-album cell is then appended at the end.
     */
    public void reloadAlbumList() {
        albumList = queryAlbumList();
        SafeboxEntity safeboxEntity = new SafeboxEntity();
        safeboxEntity.setItemName(getString(R.string.ysx_ui_new_album));
        albumList.add(safeboxEntity);
        // The count leaves out the placeholder: 3 folders give a list of size 4 and show (3).
        tipInfoView.setText(getResources().getString(R.string.str_Encrypted_picture) + "（" + (albumList.size() - 1) + "）");
        // The edit button needs at least one selectable album besides index 0. Size 3 gives 1 and
        // shows it; size 2 gives 0 and hides it.
        editButton.setVisibility(albumList.size() - 2 > 0 ? View.VISIBLE : View.GONE);
        try {
            adapter.setEntities(albumList);
            adapter.notifyDataSetChanged();
        } catch (final Exception e) {
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_picture_album_list;
    }

    /**
     * Fetches the folders again. For each folder whose item path equals that of an entry in the
     * current albumList, it copies that entry's check flag, so a reload keeps the selection. The
     * match is a nested loop over both lists.
     */
    public ArrayList<SafeboxEntity> queryAlbumList() {
        ArrayList<SafeboxEntity> mediaList = new ArrayList<>();
        if (albumList == null) {
            mediaList = UserSafeboxUtil.listTypeFolders(safeType);
        } else {
            mediaList = UserSafeboxUtil.listTypeFolders(safeType);
            for (SafeboxEntity mediaBean1 : mediaList) {
                for (SafeboxEntity mediaBean : albumList) {
                    if (mediaBean1.getItemPath().equals(mediaBean.getItemPath())) {
                        mediaBean1.setItemIsCheck(mediaBean.isItemIsCheck());
                    }
                }
            }
        }
        return mediaList;
    }

    public void initGridView() {
        adapter = new AlbumGridAdapter(getBaseContext());
        adapter.setSafeType(safeType);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlbumGridAdapter.AlbumViewHolder holder = (AlbumGridAdapter.AlbumViewHolder) view.getTag();
                // Cells before the last are albums. The last cell is the new-album placeholder,
                // which opens the create dialog only outside edit mode.
                if (position < adapter.getCount() - 1) {
                    if (adapter.editMode) {
                        // Index 0 can't be checked, matching the range that toggleCheckAll and the
                        // selectable count use.
                        if (position != 0) {
                            SafeboxEntity mediaBean = albumList.get(position);
                            // The flag, the counter and the visible checkbox are flipped together,
                            // then updateEditButtons refreshes the buttons and counts.
                            if (mediaBean.isItemIsCheck()) {
                                checkedCount--;
                                mediaBean.setItemIsCheck(false);
                                holder.checkBox.setChecked(false);
                            } else {
                                checkedCount++;
                                mediaBean.setItemIsCheck(true);
                                holder.checkBox.setChecked(true);
                            }
                            updateEditButtons();
                        }
                    } else {
                        // Outside edit mode the album opens in PictureListActivity, passed as a
                        // Serializable under the Entity key.
                        Intent intent = new Intent(PictureAlbumListActivity.this, PictureListActivity.class);
                        intent.putExtra("Entity", (Serializable) albumList.get(position));
                        startActivity(intent);
                    }
                } else if (!adapter.editMode) {
                    albumDialog.showCreateDialog(safeType, null);
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder gets no popup. exitEditMode runs after the popup is shown, so a
                // long press also drops any selection and reloads the list. Returning true stops
                // the plain click from firing too.
                if (position != albumList.size() - 1) {
                    showEditPopup(view, position);
                }
                exitEditMode();
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; request codes other than 23, 22 and 50 fall out of
        // the switch.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 拍照返回
                case 23:
                    // The single captured file is encrypted into the first album, so position is
                    // reset to 0 before the lookup.
                    ArrayList<String> selectedList = new ArrayList<>();
                    selectedList.add(capturedPath);
                    position = 0;
                    if (selectedList.size() > 0)
                        UserSafeboxUtil.encryptPaths(this, selectedList,
                                albumList.get(position).getItemPath());
                    break;
                // 选择文件返回
                case 22:
                    // Paths chosen in the selector. Nothing is encrypted when the extra is missing
                    // or empty; otherwise the files go into the album at position.
                    ArrayList<String> pathsList = data.getStringArrayListExtra("paths");
                    if (pathsList != null && pathsList.size() > 0)
                        UserSafeboxUtil.encryptPaths(this, pathsList,
                                albumList.get(position).getItemPath());
                    break;
                case 50:
                    // Request 50 only leaves edit mode, which also reloads the list.
                    exitEditMode();
                    break;
            }
        }
    }

    @Override
    protected void onCreateView(View view) {
        // Views are bound before the title and grid setup that use them. The grid gets its entries
        // from reloadAlbumList in onResume, not here.
        initData();
        bindEditViews();
        bindTitleViews();
        showAddLayout();
        initTitleBar();
        initGridView();
        createAlbumDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while editing only leaves edit mode; otherwise the activity finishes. Every key
        // returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (adapter.editMode) {
                exitEditMode();
            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets the dispatcher call launchCamera or one of the denial handlers.
        PictureAlbumListActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the grid on return from PictureListActivity, the selector or
        // the camera.
        reloadAlbumList();
    }

    /**
     * Switches the screen to selection mode. The popup is closed, the add area and camera button
     * are hidden, the edit bar and check-all are shown, and the adapter redraws with editMode on.
     */
    private void enterEditMode() {
        if (editPopup != null) {
            editPopup.dismiss();
        }
        adapter.editMode = true;
        editButton.setVisibility(View.VISIBLE);
        editBtnArea.setVisibility(View.VISIBLE);
        addLayout.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        checkAllView.setVisibility(View.VISIBLE);
        actionBar.setBackgroundResource(R.drawable.bg_common_top_actionbar);
        Drawable editedIcon = getResources().getDrawable(R.drawable.ic_edited);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to the icon's minimum size.
        editedIcon.setBounds(0, 0, editedIcon.getMinimumWidth(), editedIcon.getMinimumHeight());
        editButton.setCompoundDrawables(editedIcon, null, null, null);
        editButton.setText(getResources().getString(R.string.ysx_finish));
        leftButton.setImageResource(R.drawable.ic_close);
        tipInfoView.setText(getResources().getString(R.string.str_choose_select_pictures_default));
        checkAllView.setText(getResources().getString(R.string.str_cafebox_checkall));
        adapter.notifyDataSetChanged();
        // Slides the edit bar up from one parent height below into place over 500 ms; x stays at
        // 0.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(500);
        editBtnArea.setAnimation(animation);
    }

    /**
     * albumList is cleared first, so queryAlbumList, reached through reloadAlbumList at the end,
     * finds no old entries to copy check flags from. The selection is dropped along with
     * checkedCount.
     */
    private void exitEditMode() {
        albumList.clear();
        checkedCount = 0;
        updateEditButtons();
        adapter.editMode = false;
        rightButton.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
        editBtnArea.setVisibility(View.GONE);
        addLayout.setVisibility(View.VISIBLE);
        checkAllView.setVisibility(View.GONE);
        leftButton.setImageResource(R.drawable.ic_back_arraw);
        actionBar.setBackgroundResource(R.drawable.bg_common_actionbar);
        Drawable editingIcon = getResources().getDrawable(R.drawable.ic_editing);
        editingIcon.setBounds(0, 0, editingIcon.getMinimumWidth(), editingIcon.getMinimumHeight());
        editButton.setCompoundDrawables(editingIcon, null, null, null);
        editButton.setText(getResources().getString(R.string.ysx_ui_edit));
        tipInfoView.setText(getResources().getString(R.string.str_Encrypted_picture) + "（" + (albumList.size() - 1) + "）");
        centerTitleView.setText(R.string.str_private_picture_album);
        reloadAlbumList();
    }

    // 首项和末尾的新建相册项不参与选择
    private void toggleCheckAll() {
        // With 5 entries the selectable ones are indices 1 to 3, so size - 2 = 3. Below 3 checked,
        // this checks all three; at 3, it unchecks them.
        if (checkedCount < albumList.size() - 2) {
            checkedCount = albumList.size() - 2;
            checkAllView.setText(getResources().getString(R.string.str_cafebox_canel));
            for (int i = 1; i < albumList.size() - 1; i++) {
                SafeboxEntity bucketBean = albumList.get(i);
                bucketBean.setItemIsCheck(true);
            }
        } else {
            checkedCount = 0;
            checkAllView.setText(getResources().getString(R.string.str_cafebox_checkall));
            for (int i = 1; i < albumList.size() - 1; i++) {
                SafeboxEntity bucketBean = albumList.get(i);
                bucketBean.setItemIsCheck(false);
            }
        }
        adapter.setEntities(albumList);
        updateEditButtons();
    }

    /**
     * Rename needs exactly one checked album, and the other actions need at least one. With 2
     * checked, rename is disabled while remove, upload and delete are enabled.
     */
    private void updateEditButtons() {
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
        tipInfoView.setText(getResources().getString(R.string.str_choose_select_pictures) + "（" + checkedCount + "）");
        centerTitleView.setText(getResources().getString(R.string.str_cafebox_chosen) + "（" + checkedCount + "）");
        // The check-all label reads as cancel once every selectable entry, size - 2 of them, is
        // checked.
        if (checkedCount == albumList.size() - 2) {
            checkAllView.setText(getResources().getString(R.string.str_cafebox_canel));
        } else {
            checkAllView.setText(getResources().getString(R.string.str_cafebox_checkall));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The activity may be destroyed while the camera app is in front. Saving the path lets
        // case 23 encrypt the right file after recreation.
        outState.putString("capturedPath", capturedPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        capturedPath = savedInstanceState.getString("capturedPath");
    }

}

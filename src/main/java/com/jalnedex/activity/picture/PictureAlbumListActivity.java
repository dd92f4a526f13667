/*
 * Shows the photo safebox's albums in a grid. The user can open an album, add photos from the
 * camera or a file picker, and act on albums one at a time through a long-press popup or in
 * batches in edit mode. After updateData, entities holds the albums from UserSafeboxUtil.getAlbums
 * plus a placeholder "new album" entry appended last, and the code treats index 0 as fixed, so
 * only indexes 1 to size-2 can be checked. One click listener routes every button; cases ending in
 * break fall through to exitEditMode, which resets the selection and reloads the list. capturePath
 * survives instance-state saves so a camera result can still be imported.
 */
package com.jalnedex.activity.picture;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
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

import com.jalnedex.PermissionsActivity;
import com.jalnedex.R;
import com.jalnedex.adapter.AlbumAdapter;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.PathSelectCallback;
import com.jalnedex.util.PermissionChecker;
import com.jalnedex.util.PopupPositionUtil;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.MyGridView;
import com.jalnedex.view.NewFileDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/***
 * 相册列表
 */
public class PictureAlbumListActivity extends BaseNetActivity {
    private TextView titleText, checkAllText;
    private ImageButton leftButton, rightButton;

    private Button editButton, removeButton, renameButton, cloudButton, deleteButton, addFileButton;
    private TextView tipText;
    private MyGridView gridView;
    private AlbumAdapter adapter;
    private LinearLayout editBtnArea, addLayout;
    private RelativeLayout actionBar;
    /**
     * Must equal the number of entities with itemIsCheck set; the grid click handler and
     * toggleCheckAll adjust it, and exitEditMode resets it to 0 together with clearing the list.
     */
    private int checkedCount = 0;   // 已选择的个数
    private NewFileDialog photoSourceDialog;
    /**
     * Reassigned by updateData on every reload, so other code must not keep a reference to an
     * older list across a reload.
     */
    private ArrayList<SafeboxEntity> entities = new ArrayList<>();
    private SharedPreferences preferences, userPreferences;
    /**
     * Passed to the adapter, the dialog, the rename helpers and getAlbums so that they all work on
     * the photo albums.
     */
    private UserSafeboxUtil.SafeType safeType = UserSafeboxUtil.SafeType.PHOTO;
    private PermissionChecker permissionHelper;
    /**
     * Path of the file the camera writes into; it is set just before the capture intent is
     * launched and read back when the result with code 23 arrives.
     */
    private String capturePath;

    /**
     * Switches the screen into multi-select: it closes any open long-press popup, sets the adapter
     * flag that the grid click handler checks, and swaps the add area and camera button for the
     * batch action bar.
     */
    private void enterEditMode() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        adapter.isEditMode = true;
        editButton.setVisibility(View.VISIBLE);
        editBtnArea.setVisibility(View.VISIBLE);
        addLayout.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);

        checkAllText.setVisibility(View.VISIBLE);
        actionBar.setBackgroundResource(R.drawable.bg_common_top_actionbar);

        // setCompoundDrawables only draws a drawable that has bounds, so the bounds are set to its
        // intrinsic minimum size first.
        Drawable drawableTop = getResources().getDrawable(R.drawable.ic_edited);
        drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
        editButton.setCompoundDrawables(drawableTop, null, null, null);

        editButton.setText(getResources().getString(R.string.ysx_finish));
        leftButton.setImageResource(R.drawable.ic_close);
        tipText.setText(getResources().getString(R.string.str_choose_select_pictures_default));
        checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
        // The adapter has to redraw because isEditMode changes how each cell looks.
        adapter.notifyDataSetChanged();
        // The action bar slides up from one full parent height below (fromY 1.0 to 0.0) over 500
        // ms.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F,
                Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F,
                Animation.RELATIVE_TO_PARENT, 0.0F);
        animation.setDuration(500);
        editBtnArea.setAnimation(animation);
    }

    private PopupWindow popupWindow;
    /**
     * Index into entities of the album that popup actions and file imports target; the add-file
     * button and the camera result reset it to 0.
     */
    private int selectedPosition;
    /**
     * Cases that return leave the mode as it is, while cases that break drop to exitEditMode at
     * the end, which makes a batch action close edit mode once it has been started.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    // In edit mode the left button acts as the close icon set by enterEditMode, so
                    // it leaves edit mode instead of the screen.
                    if (adapter.isEditMode) {
                        exitEditMode();
                    } else {
                        finish();
                    }
                    return;
                case R.id.title_right:      // 调用手机相机
                    // Without camera permission the request goes through PermissionsActivity with
                    // request code 0, and onActivityResult launches the camera once permission is
                    // granted.
                    if (permissionHelper.needsPermissions(cameraPermissions)) {
                        requestCameraPermission();
                    } else {
                        capturePath = UserSafeboxUtil.newCapturePath();
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(getBaseContext(), getApplicationContext().getPackageName() + ".provider", new File(capturePath));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(new File(capturePath));
                        }

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        // Request code 23 routes the result to the camera branch of
                        // onActivityResult, which imports capturePath into the album at index 0.
                        startActivityForResult(intent, 23);
                    }
                    return;
                case R.id.btn_addfile:
                    selectedPosition = 0;
                    UserSafeboxUtil.openAlbumSelector(PictureAlbumListActivity.this, SelectorForAlbumList.class, selectedPosition, entities);
                    return;
                case R.id.ibEditBegin:
                    // When edit mode is already on, this button shows the finish label, so the
                    // break below makes it leave edit mode.
                    if (!adapter.isEditMode) {
                        enterEditMode();
                        return;
                    }
                    break;
                case R.id.tv_edit_checkall:
                    toggleCheckAll();
                    return;
                case R.id.btnFileRemove:
                    UserSafeboxUtil.removeAlbums(PictureAlbumListActivity.this, entities, UserSafeboxUtil.removeTarget, UserSafeboxUtil.SafeType.PHOTO);
                    return;
                case R.id.pop_btn_add:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    UserSafeboxUtil.openAlbumSelector(PictureAlbumListActivity.this, SelectorForAlbumList.class, selectedPosition, entities);
                    return;
                case R.id.pop_btn_remove:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    UserSafeboxUtil.removeAlbum(PictureAlbumListActivity.this, selectedPosition, entities, UserSafeboxUtil.removeTarget, UserSafeboxUtil.SafeType.PHOTO);
                    return;
                case R.id.btnAlbumRename:
                    // Each batch helper gets a copy of entities, so the entities.clear() that
                    // exitEditMode runs right after does not empty the list handed over.
                    UserSafeboxUtil.renameCheckedAlbum(photoSourceDialog, new ArrayList<>(entities), safeType);
                    break;
                case R.id.pop_btn_rename:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    UserSafeboxUtil.renameAlbum(photoSourceDialog, selectedPosition, entities, safeType);
                    return;
                case R.id.btnAlbumCloud:
                    UserSafeboxUtil.uploadAlbumsToCloud(PictureAlbumListActivity.this, new ArrayList<>(entities));
                    break;
                case R.id.pop_btn_cloud:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    UserSafeboxUtil.uploadAlbumToCloud(PictureAlbumListActivity.this, selectedPosition, entities);
                    return;
                case R.id.btnAlbumDel:
                    UserSafeboxUtil.deleteAlbums(photoSourceDialog, new ArrayList<>(entities));
                    break;
                case R.id.pop_btn_del:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    UserSafeboxUtil.deleteAlbum(photoSourceDialog, selectedPosition, entities);
                    return;
                default:
                    return;
            }
            exitEditMode();
        }
    };

    /**
     * Builds a fresh popup for one long-pressed album and records its index in selectedPosition,
     * which the popup's buttons then pass to UserSafeboxUtil through clickListener.
     */
    private void showEditPopup(View v, int position) {
        selectedPosition = position;
        View contentView = LayoutInflater.from(getBaseContext()).inflate(R.layout.pop_layout_edit, null);
        Button mRemove = (Button) contentView.findViewById(R.id.pop_btn_remove);
        Button mRename = (Button) contentView.findViewById(R.id.pop_btn_rename);
        Button mCloud = (Button) contentView.findViewById(R.id.pop_btn_cloud);
        Button mDel = (Button) contentView.findViewById(R.id.pop_btn_del);
        Button mAdd = (Button) contentView.findViewById(R.id.pop_btn_add);

        mRemove.setOnClickListener(clickListener);
        mRename.setOnClickListener(clickListener);
        mCloud.setOnClickListener(clickListener);
        mDel.setOnClickListener(clickListener);
        mAdd.setOnClickListener(clickListener);

        // The album at index 0 only offers add and cloud; remove, rename and delete are hidden for
        // it.
        if (position == 0) {
            mAdd.setVisibility(View.VISIBLE);
            mCloud.setVisibility(View.VISIBLE);
            mRemove.setVisibility(View.GONE);
            mRename.setVisibility(View.GONE);
            mDel.setVisibility(View.GONE);
        } else {
            mAdd.setVisibility(View.VISIBLE);
            mRemove.setVisibility(View.VISIBLE);
            mRename.setVisibility(View.VISIBLE);
            mCloud.setVisibility(View.VISIBLE);
            mDel.setVisibility(View.VISIBLE);
        }

        // Passing true makes the popup focusable, so it takes key and touch events while it is
        // shown.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // The helper returns an x/y pair measured from the top-start corner of the window, which
        // matches the gravity used below.
        int[] location = PopupPositionUtil.calculateOffsets(v, contentView);
        popupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, location[0], location[1]);
    }

    private void exitEditMode() {               // 退出编辑模式
        // Clearing first means that uData, called through updateData, finds no previous check
        // states to copy, so every album comes back unchecked.
        entities.clear();
        checkedCount = 0;
        updateButtonStates();
        adapter.isEditMode = false;
        rightButton.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
        editBtnArea.setVisibility(View.GONE);
        addLayout.setVisibility(View.VISIBLE);
        checkAllText.setVisibility(View.GONE);
        leftButton.setImageResource(R.drawable.ic_back_arraw);

        actionBar.setBackgroundResource(R.drawable.bg_common_actionbar);

        Drawable drawableTop = getResources().getDrawable(R.drawable.ic_editing);
        drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
        editButton.setCompoundDrawables(drawableTop, null, null, null);

        editButton.setText(getResources().getString(R.string.ysx_ui_edit));
        // The tip shows the number of real albums, which is entities.size() - 1 once updateData
        // has appended the placeholder.
        tipText.setText(getResources().getString(R.string.str_Encrypted_picture)+"（" + (entities.size() - 1) + "）");
        titleText.setText(R.string.str_private_picture_album);

        updateData();
    }

    /**
     * Checks or clears every selectable album, indexes 1 to size-2, skipping the entry at 0 and
     * the placeholder. Example: with 4 entries, 2 are selectable; if checkedCount is below 2, both
     * get checked and checkedCount becomes 2, and otherwise both are cleared and the count becomes
     * 0.
     */
    private void toggleCheckAll() {
        if (checkedCount < entities.size() - 2) {
            checkedCount = entities.size() - 2;
            checkAllText.setText(getResources().getString(R.string.str_cafebox_canel));
            for (int i = 1; i < entities.size() - 1; i++) {
                entities.get(i).setItemIsCheck(true);
            }
        } else {
            checkedCount = 0;
            checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
            for (int i = 1; i < entities.size() - 1; i++) {
                entities.get(i).setItemIsCheck(false);
            }
        }
        // The list is pushed back to the adapter so that each cell's checkbox follows the new
        // flags.
        adapter.setEntities(entities);
        updateButtonStates();
    }


    /**
     * Rename is enabled only when exactly one album is checked; remove, cloud and delete are
     * enabled for one or more. The check-all label switches to cancel when every selectable album
     * is checked, for example 2 of 2 when entities has 4 entries.
     */
    private void updateButtonStates() {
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
        tipText.setText(getResources().getString(R.string.str_choose_select_pictures) +"（" + checkedCount + "）");
        titleText.setText(getResources().getString(R.string.str_cafebox_chosen) + "（" + checkedCount + "）");
        if (checkedCount == entities.size() - 2) {
            checkAllText.setText(getResources().getString(R.string.str_cafebox_canel));
        } else {
            checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
        }
    }

    /**
     * Passed both to needsPermissions and to PermissionsActivity, so the check and the request
     * always cover the same set.
     */
    static final String[] cameraPermissions = new String[] { Manifest.permission.CAMERA };
    private void requestCameraPermission() {
        PermissionsActivity.startActivityForResult(this, 0, cameraPermissions);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_picture_album_list;
    }

    public void initData() {
        adapter = new AlbumAdapter(getBaseContext());
        adapter.setSafeType(safeType);
        gridView.setAdapter(adapter);
        // Every index below count-1 is a real album. In normal mode a tap opens it; in edit mode a
        // tap toggles its check, except at index 0. The last cell is the placeholder, and tapping
        // it opens the source dialog outside edit mode.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter stores a ViewHolder as the tag, and its checkbox is flipped directly
                // so the cell updates without a full refresh.
                AlbumAdapter.ViewHolder vh = (AlbumAdapter.ViewHolder) view.getTag();
                if (position < adapter.getCount() - 1) {    // 入口
                    if (!adapter.isEditMode) {
                        Intent intent = new Intent(PictureAlbumListActivity.this, PictureListActivity.class);
                        intent.putExtra("Entity", (Serializable) entities.get(position));
                        startActivity(intent);
                    } else {
                        if (position != 0) {
                            SafeboxEntity model = entities.get(position);
                            if (model.isItemIsCheck()) {
                                checkedCount--;
                                model.setItemIsCheck(false);
                                vh.checkBox.setChecked(false);
                            } else {
                                checkedCount++;
                                model.setItemIsCheck(true);
                                vh.checkBox.setChecked(true);
                            }
                            updateButtonStates();
                        }
                    }
                } else {                            // 添加
                    if (!adapter.isEditMode) {
                        photoSourceDialog.show(safeType, null);
                    }
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is not shown for the placeholder cell.
                if (position != entities.size() - 1) {
                    showEditPopup(view, position);
                }
                exitEditMode();
                // Returning true consumes the long press, so a normal click does not also fire.
                return true;
            }
        });
    }

    public void initDefault() {
        permissionHelper = new PermissionChecker(this);
        preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        // The per-user preference file is named by the value stored under "chivalrous_num" in the
        // shared "preferences" file.
        userPreferences = getSharedPreferences(preferences.getString("chivalrous_num", ""), MODE_PRIVATE);
    }

    public void initTopUIView() {
        leftButton = (ImageButton) findViewById(R.id.title_left);
        titleText = (TextView) findViewById(R.id.title_center);
        rightButton = (ImageButton) findViewById(R.id.title_right);

        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
    }

    public void initUIView() {
        tipText = (TextView) findViewById(R.id.tip_info);
        gridView = (MyGridView) findViewById(R.id.grid_view);
        editButton = (Button) findViewById(R.id.ibEditBegin);
        editBtnArea = (LinearLayout) findViewById(R.id.llEditBtnArea);
        addLayout = (LinearLayout) findViewById(R.id.layout_add);
        addFileButton = (Button) findViewById(R.id.btn_addfile);
        actionBar = (RelativeLayout) findViewById(R.id.action_bar_picture_album);
        removeButton = (Button) findViewById(R.id.btnFileRemove);
        renameButton = (Button) findViewById(R.id.btnAlbumRename);
        cloudButton = (Button) findViewById(R.id.btnAlbumCloud);
        deleteButton = (Button) findViewById(R.id.btnAlbumDel);
        checkAllText = (TextView) findViewById(R.id.tv_edit_checkall);

        editButton.setOnClickListener(clickListener);
        removeButton.setOnClickListener(clickListener);
        renameButton.setOnClickListener(clickListener);
        cloudButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        checkAllText.setOnClickListener(clickListener);
        addFileButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 22:        // 选择文件回调
                    // Results with code 22 carry the chosen file paths under "paths"; they are
                    // imported into the album at selectedPosition, and an empty or missing list
                    // does nothing.
                    ArrayList<String> pathRecords = data.getStringArrayListExtra("paths");
                    if (pathRecords == null || pathRecords.size() <= 0) return;
                    UserSafeboxUtil.importFiles(PictureAlbumListActivity.this, pathRecords, entities.get(selectedPosition).getItemPath());
                    break;
                case 23:        // 相机回调
                    ArrayList<String> list = new ArrayList<>();
                    list.add(capturePath);
                    // Camera captures always go into the album at index 0, whatever
                    // selectedPosition was before.
                    selectedPosition = 0;
                    UserSafeboxUtil.importFiles(PictureAlbumListActivity.this, list, entities.get(selectedPosition).getItemPath());
                    break;
                case 50:
                    exitEditMode();
                    break;
                default:
                    break;
            }
        } else {
            // This branch runs only when resultCode is not RESULT_OK, which is where the
            // PermissionsActivity grant and deny codes for request 0 are handled.
            if (requestCode == 0) {
                switch (resultCode) {
                    case PermissionsActivity.PERMISSIONS_GRANTED:
                        // Builds the same capture intent as the title_right click, now that
                        // permission has been granted.
                        capturePath = UserSafeboxUtil.newCapturePath();
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(getBaseContext(), getApplicationContext().getPackageName() + ".provider", new File(capturePath));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(new File(capturePath));
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, 23);
                        break;
                    case PermissionsActivity.PERMISSIONS_DENIED:
                        showToast(getResources().getString(R.string.str_Camera_failed));
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreateView(View view) {
        // View lookups come before the refresh and data steps, because those steps use the view
        // fields that the lookups fill.
        initDefault();
        initUIView();
        initTopUIView();
        refreshUIView();
        refreshTopUIView();
        initData();
        refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The network callbacks are left empty, so any request result that reaches this screen has no
     * effect.
     */
    @Override
    protected void onHttpLoading(int requestCode, long byteCount, long totalBytes, boolean done) {

    }

    @Override
    protected void onHttpStart(int requestCode) {

    }

    @Override
    protected void onHttpSuccess(int requestCode, String message) {

    }

    @Override
    protected void onHttpFailure(int requestCode, String message) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // The back key leaves edit mode first and consumes the event; it only closes the screen
        // outside edit mode.
        if (adapter.isEditMode) {
            exitEditMode();
            return true;
        }
        // Outside edit mode, the base handling runs and the screen is finished explicitly.
        super.onKeyDown(keyCode, event);
        finish();
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so albums changed in other screens show up here.
        updateData();
    }

    public void refreshData() {
        // Once the dialog reports completion, the screen leaves edit mode and reloads; errors from
        // the dialog are ignored.
        photoSourceDialog = new NewFileDialog(this, new PathSelectCallback() {
            @Override
            public void onDone() {
                exitEditMode();
                updateData();
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    public void refreshTopUIView() {
        titleText.setText(getString(R.string.str_private_picture_album));
        rightButton.setImageResource(R.drawable.ic_camera);
    }

    public void refreshUIView() {
        addLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads the albums for safeType and copies each one's check flag from the entry in the
     * current list that has the same item path. The match is made by path, not by position, so
     * albums added or removed elsewhere do not shift the selection.
     */
    public ArrayList<SafeboxEntity> uData() {
        ArrayList<SafeboxEntity> result_list = new ArrayList<>();
        if (entities == null) return UserSafeboxUtil.getAlbums(safeType);
        result_list = UserSafeboxUtil.getAlbums(safeType);
        // keep the check state of albums that were already listed
        for (SafeboxEntity en1 : result_list) {
            for (SafeboxEntity en2 : entities) {
                if (en1.getItemPath().equals(en2.getItemPath())) {
                    en1.setItemIsCheck(en2.isItemIsCheck());
                }
            }
        }
        return result_list;
    }

    public void updateData() {
        entities = uData();
        // Appends the placeholder cell that the grid shows as "new album"; the index rules
        // elsewhere rely on it being last.
        SafeboxEntity item = new SafeboxEntity();
        item.setItemName(getString(R.string.ysx_ui_new_album));
        entities.add(item);
        tipText.setText(getResources().getString(R.string.str_Encrypted_picture)+"（" + (entities.size() - 1) + "）");
        // The edit button is shown only when there is at least one album besides index 0, that is,
        // at least one album can be checked.
        if (entities.size() - 2 > 0) {
            this.editButton.setVisibility(View.VISIBLE);
        } else {
            this.editButton.setVisibility(View.GONE);
        }
        // Any exception from handing the list to the adapter is swallowed, and the count text and
        // edit button already reflect the new list.
        try {
            adapter.setEntities(entities);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending capture path so that, if the activity is recreated while the camera is
        // open, the result with code 23 can still find the file.
        outState.putString("capturePath", capturePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        capturePath = savedInstanceState.getString("capturePath");
    }

}

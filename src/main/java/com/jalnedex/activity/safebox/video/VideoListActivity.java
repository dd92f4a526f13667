/*
 * Shows the encrypted videos of one safebox folder in a grid and runs actions on them. The folder
 * entity arrives in the launching intent, and refreshList reloads its files into entities, which
 * the adapter displays and the item actions pass to UserSafeboxUtil. A tap opens a file, or in
 * edit mode toggles its check. The bottom bar then acts on the checked items, while a long-press
 * popup acts on one item by index. Recording asks for camera permission and then starts a capture
 * intent that writes to a prepared path, which is encrypted into the folder on return; files
 * picked from the album are encrypted the same way.
 */
package com.jalnedex.activity.safebox.video;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.adapter.SafeboxPicAdapter;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.common.AppConstants;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.PopupUtil;
import com.jalnedex.util.ResultCallback;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.SafeboxDialog;

import java.io.File;
import java.util.ArrayList;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The annotation lets the permission library build the CAMERA request flow from the four annotated
 * methods below, and onRequestPermissionsResult forwards the system's answer back into that flow.
 */
@RuntimePermissions
public class VideoListActivity extends BaseActivity {

    private ImageButton backButton, cameraButton;
    private Button editButton, removeButton, restoreButton, shareButton, cloudButton, deleteButton, addFileButton;
    private TextView checkAllText, titleText, tipText;
    /**
     * The list the adapter shows, indexed by grid positions and by the stored popup position; each
     * refresh replaces it rather than editing it, and the adapter gets the new list through
     * setItems.
     */
    private ArrayList<SafeboxEntity> entities = new ArrayList<>();

    private GridView gridView;
    private SafeboxPicAdapter adapter;
    private LinearLayout editBtnArea, addLayout;
    private RelativeLayout actionBar;
    /**
     * Number of entries whose check flag is set; the item click, toggleCheckAll and exitEditMode
     * keep it in step with the flags, and refreshButtonState reads it.
     */
    private int checkedCount = 0;
    /**
     * Passed to the destroy calls; when it finishes, its callback leaves edit mode and reloads the
     * list.
     */
    private SafeboxDialog dialog;
    /**
     * Safebox folder being listed; its path is where newly encrypted files are placed and whose
     * .temp folder is cleared on resume.
     */
    private SafeboxEntity parentEntity;
    /**
     * Set when a capture starts and read when the result for request code 23 returns, because the
     * capture result itself is not read for a path.
     */
    private String videoPath;

    private UserSafeboxUtil.SafeType safeType = UserSafeboxUtil.SafeType.VIDEO;
    private PopupWindow popupWindow;
    /**
     * Grid index of the last long-pressed item, read by the popup buttons.
     */
    private int position;

    private String savePath = null;

    /**
     * One listener serves the title bar, the bottom bar and the popup buttons, which are told
     * apart by view id; bulk actions work from the check flags inside entities, and popup actions
     * work from the stored position.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_left://左上角按钮

                    //如果是编辑模式，退出编辑模式
                    if (adapter.selectMode) {
                        exitEditMode();
                        return;
                    }

                    finish();
                    break;
                case R.id.title_right://录制视频
                    MobclickAgent.onEvent(getBaseContext(), "video_right_add");
                    recordVideo();
                    break;
                case R.id.ibEditBegin://编辑按钮
                    MobclickAgent.onEvent(getBaseContext(), "video_edit");
                    //编辑模式下再次点击则退出编辑模式
                    if (adapter.selectMode) {
                        exitEditMode();
                        return;
                    }

                    enterEditMode();
                    break;
                case R.id.tv_edit_checkall://全选或全不选
                    toggleCheckAll();
                    break;
                case R.id.btn_addfile://添加文件
                    Intent intent = new Intent(VideoListActivity.this, SelectorForVideoAlbumList.class);
                    // Request code 22 marks the album picker result in onActivityResult.
                    startActivityForResult(intent, 22);
                    break;
                case R.id.btnFileRemove://移动文件

                    // The entries to move are those with their check flag set in entities.
                    MobclickAgent.onEvent(getBaseContext(), "video_edit_move");
                    //(保险箱文件夹，要移动的文件列表)
                    UserSafeboxUtil.moveCheckedAt(VideoListActivity.this, entities, UserSafeboxUtil.CODE_AUDIO, UserSafeboxUtil.SafeType.VIDEO);
                    break;
                case R.id.btnAlbumRestore://还原文件
                    // Restored files go to the video root path, and the toast names the
                    // destination before the restore starts.
                    savePath = UserSafeboxUtil.getTypeRootPath(UserSafeboxUtil.SafeType.VIDEO);
                    showToast(getString(R.string.ysx_save_to, getString(R.string.ysx_ui_topath)));

                    UserSafeboxUtil.restoreChecked(VideoListActivity.this, savePath, entities, UserSafeboxUtil.SafeType.VIDEO);
                    break;
                case R.id.btnAlbumCloud://上传到云
                    MobclickAgent.onEvent(getBaseContext(), "video_edit_uploaded_to_cloud");

                    UserSafeboxUtil.confirmUploadSelected(VideoListActivity.this, entities);
                    // Edit mode is left as soon as the confirm call returns.
                    exitEditMode();
                    break;

                case R.id.btnAlbumDel://销毁

                    MobclickAgent.onEvent(getBaseContext(), "video_edit_destroy");
                    // Besides this immediate exit, the dialog's onFinished leaves edit mode and
                    // reloads again once the destroy completes.
                    UserSafeboxUtil.destroyChecked(dialog, entities);

                    exitEditMode();
                    break;
                case R.id.btnAlbumShare://分享

                    // This button is enabled only when exactly one item is checked (see
                    // refreshButtonState); the checked files are decrypted into the current user's
                    // share folder.
                    UserSafeboxUtil.decryptCheckedToPath(VideoListActivity.this,UserSafeboxUtil.getShareDir(AppConstants.userGuid), entities, UserSafeboxUtil.SafeType.VIDEO);
                    break;
                case R.id.pop_btn_share://分享
                    // Each popup action closes the popup before acting on the item at the stored
                    // position.
                    if (popupWindow != null)
                        popupWindow.dismiss();

                    UserSafeboxUtil.decryptOneToPath(VideoListActivity.this,UserSafeboxUtil.getShareDir(AppConstants.userGuid), position, entities, UserSafeboxUtil.SafeType.VIDEO);
                    break;
                case R.id.pop_btn_cloud://上传到云
                    if (popupWindow != null)
                        popupWindow.dismiss();

                    UserSafeboxUtil.confirmUploadOne(VideoListActivity.this, position, entities);

                    break;
                case R.id.pop_btn_restore://还原

                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }

                    // Same destination and toast as the bulk restore, but only the long-pressed
                    // entry is restored.
                    savePath = UserSafeboxUtil.getTypeRootPath(UserSafeboxUtil.SafeType.VIDEO);
                    showToast(getString(R.string.ysx_save_to, getString(R.string.ysx_ui_topath)));

                    UserSafeboxUtil.restoreOne(VideoListActivity.this, savePath, position, entities, UserSafeboxUtil.SafeType.VIDEO);
                    break;
                case R.id.pop_btn_del://销毁
                    if (popupWindow != null)
                        popupWindow.dismiss();

                    UserSafeboxUtil.destroyOne(dialog, position, entities);

                    break;
                case R.id.pop_btn_remove://移动到
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }

                    //(保险箱文件夹，要移动的文件实体类, 类型 , 存储位置)
                    UserSafeboxUtil.moveOneWithType(VideoListActivity.this, position, entities, UserSafeboxUtil.CODE_AUDIO, UserSafeboxUtil.SafeType.VIDEO);
                    break;
            }
        }
    };

    //需要相机权限才能录制视频
    @NeedsPermission(android.Manifest.permission.CAMERA)
    void startVideoCapture() {
        // The output file path is prepared before the intent is built so the result handler knows
        // which file to encrypt.
        videoPath = UserSafeboxUtil.createCameraVideoPath();

        //启动视频拍摄
        Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        Uri photoUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(getBaseContext(), getApplicationContext().getPackageName() + ".provider", new File(videoPath));
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            photoUri = Uri.fromFile((new File(videoPath)));
        }

        // EXTRA_OUTPUT tells the camera app to write the video to that URI.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        // Request code 23 routes the result to the capture branch of onActivityResult.
        startActivityForResult(captureIntent, 23);
    }

    @OnShowRationale(android.Manifest.permission.CAMERA)
    void showCameraRationale(final PermissionRequest request) {
        // Shown before the system prompt; the positive button continues the request, and the
        // negative one cancels it, which ends in the denied handler.
        new AlertDialog.Builder(this).setMessage(getString(R.string.ysx_ui_permission_title, getString(R.string.ysx_ui_permission_camera)))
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

    @OnPermissionDenied(android.Manifest.permission.CAMERA)
    void onCameraDenied() {
        //请求摄像头权限失败后的操作
        showToast(getString(R.string.ysx_ui_permissiondenied, getString(R.string.ysx_ui_permission_camera)));
    }

    @OnNeverAskAgain(android.Manifest.permission.CAMERA)
    void onCameraNeverAskAgain() {
        // After "never ask again" no further request is made; only a toast tells the user.
        showToast(getString(R.string.ysx_ui_permissionaskagain, getString(R.string.ysx_ui_permission_camera)));
    }

    //绑定修改界面的按钮等控件
    public void bindEditViews() {
        // Must run before the other init steps in onCreateView, which use these views.
        tipText = (TextView) findViewById(R.id.tip_info);
        gridView = (GridView) findViewById(R.id.grid_view);
        editBtnArea = (LinearLayout) findViewById(R.id.llEditBtnArea);
        actionBar = (RelativeLayout) findViewById(R.id.action_bar_video_list);
        editButton = (Button) findViewById(R.id.ibEditBegin);
        removeButton = (Button) findViewById(R.id.btnFileRemove);
        restoreButton = (Button) findViewById(R.id.btnAlbumRestore);
        shareButton = (Button) findViewById(R.id.btnAlbumShare);
        cloudButton = (Button) findViewById(R.id.btnAlbumCloud);
        deleteButton = (Button) findViewById(R.id.btnAlbumDel);
        addLayout = (LinearLayout) findViewById(R.id.layout_add);
        checkAllText = (TextView) findViewById(R.id.tv_edit_checkall);
        addFileButton = (Button) findViewById(R.id.btn_addfile);

        // All of these buttons share clickListener; the title buttons are wired in bindTitleViews.
        editButton.setOnClickListener(clickListener);
        removeButton.setOnClickListener(clickListener);
        restoreButton.setOnClickListener(clickListener);
        cloudButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        checkAllText.setOnClickListener(clickListener);
        addFileButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
    }

    //绑定标题栏的按钮
    public void bindTitleViews() {
        backButton = (ImageButton) findViewById(R.id.title_left);//返回按钮
        titleText = (TextView) findViewById(R.id.title_center);
        cameraButton = (ImageButton) findViewById(R.id.title_right);

        backButton.setOnClickListener(clickListener);
        cameraButton.setOnClickListener(clickListener);
    }

    //绑定空的列表控件
    public void initEmptyView() {
        // The grid shows the emptyGridView view by itself whenever its adapter has no items.
        addLayout.setVisibility(View.VISIBLE);
        gridView.setEmptyView(findViewById(R.id.emptyGridView));
    }

    //准备列表页面的数据
    public void initParentEntity() {
        cameraButton.setImageResource(R.drawable.ic_video_camera);
        cameraButton.setVisibility(View.VISIBLE);

        // The folder entity comes from the "Entity" extra, and the title shows its name when
        // present.
        parentEntity = (SafeboxEntity) getIntent().getSerializableExtra("Entity");
        if (parentEntity != null) {
            titleText.setText(parentEntity.getItemName());
        }
    }

    public void initAdapter() {
        // The adapter is told the type is VIDEO before it is attached to the grid.
        adapter = new SafeboxPicAdapter(getBaseContext());
        adapter.setSafeType(safeType);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In select mode a tap flips the row's checkbox, sets the entity flag to match and
                // moves checkedCount by one; for example, with 2 checked, tapping an unchecked
                // item makes 3 and enables all bar buttons except share.
                if (adapter.selectMode) {
                    SafeboxEntity entity = entities.get(position);
                    // The current state is read from the view's holder tag, not from the entity
                    // flag.
                    SafeboxPicAdapter.PicItemHolder holder = (SafeboxPicAdapter.PicItemHolder) view.getTag();

                    boolean ischeck;
                    if (holder.checkBox.isChecked()) {
                        ischeck = false;
                        checkedCount--;
                    } else {
                        ischeck = true;
                        checkedCount++;
                    }

                    entity.setItemIsCheck(ischeck);
                    holder.checkBox.setChecked(ischeck);

                    refreshButtonState();
                } else {
                    //打开文件
                    FileUtil2.openFile(new File(entities.get(position).getItemPath()), VideoListActivity.this);
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(getBaseContext(), "video_longpress");
                // showEditPopup stores the position first; exitEditMode then reloads entities, so
                // the popup actions index into the reloaded list.
                showEditPopup(view, position);
                //取消选中
                exitEditMode();
                // Returning true consumes the long press, so no item click fires for the same
                // touch.
                return true;
            }
        });
    }

    public void initDialog() {
        dialog = new SafeboxDialog(this, new ResultCallback() {
            @Override
            public void onResult(String result) {
            }

            @Override
            public void onFinished() {
                // After a dialog-driven action finishes, edit mode is left and the list is
                // reloaded from disk.
                exitEditMode();
                refreshList();
            }
        });
    }

    //退出编辑模式
    public void cancelEditMode() {
        // Kept as a public entry that only delegates to exitEditMode.
        exitEditMode();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the left title button: it leaves edit mode first, and finishes only
        // from normal mode.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (adapter.selectMode) {
                exitEditMode();
            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant results to the permission helper, which calls startVideoCapture or one
        // of the denied handlers.
        VideoListPermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Each time the screen comes back, the .temp folder inside the current folder is deleted
        // and the list is reloaded; this also shows files encrypted in onActivityResult, which
        // Android delivers before onResume.
        FileUtil2.deleteFile(new File(parentEntity.getItemPath() + "/.temp"), true);
        refreshList();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void showEditPopup(View parentview, int position) {

        // Stored so the shared clickListener knows which item the popup buttons refer to.
        this.position = position;
        View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.pop_layout_editrestore, null);

        Button popProRemove = (Button) view.findViewById(R.id.pop_btn_remove);//移动到
        Button popProRestore = (Button) view.findViewById(R.id.pop_btn_restore);//还原
        Button popProShare = (Button) view.findViewById(R.id.pop_btn_share);//分享
        Button popProCloud = (Button) view.findViewById(R.id.pop_btn_cloud);//上传到云
        Button popProDel = (Button) view.findViewById(R.id.pop_btn_del);//销毁

        popProRemove.setOnClickListener(clickListener);
        popProRestore.setOnClickListener(clickListener);
        popProCloud.setOnClickListener(clickListener);
        popProShare.setOnClickListener(clickListener);
        popProDel.setOnClickListener(clickListener);

        popProRemove.setVisibility(View.VISIBLE);
        popProRestore.setVisibility(View.VISIBLE);
        popProShare.setVisibility(View.VISIBLE);
        // The cloud button is hidden in this popup, though it still has a listener attached.
        popProCloud.setVisibility(View.GONE);
        popProDel.setVisibility(View.VISIBLE);

        // Passing true makes the popup focusable, so it takes key and touch input while shown.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // A background drawable is set so that touches outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        // The helper returns an x and y pair used as the popup's top-left position.
        int[] pos = PopupUtil.getPopupOffset(parentview, view);

        popupWindow.showAtLocation(parentview, Gravity.START | Gravity.TOP, pos[0], pos[1]);//在计算出的位置显示弹出菜单
    }

    public ArrayList<SafeboxEntity> loadEntities() {
        // Both branches reload the folder from disk; when an old list exists, each fresh entry
        // whose path matches an old one copies its check flag, so a checked old entry with the
        // same path stays checked after the reload.
        ArrayList<SafeboxEntity> videos = new ArrayList<>();

        if (entities == null) {
            videos = UserSafeboxUtil.listFilesOf(parentEntity, safeType);//加载指定类型的加密的文件列表
        } else {
            videos = UserSafeboxUtil.listFilesOf(parentEntity, safeType);//加载指定类型的加密的文件列表
            for (SafeboxEntity freshEntity : videos) {
                //保留路径相同的已有条目的选中状态
                for (SafeboxEntity oldEntity : entities) {
                    // Nested scan: every fresh entry is compared with every old entry by path
                    // equality.
                    if (freshEntity.getItemPath().equals(oldEntity.getItemPath())) {
                        freshEntity.setItemIsCheck(oldEntity.isItemIsCheck());
                    }
                }
            }
        }

        return videos;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_video_list;
    }

    @Override
    protected void onCreateView(View view) {
        onCameraPermitted();

        // Order matters: views are bound before initEmptyView and initParentEntity use them, and
        // the adapter exists before the dialog callback or any click can reach exitEditMode.
        bindEditViews();
        bindTitleViews();
        initEmptyView();
        initParentEntity();
        initAdapter();
        initDialog();
    }

    public void onCameraPermitted() {
    }

    //处理添加文件和录制视频的返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled; a cancelled capture leaves its prepared path
        // without encryption.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 22:
                try {
                    // The picker returns chosen files in the "paths" extra; a missing or empty
                    // list encrypts nothing.
                    ArrayList<String> paths = data.getStringArrayListExtra("paths");
                    if (paths != null) {
                        if (paths.size() > 0) {

                            // Picked files are encrypted into the current folder; the reload in
                            // onResume then shows them.
                            UserSafeboxUtil.encryptPaths(this, paths, parentEntity.getItemPath());
                        }
                    }
                } catch (Exception e) {

                }

                break;
            case 23:
                //视频录制路径在录制开始时就创建好了
                ArrayList<String> paths = new ArrayList<>();
                // The list always holds one path here, so the encrypt call always runs for a
                // finished capture.
                paths.add(videoPath);
                if (paths.size() > 0) {
                    UserSafeboxUtil.encryptPaths(this, paths, parentEntity.getItemPath());
                }
                break;
            case 50:
                // Request code 50 only leaves edit mode.
                exitEditMode();
                break;
        }
    }

    //进入编辑模式
    private void enterEditMode() {
        // selectMode is read by the adapter and by the item click, back key and left button
        // handlers.
        adapter.selectMode = true;
        cameraButton.setVisibility(View.GONE);
        addLayout.setVisibility(View.GONE);
        editButton.setVisibility(View.VISIBLE);
        editBtnArea.setVisibility(View.VISIBLE);
        checkAllText.setVisibility(View.VISIBLE);
        checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
        tipText.setText(getResources().getString(R.string.str_choose_select_video_default));

        Drawable drawableLeft = getResources().getDrawable(R.drawable.ic_edited);
        drawableLeft.setBounds(0, 0,
                drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        editButton.setCompoundDrawables(drawableLeft, null, null, null);

        editButton.setText(getResources().getString(R.string.ysx_finish));
        backButton.setImageResource(R.drawable.ic_close);
        actionBar.setBackgroundResource(R.drawable.bg_common_top_actionbar);
        // Slides the bottom bar from one parent height below its place up to its place over 500
        // ms.
        TranslateAnimation am = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
                0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT,
                0f);

        am.setDuration(500);
        editBtnArea.setAnimation(am);
        // Redraws the grid so the adapter can show the select-mode state.
        adapter.notifyDataSetChanged();
    }

    //退出编辑模式
    private void exitEditMode() {
        // Starts an empty list before resetting the counters, so no item keeps its checked flag
        // into the refresh at the end of this method; a pending action keeps the old list.
        entities = new ArrayList<>();
        // Reset together with the list so the counter matches zero check flags.
        checkedCount = 0;

        // With the count at 0, every bar button is disabled; the title it sets is then replaced by
        // the folder name below.
        refreshButtonState();

        adapter.selectMode = false;
        editButton.setVisibility(View.VISIBLE);     //普通模式时，编辑按钮可见
        editBtnArea.setVisibility(View.GONE);       //普通模式时，底部按钮区不可见
        addLayout.setVisibility(View.VISIBLE);
        checkAllText.setVisibility(View.GONE);
        cameraButton.setVisibility(View.VISIBLE);

        actionBar.setBackgroundResource(R.drawable.bg_common_actionbar);

        backButton.setImageResource(R.drawable.ic_back_arraw);
        Drawable drawableLeft = getResources().getDrawable(R.drawable.ic_editing);
        drawableLeft.setBounds(0, 0,
                drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        editButton.setCompoundDrawables(drawableLeft, null, null, null);
        editButton.setText(getResources().getString(R.string.ysx_ui_edit));

        // This count reads the just-cleared list; refreshList below rewrites the tip with the
        // reloaded size, or hides it when the folder is empty.
        tipText.setText(getResources().getString(R.string.str_Encrypted_video) + "（" + entities.size() + "）");
        if (parentEntity != null) {
            titleText.setText(parentEntity.getItemName());
        }
        refreshList();
    }

    //刷新列表
    public void refreshList() {
        // loadEntities copies check flags from the list being replaced before the field is
        // reassigned.
        entities = loadEntities();

        // With no files, the edit button is hidden so edit mode cannot be entered on an empty
        // folder.
        if (entities.size() > 0) {

            editButton.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(getResources().getString(R.string.str_Encrypted_video) + "（" + entities.size() + "）");
        } else {
            editButton.setVisibility(View.GONE);
            tipText.setVisibility(View.INVISIBLE);
        }
        adapter.setItems(entities);
        adapter.notifyDataSetChanged();
    }

    //全选或全不选
    private void toggleCheckAll() {
        // For example, with 5 entries and 3 checked, 3 < 5 so all 5 are checked and the count
        // becomes 5; pressing again finds 5 < 5 false and clears all flags.
        if (checkedCount < entities.size()) {
            checkedCount = entities.size();

            checkAllText.setText(getResources().getString(R.string.str_cafebox_canel));
            SafeboxEntity e;
            for (int i = 0; i < entities.size(); i++) {
                e = entities.get(i);
                e.setItemIsCheck(true);
            }
        } else {
            checkedCount = 0;
            checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
            SafeboxEntity e;
            for (int i = 0; i < entities.size(); i++) {
                e = entities.get(i);
                e.setItemIsCheck(false);
            }
        }
        adapter.notifyDataSetChanged();
        refreshButtonState();
    }

    //刷新按钮的状态
    private void refreshButtonState() {
        // For example, a count of 1 enables every bar button including share, a count of 3 enables
        // all but share, and a count of 0 disables them all.
        if (checkedCount > 0) {
            if (checkedCount==1){
                shareButton.setEnabled(true);
            }
            else shareButton.setEnabled(false);
            restoreButton.setEnabled(true);
            cloudButton.setEnabled(true);
            deleteButton.setEnabled(true);
            removeButton.setEnabled(true);
        } else {
            removeButton.setEnabled(false);
            restoreButton.setEnabled(false);
            cloudButton.setEnabled(false);
            shareButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
        tipText.setText(getResources().getString(R.string.str_choose_select_video) + "（" + checkedCount + "）");
        titleText.setText(getResources().getString(R.string.str_cafebox_chosen) + "（" + checkedCount + "）");
        // The label switches to cancel once every entry is checked; with an empty list and a count
        // of 0, it also shows cancel.
        checkAllText.setText(checkedCount == entities.size()
                ? getResources().getString(R.string.str_cafebox_canel)
                : getResources().getString(R.string.str_cafebox_checkall));
    }

    private void recordVideo() {
        MobclickAgent.onEvent(getBaseContext(), "video_videotape");
        // The helper shows the rationale or the system prompt as needed and calls
        // startVideoCapture only once CAMERA is granted.
        VideoListPermissionHelper.requestCameraPermission(VideoListActivity.this);
    }

}

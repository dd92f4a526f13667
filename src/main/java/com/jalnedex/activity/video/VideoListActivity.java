/*
 * Shows the video items stored in one safebox folder as a grid and lets the user open, select,
 * restore, share, move, upload or delete them, or add new ones from the album picker or the
 * camera. The folder comes from the "Entity" intent extra, and updateData reloads its items
 * through UserSafeboxUtil into the shared entities list, which feeds the adapter. In edit mode,
 * item taps flip each entity's check flag and keep checkedCount in step, and the bottom-bar
 * buttons pass the whole list to UserSafeboxUtil. A long press opens a popup whose buttons act on
 * the single item at selectedPosition instead. Results from the permission screen, picker and
 * camera come back through onActivityResult by request code (0, 22, 23, 50).
 */
package com.jalnedex.activity.video;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.PermissionsActivity;
import com.jalnedex.R;
import com.jalnedex.adapter.SafeboxGridAdapter;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.constants.AppConfig;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.FileUtil;
import com.jalnedex.util.PathSelectCallback;
import com.jalnedex.util.PermissionChecker;
import com.jalnedex.util.PopupPositionUtil;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.NewFileDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * 隐藏仓里的视频列表页面
 */
public class VideoListActivity extends BaseNetActivity {
    /**
     * 用于做权限检查
     */
    private PermissionChecker permissionChecker;

    private TextView titleCenter;

    private ImageButton titleLeftButton;

    private ImageButton titleRightButton;

    /**
     * Number of entities currently flagged as checked; it is changed by item taps and
     * toggleCheckAll, reset to 0 on leaving edit mode, and drives which action buttons are
     * enabled.
     */
    private int checkedCount = 0;

    private TextView checkAllText;

    private Button editButton;

    private Button addFileButton;

    private TextView tipText;

    private GridView gridView;

    private LinearLayout editBtnArea;

    private LinearLayout addLayout;

    private RelativeLayout actionBar;

    private Button removeButton, restoreButton, shareButton, cloudButton, deleteButton;

    /**
     * Items of the current folder as last loaded by updateData; it is replaced, not edited in
     * place, so the adapter and the UserSafeboxUtil actions always see the latest assigned list.
     */
    private ArrayList<SafeboxEntity> entities = new ArrayList<>();

    private SafeboxGridAdapter adapter;

    private SafeboxEntity currentEntity;

    /**
     * Passed to both the adapter and listEntities so that only video items are listed and drawn.
     */
    private UserSafeboxUtil.SafeType safeType = UserSafeboxUtil.SafeType.VIDEO;

    /**
     * Built once in refreshData and handed to the delete helpers; its onComplete callback is what
     * reloads the grid after a delete.
     */
    private NewFileDialog dialog;

    private PopupWindow popupWindow;

    /**
     * Index into entities of the long-pressed item; read by every popup action.
     */
    private int selectedPosition;

    /**
     * Kept in a field because the camera writes to this path asynchronously and the request-code
     * 23 result imports it later.
     */
    private String capturePath;

    /**
     * Restore target for the video type, looked up again on each restore click.
     */
    private String restorePath = null;


    @Override
    protected void onCreateView(View view) {
        // Views are looked up before the refresh methods touch them, and refreshTopUIView reads
        // currentEntity from the intent; the grid items themselves are first loaded by updateData
        // in onResume.
        initDefault();
        initUIView();
        initTopUIView();
        refreshUIView();
        refreshTopUIView();
        initData();
        refreshData();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_video_list;
    }

    @Override
    protected void onHttpStart(int taskId) {

    }

    @Override
    protected void onHttpLoading(int taskId, long count, long current, boolean isUpload) {

    }

    @Override
    protected void onHttpSuccess(int taskId, String message) {

    }

    @Override
    protected void onHttpFailure(int taskId, String message) {

    }

    /**
     * 初始化默认数据
     */
    public void initDefault() {
        // Used by openVideoCamera to test whether CAMERA_PERMISSIONS are still missing.
        permissionChecker = new PermissionChecker(this);
    }

    /**
     * 初始化UI
     */
    public void initUIView() {
        tipText = findViewById(R.id.tip_info);
        gridView = findViewById(R.id.grid_view);
        editBtnArea = findViewById(R.id.llEditBtnArea);
        actionBar = findViewById(R.id.action_bar_video_list);

        editButton = findViewById(R.id.ibEditBegin);
        removeButton = (Button) findViewById(R.id.btnFileRemove);
        restoreButton = (Button) findViewById(R.id.btnAlbumRestore);
        shareButton = (Button) findViewById(R.id.btnAlbumShare);
        cloudButton = (Button) findViewById(R.id.btnAlbumCloud);
        deleteButton = (Button) findViewById(R.id.btnAlbumDel);
        addLayout = (LinearLayout) findViewById(R.id.layout_add);
        checkAllText = (TextView) findViewById(R.id.tv_edit_checkall);
        addFileButton = (Button) findViewById(R.id.btn_addfile);

        // One shared listener serves every button and switches on the view id.
        editButton.setOnClickListener(clickListener);
        removeButton.setOnClickListener(clickListener);
        restoreButton.setOnClickListener(clickListener);
        cloudButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        checkAllText.setOnClickListener(clickListener);
        addFileButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
    }

    /**
     * 初始化顶部导航栏
     */
    public void initTopUIView() {
        titleLeftButton =  findViewById(R.id.title_left);
        titleCenter = (TextView) findViewById(R.id.title_center);
        titleRightButton = (ImageButton) findViewById(R.id.title_right);

        titleLeftButton.setOnClickListener(clickListener);
        titleRightButton.setOnClickListener(clickListener);
    }

    /**
     * 初始化UI界面隐藏不用使用的隐藏
     */
    public void refreshUIView() {
        // The add-file area shows in normal mode, and the grid swaps to the empty view whenever
        // the adapter has no items.
        addLayout.setVisibility(View.VISIBLE);
        //暂无内容
        gridView.setEmptyView(findViewById(R.id.emptyGridView));
    }

    /**
     * 刷新顶部导航栏
     */
    public void refreshTopUIView() {
        titleRightButton.setImageResource(R.drawable.ic_video_camera);
        //获取传递过来的对象的Entity对象
        Intent intent = getIntent();
        // The folder being browsed; when the extra is absent the title keeps its layout text.
        currentEntity = (SafeboxEntity) intent.getSerializableExtra("Entity");
        if (currentEntity != null)
            titleCenter.setText(currentEntity.getItemName());
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // The adapter renders the items passed to setData in updateData, and its isEditMode flag
        // decides whether taps select or open.
        adapter = new SafeboxGridAdapter(this.getBaseContext());
        adapter.setSafeType(safeType);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean isCheck;
                // 进入多选模式（编辑模式）
                if (adapter.isEditMode) {
                    // The checkbox's current visual state, not the entity flag, decides the flip:
                    // a checked box becomes unchecked and checkedCount drops by one, otherwise it
                    // rises by one.
                    SafeboxEntity entity = entities.get(position);
                    SafeboxGridAdapter.ViewHolder gridHolder = (SafeboxGridAdapter.ViewHolder) view.getTag();
                    if (gridHolder.checkBox.isChecked()) {
                        checkedCount--;
                        isCheck = false;
                    } else {
                        checkedCount++;
                        isCheck = true;
                    }
                    entity.setItemIsCheck(isCheck);
                    gridHolder.checkBox.setChecked(isCheck);
                    refreshSelectionState();
                } else {// 打开文件
                    // Outside edit mode a tap opens the video file at the item's path with
                    // FileUtil.
                    SafeboxEntity entity = entities.get(position);
                    String path = entity.getItemPath();
                    File file = new File(path);
                    FileUtil.openFile(file, VideoListActivity.this);
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Records an analytics event, then shows the single-item popup anchored at the
                // pressed cell.
                MobclickAgent.onEvent(VideoListActivity.this.getBaseContext(), "video_longpress");
                showPopupMenu(view, position);

                // Leaving edit mode also reloads entities, so selectedPosition then indexes into
                // the fresh list the popup actions will use.
                exitEditMode();
                return true;
            }
        });
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // The path callback is left empty; only completion matters here, where edit mode is
        // cleared and the list reloaded.
        dialog = new NewFileDialog(this, new PathSelectCallback() {
            @Override
            public void onPathSelected(String filePath) {
            }
            @Override
            public void onComplete() {
                exitEditMode();
                updateData();
            }
        });
    }

    /**
     * 刷新恢复后的数据
     */
    public void refreshRestoreData() {
        // Leaving edit mode already reloads the list, which is all a finished restore needs here.
        exitEditMode();
    }

    private void requestCameraPermission() {
        // Request code 0 routes the permission screen's answer to the first block of
        // onActivityResult.
        PermissionsActivity.startActivityForResult(this, 0, CAMERA_PERMISSIONS);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent;
            switch (view.getId()) {
                // Bar buttons (btnAlbum*, btnFileRemove) pass the full list so the helper can act
                // on checked items, while pop_btn_* cases act on selectedPosition only.
                case R.id.btnAlbumRestore:
                    // 默认导入的都是视频恢复到视频的默认的恢复路径
                    restorePath = UserSafeboxUtil.getRestorePath(UserSafeboxUtil.SafeType.VIDEO);
                    // The destination toast is shown before the restore call runs.
                    showToast(getString(R.string.ysx_save_to, getString(R.string.ysx_ui_topath)));
                    UserSafeboxUtil.restoreSelected(VideoListActivity.this, restorePath, entities, UserSafeboxUtil.SafeType.VIDEO);
                    break;
                case R.id.pop_btn_restore:
                    // The popup is dismissed first so it does not stay over the page while the
                    // action runs.
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    restorePath = UserSafeboxUtil.getRestorePath(UserSafeboxUtil.SafeType.VIDEO);
                    showToast(getString(R.string.ysx_save_to, getString(R.string.ysx_ui_topath)));
                    UserSafeboxUtil.restoreItem(VideoListActivity.this, restorePath, selectedPosition, entities, UserSafeboxUtil.SafeType.VIDEO);
                    break;
                case R.id.pop_btn_share:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    // Share goes through a copy area built from AppConfig.SHARE_PATH.
                    String sharePath = UserSafeboxUtil.getSharePath(AppConfig.SHARE_PATH);
                    UserSafeboxUtil.shareItem(VideoListActivity.this, sharePath, selectedPosition, entities, UserSafeboxUtil.SafeType.VIDEO);
                    break;
                case R.id.btnAlbumShare:
                    String sharePath1 = UserSafeboxUtil.getSharePath(AppConfig.SHARE_PATH);
                    UserSafeboxUtil.shareSelected(VideoListActivity.this, sharePath1, entities, UserSafeboxUtil.SafeType.VIDEO);
                    break;
                case R.id.btnAlbumCloud:
                    MobclickAgent.onEvent(VideoListActivity.this.getBaseContext(), "video_edit_uploaded_to_cloud");
                    UserSafeboxUtil.uploadToCloud(VideoListActivity.this, entities);
                    // After starting the upload, selection is cleared and the list reloaded.
                    exitEditMode();
                    break;
                case R.id.pop_btn_cloud:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    UserSafeboxUtil.uploadItemToCloud(VideoListActivity.this, selectedPosition, entities);
                    break;
                case R.id.btnAlbumDel:
                    MobclickAgent.onEvent(VideoListActivity.this.getBaseContext(), "video_edit_destroy");
                    // Completion arrives through the dialog callback set up in refreshData, which
                    // reloads the grid again.
                    UserSafeboxUtil.deleteSelected(dialog, entities);
                    exitEditMode();
                    break;
                case R.id.pop_btn_del:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    UserSafeboxUtil.deleteItem(dialog, selectedPosition, entities);
                    break;
                case R.id.btnFileRemove:
                    MobclickAgent.onEvent(VideoListActivity.this.getBaseContext(), "video_edit_move");
                    // The destination comes from UserSafeboxUtil.moveTarget, a shared static
                    // value.
                    UserSafeboxUtil.moveSelected(VideoListActivity.this, entities, UserSafeboxUtil.moveTarget, UserSafeboxUtil.SafeType.VIDEO);
                    break;
                case R.id.pop_btn_remove:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    UserSafeboxUtil.moveItem(VideoListActivity.this, selectedPosition, entities, UserSafeboxUtil.moveTarget, UserSafeboxUtil.SafeType.VIDEO);
                    break;
                case R.id.ibEditBegin:
                    MobclickAgent.onEvent(VideoListActivity.this.getBaseContext(), "video_edit");
                    // The edit button works as a toggle between the two modes.
                    if (adapter.isEditMode) {
                        exitEditMode();
                    } else {
                        enterEditMode();
                    }
                    break;
                case R.id.tv_edit_checkall:
                    toggleCheckAll();
                    break;
                case R.id.title_left:
                    // In edit mode the left title button acts as a close for the selection;
                    // otherwise it leaves the page.
                    if (adapter.isEditMode) {
                        exitEditMode();
                    } else {
                        finish();
                    }
                    break;
                case R.id.title_right:
                    MobclickAgent.onEvent(VideoListActivity.this.getBaseContext(), "video_right_add");
                    openVideoCamera();
                    break;
                case R.id.btn_addfile:
                    intent = new Intent(VideoListActivity.this, SelectorForVideoAlbumList.class);
                    // Request code 22 returns the chosen file paths under the "paths" extra.
                    startActivityForResult(intent, 22);
                    break;
            }
        }
    };

    /**
     * 弹出菜单：移动、恢复、分享、上传云端、彻底删除
     */
    private void showPopupMenu(View parent, int pos) {
        // Saved before building the popup so the popup button clicks know which item to act on.
        this.selectedPosition = pos;
        Context context = this.getBaseContext();
        // Inflated without a parent because a PopupWindow supplies its own container.
        @SuppressLint("InflateParams") View popupView = LayoutInflater.from(context).inflate(R.layout.pop_layout_editrestore, null);
        Button btnRemove = popupView.findViewById(R.id.pop_btn_remove);
        Button btnRestore = popupView.findViewById(R.id.pop_btn_restore);
        Button btnShare = popupView.findViewById(R.id.pop_btn_share);
        Button btnCloud = popupView.findViewById(R.id.pop_btn_cloud);
        Button btnDelete = popupView.findViewById(R.id.pop_btn_del);
        btnRemove.setOnClickListener(clickListener);
        btnRestore.setOnClickListener(clickListener);
        btnCloud.setOnClickListener(clickListener);
        btnShare.setOnClickListener(clickListener);
        btnDelete.setOnClickListener(clickListener);

        btnRemove.setVisibility(View.VISIBLE);
        btnRestore.setVisibility(View.VISIBLE);
        btnShare.setVisibility(View.VISIBLE);
        btnCloud.setVisibility(View.VISIBLE);
        btnDelete.setVisibility(View.VISIBLE);

        // The popup sizes to its content and is created focusable, so it takes focus while shown.
        this.popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.popupWindow.setTouchable(true);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable());

        // The helper returns x in ps[0] and y in ps[1], used as offsets from the window's
        // top-start corner.
        int[] ps = PopupPositionUtil.calculatePopupPosition(parent, popupView);
        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.START, ps[0], ps[1]);
    }

    /**
     * 打开摄像头拍视频
     */
    private void openVideoCamera() {
        MobclickAgent.onEvent(this.getBaseContext(), "video_videotape");
        // Without the camera permission the permission screen is opened instead; a grant comes
        // back as request code 0 and starts the camera from onActivityResult.
        if (permissionChecker.lacksPermissions(CAMERA_PERMISSIONS)) {
            requestCameraPermission();
        } else {
            // 摄像
            capturePath = UserSafeboxUtil.newVideoCapturePath();
            // The camera app is asked to write straight to capturePath through EXTRA_OUTPUT.
            Intent cameraintent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            Uri imageUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(VideoListActivity.this.getBaseContext(),
                        getApplicationContext().getPackageName() + ".provider", new File(capturePath));
                cameraintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                imageUri = Uri.fromFile(new File(capturePath));
            }
            cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // Request code 23 makes onActivityResult import the file at capturePath.
            startActivityForResult(cameraintent, 23);
        }
    }

    /**
     * 进入编辑模式
     */
    private void enterEditMode() {
        // Setting the flag before notifyDataSetChanged lets the adapter redraw every cell in its
        // edit state.
        adapter.isEditMode = true;
        titleRightButton.setVisibility(View.GONE);
        addLayout.setVisibility(View.GONE);
        editButton.setVisibility(View.VISIBLE);
        editBtnArea.setVisibility(View.VISIBLE);
        checkAllText.setVisibility(View.VISIBLE);
        checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
        tipText.setText(getResources().getString(R.string.str_choose_select_video_default));
        Drawable img = getResources().getDrawable(R.drawable.ic_edited);
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        editButton.setCompoundDrawables(img, null, null, null);
        editButton.setText(getResources().getString(R.string.ysx_finish));
        titleLeftButton.setImageResource(R.drawable.ic_close);
        actionBar.setBackgroundResource(R.drawable.bg_common_top_actionbar);
        // Slides the action bar up from one parent height below its place to its final position
        // over 500 ms.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(500);
        editBtnArea.setAnimation(animation);
        adapter.notifyDataSetChanged();
    }

    /**
     * 退出编辑模式
     */
    private void exitEditMode() {
        // Replacing entities with an empty list before updateData means uData finds no earlier
        // check flags to copy, so the reload starts with no item marked checked.
        this.entities = new ArrayList<>();
        this.checkedCount = 0;
        // Called while the list is empty, so all action buttons turn disabled; it also writes a
        // "chosen (0)" title, which the currentEntity lines further down overwrite.
        refreshSelectionState();
        adapter.isEditMode = false;
        editButton.setVisibility(View.VISIBLE);
        editBtnArea.setVisibility(View.GONE);
        addLayout.setVisibility(View.VISIBLE);
        checkAllText.setVisibility(View.GONE);
        titleRightButton.setVisibility(View.VISIBLE);
        actionBar.setBackgroundResource(R.drawable.bg_common_actionbar);
        titleLeftButton.setImageResource(R.drawable.ic_back_arraw);
        Drawable img = getResources().getDrawable(R.drawable.ic_editing);
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        editButton.setCompoundDrawables(img, null, null, null);
        editButton.setText(getResources().getString(R.string.ysx_ui_edit));
        // The count here is of the emptied list; updateData rewrites this text when the reload
        // finds items.
        tipText.setText(getResources().getString(R.string.str_Encrypted_video) + "（" + entities.size() + "）");
        if (currentEntity != null)
            titleCenter.setText(currentEntity.getItemName());
        updateData();
    }

    private void toggleCheckAll() {
        // Checks all unless every item is already checked: with 5 items and 2 checked, all 5 get
        // flagged and the count becomes 5; a second tap unflags them all and sets it to 0.
        if (checkedCount < entities.size()) {
            this.checkedCount = entities.size();
            checkAllText.setText(getResources().getString(R.string.str_cafebox_canel));
            for (int i = 0; i < entities.size(); i++) {
                entities.get(i).setItemIsCheck(true);
            }
        } else {
            this.checkedCount = 0;
            checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
            for (int i = 0; i < entities.size(); i++) {
                entities.get(i).setItemIsCheck(false);
            }
        }
        adapter.notifyDataSetChanged();
        refreshSelectionState();
    }

    /**
     * 刷新已经选中
     */
    private void refreshSelectionState() {
        // Share needs exactly one item: with one checked, share and the other four buttons are
        // enabled; with three, only share is disabled; with none, all five are disabled.
        if (checkedCount > 0) {
            if(checkedCount == 1){
                shareButton.setEnabled(true);
            }else {
                shareButton.setEnabled(false);
            }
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
        titleCenter.setText(getResources().getString(R.string.str_cafebox_chosen) + "（" + checkedCount + "）");
        // The label reads cancel only when every item is checked; with an empty list and a count
        // of 0 the two are equal, so it shows cancel.
        if (checkedCount == entities.size()) {
            checkAllText.setText(getResources().getString(R.string.str_cafebox_canel));
        } else {
            checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
        }
    }

    public ArrayList<SafeboxEntity> uData() {
        ArrayList<SafeboxEntity> dataList = new ArrayList<>();
        // Both branches reload from the folder; when a previous list exists, each fresh item whose
        // path equals an old item's path takes over that item's check flag, so selection survives
        // a reload.
        if (entities == null) {
            dataList = UserSafeboxUtil.listEntities(this.currentEntity, safeType);
        } else {
            dataList = UserSafeboxUtil.listEntities(this.currentEntity, safeType);
            for (SafeboxEntity entity : dataList) {
                for (SafeboxEntity entity2 : entities) {
                    if (entity.getItemPath().equals(entity2.getItemPath())) {
                        entity.setItemIsCheck(entity2.isItemIsCheck());
                    }
                }
            }
        }
        return dataList;
    }

    /**
     * 更新内容显示
     */
    public void updateData() {
        // Keeps the edit button and count text only when the folder has items; with none both are
        // hidden and the grid shows its empty view.
        this.entities = uData();
        if (this.entities.size() > 0) {
            editButton.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(getResources().getString(R.string.str_Encrypted_video) + "（" + entities.size() + "）");
        } else {
            editButton.setVisibility(View.GONE);
            tipText.setVisibility(View.INVISIBLE);
        }
        // The adapter receives the same list object this class keeps in entities.
        adapter.setData(entities);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The permission screen reports a grant as result 0 and a refusal as 1; a grant starts the
        // same camera capture as openVideoCamera.
        if (requestCode == 0) {
            switch (resultCode) {
                case 0: // 权限被用户同意
                    // 摄像
                    capturePath = UserSafeboxUtil.newVideoCapturePath();
                    // Builds the capture intent the same way as openVideoCamera, so capturePath is
                    // set again before the camera starts.
                    Intent cameraintent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    Uri imageUri = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(VideoListActivity.this.getBaseContext(),
                                getApplicationContext().getPackageName() + ".provider", new File(capturePath));
                        cameraintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        imageUri = Uri.fromFile(new File(capturePath));
                    }
                    cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(cameraintent, 23);
                    break;
                case 1: // 权限被用户拒绝了
                    showToast(getResources().getString(R.string.str_Camera_failed));
                    break;
            }
        }

        // The picker, camera and restore results count only on RESULT_OK; any other result is
        // ignored here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 50 marks a finished restore and only clears selection and reloads.
                case 50:
                    // 恢复
                    exitEditMode();
                    break;
                case 22:
                    try {
                        // An absent or empty "paths" list returns without importing.
                        ArrayList<String> result = data.getStringArrayListExtra("paths");
                        if (result == null || result.size() <= 0) {
                            return;
                        }
                        // Chosen files are imported into the current folder; any exception from
                        // reading the result or importing is caught and dropped.
                        UserSafeboxUtil.importFiles(VideoListActivity.this, result, currentEntity.getItemPath());
                    } catch (Exception x) {
                    }
                    break;
                case 23:
                    // The camera does not return the file path, so the single path saved in
                    // capturePath is wrapped in a list for importFiles.
                    ArrayList<String> tempPic = new ArrayList<String>();
                    // 相机
                    tempPic.add(capturePath);

                    ArrayList<String> result = tempPic;
                    if (result == null || result.size() <= 0) {
                        return;
                    }
                    UserSafeboxUtil.importFiles(VideoListActivity.this, result, currentEntity.getItemPath());

                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Before reloading, removes the ".temp" entry inside the folder; the true argument is
        // passed on to FileUtil.deleteFile.
        FileUtil.deleteFile(new File(currentEntity.getItemPath() + "/" + ".temp"), true);

        // Runs on every resume, so the grid also picks up files imported after returning from the
        // picker or the camera.
        updateData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the onResume analytics call so page time is tracked.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves edit mode or closes the page, and returning false reports the event as not
        // consumed; other keys get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        super.onKeyDown(keyCode, event);
        if (adapter.isEditMode) {
            exitEditMode();
        } else {
            finish();
        }
        return false;
    }

    /**
     * 拍视频所需的相机权限
     */
    static final String[] CAMERA_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA
    };
}

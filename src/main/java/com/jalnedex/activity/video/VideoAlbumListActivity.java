/*
 * Lists the user's private video albums in a grid and runs album operations and camera capture
 * from it. updateData loads the albums through UserSafeboxUtil into videoList, appends a trailing
 * placeholder entry that creates a new album, and passes the list to AlbumAdapter. Edit mode is
 * flagged on the adapter and lets the user check albums from index 1 up to the one before the
 * placeholder; checkedCount mirrors those check flags and drives the enabled state of the batch
 * buttons. A single View.OnClickListener handles every button, including those in the long-press
 * popup, which act on selectedPosition. Results from the album picker, the camera and the
 * permission screen arrive in onActivityResult, which adds the returned files to the album at
 * selectedPosition.
 */
package com.jalnedex.activity.video;

import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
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

/**
 * The grid shows videoList as-is, so index 0 is the first album and the last index is always the
 * new-album placeholder once updateData has run.
 */
public class VideoAlbumListActivity extends BaseNetActivity {
    private TextView tipInfo;
    private MyGridView gridView;
    private ImageButton titleLeftButton;
    private TextView titleCenter;
    private ImageButton titleRightButton;
    private Button editBeginButton;
    private LinearLayout editButtonArea;
    private TextView checkAllText;

    private Button removeButton;
    private Button renameButton;
    private Button cloudButton;
    private Button deleteButton;

    private Button addFileButton;

    private RelativeLayout actionBar;


    /**
     * Shared by the adapter, the click handlers and the UserSafeboxUtil batch calls, which read
     * each entry's check flag from it; it is replaced, not mutated, on each reload.
     */
    private ArrayList<SafeboxEntity> videoList = new ArrayList<>();
    private AlbumAdapter adapter;

    private UserSafeboxUtil.SafeType safeType = UserSafeboxUtil.SafeType.VIDEO;


    private SharedPreferences preferences;
    private SharedPreferences userPreferences;

    /**
     * Set just before each capture intent is launched and read back when request code 23 returns,
     * so it must survive until that result arrives.
     */
    private String cameraFilePath;
    private PermissionChecker permissionHelper;

    private NewFileDialog operationDialog;
    /**
     * Number of checked entries; toggleCheckAll and the grid click handler keep it equal to the
     * checked flags in videoList, and exitEditMode resets it to zero.
     */
    private int checkedCount = 0;
    private PopupWindow popupWindow;
    /**
     * Index into videoList used by the popup actions and by onActivityResult to pick the target
     * album; a recorded video forces it to 0.
     */
    private int selectedPosition;


    /**
     * Passed both to the permission check and to PermissionsActivity, which answers with request
     * code 0.
     */
    static final String[] cameraPermissions = new String[]{
            "android.permission.CAMERA"
    };

    /**
     * Rename is enabled for exactly one checked album; remove, cloud and delete need at least one.
     * The title and tip both show the count, e.g. three checked albums give "（3）".
     */
    private void refreshSelectionState() {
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
        tipInfo.setText(getResources().getString(R.string.str_choose_select_videos) + "（" + checkedCount + "）");
        titleCenter.setText(getResources().getString(R.string.str_cafebox_chosen) + "（" + checkedCount + "）");

        // The first and the last grid entries are not selectable albums
        if (checkedCount == videoList.size() - 2) {
            checkAllText.setText(getResources().getString(R.string.str_cafebox_canel));
        } else {
            checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
        }

    }

    /**
     * Records pos in selectedPosition before showing the menu, because the popup buttons only
     * reach the album through that field.
     */
    private void showEditPopup(View absoluteView, int pos) {
        selectedPosition = pos;
        LayoutInflater mLayoutInflater = LayoutInflater.from(getBaseContext());
        final View view = mLayoutInflater.inflate(R.layout.pop_layout_edit, null);
        Button popRemove = (Button) view.findViewById(R.id.pop_btn_remove);
        Button popRename = (Button) view.findViewById(R.id.pop_btn_rename);
        Button popCloud = (Button) view.findViewById(R.id.pop_btn_cloud);
        Button popDelete = (Button) view.findViewById(R.id.pop_btn_del);
        Button popAdd = (Button) view.findViewById(R.id.pop_btn_add);

        popRemove.setOnClickListener(clickListener);
        popRename.setOnClickListener(clickListener);
        popCloud.setOnClickListener(clickListener);
        popDelete.setOnClickListener(clickListener);
        popAdd.setOnClickListener(clickListener);

        // The first album offers only add and cloud; the remove, rename and delete entries are
        // hidden for it, matching its exclusion from checking.
        if (pos == 0) {
            popAdd.setVisibility(View.VISIBLE);
            popCloud.setVisibility(View.VISIBLE);

            popRemove.setVisibility(View.GONE);
            popRename.setVisibility(View.GONE);
            popDelete.setVisibility(View.GONE);
        } else {
            popAdd.setVisibility(View.VISIBLE);
            popRemove.setVisibility(View.VISIBLE);
            popRename.setVisibility(View.VISIBLE);
            popCloud.setVisibility(View.VISIBLE);
            popDelete.setVisibility(View.VISIBLE);
        }
        // The final true makes the popup focusable, so it takes key and touch input until
        // dismissed; each pop_btn_* handler dismisses it before acting.
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // The helper returns an x, y pair, used as an absolute offset from the top-left corner of
        // the window.
        int[] position = PopupPositionUtil.calculatePopupPosition(absoluteView, view);
        popupWindow.showAtLocation(absoluteView, Gravity.TOP | Gravity.START,
                position[0], position[1]);
    }


    /**
     * Only the adapter flag changes the grid's behaviour; the rest swaps the add area and camera
     * button for the selection bar, and notifyDataSetChanged redraws cells with their checkboxes.
     */
    private void enterEditMode() {
        adapter.isEditMode = true;
        editBeginButton.setVisibility(View.VISIBLE);
        editButtonArea.setVisibility(View.VISIBLE);
        checkAllText.setVisibility(View.VISIBLE);
        addLayout.setVisibility(View.GONE);
        titleRightButton.setVisibility(View.GONE);
        checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
        tipInfo.setText(getResources().getString(R.string.str_choose_select_videos_default));

        actionBar.setBackgroundResource(R.drawable.bg_common_top_actionbar);
        titleLeftButton.setImageResource(R.drawable.ic_close);

        actionBar.setBackgroundResource(R.drawable.bg_common_top_actionbar);
        Drawable drawableLeft = getResources().getDrawable(R.drawable.ic_edited);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        editBeginButton.setCompoundDrawables(drawableLeft, null, null, null);

        editBeginButton.setText(getResources().getString(R.string.ysx_finish));


        // Y goes from one parent height to zero while X stays fixed, so the button bar slides up
        // from below over 500 ms.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(500);
        editButtonArea.setAnimation(animation);


        adapter.notifyDataSetChanged();
    }

    /**
     * Undoes enterEditMode and then reloads albums from storage.
     */
    private void exitEditMode() {
        // Replacing the list with an empty one before updateData means uData finds no earlier
        // entries to copy, so every check flag comes back as getAlbumList reports it.
        this.videoList = new ArrayList<>();
        checkedCount = 0;
        refreshSelectionState();

        adapter.isEditMode = false;
        editBeginButton.setVisibility(View.VISIBLE);
        editButtonArea.setVisibility(View.GONE);
        checkAllText.setVisibility(View.GONE);
        titleRightButton.setVisibility(View.VISIBLE);
        addLayout.setVisibility(View.VISIBLE);

        // videoList is empty at this point, so this shows zero; updateData at the end rewrites the
        // tip with the reloaded count.
        tipInfo.setText(getResources().getString(R.string.str_Encrypted_videos) + "（" + (videoList.size()) + "）");

        titleCenter.setText(R.string.str_private_video_album);
        titleLeftButton.setImageResource(R.drawable.ic_back_arraw);
        actionBar.setBackgroundResource(R.drawable.bg_common_actionbar);

        Drawable drawableLeft = getResources().getDrawable(R.drawable.ic_editing);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        editBeginButton.setCompoundDrawables(drawableLeft, null, null, null);
        editBeginButton.setText(getResources().getString(R.string.ysx_ui_edit));

        updateData();
    }

    /**
     * Selectable entries run from index 1 to size - 2, so a list of five (first album, three
     * others, placeholder) has three. If fewer are checked, all three become checked; otherwise
     * all are cleared.
     */
    private void toggleCheckAll() {
        if (checkedCount < videoList.size() - 2) {
            checkedCount = videoList.size() - 2;
            checkAllText.setText(getResources().getString(R.string.str_cafebox_canel));
            for (int i = 1; i < videoList.size() - 1; i++) {
                SafeboxEntity itemEntity = videoList.get(i);
                itemEntity.setItemIsCheck(true);
            }
        } else {
            checkedCount = 0;
            checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
            for (int i = 1; i < videoList.size() - 1; i++) {
                SafeboxEntity itemEntity = videoList.get(i);
                itemEntity.setItemIsCheck(false);
            }
        }
        // The adapter is given the list again so the new flags are drawn; the click handler, by
        // contrast, updates the cell's checkbox directly.
        adapter.setData(videoList);


        refreshSelectionState();
    }


    private void requestCameraPermission() {
        PermissionsActivity.startActivityForResult(this, 0, cameraPermissions);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Cases ending in return leave the mode as it is; the three ending in break (batch
            // rename, cloud and delete) fall through to exitEditMode below.
            switch (v.getId()) {
                case R.id.tv_edit_checkall: {
                    toggleCheckAll();
                }
                return;
                // Returns without leaving edit mode, unlike the other batch actions that follow.
                case R.id.btnFileRemove: {
                    UserSafeboxUtil.removeChecked(VideoAlbumListActivity.this, videoList, UserSafeboxUtil.videoRemoveMode, UserSafeboxUtil.SafeType.VIDEO);
                    return;
                }
                case R.id.btnAlbumRename: {
                    UserSafeboxUtil.renameChecked(operationDialog, videoList, safeType);
                }
                break;
                case R.id.btnAlbumCloud: {
                    UserSafeboxUtil.uploadCheckedToCloud(VideoAlbumListActivity.this, videoList);
                }
                break;
                case R.id.btnAlbumDel: {
                    UserSafeboxUtil.deleteChecked(operationDialog, videoList);
                }
                break;
                case R.id.btn_addfile: {
                    selectedPosition = 0;
                    UserSafeboxUtil.openSelector(VideoAlbumListActivity.this, SelectorForVideoAlbumList.class, selectedPosition, videoList);
                }
                return;
                case R.id.ibEditBegin: {
                    if (adapter.isEditMode) {
                        exitEditMode();
                    } else {
                        enterEditMode();
                    }
                }
                return;
                case R.id.title_left: {
                    if (adapter.isEditMode) {
                        exitEditMode();
                    } else {
                        finish();
                    }
                }
                return;
                case R.id.title_right: {
                    if (permissionHelper.lacksPermissions(cameraPermissions)) {
                        requestCameraPermission();
                        return;
                    }
                    cameraFilePath = UserSafeboxUtil.createVideoFilePath();
                    Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
                    Uri imageUri = null;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(VideoAlbumListActivity.this.getBaseContext(),
                                VideoAlbumListActivity.this.getApplicationContext().getPackageName() + ".provider",
                                new File(cameraFilePath));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else
                        imageUri = Uri.fromFile(new File(cameraFilePath));

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // Request code 23 marks a camera capture; onActivityResult adds cameraFilePath
                    // to the first album when it returns.
                    startActivityForResult(intent, 23);
                }
                return;
                case R.id.pop_btn_add: {
                    if (popupWindow != null)
                        popupWindow.dismiss();
                    UserSafeboxUtil.openSelector(VideoAlbumListActivity.this, SelectorForVideoAlbumList.class, selectedPosition, videoList);
                }
                return;
                case R.id.pop_btn_cloud: {
                    if (popupWindow != null)
                        popupWindow.dismiss();
                    UserSafeboxUtil.uploadToCloud(VideoAlbumListActivity.this, selectedPosition, videoList);
                }
                return;
                case R.id.pop_btn_remove: {
                    if (popupWindow != null)
                        popupWindow.dismiss();
                    // The popup remove passes the video remove mode and type, like the batch
                    // remove.
                    UserSafeboxUtil.removeAt(VideoAlbumListActivity.this, selectedPosition, videoList, UserSafeboxUtil.videoRemoveMode, UserSafeboxUtil.SafeType.VIDEO);
                }
                return;
                case R.id.pop_btn_rename: {
                    if (popupWindow != null)
                        popupWindow.dismiss();
                    UserSafeboxUtil.renameAt(operationDialog, selectedPosition, videoList, safeType);
                }
                return;
                case R.id.pop_btn_del: {
                    if (popupWindow != null)
                        popupWindow.dismiss();
                    UserSafeboxUtil.deleteAt(operationDialog, selectedPosition, videoList);
                }
                return;
                default:
                    return;
            }
            // Reached only by the break cases, after their UserSafeboxUtil call has been started.
            exitEditMode();
        }
    };

    /**
     * Keys other than back get the default handling. Back either leaves edit mode or closes the
     * activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For back, super still runs for its side effects but its result is dropped, and false is
        // returned after leaving edit mode or finishing.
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
     * Same value as the literal 22 in the switch; it tells picker results apart from camera
     * results in the shared case.
     */
    private static final int REQUEST_CODE_TO_ADD_PICTURE_AND_VIDEO_PHOTO = 22;

    /**
     * Successful picker or camera results add files to an album, code 50 reloads through
     * exitEditMode, and the permission reply is handled in the non-OK branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Code 22 carries a "paths" string list in the result; code 23 carries nothing and
                // uses the path stored before the capture.
                case 22:
                case 23: {
                    // A recorded video always goes into the first album
                    if (requestCode == 23) {
                        selectedPosition = 0;
                    }
                    ArrayList<String> videoPaths = new ArrayList<>();
                    if (requestCode == REQUEST_CODE_TO_ADD_PICTURE_AND_VIDEO_PHOTO)
                        videoPaths = data.getStringArrayListExtra("paths");
                    else {
                        videoPaths.add(cameraFilePath);
                    }
                    // The picker may return a null or empty list; then nothing is added.
                    if (videoPaths != null && videoPaths.size() > 0) {
                        // The album's item path is the destination, so selectedPosition must still
                        // index a real album in the reloaded list.
                        UserSafeboxUtil.addFilesToAlbum(this, videoPaths, videoList.get(selectedPosition).getItemPath());
                    }
                }
                break;
                case 50:
                    exitEditMode();
                    break;
                default:
                    break;
            }
        } else {
            // Results that are not RESULT_OK arrive here, which is where PermissionsActivity's
            // granted or denied codes are read.
            switch (requestCode) {
                case 0: {
                    // On grant, the capture is launched exactly as the camera button would, again
                    // with request code 23.
                    if (resultCode == PermissionsActivity.PERMISSIONS_GRANTED) {
                        cameraFilePath = UserSafeboxUtil.createVideoFilePath();
                        Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
                        Uri imageUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imageUri = FileProvider.getUriForFile(getBaseContext(),
                                    getApplicationContext().getPackageName() + ".provider",
                                    new File(cameraFilePath));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else
                            imageUri = Uri.fromFile(new File(cameraFilePath));
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(intent, 23);
                    } else if (resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
                        showToast(getResources().getString(R.string.str_Camera_failed));
                    }
                }

            }
        }
    }

    /**
     * Order matters: views must be found before they are configured, and initData creates the
     * adapter that the dialog callback from refreshData and later updateData calls use.
     */
    @Override
    protected void onCreateView(View view) {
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

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Reloads on every resume, so changes made in VideoListActivity or the picker appear on
        // return; this relies on the adapter and views set up in onCreateView.
        updateData();
    }

    /**
     * No network requests are made here, so the four HTTP callbacks are left empty.
     */
    @Override
    protected void onHttpFailure(int requestId, String message) {

    }

    @Override
    protected void onHttpLoading(int requestId, long current, long total, boolean isUploading) {

    }

    @Override
    protected void onHttpStart(int requestId) {

    }

    @Override
    protected void onHttpSuccess(int requestId, String result) {

    }

    private LinearLayout addLayout;

    @Override
    protected int getContentView() {
        return R.layout.activity_picture_album_list;
    }


    public void initDefault() {
        permissionHelper = new PermissionChecker(this);
        preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        // The second preferences file is named by the "chivalrous_num" value stored in the first,
        // or by an empty name if that value is absent.
        userPreferences = getSharedPreferences(preferences.getString("chivalrous_num", "")
                , MODE_PRIVATE);
    }

    public void initUIView() {
        tipInfo = (TextView) findViewById(R.id.tip_info);
        gridView = (MyGridView) findViewById(R.id.grid_view);
        editBeginButton = (Button) findViewById(R.id.ibEditBegin);
        editButtonArea = (LinearLayout) findViewById(R.id.llEditBtnArea);
        actionBar = (RelativeLayout) findViewById(R.id.action_bar_picture_album);

        addLayout = (LinearLayout) findViewById(R.id.layout_add);
        addFileButton = (Button) findViewById(R.id.btn_addfile);

        removeButton = (Button) findViewById(R.id.btnFileRemove);
        renameButton = (Button) findViewById(R.id.btnAlbumRename);
        cloudButton = (Button) findViewById(R.id.btnAlbumCloud);
        deleteButton = (Button) findViewById(R.id.btnAlbumDel);
        checkAllText = (TextView) findViewById(R.id.tv_edit_checkall);

        // Every button shares clickListener, which dispatches on view id.
        editBeginButton.setOnClickListener(clickListener);
        removeButton.setOnClickListener(clickListener);
        renameButton.setOnClickListener(clickListener);
        cloudButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        checkAllText.setOnClickListener(clickListener);
        addFileButton.setOnClickListener(clickListener);
    }

    public void initTopUIView() {
        titleLeftButton = (ImageButton) findViewById(R.id.title_left);
        titleCenter = (TextView) findViewById(R.id.title_center);
        titleRightButton = (ImageButton) findViewById(R.id.title_right);
        titleLeftButton.setOnClickListener(clickListener);
        titleRightButton.setOnClickListener(clickListener);
    }

    public void refreshTopUIView() {
        titleCenter.setText(R.string.str_private_video_album);
        titleRightButton.setImageResource(R.drawable.ic_video_camera);
    }

    public void refreshUIView() {
        addLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Tap behaviour depends on position and mode: a real album opens its video list or toggles its
     * check, and the last cell creates an album.
     */
    public void initData() {
        adapter = new AlbumAdapter(getBaseContext());
        adapter.setSafeType(safeType);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Every position below the last is an album; the last is the placeholder appended
                // by updateData.
                if (position < adapter.getCount() - 1) {
                    if (!adapter.isEditMode) {
                        Intent intent = new Intent(VideoAlbumListActivity.this, VideoListActivity.class);
                        // The thumbnail is cleared on the listed entity before it is serialized
                        // into the extra, so it is not carried in the Intent.
                        videoList.get(position).setVideoThumbnail(null);
                        intent.putExtra("Entity", (Serializable) videoList.get(position));
                        startActivity(intent);
                    } else {
                        // Index 0 can never be checked, which keeps checkedCount within 0..size -
                        // 2.
                        if (position != 0) {
                            SafeboxEntity entity = videoList.get(position);
                            AlbumAdapter.ViewHolder holder = (AlbumAdapter.ViewHolder) itemView.getTag();
                            if (entity.isItemIsCheck()) {
                                checkedCount--;
                                entity.setItemIsCheck(false);
                                holder.checkBox.setChecked(false);
                            } else {
                                checkedCount++;
                                entity.setItemIsCheck(true);
                                holder.checkBox.setChecked(true);
                            }
                            refreshSelectionState();
                        }
                    }
                } else {
                    // The last entry creates a new album
                    if (!adapter.isEditMode)
                        operationDialog.show(safeType, null);
                }
            }
        });
        // The popup is not shown for the placeholder, and edit mode is left on every long press;
        // returning true consumes the event, so no item click follows.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (position != videoList.size() - 1) {
                    showEditPopup(itemView, position);
                }
                // Runs after the popup is shown and reloads videoList; selectedPosition keeps its
                // index into the new list.
                exitEditMode();
                return true;
            }
        });
    }

    /**
     * The dialog is used both to create albums from the placeholder and for rename and delete;
     * when it finishes, exitEditMode and then updateData reload the grid.
     */
    public void refreshData() {
        operationDialog = new NewFileDialog(this, new PathSelectCallback() {
            @Override
            public void onFinish() {
                exitEditMode();
                updateData();
            }

            @Override
            public void onPathSelected(String dirPath) {

            }
        });
    }

    /**
     * Returns a fresh album list, copying each album's check flag from the entry in the current
     * list with the same item path.
     */
    public ArrayList<SafeboxEntity> uData() {
        ArrayList<SafeboxEntity> entities = new ArrayList<>();
        // With no current list there is no state to copy, so the loaded list is returned as-is.
        if (this.videoList == null) {

            return UserSafeboxUtil.getAlbumList(safeType);
        } else {
            entities = UserSafeboxUtil.getAlbumList(safeType);
            // Keep the check state of albums that were already listed
            for (SafeboxEntity e : entities) {
                // Nested scan, so the cost is the product of the two list sizes; the placeholder,
                // having no item path set, matches no album here.
                for (SafeboxEntity ent : this.videoList) {
                    if (e.getItemPath().equals(ent.getItemPath())) {
                        e.setItemIsCheck(ent.isItemIsCheck());
                    }
                }
            }
            return entities;
        }
    }

    /**
     * The placeholder is appended after loading, so the tip count is size - 1: two albums give a
     * list of three and show "（2）".
     */
    public void updateData() {
        videoList = uData();
        // Trailing placeholder entry for creating a new album
        SafeboxEntity itemEntity = new SafeboxEntity();
        itemEntity.setItemName(getString(R.string.ysx_ui_new_video));
        videoList.add(itemEntity);

        tipInfo.setText(getResources().getString(R.string.str_Encrypted_videos) + "（" + (videoList.size() - 1) + "）");
        // The edit button appears only when size - 2 is positive, i.e. with at least one album
        // besides the first, since the first can never be checked.
        editBeginButton.setVisibility(videoList.size() - 2 > 0 ? View.VISIBLE : View.GONE);

        // The adapter gets the same list object that the click handlers and UserSafeboxUtil calls
        // index into, so positions agree across them.
        adapter.setData(videoList);
    }
}

/*
 * Shows the encrypted documents stored under one safebox folder and lets the user open, add,
 * restore, move, share, upload or delete them. The folder arrives as the serialized "Entity"
 * intent extra. onCreateView finds the views, wires one shared click listener, and builds the
 * adapter and the NewFileDialog; onResume then loads the entries through updateData. The list
 * field safeboxEntities is shared by the adapter, the item listeners and every action button. In
 * edit mode, checkedCount tracks how many of its entries carry the check flag. exitEditMode drops
 * the selection and reloads the list, and several actions and activity results end by calling it.
 */
package com.jalnedex.activity.doc;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.adapter.SafeboxAdapter;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.constants.AppConfig;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.ActivityHelper;
import com.jalnedex.util.FileUtil;
import com.jalnedex.util.PathSelectCallback;
import com.jalnedex.util.PopupPositionUtil;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.NewFileDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Activity for one folder's document list; the layout comes from getContentView, and the network
 * callbacks inherited from the base class are left empty.
 */
public class DocListActivity extends BaseNetActivity {
    private SafeboxAdapter adapter;
    private Button addFileButton;
    private Button removeButton;
    private Button restoreButton;
    private Button cloudButton;
    private Button shareButton;
    private Button deleteButton;
    private LinearLayout addLayout;
    private NewFileDialog newFileDialog;
    private SafeboxEntity parentEntity;
    private Button editButton;
    private PopupWindow popupWindow;
    private ListView listView;
    private LinearLayout editBtnArea;
    private RelativeLayout actionBar;
    private ImageButton titleLeft;
    private TextView titleCenter;
    private ImageButton titleRight;
    private TextView tipInfo;
    private TextView checkAllText;
    /**
     * Index of the entry whose popup menu was opened by a long press; the popup buttons pass this
     * index, together with safeboxEntities, to the helper calls.
     */
    private int selectedPosition;
    /**
     * Number of entries flagged as checked. Item taps raise or lower it by one, toggleCheckAll
     * sets it to the list size or zero, and exitEditMode resets it to zero.
     */
    private int checkedCount = 0;
    /**
     * Entries shown by the adapter. updateData replaces this reference with a newly loaded list
     * rather than filling the old one.
     */
    private ArrayList<SafeboxEntity> safeboxEntities = new ArrayList<SafeboxEntity>();
    private UserSafeboxUtil.SafeType safeType = UserSafeboxUtil.SafeType.DOCS;
    /**
     * Path of the last file opened from the list; onResume deletes a "temp" entry in that file's
     * parent directory after the user returns.
     */
    private String currentPath = "";
    private ActivityHelper activityHelper;
    /**
     * Restore target most recently computed by a restore button, kept so the toast and the restore
     * call use the same path.
     */
    private String savePath = null;

    @Override
    protected int getContentView() {
        return R.layout.activity_doc_list;
    }

    @Override
    protected void onHttpFailure(int code, String msg) {

    }

    @Override
    protected void onHttpStart(int code) {
    }

    @Override
    protected void onHttpSuccess(int code, String msg) {

    }

    @Override
    protected void onHttpLoading(int code, long count, long current, boolean isUploading) {

    }

    /**
     * Order matters here: views must be found before listeners are set on them, parentEntity must
     * be read from the intent before any load, and the adapter must exist before onResume calls
     * updateData.
     */
    @Override
    protected void onCreateView(View contentView) {
        initDefault();
        initUIView();
        initTopUIView();
        refreshUIView();
        refreshTopUIView();
        initData();
        refreshData();
    }

    public void initDefault() {
        activityHelper = new ActivityHelper(this);
    }


    /**
     * Creates the adapter and attaches the tap and long-press handlers; listView must already have
     * been found by initUIView.
     */
    public void initData() {
        adapter = new SafeboxAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap flips the entry's flag and the row's checkbox directly
                // through its ViewHolder, so no full adapter refresh is needed; checkedCount moves
                // by exactly one per tap.
                if (adapter.editMode) {
                    SafeboxEntity safeboxEntity = safeboxEntities.get(position);
                    SafeboxAdapter.ViewHolder holder = (SafeboxAdapter.ViewHolder) view.getTag();
                    boolean check;
                    if (safeboxEntity.isItemIsCheck()) {
                        check = false;
                        checkedCount--;
                    } else {
                        checkedCount++;
                        check = true;
                    }
                    safeboxEntity.setItemIsCheck(check);
                    holder.checkBox.setChecked(check);
                    refreshCheckedCount();
                } else {
                    // Stored so that onResume can remove the temp folder next to this file once
                    // the viewer returns.
                    currentPath = new File(safeboxEntities.get(position).getItemPath()).getPath();
                    FileUtil.openFile(new File(safeboxEntities.get(position).getItemPath()), DocListActivity.this);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(getBaseContext(), "document_longpress");
                // The popup is shown first and exitEditMode then clears and reloads
                // safeboxEntities, so selectedPosition is later used as an index into the reloaded
                // list.
                showPopupMenu(view, position);
                exitEditMode();
                // Returning true consumes the long press, so Android does not also deliver an item
                // click for it.
                return true;
            }
        });
    }


    public void initTopUIView() {
        titleLeft = (ImageButton) findViewById(R.id.title_left);
        titleCenter = (TextView) findViewById(R.id.title_center);
        titleRight = (ImageButton) findViewById(R.id.title_right);
        checkAllText = (TextView) findViewById(R.id.tv_edit_checkall);
        titleLeft.setOnClickListener(clickListener);
        titleRight.setOnClickListener(clickListener);
        checkAllText.setOnClickListener(clickListener);
    }


    public void initUIView() {
        editButton = (Button) findViewById(R.id.ibEditBegin);
        editBtnArea = (LinearLayout) findViewById(R.id.llEditBtnArea);
        actionBar = (RelativeLayout) findViewById(R.id.action_bar);
        removeButton = (Button) findViewById(R.id.btnFileRemove);
        restoreButton = (Button) findViewById(R.id.btnAlbumRestore);
        shareButton = (Button) findViewById(R.id.btnAlbumShare);
        cloudButton = (Button) findViewById(R.id.btnAlbumCloud);
        deleteButton = (Button) findViewById(R.id.btnAlbumDel);
        tipInfo = (TextView) findViewById(R.id.tip_info);
        listView = (ListView) findViewById(R.id.list_view);
        addFileButton = (Button) findViewById(R.id.btn_addfile);
        addLayout = (LinearLayout) findViewById(R.id.layout_add);
        editButton.setOnClickListener(clickListener);
        removeButton.setOnClickListener(clickListener);
        restoreButton.setOnClickListener(clickListener);
        cloudButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        addFileButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
    }


    public void refreshUIView() {
        listView.setEmptyView(findViewById(R.id.emptyGridView));
        addLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A missing "Entity" extra leaves parentEntity null and the title unchanged. parentEntity is
     * later passed to loadEntities and read in onActivityResult.
     */
    public void refreshTopUIView() {
        titleRight.setVisibility(View.GONE);
        parentEntity = (SafeboxEntity) getIntent().getSerializableExtra("Entity");
        if (parentEntity != null) {
            titleCenter.setText(parentEntity.getItemName());
        }
    }

    /**
     * Builds the dialog that the delete helpers receive. Its onFinish callback leaves edit mode
     * and reloads the list; the selected-path callback does nothing.
     */
    public void refreshData() {
        newFileDialog = new NewFileDialog(this, new PathSelectCallback() {
            @Override
            public void onPathSelected(String selectedPath) {
            }

            @Override
            public void onFinish() {
                exitEditMode();
                updateData();
            }
        });
    }


    public void refreshRestoreData() {
        exitEditMode();
    }


    /**
     * One listener serves the top bar, the edit button bar and the popup menu; the view id picks
     * the action.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.tv_edit_checkall:
                    toggleCheckAll();
                    break;
                case R.id.title_left:
                    // The left title button closes the screen in normal mode but only leaves edit
                    // mode while editing.
                    if (!adapter.editMode) {
                        finish();
                        break;
                    }
                    exitEditMode();
                    break;
                case R.id.ibEditBegin:
                    MobclickAgent.onEvent(getBaseContext(), "document_edit");
                    if (adapter.editMode) {
                        exitEditMode();
                        break;
                    }
                    showEditMode();
                    break;
                case R.id.title_right:
                    MobclickAgent.onEvent(getBaseContext(), "document_left_add");
                    // falls through: both buttons open the document selector
                case R.id.btn_addfile:
                    intent = new Intent(DocListActivity.this, DocSelectorActivity.class);
                    startActivityForResult(intent, 1);
                    break;
                // The batch actions receive the whole list, each entry carrying its check flag,
                // not a pre-filtered selection.
                case R.id.btnFileRemove:
                    MobclickAgent.onEvent(getBaseContext(), "document_edit_move");
                    UserSafeboxUtil.moveEntities(DocListActivity.this, safeboxEntities, UserSafeboxUtil.REQUEST_MOVE, safeType);
                    break;
                case R.id.btnAlbumCloud:
                    MobclickAgent.onEvent(getBaseContext(), "document_edit_uploaded_to_cloud");
                    UserSafeboxUtil.uploadToCloud(DocListActivity.this, safeboxEntities);
                    exitEditMode();
                    break;
                case R.id.btnAlbumShare:
                    UserSafeboxUtil.shareEntities(DocListActivity.this, UserSafeboxUtil.getShareDir(AppConfig.SHARE_DIR), safeboxEntities, UserSafeboxUtil.SafeType.DOCS);
                    break;
                case R.id.btnAlbumDel:
                    MobclickAgent.onEvent(getBaseContext(), "document_edit_destroy");
                    // The dialog is passed along with the list so that deletion can run through
                    // it; exitEditMode then reloads whatever remains.
                    UserSafeboxUtil.deleteEntities(newFileDialog, safeboxEntities);
                    exitEditMode();
                    break;
                case R.id.btnAlbumRestore:
                    MobclickAgent.onEvent(getBaseContext(), "document_edit_restore");
                    // The target path is computed first so the toast can name it before the
                    // restore starts.
                    savePath = UserSafeboxUtil.getRestorePath(UserSafeboxUtil.SafeType.DOCS);
                    showToast(getString(R.string.ysx_save_to, savePath));
                    UserSafeboxUtil.restoreEntities(DocListActivity.this, savePath, safeboxEntities, UserSafeboxUtil.SafeType.DOCS);
                    break;
                // Each popup action dismisses the popup first, then acts on the single entry at
                // selectedPosition.
                case R.id.pop_btn_restore:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    savePath = UserSafeboxUtil.getRestorePath(UserSafeboxUtil.SafeType.DOCS);
                    showToast(getString(R.string.ysx_save_to, savePath));
                    UserSafeboxUtil.restoreItem(DocListActivity.this, savePath, selectedPosition, safeboxEntities, UserSafeboxUtil.SafeType.DOCS);
                    break;
                case R.id.pop_btn_cloud:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }

                    UserSafeboxUtil.uploadItemToCloud(DocListActivity.this, selectedPosition, safeboxEntities);
                    break;

                case R.id.pop_btn_share:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    UserSafeboxUtil.shareItem(DocListActivity.this, UserSafeboxUtil.getShareDir(AppConfig.SHARE_DIR), selectedPosition, safeboxEntities, UserSafeboxUtil.SafeType.DOCS);
                    break;

                case R.id.pop_btn_remove:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    UserSafeboxUtil.moveItem(DocListActivity.this, selectedPosition, safeboxEntities, UserSafeboxUtil.REQUEST_MOVE, safeType);
                    break;

                case R.id.pop_btn_del:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    UserSafeboxUtil.deleteItem(newFileDialog, selectedPosition, safeboxEntities);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Inflates the per-item menu, points all five buttons at the shared listener, and shows it
     * next to the pressed row.
     */
    private void showPopupMenu(View itemView, int position) {
        selectedPosition = position;
        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        View contentView = inflater.inflate(R.layout.pop_layout_editrestore, null);
        Button removeButton = (Button) contentView.findViewById(R.id.pop_btn_remove);
        Button restoreButton = (Button) contentView.findViewById(R.id.pop_btn_restore);
        Button cloudButton = (Button) contentView.findViewById(R.id.pop_btn_cloud);
        Button shareButton = (Button) contentView.findViewById(R.id.pop_btn_share);
        Button deleteButton = (Button) contentView.findViewById(R.id.pop_btn_del);
        shareButton.setOnClickListener(clickListener);
        removeButton.setOnClickListener(clickListener);
        restoreButton.setOnClickListener(clickListener);
        cloudButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        removeButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        restoreButton.setVisibility(View.VISIBLE);
        cloudButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        // Passing true makes the popup focusable. Together with a non-null background drawable,
        // this lets a touch outside the popup or the Back key dismiss it.
        popupWindow = new PopupWindow(contentView, ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // PopupPositionUtil returns an x, y pair that is applied as an offset from the window's
        // top-start corner.
        int[] location = PopupPositionUtil.getPopupLocation(itemView, contentView);
        popupWindow.showAtLocation(itemView, Gravity.START | Gravity.TOP, location[0], location[1]);
    }


    /**
     * Switches to edit mode: it hides the add controls, shows the check-all text and the action
     * bar, swaps the edit button to its finish state, and rebinds the current list so the adapter
     * draws checkboxes.
     */
    private void showEditMode() {
        adapter.editMode = true;
        titleRight.setVisibility(View.GONE);
        addLayout.setVisibility(View.GONE);
        editButton.setVisibility(View.VISIBLE);
        editBtnArea.setVisibility(View.VISIBLE);
        checkAllText.setVisibility(View.VISIBLE);
        checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
        tipInfo.setText(getResources().getString(R.string.str_choose_select_doc_default));
        Drawable finishDrawable = getResources().getDrawable(R.drawable.ic_edited);
        finishDrawable.setBounds(0, 0, finishDrawable.getMinimumWidth(), finishDrawable.getMinimumHeight());
        editButton.setCompoundDrawables(finishDrawable, null, null, null);
        editButton.setText(getResources().getString(R.string.ysx_finish));
        titleLeft.setImageResource(R.drawable.ic_close);
        actionBar.setBackgroundResource(R.drawable.bg_common_top_actionbar);
        adapter.setData(safeboxEntities);

        // Slides the action bar up from one parent height below its place (fromY 1.0 to toY 0.0)
        // over 500 ms.
        TranslateAnimation mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0f);
        mShowAction.setDuration(500);
        editBtnArea.setAnimation(mShowAction);
    }


    /**
     * Clearing the list first means uData finds no earlier entries, so no check flags carry into
     * the reload. checkedCount is zeroed before refreshCheckedCount so all the action buttons end
     * up disabled.
     */
    private void exitEditMode() {
        safeboxEntities.clear();
        checkedCount = 0;
        refreshCheckedCount();
        adapter.editMode = false;
        editBtnArea.setVisibility(View.GONE);
        editButton.setVisibility(View.VISIBLE);
        addLayout.setVisibility(View.VISIBLE);
        checkAllText.setVisibility(View.GONE);
        titleRight.setVisibility(View.VISIBLE);
        // At this point the list is empty, so this shows a count of 0; updateData at the end
        // rewrites the text with the reloaded count.
        tipInfo.setText(getResources().getString(R.string.str_Encrypted_file) + "（" + safeboxEntities.size() + "）");
        Drawable editDrawable = getResources().getDrawable(R.drawable.ic_editing);
        editDrawable.setBounds(0, 0, editDrawable.getMinimumWidth(), editDrawable.getMinimumHeight());
        editButton.setCompoundDrawables(editDrawable, null, null, null);
        editButton.setText(getResources().getString(R.string.ysx_ui_edit));
        titleLeft.setImageResource(R.drawable.ic_back_arraw);
        actionBar.setBackgroundResource(R.drawable.bg_common_actionbar);
        if (parentEntity != null) {
            titleCenter.setText(parentEntity.getItemName());
        }
        updateData();
    }

    /**
     * If fewer than all entries are checked, every entry is checked; otherwise every entry is
     * unchecked. For example, with 2 of 5 checked, checkedCount becomes 5 and all flags become
     * true; a second tap sets it to 0.
     */
    private void toggleCheckAll() {
        if (checkedCount < safeboxEntities.size()) {
            checkedCount = safeboxEntities.size();
            checkAllText.setText(getResources().getString(R.string.str_cafebox_canel));
            for (int i = 0; i < safeboxEntities.size(); i++) {
                safeboxEntities.get(i).setItemIsCheck(true);
            }
        } else {
            checkedCount = 0;
            checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
            for (int i = 0; i < safeboxEntities.size(); i++) {
                safeboxEntities.get(i).setItemIsCheck(false);
            }
        }
        // The flags were changed on the entities rather than on visible rows, so the adapter must
        // redraw every checkbox.
        adapter.notifyDataSetChanged();
        refreshCheckedCount();
    }

    /**
     * Enables the actions according to the selection: share only when exactly one entry is
     * checked, the others when at least one is. For example, with 3 checked, share is disabled
     * while restore, cloud, delete and move stay enabled.
     */
    private void refreshCheckedCount() {
        if (checkedCount > 0) {
            if (checkedCount == 1) {
                shareButton.setEnabled(true);
            } else {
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
        tipInfo.setText(getResources().getString(R.string.str_choose_select_doc) + "（" + checkedCount + "）");
        titleCenter.setText(getResources().getString(R.string.str_cafebox_chosen) + "（" + checkedCount + "）");
        // The label offers cancel once every entry is checked, and check-all otherwise.
        if (checkedCount == safeboxEntities.size()) {
            checkAllText.setText(getResources().getString(R.string.str_cafebox_canel));
        } else
            checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than Back go to the default handling. Back leaves edit mode if it is active
        // and otherwise closes the screen. Returning false does not undo either of those actions.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        super.onKeyDown(keyCode, event);
        if (adapter.editMode) {
            exitEditMode();
        } else {
            finish();
        }
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Builds the sibling path "temp" beside the last opened file and removes it recursively,
        // then reloads the list so any change made while away is shown.
        File tempFile = new File(new File(currentPath).getParent() + "/temp");

        if (tempFile.exists()) {
            FileUtil.deleteFile(tempFile, true);
        }
        updateData();
    }

    /**
     * Reloads the entries through uData, shows or hides the edit button and the count line
     * depending on whether any exist, and hands the new list to the adapter.
     */
    public void updateData() {
        safeboxEntities = uData();
        if (safeboxEntities.size() > 0) {
            editButton.setVisibility(View.VISIBLE);
            tipInfo.setVisibility(View.VISIBLE);
            tipInfo.setText(getResources().getString(R.string.str_Encrypted_file) + "（" + safeboxEntities.size() + "）");
        } else {
            editButton.setVisibility(View.GONE);
            tipInfo.setVisibility(View.INVISIBLE);
        }
        adapter.setData(safeboxEntities);
        adapter.notifyDataSetChanged();
    }

    // Reloads the entries and keeps the check state of those already listed
    public ArrayList<SafeboxEntity> uData() {
        ArrayList<SafeboxEntity> freshEntities = new ArrayList<SafeboxEntity>();
        // A null list has no earlier state to copy; otherwise the load is followed by copying
        // check flags onto the new entries.
        if (safeboxEntities == null) {
            freshEntities = UserSafeboxUtil.loadEntities(parentEntity, safeType);
        } else {
            freshEntities = UserSafeboxUtil.loadEntities(parentEntity, safeType);
            // Entries are matched by item path. For example, if "/a.doc" was checked before the
            // reload, the newly loaded entry with that path comes back checked, and entries with
            // new paths keep their loaded flag.
            for (SafeboxEntity entity : freshEntities) {
                for (SafeboxEntity dbEntity : safeboxEntities) {
                    if (entity.getItemPath().equals(dbEntity.getItemPath())) {
                        entity.setItemIsCheck(dbEntity.isItemIsCheck());
                    }
                }
            }
        }
        return freshEntities;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Only RESULT_OK results are handled; a cancelled selector or other request leaves the list
     * untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Request 1 is the document selector. Its "paths" list is added under the
                    // current folder's item path, so parentEntity must be set here.
                    ArrayList<String> paths = data.getStringArrayListExtra("paths");
                    if (paths != null && paths.size() > 0) {
                        UserSafeboxUtil.addFiles(DocListActivity.this, paths, parentEntity.getItemPath());
                    }

                    break;
                // Request 50 only leaves edit mode, which also reloads the list.
                case 50:
                    exitEditMode();
                    break;

            }
        }
    }
}

/*
 * Lists the current account's notes and lets the user open, select, delete or send them. A
 * CursorLoader over the note provider feeds NoteAdapter. onCreate must build the views and adapter
 * before refreshList starts the loader, because onLoadFinished puts its cursor into the adapter. A
 * long press switches to multi-select with that row chosen. The top menu then toggles all rows or
 * cancels, and the bottom menu deletes or sends the selection; both go through mListener. Delete
 * and send need a non-empty current account, and both end by clearing the selection and returning
 * to normal mode.
 */
package cn.drasalio.note;

import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.drasalio.android.common.IMultiSelectable;
import cn.drasalio.android.common.ScListActivity;
import cn.drasalio.android.filebrowser.TopActionMenu;
import cn.drasalio.android.trans.NoteModel;
import cn.drasalio.android.util.FileUtil;
import cn.drasalio.android.utils.FileUtils;
import cn.drasalio.note.bean.NoteInfo;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.CustomDialog;
import cn.drasalio.widget.TextActionBarItem;

import com.jalnedex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NoteListActivity extends ScListActivity<NoteInfo> implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private ActionBar mActionBar;
    // action bars
    private TextActionBarItem mMutilModeItem;

    // files list
    private TextView mBtnOffFileDelete; // down：删除本地文件
    private TextView mBtnOffFileSend; // down：发送本地文件
    private View mEmptyView; // 空列表视图
    private NoteAdapter mNoteAdapter;

    /**
     * Click handler shared by the bottom-menu and top-menu buttons, dispatching on view id.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_file_delete:
                    deleteConfirm();
                    break;
                case R.id.btn_file_send:
                    sendNotes();
                    break;
                // Button text reading select-none means every row is already selected, so true
                // clears them; any other text selects all rows.
                case R.id.btn_multi_select:
                    // 检查菜单是否为 全选/全不选
                    doSelectAll(mTopMenu.getBtnMultiSelect().getText().toString().trim().equals(getString(R.string.select_no_all)));
                    break;
                // Cancel falls through into default, which only breaks.
                case R.id.btn_multi_cancel:
                    setModel(IMultiSelectable.SelectModel.NORMAL);
                default:
                    break;
            }
        }
    };

    /**
     * Adds the text item, then makes the action bar's last child invisible, so it keeps its space
     * without showing.
     */
    private void initUIBar() {
        mActionBar = getSuActionBar();
        mMutilModeItem = getSuActionBar().newActionBarItem(TextActionBarItem.class);
        mMutilModeItem.setContentDescription(R.string.clear_notelist);
        addActionBarItem(mMutilModeItem, R.id.clear_notelist);
        mActionBar.getChildAt(mActionBar.getChildCount() - 1).setVisibility(View.INVISIBLE);
    }

    private void initUIView() {
        setTitle(getString(R.string.title_note_center));
        mEmptyView = findViewById(android.R.id.empty);
        mInfoList = (ListView) findViewById(R.id.local_note_list);
        mInfoList.setEmptyView(mEmptyView);
        mInfoList.setOnItemClickListener(this);
        mInfoList.setOnItemLongClickListener(this);
        // Starts with no cursor; rows appear once the loader delivers one.
        mNoteAdapter = new NoteAdapter(this, null);
        mInfoList.setAdapter(mNoteAdapter);
    }

    public void deleteConfirm() {

        new CustomDialog.Builder(this)
                .setTitle(R.string.file_delete)
                .setMessage(getString(R.string.offline_delete_confirm_message))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNotes();
                    }
                })
                .setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Removes the provider row by note id, then the local file at lpath.
     */
    public void deleteNote(NoteInfo note) {
        getContentResolver().delete(ContentUris.withAppendedId(NoteModel.getContentUri(), note.id), null, null);
        FileUtils.delete(note.lpath);
    }

    /**
     * With no account set nothing happens; the selection and mode stay as they are.
     */
    public void deleteNotes() {
        if (!TextUtils.isEmpty(getCurrentAccount())) {
            List<NoteInfo> selectedList = getSelected();
            for (NoteInfo info : selectedList) {
                deleteNote(info);
            }
            clearSelected();
            setModel(IMultiSelectable.SelectModel.NORMAL);
        }
    }

    // 全选
    @Override
    protected void doSelectAll(boolean isSelected) {
        if (isSelected) {
            clearSelected();
            mTopMenu.getBtnMultiSelect().setText(R.string.select_all);
        } else {
            Cursor cursor = mNoteAdapter.getCursor();
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    addSelected(new NoteInfo(cursor));
                    cursor.moveToNext();
                }
                mTopMenu.getBtnMultiSelect().setText(R.string.select_no_all);
            }
        }
        super.doSelectAll(isSelected);
    }

    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Back;
    }

    @Override
    public int getContentViewID() {
        return R.layout.yun_activity_notelist;
    }

    @Override
    public int getNeedServiceType() {
        // Bit flags joined with OR: this screen needs both the account and the action service.
        return ACCOUNT_SERVICE | ACTION_SERVICE;
    }

    /**
     * Plain-text notes open for editing through their provider URI; any other file goes to
     * FileUtil.openFile.
     */
    public void normalClick(NoteInfo note) {
        if (note.lpath.endsWith(".txt")) {
            Uri uri = ContentUris.withAppendedId(
                    NoteModel.getContentUri(),
                    note.id);
            Intent intent = new Intent(Intent.ACTION_EDIT, uri);
            startActivity(intent);
        } else {
            FileUtil.openFile(new File(note.lpath), this, 3);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUIBar();
        initUIView();
        refreshList();
        setModel(IMultiSelectable.SelectModel.NORMAL);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri = NoteModel.getContentUri();
        CursorLoader loader = new CursorLoader(
                this,
                baseUri,
                null,
                String.format("%s=? ", "account"),
                new String[]{getCurrentAccount()},
                "_ID DESC"
        );
        loader.setUpdateThrottle(2000);
        return loader;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // changeCursor(null) closes the last cursor the adapter holds.
        mNoteAdapter.changeCursor(null);
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        return false;
    }

    @Override
    public boolean onHandleLeftActionBarItemClick(int type) {
        // Only type -1 finishes; every type is reported as handled.
        if (type == -1) {
            finish();
        }
        return true;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // changeCursor closes the previous cursor; the empty view is then refreshed from the new
        // row count.
        mNoteAdapter.changeCursor(data);
        showEmptyView();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // swapCursor leaves closing to the loader, which owns the data being reset.
        mNoteAdapter.swapCursor(null);
    }

    @Override
    protected void onMultiSelectItemClick(AdapterView<?> parent, View view,
                                          int position, long id) {
        // The list's item at a position is the adapter's cursor moved to that row. The icon is
        // repainted in place right away, then the selection is updated.
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return;
        }
        NoteInfo noteInfo = new NoteInfo(cursor);
        if (isSelectedContains(noteInfo)) {
            ImageView selectImage = ((ImageView) view
                    .findViewById(R.id.file_multi_operation));
            selectImage.setImageResource(R.drawable.yun_icon_file_unchecked);
            removeSelected(noteInfo); // 从选中项中删除file
        } else {
            ImageView selectImage = ((ImageView) view
                    .findViewById(R.id.file_multi_operation));
            selectImage.setImageResource(R.drawable.yun_icon_file_checked);
            addSelected(noteInfo); // 向选中项中添加file
        }
    }

    @Override
    protected void onMultiSelectStateChanged() {
        int count = getSelected().size();
        if (getModel() == IMultiSelectable.SelectModel.MULTISELECT) {
            mTopMenu.getTitleMultiSelectCont().setText(
                    getString(R.string.selected_files_size, count));
            int adSize = getSelected().size();
            mTopMenu.getTitleMultiSelectCont().setText(
                    getString(R.string.selected_files_size, adSize));
            if (adSize <= 0) {
                mBtnOffFileDelete.setEnabled(false);
                mBtnOffFileSend.setEnabled(false);
            } else {
                mBtnOffFileDelete.setEnabled(true);
                mBtnOffFileSend.setEnabled(true);
            }
        }
        mNoteAdapter.notifyDataSetChanged();
        super.onMultiSelectStateChanged();
    }

    @Override
    protected void onNormalItemClick(AdapterView<?> parent, View view,
                                     int position, long id) {
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return;
        }
        normalClick(new NoteInfo(cursor));
    }

    @Override
    protected boolean onNormalItemLongClick(AdapterView<?> parent, View view,
                                            int position, long id) {
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        NoteInfo mNoteInfo = new NoteInfo(cursor); // 创建新的NoteInfo对象
        clearSelected(); // 清空选中项
        addSelected(mNoteInfo); // 要加入当前项
        setModel(IMultiSelectable.SelectModel.MULTISELECT);
        return true;
    }

    @Override
    protected void refreshList() {
        // initLoader with id 0 reuses an existing loader and its data instead of restarting it, so
        // repeated calls do not requery.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Builds one File per selected note's lpath and sends them all in a single FileUtil.sendFile
     * call.
     */
    public void sendNotes() {
        if (!TextUtils.isEmpty(getCurrentAccount())) {
            List<NoteInfo> mSelectedList = getSelected();
            ArrayList<File> fileList = new ArrayList<>();
            for (NoteInfo info : mSelectedList) {
                String path = info.lpath;
                fileList.add(new File(path));
            }
            FileUtil.sendFile(this, fileList);
            clearSelected();
            setModel(IMultiSelectable.SelectModel.NORMAL);
        }
    }

    @Override
    protected void showBottomMenu() {
        LinearLayout linearLayout = (LinearLayout) ViewGroup.inflate(this, R.layout.yun_bar_bottom_action_tran, null);
        // 创建bottombar
        int height = (int) getResources().getDimension(
                R.dimen.list_item_height);
        mBottomMenu = new PopupWindow(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, height);
        mBottomMenu.setAnimationStyle(R.style.AnimBottom);
        mBottomMenu.showAtLocation(getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // 初始化
        mBtnOffFileDelete = (TextView) linearLayout.findViewById(R.id.btn_file_delete);
        // 发送：用于发送text文件
        mBtnOffFileSend = (TextView) linearLayout.findViewById(R.id.btn_file_send);
        mBtnOffFileSend.setVisibility(View.VISIBLE);

        mBtnOffFileDelete.setOnClickListener(mListener);
        mBtnOffFileSend.setOnClickListener(mListener);
    }

    protected void showEmptyView() {
        // Shows the note_null message in the empty view when the adapter has no rows.
        showEmptyView(mEmptyView, R.id.empty_message,
                (mNoteAdapter.getCount() == 0), R.string.note_null);
    }

    @Override
    protected void showTopMenu() {
        int height = (int) getResources().getDimension(
                R.dimen.gd_action_bar_height);
        mTopMenu = new TopActionMenu(this, mInfoList, height, mListener);
        mTopMenu.show();
        super.showTopMenu();
    }
}

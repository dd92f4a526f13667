/*
 * Shows the user's favorite files in a pull-to-refresh list, and opens or acts on them through the
 * shared file-browser base activity. When the favorites service connects, and on each pull,
 * refreshList asks that service for the favorites. Its callback refills two structures: mFiles,
 * which maps each fid to its FileInfo, and mFileFids, the ordered fid list handed to
 * FavoriteListAdapter. The adapter resolves each row's fid back through getSFileInfoByFid, so both
 * structures must be refilled together before the adapter is notified. Tapping a row first points
 * the current-directory fields at the favorite's own location, then opens folders in
 * FileBrowserActivity and files through the base class.
 */
package cn.drasalio.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.format.DateUtils;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.common.IMultiSelectable;
import cn.drasalio.android.config.ComContents;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filebrowser.activity.FileBrowserActivity;
import cn.drasalio.android.filebrowser.activity.FileBrowserBasicActivity;
import cn.drasalio.android.filebrowser.listen.FileClickListener;
import cn.drasalio.android.filebrowser.util.FileIconHelper;
import cn.drasalio.android.filebrowser.util.ModelHelper;
import cn.drasalio.android.filesync.FileModel;
import cn.drasalio.android.group.GroupModel;
import cn.drasalio.android.log.Log;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.TextActionBarItem;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drasalio.client.exception.DrasalioException;
import com.jalnedex.R;

import java.util.ArrayList;
import java.util.List;

public class FavoriteBrowserActivity extends FileBrowserBasicActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

    private View mEmptyView;
    /**
     * Favorite files keyed by fid; the adapter reads each row's file from here.
     */
    private LongSparseArray<FileInfo> mFiles;
    /**
     * Fids in the order the server returned them. This list was given to the adapter, so it is
     * cleared and refilled in place, never replaced.
     */
    private List<Long> mFileFids;
    private FavoriteListAdapter mAdapter;
    private PullToRefreshListView mPullListView;

    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Back;
    }

    @Override
    public int getContentViewID() {
        return R.layout.yun_activity_favorite;
    }

    /**
     * Must run after super.onCreate has set the content view, since it looks up views from that
     * layout. The base class's mInfoList becomes the ListView inside the pull-to-refresh wrapper,
     * so this activity receives its item clicks.
     */
    private void initUI() {
        setTitle(getString(R.string.my_favorite));
        mPullListView = findViewById(R.id.favorite_list);
        mEmptyView = findViewById(android.R.id.empty);
        mPullListView.setOnRefreshListener(this);
        mPullListView.setScrollingWhileRefreshingEnabled(true);
        mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mInfoList = mPullListView.getRefreshableView();
        mInfoList.setEmptyView(mEmptyView);
        mFiles = new LongSparseArray<>();
        mFileFids = new ArrayList<>();
        mAdapter = new FavoriteListAdapter(this, mFileFids);
        mInfoList.setAdapter(mAdapter);


        mInfoList.setOnItemClickListener(this);
    }

    /**
     * A move result reads the destination gid and fid, each 0 when absent, runs doMove and returns
     * to normal mode. A cancel leaves multi-select mode only if it was active.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && intent != null) {
            long destMoveGid;
            long destMoveParent;
            switch (requestCode) {
                case ComContents.MOVE_FILE_REQUEST_CODE:
                    destMoveGid = intent.getLongExtra("dest_move_gid", 0L);
                    destMoveParent = intent.getLongExtra("dest_move_fid", 0L);
                    Log.i(TAG, "destMoveGid = " + destMoveGid + "|destMoveParent = " + destMoveParent);
                    doMove(destMoveGid, destMoveParent);
                    setModel(IMultiSelectable.SelectModel.NORMAL);
                    break;
                case ComContents.SHARE_FILE_REQUEST_CODE:
                    onShareDone(intent.getExtras());
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (getModel() == IMultiSelectable.SelectModel.MULTISELECT) {
                setModel(IMultiSelectable.SelectModel.NORMAL);
            }
        }
    }

    /**
     * mFileClickListener is set here; the adapter attaches this same listener to each row's action
     * buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFileClickListener = new FileClickListener(this);
        TextActionBarItem view = getSuActionBar().newActionBarItem(TextActionBarItem.class);
        view.setContentDescription("");
        addActionBarItem(view, 0);


        getSuActionBar().getChildAt(getSuActionBar().getChildCount() - 1).setVisibility(View.INVISIBLE);

        initUI();
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        return false;
    }

    @Override
    public boolean onHandleLeftActionBarItemClick(int position) {
        finish();
        return true;
    }


    @Override
    protected void refreshDataStart() {

    }

    @Override
    protected void refreshDataFailed() {

    }

    @Override
    protected void refreshDataFailed(String errMsg) {

    }

    @Override
    protected void refreshDataSuccess() {

    }

    @Override
    protected void onMultiSelectItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected boolean onNormalItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    /**
     * Each adapter item is a fid, so the row's item is a Long that is looked up in mFiles.
     */
    @Override
    protected void onNormalItemClick(AdapterView<?> parent, View view, int position, long id) {
        Long fid = (Long) parent.getItemAtPosition(position);
        FileInfo file = getSFileInfoByFid(fid);
        normalItemClick(file);
    }

    /**
     * Gid 0 selects part 1 and any other gid selects part 2. Folders then open in a new
     * FileBrowserActivity with a bundle that describes them, and other files go to doOpenFile.
     */
    private void normalItemClick(FileInfo info) {
        mCurrentSFileInfo = info;
        mCurrentDirGid = mCurrentSFileInfo.gid;
        mCurrentDirFid = mCurrentSFileInfo.parent;
        mSelectPart = mCurrentDirGid == 0 ? 1 : 2;

        if (FileInfo.isFolder(info.attr)) {
            Intent intent = new Intent(this, FileBrowserActivity.class);
            if (mCurrentSFileInfo != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("select_part", mCurrentSFileInfo.gid == 0 ? 1 : 2);
                bundle.putLong("current_gid", mCurrentSFileInfo.gid);
                bundle.putLong("current_fid", mCurrentSFileInfo.fid);
                bundle.putLong("current_parent", getFileParent(mCurrentSFileInfo.fid, mCurrentSFileInfo.parent));
                bundle.putString("current_name", mCurrentSFileInfo.name);
                bundle.putBoolean("show_group_root", false);

                // The group type is added only for part 2 when the group is found; any type other
                // than "1" is sent as "0".
                if (mSelectPart == 2) {
                    GroupModel group = ModelHelper.getGroupByGid(this, mCurrentSFileInfo.gid);
                    if (group != null) {
                        bundle.putString("group_type", "1".equals(group.getType()) ? "1" : "0");
                    }
                }
                intent.putExtras(bundle);
            }
            startActivity(intent);
        } else {
            // For pictures, every favorite is put into extras under "extraFiles". LongSparseArray
            // keeps its keys sorted, so this list is in ascending fid order, not in the on-screen
            // order.
            clearSelected();
            if (FileIconHelper.openPictureValiable(mCurrentSFileInfo.name)) {
                if (extras == null) {
                    extras = new Bundle();
                }
                ArrayList<FileInfo> files = new ArrayList<>();
                for (int i = 0; i < mFiles.size(); i++) {
                    files.add(mFiles.valueAt(i));
                }
                extras.putParcelableArrayList("extraFiles", files);
            }
            doOpenFile(mCurrentSFileInfo, this);
        }
    }

    /**
     * Clears the low 32 bits of fid and compares the result with parent. For fid 0x500000007 the
     * cleared value is 0x500000000: a parent equal to that gives 0, and any other parent is
     * returned unchanged.
     */
    protected long getFileParent(long fid, long parent) {
        long groupId = (fid >> Integer.SIZE) << Integer.SIZE;
        if (groupId == parent) {
            return 0L;
        }
        return parent;
    }

    public FileInfo getSFileInfoByFid(Long fid) {
        FileInfo info = mFiles.get(fid);
        if (info == null) {
            return null;
        }
        return info;
    }


    /**
     * The loading message appears only while nothing is loaded, so a pull over existing rows keeps
     * them on screen. On success updateUI replaces both structures; on failure it shows a toast
     * with the error text. In both cases it ends the pull animation.
     */
    @Override
    public void refreshList() {
        showEmptyView(mEmptyView, R.id.empty_message, mFiles.size() == 0, R.string.loading);
        try {
            mFavoritesActionService.listFromFavorites(getCurrentAccount(), new BasicCallback(this) {
                @Override
                protected void doInBackgroundSync(Result result) {
                    super.doInBackgroundSync(result);
                }

                @Override
                protected void updateUI(Result result) {
                    if (result.isSuccess()) {
                        ArrayList<FileInfo> fileInfos = result.getBundle().getParcelableArrayList("files");
                        // Both structures are cleared and filled together so they stay in step. A
                        // null "files" list leaves them empty, which shows the empty-folder
                        // message.
                        mFiles.clear();
                        mFileFids.clear();
                        if (fileInfos != null) {
                            for (FileInfo info : fileInfos) {
                                mFiles.put(info.fid, info);
                                mFileFids.add(info.fid);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        showEmptyView(mEmptyView, R.id.empty_message, mFiles.size() == 0, R.string.empty_folder);
                    } else {
                        showMsgToast(getString(R.string.load_err) + ": " + DrasalioException.getErrorText(result.getError()));
                    }
                    mPullListView.onRefreshComplete();
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first load waits for this key because refreshList calls mFavoritesActionService; other
     * keys only reach the base class.
     */
    @Override
    protected void onServiceConnected(int key) {
        super.onServiceConnected(key);
        if (FAVORITES_SERVICE == key) {
            refreshList();
        }
    }

    /**
     * Stamps the pull header with the current date and time, abbreviated, then reloads.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        refreshList();
    }

    /**
     * After the base class shows the panel, the gid, fid and part are recomputed from
     * mCurrentSFileInfo as in normalItemClick, so the current directory follows the file whose
     * panel is open.
     */
    @Override
    public void showFileMultiOperationPan(View fileOptBtnLayout, FileModel model, ImageView fileOptBar) {
        super.showFileMultiOperationPan(fileOptBtnLayout, model, fileOptBar);
        mCurrentDirGid = mCurrentSFileInfo.gid;
        mCurrentDirFid = mCurrentSFileInfo.parent;
        mSelectPart = mCurrentDirGid == 0 ? 1 : 2;
    }
}

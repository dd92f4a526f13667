/*
 * Shows picture files as a full-screen, swipeable gallery with buttons to share, delete, download
 * or play them as a slideshow. The list comes from one of two sources: a file list left in
 * ExtraObjects.extras, filtered to picture names, or a CursorLoader query on the current file's
 * parent folder, paged by limit and offset. Both paths fill mFileUrlList and mPictureInfoList in
 * the same order, so one index names the same picture in each. mInitIndex tracks the shown page.
 * Each page change fetches the file's local path into mPathMap, which the download button needs
 * before it can run.
 */
package cn.drasalio.android.activity;

import android.app.Dialog;
import android.app.LoaderManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LongSparseArray;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.drasalio.android.FileReq;
import cn.drasalio.android.Result;
import cn.drasalio.android.basic.Action;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.basic.SwipeBackBasicActivity;
import cn.drasalio.android.config.AppConfig;
import cn.drasalio.android.config.ComContents;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filebrowser.util.FileAclRight;
import cn.drasalio.android.filebrowser.util.FileIconHelper;
import cn.drasalio.android.filebrowser.util.FileOptDialogBuilder;
import cn.drasalio.android.filesync.FileModel;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.share.ShareAuth;
import cn.drasalio.android.share.ShareInfo;
import cn.drasalio.android.trans.TransInfo;
import cn.drasalio.android.util.FileUtil;
import cn.drasalio.android.util.ImageUtil;
import cn.drasalio.android.util.PathUtil;
import cn.drasalio.android.util.ScWebUtil;
import cn.drasalio.android.utils.DateUtils;
import cn.drasalio.effect.ViewPagerScroller;
import cn.drasalio.effect.transformers.ZoomOutPageTransformer;
import cn.drasalio.others.ExtraObjects;
import cn.drasalio.share.ShareOnWebActivity;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.CustomDialog;
import cn.drasalio.widget.HackyViewPager;
import cn.drasalio.widget.ImagePagerAdapter;

import com.bumptech.glide.load.model.GlideUrl;
import com.jalnedex.R;
import com.jalnedex.util.LoadingDialogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Activity that owns the gallery pager and acts as its page listener, click handler and cursor
 * loader callback, so all list and index state lives here.
 */
public class PictureGalleryActivity extends SwipeBackBasicActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Intent extra key for a start index.
     */
    public static final String INDEX_KEY = "index";
    private static final String TAG = "PictureGalleryActivity";
    /**
     * Index of the page shown now. It starts as the current file's position and then follows page
     * changes and the slideshow's result.
     */
    private int mInitIndex = 0;
    /**
     * Local file paths keyed by fid, filled by getFileDownloadPath and read by the download
     * button.
     */
    private LongSparseArray<String> mPathMap;
    private String mCacheRootPath;
    private TextView mTitle, mPicCount;
    /**
     * Image URLs handed to the pager adapter, kept at the same indexes as mPictureInfoList.
     */
    private ArrayList<GlideUrl> mFileUrlList;
    private ArrayList<FileInfo> mPictureInfoList;

    private ImagePagerAdapter mGalleryAdapter;
    private FileInfo mCurrentFileInfo;
    private HackyViewPager mViewPager;
    private View mActionBar;
    /**
     * Request code for the slideshow, matched in onActivityResult to restore the page it stopped
     * on.
     */
    private final int REQUEST_SLIDE_IMAGE = 1;
    /**
     * Loading dialog, created lazily by refreshList and dismissed when the cursor result is
     * handled.
     */
    private Dialog dialog = null;

    /**
     * Latest cursor from the loader, stored here so the handler can read it.
     */
    private Cursor data = null;

    /**
     * Row count and start row of the folder query; initData overwrites both from the intent
     * extras.
     */
    private int limit = 100;      //  缓存图片索引数目
    private int offset = 0;

    @Override
    public int getContentViewID() {
        return R.layout.yun_activity_picture_gallery;
    }

    //   视图切换效果
    private void resetTransformer() {
        // The second argument of setPageTransformer is reverse drawing order, so a page moves over
        // the next one while it zooms out.
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        //  设置切换时长
        ViewPagerScroller scroller = new ViewPagerScroller(this);
        // Stretches a page change to 1000 ms so the zoom effect can be seen.
        scroller.setScrollDuration(1000);
        scroller.initViewPagerScroll(mViewPager);
        ((TextView) findViewById(R.id.btn_play)).setText(getString(R.string.play_as_ppt));
    }

    /**
     * Binds the URL list to a new adapter, opens the start page and syncs the title and the
     * "n/total" counter. It then wires clicks to show or hide the overlay. It runs again after
     * each cursor load, which replaces the adapter.
     */
    private void setUpViewPager() {
        mGalleryAdapter = new ImagePagerAdapter(this);
        mGalleryAdapter.setData(mFileUrlList);
        mViewPager.setAdapter(mGalleryAdapter);
        // The index must be set after the adapter, since the pager can only move to pages its
        // adapter has.
        mViewPager.setCurrentItem(mInitIndex, true);

        mTitle.setText(mCurrentFileInfo.name);
        setTitle(mCurrentFileInfo.name);

        mViewPager.addOnPageChangeListener(this);
        // Worked example: mInitIndex 2 with 10 pictures shows "3/10".
        mPicCount.setText(String.format(Locale.CHINESE, "%d/%d", mInitIndex + 1, mPictureInfoList.size()));

        mGalleryAdapter.setOnItemClickListener(new ImagePagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                toggleMenuVisible();
            }
        });

        resetTransformer();
        // Swipe-back is on only for the first page, so on later pages a horizontal drag turns the
        // pager instead of closing the activity.
        setSwipeBackEnable(mInitIndex == 0);
    }

    /**
     * Shows or hides the counter, bottom menu and action bar together with a fade. The action
     * bar's visibility is set after the branch, so all three always end up in the same state.
     */
    private void toggleMenuVisible() {
        View menuView = findViewById(R.id.gallery_menu);
        int visibility;
        if (menuView.getVisibility() == View.VISIBLE) {
            visibility = View.GONE;
            mPicCount.setVisibility(visibility);
            menuView.setAnimation(AnimationUtils.loadAnimation(PictureGalleryActivity.this, android.R.anim.fade_out));
            menuView.setVisibility(visibility);
            mActionBar.setAnimation(AnimationUtils.loadAnimation(PictureGalleryActivity.this, android.R.anim.fade_out));
        } else {
            visibility = View.VISIBLE;
            mPicCount.setVisibility(visibility);
            menuView.setAnimation(AnimationUtils.loadAnimation(PictureGalleryActivity.this, android.R.anim.fade_in));
            mActionBar.setAnimation(AnimationUtils.loadAnimation(PictureGalleryActivity.this, android.R.anim.fade_in));
            menuView.setVisibility(visibility);
        }
        mActionBar.setVisibility(visibility);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Per-account cache folder under which download paths in mPathMap are built.
        mCacheRootPath = PathUtil.getInstance().getRootPath(getCurrentAccount());
        mViewPager = findViewById(R.id.viewer);
        //  让ViewPager创建时产生3个页面,这样可以确保滑动时数据无缝切换
        mViewPager.setOffscreenPageLimit(1);
        mPicCount = findViewById(R.id.pic_count);
        mActionBar = findViewById(R.id.action_bar);
        // Views must be found before initData, which writes the title into mTitle.
        mTitle = findViewById(R.id.action_bar_title);

        View btnBack = findViewById(R.id.btn_back);
        View btnPlay = findViewById(R.id.btn_play);

        btnBack.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        // initData reads the intent first, because fullFillData returns at once when no current
        // file was read.
        initData();
        fullFillData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onHandleLeftActionBarItemClick(int position) {
        return true;
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        mPictureInfoList = new ArrayList<>();
        mPathMap = new LongSparseArray<>();
        mFileUrlList = new ArrayList<>();
        // The current file is required. When it is missing a toast is shown and fullFillData()
        // returns without loading.
        mCurrentFileInfo = bundle.getParcelable("file");
        // getInt yields 0 for a missing key, which replaces the initial 100 in limit.
        limit = bundle.getInt("limit");
        offset = bundle.getInt("offset");
        if (mCurrentFileInfo == null) {
            showMsgToast(getString(R.string.web_view_file_failed));
            return;
        }
        mTitle.setText(mCurrentFileInfo.name);
        setTitle(mCurrentFileInfo.name);
        // Seeds the list with the current file so it has one entry before a full list arrives.
        mPictureInfoList.add(mCurrentFileInfo);
    }

    /**
     * Loads the gallery list. If another screen left a file list in ExtraObjects.extras, that list
     * is used at once. Otherwise the folder is queried in the background through refreshList.
     */
    private void fullFillData() {
        if (mCurrentFileInfo == null) {
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Stores the screen size in inherited fields before any thumbnail URL is built.
        SCREEN_WIDTH = dm.widthPixels;
        SCREEN_HEIGHT = dm.heightPixels;
        if (ExtraObjects.extras != null) {
            ArrayList<FileInfo> list = ExtraObjects.extras.getParcelableArrayList("extraFiles");
            mFileUrlList.clear();
            // Both lists are cleared before the empty check. An empty or missing list therefore
            // leaves no pictures and no pager set up.
            mPictureInfoList.clear();
            if (list == null || list.isEmpty())
                return;
            int index = 0;
            for (FileInfo info : list) {
                // Entries whose names fail the picture check are skipped and do not count toward
                // index. Example: for [a.jpg, b.txt, c.png] with c as current, mInitIndex becomes
                // 1.
                if (!FileIconHelper.openPictureValiable(info.name))
                    continue;
                if (info.fid == mCurrentFileInfo.fid) {
                    mInitIndex = index;
                }
                GlideUrl url = ImageUtil.getFullScreenThumbUrl(this, info);
                mFileUrlList.add(url);
                mPictureInfoList.add(info);
                index++;
            }
            setUpViewPager();
            // Clears the shared list so it is not read again by a later gallery.
            ExtraObjects.extras = null;
        } else {
            refreshList();
        }
    }

    /**
     * Builds the loader from the keys the handler's message 1 puts in args. The URI, selection and
     * sort order all come from there, with a null projection for all columns.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = args.getParcelable("load_data_uri");
        String selection = args.getString("load_data_selection");
        String[] selectionArgs = args.getStringArray("load_data_selection_args");
        String sortOrder = args.getString("load_data_order");
        CursorLoader cursorLoader = new CursorLoader(this, uri, null, selection, selectionArgs, sortOrder);
        // Delivers updates no more than once every 2000 ms when the data keeps changing.
        cursorLoader.setUpdateThrottle(2000);
        return cursorLoader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        this.data = data;
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


    /**
     * Handles two messages. Message 1 starts the folder query. Message 0 turns the loaded cursor
     * into the picture list. The handler is created with the activity, so both messages run on the
     * thread that built it.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The loading dialog from refreshList is dismissed whether or not rows came
                    // back.
                    if (dialog != null)
                        dialog.dismiss();
                    if (data != null) {
                        // An empty cursor leaves the current lists and pager as they were.
                        if (data.getCount() > 0) {
                            ArrayList<FileInfo> list = new ArrayList<>();
                            mFileUrlList.clear();
                            data.moveToFirst();
                            while (!data.isAfterLast()) {
                                // Each row becomes a FileModel and then a FileInfo, with the URL
                                // added alongside so the two lists stay aligned.
                                FileModel targetFileModel = new FileModel(data);
                                FileInfo target = new FileInfo(targetFileModel);
                                list.add(target);
                                GlideUrl url = ImageUtil.getFullScreenThumbUrl(PictureGalleryActivity.this, target);
                                mFileUrlList.add(url);
                                if (target.fid == mCurrentFileInfo.fid) {
                                    // The current file's index is its position in the new list,
                                    // minus one because it was just added.
                                    mInitIndex = list.size() - 1;
                                }
                                data.moveToNext();
                            }
                            mPictureInfoList.clear();
                            mPictureInfoList.addAll(list);
                            setUpViewPager();
                        }
                    } else {
                        Log.i(TAG, "data == null");
                    }
                    break;
                case 1:
                    // Query URI for the current file's parent folder in its group.
                    Uri uri = FileReq.generateUri(mCurrentFileInfo.gid, mCurrentFileInfo.parent, 0L, 1, 1, 1, FileReq.ActionRule.AUTO, true);
                    LoaderManager loaderManager = getLoaderManager();
                    Bundle args = new Bundle();
                    Log.i(TAG, "refresh uri = " + uri.toString());
                    args.putParcelable("load_data_uri", uri);
                    // Uses the saved sort setting, or a name sort when the setting is empty.
                    String order = AppConfig.Settings.getFileSort().isEmpty() ? FileUtil.getFileDescSortStringByKey("name") :
                            AppConfig.Settings.getFileSort();
                    // Paging is added to the sort clause. Example: with limit 100 and offset 0 the
                    // order becomes "<sort> limit 100 offset 0".
                    args.putString("load_data_order", order + " limit " + limit + " offset " + offset);
                    // Matches only names ending in one of five image extensions.
                    String selection = "name like '%.bmp' or name like '%.jpg' or name like '%.png' or name like '%.gif' or name like '%.jpeg'";
                    if (!TextUtils.isEmpty(selection)) {
                        args.putString("load_data_selection", selection);
                    }
                    // restartLoader drops any earlier loader with id 0, so each refresh runs a new
                    // query with these args.
                    loaderManager.restartLoader(0, args, PictureGalleryActivity.this);
                    break;
            }
        }

        ;
    };


    /**
     * Shows the loading dialog and posts message 1 to start the query. Message 0 later dismisses
     * the dialog.
     */
    public void refreshList() {
        if (dialog == null) {
            dialog = LoadingDialogUtil.createLoadingDialog(this);
        }
        dialog.show();
        handler.sendEmptyMessage(1);
    }


    //  删除当前显示的图片
    private void doDelete(final FileInfo fileInfo) {
        try {
            // The URL is built before the call so the callback can find the deleted file's
            // position by URL.
            final GlideUrl url = ImageUtil.getFullScreenThumbUrl(this, fileInfo);
            mActionService.delete(getCurrentAccount(), fileInfo.gid, fileInfo.fid, false, new BasicCallback(this) {
                @Override
                protected void updateUI(Result result) {
                    // Both lists drop the entry at the same index, so the pages after it still
                    // match their files.
                    if (mFileUrlList.contains(url)) {
                        // The index is read before the URL is removed, and the info entry at that
                        // index is removed with it.
                        mPictureInfoList.remove(mFileUrlList.indexOf(url));
                        mFileUrlList.remove(url);
                        mGalleryAdapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the action service for the file's name under the account cache folder and stores the
     * full path in mPathMap. A result with no file name stores nothing.
     */
    private void getFileDownloadPath(final FileInfo fileInfo) {
        try {
            final String finalPath = mCacheRootPath;
            // fid is captured now, so the path is filed under the requested file even if the user
            // has moved on.
            final long fid = fileInfo.fid;
            mActionService.getFilePath(getCurrentAccount(), fileInfo.gid, fileInfo.fid, new BasicCallback(this) {
                @Override
                protected void doInBackgroundSync(Result result) {
                    if (result.isSuccess()) {
                        String fileName = result.getBundle().getString("file");
                        if (fileName == null) {
                            return;
                        }
                        File file = new File(finalPath, fileName);
                        String path = file.getAbsolutePath();
                        mPathMap.put(fid, path);
                    }
                }

                @Override
                protected void updateUI(Result result) {
                    if (!result.isSuccess()) {
                        Throwable throwable = result.getError();
                        // Only failures reach the UI. A success shows nothing, and the path is
                        // simply there for the next download tap.
                        showMsgToast("文件信息获取失败:" + throwable.getMessage());
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_bottom_share:
                // Sharing needs the share right in the current file's ACL bits. Without it, only a
                // toast is shown.
                if (!FileAclRight.isHasShareRight(mCurrentFileInfo.right)) {
                    showMsgToast(getString(R.string.access_deny_share));
                } else {
                    ShareAuth auth = new ShareAuth();
                    auth.type = 0;
                    // 604800000 ms is 7 days, so the share link's default expiry is one week from
                    // now.
                    auth.expires = System.currentTimeMillis() + 604800000L;
                    Intent intent = new Intent(PictureGalleryActivity.this, ShareOnWebActivity.class);
                    String urlString = ScWebUtil.getCurrentHost(this) + "/web/wap/editShare.html";
                    Map<String, String> maps = new HashMap<>();
                    maps.put("fids", String.valueOf(mCurrentFileInfo.fid));
                    maps.put("type", auth.type + "");
                    maps.put("expires", auth.expires + "");
                    // Opens the share editor page with fids, type and expires as GET parameters.
                    // The result comes back through onActivityResult to onShareDone.
                    String pageUrl = ScWebUtil.buildHttpGetUrl(urlString, maps);
                    intent.putExtra("page_url", pageUrl);
                    startActivityForResult(intent, ComContents.SHARE_FILE_REQUEST_CODE);
                }
                break;
            case R.id.btn_bottom_delete:
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(R.string.file_delete).setMessage(getResources()
                        .getString(R.string.delete_confirm_message)).setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion needs a current account. It always targets the file on
                                // the page shown when OK is pressed.
                                if (!TextUtils.isEmpty(getCurrentAccount())) {
                                    doDelete(mCurrentFileInfo);
                                } else {
                                    showMsgToast(getString(R.string.delete_failed));
                                }
                            }
                        }).setNegativeButton(R.string.cancel, null);
                builder.show();
                break;
            case R.id.btn_download_image:
                final TransInfo[] transItems = new TransInfo[1];
                // A one-item transfer list describing the current file for the download service.
                transItems[0] = new TransInfo(mCurrentFileInfo.gid, mCurrentFileInfo.fid,
                        mCurrentFileInfo.parent, mCurrentFileInfo.s_mtime, mCurrentFileInfo.name, false);
                String path = mPathMap.get(mCurrentFileInfo.fid);
                // With no known path yet, a lookup is started and the user is asked to try again
                // once it has arrived.
                if (TextUtils.isEmpty(path)) {
                    getFileDownloadPath(mCurrentFileInfo);
                    showMsgToast("信息获取中，请稍候重试");
                } else {
                    // Shows the duplicate-download confirmation for the target file and passes the
                    // chosen file on to onDone.
                    FileOptDialogBuilder.showFileDuplicateDownloadConfirmDlg(this, new File(path), new Action<File>() {
                        @Override
                        public void onDone(File destFile) {
                            try {
                                // The task is queued into the folder that holds the chosen file,
                                // not into the file path itself.
                                mTransService.addDownloadTask(getCurrentAccount(), mCurrentFileInfo.gid,
                                        transItems, destFile.getParent(), false, new BasicCallback(PictureGalleryActivity.this) {
                                            @Override
                                            protected void updateUI(Result result) {
                                                if (result.isSuccess()) {
                                                    showMsgToast(getString(R.string.message_add_task_success));
                                                } else {
                                                    showMsgToast(getString(R.string.message_add_downloadtask_fail));
                                                }
                                            }
                                        });
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;
            case R.id.btn_play:
                Intent intent = new Intent(PictureGalleryActivity.this, ImageSliderActivity.class);
                Bundle bundle = new Bundle();
                // The slideshow gets the whole list and the current index, and returns the index
                // it ended on.
                bundle.putParcelableArrayList("files", mPictureInfoList);
                bundle.putInt("index", mInitIndex);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_SLIDE_IMAGE);
                // Fades the slideshow in, with no exit animation for this screen.
                overridePendingTransition(android.R.anim.fade_in, 0);
                break;
            default:
                break;
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The index is stored before the bounds check, so swipe-back state follows the page even
        // outside the list.
        mInitIndex = position;
        if (position < mPictureInfoList.size()) {
            mPicCount.setText(String.format(Locale.CHINESE, "%d/%d", position + 1, mPictureInfoList.size()));
            mCurrentFileInfo = mPictureInfoList.get(position);
            if (mCurrentFileInfo != null) {
                mTitle.setText(mCurrentFileInfo.name);
                setTitle(mCurrentFileInfo.name);
                // Fetches the path of each newly shown picture so the download button has it
                // ready.
                getFileDownloadPath(mCurrentFileInfo);
            }
        }
        setSwipeBackEnable(mInitIndex == 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are ignored.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case ComContents.SHARE_FILE_REQUEST_CODE:
                    Bundle bundle = data.getExtras();
                    onShareDone(bundle);
                    break;
                case REQUEST_SLIDE_IMAGE:
                    mInitIndex = data.getIntExtra("index", mInitIndex);
                    // Moves to the picture the slideshow ended on. If the key is missing, the
                    // current index is kept.
                    mViewPager.setCurrentItem(mInitIndex, true);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Empty;
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem actionBarItem, int position) {
        return false;
    }


    @Override
    public int getNeedServiceType() {
        // Bit flags joined with OR: account, action, transfer and view services.
        return ACCOUNT_SERVICE | ACTION_SERVICE | TRANSPORT_SERVICE | VIEW_SERVICE;
    }

    /**
     * Turns a finished share into a message, copies it to the clipboard and opens the send
     * chooser. The message holds the user's nickname and link text, then the URL, then the
     * password and expiry date when they are not empty. Nothing happens when the result has no
     * share_info.
     */
    protected void onShareDone(Bundle data) {
        Log.i(TAG, "onShareDone");
        Bundle bundle = data;
        ShareInfo shareInfo = bundle.getParcelable("share_info");
        if (shareInfo != null) {
            final String shareFileName = shareInfo.mShareName;
            final String shareUrl = shareInfo.mShareUrl;
            String expireTime = DateUtils.formatDateString(shareInfo.mShareAuth.expires);
            String sharePass = shareInfo.mSharePass;

            StringBuilder sb = new StringBuilder();
            sb.append(getUserNickName()).append(" ");
            sb.append(getString(R.string.download_link_completed, getString(R.string.app_name), shareFileName)).append("\n");
            sb.append(shareUrl);
            if (!TextUtils.isEmpty(sharePass))
                sb.append("\n").append(getString(R.string.download_link_pass)).append(sharePass);
            if (!TextUtils.isEmpty(expireTime))
                sb.append("\n").append(getString(R.string.manager_link_limteTime)).append(": ").append(expireTime);
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("share_msg", sb);
            clipboard.setPrimaryClip(clip);
            showMsgToast(getString(R.string.manager_copylink_success));

            // The same text is offered to other apps as plain text.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
            startActivity(Intent.createChooser(intent, getString(R.string.link_send)));
        }
    }
}

/*
 * Lets the user browse local storage, either folder by folder or by category, select files and
 * queue them as upload tasks to a remote destination. The intent action picks the mode (upload,
 * backup or download). onCreate reads the action and an optional starting folder and takes the
 * default destination from FileBrowserActivity's static fields; initView must then run before
 * setupComponentClickListener, because the listeners use views that initView looks up. Folder
 * browsing fills the shared mData list at once through openDirectory, while category views fill it
 * later through LoadSpecifiedFileTask, and both adapters receive that same list. Selection changes
 * go through the overridden add/remove/clear methods so the title and the upload button count stay
 * current, and mCategory with the isPicture/isVideo/isAblum flags decides where back navigation
 * goes.
 */
package cn.drasalio.android.filebrowser.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.common.ScListActivity;
import cn.drasalio.android.filebrowser.adapter.LocalAblumFileListAdapter;
import cn.drasalio.android.filebrowser.adapter.LocalFileListAdapter;
import cn.drasalio.android.filebrowser.util.FileCategoryHelper;
import cn.drasalio.android.filebrowser.util.FileCategoryHelper.FileCategory;
import cn.drasalio.android.filebrowser.util.FileOptDialogBuilder;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.utils.NetworkHelpers;
import cn.drasalio.android.utils.SDCardUtil;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.CustomDialog;
import cn.drasalio.widget.TextActionBarItem;

import com.jalnedex.R;
import com.jalnedex.util.LoadingDialogUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LocalFileBrowserActivity extends ScListActivity<File> implements View.OnClickListener {
    public static final String EXTRA_DEFAULT_PATH = "default_path";
    private static final String LOG_TAG = "LocalFileBrowserActivity";
    /**
     * Category now shown; null until a category is picked. It is set by the category buttons, by
     * the LoadSpecifiedFileTask constructor and by the missing-file fallback on row tap, and
     * mFileFilter and getcount read it, so changing it changes what they accept.
     */
    public FileCategoryHelper.FileCategory mCategory;
    private LocalFileListAdapter mAdapter;
    private LinearLayout mCategoryPage;
    private LinearLayout mUploadOperationPan;
    private RelativeLayout mRlSelectUploadDestination;
    /**
     * Comes from ActionType.valueOf on the intent action, so an action that is not exactly one of
     * the enum names makes valueOf throw in onCreate.
     */
    private ActionType mCurrentAction;
    private TextActionBarItem mSelectAllActionBarItem;
    private ArrayList<File> mData;

    /**
     * Upload destination, first copied from FileBrowserActivity and later replaced by
     * onActivityResult; only the gid and fid reach addUploadTask, while the parent and name are
     * sent back to the picker and shown on screen.
     */
    private long mCurrentUploadDestFid;
    private long mCurrentUploadDestParent;
    private long mCurrentUploadDestGid;
    private String mCurrentUploadDestName;

    /**
     * Starts at the SD root and is replaced by EXTRA_DEFAULT_PATH only when that path is an
     * existing directory; onBackPressed compares it with the SD root to decide whether to climb a
     * level or leave.
     */
    private File mCurrentDir = new File(SDCardUtil.getSdDirectory());
    private static final int SELECT_UPLOAD_DESTINATION_REQUEST_CODE = 1000;
    private static final int REQUEST_CODE = 1001;
    private View mEmptyView;
    private TextView mExecuteUploadButton;
    private TextView mSelectUploadDestination;
    private View mFileContentView;
    /**
     * Loading dialog, created when the category task reports progress 0 and dismissed on its next
     * progress report.
     */
    private Dialog dialog = null;
    private int count = 0;
    private TextView mTextViewCurrentPath;
    /**
     * Set by openDirectory when a folder is opened inside the Video, Picture or OrtherAlbum
     * category; back() reads and resets them to choose between reloading the category list and
     * returning to the category page.
     */
    private boolean isVideo = false;
    private boolean isAblum = false;
    private boolean isPicture = false;
    private LocalAblumFileListAdapter mLocalAblumAdapter;
    public FileCategoryHelper mFileCatlogHelper;
    /**
     * Newest first by lastModified. The long difference is reduced to its sign rather than cast to
     * int, so large gaps cannot overflow; e.g. times 2000 and 1000 give diff 1000, return -1, and
     * the newer file comes first.
     */
    private Comparator<File> mDefaultSort = new Comparator<File>() {
        public int compare(File file, File newFile) {
            long diff = file.lastModified() - newFile.lastModified();

            if (diff > 0) {
                return -1;
            } else if (diff == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    };
    /**
     * Directories before files, then by name with String.compareTo, which is case-sensitive, so
     * "B.txt" sorts before "a.txt".
     */
    private Comparator<File> mDefaultFileSort = new Comparator<File>() {
        public int compare(File file, File newFile) {
            if (newFile.isDirectory() && !file.isDirectory()) {
                return 1;
            } else if (file.isDirectory() && !newFile.isDirectory()) {
                return -1;
            }
            return file.getName().compareTo(newFile.getName());
        }
    };
    //常规文件过滤器，过滤掉隐藏文件.JALNEDEX + 过滤掉.*文件
    private FileFilter mNormalFileFilter = new FileFilter() {
        public boolean accept(File file) {
            return !file.isHidden() && !file.getName().startsWith(".") && !file.getPath().contains(".JalneDex");
        }
    };
    //目录文件过滤器，过滤掉隐藏目录+过滤掉.*目录
    private FileFilter mDirFileFilter = new FileFilter() {
        public boolean accept(File file) {
            return !file.isHidden() && !file.getName().startsWith(".") && file.isDirectory() && !file.getPath().contains(".JalneDex");
        }
    };

    /**
     * Category-aware filter that accepts only visible regular files outside the excluded path
     * fragment: images for Picture and OrtherAlbum, videos for Video, and any such file for other
     * categories or a null category. Directories are rejected, so a folder opened within a media
     * category lists only its matching files.
     */
    public FileFilter mFileFilter = new FileFilter() {
        public boolean accept(File file) {
            if (mCategory == FileCategory.Picture) {
                return !file.isHidden() && !file.getName().startsWith(".") && file.isFile() && MediaFileUtil.isImageFileType(file.getPath()) && !file.getPath().contains(".JalneDex");
            } else if (mCategory == FileCategory.Video) {
                return !file.isHidden() && !file.getName().startsWith(".") && file.isFile() && MediaFileUtil.isVideoFileType(file.getPath()) && !file.getPath().contains(".JalneDex");
            } else if (mCategory == FileCategory.OrtherAlbum) {
                return !file.isHidden() && !file.getName().startsWith(".") && file.isFile() && MediaFileUtil.isImageFileType(file.getPath()) && !file.getPath().contains(".JalneDex");
            } else {
                return !file.isHidden() && !file.getName().startsWith(".") && file.isFile() && !file.getPath().contains(".JalneDex");
            }
        }
    };

    /**
     * Expands the selection into upload paths. A selected directory adds its direct regular files
     * that pass mFileFilter, one level only with no recursion, and any other entry adds its own
     * path; e.g. a folder holding a.jpg, b.txt and sub/ under Picture adds only a.jpg.
     */
    private ArrayList<String> getSelectedFilesPaths() {
        int size = getSelected().size();
        ArrayList<String> list = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            File file = getSelected().get(i);
            File tempfile = new File(file.getPath());
            if (tempfile.isDirectory()) {
                File[] sub = tempfile.listFiles(mFileFilter);
                for (File subFile : sub) {
                    if (subFile.isFile()) {
                        list.add(subFile.getPath());
                    }
                }
            } else {
                list.add(file.getPath());
            }
        }

        return list;
    }

    /**
     * Looks up views and builds both adapters. It needs mData and mCurrentAction set first, since
     * the adapters take mData and the switch reads mCurrentAction. The select-all item stays
     * hidden until a list is shown.
     */
    private void initView() {
        mEmptyView = findViewById(android.R.id.empty);
        mFileContentView = findViewById(R.id.file_content);
        mInfoList = (ListView) findViewById(R.id.file_list);
        mAdapter = new LocalFileListAdapter(this, mData);
        mLocalAblumAdapter = new LocalAblumFileListAdapter(this, mData);
        mInfoList.setEmptyView(mEmptyView);

        mInfoList.setEmptyView(mEmptyView);
        setLeftActionBar(R.drawable.ic_back_arraw);
        mSelectAllActionBarItem = getSuActionBar().newActionBarItem(TextActionBarItem.class);
        mSelectAllActionBarItem.setContentDescription(getString(R.string.select_all));
        addActionBarItem(mSelectAllActionBarItem, R.id.localfilebrowser_selectfile);
        mSelectAllActionBarItem.getItemView().setVisibility(View.INVISIBLE);
        mCategoryPage = (LinearLayout) findViewById(R.id.category_page);
        mUploadOperationPan = (LinearLayout) findViewById(R.id.layout_upload_buttom);

        // Only upload mode looks up the category page controls and the upload bar, so in other
        // modes those fields stay null and setupComponentClickListener guards them by action.
        switch (mCurrentAction) {
            case ACTION_UPLOAD:
                setTitle(R.string.title_upload);
                mCategoryPage.setVisibility(View.VISIBLE);
                mUploadOperationPan.setVisibility(View.GONE);
                mRlSelectUploadDestination = (RelativeLayout) findViewById(R.id.relativelayout_select_upload_destination);
                mSelectUploadDestination = (TextView) findViewById(R.id.select_upload_destination);
                mExecuteUploadButton = (TextView) findViewById(R.id.execute_upload);
                mExecuteUploadButton.setEnabled(false);
                mSelectUploadDestination.setText(mCurrentUploadDestName);
                // Renders the upload label with a zero count, e.g. "Upload(0)"; the locale affects
                // only how the number is formatted.
                mExecuteUploadButton.setText(String.format(Locale.CHINESE, "%s(0)", getString(R.string.upload)));
                break;
        }
    }

    /**
     * Empties mData and notifies both adapters so old rows disappear before the task refills the
     * list. Media categories use the album adapter and the rest use the list adapter. The task's
     * constructor also sets mCategory to the chosen category.
     */
    private void loadSpecifiedCategory(FileCategory fileCategory) {
        showCategoryPage(false);
        mData.clear();
        if (fileCategory == FileCategory.Picture || fileCategory == FileCategory.Video || fileCategory == FileCategory.OrtherAlbum) {
            mInfoList.setAdapter(mLocalAblumAdapter);
        } else {
            mInfoList.setAdapter(mAdapter);
        }

        mAdapter.notifyDataSetChanged();
        mLocalAblumAdapter.notifyDataSetChanged();
        new LoadSpecifiedFileTask(fileCategory).execute();
    }

    /**
     * Lists a folder into mData and makes it current. An argument that is not a directory leaves
     * the list, selection and mCurrentDir unchanged. The plain list adapter is always set here,
     * even inside media categories.
     */
    private void openDirectory(File dir) {
        mInfoList.setAdapter(mAdapter);
        if (dir.isDirectory()) {
            // In backup mode the selection survives moving between folders; other modes start each
            // folder with nothing selected.
            if (!mCurrentAction.equals(ActionType.ACTION_BACKUP)) {
                clearSelected();
            }
            mData.clear();
            // Upload lists files and folders, backup and download list folders only, and a media
            // category overrides both with mFileFilter so only matching files appear.
            FileFilter fileFilter = mNormalFileFilter;
            switch (mCurrentAction) {
                case ACTION_UPLOAD:
                    fileFilter = mNormalFileFilter;
                    break;
                case ACTION_BACKUP:
                    fileFilter = mDirFileFilter;
                    break;
                case ACTION_DOWNLOAD:
                    fileFilter = mDirFileFilter;
                    break;
            }

            if (mCategory != null && (mCategory == FileCategoryHelper.FileCategory.Picture || mCategory == FileCategoryHelper.FileCategory.Video ||
                    mCategory == FileCategoryHelper.FileCategory.OrtherAlbum)) {
                fileFilter = mFileFilter;
            }

            // Records that a folder was entered inside a media category, which back() uses to
            // reload the category list instead of closing it.
            if (mCategory == FileCategoryHelper.FileCategory.OrtherAlbum) {
                isAblum = true;
            } else if (mCategory == FileCategoryHelper.FileCategory.Picture) {
                isPicture = true;
            } else if (mCategory == FileCategoryHelper.FileCategory.Video) {
                isVideo = true;
            }
            // listFiles returns null when the folder cannot be read, in which case the list stays
            // empty and the empty-folder message shows.
            File[] files = dir.listFiles(fileFilter);
            if (files != null) {
                mData.addAll(Arrays.asList(files));
            }
            // The All category sorts folders first by name; every other category, including null,
            // sorts newest first.
            Collections.sort(mData, mCategory == FileCategoryHelper.FileCategory.All ? mDefaultFileSort : mDefaultSort);
            showEmptyView(mEmptyView, R.id.empty_message, mData.isEmpty(), R.string.empty_folder);
            mAdapter.notifyDataSetChanged();
            // Updated only after a successful listing, so onBackPressed climbs from the folder
            // actually shown.
            mCurrentDir = dir;
            setLeftActionBar(R.drawable.ic_back_arraw);
            updateTitleAndUploadConfirmButton();
        }
    }

    /**
     * Wires up the list and, in upload mode only, the upload button, destination picker and
     * back-to-category control, which exist only once initView has looked them up.
     */
    private void setupComponentClickListener() {
        if (mCurrentAction.equals(ActionType.ACTION_UPLOAD)) {
            mExecuteUploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Expands the selection into paths; an empty result skips queuing.
                    final String[] paths = getSelectedFilesPaths().toArray(new String[getSelectedFilesPaths().size()]);
                    if (paths != null && paths.length > 0) {
                        //如果当前网络连接可用，则直接上传文件
                        if (NetworkHelpers.isNetworkAvailable(LocalFileBrowserActivity.this, false, false)) {
                            // With a network connection the task is queued at once and the code
                            // falls through to finish().
                            uploadFile(paths);
                        } else {//否则显示确认对话框
                            FileOptDialogBuilder.createWifiConfirmFragmentDlg(LocalFileBrowserActivity.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    uploadFile(paths);
                                    finish();
                                }
                            });
                            // Returning keeps the screen open while the confirmation dialog is up;
                            // its confirm action queues the upload and finishes.
                            return;
                        }
                    }
                    // Also reached when the selection expands to no paths, which closes the screen
                    // without queuing anything.
                    finish();
                }
            });

            mRlSelectUploadDestination.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the remote picker with the current destination; the choice comes back
                    // in onActivityResult under SELECT_UPLOAD_DESTINATION_REQUEST_CODE. The flag
                    // is true only when nothing is selected, and select_part is passed along with
                    // a default of 3.
                    Intent i = new Intent(LocalFileBrowserActivity.this, RemoteBrowserActivity.class);
                    i.setAction("upload");
                    i.putExtra("is_select_upload_destination", getSelected().size() == 0);
                    i.putExtra("current_name", mCurrentUploadDestName);
                    i.putExtra("current_gid", mCurrentUploadDestGid);
                    i.putExtra("current_fid", mCurrentUploadDestFid);
                    i.putExtra("current_parent", mCurrentUploadDestParent);
                    i.putExtra("select_part", getIntent().getIntExtra("select_part", 3));
                    startActivityForResult(i, SELECT_UPLOAD_DESTINATION_REQUEST_CODE);
                }
            });

            findViewById(R.id.back_to_category_page).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCategoryPage(true);
                }
            });
        }

        // With nothing selected, tapping a folder opens it. Otherwise, in upload mode only, the
        // tap toggles the entry's selection and swaps the check icon on the tapped row directly;
        // in other modes such taps do nothing.
        mInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                File f = mData.get(position);
                if (f.exists()) {
                    // Once anything is selected, tapping a folder selects it instead of opening
                    // it.
                    if (getSelected().size() == 0 && f.isDirectory()) {
                        openDirectory(f);
                    } else {
                        if (mCurrentAction.equals(ActionType.ACTION_UPLOAD)) {
                            ImageView checkView = (ImageView) view.findViewById(R.id.file_multi_operation);
                            if (isSelectedContains(f)) {
                                checkView.setImageResource(R.drawable.yun_icon_file_unchecked);
                                removeSelected(f);
                            } else {
                                checkView.setImageResource(R.drawable.yun_icon_file_checked);
                                addSelected(f);
                            }
                        }
                    }
                } else {
                    // Entry no longer on disk: clear the selection, show the loading message and
                    // reload the OrtherAlbum category list.
                    setLeftActionBar(R.drawable.yun_gd_action_bar_close);
                    clearSelected();
                    // doSelectAll(true) clears the selection and resets the select-all label.
                    doSelectAll(true);
                    showEmptyView(mEmptyView, R.id.empty_message, true, R.string.loading);
                    mCategory = FileCategoryHelper.FileCategory.OrtherAlbum;
                    loadSpecifiedCategory(mCategory);
                }
            }
        });
    }

    /**
     * true shows the category page, hides the list, upload bar and content and clears the
     * selection; false does the reverse and shows the select-all item. The item is hidden first in
     * both cases.
     */
    private void showCategoryPage(boolean flag) {
        mUploadOperationPan.setVisibility(flag ? View.GONE : View.VISIBLE);
        mInfoList.setVisibility(flag ? View.GONE : View.VISIBLE);
        mCategoryPage.setVisibility(flag ? View.VISIBLE : View.GONE);
        mFileContentView.setVisibility(flag ? View.GONE : View.VISIBLE);
        mSelectAllActionBarItem.getItemView().setVisibility(View.INVISIBLE);
        if (flag) {
            setLeftActionBar(R.drawable.yun_gd_action_bar_close);
            clearSelected();
        } else {
            mSelectAllActionBarItem.setContentDescription(R.string.select_all);
            mSelectAllActionBarItem.getItemView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes a folder inside mCurrentDir and opens it. The name starts as the default text, fully
     * selected so typing replaces it. mkdir fails when the folder exists or its parent is missing,
     * which shows a toast; a name such as "a/b" resolves to a nested path and succeeds only if "a"
     * already exists.
     */
    private void showCreateFolderDlg() {
        View view = View.inflate(this, R.layout.yun_dialog_edit, null);
        final EditText etFileName = (EditText) view.findViewById(R.id.file_name);
        etFileName.setText(R.string.create_new_folder);
        etFileName.setSelection(0, etFileName.getEditableText().length());
        new CustomDialog.Builder(this)
                .setTitle(R.string.create_new_folder)
                .setView(view)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String folderName = etFileName.getEditableText().toString().trim();
                        if (!TextUtils.isEmpty(folderName)) {
                            File newFolder = new File(mCurrentDir, folderName);
                            if (newFolder.mkdir()) {
                                openDirectory(newFolder);
                            } else {
                                showMsgToast(getString(R.string.new_folder_failed, newFolder.getName()));
                            }
                        } else {
                            showMsgToast(getString(R.string.folder_name_null));
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Upload mode shows the getcount total; e.g. two selected files plus a folder holding three
     * images under Picture give 5, so the title shows 5 and the button reads "Upload(5)" and is
     * enabled, while 0 restores the plain title and disables it.
     */
    private void updateTitleAndUploadConfirmButton() {
        switch (mCurrentAction) {
            case ACTION_UPLOAD:
                int selectedFileCount = getcount();
                if (selectedFileCount == 0) {
                    setTitle(R.string.title_upload);
                    mExecuteUploadButton.setEnabled(false);
                } else {
                    setTitle(getString(R.string.selected_files_size, selectedFileCount));
                    mExecuteUploadButton.setEnabled(true);
                }
                mExecuteUploadButton.setText(String.format(Locale.CHINESE, "%s(%d)", getString(R.string.upload), selectedFileCount));
                break;
            case ACTION_BACKUP:
                setTitle(R.string.title_backup);
                break;
            case ACTION_DOWNLOAD:
                // Download shows the current folder path here when a path view has been set;
                // nothing assigns mTextViewCurrentPath, so it is skipped while null.
                if (mTextViewCurrentPath != null) {
                    mTextViewCurrentPath.setText(mCurrentDir.getPath());
                }
                break;
        }
    }

    /**
     * Queues one upload task on the transport service for the current account and the destination
     * gid and fid; the callback does nothing. The success toast appears once the call returns, and
     * a RemoteException is only logged with no message to the user.
     */
    private void uploadFile(String[] paths) {
        try {
            mTransService.addUploadTask(mAccountService.getCurrentAccount(), mCurrentUploadDestGid, mCurrentUploadDestFid, paths, true, false, true, new BasicCallback(this) {
                @Override
                protected void updateUI(cn.drasalio.android.Result result) {

                }
            });
            showMsgToast(getString(R.string.message_add_task_success));
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "add file upload failed", e);
        }
    }

    /**
     * Refreshes the title and upload button after every selection added.
     */
    @Override
    public void addSelected(File file) {
        super.addSelected(file);
        updateTitleAndUploadConfirmButton();
    }

    /**
     * In a media category, if no folder was entered the category page returns; otherwise the flag
     * is cleared and the category list reloads. In OrtherAlbum without a folder entered it
     * switches to the Picture list. Other categories do nothing here.
     */
    public void back() {
        if (mCategory == FileCategory.Picture) {
            if (isPicture == false) {
                showCategoryPage(true);
                return;
            }
            isPicture = false;
            showEmptyView(mEmptyView, R.id.empty_message, true, R.string.loading);
            loadSpecifiedCategory(FileCategoryHelper.FileCategory.Picture);
        } else if (mCategory == FileCategory.Video) {
            if (isVideo == false) {
                showCategoryPage(true);
                return;
            }
            isVideo = false;
            showEmptyView(mEmptyView, R.id.empty_message, true, R.string.loading);
            loadSpecifiedCategory(FileCategoryHelper.FileCategory.Video);
        } else if (mCategory == FileCategory.OrtherAlbum) {
            showEmptyView(mEmptyView, R.id.empty_message, true, R.string.loading);
            if (isAblum == true) {
                isAblum = false;
                loadSpecifiedCategory(FileCategoryHelper.FileCategory.OrtherAlbum);
            } else {
                loadSpecifiedCategory(FileCategoryHelper.FileCategory.Picture);
            }
        }
    }

    @Override
    public void clearSelected() {
        super.clearSelected();
        updateTitleAndUploadConfirmButton();
    }

    /**
     * true clears the selection and false selects the shown entries. In upload mode regular files
     * are always added and folders only in media categories, since && binds tighter than ||; other
     * modes add every entry. The label flips between select-all and cancel to track the state.
     */
    @Override
    protected void doSelectAll(boolean selectAllMode) {
        if (selectAllMode) {
            clearSelected();
            mSelectAllActionBarItem.setContentDescription(R.string.select_all);
        } else {
            for (File file : mData) {
                switch (mCurrentAction) {
                    case ACTION_UPLOAD:
                        if (file.isFile() || file.isDirectory() && ((mCategory == FileCategory.Picture)
                                || (mCategory == FileCategory.Video) || (mCategory == FileCategory.OrtherAlbum))) {
                            addSelected(file);
                        }
                        break;
                    default:
                        addSelected(file);
                        break;
                }
            }
            mSelectAllActionBarItem.setContentDescription(R.string.cancel);
        }
        mAdapter.notifyDataSetChanged();
        mLocalAblumAdapter.notifyDataSetChanged();
        updateTitleAndUploadConfirmButton();
    }

    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Back;
    }

    @Override
    public int getContentViewID() {
        return R.layout.yun_local_file_browser_content_view;
    }

    public ActionType getCurrentAction() {
        return mCurrentAction;
    }

    @Override
    public int getNeedServiceType() {
        // Bit flags combined so the base class provides both the account and transport services
        // used by uploadFile.
        return ACCOUNT_SERVICE | TRANSPORT_SERVICE;
    }

    /**
     * Counts the files the selection stands for: a regular file counts one, and a folder counts
     * its direct visible children that are images under Picture or videos under Video, while under
     * other categories a folder adds nothing. A selected entry missing from disk still counts one.
     */
    public int getcount() {
        List<File> filesListTemp = getSelected();
        int count = 0;

        for (int i = 0; i < filesListTemp.size(); i++) {
            File file = filesListTemp.get(i);
            if (file.exists()) {
                if (!file.isDirectory()) {
                    ++count;
                } else {
                    String[] files = file.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            File file = new File(dir.getPath() + File.separator + name);
                            if (mCategory == FileCategory.Picture) {
                                return !file.isHidden() && !file.getName().startsWith(".") && file.isFile() && MediaFileUtil.isImageFileType(file.getPath());
                            } else if (mCategory == FileCategory.Video) {
                                return !file.isHidden() && !file.getName().startsWith(".") && file.isFile() && MediaFileUtil.isVideoFileType(file.getPath());
                            }
                            return false;
                        }
                    });
                    count += files.length;
                }
            } else {
                ++count;
            }
        }
        return count;
    }

    /**
     * Only an OK result from the destination picker changes anything; missing id extras fall back
     * to 0 and a missing name leaves the label null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_UPLOAD_DESTINATION_REQUEST_CODE:
                    if (data == null) {
                        return;
                    }
                    mCurrentUploadDestFid = data.getLongExtra("dest_move_fid", 0);
                    mCurrentUploadDestParent = data.getLongExtra("dest_move_parent", 0);
                    mCurrentUploadDestGid = data.getLongExtra("dest_move_gid", 0);
                    mCurrentUploadDestName = data.getStringExtra("dest_move_name");
                    mSelectUploadDestination.setText(mCurrentUploadDestName);
                    break;
            }
        }
    }

    /**
     * Below the SD root with the list showing, normal categories climb to the parent folder (e.g.
     * /sdcard/DCIM/Camera opens /sdcard/DCIM) and media categories defer to back(). At the SD root
     * in upload mode with the list showing, it returns to the category page or defers to back().
     * Any other case closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (!mCurrentAction.equals(ActionType.ACTION_BACKUP)) {
            clearSelected();
        }
        if (mCurrentDir != null && !mCurrentDir.isFile() && !mCurrentDir.equals(new File(SDCardUtil.getSdDirectory()))) {
            if (mCategoryPage.getVisibility() == View.GONE || mCategoryPage.getVisibility() == View.INVISIBLE) {
                if (mCategory != FileCategory.Picture && mCategory != FileCategory.Video && mCategory != FileCategory.OrtherAlbum) {
                    openDirectory(mCurrentDir.getParentFile());
                    updateTitleAndUploadConfirmButton();
                    return;
                }
                back();
                return;
            }
        } else {
            if (mCurrentAction.equals(ActionType.ACTION_UPLOAD) && (mCategoryPage.getVisibility() == View.GONE || mCategoryPage.getVisibility() == View.INVISIBLE)) {
                if (mCategory != FileCategory.Picture && mCategory != FileCategory.Video && mCategory != FileCategory.OrtherAlbum) {
                    showCategoryPage(true);
                    return;
                }
                back();
                return;
            }
        }

        finish();
    }

    /**
     * Category buttons show the loading message first; every category branch returns, while cancel
     * breaks out to finish(). Without an SD card, cancel closes silently and any other button
     * shows a toast first.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (SDCardUtil.isSDCardReady()) {
            showEmptyView(mEmptyView, R.id.empty_message, true, R.string.loading);
            switch (id) {
                case R.id.button_catalog_cancel:
                    break;
                case R.id.category_all:
                    // All opens the SD root in folder mode, sorted folders-first.
                    mCategory = FileCategoryHelper.FileCategory.All;
                    openDirectory(new File(SDCardUtil.getSdDirectory()));
                    showCategoryPage(false);
                    return;
                case R.id.category_picture:
                    loadSpecifiedCategory(FileCategoryHelper.FileCategory.Picture);
                    return;
                case R.id.category_video:
                    loadSpecifiedCategory(FileCategoryHelper.FileCategory.Video);
                    return;
                case R.id.category_document:
                    loadSpecifiedCategory(FileCategoryHelper.FileCategory.Doc);
                    return;
                case R.id.category_apk:
                    loadSpecifiedCategory(FileCategoryHelper.FileCategory.Apk);
                    return;
                case R.id.category_music:
                    loadSpecifiedCategory(FileCategoryHelper.FileCategory.Music);
                    return;
                case R.id.category_other:
                    // The "other" button maps to the Zip category.
                    loadSpecifiedCategory(FileCategoryHelper.FileCategory.Zip);
                    return;
                default:
                    return;
            }
        } else if (id != R.id.button_catalog_cancel) {
            showNoSDcardMsgToast();
        }

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent without an action closes the screen immediately, before any field is set up.
        if (TextUtils.isEmpty(getIntent().getAction())) {
            finish();
            return;
        }
        Intent intent = getIntent();
        Bundle extra = intent.getExtras();
        if (extra != null) {
            if (extra.containsKey(EXTRA_DEFAULT_PATH)) {
                String path = extra.getString(EXTRA_DEFAULT_PATH);
                if (path != null) {
                    File file = new File(path);
                    if (file.isDirectory()) {
                        mCurrentDir = file;
                    }
                }
            }
        }
        // Action and mData must be set before initView, which switches on the action and hands
        // mData to the adapters.
        mCurrentAction = ActionType.valueOf(intent.getAction());
        mData = new ArrayList<>();
        if (mCurrentAction.equals(ActionType.ACTION_UPLOAD)) {
            // The default upload destination is whichever remote folder FileBrowserActivity holds
            // in its static fields.
            mCurrentUploadDestFid = FileBrowserActivity.mCurrentDirFid;
            mCurrentUploadDestGid = FileBrowserActivity.mCurrentDirGid;
            mCurrentUploadDestParent = FileBrowserActivity.mCurrentDirParent;
            mCurrentUploadDestName = FileBrowserActivity.mCurrentDirName;
        }
        mFileCatlogHelper = new FileCategoryHelper(this);
        initView();
        setupComponentClickListener();
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        switch (item.getItemId()) {
            case R.id.localfilebrowser_newfile:
                showCreateFolderDlg();
                break;
            case R.id.localfilebrowser_selectfile:
                // Passes true when the item label reads cancel, meaning everything is selected, so
                // each tap toggles between selecting all and clearing.
                doSelectAll(item.getContentDescription().equals(getString(R.string.cancel)));
                break;
        }
        return true;
    }

    @Override
    public boolean onHandleLeftActionBarItemClick(int viewId) {
        // Only id -1 is treated as back; other ids are consumed without action.
        if (viewId == -1) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onMultiSelectItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onNormalItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected boolean onNormalItemLongClick(AdapterView<?> parent, View view, int position, long id) {


        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial of the first permission under REQUEST_CODE shows a toast and closes the screen;
        // other results are ignored.
        if (requestCode == REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            showMsgToast(getString(R.string.error_sdcard_access));
            finish();
        }
    }

    @Override
    public boolean removeSelected(File file) {
        // Always reports true whatever the base class returned, then refreshes the title and
        // upload button.
        super.removeSelected(file);
        updateTitleAndUploadConfirmButton();
        return true;
    }

    /**
     * Constant names must match the intent action string exactly, e.g. "ACTION_UPLOAD".
     */
    public enum ActionType {
        ACTION_UPLOAD, ACTION_BACKUP, ACTION_DOWNLOAD
    }

    /**
     * Loads one category off the main thread. The constructor sets mCategory on the calling
     * thread, doInBackground queries the helper with mNormalFileFilter and sorts newest first into
     * mLoadedFiles, and onPostExecute copies the result into mData on the main thread, so mData is
     * changed only there.
     */
    private class LoadSpecifiedFileTask extends AsyncTask<Void, Integer, Boolean> {
        private ArrayList<File> mLoadedFiles;
        public LoadSpecifiedFileTask(FileCategory fileCategory) {
            mCategory = fileCategory;
        }

        protected Boolean doInBackground(Void... voidArgs) {
            publishProgress(0);

            try {
                ArrayList<File> files = mFileCatlogHelper.queryFilesByCategory(mCategory, mNormalFileFilter, null);
                Collections.sort(files, mDefaultSort);
                mLoadedFiles = files;
                publishProgress(100);
            } catch (Exception e) {
                Log.e(LOG_TAG, "load category failed", e);
            }
            // Always returns true, so onPostExecute checks mLoadedFiles rather than this flag.
            return true;
        }

        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (mLoadedFiles != null) {
                mData.clear();
                mData.addAll(mLoadedFiles);
            }
            mAdapter.notifyDataSetChanged();
            mLocalAblumAdapter.notifyDataSetChanged();
            // Both calls target the same empty view, so the second, based on the album adapter's
            // count, decides what shows.
            showEmptyView(mEmptyView, R.id.empty_message, mAdapter.getCount() == 0, R.string.empty_folder);
            showEmptyView(mEmptyView, R.id.empty_message, mLocalAblumAdapter.getCount() == 0, R.string.empty_folder);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Progress 0 shows the loading dialog and any other value dismisses it if one exists.
            if (values[0] == 0) {
                dialog = LoadingDialogUtil.createMessageDialog(LocalFileBrowserActivity.this, getString(R.string.dl_waiting));
                dialog.show();
            } else {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    }
}

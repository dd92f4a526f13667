/*
 * Shows a set of remote pictures in a full-screen pager and offers playback, download, delete and
 * share for the picture on screen. initData reads the "file" extra and seeds the lists with it.
 * Once all four bound services report connected, fullFillData reads the "files" extra, keeps the
 * entries that pass the picture check, and builds the pager. Page changes update mInitIndex,
 * mCurrentFileInfo, the title and the counter, and request a local path that is cached in
 * mPathMap. The download, share and slideshow actions depend on that state, and results come back
 * through onActivityResult.
 */
package cn.drasalio.android.activity;

import android.app.LoaderManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LongSparseArray;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.drasalio.android.Result;
import cn.drasalio.android.basic.Action;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.basic.SwipeBackBasicActivity;
import cn.drasalio.android.config.ComContents;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filebrowser.util.FileAclRight;
import cn.drasalio.android.filebrowser.util.FileIconHelper;
import cn.drasalio.android.filebrowser.util.FileOptDialogBuilder;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.share.ShareAuth;
import cn.drasalio.android.share.ShareInfo;
import cn.drasalio.android.trans.TransInfo;
import cn.drasalio.android.util.ImageUtil;
import cn.drasalio.android.util.PathUtil;
import cn.drasalio.android.util.ScWebUtil;
import cn.drasalio.android.utils.DateUtils;
import cn.drasalio.effect.ViewPagerScroller;
import cn.drasalio.effect.transformers.ZoomOutPageTransformer;
import cn.drasalio.share.ShareOnWebActivity;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.CustomDialog;
import cn.drasalio.widget.HackyViewPager;
import cn.drasalio.widget.ImagePagerAdapter;

import com.bumptech.glide.load.model.GlideUrl;
import com.jalnedex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PhotoGalleryActivity extends SwipeBackBasicActivity implements LoaderManager.LoaderCallbacks<Cursor>,
		View.OnClickListener, ViewPager.OnPageChangeListener {
	public static final String INDEX_KEY = "index";
	private static final String TAG = "PhotoGalleryActivity";
	/**
	 * Index of the page now shown in the pager, not only the starting one; onPageSelected and the
	 * slideshow result both overwrite it.
	 */
	private int mInitIndex = 0;
	private HackyViewPager mViewPager;
	private TextView mPicCount, mTitle;
	private ImagePagerAdapter mGalleryAdapter;
	/**
	 * Kept parallel to mPictureInfoList: fullFillData adds to both in the same step, so position n
	 * in each refers to the same file.
	 */
	private ArrayList<GlideUrl> mFileUrlList;
	private ArrayList<FileInfo> mPictureInfoList;
	private FileInfo mCurrentFileInfo;
	/**
	 * Maps a file's fid to its absolute local path under mCacheRootPath; the path-lookup callback
	 * fills it, and the download action reads it.
	 */
	private LongSparseArray<String> mPathMap;
	private String mCacheRootPath;
	private View mActionBar;

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) { }

	@Override
	public void onLoaderReset(Loader<Cursor> loader) { }

	@Override
	public void onClick(View view) {
		// Only the branches that reach the break assign this, and only those branches reach the
		// toast at the end; branches that return never show it.
		final String message;
		switch (view.getId()) {
			case R.id.btn_back: // 返回
				onBackPressed();
				return;
			case R.id.btn_play: // 播放
				Intent intent = new Intent(this, ImageSliderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("files", mPictureInfoList);
				bundle.putInt("index", mInitIndex);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_SLIDE_IMAGE);
				overridePendingTransition(android.R.anim.fade_in, 0);
				return;
			case R.id.btn_download_image: // 下载图片
				// A one-element task array for the current file, captured by the dialog callback
				// below.
				TransInfo[] transItems = {
						new TransInfo(mCurrentFileInfo.gid, mCurrentFileInfo.fid, mCurrentFileInfo.parent,
						mCurrentFileInfo.s_mtime, mCurrentFileInfo.name, false)
				};
				String localPath = mPathMap.get(mCurrentFileInfo.fid);
				// If no local path has been cached yet, the lookup is started now and the user
				// gets a retry message. A second click after the lookup succeeds takes the other
				// branch.
				if (TextUtils.isEmpty(localPath)) {
					message = "信息获取中，请稍候重试";
					getFileDownloadPath(mCurrentFileInfo);
				} else {
					FileOptDialogBuilder.showFileDuplicateDownloadConfirmDlg(this, new File(localPath), new Action<File>() {
						@Override
						public void onDone(File transFile) {
							try {
								// The task's target directory is the parent of the file the dialog
								// returns, not the file path itself.
								mTransService.addDownloadTask(getCurrentAccount(), mCurrentFileInfo.gid, transItems,
										transFile.getParent(), false, new BasicCallback(PhotoGalleryActivity.this) {
											@Override
											protected void updateUI(Result data) {
												showMsgToast(data.isSuccess() ? getString(R.string.message_add_task_success) :
														getString(R.string.message_add_downloadtask_fail));
											}
										});
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					});
					return;
				}
				break;
			case R.id.btn_bottom_delete: // 底部删除
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setTitle(R.string.file_delete)
						.setMessage(getResources().getString(R.string.delete_confirm_message))
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (!TextUtils.isEmpty(getCurrentAccount())) {
									doDelete(mCurrentFileInfo);
								} else {
									showMsgToast(getString(R.string.delete_failed));
								}
							}
						}).setNegativeButton(R.string.cancel, null);
				builder.show();
				return;
			case R.id.btn_bottom_share: // 底部分享
				if (!FileAclRight.isHasShareRight(mCurrentFileInfo.right)) {
					message = getString(R.string.access_deny_share);
				} else {
					ShareAuth auth = new ShareAuth();
					auth.type = 0;
					// link expires after one week
					auth.expires = System.currentTimeMillis() + 604800000L;

					Intent shareIntent = new Intent(this, ShareOnWebActivity.class);
					String shareUrl = (ScWebUtil.getCurrentHost(this) + "/web/wap/editShare.html");

					Map<String, String> reqArgus = new HashMap<>();
					reqArgus.put("fids", String.valueOf(mCurrentFileInfo.fid));
					reqArgus.put("type", String.valueOf(auth.type));
					reqArgus.put("expires", String.valueOf(auth.expires));

					// The fid, share type and expiry go on the editShare page URL as GET
					// parameters; the result comes back under SHARE_FILE_REQUEST_CODE.
					shareUrl = ScWebUtil.buildHttpGetUrl(shareUrl, reqArgus);
					shareIntent.putExtra("page_url", shareUrl);
					startActivityForResult(shareIntent, ComContents.SHARE_FILE_REQUEST_CODE);
					return;
				}
				break;
			default:
				return;
		}
		showMsgToast(message);
	}

	/**
	 * Asks the action service to delete one file. On success it returns RESULT_OK with an empty
	 * intent and closes the viewer, so the caller can react; on failure it only shows a toast.
	 */
	private void doDelete(FileInfo delInfo) {
		try {
			mActionService.delete(getCurrentAccount(), delInfo.gid, delInfo.fid, true,
					new BasicCallback(this) {
						@Override
						protected void updateUI(Result data) {
							if (data.isSuccess()) {
                                showMsgToast(getString(R.string.delete_success));
								Intent refreshIt = new Intent();
								setResult(RESULT_OK, refreshIt);
								finish();
							} else {
								showMsgToast(getString(R.string.delete_failed));
							}
						}
			});
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the server-side relative path of a file and records it in mPathMap under the fid
	 * that was captured up front, so a later page change cannot alter which key is written. A
	 * success without a "file" entry records nothing, and failures only show a toast with the
	 * error message.
	 */
	private void getFileDownloadPath(FileInfo info) {
		try {
			final long fid = info.fid;
			// Copied into a local so the callback resolves against the root path as it was when
			// the request was sent.
			final String finalPath = mCacheRootPath;
			mActionService.getFilePath(getCurrentAccount(), info.gid, info.fid, new BasicCallback(this) {

				@Override
				protected void doInBackgroundSync(Result data) {
					if (data.isSuccess()) {
						Bundle result = data.getBundle();
						String tmpEntity = result.getString("file");
						if (tmpEntity == null) {
							return;
						}
						File target = new File(finalPath, tmpEntity);
						final String path = target.getAbsolutePath();
						mPathMap.put(fid, path);
					}
				}

				@Override
				protected void updateUI(Result data) {
					if (!data.isSuccess()) {
						Throwable error = data.getError();
						showMsgToast("文件信息获取失败:" + error.getMessage());
					}
				}
			});
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cache root depends on the current account, so every path stored in mPathMap lives
		// under that account's root.
		mCacheRootPath = PathUtil.getInstance().getRootPath(getCurrentAccount());

		mViewPager = (HackyViewPager) findViewById(R.id.viewer);
		// Keeps one page on each side of the current one in memory.
		mViewPager.setOffscreenPageLimit(1);
		mPicCount = (TextView) findViewById(R.id.pic_count);
		mActionBar = findViewById(R.id.action_bar);
		mTitle = (TextView) findViewById(R.id.action_bar_title);

		View backButton = findViewById(R.id.btn_back);
		View playButton = findViewById(R.id.btn_play);

		backButton.setOnClickListener(this);
		playButton.setOnClickListener(this);

		// Only the single picture from the "file" extra is set up here; the full list and the
		// adapter wait for the services in onServiceConnected.
		initData();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();

		mPictureInfoList = new ArrayList<FileInfo>();
		mPathMap = new LongSparseArray<>();
		mFileUrlList = new ArrayList<GlideUrl>();

		// A missing "file" extra leaves the activity open with only a toast; the lists stay empty
		// and fullFillData leaves them so.
		mCurrentFileInfo = bundle.getParcelable("file");
		if (mCurrentFileInfo == null) {
			showMsgToast(getString(R.string.web_view_file_failed));
			return;
		} else {
			mTitle.setText(mCurrentFileInfo.name);
			setTitle(mCurrentFileInfo.name);
			mPictureInfoList.add(mCurrentFileInfo);
		}
	}

	/**
	 * Attaches the adapter to mFileUrlList and jumps to mInitIndex. It sets the title and the
	 * counter for that starting page directly. Tapping a picture toggles the menus.
	 */
	private void setUpViewPager() {
		mGalleryAdapter = new ImagePagerAdapter<GlideUrl>(this);
		mGalleryAdapter.setData(mFileUrlList);
		mViewPager.setAdapter(mGalleryAdapter);

		mViewPager.setCurrentItem(mInitIndex, true);
		mTitle.setText(mCurrentFileInfo.name);
		setTitle(mCurrentFileInfo.name);
		mViewPager.addOnPageChangeListener(this);
		// Example: mInitIndex 2 with five URLs gives "3/5".
		mPicCount.setText(String.format(Locale.CHINESE, "%d/%d", mInitIndex + 1, mFileUrlList.size()));

		mGalleryAdapter.setOnItemClickListener(new ImagePagerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				toggleMenuVisible();
			}
		});

		resetTransformer();

		// Swipe-back is on only for the first page, where a right swipe has no earlier picture to
		// move to.
		setSwipeBackEnable(mInitIndex == 0);
	}

	/**
	 * Hides or shows the bottom menu and the counter together, each with a fade. The action bar
	 * then copies the menu's final visibility.
	 */
	private void toggleMenuVisible() {
		View mMenu = findViewById(R.id.gallery_menu);
		if (mMenu.getVisibility() == View.VISIBLE) {
			mPicCount.setVisibility(View.GONE);
			mMenu.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			mMenu.setVisibility(View.GONE);
			mActionBar.setAnimation(AnimationUtils.loadAnimation(this,android.R.anim.fade_out));
		} else {
			mPicCount.setVisibility(View.VISIBLE);
			mMenu.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			mActionBar.setAnimation(AnimationUtils.loadAnimation(this,android.R.anim.fade_in));
			mMenu.setVisibility(View.VISIBLE);
		}
		mActionBar.setVisibility(mMenu.getVisibility());
	}


	@Override
	public ActionBar.Type getActionBarType() {
		return ActionBar.Type.Empty;
	}

	@Override
	public int getContentViewID() {
		return R.layout.yun_activity_picture_gallery;
	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem actionBarItem, int position) {
		return false;
	}

	@Override
	public boolean onHandleLeftActionBarItemClick(int position) {
		return true;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {
		mInitIndex = position;
		// The bounds check keeps an index past the info list from reaching get(). The swipe-back
		// setting is still updated in that case.
		if (mInitIndex < mPictureInfoList.size()) {
			mPicCount.setText(String.format(Locale.CHINESE, "%d/%d", mInitIndex + 1, mPictureInfoList.size()));
			mCurrentFileInfo = mPictureInfoList.get(mInitIndex);
			if (mCurrentFileInfo != null) {
				mTitle.setText(mCurrentFileInfo.name);
				setTitle(mCurrentFileInfo.name);
				// Each newly selected page starts a path lookup, so download can usually use a
				// cached path by the time the user taps it.
				getFileDownloadPath(mCurrentFileInfo);
			}
		}
		setSwipeBackEnable(mInitIndex == 0);
	}

	/**
	 * Request code for ImageSliderActivity, matched in onActivityResult.
	 */
	private final int REQUEST_SLIDE_IMAGE = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results and results without an intent are ignored for both request codes.
		if (resultCode == RESULT_OK && data != null){
			switch (requestCode) {
				case REQUEST_SLIDE_IMAGE:
					// If the slideshow returns no index, the current page is kept.
					mInitIndex = data.getIntExtra(INDEX_KEY, mInitIndex);
					mViewPager.setCurrentItem(mInitIndex, true);
					break;
				case ComContents.SHARE_FILE_REQUEST_CODE:
					onShareDone(data.getExtras());
					break;
			}
		}
	}

	/**
	 * Builds the share text: the user's nickname and the completion line, then the link, then the
	 * password and the expiry if they are not empty. It copies that text to the clipboard and also
	 * offers it through a system send chooser. A bundle without "share_info" does nothing.
	 */
	protected void onShareDone(Bundle bundle) {
		Log.i(TAG, "onShareDone");
		ShareInfo info = (ShareInfo) bundle.getParcelable("share_info");
		if (info != null) {
			String shareName = info.mShareName;
			String url = info.mShareUrl;
			String expire = DateUtils.formatDateString(info.mShareAuth.expires);
			String code = info.mSharePass;
			StringBuilder buff = new StringBuilder();
			buff.append(getUserNickName()).append(" ").append(getString(R.string.download_link_completed, getString(R.string.app_name), shareName)).append("\n");
			buff.append(url);
			if (!TextUtils.isEmpty(code)) {
				buff.append("\n").append(getString(R.string.download_link_pass)).append(code);
			}
			if (!TextUtils.isEmpty(expire)) {
				buff.append("\n").append(getString(R.string.manager_link_limteTime)).append(": ").append(expire);
			}
			// 存储到剪贴板
			ClipboardManager cmgr = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("share_msg", buff);
			cmgr.setPrimaryClip(clip);
			showMsgToast(getString(R.string.manager_copylink_success));

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/*");
			shareIntent.putExtra(Intent.EXTRA_TEXT, buff.toString());

			startActivity(Intent.createChooser(shareIntent, getString(R.string.link_send)));
		}
	}

	@Override
	public int getNeedServiceType() {
		// The four services counted in onServiceConnected; data loading waits until all of them
		// are up.
		return ACCOUNT_SERVICE | ACTION_SERVICE | TRANSPORT_SERVICE | VIEW_SERVICE;
	}

	private void resetTransformer() {
		mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		ViewPagerScroller scroller = new ViewPagerScroller(this);
		// Pages slide with a 1000 passed as the scroller duration, together with a zoom-out
		// transform.
		scroller.setScrollDuration(1000);
		scroller.initViewPagerScroll(mViewPager);
		((TextView)findViewById(R.id.btn_play)).setText(getString(R.string.play_as_ppt));
	}

	// counts connected services; data is loaded once all four are up
	int connectedCount = 0;
	@Override
	protected void onServiceConnected(int serviceType) {
		super.onServiceConnected(serviceType);
		switch (serviceType) {
			case ACCOUNT_SERVICE:
			case ACTION_SERVICE:
				connectedCount++;
				break;
			case TRANSPORT_SERVICE:
			case VIEW_SERVICE:
				connectedCount++;
				break;
		}
		// The counter resets after reaching four, so a later round of four connections reloads the
		// data. Service types outside these four never count.
		if (connectedCount >= 4) {
			connectedCount = 0;
			fullFillData();
		}
	}

	/**
	 * Rebuilds both lists from the "files" extra. It keeps only entries accepted by
	 * openPictureValiable and sets mInitIndex to the current file's position among the kept
	 * entries. If the extra is missing or empty, both lists stay cleared and no adapter is set.
	 */
	private void fullFillData() {
		if (mCurrentFileInfo == null) {
			return;
		}
		Bundle bundle = getIntent().getExtras();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		SCREEN_WIDTH = displayMetrics.widthPixels;
		SCREEN_HEIGHT = displayMetrics.heightPixels;

		ArrayList<FileInfo> fileInfoList = bundle.getParcelableArrayList("files");
		mFileUrlList.clear();
		mPictureInfoList.clear();
		if (fileInfoList != null && !fileInfoList.isEmpty()) {
			int index = 0;
			for (FileInfo file : fileInfoList) {
				if (FileIconHelper.openPictureValiable(file.name)) {
					// mCurrentFileInfo comes from the "file" extra read in initData; when that was
					// null, fullFillData returns before reaching this comparison.
					if (file.fid == mCurrentFileInfo.fid) {
						// index counts only kept entries. Example: if the second of three files is
						// rejected and the current fid is the third, mInitIndex becomes 1. If no
						// fid matches, mInitIndex keeps its previous value.
						mInitIndex = index;
					}
					GlideUrl url = ImageUtil.getFullScreenThumbUrl(this, file);
					mFileUrlList.add(url);
					mPictureInfoList.add(file);
					index += 1;
				}
			}
			setUpViewPager();
		}
	}
}

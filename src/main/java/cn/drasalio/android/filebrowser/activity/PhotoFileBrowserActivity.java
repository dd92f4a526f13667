/*
 * Shows the account's cloud pictures in a grid, grouped under date headers, with pull-to-refresh,
 * paged load-more and a multi-select mode for download, move, delete and share. A refresh resolves
 * the picture root folder id, either from CacheUtils or by looking up a fixed path, and builds a
 * SearchCondition. doSearch then fetches one page of up to 100 results, and onSearchDone appends
 * it, sorts newest first and numbers date groups. hasHeaderIdList is the one list that the
 * adapter, click handlers and selection helpers all read and mutate, and checkedNum tracks how
 * many of its items are selected. Loading starts only after all nine requested services have
 * connected, which triggers a token request and an SSO login.
 */
package cn.drasalio.android.filebrowser.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.common.IMultiSelectable;
import cn.drasalio.android.common.SearchCondition;
import cn.drasalio.android.config.AppConfig;
import cn.drasalio.android.config.ComContents;
import cn.drasalio.android.config.FunctionConfig;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filebrowser.TopActionMenu;
import cn.drasalio.android.filebrowser.adapter.PhotoFileBrowserAdapter;
import cn.drasalio.android.filebrowser.listen.FileClickListener;
import cn.drasalio.android.filebrowser.util.FileAclRight;
import cn.drasalio.android.filebrowser.util.FileOptDialogBuilder;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.util.CacheUtils;
import cn.drasalio.android.util.ResUtil;
import cn.drasalio.android.utils.NetworkHelpers;
import cn.drasalio.android.utils.Preferences;
import cn.drasalio.android.utils.SDCardUtil;
import cn.drasalio.android.utils.StringUtil;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.CustomDialog;

import com.drasalio.client.ApiUris;
import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.api.CloudTokenRequest;
import com.jalnedex.callback.TokenCallback;
import com.jalnedex.bean.ConfigHolder;
import com.jalnedex.util.DoubleBackExitHelper;
import com.jalnedex.util.LoadingDialogUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class PhotoFileBrowserActivity extends FileBrowserBasicActivity {

	/**
	 * Adapter whose list is set to the same object as hasHeaderIdList, so grid positions index
	 * straight into that list.
	 */
	private PhotoFileBrowserAdapter mAdapter;
	private ActionBar mActionBar;
	/**
	 * Every loaded GridItem, across all pages, in display order; cleared on each refresh before
	 * page 1 is requested again.
	 */
	private List<GridItem> hasHeaderIdList = new ArrayList<GridItem>();
	/**
	 * Number of selected items; kept in step with item flags by the click toggle, addselect and
	 * claerselect, and shown in the top menu title.
	 */
	private int checkedNum = 0;
	private View mEmptyView;
	private PtrClassicFrameLayout mPtrFrame;
	/**
	 * Page size sent to the search call; index is the 1-based page number, raised by one on each
	 * load-more.
	 */
	private int count = 100;
	private int index = 1;
	private boolean isMore = true;

	private LinearLayout progressBar;
	private RelativeLayout rlempty;
	private GridView mGridView;
	private SearchCondition mSearchCondition;
	/**
	 * Message 0 ends loading (progress hidden, empty layout shown), 1 starts it, and 3 finishes a
	 * select-all toggle started from the top menu.
	 */
	Handler handler = new Handler() {
		@Override public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					progressBar.setVisibility(View.GONE);
					rlempty.setVisibility(View.VISIBLE);
					break;
				case 1:
					progressBar.setVisibility(View.VISIBLE);
					rlempty.setVisibility(View.GONE);
					break;
				case 3:
					// Message 3 closes the waiting dialog that the select-all click opened before
					// posting the work.
					if (selectDialog != null) {
						selectDialog.dismiss();
					}
					mTopMenu.getTitleMultiSelectCont()
							.setText(getString(R.string.selected_files_size, checkedNum));
					// Flips the button label so its next press does the opposite; doSelectAll has
					// already applied the change to the items.
					if (mTopMenu.getBtnMultiSelect().getText().toString().trim()
							.equals(getString(R.string.select_no_all))) {
						mTopMenu.getBtnMultiSelect().setText(R.string.select_all);
					} else {
						mTopMenu.getBtnMultiSelect().setText(R.string.select_no_all);
					}
					mAdapter.notifyDataSetChanged();
					break;
			}
		}
	};
	private Dialog selectDialog;

	private String mServerUrl;
	public static final String ACCOUNT = "account";
	private Button mBtnBottomDelete;
	private Button mBtnBottomMove;
	private Button mBtnBottomDownload;
	private Button mBtnBottomShare;

	/**
	 * Counts onServiceConnected callbacks until the nine services in getNeedServiceType are
	 * reached.
	 */
	int connectedCount = 0;
	DoubleBackExitHelper doubleClick = new DoubleBackExitHelper(this);

	/**
	 * Order matters: initUIView creates the grid, adapter and pull frame that later callbacks such
	 * as doSearch and onSearchDone use.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDefaultData();
		initTopBarView();
		refreshTopBarView();
		initUIView();
		refreshUIView();
	}


	/**
	 * 初始化默认数据
	 */
	private void initDefaultData() {
		// Reports a usage event to the analytics library; it has no effect on the screen.
		MobclickAgent.onEvent(getBaseContext(), "yun_picture");
	}

	/**
	 * 初始化ActionBar一部分
	 */
	private void initTopBarView() {
		setTitle(getString(R.string.title_photo));
		mActionBar = getSuActionBar();
		mActionBar.setLeftIcon(ResUtil.getDrawable(this, R.drawable.ic_back_arraw));
		mActionBar.setLeftActionBarVisiable(View.GONE);
	}

	public void refreshUIView() {}

	/**
	 * 初始化UI
	 */
	private void initUIView() {
		progressBar = (LinearLayout) findViewById(R.id.empty_progressbar);
		mEmptyView = findViewById(android.R.id.empty);
		rlempty = (RelativeLayout) findViewById(R.id.rl_file_empty);
		mGridView = (GridView) findViewById(R.id.stickyGridView);

		mGridView.setOnItemClickListener(onItemClickListener);
		mGridView.setOnItemLongClickListener(onItemLongClickListener);
		mAdapter = new PhotoFileBrowserAdapter(this);
		mGridView.setAdapter(mAdapter);
		mAdapter.setlist(hasHeaderIdList);
		mFileClickListener = new FileClickListener(this);
		mPtrFrame = (PtrClassicFrameLayout) this.findViewById(R.id.rotate_header_grid_view_frame);

		mPtrFrame.setLastUpdateTimeRelateObject(this);
		// Pull-down refresh and pull-up load-more both test scrollability against the grid rather
		// than the frame's own content view.
		mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {
			@Override public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content,
					View footer) {
				return super.checkCanDoLoadMore(frame, mGridView, footer);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View footer) {
				return super.checkCanDoRefresh(frame, mGridView, footer);
			}

			// A full refresh resets paging to page 1 and empties the list before the root folder
			// id is resolved again, so old pages are not kept.
			@Override public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
				isMore = true;
				handler.sendEmptyMessage(1);
				index = 1;
				hasHeaderIdList.clear();
				getRootFid();
			}

			@Override public void onLoadMoreBegin(PtrFrameLayout ptrFrameLayout) {
				// Load-more asks for the next page using the SearchCondition already built; when
				// it is null, doSearch resolves the root folder first.
				if (isMore) {
					index += 1;
					doSearch();
				}
			}
		});

		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(1000);
		// With pull-to-refresh off, the refresh starts on release rather than as soon as the pull
		// distance is reached.
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mGridView.setEmptyView(mEmptyView);
		mEmptyView.setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.empty_message)).setText(getString(R.string.ysx_ui_no_photo));

		progressBar.setVisibility(View.VISIBLE);
		rlempty.setVisibility(View.GONE);
	}

	/**
	 * Sorts newest first by c_ctime, for example ctime 200 against 100 returns -1, so the 200 item
	 * comes before the 100 item.
	 */
	private class TimeComparator implements Comparator<GridItem> {
		@Override public int compare(GridItem lhs, GridItem rhs) {
			if (lhs.getFileInfo().c_ctime > rhs.getFileInfo().c_ctime) return -1;
			if (lhs.getFileInfo().c_ctime == rhs.getFileInfo().c_ctime) return 0;
			return 1;
		}
	}

	/**
	 * Each search callback ends here: loading state is cleared, and an empty page ends the pull
	 * with a "no more data" toast and leaves the list as it was.
	 */
	private void onSearchDone(List<FileInfo> filesearchList) {
		handler.sendEmptyMessage(0);
		// The formatted creation time is the group key; items whose formatted strings match share
		// one header.
		SimpleDateFormat dateFormat =
				new SimpleDateFormat(getString(R.string.str_date_format));   //时间格式化以分组

		if (filesearchList != null) {
			if (filesearchList.size() == 0) {
				isMore = true;
				mPtrFrame.refreshComplete();
				showMsgToast(getString(R.string.ysx_ui_no_more_data));
				return;
			}
			List<GridItem> datalist = new ArrayList<GridItem>();
			for (int i = 0; i < filesearchList.size(); i++) {
				FileInfo fileInfo = filesearchList.get(i);
				if (fileInfo != null) {
					GridItem gridItem = new GridItem();
					gridItem.setFileInfo(fileInfo);
					gridItem.setTime(dateFormat.format(fileInfo.c_ctime));
					datalist.add(gridItem);
				}
			}
			// New pages are appended and the whole list is re-sorted, so items from a later page
			// can move in among earlier ones.
			hasHeaderIdList.addAll(datalist);

			Collections.sort(hasHeaderIdList, new TimeComparator());  // 倒叙排列
			mAdapter.setlist(generateHeaderId(hasHeaderIdList));
			mPtrFrame.refreshComplete();
		}
	}

	/**
	 * Numbers groups in order of first appearance while walking the sorted list, for example keys
	 * X, X, Y, X give ids 1, 1, 2, 1; the list is changed in place and returned.
	 */
	private List<GridItem> generateHeaderId(List<GridItem> datalist) {
		Map<String, Integer> headerIdIndex = new HashMap<String, Integer>();
		//这个headerId的值一定是自增加的，但具体是按照什么规则递增没关系
		int headerId = 1;
		ListIterator<GridItem> iterator = datalist.listIterator();
		while (iterator.hasNext()) {
			GridItem item = iterator.next();
			String time = item.getTime();

			// The first item with a new key takes the next id; later items with that key reuse the
			// stored id.
			if (!headerIdIndex.containsKey(time)) {
				item.setHeaderId(headerId);
				headerIdIndex.put(time, headerId);
				headerId = headerId + 1;
			} else {
				int id = headerIdIndex.get(time);
				item.setHeaderId(id);
			}
		}
		return datalist;
	}

	private AdapterView.OnItemClickListener onItemClickListener =
			new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
					// In edit mode a tap toggles the item's selection and checkbox and adjusts
					// checkedNum by one, for example 2 selected plus a tap on an unselected item
					// gives 3.
					if (mAdapter.isEdit) {
						GridItem gridItem = hasHeaderIdList.get(position);
						PhotoFileBrowserAdapter.ViewHolder holder =
								(PhotoFileBrowserAdapter.ViewHolder) view.getTag();
						Boolean bool;
						if (gridItem.isSelected()) {
							checkedNum -= 1;
							bool = false;
						} else {
							checkedNum += 1;
							bool = true;
						}
						gridItem.setSelected(bool);
						holder.checkBox.setChecked(bool);
						showselect();
					} else {
						// Outside edit mode, opening a photo first needs both the verifyDate and
						// isTransWifi checks to pass.
						if (!verifyDate()) {
							return;
						}
						if (!isTransWifi()) {
							return;
						}
						doOpenPhotoFile(hasHeaderIdList, position, PhotoFileBrowserActivity.this);
					}
				}
			};
	/**
	 * A long press only enters edit mode and shows both menus; the pressed item is not selected,
	 * and returning false leaves the event unconsumed.
	 */
	private AdapterView.OnItemLongClickListener onItemLongClickListener =
			new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					showBottomMenu();
					showTopMenu();
					mAdapter.isEdit = true;
					mAdapter.notifyDataSetChanged();
					return false;
				}
			};

	/**
	 * A non-zero cached folder id skips the network lookup; otherwise the fixed path is looked up
	 * under parent 0 and the result's fid is cached for later refreshes.
	 */
	public void getRootFid() {
		final CacheUtils cacheUtils = new CacheUtils(this);
		if (cacheUtils.getmCurrentDirFid(getCurrentAccount()) != 0) {
			resetSearchCondition(cacheUtils.getmCurrentDirFid(getCurrentAccount()));
			doSearch();
			return;
		}
		String path = "/隐身侠轻加密云盘";
		try {
			mActionService.getFileInfoByPath(getCurrentAccount(), 0l, path, new BasicCallback(this) {
				@Override protected void updateUI(Result result) {
					if (result.isSuccess()) {
						// On success the cached id, the search condition and the first search all
						// use the same root fid.
						FileInfo mRoot = result.getBundle().getParcelable("files");
						cacheUtils.setmCurrentDirFid(getCurrentAccount(), mRoot.fid);
						resetSearchCondition(mRoot.fid);
						doSearch();
					} else {
						refreshDataFailed();
						mPtrFrame.refreshComplete();
					}
				}
			});
		} catch (RemoteException e) {
			e.printStackTrace();
			refreshDataFailed();
			mPtrFrame.refreshComplete();
		}

	}

	/**
	 * 重设搜索条件
	 */
	private void resetSearchCondition(long rootFid) {
		// 重新设置条件
		mSearchCondition = new SearchCondition();
		mSearchCondition.mtimeStart = 0;
		mSearchCondition.currentDirFid = rootFid;
		mSearchCondition.mtimeEnd = System.currentTimeMillis();
		mSearchCondition.suffix = "picture";
	}

	/**
	 * A null condition sends control to getRootFid, which calls doSearch again once the root id is
	 * known.
	 */
	public void doSearch() {
		if (mSearchCondition == null) {
			getRootFid();
			return;
		}

		// With no network the pull ends and the failure path runs without any request being sent.
		if (!NetworkHelpers.isNetworkAvailable(this, true, true)) {
			showMsgToast(getString(R.string.network_invalid));
			mPtrFrame.refreshComplete();
			refreshDataFailed();
			return;
		}
		try {
			// Sends the current page index and page size; the result is handled in onSearchDone on
			// success or ends the pull on failure.
			mActionService.getSearchPhotoResult(getCurrentAccount(), "", "person", index, count,
					mSearchCondition.currentDirFid, mSearchCondition.isSearchChild,
					String.valueOf(mSearchCondition.mtimeStart),
					String.valueOf(mSearchCondition.mtimeEnd), mSearchCondition.suffix,
					new BasicCallback(this) {
						@Override protected void updateUI(Result result) {
							if (result.isSuccess()) {
								List<FileInfo> filesearchList =
										result.getBundle().getParcelableArrayList("files");
								onSearchDone(filesearchList);
							} else {
								refreshDataFailed();
								mPtrFrame.refreshComplete();
							}
						}
					});
		} catch (RemoteException e) {
			e.printStackTrace();
			refreshDataFailed();
			mPtrFrame.refreshComplete();
		}
	}

	@Override protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Binds the four buttons of the newly inflated popup, hides any that FunctionConfig turns off,
	 * and attaches the shared click listener.
	 */
	private void initBottomMenuView(View view) {
		mBtnBottomDownload = (Button) view.findViewById(R.id.btn_bottom_download);
		mBtnBottomMove = (Button) view.findViewById(R.id.btn_bottom_move);
		mBtnBottomShare = (Button) view.findViewById(R.id.btn_bottom_share);
		mBtnBottomDelete = (Button) view.findViewById(R.id.btn_bottom_delete);

		try {
			if (!FunctionConfig.getBoolean("FileBottomAction", "ActionDownLoad")) // 下载
				mBtnBottomDownload.setVisibility(View.GONE);

			if (!FunctionConfig.getBoolean("FileBottomAction", "ActionShare")) {//分享
				mBtnBottomShare.setVisibility(View.GONE);
			}

			if (!FunctionConfig.getBoolean("FileBottomAction", "ActionMove")) {// 移动
				mBtnBottomMove.setVisibility(View.GONE);
			}

			if (!FunctionConfig.getBoolean("FileBottomAction", "ActionDelete")) {//删除
				mBtnBottomDelete.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			showMsgToast(getString(R.string.load_function_config_error));
			e.printStackTrace();
		}

		mBtnBottomDownload.setOnClickListener(onClickListener);
		mBtnBottomMove.setOnClickListener(onClickListener);
		mBtnBottomDelete.setOnClickListener(onClickListener);
		mBtnBottomShare.setOnClickListener(onClickListener);
	}

	// 重写父类读方法
	@Override protected void showBottomMenu() {
		if (mBottomMenu != null) {
			mBottomMenu.dismiss();
		}
		View contentView = ViewGroup.inflate(this, R.layout.yun_bar_bottom_action, null);
		int height = (int) getResources().getDimension(R.dimen.sl_bottom_bar_height);
		mBottomMenu = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height);
		mBottomMenu.setAnimationStyle(R.style.AnimBottom);
		mBottomMenu.showAtLocation(getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// 初始化底部按钮
		initBottomMenuView(contentView);
	}

	@Override protected void hideTopMenu() {
		// Pull-to-refresh is re-enabled when multi-select ends; showTopMenu disables it so a
		// refresh cannot clear the list while items are selected.
		mPtrFrame.setEnabled(true);
		if (mTopMenu != null) {
			mTopMenu.hide();
		}
	}

	@Override protected void showTopMenu() {
		mPtrFrame.setEnabled(false);
		// The top menu is created once and reused; its select button is reset to "select all" on
		// every show.
		if (mTopMenu == null) {
			int height = (int) getResources().getDimension(R.dimen.gd_action_bar_height);
			mTopMenu = new TopActionMenu(this, mGridView, height, onClickListener);
		}
		mTopMenu.getBtnMultiSelect().setText(R.string.select_all);
		mTopMenu.show();
	}

	public View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			// Cases that break fall through to the shared reset at the end (count to zero, edit
			// mode off); move, select-all and unknown ids return early and skip it.
			switch (v.getId()) {
				case R.id.btn_bottom_download:
					doMultiDownload();
					hideTopMenu();
					hideBottomMenu();
					claerselect();
					break;
				case R.id.btn_bottom_move: {
					if (!verifyDate()) {
						return;
					}
					// Move collects the selected files into both shared selection lists that the
					// move flow reads.
					selectlongItems.clear();
					selectFileInfoItems.clear();
					List<FileInfo> fileInfos = new ArrayList<FileInfo>();
					for (GridItem data : hasHeaderIdList) {
						if (data.isSelected()) {
							fileInfos.add(data.getFileInfo());
							selectlongItems.add(data.getFileInfo().fid);
							selectFileInfoItems.add(data.getFileInfo());
						}
					}
					if (fileInfos.size() == 0) {
						return;
					}
					FileInfo fileInfo = fileInfos.get(0);
					// Only the first selected file's rights are checked; when mSelectPart is 1 the
					// move is always allowed.
					boolean isMove =
							mSelectPart == 1 ? true : FileAclRight
									.isHasMoveRight(fileInfo.right);
					if (!isMove) {
						showMsgToast(getString(R.string.access_deny_move));
						return;
					}
					// Several files are passed on as one placeholder folder carrying the current
					// folder's gid, parent and right; the chosen target comes back in
					// onActivityResult.
					if (fileInfos.size() > 1) {
						fileInfo = new FileInfo();
						fileInfo.name = "批量文件";
						fileInfo.attr = FileInfo.FILE_ATTR_DIR;
						fileInfo.gid = mCurrentDirGid;
						fileInfo.parent = mCurrentDirFid;
						fileInfo.right = mCurrentGroupRight;
					}
					forwardToSelectedFolderActivity(fileInfo, 1);
					return;
				}
				case R.id.btn_bottom_delete:
					// Delete records only the selected fids and opens the delete dialog; item
					// selection flags are not cleared here.
					selectlongItems.clear();
					for (GridItem data : hasHeaderIdList) {
						if (data.isSelected()) {
							selectlongItems.add(data.getFileInfo().fid);
						}
					}
					showFragmentDialog(ComContents.DLG_DELETE);
					hideTopMenu();
					hideBottomMenu();
					break;
				case R.id.btn_bottom_share:
					if (!verifyDate()) {
						return;
					}
					selectFileInfoItems.clear();
					for (GridItem data : hasHeaderIdList) {
						if (data.isSelected()) {
							selectFileInfoItems.add(data.getFileInfo());
						}
					}

					// Only the first selected file is shared; showselect disables the share button
					// once more than one item is selected.
					if (selectFileInfoItems.size() > 0) {
						mFileClickListener
								.handleDialogAction(4, selectFileInfoItems.get(0));
					}
					hideTopMenu();
					hideBottomMenu();
					claerselect();
					break;
				case R.id.btn_multi_cancel:
					hideTopMenu();
					hideBottomMenu();
					claerselect();
					break;
				case R.id.btn_multi_select: // 全选
					// The waiting dialog is shown first and the selection work is posted to the
					// handler, so the dialog can appear before the loop runs.
					selectDialog = LoadingDialogUtil.createMessageDialog(PhotoFileBrowserActivity.this,
							getString(R.string.dl_waiting));
					selectDialog.show();
					handler.post(new Runnable() {
						@Override public void run() {
							// A true flag means the button currently reads "select none", so
							// doSelectAll clears the selection; otherwise it selects all.
							doSelectAll(mTopMenu.getBtnMultiSelect().getText().toString()
									.trim()
									.equals(
											getString(R.string.select_no_all)));
						}
					});
					return;
				default:
					return;
			}
			checkedNum = 0;
			mAdapter.isEdit = false;
			mAdapter.notifyDataSetChanged();
		}
	};

	@Override public int getNeedServiceType() {
		// Asks for nine services; onServiceConnected waits for that many connection callbacks
		// before starting the login.
		return ACCOUNT_SERVICE | ACTION_SERVICE | TRANSPORT_SERVICE | SHARE_SERVICE | VIEW_SERVICE | FILE_SUBSCRIBE_SERVICE | FILE_HISTORY_SERVICE | MEDIA_SERVICE | FAVORITES_SERVICE;
	}

	/**
	 * Leaves edit mode and reloads from page 1, re-resolving the root folder.
	 */
	@Override protected void refreshDataSuccess() {
		mAdapter.isEdit = false;
		index = 1;
		hasHeaderIdList.clear();
		claerselect();
		getRootFid();
	}

	@Override protected void refreshDataFailed(String code) {

	}

	@Override protected void refreshDataFailed() {
		showMsgToast(getString(R.string.load_err));
		handler.sendEmptyMessage(0);
	}

	@Override protected void refreshDataStart() {
		handler.sendEmptyMessage(1);
	}

	/**
	 * Each callback adds one, including a repeat from the same service type, so the count measures
	 * callbacks rather than distinct services.
	 */
	@Override protected void onServiceConnected(int ServiceType) {
		switch (ServiceType) {
			case ACCOUNT_SERVICE:
			case ACTION_SERVICE:
				connectedCount++;
				break;
		}

		if (ServiceType == TRANSPORT_SERVICE || ServiceType == SHARE_SERVICE
				|| ServiceType == VIEW_SERVICE
				|| ServiceType == FILE_SUBSCRIBE_SERVICE
				|| ServiceType == FILE_HISTORY_SERVICE
				|| ServiceType == MEDIA_SERVICE
				|| ServiceType == FAVORITES_SERVICE) {
			connectedCount++;
		}

		// At nine the counter is reset, so a later round of nine connections starts another token
		// request and login.
		if (connectedCount >= 9) {
			connectedCount = 0;
			setToken();
		}
	}

	public void setToken() {
		CloudTokenRequest mTokenRequest = new CloudTokenRequest(this);
		mTokenRequest.setCallback(new TokenCallback() {
			@Override public void getTokenSuccess(ConfigHolder configHolder) {
				// A label together with a token containing that marker only shows the label in a
				// dialog; no login or loading follows.
				if (configHolder.getLabel() != null && configHolder.getToken()
						.contains("xserver_readonly")) {
					new CustomDialog.Builder(PhotoFileBrowserActivity.this).setMessage(configHolder
							.getLabel()).setTitle(getString(R.string.ysx_ui_tip)).setNegativeButton(
							getString(R.string.cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
				} else {
					try {
						// setPrefContent must run first: it sets mServerUrl and writes the account
						// name and, under that name as key, the token that is read back below as
						// the password.
						setPrefContent();
						Preferences mPref =
								Preferences.getCommon(PhotoFileBrowserActivity.this.getBaseContext());
						String mUsername = mPref.getString(ACCOUNT, "");
						String mPasswd = mPref.getString(mUsername, "");

						AppConfig.init(mUsername);
						mAccountService.ssoLogin(mUsername, mPasswd, mServerUrl, true, new BasicCallback(getBaseContext()) {
							@Override protected void updateUI(Result result) {
								// After login the list is emptied and loading restarts from the
								// root folder lookup.
								if (result.isSuccess()) {
									hasHeaderIdList.clear();
									getRootFid();
									refreshDataStart();
								} else {
									refreshDataFailed();
								}
							}
						});
					} catch (Exception e) {
						PhotoFileBrowserActivity.this.refreshDataFailed();
						e.printStackTrace();
					}
				}
			}

			@Override public void getTokenFail(String code) {
				PhotoFileBrowserActivity.this.refreshDataFailed(code);
			}
		});
		mTokenRequest.initRequestQueue();
	}

	/**
	 * Reads the account id from the "preferences" file, then loads domain, port, user name and
	 * token from the per-account preferences file named by that id.
	 */
	public void setPrefContent() {
		Preferences mPref = Preferences.getCommon(this);
		SharedPreferences spf = this.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		//用户名
		String mChivalrousId = spf.getString("chivalrous_num", null);
		SharedPreferences mSharedPreferences = this.getSharedPreferences(mChivalrousId, Context.MODE_PRIVATE);
		//用户名
		String mUsername = mSharedPreferences.getString("user_name", "");
		//云盘域名
		String mCloudDormain = mSharedPreferences.getString("cloud_domain", "");
		//云盘端口号
		String mCloudPort = mSharedPreferences.getString("cloud_port", "");
		//token
		String token = mSharedPreferences.getString("cloud_token", "");
		//请求的服务器域名
		mServerUrl = StringUtil.getServerUri(getServerHttp(), mCloudDormain, mCloudPort);
		//更改服务器
		ApiUris.changeUri(mServerUrl);

		// Copies the values into the common preferences; apply writes them asynchronously, while
		// reads through the same preferences object see them at once.
		SharedPreferences.Editor pref = mPref.edit();
		pref.putString("server_ip", mCloudDormain);
		pref.putString("server_port", mCloudPort);
		pref.putString(ACCOUNT, mUsername);
		pref.putString(mUsername, token);
		pref.apply();
	}

	@Override protected void onResume() {
		super.onResume();
	}

	@Override protected void onPause() {
		super.onPause();
	}

	@Override protected void doSelectAll(boolean flag) {
		if (flag) {
			claerselect();
		} else {
			addselect();
		}
		handler.sendEmptyMessage(3);
	}

	/**
	 * Marks every loaded item selected and sets checkedNum to the list size, for example 250 items
	 * gives 250.
	 */
	public void addselect() {
		checkedNum = 0;
		for (int i = 0; i < hasHeaderIdList.size(); i++) {
			hasHeaderIdList.get(i).setSelected(true);
			checkedNum += 1;
		}
	}

	/**
	 * Only selected items are flipped, which leaves all items unselected, and the count is reset
	 * to zero.
	 */
	public void claerselect() {
		for (GridItem data : hasHeaderIdList) {
			if (data.isSelected()) {
				data.setSelected(!data.isSelected());
			}
		}
		checkedNum = 0;
	}

	/**
	 * The share button is enabled for zero or one selected item and disabled above one, for
	 * example checkedNum 2 disables it.
	 */
	public void showselect() {
		mTopMenu.getTitleMultiSelectCont()
				.setText(getString(R.string.selected_files_size, checkedNum));
		mBtnBottomShare.setEnabled(true);
		mBtnBottomShare.setClickable(true);
		if (checkedNum > 1) {
			mBtnBottomShare.setEnabled(false);
			mBtnBottomShare.setClickable(false);
		}
	}

	/**
	 * Needs a ready SD card and a network before collecting selected files into
	 * selectFileInfoItems.
	 */
	private void doMultiDownload() {
		if (!SDCardUtil.isSDCardReady()) {
			showNoSDcardMsgToast();
			return;
		}

		if (!NetworkHelpers.isNetworkAvailable(PhotoFileBrowserActivity.this)) {
			showNoNetworkMsgToast();
			return;
		}
		selectFileInfoItems.clear();
		for (GridItem data : hasHeaderIdList) {
			if (data.isSelected()) {
				FileInfo fileInfo = data.getFileInfo();
				selectFileInfoItems.add(fileInfo);
			}
		}

		// When the second network check with both flags false fails, downloads wait for the
		// confirmation dialog, whose callback reads selectFileInfoItems when it is clicked.
		if (!NetworkHelpers.isNetworkAvailable(PhotoFileBrowserActivity.this, false, false)) {
			FileOptDialogBuilder
					.createWifiConfirmFragmentDlg(PhotoFileBrowserActivity.this, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							for (FileInfo selectFileInfoItem : selectFileInfoItems) {
								FileInfo fileInfo = selectFileInfoItem;
								// Each file is checked on its own; denied files show a toast and
								// the rest are still queued.
								boolean isDownload = mSelectPart == 1 ? true
										: FileAclRight.isHasDownloadRight(fileInfo.right);
								if (isDownload) {
									setDownloadType(ComContents.TYPE_DOWNLOAD_NONE);
									doAddDownloadTask(fileInfo.gid, fileInfo.fid, fileInfo.parent, fileInfo.name,
											fileInfo.s_mtime);
								} else {
									showMsgToast(getString(R.string.access_deny_download));
								}
							}
						}
					});
		} else {
			for (int i = 0; i < selectFileInfoItems.size(); i++) {
				FileInfo fileInfo = selectFileInfoItems.get(i);
				boolean isDownload = mSelectPart == 1 ? true
						: FileAclRight.isHasDownloadRight(fileInfo.right);
				if (isDownload) {
					setDownloadType(ComContents.TYPE_DOWNLOAD_NONE);
					doAddDownloadTask(fileInfo.gid, fileInfo.fid, fileInfo.parent, fileInfo.name,
							fileInfo.s_mtime);
				} else {
					showMsgToast(getString(R.string.access_deny_download));
				}
			}

		}

	}

	@Override protected void onNormalItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override protected boolean onNormalItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		return false;
	}

	@Override protected void onMultiSelectItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override public int getContentViewID() {
		return R.layout.yun_photo_browser_content_view;
	}

	/**
	 * Back outside edit mode goes to the double-back exit helper; in edit mode it only leaves edit
	 * mode, and every other key also returns true.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (!mAdapter.isEdit) {
					return doubleClick.handleBackKey(keyCode, event);
				} else {
					hideTopMenu();
					hideBottomMenu();
					claerselect();
					checkedNum = 0;
					mAdapter.isEdit = false;
					mAdapter.notifyDataSetChanged();
					break;
				}
			default:
		}
		return true;
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results with data are handled; a move result runs doMove with the chosen target
		// and returns to normal select mode.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (data == null) {
			return;
		}
		switch (requestCode) {
			case ComContents.MOVE_FILE_REQUEST_CODE:
				long destMoveGid = data.getLongExtra("dest_move_gid", 0);
				long destMoveParent = data.getLongExtra("dest_move_fid", 0);
				Log.i(TAG, "destMoveGid = " + destMoveGid + "|" + "destMoveParent = " + destMoveParent);
				doMove(destMoveGid, destMoveParent);

				setModel(IMultiSelectable.SelectModel.NORMAL);
				break;
			case ComContents.SHARE_FILE_REQUEST_CODE:
				onShareDone(data.getExtras());
				break;
			// Request code 10006 reloads from page 1 using the existing search condition.
			case 10006:
				index = 1;
				hasHeaderIdList.clear();
				doSearch();
				break;
		}
	}

	@Override public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		item.getItemId();
		return true;
	}

	private void refreshTopBarView() {

	}

	/**
	 * The left action bar item closes this screen.
	 */
	@Override public boolean onHandleLeftActionBarItemClick(int i) {
		finish();
		return false;
	}

	@Override public ActionBar.Type getActionBarType() {
		return ActionBar.Type.Back;
	}
}

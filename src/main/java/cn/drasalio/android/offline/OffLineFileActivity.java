/*
 * Shows the current account's offline files in a list and lets the user open, delete or send them.
 * Once the transport service reports connected, a background task reads the account's offline
 * entries from that service, drops those whose path contains ".JalneDex", sorts them by file
 * modification time and refills the list that the adapter shares. A long press switches to
 * multi-select mode; there the top menu selects all or none, and the bottom delete and send
 * buttons act on the selection. A normal tap opens the file directly or through a menu of viewers,
 * and files edited in the app come back through onActivityResult to be uploaded.
 */
package cn.drasalio.android.offline;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.common.IMultiSelectable;
import cn.drasalio.android.common.ScListActivity;
import cn.drasalio.android.config.ComContents;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filebrowser.BottomActionMenu;
import cn.drasalio.android.filebrowser.FileListAdapter;
import cn.drasalio.android.filebrowser.TopActionMenu;
import cn.drasalio.android.filebrowser.util.FileIconHelper;
import cn.drasalio.android.filebrowser.util.FileOptDialogBuilder;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.trans.OfflineFile;
import cn.drasalio.android.util.FileUtil;
import cn.drasalio.android.util.IntentBuilder;
import cn.drasalio.android.util.PathUtil;
import cn.drasalio.android.utils.SDCardUtil;
import cn.drasalio.plugin.wps.WpsEditReceiver;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.CustomDialog;
import cn.drasalio.widget.TextActionBarItem;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnedex.R;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

//离线文件管理界面

public class OffLineFileActivity extends ScListActivity<OfflineFile> implements
		View.OnClickListener {

	private static final String TAG = "OffLineFileActivity";

	// 底部button
	private TextView mBtnOffFileDelete, mBtnOffFileSend; // 删除/发送

	/**
	 * The same list object is handed to the adapter in initView and is only changed in place
	 * (clear/addAll, remove), never reassigned, so the adapter always sees the current contents.
	 */
	private List<OfflineFile> mOffLineFileListData; // 离线文件列表

	private FileListAdapter<OfflineFile> mAdapter;

	private View mEmptyView;

	/**
	 * Built on the first showFileOpenMenu call and reused after that; the wps, txt, pdf and other
	 * button cases in onClick dismiss it after opening.
	 */
	CustomDialog fileOpenMenu; // 文件选择打开方式

	@Override
	public ActionBar.Type getActionBarType() {
		return ActionBar.Type.Back;
	}

	@Override
	public int getContentViewID() {
		return R.layout.yun_activity_file_manager;
	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		return false;
	}

	@Override
	public boolean onHandleLeftActionBarItemClick(int position) {
		onBackPressed();
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUIBar();
		initView();
	}

	// 需要连接的服务
	@Override
	public int getNeedServiceType() {
		// The flags are combined with bitwise OR so the base class binds all three services; the
		// list itself only loads once TRANSPORT_SERVICE is reported in onServiceConnected.
		return ACCOUNT_SERVICE | ACTION_SERVICE | TRANSPORT_SERVICE;
	}

	@Override
	protected void onServiceConnected(int connectedService) {
		super.onServiceConnected(connectedService);
		// Loading waits for this service because the query goes through
		// mTransService.getOfflineFilesByAccount.
		if (connectedService == TRANSPORT_SERVICE) {
			loadOffLineFiles();
		}
	}

	private Dialog createDialogFileDelete() {
		return new CustomDialog.Builder(this)
				.setTitle(R.string.file_delete)
				.setMessage(getString(R.string.offline_delete_confirm_message))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doDelete();
					}
				}).setNegativeButton(R.string.cancel, null).create();
	}

	/**
	 * Deletes each selected file from disk and removes it from the shared list, then returns to
	 * normal mode; onMultiSelectStateChanged ends with notifyDataSetChanged, which redraws the
	 * list without the removed rows.
	 */
	private void doDelete() {
		for (OfflineFile file : getSelected()) {
			new java.io.File(file.localPath).delete();
			mOffLineFileListData.remove(file);
		}
		setModel(IMultiSelectable.SelectModel.NORMAL);
		onMultiSelectStateChanged();
	}

	/**
	 * 发送本地文件
	 */
	private void doSendLocalFile() {
		// Only the first selected entry is used; the send button is enabled only when exactly one
		// file is selected (see onMultiSelectStateChanged). The mode is reset before the send file
		// is built, and nothing is sent unless the returned file exists.
		mCurrentSelect = getFirstSelected();
		setModel(IMultiSelectable.SelectModel.NORMAL);
		File sendFile = OfflineFileUtil.createSendFileFromOfflineFile(this,
				new File(mCurrentSelect.localPath),
				getCurrentAccount());
		if (sendFile.exists()) {
			FileUtil.sendFile(getApplicationContext(), sendFile);
		}
	}

	/**
	 * 从数据库中查询离线文件
	 * 
	 * @param list
	 */
	private void getOfflineFileFromDB(ArrayList<OfflineFile> list) {
		// The list is cleared first so a repeated load does not duplicate rows; on RemoteException
		// it keeps whatever was added so far, possibly nothing, and only the stack trace is
		// printed.
		list.clear();
		try {
			List<OfflineFile> offList = mTransService
					.getOfflineFilesByAccount(getCurrentAccount());
			for (OfflineFile offlineFile : offList) {
				// Entries whose local path contains ".JalneDex" are left out of this screen.
				if (!offlineFile.localPath.contains(".JalneDex")) {
					list.add(offlineFile);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化ActionBar
	 */
	private void initUIBar() {
		ActionBar suActionBar = getSuActionBar();
		suActionBar.setTitle(getString(R.string.title_offline_file));

		// 全选按钮设置
		TextActionBarItem selectItem = suActionBar
				.newActionBarItem(TextActionBarItem.class);
		selectItem.setContentDescription(getString(R.string.select_all));
		addActionBarItem(selectItem, 0x00); // 把全选按钮加入到actionBar中，标示位

		// 隐藏最后一个子视图（全选按钮）
		View mSelectItem = suActionBar.getChildAt(suActionBar.getChildCount() - 1);
		mSelectItem.setVisibility(View.INVISIBLE);
	}

	private void initView() {
		mEmptyView = findViewById(android.R.id.empty);

		mInfoList = (ListView) findViewById(R.id.manager_file_list);
		mOffLineFileListData = new ArrayList<OfflineFile>();
		mAdapter = new OfflineFileAdapter(this, mOffLineFileListData);
		mInfoList.setAdapter(mAdapter);
		// With an empty view set, the ListView shows mEmptyView instead of rows whenever the
		// adapter reports no items.
		mInfoList.setEmptyView(mEmptyView);
		mInfoList.setOnItemClickListener(this);
		mInfoList.setOnItemLongClickListener(this);
	}

	/**
	 * 加载本地文件
	 */
	private void loadOffLineFiles() {
		// Without a ready SD card no task starts, and the list keeps its previous contents.
		if (SDCardUtil.isSDCardReady()) {
			String parentPath = PathUtil.getInstance().getRootPath(
					getCurrentAccount());
			new LoadOffLineFileTask().execute(parentPath);
		} else {
			showNoSDcardMsgToast();
		}
	}

	/**
	 * 列表展示数据时的异步线程
	 */
	private class LoadOffLineFileTask extends
			AsyncTask<String, Integer, Boolean> {
		private List<OfflineFile> mQueryResult;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The list is queried on the background thread. The shared list is replaced and the
			// adapter is notified only in onPostExecute, on the UI thread.
			mQueryResult = queryOffLineFilesByPath();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The shared list is refilled in place so the adapter's reference stays valid; the
			// empty message is then shown only when the adapter count is 0.
			mOffLineFileListData.clear();
			mOffLineFileListData.addAll(mQueryResult);
			// 通知UI更新
			mAdapter.notifyDataSetChanged();

			showEmptyView(mEmptyView, R.id.empty_message,
					(mAdapter.getCount() == 0), R.string.offline_file_null);
		}
	}

	/**
	 * Fills a fresh list from the transport service, then sorts it in ascending order of the
	 * files' lastModified, so older files come first. Example: lhs modified at 2000 ms and rhs at
	 * 5000 ms gives a difference of -3000, the comparator returns -1, and lhs is placed first.
	 * Returning only the sign avoids the overflow that casting a long difference to int could
	 * cause. A missing file has lastModified 0 and so sorts to the front.
	 */
	private List<OfflineFile> queryOffLineFilesByPath() {
		ArrayList<OfflineFile> offlineFiles = new ArrayList<OfflineFile>();
		getOfflineFileFromDB(offlineFiles);
		// 按修改时间排序
		Collections.sort(offlineFiles, new Comparator<OfflineFile>() {
			@Override
			public int compare(OfflineFile lhs, OfflineFile rhs) {
				File left = new File(lhs.localPath);
				File right = new File(rhs.localPath);
				Long leftLastMode = left.lastModified();
				Long rightLastMode = right.lastModified();
				Long compareV = leftLastMode - rightLastMode;
				if (compareV > 0)
					return 1;
				else if (compareV == 0)
					return 0;
				else
					return -1;
			}
		});
		return offlineFiles;
	}

	/**
	 * 显示打开方式选择对话框
	 */
	private void showFileOpenMenu(OfflineFile file) {
		if (fileOpenMenu == null) {
			View customView = View.inflate(this,
					R.layout.yun_dialog_offlinefile_open_menu, null);
			fileOpenMenu = new CustomDialog.Builder(this)
					.setTitle(R.string.choose_open_type)
					.setContentView(customView)
					.setNegativeButton(getString(R.string.cancel), null)
					.create();
		}
		// The buttons are looked up and re-wired on every show because the dialog is reused; wps
		// and other always stay visible, while txt and pdf appear only when the display name
		// allows that viewer.
		Button wpsButton = (Button) fileOpenMenu.findViewById(R.id.btn_offline_wps);
		Button txtButton = (Button) fileOpenMenu.findViewById(R.id.btn_offline_txt);
		Button pdfButton = (Button) fileOpenMenu.findViewById(R.id.btn_offline_pdf);
		Button otherButton = (Button) fileOpenMenu.findViewById(R.id.btn_offline_other);
		// 可用性
		txtButton.setVisibility(FileIconHelper.openTextValiabe(file.displayName) ? View.VISIBLE
				: View.GONE);
		pdfButton.setVisibility(FileIconHelper.openPdfValiabe(file.displayName) ? View.VISIBLE
				: View.GONE);
		// 监听
		wpsButton.setOnClickListener(this);
		txtButton.setOnClickListener(this);
		pdfButton.setOnClickListener(this);
		otherButton.setOnClickListener(this);
		fileOpenMenu.show();
	}

	@Override
	protected void onMultiSelectItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Toggles the tapped entry's membership in the selection and changes that row's check icon
		// directly, without rebinding the whole list.
		OfflineFile selectItem = (OfflineFile) parent.getItemAtPosition(position);
		if (isSelectedContains(selectItem)) {
			((ImageView) view.findViewById(R.id.file_multi_operation))
					.setImageResource(R.drawable.yun_icon_file_unchecked);
			removeSelected(selectItem);
		} else {
			((ImageView) view.findViewById(R.id.file_multi_operation))
					.setImageResource(R.drawable.yun_icon_file_checked);
			addSelected(selectItem);
		}
	}

	// 选择发生变化时
	@Override
	protected void onMultiSelectStateChanged() {
		// Send needs exactly one selected file and delete needs at least one; for example, with 3
		// selected, send is disabled and delete is enabled. The adapter is notified in every mode
		// so the row icons follow the current mode.
		int curSelectedNum = getSelected().size();
		if (getModel() == IMultiSelectable.SelectModel.MULTISELECT) {
			mTopMenu.getTitleMultiSelectCont().setText(
					getString(R.string.selected_files_size, curSelectedNum));  // 已选*个文件
			if (curSelectedNum == 1) {
				mBtnOffFileSend.setEnabled(true);
			} else {
				mBtnOffFileSend.setEnabled(false);
			}
			if (curSelectedNum <= 0) {
				mBtnOffFileDelete.setEnabled(false);
			} else {
				mBtnOffFileDelete.setEnabled(true);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 文件类型，正常模式点击
	 */
	@Override
	protected void onNormalItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		OfflineFile selectItem = (OfflineFile) parent.getItemAtPosition(position);
		// 打开文件
		if (FileIconHelper.openNormalOfficeValiabe(selectItem.displayName)) {
			clearSelected();
			addSelected(selectItem);
			showFileOpenMenu(selectItem);
		} else {
			File file = new File(selectItem.localPath);
			Bundle extraData = new Bundle();
			extraData.putString("file_path", file.getAbsolutePath());
			extraData.putString("file_name", file.getName());
			extraData.putInt("picture_open_type", 1);
			FileUtil.openFile(this, extraData);
		}
	}

	/**
	 * 文件类型，正常模式下长按事件，进入多选模式
	 */
	@Override
	protected boolean onNormalItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		OfflineFile selectItem = (OfflineFile) parent.getItemAtPosition(position);
		// A long press starts multi-select with only the pressed entry selected.
		clearSelected();
		addSelected(selectItem);
		setModel(IMultiSelectable.SelectModel.MULTISELECT);
		return true;
	}

	/**
	 * 全选 | 反选 在topMenu中点击全选时执行此函数
	 */
	@Override
	protected void doSelectAll(boolean fromSelectAllBtn) {
		// true means the button currently reads "select none" (onClick checks its label), so the
		// selection is cleared and the label returns to "select all"; false selects every loaded
		// entry and flips the label.
		if (fromSelectAllBtn) {
			clearSelected(); // clear all selected
			mTopMenu.getBtnMultiSelect().setText(R.string.select_all);
		} else {
			clearSelected();
			getSelected().addAll(mOffLineFileListData);
			mTopMenu.getBtnMultiSelect().setText(R.string.select_no_all);
		}
		super.doSelectAll(fromSelectAllBtn);
	}

	/**
	 * 添加上传任务
	 */
	protected void doAddUploadTask(long parentGid, long parentFid,
			String[] filePaths, boolean delete) {
		try {
			// Any failure to add the task is only logged, so the caller gets no signal.
			mTransService.addUploadTask(getCurrentAccount(), parentGid,
					parentFid, filePaths, true, false, delete, null);
		} catch (Exception e) {
			Log.e(TAG, "add file upload operation failed", e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 处理结果
		if (resultCode != RESULT_OK || data == null) {
			return;
		}

		// Expects the edited file's path under the "data" extra and a ".info" JSON file in the
		// same directory that holds its "fid" and "gid".
		if (requestCode == ComContents.ACTION_EDIT_TXT_IN_APP) {
			Bundle bundle = data.getExtras();
			String filePath = bundle.getString("data");
			final FileInfo uploadFileInfo = new FileInfo();
			Log.i(TAG, "filePath = " + filePath);
			if (TextUtils.isEmpty(filePath)) {
				return;
			}
			File file = new File(filePath);
			File fileInfo = new File(file.getParent(), ".info");
			if (!fileInfo.exists()) {
				showMsgToast(getString(R.string.upload_file_path_illegal));
				return;
			}

			FileReader reader = null;
			StringBuilder builder = new StringBuilder();
			char[] buffer = new char[100];
			try {
				reader = new FileReader(fileInfo);
				int bytesread = 0;
				// Reads the info file in chunks of up to 100 chars until read returns -1 at end of
				// file.
				while (0 < (bytesread = reader.read(buffer))) {
					builder.append(buffer, 0, bytesread);
				}
				reader.close();
				Log.i(TAG, "json=" + builder.toString());
				JSONObject json = JSON.parseObject(builder.toString());
				long fid = json.getLong("fid");
				long gid = json.getLong("gid");
				uploadFileInfo.gid = gid;
				uploadFileInfo.parent = fid;
				String rootPath = PathUtil.getInstance().getRootPath(
						getCurrentAccount());
				// Builds the server path by stripping the account root from the file's directory
				// and appending the file name; for example, root "/sd/root" and file
				// "/sd/root/a/b.doc" give "/a/b.doc". If the file is not under the root, substring
				// throws and the catch below only prints the error.
				String relativePath = fileInfo.getParent().substring(
						rootPath.length())
						+ "/" + file.getName();
				mActionService.getFileInfoByPath(getCurrentAccount(), gid,
						relativePath, new BasicCallback(this) {
							@Override
							protected void updateUI(Result result) {
								Log.i(TAG,
										"SIZE="
												+ result.getBundle()
														.size());
								Set<String> set = result
										.getBundle().keySet();
								Iterator<String> iterator = set
										.iterator();
								while (iterator.hasNext()) {
									Log.i(TAG,
											"key="
													+ iterator.next());
								}
								// Nothing is uploaded unless the server returns a FileInfo under
								// "files". If another account holds the lock, the user is asked to
								// confirm and the file then goes through OfflineFileHelper.upload.
								// Otherwise an upload task is added into the gid and fid read from
								// ".info", with delete set to true.
								FileInfo netFile = (FileInfo) result
										.getBundle().getParcelable(
												"files");
								if (netFile != null) {
									uploadFileInfo.parent = netFile.parent;
									uploadFileInfo.fid = netFile.fid;
									uploadFileInfo.right = netFile.right;
									if (!TextUtils
											.isEmpty(netFile.lockerName)
											&& !netFile.lockerName
													.equals(getCurrentAccount())) {
										FileOptDialogBuilder
												.informTransferLockFile(
														OffLineFileActivity.this,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface arg0,
																	int arg1) {
																String dir = getString(
																		R.string.from_user,
																		"Android");
																String path = File.separator
																		+ dir
																		+ File.separator;
																String[] child = new String[1];
																child[0] = filePath;
																new OfflineFileHelper(
																		OffLineFileActivity.this)
																		.upload(getCurrentAccount(),
																				child);
															}
														});
									} else {
										doAddUploadTask(gid, fid,
												new String[] { filePath },
												true);
									}
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes the reader here too, in case reading or parsing threw before the close
				// inside the try.
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void onClick(View v) {
		String previewMode = null;
		OfflineFile selectItem = null;
		switch (v.getId()) {
		case R.id.btn_multi_select: // Top多选按钮
			// The button's current label decides the direction: a "select none" label clears the
			// selection, and any other label selects everything.
			if (mTopMenu.getBtnMultiSelect().getText().toString().trim()
					.equals(getString(R.string.select_no_all))) {
				doSelectAll(true);
			} else {
				doSelectAll(false);
			}
			onMultiSelectStateChanged();
			break;
		case R.id.btn_multi_cancel: // Top取消按钮
			clearSelected();
			setModel(IMultiSelectable.SelectModel.NORMAL);
			break;

		// The three viewer cases fall through on purpose: the first matching case sets previewMode
		// and the later ones keep it, giving "wps", "txt_viewer" or "pdf_viewer". A file opens
		// only when exactly one entry is selected, which showFileOpenMenu's caller arranges.
		case R.id.btn_offline_wps:
			previewMode = "wps";
		case R.id.btn_offline_txt:
			previewMode = previewMode == null ? "txt_viewer" : previewMode;
		case R.id.btn_offline_pdf:
			previewMode = previewMode == null ? "pdf_viewer" : previewMode;

			if (getSelected().size() == 1)
				selectItem = getSelected().get(0);
			if (selectItem == null)
				return;
			File file = new File(selectItem.localPath);
			Bundle extraData = new Bundle();
			extraData.putString("file_path", file.getAbsolutePath());
			extraData.putString("file_name", file.getName());
			extraData.putString("preview_open_mode", previewMode);
			extraData.putString("wps_open_mode", "Normal"); // wps打开模式
			FileUtil.openFile(this, extraData);
			fileOpenMenu.dismiss();
			break;
		// Uses the same single-selection rule but hands the local path to IntentBuilder.viewFile
		// instead of a preview mode.
		case R.id.btn_offline_other:
			if (getSelected().size() == 1)
				selectItem = getSelected().get(0);
			if (selectItem == null)
				return;
			IntentBuilder.viewFile(this, selectItem.localPath);
			fileOpenMenu.dismiss();
			break;

		case R.id.btn_bottom_func1: // 底部删除
			createDialogFileDelete().show();
			break;
		case R.id.btn_bottom_func2: // 底部发送
			doSendLocalFile();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		WpsEditReceiver.getInstance(this).onActivityResume(this);
	}

	/************************************* 工具栏 ******************************************/

	@Override
	protected void showBottomMenu() {
		// Shows the delete and send buttons in a PopupWindow pinned to the bottom of the content
		// view. The references used by onMultiSelectStateChanged are fetched as items 1 and 2, in
		// the same order as imgIds and labelIds.
		int bottomHeight = (int) getResources().getDimension(
				R.dimen.sl_bottom_bar_height);

		int[] imgIds = { R.drawable.yun_button_file_delete,
				R.drawable.yun_button_file_send };
		int[] labelIds = { R.string.file_delete,
				R.string.store_send };

		int[] badges = { 0, 0 };

		BottomActionMenu bottomActionMenu = new BottomActionMenu(this,
				imgIds.length, imgIds, labelIds, badges, this);

		mBottomMenu = new PopupWindow(bottomActionMenu.getLinearBottomBar(),
				LayoutParams.MATCH_PARENT, bottomHeight);
		mBottomMenu.setAnimationStyle(R.style.AnimBottom);
		mBottomMenu.showAtLocation(getContentView(),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		mBtnOffFileDelete = bottomActionMenu.getFunctionItem(1);
		mBtnOffFileSend = bottomActionMenu.getFunctionItem(2);

		super.showBottomMenu();
	}

	@Override
	protected void showTopMenu() {
		int actionBarHeight = (int) getResources().getDimension(
				R.dimen.gd_action_bar_height);
		// The top menu is created once and reused on later multi-select entries.
		if (mTopMenu == null)
			mTopMenu = new TopActionMenu(this, mInfoList, actionBarHeight, this);
		mTopMenu.show();
		super.showTopMenu();
	}
}

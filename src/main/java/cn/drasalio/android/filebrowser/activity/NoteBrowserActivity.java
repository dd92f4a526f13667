/*
 * Shows the notes kept in one fixed folder on the cloud server and lets the user refresh, sort,
 * open, create and multi-select delete them. Once the three bound services have connected,
 * setToken fetches a token, copies server settings into the common preferences and logs in;
 * onCreateAndFileInfoByPath then looks up the notes folder (creating it if the lookup fails),
 * getfileInfoList fetches its children, and onSearchDone wraps and sorts them into mSubFileList,
 * which the adapter shares. Opening a note queues a download whose completion arrives through
 * MyBrodcastReceiver, which renames the file and starts NoteActivity. Notes saved or deleted in
 * NoteActivity come back through onActivityResult as an upload or a delete. The handler's messages
 * 0, 1 and 2 close the wait dialog, refresh the select-all state and end the pull-to-refresh
 * animation.
 */
package cn.drasalio.android.filebrowser.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.config.AppConfig;
import cn.drasalio.android.config.ComContents;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filebrowser.TopActionMenu;
import cn.drasalio.android.filebrowser.adapter.NoteBrowserAdapter;
import cn.drasalio.android.filebrowser.listen.FileClickListener;
import cn.drasalio.android.trans.TransInfo;
import cn.drasalio.android.trans.TransModel;
import cn.drasalio.android.util.ResUtil;
import cn.drasalio.android.utils.NetworkHelpers;
import cn.drasalio.android.utils.Preferences;
import cn.drasalio.android.utils.StringUtil;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.CustomDialog;
import cn.drasalio.widget.NormalActionBarItem;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drasalio.client.ApiUris;
import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.bean.ConfigHolder;
import com.jalnedex.callback.TokenCallback;
import com.jalnedex.api.CloudTokenRequest;
import com.jalnedex.common.AppConstants;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.util.LoadingDialogUtil;
import com.jalnedex.util.NetworkTypeUtil;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteBrowserActivity extends FileBrowserBasicActivity {

	/**
	 * root is the server path used for the folder lookup and as the upload target; rootname is the
	 * same name without the separator and is passed to createDir under parent 0.
	 */
	private final static String root=File.separator + "隐身侠记事本";
	private final static String rootname="隐身侠记事本";
	private final static String ACCOUNT = "account";
	public String noteName;
	private String mServerUrl;

	public NoteBrowserAdapter mBrowserAdapter;
	private Dialog mDialog;
	private Dialog mOpenDialog;
	// 需要显示的数据
	public List<NoteItem> mSubFileList = new ArrayList<NoteItem>();
	private ActionBar mActionBar;
	private ImageButton mBtnNew;
	private LinearLayout mEmptyView;
	private LinearLayout mEmptyProgress;
	private RelativeLayout mEmptyNew;
	private MyBrodcastReceiver myBrodcastReceiver;

	/**
	 * Created without an explicit Looper, so messages run on the thread that builds the activity;
	 * 0 is sent when the last delete callback runs, 1 by doSelectAll, and 2 whenever a load step
	 * fails so the refresh spinner stops.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				if (mDialog != null) {
					mDialog.dismiss();
				}
				break;
			case 1:
				if (mDialog != null) {
					mDialog.dismiss();
				}
				mTopMenu.getTitleMultiSelectCont()
						.setText(getString(R.string.selected_files_size, getCount()));
				// After doSelectAll, a label reading "select none" means everything was just
				// cleared, so it becomes "select all"; otherwise everything was just selected and
				// it becomes "select none".
				if (mTopMenu.getBtnMultiSelect().getText().toString().trim().equals(getString(R.string.select_no_all))) {
					mTopMenu.getBtnMultiSelect().setText(R.string.select_all);
				} else {
					mTopMenu.getBtnMultiSelect().setText(R.string.select_no_all);
				}

				mBrowserAdapter.notifyDataSetChanged();
				break;
			case 2:
				mPullListView.onRefreshComplete();
				break;
			}
		}
	};
	
	
	private Button mBtnBottomDownload;
	private Button mBtnBottomMove;
	private Button mBtnBottomShare;
	private Button mBtnBottomDelete;
	/**
	 * Counts service connection events; onServiceConnected starts the login sequence and resets it
	 * to 0 when it reaches 3.
	 */
	int connectedCount = 0;

	// 时间排序
	private Comparator<NoteItem> timecomparator = new Comparator<NoteItem>() {
		public int compare(NoteItem fileItem, NoteItem fileItem2) {
			if (fileItem.getFileInfo().s_mtime < (fileItem2.getFileInfo().s_mtime)) {
				return 1;
			} else if (fileItem.getFileInfo().s_mtime > (fileItem2.getFileInfo().s_mtime)) {
				return -1;
			} else
				return 0;
		}
	};
	// 名字排序
	private Comparator<NoteItem> namecomparator = new Comparator<NoteItem>() {
		public int compare(NoteItem fileItem, NoteItem fileItem2) {
			String notename1 = null;
			String notename2 = null;
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(fileItem.getFileInfo().exattr);
				JSONObject jsonObj2 = new JSONObject(fileItem2.getFileInfo().exattr);
				if (!jsonObj.isNull("notename") && !jsonObj2.isNull("notename")) {
					notename1 = jsonObj.getString("notename");
					notename2 = jsonObj2.getString("notename");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (notename1 != null && notename2 != null) {
				if (isChinese(getContainsNumber(notename1))
						|| isChinese(getContainsNumber(notename2))) {
					return Collator.getInstance(Locale.CHINESE).compare(notename1, notename2);
				} else {

					return Collator.getInstance(Locale.getDefault()).compare(notename1, notename2);
				}
			} else {
				return 0;
			}
		}
	};

	/**
	 * In edit mode a tap toggles the item's selection; otherwise the network type is checked
	 * first: -1 always stops with a toast, 0 stops only when the account service reports transfers
	 * limited to Wi-Fi, and any other result opens the note through downNote.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object itemAtPosition = parent.getItemAtPosition(position);
			if (itemAtPosition != null && itemAtPosition instanceof NoteItem) {
				NoteItem note = (NoteItem) itemAtPosition;
				// 如果是编辑页点击了item
				if (mBrowserAdapter.isEdit) {
					if (note != null) {
						// The row's tag is the adapter's ViewHolder, so the NoteItem flag and the
						// checkbox are flipped together; showNum then updates the count title and
						// the select-all label.
						NoteBrowserAdapter.ViewHolder hodler = (NoteBrowserAdapter.ViewHolder) view.getTag();
						boolean newSelected = !note.isSelected();
						note.setSelected(newSelected);
						hodler.mFileOpt.setChecked(newSelected);
						showNum();
					}
				} else {
					try {
						if (NetworkTypeUtil.getNetworkType(getBaseContext()) == -1) {
							showMsgToast(getBaseContext().getString(R.string.ysx_ui_note_transwifi));
							return;
						} else if (NetworkTypeUtil.getNetworkType(getBaseContext()) == 0) {
							if (mAccountService.isTransWifiOnly()) {
								showMsgToast(getBaseContext().getString(R.string.ysx_ui_note_transwifi));
								return;
							}
						}
						downNote(note.getFileInfo());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * A long press enters edit mode: both menus appear, the adapter redraws its rows in edit style
	 * and the add button is hidden; false leaves the event unconsumed.
	 */
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			showBottomMenu();
			showTopMenu();
			mBrowserAdapter.isEdit = true;
			mBrowserAdapter.notifyDataSetChanged();
			mBtnNew.setVisibility(View.GONE);
			return false;
		}
	};
	
	/**
	 * Shared by the bottom delete button, the add buttons and the top menu buttons; cases that
	 * break fall through to the tail that leaves edit mode, while cases that return keep the
	 * current mode.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_bottom_delete:
				mDialog = LoadingDialogUtil
						.createMessageDialog(NoteBrowserActivity.this, getString(R.string.ysx_ui_delete_watting));
				mDialog.show();
				// Collects the fids of selected rows; with none selected the dialog is dismissed
				// here, because delete then issues no requests and no callback would dismiss it.
				List<Long> selectedIds = new ArrayList<Long>();
				for (int i = 0; i < mBrowserAdapter.getCount(); i++) {
					if (mBrowserAdapter.mSubFileList.get(i).isSelected())
						selectedIds.add(mBrowserAdapter.mSubFileList.get(i).getFileInfo().fid);
				}
				if (selectedIds.isEmpty()) {
					mDialog.dismiss();
				}
				delete(selectedIds);
				hideTopMenu();
				hideBottomMenu();
				break;
			case R.id.btn_note_addnew:
				startActivityForResult(new Intent(getBaseContext(), NoteActivity.class),0);
				return;
			// The button in the empty view applies the same network checks as a tap on a note
			// before opening NoteActivity.
			case R.id.tv_note_new:
				try {
					if (NetworkTypeUtil.getNetworkType(getBaseContext()) == -1) {
						showMsgToast("云笔记操作失败，请查看网络或者关闭'仅在Wi-Fi下上传/下载'");
						return;
					} else if (NetworkTypeUtil.getNetworkType(getBaseContext()) == 0) {
						if (mAccountService.isTransWifiOnly()) {
							showMsgToast("云笔操作失败，请查看网络或者关闭'仅在Wi-Fi下上传/下载'");
							return;
						}
					}
					startActivityForResult(new Intent(getBaseContext(), NoteActivity.class), 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}				
				return;
			case R.id.btn_multi_cancel:
				hideTopMenu();
				hideBottomMenu();
				break;
			// The select-all work is posted to the handler so the wait dialog can show first; a
			// label of "select none" passes true, which clears every selection.
			case R.id.btn_multi_select:
				mDialog = LoadingDialogUtil.createMessageDialog(NoteBrowserActivity.this,
						getString(R.string.dl_waiting));
				mDialog.show();
				handler.post(new Runnable() {
					@Override
					public void run() {
						doSelectAll(mTopMenu.getBtnMultiSelect().getText().toString().trim()
								.equals(getString(R.string.select_no_all)));
					}
				});
				return;
			default:
				return;
			}
			// Reached only from delete and cancel: clears all selections, leaves edit mode, shows
			// the add button again and redraws the list.
			clearNum();
			mBrowserAdapter.isEdit = false;
			mBtnNew.setVisibility(View.VISIBLE);
			mBrowserAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDefaultData();
		initTopBarView();
		refreshTopBarView();
		initUIView();
		refreshUIView();
		registerBrodcastReceiver();
	}

	@Override
	protected void doSelectAll(boolean noSelect) {
		if (noSelect) {
			clearNum();
		} else {
			for (int i = 0; i < mBrowserAdapter.mSubFileList.size(); i++) {
				mBrowserAdapter.mSubFileList.get(i).setSelected(true);
			}
		}
		handler.sendEmptyMessage(1);
	}

	@Override
	protected void onServiceConnected(int type) {
		switch (type) {
		case ACCOUNT_SERVICE:
			connectedCount++;
			break;
		case ACTION_SERVICE:
			connectedCount++;
			break;
		case TRANSPORT_SERVICE:
			connectedCount++;

			break;
		}
		if (connectedCount >= 3) {
			connectedCount = 0;
			setToken();
		}

	}

	@Override
	public ActionBar.Type getActionBarType() {
		return ActionBar.Type.Back;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myBrodcastReceiver);
	}

	@Override
	protected void onNormalItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	protected void onMultiSelectItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	protected void refreshDataSuccess() {

	}

	@Override
	protected void refreshDataFailed() {

	}

	@Override
	protected void refreshDataFailed(String message) {

	}

	@Override
	protected void refreshDataStart() {

	}

	@Override
	public int getNeedServiceType() {
		// The three flags are ORed so the base class binds all three services, the same three
		// counted in onServiceConnected.
		return ACCOUNT_SERVICE | ACTION_SERVICE | TRANSPORT_SERVICE;
	}

	@Override
	public int getContentViewID() {
		return R.layout.activity_notebrowser;
	}

	private void initDefaultData() {
		//上报sdk事件
		MobclickAgent.onEvent(getBaseContext(),"yun_note");
	}
	
	/**
	 * 初始化AboveActionBar上面的内容
	 */
	private void initTopBarView() {
		setTitle(getString(R.string.title_textnote));
		mActionBar = super.getSuActionBar();
		mActionBar.setLeftIcon(ResUtil.getDrawable(this, R.drawable.ic_back_arraw));
		mActionBar.setLeftActionBarVisiable(View.VISIBLE);
		NormalActionBarItem actionItem1 = mActionBar
				.newActionBarItem(NormalActionBarItem.class);
		actionItem1.setDrawable(ResUtil.getDrawable(this, R.drawable.ic_note_sort));
		// 2001 is the id that onHandleActionBarItemClick checks to open the sort dialog.
		addActionBarItem(actionItem1, 2001);
	}

	/**
	 * 刷新AboveActionBar上面的内容
	 */
	private void refreshTopBarView() {

	}

	/**
	 * 初始化正常显示UI界面
	 */
	private void initUIView() {
		mEmptyView = (LinearLayout) findViewById(R.id.empty_view);
		mEmptyNew = (RelativeLayout) findViewById(R.id.rl_note_new);
		mEmptyProgress = (LinearLayout) findViewById(R.id.empty_progressbar);
		mBtnNew = ((ImageButton) findViewById(R.id.btn_note_addnew));
		mBrowserAdapter = new NoteBrowserAdapter(this);
		mPullListView = (PullToRefreshListView) findViewById(R.id.file_path_list);
		// Pulling from either end (Mode.BOTH) stamps the label with the current date and time and
		// reloads starting from the folder lookup.
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				onCreateAndFileInfoByPath();
			}
		});

		mPullListView.setScrollingWhileRefreshingEnabled(true);
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullListView.setAdapter(mBrowserAdapter);
		mPullListView.setOnItemClickListener(onItemClickListener);
		mPullListView.getRefreshableView().setOnItemLongClickListener(onItemLongClickListener);
		// The adapter receives the activity's own list instance, so the in-place clear and refill
		// in onSearchDone is what the adapter shows.
		mBrowserAdapter.setmSubFileList(mSubFileList);
		((TextView) findViewById(R.id.tv_note_new)).setOnClickListener(onClickListener);
		mPullListView.setEmptyView(mEmptyView);
		mBtnNew.setOnClickListener(onClickListener);
		mFileClickListener = new FileClickListener(this);
	}

	/**
	 * 刷新正常显示的UI界面
	 */
	private void refreshUIView() {

	}
	

	/**
	 * Returns true if the string contains any character from five Unicode blocks: CJK unified
	 * ideographs, halfwidth and fullwidth forms, CJK radicals supplement, CJK symbols and
	 * punctuation, and CJK strokes. The patterns are compiled again on every call.
	 */
	private static boolean isChinese(String strName) {
		Pattern p1 = Pattern.compile("[\\u4e00-\\u9fa5]+");
		Pattern p2 = Pattern.compile("[\\uFF00-\\uFFEF]+");
		Pattern p3 = Pattern.compile("[\\u2E80-\\u2EFF]+");
		Pattern p4 = Pattern.compile("[\\u3000-\\u303F]+");
		Pattern p5 = Pattern.compile("[\\u31C0-\\u31EF]+");
		Matcher m = p1.matcher(strName);
		Matcher m2 = p2.matcher(strName);
		Matcher m3 = p3.matcher(strName);
		Matcher m4 = p4.matcher(strName);
		Matcher m5 = p5.matcher(strName);
		return (m.find() || m2.find() || m3.find() || m4.find() || m5.find());
	}

	/**
	 * Rebuilds the list from the server result and sorts it by the saved setting: "mtime" sorts by
	 * time, and any other value, including none, sorts by name. The chosen order is then saved, so
	 * a missing setting becomes "name". An empty result hides the progress view and shows the
	 * empty view with its new-note button.
	 */
	private void onSearchDone(List<FileInfo> fileList) {
		mSubFileList.clear();
		for (int i = 0; i < fileList.size(); i++) {
			NoteItem noteItem = new NoteItem();
			noteItem.setFileInfo(fileList.get(i));
			mSubFileList.add(noteItem);
		}
		String order = null;
		if ("mtime".equals(AppConfig.Settings.getNoteSort())) {
			// 时间排序
			Collections.sort(mSubFileList, timecomparator);
			order = "mtime";
		} else {
			Collections.sort(mSubFileList, namecomparator);
			order = "name";
		}
		// 保存排序类型
		AppConfig.Settings.saveNoteSort(order);
		mBrowserAdapter.setmSubFileList(mSubFileList);
		mPullListView.onRefreshComplete();
		if (mSubFileList.size() == 0) {
			mEmptyProgress.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
			mEmptyNew.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * 截取名字的前四个字符
	 */
	public String getContainsNumber(String notename) {
		if (notename.length() > 4) {
			return notename.substring(0, 4);
		} else {
			return notename;
		}
	}

	/**
	 * 获取已选中的文件数
	 */
	public int getCount() {
		int count = 0;
		for (int i = 0; i < mBrowserAdapter.mSubFileList.size(); i++) {
			if (mBrowserAdapter.mSubFileList.get(i).isSelected()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 设置全选时的样式
	 */
	public void showNum() {
		mTopMenu.getTitleMultiSelectCont()
				.setText(getString(R.string.selected_files_size, getCount()));
		if (mSubFileList.size() > getCount()) {
			mTopMenu.getBtnMultiSelect().setText(R.string.select_all);
		} else if (mSubFileList.size() == getCount()) {
			mTopMenu.getBtnMultiSelect().setText(R.string.select_no_all);
		}
		mBrowserAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置全不选时的样式
	 */
	public void clearNum() {
		for (int i = 0; i < mBrowserAdapter.mSubFileList.size(); i++) {
			mBrowserAdapter.mSubFileList.get(i).setSelected(false);
		}
	}

	@Override
	protected boolean onNormalItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	/**
	 * 获取编辑状态下的mTopMenu(编辑时样式),loading
	 */
	@Override
	protected void showTopMenu(){
		if(mTopMenu==null){
			int topMenuHeight = (int) this.getResources().getDimension(R.dimen.gd_action_bar_height);
			mTopMenu = new TopActionMenu(this, mPullListView, topMenuHeight, onClickListener);
		}
		mTopMenu.getBtnMultiSelect().setText(R.string.select_all);
		mTopMenu.show();
	}
	
	/**
	 * 获取编辑状态下的mBottomMenu(编辑时样式),loading
	 */
	@Override
	protected void showBottomMenu(){
		if (mBottomMenu != null && mBottomMenu.isShowing()) {
			mBottomMenu.dismiss();
		}
		View view = ViewGroup.inflate(this, R.layout.yun_bar_bottom_action, null);
		int bottomMenuHeight = (int) this.getResources().getDimension(R.dimen.sl_bottom_bar_height);
		mBottomMenu = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, bottomMenuHeight);
		mBottomMenu.setAnimationStyle(R.style.AnimBottom);
		mBottomMenu.showAtLocation(getContentView(), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
		mBtnBottomDownload = (Button) view
				.findViewById(R.id.btn_bottom_download);
		mBtnBottomMove = (Button) view.findViewById(R.id.btn_bottom_move);
		mBtnBottomShare = (Button) view.findViewById(R.id.btn_bottom_share);
		mBtnBottomDelete = (Button) view.findViewById(R.id.btn_bottom_delete);
		mBtnBottomDownload.setVisibility(View.GONE);
		mBtnBottomMove.setVisibility(View.GONE);
		mBtnBottomShare.setVisibility(View.GONE);
		mBtnBottomDelete.setOnClickListener(onClickListener);
	}

	/**
	 * 设置笔记的扩展属性
	 */
	public void setExattr(String noteName, long fid) {
		try {
			mActionService.setFileExattr(getCurrentAccount(), 0, fid, noteName,
					new BasicCallback(this) {
						@Override
						protected void updateUI(Result result) {
						}
					});
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传笔记
	 */
	public void uploadNotebyPath(String toFolder, String[] filePaths) {
		if (filePaths.length > 0 && !"".equals(toFolder) && toFolder != null) {
			try {
				mTransService.addUploadByPathTask(getCurrentAccount(), 0, root + File.separator, filePaths,
						true, false, true, new BasicCallback(this) {
							@Override
							protected void updateUI(Result result) {
							}
						});
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除文件
	 */
	public void delete(final List<Long> selectedIds) {
		for (int i = 0; i < selectedIds.size(); i++) {
			try {
				final int index = i;
				mActionService.delete(getCurrentAccount(), 0, selectedIds.get(i), true,
						new BasicCallback(this) {

							@Override
							protected void updateUI(Result result) {
								if (index == selectedIds.size() - 1) {
									handler.sendEmptyMessage(0);
									showMsgToast(getString(R.string.delete_success));
									onCreateAndFileInfoByPath();
								}
							}
						});

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
//	获取返回的笔记列表
	public void getfileInfoList(FileInfo file) {
		try {
			mActionService.getFileList(getCurrentAccount(), 0, file.fid,
					new BasicCallback(getBaseContext()) {
						@Override
						protected void updateUI(Result result) {
							if (result.isSuccess()) {
								ArrayList<FileInfo> fileList = result.getBundle()
										.getParcelableArrayList("files");
								onSearchDone(fileList);
							} else {
								handler.sendEmptyMessage(2);
							}
						}
					});
		} catch (RemoteException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * 获取笔记根目录信息
	 */
	public void onCreateAndFileInfoByPath() {
		if(!NetworkHelpers.isNetworkAvailable(NoteBrowserActivity.this, true, true)){
			showMsgToast(getString(R.string.network_invalid));
			handler.sendEmptyMessage(2);
			return;
		}
		try {
			mActionService.getFileInfoByPath(getCurrentAccount(), 0, root,
					new BasicCallback(getBaseContext()) {
						@Override
						protected void updateUI(Result result) {
							if (result.isSuccess()) {
								FileInfo file = (FileInfo) result.getBundle()
										.getParcelable("files");
								getfileInfoList(file);
							} else {
								onCreateNoteRoot();
							}
						}
					});
		} catch (RemoteException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * 创建笔记根目录
	 */
	public void onCreateNoteRoot() {
		try {
			mActionService.createDir(getCurrentAccount(), 0, 0,
					rootname, new BasicCallback(this) {
						@Override
						protected void updateUI(Result result) {
							if (result.isSuccess()) {
								onCreateAndFileInfoByPath();
							} else {
								handler.sendEmptyMessage(2);
							}
						}
					});
		} catch (RemoteException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix check, and the appended
	 * separator keeps a sibling such as /a/notes2/x from matching base /a/notes. Any IOException
	 * gives false.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy, so broadcasts about transfer status
	 * are handled only while the activity exists.
	 */
	public void registerBrodcastReceiver() {
		myBrodcastReceiver = new MyBrodcastReceiver();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.jalnedex.SU_SERV_TRANS");
		registerReceiver(myBrodcastReceiver, myIntentFilter);
	}
	
	class MyBrodcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.jalnedex.SU_SERV_TRANS")) {
				if (intent.getIntExtra("status", TransModel.STATUS_FAILED) == TransModel.STATUS_SUCCEED) {
					switch (intent.getIntExtra("task_type", TransModel.TASK_DOWNLOAD)) {
					case TransModel.TASK_DOWNLOAD:
						File noteDir = new File(UserSafeboxUtil.getNoteDir(AppConstants.userGuid));
						String old_path = intent.getStringExtra("local_path") + File.separator
								+ intent.getLongExtra("fid", 0);
						File mfile = new File(old_path);
						File file = new File(intent.getStringExtra("local_path") + File.separator
								+ intent.getStringExtra("file_name"));
						if (!isInsideDir(noteDir, mfile) || !isInsideDir(noteDir, file)) {
							return;
						}
						if (mfile.exists()) {
							mfile.renameTo(file);
						}
						// 来判断如果文件夹下多次保存,我只打开笔记路径下文件就可以了
						if (file.getPath().contains(UserSafeboxUtil.getNoteDir(AppConstants.userGuid))) {
							if (mOpenDialog != null) {
								mOpenDialog.dismiss();
							}
							startActivityForResult(
									new Intent(getBaseContext(), NoteActivity.class)
											.putExtra("path", file.getPath()).putExtra(
											"fid", intent.getLongExtra("fid", 0)), 0);
						}
						return;
					}
				} else {
					if (mOpenDialog != null) {
						mOpenDialog.dismiss();
					}
				}
				onCreateAndFileInfoByPath();
			}
		}

	}

	/**
	 * 点击工具条的事件
	 */
	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		// Only item 2001 opens the sort dialog; true is returned for every item.
		if (item.getItemId() == 2001) {
			showFragmentDialog(ComContents.DLG_FILE_SORT);
		}
		return true;
	}
	
	/**
	 * 设置token过期后处理方式,loading
	 */
	public void setToken() {
		CloudTokenRequest cloudtokenRequest = new CloudTokenRequest(this);
		cloudtokenRequest.setCallback(new TokenCallback() {
			@Override
			public void getTokenSuccess(ConfigHolder configHolder) {
				if (configHolder.getLabel() != null
						&& configHolder.getToken().contains("xserver_readonly")) {
					new CustomDialog.Builder(NoteBrowserActivity.this)
							.setMessage(configHolder.getLabel())
							.setTitle(getString(R.string.ysx_ui_tip))
							.setNegativeButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create().show();
				} else {

					try {
						setPrefContent();
						Preferences pref = Preferences.getCommon(getBaseContext());
						// setPrefContent has just stored cloud_token under the key named by the
						// account, so the value read as the password is that token.
						String account = pref.getString(ACCOUNT, "");
						String password = pref.getString(account, "");
						AppConfig.init(account);
						mAccountService.ssoLogin(account, password, mServerUrl, true,
								new BasicCallback(getBaseContext()) {
									@Override
									protected void updateUI(Result result) {
										if (result.isSuccess()) {
											onCreateAndFileInfoByPath();
										} else {
											refreshDataFailed();
										}
									}
								});
					} catch (Exception e) {
						refreshDataFailed();
						e.printStackTrace();
					}
				}
			}

			@Override
			public void getTokenFail(String errorCode) {
				refreshDataFailed(errorCode);
			}
		});
		cloudtokenRequest.initRequestQueue();
	}

	/**
	 * Reads a preference-file name from "preferences", opens that file and copies its user name,
	 * domain, port and token into the common preferences. The server URL built from the domain and
	 * port is also set on ApiUris; empty strings are used for any missing values.
	 */
	public void setPrefContent() {
		String num = getSharedPreferences("preferences",
				Context.MODE_PRIVATE).getString("chivalrous_num", "");
		SharedPreferences mPreferences = getSharedPreferences(num, Context.MODE_PRIVATE);
		String account = mPreferences.getString("user_name", "");
		String cloudDomain = mPreferences.getString("cloud_domain", "");
		String cloudPort = mPreferences.getString("cloud_port", "");
		String cloudToken = mPreferences.getString("cloud_token", "");
        mServerUrl= StringUtil.getServerUri(getServerHttp(), cloudDomain, cloudPort);
		ApiUris.changeUri(mServerUrl);
		SharedPreferences.Editor editor =Preferences.getCommon(this).edit();
		editor.putString("server_ip", cloudDomain);
		editor.putString("server_port", cloudPort);
		editor.putString("account", account);
		editor.putString(account, cloudToken);
		editor.apply();
	}
	
	/**
	 * Shows the open dialog and queues one download into the user's note folder; the dialog is
	 * dismissed by the task callback or by the receiver, which also handles the finished file.
	 */
	private  void downNote(FileInfo fileInfo) {
		mOpenDialog = LoadingDialogUtil
				.createMessageDialog(this, getString(R.string.ysx_ui_open_load));
		mOpenDialog.show();
		final String tmpFile = UserSafeboxUtil.getNoteDir(AppConstants.userGuid);
		TransInfo[] transInfos = {
				new TransInfo(fileInfo.gid, fileInfo.fid, fileInfo.parent,
						fileInfo.s_mtime, fileInfo.name, FileInfo.isFolder((fileInfo.attr))) };
		try {
			mTransService.addDownloadTask(getCurrentAccount(), 0, transInfos, tmpFile, false,
					new BasicCallback(getBaseContext()) {
						@Override
						protected void updateUI(Result result) {
							if (mOpenDialog != null) {
								mOpenDialog.dismiss();
							}
						}
					});
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 0) {
			if (data.hasExtra("name") && data.hasExtra("path")) {
				noteName = data.getStringExtra("name");
				String noteUrl = data.getStringExtra("path");
				String[] notepath = {noteUrl };
				// 上传笔记
				uploadNotebyPath(root, notepath);
			} else if (data.hasExtra("fid")) {
				Long fid = data.getLongExtra("fid", 0);
				List<Long> selected = new ArrayList<Long>();
				selected.add(fid);
				delete(selected);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * 按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mBrowserAdapter.isEdit) {
				hideTopMenu();
				hideBottomMenu();
				clearNum();
				mBrowserAdapter.isEdit = false;
				mBrowserAdapter.notifyDataSetChanged();
				mBtnNew.setVisibility(View.VISIBLE);
			} else {
				finish();
			}
		}
		return true;
	}	

	@Override
	public boolean onHandleLeftActionBarItemClick(int position) {
		onBackPressed();
		return true;
	}
}

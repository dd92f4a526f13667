/*
 * Drives a file search screen: the user types a key, optionally narrows it by mode, scope, time
 * and file type, and results are fetched page by page from the action service and shown in a
 * pull-to-refresh list. Condition taps write into one shared SearchCondition, and every search
 * reads it when building the request. doSearch either starts over (reset) or fetches the next
 * page. The callbacks pass each page to onSearchDone or onFullTextSearchDone, which fill the fid
 * list the adapter shows and the fid-keyed map that matches the current mode. Entered keys are
 * kept as a search history in per-account preferences.
 */
package cn.drasalio.android.filebrowser.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.collection.LongSparseArray;

import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.common.IMultiSelectable;
import cn.drasalio.android.common.MessageEvent;
import cn.drasalio.android.common.SearchCondition;
import cn.drasalio.android.config.ComContents;
import cn.drasalio.android.config.ToggleConfig;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filebrowser.adapter.ConditionsListAdapter;
import cn.drasalio.android.filebrowser.adapter.ConditionsListAdapter.HighLineDelegate;
import cn.drasalio.android.filebrowser.adapter.FileSearchHistoryAdapter;
import cn.drasalio.android.filebrowser.adapter.FileSearchHistoryAdapter.OnDeleteHistoryListener;
import cn.drasalio.android.filebrowser.adapter.SearchFileListAdapter;
import cn.drasalio.android.filebrowser.adapter.SearchFileListAdapter.FileSearchAdapterDelegate;
import cn.drasalio.android.filebrowser.adapter.SearchFileListAdapter.SearchMode;
import cn.drasalio.android.filebrowser.listen.FileClickListener;
import cn.drasalio.android.filebrowser.util.ModelHelper;
import cn.drasalio.android.group.GroupModel;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.util.ResUtil;
import cn.drasalio.android.util.ScTextWatcher;
import cn.drasalio.android.utils.NetworkHelpers;
import cn.drasalio.android.utils.Preferences;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.TextActionBarItem;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drasalio.client.model.FullTextSearchInfo;
import com.jalnedex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Search screen that answers editor actions (the keyboard search key) and pull-to-refresh events
 * for loading further result pages.
 */
public class FileSearchActivity extends FileBrowserBasicActivity implements OnEditorActionListener, OnRefreshListener<ListView> {

	protected static final String TAG = "FileSearchActivity";
	public static final String OPEN_SEARCH_FOLDER = "open_search_folder";

	/**
	 * Item id for the cancel entry added to the action bar; onHandleActionBarItemClick matches on
	 * it to close the screen.
	 */
	private static final int SEARCH_FILE_CANCEL = 7001;
	private View mEmptyView;
	private EditText mEditSearchKey;

	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Result fids in display order; the adapter is built on this list, so it decides the row count
	 * and the order of rows.
	 */
	private List<Long> mSearchResultFids;
	/**
	 * Plain-search results keyed by fid; the adapter looks rows up here when the mode is Text.
	 */
	private LongSparseArray<FileInfo> mSearchResult;
	/**
	 * Full-text results keyed by fid; the adapter uses this map instead of mSearchResult when the
	 * mode is FullText.
	 */
	private LongSparseArray<FullTextSearchInfo> mFullTextSearchResult;
	private SearchFileListAdapter mDataAdapter;

	private ListView mHistoryList;
	private ArrayList<String> mHistoryData;
	private FileSearchHistoryAdapter mHistoryAdapter;
	private long mCurrentFid;
	private String mCurrentName;

	/**
	 * 1-based page number sent with each request. onRefresh increments it, a reset sets it back to
	 * 1, and a network failure during paging takes the increment back.
	 */
	public int mIndex = 1;
	/**
	 * Page size. onRefresh also uses it as the cutoff: if fewer rows than this are loaded in
	 * total, no further page is requested.
	 */
	public int mCount = 200;
	
	private TextView searchModeTv;
	private TextView searchDirectoryTv;
	private TextView searchFileTypeTv;
	private TextView searchTimeTv;
	
	private ListView mConditionsView;
	private ConditionsListAdapter mConditionsViewAdapter;
	private ArrayList<String> mConditionsDatas;
	
	/**
	 * History preference key. It is chosen in initData from the select part, so personal and group
	 * searches keep separate histories.
	 */
	private String PREFERENCES_KEY;
	private Preferences mPreferences;
	/**
	 * True from the moment a request is sent until its result is handled. Only while it is set
	 * does a result swap the "searching" empty text for "no data".
	 */
	private boolean OnSearching;
	/**
	 * Filters shared by the condition pickers and doSearch. Each picker change rewrites one part
	 * of it and then searches again.
	 */
	SearchCondition mSearchCondition;

	@Override
	public ActionBar.Type getActionBarType() {
		return ActionBar.Type.Back;
	}

	@Override
	public int getContentViewID() {
		return R.layout.yun_activity_search;
	}

	/**
	 * Looks up the clicked fid in whichever result map the current mode fills. Returns null if the
	 * fid is absent, or if a full-text entry for it is missing.
	 */
	public FileInfo getSFileInfoByFid(Long id) {
		FileInfo sFileInfo = null;
		if (!mSearchCondition.isFullTextSearch) {
			sFileInfo = mSearchResult.get(id);
		} else {
			FullTextSearchInfo info = mFullTextSearchResult.get(id);
			sFileInfo = info == null ? null : info.getFileInfo();
		}
		return sFileInfo == null ? null : sFileInfo;
	}

	/**
	 * Hides the left action bar item and inflates the search container into the action bar. It
	 * then adds a text cancel item that is handled under SEARCH_FILE_CANCEL.
	 */
	public void initActionBar() {
		getSuActionBar().setLeftActionBarVisiable(View.GONE);
		LayoutInflater.from(this).inflate(R.layout.yun_view_search_container, getSuActionBar());

		TextActionBarItem cancel = getSuActionBar().newActionBarItem(TextActionBarItem.class);
		cancel.setContentDescription(getString(R.string.cancel));
		addActionBarItem(cancel, SEARCH_FILE_CANCEL);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The result code is checked first. RESULT_OK is acted on only with a non-null intent and
		// a known request code, while RESULT_CANCELED always leaves multi-select and closes the
		// file operation menu.
		switch (resultCode) {
			case Activity.RESULT_OK:
				if (intent != null) {
					switch (requestCode) {
						case ComContents.MOVE_FILE_REQUEST_CODE:
							// Destination group and folder ids from the move picker. Both default
							// to 0 when the extra is absent.
							long destMoveGid = intent.getLongExtra("dest_move_gid", 0);
							long destMoveFid = intent.getLongExtra("dest_move_fid", 0);
							Log.i(TAG, "destMoveGid = " + destMoveGid + "|" + "destMoveParent = " + destMoveFid);
							doMove(destMoveGid, destMoveFid);
							setModel(IMultiSelectable.SelectModel.NORMAL);
							break;
						case ComContents.SHARE_FILE_REQUEST_CODE:
							onShareDone(intent.getExtras());
							break;
					}
				}
				break;
			case Activity.RESULT_CANCELED:
				if (getModel() == IMultiSelectable.SelectModel.MULTISELECT) {
					setModel(IMultiSelectable.SelectModel.NORMAL);
				}
				closeFileOperationMenu();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initActionBar();
		initViews();
		mFileClickListener = new FileClickListener(this);
		doRegisterDownloadReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterDownloadReceiver();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		resetSearchConditionView();
		if (mHistoryAdapter != null && mHistoryAdapter.getCount() != 0) {
			mHistoryList.setVisibility(View.VISIBLE);
		} else {
			mHistoryList.setVisibility(View.GONE);
		}
		// Only the IME search action starts a new search and consumes the event. Any other action
		// returns false and is left to the default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			doSearch(true);
			return true;
		}
		return false;
	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		switch (item.getItemId()) {
			case SEARCH_FILE_CANCEL:
				finish();
				break;
		}
		return false;
	}


	@Override
	public boolean onHandleLeftActionBarItemClick(int position) {
		finish();
		return true;
	}

	/**
	 * Loader callbacks both start a fresh search, so any loader finish or reset reruns the query
	 * with the current key and conditions.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		doSearch(true);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		doSearch(true);
	}


	@Override
	protected void onMultiSelectItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	protected void onNormalItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list hands back the fid stored at the position, which is cast to Long. A fid with no
		// entry in the active result map is ignored.
		hideInputMethod();
		FileInfo fileInfo = getSFileInfoByFid((Long) parent.getItemAtPosition(position));
		if (fileInfo == null) {
			return;
		}
		normalItemClick(fileInfo);
	}

	/**
	 * A folder is returned to the caller as the RESULT_OK extra under OPEN_SEARCH_FOLDER, and an
	 * event is posted before this screen finishes. Any other file is opened in place after the
	 * selection is cleared.
	 */
	private void normalItemClick(FileInfo fileInfo) {
		mCurrentSFileInfo = fileInfo;
		if (FileInfo.isFolder(mCurrentSFileInfo.attr)) {
			Log.i("Bug", "normalItemClick");
			Intent in = new Intent();
			Bundle bundle = new Bundle();
			bundle.putParcelable(OPEN_SEARCH_FOLDER, fileInfo);
			in.putExtras(bundle);
			setResult(Activity.RESULT_OK, in);
			// A gid of 0 marks a personal folder. Any other gid is posted as a group folder along
			// with that group's type.
			if (fileInfo.gid == 0) {
				EventBus.getDefault().post(new MessageEvent("folder_person"));
			} else {
				MessageEvent messageEvent = new MessageEvent("folder_group");
				GroupModel groupModel = ModelHelper.getGroupByGid(this, fileInfo.gid);
				// If the group is not found through ModelHelper, the type sent is "0".
				messageEvent.setExtra(groupModel == null ? "0" : groupModel.getType());
				EventBus.getDefault().post(messageEvent);
			}
			finish();
		} else {
			clearSelected();
			doOpenFile(mCurrentSFileInfo, this);
		}
	}


	@Override
	protected boolean onNormalItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}


	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (mDataAdapter.getCount() < mCount) {
			showMsgToast(getString(R.string.no_more_result));
			OnSearching = false;
			refreshView.onRefreshComplete();
			return;
		}
		
		String key = mEditSearchKey.getText().toString().trim();
		if (!TextUtils.isEmpty(key)) {
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.loading));
			// The page number moves forward before the request. doSearch takes it back if there is
			// no network.
			++mIndex;
			doSearch(false);
		} else {
			OnSearching = false;
			refreshView.onRefreshComplete();
		}
		
	}

	@Override
	public boolean onSearchRequested() {
		doSearch(true);
		return true;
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
	protected void refreshDataSuccess() {
	}

	/**
	 * Reads the launch extras, so the starting intent must carry a bundle with select_part, fid
	 * and file_current_name.
	 */
	private void initData() {
		Bundle b = getIntent().getExtras();

		// A select part of 1 means personal files; any other value is treated as group files, both
		// for the history key and for the search type.
		mSelectPart = b.getInt("select_part");
		mCurrentFid = b.getLong("fid");
		mCurrentName = b.getString("file_current_name");
		
		mSearchCondition = new SearchCondition();
		// The default scope is the folder the screen was opened from. The Scope picker can later
		// set it to 0 to widen the search.
		mSearchCondition.currentDirFid = mCurrentFid;
		
		mPreferences = Preferences.getById(this, getCurrentAccount());

		PREFERENCES_KEY = mSelectPart == 1 ? "file_search_person" : "file_search_group";

		mSearchCondition.type = mSelectPart == 1 ? "person" : "group";
	}

	private void initHistoryListView() {
		mHistoryData = new ArrayList<String>();
		mHistoryList = (ListView) findViewById(R.id.history_search_list);
		mHistoryAdapter = new FileSearchHistoryAdapter(this, mHistoryData);
		
		// Loads the saved history set for this account and part, or null when nothing is stored
		// yet. The set has no order, so entries come back in set iteration order.
		HashSet<String> cachedHistory = (HashSet<String>) mPreferences.getStringSet(PREFERENCES_KEY, null);
		
		View footer = View.inflate(this, R.layout.yun_list_search_history_footer, null);
		// The footer is added before setAdapter. Tapping it clears the whole history.
		mHistoryList.addFooterView(footer);
		mHistoryList.setAdapter(mHistoryAdapter);
		mHistoryAdapter.setOnDeleteHistoryListener(new OnDeleteHistoryListener() {

			@Override
			public void onDeleteHistory(View view, int index, String result) {
				// A delete removes the entry by value and saves the remaining set right away.
				mHistoryData.remove(result);
				updateHistoryAndRefresh();
			}
		});
		
		if (cachedHistory != null) {
			for (String result : cachedHistory) {
				mHistoryData.add(result);
			}
			mHistoryAdapter.notifyDataSetChanged();
		}
		
		mHistoryList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is used straight as an index into mHistoryData. The footer sits
				// after all entries, so history rows keep positions 0 to n-1.
				String key = mHistoryData.get(position);
				mEditSearchKey.setText(key);
				mEditSearchKey.setSelection(key.length());
				mHistoryList.setVisibility(View.GONE);
				doSearch(true);
			}
		});
		mHistoryList.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch that lands on no row (empty space below the items) hides the history and
				// the keyboard. Returning false lets row clicks still reach the item listener.
				int position = mHistoryList.pointToPosition((int) event.getX(), (int) event.getY());
				if (position == AdapterView.INVALID_POSITION) {
					mHistoryList.setVisibility(View.GONE);
					hideInputMethod();
				}
				return false;
			}
		});
		// This relies on initViews having already assigned mEditSearchKey before it calls this
		// method.
		mEditSearchKey.setOnClickListener(mOnClickListener);
		footer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mHistoryData.clear();
				updateHistoryAndRefresh();
				hideInputMethod();
			}
		});
	}
	
	private void initSearchConditionView(){
		searchModeTv = (TextView) findViewById(R.id.search_mode);
		searchDirectoryTv = (TextView) findViewById(R.id.search_directory);
		searchTimeTv = (TextView) findViewById(R.id.search_time);
		searchFileTypeTv = (TextView) findViewById(R.id.search_file_type);
		// Each header keeps its Section in the view tag. mOnConditionSelectListener reads the tag
		// back to know which option list to show.
		searchModeTv.setTag(Section.Mode);
		searchDirectoryTv.setTag(Section.Scope);
		searchTimeTv.setTag(Section.Time);
		searchFileTypeTv.setTag(Section.Type);
		searchModeTv.setOnClickListener(mOnConditionSelectListener);
		searchDirectoryTv.setOnClickListener(mOnConditionSelectListener);
		searchTimeTv.setOnClickListener(mOnConditionSelectListener);
		searchFileTypeTv.setOnClickListener(mOnConditionSelectListener);
		//搜索条件列表
		mConditionsDatas = new ArrayList<String>();
		mConditionsView = (ListView) findViewById(R.id.search_condition_list);
		mConditionsViewAdapter = new ConditionsListAdapter(this, R.layout.yun_list_search_condition_item, 
				R.id.search_condition_item, mConditionsDatas);
		// A row is drawn highlighted when its text equals the current text of the open section's
		// header, which marks the option already in effect.
		mConditionsViewAdapter.setHighLineDelegate(new HighLineDelegate() {
			
			@Override
			public boolean shouldBeHighLine(View view) {
				TextView tv = (TextView) view;
				TextView originTv = null;
				switch (mSection) {
					case Mode:
						originTv = searchModeTv;
						break;
					case Scope:
						originTv = searchDirectoryTv;
						break;
					case Time:
						originTv = searchTimeTv;
						break;
					case Type:
						originTv = searchFileTypeTv;
						break;
				}
				
				if (originTv == null) {
					return false;
				}
				
				return originTv.getText().equals(tv.getText());
			}
		});
		mConditionsView.setItemsCanFocus(true);
		mConditionsView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Row 0 starts checked in single-choice mode before any options are loaded.
		mConditionsView.setItemChecked(0, true);
		mConditionsView.setAdapter(mConditionsViewAdapter);
		mConditionsView.setOnItemClickListener(mConditionChangedListener);
	}

	private void initViews() {
		mEmptyView = findViewById(android.R.id.empty);
		mEmptyView.setOnClickListener(mOnClickListener);
		
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.search_file_list);
		mInfoList = mPullToRefreshListView.getRefreshableView();
		// Pull-to-refresh starts off. It becomes PULL_FROM_END only after a search returns at
		// least one row.
		mPullToRefreshListView.setMode(Mode.DISABLED);
		mPullToRefreshListView.setOnRefreshListener(this);
		mInfoList.setEmptyView(mEmptyView);
		mInfoList.setOnItemClickListener(this);
		// Any change of scroll state hides the keyboard, so it closes as soon as the user starts
		// scrolling results.
		mInfoList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				hideInputMethod();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		mSearchResultFids = new ArrayList<Long>();
		mSearchResult = new LongSparseArray<FileInfo>();
		mFullTextSearchResult = new LongSparseArray<FullTextSearchInfo>();
		// The adapter holds only the fid list. It gets the row data through the delegate below,
		// from the map that matches the current mode.
		mDataAdapter = new SearchFileListAdapter(this, mSearchResultFids);
		mInfoList.setAdapter(mDataAdapter);

		mEditSearchKey = (EditText) findViewById(R.id.edit_search_key);

		if(!TextUtils.isEmpty(mCurrentName)){
			mEditSearchKey.setHint(getString(R.string.search_for, mCurrentName));
		}

		ImageView cancelBtn = (ImageView) findViewById(R.id.search_input_key_cancel);
		cancelBtn.setOnClickListener(mOnClickListener);
		mEditSearchKey.setOnEditorActionListener(this);

		ScTextWatcher watcher = new ScTextWatcher(this, mEditSearchKey, cancelBtn);
		mEditSearchKey.addTextChangedListener(watcher);

		// Before any search the empty view asks the user to type a search term. doSearch later
		// switches it to "searching" and the result handlers to "no data".
		showEmptyView(mEmptyView, R.id.empty_message, mDataAdapter.getCount() == 0, R.string.please_input_search_info);

		// Lets the adapter ask this screen for the highlight markup, the per-row function click
		// listener, the data for a fid, and the current search mode.
		mDataAdapter.setFileSearchAdapterDelegate(new FileSearchAdapterDelegate() {

			@Override
			public CharSequence getHighLineText(String sourceText) {
				String keyword = mEditSearchKey.getText().toString();
				String replacement = "<font color=\"#ff0000\">" + keyword + "</font>";
				// literal replacement, the keyword is user input and not a pattern
				return Html.fromHtml(sourceText.replace(keyword, replacement));
			}

			@Override
			public OnClickListener getFunctionClickListener() {
				return mFileClickListener;
			}

			@Override
			public Object getDataInfo(SearchMode searchMode, long fid) {
				return searchMode == SearchMode.FullText ? mFullTextSearchResult.get(fid) : mSearchResult.get(fid);
			}

			@Override
			public SearchMode getSearchMode() {
				return mSearchCondition.isFullTextSearch ? SearchMode.FullText : SearchMode.Text;
			}
		});
		
		initHistoryListView();
		initSearchConditionView();
		// The condition bar is built in every case, but it is shown only when the toggle allows
		// search conditions.
		if (ToggleConfig.enableSearchConditions(this)) {
			findViewById(R.id.view_search_condition).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.view_search_condition).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shared click handler. Tapping the input toggles the history list, the clear icon empties the
	 * input, and the empty view hides the keyboard.
	 */
	OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.edit_search_key:
				resetSearchConditionView();
				mHistoryList.setVisibility(mHistoryList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				break;
				
			case R.id.search_input_key_cancel:
				mEditSearchKey.setText("");
				break;
			case android.R.id.empty:
				hideInputMethod();
			}
		}
	};
	
	/**
	 * Applies the option picked for the open section to the header text and to mSearchCondition,
	 * closes the list, and runs a fresh search. Some Scope cases run that search early and return.
	 */
	private OnItemClickListener mConditionChangedListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String condition = mConditionsDatas.get(position);
			
			//关闭搜索条件列表
			resetSearchConditionView();
			mConditionsView.setVisibility(View.GONE);
			
			switch (mSection) {
				case Mode:
					searchModeTv.setText(condition);
					// Position 0 is plain name search and clears the suffix filter. Any other
					// position switches to full-text: it fixes the type to the second entry of
					// search_file_type with a document suffix list and removes the type header's
					// click listener.
					if (position == 0) {
						mSearchCondition.isFullTextSearch = false;
						mSearchCondition.suffix = "";
						searchFileTypeTv.setOnClickListener(mOnConditionSelectListener);
						searchFileTypeTv.setBackgroundResource(R.drawable.yun_search_choose);
					} else {
						mSearchCondition.isFullTextSearch = true;
						mSearchCondition.suffix = "dot,rtf,dotx,docm,dotm,xml,mht,mhtml,html,htm,xml,doc,wps,docx,wpt,txt,ett,xls,xlt,xlsx,xlsm,dbf,xml,htm,html,mhtml,txt,csv,prn,dif,xltx,xltm,dps,dpt,ppt,pot,pps,pptx,pptm,potx,potm,ppsx,ppsm";
						searchFileTypeTv.setText(getResources().getStringArray(R.array.search_file_type)[1]);
						searchFileTypeTv.setBackgroundResource(R.color.white);
						searchFileTypeTv.setOnClickListener(null);
					}
					break;
				case Scope:
					searchDirectoryTv.setText(condition);
					// The input hint follows the chosen scope so the user can see where the search
					// will run.
					mEditSearchKey.setHint(getString(R.string.search_for, condition));
					
					// The Scope list may be shorter because the select listener removes the
					// personal or group entry when its toggle is off. With four rows the positions
					// map straight to current folder, personal, group and all (an empty type with
					// fid 0).
					if (mConditionsDatas.size() == 4) {
						switch (position) {
							case 0:
								mSearchCondition.currentDirFid = mCurrentFid;
								mSearchCondition.type = mSelectPart == 1 ? "person" : "group";
								break;
							case 1:
								mSearchCondition.currentDirFid = 0;
								mSearchCondition.type = "person";
								break;
							case 2:
								mSearchCondition.currentDirFid = 0;
								mSearchCondition.type = "group";
								break;
							case 3:
								mSearchCondition.currentDirFid = 0;
								mSearchCondition.type = "";
								break;
								default:
									doSearch(true);
									return;
							}
					} else {
						// With a shorter list, position 1 is whichever of personal or group is
						// still shown. The group setting is written last, so it wins when its
						// toggle is on; position 2 then means all.
						switch (position) {
							case 0:
								mSearchCondition.currentDirFid = mCurrentFid;
								mSearchCondition.type = mSelectPart == 1 ? "person" : "group";
								break;
							case 1:
								if (ToggleConfig.enablePersonalFile(FileSearchActivity.this)) {
									mSearchCondition.currentDirFid = 0;
									mSearchCondition.type = "person";
								}
								if (ToggleConfig.enableGroupFile(FileSearchActivity.this)) {
									mSearchCondition.currentDirFid = 0;
									mSearchCondition.type =  "group";
									break;
								}
								// Reached at position 1 only when the group toggle is off. It
								// searches and returns, skipping the shared doSearch at the end.
								doSearch(true);
								return;
							case 2:
								mSearchCondition.currentDirFid = 0;
								mSearchCondition.type = "";
								break;
								default:
									doSearch(true);
									return;
							}
					}
					
					break;
				case Time:
					searchTimeTv.setText(condition);
                    // The end of the time window is always now. Only the start moves with the
                    // chosen position, and position 0 sets it to 0, so there is no lower bound.
                    mSearchCondition.mtimeEnd = System.currentTimeMillis();
					if (position == 0) {
						mSearchCondition.mtimeStart = 0;
					} else if (position == 1) {
						mSearchCondition.mtimeStart = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
					} else if (position == 2) {
						mSearchCondition.mtimeStart = System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000;
					} else if (position == 3) {
						// The L suffix keeps this in long arithmetic: 30 × 86,400,000 =
						// 2,592,000,000 ms is more than the int maximum of 2,147,483,647. The
						// 7-day case, 604,800,000 ms, still fits in an int.
						mSearchCondition.mtimeStart = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000;
					} else if( position == 4) {
						mSearchCondition.mtimeStart = System.currentTimeMillis() - 364L * 24 * 60 * 60 * 1000;
					}
					break;
				case Type:
					searchFileTypeTv.setText(condition);
					// Position 0 clears the suffix filter. Positions 1 to 3 send a comma-separated
					// list of extensions for documents, images and videos.
					if (position == 0) {
						mSearchCondition.suffix = "";
					} else if (position == 1) {
						mSearchCondition.suffix = "dot,rtf,dotx,docm,dotm,xml,mht,mhtml,html,htm,xml,doc,wps,docx,wpt,txt,ett,xls,xlt,xlsx,xlsm,dbf,xml,htm,html,mhtml,txt,csv,prn,dif,xltx,xltm,dps,dpt,ppt,pot,pps,pptx,pptm,potx,potm,ppsx,ppsm";
					} else if (position == 2) {
						mSearchCondition.suffix = "jpg,jpeg,jpe,jfif,bmp,dib,gif,tif,tiff,png";
					} else if (position == 3) {
						mSearchCondition.suffix = "mpg,mpeg,avi,rm,rmvb,mov,wmv,asf,dat(VCD),mp4";
					}
					break;
			}
			
			doSearch(true);
		}
	};
	
	/**
	 * The four condition headers; a header's tag holds its section.
	 */
	private enum Section {
		Mode,Time,Scope,Type
	}
	
	/**
	 * The section whose option list is open, or null when none is. Re-tapping the same header sets
	 * it back to null.
	 */
	Section mSection = null;
	
	/**
	 * Opens the option list for the tapped header, or closes it if that header is already open,
	 * after hiding the history and keyboard.
	 */
	private View.OnClickListener mOnConditionSelectListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			mHistoryList.setVisibility(View.GONE);
			hideInputMethod();
			//重置选择项(恢复原样)
			resetSearchConditionView();
			
			TextView tv = (TextView) view;
			
			Section section = (Section) view.getTag();
			//重复点击
			if (section == mSection) {
				mSection = null;
				//完全恢复
				mConditionsView.setVisibility(View.GONE);
			} else {
				
				String[] datas = null;
				mSection = section;
				// Marks the opened header in the primary color and blue background.
				// resetSearchConditionView undoes this on the next tap.
				tv.setTextColor(ResUtil.getColor(FileSearchActivity.this, R.color.primary_color));
				tv.setBackgroundResource(R.drawable.yun_search_choose_blue);
				
				switch (mSection) {
					case Mode:
						datas = getResources().getStringArray(R.array.search_mode);
						break;
					case Scope:
						String[] originDatas = getResources().getStringArray(R.array.search_directory);
						List<String> list = new ArrayList<String>(Arrays.asList(originDatas)); 
						// Scope options are removed by matching their string text, so the removal
						// depends on these strings equalling the entries of search_directory.
						if (!ToggleConfig.enablePersonalFile(FileSearchActivity.this)) {
							list.remove(getResources().getString(R.string.search_personal_files));
						}
						if (!ToggleConfig.enableGroupFile(FileSearchActivity.this)){
							list.remove(getResources().getString(R.string.search_group_files));
						}
						datas = list.toArray(new String[list.size()]);
						break;
					case Time:
						datas = getResources().getStringArray(R.array.search_time);
						break;
					case Type:
						datas = getResources().getStringArray(R.array.search_file_type);
						break;
					default:
						break;
			
				}
				// The backing list is replaced in place because the adapter was built on this same
				// list.
				mConditionsDatas.clear();
				mConditionsDatas.addAll(Arrays.asList(datas));
				mConditionsView.setVisibility(View.VISIBLE);
				mConditionsViewAdapter.notifyDataSetChanged();
			}
			
		}
	};
	
	/**
	 * Returns every header to its unselected color and background. In full-text mode the type
	 * header keeps the white background set when that mode was chosen.
	 */
	private void resetSearchConditionView(){
			//重置选择项(恢复原样)
		searchModeTv.setTextColor(ResUtil.getColor(this, R.color.text_black_gray));
		searchDirectoryTv.setTextColor(ResUtil.getColor(this, R.color.text_black_gray));
		searchTimeTv.setTextColor(ResUtil.getColor(this, R.color.text_black_gray));
		searchFileTypeTv.setTextColor(ResUtil.getColor(this, R.color.text_black_gray));
		searchModeTv.setBackgroundResource(R.drawable.yun_search_choose);
		searchDirectoryTv.setBackgroundResource(R.drawable.yun_search_choose);
		searchTimeTv.setBackgroundResource(R.drawable.yun_search_choose);
		if(!mSearchCondition.isFullTextSearch){
			searchFileTypeTv.setBackgroundResource(R.drawable.yun_search_choose);
		}
	}

	/**
	 * Saves the whole history as a new set, so duplicates collapse and order is not kept. It then
	 * redraws the list.
	 */
	private void updateHistoryAndRefresh() {
		Set<String> newHas = new HashSet<String>();
		newHas.addAll(mHistoryData);
		mPreferences.edit().putStringSet(PREFERENCES_KEY, newHas).apply();
		mHistoryAdapter.notifyDataSetChanged();
	}
	
	/**
	 * With reset true, clears results and asks for page 1. With reset false, appends the page
	 * already set in mIndex by onRefresh.
	 */
	private void doSearch(boolean reset) {
		mHistoryList.setVisibility(View.GONE);
		boolean isNetworkAvailable = NetworkHelpers.isNetworkAvailable(this, true, true);
		// With no network, OnSearching is cleared, a pending pull-to-refresh is completed, and the
		// page index moved forward by onRefresh is taken back.
		if (!isNetworkAvailable) {
			showMsgToast(getString(R.string.network_invalid));
			OnSearching = false;
			if (!reset) {
				--mIndex;
			}
			mPullToRefreshListView.onRefreshComplete();
			return;
		}
		
		hideInputMethod();
		final String key = mEditSearchKey.getText().toString().trim();
		// The clear runs before the empty-key check, so an empty key still wipes the results shown
		// earlier.
		if(reset){
			resetSearch();
		}
		boolean isEmpty = TextUtils.isEmpty(key);
		if (isEmpty) {
			showMsgToast(getString(R.string.please_input_search_info));
			OnSearching = false;
		} else {
			
			// A key is added to the history only if that exact text is not already there.
			if(!mHistoryData.contains(key)){
				mHistoryData.add(key);
				updateHistoryAndRefresh();
			}
			
			OnSearching = true;
			if (reset) {
				// Only a fresh search shows "searching" in the empty view. Paging keeps the rows
				// already on screen.
				showEmptyView(mEmptyView, R.id.empty_message, true, R.string.searching);
			} 
			try {
								
				if (!mSearchCondition.isFullTextSearch) {
					Log.e(TAG, "key:" + key + "  currentDirFid:" + mSearchCondition.currentDirFid);
					// The plain search sends the chosen scope's type and false for child search.
					// currentDirFid, the time range and the suffix also come from the conditions.
					mActionService.getSearchResult(getCurrentAccount(), key, mSearchCondition.type, mIndex, mCount, mSearchCondition.currentDirFid,
							false, String.valueOf(mSearchCondition.mtimeStart),String.valueOf(mSearchCondition.mtimeEnd), mSearchCondition.suffix,  

							new BasicCallback(this) {

								@Override
								protected void updateUI(Result result) {
									boolean isSuccess = result.isSuccess();
									ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
									if (isSuccess) {
										Bundle bundle = result.getBundle();
										fileInfos = bundle.getParcelableArrayList("files");
									}
									onSearchDone(fileInfos, key);

								}
							});
				} else {
					// Full-text search passes isSearchChild from the conditions and a fixed "all"
					// argument. Its result list goes to onFullTextSearchDone.
					mActionService.getFullTextSearchResult(getCurrentAccount(), key, mSearchCondition.type, mIndex, mCount, mSearchCondition.currentDirFid,
							mSearchCondition.isSearchChild, String.valueOf(mSearchCondition.mtimeStart),String.valueOf(mSearchCondition.mtimeEnd), mSearchCondition.suffix, "all", 

							new BasicCallback(this) {
								@Override
								protected void updateUI(Result result) {
									boolean isSuccess = result.isSuccess();
									ArrayList<FullTextSearchInfo> fileInfos = new ArrayList<FullTextSearchInfo>();
									if (isSuccess) {
										Bundle bundle = result.getBundle();
										fileInfos = bundle.getParcelableArrayList("files");
									}
									onFullTextSearchDone(fileInfos);
								}
							});
				}

			} catch (RemoteException e) {
				// A RemoteException from the service is only logged. OnSearching stays true and no
				// result handler runs.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only the map for the current mode is cleared, but the fid list the adapter shows is always
	 * emptied and the page goes back to 1.
	 */
	private void resetSearch() {
		if (!mSearchCondition.isFullTextSearch) {
			mSearchResult.clear();
		} else {
			mFullTextSearchResult.clear();
		}
		mSearchResultFids.clear();
		mIndex = 1;
	}
	
	private void onFullTextSearchDone(final ArrayList<FullTextSearchInfo> ret) {
		// An empty page while results are already held means the end was reached. The page is
		// recomputed from the held count: for example, 400 held with mCount 200 gives 400/200+1 =
		// 3.
		if(ret.size() == 0 && mCount != 0 && mFullTextSearchResult.size() != 0){
			mIndex = mFullTextSearchResult.size() / mCount + 1;
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					showMsgToast(getString(R.string.no_more_result));
				}
			});
			
		}else{
			// Otherwise each result is stored by fid and appended to the display order. An empty
			// first page leaves both empty.
			for (FullTextSearchInfo info : ret) {
				mFullTextSearchResult.put(info.getFileInfo().fid, info);
				mSearchResultFids.add(info.getFileInfo().fid);
			}
		}
		
		// The view updates are posted with runOnUiThread, so they run on the main thread whichever
		// thread delivers the callback.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (OnSearching) {
					OnSearching = false;
					showEmptyView(mEmptyView, R.id.empty_message, mDataAdapter.getCount() == 0, R.string.no_search_data);
				}

				mPullToRefreshListView.onRefreshComplete();
				mDataAdapter.notifyDataSetChanged();
				// Pull-from-end is offered only while there is at least one row to page after.
				mPullToRefreshListView.setMode(mDataAdapter.getCount() == 0 ? Mode.DISABLED : Mode.PULL_FROM_END);
			}
		});

	}

	/**
	 * Plain-search result handler. It works like the full-text one but also filters rows by name.
	 */
	private void onSearchDone(final List<FileInfo> sFileInfoList, String key) {
		// Unlike the full-text handler, any empty page recomputes the index, even with no rows
		// held: 0/200+1 gives page 1.
		if(sFileInfoList.size() == 0 && mCount != 0){
			mIndex = mSearchResult.size() / mCount + 1;
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					showMsgToast(getString(R.string.no_more_result));
				}
			});
			
		}else{
			for (FileInfo fileInfo : sFileInfoList) {
				// Only files whose name contains the key as a case-sensitive substring are kept.
				// Server rows that do not match by name are dropped here.
				if (fileInfo.name.contains(key)) {
					mSearchResult.put(fileInfo.fid, fileInfo);
					mSearchResultFids.add(fileInfo.fid);
				}
			}
		}
		
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (OnSearching) {
					OnSearching = false;
					showEmptyView(mEmptyView, R.id.empty_message, mDataAdapter.getCount() == 0, R.string.no_search_data);
				}

				mPullToRefreshListView.onRefreshComplete();
				mDataAdapter.notifyDataSetChanged();
				mPullToRefreshListView.setMode(mDataAdapter.getCount() == 0 ? Mode.DISABLED : Mode.PULL_FROM_END);
			}
		});

	}

}

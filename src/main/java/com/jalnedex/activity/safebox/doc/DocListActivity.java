/*
 * Shows the documents stored in one safebox folder and lets the user open, check, share, restore,
 * move, upload, destroy and add them. The folder arrives as the "Entity" intent extra, and
 * onResume reloads docList from UserSafeboxUtil each time the screen returns. A tap either opens a
 * file or, in edit mode, toggles its check flag, while a long press opens a popup that acts on
 * that single row. Bulk actions read the check flags in docList, and checkedCount must stay equal
 * to the number of checked items there. Most actions end in exitEditMode, which resets the checks
 * and reloads the list.
 */
package com.jalnedex.activity.safebox.doc;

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
import com.jalnedex.adapter.FileListAdapter2;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.common.AppConstants;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.PopupUtil;
import com.jalnedex.util.ResultCallback;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.util.UserSafeboxUtil.SafeType;
import com.jalnedex.view.SafeboxDialog;

import java.io.File;
import java.util.ArrayList;

public class DocListActivity extends BaseNetActivity {

	/** 标题部分 */
	// 标题
	private TextView titleText;
	private TextView checkAllText;
	private ImageButton titleLeftButton;
	private ImageButton titleRightButton;
	
	
	
	/** 列表 */
	private ListView listView;
	private FileListAdapter2 adapter;
	private TextView tipInfoText;
	
	private Button editButton;
	
	/** no data */
	private LinearLayout addLayout;
	private Button addFileButton;
	
	/** edit mode */
	private Button removeButton;
	private Button restoreButton;
	private Button shareButton;
	private Button cloudButton;
	private Button deleteButton;
	private LinearLayout editButtonArea;
	private RelativeLayout actionBar;
	
	/**
	 * Created anew on each long press; the popup button handlers dismiss it before they act.
	 */
	private PopupWindow popupWindow;
	/**
	 * Index into docList of the row that was long-pressed; every "pop_btn_" handler passes it on,
	 * so it must still match docList when a popup button is tapped.
	 */
	private int popupPosition;
	
	
	private SafeboxEntity folderEntity;
	private SafeboxDialog operationDialog;
	
	/**
	 * Count of entities in docList whose check flag is set; the item click, toggleCheckAll and
	 * exitEditMode all update it together with those flags.
	 */
	private int checkedCount = 0;
	private ArrayList<SafeboxEntity> docList = new ArrayList<SafeboxEntity>();

	private SafeType safeType = SafeType.DOCS;
	// path of the last opened document
	private String currentPath = "";
	
	private String savePath = null;
	
	/**
	 * Builds a popup of single-item actions whose buttons all share clickListener, and places it
	 * at the offsets PopupUtil computes from the pressed row and the popup view.
	 */
	private void showPopup(View rootView, final int position){
		this.popupPosition = position;
		
		View popupView = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.pop_layout_editrestore, null);
		Button btnRemove = (Button)popupView.findViewById(R.id.pop_btn_remove);
		Button btnRestore = (Button)popupView.findViewById(R.id.pop_btn_restore);
		Button btnUpload = (Button)popupView.findViewById(R.id.pop_btn_cloud);
		Button btnShare = (Button)popupView.findViewById(R.id.pop_btn_share);
		Button btnDelete = (Button)popupView.findViewById(R.id.pop_btn_del);
		btnShare.setOnClickListener(clickListener);
		btnRemove.setOnClickListener(clickListener);
		btnRestore.setOnClickListener(clickListener);
		btnUpload.setOnClickListener(clickListener);
		btnDelete.setOnClickListener(clickListener);
		btnRemove.setVisibility(View.VISIBLE);
        btnShare.setVisibility(View.VISIBLE);
		btnRestore.setVisibility(View.VISIBLE);
		// The cloud action is hidden here, so the pop_btn_cloud case is reached only if this
		// visibility changes.
		btnUpload.setVisibility(View.GONE);
		btnDelete.setVisibility(View.VISIBLE);
		// The final true makes the window focusable, and the background drawable set below lets a
		// touch outside the popup dismiss it.
		popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);  
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		int[] offsetArray = PopupUtil.getPopupOffset(rootView, popupView);
		popupWindow.showAtLocation(rootView,  Gravity.START | Gravity.TOP, offsetArray[0], offsetArray[1]);
	}
	
	public void initOptional() {
		
	}

	public void findBottomViews() {
		editButton = (Button) findViewById(R.id.ibEditBegin);
		editButtonArea = (LinearLayout) findViewById(R.id.llEditBtnArea);
		actionBar = (RelativeLayout) findViewById(R.id.action_bar);
		removeButton = (Button) findViewById(R.id.btnFileRemove);
		restoreButton = (Button) findViewById(R.id.btnAlbumRestore);
		shareButton = (Button) findViewById(R.id.btnAlbumShare);
		cloudButton = (Button) findViewById(R.id.btnAlbumCloud);
		deleteButton = (Button) findViewById(R.id.btnAlbumDel);
		
		tipInfoText = (TextView) findViewById(R.id.tip_info);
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

	public void findTitleViews() {
		titleLeftButton = (ImageButton) findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_center);
		titleRightButton = (ImageButton) findViewById(R.id.title_right);
		checkAllText = (TextView) findViewById(R.id.tv_edit_checkall);
		titleLeftButton.setOnClickListener(clickListener);
		titleRightButton.setOnClickListener(clickListener);
		checkAllText.setOnClickListener(clickListener);
	}

	/**
	 * The layout with id emptyGridView is shown in place of the list while the adapter has no
	 * items.
	 */
	public void setupEmptyView() {
		listView.setEmptyView(findViewById(R.id.emptyGridView));
		addLayout.setVisibility(View.GONE);
	}

	/**
	 * Needs findTitleViews to have run first, since it uses titleRightButton and titleText;
	 * folderEntity stays null when no "Entity" extra is given.
	 */
	public void readIntentEntity() {
		// right title button -> add button
		titleRightButton.setVisibility(View.GONE);
		folderEntity = (SafeboxEntity) getIntent().getSerializableExtra("Entity");
		if(folderEntity!=null){
			titleText.setText(folderEntity.getItemName());
		}
	}

	/**
	 * The dialog reports back through onFinished, which leaves edit mode; exitEditMode already
	 * ends in reloadList, so the list is loaded a second time here.
	 */
	public void createDialog() {
		operationDialog = new SafeboxDialog(this, new ResultCallback() {

			@Override
			public void onResult(String msg) {
			}

			@Override
			public void onFinished() {
				exitEditMode();
				reloadList();
			}
		});
	}

	/**
	 * Replaces docList with a fresh listing and shows its size, so three stored documents give the
	 * Encrypted-file label followed by "（3）"; with none, the edit button is hidden and the tip
	 * becomes invisible but keeps its space.
	 */
	public void reloadList() {
		docList = loadItems();
		
		if (docList.size() > 0) {
			editButton.setVisibility(View.VISIBLE);
			tipInfoText.setVisibility(View.VISIBLE);
			tipInfoText.setText(getResources().getString(
					R.string.str_Encrypted_file)
					+ "（" + docList.size() + "）");
			
		}else{
			editButton.setVisibility(View.GONE);
			tipInfoText.setVisibility(View.INVISIBLE);
		}

		adapter.setItems(docList);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_doc_list;
	}

	/**
	 * Both branches list the folder the same way; when there is a previous docList, each new
	 * entity whose item path equals an old one takes over that entity's check flag, by comparing
	 * every new item with every old one.
	 */
	public ArrayList<SafeboxEntity> loadItems(){
		ArrayList<SafeboxEntity> list = new ArrayList<SafeboxEntity>();
		if (docList == null) {
			list = UserSafeboxUtil.listFilesOf(folderEntity, safeType);
		} else {
			
			list = UserSafeboxUtil.listFilesOf(folderEntity, safeType);
			// keep the check state of items that are still listed
			for (SafeboxEntity de : list) {
				for (SafeboxEntity pe : docList) {
					if (de.getItemPath().equals(pe.getItemPath()))
						de.setItemIsCheck(pe.isItemIsCheck());
				}
			}
		}
		return list;
	}

	public void setupListView() {
		adapter = new FileListAdapter2();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In edit mode a tap only flips the check flag, updating the entity, the row's
				// checkbox found through the view tag, and checkedCount together, so the three
				// stay in step.
				if (adapter.editMode) {

					SafeboxEntity entity = docList.get(position);
					FileListAdapter2.FileItemHolder holder = (FileListAdapter2.FileItemHolder) view.getTag();

					if (entity.isItemIsCheck()) {
						checkedCount--;
						entity.setItemIsCheck(false);
						holder.checkBox.setChecked(false);

					} else {
						checkedCount++;
						entity.setItemIsCheck(true);
						holder.checkBox.setChecked(true);
					}

					refreshButtonStates();

				} else {

					// The opened path is kept for onResume, which deletes the ".temp" folder in
					// the same directory when the user comes back.
					currentPath = new File(docList.get(position).getItemPath()).getPath();
					FileUtil2.openFile(new File(docList.get(position).getItemPath()), DocListActivity.this);
				}

			}

		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				MobclickAgent.onEvent(getBaseContext(), "document_longpress");
				// Edit mode is left after the popup is shown, so all check flags are reset and the
				// list reloaded, while popupPosition still indexes the row that was pressed.
				showPopup(view, position);
				exitEditMode();
				// Returning true consumes the long press, so the plain item-click listener does
				// not also fire for it.
				return true;
			}
		});
	}

	@Override
	protected void onCreateView(View savedInstanceState) {
		initOptional();
		findBottomViews();
		findTitleViews();
		setupEmptyView();
		// 读取属性
		readIntentEntity();
		setupListView();
		createDialog();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				if (adapter.editMode) {
					exitEditMode();
				} else {
					finish();
				}
				break;
			case R.id.title_right:
				MobclickAgent.onEvent(getBaseContext(), "document_left_add");
				startActivityForResult(new Intent(DocListActivity.this, DocSelectorActivity.class), 1);
				break;
			case R.id.ibEditBegin:
				MobclickAgent.onEvent(getBaseContext(), "document_edit");
				if (adapter.editMode) {
					exitEditMode();
				} else {
					enterEditMode();
				}
				break;
			case R.id.tv_edit_checkall:
				toggleCheckAll();
				break;
			case R.id.pop_btn_share:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// Share from the popup decrypts only the entity at popupPosition into the current
				// user's share directory; the edit-bar share below does the same for the checked
				// entities.
				String shareDir = UserSafeboxUtil.getShareDir(AppConstants.userGuid);
				UserSafeboxUtil.decryptOneToPath(DocListActivity.this, shareDir, popupPosition, docList, SafeType.DOCS);
				break;
			case R.id.btnAlbumShare:
				shareDir = UserSafeboxUtil.getShareDir(AppConstants.userGuid);
				UserSafeboxUtil.decryptCheckedToPath(DocListActivity.this, shareDir, docList, SafeType.DOCS);
				break;
			case R.id.btnFileRemove:
				MobclickAgent.onEvent(getBaseContext(), "document_edit_move");
				UserSafeboxUtil.moveCheckedAt(DocListActivity.this, docList, UserSafeboxUtil.CODE_UNKNOWN, safeType);
				break;
			case R.id.pop_btn_remove:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				UserSafeboxUtil.moveOneWithType(DocListActivity.this, popupPosition, docList, UserSafeboxUtil.CODE_UNKNOWN, safeType);
				break;
			case R.id.btnAlbumRestore:
				MobclickAgent.onEvent(getBaseContext(), "document_edit_restore");
				// Restore shows the target directory in a toast before the restore call runs.
				savePath = UserSafeboxUtil.getTypeRootPath(SafeType.DOCS);
				showToast(getString(R.string.ysx_save_to, savePath));
				UserSafeboxUtil.restoreChecked(DocListActivity.this, savePath, docList, SafeType.DOCS);
				break;
			case R.id.pop_btn_restore:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				savePath = UserSafeboxUtil.getTypeRootPath(SafeType.DOCS);
				showToast(getString(R.string.ysx_save_to, savePath));
				UserSafeboxUtil.restoreOne(DocListActivity.this, savePath, popupPosition, docList, SafeType.DOCS);
				break;
			case R.id.pop_btn_cloud:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				UserSafeboxUtil.confirmUploadOne(DocListActivity.this, popupPosition, docList);
				break;
			case R.id.btnAlbumCloud:
				MobclickAgent.onEvent(getBaseContext(), "document_edit_uploaded_to_cloud");
				// A copy of docList is passed because exitEditMode, called right after, clears
				// docList itself.
				UserSafeboxUtil.confirmUploadSelected(DocListActivity.this, new ArrayList<>(docList));
				exitEditMode();
				break;
			case R.id.pop_btn_del:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				UserSafeboxUtil.destroyOne(operationDialog, popupPosition, docList);
				break;
			case R.id.btnAlbumDel:
				MobclickAgent.onEvent(getBaseContext(), "document_edit_destroy");
				UserSafeboxUtil.destroyChecked(operationDialog, docList);
				exitEditMode();
				break;

			case R.id.btn_addfile:
				// Uses request code 1, the same as the title add button, so both results go
				// through the same branch of onActivityResult.
				startActivityForResult(new Intent(DocListActivity.this, DocSelectorActivity.class), 1);
				break;
			}

		}
	};

	/**
	 * Switches the adapter and the chrome into selection mode; it does not reset check flags or
	 * checkedCount, which exitEditMode leaves at zero.
	 */
	private void enterEditMode() {
		adapter.editMode = true;

		titleRightButton.setVisibility(View.GONE);
		addLayout.setVisibility(View.GONE);
		editButton.setVisibility(View.VISIBLE);
		editButtonArea.setVisibility(View.VISIBLE);
		checkAllText.setVisibility(View.VISIBLE);
		checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));

		tipInfoText.setText(getResources().getString(R.string.str_choose_select_doc_default));
		Drawable icon = null;
		icon = getResources().getDrawable(R.drawable.ic_edited);
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		editButton.setCompoundDrawables(icon, null, null, null);
		editButton.setText(getResources().getString(R.string.ysx_finish));

		titleLeftButton.setImageResource(R.drawable.ic_close);
		actionBar.setBackgroundResource(R.drawable.bg_common_top_actionbar);

		adapter.setItems(docList);
		// slide the edit bar in from below
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0);
		translateAnimation.setDuration(500);
		editButtonArea.setAnimation(translateAnimation);
	}

	public void refreshEditState(){
		exitEditMode();
	}
	
	private void exitEditMode() {

		// Clearing docList before reloadList makes loadItems find no old entries to match, so
		// every reloaded item starts unchecked, in line with checkedCount set to 0.
		docList.clear();
		checkedCount = 0;
		refreshButtonStates();
		adapter.editMode = false;

		editButtonArea.setVisibility(View.GONE);
		editButton.setVisibility(View.VISIBLE);
		addLayout.setVisibility(View.GONE);
		checkAllText.setVisibility(View.GONE);
		titleRightButton.setVisibility(View.VISIBLE);

		// documents and item count
		tipInfoText.setText(getResources().getString(
				R.string.str_Encrypted_file)
				+ "（" + docList.size() + "）");
		Drawable icon = null;
		icon = getResources().getDrawable(R.drawable.ic_editing);
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		editButton.setCompoundDrawables(icon, null, null, null);
		editButton.setText(getResources().getString(R.string.ysx_ui_edit));

		titleLeftButton.setImageResource(R.drawable.ic_back_arraw);
		actionBar.setBackgroundResource(R.drawable.bg_common_actionbar);
		if(folderEntity != null){
			titleText.setText(folderEntity.getItemName());
		}

		reloadList();

	}

	/**
	 * Checks every entity when fewer than all are checked, otherwise unchecks all; with five items
	 * and three checked, the first branch runs and checkedCount becomes 5.
	 */
	private void toggleCheckAll() {
		if(checkedCount < docList.size()){
			// toggle check all
			checkedCount = docList.size();
			checkAllText.setText(getResources().getString(
					R.string.str_cafebox_canel));
			for (int index = 0; index < docList.size(); index++) {
				SafeboxEntity safeboxEntity = docList.get(index);
				safeboxEntity.setItemIsCheck(true);
			}
		}else{
			checkedCount = 0;
			checkAllText.setText(getResources().getString(
					R.string.str_cafebox_checkall));
			for (int index = 0; index < docList.size(); index++) {
				SafeboxEntity safeboxEntity = docList.get(index);
				safeboxEntity.setItemIsCheck(false);
			}
		}

		adapter.notifyDataSetChanged();
		refreshButtonStates();
	}

	/**
	 * Share needs exactly one checked item, while restore, upload, destroy and move need at least
	 * one: with two checked, share is disabled and the other four are enabled.
	 */
	private void refreshButtonStates() {
		if (checkedCount > 0) {
			if(checkedCount == 1){
				shareButton.setEnabled(true);
			}else{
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

		tipInfoText.setText(getResources().getString(
				R.string.str_choose_select_doc)
				+ "（" + checkedCount + "）");

		titleText.setText(getResources().getString(
				R.string.str_cafebox_chosen)
				+ "（" + checkedCount + "）");

		
		// With an empty list and nothing checked, 0 equals 0, so the cancel label is shown.
		checkAllText
				.setText(checkedCount == docList.size() ? getResources()
						.getString(R.string.str_cafebox_canel) : getResources()
						.getString(R.string.str_cafebox_checkall));
	}
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 1:
				// The selector returns the chosen file paths under "paths"; encryptPaths receives
				// folderEntity's item path, so this branch needs a folder entity from the intent.
				ArrayList<String> doclist = data.getStringArrayListExtra("paths");
				if(doclist != null && doclist.size() > 0){
					UserSafeboxUtil.encryptPaths(DocListActivity.this, doclist, folderEntity.getItemPath());
				}
				break;
			// Request code 50 only leaves edit mode, which also reloads the list.
			case 50:
				exitEditMode();
				break;
			}
        }
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves edit mode first and closes the screen only when not editing.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(adapter.editMode){
				exitEditMode();
			}else{
				finish();
			}
		}
		// Returns false for every key, including back, after the handling above.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics session is paused here and resumed in onResume, so the two calls always
		// come in pairs.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Removes the ".temp" folder beside the last opened document on every resume, then reloads so
		// files added or changed meanwhile show up.
		File openDir = new File(new File(currentPath).getParent() + "/.temp");
		if(openDir.exists()){
			FileUtil2.deleteFile(openDir, true);
		}
		
		// Reloading on every resume makes documents encrypted or changed while another screen was
		// in front show up; it is also the first load after onCreateView.
		reloadList();
	}
}

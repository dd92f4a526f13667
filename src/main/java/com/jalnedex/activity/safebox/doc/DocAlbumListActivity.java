/*
 * Shows the safe box's document folders as a list and lets the user open, check, rename, move,
 * upload or delete them. refreshList reloads entities from UserSafeboxUtil on each resume and on
 * each exit from edit mode, carrying check flags across by item path. In edit mode, taps toggle
 * check flags and checkedCount, and updateButtons enables the bottom actions to match. Outside
 * edit mode, taps open DocListActivity, and long presses open a popup for one folder tracked by
 * selectedPosition. The first entry is treated apart throughout: it cannot be checked, it is left
 * out of the checked counts, and its popup shows no actions.
 */
package com.jalnedex.activity.safebox.doc;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.jalnedex.adapter.SafeboxListAdapter;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.PopupUtil;
import com.jalnedex.util.ResultCallback;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.SafeboxDialog;

import java.io.Serializable;
import java.util.ArrayList;

public class DocAlbumListActivity extends BaseNetActivity {

	private ImageButton  leftButton;
	
	private TextView     titleCenter;
	
	private ImageButton  rightButton;
	
	private TextView     checkAllText;
	
	private Button       editButton;
	
	private TextView     tipInfo;
	
	private ListView     gridView;
	
	private LinearLayout editBtnArea;
	
	private LinearLayout addLayout;

	private Button       addFileButton;
	
	private RelativeLayout actionBar;
	
	private Button       removeButton;
	
	private Button       renameButton;
	
	private Button       cloudButton;
	
	private Button       deleteButton;
	
	private SafeboxListAdapter adapter;
	
	private SafeboxDialog operationDialog;
	
	private PopupWindow popupWindow;
	
	/**
	 * Index into entities of the folder picked by long press, or 0 after the add-file button. It
	 * is read by the popup actions and by the result for request code 22.
	 */
	private int selectedPosition;
	
	/**
	 * Number of checked entries, never counting index 0. Item taps and toggleCheckAll keep it in
	 * step, and exitEditMode resets it to 0.
	 */
	private int checkedCount = 0;
	
	/**
	 * List currently shown by the adapter; refreshList replaces it and exitEditMode clears it.
	 */
	private ArrayList<SafeboxEntity> entities = new ArrayList<SafeboxEntity>();
	
	private UserSafeboxUtil.SafeType safeType = UserSafeboxUtil.SafeType.DOCS;
	
	@Override
	protected int getContentView() {
		return R.layout.activity_doc_album_list;
	}

	@Override
	protected void onCreateView(View contentView) {
		// Views are looked up before the steps that change them, and the adapter needs gridView;
		// the list itself is filled later by onResume.
		this.initOptional();
		this.findBottomViews();
		this.findTitleViews();
		this.hideAddLayout();
		this.setTitleAndRight();
		this.initAdapter();
		this.initDialog();
	}

	public void initOptional() {
		
	}

	public void findBottomViews() {
		tipInfo = (TextView) findViewById(R.id.tip_info);
		gridView = (ListView) findViewById(R.id.grid_view);
		editButton = (Button) findViewById(R.id.ibEditBegin);	
		addLayout = (LinearLayout) findViewById(R.id.layout_add);
		addFileButton = (Button) findViewById(R.id.btn_addfile);
		editBtnArea = (LinearLayout) findViewById(R.id.llEditBtnArea);
		actionBar = (RelativeLayout) findViewById(R.id.action_bar_doc_album);
		removeButton = (Button) findViewById(R.id.btnFileRemove);
		renameButton = (Button) findViewById(R.id.btnAlbumRename);
		cloudButton = (Button) findViewById(R.id.btnAlbumCloud);
		deleteButton = (Button) findViewById(R.id.btnAlbumDel);
		
		editButton.setOnClickListener(clickListener);
		removeButton.setOnClickListener(clickListener);
		renameButton.setOnClickListener(clickListener);
		cloudButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		addFileButton.setOnClickListener(clickListener);
	}

	public void findTitleViews() {
		leftButton = (ImageButton) findViewById(R.id.title_left);
		titleCenter = (TextView) findViewById(R.id.title_center);
		rightButton = (ImageButton) findViewById(R.id.title_right);
		checkAllText = (TextView) findViewById(R.id.tv_edit_checkall);
		
		checkAllText.setOnClickListener(clickListener);
		rightButton.setOnClickListener(clickListener);
		leftButton.setOnClickListener(clickListener);
	}

	public void hideAddLayout() {
		addLayout.setVisibility(View.GONE);
	}

	public void setTitleAndRight() {
		titleCenter.setText(R.string.str_private_doc);
		rightButton.setImageResource(R.drawable.ic_newfile);
		rightButton.setVisibility(View.GONE);
	}

	/**
	 * When any dialog operation finishes, the screen leaves edit mode, which also reloads the
	 * list.
	 */
	public void initDialog() {
		operationDialog = new SafeboxDialog(DocAlbumListActivity.this, new ResultCallback() {

			@Override
			public void onFinished() {
				exitEditMode();
				refreshList();
			}

			@Override
			public void onResult(String str) {
				
			}
			
		});
	}

	public void refreshList() {
		entities = loadEntities();
		// The total includes the first entry. The edit button shows only when there is at least
		// one entry besides the first; for example, size 1 gives 0 > 0, so it is hidden.
		tipInfo.setText(getResources().getString(R.string.str_Encrypted_doc) + "（" + entities.size() + "）");	
		editButton.setVisibility((entities.size()-1)>0?View.VISIBLE:View.GONE);
		adapter.setEntities(entities);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Always reads a fresh folder list. When the old list has entries, each new entry with the
	 * same item path takes the old entry's check flag, so a refresh keeps selections. When the old
	 * list is empty, as after exitEditMode, the entries keep the flags that listTypeFolders gave
	 * them.
	 */
	public ArrayList<SafeboxEntity> loadEntities() {
		ArrayList<SafeboxEntity> ens = new ArrayList<SafeboxEntity>();
		if(entities == null){
			ens = UserSafeboxUtil.listTypeFolders(safeType);
		}else{
			ens = UserSafeboxUtil.listTypeFolders(safeType);
			// keep the check state of entries that were already listed
			for(SafeboxEntity e : ens){
				for(SafeboxEntity e1 : entities){
					if(e.getItemPath().equals(e1.getItemPath())){
						e.setItemIsCheck(e1.isItemIsCheck());
					}
				}
			}
		}
		return ens;
		
	}

	public void initAdapter() {
		adapter = new SafeboxListAdapter();
		adapter.setSafeType(safeType);
		gridView.setAdapter(adapter);
		entities.clear();
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// In edit mode, a tap flips the entry's flag and moves checkedCount by one in the
				// same direction.
				if(adapter.editMode){
					// the first entry cannot be checked
					if(position != 0){
						SafeboxEntity e = entities.get(position);
						e.setItemIsCheck(e.isItemIsCheck()?false:true);
						checkedCount = e.isItemIsCheck()?checkedCount + 1:checkedCount - 1;
						updateButtons();
						adapter.notifyDataSetChanged();
					}
				}else{
					Intent intent = new Intent(DocAlbumListActivity.this,DocListActivity.class);
					// The entity goes in as a Serializable extra, so the cast fails at runtime if
					// it is not one.
					intent.putExtra("Entity", (Serializable) entities.get(position));
					startActivity(intent);
				}
			}
		});
		
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// showEditPopup stores selectedPosition before exitEditMode reloads entities, so
				// the popup actions use that index into the reloaded list. Returning true consumes
				// the long press, so no item click follows.
				showEditPopup(view,position);
				exitEditMode();
				return true;
			}
			
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled. Code 22 encrypts the returned paths into the folder
		// at selectedPosition; code 50 only leaves edit mode.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case 22:
				ArrayList<String> paths = data.getStringArrayListExtra("paths");
				if(paths != null && paths.size() > 0) {
					UserSafeboxUtil.encryptPaths(this, paths,entities.get(selectedPosition).getItemPath());
				}
				break;
			case 50:
				exitEditMode();
				break;
			}
		}
	}

	/**
	 * One listener serves the title, bottom-bar and popup buttons and dispatches on the view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.title_left:
				if (!adapter.editMode) {
					finish();
				} else {
					exitEditMode();
				}
				break;
			case R.id.title_right:
				operationDialog.showCreateDialog(safeType,null);
				break;
			case R.id.btn_addfile:
				// The add-file button always targets the first entry.
				selectedPosition = 0;
				UserSafeboxUtil.openActivityForItem(DocAlbumListActivity.this, DocSelectorActivity.class, selectedPosition, entities);
				break;
			case R.id.tv_edit_checkall:
				toggleCheckAll();
				break;
			case R.id.ibEditBegin:
				if(!adapter.editMode){ 
					enterEditMode();
				}else {
					exitEditMode();
				}
				break;
			case R.id.btnFileRemove:
				// Batch actions receive the whole list together with the check flags set in edit
				// mode.
				UserSafeboxUtil.moveCheckedAt(DocAlbumListActivity.this, entities, UserSafeboxUtil.CODE_ARCHIVE,safeType);
				break;
			case R.id.btnAlbumRename:
				UserSafeboxUtil.renameChecked(operationDialog, entities, safeType);
				exitEditMode();
				break;
			case R.id.btnAlbumCloud:
				// Hands over a copy because exitEditMode on the next line clears entities; the
				// copy still shares the same entry objects.
				UserSafeboxUtil.confirmUploadSelected(DocAlbumListActivity.this, new ArrayList<>(entities));
				exitEditMode();
				break;
			case R.id.btnAlbumDel:
				UserSafeboxUtil.destroyChecked(operationDialog, entities);
				exitEditMode();
				break;
			// Each popup action closes the popup first and then acts on the single entry at
			// selectedPosition.
			case R.id.pop_btn_remove:
				if(popupWindow != null) {
					popupWindow.dismiss();
				}
				UserSafeboxUtil.moveOneWithType(DocAlbumListActivity.this,selectedPosition, entities, UserSafeboxUtil.CODE_FOLDER, safeType);
				break;
			case R.id.pop_btn_rename:
				if(popupWindow != null) {
					popupWindow.dismiss();
				}
				UserSafeboxUtil.renameOne(operationDialog,selectedPosition, entities, safeType);
				break;
			case R.id.pop_btn_cloud:
				if(popupWindow != null) {
					popupWindow.dismiss();
				}
				UserSafeboxUtil.confirmUploadOne(DocAlbumListActivity.this, selectedPosition, entities);
				break;
			case R.id.pop_btn_del:
				if(popupWindow != null){
					popupWindow.dismiss();
				}
				UserSafeboxUtil.destroyOne(operationDialog, selectedPosition, entities);
				break;
				
			case R.id.pop_btn_add:
				if(popupWindow != null){
					popupWindow.dismiss();
				}
				
				UserSafeboxUtil.openActivityForItem(DocAlbumListActivity.this, DocSelectorActivity.class, selectedPosition, entities);
				
				break;
			}
		}
		
	};
	
	/**
	 * Switches the title, bottom bar and labels to selection mode. The button area slides up over
	 * 500 ms, from one parent height below to its place.
	 */
	private void enterEditMode() {
		adapter.editMode = true;
		checkAllText.setVisibility(View.VISIBLE);
		editButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.GONE);
		editBtnArea.setVisibility(View.VISIBLE);
		addLayout.setVisibility(View.GONE);
		
		tipInfo.setText(getResources().getString(R.string.str_choose_select_docs_default));
		checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
		actionBar.setBackgroundResource(R.drawable.bg_common_top_actionbar);
		actionBar.setBackgroundResource(R.drawable.bg_common_top_actionbar);
		
		Drawable cancelDraw = getResources().getDrawable(
				R.drawable.ic_edited);
		cancelDraw.setBounds(0, 0, cancelDraw.getMinimumWidth(),
				cancelDraw.getMinimumHeight());
		editButton.setCompoundDrawables(cancelDraw, null, null, null);
		editButton
				.setText(getResources().getString(R.string.ysx_finish));
		leftButton.setImageResource(R.drawable.ic_close);
		
		TranslateAnimation edit_appear = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.000f);
		edit_appear.setDuration(500);
		editBtnArea.setAnimation(edit_appear);
		
		adapter.setEntities(entities);
	}
	
	/**
	 * Clearing entities first drops every check flag, because loadEntities then finds no old
	 * entries to copy from. updateButtons runs before the title is reset, because it writes the
	 * chosen count into the title.
	 */
	private void exitEditMode() {
		entities.clear();
		checkedCount = 0;
		updateButtons();
		adapter.editMode = false;
		checkAllText.setVisibility(View.GONE);
		rightButton.setVisibility(View.GONE);
		addLayout.setVisibility(View.GONE);
		editButton.setVisibility(View.VISIBLE);
		editBtnArea.setVisibility(View.GONE);
		titleCenter.setText(R.string.str_private_doc);
		actionBar.setBackgroundResource(R.drawable.bg_common_actionbar);
		Drawable image = getResources().getDrawable(R.drawable.ic_editing);
		image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
		editButton.setCompoundDrawables(image, null, null, null);
		editButton
				.setText(getResources().getString(R.string.ysx_ui_edit));
		leftButton.setImageResource(R.drawable.ic_back_arraw);
		tipInfo.setText(getResources().getString(R.string.str_Encrypted_doc) + "（" + entities.size() + "）");	
		refreshList();
	}
	
	/**
	 * Checks every entry from index 1 on unless all of them already are, in which case it unchecks
	 * them. With 4 entries and 2 checked, 2 < 3 holds, so indices 1 to 3 are checked and the count
	 * becomes 3. On the next call 3 < 3 is false, so all are cleared.
	 */
	private void toggleCheckAll() {
		if (checkedCount < entities.size() - 1) {
			checkedCount = entities.size() - 1;
			checkAllText.setText(getResources().getString(R.string.str_cafebox_canel));
			for (int i = 1; i < entities.size(); i++) {
				entities.get(i).setItemIsCheck(true);
			}
			
		} else {
			checkedCount = 0;
			checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
			for (int i = 1; i < entities.size(); i++) {
				entities.get(i).setItemIsCheck(false);
			}
		}
		adapter.setEntities(entities);
		updateButtons();
	}
	
	/**
	 * Builds a focusable popup for the long-pressed entry. For index 0 every action is hidden; for
	 * other entries only move, rename and delete show. It is placed from the top-start corner at
	 * offsets that PopupUtil measures from the pressed view.
	 */
	private void showEditPopup(View view,int position){
    	selectedPosition = position;
    	View contentView = LayoutInflater.from(this.getBaseContext()).inflate(
				R.layout.pop_layout_edit, null);
		Button removeButton = (Button) contentView.findViewById(R.id.pop_btn_remove);
		Button renameButton = (Button) contentView.findViewById(R.id.pop_btn_rename);
		Button cloudButton = (Button) contentView.findViewById(R.id.pop_btn_cloud);
		Button deleteButton = (Button) contentView.findViewById(R.id.pop_btn_del);
		Button addButton  = (Button) contentView.findViewById(R.id.pop_btn_add);
		removeButton.setOnClickListener(clickListener);
		renameButton.setOnClickListener(clickListener);
		cloudButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		addButton.setOnClickListener(clickListener);
		if(position == 0){
			addButton.setVisibility(View.GONE);
			cloudButton.setVisibility(View.GONE);
			removeButton.setVisibility(View.GONE);
			renameButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		}else{
			addButton.setVisibility(View.GONE);
			removeButton.setVisibility(View.VISIBLE);
			renameButton.setVisibility(View.VISIBLE);
			cloudButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
		}
		popupWindow = new PopupWindow(contentView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		int[] offsets = PopupUtil.getPopupOffset(view,contentView);
		popupWindow.showAtLocation(view, Gravity.START|Gravity.TOP,offsets[0],offsets[1]);
    }
	
	/**
	 * Rename needs exactly one checked entry, while move, upload and delete need at least one; for
	 * example, 2 checked enables all but rename. The check-all label turns to cancel when
	 * checkedCount equals entities.size() - 1.
	 */
	private void updateButtons(){
		if(checkedCount > 0){
			if(checkedCount > 1){
				renameButton.setEnabled(false);
			}else{
				renameButton.setEnabled(true);
			}
			cloudButton.setEnabled(true);
			deleteButton.setEnabled(true);
			removeButton.setEnabled(true);
		}else{
			removeButton.setEnabled(false);
			renameButton.setEnabled(false);
			cloudButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}
		tipInfo.setText(getResources().getString(R.string.str_choose_select_docs) + "（" + checkedCount + "）");
		titleCenter.setText(getResources().getString(R.string.str_cafebox_chosen) +"（" + checkedCount + "）");
		checkAllText.setText(checkedCount == entities.size() - 1?getResources().getString(R.string.str_cafebox_canel):getResources().getString(R.string.str_cafebox_checkall));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * The list is reloaded on every resume, so changes made in other screens show on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		refreshList();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Back closes the screen outside edit mode and leaves edit mode inside it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!adapter.editMode) {
				finish();
			} else {
				exitEditMode();
			}
		}
		return false;
	}
}

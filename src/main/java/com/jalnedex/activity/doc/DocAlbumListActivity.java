/*
 * Shows the document-type safebox folders in a list and lets the user open one, manage one through
 * a long-press popup, or manage several at once in an edit mode with checkboxes. safeboxList holds
 * the folders loaded from UserSafeboxUtil, and its entry at index 0 is treated apart: it cannot be
 * checked, select-all skips it, and its popup offers only add and cloud upload. adapter.isEditMode
 * decides whether item clicks, the back key and the title-left button select entries or open and
 * close screens. selectedCount mirrors how many entries from index 1 on are checked, and it
 * decides which edit buttons are enabled. The position field carries the chosen entry from the add
 * button or popup to the action that follows, including the file import in onActivityResult.
 */
package com.jalnedex.activity.doc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.jalnedex.adapter.SafeboxAdapter;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.PathSelectCallback;
import com.jalnedex.util.PopupPositionUtil;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.NewFileDialog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 私密隐私列表界面
 */
public class DocAlbumListActivity extends BaseNetActivity {
	private Button editButton, removeButton, renameButton, cloudButton,deleteButton,addFileButton;
    private TextView titleText, checkAllText,tipText;
	private SharedPreferences prefs, userPrefs;
    private ImageButton leftButton, rightButton;
    private RelativeLayout actionBar;
	private ListView gridView;
	private LinearLayout addLayout,editBtnArea;
	private NewFileDialog dialog;
	private PopupWindow popupWindow;
	private SafeboxAdapter adapter;//相册适配器
    private ArrayList<SafeboxEntity> safeboxList = new ArrayList<SafeboxEntity>();//相册数据列表
	private UserSafeboxUtil.SafeType safeType = UserSafeboxUtil.SafeType.DOCS;//隐私类型为文档
	/**
	 * selectedCount counts checked entries from index 1 on and is kept in step by the item click
	 * handler, toggleCheckAll and exitEditMode; position is the entry that an add, popup action or
	 * file import applies to.
	 */
	private int selectedCount = 0, position;
	
	/**
	 * One listener serves the title bar, the edit-mode button row, the add-file button and the
	 * popup buttons, dispatching by view id; the cases that use dialog or adapter need refreshData
	 * and initData to have run first.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    // In edit mode the title-left button only leaves edit mode, matching the back
                    // key in onKeyDown.
                    if(adapter.isEditMode){
                        //退出编辑模式
                        exitEditMode();
                    }else{
                        finish();
                    }
                    break;
                case R.id.title_right:
                    dialog.showNewFile(safeType, null);
                    break;
			    case R.id.btn_addfile:
                    // The add-file button always imports into entry 0, because onActivityResult
                    // reads safeboxList.get(position) when the picked paths come back.
                    position = 0;
                    UserSafeboxUtil.addFiles(DocAlbumListActivity.this, DocSelectorActivity.class, position, safeboxList);
				    break;
                case R.id.ibEditBegin:
                    if(!adapter.isEditMode){
                        //开始编辑模式
                        startEditMode();
                    }else{
                        //退出编辑模式
                        exitEditMode();
                    }
                    break;
                case R.id.btnFileRemove:
                    //移动选中的文件夹
                    UserSafeboxUtil.moveChecked(DocAlbumListActivity.this, safeboxList, UserSafeboxUtil.MOVE_CHECKED, safeType);
                    break;
                // Rename, cloud and delete act on the checked entries and then leave edit mode,
                // which resets selectedCount and reloads the list; the move case above stays in
                // edit mode here.
                case R.id.btnAlbumRename:
                    UserSafeboxUtil.renameChecked(dialog, safeboxList, safeType);
                    exitEditMode();
                    break;
                case R.id.btnAlbumCloud:
                    UserSafeboxUtil.uploadCheckedToCloud(DocAlbumListActivity.this, safeboxList);
                    exitEditMode();
                    break;
                case R.id.btnAlbumDel:
                    UserSafeboxUtil.deleteChecked(dialog, safeboxList);
                    exitEditMode();
                    break;
                case R.id.tv_edit_checkall:
                    toggleCheckAll();
                    break;
				case R.id.pop_btn_remove:
                    // The popup is null-checked before dismissal since it only exists after a long
                    // press; position still holds the long-pressed entry.
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
					UserSafeboxUtil.moveItem(DocAlbumListActivity.this, position, safeboxList, UserSafeboxUtil.MOVE_SINGLE, safeType);
					break;
				case R.id.pop_btn_rename:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
					UserSafeboxUtil.renameItem(dialog, position, safeboxList, safeType);
					break;
				case R.id.pop_btn_cloud:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
					UserSafeboxUtil.uploadItemToCloud(DocAlbumListActivity.this, position, safeboxList);
					break;
				case R.id.pop_btn_del:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
					UserSafeboxUtil.deleteItem(dialog, position, safeboxList);
					break;
                // Adding from the popup imports into the long-pressed folder rather than entry 0.
                case R.id.pop_btn_add:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    UserSafeboxUtil.addFiles(DocAlbumListActivity.this, DocSelectorActivity.class, position, safeboxList);
                    break;
			}
		}
	};

    /**
     * 进入编辑模式
     */
    private void startEditMode() {
        // 设置适配器编辑参数
        adapter.isEditMode = true;
        checkAllText.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        editBtnArea.setVisibility(View.VISIBLE);
        addLayout.setVisibility(View.GONE);
        tipText.setText(getResources().getString(R.string.str_choose_select_docs_default));
        checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
        actionBar.setBackgroundResource(R.drawable.bg_common_top_actionbar);
        actionBar.setBackgroundResource(R.drawable.bg_common_top_actionbar);
        // setCompoundDrawables uses the bounds already on the drawable, so they are set to its
        // minimum size first or the icon would not show.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_edited);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        editButton.setCompoundDrawables(drawable, null, null, null);
        editButton.setText(getResources().getString(R.string.ysx_finish));
        leftButton.setImageResource(R.drawable.ic_close);

        // Slides the button row up from one full parent height below its place to its resting
        // position over 500 ms.
        TranslateAnimation mAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        mAnimation.setDuration(500);
        editBtnArea.setAnimation(mAnimation);
        // Rebinding the data makes the rows redraw in edit mode.
        adapter.setData(safeboxList);
    }

    /**
     * 弹出popup
     * @param view 长按的条目视图
     * @param position 长按的位置
     */
    private void showEditPopup(View view, int position) {
        // 每次点击位置
        this.position = position;
        // 设置contentView
        View contentView = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.pop_layout_edit, null);
        Button removeButton = (Button) contentView.findViewById(R.id.pop_btn_remove);
        Button renameButton = (Button) contentView.findViewById(R.id.pop_btn_rename);
        Button cloudButton = (Button) contentView.findViewById(R.id.pop_btn_cloud);
        Button deleteButton = (Button) contentView.findViewById(R.id.pop_btn_del);
        Button addButton = (Button) contentView.findViewById(R.id.pop_btn_add);
        // 添加监听
        removeButton.setOnClickListener(clickListener);
        renameButton.setOnClickListener(clickListener);
        cloudButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);
        // 显示或隐藏
        if(this.position == 0){
            // Entry 0 cannot be moved, renamed or deleted from the popup, so only add and cloud
            // stay visible for it.
            addButton.setVisibility(View.VISIBLE);
            cloudButton.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.GONE);
            renameButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }else{
            addButton.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.VISIBLE);
            renameButton.setVisibility(View.VISIBLE);
            cloudButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        }
        // 创建并显示popup
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // Giving the popup a non-null background lets touches outside it and the back key dismiss
        // it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // The returned pair is an absolute x and y, used with START and TOP gravity so it places
        // the popup's top-left corner.
        int[] postion = PopupPositionUtil.getLocation(view, contentView);
        popupWindow.showAtLocation(view, Gravity.START | Gravity.TOP, postion[0], postion[1]);
    }

    /**
     * 退出编辑模式
     */
    private void exitEditMode() {
        //清空选择
        safeboxList.clear();
        // safeboxList was just cleared, so uData in updateData finds no old entries to copy check
        // flags from, and each reloaded entry keeps the check state the reload gives it.
        selectedCount = 0;
        // With selectedCount at 0 this disables every edit button; the title it sets is replaced a
        // few lines below.
        refreshSelectionState();
        adapter.isEditMode = false;
        checkAllText.setVisibility(View.GONE);
        rightButton.setVisibility(View.VISIBLE);
        addLayout.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
        editBtnArea.setVisibility(View.GONE);
        titleText.setText(R.string.str_private_doc);
        actionBar.setBackgroundResource(R.drawable.bg_common_actionbar);
        Drawable editingDrawable = getResources().getDrawable(R.drawable.ic_editing);
        editingDrawable.setBounds(0, 0, editingDrawable.getMinimumWidth(), editingDrawable.getMinimumHeight());
        editButton.setCompoundDrawables(editingDrawable, null, null, null);
        editButton.setText(getResources().getString(R.string.ysx_ui_edit));
        leftButton.setImageResource(R.drawable.ic_back_arraw);
        // The list is empty at this point, so this shows a count of 0 until updateData on the next
        // line writes the reloaded count.
        tipText.setText(getResources().getString(R.string.str_Encrypted_doc) + "（" + safeboxList.size() + "）");
        updateData();
    }

    /**
     * 切换全选和全不选
     */
    private void toggleCheckAll() {
        // Only entries from index 1 can be checked, so all are selected when selectedCount equals
        // size minus one; for 4 entries and 1 checked, 1 < 3 selects indices 1 to 3 and sets the
        // count to 3, and pressing again clears them.
        if (selectedCount < safeboxList.size() - 1) {
            selectedCount = safeboxList.size() - 1;
            checkAllText.setText(getResources().getString(R.string.str_cafebox_canel));
            for (int i = 1; i < safeboxList.size(); i++) {
                safeboxList.get(i).setItemIsCheck(true);
            }
        } else {
            selectedCount = 0;
            checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
            for (int i = 1; i < safeboxList.size(); i++) {
                safeboxList.get(i).setItemIsCheck(false);
            }
        }
        // 更新界面变化
        adapter.setData(safeboxList);
        refreshSelectionState();
    }

    /**
     * 刷新选择状态
     */
    private void refreshSelectionState() {
        // Rename needs exactly one checked entry, while move, cloud and delete accept any nonzero
        // count; for a count of 2 rename is disabled and the other three are enabled.
        if (selectedCount > 0) {
            if (selectedCount > 1) {
                renameButton.setEnabled(false);
            } else {
                renameButton.setEnabled(true);
            }
            cloudButton.setEnabled(true);
            deleteButton.setEnabled(true);
            removeButton.setEnabled(true);
        } else {
            removeButton.setEnabled(false);
            renameButton.setEnabled(false);
            cloudButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
        tipText.setText( getResources().getString(R.string.str_choose_select_docs)+"（" + selectedCount + "）");
        titleText.setText( getResources().getString(R.string.str_cafebox_chosen)+"（" + selectedCount + "）");
        // The check-all label flips to cancel once every selectable entry is checked; with 4
        // entries that happens at a count of 3.
        if(selectedCount == (safeboxList.size() - 1)){
            checkAllText.setText(getResources().getString(R.string.str_cafebox_canel));
        }else{
            checkAllText.setText(getResources().getString(R.string.str_cafebox_checkall));
        }
    }

	@Override
	protected int getContentView() {
		return R.layout.activity_doc_album_list;
	}

	/**
	 * Must run after initUIView because it binds the adapter to the list view found there.
	 */
	public void initData() {
		adapter = new SafeboxAdapter();
        adapter.setSafeType(safeType);
        gridView.setAdapter(adapter);
        safeboxList.clear();
		// 设置gridview的点击监听器
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter.isEditMode) {
                    // Entry 0 cannot be checked, so clicks on it are ignored in edit mode.
                    if(position != 0){
                        SafeboxEntity e = safeboxList.get(position);
                        boolean isCheck;
                        if (e.isItemIsCheck()) {
                            // The count moves with the flag, so clicking a checked entry unchecks
                            // it and lowers the count by one.
                            selectedCount--;
                            isCheck = false;
                        } else {
                            selectedCount++;
                            isCheck = true;
                        }
                        e.setItemIsCheck(isCheck);
                        refreshSelectionState();
                        adapter.notifyDataSetChanged();
                    }
				} else {
                    // Outside edit mode a click opens DocListActivity with the clicked entity
                    // passed as the Serializable extra "Entity".
                    Intent intent = new Intent(DocAlbumListActivity.this, DocListActivity.class);
                    intent.putExtra("Entity", (Serializable) safeboxList.get(position));
                    startActivity(intent);
				}
			}
		});
		
		// 设置gridview的长按监听器
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,    int position, long id) {
				// The popup opens first and exitEditMode then reloads the list, so the stored
				// position indexes the reloaded list when a popup button is pressed.
				showEditPopup(view, position);
                exitEditMode();
				// Returning true consumes the long press, so no normal item click is delivered for
				// it.
				return true;
			}
		});
	}

	public void initDefault() {
		// 获得唯一标识ID
		prefs = getSharedPreferences("preferences", MODE_PRIVATE);
		// The per-user preference file is named by the value stored under "chivalrous_num" in the
		// shared "preferences" file, falling back to an empty name when that key is absent.
		userPrefs = getSharedPreferences(prefs.getString("chivalrous_num", ""), MODE_PRIVATE);
	}

	public void initTopUIView() {
		leftButton = (ImageButton) findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_center);
		rightButton = (ImageButton) findViewById(R.id.title_right);
        checkAllText = (TextView) findViewById(R.id.tv_edit_checkall);
        checkAllText.setOnClickListener(clickListener);
		rightButton.setOnClickListener(clickListener);
		leftButton.setOnClickListener(clickListener);
	}

	public void initUIView() {
        tipText = (TextView) findViewById(R.id.tip_info);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
                case 22:
                    // 文件选择后添加到私密相册
                    ArrayList<String> safeboxpaths = data.getStringArrayListExtra("paths");
                    if (safeboxpaths != null && safeboxpaths.size() > 0) {
                        UserSafeboxUtil.importFiles(this, safeboxpaths, safeboxList.get(position).getItemPath());
                    }
                    break;
                case 50:
                    // Result code 50 only leaves edit mode, which also reloads the list.
                    exitEditMode();
                    break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back get the default handling; back leaves edit mode or closes the
		// screen.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
        if (adapter.isEditMode) {
            //退出编辑模式
            exitEditMode();
        } else {
            finish();
        }
		return true;
	}

	@Override
	protected void onCreateView(View view) {
		// Views are looked up before any refresh or data setup touches them, and the adapter
		// exists before the dialog, whose delete callback calls exitEditMode.
		initDefault();
		initUIView();
		initTopUIView();
		refreshUIView();
		refreshTopUIView();
		initData();
		refreshData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The HTTP callbacks from the base class do nothing in this screen.
	 */
	@Override
	protected void onHttpStart(int id) {
		
	}

	@Override
	protected void onHttpLoading(int id, long bytesLoaded, long totalSize, boolean isUploading) {
		
	}

	@Override
	protected void onHttpSuccess(int id, String response) {
	}

	@Override
	protected void onHttpFailure(int id, String response) {
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Umeng analytics session tracking is paired across onPause and onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
        // Reloads on every resume so the list reflects changes made while another screen was in
        // front; this needs adapter, tipText and editButton from onCreateView.
        updateData();
	}

	public void refreshData() {
		// The single dialog created here serves new-file, rename and delete actions; after a
		// delete it leaves edit mode and reloads, so the list loads twice because exitEditMode
		// already calls updateData.
		dialog = new NewFileDialog(this,new PathSelectCallback() {

			@Override
			public void onRename(String newName) {

			}

			@Override
			public void onDelete() {
                exitEditMode();
                updateData();
			}
		});
	}

	public void refreshTopUIView() {
        titleText.setText(R.string.str_private_doc);
		rightButton.setImageResource(R.drawable.ic_newfile);
	}

	public void refreshUIView() {
		addLayout.setVisibility(View.VISIBLE);
	}

	
	/**
	 * 数据更新，保留已有条目的选中状态
	 * 
	 * @return 最新的数据列表
	 */
    public ArrayList<SafeboxEntity> uData() {
        // Reloads the doc folders and carries the check flag over from the current list for any
        // entry whose item path matches.
        ArrayList<SafeboxEntity> finalSafeboxList = new ArrayList<SafeboxEntity>();
        if(safeboxList == null) {
            finalSafeboxList = UserSafeboxUtil.getSafeboxList(safeType);
        } else {
            ArrayList<SafeboxEntity> ls =  UserSafeboxUtil.getSafeboxList(safeType);
            for(SafeboxEntity entity : ls) {
                for(SafeboxEntity safeboxE : safeboxList) {
                    // Entries are matched by item path, not by object; if the old list has path A
                    // checked, the reloaded entry for A is marked checked.
                    if(entity.getItemPath().equals(safeboxE.getItemPath())) {
                        entity.setItemIsCheck(safeboxE.isItemIsCheck());
                    }
                }
            }
            // The returned list holds the freshly loaded entities, not the old objects.
            finalSafeboxList = ls;
        }
        return finalSafeboxList;
    }

    /**
     * 数据刷新
     */
    public void updateData() {
        // Replaces the list object, so later clicks and actions index into the reloaded list.
        safeboxList = uData();
        tipText.setText(getResources().getString(R.string.str_Encrypted_doc) + "（" + safeboxList.size() + "）");
        // The edit button only appears when there is an entry besides index 0; a size of 1 gives 0
        // and hides it, while a size of 3 gives 2 and shows it.
        editButton.setVisibility((safeboxList.size() - 1) > 0 ? View.VISIBLE : View.GONE);
        adapter.setData(safeboxList);
        adapter.notifyDataSetChanged();
    }
}

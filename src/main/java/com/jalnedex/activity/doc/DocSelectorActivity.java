/*
 * Lets the user tick document files from stored scanned paths and hands the chosen paths back to
 * the calling activity. On creation it loads the "docs" paths from DocPathStore, removes entries
 * whose files no longer exist, and shows the rest in a checkable list. Row taps and the select-all
 * control both go through refreshCheckedCount, which keeps the select-all image and the move
 * button's count in step. The move button either returns the paths at once or, when the
 * "selectbox" extra is true, opens a dialog of DOCS safeboxes. Choosing a box, or creating a
 * folder through NewFileDialog, returns the paths plus a "topath" destination as RESULT_OK and
 * finishes.
 */
package com.jalnedex.activity.doc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.adapter.DocListAdapter;
import com.jalnedex.adapter.SafeboxListAdapter;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.db.DocPathStore;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.PathSelectCallback;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.NewFileDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocSelectorActivity extends BaseNetActivity {

	// 文档列表适配器
	private DocListAdapter fileAdapter;
	// 列表数据源
	private ArrayList<SafeboxEntity> docEntities = new ArrayList<>();
	private ImageButton titleLeft;
	private ImageButton titleRight;
	private TextView titleCenter;
	/**
	 * Mirrors the select-all image; toggled by the lv_checked click and recomputed by
	 * refreshCheckedCount after every change.
	 */
	private boolean allChecked = false;
	private Dialog popupDialog;
	private Button moveButton;
	private LinearLayout checkAllLayout;
	private ImageView checkAllImage;
	private TextView emptyText;
	private ImageView emptyImage;
	//文档输入框弹出框。
	private NewFileDialog newFileDialog;
	private ListView listView;
	private DocPathStore docScanner;
	/**
	 * Reused across dialog openings: cleared and refilled each time showPopWindow runs.
	 */
	private List<SafeboxEntity> boxEntities = new ArrayList<>();
	private LinearLayout selectorAddLayout;

	// 是否支持选择保险箱
	public boolean boxselect = false;

	//路径集合
	private ArrayList<String> scannedPaths = new ArrayList<>();

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Cases that break fall through to finish() below; cases that return keep the activity
			// open.
			switch (v.getId()) {
			case R.id.title_left:
				break;
			case R.id.addtosafebox:
				MobclickAgent.onEvent(getBaseContext(), "document_movetobox");
				ArrayList<String> selectFiles = new ArrayList<>();
				for (SafeboxEntity entity : docEntities) {
					if (entity.getItemPath() != null && !entity.equals("")) {
						if (entity.isItemIsCheck()) {
							selectFiles.add(entity.getItemPath());
						}
					}
				}
				// Nothing ticked: show a toast and stay on the screen.
				if(selectFiles.size()<=0){
					showToast(getResources().getString(R.string.str_Please_select_doc));
					return;
				}

				// The result is set later, by boxItemClickListener or by the NewFileDialog
				// callback, once a destination is chosen.
				if (boxselect) {
					showPopWindow(v);
					return;
				}

				Intent intent = new Intent();
				intent.putStringArrayListExtra("paths", selectFiles);
				setResult(Activity.RESULT_OK, intent);
				break;
			case R.id.lv_checked:
				// Applies to every entry, whatever its path.
				allChecked = !allChecked;
				checkAllImage.setBackgroundResource(allChecked ? R.drawable.checkbox_all_checked : R.drawable.checkbox_all_unchecked);
				for (SafeboxEntity entity : docEntities) {
					if (allChecked) {
						entity.setItemIsCheck(true);
					} else {
						entity.setItemIsCheck(false);
					}
				}
				// Passing the same list again makes the rows redraw with the new check states.
				fileAdapter.setData(docEntities);
				refreshCheckedCount();
				return;
			// This button sits in the box dialog; the new folder is created under the DOCS root,
			// and the result comes back through onPathSelected.
			case R.id.safebox_newfile_btn:
				SafeboxEntity folder = new SafeboxEntity();
				folder.setItemPath(UserSafeboxUtil.getRootPath(UserSafeboxUtil.SafeType.DOCS));
				newFileDialog.show(UserSafeboxUtil.SafeType.DOCS, folder);
				return;
			default:
				return;
			}
			DocSelectorActivity.this.finish();
		}
	};

	// 刷新multiselected文件数量
	private void refreshCheckedCount() {
		int checkedCount = 0;
		for (SafeboxEntity entity : docEntities) {
			if (entity.getItemPath() != null && !entity.equals("")) {
				if (entity.isItemIsCheck()) {
					checkedCount++;
				}
			}
		}
		// E.g. three rows with three ticked sets allChecked true; an empty list also matches here,
		// since 0 equals 0.
		if (checkedCount == docEntities.size()) {
			allChecked = true;
			checkAllImage.setBackgroundResource(R.drawable.checkbox_all_checked);
		} else {
			allChecked = false;
			checkAllImage.setBackgroundResource(R.drawable.checkbox_all_unchecked);
		}
		// Two ticked rows give the move label followed by "（2）", using full-width parentheses.
		moveButton.setText(getResources().getString(R.string.str_move_to_safe) + "（" + checkedCount + "）");
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_universal_file_selector_listview;
	}

	// 获取所有文档文件
	public ArrayList<SafeboxEntity> getSdAllVideoFile() {
		ArrayList<SafeboxEntity> fileList = new ArrayList<>();
		SafeboxEntity entity;
		List<String> _filterPaths = docScanner.getPaths("docs");
		for (String path : _filterPaths) {
			File file = new File(path);
			entity = new SafeboxEntity();
			if (file.exists()) {
				if (!scannedPaths.contains(file.getAbsolutePath())) {
					entity.setItemName(file.getName());
					entity.setItemPath(file.getAbsolutePath());
					fileList.add(entity);
					scannedPaths.add(file.getAbsolutePath());
				}
			} else {
				//不存在的路径需要删除
				docScanner.deletePath(path, "docs");
			}
		}
		// The add bar is hidden when no rows were found and shown otherwise.
		selectorAddLayout.setVisibility(View.VISIBLE);
		if (fileList.size() == 0) {
			selectorAddLayout.setVisibility(View.GONE);
		}
		return fileList;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onCreateView(View view) {

		// Must exist before getSdAllVideoFile runs below, as must selectorAddLayout, which that
		// method also touches.
		docScanner=new DocPathStore(this);

		titleLeft = (ImageButton) findViewById(R.id.title_left);
		titleCenter = (TextView) findViewById(R.id.title_center);
		titleRight = (ImageButton) findViewById(R.id.title_right);
		titleRight.setVisibility(View.GONE);
		titleCenter.setText(getResources().getString(R.string.str_choose_secret_doc));
		titleLeft.setOnClickListener(clickListener);
		selectorAddLayout= (LinearLayout) findViewById(R.id.selector_add_linearlayout);
		listView = (ListView) findViewById(R.id.list_view);
		moveButton = (Button) findViewById(R.id.addtosafebox);
		checkAllLayout = (LinearLayout) findViewById(R.id.lv_checked);
		checkAllImage = (ImageView) findViewById(R.id.img_checked);
		moveButton.setOnClickListener(clickListener);
		checkAllLayout.setOnClickListener(clickListener);
		boxselect = getIntent().getBooleanExtra("selectbox", false);
		fileAdapter = new DocListAdapter();
		fileAdapter.setSafeType(UserSafeboxUtil.SafeType.DOCS);
		// The adapter receives this same list, so later position lookups into docEntities match
		// the rows.
		docEntities = getSdAllVideoFile();
		fileAdapter.setData(docEntities);
		listView.setAdapter(fileAdapter);
		// Shown in place of the list when the adapter has no rows.
		listView.setEmptyView(findViewById(R.id.emptylistview));
		emptyImage = (ImageView) findViewById(R.id.img_no_img);
		emptyText = (TextView) findViewById(R.id.textview_no_tv);
		emptyImage.setImageResource(R.drawable.ic_no_doc);
		emptyText.setText(getResources().getString(R.string.ysx_ui_no_document));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Relies on row positions matching docEntities order.
				SafeboxEntity entity = docEntities.get(position);
				entity.setItemIsCheck(!entity.isItemIsCheck());

				// Updates only the tapped row's check view through its holder instead of rebinding
				// the whole adapter.
				DocListAdapter.ViewHolder holder = (DocListAdapter.ViewHolder) view.getTag();
				holder.image.setChecked(entity.isItemIsCheck());

				refreshCheckedCount();
			}
		});
		// onPathSelected fires once the user has named a new folder; cancelling keeps the
		// selection and the activity open.
		newFileDialog=new NewFileDialog(this, new PathSelectCallback() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onPathSelected(String path) {
				ArrayList<String> selectFiles=new ArrayList<>();
				for (SafeboxEntity entity : docEntities) {
					if(entity.getItemPath()!=null&&!entity.equals("")){
						if(entity.isItemIsCheck()){
							selectFiles.add(entity.getItemPath());
						}
					}
				}
				// Returns only if something is still ticked; otherwise the activity stays open.
				if (selectFiles != null&&selectFiles.size()>0) {
					Intent intent = new Intent();
					intent.putStringArrayListExtra("paths", selectFiles);
					intent.putExtra("topath", path);
					setResult(Activity.RESULT_OK, intent);
					DocSelectorActivity.this.finish();
				}
			}
		});
	}

	/**
	 * This screen makes no network calls, so these handlers are empty.
	 */
	@Override
	protected void onHttpSuccess(int taskID, String json) {
	}

	@Override
	protected void onHttpFailure(int errorNo, String strMsg) {
	}

	@Override
	protected void onHttpStart(int taskID) {

	}

	@Override
	protected void onHttpLoading(int taskID, long count, long current, boolean isUploading) {

	}

	public void showPopWindow(View view) {
		View choseboxView = LayoutInflater.from(getBaseContext()).inflate(R.layout.pop_safebox_addfile_list, null);
		Button docNew = (Button) choseboxView.findViewById(R.id.safebox_newfile_btn);
		ListView boxListView = (ListView) choseboxView.findViewById(R.id.safebox_add_view);
		SafeboxListAdapter listAdapter = new SafeboxListAdapter(getBaseContext());
		boxEntities.clear();
		// The box list is reloaded from UserSafeboxUtil each time, so newly created boxes appear.
		boxEntities.addAll(UserSafeboxUtil.getSafeboxList(UserSafeboxUtil.SafeType.DOCS));
		listAdapter.setData(boxEntities);
		boxListView.setAdapter(listAdapter);
		docNew.setText(getString(R.string.ysx_ui_new_doc));
		docNew.setOnClickListener(clickListener);
		boxListView.setOnItemClickListener(boxItemClickListener);
		popupDialog = new Dialog(this);
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(choseboxView);
		popupDialog.setCanceledOnTouchOutside(true);
		Window popwindow = popupDialog.getWindow();
		popwindow.setGravity(Gravity.CENTER);
		popwindow.setWindowAnimations(R.style.CustomDialog);
		// This later call overrides the earlier true, so touches outside the dialog do not cancel
		// it.
		popupDialog.setCanceledOnTouchOutside(false);
		popupDialog.show();

	}

	private AdapterView.OnItemClickListener boxItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long index) {
			// The dialog is closed before the selection is collected, so it is gone even if
			// nothing is returned.
			if (popupDialog != null) {
				popupDialog.dismiss();
			}
			ArrayList<String> selectFiles = new ArrayList<>();
			for (SafeboxEntity entity : docEntities) {
				if (entity.getItemPath() != null && !entity.equals("")) {
					if (entity.isItemIsCheck()) {
						selectFiles.add(entity.getItemPath());
					}
				}
			}
			
			if (selectFiles != null&&selectFiles.size()>0) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("paths", selectFiles);
				// The destination comes from a fresh fetch of the box list indexed by the tapped
				// position, which assumes the same order as the boxEntities shown in the dialog.
				intent.putExtra("topath", UserSafeboxUtil.getSafeboxList(UserSafeboxUtil.SafeType.DOCS).get(position).getItemPath());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	};
}

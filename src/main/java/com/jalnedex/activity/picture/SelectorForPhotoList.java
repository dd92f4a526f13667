/*
 * Lets the user pick single photos from one album, passed in as the imagelist extra, in a grid
 * grouped under sticky date headers. Items are sorted by time and given section numbers keyed by
 * their time string before the adapter is built. Selection lives on each PhotoUpImageItem and is
 * changed by cell taps, header taps and the select-all row; each change ends with
 * updateSelectedCount refreshing the check image and button count. Confirming gathers the selected
 * image paths and returns them as selectImages, with a topath from the safebox picker or
 * NewFileDialog when selectbox is true.
 */
package com.jalnedex.activity.picture;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView.OnHeaderClickListener;
import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.adapter.PhotoGridAdapter;
import com.jalnedex.adapter.SafeboxListAdapter;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.PathSelectCallback;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.util.UserSafeboxUtil.SafeType;
import com.jalnedex.view.NewFileDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class SelectorForPhotoList extends BaseNetActivity {
	private TextView titleText; // 标题
	private ImageButton leftButton, // 左边导航按钮
			rightButton;// 右边导航按钮
	private StickyGridHeadersGridView gridView;
	private ImageView checkedImage;
	private LinearLayout checkedLayout;
	private Button addToSafeboxButton;
	private PhotoGridAdapter photoAdapter;

	/**
	 * Holds the intent that launched this activity; it is read for the imagelist, comefrom and
	 * selectbox extras.
	 */
	private Intent resultIntent;// 上一个Activity传进来的值
	private PhotoUpImageBucket currentBucket;
	/**
	 * Scratch reference reused by every loop and listener; it carries no meaning between calls.
	 */
	private PhotoUpImageItem currentItem;
	private List<PhotoUpImageItem> items;
	/**
	 * Rebuilt from the item flags right before each return, so it only reflects the selection at
	 * that moment.
	 */
	private ArrayList<String> selectedPaths;
	/**
	 * Flipped only by the select-all row; cell and header taps do not update it, so the next
	 * select-all tap flips from its own last value.
	 */
	private boolean allSelected = false;
	/**
	 * Static, so a second opening of this screen in the same process keeps counting from where the
	 * previous one stopped.
	 */
	private static int sectionCounter = 1;
	/**
	 * Maps each distinct time string to the section number first given to it.
	 */
	private Map<String, Integer> sectionMap = new HashMap<String, Integer>();
	private String comeFrom = "";

	// 保险箱选择弹窗
	private Dialog popDialog;
	private NewFileDialog safeboxDialog;
	public boolean boxselect = false;
	private List<SafeboxEntity> safeboxList = new ArrayList<SafeboxEntity>();

	/**
	 * 更新选中数量
	 */
	private void updateSelectedCount() {
		int selectedNum = 0;
		for (int i = 0; i < items.size(); i++) {
			currentItem = items.get(i);
			if (currentItem.isSelected()) {
				selectedNum++;
			}
		}

		if (selectedNum == items.size()) {
			checkedImage.setBackgroundResource(R.drawable.checkbox_all_checked);
		} else {
			checkedImage
					.setBackgroundResource(R.drawable.checkbox_all_unchecked);

		}

		if (comeFrom != null && comeFrom.equals("CLOUD")) {

			addToSafeboxButton.setText(getString(R.string.encrypt_and_upload_to_cloud) + "（"
					+ selectedNum + "）");
		} else {
			addToSafeboxButton.setText(getResources().getString(
					R.string.str_move_to_safe)
					+ "（" + selectedNum + "）");
		}

	}

	// request http
	@Override
	protected void onHttpStart(int task) {

	}

	// response http
	@Override
	protected void onHttpSuccess(int task, String response) {

	}

	@Override
	protected void onHttpFailure(int task, String cause) {

	}

	@Override
	protected void onHttpLoading(int task, long count, long current,
			boolean done) {

	}

	@Override
	protected int getContentView() {
		return R.layout.activity_addpicture_list_groupbytime;
	}

	@Override
	protected void onCreateView(View container) {
		// 返回按钮
		leftButton = (ImageButton) container.findViewById(R.id.title_left);

		// 中间标题
		titleText = (TextView) container.findViewById(R.id.title_center);

		// 右边按钮
		rightButton = (ImageButton) container.findViewById(R.id.title_right);
		gridView = (StickyGridHeadersGridView) container
				.findViewById(R.id.stickyGridView);

		checkedImage = (ImageView) findViewById(R.id.img_checked);
		checkedLayout = (LinearLayout) findViewById(R.id.lv_checked);
		addToSafeboxButton = (Button) findViewById(R.id.addtosafebox);

		addToSafeboxButton = (Button) findViewById(R.id.addtosafebox);
		if (comeFrom != null && comeFrom.equals("CLOUD")) {
			addToSafeboxButton
					.setText(getString(R.string.encrypt_and_upload_to_cloud));
		}

		boxselect = getIntent().getBooleanExtra("selectbox", false);

		titleText.setText(getResources()
				.getString(R.string.str_choose_secret_pic));

		// 点击监听
		leftButton.setOnClickListener(clickListener);
		checkedLayout.setOnClickListener(clickListener);
		addToSafeboxButton.setOnClickListener(clickListener);

		rightButton.setVisibility(View.GONE);

		selectedPaths = new ArrayList<String>();
		resultIntent = getIntent();
		// The bucket must have been put as a Serializable under imagelist; items is the list
		// getImageList returns, and the sorting and selection flags below are applied to that list
		// object.
		currentBucket = (PhotoUpImageBucket) resultIntent
				.getSerializableExtra("imagelist");
		items = currentBucket.getImageList();

		// 获取上一个Activity一个参数
		comeFrom = resultIntent.getStringExtra("comefrom");
		if (comeFrom != null && comeFrom.equals("CLOUD")) {
			addToSafeboxButton
					.setText(getString(R.string.encrypt_and_upload_to_cloud));
		}

		// 按时间排序
		Collections.sort(items, new ItemTimeComparator());

		// 按时间分组
		ListIterator<PhotoUpImageItem> iterator = items.listIterator();
		// A time string seen for the first time takes the next counter value, and later items with
		// that time reuse it. For example, times A, A, B with the counter at 1 get sections 1, 1,
		// 2 and leave the counter at 3.
		while (iterator.hasNext()) {
			PhotoUpImageItem item = iterator.next();
			String time = item.getTime();
			if (!sectionMap.containsKey(time)) {
				item.setSection(sectionCounter);
				sectionMap.put(time, sectionCounter);
				sectionCounter++;
			} else {
				item.setSection(sectionMap.get(time));
			}
		}

		photoAdapter = new PhotoGridAdapter(this, items, gridView);
		gridView.setAdapter(photoAdapter);

		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 单选
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.cbItem);
				checkBox.setChecked(!checkBox.isChecked());
				currentItem = items.get(position);
				currentItem.setSelected(checkBox.isChecked());
				photoAdapter.notifyDataSetChanged();
				updateSelectedCount();

			}
		});

		gridView.setOnHeaderClickListener(new OnHeaderClickListener() {

			@Override
			public void onHeaderClick(AdapterView<?> parent, View view, long id) {
				// 全选
				TextView textView = (TextView) view
						.findViewById(R.id.grid_view_header_textview);
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.grid_view_header_checkbox);
				// Selects or clears every item whose time string equals the header text exactly,
				// so the header label must be the item's getTime() value for the match to hit.
				checkBox.setChecked(!checkBox.isChecked());
				for (PhotoUpImageItem item : items) {
					if (item.getTime().equals(textView.getText().toString()))
						item.setSelected(checkBox.isChecked());
				}
				photoAdapter.notifyDataSetChanged();
				updateSelectedCount();
			}
		});

		safeboxDialog = new NewFileDialog(this, new PathSelectCallback() {

			@Override
			public void onPathSelected(String topath) {
				// Picking a folder in NewFileDialog returns the selected photos with that folder
				// as topath; with nothing selected the choice is ignored.
				selectedPaths.clear();
				for (int i = 0; i < items.size(); i++) {
					currentItem = items.get(i);
					// 判断选定相册中哪些图要添加到保险箱
					if (currentItem.isSelected()) {
						// Skips a path already collected, so two items with the same image path
						// produce one entry.
						if (!selectedPaths.contains(currentItem.getImagePath())) {
							selectedPaths.add(currentItem.getImagePath());
						}
					}
				}

				if (selectedPaths.size() > 0) {
					Intent data = new Intent();
					data.putStringArrayListExtra("selectImages", selectedPaths);
					data.putExtra("topath", topath);
					setResult(RESULT_OK, data);
					finish();
				}

			}

			@Override
			public void onCancel() {

			}
		});
	}

	/**
	 * Shared by the title buttons, the add button, the select-all row and the New album button
	 * inside the picker dialog, dispatching on view id.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				finish();
				break;
			case R.id.title_right:
				break;
			case R.id.addtosafebox:
				// 判断选定相册中哪些图要添加到保险箱
				selectedPaths.clear();
				for (int i = 0; i < items.size(); i++) {
					currentItem = items.get(i);
					if (currentItem.isSelected()) {
						if (!selectedPaths.contains(currentItem.getImagePath())) {
							selectedPaths.add(currentItem.getImagePath());
						}
					}
				}

				if (selectedPaths.size() > 0) {
					// With box selection a folder must be chosen first; otherwise the paths go
					// back alone and the album screen adds a null topath.
					if (boxselect) {
						showPopWindow(v);
					} else {
						Intent data = new Intent();
						data.putStringArrayListExtra("selectImages",
								selectedPaths);
						setResult(RESULT_OK, data);
						finish();
					}
				} else {
					showToast(getResources().getString(
							R.string.str_Please_select_picture));
				}
				break;
			case R.id.lv_checked:
				// 全选
				allSelected = !allSelected;
				for (int i = 0; i < items.size(); i++) {
					currentItem = items.get(i);
					currentItem.setSelected(allSelected);
					if (allSelected) {
						checkedImage
								.setBackgroundResource(R.drawable.checkbox_all_checked);
					} else {
						checkedImage
								.setBackgroundResource(R.drawable.checkbox_all_unchecked);

					}
				}
				photoAdapter.notifyDataSetChanged();
				updateSelectedCount();
				break;
			case R.id.safebox_newfile_btn:
				SafeboxEntity saveboxEntity = new SafeboxEntity();
				saveboxEntity.setItemPath(UserSafeboxUtil
						.getSafeTypePath(SafeType.PHOTO));
				safeboxDialog.show(SafeType.PHOTO, saveboxEntity);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Same picker as on the album screen: photo safeboxes listed above a New album button,
	 * centered with no title; v is not used.
	 */
	public void showPopWindow(View v) {
		View view = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.pop_safebox_addfile_list, null);

		Button newBtn = (Button) view.findViewById(R.id.safebox_newfile_btn);
		ListView listView = (ListView) view.findViewById(R.id.safebox_add_view);

		SafeboxListAdapter adapter = new SafeboxListAdapter(getBaseContext());

		safeboxList.clear();
		safeboxList.addAll(UserSafeboxUtil
				.getSafeboxList(SafeType.PHOTO));
		adapter.setItems(safeboxList);
		listView.setAdapter(adapter);

		newBtn.setText(getString(R.string.ysx_ui_new_album));
		newBtn.setOnClickListener(clickListener);

		listView.setOnItemClickListener(popItemListener);

		popDialog = new Dialog(this);
		popDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popDialog.setContentView(view);
		popDialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = popDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setWindowAnimations(R.style.CustomDialog);

		// This later call overrides the true set above, so touches outside do not close the
		// dialog.
		popDialog.setCanceledOnTouchOutside(false);
		popDialog.show();
	}

	private OnItemClickListener popItemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			if (popDialog != null) {
				popDialog.dismiss();
			}

			// Recollects the selection at tap time, after the dialog has been dismissed.
			selectedPaths.clear();
			for (int i = 0; i < items.size(); i++) {
				currentItem = items.get(i);
				// 判断选定相册中哪些图要添加到保险箱
				if (currentItem.isSelected()) {
					if (!selectedPaths.contains(currentItem.getImagePath())) {
						selectedPaths.add(currentItem.getImagePath());
					}
				}
			}
			if (selectedPaths.size() > 0) {
				Intent data = new Intent();
				data.putStringArrayListExtra("selectImages", selectedPaths);
				// The row position is looked up in a fresh getSafeboxList(SafeType.PHOTO) call,
				// the source showPopWindow copied into safeboxList, so positions line up while
				// that list is unchanged.
				data.putExtra("topath", UserSafeboxUtil
						.getSafeboxList(SafeType.PHOTO).get(arg2).getItemPath());
				setResult(RESULT_OK, data);
				finish();
			}
		}
	};

}

/*
 * Lists the image files of one folder in a grid, lets the user tick photos, and returns their
 * paths under "selectImages". onCreateView reads the folder path from the "imagelist" extra, loads
 * it with loadPhotos, sorts the items with PhotoTimeComparator and numbers sections by time string
 * before handing the list to StickyPhotoGridAdapter. Selection lives on the PhotoUpImageItem
 * objects in photoItems: every confirm path rebuilds selectedPaths from them, and
 * refreshSelectionState recounts them for the select-all icon and the button label. In
 * selectBoxMode the folder dialog or SafeboxDialog supplies a "topath" extra before the activity
 * finishes.
 */
package com.jalnedex.activity.safebox.picture;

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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.adapter.SelectPopupAdapter;
import com.jalnedex.adapter.StickyPhotoGridAdapter;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.ResultCallback;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.util.UserSafeboxUtil.SafeType;
import com.jalnedex.view.SafeboxDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 *
 * @Description 安全箱图片文件列表管理
 *
 */
public class SelectorForPhotoList extends BaseNetActivity {

	/**
	 * Static, so it is shared by every instance and never reset: if one opening numbers three time
	 * groups 1 to 3, the next opening starts at 4. sectionsByTime, by contrast, is per instance.
	 */
	private static int sectionCounter = 1;

	private TextView titleText;
	private ImageButton leftButton, rightButton;
	private GridView photoGrid;
	private Button addButton;
	private LinearLayout checkedLayout;
	private ImageView checkedImage;

	/**
	 * Scratch reference reused by the loops and handlers; it carries no meaning between calls.
	 */
	private PhotoUpImageItem currentItem;
	private ArrayList<String> selectedPaths;
	public boolean selectBoxMode = false;

	private List<PhotoUpImageItem> photoItems;
	private List<SafeboxEntity> safeboxItems = new ArrayList<SafeboxEntity>();
	private StickyPhotoGridAdapter photoAdapter;
	private Map<String, Integer> sectionsByTime = new HashMap<String, Integer>();
	private String comeFrom = "";
	private SafeboxDialog safeboxNewItemHelper;
	private Dialog popupDialog;
	/**
	 * Flipped only by the select-all row; single taps redraw the icon through
	 * refreshSelectionState but leave this flag unchanged, so the next select-all press starts
	 * from the flag's last value.
	 */
	private boolean allSelected = false;

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				finish();
				break;
			case R.id.addtosafebox:
				// Cleared and rebuilt from the items' selected flags on every confirm, and the
				// contains check drops repeated paths.
				selectedPaths.clear();
				for (int i = 0; i < photoItems.size(); i++) {
					currentItem = photoItems.get(i);
					if (currentItem.isSelected()) {
						if (!selectedPaths.contains(currentItem.getImagePath())) {
							selectedPaths.add(currentItem.getImagePath());
						}
					}
				}
				if (selectedPaths.size() > 0) {
					if (selectBoxMode) {
						showPopWindow(v);
					} else {
						Intent it = new Intent();
						it.putStringArrayListExtra("selectImages", selectedPaths);
						setResult(RESULT_OK, it);
						finish();
					}
				} else {
					showToast(getResources().getString(R.string.str_Please_select_picture));
				}
				break;
			case R.id.safebox_newfile_btn:
				SafeboxEntity item = new SafeboxEntity();
				item.setItemPath(UserSafeboxUtil.getTypePath(SafeType.PHOTO));
				safeboxNewItemHelper.showCreateDialog(SafeType.PHOTO, item);
				break;
			case R.id.lv_checked:
				allSelected = !allSelected;
				for (int i = 0; i < photoItems.size(); i++) {
					currentItem = photoItems.get(i);
					currentItem.setSelected(allSelected);
					checkedImage.setBackgroundResource(allSelected ? R.drawable.checkbox_all_checked:R.drawable.checkbox_all_unchecked);
				}
				photoAdapter.notifyDataSetChanged();
				refreshSelectionState();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * position indexes a fresh listTypeFolders call, which matches the dialog rows only while the
	 * folders are unchanged since showPopWindow listed them.
	 */
	private OnItemClickListener popupItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (popupDialog != null) {
				popupDialog.dismiss();
			}
			selectedPaths.clear();
			for (int i = 0; i < photoItems.size(); i++) {
				currentItem = photoItems.get(i);
				if (currentItem.isSelected()) {
					if (!selectedPaths.contains(currentItem.getImagePath())) {
						selectedPaths.add(currentItem.getImagePath());
					}
				}
			}
			if (selectedPaths.size() > 0) {
				Intent it = new Intent();
				it.putStringArrayListExtra("selectImages", selectedPaths);
				it.putExtra("topath", UserSafeboxUtil.listTypeFolders(SafeType.PHOTO).get(position).getItemPath());
				setResult(RESULT_OK, it);
				finish();
			}
		}
	};

	/**
	 * Counts selected items to set the icon and label. With 5 photos and 5 selected the icon shows
	 * all checked; with 3 selected it shows unchecked and the label ends in （3）. An empty list
	 * gives 0 == 0, so the checked icon shows.
	 */
	private void refreshSelectionState() {
		int selectedNum = 0;
		for (int i = 0; i < photoItems.size(); i++) {
			currentItem = photoItems.get(i);
			if (currentItem.isSelected()) {
				selectedNum++;
			}
		}
		if (selectedNum == photoItems.size()) {
			checkedImage.setBackgroundResource(R.drawable.checkbox_all_checked);
		} else {
			checkedImage.setBackgroundResource(R.drawable.checkbox_all_unchecked);
		}
		if(null != comeFrom && comeFrom.equals("CLOUD")){
			addButton.setText(getString(R.string.encrypt_and_upload_to_cloud)+ "（" + selectedNum + "）");
		}else {
			addButton.setText(getResources().getString(R.string.str_move_to_safe) + "（" + selectedNum + "）");
		}
	}

	/**
	 * Scans only the folder's direct entries and keeps regular files that UserSafeboxUtil classes
	 * as CODE_PHOTO; a missing folder yields an empty list.
	 */
	public ArrayList<PhotoUpImageItem> loadPhotos(String imagePath) {
		ArrayList<PhotoUpImageItem> temp = new ArrayList<PhotoUpImageItem>();
		File f = new File(imagePath);
		if (f.exists()) {
			File[] files = f.listFiles();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file.isFile() && UserSafeboxUtil.getFileType(file) == UserSafeboxUtil.CODE_PHOTO) {
					long modifiedTime = file.lastModified();
					PhotoUpImageItem imageItem = new PhotoUpImageItem();
					imageItem.setImagePath(file.getPath());
					// The time is the modification time in milliseconds as a decimal string, so
					// sections group only files whose times match to the millisecond.
					imageItem.setTime(Long.toString(modifiedTime));
					temp.add(imageItem);
				}
			}
		}

		return temp;
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_addpicture_list_groupbytime;
	}

	@Override
	protected void onCreateView(View layout) {
		Intent it = getIntent();
		if (it != null) {
			comeFrom = it.getStringExtra("comefrom");
			// Read as a serializable extra and cast to String, which is the type the album screen
			// puts under "imagelist".
			String albumPath = (String) it.getSerializableExtra("imagelist");
			photoItems = loadPhotos(albumPath);
		}

		leftButton = (ImageButton) layout.findViewById(R.id.title_left);
		titleText = (TextView) layout.findViewById(R.id.title_center);
		rightButton = (ImageButton) layout.findViewById(R.id.title_right);

		photoGrid = (GridView) layout.findViewById(R.id.stickyGridView);
		checkedImage = (ImageView) findViewById(R.id.img_checked);
		checkedLayout = (LinearLayout) findViewById(R.id.lv_checked);
		addButton = (Button) findViewById(R.id.addtosafebox);

		addButton = (Button) findViewById(R.id.addtosafebox);
		if (null != comeFrom && comeFrom.equals("CLOUD")) {
			addButton.setText(getString(R.string.encrypt_and_upload_to_cloud));
		}
		selectBoxMode = getIntent().getBooleanExtra("selectbox", false);
		titleText.setText(getResources().getString(R.string.str_choose_secret_pic));
		leftButton.setOnClickListener(clickListener);
		checkedLayout.setOnClickListener(clickListener);
		addButton.setOnClickListener(clickListener);
		rightButton.setVisibility(View.GONE);
		selectedPaths = new ArrayList<String>();

		if (null != comeFrom && comeFrom.equals("CLOUD")) {
			addButton.setText(getString(R.string.encrypt_and_upload_to_cloud));
		}

		// Sorting first means section numbers are handed out in sorted order.
		Collections.sort(photoItems, new PhotoTimeComparator()); // 图片文件分组排序
		ListIterator<PhotoUpImageItem> images = photoItems.listIterator();
		while (images.hasNext()) {
			PhotoUpImageItem picture = images.next();
			String date = picture.getTime();
			// A new time string takes the next counter value, and a repeated one reuses its stored
			// number: times A, A, B get n, n and n+1.
			if (!sectionsByTime.containsKey(date)) {
				picture.setSection(sectionCounter);
				sectionsByTime.put(date, sectionCounter);
				sectionCounter++;
			} else {
				picture.setSection(sectionsByTime.get(date));
			}
		}

		photoAdapter = new StickyPhotoGridAdapter(this, photoItems, photoGrid);
		photoGrid.setAdapter(photoAdapter);
		photoGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				// The cell's checkbox is flipped first and the item then copies its state, so view
				// and data agree before the grid redraws.
				CheckBox checkBox = (CheckBox) v.findViewById(R.id.cbItem);
				checkBox.setChecked(!checkBox.isChecked());
				currentItem = photoItems.get(position);
				currentItem.setSelected(checkBox.isChecked());
				photoAdapter.notifyDataSetChanged();
				refreshSelectionState();
			}
		});

		// onResult receives the path id of the newly created folder and returns it as topath
		// together with the rebuilt selection.
		safeboxNewItemHelper = new SafeboxDialog(this, new ResultCallback() {

			@Override
			public void onResult(String pathid) {
				selectedPaths.clear();
				for (int i = 0; i < photoItems.size(); i++) {
					currentItem = photoItems.get(i);
					if (currentItem.isSelected()) {
						if (!selectedPaths.contains(currentItem.getImagePath())) {
							selectedPaths.add(currentItem.getImagePath());
						}
					}
				}
				if (selectedPaths.size() > 0) {
					Intent it = new Intent();
					it.putStringArrayListExtra("selectImages", selectedPaths);
					it.putExtra("topath", pathid);
					setResult(RESULT_OK, it);
					finish();
				}
			}

			@Override
			public void onFinished() {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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

	public void showPopWindow(View view) {
		// Builds a new dialog on every call and reloads safeboxItems; the later
		// setCanceledOnTouchOutside(false) overrides the earlier true, so tapping outside does not
		// close it.
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		View dialogView = inflater.inflate(R.layout.pop_safebox_addfile_list, null);

		Button createNewBtn = (Button) dialogView.findViewById(R.id.safebox_newfile_btn);
		ListView viewListView = (ListView) dialogView.findViewById(R.id.safebox_add_view);
		SelectPopupAdapter adapter = new SelectPopupAdapter(getBaseContext());

		safeboxItems.clear();
		safeboxItems.addAll(UserSafeboxUtil.listTypeFolders(SafeType.PHOTO));
		adapter.setItems(safeboxItems);
		viewListView.setAdapter(adapter);

		createNewBtn.setText(getString(R.string.ysx_ui_new_album));
		createNewBtn.setOnClickListener(clickListener);
		viewListView.setOnItemClickListener(popupItemClickListener);

		popupDialog = new Dialog(this);
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(dialogView);
		popupDialog.setCanceledOnTouchOutside(true);
		Window window = popupDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.CustomDialog);

		popupDialog.setCanceledOnTouchOutside(false);
		popupDialog.show();
	}

}

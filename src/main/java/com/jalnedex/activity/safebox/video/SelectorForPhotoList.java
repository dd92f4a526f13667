/*
 * Lets the user pick video files from one folder and returns their paths to the calling activity.
 * onCreateView reads the folder path from the "imagelist" extra, loads that folder's videos
 * through loadPhotoItems, sorts them with PhotoTimeComparator, numbers them into sections and
 * binds them to a PhotoGridAdapter. Taps flip each PhotoUpImageItem's selected flag, and
 * updateSelectionState keeps the select-all icon and the button count in step. The move button
 * gathers the selected paths and either finishes at once with them under "selectImages", or, when
 * the "selectbox" extra is true, opens a dialog of video safebox folders so that a picked or newly
 * created folder is returned as "topath" too.
 */
package com.jalnedex.activity.safebox.video;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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
import com.jalnedex.activity.safebox.picture.PhotoTimeComparator;
import com.jalnedex.activity.safebox.picture.PhotoUpImageItem;
import com.jalnedex.adapter.PhotoGridAdapter;
import com.jalnedex.adapter.SelectPopupAdapter;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.ResultCallback;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.SafeboxDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class SelectorForPhotoList extends BaseNetActivity
{
	private ImageButton titleLeftButton;
	private TextView titleText;
	private ImageButton titleRightButton;

	private List<PhotoUpImageItem> photoItems;
	private GridView photoGrid;
	private Dialog popupDialog;
	private LinearLayout checkAllLayout;
	private ImageView checkAllImage;
	private Button moveButton;
	private PhotoGridAdapter photoAdapter;
	/**
	 * Scratch reference reused by every loop and click handler below; each use reassigns it, so no
	 * value carries over between calls.
	 */
	private PhotoUpImageItem currentItem;
	/**
	 * Changed only by the select-all control, so it records the last toggle rather than whether
	 * every item is selected right now; single taps never touch it.
	 */
	private boolean allChecked = false;
	/**
	 * Maps each distinct time string to a section number. The counter is static, so numbering
	 * continues from where any earlier instance of this activity left off instead of starting
	 * again at 1.
	 */
	private Map<String, Integer> sectionMap = new HashMap<String, Integer>();
	private static int sectionIndex = 1;

	/**
	 * Rebuilt from photoItems before each return; the contains check in those loops keeps a path
	 * from being added twice.
	 */
	private ArrayList<String> selectedPaths;
	private String comeFrom = "";
	public boolean selectBoxMode = false;  //是否选择目标文件夹模式

	private SafeboxDialog newFileDialog;
	/**
	 * Backs the popup folder list; cleared and refilled on every showPopWindow call.
	 */
	private List<SafeboxEntity> safeboxEntities = new ArrayList<SafeboxEntity>();

	/**
	 * Recounts the selected items on each call rather than tracking a running total. With an empty
	 * list the count 0 equals the size 0, so the icon shows as all checked.
	 */
	private void updateSelectionState()
	{
		int selectCount = 0;
		for (int j = 0; j < photoItems.size(); j++)
		{
			currentItem = photoItems.get(j);
			if (currentItem.isSelected())
			{
				selectCount += 1;
			}
		}
		// Example: 5 items with 5 selected shows the checked icon; 4 of 5 shows the unchecked one.
		if (selectCount == photoItems.size())
		{
			checkAllImage.setBackgroundResource(R.drawable.checkbox_all_checked);
		}
		else
		{
			checkAllImage.setBackgroundResource(R.drawable.checkbox_all_unchecked);
		}
		// The count is appended in full-width parentheses, so 3 selected gives the label followed
		// by （3）; the "CLOUD" source swaps in the upload label.
		if (comeFrom != null && comeFrom.equals("CLOUD"))
		{
			moveButton.setText(getString(R.string.encrypt_and_upload_to_cloud) + "（" + selectCount + "）");
		}
		else
		{
			moveButton.setText(getResources().getString(R.string.str_move_to_safe) + "（" + selectCount + "）");
		}
	}

	/**
	 * Returns only direct children of the folder that are regular files and that
	 * UserSafeboxUtil.getFileType reports as CODE_VIDEO; subfolders are not searched. A missing folder
	 * gives an empty list. The time is stored as the lastModified millisecond value written out as
	 * a decimal string.
	 */
	public ArrayList<PhotoUpImageItem> loadPhotoItems(String folderPath)
	{
		ArrayList<PhotoUpImageItem> photoItems = new ArrayList<PhotoUpImageItem>();
		File file = new File(folderPath);
		if (file.exists())
		{
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++)
			{
				if (files[i].isFile() && UserSafeboxUtil.getFileType(files[i]) == UserSafeboxUtil.CODE_VIDEO)
				{
					PhotoUpImageItem item = new PhotoUpImageItem();
					item.setImagePath(files[i].getPath());
					// This string becomes the section key in onCreateView, so two videos share a
					// section only when their timestamps match to the millisecond.
					item.setTime(Long.toString(files[i].lastModified()));
					photoItems.add(item);
				}
			}
		}
		return photoItems;
	}

	@Override
	protected int getContentView()
	{
		return R.layout.activity_addpicture_list_groupbytime;
	}

	@Override
	protected void onCreateView(View view)
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			// comeFrom is null when the extra is absent; every comparison on it below checks for
			// null first.
			comeFrom = intent.getStringExtra("comefrom");
			// The "imagelist" extra carries a single folder path, not a list; only videos directly
			// inside that folder are loaded.
			photoItems = loadPhotoItems((String) intent.getSerializableExtra("imagelist"));
		}
		titleLeftButton = (ImageButton) view.findViewById(R.id.title_left);
		titleText = (TextView) view.findViewById(R.id.title_center);
		titleRightButton = (ImageButton) view.findViewById(R.id.title_right);
		photoGrid = (GridView) view.findViewById(R.id.stickyGridView);
		checkAllImage = (ImageView) findViewById(R.id.img_checked);
		checkAllLayout = (LinearLayout) findViewById(R.id.lv_checked);

		moveButton = (Button) findViewById(R.id.addtosafebox);
		titleText.setText(getResources().getString(R.string.str_choose_secret_video));
		titleLeftButton.setOnClickListener(clickListener);
		checkAllLayout.setOnClickListener(clickListener);
		moveButton.setOnClickListener(clickListener);
		titleRightButton.setVisibility(View.GONE);
		selectedPaths = new ArrayList<String>();

		comeFrom = intent.getStringExtra("comefrom");
		// Only the CLOUD source changes the label here; any other value keeps the layout's text
		// until the first selection change rewrites it.
		if (comeFrom != null && comeFrom.equals("CLOUD"))
		{
			moveButton.setText(getString(R.string.encrypt_and_upload_to_cloud));
		}
		selectBoxMode = getIntent().getBooleanExtra("selectbox", false);
		// Sorting first means section numbers follow the comparator's order: times A, A, B after
		// sorting get sections n, n, n+1, where n is the current value of the static counter.
		Collections.sort(photoItems, new PhotoTimeComparator());

		ListIterator<PhotoUpImageItem> listIterator = photoItems.listIterator();
		PhotoUpImageItem photoItem = null;
		while (listIterator.hasNext())
		{
			photoItem = listIterator.next();
			String time = photoItem.getTime();
			if (!sectionMap.containsKey(time))
			{
				photoItem.setSection(sectionIndex);
				sectionMap.put(time, sectionIndex);
				sectionIndex++;
			}
			else
			{
				photoItem.setSection(sectionMap.get(time));
			}
		}

		photoAdapter = new PhotoGridAdapter(this, photoItems, photoGrid);
		photoGrid.setAdapter(photoAdapter);
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3)
			{
				// The visible CheckBox is flipped first and its new state copied into the item, so
				// the model follows the view; notifyDataSetChanged then redraws the grid from the
				// items.
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.cbItem);
				checkBox.setChecked(!checkBox.isChecked());
				currentItem = photoItems.get(position);
				currentItem.setSelected(checkBox.isChecked());
				photoAdapter.notifyDataSetChanged();
				updateSelectionState();
			}
		});

		// Opened by the popup's new-folder button through clickListener.
		newFileDialog = new SafeboxDialog(this, new ResultCallback()
		{
			@Override
			public void onFinished()
			{

			}

			@Override
			public void onResult(String toSafePath)
			{
				// Receives the newly created folder's path; the selection is gathered again now
				// and returned with it. With nothing selected the activity stays open.
				selectedPaths.clear();
				for (int j = 0; j < photoItems.size(); j++)
				{
					currentItem = photoItems.get(j);
					if (currentItem.isSelected() && !selectedPaths.contains(currentItem.getImagePath()))
					{
						selectedPaths.add(currentItem.getImagePath());
					}
				}
				if (selectedPaths.size() > 0)
				{
					Intent data = new Intent();
					data.putStringArrayListExtra("selectImages", selectedPaths);
					data.putExtra("topath", toSafePath);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Pauses and resumes MobclickAgent session tracking along with the activity.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.title_left:
					finish();
					break;
				case R.id.lv_checked:
					// Every item is set to the new flag, so toggling to true selects all items
					// even if some were already selected.
					allChecked = !allChecked;
					for (int j = 0; j < photoItems.size(); j++)
					{
						currentItem = photoItems.get(j);
						currentItem.setSelected(allChecked);
						if (allChecked)
						{
							checkAllImage.setBackgroundResource(R.drawable.checkbox_all_checked);
						}
						else
						{
							checkAllImage.setBackgroundResource(R.drawable.checkbox_all_unchecked);
						}
					}
					photoAdapter.notifyDataSetChanged();
					// Sets the icon again from the real count and refreshes the button label.
					updateSelectionState();
					break;
				case R.id.addtosafebox:
					// Gathered again on each press, so changes made after an earlier press are
					// picked up.
					selectedPaths.clear();
					for (int j = 0; j < photoItems.size(); j++)
					{
						currentItem = photoItems.get(j);
						if (currentItem.isSelected() && !selectedPaths.contains(currentItem.getImagePath()))
						{
							selectedPaths.add(currentItem.getImagePath());
						}
					}
					if (selectedPaths.size() > 0)
					{
						// In folder-selection mode nothing is returned yet; the paths are gathered
						// again when a folder is picked in the popup.
						if (selectBoxMode)
						{
							showPopWindow(v);
						}
						else
						{
							// Without folder selection the result carries only "selectImages" and
							// no "topath".
							Intent intent = new Intent();
							intent.putStringArrayListExtra("selectImages", selectedPaths);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
					else
					{
						showToast(getResources().getString(R.string.str_Please_select_video));
					}
					break;
				// This button sits in the popup built by showPopWindow, which registers this same
				// listener on it; the create dialog starts from the default video safebox path.
				case R.id.safebox_newfile_btn:
					SafeboxEntity entity = new SafeboxEntity();
					String defaultPath = UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.VIDEO);
					entity.setItemPath(defaultPath);
					newFileDialog.showCreateDialog(UserSafeboxUtil.SafeType.VIDEO, entity);
					break;
			}
		}
	};

	private AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
		{
			// Dismissed first; with no item selected the popup closes and the activity stays open.
			if (popupDialog != null)
			{
				popupDialog.dismiss();
			}
			selectedPaths.clear();
			for (int j = 0; j < photoItems.size(); j++)
			{
				currentItem = photoItems.get(j);
				if (currentItem.isSelected() && !selectedPaths.contains(currentItem.getImagePath()))
				{
					selectedPaths.add(currentItem.getImagePath());
				}
			}
			if (selectedPaths.size() > 0)
			{
				Intent data = new Intent();
				data.putStringArrayListExtra("selectImages", selectedPaths);
				// position indexes a fresh listTypeFolders result rather than safeboxEntities, so
				// it matches the tapped row only while that list keeps the order it had when the
				// popup was filled.
				data.putExtra("topath", UserSafeboxUtil.listTypeFolders(UserSafeboxUtil.SafeType.VIDEO).get(position).getItemPath());
				setResult(RESULT_OK, data);
				finish();
			}
		}
	};

	/**
	 * Builds a new dialog and reloads the folder list on every call, so folders created since the
	 * last call appear.
	 */
	public void showPopWindow(View anchor)
	{
		View dialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.pop_safebox_addfile_list, null);
		Button newFileBtn = (Button) dialogView.findViewById(R.id.safebox_newfile_btn);

		ListView safeboxListView = (ListView) dialogView.findViewById(R.id.safebox_add_view);
		SelectPopupAdapter safeboxAddAdapter = new SelectPopupAdapter(getBaseContext());
		safeboxEntities.clear();
		safeboxEntities.addAll(UserSafeboxUtil.listTypeFolders(UserSafeboxUtil.SafeType.VIDEO));
		safeboxAddAdapter.setItems(safeboxEntities);
		safeboxListView.setAdapter(safeboxAddAdapter);
		newFileBtn.setText(getString(R.string.ysx_ui_new_video));
		newFileBtn.setOnClickListener(clickListener);
		safeboxListView.setOnItemClickListener(popupItemClickListener);

		popupDialog = new Dialog(this);
		// Must come before setContentView, as Android rejects window features requested after
		// content is set.
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(dialogView);
		popupDialog.setCanceledOnTouchOutside(true);
		Window window = popupDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.CustomDialog);
		// This later call overrides the earlier true, so outside touches do not close the dialog;
		// back or picking a folder still does.
		popupDialog.setCanceledOnTouchOutside(false);
		popupDialog.show();
	}
}

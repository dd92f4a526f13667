/*
 * Shows the video folders found by VideoLoadTask as a selectable list and returns chosen file
 * paths, optionally with a target safebox folder, to the caller. loadBuckets runs the task, and
 * its callback hands the folder list to PhotoBucketAdapter2, which holds the per-folder selection
 * and is given the move button and select-all icon. Tapping a folder opens SelectorForPhotoList
 * with request code 1, and onActivityResult forwards that screen's answer under "paths" and
 * "topath". The move button filters the adapter's selection through FileUtil2.isUploadable, then
 * either returns it directly or, in "selectbox" mode, shows a popup of video safebox folders where
 * a pick or a newly created folder supplies "topath".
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.activity.safebox.picture.PhotoUpImageBucket;
import com.jalnedex.adapter.PhotoBucketAdapter2;
import com.jalnedex.adapter.SelectPopupAdapter;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.ResultCallback;
import com.jalnedex.util.SharedPrefsHelper;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.SafeboxDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectorForVideoAlbumList extends BaseNetActivity
{
	private ImageButton titleLeftButton;
	private TextView titleCenterText;
	private ImageButton titleRightButton;

	/**
	 * Null until the load callback runs; the item click handler indexes into this list.
	 */
	private List<PhotoUpImageBucket> buckets;
	private PhotoBucketAdapter2 bucketAdapter;
	private ListView albumList;
	private VideoLoadTask bucketLoader;

	private Button moveButton;
	private LinearLayout addFileLayout, checkAllLayout;
	private ImageView checkAllImage, noImageView;
	private TextView noTextView;
	private SharedPrefsHelper pathHelper;

	private String comeFrom = "";
	public boolean selectBoxMode = false;  //是否选择目标文件夹模式

	private SafeboxDialog newFileDialog;
	private Dialog popupDialog;
	private List<SafeboxEntity> safeboxEntities = new ArrayList<SafeboxEntity>();


	/**
	 * bucketAdapter must exist before this runs, because the callback writes straight into it;
	 * onCreateView creates the adapter first.
	 */
	private void loadBuckets()
	{
		bucketLoader = VideoLoadTask.newInstance();
		bucketLoader.init(this);
		bucketLoader.setCallback(new VideoLoadTask.LoadCallback()
		{
			@Override
			public void onLoaded(List<PhotoUpImageBucket> buckets)
			{
				// The add-to-safebox bar is shown only when at least one folder was found; zero
				// folders hides it.
				addFileLayout.setVisibility(View.VISIBLE);
				if (buckets.size() == 0)
				{
					addFileLayout.setVisibility(View.GONE);
				}
				bucketAdapter.setBuckets(buckets);
				bucketAdapter.notifyDataSetChanged();
				// Set after the adapter is filled, so item clicks index the same list the adapter
				// shows.
				SelectorForVideoAlbumList.this.buckets = buckets;
			}
		});
		bucketLoader.execute(false);
	}

	@Override
	protected int getContentView()
	{
		return R.layout.activity_universal_file_selector_listview;
	}

	@Override
	protected void onCreateView(View view)
	{
		titleLeftButton = (ImageButton) findViewById(R.id.title_left);
		titleCenterText = (TextView) findViewById(R.id.title_center);
		titleRightButton = (ImageButton) findViewById(R.id.title_right);
		titleRightButton.setVisibility(View.GONE);

		titleCenterText.setText(getResources().getString(R.string.str_choose_secret_video));
		titleLeftButton.setOnClickListener(clickListener);
		comeFrom = getIntent().getStringExtra("comefrom");
		moveButton = (Button) findViewById(R.id.addtosafebox);
		if (comeFrom != null && comeFrom.equals("CLOUD"))
		{
			moveButton.setText(getString(R.string.encrypt_and_upload_to_cloud));
		}
		selectBoxMode = getIntent().getBooleanExtra("selectbox", false);
		addFileLayout = (LinearLayout) findViewById(R.id.selector_add_linearlayout);
		checkAllLayout = (LinearLayout) findViewById(R.id.lv_checked);
		pathHelper = new SharedPrefsHelper(SelectorForVideoAlbumList.this);
		checkAllImage = (ImageView) findViewById(R.id.img_checked);
		moveButton.setOnClickListener(clickListener);
		checkAllLayout.setOnClickListener(clickListener);

		albumList = (ListView) findViewById(R.id.list_view);
		bucketAdapter = new PhotoBucketAdapter2(this);
		// The adapter is given the move button and select-all icon so it can update them as rows
		// change; targetType hands it the same source value read above.
		bucketAdapter.setMoveButton(moveButton);
		bucketAdapter.setCheckAllIcon(checkAllImage);
		bucketAdapter.targetType = comeFrom;
		albumList.setAdapter(bucketAdapter);
		// ListView shows this view whenever the adapter reports no rows.
		albumList.setEmptyView(findViewById(R.id.emptylistview));

		noImageView = (ImageView) findViewById(R.id.img_no_img);
		noTextView = (TextView) findViewById(R.id.textview_no_tv);
		noImageView.setImageResource(R.drawable.ic_no_video);
		noTextView.setText(getResources().getString(R.string.ysx_ui_no_video));
		loadBuckets();

		albumList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// Passes on this screen's source and mode, so the child can run the folder popup
				// itself; its answer comes back in onActivityResult under request code 1.
				Intent intent = new Intent(SelectorForVideoAlbumList.this, SelectorForPhotoList.class);
				intent.putExtra("imagelist", buckets.get(position).getBucketPath());       //视频分组文件夹地址
				intent.putExtra("comefrom", comeFrom);
				intent.putExtra("selectbox", selectBoxMode);
				startActivityForResult(intent, 1);
			}
		});

		newFileDialog = new SafeboxDialog(this, new ResultCallback()
		{
			@Override
			public void onFinished()
			{

			}

			@Override
			public void onResult(String toSafePath)
			{
				// Returns the adapter's current selection with the new folder path; with no
				// selection the activity stays open.
				ArrayList<String> paths = bucketAdapter.getSelectedImagePaths();
				if (paths != null && paths.size() > 0)
				{
					Intent data = new Intent();
					data.putStringArrayListExtra("paths", paths);
					data.putExtra("topath", toSafePath);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled child screen leaves this activity open so the user can keep choosing
		// folders.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case 1:   //返回所选的图片列表
					// The child answers under "selectImages"; the list is passed on under "paths",
					// the key this screen uses for its own results. "topath" is null when the
					// child ran without folder selection and is passed on as null.
					ArrayList<String> groupedPaths = data.getStringArrayListExtra("selectImages");    //上个页面返回的图片
					String path = data.getStringExtra("topath");
					Intent intent = new Intent();
					intent.putStringArrayListExtra("paths", groupedPaths);
					intent.putExtra("topath", path);
					setResult(RESULT_OK, intent);
					finish();
					break;
			}
		}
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
					// The adapter flips its own flag; the icon is then set from that flag.
					bucketAdapter.toggleAll();
					if (bucketAdapter.allChecked)
					{
						checkAllImage.setBackgroundResource(R.drawable.checkbox_all_checked);
					}
					else
					{
						checkAllImage.setBackgroundResource(R.drawable.checkbox_all_unchecked);
					}
					break;
				case R.id.addtosafebox:
					// The event is logged before the selection is checked, so it counts every
					// press, including ones that end in the toast.
					MobclickAgent.onEvent(getBaseContext(), "video_movetobox");
					// Only paths accepted by FileUtil2.isUploadable are returned here and from the
					// popup. The newFileDialog path uses the adapter's selection without this filter.
					ArrayList<String> paths = new ArrayList<String>();
					ArrayList<String> selectPaths = bucketAdapter.getSelectedImagePaths();
					for (String s : selectPaths)
					{
						if (FileUtil2.isUploadable(s))
						{
							paths.add(s);
						}
					}
					// Returning leaves onClick at once. If every selected path fails isUploadable,
					// or nothing is selected, the user sees a toast and the screen stays open.
					if (paths.size() <= 0)
					{
						showToast(getResources().getString(R.string.str_select_directory));
						return;
					}
					// In selectBoxMode the filtered list is dropped here; the popup handler
					// filters the adapter's selection again when a folder is picked.
					if (selectBoxMode)
					{
						showPopWindow(v);
					}
					else
					{
						// Without folder selection only "paths" is returned, with no "topath".
						Intent data = new Intent();
						data.putStringArrayListExtra("paths", paths);
						setResult(RESULT_OK, data);
						finish();
					}
					break;
				// Reached from the popup, whose button shares this listener; the create dialog
				// starts from the default video safebox path.
				case R.id.safebox_newfile_btn:
					SafeboxEntity entity = new SafeboxEntity();
					String defaultPath = UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.VIDEO);
					entity.setItemPath(defaultPath);
					newFileDialog.showCreateDialog(UserSafeboxUtil.SafeType.VIDEO, entity);
					break;
			}
		}
	};

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pauses and resumes MobclickAgent session tracking along with the activity.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
		{
			if (popupDialog != null)
			{
				popupDialog.dismiss();
			}
			// Filtered again at pick time, so the result reflects the selection as it stands when
			// the folder is tapped.
			ArrayList<String> selectPaths = new ArrayList<String>();
			for (String s : bucketAdapter.getSelectedImagePaths())
			{
				if (FileUtil2.isUploadable(s))
				{
					selectPaths.add(s);
				}
			}
			if (selectPaths != null && selectPaths.size() > 0)
			{
				Intent data = new Intent();
				data.putStringArrayListExtra("paths", selectPaths);
				// position indexes a fresh listTypeFolders result, so it matches the tapped row
				// only while that list keeps the order it had when the popup was filled.
				data.putExtra("topath", UserSafeboxUtil.listTypeFolders(UserSafeboxUtil.SafeType.VIDEO).get(position).getItemPath());
				setResult(RESULT_OK, data);
				finish();
			}
		}
	};

	/**
	 * Builds a new dialog and reloads the folder list on each call; both the new-folder button and
	 * the rows route back into this activity's listeners.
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
		// Must precede setContentView, since Android rejects window features requested after
		// content is set.
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(dialogView);
		popupDialog.setCanceledOnTouchOutside(true);
		Window window = popupDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.CustomDialog);
		// Overrides the earlier true, so only back or a folder pick closes the dialog.
		popupDialog.setCanceledOnTouchOutside(false);
		popupDialog.show();
	}
}

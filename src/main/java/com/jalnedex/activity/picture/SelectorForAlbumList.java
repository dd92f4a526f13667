/*
 * Lets the user pick photo albums and return their paths to the screen that started it, either
 * directly or together with a target safebox folder. loadAlbums fills the list through the shared
 * BucketLoader. Tapping a row opens SelectorForPhotoList for that album with request code 1, and
 * onActivityResult passes its answer straight back to this activity's caller. When the selectbox
 * extra is true, confirming first shows a picker dialog of photo safeboxes (showPopWindow) or a
 * NewFileDialog. Every exit path returns the selection under "paths" and, when a folder was
 * chosen, "topath".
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.activity.picture.BucketLoader.OnBucketsLoadedListener;
import com.jalnedex.adapter.AlbumListAdapter;
import com.jalnedex.adapter.SafeboxListAdapter;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.PathSelectCallback;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.util.UserSafeboxUtil.SafeType;
import com.jalnedex.view.NewFileDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传图片 选择 Activity
 * 
 */
public class SelectorForAlbumList extends BaseNetActivity {
	private TextView titleText;// 标题
	private ImageButton leftButton, // 左边导航按钮
			rightButton;// 右边导航按钮

	private AlbumListAdapter albumAdapter = null;

	private ListView listView;

	private LinearLayout checkedLayout;

	private ImageView checkedImage;

	/**
	 * The same list handed to albumAdapter in onBucketsLoaded, so a tapped row position indexes
	 * the matching bucket; null until the loader delivers its first result.
	 */
	private List<PhotoUpImageBucket> buckets;

	private Button addToSafeboxButton;

	private BucketLoader bucketLoader = null;

	/**
	 * Value of the comefrom extra; "CLOUD" changes the add button label, and the value is passed
	 * to the adapter and forwarded to the photo screen.
	 */
	private String comeFrom = "";

	private LinearLayout addLayout;

	private ImageView noImageView;

	private TextView noPhotoText;

	/**
	 * From the selectbox extra; when true, confirming a selection opens the safebox picker instead
	 * of returning the paths at once.
	 */
	public boolean boxselect = false;

	// 保险箱选择弹窗
	private Dialog popDialog;
	private NewFileDialog safeboxDialog;
	/**
	 * Refilled from UserSafeboxUtil every time showPopWindow runs, so the picker shows the current
	 * safeboxes.
	 */
	private List<SafeboxEntity> safeboxList = new ArrayList<SafeboxEntity>();

	/**
	 * Points the shared BucketLoader at this activity and a listener before starting it; results
	 * arrive through onBucketsLoaded, not as a return value.
	 */
	private void loadAlbums() {
		bucketLoader = BucketLoader.getInstance();
		bucketLoader.setContext(this);
		bucketLoader.setOnBucketsLoadedListener(new OnBucketsLoadedListener() {

			@Override
			public void onBucketsLoaded(List<PhotoUpImageBucket> buckets) {
				// The bar is shown first and hidden only for an empty result, so a later load that
				// finds albums brings it back; with zero buckets the list's empty view shows
				// instead.
				addLayout.setVisibility(View.VISIBLE);
				if (buckets.size() == 0) {
					addLayout.setVisibility(View.GONE);
				}
				albumAdapter.setBuckets(buckets);
				albumAdapter.notifyDataSetChanged();
				SelectorForAlbumList.this.buckets = buckets;
			}
		});
		bucketLoader.execute(false);
	}

	/**
	 * No network work happens on this screen; the HTTP hooks of BaseNetActivity are left empty.
	 */
	@Override
	protected void onHttpStart(int task) {
	}

	@Override
	protected void onHttpSuccess(int task, String result) {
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
		return R.layout.activity_universal_file_selector_listview;
	}

	/**
	 * Shared by the back button, the select-all row, the add button and the New album button
	 * inside the picker dialog, dispatching on view id.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				finish();
				break;
			case R.id.lv_checked:
				albumAdapter.toggleSelectAll();
				break;
			case R.id.addtosafebox:
				MobclickAgent.onEvent(getBaseContext(), "picture_movetobox");
				ArrayList<String> selectedPaths = albumAdapter
						.getSelectedPaths();
				// A missing or empty selection only shows a hint and keeps the screen open.
				if (null == selectedPaths || selectedPaths.size() <= 0) {
					showToast(getResources().getString(
							R.string.str_select_directory));
				} else {
					if (boxselect) {
						showPopWindow(v);
					} else {
						// Without box selection the result carries only the paths list, with no
						// target folder.
						Intent data = new Intent();
						data.putStringArrayListExtra("paths", selectedPaths);
						setResult(RESULT_OK, data);
						finish();
					}
				}
				break;
			case R.id.safebox_newfile_btn:
				// Seeds NewFileDialog with the photo safebox root path; a folder chosen there
				// reaches the onPathSelected callback set up in onCreateView.
				SafeboxEntity saveboxEntity = new SafeboxEntity();
				saveboxEntity.setItemPath(UserSafeboxUtil
						.getSafeTypePath(SafeType.PHOTO));
				safeboxDialog.show(SafeType.PHOTO, saveboxEntity);
				break;
			}
		}
	};

	private OnItemClickListener popItemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			if (popDialog != null) {
				popDialog.dismiss();
			}

			ArrayList<String> selectedPaths = albumAdapter
					.getSelectedPaths();
			if (selectedPaths != null && selectedPaths.size() > 0) {
				Intent data = new Intent();
				data.putStringArrayListExtra("paths", selectedPaths);
				// The row position is looked up in a fresh getSafeboxList(SafeType.PHOTO) call,
				// the same source showPopWindow copied into safeboxList, so positions line up
				// while that list is unchanged.
				data.putExtra("topath", UserSafeboxUtil
						.getSafeboxList(SafeType.PHOTO).get(arg2).getItemPath());
				setResult(RESULT_OK, data);
				finish();
			}
		}
	};

	/**
	 * Request code 1 is the photo screen started from a row tap; its selectImages and topath
	 * extras are re-packed as paths and topath and returned to this activity's caller, closing
	 * both screens in one step. Non-OK results leave this screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				ArrayList<String> selectedImages = data
						.getStringArrayListExtra("selectImages");
				String topath = data.getStringExtra("topath");
				Intent intent = new Intent();
				intent.putStringArrayListExtra("paths", selectedImages);
				intent.putExtra("topath", topath);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	}

	@Override
	protected void onCreateView(View container) {
		// 返回按钮
		leftButton = (ImageButton) findViewById(R.id.title_left);

		// 中间标题
		titleText = (TextView) findViewById(R.id.title_center);

		// 右边按钮
		rightButton = (ImageButton) findViewById(R.id.title_right);
		rightButton.setVisibility(View.GONE);

		titleText.setText(getResources().getString(
				R.string.str_choose_secret_pic));

		// 点击监听
		leftButton.setOnClickListener(clickListener);

		// 获取上一个Activity传过来的参数
		comeFrom = getIntent().getStringExtra("comefrom");

		// 把选择框添加到安全盒按钮
		addToSafeboxButton = (Button) findViewById(R.id.addtosafebox);
		if (comeFrom != null && comeFrom.equals("CLOUD")) {
			addToSafeboxButton
					.setText(getString(R.string.encrypt_and_upload_to_cloud));
		}

		boxselect = getIntent().getBooleanExtra("selectbox", false);

		addLayout = (LinearLayout) findViewById(R.id.selector_add_linearlayout);
		checkedLayout = (LinearLayout) findViewById(R.id.lv_checked);
		checkedImage = (ImageView) findViewById(R.id.img_checked);

		addToSafeboxButton.setOnClickListener(clickListener);
		checkedLayout.setOnClickListener(clickListener);

		listView = (ListView) findViewById(R.id.list_view);
		albumAdapter = new AlbumListAdapter(this);
		albumAdapter.setAddToSafeboxButton(addToSafeboxButton);
		albumAdapter.setCheckedImage(checkedImage);
		albumAdapter.comeFrom = comeFrom;
		listView.setAdapter(albumAdapter);
		listView.setEmptyView(findViewById(R.id.emptylistview));
		noImageView = (ImageView) findViewById(R.id.img_no_img);
		noPhotoText = (TextView) findViewById(R.id.textview_no_tv);
		noImageView.setImageResource(R.drawable.ic_no_photo);
		noPhotoText.setText(getResources().getString(R.string.ysx_ui_no_photo));

		loadAlbums();

		// Forwards comefrom and selectbox so the photo screen labels and confirms the same way;
		// its answer comes back through onActivityResult with request code 1.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 打开相册的详情浏览的内容
				Intent intent = new Intent(SelectorForAlbumList.this,
						SelectorForPhotoList.class);
				intent.putExtra("imagelist",
						(Serializable) buckets.get(arg2));
				intent.putExtra("comefrom", comeFrom);
				intent.putExtra("selectbox", boxselect);

				startActivityForResult(intent, 1);

			}
		});

		// Returns the current album selection with the folder picked in NewFileDialog as topath;
		// with nothing selected the dialog choice is ignored and the screen stays open.
		safeboxDialog = new NewFileDialog(this, new PathSelectCallback() {

			@Override
			public void onPathSelected(String topath) {
				ArrayList<String> selectedPaths = albumAdapter
						.getSelectedPaths();

				if (selectedPaths != null && selectedPaths.size() > 0) {
					Intent data = new Intent();
					data.putStringArrayListExtra("paths", selectedPaths);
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
	 * Builds a centered, untitled dialog that lists the user's photo safeboxes above a New album
	 * button; the v argument is not used. A row tap goes to popItemListener and the button to
	 * clickListener.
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

}

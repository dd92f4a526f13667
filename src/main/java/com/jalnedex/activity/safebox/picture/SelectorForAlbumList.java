/*
 * Shows the device's image albums as a list so the user can pick whole albums, or open one album
 * to pick single photos, and hands the chosen file paths back to the caller through setResult
 * under "paths". onCreateView wires the views, reads the "comefrom" and "selectbox" extras and
 * starts loadAlbums, whose callback fills the adapter and albumBuckets. Tapping an album starts
 * SelectorForPhotoList with request code 1, and onActivityResult relays that screen's result. When
 * selectBoxMode is set, confirming first opens a dialog of photo folders from UserSafeboxUtil;
 * choosing one, or creating one through SafeboxDialog, adds a "topath" extra before the activity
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.adapter.PhotoBucketAdapter;
import com.jalnedex.adapter.SelectPopupAdapter;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.ResultCallback;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.util.UserSafeboxUtil.SafeType;
import com.jalnedex.view.SafeboxDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description 安全箱选择图片文件列表展示
 * 
 */
public class SelectorForAlbumList extends BaseNetActivity {

	private ListView listView;
	private TextView titleText;
	private ImageButton leftButton, rightButton;
	private Button addToSafeboxButton;
	private LinearLayout addLayout, checkedLayout;
	private ImageView checkedImage, noImageView;
	private TextView noImageText;

	private PhotoBucketAdapter albumAdapter;
	private AlbumLoadTask albumLoader;
	private Dialog popupDialog;
	private List<PhotoUpImageBucket> albumBuckets;
	private List<SafeboxEntity> safeboxItems = new ArrayList<SafeboxEntity>();
	private SafeboxDialog safeboxNewItemHelper;

	private String comeFrom = "";

	public boolean selectBoxMode = false;

	/**
	 * Serves the confirm button, the select-all row, the dialog's create-folder button and the
	 * back button. Confirming with no selection only shows a toast and keeps the screen open.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.addtosafebox:
				MobclickAgent.onEvent(getBaseContext(), "picture_movetobox");
				ArrayList<String> paths = albumAdapter.getSelectedPaths();
				if (paths != null && paths.size() > 0) {
					// In selectBoxMode a target folder is still needed, so the folder dialog opens
					// instead of returning at once.
					if (selectBoxMode) {
						showPopWindow(v);
					} else {
						Intent it = new Intent();
						it.putStringArrayListExtra("paths", paths);
						setResult(RESULT_OK, it);
						finish();
					}
				} else {
					showToast(getResources().getString(R.string.str_select_directory));
				}
				break;
			case R.id.lv_checked:
				albumAdapter.toggleSelectAll();
				break;
			case R.id.safebox_newfile_btn:
				// The new entity carries the PHOTO type root as its path, and the created folder
				// comes back through safeboxNewItemHelper's onResult.
				SafeboxEntity item = new SafeboxEntity();
				item.setItemPath(UserSafeboxUtil.getTypePath(SafeType.PHOTO));
				safeboxNewItemHelper.showCreateDialog(SafeType.PHOTO, item);
				break;
			case R.id.title_left:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * position indexes a fresh listTypeFolders call rather than safeboxItems, so it matches the
	 * dialog rows only while the folder list is unchanged since showPopWindow filled them.
	 */
	private OnItemClickListener popupItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (popupDialog != null) {
				popupDialog.dismiss();
			}

			ArrayList<String> paths = albumAdapter.getSelectedPaths();
			// With an empty selection the dialog just closes and the activity stays open.
			if (null != paths && paths.size() > 0) {
				Intent mIntent = new Intent();
				mIntent.putStringArrayListExtra("paths", paths);
				mIntent.putExtra("topath", UserSafeboxUtil.listTypeFolders(SafeType.PHOTO).get(position).getItemPath());
				setResult(RESULT_OK, mIntent);
				finish();
			}
		}
	};

	/**
	 * Creates and attaches an AlbumLoadTask, sets its callback and runs it; the callback shows the
	 * add bar, hides it again when no albums came back, and swaps the new list into the adapter.
	 */
	private void loadAlbums() {
		albumLoader = AlbumLoadTask.create();
		albumLoader.attach(this);

		albumLoader.setCallback(new AlbumLoadTask.AlbumLoadCallback() {
			@Override
			public void onAlbumsLoaded(List<PhotoUpImageBucket> albums) {
				addLayout.setVisibility(View.VISIBLE);
				if(albums.size() == 0){
					addLayout.setVisibility(View.GONE);
				}
				albumAdapter.setBuckets(albums);
				albumAdapter.notifyDataSetChanged();
				// The list click handler indexes albumBuckets by row position, so it must hold the
				// same list, in the same order, as the adapter.
				albumBuckets = albums;
			}
		});
		albumLoader.execute(false);
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_universal_file_selector_listview;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one used to launch SelectorForPhotoList; its "selectImages" list
		// is re-sent as "paths", so the caller reads one key whichever screen made the selection.
		// topath is null when that screen did not pick a folder.
		if (resultCode == RESULT_OK && requestCode == 1) {
			ArrayList<String> paths = data.getStringArrayListExtra("selectImages");
			String topath = data.getStringExtra("topath");
			Intent mIntent = new Intent();
			mIntent.putStringArrayListExtra("paths", paths);
			mIntent.putExtra("topath", topath);
			setResult(RESULT_OK, mIntent);
			finish();
		}
	}

	@Override
	protected void onCreateView(View layout) {
		leftButton = (ImageButton) findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_center);
		rightButton = (ImageButton) findViewById(R.id.title_right);
		rightButton.setVisibility(View.GONE);
		titleText.setText(getResources().getString(R.string.str_choose_secret_pic));
		leftButton.setOnClickListener(clickListener);

		// comeFrom can be null when the extra is absent, which is why each check tests null before
		// equals.
		comeFrom = getIntent().getStringExtra("comefrom");
		addToSafeboxButton = (Button) findViewById(R.id.addtosafebox);
		if (null != comeFrom && comeFrom.equals("CLOUD")) {
			addToSafeboxButton.setText(getString(R.string.encrypt_and_upload_to_cloud));
		}
		selectBoxMode = getIntent().getBooleanExtra("selectbox", false);
		addLayout = (LinearLayout) findViewById(R.id.selector_add_linearlayout);
		checkedLayout = (LinearLayout) findViewById(R.id.lv_checked);
		checkedImage = (ImageView) findViewById(R.id.img_checked);
		addToSafeboxButton.setOnClickListener(clickListener);
		checkedLayout.setOnClickListener(clickListener);

		listView = (ListView) findViewById(R.id.list_view);
		albumAdapter = new PhotoBucketAdapter(this);
		albumAdapter.setConfirmButton(addToSafeboxButton);
		albumAdapter.setSelectAllIcon(checkedImage);
		albumAdapter.mode = comeFrom;
		listView.setAdapter(albumAdapter);

		// The empty view, with the no-photo image and text set below, shows while the adapter has
		// no albums.
		listView.setEmptyView(findViewById(R.id.emptylistview));
		noImageView = (ImageView) findViewById(R.id.img_no_img);
		noImageText = (TextView) findViewById(R.id.textview_no_tv);
		noImageView.setImageResource(R.drawable.ic_no_photo);
		noImageText.setText(getResources().getString(R.string.ysx_ui_no_photo));

		loadAlbums();

		// comeFrom and selectBoxMode are forwarded so the photo screen uses the same label and
		// folder flow and returns a result this screen can relay.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, final int position, long arg3) {
				Intent it = new Intent(SelectorForAlbumList.this, SelectorForPhotoList.class);
				it.putExtra("imagelist", albumBuckets.get(position).getBucketPath());
				it.putExtra("comefrom", comeFrom);
				it.putExtra("selectbox", selectBoxMode);
				startActivityForResult(it, 1);
			}
		});

		// onResult receives the path id of the newly created folder and uses it as topath for the
		// currently selected paths.
		safeboxNewItemHelper = new SafeboxDialog(this, new ResultCallback() {

			@Override
			public void onResult(String pathid) {
				ArrayList<String> paths = albumAdapter.getSelectedPaths();
				if (null != paths && paths.size() > 0) {
					Intent mIntent = new Intent();
					mIntent.putStringArrayListExtra("paths", paths);
					mIntent.putExtra("topath", pathid);
					setResult(RESULT_OK, mIntent);
					finish();
				}
			}

			@Override
			public void onFinished() {
			}
		});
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
		// Builds a new dialog on every call and reloads safeboxItems, so the rows always reflect
		// the folders present when it opens.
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

		// This later call overrides the earlier true, so tapping outside does not close the
		// dialog.
		popupDialog.setCanceledOnTouchOutside(false);
		popupDialog.show();
	}
}

/*
 * Lists audio albums loaded by AlbumLoadTask and returns chosen file paths to the caller under the
 * "paths" extra. The user can tick albums and confirm here, or open one album in
 * AudioSelectorActivity, whose result is passed straight up. The adapter owns the selection and
 * updates the add button and select-all icon itself through the views handed to it. When
 * "selectbox" is true, a popup of RECORD safebox folders, or a folder created through
 * NewFileDialog, adds a "topath" extra to the result first.
 */
package com.jalnedex.activity.audio;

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
import com.jalnedex.adapter.AudioAlbumAdapter;
import com.jalnedex.adapter.SafeboxListAdapter;
import com.jalnedex.activity.picture.PhotoUpImageBucket;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.FileUtil;
import com.jalnedex.util.PathSelectCallback;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.NewFileDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频相册列表
 */
public class SelectorForAudioAlbumList extends BaseNetActivity {

    private ListView listView;
    /**
     * Set by loadedListener together with the adapter's data, so row positions index it directly.
     */
    private List<PhotoUpImageBucket> buckets;
    private AudioAlbumAdapter adapter;
    private ImageButton leftButton;
    private TextView titleCenter;
    private ImageButton rightButton;
    private Button addButton;
    private ImageView checkedImage;
    private ImageView emptyImage;
    private TextView emptyText;
    private LinearLayout addLayout;
    private LinearLayout checkedLayout;
    /**
     * Holds the shared AlbumLoadTask instance that loadAlbums takes from getInstance.
     */
    private AlbumLoadTask loadTask;

    private String comeFrom = "";
	// 判断是不是从保险箱选择文件
	public boolean boxselect = false;
	private Dialog dialog;
	private List<SafeboxEntity> selectedEntities = new ArrayList<>();
	private NewFileDialog newFileDialog;

    @Override
    protected int getContentView() {
        return R.layout.activity_universal_file_selector_listview;
    }

    @Override
    protected void onHttpStart(int requestCode) {

    }

    @Override
    protected void onHttpSuccess(int requestCode, String result) {

    }

    @Override
    protected void onHttpFailure(int requestCode, String error) {

    }

    @Override
    protected void onHttpLoading(int requestCode, long totalSize, long loadedSize, boolean isDownloading) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1 with RESULT_OK is handled; if the child screen is cancelled, this screen
        // stays open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The child returns "selectImages", which is renamed to "paths" so callers
                    // read a single key from this screen.
                    ArrayList<String> selectImages = data.getStringArrayListExtra("selectImages");
                    String toPath = data.getStringExtra("topath");
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("paths", selectImages);
                    intent.putExtra("topath", toPath);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    }

    /**
     * 初始化控件
     */
    @Override
    protected void onCreateView(View view) {
        leftButton = (ImageButton) findViewById(R.id.title_left);
        
        titleCenter = (TextView) findViewById(R.id.title_center);
        rightButton = (ImageButton) findViewById(R.id.title_right);
        rightButton.setVisibility(View.GONE);
        titleCenter.setText(getResources().getString(R.string.str_choose_secret_audio));
        leftButton.setOnClickListener(clickListener);
        
        // May be null when the extra is absent, so every comparison against "CLOUD" checks for
        // null first.
        comeFrom = getIntent().getStringExtra("comefrom");
        addButton = (Button) findViewById(R.id.addtosafebox);
        if (comeFrom != null && comeFrom.equals("CLOUD")) {
            addButton.setText(getString(R.string.encrypt_and_upload_to_cloud));
        }

        // 判断是不是从保险箱选择文件
        boxselect = getIntent().getBooleanExtra("selectbox", false);
        
        addLayout = (LinearLayout) findViewById(R.id.selector_add_linearlayout);
        checkedLayout = (LinearLayout) findViewById(R.id.lv_checked);
        checkedImage = (ImageView) findViewById(R.id.img_checked);
        addButton.setOnClickListener(clickListener);
        checkedLayout.setOnClickListener(clickListener);
        listView = (ListView) findViewById(R.id.list_view);
        adapter = new AudioAlbumAdapter(this);
        // The adapter gets the add button and select-all image so it can update them when the
        // selection changes.
        adapter.setAddButton(addButton);
        adapter.setCheckedImage(checkedImage);
        adapter.comeFrom = comeFrom;
        listView.setAdapter(adapter);
        // The empty view is shown while the adapter has no rows; the lines below set its audio
        // icon and text.
        listView.setEmptyView(findViewById(R.id.emptylistview));
        emptyImage = (ImageView) findViewById(R.id.img_no_img);
        emptyText = (TextView) findViewById(R.id.textview_no_tv);
        emptyImage.setImageResource(R.drawable.ic_audio_no);
        emptyText.setText(getResources().getString(R.string.ysx_ui_no_audio));
        loadAlbums();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adpter, View view, int position, long rowId) {
                // Passes the bucket, caller type and safebox flag on, so the child screen labels
                // and routes its result in the same way.
                Intent intent = new Intent(SelectorForAudioAlbumList.this, AudioSelectorActivity.class);
                intent.putExtra("imagelist", buckets.get(position));
                intent.putExtra("comefrom", comeFrom);
                
				// 判断是不是从保险箱选择文件
				intent.putExtra("selectbox", boxselect);
                
                // Request code 1 matches the case handled in onActivityResult.
                startActivityForResult(intent, 1);
            }
        });
        
        newFileDialog = new NewFileDialog(this, new PathSelectCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onPathSelected(String path) {
            	 // Takes the adapter's selected paths as they are; with none selected nothing
            	 // happens and the screen stays open.
            	 ArrayList<String> paths = adapter.getSelectedPaths();
                if (paths != null && paths.size() > 0) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("paths", paths);
                    intent.putExtra("topath", path);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

        });
    
        
    }

    private AlbumLoadTask.OnAlbumsLoadedListener loadedListener = new AlbumLoadTask.OnAlbumsLoadedListener() {
        @Override
        public void onAlbumsLoaded(List<PhotoUpImageBucket> data) {
            // The add bar is shown only when at least one album loaded; with none, the empty view
            // is left alone on screen.
            addLayout.setVisibility(View.VISIBLE);
            if (data.size() == 0) {
                addLayout.setVisibility(View.GONE);
            }
            adapter.setData(data);
            adapter.notifyDataSetChanged();
            buckets = data;
        }
    };

    private void loadAlbums() {
        loadTask = AlbumLoadTask.getInstance();
        // Context and listener are set on the shared instance before execute, since the loaded
        // data is delivered to loadedListener.
        loadTask.setContext(this);
        loadTask.setOnAlbumsLoadedListener(loadedListener);
        loadTask.execute(false);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    finish();
                    break;
                case R.id.addtosafebox:
                    MobclickAgent.onEvent(getBaseContext(), "frequency_movetobox");
                    ArrayList<String> paths = adapter.getSelectedPaths();
                    ArrayList<String> filePaths = new ArrayList<String>();
                    // Keeps only paths that FileUtil.isValidFile accepts. Example: 3 selected
                    // paths with 1 rejected returns 2; if all are rejected, the toast below is
                    // shown.
                    for (String filePath : paths) {
                        if (FileUtil.isValidFile(filePath)) {
                            filePaths.add(filePath);
                        }
                    }
                    if (filePaths != null && filePaths.size() > 0) {
                        // In safebox mode the return keeps the screen open until a folder is
                        // picked in the popup or created in NewFileDialog.
                        if (boxselect) {
                            showPopWindow(v);
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("paths", filePaths);
                        setResult(RESULT_OK, intent);
                    } else {
                        showToast(getResources().getString(R.string.str_select_directory));
                        return;
                    }
                    finish();
                    break;
                case R.id.lv_checked:
                    // The adapter flips the selection of every album itself.
                    adapter.toggleAllChecked();
                    break;
                case R.id.safebox_newfile_btn:
                    SafeboxEntity entity = new SafeboxEntity();
                    // The new-folder dialog gets an entity whose path is the RECORD safebox root.
                    entity.setItemPath(UserSafeboxUtil.getRootPath(UserSafeboxUtil.SafeType.RECORD));
                    newFileDialog.show(UserSafeboxUtil.SafeType.RECORD, entity);
                    break;
            }
        }
    };

	/**
	 * 移动到箱子或者云端
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The popup is closed first, because the screen finishes as soon as a result is set.
			if (dialog != null) {
				dialog.dismiss();
			}
			// The same isValidFile filter as the add button.
			ArrayList<String> paths = new ArrayList<String>();
			for (String filePath : adapter.getSelectedPaths()) {
				if (FileUtil.isValidFile(filePath)) {
					paths.add(filePath);
				}
			}
			if (paths != null && paths.size() > 0) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("paths", paths);
				// The position matches the order showPopWindow used to fill the popup, taken from
				// the same getSafeboxList(RECORD) call.
				intent.putExtra("topath",
						UserSafeboxUtil.getSafeboxList(UserSafeboxUtil.SafeType.RECORD)
								.get(position).getItemPath());
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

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
    /**
	 * 移动到箱子或者云端
	 */
	public void showPopWindow(View v) {
		// A new view and dialog are built each time; the dialog field keeps only the latest one
		// for itemClickListener to dismiss.
		View popWindow = LayoutInflater
				.from(getBaseContext())
				.inflate(R.layout.pop_safebox_addfile_list, null);
		ListView lv = (ListView) popWindow.findViewById(R.id.safebox_add_view);
		Button newBtn = (Button) popWindow.findViewById(R.id.safebox_newfile_btn);
		SafeboxListAdapter mAdapter = new SafeboxListAdapter(getBaseContext());
		// Refilled on every call, so the popup lists the RECORD folders that exist at that moment.
		selectedEntities.clear();
		selectedEntities.addAll(UserSafeboxUtil.getSafeboxList(UserSafeboxUtil.SafeType.RECORD));
		mAdapter.setData(selectedEntities);
		lv.setAdapter(mAdapter);
		newBtn.setText(getString(R.string.ysx_ui_new_audio));
		// The new-folder button is handled by the shared clickListener case for
		// safebox_newfile_btn.
		newBtn.setOnClickListener(clickListener);
		lv.setOnItemClickListener(itemClickListener);
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(popWindow);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.CustomDialog);
		// This later call overrides the true set above, so touches outside the dialog do not close
		// it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

}

/*
 * Lets the user pick a destination folder under the cloud directory and hands its path back to the
 * caller. The list shows only subfolders of the folder held in currentEntity, and tapping one
 * moves into it. A breadcrumb row built from pathEntities lets the user jump back to any ancestor.
 * Item clicks, crumb clicks and refreshList each reload currentFiles through listSafeboxFiles and
 * then rebuild the crumbs. onCreateView must run first to set rootPath and the adapter, and
 * onResume refreshes the list every time the screen returns.
 */
package com.jalnedex.cloud.browser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.adapter.AlbumAdapter;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.UserSafeboxUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class CloudDownloadActivity extends BaseNetActivity {
	/**
	 * Static, so every instance shares it. It holds "/" only until onCreateView replaces it with
	 * the cloud type directory.
	 */
	private static String rootPath = "/";
	/**
	 * Passes every entry; the folder-only filtering happens afterwards in listSafeboxFiles.
	 */
	private static final FileFilter acceptAllFilter = new FileFilter() {
		public boolean accept(File file) {
			return true;
		}
	};
	private ArrayList<SafeboxEntity> currentFiles = new ArrayList<SafeboxEntity>();
	private ListView listView;
	private AlbumAdapter adapter;
	private Button cancelButton;
	private Button createButton;
	private TextView tipInfo;
	private SafeboxEntity currentEntity;
	private ViewGroup pathContainer;
	private ArrayList<SafeboxEntity> pathEntities = new ArrayList<SafeboxEntity>();
	private Intent resultIntent;

	private ImageButton leftButton;
	private TextView titleView;
	private ImageButton rightButton;
	private LinearLayout addFilesLayout;




	/**
	 * Returns entities for the subfolders of dir. Each entity gets path, name, size and modified
	 * time from its File.
	 */
	private ArrayList<SafeboxEntity> listSafeboxFiles(File dir) {
		ArrayList<File> list = new ArrayList<File>();
		ArrayList<SafeboxEntity> folders = new ArrayList<SafeboxEntity>();
		File[] files;
		SafeboxEntity entity;

		files = dir.listFiles(acceptAllFilter);
		// listFiles returns null when dir is not a readable directory, and then an empty list is
		// returned.
		if (files != null) {

			for (int i = 0; i < files.length; i++) {
				Log.e("fileName", files[i].getName());
				list.add(files[i]);
			}

			// only directories are listed, skipping ".temp" folders
			for (File file : list) {
				entity = new SafeboxEntity();
				entity.setItemPath(file.getPath());
				entity.setItemName(file.getName());
				entity.setItemSize(file.length());
				entity.setIemCreateDate(file.lastModified());
				// True for a folder named like "x.temp" or for any plain file such as "a.jpg", so
				// both are skipped while a folder "docs" is kept.
				if ((new File(entity.getItemPath()).isDirectory() && new File(
						entity.getItemPath()).getName().contains(".temp"))
						|| !new File(entity.getItemPath()).isDirectory()) {
					continue;
				}

				folders.add(entity);
			}
		}
		return folders;
	}
	/**
	 * Reloads the folder in currentEntity, clears the adapter's selection and installs the tap
	 * handler.
	 */
	public void refreshList() {
		currentFiles.clear();
		adapter.selectedFiles.clear();
		currentFiles = listSafeboxFiles(new File(currentEntity.getItemPath()));
		adapter.setItems(currentFiles);

		// The handler reads currentFiles when a tap happens, so it indexes whichever list is shown
		// at that moment, even after later reloads.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {
				File f = new File(currentFiles.get(position).getItemPath());

				// Taps on an entry that is no longer a directory, for example one deleted after
				// listing, do nothing.
				if (f.isDirectory()) {
					currentFiles.clear();
					adapter.selectedFiles.clear();
					currentFiles = listSafeboxFiles(f);
					adapter.setItems(currentFiles);
					SafeboxEntity entity = new SafeboxEntity();
					entity.setItemPath(f.getPath());
					// Only the path is set, because updatePath builds the crumb names from the
					// path itself.
					currentEntity = entity;
					updatePath(f.getPath());
				}
			}
		});
	}
	private View.OnClickListener bottomClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.title_left:
				case R.id.iv_cancel:
					finish();
					break;

				case R.id.iv_create:
					// resultIntent is the intent that launched this screen, so the caller's own
					// extras come back together with "PATH".
					resultIntent.putExtra("PATH",currentEntity.getItemPath());
					setResult(Activity.RESULT_OK, resultIntent);
					finish();

					break;
			}
		}
	};

	/**
	 * Rebuilds pathEntities as the root crumb plus one crumb per folder below rootPath, then
	 * redraws the row.
	 */
	public void updatePath(String fullPath) {

		pathEntities.clear();
		SafeboxEntity entityRoot = new SafeboxEntity();
		entityRoot.setItemPath(rootPath);
		entityRoot.setItemName(getString(R.string.ysx_cloud_download));
		pathEntities.add(entityRoot);

		// Example: with rootPath "/data/cloud" and fullPath "/data/cloud/a/b", this leaves "/a/b".
		// If fullPath equals rootPath it leaves "", and only the root crumb is kept.
		String removePrefixPath = fullPath.replace(rootPath, "");
		if (removePrefixPath != null && !removePrefixPath.equals("")) {
			String[] pathNames = removePrefixPath.split("/");
			String crumbPath = rootPath;
			// Splitting "/a/b" gives ["", "a", "b"]. Starting at 1 skips the empty piece, giving
			// crumbs "a" at "/data/cloud/a" and "b" at "/data/cloud/a/b".
			for (int i = 1; i < pathNames.length; i++) {
				SafeboxEntity entity = new SafeboxEntity();
				entity.setItemName(pathNames[i]);
				// Each crumb's path is the root followed by the segments up to and including this one.
				crumbPath = crumbPath + "/" + pathNames[i];
				entity.setItemPath(crumbPath);
				pathEntities.add(entity);
			}
		}
		buildPathViews();
	}
	/**
	 * Each crumb TextView stores its folder path as its tag. Tapping it reloads that folder and
	 * calls updatePath, which rebuilds this row.
	 */
	public void buildPathViews() {
		pathContainer.removeAllViews();
		for (SafeboxEntity item : pathEntities) {
			TextView textPath = new TextView(this);
			textPath.setMaxLines(2);
			textPath.setTextSize(18.0f);
			Drawable rightIcon = getResources().getDrawable(
					R.drawable.file_folder_indecator);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// here first.
			rightIcon.setBounds(5, 0, rightIcon.getMinimumWidth(),
					rightIcon.getMinimumHeight());
			textPath.setCompoundDrawables(null, null, rightIcon, null);
			textPath.setGravity(Gravity.CENTER);
			textPath.setTag(item.getItemPath());
			textPath.setBackgroundResource(R.color.white_text_color);
			textPath.setText(item.getItemName());
			textPath.setPadding(10, 0, 10, 0);
			pathContainer.addView(textPath);
			textPath.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					String tag = (String) view.getTag();
					// Reloading the folder before calling updatePath keeps the list and the crumbs
					// in step.
					if (tag != null) {

						currentFiles.clear();
						adapter.selectedFiles.clear();
						currentFiles = listSafeboxFiles(new File(tag));
						adapter.setItems(currentFiles);
						SafeboxEntity entity = new SafeboxEntity();
						entity.setItemPath(tag);
						currentEntity = entity;

						updatePath(tag);
					}
				}
			});
		}
	}
	@Override
	protected int getContentView() {
		return R.layout.activity_boxmove_list;
	}

	@Override
	protected void onCreateView(View viewRoot) {
		leftButton = (ImageButton) viewRoot.findViewById(R.id.title_left);
		titleView = (TextView) viewRoot.findViewById(R.id.title_center);
		rightButton = (ImageButton) viewRoot.findViewById(R.id.title_right);

		addFilesLayout = (LinearLayout) viewRoot.findViewById(R.id.ll_addfiles);
		cancelButton = (Button) viewRoot.findViewById(R.id.iv_cancel);
		createButton = (Button) viewRoot.findViewById(R.id.iv_create);

		titleView.setText(R.string.ysx_download_to);
		leftButton.setOnClickListener(bottomClickListener);
		cancelButton.setOnClickListener(bottomClickListener);
		createButton.setOnClickListener(bottomClickListener);
		rightButton.setVisibility(View.GONE);
		tipInfo = (TextView) viewRoot.findViewById(R.id.tip_info);
		listView = (ListView) viewRoot.findViewById(R.id.grid_view);

		// Reused as the result intent so the create button can return it with "PATH" added.
		resultIntent=getIntent();
		// Must be set before the root crumb below and before refreshList runs in onResume, because
		// both depend on it.
		rootPath = UserSafeboxUtil.getTypeDir(UserSafeboxUtil.SafeType.CLOUD).getPath();
		adapter = new AlbumAdapter(this);
		listView.setAdapter(adapter);
		pathContainer = (ViewGroup) findViewById(R.id.viewgroup_info_viewGroup);
		pathContainer.setBackgroundResource(R.color.white_text_color);

		// The start state is the root folder with a single root crumb. The list itself is filled
		// later by refreshList in onResume.
		SafeboxEntity entityRoot = new SafeboxEntity();
		entityRoot.setItemPath(rootPath);
		entityRoot.setItemName(getString(R.string.ysx_cloud_download));
		pathEntities.add(entityRoot);
		currentEntity = entityRoot;
		buildPathViews();




	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume so the analytics session tracks this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloads on every return, so folders created or removed while the screen was away become
		// visible.
		refreshList();
	}



}

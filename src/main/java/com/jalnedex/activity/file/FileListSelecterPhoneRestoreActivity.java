/*
 * Lets the user pick a destination folder by browsing the subdirectories under
 * AppConfig.defaultPath, then returns the chosen path to the calling activity. onCreateView lists
 * the root folder. After that, item taps, breadcrumb taps and the title-bar back button each call
 * listChildFiles and FileAdapter.setFiles, then setPathNameToTop, which rebuilds pathEntries and
 * has setTopFilePath redraw the breadcrumb row. All three handlers update currentFiles,
 * selectedPath and parentPath together, so back and restore act on the folder being shown. The
 * restore button returns selectedPath, or the default path if no folder was opened, in the extra
 * "paths".
 */
package com.jalnedex.activity.file;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.constants.AppConfig;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.FileIconUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileListSelecterPhoneRestoreActivity extends BaseActivity {
	private ListView listView;

	private ImageButton leftButton, rightButton;
	private TextView titleView;
	private Button restoreButton;
	private FileAdapter adapter;

	/**
	 * Static, so one value is shared by every instance of this screen; onCreateView overwrites it
	 * on each build, and setPathNameToTop uses it for the first crumb's path and to filter
	 * segments.
	 */
	private static String rootPath = "/";
	private ArrayList<File> currentFiles = new ArrayList<File>();
	private List<File> displayedFiles = new ArrayList<File>();
	/**
	 * The folder navigateUp lists next; it is compared with initialPath to decide when back closes
	 * the screen instead.
	 */
	private String parentPath;
	private String initialPath;
	/**
	 * Stays empty until a folder is opened or a crumb tapped; the restore button treats empty as a
	 * request for AppConfig.defaultPath.
	 */
	private String selectedPath = "";
	private ViewGroup pathContainer;
	private ArrayList<SafeboxEntity> pathEntries = new ArrayList<SafeboxEntity>();

	public static class ViewHolder {
		TextView nameView;
		ImageView iconView;
	}

	private static final FileFilter directoryFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return file.isDirectory();
		}
	};

	/**
	 * Keeps only subdirectories, dropping any whose full path contains "temp" anywhere (so a
	 * matching ancestor hides every child) and any whose name starts with a dot. When listFiles
	 * returns null, as for a missing or unreadable folder, the result is an empty list rather than
	 * null.
	 */
	private ArrayList<File> listChildFiles(File file) {
		ArrayList<File> dirs = new ArrayList<File>();
		File[] fileS = file.listFiles(directoryFilter);
		if (fileS != null) {
			for (int i = 0; i < fileS.length; i++) {
				if (!fileS[i].getPath().contains("temp")) {
					String tmpPath = fileS[i].getName().substring(0, 1);
					if (tmpPath != null && !tmpPath.equals(".")) {
						dirs.add(fileS[i]);
					}
						
				}
			}
			// Only directories reach this sort, so fileComparator falls through to comparing
			// absolute paths, e.g. /x/Apps sorts before /x/b because String.compareTo is
			// case-sensitive.
			Collections.sort(dirs, fileComparator);
		}
		return dirs;
	}

	/**
	 * Puts a directory before a plain file; any other pair is ordered by absolute path.
	 */
	private Comparator<File> fileComparator = new Comparator() {
		public int compareFiles(File file1, File file2) {
			if ((file1.isDirectory() && file2.isFile())
					|| (file2.isDirectory() && file1.isFile())) {
				if (file1.isDirectory())
					return -1;
				else
					return 1;
			} else {
				return file1.getAbsolutePath().compareTo(
						file2.getAbsolutePath());
			}
		};

		public int compare(Object object1, Object object2) {
			return compareFiles((File) object1, (File) object2);
		};
	};
	
	private class FileAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		private ArrayList<File> files = new ArrayList<File>();

		/**
		 * Copies into the adapter's own list, so a later currentFiles.clear() does not empty the
		 * visible rows until setFiles is called again.
		 */
		public void setFiles(List<File> files) {
			FileListSelecterPhoneRestoreActivity.this.displayedFiles = files;
			this.files.clear();
			this.files.addAll(files);			
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reassigned at the start of every getView call; it only carries the current row's holder
		 * within that call.
		 */
		ViewHolder holder = null;

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			holder = null;
			// With no recycled row, a new one is inflated and its child views are cached in a
			// ViewHolder tag; a recycled row reads that tag back and skips findViewById.
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(FileListSelecterPhoneRestoreActivity.this,
						R.layout.list_item_local_restore, null);
				holder.nameView = (TextView) view
						.findViewById(R.id.tvFileName);
				holder.iconView = (ImageView) view
						.findViewById(R.id.ivFileType);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}	
			File file = files.get(position);
			String name = file.getName();		
			holder.iconView
					.setImageResource(file.isDirectory() ? R.drawable.ic_default_file							
							: FileIconUtil.getIconRes(file));
			holder.nameView.setText("" + name);
			return view;
		}	

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			File file = files.get(position);
			// Non-directory rows are ignored. Opening a folder makes its parent the next target of
			// navigateUp, so back returns to the listing that was showing before the tap.
			if (file.isDirectory()) {
				currentFiles.clear();
				currentFiles = listChildFiles(file);
				adapter.setFiles(currentFiles);
				setPathNameToTop(file.getPath());
				selectedPath = file.getPath();
				parentPath = file.getParent();
			}

		}
	}

	/**
	 * Lists parentPath and then moves parentPath one level higher. Once parentPath reaches
	 * initialPath, the parent of rootPath, the screen closes instead of listing. Tapping a
	 * breadcrumb sets parentPath and selectedPath to match that crumb.
	 */
	private void navigateUp() {
		// Example: with rootPath /r, opening /r/a sets parentPath to /r; back lists /r and moves
		// parentPath to the parent of /r, which equals initialPath, so the next back finishes.
		if (parentPath.equals(initialPath)) {
			finish();
			return;
		}
		currentFiles.clear();
		currentFiles = listChildFiles(new File(parentPath));
		adapter.setFiles(currentFiles);
		setPathNameToTop(parentPath);
		selectedPath = parentPath;
		parentPath = new File(parentPath).getParent();
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				navigateUp();
				break;
			
			case R.id.btn_restore_file:
				// An empty selectedPath means nothing was opened, so the configured default is
				// returned; the caller receives it with RESULT_OK.
				String decrypt_to_path = "";
				if (selectedPath.equals(""))
					decrypt_to_path = AppConfig.defaultPath;
				else
					decrypt_to_path = selectedPath;
				Intent intent = new Intent();
				intent.putExtra("paths", decrypt_to_path);
				FileListSelecterPhoneRestoreActivity.this.setResult(Activity.RESULT_OK,intent);
				FileListSelecterPhoneRestoreActivity.this.finish();
				break;
			}
		}
	};

	@Override
	protected int getContentView() {
		return R.layout.activity_local_restore;
	}

	@Override
	protected void onCreateView(View contentView) {
		listView = (ListView) contentView.findViewById(R.id.lvlocalrestore);
		adapter = new FileAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);

		leftButton = (ImageButton) contentView.findViewById(R.id.title_left);
		titleView = (TextView) contentView.findViewById(R.id.title_center);
		rightButton = (ImageButton) contentView.findViewById(R.id.title_right);
		restoreButton = (Button) contentView.findViewById(R.id.btn_restore_file);
		titleView.setText(getResources().getString(R.string.str_decrypt_to));
		rightButton.setVisibility(View.GONE);
		restoreButton.setOnClickListener(clickListener);
		leftButton.setOnClickListener(clickListener);
		// File.getPath normalizes the configured string, for example by dropping a trailing
		// separator, before the first listing.
		rootPath = new File(AppConfig.defaultPath).getPath();
		currentFiles = listChildFiles(new File(rootPath));
		// When exactly one subdirectory is found, rootPath is set back to the raw configured
		// string and listed again.
		if (currentFiles.size() == 1) {
			rootPath = AppConfig.defaultPath;
			currentFiles = listChildFiles(new File(rootPath));
		}
		// Both start equal, so pressing back on the first screen closes the activity immediately.
		parentPath = new File(rootPath).getParent();
		initialPath = new File(rootPath).getParent();
		adapter.setFiles(currentFiles);
		pathContainer = (ViewGroup) findViewById(R.id.viewgroup_info_viewGroup);
		pathContainer.setBackgroundResource(R.color.white_text_color);
		// Seeds the breadcrumb row with a single root entry, labelled with the phone-storage
		// string and pointing at rootPath.
		SafeboxEntity entity = new SafeboxEntity();
		entity.setItemPath(rootPath);
		entity.setItemName(getResources().getString(R.string.str_Phone_SD));
		pathEntries.add(entity);
		setTopFilePath();
	}
	/**
	 * 上面目录布局
	 * */
	public void setTopFilePath() {
		// Rebuilds one TextView per pathEntries entry, in list order, so pathEntries must already
		// be filled. Each view's tag holds its entry's path, and its click handler reads that tag
		// back.
		pathContainer.removeAllViews();
		for (SafeboxEntity pathEntity : pathEntries) {
			TextView treeLevel = new TextView(this);
			treeLevel.setMaxLines(2);
			treeLevel.setTextSize((float) 18.0);
			Drawable drawable = getResources().getDrawable(R.drawable.file_folder_indecator);
			drawable.setBounds(5, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			treeLevel.setCompoundDrawables(null, null, drawable, null);
			treeLevel.setGravity(Gravity.CENTER);
			treeLevel.setTag(pathEntity.getItemPath());
			treeLevel.setBackgroundResource(R.color.white_text_color);
			treeLevel.setText(pathEntity.getItemName());
			treeLevel.setPadding(10, 0, 10, 0);
			pathContainer.addView(treeLevel);
	
			treeLevel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {   //根据点击路径进行跳转
					// A null tag, from an entry without a path, does nothing. Tapping the root
					// crumb makes parentPath the parent of rootPath, equal to initialPath, so the
					// next back press closes the screen.
					String filePath = (String) v.getTag();
					if (filePath != null) {
						currentFiles.clear();
						currentFiles = listChildFiles(new File(filePath));
						adapter.setFiles(currentFiles);
						setPathNameToTop(filePath);
						selectedPath = filePath;
						parentPath = new File(filePath).getParent();
					}
				}
			});
		}
	}
	/**
	 * 设置上面目录显示
	 * */
	public void setPathNameToTop(String path) {
		// Starts again from a lone root entry, then adds one crumb per segment that does not occur
		// as a substring of rootPath. Example: with rootPath /r/data and path /r/data/x/y, the
		// split gives "", r, data, x, y; r and data occur in rootPath and are skipped, leaving
		// crumbs x at /r/data/x and y at /r/data/x/y.
		pathEntries.clear();
		SafeboxEntity entity = new SafeboxEntity();
		entity.setItemPath(rootPath);
		entity.setItemName(getResources().getString(R.string.str_Phone_SD));
		pathEntries.add(entity);
		String parse = path.replace(AppConfig.defaultPath, "");
		if (path != null && !path.equals("")) {
			String[] pathString = path.split("/");
			String crumbPath = "";
			// Starts at index 1 because an absolute path begins with "/", so split's first element
			// is empty.
			for (int i = 1; i < pathString.length; i++) {
				crumbPath = crumbPath + "/" + pathString[i];
				if (!rootPath.contains(pathString[i])) {
					entity = new SafeboxEntity();
					entity.setItemName(pathString[i]);
					// The crumb path is the path's segments up to and including this one.
					entity.setItemPath(crumbPath);
					pathEntries.add(entity);
				}
			}
		}
		// Runs after the list is rebuilt, so the row shows the new crumbs.
		setTopFilePath();
	}
}

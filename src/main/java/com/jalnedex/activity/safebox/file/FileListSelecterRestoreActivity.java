/*
 * Lets the user pick a destination folder under the storage path from UserSafeboxUtil, then
 * returns it as the "paths" extra with RESULT_OK. onCreateView fills FileAdapter with the visible
 * subfolders of that path and shows a single breadcrumb for it. Each later move, whether a folder
 * row, a breadcrumb or the back button, relists a folder, pushes the list to the adapter, rebuilds
 * the breadcrumb bar through updatePath and then updates selectedPath and currentPath. The back
 * button closes the screen once currentPath reaches rootParentPath.
 */
package com.jalnedex.activity.safebox.file;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.entity.SafeboxEntity;
import cn.drasalio.android.filebrowser.util.FileIconHelper;
import com.jalnedex.util.UserSafeboxUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 文件浏览选择界面（只显示文件夹便于选择）
 * 
 * 加密恢复
 * 
 */
public class FileListSelecterRestoreActivity extends BaseActivity {
	private TextView titleView;
	private ImageButton leftButton,rightButton;
	
	private ListView listView;
	private FileAdapter adapter;
	private Button restoreButton;
    private ViewGroup infoContainer;
    
	/**
	 * Always the parent of the folder on screen; goUp shows this folder next and then replaces it
	 * with its own parent.
	 */
	private String currentPath; //当前的目录
	private ArrayList<File> currentFiles = new ArrayList<File>(); // 当前Activity显示的文件夹列表
	private List<File> displayedFiles = new ArrayList<File>(); // 当前Activity实际显示的文件夹列表

	private String selectedPath = "";    //选择的文件路径
	/**
	 * Static and therefore shared across instances; it is reassigned from the storage path in
	 * onCreateView before anything else reads it.
	 */
	private static String basePath = "/";
	private ArrayList<SafeboxEntity> pathEntries = new ArrayList<SafeboxEntity>();
	/**
	 * The stopping point for goUp: reaching it means the base folder is already on screen.
	 */
	private String rootParentPath; //根目录的父目录
	
	/**
	 * 初始化用来获取名字和文件类型图标的ViewHolder
	 */
	public static class ViewHolder {
		TextView nameView;
		ImageView iconView;
	}
	
	/**
	 * setFiles copies the given list into items, so clearing or reassigning currentFiles
	 * afterwards leaves the ListView's rows unchanged until setFiles runs again.
	 */
	private class FileAdapter extends BaseAdapter implements OnItemClickListener {
		ViewHolder holder = null;
		private ArrayList<File> items = new ArrayList<File>();

		public void setFiles(List<File> files) {
			displayedFiles = files;
			items.clear();
			items.addAll(files);
			notifyDataSetChanged();
		}
		
		public int getCount() {
			return items.size();
		}

		public Object getItem(int index) {
			return items.get(index);
		}

		public long getItemId(int index) {
			return index;
		}

		/**
		 * Reuses a recycled row and the ViewHolder stored in its tag, inflating a new row only
		 * when convertView is null.
		 */
		public View getView(int index, View convertView, ViewGroup parent) {
			holder = null;
			
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(FileListSelecterRestoreActivity.this, R.layout.list_item_local_restore, null);
				holder.nameView = (TextView)convertView.findViewById(R.id.tvFileName);
				holder.iconView = (ImageView)convertView.findViewById(R.id.ivFileType);
				convertView.setTag(holder);
			} else {
			    holder = (ViewHolder)convertView.getTag();
			}

			File file = items.get(index);
			String filename = file.getName();

			if (file.isDirectory()) {
			    holder.iconView.setImageResource(R.drawable.ic_default_file);
			} else {
			    holder.iconView.setImageResource(FileIconHelper.getFileIcon(file));
			}

			holder.nameView.setText(filename + "");

			return convertView;
		}
		
		//列表显示的文件点击事件
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only folder rows react. After a tap, selectedPath names the tapped folder and
			// currentPath its parent, the folder that was on screen before.
			File file = items.get(position);
			if (file.isDirectory()) {
			    currentFiles.clear();
			    currentFiles = listVisibleDirectories(file);
			    adapter.setFiles(currentFiles);
			    
			    updatePath(file.getPath());
			    selectedPath = file.getPath();
			    currentPath = file.getParent();
			}
		}
	}

	/**
	 * 文件浏览：列出目录下不含temp且不以.开头的子文件夹
	 */
	private ArrayList<File> listVisibleDirectories(File file) {
		ArrayList<File> directories = new ArrayList<File>();
		
		File[] files = file.listFiles(directoryFilter);
		if (files != null) {
		    for (int i=0;i<files.length;i++){
		    	// Matches "temp" anywhere in the full path, so a folder inside any folder whose
		    	// name contains "temp" is also hidden; hidden names starting with "." are skipped
		    	// too.
		    	if(!files[i].getPath().contains("temp")){
		    		boolean visible = true;
		    		String firstLetter=files[i].getName().substring(0, 1);
		    		if (firstLetter!=null && firstLetter.equals(".")) {
						visible=false;
					}
		    		if (visible) {
						directories.add(files[i]);
					}
		    	}
            }
		    // Because only folders reach this list, the comparator compares absolute path strings,
		    // which orders siblings by name.
		    Collections.sort(directories, fileComparator);
		}
		
		return directories;
	}

	private static final FileFilter directoryFilter = new FileFilter() {
		public boolean accept(File file) {
		    return file.isDirectory();
		}
	};

	private Comparator<File> fileComparator = new Comparator<File>() {
		public int compare(File f1, File f2) {
			if ((f1.isDirectory() && f2.isFile()) || (f2.isDirectory() && f1.isFile())) {
				return f1.isDirectory() ? -1 : 1;
			} else {
				return f1.getAbsolutePath().compareTo(f2.getAbsolutePath());
			}
		}
	};

	//返回到上级文件目录
	private void goUp() {
		// Example with basePath "/storage/emulated/0" and "/storage/emulated/0/DCIM" on screen:
		// currentPath is "/storage/emulated/0", so goUp lists it and sets currentPath to
		// "/storage/emulated", which equals rootParentPath; the next goUp finishes the activity.
		if (currentPath.equals(rootParentPath)) {
			finish();
		} else {
			currentFiles.clear();
			currentFiles=listVisibleDirectories(new File(currentPath));
			adapter.setFiles(currentFiles);
			updatePath(currentPath);
			selectedPath = currentPath;
			currentPath = new File(currentPath).getParent();
		}
	}


	/**
	 * Builds one breadcrumb TextView per entry in pathEntries, with the entry's path as the tag. A
	 * tap lists that folder and rebuilds the crumbs, and sets currentPath and selectedPath to
	 * match it.
	 */
	public void rebuildPathViews() {
        infoContainer.removeAllViews();
        for (SafeboxEntity pathEntry : pathEntries) {
            TextView item = new TextView(this);
            item.setMaxLines(2);
            item.setTextSize(18);
            Drawable drawable = getResources().getDrawable(R.drawable.file_folder_indecator);
            // Bounds are required for setCompoundDrawables to draw the marker; the left edge sits
            // 5 pixels in from the drawable's origin.
            drawable.setBounds(5, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            item.setCompoundDrawables(null, null, drawable, null);
            item.setGravity(Gravity.CENTER);
            item.setTag(pathEntry.getItemPath());
            item.setBackgroundResource(R.color.white_text_color);
            item.setText(pathEntry.getItemName());
            item.setPadding(10, 0, 10, 0);
            infoContainer.addView(item);
            
            item.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String targetPath = (String) v.getTag();
					if (targetPath != null) {
					    currentFiles.clear();
					    currentFiles=listVisibleDirectories(new File(targetPath));
					    adapter.setFiles(currentFiles);
					    updatePath(targetPath);
					    selectedPath = targetPath;
					    currentPath = new File(targetPath).getParent();
					}
				}
            });
        }
    }

	/**
	 * The first crumb always points at basePath with the phone storage label; segments that
	 * basePath does not contain follow as further crumbs.
	 */
	public void updatePath(String path) {
        pathEntries.clear();
        SafeboxEntity item = new SafeboxEntity();
        item.setItemPath(basePath);
        item.setItemName(getResources().getString(R.string.str_Phone_SD));
        pathEntries.add(item);
        path.replace(UserSafeboxUtil.getStoragePath(), "");

        if (path != null && !path.equals("")) {
            // Example with basePath "/storage/emulated/0" and path
            // "/storage/emulated/0/DCIM/Camera": the pieces after the empty first one are
            // "storage", "emulated", "0", "DCIM" and "Camera"; the first three occur in basePath
            // and are skipped, and "DCIM" gets "/storage/emulated/0/DCIM" and "Camera" gets
            // "/storage/emulated/0/DCIM/Camera".
            String[] paths = path.split("/");
            String crumbPath = "";
            for (int i = 1; i < paths.length; i++) {
                crumbPath = crumbPath + "/" + paths[i];
                // This is a substring test, so a segment such as "emu" is left out of the crumbs
                // too, though crumbPath still grows by it.
                if (!basePath.contains(paths[i])) {
                    item = new SafeboxEntity();
                    item.setItemName(paths[i]);
                    // The crumb path is the path's segments up to and including this one.
                    item.setItemPath(crumbPath);
                    pathEntries.add(item);
                }
            }
        }

        rebuildPathViews();
    }
	
	// 恢复按钮和返回按钮点击事件
	public OnClickListener clickListener = new OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();

			switch (id) {
			case R.id.title_left:
				//返回上一级目录
				goUp();
				break;

			case R.id.btn_restore_file:
				String path;

				// Nothing opened yet means selectedPath is empty, and the storage path itself is
				// returned.
				if (selectedPath.equals("")) {
				    path = UserSafeboxUtil.getStoragePath();
				} else {
				    path = selectedPath;
				}
				
				Intent intent = new Intent();
				//设置路径的参数，返回给开启该界面的页面
				intent.putExtra("paths", path);
				setResult(RESULT_OK, intent);				
				finish();
				break;

			default:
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
		listView = (ListView)contentView.findViewById(R.id.lvlocalrestore);
		adapter = new FileAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		
		leftButton = (ImageButton) contentView.findViewById(R.id.title_left);
		titleView = (TextView) contentView.findViewById(R.id.title_center);
		rightButton = (ImageButton) contentView.findViewById(R.id.title_right);
		restoreButton=(Button) contentView.findViewById(R.id.btn_restore_file);
		
		//设置界面标题
		titleView.setText(getResources().getString(R.string.str_decrypt_to));
		//隐藏右边按钮
		rightButton.setVisibility(View.GONE);
		
		restoreButton.setOnClickListener(clickListener);
		leftButton.setOnClickListener(clickListener);
		
		// File normalizes the storage path, for example by removing a trailing slash; all crumbs
		// and goUp's stopping point come from this value.
		basePath = new File(UserSafeboxUtil.getStoragePath()).getPath();
		currentFiles = listVisibleDirectories(new File(basePath));
		
		// When exactly one visible subfolder is found, basePath becomes the unnormalized storage
		// path and that folder is listed again.
		if(currentFiles.size()==1){
			basePath=UserSafeboxUtil.getStoragePath();
			currentFiles = listVisibleDirectories(new File(basePath));
		}
		
		// Equal at start, so pressing back before opening any folder finishes the screen.
		currentPath = new File(basePath).getParent();
		rootParentPath = new File(basePath).getParent();
		adapter.setFiles(currentFiles);

        // Found through the activity rather than contentView, and it must be set before
        // rebuildPathViews runs below.
        infoContainer = (ViewGroup) findViewById(R.id.viewgroup_info_viewGroup);

        infoContainer.setBackgroundResource(R.color.white_text_color);
        
        SafeboxEntity item = new SafeboxEntity();
        item.setItemPath(basePath);
        item.setItemName(getResources().getString(R.string.str_Phone_SD));
        pathEntries.add(item);
        rebuildPathViews();
	}

}

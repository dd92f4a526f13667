/*
 * Lets the user pick document files from the device's media store and returns their paths to the
 * calling activity, optionally with a target safebox folder. A LoadFilesTask runs loadEntities off
 * the main thread, which calls queryFilePaths and getFileType, then hands the resulting list to
 * the adapter. The entities field is shared by the list, the select-all toggle, refreshCheckState
 * and all three result paths, and each of them treats an entity's check flag as the selection.
 * When the "selectbox" extra is true, moving first asks for a destination via showPopWindow or the
 * new-folder dialog, and only then finishes with both "paths" and "topath".
 */
package com.jalnedex.activity.safebox.doc;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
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

import android.os.AsyncTask;
import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.adapter.SelectPopupAdapter;
import com.jalnedex.adapter.SafeboxEntityAdapter;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.util.UserSafeboxUtil.SafeType;
import com.jalnedex.util.LoadingDialogUtil;
import com.jalnedex.util.ResultCallback;
import com.jalnedex.view.SafeboxDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class DocSelectorActivity extends BaseNetActivity
{

	private TextView titleCenter;
	private ImageButton titleLeft, titleRight;
	private LinearLayout checkAllLayout, addLayout;
	private ListView listView;
	private Button moveButton;
	private ImageView checkAllImage, emptyImage;
	private TextView emptyText;
	private SafeboxEntityAdapter adapter;
	/**
	 * Backs the list view: onItemClick indexes this list by row position, so it must be the same
	 * list passed to the adapter.
	 */
	private ArrayList<SafeboxEntity> entities = new ArrayList<SafeboxEntity>();
	private SafeboxDialog newFileDialog;
	/**
	 * Absolute paths already turned into entities; it is never cleared, so a path appears at most
	 * once even if loadEntities runs again.
	 */
	private ArrayList<String> addedPaths = new ArrayList<String>();
	/**
	 * Select-all state, flipped by the check-all row and recomputed by refreshCheckState after
	 * each change.
	 */
	private boolean allChecked = false;
	/**
	 * Folders shown in the destination popup, refilled each time showPopWindow runs.
	 */
	private List<SafeboxEntity> boxEntities = new ArrayList<SafeboxEntity>();
	private Dialog popDialog;
	/**
	 * Read from the "selectbox" intent extra in onCreateView; when true, moving asks for a
	 * destination folder before returning.
	 */
	public boolean selectBox = false;
	/**
	 * Created when progress 0 is published and dismissed when progress 100 arrives, so it covers
	 * the whole scan.
	 */
	private Dialog loadingDialog = null;
	
	//文件类型
  //Documents return 0, APKs 1, archives 2, anything else -1
  public static int getFileType(String path){
    // Lower-casing first makes the checks case-insensitive, e.g. "Report.PDF" gives 0.
    path = path.toLowerCase();
    // This runs before the extension checks, so any path containing ".jalnedex" anywhere is
    // rejected even when it ends in ".pdf".
    if(path.contains(".jalnedex")) return -1;
    if(path.endsWith(".doc")
        ||path.endsWith(".docx")
        ||path.endsWith(".xls")
        ||path.endsWith(".xlsx")
        ||path.endsWith(".ppt")
        ||path.endsWith(".pptx")
        ||path.endsWith(".txt")
        ||path.endsWith(".wps")
        ||path.endsWith(".pdf")
        ||path.endsWith(".xml")) return 0;
    if(path.endsWith(".apk")) return 1;
    if(path.endsWith(".zip") 
        || path.endsWith(".rar") 
        || path.endsWith(".tar") 
        || path.endsWith(".gz")) return 2;
    return -1;
  }
	
  /**
   * Scans every file the media store lists on external storage and keeps those whose getFileType
   * equals type and that still exist on disk.
   */
  private static ArrayList<String> queryFilePaths(Context context, int type){
    ContentResolver resolver = context.getContentResolver();
    ArrayList<String> filepaths = new ArrayList<String>();
    Cursor cursor = null;
    try{
      String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE};
      // No selection or sort is passed, so every row is read and the type filter runs here in
      // Java, one row at a time.
      cursor = resolver.query(MediaStore.Files.getContentUri("external"), projection, null,null,null);
      int dataIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
      int sizeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
      String filePath;
      File f;
      while(cursor.moveToNext()){
        filePath = cursor.getString(dataIndex);
        if(getFileType(filePath) == type){
          f = new File(filePath);
          if(f.exists()){
            @SuppressWarnings("unused")
            long filesize = cursor.getLong(sizeIndex);
            filepaths.add(filePath);
          }
        }
      }
    }catch(Exception e){
      e.printStackTrace();
    }
    finally{
      // Runs on every path out of the try, so the cursor is closed even when the scan stops
      // partway.
      if(cursor != null) cursor.close();
    }
    return filepaths;
  }
  
	/**
	 * Moves the media-store scan off the main thread; progress 0 and 100 open and close the
	 * loading dialog, since onProgressUpdate runs on the UI thread.
	 */
	public class LoadFilesTask extends AsyncTask<Object, Object, Object>{

		@Override
		protected Object doInBackground(Object... params) {
			publishProgress(0);
			ArrayList<SafeboxEntity> entities = loadEntities();
			publishProgress(100);
			return entities;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Replaces the entities field with the new list, so the selection handlers see only
			// this result.
			entities = (ArrayList<SafeboxEntity>) result;
			addLayout.setVisibility(View.VISIBLE);
			// The add bar stays hidden when nothing was found, leaving the list's empty view on
			// screen.
			if(entities.size() == 0)
			  addLayout.setVisibility(View.GONE);
			adapter.setEntities(entities);
			listView.setAdapter(adapter);
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			if(((Integer)values[0]).intValue()==0){
				loadingDialog = LoadingDialogUtil.createMessageDialog(DocSelectorActivity.this, getString(R.string.dl_waiting));
				loadingDialog.show();
			}
			else{
				if(loadingDialog != null){
					loadingDialog.dismiss();
				}
			}
		} 

	}

	/**
	 * Turns each document path from queryFilePaths (type 0) into an entity with file name and
	 * absolute path, skipping files that vanished since the query and paths already in addedPaths.
	 */
	public ArrayList<SafeboxEntity> loadEntities() {
		ArrayList<SafeboxEntity> entities = new ArrayList<SafeboxEntity>();
		ArrayList<String> paths = queryFilePaths(getBaseContext(), 0);
		for(String filepath : paths){
		  File f = new File(filepath);
	     SafeboxEntity entity = new SafeboxEntity();
	     if(f.exists()){
	       if(!addedPaths.contains(f.getAbsolutePath())){
	         entity.setItemName(f.getName());
	         entity.setItemPath(f.getAbsolutePath());
	         entities.add(entity);
	         addedPaths.add(f.getAbsolutePath());
	       }
	     }
		}
		return entities;
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_universal_file_selector_listview;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lv_checked:
				// Each tap inverts the current state and applies it to every entity, so a partly
				// checked list becomes fully checked.
				allChecked = !allChecked;
				int check_image = R.drawable.checkbox_all_checked;
				if (!allChecked) {
					check_image = R.drawable.checkbox_all_unchecked;
				}
				checkAllImage.setBackgroundResource(check_image);
				for (SafeboxEntity entity : entities) {
					if (allChecked) {
						entity.setItemIsCheck(true);
					} else {
						entity.setItemIsCheck(false);
					}
				}
				adapter.setEntities(entities);
				// Recomputes the count from the entities, which also updates the move button
				// label.
				refreshCheckState();
				break;
			case R.id.addtosafebox:
				MobclickAgent.onEvent(getBaseContext(), "document_movetobox");
				ArrayList<String> paths = new ArrayList<String>();
				String path = null;
				// Only checked entities with a path are collected; if none are checked, a toast is
				// shown and nothing else happens.
				for (SafeboxEntity entity : entities) {
					path = entity.getItemPath();
					if (path != null && !entity.equals("") && entity.isItemIsCheck()) {
					  paths.add(path);
					}
				}
				if (paths.size() <= 0) {
					showToast(getResources().getString(R.string.str_Please_select_doc));
					return;
				}
				// Destination mode: the popup decides where files go, and its item listener or the
				// new-folder callback sets the result.
				if(selectBox){
					showPopWindow(v);
					return;
				}
				Intent intent = new Intent();
				intent.putStringArrayListExtra("paths", paths);
				setResult(RESULT_OK, intent);
				// falls through to finish
			case R.id.title_left:
				finish();
				break;
			case R.id.safebox_newfile_btn:
				// Reached from the popup's new-folder button; the entity carries the DOCS root
				// path as the parent for the folder to create.
				SafeboxEntity entity = new SafeboxEntity();
				entity.setItemPath(UserSafeboxUtil.getTypePath(SafeType.DOCS));
				newFileDialog.showCreateDialog(SafeType.DOCS,entity);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Counts checked entities and sets the select-all image to checked only when every entity is
	 * checked. For example, with 3 entities and 2 checked, allChecked becomes false and the button
	 * reads the move text plus "（2）". An empty list gives 0 == 0, which counts as all checked.
	 */
	private void refreshCheckState() {
		int checked = 0;
		for (SafeboxEntity entity : entities) {
			String path = entity.getItemPath();
			if (path != null && !entity.equals("") && entity.isItemIsCheck()) {
				checked++;
			}
		}
		if (checked == entities.size()) {
			allChecked = true;
			checkAllImage.setBackgroundResource(R.drawable.checkbox_all_checked);
		} else {
			allChecked = false;
			checkAllImage.setBackgroundResource(R.drawable.checkbox_all_unchecked);
		}
		moveButton.setText(getResources().getString(R.string.str_move_to_safe) + "（" + checked + "）");
	}

	@Override
	protected void onCreateView(View view) {
		titleLeft = (ImageButton) findViewById(R.id.title_left);
		titleCenter = (TextView) findViewById(R.id.title_center);
		titleRight = (ImageButton) findViewById(R.id.title_right);
		titleRight.setVisibility(View.GONE);
		titleCenter.setText(getResources().getString(R.string.str_choose_secret_doc));
		titleLeft.setOnClickListener(clickListener);

		addLayout = (LinearLayout) findViewById(R.id.selector_add_linearlayout);
		listView = (ListView) findViewById(R.id.list_view);
		moveButton = (Button) findViewById(R.id.addtosafebox);
		checkAllLayout = (LinearLayout) findViewById(R.id.lv_checked);
		checkAllImage = (ImageView) findViewById(R.id.img_checked);
		moveButton.setOnClickListener(clickListener);
		checkAllLayout.setOnClickListener(clickListener);
		// Read before the task starts so the mode is known before the user can press move.
		selectBox = getIntent().getBooleanExtra("selectbox", false);
		adapter = new SafeboxEntityAdapter();
		adapter.setSafeType(SafeType.DOCS);
		// onPostExecute is posted to the main thread, so it cannot run before onCreateView returns
		// and the listeners below are set.
		LoadFilesTask loadFilesTask = new LoadFilesTask();
		loadFilesTask.execute();

		// EmptyView
		listView.setEmptyView(findViewById(R.id.emptylistview));
		emptyImage = (ImageView) findViewById(R.id.img_no_img);
		emptyText = (TextView) findViewById(R.id.textview_no_tv);
		emptyImage.setImageResource(R.drawable.ic_no_doc);
		emptyText.setText(getResources().getString(R.string.ysx_ui_no_document));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				SafeboxEntity entity = entities.get(position);
				entity.setItemIsCheck(!entity.isItemIsCheck());
				((SafeboxEntityAdapter.SafeboxViewHolder) view.getTag()).checkBox.setChecked(entity.isItemIsCheck());
				refreshCheckState();
			}
		});

		newFileDialog = new SafeboxDialog(this, new ResultCallback() {

			@Override
			public void onFinished() {
				
			}
			
			@Override
			public void onResult(String outputPath) {

				ArrayList<String> paths = new ArrayList<String>();
				String path = null;
			    for (SafeboxEntity entity : entities) {
			      path = entity.getItemPath();
					if (path != null && !entity.equals("") && entity.isItemIsCheck()) {
					  paths.add(path);
					}
			    }
			    if(paths.size()>0){
			      Intent intent = new Intent();
			      intent.putStringArrayListExtra("paths", paths);
			      intent.putExtra("topath",outputPath);
			      setResult(RESULT_OK, intent);
			      finish();
			    }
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
  
	/**
	 * Shows a centred dialog listing the DOCS safebox folders, plus a new-folder button that goes
	 * through clickListener to the create dialog.
	 */
	public void showPopWindow(View v) {
		View popcontent = LayoutInflater.from(getBaseContext()).inflate(R.layout.pop_safebox_addfile_list, null);
		Button newFile = (Button) popcontent.findViewById(R.id.safebox_newfile_btn);
		ListView addlistview = (ListView) popcontent.findViewById(R.id.safebox_add_view);
		SelectPopupAdapter adapter = new SelectPopupAdapter(getBaseContext());
		boxEntities.clear();
		boxEntities.addAll(UserSafeboxUtil.listTypeFolders(SafeType.DOCS));
		adapter.setItems(boxEntities);
		addlistview.setAdapter(adapter);
		newFile.setText(getString(R.string.ysx_ui_new_doc));
		newFile.setOnClickListener(clickListener);
		addlistview.setOnItemClickListener(popItemListener);
		popDialog = new Dialog(this);
		popDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popDialog.setContentView(popcontent);
		popDialog.setCanceledOnTouchOutside(true);
		final Window window = popDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.CustomDialog);
		popDialog.setCanceledOnTouchOutside(false);
		popDialog.show();
	}
	
	private AdapterView.OnItemClickListener popItemListener = new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
	      if (popDialog != null) {
	        popDialog.dismiss();
	      }
	      ArrayList<String> paths = new ArrayList<String>();
		   String path = null;
		    for (SafeboxEntity entity : entities) {
		      path = entity.getItemPath();
				if (path != null && !entity.equals("") && entity.isItemIsCheck()) {
				  paths.add(path);
				}
		    }
		    if(paths.size()>0){
		      Intent data = new Intent();
		      data.putStringArrayListExtra("paths", paths);
		      // position is an index into a fresh folder listing, so it relies on the same order
		      // as the listing shown in the popup.
		      data.putExtra("topath", UserSafeboxUtil.listTypeFolders(SafeType.DOCS).get(position).getItemPath());
		      setResult(RESULT_OK, data);
		      finish();
		    }
	    }
	};

	
}

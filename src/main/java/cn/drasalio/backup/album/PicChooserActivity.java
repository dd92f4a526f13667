/*
 * Lets the user choose which image folders on external storage to back up. On creation it opens
 * the account's preferences, sets up the action bar and grid, then, if storage is mounted, queries
 * MediaStore for JPEG and PNG images, builds one ImagesFolder per parent directory, and restores
 * each folder's checked flag from PhotoBackUpDBUtil. The activity and PicChooserAdapter share the
 * mImageFolders list: taps flip a folder's flag in it, and SetConfirmState recounts checked
 * folders to label and enable the confirm button. Confirming saves the list to the database,
 * stores the checked paths in AppConfig.BackupConfig and finishes with RESULT_CODE_MULTI_PIC_DIR.
 */
package cn.drasalio.backup.album;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.config.AppConfig;
import cn.drasalio.android.filebrowser.activity.MediaFileUtil;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.TextActionBarItem;

import com.jalnedex.R;
import com.jalnedex.backup.db.PhotoBackUpDBUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PicChooserActivity extends BasicActivity implements View.OnClickListener {

	private ActionBar mActionBar;
	
	public static final String	TAG = "PicChooserActivity";
	
	/**
	 * 图片文件夹列表
	 */
	private List<ImagesFolder> mImageFolders = new ArrayList<ImagesFolder>();
	
	private PicChooserAdapter mAdapter;
	private GridView mGridPicDirList;
	/**
	 * Directory paths already turned into a folder entry, so each directory appears once however
	 * many images it holds; it is set to null once a scan finishes.
	 */
	private HashSet<String> mDirPaths = new HashSet<String>();
	/**
	 * pref is the app-wide "preferences" file; UserPref is the file named by pref's
	 * "chivalrous_num" value and holds the backup-on flag.
	 */
	private SharedPreferences UserPref,pref;
	private Button mBtnPicConfirm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDefaultData();
		initActionBar();
		initUIView();
		refreshUIView();
	}

	@Override
	public boolean onHandleLeftActionBarItemClick(int position) {
		finish();
		return true;
	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		return false;
	}

	@Override
	public int getContentViewID() {
		return R.layout.yun_activity_picchooser;
	}

	@Override
	public ActionBar.Type getActionBarType() {
		return ActionBar.Type.Back;
	}

	@Override
	public int getNeedServiceType() {
		// The needed services are combined as a bitwise OR of flags.
		return ACCOUNT_SERVICE | ACTION_SERVICE | TRANSPORT_SERVICE;
	}
	
	/**
	 * 获取图片
	 */
	private List<ImagesFolder> getImages() {
		List<ImagesFolder> tmpImageFolders = new ArrayList<ImagesFolder>();
		// 扫描jpeg与png图片
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// Rows come sorted by date_modified ascending, so the first row seen in a directory, which
		// becomes its cover image, is its oldest-modified JPEG or PNG.
		Cursor mCursor = getContentResolver()
				.query(mImageUri, null,
						"mime_type=? or mime_type=?",
						new String[] { "image/jpeg", "image/png" }, 
						"date_modified");
		
		while (mCursor.moveToNext()) {
			String path = mCursor.getString(mCursor.getColumnIndex("_data"));
			File parentFile = new File(path).getParentFile();
			// Rows whose directory no longer exists on disk are skipped.
			if (!parentFile.exists())
				continue;
			String dirPath = parentFile.getAbsolutePath();
			if (mDirPaths.contains(dirPath)) {
				continue;
			} else {
				mDirPaths.add(dirPath);
			}
			
			ImagesFolder imagesFolder = new ImagesFolder();
			imagesFolder.setDir(dirPath);
			// The display name is the last path segment, e.g. "/sdcard/DCIM/Camera" gives
			// "Camera".
			imagesFolder.setName(dirPath.substring(dirPath.lastIndexOf("/") + 1));
			imagesFolder.setFirstImagePath(path);
			// The count comes from listing the directory, not from the cursor: regular files that
			// are not hidden, do not start with "." and pass MediaFileUtil.isImageFileType.
			int picSize = parentFile.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					File file = new File(dir.getPath() + File.separator + filename);
					return !file.isHidden() && !file.getName().startsWith(".") && file.isFile()
							&& MediaFileUtil.isImageFileType(file.getPath());
				}
			}).length;

			imagesFolder.setCount(picSize);
			tmpImageFolders.add(imagesFolder);
		}
		mCursor.close();
		return tmpImageFolders;
	}

	
	/**
	 * 初始化actionbar
	 */
	private void initActionBar() {
		mActionBar = getSuActionBar();
		mActionBar.setTitle(getResources().getString(
				R.string.title_pic_back_up));
		TextActionBarItem item = mActionBar
				.newActionBarItem(TextActionBarItem.class);
		item.setContentDescription("");
		addActionBarItem(item, 0);
		int i = mActionBar.getChildCount();
	    // Marks the action bar's last child INVISIBLE, which keeps its layout space but draws
	    // nothing.
	    mActionBar.getChildAt(i-1).setVisibility(View.INVISIBLE);
	}
	
	private void initDefaultData() {
		pref = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		UserPref = getSharedPreferences(
				pref.getString("chivalrous_num", null),
				Context.MODE_PRIVATE);
	}
	
	/**
	 * 下面的一些初始化操作。
	 */
	private void initUIView() {
		mGridPicDirList = (GridView) findViewById(R.id.id_gridView);
		mBtnPicConfirm = (Button) findViewById(R.id.btn_confirm_pic_back);
		mAdapter = new PicChooserAdapter(this);
		mGridPicDirList.setAdapter(mAdapter);
		mGridPicDirList.setOnItemClickListener(onItemClickListener);
		mBtnPicConfirm.setOnClickListener(this);
	}


	/**
	 * 刷新ui界面
	 */
	private void refreshUIView() {
		String state = Environment.getExternalStorageState();
		// Without mounted storage it returns before scanning, so the grid stays empty and the
		// confirm button keeps its layout state.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		
		mImageFolders = getImages();
		mDirPaths = null;
		for (int i=0;i<mImageFolders.size();i++) {
			// Each folder takes its saved checked flag from the database by directory path;
			// folders with no saved row start unchecked.
			ImagesFolder imagesFolder = PhotoBackUpDBUtil.getInstance()
						.queryForPath(getBaseContext(), mImageFolders.get(i).getDir());
				if (imagesFolder != null) {
					mImageFolders.get(i).setItemIsCheck(imagesFolder.itemIsCheck);
				} else {
					mImageFolders.get(i).setItemIsCheck(false);
				}
		}
		mAdapter.setDatas(mImageFolders);
		SetConfirmState();

	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		/**
		 * 
		 * viewHodlder 对应viewHolder item点击项
		 * isCheck是否相反。
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The holder is the tag set in PicChooserAdapter.getView; the check box is updated
			// directly instead of rebinding the grid.
			PicChooserAdapter.FileItemViewHolder viewHolder = (PicChooserAdapter.FileItemViewHolder) view.getTag();

			// position indexes mImageFolders directly because the adapter holds this same list
			// instance.
			ImagesFolder imagesFolder = mImageFolders.get(position);
			boolean isCheck = !imagesFolder.isItemIsCheck();
			imagesFolder.setItemIsCheck(isCheck);
			viewHolder.mFileOperationBarIcon.setChecked(isCheck);
			
			//计算选中的文件夹数目
			SetConfirmState();
		}
	};
	
	/**
	 * 返回上一级
	 */
	public void BackToParent() {
		//创建图片备份目录表
		
		UserPref.edit().putBoolean("key_pic_back_state", true).commit();
		// The whole list, checked or not, goes to the database so the next visit can restore every
		// folder's state.
		PhotoBackUpDBUtil.getInstance().createAndupdata(getBaseContext(), mImageFolders);
		// PhonePicBackActivity reads the ticked folders from the account's backup settings, on the
		// folder multi-select result code
		ArrayList<String> dirs = new ArrayList<String>();
		for (ImagesFolder folder : mImageFolders) {
			if (folder.isItemIsCheck()) dirs.add(folder.getDir());
		}
		AppConfig.BackupConfig.setPicBackDirList(dirs);
		Intent intent = new Intent();
		// The intent carries no extras; the chosen folders travel only through
		// AppConfig.BackupConfig.
		setResult(AppConfig.BackupConfig.RESULT_CODE_MULTI_PIC_DIR, intent);
		finish();
	}
	
	//计算共选定了多少个文件夹
	public void SetConfirmState(){
		int countSelected = 0;
		for (int i=0;i<mImageFolders.size();i++) {
			if(mImageFolders.get(i).isItemIsCheck()){
				countSelected++;
			}
			
		}
		// With no folder checked the button is disabled; with three checked it is enabled and
		// pic_back_select_confirm is formatted with 3.
		if (countSelected<1) {
			//备份按钮状态
			mBtnPicConfirm.setEnabled(false);
			mBtnPicConfirm.setText(R.string.pic_back_select_null);
		}else {
			mBtnPicConfirm.setEnabled(true);
			mBtnPicConfirm.setText(getResources().getString(R.string.pic_back_select_confirm, countSelected));
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm_pic_back:
			BackToParent();
			break;

		default:
			break;
		}
		
	}
	
	
	/**
	 * 使用线程扫描sdcard，获取并显示图片文件夹
	 */
	class PicAsyncTask extends AsyncTask<String, String, String> {

		private Context context;

		public PicAsyncTask(PicChooserActivity mainClass) {
			context = mainClass;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// The scan's result is not assigned here, so mImageFolders keeps whatever list it
			// already held.
			getImages();
			mDirPaths = null;
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Runs on the UI thread and repeats refreshUIView's restore of checked flags from the
			// database before rebinding.
			for (int i=0;i<mImageFolders.size();i++) {
				ImagesFolder imagesFolder = PhotoBackUpDBUtil.getInstance()
							.queryForPath(getBaseContext(), mImageFolders.get(i).getDir());
					if (imagesFolder != null) {
						mImageFolders.get(i).setItemIsCheck(imagesFolder.itemIsCheck);
					} else {
						mImageFolders.get(i).setItemIsCheck(false);
					}
			}
			mAdapter.setDatas(mImageFolders);
			SetConfirmState();
		}
	}

}

/*
 * Adds the browser screen's view layer on top of FileBrowserBasicActivity. It moves into and out
 * of folders, shows the top and bottom popup bars used in multi-select, and runs the create,
 * rename and delete dialogs. Folder details come from fileInfoCache, or on a miss from
 * mActionService, whose callback updates currentFolder and then posts the title and list refresh
 * to the UI thread. selectedFile acts as the browsing root: loadRootFolder finds or creates the
 * folder named by the encryption-cloud string, and onBack finishes the activity once currentFolder
 * is that root. onPreRefresh runs before loads, deletes, renames and named folder creation, and
 * the error overrides call onPostRefresh.
 */
package com.jalnedex.cloud.browser;

import android.os.RemoteException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.collection.LongSparseArray;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.Result;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.utils.StringUtil;

import com.jalnedex.R;
import com.jalnedex.cloud.icon.EmojiUtil;
import com.jalnedex.cloud.widget.ConfirmDialog;
import com.jalnedex.cloud.widget.PickNameDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FileBrowserBasicViewActivity extends
		FileBrowserBasicActivity {
	
	/**
	 * Folder details keyed by fid and filled by the remote branch of loadFileInfo, so going back
	 * to a folder already seen skips the service call; nothing in this class removes entries.
	 */
	protected LongSparseArray<FileInfo> fileInfoCache = new LongSparseArray<FileInfo>();
	
	/**
	 * 根据父目录的id获取到文件详情信息
	 */
	private void loadFileInfo(long folderGid,long fid){
		// Makes folder fid (in group folderGid) the currentFolder. A cache hit refreshes at once
		// on the calling thread; a miss leaves currentFolder null until the service answers.
		currentFolder = fileInfoCache.get(fid);

		if(currentFolder != null) {
			// At the root (selectedFile) the title shows the top-level string instead of the
			// folder's own name, while the remote branch below always uses the name.
			setTitleText(selectedFile.fid == currentFolder.fid ?getString(R.string.str_top_1_title)
					: currentFolder.name);
			
			onPreRefresh();

            refreshList();
        } else {
			try {
				// The callback only updates currentFolder and the cache directly and posts all
				// view work through runOnUiThread.
				mActionService.getFileInfoByFid(fetchCurrentAccount(), folderGid, fid, new ICallback.Stub() {
					
					@Override
					public void done(Result result) {
						boolean success = result.getError() == null;
						if (success) {
							currentFolder = (FileInfo) result.getResult();
							
							// Cached under the returned folder's own fid, so a later onBack to it
							// takes the cache branch.
							fileInfoCache.put(currentFolder.fid, currentFolder);

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setTitleText(currentFolder.name);

									onPreRefresh();
									refreshList();
								}
							});
						}
						else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showToast("error");
								}
							});
						}
						
					}
				});
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 显示顶部的multiBar
	 * */
	protected void showTopActionBar(View.OnClickListener listener) {
		// Builds a new popup and new view references on every call, so hideTopActionBar only
		// dismisses the most recent bar.
		LayoutInflater inflater=LayoutInflater.from(this);
		LinearLayout contentView =(LinearLayout)inflater.inflate(R.layout.file_bar_top_action,null);
		actionBarTitle = (TextView) contentView.findViewById(R.id.gd_action_bar_title);
		int actualHeight = (int) getResources().getDimension(R.dimen.list_item_height);
		topActionPopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				actualHeight);
		topActionPopup.setAnimationStyle(R.style.AnimTop);
		int[] location = new int[2];
		listView.getLocationOnScreen(location);
		// Places the bar two item-heights above the list's top edge. For example, a list top at
		// y=400 with a 96 px item height puts the bar at y=208.
		topActionPopup.showAtLocation(contentView,
				Gravity.TOP, 0, location[1] - actualHeight * 2);
		multiCancelText = (TextView) contentView
				.findViewById(R.id.btn_multi_cancel);
		multiSelectText = (TextView) contentView
				.findViewById(R.id.btn_multi_select);
		multiCancelText.setOnClickListener(listener);
		multiSelectText.setOnClickListener(listener);
	}
	
	@Override
    public void showError(Result result) {
        // The base class reports the error, then subclasses get onPostRefresh to end their refresh
        // state.
        super.showError(result);
        onPostRefresh();
    }

	/**
	 * 显示底部菜单
	 * */
	protected void showBottomActionBar(View.OnClickListener listener) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		bottomActionLayout = (LinearLayout) layoutInflater
				.inflate(R.layout.file_bar_bottom_action, null);
		int actualHeight = (int) getResources().getDimension(
				R.dimen.list_item_height);
		bottomPopup = new PopupWindow(bottomActionLayout,
				LayoutParams.MATCH_PARENT, actualHeight);
		bottomPopup.setAnimationStyle(R.style.AnimBottom);
		// Anchored to anchorView, so anchorView must be assigned before this runs.
		bottomPopup.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		downloadText = (TextView) bottomActionLayout
				.findViewById(R.id.file_opt_download);
		moveText = (TextView) bottomActionLayout
				.findViewById(R.id.file_opt_move);
		renameText = (TextView) bottomActionLayout
				.findViewById(R.id.file_opt_rename);
		deleteText = (TextView) bottomActionLayout
				.findViewById(R.id.file_opt_delete);
		{
			// The tags give the shared listener a number per action: 1 download, 2 delete, 3 move,
			// 4 rename.
			downloadText.setTag(1);
			renameText.setTag(4);
			deleteText.setTag(2);
			moveText.setTag(3);
			downloadText.setOnClickListener(listener);
			renameText.setOnClickListener(listener);
			deleteText.setOnClickListener(listener);
			moveText.setOnClickListener(listener);
		}
	}
	
	public void setTitleText(String text){
		titleText.setText(text);
	}

	@Override
	protected void stopRefresh() {
		// Hands the adapter a new list copied from fileList, so later changes to fileList reach
		// the adapter only on the next refresh. This is skipped at the top level while no root
		// folder has been chosen.
		synchronized (this) {
			if (selectedFile != null || currentFolder.parent != 0) {
				ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
				fileList.addAll(this.fileList);
				itemAdapter.setItems(fileList);
				itemAdapter.notifyDataSetChanged();
			}
		}
		// Always runs afterwards; loadRootFolder returns at once when selectedFile is already set.
		loadRootFolder();
	}
	
	@Override
	protected void showNoRootDirError() {
		super.showNoRootDirError();
        onPostRefresh();
	}

    @Override
    protected void showNoNetworkError() {
        super.showNoNetworkError();
        onPostRefresh();
    }
	
	
	public void createFolder(){

		// Returns without any message when checkNetworkState reports anything but OK.
		State state = checkNetworkState();
		if (state != State.OK) {
			return;
		}
		final PickNameDialog dialog = createDialog(
				getString(R.string.new_folder),
				getString(R.string.please_input_new_folder_name),
				getString(R.string.new_folder));
		dialog.show();
		dialog.setListener(new PickNameDialog.PickNameListener() {
			@Override
			public void onConfirm() {
				String input = dialog.getInputText();
				
				// A blank name falls back to the default folder name, skipping validation and
				// onPreRefresh.
				if(input == null || input.trim().equals("")){
					input = getString(R.string.new_folder);
				}else{
					// Each rejection returns before dismiss, so the dialog stays open for another
					// try.
					if (EmojiUtil.containsEmoji(input)){
						showToast(getString(R.string.input_contain_emoji));
						
						return;
					}
					
					input = input.trim();
					
					// The trimmed name must come back unchanged from stringFilter; any character
					// it would strip or alter rejects the name.
					if (!input.equals(StringUtil.stringFilter(input))) {
						showToast(getString(R.string.folder_name_input_error));
						return;
					}
					
					onPreRefresh();
				}

				// Passes the name to the one-argument overload, then closes the dialog.
				createFolder(input);
				
				dialog.dismiss();
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
			}

		});
	}

	private PickNameDialog createDialog(String title,String tips,String hint){
		return new PickNameDialog(this, title, tips, hint);
	}
	
	public void renameFile(){
		// Uses whichever entry getFirstSelectedFile returns; updateSelectionUi only enables rename
		// when exactly one file is selected.
		final FileInfo fi = getFirstSelectedFile();
		final PickNameDialog dialog = createDialog(getString(R.string.file_rename),
				getString(R.string.file_rename)+":"+ fi.name, fi.name);
		dialog.show();
		dialog.setListener(new PickNameDialog.PickNameListener() {
			@Override
			public void onConfirm() {
				String input = dialog.getInputText();
				if (input == null || input.trim().equals("")) {
					showToast(getString(R.string.please_input_new_folder_name));
					return;
				}
				input = input.trim();
				if (!input.equals(StringUtil.stringFilter(input))) {
					showToast(getString(R.string.folder_name_input_error));
					return;
				}

				if (EmojiUtil.containsEmoji(input)) {
					showToast(getString(R.string.input_contain_emoji));
					return;
				}
				
				// The suffix is appended after validation, so only the typed base name is checked.
				// For example, if getSuffix returns ".pdf", the input "report" becomes
				// "report.pdf".
				String extension = dialog.getSuffix();
				// 添加文件后缀
				if (extension != null) {
					input += extension;
				}

				onPreRefresh();
				
				try {
					// A file whose exattr JSON has a non-null DEVICE_TYPE gets a toast instead of
					// a rename. A JSON parse error skips the rename, but the dialog is still
					// dismissed.
					JSONObject json = new JSONObject(fi.exattr);
					if(json.isNull("DEVICE_TYPE")) {
						renameFile(fi.fid,input);
					}else {
						showToast(getString(R.string.ysx_cannot_rename));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				dialog.dismiss();
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
			}

		});
	}
	
	
	public void deleteFile(){
		final ConfirmDialog dialog =new ConfirmDialog(this,
				getString(R.string.delete_file), 
				getString(R.string.delete_file_confirm_msg));

		dialog.setListener(new ConfirmDialog.ConfirmListener() {
			
			@Override
			public void onConfirm() {
				// Starts the refresh hook, then deletes whatever selectedFiles holds at confirm
				// time.
				onPreRefresh();

				deleteSelected();
				
				dialog.dismiss();
			}
			
			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Both hooks are empty here so subclasses can override them to react when work starts and
	 * finishes.
	 */
	protected void onPreRefresh() {};

	protected void onPostRefresh() {};

	public void onBack(){
		if (!isNetworkAvailable(getBaseContext())) {
			finish();
		}
		State state = checkNetworkState();
		int compare;
		long lastFidOfCurrent;
		if (state != State.OK) {
			return;
		}
		// No root chosen yet: resets currentFolder to a top-level placeholder with fid, gid and
		// parent 0, then closes the screen.
		if(selectedFile == null){
			currentFolder.fid = 0;
			currentFolder.gid = 0;
			currentFolder.name = getString(R.string.str_top_1_title);
			currentFolder.parent = 0;
			currentFolder.attr = 16;
			backButton.setVisibility(View.VISIBLE);
			setTitleText(getString(R.string.str_top_1_title));
			finish();
			return;
		}
		// Back from the root closes the screen. From a deeper folder it clears the selection and
		// loads currentFolder.parent, from the cache when possible.
		if(selectedFile.fid == currentFolder.fid){
			finish();
			return ;
		}else{
			clearSelection();
			lastFidOfCurrent = selectedFile.fid;
		}
		compare  = selectedFile.fid < currentFolder.parent ? -1 : selectedFile.fid == currentFolder.parent ? 0 : 1;
		backButton.setVisibility(View.VISIBLE);
		loadFileInfo(currentFolder.gid, currentFolder.parent);
	}
	
	
	public void updateSelectionUi() {
		// Enables actions by selection count. With 1 selected all four are enabled; with 3, all
		// but rename; with 0, multi-select mode ends and all four are disabled.
		int size = getSelectedFiles().size();

		String title = getString(R.string.selected_files_size, size);
		actionBarTitle.setText(title);
		if (size > 0) {
			if (size == 1) {
				renameText.setEnabled(true);
			} else {
				renameText.setEnabled(false);
			}
			downloadText.setEnabled(true);
			moveText.setEnabled(true);
			deleteText.setEnabled(true);

		} else {
			exitMultiSelect();
			downloadText.setEnabled(false);
			moveText.setEnabled(false);
			deleteText.setEnabled(false);
			renameText.setEnabled(false);
		}
	}
	
	protected void loadRootFolder() {
			// Once selectedFile is set, this does nothing.
			if(selectedFile!=null){
				return;
			}
			// At the top level, searches the current listing for the root folder.
			if(currentFolder.parent == 0L){
			String encryptionCloudName = getResources().getString(R.string.ysx_encryption_cloud);
			
			if(!fileList.isEmpty()){
				for (int i = 0; i < fileList.size(); i++) {
					FileInfo temp = fileList.get(i);
					
					// Both the localized name and the folder attribute must match; a plain file
					// with that name is skipped.
					if(temp.name.equals(encryptionCloudName) && FileInfo.isFolder(temp.attr)){
						selectedFile = temp;
						
						break;
					}
				}
				
				if(selectedFile != null){
					currentFolder = selectedFile;

					refreshList();
					
					return;
				}
			}
			
			// No such folder: ends the current refresh with onPostRefresh and starts a new one
			// with onPreRefresh before createRootFolder.
			onPostRefresh();
			onPreRefresh();
			
			createRootFolder(encryptionCloudName);
			}else{
				// Inside a subfolder, only the back button is shown.
				backButton.setVisibility(View.VISIBLE);
			}
	}
	
	protected void hideTopActionBar() {
		// Clears the selection even when no top bar was ever shown; the dismiss step is skipped
		// while the popup is still null.
		clearSelection();
		if (topActionPopup != null) {
			topActionPopup.dismiss();
		}
	}
	
	protected void hideBottomActionBar() {
		if (bottomPopup != null) {
			bottomPopup.dismiss();
		}
	}
	
	public void exitMultiSelect() {
		clearSelection();
		setMode(Model.NORMAL);
	}

	public void toggleSelectAll() {

		// The button label stores the toggle state. When it reads the select-none string, a tap
		// clears the selection; otherwise it selects every adapter row and switches the label.
		String selectString = multiSelectText.getText().toString().trim();
		if (selectString.equals(getString(R.string.file_select_null))) {
			clearSelection();
			multiSelectText.setText(R.string.file_select_all);
		} else {
			int count = itemAdapter.getCount();
			for (int i = 0; i < count; i++) {
				FileInfo file = itemAdapter.getFileInfo(i);
				// Keys are the fid as a decimal string; selectFile skips rows that are already
				// selected.
				selectFile(file.fid + "", file);
			}
			multiSelectText.setText(R.string.file_select_null);
		}
		
		updateSelectionUi();
		itemAdapter.notifyDataSetChanged();
	}
	
	public ImageButton backButton;
	public ImageButton menuButton;
	public TextView titleText;
	public TextView multiSelectText;
	public TextView multiCancelText;
	
	public View contentView;
	public View anchorView;
	/**
	 * topActionPopup, actionBarTitle, multiSelectText and multiCancelText are set by
	 * showTopActionBar; bottomPopup, bottomActionLayout and the four action views are set by
	 * showBottomActionBar. Each stays null until its method runs.
	 */
	public PopupWindow topActionPopup;
	public LinearLayout bottomActionLayout;
	public TextView actionBarTitle;
	public PopupWindow bottomPopup;

	// 底部操作栏
	public TextView downloadText;
	public TextView renameText ;
	public TextView deleteText;
	public TextView moveText;
	
}

/*
 * Shows the existing audio files of one bucket, passed in the "imagelist" extra, as a checkable
 * list and returns the checked paths to the caller as "selectImages". onCreateView builds entities
 * from that bucket through getSdAllVideoFile. Row taps and the select-all row flip each
 * SafeboxEntity's check flag, and updateCheckState recounts them to set the select-all icon and
 * the add button label. When the "selectbox" extra is true, the add button first opens a dialog of
 * RECORD safebox folders. Picking a folder there, or creating one through NewFileDialog, adds a
 * "topath" extra to the same result.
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
import com.jalnedex.adapter.DocListAdapter;
import com.jalnedex.adapter.SafeboxListAdapter;
import com.jalnedex.activity.picture.PhotoUpImageBucket;
import com.jalnedex.activity.picture.PhotoUpImageItem;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.ActivityHelper;
import com.jalnedex.util.PathSelectCallback;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.NewFileDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 音频选择器界面
 */
public class AudioSelectorActivity extends BaseNetActivity {

    private ListView listView;
    private DocListAdapter adapter;
    private LinearLayout checkedLayout;
    private ImageView checkedImage;
    private Button addButton;
    private List<PhotoUpImageItem> photoItems;
    private Intent intent;
    private PhotoUpImageBucket bucket;
    private TextView titleCenter;
    private ImageButton leftButton, rightButton;
    /**
     * Backs the list; each entry's own check flag is the selection state, so every collection pass
     * reads the flags from here.
     */
    private ArrayList<SafeboxEntity> entities = new ArrayList<SafeboxEntity>();
    private ActivityHelper helper;
    private Dialog dialog;
    private NewFileDialog newFileDialog;
    /**
     * File names already accepted by getSdAllVideoFile; a later file with the same name in another
     * directory is skipped.
     */
    private ArrayList<String> fileNames = new ArrayList<String>();

    /**
     * Changed only by the select-all row; updateCheckState redraws the icon but leaves this flag
     * as it is, so the next select-all tap acts on this flag.
     */
    private boolean allChecked = false;
    private String comeFrom = "";
    // 判断是不是从保险箱选择文件
    public boolean boxselect = false;
    /**
     * Reused by each showPopWindow call, which clears and refills it from the RECORD safebox list.
     */
    private List<SafeboxEntity> selectedEntities = new ArrayList<>();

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
    protected void onCreateView(View view) {
        intent = getIntent();
        bucket = (PhotoUpImageBucket) intent.getSerializableExtra("imagelist");
        photoItems = bucket.getImageList();
        comeFrom = intent.getStringExtra("comefrom");
        addButton = (Button) findViewById(R.id.addtosafebox);
        // Must run after photoItems is set above, because getSdAllVideoFile iterates photoItems.
        entities = getSdAllVideoFile();
        leftButton = (ImageButton) findViewById(R.id.title_left);
        titleCenter = (TextView) findViewById(R.id.title_center);
        rightButton = (ImageButton) findViewById(R.id.title_right);
        rightButton.setVisibility(View.GONE);
        titleCenter.setText(getResources().getString(R.string.str_choose_secret_audio));
        leftButton.setOnClickListener(this.clickListener);
        listView = (ListView) findViewById(R.id.list_view);
        checkedLayout = (LinearLayout) findViewById(R.id.lv_checked);
        helper = new ActivityHelper(this);
        checkedImage = (ImageView) findViewById(R.id.img_checked);
        addButton.setOnClickListener(clickListener);
        checkedLayout.setOnClickListener(clickListener);
        if (comeFrom != null && comeFrom.equals("CLOUD")) {
            addButton.setText(getString(R.string.encrypt_and_upload_to_cloud));
        }
        boxselect = getIntent().getBooleanExtra("selectbox", false);
        adapter = new DocListAdapter();
        // The RECORD type makes the adapter draw rows for audio entries.
        adapter.setSafeType(UserSafeboxUtil.SafeType.RECORD);
        adapter.setData(entities);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used as an index into entities, the list handed to the adapter
                // above.
                SafeboxEntity entity = entities.get(position);
                entity.setItemIsCheck(!entity.isItemIsCheck());
                ((DocListAdapter.ViewHolder) view.getTag()).checkBox.setChecked(entity.isItemIsCheck());
                updateCheckState();
            }
        });
        // Callback for a newly created folder: returns the checked paths with that folder as
        // "topath"; with nothing checked it does nothing and the screen stays open.
        newFileDialog = new NewFileDialog(this, new PathSelectCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onPathSelected(String path) {
                ArrayList<String> selectImages = new ArrayList<String>();
                for (SafeboxEntity entity : entities) {
                    if ((entity.getItemPath() != null) && !entity.equals("")) {
                        if (entity.isItemIsCheck()) {
                            selectImages.add(entity.getItemPath());
                        }
                    }

                }
                if (selectImages.size() > 0) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("selectImages", selectImages);
                    intent.putExtra("topath", path);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

        });
    }

    /**
     * Shared by the title back button, the add button, the select-all row and the new-folder
     * button inside the popup, so case ids from both layouts meet here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    finish();
                    break;
                case R.id.addtosafebox:
                    // Collects the checked entries with a non-null path, in list order.
                    ArrayList<String> selectImages = new ArrayList<String>();
                    for (SafeboxEntity entity : entities) {
                        if ((entity.getItemPath() != null) && !entity.equals("")) {
                            if (entity.isItemIsCheck()) {
                                selectImages.add(entity.getItemPath());
                            }
                        }

                    }
                    if (selectImages.size() > 0) {
                        // In safebox mode the return keeps the screen open until a folder is
                        // chosen in the popup or created in NewFileDialog.
                        if (boxselect) {
                            showPopWindow(v);
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("selectImages", selectImages);
                        setResult(RESULT_OK, intent);
                    } else {
                        // With nothing checked the toast is shown and the early return skips
                        // finish.
                        showToast(getResources().getString(R.string.str_Please_select_audio));
                        return;
                    }
                    finish();
                    break;
                case R.id.lv_checked:
                    allChecked = !allChecked;
                    if (allChecked) {
                    	checkedImage.setBackgroundResource(R.drawable.checkbox_all_checked);
                    } else {
                    	checkedImage.setBackgroundResource(R.drawable.checkbox_all_unchecked);
                    }
                    for (SafeboxEntity entity : entities) {
                        if (allChecked) {
                            entity.setItemIsCheck(true);
                        } else {
                            entity.setItemIsCheck(false);
                        }
                    }
                    // Passing the same list again makes the adapter redraw every row with the new
                    // flags.
                    adapter.setData(entities);
                    updateCheckState();
                    break;
                // This button exists only in the popup layout; the dialog gets an entity whose
                // path is the RECORD root.
                case R.id.safebox_newfile_btn:
                    SafeboxEntity entity = new SafeboxEntity();
                    entity.setItemPath(UserSafeboxUtil.getRootPath(UserSafeboxUtil.SafeType.RECORD));
                    newFileDialog.show(UserSafeboxUtil.SafeType.RECORD, entity);
                    
                    break;
            }
        }
    };

    /**
     * Counts checked entries with a non-null path. The icon shows all-checked only when that count
     * equals entities.size(). Example: 4 entries with 4 checked give the all-checked icon and a
     * label ending "（4）". With 2 checked the icon is unchecked and the label ends "（2）". An empty
     * list gives 0 == 0, which also shows the all-checked icon.
     */
    private void updateCheckState() {
        int count = 0;
        for (SafeboxEntity entity : entities) {
            if ((entity.getItemPath() != null) && !entity.equals("")) {
                if (entity.isItemIsCheck()) {
                    count++;
                }
            }

        }
        if (count == entities.size()) {         
        	checkedImage.setBackgroundResource(R.drawable.checkbox_all_checked);
        } else {
        	checkedImage.setBackgroundResource(R.drawable.checkbox_all_unchecked);
        }
        // Cloud callers get the upload label; every other caller gets the move-to-safebox label.
        if (comeFrom != null && comeFrom.equals("CLOUD")) {
            	addButton.setText(getResources().getString(R.string.str_Encryption_upload_cloud) + "（" + count + "）");
            } else {
            	addButton.setText(getResources().getString(R.string.str_Encryption_Move_safebox) + "（" + count + "）");
            }
    }

    /**
     * Turns photoItems into entities, keeping only files that exist on disk and only the first
     * file of each name. Example: /a/x.mp3 then /b/x.mp3 yields only /a/x.mp3. Names are added to
     * the fileNames field, so a second call would skip every file the first call accepted.
     */
    public ArrayList<SafeboxEntity> getSdAllVideoFile() {
        ArrayList<SafeboxEntity> files = new ArrayList<SafeboxEntity>();
        for (PhotoUpImageItem item : photoItems) {
            File file = new File(item.getImagePath());
            SafeboxEntity entity = new SafeboxEntity();
            if (file.exists()) {
                if (!fileNames.contains(file.getName())) {
                    entity.setItemName(file.getName());
                    entity.setItemPath(file.getAbsolutePath());
                    files.add(entity);
                    fileNames.add(file.getName());
                }
            }
        }
        return files;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses and resumes the analytics session together with the activity lifecycle.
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
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// The popup is closed before the result is built, because finish follows at once.
        	if(dialog!=null){
				dialog.dismiss();
        	}
            ArrayList<String> selectImages = new ArrayList<String>();
            for (SafeboxEntity entity : entities) {
                if ((entity.getItemPath() != null) && !entity.equals("")) {
                    if (entity.isItemIsCheck()) {
                        selectImages.add(entity.getItemPath());
                    }
                }

            }
            if (selectImages.size() > 0) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("selectImages", selectImages);
                // The position matches the order showPopWindow used to fill the popup, taken from
                // the same getSafeboxList(RECORD) call.
                intent.putExtra("topath", UserSafeboxUtil.getSafeboxList(UserSafeboxUtil.SafeType.RECORD).get(position).getItemPath());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    public void showPopWindow(View v) {
        // A new popup view and dialog are built on every call; the dialog field keeps only the
        // latest one for itemClickListener to dismiss.
        View popWindow = LayoutInflater.from(getBaseContext()).inflate(R.layout.pop_safebox_addfile_list, null);
        ListView lv = (ListView) popWindow.findViewById(R.id.safebox_add_view);
        Button newBtn = (Button) popWindow.findViewById(R.id.safebox_newfile_btn);
        SafeboxListAdapter mAdapter = new SafeboxListAdapter(getBaseContext());
        selectedEntities.clear();
        selectedEntities.addAll(UserSafeboxUtil.getSafeboxList(UserSafeboxUtil.SafeType.RECORD));
        mAdapter.setData(selectedEntities);
        lv.setAdapter(mAdapter);
        newBtn.setText(getString(R.string.ysx_ui_new_audio));
        // Routes the new-folder button to the shared clickListener case for safebox_newfile_btn.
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

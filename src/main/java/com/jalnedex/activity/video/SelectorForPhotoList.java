/*
 * Lets the user tick videos from one bucket, shown in a sticky-header grid grouped by time, and
 * returns the chosen file paths to the caller. onCreateView reads the bucket from the "imagelist"
 * extra, sorts its items by time and gives each distinct time a section id for the grid's headers.
 * Cell taps, header taps and the select-all row all change the selected flag on the shared items
 * list, and refreshSelectionUi then recounts those flags for the icon and the button label.
 * Confirming rebuilds selectedPaths from those flags and either finishes with RESULT_OK or, when
 * the "selectbox" extra is set, first asks for a target safebox folder, which is returned as
 * "topath".
 */
package com.jalnedex.activity.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.adapter.PhotoGridAdapter2;
import com.jalnedex.adapter.SafeboxListAdapter;
import com.jalnedex.activity.picture.ItemTimeComparator;
import com.jalnedex.activity.picture.PhotoUpImageBucket;
import com.jalnedex.activity.picture.PhotoUpImageItem;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.PathSelectCallback;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.NewFileDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class SelectorForPhotoList extends BaseNetActivity {

    private ImageButton leftButton;
    private TextView titleCenter;
    private ImageButton rightButton;
    private PhotoGridAdapter2 adapter;
    private List<PhotoUpImageItem> items;
    private StickyGridHeadersGridView gridView;
    /**
     * Static, so it is shared by all instances and keeps counting across openings of this screen
     * in the same process. Section ids stay distinct but do not restart at 1.
     */
    private static int nextSectionId = 1;
    private PhotoUpImageBucket bucket;
    private Intent intent;
    /**
     * Rebuilt from the items' selected flags each time a result is sent, and it is the only list
     * put into the result intent.
     */
    private ArrayList<String> selectedPaths;
    private ImageView selectAllIcon;
    private LinearLayout selectAllLayout;
    private boolean allSelected = false;
    /**
     * Maps an item's time string to its section id. It is filled once in onCreateView, so every
     * item with the same time shares one header.
     */
    private Map<String, Integer> sectionByTime = new HashMap<String, Integer>();
    private PhotoUpImageItem currentItem;
    private Button addToSafeboxBtn;
    private NewFileDialog mNewFileDialog;
    private String comeFrom = "";
    /**
     * Read from the "selectbox" extra. When true, confirming opens the safebox picker instead of
     * finishing at once.
     */
    public boolean boxselect = false;

    // 这是当前用户的安全箱列表
    private List<SafeboxEntity> safeboxList = new ArrayList<SafeboxEntity>();

    @Override
    protected int getContentView() {
        return R.layout.activity_addpicture_list_groupbytime;
    }

    @Override
    protected void onCreateView(View view) {
        leftButton = (ImageButton) view.findViewById(R.id.title_left);
        titleCenter = (TextView) view.findViewById(R.id.title_center);
        rightButton = (ImageButton) view.findViewById(R.id.title_right);
        gridView = (StickyGridHeadersGridView) view.findViewById(R.id.stickyGridView);
        selectAllIcon = (ImageView)findViewById(R.id.img_checked);
        selectAllLayout = (LinearLayout)findViewById(R.id.lv_checked);
        addToSafeboxBtn = (Button)findViewById(R.id.addtosafebox);

        // 设置头部
        titleCenter.setText(this.getResources().getString(R.string.str_choose_secret_video));
        leftButton.setOnClickListener(clickListener);
        selectAllLayout.setOnClickListener(clickListener);
        addToSafeboxBtn.setOnClickListener(clickListener);
        rightButton.setVisibility(View.GONE);
        selectedPaths = new ArrayList<String>();

        // 初始化传递过来的数据，包括时间等
        intent = getIntent();
        // The caller must pass a PhotoUpImageBucket under "imagelist". Without it bucket is null
        // and the next line throws.
        bucket = (PhotoUpImageBucket) intent.getSerializableExtra("imagelist");
        items = bucket.getImageList();
        // A comefrom value of "CLOUD" switches the button label here and in refreshSelectionUi.
        // Null or any other value keeps the safebox label.
        comeFrom = intent.getStringExtra("comefrom");
        if (comeFrom!=null && comeFrom.equals("CLOUD") ){
            addToSafeboxBtn.setText(getString(R.string.encrypt_and_upload_to_cloud));
        }

        boxselect = getIntent().getBooleanExtra("selectbox",false);

        // Sort the items by time, then give every distinct time its own section id
        Collections.sort(items, new ItemTimeComparator());
        ListIterator<PhotoUpImageItem> iter = items.listIterator();

        while (iter.hasNext()) {
            PhotoUpImageItem currentItem = iter.next();
            String time = currentItem.getTime();
            if (!sectionByTime.containsKey(time)) {
                currentItem.setSection(nextSectionId);
                sectionByTime.put(time, nextSectionId);
                nextSectionId++;
            } else {
                currentItem.setSection(sectionByTime.get(time));
            }
        }

        adapter = new PhotoGridAdapter2(this, items, gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Toggles the cell's own checkbox and copies its new state to the item at the same
                // position, so the grid position must match the index into items.
                CheckBox cb = (CheckBox) view.findViewById(R.id.cbItem);
                cb.setChecked(!cb.isChecked());
                currentItem = items.get(position);
                currentItem.setSelected(cb.isChecked());
                adapter.notifyDataSetChanged();
                refreshSelectionUi();
            }
        });
        gridView.setOnHeaderClickListener(new StickyGridHeadersGridView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(AdapterView<?> parent, View view, long id) {
                // The header's text is matched against each item's time, and every match gets the
                // header checkbox's new state, so a header acts as select-all for its group.
                TextView tv = (TextView) view.findViewById(R.id.grid_view_header_textview);
                CheckBox cb = (CheckBox) view.findViewById(R.id.grid_view_header_checkbox);
                cb.setChecked(!cb.isChecked());
                for (PhotoUpImageItem item : items) {
                    if (item.getTime().equals(tv.getText().toString())) {
                        item.setSelected(cb.isChecked());
                    }
                }
                adapter.notifyDataSetChanged();
                refreshSelectionUi();
            }
        });


        // 新建文件夹
        mNewFileDialog = new NewFileDialog(this, new PathSelectCallback() {
            @Override
            public void onPathSelected(String path) {
                selectedPaths.clear();

                for (int index = 0; index < items.size(); index++) {
                    currentItem = items.get(index);
                    // The contains check drops repeated paths, so two items pointing at one file
                    // yield one entry.
                    if (currentItem.isSelected() && !selectedPaths.contains(currentItem.getImagePath())) {
                        selectedPaths.add((currentItem.getImagePath()));
                    }
                }

                // With nothing selected the dialog result is ignored and the screen stays open.
                if (selectedPaths.size() > 0) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("selectImages", selectedPaths);
                    intent.putExtra("topath",path);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Handles the back button, the select-all row, the confirm button and the popup's new-folder
     * button, which reuses this listener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.title_left:{
                    finish();
                }break;

                case R.id.title_right:{

                }break;


                case R.id.addtosafebox:{
                    selectedPaths.clear();

                    for ( int index = 0; index< items.size(); index++){
                        currentItem = items.get(index);
                        if (currentItem.isSelected()){
                            // 添加到微密匣
                            if (!selectedPaths.contains(currentItem.getImagePath())){
                                selectedPaths.add((currentItem.getImagePath()));
                            }
                        }
                    }

                    if (selectedPaths.size()>0){
                        // With boxselect the result waits for a folder choice in the popup.
                        // Otherwise the paths go back with no "topath".
                        if (boxselect){
                            showPopWindow(v);
                            return;
                        }else{
                            Intent intent = new Intent();
                            intent.putStringArrayListExtra("selectImages", selectedPaths);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }

                    }else{
                        // An empty selection only shows a toast and leaves the screen open.
                        showToast(getResources().getString(R.string.str_Please_select_video));
                        return;
                    }

                }break;

                case R.id.lv_checked:{
                    // Flips one flag and applies it to every item, so a first tap selects all even
                    // if some items were already selected.
                    allSelected = !allSelected;
                    for ( int index = 0; index< items.size(); index++){
                        currentItem = items.get(index);
                        currentItem.setSelected(allSelected);
                        if (allSelected)
                            selectAllIcon.setBackgroundResource(R.drawable.checkbox_all_checked);
                        else
                            selectAllIcon.setBackgroundResource(R.drawable.checkbox_all_unchecked);
                    }
                    adapter.notifyDataSetChanged();
                    refreshSelectionUi();
                }break;

                case R.id.safebox_newfile_btn:{
                    // 新建文件夹
                    SafeboxEntity safeboxEntity = new SafeboxEntity();
                    // The new entry gets a fresh item path from UserSafeboxUtil before the create
                    // dialog opens. NewFileDialog reports the outcome through the callback set in
                    // onCreateView.
                    safeboxEntity.setItemPath(UserSafeboxUtil.createItemPath(UserSafeboxUtil.SafeType.VIDEO));
                    mNewFileDialog.showCreateDialog(UserSafeboxUtil.SafeType.VIDEO,safeboxEntity);
                }break;

            }
        }
    };

    /**
     * Counts selected items to drive the select-all icon and the number on the button. Example: 3
     * of 5 selected shows the unchecked icon and a label ending in （3）, while an empty list counts
     * 0 of 0 and shows the checked icon.
     */
    private void refreshSelectionUi() {
        int i = 0;
        for ( int index = 0; index< items.size(); index++){
            currentItem = items.get(index);

            if (currentItem.isSelected()){
                i++;
            }
        }

        if (i==items.size()){
            selectAllIcon.setBackgroundResource(R.drawable.checkbox_all_checked);
        }else{
            selectAllIcon.setBackgroundResource(R.drawable.checkbox_all_unchecked);
        }


        if (comeFrom!=null && comeFrom.equals("CLOUD")){
            addToSafeboxBtn.setText(getString(R.string.encrypt_and_upload_to_cloud) + "（" + i + "）");
        }else{
            addToSafeboxBtn.setText(getResources().getString(R.string.str_move_to_safe) + "（" + i + "）");
        }
    }

    @Override
    protected void onHttpStart(int requestCode) {
    }

    @Override
    protected void onHttpLoading(int requestCode, long count, long current, boolean isUpload) {
    }

    @Override
    protected void onHttpSuccess(int requestCode, String result) {
    }

    @Override
    protected void onHttpFailure(int requestCode, String errorMsg) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this); //umeng

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);//umeng
    }


    private Dialog popupDialog;
    // 弹出安全箱选择或者添加窗口
    public void showPopWindow(View view) {
        View popWindowView = LayoutInflater.from(getBaseContext()).inflate(R.layout.pop_safebox_addfile_list, null);
        Button button = (Button) popWindowView.findViewById(R.id.safebox_newfile_btn);
        ListView listView = (ListView) popWindowView.findViewById(R.id.safebox_add_view);
        SafeboxListAdapter safeboxListAdapter = new SafeboxListAdapter(getBaseContext());
        safeboxList.clear();
        safeboxList.addAll(UserSafeboxUtil.getSafeboxList(UserSafeboxUtil.SafeType.VIDEO));
        safeboxListAdapter.setData(safeboxList);
        listView.setAdapter(safeboxListAdapter);
        button.setText(getString(R.string.ysx_ui_new_video));
        button.setOnClickListener(clickListener);
        listView.setOnItemClickListener(popupItemClickListener);
        popupDialog = new Dialog(this);
//        不显示标题栏
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.setContentView(popWindowView);
        popupDialog.setCanceledOnTouchOutside(true);
//        设置提示框位置，以及显示动画
        Window dialogWindow = popupDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.CustomDialog);
        // This later call overrides the true set above, so touching outside the dialog does not
        // close it.
        popupDialog.setCanceledOnTouchOutside(false);
        // 让提示框显示
        popupDialog.show();
    }


    private AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (popupDialog!=null)
                popupDialog.dismiss();

            selectedPaths.clear();
            for ( int index = 0; index< items.size(); index++){
                currentItem = items.get(index);
                if (currentItem.isSelected()){
                    // 添加到微密匣
                    if (!selectedPaths.contains(currentItem.getImagePath())){
                        selectedPaths.add((currentItem.getImagePath()));
                    }
                }
            }

            if (selectedPaths.size() > 0) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("selectImages", selectedPaths);
                intent.putExtra("topath",
                        UserSafeboxUtil.getSafeboxList(UserSafeboxUtil.SafeType.VIDEO).get(position).getItemPath());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

        }

    };


}

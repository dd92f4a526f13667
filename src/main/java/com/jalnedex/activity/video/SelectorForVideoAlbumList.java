/*
 * Lists video albums loaded in the background and returns the paths the user picks, either from
 * the selection held in the album list or from videos picked in SelectorForPhotoList. Album
 * selection state lives in VideoAlbumAdapter, which is also handed the confirm button and
 * select-all icon. Tapping an album opens SelectorForPhotoList with request code 1 and forwards
 * comefrom and selectbox, and onActivityResult re-wraps that screen's "selectImages" and "topath"
 * as "paths" and "topath". When selectbox is set, confirming first shows a safebox picker, and the
 * "topath" comes from the row chosen there or from the new-folder dialog.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.adapter.SafeboxListAdapter;
import com.jalnedex.adapter.VideoAlbumAdapter;
import com.jalnedex.activity.picture.PhotoUpImageBucket;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.ActivityHelper;
import com.jalnedex.util.FileUtil;
import com.jalnedex.util.PathSelectCallback;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.NewFileDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectorForVideoAlbumList extends BaseNetActivity {
    private ImageButton backButton;
    private TextView titleCenter;
    private ImageButton rightButton;
    private ListView listView;
    private VideoAlbumAdapter albumAdapter;
    private ActivityHelper progressHelper;
    /**
     * Shared instance from AlbumLoadTask.getInstance. loadAlbums attaches this activity and a
     * callback before executing it.
     */
    private AlbumLoadTask albumLoadTask;
    /**
     * Null until the load callback runs. The item click listener indexes it by list position,
     * which lines up because the adapter is given the same list.
     */
    private List<PhotoUpImageBucket> buckets;
    private ImageView selectAllIcon;
    private LinearLayout selectAllLayout;
    private Button moveButton;
    private String comeFrom = "";
    /**
     * Read from "selectbox" and passed on to SelectorForPhotoList, so both screens take the same
     * confirm path.
     */
    public boolean boxselect = false;
    private NewFileDialog mNewFileDialog;
    private TextView noTextView;
    private ImageView noImageView;
    private LinearLayout addLayout;


    // 这是当前用户的安全箱列表
    private List<SafeboxEntity> safeboxList = new ArrayList<SafeboxEntity>();


    @Override
    protected int getContentView() {
        return R.layout.activity_universal_file_selector_listview;
    }

    @Override
    protected void onCreateView(View view) {
        // 设置头部
        backButton = (ImageButton) findViewById(R.id.title_left);
        titleCenter = (TextView) findViewById(R.id.title_center);
        rightButton = (ImageButton) findViewById(R.id.title_right);
        rightButton.setVisibility(View.GONE);
        titleCenter.setText(this.getResources().getString(R.string.str_choose_secret_video));
        backButton.setOnClickListener(clickListener);

        // 取出数据，初始化设置
        comeFrom = getIntent().getStringExtra("comefrom");
        moveButton = (Button) findViewById(R.id.addtosafebox);
        if (comeFrom!=null && comeFrom.equals("CLOUD") ){
            moveButton.setText(getString(R.string.encrypt_and_upload_to_cloud));
        }


        boxselect = getIntent().getBooleanExtra("selectbox",false);


        addLayout = (LinearLayout)findViewById(R.id.selector_add_linearlayout);
        selectAllLayout  = (LinearLayout) findViewById(R.id.lv_checked);
        progressHelper = new ActivityHelper(this);
        selectAllIcon = (ImageView) findViewById(R.id.img_checked);
        moveButton.setOnClickListener(clickListener);
        selectAllLayout.setOnClickListener(clickListener);
        listView = (ListView) findViewById(R.id.list_view);
        albumAdapter = new VideoAlbumAdapter(this);
        // The adapter is given the confirm button, the select-all icon and comeFrom. Selection is
        // read back from it through getSelectedPaths and allSelected.
        albumAdapter.setActionButton(moveButton);
        albumAdapter.setSelectAllIcon(selectAllIcon);
        albumAdapter.comeFrom = (comeFrom);
        listView.setAdapter(albumAdapter);
        // The empty view shows while the adapter has no rows, using the no-video image and text
        // set below.
        listView.setEmptyView(findViewById(R.id.emptylistview));

        noImageView = (ImageView) findViewById(R.id.img_no_img);
        noTextView = (TextView) findViewById(R.id.textview_no_tv);
        noImageView.setImageResource(R.drawable.ic_no_video);
        noTextView.setText(this.getResources().getString(R.string.ysx_ui_no_video));

        loadAlbums();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Forwards the album as a Serializable bucket plus comefrom and selectbox. The
                // pick comes back in onActivityResult under request code 1.
                Intent intent = new Intent(SelectorForVideoAlbumList.this, SelectorForPhotoList.class);
                intent.putExtra("imagelist", (Serializable) buckets.get(position));
                intent.putExtra("comefrom", comeFrom);
                intent.putExtra("selectbox",boxselect);
                startActivityForResult(intent, 1);
            }
        });


        // 新建文件夹
        mNewFileDialog = new NewFileDialog(this, new PathSelectCallback() {
            @Override
            public void onPathSelected(String path) {
                // Reads the adapter's selection as is. With a null or empty list the new folder is
                // ignored and the screen stays open.
                ArrayList<String> list = albumAdapter.getSelectedPaths();
                if (list != null && list.size() > 0) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("paths", list);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from request code 1 is handled, so a cancelled pick leaves this list
        // open. The keys are renamed so callers of this screen always read "paths" and "topath",
        // whichever screen made the choice. "topath" is null when the child finished without a
        // folder choice.
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case 1:
                    ArrayList<String> paths = data.getStringArrayListExtra("selectImages");
                    String toPath = data.getStringExtra("topath");
                    Intent intent =  new Intent();
                    intent.putStringArrayListExtra("paths",paths);
                    intent.putExtra("topath",toPath);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                    break;
            }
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

    /**
     * Results arrive through the callback, which stores the new bucket list, hands it to the
     * adapter and hides the add bar when the list is empty.
     */
    private void loadAlbums() {
        albumLoadTask = AlbumLoadTask.getInstance();
        albumLoadTask.attachContext(SelectorForVideoAlbumList.this);
        albumLoadTask.setCallback(new AlbumLoadTask.AlbumLoadCallback() {
            @Override
            public void onAlbumsLoaded(final List<PhotoUpImageBucket> buckets) {
                addLayout.setVisibility(View.VISIBLE);
                if (buckets.size() == 0)
                    addLayout.setVisibility(View.GONE);

                albumAdapter.setData(buckets);
                albumAdapter.notifyDataSetChanged();
                SelectorForVideoAlbumList.this.buckets = buckets;
            }
        });
        albumLoadTask.execute(false);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.addtosafebox:{
                    // Logs an analytics event each time the confirm button is pressed, before any
                    // checks run.
                    MobclickAgent.onEvent(getBaseContext(), "video_movetobox");

                    ArrayList<String> selectedPaths = albumAdapter.getSelectedPaths();
                    ArrayList<String> list = new ArrayList<String>();
                    for (String tempPath : selectedPaths) {
                        // Only paths that FileUtil.isPathValid accepts are kept, so a selection
                        // made up only of rejected paths counts as empty and gets the toast.
                        if (FileUtil.isPathValid(tempPath)){
                             list.add(tempPath);
                        }
                    }

                    if (list != null && list.size() > 0) {
                        if (boxselect){
                            showPopWindow(v);
                            return;
                        }else{
                            Intent intent = new Intent();
                            intent.putStringArrayListExtra("paths", list);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }

                    }else{
                        showToast(getResources().getString(R.string.str_select_directory));
                        return;
                    }
                }break;

                case R.id.title_left:{
                    finish();
                }break;

                case R.id.lv_checked:{
                    // The adapter flips its own selection, and its allSelected flag then decides
                    // which icon to show.
                    albumAdapter.toggleSelectAll();
                    if (albumAdapter.allSelected)
                        selectAllIcon.setBackgroundResource(R.drawable.checkbox_all_checked);
                    else
                        selectAllIcon.setBackgroundResource(R.drawable.checkbox_all_unchecked);
                }break;

                // Reached from the popup's button, which shares this listener. NewFileDialog then
                // reports the new folder through the callback set in onCreateView.
                case R.id.safebox_newfile_btn:{
                    // 新建文件夹
                    SafeboxEntity safeboxEntity = new SafeboxEntity();
                    safeboxEntity.setItemPath(UserSafeboxUtil.createItemPath(UserSafeboxUtil.SafeType.VIDEO));
                    mNewFileDialog.showCreateDialog(UserSafeboxUtil.SafeType.VIDEO,safeboxEntity);
                }break;

            }
        }
    };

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
        popupDialog.setCanceledOnTouchOutside(false);
        // 让提示框显示
        popupDialog.show();
    }


    private AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (popupDialog!=null)
                popupDialog.dismiss();

            // The popup path reads the adapter's selection again with the validity filter used
            // by the confirm button.
            ArrayList<String> list = new ArrayList<String>();
            for (String tempPath : albumAdapter.getSelectedPaths()) {
                if (FileUtil.isPathValid(tempPath)){
                     list.add(tempPath);
                }
            }

            if (list != null && list.size() > 0) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("paths", list);
                // position indexes a fresh getSafeboxList result, so this relies on that list
                // keeping the order of the safeboxList shown in the popup.
                intent.putExtra("topath",
                        UserSafeboxUtil.getSafeboxList(UserSafeboxUtil.SafeType.VIDEO).get(position).getItemPath());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

        }

    };

}

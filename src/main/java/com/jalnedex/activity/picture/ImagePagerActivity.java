/*
 * Shows the images of one folder as a swipeable full-screen pager and runs actions on the image on
 * screen: move, restore, rename, share, delete and cloud upload. onCreate reads the start entity,
 * index and source from the intent, wires the buttons to one shared listener and calls initData.
 * initData lists the entity's path as a folder, keeps JPEG, PNG and GIF files, sorts them and
 * builds the nested adapter. The adapter makes one ImageDetailFragment per image and passes taps
 * back with their position. currentIndex is the shared state: it is seeded from the intent or
 * saved state, updated on each page change and read by every action.
 */
package com.jalnedex.activity.picture;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drasalio.widget.HackyViewPager;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.activity.BoxMoveActivity;
import com.jalnedex.cloud.remote.FileRemoteActivity;
import com.jalnedex.constants.AppConfig;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.ConfirmDialog;
import com.jalnedex.util.ConfirmListener;
import com.jalnedex.util.FileUtil;
import com.jalnedex.util.PathSelectCallback;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.NewFileDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ImagePagerActivity extends FragmentActivity {
    /**
     * Intent extra keys; the entity's string value is spelled "image_entitie", so callers must use
     * these constants rather than retyping the text.
     */
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_ENTITY = "image_entitie";

    private HackyViewPager viewPager;

    /**
     * Rebuilt in place by initData; the adapter holds this same list object, not a copy.
     */
    private ArrayList<SafeboxEntity> entities = new ArrayList<SafeboxEntity>();
    private ImagePagerAdapter pagerAdapter;
    private TextView pageCountView;
    private NewFileDialog operationDialog;
    private TextView titleView;
    /**
     * Read only by showRename; the other actions pass SafeType.PHOTO directly.
     */
    private UserSafeboxUtil.SafeType safeType = UserSafeboxUtil.SafeType.PHOTO;
    private TextView backView;
    private SafeboxEntity currentEntity;
    /**
     * Position of the page on screen, used by every button action to pick the entity.
     */
    private int currentIndex;
    /**
     * Source tag from the "from" extra; the value "CLOUD" hides the upload button.
     */
    private String fromSource;
    private RelativeLayout titleLayout;
    private Button restoreButton;
    private Button renameButton;
    private Button shareButton;
    private Button deleteButton;
    private LinearLayout editButtonArea;
    private Button removeButton;
    private Button uploadButton;

    private String restorePath = null;

    /**
     * One listener serves every button and picks the action from the clicked view's id; ids not
     * listed are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btnFileRemove:
                    moveFile();
                    break;
                case R.id.btnAlbumRestore:
                    // The target folder is computed first so the toast can name it before the
                    // restore runs on the current image.
                    restorePath = UserSafeboxUtil.getRestorePath(UserSafeboxUtil.SafeType.PHOTO);
                    Toast.makeText(getBaseContext(), getString(R.string.ysx_save_to, restorePath), Toast.LENGTH_LONG).show();
                    UserSafeboxUtil.restore(ImagePagerActivity.this, restorePath, currentIndex, entities, UserSafeboxUtil.SafeType.PHOTO);
                    break;
                case R.id.btnAlbumRename:
                    showRename();
                    break;
                case R.id.btnAlbumShare:
                    String messageShareTitle = UserSafeboxUtil.getShareTitle(AppConfig.SHARE_TITLE);
                    UserSafeboxUtil.share(ImagePagerActivity.this, messageShareTitle, currentIndex, entities, UserSafeboxUtil.SafeType.PHOTO);
                    break;
                case R.id.btnAlbumDel:
                    deleteFile();
                    break;
                case R.id.btnAlbumUpCloud:
                    confirmUpload();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Uploads only after the user confirms; cancelling does nothing.
     */
    private void confirmUpload() {
        ConfirmDialog cd = new ConfirmDialog(this);
        cd.setConfirmListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                uploadFile();
            }

            @Override
            public void onCancel() {
            }
        });
        cd.show();
    }

    private void showRename() {
        // Passes the current image's path and name as the starting values for the rename dialog.
        operationDialog.showRename(entities.get(currentIndex).getItemPath(), safeType, entities.get(currentIndex).getItemName());
    }

    private void moveFile() {
        // The move screen takes a list of paths, so the single current image is wrapped in a
        // one-item list under the key "souresPathFiles".
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(entities.get(currentIndex).getItemPath());
        Intent moveIntent = new Intent();
        moveIntent.putStringArrayListExtra("souresPathFiles", paths);
        moveIntent.putExtra("MoveType", 2);
        moveIntent.putExtra("MoveFileType", UserSafeboxUtil.MOVE_FILE_TYPE);
        moveIntent.putExtra("safetye", UserSafeboxUtil.getTypeCode(UserSafeboxUtil.SafeType.PHOTO));
        moveIntent.setClass(ImagePagerActivity.this, BoxMoveActivity.class);
        startActivity(moveIntent);
        //关闭当前页
        finish();
    }

    /**
     * Sends the current path as a Serializable list under "paths" with action "upload" and starts
     * the remote screen for a result.
     */
    private void uploadFile() {
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(entities.get(currentIndex).getItemPath());
        Intent intent = new Intent(this, FileRemoteActivity.class);
        intent.setAction("upload");
        Bundle bundle = new Bundle();
        bundle.putSerializable("paths", paths);
        intent.putExtras(bundle);
        startActivityForResult(intent, 63);
    }

    private void deleteFile() {
        // The delete dialog takes a list of entities, so the current one is wrapped in a one-item
        // list.
        ArrayList<SafeboxEntity> paths = new ArrayList<SafeboxEntity>();
        paths.add(entities.get(currentIndex));
        operationDialog.showDelete(paths);
    }

    /**
     * Rebuilds the image list from disk and resets the pager; called from both onCreate and
     * onResume, so a rename, delete or restore done elsewhere shows on return.
     */
    public void initData() {
        System.gc();
        // Cleared first because the method runs again on each resume; without it the same files
        // would be appended twice.
        entities.clear();
        // The entity passed in is used as a folder and its direct children are scanned.
        File f = new File(currentEntity.getItemPath());
        ArrayList<File> files = new ArrayList<File>();
        for (File file :
                f.listFiles()) {
            files.add(file);
        }
        for (File file :
                files) {
            String mimeType = FileUtil.getMimeType(file);
            // Files whose MIME type is not JPEG, PNG or GIF are left out of the pager.
            if (mimeType.equals("image/jpeg") || mimeType.equals("image/png") || mimeType.equals("image/gif")) {
                SafeboxEntity entity = new SafeboxEntity();
                entity.setItemName(file.getName());
                entity.setItemPath(file.getPath());
                entity.setIemCreateDate(file.lastModified());
                entities.add(entity);
            }
        }
        Collections.sort(entities, UserSafeboxUtil.ITEM_COMPARATOR);
        if (entities.size() > 0) {
            pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), entities);
            viewPager.setAdapter(pagerAdapter);
            // Labels the first page, for example "1/5" for five images; setCurrentItem below then
            // moves to currentIndex.
            pageCountView.setText(1 + "/" + pagerAdapter.getCount());
            titleView.setText(entities.get(0).getItemName());
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    pageCountView.setText((position + 1) + "/" + viewPager.getAdapter().getCount());
                    // Keeps currentIndex in step with the visible page so the buttons act on the
                    // image shown.
                    currentIndex = position;
                    titleView.setText(entities.get(position).getItemName());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Clamps a stale index, for example after a delete: with 5 images left and
            // currentIndex 7, it becomes 4.
            if (currentIndex >= viewPager.getAdapter().getCount()) {
                currentIndex = viewPager.getAdapter().getCount() - 1;
            }
            viewPager.setCurrentItem(currentIndex);
        } else {
            // With no images left the screen closes instead of showing an empty pager.
            finish();
        }
        // Stops here when no adapter was ever built, since there is nothing to attach the tap
        // listener to.
        if (pagerAdapter == null) {
            return;
        }
        pagerAdapter.setOnItemClickListener(new ImagePagerAdapter.PagerItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // A tap hides the title bar, the button row and the counter and goes full screen
                // when both bars are showing; otherwise it shows all three again, leaving the
                // full-screen flag set.
                if (editButtonArea.getVisibility() == View.VISIBLE && titleLayout.getVisibility() == View.VISIBLE) {
                    titleLayout.setVisibility(View.GONE);
                    editButtonArea.setVisibility(View.GONE);
                    pageCountView.setVisibility(View.GONE);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    titleLayout.setVisibility(View.VISIBLE);
                    editButtonArea.setVisibility(View.VISIBLE);
                    pageCountView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏顶部
        Intent intent = getIntent();
        // The entity whose path is listed as the folder; the index selects the starting page.
        currentEntity = (SafeboxEntity)intent.getSerializableExtra(EXTRA_IMAGE_ENTITY);
        currentIndex = intent.getIntExtra(EXTRA_IMAGE_INDEX, 0);
        fromSource = intent.getStringExtra("from");

        viewPager = (HackyViewPager) findViewById(R.id.pager);
        backView = (TextView) findViewById(R.id.btn_back);
        pageCountView = (TextView) findViewById(R.id.pic_count);
        titleView = (TextView) findViewById(R.id.title_center);

        removeButton = (Button) findViewById(R.id.btnFileRemove);
        restoreButton = (Button) findViewById(R.id.btnAlbumRestore);
        shareButton = (Button) findViewById(R.id.btnAlbumShare);
        renameButton = (Button) findViewById(R.id.btnAlbumRename);
        deleteButton = (Button) findViewById(R.id.btnAlbumDel);
        uploadButton = (Button) findViewById(R.id.btnAlbumUpCloud);
        titleLayout = (RelativeLayout) findViewById(R.id.imageViewTitle);
        editButtonArea = (LinearLayout) findViewById(R.id.llEditBtnArea);

        // A saved position from a recreated activity takes priority over the intent's index.
        if (null != savedInstanceState) {
            currentIndex = savedInstanceState.getInt("STATE_POSITION");
        }
        if ("CLOUD".equals(fromSource)) {
            uploadButton.setVisibility(View.GONE);
        }
        backView.setOnClickListener(clickListener);
        removeButton.setOnClickListener(clickListener);
        restoreButton.setOnClickListener(clickListener);
        renameButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        uploadButton.setOnClickListener(clickListener);
        // The dialog serves rename and delete; both path callbacks are empty.
        operationDialog = new NewFileDialog(this, new PathSelectCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onPathSelected(String path) {
            }
        });

        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current page so onCreate can restore it after recreation.
        outState.putInt("STATE_POSITION", currentIndex);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics session tracking paired with MobclickAgent.onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        // Reloads the folder before the activity resumes, so on first start initData runs twice:
        // once from onCreate and once here.
        initData();
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void refreshRestoreData() {
        // Closes the pager once a restore has finished.
        finish();
    }

    /**
     * Pager adapter that keeps only nearby fragments alive and rebuilds each page from the shared
     * entity list on demand.
     */
    public static class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<SafeboxEntity> imgentities;
        public PagerItemClickListener mOnItemClickListener;
        public View mCurrentView;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<SafeboxEntity> imgentities) {
            super(fm);
            this.imgentities = imgentities;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return imgentities == null ? 0 : imgentities.size();
        }

        @Override
        public Fragment getItem(final int position) {
            // Each page gets a new fragment for its file path; position is captured so a tap
            // reports which page it came from.
            final SafeboxEntity entity = imgentities.get(position);
            File f = new File(entity.getItemPath());
            ImageDetailFragment realFragment = ImageDetailFragment.newInstance(entity.getItemPath());
            realFragment.setOnItemClickListener(new ImageDetailFragment.ItemClickListener() {
                @Override
                public void onItemClick(View view) {
                    // Taps are dropped until a listener is set with setOnItemClickListener.
                    if (null != mOnItemClickListener) {
                        mOnItemClickListener.onItemClick(view, position);
                    }
                }
            });

            return realFragment;
        }

        /**
         * 图片点击监听
         */
        public static interface PagerItemClickListener {
            void onItemClick(View view, int pos);
        }

        /**
         * 设置图片点击监听
         */
        public void setOnItemClickListener(PagerItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the view of the fragment now primary so callers can reach the visible page;
            // null when the fragment has no view yet.
            mCurrentView = ((Fragment) object).getView();
            super.setPrimaryItem(container, position, object);
        }

    }
}

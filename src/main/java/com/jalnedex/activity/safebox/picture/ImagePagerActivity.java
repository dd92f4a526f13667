/*
 * Displays the images of one safebox album full-screen in a swipeable pager, and offers move,
 * restore, share, rename, delete and cloud-upload actions on the image being shown. onCreate reads
 * the album entity and start index from the Intent and wires the buttons. loadImages then lists
 * the album directory, keeps JPEG, PNG and GIF files, sorts them and builds a fresh
 * ImagePagerAdapter2 over the shared entities list. onResume calls loadImages again, so the list
 * is rebuilt on every resume, and on first launch both onCreate and onResume build it.
 * currentIndex is the state the actions share: the page listener updates it, loadImages clamps it,
 * and each button handler reads the entity at that index.
 */
package com.jalnedex.activity.safebox.picture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cn.drasalio.widget.HackyViewPager;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.activity.BoxMoveActivity;
import com.jalnedex.cloud.remote.FileRemoteActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.common.AppConstants;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.NetworkActionListener;
import com.jalnedex.util.NetworkChecker;
import com.jalnedex.util.ResultCallback;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.SafeboxDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ImagePagerActivity extends FragmentActivity {
    private HackyViewPager viewPager;
    /**
     * Index into entities of the page on screen; it comes from the Intent or saved state and every
     * action button reads it.
     */
    private int currentIndex;
    private TextView backButton;
    private SafeboxEntity safeboxEntity;//相册 实体
    private TextView picCountView;//显示图片个数及当前index
    private TextView titleView;//显示标题
    private Button removeButton;//移动
    private Button restoreButton;//恢复、保存
    private Button shareButton;//分享
    private Button renameButton;//重命名
    private Button deleteButton;//删除
    private Button upCloudButton;//上传云端
    private SafeboxDialog menuDialog;

    private LinearLayout editButtonArea;//底部菜单 area
    private RelativeLayout titleLayout;//标题 area
    private String fromSource;//来源

    private ImagePagerAdapter2 pagerAdapter;

    private ArrayList<SafeboxEntity> entities = new ArrayList<SafeboxEntity>();
    /**
     * Stays PHOTO in the shown code; it is passed to the rename dialog.
     */
    private com.jalnedex.util.UserSafeboxUtil.SafeType safeType = com.jalnedex.util.UserSafeboxUtil.SafeType.PHOTO;
    /**
     * Set only by the restore button, just before it is used.
     */
    private String savePath = null;

    /**
     * Every branch except back acts only on entities.get(currentIndex), so the index must be valid
     * for the current list.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back: // 关闭
                    finish();
                    break;
                case R.id.btnFileRemove: // 移动
                    moveFile();
                    break;
                case R.id.btnAlbumRestore: // 恢复、另存为
                    // Restore always targets the PHOTO root path, and that path is shown in the
                    // toast before restoreOne runs.
                    savePath = UserSafeboxUtil.getTypeRootPath(com.jalnedex.util.UserSafeboxUtil.SafeType.PHOTO);
                    Toast.makeText(getBaseContext(), getString(R.string.ysx_save_to, savePath), Toast.LENGTH_LONG).show();
                    UserSafeboxUtil.restoreOne(ImagePagerActivity.this, savePath, currentIndex, entities, com.jalnedex.util.UserSafeboxUtil.SafeType.PHOTO);
                    break;
                case R.id.btnAlbumShare: // 分享
                    // Decrypts the current image into the share directory of the user named by
                    // AppConstants.userGuid.
                    UserSafeboxUtil.decryptOneToPath(ImagePagerActivity.this, UserSafeboxUtil.getShareDir(AppConstants.userGuid), currentIndex, entities, UserSafeboxUtil.SafeType.PHOTO);
                    break;
                case R.id.btnAlbumRename: // 重命名
                    showRenameDialog();
                    break;
                case R.id.btnAlbumDel: // 删除
                    deleteFile();
                    break;
                case R.id.btnAlbumUpCloud: // 上传云端
                    confirmUpload();
                    break;
            }
        }
    };

    /**
     * The upload starts only after NetworkChecker calls onProceed; onCancel does nothing, so a
     * declined check leaves the screen unchanged.
     */
    private void confirmUpload() {
        NetworkChecker networkChecker = new NetworkChecker(this);
        networkChecker.setListener(new NetworkActionListener() {
            @Override
            public void onProceed() {
                uploadFile();
            }
            @Override
            public void onCancel() {}
        });
        networkChecker.checkNetwork();
    }

    /**
     * Passes the current image's path and name, plus safeType, to the shared SafeboxDialog.
     */
    private void showRenameDialog() {
        menuDialog.showRenameDialog(entities.get(currentIndex).getItemPath(), safeType, entities.get(currentIndex).getItemName());
    }

    /**
     * Sends a one-element path list to BoxMoveActivity under the extra keys spelled exactly as
     * that screen reads them, with MoveType 2 and the PHOTO type code. Because the viewer then
     * finishes, the user does not come back to it from the move screen.
     */
    private void moveFile() {
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(entities.get(currentIndex).getItemPath());
        Intent altIntent = new Intent();
        altIntent.putStringArrayListExtra("souresPathFiles", paths);
        altIntent.putExtra("MoveType", 2);
        altIntent.putExtra("MoveFileType", UserSafeboxUtil.CODE_PHOTO);
        altIntent.putExtra("safetye", com.jalnedex.util.UserSafeboxUtil.getTypeCode(com.jalnedex.util.UserSafeboxUtil.SafeType.PHOTO));
        altIntent.setClass(ImagePagerActivity.this, BoxMoveActivity.class);
        startActivity(altIntent);
        finish();
    }

    /**
     * Passes the current file to FileRemoteActivity as a serializable one-path list with action
     * "upload", using request code 63.
     */
    private void uploadFile() {
        com.jalnedex.entity.SafeboxEntity entity = entities.get(currentIndex);
        ArrayList<String> fileList = new ArrayList<String>();
        fileList.add(entity.getItemPath());
        Intent intent = new Intent(ImagePagerActivity.this, FileRemoteActivity.class);
        intent.setAction("upload");
        Bundle bundle = new Bundle();
        bundle.putSerializable("paths", fileList);
        intent.putExtras(bundle);
        startActivityForResult(intent, 63);
    }

    /**
     * The destroy dialog takes a list, so the single current entity is wrapped in one.
     */
    private void deleteFile() {
        ArrayList<SafeboxEntity> deletedEntities = new ArrayList<>();
        SafeboxEntity entity = entities.get(currentIndex);
        deletedEntities.add(entity);
        menuDialog.showDestroyDialog(deletedEntities);
    }

    /**
     * Rebuilds entities from disk on each call, and replaces the adapter only when at least one
     * image is found. An album with no images closes the activity.
     */
    public void loadImages() {
        System.gc();
        // Clearing first matters because the list object is shared with any adapter already
        // attached to the pager.
        entities.clear();

        File dir = new File(safeboxEntity.getItemPath());
        File[] files = dir.listFiles();

        ArrayList<File> fileList = new ArrayList<>();
        for(File file : files) {
            fileList.add(file);
        }
        for(File child : fileList) {
            // The match is by MIME type, not by extension, and only these three image types are
            // kept, so other files in the album are skipped.
            if(FileUtil2.getMimeType(child).equals("image/jpeg") ||
               FileUtil2.getMimeType(child).equals("image/png") ||
               FileUtil2.getMimeType(child).equals("image/gif")) {
                SafeboxEntity entity = new SafeboxEntity();
                entity.setItemName(child.getName());
                entity.setItemPath(child.getPath());
                // The file's modification time becomes the create date that the date comparator
                // sorts on.
                entity.setIemCreateDate(child.lastModified());
                entities.add(entity);
            }
        }
        Collections.sort(entities, com.jalnedex.util.UserSafeboxUtil.ENTITY_DATE_COMPARATOR);

        if(entities.size() > 0) {
            // The adapter holds the same entities list, not a copy.
            pagerAdapter = new ImagePagerAdapter2(getSupportFragmentManager(), entities);
            viewPager.setAdapter(pagerAdapter);
            // Shows "1/N" and the first name at first; the listener below rewrites both whenever
            // another page is selected.
            picCountView.setText("1/" + pagerAdapter.getCount());
            titleView.setText(entities.get(0).getItemName());

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {}
                @Override
                public void onPageScrolled(int pos, float arg1, int arg2) {}
                @Override
                public void onPageSelected(int pos) {
                    // Converts the zero-based position for display, so position 2 of 5 reads
                    // "3/5".
                    picCountView.setText((pos+1) + "/" + viewPager.getAdapter().getCount());
                    currentIndex = pos;
                    titleView.setText(entities.get(pos).getItemName());
                }
            });

            // Keeps a saved index in range after images are removed, so with currentIndex 7 and 5
            // images the pager opens at 4.
            if(currentIndex >= viewPager.getAdapter().getCount()) {
                currentIndex = (viewPager.getAdapter().getCount() - 1);
            }
            viewPager.setCurrentItem(currentIndex);
        } else {
            finish();
        }
        if (pagerAdapter != null) {
            pagerAdapter.setOnItemClickListener(new ImagePagerAdapter2.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // A tap hides the title, bottom buttons and counter and sets the window to
                    // full screen when both bars are visible. Otherwise it only shows the three
                    // views again.
                    if(editButtonArea.getVisibility() == View.VISIBLE && titleLayout.getVisibility() == View.VISIBLE) {
                        titleLayout.setVisibility(View.GONE);
                        editButtonArea.setVisibility(View.GONE);
                        picCountView.setVisibility(View.GONE);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    } else {
                        titleLayout.setVisibility(View.VISIBLE);
                        editButtonArea.setVisibility(View.VISIBLE);
                        picCountView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

    }

    /**
     * Public hook that lets other code close this viewer.
     */
    public void closeActivity() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_pager);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        // The extra keys "image_entitie", "image_index" and "from" must match what the launching
        // screen puts in the Intent.
        safeboxEntity = (SafeboxEntity) intent.getSerializableExtra("image_entitie");
        currentIndex = intent.getIntExtra("image_index", 0);
        fromSource = intent.getStringExtra("from");

        viewPager = (HackyViewPager) findViewById(R.id.pager);
        backButton = (TextView) findViewById(R.id.btn_back);
        picCountView = (TextView) findViewById(R.id.pic_count);
        titleView = (TextView) findViewById(R.id.title_center);

        removeButton = (Button) findViewById(R.id.btnFileRemove);
        restoreButton = (Button) findViewById(R.id.btnAlbumRestore);
        shareButton = (Button) findViewById(R.id.btnAlbumShare);
        renameButton = (Button) findViewById(R.id.btnAlbumRename);
        deleteButton = (Button) findViewById(R.id.btnAlbumDel);
        upCloudButton = (Button) findViewById(R.id.btnAlbumUpCloud);

        titleLayout = (RelativeLayout) findViewById(R.id.imageViewTitle);
        editButtonArea = (LinearLayout) findViewById(R.id.llEditBtnArea);

        // A restored position overrides the index from the Intent, so rotation keeps the page that
        // was on screen.
        if (savedInstanceState != null) {
            // "STATE_POSITION" is written in onSaveInstanceState.
            currentIndex = savedInstanceState.getInt("STATE_POSITION");
        }

        // Images opened from the cloud source cannot be uploaded again, so the button is hidden.
        if ("CLOUD".equals(fromSource)) {
            upCloudButton.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(clickListener);
        removeButton.setOnClickListener(clickListener);
        restoreButton.setOnClickListener(clickListener);
        renameButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        upCloudButton.setOnClickListener(clickListener);

        // Both callbacks are empty, so finishing a dialog does nothing here; changes appear only
        // when loadImages runs again.
        menuDialog = new SafeboxDialog(this, new ResultCallback() {
            @Override
            public void onResult(String key) {}
            @Override
            public void onFinished() {}
        });
        loadImages();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the index that onCreate reads back when the activity is recreated.
        outState.putInt("STATE_POSITION", currentIndex);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        // Reloading before super.onResume picks up files that changed on disk while another screen
        // was on top.
        this.loadImages();
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Creates an ImageFragment for each position on demand, and forwards taps on it to the single
     * listener along with that position.
     */
    public static class ImagePagerAdapter2 extends androidx.fragment.app.FragmentStatePagerAdapter {
        public ArrayList<SafeboxEntity> entities;
        public OnItemClickListener itemClickListener;
        public View currentView;

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        public ImagePagerAdapter2(FragmentManager fm, ArrayList<SafeboxEntity> entities) {
            super(fm);
            this.entities = entities;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the pager shows no pages.
            return entities == null ? 0 : entities.size();
        }

        @Override
        public Fragment getItem(final int position) {
            SafeboxEntity entity = entities.get(position);
            String url = null;
            File file = new File(entity.getItemPath());
            url = entity.getItemPath();
            // The fragment receives the item's file path as its url.
            final ImageFragment fragment = ImageFragment.newInstance(url);
            fragment.setOnTapListener(new ImageFragment.OnImageTapListener() {
                @Override
                public void onTap(View v) {
                    // The listener is read when the tap happens, not when the fragment is built,
                    // so one set after getItem still gets the tap.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
            return fragment;
        }

        public void setOnItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // currentView tracks the root view of the primary page's fragment and can be null
            // before that fragment has created its view.
            currentView = ((Fragment)object).getView();
            super.setPrimaryItem(container, position, object);
        }
    }
}

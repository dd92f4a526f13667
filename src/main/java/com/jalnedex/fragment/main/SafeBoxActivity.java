/*
 * Runs the safebox screen: a list of stored categories that open their album screens, an add
 * button that opens a two-page popup menu, a QR scanner button and an advert banner. The menu
 * either starts picker screens that return chosen paths and a target folder, or starts photo or
 * video capture into a new file path. onActivityResult then hands the paths to UserSafeboxUtil for
 * encryption; captured files first go through a folder chooser dialog. currentPath and safeType
 * carry state from starting a capture, through that dialog, to its listeners. Setup reads the
 * stored root key and user id, then loads adverts and posts message 100, which initialises user
 * directories and refills the list; onResume posts it again.
 */
package com.jalnedex.fragment.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.drasalio.android.BasicApplication;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.activity.safebox.audio.AudioAlbumListActivity;
import com.jalnedex.activity.safebox.audio.AudioRecordActivity;
import com.jalnedex.activity.safebox.audio.SelectorForAudioAlbumList;
import com.jalnedex.activity.safebox.doc.DocAlbumListActivity;
import com.jalnedex.activity.safebox.doc.DocSelectorActivity;
import com.jalnedex.activity.safebox.file.FileAlbumListActivity;
import com.jalnedex.activity.safebox.file.FileListSelecterActivity;
import com.jalnedex.activity.safebox.picture.PictureAlbumListActivity;
import com.jalnedex.activity.safebox.picture.SelectorForAlbumList;
import com.jalnedex.activity.safebox.video.SelectorForVideoAlbumList;
import com.jalnedex.activity.safebox.video.VideoAlbumListActivity;
import com.jalnedex.adapter.SafeboxMenuAdapter;
import com.jalnedex.adapter.SelectPopupAdapter;
import com.jalnedex.api.AdvertsApi;
import com.jalnedex.api.FunctionClickRequest;
import com.jalnedex.api.QrScanApi;
import com.jalnedex.api.UserInfoRequest;
import com.jalnedex.callback.AccountCallback;
import com.jalnedex.callback.AdvertCallback;
import com.jalnedex.callback.ListenerCallback;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.bean.AdvertsBean;
import com.jalnedex.bean.SafeBoxBackUpType;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.common.AppConstants;
import com.jalnedex.settings.SafeBoxBackUpTypeLoader;
import com.jalnedex.share.activity.AdPromotionActivity;
import com.jalnedex.util.DoubleBackExitHelper;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.ResultCallback;
import com.jalnedex.util.SafeboxStatistics;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.SafeboxDialog;
import com.jalnedex.zixing.CaptureActivity;
import com.jalnedex.zixing.PhoneScanCodeAcitivty;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p/>
 * 下边栏-保险柜
 */
public class SafeBoxActivity extends BaseActivity {
    private ImageButton titleLeftButton, titleRightButton, titleRightImageButton;
    private ImageView zxingButton;
    private TextView titleCenter;
    /**
     * Set from the request code when a photo or video capture returns; the new-folder button and
     * fileItemListener read it to know which category's folders to use.
     */
    private UserSafeboxUtil.SafeType safeType;

    private ListView listView;
    private SafeboxMenuAdapter adapter;
    private Dialog popupDialog, addDialog;
    private SafeboxDialog pathPicker;
    private List<SafeboxEntity> safeboxEntities = new ArrayList<>();
    /**
     * Output file of the last camera or video capture, set before the intent is launched and read
     * only after the user picks or creates a folder for it.
     */
    private String currentPath;
    /**
     * Replaced by the return value of collectFiles, which is always pathToTarget itself, so after
     * an other-files import both fields refer to the same map.
     */
    private ConcurrentHashMap<String, String> resultPaths = new ConcurrentHashMap<>();
    //key被拷贝的文件路径，value是拷贝到的目标文件夹
    private ConcurrentHashMap<String, String> pathToTarget = new ConcurrentHashMap<>();
    private RelativeLayout commonBar;
    private Banner banner;
    /**
     * Holds the list from the last adverts callback; banner click positions index into it, because
     * the banner's image URLs are built from it in the same order.
     */
    private ArrayList<AdvertsBean> adverts = new ArrayList<>();
    private ImageButton safeboxButton;

    DoubleBackExitHelper safeboxHelper = new DoubleBackExitHelper(this);

    /**
     * Shared by the title back and scanner buttons, the add button and the new-folder button
     * inside the capture folder chooser.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    finish();
                    break;
                case R.id.title_right_zxing:
                    openScanner();
                    break;
                case R.id.safebox_btn:
                    showPopMenu(v);
                    break;
                case R.id.safebox_newfile_btn:
                    // Closes the capture folder chooser before the create dialog opens, so the two
                    // dialogs do not stack.
                    if (addDialog != null)
                        addDialog.dismiss();
                    // The new entity starts at the category's root path; pathPicker was built in
                    // initViews with a callback that encrypts currentPath into whatever path it
                    // reports.
                    SafeboxEntity entity = new SafeboxEntity();
                    entity.setItemPath(UserSafeboxUtil.getTypePath(safeType));
                    pathPicker.showCreateDialog(safeType, entity);
                    break;
            }
        }
    };


    /**
     * Maps the row's entity type (0 to 4) to an album screen; each case logs an analytics event
     * first and returns without opening anything if that category's root directory does not exist.
     * Other type values do nothing.
     */
    private AdapterView.OnItemClickListener albumItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> av, View view, int position, long id) {
            Intent intent;
            switch (adapter.getItem(position).getType()) {
                case 0:// 照片
                    MobclickAgent.onEvent(SafeBoxActivity.this, "box_picture");
                    File photoDocFile = new File(UserSafeboxUtil.photoPath);
                    if (!photoDocFile.exists()) {
                        return;
                    }
                    intent = new Intent(SafeBoxActivity.this, PictureAlbumListActivity.class);
                    startActivity(intent);
                    break;
                case 1:// 视频
                    MobclickAgent.onEvent(getBaseContext(), "box_video");
                    File videoDocFile = new File(UserSafeboxUtil.videoPath);
                    if (!videoDocFile.exists()) {
                        return;
                    }
                    intent = new Intent(getBaseContext(), VideoAlbumListActivity.class);
                    startActivity(intent);
                    break;
                case 2:// 录音
                    MobclickAgent.onEvent(getBaseContext(), "box_frequency");
                    File audioFile = new File(UserSafeboxUtil.recordPath);
                    if (!audioFile.exists()) {
                        return;
                    }
                    intent = new Intent(getBaseContext(), AudioAlbumListActivity.class);
                    startActivity(intent);
                    break;
                case 3: // 文档
                    MobclickAgent.onEvent(getBaseContext(), "box_document");
                    File docFile = new File(UserSafeboxUtil.docsPath);
                    if (!docFile.exists()) {
                        return;
                    }
                    intent = new Intent(getBaseContext(), DocAlbumListActivity.class);
                    startActivity(intent);
                    break;
                case 4: // 其他文件
                    MobclickAgent.onEvent(getBaseContext(), "box_file");
                    File commFile = new File(UserSafeboxUtil.filesPath);
                    if (!commFile.exists()) {
                        return;
                    }
                    intent = new Intent(getBaseContext(), FileAlbumListActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    //初始化用户目录并刷新列表
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                // Directories are set up before the share directory is cleared and stats are
                // reported, so both of those find the user's tree in place.
                UserSafeboxUtil.initUserDirs(AppConstants.userGuid);
                File file = new File(UserSafeboxUtil.getShareDir(AppConstants.userGuid));
                FileUtil2.deleteFile(file, false);
                SafeboxStatistics.reportSafeboxStats(getBaseContext());
                List<SafeBoxBackUpType> backupList = SafeBoxBackUpTypeLoader.loadTypes(getBaseContext());
                // Leaves the current rows in place when the loader returns null.
                if (backupList != null & adapter != null) {
                    adapter.setItems(backupList);
                }
            }
        }
    };


    @Override
    protected int getContentView() {
        return R.layout.fragment_safe_box;
    }

    @Override
    protected void onCreateView(View view) {
        initAccountData();
        initTitleViews();
        initViews();
        setupTitleBar();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 控制按返回键时返回上一界面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The account callback body is empty, so the request result does not change this screen; the
     * rest only records analytics for opening the safebox.
     */
    public void initAccountData() {
        UserInfoRequest userInfo = new UserInfoRequest(this);
        userInfo.initRequestQueue();
        userInfo.setCallback(new AccountCallback() {
            @Override
            public void AccountSuccess() {
            }
        });
        //添加到“保险柜”事件的统计代码
        MobclickAgent.onEvent(getBaseContext(), "box");
        FunctionClickRequest functionClick = new FunctionClickRequest(this);
        functionClick.reportFunctionClick("13000");//保险箱的点击量
    }

    public void initTitleViews() {
        commonBar = (RelativeLayout) findViewById(R.id.common_bar);
        titleLeftButton = (ImageButton) findViewById(R.id.title_left);
        titleCenter = (TextView) findViewById(R.id.title_center);
        titleRightButton = (ImageButton) findViewById(R.id.title_right);
        titleRightImageButton = (ImageButton) findViewById(R.id.ib_title_right);
        zxingButton = (ImageView) findViewById(R.id.title_right_zxing);
    }

    /**
     * The left and right buttons are hidden but keep their listeners, so showing them again later
     * needs no extra wiring.
     */
    public void setupTitleBar() {
        titleLeftButton.setVisibility(View.GONE);
        titleRightButton.setVisibility(View.GONE);
        titleCenter.setVisibility(View.VISIBLE);
        zxingButton.setVisibility(View.VISIBLE);
        titleRightImageButton.setVisibility(View.GONE);
        titleCenter.setText(R.string.str_bottom_bar_0);
        zxingButton.setImageResource(R.drawable.ic_zxing_code);
        titleLeftButton.setOnClickListener(toolbarClickListener);
        zxingButton.setOnClickListener(toolbarClickListener);
        titleRightImageButton.setOnClickListener(toolbarClickListener);
    }

    /**
     * Builds the image URL list in the same order as advertsList, so banner position i matches
     * adverts.get(i); an empty list hides the banner instead of starting it.
     */
    public void loadAdverts() {
        AdvertsApi advertsApi = new AdvertsApi(this);
        advertsApi.initRequestQueue();
        advertsApi.setListener(new AdvertCallback() {
            @Override
            public void showAdverts(ArrayList<AdvertsBean> advertsList) {
                SafeBoxActivity.this.adverts = advertsList;
                ArrayList<String> imageUrls = new ArrayList<String>();
                for (int i = 0; i < advertsList.size(); i++) {
                    imageUrls.add(advertsList.get(i).getImage());
                }
                if (imageUrls.size() > 0) {
                    showBanner(imageUrls);
                } else {
                    banner.setVisibility(View.GONE);
                }
            }
        });
    }

    public void initViews() {
        banner = (Banner) findViewById(R.id.banner);
        safeboxButton = (ImageButton) findViewById(R.id.safebox_btn);
        listView = (ListView) findViewById(R.id.list_view);
        adapter = new SafeboxMenuAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(albumItemClickListener);
        safeboxButton.setOnClickListener(toolbarClickListener);

        // The callback wraps currentPath in a one-element list and does nothing when no capture
        // path is set; onFinished has no work.
        pathPicker = new SafeboxDialog(this, new ResultCallback() {

            @Override
            public void onResult(String path) {
                ArrayList<String> chosedfiles = new ArrayList<String>();
                if (currentPath != null) {
                    chosedfiles.add(currentPath);
                }
                if (chosedfiles.size() > 0) {
                    UserSafeboxUtil.encryptPaths(SafeBoxActivity.this, chosedfiles, path);
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * The parameter name shadows the adverts field, so the click handler uses
     * SafeBoxActivity.this.adverts to reach the AdvertsBean list rather than the URL strings.
     */
    public void showBanner(ArrayList<String> adverts) {
        banner.setImages(adverts)
                .setImageLoader(new LocalImageLoader())
                .setDelayTime(5000);

        // A click opens the promotion screen only when that advert has non-empty content, passed
        // as the "url" extra.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                AdvertsBean advertsBean = SafeBoxActivity.this.adverts.get(position);
                if (advertsBean != null && advertsBean.getContent() != null && !"".equals(advertsBean.getContent())) {
                    startActivity(new Intent(getBaseContext(), AdPromotionActivity.class).putExtra("url", advertsBean.getContent()));
                }
            }
        });
        // setImages, setImageLoader and setDelayTime only configure the banner; slides appear and
        // rotate every 5000 ms after start.
        banner.start();
    }

    /**
     * Static so it holds no reference to the activity; Glide is given the application context so
     * loads are not tied to this screen's lifecycle, and FIT_XY stretches each image to the
     * slide's bounds.
     */
    private static class LocalImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(context.getApplicationContext()).load(path).into(imageView);
        }
    }

    public void initData() {
        loadUserInfo();
    }


    /**
     * Posts the message rather than doing the work inline, so callers such as onResume return
     * before directories and stats are processed.
     */
    public void refreshList() {
        messageHandler.sendEmptyMessage(100);
    }


    private void loadUserInfo() {
        // The "preferences" file stores the name of a second preferences file, which holds the
        // root key and user guid for the current account.
        SharedPreferences preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences sharedPreferences = getSharedPreferences(preferences.getString("chivalrous_num", null), Context.MODE_PRIVATE);
        AppConstants.rootKey = sharedPreferences.getString("rootkey", "");
        AppConstants.userGuid = sharedPreferences.getString("user_guid", "");
        // Both values must be non-empty for adverts and the list refresh to run; an empty root key
        // reports the key failure, and an empty guid with a key present reports the user-id
        // failure.
        if (AppConstants.rootKey != null && !AppConstants.rootKey.equals("")) {
            if (AppConstants.userGuid != null && !AppConstants.userGuid.equals("")) {
                loadAdverts();
                messageHandler.sendEmptyMessage(100);
            } else {
                Toast.makeText(getBaseContext(), getString(R.string.ysx_get_userid_fail), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getBaseContext(), getString(R.string.ysx_get_key_fail), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * 打开扫描界面扫描条形码或二维码
     */
    public void openScanner() {
        Intent openCameraIntent = new Intent(this, CaptureActivity.class);
        startActivityForResult(openCameraIntent, 5);
    }


    private void startCamera() {
        try {
            // The path is created and stored before the intent starts, because the result carries
            // no file path and onActivityResult relies on currentPath.
            currentPath = UserSafeboxUtil.createCameraPhotoPath();
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getBaseContext(), getApplicationContext().getPackageName() + ".provider", new File(currentPath));
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(new File(currentPath));
            }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(cameraIntent, 58881); // 启动照相　
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), getString(R.string.str_Camera_failed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 视频录制
     */
    private void startVideoCapture() {
        currentPath = UserSafeboxUtil.createCameraVideoPath();
        Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getBaseContext(), getApplicationContext().getPackageName() + ".provider", new File(currentPath));
            videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(currentPath));
        }
        videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(videoIntent, 58882);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume lets the category list reflect files added by the picker and
        // album screens started from here.
        refreshList();
        //显示键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the soft keyboard with safeboxButton as the target view each time
        // the screen resumes.
        imm.showSoftInput(safeboxButton, InputMethodManager.SHOW_FORCED);
    }


    /**
     * Caches child lookups in a SparseArray kept as the parent's tag: the first call for an id
     * runs findViewById, later calls for the same recycled row return the stored view. The
     * parent's tag must be unused or already such an array, otherwise the cast fails.
     */
    public static class ViewHolderHelper {
        /**
         * findviewbyid并且缓存view
         */
        public static <T extends View> T findViewCached(View parentView, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) parentView.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
                parentView.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            if (childView == null) {
                childView = parentView.findViewById(id);
                viewHolder.put(id, childView);
            }
            return (T) childView;
        }
    }


    /**
     * 菜单adapter
     */
    public class PopMenuAdapter extends BaseAdapter {
        private Context context;
        private List<PopMenuItem> datas;

        public PopMenuAdapter(Context context, List<PopMenuItem> datas) {
            this.context = context;
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.pop_safebox_item, parent, false);
            }
            TextView dirName = (TextView) ViewHolderHelper.findViewCached(convertView, R.id.tv_item);
            ImageView dirIcon = (ImageView) ViewHolderHelper.findViewCached(convertView,
                    R.id.iv_item);
            dirIcon.setBackgroundResource(datas.get(position).getIconRes());
            dirName.setText(datas.get(position).getName());
            return convertView;
        }
    }

    // 指引页面更改事件监听器
    private class DotPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // 设置底部小圆点选中状态
            for (int i = 0; i < dotViews.length; i++) {
                dotViews[i].setImageResource(R.drawable.ic_dark_dot);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(30, 30);
                lp.setMargins(20, 0, 20, 0);
                dotViews[i].setLayoutParams(lp);

                if (position != i) {
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(15, 15);
                    lp2.setMargins(20, 0, 20, 0);
                    dotViews[i].setLayoutParams(lp2);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Recreated on each showPopMenu call; the page listener reads dotViews, so it always refers to
     * the most recently shown menu.
     */
    ImageView currentDot, dotViews[];
    LinearLayout dotLayout;
    /**
     * Positions follow the first page, which holds menuTitles 0 to 5 in order. Positions 2 and 5
     * both use request code 24, so a recording is handled like an audio pick; positions 3 and 4
     * start capture directly.
     */
    private AdapterView.OnItemClickListener popMenuItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (popupDialog != null)
                popupDialog.dismiss();
            switch (position) {
                case 0:// 照片
                    startActivityForResult(new Intent(getBaseContext(), SelectorForAlbumList.class).putExtra("selectbox", true), 22);
                    return;
                case 1:// 视频
                    startActivityForResult(new Intent(getBaseContext(), SelectorForVideoAlbumList.class).putExtra("selectbox", true), 23);
                    return;
                case 2:// 音频
                    startActivityForResult(new Intent(getBaseContext(), SelectorForAudioAlbumList.class).putExtra("selectbox", true), 24);
                    return;
                case 3:// 拍照
                    startCamera();
                    return;
                case 4:
                    startVideoCapture();
                    return;
                case 5:
                    startActivityForResult(new Intent(getBaseContext(), AudioRecordActivity.class).putExtra("selectbox", true), 24);
                    return;
            }
        }
    };


    /**
     * Positions follow the second page, which holds menuTitles 6 and 7; documents return with
     * request code 25 and other files with 26.
     */
    private AdapterView.OnItemClickListener docItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (popupDialog != null)
                popupDialog.dismiss();
            switch (position) {
                case 0:// 文档
                    startActivityForResult(new Intent(getBaseContext(), DocSelectorActivity.class).putExtra("selectbox", true), 25);
                    return;
                case 1:// 其他文件
                    startActivityForResult(new Intent(getBaseContext(), FileListSelecterActivity.class).putExtra("selectbox", true), 26);
                    return;
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed result is ignored; after a cancelled capture currentPath keeps
        // the unused path until the next capture replaces it.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 5:// 扫描二维码
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // Type 1 is a decoded string; it must contain the marker after
                        // lower-casing, and the id is whatever follows the last '='. For
                        // "x?ysxqrid=AbC" the lower-cased text gives "abc"; with no '=' at all,
                        // lastIndexOf returns -1 and the whole string becomes the id.
                        if (bundle.getInt("result_type") == 1) {
                            String filterStr = bundle.getString("result_string").toLowerCase();
                            if (filterStr != null && filterStr.contains("ysxqrid")) {
                                int index = filterStr.lastIndexOf("=");
                                String qrid = filterStr.substring(index + 1, filterStr.length());
                                QrScanApi qrScanApi = new QrScanApi(this);
                                qrScanApi.submitQrScan(qrid);
                                // Both callbacks are empty, so the submit result does not affect
                                // this screen; the result screen opens with the id regardless.
                                qrScanApi.setListener(new ListenerCallback() {
                                    @Override
                                    public void listenerSuccess(String s) {

                                    }

                                    @Override
                                    public void listenerFail(String s) {

                                    }
                                });
                                Intent result2Activity = new Intent(this, PhoneScanCodeAcitivty.class);
                                result2Activity.putExtra("result", qrid);
                                startActivity(result2Activity);
                                return;
                            }
                        } else {
                            // Type 2 shows the QR error; any other non-1 type returns silently. A
                            // type-1 string without the marker, or missing extras, falls through
                            // to the error toast below.
                            if (bundle.getInt("result_type") == 2) {
                                Toast.makeText(getBaseContext(), getString(R.string.ysx_ui_qr_err), Toast.LENGTH_LONG).show();
                            }
                            return;
                        }
                    }
                    Toast.makeText(getBaseContext(), getString(R.string.ysx_ui_qr_err), Toast.LENGTH_LONG).show();
                }
                break;
            case 22:// 照片
            case 23:// 视频
            case 24: {// 音频
                // The picker must return both a "paths" list and a "topath" folder; a missing
                // folder or an empty or missing list encrypts nothing.
                ArrayList<String> selecteditems = data.getStringArrayListExtra("paths");
                String topath = data.getStringExtra("topath");
                if (topath != null && selecteditems != null && selecteditems.size() > 0) {
                    UserSafeboxUtil.encryptPaths(this, selecteditems, topath);
                }
                break;
            }
            case 25: {// 文档
                ArrayList<String> selecteditems = data.getStringArrayListExtra("paths");
                String topath = data.getStringExtra("topath");
                if (topath != null && selecteditems != null && selecteditems.size() > 0) {
                    UserSafeboxUtil.encryptPaths(this, selecteditems, topath);
                }
                break;
            }
            // Unlike the media cases, selections may include folders, so they are expanded into a
            // per-file map of source path to target folder before encryption.
            case 26: {// 其他文件
                ArrayList<String> selecteditems = data.getStringArrayListExtra("paths");
                String topath = data.getStringExtra("topath");
                if (topath != null && selecteditems != null && selecteditems.size() > 0) {
                    // Clearing first stops entries from an earlier import being encrypted again,
                    // because collectFiles only adds to this map.
                    pathToTarget.clear();
                    resultPaths = collectFiles(selecteditems, topath);
                    UserSafeboxUtil.encryptMap(this, resultPaths);
                }
                break;
            }
            case 58881:// 拍照
            case 58882: {// 录像: currentPath goes into a folder picked (fileItemListener) or made (pathPicker)
                // 58881 selects the photo category and 58882 the video one; the chooser lists that
                // category's existing folders.
                safeType = requestCode == 58881 ? UserSafeboxUtil.SafeType.PHOTO : UserSafeboxUtil.SafeType.VIDEO;
                View chooser = LayoutInflater.from(this).inflate(R.layout.pop_safebox_addfile_list, null);
                SelectPopupAdapter folders = new SelectPopupAdapter(this);
                folders.setItems(UserSafeboxUtil.listTypeFolders(safeType));
                ListView folderList = chooser.findViewById(R.id.safebox_add_view);
                folderList.setAdapter(folders);
                // Picking a folder runs fileItemListener; the new-album button reuses
                // toolbarClickListener, whose case for this id opens the create dialog.
                folderList.setOnItemClickListener(fileItemListener);
                ((TextView) chooser.findViewById(R.id.safebox_newfile_btn)).setText(R.string.ysx_ui_new_album);
                chooser.findViewById(R.id.safebox_newfile_btn).setOnClickListener(toolbarClickListener);
                // Kept in addDialog so either the folder click or the new-album button can dismiss
                // it.
                addDialog = new Dialog(this);
                addDialog.setContentView(chooser);
                addDialog.show();
                break;
            }
        }

    }


    /**
     * 拷贝文件和文件夹，分析出拷贝到的路径。
     */
    public ConcurrentHashMap<String, String> collectFiles(ArrayList<String> selecteditems, String topath) {
        if (selecteditems == null || topath == null) {
            return pathToTarget;
        }
        for (String apath : selecteditems) {
            File file = new File(apath);
            if (file.isFile() && file.exists()) {
                String filterStr = file.getName().substring(0, 1);
                if (filterStr == null || filterStr.equals(".")) {
                } else {
                    pathToTarget.put(file.getPath(), topath);// key：原文件路径，value：目标文件夹
                }
            } else if (file.isDirectory() && file.exists()) {// 文件夹
                ArrayList<String> list = new ArrayList<String>();
                String fileString = topath + "/" + file.getName();
                File newFile = new File(fileString);
                // Target folders are created here, during collection, so empty source folders
                // still appear in the safebox even though no entry is added for them.
                if (!newFile.exists()) {
                    newFile.mkdirs();
                }
                File path = file;
                File[] files = path.listFiles();
                for (File fi : files) {
                    list.add(fi.getPath());
                }
                collectFiles(list, fileString);
            }
        }
        return pathToTarget;
    }


    /**
     * Splits the eight entries by index: 0 to 5 go to the media page and the rest to the document
     * page, so grid positions line up with the cases in popMenuItemListener and docItemListener.
     * All views, dots and the dialog are rebuilt on each call.
     */
    private void showPopMenu(View view) {
        List<PopMenuItem> mediaItems = new ArrayList<PopMenuItem>();
        List<PopMenuItem> docItems = new ArrayList<PopMenuItem>();
        for (int i = 0; i < menuTitles.length; i++) {
            if (i < 6) {
                mediaItems.add(new PopMenuItem(menuTitles[i], menuIcons[i]));
            } else {
                docItems.add(new PopMenuItem(menuTitles[i], menuIcons[i]));
            }
        }
        View menuView = LayoutInflater.from(getBaseContext()).inflate(R.layout.pop_safebox_menu, null);
        ViewPager viewPager = menuView.findViewById(R.id.pop_safebox_viewpager);
        ImageView close = menuView.findViewById(R.id.pop_safebox_close);

        View mediaLayout = LayoutInflater.from(getBaseContext()).inflate(R.layout.pop_safebox_add_menu, null);
        GridView mediaGrid = mediaLayout.findViewById(R.id.safebox_add_view);
        mediaGrid.setAdapter(new PopMenuAdapter(getBaseContext(), mediaItems));
        mediaGrid.setOnItemClickListener(popMenuItemListener);


        View docLayout = LayoutInflater.from(getBaseContext()).inflate(R.layout.pop_safebox_add_menu, null);
        GridView docGrid = docLayout.findViewById(R.id.safebox_add_view);
        docGrid.setAdapter(new PopMenuAdapter(getBaseContext(), docItems));
        docGrid.setOnItemClickListener(docItemListener);

        //ViewPager的适配器
        List<View> pageViews = new ArrayList<View>();
        pageViews.add(mediaGrid);
        pageViews.add(docGrid);
        ViewPagerAdapter adapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new DotPageChangeListener());

        dotViews = new ImageView[pageViews.size()];
        dotLayout = menuView.findViewById(R.id.viewGroup);
        // 小圆点的提示
        for (int i = 0; i < pageViews.size(); i++) {
            currentDot = new ImageView(getBaseContext());
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp1.setMargins(20, 0, 20, 0);
            currentDot.setLayoutParams(lp1);
            dotViews[i] = currentDot;
            dotViews[i].setImageResource(R.drawable.ic_dark_dot);
            // The first page is shown first, so dot 0 starts at 30 by 30 and the others at 15 by
            // 15, matching what onPageSelected sets for page 0.
            if (i == 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(30, 30);
                lp.setMargins(20, 0, 20, 0);
                dotViews[i].setLayoutParams(lp);
            } else {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
                lp.setMargins(20, 0, 20, 0);
                dotViews[i].setLayoutParams(lp);

            }
            dotLayout.addView(dotViews[i]);
        }


        popupDialog = new Dialog(this);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.setContentView(menuView);
        popupDialog.setCanceledOnTouchOutside(true);
        Window window = popupDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.CustomDialog);
        // This later call is the one in effect, so a touch outside does not close the menu; the
        // close button, an item click or the back key does.
        popupDialog.setCanceledOnTouchOutside(false);
        popupDialog.show();

        //点击关闭按钮后关闭对话框
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (close != null) {
                    popupDialog.dismiss();
                }
            }
        });
    }


    /**
     * Holds one menu entry's title and drawable id for PopMenuAdapter.
     */
    public class PopMenuItem {
        String name;
        int iconRes;

        public PopMenuItem(String name, int iconRes) {
            this.name = name;
            this.iconRes = iconRes;
        }

        public String getName() {
            return name;
        }

        public int getIconRes() {
            return iconRes;
        }
    }


    /**
     * Pages are prebuilt views; instantiateItem adds the view and returns it as its own key, so
     * isViewFromObject can compare by identity and destroyItem removes the same view.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private List<View> pageViews = new ArrayList<View>();

        public ViewPagerAdapter(List<View> views) {
            pageViews = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object arg2) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    //添加菜单的标题和图标，前6项在第一页
    public String[] menuTitles = {
            BasicApplication.getInstance().getResources().getString(R.string.ysx_photo),
            BasicApplication.getInstance().getResources().getString(R.string.ysx_video),
            BasicApplication.getInstance().getResources().getString(R.string.ysx_audio),
            BasicApplication.getInstance().getResources().getString(R.string.str_graph_picture),
            BasicApplication.getInstance().getResources().getString(R.string.str_cafebox_video),
            BasicApplication.getInstance().getResources().getString(R.string.str_cafebox_audio),
            BasicApplication.getInstance().getResources().getString(R.string.ysx_doc),
            BasicApplication.getInstance().getResources().getString(R.string.ysx_file)
    };
    /**
     * Index-aligned with menuTitles; both arrays have eight entries, and their order must match
     * the positions handled by the two menu listeners.
     */
    public int[] menuIcons = {
            R.drawable.ic_photo_pop,
            R.drawable.ic_video_pop,
            R.drawable.ic_audio_pop,
            R.drawable.ic_picture_pop,
            R.drawable.ic_video_recording_pop,
            R.drawable.ic_audio_recording_pop,
            R.drawable.ic_doc_pop,
            R.drawable.ic_file_pop
    };


    /**
     * Re-lists the category's folders at click time and takes the one at the clicked position, so
     * the folder list must not change between showing the chooser and the click. currentPath is
     * encrypted into that folder's path.
     */
    private AdapterView.OnItemClickListener fileItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (addDialog != null)
                addDialog.dismiss();
            ArrayList<String> chosedfiles = new ArrayList<String>();
            if (currentPath != null) {
                chosedfiles.add(currentPath);
            }
            if (chosedfiles.size() > 0) {
                UserSafeboxUtil.encryptPaths(SafeBoxActivity.this, chosedfiles,
                        UserSafeboxUtil.listTypeFolders(safeType).get(position).getItemPath());
            }
        }
    };
}

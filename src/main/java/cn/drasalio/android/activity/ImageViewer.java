/*
 * Pages through a list of image files with a swipeable pager, a synced thumbnail gallery and an
 * "n/total" counter. Loading starts only when the transport service connects: initData builds the
 * views, then an AsyncTask instantiates the provider class named in the intent, gets and sorts the
 * files, and finds the one to show first. onPostExecute fills the adapter and jumps there. From
 * then on, onPageSelected keeps the title, counter, gallery selection and swipe-back state in step
 * with the pager.
 */
package cn.drasalio.android.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.basic.SwipeBackBasicActivity;
import cn.drasalio.android.util.IntentBuilder;
import cn.drasalio.effect.transformers.ZoomOutPageTransformer;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.HackyViewPager;
import cn.drasalio.widget.ImagePagerAdapter;

import com.bumptech.glide.Glide;
import com.jalnedex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ImageViewer extends SwipeBackBasicActivity implements View.OnClickListener, ViewPager.OnPageChangeListener  {
    private static final String   TAG = "ImageViewer";

    /**
     * Intent extra keys: the fully qualified provider class name, and a Bundle passed through to
     * the provider.
     */
    public static final String IMAGE_PROVIDER = "image_provider";
    public static final String IMAGE_PROVIDER_PARAMS = "image_provider_params";

    private ViewPager                   mViewPager;
    private ImagePagerAdapter<File>     mImagePagerAdapter;
    private List<File>                  mImagePaths;
    private Gallery   mGallery;
    /**
     * Index of the shown file in mImagePaths; set by the loader, then by onPageSelected, and read
     * by the send button.
     */
    private int       mCurrentIndex = 0;
    private TextView  mPicCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initData() {
        initView();
        Bundle data = getIntent().getExtras();

        AsyncTask<Bundle,Integer, List<File>> task = new AsyncTask<Bundle, Integer, List<File>>() {

            @Override
            protected List<File> doInBackground(Bundle... params) {

                // Each early null return ends in onPostExecute, which shows a toast and finishes
                // the activity.
                if (params.length < 1) {
                    return null;
                }
                Bundle bundle = params[0];
                if (bundle==null){
                    return null;
                }

                String className = bundle.getString(IMAGE_PROVIDER);
                if(TextUtils.isEmpty(className)){
                    return null;
                }

                Bundle providerParams = bundle.getBundle(IMAGE_PROVIDER_PARAMS);

                // the provider class is named in the intent extras and created by reflection
                ImageDataProvider provider = null;
                try {
                    Class imageClass = Class.forName(className);
                    // newInstance needs an accessible no-argument constructor; any reflection
                    // failure is printed and leaves provider null.
                    provider = (ImageDataProvider)imageClass.newInstance();

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                if ( provider == null ) {
                    return null;
                }

                // When the params carry the encryption key, the provider is not asked for data,
                // and only the single file at the first-file path is shown, at index 0.
                if (providerParams.containsKey(ImageDataProvider.ENCRYPTION)) {
                    List<File> uriList = new ArrayList<File>();
                    String filePath = providerParams.getString(ImageDataProvider.FIRST_FILE_PATH);
                    uriList.add(new File(filePath));
                    return uriList;
                }
                else {
                    List uriList = provider.obtainData(ImageViewer.this, providerParams);

                    // The list is sorted oldest first by modification time. mCurrentIndex then
                    // becomes the last position whose absolute path is contained in the first-file
                    // path string; with no match it keeps its earlier value.
                    Collections.sort(uriList,comparator);
                    String filePath = providerParams.getString(ImageDataProvider.FIRST_FILE_PATH);
                    for (int i = 0; i < uriList.size(); i++ ) {
                        File file = (File) uriList.get(i);
                        if (filePath != null && filePath.contains(file.getAbsolutePath())) {
                            mCurrentIndex = i;
                        }
                    }
                    return uriList;
                }
            }

            @Override
            protected void onPostExecute(List<File> files) {
                super.onPostExecute(files);
                // An empty or missing list closes the viewer after a short toast.
                if ( files==null || files.isEmpty() ) {
                    showMsgToast("no image to show");
                    finish();
                    return;
                }

                // mImagePaths is the list that the page and button handlers index into, so it is
                // replaced before the pager moves to mCurrentIndex.
                mImagePaths.clear();
                mImagePaths.addAll(files);
                mImagePagerAdapter.setData(files, mCurrentIndex);
                mViewPager.setCurrentItem(mCurrentIndex);

                // Swipe-back is enabled only while the first image is shown.
                setSwipeBackEnable(mCurrentIndex == 0);
                File file = mImagePaths.get(mCurrentIndex);
                setTitle(file.getName());

                // The counter is one-based: for example, index 2 of 5 files shows 3/5.
                mPicCount.setText(String.format(Locale.CHINESE, "%d/%d", mCurrentIndex + 1, mImagePaths.size()));

                findViewById(R.id.loading_bar).setVisibility(View.GONE);
            }
        };

        task.execute(data);

    }

    private void initView() {
        mViewPager = (HackyViewPager)findViewById(R.id.view_pager);
        mPicCount = (TextView)findViewById(R.id.localPic_count);
        // Keeps one page on each side of the current one in memory.
        mViewPager.setOffscreenPageLimit(1);
        mImagePaths = new ArrayList<File>();
        mImagePagerAdapter = new ImagePagerAdapter<File>(this);
        mViewPager.setAdapter(mImagePagerAdapter);
        mViewPager.setPageMargin(10);
        mViewPager.setPageTransformer(false, new ZoomOutPageTransformer());
        mViewPager.addOnPageChangeListener(this);
        // A tap on an image shows or hides the action bar, gallery and counter.
        mImagePagerAdapter.setOnItemClickListener(new ImagePagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                toggleFullScreen();
            }
        });


        mGallery = (Gallery)findViewById(R.id.pic_gallery);
        mGallery.setUnselectedAlpha(0.7f);
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The check avoids re-setting the page when the gallery change came from
                // onPageSelected, which selects the gallery item in turn.
                if ( mViewPager.getCurrentItem() != position ) {
                    mViewPager.setCurrentItem(position,true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        mPicCount = (TextView)findViewById(R.id.localPic_count);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
    }

    private void toggleFullScreen(){
        View actionBar = findViewById(R.id.action_bar);
        // The action bar's visibility decides the direction: if it is visible, all three views are
        // hidden and the window goes full-screen; otherwise they are shown and full-screen is
        // cleared.
        if ( actionBar.getVisibility() == View.VISIBLE) {
            actionBar.animate().alpha(0.0f).setDuration(500);
            mGallery.animate().alpha(0.0f).setDuration(500);
            mPicCount.animate().alpha(0.0f).setDuration(500);
            actionBar.setVisibility(View.GONE);
            mGallery.setVisibility(View.GONE);
            mPicCount.setVisibility(View.GONE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            actionBar.animate().alpha(1.0f).setDuration(500);
            mGallery.animate().alpha(1.0f).setDuration(500);
            mPicCount.animate().alpha(1.0f).setDuration(500);
            actionBar.setVisibility(View.VISIBLE);
            mGallery.setVisibility(View.VISIBLE);
            mPicCount.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Empty;
    }

    @Override
    public int getContentViewID() {
        return R.layout.yun_activity_imageviewer;
    }

    @Override
    public int getNeedServiceType() {
        return ACCOUNT_SERVICE | TRANSPORT_SERVICE | VIEW_SERVICE;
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
    protected void onDestroy() {

        // Clears Glide's in-memory cache before the base teardown.
        Glide.get(this).clearMemory();
        super.onDestroy();
    }

    /**
     * Implemented by the class named in IMAGE_PROVIDER; ENCRYPTION and FIRST_FILE_PATH are keys in
     * the provider params bundle.
     */
    public interface ImageDataProvider<T> {
        public static final String ENCRYPTION = "encryption";
        public static final String FIRST_FILE_PATH = "first_file_path";

        public List<T> obtainData(BasicActivity activity,Bundle params);

        public int getFirstShowIndex();
    }

    public Comparator<File> comparator = new Comparator<File>() {
        @Override
        public int compare(File lhs, File rhs) {
            // Compares by last-modified time to give ascending order; the long difference is
            // reduced to its sign, so large gaps cannot overflow an int.
            Long diff = lhs.lastModified() - rhs.lastModified();
            if ( diff > 0 ) {
                return 1;
            }
            else if (diff == 0 ) {
                return 0;
            }
            else {
                return -1;
            }
        }
    };

    @Override
    protected void onServiceConnected(int serviceType) {
        super.onServiceConnected(serviceType);

        // Data loading waits for the transport service; other service types only go through the
        // base handling.
        if (TRANSPORT_SERVICE == serviceType) {
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_send:
                // Before loading finishes, mImagePaths is empty, so the button does nothing.
                if (mCurrentIndex >= mImagePaths.size()) {
                    break;
                }
                IntentBuilder.viewFile(this,mImagePaths.get(mCurrentIndex).getAbsolutePath());
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected() called with: position = [" + position + "]");
        mCurrentIndex = position;
        setTitle(mImagePaths.get(mCurrentIndex).getName());
        setSwipeBackEnable(position == 0);
        // Reselects only when the two differ, which ends the loop with the gallery listener above.
        if ( mGallery.getSelectedItemPosition() != position ) {
            mGallery.setSelection(position, true);
        }

        mPicCount.setText(String.format(Locale.CHINESE, "%d/%d", mCurrentIndex + 1, mImagePaths.size()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Overridden so titles go to the TextView with the androidx title id in this layout instead of
     * the base activity's title.
     */
    @Override
    public void setTitle(CharSequence title) {
        ((TextView)findViewById(androidx.core.R.id.title)).setText(title);
    }
}

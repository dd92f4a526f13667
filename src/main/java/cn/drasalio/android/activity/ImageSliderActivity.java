/*
 * Displays a list of files passed in the intent as a full-screen slideshow, starting at the
 * requested index. onCreate builds one slide per file, and onPageSelected records the current page
 * and picks a new transition. A tap on any slide ends the screen through onBackPressed, which
 * returns the last page index to the caller as a result.
 */
package cn.drasalio.android.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.util.ImageUtil;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;

import com.bumptech.glide.load.model.GlideUrl;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.jalnedex.R;

import java.util.ArrayList;

public class ImageSliderActivity extends BasicActivity
        implements BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener {

    /**
     * Intent extra holding an ArrayList of FileInfo parcelables; the start position is read from
     * the separate int extra "index".
     */
    public static final String FILES_KEY = "files";

    private SliderLayout mDemoSlider;
    private static final String TAG = "ImageSliderActivity";

    /**
     * Holds the start page from the intent, then the last selected page; onBackPressed sends it
     * back as "index".
     */
    private int mInitIndex = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDemoSlider = (SliderLayout)findViewById(R.id.slider);
        Bundle bundle = getIntent().getExtras();
        ArrayList<FileInfo> files = bundle.getParcelableArrayList(FILES_KEY);
        mInitIndex = bundle.getInt("index",0);
        // Without a file list there is nothing to show, so the activity closes and skips all
        // slider setup below.
        if( files == null ) {
            finish();
            return;
        }else {
            for (FileInfo info : files) {
                TextSliderView textSliderView = new TextSliderView(this);
                // Each slide loads the file's full-screen thumbnail through the URL string of the
                // Glide URL and captions it with the file name; taps on it come back to
                // onSliderClick.
                GlideUrl thumbUrl = ImageUtil.getFullScreenThumbUrl(this, info);
                textSliderView
                        .description(info.name)
                        .image(thumbUrl.toStringUrl())
                        .setScaleType(BaseSliderView.ScaleType.CenterInside)
                        .setOnSliderClickListener(this);
                //add your extra information
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle()
                        .putString("extra", info.name);

                mDemoSlider.addSlider(textSliderView);
            }
        }

        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        mDemoSlider.setDuration(4000);
        mDemoSlider.addOnPageChangeListener(this);

        mDemoSlider.setCurrentPosition(mInitIndex,true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the slider's automatic cycling so it does not keep running after the activity is
        // destroyed.
        mDemoSlider.stopAutoCycle();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Any tap on a slide leaves the screen by the same path as the back key, so the current
        // index is still returned.
        onBackPressed();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mInitIndex = position;
        // Math.random()*100 lies in [0,100); modulo 16 and the int cast give 0 to 15, one per case
        // below. For example, 0.42 gives 42 % 16 = 10, the Stack transformer.
        int i = (int)(Math.random()*100 % 16);

        switch (i){
            case 0:
                mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
                break;
            case 1:
                mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
                break;
            case 2:
                mDemoSlider.setPresetTransformer(SliderLayout.Transformer.CubeIn);
                break;
            case 3:
                mDemoSlider.setPresetTransformer(SliderLayout.Transformer.DepthPage);
                break;
            case 4:
                mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Fade);
                break;
            case 5:
                mDemoSlider.setPresetTransformer(SliderLayout.Transformer.FlipHorizontal);
                break;
            case 6:
                mDemoSlider.setPresetTransformer(SliderLayout.Transformer.FlipPage);
                break;
            case 7:
                mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Foreground2Background);
                break;
            case 8:
                mDemoSlider.setPresetTransformer(SliderLayout.Transformer.RotateDown);
                break;
            case 9:
                mDemoSlider.setPresetTransformer(SliderLayout.Transformer.RotateUp);
                break;
            case 10:
                mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Stack);
                break;
            case 11:
                mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Tablet);
                break;
            case 12:
                mDemoSlider.setPresetTransformer(SliderLayout.Transformer.ZoomIn);
                break;
            case 13:
                mDemoSlider.setPresetTransformer(SliderLayout.Transformer.ZoomOutSlide);
                break;
            case 14:
                mDemoSlider.setPresetTransformer(SliderLayout.Transformer.ZoomOut);
                break;
            case 15:
                mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Background2Foreground);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Empty;
    }

    @Override
    public int getContentViewID() {
        return R.layout.yun_activity_slider;
    }

    @Override
    public int getNeedServiceType() {
        // Requests the action and view services from the base activity.
        return ACTION_SERVICE | VIEW_SERVICE;
    }

    @Override
    public boolean onHandleLeftActionBarItemClick(int position) {
        return false;
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The result carries the last selected page, for example index 3 after the user moves from
        // the start page to the fourth slide. It is set before super.onBackPressed finishes the
        // activity.
        Bundle bundle = new Bundle();
        bundle.putInt("index",mInitIndex);

        setResult(RESULT_OK,new Intent().putExtras(bundle));

        super.onBackPressed();
    }
}

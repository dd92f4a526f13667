/*
 * Stand-in for AndroidSlider's (com.daimajia.slider:library) SliderLayout: not the vendor's code;
 * the served 1.1.5 AAR needs the old support library, which no reachable registry serves. Written
 * from what the app calls: a pager of slides that turns by itself every few seconds, with a page
 * transformer, a row of indicator dots and an animation of the slide's description.
 */
package com.daimajia.slider.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.slider.library.Animations.BaseAnimationInterface;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

public class SliderLayout extends RelativeLayout {

    public enum Transformer {
        Default, Accordion, Background2Foreground, CubeIn, DepthPage, Fade, FlipHorizontal, FlipPage,
        Foreground2Background, RotateDown, RotateUp, Stack, Tablet, ZoomIn, ZoomOutSlide, ZoomOut
    }

    public enum PresetIndicators {
        Center_Bottom, Right_Bottom, Left_Bottom, Center_Top, Right_Top, Left_Top
    }

    private final ViewPagerEx mPager;
    private final LinearLayout mIndicator;
    private final List<BaseSliderView> mSlides = new ArrayList<BaseSliderView>();
    private final List<ViewPagerEx.OnPageChangeListener> mListeners = new ArrayList<ViewPagerEx.OnPageChangeListener>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BaseAnimationInterface mCustomAnimation;
    private long mDuration = 4000;
    private boolean mAutoCycle = true;
    private boolean mCycling;

    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mSlides.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mSlides.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    private final Runnable mCycleTask = new Runnable() {
        @Override
        public void run() {
            if (mSlides.size() > 1) {
                int next = (mPager.getCurrentItem() + 1) % mSlides.size();
                mPager.setCurrentItem(next, true);
            }
            mHandler.postDelayed(this, mDuration);
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPagerEx(context);
        mPager.setId(View.generateViewId());
        mPager.setAdapter(mAdapter);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIndicator = new LinearLayout(context);
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        int margin = dp(8);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, margin, margin, margin * 5);
        addView(mIndicator, lp);
        setPresetIndicator(PresetIndicators.Center_Bottom);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private View mLeaving;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (ViewPagerEx.OnPageChangeListener l : mListeners) {
                    l.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator();
                for (ViewPagerEx.OnPageChangeListener l : mListeners) {
                    l.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mCustomAnimation != null) {
                    if (state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_SETTLING) {
                        if (mLeaving == null) {
                            mLeaving = currentView();
                            mCustomAnimation.onPrepareCurrentItemLeaveScreen(mLeaving);
                        }
                    } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                        View shown = currentView();
                        if (mLeaving != null && mLeaving != shown) {
                            mCustomAnimation.onCurrentItemDisappear(mLeaving);
                        }
                        mCustomAnimation.onPrepareNextItemShowInScreen(shown);
                        mCustomAnimation.onNextItemAppear(shown);
                        mLeaving = null;
                    }
                }
                for (ViewPagerEx.OnPageChangeListener l : mListeners) {
                    l.onPageScrollStateChanged(state);
                }
            }
        });
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    private View currentView() {
        int current = mPager.getCurrentItem();
        for (int i = 0; i < mPager.getChildCount(); i++) {
            View child = mPager.getChildAt(i);
            if (child.getLeft() == current * mPager.getWidth() + mPager.getPaddingLeft()) {
                return child;
            }
        }
        return null;
    }

    public <T extends BaseSliderView> void addSlider(T slider) {
        mSlides.add(slider);
        mAdapter.notifyDataSetChanged();
        updateIndicator();
        if (mAutoCycle) {
            startAutoCycle();
        }
    }

    public void removeAllSliders() {
        mSlides.clear();
        mAdapter.notifyDataSetChanged();
        updateIndicator();
    }

    public int getCurrentPosition() {
        return mPager.getCurrentItem();
    }

    public void setCurrentPosition(int position, boolean smooth) {
        if (position < 0 || position >= mSlides.size()) {
            throw new IllegalStateException("Item position not available");
        }
        mPager.setCurrentItem(position, smooth);
        updateIndicator();
    }

    public void setCurrentPosition(int position) {
        setCurrentPosition(position, true);
    }

    public void moveNextPosition() {
        if (mSlides.size() > 0) {
            mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mSlides.size(), true);
        }
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void removeOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        mListeners.remove(listener);
    }

    public void setCustomAnimation(BaseAnimationInterface animation) {
        mCustomAnimation = animation;
    }

    /**
     * Time between two automatic page turns, in milliseconds.
     */
    public void setDuration(long duration) {
        if (duration >= 500) {
            mDuration = duration;
            if (mCycling) {
                stopAutoCycle();
                startAutoCycle();
            }
        }
    }

    public void startAutoCycle() {
        mAutoCycle = true;
        if (!mCycling) {
            mCycling = true;
            mHandler.postDelayed(mCycleTask, mDuration);
        }
    }

    public void stopAutoCycle() {
        mAutoCycle = false;
        mCycling = false;
        mHandler.removeCallbacks(mCycleTask);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // a touch restarts the wait before the next automatic turn
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mCycling) {
            mHandler.removeCallbacks(mCycleTask);
            mHandler.postDelayed(mCycleTask, mDuration);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mCycleTask);
        mCycling = false;
    }

    public void setPresetIndicator(PresetIndicators preset) {
        LayoutParams lp = (LayoutParams) mIndicator.getLayoutParams();
        int[] rules = {ALIGN_PARENT_BOTTOM, ALIGN_PARENT_TOP, CENTER_HORIZONTAL, ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT};
        for (int rule : rules) {
            lp.addRule(rule, 0);
        }
        String name = preset.name();
        lp.addRule(name.endsWith("Bottom") ? ALIGN_PARENT_BOTTOM : ALIGN_PARENT_TOP);
        if (name.startsWith("Center")) {
            lp.addRule(CENTER_HORIZONTAL);
        } else if (name.startsWith("Right")) {
            lp.addRule(ALIGN_PARENT_RIGHT);
        } else {
            lp.addRule(ALIGN_PARENT_LEFT);
        }
        mIndicator.setLayoutParams(lp);
    }

    private void updateIndicator() {
        int count = mSlides.size();
        while (mIndicator.getChildCount() > count) {
            mIndicator.removeViewAt(mIndicator.getChildCount() - 1);
        }
        int size = dp(7);
        while (mIndicator.getChildCount() < count) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            mIndicator.addView(dot, lp);
        }
        int current = mPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            mIndicator.getChildAt(i).setBackgroundColor(i == current ? 0xFFFFFFFF : 0x88FFFFFF);
        }
        mIndicator.setGravity(Gravity.CENTER);
    }

    public void setPresetTransformer(Transformer transformer) {
        mPager.setPageTransformer(true, new PresetTransformer(transformer));
    }

    public void setPresetTransformer(int index) {
        Transformer[] all = Transformer.values();
        setPresetTransformer(all[Math.max(0, Math.min(index, all.length - 1))]);
    }

    /**
     * The page effects by name; position runs from -1 (page on the left) through 0 (shown) to 1.
     */
    private static class PresetTransformer implements ViewPager.PageTransformer {
        private final Transformer mType;

        PresetTransformer(Transformer type) {
            mType = type;
        }

        @Override
        public void transformPage(View view, float position) {
            final float width = view.getWidth();
            final float height = view.getHeight();
            // resets what another effect may have left
            view.setAlpha(1f);
            view.setRotation(0f);
            view.setRotationX(0f);
            view.setRotationY(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);
            view.setTranslationX(0f);
            view.setPivotX(width * 0.5f);
            view.setPivotY(height * 0.5f);
            if (position <= -1f || position >= 1f) {
                return;
            }
            float abs = Math.abs(position);
            switch (mType) {
                case Accordion:
                    view.setPivotX(position < 0 ? 0 : width);
                    view.setScaleX(position < 0 ? 1f + position : 1f - position);
                    break;
                case Background2Foreground:
                    view.setPivotY(height * 0.5f);
                    view.setPivotX(position < 0 ? 0 : width);
                    float bScale = position < 0 ? 1f + position : 1f - position;
                    view.setScaleX(bScale < 0.5f ? 0.5f : bScale);
                    view.setScaleY(bScale < 0.5f ? 0.5f : bScale);
                    break;
                case Foreground2Background:
                    float fScale = position > 0 ? 1f : Math.abs(1f + position);
                    view.setScaleX(fScale < 0.5f ? 0.5f : fScale);
                    view.setScaleY(fScale < 0.5f ? 0.5f : fScale);
                    view.setPivotX(width * 0.5f);
                    break;
                case CubeIn:
                    view.setPivotX(position > 0 ? 0 : width);
                    view.setPivotY(0);
                    view.setRotationY(-90f * position);
                    break;
                case DepthPage:
                    if (position > 0) {
                        view.setAlpha(1 - position);
                        view.setTranslationX(width * -position);
                        float dScale = 0.75f + 0.25f * (1 - abs);
                        view.setScaleX(dScale);
                        view.setScaleY(dScale);
                    }
                    break;
                case Fade:
                    view.setTranslationX(-position * width);
                    view.setAlpha(1 - abs);
                    break;
                case FlipHorizontal:
                    view.setTranslationX(-position * width);
                    view.setRotationY(180f * position);
                    view.setAlpha(abs < 0.5f ? 1f : 0f);
                    break;
                case FlipPage:
                    view.setTranslationX(-position * width);
                    view.setRotationY(-180f * position);
                    view.setAlpha(abs < 0.5f ? 1f : 0f);
                    break;
                case RotateDown:
                    view.setPivotY(height);
                    view.setRotation(-15f * position * -1.25f);
                    break;
                case RotateUp:
                    view.setPivotY(0);
                    view.setRotation(-15f * position);
                    break;
                case Stack:
                    view.setTranslationX(position < 0 ? 0f : -width * position);
                    break;
                case Tablet:
                    view.setTranslationX(0);
                    view.setRotationY(position * -30f);
                    break;
                case ZoomIn:
                    float zScale = 1f - abs * 0.5f;
                    view.setScaleX(zScale);
                    view.setScaleY(zScale);
                    view.setAlpha(1f - abs * 0.5f);
                    break;
                case ZoomOutSlide:
                    float sScale = Math.max(0.85f, 1 - abs);
                    view.setTranslationX(position < 0 ? width * (1 - sScale) / 2 : -width * (1 - sScale) / 2);
                    view.setScaleX(sScale);
                    view.setScaleY(sScale);
                    view.setAlpha(0.5f + (sScale - 0.85f) / 0.15f * 0.5f);
                    break;
                case ZoomOut:
                    float oScale = 1f + abs;
                    view.setScaleX(oScale);
                    view.setScaleY(oScale);
                    view.setAlpha(1f - abs);
                    break;
                default:
                    break;
            }
        }
    }
}

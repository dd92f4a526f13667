/*
 * First-run introduction. Five full-screen layouts are shown in a ViewPager, and five ImageView
 * dots track the current page. The start button, found in the last layout, opens LoginActivity and
 * closes this screen. onCreate hides the action bar, builds the pager in initUIView and attaches
 * MyOnPageChangeListener. That listener swaps dot drawables whenever a page is selected; the pager
 * holds the same five inflated views for the whole life of the activity.
 */
package cn.drasalio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.util.ResUtil;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;

import com.jalnedex.R;

import java.util.ArrayList;

public class WelcomeActivity extends BasicActivity {
    /**
     * Page indicator dots, indexed like the pager positions 0 to 4.
     */
    private ImageView mPage0;
    private ImageView mPage1;
    private ImageView mPage2;
    private ImageView mPage3;
    private ImageView mPage4;

    @Override
    public int getContentViewID() {
        return R.layout.yun_activity_welcome;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSuActionBar().setVisibility(View.GONE);
        initUIView();
        refreshUIView();
    }

    private void initUIView() {
        ViewPager mViewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());

        mPage0 = (ImageView) findViewById(R.id.page0);
        mPage1 = (ImageView) findViewById(R.id.page1);
        mPage2 = (ImageView) findViewById(R.id.page2);
        mPage3 = (ImageView) findViewById(R.id.page3);
        mPage4 = (ImageView) findViewById(R.id.page4);

        // Each welcome layout is inflated once without a parent. The adapter below adds and
        // removes these same instances instead of creating new ones.
        View view1 = View.inflate(this, R.layout.yun_welcome_1, null);
        View view2 = View.inflate(this, R.layout.yun_welcome_2, null);
        View view3 = View.inflate(this, R.layout.yun_welcome_3, null);
        View view4 = View.inflate(this, R.layout.yun_welcome_4, null);
        View view5 = View.inflate(this, R.layout.yun_welcome_5, null);

        // The start button is looked up only in the fifth layout.
        View button = view5.findViewById(R.id.btn_start);
        button.setOnClickListener(listener);

        final ArrayList<View> views = new ArrayList<View>();
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);
        views.add(view5);
        // The page key returned by instantiateItem is the view itself, so isViewFromObject is an
        // identity check. destroyItem detaches the cached view at that position, and
        // instantiateItem attaches it again when the page comes back.
        mViewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                container.removeView(views.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
    }

    private void refreshUIView() {
    }

    /**
     * Shared click listener that acts only on the start button id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_start) {
                jumpToLogin();
            }
        }
    };

    /**
     * finish() after starting LoginActivity removes this screen from the back stack, so pressing
     * Back on the login screen does not return here.
     */
    protected void jumpToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Logo;
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem _actionBarItem,
                                              int _position) {
        return false;
    }

    @Override
    public boolean onHandleLeftActionBarItemClick(int _position) {
        return false;
    }

    public class MyOnPageChangeListener implements
            ViewPager.OnPageChangeListener {

        /**
         * Highlights the selected dot with yun_page_now and resets only its immediate neighbours
         * to yun_page; other dots are left as they are. For example, swiping from page 1 to page 2
         * runs case 2, which resets dots 1 and 3 and highlights dot 2. Pages 0 and 4 have a single
         * neighbour, so they touch two dots each.
         */
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    mPage0.setImageDrawable(ResUtil.getDrawable(
                            WelcomeActivity.this, R.drawable.yun_page_now));
                    mPage1.setImageDrawable(ResUtil.getDrawable(
                            WelcomeActivity.this, R.drawable.yun_page));
                    break;
                case 1:
                    mPage1.setImageDrawable(ResUtil.getDrawable(
                            WelcomeActivity.this, R.drawable.yun_page_now));
                    mPage0.setImageDrawable(ResUtil.getDrawable(
                            WelcomeActivity.this, R.drawable.yun_page));
                    mPage2.setImageDrawable(ResUtil.getDrawable(
                            WelcomeActivity.this, R.drawable.yun_page));
                    break;
                case 2:
                    mPage2.setImageDrawable(ResUtil.getDrawable(
                            WelcomeActivity.this, R.drawable.yun_page_now));
                    mPage1.setImageDrawable(ResUtil.getDrawable(
                            WelcomeActivity.this, R.drawable.yun_page));
                    mPage3.setImageDrawable(ResUtil.getDrawable(
                            WelcomeActivity.this, R.drawable.yun_page));
                    break;
                case 3:
                    mPage3.setImageDrawable(ResUtil.getDrawable(
                            WelcomeActivity.this, R.drawable.yun_page_now));
                    mPage2.setImageDrawable(ResUtil.getDrawable(
                            WelcomeActivity.this, R.drawable.yun_page));
                    mPage4.setImageDrawable(ResUtil.getDrawable(
                            WelcomeActivity.this, R.drawable.yun_page));
                    break;
                case 4:
                    mPage4.setImageDrawable(ResUtil.getDrawable(
                            WelcomeActivity.this, R.drawable.yun_page_now));
                    mPage3.setImageDrawable(ResUtil.getDrawable(
                            WelcomeActivity.this, R.drawable.yun_page));
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    @Override
    public int getNeedServiceType() {
        return 0;
    }

}

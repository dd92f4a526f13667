/*
 * Shows a two-page first-run guide in a ViewPager with a row of dot indicators beneath it.
 * onCreate inflates the pages into pageViews, then setupViews builds one dot per page and finds
 * the pager, and only then are the adapter and page listener attached, because both read pageViews
 * and dots. The enter button on the second page records in the "viewpager" preferences that the
 * guide was seen. It then picks fingerprint login, the unlock screen, the home screen or login
 * from the current user's preferences, and finishes the activity.
 */
package com.jalnedex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import cn.drasalio.android.activity.HomeActivity;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.activity.LoginAndRegister.LoginActivity;
import com.jalnedex.activity.lock.VerifyLoginLockScreenActivity;

import java.util.ArrayList;

public class ViewPagerActivity extends Activity {

    private ViewPager viewPager;  //对应的viewPager
    private SharedPreferences preferences;  //SharedPreferences
    private SharedPreferences userPreferences;  //SharedPreferences
    /**
     * Inflated guide pages, in display order; the adapter count and the size of the dot array both
     * come from its size.
     */
    private ArrayList<View> pageViews;    //引导图片资源
    private ImageView dotView;                //小圆点图片的资源
    private LinearLayout dotContainer;         //小圆点的布局
    /**
     * One indicator per page, indexed like the pages: the selected page's dot is white and all
     * others are dark.
     */
    private ImageView[] dots;                 //记录小圆点的张数

    //初始化引导图片列表
    private void inflatePages() {
        pageViews = new ArrayList<>();
        // Inflated with no parent because instantiateItem attaches each page to the ViewPager
        // itself.
        pageViews.add(LayoutInflater.from(getBaseContext()).inflate(R.layout.whatsnew_item_0, null));
        pageViews.add(LayoutInflater.from(getBaseContext()).inflate(R.layout.whatsnew_item_1, null));
    }

    //使用数组形式操作
    //存放小圆点图片
    private void setupViews() {
        // Sized from pageViews, so inflatePages must already have run or this line throws.
        dots = new ImageView[pageViews.size()];
        dotContainer = findViewById(R.id.viewGroup);
        viewPager = findViewById(R.id.navigation_page);
        for (int i = 0; i < pageViews.size(); i++) {
            dotView = new ImageView(getBaseContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so dots sit 10px apart on each side regardless of screen
            // density.
            lp.setMargins(10, 0, 10, 0);
            dotView.setLayoutParams(lp);
            dots[i] = dotView;
            // Page 0 is the first one shown, so its dot starts selected.
            if (i == 0) {
                dots[i].setImageResource(R.drawable.white_dot);
            } else {
                dots[i].setImageResource(R.drawable.dark_dot);
            }
            dotContainer.addView(dots[i]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trend_descript_navigation);
        inflatePages();
        //加载标签引导页
        setupViews();
        //设置适配器
        viewPager.setAdapter(new GuidePagerAdapter());
        //viewPager绑定监听器
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }


    //指引页面数据适配器
    private class GuidePagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity check
            // is enough.
            return view == object;
        }

        @Override
        public void startUpdate(View viewgroup) {
        }

        @Override
        public Object instantiateItem(View view, int position) {
            final View page = pageViews.get(position);
            // Only the last page (position 1 of 2) gets its enter button wired and made visible;
            // page 0 keeps the button as laid out.
            if (position == 1) {
                Button enter = page.findViewById(R.id.btn_enter);
                enter.setText(R.string.ysx_start);
                enter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The guide has been seen: later launches go straight to login or unlock.
                        getSharedPreferences("viewpager", Context.MODE_PRIVATE).edit().putBoolean("frist", true).apply();
                        preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
                        // The per-user preference file is named after the account number stored
                        // under "chivalrous_num" in the "preferences" file.
                        userPreferences = getSharedPreferences(preferences.getString("chivalrous_num", ""), Context.MODE_PRIVATE);
                        boolean isOpenPwd = userPreferences.getBoolean("isopenpwd", false);
                        // 判断指纹是否开启
                        if (userPreferences.getBoolean("fingerprint", false)) {
                            // 跳转到指纹登录页面
                            startActivity(new Intent(ViewPagerActivity.this, LoginActivity.class).putExtra("isFinger", true));
                        } else {
                            // 判断是否有设置密码
                            if (!isOpenPwd) {
                                Intent intent;
                                // A stored non-null "app_key" goes straight to HomeActivity;
                                // without it, LoginActivity opens with login=1.
                                if (userPreferences.contains("app_key") && userPreferences.getString("app_key", null) != null) {
                                    intent = new Intent(ViewPagerActivity.this, HomeActivity.class);
                                } else {
                                    intent = new Intent(ViewPagerActivity.this, LoginActivity.class);
                                    intent.putExtra("login", 1);
                                }
                                startActivity(intent);
                            } else {
                                // 跳转到解锁页面
                                startActivity(new Intent(ViewPagerActivity.this, VerifyLoginLockScreenActivity.class));
                            }
                        }
                        // Finishing removes the guide from the back stack, so Back from the next
                        // screen does not return here.
                        finish();
                    }
                });
                enter.setVisibility(View.VISIBLE);
            }
            ((ViewPager) view).addView(page, 0);
            // The same view is returned as the key, which destroyItem later casts back and removes
            // from the pager.
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    // 指引页面更改事件监听器
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // 设置底部小点选中状态
            for (int i = 0; i < dots.length; i++) {
                // Re-marks the selected dot white and every other dot dark; for example, selecting
                // position 1 turns dots[1] white and dots[0] dark.
                dots[position].setImageResource(R.drawable.white_dot);
                if (position != i)
                    dots[i].setImageResource(R.drawable.dark_dot);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume in onResume so the analytics library can track each
        // visible session of this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}

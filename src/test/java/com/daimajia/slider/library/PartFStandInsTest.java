package com.daimajia.slider.library;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.android.exoplayer2.demo.PlayerActivity;
import com.statusbar.tint.StatusBarTinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-ins of part F: slider, status bar tint, ExoPlayer demo player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class PartFStandInsTest {

    public static class TestPlayerActivity extends PlayerActivity {
        boolean hasPlayer() {
            return player != null;
        }
    }

    @Test
    public void sliderPagesAndReportsChanges() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SliderLayout slider = new SliderLayout(a);
        a.setContentView(slider);
        for (int i = 0; i < 3; i++) {
            TextSliderView slide = new TextSliderView(a);
            slide.description("p" + i).image(null).setScaleType(BaseSliderView.ScaleType.CenterInside);
            slide.bundle(new Bundle());
            slide.getBundle().putString("extra", "p" + i);
            slider.addSlider(slide);
        }
        final List<Integer> selected = new ArrayList<Integer>();
        slider.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            public void onPageSelected(int position) { selected.add(position); }
            public void onPageScrollStateChanged(int state) {}
        });
        slider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        slider.setCustomAnimation(new DescriptionAnimation());
        slider.setDuration(4000);
        slider.setCurrentPosition(2, false);
        assertEquals(2, slider.getCurrentPosition());
        assertTrue(selected.contains(2));
        // the automatic turn goes on to the first page after the last
        ShadowLooper.idleMainLooper(4000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(0, slider.getCurrentPosition());
        slider.stopAutoCycle();
        ShadowLooper.idleMainLooper(8000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(0, slider.getCurrentPosition());
    }

    @Test
    public void statusBarTinterColoursTheWindow() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        StatusBarTinter tinter = new StatusBarTinter(a);
        tinter.setTintEnabled(true);
        tinter.setTintColor(0xFFAFB42B);
        assertEquals(0xFFAFB42B, a.getWindow().getStatusBarColor());
    }

    @Test
    public void playerActivityMakesAndFreesItsPlayer() {
        Intent intent = new Intent(PlayerActivity.ACTION_VIEW, Uri.parse("file:///sdcard/v.mp4"));
        TestPlayerActivity a = Robolectric.buildActivity(TestPlayerActivity.class, intent).setup().get();
        assertTrue(a.hasPlayer());
        Robolectric.buildActivity(TestPlayerActivity.class, intent).setup().pause();
        TestPlayerActivity b = Robolectric.buildActivity(TestPlayerActivity.class, intent).setup().pause().get();
        assertFalse(b.hasPlayer());
    }
}

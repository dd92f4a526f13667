package cn.drasalio.android.filebrowser;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import info.monitorenter.cpdetector.io.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The stand-ins part E's screens use: PullToRefresh list (pull from start and end, modes), the
 * load-more Ultra-PTR frame, the code page detector of NoteActivity and ExoPlayer's Util.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, manifest = Config.NONE)
public class StandInsTest {

    private static void drag(View v, float x, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / steps, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y1, 0));
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    @Test
    public void pullToRefreshList() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView p = new PullToRefreshListView(a);
        a.setContentView(p);
        p.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        p.setMode(PullToRefreshBase.Mode.BOTH);
        final int[] n = {0};
        final PullToRefreshBase.Mode[] mode = {null};
        p.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override public void onRefresh(PullToRefreshBase<ListView> v) { n[0]++; mode[0] = v.getCurrentMode(); v.getLoadingLayoutProxy().setLastUpdatedLabel("now"); }
        });
        layout(p);
        drag(p, 100, 100, 700);
        assertEquals(1, n[0]);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, mode[0]);
        p.onRefreshComplete();
        layout(p);
        drag(p, 100, 700, 100);
        assertEquals(2, n[0]);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, mode[0]);
        p.onRefreshComplete();
        p.setMode(PullToRefreshBase.Mode.DISABLED);
        layout(p);
        drag(p, 100, 100, 700);
        assertEquals(2, n[0]);
        assertNotNull(p.getRefreshableView());
        assertEquals(2, p.getRefreshableView().getAdapter().getCount());
    }

    @Test
    public void ptrLoadMore() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        PtrClassicFrameLayout f = new PtrClassicFrameLayout(a);
        final GridView g = new GridView(a);
        f.addView(g, new ViewGroup.LayoutParams(-1, -1));
        a.setContentView(f);
        final int[] r = {0, 0};
        f.setLastUpdateTimeRelateObject(this);
        f.setPtrHandler(new PtrDefaultHandler2() {
            @Override public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) { return super.checkCanDoLoadMore(frame, g, footer); }
            @Override public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) { return super.checkCanDoRefresh(frame, g, header); }
            @Override public void onRefreshBegin(PtrFrameLayout frame) { r[0]++; }
            @Override public void onLoadMoreBegin(PtrFrameLayout frame) { r[1]++; }
        });
        f.setResistance(1.7f);
        f.setRatioOfHeaderHeightToRefresh(1.2f);
        f.setDurationToClose(1000);
        f.setPullToRefresh(false);
        f.setKeepHeaderWhenRefresh(true);
        layout(f);
        drag(f, 100, 50, 750);
        assertEquals(1, r[0]);
        f.refreshComplete();
        layout(f);
        drag(f, 100, 750, 50);
        assertEquals(1, r[1]);
        f.refreshComplete();
        f.setEnabled(false);
        drag(f, 100, 50, 750);
        assertEquals(1, r[0]);
    }

    @Test
    public void cpdetector() throws Exception {
        File t = File.createTempFile("note", ".txt");
        FileOutputStream o = new FileOutputStream(t);
        o.write("中文记事".getBytes("GBK"));
        o.close();
        CodepageDetectorProxy d = CodepageDetectorProxy.getInstance();
        d.add(new ParsingDetector(false));
        d.add(JChardetFacade.getInstance());
        d.add(ASCIIDetector.getInstance());
        d.add(UnicodeDetector.getInstance());
        assertEquals("GB18030", d.detectCodepage(t.toURI().toURL()).name());
        o = new FileOutputStream(t);
        o.write("中文记事".getBytes("UTF-8"));
        o.close();
        assertEquals("UTF-8", d.detectCodepage(t.toURI().toURL()).name());
        o = new FileOutputStream(t);
        o.write("plain".getBytes("UTF-8"));
        o.close();
        assertEquals("US-ASCII", d.detectCodepage(t.toURI().toURL()).name());
        assertEquals(com.google.android.exoplayer2.util.Util.TYPE_HLS, com.google.android.exoplayer2.util.Util.inferContentType("http://h/a.m3u8?x=1"));
    }
}

package cn.drasalio.widget;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.drasalio.android.common.BasicPagedAdapter;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class PartFWidgetsTest {

    private Activity activity() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        a.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        return a;
    }

    @Test
    public void actionBarDispatchesLeftAndItemClicks() {
        Activity a = activity();
        ActionBar bar = new ActionBar(a);
        final List<Integer> clicks = new ArrayList<Integer>();
        bar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
            public void onActionBarItemClicked(int position) {
                clicks.add(position);
            }
        });
        bar.setTitle("Files");
        TextActionBarItem save = bar.newActionBarItem(TextActionBarItem.class);
        save.setContentDescription("Save");
        bar.addItem(save, 2001);
        NormalActionBarItem add = bar.newActionBarItem(NormalActionBarItem.class);
        bar.addItem(add, 2002);
        bar.addExtraView(new TextView(a));
        // the items stay the last children
        assertSame(add.getItemView(), bar.getChildAt(bar.getChildCount() - 1));
        assertEquals("Save", ((TextView) save.getItemView()).getText().toString());
        assertEquals(2001, bar.getItem(0).getItemId());
        bar.getChildAt(0).performClick();
        save.getItemView().performClick();
        add.getItemView().performClick();
        assertEquals(3, clicks.size());
        assertEquals(ActionBar.OnActionBarListener.HOME_ITEM, (int) clicks.get(0));
        assertEquals(0, (int) clicks.get(1));
        assertEquals(1, (int) clicks.get(2));
        bar.removeExtraView();
        bar.setLeftActionBarVisiable(View.GONE);
        assertEquals(View.GONE, bar.getChildAt(0).getVisibility());
    }

    @Test
    public void pagedViewChangesPage() {
        Activity a = activity();
        PagedView pager = new PagedView(a);
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < 3; i++) views.add(new FrameLayout(a));
        pager.setAdapter(new BasicPagedAdapter(views));
        final int[] changed = {-1, -1};
        pager.setOnPageChangeListener(new PagedView.OnPagedViewChangeListener() {
            public void onPageChanged(PagedView p, int oldPage, int newPage) { changed[0] = oldPage; changed[1] = newPage; }
            public void onStartTracking(PagedView p) {}
            public void onStopTracking(PagedView p) {}
        });
        pager.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 300, 400);
        assertEquals(3, pager.getChildCount());
        pager.scrollToPage(2);
        assertEquals(2, pager.getCurrentPage());
        assertEquals(2, pager.getActualCurrentPage());
        assertEquals(0, changed[0]);
        assertEquals(2, changed[1]);
        pager.smoothScrollToPage(5);
        assertEquals(2, pager.getCurrentPage());
    }

    @Test
    public void wheelAndSwitch() {
        Activity a = activity();
        WheelView wheel = new WheelView(a);
        wheel.setRange(1990, 2100);
        wheel.setCurrentItem(34);
        assertEquals(34, wheel.getCurrentItem());
        assertEquals(2024, wheel.getValue());
        SwitchButton sb = new SwitchButton(a);
        final boolean[] state = {false};
        sb.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(android.widget.CompoundButton b, boolean c) { state[0] = c; }
        });
        sb.performClick();
        assertTrue(sb.isChecked());
        assertTrue(state[0]);
    }
}

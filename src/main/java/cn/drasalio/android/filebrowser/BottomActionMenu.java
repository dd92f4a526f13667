/*
 * Builds a bottom action bar of up to four buttons from one inflated layout, filling its first N
 * slots with a label, a top icon, a visibility and one shared click listener. Callers take the bar
 * from getLinearBottomBar to place it, and fetch any active button by its 1-based position. The
 * constructor checks the count and all three arrays before it touches a button. Slots past the
 * count keep whatever the layout defines and are not stored.
 */
package cn.drasalio.android.filebrowser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drasalio.android.util.ResUtil;

import com.jalnedex.R;

/**
 * 底部操作菜单类
 */
public class BottomActionMenu {

    /**
     * 最大的功能数
     */
    private static final int MAX_FUNCTION_COUNT = 4;
    /**
     * 功能布局
     */
    private LinearLayout linearBottomBar;
    /**
     * 活动的功能布局列表
     */
    private TextView[] activeFuncList;

    /**
     * 功能菜单构造函数
     * @param context 可以查找到view的环境
     * @param activeCount 激活的功能数量
     * @param imgResList 激活的功能图标列表
     * @param txtResList 激活的功能显示名称列表
     * @param txtVisibility 激活的功能显示可见性
     * @param funcListener 功能监听
     */
    public BottomActionMenu(Context context,
                            int activeCount,int[] imgResList,int[] txtResList,
                            int[] txtVisibility,View.OnClickListener funcListener){
        // Holds only the active buttons, at indexes 0 to activeCount-1, so getFunctionItem can map
        // orders 1..activeCount straight onto it.
        activeFuncList = new TextView[activeCount];
        // Inflated with no parent, so the caller must attach the view returned by
        // getLinearBottomBar itself.
        linearBottomBar = (LinearLayout) View.inflate(context, R.layout.yun_bar_bottom_action_common,null);
        // 检查最大功能数和功能数设置是否合理
        if (activeCount < 1)
            throw new IllegalArgumentException("the active item count must >= 1 ");
        // The count must be 1 to 4 because the layout offers exactly four button ids to fill.
        if (activeCount > MAX_FUNCTION_COUNT)
            throw new IllegalArgumentException(
                    "the common bottom max supprot " + MAX_FUNCTION_COUNT
                            + " function item");
        // 检查传递的功能设置是否错误
        if (imgResList == null || txtResList == null || txtVisibility == null)
            throw new IllegalArgumentException(
                    "icons,texts,visibilitys all must be not null ");
        // All three arrays must match the count exactly. For example, a count of 3 with a
        // 4-element icon array is rejected, even though the extra entry would never be read.
        if (activeCount != imgResList.length || activeCount != txtVisibility.length
                || activeCount != txtResList.length)
            throw new IllegalArgumentException(
                    "icons,texts,visibilitys 's length must equal count");
        // 初始化功能布局
        TextView funcItemView1 = (TextView) linearBottomBar.findViewById(R.id.btn_bottom_func1);
        TextView funcItemView2 = (TextView) linearBottomBar.findViewById(R.id.btn_bottom_func2);
        TextView funcItemView3 = (TextView) linearBottomBar.findViewById(R.id.btn_bottom_func3);
        TextView funcItemView4 = (TextView) linearBottomBar.findViewById(R.id.btn_bottom_func4);
        // 设置各功能默认值
        switch (activeCount){
            // The cases fall through with no break until case 1. A count of 3 enters at case 3 and
            // runs cases 3, 2 and 1, filling slots 3, 2 and 1, so slot 4 is left as the layout
            // made it.
            case 4:
                funcItemView4.setText(txtResList[3]);
                Drawable drawable4 = ResUtil.getDrawable(context, imgResList[3]);
                // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
                // drawable's minimum width and height first.
                drawable4.setBounds(0, 0, drawable4.getMinimumWidth(),drawable4.getMinimumHeight());
                funcItemView4.setCompoundDrawables(null, drawable4, null, null);
                // Each visibility value is passed to setVisibility as given, so it should be a
                // View constant such as View.VISIBLE or View.GONE.
                funcItemView4.setVisibility(txtVisibility[3]);
                funcItemView4.setOnClickListener(funcListener);
                activeFuncList[3] = funcItemView4;
            case 3:
                funcItemView3.setText(txtResList[2]);
                Drawable drawable3 = ResUtil.getDrawable(context, imgResList[2]);
                drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),drawable3.getMinimumHeight());
                funcItemView3.setCompoundDrawables(null, drawable3, null, null);
                funcItemView3.setVisibility(txtVisibility[2]);
                funcItemView3.setOnClickListener(funcListener);
                activeFuncList[2] = funcItemView3;
            case 2:
                funcItemView2.setText(txtResList[1]);
                Drawable drawable2 = ResUtil.getDrawable(context, imgResList[1]);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),drawable2.getMinimumHeight());
                funcItemView2.setCompoundDrawables(null, drawable2, null, null);
                funcItemView2.setVisibility(txtVisibility[1]);
                funcItemView2.setOnClickListener(funcListener);
                activeFuncList[1] = funcItemView2;
            case 1:
                funcItemView1.setText(txtResList[0]);
                Drawable drawable1 = ResUtil.getDrawable(context, imgResList[0]);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),drawable1.getMinimumHeight());
                funcItemView1.setCompoundDrawables(null, drawable1, null, null);
                funcItemView1.setVisibility(txtVisibility[0]);
                funcItemView1.setOnClickListener(funcListener);
                activeFuncList[0] = funcItemView1;
                break;
        }

    }

    public LinearLayout getLinearBottomBar(){
        return linearBottomBar;
    }

    public TextView getFunctionItem(int funcOrder){
        // funcOrder is 1-based. With 2 active buttons, order 2 returns activeFuncList[1], while
        // order 0 or 3 throws.
        if(funcOrder < 1 || funcOrder > activeFuncList.length)
            throw new IllegalArgumentException(
                    "index > activeCount or index < 1");
        return activeFuncList[funcOrder - 1];
    }
}

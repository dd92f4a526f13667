/*
 * Shows a top action bar with cancel and multi-select buttons in a popup window placed directly
 * above an anchor view. Both buttons share one listener, so that listener must tell them apart,
 * for example by view id. Callers reach the multi-select button and the title through the getters
 * to update their text.
 */
package cn.drasalio.android.filebrowser;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.drasalio.android.basic.BasicActivity;

import com.jalnedex.R;

/**
 * 顶部操作菜单类
 */
public class TopActionMenu {

    private View mAnchorView;
    private PopupWindow mTopMenu;
    private TextView mBtnMultiSelect;
    private TextView mTitleMultiSelectCont ;
    private int mHeight;

    /**
     * 顶部菜单创建类
     * @param context 上下文环境
     * @param anchorView 上面的一个anchor view
     * @param topMenuHeight 顶部菜单布局的高度
     * @param clickListener 各个按钮共用一个监听类
     */
    public TopActionMenu(BasicActivity context, View anchorView, int topMenuHeight,
                         View.OnClickListener clickListener){
        LinearLayout linearTopBar = (LinearLayout) View.inflate(context, R.layout.yun_bar_top_action, null);
        mAnchorView = anchorView;
        mHeight = topMenuHeight;
        // The popup is full width with the given fixed height, and show relies on that same height
        // to position it.
        mTopMenu = new PopupWindow(linearTopBar, ViewGroup.LayoutParams.MATCH_PARENT,mHeight);
        mTopMenu.setAnimationStyle(R.style.AnimTop);
        mTitleMultiSelectCont = (TextView)linearTopBar.findViewById(R.id.gd_action_bar_title);
        TextView linearCancel = (TextView) linearTopBar.findViewById(R.id.btn_multi_cancel);
        mBtnMultiSelect = (TextView) linearTopBar.findViewById(R.id.btn_multi_select);
        linearCancel.setOnClickListener(clickListener);
        mBtnMultiSelect.setOnClickListener(clickListener);
    }
    public TextView getBtnMultiSelect(){
        return mBtnMultiSelect;
    }

    public TextView getTitleMultiSelectCont(){
        return mTitleMultiSelectCont;
    }

    public void hide(){
        if(mTopMenu != null){
            mTopMenu.dismiss();
        }
    }

    public void show(){
        // getLocationOnScreen fills index[0] with x and index[1] with y.
        int index[] = new int[2];
        int x = 0;
        int y = 0;
        mAnchorView.getLocationOnScreen(index);
        x = index[0];
        // The popup's top is placed at the anchor's top minus the menu height, so its bottom edge
        // meets the anchor. For example, an anchor at y 300 with height 120 gives y 180.
        y = index[1] - mHeight;
        // 显示在anchor view的上方
        mTopMenu.showAtLocation(mAnchorView, Gravity.NO_GRAVITY, x, y);
    }
}

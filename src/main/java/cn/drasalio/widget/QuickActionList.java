/*
 * Shows a set of QuickAction items as a popup list of icon-and-title rows placed next to an anchor
 * view. The constructor inflates the list layout and sizes the window from the display width.
 * onMeasureAndLayout then places the popup above or below the anchor, whichever side has more
 * room. populateQuickActions binds the rows and a click handler that can dismiss the popup before
 * reporting the clicked position and action to the listener. On dismissal an ImageView anchor gets
 * its add icon back and its animation cleared.
 */
package cn.drasalio.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnedex.R;

import java.util.List;

/**
 * 以列表形式显示多个操作项（图标和 Title）的菜单
 */
public class QuickActionList extends QuickActionWidget<QuickAction> {

    private ListView mListView;

    /**
     * The context is cast to Activity to read display metrics, so it must be an Activity. Width
     * example: a 1080px-wide display gives 1080 * 274 / 640 = 462px.
     */
    public QuickActionList(Context c) {
        super(c);
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        setContentView(R.layout.yun_file_multi_operation_list);
        setWidth(metrics.widthPixels * 274 / 640);
        mListView = (ListView) getContentView().findViewById(R.id.gdi_list);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        onDismiss();
    }

    public void onDismiss() {
        // Only an ImageView anchor is restored, and its parent is assumed to be a ViewGroup.
        if (mLocationView != null && mLocationView instanceof ImageView) {
            ImageView imageView = (ImageView) mLocationView;
            imageView.setImageResource(R.drawable.yun_ic_add_white_24dp);
            imageView.clearAnimation();
            imageView.invalidate();
            ((ViewGroup) imageView.getParent()).invalidate();
        }
    }

    @Override
    protected void onMeasureAndLayout(Rect anchorRect, View contentView) {
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int rootHeight = getScreenHeight();
        int rootWidth = getScreenWidth();
        // 高度的 MeasureSpec 直接传入 -1
        contentView.measure(View.MeasureSpec.makeMeasureSpec(rootWidth,
                View.MeasureSpec.EXACTLY), ViewGroup.LayoutParams.MATCH_PARENT);

        int contentViewHeight = contentView.getMeasuredHeight();

        int offsetY = 0;
        boolean onTop;
        // The popup goes on the side with more room. Example: with a screen height of 1920 and an
        // anchor spanning 1500 to 1600, the space below is 320, which is less than 1500, so the
        // popup sits above at 1500 - contentViewHeight + arrow offset.
        onTop = (anchorRect.top > rootHeight - anchorRect.bottom);

        int top;
        if (onTop) {
            top = anchorRect.top - contentViewHeight;
            offsetY = getArrowOffsetY();
            top += offsetY;
        } else {
            top = anchorRect.bottom;
            offsetY = getArrowOffsetY();
            top -= offsetY;
        }
        // The width passed here is 4/7 of the screen width, for example 1080 * 4 / 7 = 617.
        setWidgetSpecs(rootWidth * 4 / 7, top, onTop);
    }

    @Override
    protected void populateQuickActions(final List<QuickAction> quickActions) {

        mListView.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return quickActions.size();
            }

            @Override
            public Object getItem(int position) {
                // Clicks read items straight from quickActions, so getItem is not relied on.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Recycled rows are cast to TextView, so the item layout's root must be a
                // TextView.
                TextView textView = (TextView) convertView;
                if (convertView == null) {
                    convertView = textView = (TextView) View.inflate(getContext(),
                            R.layout.yun_file_multi_operation_pan_list_item,
                            null);
                }
                QuickAction item = quickActions.get(position);
                textView.setText(item.mTitle);

                Drawable d = item.mDrawable;
                textView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                // Each row is 11/142 of the screen height, for example 1920 * 11 / 142 = 148px.
                textView.setHeight(getScreenHeight() * 11 / 142);

                return textView;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                mListView.invalidate();
                // Dismissal runs before the listener is called, so the anchor icon is already
                // reset when the callback sees the click.
                if (getDismissOnClick()) {
                    dismiss();
                }
                getOnQuickActionClickListener().onQuickActionClicked(QuickActionList.this, position, quickActions.get(position));
            }
        });
    }
}

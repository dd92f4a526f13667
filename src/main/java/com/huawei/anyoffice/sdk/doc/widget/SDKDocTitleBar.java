/*
 * Draws a fixed-height title bar as one horizontal row: a tappable back area, a thin divider and a
 * single-line title that ends in an ellipsis when it is too long. All sizes are dp constants
 * converted to pixels with Utils.dip2px. The constructor builds the children before it sets the
 * bar's own layout and background, then installs a GestureDetector that reports upward flings to
 * an OnFlingListener. dispatchTouchEvent feeds every touch to that detector before normal
 * dispatch. Callers reach the back area and title through the find methods to attach click
 * handling and set the text.
 */
package com.huawei.anyoffice.sdk.doc.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.anyoffice.sdk.ui.Utils;

/**
 * 文件浏览标题栏
 */
public class SDKDocTitleBar extends RelativeLayout {

    /**
     * 背景正常
     */
    private static final int BACK_LAYOUT_BACKGROUND_NORMAL = 0xDFF7F7F7;
    /**
     * 背景按下
     */
    private static final int BACK_LAYOUT_BACKGROUND_PRESSED = 0xDF77D0ED;
    /**
     * 返回图标尺寸
     */
    private static final int DIMENSION_BACK_ICON = 24;

    /**
     * 分割线背景
     */
    private static final int DIVIDER_BACKGROUND_COLOR = 0xFF333333;

    /**
     * 分割线高度
     */
    private static final float DIVIDER_HEIGHT = 25f;

    /**
     * 分割线宽度
     */
    private static final float DIVIDER_WIDTH = 1f;

    /**
     * 返回图标边距
     */
    private static final float MARGIN_BACK_VIEW = 12f;

    /**
     * 标题栏背景色
     */
    private static final int TITLE_BAR_BACKGROUND_COLOR = 0xDFF7F7F7;

    /**
     * 标题栏高度
     */
    private static final float TITLE_BAR_HEIGHT = 48f;

    /**
     * 标题文字左边距
     */
    private static final int TITLE_MARGIN_LEFT = 10;

    /**
     * 标题文字颜色
     */
    private static final int TITLE_TEXT_COLOR = 0xFF333333;

    /**
     * 标题文字最大宽度
     */
    private static final float TITLE_TEXT_MAX_WIDTH = 300f;

    /**
     * 标题文字尺寸
     */
    private static final float TITLE_TEXT_SIZE = 18f;

    /**
     * 返回按钮布局宽度
     */
    private static final float WIDTH_BACK_LAYOUT = 45f;

    /**
     * 返回按钮
     */
    private LinearLayout backLayout;
    /**
     * 滑动监听器
     */
    private OnFlingListener mOnFlingListener;

    /**
     * 标题栏
     */
    private TextView titleView;

    /**
     * 触摸点是否在返回按钮以外的区域
     */
    private boolean touchOutSide = false;

    /**
     * Kept for building child views and dp conversions; initChildViews and generateLayoutParams
     * both read it.
     */
    private Context context;

    /**
     * Receives every touch from dispatchTouchEvent; only its fling callback does anything.
     */
    private GestureDetector mGestureDetector;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public SDKDocTitleBar(Context context) {
        super(context);

        // Must be assigned before initChildViews and generateLayoutParams, which read this field
        // rather than getContext().
        this.context = context;

        initChildViews();

        // Sized for a LinearLayout parent: full parent width and a height of TITLE_BAR_HEIGHT
        // (48dp) in pixels.
        setLayoutParams(generateLayoutParams());
        setBackgroundColor(TITLE_BAR_BACKGROUND_COLOR);

        mGestureDetector = new GestureDetector(this.context, new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent arg0) {
                // The return values of these callbacks have no effect on the bar, because
                // dispatchTouchEvent ignores what the detector returns.
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Screen Y grows downward, so negative Y velocity means an upward fling;
                // horizontal velocity is ignored and nothing happens while no listener is set.
                if (velocityY < 0) {
                    if (mOnFlingListener != null) {
                        mOnFlingListener.onUpFling();
                    }
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent arg0) {
            }

            @Override
            public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent arg0) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent arg0) {
                return false;
            }
        });
    }

    /**
     * 生成布局参数
     *
     * @return 布局参数
     */
    private LinearLayout.LayoutParams generateLayoutParams() {
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        Utils.dip2px(context, TITLE_BAR_HEIGHT));

        return params;
    }

    /**
     * 初始化子View
     */
    @SuppressWarnings("deprecation")
    private void initChildViews() {
        //container
        LinearLayout container = new LinearLayout(this.context);
        RelativeLayout.LayoutParams containerParams =
                new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT);
        // Container wraps its content width and is pinned to the bar's left edge at full height.
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        container.setOrientation(LinearLayout.HORIZONTAL);

        container.setGravity(Gravity.CENTER_VERTICAL);

        //1)Back
        backLayout = new LinearLayout(this.context);
        // Back area is WIDTH_BACK_LAYOUT (45dp) wide and as tall as the bar.
        LinearLayout.LayoutParams backParams =
                new LinearLayout.LayoutParams(
                        Utils.dip2px(this.context, WIDTH_BACK_LAYOUT),
                        LayoutParams.MATCH_PARENT);
        backParams.gravity = Gravity.CENTER_VERTICAL;
        // Clickable, so the view keeps receiving MOVE and UP events after DOWN, and a click
        // listener attached through findBackLayout can fire.
        backLayout.setClickable(true);
        backLayout.setGravity(Gravity.CENTER);

        backLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // ACTION_MASK strips the pointer-index bits, so the cases compare only the action
                // code.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:
                        // Each new press clears the outside flag and shows the pressed highlight.
                        touchOutSide = false;
                        backLayout.setBackgroundColor(BACK_LAYOUT_BACKGROUND_PRESSED);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!touchOutSide) {
                            int x = (int) event.getX();
                            int y = (int) event.getY();

                            // Coordinates are relative to the back area; for example, with a width
                            // of 135px, x = 140 counts as outside. The flag then skips this check
                            // for the rest of the gesture, so the highlight stays off even if the
                            // finger returns.
                            if (x > v.getWidth()
                                    || x < 0
                                    || y < 0
                                    || y > v.getHeight()) {
                                backLayout.setBackgroundColor(BACK_LAYOUT_BACKGROUND_NORMAL);
                                //When the touch point move out of back layout
                                touchOutSide = true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Release or cancel always restores the normal background.
                        backLayout.setBackgroundColor(BACK_LAYOUT_BACKGROUND_NORMAL);
                        break;
                    default:
                        break;
                }
                // Returning false lets the view's own touch handling run, so the click still
                // fires.
                return false;
            }
        });

        ImageView backImage = new ImageView(this.context);

        LinearLayout.LayoutParams backImageParams =
                new LinearLayout.LayoutParams(Utils.dip2px(this.context, DIMENSION_BACK_ICON),
                        Utils.dip2px(this.context, DIMENSION_BACK_ICON));

        // A 24dp icon plus 12dp top and bottom margins adds up to 48dp, the full bar height.
        backImageParams.topMargin = backImageParams.bottomMargin = Utils.dip2px(this.context, MARGIN_BACK_VIEW);
        backImageParams.gravity = Gravity.CENTER;
        backImage.setImageDrawable(Utils.getDrawable(this.context, "back.png"));

        backLayout.addView(backImage, backImageParams);

        // Explicit indices 0, 1 and 2 fix the order: back area, divider, title.
        container.addView(backLayout, 0, backParams);

        //2)Divider
        View divider = new View(this.context);
        divider.setBackgroundColor(Color.parseColor("#CCCCCC"));

        // Divider is 1dp wide and 25dp tall, centred vertically by the container's gravity.
        LinearLayout.LayoutParams dividerParams =
                new LinearLayout.LayoutParams(
                        Utils.dip2px(this.context, DIVIDER_WIDTH),
                        Utils.dip2px(this.context, DIVIDER_HEIGHT));

        container.addView(divider, 1, dividerParams);

        //3) Title View
        titleView = new TextView(this.context);

        LinearLayout.LayoutParams titleViewParams =
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);

        titleViewParams.gravity = Gravity.CENTER_VERTICAL;
        // The TITLE_MARGIN_LEFT value (10dp) is applied on both the left and the right.
        titleViewParams.leftMargin = titleViewParams.rightMargin = Utils.dip2px(this.context, TITLE_MARGIN_LEFT);

        // Single line with the ellipsis at the end, capped at 300dp, so a long file name is cut
        // off rather than wrapped.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine();
        titleView.setTextColor(TITLE_TEXT_COLOR);
        titleView.setTextSize(TITLE_TEXT_SIZE);
        titleView.setMaxWidth(Utils.dip2px(this.context, TITLE_TEXT_MAX_WIDTH));

        container.addView(titleView, 2, titleViewParams);

        addView(container, containerParams);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event first, including events a child later consumes, so flings
        // anywhere on the bar are detected.
        mGestureDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        // Always returns true, so the bar claims every touch sequence and parents never treat it
        // as unhandled.
        return true;
    }

    /**
     * 查找返回按钮
     *
     * @return 返回按钮
     */
    public View findBackLayout() {
        // Exposed so callers can attach the back-button click listener.
        return this.backLayout;
    }

    /**
     * 查找标题控件
     *
     * @return 标题控件
     */
    public TextView findTitleView() {
        // Exposed so callers can set the title text.
        return this.titleView;
    }

    /**
     * 设置滑动监听器
     *
     * @param fl 滑动监听器
     */
    public void setOnFlingListener(OnFlingListener fl) {
        // Passing null stops fling notifications.
        mOnFlingListener = fl;
    }

    /**
     * Called from the detector's onFling only when the vertical velocity is negative.
     */
    public interface OnFlingListener {
        void onUpFling();
    }
}

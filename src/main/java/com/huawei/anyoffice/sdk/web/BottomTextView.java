/*
 * Draws a row of equal cells, one per configured text size, each showing its character at that
 * size in sp, and turns taps into a choice of text zoom percentage reported through
 * SDKWebViewCallback. onMeasure computes the shared cell size into dimens; onDraw, the hit test
 * and the bounds test all read it, so drawing and touch only work once a measure pass has run.
 * selectedItems lists the cells drawn in the highlight color: position 0 holds the committed
 * choice, and position 1, while a finger is down on another cell, holds the pressed one. Call
 * setSDKWebViewCallback before initWebTextZoom, which reports the committed cell's zoom.
 */
package com.huawei.anyoffice.sdk.web;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.anyoffice.sdk.ui.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BottomTextView extends View {

    //可选的字体大小
    private int[] arrayOfTextSize = new int[]{19, 22, 27, 30};
    //字体大小对应的字符
    private String[] arrayOfCharacter = new String[]{"A", "A", "A", "A"};
    //字体大小对应的缩放比例
    int[] arrayOfTextZoom = new int[]{75, 100, 150, 200};
    //View节点所对应的数据
    private List<ItemObject> items = new ArrayList<ItemObject>();
    //节点的尺寸
    private int[] dimens = new int[2];
    //画笔
    private Paint paint = new Paint();
    //选中的下标
    private int selectedIndex = 1;
    //item选中的下标集合
    private List<Integer> selectedItems = new ArrayList<Integer>();
    //用于记录item按下时的下标值
    private int selectedDown = -1;
    //如果某个item被按下，用该标记记录手指是否滑动离开该item
    private boolean outOfBounds = false;
    //item之间分割线的宽度
    private int seperatorWidth;
    private int rightMargin;
    private int leftMargin;
    private int topMargin;
    private int bottomMargin;
    /**
     * Largest baseline found so far by drawItem; it only grows, so all glyphs share the lowest
     * baseline and sit on one line.
     */
    private float baseline;
    /**
     * Null until setSDKWebViewCallback; both places that notify it check for null first.
     */
    private SDKWebViewCallback callback;

    //字体大小改变的接口
    public interface SDKWebViewCallback {

        /**
         * Receives the textZoom of the committed item, for example 100 for the default second
         * item.
         */
        void onWebTextSizeInit(int textSize);

        //设定号新的字体大小
        void onItemClick(ItemObject item);

    }

    //记录一下当前修改的字体大小
    public static class ItemObject {
        private String character;
        private int index;
        private int textSize;
        private int textZoom;

        public String getCharacter() {
            return character;
        }

        public int getIndex() {
            return index;
        }

        public int getTextSize() {
            return textSize;
        }

        public int getTextZoom() {
            return textZoom;
        }

        public void setCharacter(String character) {
            this.character = character;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }

        public void setTextZoom(int textZoom) {
            this.textZoom = textZoom;
        }

        public String toString() {
            return "ItemData{" + "textSize:" + this.textSize + ", character:" + this.character + ", index:" + this.index + "}";
        }
    }

    public BottomTextView(Context context) {
        super(context);
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeWidth((float) Utils.dip2px(context, (float) 2));
        this.rightMargin = Utils.dip2px(context, (float) 20);
        this.leftMargin = this.rightMargin;
        this.topMargin = Utils.dip2px(context, (float) 10);
        this.bottomMargin = this.topMargin;
        this.seperatorWidth = Utils.dip2px(context, (float) 1);
        // The default choice, position 1 (the second size), becomes entry 0 of selectedItems.
        this.selectedItems.add(this.selectedIndex);
        this.initItemData();
    }

    //根据传递过来的坐标位置，计算点击的item的位置
    private int calcuateSelectedIndex(MotionEvent event) {
        Rect rect = new Rect(getPaddingLeft(), getPaddingTop(), this.getWidth() - this.getPaddingRight(), this.getHeight() - this.getPaddingBottom());
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (rect.contains(x, y)) {
            // Cells repeat every cell width plus separator. With no left padding, 100 px cells and
            // a 2 px separator, x = 250 gives floor(250 / 102) = 2, and a touch on a separator
            // counts toward the cell to its left.
            int targetIndex = (int) Math.floor((double) ((float) (x - this.getPaddingLeft()) / (float) (dimens[0] + seperatorWidth)));
            return targetIndex;
        }
        // -1 marks a touch in the padding, which onTouchEvent treats as no cell.
        return -1;
    }

    //计算item的最大宽度、高度
    private void calculateItemDimension(int[] dimens) {
        Log.i("SDKWebView", "BottomTextView -> calculateItemDimension start");
        int maxItemWidth = 0;
        int maxItemHeight = 0;
        Iterator iter = this.items.iterator();

        while (iter.hasNext()) {
            ItemObject item = (ItemObject) iter.next();
            String character = item.getCharacter();
            int textSize = item.getTextSize();
            Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
            // Sizes are in sp, so the cells scale with the user's font scale as well as with
            // density.
            this.paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float) textSize, getResources().getDisplayMetrics()));
            int itemWidth = (int) this.paint.measureText(character);
            // Width is the glyph's advance plus the 20 dp margin on each side; a 40 px glyph at
            // density 2.0 gives 40 + 40 + 40 = 120 px.
            itemWidth = itemWidth + this.leftMargin + this.rightMargin;
            if (itemWidth > maxItemWidth) {
                maxItemWidth = itemWidth;
            }

            int itemHeight = (int) (fontMetrics.descent - fontMetrics.ascent);
            itemHeight = itemHeight + this.topMargin + this.bottomMargin;
            if (itemHeight > maxItemHeight) {
                maxItemHeight = itemHeight;
            }
        }

        Log.i("SDKWebView", "BottomTextView -> calculateItemDimension maxItemWidth:" + maxItemWidth + ", maxItemHeight:" + maxItemHeight);
        // Width and height maxima are taken separately, so every cell gets one size that fits the
        // largest glyph.
        dimens[0] = maxItemWidth;
        dimens[1] = maxItemHeight;
    }

    //绘制每一个item的内容
    private void drawItem(ItemObject item, Canvas canvas) {
        // The cell at the origin; onDraw has already translated the canvas to this item's slot.
        Rect rect = new Rect(0, 0, dimens[0], dimens[1]);
        // The sizes are drawn in sp, as calculateItemDimension measures them.
        this.paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float) item.getTextSize(), getResources().getDisplayMetrics()));
        this.paint.setTextAlign(Paint.Align.CENTER);
        float textWidth = this.paint.measureText(item.getCharacter());
        Paint.FontMetricsInt fontMetrics = this.paint.getFontMetricsInt();
        float textHeight = (float) (fontMetrics.descent - fontMetrics.ascent);
        Log.i("SDKWebView", "BottomTextView -> textWidth:" + textWidth + ", textHeight:" + textHeight);
        // Centers the glyph's top-to-bottom extent in the cell: with height 100, top -40 and
        // bottom 10, this gives (100 - 10 - 40) / 2 + 40 = 65.
        float textBl = (float) ((dimens[1] - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top);
        if (textBl > this.baseline) {
            this.baseline = textBl;
        }

        boolean hasEntry = this.selectedItems.contains(item.getIndex());
        int x = rect.centerX();
        // Cells listed in selectedItems (the committed one and any pressed one) use the first
        // fixed color; all others use the second.
        int color = hasEntry ? -8924947 : -11711155;
        this.paint.setColor(color);
        canvas.drawText(item.getCharacter(), (float) x, this.baseline, this.paint);
    }

    //检测一下是否手指移动到了一个item之外
    private boolean outOfItemBounds(int selectedIndex, MotionEvent event) {
        // The pressed cell's rectangle, including its trailing separator, matching the slot width
        // that calcuateSelectedIndex divides by.
        Rect rect = new Rect(this.getPaddingLeft() + selectedIndex * (dimens[0] + this.seperatorWidth), this.getPaddingTop(), this.getPaddingLeft() + selectedIndex * (dimens[0] + this.seperatorWidth) + dimens[0] + this.seperatorWidth, this.getPaddingTop() + dimens[1]);
        return !rect.contains((int) event.getX(), (int) event.getY());
    }

    //根据字体大小字典，初始化字体大小节点
    public void initItemData() {
        Log.i("SDKWebView", "BottomTextView -> initItemData start");

        try {
            int i;
            // Builds one item per text size from the parallel arrays. If a later array is shorter,
            // the exception ends the loop and the items built so far remain. Calling this again
            // appends a second set.
            for (i = 0; i < this.arrayOfTextSize.length; ++i) {
                ItemObject item = new ItemObject();
                item.setTextSize(this.arrayOfTextSize[i]);
                item.setCharacter(this.arrayOfCharacter[i]);
                item.setIndex(i);
                item.setTextZoom(this.arrayOfTextZoom[i]);
                this.items.add(item);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }

        Log.i("SDKWebView", "BottomTextView -> initItemData items size:" + this.items.size());
    }

    //把当前选中项的textZoom通知给回调
    public void initWebTextZoom() {
        // selectedIndex stays 1 until a tap commits another cell, so by default the second zoom,
        // 100, is reported.
        if (this.selectedIndex != -1 && this.callback != null && this.items != null)
            if (this.items.size() >= this.selectedIndex + 1) {
                int textZoom = this.items.get(this.selectedIndex).getTextZoom();
                this.callback.onWebTextSizeInit(textZoom);
            }
    }

    //绘制视图
    protected void onDraw(Canvas canvas) {
        Log.i("SDKWebView", "BottomTextView -> onDraw start");

        // Drawn from the last item down; with sizes in ascending order, the largest glyph sets
        // baseline before the smaller ones use it.
        for (int i = this.items.size() - 1; i >= 0; --i) {
            ItemObject item = this.items.get(i);
            canvas.save();
            // Each slot starts at index times (cell width plus separator); the left padding is not
            // added here.
            canvas.translate((float) (item.getIndex() * (dimens[0] + this.seperatorWidth)), 0.0F);
            this.drawItem(item, canvas);
            canvas.restore();
        }

    }

    //测量视图的宽度、高度
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.i("SDKWebView", "BottomTextView -> onMeasure start");
        this.calculateItemDimension(dimens);
        // The incoming specs are not consulted: four 120 px cells with 2 px separators give 4*120
        // + 3*2 = 486 px plus the horizontal padding.
        int width = this.items.size() * dimens[0] + (this.items.size() - 1) * this.seperatorWidth + this.getPaddingLeft() + this.getPaddingRight();
        int height = dimens[1] + this.getPaddingTop() + this.getPaddingBottom();
        Log.i("SDKWebView", "BottomTextView -> onMeasure width:" + width + ", height:" + height);
        this.setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    //监听手指触摸动作，用于字体大小变更触发条件
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // A DOWN outside the items stores -1 and adds it to selectedItems.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                Log.i("SDKWebView", "BottomTextView -> onTouchEvent ACTION_DOWN");
                int selectedIndex = this.calcuateSelectedIndex(event);
                Log.i("SDKWebView", "BottomTextView -> onTouchEvent selectedIndex:" + selectedIndex);
                this.selectedDown = selectedIndex;
                // A press on the committed cell is already listed and adds nothing; a press on
                // another cell appends it at position 1 and redraws it highlighted.
                if (!this.selectedItems.contains(this.selectedDown)) {
                    this.selectedItems.add(this.selectedDown);
                    this.invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel is handled like a lift. The choice is committed only if the finger
                // stayed on a cell other than the committed one: the callback receives that item,
                // remove(0) drops the old entry by position so the pressed one moves to position
                // 0, and selectedIndex follows.
                if (!this.outOfBounds && this.selectedDown != -1 && this.selectedDown != this.selectedIndex) {
                    if (this.callback != null) {
                        this.callback.onItemClick(this.items.get(this.selectedDown));
                    }

                    this.selectedItems.remove(0);
                    this.selectedIndex = this.selectedDown;
                } else if (!this.outOfBounds && this.selectedDown != -1 && this.selectedDown != this.selectedIndex) {
                    this.selectedItems.remove(1);
                }

                // Clears the press state so the next gesture starts fresh.
                this.selectedDown = -1;
                this.outOfBounds = false;
                this.invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // The first time the finger leaves a pressed non-committed cell, position 1 is
                // dropped so only the committed cell stays highlighted, and outOfBounds stops the
                // lift from committing.
                if (this.selectedDown != -1 && !this.outOfBounds && this.outOfItemBounds(this.selectedDown, event) && this.selectedDown != this.selectedIndex) {
                    this.selectedItems.remove(1);
                    this.invalidate();
                    this.outOfBounds = true;
                }
        }

        // Returning true keeps this view receiving the MOVE and UP events of the same gesture.
        return true;
    }

    //设置字体大小变化的回调
    public void setSDKWebViewCallback(SDKWebViewCallback callback) {
        this.callback = callback;
    }
}

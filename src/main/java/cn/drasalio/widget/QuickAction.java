package cn.drasalio.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 悬浮窗口的实体数据
 * @see {@link QuickActionList}
 */
public class QuickAction {
    public Drawable mDrawable;
    public CharSequence mTitle;
    /**
     * Held weakly, so this reference alone does not keep the view alive. Read it with get() and
     * expect null.
     */
    WeakReference<View> mView;
    private int mID;

    /**
     * @param id UI响应点击事件时返回的id值
     */
    public QuickAction(Drawable drawable, CharSequence title, int id) {
        this.mDrawable = drawable;
        this.mTitle = title;
        mID = id;
    }

    /**
     * @param context 用于获取资源（Drawable.title）
     * @param id  drawable的资源id
     * @param title title的资源id
     * @param actionId UI响应点击事件时返回的id值
     */
    public QuickAction(Context context, int id, int title, int actionId) {
        // Resources are resolved once here and the context is not kept. Later changes to the
        // resources or configuration do not reach this item.
        this.mDrawable = context.getResources().getDrawable(id);
        this.mTitle = context.getResources().getString(title);
        mID = actionId;
    }

    /**
     * @param context 用于获取资源（Drawable）
     * @param id drawable的资源id
     * @param actionId UI响应点击事件时返回的id值
     */
    public QuickAction(Context context, int id, CharSequence title, int actionId) {
        this.mDrawable = context.getResources().getDrawable(id);
        this.mTitle = title;
        mID = actionId;
    }

    /**
     * @param context 用于获取资源（title）
     * @param title  title的资源id
     * @param actionId UI响应点击事件时返回的id值
     */
    public QuickAction(Context context, Drawable drawable, int title, int actionId) {
        this.mDrawable = drawable;
        this.mTitle = context.getResources().getString(title);
        mID = actionId;
    }

    /**
     * This is the actionId given at construction, reported when the item is clicked.
     */
    public int getID() {
        return mID;
    }
}

package cn.drasalio.android;

import android.widget.FrameLayout;

import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;

/**
 * An extension of Activity to provide utility methods to deal with
 * {@link cn.drasalio.widget.ActionBar} stuff.
 * <p>
 * If you need to setup the {@link cn.drasalio.widget.ActionBar} you should do it by
 * overriding {@link #onPreContentChanged()}. You can add
 * {@link ActionBarItem} using {@link #addActionBarItem(ActionBarItem)} or
 * {@link #addActionBarItem(ActionBarItem, int)}.
 * <p>
 * You can navigate through your {@link ActionBarItem}s by overriding
 * {@link #onHandleActionBarItemClick(ActionBarItem, int)}.
 * </p>
 */
public interface ActionBarActivity
{
    /**
     * Intent extra keys; their string values must stay unchanged for senders and receivers to
     * match.
     */
    public static final String GD_ACTION_BAR_TITLE = "greendroid.app.ActionBarActivity.GD_ACTION_BAR_TITLE";
    public static final String GD_ACTION_BAR_VISIBILITY = "greendroid.app.ActionBarActivity.GD_ACTION_BAR_VISIBILITY";

    /**
     * Allow to add {@link ActionBarItem}.
     * You will override this method to include your intent {@link ActionBarItem}
     * using {@link #addActionBarItem(ActionBarItem)} or
     * {@link #addActionBarItem(ActionBarItem, int)}.
     */
    void onPreContentChanged();

    /**
     * @return the {@link ActionBar} associated with this Activity.
     */
    ActionBar getSuActionBar();

    /**
     * Add an {@link ActionBarItem} to the {@link ActionBar}.
     * 
     * @param actionBarItem the {@link ActionBarItem} to include.
     * @return the actionBarItem
     */
    ActionBarItem addActionBarItem(ActionBarItem actionBarItem);

    /**
     * Add an {@link ActionBarItem} to the {@link ActionBar}.
     * 
     * @param actionBarItem the {@link ActionBarItem} to include.
     * @param index the index where to include the {@link ActionBarItem}.
     * @return the actionBarItem
     */
    ActionBarItem addActionBarItem(ActionBarItem actionBarItem, int index);

    /**
     * Define the layout of your Activity. No need to call
     * setContentView.
     * 
     * @return the layout id.
     */
    int createLayout();

    /**
     * Get the ContentView.
     * 
     * @return the {@link FrameLayout} corresponding to your layout's content.
     */
    FrameLayout getContentView();

    /**
     * Called when an action bar item is clicked.
     * 
     * @param item the clicked {@link ActionBarItem}
     * @param position the position of the item
     * @return true if the {@link ActionBarItem} has been handled, false
     *         otherwise.
     */
    boolean onHandleActionBarItemClick(ActionBarItem item, int position);
}

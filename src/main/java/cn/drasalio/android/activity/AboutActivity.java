/*
 * Shows an about screen whose text view reports the installed app version, under a back-style
 * action bar. onCreate runs the base setup first, then builds the bar, looks up the view and fills
 * in the version, in that order because refreshUI writes to the view that initUI finds.
 */
package cn.drasalio.android.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.upgrade.UpdateManager;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.TextActionBarItem;

import com.jalnedex.R;

public class AboutActivity extends BasicActivity {

    private TextView mTextVersionInfo;

    private void initUI() {
        mTextVersionInfo = (TextView) findViewById(R.id.txt_current_version);
    }

    private void initUIBar() {

        setTitle(getString(R.string.app_about));
        ActionBar actionBar  =   getSuActionBar ();

        TextActionBarItem actionBarItem = actionBar.newActionBarItem(TextActionBarItem.class);
        actionBarItem.setContentDescription("");

        // Adds an item with empty text and description at position 1000; the next lines hide it
        // again.
        addActionBarItem(actionBarItem, 1000);

        // hide the placeholder item just added
        View view = actionBar.getChildAt(actionBar.getChildCount() - 1);
        // INVISIBLE rather than GONE keeps the item's space in the bar while showing nothing; this
        // relies on the item just added being the bar's last child.
        view.setVisibility(View.INVISIBLE);
    }

    private void refreshUI() {
        try {
            String version = getString(R.string.txt_current_version,UpdateManager.getCurrentVersionName(AboutActivity.this));
            mTextVersionInfo.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the text view keeps whatever its layout gave it.
            e.printStackTrace();
        }


    }


    @Override
    public boolean onHandleLeftActionBarItemClick(int position) {
        finish();
        return false;
    }

    @Override
    public boolean onHandleActionBarItemClick(final ActionBarItem item, int position) {
        return false;
    }

    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Back;
    }

    @Override
    public int getContentViewID() {
        return R.layout.yun_activity_about;
    }

    @Override
    public int getNeedServiceType() {
        // Zero asks the base activity for no services.
        return 0;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUIBar();
        initUI();
        refreshUI();
    }
}

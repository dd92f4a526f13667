/*
 * Shows a file-browser screen whose title is the select-current-path string and whose only active
 * control is the back button, which calls onBack to finish the activity. The menu button is
 * hidden, and the data loading, content setup, event setup and refresh hooks are all empty.
 */
package com.jalnedex.cloud.search;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.cloud.browser.FileBrowserBasicViewActivity;

/**
 * 搜索结果界面
 */
public class SearchResultActivity extends FileBrowserBasicViewActivity {

    /**
     * One listener serves the title, back and menu views. Only the back button's id does anything,
     * and it routes to onBack.
     */
    View.OnClickListener titleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.title_left:
                onBack();
                break;

            default:
                break;
            }
        }
    };

    private void initTitle() {
        setTitleText(getString(R.string.select_current_path));
    }

    private void initEvents() {

    }

    /**
     * The listener is attached to all three views before the menu button is hidden.
     */
    private void initTitleBar(View rootView) {
        backButton = (ImageButton) rootView.findViewById(R.id.title_left);
        titleText = (TextView) rootView.findViewById(R.id.title_center);
        menuButton = (ImageButton) rootView.findViewById(R.id.title_right);

        titleText.setOnClickListener(titleClickListener);
        backButton.setOnClickListener(titleClickListener);
        menuButton.setOnClickListener(titleClickListener);

        menuButton.setVisibility(View.GONE);
    }

    private void initContent(View rootView) {
    }

    public void loadData() {

    }

    @Override
    protected int getContentView() {
        return R.layout.file_browser_content_view;
    }

    @Override
    public int getNeedServiceType() {
        return 3;
    }

    @Override
    protected void onCreateView(View rootView) {
        // loadData runs before the title bar is bound; it has an empty body.
        loadData();
        initTitleBar(rootView);
        initTitle();
        initContent(rootView);
        initEvents();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause and resume is reported to the analytics agent.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPreRefresh() {

    }

    @Override
    protected void onPostRefresh() {

    }

    @Override
    public void onBack() {
        finish();
    }
}

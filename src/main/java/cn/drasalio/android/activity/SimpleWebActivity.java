package cn.drasalio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.drasalio.android.common.ScWebViewActivity;
import cn.drasalio.widget.ActionBar;

public class SimpleWebActivity extends ScWebViewActivity {
    public static String KEY_NEED_TITLE = "need_title";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mCurrentUrl = intent.getStringExtra("page_url");
        this.loadUrl(mCurrentUrl, null);
    }

    @Override
    public ActionBar.Type getActionBarType() {
        Intent intent = getIntent();
        // 默认有 title
        return intent.getBooleanExtra(KEY_NEED_TITLE, true) ? ActionBar.Type.Back : ActionBar.Type.Empty;
    }

    @Override
    protected WebViewClient getWebViewClient() {
        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns false in every case, so the WebView always goes on loading the URL
                // itself; a matching close link only also finishes the activity.
                if(url.startsWith("sc://") && url.contains("close")) {
                    finish();
                }
                return false;
            }
        };
        return client;
    }

    @Override
    public boolean onHandleLeftActionBarItemClick(int viewId) {
        finish();
        return true;
    }
}

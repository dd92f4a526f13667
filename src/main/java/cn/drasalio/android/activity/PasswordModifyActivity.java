package cn.drasalio.android.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.drasalio.android.common.ScWebViewActivity;
import cn.drasalio.widget.ActionBar;

public class PasswordModifyActivity extends ScWebViewActivity {

    public static final String ACTION_CLOSE = "sc://closewin";

    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Back;
    }

    @Override
    public boolean onHandleLeftActionBarItemClick(int position) {
        PasswordModifyActivity.this.finish();
        return false;
    }

    @Override
    protected WebViewClient getWebViewClient() {
        return new WebViewClient(){

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any load error closes the screen instead of leaving an error page open.
                PasswordModifyActivity.this.finish();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (ACTION_CLOSE.equalsIgnoreCase(url)) {
                    PasswordModifyActivity.this.finish();
                } else {
                    // Every other link is loaded through loadUrl inside this activity, and
                    // returning true stops the WebView from handling it.
                    loadUrl(url, null);
                }
                return true;
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The URL comes from the "page_url" extra set by the caller.
        mCurrentUrl = getIntent().getStringExtra("page_url");
        loadUrl(mCurrentUrl, null);
    }
}

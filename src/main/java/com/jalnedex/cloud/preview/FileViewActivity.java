/*
 * Shows a URL in a WebView: onCreateView reads the "url" extra, sets up the WebView, then loads
 * the page. The order matters because loadPage uses webView and websetting, which initUIView
 * assigns. A null or empty URL goes through handler message 0, which shows an open-failure toast
 * and finishes the activity. Analytics pause and resume follow the activity lifecycle.
 */
package com.jalnedex.cloud.preview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.cloud.ScActivity;

public class FileViewActivity extends ScActivity {

    WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

    };

    private WebSettings websetting;
    private WebView webView;

    private String url = null;

    /**
     * Built with no Looper argument, so it delivers on the thread that creates this activity.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showToast(getString(R.string.ysx_open_fail));
                    finish();
                    break;
                case 1:
                    loadPage((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    private void loadPage(String pageUrl) {
        if (pageUrl == null || pageUrl.length() == 0) {
            showOpenError();
        } else {
            webView.loadUrl(pageUrl);
            // Zoom controls are turned on only after a load has started; an empty URL never gets
            // here.
            websetting.setBuiltInZoomControls(true);
        }
    }

    private void showOpenError() {
        // Posting instead of finishing at once makes the toast and finish run as a later message,
        // after the current call returns.
        handler.sendEmptyMessage(0);
    }

    public void loadUrlFromIntent() {
        Bundle bundle = this.getIntent().getExtras();
        url = bundle.getString("url");
    }

    public void startLoading() {
        loadPage(url);
    }

    @Override
    protected int getContentView() {
        return R.layout.file_browser_preview;
    }

    @Override
    public int getNeedServiceType() {
        return 3;
    }

    public void initUIView(View root) {
        // The WebView is looked up on the activity, not on root.
        webView = (WebView) findViewById(R.id.webkit);
        // Starts at 100 percent scale; with wide viewport and zoom support the user can zoom from
        // there.
        webView.setInitialScale(100);
        webView.setWebChromeClient(chromeClient);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        websetting = webView.getSettings();
        websetting.setJavaScriptEnabled(true);
        websetting.setSupportZoom(true);
        websetting.setUseWideViewPort(true);
    }

    @Override
    protected void onCreateView(View rootView) {
        loadUrlFromIntent();
        initUIView(rootView);
        startLoading();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}

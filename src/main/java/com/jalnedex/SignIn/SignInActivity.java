/*
 * Shows a web page inside a JS bridge web view and closes itself when the page calls the "backWeb"
 * bridge handler; the page address comes from the launching intent's "url" extra. onCreateView
 * reads the address before initWebView loads it. The WebViewClient shows a shared loading dialog
 * when a page starts, and the chrome client, the finished callback and the error callback each
 * hide it. The back key walks the web view's history before falling back to the default behaviour.
 */
package com.jalnedex.SignIn;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.jalnedex.R;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.util.LoadingDialogUtil;

public class SignInActivity extends BaseActivity {
    private Dialog loadingDialog;
    private BridgeWebView webView;
    private String url;
    @Override
    protected int getContentView() {
        return R.layout.activity_singin;
    }

    @Override
    protected void onCreateView(View contentView) {
        // readUrl must run before initWebView, which passes url to loadUrl; if the extra is
        // absent, url stays null.
        readUrl(getIntent());
        initData();
        initListeners();
        initToolbar();
        initWebView();
        initStatusBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.removeAllViews();
        webView.destroy();
    }

    private void readUrl(Intent intent) {
        url = intent.getStringExtra("url");
    }

    private void initData() {

    }

    private void initListeners() {

    }

    private void initToolbar() {

    }

    private void initStatusBar() {

    }

    private void initWebView() {
        webView = findViewById(R.id.bridgweb_view);
        webView.getSettings().setJavaScriptEnabled(true);// 启用 JavaScript
        webView.getSettings().setSupportZoom(false);//是否可以缩放网页
        webView.getSettings().setBuiltInZoomControls(true);//设置显示缩放按钮
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus();
        webView.getSettings().setUseWideViewPort(false);// 不使用大视图模式
        webView.getSettings().setLoadWithOverviewMode(false);// 不以概览模式加载页面

        webView.setWebViewClient(new SignInWebViewClient(webView));
        // chromeClient is a field initializer, so it is already built when this method runs even
        // though it is declared further down.
        webView.setWebChromeClient(chromeClient);
        webView.loadUrl(url);
        // The page can call "backWeb" to close this activity; the data and callback sent by the
        // page are ignored and no reply is returned.
        webView.registerHandler("backWeb", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                finish();
            }
        });
    }

    /** 网页加载进度的 WebChromeClient */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            //100 页面加载完成
            if (newProgress == 100) {
                hideLoading();
            }
        }
    };

    class SignInWebViewClient extends BridgeWebViewClient {

        public SignInWebViewClient(BridgeWebView webView) {
            super(webView);
        }



        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The dialog is built once with this message and then reused, so later pages only show
            // it again.
            showLoading(getString(R.string.waitting));
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideLoading();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This overload reports errors for any request of the page, so a failing subresource
            // also hides the loader even while the main page keeps loading.
            super.onReceivedError(view, request, error);
            hideLoading();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showLoading(String msg) {
        // msg is used only when the dialog is first built; the text of an existing dialog is never
        // updated.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogUtil.createMessageDialog(this, msg);
        }
        loadingDialog.show();
    }

    /**
     * 返回键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the web view has history, the back press is consumed to go back one page with
        // caching off, so the earlier page is fetched again; the cache mode stays LOAD_NO_CACHE
        // for every later load. Otherwise the activity's default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

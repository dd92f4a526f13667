/*
 * Hosts a single WebView for subclasses: onCreate looks up the view, attaches the subclass's
 * WebViewClient and an overridable WebChromeClient, then enables JavaScript, DOM storage, HTML5
 * app cache, wide viewport and zoom. The back key walks the WebView history before closing, and
 * onDestroy detaches and destroys the WebView. The action bar is hidden and its item handlers
 * consume nothing.
 */
package cn.drasalio.android.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.utils.CacheUtils;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;

import com.jalnedex.R;

import java.util.Map;

/**
 * 通用WebView基础类
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class ScWebViewActivity extends BasicActivity {
    public static final String PAGE_URL = "page_url";
    protected WebView mWebPage;
    protected String mCurrentUrl;

    /**
     * Loads url with the given extra request headers; only valid after onCreate has set mWebPage.
     */
    protected void loadUrl(String url, Map<String, String> header) {
        mWebPage.loadUrl(url, header);
    }

    @Override
    public int getContentViewID() {
        return R.layout.yun_activity_webview_common; // 加载界面布局
    }

    protected WebChromeClient getWebChromeClient() {
        return new WebChromeClient();
    }

    protected abstract WebViewClient getWebViewClient();
    
    /**
     * onCreate applies all of its configuration to the object this returns.
     */
    protected WebSettings getWebViewSettings() {
        return mWebPage.getSettings();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化控件
        mWebPage = (WebView) findViewById(R.id.web_page);

        // The WebView is looked up after super.onCreate, and both clients are attached before any
        // page is loaded.
        mWebPage.setWebViewClient(getWebViewClient());
        mWebPage.setWebChromeClient(getWebChromeClient());
        // Web页面配置
        WebSettings settings = getWebViewSettings();
        settings.setJavaScriptEnabled(true);
        // support cache mechanism for Html5
        settings.setAppCacheEnabled(true);
        // App cache files go under the directory CacheUtils.getCachePath returns for this
        // activity.
        settings.setAppCachePath(CacheUtils.getCachePath(this).getAbsolutePath());
        settings.setLoadsImagesAutomatically(true);
        settings.setBlockNetworkImage(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true); // 支持缩放
        settings.setBuiltInZoomControls(true); // 出现缩放工具
        settings.setDisplayZoomControls(false);
    }

    @Override
    protected void onDestroy() {
        // Views are detached from the window first, so the WebView is no longer attached when it
        // is destroyed.
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        rootView.removeAllViews();
        mWebPage.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // History is used only when the WebView can go back and the current URL does not end
            // with '#'; otherwise the activity finishes, and either way the back key is consumed.
            if (mWebPage.canGoBack() && !mWebPage.getUrl().endsWith("#")) {
                mWebPage.goBack();
            } else {// No page history
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onHandleLeftActionBarItemClick(int position) {
        return false;
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        return false;
    }

    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Empty; // 不显示ActionBar
    }

    @Override
    public int getNeedServiceType() {
        return 0;
    }


}

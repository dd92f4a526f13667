/*
 * Shows a web page inside a fragment, taking the URL, optional request headers and a back-button
 * flag from its arguments. onCreate copies the arguments into fields, then onCreateView inflates
 * the layout, installs the clients from the two overridable factory methods, sets up WebView
 * settings and loads the page. onBackPressed lets the host step back through page history before
 * the fragment itself is left.
 */
package cn.drasalio.android.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.drasalio.android.basic.BasicFragment;
import cn.drasalio.android.utils.CacheUtils;

import com.jalnedex.R;

import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
public class ScWebViewFragment extends BasicFragment implements
	FragmentBackListener {
    public static final String REQ_HEADERS = "req_headers";
    public static final String REQ_URL = "req_url";
    public static final String SHOW_BACK = "show_back";

    protected WebView mWebPage;

    protected String mCurrentUrl;

    protected HashMap<String, String> mHeaders;

    protected boolean mShowBack;

    protected WebChromeClient getWebChromeClient() {
	return new WebChromeClient();
    }

    protected WebViewClient getWebViewClient() {
	return new WebViewClient() {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Each link opens in this same WebView rather than in another app; returning true tells
		// WebView the navigation is handled.
		view.loadUrl(url);
		return true;
	    }
	};
    }

    @Override
    public boolean onBackPressed() {
	// Returns true only when a history step was used, so the caller handles back itself when
	// false.
	if (mWebPage.canGoBack()) {
	    mWebPage.goBack();
	    return true;
	} else {
	    return false;
	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Arguments must be set before creation; REQ_URL is the page that onCreateView loads.
	Bundle bundle = getArguments();
	// Headers are taken only when the stored value is a HashMap; otherwise mHeaders stays null.
	if (bundle.containsKey(REQ_HEADERS)
		&& bundle.getSerializable(REQ_HEADERS) instanceof HashMap) {
	    mHeaders = (HashMap<String, String>) bundle
		    .getSerializable(REQ_HEADERS);
	}
	mCurrentUrl = bundle.getString(REQ_URL);
	mShowBack = bundle.getBoolean(SHOW_BACK, false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View layout = inflater.inflate(R.layout.yun_activity_webview_common,
		null);
	mWebPage = (WebView) layout.findViewById(R.id.web_page);
	// Clients come from overridable methods so subclasses can replace them, and they are set
	// before loadUrl so the first page already uses them.
	WebViewClient webViewClient = getWebViewClient();
	mWebPage.setWebViewClient(webViewClient);
	WebChromeClient webChromeClient = getWebChromeClient();
	mWebPage.setWebChromeClient(webChromeClient);
	WebSettings webSettings = mWebPage.getSettings();
	webSettings.setJavaScriptEnabled(true);
	webSettings.setAppCacheEnabled(true);
	webSettings.setAppCachePath(CacheUtils.getCachePath(getActivity())
		.getAbsolutePath());
	webSettings.setLoadsImagesAutomatically(true);
	webSettings.setBlockNetworkImage(false);
	// Wide viewport plus overview mode fits the page to the screen width.
	webSettings.setUseWideViewPort(true);
	webSettings.setLoadWithOverviewMode(true);
	webSettings.setDomStorageEnabled(true);
	webSettings.setSupportZoom(true);
	webSettings.setBuiltInZoomControls(true);
	webSettings.setDisplayZoomControls(false);// 隐藏放大缩小按钮

	// Loading comes after all settings so JavaScript, cache and zoom apply to the first page.
	mWebPage.loadUrl(mCurrentUrl, mHeaders);
	View button = layout.findViewById(R.id.btn_back);
	button.setVisibility(mShowBack ? View.VISIBLE : View.GONE);
	button.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// Pops the activity's fragment back stack, closing this page instead of going back in web
		// history.
		getActivity().getSupportFragmentManager().popBackStack();
	    }
	});
	return layout;
    }

}

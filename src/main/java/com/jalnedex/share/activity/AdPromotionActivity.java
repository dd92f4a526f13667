/*
 * Shows a web page in a WebView, loading the address passed as the "url" intent extra, under a
 * title bar whose left button closes the screen. onCreateView reads the extra and binds the views
 * before configureWebView calls loadUrl, so url is set by then. One loading dialog is shown when a
 * page starts and hidden when a page finishes, fails, reaches full progress or navigates. Links
 * with a scheme other than http or https, and downloads, are handed to another app through an
 * ACTION_VIEW intent, and this screen then finishes.
 */
package com.jalnedex.share.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.util.LoadingDialogUtil;

public class AdPromotionActivity extends BaseActivity {
	/**
	 * Set once by readUrlFromIntent and loaded once in configureWebView; later navigation does not
	 * update it.
	 */
	private String url;
	
	private ImageButton leftButton;
	private TextView titleCenter;
	private ImageButton rightButton;
	
	private WebView webView;
	
	/**
	 * Gates onDownloadStart. It starts true, becomes false after a non-web link is handed to
	 * another app, and goes back to true when that hand-off throws.
	 */
	private boolean openExternally = true;
	
	/**
	 * Created on the first showLoading call and reused afterwards, so the message given on later
	 * calls never reaches the dialog.
	 */
	private Dialog loadingDialog;
	
	private void readUrlFromIntent(Intent intent){
		url = intent.getStringExtra("url");
	}
	
	private void initExtra(){
	}
	
	private void initWebView(){
		webView = (WebView) findViewById(R.id.web_view);
	}
	
	private void initTitleBar(){
		leftButton = (ImageButton) findViewById(R.id.title_left);
		titleCenter = (TextView) findViewById(R.id.title_center);
		rightButton = (ImageButton) findViewById(R.id.title_right);
		leftButton.setOnClickListener(clickListener);
	}
	
	private void configureTitleBar(){
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.GONE);
		titleCenter.setVisibility(View.VISIBLE);
	}
	
	private void configureWebView(){
		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes AdPromotionJsBridge to page scripts as window.java_obj. The script injected in
		// onPageFinished depends on this exact name.
		webView.addJavascriptInterface(new AdPromotionJsBridge(), "java_obj");
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDomStorageEnabled(true);
	    webView.requestFocus();
	    webView.getSettings().setUseWideViewPort(true);
	    webView.getSettings().setLoadWithOverviewMode(true);
	    webView.loadUrl(url);
	    
	    webView.setWebViewClient(webViewClient);
	    webView.setWebChromeClient(chromeClient);
	    webView.setDownloadListener(downloadListener);
	}
	
	/**
	 * Does nothing until showLoading has created the dialog, so the callbacks below may call it
	 * before any page has started.
	 */
	public void dismissLoading(){
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * Called from onPageStarted, so each new page shows the same dialog instance again.
	 */
	public void showLoading(String message){
		if(loadingDialog == null){
			loadingDialog = LoadingDialogUtil.createMessageDialog(this, message);
		}
		loadingDialog.show();
	}
	
	private WebViewClient webViewClient = new WebViewClient(){
		// Returning false keeps http and https navigation inside the WebView. Any other scheme,
		// for example "tel:123", fails both startsWith checks: it is opened with ACTION_VIEW and
		// the activity finishes. Returning true stops the WebView from trying to load that link
		// itself.
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			dismissLoading();
      		if(!url.startsWith("http:") && !url.startsWith("https:")){
      			try{
      				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          			startActivity(intent);
          			finish();
          			openExternally = false;
      			}catch(Exception ex){
      				// Reached when parsing the link or starting the activity throws, for example
      				// when no installed app handles the link. The screen stays open.
      				openExternally = true;
      			}
          		return true;
      		}else{
      			return false;
      		}
        };
        
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	showLoading(getString(R.string.waitting));
        	super.onPageStarted(view, url, favicon);
        }
        
        public void onPageFinished(WebView view, String url) {
        	dismissLoading();
        	// Makes the page pass its document.title back through the java_obj bridge.
        	view.loadUrl("javascript:window.java_obj.showDescription(document.title);");
        	super.onPageFinished(view, url);
        };
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	dismissLoading();
        	super.onReceivedError(view, errorCode, description, failingUrl);
        }
        
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        	return super.shouldInterceptRequest(view, request);
        }
    };
    
    private WebChromeClient chromeClient = new WebChromeClient(){
    	 // Progress 100 is a second signal for hiding the dialog, alongside onPageFinished.
    	 public void onProgressChanged(WebView view, int newProgress) {  
    		 if(newProgress == 100){
    			 dismissLoading();
    		 }
    	 };
    };
    
    private DownloadListener downloadListener = new DownloadListener(){
    	@Override
        public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype,
                long contentLength) {
    		// Only while openExternally is true is the download URL passed to ACTION_VIEW, which
    		// leaves the download to whichever app handles it; this screen then closes.
    		if(openExternally){
    			Uri uri = Uri.parse(url);
    			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    			startActivity(intent);
    			finish();
    		}
        }
    };
    
    // jsbridge交互
	public final class AdPromotionJsBridge {
        @JavascriptInterface
        public void showSource(String html) {
        }
        
        @JavascriptInterface
        public void showDescription(final String title) {
        	// Bridge methods are called off the main thread, so any view work here has to be
        	// posted with runOnUiThread.
        	runOnUiThread(new Runnable() {
				@Override
				public void run() {	}
			});
        }
    }
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int vId = v.getId();
			if(vId == R.id.title_left){
				finish();
			}
		}
	};
	
	@Override
	protected int getContentView() {
		return R.layout.activity_promotion;
	}

	@Override
	protected void onCreateView(View rootView) {
		// Order matters here. url must be read before configureWebView loads it, and initWebView
		// and initTitleBar must bind the views before the configure calls use them.
		readUrlFromIntent(getIntent());
		initExtra();
		initWebView();
		initTitleBar();
		configureWebView();
		configureTitleBar();
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

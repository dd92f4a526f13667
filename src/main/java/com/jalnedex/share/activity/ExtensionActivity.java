/*
 * Displays a web page from the "url" intent extra in a WebView after wiping all stored WebView
 * cookies, and lets the user share a screenshot to WeChat, WeChat Moments, QQ or QZone. onCreate
 * clears the cookies, sizes the status bar spacer, binds the title bar and then configures the
 * WebView. The title bar's share button captures the decor view into screenshot.png under the
 * user's share directory and then opens a bottom share dialog. The platform the user picks goes to
 * shareToPlatform, which hands screenshotPath to ShareHelper. Page titles come back through the
 * java_obj bridge into the centre title, and Back walks the WebView history before leaving the
 * screen.
 */
package com.jalnedex.share.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalnedex.R;
import com.jalnedex.common.AppConstants;
import com.jalnedex.share.filter.ShareFilter;
import com.jalnedex.share.sharing.ShareHelper;
import com.jalnedex.util.LoadingDialogUtil;
import com.jalnedex.util.UserSafeboxUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class ExtensionActivity extends Activity {
    private ImageButton leftButton;
    private TextView titleCenter;
    /**
     * A text button labelled as a share action. onPageFinished shows or hides it depending on the
     * page that loaded.
     */
    private TextView editButton;
    private ImageButton rightButton;

    private WebView webView;

    private Dialog loadingDialog;
    private String url;
    /**
     * Set by takeScreenshot as soon as the share directory is known, even if writing the file then
     * fails. The file name is always screenshot.png, so each capture overwrites the previous one.
     */
    private String screenshotPath;

    private View.OnClickListener clickListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    int vId = v.getId();
	    if (vId == R.id.title_left) {
		finish();
	    } else if (vId == R.id.tv_edit_checkall) {
		takeScreenshot();
	    }
	}
    };

    private void readUrlFromIntent(Intent intent) {
	url = intent.getStringExtra("url");
    }

    /**
     * From KitKat on, the status bar is made translucent so content draws beneath it. The ll_bar
     * spacer, if the layout has one, is shown and given the status bar height so the title bar
     * sits below the bar. Its params are cast to RelativeLayout.LayoutParams, so ll_bar must be a
     * child of a RelativeLayout. On older versions nothing changes.
     */
    private void adjustStatusBar() {
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	    Window window = getWindow();
	    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    LinearLayout ll_bar = (LinearLayout) findViewById(R.id.ll_bar);
	    if (ll_bar != null) {
		ll_bar.setVisibility(View.VISIBLE);
		int statusBarHeight = getStatusBarHeight();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_bar
			.getLayoutParams();
		layoutParams.height = statusBarHeight;
		ll_bar.setLayoutParams(layoutParams);
	    }
	}
    }

    /**
     * Looks up the platform's internal status_bar_height dimen id by reflection and converts it to
     * pixels for this device. Any failure, such as a missing class or field, returns 0, which
     * collapses the spacer to no height.
     */
    private int getStatusBarHeight() {
	try {
	    Class<?> c = Class.forName("com.android.internal.R$dimen");
	    Object dimenInstance = c.newInstance();
	    Field field = c.getField("status_bar_height");
	    int statusBarHeightId = Integer.parseInt(field.get(dimenInstance).toString());
	    return getResources().getDimensionPixelSize(statusBarHeightId);
	} catch (Exception e1) {
	    e1.printStackTrace();
	    return 0;
	}
    }

    @SuppressWarnings("static-access")
    private void clearCookies() {
	// Removes every cookie in the app's WebView cookie store, not just those of this page's site.
	// The sync call then pushes the removal through CookieSyncManager.
	CookieSyncManager.createInstance(getBaseContext());
	CookieManager cookieManager = CookieManager.getInstance();
	cookieManager.removeAllCookie();
	CookieSyncManager.getInstance().sync();
    }

    private void initWebView() {
	adjustStatusBar();
	webView = (WebView) findViewById(R.id.webview);
    }

    private void initTitleBar() {
	leftButton = (ImageButton) findViewById(R.id.title_left);
	titleCenter = (TextView) findViewById(R.id.title_center);
	rightButton = (ImageButton) findViewById(R.id.title_right);
	editButton = (TextView) findViewById(R.id.tv_edit_checkall);
	leftButton.setOnClickListener(clickListener);
	editButton.setOnClickListener(clickListener);
    }

    private void configureTitleBar() {
	leftButton.setVisibility(View.VISIBLE);
	rightButton.setVisibility(View.GONE);
	titleCenter.setVisibility(View.VISIBLE);
	editButton.setVisibility(View.VISIBLE);
	editButton.setText(R.string.file_share);
    }

    private void configureWebView() {
	webView.getSettings().setJavaScriptEnabled(true);
	webView.addJavascriptInterface(new ExtensionJsBridge(), "java_obj");
	webView.getSettings().setSupportZoom(true);
	webView.getSettings().setBuiltInZoomControls(false);
	webView.getSettings().setDomStorageEnabled(true);
	webView.requestFocus();
	webView.getSettings().setUseWideViewPort(true);
	webView.getSettings().setLoadWithOverviewMode(true);
	webView.loadUrl(url);

	webView.setWebViewClient(webViewClient);
	webView.setWebChromeClient(chromeClient);
    }

    private WebViewClient webViewClient = new WebViewClient() {
	// Every navigation stays inside the WebView. The dialog is hidden here and shown again by
	// onPageStarted for the new page.
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    dismissLoading();
	    return false;
	};

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    showLoading(getString(R.string.waitting));
	    super.onPageStarted(view, url, favicon);
	}

	public void onPageFinished(WebView view, String url) {
	    dismissLoading();
	    // The share button is toggled by a substring match on the finished URL: shown for
	    // promotion.php and hidden for register.php. Any other URL leaves it as it was, so after a
	    // register.php page it stays hidden until a promotion.php page loads.
	    if (url.contains("promotion.php")) {
		editButton.setVisibility(View.VISIBLE);
	    } else if (url.contains("register.php")) {
		editButton.setVisibility(View.GONE);
	    }
	    // Asks the page to send document.title back through java_obj, so the title bar shows the
	    // page title.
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

    private WebChromeClient chromeClient = new WebChromeClient() {
	public void onProgressChanged(WebView view, int newProgress) {
	    if (newProgress == 100) {
		dismissLoading();
	    }
	};
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back goes to the previous page while the WebView has history. Only when there is no earlier
	// page does the default handling run and close the activity.
	if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	    webView.goBack();// 返回前一个页面
	    return true;
	}
	return super.onKeyDown(keyCode, event);
    }

    public final class ExtensionJsBridge {
	@JavascriptInterface
	public void showSource(String html) {
	}

	@JavascriptInterface
	public void showDescription(final String title) {
	    // Bridge calls arrive on a background thread, so the TextView update is posted to the UI
	    // thread.
	    runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    titleCenter.setText(title);
		}
	    });
	}
    }

    /**
     * Builds a full-width dialog at the bottom of the screen, with one button per platform and a
     * cancel button. Each platform button closes the dialog and passes that platform's registered
     * name to shareToPlatform. Tapping outside the dialog also dismisses it.
     */
    private void showShareDialog() {
	View view = getLayoutInflater().inflate(R.layout.item_share_dialog, null);
	final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
	dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
		LinearLayout.LayoutParams.WRAP_CONTENT));
	Window window = dialog.getWindow();

	LinearLayout btn_share_wechat = (LinearLayout) view.findViewById(R.id.btn_share_wechat);
	btn_share_wechat.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		dialog.dismiss();
		Platform platformTarget = ShareSDK.getPlatform(Wechat.NAME);
		shareToPlatform(platformTarget.getName());
	    }
	});
	LinearLayout btn_share_wechatmoments = (LinearLayout) view.findViewById(R.id.btn_share_wechatmoments);
	btn_share_wechatmoments.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		dialog.dismiss();
		Platform platformTarget = ShareSDK.getPlatform(WechatMoments.NAME);
		shareToPlatform(platformTarget.getName());
	    }
	});
	LinearLayout btn_share_qq = (LinearLayout) view.findViewById(R.id.btn_share_qq);
	btn_share_qq.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		dialog.dismiss();
		Platform platformTarget = ShareSDK.getPlatform(QQ.NAME);
		shareToPlatform(platformTarget.getName());
	    }
	});
	LinearLayout btn_share_qzone = (LinearLayout) view.findViewById(R.id.btn_share_qzone);
	btn_share_qzone.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		dialog.dismiss();
		Platform platformTarget = ShareSDK.getPlatform(QZone.NAME);
		shareToPlatform(platformTarget.getName());
	    }
	});
	Button dialog_cancal_btn = (Button) view.findViewById(R.id.dialog_cancal_btn);
	dialog_cancal_btn.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		dialog.dismiss();
	    }
	});

	window.setWindowAnimations(R.style.main_menu_animstyle);
	WindowManager.LayoutParams wl = window.getAttributes();
	wl.x = -1;
	// Sets the vertical offset to the full display height, which, together with the animation
	// style, places the dialog at the bottom. The attributes fetched next then widen it to the
	// full display width.
	wl.y = getWindowManager().getDefaultDisplay().getHeight();
	dialog.onWindowAttributesChanged(wl);
	Display display = this.getWindowManager().getDefaultDisplay();
	WindowManager.LayoutParams lp = window.getAttributes();
	lp.width = display.getWidth();
	dialog.getWindow().setAttributes(lp);
	dialog.setCanceledOnTouchOutside(true);
	dialog.show();
    }

    /**
     * Captures whatever the decor view currently draws, including the title bar and the web
     * content. If the drawing cache gives no bitmap, nothing is saved and no dialog opens.
     * Otherwise the share directory for AppConstants.userGuid is created if needed, the PNG is
     * written, and finally opens the share dialog even if writing failed.
     */
    private void takeScreenshot() {
	View dView = getWindow().getDecorView();
	dView.setDrawingCacheEnabled(true);
	dView.buildDrawingCache();
	Bitmap bmp = dView.getDrawingCache();
	if (bmp != null) {
	    try {
		String path = UserSafeboxUtil.getShareDir(AppConstants.userGuid);
		File file = new File(path);
		if (!file.exists()) {
		    file.mkdirs();
		}

		screenshotPath = path + File.separator + "screenshot.png";
		file = new File(screenshotPath);
		FileOutputStream fos = new FileOutputStream(file);
		// Quality 100 has no effect here because PNG output is lossless.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.flush();
		fos.close();
	    } catch (Exception e) {
		e.printStackTrace();
	    } finally {
		showShareDialog();
	    }
	}
    }

    public void dismissLoading() {
	if (loadingDialog != null) {
	    loadingDialog.dismiss();
	}
    }

    public void showLoading(String message) {
	if (loadingDialog == null) {
	    loadingDialog = LoadingDialogUtil.createMessageDialog(this, message);
	}
	loadingDialog.show();
    }

    /**
     * Uses a new ShareHelper for each share, targets the named platform and shares the image at
     * screenshotPath. The attached filter returns false and does nothing else.
     */
    public void shareToPlatform(String platformName) {
	ShareHelper helper = new ShareHelper(this);
	helper.setPlatformName(platformName);
	helper.shareImage(this, screenshotPath);
	helper.setShareListener(new ShareFilter() {
	    @Override
	    public boolean apply(String platform, HashMap<String, Object> object) {
		return false;
	    }
	});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The layout must be set before any findViewById in the init methods. Cookies are cleared
	// before configureWebView starts loading, so the first request is sent with no stored cookies.
	setContentView(R.layout.activity_extension);
	readUrlFromIntent(getIntent());
	clearCookies();
	initWebView();
	initTitleBar();
	configureWebView();
	configureTitleBar();
    }
}

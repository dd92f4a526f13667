/*
 * Handles WebView callbacks passed in by a host: HTTP auth requests are answered from stored
 * encrypted credentials or a login dialog, SSL errors raise a warning dialog, and a page can be
 * shared to WeChat as a link. The SSL flow loops. The warning's view-certificate button opens
 * showSslCertificateOnError, whose OK or cancel calls onReceivedSslError again so the warning
 * returns, and only continue or go back resolve the handler. The static APP_ID must be set through
 * regist2WeChat before the first share2WeChat, because the WeChat API object is built once with it
 * and kept.
 */
package com.huawei.anyoffice.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.login.LoginAgent;
import com.huawei.anyoffice.sdk.login.LoginParam;
import com.huawei.anyoffice.sdk.sandbox.EncryptTool;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class WebappController {

	/**
	 * One of these two messages becomes the share description. The Chinese one is used when the
	 * default locale's language contains "zh", otherwise the English one.
	 */
	private static final String SET_CONTENT_EN = "You have got a new security message.";
	private static final String SET_CONTENT_CN = "您有一条新的安全消息。";
	
	/**
	 * Static, so it is shared by every instance. Only regist2WeChat writes it, and only with a
	 * non-empty value. It is read once, when wxApi is first created.
	 */
	private static String APP_ID; 
	/**
	 * Created lazily on the first share and then reused. A later change to APP_ID does not reach
	 * an instance that already built it.
	 */
	private IWXAPI wxApi;
	
	private Context mContext;
	private SDKWebview innerWebview;
	
	private boolean titlePopupWindowFlag=false;
	
	
	/**
	 * The context builds every view and dialog here. onReceivedSslError also casts it to Activity,
	 * so it must be an Activity whenever SSL errors are handled.
	 */
	public WebappController(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Appends one row, holding the security icon and the given message, to the error list of the
	 * certificate dialog. It is called once for each error flag found, plus once for the unknown
	 * fallback.
	 */
	private void addSslError(final Context context, final LinearLayout layout, final String error) {
		
		Drawable error_icon = Utils.getDrawable(mContext, "ic_dialog_security_bad.png");
		// The bounds are required because setCompoundDrawables, unlike the intrinsic-bounds
		// variant, uses the drawable's current bounds to draw it.
		error_icon.setBounds(0, 0, error_icon.getMinimumWidth(), error_icon.getMinimumHeight());

		final TextView text_view = new TextViewBuilder(context)
			.setMargin(12, 4, 12, 4)
			.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
			.setDrawablePadding(6)
			.setMinHeight(32)
			.setGravity(Gravity.CENTER_VERTICAL)
			.setCompoundDrawable(error_icon, null, null, null)
			.setTextAppearance(android.R.attr.textAppearanceSmall)
			.setText(error)
			.getTextView();
		
		layout.addView(text_view);
	}
	
	/*
	 * 微信分享信息，appid传递
	 */
	
	public static String getAPP_ID() {
		return APP_ID;
	}

	/**
	 * A null or empty id is ignored and the previous APP_ID is kept.
	 */
	public static void regist2WeChat(String appId) {
		if(appId != null && !"".equals(appId))
			APP_ID = appId;
	}
  
	/**
	 * Builds a scrollable detail view with the error rows at the top, then issued-to, issued-by
	 * and validity sections. Each value is an empty TextView that is filled only after all rows
	 * have been added.
	 */
	private void showSslCertificateOnError(final WebView view, final SslErrorHandler handler, final SslError error) {
		
		final ScrollView scroll_view=new ScrollView(mContext);
		scroll_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

		final LinearLayout ll=new LinearLayout(mContext);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		ll.setGravity(Gravity.LEFT);
		ll.setOrientation(LinearLayout.VERTICAL);

		scroll_view.addView(ll);

		// Holds only the error rows. Its child count later decides whether the unknown-error row
		// is needed.
		final LinearLayout display_on_recommended_layout=new LinearLayout(mContext);
		final LinearLayout.LayoutParams ll_p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		ll_p.setMargins(0,Utils.dip2px(mContext, 12.0F), 0, 0);
		display_on_recommended_layout.setLayoutParams(ll_p);
		display_on_recommended_layout.setOrientation(LinearLayout.VERTICAL);

		ll.addView(display_on_recommended_layout);

		// draw horizontal line
		final View horizontal_line=new View(mContext);
		final LinearLayout.LayoutParams horizontal_p=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
				);
		horizontal_p.gravity = Gravity.FILL_HORIZONTAL;
		horizontal_p.rightMargin = Utils.dip2px(mContext, 20.0F);
		horizontal_p.leftMargin = Utils.dip2px(mContext, 20.0F);
		horizontal_line.setLayoutParams(horizontal_p);
		horizontal_line.setBackgroundColor(Color.parseColor("#CCCCCC"));
		ll.addView(horizontal_line);

		//-- data of certificate --//
		ll.addView(new TextViewBuilder(mContext)
			.setMargin(20, 12, 20, 7)
			.setFakeBoldText()
			.setText(SDKStrings.getInstance().get_anyoffice_webapp_issued_to())
			.getTextView());
		ll.addView(new TextViewBuilder(mContext)
			.setMargin(20, 0, 20, 0)
			.setText(SDKStrings.getInstance().get_anyoffice_webapp_common_name())
			.getTextView());

		/// Common Name
		final TextView issued_to_common_name=new TextViewBuilder(mContext)
			.setMargin(20, 0, 20, 7)
			.getTextView();
		ll.addView(issued_to_common_name);

		// Organization
		ll.addView(new TextViewBuilder(mContext)
			.setMargin(20, 0, 20, 0)
			.setText(SDKStrings.getInstance().get_anyoffice_webapp_org_name())
			.getTextView());
		final TextView issued_to_org_name = new TextViewBuilder(mContext)
				.setMargin(20, 0, 20, 7)
				.getTextView();
		ll.addView(issued_to_org_name);

		// Organization Unit
		ll.addView(new TextViewBuilder(mContext)
			.setMargin(20, 0, 20, 0)
			.setText(SDKStrings.getInstance().get_anyoffice_webapp_org_unit())
			.getTextView());
		final TextView issued_to_org_unit = new TextViewBuilder(mContext)
				.setMargin(20, 0, 20, 7)
				.getTextView();
		ll.addView(issued_to_org_unit);

		ll.addView(new TextViewBuilder(mContext)
			.setMargin(20, 12, 20, 7)
			.setText(SDKStrings.getInstance().get_anyoffice_webapp_issued_by())
			.setFakeBoldText()
			.getTextView());

		// Common Name
		ll.addView(new TextViewBuilder(mContext)
			.setMargin(20, 0, 20, 0)
			.setText(SDKStrings.getInstance().get_anyoffice_webapp_common_name())
			.getTextView());
		final TextView issued_by_common_name=new TextViewBuilder(mContext)
				.setMargin(20, 0, 20, 7)
				.getTextView();
		ll.addView(issued_by_common_name);

		// Organization
		ll.addView(new TextViewBuilder(mContext)
			.setMargin(20, 0, 20, 0)
			.setText(SDKStrings.getInstance().get_anyoffice_webapp_org_name())
			.getTextView());
		final TextView issued_by_org_name = new TextViewBuilder(mContext)
				.setMargin(20, 0, 20, 7)
				.getTextView();
		ll.addView(issued_by_org_name);

		// Organization Unit
		ll.addView(new TextViewBuilder(mContext)
			.setMargin(20, 0, 20, 0)
			.setText(SDKStrings.getInstance().get_anyoffice_webapp_org_unit())
			.getTextView());
		final TextView issued_by_org_unit = new TextViewBuilder(mContext)
				.setMargin(20, 0, 20, 7)
				.getTextView();
		ll.addView(issued_by_org_unit);

		ll.addView(new TextViewBuilder(mContext)
			.setMargin(20, 12, 20, 7)
			.setFakeBoldText()
			.setText(SDKStrings.getInstance().get_anyoffice_webapp_validity_period())
			.getTextView());

		ll.addView(new TextViewBuilder(mContext)
			.setMargin(20, 0, 20, 0)
			.setText(SDKStrings.getInstance().get_anyoffice_webapp_issued_on())
			.getTextView());
		final TextView issued_on = new TextViewBuilder(mContext)
				.setMargin(20, 0, 20, 7)
				.getTextView();
		ll.addView(issued_on);

		ll.addView(new TextViewBuilder(mContext)
			.setMargin(20, 0, 20, 0)
			.setText(SDKStrings.getInstance().get_anyoffice_webapp_expires_on())
			.getTextView());
		final TextView  expires_on = new TextViewBuilder(mContext)
				.setMargin(20, 0, 20, 7)
				.getTextView();
		ll.addView(expires_on);

		// The error is dereferenced here without a check, so this dialog is only reached with a
		// non-null error.
		final SslCertificate certificate = error.getCertificate();

		SslCertificate.DName dname = certificate.getIssuedTo();
		// Either name can be null; the three value rows of that section then stay blank.
		if (dname != null) {
			issued_to_common_name.setText(dname.getCName());
			issued_to_org_name.setText(dname.getOName());
			issued_to_org_unit.setText(dname.getUName());
		}
		
		dname = certificate.getIssuedBy();
		if (dname != null) {
			issued_by_common_name.setText(dname.getCName());
			issued_by_org_name.setText(dname.getOName());
			issued_by_org_unit.setText(dname.getUName());
		}

		// The dates are shown in Date.toString's default format, not a localized one.
		issued_on.setText(certificate.getValidNotBeforeDate().toString());
		expires_on.setText(certificate.getValidNotAfterDate().toString());

		final Drawable dr= Utils.getDrawable(mContext,"ic_certificate_partially_secure.png");
		
		// Each flag is tested on its own, so one certificate can add several rows. An expired
		// certificate from an untrusted issuer shows the untrusted row first and the expired row
		// second.
		if(error.hasError(SslError.SSL_UNTRUSTED)){
			addSslError(mContext, display_on_recommended_layout, SDKStrings.getInstance().get_anyoffice_webapp_ssl_untrusted());
		}
		if(error.hasError(SslError.SSL_IDMISMATCH)){
			addSslError(mContext, display_on_recommended_layout, SDKStrings.getInstance().get_anyoffice_webapp_ssl_mismatch());
		}
		if(error.hasError(SslError.SSL_EXPIRED)){
			addSslError(mContext, display_on_recommended_layout, SDKStrings.getInstance().get_anyoffice_webapp_ssl_expired());				
		}  
		if(error.hasError(SslError.SSL_NOTYETVALID)){
			addSslError(mContext, display_on_recommended_layout, SDKStrings.getInstance().get_anyoffice_webapp_ssl_not_yet_valid());
		}
		if(error.hasError(SslError.SSL_DATE_INVALID)){
			addSslError(mContext, display_on_recommended_layout, SDKStrings.getInstance().get_anyoffice_webapp_ssl_date_invalid());
		} 
		if(error.hasError(SslError.SSL_INVALID)){
			addSslError(mContext, display_on_recommended_layout, SDKStrings.getInstance().get_anyoffice_webapp_ssl_invalid());
		}
		// Fallback for when none of the flags checked above are set, so the section never appears
		// empty.
		if(display_on_recommended_layout.getChildCount()==0){
			addSslError(mContext, display_on_recommended_layout, SDKStrings.getInstance().get_anyoffice_webapp_ssl_unknown());
		}

		new android.app.AlertDialog.Builder(mContext)
			.setTitle(SDKStrings.getInstance().get_anyoffice_webapp_ssl_certificate())
			.setIcon(dr)
			.setView(scroll_view)
			.setPositiveButton(SDKStrings.getInstance().get_anyoffie_dialog_nomal_ok(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// OK does not settle the handler; it reopens the warning, where the user must
					// choose continue or go back.
					onReceivedSslError(view, handler, error);
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					onReceivedSslError(view, handler, error);
				}
			})
			.show();
	}

	/**
	 * Checks for saved credentials first and prompts only if none are usable. The stored pair is
	 * written encrypted by HttpAuthDialog, so it is decrypted here before use.
	 */
	public void onReceivedHttpAuthRequest(final WebView view, 
			final HttpAuthHandler handler, final String host, final String realm) {

		String username = null;
		String password = null;

		boolean reuse = handler.useHttpAuthUsernamePassword();
		if (reuse && view != null) {
			
			String[] cred = view.getHttpAuthUsernamePassword(host, realm);
			// Only an exact two-element username and password pair is used. A null or differently
			// sized result leaves both values null and leads to the dialog.
			if (cred != null && cred.length == 2) {
				username = EncryptTool.decryption(cred[0]);
				password = EncryptTool.decryption(cred[1]);
			}
		}
		// Both values must decrypt to non-null. If a stored pair decrypts, the request proceeds
		// with no prompt.
		if (username != null && password != null) {
			handler.proceed(username, password);
		} else {
			new HttpAuthDialog(view, handler, host, realm).Show();
		}
	}

	/**
	 * Login prompt for one auth challenge. It keeps the host and realm so that entered credentials
	 * can be saved under the same key that onReceivedHttpAuthRequest looks up.
	 */
	private class HttpAuthDialog {
		private EditText mEditTextUserName;
		private EditText mEditTextPassWord;
		private WebView mWebview;
		private HttpAuthHandler mHandler;
		private String mHost;
		private String mRealm;

		public HttpAuthDialog (WebView webview, HttpAuthHandler hander, String host, String realm) {
			mWebview = webview;
			mHandler = hander;
			mHost = host;
			mRealm = realm;

			mEditTextUserName = new EditText(mContext);
			mEditTextUserName.setHint(SDKStrings.getInstance().get_anyoffice_login_username());
			mEditTextUserName.setSingleLine(true);
			mEditTextPassWord = new EditText(mContext);
			mEditTextPassWord.setHint(SDKStrings.getInstance().get_anyoffice_login_passward());
			mEditTextPassWord.setSingleLine(true);
			// Combining the class and variation flags makes the field a masked single-line
			// password input.
			mEditTextPassWord.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		}

		public void Show() {

			// Uses this package's AlertDialog builder, which supports appendEditText. For example,
			// the title reads as the login title, a space, the host, then the realm in double
			// quotes.
			new AlertDialog.Builder(mContext)
			.setTitle(SDKStrings.getInstance().get_anyoffice_login_title()+" "+mHost+"\""+mRealm+"\"")
			.setMessage(null)
			.appendEditText(mEditTextUserName)
			.appendEditText(mEditTextPassWord)
			.setPositiveButton(SDKStrings.getInstance().get_anyoffie_dialog_nomal_cancel(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHandler.cancel();
				}
			})
			.setNegativeButton(SDKStrings.getInstance().get_anyoffie_dialog_nomal_ok(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String username = mEditTextUserName.getText().toString();
					String password = mEditTextPassWord.getText().toString();

					// When either field is empty the click does nothing further and the handler
					// stays pending.
					if (!username.isEmpty() && !password.isEmpty()) {
						String username_cipher = EncryptTool.encryption(username);
						String password_cipher = EncryptTool.encryption(password);
						// Saved in encrypted form so the next challenge for this host and realm
						// can decrypt and reuse them. The plaintext values go to proceed.
						mWebview.setHttpAuthUsernamePassword(mHost, mRealm, username_cipher, password_cipher);
						mHandler.proceed(username, password);
					}
				}
			})
			.show();
		}
	}

	/**
	 * Shows the SSL warning with three choices: continue proceeds, view certificate opens the
	 * detail dialog (which returns here), and go back cancels. This method is re-entered after
	 * every certificate view.
	 */
	public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {

		if (null==error) {
			handler.proceed();
		}

		// Requires mContext to be an Activity. If it is finishing, no dialog is shown and the
		// handler is left unresolved.
		if (((Activity) mContext).isFinishing()) {
			return;
		}
		new android.app.AlertDialog.Builder(mContext)
			.setTitle(
				SDKStrings.getInstance().get_anyoffice_webapp_security_warning())
			.setMessage(SDKStrings.getInstance().get_anyoffice_webapp_ssl_warnings_header())
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(SDKStrings.getInstance().get_anyoffice_webapp_ssl_continue(),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							handler.proceed();
						}
			})
			.setNeutralButton(SDKStrings.getInstance().get_anyoffice_webapp_view_certificate(),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							showSslCertificateOnError(view, handler, error);
						}

			})
			.setNegativeButton(SDKStrings.getInstance().get_anyoffice_webapp_ssl_go_back(),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Cancelling the dialog fires the cancel listener below. So both go
							// back and a back-key dismissal end in handler.cancel.
							dialog.cancel();
						}
			}).setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							handler.cancel();
						}
			}).show();
	}
	

	/*
	 * 功能:分享功能
	 * 
	 */
	public void share2WeChat(SDKWebview webview){
		// The API is registered only on first use, with whatever APP_ID held then.
		if(null==wxApi){
		wxApi = WXAPIFactory.createWXAPI(mContext, APP_ID, true);
		wxApi.registerApp(APP_ID);
		}

		// Checked before the webview argument, so a missing WeChat app ends with a toast even when
		// webview is null.
		if (!wxApi.isWXAppInstalled()) {
			Utils.showToast(mContext, SDKStrings.getInstance().get_anyoffice_wechat_noinstall(), Toast.LENGTH_SHORT);
			Log.e("SDKWebView", "Failure to share to wx: wechat not install");
			return;
		}

		Log.i("SDKWebView", "WebappController -> titleEdit start titlepupWindow:"+titlePopupWindowFlag);
		if(webview==null){
			Log.e("SDKWebView", "WebappController -> sendDataToWX param null");
			return;
		}
		Log.i("SDKWebView", "WebappController -> sendDataToWX");

		String webTitle = webview.getShareTitle();
		String defaultTitle;
		String WXUrl = null;
		String WXDescription;

		Log.i("SDKWebView", "Begin to share url!");

		// An empty or null share title falls back to the host part of the share URL.
		if(null==webTitle || "".equals(webTitle)){
		    webTitle = Utils.getHostFromUrl(webview.getShareUrl());
		}
		try {
			String internetAddress=null;
			if(webview.getShareUrl()!=null){
				LoginParam loginParam= LoginAgent.getInstance().nativeGetLoginParam();
				if(loginParam!=null){
					if(loginParam.getInternetAddress()!=null){
						internetAddress=loginParam.getInternetAddress().toString();
					}
				}
				// The domain is the internet address if it is non-empty. Otherwise it is the
				// intranet address if login parameters give one; otherwise it is internetAddress,
				// which may be null or empty. The page URL is encrypted and encoded by
				// EncryptTool, then URL-encoded; the title is URL-encoded only when it is not
				// null. For example, an empty internet address with an intranet address set yields
				// the intranet address as the domain.
				WXUrl = "http://webapp-share.example/webapp/share.jspx?domain="
						+ (((internetAddress != null) && !internetAddress.equals(""))?internetAddress:(loginParam!=null && loginParam.getIntranetAddress()!=null)?loginParam.getIntranetAddress().toString():internetAddress)
						+"&os=android&id=" +mContext.getApplicationContext().getPackageName() +"&url="
						+URLEncoder.encode(EncryptTool.EncryptAndEncode(webview.getShareUrl()),"UTF-8")
						+"&title="+(webTitle!=null?URLEncoder.encode(webTitle,"UTF-8"):webTitle);
			}
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, WXUrl stays null and the message is still built and sent with a
			// null webpage URL.
			e.printStackTrace();
		}

		// When there is no share URL, the URL stays null as well; only the title and description
		// are then filled.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = WXUrl;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;

		boolean isZh = Locale.getDefault().getLanguage().contains("zh");
		defaultTitle = isZh ? SET_CONTENT_CN : SET_CONTENT_EN;
		WXDescription = defaultTitle;
		msg.title = webTitle;
		msg.description = WXDescription;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		// WXSceneSession targets a chat conversation rather than another share scene.
		req.scene = SendMessageToWX.Req.WXSceneSession;

		// 调用api接口发送数据到微信
		boolean sendReq = wxApi.sendReq(req);
		Log.i("SDKWebView", "WebAppActivity -> WXUrl:" + WXUrl + "+title:" + webTitle + "+description:" + WXDescription);
		Log.i("SDKWebView", "WebAppActivity -> sendReq:" + sendReq);
	}

	/**
	 * Small fluent helper. Every TextView starts with white text and full-width, wrap-height
	 * layout params. Sizes given to it are in dp and are converted with Utils.dip2px.
	 */
	private class TextViewBuilder {
		TextView mTextView;
		LinearLayout.LayoutParams mLayoutParams;

		public TextViewBuilder(final Context context) {
			mTextView = new TextView(context);
			mTextView.setTextColor(Color.parseColor("#FFFFFF"));
			mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

		}
		
		/**
		 * Layout params are attached only here, so this must be the last call. A setMargin,
		 * setWidth or setGravity made afterwards changes params the returned view no longer reads
		 * from.
		 */
		public TextView getTextView() {
			mTextView.setLayoutParams(mLayoutParams);
			return mTextView;
		}

		public TextViewBuilder setMargin(int l, int t, int r, int b) {

			mLayoutParams.setMargins(Utils.dip2px(mContext, l),
					Utils.dip2px(mContext, t),
					Utils.dip2px(mContext, r),
					Utils.dip2px(mContext, b));

			return this;
		}

		public TextViewBuilder setFakeBoldText() {
			mTextView.getPaint().setFakeBoldText(true);
			return this;
		}

		public TextViewBuilder setText(CharSequence text) {
			mTextView.setText(text);
			return this;
		}

		public TextViewBuilder setTextAppearance(final int resid) {
			// Uses the outer mContext, not the context passed to the constructor. The two are the
			// same in every caller shown.
			mTextView.setTextAppearance(mContext, resid);
			return this;
		}

		public TextViewBuilder setDrawablePadding(final int padding) {
			mTextView.setCompoundDrawablePadding(Utils.dip2px(mContext, padding));
			return this;
		}

		public TextViewBuilder setCompoundDrawable(final Drawable left, final Drawable top,
				final Drawable right, final Drawable bottom) {
			mTextView.setCompoundDrawables(left, top, right, bottom);
			return this;
		}

		public TextViewBuilder setMinHeight(final int dp) {
			mTextView.setMinHeight(Utils.dip2px(mContext, dp));
			return this;
		}
		
		/**
		 * Expects a layout constant such as WRAP_CONTENT or a pixel size, not dp; no conversion is
		 * done.
		 */
		public TextViewBuilder setWidth(final int width_params) {
			mLayoutParams.width = width_params;
			return this;
		}
		//gravity 是显示的位置
		public TextViewBuilder setGravity (final int gravity) {
			// Sets layout gravity, meaning the view's position in its parent, not the alignment of
			// its text.
			mLayoutParams.gravity = gravity;
			return this;
		}
	}
}

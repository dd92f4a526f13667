/*
 * Fetches an invitation link, title and text from the server, draws a QR code from the text, and
 * lets the user share the link as a web page to WeChat, WeChat Moments, QQ or QZone. onCreateView
 * first loads the current user's preferences, which sets AppConstants.userGuid, then binds the
 * views and starts the first fetch. On success fetchQrCode stores the link, title and text and
 * renders the QR bitmap on a worker thread. On failure it shows a refresh button that repeats the
 * fetch. The share button opens the platform dialog only when all three stored strings are
 * non-null.
 */
package com.jalnedex.share.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.jalnedex.R;
import com.jalnedex.api.InvitationRequest;
import com.jalnedex.callback.ProfileCallback;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.common.AppConstants;
import com.jalnedex.share.filter.ShareFilter;
import com.jalnedex.share.sharing.ShareHelper;
import com.jalnedex.util.LoadingDialogUtil;
import com.jalnedex.util.UserSafeboxUtil;

import java.io.File;
import java.util.HashMap;

public class ShareInvitationLinkActivity extends BaseActivity {
	private ImageButton leftButton;
	private TextView titleCenter;
	private ImageButton rightButton;
	private TextView editButton;
	
	private ImageView qrImageView;
	private Button refreshButton;
	
	private SharedPreferences preferences;
	/**
	 * A per-user preference file, named by the "chivalrous_num" entry of the general "preferences"
	 * file.
	 */
	private SharedPreferences userPreferences;
	
	private Dialog loadingDialog;
	
	private String shareLink;
	private String shareTitle;
	private String shareContent;
	
	private void loadUserPreferences() {
		preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		userPreferences = getSharedPreferences(preferences.getString("chivalrous_num", ""),Context.MODE_PRIVATE);
		// Overwrites the global AppConstants.userGuid, which fetchQrCode uses to locate the share
		// directory. It becomes null when the user file has no user_guid entry.
		AppConstants.userGuid = userPreferences.getString("user_guid", null);
	}

	private void initQrView() {
		qrImageView = (ImageView) findViewById(R.id.iv_qr);
		refreshButton = (Button) findViewById(R.id.iv_refresh);
		refreshButton.setOnClickListener(clickListener);
	}
	
	private void initTitleBar() {
		leftButton = (ImageButton) findViewById(R.id.title_left);
		titleCenter = (TextView) findViewById(R.id.title_center);
		rightButton = (ImageButton) findViewById(R.id.title_right);
		editButton = (TextView) findViewById(R.id.tv_edit_checkall);
		
		leftButton.setOnClickListener(clickListener);
		editButton.setOnClickListener(clickListener);
	}
	
	/**
	 * Shows the QR view and hides refresh before the request returns. onFailure reverses this.
	 */
	private void showQrView() {
		refreshButton.setVisibility(View.GONE);
		qrImageView.setVisibility(View.VISIBLE);
		fetchQrCode();
	}

	private void configureTitleBar(){
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.GONE);
		editButton.setVisibility(View.VISIBLE);
		titleCenter.setVisibility(View.VISIBLE);
		titleCenter.setText(R.string.ysx_ui_shareinvitation_title);
		editButton.setText(R.string.ysx_ui_share);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int vId = v.getId();
			if(vId == R.id.title_left){	
				finish();
			}else if (vId == R.id.tv_edit_checkall) {
				// Only a successful fetch sets these three fields. Before the first success, or
				// when the server returned a null field, a failure toast is shown instead of the
				// dialog.
				if(shareLink != null && shareTitle != null && shareContent != null){
					showShareDialog();
				}else{
					showToast(getResources().getString(R.string.ysx_ui_createqr_fail));
				}
			}else if (vId == R.id.iv_refresh) {
				fetchQrCode();
			}
		}
	};
	
	@SuppressWarnings("deprecation")
	private void showShareDialog() {
		View view = getLayoutInflater().inflate(R.layout.item_share_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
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
		// The offset equal to the display height places the dialog at the bottom; lp below then
		// stretches it to the display width.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		dialog.onWindowAttributesChanged(wl);
		Display display = this.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		
		dialog.show();
	}
	
	@Override
	protected int getContentView() {
		return R.layout.activity_share_invitationlink;
	}

	@Override
	protected void onCreateView(View rootView) {
		// loadUserPreferences must run before the first fetch, because the share directory depends
		// on AppConstants.userGuid. The two init calls bind the views that showQrView and
		// configureTitleBar then change.
		loadUserPreferences();
		initQrView();
		initTitleBar();
		showQrView();
		configureTitleBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Each call creates and shows a new loading dialog in the field, then sends an
	 * InvitationRequest. Its callback either reports the failure or stores the share strings and
	 * renders the QR image.
	 */
	public void fetchQrCode(){
		loadingDialog = LoadingDialogUtil.createMessageDialog(this, getString(R.string.dl_waiting));
		loadingDialog.show();
		InvitationRequest request = new InvitationRequest(this);
		request.initRequestQueue();
		request.setCallback(new ProfileCallback() {
			@Override
			public void onFailure(String message) {
				showToast(message);
				// Failure swaps the QR image for the refresh button, whose tap calls fetchQrCode
				// again.
				refreshButton.setVisibility(View.VISIBLE);
				qrImageView.setVisibility(View.GONE);
				loadingDialog.dismiss();
			}
			
			@Override
			public void onSuccess(String link, String title, final String content) {
				// The share fields are stored before the QR image is built, so sharing is enabled
				// from this point whatever the rendering yields.
				shareLink = link;
				shareTitle = title;
				shareContent = content;
				// Creates the per-user share directory when it does not exist.
				File dir = new File(UserSafeboxUtil.getShareDir(AppConstants.userGuid));
				if(!dir.exists()){
					dir.mkdirs();
				}
				
				new Thread(new Runnable() {
					public void run() {
						// Encodes content, not the link, as an 800x800 QR bitmap with the launcher
						// icon as its logo. This runs on a worker thread, and the views are then
						// updated on the UI thread.
						final Bitmap bitmap = CodeUtils.createImage(content, 800, 800,
								BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
						if(bitmap != null){
							runOnUiThread(new Runnable() {
								public void run() {
									loadingDialog.dismiss();
									refreshButton.setVisibility(View.GONE);
									qrImageView.setVisibility(View.VISIBLE);
									qrImageView.setImageBitmap(bitmap);
								}
							});
						}
					}
				}).start();
			}
		});
	}
	
	/**
	 * Shares the stored title, content and link as a web page through a new ShareHelper for the
	 * named platform. The listener shows a completion toast for any callback and returns false.
	 */
	public void shareToPlatform(String name) {
		ShareHelper helper = new ShareHelper(ShareInvitationLinkActivity.this);
		helper.setPlatformName(name);
		helper.shareWebPage(ShareInvitationLinkActivity.this, shareTitle, shareContent, shareLink);
		helper.setShareListener(new ShareFilter() {
			@Override
			public boolean apply(String platform, HashMap<String, Object> object) {
				showToast(getResources().getString(R.string.ssdk_oks_share_completed));
				return false;
			}
		});
	}
}

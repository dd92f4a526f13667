/*
 * Purchase screen for storage space. It loads the price tiers and the user's quota, lets the user
 * pick one tier, creates an order on the server and hands the returned prepay id to WeChat Pay or
 * Alipay. onResume starts the requests, and the price reply reaching onSuccess is parsed into
 * TransferState items. In each item, progress is the tier size, name is the price and paused marks
 * the selection. Those items drive the grid, the balance text and the buy button. Buying opens a
 * bottom dialog to choose the channel. WeChat requests are signed locally with HMAC-SHA256, while
 * Alipay runs on a worker thread and reports back through the handler.
 */
package com.jalnedex.activity.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jalnedex.R;
import com.jalnedex.activity.pay.adapter.PayListAdapter;
import com.jalnedex.activity.pay.adapter.PrivilegeAdapter;
import com.jalnedex.api.CreateOrderRequest;
import com.jalnedex.api.PurchaseRequest;
import com.jalnedex.api.UserInfoRequest;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.bean.TransferState;
import com.jalnedex.callback.AccountCallback;
import com.jalnedex.callback.ScanCallback;
import com.jalnedex.callback.ShareCallback;
import com.jalnedex.security.RequestSigner;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity implements
		AccountCallback, ShareCallback {
	private Context context;

	// top
	private TextView titleText;
	private ImageButton leftButton, rightButton;
	private Button buyButton;
	private GridView buyGridView, privilegeGridView;
	private TextView balanceText;

	// logic
	private SharedPreferences preferences, userPreferences;
	/**
	 * Price tiers parsed from the server reply. The list is rebuilt on every price reply, and at
	 * most one item has paused set, marking the current selection.
	 */
	private List<TransferState> priceList;
	/**
	 * Price of the selected tier, or 0 when nothing is selected. The buy button is enabled only
	 * while this is above 0.
	 */
	private double totalPrice = 0;
	private PayListAdapter spaceAdapter;
	/**
	 * currentSpace is the user's current space from the reply's left_info. selectedSpace is the
	 * size of the picked tier sent with the order, or 0 for none. Both start at 0 as int fields.
	 */
	private int currentSpace,selectedSpace = 0;
	/**
	 * Formats the price as a whole number without grouping, rounding half-even. For example, 12.6
	 * becomes "13", which is the amount sent when the order is created.
	 */
	private DecimalFormat priceFormat = new DecimalFormat("######0");
	private SimpleDateFormat dateFormat = null;
	/**
	 * Set from the order reply and read when the WeChat request or the Alipay call is made.
	 */
	private String prepayId;

	// wx pay
	private IWXAPI wxApi;
	private PayReq payRequest;

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there. It
	 * turns the Alipay result map posted by payWithAlipay under what 1 into a toast.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: {
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResultInfo();// 同步返回需要验证的信息
				// Only status "9000" shows the success toast; every other status shows the failure
				// toast.
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					Toast.makeText(PayActivity.this,
							getString(R.string.ysx_ui_pay_success),
							Toast.LENGTH_SHORT).show();
				} else {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					Toast.makeText(PayActivity.this,
							getString(R.string.ysx_ui_pay_fail),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * The buy button opens the payment channel dialog, and the title bar's left button closes the
	 * screen.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buy_button:
				showPayDialog();
				break;

			case R.id.title_left:
				finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * A UUID without hyphens is exactly 32 lowercase hex characters, so substring(0, 32) keeps all
	 * of it.
	 */
	public static String generateNonceStr() {
		return UUID.randomUUID().toString().replaceAll("-", "")
				.substring(0, 32);
	}

	/**
	 * Uses the UTF-8 bytes of the secret as the key over the UTF-8 bytes of the message. The
	 * result comes back as 64 uppercase hex characters.
	 */
	public static String hmacSha256(String message, String secret)
			throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException {
		Mac m = Mac.getInstance("HmacSHA256");
		m.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
		byte[] p = m.doFinal(message.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		// OR-ing with 0x100 forces three hex digits so single-digit bytes keep their leading zero.
		// For example, byte 0x0A gives "10a", and substring(1, 3) yields "0a".
		for (byte b : p) {
			sb.append(Integer.toHexString((b & 0x000000FF) | 0x100).substring(
					1, 3));
		}
		return sb.toString().toUpperCase();
	}

	/**
	 * Collects each signing string and signature; it is created in initServices and only ever
	 * appended to.
	 */
	private StringBuffer signLog;

	/**
	 * Joins the pairs as name=value& in the order given, appends key= and the API key, and signs
	 * that text with the same API key as the HMAC secret. For example, appid=A and noncestr=N give
	 * "appid=A&noncestr=N&key=K". The order is used as-is, so callers must add the pairs already
	 * sorted by name.
	 */
	private String signParams(List<NameValuePair> nvps) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < nvps.size(); ++i) {
			sb.append(nvps.get(i).getName());
			sb.append('=');
			sb.append(nvps.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("YOUR_WXPAY_API_KEY");
		signLog.append("sign str" + "\n" + sb.toString() + "\n\n");
		String sign = null;
		try {
			sign = hmacSha256(sb.toString(), "YOUR_WXPAY_API_KEY")
					.toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.e("orion", sign);

		return sign;
	}

	/**
	 * Creates a server order for the selected tier and price, then branches on payType using the
	 * order's prepayid. The order JSON is parsed in the callback's onFailure, while onSuccess only
	 * shows its text as a toast. A reply without an order object or prepayid is printed as a JSON
	 * error, and no payment starts.
	 */
	private void requestPrepay(final String payType) {
		CreateOrderRequest createOrderRequest = new CreateOrderRequest(PayActivity.this);
		// The tier size and price go as strings, and the third argument is empty. For example,
		// selectedSpace 50 and totalPrice 30.0 send "50" and "30".
		createOrderRequest.createOrder(selectedSpace+"",priceFormat.format(totalPrice),"", payType);
		createOrderRequest.setCallback(new ScanCallback() {
			@Override
			public void onFailure(String s) {
				try {
					JSONObject object = new JSONObject(s);
					JSONObject dataObject = object.getJSONObject("order");
					prepayId = dataObject.getString("prepayid");
					if("wxpay".equals(payType)) {
						buildWxPayRequest();
						sendWxPay();
					}else if("alipay".equals(payType)) {
						// For Alipay the prepayid value itself is passed to payV2 as the order
						// string.
						payWithAlipay(prepayId);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(String s) {
				showToast(s);
			}
		});
	}

	/**
	 * Resets the selection, preselects the default tier, refreshes the button and binds the tiers
	 * to the grid. It must run after priceList and currentSpace are set, as parseSpacePrice does.
	 */
	private void setupSpaceList() {
		totalPrice = 0;
		selectedSpace = 0;
		// Shows the no-selection message first. If a tier qualifies, selectDefaultPrice overwrites
		// it through updateSpaceHint.
		balanceText.setText(getResources().getString(R.string.ysx_ui_pay_nocheck_message,currentSpace));
		spaceAdapter = new PayListAdapter(getBaseContext());
		selectDefaultPrice();
		onPriceListReady();
		updatePayButton();
		spaceAdapter.setItems(priceList);
		buyGridView.setAdapter(spaceAdapter);

		buyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position < spaceAdapter.getCount()) {

					// Only items marked done react to clicks, and parseSpacePrice marks every
					// parsed item done.
					if (priceList.get(position).isDone()) {
						// Multiplies the tier size by 1024³ and compares it with the stored used
						// space. A tier not larger than what is already used is refused with a
						// toast. For example, tier 10 gives 10737418240, and a larger usedspace
						// rejects the click.
						Long userSpace = Long.valueOf(Long.valueOf(priceList.get(position).getProgress())*1024*1024*1024);
						if(userSpace > Long.parseLong(userPreferences.getString("usedspace", "0"))){
							// Single-selection toggle: the clicked item flips and every other item
							// is deselected. Clicking the selected tier again clears the price and
							// selection. Clicking a new tier takes its price and size and
							// refreshes the hint.
							for (int j = 0; j < priceList.size(); j++) {
								if (j == position) {
									{
										if (priceList.get(position)
												.isPaused()) {
											priceList.get(j)
													.setPaused(false);
											totalPrice = 0;
											selectedSpace = 0;
											balanceText.setText(getResources().getString(R.string.ysx_ui_pay_nocheck_message,currentSpace));
										} else {
											priceList.get(position)
													.setPaused(true);
											totalPrice = Double
													.parseDouble(priceList
															.get(position)
															.getName());
											selectedSpace = priceList.get(j).getProgress();
											updateSpaceHint(priceList.get(position).getProgress());
										}
									}
									// Runs only for the clicked position, after its state has
									// changed, so the button reflects the new totalPrice.
									updatePayButton();
								} else {
									priceList.get(j).setPaused(false);
								}
							}
						} else {
							showToast("\u60a8\u76ee\u524d\u5728\u4e91\u76d8\u4e2d\u7684\u6587\u4ef6\u8d85\u8fc7"
									+ priceList.get(position).getProgress() + "G\uff0c\u8bf7\u6e05\u7406\u540e\u8d2d\u4e70");
						}

						// Redraws the grid after both accepted and refused clicks.
						spaceAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * Builds a dialog offering WeChat Pay and Alipay. Each button dismisses the dialog before
	 * starting its order.
	 */
	private void showPayDialog(){
		View view = getLayoutInflater().inflate(R.layout.item_pay_dialog, null);
		final Dialog dialog = new Dialog(PayActivity.this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		Button weixinButton = (Button) view.findViewById(R.id.btn_pay_weixin);
		weixinButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// WeChat Pay needs the app installed at a supported API level. Otherwise only a
				// toast is shown and no order is created.
				if(isWeixinAvailable()){
					requestPrepay("wxpay");
				}else{
					showToast(getString(R.string.ssdk_wechat_client_inavailable));
				}
			}
		});

		Button alipayButton = (Button) view.findViewById(R.id.btn_pay_alipay);
		alipayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				requestPrepay("alipay");
			}
		});
		
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = -1;
		// Sets y to the display height so the dialog sits at the bottom.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		dialog.onWindowAttributesChanged(wl);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		// Takes the width from the display so the dialog spans the screen.
		params.width = display.getWidth();
		dialog.getWindow().setAttributes(params);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private boolean isWeixinAvailable(){
		return wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
	}

	/**
	 * Fills payRequest with the app ID, partner ID, prepay id, fixed package value, a fresh nonce
	 * and a timestamp, then signs the six fields. The pairs are added in ascending name order,
	 * which signParams relies on because it joins them as given.
	 */
	private void buildWxPayRequest(){
		payRequest.appId = "YOUR_WECHAT_APP_ID";
		payRequest.partnerId = "YOUR_WXPAY_PARTNER_ID";
		payRequest.prepayId = prepayId;
		payRequest.packageValue = "Sign=WXPay";
		payRequest.nonceStr = generateNonceStr();
		payRequest.timeStamp = RequestSigner.currentTimestamp();

		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", payRequest.appId));
		signParams.add(new BasicNameValuePair("noncestr", payRequest.nonceStr));
		signParams.add(new BasicNameValuePair("package", payRequest.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", payRequest.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", payRequest.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", payRequest.timeStamp));

		payRequest.sign = signParams(signParams);

		signLog.append("sign\n" + payRequest.sign + "\n\n");

		Log.e("orion", signParams.toString());
	}

	/**
	 * Registers the app ID right before sending, in case it was not registered through the
	 * broadcast receiver.
	 */
	private void sendWxPay() {
		// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		wxApi.sendReq(payRequest);
	}

	@Override
	public void AccountSuccess() {
	    Long quota_space = Long.valueOf(Long.parseLong(userPreferences.getString("quotaspace", "0")));
	    Long used_space =Long.valueOf(Long.parseLong(userPreferences.getString("usedspace", "0")));
	    Long vip_time =Long.valueOf(Long.parseLong(userPreferences.getString("vip_time", "0")));
	}

	/**
	 * Adds the given seconds to the stored timestamp and formats the result as a date. The stored
	 * values are seconds, hence the ×1000 for Date. 31536000 is 365 × 86400, one year.
	 */
	public String formatExpireDate(long time){
		Long expireTime = Long.valueOf(Long.parseLong(userPreferences.getString("timestamp", "0")) + time);
		return dateFormat.format(new Date(expireTime*1000));
	}

	/**
	 * Sets the hint for picking a tier of the given size, compared with the user's current space;
	 * the parameter shadows the field. With no current space, expiry is one year after the stored
	 * timestamp. Otherwise the remaining VIP seconds (vip_time minus timestamp, floored at 0) are
	 * added. They stay unchanged when the tier is no larger and are scaled by old/new size when it
	 * is larger. For example, 100 days left with current 50 and tier 100 gives one year plus 50
	 * days.
	 */
	public void updateSpaceHint(int currentSpace){
		if (this.currentSpace == 0) {
			balanceText.setText(getResources().getString(R.string.ysx_ui_no_space, currentSpace, formatExpireDate(31536000L)));
		}else{
			Long userDate = Long.parseLong(userPreferences.getString("vip_time", "0")) - Long.parseLong(userPreferences.getString("timestamp", "0"));
			if(userDate < 0){
				userDate = 0L;
			}
			if (this.currentSpace > currentSpace) {
				balanceText.setText(getResources().getString(R.string.ysx_ui_less_space, currentSpace, formatExpireDate(31536000L+userDate)));
			}else if (this.currentSpace == currentSpace) {
				balanceText.setText(getResources().getString(R.string.ysx_ui_equal_space, currentSpace, formatExpireDate(31536000L+userDate)));
			}else if (this.currentSpace < currentSpace) {
				// Multiplies before dividing, so only the final result is truncated by the integer
				// division.
				balanceText.setText(getResources().getString(R.string.ysx_ui_greater_space, currentSpace, formatExpireDate(userDate*this.currentSpace/currentSpace+31536000L)));
			}
		}
	};
	
	/**
	 * Failures reported to this activity's callbacks only show their message.
	 */
	@Override
	public void onFailure(String msg) {
		showToast(msg);
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_buy_new;
	}

	public void initTopUiView(View parentView) {
		leftButton = (ImageButton) parentView.findViewById(R.id.title_left);
		titleText = (TextView) parentView.findViewById(R.id.title_center);
		rightButton = (ImageButton) parentView.findViewById(R.id.title_right);
		leftButton.setOnClickListener(clickListener);

		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(R.string.ysx_buy);
	}

	@Override
	protected void onCreateView(View parentView) {
		// Services are created here, before onResume runs loadUserSpace, because the replies need
		// the preferences, payRequest and date format.
		context = this;
		initServices();
		initUiView(parentView);
		initTopUiView(parentView);
	}

	public void initUiView(View parentView) {
		buyButton = (Button) parentView.findViewById(R.id.buy_button);
		buyGridView = (GridView) parentView.findViewById(R.id.grid_view);
		privilegeGridView = (GridView) parentView.findViewById(R.id.vip_privilege_gridview);
		balanceText = (TextView) parentView.findViewById(R.id.paybalance);
		buyButton.setOnClickListener(clickListener);
		buyButton.setEnabled(false);
		buyGridView.setFocusable(false);
		privilegeGridView.setFocusable(false);
		setupPrivilegeGrid();
	}

	public void initServices() {
		dateFormat = new SimpleDateFormat(getString(R.string.str_date_format));
		preferences = getSharedPreferences("preferences", MODE_PRIVATE);
		// The per-user file is named by the chivalrous_num value in the shared "preferences" file.
		// It supplies usedspace, vip_time and timestamp.
		userPreferences = getSharedPreferences(preferences.getString("chivalrous_num", ""), MODE_PRIVATE);
		payRequest = new PayReq();
		signLog = new StringBuffer();
		wxApi = WXAPIFactory.createWXAPI(this, null);
	}

	/**
	 * Replies delivered to this callback are parsed as price data; only the first argument is
	 * used.
	 */
	@Override
	public void onSuccess(String requestXml, String domDataString) {
		parseSpacePrice(requestXml);
	}

	/**
	 * Expects result "1" with space_price.price_info entries (space_desc, price, source_price,
	 * save_price) and left_info.current_space. Any other result, or a missing field, leaves the
	 * grid as it was, although priceList has already been replaced. JSON errors are only printed.
	 */
	public void parseSpacePrice(String requestXml) {
		Log.e("praseXml", requestXml);

		priceList = new ArrayList<TransferState>();
		try {
			JSONObject jObject = new JSONObject(requestXml);
			String result = jObject.getString("result");
			if (result.equals("1")) {
				JSONObject space_price = jObject.getJSONObject("space_price");
				JSONArray price_info = space_price.getJSONArray("price_info");
				for (int i = 0; i < price_info.length(); i++) {
					TransferState price = new TransferState();
					JSONObject itemObject = price_info.getJSONObject(i);
					int space = itemObject.getInt("space_desc");
					price.setProgress(space);
					price.setName(itemObject.getString("price"));// price
					price.setSource(itemObject.getString("source_price")); // source
					price.setTarget(itemObject.getString("save_price")); // target
					price.setDone(true);
					priceList.add(price);
				}
				// Read after the tiers so setupSpaceList can preselect against it.
				currentSpace = space_price.getJSONObject("left_info").getInt("current_space");
				setupSpaceList();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setupPrivilegeGrid()
	{
		privilegeGridView.setAdapter(new PrivilegeAdapter(getBaseContext()));
	}

    /**
     * Runs payV2 on a new thread, with true as its second argument. Its result map returns to the
     * main thread through handler under what 1.
     */
    public void payWithAlipay(final String orderInfo){
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
		// 必须异步调用
        Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Starts the space purchase request and the user info request, both reporting to this
	 * activity. The buy button stays disabled until a price reply selects a tier.
	 */
	public void loadUserSpace()
	{
		PurchaseRequest purchaseRequest = new PurchaseRequest(this);
		purchaseRequest.purchase(getString(R.string.ysx_loading),"userbuyspace");
		purchaseRequest.setCallback(this);
		
		UserInfoRequest request = new UserInfoRequest(this);
		request.initRequestQueue();
		
		request.setCallback(this);
		buyButton.setEnabled(false);
	}

	/**
	 * The label shows the price truncated to int. For example, 29.9 shows 29.
	 */
	public void updatePayButton()
	{
		int price = (int) totalPrice;
		if(totalPrice > 0)
			buyButton.setEnabled(true);
		else
			buyButton.setEnabled(false);
		String data = getString(R.string.ysx_ui_buyvip_price, price);
		buyButton.setText(data);
	}

	public void onPriceListReady(){}

	/**
	 * Selects the first tier, in server order, whose size is at least the current space, then
	 * stops. For example, current 60 with tiers 50, 100 and 200 selects 100. If none qualifies,
	 * nothing is selected and totalPrice stays 0.
	 */
	public void selectDefaultPrice(){
		boolean isSelected = false;
		for (int i = 0; i < priceList.size(); i++) {
			if(currentSpace <= priceList.get(i).getProgress()){
				priceList.get(i).setPaused(true);
				totalPrice = Double.parseDouble(priceList.get(i).getName());
				selectedSpace = priceList.get(i).getProgress();
				updateSpaceHint(priceList.get(i).getProgress());
				isSelected = true;
			}
			if(isSelected == true){
				break;
			}
		}
	}

	/**
	 * Reloads space and prices every time the screen comes to the foreground, including after a
	 * payment app returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadUserSpace();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

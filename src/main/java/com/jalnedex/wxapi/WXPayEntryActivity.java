/*
 * Shows the result of a payment callback. onCreateView binds the title bar and result views,
 * creates wxApi and passes the launching intent to handleIntent, with this activity as the event
 * handler. onNewIntent does the same for later intents, so it relies on wxApi from onCreateView.
 * The SDK then calls onResp, which closes the activity and, for one response type, toasts a
 * message chosen from errCode.
 */
package com.jalnedex.wxapi;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jalnedex.R;
import com.jalnedex.base.BaseActivity;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{

	private Button    payResultBackButton;
	private ImageButton      titleLeftButton;
	private TextView titleText;
	private ImageButton      titleRightButton;
	private TextView resultText;
	private ImageView resultImage;
	
    /**
     * Created in onCreateView and reused by onNewIntent.
     */
    private IWXAPI wxApi;

	/**
	 * 初始化结果页面的主体显示内容
	 */
	public void initResultViews() {
		resultText = (TextView) findViewById(R.id.wx_result_text);
		payResultBackButton = (Button) findViewById(R.id.payresult_back);
		resultImage = (ImageView) findViewById(R.id.wx_result_image);
		payResultBackButton.setOnClickListener(clickListener);
	}

	/**
	 * 响应用户单击事件
	 */
	public View.OnClickListener clickListener =new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId())
			{
				// The result page's back button and the title's left button both fall through to
				// close the page.
				case R.id.payresult_back:
				case R.id.title_left:
				finish();
				break;
			}
		}
	};

	/**
	 * Incoming requests are ignored; only responses are handled.
	 */
	@Override
	public void onReq(BaseReq arg0) {

	}

	@Override
	public void onResp(BaseResp res) {
		finish();
		Log.d("WXPayEntryActivity", "onPayFinish, errCode = " + res.errCode);

		// Responses of any other type just close the activity without a toast.
		if( res.getType() == 5)
		{
			int  string = 0;
			// 0, -1 and -2 pick the success, fail and cancel strings; any other errCode returns
			// without a toast.
			switch( res.errCode )
			{
				case 0:
					string = R.string.ysx_ui_pay_success;
					break;
				case -1:
					string = R.string.ysx_ui_pay_fail;
					break;
				case -2:
					string = R.string.ysx_ui_pay_cancal;
					break;
				default:
					return;
			}

			showToast(getString(string));
		}
	}

	/**
	 * 初始化标题栏
	 */
	public void initTitleBar() {
		titleLeftButton = (ImageButton) findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_center);
		titleRightButton = (ImageButton) findViewById(R.id.title_right);
		titleLeftButton.setOnClickListener(clickListener);
		titleLeftButton.setVisibility(View.VISIBLE);
		titleRightButton.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
	}

	@Override
	protected int getContentView()
	{
		return R.layout.pay_result;
	}

	@Override
	protected void onCreateView(View view)
	{
		initTitleBar();
		initResultViews();
		wxApi = WXAPIFactory.createWXAPI(this, "");
		wxApi.handleIntent(this.getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls return this one, not the
		// launching intent.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}
}

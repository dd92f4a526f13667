/*
 * Screen where the user types a coupon code and sends it to the server for exchange. onCreateView
 * stores the activity as the context, binds the input field and exchange button, and then sets up
 * the title bar, whose left button closes the screen. Pressing exchange runs exchangeCouponCode.
 * That method either shows a toast asking for a code or sends the trimmed code through
 * CouponRequest and shows the reply as a toast.
 */
package com.jalnedex.activity.pay;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.callback.PasswordCallback;
import com.jalnedex.api.CouponRequest;

public class ExchangeCouponCodeActivity extends BaseActivity{

	private ImageButton leftButton, rightButton;
	private TextView titleText; 
	private Button exchangeButton;
	private EditText couponEdit;

	private Context context;

	/**
	 * The exchange button and the title bar's left button share this listener. Any other view id
	 * falls through and does nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_exchange:
				exchangeCouponCode();
				break;
			case R.id.title_left:
				finish();
				break;
			}
		}
	};

	public void prepareViews()
	{
		
	}
	
	public void onViewsReady()
	{
		
	}
	
	/**
	 * The failure callback closes the screen after its toast, while the success callback only
	 * shows its toast and leaves the screen open.
	 */
	public void exchangeCouponCode()
	{
		if(!couponEdit.getText().toString().isEmpty())
		{
			CouponRequest request = new CouponRequest(context);
			// The loading message string is passed to the request along with the trimmed code.
			request.requestCoupon(couponEdit.getText().toString().trim(), getString(R.string.waitting));
			request.setCallback(new PasswordCallback()
			{
				@Override
				public void onFailure(String msg)
				{
					showToast(msg);
					finish();
				}

				@Override
				public void onSuccess(String msg)
				{
					showToast(msg);
				}

			});
		}else{
			showToast(getString(R.string.ysx_ui_please_enter_exchangecouponcode));
		}
	}
	
	@Override
	protected int getContentView() {
		return R.layout.activity_exchangecouponcode;
	}
	
	public void initTopUiView(View parentView) {
		leftButton = (ImageButton)parentView.findViewById(R.id.title_left);
		titleText = (TextView)parentView.findViewById(R.id.title_center);
		rightButton = (ImageButton)parentView.findViewById(R.id.title_right);
		leftButton.setOnClickListener(clickListener);
		
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(getString(R.string.ysx_ui_exchangecouponcode));
	}
	
	public void initUiView(View parentView) {
		exchangeButton = (Button)parentView.findViewById(R.id.btn_exchange);
		couponEdit = (EditText)parentView.findViewById(R.id.et_exchange);
		exchangeButton.setOnClickListener(clickListener);
	}

	@Override
	protected void onCreateView(View parentView) {
		// context must be set here because exchangeCouponCode hands this field to CouponRequest.
		// The empty hooks run before and after the views are bound.
		context = this;
		prepareViews();
		initUiView(parentView);
		initTopUiView(parentView);
		onViewsReady();
	}
}

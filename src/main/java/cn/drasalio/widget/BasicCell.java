/*
 * Builds a one-row cell in code, laid out left to right: an icon, a title, a flexible gap, an
 * optional badge dot, and a subtitle with a trailing arrow. The constructor first gathers content
 * and styling, either from XML attributes or from placeholder values. initView then creates the
 * children from those fields. After construction the fields are not read again: the getters and
 * setters work directly on the child views, so setters change what is shown but not the stored
 * fields.
 */
package cn.drasalio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import cn.drasalio.android.util.ResUtil;

import com.jalnedex.R;

public class BasicCell extends LinearLayout {

	private int iconRes;
	private String title;
	private float titleSize;
	private int titleColor;
	private String subtitle;
	private String badge;

	private ImageView iconView;
	private TextView titleView;
	private TextView subtitleView;
	private TextView badgeView;

	public BasicCell(Context context) {
		this(context, null, 0);
	}

	public BasicCell(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BasicCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if(attrs!=null){
			//配置类型
			TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.BasicCell);
			//读取StyleAble的每一个属性值
			iconRes = a.getResourceId(1, 0);
			title = a.getString(3);
			// The default title size is 12sp converted to pixels. The value is kept in pixels,
			// which is why initView and setTitleSize use COMPLEX_UNIT_PX.
			titleSize = a.getDimensionPixelSize(5, ResUtil.sp2px(context, 12));
			titleColor = a.getColor(4, Color.BLACK);
			subtitle = a.getString(2);
			badge = a.getString(0);
			a.recycle();
		}else{
			// A cell created in code without XML shows placeholder title and subtitle text and an
			// empty, therefore hidden, badge.
			iconRes = 0;
			title = "title";
			titleSize = ResUtil.sp2px(context, 12);
			titleColor = Color.BLACK;
			subtitle = "subtitle";
			badge = "";
		}

		initView();
	}

	private void initView() {
		iconView = new ImageView(getContext());
		titleView = new TextView(getContext());
		subtitleView = new TextView(getContext());
		Space space = new Space(getContext());
		badgeView = new TextView(getContext());

		iconView.setImageResource(iconRes);
		iconView.setScaleType(ScaleType.CENTER_INSIDE);

		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setText(title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
		titleView.setTextColor(titleColor);
		
		subtitleView.setGravity(Gravity.CENTER_VERTICAL);
		subtitleView.setText(subtitle);
		subtitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.yun_cloud_arraw, 0);
		
		badgeView.setBackgroundResource(R.drawable.yun_notify_dot);
		badgeView.setText(badge);
		badgeView.setGravity(Gravity.CENTER);
		badgeView.setTextColor(Color.WHITE);
		// This padding is in raw pixels, unlike the left margin, which is converted from dp.
		badgeView.setPadding(5, 5, 5, 5);
		
		// An empty badge removes the dot from layout entirely rather than leaving a blank circle.
		if(TextUtils.isEmpty(badge)){
			badgeView.setVisibility(GONE);
		}else{
			badgeView.setVisibility(VISIBLE);
		}

		// One LayoutParams object is shared by the icon, title and subtitle, so changing its
		// margins through any one of them changes all three.
		LayoutParams paramsCenter = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		paramsCenter.setMargins(ResUtil.dip2px(getContext(), 5), 0, 0, 0);

		addView(iconView, paramsCenter);
		addView(titleView, paramsCenter);
		// Zero width with weight 1 lets the gap take all leftover width, which pushes the badge
		// and subtitle to the right edge.
		addView(space, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		LayoutParams paramsLeft = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(badgeView, paramsLeft);
		addView(subtitleView, paramsCenter);
	}
	
	public String getBadge() {
		// Reads the shown text rather than the badge field, so the result reflects setBadge calls.
		return badgeView.getText().toString();
	}

	public CharSequence getSubtitle() {
		return subtitleView.getText();
	}
	
	public CharSequence getTitle() {
		return titleView.getText();
	}
	
	/**
	 * Sets the badge text; an empty or null badge hides the dot, any other text shows it.
	 */
	public void setBadge(String badge) {
		badgeView.setText(badge);
		badgeView.setVisibility(TextUtils.isEmpty(badge) ? GONE : VISIBLE);
	}

	public void setIconRes(int iconRes) {
		iconView.setImageResource(iconRes);
	}

	/**
	 * Overload that takes a drawable instead of a resource id, despite the shared name.
	 */
	public void setIconRes(Drawable drawable) {
		iconView.setImageDrawable(drawable);
	}
	
	public void setSubtitle(CharSequence subtitle) {
		subtitleView.setText(subtitle);
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setTitleColor(int titleColor) {
		titleView.setTextColor(titleColor);
	}

	public void setTitleSize(float titleSize) {
		// titleSize is taken as pixels, not sp.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
	}
}

/*
 * Gives every subclass screen the same title bar: once the layout is set, the shared TitleBar gets
 * white text on a blue bar, the conversation title and a back-arrow icon, and its back button is
 * wired to goBack.
 */
package com.jalnedex.message;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.jalnedex.R;

import cn.alib.base.BaseActivity;

public abstract class NActivity extends BaseActivity {
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		TitleBar.titleText.setTextColor(Color.parseColor("#ffffff"));
		TitleBar.backButton.setTextColor(Color.parseColor("#ffffff"));
		TitleBar.rightButton.setTextColor(Color.parseColor("#ffffff"));
		TitleBar.setBarColor("#3482E6");
		TitleBar.titleText.setText(getString(R.string.str_conversation_title));
		super.setRightButtonText("");
		Drawable drawable_left = getResources().getDrawable(
				R.drawable.nav_back);
		TitleBar.setDrawables(drawable_left, null, null, null);
		TitleBar.init();
		TitleBar.backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		// The back button shows only its drawable, with an empty label.
		TitleBar.backButton.setText("");
	}
}

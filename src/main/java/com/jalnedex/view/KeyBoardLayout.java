package com.jalnedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout that tells when the soft keyboard opens or closes, from the change of its own height
 * when the window resizes for the keyboard.
 */
public class KeyBoardLayout extends RelativeLayout {

	/** 键盘弹出 */
	public static final int KEYBOARD_STATE_SHOW = -3;
	/** 键盘收起 */
	public static final int KEYBOARD_STATE_HIDE = -2;

	public interface KeyboardStateListener {
		void onKeyboardStateChanged(int state);
	}

	private KeyboardStateListener listener;

	public KeyBoardLayout(Context context) {
		super(context);
	}

	public KeyBoardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyBoardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnkbdStateListener(KeyboardStateListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A first layout (oldh 0) or a width change is not the keyboard.
		if (listener == null || oldh == 0 || w != oldw) {
			return;
		}
		if (h < oldh) {
			listener.onKeyboardStateChanged(KEYBOARD_STATE_SHOW);
		} else if (h > oldh) {
			listener.onKeyboardStateChanged(KEYBOARD_STATE_HIDE);
		}
	}
}

/*
 * Builds a dialog from one shared layout, showing or hiding its title, icon, message, custom view,
 * up to three buttons and an optional close icon according to what was set on
 * CustomDialog.Builder. The builder only stores values. Its create() inflates the layout, wires
 * the click handlers, hides empty sections and sizes the window to a share of the screen's shorter
 * side. After create(), the dialog's own setters look up the same view ids to change the title,
 * message, custom content and button state, so they only work once that content is in place.
 */
package cn.drasalio.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnedex.R;

public class CustomDialog extends Dialog {

	/**
	 * Fraction of the shorter screen side that create() uses as the window width.
	 */
	public static final float DIALOG_WIDTH_PERCENT = 0.65f;

	/**
	 * Selectors for setButtonState, where 1 to 3 stand for button1 to button3. CLOSE_BUTTON is
	 * also passed as the which argument to the close-icon listener; being positive, it differs
	 * from the negative DialogInterface button constants.
	 */
	public static final int	CLOSE_BUTTON	= 4;
	public static final int	NEGATIVE_BUTTON	= 2;
	public static final int	NEUTRAL_BUTTON	= 3;
	public static final int	POSITIVE_BUTTON	= 1;

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Maps the selector to button1, button2 or button3. Any other value, CLOSE_BUTTON included,
	 * finds no button, and the call then does nothing. An enabled button gets black text and a
	 * disabled one the disabled color, so its look follows its state.
	 */
	public void setButtonState(int whichButton, boolean enabled) {
		Button	button	= null;

		switch (whichButton) {
			case POSITIVE_BUTTON:
				button = (Button)findViewById(R.id.button1);
				break;
			case NEGATIVE_BUTTON:
				button = (Button)findViewById(R.id.button2);
				break;
			case NEUTRAL_BUTTON:
				button = (Button)findViewById(R.id.button3);
				break;
		}

		if (button != null) {
			button.setEnabled(enabled);
			Resources resources = getContext().getResources();
			button.setTextColor(enabled ? resources.getColor(R.color.black) : resources.getColor(R.color.primary_color_disabled));
		}
	}

	/**
	 * Resolves the string resource and hands off to setMessage(String).
	 */
	public void setMessage(int message) {
		setMessage(getContext().getString(message));
	}

	/**
	 * create() hides contentPanel when no message was given, so a non-null message shows it again
	 * along with the message view. A null message hides only the message text and leaves
	 * contentPanel as it was.
	 */
	public void setMessage(String message) {
		if (message != null) {
			findViewById(R.id.contentPanel).setVisibility(View.VISIBLE);
			findViewById(R.id.message).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.message)).setText(message);
		} else {
			findViewById(R.id.message).setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces the title text in place, and does nothing when no title view is found.
	 */
	public void setTitle(String title) {
		TextView titleTextView = (TextView)findViewById(androidx.core.R.id.title);
		if (titleTextView != null) {
			titleTextView.setText(title);
		}
	}

	/**
	 * Swaps the custom frame's children for the given view at wrap-content size. A null view
	 * leaves the frame untouched, and customPanel keeps whatever visibility create() gave it.
	 */
	public void setView(View view) {
		if (view != null) {
			FrameLayout	customView	= (FrameLayout)findViewById(R.id.custom);

			if ((customView != null)) {
				customView.removeAllViews();
				customView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
	}

	/**
	 * Collects dialog settings, and each create() call builds a new dialog from the current
	 * fields. The click handlers read the listener fields when clicked, not when built, so a
	 * listener set after create() still reaches a dialog already shown.
	 */
	public static class Builder {
		private String							mTitle;
		private String							mPositiveButtonText;
		private String							mNegativeButtonText;
		private String							mNeutralButtonText;
		private String							mMessage;
		private Drawable						mIcon;
		private Context							mContext;
		private View							mContentView;
		private boolean							mCancelable	= true;
		/**
		 * -1 means no close icon; create() hides icon_close unless setCloseButton supplied another
		 * id.
		 */
		private int								mCloseIconResId = -1;
		private DialogInterface.OnClickListener	mPositiveButtonClickListener;
		private DialogInterface.OnClickListener	mNegativeButtonClickListener;
		private DialogInterface.OnClickListener	mNeutralButtonClickListener;
		private DialogInterface.OnClickListener	mCloseButtonClickListener;

		public Builder(Context context) {
			mContext = context;
		}

		public CustomDialog create() {
			final CustomDialog	dialog	= new CustomDialog(mContext, R.style.Dialog);
			View				v		= View.inflate(mContext, R.layout.yun_dialog_common, null);
			// Counts the buttons shown so far. It is read only to decide whether the dividers
			// before the negative and neutral buttons appear.
			int						buttonNum 	= 0;
			dialog.addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			((TextView)v.findViewById(androidx.core.R.id.title)).setText(mTitle);

			// Each button handler dismisses first and then calls its listener, so the listener
			// sees an already dismissed dialog, and a null listener still closes it.
			if (mPositiveButtonText != null) {
				((Button)v.findViewById(R.id.button1)).setText(mPositiveButtonText);
				v.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						if (mPositiveButtonClickListener != null) {
							mPositiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					}
				});
				buttonNum ++;
			} else {
				// Without a positive button, divider_left is hidden. The negative branch shows it
				// again only when buttonNum is at least one, which here can only mean a positive
				// button exists.
				v.findViewById(R.id.divider_left).setVisibility(View.GONE);
				v.findViewById(R.id.button1).setVisibility(View.GONE);
			}

			if (mNegativeButtonText != null) {
				((Button)v.findViewById(R.id.button2)).setText(mNegativeButtonText);
				if (buttonNum >= 1) {
					v.findViewById(R.id.divider_left).setVisibility(View.VISIBLE);
				}
				buttonNum ++;
				v.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						if (mNegativeButtonClickListener != null) {
							mNegativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					}
				});
			} else {
				// divider_right is hidden when there is no negative button, but the neutral branch
				// below shows it again if a button was counted. For example, positive plus neutral
				// gives buttonNum 1, so divider_right ends up visible.
				v.findViewById(R.id.divider_right).setVisibility(View.GONE);
				v.findViewById(R.id.button2).setVisibility(View.GONE);
			}

			if (mNeutralButtonText != null) {
				((Button)v.findViewById(R.id.button3)).setText(mNeutralButtonText);
				// buttonNum is not incremented for the neutral button, since no later step reads
				// it.
				if (buttonNum >= 1) {
					v.findViewById(R.id.divider_right).setVisibility(View.VISIBLE);
				}
				v.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						if (mNeutralButtonClickListener != null) {
							mNeutralButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					}
				});
			} else {
				v.findViewById(R.id.button3).setVisibility(View.GONE);
			}

			// With no button text at all, the whole buttonPanel is removed, so no empty button
			// strip remains.
			if (mPositiveButtonText == null && mNeutralButtonText == null && mNegativeButtonText == null) {
				v.findViewById(R.id.buttonPanel).setVisibility(View.GONE);
			} else {
				v.findViewById(R.id.buttonPanel).setVisibility(View.VISIBLE);
			}

			ImageView closeIconImageView = (ImageView)v.findViewById(R.id.icon_close);
			// The close icon appears only when setCloseButton gave an id, and its listener
			// receives CLOSE_BUTTON as which.
			if (mCloseIconResId != -1) {
				closeIconImageView.setVisibility(View.VISIBLE);
				closeIconImageView.setImageResource(mCloseIconResId);
				closeIconImageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						if (mCloseButtonClickListener != null) {
							mCloseButtonClickListener.onClick(dialog, CustomDialog.CLOSE_BUTTON);
						}
					}
				});
			} else {
				closeIconImageView.setVisibility(View.GONE);
			}

			if (mIcon != null) {
				((ImageView)v.findViewById(androidx.core.R.id.icon)).setImageDrawable(mIcon);
			} else {
				((ImageView)v.findViewById(androidx.core.R.id.icon)).setVisibility(View.GONE);
			}

			// A null message removes the whole contentPanel, not just the text view;
			// CustomDialog.setMessage can show it again later.
			if (mMessage != null) {
				((TextView)v.findViewById(R.id.message)).setText(mMessage);
			} else {
				v.findViewById(R.id.contentPanel).setVisibility(View.GONE);
			}

			// if no content, hide it
			if (mContentView != null) {

				// The view is first removed from any earlier parent, such as a dialog built before
				// by this Builder.
				FrameLayout customView = (FrameLayout)v.findViewById(R.id.custom);
				// addView throws IllegalStateException while the child still has a parent, so the
				// view is detached first. This lets the same content view move into each newly
				// created dialog.
				if (mContentView.getParent() instanceof ViewGroup) {
					((ViewGroup)mContentView.getParent()).removeView(mContentView);
				}
				customView.addView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				v.findViewById(R.id.customPanel).setVisibility(View.GONE);
			}

			dialog.setContentView(v);

            // set width
            DisplayMetrics displayMetrics   = mContext.getResources().getDisplayMetrics();
            // Using the shorter side keeps the width the same in portrait and landscape. For
            // example, a 1080 by 2340 screen gives 1080 * 0.65 = 702 px, truncated by the int
            // cast.
            int             measuredWidth   = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = (int)(measuredWidth * DIALOG_WIDTH_PERCENT);
            dialog.getWindow().setAttributes(params);

            dialog.setCancelable(mCancelable);
            // Touching outside is switched on for every dialog from this builder; the builder has
            // no setting for it.
            dialog.setCanceledOnTouchOutside(true);

			return dialog;
		}

		public void setCancelable(boolean cancelable) {
			mCancelable = cancelable;
		}

		/**
		 * Any id other than -1 turns the close icon on at create(). The listener may be null, and
		 * the icon then only dismisses.
		 */
		public Builder setCloseButton(int iconResId, final DialogInterface.OnClickListener listener) {
			mCloseIconResId = iconResId;
			mCloseButtonClickListener = listener;
			return this;
		}

		public Builder setContentView(View v) {
			mContentView = v;
			return this;
		}

		public Builder setIcon(int iconId) {
			mIcon = mContext.getResources().getDrawable(iconId);
			return this;
		}

		public Builder setIcon(Drawable icon) {
			mIcon = icon;
			return this;
		}

		public Builder setMessage(int message) {
			// Any styling in the resource text is dropped, since the message is kept as a String.
			mMessage = mContext.getString(message);
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonTextId, final DialogInterface.OnClickListener listener) {
			// The cast requires plain resource text; styled text comes back as a Spanned, and the
			// cast then throws ClassCastException.
			mNegativeButtonText = (String)mContext.getText(negativeButtonTextId);
			mNegativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, final DialogInterface.OnClickListener listener) {
			mNegativeButtonText = negativeButtonText;
			mNegativeButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonTextId, final DialogInterface.OnClickListener listener) {
			mPositiveButtonText = (String)mContext.getText(positiveButtonTextId);
			mPositiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, final DialogInterface.OnClickListener listener) {
			mPositiveButtonText = positiveButtonText;
			mPositiveButtonClickListener = listener;
			return this;
		}

		public Builder setTitle(int titleId) {
			mTitle = (String)mContext.getText(titleId);
			return this;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		/**
		 * Sets the same field as setContentView, so the two are interchangeable.
		 */
		public Builder setView(View v) {
			mContentView = v;
			return this;
		}

		public Builder setneutralButton(String neutralButtonText, final DialogInterface.OnClickListener listener) {
			mNeutralButtonText = neutralButtonText;
			mNeutralButtonClickListener = listener;
			return this;
		}

		/**
		 * Builds a fresh dialog and shows it. The dialog is not returned, so the caller cannot
		 * change it afterwards.
		 */
		public void show() {
			create().show();
		}
	}
}

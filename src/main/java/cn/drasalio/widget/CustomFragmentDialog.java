/*
 * Shows the same common dialog layout as a fragment-managed dialog that the fragment manager can
 * recreate. Builder gathers the title, message, icon, buttons and content view, and its create()
 * passes itself to a new fragment through setBuilder. onCreateView fills the layout from the
 * builder and hides empty sections, and onStart sizes the window to a share of the display's
 * shorter side. onSaveInstanceState serializes the builder, and onCreateView reads it back after
 * recreation. Only the strings and flags survive that round trip; the transient view, icon,
 * context and listeners come back null.
 */
package cn.drasalio.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.jalnedex.R;

import java.io.Serializable;

public class CustomFragmentDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Bundle key under which the builder is saved and read back.
     */
    private static final String BUILDER = "builder";

    public static final float DIALOG_WIDTH_PERCENT = 0.65f;

    /**
     * Set by setBuilder before showing, or restored from saved state; onCreateView throws when
     * neither has happened.
     */
    private Builder builder;

    /**
     * Returns null after the fragment was recreated from saved state, because mContentView is
     * transient.
     */
    public View getContentView() {
        return builder.mContentView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state takes precedence over a builder set earlier, so after recreation only the
        // serialized fields are present.
        if (savedInstanceState != null && savedInstanceState.containsKey(BUILDER)) {
            builder             = (Builder) savedInstanceState.getSerializable(BUILDER);
        }

        if (builder == null) {
            throw new NullPointerException("builder is null");
        }

        // The title bar is turned off and the window background made transparent, so only the
        // inflated layout is drawn. The feature request comes before the fragment attaches its
        // view to the dialog, as requestWindowFeature must precede setting the content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final View view = inflater.inflate(R.layout.yun_dialog_common, container);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ((TextView)view.findViewById(androidx.core.R.id.title)).setText(builder.mTitle);

        if (builder.mPositiveButtonText != null) {
            ((Button)view.findViewById(R.id.button1)).setText(builder.mPositiveButtonText);
            // Unlike CustomDialog, each divider here follows only its own button: divider_left
            // goes with the positive button and divider_right with the negative one.
            view.findViewById(R.id.divider_left).setVisibility(View.VISIBLE);

            // The handler is attached only when a listener exists. A positive button without one
            // therefore neither dismisses nor calls back, and that includes a restored builder,
            // whose listeners are null.
            if (builder.mPositiveButtonClickListener != null) {
                view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dismiss();
                        builder.mPositiveButtonClickListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
        } else {
            view.findViewById(R.id.divider_left).setVisibility(View.GONE);
            view.findViewById(R.id.button1).setVisibility(View.GONE);
        }

        if (builder.mNegativeButtonText != null) {
            ((Button)view.findViewById(R.id.button2)).setText(builder.mNegativeButtonText);
            view.findViewById(R.id.divider_right).setVisibility(View.VISIBLE);
            // The negative and neutral handlers are always attached; they dismiss first and call
            // the listener only if one is set.
            view.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                    if (builder.mNegativeButtonClickListener != null) {
                        builder.mNegativeButtonClickListener.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
        } else {
            view.findViewById(R.id.divider_right).setVisibility(View.GONE);
            view.findViewById(R.id.button2).setVisibility(View.GONE);
        }

        if (builder.mNeutralButtonText != null) {
            ((Button)view.findViewById(R.id.button3)).setText(builder.mNeutralButtonText);
            view.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                    if (builder.mNeutralButtonClickListener != null) {
                        builder.mNeutralButtonClickListener.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
        } else {
            view.findViewById(R.id.button3).setVisibility(View.GONE);
        }

        // With no button text at all, the whole buttonPanel is removed.
        if (builder.mPositiveButtonText == null && builder.mNeutralButtonText == null && builder.mNegativeButtonText == null) {
            view.findViewById(R.id.buttonPanel).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.buttonPanel).setVisibility(View.VISIBLE);
        }

        if (builder.mIcon != null) {
            ((ImageView)view.findViewById(androidx.core.R.id.icon)).setImageDrawable(builder.mIcon);
        } else {
            ((ImageView)view.findViewById(androidx.core.R.id.icon)).setVisibility(View.GONE);
        }

        if (builder.mMessage != null) {
            ((TextView)view.findViewById(R.id.message)).setText(builder.mMessage);
        } else {
            view.findViewById(R.id.contentPanel).setVisibility(View.GONE);
        }

        if (builder.mContentView != null) {

            FrameLayout customView = (FrameLayout) view.findViewById(R.id.custom);
            customView.removeAllViews();
            // addView throws IllegalStateException while the child still has a parent, so the old
            // parent is cleared first. This removes every child of that parent, not only the
            // content view.
            if (builder.mContentView.getParent() != null) {
                ((ViewGroup) builder.mContentView.getParent()).removeAllViews();
            }
            customView.addView(builder.mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            view.findViewById(R.id.customPanel).setVisibility(View.GONE);
        }

        // Cancelable goes through the fragment's own setCancelable, which DialogFragment passes on
        // to its dialog, while the touch-outside flag is set on the dialog directly.
        setCancelable(builder.mCancelable);
        getDialog().setCanceledOnTouchOutside(builder.mCanceledOnTouchOutside);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Builder is written as Serializable; the Context, View, Drawable and listeners are
        // transient and are not kept in the saved state.
        outState.putSerializable(BUILDER, builder);
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog() is null when the fragment is not shown as a dialog, and the window is then
        // left as it is.
        if (getDialog() == null)
            return;

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // For example, a 1440 by 3040 display gives 1440 * 0.65 = 936 px after truncation.
        int smallestSide = Math.min(size.x, size.y);

        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = (int)(smallestSide * DIALOG_WIDTH_PERCENT);
        getDialog().getWindow().setAttributes(lp);
    }

    /**
     * Must run before the fragment's view is created; Builder.create() calls it.
     */
    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    /**
     * Serializable so it can be stored in the fragment's saved state; the transient fields are
     * skipped by serialization.
     */
    public static class Builder implements Serializable{
        private String							mTitle;
        private String							mPositiveButtonText;
        private String							mNegativeButtonText;
        private String							mNeutralButtonText;
        private String							mMessage;
        private transient Drawable						mIcon;
        private transient Context							mContext;
        private transient View							mContentView;
        private boolean							mCancelable	= true;
        /**
         * Kept separate from mCancelable, and both default to true.
         */
        private boolean							mCanceledOnTouchOutside	= true;
        private transient DialogInterface.OnClickListener mPositiveButtonClickListener;
        private transient DialogInterface.OnClickListener mNegativeButtonClickListener;
        private transient DialogInterface.OnClickListener mNeutralButtonClickListener;

        public Builder(Context context) {
            mContext = context;
        }

        public CustomFragmentDialog create() {
            // The no-argument constructor lets the fragment manager recreate the fragment, with
            // state returning only through the saved Bundle.
            CustomFragmentDialog dialog = new CustomFragmentDialog();
            dialog.setBuilder(this);
            // style 0: normal dialog style
            dialog.setStyle(0, R.style.Theme_SuCloudStor_CustomFragmentDialog);

            return dialog;
        }

        public void setCancelable(boolean cancelable) {
            mCancelable = cancelable;
        }

        public void setCanceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
        }

        public Builder setContentView(View v) {
            mContentView = v;
            return this;
        }

        /**
         * Needs mContext, which is null on a builder read back from saved state, so the resource
         * overloads work only on the original builder.
         */
        public Builder setIcon(int iconId) {
            mIcon = mContext.getResources().getDrawable(iconId);
            return this;
        }

        public Builder setIcon(Drawable icon) {
            mIcon = icon;
            return this;
        }

        public Builder setMessage(int message) {
            // The cast requires plain resource text; styled text comes back as a Spanned, and the
            // cast then throws ClassCastException.
            mMessage = (String)mContext.getText(message);
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonTextId, final DialogInterface.OnClickListener listener) {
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
         * Creates a new fragment on each call and adds it through the given manager under tag.
         */
        public void show(FragmentManager fragmentManager, String tag) {
            create().show(fragmentManager, tag);
        }
    }
}

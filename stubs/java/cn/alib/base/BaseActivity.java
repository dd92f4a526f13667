/*
 * Stand-in for the cn.alib.base library (an in-house base library that no registry serves): not the
 * vendor's code; written from the app's callers, with only the members they use.
 */
package cn.alib.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alib.base.util.LogUtil;

/**
 * Activity base with a title bar (back button, title, right button) above the content.
 * setContentView builds the bar, inflates the layout below it and then runs the hooks in order:
 * initViews / findViews, initListeners / setListeners, initData, loadData.
 */
public abstract class BaseActivity extends Activity {

    /**
     * The title bar of this screen; TitleBar and titleBar are the same object.
     */
    protected TitleBar titleBar;
    protected TitleBar TitleBar;

    private ProgressDialog loadingDialog;
    private View contentView;

    /**
     * Title bar: a RelativeLayout with the back (left) button, the centred title and the right
     * button, which stays hidden until showRightButton.
     */
    public class TitleBar {
        public RelativeLayout barView;
        public TextView backButton;
        public TextView leftButton;
        public TextView titleText;
        public TextView titleView;
        public TextView rightButton;

        TitleBar(Context context) {
            barView = new RelativeLayout(context);
            barView.setBackgroundColor(Color.parseColor("#3482E6"));
            barView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(48)));

            backButton = new TextView(context);
            backButton.setGravity(Gravity.CENTER_VERTICAL);
            backButton.setPadding(dpToPx(8), 0, dpToPx(8), 0);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            barView.addView(backButton, lp);
            leftButton = backButton;

            titleText = new TextView(context);
            titleText.setGravity(Gravity.CENTER);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleText.setSingleLine(true);
            lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            barView.addView(titleText, lp);
            titleView = titleText;

            rightButton = new TextView(context);
            rightButton.setGravity(Gravity.CENTER_VERTICAL);
            rightButton.setPadding(dpToPx(8), 0, dpToPx(8), 0);
            rightButton.setVisibility(View.GONE);
            lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            barView.addView(rightButton, lp);
        }

        /**
         * Wires the back button to goBack and shows the bar.
         */
        public void init() {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
            barView.setVisibility(View.VISIBLE);
            barView.requestLayout();
        }

        public void setBarColor(String color) {
            barView.setBackgroundColor(Color.parseColor(color));
        }

        /**
         * Compound drawables of the back button.
         */
        public void setDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
            backButton.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }

        public void setTitle(CharSequence title) {
            titleText.setText(title);
        }

        public void showRightButton() {
            rightButton.setVisibility(View.VISIBLE);
        }

        public void hideRightButton() {
            rightButton.setVisibility(View.GONE);
        }

        public void setRightDrawables(int left, int top, int right, int bottom) {
            setTextViewDrawables(rightButton, left, top, right, bottom);
        }

        public void setLeftDrawables(int left, int top, int right, int bottom) {
            setTextViewDrawables(leftButton, left, top, right, bottom);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TitleBar(this);
        TitleBar = titleBar;
        titleBar.init();
        root.addView(titleBar.barView);
        contentView = LayoutInflater.from(this).inflate(layoutResID, root, false);
        root.addView(contentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.setContentView(root);
        initViews();
        findViews();
        initListeners();
        setListeners();
        initData();
        loadData();
    }

    protected void initViews() {
    }

    protected void findViews() {
    }

    protected void initListeners() {
    }

    protected void setListeners() {
    }

    protected void initData() {
    }

    protected void loadData() {
    }

    public void setTitleText(String text) {
        if (titleBar != null) {
            titleBar.setTitle(text);
        }
    }

    public void setRightButtonText(String text) {
        if (titleBar != null) {
            titleBar.rightButton.setText(text);
        }
    }

    public void goBack() {
        finish();
    }

    public void openActivity(Intent intent) {
        startActivity(intent);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showProgress() {
        showLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    public static void log(String message) {
        LogUtil.log(message);
    }

    public void logError(String message, Throwable e) {
        LogUtil.logError(message, e);
    }

    public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    public Context getActivityContext() {
        return this;
    }

    public Context getDialogContext() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    /**
     * After a result prompt is closed the screen is left.
     */
    public void onPromptDismissed() {
        goBack();
    }

    /**
     * After an import has finished and its summary is confirmed the screen is left.
     */
    public void onImportDone() {
        goBack();
    }

    /**
     * Called when background loading has delivered its data.
     */
    public void onDataLoaded() {
        hideLoading();
        refreshView();
    }

    public void refreshView() {
        if (contentView != null) {
            contentView.invalidate();
        }
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Sets the compound drawables of a TextView by resource id: 0 removes the drawable at that side,
     * -1 keeps the one there.
     */
    public void setTextViewDrawables(TextView view, int left, int top, int right, int bottom) {
        Drawable[] current = view.getCompoundDrawables();
        int[] ids = {left, top, right, bottom};
        Drawable[] drawables = new Drawable[4];
        for (int i = 0; i < 4; i++) {
            if (ids[i] == -1) {
                drawables[i] = current[i];
            } else if (ids[i] == 0) {
                drawables[i] = null;
            } else {
                drawables[i] = getResources().getDrawable(ids[i]);
                drawables[i].setBounds(0, 0, drawables[i].getIntrinsicWidth(),
                        drawables[i].getIntrinsicHeight());
            }
        }
        view.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    public void setTextViewDrawable(TextView view, int left, int top, int right, int bottom) {
        setTextViewDrawables(view, left, top, right, bottom);
    }

    public void setTextDrawable(TextView view, int left, int top, int right, int bottom) {
        setTextViewDrawables(view, left, top, right, bottom);
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }
}

/*
 * Builds an alert dialog entirely in code. createView stacks a title, message, edit field, an open
 * container, a list, a check panel and a button row into one vertical layout, tagging each view
 * with a fixed numeric id. The constructor sets that layout as the content of a plain Dialog, then
 * looks the views up by those ids into fields that the public setters change. Most parts start
 * hidden and a setter reveals its part, so callers configure the dialog before show. show and
 * dismiss also raise or hide the soft keyboard for the edit field.
 */
package com.huawei.anyoffice.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.anyoffice.sdk.log.Log;

import java.io.IOException;

/**
 * The ids below are set on the views built in createView and looked up again with findViewById, so
 * each must stay unique within this dialog's view tree.
 */
@SuppressLint("NewApi")
public class CustomAlertDialog {
    
    /**
     * 第一分割线
     */
    private static final int id_right_of_left_button_divider = 10001;
    /**
     * 第二个分割线
     */
    private static final int id_left_of_right_button_divider = 10002;
    
    /**
     * 中立按钮
     */
    private static final int id_neutral_button = 10003;
    
    /**
     * 确定按钮
     */
    private static final int id_positive_button = 10004;
    /**
     * 取消按钮
     */
    private static final int id_negative_button = 10005;
    /**
     * 消息
     */
    private static final int id_common_dialog_message = 10006;
    /**
     * 标题
     */
    private static final int id_common_dialog_title = 10007;
    
    /**
     * 编辑控件
     */
    private static final int id_edit_text = 10008;
    /**
     * 这里是用来显示CheckBox后面的字符串
     */
    private static final int id_content_message_view = 10009;
    /**
     * CheckBox
     */
    private static final int id_content_check_view = 10010;
    /**
     * 包括CheckBox和后面显示字符串的面板
     */
    private static final int id_check_panel = 10011;
    /**
     * 按钮面板
     */
    private static final int id_button_mode = 10012;
    /**
     * 分割线（按钮面板上方的）
     */
    private static final int id_title_button_divider = 10013;
    
    /**
     * 列表分割线
     */
    private static final int id_listview_divider = 10014;
    /**
     * 选择器
     */
    private static final int id_select_dialog_listview = 10015;
    /**
     * Kept for setSignalButton, which loads an asset after construction.
     */
    Context context;
    Button negativeButton;
    Button neutralButton;
    Button positiveButton;
    Dialog myCustomDialog;
    TextView messageView;
    EditText editTextView;
    TextView titleView;
    /**
     * Empty vertical layout placed right after the built-in edit field;
     * AlertDialog.Builder.appendEditText adds caller views to it directly.
     */
    LinearLayout container;
    /**
     * Root layout from createView; the lookups for the button panel, its divider and the check
     * panel go through it.
     */
    View myCustomDialogView;
    View leftOfRightButtonDivider;
    View rightOfLeftButtonDivider;
    
    /**
     * Input method service, used by show to force the keyboard up for the edit field and by
     * dismiss to hide it.
     */
    InputMethodManager imm;
    
    /**
     * activity may be null, in which case the window keeps its default size, alpha and dim amount.
     */
    public CustomAlertDialog(Context context, Activity activity) {
    	imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    	
        // createView must run before the findViewById calls below, since those ids exist only in
        // the tree it builds; it also assigns container.
        myCustomDialogView = createView(context);
        this.context = context;
        myCustomDialog = new Dialog(context);
        
        // Rounded light-gray window background with a 4dp corner radius, set on the dialog window
        // itself.
        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setColor(Color.rgb(240, 240, 240));
        myGrad.setCornerRadius(CustomAlertDialog.dip2px(context, 4));
        myCustomDialog.getWindow().setBackgroundDrawable(myGrad);
        // requestWindowFeature has to come before setContentView, because Dialog rejects feature
        // requests once content has been added.
        myCustomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myCustomDialog.setContentView(myCustomDialogView);
        rightOfLeftButtonDivider = myCustomDialogView.findViewById(id_right_of_left_button_divider);
        leftOfRightButtonDivider = myCustomDialogView.findViewById(id_left_of_right_button_divider);
        neutralButton = ((Button)myCustomDialogView.findViewById(id_neutral_button));
        positiveButton = ((Button)myCustomDialogView.findViewById(id_positive_button));
        negativeButton = ((Button)myCustomDialogView.findViewById(id_negative_button));
        messageView = ((TextView)myCustomDialogView.findViewById(id_common_dialog_message));
        titleView = ((TextView)myCustomDialogView.findViewById(id_common_dialog_title));
        editTextView = ((EditText)myCustomDialogView.findViewById(id_edit_text));
        // The dialog starts non-cancelable by both the back key and an outside touch;
        // setCancelable lifts both together.
        myCustomDialog.setCanceledOnTouchOutside(false);
        myCustomDialog.setCancelable(false);
        if (null != activity) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager.LayoutParams attributes = myCustomDialog.getWindow().getAttributes();
            Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();  
            defaultDisplay.getMetrics(metrics);  
            attributes.alpha = 0.96F;
            // The width is half the screen on wide screens and four fifths otherwise, then capped
            // at 300dp. Example at density 2 and 1080px: defaultWidth is 600, 1080 is not above
            // 1200, so width is 864, then capped to 600.
            int defaultWidth = (int) (300 * metrics.density);
            int width = 0;
            if (metrics.widthPixels > defaultWidth * 2) {
                Log.d("WebUtil", "> 600");
                width = metrics.widthPixels / 2;
            } else {
                Log.d("WebUtil", "<= 600");
                width = metrics.widthPixels * 4 / 5;
            }
            attributes.width = width;
            if (attributes.width > defaultWidth) {
                attributes.width = defaultWidth;
            }
            attributes.dimAmount = 0.3F;
            myCustomDialog.getWindow().setAttributes(attributes);
        }
        // Runs once after the first layout, when the title has a width and a Layout. It removes
        // itself first so the setText below, which triggers another layout, does not run it again.
        titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                titleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // 已经执行了一次layout，才能使用getLineCount()获取行数
                if (titleView.getLineCount() >= 1) {
                    // When the whole title is too wide, it is cut at the end of the first laid-out
                    // line, then getSuitableIndex steps back until the kept text plus three dots
                    // fits.
                    if (beyondBound(titleView.getText().toString(), titleView.getPaint())) {
                        // 如果整句话的长度超过TextView的最大宽度，则截断并加上省略号
                        int trimStart = titleView.getLayout().getLineEnd(0);
                        int suitableIndexEnd = getSuitableIndex(titleView.getText().toString(), trimStart,
                                titleView.getLayout().getPaint(), titleView.getLayout());
                        
                        String firstLineText = titleView.getText().toString().substring(0, suitableIndexEnd) + "...";
                        titleView.setText(firstLineText);
                    }
                }
                
            }
            
        });
    }
    
    /**
     * Compares the text's unwrapped width under the given paint with a width computed from the
     * title's size and padding; true means the title needs cutting.
     */
    private boolean beyondBound(String sentence, TextPaint paint) {
        int maxWidth = titleView.getWidth() - titleView.getPaddingLeft() + titleView.getPaddingRight();
        float desiredWidth = Layout.getDesiredWidth(sentence, paint);
        return desiredWidth > maxWidth;
    }
    
    /**
     * 分割线
     */
    private View createButtonDivider(Context context) {
        // Horizontal 1dp gray rule above the button row; setButtonPanelVisibility finds it by id
        // and hides it together with the row.
        View divider = new View(context);
        divider.setId(id_title_button_divider);
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(
                context, 1.0F)));
        divider.setBackgroundColor(Color.rgb(200, 200, 200));
        return divider;
    }
    
    /**
     * 按钮模式
     */
    private LinearLayout createButtonMode(Context context) {
        // Button row, 40dp tall. Its children have zero width and weight 1, so the visible buttons
        // share the width equally and GONE buttons take no space.
        LinearLayout layoutParent = new LinearLayout(context);
        layoutParent.setId(id_button_mode);
        layoutParent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(
                context, 40.0F)));
        layoutParent.setOrientation(LinearLayout.HORIZONTAL);
        
        LinearLayout.LayoutParams layoutParamsLeft = new LinearLayout.LayoutParams(dip2px(context, 0.0F),
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
        
        LinearLayout.LayoutParams layoutParamsRight = new LinearLayout.LayoutParams(dip2px(context, 0.0F),
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
        
        LinearLayout.LayoutParams layoutParamsMiddle = new LinearLayout.LayoutParams(dip2px(context, 0.0F),
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
        
        // The left button carries the negative id; setNegativeButton and setSignalButton drive it.
        Button left = new Button(context);
        left.setId(id_negative_button);
        left.setLayoutParams(layoutParamsLeft);
        setButtonBackground(context, left, "anyoffice_dialog_left_btn_cst_selector");
        left.setText(SDKStrings.getInstance().get_anyoffie_dialog_nomal_cancel());
        left.setTextColor(Color.rgb(21, 126, 251));
        left.setVisibility(View.GONE);
        layoutParent.addView(left);
        
        // Divider to the right of the left button; only setNegativeButton shows it.
        View dividerLeft = new View(context);
        dividerLeft.setId(id_right_of_left_button_divider);
        dividerLeft.setLayoutParams(new LinearLayout.LayoutParams(dip2px(context, 1.0F),
                LinearLayout.LayoutParams.MATCH_PARENT));
        dividerLeft.setBackgroundColor(Color.rgb(200, 200, 200));
        dividerLeft.setVisibility(View.GONE);
        layoutParent.addView(dividerLeft);
        
        // The middle button also starts with the cancel string; setNeutralButton always replaces
        // that label.
        Button middle = new Button(context);
        middle.setId(id_neutral_button);
        middle.setLayoutParams(layoutParamsMiddle);
        setButtonBackground(context, middle, "anyoffice_dialog_middle_btn_cst_selector");
        middle.setText(SDKStrings.getInstance().get_anyoffie_dialog_nomal_cancel());
        middle.setTextColor(Color.rgb(21, 126, 251));
        middle.setVisibility(View.GONE);
        layoutParent.addView(middle);
        
        // setNeutralButton shows this divider and setSignalButton hides it again.
        View dividerRight = new View(context);
        dividerRight.setId(id_left_of_right_button_divider);
        dividerRight.setLayoutParams(new LinearLayout.LayoutParams(dip2px(context, 1.0F),
                LinearLayout.LayoutParams.MATCH_PARENT));
        dividerRight.setBackgroundColor(Color.rgb(200, 200, 200));
        dividerRight.setVisibility(View.GONE);
        layoutParent.addView(dividerRight);
        
        // The right button carries the positive id and the ok label by default.
        Button right = new Button(context);
        right.setId(id_positive_button);
        right.setLayoutParams(layoutParamsRight);
        setButtonBackground(context, right, "anyoffice_dialog_right_btn_cst_selector");
        right.setText(SDKStrings.getInstance().get_anyoffie_dialog_nomal_ok());
        right.setTextColor(Color.rgb(21, 126, 251));
        right.setVisibility(View.GONE);
        layoutParent.addView(right);
        return layoutParent;
    }
    
    /**
     * CheckPanel
     */
    private LinearLayout createCheckPanel(Context context) {
        // The check panel stays hidden until setCheckPanelVisiblity shows it. Its box starts
        // checked, so getChecked returns true unless the user clears it.
        LinearLayout framLayout = new LinearLayout(context);
        framLayout.setId(id_check_panel);
        framLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                dip2px(context, 45.0F)));
        framLayout.setGravity(Gravity.CENTER);
        framLayout.setOrientation(LinearLayout.HORIZONTAL);
        framLayout.setVisibility(View.GONE);
        framLayout.setPadding(0, 0, 0, dip2px(context, 10.0F));
        
        CheckBox checkBox = new CheckBox(context);
        checkBox.setId(id_content_check_view);
        LinearLayout.LayoutParams checkLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        checkLp.gravity = Gravity.CENTER_VERTICAL;
        checkBox.setLayoutParams(checkLp);
        checkBox.setChecked(true);
        framLayout.addView(checkBox);
        
        TextView tvMessage = new TextView(context);
        tvMessage.setId(id_content_message_view);
        LinearLayout.LayoutParams messageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        messageLp.gravity = Gravity.CENTER;
        tvMessage.setLayoutParams(messageLp);
        // TruncateAt.valueOf("END") resolves to TruncateAt.END, so in single-line mode a long
        // label ends in an ellipsis.
        tvMessage.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        tvMessage.setMaxLines(2);
        tvMessage.setSingleLine(true);
        tvMessage.setTextColor(Color.rgb(51, 51, 51));
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
        
        framLayout.addView(tvMessage);
        return framLayout;
    }
    
    /**
     * 展现层
     */
    private TextView createDialogMessage(Context context) {
        // The message starts with a fixed default string, which stays unless setMessage replaces
        // it or setMessageVisibility hides it. A 45dp minimum height keeps a short message from
        // shrinking the dialog.
        TextView textView = new TextView(context);
        textView.setId(id_common_dialog_message);
        LinearLayout.LayoutParams messageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        messageLp.bottomMargin = dip2px(context, 5.0F);
        messageLp.topMargin = dip2px(context, 5.0F);
        messageLp.leftMargin = dip2px(context, 10.0F);
        messageLp.rightMargin = dip2px(context, 10.0F);
        textView.setLayoutParams(messageLp);
        textView.setGravity(Gravity.CENTER);
        textView.setMinHeight(dip2px(context, 45.0F));
        textView.setText("提示：系统错误 ");
        textView.setTextColor(Color.rgb(16, 16, 16));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SDKDimens.getInstance(context).
                get_anyoffice_dialog_messsage_text_size());
        return textView;
    }
    
    /**
     * 展现层
     */
    private TextView createDialogTitle(Context context) {
        // The title is bold, single-line, 50dp tall and hidden until setTitle. Its width wraps the
        // content, so the max width from setTitleWidthRatio bounds it.
        TextView textView = new TextView(context);
        textView.setId(id_common_dialog_title);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                dip2px(context, 50.0F));
        titleLp.gravity = Gravity.CENTER_HORIZONTAL;
        textView.setLayoutParams(titleLp);
        textView.setGravity(Gravity.CENTER);
        textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        textView.setSingleLine(true);
        textView.setText(SDKStrings.getInstance().get_anyoffice_notice_title_prompt());
        textView.setTextColor(Color.rgb(0, 0, 0));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SDKDimens.getInstance(context).
                get_anyoffice_dialog_title_text_size());
        textView.setVisibility(View.GONE);
        textView.setTypeface(null, Typeface.BOLD);
        return textView;
    }
    
    /**
     * 展现层
     */
    private EditText createEditText(Context context) {
        // The built-in edit field starts hidden with its cursor off; setEditText or
        // setEditTextHint reveal it, and show then gives it focus.
        EditText editText = new EditText(context);
        editText.setId(id_edit_text);
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                dip2px(context, 40.0F));
        editParams.bottomMargin = dip2px(context, 20.0F);
        editParams.leftMargin = dip2px(context, 10.0F);
        editParams.rightMargin = dip2px(context, 10.0F);
        editText.setLayoutParams(editParams);
        seteditTextBackground(context, editText, "anyoffice_edit_text_bg");
        int padding = dip2px(context, 5.0F);
        editText.setPadding(padding, padding, padding, padding);
        editText.setSingleLine(true);
        editText.setTextColor(Color.rgb(16, 16, 16));
        editText.setCursorVisible(false);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, SDKDimens.getInstance(context).
                get_anyoffice_dialog_messsage_text_size());
        editText.setVisibility(View.GONE);
        return editText;
    }
    
    /**
     * 展现层
     */
    private LinearLayout createLayout(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return linearLayout;
    }
    
    /**
     * 展现层  用于展示ListView的
     */
    private View createListDivider(Context context) {
        View divider = new View(context);
        divider.setId(id_listview_divider);
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(
                context, 1.0F)));
        divider.setBackgroundColor(Color.rgb(200, 200, 200));
        divider.setVisibility(View.GONE);
        return divider;
    }
    
    /**
     * 展现层  用于展示ListView的
     */
    private ListView createListView(Context context) {
        ListView listView = new ListView(context);
        listView.setId(id_select_dialog_listview);
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(new ColorDrawable(Color.rgb(200, 200, 200)));
        listView.setDividerHeight(dip2px(context, 1.0F));
        listView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        listView.setScrollBarStyle(1);
        listView.setVisibility(View.GONE);
        return listView;
    }
    
    /**
     * 展现层
     */
    private LinearLayout createView(Context context) {
        // Children are added top to bottom in display order, with a 245dp minimum width. The
        // container follows the edit field, so appended views sit directly below it.
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams myAttrs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        myAttrs.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(myAttrs);
        linearLayout.setMinimumWidth(dip2px(context, 245.0F));
        setLinearLayoutBackground(context, linearLayout, "anyoffice_dialog_frame");
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        
        linearLayout.addView(createDialogTitle(context));
        linearLayout.addView(createDialogMessage(context));
        linearLayout.addView(createEditText(context));
        container = createLayout(context);
        linearLayout.addView(container);
        linearLayout.addView(createListDivider(context));
        linearLayout.addView(createListView(context));
        linearLayout.addView(createCheckPanel(context));
        linearLayout.addView(createButtonDivider(context));
        linearLayout.addView(createButtonMode(context));
        
        return linearLayout;
    }
    
    /**
     * Converts dp to pixels, rounded to nearest. 40dp at density 1.5 gives 60 + 0.5 = 60.5,
     * truncated to 60; 1dp at density 2.75 gives 3.25, so 3.
     */
    private static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dipValue * scale + 0.5F);
    }
    
    /**
     * Returns how many leading characters of sentence still fit with three dots appended, starting
     * the search at curIndex.
     */
    private int getSuitableIndex(String sentence, int curIndex, TextPaint paint, Layout layout) {
        // 计算出当前位置
        int maxWidth = titleView.getWidth() - titleView.getPaddingLeft() - titleView.getPaddingRight();
        return calPositionRegular(sentence, maxWidth, paint, curIndex);
    }
    
    /**
     * Searches backward from curIndex, dropping one more character each step and re-measuring the
     * prefix plus three dots. Example: with curIndex 20, if the 20- and 19-character prefixes
     * overflow but 18 fits, it returns 18. curIndex must not exceed the sentence length, or
     * substring throws.
     */
    private int calPositionRegular(String sentence, int maxWidth, TextPaint paint, int curIndex) {
        String curSentence = sentence.substring(0, curIndex) + "...";
        float desiredWidth = Layout.getDesiredWidth(curSentence, paint);

        // 如果已经符合，就直接返回
        if (desiredWidth <= maxWidth) {
            return curIndex;
        }

        // 当前行，逐个向前判断
        for (int i = curIndex; i >= 0; i--) {
            // 加上省略号再来判断
            curSentence = sentence.substring(0, i) + "...";

            // 得到生成的Textview的宽度
            desiredWidth = Layout.getDesiredWidth(curSentence, paint);

            // 如果已经符合，就直接返回
            if (desiredWidth <= maxWidth) {
                return i;
            }
        }
        // Reached only when even three dots alone are too wide, so the caller keeps an empty
        // prefix.
        return 0;
    }
    
    /**
     * Loads an image from the assets folder under drawable/ and sets it as the background. On
     * IOException the button keeps its previous background and only a log line is written.
     */
    private void setButtonBackground(Context context, Button button, String strName) {
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(context.getResources().getAssets()
                    .open("drawable/" + strName));
            button.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } catch (IOException e) {
            Log.e("CustomAlertDialog", "setButtonBackground IOException");
        }
    }
    
    /**
     * Same asset loading as setButtonBackground, applied to the root layout; on failure the layout
     * keeps its previous background.
     */
    private void setLinearLayoutBackground(Context context, LinearLayout linearLayout, String strName) {
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(context.getResources().getAssets()
                    .open("drawable/" + strName));
            linearLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } catch (IOException e) {
            Log.e("CustomAlertDialog", "setLinearLayoutBackground IOException");
        }
    }
    
    /**
     * Same asset loading, applied to the built-in edit field.
     */
    private void seteditTextBackground(Context context, EditText edittext, String strName) {
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(context.getResources().getAssets()
                    .open("drawable/" + strName));
            edittext.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } catch (IOException e) {
            Log.e("CustomAlertDialog", "seteditTextBackground IOException");
        }
    }
    
    /**
     * Hides the keyboard first, using the edit field's window token while the window is still
     * attached, then dismisses. AlertDialog.Builder's button wrappers call this after the caller's
     * listener.
     */
    public void dismiss() {
    	imm.hideSoftInputFromWindow(editTextView.getWindowToken(), 0);   
        myCustomDialog.dismiss();
    }
    
    public boolean getChecked() {
        // Found through the dialog, which holds the same view tree after setContentView.
        CheckBox checkContent = (CheckBox)myCustomDialog.findViewById(id_content_check_view);
        return checkContent.isChecked();
    }
    
    public String getEditText() {
        return editTextView.getText().toString();
    }
    
    /**
     * Shows or hides the button row and the rule above it together.
     */
    public void setButtonPanelVisibility(int visibility) {
        View divider = myCustomDialogView.findViewById(id_title_button_divider);
        View buttonPanel = myCustomDialogView.findViewById(id_button_mode);
        divider.setVisibility(visibility);
        buttonPanel.setVisibility(visibility);
    }
    
    /**
     * Applies one flag to both back-key and outside-touch cancelling.
     */
    public void setCancelable(boolean flag) {
        if (myCustomDialog != null) {
            myCustomDialog.setCancelable(flag);
            myCustomDialog.setCanceledOnTouchOutside(flag);
        }
    }
    
    public void setCheckBoxButton(int resId) {
        CheckBox checkBox = (CheckBox)myCustomDialog.findViewById(id_content_check_view);
        checkBox.setButtonDrawable(resId);
    }
    
    public void setCheckMessage(String message) {
        TextView checkMessage = (TextView)myCustomDialog.findViewById(id_content_message_view);
        checkMessage.setText(message);
    }
    
    public void setCheckPanelVisiblity(int visibility) {
        View panel = myCustomDialogView.findViewById(id_check_panel);
        panel.setVisibility(visibility);
    }
    
    /**
     * Null keeps the current text but still reveals the field. Non-null text replaces it and puts
     * the cursor at its end.
     */
    public void setEditText(String message) {
        if (null != message) {
        	editTextView.setText(message);
        	editTextView.setSelection(message.length());
        }
        
        editTextView.setVisibility(View.VISIBLE);
    }
    
    public void setEditTextHint(String hint) {
    	// The field is revealed even when hint is null.
    	editTextView.setVisibility(View.VISIBLE);
        if (null != hint) {
        	editTextView.setHint(hint);
        }
    }
    
    public void setEditTextInputType(int editTextType) {
    	editTextView.setInputType(editTextType);
    }
    
    public void setMessage(String message) {
        // Null is ignored, leaving the previous or default text.
        if (message != null)
            messageView.setText(message);
    }
    
    public void setMessageVisibility(int visibility) {
        if (messageView != null) {
            messageView.setVisibility(visibility);
        }
    }
    
    public void setNegativeButton(String text, View.OnClickListener listener) {
        // Both arguments null hides the left button and its divider. Otherwise the button shows,
        // and only the non-null arguments replace the label or listener.
        if ((text == null) && (listener == null)) {
            negativeButton.setVisibility(View.GONE);
            rightOfLeftButtonDivider.setVisibility(View.GONE);
            return;
        }
        negativeButton.setVisibility(View.VISIBLE);
        if (listener != null) {
            negativeButton.setOnClickListener(listener);
        }
        if (text != null) {
            negativeButton.setText(text);
        }
        rightOfLeftButtonDivider.setVisibility(View.VISIBLE);
    }
    
    /**
     * Always shows the middle button and the divider to its right; the text is applied even when
     * null.
     */
    public void setNeutralButton(String text, View.OnClickListener listener) {
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setText(text);
        if (listener != null) {
            neutralButton.setOnClickListener(listener);
        }
        leftOfRightButtonDivider.setVisibility(View.VISIBLE);
    }
    
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        myCustomDialog.setOnDismissListener(listener);
    }
    
    /**
     * Shows the right button. Unlike the negative setter it touches no divider, so the divider
     * between middle and right depends on setNeutralButton alone.
     */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(text);
        if (listener != null) {
            positiveButton.setOnClickListener(listener);
        }
        
    }
    
    /**
     * Makes the left button the sole styled button, with its own asset background and both
     * dividers hidden. setBackground exists only from API 16, so older versions use
     * setBackgroundDrawable. Other buttons that are already shown stay visible.
     */
    public void setSignalButton(String text, View.OnClickListener listener) {
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(context.getResources().getAssets()
                    .open("drawable/anyoffice_dialog_btn_cst_selector.png"));
            BitmapDrawable background = new BitmapDrawable(bitmap);
            if (Build.VERSION.SDK_INT >= 16) {
                negativeButton.setBackground(background);
            } else {
                negativeButton.setBackgroundDrawable(background);
            }
        } catch (IOException e) {
            Log.i("CustomAlertDialog", "setSignalButton() IOException");
        }
        rightOfLeftButtonDivider.setVisibility(View.GONE);
        leftOfRightButtonDivider.setVisibility(View.GONE);
    }
    
    public void setTitle(String title) {
        // Null keeps the current title, which at first is the string set in createDialogTitle, and
        // still shows the view.
        if (title != null) {
            titleView.setText(title);
        }
        titleView.setVisibility(View.VISIBLE);
    }
    
    public void setTitleTextSize(float size) {
        // The one-argument setTextSize reads size in sp units.
        titleView.setTextSize(size);
    }
    
    /**
     * Caps the title at a fraction of the window width set in the constructor. For example, a
     * 600px window and a ratio of 0.8 give 480px.
     */
    public void setTitleWidthRatio(float ratio) {
        WindowManager.LayoutParams layoutParams = myCustomDialog.getWindow().getAttributes();
        int windowWidth = layoutParams.width;
        titleView.setMaxWidth((int)(windowWidth * ratio));
    }
    
    /**
     * 展现
     */
    public void show() {
        // The dialog is shown before focus is requested, so the edit field is attached to a window
        // when the keyboard is forced up; only a visible edit field gets focus.
        myCustomDialog.show();
        if (editTextView.getVisibility() == View.VISIBLE) {
        	editTextView.requestFocus();
            imm.showSoftInput(editTextView, InputMethodManager.SHOW_FORCED);
        }
    }
}

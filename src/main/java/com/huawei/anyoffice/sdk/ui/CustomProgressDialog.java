/*
 * Builds a loading dialog entirely in code: a rounded, translucent dark panel with a looping frame
 * animation and a white message line. The static getLoadingDialog factory makes a fresh dialog on
 * each call, stores it, its layout and its text view in static fields shared by all instances, and
 * makes it non-cancelable. Display is gated: show() calls the platform show only when canShow is
 * true and the dialog is not already up. Otherwise show(), like hide(), sends a message to the
 * instance's handler, whose callback calls hideProgress to dismiss. The animation is started from
 * onWindowFocusChanged.
 */
package com.huawei.anyoffice.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomProgressDialog extends Dialog
{
    
    /**
     * Most recently built dialog, replaced by getLoadingDialog and createDialog(Context, int);
     * onWindowFocusChanged and hideProgress check this field, not the instance they run on.
     */
    private static CustomProgressDialog customProgressDialog;////CustomProgressDialog对象
    
    /**
     * 提示信息
     */
    private static TextView tvMsg = null;
    
    /**
     * 布局对象
     */
    private static View myCustomProgressDialog = null;
    
    /**
     * 上下文环境
     */
    private Context context = null;
    
    /**
     * Stored and returned through setR and getR only.
     */
    private Runnable runnable = null;
    
    /**
     * Defaults to false, so show() refuses to display until setCanShow(true) is called.
     */
    private boolean canShow = false;
    
    /**
     * Id given to the animation image; the message view is placed RIGHT_OF it, and
     * onWindowFocusChanged finds the image by it.
     */
    private static final int id_loadingImageView = 10001;
    
    /**
     * Id given to the message text view, used by every lookup that sets the text.
     */
    private static final int id_tv_loadingmsg = 10002;
    
    /**
     * Message what-code the handler matches to run hideProgress; both hide() and a refused show()
     * send it.
     */
    private static final int CALLBACK_FROM_PROGRESS_DIALOG_DISMISS = 1005;
    
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * dialog, and hideProgress runs on that thread; constructing on a thread without a looper
     * throws.
     */
    public Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message message)
        {
            switch (message.what)
            {
                case CALLBACK_FROM_PROGRESS_DIALOG_DISMISS:
                    hideProgress();
                    break;
                default:
                    break;
            }
            // Returning false lets Handler.handleMessage run after the callback as well.
            return false;
        }
        
    });
    
    public CustomProgressDialog(Context context)
    {
        super(context);
        this.context = context;
    }
    
    public CustomProgressDialog(Context context, int theme)
    {
        super(context, theme);
        this.context = context;
    }
    
    /**
     * Builds the content: a wrap-content RelativeLayout with the animated image at the left and
     * the message to its right, both vertically centered.
     */
    private static RelativeLayout createView(Context context)
    {
        RelativeLayout parentLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams parentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parentLayout.setLayoutParams(parentLayoutParams);
        
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // Alpha 0xa0 (160 of 255) makes the black fill about 63% opaque; a 1 px grey stroke and 6
        // dp corners frame it.
        gradientDrawable.setColor(Color.argb(0xa0, 0, 0, 0));
        gradientDrawable.setStroke(1, Color.rgb(80, 90, 98));
        gradientDrawable.setCornerRadius(dip2px(context, 6));
        
        parentLayout.setBackgroundDrawable(gradientDrawable);
        parentLayout.setPadding(dip2px(context, 20), 0, dip2px(context, 20), 0);
        parentLayout.setGravity(Gravity.CENTER);
        // This call replaces the padding set two lines up, so the panel ends with 4 dp on every
        // side.
        parentLayout
                .setPadding(dip2px(context, 4), dip2px(context, 4), dip2px(context, 4), dip2px(context, 4));
        
        // LoadingImageView
        ImageView loadingImageView = new ImageView(context);
        loadingImageView.setId(id_loadingImageView);
        RelativeLayout.LayoutParams loadingImageLp =
                new RelativeLayout.LayoutParams(dip2px(context, 20), dip2px(context, 20));
        loadingImageLp.addRule(RelativeLayout.CENTER_VERTICAL);
        loadingImageView.setLayoutParams(loadingImageLp);
        
        // Eleven frames at 50 ms each make one 550 ms cycle, repeated because one-shot is off; the
        // drawable is set as the view's background, which onWindowFocusChanged reads back to start
        // it.
        AnimationDrawable animationDrawable=new AnimationDrawable();
        animationDrawable.setOneShot(false);//是否只播放一次
        animationDrawable.addFrame(Utils.getDrawable(context,"loading_style1_1.png"), 50);
        animationDrawable.addFrame(Utils.getDrawable(context,"loading_style1_2.png"), 50);
        animationDrawable.addFrame(Utils.getDrawable(context,"loading_style1_3.png"), 50);
        animationDrawable.addFrame(Utils.getDrawable(context,"loading_style1_4.png"), 50);
        animationDrawable.addFrame(Utils.getDrawable(context,"loading_style1_5.png"), 50);
        animationDrawable.addFrame(Utils.getDrawable(context,"loading_style1_6.png"), 50);
        animationDrawable.addFrame(Utils.getDrawable(context,"loading_style1_7.png"), 50);
        animationDrawable.addFrame(Utils.getDrawable(context,"loading_style1_8.png"), 50);
        animationDrawable.addFrame(Utils.getDrawable(context,"loading_style1_9.png"), 50);
        animationDrawable.addFrame(Utils.getDrawable(context,"loading_style1_10.png"), 50);
        animationDrawable.addFrame(Utils.getDrawable(context,"loading_style1_11.png"), 50);
        loadingImageView.setBackgroundDrawable(animationDrawable);
        
        parentLayout.addView(loadingImageView);
        
        // loading message
        TextView loadingMsgtv = new TextView(context);
        loadingMsgtv.setId(id_tv_loadingmsg);
        RelativeLayout.LayoutParams loadingMsgLp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        loadingMsgLp.leftMargin = dip2px(context, 10);
        loadingMsgLp.addRule(RelativeLayout.CENTER_VERTICAL);
        // Relies on the id set on the image above to place the text after it, 10 dp away.
        loadingMsgLp.addRule(RelativeLayout.RIGHT_OF, id_loadingImageView);
        loadingMsgtv.setLayoutParams(loadingMsgLp);
        
        loadingMsgtv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        loadingMsgtv.setTextColor(Color.rgb(0xff, 0xff, 0xff));
        
        parentLayout.addView(loadingMsgtv);
        
        return parentLayout;
    }
    
    /**
     * Converts dp to pixels, rounding to nearest: at density 1.5, 20 dp gives 20 * 1.5 + 0.5 =
     * 30.5, truncated to 30; at density 2, 6 dp gives 12.5, truncated to 12.
     */
    private static int dip2px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * @name getLoadingDialog
     * @description 根据输入信息获取loadingDialog
     * @param context
     *            context
     * @param message
     *            message
     * @return CustomProgressDialog对象
     */
    public static synchronized CustomProgressDialog getLoadingDialog(Context context, String message)
    {
        // A null context yields null, so callers must check the result.
        if (null == context)
        {
            return null;
        }
        
        // Every call rebuilds the layout and replaces the shared static dialog, tvMsg and layout
        // fields; a dialog returned earlier keeps running and setMessage writes to its own view.
        myCustomProgressDialog = createView(context);
        customProgressDialog = new CustomProgressDialog(context);
        // The title feature is dropped before setContentView because window features must be
        // requested before content is added.
        customProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(android.graphics.Color.TRANSPARENT);
        // A transparent window background leaves only the rounded panel visible.
        customProgressDialog.getWindow().setBackgroundDrawable(gradientDrawable);
        customProgressDialog.setContentView(myCustomProgressDialog);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        
        // Looked up in the new dialog, so tvMsg always refers to the latest dialog's message view;
        // a null message shows as empty text.
        tvMsg = (TextView) customProgressDialog.findViewById(id_tv_loadingmsg);
        
        if (tvMsg != null)
        {
            if (message == null)
            {
                tvMsg.setText("");
            }
            else
            {
                tvMsg.setText(message);
            }
        }
        setCancel();
        return customProgressDialog;
    }
    
    /**
     * @name setCancel
     * @description 设置是否可关闭
     */
    private static void setCancel()
    {
        // A dialog already showing is left as it is; a freshly built one is never showing, so it
        // always becomes non-cancelable and ignores the back key and touches outside it.
        if (customProgressDialog.isShowing())
        {
            return;
        }
        customProgressDialog.setCancelable(false);
        customProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * @name onWindowFocusChanged
     * @description 刷新进度条
     * @param hasFocus
     */
     @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Reads the image from the dialog in the static field. The animation starts here rather
        // than at creation because it needs the window attached; this runs on focus loss as well
        // as gain.
        if (customProgressDialog == null || context == null)
        {
            return;
        }
        
        ImageView imageView = (ImageView) customProgressDialog.findViewById(id_loadingImageView);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();
    }
      
    public boolean canShow()
    {
        return canShow;
    }
    
    @Deprecated
    public void createDialog(Context context, int resid)
    {
        // Builds a new dialog into the static field, with an opaque black window background and
        // text from a string resource; this instance's own content is left unchanged.
        customProgressDialog = new CustomProgressDialog(context);
        customProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        myCustomProgressDialog = createView(context);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.rgb(0, 0, 0));
        customProgressDialog.getWindow().setBackgroundDrawable(gradientDrawable);
        customProgressDialog.setContentView(myCustomProgressDialog);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
 
        TextView loadingMsgView = (TextView) customProgressDialog.findViewById(id_tv_loadingmsg);
        if (loadingMsgView != null)
        {
            loadingMsgView.setText(resid);
        }
        setCancel();
    }

    @Deprecated
    public void createDialog(Context context, String message)
    {
        // The layout is static, so a second call reuses the view already created with an earlier
        // context, unless that view already belongs to another dialog.
        if (myCustomProgressDialog == null || myCustomProgressDialog.getParent() != null)
        {
            myCustomProgressDialog = createView(context);
        }
        // Unlike getLoadingDialog, this fills the current instance, keeps its window background
        // and leaves its cancelability as it was.
        setContentView(myCustomProgressDialog);
        getWindow().getAttributes().gravity = Gravity.CENTER;

        tvMsg = (TextView) myCustomProgressDialog.findViewById(id_tv_loadingmsg);
        if (tvMsg != null)
        {
            if (message == null)
            {
                tvMsg.setText("");
            }
            else
            {
                tvMsg.setText(message);
            }
        }
    }
    
    public Runnable getR()
    {
        return runnable;
    }
    
    @Override
    public void hide()
    {
        // Instead of hiding the window, this queues the dismiss message, so the dialog is
        // dismissed, not just hidden, when the handler's thread processes it.
        Message message = new Message();
        message.what = CALLBACK_FROM_PROGRESS_DIALOG_DISMISS;
        handler.sendMessage(message);
    }

    protected void hideProgress()
    {
        // Does nothing until a static dialog has been built, or when the constructor received a
        // null context.
        if (null == customProgressDialog || null == context)
        {
            return;
        }
        
        // This dismisses this object, the dialog whose hide() was called.
        dismiss();
    }

    public void setCanShow(boolean canShow)
    {
        this.canShow = canShow;
    }

    public void setMessage(String msg)
    {
        // The text view is looked up in this dialog; nothing changes if it has no layout yet.
        TextView msgView = (TextView) findViewById(id_tv_loadingmsg);
        if (msgView != null)
        {
            msgView.setText(msg);
        }
    }

    public void setR(Runnable runnable)
    {
        this.runnable = runnable;
    }

    @Override
    public void show()
    {
        // A show() on a dialog already on screen, or before setCanShow(true), queues a dismiss
        // instead; for example, a second show() of a visible dialog closes it.
        if (isShowing() || !canShow)
        {
            Message message = new Message();
            message.what = CALLBACK_FROM_PROGRESS_DIALOG_DISMISS;
            handler.sendMessage(message);
            return;
        }
        super.show();
    }
}

/*
 * Hosts a web app in a full-screen activity whose views are all built in code: a title bar with
 * back, more and close buttons, an optional URL input bar, a thin load progress bar, the web view,
 * a touch-catching overlay and a bottom text-size bar. onCreate reads the start URL and flags from
 * the intent, builds the views, sets up the web view from the SDK policy, then starts a background
 * HandlerThread. That thread polls the network status every 10 ms for up to 5 s before telling a
 * main-thread handler to load the URL. The more button opens a popup menu whose rows are built
 * from parallel constant arrays and dispatched in onClick by the ContentObject tag on each row.
 * The popup, the bottom bar and the overlay share the fields popwindowFlag, bottomTitleBarFlag,
 * overlayPreserve and isAnimatExecuting to decide when the overlay may hide. On destroy the web
 * view is stopped, cookies and the saved password are cleared through the policy, and the polling
 * thread's looper is quit.
 */
package com.huawei.anyoffice.sdk.ui;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.huawei.anyoffice.sdk.SDKPolicy;
import com.huawei.anyoffice.sdk.exception.UserNotAuthenticatedException;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.login.LoginAgent;
import com.huawei.anyoffice.sdk.login.LoginParam;
import com.huawei.anyoffice.sdk.network.NetStatusManager;
import com.huawei.anyoffice.sdk.sandbox.SDKScreenShot;
import com.huawei.anyoffice.sdk.tracker.Event;
import com.huawei.anyoffice.sdk.tracker.Tracker;
import com.huawei.anyoffice.sdk.web.BottomTextView;
import com.huawei.anyoffice.sdk.web.BottomTextView.ItemObject;
import com.huawei.anyoffice.sdk.web.BottomTextView.SDKWebViewCallback;
import com.huawei.anyoffice.sdk.web.WebLoadProgressBar;
import com.huawei.svn.sdk.webview.SvnWebViewProxy;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class WebAppActivity extends SDKBaseActivity implements
OnClickListener, SDKWebViewCallback
{
    
    public static final String TAG_URL = "url";
    
    /**
     * Intent extra; when true, uiHandler loads the start address through loadUrlSingleSignOn
     * instead of plain loadUrl.
     */
    public static final String TAG_SSO = "sso";
    
    /**
     * Intent extra; when true the title shows the page host inside a rounded box, and tapping the
     * title bar swaps it for an editable URL field.
     */
    public static final String TAG_USE_INPUTVIEW = "shoulduseInputView";
    
    /**
     * Intent extra; when true onCreate calls SDKScreenShot.disableScreenShot on this activity
     * before any view is built.
     */
    public static final String TAG_DISSCREENSHORT = "disableScreenShot";
    
    private static final String TAG = "SDKWebAppActivity";
    
    /**
     * Total polling budget in milliseconds as summed by countTimeout; with the 10 ms interval
     * below this allows at most 500 status checks before the load is forced.
     */
    private static final int TIME_GET_NETSTATUS_TOTAL = 5000;
    
    private static final int TIME_GET_NETSTATUS_INTERVAL = 10;
    
    /**
     * Message codes shared by the two handlers: tunnelHandler handles codes 1 and 2, uiHandler
     * handles codes 2 and 3, and code 2 means "reset and forward" on the first but "load the URL"
     * on the second.
     */
    private static final int MESSAGE_CODE_GET_NETSTATUS = 1;
    
    private static final int MESSAGE_CODE_START_LOAD_URL = 2;
    
    private static final int MESSAGE_CODE_LOAD_TIMEOUT = 3;

    /**
     * View ids given through setId so RelativeLayout rules can refer to views: ID_TITLE_BAR
     * anchors the BELOW rules and ID_TITLE_RIGHT anchors the LEFT_OF rule for the title area.
     */
    private static final int ID_TITLE_BAR = 1;

    private static final int ID_TITLE_BOTTOM = 2;

    private static final int ID_WEBVIEW = 3;

    private static final int ID_TITLE_RIGHT = 4;

    /**
     * Popup item ids; each one equals its position in the arrays below, so initContentData can use
     * the position both as the item id and as the dataMap key.
     */
    private static final int ID_POP_ITEM_OPEN_WITH_SYSTEM_EXPLORER = 0;

    private static final int ID_POP_ITEM_ADJUST_TEXTSIZE = 1;

    private static final int ID_POP_ITEM_RELOAD = 2;

    private static final int ID_POP_ITEM_SHARE = 3;

    /**
     * The four arrays are read in parallel by position in initContentData, so they must keep the
     * same length and order; a shorter label or icon array would raise
     * ArrayIndexOutOfBoundsException, which initContentData swallows, leaving a partly filled
     * menu.
     */
    private static final int[] ARRAY_CONTENT_INDEX = new int[] {
        ID_POP_ITEM_OPEN_WITH_SYSTEM_EXPLORER, ID_POP_ITEM_ADJUST_TEXTSIZE,
        ID_POP_ITEM_RELOAD, ID_POP_ITEM_SHARE
    };

    private static final String[] ARRAY_CONTENT_LABEL_EN = new String[] {
        "Open with System Browser", "Adjust the font", "Refresh", "Share"
    };

    private static final String[] ARRAY_CONTENT_LABEL_CN = new String[] {
        "用系统浏览器打开", "调整字体", "刷新", "分享到微信"
    };

    /**
     * Icon file names resolved through Utils.getDrawable, one per popup item, in the same order as
     * the ids.
     */
    private static final String[] ARRAY_CONTENT_ICON_NAME = new String[] {
        "ic_webapp_explorer.png", "ic_webapp_character.png", "ic_webapp_refresh.png",
        "ic_webapp_share.png"
    };
    
    /**
     * Request code for the file chooser started from openFileChooser; onActivityResult only
     * handles results that carry this code.
     */
    private static final int FILECHOOSER_RESULTCODE = 10000; 

    private static final int TEXT_SIZE = 18;

    /**
     * Light grey used both for the rounded input boxes and for the edit text background, so the
     * field blends into its box.
     */
    private static final int INPUTVIEW_SHADOW = Color.rgb(220, 220, 220);

    /**
     * Drawable that stretches a source bitmap to its bounds on every draw; setSrc must be called
     * before the first draw because draw reads the bitmap's size.
     */
    public static class ShadowDrawable extends Drawable
    {
        
        public ShadowDrawable()
        {
            super();
        }
        
        Bitmap src;
        
        @Override
        public void draw(Canvas canvas)
        {
            // The scale factors map the source size onto the bounds: a 100x50 bitmap in 200x200
            // bounds gives scaleX 2.0 and scaleY 4.0.
            float w = this.getBounds().width();
            float h = this.getBounds().height();
            Matrix matrix = new Matrix();
            float w0 = src.getWidth();
            float wr = w / w0;
            float h0 = src.getHeight();
            float hr = h / h0;
            Log.i("SDKWebView", "WebAppActivity -> scaleX:" + wr + ", scaleY:" + hr);
            matrix.postScale(wr, hr);
            // A new scaled bitmap is built on each draw call and drawn at the bounds' origin.
            Bitmap output = Bitmap.createBitmap(src, 0, 0, (int)w0, (int)h0, matrix, true);
            canvas.drawBitmap(output, 0, 0, new Paint());
        }
        
        @Override
        public int getOpacity()
        {
            // Returns 0, the value of PixelFormat.UNKNOWN; alpha and colour filter calls are
            // ignored.
            return 0;
        }
        
        @Override
        public void setAlpha(int alpha)
        {
            
        }
        
        @Override
        public void setColorFilter(ColorFilter cf)
        {
            
        }
        
        public void setSrc(Bitmap bitmap)
        {
            this.src = bitmap;
        }
    }

    /**
     * Parses the serialized chunk returned by Bitmap.getNinePatchChunk into paddings and the
     * stretch divider and colour arrays, reading in the platform's native byte order.
     */
    static class NinePatchChunk
    {
        public static final int TRANSPARENT_COLOR = 0x0;
        
        public static final int NO_COLOR = 0x1;
        
        public final Rect mPaddings = new Rect();
        
        public int[] mDivX;
        
        public int[] mDivY;
        
        public int[] mColor;
        
        private static void checkDivCount(int length)
        {
            // Divider counts come in start/end pairs, so a count of 2 or 4 is accepted while 0 or
            // 3 throws a RuntimeException that aborts the parse.
            if (length == 0 || (length & 0x01) != 0)
            {
                throw new RuntimeException("invalid nine-patch: " + length);
            }
        }
        
        public static NinePatchChunk deserialize(byte[] data)
        {
            // Native order is used because the chunk bytes are laid out by the platform, not by a
            // portable file format.
            ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
            byte wasSerialized = buffer.get();
            // A first byte of zero marks the chunk as not serialized, and the method then returns
            // null without reading further.
            if (wasSerialized == 0)
                return null;
            
            NinePatchChunk chunk = new NinePatchChunk();
            // The three counts are single signed bytes; a count byte of 128 or more reads as
            // negative and the array allocation throws NegativeArraySizeException.
            chunk.mDivX = new int[buffer.get()];
            chunk.mDivY = new int[buffer.get()];
            chunk.mColor = new int[buffer.get()];

            checkDivCount(chunk.mDivX.length);
            checkDivCount(chunk.mDivY.length);

            // Two 4-byte fields are skipped so the buffer position lands on the padding values.
            buffer.getInt();
            buffer.getInt();

            // The paddings are stored in the order left, right, top, bottom, which is not Rect's
            // constructor order, so each field is assigned by name.
            chunk.mPaddings.left = buffer.getInt();
            chunk.mPaddings.right = buffer.getInt();
            chunk.mPaddings.top = buffer.getInt();
            chunk.mPaddings.bottom = buffer.getInt();

            // One more 4-byte field is skipped before the arrays; a chunk shorter than the counts
            // require makes the reads throw BufferUnderflowException.
            buffer.getInt();

            // The arrays must be read in this order, X dividers, then Y dividers, then colours, to
            // match the chunk layout.
            readIntArray(chunk.mDivX, buffer);
            readIntArray(chunk.mDivY, buffer);
            readIntArray(chunk.mColor, buffer);
            
            return chunk;
        }
        
        private static void readIntArray(int[] data, ByteBuffer buffer)
        {
            for (int i = 0, n = data.length; i < n; ++i)
            {
                data[i] = buffer.getInt();
            }
        }
    }

    /**
     * One popup menu entry; createContentView sets it as the row view's tag so onClick can recover
     * the entry and switch on its id.
     */
    public static class ContentObject
    {
        private int id;
        
        private String label_en;
        
        private String label_cn;
        
        private Drawable icon;
        
        public Drawable getIcon()
        {
            return icon;
        }
        
        public int getId()
        {
            return id;
        }
        
        public String getLabel_cn()
        {
            return label_cn;
        }
        
        public String getLabel_en()
        {
            return label_en;
        }
        
        public void setIcon(Drawable icon)
        {
            this.icon = icon;
        }
        
        public void setId(int id)
        {
            this.id = id;
        }
        
        public void setLabel_cn(String label_cn)
        {
            this.label_cn = label_cn;
        }
        
        public void setLabel_en(String label_en)
        {
            this.label_en = label_en;
        }
        
    }
    
    /**
     * Set from the intent in onCreate before createView runs, because createTitle decides at build
     * time whether to wrap the title in the input box.
     */
    private boolean shouldUseInputView = false;
    
    private LinearLayout inputView;
    
    private EditText inputUrlEditText;
    
    private LinearLayout inputviewLayout;
    
    private RelativeLayout titleBar;
    
    private FrameLayout titleBarContainer;
    
    private TextView title;
    
    /**
     * Host of the page last reported by onPageStarted in input-view mode.
     */
    private String host = "";
    
    /**
     * Keys run from 0 upward; createContentView looks rows up by key 0 to size-1, so keys must
     * stay contiguous from 0, which holds because only the last key is ever removed.
     */
    private HashMap<Integer, ContentObject> dataMap = new HashMap<Integer, ContentObject>();
    
    private LinearLayout moreLayout;
    
    private LinearLayout closeLayout;
    
    private LinearLayout backLayout;
    
    /**
     * Offsets kept from the last popup show so onConfigurationChanged can place the popup again
     * with the same offsets.
     */
    private int popOffsetX;
    
    private int popOffsetY;
    
    private WebLoadProgressBar progressBar;

    /**
     * Paddings of the popup nine-patch, filled by getNinePatchDrawable; it stays null until a
     * chunk is parsed and keeps its value if a later decode fails.
     */
    private Rect padding;
    
    private PopupWindow popupWindow;
    
    private WebappController mController;
    
    SDKWebview mWebview;
    
    private String appUrl;// webApp的url
    
    private boolean isSingleSignOn;// 是否做单点登录
    
    private TextView loadingTextView;// 加载提示
    
    private RelativeLayout bottomTitleBar;
    
    /**
     * Transparent view over the web area below the title bar; while visible it takes every touch,
     * closing the popup or the bottom bar instead of letting the page react.
     */
    private View overlay;
    
    /**
     * True from the moment the popup is shown until its dismiss listener runs.
     */
    private boolean popwindowFlag = false;
    
    /**
     * True while the bottom text-size bar is shown, cleared only at the end of its dismiss
     * animation.
     */
    private boolean bottomTitleBarFlag = false;

    /**
     * When true, the next popup or bottom-bar dismiss leaves the overlay visible because the other
     * panel is taking over; the dismiss path resets it.
     */
    private boolean overlayPreserve = false;

    /**
     * Set while a bottom-bar dismiss animation runs, so overlay touches do not start a second
     * dismiss.
     */
    private boolean isAnimatExecuting;
    
    private long startTime;
    
    private long endTime;
    
    /**
     * Latches once a press drags outside the button, so later move events skip the bounds check
     * until the next down event.
     */
    private boolean outOfBorder = false;
    
    private Context context;
    
    private LinearLayout bottomClose;
    
    /**
     * Sum of poll intervals, not wall-clock time, so slow message delivery makes the real wait
     * longer than 5 s; it is reset to 0 when a load is started.
     */
    private long totalWaitedTimeInMillis = 0;
    
    /**
     * Handler on tunnelThread's looper, created in onCreate; it stays null if onCreate returns
     * early, which onDestroy checks.
     */
    Handler tunnelHandler;

    /**
     * Host that last received the gateway user name and password, together with a flag saying they
     * were sent, so a repeated challenge from that host goes to the controller instead of
     * resending the same credentials.
     */
    private String authHost = null;

    private boolean isAuthedWithGateWayUserPass = false;

    /**
     * Pending upload callback from the web view; while non-null, new file chooser requests are
     * ignored, and onActivityResult delivers a result and clears it.
     */
    private ValueCallback<Uri> mUploadMessage; 

    /**
     * Shared by the back, more and close buttons: the button turns blue on press and goes back to
     * the bar colour on release, cancel, or when the finger leaves its bounds.
     */
    private OnTouchListener onTouchListener = new OnTouchListener()
    {
        @Override
        public boolean onTouch(final View v, MotionEvent motionEvent)
        {
            int x = (int)motionEvent.getX();
            int y = (int)motionEvent.getY();
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:
                    outOfBorder = false;
                    v.setBackgroundColor(Color.parseColor("#77D0ED"));
                    break;
                
                case MotionEvent.ACTION_MOVE:
                    if (outOfBorder)
                    {
                        return false;
                    }
                    // Coordinates are relative to the view, so a 48-pixel wide button counts x =
                    // -3 or x = 50 as outside.
                    if (x < 0 || x > v.getWidth() || y < 0 || y > v.getHeight())
                    {
                        v.setBackgroundColor(Color.parseColor("#F7F7F7"));
                        outOfBorder = true;
                    }
                    break;
                
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setBackgroundColor(Color.parseColor("#F7F7F7"));
                    outOfBorder = false;
                    break;
                
                default:
                    break;
            }
            // Always returns false so the view's own click handling still runs and onClick fires
            // on release inside the button.
            return false;
        }
    };
    
    /**
     * Returns the x offset for showAsDropDown that puts the popup's right edge xOffset pixels from
     * the screen's right edge: with screen width 1080, anchor x 900, popup width 400 and xOffset
     * 60, the result is -280, so the popup spans 620 to 1020.
     */
    private int caculateXOffset(int popWidth, int xOffset)
    {
        int[] values = new int[2];
        moreLayout.getLocationInWindow(values);
        int x = values[0];
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        return width - x - popWidth - xOffset;
    }
    
    /**
     * Each call adds one 10 ms interval and reports timeout once the sum reaches 5000, so the
     * 500th call returns true.
     */
    private boolean countTimeout()
    {
        totalWaitedTimeInMillis += TIME_GET_NETSTATUS_INTERVAL;
        return totalWaitedTimeInMillis >= TIME_GET_NETSTATUS_TOTAL;
    }
    
    /**
     * Run on destroy: clears the web cookies and saved password through the SDK policy; if the
     * user is not authenticated the exception is printed and nothing is cleared.
     */
    private void clearData()
    {
        try
        {
            SDKPolicy sdkPolicy = SDKPolicy.getInstance();
            if (sdkPolicy.clearCookie())
            {
                Log.e(TAG, "clearData remove cookie");
            }
            sdkPolicy.clearPassWord();
        }
        catch (UserNotAuthenticatedException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds one popup row: a 24 dp icon and a single-line label ellipsized at a fixed 150 dp
     * width, on a background that turns blue while pressed.
     */
    private View createContentItem(ContentObject item)
    {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        
        ImageView icon = new ImageView(context);
        LinearLayout.LayoutParams lpIcon = new LayoutParams(
            Utils.dip2px(context, 24.0f), Utils.dip2px(context, 24.0f));
        lpIcon.gravity = Gravity.CENTER_VERTICAL;
        lpIcon.topMargin = Utils.dip2px(context, 12.0f);
        lpIcon.bottomMargin = Utils.dip2px(context, 12.0f);
        lpIcon.leftMargin = Utils.dip2px(context, 15.0f);
        lpIcon.rightMargin = Utils.dip2px(context, 15.0f);
        icon.setImageDrawable(item.getIcon());
        layout.addView(icon, lpIcon);
        
        TextView label = new TextView(context);
        // Any language code containing "zh" shows the Chinese label; every other locale gets the
        // English one.
        final String local = getResources().getConfiguration().locale.getLanguage();
        if (local.contains("zh"))
        {
            label.setText(item.getLabel_cn());
        }
        else
        {
            label.setText(item.getLabel_en());
        }
        LinearLayout.LayoutParams lpText = new LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lpText.gravity = Gravity.CENTER_VERTICAL;
        lpText.rightMargin = Utils.dip2px(context, 15.0f);
        label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        label.setSingleLine(true);
        label.setEllipsize(TruncateAt.END);
        label.setTextColor(Color.parseColor("#333333"));
        label.setTextSize(15.0f);
        label.setLayoutParams(lpText);
        label.setMaxWidth(Utils.dip2px(context, 150.0f));
        label.setMinWidth(Utils.dip2px(context, 150.0f));
        
        // State lists use the first matching entry, and the empty state set matches everything, so
        // the pressed entry must be added before the default one.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] {
            android.R.attr.state_pressed
        }, new ColorDrawable(0xFF77D0ED));// Pressed
        background.addState(new int[] {}, new ColorDrawable(Color.WHITE));// Default
        layout.setBackgroundDrawable(background);
        layout.setClickable(true);
        layout.addView(label);
        layout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT));
        return layout;
    }
    
    /**
     * Builds the popup's scrollable list from dataMap, filling the map first if needed, and
     * returns null when the map stays empty.
     */
    private View createContentView()
    {
        ScrollView root = new ScrollView(context);
        
        initContentData();
        
        if (dataMap.size() == 0)
        {
            return null;
        }
        
        LinearLayout parent = new LinearLayout(context);
        parent.setOrientation(LinearLayout.VERTICAL);
        
        for (int index = 0; index < dataMap.size(); index++)
        {
            View itemView = createContentItem(dataMap.get(index));
            itemView.setTag(dataMap.get(index));
            itemView.setOnClickListener(this);
            parent.addView(itemView);
            // A 1 dp divider follows every row but the last; with four rows dividers follow rows
            // 0, 1 and 2, while a single row still gets one divider below it.
            if ((index != dataMap.size() - 1 && dataMap.size() > 1)
                || ((index == 0 && dataMap.size() == 1)))
            {
                View line = new View(context);
                line.setBackgroundColor(0xffcccccc);
                line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    Utils.dip2px(context, 1.0f)));
                parent.addView(line);
            }
        }
        
        root.addView(parent, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT));
        // Measuring with UNSPECIFIED specs gives the list's natural size, which performMoreClick
        // reads to size the popup window.
        root.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        root.setVerticalScrollBarEnabled(false);
        return root;
    }
    
    @SuppressLint("NewApi")
    private LinearLayout createInputView(Context context)
    {
        // Builds the URL entry bar that takes the title bar's place: a 48 dp strip holding a
        // rounded grey box with a weighted edit text and a clear icon.
        LinearLayout root = new LinearLayout(context);
        LinearLayout.LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT,
            Utils.dip2px(context, 48.0f));
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setBackgroundColor(Color.parseColor("#F7F7F7"));
        root.setLayoutParams(rootParams);
        // Any touch on the bar closes an open popup; returning false lets the touch continue to
        // the views below.
        root.setOnTouchListener(new OnTouchListener()
        {
            
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (popwindowFlag && popupWindow != null && popupWindow.isShowing())
                {
                    overlayPreserve = false;
                    popupWindow.dismiss();
                }
                return false;
            }
        });
 
        LinearLayout container = new LinearLayout(context);
        LinearLayout.LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
            Utils.dip2px(context, 38.0f));
        containerParams.setMargins(Utils.dip2px(context, 20.0f), Utils.dip2px(context, 5.0f),
            Utils.dip2px(context, 20.0f), Utils.dip2px(context, 5.0f));
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setLayoutParams(containerParams);
        GradientDrawable containerDrawable = new GradientDrawable();
        containerDrawable.setColor(INPUTVIEW_SHADOW);
        containerDrawable.setCornerRadius(Utils.dip2px(context, 8.0f));
        // setBackground exists only from API 16, so older releases fall back to
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= 16)
        {
            container.setBackground(containerDrawable);
        }
        else 
        {
            container.setBackgroundDrawable(containerDrawable);  
        }

        // 输入框
        inputUrlEditText = new EditText(context);
        LinearLayout.LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.leftMargin = Utils.dip2px(context, 8.0f);
        lp.weight = 1;
        inputUrlEditText.setPadding(0, Utils.dip2px(context, 2.0f), 0, 0);
        inputUrlEditText.setLayoutParams(lp);
        inputUrlEditText.setBackgroundColor(INPUTVIEW_SHADOW);
        inputUrlEditText.setTextSize(TEXT_SIZE);
        inputUrlEditText.setSingleLine(true);
        inputUrlEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Losing focus returns to the normal title bar, so tapping elsewhere ends URL entry
        // without loading anything.
        inputUrlEditText.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    showTitleBar();
                }
            }
        });
        inputUrlEditText.setOnEditorActionListener(new OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // On the Done action a non-empty entry is loaded, and a missing scheme is added by
                // the same prefix check as in onCreate; an empty entry leaves the input bar open.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    String url = inputUrlEditText.getText().toString();
                    if (!url.isEmpty())
                    {
                        if (!url.startsWith("http"))
                        {
                            url = "http://" + url;
                        }
                        mWebview.loadUrl(url);
                        showTitleBar();
                    }
                }
                // Returns false so the edit text's own handling of the action still runs after
                // this listener.
                return false;
            }
        });
        
        // 清除按钮
        LinearLayout clearIconLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutClose = new LayoutParams(
            Utils.dip2px(context, 34.0f), Utils.dip2px(context, 34.0f));
        clearIconLayout.setOrientation(LinearLayout.HORIZONTAL);
        clearIconLayout.setGravity(Gravity.CENTER_VERTICAL);
        clearIconLayout.setLayoutParams(layoutClose);
        // Clears the field on any touch event reaching the icon, starting with the down event;
        // returning false leaves further handling to the parent.
        clearIconLayout.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent)
            {
                inputUrlEditText.setText("");
                return false;
            }
        });
        
        ImageView clearIconImageView = new ImageView(context);
        LinearLayout.LayoutParams params = new LayoutParams(Utils.dip2px(context, 24.0f),
            Utils.dip2px(context, 24.0f));
        Drawable drawable = Utils.getDrawable(context, "ic_webapp_close.png");
        clearIconImageView.setImageDrawable(drawable);
        params.bottomMargin = Utils.dip2px(context, 1.0f);
        params.topMargin = Utils.dip2px(context, 1.0f);
        params.leftMargin = 0;
        params.rightMargin = Utils.dip2px(context, 12.0f);
        params.weight = 0;
        clearIconImageView.setLayoutParams(params);
        clearIconLayout.addView(clearIconImageView);
        
        container.addView(inputUrlEditText);
        container.addView(clearIconLayout);
        root.addView(container);
        return root;
    }
    
    /**
     * Creates the 2 dp horizontal bar with a transparent background layer and a solid blue
     * progress layer, and stores it in the progressBar field as well as returning it.
     */
    private WebLoadProgressBar createProgressBar() throws ClassNotFoundException,
    IllegalAccessException, NoSuchFieldException
    {
        WebLoadProgressBar progressBar = new WebLoadProgressBar(WebAppActivity.this);
        Class cls = Class.forName("android.widget.ProgressBar");
        Field field = cls.getDeclaredField("mOnlyIndeterminate");
        field.setAccessible(true);
        // Reflection clears the private ProgressBar field mOnlyIndeterminate so the bar accepts
        // determinate progress; if the field is missing the exception goes to createView, which
        // uses a detached bar instead.
        field.set(progressBar, false);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, Utils.dip2px(WebAppActivity.this, 2));
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        progressBar.setMax(100);
        progressBar.setIndeterminate(false);
        progressBar.setProgressDrawable(getResources().getDrawable(
            android.R.drawable.progress_horizontal));
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setLayoutParams(layoutParam);
        // The cast relies on progress_horizontal being a layer list with background and progress
        // layers, which findDrawableByLayerId and setDrawableByLayerId need.
        LayerDrawable layerDrawable = (LayerDrawable)progressBar.getProgressDrawable();
        Drawable backgroundDrawable = layerDrawable
        .findDrawableByLayerId(android.R.id.background);
        backgroundDrawable.setAlpha(0);
        ColorDrawable colorDrawable = new ColorDrawable(0xff58c1e9);
        ClipDrawable mProgressVal = new ClipDrawable(colorDrawable, Gravity.LEFT,
            ClipDrawable.HORIZONTAL);
        // A ClipDrawable shows a left-aligned part of its content that grows with its level, so
        // the blue fill widens as progress rises.
        layerDrawable.setDrawableByLayerId(android.R.id.progress, mProgressVal);
        this.progressBar = progressBar;
        return progressBar;
    }
    
    /**
     * Slides the view up from one view-height below its place while fading it in over 300 ms; the
     * slide uses the view's current height, so it needs a view that has been laid out.
     */
    private Animator createShowAnimator(final View view)
    {
        ObjectAnimator translate = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translate, alpha);
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        return animatorSet;
    }
    
    /**
     * Adds the title text to the given row; in input-view mode the title sits inside a rounded
     * grey box that stays hidden until onPageStarted shows it with the page host.
     */
    @SuppressLint("NewApi")
    private void createTitle(LinearLayout parent)
    {
        title = new TextView(context);
        LinearLayout.LayoutParams lpTitle = new LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        lpTitle.gravity = Gravity.CENTER;
        lpTitle.leftMargin = lpTitle.rightMargin = Utils.dip2px(context, 10.0f);
        title.setLayoutParams(lpTitle);
        title.setEllipsize(TruncateAt.END);
        title.setSingleLine(true);
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(TEXT_SIZE);
        View root = title;
        
        if (shouldUseInputView)
        {
            title.setGravity(Gravity.CENTER);
            inputviewLayout = new LinearLayout(context);
            LinearLayout.LayoutParams inputviewLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, Utils.dip2px(context, 38.0f));
            inputviewLayoutParams.setMargins(Utils.dip2px(context, 25.0f),
                Utils.dip2px(context, 10.0f), Utils.dip2px(context, 8.0f),
                Utils.dip2px(context, 10.0f));
            inputviewLayout.setOrientation(LinearLayout.VERTICAL);
            inputviewLayout.setGravity(Gravity.CENTER);
            inputviewLayout.setLayoutParams(inputviewLayoutParams);
            GradientDrawable inputviewDrawable = new GradientDrawable();
            inputviewDrawable.setColor(INPUTVIEW_SHADOW);
            inputviewDrawable.setCornerRadius(Utils.dip2px(context, 8.0f));
            if(Build.VERSION.SDK_INT >= 16)
            {
                inputviewLayout.setBackground(inputviewDrawable);
            }
            else 
            {
                inputviewLayout.setBackgroundDrawable(inputviewDrawable);  
            }
            inputviewLayout.addView(title);
            inputviewLayout.setVisibility(View.GONE);
            root = inputviewLayout;
        }
        parent.addView(root);
    }
    
    /**
     * Builds the whole screen and sets the view fields that other methods use later, so it must
     * run before any of them, and before onCreate reads mWebview.
     */
    private View createView(Context context)
    {
        Log.i("SDKWebView", "WebAppActivity -> createView start");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout root = new RelativeLayout(context);
        root.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT));
        
        // The frame stacks the title bar and the input bar in the same 48 dp slot; showTitleBar
        // and showInputView keep exactly one of them visible.
        titleBarContainer = new FrameLayout(context);
        LinearLayout.LayoutParams titleBarContainerParams = new LayoutParams(
            LayoutParams.MATCH_PARENT, Utils.dip2px(context, 48.0f));
        titleBarContainer.setLayoutParams(titleBarContainerParams);
        titleBarContainer.setId(ID_TITLE_BAR);
        
        // 标题栏
        titleBar = new RelativeLayout(context);
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            Utils.dip2px(context, 48.0f));
        mParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        titleBar.setBackgroundColor(Color.parseColor("#F7F7F7"));
        titleBar.setLayoutParams(mParams);
        // Tapping the title bar switches to URL entry only in input-view mode; otherwise the click
        // does nothing.
        titleBar.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (shouldUseInputView)
                {
                    showInputView();
                }
            }
        });
        // Touching the title bar closes an open popup without consuming the touch, so the tapped
        // button still gets its click.
        titleBar.setOnTouchListener(new OnTouchListener()
        {
            
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (popwindowFlag && popupWindow != null && popupWindow.isShowing())
                {
                    overlayPreserve = false;
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        
        // 更多和关闭按钮
        LinearLayout moreWebAppLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams moreWebAppLayoutlayoutParams = new RelativeLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        moreWebAppLayoutlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
            RelativeLayout.TRUE);
        moreWebAppLayoutlayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        moreWebAppLayout.setOrientation(LinearLayout.HORIZONTAL);
        moreWebAppLayout.setGravity(Gravity.CENTER_VERTICAL);
        
        moreLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        
        ImageView moreImage = new ImageView(context);
        LinearLayout.LayoutParams lpImage = new LayoutParams(Utils.dip2px(context,
            24.0f), Utils.dip2px(context, 24.0f));
        moreImage.setImageDrawable(Utils.getDrawable(context, "ic_webapp_more.png"));
        lpImage.gravity = Gravity.CENTER;
        lpImage.bottomMargin = Utils.dip2px(context,12.0f);
        lpImage.topMargin = Utils.dip2px(context,12.0f);
        lpImage.leftMargin = Utils.dip2px(context, 12.0f);
        lpImage.rightMargin = Utils.dip2px(context, 12.0f);
        moreLayout.addView(moreImage,lpImage);
        moreLayout.setClickable(true);
        moreLayout.setOnTouchListener(onTouchListener);
        moreLayout.setOnClickListener(this);
        moreWebAppLayout.addView(moreLayout, layoutParams);
        
        View verticalLine = new View(context);
        verticalLine.setLayoutParams(new LayoutParams(Utils.dip2px(context, 1.0f), Utils
            .dip2px(context, 25.0f)));
        verticalLine.setBackgroundColor(Color.parseColor("#CCCCCC"));
        moreWebAppLayout.addView(verticalLine);
        
        closeLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        layoutParams2.gravity = Gravity.CENTER;
        closeLayout.setClickable(true);
        closeLayout.setOnTouchListener(onTouchListener);
        closeLayout.setOnClickListener(this);
        
        ImageView closeImage = new ImageView(context);
        LinearLayout.LayoutParams lpImage2 = new LayoutParams(Utils.dip2px(context,
            24.0f), Utils.dip2px(context, 24.0f));
        closeImage.setImageDrawable(Utils.getDrawable(context, "ic_webapp_close.png"));
        lpImage2.gravity = Gravity.CENTER;
        lpImage2.bottomMargin = Utils.dip2px(context,12.0f);
        lpImage2.topMargin = Utils.dip2px(context,12.0f);
        lpImage2.leftMargin = Utils.dip2px(context, 12.0f);
        lpImage2.rightMargin = Utils.dip2px(context, 12.0f);
        closeLayout.addView(closeImage,lpImage2);
        moreWebAppLayout.addView(closeLayout, layoutParams2);
        titleBar.addView(moreWebAppLayout, moreWebAppLayoutlayoutParams);
        
        // The id is set so the title area added next can use a LEFT_OF rule against this group and
        // not run under the buttons.
        moreWebAppLayout.setId(ID_TITLE_RIGHT);
        
        LinearLayout leftLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        leftLayoutParams.addRule(RelativeLayout.LEFT_OF, ID_TITLE_RIGHT);
        leftLayout.setLayoutParams(leftLayoutParams);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        backLayout = new LinearLayout(context);
        LinearLayout.LayoutParams backLayoutParams = new LinearLayout.LayoutParams(Utils.dip2px(context, 45.0f),
            LayoutParams.MATCH_PARENT);
        backLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        backLayout.setLayoutParams(backLayoutParams);
        backLayout.setClickable(true);
        backLayout.setOnTouchListener(onTouchListener);
        backLayout.setOnClickListener(this);
        ImageView backImage = new ImageView(context);
        LinearLayout.LayoutParams backImageParams = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        backImageParams.gravity = Gravity.CENTER;
        backImageParams.bottomMargin = Utils.dip2px(context,12.0f);
        backImageParams.topMargin = Utils.dip2px(context,12.0f);
        backImage.setLayoutParams(backImageParams);
        Utils.setImageViewPhoto(context, backImage, "back.png");
        backLayout.addView(backImage);
        leftLayout.addView(backLayout);
        
        View leftLine = new View(context);
        leftLine.setLayoutParams(new LayoutParams(Utils.dip2px(context, 1.0f), Utils
            .dip2px(context, 25.0f)));
        leftLine.setBackgroundColor(Color.parseColor("#CCCCCC"));
        leftLayout.addView(leftLine);
        
        createTitle(leftLayout);
        
        titleBar.addView(leftLayout);
        
        // Starts hidden; showInputView makes it visible and showTitleBar hides it again.
        inputView = createInputView(context);
        inputView.setVisibility(View.GONE);

        titleBarContainer.addView(titleBar);
        titleBarContainer.addView(inputView);
        root.addView(titleBarContainer);
        
        // Holds the grey divider and the progress bar just below the title bar, on top of the web
        // view because it is added after it.
        RelativeLayout bottom = new RelativeLayout(context);
        RelativeLayout.LayoutParams bottomLp = new RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomLp.addRule(RelativeLayout.BELOW, ID_TITLE_BAR);
        bottom.setLayoutParams(bottomLp);

        // 灰色线
        View line = new View(context);
        RelativeLayout.LayoutParams lineLp = new RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, Utils.dip2px(context, 1.0f));
        lineLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        line.setLayoutParams(lineLp);
        line.setBackgroundColor(Color.parseColor("#CCCCCC"));
        
        bottom.addView(line);
        
        try
        {
            // If creating the progress bar fails, a detached bar stands in so the later
            // progress calls in onCreate and the callbacks still have a target.
            bottom.addView(createProgressBar());
        }
        catch (Exception e)
        {
            progressBar = new WebLoadProgressBar(WebAppActivity.this);
        }
        
        // The web view fills the space below the title bar; the divider and progress bar lie over
        // its top edge.
        mWebview = new SDKWebview(context);
        RelativeLayout.LayoutParams wLp = new RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        wLp.addRule(RelativeLayout.BELOW, ID_TITLE_BAR);
        mWebview.setLayoutParams(wLp);
        
        // Starts hidden; performMoreClick and showBottomTitleBar make it visible, and dismiss
        // paths hide it unless overlayPreserve is set.
        overlay = new View(context);
        RelativeLayout.LayoutParams vLp = new RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        vLp.addRule(RelativeLayout.BELOW, ID_TITLE_BAR);
        overlay.setLayoutParams(vLp);
        overlay.setVisibility(View.GONE);
        overlay.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                Log.i("SDKWebView", "WebAppActivity -> overlay onTouch");
                if (popwindowFlag && popupWindow != null && popupWindow.isShowing())
                {
                    popupWindow.dismiss();
                }
                // The bottom bar is closed only when no dismiss animation is running, so repeated
                // taps do not stack animations.
                if (bottomTitleBarFlag && !isAnimatExecuting)
                {
                    overlayPreserve = false;
                    dismissBottomTitleBar();
                }
                // Always returns true so no touch reaches the web view while the overlay is
                // showing.
                return true;
            }
        });
        
        // Children are drawn in the order added, so the overlay lies above the web view and
        // progress bar, and the loading text and bottom bar lie above the overlay.
        root.addView(mWebview);
        root.addView(bottom);
        root.addView(overlay);
        
        // Centered loading message covering the whole screen, hidden by uiHandler once the URL
        // load is issued.
        loadingTextView = new TextView(context);
        loadingTextView.setText(SDKStrings.getInstance().get_anyoffice_webapp_loading_info());
        loadingTextView.setTextColor(Color.BLACK);
        loadingTextView.setTextSize(20.0f);
        RelativeLayout.LayoutParams loadingTextViewParams = new RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        loadingTextView.setLayoutParams(loadingTextViewParams);
        loadingTextView.setGravity(Gravity.CENTER);
        vLp.addRule(RelativeLayout.BELOW, ID_TITLE_BAR);
        root.addView(loadingTextView);

        // The 48 dp text-size bar aligned to the screen bottom, holding the size selector in the
        // middle and a close button on the right.
        bottomTitleBar = new RelativeLayout(context);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        Utils.dip2px(context, 48.0f));
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // INVISIBLE rather than GONE keeps the bar laid out, so its height is known when
        // createShowAnimator first reads it.
        bottomTitleBar.setVisibility(View.INVISIBLE);
        bottomTitleBar.setBackgroundColor(Color.WHITE);

        BottomTextView tv = new BottomTextView(context);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // This activity is the selector's callback, receiving onItemClick and onWebTextSizeInit.
        tv.setSDKWebViewCallback(this);
        tv.initWebTextZoom();
        bottomTitleBar.addView(tv, textParams);

        bottomClose = new LinearLayout(context);
        RelativeLayout.LayoutParams bcparams = new RelativeLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bcparams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        bcparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams2.gravity = Gravity.CENTER;
        bottomClose.setClickable(true);
        bottomClose.setOnClickListener(this);
        bottomClose.setLayoutParams(bcparams);
        
        ImageView bottomCloseImage = new ImageView(context);
        LinearLayout.LayoutParams bottomCloseImageParams = new LayoutParams(Utils.dip2px(context,
            24.0f), Utils.dip2px(context, 24.0f));
        bottomCloseImage.setImageDrawable(Utils.getDrawable(context, "ic_webapp_close.png"));
        bottomCloseImageParams.gravity = Gravity.CENTER;
        bottomCloseImageParams.bottomMargin = Utils.dip2px(context,12.0f);
        bottomCloseImageParams.topMargin = Utils.dip2px(context,12.0f);
        bottomCloseImageParams.leftMargin = Utils.dip2px(context, 12.0f);
        bottomCloseImageParams.rightMargin = Utils.dip2px(context, 12.0f);
        bottomClose.addView(bottomCloseImage,bottomCloseImageParams);
        bottomTitleBar.addView(bottomClose);

        View bottomLine = new View(context);
        RelativeLayout.LayoutParams rowViewParams = new RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, Utils.dip2px(context, 1.0f));
        bottomLine.setLayoutParams(rowViewParams);
        rowViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        bottomLine.setBackgroundColor(Color.parseColor("#CCCCCC"));
        // Making the bar clickable stops taps on its empty area from reaching the overlay beneath
        // it.
        bottomTitleBar.setClickable(true);
        bottomTitleBar.addView(bottomLine, rowViewParams);
        root.addView(bottomTitleBar, bottomParams);
        return root;
    }
    
    /**
     * Wraps a GET_CONTENT request for any openable file type in a system chooser titled with a
     * localized string.
     */
    private Intent createfilechooserIntent()
    {  
         Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);  
         contentIntent.addCategory(Intent.CATEGORY_OPENABLE);  
         contentIntent.setType("*/*");  
         Intent chooser = new Intent(Intent.ACTION_CHOOSER);  
         chooser.putExtra(Intent.EXTRA_TITLE, SDKStrings.getInstance().get_anyoffice_webapp_file_chooser());
         chooser.putExtra(Intent.EXTRA_INTENT, contentIntent);  
         return chooser;  
    }
   
    /**
     * Animates the bottom bar out; only at the end is it set GONE, the flags cleared and the
     * overlay hidden unless overlayPreserve asked to keep it.
     */
    private void dismissBottomTitleBar()
    {
        Animator animator = createDismissAnimator(bottomTitleBar);
        animator.addListener(new AnimatorListener()
        {
            
            @Override
            public void onAnimationCancel(Animator animation)
            {
                isAnimatExecuting = false;
            }
            
            @Override
            public void onAnimationEnd(Animator animation)
            {
                bottomTitleBar.setVisibility(View.GONE);
                // overlayPreserve is read once here and then reset, so it only affects the dismiss
                // it was set for.
                if (!overlayPreserve)
                {
                    overlay.setVisibility(View.GONE);
                }
                overlayPreserve = false;
                bottomTitleBarFlag = false;
                isAnimatExecuting = false;
            }
            
            @Override
            public void onAnimationRepeat(Animator animation)
            {
                
            }
            
            @Override
            public void onAnimationStart(Animator animation)
            {
                isAnimatExecuting = true;
            }
        });
        animator.start();
    }
    
    /**
     * Reverse of createShowAnimator: slides the view down by its height while fading it out over
     * 300 ms, and sets isAnimatExecuting for the animation's duration.
     */
    private Animator createDismissAnimator(final View view)
    {
        ObjectAnimator translate = ObjectAnimator
            .ofFloat(view, "translationY", 0, view.getHeight());
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translate, alpha);
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new AnimatorListener()
        {
            
            @Override
            public void onAnimationCancel(Animator animation)
            {
                isAnimatExecuting = false;
            }
            
            @Override
            public void onAnimationEnd(Animator animation)
            {
                isAnimatExecuting = false;
            }
            
            @Override
            public void onAnimationRepeat(Animator animation)
            {
                
            }
            
            @Override
            public void onAnimationStart(Animator animation)
            {
                isAnimatExecuting = true;
            }
        });
        return animatorSet;
    }

    /**
     * Decodes the popup background from the assets, records its padding in the padding field and
     * returns a nine-patch drawable; it returns null if the asset cannot be read or carries no
     * nine-patch chunk.
     */
    private NinePatchDrawable getNinePatchDrawable()
    {
        try
        {
            Bitmap original = BitmapFactory.decodeStream(getAssets().open(
                "drawable/bg_webapp_popwindow.9.png"));
            // The decoded bitmap only carries a chunk when the image was stored as a compiled
            // nine-patch; otherwise the chunk is null and the plain image is not used.
            final byte[] chunk = original.getNinePatchChunk();
            Log.i("SDKWebView", "WebAppActivity -> isNinePatch:"
                + NinePatch.isNinePatchChunk(chunk));
            
            if (chunk != null)
            {
                Log.i("SDKWebView", "WebAppActivity -> chunk length:" + chunk.length);
                NinePatchChunk ninePatchChunk = NinePatchChunk.deserialize(chunk);
                padding = ninePatchChunk.mPaddings;
                NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(getResources(),
                    original, chunk, ninePatchChunk.mPaddings, null);
                return ninePatchDrawable;
            }
            else
            {
                Log.i("SDKWebView", "WebAppActivity -> chunk null");
            }
        }
        catch (IOException e1)
        {
        }
        
        return null;
    }

    /**
     * Fills dataMap only when it is empty, so the menu is built once and reused on later popups.
     */
    private void initContentData()
    {
        if (dataMap == null || dataMap.size() == 0)
        {
            dataMap = new HashMap<Integer, ContentObject>();
            try
            {
                for (int index = 0; index < ARRAY_CONTENT_INDEX.length; index++)
                {
                    ContentObject item = new ContentObject();
                    item.setId(ARRAY_CONTENT_INDEX[index]);
                    item.setLabel_en(ARRAY_CONTENT_LABEL_EN[index]);
                    item.setLabel_cn(ARRAY_CONTENT_LABEL_CN[index]);
                    item.setIcon(Utils.getDrawable(context, ARRAY_CONTENT_ICON_NAME[index]));
                    dataMap.put(index, item);
                }
                // Without an app id the share row is dropped; since it has the highest key, the
                // remaining keys 0 to 2 stay contiguous for createContentView.
                if (WebappController.getAPP_ID() == null)
                {
                    dataMap.remove(ID_POP_ITEM_SHARE);
                    Log.i("SDKWebView", "WebAppActivity -> no app id, do not display wechatshare");
                }
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                
            }
        }
    }
    
    /**
     * Used by both the back button and the hardware back key: it walks back through the page
     * history and closes the activity once there is nothing to go back to.
     */
    private void performKeyBackDown()
    {
        if (mWebview.canGoBack())
        {
            mWebview.goBack();
        }
        else
        {
            finish();
        }
    }
    
    /**
     * Toggles the popup menu: a visible popup is dismissed, otherwise a new one is built, sized
     * and shown under the more button with the overlay turned on.
     */
    private void performMoreClick()
    {
        Log.i("SDKWebView", "WebAppActivity -> performMoreClick start popwindowFlag:"
            + popwindowFlag);
        // An open bottom bar is closed first with overlayPreserve set, so the overlay stays up for
        // the popup.
        if (bottomTitleBarFlag)
        {
            overlayPreserve = true;
            dismissBottomTitleBar();
        }
        if (popwindowFlag && popupWindow != null && popupWindow.isShowing())
        {
            Log.i("SDKWebView", "WebAppActivity -> performMoreClick dismiss popwindow");
            overlayPreserve = false;
            popupWindow.dismiss();
        }
        else
        {
            popupWindow = new PopupWindow(context);
            View contentView = createContentView();
            popupWindow.setContentView(createContentView());
            int measuredWidth = contentView.getMeasuredWidth();
            int measuredHeight = contentView.getMeasuredHeight();
            Log.i("SDKWebView", "WebAppActivity -> before w:" + measuredWidth + ", h:"
                + measuredHeight);
            // The background is set before the size is computed because getNinePatchDrawable is
            // what fills the padding field.
            popupWindow.setBackgroundDrawable(getNinePatchDrawable());
            if (padding != null)
            {
                // The popup grows by the background padding: a 300x400 list with padding left 10,
                // right 10, top 8 and bottom 12 gives a 320x420 window.
                measuredWidth = measuredWidth + padding.left + padding.right;
                measuredHeight = measuredHeight + padding.top + padding.bottom;
            }
            Log.i("SDKWebView", "WebAppActivity -> after w:" + measuredWidth + ", h:"
                + measuredHeight);
            popupWindow.setWidth(measuredWidth);
            popupWindow.setHeight(measuredHeight);
            // Outside touches are not handled by the popup itself; the overlay, title bar and
            // input bar listeners dismiss it.
            popupWindow.setOutsideTouchable(false);
            popupWindow.setOnDismissListener(new OnDismissListener()
            {
                @Override
                public void onDismiss()
                {
                    Log.i("SDKWebView", "WebAppActivity -> performMoreClick onDismiss popwindow");
                    popwindowFlag = false;
                    // The overlay stays visible when the popup closes because the bottom bar is
                    // being shown from a menu item.
                    if (!overlayPreserve)
                    {
                        overlay.setVisibility(View.GONE);
                        
                    }
                }
            });
            popOffsetX = Utils.dip2px(context, 20.0f);
            popOffsetY = 0;
            popupWindow.showAsDropDown(moreLayout, caculateXOffset(measuredWidth, popOffsetX),
                popOffsetY);
            popwindowFlag = true;
            overlay.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Sets the page text zoom as a percentage, so 100 is normal size and 150 makes text half again
     * as large.
     */
    private void setWebTextZoom(int textZoom)
    {
        Log.i("SDKWebView", "WebAppActivity -> setWebTextZoom textZoom:" + textZoom);
        mWebview.getSettings().setTextZoom(textZoom);
    }
    
    /**
     * Shows the overlay and bottom bar at once, then runs the slide-in animation; the flag is set
     * before the animation so overlay taps can dismiss it.
     */
    private void showBottomTitleBar()
    {
        bottomTitleBar.setVisibility(View.VISIBLE);
        overlay.setVisibility(View.VISIBLE);
        bottomTitleBarFlag = true;
        createShowAnimator(bottomTitleBar).start();
    }
    
    /**
     * Swaps the title bar for the URL field, fills it with the current address selected as a whole
     * so typing replaces it, and brings up the keyboard.
     */
    private void showInputView()
    {
        titleBar.setVisibility(View.GONE);
        inputUrlEditText.setText(mWebview.getUrl());
        inputUrlEditText.setFocusable(true);
        inputUrlEditText.setSelectAllOnFocus(true);
        inputUrlEditText.requestFocus();
        inputUrlEditText.requestFocusFromTouch();
        inputUrlEditText.setFocusableInTouchMode(true);
        inputView.setVisibility(View.VISIBLE);

        // 展示键盘
        InputMethodManager imm = (InputMethodManager) inputUrlEditText.getContext().getSystemService(
                        INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so it shows the keyboard only when it is not
        // already showing.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    
    }
    
    /**
     * Restores the normal title bar; called when the URL field loses focus or a typed address is
     * loaded.
     */
    private void showTitleBar()
    {
        titleBar.setVisibility(View.VISIBLE);
        inputView.setVisibility(View.GONE);
    }
    
    /**
     * Delivers the chosen file to the pending upload callback; the callback is cleared afterwards
     * so openFileChooser accepts the next request.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
    {  

        if (requestCode == FILECHOOSER_RESULTCODE) 
        {  
            if (null == mUploadMessage)
            {
                return;
            }

            // A cancelled chooser or a missing intent delivers null, which still completes the
            // page's pending request.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            mUploadMessage.onReceiveValue(result);  
            mUploadMessage = null;  
        }  

    } 

    /**
     * Routes clicks from popup rows, found by their ContentObject tag, and from the title and
     * bottom bar buttons, matched by identity against the stored views.
     */
    @Override
    public void onClick(View v)
    {
        Log.i("SDKWebView", "WebAppActivity -> onClick start");
        Object tag = v.getTag();
        if (tag instanceof ContentObject)
        {
            ContentObject contentObject = (ContentObject)tag;
            switch (contentObject.getId())
            {
                case ID_POP_ITEM_ADJUST_TEXTSIZE:
                    // overlayPreserve is set before the popup is dismissed below, so the popup's
                    // dismiss listener leaves the overlay up for the bottom bar.
                    overlayPreserve = true;
                    showBottomTitleBar();
                    break;
                
                case ID_POP_ITEM_OPEN_WITH_SYSTEM_EXPLORER:
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    try
                    {
                        String url = mWebview.getUrl();
                        Log.i("SDKWebView", "WebAppActivity -> onClick content_url:" + url);
                        // Any failure, such as no activity able to open the address, is ignored
                        // and the popup still closes.
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        // could not start activity, pass
                    }
                    break;
                
                case ID_POP_ITEM_RELOAD:
                    mWebview.reload();
                    break;
                case ID_POP_ITEM_SHARE:
                    mController.share2WeChat(mWebview);
                    break;
                default:
                    break;
            }
            // Every menu row closes the popup after its action, including a row with an unknown
            // id.
            popupWindow.dismiss();
        }
        else
        {
            if (v == backLayout)
            {
                performKeyBackDown();
            }
            else if (v == closeLayout)
            {
                finish();
            }
            else if (v == moreLayout)
            {
                performMoreClick();
            }
            else if (v == bottomClose)
            {
                overlayPreserve = false;
                dismissBottomTitleBar();
            }
        }
    }
    
    /**
     * When the configuration change reaches this activity, a showing popup is moved to a new x
     * offset, because the screen width used by caculateXOffset may have changed.
     */
    @Override
    public void onConfigurationChanged(Configuration config)
    {
        Log.i("SDKWebView", "WebAppActivity -> onConfigurationChanged start");
        super.onConfigurationChanged(config);
        if (popwindowFlag && popupWindow != null && popupWindow.isShowing())
        {
            popupWindow.update(moreLayout,
                caculateXOffset(popupWindow.getWidth(), popOffsetX), popOffsetY,
                popupWindow.getWidth(), popupWindow.getHeight());
        }
    }
    
    /**
     * Reads the intent, builds the views, configures the web view from the SDK policy and its
     * fixed settings, attaches the clients, then starts network polling and shows the progress bar
     * while waiting.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle should)
    {
        super.onCreate(should);
        // Start of the service time reported to the tracker in onDestroy.
        startTime = System.currentTimeMillis();
        context = WebAppActivity.this;
        Intent intent = getIntent();
        if (intent != null)
        {
            appUrl = intent.getStringExtra(TAG_URL);
            if (null != appUrl)
            {
                if (!appUrl.startsWith("http"))
                {
                    appUrl = "http://" + appUrl;
                }
            }
            
            isSingleSignOn = intent.getBooleanExtra(TAG_SSO, false);
            shouldUseInputView = intent.getBooleanExtra(TAG_USE_INPUTVIEW, false);
            if (intent.getBooleanExtra(TAG_DISSCREENSHORT, false))
            {
                SDKScreenShot.disableScreenShot(this);
            }
        }
        
        // Window features must be requested before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(createView(context));
        
        mController = new WebappController(context);
        try
        {
            // Zoom, popups, location, image loading and text encoding come from the SDK policy; an
            // unauthenticated user makes onCreate return here, so no clients are set, polling
            // never starts and the URL is never loaded.
            SDKPolicy policy = SDKPolicy.getInstance();
            mWebview.getSettings().setDefaultZoom(policy.getDefaultZoom());
            mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(
                !policy.blockPopupWindow());
            mWebview.getSettings().setGeolocationEnabled(policy.enableLocation());
            mWebview.getSettings().setLoadsImagesAutomatically(!policy.reduceFlow());
            mWebview.getSettings().setDefaultTextEncodingName(policy.defaultEncoding());
        }
        catch (UserNotAuthenticatedException e)
        {
            e.printStackTrace();
            return;
        }
        
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setUseWideViewPort(true);
        mWebview.getSettings().setLoadWithOverviewMode(true);
        mWebview.getSettings().setSupportZoom(true);
        mWebview.getSettings().setBuiltInZoomControls(true);
        mWebview.getSettings().setDisplayZoomControls(false);
        mWebview.getSettings().setSavePassword(false);
        mWebview.getSettings().setSaveFormData(false);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setDatabaseEnabled(true);
        mWebview.getSettings().setAppCacheEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);    

        // Feeds load progress to the progress bar, shows page titles, and handles file chooser
        // requests from the page.
        mWebview.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // Progress is ignored while the bar is hidden, so values that arrive after
                // onPageFinished do not redraw it.
                if (progressBar.getVisibility() == View.VISIBLE)
                {
                    progressBar.setProgressValue(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }       
            @Override
            public void onReceivedTitle(WebView view, String tt)
            {
                // In input-view mode the title shows the host set in onPageStarted, so the page's
                // own title is not applied.
                if (!shouldUseInputView)
                {
                    title.setText(tt);
                }
            }

            //enable file upload	
            public void openFileChooser(ValueCallback<Uri> uploadMsg) 
            {  
                 openFileChooser(uploadMsg,"");  
            }  

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) 
            {  
                // Only one chooser may be pending; a second request while one is open is dropped
                // without a result.
                if (mUploadMessage != null) 
                {
                    return;
                }
                mUploadMessage = uploadMsg;  

                startActivityForResult(createfilechooserIntent(), FILECHOOSER_RESULTCODE);  
            }  

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,String capture)
            {  
                 openFileChooser(uploadMsg, acceptType);  
            } 

        });
        
        // Drives the progress bar from page start and finish, shows the host in input-view mode,
        // and resolves HTTP auth and SSL errors.
        mWebview.setWebViewClient(new WebViewClient()
        {

            @Override
            public void onPageFinished(WebView view, String url)
            {
                Log.i("SDKWebView", "WebAppActivity -> onPageFinished");
                progressBar.setVisibility(View.INVISIBLE);
                progressBar.endLoad();
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                Log.i("SDKWebView", "WebAppActivity -> onPageStarted");
                if (shouldUseInputView)
                {
                    inputviewLayout.setVisibility(View.VISIBLE);
                    String host = Utils.getHostFromUrl(url);
                    WebAppActivity.this.host = host;
                    title.setText(host);
                }
                progressBar.setVisibility(View.VISIBLE);
                progressBar.beginLoad();
            }

            // Sends the gateway user name and password once per host that SvnWebViewProxy routes
            // through the VPN; a repeat challenge from the same host after that goes to the
            // controller, and a challenge from another host resets the flag.
            @Override  
            public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, final String host, final String realm)
            {
                if (host.equals(authHost))
                {
                    if (isAuthedWithGateWayUserPass)
                    {
                        mController.onReceivedHttpAuthRequest(view, handler, host, realm);
                        return;
                    }
                }
                else
                {
                    isAuthedWithGateWayUserPass = false;
                }
                if (SvnWebViewProxy.getInstance().isVpnAccess(host))
                {
                    LoginParam.UserInfo userInfo = LoginAgent.getInstance().getUserInfo();
                    // Without stored user info the request gets neither proceed nor cancel from
                    // this method.
                    if (null == userInfo)
                    {
                        return;
                    }
                    authHost = host;
                    isAuthedWithGateWayUserPass = true;
                    handler.proceed(userInfo.userName, userInfo.password);
                }
                else
                {
                    mController.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }
            
            // SSL errors are passed straight to the controller, which decides whether to proceed.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error)
            {
                mController.onReceivedSslError(view, handler, error);
            }
            
        });
        
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        tunnelThread.start();
        tunnelHandler = new Handler(tunnelThread.getLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    // Each poll first counts its interval; on timeout the load is sent straight to
                    // the UI handler without passing through code 2 here.
                    case MESSAGE_CODE_GET_NETSTATUS:
                        if (countTimeout())
                        {
                            uiHandler.sendEmptyMessage(MESSAGE_CODE_START_LOAD_URL);
                        }
                        else
                        {
                            // Any status other than connecting or offline starts the load;
                            // otherwise the check is repeated 10 ms later.
                            int netstatus = NetStatusManager.getInstance().getNetStatus();
                            // keep polling while offline or connecting
                            if (netstatus != NetStatusManager.NET_STATUS_CONNECTING && netstatus != NetStatusManager.NET_STATUS_OFFLINE)
                            {
                                sendEmptyMessage(MESSAGE_CODE_START_LOAD_URL);
                            }
                            else
                            {
                                sendEmptyMessageDelayed(MESSAGE_CODE_GET_NETSTATUS,
                                    TIME_GET_NETSTATUS_INTERVAL);
                            }
                        }
                        break;
                    // Resets the wait counter and forwards the load to the main thread, since the
                    // web view must be used from the UI thread.
                    case MESSAGE_CODE_START_LOAD_URL:
                        totalWaitedTimeInMillis = 0;
                        uiHandler.sendEmptyMessage(MESSAGE_CODE_START_LOAD_URL);
                        break;
                    default:
                        break;
                }
            }
        };
        Log.i("SDKWebView", "WebAppActivity -> NET_STATUS send MESSAGE_CODE_GET_NETSTATUS first");
        // The first check is sent without delay, so a connection already up starts loading at
        // once.
        tunnelHandler.sendEmptyMessage(MESSAGE_CODE_GET_NETSTATUS);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.beginLoad();
    }
    
    /**
     * Background thread whose looper runs tunnelHandler's network polling; its looper is quit in
     * onDestroy.
     */
    private HandlerThread tunnelThread = new HandlerThread("Tunnel")
    {
        @Override
        public void run()
        {
            Log.i("SDKWebView", "WebAppActivity -> NET_STATUS tunnelThread start !");
            super.run();
        }
    };
    
    /**
     * Created during field initialization with no looper argument, so it is bound to the thread
     * that builds the activity and runs web view calls there.
     */
    private Handler uiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            
                // Loads the start address either with single sign-on or plainly, depending on the
                // intent flag, then removes the loading text.
                case MESSAGE_CODE_START_LOAD_URL:
                    if (isSingleSignOn)
                    {
                        Log.d(TAG, "isSingleSignOn");
                        mWebview.loadUrlSingleSignOn(appUrl);
                    }
                    else
                    {
                        Log.d(TAG, "is not SingleSignOn");
                        mWebview.loadUrl(appUrl);
                    }
                    
                    loadingTextView.setVisibility(View.GONE);
                    break;
                
                // Stops the progress bar and resets the wait counter.
                case MESSAGE_CODE_LOAD_TIMEOUT:
                    progressBar.setVisibility(View.INVISIBLE);
                    progressBar.endLoad();
                    totalWaitedTimeInMillis = 0;
                    break;
            
                default:
                    break;
            }
        }
    };
   
    /**
     * Reports how long the activity lived to the tracker, then releases the web view, clears
     * session data and stops the polling thread.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        endTime = System.currentTimeMillis();
        Map<String, String> mapx = new HashMap<String, String>();
        // Service time in milliseconds from onCreate to onDestroy, sent as a string.
        mapx.put("serviceTime", String.valueOf(endTime - startTime));
        
        Tracker.getTracker().send(
            new Event.Builder().setAction("webapp").setCategory("sdk")
            .setLabel("MainRes").addOperation(mapx).build());
        
        mWebview.stopLoading();
        mWebview.destroy();
        clearData();
        if (tunnelHandler != null)
        {
            // Quitting the looper ends tunnelThread; pending poll messages are discarded.
            tunnelHandler.getLooper().quit();
        }
    }
    
    /**
     * Called by the text-size selector when an option is picked, applying that option's zoom to
     * the page.
     */
    @Override
    public void onItemClick(ItemObject itemObject)
    {
        setWebTextZoom(itemObject.getTextZoom());
    }

    /**
     * The back key is always consumed: it goes back in history or finishes, and never reaches the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            performKeyBackDown();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pauses and resumes the web view along with the activity.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        mWebview.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mWebview.onResume();
    }

    /**
     * Called by the text-size selector to apply its starting size to the page.
     */
    @Override
    public void onWebTextSizeInit(int textSize)
    {
        setWebTextZoom(textSize);
    }
    
   
}

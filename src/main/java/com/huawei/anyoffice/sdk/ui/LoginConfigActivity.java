/*
 * Shows a settings screen, built entirely in code, where the user edits two gateway addresses (the
 * internet and intranet fields) and saves them into the login parameters held by LoginAgent. Each
 * address is typed as a host or dotted IPv4 address with an optional port. onCreate builds the
 * view tree using fixed integer ids, initView looks the widgets up by those ids and wires their
 * listeners, and initData then fills the fields from the stored parameters. Save validates with
 * checkAddress, converts with string2inetaddress and writes the result back, while Back compares
 * input with the stored values and asks before leaving with changes. Extra rows from LoginAgent
 * open other activities by class name, and any notification from the SDK's shared Observable
 * closes the screen.
 */
package com.huawei.anyoffice.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.login.LoginAgent;
import com.huawei.anyoffice.sdk.login.LoginParam;
import com.huawei.anyoffice.sdk.sandbox.SDKScreenShot;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so that update can close the screen when the SDK's shared Observable sends a
 * notification.
 */
public class LoginConfigActivity extends SDKBaseActivity implements Observer
{
    private static final String LOGTAG = "LoginConfigActivity";

    /**
     * Taken from LoginAgent in initData. onSave changes this object in place through its setters
     * rather than handing a new object back to LoginAgent.
     */
    LoginParam loginParam = null;
    /**
     * Fixed view ids let views built in code refer to each other in RelativeLayout rules and be
     * found again with findViewById in initView. They are assigned by hand, so each one must stay
     * unique within this view tree.
     */
    private final int id_anyoffice_toptoolbar = 10000;
    private final int id_anyoffice_toptoolbar_back = 10001;
    private final int id_anyoffice_toptoolbar_save = 10002;
    private final int id_anyoffice_setting_addr = 10003;
    private final int id_anyoffice_internetaddr = 10004;
    private final int id_anyoffice_setting_internetaddr = 10005;
    private final int id_anyoffice_internetaddr_input = 10006;
    private final int id_anyoffice_clear_internetaddr_input = 10007;
    private final int id_anyoffice_intarnetaddr = 10008;
    private final int id_anyoffice_setting_intarnetaddr = 10009;
    private final int id_anyoffice_intranetaddr_input = 10010;
    private final int id_anyoffice_clear_intranetaddr_input = 10011;
    private final int id_anyoffice_versioname = 10015;
    private final int id_anyoffice_relative = 10016;
    private final int id_anyoffice_titlelines = 10017;

    /**
     * Widget references. The row builders set the input and clear-icon fields first, and initView
     * assigns them again from the same ids.
     */
    private LinearLayout topToolBarBack = null;
    private TextView topToolBarSave = null;

    private EditText internetAddress = null;
    private ImageView clearInternetAddr = null;

    private EditText intranetAddress = null;
    private ImageView clearIntranetAddr = null;

    /**
     * The root container and the internet row, used by the root touch handler to hide the keyboard
     * and pull focus away from the inputs.
     */
    private RelativeLayout relativelayout = null;
    private FrameLayout framelayout_internet = null;
    /**
     * Set near the end of onCreate. It is only read inside the root touch handler, which cannot
     * run before onCreate returns.
     */
    InputMethodManager imm = null;
    /**
     * Set to this at the very start of onCreate, because the view builders pass it to Utils when
     * loading images, and those builders run inside onCreate.
     */
    Activity activity = null;
    /**
     * Highest port accepted by checkAddress, which is 65535. Port 0 is rejected separately by the
     * lower bound.
     */
    private final int GATEWAY_MAXPORT = 0xFFFF;

    /**
     * Shows the error toast for a nonzero iRet from onCreate. Because sendMessage only queues the
     * message, the toast appears after onCreate has returned and the view is in place.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // What 1 is the only message kind handled. arg1 carries the error code, which Utils
            // turns into display text.
            if (msg.what == 1) {
                Utils.showToast(LoginConfigActivity.this, Utils.getErrorDiscription(msg.arg1), Toast.LENGTH_SHORT);
            }
        }

    };

    private boolean checkAddress(String strAddress)
    {

        // The only callers pass EditText text through toString, so the argument is not null here.
        if (strAddress.equals("")) {
            return true;
        }
        // Spaces are dropped only for this check. onSave passes the original, unstripped text on
        // to string2inetaddress.
        strAddress = strAddress.replaceAll(" ", "");
        String hostname = strAddress;
        int port = 0;
        //如果用户有输入端口，检查输入的端口是否合法
        if (strAddress.contains(":")) {
            // split drops trailing empty parts, so "host:" gives one part and fails here, and
            // "a:b:c" gives three parts and also fails.
            String[] hostnameAndPort = strAddress.split(":");
            if (2 != hostnameAndPort.length) {
                return false;
            }
            hostname = hostnameAndPort[0];
            String portString = hostnameAndPort[1];
            try {
                port = Integer.parseInt(portString);
                // The port must be in the range 1..65535. For example, "host:70000" fails the
                // upper bound, and "host:-1" parses but fails the lower bound.
                if ((port <= 0) || (port > GATEWAY_MAXPORT)) {
                    return false;
                }
            } catch (NumberFormatException e) {
                Log.i(LOGTAG, "checkAddress() NumberFormatException");
                return false;
            }
        }

        // The flag is set once any character is a lowercase ASCII letter. No other character sets
        // it, and it is never cleared once set.
        int isFQDN = 0;
        for (int i = 0; i < hostname.length(); i++) {
            if (isFQDN == 0 && hostname.charAt(i) >= 'a' && hostname.charAt(i) <= 'z') {
                isFQDN = 1;
            }
        }

        // The character class makes the dot literal rather than a regex wildcard. Trailing empty
        // parts are dropped, so "1.2.3." yields three parts.
        String[] hostnameSplit = hostname.split("[.]");
        if (isFQDN == 0) {
            if (4 != hostnameSplit.length) {
                return false;
            }
            for (int i = 0; i < 4; i++) {
                try {
                    // Each part must parse as a decimal int within 0..255. "256" fails the range
                    // check, and the empty part in "1..2.3" throws, so that address fails as well.
                    if (!(Integer.valueOf(hostnameSplit[i]) <= 255 && Integer.valueOf(hostnameSplit[i]) >= 0)) {
                        return false;
                    }
                } catch (NumberFormatException e) {
                    Log.i(LOGTAG, "checkAddress() NumberFormatException");
                    return false;
                }
            }
        }
        // Reaching here means the host is either a name with a lowercase letter or a valid dotted
        // quad, and any port has already been checked.
        return true;
    }

    /**
     * Builds the body under the title line. It holds a heading, the internet row, the intranet
     * row, one row per custom setting from LoginAgent, and an optional version label pinned to the
     * bottom. Children are placed by BELOW rules that point at the fixed ids, so the order of the
     * addView calls affects only drawing order, not vertical position.
     */
    private RelativeLayout createViewBody(Context context)
    {
        RelativeLayout relativelayout = new RelativeLayout(context);
        relativelayout.setBackgroundColor(Color.parseColor("#eeeeee"));
        int padding = Utils.dip2px(
                context, SDKDimens.getInstance(context).get_anyoffice_login_setting_body_padding_size());
        relativelayout.setPadding(padding, padding, padding, padding);
        LayoutParams bodyParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // This rule needs the title line with id_anyoffice_titlelines to be a sibling in the same
        // parent, which createView provides.
        bodyParams.addRule(RelativeLayout.BELOW, id_anyoffice_titlelines);
        relativelayout.setLayoutParams(bodyParams);

        TextView setting_addr = new TextView(context);
        setting_addr.setId(id_anyoffice_setting_addr);
        LayoutParams setting_addr_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setting_addr_params.leftMargin = Utils.dip2px(context, 10.0F);

        setting_addr.setLayoutParams(setting_addr_params);
        setting_addr.setTextColor(Color.parseColor("#4c566c"));
        setting_addr.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                SDKDimens.getInstance(context).get_anyoffice_login_body_textsize());
        setting_addr.setText(SDKStrings.getInstance().get_anyoffice_login_setting_addr());

        relativelayout.addView(setting_addr);
        FrameLayout internetaddr = createViewInternetaddr(context);
        relativelayout.addView(internetaddr);
        FrameLayout intarnetaddr = createViewIntarnetaddr(context);
        relativelayout.addView(intarnetaddr);

        // Maps each row title to the class name of the activity that the row opens. A null map
        // means no extra rows. HashMap gives no fixed iteration order for the entries.
        HashMap<String, String> customSettingView = LoginAgent.getInstance().getCustomSettingView();
        if (customSettingView != null) {
            for (Map.Entry<String, String> settingView : customSettingView.entrySet()) {
                String settingTxt = settingView.getKey();
                String className = settingView.getValue();
                FrameLayout diagnose = createViewdiagnose(context, settingTxt, className);
                relativelayout.addView(diagnose);
            }
        }

        // The version label is added only when LoginAgent supplies a non-null, non-empty string.
        if (LoginAgent.getInstance().getDisplayVersion() != null
                && !LoginAgent.getInstance().getDisplayVersion().isEmpty()) {
            TextView textviewVersionInfo = new TextView(context);
            textviewVersionInfo.setId(id_anyoffice_versioname);
            LayoutParams versionParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // A non-zero subject switches on these parent-relative rules, placing the label
            // bottom-centre with a 10dp gap below it.
            versionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            versionParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            versionParams.bottomMargin = Utils.dip2px(context, 10.0F);
            textviewVersionInfo.setLayoutParams(versionParams);
            textviewVersionInfo.setText(LoginAgent.getInstance().getDisplayVersion());
            textviewVersionInfo.setTextColor(Color.parseColor("#A2A2A2"));
            textviewVersionInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    SDKDimens.getInstance(context).get_anyoffice_login_version_textsize());
            relativelayout.addView(textviewVersionInfo);
        }
        return relativelayout;

    }

    /**
     * Builds the internet address row: a FrameLayout holding a label, the input, a clear icon
     * overlaid at the right edge, and three 1-pixel border lines. As a side effect, it stores the
     * new input and icon in internetAddress and clearInternetAddr. The row itself is made
     * focusable so that the root touch handler in initView can move focus onto it and away from
     * the text fields.
     */
    private FrameLayout createViewInternetaddr(Context context)
    {

        FrameLayout internet = new FrameLayout(context);
        internet.setId(id_anyoffice_internetaddr);
        LayoutParams internetParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(context, SDKDimens
                .getInstance(context).get_anyoffice_login_setting_inputbox_height_size()));
        // Sits below the heading, using the shared bar spacing as its top margin. The intranet row
        // is then placed directly below this one.
        internetParams.addRule(RelativeLayout.BELOW, id_anyoffice_setting_addr);
        internetParams.topMargin = Utils.dip2px(context, SDKDimens.getInstance(context)
                .get_anyoffice_login_setting_body_sapcebetweenbar_size());
        internet.setLayoutParams(internetParams);
        internet.setFocusable(true);
        internet.setFocusableInTouchMode(true);
        internet.setBackgroundColor(Color.parseColor("#ffffff"));

        TextView setting_internetaddr = new TextView(context);
        setting_internetaddr.setId(id_anyoffice_setting_internetaddr);

        FrameLayout.LayoutParams setting_internetaddr_params =
                new FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        setting_internetaddr_params.leftMargin = Utils.dip2px(context, 10.0F);
        setting_internetaddr.setLayoutParams(setting_internetaddr_params);
        setting_internetaddr.setTextColor(Color.parseColor("#000000"));
        setting_internetaddr.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                SDKDimens.getInstance(context).get_anyoffice_login_body_textsize());
        setting_internetaddr.setText(SDKStrings.getInstance().get_anyoffice_login_setting_internetaddr());
        setting_internetaddr.setTypeface(Typeface.create("Hiragino Sans GB", Typeface.NORMAL));
        internet.addView(setting_internetaddr);

        internetAddress = new EditText(context);
        internetAddress.setId(id_anyoffice_internetaddr_input);

        FrameLayout.LayoutParams internetAddress_param =
                new FrameLayout.LayoutParams
                        (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL);

        // The 75dp left margin leaves room for the label drawn underneath in the same FrameLayout.
        // The 35dp right padding keeps typed text from running under the clear icon.
        internetAddress_param.leftMargin = Utils.dip2px(context, 75);
        internetAddress_param.rightMargin = Utils.dip2px(context, 2);
        internetAddress_param.bottomMargin = Utils.dip2px(context, 2);
        internetAddress_param.topMargin = Utils.dip2px(context, 2);
        internetAddress.setPadding(0, 0, Utils.dip2px(context, 35), 0);
        internetAddress.setLayoutParams(internetAddress_param);
        internetAddress.setBackgroundColor(Color.parseColor("#ffffff"));
        internetAddress.setSingleLine(true);
        internetAddress.setTextColor(Color.parseColor("#000000"));
        internetAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                SDKDimens.getInstance(context).get_anyoffice_login_body_textsize());
        internetAddress.setHint(SDKStrings.getInstance().get_anyoffice_login_setting_internetaddr_holder());
        // NEXT passes the keyboard action on toward the intranet input, which uses DONE instead.
        internetAddress.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        internet.addView(internetAddress);

        clearInternetAddr = new ImageView(context);
        clearInternetAddr.setId(id_anyoffice_clear_internetaddr_input);

        FrameLayout.LayoutParams clear_internetaddr_params =
                new FrameLayout.LayoutParams(Utils.dip2px(context,
                        SDKDimens.getInstance(context).get_anyoffice_login_clear_input_width_size()),
                        Utils.dip2px(context, SDKDimens.getInstance(context).get_anyoffice_login_clear_input_height_size()),
                        Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        clear_internetaddr_params.rightMargin = Utils.dip2px(context,
                SDKDimens.getInstance(context).get_anyoffice_login_clear_input_margin_right_size());
        // Uses the activity field, so onCreate must set it before this builder runs.
        Utils.setImageViewPhoto(activity, clearInternetAddr, "anyoffice_clear_input.png");

        clearInternetAddr.setLayoutParams(clear_internetaddr_params);
        // Stays hidden until the text watcher attached in initView sees non-empty text.
        clearInternetAddr.setVisibility(View.GONE);

        internet.addView(clearInternetAddr);

        // 在布局里面添加上、左、右三条边
        // 上边
        View toptxt = new View(context);
        // Only the top, left and right edges are drawn here. The intranet row below has no top
        // margin and draws its own top edge, which then serves as this row's bottom border.
        FrameLayout.LayoutParams topparams =
                new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        1);
        toptxt.setBackgroundColor(Color.parseColor("#cccccc"));
        toptxt.setLayoutParams(topparams);
        internet.addView(toptxt);
        // 左边
        View leftText = new View(context);
        FrameLayout.LayoutParams leftparams =
                new FrameLayout.LayoutParams(
                        1,
                        LayoutParams.MATCH_PARENT);
        leftText.setBackgroundColor(Color.parseColor("#cccccc"));
        leftText.setLayoutParams(leftparams);
        internet.addView(leftText);
        // 右边
        View rightText = new View(context);
        FrameLayout.LayoutParams rightparams =
                new FrameLayout.LayoutParams(
                        1,
                        LayoutParams.MATCH_PARENT, Gravity.RIGHT);
        rightText.setBackgroundColor(Color.parseColor("#cccccc"));
        rightText.setLayoutParams(rightparams);
        internet.addView(rightText);
        return internet;
    }

    /**
     * Builds the intranet row the same way as the internet row, storing its input and clear icon
     * in intranetAddress and clearIntranetAddr. It differs in two ways: it has no top margin, and
     * it draws all four border lines, so the two rows read as one bordered block. Its id is the
     * anchor below which createViewdiagnose places each custom row.
     */
    private FrameLayout createViewIntarnetaddr(Context context)
    {
        FrameLayout intarnet = new FrameLayout(context);
        intarnet.setId(id_anyoffice_intarnetaddr);
        LayoutParams intarnetParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                Utils.dip2px(context, SDKDimens.getInstance(context)
                        .get_anyoffice_login_setting_inputbox_height_size()));
        // No topMargin is set, so this row touches the internet row directly.
        intarnetParams.addRule(RelativeLayout.BELOW, id_anyoffice_internetaddr);
        intarnet.setLayoutParams(intarnetParams);
        intarnet.setBackgroundColor(Color.parseColor("#ffffff"));

        TextView setting_intarnetaddr = new TextView(context);
        setting_intarnetaddr.setId(id_anyoffice_setting_intarnetaddr);

        FrameLayout.LayoutParams setting_intarnetaddr_params =
                new FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_VERTICAL);
        setting_intarnetaddr_params.leftMargin = Utils.dip2px(context, 10.0F);
        setting_intarnetaddr.setLayoutParams(setting_intarnetaddr_params);
        setting_intarnetaddr.setText(SDKStrings.getInstance().get_anyoffice_login_setting_intranetaddr());
        setting_intarnetaddr.setTypeface(Typeface.create("Hiragino Sans GB", Typeface.NORMAL));
        setting_intarnetaddr.setTextColor(Color.parseColor("#000000"));
        setting_intarnetaddr.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                SDKDimens.getInstance(context).get_anyoffice_login_body_textsize());
        intarnet.addView(setting_intarnetaddr);

        intranetAddress = new EditText(context);
        intranetAddress.setId(id_anyoffice_intranetaddr_input);
        FrameLayout.LayoutParams intranetAddress_param =
                new FrameLayout.LayoutParams
                        (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL);
        intranetAddress_param.leftMargin = Utils.dip2px(context, 75);
        intranetAddress_param.rightMargin = Utils.dip2px(context, 2);
        intranetAddress_param.bottomMargin = Utils.dip2px(context, 2);
        intranetAddress_param.topMargin = Utils.dip2px(context, 2);
        intranetAddress.setPadding(0, 0, Utils.dip2px(context, 35), 0);
        intranetAddress.setLayoutParams(intranetAddress_param);
        intranetAddress.setBackgroundColor(Color.parseColor("#ffffff"));
        intranetAddress.setSingleLine(true);
        intranetAddress.setTextColor(Color.parseColor("#000000"));
        intranetAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                SDKDimens.getInstance(context).get_anyoffice_login_body_textsize());
        intranetAddress.setHint(SDKStrings.getInstance().get_anyoffice_login_setting_intranetaddr_holder());
        // No editor-action listener is set on either input, so neither keyboard action triggers a
        // save.
        intranetAddress.setImeOptions(EditorInfo.IME_ACTION_DONE);
        intarnet.addView(intranetAddress);

        clearIntranetAddr = new ImageView(context);
        clearIntranetAddr.setId(id_anyoffice_clear_intranetaddr_input);

        FrameLayout.LayoutParams clear_intranetaddr_params =
                new FrameLayout.LayoutParams
                        (Utils.dip2px(context,
                                SDKDimens.getInstance(context).get_anyoffice_login_clear_input_width_size()),
                                Utils.dip2px(context, SDKDimens
                                        .getInstance(context).get_anyoffice_login_clear_input_height_size()),
                                Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        clear_intranetaddr_params.rightMargin = Utils.dip2px(context,
                SDKDimens.getInstance(context).get_anyoffice_login_clear_input_margin_right_size());
        clearIntranetAddr.setLayoutParams(clear_intranetaddr_params);
        clearIntranetAddr.setVisibility(View.GONE);
        // Image loading again reads the activity field, which onCreate has already set.
        Utils.setImageViewPhoto(activity, clearIntranetAddr, "anyoffice_clear_input.png");
        intarnet.addView(clearIntranetAddr);

        // 绘制4条边
        // 上边
        View toptxt = new View(context);
        FrameLayout.LayoutParams topparams =
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        toptxt.setBackgroundColor(Color.parseColor("#cccccc"));
        toptxt.setLayoutParams(topparams);
        intarnet.addView(toptxt);
        // 左边
        View leftText = new View(context);
        FrameLayout.LayoutParams leftparams =
                new FrameLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
        leftText.setBackgroundColor(Color.parseColor("#cccccc"));
        leftText.setLayoutParams(leftparams);
        intarnet.addView(leftText);
        // 右边
        View rightText = new View(context);
        FrameLayout.LayoutParams rightparams =

                new FrameLayout.LayoutParams(1, LayoutParams.MATCH_PARENT, Gravity.RIGHT);
        rightText.setBackgroundColor(Color.parseColor("#cccccc"));
        rightText.setLayoutParams(rightparams);
        intarnet.addView(rightText);
        // 下边
        View bottomText = new View(context);
        // The bottom edge closes off the block formed by both address rows.
        FrameLayout.LayoutParams bottomparams =
                new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        1, Gravity.BOTTOM);
        bottomText.setBackgroundColor(Color.parseColor("#cccccc"));
        bottomText.setLayoutParams(bottomparams);
        intarnet.addView(bottomText);
        return intarnet;
    }

    /**
     * Shared by both inputs. On gaining focus, the cursor jumps to the end of the text; on losing
     * focus, the selection resets to position 0. This way, tapping into a prefilled field lets the
     * user append straight away.
     */
    OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener()
    {

        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {

            // The cast holds because initView registers this listener only on the two EditText
            // fields.
            EditText editText = (EditText)v;
            int length = 0;
            if (editText.isFocused()) {
                length = editText.getText().length();
            }
            editText.setSelection(length);
        }

    };

    /**
     * Builds the title bar: a clickable back area on the left holding an icon, a centred title,
     * and a Save text on the right. The back area gets its click and touch listeners later in
     * initView, after it is found by id.
     */
    private FrameLayout createViewTopbar(Context context)
    {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setId(id_anyoffice_toptoolbar);
        frameLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                Utils.dip2px(context, SDKDimens
                        .getInstance(context).get_anyoffice_login_setting_toptoolbar_height_size())));
        frameLayout.setBackgroundColor(Color.parseColor("#F7F7F7"));

        // 创建topToolBarBack
        LinearLayout toolbarBack = new LinearLayout(context);
        toolbarBack.setId(id_anyoffice_toptoolbar_back);
        toolbarBack.setLayoutParams(new FrameLayout.LayoutParams(Utils.dip2px(context,
                SDKDimens.getInstance(context).get_anyoffice_head_icon_area_width()), LayoutParams.MATCH_PARENT));
        toolbarBack.setClickable(true);
        toolbarBack.setGravity(Gravity.CENTER);
        toolbarBack.setBackgroundColor(Color.TRANSPARENT);

        ImageView imageviewBack = new ImageView(context);

        LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backParams.topMargin = Utils.dip2px(context, 12.0F);
        backParams.bottomMargin = Utils.dip2px(context, 12.0F);
        imageviewBack.setLayoutParams(backParams);

        Utils.setImageViewPhoto(activity, imageviewBack, "anyoffice_back_off.png");

        toolbarBack.addView(imageviewBack);
        frameLayout.addView(toolbarBack);

        TextView textviewTitle = new TextView(context);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

        textviewTitle.setLayoutParams(titleParams);
        textviewTitle.setTextColor(Color.parseColor("#333333"));
        textviewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                SDKDimens.getInstance(context).get_anyoffice_login_button_textsize());
        textviewTitle.setText(SDKStrings.getInstance().get_anyoffice_login_setting_system_set());
        frameLayout.addView(textviewTitle);
        TextView textviewTiSave = new TextView(context);
        textviewTiSave.setId(id_anyoffice_toptoolbar_save);

        FrameLayout.LayoutParams saveParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.CENTER);

        saveParams.rightMargin = Utils.dip2px(context, 10.0F);
        textviewTiSave.setLayoutParams(saveParams);
        textviewTiSave.setTextColor(Color.parseColor("#157efb"));
        textviewTiSave.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                SDKDimens.getInstance(context).get_anyoffice_login_button_textsize());
        textviewTiSave.setText(SDKStrings.getInstance().get_anyoffice_login_setting_system_save());
        // initView sets a new listener on this same view, replacing this one, so a single tap runs
        // onSave once.
        textviewTiSave.setOnClickListener(new topToolBarSaveOnClickListener());

        frameLayout.addView(textviewTiSave);

        return frameLayout;
    }

    /**
     * Builds one custom setting row that shows settingTxt with a right arrow and borders on all
     * four sides. Tapping the row starts the activity named by className. Touch handlers on the
     * row and on its arrow swap the row background between pressed and normal drawables looked up
     * by name. className is final because the click listener captures it.
     */
    private FrameLayout createViewdiagnose(Context context, String settingTxt, final String className)
    {
        Log.d(LOGTAG, "create customer settings, title :" + settingTxt + ", class name :"
                + className);
        final FrameLayout diagnose = new FrameLayout(context);
        RelativeLayout.LayoutParams diagnoseLayoutParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        Utils.dip2px(context, SDKDimens.getInstance(context)
                                .get_anyoffice_login_setting_diagnosebar_height_size()));
        diagnoseLayoutParams.topMargin = Utils.dip2px(context, SDKDimens.getInstance(context)
                .get_anyoffice_login_setting_body_sapcebetweenbar_size());
        // Every custom row uses the same anchor, the intranet row, plus the shared bar spacing as
        // its top margin.
        diagnoseLayoutParams.addRule(RelativeLayout.BELOW, id_anyoffice_intarnetaddr);
        diagnose.setLayoutParams(diagnoseLayoutParams);
        diagnose.setBackgroundColor(Color.parseColor("#ffffff"));

        TextView diagnosetext = new TextView(context);

        FrameLayout.LayoutParams diagnosetext_params =
                new FrameLayout.LayoutParams
                        (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        diagnosetext_params.leftMargin = Utils.dip2px(context, 10.0F);
        diagnosetext.setLayoutParams(diagnosetext_params);
        diagnosetext.setText(settingTxt);
        diagnosetext.setTypeface(Typeface.create("Hiragino Sans GB", Typeface.NORMAL));
        diagnosetext.setTextColor(Color.parseColor("#000000"));
        diagnosetext.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                SDKDimens.getInstance(context).get_anyoffice_login_body_textsize());
        diagnose.addView(diagnosetext);

        ImageView right_arrow = new ImageView(context);

        FrameLayout.LayoutParams dparams =
                new FrameLayout.LayoutParams(Utils.dip2px(context, 20.0F),
                        Utils.dip2px(context, 20.0F), Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        dparams.bottomMargin = Utils.dip2px(context, 8);
        dparams.topMargin = Utils.dip2px(context, 8);
        dparams.rightMargin = Utils.dip2px(context, 8);
        dparams.leftMargin = Utils.dip2px(context, 8);

        right_arrow.setLayoutParams(dparams);

        Utils.setImageViewPhoto(activity, right_arrow, "anyoffice_nav_right.png");
        diagnose.addView(right_arrow);

        // 绘制4条边
        // 上边
        View toptxt = new View(context);
        FrameLayout.LayoutParams topparams =
                new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        1);
        toptxt.setBackgroundColor(Color.parseColor("#cccccc"));
        toptxt.setLayoutParams(topparams);
        diagnose.addView(toptxt);
        // 左边
        View leftText = new View(context);
        FrameLayout.LayoutParams leftparams =
                new FrameLayout.LayoutParams(
                        1,
                        LayoutParams.MATCH_PARENT);
        leftText.setBackgroundColor(Color.parseColor("#cccccc"));
        leftText.setLayoutParams(leftparams);
        diagnose.addView(leftText);
        // 右边
        View rightText = new View(context);
        FrameLayout.LayoutParams rightparams =
                new FrameLayout.LayoutParams(
                        1,
                        LayoutParams.MATCH_PARENT,
                        Gravity.RIGHT);

        rightText.setBackgroundColor(Color.parseColor("#cccccc"));
        rightText.setLayoutParams(rightparams);
        diagnose.addView(rightText);
        // 下边
        View bottomText = new View(context);
        FrameLayout.LayoutParams bottomparams =
                new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        1,
                        Gravity.BOTTOM);
        bottomText.setBackgroundColor(Color.parseColor("#cccccc"));
        bottomText.setLayoutParams(bottomparams);
        diagnose.addView(bottomText);
        // Returning false leaves the event unconsumed, so the click listener below still gets the
        // tap. Only DOWN and UP change the background; every other action returns without any
        // change.
        diagnose.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                Log.i(LOGTAG, "diagnosebar onTouch");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Utils.setViewBackground(activity, diagnose, "anyoffice_login_settings_complete_border_down");
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        Utils.setViewBackground(activity, diagnose, "anyoffice_login_settings_complete_border");
                    }
                    break;
                    default:
                        return false;
                }
                return false;
            }
        });

        // setClassName with a Context looks the class up in this app's own package. So className
        // must name, in full, an activity this app declares, or startActivity will fail.
        diagnose.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {

                Intent it = new Intent();
                it.setClassName(LoginConfigActivity.this, className);
                startActivity(it);
            }
        });
        // The arrow has its own touch handler that highlights the whole row, so pressing the arrow
        // looks the same as pressing the row.
        right_arrow.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Utils.setViewBackground(activity, diagnose, "anyoffice_login_settings_complete_border_down");
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        Utils.setViewBackground(activity, diagnose, "anyoffice_login_settings_complete_border");
                    }
                    break;
                    default:
                        return false;
                }
                return false;
            }
        });
        return diagnose;
    }

    /**
     * Fills the two inputs from the stored LoginParam. If the agent has no LoginParam, the fields
     * stay empty and loginParam stays null. onSave dereferences it without a check.
     */
    private void initData()
    {
        loginParam = LoginAgent.getInstance().getLoginParam();
        if (loginParam == null) {
            return;
        }

        InetSocketAddress internetAddr = loginParam.getInternetAddress();
        if ((internetAddr != null) && (internetAddr.getHostName() != null) && (!internetAddr.getHostName().isEmpty())) {
            Log.d(LOGTAG, "read internet address from login pamra " + internetAddr.getHostName());
            String inetAddrDisplay = internetAddr.getHostName();
            int port = internetAddr.getPort();
            if (port != 0 && 443 != port) {
                inetAddrDisplay = inetAddrDisplay + ":" + port;
            }

            // setText fires the watcher added in initView, which is why initData runs after
            // initView: the clear icon appears for a prefilled field.
            internetAddress.setText(inetAddrDisplay);
        }

        // The intranet address uses the same presence checks and the same port display rule.
        InetSocketAddress intranetAddr = loginParam.getIntranetAddress();
        if ((intranetAddr != null) && (intranetAddr.getHostName() != null) && (!intranetAddr.getHostName().isEmpty())) {
            Log.d(LOGTAG, "read intranet address from login pamra " + intranetAddr.getHostName());
            String intranetAddrDisplay = intranetAddr.getHostName();
            int port = intranetAddr.getPort();
            if (port != 0 && 443 != port) {
                intranetAddrDisplay = intranetAddrDisplay + ":" + port;
            }

            intranetAddress.setText(intranetAddrDisplay);
        }
    }

    /**
     * Looks up the widgets built by createView and attaches their listeners. It needs
     * setContentView to have run first, because findViewById searches the installed content view.
     */
    private void initView()
    {

        topToolBarBack = (LinearLayout)findViewById(id_anyoffice_toptoolbar_back);
        topToolBarSave = (TextView)findViewById(id_anyoffice_toptoolbar_save);
        internetAddress = (EditText)findViewById(id_anyoffice_internetaddr_input);
        intranetAddress = (EditText)findViewById(id_anyoffice_intranetaddr_input);
        clearInternetAddr = (ImageView)findViewById(id_anyoffice_clear_internetaddr_input);
        clearIntranetAddr = (ImageView)findViewById(id_anyoffice_clear_intranetaddr_input);
        relativelayout = (RelativeLayout)findViewById(id_anyoffice_relative);
        framelayout_internet = (FrameLayout)findViewById(id_anyoffice_internetaddr);
        // Back goes through onBack, which may ask for confirmation before leaving. The save
        // listener set here replaces the one attached in createViewTopbar.
        topToolBarBack.setOnClickListener(new topToolBarBackOnClickListener());
        topToolBarSave.setOnClickListener(new topToolBarSaveOnClickListener());
        internetAddress.setOnFocusChangeListener(onFocusChangeListener);
        intranetAddress.setOnFocusChangeListener(onFocusChangeListener);
        // The watchers toggle the clear icons. Attaching them before initData fills the fields
        // keeps each icon's visibility in step with the prefilled text.
        internetAddress.addTextChangedListener(internetAddressTextWatcher);
        intranetAddress.addTextChangedListener(intranetAddressTextWatcher);
        clearIntranetAddr.setOnClickListener(new clearIntranetAddrOnClickListener());
        clearInternetAddr.setOnClickListener(new clearInternetAddrOnClickListener());
        // A touch on the root that no child consumes hides the soft keyboard and hands focus to
        // the focusable internet row. Whichever input had focus loses it, and
        // onFocusChangeListener resets its selection. Returning true consumes the whole gesture.
        // imm is set in onCreate before any touch can arrive.
        relativelayout.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent arg1)
            {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                framelayout_internet.setFocusable(true);
                framelayout_internet.setFocusableInTouchMode(true);
                framelayout_internet.requestFocus();
                return true;
            }
        });

        // Tints the back area while the finger is down and restores the bar colour on release.
        // Returning false lets the click listener still run onBack.
        topToolBarBack.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        topToolBarBack.setBackgroundColor(Color.rgb(119, 208, 237));
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        topToolBarBack.setBackgroundColor(Color.rgb(247, 247, 247));
                    }
                    break;
                    default:
                        return false;
                }
                return false;
            }
        });
        // Same pattern for Save, switching the text colour while pressed and restoring it on
        // release.
        topToolBarSave.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        topToolBarSave.setTextColor(Color.parseColor("#1ba4fc"));
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        topToolBarSave.setTextColor(Color.parseColor("#157efb"));
                    }
                    break;
                    default:
                        return false;
                }
                return false;
            }
        });
    }

    /**
     * Null-aware equality: two nulls are equal, a single null equals nothing, and otherwise equals
     * decides.
     */
    private boolean objectEquals(Object a, Object b)
    {
        if (a == null || b == null) {
            return a == null && b == null;
        }

        return a.equals(b);
    }

    /**
     * Decides whether leaving needs confirmation by comparing the stored addresses with the typed
     * ones. On either side, a missing, empty or unparsable value becomes the same unresolved
     * address with port 0, so those cases compare equal to each other. Unresolved
     * InetSocketAddress equality compares host name and port. If both pairs match, the screen
     * closes at once. Otherwise a dialog offers to save (Yes runs onSave) or to discard (No just
     * finishes).
     */
    private void onBack()
    {
        InetSocketAddress storedInternetAddr;
        if (loginParam == null || loginParam.getInternetAddress() == null) {
            storedInternetAddr = InetSocketAddress.createUnresolved("", 0);
        }
        else {

            storedInternetAddr = loginParam.getInternetAddress();
        }
        InetSocketAddress inputInternetAddr;
        // string2inetaddress runs twice per field, once to test and once to keep the result. It
        // only parses and logs, so both calls give equal results.
        if (string2inetaddress(internetAddress.getText().toString()) == null) {
            inputInternetAddr = InetSocketAddress.createUnresolved("", 0);
        }
        else {

            inputInternetAddr = string2inetaddress(internetAddress.getText().toString());
        }
        InetSocketAddress storedIntranetAddr;
        if (loginParam == null || loginParam.getIntranetAddress() == null) {
            storedIntranetAddr = InetSocketAddress.createUnresolved("", 0);
        }
        else {

            storedIntranetAddr = loginParam.getIntranetAddress();
        }
        InetSocketAddress inputIntranetAddr;
        if (string2inetaddress(intranetAddress.getText().toString()) == null) {
            inputIntranetAddr = InetSocketAddress.createUnresolved("", 0);
        }
        else {

            inputIntranetAddr = string2inetaddress(intranetAddress.getText().toString());
        }
        if (objectEquals(storedInternetAddr, inputInternetAddr) && objectEquals(storedIntranetAddr, inputIntranetAddr)) {
            finish();
        }
        else {
            objectEquals(storedInternetAddr, inputInternetAddr);

            final CustomAlertDialog dialog = new CustomAlertDialog(this, this);
            dialog.setMessage(SDKStrings.getInstance().get_anyoffice_setting_quit());
            dialog.setNegativeButton(SDKStrings.getInstance().get_anyoffice_common_no(), new OnClickListener()
            {

                @Override
                public void onClick(View arg0)
                {

                    dialog.dismiss();
                    finish();
                }
            });
            dialog.setPositiveButton(SDKStrings.getInstance().get_anyoffice_common_yes(), new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    dialog.dismiss();
                    // Yes goes through onSave, which may show a validation alert and keep the
                    // screen open instead of finishing.
                    onSave();
                }
            });
            dialog.show();
        }
    }

    /**
     * Validates and stores the two inputs, and finishes only on success. If both fields are empty,
     * a notice is shown and nothing is stored. If a non-empty field fails checkAddress, a format
     * error is shown instead. Otherwise each field is converted with string2inetaddress and
     * written to loginParam, with an empty field giving a null address.
     */
    private void onSave()
    {
        // This branch covers only the case where both fields are empty. A single empty field is
        // allowed and falls through to validation.
        if ((internetAddress.getText() == null || internetAddress.getText().toString() == null || internetAddress
                .getText().toString().isEmpty())
                && (intranetAddress.getText() == null || intranetAddress.getText().toString() == null || intranetAddress
                .getText().toString().isEmpty())) {
            Log.d(LOGTAG, "onSave with empty config");
            final CustomAlertDialog dialog = new CustomAlertDialog(this, this);
            dialog.setMessage(SDKStrings.getInstance().get_anyoffice_login_setting_empty_alert());
            dialog.setSignalButton(SDKStrings.getInstance().get_anyoffice_common_yes(), new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        else {
            // checkAddress accepts empty text, so only filled fields can fail here.
            if (!(checkAddress(internetAddress.getText().toString())) || !(checkAddress(intranetAddress.getText()
                    .toString()))) {
                final CustomAlertDialog dialog = new CustomAlertDialog(this, this);
                dialog.setMessage(SDKStrings.getInstance().get_anyoffice_setting_sys_format_error());
                dialog.setSignalButton(SDKStrings.getInstance().get_anyoffice_common_yes(), new OnClickListener()
                {
                    @Override
                    public void onClick(View arg0)
                    {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
            else {
                Log.d(LOGTAG, "onSave save login param to login agent");
                if (internetAddress.getText() == null || internetAddress.getText().toString() == null
                        || internetAddress.getText().toString().isEmpty()) {
                    // string2inetaddress returns null for empty text, so null is what gets passed
                    // to the setter here.
                    loginParam.setInternetAddress(string2inetaddress(""));
                }
                else {
                    loginParam.setInternetAddress(string2inetaddress(internetAddress.getText().toString()));
                }
                if (intranetAddress.getText() == null || intranetAddress.getText().toString() == null
                        || intranetAddress.getText().toString().isEmpty()) {
                    loginParam.setIntranetAddress(string2inetaddress(""));
                }
                else {
                    loginParam.setIntranetAddress(string2inetaddress(intranetAddress.getText().toString()));
                }
                finish();
            }
        }
    }

    private InetSocketAddress string2inetaddress(String configstr)
    {
        if (configstr == null || configstr.isEmpty()) {
            return null;
        }
        Log.d(LOGTAG, "string to address uri: " + configstr);

        String hostname = configstr;
        int port = 0;
        int index = configstr.indexOf(":");

        if (-1 != index) {
            // "host:" yields an empty port string, which fails parsing and returns null.
            String port_string = configstr.substring(index + 1, configstr.length());
            try {
                port = Integer.parseInt(port_string.trim());
            } catch (NumberFormatException e) {
                Log.e(LOGTAG, "failed to parse port with NumberFormatException ");
                return null;
            } catch (IndexOutOfBoundsException e) {
                Log.e(LOGTAG, "failed to parse port with IndexOutOfBoundsException ");
                return null;
            }
            // The host is everything before the first colon, taken without trimming.
            hostname = configstr.substring(0, index);
        }

        hostname = hostname.replace("\\./g", "");
        InetSocketAddress addr = null;

        try {
            // createUnresolved stores the name without resolving it, and it throws
            // IllegalArgumentException for a port outside 0..65535.
            addr = InetSocketAddress.createUnresolved(hostname, port);
            Log.e(LOGTAG, "mail address is " + addr.getHostName() + " " + addr.getPort());
        } catch (IllegalArgumentException e) {
            Log.e(LOGTAG, "failed to convert host settings, with error " + e.toString());
            return null;
        }
        return addr;
    }

    /**
     * Creates the root of the screen: the top bar, a one-pixel line below it, and the body below
     * that line. The root gets id_anyoffice_relative so that initView can find it and attach the
     * keyboard-dismiss touch handler.
     */
    public View createView(Context context)
    {
        RelativeLayout relativelayout = new RelativeLayout(context);
        relativelayout.setId(id_anyoffice_relative);
        relativelayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        FrameLayout toptoolbar = createViewTopbar(context);
        relativelayout.addView(toptoolbar);
        // 绘制toptolbar的下灰线边
        View gray_bottomline = new View(context);
        gray_bottomline.setId(id_anyoffice_titlelines);
        RelativeLayout.LayoutParams gray_bottomline_params =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        // The body's BELOW rule in createViewBody points at this line's id, so the line and the
        // body must share this parent.
        gray_bottomline_params.addRule(RelativeLayout.BELOW, id_anyoffice_toptoolbar);
        gray_bottomline.setLayoutParams(gray_bottomline_params);

        gray_bottomline.setBackgroundColor(Color.parseColor("#cccccc"));
        relativelayout.addView(gray_bottomline);
        // body
        RelativeLayout body = createViewBody(context);
        relativelayout.addView(body);

        return relativelayout;
    }

    /**
     * Shows the internet clear icon whenever the field has text and hides it when the field is
     * empty. It fires for typing, for setText in initData, and for the clear button.
     */
    TextWatcher internetAddressTextWatcher =
            new TextWatcher()
            {
                public void afterTextChanged(Editable editable)
                {
                    if (editable.toString().length() > 0) {
                        clearInternetAddr.setVisibility(View.VISIBLE);
                    }
                    else {
                        clearInternetAddr.setVisibility(View.GONE);
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }
            };

    /**
     * Applies the same rule to the intranet field and its clear icon.
     */
    TextWatcher intranetAddressTextWatcher =
            new TextWatcher()
            {
                public void afterTextChanged(Editable editable)
                {
                    if (editable.toString().length() > 0) {
                        clearIntranetAddr.setVisibility(View.VISIBLE);

                    }
                    else {
                        clearIntranetAddr.setVisibility(View.GONE);
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }
            };

    /**
     * Stops early if the SDK has not finished initialising. In that case super.onCreate is still
     * called, because Android requires it, and the activity finishes without building a view.
     * Otherwise it registers for SDK notifications, builds and wires the view in the order
     * createView, initView, initData, and reports any error code passed in the iRet extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set first because the view builders read this field.
        activity = this;
        if (!SDKContext.getInstance().sdkInitComplete()) {
            Log.i("AnyMail", "sdk -> LoginConfigActivity sdkInit fail");
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        Log.i("AnyMail", "sdk -> LoginConfigActivity sdkInit success");

        Observable observer = SDKContext.getInstance().getObserver();
        if (observer != null) {
            // Paired with deleteObserver in onDestroy. While registered, any notification finishes
            // this screen through update.
            observer.addObserver(this);
        }
        Intent it = getIntent();
        // An iRet of 0 means there is nothing to report. A caller can pass a nonzero code to have
        // it shown as a toast once the screen is up.
        int iRet = it.getIntExtra("iRet", 0);
        super.onCreate(savedInstanceState);
        setContentView(createView(this));
        initView();
        initData();
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (iRet != 0) {
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = iRet;
            handler.sendMessage(msg);
        }
        SDKScreenShot.disableScreenShot(this);
    }

    @Override
    protected void onDestroy()
    {
        // If onCreate returned early, no observer was added; Observable.deleteObserver does
        // nothing for an observer it does not hold.
        Observable observer = SDKContext.getInstance().getObserver();
        if (null != observer) {
            observer.deleteObserver(this);
        }
        super.onDestroy();
    }

    /**
     * Sends taps on the back area to onBack.
     */
    private class topToolBarBackOnClickListener implements OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            onBack();
        }
    }

    /**
     * Sends Save taps to onSave. Instances are set both in createViewTopbar and in initView, and
     * the latter one stays in effect.
     */
    private class topToolBarSaveOnClickListener implements OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            onSave();
        }
    }

    /**
     * Empties the internet field and hides its clear icon.
     */
    private class clearInternetAddrOnClickListener implements OnClickListener
    {
        @Override
        public void onClick(View arg0)
        {
            internetAddress.setText("");
            clearInternetAddr.setVisibility(View.GONE);
        }
    }

    /**
     * Empties the intranet field and hides its clear icon.
     */
    private class clearIntranetAddrOnClickListener implements OnClickListener
    {
        @Override
        public void onClick(View arg0)
        {
            intranetAddress.setText("");
            clearIntranetAddr.setVisibility(View.GONE);
        }
    }

    /**
     * Called for each notifyObservers on the SDK's Observable. The arguments are ignored, and the
     * screen closes without saving any edits.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        finish();
    }
}

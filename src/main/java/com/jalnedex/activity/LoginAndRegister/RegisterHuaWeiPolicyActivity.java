/*
 * Displays a text asset under the policy title. onCreate hides the web view, fills a TextView with
 * the text that readAsset returns for clause_policy.md, and wires the back button. The activity
 * joins SessionManager from onCreate until onDestroy. Each resume clears two AppConstants flags
 * before Umeng analytics is told, and each pause reports to the same service.
 */
package com.jalnedex.activity.LoginAndRegister;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.common.AppConstants;
import com.jalnedex.util.SessionManager;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class RegisterHuaWeiPolicyActivity extends Activity {
    private ImageButton titleLeft, titleRight;
    private TextView titleCenter;

    private WebView webView;
    private TextView policyText;
    private Context context;

    /**
     * Loads the asset in one read into a buffer whose length comes from available(), then decodes
     * it with EncodingUtils. A failure at any step is printed and yields an empty string, so the
     * screen shows blank text rather than crashing.
     */
    public String readAsset(String path) {
        String result = "";
        try {
            InputStream inputStream = getResources().getAssets().open(path);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            result = EncodingUtils.getString(buffer, "encoding");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activitty_clause_policy);
        context = this;
        SessionManager.getInstance().addActivity(this);

        titleLeft = (ImageButton) this.findViewById(R.id.title_left);
        titleCenter = (TextView) this.findViewById(R.id.title_center);
        titleRight = (ImageButton) this.findViewById(R.id.title_right);
        webView = (WebView) this.findViewById(R.id.register_webview);
        policyText = (TextView) this.findViewById(R.id.register_clause_polocy);


        // The shared layout is reused, so the title text is what sets this screen apart; the right
        // button is collapsed with GONE.
        titleLeft.setVisibility(View.VISIBLE);
        titleRight.setVisibility(View.GONE);
        titleCenter.setVisibility(View.VISIBLE);
        titleCenter.setText(R.string.str_top_policy_title);
        titleLeft.setOnClickListener(backClickListener);

        webView.setVisibility(View.GONE);
        policyText.setVisibility(View.VISIBLE);
        String policyStr = readAsset("clause_policy.md");
        policyText.setText(policyStr);


    }

    /**
     * Only title_left is handled; finishing closes the screen, and other view ids fall through to
     * the empty default.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    RegisterHuaWeiPolicyActivity.this.finish();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        SessionManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both flags are reset on every resume, including the first one that follows onCreate.
        AppConstants.resumeFlag = false;
        AppConstants.resumePendingFlag = false;

        MobclickAgent.onResume(this);
    }
}

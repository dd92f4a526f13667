/*
 * Shows a text document from the app's assets on a screen whose title bar has only a back button.
 * onCreate hides the web view, loads clause_policy.md through readAsset and puts the text into a
 * TextView. The activity registers with SessionManager in onCreate and unregisters in onDestroy.
 * onResume and onPause report to Umeng analytics, and onResume also clears two shared flags in
 * AppConstants.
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

public class RegisterHuaWeiClauseActivity extends Activity {
    private ImageButton titleLeft, titleRight;
    private TextView titleCenter;

    private WebView webView;
    private TextView clauseText;
    private Context context;

    /**
     * Reads the whole asset into one buffer sized by available() and converts the bytes to a
     * String with EncodingUtils. Any exception, such as a missing asset, is printed and the empty
     * string is returned, so the TextView then shows nothing.
     */
    public String readAsset(String path) {
        String result = "";
        try {
            InputStream is = getResources().getAssets().open(path);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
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
        clauseText = (TextView) this.findViewById(R.id.register_clause_polocy);


        // Only the back button and the title stay visible; the right button is removed from the
        // layout with GONE rather than just hidden.
        titleLeft.setVisibility(View.VISIBLE);
        titleRight.setVisibility(View.GONE);
        titleCenter.setVisibility(View.VISIBLE);
        titleCenter.setText(R.string.str_top_clause_title);
        titleLeft.setOnClickListener(backClickListener);

        webView.setVisibility(View.GONE);
        clauseText.setVisibility(View.VISIBLE);
        String clauseStr = readAsset("clause_policy.md");
        clauseText.setText(clauseStr);


    }

    /**
     * A tap on title_left finishes this screen and returns to the one below it; the default branch
     * ignores any other view.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    RegisterHuaWeiClauseActivity.this.finish();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy and undoes the addActivity call made in onCreate.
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

        AppConstants.resumeFlag = false;
        AppConstants.resumePendingFlag = false;

        MobclickAgent.onResume(this);
    }
}

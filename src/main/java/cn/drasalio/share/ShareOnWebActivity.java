/*
 * Hosts a server page for editing a share and turns its closing navigation into an activity
 * result. onCreate hides the action bar, then initData reads the page URL and any incoming
 * ShareInfo from the intent and loads the page. The WebViewClient sends every navigation back
 * through loadUrl, except one that starts with ACTION_CLOSE: checkShareResult parses that URL's
 * query into mShareInfo. onShareDone then returns it to the caller. Network failures and page load
 * errors finish the activity through onShareDone with no extras.
 */
package cn.drasalio.share;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.drasalio.android.common.ScWebViewActivity;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.share.ShareInfo;
import cn.drasalio.android.utils.DateUtils;
import cn.drasalio.android.utils.Encode;
import cn.drasalio.android.utils.NetworkHelpers;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;

import com.jalnedex.R;

import java.net.URI;
import java.net.URISyntaxException;

public class ShareOnWebActivity extends ScWebViewActivity {
    private static final String TAG = "ShareOnWebActivity";
    /**
     * Prefix of the URL the page navigates to when editing is done; its query string carries the
     * edited share fields.
     */
    private static final String ACTION_CLOSE = "sc://shareclosewin";
    /**
     * Extra key used both for the ShareInfo that arrives in the start intent and for the one put
     * in the result bundle.
     */
    public static final String SHARE_INFO = "share_info";

    /**
     * Starts as the caller's ShareInfo, or stays null if none was passed; checkShareResult writes
     * the parsed fields into it in place.
     */
    private ShareInfo mShareInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpWebView();
        initData();
    }

    private void setUpWebView() {
        //设置窗口选项
        getSuActionBar().setVisibility(View.GONE);
    }

    private void initData() {
        // With no network the page is never loaded; the activity closes at once with RESULT_OK and
        // no extras.
        if(!NetworkHelpers.isNetworkAvailable(this,true,true)){
            showMsgToast(getString(R.string.network_invalid));
            onShareDone(null);
            return;
        }
        Bundle bundle = getIntent().getExtras();
        // "page_url" is the key SharePublicUtil uses when it starts this activity for the web
        // editor.
        mCurrentUrl = bundle.getString("page_url");
        Log.i(TAG,mCurrentUrl);
        mShareInfo = bundle.getParcelable(SHARE_INFO);
        // mCurrentUrl is inherited from ScWebViewActivity and holds the page that is loaded first.
        loadUrl(mCurrentUrl,null);
    }

    protected Bundle checkShareResult(String url){
        Bundle bundle = new Bundle();
        // java.net.URI rejects a raw caret, so each one is replaced with Encode.encode's form of
        // it before parsing.
        if(url.contains("^")){
            url = url.replace("^", Encode.encode("^"));
        }
        Log.i(TAG,"url="+url);
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            Log.e(TAG, "meet URISyntaxException when parse a uri ", e);
            e.printStackTrace();
        }
        String queryStr ;
        if (uri != null) {
            queryStr = uri.getQuery();

        } else {
            // If the URI could not be parsed, everything after the first '?' is used as the query.
            // With no '?', indexOf gives -1, so the whole URL is used. This raw text is not
            // decoded, unlike URI.getQuery.
            queryStr = url.substring(url.indexOf('?') + 1);
        }
        Log.i(TAG,"query="+queryStr);
        if (!TextUtils.isEmpty(queryStr)) {
            String[] parameters = queryStr.split("&");
            for (String param : parameters) {
                String[] ps = param.split("=");
                // Only plain "key=value" pairs with a non-empty value are applied. A pair with no
                // '=' or with a second '=' splits into some count other than 2 and is skipped.
                if (ps.length == 2 && !TextUtils.isEmpty(ps[1])){
                    if(mShareInfo == null){
                        // A ShareInfo is created only once at least one usable pair exists, so a
                        // query with none leaves mShareInfo as it was, possibly null.
                        mShareInfo = new ShareInfo();
                    }
                    if(ps[0].equalsIgnoreCase("shareName")){
                        mShareInfo.mShareName = ps[1];
                    }
                    if(ps[0].equalsIgnoreCase("shareUrl")){
                        mShareInfo.mShareUrl = ps[1];
                    }
                    if(ps[0].equalsIgnoreCase("expires")){
                        // The expiry text is turned back into epoch milliseconds, using the same
                        // false flag that ShareSetActivity passes when it formats this field.
                        mShareInfo.mShareAuth.expires = DateUtils.formatStringDate(ps[1],false).getTime();
                    }
                    if(ps[0].equalsIgnoreCase("password")){
                        mShareInfo.mSharePass = ps[1];
                        if(TextUtils.isEmpty(mShareInfo.mSharePass)){
                            mShareInfo.mShareAuth.type = 0;
                        }else{
                            mShareInfo.mShareAuth.type = 1;
                        }
                    }
                    // Pairs are handled in query order. Type 2 is set only if no password is held
                    // when "assign" is read, so a "password" pair that comes later sets the type
                    // back to 1.
                    if(ps[0].equalsIgnoreCase("assign")){
                        boolean assign = false;
                        try {
                            assign = Boolean.parseBoolean(ps[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(assign && TextUtils.isEmpty(mShareInfo.mSharePass)){
                            mShareInfo.mShareAuth.type = 2;
                        }
                    }
                }
            }
        }
        // The result is stored even when nothing was parsed, so the caller may get a null or
        // unchanged ShareInfo.
        bundle.putParcelable(SHARE_INFO,mShareInfo);
        return bundle;
    }

    @Override
    protected WebViewClient getWebViewClient() {
        return new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                showMsgToast(getString(R.string.network_invalid));
                onShareDone(null);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG,url);
                // The close URL ends the activity instead of loading.
                if(url.startsWith(ACTION_CLOSE)){
                    Bundle result = checkShareResult(url);
                    onShareDone(result);
                }else{
                    // Any other URL is loaded again through the activity's own loadUrl. Because
                    // true is always returned, the WebView never navigates by itself.
                    loadUrl(url,null);
                }
                return true;
            }
        };
    }

    @Override
    public int getNeedServiceType() {
        return 0;
    }


    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Back;
    }

    /**
     * Always reports RESULT_OK. Failure paths pass null, so the caller can tell them apart only by
     * the missing extras.
     */
    protected void onShareDone(Bundle bundle){
        Intent intent = new Intent();
        if(bundle != null){
            intent.putExtras(bundle);
        }
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is swallowed, and a toast tells the user to leave with the
        // top-left back button.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
            showMsgToast("请点击左上角返回键退出");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onHandleLeftActionBarItemClick(int itemId) {
        return false;
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        return false;
    }
}

/*
 * Shows an online preview of a file in a web view. Once the view service connects, it requests a
 * document URL for the file named by the intent extras and loads it. Intent extras can turn off
 * long-press copying and the action-bar button that opens the current URL in an external browser;
 * both are allowed by default. mCurrentUrl is inherited from the base web view activity; the URL
 * callback sets it and the browser button reads it.
 */
package cn.drasalio.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebViewClient;

import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.common.ScWebViewActivity;
import cn.drasalio.android.util.ResUtil;
import cn.drasalio.android.utils.FileNameUtil;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.NormalActionBarItem;

import com.jalnedex.R;

import java.util.Locale;

public class ViewDocumentActivity extends ScWebViewActivity{

    private final static String TAG = "ViewDocumentActivity";

    private boolean isBrowserAllowCopy = true;
    private boolean isBrowserAllowOpenInOutBrowser = true;

    /**
     * Item id for the open-in-browser button, matched in onHandleActionBarItemClick.
     */
    private final static int BAR_ITEM_OPEN_IN_BROWSER = 1000;


    /**
     * The item is added only when opening outside is allowed. With allow_out_open false, no item
     * has this id and the click branch never runs.
     */
    private void initUIView() {
        ActionBar myActionBar = getSuActionBar();
        if (isBrowserAllowOpenInOutBrowser) {
            NormalActionBarItem normalActionBarItem = myActionBar
                    .newActionBarItem(NormalActionBarItem.class);
            normalActionBarItem.setDrawable(ResUtil.getDrawable(this,
                    R.drawable.yun_gd_action_bar_open));
            this.addActionBarItem(normalActionBarItem,
                    BAR_ITEM_OPEN_IN_BROWSER);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent recvIntent = getIntent();
        //是否允许复制,如果没有设置的话,默认可以复制 allow_copy
        if (recvIntent.getExtras().containsKey("allow_copy")) {
            isBrowserAllowCopy = recvIntent.getExtras().getBoolean("allow_copy");
        }
        //是否允许第三方应用打开 allow_out_open
        if (recvIntent.getExtras().containsKey("allow_out_open")) {
            isBrowserAllowOpenInOutBrowser = recvIntent.getExtras().getBoolean("allow_out_open");
        }

        // Called after the extras are read, because it depends on isBrowserAllowOpenInOutBrowser.
        initUIView();


        // Returning true consumes the long press, so the web view's default long-press handling is
        // skipped when copying is not allowed.
        mWebPage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return !isBrowserAllowCopy;
            }
        });
    }

    @Override
    public int getNeedServiceType() {
        return VIEW_SERVICE;
    }

    @Override
    public boolean onHandleLeftActionBarItemClick(int _position) {
        finish();
        return false;
    }

    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Back;
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem _actionBarItem,
                                              int _position) {
        // Opens mCurrentUrl with a VIEW intent in the browsable category, passing this package as
        // the browser application id. If no activity can handle it, the exception is swallowed and
        // false is returned. An empty or null URL shows a toast instead.
        if (_actionBarItem.getItemId() == BAR_ITEM_OPEN_IN_BROWSER) {
            if (null != this.mCurrentUrl && !"".equals(mCurrentUrl)) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse(mCurrentUrl));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.putExtra("com.android.browser.application_id",
                            getPackageName());
                    startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                }
            } else {
                showMsgToast(getString(R.string.open_url_unavailable));
            }
        }
        return false;
    }

    @Override
    protected WebViewClient getWebViewClient() {
        return new WebViewClient();
    }

    @Override
    protected void onServiceConnected(int _serviceType) {
        // Loading starts only for the view service and only when current_fid is present. The gid
        // and name come from the same extras, and the lower-cased extension of the name goes with
        // the request.
        if (_serviceType == VIEW_SERVICE) {
            Intent recvIntent = getIntent();
            if (recvIntent.getExtras().containsKey("current_fid")) {
                long fid = recvIntent.getExtras().getLong("current_fid");
                long gid = recvIntent.getExtras().getLong("current_gid");
                String filename = recvIntent.getExtras()
                        .getString("current_name");

                String exname = FileNameUtil.getExtFromFilename(filename)
                        .toLowerCase(Locale.getDefault());
                this.setTitle(filename);
                getDocViewUrl(gid, fid, exname);
            }
        }
    }

    public void getDocViewUrl(long gid, long fid, String exname) {
        try {
            mViewService.getWebDocUrl(getCurrentAccount(), gid, fid, exname, "Android", new BasicCallback(this) {

                @Override
                protected void updateUI(Result result) {
                    // A result that arrives while the activity is finishing is ignored.
                    if (ViewDocumentActivity.this.isFinishing())
                        return;

                    boolean opened = false;
                    if (result != null && result.isSuccess() && result.getResult() != null) {
                        Bundle infoBundle = (Bundle)result.getResult();
                        mCurrentUrl = infoBundle.getString("url");
                        if (!TextUtils.isEmpty(mCurrentUrl)) {
                            opened = true;
                            loadUrl(mCurrentUrl, null);
                        }
                    }

                    // An error result, a missing bundle or an empty url all show a toast and close
                    // the screen instead of leaving a blank page.
                    if (!opened) {
                        showMsgToast(getString(R.string.web_open_file_failed));
                        finish();
                    }
                }
            }, null);
        } catch (Exception e) {
            // If the request cannot be made, the error is only logged and the web view stays
            // unloaded.
            cn.drasalio.android.log.Log.e(TAG, "open document view failed", e);
        }
    }
}

/*
 * Shows a web page whose address comes from the "page_url" intent extra and intercepts navigation
 * inside it. Links starting with the close prefix finish the activity, links with the preview
 * prefix open a file, and all other links are loaded through the base activity's loadUrl. Preview
 * links carry the file's identifiers in their query string; the file details are fetched
 * asynchronously through mActionService, and only a non-folder is handed to FileManager to view. A
 * load error shows a toast and closes the page.
 */
package cn.drasalio.message;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.common.ScWebViewActivity;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filebrowser.FileManager;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.util.ScWebUtil;

import com.alibaba.fastjson.JSONException;
import com.jalnedex.R;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class MessageCenterOnWebActivity extends ScWebViewActivity {

    protected static final String TAG = "MsgOnWebActivity";
    /**
     * Matched with startsWith, so anything after these prefixes, such as a query string, is
     * allowed.
     */
    protected static final String CLOSE_ACTION = "sc://messageclosewin";
    protected static final String PREVIEW_ACTION = "sc://preview";

    @Override
    public int getNeedServiceType() {
        // Requests both services because doPreviewFile uses mActionService together with the
        // current account.
        return ACCOUNT_SERVICE | ACTION_SERVICE;
    }

    @Override
    protected WebViewClient getWebViewClient() {
        return new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "url=" + url);
                if (url.startsWith(CLOSE_ACTION)) {
                    MessageCenterOnWebActivity.this.finish();
                }
                else if (url.startsWith(PREVIEW_ACTION)) {
                    doPreviewFile(url);
                }
                else {
                    loadUrl(url, null);
                }
                // Always returns true, so the WebView never navigates on its own and every load
                // goes through the branches above.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showMsgToast(getString(R.string.msg_list_failed));
                // Any load error closes the whole activity rather than leaving a blank page.
                finish();
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored in mCurrentUrl before the first load; if the extra is absent the value is null.
        mCurrentUrl = getIntent().getStringExtra("page_url");
        Log.i(TAG, "mCurrentUrl=" + mCurrentUrl);
        loadUrl(mCurrentUrl, null);
    }

    private void doPreviewFile(String url) {
        try {
            URI uri = new URI(url);
            String query = uri.getRawQuery();
            Log.i(TAG, "query=" + query);
            if (!TextUtils.isEmpty(query)) {
                Map<String, String[]> parameters = new HashMap<>();
                ScWebUtil.parseParameters(parameters, query, "UTF-8");
                final String fid = parameters.get("fid")[0];
                String gid = parameters.get("gid")[0];
                String filename = parameters.get("filename")[0];
                String dirPath = parameters.get("path")[0];
                Log.i(TAG, "fid=" + fid);
                Log.i(TAG, "gid=" + gid);
                // The lookup is asynchronous, and updateUI runs later in BasicCallback with the
                // result.
                mActionService.getFileInfoByFid(getCurrentAccount(), Long.parseLong(gid), Long.parseLong(fid), new BasicCallback<FileInfo>(this) {
                    @Override
                    protected void updateUI(Result<FileInfo> result) {
                        FileInfo fileInfo = result.getResult();
                        if (fileInfo == null) {
                            showMsgToast(getString(R.string.file_not_exists));
                        } else {
                            // Folders cannot be previewed, so they only produce a toast.
                            if (!FileInfo.isFolder(fileInfo.attr)) {
                                FileManager.viewFile(fileInfo, MessageCenterOnWebActivity.this);
                            } else {
                                showMsgToast(getString(R.string.file_not_support_view_online));
                            }
                        }
                    }
                });
            }

        }
        catch (RemoteException | URISyntaxException | JSONException e){
            showMsgToast(getString(R.string.file_preview) + ": " + getString(R.string.failed));
            Log.e(TAG, "meet exception when doPreviewFile(String url)", e);
        }

    }
}

/*
 * Lists the current account's share links and lets the user send, delete or open each one. Loading
 * and navigation go through mHandler on the main thread. MSG_LOAD_SHARE_FILES fetches the list
 * from the share service, MSG_PRE_SHARE_INFO looks up the shared file, and MSG_PRE_SHARE_INFO_DONE
 * opens the web page for the share. Tapping a row stores it in mCurrentSelect, and the option
 * dialog, the delete confirmation and the view path all read it later, so it must stay set until
 * they finish. ShareManagerAdapter draws rows from the list that refresh fills.
 */
package cn.drasalio.share;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.common.ScListActivity;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.share.ShareInfo;
import cn.drasalio.android.util.ScWebUtil;
import cn.drasalio.android.utils.NetworkHelpers;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.CustomDialog;

import com.jalnedex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShareManagerActivity extends ScListActivity<ShareInfo> implements View.OnClickListener {
    public static String TAG = "ShareManagerActivity";
    private View mEmptyView;
    private ShareManagerAdapter mShareAdapter;
    /**
     * Built on the first row tap and reused after that; its buttons send their clicks to onClick
     * here.
     */
    CustomDialog mShareOptMenu;

    /**
     * Delay in milliseconds before each list reload, used after create, resume and a successful
     * delete.
     */
    private static final long MSG_LOAD_SHARE_LINK_DELAY = 300;
    private static final int MSG_LOAD_SHARE_FILES = 100;
    private static final int MSG_PRE_SHARE_INFO = 200;
    private static final int MSG_PRE_SHARE_INFO_DONE = 201;

    @Override
    public int getNeedServiceType() {
        // Bitwise OR of the service flags this screen asks the parent to connect; mShareService
        // and mActionService are called below.
        return ACCOUNT_SERVICE | ACTION_SERVICE | SHARE_SERVICE;
    }

    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Back;
    }

    @Override
    public int getContentViewID() {
        return R.layout.yun_activity_file_manager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUIView must run before refreshUIView, because the queued load ends in refresh, which
        // uses mEmptyView and mShareAdapter.
        this.initUIView();
        refreshUIView();
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        return false;
    }

    @Override
    public boolean onHandleLeftActionBarItemClick(int position) {
        onBackPressed();
        return true;
    }

    @Override
    protected void onMultiSelectItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onNormalItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Saved before the dialog opens because the button handlers act on mCurrentSelect, not on
        // a list position.
        mCurrentSelect = (ShareInfo) parent.getItemAtPosition(position);
        if (mShareOptMenu == null) {
            View container = View.inflate(this, R.layout.yun_dialog_share_opt_menu, null);
            Button btn_view = (Button) container.findViewById(R.id.btn_share_view);
            Button btn_delete = (Button) container.findViewById(R.id.btn_share_delete);
            Button btn_share = (Button) container.findViewById(R.id.btn_share_share);

            btn_view.setOnClickListener(this);
            btn_delete.setOnClickListener(this);
            btn_share.setOnClickListener(this);

            mShareOptMenu = new CustomDialog.Builder(this)
                    .setTitle(R.string.link_open_opt)
                    .setContentView(container)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .create();
        }
        mShareOptMenu.show();
    }

    protected boolean onNormalItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    private void refreshUIView() {
        setTitle(getString(R.string.title_share_manager));
        // Posts the load instead of calling it, so it runs 300 ms later on the main thread through
        // mHandler.
        mHandler.sendEmptyMessageDelayed(MSG_LOAD_SHARE_FILES, MSG_LOAD_SHARE_LINK_DELAY);
    }

    private void initUIView() {
        mEmptyView = findViewById(android.R.id.empty);
        // Shows a loading message while the list is empty; refresh replaces it with the no-links
        // text once a reply arrives.
        TextView emptytext = (TextView) (mEmptyView.findViewById(R.id.empty_message));
        emptytext.setText(getString(R.string.loading));

        mInfoList = (ListView) this.findViewById(R.id.manager_file_list);
        // The adapter gets mSelected as its backing list, so refresh changes what is shown by
        // rewriting that list and calling notifyDataSetChanged.
        mShareAdapter = new ShareManagerAdapter(this, mSelected);
        mInfoList.setAdapter(mShareAdapter);
        mInfoList.setEmptyView(mEmptyView);
        mInfoList.setOnItemClickListener(this);
    }

    private void loadShareFiles(int start, int limit) {
        // With no network the request is skipped and a toast is shown, and the list keeps its
        // previous contents.
        if (!NetworkHelpers.isNetworkAvailable(this)) {
            this.showMsgToast(getString(R.string.network_invalid));

            return;
        }
        try {
            // Start and limit arrive from the handler as 0 and 0. On success the reply goes to
            // load; otherwise it goes to the shared handleActionResult path.
            mShareService.getShareList(getCurrentAccount(), 0, 0, start, limit, new BasicCallback(this) {
                @Override
                protected void updateUI(Result result) {
                    if (result.isSuccess()) {
                        load(result);
                    } else {
                        handleActionResult(result);
                    }
                }

            });
        } catch (RemoteException e) {
            handleActionException(e);
            e.printStackTrace();
        }
    }

    private void refresh(ArrayList<ShareInfo> shares) {
        // Clears and refills the list in place. A null list leaves it empty, which makes the
        // ListView show the empty view.
        clearSelected();
        if (shares != null) {
            getSelected().addAll(shares);
        }

        TextView emptytext = (TextView) (mEmptyView.findViewById(R.id.empty_message));
        emptytext.setText(R.string.link_list_null);
        mShareAdapter.notifyDataSetChanged();
    }

    public void load(Result result) {
        Bundle bundle = (Bundle) result.getResult();
        // The reply bundle holds the shares under the "files" key. runOnUiThread runs refresh at
        // once when already on the UI thread and posts it otherwise.
        final ArrayList<ShareInfo> shares = bundle.getParcelableArrayList("files");

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh(shares);
            }
        });
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    protected void doSendShare(ShareInfo info) {
        String afterFileName = info.mShareName;
        // Builds a plain-text message: the account and a formatted line naming the app and the
        // share, then the link URL and the password line, each on its own line.
        String text = getCurrentAccount() + " " +
                getString(R.string.download_link_completed, getString(R.string.app_name), afterFileName) + "\n" +
                info.mShareUrl + "\n" +
                getString(R.string.download_link_pass) + info.mSharePass;

        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/*");
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.choose_send_type)));
    }

    protected void doViewShare(ShareInfo shareInfo, FileInfo fileInfo) {
        Intent intent = new Intent(this, ShareOnWebActivity.class);
        // Opens the share's edit page in ShareOnWebActivity. The URL is the current host plus this
        // path, with shareId and password as query parameters; a null password becomes an empty
        // value.
        String htmlPage = "/web/wap/editShare.html";
        String url = ScWebUtil.getCurrentHost(this) + htmlPage;
        Map<String, String> params = new HashMap<String, String>();
        params.put("shareId", "" + shareInfo.mShareId);
        params.put("password", shareInfo.mSharePass == null ? "" : shareInfo.mSharePass);

        url = ScWebUtil.buildHttpGetUrl(url, params);

        intent.putExtra("page_url", url);

        startActivity(intent);
    }

    protected void doDeleteShare(ShareInfo share) {
        try {
            mShareService.deleteShare(getCurrentAccount(), share.mShareId, new BasicCallback(this) {
                @Override
                protected void updateUI(Result result) {
                    if (result.isSuccess()) {
                        showMsgToast(getString(R.string.link_delete_ok));
                        // After a successful delete the list reloads after the usual 300 ms delay,
                        // so the deleted link disappears.
                        mHandler.sendEmptyMessageDelayed(MSG_LOAD_SHARE_FILES, MSG_LOAD_SHARE_LINK_DELAY);
                    } else {
                        handleActionResult(result);
                    }
                }

            });
        } catch (RemoteException e) {
            handleActionException(e);
            e.printStackTrace();
            Log.e(TAG, e.toString(), e);
        }
    }

    private void doPreShareInfo() {
        // 获取分享对应的文件信息后再打开分享页面
        final ShareInfo share = mCurrentSelect;

        // A positive mFid starts a file lookup before the page opens. Otherwise DONE is posted at
        // once with a null FileInfo.
        if (share.mFid > 0) {
            Log.i(TAG, share.mGid + "|" + share.mFid);
            try {
                mActionService.getFileInfoByFid(getCurrentAccount(), share.mGid, share.mFid, new BasicCallback(this) {

                    @Override
                    protected void updateUI(Result result) {
                        if (result.isSuccess()) {
                            FileInfo fileInfo = (FileInfo) result.getResult();
                            // The result goes back through mHandler, so doViewShare runs on the
                            // main thread.
                            Message msg = new Message();
                            msg.what = MSG_PRE_SHARE_INFO_DONE;
                            msg.obj = fileInfo;
                            mHandler.sendMessage(msg);
                        } else {
                            showMsgToast(getString(R.string.link_file_info_get_failed));
                            handleActionResult(result);
                        }
                    }

                });
            } catch (RemoteException e) {
                handleActionException(e);
                Log.i(TAG, "meet exception when get fileinfo by fid with fid = " + share.mFid);
                e.printStackTrace();
            }
        } else {
            Message msg = new Message();
            msg.what = MSG_PRE_SHARE_INFO_DONE;
            msg.obj = null;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mHandler.sendEmptyMessageDelayed(MSG_LOAD_SHARE_FILES, MSG_LOAD_SHARE_LINK_DELAY);
    }

    @Override
    public void onClick(View v) {
        // Every option first closes the menu, which stays built and is reused on the next tap.
        if (mShareOptMenu != null) {
            mShareOptMenu.dismiss();
        }
        switch (v.getId()) {
            case R.id.btn_share_share:
                doSendShare(mCurrentSelect);
                break;
            case R.id.btn_share_delete:
                // Deletion is confirmed in a second dialog; the positive button deletes
                // mCurrentSelect as it stands when the user confirms.
                new CustomDialog.Builder(this)
                        .setTitle(R.string.delete_link)
                        .setMessage(R.string.link_delete)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                doDeleteShare(mCurrentSelect);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
            case R.id.btn_share_view:
                mHandler.sendEmptyMessage(MSG_PRE_SHARE_INFO);
                break;
        }
    }

    /**
     * Created on the activity's main thread, so all three messages are handled there. Returning
     * false lets Handler.handleMessage run as well, which does nothing on a plain Handler.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_SHARE_FILES:
                    loadShareFiles(0, 0);
                    break;
                case MSG_PRE_SHARE_INFO:
                    doPreShareInfo();
                    break;
                case MSG_PRE_SHARE_INFO_DONE: {
                    FileInfo fileInfo = (FileInfo) msg.obj;
                    // Uses mCurrentSelect as it stands when the message arrives, together with the
                    // possibly null FileInfo from doPreShareInfo.
                    doViewShare(mCurrentSelect, fileInfo);
                }
                break;
            }
            return false;
        }
    });
}

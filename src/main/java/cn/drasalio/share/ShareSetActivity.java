/*
 * Local screen for changing a share's settings, used when the web editor is not available.
 * onCreate reads the ShareInfo and FileInfo from the intent, sets up the action bar with a save
 * item, and asks the "share" EventHub for the settings fragment. The fragment works on the state
 * through the public getters and helpers: saveShareSet, cancelShare, copyUrl and backToParent.
 * Saving returns the share fields as RESULT_OK extras and finishes. Back is not handled here; it
 * dispatches a POST_SHARE_SET event instead.
 */
package cn.drasalio.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.fragment.app.FragmentTransaction;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.basic.BasicEvent;
import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.EventHub;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.share.ShareAuth;
import cn.drasalio.android.share.ShareInfo;
import cn.drasalio.android.utils.DateUtils;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.TextActionBarItem;

import com.jalnedex.R;

public class ShareSetActivity extends BasicActivity {

    /**
     * Action ids for the settings page; only ACTION_SHARE_SAVE is handled in this class.
     */
    public static final int ACTION_SHARE_PASS   = 1;
    public static final int ACTION_SHARE_EXPARE = 2;
    public static final int ACTION_SHARE_COPY   = 3;
    public static final int ACTION_SHARE_SAVE   = 4;

    private ActionBar mActionBar;
    private TextActionBarItem mCopyLinkUri;
    /**
     * Points to the same object as mShareInfo.mShareAuth, so changes made through getShareAuth are
     * seen in mShareInfo too.
     */
    private ShareAuth mShareAuth;
    private ShareInfo mShareInfo;
    private FileInfo mFileInfo;

    /**
     * Dispatches POST_SHARE_SET on the "share" hub. Any listener there decides what back does,
     * because this activity does not finish by itself.
     */
    private void handleToBack(){//如果不进行保存分享就直接回退,事件触发的回印代码
        BasicEvent event = new BasicEvent(BasicType.POST_SHARE_SET);
        EventHub.getInst("share").dispatchEvent(BasicType.POST_SHARE_SET, event);
    }

    private void initUIData(){
        Bundle bundle = getIntent().getExtras();
        mShareInfo = bundle.getParcelable("extra_share_info");
        mFileInfo = bundle.getParcelable("extra_file_info");
        mShareAuth = mShareInfo.mShareAuth;
        // The share name is replaced with the file's name, which SharePublicUtil has already set
        // to the share name before starting this screen.
        mShareInfo.mShareName = mFileInfo.name;
    }

    private void initUIView(){
        mActionBar = getSuActionBar();
        mActionBar.setTitle(getString(R.string.manager_link_set_title));
        mActionBar.setBackgroundResource(R.drawable.yun_shape_line_top_bottom_press);
        mCopyLinkUri = mActionBar.newActionBarItem(TextActionBarItem.class);
        mCopyLinkUri.setContentDescription(getString(R.string.save));
        // The text item is described as "save" and registered under ACTION_SHARE_SAVE, the id
        // checked in onHandleActionBarItemClick.
        addActionBarItem(mCopyLinkUri, ACTION_SHARE_SAVE);
    }

    //刷新设置页面,已经是将共享信息解析成fragment
    private void refreshUIView() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment is read from the event right after the dispatch returns, so a PRE_SHARE_SET
        // listener must have set event.fragment by then.
        BasicEvent event = new BasicEvent(BasicType.PRE_SHARE_SET);
        EventHub.getInst("share").dispatchEvent(BasicType.PRE_SHARE_SET, event);
        ft.replace(R.id.layout_fragment, event.fragment);
        ft.commit();
    }

    /**
     * Builds the clipboard text: account, a space, the completed sentence for shareName, then the
     * link, a new line, the password label and the password.
     */
    public String MDShareMsg(String linkUrl,String shareName,String passwd){
        StringBuilder sb = new StringBuilder();
        sb.append(getCurrentAccount()).append(" ")
                .append(getString(R.string.download_link_completed,getString(R.string.app_name),shareName))
                .append(linkUrl).append("\n")
                .append(getString(R.string.download_link_pass)).append(passwd);
        return sb.toString();
    }

    /**
     * 返回到父界面
     */
    public void backToParent(){
        finish();
    }

    public void cancelShare(String sharId,ICallback callback) throws RemoteException {
        mShareService.deleteShare(getCurrentAccount(),sharId,callback);
    }
    public void copyUrl(String url,String shareName,String passwd){
        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData =  ClipData.newPlainText("share", MDShareMsg(url,shareName,passwd));
        clipboard.setPrimaryClip(clipData);
    }

    @Override
    public int getContentViewID(){
        return R.layout.yun_activity_container;
    }
    @Override
    public int getNeedServiceType(){
        // Asks the base activity for the account, action and share services; mShareService is used
        // by cancelShare and saveShareSet.
        return ACCOUNT_SERVICE | ACTION_SERVICE | SHARE_SERVICE;
    }

    public FileInfo getFileInfo(){
        return mFileInfo;
    }

    public ShareAuth getShareAuth(){
        return mShareAuth;
    }

    @Override
    public ActionBar.Type getActionBarType(){
        return ActionBar.Type.Back;
    }

    public ShareInfo getShareInfo(){
        return mShareInfo;
    }

    /**
     * 保存设置
     */
    public void saveShareSet(String shareId,ShareAuth shareAuth,ICallback callback) throws RemoteException {
        mShareService.updateShare(getCurrentAccount(),shareId,shareAuth,callback);
    }

    @Override
    public void onBackPressed(){
        // Overridden without calling super, so the system back key does not close the activity by
        // itself.
        handleToBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        initUIData();
        initUIView();
        refreshUIView();
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        switch(item.getItemId()){

            case ACTION_SHARE_SAVE:
                // The success toast is shown before anything is sent. Saving only returns local
                // values, and the service update is left to saveShareSet.
                showMsgToast(getString(R.string.note_save_success));
                Bundle bundle = new Bundle();
                ShareInfo info = mShareInfo;
                // These keys match the pairs that ShareOnWebActivity.checkShareResult parses, so
                // both editors return fields under the same names.
                bundle.putString("shareName",info.mShareName);
                bundle.putString("shareUrl",info.mShareUrl);
                bundle.putString("expires", DateUtils.formatDateString(mShareAuth.expires,false));
                bundle.putString("password",mShareAuth.password);

                // Sets the result first and finishes second, because the result must be set before
                // finish to reach the caller.
                onShareDone(true,bundle);
                backToParent();
                break;
            default:
                break;
        }
        // Returns false even for the handled save item.
        return false;
    }

    @Override
    public boolean onHandleLeftActionBarItemClick(int position) {
        onBackPressed();
        return true;
    }


    /**
     * RESULT_OK carries the data as extras. RESULT_CANCELED is set without the intent, so no data
     * reaches the caller. The activity is not finished here.
     */
    public void onShareDone(boolean status,Bundle data){
        Intent intent = new Intent();
        if(data != null){
            intent.putExtras(data);
        }
        if(status){
            setResult(Activity.RESULT_OK,intent);
        }else{
            setResult(Activity.RESULT_CANCELED);
        }
    }

}

/*
 * Handles taps on the buttons of a share-link dialog. The constructor builds one message from the
 * current user's name, a formatted resource string holding the shared item's name, and the share
 * URL. onClick then routes by view id to one of four actions: copy the message to the clipboard,
 * send it to an external app as a friend share or as a circle share, or offer it through the
 * system chooser. The message and the ShareInfo are fixed at construction, so every button acts on
 * the same link. Both external-app sends first check that the target package is installed and
 * otherwise only show a toast.
 */
package cn.drasalio.android.filebrowser.listen;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.drasalio.android.filebrowser.activity.FileBrowserBasicActivity;
import cn.drasalio.android.share.ShareInfo;
import cn.drasalio.android.util.PathUtil;

import com.jalnedex.R;

/**
 * 类描述：分享链接对话框中的点击监听
 */
public class ShareClickListener implements View.OnClickListener {

    /**
	 * 上下文对象
	 */
    private FileBrowserBasicActivity mContext;
    /**
	 * 分享内容
	 */
    private String mLinkMsg;
    /**
	 * 分享信息对象
	 */
    private ShareInfo mShareInfo;

    /**
	 * 
	 * 构造函数
	 * 
	 * @param context 上下文对象
	 * @param shareInfo 分享信息对象
	 * @param file_or_dir_name 分享的文件或文件夹名称
	 */
    public ShareClickListener(FileBrowserBasicActivity context, ShareInfo shareInfo, String file_or_dir_name) {
        mContext = context;
        // The three parts are joined with no separator added here, so any spacing must come from
        // the open_share_text format. The string is built once, so a later change to
        // shareInfo.mShareUrl is not reflected in mLinkMsg, although the send methods read
        // mShareUrl again at send time.
        mLinkMsg = mContext.getCurrentUserInfo().getmUserName() +
        		context.getString(R.string.open_share_text, file_or_dir_name) + shareInfo.mShareUrl;
        mShareInfo = shareInfo;
    }

    /**
     * 复制连接信息
     * 
     * @param shareMsg
     *            分享的信息
     */
	private void CopyLinkInfo(String shareMsg) {
		// Writes a plain-text clip labelled "share", which replaces whatever the primary clip
		// held, then confirms with a toast.
		ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("share", shareMsg);
		clipboard.setPrimaryClip(clip);
		mContext.showMsgToast(mContext.getString(R.string.manager_copylink_success));
    }

    
    
    /**
     * 发送链接信息到海航通好友
     * 
     * @param shareMsg
     *            分享的信息
     * @param shareInfo
     *            分享信息
     */
    private void SendLinkToHnaFriend(String shareMsg,ShareInfo shareInfo){
    	// The launch happens only when the package check succeeds, because startActivity throws
    	// ActivityNotFoundException when nothing handles the action; otherwise the user just gets
    	// a fixed failure toast.
    	if(PathUtil.checkPackage(mContext, "com.hna.worklife")){
	       // The action string together with a custom-scheme data URI selects the receiving
	       // screen. This friend send differs from the circle send only in this URI, the
	       // SharePlace extra and EXTRA_TITLE, which here is the app name.
	       Intent openIntent_friend =new Intent("com.hna.worklife.activities.CustomFirstGuideActivity",Uri.parse("hna_sharetofriend://circle"));
	       openIntent_friend.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	       openIntent_friend.putExtra("ShareResource", "YUNPAN_SHARE");
	       openIntent_friend.putExtra("SharePlace","hna_sharetofriend");
	       openIntent_friend.putExtra(Intent.EXTRA_TEXT, shareMsg);
	       openIntent_friend.putExtra(Intent.EXTRA_TITLE, mContext.getString(R.string.app_name));
	       openIntent_friend.putExtra(Intent.EXTRA_SHORTCUT_ICON, "");
	       // The raw share URL travels separately in EXTRA_UID, while EXTRA_TEXT carries the full
	       // composed message.
	       openIntent_friend.putExtra(Intent.EXTRA_UID, shareInfo.mShareUrl);
	       mContext.startActivity(openIntent_friend);
	     }else{
	    	 mContext.showMsgToast("外链发送失败，海航通可能未安装");
	    }
    }


    
    
    /**
     * 发送链接信息到海航通圈子
     * 
     * @param shareMsg
     *            分享的信息
     * @param shareInfo
     *            分享信息
     */
    private void SendLinkToHnaGroup(String shareMsg,ShareInfo shareInfo){
       // This is the same package check and launch as the friend send, but with the circle URI and
       // SharePlace value, and with the message itself reused as EXTRA_TITLE.
       if(PathUtil.checkPackage(mContext, "com.hna.worklife")){
       //发送到圈子，传入一个分享界面的标识
       //其中传入的Intent，其参数含义如下：
       //Intent.EXTRA_TEXT  ------ 分享的内容
       //Intent.EXTRA_TITLE -------------  分享的标题
       //Intent.EXTRA_SHORTCUT_ICON  ------- 分享时候的ICON
       //Intent.EXTRA_UID -----分享的唯一标识，这里为分享链接
       Intent openIntent_group =new Intent("com.hna.worklife.activities.CustomFirstGuideActivity",Uri.parse("hna_sharetocircle://circle"));
       openIntent_group.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       openIntent_group.putExtra("ShareResource", "YUNPAN_SHARE");
       openIntent_group.putExtra("SharePlace","hna_sharetocircle");
       openIntent_group.putExtra(Intent.EXTRA_TEXT, shareMsg);
       openIntent_group.putExtra(Intent.EXTRA_TITLE, shareMsg);
       openIntent_group.putExtra(Intent.EXTRA_SHORTCUT_ICON, "");
       openIntent_group.putExtra(Intent.EXTRA_UID, shareInfo.mShareUrl);
       mContext.startActivity(openIntent_group);
       }else{
    	   mContext.showMsgToast("外链发送失败，海航通可能未安装");
       }
    }
    
    /**
     * 发送链接信息到其他应用中
     * 
     * @param shareMsg
     *            分享的信息
     */
    private void SendLinkToOthers(String shareMsg) {
    	Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/*");
		intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
		mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.choose_send_type)));
    }
    
    @Override
    public void onClick(View v) {
    	// Ids not listed match no case and do nothing, so the listener can also be attached to
    	// other views of the dialog.
    	switch(v.getId()){
    	case R.id.dialog_link_copy_url://复制链接
    		CopyLinkInfo(mLinkMsg);
    		break;
    	case R.id.dialog_link_other_by_chat://发送到海航通好友
    		SendLinkToHnaFriend(mLinkMsg,mShareInfo);
    		break;
    	case R.id.dialog_link_other_by_quan://发送到海航通圈子
    		SendLinkToHnaGroup(mLinkMsg,mShareInfo);
    		break;
    	case R.id.dialog_link_other_app://发送到其他应用中
    		SendLinkToOthers(mLinkMsg);
    		break;
    	}
    }
    
}

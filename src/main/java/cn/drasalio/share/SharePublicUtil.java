/*
 * Builds the text that announces a share and shows a full-screen popup for sending it.
 * showShareSendPanel puts together the share message, then asks the package manager which
 * activities accept a text ACTION_SEND. It keeps only the two target activities named by the
 * constants and stores each match as a tag on its button. One click listener handles every button.
 * It sends the message directly to a chosen app, by SMS or by mail, copies it to the clipboard,
 * deletes the share, or opens share editing. Editing opens either ShareOnWebActivity or
 * ShareSetActivity for a result, depending on a feature check.
 */
package cn.drasalio.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.config.ComContents;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filebrowser.activity.FileBrowserBasicActivity;
import cn.drasalio.android.share.ShareAuth;
import cn.drasalio.android.share.ShareInfo;
import cn.drasalio.android.util.ScWebUtil;
import cn.drasalio.android.utils.DateUtils;
import cn.drasalio.feature.Features;
import cn.drasalio.sdk.CloudhuaSDK;

import com.drasalio.client.exception.DrasalioException;
import com.jalnedex.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SharePublicUtil {
    /**
     * Package and activity name pairs used to pick exact targets out of the ACTION_SEND resolution
     * list.
     */
    public static final String TENCENT_WECHAT = "com.tencent.mm";
    public static final String TENCENT_WECHAT_SHARE_ACTIVITY = "com.tencent.mm.ui.tools.ShareImgUI";
    public static final String TENCENT_QQ = "com.tencent.mobileqq";
    public static final String TENCENT_QQ_SEND_ACTIVITY = "com.tencent.mobileqq.activity.JumpActivity";
    public static final String SINA_WEIBO = "com.sina.weibo";
    public static final String SINA_WEIBO_PUBLIC_ACTIVITY = "com.sina.weibo.composerinde.ComposerDispatchActivity";

    /**
     * Builds the bracketed rights summary shown in the panel: the password rule, a "/", the
     * preview or download right, a "/", and the days left before expiry. Type values outside 0 to
     * 4 read as "no password needed", and previewOnly values other than 1 or 2 read as both
     * rights.
     */
    private static String parseShareAuth(ShareAuth share){
        StringBuilder sb = new StringBuilder();
        switch (share.type){
            case 0:
            case 3:
                sb.append("(").append("不需要密码");
                break;
            case 1:
            case 4:
                sb.append("(").append("需要密码");
                break;
            case 2:
                sb.append("(").append("指定用户/需要密码");
                break;
            default:
                sb.append("(").append("不需要密码");
                break;

        }
        sb.append("/");
        switch (share.previewOnly){
            case 1:
                sb.append("可预览");
                break;
            case 2:
                sb.append("可下载");
                break;
            case 3:
                sb.append("可预览/可下载");
                break;
            default:
                sb.append("可预览/可下载");
                break;

        }
        sb.append("/");

        // Whole days left, found by integer division that truncates toward zero. Expiry 36 hours
        // ahead gives 129600000 / 86400000 = 1, so the text reads "1天过期". An expiry in the past
        // gives zero or a negative count.
        long canSaveTime =  (share.expires - System.currentTimeMillis())/(1000*60*60*24);
        // Locale.CHINA fixes the number formatting whatever the device locale is.
        sb.append(String.format(Locale.CHINA,"%d天过期",canSaveTime))
          .append(")");
        return sb.toString();
    }
    private static void sendMail(Context context,String msg){
        //调用系统邮件
        String body=msg;
        Intent i=new Intent(Intent.ACTION_SEND);
        // The system chooser lists the apps that accept this type. The message goes in EXTRA_TEXT
        // only, with no recipient or subject.
        i.setType("plain/text");
        i.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(i, "发送邮件"));
    }

    private static void sendSMS(Context context,String msg) {
        // The text is offered to SMS apps through the "sms_body" extra on an ACTION_VIEW intent
        // with the MMS/SMS directory type.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.putExtra("sms_body", msg);
        sendIntent.setType("vnd.android-dir/mms-sms");
        context.startActivity(Intent.createChooser(sendIntent, "发送短信"));

    }

    /**
     * Must be called with a FileBrowserBasicActivity, because the handlers use its account, share
     * service, current file and content view. shareInfo is read once here for the text, and again
     * when edit or delete is clicked.
     */
    public static void showShareSendPanel(final FileBrowserBasicActivity context, final ShareInfo shareInfo){
        final String shareName = shareInfo.mShareName;
        final String shareUrl = shareInfo.mShareUrl;
        final String limiteTime =  DateUtils.formatDateString(shareInfo.mShareAuth.expires);
        final String shareCode = shareInfo.mSharePass;

        StringBuilder sb = new StringBuilder();
        String userName = context.getCurrentAccount();
        // Message layout: account name, a space and the "download link completed" sentence with
        // the app and share name, then the URL on a new line. The password line and the expiry
        // line follow only when those values are non-empty.
        sb.append(userName).append(" ")
          .append(context.getString(R.string.download_link_completed,context.getString(R.string.app_name),shareName))
          .append("\n").append(shareUrl);
        if(!TextUtils.isEmpty(shareCode)){
            sb.append("\n").append(context.getString(R.string.download_link_pass)).append(shareCode);
        }
        if(!TextUtils.isEmpty(limiteTime)){
            sb.append("\n").append(context.getString(R.string.manager_link_limteTime))
                    .append(": ").append(limiteTime);
        }
        final String shareContent = sb.toString();

        //直接分享功能
        final boolean hasWechat;
        final boolean hasQQ;
        final ResolveInfo qqr;
        final ResolveInfo wxr;
        // This one intent is built once. Its component is set just before a direct send, so the
        // same EXTRA_TEXT goes to whichever target is clicked.
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/*");
        sendIntent.putExtra(Intent.EXTRA_TEXT,shareContent);
        ResolveInfo qq=null;
        ResolveInfo wx=null;
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(sendIntent,0);

        // Both package and class must match, ignoring case. If several entries match, the last one
        // wins. Entries from other packages are ignored.
        for(final ResolveInfo r:list){
            String packageName = r.activityInfo.packageName;
            String className = r.activityInfo.name;
            if(packageName.equalsIgnoreCase(TENCENT_QQ)){
                if(className.equalsIgnoreCase(TENCENT_QQ_SEND_ACTIVITY)){
                    qq = r;
                }
            }else if(packageName.equalsIgnoreCase(TENCENT_WECHAT)){
                if(className.equalsIgnoreCase(TENCENT_WECHAT_SHARE_ACTIVITY)){
                    wx = r;
                }
            }
        }
        hasQQ = (qq != null);
        hasWechat = (wx != null);
        // Copied into final locals so the listener can reach them, though the listener reads the
        // button tags instead.
        qqr = qq;
        wxr = wx;
        final View layout = ViewGroup.inflate(context, R.layout.yun_bar_send_share, null);
        // The popup fills the whole screen; share_bg covers the area around the buttons.
        final PopupWindow shareBottomMenu = new PopupWindow(layout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        shareBottomMenu.setAnimationStyle(android.R.anim.fade_in);
        // Being focusable lets the popup take key and touch input while it is open.
        shareBottomMenu.setFocusable(true);
        shareBottomMenu.setOutsideTouchable(true);

        View btnShareSendCancel = layout.findViewById(R.id.btn_share_send_cancel);

        View btnSendItemWechat = layout.findViewById(R.id.btn_share_item_wechat);
        View btnSendItemQQ = layout.findViewById(R.id.btn_share_item_qq);
        View btnSendItemCopy = layout.findViewById(R.id.btn_share_item_copy);
        View btnSendItemSMS = layout.findViewById(R.id.btn_share_item_sms);
        View btnSendItemMail = layout.findViewById(R.id.btn_share_item_mail);
        TextView btnSetAuthView = (TextView)layout.findViewById(R.id.btn_set_share_auth);

        TextView shareLinkTv = (TextView)layout.findViewById(R.id.txt_share_send_link);
        TextView shareRightTv = (TextView)layout.findViewById(R.id.txt_share_right);
        shareLinkTv.setText(shareUrl);
        final String authStr = parseShareAuth(shareInfo.mShareAuth);
        shareRightTv.setText(authStr);
       // A button with no matching activity keeps a null tag, which its click handler turns into a
       // "not installed" toast.
       if(hasQQ){
            btnSendItemQQ.setTag(qqr);
        }
        if(hasWechat){
            btnSendItemWechat.setTag(wxr);
        }

        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    // The cancel button deletes the share on the service, not just closes the
                    // panel. The result toast comes back through BasicCallback.updateUI.
                    case R.id.btn_share_send_cancel:
                        shareBottomMenu.dismiss();
                        try {
                            context.mShareService.deleteShare(context.getCurrentAccount(),shareInfo.mShareId,new BasicCallback(context){
                                @Override
                                protected void updateUI(Result mResult) {
                                    if(mResult.isSuccess()){
                                        context.showMsgToast("链接已删除");
                                    }else{
                                        context.showMsgToast(String.format("链接删除删除失败 %s", DrasalioException.getErrorText(mResult.getError())));
                                    }
                                }
                            });
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.btn_share_item_wechat:
                        // Reads the ResolveInfo stored on the button to aim sendIntent at that
                        // exact activity, skipping the system chooser.
                        ResolveInfo ri = (ResolveInfo)v.getTag();
                        if(ri != null){
                            shareBottomMenu.dismiss();
                            sendIntent.setComponent(new ComponentName(ri.activityInfo.packageName,ri.activityInfo.name));
                            context.startActivity(sendIntent);
                        }else{
                            context.showMsgToast("没有安装微信");
                        }
                        break;
                    case R.id.btn_share_item_qq:
                        ResolveInfo ri1 = (ResolveInfo)v.getTag();
                        if(ri1 != null){
                            shareBottomMenu.dismiss();
                            sendIntent.setComponent(new ComponentName(ri1.activityInfo.packageName,ri1.activityInfo.name));
                            context.startActivity(sendIntent);
                        }else{
                            context.showMsgToast("没有安装QQ");
                        }
                        break;
                    case R.id.btn_share_item_copy:
                        // Copies the full share message, not only the URL, under the label
                        // "share_msg".
                        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData data = ClipData.newPlainText("share_msg",shareContent);
                        cm.setPrimaryClip(data);
                        context.showMsgToast(context.getString(R.string.manager_copylink_success));
                        shareBottomMenu.dismiss();
                        break;
                    case R.id.btn_share_item_sms:
                        shareBottomMenu.dismiss();
                        sendSMS(context,shareContent);
                        break;
                    case R.id.btn_share_item_mail:
                        shareBottomMenu.dismiss();
                        sendMail(context,shareContent);
                        break;
                    case R.id.btn_set_share_auth:
                        shareBottomMenu.dismiss();
                        // If the feature check throws, it counts as unsupported and the local
                        // settings screen is used instead.
                        boolean isSupportWebShare = false;
                        try {
                            isSupportWebShare = CloudhuaSDK.checkIsSupportFeatures(Features.webShare.name());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent = null;
                        if (isSupportWebShare) {
                            intent = new Intent(context,ShareOnWebActivity.class);
                            // The web editor gets shareId and password as GET parameters.
                            // ShareOnWebActivity reads the URL back from "page_url" and the
                            // ShareInfo from SHARE_INFO.
                            String  url = ScWebUtil.getCurrentHost(context)+"/web/wap/editShare.html";
                            Map params = new HashMap();
                            params.put("shareId",""+shareInfo.mShareId);
                            // A null password is sent as an empty string.
                            params.put("password",shareInfo.mSharePass == null ? "" : shareInfo.mSharePass);
                            url = ScWebUtil.buildHttpGetUrl(url,params);
                            intent.putExtra("page_url",url);
                            intent.putExtra(ShareOnWebActivity.SHARE_INFO,shareInfo);
                        }else{
                            // ShareSetActivity expects both "extra_share_info" and
                            // "extra_file_info". The activity's current file object is changed in
                            // place so that its name matches the share name.
                            intent = new Intent(context, ShareSetActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("extra_share_info", shareInfo);
                            FileInfo fileInfo = context.mCurrentSFileInfo;
                            fileInfo.name = shareInfo.mShareName;
                            bundle.putParcelable("extra_file_info", fileInfo);
                            intent.putExtras(bundle);
                        }
                        // Both editors report back to this activity under SHARE_FILE_REQUEST_CODE,
                        // so the handling of the result there covers both.
                        context.startActivityForResult(intent, ComContents.SHARE_FILE_REQUEST_CODE);
                        break;
                }
            }

        };
        btnSendItemWechat.setOnClickListener(l);
        btnSendItemQQ.setOnClickListener(l);
        btnSendItemCopy.setOnClickListener(l);
        btnSendItemSMS.setOnClickListener(l);
        btnSendItemMail.setOnClickListener(l);
        btnSetAuthView.setOnClickListener(l);
        btnShareSendCancel.setOnClickListener(l);
        // Shown only after every listener is set, anchored at the bottom centre of the activity's
        // content view.
        shareBottomMenu.showAtLocation(context.getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        View background = layout.findViewById(R.id.share_bg);
        // Any touch on the background copies the message and closes the panel. Returning false
        // lets the touch pass on to other handlers.
        background.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data = ClipData.newPlainText("share_msg",shareContent);
                cm.setPrimaryClip(data);
                context.showMsgToast(context.getString(R.string.manager_copylink_success));
                shareBottomMenu.dismiss();
                return false;
            }
        });
    }
}

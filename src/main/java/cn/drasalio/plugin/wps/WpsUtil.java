/*
 * Opens a local document in the first installed office app from a fixed list of package names,
 * using an explicit intent that carries a bundle of option extras, and falls back to a generic
 * file viewer when none is installed. Before launching, openByWps may copy the file to a temp path
 * and pick a MIME type from its offline name. It then deletes any leftover installer APK at the
 * path from getWpsTempPath. installWps writes that same path: it copies the bundled APK from
 * assets to the SD card and starts the package installer. showConfirmInstallWpsDlg asks the user
 * before calling installWps.
 */
package cn.drasalio.plugin.wps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.Toast;

import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.offline.OfflineFileUtil;
import cn.drasalio.android.util.IntentBuilder;
import cn.drasalio.android.util.MimeUtils;
import cn.drasalio.android.util.PathUtil;
import cn.drasalio.android.util.PropertyUtil;
import cn.drasalio.android.utils.FileNameUtil;
import cn.drasalio.android.utils.FileUtils;
import cn.drasalio.android.utils.SDCardUtil;
import cn.drasalio.widget.CustomDialog;

import com.jalnedex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class WpsUtil {
    private static final String TAG = "WpsUtil";

    private static final String WPS_APK_PATH = "wps/wpsoffice.apk";

    private static final String WPS_MD5_PATH = "wps/wpsmd5.properties";

    /**
     * Delegates to PathUtil; openByWps uses it to test each candidate package in turn.
     */
    public static boolean checkPackage(Context context, String packageName) {
        return PathUtil.checkPackage(context, packageName);
    }

    /**
     * The file name is the "md5" property from WPS_MD5_PATH plus ".apk", under the SD directory
     * and the space_name folder; for an md5 value "abc" the result is <sd>/<space_name>/abc.apk.
     * installWps writes this path and openByWps deletes it, so both must build it the same way.
     */
    private static String getWpsTempPath(Context ctx) throws IOException{
        Properties properties = PropertyUtil.loadProperties(ctx, WPS_MD5_PATH);
        String md5 = properties.getProperty("md5", "");
        return SDCardUtil.getSdDirectory() + File.separator + ctx.getString(R.string.space_name) + File.separator + md5
                + ".apk";
    }

    private static void installWps(final Context context) {
        // Without a ready SD card there is nowhere to write the APK, so the user only gets a
        // toast.
        if (!SDCardUtil.isSDCardReady()) {
            Toast.makeText(context, context.getString(R.string.sdcard_invalid), Toast.LENGTH_SHORT).show();
            return;
        }
        Log.i(TAG, "installWps");
        // The HandlerThread gives the handler a looper off the main thread; message 1 starts the
        // copy and message 2 reports a failure.
        HandlerThread thread = new HandlerThread("installWps");
        thread.start();
        Handler handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 1.复制到本地
                    case 1:
                        // The copy runs on its own thread, so the handler's looper stays free to
                        // receive message 2 posted from the catch block.
                        new Thread() {
                            @Override
                            public void run() {
                                AssetManager assetManager = context.getAssets();
                                InputStream is = null;
                                FileOutputStream os = null;
                                try {
                                    // SD卡目录下的apk路径
                                    String targetPath = getWpsTempPath(context);
                                    Log.i(TAG, targetPath);
                                    File targetFile = new File(targetPath);
                                    // 设置文件权限
                                    targetFile.setExecutable(true);
                                    targetFile.setReadable(true);
                                    targetFile.setWritable(true);

                                    // An old APK at the same path is removed so the copy starts
                                    // from an empty file.
                                    if (targetFile.exists()) {
                                        targetFile.delete();
                                    }

                                    // 拷贝apk到SD卡目录
                                    is = assetManager.open(WPS_APK_PATH);
                                    os = new FileOutputStream(targetFile);
                                    // The loop uses a 1 MiB buffer and stops once read returns
                                    // zero or less, which includes -1 at end of stream.
                                    byte[] buffer = new byte[1024 * 1024];
                                    int read = 0;
                                    while ((read = is.read(buffer)) > 0) {
                                        Log.i(TAG, "" + read);
                                        os.write(buffer, 0, read);
                                    }

                                    // Both streams are closed before the installer intent is
                                    // built, so the APK is fully written when the installer reads
                                    // it.
                                    is.close();
                                    os.flush();
                                    os.close();

                                    // 安装
                                    Intent intent = IntentBuilder.buildFileIntent(context, targetFile,
                                            "application/vnd.android.package-archive");

                                    // FLAG_ACTIVITY_NEW_TASK is needed because the context passed
                                    // in may not be an Activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction(Intent.ACTION_VIEW);
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    // Any failure, such as a missing asset or a write error, posts
                                    // message 2, which shows the apk_not_found toast.
                                    sendEmptyMessage(2);
                                    e.printStackTrace();
                                }
                                super.run();
                            }
                        }.start();

                        break;

                    // 2.没找到安装包
                    case 2:
                        Toast.makeText(context, R.string.apk_not_found, Toast.LENGTH_SHORT).show();
                        break;
                }

                super.handleMessage(msg);
            };
        };

        handler.sendEmptyMessage(1);
    }

    /**
     * Returns false when no listed package is installed (the generic viewer is used), when the
     * file is missing, when the copy fails, or when the activity is not found. Otherwise it
     * returns true, even if deleting the installer APK afterwards throws.
     */
    public static boolean openByWps(BasicActivity mContext, String fullPath, String nickname,
            String documentId, String openFilter) {
        // Only "Normal" mode first broadcasts the caller's package name and the file path on the
        // "optional.file.path.action" action.
        if (openFilter.equals("Normal"))
        {
            Intent iSavePathBroadcast = new Intent();
            Bundle bSavePathBundle = new Bundle();
            bSavePathBundle.putString("ThirdPackage", mContext.getPackageName());
            bSavePathBundle.putString("optionalFilePath", fullPath);
            iSavePathBroadcast.putExtras(bSavePathBundle);
            iSavePathBroadcast.setAction("optional.file.path.action");
            mContext.sendBroadcast(iSavePathBroadcast);
            Log.i(TAG, "sendBroadcast Completely!");
        }

        // These extras set the open mode, ask for save and close broadcasts, and pass the caller's
        // package and the user name.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("OpenMode", openFilter);
        bundle.putBoolean("SendSaveBroad", true);
        bundle.putBoolean("SendCloseBroad", true);
        bundle.putBoolean("ClearBuffer", true);
        bundle.putBoolean("ClearTrace", true);
        bundle.putBoolean("ClearFile", false);
        bundle.putBoolean("AutoJump", false);
        bundle.putString("ThirdPackage", mContext.getPackageName());
        bundle.putBoolean("CacheFileInvisible", true);
        bundle.putBoolean("EnterReviseMode", false);
        bundle.putString("UserName", nickname);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String packageName = "";
        // Packages are checked in this fixed order and the first installed one wins, so several
        // installed variants still give one predictable target.
        if (checkPackage(mContext, "com.kingsoft.moffice_pro_hw"))
            packageName = "com.kingsoft.moffice_pro_hw";
        else if (checkPackage(mContext, "cn.wps.moffice_ent"))
            packageName = "cn.wps.moffice_ent";
        else if (checkPackage(mContext, "cn.wps.moffice"))
            packageName = "cn.wps.moffice";
        else if (checkPackage(mContext, "cn.wps.moffice_eng"))
            packageName = "cn.wps.moffice_eng";
        else if (checkPackage(mContext, "com.kingsoft.moffice_ent"))
            packageName = "com.kingsoft.moffice_ent";
        else if (checkPackage(mContext, "com.kingsoft.moffice_pro"))
            packageName = "com.kingsoft.moffice_pro";
        else {
            // No supported package is installed, so the file goes to the generic viewer and false
            // tells the caller the option extras were not used.
            IntentBuilder.viewFile(mContext, fullPath);
            return false;
        }

        intent.setClassName(packageName, "cn.wps.moffice.documentmanager.PreStartActivity2");
        File file = new File(fullPath);
        // The check comes after package selection, so a missing file is reported only when an app
        // is available.
        if (!file.exists())
        {
            mContext.showMsgToast(mContext.getString(R.string.file_not_exists));
            return false;
        }
        // The offline name is compared to the on-disk name ignoring case; when they match, the
        // intent gets a null type.
        String offlineFileName = OfflineFileUtil.getOfflineFileName(mContext, file);
        intent.putExtras(bundle);
        Intent fileIntent;
        if (offlineFileName.equalsIgnoreCase(file.getName()))
        {
            fileIntent = IntentBuilder.buildFileIntent(intent, mContext, file, null);
        }else {
            // When the names differ, the MIME type comes from the offline name's extension; for a
            // stored file "a1b2" with offline name "report.docx", ext is "docx" and newPath is
            // <temp root>/a1b2.docx.
            String ext = FileNameUtil.getExtFromFilename(offlineFileName);
            String type = MimeUtils.guessMimeTypeFromExtension(ext);
            String newPath = PathUtil.getInstance().getTempRootPath(nickname)
                    + "/" + file.getName() + "." + ext;
            // In "ReadOnly" mode the copy is skipped. In other modes an old copy is deleted (a
            // failed delete is only logged) and a failed copy aborts with false.
            if (!openFilter.equalsIgnoreCase("ReadOnly"))
            {
                File newFile = new File(newPath);
                if (newFile.exists()) {
                    if (!newFile.delete())
                    {
                        Log.i(TAG, "delete failed");
                    }
                }
                if (!FileUtils.copyFiles(file, newFile))
                {
                    Log.i(TAG, "copy failed");
                    return false;
                }
            }
            fileIntent = IntentBuilder.buildFileIntent(intent, mContext, file, type);
        }
        try {
            // The installer APK is deleted only after the document activity has been started.
            mContext.startActivity(fileIntent);
            File wpsTempFile = new File(WpsUtil.getWpsTempPath(mContext));
            if(wpsTempFile.exists()){
                wpsTempFile.delete();
            }
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * 提示安装wps
     */
    private static void showConfirmInstallWpsDlg(final Context mContext) {
        // Confirm calls installWps; the cancel button has no listener, so it only closes the
        // dialog.
        new CustomDialog.Builder(mContext).setTitle(R.string.wps_not_find)
                .setMessage(R.string.wps_install_confirm)
                .setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        installWps(mContext);
                    }
                }).setNegativeButton(mContext.getString(R.string.cancel), null).show();
    }

}

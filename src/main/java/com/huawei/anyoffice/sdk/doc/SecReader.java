package com.huawei.anyoffice.sdk.doc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.huawei.anyoffice.sdk.app.AppManager;
import com.huawei.anyoffice.sdk.doc.impl.SecReaderImpl;
import com.huawei.anyoffice.sdk.exception.NoRMSAppFoundException;
import com.huawei.anyoffice.sdk.exception.NoWPSAppFoundException;
import com.huawei.anyoffice.sdk.log.Log;

import java.util.List;

/**
 * 
 * <API for secure Document>
 * 
 */
public class SecReader
{
    public static final String TAG = "SecReader";
    
    public static final String SDK_INTENTTYPE_OPENDOC = "anyofficeSecReaderOpenDoc";
    
    public static final String USER_NAME = "username";
    
    /** anyoffice MIME document type */
    public static final String SDK_MIMETYPE_DOCUMENT = "application/anyoffice-document";
    
    /** anyoffice MIME image type */
    public static final String SDK_MIMETYPE_IMAGE = "application/anyoffice-image";
    
    /** anyoffice MIME multimeida type */
    public static final String SDK_MIMETYPE_MULTIMEDIA = "application/anyoffice-multimedia";
    
    /** anyoffice MIME compressed type */
    public static final String SDK_MIMETYPE_COMPRESSED = "application/anyoffice-compressed";
    
    /**
     * Get userName from Intent
     * 
     * @param intent OpienDocIntent
     * @return userName
     */
    public String getUserName(Intent intent)
    {
        // Every call goes through the shared implementation returned by asInterface, so these
        // instance methods keep no state of their own.
        return SecReaderImpl.asInterface().getUserName(intent);
    }
    
    /**
     * 
     * setRecommendedApp
     * 
     */
    public boolean setRecommendedApp(String packageName, String appName)
    {
        return SecReaderImpl.asInterface().setRecommendedApp(packageName, appName);
    }
    
    /**
     * Set recommended app
     * 
     * @param packageName Recommended Package Name
     * @param appName Recommended App Name
     * @param miniVersionName Recommended APP Mini VersionName
     * @return boolean true if success
     */
    public boolean setRecommendedApp(String packageName, String appName, String miniVersionName)
    {
        // Logs the names only; the minimum version is passed on but not logged.
        Log.i(TAG, "SecReader -> setRecommendedApp packageName:" + packageName + ", appName:" + appName);
        return SecReaderImpl.asInterface().setRecommendedApp(packageName, appName, miniVersionName);
    }
    
    /**
     * Set recommended app
     * 
     * @param packageName Recommended Package Name
     * @param appName Recommended App Name
     * @param miniVersionName Recommended APP Mini VersionName
     * @param mimeType :Anyoffice MIME type(document/image/multimedia/compressed)
     * @return boolean true if success
     */
    public boolean setRecommendedApp(String packageName, String appName, String miniVersionName, String mimeType)
    {
        // The MIME type is not logged, only names and minimum version.
        Log.i(TAG, "SecReader -> setRecommendedApp packageName:" + packageName + ", appName:" + appName
                + ", miniVersionName:" + miniVersionName);
        return SecReaderImpl.asInterface().setRecommendedApp(packageName, appName, miniVersionName, mimeType);
    }
    
    /**
     * Open a document through the SDK.
     * 
     * @param context Context
     * @param filePath Document path
     * @param packageName Package name
     * @param openMode Open mode
     * @return boolean true if open document success;false if open document
     *         failed
     */
    public boolean openDocWithSDK(Context context, String filePath, String packageName, String openMode)
    {
        /** log for debug */
        Log.i(TAG, "SecReader -> openDocWithSDK start");
        // The path is written to the log in full, so paths end up in log output.
        Log.i(TAG, "SecReader -> openDocWithSDK input filePath:" + filePath + ", packageName:" + packageName);
        
        /** 
         * Create option obj, set option value and 
         * let Impl open the document
         */
        OpenDocOption option = new OpenDocOption();
        option.setContext(context);
        option.setFilePath(filePath);
        option.setPackageName(packageName);
        option.setOpenMode(openMode);
        
        // Context, path, package and mode are set; extras stay null on this route.
        return SecReaderImpl.asInterface().openDocWithSDK(option);
    }
    
    /**
     * 
     * openDocWithSDK
     * 
     * @return boolean
     * @param option
     */
    public boolean openDocWithSDK(OpenDocOption option)
    {
        /** if option is null,return */
        if (null == option)
        {
            // Only a null option is caught here; null fields inside it go on to the
            // implementation.
            Log.e(TAG, "SecReader opendoc param option is null");
            return false;
        }
        
        /** directly call Impl to process open document process */
        return SecReaderImpl.asInterface().openDocWithSDK(option);
    }
    
    /**
     * 使用WPS打开文档
     * 
     * @param context Context
     * @param file Document path
     * @param userName UserName
     * @param openMode Open mode
     * @return boolean true if WPS was started
     * @throws NoWPSAppFoundException WPS not installed
     */
    public static boolean openDocWithWPS(Context context, String file, String userName, String openMode)
            throws NoWPSAppFoundException
    {
        // WPS install is checked first, so a missing app throws even for a file that is not an
        // office file.
        DocUtil util = new DocUtil();
        
        /**
         * 如果没安装，抛出NoWPSAppFoundException。
         */
        if (!util.chechIsInstallWps(context))
        {
            // Checked exception, so callers must handle it rather than read a false return.
            throw new NoWPSAppFoundException();
        }
        else
        {
            
            /**
             * 如果文件为非办公类文件，提示文件类型错误。
             */
            if (util.checkIsOfficeFile(file))
            {
                /**
                 * 否则打开WPS成功返回true，失败返回false；
                 */
                return util.startWps(context, file, userName, openMode);
                
            }
            else
            {
                // The message says picture, but this branch is taken for any file the office check
                // rejects.
                Log.e("svnapi", "The file type is Picture!!");
            }
            
        }
        // Reached only when the file is not an office file; no exception in that case.
        return false;
    }
    
    /**
     * open rms document
     * 
     * @param context
     * @param docName
     * @param userName
     * @throws NoRMSAppFoundException
     */
    public static boolean openRMSDoc(Context context, String docName, String userName) throws NoRMSAppFoundException
    
    {
        // Static entry point that still uses the shared implementation instance.
        return SecReaderImpl.asInterface().openRMSDoc(context, docName, userName);
    }
    
    /**
     * 
     * <判断文件是否是Rms加密>
     * 
     * @param file 文件绝对路径名
     * @return boolean
     */
    public static boolean isRMSDoc(String file)
    {
        return SecReaderImpl.asInterface().isRMSDoc(file);
    }
    
    /**
     * 
     * <判断文件是否是Rms加密>
     * 
     * @param file 文件绝对路径名
     * @param encbuf 文件头部 buffer
     * @return boolean true 是rms密文 false 非rms密文
     */
    public static boolean isRMSDoc(String file, byte[] encbuf)
    {
        // encbuf lets the check use header bytes the caller already read, with no need to read the
        // file again.
        return SecReaderImpl.asInterface().isRMSDoc(file, encbuf);
    }
    
    /**
     * get the MIME type according to the suffix name
     * 
     * @param filePathName Indicates the absolute path of the file to be checked
     *            
     * @return the MIMEtype of the file
     */
    public static String getMIMEType(String filePathName)
    {
        return SecReaderImpl.asInterface().getMIMEType(filePathName);
    }
    
    /**
     * Inner, not static, so an instance needs an enclosing SecReader. The MIME type defaults to
     * the document type and the other fields to empty strings, never null.
     */
    public class RecommendedAppInfo
    {
        public String appName = "";
        
        public String packageName = "";
        
        public String mimeType = SDK_MIMETYPE_DOCUMENT;
        
        public String miniVersionName = "";
    }
    
    /**
     * Returns an int code, not a boolean like openDocWithSDK; its meaning comes from the
     * implementation.
     */
    public int openFile(OpenDocOption option)
    {
        return SecReaderImpl.asInterface().openFile(option);
    }
    
    public boolean setRecommendedApp(List<RecommendedAppInfo> list)
    {
        return SecReaderImpl.asInterface().setRecommendedApp(list);
    }
    
    public boolean isIntentAvailable(Context context, Intent intent)
    {
        
        boolean isAvailable = false;
        
        PackageManager pm = context.getPackageManager();
        
        // MATCH_DEFAULT_ONLY counts only activities that take CATEGORY_DEFAULT, which is what
        // startActivity with an implicit intent would reach.
        List<ResolveInfo> activities = pm.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        
        // Any match counts, and several matches still give true.
        if (activities.size() > 0)
        {
            isAvailable = true;
        }
        
        return isAvailable;
    }
    
    /**
     * Dialog listener that installs every package in the list on any button, because which is
     * ignored.
     */
    private static class InstallOnClickListener implements DialogInterface.OnClickListener
    {
        List<String> mPackageName;
        
        Context mContext;
        
        InstallOnClickListener(List<String> packageName, Context context)
        {
            mPackageName = packageName;
            mContext = context;
        }
        
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            
            AppManager appManager = new AppManager();
            appManager.installPackage(mContext, mPackageName);
        }
        
    }
}

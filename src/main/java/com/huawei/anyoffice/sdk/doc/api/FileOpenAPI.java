/*
 * Contract behind SecReader's document calls: reading a user name from an intent, registering
 * recommended apps, opening files through the SDK or RMS, checking for RMS files and looking up
 * MIME types. SecReader forwards each matching call unchanged, adding only logging and a null
 * check on the option object.
 */
package com.huawei.anyoffice.sdk.doc.api;

import android.content.Context;
import android.content.Intent;

import com.huawei.anyoffice.sdk.doc.OpenDocOption;
import com.huawei.anyoffice.sdk.doc.SecReader;
import com.huawei.anyoffice.sdk.exception.NoRMSAppFoundException;

import java.util.List;

public interface FileOpenAPI
{
    /**
     * 
     * <获取userName的值>
     * 
     * @param intent
     * @return String
     */
    String getUserName(Intent intent);
    
    /**
     * The overloads add detail step by step; the list form takes RecommendedAppInfo entries, whose
     * mimeType defaults to the document type.
     */
    boolean setRecommendedApp(String packageName, String appName);
    
    boolean setRecommendedApp(String packageName, String appName, String miniVersionName);
    
    boolean setRecommendedApp(String packageName, String appName, String miniVersionName, String mimeType);
    
    boolean setRecommendedApp(List<SecReader.RecommendedAppInfo> list);
    
    /**
     * 
     * <调用原生文件管理器传递的open方式：引用打开、重新加密打开>
     * 
     * @param option
     * @return int
     */
    int openFile(OpenDocOption option);
    
    /**
     * 
     * <带有安全资源管控功能的文件打开接口：复制到安全区打开，不走安全区打开、不复制直接打开>
     * 
     * @param option
     * @return boolean
     */
    boolean openDocWithSDK(OpenDocOption option);
    
    boolean openRMSDoc(Context context, String docName, String userName) throws NoRMSAppFoundException;
    
    boolean isRMSDoc(String filePath);
    
    boolean isRMSDoc(String filePath, byte[] encbuf);
    
    String getMIMEType(String filePath);
}

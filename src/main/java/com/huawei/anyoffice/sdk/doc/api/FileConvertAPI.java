package com.huawei.anyoffice.sdk.doc.api;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.huawei.anyoffice.sdk.exception.SDCardUnmountedException;

/**
 * Turns files into HTML pages for a web view, with a loading page shown while the conversion runs.
 */
public interface FileConvertAPI
{
    
    boolean isFileExist(String path);
    
    /**
     * 
     * <获取特定文件的解析内容>
     * 
     * @param path 文件路径
     * @return String
     */
    String readFromTxtFile(String path);
    
    /**
     * 首次读取&读取过程中加载页面显示接口
     * 
     * @param path 文件路径
     * @param imgPath 读取文件过程中显示图标路径
     * @param linkUrl 读取文件过程中动态链接
     * @param secDocDir 安全文档目录
     * @return String 加载页面文件路径
     */
    String getLoadingHtmlPage(String path, String imgPath, String linkUrl, String secDocDir);
    
    String getLoadingImgPath(String path);
    
    String getImgLoadHtmlMode(String path);
    
    WebResourceResponse createWebResourceResource(String path);
    
    /**
     * 转换&缓存接口
     * 
     * @param path 文件路径
     * @param secDocDir 安全文档目录
     * @return String 转换后页面文件路径
     */
    String convertFile2HtmlPage(String path, String secDocDir);
    
    void setContext(Context context);
  
    /**
     * Resets the temp folder used for conversion. May throw when external storage is not mounted.
     */
    void updateTempDirWithIsEnc(boolean isEnc) throws SDCardUnmountedException;
    
    /**
     * True when a cached conversion still matches the file.
     */
    boolean isFileConverted(String path);
    
    String getConvertTmpDir();
    
}

package com.huawei.anyoffice.sdk.doc.api;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.huawei.anyoffice.sdk.exception.FileOpenFailedException;
import com.huawei.anyoffice.sdk.exception.SDCardUnmountedException;

public interface FileOperAPI
{
    
    enum SizeLimit
    {
        /**
         * Result of the size check: too large, empty, or within limits.
         */
        OVER_SIZE, EMPTY_SIZE, ALLAW_SIZE
    }
    
    /**
     * 
     * <判断要转换的文件是否存在>
     * 
     * @param path 文件路径
     * @return boolean
     */
    boolean isFileExist(String path);
    
    /**
     * Returns an int, so lengths are limited to the int range.
     */
    int getFileLength(String path);
    
    boolean canOpenWithSDK(String path);
    
    String getFileType(String path) throws FileOpenFailedException;
    
    /**
     * Decides whether a file may be opened, using its type and length.
     */
    SizeLimit getAllowSize(String fileType, String filePath, long fileLength);
    
    boolean isEmptySize(SizeLimit limit);
    
    boolean isOverSize(SizeLimit limit);
    
    boolean isSimpleImgType(String fileType);
    
    boolean isUseCache();
    
    /**
     * Switches the temp folder between the encrypted and plain layouts. Throws when storage is
     * unmounted.
     */
    void updateTmpDirectory(boolean isOpenEnc) throws SDCardUnmountedException;
    
    boolean isFileConverted(String filePath);
    
    // function: read special file or content and convert file to html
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
    
    void openFile(Context context, String path);

    String getFirstShowPage(String path, String secDocDir);
    
    String convertImgFile2HtmlPage(String path, String secDocDir);
}

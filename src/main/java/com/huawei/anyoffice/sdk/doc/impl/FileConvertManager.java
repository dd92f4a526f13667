/*
 * Turns files read through FileSecurity into content a WebView can show: it serves whole files as
 * WebResourceResponse objects, decodes text files to strings, and writes generated HTML pages (a
 * loading page or an image wrapper page) into a per-file folder under a conversion temp directory.
 * The static proxy wraps one shared FileConvertManager, so every caller shares its context, cached
 * directories, loading image path and conversion cache. setContext must come before anything that
 * resolves directories, and updateTempDirWithIsEnc before getLoadingImgPath, which reads workPath.
 * Page writing depends on createDir having resolved convertTmpDirectory first.
 */
package com.huawei.anyoffice.sdk.doc.impl;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.huawei.anyoffice.sdk.doc.api.FileConvertAPI;
import com.huawei.anyoffice.sdk.doc.api.SInterface;
import com.huawei.anyoffice.sdk.doc.bean.DocCacheObj;
import com.huawei.anyoffice.sdk.doc.util.EncodingDetect;
import com.huawei.anyoffice.sdk.doc.util.FileConvertUtil;
import com.huawei.anyoffice.sdk.exception.SDCardUnmountedException;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.sandbox.FileSecurity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class FileConvertManager
{
    public static final String DC_DIR = "tmp/dc/";
    
    public static final String DC_DIR_ENC = "tmp/dcEnc/";
    
    /**
     * Implements FileConvertAPI by forwarding to the enclosing instance; as an inner class it
     * reads and writes that instance's fields directly, such as imgPath, context and workPath.
     */
    public class FileConvertManagerProxy implements FileConvertAPI, SInterface<FileConvertManagerProxy>
    {
        @Override
        public FileConvertManagerProxy asInterface()
        {
            // Returns itself, so the proxy can be used wherever an SInterface of its own type is
            // expected.
            return this;
        }
        
        @Override
        public String convertFile2HtmlPage(String filePath, String secDocDir)
        {
            // filePath becomes the img source and secDocDir becomes the name used for the folder
            // and the .html file, so the page lands in the temp dir under the prefix of secDocDir,
            // not of filePath.
            return getLoadHtmlPage(filePath, secDocDir);
        }
        
        @Override
        public WebResourceResponse createWebResourceResource(String filePath)
        {
            int fileLen = 0;
            byte[] fileBuffer = null;
            
            Log.i("SecReader", "FileConvertManager -> createWebResourceResource start " + "filePath:" + filePath);
            
            FileSecurity mFileSecurity = new FileSecurity();
            // The length comes from FileSecurity; a zero or negative length returns null before
            // any open is attempted.
            fileLen = mFileSecurity.fsGetFileLength(filePath);
            
            if (fileLen <= 0)
            {
                Log.i("SecReader", "FileConvertManager -> createWebResourceResource " + "fileLen <= 0");
                return null;
            }
            
            boolean mOpenRes = mFileSecurity.fsOpenFile(filePath, "r");
            if (!mOpenRes)
            {
                Log.i("SecReader", "FileConvertManager -> createWebResourceResource " + "can not open file");
                // Returns null without calling fsCloseFile on this path.
                return null;
            }
            
            // The buffer is sized from the length read earlier, so the whole file is read in a
            // single fsReadFile call.
            fileBuffer = new byte[fileLen];
            
            boolean mReadRes = mFileSecurity.fsReadFile(fileBuffer);
            if (!mReadRes)
            {
                Log.i("SecReader", "FileConvertManager -> createWebResourceResource " + "can not read file");
                // Close before returning so the file opened above is also closed on the
                // read-failure path.
                mFileSecurity.fsCloseFile();
                return null;
            }
            
            mFileSecurity.fsCloseFile();
            
            // The stream wraps the full buffer and is handed to the response unclosed, since the
            // response reads from it.
            ByteArrayInputStream bis = new ByteArrayInputStream(fileBuffer);
            
            Log.i("SecReader", "FileConvertManager -> createWebResourceResource " + "fileBuffer.length:"
                    + fileBuffer.length);
            
            WebResourceResponse webResponse = null;
            // The extension checks run in this order and the first match decides the MIME type;
            // image types get a fixed type string, and only the final branch inspects the bytes.
            if (FileConvertUtil.isImageType(filePath))
            {
                webResponse = new WebResourceResponse("image/jpeg", "utf-8", bis);
            }
            else if (FileConvertUtil.isPngType(filePath))
            {
                webResponse = new WebResourceResponse("image/png", "utf-8", bis);
            }
            else if (FileConvertUtil.isGifType(filePath))
            {
                webResponse = new WebResourceResponse("image/gif", "utf-8", bis);
            }
            else if (FileConvertUtil.isBmpType(filePath))
            {
                webResponse = new WebResourceResponse("image/bmp", "utf-8", bis);
            }
            else if (FileConvertUtil.isTifType(filePath))
            {
                webResponse = new WebResourceResponse("image/tif", "utf-8", bis);
            }
            else
            {
                // For any other file the encoding is guessed from the bytes; BIG5 and ASCII
                // results are replaced by GBK, so a plain ASCII .txt is served as text/plain with
                // charset GBK, which reads ASCII bytes unchanged.
                String fileCode = EncodingDetect.getEncode(fileBuffer);
                
                Log.i("SecReader", "FileConvertManager -> createWebResourceResource " + "fileCode:" + fileCode);
                
                if (fileCode.equalsIgnoreCase("BIG5") || fileCode.equalsIgnoreCase("ASCII"))
                    fileCode = "GBK";
                
                // Only files that FileConvertUtil.isHtmlType accepts are rendered as HTML;
                // everything else is shown as plain text.
                String MIMEType = "text/plain";
                if (FileConvertUtil.isHtmlType(filePath))
                    MIMEType = "text/html";
                
                webResponse = new WebResourceResponse(MIMEType, fileCode, bis);
            }
            
            return webResponse;
        }
        
        @Override
        public String getConvertTmpDir()
        {
            // Resolves the directory lazily from the shared context and caches it.
            return FileConvertManager.this.getConvertTmpDirectory();
        }
        
        @Override
        public String getImgLoadHtmlMode(String loadingImgPath)
        {
            // Building the HTML for the given loading image is left to FileConvertUtil.
            return FileConvertUtil.getImgeLoadHtmlMode(loadingImgPath);
        }
        
        @Override
        public String getLoadingHtmlPage(String filePath, String loadingImgPath, String linkUrl, String secDocDir)
        {
            if (TextUtils.isEmpty(filePath))
            {
                // An empty path returns null before any directory is removed or created.
                return null;
            }
            
            // Format template: the doubled percent signs stand for literal percents, the first %s
            // is the background image URL, and the second %s is the URL the page passes to
            // docviewer.openUrl every 2000 ms, but only when a docviewer object is defined.
            String loadingHtmlMode = "<!DOCTYPE HTML><html manifest=''" + " lang='zh-CN'>"
                    + "<head><meta charset='UTF-8'>"
                    + "<style type='text/css'>"
                    + "html, body {" + "height: 100%%;" + "background-color: #FFFFFF;" + "margin: 0;}"
                    + ".loading {"
                    + "position: absolute;"
                    + "top: 0;"
                    + "left: 0;"
                    + "width: 100%%;"
                    + "height: 100%%;"
                    + "background-image: url(%s);"
                    + "background-repeat: no-repeat;"
                    + "background-position-x: 50%%;"
                    + "background-position-y: 40%%;}" + "</style>" + "<script>" + "function webviewopen(url){"
                    + "if(typeof docviewer !='undefined'){" + "docviewer.openUrl(url);}}" + "function freshenPage(){"
                    + "setInterval(function(){" + "webviewopen('%s');},2000);}" + "</script></head>"
                    + "<body onload='freshenPage()'>" + "<div id='loading'>" + "<div class='loading'></div></div>"
                    + "</body></html>";
            
            // Fills the two slots in template order: loadingImgPath first, then linkUrl.
            byte[] loadingHtmlData =
                    FileConvertUtil.getHtmlBuffer(loadingHtmlMode, loadingImgPath, linkUrl);
            
            // Removing and then recreating the per-file folder drops earlier output for the same
            // name prefix; createDir also resolves convertTmpDirectory, which saveHtmlPage reads
            // without resolving it itself.
            FileConvertManager.this.removeDir(filePath);
            FileConvertManager.this.createDir(filePath);
            
            // secDocDir is passed as the subdirectory, so the page path is the temp dir, then the
            // prefix, then secDocDir, then the prefix plus .html; the result is null if writing
            // fails.
            return FileConvertManager.this.saveHtmlPage(filePath, secDocDir, loadingHtmlData);
        }
        
        @Override
        public String getLoadingImgPath(String filePath)
        {
            // The first non-empty result is cached in imgPath and returned on every later call
            // whatever filePath is given; computing it uses context and workPath, so both should
            // be set first.
            if (TextUtils.isEmpty(imgPath))
            {
                imgPath = FileConvertUtil.getLoadingImgFilePath(context, workPath, filePath);
            }
            return imgPath;
        }
        
        @Override
        public boolean isFileConverted(String filePath)
        {
            // Delegates to isConverted on the shared instance.
            return FileConvertManager.this.isConverted(filePath);
        }
        
        @Override
        public boolean isFileExist(String path)
        {
            return FileConvertUtil.isExist(path);
        }
        
        @Override
        public String readFromTxtFile(String path)
        {
            int fileLen = 0;
            byte[] fileBuffer = null;
            
            Log.i("SecReader", "FileConvertManager -> readFromFile start " + "filePath:" + path);
            
            FileSecurity mFileSecurity = new FileSecurity();
            // Same read sequence as createWebResourceResource: length, open, one full read, close;
            // any failed step returns null.
            fileLen = mFileSecurity.fsGetFileLength(path);
            
            if (fileLen <= 0)
            {
                Log.i("SecReader", "FileConvertManager -> readFromFile " + "fileLen <= 0");
                return null;
            }
            
            boolean mOpenRes = mFileSecurity.fsOpenFile(path, "r");
            if (!mOpenRes)
            {
                Log.i("SecReader", "FileConvertManager -> readFromFile " + "cannot open file");
                return null;
            }
            
            fileBuffer = new byte[fileLen];
            
            boolean mReadRes = mFileSecurity.fsReadFile(fileBuffer);
            if (!mReadRes)
            {
                Log.i("SecReader", "FileConvertManager -> readFromFile " + "cannot read file");
                mFileSecurity.fsCloseFile();
                return null;
            }
            
            mFileSecurity.fsCloseFile();
            
            String fileCode = EncodingDetect.getEncode(fileBuffer);
            
            // BIG5 and ASCII results are decoded as GBK, matching the text branch of
            // createWebResourceResource.
            if (fileCode.equalsIgnoreCase("BIG5") || fileCode.equalsIgnoreCase("ASCII"))
                fileCode = "GBK";
            
            Log.i("SecReader", "FileConvertManager -> readFromFile " + "fileCode:" + fileCode);
            
            try
            {
                // An encoding name the runtime does not support lands in the catch, and the method
                // returns null.
                String fileContent = new String(fileBuffer, fileCode);
                
                return fileContent;
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            
            return null;
        }
        
        @Override
        public void setContext(Context context)
        {
            // Stores the context on the shared outer instance; later lookups use it, while
            // directories already cached keep the value they were resolved with.
            FileConvertManager.this.setMainContext(context);
        }
        
        @Override
        public void updateTempDirWithIsEnc(boolean isEnc) throws SDCardUnmountedException
        {
            // Refreshes workPath from the current context; isEnc is not read here, and
            // SDCardUnmountedException passes through to the caller.
            FileConvertManager.this.initTempDirectory();
        }
    }
    
    /**
     * Shared by every proxy call; null until setContext runs.
     */
    private Context context;
    
    /**
     * Set only by initTempDirectory and read by getLoadingImgPath.
     */
    private String workPath;
    
    /**
     * Location of the serialized conversion cache, resolved on first use and kept once it is
     * non-null.
     */
    private String serialFileDirectory;
    
    /**
     * Root for converted output; createDir, removeDir and getConvertTmpDirectory fill it lazily
     * and keep it once it is non-null.
     */
    public String convertTmpDirectory;
    
    /**
     * Cached loading image path; see getLoadingImgPath.
     */
    private String imgPath;
    
    /**
     * Built once when the class loads, from a fresh outer instance, so every asInterface caller
     * shares one set of fields.
     */
    private static FileConvertManagerProxy sProxy = (new FileConvertManager()).new FileConvertManagerProxy();
    
    /**
     * Maps a source path to its cached conversion record; loaded lazily by getCacheMap.
     */
    private HashMap<String, DocCacheObj> cacheMap = null;
    
    public static FileConvertManagerProxy asInterface()
    {
        return sProxy;
    }
    
    /**
     * Ensures the folder made of the temp dir and the file-name prefix exists: true if it already
     * exists or fsCreateDir succeeds, false for an empty path or when no temp directory resolves.
     */
    private boolean createDir(String path)
    {
        Log.i("SecReader", "FileConvertManager -> createDir start");
        Log.i("SecReader", "FileConvertManager -> createDir fileName:" + path);
        if (TextUtils.isEmpty(path))
        {
            return false;
        }
        
        if (convertTmpDirectory == null)
        {
            convertTmpDirectory = FileConvertUtil.getConvertTmpDirectory(context);
        }
        
        Log.i("SecReader", "FileConvertManager -> createDir convertTmpDirectory:" + convertTmpDirectory);
        
        if (convertTmpDirectory != null)
        {
            // For prefix P this is the temp dir, a separator, then P, with no trailing separator.
            String filePath = convertTmpDirectory + File.separator + FileConvertUtil.getFileNamePrefix(path);
            FileSecurity fileSecurity = new FileSecurity();
            boolean isExist = fileSecurity.isExist(filePath);
            if (!isExist)
            {
                return fileSecurity.fsCreateDir(filePath);
            }
            else
            {
                return true;
            }
        }
        
        return false;
    }
    
    private String getConvertTmpDirectory()
    {
        // While FileConvertUtil yields null the field stays null and the lookup is retried on the
        // next call.
        if (convertTmpDirectory == null)
        {
            convertTmpDirectory = FileConvertUtil.getConvertTmpDirectory(context);
        }
        return convertTmpDirectory;
    }
    
    public HashMap<String, DocCacheObj> getCacheMap()
    {
        if (cacheMap == null)
        {
            // If initCacheMap yields null, cacheMap stays null and the next call tries loading
            // again.
            cacheMap = initCacheMap();
        }
        
        return cacheMap;
    }
    
    public String getLoadHtmlPage(String filePath, String fileName)
    {
        // The single %s receives filePath as the img source; max-width keeps wide images inside
        // the viewport width.
        String htmlFormat =
                "<html><head><meta charset='UTF-8'>"
                        + "<meta name='viewport' content='width=device-width'>"
                        + "<style type='text/css'>"
                        + "#main{"
                        + "width:100%%;"
                        + "height:100%%;"
                        + "text-align:center;}"
                        + "#main img{max-width:100%%}</style>"
                        + "</head><body marginheight='0px' marginwidth='0px'>"
                        + "<div id='main'><img src='%s'/></div>" + "</body></html>";
        
        Log.i("SecReader", "FileConvertManager -> getLoadHtmlPage start");
        Log.i("SecReader", "FileConvertManager -> getLoadHtmlPage filePath:" + filePath + ",fileName:" + fileName);
        
        byte[] htmlData = FileConvertUtil.getHtmlBuffer(htmlFormat, filePath);
        
        // The old folder is removed first; the page is saved only if createDir succeeds, with no
        // subdirectory, giving the temp dir, then P, then P.html.
        removeDir(fileName);
        boolean res = createDir(fileName);
        if (res)
        {
            return saveHtmlPage(fileName, null, htmlData);
        }
        
        return null;
    }
    
    /**
     * True only when the path is a cache key and the recorded size still equals the current
     * length. For example, a cached size of 1024 with the file now at 2048 gives false, and an
     * empty or failed cache load gives false for every path.
     */
    public boolean isConverted(String path)
    {
        HashMap<String, DocCacheObj> cacheMap = getCacheMap();
        if (cacheMap == null)
        {
            return false;
        }
        
        boolean isConvert = true;
        
        if (isConvert)
        {
            if (cacheMap.containsKey(path))
            {
                int fileLen = new FileSecurity().fsGetFileLength(path);
                DocCacheObj cacheObj = cacheMap.get(path);
                if (cacheObj.getFileSize() != fileLen)
                {
                    isConvert = false;
                }
            }
            else
            {
                isConvert = false;
            }
        }
        return isConvert;
    }
    
    /**
     * Deletes the folder made of the temp dir, the prefix and a trailing separator if it exists;
     * the return value is false in every case, so callers cannot use it to detect a removal.
     */
    private boolean removeDir(String path)
    {
        if (TextUtils.isEmpty(path))
        {
            return false;
        }
        
        if (convertTmpDirectory == null)
        {
            convertTmpDirectory = FileConvertUtil.getConvertTmpDirectory(context);
        }
        
        if (convertTmpDirectory != null)
        {
            String filePath = convertTmpDirectory + File.separator + FileConvertUtil.getFileNamePrefix(path) + File.separator;
            FileSecurity fileSecurity = new FileSecurity();
            boolean isExist = fileSecurity.isExist(filePath);
            if (isExist)
            {
                fileSecurity.fsRemove(filePath);
            }
        }
        return false;
    }
    
    /**
     * Synchronized so writes through the shared instance run one at a time; returns null for an
     * empty path or null or zero-length data. It reads convertTmpDirectory as it stands, so
     * createDir or another resolver must have run first.
     */
    public synchronized String saveHtmlPage(String path, String subDirectory, byte[] data)
    {
        Log.i("SecReader", "FileConvertManager -> saveHtmlPage start");
        if (TextUtils.isEmpty(path) || data == null || data.length == 0)
        {
            return null;
        }
        
        String filePrefixName = FileConvertUtil.getFileNamePrefix(path);
        
        String htmlPath = null;
        
        // With no subdirectory the path is the temp dir, then P, then P.html; with subdirectory S
        // it is the temp dir, then P, then S, then P.html.
        if (TextUtils.isEmpty(subDirectory))
        {
            htmlPath =
                    convertTmpDirectory + File.separator + filePrefixName + File.separator + filePrefixName + ".html";
        }
        else
        {
            htmlPath =
                    convertTmpDirectory + File.separator + filePrefixName + File.separator + subDirectory
                            + File.separator + filePrefixName + ".html";
        }
        
        // The data is written to htmlPath, which is returned only when the write succeeded.
        boolean result = FileConvertUtil.writeFileFromBuffer(htmlPath, data);
        if (!result)
        {
            htmlPath = null;
        }
        
        Log.i("SecReader", "FileConvertManager -> saveHtmlPage htmlPath:" + htmlPath);
        
        return htmlPath;
    }
    
    /**
     * Reads the serialized cache file when its location resolves and exists; a read or
     * deserialization error falls through to a new empty map, so a corrupt file behaves like
     * having no cache.
     */
    private HashMap<String, DocCacheObj> initCacheMap()
    {
        HashMap<String, DocCacheObj> map = null;

        if (serialFileDirectory == null)
        {
            serialFileDirectory = FileConvertUtil.getSerialFileDirectory(context);
        }
        
        if (serialFileDirectory != null && FileConvertUtil.isExist(serialFileDirectory))
        {
            try
            {
                byte[] fileContent = FileConvertUtil.fsReadFile(serialFileDirectory);
                map = FileConvertUtil.deserializeCacheMap(fileContent);
                // Whatever deserializeCacheMap returns is used as is, including null.
                return map;
            }
            catch (StreamCorruptedException e)
            {
                e.printStackTrace();
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        map = new HashMap<String, DocCacheObj>();
        return map;
    }
    
    private void initTempDirectory() throws SDCardUnmountedException
    {
        // The only place workPath is assigned; it needs the context from setContext.
        workPath = FileConvertUtil.fsGetWorkingPath(context);
    }
    
    private void setMainContext(Context context)
    {
        this.context = context;
    }
}

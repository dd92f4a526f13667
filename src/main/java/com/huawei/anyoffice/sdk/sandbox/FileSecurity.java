/*
 * Wraps native file-system calls behind checks that reject null or empty arguments and report
 * success as booleans. Each instance keeps one file descriptor and one directory descriptor, so
 * calls go in order: fsOpenFile, then fsReadFile or fsWriteFile, then fsCloseFile; and fsOpenDir,
 * then fsReadDir, then fsCloseDir. Opening again stores the new descriptor over the old one. The
 * static initEnv and setSteadyKey pass settings to native code without touching any instance.
 */
package com.huawei.anyoffice.sdk.sandbox;

import com.huawei.anyoffice.sdk.log.Log;

public class FileSecurity
{
    /**
     * when open a file or dir for reading, we should record the descriptor
     * just incase we want get more data
     */
    private int fileDescriptor = -1;
    
    /**
     * -1 marks no open directory; only a value above 0 counts as open, so a 0 from nativeOpenDir
     * is treated as failure.
     */
    private int dirDescriptor = -1;
    
    /**
     * InitEnv
     * 
     * @param path
     *            path
     */
    public static void initEnv(String path)
    {
        nativeInitEnv(path);
    }
    
    private native void nativeCloseDir(int dirDescriptor);
    
    private native void nativeCloseFile(int fileDescriptor);
    
    private native boolean nativeCreateDir(String path);
    
    private native int nativeGetFileLength(String filePath);
    
    /**
     * GetWorkPath
     * 
     * @return String
     */
    private native String nativeGetWorkPath();
    
    /**
     * InitEnv
     * 
     * @param path
     *            path
     */
    private static native void nativeInitEnv(String path);
    
    private native boolean nativeIsEncFolder(String folderPath);
    
    private native boolean nativeIsExist(String filePath);
    
    private native int nativeOpenDir(String dirPath);
    
    private native int nativeOpenFile(String filePath, String mode);
    
    private native boolean nativeReadDir(DirInfo dirInfo, int dirDescriptor);
    
    private native int nativeReadFile(byte[] buffer, int fileDescriptor);
    
    private native boolean nativeRemove(String filePath);
    
    /**
     * @param masterKeyNum
     *            masterKeyNum
     * @param masterKeyName
     *            masterKeyName
     */
    private static native void nativeSetSteadyKey(String masterKeyNum, String masterKeyName);
    
    private native int nativeWriteFile(byte[] buffer, int fileDescriptor);
    
    /**
     * SetSteadyKey
     * 
     * @param masterKeyNum
     *            masterKeyNum
     * @param masterKeyName
     *            masterKeyName
     */
    public static void setSteadyKey(String masterKeyNum, String masterKeyName)
    {
        // Static and holds no Java state; both names go straight to native code.
        nativeSetSteadyKey(masterKeyNum, masterKeyName);
    }
    
    public FileSecurity()
    {
        
    }
    
    public void fsCloseDir()
    {
        // Closes only when the descriptor is above 0; at -1 or 0 it logs and returns, so a second
        // call after a close only logs.
        if (0 >= dirDescriptor)
        {
        	Log.i("svnapi", "Failure to close dir: dir not open yet!");
            return;
        }
        // The directory descriptor is reset after closing, so a later fsReadDir fails
        // its open check.
        nativeCloseDir(dirDescriptor);
        dirDescriptor = -1;
    }
    
    public void fsCloseFile()
    {
        // A file descriptor counts as open unless it is 0 or -1, a different test from the
        // directory one, which needs a value above 0.
        if ((0 == fileDescriptor) || (-1 == fileDescriptor))
        {
            Log.i("svnapi", "Failure to close file: file not open yet!");
            return;
        }
        else
        {
            nativeCloseFile(fileDescriptor);
            fileDescriptor = -1;
        }
    }
    
    /** 
     * fsCreateDir
     * 
     * @param path
     *            path
     * @return boolean
     */
    public boolean fsCreateDir(String path)
    {
        String logMsg;
        
        // Returns false for a null or empty path without calling native code; otherwise the native
        // boolean decides the result.
        if ((null == path) || (true == path.isEmpty()))
        {
            logMsg = "Failure to create dir: illegal parameter!";
            Log.i("svnapi", logMsg);
            return false;
        }
        
        if (true == nativeCreateDir(path))
        {
            return true;
        }
        else
        {
            logMsg = "Failure to create dir!";
            Log.i("svnapi", logMsg);
            return false;
        }
    }
    
    /** 
     * fsGetFileLength
     * 
     * @param filePath
     *            filePath
     * @return int
     */
    public int fsGetFileLength(String filePath)
    {
        String logMsg;
        
        if ((null == filePath) || (true == filePath.isEmpty()))
        {
            logMsg = "Failure to get file length: illegal parameter!";
            Log.i("svnapi", logMsg);
            return -1;
        }
        
        // For a non-empty path the native length is passed back as is; -1 comes only from the
        // argument check above.
        return nativeGetFileLength(filePath);
    }
    
    /** 
     * GetWorkPath
     * 
     * @return String
     */
    public String fsGetWorkPath()
    {
        return nativeGetWorkPath();
    }
    
    /** 
     * fsOpenDir
     * 
     * @param dirPath
     *            dirPath
     * @return boolean
     */
    public boolean fsOpenDir(String dirPath)
    {
        String logMsg;
        
        if ((null == dirPath) || (true == dirPath.isEmpty()))
        {
            logMsg = "Failure to open dir: illegal parameter!";
            Log.i("svnapi", logMsg);
            return false;
        }
        
        // The descriptor is stored before it is tested, so after a failed open dirDescriptor holds
        // the native value of 0 or below, and fsReadDir and fsCloseDir then refuse it.
        dirDescriptor = nativeOpenDir(dirPath);
        if (0 < dirDescriptor)
        {
            return true;
        }
        else
        {
            logMsg = "Failure to open dir!";
            Log.i("svnapi", logMsg);
            return false;
        }
    }
    
    /** 
     * fsOpenFile
     * 
     * @param filePath
     *            filePath
     * @param mode
     *            mode
     * @return boolean
     */
    public boolean fsOpenFile(String filePath, String mode)
    {
        String logMsg;
        
        if ((null == filePath) || (true == filePath.isEmpty()))
        {
            logMsg = "Failure to open file: illegal parameter!";
            Log.i("svnapi", logMsg);
            return false;
        }
        
        // Also stored before testing: after an open that returns 0 or -1, fsReadFile, fsWriteFile
        // and fsCloseFile all refuse to run. mode reaches native code without any check.
        fileDescriptor = nativeOpenFile(filePath, mode);
        if ((0 == fileDescriptor) || (-1 == fileDescriptor))
        {
            logMsg = "Failure to open file!";
            Log.i("svnapi", logMsg);
            return false;
        }
        else
        {
            return true;
        }
    }
    
    /** 
     * fsReadDir
     * 
     * @return DirInfo
     */
    public DirInfo fsReadDir()
    {
        String logMsg;
        
        if (0 >= dirDescriptor)
        {
            logMsg = "Failure to read dir: dir not open yet!";
            Log.i("svnapi", logMsg);
            return null;
        }
        
        // A fresh DirInfo is made for each call and returned only if nativeReadDir reports true;
        // on false the caller gets null.
        DirInfo dirInfo = new DirInfo();
        if (true == nativeReadDir(dirInfo, dirDescriptor))
        {
            return dirInfo;
        }
        else
        {
            logMsg = "Failure to read dir!";
            Log.i("svnapi", logMsg);
            return null;
        }
    }
    
    /**
     * fsReadFile
     * 
     * @param buffer
     *            buffer
     * @return boolean
     */
    public boolean fsReadFile(byte[] buffer)
    {
        String logMsg;
        
        if ((null == buffer) || (0 == buffer.length))
        {
            logMsg = "Failure to read file: illegal parameter!";
            Log.i("svnapi", logMsg);
            return false;
        }
        
        if ((0 == fileDescriptor) || (-1 == fileDescriptor))
        {
            logMsg = "Failure to read file: file not open yet!";
            Log.i("svnapi", logMsg);
            return false;
        }
        
        // The native byte count only decides the result: above 0 gives true, and 0 or below gives
        // false. The count itself is not returned, so the caller cannot tell how much of buffer
        // was filled.
        int dataLen = nativeReadFile(buffer, fileDescriptor);
        if (0 < dataLen)
        {
            return true;
        }
        else
        {
            logMsg = "Failure to read file!";
            Log.i("svnapi", logMsg);
            return false;
        }
    }
    
    /**
     * fsRemove
     * 
     * @param filePath
     *            filePath
     * @return boolean
     */
    public boolean fsRemove(String filePath)
    {
        String logMsg;
        
        if ((null == filePath) || (true == filePath.isEmpty()))
        {
            logMsg = "Failure to remove file/dir!";
            Log.i("svnapi", logMsg);
            return false;
        }
        
        // The same native call serves files and directories, and the failure log says dir either
        // way.
        if (true == nativeRemove(filePath))
        {
            return true;
        }
        else
        {
            logMsg = "Failure to remove dir!";
            Log.i("svnapi", logMsg);
            return false;
        }
    }
    
    /** 
     * fsWriteFile
     * 
     * @param buffer
     *            buffer
     * @return boolean
     */
    public boolean fsWriteFile(byte[] buffer)
    {
        String logMsg;
        
        // The descriptor is checked before the buffer, so an unopened file reports an illegal
        // parameter even when the buffer is valid.
        if ((0 == fileDescriptor) || (-1 == fileDescriptor))
        {
            logMsg = "Failure to write file: illegal parameter!";
            Log.i("svnapi", logMsg);
            return false;
        }
        
        if ((null == buffer) || (0 == buffer.length))
        {
            logMsg = "Failure to write file: buffer is null!";
            Log.e("svnapi", logMsg);
            return false;
        }
        
        int dataLen = nativeWriteFile(buffer, fileDescriptor);
        // Any positive count is success, even if it is smaller than buffer.length.
        if (0 >= dataLen)
        {
            logMsg = "Failure to write file!";
            Log.i("svnapi", logMsg);
            return false;
        }
        else
        {
            return true;
        }
    }
    
    /**
     * 
     * isEncFolder
     * 
     * @param folderPath
     *            folderPath
     * @return boolean
     */
    
    public boolean isEncFolder(String folderPath)
    {
        // There is no argument check here or in isExist; the path goes straight to native code.
        return nativeIsEncFolder(folderPath);
    }
    
    /**
     * 
     * isExist
     * 
     * @param filePath
     *            filePath
     * @return boolean
     */
    public boolean isExist(String filePath)
    {
        return nativeIsExist(filePath);
    }
    
    /**
     * Has no members in Java; fsReadDir creates one per call and passes it to nativeReadDir.
     */
    private static class DirInfo
    {
    }
    
}

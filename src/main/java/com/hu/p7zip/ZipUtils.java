/*
 * Loads the native p7zip library when the class initialises and exposes three static native
 * methods that it implements.
 */
package com.hu.p7zip;

public class ZipUtils {
	 static
	    {
	        //引入libp7zip.so库
	        System.loadLibrary("p7zip");
	    }

	    //执行7zip命令
	    public native static int executeCommand(int commands, String basePath);

	    //查询进度
	    public native static int queryProgress(int key);

	    //停止执行中的命令
	    public native static boolean executeCommandStop(int commands);
	    
	   
}

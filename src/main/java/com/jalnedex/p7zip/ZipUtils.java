/*
 * Loads the native p7zip library once, when the class is initialized, and exposes three native
 * calls that each take an int handle.
 */
package com.jalnedex.p7zip;

public class ZipUtils {
    static {
        System.loadLibrary("p7zip");
    }

    //---7z p7zip的功能实现 start--//
    public static native int executeCommand(int handle, String command);

    public static native boolean executeCommandStop(int handle);

    public static native int queryProgress(int handle);
    //---7z p7zip的功能实现 end--//
}

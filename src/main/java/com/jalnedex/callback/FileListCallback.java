/*
 * Success delivers a root-folder key string and a list of string pairs; failure delivers a reason.
 */
package com.jalnedex.callback;

import com.jalnedex.bean.StringPair;

import java.util.ArrayList;

public interface FileListCallback {

    //请求成功回调方法。
    void onSuccess(String userRootFolderKey, ArrayList<StringPair> result);

    //请求失败回调方法。
    void onFailure(String failReason);
}

/*
 * Binds a JSON object to FileInfo by re-serialising it and parsing with fastjson, then overwrites
 * c_mtime for folders; a null parse result is returned as is.
 */
package com.drasalio.client;

import cn.drasalio.android.file.FileInfo;

import com.alibaba.fastjson.JSONObject;

public class FileInfoParser {

    public static FileInfo parseFileInfo(JSONObject json) {
        FileInfo fi = JSONObject.parseObject(json.toJSONString(),
                FileInfo.class);
        if (fi != null && fi.isFolder()) {
            // folders take their modification time from rs_mtime
            fi.c_mtime = json.getLong("rs_mtime");
        }
        return fi;
    }
}

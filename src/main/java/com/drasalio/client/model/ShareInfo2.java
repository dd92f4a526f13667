/*
 * Share record built from a JSON reply. It copies the share id, URL, name, counters and creation
 * time, builds a ShareAuth from the nested "auth" object, and resolves the file and group ids from
 * "fileInfo" or, failing that, from the "files" array.
 */
package com.drasalio.client.model;

import cn.drasalio.android.share.ShareAuth;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ShareInfo2 {
    public String shareId;
    public long fileId;
    public String url;
    public String fileName;
    public int downloadCount;
    public int saveCount;
    public int viewCount;
    public int createTime;
    public ShareAuth auth;
    public long groupId;
    public long modifyTime;
    public int mode;
    public long ownerId;

    public ShareInfo2() {
    }

    public ShareInfo2(JSONObject resp) {
        shareId = resp.getString("shareId");
        // "fid" is optional here; when it is absent, fileId stays 0 unless a later branch sets it.
        if (resp.get("fid") != null)
            fileId = resp.getLong("fid");
        url = resp.getString("url");
        fileName = resp.getString("name");
        // These four keys are required: a missing one yields null from getInteger, and unboxing
        // that null into the int field throws.
        downloadCount = resp.getInteger("dlCnt");
        saveCount = resp.getInteger("saveCnt");
        viewCount = resp.getInteger("viewCnt");
        createTime = resp.getInteger("ctime");

        ShareAuth auth = new ShareAuth();

        // "auth" and its "type" are required; each other auth field is set only when its key is
        // present.
        JSONObject jsonAuth = resp.getJSONObject("auth");
        if (jsonAuth.containsKey("expires"))
            auth.expires = jsonAuth.getLong("expires");
        if (jsonAuth.containsKey("downloadLimit"))
            auth.dl_limit = jsonAuth.getInteger("downloadLimit");
        if (jsonAuth.containsKey("saveLimit"))
            auth.save_limit = jsonAuth.getInteger("saveLimit");
        if (jsonAuth.containsKey("viewLimit"))
            auth.view_limit = jsonAuth.getInteger("viewLimit");
        if (jsonAuth.containsKey("previewOnly"))
            auth.previewOnly = jsonAuth.getInteger("previewOnly");
        auth.type = jsonAuth.getInteger("type");

        if (jsonAuth.containsKey("password"))
            auth.password = jsonAuth.getString("password");

        this.auth = auth;

        // E.g. with no "fileInfo" and "files" of [null, {fid:7, gid:3}], the ids become 7 and 3;
        // with neither key, both become -1; an empty or all-null "files" array leaves them as they
        // were.
        JSONObject file = resp.getJSONObject("fileInfo");
        if (file == null) {
            // without "fileInfo", take the ids from the first entry of "files"
            JSONArray files = resp.getJSONArray("files");
            if (files != null) {

                // Takes the ids of the first non-null entry.
                for (int i = 0; i < files.size(); i++) {
                    JSONObject item = files.getJSONObject(i);

                    if (item != null) {
                        fileId = item.getLongValue("fid");
                        groupId = item.getLongValue("gid");
                        break;
                    }
                }

            } else {
                groupId = fileId = -1;
            }

        } else {

            fileId = file.getLongValue("fid");
            groupId = file.getLongValue("gid");
        }
    }

}

/*
 * Stand-in for the cloud-drive server (not here): share links (/s/api create, update, delete,
 * list, get info) and the public share page at the link (/s/<shareId>) that lists and serves
 * the shared files, with password, expiry and count limits.
 */
package stubs.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

class ShareApi {

    private static final String CHARS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final CloudServer srv;
    private final Store store;
    private final SecureRandom random = new SecureRandom();

    ShareApi(CloudServer srv) {
        this.srv = srv;
        this.store = srv.store;
        srv.json("/s/api/createShare", c -> {
            Store.User u = c.user();
            JSONObject p = c.json();
            List<Long> fids = new ArrayList<>();
            if (p.containsKey("fid")) {
                fids.add(p.getLong("fid"));
            }
            JSONArray arr = p.getJSONArray("fids");
            for (int i = 0; arr != null && i < arr.size(); i++) {
                fids.add(arr.getLong(i));
            }
            if (fids.isEmpty()) {
                throw new CloudServer.ApiError("ERR_INVALID_PARAM", "fid or fids is required");
            }
            Store.Share s = new Store.Share();
            for (Long fid : fids) {
                Store.Node n = srv.files.node(u, p.getLongValue("gid"), fid, Store.RIGHT_SHARE);
                s.spaceId = n.spaceId;
                s.fids.add(n.fid);
            }
            s.shareId = random(8);
            s.uid = u.uid;
            s.gid = p.getLongValue("gid");
            String name = p.getString("sharename");
            s.name = name == null || name.isEmpty() ? store.node(s.fids.get(0)).name : name;
            s.auth = auth(p.getJSONObject("auth"), null);
            s.ctime = System.currentTimeMillis();
            store.state.shares.add(s);
            JSONObject r = new JSONObject();
            r.put("shareId", s.shareId);
            r.put("url", c.base() + "/s/" + s.shareId);
            r.put("password", s.auth.getString("password"));
            return r;
        });
        srv.json("/s/api/updateShare", c -> {
            Store.Share s = own(c.user(), c.json().getString("shareId"));
            s.auth = auth(c.json().getJSONObject("auth"), s.auth);
            return null;
        });
        srv.json("/s/api/deleteShare", c -> {
            store.state.shares.remove(own(c.user(), c.json().getString("shareId")));
            return null;
        });
        srv.json("/s/api/listShare", c -> {
            Store.User u = c.user();
            JSONObject p = c.json();
            long fid = p.getLongValue("fid");
            JSONArray rows = new JSONArray();
            List<Object> all = new ArrayList<>();
            for (Store.Share s : store.state.shares) {
                if (s.uid == u.uid && (fid <= 0 || s.fids.contains(fid))) {
                    all.add(shareJson(c, u, s));
                }
            }
            rows.addAll(FileApi.page(all, p.getIntValue("pageIndex"), p.getIntValue("pageSize")));
            JSONObject r = new JSONObject();
            r.put("rows", rows);
            r.put("total", all.size());
            return r;
        });
        srv.json("/s/api/shareGetInfo", c -> {
            Store.User u = c.user();
            Store.Share s = find(c.json().getString("shareId"));
            if (s.uid != u.uid) {
                open(s, c.json().getString("password"));
                limit(s, s.viewCnt, "view_limit");
                s.viewCnt++;
            }
            JSONObject r = new JSONObject();
            r.put("share", shareJson(c, u, s));
            return r;
        });
        srv.prefix("/s/", this::page);
    }

    private String random(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** The stored auth: the client's keys (type, expires, dl_limit, ...) over the old ones. */
    private JSONObject auth(JSONObject given, JSONObject old) {
        JSONObject a = old == null ? new JSONObject() : old;
        if (given != null) {
            a.putAll(given);
        }
        if (!a.containsKey("type")) {
            a.put("type", 0);
        }
        if (a.getString("password") == null) {
            a.put("password", "");
        }
        return a;
    }

    private Store.Share find(String id) throws CloudServer.ApiError {
        for (Store.Share s : store.state.shares) {
            if (s.shareId.equals(id)) {
                return s;
            }
        }
        throw new CloudServer.ApiError("ERR_NOT_FOUND", "no such share");
    }

    private Store.Share own(Store.User u, String id) throws CloudServer.ApiError {
        Store.Share s = find(id);
        if (s.uid != u.uid) {
            throw new CloudServer.ApiError("ERR_SHARE_FORBIDDEN", "not your share");
        }
        return s;
    }

    /** Expiry and password, for anyone but the owner. */
    private void open(Store.Share s, String password) throws CloudServer.ApiError {
        long expires = s.auth.getLongValue("expires");
        if (expires > 0 && expires < System.currentTimeMillis()) {
            throw new CloudServer.ApiError("ERR_SHARE_EXPIRED", "the share has expired");
        }
        String pw = s.auth.getString("password");
        if (pw != null && !pw.isEmpty() && !pw.equals(password)) {
            throw new CloudServer.ApiError("ERR_SHARE_WRONG_PASSWORD", "wrong password");
        }
    }

    private void limit(Store.Share s, int count, String key) throws CloudServer.ApiError {
        int max = s.auth.getIntValue(key);
        if (max > 0 && count >= max) {
            throw new CloudServer.ApiError("ERR_SHARE_EXCEED_LIMIT", "the share's limit is reached");
        }
    }

    private JSONObject shareJson(CloudServer.Call c, Store.User viewer, Store.Share s) {
        JSONObject o = new JSONObject();
        o.put("shareId", s.shareId);
        if (s.fids.size() == 1) {
            o.put("fid", s.fids.get(0));
        }
        o.put("url", c.base() + "/s/" + s.shareId);
        o.put("name", s.name);
        o.put("dlCnt", s.dlCnt);
        o.put("saveCnt", s.saveCnt);
        o.put("viewCnt", s.viewCnt);
        o.put("ctime", (int) (s.ctime / 1000));
        JSONObject a = new JSONObject();
        a.put("type", s.auth.getIntValue("type"));
        copy(s.auth, "expires", a, "expires");
        copy(s.auth, "dl_limit", a, "downloadLimit");
        copy(s.auth, "save_limit", a, "saveLimit");
        copy(s.auth, "view_limit", a, "viewLimit");
        copy(s.auth, "previewOnly", a, "previewOnly");
        if (viewer.uid == s.uid) {
            a.put("password", s.auth.getString("password"));
        }
        o.put("auth", a);
        JSONArray files = new JSONArray();
        for (Long fid : s.fids) {
            Store.Node n = store.node(fid);
            if (n != null && !store.inTrash(n)) {
                files.add(srv.files.info(viewer, n));
            }
        }
        if (s.fids.size() == 1 && files.size() == 1) {
            o.put("fileInfo", files.get(0));
        } else {
            o.put("files", files);
        }
        return o;
    }

    private static void copy(JSONObject from, String k, JSONObject to, String k2) {
        if (from.get(k) != null) {
            to.put(k2, from.get(k));
        }
    }

    /** GET /s/<id>[?password=] lists the files; /s/<id>/<fid>[?password=] downloads one. */
    private void page(CloudServer.Call c) throws Exception {
        String[] parts = c.path.substring(3).split("/");
        String password = c.query.get("password");
        java.io.File blob = null;
        long pos = 0;
        long len = 0;
        StringBuilder sb = new StringBuilder();
        synchronized (store) {
            Store.Share s = find(parts[0]);
            open(s, password);
            if (parts.length > 1) {
                long fid = Long.parseLong(parts[1]);
                Store.Node n = store.node(fid);
                if (n == null || store.inTrash(n) || n.dir || !under(s, n)) {
                    throw new CloudServer.ApiError("ERR_FILE_NOT_FOUND", "no such file in this share");
                }
                if (s.auth.getIntValue("previewOnly") != 0) {
                    throw new CloudServer.ApiError("ERR_SHARE_FORBIDDEN", "this share is for preview only");
                }
                limit(s, s.dlCnt, "dl_limit");
                s.dlCnt++;
                store.save();
                blob = n.blob == null ? null : store.blobFile(n.blob);
                len = n.size;
            } else {
                limit(s, s.viewCnt, "view_limit");
                s.viewCnt++;
                store.save();
                String q = password == null ? "" : "?password=" + java.net.URLEncoder.encode(password, "UTF-8");
                sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(TransferApi.esc(s.name))
                        .append("</title></head><body><h3>").append(TransferApi.esc(s.name)).append("</h3><ul>");
                for (Long fid : s.fids) {
                    list(sb, s, store.node(fid), q);
                }
                sb.append("</ul></body></html>");
            }
        }
        if (parts.length > 1) {
            if (blob == null) {
                c.sendBytes(200, "application/octet-stream", new byte[0]);
            } else {
                c.sendFile("application/octet-stream", blob, pos, len);
            }
        } else {
            c.sendBytes(200, "text/html; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void list(StringBuilder sb, Store.Share s, Store.Node n, String q) {
        if (n == null || store.inTrash(n)) {
            return;
        }
        if (n.dir) {
            sb.append("<li>").append(TransferApi.esc(n.name)).append("/<ul>");
            for (Store.Node child : store.children(n)) {
                list(sb, s, child, q);
            }
            sb.append("</ul></li>");
        } else {
            sb.append("<li><a href=\"/s/").append(s.shareId).append('/').append(n.fid).append(q).append("\">")
                    .append(TransferApi.esc(n.name)).append("</a> (").append(n.size).append(" bytes)</li>");
        }
    }

    private boolean under(Store.Share s, Store.Node n) {
        for (Long fid : s.fids) {
            Store.Node top = store.node(fid);
            if (top != null && store.isUnder(n, top)) {
                return true;
            }
        }
        return false;
    }
}

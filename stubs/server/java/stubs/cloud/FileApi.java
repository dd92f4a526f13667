/*
 * Stand-in for the cloud-drive server (not here): the file tree (/fs/api list, info, create,
 * delete, move, copy, rename, path, exattr, filters), searches by name and by content, and the
 * version history (/history/api list and restore).
 */
package stubs.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class FileApi {

    static final Set<String> IMAGES = new HashSet<>(Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp"));
    static final Set<String> VIDEOS = new HashSet<>(Arrays.asList("mp4", "m4v", "3gp", "webm", "mkv", "avi", "mov",
            "wmv", "flv", "rmvb"));
    static final Set<String> AUDIOS = new HashSet<>(Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac", "amr",
            "wma"));
    static final Set<String> DOCS = new HashSet<>(Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf",
            "txt", "wps", "et", "dps", "rtf", "csv", "md", "htm", "html", "xml"));
    static final Set<String> TEXTS = new HashSet<>(Arrays.asList("txt", "md", "csv", "xml", "htm", "html", "json",
            "log", "java", "properties", "ini"));

    private final CloudServer srv;
    private final Store store;

    FileApi(CloudServer srv) {
        this.srv = srv;
        this.store = srv.store;
        srv.json("/fs/api/list", c -> {
            Store.User u = c.user();
            Store.Node dir = node(u, c.json().getLongValue("gid"), c.json().getLongValue("fid"), Store.RIGHT_LIST);
            if (!dir.dir) {
                throw new CloudServer.ApiError("ERR_FILE_IS_NOT_DIR", "not a folder");
            }
            List<Store.Node> list = store.children(dir);
            sort(list);
            return rows(u, list);
        });
        srv.json("/fs/api/infoByFid", c -> {
            Store.User u = c.user();
            return fileInfo(u, node(u, c.json().getLongValue("gid"), c.json().getLongValue("fid"), 0));
        });
        srv.json("/fs/api/infoByPath", c -> {
            Store.User u = c.user();
            Store.Space s = space(u, c.json().getLongValue("gid"));
            Store.Node n = byPath(s, c.json().getString("path"));
            if (n == null) {
                throw new CloudServer.ApiError("ERR_FILE_NOT_FOUND", "no such file: " + c.json().getString("path"));
            }
            return fileInfo(u, n);
        });
        srv.json("/fs/api/getAncestor", c -> {
            Store.User u = c.user();
            Store.Node n = node(u, c.json().getLongValue("gid"), c.json().getLongValue("fid"), 0);
            List<Store.Node> chain = new ArrayList<>();
            for (Store.Node cur = n; cur != null; cur = cur.fid == Store.rootFid(cur.spaceId) ? null
                    : store.node(cur.parent)) {
                chain.add(0, cur);
            }
            return rows(u, chain);
        });
        srv.json("/fs/api/createDir", c -> {
            Store.User u = c.user();
            JSONObject p = c.json();
            Store.Node parent = dir(u, p.getLongValue("gid"), p.getLongValue("parent"), Store.RIGHT_CREATE);
            String name = name(p.getString("name"));
            if (store.child(parent, name) != null) {
                throw new CloudServer.ApiError("ERR_FILE_ALREADY_EXIST", name + " already exists");
            }
            Store.Node n = store.newNode(store.space(parent.spaceId), parent, name, true, u.name);
            srv.social.changed(n, u, "created");
            return fileInfo(u, n);
        });
        srv.json("/fs/api/delete", c -> {
            Store.User u = c.user();
            JSONObject p = c.json();
            JSONArray fids = p.getJSONArray("fids");
            boolean permanent = p.getBooleanValue("permanent");
            for (int i = 0; fids != null && i < fids.size(); i++) {
                Store.Node n = node(u, p.getLongValue("gid"), fids.getLongValue(i), Store.RIGHT_DELETE);
                if (n.fid == Store.rootFid(n.spaceId)) {
                    throw new CloudServer.ApiError("ERR_FORBIDDEN", "the root cannot be deleted");
                }
                srv.social.changed(n, u, "deleted");
                if (permanent) {
                    store.purge(n);
                } else {
                    n.trashed = true;
                    n.sMtime = System.currentTimeMillis();
                }
            }
            return null;
        });
        srv.json("/fs/api/rename", c -> {
            Store.User u = c.user();
            JSONObject p = c.json();
            Store.Node n = node(u, p.getLongValue("gid"), p.getLongValue("fid"), Store.RIGHT_MOVE);
            String name = name(p.getString("name"));
            Store.Node other = store.child(store.node(n.parent), name);
            if (other != null && other != n) {
                throw new CloudServer.ApiError("ERR_FILE_ALREADY_EXIST", name + " already exists");
            }
            n.name = name;
            n.sMtime = System.currentTimeMillis();
            n.editor = u.name;
            srv.social.changed(n, u, "renamed");
            return fileInfo(u, n);
        });
        srv.json("/fs/api/move", c -> moveOrCopy(c, true));
        srv.json("/fs/api/copy", c -> moveOrCopy(c, false));
        srv.json("/fs/api/getPath", c -> {
            Store.User u = c.user();
            Store.Node n = node(u, c.json().getLongValue("gid"), c.json().getLongValue("fid"), 0);
            JSONObject r = new JSONObject();
            r.put("path", store.path(n));
            return r;
        });
        srv.json("/fs/api/setExattr", c -> {
            Store.User u = c.user();
            JSONObject p = c.json();
            Store.Node n = node(u, p.getLongValue("gid"), p.getLongValue("fid"), Store.RIGHT_EDIT);
            Object ex = p.get("exattr");
            Object old = n.exattr == null ? null : JSON.parse(n.exattr);
            if (ex instanceof JSONObject && old instanceof JSONObject) {
                ((JSONObject) old).putAll((JSONObject) ex);
                ex = old;
            }
            n.exattr = ex == null ? null : (ex instanceof String ? (String) ex : JSON.toJSONString(ex));
            JSONObject r = info(u, n);
            return r;
        });
        srv.json("/fs/api/filterByFileType", c -> {
            Store.User u = c.user();
            JSONObject p = c.json();
            Set<String> types = category(p.getString("type"));
            List<Store.Node> hits = new ArrayList<>();
            for (Store.Node n : visible(u, p.getString("spaceType"))) {
                if (!n.dir && (types == null || types.contains(ext(n.name)))) {
                    hits.add(n);
                }
            }
            sort(hits);
            JSONObject r = rows(u, hits);
            r.put("total", hits.size());
            return r;
        });
        srv.json("/search/api/searchNoPath", c -> search(c, null));
        srv.json("/search/api/search", c -> search(c, null));
        srv.json("/fs/api/search", c -> search(c, null));
        srv.json("/fs/api/searchByTypes", c -> search(c, IMAGES));
        srv.json("/ftsearch/api/fullTextSearch", this::fullText);
        srv.json("/history/api/list", c -> {
            Store.User u = c.user();
            Store.Node n = node(u, c.json().getLongValue("gid"), c.json().getLongValue("fid"), Store.RIGHT_LIST);
            JSONArray rows = new JSONArray();
            if (n.blob != null) {
                rows.add(version(n, n.sMtime, n.size, n.editor, n.version, true));
            }
            for (int i = n.history.size() - 1; i >= 0; i--) {
                Store.Version v = n.history.get(i);
                rows.add(version(n, v.mtime, v.size, v.editor, v.version, false));
            }
            JSONObject r = new JSONObject();
            r.put("rows", rows);
            return r;
        });
        srv.json("/history/api/restore", c -> {
            Store.User u = c.user();
            JSONObject p = c.json();
            Store.Node n = node(u, p.getLongValue("gid"), p.getLongValue("fid"), Store.RIGHT_EDIT);
            Store.Version v = version(n, p.getLongValue("mtime"));
            if (v == null) {
                throw new CloudServer.ApiError("ERR_FILE_NOT_FOUND", "no such version");
            }
            String blob = store.newBlob();
            try {
                Files.copy(store.blobFile(v.blob).toPath(), store.blobFile(blob).toPath());
            } catch (IOException e) {
                throw new CloudServer.ApiError("ERR_SERVER", "cannot copy the version: " + e);
            }
            commit(n, blob, v.size, u, n.cMtime);
            return fileInfo(u, n);
        });
    }

    // ------------------------------------------------------------------ helpers for all APIs

    /** The space a gid names for this user: 0 is the user's own space. */
    Store.Space space(Store.User u, long gid) throws CloudServer.ApiError {
        Store.Space s = store.space(gid == 0 ? u.spaceId : gid);
        if (s == null || (gid != 0 && s.personal && s.ownerUid != u.uid)) {
            throw new CloudServer.ApiError("ERR_GROUP_NOT_FOUND", "no such group: " + gid);
        }
        if (store.rightOf(u, s) == 0) {
            throw new CloudServer.ApiError("ERR_ACL_ACCESS_DENIED", "not a member of group " + gid);
        }
        return s;
    }

    /** A node by fid (0 = the root of the gid's space), checked for the user's rights. */
    Store.Node node(Store.User u, long gid, long fid, int right) throws CloudServer.ApiError {
        Store.Node n;
        if (fid == 0) {
            n = store.node(Store.rootFid(space(u, gid).id));
        } else {
            n = store.node(fid);
        }
        if (n == null || store.inTrash(n)) {
            throw new CloudServer.ApiError("ERR_FILE_NOT_FOUND", "no such file: " + fid);
        }
        need(u, store.space(n.spaceId), right);
        return n;
    }

    /** A folder to create in: parent 0 (or the root's own fid) is the space's root. */
    Store.Node dir(Store.User u, long gid, long parent, int right) throws CloudServer.ApiError {
        Store.Node d;
        if (parent == 0) {
            d = store.node(Store.rootFid(space(u, gid).id));
        } else {
            d = store.node(parent);
            if (d == null || store.inTrash(d)) {
                throw new CloudServer.ApiError("ERR_FILE_PARENT_NOT_FOUND", "no such folder: " + parent);
            }
        }
        if (!d.dir) {
            throw new CloudServer.ApiError("ERR_FILE_IS_NOT_DIR", "not a folder: " + parent);
        }
        need(u, store.space(d.spaceId), right);
        return d;
    }

    void need(Store.User u, Store.Space s, int right) throws CloudServer.ApiError {
        int have = store.rightOf(u, s);
        if (have == 0 || (have & right) != right) {
            throw new CloudServer.ApiError("ERR_ACL_ACCESS_DENIED", "no right for this");
        }
    }

    Store.Node byPath(Store.Space s, String path) {
        Store.Node cur = store.node(Store.rootFid(s.id));
        if (path == null) {
            return null;
        }
        for (String part : path.replace('\\', '/').split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            cur = store.child(cur, part);
            if (cur == null) {
                return null;
            }
        }
        return cur;
    }

    /** The folder of a path's last element, creating missing folders when asked. */
    Store.Node parentOfPath(Store.User u, Store.Space s, String path, boolean create) throws CloudServer.ApiError {
        Store.Node cur = store.node(Store.rootFid(s.id));
        String[] parts = path.replace('\\', '/').split("/");
        int last = parts.length - 1;
        while (last >= 0 && parts[last].isEmpty()) {
            last--;
        }
        for (int i = 0; i < last; i++) {
            if (parts[i].isEmpty()) {
                continue;
            }
            Store.Node next = store.child(cur, parts[i]);
            if (next == null) {
                if (!create) {
                    throw new CloudServer.ApiError("ERR_FILE_PARENT_NOT_FOUND", "no such folder: " + parts[i]);
                }
                need(u, s, Store.RIGHT_CREATE);
                next = store.newNode(s, cur, parts[i], true, u.name);
            } else if (!next.dir) {
                throw new CloudServer.ApiError("ERR_FILE_IS_NOT_DIR", "not a folder: " + parts[i]);
            }
            cur = next;
        }
        return cur;
    }

    static String lastName(String path) {
        String p = path.replace('\\', '/');
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.substring(p.lastIndexOf('/') + 1);
    }

    static String name(String name) throws CloudServer.ApiError {
        if (name == null || name.trim().isEmpty() || name.contains("/") || name.contains("\\")
                || name.equals(".") || name.equals("..")) {
            throw new CloudServer.ApiError("ERR_INVALID_NAME", "invalid name: " + name);
        }
        return name;
    }

    static String ext(String name) {
        int i = name.lastIndexOf('.');
        return i < 0 ? "" : name.substring(i + 1).toLowerCase(Locale.ROOT);
    }

    /** Makes blob the new current content; the old one goes into the history. */
    void commit(Store.Node n, String blob, long size, Store.User by, long cMtime) {
        long now = System.currentTimeMillis();
        if (n.blob != null) {
            Store.Version v = new Store.Version();
            v.version = n.version;
            v.mtime = n.sMtime;
            v.size = n.size;
            v.editor = n.editor;
            v.blob = n.blob;
            n.history.add(v);
            // history entries are told apart by mtime
            if (now <= n.sMtime) {
                now = n.sMtime + 1;
            }
        }
        n.blob = blob;
        n.size = size;
        n.version++;
        n.sMtime = now;
        n.cMtime = cMtime > 0 ? cMtime : now;
        n.editor = by.name;
        srv.social.changed(n, by, "updated");
    }

    /** Space quota check for a file whose current size would become newSize. */
    void checkQuota(Store.Space s, Store.Node n, long newSize) throws CloudServer.ApiError {
        long used = store.used(s) - (n == null ? 0 : n.size);
        if (used + newSize > s.quotaLimit) {
            throw new CloudServer.ApiError("ERR_NOT_ENOUGH_QUOTA", "not enough space");
        }
    }

    Store.Version version(Store.Node n, long mtime) {
        if (n.blob != null && n.sMtime == mtime) {
            Store.Version v = new Store.Version();
            v.blob = n.blob;
            v.size = n.size;
            v.mtime = n.sMtime;
            v.version = n.version;
            v.editor = n.editor;
            return v;
        }
        for (Store.Version v : n.history) {
            if (v.mtime == mtime) {
                return v;
            }
        }
        return null;
    }

    private JSONObject version(Store.Node n, long mtime, long size, String editor, long version, boolean current) {
        JSONObject o = new JSONObject();
        o.put("fid", n.fid);
        o.put("name", n.name);
        o.put("mtime", mtime);
        o.put("creator", editor);
        o.put("size", size);
        o.put("version", version);
        o.put("current", current);
        return o;
    }

    /** FileInfo JSON. gid is 0 for the viewer's own space. */
    JSONObject info(Store.User viewer, Store.Node n) {
        Store.Space s = store.space(n.spaceId);
        JSONObject o = new JSONObject();
        o.put("fid", n.fid);
        o.put("gid", s.personal && s.ownerUid == viewer.uid ? 0 : s.id);
        o.put("parent", n.parent);
        o.put("name", n.name);
        o.put("attr", n.dir ? 16 : 0);
        o.put("size", n.size);
        o.put("ctime", n.ctime);
        o.put("c_ctime", n.cCtime);
        o.put("c_mtime", n.cMtime);
        o.put("s_mtime", n.sMtime);
        o.put("rs_mtime", n.dir ? n.sMtime : n.cMtime);
        o.put("right", store.rightOf(viewer, s));
        o.put("creator", n.creator);
        o.put("editor", n.editor);
        o.put("version", n.version);
        // an entry without extended attributes carries an empty set of them
        o.put("exattr", n.exattr == null ? "{}" : n.exattr);
        o.put("locker", 0);
        o.put("lockerName", "");
        o.put("path", store.path(n));
        return o;
    }

    JSONObject fileInfo(Store.User u, Store.Node n) {
        JSONObject r = new JSONObject();
        r.put("fileInfo", info(u, n));
        return r;
    }

    JSONObject rows(Store.User u, List<Store.Node> list) {
        JSONArray rows = new JSONArray();
        for (Store.Node n : list) {
            rows.add(info(u, n));
        }
        JSONObject r = new JSONObject();
        r.put("rows", rows);
        return r;
    }

    static void sort(List<Store.Node> list) {
        Collections.sort(list, (a, b) -> a.dir != b.dir ? (a.dir ? -1 : 1) : a.name.compareToIgnoreCase(b.name));
    }

    /** Every live node the user can list, in "person" (own), "group" or both ("" / null) spaces. */
    List<Store.Node> visible(Store.User u, String spaceType) {
        List<Store.Node> list = new ArrayList<>();
        for (Store.Node n : store.state.nodes) {
            Store.Space s = store.space(n.spaceId);
            boolean own = s.personal && s.ownerUid == u.uid;
            if ("person".equals(spaceType) && !own || "group".equals(spaceType) && s.personal) {
                continue;
            }
            if (n.fid == Store.rootFid(n.spaceId) || (store.rightOf(u, s) & Store.RIGHT_LIST) == 0
                    || store.inTrash(n)) {
                continue;
            }
            list.add(n);
        }
        return list;
    }

    private static Set<String> category(String type) {
        if (type == null || type.isEmpty() || type.equals("all")) {
            return null;
        }
        switch (type.toLowerCase(Locale.ROOT)) {
            case "image": case "images": case "pic": case "picture": case "photo":
                return IMAGES;
            case "video": case "videos":
                return VIDEOS;
            case "audio": case "music":
                return AUDIOS;
            case "doc": case "docs": case "document":
                return DOCS;
            default:
                return new HashSet<>(Arrays.asList(type.toLowerCase(Locale.ROOT).split(",")));
        }
    }

    /** The nodes a search may return: scope, folder, time range and suffixes. */
    private List<Store.Node> scope(Store.User u, JSONObject p, String spaceKey, Set<String> defaultSuffixes)
            throws CloudServer.ApiError {
        List<Store.Node> all = visible(u, p.getString(spaceKey));
        long dirFid = p.getLongValue("currentDirFid");
        Store.Node dir = null;
        if (dirFid > 0) {
            dir = node(u, 0, dirFid, Store.RIGHT_LIST);
        }
        boolean child = p.getBooleanValue("searchChild");
        String mts = p.getString("mtimeStart");
        String mte = p.getString("mtimeEnd");
        long start = mts == null || mts.isEmpty() ? 0 : Long.parseLong(mts);
        long end = mte == null || mte.isEmpty() ? Long.MAX_VALUE : Long.parseLong(mte);
        if (end == 0) {
            end = Long.MAX_VALUE;
        }
        String suffix = p.getString("suffix");
        // a kind ("picture", "doc", ...) as the app's searches send it, or a list of suffixes
        Set<String> suffixes = suffix == null || suffix.isEmpty() ? defaultSuffixes : category(suffix);
        List<Store.Node> hits = new ArrayList<>();
        for (Store.Node n : all) {
            if (dir != null && !(child ? store.isUnder(n, dir) && n != dir : n.parent == dir.fid)) {
                continue;
            }
            if (n.sMtime < start || n.sMtime > end) {
                continue;
            }
            if (suffixes != null && (n.dir || !suffixes.contains(ext(n.name)))) {
                continue;
            }
            hits.add(n);
        }
        return hits;
    }

    private JSONObject search(CloudServer.Call c, Set<String> defaultSuffixes) throws CloudServer.ApiError {
        Store.User u = c.user();
        JSONObject p = c.json();
        String kw = p.getString("keyword");
        List<Store.Node> hits = new ArrayList<>();
        for (Store.Node n : scope(u, p, "spaceType", defaultSuffixes)) {
            if (kw == null || kw.isEmpty() || n.name.toLowerCase(Locale.ROOT).contains(kw.toLowerCase(Locale.ROOT))) {
                hits.add(n);
            }
        }
        sort(hits);
        JSONObject r = rows(u, page(hits, p.getIntValue("pageIndex"), p.getIntValue("pageSize")));
        r.put("total", hits.size());
        return r;
    }

    static <T> List<T> page(List<T> list, int pageIndex, int pageSize) {
        if (pageSize <= 0) {
            return list;
        }
        int from = Math.max(0, (Math.max(pageIndex, 1) - 1) * pageSize);
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return list.subList(from, Math.min(list.size(), from + pageSize));
    }

    /** Searches names and the text of text files. */
    private JSONObject fullText(CloudServer.Call c) throws Exception {
        Store.User u = c.user();
        JSONObject p = c.json();
        String kw = p.getString("keyword");
        if (kw == null || kw.isEmpty()) {
            throw new CloudServer.ApiError("ERR_INVALID_PARAM", "keyword is required");
        }
        String lkw = kw.toLowerCase(Locale.ROOT);
        JSONArray docs = new JSONArray();
        for (Store.Node n : scope(u, p, "type", null)) {
            String snippet = null;
            if (!n.dir && n.blob != null && TEXTS.contains(ext(n.name)) && n.size <= 4 * 1024 * 1024) {
                String text = new String(Files.readAllBytes(store.blobFile(n.blob).toPath()), StandardCharsets.UTF_8);
                int i = text.toLowerCase(Locale.ROOT).indexOf(lkw);
                if (i >= 0) {
                    snippet = text.substring(Math.max(0, i - 40), Math.min(text.length(), i + kw.length() + 40));
                }
            }
            if (snippet == null && n.name.toLowerCase(Locale.ROOT).contains(lkw)) {
                snippet = n.name;
            }
            if (snippet != null) {
                Store.Space s = store.space(n.spaceId);
                JSONObject d = new JSONObject();
                JSONObject fi = info(u, n);
                d.put("gid", fi.getLongValue("gid"));
                d.put("gname", s.name);
                d.put("path", store.path(n));
                d.put("title", n.name);
                d.put("content", snippet);
                d.put("fileInfo", fi);
                docs.add(d);
            }
        }
        int rows = p.getIntValue("rows");
        JSONObject r = new JSONObject();
        r.put("total", docs.size());
        r.put("docs", new JSONArray(page(docs, p.getIntValue("page"), rows)));
        return r;
    }

    private JSONObject moveOrCopy(CloudServer.Call c, boolean move) throws Exception {
        Store.User u = c.user();
        JSONObject p = c.json();
        Store.Node src = node(u, p.getLongValue("srcGid"), p.getLongValue("srcFid"),
                move ? Store.RIGHT_MOVE : Store.RIGHT_DOWNLOAD);
        if (src.fid == Store.rootFid(src.spaceId)) {
            throw new CloudServer.ApiError("ERR_FORBIDDEN", "the root cannot be moved");
        }
        Store.Node dest = dir(u, p.getLongValue("destGid"), p.getLongValue("destParent"), Store.RIGHT_CREATE);
        String newName = p.getString("newName");
        String name = newName == null || newName.isEmpty() ? src.name : name(newName);
        if (src.dir && store.isUnder(dest, src)) {
            throw new CloudServer.ApiError("ERR_FILE_DESTDIR_INVALID", "a folder cannot go into itself");
        }
        Store.Node existing = store.child(dest, name);
        if (existing == src) {
            return fileInfo(u, src);
        }
        if (existing != null) {
            if (!p.getBooleanValue("overWrite")) {
                throw new CloudServer.ApiError("ERR_FILE_ALREADY_EXIST", name + " already exists");
            }
            existing.trashed = true;
        }
        Store.Space destSpace = store.space(dest.spaceId);
        if (move && src.spaceId == dest.spaceId) {
            src.parent = dest.fid;
            src.name = name;
            src.sMtime = System.currentTimeMillis();
            srv.social.changed(src, u, "moved");
            return fileInfo(u, src);
        }
        checkQuota(destSpace, null, treeSize(src));
        Store.Node copy = copyTree(src, destSpace, dest, name, u);
        if (move) {
            srv.social.changed(src, u, "moved");
            store.purge(src);
        }
        return fileInfo(u, copy);
    }

    private long treeSize(Store.Node n) {
        if (!n.dir) {
            return n.size;
        }
        long sum = 0;
        for (Store.Node c : store.children(n)) {
            sum += treeSize(c);
        }
        return sum;
    }

    private Store.Node copyTree(Store.Node src, Store.Space s, Store.Node parent, String name, Store.User u)
            throws IOException {
        Store.Node n = store.newNode(s, parent, name, src.dir, u.name);
        n.exattr = src.exattr;
        n.cCtime = src.cCtime;
        n.cMtime = src.cMtime;
        if (src.dir) {
            for (Store.Node c : store.children(src)) {
                copyTree(c, s, n, c.name, u);
            }
        } else if (src.blob != null) {
            String blob = store.newBlob();
            Files.copy(store.blobFile(src.blob).toPath(), store.blobFile(blob).toPath());
            n.blob = blob;
            n.size = src.size;
            n.version = 1;
        }
        srv.social.changed(n, u, "created");
        return n;
    }

    File blob(Store.Node n) {
        return n.blob == null ? null : store.blobFile(n.blob);
    }
}

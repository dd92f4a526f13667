/*
 * Stand-in for the cloud-drive server (not here): moving file bytes. reifs upload
 * (createFile, write at a byte position, close) and download (read pos/len), form upload by
 * path, ufa part upload (requestUpload, uploadPart on the storage node, commitUpload) and
 * download by URL, history download with a Range header, thumbnails, the document viewer page,
 * and video play URLs.
 */
package stubs.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;

class TransferApi {

    /** A short-lived grant to fetch bytes without a token (download URLs, viewer, video). */
    static class Ticket {
        long uid;
        long fid;
        String blob;
        String name;
        long pos;
        long len;
        long expires;
    }

    private static final long TICKET_LIFE = 3600 * 1000L;
    /** The block size of the client's reifs upload (DrasalioDef.BLOCK_SIZE). */
    static final long BLOCK_SIZE = 4L * 1024 * 1024;

    private final CloudServer srv;
    private final Store store;
    private final FileApi files;
    private final Map<String, Ticket> tickets = new HashMap<>();

    TransferApi(CloudServer srv) {
        this.srv = srv;
        this.store = srv.store;
        this.files = srv.files;

        // ---- reifs
        srv.json("/fs/api/createFile", c -> {
            Store.User u = c.user();
            JSONObject p = c.json();
            Store.Node parent = files.dir(u, p.getLongValue("gid"), p.getLongValue("parent"), Store.RIGHT_CREATE);
            String name = FileApi.name(p.getString("name"));
            Store.Node n = store.child(parent, name);
            if (n != null && (n.dir || !p.getBooleanValue("overWrite"))) {
                throw new CloudServer.ApiError("ERR_FILE_ALREADY_EXIST", name + " already exists");
            }
            if (n == null) {
                n = store.newNode(store.space(parent.spaceId), parent, name, false, u.name);
                srv.social.changed(n, u, "created");
            }
            if (n.pendingBlob == null) {
                n.pendingBlob = store.newBlob();
                n.pendingSize = 0;
                n.pendingBy = u.name;
                Files.write(store.blobFile(n.pendingBlob).toPath(), new byte[0]);
            } else if (n.pendingSize % BLOCK_SIZE != 0) {
                // the client counts a partly stored block as stored, so keep whole blocks only
                n.pendingSize -= n.pendingSize % BLOCK_SIZE;
                try (RandomAccessFile raf = new RandomAccessFile(store.blobFile(n.pendingBlob), "rw")) {
                    raf.setLength(n.pendingSize);
                }
            }
            // the size is what this upload has stored so far, so an interrupted upload resumes
            JSONObject fi = files.info(u, n);
            fi.put("size", n.pendingSize);
            JSONObject r = new JSONObject();
            r.putAll(fi);
            r.put("fileInfo", fi);
            return r;
        });
        srv.raw("/fs/api/write", this::write);
        srv.json("/fs/api/close", c -> {
            Store.User u = c.user();
            Store.Node n = files.node(u, c.json().getLongValue("gid"), c.json().getLongValue("fid"), Store.RIGHT_CREATE);
            if (n.pendingBlob != null) {
                String blob = n.pendingBlob;
                n.pendingBlob = null;
                files.commit(n, blob, n.pendingSize, u, 0);
                n.pendingSize = 0;
            }
            return files.fileInfo(u, n);
        });
        srv.raw("/fs/api/read", c -> {
            Ticket t;
            synchronized (store) {
                Store.User u = c.user();
                JSONObject p = c.json();
                t = ticket(u, files.node(u, p.getLongValue("gid"), p.getLongValue("fid"), Store.RIGHT_DOWNLOAD),
                        p.getLongValue("pos"), p.getLongValue("len"));
            }
            send(c, t);
        });
        srv.raw("/fs/api/formUpload", this::formUpload);

        // ---- ufa
        srv.json("/fs/api/requestUpload", c -> {
            Store.User u = c.user();
            JSONObject p = c.json();
            Store.Node parent = files.dir(u, p.getLongValue("gid"), p.getLongValue("parent"), Store.RIGHT_CREATE);
            return requestUpload(c, u, p, parent, FileApi.name(p.getString("name")), null);
        });
        srv.json("/fs/api/requestUploadByPath", c -> {
            Store.User u = c.user();
            JSONObject p = c.json();
            String path = p.getString("path");
            Store.Space s = files.space(u, p.getLongValue("gid"));
            files.need(u, s, Store.RIGHT_CREATE);
            Store.Node parent;
            try {
                parent = files.parentOfPath(u, s, path, false);
            } catch (CloudServer.ApiError e) {
                // a missing folder is made at commit when isCreateDir is set
                if (!"ERR_FILE_PARENT_NOT_FOUND".equals(e.stat) || !p.getBooleanValue("isCreateDir")) {
                    throw e;
                }
                parent = null;
            }
            return requestUpload(c, u, p, parent, FileApi.name(FileApi.lastName(path)), path);
        });
        srv.raw("/xserver/uploadPart", this::uploadPart);
        srv.json("/fs/api/commitUpload", c -> commitUpload(c, false));
        srv.json("/fs/api/commitUploadByPath", c -> commitUpload(c, true));
        srv.json("/fs/api/requestDownload", c -> {
            Store.User u = c.user();
            JSONObject p = c.json();
            Store.Node n = files.node(u, p.getLongValue("gid"), p.getLongValue("fid"), Store.RIGHT_DOWNLOAD);
            return downloadUrl(c, u, n, p);
        });
        srv.json("/fs/api/requestDownloadByPath", c -> {
            Store.User u = c.user();
            JSONObject p = c.json();
            Store.Space s = files.space(u, p.getLongValue("gid"));
            Store.Node n = files.byPath(s, p.getString("path"));
            if (n == null || store.inTrash(n)) {
                throw new CloudServer.ApiError("ERR_FILE_NOT_FOUND", "no such file: " + p.getString("path"));
            }
            files.need(u, s, Store.RIGHT_DOWNLOAD);
            return downloadUrl(c, u, n, p);
        });
        srv.raw("/fs/api/download", c -> {
            Ticket t;
            synchronized (store) {
                t = tickets.get(c.query.get("ticket"));
            }
            if (t == null || t.expires < System.currentTimeMillis()) {
                throw new CloudServer.ApiError("ERR_NOT_FOUND", "no such download");
            }
            send(c, t);
        });

        // ---- history download, thumbnails, viewer, video
        srv.raw("/history/api/download", c -> {
            Ticket t;
            synchronized (store) {
                Store.User u = c.user();
                JSONObject p = c.json();
                Store.Node n = files.node(u, p.getLongValue("gid"), p.getLongValue("fid"), Store.RIGHT_DOWNLOAD);
                Store.Version v = files.version(n, p.getLongValue("mtime"));
                if (v == null) {
                    throw new CloudServer.ApiError("ERR_FILE_NOT_FOUND", "no such version");
                }
                long from = 0;
                String range = c.header("Range");
                if (range != null && range.startsWith("bytes=")) {
                    String a = range.substring(6, range.indexOf('-') < 0 ? range.length() : range.indexOf('-'));
                    from = a.isEmpty() ? 0 : Long.parseLong(a.trim());
                }
                t = new Ticket();
                t.blob = v.blob;
                t.pos = from;
                t.len = v.size - from;
                t.name = n.name;
                if (from > v.size) {
                    throw new CloudServer.ApiError("ERR_INVALID_RANGE", "range past the end");
                }
            }
            send(c, t);
        });
        srv.raw("/thumbnail/api/resize", this::thumbnail);
        srv.json("/webdoc/api/getWebDocUrl", c -> {
            Store.User u = c.user();
            JSONObject p = c.json();
            Store.Node n = files.node(u, p.getLongValue("gid"), p.getLongValue("fid"), Store.RIGHT_DOWNLOAD);
            if (n.dir) {
                throw new CloudServer.ApiError("ERR_FILE_IS_DIR", "a folder has no view");
            }
            String t = newTicket(u, n, 0, n.size);
            JSONObject r = new JSONObject();
            r.put("url", c.base() + "/webdoc/view?fid=" + n.fid + "&access_token=" + t);
            r.put("subfix", FileApi.ext(n.name));
            return r;
        });
        srv.raw("/webdoc/view", this::view);
        srv.raw("/web/markview.html", this::view);
        srv.json("/video/api/supported", c -> {
            JSONObject r = new JSONObject();
            r.put("open", true);
            r.put("videos", new JSONArray(new java.util.ArrayList<Object>(FileApi.VIDEOS)));
            r.put("audios", new JSONArray(new java.util.ArrayList<Object>(FileApi.AUDIOS)));
            return r;
        });
        // no transcoding here: the play URL serves the stored file as it is
        srv.json("/video/api/getUrl", c -> {
            Store.User u = c.user();
            Store.Node n = files.node(u, c.json().getLongValue("gid"), c.json().getLongValue("fid"),
                    Store.RIGHT_DOWNLOAD);
            String ext = FileApi.ext(n.name);
            if (!FileApi.VIDEOS.contains(ext) && !FileApi.AUDIOS.contains(ext)) {
                throw new CloudServer.ApiError("UNSUPPORTED_FILE_TYPE", "not a video or audio file");
            }
            JSONObject r = new JSONObject();
            r.put("url", c.base() + "/fs/api/download?ticket=" + newTicket(u, n, 0, n.size));
            r.put("thumb", "");
            return r;
        });
        srv.json("/avvod/api/avvod", c -> {
            Store.User u = c.user();
            Store.Node n = files.node(u, c.json().getLongValue("gid"), c.json().getLongValue("fid"),
                    Store.RIGHT_DOWNLOAD);
            JSONObject r = new JSONObject();
            r.put("vaddr", c.base() + "/avvod/svc");
            r.put("vid", newTicket(u, n, 0, n.size));
            return r;
        });
        srv.raw("/avvod/svc/query", c -> {
            Ticket t;
            synchronized (store) {
                t = tickets.get(c.json().getString("vid"));
            }
            JSONObject r = new JSONObject();
            if (t == null || t.expires < System.currentTimeMillis()) {
                r.put("stat", "404");
                r.put("errText", "no such video");
            } else {
                String url = c.base() + "/fs/api/download?ticket=" + c.json().getString("vid");
                r.put("stat", "200");
                r.put("vstat", "VIDEO_RESOURCES_READY");
                r.put("title", t.name);
                r.put("url", url);
                r.put("vdown_progress", 100);
                JSONArray idx = new JSONArray();
                JSONObject one = new JSONObject();
                one.put("url", url);
                one.put("title", t.name);
                idx.add(one);
                r.put("vindex_urls", idx);
                r.put("rotate_degrees", 0);
                r.put("vthumb_url", "");
            }
            c.sendJson(200, r);
        });
    }

    // ------------------------------------------------------------------ tickets and sending

    private Ticket ticket(Store.User u, Store.Node n, long pos, long len) throws CloudServer.ApiError {
        if (n.dir) {
            throw new CloudServer.ApiError("ERR_FILE_IS_DIR", "a folder has no bytes");
        }
        if (pos < 0 || pos > n.size) {
            throw new CloudServer.ApiError("ERR_INVALID_RANGE", "position past the end");
        }
        Ticket t = new Ticket();
        t.uid = u.uid;
        t.fid = n.fid;
        t.blob = n.blob;
        t.name = n.name;
        t.pos = pos;
        t.len = len <= 0 || pos + len > n.size ? n.size - pos : len;
        t.expires = System.currentTimeMillis() + TICKET_LIFE;
        return t;
    }

    private String newTicket(Store.User u, Store.Node n, long pos, long len) throws CloudServer.ApiError {
        Ticket t = ticket(u, n, pos, len);
        String id = UUID.randomUUID().toString().replace("-", "");
        for (Iterator<Ticket> it = tickets.values().iterator(); it.hasNext();) {
            if (it.next().expires < System.currentTimeMillis()) {
                it.remove();
            }
        }
        tickets.put(id, t);
        return id;
    }

    private void send(CloudServer.Call c, Ticket t) throws IOException {
        if (t.blob == null) {
            c.sendBytes(200, "application/octet-stream", new byte[0]);
        } else {
            c.sendFile("application/octet-stream", store.blobFile(t.blob), t.pos, t.len);
        }
    }

    private JSONObject downloadUrl(CloudServer.Call c, Store.User u, Store.Node n, JSONObject p)
            throws CloudServer.ApiError {
        JSONObject r = new JSONObject();
        r.put("downloadUrl", c.base() + "/fs/api/download?ticket="
                + newTicket(u, n, p.getLongValue("pos"), p.getLongValue("len")));
        return r;
    }

    // ------------------------------------------------------------------ reifs write, form upload

    private void write(CloudServer.Call c) throws Exception {
        JSONObject r = new JSONObject();
        synchronized (store) {
            Store.User u = c.user();
            long gid = Long.parseLong(c.query.getOrDefault("gid", "0"));
            long fid = Long.parseLong(c.query.getOrDefault("fid", "0"));
            long pos = Long.parseLong(c.query.getOrDefault("pos", "0"));
            Store.Node n = files.node(u, gid, fid, Store.RIGHT_CREATE);
            if (n.dir) {
                throw new CloudServer.ApiError("ERR_FILE_IS_DIR", "cannot write a folder");
            }
            if (n.pendingBlob == null) {
                if (pos != 0) {
                    throw new CloudServer.ApiError("ERR_INVALID_POS", "no upload in progress");
                }
                n.pendingBlob = store.newBlob();
                n.pendingSize = 0;
                n.pendingBy = u.name;
            }
            if (pos > n.pendingSize) {
                throw new CloudServer.ApiError("ERR_INVALID_POS", "position " + pos + " after the " + n.pendingSize
                        + " bytes stored");
            }
            files.checkQuota(store.space(n.spaceId), n, pos + c.body.length);
            try (RandomAccessFile raf = new RandomAccessFile(store.blobFile(n.pendingBlob), "rw")) {
                raf.setLength(pos);
                raf.seek(pos);
                raf.write(c.body);
            }
            n.pendingSize = pos + c.body.length;
            store.save();
            JSONObject fi = files.info(u, n);
            fi.put("size", n.pendingSize);
            r.put("stat", "ok");
            r.put("fileInfo", fi);
        }
        c.sendJson(200, r);
    }

    /** multipart/form-data: parts size, relativepath (the remote path) and file. */
    private void formUpload(CloudServer.Call c) throws Exception {
        String type = c.header("Content-Type");
        int bi = type == null ? -1 : type.indexOf("boundary=");
        if (bi < 0) {
            throw new CloudServer.ApiError("ERR_INVALID_PARAM", "not multipart");
        }
        String boundary = type.substring(bi + 9).replace("\"", "");
        Map<String, byte[]> parts = multipart(c.body, boundary);
        byte[] data = parts.get("file");
        String rel = parts.containsKey("relativepath") ? new String(parts.get("relativepath"), StandardCharsets.UTF_8) : null;
        if (data == null || rel == null || rel.isEmpty()) {
            throw new CloudServer.ApiError("ERR_INVALID_PARAM", "file and relativepath are required");
        }
        JSONObject r = new JSONObject();
        synchronized (store) {
            Store.User u = c.user();
            long gid = Long.parseLong(c.query.getOrDefault("gid", "0"));
            boolean overWrite = Boolean.parseBoolean(c.query.getOrDefault("overWrite", "false"));
            Store.Space s = files.space(u, gid);
            Store.Node parent;
            long pid = Long.parseLong(c.query.getOrDefault("parent", "0"));
            parent = pid == 0 ? files.parentOfPath(u, s, rel, true) : files.dir(u, gid, pid, Store.RIGHT_CREATE);
            files.need(u, s, Store.RIGHT_CREATE);
            String name = FileApi.name(FileApi.lastName(rel));
            Store.Node n = store.child(parent, name);
            if (n != null && (n.dir || !overWrite)) {
                throw new CloudServer.ApiError("ERR_FILE_ALREADY_EXIST", name + " already exists");
            }
            files.checkQuota(s, n, data.length);
            if (n == null) {
                n = store.newNode(s, parent, name, false, u.name);
                srv.social.changed(n, u, "created");
            }
            String blob = store.newBlob();
            Files.write(store.blobFile(blob).toPath(), data);
            files.commit(n, blob, data.length, u, 0);
            store.save();
            r.put("stat", "OK");
            r.put("fileInfo", files.info(u, n));
        }
        c.sendJson(200, r);
    }

    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = null;
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition")) {
                    int ni = line.indexOf("name=\"");
                    if (ni >= 0) {
                        name = line.substring(ni + 6, line.indexOf('"', ni + 6));
                    }
                }
            }
            int dataStart = headEnd + 4;
            int dataEnd = next - 2; // CRLF before the next boundary
            if (name != null && dataEnd >= dataStart) {
                byte[] d = new byte[dataEnd - dataStart];
                System.arraycopy(body, dataStart, d, 0, d.length);
                parts.put(name, d);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ ufa

    static String partSha1(byte[] data, int off, int len) {
        java.security.MessageDigest md = CloudServer.digest("SHA-1");
        md.update(data, off, len);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(md.digest());
    }

    /** The part hashes of a stored file cut into the given part sizes, or null if sizes differ. */
    private String[] storedParts(Store.Node n, JSONArray partsInfo) throws IOException {
        long total = 0;
        for (int i = 0; i < partsInfo.size(); i++) {
            total += partsInfo.getJSONObject(i).getLongValue("partSize");
        }
        if (n.blob == null || total != n.size) {
            return null;
        }
        String[] sums = new String[partsInfo.size()];
        try (RandomAccessFile raf = new RandomAccessFile(store.blobFile(n.blob), "r")) {
            for (int i = 0; i < partsInfo.size(); i++) {
                byte[] buf = new byte[partsInfo.getJSONObject(i).getIntValue("partSize")];
                raf.readFully(buf);
                sums[i] = partSha1(buf, 0, buf.length);
            }
        }
        return sums;
    }

    private JSONObject requestUpload(CloudServer.Call c, Store.User u, JSONObject p, Store.Node parent, String name,
            String path) throws Exception {
        JSONArray partsInfo = p.getJSONArray("partsInfo");
        if (partsInfo == null) {
            throw new CloudServer.ApiError("ERR_INVALID_PARAM", "partsInfo is required");
        }
        long size = p.getLongValue("size");
        Store.Space s = parent != null ? store.space(parent.spaceId) : files.space(u, p.getLongValue("gid"));
        Store.Node n = parent == null ? null : store.child(parent, name);
        JSONObject r = new JSONObject();
        if (n != null && !n.dir) {
            String[] sums = storedParts(n, partsInfo);
            boolean same = sums != null;
            for (int i = 0; same && i < sums.length; i++) {
                same = sums[i].equals(partsInfo.getJSONObject(i).getString("partSha1"));
            }
            if (same) {
                r.put("existed", true);
                r.put("fileInfo", files.info(u, n));
                return r;
            }
        }
        if (n != null && (n.dir || !p.getBooleanValue("overWrite"))) {
            throw new CloudServer.ApiError("ERR_FILE_ALREADY_EXIST", name + " already exists");
        }
        if (parent == null && !p.getBooleanValue("isCreateDir")) {
            throw new CloudServer.ApiError("ERR_FILE_PARENT_NOT_FOUND", "no such folder");
        }
        files.checkQuota(s, n, size);
        JSONArray nodes = new JSONArray();
        JSONObject node = new JSONObject();
        node.put("addr", c.base() + "/xserver");
        nodes.add(node);
        r.put("existed", false);
        r.put("nodes", nodes);
        // the same file to the same place again: the unfinished upload goes on, with its parts
        for (Store.Upload old : store.state.uploads) {
            if (old.uid == u.uid && old.spaceId == s.id && old.size == size && old.name.equals(name)
                    && old.parent == (parent == null ? -1 : parent.fid) && sameParts(old, partsInfo)
                    && (path == null ? old.path == null : path.equals(old.path))) {
                old.overWrite = p.getBooleanValue("overWrite");
                old.cMtime = p.getLongValue("c_mtime");
                r.put("fileUploadId", old.fileUploadId);
                return r;
            }
        }
        Store.Upload up = new Store.Upload();
        up.fileUploadId = UUID.randomUUID().toString().replace("-", "");
        up.uid = u.uid;
        up.spaceId = s.id;
        up.gid = p.getLongValue("gid");
        up.parent = parent == null ? -1 : parent.fid;
        up.path = path;
        up.createDir = p.getBooleanValue("isCreateDir");
        up.name = name;
        up.size = size;
        up.overWrite = p.getBooleanValue("overWrite");
        up.cMtime = p.getLongValue("c_mtime");
        for (int i = 0; i < partsInfo.size(); i++) {
            Store.Part part = new Store.Part();
            part.partNumber = i;
            part.partSize = partsInfo.getJSONObject(i).getIntValue("partSize");
            part.partSha1 = partsInfo.getJSONObject(i).getString("partSha1");
            up.parts.add(part);
        }
        store.state.uploads.add(up);
        r.put("fileUploadId", up.fileUploadId);
        return r;
    }

    private static boolean sameParts(Store.Upload up, JSONArray partsInfo) {
        if (up.parts.size() != partsInfo.size()) {
            return false;
        }
        for (int i = 0; i < partsInfo.size(); i++) {
            JSONObject q = partsInfo.getJSONObject(i);
            Store.Part part = up.parts.get(i);
            if (part.partSize != q.getIntValue("partSize") || !part.partSha1.equals(q.getString("partSha1"))) {
                return false;
            }
        }
        return true;
    }

    private Store.Upload upload(String id) {
        for (Store.Upload up : store.state.uploads) {
            if (up.fileUploadId.equals(id)) {
                return up;
            }
        }
        return null;
    }

    private void uploadPart(CloudServer.Call c) throws Exception {
        JSONObject r = new JSONObject();
        synchronized (store) {
            Store.Upload up = upload(c.query.get("fileUploadId"));
            if (up == null) {
                throw new CloudServer.ApiError("ERR_UPLOAD_NOT_FOUND", "no such upload");
            }
            int number = Integer.parseInt(c.query.getOrDefault("partNumber", "-1"));
            if (number < 0 || number >= up.parts.size()) {
                throw new CloudServer.ApiError("ERR_INVALID_PART", "no part " + number);
            }
            Store.Part part = up.parts.get(number);
            String sha1 = partSha1(c.body, 0, c.body.length);
            if (c.body.length != part.partSize || !sha1.equals(part.partSha1)
                    || !sha1.equals(c.query.get("partSha1"))) {
                throw new CloudServer.ApiError("ERR_PART_SHA1_MISMATCH", "part " + number + " does not match");
            }
            if (part.blob != null) {
                store.blobFile(part.blob).delete();
            }
            part.blob = store.newBlob();
            Files.write(store.blobFile(part.blob).toPath(), c.body);
            part.commitId = UUID.randomUUID().toString().replace("-", "");
            store.save();
            r.put("stat", "OK");
            r.put("partCommitId", part.commitId);
        }
        c.sendJson(200, r);
    }

    private JSONObject commitUpload(CloudServer.Call c, boolean byPath) throws Exception {
        Store.User u = c.user();
        JSONObject p = c.json();
        Store.Upload up = upload(p.getString("fileUploadId"));
        if (up == null || up.uid != u.uid) {
            throw new CloudServer.ApiError("ERR_UPLOAD_NOT_FOUND", "no such upload");
        }
        JSONArray ids = p.getJSONArray("partCommitIds");
        List<Store.Part> parts = up.parts;
        boolean empty = parts.size() == 1 && parts.get(0).partSize == 0;
        if (!empty) {
            if (ids == null || ids.size() != parts.size()) {
                throw new CloudServer.ApiError("ERR_PART_MISSING", "not every part was uploaded");
            }
            for (int i = 0; i < parts.size(); i++) {
                if (parts.get(i).commitId == null || !parts.get(i).commitId.equals(ids.getString(i))) {
                    throw new CloudServer.ApiError("ERR_PART_MISSING", "part " + i + " was not uploaded");
                }
            }
        }
        Store.Space s = store.space(up.spaceId);
        Store.Node parent = up.parent >= 0 ? store.node(up.parent)
                : files.parentOfPath(u, s, up.path, up.createDir);
        if (parent == null || store.inTrash(parent)) {
            throw new CloudServer.ApiError("ERR_FILE_PARENT_NOT_FOUND", "the folder is gone");
        }
        Store.Node n = store.child(parent, up.name);
        if (n != null && (n.dir || !up.overWrite)) {
            throw new CloudServer.ApiError("ERR_FILE_ALREADY_EXIST", up.name + " already exists");
        }
        files.checkQuota(s, n, up.size);
        String blob = store.newBlob();
        long size = 0;
        try (OutputStream os = new FileOutputStream(store.blobFile(blob))) {
            for (Store.Part part : parts) {
                if (part.blob != null) {
                    byte[] d = Files.readAllBytes(store.blobFile(part.blob).toPath());
                    os.write(d);
                    size += d.length;
                    store.blobFile(part.blob).delete();
                }
            }
        }
        if (n == null) {
            n = store.newNode(s, parent, up.name, false, u.name);
            srv.social.changed(n, u, "created");
        }
        files.commit(n, blob, size, u, up.cMtime);
        store.state.uploads.remove(up);
        return files.fileInfo(u, n);
    }

    // ------------------------------------------------------------------ thumbnails and viewer

    /** POST {gid,fid,width,height,source} or GET ?token=&gid=&fid=&width=&height=. */
    private void thumbnail(CloudServer.Call c) throws Exception {
        File f;
        int w;
        int h;
        synchronized (store) {
            boolean get = "GET".equals(c.ex.getRequestMethod());
            JSONObject p = get ? new JSONObject(new HashMap<String, Object>(c.query)) : c.json();
            Store.User u = c.user();
            Store.Node n = files.node(u, p.getLongValue("gid"), p.getLongValue("fid"), Store.RIGHT_LIST);
            if (n.dir || n.blob == null || !FileApi.IMAGES.contains(FileApi.ext(n.name))) {
                throw new CloudServer.ApiError("ERR_NO_THUMBNAIL", "no thumbnail for this file");
            }
            f = store.blobFile(n.blob);
            w = p.getIntValue("width");
            h = p.getIntValue("height");
        }
        BufferedImage img = ImageIO.read(f);
        if (img == null) {
            throw new CloudServer.ApiError("ERR_NO_THUMBNAIL", "not a readable image");
        }
        if (w <= 0) {
            w = img.getWidth();
        }
        if (h <= 0) {
            h = img.getHeight();
        }
        double scale = Math.min(1.0, Math.min(w / (double) img.getWidth(), h / (double) img.getHeight()));
        int tw = Math.max(1, (int) Math.round(img.getWidth() * scale));
        int th = Math.max(1, (int) Math.round(img.getHeight() * scale));
        BufferedImage out = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, tw, th, null);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bos);
        c.sendBytes(200, "image/jpeg", bos.toByteArray());
    }

    /** A plain page showing a document: text inline, images inline, other types as a link. */
    private void view(CloudServer.Call c) throws Exception {
        String id = c.query.get("access_token");
        Ticket t;
        String mark = null;
        synchronized (store) {
            t = id == null ? null : tickets.get(id);
            String lp = c.query.get("lp");
            if (lp != null) {
                try {
                    Store.User u = srv.userOfToken(new String(Base64.getDecoder().decode(lp), StandardCharsets.UTF_8));
                    mark = u.name;
                } catch (IllegalArgumentException | CloudServer.ApiError e) {
                    mark = null;
                }
            }
        }
        if (t == null || t.expires < System.currentTimeMillis()) {
            throw new CloudServer.ApiError("ERR_NOT_FOUND", "no such document");
        }
        String ext = FileApi.ext(t.name);
        String file = c.base() + "/fs/api/download?ticket=" + id;
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(t.name)).append("</title></head><body>");
        if (mark != null) {
            sb.append("<div style=\"position:fixed;top:40%;width:100%;text-align:center;opacity:0.2;font-size:48px;")
                    .append("transform:rotate(-30deg);pointer-events:none\">").append(esc(mark)).append("</div>");
        }
        sb.append("<h3>").append(esc(t.name)).append("</h3>");
        if (FileApi.TEXTS.contains(ext) && t.blob != null) {
            sb.append("<pre>").append(esc(new String(Files.readAllBytes(store.blobFile(t.blob).toPath()),
                    StandardCharsets.UTF_8))).append("</pre>");
        } else if (FileApi.IMAGES.contains(ext)) {
            sb.append("<img style=\"max-width:100%\" src=\"").append(file).append("\">");
        } else {
            sb.append("<a href=\"").append(file).append("\">").append(esc(t.name)).append("</a>");
        }
        sb.append("</body></html>");
        c.sendBytes(200, "text/html; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

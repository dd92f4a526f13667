/*
 * Stand-in for the cloud-drive server (not here): a small HTTP server on 127.0.0.1 that speaks
 * the API the app's client (com.drasalio.client.DrasalioRemoteClient, cn.drasalio.reifs,
 * cn.drasalio.ufa) uses: JSON POST bodies carrying "token", replies {"stat":"OK",...} or an
 * error key with "errText". It keeps its state for real under a data directory. Tests create
 * accounts and set paid state, quotas, groups, messages and the upgrade version through the
 * Java methods below; no HTTP endpoint changes them.
 *
 * Start: CloudServer s = CloudServer.start(0, dataDir); s.addUser("alice", "secret"); then point
 * the app's server settings at it (server_ip 127.0.0.1, server_port s.port(), server_https
 * "http"). From a shell: java stubs.cloud.CloudServer [port [dataDir]] prints the port.
 */
package stubs.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudServer {

    /** An API answer other than OK: the stat key, the text for the user, extra fields. */
    static class ApiError extends Exception {
        final String stat;
        final JSONObject extra = new JSONObject();
        int httpCode = 200;

        ApiError(String stat, String errText) {
            super(stat + ": " + errText);
            this.stat = stat;
            extra.put("errText", errText);
        }

        ApiError http(int code) {
            httpCode = code;
            return this;
        }
    }

    interface JsonApi {
        JSONObject call(Call c) throws Exception;
    }

    interface RawApi {
        void call(Call c) throws Exception;
    }

    /** One request: path, query, body, and helpers to answer it. */
    class Call {
        final HttpExchange ex;
        final String path;
        final Map<String, String> query = new HashMap<>();
        byte[] body;
        JSONObject json;
        boolean answered;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.path = ex.getRequestURI().getPath();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int i = pair.indexOf('=');
                    String k = i < 0 ? pair : pair.substring(0, i);
                    String v = i < 0 ? "" : pair.substring(i + 1);
                    query.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                }
            }
            body = readAll(ex.getRequestBody());
        }

        JSONObject json() throws ApiError {
            if (json == null) {
                if (body.length == 0) {
                    json = new JSONObject();
                } else {
                    try {
                        json = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                    } catch (RuntimeException e) {
                        throw new ApiError("ERR_INVALID_PARAM", "body is not JSON");
                    }
                    if (json == null) {
                        json = new JSONObject();
                    }
                }
            }
            return json;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** http://host:port as the client addressed this server. */
        String base() {
            String host = header("Host");
            return "http://" + (host != null ? host : "127.0.0.1:" + port());
        }

        /** The user of the "token" in the body, or in the query string. */
        Store.User user() throws ApiError {
            String token = query.get("token");
            if (token == null && (body.length > 0 && body[0] == '{')) {
                token = json().getString("token");
            }
            return userOfToken(token);
        }

        void sendJson(int code, JSONObject o) throws IOException {
            sendBytes(code, "application/json; charset=utf-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
        }

        void sendBytes(int code, String type, byte[] data) throws IOException {
            answered = true;
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
            if (data.length > 0) {
                OutputStream os = ex.getResponseBody();
                os.write(data);
                os.close();
            }
            ex.close();
        }

        /** Sends len bytes of a file from pos with status 200. */
        void sendFile(String type, File f, long pos, long len) throws IOException {
            answered = true;
            ex.getResponseHeaders().set("Content-Type", type);
            if (len <= 0) {
                ex.sendResponseHeaders(200, -1);
                ex.close();
                return;
            }
            ex.sendResponseHeaders(200, len);
            OutputStream os = ex.getResponseBody();
            try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
                raf.seek(pos);
                byte[] buf = new byte[64 * 1024];
                long left = len;
                while (left > 0) {
                    int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
                    if (n < 0) {
                        break;
                    }
                    os.write(buf, 0, n);
                    left -= n;
                }
            }
            os.close();
            ex.close();
        }
    }

    final Store store;
    private HttpServer http;
    private ExecutorService pool;
    private final Map<String, JsonApi> jsonApis = new HashMap<>();
    private final Map<String, RawApi> rawApis = new HashMap<>();
    private final Map<String, RawApi> prefixApis = new HashMap<>();
    final FileApi files;
    final SocialApi social;

    private CloudServer(File dataDir) throws IOException {
        store = new Store(dataDir);
        new AuthApi(this);
        files = new FileApi(this);
        new TransferApi(this);
        new ShareApi(this);
        social = new SocialApi(this);
        new WebApi(this);
    }

    void json(String path, JsonApi api) {
        jsonApis.put(path, api);
    }

    void raw(String path, RawApi api) {
        rawApis.put(path, api);
    }

    /** A handler for every path that starts with prefix. */
    void prefix(String prefix, RawApi api) {
        prefixApis.put(prefix, api);
    }

    public static CloudServer start(int port, File dataDir) throws IOException {
        if (!dataDir.isDirectory() && !dataDir.mkdirs()) {
            throw new IOException("cannot create " + dataDir);
        }
        if (System.getProperty("java.awt.headless") == null) {
            // thumbnails are drawn with java.awt images, with no display
            System.setProperty("java.awt.headless", "true");
        }
        CloudServer s = new CloudServer(dataDir);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The running HTTP server, on which the account stand-in can serve too. */
    public HttpServer http() {
        return http;
    }

    /** http://127.0.0.1:port, the base the app's server settings should point at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        synchronized (store) {
            store.save();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dir = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("cloudserver").toFile();
        CloudServer s = start(port, dir);
        System.out.println(s.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        Call c = null;
        boolean raw = false;
        try {
            c = new Call(ex);
            JsonApi j = jsonApis.get(c.path);
            if (j != null) {
                JSONObject reply;
                synchronized (store) {
                    reply = j.call(c);
                    store.save();
                }
                if (reply == null) {
                    reply = new JSONObject();
                }
                if (!reply.containsKey("stat")) {
                    reply.put("stat", "OK");
                }
                c.sendJson(200, reply);
                return;
            }
            RawApi r = rawApis.get(c.path);
            if (r == null) {
                for (Map.Entry<String, RawApi> e : prefixApis.entrySet()) {
                    if (c.path.startsWith(e.getKey())) {
                        r = e.getValue();
                    }
                }
            }
            if (r == null) {
                throw new ApiError("ERR_API_NOT_FOUND", "no such API: " + c.path).http(404);
            }
            raw = true;
            r.call(c);
        } catch (ApiError e) {
            if (c != null && !c.answered) {
                JSONObject o = new JSONObject();
                o.put("stat", e.stat);
                o.putAll(e.extra);
                // byte replies tell failure by the status code, JSON replies by "stat"
                int code = e.httpCode;
                if (raw && code == 200) {
                    code = e.stat.startsWith("ERR_TOKEN") || e.stat.equals("ERR_USER_NOT_LOGIN") ? 401
                            : e.stat.contains("NOT_FOUND") ? 404 : e.stat.contains("DENIED")
                            || e.stat.contains("FORBIDDEN") ? 403 : 400;
                }
                c.sendJson(code, o);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (c != null && !c.answered) {
                JSONObject o = new JSONObject();
                o.put("stat", "ERR_SERVER");
                o.put("errText", String.valueOf(e));
                c.sendJson(500, o);
            }
        } finally {
            ex.close();
        }
    }

    Store.User userOfToken(String token) throws ApiError {
        synchronized (store) {
            if (token == null || token.isEmpty()) {
                throw new ApiError("ERR_USER_NOT_LOGIN", "not logged in");
            }
            Store.Token t = store.token(token);
            if (t == null) {
                throw new ApiError("ERR_TOKEN_NOT_FOUND", "token not found");
            }
            if (t.expires < System.currentTimeMillis()) {
                throw new ApiError("ERR_TOKEN_EXPIRED", "token expired");
            }
            Store.User u = store.userById(t.uid);
            if (u == null) {
                throw new ApiError("ERR_TOKEN_UID_NOT_FOUND", "no user for this token");
            }
            return u;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[64 * 1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static MessageDigest digest(String algo) {
        try {
            return MessageDigest.getInstance(algo);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ test-facing Java calls

    private Store.User user(String name) {
        Store.User u = store.userByName(name);
        if (u == null) {
            throw new IllegalArgumentException("no user " + name);
        }
        return u;
    }

    /**
     * A session token for an account, made as a login makes it: what the account server hands the
     * app for single sign-on (the two servers share their accounts). The account is made on first use.
     */
    public String issueToken(String name) {
        return issueToken(name, Long.toHexString(new java.security.SecureRandom().nextLong()));
    }

    /**
     * The same; an account made here takes the password as the account server keeps it (the MD5 hex
     * of the user's password, which the cloud login then accepts as the user's password).
     */
    public String issueToken(String name, String password) {
        synchronized (store) {
            if (store.userByName(name) == null) {
                addUser(name, password);
            }
            String token = store.newToken(store.userByName(name).uid).token;
            store.save();
            return token;
        }
    }

    /** Creates an account with its own space; returns its uid. Not paid (expired) until set. */
    public long addUser(String name, String password) {
        synchronized (store) {
            if (store.userByName(name) != null) {
                throw new IllegalArgumentException("user exists: " + name);
            }
            Store.User u = new Store.User();
            u.uid = store.state.nextUid++;
            u.name = name;
            u.nickName = name;
            u.password = password;
            u.ctime = System.currentTimeMillis();
            u.spaceId = store.newSpace(name, true, u.uid).id;
            store.state.users.add(u);
            store.save();
            return u.uid;
        }
    }

    public void setUserEmail(String name, String email) {
        synchronized (store) {
            user(name).email = email;
            store.save();
        }
    }

    public void setUserNickName(String name, String nickName) {
        synchronized (store) {
            user(name).nickName = nickName;
            store.save();
        }
    }

    /** Binds a phone; the SMS login (/smsAuth/api/login) then needs a code sent to it. */
    public void setUserPhone(String name, String phone) {
        synchronized (store) {
            user(name).phone = phone;
            store.save();
        }
    }

    /** The paid period ends at this time (ms since 1970); until this is called it has ended. */
    public void setPaidUntil(String name, long epochMillis) {
        synchronized (store) {
            user(name).vipExpires = epochMillis;
            store.save();
        }
    }

    public void setUserRole(String name, String role) {
        synchronized (store) {
            user(name).role = role;
            store.save();
        }
    }

    public void setUserQuota(String name, long limitBytes) {
        synchronized (store) {
            store.space(user(name).spaceId).quotaLimit = limitBytes;
            store.save();
        }
    }

    /** Quota given to spaces created from now on. */
    public void setDefaultQuota(long limitBytes) {
        synchronized (store) {
            store.state.defaultQuota = limitBytes;
            store.save();
        }
    }

    /** How long a new token lives, in ms. */
    public void setTokenLifetime(long millis) {
        synchronized (store) {
            store.state.tokenLife = millis;
            store.save();
        }
    }

    /** Creates a team group (its own space); returns its gid. */
    public long addGroup(String name) {
        synchronized (store) {
            long id = store.newSpace(name, false, 0).id;
            store.save();
            return id;
        }
    }

    /** Adds a user to a group with the given rights (the client's FileAclRight bits). */
    public void addGroupMember(long gid, String userName, int right) {
        synchronized (store) {
            Store.Space s = store.space(gid);
            if (s == null || s.personal) {
                throw new IllegalArgumentException("no group " + gid);
            }
            Store.Member m = new Store.Member();
            m.uid = user(userName).uid;
            m.right = right;
            s.members.add(m);
            store.save();
        }
    }

    public static int allRights() {
        return Store.RIGHT_ALL;
    }

    public void setGroupQuota(long gid, long limitBytes) {
        synchronized (store) {
            store.space(gid).quotaLimit = limitBytes;
            store.save();
        }
    }

    /** Sends a message to a user's message centre; returns its msgid. */
    public long addMessage(String userName, String title, String content) {
        synchronized (store) {
            long id = social.message(user(userName).uid, "system", "system", title, content);
            store.save();
            return id;
        }
    }

    /** Posts a notice, to one user or (userName null) to all. */
    public long addNotice(String userName, String title, String content) {
        synchronized (store) {
            Store.Notice n = new Store.Notice();
            n.id = store.state.nextNotice++;
            n.uid = userName == null ? 0 : user(userName).uid;
            n.title = title;
            n.content = content;
            n.ctime = System.currentTimeMillis();
            store.state.notices.add(n);
            store.save();
            return n.id;
        }
    }

    /**
     * Publishes an app version for /res/update_android.json; the APK is served at
     * /res/&lt;apkName&gt; and its MD5 is computed here.
     */
    public void setUpgrade(int versionCode, String versionName, String content, Integer forceUpdateBelow,
            String apkName, byte[] apk) throws IOException {
        synchronized (store) {
            Store.Upgrade u = new Store.Upgrade();
            u.vcode = String.valueOf(versionCode);
            u.vname = versionName;
            u.content = content;
            u.forceUpdateBelow = forceUpdateBelow == null ? null : String.valueOf(forceUpdateBelow);
            u.apkName = apkName;
            u.apkBlob = store.newBlob();
            Files.write(store.blobFile(u.apkBlob).toPath(), apk);
            u.md5 = hex(digest("MD5").digest(apk));
            if (store.state.upgrade != null) {
                store.blobFile(store.state.upgrade.apkBlob).delete();
            }
            store.state.upgrade = u;
            store.save();
        }
    }

    /** "reifs" (block write/read) or "ufa" (part upload, download URL). */
    public void setStorage(String storage) {
        synchronized (store) {
            store.state.storage = storage;
            store.save();
        }
    }

    /** The supportedFeatures list of /conf/api/features. */
    public void setFeatures(String... features) {
        synchronized (store) {
            store.state.features.clear();
            java.util.Collections.addAll(store.state.features, features);
            store.save();
        }
    }

    /** A value for /conf/api/getConf, e.g. ("fs", "enableWaterMark", "true"). */
    public void setConf(String module, String key, String value) {
        synchronized (store) {
            store.state.confs.put(module + "/" + key, value);
            store.save();
        }
    }

    /** The body of /res/config/mobile_config.json (404 until set). */
    public void setMobileConfig(String json) {
        synchronized (store) {
            store.state.mobileConfig = json;
            store.save();
        }
    }

    /** The last SMS code "sent" to a phone (the stand-in keeps an outbox instead of an SMS gateway). */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            String code = null;
            for (Store.SmsCode s : store.state.smsCodes) {
                if (s.phone.equals(phone)) {
                    code = s.code;
                }
            }
            return code;
        }
    }

    /**
     * Puts a file into a user's own space at a path (missing folders are made), as the user's own
     * upload from another device would; returns its fid.
     */
    public long writeUserFile(String userName, String path, byte[] data) throws IOException {
        synchronized (store) {
            Store.User u = user(userName);
            Store.Space s = store.space(u.spaceId);
            try {
                Store.Node parent = files.parentOfPath(u, s, path, true);
                Store.Node n = store.child(parent, FileApi.name(FileApi.lastName(path)));
                if (n == null) {
                    n = store.newNode(s, parent, FileApi.lastName(path), false, u.name);
                }
                String blob = store.newBlob();
                Files.write(store.blobFile(blob).toPath(), data);
                files.commit(n, blob, data.length, u, 0);
                store.save();
                return n.fid;
            } catch (ApiError e) {
                throw new IOException(e);
            }
        }
    }

    /** The current bytes of a file, by its path in a user's own space (null if none). */
    public byte[] readUserFile(String userName, String path) throws IOException {
        synchronized (store) {
            Store.Node n = files.byPath(store.space(user(userName).spaceId), path);
            if (n == null || n.dir || store.inTrash(n)) {
                return null;
            }
            return n.blob == null ? new byte[0] : Files.readAllBytes(store.blobFile(n.blob).toPath());
        }
    }

    /** Whether a folder is at this path in a user's own space (and not in the trash). */
    public boolean isUserFolder(String userName, String path) {
        synchronized (store) {
            Store.Node n = files.byPath(store.space(user(userName).spaceId), path);
            return n != null && n.dir && !store.inTrash(n);
        }
    }

    /** Whether the file or folder at this path in a user's own space is in the user's favorites. */
    public boolean isFavorite(String userName, String path) {
        synchronized (store) {
            Store.User u = user(userName);
            Store.Node n = files.byPath(store.space(u.spaceId), path);
            return n != null && store.state.favorites.stream().anyMatch(f -> f.uid == u.uid && f.fid == n.fid);
        }
    }
}

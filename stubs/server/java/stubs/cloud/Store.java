/*
 * Stand-in for the cloud-drive server (not here): the server's state. Users, tokens, spaces
 * (a user's own space and team groups), the file tree with its versions, shares, tags,
 * favorites, subscriptions, messages, notices, pending uploads and SMS codes. The state is kept
 * in state.json under the data directory, and file bytes in blobs/ beside it.
 */
package stubs.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

    /** All access rights of the client's FileAclRight (list ... admin, preview). */
    public static final int RIGHT_ALL = 1 | 2 | 4 | 8 | 16 | 32 | 64 | 128 | 256 | 512 | 1024;
    public static final int RIGHT_LIST = 1;
    public static final int RIGHT_DOWNLOAD = 2;
    public static final int RIGHT_CREATE = 4;
    public static final int RIGHT_EDIT = 8;
    public static final int RIGHT_MOVE = 16;
    public static final int RIGHT_DELETE = 32;
    public static final int RIGHT_SHARE = 64;

    public static final long DAY = 24L * 3600 * 1000;

    public static class User {
        public long uid;
        public String name;
        public String password;
        public String nickName;
        public String email;
        public String phone;
        public String role;
        /** Paid-until time (ms); 0 means never paid. Set only by the test's own Java call. */
        public long vipExpires;
        public long ctime;
        public long spaceId;
    }

    public static class Token {
        public String token;
        public long uid;
        public long expires;
    }

    public static class Member {
        public long uid;
        public int right;
    }

    public static class Space {
        public long id;
        public String name;
        public boolean personal;
        public long ownerUid;
        public long quotaLimit;
        public long ctime;
        public long nextLocal = 1;
        public List<Member> members = new ArrayList<>();
    }

    public static class Version {
        public long version;
        public long mtime;
        public long size;
        public String editor;
        public String blob;
    }

    public static class Node {
        public long fid;
        public long spaceId;
        public long parent;
        public String name;
        public boolean dir;
        public long size;
        public long ctime;
        public long cCtime;
        public long cMtime;
        public long sMtime;
        public long version;
        public String creator;
        public String editor;
        public String exattr;
        public boolean trashed;
        public String blob;
        public List<Version> history = new ArrayList<>();
        /** A reifs upload in progress (createFile .. close): its blob and the bytes written. */
        public String pendingBlob;
        public long pendingSize;
        public String pendingBy;
    }

    public static class Share {
        public String shareId;
        public long uid;
        public long spaceId;
        public long gid;
        public List<Long> fids = new ArrayList<>();
        public String name;
        public JSONObject auth;
        public long ctime;
        public int dlCnt;
        public int saveCnt;
        public int viewCnt;
    }

    public static class Tag {
        public long tid;
        public long uid;
        public String name;
        public List<Long> fids = new ArrayList<>();
    }

    public static class Favorite {
        public long uid;
        public long fid;
        public long ctime;
    }

    public static class Subscription {
        public long uid;
        public long fid;
        public int action;
        public boolean childOnly;
    }

    public static class Message {
        public long msgid;
        public long uid;
        public String title;
        public String content;
        public String type;
        public String sender;
        public long ctime;
        public boolean read;
    }

    public static class Notice {
        public long id;
        /** 0 = for every user. */
        public long uid;
        public String title;
        public String content;
        public long ctime;
    }

    public static class Part {
        public int partNumber;
        public int partSize;
        public String partSha1;
        public String commitId;
        public String blob;
    }

    public static class Upload {
        public String fileUploadId;
        public long uid;
        public long spaceId;
        public long gid;
        public long parent;
        public String path;
        public boolean createDir;
        public String name;
        public long size;
        public boolean overWrite;
        public long cMtime;
        public List<Part> parts = new ArrayList<>();
    }

    public static class SmsCode {
        public String phone;
        public String code;
        public long time;
        public boolean used;
    }

    public static class Upgrade {
        public String vcode;
        public String vname;
        public String content;
        public String forceUpdateBelow;
        public String apkName;
        public String apkBlob;
        public String md5;
    }

    public static class State {
        public long nextUid = 1000;
        public long nextSpace = 1;
        public long nextTid = 1;
        public long nextMsg = 1;
        public long nextNotice = 1;
        public long defaultQuota = 10L * 1024 * 1024 * 1024;
        public long tokenLife = 7 * DAY;
        public String storage = "reifs";
        public List<String> features = new ArrayList<>();
        public Map<String, String> confs = new HashMap<>();
        public List<User> users = new ArrayList<>();
        public List<Token> tokens = new ArrayList<>();
        public List<Space> spaces = new ArrayList<>();
        public List<Node> nodes = new ArrayList<>();
        public List<Share> shares = new ArrayList<>();
        public List<Tag> tags = new ArrayList<>();
        public List<Favorite> favorites = new ArrayList<>();
        public List<Subscription> subscriptions = new ArrayList<>();
        public List<Message> messages = new ArrayList<>();
        public List<Notice> notices = new ArrayList<>();
        public List<Upload> uploads = new ArrayList<>();
        public List<SmsCode> smsCodes = new ArrayList<>();
        public Upgrade upgrade;
        public String mobileConfig;
    }

    final File dir;
    final File blobDir;
    State state;
    private final Map<Long, Node> nodeIndex = new HashMap<>();

    Store(File dataDir) throws IOException {
        this.dir = dataDir;
        this.blobDir = new File(dataDir, "blobs");
        if (!blobDir.isDirectory() && !blobDir.mkdirs()) {
            throw new IOException("cannot create " + blobDir);
        }
        File f = new File(dir, "state.json");
        if (f.isFile()) {
            state = JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), State.class);
        } else {
            state = new State();
            state.features.add("messageCenter");
            state.features.add("webShare");
            state.features.add("favorites");
            state.features.add("notice");
            state.features.add("fssearch");
            state.features.add("avvod");
        }
        for (Node n : state.nodes) {
            nodeIndex.put(n.fid, n);
        }
    }

    synchronized void save() {
        try {
            File tmp = new File(dir, "state.json.tmp");
            Files.write(tmp.toPath(), JSON.toJSONString(state, SerializerFeature.DisableCircularReferenceDetect)
                    .getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), new File(dir, "state.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("cannot save state", e);
        }
    }

    // ---- blobs

    String newBlob() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    File blobFile(String blob) {
        return new File(blobDir, blob);
    }

    // ---- users and tokens

    User userByName(String name) {
        for (User u : state.users) {
            if (u.name.equals(name) || (u.email != null && u.email.equalsIgnoreCase(name))
                    || (u.phone != null && u.phone.equals(name))) {
                return u;
            }
        }
        return null;
    }

    User userById(long uid) {
        for (User u : state.users) {
            if (u.uid == uid) {
                return u;
            }
        }
        return null;
    }

    Token newToken(long uid) {
        Token t = new Token();
        t.token = UUID.randomUUID().toString().replace("-", "");
        t.uid = uid;
        t.expires = System.currentTimeMillis() + state.tokenLife;
        state.tokens.add(t);
        return t;
    }

    Token token(String token) {
        if (token == null) {
            return null;
        }
        for (Token t : state.tokens) {
            if (t.token.equals(token)) {
                return t;
            }
        }
        return null;
    }

    // ---- spaces

    Space space(long id) {
        for (Space s : state.spaces) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    Space newSpace(String name, boolean personal, long owner) {
        Space s = new Space();
        s.id = state.nextSpace++;
        s.name = name;
        s.personal = personal;
        s.ownerUid = owner;
        s.quotaLimit = state.defaultQuota;
        s.ctime = System.currentTimeMillis();
        state.spaces.add(s);
        Node root = new Node();
        root.fid = rootFid(s.id);
        root.spaceId = s.id;
        root.parent = 0;
        root.name = "\\";
        root.dir = true;
        root.ctime = root.sMtime = root.cMtime = root.cCtime = s.ctime;
        addNode(root);
        return s;
    }

    static long rootFid(long spaceId) {
        return spaceId << 32;
    }

    /** The rights a user has on a space, 0 if none. */
    int rightOf(User u, Space s) {
        if (s.personal) {
            return s.ownerUid == u.uid ? RIGHT_ALL : 0;
        }
        for (Member m : s.members) {
            if (m.uid == u.uid) {
                return m.right;
            }
        }
        return 0;
    }

    long used(Space s) {
        long used = 0;
        for (Node n : state.nodes) {
            if (n.spaceId == s.id && !n.dir) {
                used += n.size;
            }
        }
        return used;
    }

    // ---- nodes

    void addNode(Node n) {
        state.nodes.add(n);
        nodeIndex.put(n.fid, n);
    }

    Node node(long fid) {
        return nodeIndex.get(fid);
    }

    Node newNode(Space s, Node parent, String name, boolean dir, String by) {
        Node n = new Node();
        n.fid = rootFid(s.id) | s.nextLocal++;
        n.spaceId = s.id;
        n.parent = parent.fid;
        n.name = name;
        n.dir = dir;
        n.ctime = n.sMtime = n.cMtime = n.cCtime = System.currentTimeMillis();
        n.creator = n.editor = by;
        addNode(n);
        return n;
    }

    List<Node> children(Node dir) {
        List<Node> list = new ArrayList<>();
        for (Node n : state.nodes) {
            if (n.parent == dir.fid && n.spaceId == dir.spaceId && !n.trashed && n.fid != dir.fid) {
                list.add(n);
            }
        }
        return list;
    }

    Node child(Node dir, String name) {
        for (Node n : state.nodes) {
            if (n.parent == dir.fid && n.spaceId == dir.spaceId && !n.trashed && n.name.equals(name)
                    && n.fid != dir.fid) {
                return n;
            }
        }
        return null;
    }

    /** Removes a node and everything under it for good, with their bytes. */
    void purge(Node n) {
        if (n.dir) {
            for (Node c : new ArrayList<>(allChildren(n))) {
                purge(c);
            }
        }
        state.nodes.remove(n);
        nodeIndex.remove(n.fid);
        if (n.blob != null) {
            blobFile(n.blob).delete();
        }
        if (n.pendingBlob != null) {
            blobFile(n.pendingBlob).delete();
        }
        for (Version v : n.history) {
            blobFile(v.blob).delete();
        }
        List<Favorite> favs = new ArrayList<>();
        for (Favorite f : state.favorites) {
            if (f.fid == n.fid) {
                favs.add(f);
            }
        }
        state.favorites.removeAll(favs);
        for (Tag t : state.tags) {
            t.fids.remove(Long.valueOf(n.fid));
        }
        List<Subscription> subs = new ArrayList<>();
        for (Subscription s : state.subscriptions) {
            if (s.fid == n.fid) {
                subs.add(s);
            }
        }
        state.subscriptions.removeAll(subs);
    }

    private List<Node> allChildren(Node dir) {
        List<Node> list = new ArrayList<>();
        for (Node n : state.nodes) {
            if (n.parent == dir.fid && n.spaceId == dir.spaceId && n.fid != dir.fid) {
                list.add(n);
            }
        }
        return list;
    }

    /** "/a/b" path of a node, "/" for the root. */
    String path(Node n) {
        StringBuilder sb = new StringBuilder();
        Node cur = n;
        while (cur != null && cur.fid != rootFid(cur.spaceId)) {
            sb.insert(0, "/" + cur.name);
            cur = node(cur.parent);
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }

    boolean isUnder(Node n, Node dir) {
        Node cur = n;
        while (cur != null) {
            if (cur.fid == dir.fid) {
                return true;
            }
            if (cur.fid == rootFid(cur.spaceId)) {
                return false;
            }
            cur = node(cur.parent);
        }
        return false;
    }

    boolean inTrash(Node n) {
        Node cur = n;
        while (cur != null) {
            if (cur.trashed) {
                return true;
            }
            if (cur.fid == rootFid(cur.spaceId)) {
                return false;
            }
            cur = node(cur.parent);
        }
        return true;
    }
}

/*
 * Stand-in for the cloud-drive server (not here): favorites (/favorites/api), file tags
 * (/filetag/api, with the special "favorites" tag), file subscriptions (/filesubscribe/api,
 * which put a message in the subscriber's message centre when a subscribed file or folder
 * changes) and the message centre (/msgctr/api).
 */
package stubs.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class SocialApi {

    static final String FAVORITES = "favorites";

    private final CloudServer srv;
    private final Store store;

    SocialApi(CloudServer srv) {
        this.srv = srv;
        this.store = srv.store;

        // ---- favorites
        srv.json("/favorites/api/addToFavorites", c -> {
            Store.User u = c.user();
            Store.Node n = srv.files.node(u, 0, c.json().getLongValue("fid"), 0);
            if (favorite(u, n.fid) != null) {
                throw new CloudServer.ApiError("ERR_FILE_IS_ALREADY_COLLECT", "already in favorites");
            }
            Store.Favorite f = new Store.Favorite();
            f.uid = u.uid;
            f.fid = n.fid;
            f.ctime = System.currentTimeMillis();
            store.state.favorites.add(f);
            return null;
        });
        srv.json("/favorites/api/cancelFromFavorites", c -> {
            Store.User u = c.user();
            Store.Favorite f = favorite(u, c.json().getLongValue("fid"));
            if (f == null) {
                throw new CloudServer.ApiError("ERR_FILE_NOT_FOUND", "not in favorites");
            }
            store.state.favorites.remove(f);
            return null;
        });
        srv.json("/favorites/api/listFromFavorites", c -> {
            Store.User u = c.user();
            List<Store.Node> list = new ArrayList<>();
            for (Store.Favorite f : store.state.favorites) {
                Store.Node n = store.node(f.fid);
                if (f.uid == u.uid && n != null && !store.inTrash(n)) {
                    list.add(n);
                }
            }
            JSONObject r = srv.files.rows(u, FileApi.page(list, c.json().getIntValue("pageIndex"),
                    c.json().getIntValue("pageSize")));
            r.put("total", list.size());
            return r;
        });
        srv.json("/favorites/api/hasCollect", c -> {
            Store.User u = c.user();
            JSONArray fids = c.json().getJSONArray("fids");
            JSONArray have = new JSONArray();
            for (int i = 0; fids != null && i < fids.size(); i++) {
                if (favorite(u, fids.getLongValue(i)) != null) {
                    have.add(fids.getLongValue(i));
                }
            }
            JSONObject r = new JSONObject();
            r.put("fids", have);
            return r;
        });

        // ---- tags
        srv.json("/filetag/api/getUserTag", c -> {
            Store.User u = c.user();
            JSONArray rows = new JSONArray();
            for (Store.Tag t : store.state.tags) {
                if (t.uid == u.uid) {
                    rows.add(tagJson(t));
                }
            }
            JSONObject r = new JSONObject();
            r.put("rows", rows);
            return r;
        });
        srv.json("/filetag/api/getFilesByTid", c -> {
            Store.User u = c.user();
            Store.Tag t = tag(u, c.json().getLongValue("tid"));
            return srv.files.rows(u, live(t.fids));
        });
        srv.json("/filetag/api/getFileTag", c -> {
            Store.User u = c.user();
            long fid = c.json().getLongValue("fid");
            JSONArray rows = new JSONArray();
            for (Store.Tag t : store.state.tags) {
                if (t.uid == u.uid && t.fids.contains(fid)) {
                    rows.add(tagJson(t));
                }
            }
            JSONObject r = new JSONObject();
            r.put("rows", rows);
            return r;
        });
        srv.json("/filetag/api/addToFavorites", c -> {
            Store.User u = c.user();
            Store.Tag t = tagByName(u, FAVORITES, true);
            JSONArray fids = c.json().getJSONArray("fids");
            boolean added = false;
            for (int i = 0; fids != null && i < fids.size(); i++) {
                Store.Node n = srv.files.node(u, 0, fids.getLongValue(i), 0);
                if (!t.fids.contains(n.fid)) {
                    t.fids.add(n.fid);
                    added = true;
                }
            }
            if (!added) {
                throw new CloudServer.ApiError("ERR_TAG_ALREADY_EXIST", "already in favorites");
            }
            return null;
        });
        srv.json("/filetag/api/addFileTag", c -> {
            Store.User u = c.user();
            String name = c.json().getString("tag");
            if (name == null || name.trim().isEmpty()) {
                throw new CloudServer.ApiError("ERR_INVALID_PARAM", "tag is required");
            }
            Store.Node n = srv.files.node(u, 0, c.json().getLongValue("fid"), 0);
            Store.Tag t = tagByName(u, name.trim(), true);
            if (!t.fids.contains(n.fid)) {
                t.fids.add(n.fid);
            }
            return null;
        });
        srv.json("/filetag/api/removeFileTagByTid", c -> {
            Store.User u = c.user();
            Long fid = c.json().getLong("fid");
            JSONArray tids = c.json().getJSONArray("tids");
            for (int i = 0; tids != null && i < tids.size(); i++) {
                tag(u, tids.getLongValue(i)).fids.remove(fid);
            }
            return null;
        });
        srv.json("/filetag/api/deleteUserTag", c -> {
            Store.User u = c.user();
            JSONArray tids = c.json().getJSONArray("tids");
            for (int i = 0; tids != null && i < tids.size(); i++) {
                store.state.tags.remove(tag(u, tids.getLongValue(i)));
            }
            return null;
        });
        srv.json("/filetag/api/renameUserTag", c -> {
            Store.User u = c.user();
            Store.Tag t = tag(u, c.json().getLongValue("tid"));
            String name = c.json().getString("name");
            Store.Tag other = tagByName(u, name, false);
            if (other != null && other != t) {
                throw new CloudServer.ApiError("ERR_TAG_ALREADY_EXIST", "a tag named " + name + " exists");
            }
            t.name = name;
            return null;
        });
        // the files' tags become exactly the given ones (the favorites tag is kept apart)
        srv.json("/filetag/api/setFileTagByTid", c -> {
            Store.User u = c.user();
            JSONArray fids = c.json().getJSONArray("fids");
            JSONArray tids = c.json().getJSONArray("tids");
            List<Store.Tag> wanted = new ArrayList<>();
            for (int i = 0; tids != null && i < tids.size(); i++) {
                wanted.add(tag(u, tids.getLongValue(i)));
            }
            for (int i = 0; fids != null && i < fids.size(); i++) {
                Store.Node n = srv.files.node(u, 0, fids.getLongValue(i), 0);
                for (Store.Tag t : store.state.tags) {
                    if (t.uid != u.uid || FAVORITES.equals(t.name)) {
                        continue;
                    }
                    if (wanted.contains(t) && !t.fids.contains(n.fid)) {
                        t.fids.add(n.fid);
                    } else if (!wanted.contains(t)) {
                        t.fids.remove(Long.valueOf(n.fid));
                    }
                }
            }
            return null;
        });

        // ---- subscriptions
        srv.json("/filesubscribe/api/subscribeFile", c -> {
            Store.User u = c.user();
            JSONArray fids = c.json().getJSONArray("fids");
            for (int i = 0; fids != null && i < fids.size(); i++) {
                Store.Node n = srv.files.node(u, 0, fids.getLongValue(i), Store.RIGHT_LIST);
                Store.Subscription s = subscription(u, n.fid);
                if (s == null) {
                    s = new Store.Subscription();
                    s.uid = u.uid;
                    s.fid = n.fid;
                    store.state.subscriptions.add(s);
                }
                s.action = c.json().getIntValue("action");
                s.childOnly = c.json().getBooleanValue("child_only");
            }
            return null;
        });
        srv.json("/filesubscribe/api/updateSubscribe", c -> {
            Store.User u = c.user();
            Store.Subscription s = subscription(u, c.json().getLongValue("fid"));
            if (s == null) {
                throw new CloudServer.ApiError("ERR_FILE_NOT_FOUND", "not subscribed");
            }
            s.action = c.json().getIntValue("action");
            s.childOnly = c.json().getBooleanValue("child_only");
            return null;
        });
        srv.json("/filesubscribe/api/cancelSubscribe", c -> {
            Store.User u = c.user();
            Store.Subscription s = subscription(u, c.json().getLongValue("fid"));
            if (s == null) {
                throw new CloudServer.ApiError("ERR_FILE_NOT_FOUND", "not subscribed");
            }
            store.state.subscriptions.remove(s);
            return null;
        });
        srv.json("/filesubscribe/api/listSubscribe", c -> {
            Store.User u = c.user();
            JSONArray rows = new JSONArray();
            for (Store.Subscription s : store.state.subscriptions) {
                Store.Node n = store.node(s.fid);
                if (s.uid == u.uid && n != null && !store.inTrash(n)) {
                    JSONObject o = srv.files.info(u, n);
                    o.put("action", s.action);
                    o.put("child_only", s.childOnly);
                    rows.add(o);
                }
            }
            JSONObject r = new JSONObject();
            r.put("rows", rows);
            return r;
        });
        srv.json("/filesubscribe/api/getFileSubscribe", c -> {
            Store.User u = c.user();
            long fid = c.json().getLongValue("fid");
            Store.Subscription s = subscription(u, fid);
            JSONObject r = new JSONObject();
            r.put("fid", fid);
            r.put("action", s == null ? 0 : s.action);
            r.put("child_only", s != null && s.childOnly);
            r.put("subscribed", s != null);
            return r;
        });

        // ---- message centre
        srv.json("/msgctr/api/getUnreadCnt", c -> {
            Store.User u = c.user();
            int n = 0;
            for (Store.Message m : store.state.messages) {
                if (m.uid == u.uid && !m.read) {
                    n++;
                }
            }
            JSONObject r = new JSONObject();
            r.put("total", n);
            return r;
        });
        // is_read selects messages by their read state
        srv.json("/msgctr/api/listMessage", c -> {
            Store.User u = c.user();
            JSONObject p = c.json();
            List<Object> list = new ArrayList<>();
            for (Store.Message m : store.state.messages) {
                if (m.uid == u.uid && (!p.containsKey("is_read") || m.read == p.getBooleanValue("is_read"))) {
                    list.add(messageJson(m));
                }
            }
            Collections.reverse(list);
            JSONObject r = new JSONObject();
            r.put("rows", new JSONArray(FileApi.page(list, p.getIntValue("pageIndex"), p.getIntValue("pageSize"))));
            r.put("total", list.size());
            return r;
        });
        srv.json("/msgctr/api/getMessage", c -> {
            Store.User u = c.user();
            Store.Message m = message(u, c.json().getLongValue("msgid"));
            return messageJson(m);
        });
        srv.json("/msgctr/api/setRead", c -> {
            Store.User u = c.user();
            JSONArray ids = c.json().getJSONArray("msgids");
            for (int i = 0; ids != null && i < ids.size(); i++) {
                message(u, ids.getLongValue(i)).read = true;
            }
            return null;
        });
        srv.json("/msgctr/api/removeMessage", c -> {
            Store.User u = c.user();
            JSONArray ids = c.json().getJSONArray("msgids");
            for (int i = 0; ids != null && i < ids.size(); i++) {
                store.state.messages.remove(message(u, ids.getLongValue(i)));
            }
            return null;
        });
    }

    private Store.Favorite favorite(Store.User u, long fid) {
        for (Store.Favorite f : store.state.favorites) {
            if (f.uid == u.uid && f.fid == fid) {
                return f;
            }
        }
        return null;
    }

    private Store.Tag tag(Store.User u, long tid) throws CloudServer.ApiError {
        for (Store.Tag t : store.state.tags) {
            if (t.uid == u.uid && t.tid == tid) {
                return t;
            }
        }
        throw new CloudServer.ApiError("ERR_TAG_NOT_FOUND", "no such tag: " + tid);
    }

    private Store.Tag tagByName(Store.User u, String name, boolean create) {
        for (Store.Tag t : store.state.tags) {
            if (t.uid == u.uid && t.name.equals(name)) {
                return t;
            }
        }
        if (!create) {
            return null;
        }
        Store.Tag t = new Store.Tag();
        t.tid = store.state.nextTid++;
        t.uid = u.uid;
        t.name = name;
        store.state.tags.add(t);
        return t;
    }

    private JSONObject tagJson(Store.Tag t) {
        JSONObject o = new JSONObject();
        o.put("tid", t.tid);
        o.put("name", t.name);
        o.put("used_cnt", live(t.fids).size());
        return o;
    }

    private List<Store.Node> live(List<Long> fids) {
        List<Store.Node> list = new ArrayList<>();
        for (Long fid : fids) {
            Store.Node n = store.node(fid);
            if (n != null && !store.inTrash(n)) {
                list.add(n);
            }
        }
        return list;
    }

    private Store.Subscription subscription(Store.User u, long fid) {
        for (Store.Subscription s : store.state.subscriptions) {
            if (s.uid == u.uid && s.fid == fid) {
                return s;
            }
        }
        return null;
    }

    private Store.Message message(Store.User u, long msgid) throws CloudServer.ApiError {
        for (Store.Message m : store.state.messages) {
            if (m.uid == u.uid && m.msgid == msgid) {
                return m;
            }
        }
        throw new CloudServer.ApiError("ERR_NOT_FOUND", "no such message: " + msgid);
    }

    private JSONObject messageJson(Store.Message m) {
        JSONObject o = new JSONObject();
        o.put("msgid", m.msgid);
        o.put("title", m.title);
        o.put("content", m.content);
        o.put("type", m.type);
        o.put("sender", m.sender);
        o.put("ctime", m.ctime);
        o.put("is_read", m.read);
        return o;
    }

    long message(long uid, String type, String sender, String title, String content) {
        Store.Message m = new Store.Message();
        m.msgid = store.state.nextMsg++;
        m.uid = uid;
        m.type = type;
        m.sender = sender;
        m.title = title;
        m.content = content;
        m.ctime = System.currentTimeMillis();
        store.state.messages.add(m);
        return m.msgid;
    }

    /**
     * A file or folder changed: subscribers of it, or of a folder above it (only its direct
     * parent when child_only), other than the one who changed it, get a message.
     */
    void changed(Store.Node n, Store.User by, String what) {
        for (Store.Subscription s : new ArrayList<>(store.state.subscriptions)) {
            if (s.uid == by.uid) {
                continue;
            }
            Store.Node sub = store.node(s.fid);
            if (sub == null) {
                continue;
            }
            boolean hit = sub == n || (sub.dir && (s.childOnly ? n.parent == sub.fid : store.isUnder(n, sub)));
            Store.User owner = store.userById(s.uid);
            if (hit && owner != null && store.rightOf(owner, store.space(n.spaceId)) != 0) {
                message(s.uid, "filesubscribe", by.name, n.name + " " + what,
                        by.name + " " + what + " " + store.path(n));
            }
        }
    }
}

/*
 * Stand-in for the cloud-drive server (not here): login, tokens, SMS codes, user info, quota,
 * groups, server features and configuration, notices, and the app upgrade files under /res/.
 */
package stubs.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

class AuthApi {

    private static final int SMS_INTERVAL = 60;
    private static final long SMS_LIFE = 10 * 60 * 1000L;

    private final CloudServer srv;
    private final Store store;
    private final SecureRandom random = new SecureRandom();

    AuthApi(CloudServer srv) {
        this.srv = srv;
        this.store = srv.store;
        srv.json("/auth/api/nameLogin", this::login);
        srv.json("/auth/api/emailLogin", this::login);
        srv.json("/auth/api/checkLogin", this::checkLogin);
        srv.json("/auth/api/forkToken", c -> {
            Store.User u = c.user();
            JSONObject r = new JSONObject();
            r.put("token", store.newToken(u.uid).token);
            return r;
        });
        srv.json("/auth/api/logout", c -> {
            c.user();
            store.state.tokens.remove(store.token(c.json().getString("token")));
            return null;
        });
        srv.json("/smsAuth/api/login", this::smsLogin);
        srv.json("/sms/api/sendCode", c -> {
            String phone = c.json().getString("phone");
            if (phone == null || phone.isEmpty()) {
                throw new CloudServer.ApiError("ERR_INVALID_PARAM", "phone is required");
            }
            JSONObject r = new JSONObject();
            r.put("interval", sendCode(phone));
            return r;
        });
        srv.json("/smsAuth/api/checkPhoneCode", c -> {
            String uid = c.json().getString("uid");
            Store.User u = userByUid(uid);
            if (u == null || u.phone == null) {
                throw new CloudServer.ApiError("ERR_NO_SUCH_ACCOUNT", "no such account");
            }
            checkCode(u.phone, c.json().getString("code"));
            JSONObject r = loginInfo(u);
            r.put("token", store.newToken(u.uid).token);
            return r;
        });
        srv.json("/smsAuth/api/bindPhone", c -> {
            Store.User u = userByUid(c.json().getString("uid"));
            if (u == null) {
                throw new CloudServer.ApiError("ERR_NO_SUCH_ACCOUNT", "no such account");
            }
            String phone = c.json().getString("phone");
            checkCode(phone, c.json().getString("code"));
            u.phone = phone;
            return null;
        });
        srv.json("/conf/api/features", c -> {
            JSONObject f = new JSONObject();
            JSONArray stor = new JSONArray();
            stor.add(store.state.storage);
            f.put("supportedStor", stor);
            f.put("supportedFeatures", new JSONArray(new java.util.ArrayList<Object>(store.state.features)));
            f.put("saasLoginType", "nameLogin");
            f.put("serverVersion", "stand-in");
            JSONObject r = new JSONObject();
            r.put("features", f);
            return r;
        });
        srv.json("/conf/api/getConf", c -> {
            c.user();
            JSONArray rows = new JSONArray();
            JSONArray confs = c.json().getJSONArray("confs");
            if (confs != null) {
                for (int i = 0; i < confs.size(); i++) {
                    JSONObject q = confs.getJSONObject(i);
                    String v = store.state.confs.get(q.getString("module") + "/" + q.getString("key"));
                    if (v != null) {
                        JSONObject row = new JSONObject();
                        row.put("module", q.getString("module"));
                        row.put("key", q.getString("key"));
                        row.put("value", v);
                        rows.add(row);
                    }
                }
            }
            JSONObject r = new JSONObject();
            r.put("rows", rows);
            return r;
        });
        srv.json("/user/api/getUserInfo", c -> {
            JSONObject r = new JSONObject();
            r.put("user", userJson(c.user()));
            return r;
        });
        srv.json("/user/api/getUserAttr", c -> {
            JSONObject r = userJson(c.user());
            return r;
        });
        srv.json("/quota/api/getUserQuota", c -> {
            Store.Space s = store.space(c.user().spaceId);
            JSONObject q = new JSONObject();
            q.put("fsid", String.valueOf(s.id));
            q.put("limited", s.quotaLimit);
            q.put("used", store.used(s));
            JSONObject r = new JSONObject();
            r.put("quota", q);
            return r;
        });
        srv.json("/quota/api/getGroupQuota", c -> {
            Store.Space s = srv.files.space(c.user(), c.json().getLongValue("gid"));
            JSONObject q = new JSONObject();
            q.put("gid", c.json().getLongValue("gid"));
            q.put("fsid", String.valueOf(s.id));
            q.put("limited", s.quotaLimit);
            q.put("used", store.used(s));
            JSONObject r = new JSONObject();
            r.put("quota", q);
            return r;
        });
        srv.json("/acl/api/listGroup", this::listGroup);
        srv.json("/insulateSync/api/listGroup", this::listGroup);
        srv.json("/group/api/getGroupByName", c -> {
            Store.User u = c.user();
            String name = c.json().getString("name");
            for (Store.Space s : store.state.spaces) {
                if (!s.personal && s.name.equals(name) && store.rightOf(u, s) != 0) {
                    JSONObject g = new JSONObject();
                    g.put("gid", s.id);
                    g.put("fsid", String.valueOf(s.id));
                    g.put("name", s.name);
                    JSONObject r = new JSONObject();
                    r.put("group", g);
                    return r;
                }
            }
            throw new CloudServer.ApiError("ERR_GROUP_NOT_FOUND", "no such group: " + name);
        });
        // the newest notice for this user, in the form the app's notice poll reads (noticeInfo)
        srv.json("/notice/api/currentUserNotice", c -> {
            Store.User u = c.user();
            JSONObject o = new JSONObject();
            for (Store.Notice n : store.state.notices) {
                if (n.uid == 0 || n.uid == u.uid) {
                    o.put("noticeid", n.id);
                    o.put("title", n.title);
                    o.put("content", n.content);
                    o.put("annex", "");
                    o.put("ctime", n.ctime);
                }
            }
            JSONObject r = new JSONObject();
            r.put("noticeInfo", o);
            return r;
        });
        srv.json("/company/api/getCustomizations", c -> {
            c.user();
            JSONObject r = new JSONObject();
            r.put("customizations", new JSONObject());
            return r;
        });
        srv.prefix("/res/", this::res);
    }

    private JSONObject login(CloudServer.Call c) throws CloudServer.ApiError {
        Store.User u = checkPassword(c.json());
        JSONObject r = loginInfo(u);
        r.put("token", store.newToken(u.uid).token);
        return r;
    }

    private Store.User checkPassword(JSONObject p) throws CloudServer.ApiError {
        String name = p.getString("name");
        Store.User u = name == null ? null : store.userByName(name);
        if (u == null) {
            throw new CloudServer.ApiError("ERR_NO_SUCH_ACCOUNT", "no such account: " + name);
        }
        String password = String.valueOf(p.getString("password"));
        // an account made for the account server's user holds the MD5 hex of its password
        if (!u.password.equals(password) && !u.password.equals(CloudServer.hex(CloudServer.digest("MD5")
                .digest(password.getBytes(java.nio.charset.StandardCharsets.UTF_8))))) {
            throw new CloudServer.ApiError("ERR_INVALID_PASSWORD", "wrong password");
        }
        return u;
    }

    /** The account's paid state as the Echance client reads it: remainDays < 0 is expired. */
    private JSONObject loginInfo(Store.User u) {
        JSONObject r = new JSONObject();
        r.put("uid", u.uid);
        r.put("name", u.name);
        r.put("nickName", u.nickName);
        long paidUntil = u.vipExpires == 0 ? u.ctime : u.vipExpires;
        long remain = (long) Math.floor((paidUntil - System.currentTimeMillis()) / (double) Store.DAY);
        r.put("remainDays", remain);
        r.put("needPrompt", remain < 7);
        if (u.role != null) {
            r.put("role", u.role);
        }
        return r;
    }

    private JSONObject checkLogin(CloudServer.Call c) throws CloudServer.ApiError {
        Store.User u = c.user();
        Store.Token t = store.token(c.json().getString("token"));
        JSONObject r = loginInfo(u);
        r.put("rest", t.expires - System.currentTimeMillis());
        return r;
    }

    private JSONObject smsLogin(CloudServer.Call c) throws CloudServer.ApiError {
        Store.User u = checkPassword(c.json());
        if (u.phone == null) {
            CloudServer.ApiError e = new CloudServer.ApiError("ERR_TZ_NOT_BIND_PHONE", "no phone bound to this account");
            e.extra.put("uid", String.valueOf(u.uid));
            throw e;
        }
        String stat = "OK_SMS_CODE_SEND";
        int interval = SMS_INTERVAL;
        Store.SmsCode last = lastCode(u.phone);
        if (last != null && !last.used && System.currentTimeMillis() - last.time < SMS_INTERVAL * 1000L) {
            stat = "ERR_NOT_REPEAT_SEND";
            interval = (int) (SMS_INTERVAL - (System.currentTimeMillis() - last.time) / 1000);
        } else {
            sendCode(u.phone);
        }
        CloudServer.ApiError e = new CloudServer.ApiError(stat, "a code was sent to " + u.phone);
        e.extra.put("uid", String.valueOf(u.uid));
        e.extra.put("phone", u.phone);
        e.extra.put("interval", interval);
        throw e;
    }

    private Store.User userByUid(String uid) {
        if (uid == null) {
            return null;
        }
        for (Store.User u : store.state.users) {
            if (String.valueOf(u.uid).equals(uid) || uid.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private int sendCode(String phone) {
        Store.SmsCode s = new Store.SmsCode();
        s.phone = phone;
        s.code = String.format("%06d", random.nextInt(1000000));
        s.time = System.currentTimeMillis();
        store.state.smsCodes.add(s);
        return SMS_INTERVAL;
    }

    private Store.SmsCode lastCode(String phone) {
        Store.SmsCode last = null;
        for (Store.SmsCode s : store.state.smsCodes) {
            if (s.phone.equals(phone)) {
                last = s;
            }
        }
        return last;
    }

    private void checkCode(String phone, String code) throws CloudServer.ApiError {
        Store.SmsCode last = phone == null ? null : lastCode(phone);
        if (last == null || last.used || code == null || !code.equals(last.code)
                || System.currentTimeMillis() - last.time > SMS_LIFE) {
            throw new CloudServer.ApiError("ERR_INVALID_CODE", "wrong or expired code");
        }
        last.used = true;
    }

    private JSONObject userJson(Store.User u) {
        JSONObject o = new JSONObject();
        o.put("uid", u.uid);
        o.put("name", u.name);
        o.put("nickName", u.nickName);
        o.put("email", u.email);
        o.put("phone", u.phone);
        return o;
    }

    private JSONObject listGroup(CloudServer.Call c) throws CloudServer.ApiError {
        Store.User u = c.user();
        JSONArray rows = new JSONArray();
        for (Store.Space s : store.state.spaces) {
            int right = store.rightOf(u, s);
            if (!s.personal && right != 0) {
                JSONObject g = new JSONObject();
                g.put("gid", s.id);
                g.put("fsid", String.valueOf(s.id));
                g.put("name", s.name);
                g.put("ctime", s.ctime);
                g.put("right", right);
                rows.add(g);
            }
        }
        JSONObject r = new JSONObject();
        r.put("rows", rows);
        return r;
    }

    /** GET /res/update_android.json, /res/&lt;apk&gt;, /res/config/mobile_config.json. */
    private void res(CloudServer.Call c) throws Exception {
        String name = c.path.substring("/res/".length());
        Store.Upgrade up;
        String mobileConfig;
        synchronized (store) {
            up = store.state.upgrade;
            mobileConfig = store.state.mobileConfig;
        }
        if (name.equals("update_android.json") && up != null) {
            JSONObject o = new JSONObject();
            o.put("name", up.apkName);
            o.put("downUrl", c.base() + "/res/");
            o.put("md5", up.md5);
            o.put("vcode", up.vcode);
            o.put("vname", up.vname);
            o.put("content", up.content);
            o.put("force_update_below", up.forceUpdateBelow);
            c.sendJson(200, o);
        } else if (up != null && name.equals(up.apkName)) {
            java.io.File f = store.blobFile(up.apkBlob);
            c.sendFile("application/vnd.android.package-archive", f, 0, f.length());
        } else if (name.equals("config/mobile_config.json") && mobileConfig != null) {
            c.sendBytes(200, "application/json; charset=utf-8", mobileConfig.getBytes(StandardCharsets.UTF_8));
        } else {
            c.sendBytes(404, "text/plain", ("not found: " + c.path).getBytes(StandardCharsets.UTF_8));
        }
    }
}

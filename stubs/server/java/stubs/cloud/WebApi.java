/*
 * Stand-in for the cloud-drive server (not here): the plain web pages the app opens in its web
 * views with ?token=: the message centre (/web/wap/message.html), the notices
 * (/web/plugins/notice/mobile/message.html) and the share editor (/web/wap/editShare.html).
 */
package stubs.cloud;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class WebApi {

    private final Store store;

    WebApi(CloudServer srv) {
        this.store = srv.store;
        srv.raw("/web/wap/message.html", this::messages);
        srv.raw("/web/plugins/notice/mobile/message.html", this::notices);
        srv.raw("/web/wap/editShare.html", this::editShare);
    }

    private static String esc(String s) {
        return s == null ? "" : TransferApi.esc(s);
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static void page(CloudServer.Call c, String title, String body) throws Exception {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body>"
                + "<h3>" + esc(title) + "</h3>" + body + "</body></html>";
        c.sendBytes(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Fields of a POSTed form (application/x-www-form-urlencoded). */
    private static Map<String, String> form(CloudServer.Call c) throws Exception {
        Map<String, String> m = new HashMap<>();
        if (!"POST".equals(c.ex.getRequestMethod())) {
            return m;
        }
        for (String pair : new String(c.body, StandardCharsets.UTF_8).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    private void messages(CloudServer.Call c) throws Exception {
        StringBuilder sb = new StringBuilder();
        synchronized (store) {
            Store.User u = c.user();
            Map<String, String> f = form(c);
            List<Store.Message> mine = new ArrayList<>();
            for (Store.Message m : store.state.messages) {
                if (m.uid == u.uid) {
                    if (f.containsKey("read") && (f.get("read").equals("all") || f.get("read").equals("" + m.msgid))) {
                        m.read = true;
                    }
                    mine.add(m);
                }
            }
            store.save();
            Collections.reverse(mine);
            String action = "/web/wap/message.html?token=" + enc(c.query.get("token"));
            if (mine.isEmpty()) {
                sb.append("<p>No messages.</p>");
            }
            sb.append("<form method=\"post\" action=\"").append(action)
                    .append("\"><button name=\"read\" value=\"all\">Mark all read</button><ul>");
            for (Store.Message m : mine) {
                sb.append("<li>").append(m.read ? "" : "<b>").append(esc(m.title)).append(m.read ? "" : "</b>")
                        .append(" <small>").append(esc(m.sender)).append(", ").append(new Date(m.ctime))
                        .append("</small><br>").append(esc(m.content));
                if (!m.read) {
                    sb.append(" <button name=\"read\" value=\"").append(m.msgid).append("\">Read</button>");
                }
                sb.append("</li>");
            }
            sb.append("</ul></form>");
        }
        page(c, "Messages", sb.toString());
    }

    private void notices(CloudServer.Call c) throws Exception {
        StringBuilder sb = new StringBuilder("<ul>");
        synchronized (store) {
            Store.User u = c.user();
            List<Store.Notice> list = new ArrayList<>();
            for (Store.Notice n : store.state.notices) {
                if (n.uid == 0 || n.uid == u.uid) {
                    list.add(n);
                }
            }
            Collections.reverse(list);
            for (Store.Notice n : list) {
                sb.append("<li><b>").append(esc(n.title)).append("</b> <small>").append(new Date(n.ctime))
                        .append("</small><br>").append(esc(n.content)).append("</li>");
            }
            if (list.isEmpty()) {
                sb.append("<li>No notices.</li>");
            }
        }
        page(c, "Notices", sb.append("</ul>").toString());
    }

    /** Shows one of the user's shares; the form changes its password and limits, or deletes it. */
    private void editShare(CloudServer.Call c) throws Exception {
        StringBuilder sb = new StringBuilder();
        synchronized (store) {
            Store.User u = c.user();
            Store.Share s = null;
            for (Store.Share x : store.state.shares) {
                if (x.shareId.equals(c.query.get("shareId")) && x.uid == u.uid) {
                    s = x;
                }
            }
            if (s == null) {
                throw new CloudServer.ApiError("ERR_NOT_FOUND", "no such share");
            }
            Map<String, String> f = form(c);
            if (f.containsKey("delete")) {
                store.state.shares.remove(s);
                store.save();
                page(c, "Share deleted", "<p>" + esc(s.name) + "</p>");
                return;
            }
            if (f.containsKey("save")) {
                s.auth.put("password", f.getOrDefault("password", ""));
                s.auth.put("dl_limit", parse(f.get("dl_limit")));
                s.auth.put("view_limit", parse(f.get("view_limit")));
                store.save();
            }
            String link = c.base() + "/s/" + s.shareId;
            sb.append("<p>Link: <a href=\"").append(link).append("\">").append(link).append("</a></p>")
                    .append("<p>Views ").append(s.viewCnt).append(", downloads ").append(s.dlCnt).append("</p>")
                    .append("<form method=\"post\" action=\"/web/wap/editShare.html?shareId=").append(s.shareId)
                    .append("&token=").append(enc(c.query.get("token"))).append("\">")
                    .append("Password <input name=\"password\" value=\"").append(esc(s.auth.getString("password")))
                    .append("\"><br>Download limit (0 = none) <input name=\"dl_limit\" value=\"")
                    .append(s.auth.getIntValue("dl_limit")).append("\"><br>View limit (0 = none) <input name=\"view_limit\" value=\"")
                    .append(s.auth.getIntValue("view_limit")).append("\"><br>")
                    .append("<button name=\"save\" value=\"1\">Save</button> <button name=\"delete\" value=\"1\">Delete</button></form>");
            page(c, s.name, sb.toString());
        }
    }

    private static int parse(String s) {
        try {
            return s == null ? 0 : Math.max(0, Integer.parseInt(s.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

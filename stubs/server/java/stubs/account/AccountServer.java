// Stand-in for the account server (not here): a small working server for the requests of
// com.jalnedex.api (ApiUrls: "/api/<name>?data=<cipher>"), keeping accounts and their state in
// memory from what the client sends. The key of the requests made before login ("appkey") is read
// from the app's settings file (the app.properties asset), given to start(); each login gets its
// own 16-character key, handed out as "appkey". A new login, quit, a password change or reset end
// the earlier key; a request of a known user (header HTTPYSXINSTANCE) that no live key opens is
// answered HTTP 500, which the app shows as "logged in elsewhere". SMS codes and mailed links are
// not sent anywhere: a test reads them with lastSmsCode(phone) and lastMailLink(email). VIP state,
// prices, adverts, the latest version and the cloud server are set only by a test's own calls;
// payment is never taken: createOrder keeps an order of a listed price unpaid (no payment service
// ever reports it paid) and coupon always fails.
package stubs.account;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class AccountServer {

	private static final long CODE_LIFE_MS = 10 * 60 * 1000L;
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private final HttpServer http;
	private final ExecutorService executor;
	private final String sharedKey;
	private final SecureRandom random = new SecureRandom();

	/** Accounts by chivalrous_num, in the order they were made. */
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private long nextUid = 1;
	/** Last SMS code per phone: {code, purpose, expiry millis}. */
	private final Map<String, String[]> smsCodes = new HashMap<String, String[]>();
	/** Mailed links: token -> {kind, chivalrous_num, email}; last link per address. */
	private final Map<String, String[]> mailTokens = new HashMap<String, String[]>();
	private final Map<String, String> lastMail = new HashMap<String, String>();
	/** QR logins: qrguid -> {state, username}. */
	private final Map<String, String[]> qrLogins = new HashMap<String, String[]>();

	private final Map<String, String> config = new LinkedHashMap<String, String>();
	private final JSONArray adverts = new JSONArray();
	private int advertSerial;
	private final Map<String, JSONArray> pushAdverts = new HashMap<String, JSONArray>();
	private final JSONArray prices = new JSONArray();
	private JSONObject latestVersion;
	private String cloudHost;
	private java.util.function.BiFunction<String, String, String> cloudTokens;
	private int cloudPort;
	private final List<String> feedback = new ArrayList<String>();
	/** Orders by prepay id: {username, space GB, price, paytype, state}; none is ever paid. */
	private final Map<String, String[]> orders = new LinkedHashMap<String, String[]>();
	/** Invitation codes by chivalrous_num, made on the first request. */
	private final Map<String, String> invitations = new HashMap<String, String>();

	private AccountServer(HttpServer http, String sharedKey) {
		this.sharedKey = sharedKey;
		for (String key : new String[] { "message_loop", "loading_url", "sign_url", "screen_lock",
				"cloud_expire_alert", "cloud_clear_data_time" }) {
			config.put(key, "");
		}
		config.put("freespace", "0");
		this.http = http;
		executor = Executors.newCachedThreadPool();
		http.createContext("/api/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serveApi(exchange);
			}
		});
		http.createContext("/mail", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serveMailLink(exchange);
			}
		});
	}

	/**
	 * Starts the server on 127.0.0.1 (port 0: any free port). keysFile is the app's settings file
	 * (app.properties); its "appkey" is the key of the requests made before login.
	 */
	public static AccountServer start(int port, File keysFile) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		AccountServer server = startOn(http, keysFile);
		http.setExecutor(server.executor);
		http.start();
		return server;
	}

	/**
	 * Serves the account API (/api/, /mail) on a server that is already running, e.g. the cloud
	 * stand-in's: the app reaches both servers through one address setting.
	 */
	public static AccountServer startOn(HttpServer http, File keysFile) throws IOException {
		Properties props = new Properties();
		InputStream in = new FileInputStream(keysFile);
		try {
			props.load(in);
		} finally {
			in.close();
		}
		String key = props.getProperty("appkey");
		if (key == null || key.getBytes(StandardCharsets.UTF_8).length != 16) {
			throw new IOException("appkey of " + keysFile + " must be 16 bytes");
		}
		return new AccountServer(http, key);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** Arguments: [port [settings file]]; the default file is the app's src/main/assets/app.properties. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File keys = new File(args.length > 1 ? args[1] : "src/main/assets/app.properties");
		AccountServer server = start(port, keys);
		System.out.println(server.port());
	}

	// ---- calls for tests ----

	/** An account as register makes it, username = phone, for a test to log in with. */
	public synchronized void addUser(String phone, String password) {
		Account a = new Account();
		a.uid = nextUid++;
		a.chivalrousNum = Long.toString(100000 + a.uid);
		a.username = phone;
		a.password = Envelope.md5Hex(password);
		a.phone = phone;
		a.userGuid = UUID.randomUUID().toString();
		a.rootKey = randomText(32);
		a.chatPassword = randomText(16);
		accounts.put(a.chivalrousNum, a);
	}

	/** The last code texted to this phone, or null. */
	public synchronized String lastSmsCode(String phone) {
		String[] sms = smsCodes.get(phone);
		return sms == null ? null : sms[0];
	}

	/** The last link mailed to this address (bind, unbind or password reset), or null. */
	public synchronized String lastMailLink(String email) {
		return lastMail.get(email);
	}

	/**
	 * Makes the cloud-drive server's token for an account name and its password as kept here (the
	 * servers share their accounts).
	 */
	public synchronized void setCloudTokens(java.util.function.BiFunction<String, String, String> issuer) {
		cloudTokens = issuer;
	}

	/** The cloud-drive server handed out by cloudToken. */
	public synchronized void setCloudServer(String host, int port) {
		cloudHost = host;
		cloudPort = port;
	}

	/** The cloud token last handed to this user, or null. */
	public synchronized String cloudToken(String username) {
		Account a = byUsername(username);
		return a == null ? null : a.cloudToken;
	}

	public synchronized void setVip(String username, long untilMillis) {
		Account a = require(username);
		a.vipStart = System.currentTimeMillis();
		a.vipUntil = untilMillis;
	}

	public synchronized void setSpace(String username, long quotaBytes, long usedBytes) {
		Account a = require(username);
		a.quotaSpace = quotaBytes;
		a.usedSpace = usedBytes;
	}

	/** A field of readConfig's message_conf or sys_conf (freespace: bytes, as a number). */
	public synchronized void setConfig(String key, String value) {
		config.put(key, value);
	}

	/** The version offered to clients whose version_code is lower; coercive "1" forced, "2" optional. */
	public synchronized void setLatestVersion(int versionCode, String versionName, String downloadLink,
			String updateContent, String coercive) {
		latestVersion = new JSONObject(true);
		latestVersion.put("version_code", versionCode);
		latestVersion.put("version_name", versionName);
		latestVersion.put("download_link", downloadLink);
		latestVersion.put("update_content", updateContent);
		latestVersion.put("coercive", coercive);
	}

	/** An advert of indexConfig; type may be null. */
	public synchronized void addAdvert(String img, String content, Integer type) {
		JSONObject advert = new JSONObject(true);
		advert.put("img", img);
		advert.put("content", content);
		if (type != null) {
			advert.put("type", type);
		}
		adverts.add(advert);
		advertSerial++;
	}

	/** A push message of advertList for the given type; delaySeconds is its "time". */
	public synchronized void addPushAdvert(String type, int version, String title, String contentUrl,
			String logoUrl, int delaySeconds) {
		JSONArray list = pushAdverts.get(type);
		if (list == null) {
			list = new JSONArray();
			pushAdverts.put(type, list);
		}
		JSONObject advert = new JSONObject(true);
		advert.put("version", version);
		advert.put("contenturl", contentUrl);
		advert.put("title", title);
		advert.put("logourl", logoUrl);
		advert.put("time", delaySeconds);
		list.add(advert);
	}

	public synchronized void clearAdverts() {
		adverts.clear();
		advertSerial++;
		pushAdverts.clear();
	}

	/** An entry of the price list shown by buySpace/buyVip/buySpaceNew. */
	public synchronized void addPrice(int spaceGb, String price, String sourcePrice, String savePrice) {
		JSONObject entry = new JSONObject(true);
		entry.put("space_desc", spaceGb);
		entry.put("price", price);
		entry.put("source_price", sourcePrice);
		entry.put("save_price", savePrice);
		prices.add(entry);
	}

	/** A new QR login, as a PC would show it; returns its qrguid (lowercase hex, as the app reads it). */
	public synchronized String newQrLogin() {
		String guid = UUID.randomUUID().toString().replace("-", "");
		qrLogins.put(guid, new String[] { "new", null });
		return guid;
	}

	/** "new", "scanned", "confirmed" or "cancelled"; null for an unknown qrguid. */
	public synchronized String qrLoginState(String qrguid) {
		String[] qr = qrLogins.get(qrguid);
		return qr == null ? null : qr[0];
	}

	/** The user who scanned the QR code, or null. */
	public synchronized String qrLoginUser(String qrguid) {
		String[] qr = qrLogins.get(qrguid);
		return qr == null ? null : qr[1];
	}

	public synchronized boolean hasAccount(String username) {
		return byUsername(username) != null;
	}

	public synchronized boolean isLoggedIn(String username) {
		Account a = byUsername(username);
		return a != null && a.appKey != null;
	}

	/**
	 * Binds another phone to the account, or none (""), as a rebinding on another device would;
	 * a phone stays bound to one account at a time.
	 */
	public synchronized void setPhone(String username, String phone) {
		Account owner = phoneOwner(phone);
		if (owner != null && !owner.username.equals(username)) {
			throw new IllegalArgumentException("phone " + phone + " is bound to " + owner.username);
		}
		require(username).phone = phone;
	}

	/** The phone bound to the account, "" for none. */
	public synchronized String phone(String username) {
		return require(username).phone;
	}

	/** The email bound to the account, "" for none. */
	public synchronized String email(String username) {
		return require(username).email;
	}

	public synchronized String nickname(String username) {
		return require(username).nickname;
	}

	public synchronized byte[] avatar(String username) {
		return require(username).avatar;
	}

	public synchronized List<String> feedback() {
		return new ArrayList<String>(feedback);
	}

	/** The user's invitation code, once the app has asked for the link; else null. */
	public synchronized String invitationCode(String username) {
		return invitations.get(require(username).chivalrousNum);
	}

	/** The user's orders as "space GB/price/paytype/state" (state is "unpaid": nothing pays them). */
	public synchronized List<String> orders(String username) {
		List<String> list = new ArrayList<String>();
		for (String[] o : orders.values()) {
			if (o[0].equals(username)) {
				list.add(o[1] + "/" + o[2] + "/" + o[3] + "/" + o[4]);
			}
		}
		return list;
	}

	// ---- HTTP ----

	/** One decoded request: its parameters, the key it was signed with and who signed it. */
	private static final class Call {
		String name;
		Map<String, String> params;
		String key;
		/** Owner of the per-login key the request was signed with; null for the shared key. */
		Account keyUser;
		/** Logged-in account named by the HTTPYSXINSTANCE header, or null. */
		Account headerUser;
		String host;
		byte[] body;
		String contentType;

		String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}
	}

	private void serveApi(HttpExchange exchange) throws IOException {
		try {
			String name = exchange.getRequestURI().getPath().substring("/api/".length());
			if (name.equals("indexConfig")) {
				JSONObject reply;
				synchronized (this) {
					reply = new JSONObject(true);
					reply.put("serial", advertSerial);
					reply.put("adverts", adverts.clone());
				}
				send(exchange, 200, reply.toJSONString());
				return;
			}
			Call call = new Call();
			call.name = name;
			call.host = exchange.getRequestHeaders().getFirst("Host");
			if (call.host == null) {
				call.host = "127.0.0.1:" + port();
			}
			call.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			call.body = readAll(exchange.getRequestBody());
			String guid = exchange.getRequestHeaders().getFirst("HTTPYSXINSTANCE");
			String cipherText = Envelope.cipherText(exchange.getRequestURI().getRawQuery());
			JSONObject reply;
			synchronized (this) {
				Account guidUser = null;
				if (guid != null && guid.length() > 0) {
					for (Account a : accounts.values()) {
						if (guid.equals(a.userGuid)) {
							guidUser = a;
						}
					}
				}
				if (cipherText == null || !open(call, cipherText)) {
					// A known user whose key no longer opens the request was logged out or logged in
					// elsewhere: the app answers a 500 with its "logged in elsewhere" dialog.
					send(exchange, guidUser != null ? 500 : 422, "");
					return;
				}
				if (guidUser != null && guidUser.appKey != null) {
					call.headerUser = guidUser;
				}
				if (call.keyUser != null && guidUser != null && guidUser != call.keyUser) {
					send(exchange, 500, "");
					return;
				}
				reply = handle(call);
			}
			if (reply == null) {
				send(exchange, 404, "");
			} else {
				send(exchange, 200, Envelope.encrypt(reply.toJSONString(), call.key));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "");
		} finally {
			exchange.close();
		}
	}

	/** Finds the key the request was encrypted and signed with: the shared key or a login's key. */
	private boolean open(Call call, String cipherText) {
		List<String> keys = new ArrayList<String>();
		List<Account> owners = new ArrayList<Account>();
		keys.add(sharedKey);
		owners.add(null);
		for (Account a : accounts.values()) {
			if (a.appKey != null) {
				keys.add(a.appKey);
				owners.add(a);
			}
		}
		for (int i = 0; i < keys.size(); i++) {
			String plain = Envelope.decrypt(cipherText, keys.get(i));
			if (plain != null) {
				Map<String, String> params = Envelope.verify(plain, keys.get(i));
				if (params != null) {
					call.params = params;
					call.key = keys.get(i);
					call.keyUser = owners.get(i);
					return true;
				}
			}
		}
		return false;
	}

	private void serveMailLink(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> query = new HashMap<String, String>();
			String raw = exchange.getRequestURI().getRawQuery();
			if (raw != null) {
				for (String pair : raw.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						query.put(pair.substring(0, eq), Envelope.urlDecode(pair.substring(eq + 1)));
					}
				}
			}
			String text;
			synchronized (this) {
				text = followMailLink(query.get("token"), query.get("newpwd"));
			}
			send(exchange, text.equals("ok") ? 200 : 404, text);
		} finally {
			exchange.close();
		}
	}

	private String followMailLink(String token, String newPassword) {
		String[] link = token == null ? null : mailTokens.get(token);
		Account a = link == null ? null : accounts.get(link[1]);
		if (a == null) {
			return "link expired";
		}
		if (link[0].equals("bind")) {
			if (!link[2].equals(a.pendingEmail) || emailOwner(link[2]) != null) {
				return "link expired";
			}
			a.email = link[2];
			a.pendingEmail = null;
		} else if (link[0].equals("unbind")) {
			if (!link[2].equals(a.email)) {
				return "link expired";
			}
			a.email = "";
		} else {
			// Password reset: the new password is given as the link's newpwd parameter.
			if (newPassword == null || newPassword.length() == 0) {
				return "newpwd missing";
			}
			a.password = Envelope.md5Hex(newPassword);
		}
		mailTokens.remove(token);
		return "ok";
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}

	// ---- endpoints ----

	/** The reply of one decoded request; null for an unknown endpoint. */
	private JSONObject handle(Call c) {
		switch (c.name) {
		case "readConfig":
			return readConfig();
		case "checkVersion":
			return checkVersion(c);
		case "advertList":
			return advertList(c);
		case "functionClick":
			return ok("");
		case "checkPhone":
			return sendRegisterCode(c);
		case "register":
			return register(c);
		case "login":
			return login(c);
		case "thirdLogin":
			return thirdLogin(c);
		case "accountInfo":
			return accountInfo(c);
		case "checkBindPhone":
			return checkBindPhone(c);
		case "forgetPwdPhone":
			return forgetPwdPhone(c);
		case "forgetPassword":
			return forgetPassword(c);
		case "securityQuestions":
			return securityQuestions(c);
		case "checkAnswer":
			return checkAnswer(c);
		case "resetPassword":
			return resetPassword(c);
		case "phoneScanNotify":
			return phoneScanNotify(c);
		case "buySpace":
		case "buyVip":
		case "buySpaceNew":
		case "userInfo":
		case "bindUserInfo":
		case "cloudToken":
		case "quit":
		case "logout":
		case "setNickname":
		case "setAvatar":
		case "modifyPwd":
		case "setQuestion":
		case "bindEmail":
		case "unbindEmail":
		case "bindPhone":
		case "actBindPhone":
		case "unbindSendCode":
		case "unbindVerify":
		case "bindThird":
		case "unbindThird":
		case "phoneScanVerify":
		case "createOrder":
		case "coupon":
		case "feedback":
		case "invitation":
		case "deviceLogin":
			Account a = c.keyUser;
			if (a == null || (c.params.containsKey("username") && !c.p("username").equals(a.username))) {
				return fail("EE_NO_LOGIN");
			}
			return userCall(c, a);
		default:
			return null;
		}
	}

	/** Requests signed with the key of the user's current login. */
	private JSONObject userCall(Call c, Account a) {
		switch (c.name) {
		case "userInfo":
			return userInfo(a);
		case "bindUserInfo":
			return bindInfo(ok(""), a);
		case "cloudToken":
			return cloudToken(a);
		case "quit":
			a.appKey = null;
			return ok("");
		case "logout":
			accounts.remove(a.chivalrousNum);
			return ok("");
		case "setNickname":
			if (c.p("nickname").trim().length() == 0) {
				return fail("昵称不能为空");
			}
			a.nickname = c.p("nickname");
			return ok("");
		case "setAvatar":
			byte[] image = multipartPart(c.contentType, c.body, "images");
			if (image == null || image.length == 0) {
				return fail("没有头像图片");
			}
			a.avatar = image;
			return ok("");
		case "modifyPwd":
			if (!c.p("oldpwd").equals(a.password)) {
				return fail("ERROR_PASSWORD");
			}
			if (c.p("newpwd").length() == 0) {
				return fail("新密码不能为空");
			}
			// A password change ends the login, as the app's own success path does.
			a.password = c.p("newpwd");
			a.appKey = null;
			return ok("");
		case "setQuestion":
			return setQuestion(c, a);
		case "bindEmail":
			return bindEmail(c, a);
		case "unbindEmail":
			if (a.email.length() == 0) {
				return fail("不存在绑定的邮箱");
			}
			mail("unbind", a, a.email, c.host);
			return ok("");
		case "bindPhone":
			return bindPhone(c, a);
		case "actBindPhone":
			if (a.pendingPhone == null || !takeSmsCode(a.pendingPhone, "bind:" + a.chivalrousNum, c.p("code"))) {
				return fail("验证码错误");
			}
			if (phoneOwner(a.pendingPhone) != null) {
				return fail("手机已被绑定");
			}
			a.phone = a.pendingPhone;
			a.pendingPhone = null;
			return ok("");
		case "unbindSendCode":
			if (a.phone.length() == 0) {
				return fail("不存在绑定的手机号");
			}
			return withCode(ok(""), sendSms(a.phone, "unbind:" + a.chivalrousNum));
		case "unbindVerify":
			if (a.phone.length() == 0 || !takeSmsCode(a.phone, "unbind:" + a.chivalrousNum, c.p("code"))) {
				return fail("验证码错误");
			}
			a.phone = "";
			return ok("");
		case "bindThird":
			return bindThird(c, a);
		case "unbindThird":
			if (!c.p("chivalrous").equals(a.chivalrousNum)) {
				return fail("EE_NO_LOGIN");
			}
			if (c.p("type").equals("3")) {
				a.wxId = "";
				a.wxNickname = "";
			} else if (c.p("type").equals("4")) {
				a.qqId = "";
				a.qqNickname = "";
			} else {
				return fail("类型错误");
			}
			return ok("");
		case "phoneScanVerify":
			return phoneScanVerify(c, a);
		case "buySpace":
		case "buyVip":
		case "buySpaceNew":
			return priceList(a);
		case "createOrder":
			return createOrder(c, a);
		case "invitation":
			return invitation(c, a);
		case "coupon":
			return fail("优惠码无效");
		case "feedback":
			if (c.p("content").trim().length() == 0) {
				return fail("反馈内容不能为空");
			}
			feedback.add(a.username + ": " + c.p("content"));
			return ok("");
		case "deviceLogin":
			a.deviceId = c.p("DeviceID");
			return ok("");
		default:
			return null;
		}
	}

	private JSONObject readConfig() {
		JSONObject messageConf = new JSONObject(true);
		messageConf.put("message_loop", config.get("message_loop"));
		messageConf.put("loading_url", config.get("loading_url"));
		JSONObject sysConf = new JSONObject(true);
		for (Map.Entry<String, String> e : config.entrySet()) {
			if (!e.getKey().equals("message_loop") && !e.getKey().equals("loading_url")) {
				sysConf.put(e.getKey(), e.getValue());
			}
		}
		JSONObject r = ok("");
		r.put("message_conf", messageConf);
		r.put("sys_conf", sysConf);
		return r;
	}

	private JSONObject checkVersion(Call c) {
		int clientVersion;
		try {
			clientVersion = Integer.parseInt(c.p("version_code").trim());
		} catch (NumberFormatException e) {
			clientVersion = 0;
		}
		if (latestVersion == null || latestVersion.getIntValue("version_code") <= clientVersion) {
			return fail("已是最新版本");
		}
		JSONObject r = ok("");
		r.put("coercive", latestVersion.getString("coercive"));
		r.put("version_name", latestVersion.getString("version_name"));
		r.put("download_link", latestVersion.getString("download_link"));
		r.put("update_content", latestVersion.getString("update_content"));
		return r;
	}

	private JSONObject advertList(Call c) {
		JSONObject r = new JSONObject(true);
		r.put("result", 1);
		r.put("msg", "");
		JSONArray list = pushAdverts.get(c.p("type"));
		r.put("adverts", list == null ? new JSONArray() : list.clone());
		return r;
	}

	private JSONObject sendRegisterCode(Call c) {
		String phone = c.p("phone");
		if (!PHONE.matcher(phone).matches()) {
			return fail("手机号格式错误");
		}
		if (phoneOwner(phone) != null) {
			return fail("手机已被绑定");
		}
		sendSms(phone, "register");
		return ok("");
	}

	private JSONObject register(Call c) {
		String phone = c.p("phone");
		if (phoneOwner(phone) != null || byUsername(c.p("username")) != null) {
			return fail("手机已被绑定");
		}
		if (!takeSmsCode(phone, "register", c.p("code"))) {
			return fail("验证码错误");
		}
		if (c.p("userpwd").length() == 0) {
			return fail("密码不能为空");
		}
		Account a = new Account();
		a.uid = nextUid++;
		a.chivalrousNum = Long.toString(100000 + a.uid);
		a.username = c.p("username").length() > 0 ? c.p("username") : phone;
		a.password = c.p("userpwd");
		a.phone = phone;
		a.userGuid = UUID.randomUUID().toString();
		a.rootKey = randomText(32);
		a.chatPassword = randomText(16);
		accounts.put(a.chivalrousNum, a);
		return loginReply(a, c.p("DeviceID"));
	}

	private JSONObject login(Call c) {
		Account a = findAccount(c.p("username"));
		if (a == null) {
			return fail("ERROR_USER_NOT_FOUND");
		}
		if (!a.password.equals(c.p("userpwd"))) {
			return fail("ERROR_PASSWORD");
		}
		return loginReply(a, c.p("DeviceID"));
	}

	private JSONObject thirdLogin(Call c) {
		String openid = c.p("openid");
		if (openid.length() > 0) {
			for (Account a : accounts.values()) {
				if ((c.p("type").equals("3") && openid.equals(a.wxId)) || (c.p("type").equals("4") && openid.equals(a.qqId))) {
					return loginReply(a, c.p("DeviceID"));
				}
			}
		}
		return fail("ERROR_USER_NOT_FOUND");
	}

	/** A new login: a new key for the user's requests; the key of an earlier login stops working. */
	private JSONObject loginReply(Account a, String deviceId) {
		a.appKey = randomText(16);
		a.deviceId = deviceId;
		JSONObject r = ok("");
		r.put("email", a.email);
		r.put("email_ste", a.email.length() > 0 ? "1" : "0");
		r.put("mobile", a.phone);
		r.put("mobile_ste", a.phone.length() > 0 ? "1" : "0");
		r.put("vip_time", Long.toString(a.vipUntil / 1000));
		r.put("quota_space", Long.toString(a.quotaSpace));
		r.put("used_space", Long.toString(a.usedSpace));
		r.put("timestamp", Long.toString(System.currentTimeMillis() / 1000));
		r.put("appkey", a.appKey);
		r.put("user_guid", a.userGuid);
		r.put("uid", Long.toString(a.uid));
		r.put("chat_password", a.chatPassword);
		r.put("root_key", a.rootKey);
		r.put("chivalrous_num", a.chivalrousNum);
		r.put("username", a.username);
		r.put("user_state", 1);
		return r;
	}

	private JSONObject accountInfo(Call c) {
		String name = c.p("username");
		JSONArray list = new JSONArray();
		for (Account a : accounts.values()) {
			if (name.length() > 0 && (name.equals(a.username) || name.equals(a.phone) || name.equals(a.email)
					|| name.equals(a.chivalrousNum))) {
				JSONObject item = new JSONObject(true);
				item.put("account", a.username);
				item.put("chivalrous_num", a.chivalrousNum);
				list.add(item);
			}
		}
		if (list.isEmpty()) {
			return fail("用户不存在");
		}
		JSONObject r = ok("");
		r.put("accounts", list);
		return r;
	}

	private JSONObject userInfo(Account a) {
		JSONObject r = bindInfo(ok(""), a);
		long now = System.currentTimeMillis();
		r.put("vip_time", Long.toString(a.vipUntil / 1000));
		r.put("vip_state", a.vipUntil > now ? 1 : 0);
		if (a.vipUntil > 0) {
			r.put("vip_start_time", Long.toString(a.vipStart / 1000));
			r.put("vip_end_time", Long.toString(a.vipUntil / 1000));
		}
		r.put("quota_space", Long.toString(a.quotaSpace));
		r.put("used_space", Long.toString(a.usedSpace));
		return r;
	}

	private JSONObject bindInfo(JSONObject r, Account a) {
		r.put("email", a.email);
		r.put("email_ste", a.email.length() > 0 ? "1" : "0");
		r.put("mobile", a.phone);
		r.put("mobile_ste", a.phone.length() > 0 ? "1" : "0");
		r.put("bind_qqid", a.qqId);
		r.put("bind_wxid", a.wxId);
		r.put("bind_qqnickname", a.qqNickname);
		r.put("bind_wxnickname", a.wxNickname);
		r.put("timestamp", Long.toString(System.currentTimeMillis() / 1000));
		return r;
	}

	private JSONObject cloudToken(Account a) {
		if (cloudHost == null) {
			return fail("云服务未配置");
		}
		a.cloudToken = cloudTokens != null ? cloudTokens.apply(a.username, a.password) : randomText(32);
		JSONObject r = ok("");
		r.put("token", a.cloudToken);
		r.put("root_key", a.rootKey);
		r.put("yun_domain", cloudHost);
		r.put("yun_port", Integer.toString(cloudPort));
		return r;
	}

	private JSONObject checkBindPhone(Call c) {
		Account a = byUsername(c.p("username"));
		if (a == null) {
			return fail("用户不存在");
		}
		if (a.phone.length() == 0) {
			return fail("不存在绑定的手机号");
		}
		JSONObject r = ok("");
		r.put("phone", a.phone);
		return r;
	}

	/** Texts a code to the bound phone and answers it too: the app compares what the user types. */
	private JSONObject forgetPwdPhone(Call c) {
		Account a = byUsername(c.p("username"));
		if (a == null) {
			return fail("用户不存在");
		}
		if (a.phone.length() == 0) {
			return fail("不存在绑定的手机号");
		}
		return withCode(ok(""), sendSms(a.phone, "reset:" + a.chivalrousNum));
	}

	private JSONObject forgetPassword(Call c) {
		Account a = byUsername(c.p("username"));
		if (a == null) {
			return fail("用户不存在");
		}
		String email;
		String type;
		if (a.email.length() > 0) {
			email = a.email;
			type = "bind";
		} else if (EMAIL.matcher(a.username).matches()) {
			email = a.username;
			type = "user_name";
		} else {
			return fail("不存在绑定的邮箱");
		}
		mail("reset", a, email, c.host);
		JSONObject r = ok("");
		r.put("email", email);
		r.put("type", type);
		return r;
	}

	private JSONObject securityQuestions(Call c) {
		Account a = byUsername(c.p("username"));
		if (a == null) {
			return fail("用户不存在");
		}
		if (a.questions == null) {
			return fail("密保问题未设置");
		}
		JSONObject r = ok("");
		r.put("q1", a.questions[0]);
		r.put("q2", a.questions[1]);
		r.put("q3", a.questions[2]);
		return r;
	}

	private JSONObject setQuestion(Call c, Account a) {
		String[] q = { c.p("question1"), c.p("question2"), c.p("question3") };
		String[] ans = { c.p("answer1"), c.p("answer2"), c.p("answer3") };
		for (int i = 0; i < 3; i++) {
			if (q[i].trim().length() == 0 || ans[i].trim().length() == 0) {
				return fail("密保问题和答案不能为空");
			}
		}
		a.questions = q;
		a.answers = ans;
		return ok("");
	}

	/** Right answers earn a one-time code, taken by resetPassword as input_code. */
	private JSONObject checkAnswer(Call c) {
		Account a = byUsername(c.p("username"));
		if (a == null) {
			return fail("用户不存在");
		}
		if (a.answers == null) {
			return fail("密保问题未设置");
		}
		String[] given = { c.p("input_answer1"), c.p("input_answer2"), c.p("input_answer3") };
		for (int i = 0; i < 3; i++) {
			if (!a.answers[i].trim().equals(given[i].trim())) {
				return fail("密保答案错误");
			}
		}
		a.resetToken = randomText(16);
		a.resetTokenUntil = System.currentTimeMillis() + CODE_LIFE_MS;
		JSONObject r = withCode(ok(""), a.resetToken);
		// SecurityAnswerRequest reads the field named by its string resource ysx_verification_code,
		// whose text is now "Verification code".
		r.put("Verification code", a.resetToken);
		return r;
	}

	private JSONObject resetPassword(Call c) {
		Account a = byUsername(c.p("username"));
		if (a == null) {
			return fail("用户不存在");
		}
		String code = c.p("input_code");
		boolean byAnswers = a.resetToken != null && a.resetToken.equals(code)
				&& a.resetTokenUntil > System.currentTimeMillis();
		if (!byAnswers && (a.phone.length() == 0 || !takeSmsCode(a.phone, "reset:" + a.chivalrousNum, code))) {
			return fail("验证码错误");
		}
		if (c.p("newpwd").length() == 0) {
			return fail("新密码不能为空");
		}
		if (byAnswers) {
			a.resetToken = null;
		}
		a.password = c.p("newpwd");
		a.appKey = null;
		return ok("");
	}

	private JSONObject bindEmail(Call c, Account a) {
		String email = c.p("email");
		if (!EMAIL.matcher(email).matches()) {
			return fail("邮箱格式错误");
		}
		if (emailOwner(email) != null) {
			return fail("邮箱已被绑定");
		}
		a.pendingEmail = email;
		mail("bind", a, email, c.host);
		return ok("");
	}

	/** Texts a code to the new phone and answers it too: BindPhoneActivity compares it itself. */
	private JSONObject bindPhone(Call c, Account a) {
		String phone = c.p("phone");
		if (!PHONE.matcher(phone).matches()) {
			return fail("手机号格式错误");
		}
		if (phoneOwner(phone) != null) {
			return fail("手机已被绑定");
		}
		a.pendingPhone = phone;
		return withCode(ok(""), sendSms(phone, "bind:" + a.chivalrousNum));
	}

	private JSONObject bindThird(Call c, Account a) {
		String openid = c.p("openid");
		if (!c.p("chivalrous").equals(a.chivalrousNum)) {
			return fail("EE_NO_LOGIN");
		}
		if (openid.length() == 0) {
			return fail("openid不能为空");
		}
		for (Account other : accounts.values()) {
			if (other != a && (openid.equals(other.wxId) || openid.equals(other.qqId))) {
				return fail("该账号已被绑定");
			}
		}
		if (c.p("type").equals("3")) {
			a.wxId = openid;
			a.wxNickname = c.p("nickname");
		} else if (c.p("type").equals("4")) {
			a.qqId = openid;
			a.qqNickname = c.p("nickname");
		} else {
			return fail("类型错误");
		}
		return ok("");
	}

	/** Sent with the shared key; the user is the one named by the HTTPYSXINSTANCE header. */
	private JSONObject phoneScanNotify(Call c) {
		Account a = c.headerUser;
		if (a == null || !c.p("username").equals(a.username)) {
			return fail("EE_NO_LOGIN");
		}
		String[] qr = qrLogins.get(c.p("qrguid"));
		if (qr == null || !qr[0].equals("new")) {
			return fail("二维码已失效");
		}
		qr[0] = "scanned";
		qr[1] = a.username;
		return ok("");
	}

	private JSONObject phoneScanVerify(Call c, Account a) {
		String[] qr = qrLogins.get(c.p("qrguid"));
		if (qr == null || !qr[0].equals("scanned") || !a.username.equals(qr[1])) {
			return fail("二维码已失效");
		}
		qr[0] = c.p("verify").equals("1") ? "confirmed" : "cancelled";
		return ok("");
	}

	/**
	 * An order of a listed space at its listed price: the answer carries its prepay id (for Alipay
	 * the whole order string that PayTask.payV2 takes). It stays unpaid: only a payment service's
	 * notice would pay it, and none reaches this stand-in.
	 */
	private JSONObject createOrder(Call c, Account a) {
		String payType = c.p("paytype");
		if (!payType.equals("wxpay") && !payType.equals("alipay")) {
			return fail("支付方式错误");
		}
		String price = null;
		for (int i = 0; i < prices.size(); i++) {
			JSONObject entry = prices.getJSONObject(i);
			if (c.p("space").equals(entry.getString("space_desc"))) {
				price = entry.getString("price");
			}
		}
		if (price == null) {
			return fail("没有该套餐");
		}
		try {
			if (Math.round(Double.parseDouble(price)) != Math.round(Double.parseDouble(c.p("price")))) {
				return fail("价格不符");
			}
		} catch (NumberFormatException e) {
			return fail("价格不符");
		}
		String tradeNo = UUID.randomUUID().toString().replace("-", "");
		String prepayId = payType.equals("alipay")
				? "out_trade_no=" + tradeNo + "&total_amount=" + price + "&subject=" + c.p("space") + "G"
				: "wx" + tradeNo;
		orders.put(prepayId, new String[] { a.username, c.p("space"), price, payType, "unpaid" });
		JSONObject order = new JSONObject(true);
		order.put("prepayid", prepayId);
		JSONObject r = ok("");
		r.put("order", order);
		return r;
	}

	/** The user's invitation link (one code per account, kept), with the title and text to share. */
	private JSONObject invitation(Call c, Account a) {
		String code = invitations.get(a.chivalrousNum);
		if (code == null) {
			code = randomText(8);
			invitations.put(a.chivalrousNum, code);
		}
		String link = "http://" + c.host + "/invite?code=" + code;
		JSONObject r = ok("");
		r.put("link", link);
		r.put("title", "Jalnedex");
		r.put("content", a.username + " invites you to Jalnedex: " + link);
		return r;
	}

	private JSONObject priceList(Account a) {
		JSONObject left = new JSONObject(true);
		left.put("current_space", (int) (a.quotaSpace / (1024L * 1024 * 1024)));
		JSONObject spacePrice = new JSONObject(true);
		spacePrice.put("price_info", prices.clone());
		spacePrice.put("left_info", left);
		JSONObject r = ok("");
		r.put("space_price", spacePrice);
		return r;
	}

	// ---- helpers ----

	private static JSONObject ok(String msg) {
		JSONObject r = new JSONObject(true);
		r.put("result", "1");
		r.put("msg", msg);
		return r;
	}

	private static JSONObject fail(String msg) {
		JSONObject r = new JSONObject(true);
		r.put("result", "0");
		r.put("msg", msg);
		return r;
	}

	private static JSONObject withCode(JSONObject r, String code) {
		r.put("code", code);
		return r;
	}

	private String sendSms(String phone, String purpose) {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			code.append(random.nextInt(10));
		}
		smsCodes.put(phone, new String[] { code.toString(), purpose,
				Long.toString(System.currentTimeMillis() + CODE_LIFE_MS) });
		return code.toString();
	}

	/** True once for the last unexpired code texted to the phone for this purpose. */
	private boolean takeSmsCode(String phone, String purpose, String code) {
		String[] sms = smsCodes.get(phone);
		if (sms == null || !sms[1].equals(purpose) || !sms[0].equals(code)
				|| Long.parseLong(sms[2]) < System.currentTimeMillis()) {
			return false;
		}
		smsCodes.remove(phone);
		return true;
	}

	private void mail(String kind, Account a, String email, String host) {
		String token = randomText(24);
		mailTokens.put(token, new String[] { kind, a.chivalrousNum, email });
		lastMail.put(email, "http://" + host + "/mail?token=" + token);
	}

	private Account byUsername(String username) {
		for (Account a : accounts.values()) {
			if (a.username.equals(username)) {
				return a;
			}
		}
		return null;
	}

	/**
	 * By account name, else by the bound phone or email when one account has it, else by the account
	 * number (chivalrous_num, which the login screen fills in from the last login).
	 */
	private Account findAccount(String name) {
		Account a = byUsername(name);
		if (a == null && name.length() > 0) {
			a = phoneOwner(name);
			if (a == null) {
				a = emailOwner(name);
			}
			if (a == null) {
				a = accounts.get(name);
			}
		}
		return a;
	}

	private Account phoneOwner(String phone) {
		if (phone == null || phone.length() == 0) {
			return null;
		}
		for (Account a : accounts.values()) {
			if (a.phone.equals(phone)) {
				return a;
			}
		}
		return null;
	}

	private Account emailOwner(String email) {
		if (email == null || email.length() == 0) {
			return null;
		}
		for (Account a : accounts.values()) {
			if (a.email.equals(email)) {
				return a;
			}
		}
		return null;
	}

	private Account require(String username) {
		Account a = byUsername(username);
		if (a == null) {
			throw new IllegalArgumentException("no account " + username);
		}
		return a;
	}

	private String randomText(int length) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < length; i++) {
			text.append(ALNUM.charAt(random.nextInt(ALNUM.length())));
		}
		return text.toString();
	}

	/** The bytes of the named part of a multipart/form-data body, or null. */
	private static byte[] multipartPart(String contentType, byte[] body, String name) {
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		String boundary = contentType.substring(b + "boundary=".length()).split(";")[0].trim();
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headStart = start + delimiter.length;
			int dataStart = indexOf(body, headEnd, headStart);
			int next = indexOf(body, delimiter, headStart);
			if (dataStart < 0 || next < 0 || dataStart > next) {
				return null;
			}
			String head = new String(body, headStart, dataStart - headStart, StandardCharsets.ISO_8859_1);
			if (head.contains("name=\"" + name + "\"")) {
				int end = next - 2; // CRLF before the delimiter
				byte[] data = new byte[Math.max(0, end - (dataStart + 4))];
				System.arraycopy(body, dataStart + 4, data, 0, data.length);
				return data;
			}
			start = next;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}

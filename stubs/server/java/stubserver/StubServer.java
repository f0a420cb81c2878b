// Stand-in for the app's backend server, which can't be had: a small HTTP/1.1 server (on a plain
// ServerSocket, no framework; like a web server it reads "//Help" as "/Help") answering the ServicePort
// endpoints the app calls, in the reply shapes the app parses ({"Code":"0","Message":...,"Data":...}).
// It starts from stubs/server/seed.json and keeps all state in memory; uploads are kept in memory and
// served back under /files/.
// The signed headers (AppId, ts, sign, DeviceId) and the acc token are accepted as sent and not checked.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class StubServer {
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	private static final ZoneId ZONE = ZoneId.systemDefault();
	private static final int PAGE_SIZE = 10;

	private final ServerSocket socket;
	private final ExecutorService pool;
	private final String base;
	private final Path seedFile;
	private Map<String, Object> seed;
	private final Map<String, String> names = new HashMap<>();
	private final List<Map<String, Object>> users = new ArrayList<>();
	private final List<Map<String, Object>> moments = new ArrayList<>();
	private final List<Map<String, Object>> cards = new ArrayList<>();
	private final List<Map<String, Object>> products = new ArrayList<>();
	private final List<Map<String, Object>> checkIns = new ArrayList<>();
	private final List<Map<String, Object>> reports = new ArrayList<>();
	private final List<Map<String, Object>> suggestions = new ArrayList<>();
	private final List<String[]> follows = new ArrayList<>(); // {follower, followed}
	private final Map<String, List<String>> fans = new HashMap<>(); // user -> ids that user has added
	private final Map<String, byte[]> files = new HashMap<>();
	private int nextId = 10000;
	/** While set, each request is answered by closing the connection, as when the network is down (reset() clears it). */
	public volatile boolean down;

	public static StubServer start(int port) throws IOException {
		return new StubServer(port, Paths.get("stubs", "server", "seed.json"));
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
		System.out.println("stub server at " + s.baseUrl());
		Thread.currentThread().join(); // its threads are daemons: serve until stopped
	}

	private StubServer(int port, Path seedFile) throws IOException {
		this.seedFile = seedFile;
		reset();
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		base = "http://127.0.0.1:" + socket.getLocalPort() + "/";
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		pool.execute(() -> {
			while (!socket.isClosed()) {
				try {
					Socket c = socket.accept();
					pool.execute(() -> serve(c));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
	}

	public String baseUrl() {
		return base;
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		pool.shutdownNow();
	}

	/** Drops every change and starts again from the seed file (tests call it between cases). */
	@SuppressWarnings("unchecked")
	public synchronized void reset() throws IOException {
		for (List<?> l : Arrays.asList(users, moments, cards, products, checkIns, reports, suggestions, follows)) l.clear();
		names.clear();
		fans.clear();
		files.clear();
		nextId = 10000;
		down = false;
		seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
		for (Map<String, Object> n : list(seed, "Industries")) names.put("I" + n.get("Id"), str(n, "Name"));
		for (Map<String, Object> p : list(seed, "Areas")) {
			names.put("A" + p.get("Id"), str(p, "Name"));
			for (Map<String, Object> c : list(p, "Cities")) names.put("A" + c.get("Id"), str(c, "Name"));
		}
		for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("Images")).entrySet()) {
			files.put(e.getKey(), png(Color.decode((String) e.getValue())));
		}
		users.addAll(list(seed, "Users"));
		cards.addAll(list(seed, "Cards"));
		for (Map<String, Object> m : list(seed, "Moments")) {
			m.put("Date", LocalDateTime.parse(str(m, "PublishDate"), TIME).atZone(ZONE).toEpochSecond());
			m.put("Likes", new ArrayList<Object>());
			m.put("Comments", new ArrayList<Object>());
			m.put("Collects", new ArrayList<Object>());
			moments.add(m);
		}
	}

	/** Adds an empty object to the moment's comment list, a reply the app must read past (for tests). */
	@SuppressWarnings("unchecked")
	public synchronized void addEmptyComment(String momentId) {
		((List<Object>) moment(momentId).get("Comments")).add(m());
	}

	// ---------------------------------------------------------------- HTTP

	/** One request: query and body parameters (names case-insensitive), JSON body, uploaded files. */
	static class Req {
		final String method;
		String selector = "";
		final Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		Map<String, Object> json = new HashMap<>();
		final List<Object[]> files = new ArrayList<>(); // {field name, file name, bytes}

		@SuppressWarnings("unchecked")
		Req(String method, String query, String type, byte[] body) {
			this.method = method;
			form(query, true);
			String ct = type == null ? "" : type.toLowerCase(Locale.ROOT);
			if (ct.contains("multipart/")) {
				multipart(body, type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
			} else if (body.length > 0) {
				String t = new String(body, StandardCharsets.UTF_8).trim();
				if (t.startsWith("{")) {
					json = (Map<String, Object>) Json.parse(t);
					for (Map.Entry<String, Object> e : json.entrySet()) {
						if (!(e.getValue() instanceof Map)) p.put(e.getKey(), String.valueOf(e.getValue()));
					}
				} else {
					form(t, false);
				}
			}
		}

		private void form(String text, boolean query) {
			if (text == null || text.isEmpty()) return;
			for (String kv : text.split("&")) {
				int eq = kv.indexOf('=');
				if (eq < 0) {
					if (query && selector.isEmpty() && !kv.isEmpty()) selector = kv;
					continue;
				}
				p.put(decode(kv.substring(0, eq)), decode(kv.substring(eq + 1)));
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}

		private void multipart(byte[] body, String boundary) {
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
				start += 2;
				int next = indexOf(body, delim, start);
				int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (next < 0 || head < 0 || head > next) break;
				String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
				String name = attr(headers, "name");
				String file = attr(headers, "filename");
				if (file != null) {
					files.add(new Object[] { name, file, content });
				} else if (name != null) {
					String cs = attr(headers, "charset");
					p.put(name, new String(content, cs == null ? StandardCharsets.UTF_8 : Charset.forName(cs)));
				}
				pos = next;
			}
		}

		private static String attr(String headers, String key) {
			java.util.regex.Matcher m = java.util.regex.Pattern
					.compile("(?i)[;\\s]" + key + "=\"?([^\";\\r\\n]*)\"?").matcher(headers);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] a, byte[] b, int from) {
			outer: for (int i = from; i <= a.length - b.length; i++) {
				for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
				return i;
			}
			return -1;
		}

		/** The parameter, or "" when absent or "null". */
		String get(String key) {
			String v = p.get(key);
			return v == null || v.equals("null") ? "" : v;
		}

		/** The Id inside a JSON body object such as {"Industry":{"Id":"3"}}, or "0". */
		String nestedId(String key) {
			Object o = json.get(key);
			if (o instanceof Map && ((Map<?, ?>) o).get("Id") != null) return String.valueOf(((Map<?, ?>) o).get("Id"));
			return "0";
		}

		int page() {
			try {
				return Math.max(1, Integer.parseInt(get("page")));
			} catch (NumberFormatException e) {
				return 1;
			}
		}

		int count() {
			try {
				return Math.max(1, Integer.parseInt(get("count")));
			} catch (NumberFormatException e) {
				return PAGE_SIZE;
			}
		}
	}

	/** One connection: its requests in turn (keep-alive), each with a Content-Length or a chunked body. */
	private void serve(Socket c) {
		try (Socket s = c; InputStream in = new BufferedInputStream(s.getInputStream());
				OutputStream out = new BufferedOutputStream(s.getOutputStream())) {
			// Requests on one connection are read until an empty request line or the end of the
			// stream, and a client's Connection: close header is not read. An HTTP/1.1 server
			// closes the connection after answering such a request; this one waits for the client
			// to close it.
			for (String line = line(in); line != null && !line.isEmpty(); line = line(in)) {
				Map<String, String> h = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
				for (String l = line(in); l != null && l.contains(":"); l = line(in)) h.put(l.substring(0, l.indexOf(':')), l.substring(l.indexOf(':') + 1).trim());
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				if ("chunked".equalsIgnoreCase(h.get("Transfer-Encoding"))) {
					for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) body.write(in.readNBytes(n));
					while (!line(in).isEmpty()) continue; // trailers
				} else {
					body.write(in.readNBytes(Integer.parseInt(h.getOrDefault("Content-Length", "0"))));
				}
				if (down) return;
				String[] request = line.split(" ");
				handle(request[0], request[1], h.get("Content-Type"), body.toByteArray(), out);
				out.flush();
			}
		} catch (IOException | RuntimeException e) {
			// the client went away, or sent what this server does not read
		}
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int b = in.read(); b != '\n'; b = in.read()) {
			if (b < 0) return null;
			if (b != '\r') sb.append((char) b);
		}
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private void handle(String method, String target, String type, byte[] body, OutputStream out) throws IOException {
		try {
			int q = target.indexOf('?');
			String raw = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
			String path = raw.toLowerCase(Locale.ROOT);
			if (path.startsWith("/files/")) {
				byte[] f;
				synchronized (this) {
					f = files.get(raw.substring(7));
				}
				if (f == null) send(out, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
				else send(out, 200, imageType(raw), f);
				return;
			}
			Req r = new Req(method, q < 0 ? null : target.substring(q + 1), type, body);
			if (path.equals("/help")) {
				String text = str((Map<String, Object>) seed.get("Pages"), r.get("id"));
				String html = "<html><head><meta charset=\"utf-8\"></head><body>" + text.replace("\n", "<br>") + "</body></html>";
				send(out, text.isEmpty() ? 404 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object reply;
			synchronized (this) {
				reply = path.startsWith("/api/v2.1/") ? route(r, path.substring(9)) : path.equals("/spread") ? spread(r) : null;
			}
			int status = reply == null ? 404 : 200;
			if (reply == null) reply = reply("404", "没有这个接口: " + method + " " + raw, "");
			send(out, status, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(out, 500, "application/json; charset=utf-8",
					Json.write(reply("500", String.valueOf(e), "")).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(OutputStream out, int status, String type, byte[] b) throws IOException {
		// Every status other than 200 gets the reason phrase Error, whereas HTTP/1.1 names each
		// code, such as 404 Not Found and 500 Internal Server Error.
		out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + b.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(b);
	}

	private static String imageType(String name) {
		String n = name.toLowerCase(Locale.ROOT);
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".gif")) return "image/gif";
		if (n.endsWith(".png")) return "image/png";
		return "application/octet-stream";
	}

	// ---------------------------------------------------------------- routes

	private Object route(Req r, String path) {
		boolean post = !r.method.equals("GET");
		switch (path) {
		case "/account/signin": return signIn(r);
		case "/account/points": return points(r);
		case "/account/changepassword": return changePassword(r);
		case "/userinfo": return post ? updateUserInfo(r) : null;
		case "/global/bannerlist": return banners();
		case "/global/softrecommend": return apps();
		case "/global/version": return ok("", seed.get("Version"));
		case "/global/checkinrule": return ok("", str(seed, "CheckInRule"));
		case "/global/topmostrule": return ok("", str(seed, "TopMostRule"));
		case "/checkin": return post ? checkIn(r) : checkInState(r);
		case "/checkin/record": return checkInRecord(r);
		case "/moments/get": return momentsGet(r);
		case "/moments/publish": return publishMoment(r);
		case "/moments/delete": return deleteMoment(r);
		case "/moments/like": return like(r, true);
		case "/moments/cancellike": return like(r, false);
		case "/moments/comment": return comment(r);
		case "/moments/deletecomment": return deleteComment(r);
		case "/moments/collect": return collect(r, true);
		case "/moments/cancelcollect": return collect(r, false);
		case "/moments/collects": return collects(r);
		case "/moments/collectscount": return ok("", collectedBy(r.get("userId")).size());
		case "/moments/follow": return follow(r, true);
		case "/moments/cancelfollow": return follow(r, false);
		case "/moments/follows": return followsList(r);
		case "/moments/followscount": return ok("", followed(r.get("userId")).size());
		case "/fans": return post ? addFans(r) : fansIds(r);
		case "/rank": return rank(r);
		case "/userextendinfo": return post ? saveCard(r) : cardsGet(r);
		case "/products": return !post ? null : r.get("ProductId").isEmpty() ? publishProduct(r) : deleteProduct(r);
		case "/products/get": return productsGet(r);
		case "/upload/headimage": return upload(r, "HeadImageUrl");
		case "/upload/qrcode": return upload(r, r.get("type").equals("1") ? "QRCodeImageUrl" : null);
		case "/upload/momentsbackground": return upload(r, "Background");
		case "/report": return saveText(r, reports, "举报成功");
		case "/suggestion": return saveText(r, suggestions, "提交成功");
		case "/phoneresource/local": return phones(r, "provinceId", "cityId", null);
		case "/phoneresource/industry": return phones(r, null, null, "id");
		case "/phoneresource/precise": return phones(r, "provinceId", "cityId", "industryId");
		case "/article/recommend": return articles(r, "Recommend");
		case "/article/best": return articles(r, "Best");
		default: return null;
		}
	}

	// users and accounts

	private Object signIn(Req r) {
		for (Map<String, Object> u : users) {
			if (str(u, "Phone").equals(r.get("Phone")) && str(u, "Password").equals(r.get("Password"))) {
				return ok("登录成功", profile(u));
			}
		}
		return fail("手机号或密码错误");
	}

	private Object points(Req r) {
		Map<String, Object> u = user(r.get("userId"));
		return u == null ? fail("用户不存在") : ok("", num(u, "Points"));
	}

	private Object changePassword(Req r) {
		Map<String, Object> u = user(r.get("UserId"));
		if (u == null) return fail("用户不存在");
		if (!str(u, "Password").equals(r.get("OldPassword"))) return fail("原密码错误");
		String pwd = r.get("NewPassword");
		if (pwd.isEmpty()) return fail("新密码不能为空");
		u.put("Password", pwd);
		return ok("密码修改成功", "");
	}

	private Object updateUserInfo(Req r) {
		Map<String, Object> u = user(r.get("Id"));
		if (u == null) return fail("用户不存在");
		u.put("NickName", r.p.getOrDefault("NickName", str(u, "NickName")));
		u.put("CompanyName", r.p.getOrDefault("CompanyName", str(u, "CompanyName")));
		if (!r.get("Sex").isEmpty()) u.put("Sex", r.get("Sex"));
		u.put("IndustryId", r.nestedId("Industry"));
		u.put("ProvinceId", r.nestedId("Province"));
		u.put("CityId", r.nestedId("City"));
		return ok("更新成功", profile(u));
	}

	private Object spread(Req r) {
		Map<String, Object> u = user(r.get("userId"));
		if (u == null) return fail("用户不存在");
		return ok("", m("InviteCode", str(u, "InviteCode"), "Url", base + "Share/" + str(u, "InviteCode")));
	}

	// global

	private Object banners() {
		List<Object> items = new ArrayList<>();
		for (Map<String, Object> b : list(seed, "Banners")) items.add(m("Url", url(str(b, "Url")), "Link", url(str(b, "Link"))));
		return ok("", m("Count", items.size(), "Items", items));
	}

	private Object apps() {
		List<Object> items = new ArrayList<>();
		for (Map<String, Object> a : list(seed, "Apps")) {
			items.add(m("Title", str(a, "Title"), "ImageUrl", url(str(a, "ImageUrl")), "LinkUrl", url(str(a, "LinkUrl")), "Enabled", a.get("Enabled")));
		}
		return ok("", m("SoftList", items));
	}

	// check-in

	private Map<String, Object> lastCheckIn(String userId) {
		Map<String, Object> last = null;
		for (Map<String, Object> c : checkIns) if (str(c, "UserId").equals(userId)) last = c;
		return last;
	}

	private Object checkInState(Req r) {
		Map<String, Object> last = lastCheckIn(r.get("userId"));
		return ok("", m("State", last != null && str(last, "Day").equals(LocalDate.now().toString())));
	}

	@SuppressWarnings("unchecked")
	private Object checkIn(Req r) {
		Map<String, Object> u = user(r.get("userId"));
		if (u == null) return fail("用户不存在");
		Map<String, Object> last = lastCheckIn(str(u, "Id"));
		LocalDate today = LocalDate.now();
		if (last != null && str(last, "Day").equals(today.toString())) return fail("今天已经签到过了");
		long days = last != null && str(last, "Day").equals(today.minusDays(1).toString()) ? num(last, "SeveralDays") + 1 : 1;
		Map<String, Object> rule = (Map<String, Object>) seed.get("CheckIn");
		long pts = Math.min(num(rule, "BasePoints") + (days - 1) * num(rule, "DailyIncrease"), num(rule, "MaxPoints"));
		u.put("Points", num(u, "Points") + pts);
		checkIns.add(m("UserId", str(u, "Id"), "Day", today.toString(), "Date", now(), "SeveralDays", days, "CheckInPoints", pts));
		return ok("签到成功", m("CurrentPoints", num(u, "Points"), "SeveralDays", days, "CheckInPoints", pts));
	}

	private Object checkInRecord(Req r) {
		List<Map<String, Object>> mine = filter(checkIns, c -> str(c, "UserId").equals(r.get("userId")));
		List<Object> items = new ArrayList<>();
		for (int i = mine.size() - 1; i >= 0; i--) {
			Map<String, Object> c = mine.get(i);
			items.add(m("Date", time(num(c, "Date")), "SeveralDays", c.get("SeveralDays"), "CheckInPoints", c.get("CheckInPoints")));
		}
		return ok("", items);
	}

	// moments

	private Map<String, Object> moment(String id) {
		for (Map<String, Object> mo : moments) if (str(mo, "Id").equals(id)) return mo;
		return null;
	}

	private Object momentsGet(Req r) {
		String cur = r.get("currentUserId");
		List<Map<String, Object>> found;
		if (r.selector.equals("3")) {
			found = filter(moments, mo -> str(mo, "Id").equals(r.get("momentId")));
		} else {
			long ts = now();
			try {
				ts = Long.parseLong(r.get("ts"));
			} catch (NumberFormatException e) {
				// no cursor: from the newest
			}
			String owner = r.selector.equals("1") ? r.get("userId") : null;
			found = filter(moments, mo -> owner == null || str(mo, "UserId").equals(owner));
			long newest = 0;
			for (Map<String, Object> mo : found) newest = Math.max(newest, num(mo, "Date"));
			// a refresh sends the current second: a ts past the newest moment, or at it but only seconds
			// old, asks from the newest; at the newest and older, it is the last row's second of a load-more
			long cursor = ts > newest || ts == newest && ts >= now() - 10 ? Long.MAX_VALUE : ts;
			found = filter(found, mo -> num(mo, "Date") < cursor);
			found.sort(Comparator.comparingLong((Map<String, Object> mo) -> num(mo, "Date")).thenComparingLong(mo -> num(mo, "Id")).reversed());
			// a page ends on a whole second older than the newest, so the next cursor (its last second) skips none
			int n = Math.min(r.count(), found.size());
			while (n < found.size() && (num(found.get(n), "Date") == num(found.get(n - 1), "Date") || num(found.get(n - 1), "Date") == newest)) n++;
			found = found.subList(0, n);
		}
		List<Object> items = new ArrayList<>();
		for (Map<String, Object> mo : found) items.add(momentItem(mo, cur));
		Map<String, Object> owner = user(r.get("userId"));
		return ok("", m("Count", items.size(), "OtherData", owner == null ? "" : url(str(owner, "Background")), "Items", items));
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> momentItem(Map<String, Object> mo, String cur) {
		List<Object> likes = new ArrayList<>();
		boolean liked = false;
		for (Map<String, Object> l : (List<Map<String, Object>>) mo.get("Likes")) {
			liked |= str(l, "UserId").equals(cur);
			likes.add(m("MomentId", str(mo, "Id"), "Type", 1, "Date", time(num(l, "Date")), "User", brief(user(str(l, "UserId")))));
		}
		List<Object> comments = new ArrayList<>();
		for (Map<String, Object> c : (List<Map<String, Object>>) mo.get("Comments")) comments.add(commentItem(mo, c));
		List<Object> photos = new ArrayList<>();
		for (Object p : (List<Object>) mo.get("Photos")) photos.add(url((String) p));
		return m("Id", str(mo, "Id"), "Content", str(mo, "Content"), "PublishDate", time(num(mo, "Date")),
				"Follows", isFollowing(cur, str(mo, "UserId")), "Collects", ((List<Object>) mo.get("Collects")).contains(cur),
				"Likes", liked, "PhotoList", photos, "LikeList", likes, "CommentList", comments, "User", brief(user(str(mo, "UserId"))));
	}

	private Map<String, Object> commentItem(Map<String, Object> mo, Map<String, Object> c) {
		if (c.isEmpty()) return c;
		return m("Id", str(c, "Id"), "MomentId", str(mo, "Id"), "Content", str(c, "Content"), "PublishDate", time(num(c, "Date")),
				"FromUser", brief(user(str(c, "UserId"))), "ToUser", brief(user(str(c, "ToUserId"))));
	}

	private Object publishMoment(Req r) {
		Map<String, Object> u = user(r.get("userId"));
		if (u == null) return fail("用户不存在");
		String content = r.get("Content");
		if (content.isEmpty() && r.files.isEmpty()) return fail("内容不能为空");
		List<Object> photos = new ArrayList<>();
		for (Object[] f : r.files) photos.add(store((String) f[1], (byte[]) f[2]));
		Map<String, Object> mo = m("Id", id(), "UserId", str(u, "Id"), "Content", content, "Date", now(), "Photos", photos,
				"Likes", new ArrayList<Object>(), "Comments", new ArrayList<Object>(), "Collects", new ArrayList<Object>());
		moments.add(mo);
		return ok("发布成功", str(mo, "Id"));
	}

	private Object deleteMoment(Req r) {
		Map<String, Object> mo = moment(r.get("MomentId"));
		if (mo == null) return fail("该动态不存在");
		String who = r.get("UserId");
		if (!who.isEmpty() && !who.equals(str(mo, "UserId"))) return fail("只能删除自己的动态");
		moments.remove(mo);
		return ok("删除成功", "");
	}

	@SuppressWarnings("unchecked")
	private Object like(Req r, boolean on) {
		Map<String, Object> mo = moment(r.get("MomentId"));
		Map<String, Object> u = user(r.get("UserId"));
		if (mo == null || u == null) return fail(mo == null ? "该动态不存在" : "用户不存在");
		List<Map<String, Object>> likes = (List<Map<String, Object>>) mo.get("Likes");
		Map<String, Object> mine = null;
		for (Map<String, Object> l : likes) if (str(l, "UserId").equals(str(u, "Id"))) mine = l;
		if (on == (mine != null)) return fail(on ? "已经赞过了" : "还没有赞过");
		if (on) likes.add(m("UserId", str(u, "Id"), "Date", now()));
		else likes.remove(mine);
		return ok(on ? "点赞成功" : "取消点赞成功", "");
	}

	@SuppressWarnings("unchecked")
	private Object comment(Req r) {
		Map<String, Object> mo = moment(r.get("MomentId"));
		Map<String, Object> u = user(r.get("UserId"));
		if (mo == null || u == null) return fail(mo == null ? "该动态不存在" : "用户不存在");
		String content = r.get("Content");
		if (content.isEmpty()) return fail("评论内容不能为空");
		Map<String, Object> c = m("Id", id(), "UserId", str(u, "Id"), "ToUserId", r.get("ToUserId"), "Content", content, "Date", now());
		((List<Object>) mo.get("Comments")).add(c);
		return ok("评论成功", str(c, "Id"));
	}

	@SuppressWarnings("unchecked")
	private Object deleteComment(Req r) {
		String id = r.get("CommentId");
		for (Map<String, Object> mo : moments) {
			List<Map<String, Object>> list = (List<Map<String, Object>>) mo.get("Comments");
			if (list.removeIf(c -> str(c, "Id").equals(id))) return ok("删除成功", "");
		}
		return fail("该评论不存在");
	}

	@SuppressWarnings("unchecked")
	private Object collect(Req r, boolean on) {
		Map<String, Object> mo = moment(r.get("MomentId"));
		Map<String, Object> u = user(r.get("UserId"));
		if (mo == null || u == null) return fail(mo == null ? "该动态不存在" : "用户不存在");
		List<Object> by = (List<Object>) mo.get("Collects");
		if (on == by.contains(str(u, "Id"))) return fail(on ? "已经收藏过了" : "还没有收藏");
		if (on) by.add(str(u, "Id"));
		else by.remove(str(u, "Id"));
		return ok(on ? "收藏成功" : "取消收藏成功", "");
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> collectedBy(String userId) {
		return filter(moments, mo -> ((List<Object>) mo.get("Collects")).contains(userId));
	}

	private Object collects(Req r) {
		List<Object> items = new ArrayList<>();
		List<Map<String, Object>> list = collectedBy(r.get("userId"));
		for (int i = list.size() - 1; i >= 0; i--) items.add(momentItem(list.get(i), r.get("userId")));
		return ok("", page(items, r));
	}

	// follows and fans

	private boolean isFollowing(String follower, String followed) {
		for (String[] f : follows) if (f[0].equals(follower) && f[1].equals(followed)) return true;
		return false;
	}

	private List<Map<String, Object>> followed(String follower) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (String[] f : follows) if (f[0].equals(follower) && user(f[1]) != null) list.add(user(f[1]));
		return list;
	}

	private Object follow(Req r, boolean on) {
		Map<String, Object> me = user(r.get("Follower"));
		Map<String, Object> him = user(r.get("UserId"));
		if (me == null || him == null) return fail("用户不存在");
		if (me == him) return fail("不能关注自己");
		boolean now = isFollowing(str(me, "Id"), str(him, "Id"));
		if (on == now) return fail(on ? "已经关注过了" : "还没有关注");
		if (on) follows.add(new String[] { str(me, "Id"), str(him, "Id") });
		else follows.removeIf(f -> f[0].equals(str(me, "Id")) && f[1].equals(str(him, "Id")));
		return ok(on ? "关注成功" : "取消关注成功", "");
	}

	private Object followsList(Req r) {
		List<Object> items = new ArrayList<>();
		for (Map<String, Object> u : followed(r.get("userId"))) items.add(publicUser(u));
		return ok("", page(items, r));
	}

	private Object fansIds(Req r) {
		if (user(r.get("userId")) == null) return fail("用户不存在");
		return ok("", m("FansIdList", new ArrayList<>(fans.getOrDefault(r.get("userId"), new ArrayList<>()))));
	}

	private Object addFans(Req r) {
		Map<String, Object> me = user(r.get("UserId"));
		if (me == null) return fail("用户不存在");
		List<String> mine = fans.computeIfAbsent(str(me, "Id"), k -> new ArrayList<>());
		List<String> add = new ArrayList<>();
		for (String id : r.get("FansList").split(",")) {
			id = id.trim();
			if (user(id) != null && !id.equals(str(me, "Id")) && !mine.contains(id) && !add.contains(id)) add.add(id);
		}
		if (add.isEmpty()) return fail("已经添加过了");
		if (num(me, "Points") < add.size()) return fail("可用积分不足");
		me.put("Points", num(me, "Points") - add.size());
		mine.addAll(add);
		return ok("添加成功", m("AddFans", num(me, "Points")));
	}

	private Object rank(Req r) {
		List<Map<String, Object>> list = filter(users, u -> matches(u, r.get("industryId"), r.get("cityId")));
		Comparator<Map<String, Object>> byPoints = Comparator.comparingLong(u -> num(u, "Points"));
		list.sort(r.get("asc").equalsIgnoreCase("true") ? byPoints : byPoints.reversed());
		List<Object> items = new ArrayList<>();
		for (Map<String, Object> u : list) {
			Map<String, Object> item = publicUser(u);
			item.put("Phone", str(u, "Phone"));
			item.put("Points", num(u, "Points"));
			items.add(item);
		}
		return ok("", page(items, r));
	}

	/** Industry id and city id filters; "0" or "" is any; a city filter also matches a province id. */
	private static boolean matches(Map<String, Object> o, String industry, String city) {
		return (industry.isEmpty() || industry.equals("0") || industry.equals(str(o, "IndustryId")))
				&& (city.isEmpty() || city.equals("0") || city.equals(str(o, "CityId")) || city.equals(str(o, "ProvinceId")));
	}

	// cards (UserExtendInfo)

	private Object saveCard(Req r) {
		Map<String, Object> u = user(r.get("UserId"));
		if (u == null) return fail("用户不存在");
		String type = r.get("Type").isEmpty() ? "1" : r.get("Type");
		Map<String, Object> c = null;
		for (Map<String, Object> k : cards) if (str(k, "UserId").equals(str(u, "Id")) && str(k, "Type").equals(type)) c = k;
		if (c == null) {
			c = m("Id", id(), "UserId", str(u, "Id"), "Type", type);
			cards.add(c);
		}
		c.put("Name", r.get("Name"));
		c.put("Description", r.get("Description"));
		c.put("WeixinNum", r.get("WeixinNum"));
		c.put("QRCodeImageUrl", r.get("QRCodeImageUrl"));
		c.put("ProvinceId", r.nestedId("Province"));
		c.put("CityId", r.nestedId("City"));
		c.put("IndustryId", r.nestedId("Industry"));
		c.put("UpdateDate", time(now()));
		return ok("保存成功", cardItem(c));
	}

	private Object cardsGet(Req r) {
		List<Map<String, Object>> list;
		if (r.selector.equals("1") || r.selector.equals("2")) {
			list = filter(cards, c -> str(c, "UserId").equals(r.get("userId")) && str(c, "Type").equals(r.selector));
		} else {
			String type = r.get("type");
			String key = r.get("keyword").toLowerCase(Locale.ROOT);
			list = filter(cards, c -> (type.isEmpty() || type.equals("0") || type.equals(str(c, "Type")))
					&& matches(c, r.get("industry"), r.get("cityId"))
					&& (key.isEmpty() || (str(c, "Name") + " " + str(c, "Description") + " " + str(c, "WeixinNum") + " "
							+ str(user(str(c, "UserId")), "NickName")).toLowerCase(Locale.ROOT).contains(key)));
			list.sort(Comparator.comparing((Map<String, Object> c) -> str(c, "UpdateDate")).reversed());
		}
		List<Object> items = new ArrayList<>();
		for (Map<String, Object> c : list) items.add(cardItem(c));
		return ok("", page(items, r));
	}

	private Map<String, Object> cardItem(Map<String, Object> c) {
		Map<String, Object> u = user(str(c, "UserId"));
		return m("Type", str(c, "Type"), "UserId", str(c, "UserId"), "Id", str(c, "Id"), "NickName", str(u, "NickName"),
				"HeadImageUrl", url(str(u, "HeadImageUrl")), "QRCodeImageUrl", url(str(c, "QRCodeImageUrl")),
				"WeixinNum", str(c, "WeixinNum"), "Name", str(c, "Name"), "Description", str(c, "Description"),
				"UpdateDate", str(c, "UpdateDate"), "Province", named("A", str(c, "ProvinceId"), "未知地址"),
				"City", named("A", str(c, "CityId"), "未知地址"), "Industry", named("I", str(c, "IndustryId"), "未知行业"));
	}

	// products

	private Object publishProduct(Req r) {
		Map<String, Object> u = user(r.get("UserId"));
		if (u == null) return fail("用户不存在");
		if (r.get("Title").isEmpty()) return fail("产品标题不能为空");
		List<Object> photos = new ArrayList<>();
		for (Object[] f : r.files) photos.add(store((String) f[1], (byte[]) f[2]));
		Map<String, Object> p = m("Id", id(), "UserId", str(u, "Id"), "Title", r.get("Title"), "Description", r.get("Description"),
				"Content", r.get("Content"), "Category", r.get("Category").isEmpty() ? "0" : r.get("Category"), "Date", now(), "Photos", photos);
		products.add(p);
		return ok("发布产品成功", str(p, "Id"));
	}

	private Object deleteProduct(Req r) {
		String id = r.get("ProductId");
		String who = r.get("UserId");
		for (Map<String, Object> p : products) {
			if (str(p, "Id").equals(id)) {
				if (!who.isEmpty() && !who.equals(str(p, "UserId"))) return fail("只能删除自己的产品");
				products.remove(p);
				return ok("删除成功", "");
			}
		}
		return fail("该产品不存在");
	}

	@SuppressWarnings("unchecked")
	private Object productsGet(Req r) {
		List<Map<String, Object>> list;
		if (r.selector.equals("3")) list = filter(products, p -> str(p, "Id").equals(r.get("productId")));
		else if (r.selector.equals("1")) list = filter(products, p -> str(p, "UserId").equals(r.get("userId")));
		else list = new ArrayList<>(products);
		List<Object> items = new ArrayList<>();
		for (int i = list.size() - 1; i >= 0; i--) {
			Map<String, Object> p = list.get(i);
			List<Object> photos = new ArrayList<>();
			for (Object ph : (List<Object>) p.get("Photos")) photos.add(url((String) ph));
			items.add(m("Id", str(p, "Id"), "Title", str(p, "Title"), "Description", str(p, "Description"), "Content", str(p, "Content"),
					"Date", time(num(p, "Date")), "User", brief(user(str(p, "UserId"))),
					"Category", named("I", str(p, "Category"), "未知行业"), "PhotoList", photos));
		}
		return ok("", page(items, r));
	}

	// uploads, reports, suggestions

	private Object upload(Req r, String userField) {
		Map<String, Object> u = user(r.get("userId"));
		if (u == null) return fail("用户不存在");
		if (r.files.isEmpty()) return fail("没有上传图片");
		Object[] f = r.files.get(0);
		String name = (String) f[1];
		if (!r.get("ext").isEmpty()) name = "upload." + r.get("ext");
		String path = store(name, (byte[]) f[2]);
		if (userField != null) u.put(userField, path);
		return ok("上传成功", url(path));
	}

	private Object saveText(Req r, List<Map<String, Object>> into, String done) {
		if (r.get("Content").isEmpty()) return fail("内容不能为空");
		into.add(new LinkedHashMap<String, Object>(r.p));
		return ok(done, "");
	}

	// phone resources and articles

	private Object phones(Req r, String provinceKey, String cityKey, String industryKey) {
		String province = provinceKey == null ? "" : r.get(provinceKey);
		String city = cityKey == null ? "" : r.get(cityKey);
		String industry = industryKey == null ? "" : r.get(industryKey);
		List<Object> items = new ArrayList<>();
		for (Map<String, Object> c : list(seed, "PhoneResources")) {
			if (!matches(c, industry, province) || !matches(c, "", city)) continue;
			boolean mo = !str(c, "MobilePhone").isEmpty(), mo2 = !str(c, "MobilePhone2").isEmpty();
			boolean te = !str(c, "Telephone").isEmpty(), te2 = !str(c, "Telephone2").isEmpty();
			int type = mo && te ? 1 : mo && mo2 ? 2 : te && te2 ? 3 : mo ? 4 : te ? 5 : 6;
			items.add(m("Type", type, "Company", str(c, "Company"), "LinkMan", str(c, "LinkMan"),
					"MobilePhone", str(c, "MobilePhone"), "MobilePhone2", str(c, "MobilePhone2"),
					"Telephone", str(c, "Telephone"), "Telephone2", str(c, "Telephone2"),
					"Province", named("A", str(c, "ProvinceId"), "未知地址"), "City", named("A", str(c, "CityId"), "未知地址"),
					"Industry", named("I", str(c, "IndustryId"), "未知行业")));
		}
		return ok("", page(items, r));
	}

	private Object articles(Req r, String flag) {
		String industry = r.get("industryId");
		List<Map<String, Object>> list = filter(list(seed, "Articles"), a -> Boolean.TRUE.equals(a.get(flag))
				&& (str(a, "IndustryId").equals("0") || matches(a, industry, "")));
		list.sort(Comparator.comparing((Map<String, Object> a) -> str(a, "PublishDate")).reversed());
		List<Object> items = new ArrayList<>();
		for (Map<String, Object> a : list) {
			Map<String, Object> item = m("Id", str(a, "Id"), "Title", str(a, "Title"), "Url", url(str(a, "Url")),
					"ImageUrl", url(str(a, "ImageUrl")), "ReadNum", num(a, "ReadNum"), "PublishDate", str(a, "PublishDate"));
			Map<String, Object> pub = user(str(a, "PublisherId"));
			if (flag.equals("Best")) {
				item.put("Publisher", pub == null ? m() : m("NickName", str(pub, "NickName"), "HeadImageUrl", url(str(pub, "HeadImageUrl")),
						"Industry", named("I", str(pub, "IndustryId"), "未知行业")));
			}
			items.add(item);
		}
		return ok("", page(items, r));
	}

	// ---------------------------------------------------------------- helpers

	private Map<String, Object> user(String id) {
		for (Map<String, Object> u : users) if (str(u, "Id").equals(id)) return u;
		return null;
	}

	/** The four user keys the moment lists carry; {} for no user. */
	private Map<String, Object> brief(Map<String, Object> u) {
		if (u == null) return m();
		return m("Id", str(u, "Id"), "NickName", str(u, "NickName"), "HeadImageUrl", url(str(u, "HeadImageUrl")),
				"QRCodeImageUrl", url(str(u, "QRCodeImageUrl")));
	}

	private Map<String, Object> publicUser(Map<String, Object> u) {
		Map<String, Object> p = brief(u);
		p.put("Sex", str(u, "Sex"));
		p.put("CompanyName", str(u, "CompanyName"));
		p.put("Industry", named("I", str(u, "IndustryId"), "未知行业"));
		p.put("Province", named("A", str(u, "ProvinceId"), "未知地址"));
		p.put("City", named("A", str(u, "CityId"), "未知地址"));
		return p;
	}

	private Map<String, Object> profile(Map<String, Object> u) {
		Map<String, Object> p = publicUser(u);
		p.put("Phone", str(u, "Phone"));
		p.put("Points", num(u, "Points"));
		p.put("InviteCode", str(u, "InviteCode"));
		return p;
	}

	private Map<String, Object> named(String kind, String id, String unknown) {
		String name = names.get(kind + id);
		return m("Id", id.isEmpty() ? "0" : id, "Name", name == null ? unknown : name);
	}

	/** Paths on this server (stored files, seed pages) become URLs; full URLs and "" pass as they are. */
	private String url(String path) {
		return path.isEmpty() || path.contains("://") ? path : base + path;
	}

	private String store(String fileName, byte[] bytes) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		String name = "u" + id() + (dot >= 0 ? fileName.substring(dot).toLowerCase(Locale.ROOT) : ".png");
		files.put(name, bytes);
		return "files/" + name;
	}

	private static byte[] png(Color color) throws IOException {
		BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 160, 160);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private String id() {
		return String.valueOf(nextId++);
	}

	private static long now() {
		return Instant.now().getEpochSecond();
	}

	private static String time(long seconds) {
		return TIME.format(Instant.ofEpochSecond(seconds).atZone(ZONE));
	}

	private Map<String, Object> page(List<Object> all, Req r) {
		int size = r.count(), page = r.page();
		int from = Math.min(all.size(), (page - 1) * size);
		List<Object> items = all.subList(from, Math.min(all.size(), from + size));
		return m("Page", page, "Count", items.size(), "TotalCount", all.size(), "Items", new ArrayList<>(items));
	}

	private static List<Map<String, Object>> filter(List<Map<String, Object>> list, Predicate<Map<String, Object>> p) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> o : list) if (p.test(o)) out.add(o);
		return out;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Map<String, Object> o, String key) {
		Object v = o.get(key);
		return v == null ? new ArrayList<>() : (List<Map<String, Object>>) v;
	}

	private static String str(Map<String, Object> o, String key) {
		Object v = o == null ? null : o.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	private static long num(Map<String, Object> o, String key) {
		Object v = o.get(key);
		return v instanceof Number ? ((Number) v).longValue() : v == null ? 0 : Long.parseLong(v.toString());
	}

	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	private static Map<String, Object> reply(String code, String message, Object data) {
		return m("Code", code, "Message", message, "Data", data);
	}

	private static Map<String, Object> ok(String message, Object data) {
		return reply("0", message, data);
	}

	private static Map<String, Object> fail(String message) {
		return reply("1", message, "");
	}
}

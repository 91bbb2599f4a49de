/*
 * StubServer: a stand-in for the app's own server (which can't be had), and for Qiniu's upload
 * service, the image host, the QR code images and the release feed, all on one port. Everything is
 * kept in memory, for runs and tests: every answer comes from what the app (or a test) sent it, and
 * nothing is seeded. The one exception is the release record of /apks/last.json, whose version is
 * the system property stub.apk.version (default "1.0"), read at each request.
 *
 * Paths: /datemaster/... (ApiUtils' endpoints), /qiniu[/] (multipart
 * upload), /img/<key>, /QRCodeImage/<userID>.jpg, /apks/last.json.
 * Start: StubServer.start(port) in-process (0 = a free port), or `java stubserver.StubServer [port]`.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Year;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class StubServer {
	static final int PAGE = 10, MSG_PAGE = 20, CHECKIN_POINTS = 10;
	static final String[] PROFILE = { "nickName", "genderStr", "birthDate", "heightStr", "weightStr",
			"bodyTypeStr", "highestDegreeStr", "monthSalaryStr", "relaStatusStr",
			"residenceProvinceStr", "residenceCityStr" };
	static final String[] EXT = { "credential", "dateIdeal", "dateSiteStr", "personalityStr",
			"drinkStr", "smokeStr", "consumViewStr", "shoppingStr", "petStr", "workRestStr",
			"dressStyleStr", "personTypeStr", "houseTagStr", "carTagStr" };
	static final String[] GIFTS = { "", "玫瑰花", "巧克力", "小熊", "吻" };
	static final String[] STARS = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
			"狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
	static final int[] STAR_CUT = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
	static final String JSON = "application/json; charset=UTF-8";

	/** A user: account, profile (PROFILE keys), extended profile, gifts and relations. */
	static class U {
		int id, score;
		String loginName, password, gender = "", figureSrc, dateAddrStr;
		Map<String, String> p = new HashMap<>(), ext = new LinkedHashMap<>();
		int[] gifts = new int[GIFTS.length];
		LinkedHashSet<Integer> follows = new LinkedHashSet<>(), friends = new LinkedHashSet<>(),
				black = new LinkedHashSet<>();
	}

	/** A kept message; status "0" unread, "1" read, "6" accost agreed, "7" friend request agreed. */
	static class M {
		int id, from, to;
		String type, title, content, time, status = "0";
		Set<Integer> hidden = new HashSet<>(); // users who deleted it
	}

	/** A photo of a user's album; flag "2" main, "0" other. */
	static class P {
		int id, user;
		String key, flag;
	}

	/** A request's params (query, form or multipart text parts) and multipart file parts. */
	static class Req {
		Map<String, String> q = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();
	}

	/** A reply. */
	static class R {
		int status;
		String type;
		byte[] body;

		R(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private final HttpServer server;
	private final ExecutorService pool;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Map<Integer, U> users = new TreeMap<>();
	private final Map<String, U> byName = new HashMap<>();
	private final List<M> msgs = new ArrayList<>();
	private final List<P> pics = new ArrayList<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Set<String> tokens = new HashSet<>();
	private final Map<String, List<Integer>> checkins = new HashMap<>();
	private final List<String> feedback = new ArrayList<>();
	private final String started = now();
	private int nextUser = 1, nextMsg = 1, nextPic = 1;

	private StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		String h = "http://127.0.0.1:" + s.port();
		System.out.println("Stub server on " + h + "; run the app with:");
		System.out.println("  -Dgonjay.host=" + h + " -Dgonjay.img=" + h + "/img -Dgonjay.qiniu=" + h
				+ "/qiniu/ -Dgonjay.apps=" + h);
		System.out.println("(release version: -Dstub.apk.version=..., on this server; default 1.0)");
	}

	// ---- HTTP plumbing

	private void handle(HttpExchange ex) throws IOException {
		R r;
		try {
			String path = ex.getRequestURI().getPath();
			if (path.length() > 1 && path.endsWith("/"))
				path = path.substring(0, path.length() - 1);
			Req req = parse(ex, ex.getRequestBody().readAllBytes());
			synchronized (this) {
				r = route(path, req);
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = new R(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		try {
			ex.getResponseHeaders().set("Content-Type", r.type);
			boolean head = ex.getRequestMethod().equals("HEAD");
			ex.sendResponseHeaders(r.status, head || r.body.length == 0 ? -1 : r.body.length);
			if (!head && r.body.length > 0)
				ex.getResponseBody().write(r.body);
		} finally {
			ex.close();
		}
	}

	static Req parse(HttpExchange ex, byte[] body) {
		Req r = new Req();
		form(ex.getRequestURI().getRawQuery(), r.q);
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
		if (ct.toLowerCase().startsWith("multipart/") && b.find())
			multipart(body, b.group(1), r);
		else
			form(new String(body, StandardCharsets.UTF_8), r.q);
		return r;
	}

	static void form(String s, Map<String, String> q) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data: text parts to params, parts with a filename to files (bytes kept as sent). */
	static void multipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2;
			int end = indexOf(body, next, start), he = indexOf(body, crlf2, start);
			if (end < 0 || he < 0 || he > end)
				break;
			String headers = new String(body, start, he - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, he + 4, end);
			Matcher n = name.matcher(headers);
			if (n.find()) {
				if (file.matcher(headers).find())
					r.files.put(n.group(1), content);
				else
					r.q.put(n.group(1), new String(content, StandardCharsets.UTF_8));
			}
			pos = end + 2;
		}
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	R json(int status, Object o) {
		return new R(status, JSON, (o instanceof JsonElement ? gson.toJson((JsonElement) o) : gson.toJson(o))
				.getBytes(StandardCharsets.UTF_8));
	}

	R json(Object o) {
		return json(200, o);
	}

	static R text(String s) {
		return new R(200, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static JsonObject msg(String code, String body) {
		JsonObject o = new JsonObject();
		o.addProperty("msgCode", code);
		o.addProperty("msgBody", body);
		return o;
	}

	R ok(String body) {
		return json(msg("OK", body));
	}

	/** A refusal; its text never echoes what was sent, so callers that look for "OK" in it can't be fooled. */
	R no(String body) {
		return json(msg("NO", body));
	}

	static String nz(String s) {
		return s == null ? "" : s.trim();
	}

	static int num(String s, int dflt) {
		Matcher m = Pattern.compile("\\d+").matcher(nz(s));
		return m.find() ? Integer.parseInt(m.group()) : dflt;
	}

	U user(String id) {
		String s = nz(id);
		return s.matches("\\d{1,9}") ? users.get(Integer.parseInt(s)) : null;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---- routes

	R route(String path, Req r) throws Exception {
		Map<String, String> q = r.q;
		if (path.startsWith("/img/"))
			return image(path.substring(5));
		if (path.startsWith("/QRCodeImage/"))
			return qr(path.substring(13));
		if (path.equals("/qiniu"))
			return upload(r);
		if (path.equals("/apks/last.json"))
			return release();
		switch (path) {
		case "/datemaster/login/androidlogin": return login(q);
		case "/datemaster/fetchpwd/android/first": return fetchPassword(q);
		case "/datemaster/register/check": return checkName(q);
		case "/datemaster/register/first": return registerFirst(q);
		case "/datemaster/register/member": return registerMember(q);
		case "/datemaster/register/second":
		case "/datemaster/android/user/editprofile": return editProfile(q);
		case "/datemaster/qiniu/getToken":
		case "/datemaster/qiniu/fetchToken": return token();
		case "/datemaster/android/user/modifypwd": return modifyPassword(q);
		case "/datemaster/android/user/modifyLoginName": return changeLoginName(q);
		case "/datemaster/syset/feedback": return feedback(q);
		case "/datemaster/android/user/viewprofile": return viewProfile(q);
		case "/datemaster/android/user/viewprofileext": return viewExt(q);
		case "/datemaster/android/user/editprofileext": return editExt(q);
		case "/datemaster/android/user/list": return list(q, false);
		case "/datemaster/android/user/search": return list(q, true);
		case "/datemaster/android/user/getfriend": return relations(q, true);
		case "/datemaster/android/user/getattention": return relations(q, false);
		case "/datemaster/android/user/cancelattention": return cancel(q, false);
		case "/datemaster/android/user/cancelfriends": return cancel(q, true);
		case "/datemaster/android/user/viewpic":
		case "/datemaster/android/user/viewselfpic": return viewPics(q);
		case "/datemaster/android/user/deletepic": return deletePic(q);
		case "/datemaster/android/user/modifypic": return modifyPic(q);
		case "/datemaster/androidpn/message/interact": return interact(q);
		case "/datemaster/androidpn/message/listone2one": return one2one(q);
		case "/datemaster/androidpn/message/list": return messageList(q, false);
		case "/datemaster/androidpn/message/listprv": return messageList(q, true);
		case "/datemaster/android/user/deleteprivmsg": return deleteMessages(q, true);
		case "/datemaster/android/user/deletenotice": return deleteMessages(q, false);
		case "/datemaster/magic/usergifts": return gifts(q);
		case "/datemaster/blinddate/checkin": return checkin(q);
		default: return new R(404, "text/plain; charset=UTF-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---- accounts

	R login(Map<String, String> q) {
		U u = byName.get(q.get("loginName"));
		if (u == null || !u.password.equals(q.get("password")))
			return json(code(u == null ? 2 : 3));
		JsonObject o = userJson(u, u);
		o.addProperty("msgcode", 1);
		return json(o);
	}

	static JsonObject code(int c) {
		JsonObject o = new JsonObject();
		o.addProperty("msgcode", c);
		return o;
	}

	R fetchPassword(Map<String, String> q) {
		U u = byName.get(q.get("loginName"));
		if (u == null)
			return no("用户名（邮箱）不存在");
		System.out.println("[stub server] mail to " + u.loginName + ": 您的密码是 " + u.password);
		return ok("密码已经发送到您的邮箱");
	}

	R checkName(Map<String, String> q) {
		String name = nz(q.get("loginName"));
		if (name.isEmpty())
			return no("用户名不能为空");
		return byName.containsKey(name) ? no("该邮箱已被注册") : ok("该邮箱可以注册");
	}

	U newUser(String name, String password) {
		U u = new U();
		u.id = nextUser++;
		u.loginName = name;
		u.password = password;
		users.put(u.id, u);
		byName.put(name, u);
		return u;
	}

	R registerFirst(Map<String, String> q) {
		String name = nz(q.get("loginName")), pw = q.get("plainPassword");
		if (name.isEmpty() || nz(pw).isEmpty() || byName.containsKey(name)) {
			JsonObject o = code(5);
			o.addProperty("msgBody", name.isEmpty() || nz(pw).isEmpty() ? "用户名和密码不能为空" : "用户名已经存在");
			return json(o);
		}
		U u = newUser(name, pw);
		JsonObject o = code(4);
		o.addProperty("userID", "" + u.id);
		o.addProperty("loginName", u.loginName);
		return json(o);
	}

	R registerMember(Map<String, String> q) {
		String name = nz(q.get("loginName")), pw = q.get("plainPassword");
		if (name.isEmpty() || nz(pw).isEmpty())
			return no("用户名和密码不能为空");
		if (byName.containsKey(name))
			return no("该邮箱已被注册");
		U u = newUser(name, pw);
		profile(u, q);
		if (!nz(q.get("figureSrc")).isEmpty())
			addPic(u, nz(q.get("figureSrc")), "2");
		JsonObject o = msg("OK", "注册成功");
		o.addProperty("userID", "" + u.id);
		return json(o);
	}

	static void profile(U u, Map<String, String> q) {
		for (String k : PROFILE)
			if (q.get(k) != null)
				u.p.put(k, q.get(k).trim());
		if (q.get("genderStr") != null) {
			String g = nz(q.get("genderStr"));
			u.gender = g.equals("男") ? "1" : g.equals("女") ? "2" : "";
		}
	}

	R editProfile(Map<String, String> q) {
		U u = user(q.get("userID"));
		if (u == null)
			return no("用户不存在");
		profile(u, q);
		return ok("资料已保存");
	}

	R token() {
		String t = "stub-" + UUID.randomUUID();
		tokens.add(t);
		return json(t);
	}

	R modifyPassword(Map<String, String> q) {
		U u = user(q.get("userID"));
		if (u == null)
			return text("用户不存在");
		if (nz(q.get("plainPassword")).isEmpty())
			return text("密码不能为空");
		u.password = q.get("plainPassword");
		return text("密码修改成功");
	}

	R changeLoginName(Map<String, String> q) {
		U u = user(q.get("userID"));
		String email = nz(q.get("email"));
		if (u == null)
			return no("用户不存在");
		if (email.isEmpty())
			return no("邮箱不能为空");
		U other = byName.get(email);
		if (other != null && other != u)
			return no("该邮箱已被使用");
		byName.remove(u.loginName);
		u.loginName = email;
		byName.put(email, u);
		return ok("邮箱修改成功");
	}

	R feedback(Map<String, String> q) {
		String text = nz(q.get("feedbackDesc"));
		if (text.isEmpty())
			return no("反馈不能为空");
		feedback.add(now() + " user " + nz(q.get("userID")) + ": " + text);
		System.out.println("[stub server] feedback from user " + nz(q.get("userID")) + ": " + text);
		return ok("感谢您的反馈");
	}

	// ---- users

	/** {y, m, d} from the stored birthDate ("1980-01-19", "1980年1月19日", "Jan 19, 1980"); m = 0 if only the year is known. */
	static int[] date(String s) {
		if (s == null)
			return null;
		Matcher m = Pattern.compile("(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})").matcher(s);
		if (m.find())
			return new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)) };
		m = Pattern.compile("([A-Z][a-z]{2})[a-z]*\\.? (\\d{1,2}), (\\d{4})").matcher(s);
		if (m.find() && "JanFebMarAprMayJunJulAugSepOctNovDec".indexOf(m.group(1)) >= 0)
			return new int[] { Integer.parseInt(m.group(3)),
					"JanFebMarAprMayJunJulAugSepOctNovDec".indexOf(m.group(1)) / 3 + 1, Integer.parseInt(m.group(2)) };
		m = Pattern.compile("\\d{4}").matcher(s);
		return m.find() ? new int[] { Integer.parseInt(m.group()), 0, 0 } : null;
	}

	static Integer age(U u) {
		int[] d = date(u.p.get("birthDate"));
		return d == null ? null : Year.now().getValue() - d[0];
	}

	List<P> picsOf(U u) {
		List<P> l = new ArrayList<>();
		for (P p : pics)
			if (p.user == u.id)
				l.add(p);
		return l;
	}

	/** The user as the app's User model reads it, with attentioned/friended as the viewer sees them. */
	JsonObject userJson(U u, U viewer) {
		JsonObject o = new JsonObject();
		o.addProperty("userID", "" + u.id);
		o.addProperty("loginName", u.loginName);
		o.addProperty("gender", u.gender);
		for (String k : PROFILE)
			o.addProperty(k, u.p.getOrDefault(k, ""));
		int[] d = date(u.p.get("birthDate"));
		o.addProperty("age", d == null ? 0 : Year.now().getValue() - d[0]);
		if (d != null) {
			o.addProperty("shengXiaoStr", "" + "猴鸡狗猪鼠牛虎兔龙蛇马羊".charAt(d[0] % 12));
			if (d[1] >= 1 && d[1] <= 12)
				o.addProperty("starTagStr", STARS[d[2] < STAR_CUT[d[1] - 1] ? d[1] - 1 : d[1]]);
		}
		if (u.figureSrc != null) {
			o.addProperty("figureSrc", u.figureSrc);
			o.addProperty("avatarSrc", u.figureSrc);
		}
		o.addProperty("pics", "" + picsOf(u).size());
		int g = 0;
		for (int n : u.gifts)
			g += n;
		o.addProperty("extcredits2", "" + g);
		o.addProperty("score", u.score);
		if (u.dateAddrStr != null)
			o.addProperty("dateAddrStr", u.dateAddrStr);
		o.addProperty("attentioned", viewer != null && viewer.follows.contains(u.id) ? "1" : "0");
		o.addProperty("friended", viewer != null && viewer.friends.contains(u.id) ? "1" : "0");
		return o;
	}

	R viewProfile(Map<String, String> q) {
		U me = user(q.get("userID"));
		U u = nz(q.get("oppUserID")).isEmpty() ? me : user(q.get("oppUserID"));
		return u == null ? json(404, code(2)) : json(userJson(u, me));
	}

	R viewExt(Map<String, String> q) {
		U u = user(q.get("userID"));
		if (u == null)
			return json(404, code(2));
		JsonObject o = new JsonObject();
		o.addProperty("userID", "" + u.id);
		u.ext.forEach(o::addProperty);
		return json(o);
	}

	R editExt(Map<String, String> q) {
		U u = user(q.get("userID"));
		if (u == null)
			return no("用户不存在");
		for (String k : EXT)
			if (q.get(k) != null)
				u.ext.put(k, q.get(k));
		return ok("扩展资料已保存");
	}

	/** "a-b" with either side possibly empty; no spec matches everything, a spec needs a known value. */
	static boolean inRange(String spec, Integer v) {
		spec = nz(spec);
		if (spec.replace("-", "").isEmpty())
			return true;
		if (v == null)
			return false;
		String[] ab = spec.split("-", 2);
		return (nz(ab[0]).isEmpty() || v >= num(ab[0], 0))
				&& (ab.length < 2 || nz(ab[1]).isEmpty() || v <= num(ab[1], Integer.MAX_VALUE));
	}

	static boolean matches(U u, Map<String, String> q) {
		String prov = nz(q.get("residenceProvinceStr")), city = nz(q.get("residenceCityStr"));
		String h = u.p.get("heightStr");
		return inRange(q.get("age"), age(u)) && inRange(q.get("height"), h == null || num(h, -1) < 0 ? null : num(h, 0))
				&& (prov.isEmpty() || prov.equals(u.p.get("residenceProvinceStr")))
				&& (city.isEmpty() || city.equals(u.p.get("residenceCityStr")));
	}

	/** {"items":[page],"totalPage":n} of the given elements, page currentPage (from 1). */
	static JsonObject page(List<JsonElement> all, int size, String currentPage) {
		int cur = Math.max(1, num(currentPage, 1)), from = Math.min(all.size(), (cur - 1) * size);
		JsonArray items = new JsonArray();
		all.subList(from, Math.min(all.size(), from + size)).forEach(items::add);
		JsonObject o = new JsonObject();
		o.add("items", items);
		o.addProperty("totalPage", (all.size() + size - 1) / size);
		return o;
	}

	/** The other users of the other gender (the gender param, else the viewer's own), newest first. */
	R list(Map<String, String> q, boolean search) {
		U me = user(q.get("userID"));
		String g = nz(q.get("gender"));
		if (g.isEmpty() && me != null)
			g = me.gender;
		String want = g.equals("1") ? "2" : g.equals("2") ? "1" : null;
		List<JsonElement> all = new ArrayList<>();
		List<U> l = new ArrayList<>(users.values());
		Collections.reverse(l);
		for (U u : l)
			if (u != me && (me == null || !me.black.contains(u.id)) && (want == null || want.equals(u.gender))
					&& (!search || matches(u, q)))
				all.add(userJson(u, me));
		return json(page(all, PAGE, q.get("currentPage")));
	}

	/** Friends or followed users, latest first: {"items":[users]}. */
	R relations(Map<String, String> q, boolean friends) {
		U me = user(q.get("userID"));
		JsonArray items = new JsonArray();
		if (me != null) {
			List<Integer> ids = new ArrayList<>(friends ? me.friends : me.follows);
			Collections.reverse(ids);
			for (int id : ids)
				items.add(userJson(users.get(id), me));
		}
		JsonObject o = new JsonObject();
		o.add("items", items);
		return json(o);
	}

	R cancel(Map<String, String> q, boolean friends) {
		U me = user(q.get("userID")), o = user(q.get("oppUserID"));
		boolean done = me != null && o != null && (friends ? me.friends : me.follows).remove(o.id);
		if (done && friends)
			o.friends.remove(me.id);
		return json(done ? "OK" : "NO");
	}

	// ---- photos, uploads, images

	R viewPics(Map<String, String> q) {
		U u = user(q.get("userID"));
		JsonArray a = new JsonArray();
		if (u != null)
			for (P p : picsOf(u)) {
				JsonObject o = new JsonObject();
				o.addProperty("picID", "" + p.id);
				o.addProperty("originPicSrc", p.key);
				o.addProperty("useFlag", p.flag);
				o.addProperty("userID", "" + u.id);
				a.add(o);
			}
		return json(a);
	}

	void addPic(U u, String key, String flag) {
		P p = null;
		for (P x : picsOf(u))
			if (x.key.equals(key))
				p = x;
		if (p == null) {
			p = new P();
			p.id = nextPic++;
			p.user = u.id;
			p.key = key;
			pics.add(p);
		}
		setFlag(u, p, flag);
	}

	void setFlag(U u, P p, String flag) {
		if (flag.equals("2")) {
			for (P x : picsOf(u))
				x.flag = "0";
			u.figureSrc = p.key;
		} else if ("2".equals(p.flag))
			u.figureSrc = null;
		p.flag = flag;
	}

	P pic(U u, String picID) {
		if (u != null)
			for (P p : picsOf(u))
				if (("" + p.id).equals(nz(picID)))
					return p;
		return null;
	}

	R deletePic(Map<String, String> q) {
		U u = user(q.get("userID"));
		P p = pic(u, q.get("picID"));
		if (p == null)
			return json(404, msg("NO", "照片不存在"));
		setFlag(u, p, "0");
		pics.remove(p);
		return ok("照片已删除");
	}

	R modifyPic(Map<String, String> q) {
		U u = user(q.get("userID"));
		P p = pic(u, q.get("picID"));
		if (p == null)
			return json(404, msg("NO", "照片不存在"));
		setFlag(u, p, nz(q.get("useFlag")).isEmpty() ? "0" : nz(q.get("useFlag")));
		return ok("设置成功");
	}

	/** Qiniu's upload: token, key, file; optional x:userID and x:useFlag add the photo to that user's album. */
	R upload(Req r) throws Exception {
		// Only tokens this server handed out are accepted, and they never expire. Qiniu instead
		// verifies a signed token and its deadline.
		if (r.q.get("token") == null || !tokens.contains(r.q.get("token")))
			return json(401, Collections.singletonMap("error", "invalid upload token"));
		byte[] f = r.files.get("file");
		if (f == null)
			return json(400, Collections.singletonMap("error", "file is missing"));
		// The hash here is the hex SHA-1 of the file, where Qiniu returns its own etag as a
		// URL-safe Base64 value. When no key is sent, the file is stored under this hex hash.
		StringBuilder hash = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(f))
			hash.append(String.format("%02x", b));
		String key = nz(r.q.get("key")).isEmpty() ? hash.toString() : r.q.get("key");
		files.put(key, f);
		U u = user(r.q.get("x:userID"));
		if (u != null)
			addPic(u, key, nz(r.q.get("x:useFlag")).isEmpty() ? "0" : nz(r.q.get("x:useFlag")));
		Map<String, String> o = new LinkedHashMap<>();
		o.put("key", key);
		o.put("hash", hash.toString());
		return json(o);
	}

	R image(String key) {
		byte[] b = files.get(key);
		if (b == null)
			return new R(404, "text/plain; charset=UTF-8", "no such image".getBytes(StandardCharsets.UTF_8));
		String type = b.length > 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8 ? "image/jpeg"
				: b.length > 3 && b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G' ? "image/png"
				: b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' ? "image/gif" : "application/octet-stream";
		return new R(200, type, b);
	}

	/** A JPEG QR code of "user,<userID>": 8 pixels a module, a 4-module margin. */
	R qr(String name) throws Exception {
		U u = user(name.replaceFirst("\\.(jpg|jpeg|png)$", ""));
		if (u == null)
			return new R(404, "text/plain; charset=UTF-8", "no such user".getBytes(StandardCharsets.UTF_8));
		BitMatrix m = new QRCodeWriter().encode("user," + u.id, BarcodeFormat.QR_CODE, 0, 0,
				Collections.singletonMap(EncodeHintType.MARGIN, 4));
		int s = 8;
		BufferedImage img = new BufferedImage(m.getWidth() * s, m.getHeight() * s, BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				img.setRGB(x, y, m.get(x / s, y / s) ? 0xFF000000 : 0xFFFFFFFF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return new R(200, "image/jpeg", out.toByteArray());
	}

	R release() {
		String v = System.getProperty("stub.apk.version", "1.0");
		Map<String, String> o = new LinkedHashMap<>();
		o.put("id", "1");
		o.put("version", v);
		o.put("netType", "W");
		o.put("downloadUrl", "gonjay-" + v + ".apk");
		o.put("created_at", started);
		o.put("updated_at", started);
		return json(o);
	}

	// ---- messages, gifts, check-ins

	R interact(Map<String, String> q) {
		U s = user(q.get("sendUserID")), r = user(q.get("recvUserID"));
		String type = nz(q.get("msgType")), content = nz(q.get("msgContent"));
		if (s == null || r == null)
			return no("用户不存在");
		if (s == r)
			return no("不能对自己这样做");
		if (r.black.contains(s.id) && !type.equals("pullBlack"))
			return no("对方已将你拉黑");
		switch (type) {
		case "privMsg":
			if (content.isEmpty())
				return no("内容不能为空");
			keep(s, r, type, q, content);
			return ok("发送成功");
		case "attention":
			if (!s.follows.add(r.id))
				return no("已经关注过了");
			keep(s, r, type, q, content);
			return ok("关注成功");
		case "reqAddFriend":
			if (s.friends.contains(r.id))
				return no("你们已经是好友了");
			for (M m : msgs)
				if (m.type.equals(type) && m.from == s.id && m.to == r.id && !m.status.equals("7") && !m.hidden.contains(r.id))
					return no("已经发送过好友请求，请等待对方同意");
			keep(s, r, type, q, content);
			return ok("好友请求已发送");
		case "accost":
			keep(s, r, type, q, content);
			return ok("搭讪成功");
		case "addFriend":
		case "agreeAccost": {
			boolean friend = type.equals("addFriend");
			M m = answered(q.get("uid"), r, s, friend ? "reqAddFriend" : "accost");
			if (m == null)
				return no(friend ? "没有这个好友请求" : "没有这个搭讪");
			m.status = friend ? "7" : "6";
			if (friend) {
				s.friends.add(r.id);
				r.friends.add(s.id);
			}
			keep(s, r, type, q, content);
			return ok(friend ? "你们已经是好友了" : "已接受搭讪");
		}
		case "sendGift": {
			int g = num(q.get("giftID"), 0);
			if (g < 1 || g >= GIFTS.length)
				return no("没有这个礼物");
			r.gifts[g]++;
			keep(s, r, type, q, content.isEmpty() ? "送给你一个" + GIFTS[g] : content);
			return ok("礼物已送出");
		}
		case "pullBlack":
			s.black.add(r.id);
			return ok("已拉黑");
		default:
			return no("未知的消息类型");
		}
	}

	/** The request (by uid, else the latest) of that type from -> to that is being answered. */
	M answered(String uid, U from, U to, String type) {
		for (int i = msgs.size() - 1; i >= 0; i--) {
			M m = msgs.get(i);
			if (m.type.equals(type) && m.from == from.id && m.to == to.id && (nz(uid).isEmpty() || nz(uid).equals("" + m.id)))
				return m;
		}
		return null;
	}

	void keep(U s, U r, String type, Map<String, String> q, String content) {
		M m = new M();
		m.id = nextMsg++;
		m.from = s.id;
		m.to = r.id;
		m.type = type;
		m.title = q.get("msgTitle") != null ? q.get("msgTitle") : s.p.getOrDefault("nickName", "");
		m.content = content;
		m.time = now();
		msgs.add(m);
	}

	/** A message as MyMessage reads it; the send* fields describe who (the sender, or in lists the other user). */
	JsonObject msgJson(M m, U who, Integer count) {
		JsonObject o = new JsonObject(), d = new JsonObject();
		o.addProperty("uid", "" + m.id);
		o.addProperty("sendUserID", "" + who.id);
		o.addProperty("sendLoginName", who.loginName);
		o.addProperty("sendNickName", who.p.getOrDefault("nickName", ""));
		o.addProperty("sendAvatarSrc", who.figureSrc == null ? "" : who.figureSrc);
		o.addProperty("sendTime", m.time);
		o.addProperty("msgType", m.type);
		o.addProperty("msgStatus", m.status);
		if (count != null)
			o.addProperty("msgCount", "" + count);
		d.addProperty("msgTitle", m.title);
		d.addProperty("msgContent", m.content);
		d.addProperty("createTime", m.time);
		o.add("apnMessage", d);
		return o;
	}

	/** Private messages: both ways between me and other; notices: other's non-private messages to me. */
	static boolean between(M m, int me, int other, boolean priv) {
		if (m.hidden.contains(me) || priv != m.type.equals("privMsg"))
			return false;
		return m.from == other && m.to == me || priv && m.from == me && m.to == other;
	}

	R one2one(Map<String, String> q) {
		U other = user(q.get("sendUserID")), me = user(q.get("recvUserID"));
		List<JsonElement> all = new ArrayList<>();
		if (other != null && me != null) {
			boolean priv = nz(q.get("msgType")).equals("privMsg");
			for (int i = msgs.size() - 1; i >= 0; i--) {
				M m = msgs.get(i);
				if (between(m, me.id, other.id, priv)) {
					if (m.to == me.id && m.status.equals("0"))
						m.status = "1";
					all.add(msgJson(m, users.get(m.from), null));
				}
			}
		}
		return json(page(all, MSG_PAGE, q.get("currentPage")));
	}

	/** One row per other user: the latest message, with msgCount = the unread ones from that user. */
	R messageList(Map<String, String> q, boolean priv) {
		U me = user(q.get("userID"));
		Map<Integer, M> latest = new LinkedHashMap<>();
		Map<Integer, Integer> unread = new HashMap<>();
		if (me != null)
			for (int i = msgs.size() - 1; i >= 0; i--) {
				M m = msgs.get(i);
				int other = m.from == me.id ? m.to : m.from;
				if (between(m, me.id, other, priv)) {
					latest.putIfAbsent(other, m);
					unread.merge(other, m.to == me.id && m.status.equals("0") ? 1 : 0, Integer::sum);
				}
			}
		JsonArray items = new JsonArray();
		latest.forEach((other, m) -> items.add(msgJson(m, users.get(other), unread.get(other))));
		JsonObject o = new JsonObject();
		o.add("items", items);
		return json(o);
	}

	R deleteMessages(Map<String, String> q, boolean priv) {
		U me = user(q.get("userID")), other = user(q.get("oppUserID"));
		if (me == null || other == null)
			return no("用户不存在");
		for (M m : msgs)
			if (between(m, me.id, other.id, priv))
				m.hidden.add(me.id);
		return ok("删除成功");
	}

	R gifts(Map<String, String> q) {
		U u = user(q.get("userID"));
		JsonArray a = new JsonArray();
		for (int g = 1; u != null && g < GIFTS.length; g++)
			if (u.gifts[g] > 0) {
				JsonObject o = new JsonObject();
				o.addProperty("magicID", g);
				o.addProperty("magicCN", GIFTS[g]);
				o.addProperty("recvNum", "" + u.gifts[g]);
				a.add(o);
			}
		return json(a);
	}

	R checkin(Map<String, String> q) {
		U u = user(q.get("userID"));
		String event = nz(q.get("blindDateUid"));
		if (u == null)
			return no("用户不存在");
		if (event.isEmpty())
			return no("没有这个相亲会");
		List<Integer> guests = checkins.computeIfAbsent(event, k -> new ArrayList<>());
		if (guests.contains(u.id))
			return no("您已经签到过了");
		guests.add(u.id);
		u.score += CHECKIN_POINTS;
		u.dateAddrStr = nz(q.get("blindDateAddr")).isEmpty() ? event : nz(q.get("blindDateAddr"));
		return ok(CHECKIN_POINTS + "," + guests.size());
	}
}

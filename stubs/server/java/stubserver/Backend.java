// The stand-in replacement of the app's backend, part 2: the state (tables kept in memory, rows keyed
// by RowKey, loaded from stubs/server/seed.json; passwords; SMS codes; files) and every endpoint the
// app calls (MobileServlet models, account, score, message and file services). No canned answers:
// each reply is computed from the request and the state.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import static java.nio.charset.StandardCharsets.UTF_8;

class Backend {

	/** A refused request: answered with ErrorCode "-1" and the message as ErrorString. */
	static class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	private static final String[] ALL = { "UserTable", "D_Album", "D_Audio" };
	private static final String DL = "http://www.radio-host.example/RadioFM/servlet/FileDownLoadServlet?guid=";

	private final Map<String, Map<String, JsonObject>> tables = new HashMap<>();
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, String[]> sms = new HashMap<>(); // phone -> {code, sent at millis}
	private final Map<String, String> randomCodes = new HashMap<>(); // user -> RandomCode
	private final Map<String, byte[]> files = new HashMap<>(); // guid -> bytes
	private final Map<String, String> fileNames = new HashMap<>();
	private final Map<String, String> uploads = new HashMap<>(); // guid -> user allowed to upload it
	private final Random rnd = new Random();
	private JsonObject scoreRules = new JsonObject(); // Type -> points
	private Map<String, String> p; // the current request's fields
	private String viewer = ""; // the user IsOperated is computed for

	Backend(Path seed) throws IOException {
		if (!Files.exists(seed)) {
			return;
		}
		JsonObject s = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : s.getAsJsonObject("Tables").entrySet()) {
			for (JsonElement r : e.getValue().getAsJsonArray()) {
				save(e.getKey(), r.getAsJsonObject());
			}
		}
		s.getAsJsonObject("Passwords").entrySet().forEach(e -> passwords.put(e.getKey(), e.getValue().getAsString()));
		scoreRules = s.getAsJsonObject("ScoreRules");
		for (JsonElement e : s.getAsJsonArray("Files")) {
			JsonObject f = e.getAsJsonObject();
			files.put(str(f, "Guid"), f.has("Base64") ? Base64.getDecoder().decode(str(f, "Base64"))
					: str(f, "Text").getBytes(UTF_8));
			fileNames.put(str(f, "Guid"), str(f, "FileName"));
		}
	}

	/** Answers one request: a JsonObject envelope, a String (plain text), a Blob (file) or null (404). */
	synchronized Object handle(String name, Map<String, String> fields, byte[] file) {
		p = fields;
		try {
			if (p.containsKey("json")) { // JSON-in-a-form-field endpoints: its keys override the form's
				parse(v("json")).entrySet().forEach(e -> p.put(e.getKey(),
						e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
			}
			viewer = v("UserId");
			switch (name) {
			case "MobileServlet":
				return ok(model(v("model")));
			case "PhoneLoginService":
				return ok(login());
			case "UserTokenLoginService":
				return ok(tokenLogin());
			case "PhoneRegisterService":
			case "EmailRegisterService":
				return ok(register(name.startsWith("Phone")));
			case "ModifyPwdService":
			case "ChangePhonePassService":
			case "phone_bound":
			case "send_email":
			case "UnBoundPhoneService":
				return ok(account(name));
			case "RandomCodeService":
			case "ScoreService":
			case "ScoreRecordsService":
			case "QueryPersonalScore":
			case "QueryScoreTop":
			case "QueryTickets":
			case "QueryExchangeTicketInfo":
			case "ScoreExchangeService":
				return score(name);
			case "FileUploadCheckService":
			case "FileShareLinkService":
				return ok(fileService(name));
			case "FileUploadServerletService":
				return upload(file);
			case "FileDownLoadServlet":
				return files.containsKey(v("guid")) ? new StubServer.Blob(fileNames.get(v("guid")), files.get(v("guid"))) : null;
			default:
				JsonObject r = other(name);
				if (r != null) {
					return ok(r);
				}
				for (Map.Entry<String, String> f : fileNames.entrySet()) { // a stored file asked for by its name
					if (f.getValue().equals(name)) {
						return new StubServer.Blob(name, files.get(f.getKey()));
					}
				}
				return null;
			}
		} catch (Fail f) {
			JsonObject r = new JsonObject();
			r.addProperty("ErrorCode", "-1");
			r.addProperty("ErrorString", f.getMessage());
			r.add("ResponseObject", new JsonObject());
			return r;
		}
	}

	// ---------------------------------------------------------------- MobileServlet

	private JsonObject model(String m) {
		JsonObject ro = new JsonObject();
		String tn = v("ObjectName");
		switch (m) {
		case "1": { // a random row
			List<JsonObject> l = pub(tn);
			need(!l.isEmpty(), "没有数据");
			ro.add(tn, l.get(rnd.nextInt(l.size())));
			break;
		}
		case "2": // fuzzy search
			for (String t : names(tn)) {
				ro.add(t, page(filter(pub(t), r -> contains(r, v("SearchString"),
						"Name", "UserName", "Label", "Brief", "UserLabel", "AudioLabel"))));
			}
			break;
		case "3": { // by category
			Set<String> cats = set(v("CategoryArray"));
			for (String t : names(tn)) {
				ro.add(t, page(sort(filter(pub(t), r -> !Collections.disjoint(cats, set(str(r, "CategoryList")))), "F_CRDATE", true)));
			}
			break;
		}
		case "4": // latest or top
			ro.add(tn, page("Top".equals(v("TopOrLastest")) ? hot(tn, pub(tn)) : sort(pub(tn), "F_CRDATE", true)));
			break;
		case "5": // recommendations of a RecommandType, in OrderNum order
			for (String t : names(tn)) {
				List<JsonObject> l = new ArrayList<>(), pool = pub(t);
				for (JsonObject r : sort(where("D_Recommand", "RecommandType", v("RecommandType"), "ObjectName", t), "OrderNum", false)) {
					pool.stream().filter(x -> key(x).equals(str(r, "ObjectID"))).forEach(l::add);
				}
				ro.add(t, page(l));
			}
			break;
		case "6": { // a user's favourites or publications, IsOperated as the user sees them unless LoginUserId is sent
			viewer = v("LoginUserId").isEmpty() ? v("UserId") : v("LoginUserId");
			String uid = v("UserId");
			List<JsonObject> l = new ArrayList<>();
			if ("Favor".equals(v("FavorOrPublish"))) {
				boolean audio = "D_Audio".equals(tn);
				for (JsonObject f : sort(where(audio ? "D_AudioFavor" : "D_AlbumSubscribe", "F_CRUser", uid), "F_CRDATE", true)) {
					JsonObject r = t(tn).get(str(f, audio ? "AudioID" : "AlbumID"));
					if (r != null) {
						l.add(dec(tn, r));
					}
				}
			} else {
				l = sort(filter(uid.equals(v("LoginUserId")) ? all(tn) : pub(tn), r -> uid.equals(str(r, "F_CRUser"))), "F_CRDATE", true);
			}
			ro.add(tn, page(l));
			break;
		}
		case "7": // comments and likes, sent or received
		case "29": { // 29: comments (and replies) only, sent or received
			String uid = v("UserId"), ot = v("ObjectType"), ct = "29".equals(m) ? "2" : v("CommentType"), sid = v("SubjectID");
			String userCol = "0".equals(v("Type")) ? "F_CRUser" : "ToUserID";
			ro.add("D_Comment", page(sort(filter(all("D_Comment"), r -> (uid.isEmpty() || uid.equals(str(r, userCol)))
					&& (ot.isEmpty() || "0".equals(ot) || ot.equals(str(r, "ObjectType")))
					&& (sid.isEmpty() || sid.equals(str(r, "SubjectID")))
					&& (ct.isEmpty() || "0".equals(ct) || ct.equals(str(r, "CommentType"))
							|| "2".equals(ct) && "3".equals(str(r, "CommentType")))), "F_CRDATE", true)));
			break;
		}
		case "8": { // private and @-me messages, sent or received
			String uid = v("UserId"), at = v("IsAtme");
			String userCol = "0".equals(v("Type")) ? "F_CRUser" : "ToUserID";
			ro.add("D_PrivateMsg", page(sort(filter(all("D_PrivateMsg"), r -> uid.equals(str(r, userCol))
					&& (at.isEmpty() || "0".equals(at) || at.equals(str(r, "IsAtMe")))), "F_CRDATE", true)));
			break;
		}
		case "9": { // follow or unfollow
			JsonObject fan = user(v("UserId")), star = user(v("FollowedUserId"));
			need(fan != star, "不能关注自己哦~");
			ro = toggle("D_UserFans", "FanID", key(fan), "UserID", key(star), obj("UserID", key(star),
					"UserName", str(star, "UserName"), "UserIcon", str(star, "Profile"), "FanID", key(fan),
					"FanName", str(fan, "UserName"), "FanIcon", str(fan, "Profile")));
			ro.addProperty("FansCount", str(dec("UserTable", star), "FansCount"));
			break;
		}
		case "10": // insert or (partial) update
			for (Map.Entry<String, JsonElement> e : parse(v("ObjectJson")).entrySet()) {
				need(e.getValue().isJsonObject(), "ObjectJson格式错误");
				ro.add(e.getKey(), dec(e.getKey(), save(e.getKey(), e.getValue().getAsJsonObject())));
			}
			break;
		case "11":
			need(t(tn).remove(v("Id")) != null, "记录不存在");
			break;
		case "12":
			ro.add(tn, dec(tn, row(tn, v("Id"))));
			break;
		case "13":
			ro.add(tn, page(ordered(filter(all(tn), r -> contains(r, v("SearchString"))))));
			break;
		case "14": {
			String col = v("Column");
			ro.add(tn, page(ordered(filter(all(tn), r -> col.isEmpty() || v("Value").equals(str(r, col))))));
			break;
		}
		case "15": {
			JsonObject r = row(tn, v("Id"));
			String col = v("Column");
			need(!col.isEmpty(), "缺少Column");
			r.addProperty(col, String.valueOf(num(str(r, col)) + 1));
			ro.addProperty(col, str(r, col));
			break;
		}
		case "17": { // SMS code: there is no gateway, so it goes to the log (and StubServer.smsCode)
			String ph = v("Phone");
			need(ph.matches("1\\d{10}"), "手机号格式错误");
			String code = String.format("%06d", rnd.nextInt(1000000));
			sms.put(ph, new String[] { code, String.valueOf(System.currentTimeMillis()) });
			System.out.println("[stubserver] SMS to " + ph + ": " + code);
			System.setProperty("stubserver.sms." + ph, code); // read by StubServer.smsCode
			ro.addProperty("TimeOut", "90");
			break;
		}
		case "18":
			ro.add(tn, page(ordered(filter(all(tn), complex(v("Filter"))))));
			break;
		case "19": {
			Predicate<JsonObject> f = complex(v("Filter"));
			int before = t(tn).size();
			t(tn).values().removeIf(f);
			ro.addProperty("Count", before - t(tn).size());
			break;
		}
		case "20": { // dynamics: own (0), of followed users and own (1), all (2); comments embedded
			String uid = v("UserId"), type = v("Type");
			Set<String> who = new HashSet<>(Collections.singleton(uid));
			if ("1".equals(type)) {
				where("D_UserFans", "FanID", uid).forEach(f -> who.add(str(f, "UserID")));
			}
			JsonArray a = page(sort(filter(all("D_Dynamics"), r -> "2".equals(type) || who.contains(str(r, "F_CRUser"))), "F_CRDATE", true));
			for (JsonElement e : a) {
				String k = key(e.getAsJsonObject());
				e.getAsJsonObject().add("D_Comment", arr(sort(filter(all("D_Comment"), c -> k.equals(str(c, "SubjectID"))), "F_CRDATE", false)));
			}
			ro.add("D_Dynamics", a);
			break;
		}
		case "22": { // subscribe to an album or cancel
			JsonObject u = user(v("UserId")), al = row("D_Album", v("AlbumID"));
			ro = toggle("D_AlbumSubscribe", "F_CRUser", key(u), "AlbumID", key(al), obj("AlbumID", key(al),
					"AlbumName", str(al, "Name"), "AlbumIcon", str(al, "Icon"), "AlbumCRUser", str(al, "F_CRUser"),
					"F_CRUser", key(u), "F_CRUserName", str(u, "UserName")));
			break;
		}
		case "23": { // replay address of a programme on a day: the recording of the slot (.mp3: the app tells replays from live .m3u8)
			JsonObject pg = first(where("D_Program", "SegmentID", v("SegmentID")), "没有该节目");
			JsonObject md = row("D_Media", str(pg, "MediaID"));
			String d = v("Date").replace("-", "");
			need(d.matches("\\d{8}"), "日期格式错误");
			String url = str(md, "MediaUrl").replaceFirst("(\\.m3u8)?(\\?.*)?$", "");
			ro.addProperty("URL", url + "/playseek-" + d + str(pg, "F_BeginTime").replace(":", "")
					+ "00-" + d + str(pg, "F_EndTime").replace(":", "") + "00.mp3");
			break;
		}
		case "24": { // the newest version for this From/Release
			List<JsonObject> l = where("D_Version", "From", v("From"), "Release", v("Release"));
			need(!l.isEmpty(), "没有版本信息");
			l.sort((a, b) -> versionCmp(str(a, "Version"), str(b, "Version")));
			return l.get(l.size() - 1).deepCopy();
		}
		case "25": {
			String nick = v("NickName").trim();
			need(!nick.isEmpty(), "昵称不能为空");
			need(where("UserTable", "UserName", nick).stream().allMatch(r -> key(r).equals(v("UserId"))), "昵称已被占用");
			break;
		}
		case "27": { // the find page
			ro.add("Carousel", arr(sort(where("D_Recommand", "RecommandType", "0"), "OrderNum", false)));
			for (String t : ALL) {
				ro.add(t, arr(head(hot(t, pub(t)), 6)));
			}
			ro.add("D_Topic", arr(sort(all("D_Topic"), "F_CRDATE", true)));
			ro.add("D_Activity", arr(head(sort(all("D_Activity"), "F_CRDATE", true), 6)));
			// the rows of the user's categories in the user's order (a deleted one comes with no audios);
			// by default the first 6 type categories
			List<JsonObject> rows = new ArrayList<>();
			for (String id : set(v("CategoryArray"))) {
				rows.add(t("D_Category").containsKey(id) ? t("D_Category").get(id) : obj("RowKey", id, "Name", ""));
			}
			if (rows.isEmpty()) {
				rows = head(sort(where("D_Category", "SuperCategory", "1"), "OrderNum", false), 6);
			}
			for (JsonObject c : rows) {
				JsonObject o = obj("Name", str(c, "Name"));
				o.add("D_Audio", arr(head(sort(filter(pub("D_Audio"), a -> set(str(a, "CategoryList")).contains(key(c))), "F_CRDATE", true), 6)));
				ro.add(key(c), o);
			}
			break;
		}
		case "28": { // hot rows created in the last week, month, year or ever
			int days = Map.of("Week", 7, "Month", 30, "Year", 365).getOrDefault(v("Style"), 0);
			String since = days == 0 ? "" : now("yyyy-MM-dd HH:mm:ss", -days * 86400000L);
			ro.add(tn, page(hot(tn, filter(pub(tn), r -> str(r, "F_CRDATE").compareTo(since) >= 0))));
			break;
		}
		default:
			throw new Fail("未知的model: " + m);
		}
		return ro;
	}

	// ---------------------------------------------------------------- accounts

	private JsonObject login() {
		String id = v("Phone");
		JsonObject u = first(filter(rows("UserTable"), r -> !id.isEmpty()
				&& (id.equals(str(r, "Phone")) || id.equals(str(r, "Email")) || id.equals(str(r, "UserName")))), "用户不存在");
		need(pass(key(u), v("UserPwd")), "用户名或密码错误");
		return dec("UserTable", u);
	}

	/** Sign-in with a third-party token (AcountType 0 Sina, 1 QQ, 2 Renren); the first one registers (its name as WeiBoID/QQID/RenRenID). */
	private JsonObject tokenLogin() {
		String col = new String[] { "WeiBoToken", "QQToken", "RenRenToken" }[(int) Math.min(2, Math.max(0, num(v("AcountType"))))];
		need(!v("UserToken").isEmpty(), "缺少UserToken");
		List<JsonObject> l = where("UserTable", col, v("UserToken"));
		JsonObject u = l.isEmpty() ? newUser(obj(col, v("UserToken"), col.replace("Token", "ID"), v("UserName")), "") : l.get(0);
		return dec("UserTable", u);
	}

	private JsonObject register(boolean byPhone) {
		need(!v("UserPwd").isEmpty(), "密码不能为空");
		JsonObject u;
		if (byPhone) {
			String ph = v("Phone");
			need(where("UserTable", "Phone", ph).isEmpty(), "该手机号已注册");
			checkCode(ph);
			u = newUser(obj("Phone", ph), v("UserPwd"));
		} else {
			String em = v("Email");
			need(em.matches("[^@\\s]+@[^@\\s]+"), "邮箱格式错误");
			need(where("UserTable", "Email", em).isEmpty(), "该邮箱已注册");
			u = newUser(obj("Email", em), v("UserPwd"));
			System.out.println("[stubserver] mail to " + em + ": account " + key(u) + " registered");
		}
		return obj("UserId", key(u));
	}

	private JsonObject newUser(JsonObject r, String pwd) {
		String name = v("UserName").isEmpty() ? "用户" + (rows("UserTable").size() + 1) : v("UserName");
		need(where("UserTable", "UserName", name).isEmpty(), "昵称已被占用");
		String id = guid();
		for (String[] kv : new String[][] { { "RowKey", id }, { "UserId", id }, { "UserName", name },
				{ "RootDirGuid", guid() }, { "UserType", "0" }, { "Style", "0" }, { "Score", "0" } }) {
			r.addProperty(kv[0], kv[1]);
		}
		passwords.put(id, pwd);
		return save("UserTable", r);
	}

	private JsonObject account(String name) {
		if ("send_email".equals(name)) {
			JsonObject u = first(where("UserTable", "Email", v("Email")), "该邮箱未注册");
			System.out.println("[stubserver] mail to " + v("Email") + ": password reset link for " + key(u));
			return new JsonObject();
		}
		JsonObject u = user(v("UserId"));
		String ph = v("Phone");
		switch (name) {
		case "ModifyPwdService":
			need(pass(key(u), v("OldPass")), "原密码错误");
			need(v("NewPass").matches("[0-9A-Za-z_]+"), "新密码只能包含字母、数字和下划线");
			passwords.put(key(u), v("NewPass"));
			break;
		case "ChangePhonePassService":
			need(!ph.isEmpty() && ph.equals(str(u, "Phone")), "手机号未绑定该用户");
			need(!v("UserPwd").isEmpty(), "密码不能为空");
			checkCode(ph);
			passwords.put(key(u), v("UserPwd"));
			break;
		case "phone_bound":
			need(ph.matches("1\\d{10}"), "手机号格式错误");
			need(where("UserTable", "Phone", ph).stream().allMatch(r -> r == u), "手机已绑定");
			checkCode(ph);
			u.addProperty("Phone", ph);
			if (!v("Pass").isEmpty()) {
				passwords.put(key(u), v("Pass"));
			}
			break;
		default: // UnBoundPhoneService
			need(!str(u, "Phone").isEmpty(), "未绑定手机");
			u.addProperty("Phone", "");
		}
		return new JsonObject();
	}

	private void checkCode(String phone) {
		String[] c = sms.get(phone);
		need(c != null && System.currentTimeMillis() - Long.parseLong(c[1]) < 30 * 60000L, "验证码超时");
		need(c[0].equals(v("Code")), "验证码错误");
		sms.remove(phone);
	}

	/** The stored password, or its MD5 in hex, is accepted. */
	private boolean pass(String uid, String given) {
		String s = passwords.get(uid);
		return s != null && (s.equals(given) || md5(s.getBytes(UTF_8)).equalsIgnoreCase(given));
	}

	// ---------------------------------------------------------------- scores, rankings, tickets

	private JsonObject score(String name) {
		JsonObject u = user(v("UserId")), ro = new JsonObject();
		switch (name) {
		case "RandomCodeService": { // RandomCode and Score sit at the top level
			String code = guid().substring(0, 8);
			randomCodes.put(key(u), code);
			JsonObject r = ok(ro);
			r.addProperty("RandomCode", code);
			r.add("Score", scoreRules.deepCopy());
			return r;
		}
		case "ScoreService": { // Score = Base64(points XOR RandomCode), the code is good once
			String code = randomCodes.remove(key(u)), type = v("Type");
			need(code != null, "请先获取随机码");
			need(scoreRules.has(type), "未知的积分类型");
			String pts = str(scoreRules, type);
			need(pts.equals(decode(v("Score"), code)), "积分校验失败");
			ro.addProperty("Score", addScore(u, "801".equals(type) ? -num(pts) : num(pts), type, v("Remark")));
			break;
		}
		case "ScoreRecordsService": {
			String type = v("Type");
			ro.add("D_Score", page(sort(filter(where("D_Score", "UserId", key(u)), r -> "1".equals(type) ? !"801".equals(str(r, "Type"))
					: !"2".equals(type) || "801".equals(str(r, "Type"))), "Date", true)));
			break;
		}
		case "QueryPersonalScore": {
			JsonObject o = new JsonObject();
			String[] cols = { "ShareOrder", "CommentOrder", "RelayOrder", "UploadOrder", "FansOrder", "ExchangeOrder" };
			for (int i = 0; i < cols.length; i++) {
				List<JsonObject> l = ranking(String.valueOf(103 + i));
				o.addProperty(cols[i], String.valueOf(1 + l.indexOf(first(filter(l, r -> key(u).equals(str(r, "UserId"))), ""))));
			}
			ro.add("D_ScoreOrder", o);
			break;
		}
		case "QueryScoreTop":
			ro.add("D_ScoreTop", arr(head(ranking(v("Type")), 50)));
			break;
		case "QueryTickets": { // IsValid "1" until F_EndTime, "0" after; Type "1" first deletes the expired ones
			String now = now("yyyyMMddHHmmss", 0);
			for (JsonObject r : where("D_Ticket", "UserId", key(u))) {
				r.addProperty("IsValid", now.compareTo(str(r, "F_EndTime")) <= 0 ? "1" : "0");
			}
			if ("1".equals(v("Type"))) {
				t("D_Ticket").values().removeIf(r -> key(u).equals(str(r, "UserId")) && "0".equals(str(r, "IsValid")));
			}
			ro.add("D_Ticket", arr(sort(where("D_Ticket", "UserId", key(u)), "F_CRDATE", true)));
			break;
		}
		case "QueryExchangeTicketInfo": { // what the exchange screen shows: the user's points, the points a ticket costs, the dates
			JsonObject ex = first(where("D_Exchange", "Code", v("Code")), "无效的兑换码");
			return ok(obj("Name", str(ex, "Name"), "Score", str(u, "Score"), "Rate", str(ex, "Score"), "Start", str(ex, "Start"),
					"End", str(ex, "End")));
		}
		default: { // ScoreExchangeService: pays Score x Count points for Count tickets
			JsonObject ex = first(where("D_Exchange", "Code", v("Code")), "无效的兑换码");
			long count = num(v("Count"));
			String now = now("yyyyMMddHHmmss", 0);
			need(count > 0, "兑换数量错误");
			need(now.compareTo(str(ex, "Start")) >= 0 && now.compareTo(str(ex, "End")) <= 0, "不在兑换时间内");
			ro.addProperty("Score", addScore(u, -num(str(ex, "Score")) * count, "801", "兑换" + str(ex, "Name")));
			for (int i = 0; i < count; i++) {
				save("D_Ticket", obj("UserId", key(u), "Code", guid().substring(0, 12).toUpperCase(), "ExchangeCode", str(ex, "Code"),
						"F_ExchangeActivityName", str(ex, "Name"), "F_BeginTime", str(ex, "Start"), "F_EndTime", str(ex, "End"), "IsValid", "1",
						"F_CRDATE", now)); // yyyyMMddHHmmss, as the ticket list reads it
			}
		}
		}
		return ok(ro);
	}

	/** Changes the user's balance (never below 0) and records it in D_Score, unsigned (Type 801 is spent); returns the new balance. */
	private String addScore(JsonObject u, long value, String type, String remark) {
		long bal = num(str(u, "Score")) + value;
		need(bal >= 0, "积分不足");
		u.addProperty("Score", String.valueOf(bal));
		save("D_Score", obj("UserId", key(u), "Type", type, "Value", String.valueOf(Math.abs(value)), "Remark", remark,
				"Date", now("yyyyMMddHHmmss", 0), "Score", String.valueOf(bal)));
		return String.valueOf(bal);
	}

	/** All users, best first, by the measure of a ranking Type (103 share .. 108 exchange). */
	private List<JsonObject> ranking(String type) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject u : all("UserTable")) {
			String id = key(u);
			long m;
			switch (type) {
			case "103": m = where("D_Dynamics", "F_CRUser", id, "HandleType", "2").size(); break;
			case "104": m = where("D_Comment", "F_CRUser", id, "CommentType", "2").size() + where("D_Comment", "F_CRUser", id, "CommentType", "3").size(); break;
			case "105": m = where("D_Dynamics", "F_CRUser", id, "HandleType", "1").size(); break;
			case "106": m = where("D_Audio", "F_CRUser", id).size(); break;
			case "107": m = num(str(u, "FansCount")); break;
			case "108": m = where("D_Score", "UserId", id, "Type", "801").stream().mapToLong(r -> num(str(r, "Value"))).sum(); break;
			default: throw new Fail("未知的排行类型");
			}
			JsonObject o = obj("UserId", id, "Score", String.valueOf(m));
			for (String c : new String[] { "UserName", "Profile", "Style", "Sex", "AudioCount", "FansCount", "IsOperated" }) {
				o.addProperty(c, str(u, c));
			}
			l.add(o);
		}
		l.sort(Comparator.comparingLong(r -> -num(str(r, "Score"))));
		return l;
	}

	// ---------------------------------------------------------------- other servlets

	private JsonObject other(String name) {
		JsonObject ro = new JsonObject();
		switch (name) {
		case "PlayingLiveService": { // the programme and the adverts running now on its channel
			JsonObject pg = row("D_Program", v("ProgramId"));
			String now = now("yyyy-MM-dd HH:mm:ss", 0);
			ro.add("D_Program", pg.deepCopy());
			ro.add("D_Advert", arr(filter(all("D_Advert"), a -> (str(a, "MediaId").isEmpty() || str(a, "MediaId").equals(str(pg, "MediaID")))
					&& !"1".equals(str(a, "Use")) && now.compareTo(str(a, "BeginTime")) >= 0 && now.compareTo(str(a, "EndTime")) <= 0)));
			return ro;
		}
		case "CollectAudioService": {
			JsonObject u = user(v("UserId")), au = row("D_Audio", v("AudioID"));
			return toggle("D_AudioFavor", "F_CRUser", key(u), "AudioID", key(au), obj("AudioID", key(au), "AudioName", str(au, "Name"),
					"AudioIcon", str(au, "Icon"), "AudioCRUser", str(au, "F_CRUser"), "AudioCRUserName", str(au, "F_CRUserName"),
					"AudioCRDate", str(au, "F_CRDATE"), "F_CRUser", key(u), "F_CRUserName", str(u, "UserName")));
		}
		case "QueryPersonalMsg": {
			String uid = key(user(v("UserId")));
			ro.add("D_Msg", page(sort(filter(all("D_Msg"), r -> str(r, "RUserId").isEmpty() || uid.equals(str(r, "RUserId"))), "Date", true)));
			return ro;
		}
		case "QueryActivityPosition": { // the latest entry of this phone: its votes and place
			JsonObject e = first(sort(where("D_ActivityUser", "ActivityUserContactInfo", v("PhoneNumber")), "F_CRDATE", true), "未参加活动");
			long votes = num(str(e, "VoteCount"));
			JsonObject act = t("D_Activity").getOrDefault(str(e, "ActivityID"), new JsonObject());
			ro.addProperty("Icon", str(act, "Icon").isEmpty() ? str(e, "ActivityIcon") : str(act, "Icon"));
			ro.addProperty("ActivityName", str(act, "Name").isEmpty() ? str(e, "ActivityName") : str(act, "Name"));
			ro.addProperty("Score", String.valueOf(votes));
			ro.addProperty("Position", String.valueOf(1 + where("D_ActivityUser", "ActivityID", str(e, "ActivityID")).stream()
					.filter(r -> num(str(r, "VoteCount")) > votes).count()));
			return ro;
		}
		case "QueryFriends": { // Type 0: whom UserId follows; 1: UserId's fans
			viewer = v("LoginUserId");
			boolean fans = "1".equals(v("Type"));
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject f : sort(where("D_UserFans", fans ? "UserID" : "FanID", v("UserId")), "F_CRDATE", true)) {
				JsonObject u = t("UserTable").get(str(f, fans ? "FanID" : "UserID"));
				if (u != null) {
					l.add(dec("UserTable", u));
				}
			}
			ro.add("D_UserFans", page(l));
			return ro;
		}
		case "QueryUserInfo":
			ro.add("UserTable", arr(List.of(dec("UserTable", user(v("UserId"))))));
			return ro;
		case "QueryPrivateMsg": { // Type 0: the latest message with each partner; 1: the talk with SendUserId
			String uid = key(user(v("UserId")));
			need(pass(uid, v("Pass")), "密码错误");
			Set<String> seen = new LinkedHashSet<>();
			ro.add("D_PrivateMsg", page(filter(sort(all("D_PrivateMsg"), "F_CRDATE", true), r -> {
				String other = uid.equals(str(r, "F_CRUser")) ? str(r, "ToUserID") : uid.equals(str(r, "ToUserID")) ? str(r, "F_CRUser") : null;
				return other != null && !"2".equals(str(r, "IsAtMe"))
						&& ("1".equals(v("Type")) ? other.equals(v("SendUserId")) : seen.add(other));
			})));
			return ro;
		}
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- files

	private JsonObject fileService(String name) {
		String uid = key(user(v("userid"))), guid = v("guid"), md5 = v("md5");
		need(pass(uid, v("passwd")), "密码错误");
		need(!guid.isEmpty(), "缺少guid");
		if ("FileShareLinkService".equals(name)) {
			need(files.containsKey(guid) && md5(files.get(guid)).equalsIgnoreCase(md5), "文件不存在");
			return obj("URL", DL + guid + "&time=99991230000000");
		}
		// FileUploadCheckService: "OK" if the bytes are already here (same MD5 and length), else "UP"
		for (Map.Entry<String, byte[]> f : new ArrayList<>(files.entrySet())) {
			if (md5(f.getValue()).equalsIgnoreCase(md5) && String.valueOf(f.getValue().length).equals(v("fileLength"))) {
				files.put(guid, f.getValue());
				fileNames.put(guid, v("fileName"));
				return obj("result", "OK");
			}
		}
		uploads.put(guid, uid);
		return obj("result", "UP");
	}

	/** The multipart upload, allowed for a GUID that FileUploadCheckService answered "UP"; answers text. */
	private String upload(byte[] data) {
		String guid = v("GUID");
		if (data == null || !v("USERID").equals(uploads.get(guid))) {
			return "ERROR: upload not checked";
		}
		if (!v("FileLength").isEmpty() && !v("FileLength").equals(String.valueOf(data.length))
				|| !v("MD5").isEmpty() && !v("MD5").equalsIgnoreCase(md5(data))) {
			return "ERROR: length or MD5 differs";
		}
		uploads.remove(guid);
		files.put(guid, data);
		fileNames.put(guid, v("FileName").isEmpty() ? v("filename") : v("FileName"));
		return "OK";
	}

	// ---------------------------------------------------------------- tables

	private Map<String, JsonObject> t(String table) {
		return tables.computeIfAbsent(table, k -> new LinkedHashMap<>());
	}

	private List<JsonObject> rows(String table) {
		return new ArrayList<>(t(table).values());
	}

	/** Stored rows whose columns equal the values (pairs of column, value). */
	private List<JsonObject> where(String table, String... cv) {
		return filter(rows(table), r -> {
			for (int i = 0; i < cv.length; i += 2) {
				if (!cv[i + 1].equals(str(r, cv[i]))) {
					return false;
				}
			}
			return true;
		});
	}

	/** All rows of a table as they are shown: copies with the counts and IsOperated filled in. */
	private List<JsonObject> all(String table) {
		List<JsonObject> l = new ArrayList<>();
		t(table).values().forEach(r -> l.add(dec(table, r)));
		return l;
	}

	/** Rows shown in public lists: audio only once released (F_SYZT "2"). */
	private List<JsonObject> pub(String table) {
		return filter(all(table), r -> !"D_Audio".equals(table) || "2".equals(str(r, "F_SYZT")) || str(r, "F_SYZT").isEmpty());
	}

	private JsonObject dec(String table, JsonObject r) {
		JsonObject o = r.deepCopy();
		String k = key(r);
		switch (table) {
		case "UserTable":
			o.addProperty("FansCount", String.valueOf(where("D_UserFans", "UserID", k).size()));
			o.addProperty("FollowingCount", String.valueOf(where("D_UserFans", "FanID", k).size()));
			o.addProperty("AlbumCount", String.valueOf(where("D_Album", "F_CRUser", k).size()));
			o.addProperty("AudioCount", String.valueOf(where("D_Audio", "F_CRUser", k).size()));
			o.addProperty("IsOperated", where("D_UserFans", "FanID", viewer, "UserID", k).isEmpty() ? "0" : "1");
			break;
		case "D_Album":
			o.addProperty("AudioCount", String.valueOf(where("D_Audio", "AlbumID", k).size()));
			o.addProperty("AudioPlayTimes", String.valueOf(where("D_Audio", "AlbumID", k).stream().mapToLong(a -> num(str(a, "PlayTimes"))).sum()));
			o.addProperty("IsOperated", where("D_AlbumSubscribe", "F_CRUser", viewer, "AlbumID", k).isEmpty() ? "0" : "1");
			break;
		case "D_Audio":
			o.addProperty("PraiseTimes", String.valueOf(where("D_Comment", "SubjectID", k, "CommentType", "1").size()));
			o.addProperty("CommentTimes", String.valueOf(where("D_Comment", "SubjectID", k, "CommentType", "2").size()
					+ where("D_Comment", "SubjectID", k, "CommentType", "3").size()));
			o.addProperty("IsOperated", where("D_AudioFavor", "F_CRUser", viewer, "AudioID", k).isEmpty() ? "0" : "1");
			if (!o.has("AlbumName")) { // every column is answered, as a table row would be
				JsonObject al = t("D_Album").get(str(r, "AlbumID"));
				o.addProperty("AlbumName", al == null ? "" : str(al, "Name"));
			}
			break;
		case "D_Media": { // the programme on now: the channel's D_Program row of this weekday (1 Monday .. 7 Sunday) and time
			String hm = now("HH:mm", 0);
			List<JsonObject> on = filter(where("D_Program", "MediaID", k, "WeekDay", now("u", 0)),
					g -> str(g, "F_BeginTime").compareTo(hm) <= 0 && hm.compareTo(str(g, "F_EndTime")) < 0);
			JsonObject pg = on.isEmpty() ? new JsonObject() : on.get(0);
			o.addProperty("CurrentProgramId", key(pg));
			o.addProperty("CurrentProgram", str(pg, "Name"));
			o.addProperty("ProgramTimePeriod", key(pg).isEmpty() ? "" : str(pg, "F_BeginTime") + "-" + str(pg, "F_EndTime"));
			break;
		}
		case "D_Activity":
			o.addProperty("ParticipateCount", String.valueOf(where("D_ActivityUser", "ActivityID", k).size()));
			o.addProperty("IsOperated", where("D_ActivityFavor", "F_CRUser", viewer, "ActivityID", k).isEmpty() ? "0" : "1");
			break;
		default:
		}
		return o;
	}

	/** Inserts (RowKey given but unknown, or generated) or updates only the given columns; fills the dates. */
	private JsonObject save(String table, JsonObject in) {
		if ("UserTable".equals(table) && !in.has("RowKey") && in.has("UserId")) {
			in.add("RowKey", in.get("UserId"));
		}
		String k = str(in, "RowKey"), now = now("yyyy-MM-dd HH:mm:ss", 0);
		JsonObject r = t(table).get(k);
		if (r == null) {
			k = k.isEmpty() ? guid() : k;
			r = new JsonObject();
			r.addProperty("F_CRDATE", now);
			t(table).put(k, r);
		}
		for (Map.Entry<String, JsonElement> e : in.entrySet()) {
			if (!(e.getKey().matches("F_C[RH]DATE") && str(in, e.getKey()).isEmpty())) {
				r.add(e.getKey(), e.getValue());
			}
		}
		r.addProperty("RowKey", k);
		r.addProperty("F_CHDATE", now);
		if ("UserTable".equals(table) && !r.has("UserId")) {
			r.addProperty("UserId", k);
		}
		return r;
	}

	/** Adds (Type "0") or removes (Type "1") the link row owner-&gt;target; answers IsOperated. */
	private JsonObject toggle(String table, String ownerCol, String owner, String col, String id, JsonObject row) {
		boolean on = !"1".equals(v("Type"));
		List<JsonObject> ex = where(table, ownerCol, owner, col, id);
		if (!on) {
			ex.forEach(r -> t(table).remove(key(r)));
		} else if (ex.isEmpty()) {
			save(table, row);
		}
		return obj("IsOperated", on ? "1" : "0");
	}

	/** Filter {"and":[{column,value,operation:"1"}]}: every column equals its value. */
	private Predicate<JsonObject> complex(String filter) {
		JsonArray and = parse(filter).getAsJsonArray("and");
		need(and != null, "Filter格式错误");
		List<String[]> cv = new ArrayList<>();
		for (JsonElement e : and) {
			JsonObject c = e.getAsJsonObject();
			need("1".equals(str(c, "operation")), "不支持的operation: " + str(c, "operation"));
			cv.add(new String[] { str(c, "column"), str(c, "value") });
		}
		return r -> cv.stream().allMatch(c -> c[1].equals(str(r, c[0])));
	}

	private List<JsonObject> hot(String table, List<JsonObject> l) {
		l.stream().filter(r -> "D_Audio".equals(table) && str(r, "PlayTimes").isEmpty()).forEach(r -> r.addProperty("PlayTimes", "0")); // never played
		return sort(l, Map.of("D_Audio", "PlayTimes", "D_Album", "AudioPlayTimes", "UserTable", "FansCount",
				"D_Activity", "ParticipateCount").getOrDefault(table, "F_CRDATE"), true);
	}

	/** Sorted by the request's OrderString, OrderAsc ("0" ascending, "1" descending). */
	private List<JsonObject> ordered(List<JsonObject> l) {
		return sort(l, v("OrderString"), "1".equals(v("OrderAsc")));
	}

	/** Numbers compare as numbers and come before text; when descending, later rows come first on ties. */
	private static List<JsonObject> sort(List<JsonObject> l, String col, boolean desc) {
		List<JsonObject> r = new ArrayList<>(l);
		if (desc) {
			Collections.reverse(r);
		}
		if (!col.isEmpty()) {
			Comparator<JsonObject> c = (a, b) -> {
				Double x = dbl(str(a, col)), y = dbl(str(b, col));
				return x != null && y != null ? x.compareTo(y) : x != null ? -1 : y != null ? 1 : str(a, col).compareTo(str(b, col));
			};
			// a row without the value comes last either way (an unset count or date, as a table default would)
			r.sort(Comparator.comparing((JsonObject o) -> str(o, col).isEmpty()).thenComparing(desc ? c.reversed() : c));
		}
		return r;
	}

	/** Rows StartRow (inclusive) to EndRow (exclusive) of the list. */
	private JsonArray page(List<JsonObject> l) {
		int s = (int) Math.min(Math.max(0, num(v("StartRow"))), l.size());
		int e = v("EndRow").isEmpty() ? l.size() : (int) Math.min(Math.max(s, num(v("EndRow"))), l.size());
		return arr(l.subList(s, e));
	}

	private static List<JsonObject> head(List<JsonObject> l, int n) {
		return l.subList(0, Math.min(n, l.size()));
	}

	private static List<JsonObject> filter(List<JsonObject> l, Predicate<JsonObject> f) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject o : l) {
			if (f.test(o)) {
				r.add(o);
			}
		}
		return r;
	}

	/** Whether a text column (any, if none is named) contains the word, ignoring case; "" matches all. */
	private static boolean contains(JsonObject r, String word, String... cols) {
		String w = word.toLowerCase();
		for (String c : cols.length > 0 ? Arrays.asList(cols) : r.keySet()) {
			if (str(r, c).toLowerCase().contains(w)) {
				return true;
			}
		}
		return w.isEmpty();
	}

	private JsonObject user(String id) {
		JsonObject u = t("UserTable").get(id);
		need(u != null, "用户不存在");
		return u;
	}

	private JsonObject row(String table, String id) {
		JsonObject r = t(table).get(id);
		need(r != null, "记录不存在");
		return r;
	}

	private static JsonObject first(List<JsonObject> l, String msg) {
		need(!l.isEmpty(), msg);
		return l.get(0);
	}

	private static String[] names(String objName) {
		return "All".equals(objName) ? ALL : new String[] { objName };
	}

	// ---------------------------------------------------------------- small helpers

	private String v(String k) {
		String s = p.get(k);
		return s == null ? "" : s;
	}

	static void need(boolean ok, String msg) {
		if (!ok) {
			throw new Fail(msg);
		}
	}

	private static JsonObject ok(JsonObject ro) {
		JsonObject r = new JsonObject();
		r.addProperty("ErrorCode", "0");
		r.addProperty("ErrorString", "成功");
		r.add("ResponseObject", ro);
		return r;
	}

	private static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.addProperty(kv[i], kv[i + 1]);
		}
		return o;
	}

	private static JsonArray arr(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		l.forEach(a::add);
		return a;
	}

	private static JsonObject parse(String json) {
		try {
			return JsonParser.parseString(json).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new Fail("JSON格式错误");
		}
	}

	private static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static String key(JsonObject r) {
		return str(r, "RowKey");
	}

	private static Set<String> set(String commaList) {
		Set<String> s = new LinkedHashSet<>();
		for (String x : commaList.split(",")) {
			if (!x.trim().isEmpty()) {
				s.add(x.trim());
			}
		}
		return s;
	}

	private static Double dbl(String s) {
		try {
			return Double.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static long num(String s) {
		Double d = dbl(s.trim());
		return d == null ? 0 : d.longValue();
	}

	private static int versionCmp(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long d = num(i < x.length ? x[i] : "0") - num(i < y.length ? y[i] : "0");
			if (d != 0) {
				return d < 0 ? -1 : 1;
			}
		}
		return 0;
	}

	private static String now(String format, long offsetMillis) {
		return new SimpleDateFormat(format).format(new Date(System.currentTimeMillis() + offsetMillis));
	}

	private static String guid() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static String md5(byte[] data) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The inverse of the app's score encoding: Base64 of the UTF-8 points XOR-ed with the key, cyclically. */
	static String decode(String s, String key) {
		try {
			byte[] b = Base64.getDecoder().decode(s), k = key.getBytes(UTF_8);
			for (int i = 0; i < b.length; i++) {
				b[i] ^= k[i % k.length];
			}
			return new String(b, UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}
}

package stubs;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import stubs.Backend.Call;
import stubs.Backend.Fail;
import stubs.Backend.Rec;

/**
 * Stands in for the backend's user accounts: registration with a code sent to a phone or e-mail,
 * login by account and password or by a bound QQ/WeChat id, passwords, the profile, binding phone
 * and e-mail, real-name and company verification, and the contacts the chat server keeps. The one
 * store of users, shared with the chat server through the static methods below.
 */
public final class Accounts {
	// uid -> the profile, with exactly the keys JsonData.getLoginMsg reads
	private static final Map<Integer, Rec> users = new LinkedHashMap<>();
	private static final Map<String, Integer> qqIds = new HashMap<>();
	private static final Map<String, Integer> wxIds = new HashMap<>();
	private static final Map<Integer, LinkedHashSet<Integer>> contacts = new HashMap<>();
	// uid -> the verification record (state 0 pending, 1 passed, 2 refused)
	private static final Map<Integer, Rec> realAuth = new HashMap<>();
	private static final Map<Integer, Rec> companyAuth = new HashMap<>();
	private static Map<String, String> regions;
	private static int uidSeq = 10000;

	private Accounts() {
	}

	static void routes(Map<String, Function<Call, JSONObject>> r) {
		r.put("login", Accounts::login);
		r.put("getuserinfo", c -> Backend.ok("获取成功", user(c.user())));
		r.put("re_yzm", Accounts::registerCode);
		r.put("register", Accounts::register);
		r.put("update_password_yzm", Accounts::resetCode);
		r.put("forget_password", Accounts::resetPassword);
		r.put("update_password", Accounts::changePassword);
		r.put("auth_yzm", Accounts::bindCode);
		r.put("authentication", Accounts::bind);
		r.put("send_remove_code", Accounts::unbindCode);
		r.put("phone_remove", c -> unbind(c, "phone", "is_phone", "您没有绑定手机"));
		r.put("email_remove", c -> unbind(c, "email", "is_email", "您没有绑定邮箱"));
		r.put("save_user_info", Accounts::saveProfile);
		r.put("real_info", c -> record(realAuth, c.user()));
		r.put("company_info", c -> record(companyAuth, c.user()));
		r.put("real_authen", Accounts::realAuthen);
		r.put("corporation", Accounts::corporation);
	}

	// ---------------------------------------------------------------- for the chat server

	/** The user whose account (username, or bound phone or e-mail) and password MD5 these are, else null. */
	public static synchronized Integer uidOf(String account, String passwordMd5) {
		Rec u = find(account);
		return u != null && passwordMd5 != null && u.s("password").equalsIgnoreCase(passwordMd5) ? u.i("uid") : null;
	}

	/** The user's nickname, else the username; null for no such user. */
	public static synchronized String nameOf(int uid) {
		Rec u = users.get(uid);
		if (u == null) {
			return null;
		}
		return u.s("nickname").isEmpty() ? u.s("username") : u.s("nickname");
	}

	/** The users whose username or nickname contains the key: uid -> name. */
	public static synchronized Map<Integer, String> search(String key) {
		Map<Integer, String> found = new LinkedHashMap<>();
		if (key == null || key.isEmpty()) {
			return found;
		}
		for (Rec u : users.values()) {
			if (u.s("username").contains(key) || u.s("nickname").contains(key)) {
				found.put(u.i("uid"), nameOf(u.i("uid")));
			}
		}
		return found;
	}

	/** The user's contacts: uid -> name, in the order they were added. */
	public static synchronized Map<Integer, String> contacts(int uid) {
		Map<Integer, String> list = new LinkedHashMap<>();
		for (int other : contacts.getOrDefault(uid, new LinkedHashSet<>())) {
			list.put(other, nameOf(other));
		}
		return list;
	}

	public static synchronized void addContact(int uid, int other) {
		if (uid != other && users.containsKey(uid) && users.containsKey(other)) {
			contacts.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(other);
		}
	}

	public static synchronized void removeContact(int uid, int other) {
		if (contacts.containsKey(uid)) {
			contacts.get(uid).remove(other);
		}
	}

	/**
	 * Stands in for the administrator who reviews verifications: sets the user's personal (or, if
	 * company, company) record to state 1 (passed) or 2 (refused, with the remarks).
	 */
	public static synchronized void review(int uid, boolean company, boolean pass, String remarks) {
		Rec record = (company ? companyAuth : realAuth).get(uid);
		if (record == null) {
			throw new IllegalArgumentException("no verification record for " + uid);
		}
		record.set("state", pass ? 1 : 2).set("remarks", remarks == null ? "" : remarks);
		Rec u = users.get(uid);
		if (pass && company) {
			u.set("is_company", 1);
		} else if (pass) {
			u.set("is_real", 1).set("real_name", record.s("real_name")).set("real_car", record.s("real_car"));
		}
	}

	// ---------------------------------------------------------------- for the other domains

	static Rec user(int uid) {
		return users.get(uid);
	}

	/** The passed company verification's company name, else "". */
	static String companyName(int uid) {
		Rec record = companyAuth.get(uid);
		return record != null && record.i("state") == 1 ? record.s("company_name") : "";
	}

	/** The name of a province, city or county id of city.xml ("" if none). */
	static String region(String level, int id) {
		if (regions == null) {
			regions = new HashMap<>();
			try (InputStream in = Accounts.class.getClassLoader().getResourceAsStream("city.xml")) {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
				for (String tag : new String[] {"province", "city", "county"}) {
					NodeList list = root.getElementsByTagName(tag);
					for (int i = 0; i < list.getLength(); i++) {
						Element e = (Element) list.item(i);
						regions.put(tag + e.getAttribute("id"), e.getAttribute("name"));
					}
				}
			} catch (Exception e) {
				throw new IllegalStateException("city.xml: " + e);
			}
		}
		return regions.getOrDefault(level + id, "");
	}

	private static Rec find(String account) {
		if (account == null || account.isEmpty()) {
			return null;
		}
		for (Rec u : users.values()) {
			if (u.s("username").equals(account)) {
				return u;
			}
		}
		for (Rec u : users.values()) {
			if (u.i("is_phone") == 1 && u.s("phone").equals(account) || u.i("is_email") == 1 && u.s("email").equals(account)) {
				return u;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- login and registration

	// login: data {username, password} or {app_qq_openid, app_qq_accesstoken} or the app_wx_ pair
	private static JSONObject login(Call c) {
		Rec u;
		if (!c.s("app_qq_openid").isEmpty() || !c.s("app_wx_openid").isEmpty()) {
			boolean qq = !c.s("app_qq_openid").isEmpty();
			Integer uid = (qq ? qqIds : wxIds).get(c.s(qq ? "app_qq_openid" : "app_wx_openid"));
			if (c.s(qq ? "app_qq_accesstoken" : "app_wx_accesstoken").isEmpty()) {
				throw new Fail("授权已失效,请重新授权");
			}
			if (uid == null) {
				throw new Fail(qq ? "该QQ账号还没有绑定手机" : "该微信账号还没有绑定手机");
			}
			u = users.get(uid);
		} else {
			if (c.s("username").isEmpty() || c.raw("password").isEmpty()) {
				throw new Fail("用户名或密码为空");
			}
			u = find(c.s("username"));
			if (u == null) {
				throw new Fail("该账号不存在");
			}
			if (!u.s("password").equals(Backend.md5(c.raw("password")))) {
				throw new Fail("密码错误");
			}
		}
		Backend.openSession(c, u.i("uid"));
		return Backend.ok("登陆成功", u);
	}

	private static String number(Call c) {
		String number = c.s("number");
		if (!Backend.isMobile(number) && !Backend.isEmail(number)) {
			throw new Fail("手机号码或邮箱格式不正确");
		}
		return number;
	}

	// re_yzm: data {number}; the code for registering (or binding a QQ/WeChat id) with that number
	private static JSONObject registerCode(Call c) {
		String number = number(c);
		if (find(number) != null) {
			throw new Fail("该号码已注册,请直接登陆");
		}
		Backend.sendCode(number, "register");
		return Backend.ok("验证码已发送");
	}

	// register: data {number, password, yzm, is_red[, app_qq_openid, app_qq_accesstoken | app_wx_…]}
	private static JSONObject register(Call c) {
		String number = number(c);
		String password = c.raw("password");
		String qq = c.s("app_qq_openid");
		String wx = c.s("app_wx_openid");
		if (find(number) != null) {
			throw new Fail("该号码已注册,请直接登陆");
		}
		if (password.isEmpty() || qq.isEmpty() && wx.isEmpty() && password.length() < 6) {
			throw new Fail("密码长度不能少于6位");
		}
		if (qqIds.containsKey(qq) || wxIds.containsKey(wx)) {
			throw new Fail("该账号已绑定其他手机");
		}
		Backend.checkCode(number, "register", c.s("yzm"));
		int uid = ++uidSeq;
		boolean mail = Backend.isEmail(number);
		Rec u = new Rec().set("uid", uid).set("username", number).set("password", Backend.md5(password))
				.set("nickname", "").set("phone", mail ? "" : number).set("email", mail ? number : "")
				.set("real_car", "").set("real_name", "").set("add_time", Backend.now()).set("sex", "0")
				.set("birth", "").set("province", "").set("city", "").set("area", "").set("address", "")
				.set("head_img", "").set("is_phone", mail ? 0 : 1).set("is_email", mail ? 1 : 0).set("is_real", 0)
				.set("is_worder", 0).set("province_id", 0).set("city_id", 0).set("area_id", 0).set("lng", "")
				.set("lat", "").set("is_company", 0);
		users.put(uid, u);
		if (!qq.isEmpty()) {
			qqIds.put(qq, uid);
		}
		if (!wx.isEmpty()) {
			wxIds.put(wx, uid);
		}
		return Backend.ok("注册成功");
	}

	// ---------------------------------------------------------------- passwords

	// update_password_yzm: data {send_type, number}
	private static JSONObject resetCode(Call c) {
		if (find(c.s("number")) == null) {
			throw new Fail("该号码还没有注册");
		}
		Backend.sendCode(c.s("number"), "reset");
		return Backend.ok("验证码已发送");
	}

	// forget_password: data {number, password, yzm}
	private static JSONObject resetPassword(Call c) {
		Rec u = find(c.s("number"));
		if (u == null) {
			throw new Fail("该号码还没有注册");
		}
		if (c.raw("password").length() < 6) {
			throw new Fail("密码长度不能少于6位");
		}
		Backend.checkCode(c.s("number"), "reset", c.s("yzm"));
		u.set("password", Backend.md5(c.raw("password")));
		return Backend.ok("密码已重置");
	}

	// update_password: data {send_type, old_password, password}
	private static JSONObject changePassword(Call c) {
		Rec u = users.get(c.user());
		if (!u.s("password").equals(Backend.md5(c.raw("old_password")))) {
			throw new Fail("原密码不正确");
		}
		if (c.raw("password").length() < 6) {
			throw new Fail("密码长度不能少于6位");
		}
		u.set("password", Backend.md5(c.raw("password")));
		return Backend.ok("密码修改成功");
	}

	// ---------------------------------------------------------------- phone and e-mail

	// auth_yzm: data {number, type 手机|邮箱}; a code to bind that phone or e-mail to the user
	private static JSONObject bindCode(Call c) {
		int uid = c.user();
		String number = bindNumber(c);
		Rec other = find(number);
		if (other != null && other.i("uid") != uid) {
			throw new Fail("该号码已被其他账号绑定");
		}
		Backend.sendCode(number, "bind");
		return Backend.ok("验证码已发送");
	}

	// authentication: data {number, yzm, type}; binds the phone or e-mail
	private static JSONObject bind(Call c) {
		Rec u = users.get(c.user());
		String number = bindNumber(c);
		Rec other = find(number);
		if (other != null && other != u) {
			throw new Fail("该号码已被其他账号绑定");
		}
		Backend.checkCode(number, "bind", c.s("yzm"));
		if (c.s("type").equals("邮箱")) {
			u.set("email", number).set("is_email", 1);
		} else {
			u.set("phone", number).set("is_phone", 1);
		}
		return Backend.ok("绑定成功");
	}

	private static String bindNumber(Call c) {
		String number = c.s("number");
		if (c.s("type").equals("邮箱") ? !Backend.isEmail(number) : !Backend.isMobile(number)) {
			throw new Fail(c.s("type").equals("邮箱") ? "邮箱格式不正确" : "手机号码格式不正确");
		}
		return number;
	}

	// send_remove_code: data {number}: the user's bound phone or e-mail
	private static JSONObject unbindCode(Call c) {
		Rec u = users.get(c.user());
		String number = c.s("number");
		boolean phone = u.i("is_phone") == 1 && u.s("phone").equals(number);
		if (!phone && !(u.i("is_email") == 1 && u.s("email").equals(number))) {
			throw new Fail("该号码不是您绑定的手机或邮箱");
		}
		Backend.sendCode(number, "unbind");
		return Backend.ok(phone ? "验证码已发送到您的手机" : "验证码已发送到您的邮箱");
	}

	// phone_remove / email_remove: data {yzm}
	private static JSONObject unbind(Call c, String key, String flag, String notBound) {
		Rec u = users.get(c.user());
		if (u.i(flag) != 1) {
			throw new Fail(notBound);
		}
		Backend.checkCode(u.s(key), "unbind", c.s("yzm"));
		u.set(flag, 0);
		return Backend.ok("解绑成功");
	}

	// ---------------------------------------------------------------- profile

	// save_user_info: data {nickname, sex, birth, province, city, area (ids), address, head_img, lng, lat}
	private static JSONObject saveProfile(Call c) {
		Rec u = users.get(c.user());
		if (c.s("nickname").isEmpty()) {
			throw new Fail("请填写您的姓名");
		}
		Rec before = new Rec();
		before.putAll(u);
		int province = c.i("province", 0);
		int city = c.i("city", 0);
		int area = c.i("area", 0);
		u.set("nickname", c.s("nickname")).set("sex", String.valueOf(c.i("sex", 0))).set("birth", c.s("birth"))
				.set("province_id", province).set("city_id", city).set("area_id", area)
				.set("province", region("province", province)).set("city", region("city", city))
				.set("area", region("county", area)).set("address", c.s("address")).set("head_img", c.s("head_img"))
				.set("lng", c.s("lng")).set("lat", c.s("lat"));
		// like an UPDATE that changed no row
		if (u.equals(before)) {
			throw new Fail("编辑失败");
		}
		return Backend.ok("编辑成功");
	}

	// ---------------------------------------------------------------- verification

	private static JSONObject record(Map<Integer, Rec> records, int uid) {
		Rec record = records.get(uid);
		if (record == null) {
			throw new Fail("暂无数据");
		}
		return Backend.ok("获取成功", record);
	}

	private static void mayApply(Map<Integer, Rec> records, int uid) {
		Rec old = records.get(uid);
		if (old != null && old.i("state") == 0) {
			throw new Fail("您的申请正在审核中,请耐心等待");
		}
		if (old != null && old.i("state") == 1) {
			throw new Fail("您已通过认证,不需要再次提交");
		}
	}

	private static List<String> urls(String list) {
		List<String> urls = new ArrayList<>();
		for (String url : list.split(",")) {
			if (!url.trim().isEmpty()) {
				urls.add(url.trim());
			}
		}
		return urls;
	}

	// real_authen: data {real_name, real_car, z_pictrue (comma URLs), rid}; a pending record
	private static JSONObject realAuthen(Call c) {
		int uid = c.user();
		mayApply(realAuth, uid);
		String card = c.s("real_car");
		if (c.s("real_name").isEmpty()) {
			throw new Fail("真实姓名没有填写");
		}
		if (!card.matches("\\d{15}|\\d{17}[\\dXx]")) {
			throw new Fail("身份证号填写不正确");
		}
		if (urls(c.s("z_pictrue")).size() < 2) {
			throw new Fail("必须上传身份证的正面与背面两张照片");
		}
		realAuth.put(uid, new Rec().set("uid", uid).set("real_name", c.s("real_name")).set("real_car", card)
				.set("z_pictrue", String.join(",", urls(c.s("z_pictrue")))).set("state", 0).set("remarks", "")
				.set("addtime", Backend.now()));
		return Backend.ok("提交成功,请耐心等待审核");
	}

	// corporation: data {company_name, corporation, license_num, license (comma URLs), rid}
	private static JSONObject corporation(Call c) {
		int uid = c.user();
		mayApply(companyAuth, uid);
		if (c.s("company_name").isEmpty() || c.s("corporation").isEmpty() || c.s("license_num").isEmpty()) {
			throw new Fail("企业名称、企业法人与营业执照号码都必须填写");
		}
		if (urls(c.s("license")).isEmpty()) {
			throw new Fail("必须上传营业执照的照片");
		}
		companyAuth.put(uid, new Rec().set("uid", uid).set("company_name", c.s("company_name"))
				.set("corporation", c.s("corporation")).set("license_num", c.s("license_num"))
				.set("license", String.join(",", urls(c.s("license")))).set("state", 0).set("remarks", "")
				.set("addtime", Backend.now()));
		return Backend.ok("提交成功,请耐心等待审核");
	}
}

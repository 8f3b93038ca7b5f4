package stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONObject;

import stubs.Backend.Call;
import stubs.Backend.Fail;
import stubs.Backend.Rec;

/**
 * Stands in for the backend's marketplace: demands, the workers' quotes on them and the orders they
 * become (publish → quote → the owner chooses one → the worker finishes it with the owner's code →
 * payment → rating), the workers' profiles and their ratings, and the keyword search.
 * Demand state: 1 open for quotes, 2 in service, 3 finished. Quote state: 0 waiting (d_state 1 once
 * the owner chose another or this one), 1 chosen / working, 4 finished.
 */
final class Demands {
	static final Map<Integer, Rec> demands = new LinkedHashMap<>();
	// order_id -> quote
	static final Map<String, Rec> quotes = new LinkedHashMap<>();
	private static final List<Rec> ratings = new ArrayList<>();
	// uid -> worker profile {uid, service, service_fw, worder_remarks, addtime}
	private static final Map<Integer, Rec> workers = new LinkedHashMap<>();
	private static int demandSeq;
	private static int quoteSeq;

	private Demands() {
	}

	static void routes(Map<String, Function<Call, JSONObject>> r) {
		r.put("release_demand", Demands::release);
		r.put("demand_list", Demands::list);
		r.put("demand_details", Demands::details);
		r.put("getTaskList", Demands::search);
		r.put("accept_demand", Demands::quote);
		r.put("accept_demand_list", Demands::quotes);
		r.put("accept_demand_details", Demands::quoteDetails);
		r.put("save_orders_money", Demands::changePrice);
		r.put("sure_demand", Demands::choose);
		r.put("my_app_orders", Demands::myOrders);
		r.put("success_order", Demands::finish);
		r.put("sel_worder", Demands::chosenWorker);
		r.put("order_assess", Demands::rate);
		r.put("assess_list", Demands::ratings);
		r.put("worder_info", Demands::workerInfo);
		r.put("worder_list", Demands::workerList);
		r.put("worder_apply", c -> saveWorker(c, false));
		r.put("worder_update", c -> saveWorker(c, true));
	}

	static Rec demand(int id) {
		Rec d = demands.get(id);
		if (d == null) {
			throw new Fail("该需求不存在");
		}
		return d;
	}

	/** The quote the owner chose for the demand, else null. */
	static Rec chosen(Rec d) {
		return quotes.get(d.s("order_id"));
	}

	private static String name(int uid) {
		String name = Accounts.nameOf(uid);
		return name == null ? "" : name;
	}

	private static boolean quoted(int did, Integer uid) {
		for (Rec q : quotes.values()) {
			if (q.i("did") == did && uid != null && q.i("uid") == uid) {
				return true;
			}
		}
		return false;
	}

	private static int quoteCount(int did) {
		int n = 0;
		for (Rec q : quotes.values()) {
			if (q.i("did") == did) {
				n++;
			}
		}
		return n;
	}

	// ---------------------------------------------------------------- demands

	/** A demand as CUTaskInfo reads it, for the viewer (reg_yzm for its owner only). */
	private static Rec taskJson(Rec d, Integer viewer) {
		boolean owner = viewer != null && d.i("uid") == viewer;
		return d.copy("id", "uid", "taskid", "state", "is_pay", "is_pj", "classify", "addtime", "title", "username",
				"content", "province", "city", "area", "address", "lng", "lat", "logo", "images", "device")
				.set("nickname", Accounts.user(d.i("uid")).s("nickname")).set("subconten", quoteCount(d.i("id")))
				.set("is_bj", quoted(d.i("id"), viewer) ? 1 : 0).set("reg_yzm", owner ? d.s("reg_yzm") : "");
	}

	// release_demand: data {classify, device (category id), sb_name, title, content, address, lng, lat,
	// username, phone, logo, images, province, city, area (ids)}
	private static JSONObject release(Call c) {
		int uid = c.user();
		Rec category = Backend.category(c.i("device", 0));
		if (category == null) {
			throw new Fail("分类没有选择");
		}
		String[][] required = {{"classify", "需求没有填写"}, {"logo", "必须上传一张图片"}, {"username", "请填写您的姓名"},
				{"address", "请选择您所在的位置"}, {"title", "请填写需求的简要标题"}, {"content", "请填写需求的详情"}};
		for (String[] field : required) {
			if (c.s(field[0]).isEmpty()) {
				throw new Fail(field[1]);
			}
		}
		if (!Backend.isMobile(c.s("phone"))) {
			throw new Fail("手机号码格式不正确");
		}
		int id = ++demandSeq;
		int province = c.i("province", 0);
		int city = c.i("city", 0);
		int area = c.i("area", 0);
		String images = c.s("images").isEmpty() ? c.s("logo") : c.s("images");
		demands.put(id, new Rec().set("id", id).set("uid", uid).set("taskid", Backend.today() + String.format("%04d", id))
				.set("state", 1).set("is_pay", 0).set("is_pj", 0).set("classify", c.s("classify"))
				.set("device_id", category.i("id")).set("device", category.s("name")).set("title", c.s("title"))
				.set("content", c.s("content")).set("address", c.s("address")).set("lng", c.s("lng")).set("lat", c.s("lat"))
				.set("username", c.s("username")).set("phone", c.s("phone")).set("logo", c.s("logo")).set("images", images)
				.set("province_id", province).set("city_id", city).set("area_id", area)
				.set("province", Accounts.region("province", province)).set("city", Accounts.region("city", city))
				.set("area", Accounts.region("county", area)).set("addtime", Backend.now()).set("reg_yzm", "")
				.set("order_id", ""));
		return Backend.ok("发布成功!请等待师傅报价");
	}

	// demand_list: data {now_page, page_num, and either is_user=1 (the user's own) or the filters
	// state (0 = all), classify ("" = all), province, city, area (ids, 0 = any)}; newest first
	private static JSONObject list(Call c) {
		boolean mine = c.s("is_user").equals("1");
		Integer mineOf = mine ? c.user() : null;
		List<Rec> rows = new ArrayList<>();
		for (Rec d : demands.values()) {
			if (mine ? d.i("uid") == mineOf
					: (c.i("state", 0) == 0 || d.i("state") == c.i("state", 0))
							&& (c.s("classify").isEmpty() || d.s("classify").equals(c.s("classify")))
							&& (c.i("province", 0) == 0 || d.i("province_id") == c.i("province", 0))
							&& (c.i("city", 0) == 0 || d.i("city_id") == c.i("city", 0))
							&& (c.i("area", 0) == 0 || d.i("area_id") == c.i("area", 0))) {
				rows.add(0, taskJson(d, c.uid));
			}
		}
		return Backend.page(c, rows, mine ? "没有找到您发布的需求" : "没有找到符合条件的需求");
	}

	// demand_details: data {id}
	private static JSONObject details(Call c) {
		return Backend.ok("获取成功", taskJson(demand(c.i("id", 0)), c.uid));
	}

	// getTaskList: form fields pageindex, pagesize, keywords; message = the number of matches
	private static JSONObject search(Call c) {
		String key = c.s("keywords");
		List<Rec> rows = new ArrayList<>();
		for (Rec d : demands.values()) {
			if (key.isEmpty() || (d.s("title") + d.s("content") + d.s("classify") + d.s("device") + d.s("address")).contains(key)) {
				rows.add(0, new Rec().set("id", d.i("id")).set("title", d.s("title"))
						.set("adrress", d.s("province") + d.s("city") + d.s("address")).set("content", d.s("content"))
						.set("time", d.s("addtime")).set("smallImgUrl", d.s("logo").replaceFirst("(\\.[^./]+)$", "_s$1")));
			}
		}
		JSONObject page = Backend.page(rows, c.i("pageindex", 1), c.i("pagesize", 15), "没有找到相关的需求");
		return Backend.reply(1, String.valueOf(rows.size()), page.opt("data"), String.valueOf(rows.size()));
	}

	// ---------------------------------------------------------------- quotes and orders

	/** A quote as CUQuoteInfo reads it; price, phone and the owner's code only for the two parties. */
	private static Rec quoteJson(Rec q, Integer viewer) {
		Rec d = demands.get(q.i("did"));
		Rec worker = Accounts.user(q.i("uid"));
		boolean party = viewer != null && (viewer == q.i("uid") || viewer == d.i("uid"));
		Rec r = q.copy("order_id", "did", "uid", "addtime", "state", "d_state", "is_pay", "remarks")
				.set("d_uid", d.i("uid")).set("nickname", name(q.i("uid"))).set("head_img", worker.s("head_img"))
				.set("province", worker.s("province")).set("city", worker.s("city"))
				.set("reg_yzm", viewer != null && viewer == d.i("uid") ? d.s("reg_yzm") : "");
		if (party) {
			r.set("offer", q.d("offer")).set("r_offer", q.i("is_pay") == 1 ? q.d("offer") : 0).set("phone", worker.s("phone"));
		}
		return r;
	}

	/** A quote as CUOrderInfo reads it, for its worker: the order with its demand. */
	private static Rec orderJson(Rec q) {
		Rec d = demands.get(q.i("did"));
		return d.copy("classify", "title", "username", "province", "city", "logo", "images", "content", "address", "device")
				.set("nickname", Accounts.user(d.i("uid")).s("nickname"))
				.set("did", q.i("did")).set("uid", q.i("uid")).set("order_id", q.s("order_id")).set("state", q.i("state"))
				.set("d_state", q.i("d_state")).set("is_pay", q.i("is_pay")).set("addtime", q.s("addtime"))
				.set("offer", q.d("offer"));
	}

	private static double offer(Call c) {
		double offer = Backend.StringUtil.toDouble(c.s("offer"));
		if (!(offer > 0) || !c.s("offer").matches("\\d+(\\.\\d+)?")) {
			throw new Fail("请填写正确的价格");
		}
		if (c.s("remarks").isEmpty()) {
			throw new Fail("请填写简要说明");
		}
		return Math.round(offer * 100) / 100.0;
	}

	// accept_demand: data {did, offer, remarks}; the user's quote on an open demand of someone else
	private static JSONObject quote(Call c) {
		int uid = c.user();
		Rec d = demand(c.i("did", 0));
		if (d.i("uid") == uid) {
			throw new Fail("不能给自己发布的需求报价");
		}
		if (d.i("state") != 1) {
			throw new Fail("该需求已停止报价");
		}
		if (quoted(d.i("id"), uid)) {
			throw new Fail("您已经报过价了");
		}
		double offer = offer(c);
		String orderId = Backend.today() + String.format("%05d", ++quoteSeq);
		quotes.put(orderId, new Rec().set("order_id", orderId).set("did", d.i("id")).set("uid", uid).set("offer", offer)
				.set("remarks", c.s("remarks")).set("addtime", Backend.now()).set("state", 0).set("d_state", 0)
				.set("is_pay", 0).set("images", "").set("reason", ""));
		return Backend.ok("报价成功");
	}

	// accept_demand_list: data {now_page, page_num, state, s_type, did}; the demand's quotes, newest first
	private static JSONObject quotes(Call c) {
		Rec d = demand(c.i("did", 0));
		List<Rec> rows = new ArrayList<>();
		for (Rec q : quotes.values()) {
			if (q.i("did") == d.i("id")) {
				rows.add(0, quoteJson(q, c.uid));
			}
		}
		return Backend.page(c, rows, "没有找到报价");
	}

	private static Rec quoteOf(Call c) {
		Rec q = quotes.get(c.s("order_id"));
		if (q == null) {
			throw new Fail("该报价不存在");
		}
		return q;
	}

	// accept_demand_details: data {order_id}
	private static JSONObject quoteDetails(Call c) {
		return Backend.ok("获取成功", quoteJson(quoteOf(c), c.uid));
	}

	// save_orders_money: data {did, offer, remarks (the reason)}; the user's working, unpaid order
	private static JSONObject changePrice(Call c) {
		int uid = c.user();
		Rec mine = null;
		for (Rec q : quotes.values()) {
			if (q.i("did") == c.i("did", 0) && q.i("uid") == uid) {
				mine = q;
			}
		}
		if (mine == null) {
			throw new Fail("您没有这个订单");
		}
		if (mine.i("state") != 1) {
			throw new Fail("只有工作中的订单可以修改价格");
		}
		if (mine.i("is_pay") == 1) {
			throw new Fail("订单已支付,不能修改价格");
		}
		mine.set("offer", offer(c)).set("reason", c.s("remarks"));
		return Backend.ok("修改成功");
	}

	// sure_demand: data {did, order_id}; the owner chooses a waiting quote
	private static JSONObject choose(Call c) {
		int uid = c.user();
		Rec d = demand(c.i("did", 0));
		Rec q = quoteOf(c);
		if (d.i("uid") != uid) {
			throw new Fail("只有发布人才能选择师傅");
		}
		if (q.i("did") != d.i("id")) {
			throw new Fail("该报价不属于这个需求");
		}
		if (d.i("state") != 1 || q.i("state") != 0 || q.i("d_state") != 0) {
			throw new Fail("该需求已经选择过师傅");
		}
		q.set("state", 1);
		for (Rec other : quotes.values()) {
			if (other.i("did") == d.i("id")) {
				other.set("d_state", 1);
			}
		}
		d.set("state", 2).set("order_id", q.s("order_id")).set("reg_yzm", Backend.digits(6));
		return Backend.ok("选择成功");
	}

	// my_app_orders: data {now_page, page_num, state (-1 = all)}; the user's quotes, newest first
	private static JSONObject myOrders(Call c) {
		int uid = c.user();
		int state = c.i("state", -1);
		List<Rec> rows = new ArrayList<>();
		for (Rec q : quotes.values()) {
			if (q.i("uid") == uid && (state == -1 || q.i("state") == state)) {
				rows.add(0, orderJson(q));
			}
		}
		return Backend.page(c, rows, "没有找到您的订单");
	}

	// success_order: data {order_id, yzm (the owner's code), images}; the worker finishes the order
	private static JSONObject finish(Call c) {
		int uid = c.user();
		Rec q = quoteOf(c);
		Rec d = demands.get(q.i("did"));
		if (q.i("uid") != uid) {
			throw new Fail("这不是您的订单");
		}
		if (q.i("state") != 1) {
			throw new Fail("只有工作中的订单可以完成");
		}
		if (c.s("yzm").isEmpty() || !c.s("yzm").equals(d.s("reg_yzm"))) {
			throw new Fail("校验码不正确,请向发布人索取");
		}
		q.set("state", 4).set("images", c.s("images"));
		d.set("state", 3);
		return Backend.ok("订单已完成");
	}

	// sel_worder: data {did}; the chosen worker and quote, for the owner (fid) or the worker (uid)
	private static JSONObject chosenWorker(Call c) {
		int uid = c.user();
		Rec d = demand(c.i("did", 0));
		Rec q = chosen(d);
		if (q == null) {
			throw new Fail("该需求还没有选择师傅");
		}
		if (uid != d.i("uid") && uid != q.i("uid")) {
			throw new Fail("您不能查看这个订单");
		}
		Rec worker = Accounts.user(q.i("uid"));
		return Backend.ok("获取成功", new Rec().set("uid", q.i("uid")).set("fid", d.i("uid")).set("state", q.i("state"))
				.set("nickname", worker.s("nickname")).set("username", worker.s("username")).set("title", d.s("title"))
				.set("head_img", worker.s("head_img")).set("offer", q.d("offer")).set("phone", worker.s("phone"))
				.set("is_pay", q.i("is_pay")).set("order_id", q.s("order_id")));
	}

	// ---------------------------------------------------------------- ratings and workers

	// order_assess: data {did, score (1 bad, 2 fair, 3 good), content}; the owner rates a finished order
	private static JSONObject rate(Call c) {
		int uid = c.user();
		Rec d = demand(c.i("did", 0));
		if (d.i("uid") != uid) {
			throw new Fail("只有发布人才能评价");
		}
		if (d.i("state") != 3) {
			throw new Fail("订单完成后才能评价");
		}
		if (d.i("is_pj") == 1) {
			throw new Fail("您已经评价过了");
		}
		int score = c.i("score", 0);
		if (score < 1 || score > 3) {
			throw new Fail("请选择是否好评");
		}
		ratings.add(new Rec().set("did", d.i("id")).set("wid", chosen(d).i("uid")).set("uid", uid).set("score", score)
				.set("content", c.s("content")).set("pj_time", Backend.now()));
		d.set("is_pj", 1);
		return Backend.ok("评价成功");
	}

	// assess_list: data {wid, now_page, page_num}; the worker's ratings (CUCommentInfo), newest first
	private static JSONObject ratings(Call c) {
		List<Rec> rows = new ArrayList<>();
		for (Rec r : ratings) {
			if (r.i("wid") == c.i("wid", 0)) {
				Rec rater = Accounts.user(r.i("uid"));
				rows.add(0, new Rec().set("nickname", rater.s("nickname")).set("username", rater.s("username"))
						.set("title", demands.get(r.i("did")).s("title")).set("pj_time", r.s("pj_time"))
						.set("pj_content", r.s("content")).set("score", r.i("score")).set("head_img", rater.s("head_img")));
			}
		}
		return Backend.page(c, rows, "没有找到评价");
	}

	/** The worker's rating in percent: the mean score over 3; 0 with no ratings. */
	private static double score(int wid) {
		int sum = 0;
		int n = 0;
		for (Rec r : ratings) {
			if (r.i("wid") == wid) {
				sum += r.i("score");
				n++;
			}
		}
		return n == 0 ? 0 : Math.round(sum * 1000.0 / (3 * n)) / 10.0;
	}

	static int finishedOrders(int uid) {
		int n = 0;
		for (Rec q : quotes.values()) {
			if (q.i("uid") == uid && q.i("state") == 4) {
				n++;
			}
		}
		return n;
	}

	static int published(int uid) {
		int n = 0;
		for (Rec d : demands.values()) {
			if (d.i("uid") == uid) {
				n++;
			}
		}
		return n;
	}

	/** A worker as CUMasterInfo reads it. */
	private static Rec workerJson(Rec w) {
		int uid = w.i("uid");
		Rec u = Accounts.user(uid);
		int orders = 0;
		for (Rec q : quotes.values()) {
			if (q.i("uid") == uid && q.i("state") >= 1) {
				orders++;
			}
		}
		return w.copy("uid", "service", "service_fw", "worder_remarks")
				.set("username", u.s("username")).set("nickname", u.s("nickname")).set("head_img", u.s("head_img"))
				.set("province", u.s("province")).set("city", u.s("city")).set("address", u.s("address"))
				.set("phone", u.i("is_phone") == 1 ? u.s("phone") : "").set("email", u.i("is_email") == 1 ? u.s("email") : "")
				.set("is_real", u.i("is_real")).set("is_company", u.i("is_company")).set("company_name", Accounts.companyName(uid))
				.set("score", score(uid)).set("orders_num", orders).set("success_orders_num", finishedOrders(uid));
	}

	// worder_info: data {wid}
	private static JSONObject workerInfo(Call c) {
		Rec w = workers.get(c.i("wid", 0));
		if (w == null) {
			throw new Fail("暂无数据");
		}
		return Backend.ok("获取成功", workerJson(w));
	}

	// worder_list: data {now_page, page_num, did_id, level, orders_num, success_orders_num, is_company
	// (1 workers, 2 companies)}; the workers whose needs and categories fit the demand, best first
	private static JSONObject workerList(Call c) {
		Rec d = demand(c.i("did_id", 0));
		boolean companies = c.i("is_company", 1) == 2;
		List<Rec> rows = new ArrayList<>();
		for (Rec w : workers.values()) {
			Rec u = Accounts.user(w.i("uid"));
			if (w.i("uid") != d.i("uid") && (u.i("is_company") == 1) == companies
					&& Arrays.asList(w.s("service").split(",")).contains(d.s("classify"))
					&& Arrays.asList(w.s("service_fw").split(",")).contains(d.s("device_id"))) {
				rows.add(workerJson(w));
			}
		}
		Collections.sort(rows, Comparator.comparingInt((Rec w) -> -w.i("success_orders_num"))
				.thenComparingDouble(w -> -w.d("score")));
		return Backend.page(c, rows, companies ? "没有找到合适的企业" : "没有找到合适的师傅");
	}

	// worder_apply / worder_update: data {service (comma need names), fix_service (comma category ids), remarks}
	private static JSONObject saveWorker(Call c, boolean update) {
		int uid = c.user();
		if (update && !workers.containsKey(uid)) {
			throw new Fail("您还不是师傅,请先申请");
		}
		if (c.s("service").isEmpty()) {
			throw new Fail("没有选择需求");
		}
		if (c.s("fix_service").isEmpty()) {
			throw new Fail("没有选择分类");
		}
		for (String id : c.s("fix_service").split(",")) {
			if (Backend.category(Backend.StringUtil.toInt(id)) == null) {
				throw new Fail("分类选择有误");
			}
		}
		Rec w = workers.computeIfAbsent(uid, k -> new Rec().set("uid", uid).set("addtime", Backend.now()));
		w.set("service", c.s("service")).set("service_fw", c.s("fix_service")).set("worder_remarks", c.s("remarks"));
		Accounts.user(uid).set("is_worder", 1);
		return Backend.ok("保存成功");
	}
}

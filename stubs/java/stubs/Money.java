/*
 * Keeps users' balances, ledger, bank cards, withdrawals, payout accounts and payment orders in
 * static in-memory maps, so every call shares them and they last only as long as the process.
 * routes registers each handler under its action name; each handler takes the Call and answers
 * through Backend's reply helpers or throws Fail. One counter, seq, numbers ledger rows, cards,
 * payout accounts and order numbers alike. recharge and payDemand only create an unpaid order,
 * which takes effect when notify gets its order number; a second notify for a paid order changes
 * nothing.
 */
package stubs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONObject;

import stubs.Backend.Call;
import stubs.Backend.Fail;
import stubs.Backend.Rec;

/**
 * Stands in for the backend's money side: balances and their ledger, bank cards, withdrawals, payout
 * accounts, and the payment orders handed to the payment service (recharges and demand payments),
 * which the service's notify call marks paid.
 */
final class Money {
	static final String MIN_WITHDRAWAL = "100";
	// uid -> {money, recharge, freeze, income, integral}
	private static final Map<Integer, Rec> balances = new HashMap<>();
	private static final List<Rec> ledger = new ArrayList<>();
	private static final Map<Integer, Rec> cards = new LinkedHashMap<>();
	private static final List<Rec> withdrawals = new ArrayList<>();
	private static final Map<Integer, Rec> payoutAccounts = new LinkedHashMap<>();
	// order_no -> {order_no, kind (recharge | demand), uid, did, money, paid}
	private static final Map<String, Rec> payOrders = new LinkedHashMap<>();
	private static int seq;

	private Money() {
	}

	static void routes(Map<String, Function<Call, JSONObject>> r) {
		r.put("capital", Money::capital);
		r.put("capital_log", Money::ledger);
		r.put("bank_list", Money::cards);
		r.put("add_bank", Money::addCard);
		r.put("sele_bank", Money::defaultCard);
		r.put("dele_bank", Money::deleteCard);
		r.put("moren_bank", Money::card);
		r.put("withdrawmoney", Money::withdraw);
		r.put("editaccount", Money::payoutAccount);
		r.put("app_recharge", Money::recharge);
		r.put("alipayapp", Money::payDemand);
		r.put("weixinpayphone", Money::payDemand);
	}

	private static Rec balance(int uid) {
		return balances.computeIfAbsent(uid, k -> new Rec().set("money", 0.0).set("recharge", 0.0).set("freeze", 0.0)
				.set("income", 0.0).set("integral", 0));
	}

	private static BigDecimal amount(String text) {
		try {
			return new BigDecimal(text.trim()).setScale(2, RoundingMode.HALF_UP);
		} catch (RuntimeException e) {
			return BigDecimal.ZERO;
		}
	}

	private static void book(int uid, String what, int broke, BigDecimal money) {
		ledger.add(new Rec().set("id", ++seq).set("uid", uid).set("type_name", what).set("addtime", Backend.now())
				.set("broke", broke).set("log_type", 1).set("money", money.doubleValue()).set("integral", 0));
	}

	// capital: the user's funds and figures (UserCapital)
	private static JSONObject capital(Call c) {
		int uid = c.user();
		int count = 0;
		for (Rec card : cards.values()) {
			if (card.i("uid") == uid) {
				count++;
			}
		}
		Rec b = balance(uid);
		return Backend.ok("获取成功", new Rec().set("id", uid).set("uid", uid).set("money", b.d("money"))
				.set("recharge", b.d("recharge")).set("repayment", 0).set("freeze", b.d("freeze")).set("income", b.d("income"))
				.set("integral", b.i("integral")).set("issue_num", Demands.published(uid))
				.set("success_orders_num", Demands.finishedOrders(uid)).set("bank_count", count));
	}

	// capital_log: data {now_page, page_num}; newest first
	private static JSONObject ledger(Call c) {
		int uid = c.user();
		List<Rec> rows = new ArrayList<>();
		for (Rec entry : ledger) {
			if (entry.i("uid") == uid) {
				rows.add(0, entry.copy("id", "type_name", "addtime", "broke", "log_type", "money", "integral"));
			}
		}
		return Backend.page(c, rows, "没有找到余额记录");
	}

	// ---------------------------------------------------------------- bank cards

	private static Rec myCard(int uid, int id) {
		Rec card = cards.get(id);
		if (card == null || card.i("uid") != uid) {
			throw new Fail("该银行卡不存在");
		}
		return card;
	}

	private static JSONObject cards(Call c) {
		int uid = c.user();
		List<Rec> rows = new ArrayList<>();
		for (Rec card : cards.values()) {
			if (card.i("uid") == uid) {
				rows.add(card.copy("id", "bank_name", "number", "is_sel", "picture"));
			}
		}
		return Backend.page(c, rows, "没有找到银行卡");
	}

	// add_bank: data {bank_name (the holder's name), number ("s" + the card number)}; the first card is the default
	private static JSONObject addCard(Call c) {
		int uid = c.user();
		String number = c.s("number").replaceFirst("^s", "").replace(" ", "");
		if (c.s("bank_name").isEmpty()) {
			throw new Fail("持卡人姓名不能为空,请先实名认证");
		}
		if (!number.matches("\\d{12,19}")) {
			throw new Fail("银行卡号不正确");
		}
		boolean first = true;
		for (Rec card : cards.values()) {
			if (card.i("uid") == uid) {
				first = false;
				if (card.s("number").equals(number)) {
					throw new Fail("该银行卡已添加");
				}
			}
		}
		int id = ++seq;
		cards.put(id, new Rec().set("id", id).set("uid", uid).set("bank_name", c.s("bank_name")).set("number", number)
				.set("is_sel", first ? 1 : 0).set("picture", ""));
		return Backend.ok("添加成功");
	}

	// sele_bank: data {id}
	private static JSONObject defaultCard(Call c) {
		int uid = c.user();
		Rec chosen = myCard(uid, c.i("id", 0));
		for (Rec card : cards.values()) {
			if (card.i("uid") == uid) {
				card.set("is_sel", card == chosen ? 1 : 0);
			}
		}
		return Backend.ok("设置成功");
	}

	// dele_bank: data {id}; a deleted default passes to the user's first other card
	private static JSONObject deleteCard(Call c) {
		int uid = c.user();
		Rec card = myCard(uid, c.i("id", 0));
		cards.remove(card.i("id"));
		if (card.i("is_sel") == 1) {
			for (Rec other : cards.values()) {
				if (other.i("uid") == uid) {
					other.set("is_sel", 1);
					break;
				}
			}
		}
		return Backend.ok("删除成功");
	}

	private static Rec defaultCard(int uid) {
		Rec any = null;
		for (Rec card : cards.values()) {
			if (card.i("uid") == uid && (any == null || card.i("is_sel") == 1)) {
				any = card;
			}
		}
		return any;
	}

	// moren_bank: data {id (0 = the default card)}; count = the least amount one may withdraw
	private static JSONObject card(Call c) {
		if (c.uid == null) {
			throw new Fail(Backend.NOT_LOGGED, MIN_WITHDRAWAL);
		}
		Rec card = c.i("id", 0) == 0 ? defaultCard(c.uid) : cards.get(c.i("id", 0));
		if (card == null || card.i("uid") != c.uid) {
			throw new Fail(c.i("id", 0) == 0 ? "您还没有添加银行卡" : "该银行卡不存在", MIN_WITHDRAWAL);
		}
		return Backend.reply(1, "获取成功", card.copy("id", "bank_name", "number", "is_sel", "picture"), MIN_WITHDRAWAL);
	}

	// withdrawmoney: data {id (card), money (whole yuan)}; takes the money off the balance at once
	private static JSONObject withdraw(Call c) {
		int uid = c.user();
		Rec card = c.i("id", 0) == 0 ? defaultCard(uid) : myCard(uid, c.i("id", 0));
		if (card == null) {
			throw new Fail("请先添加银行卡");
		}
		BigDecimal money = amount(c.s("money"));
		if (money.compareTo(new BigDecimal(MIN_WITHDRAWAL)) < 0) {
			throw new Fail("提现金额不能少于" + MIN_WITHDRAWAL + "元");
		}
		Rec b = balance(uid);
		BigDecimal left = BigDecimal.valueOf(b.d("money")).subtract(money);
		if (left.signum() < 0) {
			throw new Fail("您的余额不足");
		}
		b.set("money", left.doubleValue());
		withdrawals.add(new Rec().set("uid", uid).set("card", card.i("id")).set("money", money.doubleValue())
				.set("addtime", Backend.now()));
		book(uid, "提现", 2, money);
		return Backend.ok("提现申请已提交");
	}

	// editaccount: data {id ("" = new), acid, acname, actype, badd, bname}
	private static JSONObject payoutAccount(Call c) {
		int uid = c.user();
		if (c.s("acname").isEmpty() || c.s("acid").isEmpty() || c.s("bname").isEmpty()) {
			throw new Fail("账号名、账号与机构名称都必须填写");
		}
		if (!c.s("actype").matches("\\d+")) {
			throw new Fail("类型没有选择正确");
		}
		Rec account = c.s("id").isEmpty() ? null : payoutAccounts.get(c.i("id", 0));
		if (account != null && account.i("uid") != uid) {
			throw new Fail("该账户不存在");
		}
		if (account == null) {
			int id = ++seq;
			account = new Rec().set("id", id).set("uid", uid);
			payoutAccounts.put(id, account);
		}
		account.set("AccountID", c.s("acid")).set("AccountName", c.s("acname")).set("accountType", c.s("actype"))
				.set("BankAddress", c.s("badd")).set("BankName", c.s("bname"));
		return Backend.ok("保存成功");
	}

	// ---------------------------------------------------------------- payment orders

	/** A new payment order; its text is what the payment stand-in takes. */
	private static JSONObject order(Call c, String kind, int uid, int did, BigDecimal money) {
		String no = "P" + Backend.today() + String.format("%05d", ++seq);
		payOrders.put(no, new Rec().set("order_no", no).set("kind", kind).set("uid", uid).set("did", did)
				.set("money", money.toPlainString()).set("paid", 0));
		return Backend.ok("订单已生成", "order_no=" + no + "&money=" + money.toPlainString() + "&notify_url=" + c.base + "/notify");
	}

	// app_recharge: data {money}
	private static JSONObject recharge(Call c) {
		int uid = c.user();
		BigDecimal money = amount(c.s("money"));
		if (money.signum() <= 0) {
			throw new Fail("充值金额不正确");
		}
		return order(c, "recharge", uid, 0, money);
	}

	// alipayapp: data {did}; weixinpayphone: data {did, openid}; the owner pays the chosen worker's price
	private static JSONObject payDemand(Call c) {
		int uid = c.user();
		Rec d = Demands.demand(c.i("did", 0));
		Rec q = Demands.chosen(d);
		if (d.i("uid") != uid) {
			throw new Fail("只能支付您自己发布的需求");
		}
		if (q == null || q.i("state") != 1 && q.i("state") != 4) {
			throw new Fail("该需求还没有可以支付的订单");
		}
		if (d.i("is_pay") == 1) {
			throw new Fail("该订单已支付");
		}
		return order(c, "demand", uid, d.i("id"), BigDecimal.valueOf(q.d("offer")).setScale(2, RoundingMode.HALF_UP));
	}

	/** The payment service's notify call: the order is paid (a recharge raises the balance). */
	static JSONObject notify(String orderNo) {
		Rec order = orderNo == null ? null : payOrders.get(orderNo);
		if (order == null) {
			return Backend.reply(0, "订单不存在", null, null);
		}
		if (order.i("paid") == 1) {
			return Backend.ok("success");
		}
		order.set("paid", 1);
		BigDecimal money = new BigDecimal(order.s("money"));
		if (order.s("kind").equals("recharge")) {
			Rec b = balance(order.i("uid"));
			b.set("money", BigDecimal.valueOf(b.d("money")).add(money).doubleValue())
					.set("recharge", BigDecimal.valueOf(b.d("recharge")).add(money).doubleValue());
			book(order.i("uid"), "充值", 1, money);
		} else {
			Rec d = Demands.demands.get(order.i("did"));
			d.set("is_pay", 1);
			Demands.chosen(d).set("is_pay", 1);
		}
		return Backend.ok("success");
	}
}

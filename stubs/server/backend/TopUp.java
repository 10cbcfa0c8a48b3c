/*
 * Replacement backend: topping up a citizen card. The user orders an amount for a wallet of the
 * card (Advanceorders) and pays it from the online account with the pay password
 * (AdvanceordersKF), or by WeChat or Alipay, whose services answer unpaid here. A paid order is
 * then written onto the card by NFC: the card's INITIALIZE FOR LOAD answer comes to prepay
 * (prepayTwo when the order is written again from the order list), which checks the card's MAC1
 * and authorises the load with MAC2; the card's TAC comes back with afterpay. MAC1, MAC2 and TAC
 * are keyed checksums under the load key that the server shares with the cards
 * (card.SmartCard.mac). Order states (zfzt): Z0 unpaid, Z1 paid, C1 a
 * load authorised but not confirmed, C0 on the card.
 */
package backend;

import static backend.Backend.reply;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import card.SmartCard;

public class TopUp {
	private final Backend backend;
	/** appjyddh -> the order */
	private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	/** the loads authorised, per card (cardno): its ATC and MAC input (load), balance before, amount, order, tradenum */
	private final List<JSONObject> loads = new ArrayList<JSONObject>();

	public TopUp(Backend backend) throws Exception {
		this.backend = backend;
	}

	/** The order with this number, or null. */
	public JSONObject order(String appjyddh) {
		return orders.get(appjyddh);
	}

	/**
	 * {smkh, uuid, zfje (the amount in fen), mac1, paytype, sjkkje (the total with the fee), accrual (the
	 * fee), qblx (wallet "1" 住建部, "2" 交通部)}: a new unpaid order, "1" with its number Appddh; "0" for an
	 * unknown user, a payment method not in use, a wallet or sums that don't hold.
	 */
	public String Advanceorders(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		long fen, total;
		try {
			fen = Long.parseLong(q.getString("zfje"));
			total = fen(q.getString("sjkkje"));
		} catch (Exception e) {
			return reply("0");
		}
		String method = payName(q.optString("paytype"));
		if (backend.area(Users.class).byUuid(q.optString("uuid")) == null || method == null || fen <= 0 || total < fen
				|| !q.optString("qblx").matches("[12]")) {
			return reply("0");
		}
		Date now = new Date();
		String ddh = String.format("C%tY%<tm%<td%<tH%<tM%<tS%04d", now, orders.size() + 1);
		orders.put(ddh, q.put("appjyddh", ddh).put("zfje", fen).put("paytypename", method)
				.put("jyrq", String.format("%tF %<tT", now)));
		state(q, "Z0");
		return new JSONObject().put("rescode", "1").put("Appddh", ddh).toString();
	}

	/**
	 * {smkh, uuid, zfmm (upper-case MD5), zfje (the total in fen, as "5015.0"), mac1, Appddh}: pays the
	 * user's unpaid order from the online account. "1" with rescodexx {rescode, xymts}: "0000" paid,
	 * "3005" paid already, "3006" not the order's total, "3003" no pay password set, "3002" wrong pay
	 * password, "3004" balance too low; "0" no such order; "2" the order is another user's or the
	 * total no number (the app's total may be a hair off whole fen, from its floating point).
	 */
	public String AdvanceordersKF(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0].replaceAll(",\\s*}$", "}")); // the app ends it with a comma
		JSONObject o = orders.get(q.optString("Appddh"));
		if (o == null) {
			return reply("0");
		}
		BigDecimal sum;
		try {
			sum = new BigDecimal(q.getString("zfje"));
		} catch (Exception e) {
			return reply("2");
		}
		if (!o.getString("uuid").equals(q.optString("uuid"))) {
			return reply("2");
		}
		JSONObject account = backend.area(Accounts.class).account(o.getString("uuid"));
		long total = fen(o.getString("sjkkje"));
		String code = !o.getString("zfzt").equals("Z0") ? "3005" : sum.setScale(0, RoundingMode.HALF_UP).longValue() != total ? "3006"
				: account.getString("zfmm").isEmpty() ? "3003" : !account.getString("zfmm").equalsIgnoreCase(q.optString("zfmm"))
						? "3002" : account.getLong("balance") < total ? "3004" : "0000";
		if (code.equals("0000")) {
			account.put("balance", account.getLong("balance") - total);
			state(o, "Z1");
		}
		String text = code.equals("0000") ? "支付成功" : code.equals("3005") ? "订单已支付" : code.equals("3006") ? "支付金额与订单不符"
				: code.equals("3003") ? "未设置支付密码，请先设置" : code.equals("3002") ? "支付密码错误" : "账户余额不足";
		return new JSONObject().put("rescode", "1").put("Appddh", o.getString("appjyddh"))
				.put("rescodexx", new JSONObject().put("rescode", code).put("xymts", text).toString()).toString();
	}

	/**
	 * total (fen), uuid, order number: the signed parameters for WeChat to pay the user's unpaid WeChat
	 * order, return_code "1" with out_trade_no (the order number); "0" when there is no such order.
	 */
	public String getWeChatRequest(String[] a) throws Exception {
		JSONObject o = orders.get(a[2]);
		if (o == null || !o.getString("uuid").equals(a[1]) || !o.getString("zfzt").equals("Z0") || !o.getString("paytype").equals("02")) {
			return new JSONObject().put("return_code", "0").toString();
		}
		String prepayid = "wx" + UUID.randomUUID().toString().replace("-", "");
		o.put("wxprepayid", prepayid);
		return Accounts.weChatParams(prepayid).put("return_code", "1").put("out_trade_no", o.getString("appjyddh")).toString();
	}

	/**
	 * {uuid, startdate, enddate (yyyy-MM-dd), pageIndex, pageSize}: a page of the user's orders of those
	 * days, newest first, with the amount in yuan; prepayid is the order to write again. "0" no such user.
	 */
	public String OrderInquiry(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		if (backend.area(Users.class).byUuid(q.optString("uuid")) == null) {
			return reply("0");
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : orders.values()) {
			String day = o.getString("jyrq").substring(0, 10);
			if (o.getString("uuid").equals(q.getString("uuid")) && day.compareTo(q.getString("startdate")) >= 0
					&& day.compareTo(q.getString("enddate")) <= 0) {
				rows.add(0, o);
			}
		}
		int size = Integer.parseInt(q.getString("pageSize"));
		int from = (Integer.parseInt(q.getString("pageIndex")) - 1) * size;
		JSONArray list = new JSONArray();
		for (int i = Math.max(from, 0); i < rows.size() && i < from + size; i++) {
			JSONObject o = rows.get(i);
			list.put(new JSONObject().put("appjyddh", o.get("appjyddh")).put("paytypename", o.get("paytypename"))
					.put("zfje", yuan(o.getLong("zfje"))).put("jyrq", o.get("jyrq")).put("xymts", o.get("xymts"))
					.put("zfzt", o.get("zfzt")).put("qblx", o.get("qblx")).put("prepayid", o.get("appjyddh")));
		}
		return new JSONObject().put("rescode", "1").put("totalSize", String.valueOf(rows.size()))
				.put("dataList", list.toString()).toString();
	}

	/**
	 * {uuid, ticket, diff, prepay_id (the order)}: "1" the user's order is paid and not on the card, so it
	 * may be written again; "0" it may not; "4" the session is not valid.
	 */
	public String ReChargeAgain(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		if (backend.area(Users.class).session(q.optString("uuid"), q.optString("ticket")) == null) {
			return reply("4");
		}
		JSONObject o = orders.get(q.optString("prepay_id"));
		return reply(o != null && o.getString("uuid").equals(q.optString("uuid")) && "Z1 C1".contains(o.getString("zfzt")) ? "1" : "0");
	}

	/**
	 * The card's INITIALIZE FOR LOAD answer for a paid order: {paytpye ("0220" 交通部, "0200" 住建部),
	 * cardno, posno (the terminal), cardindex (ATC), paypre (the balance), paymoney (the amount; both in
	 * fen, as "5000.00"), keyindex, algidenty, prn (the card's random), MAC1, prepay_id (the order),
	 * groupid, czyh}. With the card's MAC1 right and the order's wallet and amount, the load is
	 * authorised: "0000" with data {tradenum, tradedate, tradetime, MAC2}; "0001" the order can't be
	 * written now; "0002" MAC1 is not the card's.
	 */
	public String prepay(String[] a) throws Exception {
		return authorise(new JSONObject(a[0]), "Z1");
	}

	/** As prepay for an order written again from the order list, with uuid, ticket, diff: the user's order paid or not confirmed; "4" the session is not valid. */
	public String prepayTwo(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		if (backend.area(Users.class).session(q.optString("uuid"), q.optString("ticket")) == null) {
			return reply("4");
		}
		JSONObject o = orders.get(q.optString("prepay_id"));
		return o == null || !o.getString("uuid").equals(q.optString("uuid")) ? reply("0001") : authorise(q, "Z1 C1");
	}

	private String authorise(JSONObject q, String states) throws Exception {
		JSONObject o = orders.get(q.optString("prepay_id"));
		long before = new BigDecimal(q.getString("paypre")).longValueExact();
		long amount = new BigDecimal(q.getString("paymoney")).longValueExact();
		if (o == null || !states.contains(o.getString("zfzt")) || amount != o.getLong("zfje")
				|| !q.optString("paytpye").equals(o.getString("qblx").equals("2") ? "0220" : "0200")) {
			return reply("0001");
		}
		String head = q.getString("prn") + q.getString("cardindex");
		String load = head + String.format("%08X02", amount) + q.getString("posno");
		if (!SmartCard.mac(head + String.format("%08X", before) + load.substring(head.length())).equals(q.optString("MAC1"))) {
			return reply("0002");
		}
		Date now = new Date();
		String tradenum = String.format("T%06d", loads.size() + 1);
		JSONObject l = new JSONObject().put("tradenum", tradenum).put("cardno", q.getString("cardno").trim())
				.put("order", o.getString("appjyddh")).put("before", before).put("amount", amount).put("load", load)
				.put("time", String.format("%tY%<tm%<td%<tH%<tM%<tS", now));
		loads.add(l);
		state(o, "C1");
		return new JSONObject().put("rescode", "0000").put("data", new JSONObject().put("tradenum", tradenum)
				.put("tradedate", String.format("%tY/%<tm/%<td", now)).put("tradetime", String.format("%tT", now))
				.put("MAC2", SmartCard.mac(load + l.getString("time")))).toString();
	}

	/**
	 * {tradenum, cardno, TAC, TradeResult, TradeResultZY, prepay_id, jyrq, jysj, groupid, czyh}: the end
	 * of a load on the card. With the TAC the card gives for it, the order is on the card: "0000";
	 * "0001" no such load; "0002" not the card's TAC: the order stays to be checked or written again.
	 */
	public String afterpay(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		for (JSONObject l : loads) {
			if (l.getString("tradenum").equals(q.optString("tradenum")) && l.getString("cardno").equals(q.optString("cardno").trim())) {
				if (!SmartCard.mac(String.format("%08X", l.getLong("before") + l.getLong("amount")) + l.getString("load").substring(8)
						+ l.getString("time")).equals(q.optString("TAC"))) {
					return new JSONObject().put("rescode", "0002").put("data", "TAC校验失败").toString();
				}
				state(orders.get(l.getString("order")), "C0");
				return new JSONObject().put("rescode", "0000").put("data", "充值成功").toString();
			}
		}
		return new JSONObject().put("rescode", "0001").put("data", "交易不存在").toString();
	}

	/**
	 * {perpayid (the order), kh1, knye1 (the 交通部 wallet's card number and balance in yuan), kh2, knye2
	 * (住建部)}: the card read after a write that did not finish. When the order's last load shows on the
	 * card (the wallet holds the balance before it plus its amount), the order is on the card. The
	 * balance read is kept with the order (knye). "1";
	 * "0" no such order.
	 */
	public String QueryBeforeAndAftetMoney(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		JSONObject o = orders.get(q.optString("perpayid"));
		if (o == null) {
			return reply("0");
		}
		String w = o.getString("qblx").equals("2") ? "1" : "2";
		o.put("knye", q.optString("knye" + w));
		for (int i = loads.size() - 1; i >= 0 && o.getString("zfzt").equals("C1"); i--) {
			JSONObject l = loads.get(i);
			if (l.getString("order").equals(o.getString("appjyddh"))) {
				if (l.getString("cardno").equals(q.optString("kh" + w))
						&& yuan(l.getLong("before") + l.getLong("amount")).equals(q.optString("knye" + w))) {
					state(o, "C0");
				}
				break;
			}
		}
		return reply("1");
	}

	private static void state(JSONObject o, String zfzt) throws Exception {
		o.put("zfzt", zfzt).put("xymts", zfzt.equals("Z0") ? "待支付" : zfzt.equals("Z1") ? "已支付，待写卡"
				: zfzt.equals("C1") ? "写卡未完成" : "充值成功");
	}

	/** The name of the payment method with this id if it is in use, or null. */
	private String payName(String paytypeid) throws Exception {
		JSONArray m = new JSONArray(new JSONObject(backend.area(Accounts.class).Paymentmethod(null)).getString("paymethod"));
		for (int i = 0; i < m.length(); i++) {
			if (m.getJSONObject(i).getString("paytypeid").equals(paytypeid) && m.getJSONObject(i).getString("paystaus").equals("01")) {
				return m.getJSONObject(i).getString("paytypename");
			}
		}
		return null;
	}

	private static long fen(String yuan) {
		return new BigDecimal(yuan).movePointRight(2).longValueExact();
	}

	private static String yuan(long fen) {
		return BigDecimal.valueOf(fen, 2).toPlainString();
	}

}

/*
 * Replacement backend: the users' online accounts ("N.账户"), seeded by mobile: balance in fen and
 * the pay password as upper-case MD5. Also the payment methods and the orders paid through them
 * (top-ups of the account, public-bike deposits): an order stays unpaid until its payment service
 * says otherwise, and no payment service answers here.
 */
package backend;

import static backend.Backend.reply;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Accounts {
	/** The app id given with WeChat pay parameters (the app's ConstantUtils.APP_ID) */
	static final String WX_APPID = "YOUR_WECHAT_APP_ID";
	private final Backend backend;
	private final JSONObject accounts;
	/** uuid -> the account, kept from first use so that it stays when the mobile changes */
	private final Map<String, JSONObject> byUuid = new HashMap<String, JSONObject>();
	private final JSONArray paymethods;
	/** appjyddh -> the order: the createOrder fields and zfzt ("0" unpaid) */
	private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();

	public Accounts(Backend backend) throws Exception {
		this.backend = backend;
		JSONObject seed = backend.seed("accounts");
		accounts = seed.getJSONObject("accounts");
		paymethods = seed.getJSONArray("paymethods");
	}

	/** The online account of the user with this uuid (opened empty on first use), or null for no such user. */
	public JSONObject account(String uuid) throws Exception {
		JSONObject u = backend.area(Users.class).byUuid(uuid);
		if (u == null) {
			return null;
		}
		if (!byUuid.containsKey(uuid)) {
			JSONObject a = accounts.optJSONObject(u.getString("sjhm"));
			byUuid.put(uuid, a != null ? a : new JSONObject().put("balance", 0).put("zfmm", ""));
		}
		return byUuid.get(uuid);
	}

	/** The order with this number, or null. */
	public JSONObject order(String appjyddh) {
		return orders.get(appjyddh);
	}

	/** {smkh, uuid}: the balance in yuan; "2" no such user. */
	public String Balancequery(String[] a) throws Exception {
		JSONObject account = account(new JSONObject(a[0]).optString("uuid"));
		if (account == null) {
			return reply("2");
		}
		return new JSONObject().put("rescode", "1")
				.put("bwtzxzhye", BigDecimal.valueOf(account.getLong("balance"), 2).toPlainString()).toString();
	}

	/** The payment methods (paystaus "01" in use), as a string holding the array. */
	public String Paymentmethod(String[] a) throws Exception {
		return new JSONObject().put("rescode", "1").put("paymethod", paymethods.toString()).toString();
	}

	private boolean inUse(String paytypeid) throws Exception {
		for (int i = 0; i < paymethods.length(); i++) {
			JSONObject m = paymethods.getJSONObject(i);
			if (m.getString("paytypeid").equals(paytypeid)) {
				return m.getString("paystaus").equals("01");
			}
		}
		return false;
	}

	/**
	 * {ordertype ("04" top-up, "01" bike deposit), uuid, zffs, zfje, accrual, sjkkje (yuan), ...}:
	 * a new unpaid order; "0" for an unknown user, a method not in use or no amount.
	 */
	public String createOrder(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		BigDecimal zfje, sjkkje;
		try {
			zfje = new BigDecimal(q.getString("zfje"));
			sjkkje = new BigDecimal(q.getString("sjkkje"));
		} catch (Exception e) {
			return reply("0");
		}
		if (account(q.optString("uuid")) == null || !inUse(q.optString("zffs")) || zfje.signum() <= 0
				|| sjkkje.compareTo(zfje) < 0) {
			return reply("0");
		}
		String appjyddh = String.format("A%tY%<tm%<td%<tH%<tM%<tS%04d", new Date(), orders.size() + 1);
		orders.put(appjyddh, q.put("appjyddh", appjyddh).put("zfzt", "0"));
		return new JSONObject().put("rescode", "1").put("appjyddh", appjyddh).put("ordertype", q.getString("ordertype"))
				.toString();
	}

	/**
	 * {appjylsh, ordertype, total_fee (fen), body, spbill_create_ip, trade_type}: the signed
	 * parameters for WeChat to pay an unpaid order, for the order's own sum (the app's total_fee
	 * may be a fen short from its rounding); "0" when there is no such unpaid order of that type.
	 */
	public String getTenPayParam(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		JSONObject order = orders.get(q.optString("appjylsh"));
		if (order == null || !order.getString("zfzt").equals("0") || !order.getString("ordertype").equals(q.optString("ordertype"))) {
			return reply("0");
		}
		String prepayid = "wx" + UUID.randomUUID().toString().replace("-", "");
		order.put("prepayid", prepayid);
		return weChatParams(prepayid).put("rescode", "1").toString();
	}

	/** The signed parameters for WeChat to pay the payment prepayid (this server's own orders and the card top-ups). */
	static JSONObject weChatParams(String prepayid) throws Exception {
		JSONObject p = new JSONObject().put("appid", WX_APPID).put("partnerid", "1900000109").put("prepayid", prepayid)
				.put("noncestr", UUID.randomUUID().toString().replace("-", ""))
				.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("package", "Sign=WXPay");
		// the sign: upper-case MD5 of the fields in name order
		StringBuilder s = new StringBuilder();
		for (String k : new String[] { "appid", "noncestr", "package", "partnerid", "prepayid", "timestamp" }) {
			s.append(k).append('=').append(p.getString(k)).append('&');
		}
		StringBuilder sign = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.append("key=backend").toString().getBytes("UTF-8"))) {
			sign.append(String.format("%02X", b & 0xff));
		}
		return p.put("sign", sign.toString());
	}
}

/*
 * Replacement backend: the public-bike function and the library function of the citizen cards.
 * Bike: the deposit's parameters, the deposit orders (Accounts' orders of type "01") paid from the
 * online account, and the writing of the card: openBike answers, for a paid order, the card's
 * external authentication (mac2) and the command that writes the bike record (resstr), both keyed
 * on the card's random number with the key the card shares (card.SmartCard.mac); the card is
 * opened when the app confirms the write. Library: the readers (cards with the library function),
 * their password and loans.
 */
package backend;

import static backend.Backend.reply;

import card.SmartCard;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Bike {
	private static final HexFormat HEX = HexFormat.of().withUpperCase();
	private final Backend backend;
	private final JSONObject params;
	/** JT card number -> {zjbkh, appjyddh} of the cards whose bike function is open */
	private final JSONObject bikes;
	/** card number -> the reader: {pwd, RName, QMount, PreBook, books} */
	private final JSONObject readers;
	/** the deposit orders paid, by number */
	private final List<String> paid = new ArrayList<String>();
	/** appjyddh -> {smkh, zjbkh}: the card being written for that order */
	private final Map<String, JSONObject> writing = new HashMap<String, JSONObject>();

	public Bike(Backend backend) throws Exception {
		this.backend = backend;
		JSONObject seed = backend.seed("bike");
		params = seed.getJSONObject("params");
		bikes = seed.getJSONObject("bikes");
		readers = seed.getJSONObject("readers");
	}

	private static long fen(String yuan) {
		return Math.round(Double.parseDouble(yuan) * 100);
	}

	/**
	 * Comma-separated names: "1" with each parameter; "0" for an unknown name. Text goes as its
	 * UTF-8 bytes read as ISO-8859-1, which the app decodes back.
	 */
	public String getParam(String[] a) throws Exception {
		JSONObject r = new JSONObject().put("rescode", "1");
		for (String name : a[0].split(",")) {
			if (!params.has(name)) {
				return reply("0");
			}
			r.put(name, new String(params.getString(name).getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
		}
		return r.toString();
	}

	/** {uuid, zjbkh}: "1" with zfje (yuan) and appjyddh of the user's paid deposit for this card not yet written, "2" none, "0" no such user. */
	public String isPayed(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		if (backend.area(Users.class).byUuid(q.optString("uuid")) == null) {
			return reply("0");
		}
		for (String ddh : paid) {
			JSONObject o = backend.area(Accounts.class).order(ddh);
			if (o.getString("zfzt").equals("1") && o.getString("uuid").equals(q.optString("uuid"))
					&& o.getString("zjbkh").equals(q.optString("zjbkh"))) {
				return new JSONObject().put("rescode", "1").put("zfje", o.getString("zfje")).put("appjyddh", ddh).toString();
			}
		}
		return reply("2");
	}

	/** {"smkh": JT card number}: "1" the bike function can be opened, "0" with tips when not. */
	public String checkStatusBeforeOpenBike(String[] a) throws Exception {
		String smkh = new JSONObject(a[0]).optString("smkh");
		String tips = backend.area(Cards.class).card(smkh) == null ? "市民卡卡号不存在"
				: bikes.has(smkh) ? "该卡已开通自行车功能" : "";
		return new JSONObject().put("rescode", tips.isEmpty() ? "1" : "0").put("tips", tips).toString();
	}

	/**
	 * {pwd (upper-case MD5), appjyddh}: pays an unpaid deposit order from its user's online account:
	 * "1"; "2" with rescodexx and resMsg: "3005" no such unpaid deposit, "3003" no pay password set,
	 * "3002" wrong password, "3004" balance too low.
	 */
	public String OnlineCardDeposit(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		String ddh = q.optString("appjyddh");
		JSONObject o = backend.area(Accounts.class).order(ddh);
		JSONObject account = o == null ? null : backend.area(Accounts.class).account(o.getString("uuid"));
		String xx = account == null || !o.getString("ordertype").equals("01") || !o.getString("zfzt").equals("0") ? "3005"
				: account.getString("zfmm").isEmpty() ? "3003" : !account.getString("zfmm").equalsIgnoreCase(q.optString("pwd"))
						? "3002" : account.getLong("balance") < fen(o.getString("sjkkje")) ? "3004" : "";
		if (!xx.isEmpty()) {
			String text = xx.equals("3005") ? "订单不存在或已支付" : xx.equals("3003") ? "未设置支付密码，请先设置"
					: xx.equals("3002") ? "支付密码错误" : "账户余额不足";
			return new JSONObject().put("rescode", "2").put("rescodexx", xx).put("resMsg", text).toString();
		}
		account.put("balance", account.getLong("balance") - fen(o.getString("sjkkje")));
		o.put("zfzt", "1");
		paid.add(ddh);
		return reply("1");
	}

	/**
	 * {prefix, smkh, zjbkh (padded), randomData (the card's, hex), uid, uuid, appjyddh, zfje (fen),
	 * ywlx}: for the user's paid deposit of this card, "1" with mac2 (2 bytes, then the external
	 * authentication's 8) and resstr (the command writing the bike record: "09", the date, the
	 * deposit in fen); "2" when the order is not paid for this card or the card is open already,
	 * "0" no such order.
	 */
	public String openBike(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		String smkh = q.optString("smkh").trim(), zjbkh = q.optString("zjbkh").trim();
		JSONObject o = backend.area(Accounts.class).order(q.optString("appjyddh"));
		if (o == null || !o.getString("uuid").equals(q.optString("uuid"))) {
			return reply("0");
		}
		if (!o.getString("ordertype").equals("01") || !o.getString("zfzt").equals("1") || !o.getString("zjbkh").equals(zjbkh) || !o.getString("kh").equals(smkh)
				|| fen(o.getString("zfje")) != Long.parseLong(q.optString("zfje")) || bikes.has(smkh)) {
			return reply("2");
		}
		byte[] random = HEX.parseHex(q.optString("randomData"));
		String record = "09" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)
				+ String.format("%08X", fen(o.getString("zfje")));
		byte[] signed = HEX.parseHex("04D69900" + record);
		String resstr = "04D69900" + String.format("%02X", record.length() / 2 + 4) + record
				+ HEX.formatHex(SmartCard.mac(random, signed), 0, 4);
		writing.put(o.getString("appjyddh"), new JSONObject().put("smkh", smkh).put("zjbkh", zjbkh));
		return new JSONObject().put("rescode", "1").put("mac2", "0000" + HEX.formatHex(SmartCard.mac(random, HEX.parseHex(zjbkh))))
				.put("resstr", resstr).toString();
	}

	/** {appjyddh, uuid}: the card written for this order has its bike function open: "1"; "0" no such write. */
	public String confirmWriteCardSuccess(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		JSONObject o = backend.area(Accounts.class).order(q.optString("appjyddh"));
		JSONObject w = writing.remove(q.optString("appjyddh"));
		if (w == null || !o.getString("uuid").equals(q.optString("uuid"))) {
			return reply("0");
		}
		bikes.put(w.getString("smkh"), new JSONObject().put("zjbkh", w.getString("zjbkh")).put("appjyddh", o.getString("appjyddh")));
		o.put("zfzt", "2");
		return reply("1");
	}

	/** {idcard, uuid, ticket, diff}: the user's bound cards with zt "01" and openlibflag ("1" open); "4" session not valid. */
	public String getBindCardListAndLibraryOpenFlag(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		JSONObject u = backend.area(Users.class).session(q.optString("uuid"), q.optString("ticket"));
		if (u == null) {
			return reply("4");
		}
		JSONArray list = new JSONArray();
		for (String smkh : backend.area(Cards.class).bound(u.getString("sfzh"))) {
			list.put(new JSONObject().put("smkh", smkh).put("zt", "01").put("openlibflag", readers.has(smkh) ? "1" : "0"));
		}
		return new JSONObject().put("rescode", "1").put("cardList", list.toString()).toString();
	}

	/**
	 * {smkh, ywlx "06", sqrq, sjhm}: opens the library function: "1" with xnzh, the virtual account
	 * (the library password is the last six of the holder's ID number); "6" with msg when it is open
	 * already, "2" with msg when the holder is under 16, "0" no such card.
	 */
	public String openLibrary(String[] a) throws Exception {
		String smkh = new JSONObject(a[0]).optString("smkh");
		JSONObject c = backend.area(Cards.class).card(smkh);
		if (c == null) {
			return reply("0");
		}
		String zjhm = c.getString("zjhm");
		if (readers.has(smkh)) {
			return new JSONObject().put("rescode", "6").put("msg", "该卡已开通图书馆功能").toString();
		}
		if (LocalDate.parse(zjhm.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE).plusYears(16).isAfter(LocalDate.now())) {
			return new JSONObject().put("rescode", "2").put("msg", "持卡人未满16周岁，不能开通图书馆功能").toString();
		}
		String xnzh = "TS" + smkh.substring(8);
		readers.put(smkh, new JSONObject().put("pwd", zjhm.substring(12)).put("RName", c.getString("xm")).put("QMount", "0")
				.put("PreBook", "0").put("books", new JSONArray()));
		return new JSONObject().put("rescode", "1").put("xnzh", xnzh).toString();
	}

	/** card number, library password: the reader and the books on loan; "{}" for a wrong password or no reader. */
	public String borrowInfo(String[] a) throws Exception {
		JSONObject r = readers.optJSONObject(a[0]);
		if (r == null || !r.getString("pwd").equals(a[1])) {
			return "{}";
		}
		JSONObject reader = new JSONObject().put("RName", r.getString("RName")).put("QMount", r.getString("QMount"))
				.put("BorrowCurrentCount", String.valueOf(r.getJSONArray("books").length())).put("PreBook", r.getString("PreBook"));
		return new JSONObject().put("ReaderInfo", reader).put("bookInfoList", r.getJSONArray("books").toString()).toString();
	}
}

/*
 * Replacement backend: housing-fund accounts per ID-card number (account, monthly entries, the
 * fund password, a loan with its repayments), the takings of restaurants and taxis paid by card,
 * and the drivers' withdrawable balances with their withdrawals. Amounts are in yuan. The fund
 * dates of the seed are moved on by as many years as have passed since its "year", so the current
 * year always has its entries.
 */
package backend;

import static backend.Backend.reply;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Funds {
	private final Backend backend;
	private final JSONObject funds;
	private final JSONObject restaurants;
	private final JSONObject taxis;
	private final JSONObject withdraw;

	public Funds(Backend backend) throws Exception {
		this.backend = backend;
		JSONObject seed = backend.seed("funds");
		funds = seed.getJSONObject("funds");
		restaurants = seed.getJSONObject("restaurants");
		taxis = seed.getJSONObject("taxis");
		withdraw = seed.getJSONObject("withdraw");
		shiftYears(funds, Calendar.getInstance().get(Calendar.YEAR) - seed.getInt("year"));
	}

	private static void shiftYears(Object o, int years) throws Exception {
		if (o instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) o).length(); i++) {
				shiftYears(((JSONArray) o).get(i), years);
			}
		} else if (o instanceof JSONObject) {
			JSONObject j = (JSONObject) o;
			for (Iterator<String> it = j.keys(); it.hasNext();) {
				String k = it.next();
				String v = j.optString(k);
				if (v.matches("\\d{4}-\\d{2}(-\\d{2})?")) {
					j.put(k, (Integer.parseInt(v.substring(0, 4)) + years) + v.substring(4));
				} else {
					shiftYears(j.get(k), years);
				}
			}
		}
	}

	/**
	 * The fund account of zjhm when the name matches and, for a typed query (yz "1"), the fund
	 * password too; a query from a logged-in user (yz "0") carries no password. Otherwise the code:
	 * "3" no account, "6" name mismatch, "4" wrong password, "0" bad request.
	 */
	private Object fund(String zjhm, String mm, String yz, String name) throws Exception {
		JSONObject f = funds.optJSONObject(zjhm);
		if (f == null) {
			return "3";
		}
		if (!f.getString("name").equals(name)) {
			return "6";
		}
		if (!yz.equals("0") && !yz.equals("1")) {
			return "0";
		}
		return yz.equals("1") && !f.getString("password").equals(mm) ? "4" : f;
	}

	/** The rows of a list whose date field lies in the year nf. */
	private static JSONArray ofYear(JSONArray rows, String field, String nf) throws Exception {
		JSONArray a = new JSONArray();
		for (int i = 0; rows != null && i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString(field).startsWith(nf + "-")) {
				a.put(rows.getJSONObject(i));
			}
		}
		return a;
	}

	/** ID number, fund password, yz, name: "1" and the account, or 0/3/4/6. */
	public String queryGjjInfoByName(String[] a) throws Exception {
		Object f = fund(a[0], a[1], a[2], a[3]);
		if (f instanceof String) {
			return reply((String) f);
		}
		JSONObject reply = new JSONObject(((JSONObject) f).getJSONObject("account").toString());
		return reply.put("rescode", "1").put("spname", a[3]).put("spidno", a[0]).toString();
	}

	/** ID number, fund password, year, yz, name: "1" and the year's entries, or 0/3/4/6. */
	public String queryGjjListByName(String[] a) throws Exception {
		Object f = fund(a[0], a[1], a[3], a[4]);
		if (f instanceof String) {
			return reply((String) f);
		}
		JSONArray rows = ofYear(((JSONObject) f).getJSONArray("entries"), "hjny", a[2]);
		return new JSONObject().put("rescode", "1").put("dataList", rows.toString()).toString();
	}

	/** ID number, fund password, yz, name: "1" and the loan, "5" no loan, or 0/3/4/6. */
	public String queryLoadInfoByName(String[] a) throws Exception {
		Object f = fund(a[0], a[1], a[2], a[3]);
		if (f instanceof String) {
			return reply((String) f);
		}
		JSONObject loan = ((JSONObject) f).optJSONObject("loan");
		if (loan == null) {
			return reply("5");
		}
		JSONObject reply = new JSONObject(loan.toString());
		reply.remove("repayments");
		return reply.put("rescode", "1").toString();
	}

	/** ID number, fund password, year, yz, name: "1" and the year's repayments, "5" no loan, or 0/3/4/6. */
	public String queryLoanListByName(String[] a) throws Exception {
		Object f = fund(a[0], a[1], a[3], a[4]);
		if (f instanceof String) {
			return reply((String) f);
		}
		JSONObject loan = ((JSONObject) f).optJSONObject("loan");
		if (loan == null) {
			return reply("5");
		}
		JSONArray rows = ofYear(loan.getJSONArray("repayments"), "hkrq", a[2]);
		return new JSONObject().put("rescode", "1").put("dataList", rows.toString()).toString();
	}

	/**
	 * The takings of sfzh from qsrq to jzrq (yyyy-MM-dd, both included), newest first, when uuid
	 * and ticket are the session of that same user; null with the code in reply otherwise: "4" not
	 * logged in, "2" no takings account of this kind for this user.
	 */
	private List<JSONObject> takings(JSONObject kind, String sfzh, String qsrq, String jzrq, String uuid,
			String ticket, JSONObject reply) throws Exception {
		JSONObject u = backend.area(Users.class).session(uuid, ticket);
		if (u == null) {
			reply.put("rescode", "4");
			return null;
		}
		JSONArray all = kind.optJSONArray(sfzh);
		if (all == null || !u.getString("sfzh").equals(sfzh)) {
			reply.put("rescode", "2");
			return null;
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject t = all.getJSONObject(i);
			if (t.getString("jyrq").compareTo(qsrq) >= 0 && t.getString("jyrq").compareTo(jzrq) <= 0) {
				list.add(t);
			}
		}
		list.sort((x, y) -> (y.optString("jyrq") + y.optString("jysj")).compareTo(x.optString("jyrq") + x.optString("jysj")));
		reply.put("rescode", "1");
		return list;
	}

	private static BigDecimal sum(List<JSONObject> rows, String field) throws Exception {
		BigDecimal s = BigDecimal.ZERO;
		for (JSONObject r : rows) {
			s = s.add(new BigDecimal(r.getString(field)));
		}
		return s;
	}

	/** One page (pageIndex from 1) of the rows, as the text of a JSON array. */
	private static String page(List<?> rows, String pageIndex, String pageSize) {
		int size = Integer.parseInt(pageSize);
		int from = Math.min(rows.size(), (Integer.parseInt(pageIndex) - 1) * size);
		return new JSONArray(rows.subList(from, Math.min(rows.size(), from + size))).toString();
	}

	/** sfzh, from, to, uuid, ticket, pageIndex, pageSize, "01": count, sum, totalSize and one page. */
	private String jyjl(JSONObject kind, String[] a) throws Exception {
		JSONObject reply = new JSONObject();
		List<JSONObject> rows = takings(kind, a[0], a[1], a[2], a[3], a[4], reply);
		if (rows != null) {
			reply.put("count", String.valueOf(rows.size())).put("sum", sum(rows, "jyje").toPlainString())
					.put("totalSize", String.valueOf(rows.size())).put("dataList", page(rows, a[5], a[6]));
		}
		return reply.toString();
	}

	/** A restaurant's card takings in a period (see jyjl). */
	public String getCardCtJyjl(String[] a) throws Exception {
		return jyjl(restaurants, a);
	}

	/** A taxi's card takings in a period (see jyjl). */
	public String getCardQcsjJyjl(String[] a) throws Exception {
		return jyjl(taxis, a);
	}

	/** sfzh, from, to, uuid, ticket, "01": the restaurant's takings in the period as "ye". */
	public String getCardCtYe(String[] a) throws Exception {
		JSONObject reply = new JSONObject();
		List<JSONObject> rows = takings(restaurants, a[0], a[1], a[2], a[3], a[4], reply);
		return rows == null ? reply.toString() : reply.put("ye", sum(rows, "jyje").toPlainString()).toString();
	}

	/** sfzh, from, to, uuid, ticket, "01": the taxi's takings in the period as "JYJE". */
	public String getCardQcsjYe(String[] a) throws Exception {
		JSONObject reply = new JSONObject();
		List<JSONObject> rows = takings(taxis, a[0], a[1], a[2], a[3], a[4], reply);
		return rows == null ? reply.toString() : reply.put("JYJE", sum(rows, "jyje").toPlainString()).toString();
	}

	/**
	 * The withdrawal account with this customer code (khdm) or of this ID number, when it is the
	 * session user's; otherwise null and the code: "4" not logged in, "1001" someone else's, "3" none.
	 */
	private JSONObject account(String khdm, String sfzh, String uuid, String ticket, String[] code) throws Exception {
		JSONObject u = backend.area(Users.class).session(uuid, ticket);
		code[0] = "4";
		if (u == null) {
			return null;
		}
		for (Iterator<String> it = withdraw.keys(); it.hasNext();) {
			String id = it.next();
			if (id.equals(sfzh) || withdraw.getJSONObject(id).getString("khdm").equals(khdm)) {
				code[0] = "1001";
				return id.equals(u.getString("sfzh")) ? withdraw.getJSONObject(id) : null;
			}
		}
		code[0] = "3";
		return null;
	}

	/** Items of "returnJson" (a string holding a JSON array) closed by the status item, or the bare code. */
	private static String returnJson(JSONArray items, JSONObject status, String code) throws Exception {
		if (status == null) {
			return reply(code);
		}
		return new JSONObject().put("returnJson", items.put(status.put("rescode", "0000")).toString()).toString();
	}

	/** "001", sfzh, uuid, ticket, "01": the balance, the sum withdrawn and the bank card. */
	public String GetAccountBalance(String[] a) throws Exception {
		String[] code = new String[1];
		JSONObject acc = account(null, a[1], a[2], a[3], code);
		JSONObject status = null;
		if (acc != null) {
			JSONArray history = acc.getJSONArray("history");
			BigDecimal withdrawn = BigDecimal.ZERO;
			for (int i = 0; i < history.length(); i++) {
				withdrawn = withdrawn.add(new BigDecimal(history.getJSONObject(i).getString("txje")));
			}
			status = new JSONObject().put("khdm", acc.getString("khdm")).put("yhkh", acc.getString("yhkh"))
					.put("ye", acc.getString("ye")).put("ytxje", withdrawn.toPlainString());
		}
		return returnJson(new JSONArray(), status, code[0]);
	}

	/**
	 * "003", khdm, from, to (yyyy-MM-dd, "to" excluded), pageIndex, pageSize, "1", uuid, ticket,
	 * "01": one page of the withdrawals, newest first; "3" when there are none.
	 */
	public String SelectCashFlow(String[] a) throws Exception {
		String[] code = new String[1];
		JSONObject acc = account(a[1], null, a[7], a[8], code);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray history = acc == null ? new JSONArray() : acc.getJSONArray("history");
		for (int i = 0; i < history.length(); i++) {
			String day = history.getJSONObject(i).getString("txsj").substring(0, 10);
			if (day.compareTo(a[2]) >= 0 && day.compareTo(a[3]) < 0) {
				rows.add(history.getJSONObject(i));
			}
		}
		if (acc != null && rows.isEmpty()) {
			return reply("3");
		}
		JSONObject status = acc == null ? null : new JSONObject().put("sum", String.valueOf(rows.size()));
		return returnJson(new JSONArray(page(rows, a[4], a[5])), status, code[0]);
	}

	/**
	 * "002", khdm, bank card, uuid, ticket, "", "", amount, pay password (upper-case MD5), "01":
	 * takes the amount off the balance into the history; "3002" wrong pay password, "0" an amount
	 * that is not above zero and within the balance, or not the account's bank card.
	 */
	public String GetWithdrawCash(String[] a) throws Exception {
		String[] code = new String[1];
		JSONObject acc = account(a[1], null, a[3], a[4], code);
		if (acc == null) {
			return reply(code[0]);
		}
		if (!backend.area(Accounts.class).account(a[3]).getString("zfmm").equalsIgnoreCase(a[8])) {
			return reply("3002");
		}
		BigDecimal je;
		try {
			je = new BigDecimal(a[7]);
		} catch (NumberFormatException e) {
			return reply("0");
		}
		BigDecimal ye = new BigDecimal(acc.getString("ye"));
		if (je.signum() <= 0 || je.compareTo(ye) > 0 || !acc.getString("yhkh").equals(a[2])) {
			return reply("0");
		}
		acc.put("ye", ye.subtract(je).toPlainString());
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		JSONArray history = acc.getJSONArray("history");
		for (int i = history.length(); i > 0; i--) {
			history.put(i, history.get(i - 1));
		}
		history.put(0, new JSONObject().put("txsj", now).put("txje", je.toPlainString()));
		return returnJson(new JSONArray(), new JSONObject(), null);
	}
}

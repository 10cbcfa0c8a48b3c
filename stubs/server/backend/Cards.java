/*
 * Replacement backend: the citizen cards (number, holder's ID-card number, service password as
 * MD5, wallet balances in fen: "1" 住建部, "2" 交通部), the cards each user has bound, and the
 * cards' records (records.json): transactions by wallet, type ("02" top-up, "06" purchase),
 * industry ("00" bus, "02" taxi) and date, and public-bike borrows and returns. Seeded dates are
 * days before today.
 */
package backend;

import static backend.Backend.reply;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Cards {
	private final Backend backend;
	private final JSONArray cards;
	private final JSONObject bindings;
	/** newest first; jyrq is the date, jyje in fen */
	private final List<JSONObject> transactions = new ArrayList<JSONObject>();
	private final List<JSONObject> bikes = new ArrayList<JSONObject>();

	public Cards(Backend backend) throws Exception {
		this.backend = backend;
		JSONObject seed = backend.seed("cards");
		cards = seed.getJSONArray("cards");
		bindings = seed.getJSONObject("bindings");
		JSONObject records = backend.seed("records");
		load(records.getJSONArray("transactions"), transactions);
		load(records.getJSONArray("bikes"), bikes);
	}

	private static void load(JSONArray seed, List<JSONObject> into) throws Exception {
		for (int i = 0; i < seed.length(); i++) {
			JSONObject r = seed.getJSONObject(i);
			into.add(r.put("jyrq", LocalDate.now().minusDays(r.getInt("ago")).toString()));
		}
		Collections.sort(into, (x, y) -> (y.optString("jyrq") + y.optString("jysj") + y.optString("time"))
				.compareTo(x.optString("jyrq") + x.optString("jysj") + x.optString("time")));
	}

	/** The card with this number, or null. */
	public JSONObject card(String smkh) throws Exception {
		for (int i = 0; i < cards.length(); i++) {
			if (cards.getJSONObject(i).getString("smkh").equals(smkh)) {
				return cards.getJSONObject(i);
			}
		}
		return null;
	}

	/** The numbers of the cards bound by the user with this ID-card number, in binding order. */
	public List<String> bound(String sfzh) throws Exception {
		List<String> list = new ArrayList<String>();
		JSONArray a = bindings.optJSONArray(sfzh);
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(a.getString(i));
		}
		return list;
	}

	/** Binds (true) or unbinds (false) a card for a user. */
	public void bind(String sfzh, String smkh, boolean on) throws Exception {
		List<String> list = bound(sfzh);
		list.remove(smkh);
		if (on) {
			list.add(smkh);
		}
		bindings.put(sfzh, new JSONArray(list));
	}

	/** ID-card number, uuid, ticket, "01": the user's bound cards, "4" when the session is not valid. */
	public String getBindCardList(String[] a) throws Exception {
		JSONObject u = backend.area(Users.class).session(a[1], a[2]);
		if (u == null) {
			return reply("4");
		}
		JSONArray list = new JSONArray();
		for (String smkh : bound(u.getString("sfzh"))) {
			list.put(new JSONObject().put("smkh", smkh));
		}
		return new JSONObject().put("rescode", "1").put("cardList", list.toString()).toString();
	}

	/** null when the session is valid and the card is the user's, else the reply: "4" session not valid, "0" not the user's card. */
	private String refused(String smkh, String uuid, String ticket) throws Exception {
		JSONObject u = backend.area(Users.class).session(uuid, ticket);
		return u == null ? reply("4") : bound(u.getString("sfzh")).contains(smkh) ? null : reply("0");
	}

	/** card number: "1" the card exists, "3" no such card. */
	public String checkCardExist(String[] a) throws Exception {
		return reply(card(a[0]) != null ? "1" : "3");
	}

	/** card number, ID number: "1" the holder's, "2" another's, "0" no such card. */
	public String checkSfzh(String[] a) throws Exception {
		JSONObject c = card(a[0]);
		return reply(c == null ? "0" : c.getString("zjhm").equalsIgnoreCase(a[1]) ? "1" : "2");
	}

	/** card number, MD5 of the service password: "1" right, "2" wrong, "0" no such card. */
	public String checkSPwd(String[] a) throws Exception {
		JSONObject c = card(a[0]);
		return reply(c == null ? "0" : c.getString("fwmm").equalsIgnoreCase(a[1]) ? "1" : "2");
	}

	/** card number: the balance of each wallet in yuan, "2" no such card. */
	public String getCardAccountYe(String[] a) throws Exception {
		JSONObject c = card(a[0]);
		if (c == null) {
			return reply("2");
		}
		JSONArray list = new JSONArray();
		for (String qb : new String[] { "1", "2" }) {
			list.put(new JSONObject().put("qbmc", qb.equals("1") ? "住建部" : "交通部")
					.put("ye", yuan(c.getJSONObject("wallets").getInt(qb))));
		}
		return new JSONObject().put("rescode", "1").put("yeList", list.toString()).toString();
	}

	/** card number, uuid, ticket, "01": as getCardAccountYe for a card of the user's (see refused). */
	public String getGrzxCardAccountYe(String[] a) throws Exception {
		String no = refused(a[0], a[1], a[2]);
		return no != null ? no : getCardAccountYe(a);
	}

	/** card number, type, from, to (yyyy-MM-dd), pageIndex, pageSize: a page of the card's transactions. */
	public String getConsumeDetailInfo(String[] a) throws Exception {
		if (card(a[0]) == null) {
			return reply("0");
		}
		return page(transactions(a[0], a[1], null, a[2], a[3]), a[4], a[5], "jyje", "jyrq", "jysj", "jylx", "csmc", "khjc");
	}

	/** as getConsumeDetailInfo, then uuid, ticket, "01": only a card of the user's (see refused). */
	public String getgrzxConsumeDetailInfo(String[] a) throws Exception {
		String no = refused(a[0], a[6], a[7]);
		return no != null ? no : getConsumeDetailInfo(a);
	}

	/** card number, type, industry ("00" bus, "02" taxi), pageIndex, pageSize: a page of rides. */
	public String getConsumeByType(String[] a) throws Exception {
		if (card(a[0]) == null) {
			return reply("0");
		}
		return page(transactions(a[0], a[1], a[2], "", "9"), a[3], a[4], "jyje", "jyrq", "jysj");
	}

	/** The card's transactions of this type and industry (null: any), dated from..to. */
	private List<JSONObject> transactions(String smkh, String jylx, String hydm, String from, String to) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject t : transactions) {
			String d = t.optString("jyrq");
			if (t.optString("smkh").equals(smkh) && t.optString("jylx").equals(jylx)
					&& (hydm == null || t.optString("hydm").equals(hydm)) && d.compareTo(from) >= 0 && d.compareTo(to) <= 0) {
				rows.add(t);
			}
		}
		return rows;
	}

	/** card number, from, to, pageIndex, pageSize: a page of bike borrows (qtxx2 "") and returns (the station); "2" the card has none. */
	public String BikeInfo(String[] a) throws Exception {
		if (card(a[0]) == null) {
			return reply("0");
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		boolean any = false;
		for (JSONObject b : bikes) {
			if (b.getString("smkh").equals(a[0])) {
				any = true;
				if (b.getString("jyrq").compareTo(a[1]) >= 0 && b.getString("jyrq").compareTo(a[2]) <= 0) {
					rows.add(new JSONObject(b.toString()).put("jyrq", b.getString("jyrq") + " " + b.getString("time")));
				}
			}
		}
		return any ? page(rows, a[3], a[4], "jyje", "jyrq", "qtxx2") : reply("2");
	}

	/** One page (pageIndex from 1) of the rows with the given keys, amounts in yuan. */
	private static String page(List<JSONObject> rows, String pageIndex, String pageSize, String... keys) throws Exception {
		int size = Integer.parseInt(pageSize);
		int from = (Integer.parseInt(pageIndex) - 1) * size;
		JSONArray list = new JSONArray();
		for (int i = Math.max(from, 0); i < rows.size() && i < from + size; i++) {
			JSONObject row = new JSONObject();
			for (String k : keys) {
				row.put(k, k.equals("jyje") ? yuan(rows.get(i).getInt(k)) : rows.get(i).getString(k));
			}
			list.put(row);
		}
		return new JSONObject().put("rescode", "1").put("totalSize", String.valueOf(rows.size()))
				.put("dataList", list.toString()).toString();
	}

	private static String yuan(int fen) {
		return String.format("%d.%02d", fen / 100, fen % 100);
	}
}

/*
 * Replacement backend: the personal centre. The user's own data (nickname, mobile, ID-card
 * number), the login, pay and service passwords, binding and unbinding citizen cards (at most 3,
 * none unbound within 24 hours of binding) and bank cards, feedback, and logging out.
 */
package backend;

import static backend.Backend.reply;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Personal {
	/** Bdsmk shows at most three cards */
	static final int MAX_BOUND = 3;
	static final long DAY = 24 * 60 * 60 * 1000L;
	/** MD5 of 000000, the service password after a reset */
	static final String FWMM_RESET = "670b14728ad9902aecba32e22fa4f6bd";

	private final Backend backend;
	/** ID-card number -> [{yhkh, yhlx}] */
	private final JSONObject bankcards;
	private final JSONArray problems = new JSONArray();
	/** card number -> when it was bound here (cards of the seed were bound long ago) */
	private final Map<String, Long> boundAt = new HashMap<String, Long>();

	public Personal(Backend backend) throws Exception {
		this.backend = backend;
		bankcards = backend.seed("personal").getJSONObject("bankcards");
	}

	private Users users() {
		return backend.area(Users.class);
	}

	private Cards cards() {
		return backend.area(Cards.class);
	}

	/** The feedback received, oldest first. */
	public JSONArray problems() {
		return problems;
	}

	/** mobile, uuid, ticket, "01": the user's ID-card number, mobile and nickname. */
	public String getUserInfoapp(String[] a) throws Exception {
		JSONObject u = users().session(a[1], a[2]);
		if (u == null) {
			return reply("4");
		}
		return new JSONObject().put("rescode", "1").put("sfzh", u.getString("sfzh")).put("sjhm", u.getString("sjhm"))
				.put("yhxm", u.getString("yhxm")).toString();
	}

	/**
	 * ID-card number, mobile, URL-encoded nickname, uuid, ticket, "01": changes the nickname and
	 * the mobile (its SMS code checked just before). "2" the mobile is another user's, "3" the ID
	 * number is not the user's.
	 */
	public String updateUserInfo(String[] a) throws Exception {
		JSONObject u = users().session(a[3], a[4]);
		if (u == null) {
			return reply("4");
		}
		if (!users().takeVerified(a[1])) {
			return reply("0");
		}
		if (!a[0].equals(u.getString("sfzh"))) {
			return reply("3");
		}
		return reply(update(u, a));
	}

	/** The same for a user without an ID number, who gives one: "2" it is another user's. */
	public String updateUserInfoapp(String[] a) throws Exception {
		JSONObject u = users().session(a[3], a[4]);
		if (u == null) {
			return reply("4");
		}
		if (!users().takeVerified(a[1])) {
			return reply("0");
		}
		if (!u.getString("sfzh").isEmpty() || a[0].isEmpty()) {
			return reply("3");
		}
		JSONObject other = users().user(a[0]);
		if (other != null && other != u) {
			return reply("2");
		}
		String code = update(u, a);
		if (code.equals("1")) {
			u.put("sfzh", a[0]).put("wsbz", "1");
		}
		// another user's mobile: here a plain failure
		return reply(code.equals("2") ? "3" : code);
	}

	private String update(JSONObject u, String[] a) throws Exception {
		JSONObject other = users().user(a[1]);
		if (other != null && other != u) {
			return "2";
		}
		// the online account stays with the user when the mobile changes
		backend.area(Accounts.class).account(u.getString("uuid"));
		u.put("sjhm", a[1]).put("yhxm", URLDecoder.decode(a[2], "UTF-8"));
		return "1";
	}

	/** ID-card number, MD5 old, MD5 new, uuid, ticket, "01": after an SMS code; "2" wrong old password. */
	public String updateUserPwd(String[] a) throws Exception {
		JSONObject u = users().session(a[3], a[4]);
		if (u == null) {
			return reply("4");
		}
		if (!users().takeVerified(u.getString("sjhm"))) {
			return reply("0");
		}
		if (!u.getString("pwd").equalsIgnoreCase(a[1])) {
			return reply("2");
		}
		u.put("pwd", a[2].toLowerCase());
		return reply("1");
	}

	/**
	 * {uuid, oldPWD, newPWD} (upper-case MD5): the N.account pay password, after an SMS code ("2"
	 * when none was checked); rescodexx "0000" changed, "3001" no account, "3002" wrong old one.
	 */
	public String changePWD(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		JSONObject account = backend.area(Accounts.class).account(q.optString("uuid"));
		if (account != null && !users().takeVerified(users().byUuid(q.getString("uuid")).getString("sjhm"))) {
			return reply("2");
		}
		String code = "0000", msg = "支付密码修改成功";
		if (account == null) {
			code = "3001";
			msg = "账户不存在";
		} else if (!account.getString("zfmm").equalsIgnoreCase(q.getString("oldPWD"))) {
			code = "3002";
			msg = "原支付密码错误";
		} else {
			account.put("zfmm", q.getString("newPWD").toUpperCase());
		}
		return new JSONObject().put("rescode", "1")
				.put("rescodexx", new JSONObject().put("rescode", code).put("xymts", msg).toString()).toString();
	}

	/** The cards the user holds and has bound: they share the service password. */
	private JSONArray ownCards(JSONObject u) throws Exception {
		JSONArray own = new JSONArray();
		for (String smkh : cards().bound(u.getString("sfzh"))) {
			JSONObject c = cards().card(smkh);
			if (c != null && c.getString("zjhm").equals(u.getString("sfzh"))) {
				own.put(c);
			}
		}
		return own;
	}

	/** ID-card number, MD5 old, MD5 new, uuid, ticket, "01": "2" wrong old password, "0" no card. */
	public String updateServicePwd(String[] a) throws Exception {
		JSONObject u = users().session(a[3], a[4]);
		if (u == null) {
			return reply("4");
		}
		JSONArray own = ownCards(u);
		if (own.length() == 0) {
			return reply("0");
		}
		for (int i = 0; i < own.length(); i++) {
			if (!own.getJSONObject(i).getString("fwmm").equalsIgnoreCase(a[1])) {
				return reply("2");
			}
		}
		for (int i = 0; i < own.length(); i++) {
			own.getJSONObject(i).put("fwmm", a[2].toLowerCase());
		}
		return reply("1");
	}

	/** ID-card number, MD5 login password, uuid, ticket, "01": service password back to 000000; "2" they do not match. */
	public String resetServicePwd(String[] a) throws Exception {
		JSONObject u = users().session(a[2], a[3]);
		if (u == null) {
			return reply("4");
		}
		if (!a[0].equals(u.getString("sfzh")) || !u.getString("pwd").equalsIgnoreCase(a[1])) {
			return reply("2");
		}
		JSONArray own = ownCards(u);
		for (int i = 0; i < own.length(); i++) {
			own.getJSONObject(i).put("fwmm", FWMM_RESET);
		}
		return reply(own.length() == 0 ? "0" : "1");
	}

	/** ID-card number, uuid, ticket, "01": "1" one more card may be bound, "2" the limit is reached. */
	public String canBind(String[] a) throws Exception {
		JSONObject u = users().session(a[1], a[2]);
		if (u == null) {
			return reply("4");
		}
		if (u.getString("sfzh").isEmpty()) {
			return reply("0");
		}
		return reply(cards().bound(u.getString("sfzh")).size() < MAX_BOUND ? "1" : "2");
	}

	/**
	 * ID-card number, card number, the holder's ID number, uuid, ticket, "01": "2" bound already
	 * (by this user or its holder), "5" no such card, "6" the ID number is not the holder's.
	 */
	public String bindCard(String[] a) throws Exception {
		JSONObject u = users().session(a[3], a[4]);
		if (u == null) {
			return reply("4");
		}
		JSONObject card = cards().card(a[1]);
		if (card == null) {
			return reply("5");
		}
		if (!card.getString("zjhm").equalsIgnoreCase(a[2])) {
			return reply("6");
		}
		String sfzh = u.getString("sfzh");
		if (cards().bound(sfzh).contains(a[1]) || cards().bound(card.getString("zjhm")).contains(a[1])) {
			return reply("2");
		}
		if (sfzh.isEmpty() || cards().bound(sfzh).size() >= MAX_BOUND) {
			return reply("0");
		}
		cards().bind(sfzh, a[1], true);
		boundAt.put(a[1], System.currentTimeMillis());
		return reply("1");
	}

	/** Whether the user may unbind the card now: "0" not the user's, "2" bound within 24 hours. */
	private String disbindable(JSONObject u, String smkh) throws Exception {
		if (!cards().bound(u.getString("sfzh")).contains(smkh)) {
			return "0";
		}
		Long at = boundAt.get(smkh);
		return at != null && System.currentTimeMillis() - at < DAY ? "2" : "1";
	}

	/** card number, uuid, ticket, "01" */
	public String canDisbind(String[] a) throws Exception {
		JSONObject u = users().session(a[1], a[2]);
		return reply(u == null ? "4" : disbindable(u, a[0]));
	}

	/** card number, ID-card number, uuid, ticket, "01" */
	public String disBindCard(String[] a) throws Exception {
		JSONObject u = users().session(a[2], a[3]);
		if (u == null) {
			return reply("4");
		}
		if (!disbindable(u, a[0]).equals("1")) {
			return reply("0");
		}
		cards().bind(u.getString("sfzh"), a[0], false);
		return reply("1");
	}

	/** {cardKind:"01", idcard, uuid, ticket, diff}: the bank cards bound to the N.account; "10" another kind. */
	public String getBindExpandCardList(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		JSONObject u = users().session(q.optString("uuid"), q.optString("ticket"));
		if (u == null) {
			return reply("4");
		}
		if (!q.optString("cardKind").equals("01")) {
			return reply("10");
		}
		JSONArray list = bankcards.optJSONArray(u.getString("sfzh"));
		return new JSONObject().put("rescode", "1").put("bankCardList", list == null ? "[]" : list.toString())
				.toString();
	}

	/** {cardKind, idcard, kh, uuid, ticket, diff}: unbinds a bank card, "0" when it is not bound. */
	public String disBindExpandCard(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		JSONObject u = users().session(q.optString("uuid"), q.optString("ticket"));
		if (u == null) {
			return reply("4");
		}
		JSONArray list = bankcards.optJSONArray(u.getString("sfzh"));
		for (int i = 0; list != null && i < list.length(); i++) {
			if (list.getJSONObject(i).getString("yhkh").equals(q.optString("kh"))) {
				list.remove(i);
				return reply("1");
			}
		}
		return reply("0");
	}

	/** {cardid, content, name, sex, tel, clientflag}: keeps the feedback; "0" without name, phone or text. */
	public String subProblematic(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		if (q.optString("name").isEmpty() || q.optString("tel").isEmpty() || q.optString("content").trim().isEmpty()) {
			return reply("0");
		}
		problems.put(q);
		return reply("1");
	}

	/** uuid, ticket, "01", "01": ends the session (its ticket is no longer valid); "2" when it was not valid. */
	public String loginOut(String[] a) throws Exception {
		JSONObject u = users().session(a[0], a[1]);
		if (u == null) {
			return reply("2");
		}
		users().logout(u.getString("uuid"));
		return reply("1");
	}
}

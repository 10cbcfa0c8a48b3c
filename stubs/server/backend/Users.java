/*
 * Replacement backend: users and their sessions. A user logs in by ID-card number or mobile with
 * the MD5 of the password; each login gives the user a new ticket, so an older ticket of the same
 * user is "logged in elsewhere". Quick login, registration and password reset carry only the mobile:
 * they go through only right after that mobile's SMS code was checked right. Push messages are kept
 * per ID-card number.
 */
package backend;

import static backend.Backend.reply;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Users {
	private final JSONArray users;
	private final JSONArray pushes;
	/** uuid -> the ticket of the user's newest login */
	private final Map<String, String> tickets = new HashMap<String, String>();
	/** mobile -> {code, expires (ms)} of the last SMS code sent */
	private final JSONObject codes;
	/** mobiles whose last SMS code was checked right and not used yet */
	private final Set<String> verified = new HashSet<String>();
	private final Random random = new Random();

	public Users(Backend backend) throws Exception {
		JSONObject seed = backend.seed("users");
		users = seed.getJSONArray("users");
		pushes = seed.getJSONArray("pushes");
		codes = seed.getJSONObject("codes");
		for (int i = 0; i < users.length(); i++) {
			users.getJSONObject(i).put("uuid", "U" + (1000 + i));
		}
	}

	/** The user with this ID-card number or mobile, or null. */
	public JSONObject user(String idOrPhone) throws Exception {
		for (int i = 0; idOrPhone != null && !idOrPhone.isEmpty() && i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			if (idOrPhone.equals(u.getString("sfzh")) || idOrPhone.equals(u.getString("sjhm"))) {
				return u;
			}
		}
		return null;
	}

	/** The user with this uuid, or null. */
	public JSONObject byUuid(String uuid) throws Exception {
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("uuid").equals(uuid)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	/** The user whose newest login gave this uuid and ticket, or null when the session is not valid. */
	public JSONObject session(String uuid, String ticket) throws Exception {
		return ticket != null && ticket.equals(tickets.get(uuid)) ? byUuid(uuid) : null;
	}

	/** Logs the user in: a new ticket, and the reply fields that the login screens read. */
	JSONObject newSession(JSONObject u) throws Exception {
		String ticket = UUID.randomUUID().toString();
		tickets.put(u.getString("uuid"), ticket);
		return new JSONObject().put("rescode", u.getString("kind")).put("sfzh", u.getString("sfzh"))
				.put("sjhm", u.getString("sjhm")).put("yhxm", u.getString("yhxm")).put("uuid", u.getString("uuid"))
				.put("ticket", ticket).put("wsbz", u.getString("wsbz")).put("shbz", u.getString("shbz"))
				.put("txbz", u.getString("txbz"));
	}

	/** Ends the user's session: its ticket is no longer valid. */
	void logout(String uuid) {
		tickets.remove(uuid);
	}

	/** user (ID card or mobile), MD5 password, "01", MAC, "2": "1"/"4"/"5" logged in, "2" wrong password, "3" no such user. */
	public String loginapp(String[] a) throws Exception {
		JSONObject u = user(a[0]);
		if (u == null) {
			return reply("3");
		}
		if (!u.getString("pwd").equalsIgnoreCase(a[1])) {
			return reply("2");
		}
		return newSession(u).toString();
	}

	/** The older login screen's op: as loginapp. */
	public String login(String[] a) throws Exception {
		return loginapp(a);
	}

	/** mobile, "01", MAC, "2": as loginapp, once the mobile's SMS code was just checked right; "0" when it was not. */
	public String quickLoginapp(String[] a) throws Exception {
		if (!takeVerified(a[0])) {
			return reply("0");
		}
		JSONObject u = user(a[0]);
		return u == null ? reply("3") : newSession(u).toString();
	}

	/** mobile, MD5 password, createtime, "01": "1" registered (+sjhm), "4" mobile taken, "0" its SMS code was not checked. */
	public String registerapp(String[] a) throws Exception {
		return register(new String[] { "", a[0], a[1] });
	}

	/** ID card, mobile, MD5 password, ...: "1" registered (+sfzh, sjhm), "2" ID card taken, "4" mobile taken, "0" SMS code not checked. */
	public String register(String[] a) throws Exception {
		String code = user(a[0]) != null ? "2" : user(a[1]) != null ? "4" : !takeVerified(a[1]) ? "0" : "1";
		if (code.equals("1")) {
			users.put(new JSONObject().put("sfzh", a[0]).put("sjhm", a[1]).put("yhxm", "").put("nickName", "")
					.put("pwd", a[2]).put("kind", "1").put("wsbz", "0").put("shbz", "0").put("txbz", "0")
					.put("uuid", "U" + (1000 + users.length())));
		}
		return new JSONObject().put("rescode", code).put("sfzh", a[0]).put("sjhm", a[1]).toString();
	}

	/** ID card (or ""), mobile: "1" a user has this mobile (and this ID card, when given), else "0". */
	public String initResetUserPwd(String[] a) throws Exception {
		JSONObject u = user(a[1]);
		boolean ok = u != null && u.getString("sjhm").equals(a[1]) && (a[0].isEmpty() || a[0].equals(u.getString("sfzh")));
		return reply(ok ? "1" : "0");
	}

	/** mobile, MD5 new password: "1" set, once the mobile's SMS code was just checked right; else "0". */
	public String resetUserPwdAPP(String[] a) throws Exception {
		JSONObject u = user(a[0]);
		boolean ok = u != null && takeVerified(a[0]);
		if (ok) {
			u.put("pwd", a[1]);
		}
		return reply(ok ? "1" : "0");
	}

	/** uuid, ticket, "01": "10" valid, "9" the user has logged in elsewhere since, "0" unknown. */
	public String ticketCheck(String[] a) throws Exception {
		String code = session(a[0], a[1]) != null ? "10" : tickets.containsKey(a[0]) ? "9" : "0";
		return reply(code);
	}

	/** {zjhm, tszt, ...}: how many push messages of the holder are in that state ("1" unread). */
	public String querypushed(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		int n = 0;
		for (int i = 0; i < pushes.length(); i++) {
			JSONObject p = pushes.getJSONObject(i);
			if (p.getString("zjhm").equals(q.getString("zjhm")) && p.getString("tszt").equals(q.optString("tszt"))) {
				n++;
			}
		}
		return new JSONObject().put("rescode", "1").put("totalSize", String.valueOf(n)).toString();
	}

	/** {phone, type, userIp}: "1" a new code is sent (there is no SMS gateway: it is logged), "2" not a mobile number. */
	public String sendMessage(String[] a) throws Exception {
		String phone = new JSONObject(a[0]).optString("phone");
		if (!phone.matches("1\\d{10}")) {
			return reply("2");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, new JSONObject().put("code", code).put("expires", System.currentTimeMillis() + 5 * 60 * 1000));
		System.out.println("backend: SMS to " + phone + ": " + code);
		return reply("1");
	}

	/** The last SMS code sent to this mobile, as the log shows it. */
	public String lastCode(String phone) throws Exception {
		return codes.has(phone) ? codes.getJSONObject(phone).getString("code") : null;
	}

	/** code, mobile: "1" right, "2" wrong, "3" expired, "4" no code was sent to this mobile. */
	public String TrueDXCheckCode(String[] a) throws Exception {
		JSONObject sent = codes.optJSONObject(a[1]);
		String code = sent == null ? "4" : sent.getLong("expires") < System.currentTimeMillis() ? "3"
				: sent.getString("code").equals(a[0]) ? "1" : "2";
		if (code.equals("1")) {
			codes.remove(a[1]);
			verified.add(a[1]);
		}
		return reply(code);
	}

	/** Whether this mobile's SMS code was checked right since; the mark is used up. */
	public boolean takeVerified(String phone) {
		return verified.remove(phone);
	}
}

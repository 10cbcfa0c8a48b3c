/*
 * Replacement backend: the users' online accounts ("N.账户"), keyed by mobile: balance in fen and
 * the pay password as upper-case MD5.
 */
package backend;

import org.json.JSONObject;

public class Accounts {
	private final Backend backend;
	private final JSONObject accounts;

	public Accounts(Backend backend) throws Exception {
		this.backend = backend;
		accounts = backend.seed("accounts").getJSONObject("accounts");
	}

	/** The online account of the user with this uuid (opened empty on first use), or null for no such user. */
	public JSONObject account(String uuid) throws Exception {
		JSONObject u = backend.area(Users.class).byUuid(uuid);
		if (u == null) {
			return null;
		}
		if (!accounts.has(u.getString("sjhm"))) {
			accounts.put(u.getString("sjhm"), new JSONObject().put("balance", 0).put("zfmm", ""));
		}
		return accounts.getJSONObject(u.getString("sjhm"));
	}
}

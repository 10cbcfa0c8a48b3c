/*
 * Replacement backend: transfers between users' online accounts by QR code. Each user's payee code
 * ("des") is made by the server the first time it is asked for and kept; it goes into URLs as it is,
 * so it is hex only. Transfer orders name the payer (uid_a) and the payee (uid_b); they are seeded
 * from transfers.json with the users' mobiles, newest first.
 */
package backend;

import static backend.Backend.reply;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Transfers {
	private final Users users;
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	/** uuid -> the user's payee code */
	private final Map<String, String> codes = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();

	public Transfers(Backend backend) throws Exception {
		users = backend.area(Users.class);
		JSONArray seed = backend.seed("transfers").getJSONArray("orders");
		for (int i = 0; i < seed.length(); i++) {
			JSONObject o = seed.getJSONObject(i);
			o.put("uid_a", users.user((String) o.remove("a")).getString("uuid"));
			o.put("uid_b", users.user((String) o.remove("b")).getString("uuid"));
			orders.add(o);
		}
		orders.sort((x, y) -> (y.optString("jyrq") + y.optString("jysj")).compareTo(x.optString("jyrq") + x.optString("jysj")));
	}

	/** {uuid}: "1" with the user's payee code des (made on the first call, then kept), "0" no such user. */
	public String getQRcode(String[] a) throws Exception {
		String uuid = new JSONObject(a[0]).optString("uuid");
		if (users.byUuid(uuid) == null) {
			return reply("0");
		}
		if (!codes.containsKey(uuid)) {
			byte[] b = new byte[16];
			random.nextBytes(b);
			StringBuilder des = new StringBuilder();
			for (byte x : b) {
				des.append(String.format("%02X", x));
			}
			codes.put(uuid, des.toString());
		}
		return new JSONObject().put("rescode", "1").put("des", codes.get(uuid)).toString();
	}

	/** {auid, pageIndex, pageSize}: "1" with qomap {totalSize, dataList} of the user's orders (paid or received), "3" none, "0" no such user. */
	public String QueryTransferTransactionPage(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		String uuid = q.optString("auid");
		if (users.byUuid(uuid) == null) {
			return reply("0");
		}
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject o : orders) {
			if (o.getString("uid_a").equals(uuid) || o.getString("uid_b").equals(uuid)) {
				mine.add(o);
			}
		}
		if (mine.isEmpty()) {
			return reply("3");
		}
		int size = q.getInt("pageSize");
		int from = (q.getInt("pageIndex") - 1) * size;
		JSONArray page = new JSONArray();
		for (int i = Math.max(from, 0); i < Math.min(from + size, mine.size()); i++) {
			page.put(mine.get(i));
		}
		JSONObject qomap = new JSONObject().put("totalSize", String.valueOf(mine.size())).put("dataList", page);
		return new JSONObject().put("rescode", "1").put("qomap", qomap).toString();
	}

	/** {order_no}: "1" with the order as qomap, "0" no such order. */
	public String QueryTransferTransaction(String[] a) throws Exception {
		String no = new JSONObject(a[0]).optString("order_no");
		for (JSONObject o : orders) {
			if (o.getString("order_no").equals(no)) {
				return new JSONObject().put("rescode", "1").put("qomap", o).toString();
			}
		}
		return reply("0");
	}

	/** uuid (not JSON): "1" with the user's nickName, "0" no such user. */
	public String getNickName(String[] a) throws Exception {
		JSONObject u = users.byUuid(a[0]);
		if (u == null) {
			return reply("0");
		}
		return new JSONObject().put("rescode", "1").put("nickName", u.getString("nickName")).toString();
	}
}

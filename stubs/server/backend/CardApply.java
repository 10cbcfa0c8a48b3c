/*
 * Replacement backend: online card applications. It keeps the ID types, the banks with their
 * service districts and outlets, the ID numbers that may not apply online, and the applications
 * by ID number with their review state: "10" submitted, "11" passed, "12" refused (fill in
 * again), "20"/"21" basic review, "30"/"31" bank account applied for, "40" account opened,
 * "50" card data made, "01" card collected (may apply again).
 */
package backend;

import static backend.Backend.reply;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardApply {
	/** The application's keys in the order applyCard takes its arguments (the rest are empty). */
	private static final String[] FIELDS = { "xm", "xb", "mz", "gj", "zjlx", "zjhm", "zjqzyxq", "zjjzyxq", "csrq",
			"lxdh", "sjhm", "dwmc", "hjszd", "jzdz", "txdz", "khyh", "sqdwjc", "wdxq", "wdmc", "wddz", "wdbh", "dbrxm",
			"dbrzjlx", "dbrzjhm", "zp", "zjzpface", "zjzpback", "flag" };
	private final JSONArray types;
	private final JSONArray banks;
	/** ID numbers that may not apply online, with the reason */
	private final JSONObject forbidden;
	private final JSONObject applications = new JSONObject();

	public CardApply(Backend backend) throws Exception {
		JSONObject seed = backend.seed("cardapply");
		types = seed.getJSONArray("types");
		banks = seed.getJSONArray("banks");
		forbidden = seed.getJSONObject("forbidden");
		JSONArray a = seed.getJSONArray("applications");
		for (int i = 0; i < a.length(); i++) {
			applications.put(a.getJSONObject(i).getString("zjhm"), a.getJSONObject(i));
		}
	}

	/** The application of this ID number, or null. */
	public JSONObject application(String zjhm) {
		return applications.optJSONObject(zjhm);
	}

	/** The bank whose typeid or typename this is, or null. */
	private JSONObject bank(String idOrName) throws Exception {
		for (int i = 0; i < banks.length(); i++) {
			JSONObject b = banks.getJSONObject(i);
			if (b.getString("typeid").equals(idOrName) || b.getString("typename").equals(idOrName)) {
				return b;
			}
		}
		return null;
	}

	/** The application of this name, ID type and number, or null. */
	private JSONObject application(String xm, String zjlx, String zjhm) throws Exception {
		JSONObject app = application(zjhm);
		return app != null && app.getString("zjlx").equals(zjlx) && app.getString("xm").equals(xm) ? app : null;
	}

	/** No arguments: the ID types. */
	public String getIDType(String[] a) throws Exception {
		return new JSONObject().put("rescode", "1").put("list", types).toString();
	}

	/** No arguments: the banks, with the name and content id of each bank's agreement. */
	public String getBankType(String[] a) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < banks.length(); i++) {
			JSONObject b = banks.getJSONObject(i);
			list.put(new JSONObject().put("typeid", b.getString("typeid")).put("typename", b.getString("typename"))
					.put("status", b.getString("status")).put("appagreementname", b.getString("appagreementname"))
					.put("appcontentid", b.getString("appcontentid")));
		}
		return new JSONObject().put("rescode", "1").put("list", list).toString();
	}

	/** Bank name: its service districts, "0" for no such bank. */
	public String getWdxqByYh(String[] a) throws Exception {
		JSONObject b = bank(a[0]);
		if (b == null) {
			return reply("0");
		}
		JSONArray list = new JSONArray();
		for (Iterator<String> it = b.getJSONObject("districts").keys(); it.hasNext();) {
			list.put(new JSONObject().put("wdxq", it.next()));
		}
		return new JSONObject().put("rescode", "1").put("wdxqlist", list).toString();
	}

	/** Bank name, district: the bank's outlets there, "0" when there are none. */
	public String getWdmcByWdxq(String[] a) throws Exception {
		JSONObject b = bank(a[0]);
		JSONArray list = b == null ? null : b.getJSONObject("districts").optJSONArray(a[1]);
		if (list == null) {
			return reply("0");
		}
		return new JSONObject().put("rescode", "1").put("wdmclist", list).toString();
	}

	/**
	 * {zjlx:"..",zjhm:"..",xm:".."}: "00" may apply, "1003" may not apply online, "2" other ID
	 * type, "3" other name, else the application's state.
	 */
	public String CardSqQuery(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		JSONObject app = application(q.getString("zjhm"));
		String code = forbidden.has(q.getString("zjhm")) ? "1003" : app == null ? "00"
				: !app.getString("zjlx").equals(q.getString("zjlx")) ? "2"
				: !app.getString("xm").equals(q.getString("xm")) ? "3" : app.getString("state");
		return reply(code);
	}

	/** Name, ID type, ID number: the application with its bank's name and agreement, "2" when there is none. */
	public String getSmkxxByZjhm(String[] a) throws Exception {
		JSONObject app = application(a[0], a[1], a[2]);
		if (app == null) {
			return reply("2");
		}
		JSONObject b = bank(app.getString("khyh"));
		return new JSONObject(app.toString()).put("rescode", "1").put("typename", b.getString("typename"))
				.put("appagreementname", b.getString("appagreementname")).put("appcontentid", b.getString("appcontentid"))
				.toString();
	}

	/**
	 * The 36 fields of FIELDS' order: records the application for review ("10"). "2" while an
	 * application of the ID number is under way, "0" for an unknown bank or outlet.
	 */
	public String applyCard(String[] a) throws Exception {
		JSONObject app = new JSONObject().put("state", "10");
		for (int i = 0; i < FIELDS.length; i++) {
			app.put(FIELDS[i], a[i]);
		}
		JSONObject old = application(app.getString("zjhm"));
		if (old != null && !old.getString("state").equals("12") && !old.getString("state").equals("01")) {
			return reply("2");
		}
		JSONObject b = bank(app.getString("khyh"));
		JSONArray outlets = b == null ? null : b.getJSONObject("districts").optJSONArray(app.getString("wdxq"));
		for (int i = 0; outlets != null && i < outlets.length(); i++) {
			// 再次申请时界面不带网点地址、编号：按网点名称补上
			if (outlets.getJSONObject(i).getString("wdmc").equals(app.getString("wdmc"))) {
				app.put("wddz", outlets.getJSONObject(i).getString("wddz")).put("wdbh", outlets.getJSONObject(i).getString("wdbh"));
				applications.put(app.getString("zjhm"), app);
				return reply("1");
			}
		}
		return reply("0");
	}
}

/*
 * Replacement backend: the online shop ("未来生活"). Goods by category with stock, price and sales,
 * a cart and delivery addresses per user (keyed by mobile), the region tree of the address picker,
 * and the shop orders with their states (F0 to pay, Z1 paid and in delivery, F4 received, F9
 * expired); an order with a logistics URL has been shipped. Orders are paid from the user's online
 * account (Accounts) with the pay password. Money is sent as yuan text and reckoned in fen.
 */
package backend;

import static backend.Backend.reply;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Shop {
	private final Backend backend;
	private final JSONObject business;
	private final JSONArray categories, goods, regions, orders;
	private final JSONObject carts, addresses;
	private int nextAddress, nextOrder;

	public Shop(Backend backend) throws Exception {
		this.backend = backend;
		JSONObject seed = backend.seed("shop");
		business = seed.getJSONObject("business");
		categories = seed.getJSONArray("categories");
		goods = seed.getJSONArray("goods");
		regions = seed.getJSONArray("regions");
		orders = seed.getJSONArray("orders");
		carts = seed.getJSONObject("carts");
		addresses = seed.getJSONObject("addresses");
		nextAddress = seed.getInt("nextAddress");
		nextOrder = seed.getInt("nextOrder");
		for (int i = 0; i < goods.length(); i++) {
			goods.getJSONObject(i).put("businessname", business.getString("name"));
		}
	}

	private static long fen(String yuan) {
		return Math.round(Double.parseDouble(yuan) * 100);
	}

	private static String yuan(long fen) {
		return String.format("%d.%02d", fen / 100, fen % 100);
	}

	/** The product with this id, or null. */
	public JSONObject product(String id) throws Exception {
		for (int i = 0; i < goods.length(); i++) {
			if (goods.getJSONObject(i).getString("id").equals(id)) {
				return goods.getJSONObject(i);
			}
		}
		return null;
	}

	/** The cart of the user with this mobile: [{proid, count}], made empty on first use. */
	public JSONArray cart(String sjhm) throws Exception {
		if (!carts.has(sjhm)) {
			carts.put(sjhm, new JSONArray());
		}
		return carts.getJSONArray(sjhm);
	}

	/** The user's delivery addresses. */
	public JSONArray addresses(String sjhm) throws Exception {
		if (!addresses.has(sjhm)) {
			addresses.put(sjhm, new JSONArray());
		}
		return addresses.getJSONArray(sjhm);
	}

	/** The order with this number, or null. */
	public JSONObject order(String appjyddh) throws Exception {
		for (int i = 0; i < orders.length(); i++) {
			if (orders.getJSONObject(i).getString("appjyddh").equals(appjyddh)) {
				return orders.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject session(JSONObject q) throws Exception {
		return backend.area(Users.class).session(q.optString("uuid"), q.optString("ticket"));
	}

	private static JSONObject row(JSONObject p, String... keys) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			o.put(k, p.get(k).toString());
		}
		return o;
	}

	/** A page of goods (pageIndex from 1), with totalSize; rescode "1", or empty when none. */
	private static String page(List<JSONObject> list, JSONObject q, String empty, String... keys) throws Exception {
		int size = Integer.parseInt(q.getString("pageSize"));
		int from = (Integer.parseInt(q.getString("pageIndex")) - 1) * size;
		JSONArray page = new JSONArray();
		for (int i = Math.max(from, 0); i < list.size() && i < from + size; i++) {
			page.put(row(list.get(i), keys).put("title_img", list.get(i).getString("type_img")));
		}
		String code = list.isEmpty() ? empty : "1";
		return new JSONObject().put("rescode", code).put("totalSize", String.valueOf(list.size()))
				.put("dataList", page).toString();
	}

	/** Order: "" as listed, "01"/"02" by sales down/up, "03"/"04" by price down/up. */
	private static void sort(List<JSONObject> list, final String order) {
		if (order.isEmpty()) {
			return;
		}
		final boolean sales = order.equals("01") || order.equals("02");
		final int sign = order.equals("01") || order.equals("03") ? -1 : 1;
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				long x = sales ? a.optLong("salenum") : fen(a.optString("price"));
				long y = sales ? b.optLong("salenum") : fen(b.optString("price"));
				return sign * Long.compare(x, y);
			}
		});
	}

	private static final String[] LIST_KEYS = { "proname", "id", "price", "saleprice", "pronum", "salenum", "businessname",
			"type_img" };

	/** none: the categories. */
	public String getGoodsList(String[] a) throws Exception {
		return new JSONObject().put("rescode", "1").put("GoodsList", categories).toString();
	}

	/** {sorId, activeId, Order, pageIndex, pageSize}: the goods on sale of a category and/or activity; "3" none. */
	public String getOnlineShopList(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < goods.length(); i++) {
			JSONObject p = goods.getJSONObject(i);
			String active = q.optString("activeId");
			if (p.getBoolean("onshelf") && (q.optString("sorId").isEmpty() || q.optString("sorId").equals(p.getString("sorid")))
					&& (active.isEmpty() || p.getJSONArray("active").toString().contains("\"" + active + "\""))) {
				list.add(p);
			}
		}
		sort(list, q.optString("Order"));
		return page(list, q, "3", LIST_KEYS);
	}

	/** {proName, pageIndex, pageSize, Order}: the goods on sale whose name holds the text. */
	public String getGoodsNameList(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < goods.length(); i++) {
			JSONObject p = goods.getJSONObject(i);
			if (p.getBoolean("onshelf") && p.getString("proname").contains(q.optString("proName").trim())) {
				list.add(p);
			}
		}
		sort(list, q.optString("Order"));
		return page(list, q, "1", LIST_KEYS);
	}

	/** {id}: one product: "01", "02" no such product, "03" out of stock, "04" off the shelf, "05" no detail. */
	public String getOnlineShopListById(String[] a) throws Exception {
		JSONObject p = product(new JSONObject(a[0]).optString("id"));
		String code = p == null ? "02" : !p.getBoolean("onshelf") ? "04" : p.getInt("pronum") == 0 ? "03"
				: p.getString("txt").isEmpty() ? "05" : "01";
		if (!code.equals("01")) {
			return reply(code);
		}
		return row(p, "content_id", "proname", "author", "date", "txt", "type_img", "saleprice", "price", "short_title",
				"businessname").put("rescode", code).toString();
	}

	/** {uuid, ticket, diff}: how many pieces the cart holds; "2" empty, "3" not logged in. */
	public String getGoodsTotalNum(String[] a) throws Exception {
		JSONObject u = session(new JSONObject(a[0]));
		if (u == null) {
			return reply("3");
		}
		int n = 0;
		JSONArray cart = cart(u.getString("sjhm"));
		for (int i = 0; i < cart.length(); i++) {
			n += cart.getJSONObject(i).getInt("count");
		}
		if (n == 0) {
			return reply("2");
		}
		return new JSONObject().put("rescode", "1")
				.put("dataList", new JSONArray().put(new JSONObject().put("count", String.valueOf(n)))).toString();
	}

	/** {uuid, ticket, diff, count, proid}: adds to the cart; "0" no such product on sale, "2" not logged in. */
	public String insertCarGoods(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		JSONObject u = session(q);
		if (u == null) {
			return reply("2");
		}
		JSONObject p = product(q.optString("proid"));
		int count = q.optInt("count");
		if (p == null || !p.getBoolean("onshelf") || count < 1) {
			return reply("0");
		}
		JSONObject line = line(cart(u.getString("sjhm")), p.getString("id"));
		if (line == null) {
			cart(u.getString("sjhm")).put(new JSONObject().put("proid", p.getString("id")).put("count", count));
		} else {
			line.put("count", line.getInt("count") + count);
		}
		return reply("1");
	}

	private static JSONObject line(JSONArray cart, String proid) throws Exception {
		for (int i = 0; i < cart.length(); i++) {
			if (cart.getJSONObject(i).getString("proid").equals(proid)) {
				return cart.getJSONObject(i);
			}
		}
		return null;
	}

	/** {uuid, ticket, diff, businessId}: the merchant's free-delivery sum, freight and phone; "2" no such merchant, "3" not logged in. */
	public String getCarBy(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		if (session(q) == null) {
			return reply("3");
		}
		if (!business.getString("id").equals(q.optString("businessId"))) {
			return reply("2");
		}
		return new JSONObject().put("rescode", "1")
				.put("dateList", new JSONArray().put(row(business, "byprice", "yf", "businesstele"))).toString();
	}

	/** {uuid, ticket, diff, pageIndex, pageSize}: the cart's goods; "2" empty, "4" not logged in. */
	public String getCarGoodsListAddTake(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		JSONObject u = session(q);
		if (u == null) {
			return reply("4");
		}
		JSONArray cart = cart(u.getString("sjhm"));
		JSONArray list = new JSONArray();
		for (int i = 0; i < cart.length(); i++) {
			JSONObject p = product(cart.getJSONObject(i).getString("proid"));
			list.put(row(p, "proname", "id", "price", "saleprice", "difference", "type_img", "businessname")
					.put("decriptid", p.getString("content_id")).put("count", cart.getJSONObject(i).get("count").toString())
					.put("businessid", business.getString("id")));
		}
		if (list.length() == 0) {
			return reply("2");
		}
		return new JSONObject().put("rescode", "1").put("CarList", list).toString();
	}

	/** {uuid, ticket, diff, proid, count}: sets a cart line's quantity; "0" not in the cart, "3" not logged in. */
	public String updateCarNum(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		JSONObject u = session(q);
		if (u == null) {
			return reply("3");
		}
		JSONObject line = line(cart(u.getString("sjhm")), q.optString("proid"));
		if (line == null || q.optInt("count") < 1) {
			return reply("0");
		}
		line.put("count", q.optInt("count"));
		return reply("1");
	}

	/** {uuid, ticket, diff, proid: [ids]}: takes the lines out of the cart; "0" none there, "2" not logged in. */
	public String deleteCarGoodsById(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		JSONObject u = session(q);
		if (u == null) {
			return reply("2");
		}
		return reply(removeFromCart(u.getString("sjhm"), q.getJSONArray("proid")) > 0 ? "1" : "0");
	}

	private int removeFromCart(String sjhm, JSONArray ids) throws Exception {
		JSONArray cart = cart(sjhm);
		int n = 0;
		for (int i = cart.length() - 1; i >= 0; i--) {
			if (ids.toString().contains("\"" + cart.getJSONObject(i).getString("proid") + "\"")) {
				cart.remove(i);
				n++;
			}
		}
		return n;
	}

	/** {uuid, cxbz}: the user's addresses, "1" only the default one; "2" none, "0" no such user. */
	public String getAddressList(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		JSONObject u = backend.area(Users.class).byUuid(q.optString("uuid"));
		if (u == null) {
			return reply("0");
		}
		JSONArray all = addresses(u.getString("sjhm"));
		if (all.length() == 0) {
			return reply("2");
		}
		JSONArray list = all;
		if (q.optString("cxbz").equals("1")) {
			list = new JSONArray().put(all.getJSONObject(0));
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("defaultbz").equals("1")) {
					list = new JSONArray().put(all.getJSONObject(i));
				}
			}
		}
		return new JSONObject().put("rescode", "1").put("AddressList", list).toString();
	}

	/**
	 * {uuid, name, tele, address, provice, city, qu, defaultbz, id}: with an id, changes that address ("1");
	 * without, adds one: "2" the first (it becomes the default), "3" another. "0" no such user or address, or
	 * a field empty or not a mobile number.
	 */
	public String insertReciveAddress(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		JSONObject u = backend.area(Users.class).byUuid(q.optString("uuid"));
		if (u == null || !q.optString("tele").matches("1\\d{10}")) {
			return reply("0");
		}
		for (String k : new String[] { "name", "address", "provice", "city", "qu" }) {
			if (q.optString(k).trim().isEmpty()) {
				return reply("0");
			}
		}
		JSONArray list = addresses(u.getString("sjhm"));
		JSONObject ad = null;
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("id").equals(q.optString("id"))) {
				ad = list.getJSONObject(i);
			}
		}
		String code = q.optString("id").isEmpty() ? list.length() == 0 ? "2" : "3" : ad == null ? "0" : "1";
		if (code.equals("0")) {
			return reply(code);
		}
		if (ad == null) {
			ad = new JSONObject().put("id", String.valueOf(nextAddress++));
			list.put(ad);
		}
		String def = code.equals("2") ? "1" : q.optString("defaultbz").equals("1") ? "1" : "0";
		for (int i = 0; def.equals("1") && i < list.length(); i++) {
			list.getJSONObject(i).put("defaultbz", "0");
		}
		ad.put("receivename", q.getString("name")).put("receivetel", q.getString("tele"))
				.put("receiveaddress", q.getString("address")).put("provice", q.getString("provice"))
				.put("city", q.getString("city")).put("qu", q.getString("qu")).put("defaultbz", def);
		return reply(code);
	}

	/** {id, uuid}: deletes one of the user's addresses; "0" no such address. */
	public String deleteAddress(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		JSONObject u = backend.area(Users.class).byUuid(q.optString("uuid"));
		JSONArray list = u == null ? new JSONArray() : addresses(u.getString("sjhm"));
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("id").equals(q.optString("id"))) {
				list.remove(i);
				return reply("1");
			}
		}
		return reply("0");
	}

	/** {pid}: the regions under a region ("0": the provinces); "2" none. */
	public String getProAndCity(String[] a) throws Exception {
		String pid = new JSONObject(a[0]).optString("pid");
		JSONArray list = new JSONArray();
		for (int i = 0; i < regions.length(); i++) {
			if (regions.getJSONObject(i).getString("pid").equals(pid)) {
				list.put(row(regions.getJSONObject(i), "name", "id"));
			}
		}
		return list.length() == 0 ? reply("2") : new JSONObject().put("rescode", "1").put("CityList", list).toString();
	}

	private static String msg(String code, String msg) throws Exception {
		return new JSONObject().put("rescode", code).put("msg", msg).toString();
	}

	/**
	 * {personname, personaddress, personlxdh, uuid, ordertype "03", zfje, zffs, sjkkje, kdje, bz, isticket,
	 * goodsitem: ["id#price#count#name"], ...}: checks the goods, their stock and prices and the sum with
	 * its freight, makes the order (to pay) and takes its goods out of the cart. "1" with appjyddh, "3" not
	 * a shop order, "10" with msg when something does not hold, "0" no such user.
	 */
	public String createFutureLifeOrder(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		JSONObject u = backend.area(Users.class).byUuid(q.optString("uuid"));
		if (u == null) {
			return reply("0");
		}
		if (!q.optString("ordertype").equals("03")) {
			return reply("3");
		}
		if (q.optString("personname").isEmpty() || q.optString("personlxdh").isEmpty() || q.optString("personaddress").isEmpty()) {
			return msg("10", "收货信息不完整");
		}
		JSONArray items = q.getJSONArray("goodsitem"), lines = new JSONArray(), ids = new JSONArray();
		long sum = 0;
		for (int i = 0; i < items.length(); i++) {
			String[] f = items.getString(i).split("#", 4);
			JSONObject p = product(f[0]);
			int count = Integer.parseInt(f[2]);
			if (p == null || !p.getBoolean("onshelf")) {
				return msg("10", "商品已下架：" + f[3]);
			}
			if (fen(f[1]) != fen(p.getString("price"))) {
				return msg("10", "商品价格已变动：" + p.getString("proname"));
			}
			if (count > p.getInt("pronum")) {
				return msg("10", "商品库存不足：" + p.getString("proname"));
			}
			sum += count * fen(p.getString("price"));
			ids.put(p.getString("id"));
			lines.put(row(p, "proname", "price").put("proid", p.getString("id")).put("count", count)
					.put("imgPath", p.getString("type_img")));
		}
		long freight = sum >= fen(business.getString("byprice")) ? 0 : fen(business.getString("yf"));
		if (lines.length() == 0 || fen(q.optString("kdje", "0")) != freight || fen(q.optString("sjkkje", "0")) != sum + freight) {
			return msg("10", "订单金额有误");
		}
		Date now = new Date();
		String ddh = "WL" + new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%05d", nextOrder++);
		orders.put(new JSONObject().put("appjyddh", ddh).put("sjhm", u.getString("sjhm"))
				.put("scsj", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now)).put("zfzt", "F0").put("msg", "待付款")
				.put("personname", q.getString("personname")).put("personlxdh", q.getString("personlxdh"))
				.put("personaddress", q.getString("personaddress")).put("ddzffs", q.optString("zffs"))
				.put("kdje", yuan(freight)).put("sjkkje", yuan(sum + freight)).put("zfje", yuan(sum + freight))
				.put("bz", q.optString("bz")).put("isticket", q.optString("isticket")).put("queryURL", "").put("goods", lines));
		removeFromCart(u.getString("sjhm"), ids);
		return new JSONObject().put("rescode", "1").put("appjyddh", ddh).put("ordertype", "03").toString();
	}

	/**
	 * {pwd (upper-case MD5), appjyddh}: pays an order to pay from its user's online account. "1" paid (it
	 * goes to delivery), "10" with msg when the order can't be paid, "2" with rescodexx and resMsg: "3003"
	 * no pay password set, "3002" wrong password, "3004" balance too low.
	 */
	public String OnlineMallPay(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		JSONObject o = order(q.optString("appjyddh"));
		if (o == null) {
			return msg("10", "订单不存在");
		}
		if (!"F0 F1 Z2".contains(o.getString("zfzt"))) {
			return msg("10", "订单不能支付");
		}
		JSONArray lines = o.getJSONArray("goods");
		for (int i = 0; i < lines.length(); i++) {
			if (lines.getJSONObject(i).getInt("count") > product(lines.getJSONObject(i).getString("proid")).getInt("pronum")) {
				return msg("10", "商品库存不足：" + lines.getJSONObject(i).getString("proname"));
			}
		}
		JSONObject u = backend.area(Users.class).user(o.getString("sjhm"));
		JSONObject account = backend.area(Accounts.class).account(u.getString("uuid"));
		String xx = account.getString("zfmm").isEmpty() ? "3003" : !account.getString("zfmm").equalsIgnoreCase(q.optString("pwd"))
				? "3002" : account.getLong("balance") < fen(o.getString("sjkkje")) ? "3004" : "";
		if (!xx.isEmpty()) {
			String text = xx.equals("3003") ? "未设置支付密码，请先设置" : xx.equals("3002") ? "支付密码错误" : "账户余额不足";
			return new JSONObject().put("rescode", "2").put("rescodexx", xx).put("resMsg", text).toString();
		}
		account.put("balance", account.getLong("balance") - fen(o.getString("sjkkje")));
		for (int i = 0; i < lines.length(); i++) {
			JSONObject p = product(lines.getJSONObject(i).getString("proid"));
			int count = lines.getJSONObject(i).getInt("count");
			p.put("pronum", p.getInt("pronum") - count).put("salenum", p.getInt("salenum") + count);
		}
		o.put("zfzt", "Z1").put("msg", "待发货");
		return reply("1");
	}

	/** {uuid, ordertype "03", pageindex, pagesize, zt ("" all, or a state)}: the user's orders, newest first; "2" none. */
	public String getOrderListPage(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		JSONObject u = backend.area(Users.class).byUuid(q.optString("uuid"));
		if (u == null) {
			return reply("0");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.getJSONObject(i);
			if (o.getString("sjhm").equals(u.getString("sjhm")) && (q.optString("zt").isEmpty() || q.optString("zt").equals(o.getString("zfzt")))) {
				list.add(o);
			}
		}
		if (list.isEmpty()) {
			return reply("2");
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				return y.optString("scsj").compareTo(x.optString("scsj"));
			}
		});
		int size = Integer.parseInt(q.getString("pagesize"));
		int from = (Integer.parseInt(q.getString("pageindex")) - 1) * size;
		JSONArray page = new JSONArray();
		for (int i = Math.max(from, 0); i < list.size() && i < from + size; i++) {
			JSONObject o = list.get(i);
			JSONArray imgs = new JSONArray();
			int n = 0;
			for (int j = 0; j < o.getJSONArray("goods").length(); j++) {
				imgs.put(o.getJSONArray("goods").getJSONObject(j).getString("imgPath"));
				n += o.getJSONArray("goods").getJSONObject(j).getInt("count");
			}
			page.put(row(o, "appjyddh", "zfje", "scsj", "zfzt", "msg", "queryURL").put("sum", String.valueOf(n)).put("imgArr", imgs));
		}
		return new JSONObject().put("rescode", "1").put("totalSize", String.valueOf(list.size())).put("dataList", page).toString();
	}

	/** {appjyddh, ordertype "03"}: one order with its goods; "2" no such order, "3" not a shop order. */
	public String getOrderxx(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		if (!q.optString("ordertype").equals("03")) {
			return reply("3");
		}
		JSONObject o = order(q.optString("appjyddh"));
		if (o == null) {
			return reply("2");
		}
		JSONArray list = new JSONArray();
		for (int i = 0; i < o.getJSONArray("goods").length(); i++) {
			list.put(row(o.getJSONArray("goods").getJSONObject(i), "price", "count", "imgPath", "proname"));
		}
		JSONObject base = row(o, "appjyddh", "scsj", "personname", "personlxdh", "personaddress", "ddzffs", "zfzt", "kdje",
				"sjkkje", "msg");
		return new JSONObject().put("rescode", "1").put("map", new JSONObject().put("baseMap", base).put("goods", list)).toString();
	}

	/** {ddzl, uuid, appjyddh, zfzt "F4", bgzt}: the user has received a shipped order: "1"; "5" not shipped yet, "0" otherwise. */
	public String ConfirmGoods(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		JSONObject u = backend.area(Users.class).byUuid(q.optString("uuid"));
		JSONObject o = order(q.optString("appjyddh"));
		if (u == null || o == null || !o.getString("sjhm").equals(u.getString("sjhm")) || "F4 F9".contains(o.getString("zfzt"))) {
			return reply("0");
		}
		if (!o.getString("zfzt").equals("Z1") || o.getString("queryURL").isEmpty()) {
			return reply("5");
		}
		o.put("zfzt", "F4").put("msg", "已完成");
		return reply("1");
	}
}

/*
 * Replacement backend: the service outlets (市民卡服务网点 and the banks that serve the card) with
 * their type (wdlx), area, address, opening hours, services, phone and coordinate
 * ("longitude,latitude"), and the type and area lists that the outlet list filters by.
 */
package backend;

import static backend.Backend.reply;

import org.json.JSONArray;
import org.json.JSONObject;

public class Outlets {
	private final JSONObject seed;

	public Outlets(Backend backend) throws Exception {
		seed = backend.seed("outlets");
	}

	/** No arguments: the outlet types (typeid "01") and the areas (typeid "02"). */
	public String getMapparamter(String[] a) throws Exception {
		JSONArray list = new JSONArray();
		for (String[] kind : new String[][] { { "types", "01" }, { "areas", "02" } }) {
			JSONArray items = seed.getJSONArray(kind[0]);
			for (int i = 0; i < items.length(); i++) {
				list.put(new JSONObject(items.getJSONObject(i).toString()).put("typeid", kind[1]));
			}
		}
		return new JSONObject().put("rescode", "1").put("list", list).toString();
	}

	/** No arguments: every outlet, to be marked on the map. */
	public String getMapCoor(String[] a) throws Exception {
		JSONArray all = seed.getJSONArray("outlets");
		JSONArray list = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			list.put(point(all.getJSONObject(i)));
		}
		return new JSONObject().put("PointList", list).toString();
	}

	/**
	 * Type ("" all), area ("" all), keyword in the name or address ("" any), page index (from 1),
	 * page size: one page of the outlets that match; rescode "2" when none does, "0" when the
	 * paging is not a number.
	 */
	public String getMapList(String[] a) throws Exception {
		int index, size;
		try {
			index = Integer.parseInt(a[3]);
			size = Integer.parseInt(a[4]);
		} catch (NumberFormatException e) {
			return reply("0");
		}
		JSONArray all = seed.getJSONArray("outlets");
		JSONArray found = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			if ((a[0].isEmpty() || a[0].equals(o.getString("wdlx"))) && (a[1].isEmpty() || a[1].equals(o.getString("area")))
					&& (o.getString("title").contains(a[2]) || o.getString("address").contains(a[2]))) {
				found.put(point(o).put("wdlx", o.getString("wdlx")));
			}
		}
		if (found.length() == 0) {
			return reply("2");
		}
		JSONArray page = new JSONArray();
		for (int i = Math.max((index - 1) * size, 0); i < found.length() && i < index * size; i++) {
			page.put(found.get(i));
		}
		return new JSONObject().put("rescode", "1").put("totalSize", String.valueOf(found.length()))
				.put("dataList", page).toString();
	}

	private static JSONObject point(JSONObject o) throws Exception {
		JSONObject p = new JSONObject();
		for (String k : new String[] { "title", "coordinate", "map_id", "fwnr", "fwsj", "address", "tel" }) {
			p.put(k, o.getString(k));
		}
		return p;
	}
}

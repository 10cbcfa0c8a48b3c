/*
 * Replacement backend: the content service. Articles are kept per channel (187 notices,
 * 189 activities, 241 splash ads, kjs the card introduction, ...), newest first, and read by page
 * or by id.
 */
package backend;

import static backend.Backend.reply;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Content {
	private final JSONObject channels;

	public Content(Backend backend) throws Exception {
		channels = backend.seed("content").getJSONObject("channels");
	}

	/** A channel's articles, newest first, as the server keeps them (tests change them). */
	public JSONArray channel(String id) {
		return channels.optJSONArray(id);
	}

	/** arg0 {"CHANNELID","pageSize","pageIndex"}: one page of a channel's titles. */
	public String getTitleListPage(String[] a) throws Exception {
		JSONObject q = new JSONObject(a[0]);
		JSONArray all = channels.optJSONArray(q.getString("CHANNELID"));
		int size = Integer.parseInt(q.getString("pageSize"));
		int from = (Integer.parseInt(q.getString("pageIndex")) - 1) * size;
		JSONArray page = new JSONArray();
		for (int i = Math.max(from, 0); all != null && i < all.length() && i < from + size; i++) {
			JSONObject c = all.getJSONObject(i);
			page.put(new JSONObject().put("content_id", c.getString("content_id")).put("title", c.getString("title"))
					.put("date", c.getString("date")).put("type_img", c.optString("type_img"))
					.put("link", c.has("link") ? c.get("link") : JSONObject.NULL));
		}
		if (page.length() == 0) {
			return new JSONObject().put("RESPONSE", "0001").put("totalSize", "0").toString();
		}
		return new JSONObject().put("RESPONSE", "0000").put("totalSize", String.valueOf(all.length()))
				.put("dataList", page).toString();
	}

	/** arg0 {"CONTENTID"}: one article with its text (author null when unsigned), rescode "0" when there is none. */
	public String getContentByID(String[] a) throws Exception {
		String id = new JSONObject(a[0]).getString("CONTENTID");
		for (Iterator<String> it = channels.keys(); it.hasNext();) {
			JSONArray all = channels.getJSONArray(it.next());
			for (int i = 0; i < all.length(); i++) {
				JSONObject c = all.getJSONObject(i);
				if (c.getString("content_id").equals(id)) {
					JSONObject item = new JSONObject().put("date", c.getString("date")).put("title", c.getString("title"))
							.put("author", c.isNull("author") ? JSONObject.NULL : c.getString("author")).put("txt", c.optString("txt"));
					return new JSONObject().put("rescode", "1").put("LIST", new JSONArray().put(item)).toString();
				}
			}
		}
		return reply("0");
	}
}

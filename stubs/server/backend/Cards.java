/*
 * Replacement backend: the citizen cards (number, holder's ID-card number, service password as
 * MD5, wallet balances in fen: "1" 住建部, "2" 交通部) and the cards each user has bound.
 */
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Cards {
	private final Backend backend;
	private final JSONArray cards;
	private final JSONObject bindings;

	public Cards(Backend backend) throws Exception {
		this.backend = backend;
		JSONObject seed = backend.seed("cards");
		cards = seed.getJSONArray("cards");
		bindings = seed.getJSONObject("bindings");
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
			return new JSONObject().put("rescode", "4").toString();
		}
		JSONArray list = new JSONArray();
		for (String smkh : bound(u.getString("sfzh"))) {
			list.put(new JSONObject().put("smkh", smkh));
		}
		return new JSONObject().put("rescode", "1").put("cardList", list.toString()).toString();
	}
}

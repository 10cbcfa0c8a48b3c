package com.ralsalia.ntsmk.futurelife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Accounts;
import backend.Shop;
import backend.Users;

/** The shop's screens as the menu starts them, and the shop's state on the server. */
public abstract class ShopTest extends ServerTest {

	/** Logs the user in and opens the shop's home as the left menu does, its list loaded. */
	protected static FutureLifeMainActivity home(String user) throws Exception {
		login(user);
		FutureLifeMainActivity home = Robolectric.buildActivity(FutureLifeMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FutureLifeMainActivity.class)).setup().get();
		until(() -> items(home, R.id.main_listview).getCount() > 0);
		return home;
	}

	/** The screen that an entry of the shop's home opens. */
	protected static <T extends Activity> T from(String user, int entry, Class<T> screen) throws Exception {
		FutureLifeMainActivity home = home(user);
		home.findViewById(entry).performClick();
		return next(home, screen);
	}

	/** The rows of a list or grid, without the list's header and footer rows. */
	protected static ListAdapter items(Activity a, int id) {
		Object ad = ((AdapterView<?>) a.findViewById(id)).getAdapter();
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : (ListAdapter) ad;
	}

	/** Row i of a list as the screen draws it (its buttons listen as on screen). */
	protected static View row(Activity a, int id, int i) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(id);
		return items(a, id).getView(i, null, (android.view.ViewGroup) list);
	}

	/** Taps a row of a list (position counts the list's header rows). */
	protected static void tap(Activity a, int id, int position) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(id);
		list.performItemClick(null, position, position);
	}

	/** Waits until the activity starts another. */
	protected static void started(Activity a) throws Exception {
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
	}

	/** Types a pay password on the keypad the screen has just shown. */
	protected static void pay(String password) throws Exception {
		until(() -> keypad() != null);
		keyIn(keypad(), password);
	}

	private static GridView keypad() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup == null ? null : (GridView) popup.getContentView().findViewById(R.id.gv_keybord);
	}

	/** The user's online account on the server. */
	protected static JSONObject account(String user) throws Exception {
		return backend.area(Accounts.class).account(backend.area(Users.class).user(user).getString("uuid"));
	}

	protected static Shop shop() {
		return backend.area(Shop.class);
	}
}

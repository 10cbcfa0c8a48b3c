/*
 * Tests browsing the shop: opening it from the main menu with recommended goods, banner and cart
 * count, category lists sorted by price, search, hot sales, product quantities and an out-of-stock
 * product. Lists are read through ShopTest's items, and name takes "proname" from a row, so it
 * holds only while rows are Maps. future_every_text shows the cart count, which starts at "3" for
 * 13800000001.
 */
package com.ralsalia.ntsmk.futurelife;

import static org.junit.Assert.assertEquals;

import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShopBrowseTest extends ShopTest {

	private static String name(ListAdapter list, int i) {
		// The cast fails if an adapter's rows are not Maps.
		return ((Map<?, ?>) list.getItem(i)).get("proname").toString();
	}

	@Test
	public void theMenuOpensTheShopWithItsRecommendedGoodsAndTheCartCount() throws Exception {
		login("13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ln5).performClick();
		FutureLifeMainActivity home = next(main, FutureLifeMainActivity.class);
		// Both the five goods and the count of 3 must have loaded before the test goes on.
		until(() -> items(home, R.id.main_listview).getCount() == 5 && "3".equals(text(home, R.id.future_every_text)));

		// the banner (channel 256): its first picture opens the activity's page
		Field link = FutureLifeMainActivity.class.getDeclaredField("link");
		link.setAccessible(true);
		until(() -> ((String[]) link.get(home))[0] != null);
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
		((View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).performClick();
		Luobo luobo = next(home, Luobo.class);
		assertEquals("http://www.citycard.example/futureLife/activity.html?id=6001", luobo.getIntent().getStringExtra("link"));
	}

	@Test
	public void aCategoryListsItsGoodsSortedByPrice() throws Exception {
		FutureLifeMainActivity home = home("13800000001");
		home.findViewById(R.id.sort).performClick();
		FutureLife_Spfl spfl = next(home, FutureLife_Spfl.class);
		until(() -> items(spfl, R.id.future_spfl_gridview).getCount() == 3);
		tap(spfl, R.id.future_spfl_gridview, 0);
		Goodlist list = next(spfl, Goodlist.class);
		until(() -> items(list, R.id.search_listview).getCount() == 2);
		// The sort reloads through AsyncTask; comparing completed tasks with the count before the
		// tap shows the reload ran, even if the first row already matched.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long done = pool.getCompletedTaskCount();
		list.findViewById(R.id.R2).performClick();
		until(() -> pool.getCompletedTaskCount() > done && name(items(list, R.id.search_listview), 0).equals("东台西瓜 1个"));
		// A second tap on R2 reverses the order: the mutton comes first and the watermelon second.
		list.findViewById(R.id.R2).performClick();
		until(() -> name(items(list, R.id.search_listview), 0).equals("海门山羊肉 500g"));
		assertEquals("东台西瓜 1个", name(items(list, R.id.search_listview), 1));
	}

	@Test
	public void aSearchFindsGoodsThatGoIntoTheCart() throws Exception {
		FutureLifeMainActivity home = home("13800000001");
		((EditText) home.findViewById(R.id.search)).setText("脆饼");
		home.findViewById(R.id.search_bn).performClick();
		Goodlist list = next(home, Goodlist.class);
		until(() -> items(list, R.id.search_listview).getCount() == 1 && "3".equals(text(list, R.id.future_every_text)));
		row(list, R.id.search_listview, 0).findViewById(R.id.future_listitem_gwc).performClick();
		// Adding one item from the search list raises the count from 3 to 4; that product is a
		// new, third cart line with count 1.
		until(() -> text(list, R.id.future_every_text).equals("4"));
		assertEquals(1, shop().cart("13800000001").getJSONObject(2).getInt("count"));
	}

	@Test
	public void hotSalesListTheBestSellersFirst() throws Exception {
		FutureLifeMainActivity home = home("13800000001");
		home.findViewById(R.id.ln2).performClick();
		Heatsale hot = next(home, Heatsale.class);
		// Six products, with the best seller first.
		until(() -> items(hot, R.id.heatsale_listview).getCount() == 6);
		assertEquals("如皋萝卜干 250g", name(items(hot, R.id.heatsale_listview), 0));
		assertEquals("东台西瓜 1个", name(items(hot, R.id.heatsale_listview), 1));
	}

	@Test
	public void aProductGoesIntoTheCartInTheChosenQuantity() throws Exception {
		FutureLifeMainActivity home = home("13800000001");
		// The position counts the list's header rows.
		tap(home, R.id.main_listview, 2);
		Gooddetail detail = next(home, Gooddetail.class);
		until(() -> text(detail, R.id.sp_name).equals("苏北大米 5kg") && "3".equals(text(detail, R.id.future_every_text)));
		assertEquals("促销价：39.90", text(detail, R.id.sp_cxj));
		assertEquals("原价：45.00", text(detail, R.id.sp_yj));
		detail.findViewById(R.id.increase).performClick();
		detail.findViewById(R.id.increase).performClick();
		detail.findViewById(R.id.in_gwc).performClick();
		// Two increases make a quantity of 3; adding it turns the count 3 into 6 and the rice's
		// line from 2 into 5.
		until(() -> text(detail, R.id.future_every_text).equals("6"));
		assertEquals(5, shop().cart("13800000001").getJSONObject(0).getInt("count"));
	}

	@Test
	public void aProductOutOfStockIsSaid() throws Exception {
		FutureLifeMainActivity home = home("13800000001");
		// The position counts the list's header rows; this product's detail reports no stock.
		tap(home, R.id.main_listview, 5);
		next(home, Gooddetail.class);
		toast("商品库存不足");
	}
}

/*
 * Tests the transfer success and failure pages, the paged order list and one order's detail. Each
 * activity is built directly, with the extras or ConstantUtils values it reads. rows leaves out
 * the list's header and footer. homeIsStartedBy clicks a button and checks that MainActivity is
 * started with exactly FLAG_ACTIVITY_CLEAR_TOP. The list test loads a first page of five orders
 * and then two more through the footer. A further footer tap then reports that there is no more
 * data.
 */
package com.ralsalia.ntsmk.smzf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;
import com.ralsalia.ntsmk.util.ConstantUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The transfer result pages, the order list and one order (no screen of the app starts the first three). */
public class TransferOrdersTest extends ServerTest {

	/** The list's rows without its header and footer. */
	private static int rows(ListView lv) {
		// Position 0 is the header and the last position is the footer, so a count of 7 means 5
		// rows at positions 1 to 5. getView(1, ...) and performItemClick(..., 7, ...) below rely
		// on this layout.
		return lv.getAdapter().getCount() - 2;
	}

	private static void homeIsStartedBy(android.app.Activity a, int button) {
		a.findViewById(button).performClick();
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// The flags are compared with equals, so any flag besides FLAG_ACTIVITY_CLEAR_TOP fails.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
	}

	@Test
	public void successShowsPayeeAndAmountAndOpensTheOrder() throws Exception {
		login("13800000001");
		// Zzcg takes the order number from ConstantUtils.zzddh, and the Ddxq it opens shows that
		// number as its trade number.
		ConstantUtils.zzddh = "ZZ202405101920005";
		Intent i = new Intent().putExtra("nickName", "强哥").putExtra("zzje", "12.8");
		Zzcg cg = Robolectric.buildActivity(Zzcg.class, i).setup().get();
		assertEquals("强哥", text(cg, R.id.skf));
		// The amount extra "12.8" is shown with two decimals, as 12.80.
		assertEquals("12.80", text(cg, R.id.zzje));
		cg.findViewById(R.id.ddxq).performClick();
		Ddxq xq = next(cg, Ddxq.class);
		until(() -> text(xq, R.id.smzz_ddxq_sp).length() > 0);
		assertEquals("收款方 强哥 12.80 ZZ202405101920005", text(xq, R.id.duixiang) + " " + text(xq, R.id.smzz_ddxq_sp)
				+ " " + text(xq, R.id.smzz_ddxq_je) + " " + text(xq, R.id.smzz_ddxq_jydh));
		homeIsStartedBy(cg, R.id.zzcg_wc);
	}

	@Test
	public void failureGoesBackHome() throws Exception {
		Zzyc yc = Robolectric.buildActivity(Zzyc.class).setup().get();
		assertTrue(screen(yc.getWindow().getDecorView()).contains("转账失败"));
		homeIsStartedBy(yc, R.id.zzyc_wc);
		// The failure page also finishes itself after starting home.
		assertTrue(yc.isFinishing());
	}

	@Test
	public void theListPagesAndAnOrderShowsTheOtherPartysNickname() throws Exception {
		login("13800000001");
		Ddlb lb = Robolectric.buildActivity(Ddlb.class).setup().get();
		ListView lv = (ListView) lb.findViewById(R.id.smzz_ddlb_listview);
		// The first page brings five orders, and row 1 is shown with its type, amount, time and
		// status.
		until(() -> rows(lv) == 5);
		View first = lv.getAdapter().getView(1, null, lv);
		assertEquals("在线账户扫码支付 +66.60 2024-05-20 16:45:09 交易成功", screen(first).trim().replace('\n', ' '));
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		// The footer tap loads two more, so there are seven rows in all.
		until(() -> rows(lv) == 7);
		// The clock moves on two seconds before the footer is tapped again. This time the toast
		// says there is no more data.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		// Position 7 is the last of the seven rows, and its detail screen is opened.
		lv.performItemClick(null, 7, 0);
		Ddxq xq = next(lb, Ddxq.class);
		until(() -> text(xq, R.id.smzz_ddxq_sp).length() > 0);
		// In the list this order shows as -20.00, while its detail shows 20.00 next to the payee.
		assertEquals("-20.00", screen(lv.getAdapter().getView(7, null, lv)).split("\n")[1]);
		assertEquals("返回\n订单详情\n20.00\n收款方\n强哥\n交易状态\n交易成功\n交易时间\n2024-05-01 09:30:12\n"
				+ "支付方式\n在线账户扫码支付\n交易单号\nZZ202405010930001\n", screen(xq.getWindow().getDecorView()));
	}

	@Test
	public void aUserWithoutTransfersIsTold() throws Exception {
		login("13800000004");
		Robolectric.buildActivity(Ddlb.class).setup();
		// The toast says this user has no transfer records.
		toast("没有转账交易记录");
	}

	@Test
	public void anUnknownOrderIsASystemError() throws Exception {
		login("13800000001");
		Ddxq xq = Robolectric.buildActivity(Ddxq.class, new Intent().putExtra("order_no", "ZZ0")).setup().get();
		toast("系统异常");
		// After the system-error toast, the trade number field stays empty.
		assertEquals("", text(xq, R.id.smzz_ddxq_jydh));
	}
}

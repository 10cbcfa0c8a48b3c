/*
 * Tests the housing-fund and fund-loan queries. The form takes name, ID number and fund password,
 * and each server answer either fills a result panel or list or shows a toast whose text the tests
 * pin. The query helper types the three fields from an id array and taps its button, so every
 * array must list the name, ID, password and button ids in that order. Some screens are reached
 * from the apps page tile and others are built directly; one case also covers the stale-ticket
 * dialog.
 */
package com.ralsalia.ntsmk.Kyy.gjjcx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.dl.DlActivity;
import com.ralsalia.ntsmk.menuFragment.AppsPage;
import com.ralsalia.ntsmk.util.ConstantUtils;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class GjjcxTest extends AppsPage {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Types name, ID number and fund password, taps the button and waits for this toast. */
	private static void query(Activity a, int[] ids, String name, String zjhm, String mm, String toast) throws Exception {
		type(a, ids[0], name);
		type(a, ids[1], zjhm);
		type(a, ids[2], mm);
		a.findViewById(ids[3]).performClick();
		toast(toast);
	}

	/**
	 * Field ids of the fund form and the loan form, in the order that query uses them.
	 */
	private static final int[] FUND = { R.id.gjjcx_name, R.id.gjjcx_zjhm, R.id.gjjcx_mm, R.id.gjjcx };
	private static final int[] LOAN = { R.id.gjjdk_name, R.id.cx_gjjh, R.id.cx_gjjmm, R.id.dkcx_bn };

	@Test
	public void fundAccountByIdNameAndPassword() throws Exception {
		Gjjcx g = open(R.id.yygl_shfw, "公积金查询", Gjjcx.class);
		// There is no login first: the fund query works logged out.
		query(g, FUND, "张明", "320602198001011235", "123456", "查询成功");
		assertEquals(View.VISIBLE, g.findViewById(R.id.gjjcxre).getVisibility());
		assertEquals("南通市港闸科技有限公司", text(g, R.id.gjjcxjg_dwmc));
		assertEquals("35600.50", text(g, R.id.gjjcxjg_zhye));
	}

	@Test
	public void fundEntriesOfThisYearWhenLoggedIn() throws Exception {
		login("13800000001");
		Gjjcx g = open(R.id.yygl_shfw, "公积金查询", Gjjcx.class);
		g.findViewById(R.id.gjjcx_mx).performClick();
		// When logged in, the detail tab hides the ID number field, so only the name is typed.
		assertFalse(g.findViewById(R.id.gjjmx_zjhm).isShown());
		type(g, R.id.gjjmx_name, "张明");
		g.findViewById(R.id.gjjmx_bn).performClick();
		ListView list = (ListView) g.findViewById(R.id.gjjmx_listview);
		until(() -> list.getVisibility() == View.VISIBLE);
		// The list shows 3 entries for the current year.
		assertEquals(3, list.getCount());
		assertTrue(screen(list), screen(list).contains("汇缴，提取还贷"));
	}

	@Test
	public void loanSummary() throws Exception {
		Gjjdkcx g = open(R.id.yygl_shfw, "公积金贷款查询", Gjjdkcx.class);
		query(g, LOAN, "张明", "320602198001011235", "123456", "查询成功");
		assertEquals("等额本息（期限不变，月还金额变少）", text(g, R.id.dkcx_hkfs));
		assertEquals("401234.60", text(g, R.id.dkcx_bjje));
	}

	@Test
	public void loanRepaymentsOfLastYear() throws Exception {
		Gjjdkcx g = open(R.id.yygl_shfw, "公积金贷款查询", Gjjdkcx.class);
		g.findViewById(R.id.gjjdkcx_dkmx).performClick();
		g.findViewById(R.id.xznf).performClick();
		// Position 3 of the year popup is last year; the expected text is computed from today, so
		// the test does not age.
		popupList().performItemClick(null, 3, 3);
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1), text(g, R.id.xznf));
		// This query answers with a delay notice rather than the success toast, and the list is
		// read only after that notice.
		query(g, new int[] { R.id.gjjdkmx_name, R.id.cx_hkzh, R.id.cx_hkmm, R.id.jymx_bn }, "张明",
				"320602198001011235", "123456", "记录查询会有一定延时");
		ListView list = (ListView) g.findViewById(R.id.kyy_gjjdkcx_jymx_xlistview);
		assertEquals(2, list.getCount());
		assertTrue(screen(list), screen(list).contains("2550.20"));
	}

	@Test
	public void codesTheTabsShow() throws Exception {
		Gjjcx g = Robolectric.buildActivity(Gjjcx.class).setup().get();
		query(g, FUND, "张明", "320602198001011235", "654321", "密码不正确");
		// A badly formed ID number is caught and the field is cleared.
		query(g, FUND, "张明", "12345", "123456", "证件号码格式不正确，请重新输入");
		assertEquals("", text(g, R.id.gjjcx_zjhm));
		// Each remaining case maps one server answer to its toast: no fund account, name mismatch,
		// and on the loan screen no loan.
		query(g, FUND, "王芳", "320602198208083455", "123456", "该账户暂无公积金账户信息");
		query(g, FUND, "张三", "320602198001011235", "123456", "姓名不匹配");
		Gjjdkcx d = Robolectric.buildActivity(Gjjdkcx.class).setup().get();
		query(d, LOAN, "李强", "320602197505052343", "654321", "该账户暂无贷款信息");
	}

	@Test
	public void loggedInElsewhereOffersToLogInAgain() throws Exception {
		login("13800000001");
		ConstantUtils.TICKET = "an older ticket";
		Gjjcx g = Robolectric.buildActivity(Gjjcx.class).setup().get();
		type(g, R.id.gjjcx_name, "张明");
		g.findViewById(R.id.gjjcx).performClick();
		// Waits until a dialog is showing with its positive button in place, because clicking
		// before then would find no button.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// Here the positive button opens the login screen, and the login flag ends false.
		assertEquals(DlActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
		assertFalse(ConstantUtils.Islogin_flag);
	}
}

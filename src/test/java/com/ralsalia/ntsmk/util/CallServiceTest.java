/*
 * Calls CallService.queryRemoteInfor against the test server and checks the JSON it returns. page
 * builds the title-list request as a JSON string from a channel, a page size and a page index. The
 * tests cover the newest notice, paging, the end of the pages, content by id, and an unknown
 * operation.
 */
package com.ralsalia.ntsmk.util;

import static org.junit.Assert.assertEquals;

import com.ralsalia.ntsmk.ServerTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class CallServiceTest extends ServerTest {

	private static JSONObject page(String channel, int size, int index) throws Exception {
		return new JSONObject(CallService.queryRemoteInfor("getTitleListPage", "{\"CHANNELID\": " + "\"" + channel
				+ "\"" + "," + "\"pageSize\":\"" + size + "\",\"pageIndex\":\"" + index + "\"}"));
	}

	@Test
	public void homeGetsTheNewestNoticeOverSoap() throws Exception {
		JSONObject job = page("187", 1, 1);
		assertEquals("0000", job.getString("RESPONSE"));
		// totalSize counts every title of the channel, not just the one on this page.
		assertEquals("12", job.getString("totalSize"));
		JSONArray list = new JSONArray(job.getString("dataList"));
		assertEquals(1, list.length());
		assertEquals("市民卡服务网点春节营业时间调整", list.getJSONObject(0).getString("title"));
	}

	@Test
	public void pagesFollowOnAndEndWith0001() throws Exception {
		// Page 2 with size 2 begins at the third title.
		assertEquals("3090", page("187", 2, 2).getJSONArray("dataList").getJSONObject(0).getString("content_id"));
		// Channel 187 has 12 titles, so with 10 per page, page 3 lies past the end and the reply
		// is "0001". An unknown channel gets the same reply.
		assertEquals("0001", page("187", 10, 3).getString("RESPONSE"));
		assertEquals("0001", page("999", 10, 1).getString("RESPONSE"));
	}

	@Test
	public void contentByIdAndUnknownId() throws Exception {
		JSONObject job = new JSONObject(CallService.queryRemoteInfor("getContentByID", "{\"CONTENTID\": \"4012\"}"));
		// rescode is "1" for a known content id and "0" for an unknown one.
		assertEquals("1", job.getString("rescode"));
		assertEquals("刷市民卡乘公交享八折优惠", job.getJSONArray("LIST").getJSONObject(0).getString("title"));
		assertEquals("0", new JSONObject(CallService.queryRemoteInfor("getContentByID", "{\"CONTENTID\": \"1\"}"))
				.getString("rescode"));
	}

	@Test(expected = Exception.class)
	public void unknownOperationFails() throws Exception {
		CallService.queryRemoteInfor("noSuchOperation", "{}");
	}
}

/*
 * Runs SoapUtil against a local stub backend. Each test builds a request for the ylbz module,
 * points it at the stub's port and checks the JSON text or SoapObject that comes back. The server
 * starts once before all the tests and stops after them, so every test talks to the same instance.
 */
package com.pelletia.ucom.util.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelletia.ucom.util.soap.entity.SoapEntityDefault;

import java.io.File;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import backend.Backend;

public class SoapUtilTest {
	private static Backend backend;

	@BeforeClass
	public static void startServer() throws Exception {
		// The server is loaded from the stub data folder, and its port is read back through
		// httpPort instead of being fixed.
		backend = Backend.start(new File("stubs/data"), 0, 0);
	}

	@AfterClass
	public static void stopServer() {
		backend.stop();
	}

	/** The ylbz module of service.config.properties, at the port the server got. */
	private static SoapEntityDefault ylbz(String method, String arg) {
		// The anonymous subclass keeps the module's other settings and replaces only the service
		// URL with the stub's.
		SoapEntityDefault soap = new SoapEntityDefault("ylbz") {
			@Override
			public String getServiceUrl() {
				return "http://127.0.0.1:" + backend.httpPort() + "/";
			}
		};
		soap.setMethod(method);
		// The argument is one JSON string, sent as the operation's single property.
		soap.addProperty(arg);
		return soap;
	}

	@Test
	public void resultIsTheReplysJsonText() throws Exception {
		// getSoapResult hands back the reply body as JSON text, which is parsed here to check the
		// answer code and fields.
		JSONObject job = new JSONObject(SoapUtil.getSoapResult(ylbz("getContentByID", "{\"CONTENTID\": \"4012\"}")));
		assertEquals("1", job.getString("rescode"));
		assertEquals("刷市民卡乘公交享八折优惠", job.getJSONArray("LIST").getJSONObject(0).getString("title"));
		job = new JSONObject(SoapUtil.getSoapResult(
				ylbz("getTitleListPage", "{\"CHANNELID\":\"187\",\"pageSize\":\"2\",\"pageIndex\":\"1\"}")));
		// Asking for page 1 with page size 2 returns 2 entries, while totalSize still reports all
		// 12.
		assertEquals("12", job.getString("totalSize"));
		assertEquals(2, job.getJSONArray("dataList").length());
	}

	@Test
	public void replyIsInTheModulesNamespaceAndAFaultGivesNull() {
		assertEquals("http://ylbz.service/",
				SoapUtil.prepareSoapObject(ylbz("getContentByID", "{\"CONTENTID\": \"1\"}")).getNamespace());
		// The server answers an unknown operation with a fault, and prepareSoapObject turns that
		// into null.
		assertNull(SoapUtil.prepareSoapObject(ylbz("noSuchOperation", "{}")));
	}
}

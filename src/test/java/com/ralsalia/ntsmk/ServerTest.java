package com.ralsalia.ntsmk;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * Base of the tests that reach the backend: the replacement server runs in this process, and
 * ConstantUtils (and the HTTP proxy setting) point the app at it. Its state is seeded again before
 * every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	protected static Backend backend;

	@BeforeClass
	public static void startServer() throws Exception {
		if (backend == null) {
			backend = Backend.start(new File("stubs/data"), 0, 0);
			System.setProperty("ntsmk.host", "127.0.0.1");
			System.setProperty("ntsmk.port", String.valueOf(backend.httpsPort()));
			System.setProperty("ntsmk.update", "http://127.0.0.1:" + backend.httpPort() + "/CVICSECMS");
			// pictures and pages on the hosts the code names come from the server too
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(backend.httpPort()));
		}
	}

	@Before
	public void resetServer() {
		backend.reset();
	}
}

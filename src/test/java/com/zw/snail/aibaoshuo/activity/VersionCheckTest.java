/*
 * Checks how the version check fills MyAppCore's static fields app_version, apk_url, version_desc
 * and upFlg. It is run first with nothing listening, then against a StubServer serving the seed
 * folder. pointAtNothing aims the static Config URLs at a free, closed port. The server test
 * restores that setting in its finally, so later tests again see a dead port. resetFields clears
 * the fields before each check so that any value found must have come from the check.
 */
package com.zw.snail.aibaoshuo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import zw.app.core.base.MyAppCore;
import zw.app.core.db.Config;

/** J2: the version check at start. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

	/** The app starts pointed at a port where nothing listens. */
	@BeforeClass
	public static void pointAtNothing() throws Exception {
		// Port 0 lets the system pick a free port; closing the socket right away leaves nothing
		// listening there, so requests are refused.
		ServerSocket socket = new ServerSocket(0);
		Config.SERVER_IP = "http://127.0.0.1:" + socket.getLocalPort();
		Config.SERVER_URL = Config.SERVER_IP + "/api.php";
		socket.close();
	}

	private static void resetFields() {
		MyAppCore.app_version = 0;
		MyAppCore.apk_url = "";
		MyAppCore.version_desc = "";
		MyAppCore.upFlg = false;
	}

	@Test
	public void leavesFieldsWhenNothingListens() throws Exception {
		resetFields();
		// Waits a fixed 1.5 s by polling a deadline, giving any check the app started time to fail
		// before the reset values are expected to be untouched.
		final long end = System.currentTimeMillis() + 1500;
		ServerTestBase.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
		assertEquals(0, MyAppCore.app_version);
		assertEquals("", MyAppCore.apk_url);
		assertFalse(MyAppCore.upFlg);
	}

	@Test
	public void setsFieldsFromWhatTheServerHolds() throws Exception {
		// Port 0 picks a free port again; server.port() reports which one.
		StubServer server = StubServer.start(0, new File("stubs/server/seed"));
		try {
			Config.SERVER_IP = "http://127.0.0.1:" + server.port();
			Config.SERVER_URL = Config.SERVER_IP + "/api.php";
			resetFields();
			((MyAppCore) RuntimeEnvironment.getApplication()).updateVer();
			ServerTestBase.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// app_version leaving 0 marks the answer as applied.
					return MyAppCore.app_version != 0;
				}
			});
			assertEquals(2, MyAppCore.app_version);
			assertEquals("/uploadfile/apk/app-2.apk", MyAppCore.apk_url);
			assertEquals("新版本: 自由读可以加背景音乐了", MyAppCore.version_desc);
			assertTrue(MyAppCore.upFlg);
		} finally {
			server.stop();
			pointAtNothing();
		}
	}
}

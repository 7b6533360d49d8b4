package com.zw.snail.aibaoshuo.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubserver.StubServer;
import zw.app.core.db.Config;

/**
 * Starts the backend replacement on a free loopback port for the test class and points the app at it.
 */
public abstract class ServerTestBase {

	protected static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = StubServer.start(0, new File("stubs/server/seed"));
		Config.SERVER_IP = "http://127.0.0.1:" + server.port();
		Config.SERVER_URL = Config.SERVER_IP + "/api.php";
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, while background work goes on for real. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}

package com.zw.snail.aibaoshuo.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.zw.snail.aibaoshuo.activity.core.LoginActivity;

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
		Config.WX_API = Config.SERVER_IP;
	}

	/** The address of a page the server answers with HTML, not JSON, whatever is asked (as an error page would). */
	protected static String notJson() {
		return Config.SERVER_IP + "/html/about/help.html";
	}

	/** An address where nothing answers, as when the network is down. */
	protected static final String UNREACHABLE = "http://127.0.0.1:1/api.php";

	/** Points the app at this class's server again after a test sent it elsewhere. */
	@After
	public void backToTheServer() {
		Config.SERVER_URL = Config.SERVER_IP + "/api.php";
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** What the server answers to one api call, made as the app makes it (data in the query string). */
	protected static JSONObject api(String json) throws Exception {
		return new JSONObject(read(new URL(Config.SERVER_URL + "?data=" + URLEncoder.encode(json, "UTF-8")).openStream()));
	}

	protected static String read(InputStream in) throws Exception {
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	/** Logs the seed user in through the login screen. */
	protected static void login() throws Exception {
		login(null);
	}

	/** Logs the seed user in through the login screen started with intent; returns that screen, finishing. */
	protected static ActivityController<LoginActivity> login(Intent intent) throws Exception {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, intent).setup();
		final LoginActivity login = c.get();
		login.findViewById(R.id.local_lay).performClick();
		View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) v.findViewById(R.id.username)).setText("13800000000");
		((EditText) v.findViewById(R.id.passWord)).setText("123456");
		v.findViewById(R.id.login_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		return c;
	}

	/** The activity as the system makes it anew from its saved state, e.g. while a camera app is in front. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T madeAnew(T a) {
		Bundle state = new Bundle();
		new Instrumentation().callActivityOnSaveInstanceState(a, state);
		return Robolectric.buildActivity((Class<T>) a.getClass(), a.getIntent()).setup(state).get();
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

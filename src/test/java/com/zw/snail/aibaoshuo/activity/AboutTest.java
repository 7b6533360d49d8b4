/*
 * Drives SysAboutActivity to check the about pages. Each page key passed as the "arg" extra must
 * set the title bar text and load an address under Config.SERVER_IP, and the server must answer
 * that address with HTML. The "activity_web" key instead shows a share button; its shareTip popup
 * sends the page to each target. The toast-based targets are checked by the toast each leaves, and
 * the two WeChat targets by the activity they start.
 */
package com.zw.snail.aibaoshuo.activity;

import static com.zw.snail.aibaoshuo.activity.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zw.app.core.db.Config;

/** J34 and the web page share of J15: the about pages. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest extends ServerTestBase {

	/**
	 * Extras come as alternating key, value pairs, so the count must be even; an odd count reads
	 * past the array. setup() runs the activity through resume, so views and the page load exist
	 * on return.
	 */
	private static SysAboutActivity open(String... extras) {
		Intent in = new Intent();
		for (int i = 0; i < extras.length; i += 2) {
			in.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(SysAboutActivity.class, in).setup().get();
	}

	/**
	 * The title lives in the window's top bar, so it is read from the decor view through
	 * HomeTest.text.
	 */
	private static String title(SysAboutActivity screen) {
		return text(screen.getWindow().getDecorView(), R.id.top_title);
	}

	@Test
	public void eachPageLoadsItsAddressOnTheServer() throws Exception {
		// Flat triples of arg key, expected title and path under SERVER_IP. The loop steps by 3,
		// so i=3 reads "help", "帮助中心" and "/html/about/help.html".
		String[] pages = { "ser", "服务协议", "/index.php?m=member&c=index&a=register&protocol=1",
				"help", "帮助中心", "/html/about/help.html", "about", "公司简介", "/html/about/company.html",
				"lianxi", "联系我们", "/html/about/contact.html", "shengming", "应用声明", "/html/about/shengming.html",
				"gongyue", "应用公约", "/html/about/gongyue.html", "zhishi", "知识产权声明", "/html/about/chanquan.html" };
		for (int i = 0; i < pages.length; i += 3) {
			SysAboutActivity screen = open("arg", pages[i]);
			assertEquals(pages[i + 1], title(screen));
			// The WebView shadow only records the last URL passed to loadUrl and renders nothing,
			// so the next line fetches the address itself.
			String url = shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
			assertEquals(Config.SERVER_IP + pages[i + 2], url);
			// A real request confirms that the server serves a page there, not only that the app
			// built the address.
			assertTrue(read(new URL(url).openStream()).contains("<html"));
			// Plain about pages keep the share button hidden; only the web poster case shows it.
			assertEquals(View.INVISIBLE, screen.findViewById(R.id.top_right).getVisibility());
		}
		// The dasai key gets its address through turl, and the loaded URL must equal it.
		SysAboutActivity rules = open("arg", "dasai", "turl", Config.SERVER_IP + "/html/about/dasai.html");
		assertEquals("大赛规则", title(rules));
		assertEquals(Config.SERVER_IP + "/html/about/dasai.html",
				shadowOf((WebView) rules.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void aWebPosterPageIsSharedToEachTarget() throws Exception {
		String url = Config.SERVER_IP + "/html/about/help.html";
		SysAboutActivity screen = open("arg", "activity_web", "tname", "帮助中心", "turl", url, "tpostion", "10000");
		assertEquals("帮助中心", title(screen));
		View share = screen.findViewById(R.id.top_right);
		assertEquals(View.VISIBLE, share.getVisibility());
		assertEquals("分享", text(screen.getWindow().getDecorView(), R.id.top_right));

		// Parallel arrays: the i-th share button must leave the i-th toast, e.g. share_sina leaves
		// "分享成功".
		int[] targets = { R.id.share_qq, R.id.share_qzone, R.id.share_tencent, R.id.share_sina };
		String[] results = { "onComplete: {\"ret\":0}", "onComplete: {\"ret\":0}", "onComplete: {\"ret\":0,\"msg\":\"ok\"}",
				"分享成功" };
		for (int i = 0; i < targets.length; i++) {
			// A finished share dismisses the popup, as the loop's last assert checks, so each
			// round clicks the share button again.
			share.performClick();
			assertTrue(screen.shareTip.isShowing());
			screen.shareTip.getContentView().findViewById(targets[i]).performClick();
			// Runs the posted share callbacks so their toast exists before the check.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(results[i], ShadowToast.getTextOfLatestToast());
			assertTrue(!screen.shareTip.isShowing());
		}
		// WeChat (chat and moments) answers through the app's WXEntryActivity
		for (int target : new int[] { R.id.share_weixin, R.id.share_friend }) {
			share.performClick();
			screen.shareTip.getContentView().findViewById(target).performClick();
			// getNextStartedActivity consumes the intent, so each round reads the start its own
			// click made.
			Intent sent = shadowOf(screen.getApplication()).getNextStartedActivity();
			assertEquals(screen.getPackageName() + ".wxapi.WXEntryActivity", sent.getComponent().getClassName());
		}
	}
}

/*
 * Tests of the web-order screen `OrderNewWeb`. Before each test, `catalogue(86400, "2")` sets a
 * 2-second countdown, which shows up as `time` 2 on the overlay service. `started` opens the web
 * tab, picks an order, presses open, confirms the order's message when it has one, and checks
 * activation (result 102, web block shown). `page` plays a page load in the web view. The tests
 * cover the countdown, the postback page's console messages, and the middle-page and button rules.
 * `middleUrlRules` calls `isUrlsChecked` and `normalizeUrl` directly.
 */
package ru.fensatix.income;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.fensatix.income.OrdersTest.*;
import static ru.fensatix.income.TestServers.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import server.Backend;

/** A web order, the page and its countdown, and the postback page's console. */
@RunWith(RobolectricTestRunner.class)
public class NewWebOrderTest
{
	static final String SHOP = "Посетите интернет-магазин", ARTICLE = "Прочитайте статью", BLOG = "Найдите кнопку в блоге";

	/** The catalogue's web orders with a two-second countdown. */
	@Before
	public void shortCountdowns() throws Exception
	{
		catalogue(86400, "2");
	}

	@After
	public void normalCatalogue()
	{
		System.clearProperty("server.catalogue");
	}

	/** The web tab's order screen, started with the button (and the message's OK when it has one). */
	static ActivityController<OrderNewWeb> started(String title) throws Exception
	{
		user("p2");
		Orders orders = orders(WEATHER, NOTES, PARTNER);
		orders.findViewById(R.id.tabWeb).performClick();
		shows(orders, SHOP, ARTICLE, BLOG);
		ActivityController<OrderNewWeb> screen = screen(orders, title, OrderNewWeb.class);
		OrderNewWeb web = screen.get();
		web.findViewById(R.id.btnOpen).performClick();
		// Only orders whose JSON holds `message` show a confirmation. Its text must match that
		// field.
		if (web.orderJson.has("message"))
		{
			AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(web.orderJson.optString("message"), shadowOf(message).getMessage());
			message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		waitToast(web, R.string.orderActivated);
		assertEquals(102, shadowOf(web).getResultCode());
		assertEquals(View.VISIBLE, web.findViewById(R.id.webBlock).getVisibility());
		return screen;
	}

	/** The browser shows the backend's page at this path. */
	static void page(OrderNewWeb web, String path)
	{
		visit(web.webView, Backend.BASE + path);
	}

	@Test
	public void countdownOnTheTargetPagePaysTheOrder() throws Exception
	{
		ActivityController<OrderNewWeb> screen = started(SHOP);
		OrderNewWeb web = screen.get();
		assertEquals(Backend.BASE + "/site/shop", shadowOf(web.webView).getLastLoadedUrl());
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		app.clearStartedServices();
		// The target page itself starts no countdown. Its `/next` page starts the overlay with 2,
		// and moving on to `/more` drops the overlay task.
		page(web, "/site/shop");
		assertNull(app.getNextStartedService());
		page(web, "/site/shop/next");
		assertEquals(2, app.getNextStartedService().getIntExtra("time", 0));
		page(web, "/site/shop/more");
		assertNull(web.overlayTask);
		page(web, "/site/shop/next");
		while (app.getNextStoppedService() != null);
		// Old stops are drained, then the pause must stop the overlay. After a further 1.5 s the
		// paused order has still not finished.
		screen.pause();
		Intent[] stopped = new Intent[1];
		waitFor(() -> stopped[0] != null || (stopped[0] = app.getNextStoppedService()) != null);
		Thread.sleep(1500);
		assertFalse(web.isFinishing());
		screen.resume();
		// Once the screen is resumed and back on the page, the countdown runs out. The order is
		// paid, the web view is blanked, and the history holds one item.
		page(web, "/site/shop/next");
		waitFor(web::isFinishing);
		assertEquals(web.getString(R.string.orderStatusOK), toast());
		assertEquals(102, shadowOf(web).getResultCode());
		assertEquals("about:blank", shadowOf(web.webView).getLastLoadedUrl());
		assertEquals(1, call("history").optJSONArray("items").length());
	}

	@Test
	public void postbackPageEndsOrFailsTheOrder() throws Exception
	{
		OrderNewWeb web = started(ARTICLE).get();
		String url = shadowOf(web.webView).getLastLoadedUrl();
		assertTrue(url, url.startsWith(Backend.BASE + "/app/postback_start.php?id="));
		// The start page is opened first. The postback page, at the same query, must then answer
		// `ok`.
		try (InputStream page = new URL(url).openStream(); InputStream end = new URL(url.replace("postback_start", "postback")).openStream())
		{
			assertEquals("ok", new String(end.readAllBytes()));
		}
		// The `boostapp order end` console line finishes with `orderStatusOK` and 102. An error
		// line finishes with `errorNoOrder` and 101.
		console(web.webView, "boostapp order end");
		assertTrue(web.isFinishing());
		assertEquals(web.getString(R.string.orderStatusOK), toast());
		assertEquals(102, shadowOf(web).getResultCode());
		OrderNewWeb failed = started(ARTICLE).get();
		console(failed.webView, "boostapp order error");
		assertTrue(failed.isFinishing());
		assertEquals(failed.getString(R.string.errorNoOrder), toast());
		assertEquals(101, shadowOf(failed).getResultCode());
	}

	/** With url_middle and check_button_click, the countdown starts at the button, once the middle page was seen. */
	@Test
	public void middlePageAndButtonAreChecked() throws Exception
	{
		OrderNewWeb web = started(BLOG).get();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		app.clearStartedServices();
		page(web, "/site/blog");
		// Before the middle page, `/more` starts nothing. `/next`, the middle page, shows the
		// toast, and after that the button's console line starts the 2-second countdown.
		page(web, "/site/blog/more");
		assertNull(app.getNextStartedService());
		page(web, "/site/blog/next");
		assertEquals(web.getString(R.string.orderMiddlePageLoaded), toast());
		page(web, "/site/blog/more");
		console(web.webView, "web button pressed");
		assertEquals(2, app.getNextStartedService().getIntExtra("time", 0));
		waitFor(web::isFinishing);
		assertEquals(web.getString(R.string.orderStatusOK), toast());
	}

	/** url_middle as a count N needs N+2 hosts; as URLs, each one in some visited page, however written. */
	@Test
	public void middleUrlRules() throws Exception
	{
		// The activity is built without setup, so only these two methods run.
		OrderNewWeb web = Robolectric.buildActivity(OrderNewWeb.class).get();
		web.orderJson = new JSONObject().put("url_middle", new org.json.JSONArray().put("1"));
		web.visitedUrls.addAll(Arrays.asList("a.ru/x", "a.ru/y", "b.ru"));
		// A count of 1 needs 1 + 2 = 3 hosts. `a.ru` twice plus `b.ru` is two hosts, so the check
		// fails. Adding `c.ru` makes three and it passes.
		assertFalse(web.isUrlsChecked());
		web.visitedUrls.add("c.ru/z");
		assertTrue(web.isUrlsChecked());
		web.orderJson = new JSONObject().put("url_middle", new org.json.JSONArray().put("https://www.B.ru/").put("http://yandex.ru/turbo?text=c.ru/z"));
		assertTrue(web.isUrlsChecked());
		web.orderJson.optJSONArray("url_middle").put("d.ru");
		assertFalse(web.isUrlsChecked());
		assertEquals("shop.ru/a b", web.normalizeUrl("HTTPS://www.Shop.ru/a%20b/"));
	}
}

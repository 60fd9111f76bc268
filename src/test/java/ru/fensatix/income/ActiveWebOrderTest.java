/*
 * Drives the OrderActiveWeb screen: the page it opens, the countdown on that page and the postback
 * path that ends an order. Tests step the web view through pages with visit and send the page's
 * console lines with console. They watch pollTask, which is non-null only while the countdown
 * runs, and remainingTime. Each order ends in a finished activity whose result code and toast tell
 * success (102, orderStatusOK) from failure (101, errorNoOrder). The last test checks SSL errors
 * on both this screen and OrderActiveVk.
 */
package ru.fensatix.income;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.fensatix.income.ActiveTest.*;
import static ru.fensatix.income.TestServers.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.Backend;

/** A web order in OrderActiveWeb, the page under its countdown, and the postback path. */
@RunWith(RobolectricTestRunner.class)
public class ActiveWebOrderTest
{
	/**
	 * Order 4 and order 5's first page are under SHOP; order 6 walks the BLOG_PAGE pages.
	 */
	static final String SHOP = Backend.BASE + "/site/shop", BLOG_PAGE = Backend.BASE + "/site/blog";

	@AfterClass
	public static void normalCatalogue()
	{
		System.clearProperty("server.catalogue");
	}

	/** Opens the page: the order's message first when it has one. */
	static WebView open(OrderActiveWeb order)
	{
		order.findViewById(R.id.btnOpen).performClick();
		if (order.orderConfig.has("message"))
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the web view by its id, R.id.web.
		return order.findViewById(R.id.web);
	}

	@Test
	public void targetPageCountsDownThenTheOrderIsPaid() throws Exception
	{
		user();
		take("order_web_start", "4");
		OrderActiveWeb order = screen(OrderActiveWeb.class, tap(active(WEB), WEB));
		// Order 4 shows a 3-second wait, put between the two description strings.
		assertEquals(order.getString(R.string.descrWebTime1) + "3" + order.getString(R.string.descrWebTime2), text(order, R.id.descrOpen));
		WebView web = open(order);
		assertEquals(SHOP, shadowOf(web).getLastLoadedUrl());
		assertTrue(shown(order, R.id.webBlock));
		visit(web, SHOP);
		// Loading the shop page itself does not start the countdown; only the /next page under it
		// does.
		assertNull(order.pollTask);
		visit(web, SHOP + "/next");
		// The countdown hands its time of 3 seconds to a started service as the "time" extra.
		assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getIntExtra("time", 0));
		waitFor(10, order::isFinishing);
		assertEquals(order.getString(R.string.orderStatusOK), toast());
		assertEquals(102, shadowOf(order).getResultCode());
		back(main);
		// Back on Main the balance includes 1.50 once the order is paid.
		assertTrue(text(main, R.id.txtMoney).contains("1.50"));
	}

	@Test
	public void countdownWaitsForTheMiddlePageAndTheButton() throws Exception
	{
		user();
		OrderActiveWeb order = screen(OrderActiveWeb.class, take("order_web_start", "6"));
		WebView web = open(order);
		visit(web, BLOG_PAGE);
		visit(web, BLOG_PAGE + "/more");
		// Reaching /more before the middle page counts for nothing; /next must load first, which
		// the orderMiddlePageLoaded toast shows.
		assertNull(order.pollTask);
		visit(web, BLOG_PAGE + "/next");
		assertEquals(order.getString(R.string.orderMiddlePageLoaded), toast());
		visit(web, BLOG_PAGE + "/more");
		assertNull(order.pollTask);
		// Even after the middle page, the countdown on /more starts only when the page logs "web
		// button pressed".
		console(web, "web button pressed");
		assertNotNull(order.pollTask);
		waitFor(10, order::isFinishing);
		assertEquals(102, shadowOf(order).getResultCode());
	}

	@Test
	public void leavingThePageOrTheScreenStopsTheCountdown() throws Exception
	{
		user();
		String id = take("order_web_start", "4");
		// Built through an ActivityController rather than screen so the test can pause and resume
		// the activity.
		ActivityController<OrderActiveWeb> controller = Robolectric.buildActivity(OrderActiveWeb.class, new android.content.Intent(RuntimeEnvironment.getApplication(), OrderActiveWeb.class).putExtra("id_order", id)).setup();
		OrderActiveWeb order = controller.get();
		waitFor(() -> order.findViewById(R.id.btnOpen) != null);
		WebView web = open(order);
		visit(web, SHOP);
		visit(web, SHOP + "/next");
		assertNotNull(order.pollTask);
		// Another page stops it and the full time counts again.
		visit(web, SHOP + "/more");
		assertNull(order.pollTask);
		// Leaving the counting page stops the countdown and resets remainingTime to the full 3
		// seconds.
		assertEquals(3, order.remainingTime);
		visit(web, SHOP + "/next");
		controller.pause();
		// Pausing the activity stops the countdown within 3 seconds; the wait after it checks that
		// the order does not finish while paused.
		waitFor(3, () -> order.pollTask == null);
		Thread.sleep(3000);
		waitFor(() -> true);
		assertFalse(order.isFinishing());
		controller.resume();
		visit(web, SHOP + "/next");
		// The header closes the page: the countdown stops, the web block hides, and the order
		// stays open.
		order.findViewById(R.id.header).performClick();
		assertNull(order.pollTask);
		assertFalse(shown(order, R.id.webBlock));
		assertFalse(order.isFinishing());
	}

	@Test
	public void postbackPageEndsOrFailsTheOrder() throws Exception
	{
		// Runs once for each outcome the page can log, starting from a new user and order each
		// time.
		for (String end : new String[] {"boostapp order end", "boostapp order error"})
		{
			user();
			String id = take("order_web_start", "5");
			OrderActiveWeb order = screen(OrderActiveWeb.class, id);
			// The web block keeps focus from its children.
			assertEquals(ViewGroup.FOCUS_BLOCK_DESCENDANTS, ((ViewGroup) order.findViewById(R.id.webBlock)).getDescendantFocusability());
			// For the error outcome the order is ended on the backend first, so the postback page
			// no longer has a live order.
			if (end.endsWith("error")) call("order_web_end", "id_order", id);
			WebView web = open(order);
			String page = Backend.BASE + "/app/postback_start.php?id=" + id;
			assertEquals(page, shadowOf(web).getLastLoadedUrl());
			// The browser plays the page: its script asks for the postback after the time and logs the outcome.
			String html = browse(page, null, null);
			// When the page's script would request postback.php, the test makes that request
			// itself and expects "ok"; otherwise the page must already carry the outcome text.
			if (html.contains("postback.php")) assertEquals("ok", browse(Backend.BASE + "/app/postback.php?id=" + id, null, null));
			else assertTrue(html.contains(end));
			console(web, end);
			assertTrue(order.isFinishing());
			// "boostapp order end" finishes with 102 and orderStatusOK; "boostapp order error"
			// finishes with 101 and errorNoOrder.
			assertEquals(end.endsWith("end") ? 102 : 101, shadowOf(order).getResultCode());
			assertEquals(order.getString(end.endsWith("end") ? R.string.orderStatusOK : R.string.errorNoOrder), toast());
		}
	}

	@Test
	public void sslErrorOnlyCancelsOnBothPages() throws Exception
	{
		user();
		OrderActiveWeb web = screen(OrderActiveWeb.class, take("order_web_start", "4"));
		OrderActiveVk vk = screen(OrderActiveVk.class, take("order_vk_start", "8"));
		sslCancels(web.webView);
		sslCancels(vk.webView);
	}
}

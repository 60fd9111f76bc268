/*
 * Drives the OrderActiveVk screen under Robolectric through a VK order's whole path against the
 * servers TestServers runs. Each test takes an order from the backend and opens its screen. It
 * then steps the web view through the helpers in a fixed order: open, login (or orderPage once
 * signed in), share, close. login leaves the user id and token in the activity's prefs, and share
 * and vk read them, so those two only work after a login. A later screen for the same order is
 * then opened to check the repost a second time.
 */
package ru.fensatix.income;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.fensatix.income.ActiveTest.*;
import static ru.fensatix.income.TestServers.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.VkServer;

/** A VK order in OrderActiveVk: login, the marker post, the repost check, day N. */
@RunWith(RobolectricTestRunner.class)
public class ActiveVkOrderTest
{
	/**
	 * Runs once after every test in the class, so the server.catalogue system property does not
	 * reach test classes that run later.
	 */
	@AfterClass
	public static void normalCatalogue()
	{
		System.clearProperty("server.catalogue");
	}

	/** Taps Open (and OK on the order's message); returns the page the web view was sent to. */
	static String open(OrderActiveVk order)
	{
		order.findViewById(R.id.btnOpen).performClick();
		if (order.order.has("message")) ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper, so the web view has been given its
		// page before the last loaded URL is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(order.webView).getLastLoadedUrl();
	}

	/** The user signs in on VK's page; the marker post is made and deleted and the order page opens. */
	static void login(OrderActiveVk order, String page) throws Exception
	{
		// The sign-in page must be VK's authorize page for this client with the wall scope; any
		// other page fails here, before anything is loaded.
		assertTrue(page.startsWith("https://oauth.vk.com/authorize?client_id=1000000&scope=wall"));
		visit(order.webView, page);
		// Loads the page vkLogin builds from the authorize page, signing in as store, which is
		// what hands the app its id and token.
		visit(order.webView, vkLogin(page, "&login=" + store));
		orderPage(order);
	}

	/** The order's page, once the marker post is made and deleted. */
	static void orderPage(OrderActiveVk order) throws Exception
	{
		// The web view is sent to the order's url only after the marker post has been made and
		// deleted, so this waits for that load before playing it.
		waitFor(() -> order.order.optString("url").equals(shadowOf(order.webView).getLastLoadedUrl()));
		visit(order.webView, order.order.optString("url"));
	}

	/** The user shares the page on VK's share page, signed in there by the login. */
	static void share(OrderActiveVk order) throws Exception
	{
		// tokenVk is read with an empty default, so without a login the share goes out with an
		// empty vk_uid; the order's url is what gets shared, with an empty message.
		browse(VkServer.URL + "/share", "vk_uid=" + order.prefs.getString("tokenVk", ""), "message=&url=" + order.order.optString("url"));
	}

	/**
	 * Calls a VK API method directly with the token login stored and returns the reply as JSON,
	 * letting a test post, look up or delete wall posts as the user.
	 */
	static JSONObject vk(OrderActiveVk order, String method, String params) throws Exception
	{
		return new JSONObject(browse("https://api.vk.com/method/" + method + "?v=5.52&access_token=" + order.prefs.getString("tokenVk", "") + "&" + params, null, null));
	}

	/** Header: the page closes and, after a visit of the order's page, the repost is looked up. */
	static void close(OrderActiveVk order)
	{
		order.findViewById(R.id.header).performClick();
		// Loads about:blank in the web view after the header click.
		visit(order.webView, "about:blank");
	}

	@Test
	public void repostIsFoundAfterLoginAndConfirmedOnDayTwo() throws Exception
	{
		user();
		String id = take("order_vk_start", "7");
		OrderActiveVk order = screen(OrderActiveVk.class, tap(active(VK), VK));
		// Before any login the first step's Open button and the day-two block show, but day two's
		// own button is still hidden.
		assertTrue(shown(order, R.id.btnOpen) && shown(order, R.id.blockDay2) && !shown(order, R.id.btnOpenDay2));
		login(order, open(order));
		assertTrue(shown(order, R.id.webBlock) && shown(order, R.id.txtUrlFind));
		int uid = order.prefs.getInt("idVk", 0), marker = order.repostBase;
		// An empty response array for the marker id shows the marker post no longer exists on the
		// wall.
		assertEquals(0, vk(order, "wall.getById", "posts=" + uid + "_" + marker).getJSONArray("response").length());
		// A post of the user's own without a link comes before the repost.
		vk(order, "wall.post", "owner_id=" + uid + "&message=hello");
		share(order);
		close(order);
		waitFor(() -> done(order, R.id.checkOpen));
		// The wall numbers posts on from the marker: the plain post gets marker + 1 and the share
		// marker + 2 (marker 40 gives 41, then 42), so the lookup passed over the post without a
		// link.
		assertEquals(marker + 2, order.repostId);
		assertFalse(shown(order, R.id.btnOpen));
		// A day later the repost is still on the wall: the last step ends the order.
		catalogue(1, "3");
		Thread.sleep(1100);
		OrderActiveVk again = screen(OrderActiveVk.class, id);
		again.findViewById(R.id.btnOpenDay2).performClick();
		waitFor(again::isFinishing);
		assertEquals(again.getString(R.string.orderStatusOK), toast());
		// 102 goes with the orderStatusOK toast here; the web order tests pair 101 with a failed
		// order.
		assertEquals(102, shadowOf(again).getResultCode());
	}

	@Test
	public void missingOrDeletedRepostIsNotConfirmed() throws Exception
	{
		user();
		String id = take("order_vk_start", "7");
		OrderActiveVk order = screen(OrderActiveVk.class, id);
		login(order, open(order));
		// Closing with no share on the wall shows errorMakeRepost and leaves the first step
		// unchecked.
		close(order);
		waitToast(order, R.string.errorMakeRepost);
		assertFalse(done(order, R.id.checkOpen));
		// The token from the first login is still stored, so this open skips VK's authorize page
		// and orderPage follows straight away.
		open(order);
		orderPage(order);
		share(order);
		close(order);
		waitFor(() -> done(order, R.id.checkOpen));
		// With the repost deleted from the wall, day two shows errorConfirmRepost and the screen
		// stays open.
		vk(order, "wall.delete", "owner_id=" + order.prefs.getInt("idVk", 0) + "&post_id=" + order.repostId);
		catalogue(1, "3");
		Thread.sleep(1100);
		OrderActiveVk again = screen(OrderActiveVk.class, id);
		again.findViewById(R.id.btnOpenDay2).performClick();
		waitToast(again, R.string.errorConfirmRepost);
		assertFalse(again.isFinishing());
	}

	@Test
	public void deniedLoginRejectedTokenAndStalledPageShowErrors() throws Exception
	{
		user();
		OrderActiveVk order = screen(OrderActiveVk.class, take("order_vk_start", "8"));
		String page = open(order);
		// deny=1 makes VK's sign-in refuse, which the screen answers with the errorAuthVk toast.
		visit(order.webView, vkLogin(page, "&deny=1"));
		assertEquals(order.getString(R.string.errorAuthVk), toast());
		// Stored credentials with an expiry a minute away let open skip sign-in and use the
		// rejected token straight away.
		order.prefs.edit().putInt("idVk", 100001).putString("tokenVk", "expired").putLong("expiresVk", System.currentTimeMillis() + 60000).commit();
		open(order);
		waitToast(order, R.string.errorServerVk);
		// After errorServerVk the stored id and token are removed, so the next open asks for
		// sign-in again.
		assertFalse(order.prefs.contains("idVk") || order.prefs.contains("tokenVk"));
		assertFalse(order.isFinishing());
		page = open(order);
		// A page that starts but never finishes; ten seconds of looper time later errorLoadPage
		// shows and the web block is hidden.
		shadowOf(order.webView).getWebViewClient().onPageStarted(order.webView, page, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(order.getString(R.string.errorLoadPage), toast());
		assertFalse(shown(order, R.id.webBlock));
	}
}

/*
 * Tests of the VK order screen `OrderNewVk`, opened from the social tab. Open and the message's OK
 * activate the order. VK's OAuth login then runs in the web view against `VkServer`, the token is
 * stored in the `tokenVk` pref, and the order's page loads. The test acts as the user on VK
 * through `vk`: it posts, then shares. A header tap then finishes the order, and the backend
 * verifies the repost. The catalogue one test sets is cleared after the class.
 */
package ru.fensatix.income;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.fensatix.income.OrdersTest.*;
import static ru.fensatix.income.TestServers.*;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Backend;
import server.VkServer;

/** A VK order, with VK's login in the web view, the marker post and the repost check. */
@RunWith(RobolectricTestRunner.class)
public class NewVkOrderTest
{
	static final String REPOST = "Репост записи сообщества", NEWS = "Поделитесь новостью";

	/** The social tab's order screen. */
	static OrderNewVk screenOf(String title) throws Exception
	{
		return OrdersTest.screenOf(orders(WEATHER, NOTES, PARTNER), R.id.tabSocial, title, OrderNewVk.class);
	}

	static String vk(String path, String token, String body) throws Exception
	{
		// The token travels as the `vk_uid` cookie, so each call acts as the user who logged in.
		return browse(VkServer.URL + path, "vk_uid=" + token, body);
	}

	@AfterClass
	public static void normalCatalogue()
	{
		System.clearProperty("server.catalogue");
	}

	/** The repost comes after a post of the user's own without a link; day 2 is 31 days off. */
	@Test
	public void repostFoundOnTheWallIsAccepted() throws Exception
	{
		user("p2");
		// Days last 31 × 86400 s here, which puts the day-two alarm 31 days ahead.
		catalogue(31 * 86400, null);
		OrderNewVk vk = screenOf(REPOST);
		vk.findViewById(R.id.btnOpen).performClick();
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast(vk, R.string.orderActivated);
		String auth = shadowOf(vk.webView).getLastLoadedUrl();
		assertTrue(auth, auth.startsWith("https://oauth.vk.com/authorize?client_id=" + vk.getString(R.string.vkAppId)));
		visit(vk.webView, auth);
		// The login redirect carries the token between `access_token=` and the next `&`, and the
		// user id after `user_id=` through to the end.
		String blank = vkLogin(auth, "&login=alice");
		visit(vk.webView, blank);
		String token = blank.split("access_token=")[1].split("&")[0];
		assertEquals(token, vk.prefs.getString("tokenVk", ""));
		String group = Backend.BASE + "/site/group";
		// After login the screen loads the group page on its own.
		waitFor(() -> group.equals(shadowOf(vk.webView).getLastLoadedUrl()));
		visit(vk.webView, group);
		String uid = blank.split("user_id=")[1];
		// Before any post, the user's wall is empty.
		assertEquals("{\"response\":[]}", vk("/method/wall.getById?posts=" + uid + "_1&access_token=" + token, token, null));
		// An ordinary post of the user's own comes before the share, and the check must still find
		// the repost.
		vk("/method/wall.post?owner_id=" + uid + "&message=hello&access_token=" + token, token, null);
		vk("/share", token, "url=" + URLEncoder.encode(group, "UTF-8"));
		vk.findViewById(R.id.header).performClick();
		waitFor(vk::isFinishing);
		assertEquals(vk.getString(R.string.orderRepostOk), toast());
		JSONObject job = call("active").optJSONArray("items").optJSONObject(0);
		// The backend has recorded a repost id for the job.
		assertEquals("3", call("order_vk_active", "id_order", job.optString("id"), "action", "").optString("id_repost"));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) vk.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(Alarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals("7", shadowOf(alarm.operation).getSavedIntent().getStringExtra("id_order"));
		// The day-two alarm targets `Alarm` with order 7, 31 × 86400000 = 2678400000 ms from now,
		// give or take 60 s.
		assertEquals(System.currentTimeMillis() + 31 * 86400000L, alarm.triggerAtTime, 60000);
	}

	/** A denied login or a token VK refuses closes the screen; a valid stored token skips the login, and no repost is refused. */
	@Test
	public void loginDeniedTokenRefusedOrNoRepost() throws Exception
	{
		user("p2");
		OrderNewVk denied = screenOf(NEWS);
		denied.findViewById(R.id.btnOpen).performClick();
		waitToast(denied, R.string.orderActivated);
		String auth = shadowOf(denied.webView).getLastLoadedUrl();
		visit(denied.webView, auth);
		// A denied login closes the screen with `errorAuthVk`.
		visit(denied.webView, vkLogin(auth, "&deny=1"));
		assertTrue(denied.isFinishing());
		assertEquals(denied.getString(R.string.errorAuthVk), toast());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(denied);
		// A stored token that expires in 60 s counts as valid, so no login is shown. When VK
		// refuses it, the screen closes with `errorServerVk` and the token is removed.
		prefs.edit().putInt("idVk", 100001).putString("tokenVk", "refused").putLong("expiresVk", System.currentTimeMillis() + 60000).commit();
		OrderNewVk refused = screenOf(REPOST);
		refused.findViewById(R.id.btnOpen).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(refused::isFinishing);
		assertEquals(refused.getString(R.string.errorServerVk), toast());
		assertFalse(prefs.contains("tokenVk"));
		// A fresh login for another VK user is stored directly, so the next screen goes straight
		// to the news page.
		user("p2");
		String blank = vkLogin(auth, "&login=bob");
		prefs.edit().putInt("idVk", Integer.parseInt(blank.split("user_id=")[1])).putString("tokenVk", blank.split("access_token=")[1].split("&")[0]).putLong("expiresVk", System.currentTimeMillis() + 60000).commit();
		OrderNewVk vk = screenOf(NEWS);
		vk.findViewById(R.id.btnOpen).performClick();
		String news = Backend.BASE + "/site/news";
		waitFor(() -> news.equals(shadowOf(vk.webView).getLastLoadedUrl()));
		visit(vk.webView, news);
		// Nothing was reposted, so leaving the screen fails the order with `errorMakeRepost`.
		vk.findViewById(R.id.header).performClick();
		waitFor(vk::isFinishing);
		assertEquals(vk.getString(R.string.errorMakeRepost), toast());
	}
}

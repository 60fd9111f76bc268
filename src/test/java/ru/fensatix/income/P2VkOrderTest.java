package ru.fensatix.income;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.fensatix.income.P2Flows.*;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Backend;
import server.VkRoutingClient;
import server.VkServer;

/** Issue 6, job 6: a VK order, with VK's login in the web view, the marker post and the repost check. */
@RunWith(RobolectricTestRunner.class)
public class P2VkOrderTest
{
	static final String REPOST = "Репост записи сообщества", NEWS = "Поделитесь новостью";

	/** The social tab's order screen. */
	static OrderNewVk screenOf(String title) throws Exception
	{
		Orders orders = orders(P2OrdersTest.WEATHER, P2OrdersTest.NOTES, P2OrdersTest.PARTNER);
		orders.findViewById(R.id.tabSocial).performClick();
		TestServers.waitFor(() -> java.util.Arrays.asList(titles(orders)).contains(title));
		return screen(orders, title, OrderNewVk.class).get();
	}

	static WebView web(OrderNewVk vk)
	{
		return vk.findViewById(R.id.web);
	}

	/** The browser goes to the URL (unless the app loaded it) and the page loads. */
	static void page(OrderNewVk vk, String url)
	{
		if (!url.equals(shadowOf(web(vk)).getLastLoadedUrl())) web(vk).loadUrl(url);
		shadowOf(web(vk)).getWebViewClient().onPageStarted(web(vk), url, null);
		shadowOf(web(vk)).getWebViewClient().onPageFinished(web(vk), url);
	}

	/** VK's login form, sent by the user: the address VK redirects to. */
	static String login(String url, String form) throws Exception
	{
		HttpURLConnection http = (HttpURLConnection) new URL(VkRoutingClient.route(url) + form).openConnection();
		http.setInstanceFollowRedirects(false);
		assertEquals(302, http.getResponseCode());
		return http.getHeaderField("Location");
	}

	static String vk(String path, String token, String body) throws Exception
	{
		HttpURLConnection http = (HttpURLConnection) new URL(VkServer.URL + path).openConnection();
		http.setRequestProperty("Cookie", "vk_uid=" + token);
		if (body != null)
		{
			http.setDoOutput(true);
			try (OutputStream out = http.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
		}
		return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void repostFoundOnTheWallIsAccepted() throws Exception
	{
		user();
		OrderNewVk vk = screenOf(REPOST);
		vk.findViewById(R.id.btnOpen).performClick();
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast(vk, R.string.orderActivated);
		String auth = shadowOf(web(vk)).getLastLoadedUrl();
		assertTrue(auth, auth.startsWith("https://oauth.vk.com/authorize?client_id=" + vk.getString(R.string.vkAppId)));
		page(vk, auth);
		String blank = login(auth, "&login=alice");
		page(vk, blank);
		String token = blank.split("access_token=")[1].split("&")[0];
		assertEquals(token, vk.prefs.getString("tokenVk", ""));
		String group = Backend.BASE + "/site/group";
		TestServers.waitFor(() -> group.equals(shadowOf(web(vk)).getLastLoadedUrl()));
		page(vk, group);
		String uid = blank.split("user_id=")[1];
		assertEquals("{\"response\":[]}", vk("/method/wall.getById?posts=" + uid + "_1&access_token=" + token, token, null));
		vk("/share", token, "url=" + URLEncoder.encode(group, "UTF-8"));
		vk.findViewById(R.id.header).performClick();
		TestServers.waitFor(vk::isFinishing);
		assertEquals(vk.getString(R.string.orderRepostOk), toast());
		JSONObject job = call("active").optJSONArray("items").optJSONObject(0);
		assertEquals("2", call("order_vk_active", "id_order", job.optString("id"), "action", "").optString("id_repost"));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) vk.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(Alarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals("7", shadowOf(alarm.operation).getSavedIntent().getStringExtra("id_order"));
		assertEquals(System.currentTimeMillis() + 86400000L, alarm.triggerAtTime, 60000);
	}

	/** A denied login or a token VK refuses closes the screen; a valid stored token skips the login, and no repost is refused. */
	@Test
	public void loginDeniedTokenRefusedOrNoRepost() throws Exception
	{
		user();
		OrderNewVk denied = screenOf(NEWS);
		denied.findViewById(R.id.btnOpen).performClick();
		waitToast(denied, R.string.orderActivated);
		String auth = shadowOf(web(denied)).getLastLoadedUrl();
		page(denied, auth);
		page(denied, login(auth, "&deny=1"));
		assertTrue(denied.isFinishing());
		assertEquals(denied.getString(R.string.errorAuthVk), toast());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(denied);
		prefs.edit().putInt("idVk", 100001).putString("tokenVk", "refused").putLong("expiresVk", System.currentTimeMillis() + 60000).commit();
		OrderNewVk refused = screenOf(REPOST);
		refused.findViewById(R.id.btnOpen).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServers.waitFor(refused::isFinishing);
		assertEquals(refused.getString(R.string.errorServerVk), toast());
		assertFalse(prefs.contains("tokenVk"));
		user();
		String blank = login(auth, "&login=bob");
		prefs.edit().putInt("idVk", Integer.parseInt(blank.split("user_id=")[1])).putString("tokenVk", blank.split("access_token=")[1].split("&")[0]).putLong("expiresVk", System.currentTimeMillis() + 60000).commit();
		OrderNewVk vk = screenOf(NEWS);
		vk.findViewById(R.id.btnOpen).performClick();
		String news = Backend.BASE + "/site/news";
		TestServers.waitFor(() -> news.equals(shadowOf(web(vk)).getLastLoadedUrl()));
		page(vk, news);
		vk.findViewById(R.id.header).performClick();
		TestServers.waitFor(vk::isFinishing);
		assertEquals(vk.getString(R.string.errorMakeRepost), toast());
	}
}

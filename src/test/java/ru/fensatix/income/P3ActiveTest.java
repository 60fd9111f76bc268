package ru.fensatix.income;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.fensatix.income.P3Flows.*;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Issue 7, jobs 1, 5 and 6: the Active list, claims from each active screen, the alarm's way back to an order. */
@RunWith(RobolectricTestRunner.class)
public class P3ActiveTest
{
	@AfterClass
	public static void catalogue()
	{
		System.clearProperty("server.catalogue");
	}

	static Intent opens(Active active, String title, Class<?> type, String id)
	{
		Intent intent = tap(active, title);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("id_order"));
		return intent;
	}

	@Test
	public void listOpensEachPlatformAndReloadsWhenAnOrderEnds() throws Exception
	{
		user();
		String app = take("order_start", "1"), web = take("order_web_start", "4"), vk = take("order_vk_start", "7");
		Active active = active(APP, WEB, VK);
		ListView list = active.findViewById(R.id.list);
		assertEquals("4.00" + active.getString(R.string.rub), ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtPrice)).getText().toString());
		opens(active, APP, OrderActive.class, app);
		opens(active, VK, OrderActiveVk.class, vk);
		Intent intent = opens(active, WEB, OrderActiveWeb.class, web);
		// The web order ends elsewhere; its screen finds it gone and the list drops it.
		call("order_web_end", "id_order", web);
		OrderActiveWeb screen = screen(OrderActiveWeb.class, intent);
		assertTrue(screen.isFinishing());
		assertEquals(active.getString(R.string.errorNoOrder), toast());
		shadowOf(active).receiveResult(intent, shadowOf(screen).getResultCode(), null);
		shows(active, APP, VK);
		// A screen that returns 102 closes the list as well.
		shadowOf(active).receiveResult(tap(active, VK), 102, null);
		assertTrue(active.isFinishing());
	}

	/** Claim from the screen: blank text is refused, a text goes through reCAPTCHA to add_claim.php. */
	static void claim(Activity screen, String answer) throws Exception
	{
		screen.findViewById(R.id.btnClaim).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnSend).performClick();
		assertEquals(screen.getString(R.string.errorClaim), toast());
		((EditText) dialog.findViewById(R.id.txtClaim)).setText("Приложение не открывается");
		dialog.findViewById(R.id.btnSend).performClick();
		TestServers.waitFor(() -> answer.equals(toast()));
		assertEquals(answer.equals(screen.getString(R.string.claimSended)), !shown(screen, R.id.btnClaim) && !dialog.isShowing());
	}

	@Test
	public void claimsAreSentFromEachActiveScreen() throws Exception
	{
		user();
		String app = take("order_start", "1"), web = take("order_web_start", "4"), vk = take("order_vk_start", "7");
		claim(screen(OrderActive.class, app), main.getString(R.string.claimSended));
		claim(screen(OrderActiveWeb.class, web), main.getString(R.string.claimSended));
		claim(screen(OrderActiveVk.class, vk), main.getString(R.string.claimSended));
		// The server's refusal is shown as it is, and the claim can be sent again.
		claim(screen(OrderActiveWeb.class, web), "Жалоба уже отправлена");
	}

	@Test
	public void alarmNotificationOpensTheOrderThroughMain() throws Exception
	{
		user();
		String id = take("order_start", "1");
		install("com.example.weather");
		call("order_active", "id_order", id, "action", "install");
		call("order_active", "id_order", id, "action", "open");
		OrderActive order = screen(OrderActive.class, id);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) order.getSystemService(Context.ALARM_SERVICE));
		// The system calls the receiver the alarm's intent names.
		Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		((BroadcastReceiver) Class.forName(fired.getComponent().getClassName()).newInstance()).onReceive(RuntimeEnvironment.getApplication(), fired);
		Notification notification = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Integer.parseInt(id));
		// The tap starts Main, which signs in again and then opens the order.
		Main again = Robolectric.buildActivity(Main.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_OK, TestServers.account(store));
		TestServers.waitFor(() -> again.profileLoaded);
		Intent opened = shadowOf(again).getNextStartedActivity();
		assertEquals(OrderActive.class.getName(), opened.getComponent().getClassName());
		assertEquals(id, opened.getStringExtra("id_order"));
		assertEquals(APP, ((TextView) screen(OrderActive.class, opened).findViewById(R.id.txtTitle)).getText().toString());
	}
}

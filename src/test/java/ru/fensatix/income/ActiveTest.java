/*
 * Tests the Active list, claims sent from each active order screen, and the reminder alarm's path
 * back to an order. They also supply the helpers that ActiveAppOrderTest imports statically.
 * Orders are taken on the test servers through calls like order_start, and the screens are then
 * built with Robolectric. screen() returns once the order request has answered, either by filling
 * the title or by finishing the screen. The reminder is followed from the scheduled alarm through
 * its receiver and the notification to the intent that Main handles.
 */
package ru.fensatix.income;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.fensatix.income.TestServers.*;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The Active list, claims from each active screen, the alarm's way back to an order; the active screens' helpers. */
@RunWith(RobolectricTestRunner.class)
public class ActiveTest
{
	/**
	 * These are the titles the Active list shows for catalogue orders 1, 4 and 7, used to find
	 * rows and to check their order.
	 */
	static final String APP = "Установите «Погода рядом»", WEB = "Посетите интернет-магазин", VK = "Репост записи сообщества";

	/** A fresh user, against a catalogue whose web visits last three seconds. */
	static Main user() throws Exception
	{
		catalogue(86400, "3");
		return TestServers.user("p3");
	}

	/** Takes a catalogue order (order_start, order_web_start or order_vk_start); returns the active id. */
	static String take(String start, String order) throws Exception
	{
		// The active id returned here differs from the catalogue order number passed in.
		return call(start, "id_order", order).getString("id");
	}

	/** Main's menu opens the Active list; waits until it shows these titles. */
	static Active active(String... titles) throws Exception
	{
		Active active = open(main, R.id.menuActive, Active.class);
		// Main opens the list with request code 102, the same code that a finished order screen
		// returns.
		assertEquals(102, request.requestCode);
		shows(active, titles);
		return active;
	}

	/** The screen the intent opens, once its order call has answered. */
	static <T extends Activity> T screen(Class<T> type, Intent intent) throws Exception
	{
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Either outcome counts as answered: a known order fills txtTitle, and an unknown one
		// finishes the screen.
		TestServers.waitFor(() -> activity.isFinishing() || activity.findViewById(R.id.txtTitle) != null);
		return activity;
	}

	/** A screen opened from the Active list, as ActiveItemClickListener builds its intent. */
	static <T extends Activity> T screen(Class<T> type, String id) throws Exception
	{
		return screen(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("id_order", id));
	}

	/** Runs the main looper until the condition holds, for timers that count real seconds. */
	static void waitFor(int seconds, BooleanSupplier condition) throws Exception
	{
		// This is a deadline in real time, because the countdowns under test run on wall-clock
		// seconds.
		long deadline = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
		{
			// Idling the main looper runs the UI work posted meanwhile, and the 10 ms sleep lets
			// real time pass between checks.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// After the deadline, the condition is also passed to TestServers.waitFor, whether or not
		// it already holds.
		TestServers.waitFor(condition);
	}

	static boolean shown(Activity activity, int id)
	{
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static boolean done(Activity activity, int id)
	{
		// A step counts as done when its check image was created from the check_done drawable.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.check_done;
	}

	@AfterClass
	public static void normalCatalogue()
	{
		System.clearProperty("server.catalogue");
	}

	@Test
	public void listOpensEachPlatformAndReloadsWhenAnOrderEnds() throws Exception
	{
		user();
		// One order is taken on each platform, as app, web and VK orders 1, 4 and 7.
		String app = take("order_start", "1"), web = take("order_web_start", "4"), vk = take("order_vk_start", "7");
		Active active = active(APP, WEB, VK);
		ListView list = active.findViewById(R.id.list);
		// A row is built straight from the adapter to read its price, which is the amount followed
		// by the currency string.
		assertEquals("4.00" + active.getString(R.string.rub), text(list.getAdapter().getView(0, null, list), R.id.txtPrice));
		opens(active, APP, OrderActive.class, app);
		opens(active, VK, OrderActiveVk.class, vk);
		Intent intent = opens(active, WEB, OrderActiveWeb.class, web);
		// The web order ends elsewhere; its screen finds it gone and the list drops it.
		call("order_web_end", "id_order", web);
		OrderActiveWeb screen = screen(OrderActiveWeb.class, intent);
		assertTrue(screen.isFinishing());
		assertEquals(active.getString(R.string.errorNoOrder), toast());
		// The screen's result is passed back to the list by hand, and the list reloads without the
		// web order.
		shadowOf(active).receiveResult(intent, shadowOf(screen).getResultCode(), null);
		shows(active, APP, VK);
		// A screen that returns 102 closes the list as well.
		shadowOf(active).receiveResult(tap(active, VK), 102, null);
		assertTrue(active.isFinishing());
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

	/** Opens the taken app order, which sets its reminder; the system fires it; returns the notification's tap. */
	static Intent reminderTap(String id) throws Exception
	{
		install("com.example.weather");
		// Install and open are done on the server, so opening the screen schedules the reminder.
		call("order_active", "id_order", id, "action", "install");
		call("order_active", "id_order", id, "action", "open");
		OrderActive order = screen(OrderActive.class, id);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) order.getSystemService(Context.ALARM_SERVICE));
		// The system calls the receiver the alarm's intent names.
		Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		((BroadcastReceiver) Class.forName(fired.getComponent().getClassName()).newInstance()).onReceive(RuntimeEnvironment.getApplication(), fired);
		// The notification is looked up by the order id parsed as an int.
		Notification notification = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Integer.parseInt(id));
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void alarmNotificationOpensTheOrderThroughMain() throws Exception
	{
		user();
		String id = take("order_start", "1");
		// The tap starts Main, which signs in again and then opens the order.
		Main main = signedIn(store, reminderTap(id));
		Intent opened = started(main, OrderActive.class);
		assertEquals(id, opened.getStringExtra("id_order"));
		assertEquals(APP, text(screen(OrderActive.class, opened), R.id.txtTitle));
		// the order opens once: later logins find the extra used up
		assertFalse(main.getIntent().hasExtra("open_active_order"));
	}

	@Test
	public void reminderTapWithMainRunningOpensTheOrder() throws Exception
	{
		Main main = user();
		String id = take("order_start", "1");
		Intent tap = reminderTap(id);
		// The queue of started activities is emptied, so only what the tap starts is checked.
		shadowOf(main).clearNextStartedActivities();
		// Android hands the tap (SINGLE_TOP | CLEAR_TOP) to the Main that is running.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, tap);
		// The check waits until Main starts something, since it opens the order only after its own
		// request has answered.
		TestServers.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(id, started(main, OrderActive.class).getStringExtra("id_order"));
	}
}
